import com.egurkha.util.EgUtilities;
import java.io.EOFException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.StringTokenizer;

/**
 * Runs what the tests need from a virtualization host and its guests: commands on this machine
 * (the host's service console), commands inside a guest through its remote shell, and requests
 * to the companion agent inside a guest. The host's list of guests and the users logged on to
 * each guest are kept for the cache periods of VmInfo, for all tests alike.
 */
public class VmHelper {
	/**
	 * Created when the class loads, so every test in the JVM shares one helper and its caches.
	 */
	private static VmHelper vmHelper = new VmHelper();

	/**
	 * Lists are keyed by host and users by "name@ip". A value and its time are put under the same
	 * lock, so a reader never sees a time without its list.
	 */
	private static Hashtable guestLists = new Hashtable();
	private static Hashtable guestListTimes = new Hashtable();
	private static Hashtable loggedOnUsers = new Hashtable();
	private static Hashtable loggedOnUserTimes = new Hashtable();

	public static VmHelper getVmHelper() {
		return vmHelper;
	}

	public static String replaceAll(String str, String from, String to) {
		return str.replace(from, to);
	}

	/** The standard output of a command run on this machine, one line an element; null when it wrote none. */
	public ArrayList getCommandOutput(String command) {
		return run(command, command);
	}

	/** Runs a command; what it wrote on standard error is logged under the label when it wrote nothing else. */
	private ArrayList run(String command, String label) {
		// commandTimeOut is in seconds: 60 gives 60000 ms. Element 0 of the result is read as the
		// output lines and element 1 as the error lines.
		ArrayList result = EgUtilities.createInstance().getExecOutputLines(command, VmInfo.commandTimeOut * 1000, label,
				VmConstants.isDebugEnabled());
		ArrayList out = (ArrayList) result.get(0);
		if (out.size() == 0) {
			if (((ArrayList) result.get(1)).size() > 0)
				EgAgentCommon.logToErrorFile("ERROR", "VmHelper", label + ": " + result.get(1));
			// No output gives null even when the command succeeded, so callers test for null
			// rather than for size.
			return null;
		}
		return out;
	}

	/** The output of a command run inside a guest, through the guest's remote shell. */
	public ArrayList getCommandOutput(ESXInfo esx, VmGuest vm, CommandInfo command) {
		return runInGuest(vm, command);
	}

	protected ArrayList runInGuest(VmGuest vm, CommandInfo command) {
		// A missing command is treated like a guest that gives no answer.
		if (command == null || command.getCommand() == null)
			return null;
		// the label leaves out the command line, which holds the guest's password
		return run(VmCommands.getCommand(vm, command.getCommand()), vm.getVmName() + " (" + vm.getIpAddress() + ") " + command.getCommand());
	}

	/**
	 * Asks the companion agent inside a guest: sends the test's name and the command (empty when
	 * the test has none, and the companion runs what the test needs) and reads back the list of
	 * results. Null when the guest does not answer.
	 */
	public ArrayList askGuestAgent(VmGuest vm, String testName, CommandInfo command) {
		try (Socket socket = new Socket()) {
			// The connect and each read wait commandTimeOut seconds; a wait that runs out ends in
			// the catch below.
			socket.connect(new InetSocketAddress(vm.getIpAddress(), vm.getPort()), (int) (VmInfo.commandTimeOut * 1000));
			socket.setSoTimeout((int) (VmInfo.commandTimeOut * 1000));
			// The four strings must go in the order the companion reads them. A null user or
			// password is sent as "" so that a String is always sent.
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.writeObject(testName);
			out.writeObject(command == null || command.getCommand() == null ? "" : command.getCommand());
			out.writeObject(vm.getUser() == null ? "" : vm.getUser());
			out.writeObject(vm.getPassword() == null ? "" : vm.getPassword());
			out.flush();
			// Built only after the flush, because its constructor blocks until the companion's
			// stream header arrives.
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			// Only classes in java.lang and java.util are deserialized. Any other class in the
			// reply is rejected and ends in the catch below.
			in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;!*"));
			Object reply = in.readObject();
			// A String reply is the companion's error message, not results.
			if (reply instanceof String) {
				EgAgentCommon.logToErrorFile("ERROR", testName, vm.getVmName() + ": " + reply);
				return null;
			}
			// A reply that is neither a String nor an ArrayList throws ClassCastException, which
			// the catch below handles.
			return (ArrayList) reply;
		} catch (EOFException e) {
			// The companion closed without replying: null, and nothing is logged.
			return null;
		} catch (Exception e) {
			EgAgentCommon.logToErrorFile("ERROR", testName, vm.getVmName() + " (" + vm.getIpAddress() + ":" + vm.getPort()
					+ ") does not answer: " + e);
			return null;
		}
	}

