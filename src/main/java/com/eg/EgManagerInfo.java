package com.eg;

/** A manager the agent reports to, and the proxy the agent reaches its managers through. */
public class EgManagerInfo {
	/**
	 * These are static, so one proxy serves every manager this JVM talks to.
	 */
	public static boolean isAgentProxySet = false;
	public static String agentProxyHost;
	public static String agentProxyPort;
	public static String agentProxyUserName;
	public static String agentProxyPassword;

	public String host;
	public String port;
	public String ssl;

	public EgManagerInfo(String host, String port, String ssl) {
		this.host = host;
		this.port = port;
		this.ssl = ssl;
	}

	public String toString() {
		return host + ":" + port;
	}
}
