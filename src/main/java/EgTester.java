import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Runs the tests of one test name for the agent: startTester builds the test named by the
 * tester from each argument line ("-name value ..."), then the thread runs every test once each
 * period and hands its measures to the agent's EgMgrUpload; with detailed diagnosis on, the
 * test's _DD class diagnoses them.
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
		// One lock object per test name; a second tester of the same name replaces the locks of
		// the first.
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
		// Lines whose test could not be built are left out, so tests may be empty; run then only
		// waits out each period.
		tests = (EgTest[]) built.toArray(new EgTest[0]);
		// Started only after tests is set, since run stops once it finds tests null.
		start();
	}

	/** The test of this tester's name, built from the words of one argument line. */
	protected EgTest buildTest(String argumentLine) throws Exception {
		// Words are split on whitespace, so no argument value can hold a space.
		StringTokenizer st = new StringTokenizer(argumentLine);
		String[] args = new String[st.countTokens()];
		for (int i = 0; i < args.length; i++)
			args[i] = st.nextToken();
		// The test class is the one named like the tester and needs a public constructor taking
		// String[].
		Constructor c = Class.forName(testName).getConstructor(new Class[] { String[].class });
		return (EgTest) c.newInstance(new Object[] { args });
	}

	/**
	 * The detailed diagnosis of a run: for each measure of the test (eg_thresholds.ini) that its
	 * "<Test>_DD" class diagnoses with a method "<measure>_dd", that method is called once a
	 * descriptor with (method, measure, target host, reporting name, port, "+" and the descriptor
	 * twice, agent host, time, state, the test): the _DD classes take the descriptor after its
	 * leading "+", MongoExtCluNetTest_DD from the sixth argument, the others from the seventh.
	 */
	protected void diagnose(EgTest test) {
		Class dd;
		try {
			dd = Class.forName(testName + "_DD");
		} catch (Exception e) {
			return;
		}
		String[] measures = new EgThresholdInfo("agent").getMeasurementsForTest(testName);
		for (int m = 0; measures != null && m < measures.length; m++) {
			try {
				// Ten String parameters and the test last; a "_dd" method with any other signature
				// is not found.
				Class[] types = new Class[11];
				java.util.Arrays.fill(types, String.class);
				types[10] = EgTest.class;
				// A measure without a "_dd" method throws NoSuchMethodException, which is skipped
				// without a log entry.
				Method method = dd.getMethod(measures[m] + "_dd", types);
				Object diagnosis = dd.getConstructor(new Class[] { String.class }).newInstance(new Object[] { testName });
				// One time is shared by every descriptor of a measure.
				String time = "" + System.currentTimeMillis();
				for (Object descriptor : test.lastResults.keySet()) {
					method.invoke(diagnosis, new Object[] { method.getName(), measures[m], test.targetHost, test.reportingName, test.portNo,
							"+" + descriptor, "+" + descriptor, agent == null ? "" : agent.hostName, time, EgMainAgent.badFlag ? "bad" : "normal", test });
				}
			} catch (NoSuchMethodException e) {
			} catch (Exception e) {
				logToErrorFile("WARN", testName, "detailed diagnosis of " + measures[m] + ": " + e);
			}
		}
	}

	public void run() {
		while (tests != null) {
			// A snapshot, so a change to tests takes effect only on the next pass.
			EgTest[] current = tests;
			for (int i = 0; i < current.length; i++) {
				if (current[i] == null)
					continue;
				inSync = true;
				try {
					current[i].executeTest();
					if (EgMainAgent.mgrUpload != null)
						EgMainAgent.mgrUpload.upload(testName, current[i]);
					if (EgMainAgent.ddEnabled)
						diagnose(current[i]);
				} catch (Exception e) {
					logToErrorFile("WARN", testName, e.toString());
				}
				inSync = false;
			}
			if (agent != null) {
				// lastUpdateForTest is shared with the agent, so it is updated under its own lock.
				synchronized (agent.lastUpdateForTest) {
					agent.lastUpdateForTest.put(testName, Long.valueOf(System.currentTimeMillis()));
				}
			}
			suspendTesterForPeriod(measurePeriod, true);
			// The interrupt flag is reset under syncFlag after each period's wait.
			synchronized (syncFlag) {
				isInterrupted = false;
			}
		}
	}
}
