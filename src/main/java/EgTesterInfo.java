import com.eg.EgInstallInfo;
import com.eg.IniFile;

/**
 * The tester's settings, from the AGENT_SETTINGS section of the agent's eg_tests.ini. The name
 * given is the one the agent runs under.
 */
public class EgTesterInfo {
	protected String whoami;
	protected IniFile settings;

	public EgTesterInfo(String whoami) {
		this.whoami = whoami;
		settings = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini");
	}

	protected String getSetting(String name, String defaultValue) {
		String v = settings.getValue("AGENT_SETTINGS", name);
		return v == null || v.trim().length() == 0 ? defaultValue : v.trim();
	}

	/** The separator between the fields of a detailed diagnosis line. */
	public String getDDSeparator1() {
		return getSetting("DDSeparator1", "~!~");
	}
}
