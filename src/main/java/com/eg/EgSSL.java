package com.eg;

/**
 * The agent's SSL support, one for the whole process: enableSSL makes the JDK's HTTPS
 * connections offer the TLS versions the agent uses.
 */
public class EgSSL {
	private static EgSSL instance;

	public static synchronized EgSSL getInstance() {
		if (instance == null)
			instance = new EgSSL();
		return instance;
	}

	/** Offers TLS 1.2 and 1.3 on HTTPS connections unless the https.protocols property says otherwise. */
	public static void enableSSL() {
		if (System.getProperty("https.protocols") == null)
			System.setProperty("https.protocols", "TLSv1.2,TLSv1.3");
	}
}
