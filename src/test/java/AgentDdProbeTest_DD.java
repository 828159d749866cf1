/** The detailed diagnosis of AgentDdProbeTest's measure Item_length: a line naming the descriptor. */
public class AgentDdProbeTest_DD extends EgTest_DD {
	public AgentDdProbeTest_DD(String testName) {
		super(testName);
	}

	public void Item_length_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName,
			String info, String msmtHost, String msmtTime, String state, EgTest test) {
		String descriptor = info.substring(1); // "+" and the descriptor, as the _DD classes take it
		addLine(descriptor + fieldSep + descriptor.length());
		uploadResults(measureName, reportingName, descriptor, state);
	}
}
