import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * What an AWS test knows of the cloud it monitors: how it signs in (access keys, or a role in an
 * account), which regions and instances it leaves out, the CloudWatch metrics it asks for and how
 * often it runs.
 */
public class CloudInfo {
	private String reportingName;
	private String cloudProviderName = "";
	/**
	 * Defaults to "all" until setEc2RegionName is called.
	 */
	private String ec2RegionName = "all";
	private String awsAccessKey = null;
	private String awsSecretKey = null;
	private String awsAccountId = null;
	private String awsRoleName = null;
	private String accessType = null;
	/**
	 * On until setCloudWatchEnabled gets a value other than "true" or "yes".
	 */
	private boolean cloudWatchEnabled = true;
	private ArrayList excludedInstances = new ArrayList();
	private ArrayList<String> excludedRegion = new ArrayList<String>();
	private String proxyHost = null;
	/**
	 * Stays -1 until setProxyPort parses a port.
	 */
	private int proxyPort = -1;
	private String proxyUserName = null;
	private String proxyPassword = null;
	private String proxyDomain = null;
	private String proxyWorkStation = null;
	/**
	 * 300000 ms is five minutes; CloudWatchMonitor.getMetricValue turns it into a 300-second
	 * period.
	 */
	private long measureTime = 300000L;
	private int topInfoDisplayValue = 15;
	private String entityName = "";
	/**
	 * Empty by default, so a monitor run without setMetricType asks CloudWatch for nothing and
	 * reports an empty table.
	 */
	private Hashtable metricType = new Hashtable();
	private String nameSpace = null;
	private String filterNames = null;
	private String serviceName = null;
	/**
	 * Null until set, unlike the two exclusion lists, which start empty.
	 */
	private ArrayList logGroupForWS = null;
	private boolean errorMsg = false;

	public CloudInfo(String reportingName) {
		// The reporting name is fixed here; there is no setter for it.
		this.reportingName = reportingName;
	}

	/** The entries of a comma-separated list, trimmed, empty ones left out. */
	private static ArrayList split(String list) {
		ArrayList al = new ArrayList();
		// Consecutive commas give no empty tokens, and blank entries are dropped below, so "a,
		// ,b,,c" gives [a, b, c].
		StringTokenizer st = new StringTokenizer(list, ",");
		while (st.hasMoreTokens()) {
			String s = st.nextToken().trim();
			if (s.length() > 0)
				al.add(s);
		}
		return al;
	}

	public String getReportingName() { return reportingName; }
	public void setCloudProviderName(String name) { cloudProviderName = name; }
	public String getCloudProviderName() { return cloudProviderName; }
	public void setEc2RegionName(String name) { ec2RegionName = name; }
	public String getEc2RegionName() { return ec2RegionName; }
	public void setAWSAccessKey(String key) { awsAccessKey = key; }
	public String getAWSAccessKey() { return awsAccessKey; }
	public void setAWSSecretKey(String key) { awsSecretKey = key; }
	public String getAWSSecretKey() { return awsSecretKey; }
	public void setAWSAccountId(String id) { awsAccountId = id; }
	public String getAWSAccountId() { return awsAccountId; }
	public void setAWSRoleName(String name) { awsRoleName = name; }
	public String getAWSRoleName() { return awsRoleName; }
	public void setAccessType(String type) { accessType = type; }
	public String getAccessType() { return accessType; }
	public void setCloudWatchEnabled(String enabled) {
		// A null argument throws NullPointerException. Any text other than "true" or "yes" (any
		// case) turns CloudWatch off, "1" and "on" included.
		cloudWatchEnabled = enabled.equalsIgnoreCase("true") || enabled.equalsIgnoreCase("yes");
	}
	public boolean isCloudWatchEnabled() { return cloudWatchEnabled; }
	/** A comma-separated list of instance patterns ('*' for any text). */
	public void setExcludedInstances(String list) { excludedInstances = split(list); }
	/**
	 * Returns the list itself, not a copy, so a caller's change to it changes this CloudInfo.
	 */
	public ArrayList getExcludedInstances() { return excludedInstances; }
	/** A comma-separated list of region patterns ('*' at either end). */
	public void setExcludedRegion(String list) { excludedRegion = split(list); }
	public ArrayList<String> getExcludeRegion() { return excludedRegion; }
	public void setProxyHost(String host) { proxyHost = host; }
	public String getProxyHost() { return proxyHost; }
	/**
	 * The text is trimmed before parsing. Empty or non-numeric text throws NumberFormatException
	 * and leaves the old port in place.
	 */
	public void setProxyPort(String port) { proxyPort = Integer.parseInt(port.trim()); }
	public int getProxyPort() { return proxyPort; }
	public void setProxyUserName(String name) { proxyUserName = name; }
	public String getProxyUserName() { return proxyUserName; }
	public void setProxyPassword(String password) { proxyPassword = password; }
	public String getProxyPassword() { return proxyPassword; }
	public void setProxyDomain(String domain) { proxyDomain = domain; }
	public String getProxyDomain() { return proxyDomain; }
	public void setProxyWorkStation(String workStation) { proxyWorkStation = workStation; }
	public String getProxyWorkStation() { return proxyWorkStation; }
	/** The test's period in milliseconds. */
	public void setMeasureTime(long time) { measureTime = time; }
	public long getMeasureTime() { return measureTime; }
	public void setTopInfoDisplayValue(int value) { topInfoDisplayValue = value; }
	public int getTopInfoDisplayValue() { return topInfoDisplayValue; }
	public void setEntityName(String name) { entityName = name; }
	public String getEntityName() { return entityName; }
	/** CloudWatch metric name to the statistic asked for it (Sum, Average, ...). */
	public void setMetricType(Hashtable type) { metricType = type; }
	public Hashtable getMetricType() { return metricType; }
	public void setNameSpace(String ns) { nameSpace = ns; }
	public String getNameSpace() { return nameSpace; }
	/** The CloudWatch dimension that names one monitored resource (InstanceId, WorkspaceId, ...). */
	public void setFilterNames(String names) { filterNames = names; }
	public String getFilterNames() { return filterNames; }
	public void setServiceName(String name) { serviceName = name; }
	public String getServiceName() { return serviceName; }
	public void setLogGroupForWS(ArrayList groups) { logGroupForWS = groups; }
	public ArrayList getLogGroupForWS() { return logGroupForWS; }
	/** Set when AWS answered that a request has expired; the callers then try once more. */
	public void setErrorMsg(boolean flag) { errorMsg = flag; }
	public boolean getErrorMsg() { return errorMsg; }
}
