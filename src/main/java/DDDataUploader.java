import java.util.ArrayList;

/**
 * Sends the detailed diagnosis that the tests' _DD classes queue (EgTest_DD.uploads) to the
 * manager (com.eg.ddupload), one upload at a time; one that does not go is tried again.
 */
public class DDDataUploader extends Thread {
	protected EgMainAgent agent;
	protected MainAgentHelper helper;

	public DDDataUploader(EgMainAgent agent, MainAgentHelper helper) {
		this.agent = agent;
		this.helper = helper;
		setDaemon(true);
	}

	public void run() {
		while (true) {
			while (!EgTest_DD.uploads.isEmpty()) {
				ArrayList params = new ArrayList();
				params.add("Ip=" + EgMainAgent.ipStr);
				params.addAll(EgTest_DD.uploads.get(0));
				// On a failed post the head of the queue stays in place and the loop waits 5 s
				// before trying it again, so uploads keep their order.
				if (EgAgentTimer.post(agent, "ddupload", params) == null)
					break;
				// An upload is removed only after the manager answered, so a failed post never
				// drops it.
				EgTest_DD.uploads.remove(0);
			}
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
