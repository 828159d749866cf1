/*
 * Reads agent settings from an EgTesterInfo into the static fields of EgMainAgent, then rewrites
 * the agent's ini file so every test entry has its placeholders expanded and carries a measure
 * host and measure period. processAgentsFile must load the settings before it touches the ini,
 * because the heartbeat flag and frequency decide what happens when the ini has no sections. The
 * other helpers compare two ini files by sections, variables and values, or two files line by
 * line. They also copy the sections that match this host, its nicknames or given global sections
 * from one ini into another, delete a file, and wake the thresholder once by setting its startWork
 * flag and interrupting it.
 */
import com.eg.EgInstallInfo;
import com.eg.IniFile;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Each static setting starts at the default shown and is replaced by the matching EgTesterInfo
 * getter in processAgentsFile; the instance fields hold per-agent state used by the ini rewriting
 * and host matching.
 */
public class EgMainAgent extends EgAgentCommon {

    public static long timeoutforVMusedpool = 15 * 60 * 1000;

    public static long egAgentPerfThreadTime = 900000L;

    public static boolean isComputeForAllTest = false;

    public static boolean esxnetwork_reportDelta = false;

    public static boolean allowHashInDesc = false;

    public static boolean useSpaceInDescriptor = false;

    public static long workingVmIpCachePeriod = 60 * 60 * 1000;

    public static long maxParalleleGRemote = 10;

    public static boolean runNbtTest = false;

    public static boolean bUseJavaSshForRemoteAgent = true;

    public static boolean bReportVmNameInLowerCase = false;

    public static long TIME_OUT_JavaSsh = 60;   //60 secs

    public static long TIME_OUT_UPTIME = 3600;	// 3600 secs

    public static long UPTIME_FACTOR = 1;

    public static boolean setProxyForAllAgentCommunication = false;

    public static boolean isInsideviewEnabled = true;

    public static boolean isReportVmWithoutUserName = true;

    public static boolean isToResetHardwareForESX = true;

    public static long timeToResetHardwarESX = 1800000;

    /**
     * Rebuilt by processAgentsFile as all section names joined by "~|~", so sections A and B give
     * "A~|~B"; left unchanged when that method returns early on an empty ini.
     */
    public String measHosts = "";

    public static boolean isDDB4Measure = true;

    public static long measureTimeOutForDD = 60000;

    public static boolean isVmwareExecForInternalAgent = false;

    public static boolean isVmwareExecForAgentless = false;

    public static boolean isReportClusterPerformance = true;

    public static long agentMaxBurst = 50;

    public static boolean aesEncrypt = false;

    /**
     * Passed to the EgTesterInfo constructor in processAgentsFile.
     */
    public String local = "agent";

    /**
     * Source name given to each logToErrorFile call in this class.
     */
    private String entity = "EgMainAgent";

    public static boolean vSphereFailureRestartRequired = false;
    public static long vSphereFailureRestartTime = 3600000;

    public static boolean vmConnPoolUseUsedPool = false;

    /**
     * Section name looked up by getSectionsForHost when useNick is false; taken once when the
     * object is created.
     */
    public String hostName = EgInstallInfo.getHostName(true);

    /**
     * Woken by updateThresholder; when null, that method does nothing.
     */
    public Thresholder thresholder;

    /**
     * Passed to getProcessPattern when an entry contains (EG_RUNTIME); starts empty.
     */
    public String osType = "";

    public long testerSuspendPeriod = 500L;

    /**
     * With useNick false, getSectionsForHost matches sections by hostName; with it true, by each
     * name in allNicks, and a null allNicks then matches no host sections.
     */
    private boolean useNick = false;
    private String[] allNicks = null;

    public static long maxLineCount = 10000;
	public static long ddMaxLineSize = 1000000;
	public static long ddMaxSizePerFile = 5242880;

    public static long TIME_OUT_EsxHealthCheck = 1800; // 30 * 60 secs

