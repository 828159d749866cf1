/** Sends the profiler dumps of detailed diagnosis (<installDir>/agent/profilerdumps) to the manager. */
public class DDProfilerDumpUploader extends DDImageUploader {
	public DDProfilerDumpUploader(EgMainAgent agent, MainAgentHelper helper) {
		super(agent, helper);
		// These are set after super(); run reads them on every pass, so they apply as long as the
		// thread starts after construction.
		folder = "profilerdumps";
		servlet = "ddprofilerdump";
	}
}
