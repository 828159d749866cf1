import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.HashSet;

/**
 * Base of every monitoring test. A test is built from arguments "-name value -name value ...";
 * -host and -port name the component it monitors. A run (executeTest) fills a result set, one
 * row of values a descriptor, and updateAllResultSets publishes the rows: they are printed on
 * standard output and kept in lastResults, where the agent's tester takes them for upload.
 */
public class EgTest {
	public static String infoFieldSeparator = ":";
	public static String siteAndInfoSeparator = "#";

	/** The arguments, by lower-cased name without the leading '-'. */
	protected Hashtable params = new Hashtable();
	public String testName;
	public String targetHost = "";
	public String portNo = "NULL";
	public String reportingName = "";
	public String siteName = "";
	public String sid = "";
	public String entity;
	public String errorMsg = null;
	public int numOutputFields = 0;
	public boolean isNewDynamicInfoTest = false;
	public boolean isDynamicInfoTest = false;
	public boolean isPassive = false;
	public boolean meAgentless = false;
	public boolean isContainerApp = false;
	public String strContainerId = null;
	public Process process = null;
	public long startTime = 0;

	/** The rows of the run in progress, and those the last run published. */
	protected LinkedHashMap<String, ArrayList> resultSet = new LinkedHashMap<>();
	public LinkedHashMap<String, ArrayList> lastResults = new LinkedHashMap<>();
	private HashSet<String> shown = new HashSet<>();

	public EgTest(String[] args) {
		testName = getClass().getName();
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i] != null && args[i].startsWith("-"))
				params.put(args[i].substring(1).toLowerCase(), args[i + 1]);
		}
		String v = (String) params.get("host");
		if (v != null)
			targetHost = v;
		v = (String) params.get("port");
		if (v != null)
			portNo = v;
		v = (String) params.get("ispassive");
		isPassive = v != null && (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes"));
		v = (String) params.get("reportingname");
		reportingName = v != null ? v : targetHost + ":" + portNo;
		entity = testName + ":" + reportingName;
	}

	/** The value given for an argument, its name in any case, or null when it was not given. */
	public String getValueForParam(String name) {
		return (String) params.get(name.toLowerCase());
	}

	/** Starts a run: the rows of the last one are dropped. */
	public void initTest() {
		resultSet = new LinkedHashMap<>();
		shown = new HashSet<>();
		errorMsg = null;
		startTime = System.currentTimeMillis();
	}

	/** Runs the test once; a test that measures overrides it. */
	public boolean executeTest() {
		initTest();
		updateAllResultSets();
		return true;
	}

	public void addValueToResultSet(String info, int index, double value) {
		setValue(info, index, Double.valueOf(value));
	}

	public void addValueToResultSet(String info, int index, int value) {
		setValue(info, index, Double.valueOf(value));
	}

	private void setValue(String info, int index, Object value) {
		ArrayList row = resultSet.computeIfAbsent(info, k -> new ArrayList());
		while (row.size() <= index)
			row.add(null);
		row.set(index, value);
	}

	/** Keeps a row and shows it on standard output. */
	protected void putRow(String info, ArrayList values) {
		resultSet.put(info, values);
		shown.add(info);
		System.out.println(testName + " [" + reportingName + "] " + info + " => " + values);
	}

	/** Publishes the rows of this run. */
	public void updateAllResultSets() {
		updateAllResultSets(false);
	}

	/** Publishes the rows of this run; all at once says that the rows of several targets come together. */
	public void updateAllResultSets(boolean allAtOnce) {
		for (Map.Entry<String, ArrayList> row : resultSet.entrySet()) {
			if (!shown.contains(row.getKey()))
				System.out.println(testName + " [" + reportingName + "] " + row.getKey() + " => " + row.getValue());
		}
		if (errorMsg != null)
			System.out.println(testName + " [" + reportingName + "] error: " + errorMsg);
		lastResults = resultSet;
		resultSet = new LinkedHashMap<>();
		shown = new HashSet<>();
	}

	/** Runs a command; element 1 reads its standard output and element 2 its standard error. */
	public BufferedReader[] executeProgram(String command) {
		try {
			process = new ProcessBuilder("/bin/sh", "-c", command).start();
			process.getOutputStream().close();
			return new BufferedReader[] { null, new BufferedReader(new InputStreamReader(process.getInputStream())),
					new BufferedReader(new InputStreamReader(process.getErrorStream())) };
		} catch (Exception e) {
			errorMsg = "cannot run " + command + ": " + e;
			return null;
		}
	}

	public void closeReader(BufferedReader reader) {
		try {
			if (reader != null)
				reader.close();
		} catch (Exception e) {
		}
	}

	public void destroy(Process p) {
		p.destroy();
	}

	public void logToErrorFile(String type, String who, String message) {
		EgAgentCommon.logToErrorFile(type, who, message);
	}

	/** A value cut to at most maxLength characters, line breaks turned into spaces. */
	public static String getValidValue(String value, int maxLength) {
		if (value == null)
			return null;
		String v = value.replace('\r', ' ').replace('\n', ' ');
		return v.length() > maxLength ? v.substring(0, maxLength) : v;
	}

	/** Frees what a test keeps between runs; a test overrides it. */
	public void freeTest() {
	}
}
