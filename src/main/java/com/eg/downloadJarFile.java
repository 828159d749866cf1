package com.eg;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Fetches a jar the manager builds on request, in its own thread: sends the request (as one
 * serialized object, or one parameter a line), then reads the answer, "<length>$" and the
 * jar's bytes, into jarFile. isJarGenerated says the whole jar arrived.
 */
public class downloadJarFile extends Thread {
	private HttpURLConnection connection;
	private boolean asObject;
	private ArrayList params;
	private String dir;
	private String jarFile;
	public volatile boolean done = false;
	public int code = 0;
	public boolean isJarGenerated = false;

	public downloadJarFile(HttpURLConnection connection, boolean asObject, ArrayList params, String dir, String jarFile) {
		this.connection = connection;
		this.asObject = asObject;
		this.params = params;
		this.dir = dir;
		this.jarFile = jarFile;
		setDaemon(true);
		start();
	}

	public void run() {
		try {
			// The request always has a body. In the line form, params null makes the exchange fail
			// with code -1.
			OutputStream out = connection.getOutputStream();
			if (asObject) {
				ObjectOutputStream oos = new ObjectOutputStream(out);
				oos.writeObject(params);
				oos.flush();
			} else {
				for (int i = 0; i < params.size(); i++)
					out.write((params.get(i) + "\n").getBytes("UTF-8"));
			}
			out.close();
			code = connection.getResponseCode();
			if (code != 200)
				return;
			DataInputStream in = new DataInputStream(connection.getInputStream());
			StringBuilder len = new StringBuilder();
			int ch;
			// The length is read byte by byte up to '$', so no byte of the jar is taken: "1024$"
			// is followed by 1024 bytes.
			while ((ch = in.read()) != -1 && ch != '$')
				len.append((char) ch);
			// The stream ended before '$', so no jar file is written.
			if (ch == -1)
				return;
			// A length that is not a number throws, and code becomes -1.
			long knownLen = Long.parseLong(len.toString().trim());
			new File(dir).mkdirs();
			File f = new File(jarFile);
			try (FileOutputStream fos = new FileOutputStream(f)) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1)
					fos.write(buf, 0, n);
			}
			in.close();
			// Only a file of exactly the announced length counts. A cut stream leaves a short file
			// with isJarGenerated false.
			isJarGenerated = f.length() == knownLen;
		} catch (Exception e) {
			code = -1;
		} finally {
			connection.disconnect();
			done = true;
		}
	}
}
