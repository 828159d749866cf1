import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs one Azure test the way the agent's tester does, for the Azure jobs' JUnit tests: builds
 * the test by its class name from its "-name value" arguments and runs executeTest() -runs times
 * (default 1), -pause milliseconds apart, freeing it (freeTest) after each run; the test prints
 * its measures as it adds them.
 * Usage: AzureTesterRun TestClass [-runs N] [-pause MS] -name value ...
 */
public class AzureTesterRun {
	public static void main(String[] args) throws Exception {
		int runs = 1;
		long pause = 0;
		List<String> rest = new ArrayList<>();
		for (int i = 1; i < args.length; i++) {
			if (args[i].equals("-runs") && i + 1 < args.length)
				runs = Integer.parseInt(args[++i]);
			else if (args[i].equals("-pause") && i + 1 < args.length)
				pause = Long.parseLong(args[++i]);
			else
				rest.add(args[i]);
		}
		Constructor<?> c = Class.forName(args[0]).getConstructor(String[].class);
		GenericTest test = (GenericTest) c.newInstance((Object) rest.toArray(new String[0]));
		for (int r = 0; r < runs; r++) {
			if (r > 0)
				Thread.sleep(pause);
			System.out.println("run " + (r + 1) + ": " + test.executeTest());
			test.freeTest(); // frees what the run kept, as the tester does at the end of each run
		}
	}
}
