import com.eg.EgInstallInfo;
import com.eg.EgManagerInfo;
import com.eg.IniFile;

/**
 * The managers of a manager cluster, from <installDir>/agent/config/eg_manager.ini (one section
 * a manager: manager, port, ssl). Without cluster support the agent has only its own manager.
 */
public class AgentClusterHelper {
	private static AgentClusterHelper instance = new AgentClusterHelper();
	/** Whether the last switchManager moved to another manager. */
	public boolean managerChangeOccured = false;
	/**
	 * This is the index of the current section in eg_manager.ini. It is always read modulo the
	 * section count.
	 */
	private int current = 0;

	public static AgentClusterHelper getInstance() {
		return instance;
	}

	private String[] managers(IniFile ini) {
		return ini.getSubjects();
	}

	/** The manager to report to in a cluster, or null when the agent has one manager. */
	public EgManagerInfo getManagerToUpload(EgMainAgent agent) {
		if (!EgInstallInfo.isClusterSupported)
			return null;
		IniFile ini = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_manager.ini");
		String[] m = managers(ini);
		if (m.length == 0)
			return null;
		// The modulo keeps the index in range if the file now has fewer sections: current 2 with
		// two sections picks section 0.
		String key = m[current % m.length];
		return new EgManagerInfo(ini.getValue(key, "manager"), ini.getValue(key, "port"), ini.getValue(key, "ssl"));
	}

	/** Moves the agent to the next manager of the cluster. */
	public void switchManager() {
		// The flag is cleared first, so a run that cannot switch reports no change.
		managerChangeOccured = false;
		IniFile ini = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_manager.ini");
		String[] m = managers(ini);
		// With fewer than two managers there is nothing to switch to, and the current manager
		// stays.
		if (m.length < 2)
			return;
		current = (current + 1) % m.length;
		EgMainAgent.mgrIp = ini.getValue(m[current], "manager");
		EgMainAgent.port = ini.getValue(m[current], "port");
		managerChangeOccured = true;
	}
}
