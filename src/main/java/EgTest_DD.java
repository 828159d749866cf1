import java.util.ArrayList;
import java.util.Vector;

/**
 * Base of the detailed diagnosis classes. The tester calls a method named after a measure with
 * "_dd" appended; that method adds the diagnosis lines with addLine and hands them on with
 * uploadResults, which shows them and queues them in uploads for the agent to send.
 */
public class EgTest_DD {
	/** Each queued upload: the identifying fields followed by the lines. */
	public static final Vector<ArrayList<String>> uploads = new Vector<>();

	protected String testName;
	/**
	 * Read from eg_tests.ini when each instance is built; "~!~" when unset or blank.
	 */
	protected String fieldSep = new EgTesterInfo("agent").getDDSeparator1();
	protected ArrayList<String> lines = new ArrayList<>();

	public EgTest_DD(String testName) {
		this.testName = testName;
	}

	public void addLine(String line) {
		lines.add(line);
	}

	/** Hands on the lines added since the last upload, under the fields that say what they diagnose. */
	public boolean uploadResults(String... fields) {
		ArrayList<String> upload = new ArrayList<>();
		for (String f : fields)
			upload.add(f);
		// The count sits between the fields and the lines: fields (a, b) with two lines queue [a,
		// b, "lines=2", l1, l2].
		upload.add("lines=" + lines.size());
		upload.addAll(lines);
		System.out.println(testName + " DD " + String.join(" ", fields) + " : " + lines);
		// uploads is a Vector, so the testers' threads can add to it concurrently.
		uploads.add(upload);
		lines = new ArrayList<>();
		return true;
	}

	public void logToErrorFile(String type, String message) {
		EgAgentCommon.logToErrorFile(type, testName, message);
	}
}
