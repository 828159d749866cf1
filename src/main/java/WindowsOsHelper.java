/** Tells the operating system of the host a test runs against ("localhost": this one). */
public class WindowsOsHelper {
	private String host;
	private boolean remote;
	private String os = null;

	public WindowsOsHelper(String host, boolean remote) {
		this.host = host;
		this.remote = remote;
	}

	/** Finds and keeps the operating system's name, and returns it. */
	public String setOs() {
		// Reads this JVM's os.name system property again on every call.
		os = System.getProperty("os.name");
		return os;
	}
}
