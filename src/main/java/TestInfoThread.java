import java.io.File;

/**
 * Watches the agent's tester settings (eg_tests.ini): when the file changes, the agent reads
 * its tests and settings again (getTestInfo).
 */
public class TestInfoThread extends Thread {
	private EgMainAgent agent;

	public TestInfoThread(EgMainAgent agent) {
		this.agent = agent;
		setDaemon(true);
	}

	public void run() {
		File f = new File(agent.configInfo.getTestsFile(agent.local));
		// The start time stamp is the baseline, so the file as first read causes no reload.
		long last = f.lastModified();
		while (true) {
			try {
				Thread.sleep(EgAgentCommon.minimumSleep * 30);
			} catch (InterruptedException e) {
				return;
			}
			long now = f.lastModified();
			// Any change, even to an older time, reloads. A missing file reads as 0.
			if (now != last) {
				last = now;
				agent.testInfoFileUpdateTime = now;
				agent.getTestInfo();
			}
		}
	}
}
