/**
 * Looks after the agents inside the virtual machines this agent monitors: each VM cache period
 * it asks the manager (com.eg.vmagents) whether they need upgrading.
 */
public class EgVmAgentThread extends Thread {
	private static EgVmAgentThread instance = null;
	private EgMainAgent agent;

	public static synchronized EgVmAgentThread getInstance() {
		// Synchronized, so concurrent callers all get the same single instance.
		if (instance == null)
			instance = new EgVmAgentThread();
		return instance;
	}

	private EgVmAgentThread() {
		// A daemon thread, so it never keeps the JVM alive on its own.
		setDaemon(true);
	}

	public void setMainAgent(EgMainAgent agent) {
		this.agent = agent;
	}

	public void run() {
		while (true) {
			try {
				// The first request goes out one cache period after start; an interrupt during the
				// sleep ends the thread.
				Thread.sleep(VmInfo.CACHE_PERIOD_getVmGuestsInfo);
			} catch (InterruptedException e) {
				return;
			}
			java.util.ArrayList params = new java.util.ArrayList();
			params.add("Ip=" + EgMainAgent.ipStr);
			EgAgentTimer.post(agent, "vmagents", params);
		}
	}
}
