import com.eg.EgInstallInfo;
import com.eg.IniFile;
import java.util.Arrays;

/**
 * The tests the manager has configured for this agent and their measures, from the agent's
 * eg_thresholds.ini: one section a test, one line a measure.
 */
public class EgThresholdInfo {
	protected String whoami;
	protected IniFile thresholds;

	public EgThresholdInfo(String whoami) {
		this.whoami = whoami;
		thresholds = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_thresholds.ini");
	}

	/** The measure names of a test, or null when the test is not configured. */
	public String[] getMeasurementsForTest(String test) {
		// null, not an empty list, for a test without a section; diagnose relies on that null
		// check.
		if (!Arrays.asList(thresholds.getSubjects()).contains(test))
			return null;
		return thresholds.getVariables(test);
	}

	/** The tests configured for this agent: the sections of eg_thresholds.ini. */
	public String[] getAllTests() {
		// The section names of eg_thresholds.ini, one per configured test.
		return thresholds.getSubjects();
	}
}
