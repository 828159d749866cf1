package com.eg;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;

/**
 * Where the agent is installed and a few facts about this host. The install directory is the
 * egurkhaInstallDir system property that EgMainAgent.setupInstall sets from its arguments.
 */
public class EgInstallInfo {
	public static String ipV6Identifier = "[";
	public static String ipV6Sep = "]";
	public static boolean isClusterSupported = false;
	public static String urlPrefix = "http://";
	private static boolean sslFlag = false;

	public static String getInstallDir() {
		// Read on each call, so a path built before the property is set does not change when it is
		// set.
		return System.getProperty("egurkhaInstallDir", "");
	}

	public static int getNumProcessors() {
		return Runtime.getRuntime().availableProcessors();
	}

	public static String getStackTraceAsString(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/** Renames oldName to newName, replacing newName when it exists. */
	public static boolean fileRename(String oldName, String newName) {
		File from = new File(oldName);
		File to = new File(newName);
		if (!from.exists())
			return false;
		if (to.exists())
			to.delete();
		return from.renameTo(to);
	}

	/** This host's name, fully qualified when asked. */
	public static String getHostName(boolean fullyQualified) {
		try {
			InetAddress local = InetAddress.getLocalHost();
			return fullyQualified ? local.getCanonicalHostName() : local.getHostName();
		} catch (Exception e) {
			// This is the fallback when this host's name cannot be resolved.
			return "localhost";
		}
	}

	public static void setUrlPrefix(String prefix) {
		urlPrefix = prefix;
	}

	public static void setSSLFlag(boolean flag) {
		sslFlag = flag;
		urlPrefix = flag ? "https://" : "http://";
	}

	public static boolean fileRename(File oldFile, File newFile) {
		return fileRename(oldFile.getPath(), newFile.getPath());
	}

	/** The agent's flag as it stands in eg_setup.ini: "true", "yes" or "y" turn SSL on. */
	public static void setSSLFlag(String flag) {
		// Any other value, or null, turns SSL off.
		setSSLFlag(flag != null && (flag.equalsIgnoreCase("true") || flag.equalsIgnoreCase("yes") || flag.equalsIgnoreCase("y")));
	}

	/** The scheme the agent puts before "//host:port" in its manager URLs, from the SSL flag. */
	public static void setUrlPrefix() {
		urlPrefix = sslFlag ? "https:" : "http:";
	}
}