    public static long cfDelayTime = 900000;

    public static long WmiInsideViewPort = 60001;

    public static long maxVmConns = 20;
    public static long maxConCurrVmConns = 0;

    public static boolean useShellForRemoteWindows = false;

    public static boolean insideViewDebugs = false;

    public static boolean vcClusterReservation = false;

    public static double vmgGetCpuCachePeriod = 20;

    public static boolean isDDOptimized = false;

	public static boolean isVmCombinedExec = false;

	public static long vmCombinedCachePeriod = 240000;

	public static boolean isCaseSensitiveConfigCompare = true;

	public static boolean isManagerConfigEnabled = false;

	public static boolean isCacheResultEnabled = false;

	public static long eGRemoteTimeout = 60;

	public static double managerVersion = 5.6;

	public static boolean isMoreInfoForXen = true;

	public static long publishedAppsRediscoverPeriod =  72 * 60 * 1000; //72 mins

	public static ArrayList excludedAppsList = new ArrayList();
	public static ArrayList whiteListAppsList = new ArrayList();

	public static boolean isReportByMsecs = false;

	public static boolean isShowFullName = false;
	public static boolean isShowUsernameInLowercase = false;

	public static boolean hasIPChangedToRestartAgent = true;

	public static long getCpuExecMemory = 256;

	public static int maxDockerThreads = 8;

	public static boolean isEvaluateICANetworkLatency = false;

	public static boolean isAppPidOptimization = false;

	public static boolean isCitrixGeoEnabled = false;

	public static boolean isPSSignedScriptEnabled = false;

	public static boolean isShowProcessDesc = false;

	public static Hashtable processNameDescHash = new Hashtable();

	public static boolean intersectingThresholds = false;

	public static boolean isPreciseWindow = false;

	public static int agentHeartbeatFreq = 300;

	public static boolean isAgentHeartbeatEnabled = false;

	public static int rcHeartbeatFreq = 45;

	public static double EgTimesyncforEsxUptime = 5;

	public static boolean isAgentListenOnPort = false;

	public static int remoteAgentPort = 60010;

	public static int vmAgentRequestTimeout = 10000;

	public static boolean isToCopyInsideViewExeToVms = true;

	public static long vcOutStandTaskTimeout = 1800000;

	public static boolean hasChgMgrIPorDNSRestartRequired = false;

	public static long hasChgMgrIPorDNSRestartRequiredTime = 600000;

	public static long browserUtilRefresh = 120000;

	public static int trimProcessToSize = -1;

	public static ArrayList msmtTimeAfterTestExecution = new ArrayList();

	public static int snmpRetries = 0;

	public static boolean snmpExecThread = false;

	public static int eGPushServerThreads = 50;

