import com.eg.ConnectionThread;
import com.eg.EgConfigInfo;
import com.eg.EgDateInfo;
import com.eg.EgInstallInfo;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The agent's questions to its manager, each a POST to <manager>/<egMgrUrl>com.eg.<name>
 * carrying one parameter a line, answered by "name=value" lines: the manager's time (the agent
 * keeps its offset), whether the agent may run, whether data is to be encrypted, the detailed
 * diagnosis settings, the agent's nick, its registration.
 */
public class EgAgentTimer {
	private EgMainAgent agent;

	public EgAgentTimer(EgMainAgent agent) {
		this.agent = agent;
	}

	public String getOSName() {
		return System.getProperty("os.name");
	}

	/** Sends the lines to a servlet of the manager; its answer's lines, or null when there is none. */
	public static ArrayList post(EgMainAgent agent, String servlet, ArrayList params) {
		try {
			// Without an agent or its config, the default servlet path and a 3-minute timeout are
			// used.
			String mgrUrl = agent != null && agent.configInfo != null ? agent.configInfo.egMgrUrl : "/manager/servlet/";
			URL url = new URL(EgInstallInfo.urlPrefix + "//" + EgMainAgent.mgrIp + ":" + EgMainAgent.port + mgrUrl + "com.eg." + servlet);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("Content-Type", "text/html;charset=UTF-8");
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			ConnectionThread ct = new ConnectionThread(connection, false, params);
			long timeout = agent != null && agent.configInfo != null ? agent.configInfo.getResponseCodeTimeout : 3 * EgConfigInfo.msecPerMin;
			// The wait is bounded; a post still running after the timeout is interrupted and
			// counts as no answer.
			ct.join(timeout);
			if (!ct.done) {
				ct.interrupt();
				return null;
			}
			// Only HTTP 200 counts as an answer; any other code gives null, as a failure does.
			return ct.code == 200 ? ct.data : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** The value of "name=value" among the answer's lines, or null. */
	public static String valueOf(ArrayList lines, String name) {
		for (int i = 0; lines != null && i < lines.size(); i++) {
			String l = (String) lines.get(i);
			// The name must be followed by '=', so "dd" does not match "ddmode=..."; the first
			// match wins.
			if (l.startsWith(name + "="))
				return l.substring(name.length() + 1).trim();
		}
		return null;
	}

	private ArrayList ask(String servlet, String... params) {
		ArrayList al = new ArrayList();
		al.add("Ip=" + EgMainAgent.ipStr);
		for (String p : params)
			al.add(p);
		return post(agent, servlet, al);
	}

	/** Takes the manager's time: EgDateInfo.timeDiff becomes its offset from this host's clock. */
	public boolean syncAgentTime() {
		long before = System.currentTimeMillis();
		String time = valueOf(ask("time"), "time");
		// Without an answer, timeDiff keeps its old value.
		if (time == null)
			return false;
		try {
			long now = System.currentTimeMillis();
			// The manager's time is taken to match the midpoint of the round trip: sent at 1000,
			// answered at 1200, and a manager time of 5000 give timeDiff = 5000 - 1100 = 3900.
			EgDateInfo.timeDiff = Long.parseLong(time) - (before + now) / 2;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Asks the manager whether this agent may run: 0 refuses it (the product licence), 2 says it
	 * monitors nothing here yet, 3 that the agent's ID is not valid, 1 lets it run; -1 when the
	 * manager is not reached.
	 */
	public int isValid(String ipStr) {
		String valid = valueOf(ask("validate", "UID=" + EgMainAgent.uaid, "Version=" + EgMainAgent.managerVersion), "valid");
		if (valid == null)
			return -1;
		try {
			return Integer.parseInt(valid);
		} catch (Exception e) {
			return -1;
		}
	}

	public boolean getEncryption() {
		return "true".equalsIgnoreCase(valueOf(ask("encryption"), "encryption"));
	}

	public boolean getDetailedDiagnosis() {
		// Only the text true, in any case, turns diagnosis on; no answer means off.
		return "true".equalsIgnoreCase(valueOf(ask("ddinfo"), "dd"));
	}

	/** The detailed diagnosis frequencies, "normal,bad"; "0,0" when diagnosis is off. */
	public String getMode(boolean ddEnabled) {
		// This asks ddinfo again rather than reusing an earlier answer.
		String mode = ddEnabled ? valueOf(ask("ddinfo"), "mode") : null;
		return mode == null ? "0,0" : mode;
	}

	public String getValidNickForAgent(String uaid, String nick, String fqdn) {
		String valid = valueOf(ask("nick", "UID=" + uaid, "Nick=" + nick, "Fqdn=" + fqdn), "nick");
		// Without an answer, this marker text is returned, and callers must tell it from a real
		// nick.
		return valid == null ? "$EGI_TIMEOUT_OCCURRED" : valid;
	}

	public boolean registerAgentOnTheManager(String agentType, String hostName, String nick, String uaid, String cliEmulation) {
		// Any answer counts as registered; its content is not checked.
		return ask("register", "Type=" + agentType, "Host=" + hostName, "Nick=" + nick, "UID=" + uaid, "CliEmulation=" + cliEmulation) != null;
	}

	/** Tells the manager the virtual platform the agent runs on, if any. */
	public boolean sendVirtualInfo(String ipList, EgConfigInfo configInfo) {
		String vendor = "";
		try {
			// Where the DMI file cannot be read, the vendor is sent empty.
			vendor = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("/sys/class/dmi/id/sys_vendor"))).trim();
		} catch (Exception e) {
		}
		return ask("virtual", "IpList=" + ipList, "Vendor=" + vendor) != null;
	}
}
