/*
 * Copies tester settings from a per-agent configuration object into fields, most of them static,
 * that other agent code reads. It also builds three index-aligned arrays of test names, tester
 * classes and execution modes. getTestInfo fills those arrays. processSectionForThisAgent passes
 * them to testGenerator, so they stay null until getTestInfo has run. processSectionForThisAgent
 * then rereads the agents file, drops tests no longer configured along with their bookkeeping and
 * running-thread entries, and starts the thresholder once any test remains.
 */
import com.eg.EgConfigInfo;
import com.eg.EgAgentInfo;
import com.eg.IniFile;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

// Loads agent and test settings from the configuration and refreshes the list of tests that the agent runs.
public class EgMainAgent extends EgAgentCommon
{
	/**
	 * The static values here are defaults that hold only until getTestInfo copies in configured
	 * values. Being static, they are shared by every instance, and the last load wins.
	 */
	public static long timeoutforVMusedpool=1000*60*15;	// 15 mins
	public static long egAgentPerfThreadTime=1000*60*15;	// time for Perf thread
	public static boolean isComputeForAllTest=false;
	public static boolean esxnetwork_reportDelta=false;
	public static boolean allowHashInDesc=false;
	public static boolean useSpaceInDescriptor=false;
	public static long workingVmIpCachePeriod=1000*60*60;	// 60 minutes
	public static long maxParalleleGRemote=10;
	public static boolean runNbtTest=false;
	
	public static boolean bUseJavaSshForRemoteAgent=true;
	public static boolean bReportVmNameInLowerCase=false;
	public static long maxDDLength=200000;
	public static long TIME_OUT_JavaSsh=60;
	public static long TIME_OUT_UPTIME = 60 * 60 ;
	public static long UPTIME_FACTOR = 1;
	public static long TIME_OUT_VmAPI=60*2;		// sec (2 minutes)
	public static long TIME_OUT_VmConnPool=1000*60*30;	// msec (30 minutes)
	public static String Xmx_Value="256M";
	/**
	 * The whole array is replaced by getJavaSshPortForVm in getTestInfo; until then it holds the
	 * single port 22.
	 */
	public static int[] Ssh_Port={22};
	public static boolean bRefreshEsxDatastore=true;
	public static ArrayList al_VMDiskSizeNames=new ArrayList();
	public static String Ssh_key_file_location="none";
	public static long TIME_OUT_BrokenVm=1000*20;	// msec = 20 secs
	public static long FailedVmCachePeriod=1000*60*10;	// msec
	public static long VmConnPoolWaitTime=1000*60;	// msec 
	public static boolean setProxyForAllAgentCommunication=false;
	public static boolean isInsideviewEnabled=true;
	public static boolean isReportVmWithoutUserName=true;
	
	public static boolean isToResetHardwareForESX=true;
	public static long timeToResetHardwarESX=1000*60*30;
	/**
	 * Per-instance counter that processSectionForThisAgent decrements under the lock on this, once
	 * for each test it removes; a value above zero sets threadsRunning.
	 */
	public int runningTesters = 0;

	public static boolean isDDB4Measure=true;
	public static long measureTimeOutForDD=60*1000;

	public static boolean isVmwareExecForInternalAgent=false;
	public static boolean isVmwareExecForAgentless=false;
	
	public static boolean isReportClusterPerformance=true;

	public static long agentMaxBurst=50;

	public static boolean aesEncrypt=false;
	
	/**
	 * Taken from the inherited local field when the instance is built, and used to pick the
	 * threshold and tester configuration in getTestInfo.
	 */
	private String whoami = local;
	/**
	 * testNames, testClasses and testModes are parallel: index i in each describes the same test,
	 * and all three are rebuilt together at the end of getTestInfo.
	 */
	public String testNames[];
	
	private String testClasses[];
	private String testModes[];
	public static boolean vSphereFailureRestartRequired=false;	// true if vcenter and other related fatil exception corrective restart required
	public static long vSphereFailureRestartTime=60*1000*60*1;	// vSphere TASK restart timeout i.e 1 hour
	public static boolean vmConnPoolUseUsedPool=false;			// true to use Used Pool
	public static long netstatCacheTime=1000*10;	// caching time for netstat tester

