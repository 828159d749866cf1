package com.eg;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Turns on SSL for the agent's URL connections. The JDK's own JSSE provider is built in, so
 * enabling it makes its default TLS context the one that https URL connections use.
 */
public class EgSSL {
	private static EgSSL instance = new EgSSL();

	public static EgSSL getInstance() {
		return instance;
	}

	public static void enableSSL() {
		try {
			HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
		} catch (Exception e) {
			System.err.println("EgSSL: " + e);
		}
	}
}
