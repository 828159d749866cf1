package com.eg;

import java.util.ArrayList;

/**
 * What the manager has configured for this agent: eg_agents.ini, one section a monitored host,
 * one line "Test:host:port=flag, arguments, period" a test of it; and the agent's type from
 * eg_configure.ini ([AGENT] AgentType).
 */
public class EgAgentInfo {
	private IniFile agents;
	private String who;

	public EgAgentInfo(String who) {
		this.who = who;
		agents = new IniFile(EgInstallInfo.getInstallDir() + "/" + who + "/config/eg_agents.ini");
	}

	public boolean isExternalAgent() {
		// The file is read anew on each call, so a change shows at once. A missing AgentType means
		// the agent is not external.
		String type = new IniFile(EgInstallInfo.getInstallDir() + "/" + who + "/config/eg_configure.ini").getValue("AGENT", "AgentType");
		return type != null && type.trim().equalsIgnoreCase("external");
	}

	/** The names of the tests configured in the given sections, each once. */
	public String[] getAllTestsFor(String[] subjects) {
		ArrayList tests = new ArrayList();
		for (int i = 0; subjects != null && i < subjects.length; i++) {
			String[] vars = agents.getVariables(subjects[i]);
			for (int j = 0; j < vars.length; j++) {
				int pos = vars[j].indexOf(':');
				// The test name is what comes before the first ':'. A line with no ':', or one
				// starting with ':', counts whole.
				String test = pos > 0 ? vars[j].substring(0, pos) : vars[j];
				if (!tests.contains(test))
					tests.add(test);
			}
		}
		return (String[]) tests.toArray(new String[0]);
	}

	/** The monitored targets ("host:port" of each test line; only the host when withPort is off), each once. */
	public String[] getUniqueHosts(boolean withPort) {
		ArrayList hosts = new ArrayList();
		String[] subjects = agents.getSubjects();
		for (int i = 0; i < subjects.length; i++) {
			String[] vars = agents.getVariables(subjects[i]);
			for (int j = 0; j < vars.length; j++) {
				int pos = vars[j].indexOf(':');
				// A line with no ':' names no target and is skipped.
				if (pos < 0)
					continue;
				String target = vars[j].substring(pos + 1);
				// Example: "Ping:web1:80" gives "web1:80", or "web1" without the port.
				if (!withPort && target.indexOf(':') >= 0)
					target = target.substring(0, target.indexOf(':'));
				if (!hosts.contains(target))
					hosts.add(target);
			}
		}
		return (String[]) hosts.toArray(new String[0]);
	}
}