	/**
	 * Keyed by test name; processSectionForThisAgent removes the entry when a test is no longer
	 * configured.
	 */
	public Hashtable testerForTest = new Hashtable ();
	public int maxTestThreads = 1;
	/**
	 * Default is in milliseconds; getTestInfo replaces it with the configured value times 1000.
	 */
	public long activityTimeout = 10000;
	public long testerSuspendPeriod = 500;
	public int maxRemoteTestThreads = 1;
	/**
	 * After getTestInfo this holds milliseconds, the configured value times 1000, so a configured
	 * 10 becomes 10000.
	 */
	public long remoteTimeout = 10;
	public int maxDiscCount = 3;
	public static long maxLineCount = 10000;
	public static long ddMaxLineSize = 1000000;			// dd tester; maximum line size for a dd line
	/**
	 * 5242880 is 5 × 1024 × 1024 bytes.
	 */
	public static long ddMaxSizePerFile = 5242880;		// dd tester; maximum size per file; 5 MB
	public static long TIME_OUT_EsxHealthCheck=60*30;
	public static long ctxProcsRefresh = (long) 30 * 1000 ;	// 30 seconds
	public static long processInfoRefresh = (long) 30 * 1000 ;	// 30 seconds
	
	public static ArrayList noThresholdTests = new ArrayList () ;
	public static boolean isRemoteDetailed=false;
	public static boolean isVMWareDetailed=false;

	public static long cfDelayTime = 1000*60*15;
	public static long maxTimer = 0L;

	public static long WmiInsideViewPort=60001;
	public static long maxVmConns=20;		// maximum connections at any given time

	public static long maxConCurrVmConns=0;		// maximum number of concurrent vm connections

	public static boolean useShellForRemoteWindows=false;

	public static boolean insideViewDebugs=false;

	public static boolean vcClusterReservation=false;
	
	public static double vmgGetCpuCachePeriod=20;
	public static boolean isDDOptimized=false;

	public static boolean isVmCombinedExec=false;
	public static long vmCombinedCachePeriod=1000*60*4;
	
	public static boolean isCaseSensitiveConfigCompare=true;	// true for case sensitive system
	public static boolean isManagerConfigEnabled=false;

	public static boolean isCacheResultEnabled=false;
	public static long eGRemoteTimeout=60;
	public static double managerVersion=5.6;
	public static boolean isMoreInfoForXen=true;
	
	public static long publishedAppsRediscoverPeriod=4320000;
	public static ArrayList excludedAppsList=new ArrayList();
	public static ArrayList whiteListAppsList=new ArrayList();
	
	public static boolean isReportByMsecs=false;
	public static boolean isShowFullName=false;
	public static boolean isShowUsernameInLowercase=false;
	public static boolean hasIPChangedToRestartAgent=true;
	
	public static long getCpuExecMemory=256;
	public static int maxDockerThreads=8;

	public static boolean isEvaluateICANetworkLatency=false;
	public static boolean isAppPidOptimization=false;
	public static boolean isCitrixGeoEnabled=false;
	public static boolean isPSSignedScriptEnabled=false;
	
	public static boolean isShowProcessDesc=false;
	public static Hashtable processNameDescHash = new Hashtable() ;

	public static boolean intersectingThresholds=false;
	public static boolean isPreciseWindow=false;	
	public static int agentHeartbeatFreq=300;

