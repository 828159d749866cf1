import com.eg.EgInstallInfo;
import com.eg.IniFile;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Finds whether the agent runs on a cloud's virtual machine (the vendor this host's firmware
 * names) and notes it in the agent's settings (AGENT_SETTINGS AgentInstalledInCloudInfra of
 * eg_tests.ini). nextRunTimeOfCloudCheck is when the check is due again; 0 or less: never.
 */
public class EgCloudAgentCheck {
	public static long nextRunTimeOfCloudCheck = 0;
	private EgMainAgent agent;

	public EgCloudAgentCheck(EgMainAgent agent) {
		this.agent = agent;
	}

	public void checkCloudAndUpdate() {
		String vendor = "";
		try {
			vendor = new String(Files.readAllBytes(Paths.get("/sys/class/dmi/id/sys_vendor"))).trim();
		} catch (Exception e) {
		}
		// A host counts as cloud when the vendor contains Amazon, Microsoft or Google, matched
		// case-sensitively.
		boolean cloud = vendor.indexOf("Amazon") >= 0 || vendor.indexOf("Microsoft") >= 0 || vendor.indexOf("Google") >= 0;
		IniFile ini = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini");
		// The flag is written on every run, false included, so a host moved off a cloud is
		// updated.
		ini.setValue("AGENT_SETTINGS", "AgentInstalledInCloudInfra", "" + cloud);
		ini.saveFile();
		// The check is moved a day on only when one was already scheduled; a value of 0 or less
		// keeps it off.
		if (nextRunTimeOfCloudCheck > 0)
			nextRunTimeOfCloudCheck = System.currentTimeMillis() + com.eg.EgConfigInfo.msecPerDay;
	}
}
