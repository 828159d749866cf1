import java.util.ArrayList;

/**
 * Asks the manager (com.eg.downloadtests) for what the agent's tests need that it lacks; the
 * manager answers "Test=ok" for each test it has. A test already answered is not asked again
 * until reset.
 */
public class DownloadTest {
	private EgMainAgent agent;
	private ArrayList downloaded = new ArrayList();

	public DownloadTest(EgMainAgent agent) {
		this.agent = agent;
	}

	public void reset() {
		downloaded.clear();
	}

	/** True when the manager answered for every test of the list that was not yet downloaded. */
	public boolean download(String[] tests) {
		ArrayList params = new ArrayList();
		params.add("Ip=" + EgMainAgent.ipStr);
		for (int i = 0; tests != null && i < tests.length; i++) {
			if (!downloaded.contains(tests[i]))
				params.add("Test=" + tests[i]);
		}
		// Only the Ip line is left when every test was already answered, so the manager is not
		// asked.
		if (params.size() == 1)
			return true;
		ArrayList answer = EgAgentTimer.post(agent, "downloadtests", params);
		if (answer == null)
			return false;
		// tests is not null here: a null list leaves only the Ip line and returns above.
		for (int i = 0; i < tests.length; i++) {
			// A test the manager did not answer with ok is asked for again on the next call.
			if ("ok".equalsIgnoreCase(EgAgentTimer.valueOf(answer, tests[i])) && !downloaded.contains(tests[i]))
				downloaded.add(tests[i]);
		}
		// The result is true even when some tests were not ok; only a missing answer gives false.
		return true;
	}
}
