package com.eg;

import java.net.InetSocketAddress;
import java.net.Socket;

/** Tells whether something listens on a TCP port. */
public class PortDiscovery {
	private int timeOut = 5000;

	/** The connect timeout, in milliseconds. */
	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public boolean doesSocketExist(String host, int port) {
		try (Socket s = new Socket()) {
			// Only the connect is tried, and the socket closes at once. A timeout of 0 waits
			// without limit.
			s.connect(new InetSocketAddress(host, port), timeOut);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