     /**
      * Loads every setting from EgTesterInfo, then rewrites each entry of the ini at
      * localIniFileName in place and saves it. Each value is expected as "first, middle, last",
      * with at least two commas.
      */
     private void processAgentsFile(String localIniFileName) {
	     EgTesterInfo testerInfo = new EgTesterInfo(local);
	     // All settings are read inside one try, so a getter that throws skips every assignment
	     // after it; those fields keep their earlier values, the error is logged, and ini
	     // processing still goes on.
	     try {
	         vSphereFailureRestartRequired = testerInfo.getvSphereFailureRestartRequired();
	         vSphereFailureRestartTime = testerInfo.getvSphereFailureRestartTime();
	         vmConnPoolUseUsedPool = testerInfo.getVmConnPoolUseUsedPool();
		     esxnetwork_reportDelta = testerInfo.isEsxnetworkReport();
		     insideViewDebugs = testerInfo.getInsideViewDebugs();
		     timeoutforVMusedpool = testerInfo.getTimeoutforVMusedPool();
		     cfDelayTime = testerInfo.getCFTestDelayTime();
		     intersectingThresholds = testerInfo.getIntersectingThresholds();
		     isPreciseWindow = testerInfo.getPreciseWindow();
		     vcClusterReservation = testerInfo.getVCClusterReservations();
		     allowHashInDesc = testerInfo.getAllowHashInDescriptor();
		     isDDB4Measure = testerInfo.isDDb4Measure();
		     measureTimeOutForDD = testerInfo.getMeasureTimeOutForDD();
		     useSpaceInDescriptor = testerInfo.getSpaceInDescriptor();
			 maxParalleleGRemote = testerInfo.getMaxParalleleGRemote();
			 workingVmIpCachePeriod = testerInfo.getWorkingVmIpCachePeriod();
	         TIME_OUT_EsxHealthCheck = testerInfo.getTimeOutForEsxHealthCheck();
	         useShellForRemoteWindows = testerInfo.isUseShellForRemoteWindows();
	         WmiInsideViewPort = testerInfo.getWmiInsideViewPort();
		     runNbtTest = testerInfo.getRunNbtTest();
		     isVmwareExecForInternalAgent = testerInfo.isVmwareExecForInternalAgent();
		     isReportClusterPerformance = testerInfo.isReportClusterPerformance();
		     isVmwareExecForAgentless = testerInfo.isVmwareExecForRemoteAgent();
		     TIME_OUT_JavaSsh = testerInfo.getTimeOutForJavaSsh();
		     maxVmConns = testerInfo.getMaxConnsForVmConnPool();
			 maxConCurrVmConns = testerInfo.getMaxConcurrentConnsForVmConnPool();
		     bUseJavaSshForRemoteAgent = testerInfo.hasToUseJavaSshForRemoteAgent();
		     bReportVmNameInLowerCase = testerInfo.hasToReportVmNameInLowerCase();
		     aesEncrypt = testerInfo.getEncryptUsingAES();
		     testerSuspendPeriod = testerInfo.getTesterSuspendPeriod();
		     vmgGetCpuCachePeriod = testerInfo.getVmgGetCpuCachePeriod();
		     isDDOptimized = testerInfo.isDDOptimizationEnabled();
		     isVmCombinedExec = testerInfo.isVmCombinedExecEnabled();
		     vmCombinedCachePeriod = testerInfo.getVmCombinedCachePeriod();
		     isCaseSensitiveConfigCompare = testerInfo.isCaseSensitiveConfigCompare();
		     isManagerConfigEnabled = testerInfo.isManagerConfigEnabled();
		     isCacheResultEnabled = testerInfo.isCacheResultEnabled();
		     eGRemoteTimeout = testerInfo.getEgRemoteTimeout();
		     maxLineCount = testerInfo.getMaxLineCount();
			 ddMaxLineSize = testerInfo.getDDMaxLineSize();
			 ddMaxSizePerFile = testerInfo.getDDMaxSizePerFile();
		     agentMaxBurst = testerInfo.getMaxBurst();
		     managerVersion = testerInfo.getManagerVersion();
		     isMoreInfoForXen = testerInfo.isMoreInfoForXen();
		     publishedAppsRediscoverPeriod = testerInfo.getPublishedAppsRediscoverPeriod();
		     excludedAppsList = testerInfo.getExcludedApps();
		     whiteListAppsList = testerInfo.getWhiteListApps();
		     // The heartbeat frequency and flag must be set here, before the ini is read, because
		     // the empty-ini branch below depends on them.
		     agentHeartbeatFreq = testerInfo.getAgentHeartbeatFrequency();
		     rcHeartbeatFreq = testerInfo.getRCHeartbeatFrequency();
		     isAgentHeartbeatEnabled = testerInfo.isAgentHeartbeatEnabled();
		     isReportByMsecs = testerInfo.isReportByMsecs();
		     isShowFullName = testerInfo.isShowFullName();
		     isShowUsernameInLowercase = testerInfo.isShowUsernameInLowercase();
		     egAgentPerfThreadTime = testerInfo.getEgAgentPerfThreadRecheckTime();
		     isComputeForAllTest = testerInfo.isComputeForAllTest();
		     setProxyForAllAgentCommunication = testerInfo.isProxyForAllAgentCommunication();
		     isInsideviewEnabled = testerInfo.isInsideViewEnabled();
		     isReportVmWithoutUserName = testerInfo.isReportVmWithoutUserName();
		     isToResetHardwareForESX = testerInfo.isResetHardwareForEsx();
		     timeToResetHardwarESX = testerInfo.getvSphreRefreshRate();
		     hasIPChangedToRestartAgent = testerInfo.hasIPChangedToRestartAgent();
		     getCpuExecMemory = testerInfo.getGetCpuExecMemory();
		     isEvaluateICANetworkLatency = testerInfo.isEvaluateICANetworkLatency();
		     isAppPidOptimization = testerInfo.isAppPidOptimization();
		     isCitrixGeoEnabled = testerInfo.isCitrixGeoEnabled();
			 isShowProcessDesc = testerInfo.isShowProcessDescription();
			 processNameDescHash = testerInfo.getProcessDescription();
			 maxDockerThreads = testerInfo.getMaxDockerThreads();
		     TIME_OUT_UPTIME = testerInfo.getTimeOutForUptime();
			 UPTIME_FACTOR = testerInfo.getUptimeFactor();
		     EgTimesyncforEsxUptime = testerInfo.getEgTimesyncforEsxUptime();
		     isAgentListenOnPort = testerInfo.isRemoteAgentPortEnabled();
		     remoteAgentPort = testerInfo.getRemoteAgentPort();
		     msmtTimeAfterTestExecution = testerInfo.getTeststoComputeMsmtTimeAfterTestExecution();
		     isPSSignedScriptEnabled = testerInfo.isPSSignedScriptEnabled();
		     vmAgentRequestTimeout = testerInfo.getVmAgentRequestTimeout();
		     isToCopyInsideViewExeToVms = testerInfo.isToCopyInsideViewExeToVms();
		     vcOutStandTaskTimeout = testerInfo.getVCOutStandingTaskMaxTime();
		     browserUtilRefresh = testerInfo.getBrowserUtilRefresh();
		     trimProcessToSize = testerInfo.getTrimProcessToSize();
			 hasChgMgrIPorDNSRestartRequiredTime = testerInfo.getChgMgrIPorDNSRestartRequiredTime();
			 hasChgMgrIPorDNSRestartRequired = testerInfo.getChgMgrIPorDNSRestartRequired();
			 snmpRetries = testerInfo.getSNMPRetries();
			 snmpExecThread = testerInfo.getValueForSNMPExec();
			 eGPushServerThreads = testerInfo.getEGPushServerThreads();
        } catch(Exception e) {
            e.printStackTrace();
            logToErrorFile("ERROR", entity, "Exception processing processAgentsFile. Exception is: " + e.toString());
        }

		// Opened with the true flag, like the target file in getSectionsForHost; every change
		// below is made in memory and written out only by saveFile at the end.
		IniFile agentIniFile = new IniFile(localIniFileName, true);

		String[] measLists = agentIniFile.getSubjects();
		if(measLists == null || measLists.length == 0) {

			// With heartbeat off and no sections there is nothing to schedule, so the method
			// returns without rebuilding measHosts or saving the file.
			if(!isAgentHeartbeatEnabled) {
				measLists = null;
				return;
			}

			// Seeds an EgDummy section so the loop below has one section to process when the ini
			// is empty.
			agentIniFile.setValue("EgDummy", "EgDummyTest::EgDummyHost", "-auto, -host EgDummyHost"
										+ " -rptName EgDummyHost -mCount 1 -egMeasHost EgDummy -egMeasPeriod " + agentHeartbeatFreq +
										", " + agentHeartbeatFreq);
			measLists = agentIniFile.getSubjects();
		}

		measHosts = "";
		String key;
		for(int i = 0; i < measLists.length; i++){

			key = measLists[i];
			measHosts += key;
			// The separator goes between names only, never after the last one.
			if(i != (measLists.length -1)) measHosts += "~|~";

			String[] keys = agentIniFile.getVariables(key);

			// A section with no variables is skipped entirely, so it also gets no dummy entry from
			// the end of this loop.
			if (keys == null || keys.length == 0) continue;
			String value, value1, value2, hostn;
			for (int j = 0; j < keys.length; j++ ) {
				try{
					hostn = key;
					value = agentIniFile.getValue(key,keys[j]);
					// Splits at the first and last comma: "-auto, -host h -port 1, 300" gives
					// "-auto", " -host h -port 1" and " 300".
					int start = value.indexOf(',');
					if(start < 0) continue;
					String aValue[] = new String[3];
					aValue[0] = value.substring(0, start);

					int end = value.lastIndexOf(',');
					// With one comma, lastIndexOf equals indexOf, so entries with fewer than two
					// commas are left as they are.
					if(end < 0 || end <= start) continue;
					if(end < value.length()) {
						aValue[2] = value.substring(end + 1);
					}
					aValue[1] = value.substring(start + 1,  end);

	                // The variable name is read as process:app:...; for "p:oracle_server:ORCL",
	                // processName is "p", appName is "oracle_server" and the text after the last
	                // colon, "ORCL", is the sid.
	                if (aValue[1].indexOf("(EG_RUNTIME)") >= 0) {
	                    String processType = keys[j];
	                    int n1 = processType.indexOf(':');
	                    if (n1 >= 0) {
	                        String processName = processType.substring(0, n1);
	                        String appNameAndKlass = processType.substring(n1 + 1);

	                        int n2 = appNameAndKlass.indexOf(":");
	                        if (n2 >= 0) {
	                            String appName = appNameAndKlass.substring(0, n2);
	                            String sid = "";
	                            if (appName.equalsIgnoreCase("oracle_server")) {
	                                int n3 = appNameAndKlass.lastIndexOf(":");
	                                if (n3 != -1) {
	                                    sid = appNameAndKlass.substring(n3 + 1);
	                                }
	                            }
	                            // The pattern comes from getProcessPattern for this osType, app
	                            // and process, and replaces every (EG_RUNTIME) in the middle part.
	                            // A name without two colons leaves the placeholder in place.
	                            String dataBaseName = testerInfo.getProcessPattern(osType, appName, processName);
	                            // The sid is substituted only for oracle_server entries, and only
	                            // when it is not blank.
	                            if (appName.equalsIgnoreCase("oracle_server") && sid.trim().length() > 0) {
	                                dataBaseName = replace(dataBaseName, "$sid", sid);
	                            }
	                            value1 = replace(aValue[1], "(EG_RUNTIME)", dataBaseName);
	                            aValue[1] = value1;
	                        }
	                    }

	                }

					// Replaces (EG_HOME_DIR) with the install directory returned by EgInstallInfo.
					if (aValue[1].indexOf("(EG_HOME_DIR)") >= 0) {
						String hDir = EgInstallInfo.getInstallDir();
						value1 = replace(aValue[1],"(EG_HOME_DIR)",hDir);
						aValue[1] = value1;
					}

					// Options that are already present are kept. Otherwise the section name
					// becomes the measure host, and the text after the last comma becomes the
					// measure period.
					if (aValue[1].indexOf("-egMeasHost") == -1) {
						aValue[1] += " -egMeasHost " + hostn;
					}

					if (aValue[1].indexOf("-egMeasPeriod") == -1) {
						aValue[1] += " -egMeasPeriod " + aValue[2];
					}

					// The entry is written back as "first, middle , last". Because both options
					// are present after this, a later run does not append them again.
					value2 = aValue[0] + ", " + aValue[1] + " , " + aValue[2] ;
					agentIniFile.setValue(key, keys[j], value2);

			    }catch(Exception e) {
			        e.printStackTrace();
			        logToErrorFile("ERROR", entity, "Exception processing " + key + " " + keys[j] + " val = " +
			        					agentIniFile.getValue(key,keys[j]) + ". Exception is: " + e.toString());
				}
			}

			// Every processed section, including a seeded EgDummy section, ends with this entry.
			// Its measure host is the section name and its period is fixed at 300.
			String EgDummyTest = "EgDummyTest::EgDummyHost";
			value2 = "-auto, -host EgDummyHost"
					 + " -rptName EgDummyHost -mCount 1 -egMeasHost " + key
					 + " -egMeasPeriod 300, 300";
			agentIniFile.setValue(key, EgDummyTest, value2);

			keys = null;
		}

		agentIniFile.saveFile();

		measLists = null;
     }

