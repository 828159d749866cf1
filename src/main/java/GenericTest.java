import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.StringJoiner;
import java.util.regex.Pattern;

/**
 * Base of the tests that gather their measures in computeMeasures: each addNewMeasure call adds
 * one row of values under a descriptor, shown at once on standard output. executeTest runs
 * computeMeasures once and publishes the rows.
 */
public class GenericTest extends EgTest {
	/** How many measures the test reports: those configured for it in eg_thresholds.ini. */
	public int measureCount = 0;
	/** The test's period in milliseconds, and the seconds since its last run. */
	public long measurePeriod = 300000L;
	public double timeSinceLastTest = 0;
	public boolean firstTime = true;
	public boolean fixedTestPeriod = false;
	public boolean needAgentlessDD = false;
	public boolean isConfigInfoTest = false;
	/** Set by the tester while the component is in a maintenance period. */
	public boolean inMaintenance = false;
	public boolean debug = com.eg.EgDebugInfo.getAgentdebug();
	public boolean[] allowNegativeValues = null;
	/** How an agentless test reaches its component: over SSH, as this user, on this port. */
	public boolean isSSH = false;
	public String aluser = null;
	public String alpassword = null;
	public String remotePort = null;
	public String nbtName = null;
	private long lastRunTime = 0;

	public GenericTest(String[] args) {
		super(args);
		String v = getValueForParam("measureperiod");
		if (v != null)
			measurePeriod = Long.parseLong(v.trim());
		String[] measures = new EgThresholdInfo("agent").getMeasurementsForTest(testName);
		if (measures != null)
			measureCount = measures.length;
		isSSH = "ssh".equalsIgnoreCase(getValueForParam("remoteconnection"));
		aluser = getValueForParam("aluser");
		alpassword = getValueForParam("alpassword");
		remotePort = getValueForParam("remoteport");
		nbtName = getValueForParam("nbtname");
		// A test counts as agentless only when an aluser parameter is given.
		meAgentless = aluser != null;
	}

	/** Gathers the measures of one run; a test overrides it. */
	public void computeMeasures(Hashtable info) {
	}

	public boolean executeTest() {
		initTest();
		long now = System.currentTimeMillis();
		// The first run has no previous time, so one full period is assumed: 300000 ms gives 300.0
		// seconds.
		timeSinceLastTest = lastRunTime == 0 ? measurePeriod / 1000.0 : (now - lastRunTime) / 1000.0;
		lastRunTime = now;
		computeMeasures(new Hashtable());
		updateAllResultSets();
		// A run succeeds only when no error message was set.
		return errorMsg == null;
	}

	public void setMeasureCount(int count) {
		measureCount = count;
	}

	public void setSid(String sid) {
		// A null sid becomes "", so later code never meets null here.
		this.sid = sid == null ? "" : sid;
	}

	public void setConfigInfoTestFlag(boolean flag) {
		isConfigInfoTest = flag;
	}

	public void addNewMeasure(String descriptor, List values) {
		// The row gets its own copy of values, so the caller may reuse or clear its list.
		putRow(descriptor, new ArrayList(values));
	}

	/** Adds the measures of a test that has no descriptors. */
	public void addNewMeasure(List values) {
		addNewMeasure("", values);
	}

	public boolean checkMaintenance() {
		return inMaintenance;
	}

	/** A value rounded half up to the given number of decimal places, as text. */
	public String round(double value, int places) {
		// Going through Double.toString rounds the decimal as printed: 2.675 gives "2.68", where
		// its exact binary value would give "2.67".
		return new BigDecimal(Double.toString(value)).setScale(places, RoundingMode.HALF_UP).toPlainString();
	}

	/** Whether a value matches a pattern in which '*' stands for any text. */
	public boolean isPatternMatch(String pattern, String value) {
		StringJoiner regex = new StringJoiner(".*");
		// Limit -1 keeps empty parts, so a leading or trailing '*' still adds ".*": "*log" matches
		// "syslog". Each part is quoted, so other regex characters match literally.
		for (String part : pattern.split("\\*", -1))
			regex.add(Pattern.quote(part));
		// matches() needs the whole value to fit. DOTALL lets '*' span line breaks.
		return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(value).matches();
	}

	/** The values of the row a test builds in this run, emptied when a run starts. */
	public ArrayList measures = new ArrayList();

	public void initTest() {
		super.initTest();
		measures = new ArrayList();
	}

	/** Drops what a run kept for its detailed diagnosis, once the tester has taken it; a test overrides it. */
	public void freeTest() {
	}
}
