import com.eg.EgInstallInfo;
import com.eg.IniFile;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * The tester's settings, from the AGENT_SETTINGS section of the agent's eg_tests.ini. The name
 * given is the one the agent runs under.
 */
public class EgTesterInfo {
	protected String whoami;
	protected IniFile settings;

	public EgTesterInfo(String whoami) {
		this.whoami = whoami;
		// The path comes from the install directory; every instance opens eg_tests.ini for itself.
		settings = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini");
	}

	protected String getSetting(String name, String defaultValue) {
		String v = settings.getValue("AGENT_SETTINGS", name);
		// Values are trimmed, and a missing or blank value gives the default.
		return v == null || v.trim().length() == 0 ? defaultValue : v.trim();
	}

	/** The separator between the fields of a detailed diagnosis line. */
	public String getDDSeparator1() {
		// Trimming means the separator can never start or end with a space.
		return getSetting("DDSeparator1", "~!~");
	}

	/** A value of any section of the tester's settings, or null when it is not there. */
	public String getValueFor(String section, String name) {
		return settings.getValue(section, name);
	}

	protected long getLong(String name, long defaultValue) {
		try {
			// An unparsable value gives the default as well: "5m" for a default of 300 gives 300.
			return Long.parseLong(getSetting(name, "" + defaultValue));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	protected double getDouble(String name, double defaultValue) {
		try {
			return Double.parseDouble(getSetting(name, "" + defaultValue));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	protected boolean getBoolean(String name, boolean defaultValue) {
		String v = getSetting(name, "" + defaultValue);
		// Only true, yes or y, in any case, read as true; "on" or "1" read as false even where the
		// default is true.
		return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("y");
	}

	/** A comma-separated setting as a list; empty when it is not set. */
	protected ArrayList getList(String name) {
		ArrayList al = new ArrayList();
		// StringTokenizer skips empty fields, but blank ones stay as empty strings: "a,,b" gives
		// [a, b], while "a, ,b" gives [a, "", b].
		StringTokenizer st = new StringTokenizer(getSetting(name, ""), ",");
		while (st.hasMoreTokens())
			al.add(st.nextToken().trim());
		return al;
	}

	/** A setting of "key:value" pairs separated by commas. */
	protected Hashtable getTable(String name) {
		Hashtable ht = new Hashtable();
		for (Object o : getList(name)) {
			String s = (String) o;
			int pos = s.indexOf(':');
			// Entries without a colon or with an empty key are dropped; the split is at the first
			// colon, so "java:App:Server" maps "java" to "App:Server".
			if (pos > 0)
				ht.put(s.substring(0, pos).trim(), s.substring(pos + 1).trim());
		}
		return ht;
	}

	protected int[] getInts(String name, int defaultValue) {
		ArrayList al = getList(name);
		// Never empty: an unset setting gives {defaultValue}, and unparsable entries take the
		// default, so "22,x,2222" gives {22, 22, 2222}.
		int[] ints = new int[al.size() == 0 ? 1 : al.size()];
		ints[0] = defaultValue;
		for (int i = 0; i < al.size(); i++) {
			try {
				ints[i] = Integer.parseInt((String) al.get(i));
			} catch (Exception e) {
				ints[i] = defaultValue;
			}
		}
		return ints;
	}

	/** The "mode,class" of the tester that runs a test, from the TESTERS section; null when none is set. */
	public String getTesterForTest(String test) {
		// The raw value of the TESTERS section, neither trimmed nor defaulted.
		return settings.getValue("TESTERS", test);
	}

	/** The tests of the SMART_TESTS section, which run without thresholds. */
	public String[] getAllSmartTests() {
		// Only the names of the SMART_TESTS section are returned.
		return settings.getVariables("SMART_TESTS");
	}

	/** The process pattern of an application on an OS, from the PROCESS_PATTERNS section ("os:app:process"). */
	public String getProcessPattern(String os, String app, String process) {
		String v = settings.getValue("PROCESS_PATTERNS", os + ":" + app + ":" + process);
		// "" rather than null when no pattern is set.
		return v == null ? "" : v;
	}

	public boolean isAgentInstalledInCloudInfra() {
		return getBoolean("AgentInstalledInCloudInfra", false);
	}

	public int getAgentHeartbeatFrequency() {
		// The int getters cast the long, so a value beyond the int range wraps around.
		return (int) getLong("AgentHeartbeatFrequency", 300);
	}

	public boolean getAllowHashInDescriptor() {
		return getBoolean("AllowHashInDescriptor", false);
	}

	public long getBrowserUtilRefresh() {
		return getLong("BrowserUtilRefresh", 120000L);
	}

	public long getCFTestDelayTime() {
		return getLong("CFTestDelayTime", 900000L);
	}

	public long getCachePeriod_LoggedOnUsers() {
		return getLong("CachePeriod_LoggedOnUsers", 300000L);
	}

	public long getCachePeriod_OsInfo() {
		return getLong("CachePeriod_OsInfo", 300000L);
	}

	public long getCachePeriod_VCVmGuestsInfo() {
		return getLong("CachePeriod_VCVmGuestsInfo", 300000L);
	}

	public long getCachePeriod_VmGuestsInfo() {
		return getLong("CachePeriod_VmGuestsInfo", 300000L);
	}

	public boolean getChgMgrIPorDNSRestartRequired() {
		return getBoolean("ChgMgrIPorDNSRestartRequired", false);
	}

	public long getChgMgrIPorDNSRestartRequiredTime() {
		return getLong("ChgMgrIPorDNSRestartRequiredTime", 600000L);
	}

	public long getCtxProcsRefreshRate() {
		return getLong("CtxProcsRefreshRate", 30000L);
	}

	public long getDDMaxLineSize() {
		return getLong("DDMaxLineSize", 1000000L);
	}

	public long getDDMaxSizePerFile() {
		return getLong("DDMaxSizePerFile", 5242880L);
	}

	public String getDsRefreshXmxValue() {
		return getSetting("DsRefreshXmxValue", "256M");
	}

	public int getEGPushServerThreads() {
		return (int) getLong("EGPushServerThreads", 50);
	}

	public long getEgAgentPerfThreadRecheckTime() {
		return getLong("EgAgentPerfThreadRecheckTime", 900000L);
	}

	public String getEgJavaSSHKeyFile() {
		// The text "none" comes back when no key file is set.
		return getSetting("EgJavaSSHKeyFile", "none");
	}

	public long getEgRemoteTimeout() {
		return getLong("EgRemoteTimeout", 60L);
	}

	public double getEgTimesyncforEsxUptime() {
		return getDouble("EgTimesyncforEsxUptime", 5.0);
	}

	public boolean getEncryptUsingAES() {
		return getBoolean("EncryptUsingAES", false);
	}

	public ArrayList getExcludedApps() {
		return getList("ExcludedApps");
	}

	public long getFailedVMBrokenTimeOut() {
		return getLong("FailedVMBrokenTimeOut", 20000L);
	}

	public long getFailedVmCachePeriod() {
		return getLong("FailedVmCachePeriod", 600000L);
	}

	public long getGetCpuExecMemory() {
		return getLong("GetCpuExecMemory", 256L);
	}

	public boolean getInsideViewDebugs() {
		return getBoolean("InsideViewDebugs", false);
	}

	public boolean getIntersectingThresholds() {
		return getBoolean("IntersectingThresholds", false);
	}

	public int[] getJavaSshPortForVm() {
		return getInts("JavaSshPortForVm", 22);
	}

	public int getJvmBlockedCount() {
		return (int) getLong("JvmBlockedCount", -1);
	}

	public boolean getJvmBlockedThreadRestartRequired() {
		return getBoolean("JvmBlockedThreadRestartRequired", false);
	}

	public long getLparCommandTimeOut() {
		return getLong("LparCommandTimeOut", 60L);
	}

	public double getManagerVersion() {
		// Parsed as a double, so "5.6.1" cannot be parsed and gives 5.6.
		return getDouble("ManagerVersion", 5.6);
	}

	public long getMaxBurst() {
		return getLong("MaxBurst", 50L);
	}

	public long getMaxConcurrentConnsForVmConnPool() {
		return getLong("MaxConcurrentConnsForVmConnPool", 0L);
	}

	public long getMaxConnsForVmConnPool() {
		return getLong("MaxConnsForVmConnPool", 20L);
	}

	public long getMaxDDLength() {
		return getLong("MaxDDLength", 200000L);
	}

	public int getMaxDockerThreads() {
		return (int) getLong("MaxDockerThreads", 8);
	}

	public long getMaxLineCount() {
		return getLong("MaxLineCount", 10000L);
	}

	public long getMaxParalleleGRemote() {
		return getLong("MaxParalleleGRemote", 10L);
	}

	public double getMaxSleep() {
		// A plain "0" default; like every number here, an unparsable value gives it too.
		return getDouble("MaxSleep", 0);
	}

	public long getMaxTimer() {
		return getLong("MaxTimer", 0L);
	}

	public int getMaxVmgThreads() {
		return (int) getLong("MaxVmgThreads", 10);
	}

	public long getMeasureTimeOutForDD() {
		return getLong("MeasureTimeOutForDD", 60000L);
	}

	public int getNBTReDisc() {
		return (int) getLong("NBTReDisc", 3);
	}

	public long getNetstatCacheTime() {
		return getLong("NetstatCacheTime", 10L);
	}

	public boolean getNetworkCorrelation() {
		return getBoolean("NetworkCorrelation", false);
	}

	public ArrayList getNoThresholdTests() {
		return getList("NoThresholdTests");
	}

	public boolean getPreciseWindow() {
		return getBoolean("PreciseWindow", false);
	}

	public Hashtable getProcessDescription() {
		return getTable("ProcessDescription");
	}

	public long getProcessInfoRefreshRate() {
		return getLong("ProcessInfoRefreshRate", 30000L);
	}

	public long getPublishedAppsRediscoverPeriod() {
		return getLong("PublishedAppsRediscoverPeriod", 4320000L);
	}

	public int getRCHeartbeatFrequency() {
		return (int) getLong("RCHeartbeatFrequency", 45);
	}

	public int getRemoteAgentPort() {
		return (int) getLong("RemoteAgentPort", 60010);
	}

	public boolean getRemoteDetailed() {
		return getBoolean("RemoteDetailed", false);
	}

	public int getRemoteTestThreads() {
		return (int) getLong("RemoteTestThreads", 1);
	}

	public long getRemoteTimeout() {
		return getLong("RemoteTimeout", 10L);
	}

	public boolean getRunNbtTest() {
		return getBoolean("RunNbtTest", false);
	}

	public int getSNMPRetries() {
		return (int) getLong("SNMPRetries", 0);
	}

	public boolean getSpaceInDescriptor() {
		return getBoolean("SpaceInDescriptor", false);
	}

	public int getTestThreads() {
		return (int) getLong("TestThreads", 1);
	}

	public long getTesterSuspendPeriod() {
		return getLong("TesterSuspendPeriod", 500L);
	}

	public ArrayList getTeststoComputeMsmtTimeAfterTestExecution() {
		return getList("TeststoComputeMsmtTimeAfterTestExecution");
	}

	public long getTimeOutForEsxHealthCheck() {
		return getLong("TimeOutForEsxHealthCheck", 1800L);
	}

	public long getTimeOutForJavaSsh() {
		return getLong("TimeOutForJavaSsh", 60L);
	}

	public long getTimeOutForLparSsh() {
		return getLong("TimeOutForLparSsh", 60L);
	}

	public long getTimeOutForUptime() {
		return getLong("TimeOutForUptime", 3600L);
	}

	public long getTimeOutForVmAPI() {
		return getLong("TimeOutForVmAPI", 120L);
	}

	public long getTimeOutForVmConnPool() {
		return getLong("TimeOutForVmConnPool", 1800L);
	}

	public long getTimeout() {
		return getLong("Timeout", 10L);
	}

	public long getTimeoutforVMusedPool() {
		return getLong("TimeoutforVMusedPool", 900000L);
	}

	public int getTrimProcessToSize() {
		return (int) getLong("TrimProcessToSize", -1);
	}

	public long getUptimeFactor() {
		return getLong("UptimeFactor", 1L);
	}

	public boolean getVCClusterReservations() {
		return getBoolean("VCClusterReservations", false);
	}

	public long getVCOutStandingTaskMaxTime() {
		return getLong("VCOutStandingTaskMaxTime", 1800000L);
	}

	public ArrayList getVMHarddiskName() {
		return getList("VMHarddiskName");
	}

	public boolean getVMWareDetailed() {
		return getBoolean("VMWareDetailed", false);
	}

	public boolean getValueForSNMPExec() {
		return getBoolean("ValueForSNMPExec", false);
	}

	public int getVmAgentRequestTimeout() {
		return (int) getLong("VmAgentRequestTimeout", 10000);
	}

	public long getVmCombinedCachePeriod() {
		return getLong("VmCombinedCachePeriod", 240000L);
	}

	public boolean getVmConnPoolUseUsedPool() {
		return getBoolean("VmConnPoolUseUsedPool", false);
	}

	public String getVmGuestsScript() {
		// "" when unset, since blank values fall back to this default.
		return getSetting("VmGuestsScript", "");
	}

	public long getVmgCommandTimeOut() {
		return getLong("VmgCommandTimeOut", 60L);
	}

	public double getVmgGetCpuCachePeriod() {
		return getDouble("VmgGetCpuCachePeriod", 20);
	}

	public long getWaitTimeForVmConnPool() {
		return getLong("WaitTimeForVmConnPool", 60000L);
	}

	public ArrayList getWhiteListApps() {
		return getList("WhiteListApps");
	}

	public long getWmiInsideViewPort() {
		return getLong("WmiInsideViewPort", 60001L);
	}

	public long getWorkingVmIpCachePeriod() {
		return getLong("WorkingVmIpCachePeriod", 3600000L);
	}

	public boolean getvSphereFailureRestartRequired() {
		return getBoolean("vSphereFailureRestartRequired", false);
	}

	public long getvSphereFailureRestartTime() {
		return getLong("vSphereFailureRestartTime", 3600000L);
	}

	public long getvSphreRefreshRate() {
		return getLong("vSphreRefreshRate", 1800000L);
	}

	public boolean hasIPChangedToRestartAgent() {
		// Defaults to true, but any set value other than true, yes or y turns it false; the same
		// holds for every getter with a true default.
		return getBoolean("IPChangedToRestartAgent", true);
	}

	public boolean hasToEncryptVmAgentData() {
		return getBoolean("ToEncryptVmAgentData", false);
	}

	public boolean hasToReportVmNameInLowerCase() {
		return getBoolean("ToReportVmNameInLowerCase", false);
	}

	public boolean hasToUseDnsNameForVmGetInfo() {
		return getBoolean("ToUseDnsNameForVmGetInfo", false);
	}

	public boolean hasToUseJavaSshForRemoteAgent() {
		return getBoolean("ToUseJavaSshForRemoteAgent", true);
	}

	public boolean hasToUseJavaSshForVm() {
		return getBoolean("ToUseJavaSshForVm", true);
	}

	public boolean isAgentHeartbeatEnabled() {
		return getBoolean("AgentHeartbeatEnabled", false);
	}

	public boolean isAppPidOptimization() {
		return getBoolean("AppPidOptimization", false);
	}

	public boolean isCacheResultEnabled() {
		return getBoolean("CacheResultEnabled", false);
	}

	public boolean isCaseSensitiveConfigCompare() {
		return getBoolean("CaseSensitiveConfigCompare", true);
	}

	public boolean isCitrixGeoEnabled() {
		return getBoolean("CitrixGeoEnabled", false);
	}

	public boolean isComputeForAllTest() {
		return getBoolean("ComputeForAllTest", false);
	}

	public boolean isDDOptimizationEnabled() {
		return getBoolean("DDOptimizationEnabled", false);
	}

	public boolean isDDb4Measure() {
		return getBoolean("DDb4Measure", true);
	}

	public boolean isEsxnetworkReport() {
		return getBoolean("EsxnetworkReport", false);
	}

	public boolean isEvaluateICANetworkLatency() {
		return getBoolean("EvaluateICANetworkLatency", false);
	}

	public boolean isInsideViewEnabled() {
		return getBoolean("InsideViewEnabled", true);
	}

	public boolean isManagerConfigEnabled() {
		return getBoolean("ManagerConfigEnabled", false);
	}

	public boolean isMoreInfoForXen() {
		return getBoolean("MoreInfoForXen", true);
	}

	public boolean isPSSignedScriptEnabled() {
		return getBoolean("PSSignedScriptEnabled", false);
	}

	public boolean isProxyForAllAgentCommunication() {
		return getBoolean("ProxyForAllAgentCommunication", false);
	}

	public boolean isRemoteAgentPortEnabled() {
		return getBoolean("RemoteAgentPortEnabled", false);
	}

	public boolean isReportByMsecs() {
		return getBoolean("ReportByMsecs", false);
	}

	public boolean isReportClusterPerformance() {
		return getBoolean("ReportClusterPerformance", true);
	}

	public boolean isReportVmWithoutUserName() {
		return getBoolean("ReportVmWithoutUserName", true);
	}

	public boolean isResetHardwareForEsx() {
		return getBoolean("ResetHardwareForEsx", true);
	}

	public boolean isShowFullName() {
		return getBoolean("ShowFullName", false);
	}

	public boolean isShowProcessDescription() {
		return getBoolean("ShowProcessDescription", false);
	}

	public boolean isShowUsernameInLowercase() {
		return getBoolean("ShowUsernameInLowercase", false);
	}

	public boolean isToCopyInsideViewExeToVms() {
		return getBoolean("ToCopyInsideViewExeToVms", true);
	}

	public boolean isToRefreshEsxDatastore() {
		return getBoolean("ToRefreshEsxDatastore", true);
	}

	public boolean isUseShellForRemoteWindows() {
		return getBoolean("UseShellForRemoteWindows", false);
	}

	public boolean isVmCombinedExecEnabled() {
		return getBoolean("VmCombinedExecEnabled", false);
	}

	public boolean isVmDebugEnabled() {
		return getBoolean("VmDebugEnabled", false);
	}

	public boolean isVmwareExecForInternalAgent() {
		return getBoolean("VmwareExecForInternalAgent", false);
	}

	public boolean isVmwareExecForRemoteAgent() {
		return getBoolean("VmwareExecForRemoteAgent", false);
	}
}