	/**
	 * The guests the host lists, each line "name;ip;os;port;insideView[;brokeredBy]" (os as
	 * VmGuest numbers it), read with the listing script at most once a cache period per host.
	 */
	public ArrayList getVmGuests(String host, String domain, String user, String password) {
		synchronized (guestLists) {
			Long time = (Long) guestListTimes.get(host);
			// Within the period every caller gets the same list object.
			if (time != null && System.currentTimeMillis() - time.longValue() < VmInfo.CACHE_PERIOD_getVmGuestsInfo)
				return (ArrayList) guestLists.get(host);
		}
		// The script runs outside the lock, so two callers that find the cache stale may both run
		// it; the last to finish is stored.
		ArrayList guests = new ArrayList();
		ArrayList lines = getCommandOutput(VmCommands.getVmInfo() + " " + host);
		// A failed listing is not cached, so the next call runs the script again.
		if (lines == null)
			return guests;
		for (int i = 0; i < lines.size(); i++) {
			String[] f = ((String) lines.get(i)).trim().split(";");
			// A line with fewer than five fields is skipped without a log entry.
			if (f.length < 5)
				continue;
			try {
				guests.add(new VmGuest(f[0], f[1], Integer.parseInt(f[2].trim()), f[4], Integer.parseInt(f[3].trim()), domain,
						user, password, f.length > 5 ? f[5] : "Unknown"));
			} catch (NumberFormatException e) {
				EgAgentCommon.logToErrorFile("ERROR", "VmHelper", "bad guest line from " + host + ": " + lines.get(i));
			}
		}
		synchronized (guestLists) {
			guestLists.put(host, guests);
			guestListTimes.put(host, Long.valueOf(System.currentTimeMillis()));
		}
		return guests;
	}

	/** The users logged on to a guest, asked at most once a cache period per guest; null when it does not answer. */
	public ArrayList getLoggedOnUsers(VmgTestBase test, VmGuest vm) {
		String key = vm.getVmName() + "@" + vm.getIpAddress();
		synchronized (loggedOnUsers) {
			Long time = (Long) loggedOnUserTimes.get(key);
			if (time != null && System.currentTimeMillis() - time.longValue() < VmInfo.CACHE_PERIOD_getLoggedOnUsers)
				return (ArrayList) loggedOnUsers.get(key);
		}
		CommandInfo command = VmCommands.getLoggedOnUsersCommand(vm);
		ArrayList out;
		// Any inside view other than wmi or tcp goes through the guest's remote shell.
		if (vm.getInsideView().equalsIgnoreCase("wmi") || vm.getInsideView().equalsIgnoreCase("tcp"))
			out = askGuestAgent(vm, test.testName, command);
		else
			out = runInGuest(vm, command);
		if (out == null)
			return null;
		// Every whitespace-separated word counts as a user. The set drops repeats and keeps the
		// order first seen: lines "alice bob" and "bob" give [alice, bob].
		LinkedHashSet users = new LinkedHashSet();
		for (int i = 0; i < out.size(); i++) {
			StringTokenizer st = new StringTokenizer(String.valueOf(out.get(i)));
			while (st.hasMoreTokens())
				users.add(st.nextToken());
		}
		ArrayList list = new ArrayList(users);
		synchronized (loggedOnUsers) {
			loggedOnUsers.put(key, list);
			loggedOnUserTimes.put(key, Long.valueOf(System.currentTimeMillis()));
		}
		return list;
	}
}