     /**
      * Wakes the thresholder only once. Later calls find startWork already true and return.
      */
     private void updateThresholder() {

        // The flag is checked again under syncFlag, so two callers that both pass the outer check
        // cannot both interrupt the thresholder.
        if(thresholder != null && !thresholder.startWork) {
            synchronized(thresholder.syncFlag) {
	            if(!thresholder.startWork) {
		            thresholder.startWork = true;
		            thresholder.interrupt();
	            }
            }
        }
     }

	/**
	 * Returns true when the two ini files differ in their section names, their variable names in
	 * any section, or any value. The order of sections and variables is ignored, and values are
	 * compared with case-sensitive equals.
	 */
	private boolean diffIniFile(String aFn, String bFn) {
		IniFile a = new IniFile(aFn);
		IniFile b = new IniFile(bFn);

		String[] asects = a.getSubjects();
		String[] bsects = b.getSubjects();

		// Sections [S1,S2] and [S2,S1] pass both this count check and the membership loop below; a
		// missing name is found when the inner search runs to bvars.length.
		if(asects.length != bsects.length) return true;

		int i, j;
		for(i = 0; i < asects.length; ++i) {
			for(j = 0; j < bsects.length; ++j) {
				if(asects[i].equals(bsects[j])) break;
			}
			if(j == bsects.length) return true;
		}

		for(i = 0; i < asects.length; ++i) {
			String[] avars = a.getVariables(asects[i]);
			// Variables of b are read under a's section names. This works because the check above
			// has already found every section of a in b.
			String[] bvars = b.getVariables(asects[i]);

			if(avars.length != bvars.length) return true;

			for(int k = 0; k < avars.length; ++k) {
				for(j = 0; j < bvars.length; ++j) {
					if(avars[k].equals(bvars[j])) break;
				}

				if(j == bvars.length) return true;
			}

			// Values are compared only after both sections are known to hold the same variable
			// names.
			for(int k = 0; k < avars.length; ++k) {
				if(!a.getValue(asects[i], avars[k]).equals(
						b.getValue(asects[i], avars[k]))) return true;
			}

		}

		return false;
	}

