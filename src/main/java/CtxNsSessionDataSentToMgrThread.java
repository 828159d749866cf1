import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Sends the gateway's client sessions (with their client locations) to the manager. It is
 * handed a table "targetHost@reportingName" -> (session key -> session row) and starts at once;
 * the run posts, to the manager's com.eg.ctxgeo, one line a session
 * "target<TAB>session key<TAB>field,field,...".
 */
public class CtxNsSessionDataSentToMgrThread extends Thread {
	private Hashtable sessions;

	public CtxNsSessionDataSentToMgrThread(Hashtable sessions) {
		this.sessions = sessions;
		// Daemon, so a slow post does not keep the JVM from exiting.
		setDaemon(true);
		// Starts at once; the table handed in is read while the thread runs.
		start();
	}

	public void run() {
		ArrayList params = new ArrayList();
		// The agent's address goes first, ahead of all session lines.
		params.add("Ip=" + EgMainAgent.ipStr);
		for (Enumeration targets = sessions.keys(); targets.hasMoreElements();) {
			String target = (String) targets.nextElement();
			Hashtable rows = (Hashtable) sessions.get(target);
			for (Enumeration keys = rows.keys(); keys.hasMoreElements();) {
				String key = (String) keys.nextElement();
				StringBuilder fields = new StringBuilder();
				for (Object v : (ArrayList) rows.get(key)) {
					if (fields.length() > 0)
						fields.append(',');
					// Values are written with their string form, so a null port Integer prints as
					// "null". A row [u1, s1, 443] gives "u1,s1,443".
					fields.append(v);
				}
				params.add(target + "\t" + key + "\t" + fields);
			}
		}
		// A null answer counts as not taken; it is only logged, and the sessions are not sent
		// again.
		if (EgAgentTimer.post(null, "ctxgeo", params) == null)
			EgAgentCommon.logToErrorFile("WARN", "CtxNsSessionDataSentToMgrThread", "the manager did not take the Citrix session locations");
	}
}
