package com.egurkha.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Runs commands for the tests. getExecOutputLines gives a list of two lists: element 0 holds the
 * lines the command wrote to standard output, element 1 those it wrote to standard error.
 */
public class EgUtilities {
	public static EgUtilities createInstance() {
		return new EgUtilities();
	}

	public ArrayList getExecOutputLines(String command) {
		return getExecOutputLines(command, 0, command, false);
	}

	/**
	 * Runs a command through the shell. A timeout above 0 (milliseconds) ends a command that runs
	 * longer; what it wrote until then is returned. The name only labels messages; with debug
	 * set, the command and its result are printed. env holds names and values, in pairs, that
	 * the command gets in its environment rather than on its command line.
	 */
	public ArrayList getExecOutputLines(String command, long timeout, String name, boolean debug, String... env) {
		ArrayList result = new ArrayList();
		ArrayList out = new ArrayList();
		ArrayList err = new ArrayList();
		result.add(out);
		result.add(err);
		try {
			ProcessBuilder pb = new ProcessBuilder("/bin/sh", "-c", command);
			for (int i = 0; i < env.length; i += 2)
				pb.environment().put(env[i], String.valueOf(env[i + 1]));
			Process p = pb.start();
			p.getOutputStream().close();
			Thread errReader = new Thread(() -> readLines(p.getErrorStream(), err));
			errReader.start();
			Thread outReader = new Thread(() -> readLines(p.getInputStream(), out));
			outReader.start();
			if (timeout > 0) {
				if (!p.waitFor(timeout, TimeUnit.MILLISECONDS)) {
					System.out.println("EgUtilities: " + name + " timed out after " + timeout + " ms");
					p.destroyForcibly();
				}
			} else {
				p.waitFor();
			}
			outReader.join(timeout > 0 ? timeout : 0);
			errReader.join(timeout > 0 ? timeout : 0);
		} catch (Exception e) {
			err.add(e.toString());
		}
		if (debug)
			System.out.println("EgUtilities: " + name + " -> " + result);
		return result;
	}

	private static void readLines(java.io.InputStream in, ArrayList lines) {
		try (BufferedReader br = new BufferedReader(new InputStreamReader(in))) {
			String line;
			while ((line = br.readLine()) != null) {
				synchronized (lines) {
					lines.add(line);
				}
			}
		} catch (Exception e) {
		}
	}

	/** Runs a command with a timeout (milliseconds; 0 for none); the name labels messages. */
	public ArrayList getExecOutputLines(String command, long timeout, String name) {
		return getExecOutputLines(command, timeout, name, false);
	}
}
