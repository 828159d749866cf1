import java.util.Hashtable;

/**
 * Keeps the measures the manager has set thresholds for, by test (eg_thresholds.ini). It reads
 * them when the agent tells it that its tests changed (startWork, then an interrupt), and is
 * done with that work when startWork is off again.
 */
public class Thresholder extends EgAgentCommon {
	public volatile boolean startWork = false;
	public Hashtable measuresForTest = new Hashtable();
	private EgMainAgent agent;

	public Thresholder(EgMainAgent agent) {
		this.agent = agent;
		setDaemon(true);
		startWork = true;
		start();
	}

	public void run() {
		while (true) {
			if (startWork) {
				EgThresholdInfo ti = new EgThresholdInfo("agent");
				Hashtable ht = new Hashtable();
				String[] tests = ti.getAllTests();
				for (int i = 0; i < tests.length; i++)
					ht.put(tests[i], ti.getMeasurementsForTest(tests[i]));
				measuresForTest = ht;
				synchronized (syncFlag) {
					startWork = false;
				}
			}
			suspendTesterForPeriod(maxSleep, true);
			synchronized (syncFlag) {
				isInterrupted = false;
			}
		}
	}
}