	/**
	 * Reads every tester setting into the fields, then builds the test list. A test gets its own
	 * class when a class named after it plus "er" loads. Otherwise it takes a configured
	 * "mode,class" pair, or a generic class chosen by name. EgDummyTest and any smart tests not
	 * already listed are then appended.
	 */
	public void getTestInfo ()
	{
		EgThresholdInfo ti = new EgThresholdInfo (whoami) ;
		String alltests[] = ti.getAllTests () ;
		EgTesterInfo thisTesterInfo = new EgTesterInfo (whoami);
		vSphereFailureRestartRequired=thisTesterInfo.getvSphereFailureRestartRequired();
		vSphereFailureRestartTime=thisTesterInfo.getvSphereFailureRestartTime();
		vmConnPoolUseUsedPool=thisTesterInfo.getVmConnPoolUseUsedPool();
		timeoutforVMusedpool=thisTesterInfo.getTimeoutforVMusedPool();
		cfDelayTime=thisTesterInfo.getCFTestDelayTime();
		esxnetwork_reportDelta=thisTesterInfo.isEsxnetworkReport();
		allowHashInDesc=thisTesterInfo.getAllowHashInDescriptor();
		insideViewDebugs=thisTesterInfo.getInsideViewDebugs();
		intersectingThresholds=thisTesterInfo.getIntersectingThresholds();
		isPreciseWindow=thisTesterInfo.getPreciseWindow();
		vcClusterReservation=thisTesterInfo.getVCClusterReservations();
		isDDB4Measure=thisTesterInfo.isDDb4Measure();
		measureTimeOutForDD=thisTesterInfo.getMeasureTimeOutForDD();
		useSpaceInDescriptor=thisTesterInfo.getSpaceInDescriptor();
		maxParalleleGRemote=thisTesterInfo.getMaxParalleleGRemote();
		workingVmIpCachePeriod=thisTesterInfo.getWorkingVmIpCachePeriod();
		useShellForRemoteWindows=thisTesterInfo.isUseShellForRemoteWindows();
		TIME_OUT_EsxHealthCheck=thisTesterInfo.getTimeOutForEsxHealthCheck();
		WmiInsideViewPort=thisTesterInfo.getWmiInsideViewPort();
		runNbtTest=thisTesterInfo.getRunNbtTest();
		// VMWare agentless
		isVmwareExecForInternalAgent=thisTesterInfo.isVmwareExecForInternalAgent();
		isVmwareExecForAgentless=thisTesterInfo.isVmwareExecForRemoteAgent();
		isReportClusterPerformance=thisTesterInfo.isReportClusterPerformance();
		TIME_OUT_VmAPI=thisTesterInfo.getTimeOutForVmAPI();
		// Scaled by 1000 to match the millisecond default, so a configured 1800 gives 1,800,000,
		// the same 30 minutes as the default.
		TIME_OUT_VmConnPool=thisTesterInfo.getTimeOutForVmConnPool() * 1000L;
		maxVmConns=thisTesterInfo.getMaxConnsForVmConnPool();
		maxConCurrVmConns=thisTesterInfo.getMaxConcurrentConnsForVmConnPool();
		Xmx_Value = thisTesterInfo.getDsRefreshXmxValue();
		Ssh_Port = thisTesterInfo.getJavaSshPortForVm ();
		bRefreshEsxDatastore=thisTesterInfo.isToRefreshEsxDatastore();
		al_VMDiskSizeNames=thisTesterInfo.getVMHarddiskName();
		Ssh_key_file_location = thisTesterInfo.getEgJavaSSHKeyFile();
		TIME_OUT_BrokenVm = thisTesterInfo.getFailedVMBrokenTimeOut();
		FailedVmCachePeriod = thisTesterInfo.getFailedVmCachePeriod();
		VmConnPoolWaitTime = thisTesterInfo.getWaitTimeForVmConnPool();
		TIME_OUT_JavaSsh = thisTesterInfo.getTimeOutForJavaSsh();

		// VMWare
		bUseJavaSshForRemoteAgent = thisTesterInfo.hasToUseJavaSshForRemoteAgent();
		bReportVmNameInLowerCase = thisTesterInfo.hasToReportVmNameInLowerCase();
		// VMWare
		aesEncrypt = thisTesterInfo.getEncryptUsingAES();
		
		maxDDLength = thisTesterInfo.getMaxDDLength();

		maxTestThreads = thisTesterInfo.getTestThreads ();
		activityTimeout = thisTesterInfo.getTimeout () * 1000;	// convert to msecs
		netstatCacheTime = thisTesterInfo.getNetstatCacheTime() * 1000L;	// convert to msecs
		maxRemoteTestThreads = thisTesterInfo.getRemoteTestThreads ();
		remoteTimeout = thisTesterInfo.getRemoteTimeout () * 1000;	// msecs
		maxDiscCount = thisTesterInfo.getNBTReDisc ();
		maxLineCount = thisTesterInfo.getMaxLineCount ();
		ddMaxLineSize = thisTesterInfo.getDDMaxLineSize ();
		ddMaxSizePerFile = thisTesterInfo.getDDMaxSizePerFile ();
		agentMaxBurst=thisTesterInfo.getMaxBurst ();
		noThresholdTests=thisTesterInfo.getNoThresholdTests () ;
		ctxProcsRefresh=thisTesterInfo.getCtxProcsRefreshRate () ;
		processInfoRefresh=thisTesterInfo.getProcessInfoRefreshRate ();
		testerSuspendPeriod = thisTesterInfo.getTesterSuspendPeriod ();
		
		vmgGetCpuCachePeriod=thisTesterInfo.getVmgGetCpuCachePeriod();
		isDDOptimized=thisTesterInfo.isDDOptimizationEnabled();
		isVmCombinedExec=thisTesterInfo.isVmCombinedExecEnabled() ;
		vmCombinedCachePeriod=thisTesterInfo.getVmCombinedCachePeriod() ;
		isCaseSensitiveConfigCompare=thisTesterInfo.isCaseSensitiveConfigCompare();
		isManagerConfigEnabled=thisTesterInfo.isManagerConfigEnabled();
		isCacheResultEnabled=thisTesterInfo.isCacheResultEnabled();
		eGRemoteTimeout=thisTesterInfo.getEgRemoteTimeout();
		managerVersion=thisTesterInfo.getManagerVersion();
		isMoreInfoForXen=thisTesterInfo.isMoreInfoForXen();
		publishedAppsRediscoverPeriod=thisTesterInfo.getPublishedAppsRediscoverPeriod();
		excludedAppsList=thisTesterInfo.getExcludedApps();
		whiteListAppsList=thisTesterInfo.getWhiteListApps();
		rcHeartbeatFreq=thisTesterInfo.getRCHeartbeatFrequency ();
		agentHeartbeatFreq=thisTesterInfo.getAgentHeartbeatFrequency ();
		isAgentHeartbeatEnabled=thisTesterInfo.isAgentHeartbeatEnabled ();
		isReportByMsecs=thisTesterInfo.isReportByMsecs();

		isShowFullName=thisTesterInfo.isShowFullName();
		isShowUsernameInLowercase=thisTesterInfo.isShowUsernameInLowercase();
		egAgentPerfThreadTime=thisTesterInfo.getEgAgentPerfThreadRecheckTime();
		isComputeForAllTest = thisTesterInfo.isComputeForAllTest();

		setProxyForAllAgentCommunication = thisTesterInfo.isProxyForAllAgentCommunication();
		isInsideviewEnabled=thisTesterInfo.isInsideViewEnabled();
		isReportVmWithoutUserName=thisTesterInfo.isReportVmWithoutUserName();
		
		isToResetHardwareForESX=thisTesterInfo.isResetHardwareForEsx();
		timeToResetHardwarESX=thisTesterInfo.getvSphreRefreshRate();
		hasIPChangedToRestartAgent=thisTesterInfo.hasIPChangedToRestartAgent();
		getCpuExecMemory=thisTesterInfo.getGetCpuExecMemory();
		isEvaluateICANetworkLatency=thisTesterInfo.isEvaluateICANetworkLatency();
		isAppPidOptimization=thisTesterInfo.isAppPidOptimization();
		isCitrixGeoEnabled = thisTesterInfo.isCitrixGeoEnabled();
		isShowProcessDesc=thisTesterInfo.isShowProcessDescription();
		processNameDescHash=thisTesterInfo.getProcessDescription() ;
		TIME_OUT_UPTIME=thisTesterInfo.getTimeOutForUptime();
		UPTIME_FACTOR=thisTesterInfo.getUptimeFactor();
		isPSSignedScriptEnabled=thisTesterInfo.isPSSignedScriptEnabled();
		vmAgentRequestTimeout=thisTesterInfo.getVmAgentRequestTimeout();
		isToCopyInsideViewExeToVms=thisTesterInfo.isToCopyInsideViewExeToVms();
		vcOutStandTaskTimeout=thisTesterInfo.getVCOutStandingTaskMaxTime();
		isRemoteDetailed=thisTesterInfo.getRemoteDetailed();
		isVMWareDetailed=thisTesterInfo.getVMWareDetailed();
		maxTimer=thisTesterInfo.getMaxTimer();
		// These VmInfo statics are written here rather than kept in this class, so VmInfo code
		// sees the values of the latest getTestInfo call.
		VmInfo.maxVmgThreads=thisTesterInfo.getMaxVmgThreads();
		
		VmInfo.CACHE_PERIOD_getVmGuestsInfo=thisTesterInfo.getCachePeriod_VmGuestsInfo();
		VmInfo.CACHE_PERIOD_getVCVmGuestsInfo=thisTesterInfo.getCachePeriod_VCVmGuestsInfo();
		VmInfo.CACHE_PERIOD_getLoggedOnUsers=thisTesterInfo.getCachePeriod_LoggedOnUsers();
		VmInfo.CACHE_PERIOD_getOsInfo=thisTesterInfo.getCachePeriod_OsInfo();
		VmInfo.commandTimeOut=thisTesterInfo.getVmgCommandTimeOut();
		VmInfo.strVmGuestsScriptFile=thisTesterInfo.getVmGuestsScript();
		VmInfo.bDebugEnabled=thisTesterInfo.isVmDebugEnabled();
		VmInfo.JavaSshTimeOut= thisTesterInfo.getTimeOutForJavaSsh();
		VmInfo.bUseJavaSsh= thisTesterInfo.hasToUseJavaSshForVm();

		VmInfo.bUseDnsNameForVmGetInfo = thisTesterInfo.hasToUseDnsNameForVmGetInfo ();
		VmInfo.isToEncryptVmAgentData = thisTesterInfo.hasToEncryptVmAgentData ();
		VmInfo.print();
		
		maxDockerThreads=thisTesterInfo.getMaxDockerThreads();
		EgTimesyncforEsxUptime = thisTesterInfo.getEgTimesyncforEsxUptime ();
		isAgentListenOnPort=thisTesterInfo.isRemoteAgentPortEnabled();
		remoteAgentPort=thisTesterInfo.getRemoteAgentPort();
		msmtTimeAfterTestExecution=thisTesterInfo.getTeststoComputeMsmtTimeAfterTestExecution();
		browserUtilRefresh=thisTesterInfo.getBrowserUtilRefresh();
		trimProcessToSize=thisTesterInfo.getTrimProcessToSize();
		hasChgMgrIPorDNSRestartRequiredTime=thisTesterInfo.getChgMgrIPorDNSRestartRequiredTime();
		hasChgMgrIPorDNSRestartRequired=thisTesterInfo.getChgMgrIPorDNSRestartRequired();
		snmpRetries=thisTesterInfo.getSNMPRetries();
		snmpExecThread=thisTesterInfo.getValueForSNMPExec();
		eGPushServerThreads=thisTesterInfo.getEGPushServerThreads();
		// Configured in minutes, including fractions. A value of 1.5 becomes 1.5 ×
		// EgConfigInfo.msecPerMin, and the cast drops any fraction of a millisecond.
		double maxSleep = thisTesterInfo.getMaxSleep ();
		if (maxSleep > 0)
		{
			EgAgentCommon.maxSleep = (long) (maxSleep * EgConfigInfo.msecPerMin);
		}
		else
		{
			// Zero or a negative value counts as not set and falls back to the shared default.
			EgAgentCommon.maxSleep = EgAgentCommon.defaultMaxSleep ;
		}

		// al, alAlgoExec and alGenEx grow in step, so each addition below appends to all three or
		// to none.
		ArrayList al = new ArrayList ();
		ArrayList alGen = new ArrayList ();
		ArrayList alGenEx = new ArrayList ();
		ArrayList alAlgoExec = new ArrayList ();

		// With no configured tests nothing is added here, not even EgDummyTest; only smart tests
		// can then fill the list.
		if (alltests != null && alltests.length > 0)
		{
			for (int i = 0; i < alltests.length; i++)
			{
				// Trimming writes back into the array from getAllTests, so the trimmed name is
				// used both for the class lookup and for the list.
				alltests[i] = alltests[i].trim();
				// The tester class name is the test name plus "er": a test "DiskTest" looks for a
				// class "DiskTester".
				String classname = alltests[i] + "er";
				try
				{
					// Class.forName throws when no such class is on the classpath, which sends the
					// test to the fallback below. A class that loads gives mode "java".
					Class.forName (classname);
					al.add (alltests[i]);
					alAlgoExec.add ("java");
					alGenEx.add (classname);
				}
				catch (Exception e)
				{
					// No tester class for the test: use the configured "mode,class" pair or a generic tester
					String tmpclassname = thisTesterInfo.getTesterForTest (alltests[i]);
					// The configured value is split on commas: "java,MyTester" gives mode "java"
					// and class "MyTester". Tokens past the second are ignored.
					if (tmpclassname!=null && !tmpclassname.equals(""))
					{
						StringTokenizer tmpst = new StringTokenizer (tmpclassname, ",");
						// With fewer than two tokens the test is left out of all three lists, so
						// it does not run.
						if(tmpst.countTokens()>=2)
						{
							al.add (alltests[i]);
							alAlgoExec.add (tmpst.nextToken().trim());
							alGenEx.add(tmpst.nextToken().trim());
						}

					}
					else
					{
						al.add (alltests[i]);
						alAlgoExec.add ("java");
						// Names ending in "_ex" get GenericTester; all others get EgHelperContext.
						if (alltests[i].endsWith ("_ex"))
						{
							alGenEx.add ("GenericTester");
						}
						else
						{
							alGenEx.add ("EgHelperContext");
						}
					}
				}
			}
			// Added once, after the configured tests, whenever at least one test came from
			// getAllTests.
			al.add ("EgDummyTest");
			alAlgoExec.add ("java");
			alGenEx.add ("EgHelperContext");
		}
		
		String[] allSmartTests = thisTesterInfo.getAllSmartTests();
		if (allSmartTests != null && allSmartTests.length > 0)
		{
			for (int i = 0; i < allSmartTests.length; i++)
			{
				// indexOf compares with equals, so a smart test that is already listed, or
				// repeated within allSmartTests, is added only once. Smart test names are not
				// trimmed.
				if (al.indexOf (allSmartTests[i]) < 0)
				{
					al.add(allSmartTests[i]);
					alAlgoExec.add("java");
					// Each smart test that is added runs as GenericTester in "java" mode.
					alGenEx.add("GenericTester");
				}
			}
		}

		
		// The arrays are replaced, not resized, so the previous test list is dropped on each call.
		testNames = new String [al.size()];
		testClasses = new String [al.size()];
		testModes = new String [al.size()];
		
		for (int i = 0; i < al.size(); i++)
		{
			testNames[i]=(String) al.get (i);
			testClasses [i]=(String) alGenEx.get (i);
			testModes [i]=(String) alAlgoExec.get (i);
		}
	}

