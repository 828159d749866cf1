import com.eg.EgInstallInfo;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.text.SimpleDateFormat;
import java.util.Date;

/** What the agent and its tests share: facts about this host, sleep limits and the error log. */
public class EgAgentCommon extends Thread {
	/**
	 * Evaluated once, when the class loads.
	 */
	public static boolean isOsf1 = System.getProperty("os.name", "").toUpperCase().indexOf("OSF1") >= 0;
	/** Sleep limits of the agent's loops, in milliseconds. */
	public static long defaultMaxSleep = 300000L;
	public static long maxSleep = defaultMaxSleep;
	public static long minimumSleep = 1000L;

	/**
	 * Appends a line to the agent's error log, <installDir>/agent/logs/error_log: the time, the
	 * kind of message, who logs it and the message.
	 */
	public static synchronized void logToErrorFile(String type, String who, String message) {
		// The method is synchronized on the class, so threads of this agent never interleave their
		// lines.
		String line = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()) + " " + type + " [" + who + "] " + message;
		File dir = new File(EgInstallInfo.getInstallDir(), "agent/logs");
		dir.mkdirs();
		// The file is opened in append mode on each call; when it cannot be written, the line goes
		// to standard error.
		try (PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "error_log"), true))) {
			pw.println(line);
		} catch (Exception e) {
			System.err.println(line);
		}
	}

	/** Set when a sleep of this thread was cut short by interrupt(); cleared under syncFlag. */
	public boolean isInterrupted = false;
	public Object syncFlag = new Object();

	/**
	 * Sleeps for period ms. An interrupt ends the sleep and sets isInterrupted when checkInterrupt
	 * is on; otherwise the sleep goes on for the rest of the period.
	 */
	public void suspendTesterForPeriod(long period, boolean checkInterrupt) {
		// The sleep runs to a fixed end time, so after an ignored interrupt only the remainder is
		// slept: for a period of 5000 interrupted at 2000, it sleeps 3000 more.
		long end = System.currentTimeMillis() + period;
		long left = period;
		// A zero or negative period returns at once.
		while (left > 0) {
			try {
				Thread.sleep(left);
			} catch (InterruptedException e) {
				if (checkInterrupt) {
					synchronized (syncFlag) {
						isInterrupted = true;
					}
					return;
				}
			}
			left = end - System.currentTimeMillis();
		}
	}

	/** Runs a command through the shell and gives its standard output, or null when it cannot run. */
	public BufferedReader executeProgram(String command) {
		try {
			// Going through /bin/sh -c lets pipes and redirections work; standard error is merged
			// into the output that is read.
			Process p = new ProcessBuilder("/bin/sh", "-c", command).redirectErrorStream(true).start();
			// Closing stdin lets a command that reads input see end of file instead of waiting.
			p.getOutputStream().close();
			return new BufferedReader(new InputStreamReader(p.getInputStream()));
		} catch (Exception e) {
			return null;
		}
	}

	/** The MD5 digest of a text, as lower-case hex. */
	public static String generateMD(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			// When MD5 or UTF-8 is not available, the text itself is returned.
			return text;
		}
	}

	/**
	 * The IP addresses of this host's interfaces that are up, loopback ones last; the local
	 * host's address when none is found.
	 */
	public static String[] getIpAddressesOfHost() {
		ArrayList<String> addrs = new ArrayList<>();
		ArrayList<String> loop = new ArrayList<>();
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isUp())
					continue;
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					String ip = a.getHostAddress();
					// A scope suffix is cut off: fe80::1%eth0 gives fe80::1.
					int pct = ip.indexOf('%');
					if (pct > 0)
						ip = ip.substring(0, pct);
					(a.isLoopbackAddress() ? loop : addrs).add(ip);
				}
			}
		} catch (Exception e) {
		}
		// Loopback addresses come last, so element 0 is not a loopback address whenever another
		// address exists.
		addrs.addAll(loop);
		if (addrs.isEmpty()) {
			try {
				addrs.add(InetAddress.getLocalHost().getHostAddress());
			} catch (Exception e) {
				// Even when the local host lookup fails, one address is returned, so the array is
				// never empty.
				addrs.add("127.0.0.1");
			}
		}
		return addrs.toArray(new String[0]);
	}

	public EgAgentCommon() {
	}

	public EgAgentCommon(ThreadGroup group, String name) {
		super(group, name);
	}
}
