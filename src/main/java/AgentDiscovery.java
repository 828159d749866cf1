import java.util.ArrayList;

/**
 * Tells the manager once what runs on this host: the TCP ports that listen here, from
 * /proc/net/tcp and tcp6 (com.eg.discovery).
 */
public class AgentDiscovery extends Thread {
	/** Set by a test that finds it has what discovery needs (the Azure tests, once a client id is given). */
	public static boolean isToRunDiscovery = false;
	private EgMainAgent agent;

	public AgentDiscovery(EgMainAgent agent) {
		this.agent = agent;
		// As a daemon, this thread does not keep the JVM alive at shutdown.
		setDaemon(true);
	}

	public void run() {
		ArrayList params = new ArrayList();
		params.add("Ip=" + EgMainAgent.ipStr);
		// The IPv4 and IPv6 tables are both read, so a port listening in both is added once from
		// each.
		for (String f : new String[] { "/proc/net/tcp", "/proc/net/tcp6" }) {
			for (String[] row : EgNetStatDependencyThread.readTcpTable(f)) {
				if (row[2].equals("0A")) // LISTEN
					params.add("Listen=" + row[0]);
			}
		}
		EgAgentTimer.post(agent, "discovery", params);
	}
}
