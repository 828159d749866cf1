/**
 * The tester of the tests named "..._ex" and of the smart tests: the test class is the name
 * without its "_ex".
 */
public class GenericTester extends EgTester {
	public GenericTester(ThreadGroup group, String testName, EgMainAgent agent, String mgrIp, String port, Long lperiod) {
		super(group, testName, agent, mgrIp, port, lperiod);
	}

	/**
	 * The class is built from the name without "_ex". The finally restores the full name even when
	 * building throws.
	 */
	protected EgTest buildTest(String argumentLine) throws Exception {
		String name = testName;
		if (name.endsWith("_ex"))
			testName = name.substring(0, name.length() - 3);
		try {
			return super.buildTest(argumentLine);
		} finally {
			testName = name;
		}
	}
}
