import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs one Azure test the way the agent's tester does, for the Azure jobs' JUnit tests: builds
 * the test by its class name from its "-name value" arguments and runs executeTest() -runs times
 * (default 1), -pause milliseconds apart, freeing it (freeTest) after each run; the test prints
 * its measures as it adds them. Several tests given as TestA,TestB are built from the same
 * arguments and run in turn in one JVM, as the agent runs a component's tests (they share the
 * static tables of AzureARMTestBase: AzrVmDskDtlTest reads what AzrVmTest leaves there).
 * Usage: AzureTesterRun TestClass[,TestClass...] [-runs N] [-pause MS] -name value ...
 */
public class AzureTesterRun {
	public static void main(String[] args) throws Exception {
		int runs = 1;
		long pause = 0;
		List<String> rest = new ArrayList<>();
		// Starts at 1 because args[0] names the test classes. -runs and -pause are taken only when
		// a value follows them; anything else goes to the tests.
		for (int i = 1; i < args.length; i++) {
			if (args[i].equals("-runs") && i + 1 < args.length)
				runs = Integer.parseInt(args[++i]);
			else if (args[i].equals("-pause") && i + 1 < args.length)
				pause = Long.parseLong(args[++i]);
			else
				rest.add(args[i]);
		}
		List<GenericTest> tests = new ArrayList<>();
		for (String name : args[0].split(",")) {
			Constructor<?> c = Class.forName(name).getConstructor(String[].class);
			// The cast to Object passes the array as the one String[] argument, rather than
			// spreading it as varargs.
			tests.add((GenericTest) c.newInstance((Object) rest.toArray(new String[0])));
		}
		for (int r = 0; r < runs; r++) {
			// The pause falls only between runs, never before the first.
			if (r > 0)
				Thread.sleep(pause);
			for (GenericTest test : tests) {
				System.out.println("run " + (r + 1) + ": " + test.executeTest());
				test.freeTest(); // frees what the run kept, as the tester does at the end of each run
			}
		}
	}
}
