package com.eg;

import java.io.File;

/**
 * The agent's SSL settings: when <installDir>/agent/config/eg_truststore.jks holds the
 * manager's certificate, HTTPS connections trust it.
 */
public class EgSSL {
	private static EgSSL instance = new EgSSL();

	public static EgSSL getInstance() {
		return instance;
	}

	public static void enableSSL() {
		File store = new File(EgInstallInfo.getInstallDir() + "/agent/config/eg_truststore.jks");
		// A trust store already set wins. The property is read when the default SSL context is
		// first made, so this has to run before any HTTPS connection.
		if (store.exists() && System.getProperty("javax.net.ssl.trustStore") == null)
			System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
	}
}
