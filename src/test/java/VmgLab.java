import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import stub.vmg.GuestAgentStandIn;

/**
 * What the VM guest tests run against: an install dir (target/vmg-install) holding the guest tests'
 * measure counts, the host's guest listing stand-in and plink; the guests a host lists
 * (guests.conf); the companion agent stand-in for the "tcp" guests, started in-process; and the
 * real SSH guest that .ci/setup-vmg.sh starts on 127.0.0.1:22022.
 */
class VmgLab {
	static final int SSH_PORT = 22022;
	static final String SSH_USER = "vmguest", SSH_PASSWORD = "Guest-Pass1";
	static final Path INSTALL = Paths.get("target/vmg-install").toAbsolutePath();
	private static String oldInstallDir;

	private final List<String> hostLines = new ArrayList<>();
	final JSONArray guests = new JSONArray();
	private GuestAgentStandIn standIn;

	static void setUpInstallDir() throws IOException {
		// Saved so restoreInstallDir can put the caller's value back, or clear it when there was
		// none.
		oldInstallDir = System.getProperty("egurkhaInstallDir");
		System.setProperty("egurkhaInstallDir", INSTALL.toString());
		Path config = INSTALL.resolve("agent/config"), vmgfiles = INSTALL.resolve("lib/vmgfiles");
		Files.createDirectories(config);
		Files.createDirectories(vmgfiles);
		for (String f : new String[] { "eg_thresholds.ini", "eg_tests.ini" })
			Files.copy(Paths.get("stubs/vmg/install/agent/config", f), config.resolve(f), StandardCopyOption.REPLACE_EXISTING);
		Files.copy(Paths.get("stubs/vmg/getinfo.sh"), vmgfiles.resolve("getinfo.sh"), StandardCopyOption.REPLACE_EXISTING);
		vmgfiles.resolve("getinfo.sh").toFile().setExecutable(true);
		// NOFOLLOW_LINKS makes a dangling plink link left by an earlier run count as present, so
		// createSymbolicLink does not throw FileAlreadyExistsException.
		if (!Files.exists(vmgfiles.resolve("plink"), java.nio.file.LinkOption.NOFOLLOW_LINKS))
			Files.createSymbolicLink(vmgfiles.resolve("plink"), Paths.get("/usr/bin/plink"));
	}

	static void restoreInstallDir() {
		if (oldInstallDir == null)
			System.clearProperty("egurkhaInstallDir");
		else
			System.setProperty("egurkhaInstallDir", oldInstallDir);
	}

	static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** A guest the host lists, answering (when it is on) on the real SSH server. */
	VmgLab sshGuest(String host, String name, String state) {
		hostLines.add(host + " " + name + " 127.0.0.1 linux " + SSH_PORT + " exe " + state);
		return this;
	}

	/** A "tcp" guest the host lists; its data is the companion stand-in's, with the lab's credentials. */
	JSONObject tcpGuest(String host, String name, String os, String brokeredBy) throws IOException {
		int port = freePort();
		hostLines.add(host + " " + name + " 127.0.0.1 " + os + " " + port + " tcp on " + brokeredBy);
		JSONObject g = new JSONObject().put("name", name).put("port", port).put("user", SSH_USER).put("password", SSH_PASSWORD)
				.put("sessions", new JSONArray()).put("replies", new JSONObject());
		guests.put(g);
		return g;
	}

	/** A guest the host lists that nothing answers for. */
	VmgLab silentGuest(String host, String name, String os) throws IOException {
		// Nothing listens on this port and the line carries no broker field.
		hostLines.add(host + " " + name + " 127.0.0.1 " + os + " " + freePort() + " tcp on");
		return this;
	}

	VmgLab start() throws Exception {
		Files.write(INSTALL.resolve("lib/vmgfiles/guests.conf"), hostLines);
		standIn = new GuestAgentStandIn(new JSONObject().put("guests", guests));
		return this;
	}

	void stop() throws Exception {
		if (standIn != null)
			standIn.stop();
	}

	static JSONArray lines(String... lines) {
		return new JSONArray(lines);
	}

	static String[] args(String host, String... more) {
		// The fixed arguments come first; the extra ones follow in the order given.
		List<String> a = new ArrayList<>(List.of("-host", host, "-port", "443", "-admin_user", SSH_USER, "-admin_password", SSH_PASSWORD));
		a.addAll(List.of(more));
		return a.toArray(new String[0]);
	}

	static File errorLog() {
		return INSTALL.resolve("agent/logs/error_log").toFile();
	}
}
