/**
 * Told by the agent that its tests changed (startWork, then an interrupt); done with that work
 * when startWork is off again.
 */
public class Thresholder extends EgAgentCommon {
	public volatile boolean startWork = false;
	private EgMainAgent agent;

	public Thresholder(EgMainAgent agent) {
		this.agent = agent;
		setDaemon(true);
		// Set before start, so the first pass of the loop acknowledges at once.
		startWork = true;
		start();
	}

	public void run() {
		while (true) {
			if (startWork) {
				synchronized (syncFlag) {
					startWork = false;
				}
			}
			suspendTesterForPeriod(maxSleep, true);
			synchronized (syncFlag) {
				// Cleared after each wake, under the same lock as startWork.
				isInterrupted = false;
			}
		}
	}
}
