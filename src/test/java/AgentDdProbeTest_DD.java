/** The detailed diagnosis of AgentDdProbeTest's measure Item_length: a line naming the descriptor. */
public class AgentDdProbeTest_DD extends EgTest_DD {
	public AgentDdProbeTest_DD(String testName) {
		super(testName);
	}

	public void Item_length_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName,
			String info, String msmtHost, String msmtTime, String state, EgTest test) {
		addLine(info + fieldSep + info.length());
		uploadResults(measureName, reportingName, info, state);
	}
}
