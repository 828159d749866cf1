import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Base of the validators that check the settings a user enters for a server. Arguments come as
 * "-key:value"; the base reads the host, for the reachability checks.
 */
public class EgServerValidator {
	public String host = "";
	protected int reachTimeout = 5000;

	public EgServerValidator(String[] args) {
		for (String arg : args) {
			int colon = arg == null ? -1 : arg.indexOf(':');
			// Only -host is read, with the key matched ignoring case and spaces; the value is
			// everything after the first colon, and the last -host wins.
			if (colon > 0 && arg.substring(0, colon).trim().equalsIgnoreCase("-host"))
				host = arg.substring(colon + 1).trim();
		}
	}

	/** Whether the host answers within the timeout. */
	public boolean isIPReachable() {
		try {
			// A name that does not resolve gives false.
			return InetAddress.getByName(host).isReachable(reachTimeout);
		} catch (Exception e) {
			return false;
		}
	}

	/** Whether a TCP connection to the port of the host succeeds. */
	public boolean isSpecificPortReachable(String port) {
		try (Socket s = new Socket()) {
			// A port that is not a number gives false, just as a refused connection does.
			s.connect(new InetSocketAddress(host, Integer.parseInt(port.trim())), reachTimeout);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public String getStackTraceAsString(Exception e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
