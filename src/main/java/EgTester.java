import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Runs the tests of one test name for the agent: startTester builds the test named by the
 * tester from each argument line ("-name value ..."), then the thread runs every test once each
 * period and hands its measures to the agent's EgMgrUpload.
 */
public class EgTester extends EgAgentCommon {
	/** Locks of the testers' data and threshold files, by test name. */
	public static Hashtable dataFileSync = new Hashtable();
	public static Hashtable threshFileSync = new Hashtable();

	public EgTest[] tests;
	public long measurePeriod;
	/** True while the tester runs its tests. */
	public boolean inSync = false;

	protected EgMainAgent agent;
	protected String testName;
	protected String mgrIp;
	protected String port;
	protected long lperiod;

	public EgTester(ThreadGroup group, String testName, EgMainAgent agent, String mgrIp, String port, Long lperiod) {
		super(group, testName);
		this.testName = testName;
		this.agent = agent;
		this.mgrIp = mgrIp;
		this.port = port;
		this.lperiod = lperiod.longValue();
		setDaemon(true);
		dataFileSync.put(testName, new Object());
		threshFileSync.put(testName, new Object());
	}

	/** Builds one test from each argument line and starts running them every periodMs. */
	public void startTester(String[] arguments, Integer periodMs) {
		measurePeriod = periodMs.longValue();
		ArrayList built = new ArrayList();
		for (int i = 0; i < arguments.length; i++) {
			try {
				built.add(buildTest(arguments[i]));
			} catch (Exception e) {
				logToErrorFile("WARN", testName, "cannot build the test from " + arguments[i] + ": " + e);
			}
		}
		tests = (EgTest[]) built.toArray(new EgTest[0]);
		start();
	}

	/** The test of this tester's name, built from the words of one argument line. */
	protected EgTest buildTest(String argumentLine) throws Exception {
		StringTokenizer st = new StringTokenizer(argumentLine);
		String[] args = new String[st.countTokens()];
		for (int i = 0; i < args.length; i++)
			args[i] = st.nextToken();
		Constructor c = Class.forName(testName).getConstructor(new Class[] { String[].class });
		return (EgTest) c.newInstance(new Object[] { args });
	}

	public void run() {
		while (tests != null) {
			EgTest[] current = tests;
			for (int i = 0; i < current.length; i++) {
				if (current[i] == null)
					continue;
				inSync = true;
				try {
					current[i].executeTest();
					if (EgMainAgent.mgrUpload != null)
						EgMainAgent.mgrUpload.upload(testName, current[i]);
				} catch (Exception e) {
					logToErrorFile("WARN", testName, e.toString());
				}
				inSync = false;
			}
			if (agent != null) {
				synchronized (agent.lastUpdateForTest) {
					agent.lastUpdateForTest.put(testName, Long.valueOf(System.currentTimeMillis()));
				}
			}
			suspendTesterForPeriod(measurePeriod, true);
			synchronized (syncFlag) {
				isInterrupted = false;
			}
		}
	}
}
