import com.eg.EgInstallInfo;
import com.eg.IniFile;

/**
 * How the agent was configured at install: <installDir>/agent/config/eg_configure.ini, section
 * [AGENT]: AgentType (internal, external, remote), GIN, MgrDefaultAgent, CliEmulation.
 */
public class EgConfigureAgent {
	private static String get(String name) {
		// The file is read again on every call, so edits show up without restarting the agent.
		return new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_configure.ini").getValue("AGENT", name);
	}

	public static String getAgentType() {
		return get("AgentType");
	}

	public static String getGIN() {
		return get("GIN");
	}

	public static String getMgrDefaultAgent() {
		return get("MgrDefaultAgent");
	}

	public static String getCliEmuStatus() {
		return get("CliEmulation");
	}
}