	/**
	 * Refreshes the tests for this agent.
	 * Downloads new classes, generates testers for the configured tests
	 * and removes the tests that are no longer configured. The thresholder
	 * is created for this agent once it has tests.
	 */
	public void processSectionForThisAgent (String agent, String[] subjects)

	{
		boolean updatedThresholder = false;
	    	// Recomputed on every refresh, so a change in the agent configuration takes effect
	    	// here.
	    	isExternalAgent = new EgAgentInfo("agent").isExternalAgent();

			removeFile(com.eg.EgConfigInfo.webAdapterLockFile);

			String key = null ;		

			// The agents file for this agent, from configInfo.getAgentsFile(local); its subjects
			// decide which tests run.
			IniFile agentsFile = new IniFile(configInfo.getAgentsFile(local));
			ArrayList al = new ArrayList();

			// One flag per entry of currentTestNames, at the same index. Any flag still false
			// after testGenerator marks that test for removal below.
			for (int i = 0 ; i < currentTestNames.size (); i++)
			{
				al.add (new Boolean (false));	/* Set a default value. (none of the tests are in this file) */
			}

			subjects = agentsFile.getSubjects();

			// testsToRun is derived from the subjects just read, so it reflects the current agents
			// file.
			testsToRun = (new EgAgentInfo("agent")).getAllTestsFor(subjects);

			needToDownload = true;
			downloadNewClasses();
			// The flags in al are passed to testGenerator, and its result decides whether
			// updateThresholder runs at the end.
			updatedThresholder = testGenerator(agentsFile, subjects, testNames, testClasses, testModes, al, testsToRun);

			for (int i = 0; i < al.size(); i++)
			{
				// Boolean.equals(false) autoboxes false, so this holds exactly when the flag was
				// left false.
				if (((Boolean)al.get(i)).equals(false))
				{
					String testName = (String)currentTestNames.get(i);

					testerForTest.remove (testName);
					// Every per-test map is cleared while holding the lock on lastUpdateForTest,
					// so code that locks the same object never finds a test half removed.
					synchronized (lastUpdateForTest)
					{
						argumentsForTest.remove (testName);
						measurePeriodForTest.remove (testName);
						lastUpdateForTest.remove (testName);
						
						ht_AgentSelfTestInfo.remove (testName);
						ht_TotalTimeHash.remove (testName);
						ht_FinalTotalTimeHash.remove (testName);
						ht_SleepStartTimeHash.remove (testName);
						ht_TotalSleepTimeHash.remove (testName);
						ht_FinalTotalSleepTimeHash.remove (testName);
						ht_TesterDetailHash.remove (testName);
					}
					
					if (debug) System.out.println("Removing test " + testName);

					// Removing from both lists at i keeps the flags aligned with currentTestNames.
					// The i-- below makes the loop visit the element that shifted into i. With
					// flags [true, false, false], index 1 is removed, i falls back to 0, and the
					// next pass checks what was index 2.
					al.remove (i);
					currentTestNames.remove (i);

					int totalThreads = runningThread.size ();
					// The colon makes the match exact on the test name: "Cpu:" matches "Cpu:host1"
					// but not "CpuLoad:host1".
					String sToMatch = testName + ":";
					for (int cnt = 0; cnt < totalThreads; cnt++)
					{
						String sTestThread = (String) runningThread.get (cnt);
						// Only the first matching entry is removed, because of the break.
						// runningThread and runningTest are removed at the same index, so they
						// stay aligned. The entry is queued in deleteThread.
						if (sTestThread.startsWith (sToMatch))
						{
							synchronized (this)
							{
								runningThread.remove (cnt);
								runningTest.remove (cnt);
								deleteThread.add (sTestThread);
							}
							break;
						}
					}

					synchronized (this) {
						// Decremented once for each removed test, whether or not a running thread
						// entry matched it.
						runningTesters--;
						i--;
					}
				}
			}

			if (debug) System.out.println ("Running Testers " + runningTesters);
			// threadsRunning mirrors whether any tester is still counted after the removals.
			if (runningTesters > 0)
			{
				threadsRunning = true;
			}
			else
			{
				threadsRunning = false;
			}			
			if (updatedThresholder)
			{
				updateThresholder();	//	if any test is removed or added
			}
		
			// Start the thresholder once this agent has tests
			if (currentTestNames.size () > 0 && !startedThresholding)
			{
				// Initialize the Thresholder
				thresholder = new Thresholder (this);
				// The flag stops later refreshes from creating another thresholder for this
				// instance.
				startedThresholding = true;
			}
	}
}
