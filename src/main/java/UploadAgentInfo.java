import java.util.ArrayList;

/** Tells the manager about the agent (com.eg.agentinfo): its addresses, host, OS, Java and tests. */
public class UploadAgentInfo {
	private EgMainAgent agent;

	public UploadAgentInfo(EgMainAgent agent) {
		this.agent = agent;
	}

	public boolean upload() {
		ArrayList params = new ArrayList();
		params.add("Ip=" + EgMainAgent.ipStr);
		params.add("Host=" + agent.hostName);
		params.add("Os=" + agent.osType);
		params.add("Java=" + System.getProperty("java.version"));
		StringBuilder tests = new StringBuilder();
		// With no test list, "Tests=" is sent empty. Names are joined by commas, e.g. "A,B".
		for (int i = 0; agent.testNames != null && i < agent.testNames.length; i++)
			tests.append(i == 0 ? "" : ",").append(agent.testNames[i]);
		params.add("Tests=" + tests);
		// True only when post returns a reply.
		return EgAgentTimer.post(agent, "agentinfo", params) != null;
	}
}