	/**
	 * Returns 1 when the files differ, 0 when they match line by line, and -1 on any exception.
	 */
	public int diffFile(String aFn, String bFn) {
        BufferedReader ain = null, bin = null;
        String aline = null, bline = null;

        try{
            File f1 = new File(aFn); File f2 = new File(bFn);
            if(f1 == null && f2 != null) return 1;
            if(f1 != null && f2 == null) return 1;
            if(f1 == null && f2 == null) return 0;
            // If only one of the files exists, or their sizes differ, the result is 1 without
            // reading either file.
            if(f1.exists() != f2.exists()) return 1;
            if(f1.length() != f2.length()) return 1;

            ain = new BufferedReader(new FileReader(f1));
            bin = new BufferedReader(new FileReader(f2));

            // Reads both files in step; a line that differs, or b ending before a, gives 1 at
            // once.
            while((aline = ain.readLine()) != null) {
              if((bline = bin.readLine()) == null){
                  ain.close(); bin.close(); return 1;
              }
              if(!aline.equals(bline)) {
                  ain.close(); bin.close(); return 1;
              }
            }

            if(aline == null){
              ain.close();
              // After a is exhausted, b must be exhausted too for the files to count as equal.
              if((bline = bin.readLine()) == null){
                bin.close();
                return 0;
              }else{
                bin.close(); return 1;
              }
            }else{
              ain.close(); bin.close(); return 1;
            }
        }catch(Exception err) {
            err.printStackTrace();
            logToErrorFile("Warn", entity, "Exception in Diff!");
            // The readers may still be null if the error came before they were opened. Each close
            // has its own try so that one failure does not skip the other.
            try {
                ain.close();
            } catch(Exception e) {

            }

            try {
                bin.close();
            } catch(Exception f) {

            }

            return -1;
        }
    }

