package stub.citrix;

import com.eg.EgInstallInfo;
import java.io.File;
import java.util.List;
import java.util.Vector;
import stub.manager.ManagerStandIn;

/**
 * Stands in for the part of the agent that schedules one test (the agent itself stops at the
 * manager's licence check): it hands the test's arguments to the agent's own tester for a test
 * without a tester class (EgHelperContext), which builds the test by its name, runs it once a
 * period and, with detailed diagnosis on, has the test's detailed diagnosis class diagnose each
 * run as the agent does; it waits for the given number of runs. The diagnosis is on and shows on
 * standard output; with -Dmanager=DIR a manager stand-in on the data directory DIR answers the
 * agent instead: its manager.ini's dd turns the diagnosis on, and the diagnosis the agent sends
 * it is kept in DIR/received/ddupload.log. The agent's classes are in the default package, so
 * they are reached by name.
 * Usage: TesterRun TestClass runs periodSeconds -name value ...
 */
public class TesterRun {
	public static void main(String[] argv) throws Exception {
		String[] args = new String[argv.length - 3];
		System.arraycopy(argv, 3, args, 0, args.length);
		if (System.getProperty("manager") != null) {
			ddupload(new File(System.getProperty("manager")), argv[0], Integer.parseInt(argv[1]), Long.parseLong(argv[2]), args);
			return;
		}
		Class.forName("EgMainAgent").getField("ddEnabled").setBoolean(null, true);
		run(argv[0], Integer.parseInt(argv[1]), Long.parseLong(argv[2]), args);
	}

	/** Runs the test as main does with -Dmanager=dataDir; the lines of the diagnosis that reached the manager stand-in. */
	public static List<String> ddupload(File dataDir, String testName, int runs, long periodSeconds, String... args) throws Exception {
		ManagerStandIn manager = new ManagerStandIn(0, dataDir);
		try {
			Class agent = Class.forName("EgMainAgent");
			agent.getField("mgrIp").set(null, "127.0.0.1");
			agent.getField("port").set(null, "" + manager.getPort());
			EgInstallInfo.setSSLFlag("false");
			EgInstallInfo.setUrlPrefix();
			Object timer = Class.forName("EgAgentTimer").getConstructor(agent).newInstance(new Object[] { null });
			agent.getField("ddEnabled").set(null, timer.getClass().getMethod("getDetailedDiagnosis").invoke(timer));
			Vector uploads = (Vector) Class.forName("EgTest_DD").getField("uploads").get(null);
			uploads.clear();
			Thread uploader = (Thread) Class.forName("DDDataUploader").getConstructors()[0].newInstance(null, null);
			uploader.start();
			run(testName, runs, periodSeconds, args);
			for (long end = System.currentTimeMillis() + 30000; !uploads.isEmpty() && System.currentTimeMillis() < end;)
				Thread.sleep(100);
			uploader.interrupt();
			return manager.received("ddupload", null);
		} finally {
			manager.stop();
		}
	}

	/** Runs the test through the agent's tester for the given number of runs, then stops the tester. */
	static void run(String testName, int runs, long periodSeconds, String[] args) throws Exception {
		long period = periodSeconds * 1000;
		Class testerClass = Class.forName("EgHelperContext");
		Thread tester = (Thread) testerClass.getConstructor(ThreadGroup.class, String.class, Class.forName("EgMainAgent"), String.class,
				String.class, Long.class).newInstance(new ThreadGroup(testName), testName, null, "127.0.0.1", "0", Long.valueOf(period));
		testerClass.getMethod("startTester", String[].class, Integer.class).invoke(tester, new String[] { String.join(" ", args) },
				Integer.valueOf((int) period));
		Object test = ((Object[]) testerClass.getField("tests").get(tester))[0];
		Object last = test.getClass().getField("lastResults").get(test);
		for (int i = 0; i < runs; i++) {
			long end = System.currentTimeMillis() + period + 120000;
			Object now;
			while ((now = test.getClass().getField("lastResults").get(test)) == last || testerClass.getField("inSync").getBoolean(tester)) {
				if (System.currentTimeMillis() > end)
					throw new IllegalStateException(testName + " did not run");
				Thread.sleep(20);
			}
			last = now;
		}
		testerClass.getField("tests").set(tester, null);
		tester.interrupt();
	}
}
