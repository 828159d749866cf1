import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import stub.solace.SempStandIn;

/**
 * What the Solace tests share: an install directory (target/solace-agent, with the sample's
 * eg_thresholds.ini) that the agent's classes read their settings from and write their logs to,
 * and two SEMP stand-ins, the primary
 * broker on 127.0.0.1 and its backup on 127.0.0.2, each holding a copy of a broker state from
 * src/test/resources/solace that a test may change between two runs.
 */
final class SolaceSupport {
	/**
	 * These fields are static and shared by every test class in the JVM; start fills them once.
	 */
	static Path install;
	static Path brokerA;
	static Path brokerB;
	static SempStandIn primary;
	static SempStandIn backup;
	private static int names = 0;

	private SolaceSupport() {
	}

	static synchronized void start() throws Exception {
		if (install == null) {
			install = Paths.get("target", "solace-agent").toAbsolutePath();
			if (Files.exists(install))
				try (Stream<Path> walk = Files.walk(install)) {
					// Reverse order deletes children before their directories; File::delete fails
					// on a directory that is not empty.
					walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
				}
			Files.createDirectories(install.resolve("agent/config"));
			Files.createDirectories(install.resolve("agent/logs"));
			Files.write(install.resolve("agent/config/eg_tests.ini"),
					Arrays.asList("[AGENT_SETTINGS]", "DDSeparator1=~!~", "IPReachabilityCheckForSolaceValidation=no"));
			// This copy has no REPLACE_EXISTING option. It relies on the directory having been
			// wiped just above.
			Files.copy(Paths.get("src/main/install/agent/config/eg_thresholds.ini"), install.resolve("agent/config/eg_thresholds.ini"));
			brokerA = install.resolve("broker-a.xml");
			brokerB = install.resolve("broker-b.xml");
			copy("/solace/broker-a.xml", brokerA);
			copy("/solace/broker-b.xml", brokerB);
			// The port passed is 0; callers read the actual port back through getPort in args,
			// primaryNode and backupNode.
			primary = new SempStandIn("127.0.0.1", 0, brokerA.toFile());
			backup = new SempStandIn("127.0.0.2", 0, brokerB.toFile());
		}
		// This sits outside the guard, so every call sets the property again.
		System.setProperty("egurkhaInstallDir", install.toString());
	}

	static void copy(String resource, Path to) throws Exception {
		// getResourceAsStream returns null for a missing resource, and Files.copy then throws
		// NullPointerException rather than writing an empty file.
		try (InputStream in = SolaceSupport.class.getResourceAsStream(resource)) {
			// REPLACE_EXISTING lets restore overwrite a state that a test has changed.
			Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** A reporting name of its own, so that the state the bases keep per name is not shared. */
	static synchronized String name(String job) {
		// The counter increments before use, so the first name is job + "-1". The method is
		// synchronized so two tests never get the same number.
		return job + "-" + (++names);
	}

	/** The arguments a user gives a SEMP test for the primary broker. */
	static String[] args(String reportingName, String... more) {
		List<String> a = new ArrayList<>(Arrays.asList("-host", "127.0.0.1", "-port", String.valueOf(primary.getPort()),
				"-username", "admin", "-password", "secret", "-ssl", "false", "-reportingname", reportingName));
		a.addAll(Arrays.asList(more));
		return a.toArray(new String[0]);
	}

	/** The cluster arguments: both brokers, the first the primary. */
	static String[] clusterArgs(String reportingName) {
		// Total_cluster_nodes lists the primary first, and Primary_nodes names only the primary.
		return args(reportingName, "-Total_cluster_nodes", primaryNode() + "," + backupNode(), "-Primary_nodes", primaryNode(),
				"-include_network_connectivity", "false");
	}

	static String primaryNode() {
		return "127.0.0.1:" + primary.getPort();
	}

	static String backupNode() {
		return "127.0.0.2:" + backup.getPort();
	}

	/** Changes the state a broker holds: every from becomes to. */
	static void change(Path broker, String from, String to) throws Exception {
		String s = new String(Files.readAllBytes(broker), StandardCharsets.UTF_8);
		// A missing text throws instead of leaving the state unchanged, so a typo in a test cannot
		// pass silently.
		if (!s.contains(from))
			throw new IllegalArgumentException(from + " not in " + broker);
		Files.write(broker, s.replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	static void restore() throws Exception {
		copy("/solace/broker-a.xml", brokerA);
		copy("/solace/broker-b.xml", brokerB);
	}

	/** The values of one row the last run of a test published. */
	static List<Object> row(GenericTest t, String descriptor) {
		// Returns null when the last run reported no such row.
		return t.lastResults.get(descriptor);
	}

	static double value(GenericTest t, String descriptor, int index) {
		List<Object> row = row(t, descriptor);
		if (row == null)
			throw new AssertionError("no row " + descriptor + " in " + t.lastResults);
		// A non-numeric value throws ClassCastException here.
		return ((Number) row.get(index)).doubleValue();
	}

	/**
	 * Appends what the broker published to a stats log under agent/logs, one message a line, as
	 * SolaceTopicSubscriber writes it.
	 */
	static void publish(String logFile, String resource) throws Exception {
		List<String> lines = new ArrayList<>();
		try (InputStream in = SolaceSupport.class.getResourceAsStream(resource)) {
			// Lines are split on "\n". Lines that are empty or only whitespace are skipped, so
			// each message becomes one log line.
			for (String l : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n"))
				if (l.trim().length() > 0)
					lines.add(l);
		}
		append(logFile, lines);
	}

	static void append(String logFile, List<String> messages) throws Exception {
		File f = install.resolve("agent/logs/" + logFile).toFile();
		// FileWriter opens with append set to true, so each call adds to the log and creates it if
		// absent.
		try (PrintWriter pw = new PrintWriter(new FileWriter(f, true))) {
			for (String m : messages)
				pw.println(" >> [ 12/12/2026 10:00:00 ] : >> " + m);
		}
	}
}