	/**
	 * Copies whole sections from the ini at aFn into the ini at bFn and saves bFn. Existing
	 * variables with the same names are overwritten. globalSections must be non-null.
	 */
	private void getSectionsForHost(String aFn, String bFn,
							String[] globalSections ) {
		IniFile a = new IniFile(aFn);
		IniFile b = new IniFile(bFn, true);

		int i, j, k;
		String[] avars = null;
		String[] bvars = null;
		String temp;
		ArrayList rawList = new ArrayList(), list = new ArrayList();

        if (!useNick) {
            if (hostName != null && !hostName.equals("")) {
                avars = a.getVariables(hostName);
                if (avars != null && avars.length > 0) {
                    rawList.add(hostName);
                } else {
                    // With no section named after hostName and no dot in it, a prefix match is
                    // used: hostName "hostA" picks up sections such as "hostA.x".
                    if (hostName.indexOf(".") == -1) {
                        bvars = a.getSubjects();
                        temp = new String(hostName + ".");
                        for (k = 0; k < bvars.length; k++) {
                            if (bvars[k].startsWith(temp)) {
                                rawList.add(bvars[k]);
                            }
                        }
                        bvars = null;
                        temp = null;
                    }
                }
            }
        } else if (allNicks != null) {
            for (k = 0; k < allNicks.length; k++) {
                avars = a.getVariables(allNicks[k]);
                // Nicknames that are already listed are not added twice, and nicknames whose
                // section is empty or absent are skipped.
                if (avars != null && avars.length > 0 && rawList.indexOf(allNicks[k]) < 0) {
                    rawList.add(allNicks[k]);
                }
                avars = null;
            }
        }



		// Global sections are added only when they have variables in a, with no duplicate check
		// against the host sections.
		for(i = 0; i < globalSections.length; ++i) {
			avars = a.getVariables(globalSections[i]);
			if(avars != null && avars.length > 0)
				rawList.add(globalSections[i]);
		}
		avars = null;

		if (rawList.size() > 0) {
		    list = rawList;
	    }
		rawList = null;

		if(list.size() > 0) {
			for(i = 0; i < list.size(); ++i) {
				temp = (String)list.get(i);
				avars = a.getVariables(temp);
				// Each value of the section is copied across under the same section and variable
				// name.
				bvars = new String[avars.length];
				for(j = 0; j < bvars.length; ++j) {
					bvars[j] = new String(a.getValue(temp, avars[j]));
					b.setValue(temp, avars[j], bvars[j]);
				}
			}
		}

		// The file is saved even when no section matched, so bFn is written on every call.
		b.saveFile();

		avars = null;
		bvars = null;
		list = null;
	}

	/**
	 * File.delete reports failure only through its return value, which is ignored, so a file that
	 * cannot be removed is left without any notice.
	 */
	private void removeFile(String aFn) {
		File fobj = new File(aFn);
		fobj.delete();
	}

}
