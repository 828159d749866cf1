/** The tester of a test that has no tester class of its own ("<Test>er"). */
public class EgHelperContext extends EgTester {
	public EgHelperContext(ThreadGroup group, String testName, EgMainAgent agent, String mgrIp, String port, Long lperiod) {
		// This adds nothing, so the test runs with EgTester's behaviour as it is.
		super(group, testName, agent, mgrIp, port, lperiod);
	}
}
