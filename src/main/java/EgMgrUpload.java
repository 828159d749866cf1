import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Sends the measures of the agent's tests to the manager (com.eg.upload). A tester hands over
 * the rows of each run; the thread posts what is queued, one line a row
 * "test<TAB>reportingName<TAB>descriptor<TAB>value,value,...", and keeps the rows that did not
 * go for the next try.
 */
public class EgMgrUpload extends Thread {
	private EgMainAgent agent;
	private ArrayList queue = new ArrayList();
	public long lastSuccessfulUploadTime = 0;
	public long lastUploadAttemptTime = 0;
	public long lastUpdated = System.currentTimeMillis();
	public long uploadPeriod = 1000;

	public EgMgrUpload(EgMainAgent agent) {
		this.agent = agent;
		setDaemon(true);
		// The thread starts here; field initializers have already run, so run sees the queue.
		start();
	}

	/** Queues the rows of a test's last run. */
	public void upload(String testName, EgTest test) {
		synchronized (queue) {
			for (Iterator it = test.lastResults.entrySet().iterator(); it.hasNext();) {
				Map.Entry row = (Map.Entry) it.next();
				StringBuilder values = new StringBuilder();
				for (Object v : (ArrayList) row.getValue()) {
					if (values.length() > 0)
						values.append(',');
					values.append(v);
				}
				queue.add(testName + "\t" + test.reportingName + "\t" + row.getKey() + "\t" + values);
			}
			// This wakes run at once instead of letting it wait out uploadPeriod.
			queue.notify();
		}
	}

	public void run() {
		while (true) {
			ArrayList rows;
			synchronized (queue) {
				try {
					// run waits only when the queue is empty, so rows queued meanwhile go without
					// delay.
					if (queue.isEmpty())
						queue.wait(uploadPeriod);
				} catch (InterruptedException e) {
					return;
				}
				// The rows are copied and cleared under the lock, so the post runs without holding
				// it and testers are not blocked.
				rows = new ArrayList(queue);
				queue.clear();
			}
			// lastUpdated moves on every pass, even when nothing is sent.
			lastUpdated = System.currentTimeMillis();
			if (rows.isEmpty())
				continue;
			lastUploadAttemptTime = System.currentTimeMillis();
			ArrayList params = new ArrayList();
			params.add("Ip=" + EgMainAgent.ipStr);
			params.addAll(rows);
			if (EgAgentTimer.post(agent, "upload", params) != null) {
				lastSuccessfulUploadTime = System.currentTimeMillis();
			} else {
				synchronized (queue) {
					// Failed rows go back in front of rows queued during the post, so their order
					// is kept.
					queue.addAll(0, rows);
				}
				try {
					Thread.sleep(uploadPeriod);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
