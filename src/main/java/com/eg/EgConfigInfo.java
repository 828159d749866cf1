package com.eg;

import java.io.File;

/**
 * Where the agent keeps its files and how often it talks to its manager. A file is named for
 * the side that holds it: getXFile("agent") is the agent's copy under
 * <installDir>/agent/config, getXFile("manager") the manager's path of the same file, which
 * the agent sends (less homeDir) when it asks the manager for it. The periods come from the
 * AGENT_SETTINGS section of the agent's eg_tests.ini, in seconds.
 */
public class EgConfigInfo {
	public static final long msecPerMin = 60000L;
	public static final long msecPerHour = 60 * msecPerMin;
	public static final long msecPerDay = 24 * msecPerHour;

	/**
	 * These statics are set once at class load and again by each constructor. They follow the
	 * install directory as it stood when the last EgConfigInfo was built.
	 */
	public static String homeDir = EgInstallInfo.getInstallDir();
	public static String egAgentConfigDir = homeDir + "/agent/config/";
	public static String tmpDir = homeDir + "/agent/tmp";
	public static String webAdapterLockFile = homeDir + "/agent/config/webadapter.lck";
	public static boolean useGzip = false;

	public String egMgrUrl = "/manager/servlet/";
	public String egAgentConfigFile = "eg_agents.ini";
	public String egTopologyConfigFile = "eg_topology.ini";
	public String egTestInfoFile = "eg_tests.ini";
	public String egAgentAutoUpgradeConfigFile = "eg_autoupgrade.ini";
	public String egAgentErrorFile = homeDir + "/agent/logs/error_log";

	/** Wait between tries while the manager is not reached, between rounds, and at first. */
	public long retryPeriod = msecPerMin;
	public long agentUpdatePeriod = 5 * msecPerMin;
	public long initialSleepPeriod = 10000L;
	/** How long the agent waits for the manager's answer. */
	public long getResponseCodeTimeout = 3 * msecPerMin;

	public EgConfigInfo(String who) {
		// They are recomputed here because the static initialisers may have run before
		// egurkhaInstallDir was set.
		homeDir = EgInstallInfo.getInstallDir();
		egAgentConfigDir = homeDir + "/agent/config/";
		tmpDir = homeDir + "/agent/tmp";
		webAdapterLockFile = homeDir + "/agent/config/webadapter.lck";
		egAgentErrorFile = homeDir + "/agent/logs/error_log";
		// mkdirs creates missing parents too; a failure to create them is not reported here.
		new File(tmpDir).mkdirs();
		new File(homeDir + "/agent/logs").mkdirs();
		IniFile tests = new IniFile(egAgentConfigDir + egTestInfoFile);
		// Each period keeps its default (1 min retry, 5 min between rounds, 10 s at first, 3 min
		// for an answer) when the setting is missing or not a number.
		retryPeriod = seconds(tests, "RetryPeriod", retryPeriod);
		agentUpdatePeriod = seconds(tests, "AgentUpdatePeriod", agentUpdatePeriod);
		initialSleepPeriod = seconds(tests, "InitialSleepPeriod", initialSleepPeriod);
		getResponseCodeTimeout = seconds(tests, "ResponseCodeTimeout", getResponseCodeTimeout);
	}

	private static long seconds(IniFile ini, String name, long defaultMsecs) {
		try {
			// A setting may have a fraction: "2.5" gives 2500 ms. The cast drops anything below a
			// millisecond.
			return (long) (Double.parseDouble(ini.getValue("AGENT_SETTINGS", name).trim()) * 1000);
		} catch (Exception e) {
			// This catches the failure that trim raises on a missing setting or section, as well
			// as a bad number.
			return defaultMsecs;
		}
	}

	/**
	 * Example: file("agent", "eg_db.ini") gives <homeDir>/agent/config/eg_db.ini.
	 */
	private String file(String who, String name) {
		return homeDir + "/" + who + "/config/" + name;
	}

	public String getAgentsFile(String who) { return file(who, egAgentConfigFile); }
	public String getTopologyFile(String who) { return file(who, egTopologyConfigFile); }
	public String getTestsFile(String who) { return file(who, egTestInfoFile); }
	public String getThresholdsFile(String who) { return file(who, "eg_thresholds.ini"); }
	public String getAutoUpgradeFile(String who) { return file(who, egAgentAutoUpgradeConfigFile); }
	public String getAggregateFile(String who) { return file(who, "eg_aggregate.ini"); }
	public String getApmFile(String who) { return file(who, "eg_apm.ini"); }
	public String getCompositeFile(String who) { return file(who, "eg_composite.ini"); }
	public String getContrzedAppsFile(String who) { return file(who, "eg_containerizedapps.ini"); }
	public String getDbFile(String who) { return file(who, "eg_db.ini"); }
	public String getDiscoveryHelperFile(String who) { return file(who, "eg_discoveryhelper.ini"); }
	public String getExcaliburFile(String who) { return file(who, "eg_excalibur.ini"); }
	public String getExtDiscoveryFile(String who) { return file(who, "eg_externalDiscovery.ini"); }
	public String getGeoFile(String who) { return file(who, "eg_geomapxml.ini"); }
	public String getInfoGroupFile(String who) { return file(who, "eg_infogroup.ini"); }
	public String getMaintenancePeriodsFile(String who) { return file(who, "eg_maintenance.ini"); }
	public String getManagerIniFile(String who) { return file(who, "eg_manager.ini"); }
	public String getServicesFile(String who) { return file(who, "eg_services.ini"); }
	public String getTestParamFile(String who) { return file(who, "eg_testparam.ini"); }
	public String getTrapPriorityFile(String who) { return file(who, "eg_trappriority.ini"); }
	public String getWebServiceFile(String who) { return file(who, "eg_webservice.ini"); }
}
