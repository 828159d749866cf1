package com.eg;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Runs one HTTP request on its own thread, started by the constructor, so that the caller can
 * poll done and give up after its own timeout. code is the HTTP status and data the lines of the
 * reply body; with keepLineBreaks false the lines are kept without their line breaks.
 */
public class ConnectionThread extends Thread {
	public boolean done = false;
	public int code = 0;
	public ArrayList data = new ArrayList();
	private final HttpURLConnection conn;
	private final boolean keepLineBreaks;

	public ConnectionThread(HttpURLConnection conn, boolean keepLineBreaks) {
		this.conn = conn;
		this.keepLineBreaks = keepLineBreaks;
		start();
	}

	public void run() {
		try {
			code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in != null) {
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
					String line;
					while ((line = reader.readLine()) != null)
						data.add(keepLineBreaks ? line + "\n" : line);
				}
			}
		} catch (Exception e) {
			System.err.println("ConnectionThread: " + conn.getURL() + ": " + e);
		} finally {
			conn.disconnect();
			done = true;
		}
	}
}
