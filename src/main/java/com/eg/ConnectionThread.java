package com.eg;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

/**
 * One exchange with the manager, run in its own thread so that the caller can give up on it:
 * sends the parameters, if any (one a line, or as one serialized object when asked), then keeps
 * the answer's code and its lines. done is set when the exchange has ended, well or not.
 */
public class ConnectionThread extends Thread {
	private HttpURLConnection connection;
	private boolean asObject;
	private ArrayList params;
	public volatile boolean done = false;
	public int code = 0;
	public ArrayList data = new ArrayList();

	/** A request that sends nothing, such as a GET. */
	public ConnectionThread(HttpURLConnection connection, boolean asObject) {
		this(connection, asObject, null);
	}

	public ConnectionThread(HttpURLConnection connection, boolean asObject, ArrayList params) {
		this.connection = connection;
		this.asObject = asObject;
		this.params = params;
		// A daemon thread, so an exchange still hanging does not keep the JVM from exiting. It
		// starts in the constructor, so the caller only polls done.
		setDaemon(true);
		start();
	}

	public void run() {
		try {
			if (params != null) {
				OutputStream out = connection.getOutputStream();
				if (asObject) {
					ObjectOutputStream oos = new ObjectOutputStream(out);
					oos.writeObject(params);
					oos.flush();
				} else {
					PrintWriter pw = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
					for (int i = 0; i < params.size(); i++)
						pw.println(params.get(i));
					pw.flush();
				}
				// Closing the stream ends the request body, so getResponseCode below goes out with
				// the whole body sent.
				out.close();
			}
			code = connection.getResponseCode();
			if (code == 200) {
				InputStream in = connection.getInputStream();
				// Only a gzip Content-Encoding is unwrapped; any other body is read as it comes.
				if ("gzip".equalsIgnoreCase(connection.getContentEncoding()))
					in = new GZIPInputStream(in);
				BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				String line;
				while ((line = br.readLine()) != null)
					data.add(line);
				br.close();
			}
		} catch (Exception e) {
			// -1 marks a failed exchange, apart from any HTTP code; data may then hold part of the
			// answer. A code other than 200 leaves data empty.
			code = -1;
		} finally {
			connection.disconnect();
			// done is volatile and is written last, so a thread that sees it true also sees code
			// and data.
			done = true;
		}
	}
}
