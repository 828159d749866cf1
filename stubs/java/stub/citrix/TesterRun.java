package stub.citrix;

import java.lang.reflect.Method;

/**
 * Stands in for the part of the agent that schedules one test (the agent itself stops at the
 * manager's licence check): it hands the test's arguments to the agent's own tester for a test
 * without a tester class (EgHelperContext), which builds the test by its name and runs it once a
 * period, waits for the given number of runs, and then calls each "..._dd" method of the test's
 * detailed diagnosis class, if it has one, as the agent does for a measure's diagnosis. The
 * agent's classes are in the default package, so they are reached by name.
 * Usage: TesterRun TestClass runs periodSeconds -name value ...
 */
public class TesterRun {
	public static void main(String[] argv) throws Exception {
		String testName = argv[0];
		int runs = Integer.parseInt(argv[1]);
		long period = Long.parseLong(argv[2]) * 1000;
		String[] args = new String[argv.length - 3];
		System.arraycopy(argv, 3, args, 0, args.length);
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
		Class dd;
		try {
			dd = Class.forName(testName + "_DD");
		} catch (ClassNotFoundException e) {
			return;
		}
		Object diagnosis = dd.getConstructor(String.class).newInstance(testName);
		for (Method m : dd.getMethods()) {
			if (m.getName().endsWith("_dd") && m.getParameterCount() == 11)
				m.invoke(diagnosis, testName, "", "", "", "", "", "", "", "", "", test);
		}
	}
}
