/*
 * Runs an agent's main control loop against a manager. It first blocks until the db file
 * downloads, then retries a required set of configuration files until all succeed, and after that
 * fetches optional files whose failures are ignored. Next it applies an optional delayed start
 * with a time sync, starts the tester-info thread and reads the detailed-diagnosis mode. It then
 * loops forever: each pass reloads tester settings into the public static fields, rotates logs,
 * syncs time, looks for stalled testers and sets restart triggers. Finally it processes queued
 * file updates by downloading the agents file and topology and applying any changes.
 */
import com.eg.EgInstallInfo;
import com.eg.EgDateInfo;
import com.eg.EgConfigInfo;
import com.eg.BlockedThreadFinder;
import com.eg.EgDebugInfo;
import com.eg.EgMaintenanceInfo;
import com.eg.EgManagerInfo;
import com.eg.IniFile;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class EgMainAgent extends EgAgentCommon
{
	
	/**
	 * Only a default. Every pass of the run loop replaces it with getTimeoutforVMusedPool().
	 */
	public static long timeoutforVMusedpool = 900000L; 
	/**
	 * 15*60*1000 evaluates to 900000. The run loop overwrites it on every pass from
	 * getEgAgentPerfThreadRecheckTime().
	 */
	public static long egAgentPerfThreadTime = 15*60*1000;
	
	public static boolean isComputeForAllTest = false;
	public static boolean esxnetwork_reportDelta = false;
	public static boolean allowHashInDesc = false;
	public static boolean useSpaceInDescriptor=false;
	public static long workingVmIpCachePeriod = 60*60*1000;  // 1 hour
	public static long maxParalleleGRemote = 10;
	public static boolean runNbtTest = false;
	public static boolean bUseJavaSshForRemoteAgent = true ;
	public static boolean bReportVmNameInLowerCase = false; 
	
	public static long maxDDLength = 200000;
	
	/**
	 * TIME_OUT_JavaSsh and TIME_OUT_VmAPI keep whatever units the tester returns.
	 * TIME_OUT_VmConnPool below is the only one that run scales by 1000.
	 */
	public static long TIME_OUT_JavaSsh = 60L; 
	public static long TIME_OUT_UPTIME = 60L*60L; // By default it is 1 hour. 
	public static long UPTIME_FACTOR = 1L;
	public static long TIME_OUT_VmAPI = 120L;
	/**
	 * Default 1800*1000 = 1,800,000. Each pass stores the tester's value multiplied by 1000, so a
	 * tester value of 1800 gives the same number.
	 */
	public static long TIME_OUT_VmConnPool = 1800L*1000L; // In milliseconds
	
	public static String Xmx_Value = "256M";
	/**
	 * The whole array is replaced each pass by getJavaSshPortForVm(), so the default single port
	 * 22 only lasts until the first pass.
	 */
	public static int[] Ssh_Port = new int[]{22};
	public static boolean bRefreshEsxDatastore = true;
	
	/**
	 * The run loop swaps in a new list from getVMHarddiskName() on every pass rather than editing
	 * this one.
	 */
	public static ArrayList al_VMDiskSizeNames = new ArrayList();
	public static String Ssh_key_file_location = "none";	//Default none
	/**
	 * 1L*20L*1000L = 20000. Like the next two values, it is reassigned from the tester settings
	 * each loop pass.
	 */
	public static long TIME_OUT_BrokenVm = 1L * 20L * 1000L;
	/**
	 * 30L*20L*1000L = 600000.
	 */
	public static long FailedVmCachePeriod = 30L * 20L * 1000L;
	public static long VmConnPoolWaitTime = 1L * 60L * 1000L;
	
	public static boolean setProxyForAllAgentCommunication = false;
	public static boolean isInsideviewEnabled = true;
	
	public static boolean isReportVmWithoutUserName = true;
	public static boolean isToResetHardwareForESX = true;
	/**
	 * 1800 * 1000 is computed in int (1,800,000, within int range) and then widened to long. It is
	 * overwritten from getvSphreRefreshRate() each pass.
	 */
	public static long timeToResetHardwarESX = 1800 * 1000; //30 min
	
	public long nextRouteTime = 0;
	/**
	 * Gates the console messages printed while diffing a newly downloaded agents file against the
	 * local one.
	 */
	public boolean debug =  EgDebugInfo.getAgentdebug();	
	/**
	 * After processSectionForThisAgent, a value of zero or less makes run re-queue both configFile
	 * entries so a later pass tries again.
	 */
	public int runningTesters = 0;
	public static boolean isDDB4Measure = true;
	public static long measureTimeOutForDD = 60*1000; //1 minute
	
	public static boolean isProxySet = false;
	/**
	 * Applied through setProxy only when both isProxySet and setProxyForAllAgentCommunication are
	 * true once startup has finished.
	 */
	public static String proxyHost = null,proxyPort = null;
	
	public static boolean isEncryptionRequired = false;
	
	public static boolean isVmwareExecForInternalAgent = false;
	public static boolean isVmwareExecForAgentless = false;
	public static boolean isReportClusterPerformance = true;
	public static long agentMaxBurst = 50L;
    /**
     * Because it starts at 0, the very first loop pass already meets the 7-day rotation condition.
     * Size-based rotation of error_log also resets it.
     */
    public long lastErrorFileChangeTime = 0;
    public static boolean aesEncrypt = false;
    
    /**
     * Starting at 0 means virtual info is sent on the first loop pass, then whenever a quarter day
     * has elapsed.
     */
    public long lastVirtualReported = 0;
    
    public static boolean vSphereFailureRestartRequired = false;
    public static long vSphereFailureRestartTime = 3600L*1000L; // In milliseconds
    
    public static boolean vmConnPoolUseUsedPool = false;
    
    /**
     * When detailed diagnosis is enabled at startup, run copies this value into managerIp and
     * copies port into managerPort.
     */
    public static String mgrIp;
    public static String port="8080";
    public com.eg.EgConfigInfo configInfo;
    
    /**
     * local and remote are passed to the configInfo getters to pick the agent-side path or the
     * manager-side path of the same file.
     */
    public String local = "agent";
	public String remote = "manager";
	
	private String entity = "EgMainAgent";
	/**
	 * Passed to every EgTesterInfo constructed in run.
	 */
	private String whoami = local;
	/**
	 * A new temp path is created for each agents-file download attempt. It is then renamed into
	 * place, or discarded after a failure or when no difference is found.
	 */
	private String egAgentTempConfigFile;
    /**
     * While false, a downloaded agents file is renamed straight into place without diffing. After
     * a failed download, the existing local agents file is reused instead.
     */
    private boolean threadsRunning = false;
    
	public long downloadAPMFileTime;
	public long downloadDiscoveryHelperFileTime;
	public long downloadExcaliburFileTime;
	public long downloadGeoXmlFileTime;
	public long downloadservicsFileTime;
	public long downloadtestParamFileTime;
	public long downloadextDiscoveryFileTime;
	public long downloadcontAppDiscoveryFileTime;
	public long downloadTrapPriorityFileTime;
	
	public String ipList;
	public String hostName =  EgInstallInfo.getHostName(true);
	/**
	 * The baseline that hasIpChanged compares against. While it is null, no IP change is ever
	 * reported.
	 */
	public static String[] ipAddresses = null;
	
	/**
	 * speriod is the minimum gap between two agents-file downloads. lperiod is the normal idle
	 * sleep. Both pass through threadSleep with the 6-hour cap.
	 */
	private long speriod;
	private long lperiod;
	
	public TestInfoThread testInfoThread;
	public DownloadTest downloadTest;
	
	private  EgDateInfo dateInfo;
	public long lastConnectionTime; 
	public long lastUpdateTime;
	private String agent_File;
	private String agent_TempFile;
	public String[] configFile;
	
	/**
	 * After each matching download, run copies lastMgrFileDownloadTime into these per-file times.
	 */
	public long downloadTestFileTime, downloadAutoUpgradeFileTime, downloadWebServiceFileTime, lastMgrFileDownloadTime;
	/**
	 * Holds config file paths that need handling. run scans it for egTopologyConfigFile and
	 * egAgentConfigFile, then replaces it with an empty list under the instance lock.
	 */
	public ArrayList filesToUpdate = new ArrayList();
	/**
	 * The default is 10,000. Each pass stores getNetstatCacheTime()*1000L, so the tester supplies
	 * seconds; for example, 30 becomes 30000.
	 */
	public static long netstatCacheTime = 10*1000;
	
	public  long compositeFileDownloadTime = 0;
	public  long threshFileDownloadTime = 0;
	public  long infoGroupFileDownloadTime = 0;
	
	public long dbFileDownloadTime, aggFileDownloadTime;
	/**
	 * Maps a test name to a Long last-update time. A value of 0 is skipped. A gap of 30 minutes or
	 * more restarts that tester. The map is iterated while holding its own lock.
	 */
	public Hashtable lastUpdateForTest = new Hashtable();
	
	public EgAgentTimer timer;
	/**
	 * Both start at 0, so the first loop pass runs the hourly time sync and the daily encryption
	 * refresh.
	 */
	private long lastTimerUpdate = 0;
 	private long lastEncryptUpdate = 0;
 	
	public long testerSuspendPeriod = 500L;
	
	public static String managerIp ="";
	public static String managerPort="";
	/**
	 * The detailed-diagnosis state comes from a mode string "normal,bad". For "0,5", normalFreq=0
	 * and badFreq=5, and badFlag becomes true because normalFreq is 0.
	 */
	public static boolean ddEnabled = false;
	public static int normalFreq=0;
	public static int badFreq =0;
	public static boolean badFlag = false;
    public String ddMode="";
    /**
     * Reset whenever detailed diagnosis is re-read, which happens at startup when enabled and then
     * once a day.
     */
    public long lastDDUpdate  = 0; 
	public static EgMgrUpload mgrUpload = null;
	public static boolean  startedMainAgent = false;
	public static EgMaintenanceInfo maintenancePeriod=null;
	public static long maxLineCount = 10000;
	public static long ddMaxLineSize = 1000000;
	/**
	 * Reports true when the host's current address list differs from ipAddresses: the lengths
	 * differ, or some current address is missing from the stored list. Order is ignored, so stored
	 * {a,b} against current {b,a} gives false, while {a,c} gives true. It does not update
	 * ipAddresses itself.
	 */
	private boolean hasIpChanged(){
		String []  tmpIPs = getIpAddressesOfHost();
		if (tmpIPs == null)
			return false;
		// With no baseline stored yet, any current list counts as unchanged.
		if ((ipAddresses == null) && (tmpIPs != null))
			return false;
		// Reached only when both lists are non-null.
		if (tmpIPs.length != ipAddresses.length)
			return true;
		// Both lists have equal length here, so every current address must appear among the stored
		// ones.
		for (int i = 0; i < tmpIPs.length; i++){
			boolean found = false;
			for (int j = 0; j < ipAddresses.length; j++){
				if (ipAddresses[j].equals(tmpIPs[i])){
					found = true;
					break;
				}
			}
			if (!found)
				return true;
		}
		return false;
	}
	/**
	 * The shell's $PPID is the process that launched it, which is this JVM, so the first output
	 * line is parsed as the JVM's pid. Any exception falls back to getPID2: a missing shell, no
	 * output (readLine returns null and trim throws) or a non-numeric line.
	 */
	private String getPID(){
		int ret =-1;
		try{
			String [] commands = {"/bin/sh", "-c", "echo $PPID"};
			Process p = Runtime.getRuntime().exec(commands);
			BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			int returned=-1;
			String line;
			returned = new Integer(in.readLine().trim()).intValue();
			while ((line=in.readLine()) != null);
			try{
				in.close();
			}catch (Exception e){	
			}

			p.waitFor();

			ret = returned;
		}catch (Exception e){
			return getPID2();
		}
		return ""+ret;
	}
	/**
	 * Lists processes and keeps the line that starts with the shell's own pid ($$). The second
	 * column of that line, the parent pid, is the JVM. Any failure returns null instead of a
	 * number.
	 */
	private String getPID2(){
		int ret =-1;
		try{
			String [] commands = {"/bin/sh", "-c", "ps -e -o pid,ppid,user,args | grep \"^$$ \""};
			Process p = Runtime.getRuntime().exec(commands);
			BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			int returned = -1;
			String line;
			line = in.readLine().trim();
			StringTokenizer st = new StringTokenizer(line);
			// The columns follow the -o order pid,ppid,user,args, so the token after the pid is
			// the parent pid.
			st.nextToken(); // skip the pid column
			returned = new Integer(st.nextToken()).intValue(); // parent pid
			while ((line=in.readLine()) != null);
			try{
				in.close();
			}catch (Exception e){	
			}

			p.waitFor();
			ret = returned;
		}catch (Exception e){
				return null;
		}
		return ""+ret;
	}
	
	/**
	 * Appends a single "agent_pid=<pid>" line to bin/.eGurkha_pid under the given path. Because
	 * FileWriter is opened in append mode, repeated calls add further lines. Any write failure
	 * ends the JVM with status -1.
	 */
	private void writePID(String pid,String path){
		String filename = path+"/bin/.eGurkha_pid";
		FileWriter writer = null;
		try{
			writer = new FileWriter(filename,true);
			String text="";
			text="agent_pid="+pid;
			writer.write(text);
			writer.write("\n");
			writer.flush();
			writer.close();
			writer = null;
		}catch (Exception e1){
			System.out.println("Failed to write pid to file "+e1.toString());
			System.exit(-1);
		}
	}
	
  public void run()
  {
  	boolean isFirst = true;
  	long lastCheckTime = 0;
  	long now = 0;
  	// The upper bound handed to every threadSleep call in the loop: 6 hours in milliseconds.
  	long maxSleep = 6 * EgConfigInfo.msecPerHour;
  	
  	try{
  		// Both temp files are created in configInfo.tmpDir only to obtain unique paths, which are
  		// kept in fields. Failing to create them ends the process.
  		File tempFile = new File(configInfo.tmpDir);
  		agent_File = File.createTempFile("Eg_",".ini",tempFile).getAbsolutePath();
  		agent_TempFile = File.createTempFile("Eg_",".ini",tempFile).getAbsolutePath();
  	}catch (Exception e){
  		logToErrorFile("ERROR",entity,
  				" Failed to create temp file ");
  			System.exit(-1);
  	}
  	removeFile(egAgentTempConfigFile);
  	removeFile(agent_TempFile);
  	removeFile(agent_File);
	
  	/* first check if manager is available. If not, wait for it 
  	* and try again.
  	*/
  	System.out.println("Attempting to connect to the manager using gzip "+EgConfigInfo.useGzip);
  	// Nothing else starts until the db file arrives. In a cluster, a manager switch retries at
  	// once without waiting; otherwise waitForManagerStartup runs before the next attempt.
  	while (!getHttpFileFromMgr(configInfo.getDbFile(remote),
  			configInfo.getDbFile(local))){
  		if (EgInstallInfo.isClusterSupported){
  			helper.switchManager();
  			/* If the manager has changed, do not wait.
  			 * Try connecting to the new manager
  			 */
  			if (helper.managerChangeOccured){
  				continue;
  			}
  		}
  		waitForManagerStartup();
  	}
  	// Time of the first load of the db file
  	System.out.println("After first connect to the manager - gzip is "+EgConfigInfo.useGzip);
  	// Right after the first successful download, lastMgrFileDownloadTime describes the db file.
  	dbFileDownloadTime = lastMgrFileDownloadTime;
  	// retry the whole set until every file has been downloaded
  	while (!getHttpFileFromMgr(configInfo.getThresholdsFile(remote),
  			configInfo.getThresholdsFile(local))
  			|| !getHttpFileFromMgr(configInfo.getTestsFile(remote),
  			configInfo.getTestsFile(local))
  			|| !getHttpFileFromMgr(configInfo.getApmFile(remote),
  			configInfo.getApmFile(local))
  			|| !getHttpFileFromMgr(configInfo.getAggregateFile(remote),
  			configInfo.getAggregateFile(local))
  			|| !getHttpFileFromMgr(configInfo.getCompositeFile(remote),
  			configInfo.getCompositeFile(local))
  			|| !getHttpFileFromMgr(configInfo.getAutoUpgradeFile(remote),
  			configInfo.getAutoUpgradeFile(local))
  			|| !getHttpFileFromMgr(configInfo.getMaintenancePeriodsFile(remote),
  			configInfo.getMaintenancePeriodsFile(local))){
  		if (EgInstallInfo.isClusterSupported){
  			helper.switchManager();
  			/* If the manager has changed, do not wait.
  			 * Try connecting to the new manager
  			 */
  			if (helper.managerChangeOccured){
  				continue;
  			}
  		}
  		waitForManagerStartup();
  	}
  	// Built only after the required loop, so the maintenance periods file has already been
  	// fetched.
  	maintenancePeriod = new EgMaintenanceInfo("agent");

  	
  	// These downloads are best effort: their return values are ignored, so a failure here does not
  	// hold up startup.
  	getHttpFileFromMgr(configInfo.getWebServiceFile(remote),
  			configInfo.getWebServiceFile(local));
  	getHttpFileFromMgr(configInfo.getDiscoveryHelperFile(remote),
  			configInfo.getDiscoveryHelperFile(local));
  	// All three times take the timestamp left by the most recent download, the discovery helper
  	// file, not the times of their own files.
  	aggFileDownloadTime = lastMgrFileDownloadTime;
  	compositeFileDownloadTime = lastMgrFileDownloadTime;
  	threshFileDownloadTime = lastMgrFileDownloadTime;
  	getHttpFileFromMgr(configInfo.getExcaliburFile(remote),
  			configInfo.getExcaliburFile(local));
  	getHttpFileFromMgr(configInfo.getInfoGroupFile(remote),
  			configInfo.getInfoGroupFile(local));
  	getHttpFileFromMgr(configInfo.getGeoFile(remote),
  			configInfo.getGeoFile(local));
  	getHttpFileFromMgr(configInfo.getContrzedAppsFile(remote),
  			configInfo.getContrzedAppsFile(local));

//Time of load
    downloadcontAppDiscoveryFileTime = lastMgrFileDownloadTime;
    getHttpFileFromMgr(configInfo.getServicesFile(remote),
  			configInfo.getServicesFile(local));
//Time of load
    downloadservicsFileTime = lastMgrFileDownloadTime;
    getHttpFileFromMgr(configInfo.getTestParamFile(remote),
  			configInfo.getTestParamFile(local));
//Time of load
    downloadtestParamFileTime = lastMgrFileDownloadTime;
	getHttpFileFromMgr(configInfo.getExtDiscoveryFile(remote),
  			configInfo.getExtDiscoveryFile(local));
	//Time of load
	downloadextDiscoveryFileTime = lastMgrFileDownloadTime;
	getHttpFileFromMgr(configInfo.getTrapPriorityFile(remote),
  			configInfo.getTrapPriorityFile(local));
	//Time of load
	downloadTrapPriorityFileTime = lastMgrFileDownloadTime;

  	reinitSleepTimes();
  	
  	try{
  		   
  		// AgentDelayedStartTime is read in seconds and converted to milliseconds; for example,
  		// "30" becomes 30000. A non-numeric value parses to 0, meaning no delay.
  		// agentDelayStartTime is overwritten only when the value is non-blank, and any exception
  		// while reading sets it to 0.
  		IniFile egAgentTests = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini");
		  if (egAgentTests != null) {
		  	String agentDelayedStartTime = egAgentTests.getValue("AGENT_SETTINGS", "AgentDelayedStartTime");
		  	if(agentDelayedStartTime != null && agentDelayedStartTime.trim().length() > 0) {
		  		agentDelayedStartTime = agentDelayedStartTime.trim();
		  		long timeInNum = 0;
		  		try {
		  			timeInNum = Long.parseLong(agentDelayedStartTime);
		  		}catch (Exception e) {
		  		}
		  		
		  		agentDelayStartTime = timeInNum * 1000;
		  	}
		  }
    }catch (Exception e){
    	agentDelayStartTime = 0;
    }

    // Time sync is required only on the delayed-start path. Each loop below repeats until
    // syncAgentTime succeeds.
    if(agentDelayStartTime > 0) {
    	try {
    		logToErrorFile("Info", "EgMainAgent", "Agent delay start applied with secs =>" + (agentDelayStartTime/1000) + " and Current system time =>" + new Date());
    		Thread.currentThread().sleep(agentDelayStartTime);
    		logToErrorFile("Info", "EgMainAgent", "Agent delay start end with secs =>" + (agentDelayStartTime/1000) + " and Current system time =>" + new Date());
    	}catch(Exception e) {

    	}
    	// When a manager is available for upload, failures switch managers and retry at once on a
    	// change. Without one, the loop just waits for the manager and retries.
    	EgManagerInfo manager = helper.getManagerToUpload(this);
    	if (!timer.syncAgentTime()){
    		if (manager != null){
    			while (true){
    				if (timer.syncAgentTime())
    					break;
    				else{
    					helper.switchManager();
    					if (helper.managerChangeOccured){
    						continue;
    					}
    				}
    				waitForManagerStartup();
    			}
    		}else{
    			while (true){
    				if (timer.syncAgentTime())
    					break;
    				waitForManagerStartup();
    			}
    		}
    	}
    }
  	//	 start the testInfo thread
  	startedMainAgent = true;
  	testInfoThread = new TestInfoThread(this);
  	testInfoThread.start();
  
  	downloadTest = new DownloadTest(this);

  	downloadTest.reset();

	// The same startup timestamp is stored in all of these download times.
	long tmpTime = System.currentTimeMillis();
	downloadTestFileTime = tmpTime;
  	downloadAutoUpgradeFileTime = tmpTime;
  	downloadWebServiceFileTime = tmpTime;
  	downloadDiscoveryHelperFileTime = tmpTime;
  	downloadExcaliburFileTime = tmpTime;
  	downloadGeoXmlFileTime = tmpTime;
  	downloadAPMFileTime = tmpTime;
  	infoGroupFileDownloadTime = tmpTime;
 
  	// At startup the mode must have exactly two comma-separated values. For "5,1", normalFreq=5,
  	// badFreq=1 and badFlag=false. Any other token count only logs a warning and leaves the
  	// previous values.
  	ddEnabled = timer.getDetailedDiagnosis();
  	
  	if (ddEnabled){
  		managerIp = mgrIp;
  		managerPort = EgMainAgent.port;
  		lastDDUpdate  = System.currentTimeMillis();
  		ddMode = timer.getMode(ddEnabled);

  		StringTokenizer st = new StringTokenizer (ddMode, ",");
  		if(st.countTokens() != 2)
  		{
  			//Some problem exists
  			logToErrorFile("Warn",entity,"Detailed diagnosis mode != 2 problem");
  		}
  		else
  		{
  			normalFreq =Integer.parseInt( st.nextToken());
  			badFreq = Integer.parseInt(st.nextToken());
  			if (normalFreq == 0)
  				badFlag = true;
  			else
  				badFlag= false;
  		}
  		
  	}else{
  		logToErrorFile("Warn",entity,"Detailed Diagnosis is not enabled with this agent");
  	}
  	
  	getTestInfo();
  	
  	if(isProxySet && setProxyForAllAgentCommunication){
    	setProxy(proxyHost,proxyPort);
    }
    	// Both flags start true, so the first pass that finds queued files fetches the topology
    	// and the agents file.
    	boolean updateAgents = true;
    	boolean updateTopology = true;
  		String errorLog = EgInstallInfo.getInstallDir() + "/agent/logs/error_log";
  		while (true){
  			// The agent config upload is retried at the top of each pass until upload() returns
  			// true.
  			if (  writeAgentConfig && uploadAgentInfo.upload() ){
  				writeAgentConfig = false;
  			}
  			
  			now = System.currentTimeMillis();
  			downloadNewClasses();
			
	  		//Error_log 5 MB.
	  		File fErrorLog = new File(errorLog);
			// error_log is renamed to error_log.1 once it reaches 5,000,000 bytes. Recording the
			// time also restarts the 7-day rotation count.
			if (fErrorLog.exists()){
				long length = fErrorLog.length();
				if (length >= 5000000){//check whether 5MB or not
					EgInstallInfo.fileRename(errorLog, errorLog+".1");
					lastErrorFileChangeTime = now;
					logToErrorFile("INFO", entity, "log recreated at "+new java.util.Date());
				}
			}
			EgTesterInfo tester = null;
  			// A fresh EgTesterInfo is built on every pass, so edited settings reach the static
  			// fields below without restarting the agent.
  			tester = new EgTesterInfo(whoami);
  			vSphereFailureRestartRequired = tester.getvSphereFailureRestartRequired();
  			vSphereFailureRestartTime = tester.getvSphereFailureRestartTime();
  			vmConnPoolUseUsedPool = tester.getVmConnPoolUseUsedPool();
  			timeoutforVMusedpool = tester.getTimeoutforVMusedPool();
			esxnetwork_reportDelta = tester.isEsxnetworkReport();
			allowHashInDesc = tester.getAllowHashInDescriptor();
			insideViewDebugs = tester.getInsideViewDebugs();
			intersectingThresholds = tester.getIntersectingThresholds();		
			isPreciseWindow = tester.getPreciseWindow();
			vcClusterReservation = tester.getVCClusterReservations();
			
			isDDB4Measure = tester.isDDb4Measure();
	  		measureTimeOutForDD = tester.getMeasureTimeOutForDD();
			useSpaceInDescriptor = tester.getSpaceInDescriptor();
			
			maxParalleleGRemote = tester.getMaxParalleleGRemote();
			workingVmIpCachePeriod = tester.getWorkingVmIpCachePeriod();
			useShellForRemoteWindows = tester.isUseShellForRemoteWindows();
			TIME_OUT_EsxHealthCheck = tester.getTimeOutForEsxHealthCheck();
			WmiInsideViewPort = tester.getWmiInsideViewPort();
			runNbtTest = tester.getRunNbtTest();
			isVmwareExecForInternalAgent = tester.isVmwareExecForInternalAgent();
			isReportClusterPerformance = tester.isReportClusterPerformance();
			
			isVmwareExecForAgentless = tester.isVmwareExecForRemoteAgent();
			
			maxVmConns = tester.getMaxConnsForVmConnPool();
			maxConCurrVmConns = tester.getMaxConcurrentConnsForVmConnPool();

			TIME_OUT_VmAPI = tester.getTimeOutForVmAPI();
			// The tester value is in seconds and is stored in milliseconds; for example, 120
			// becomes 120,000.
			TIME_OUT_VmConnPool = (1000L * tester.getTimeOutForVmConnPool());

			TIME_OUT_JavaSsh = tester.getTimeOutForJavaSsh();
			bUseJavaSshForRemoteAgent = tester.hasToUseJavaSshForRemoteAgent();
			bReportVmNameInLowerCase = tester.hasToReportVmNameInLowerCase();
			
			Xmx_Value = tester.getDsRefreshXmxValue();
			Ssh_Port = tester.getJavaSshPortForVm();
			
			bRefreshEsxDatastore = tester.isToRefreshEsxDatastore();
			al_VMDiskSizeNames = tester.getVMHarddiskName();
			
			Ssh_key_file_location = tester.getEgJavaSSHKeyFile();
			
			TIME_OUT_BrokenVm = tester.getFailedVMBrokenTimeOut();
			FailedVmCachePeriod = tester.getFailedVmCachePeriod();
			
			VmConnPoolWaitTime = tester.getWaitTimeForVmConnPool();
			aesEncrypt = tester.getEncryptUsingAES();	// AES config
			maxDDLength = tester.getMaxDDLength();
			maxLineCount = tester.getMaxLineCount();
		    ddMaxLineSize = tester.getDDMaxLineSize();
		
		  ddMaxSizePerFile = tester.getDDMaxSizePerFile();
		  // Seconds become milliseconds; for example, 15 becomes 15,000.
		  netstatCacheTime = tester.getNetstatCacheTime()*1000L;
		  agentMaxBurst = tester.getMaxBurst();
			noThresholdTests = tester.getNoThresholdTests();
			testerSuspendPeriod = tester.getTesterSuspendPeriod();
			vmgGetCpuCachePeriod = tester.getVmgGetCpuCachePeriod();
			isDDOptimized=tester.isDDOptimizationEnabled();		
		    isVmCombinedExec = tester.isVmCombinedExecEnabled();
		    vmCombinedCachePeriod = tester.getVmCombinedCachePeriod();
			isCaseSensitiveConfigCompare = tester.isCaseSensitiveConfigCompare();	
			isManagerConfigEnabled = tester.isManagerConfigEnabled();
			isCacheResultEnabled  = tester.isCacheResultEnabled();
			eGRemoteTimeout = tester.getEgRemoteTimeout();
			managerVersion = tester.getManagerVersion();
			isMoreInfoForXen = tester.isMoreInfoForXen();
			publishedAppsRediscoverPeriod = tester.getPublishedAppsRediscoverPeriod();
			excludedAppsList = tester.getExcludedApps();
			whiteListAppsList = tester.getWhiteListApps();
			agentHeartbeatFreq = tester.getAgentHeartbeatFrequency();
			rcHeartbeatFreq = tester.getRCHeartbeatFrequency();
			isAgentHeartbeatEnabled = tester.isAgentHeartbeatEnabled();
			isReportByMsecs = tester.isReportByMsecs();
			isShowFullName = tester.isShowFullName();
			isShowUsernameInLowercase = tester.isShowUsernameInLowercase();
			egAgentPerfThreadTime = tester.getEgAgentPerfThreadRecheckTime();
			isComputeForAllTest = tester.isComputeForAllTest();
			setProxyForAllAgentCommunication = tester.isProxyForAllAgentCommunication();
			isInsideviewEnabled = tester.isInsideViewEnabled();
			
			isReportVmWithoutUserName = tester.isReportVmWithoutUserName();
			isToResetHardwareForESX = tester.isResetHardwareForEsx();
			timeToResetHardwarESX = tester.getvSphreRefreshRate();
			hasIPChangedToRestartAgent = tester.hasIPChangedToRestartAgent();
			getCpuExecMemory = tester.getGetCpuExecMemory();
			isEvaluateICANetworkLatency = tester.isEvaluateICANetworkLatency();
			isAppPidOptimization = tester.isAppPidOptimization();
	        isCitrixGeoEnabled = tester.isCitrixGeoEnabled();
	        
	        //Display command line description in process details reported by eg agent
	        isShowProcessDesc = tester.isShowProcessDescription();
	        processNameDescHash = tester.getProcessDescription();
	        
	      	TIME_OUT_UPTIME = tester.getTimeOutForUptime();
	      	UPTIME_FACTOR = tester.getUptimeFactor();
	      	
	      	isPSSignedScriptEnabled = tester.isPSSignedScriptEnabled();
	      	
	      	vmAgentRequestTimeout = tester.getVmAgentRequestTimeout();
	      	
	      	isToCopyInsideViewExeToVms = tester.isToCopyInsideViewExeToVms();
	      	
	      	vcOutStandTaskTimeout = tester.getVCOutStandingTaskMaxTime();
	      	
	      	browserUtilRefresh = tester.getBrowserUtilRefresh();
	      	
	      	trimProcessToSize = tester.getTrimProcessToSize(); 
	      	hasChgMgrIPorDNSRestartRequiredTime = tester.getChgMgrIPorDNSRestartRequiredTime();
	      	hasChgMgrIPorDNSRestartRequired = tester.getChgMgrIPorDNSRestartRequired();
	      	msmtTimeAfterTestExecution = tester.getTeststoComputeMsmtTimeAfterTestExecution();
	      	maxTimer = tester.getMaxTimer();
	      	eGPushServerThreads = tester.getEGPushServerThreads(); 
	     
	      	
	      	// maxTimer is in seconds, and the clock difference is in milliseconds divided by 1000.
	      	// A difference of -125,000 ms is 125 s, which exceeds a maxTimer of 120, so the
	      	// process exits with status 0. A maxTimer of 0 or less disables the check.
	      	if( maxTimer > 0){
	      		long timeDiff = EgDateInfo.getTimeDiff();
	      		if( Math.abs(timeDiff)/1000 > (maxTimer)){
	      			//Need to stop the agent and print in console 
	      			System.out.println("OOps!! Agent failed to get valid time from eG Manager!!!!");
	      			System.exit(0);
	      		}
	      		
	      	}
	      	
	      	VmInfo.maxVmgThreads = tester.getMaxVmgThreads();
	      	VmInfo.CACHE_PERIOD_getVmGuestsInfo = tester.getCachePeriod_VmGuestsInfo();
	      	VmInfo.CACHE_PERIOD_getVCVmGuestsInfo = tester.getCachePeriod_VCVmGuestsInfo();
	      	VmInfo.CACHE_PERIOD_getLoggedOnUsers = tester.getCachePeriod_LoggedOnUsers();
	      	VmInfo.CACHE_PERIOD_getOsInfo = tester.getCachePeriod_OsInfo();
	      	VmInfo.commandTimeOut = tester.getVmgCommandTimeOut();
	      	VmInfo.strVmGuestsScriptFile = tester.getVmGuestsScript();
	      	VmInfo.bDebugEnabled = tester.isVmDebugEnabled();
	      	
	      	VmInfo.JavaSshTimeOut = tester.getTimeOutForJavaSsh();
			VmInfo.bUseJavaSsh = tester.hasToUseJavaSshForVm();
			VmInfo.bUseDnsNameForVmGetInfo = tester.hasToUseDnsNameForVmGetInfo();
	      	
			VmInfo.isToEncryptVmAgentData = tester.hasToEncryptVmAgentData();
	      	VmInfo.lparCommandTimeOut = tester.getLparCommandTimeOut();
	      	VmInfo.LparSshTimeOut = tester.getTimeOutForLparSsh();
	      	
	      	// Called only after every VmInfo setting for this pass has been assigned.
	      	VmInfo.print();
	      	
	      	maxDockerThreads = tester.getMaxDockerThreads();
			EgTimesyncforEsxUptime = tester.getEgTimesyncforEsxUptime();
			
			isAgentListenOnPort = tester.isRemoteAgentPortEnabled();
			remoteAgentPort = tester.getRemoteAgentPort();			
			snmpRetries = tester.getSNMPRetries();
			snmpExecThread = tester.getValueForSNMPExec();
			jvmBlockedThreadRestartRequired = tester.getJvmBlockedThreadRestartRequired();
			maxJvmThreadBlockedCount = tester.getJvmBlockedCount();
			
      		// A route object is built on each pass where network correlation is enabled.
      		if (now >= nextRouteTime){
      			boolean doROUTE = false;
      			if (tester.getNetworkCorrelation()){
      				EgAgentRoute route = new EgAgentRoute(this);
      			}
      		}
  	  		EgTesterInfo nextTester = null;

			// Once an hour: resync time, repeat the maxTimer exit check against the new
			// difference, then look for stalled testers.
			if (now-lastTimerUpdate >= configInfo.msecPerHour){
				timer.syncAgentTime();
				
				//	if configured max timer has been reached,do not wait for sometime like others but stop immediately
				if( maxTimer > 0){
		      		long timeDiff = EgDateInfo.getTimeDiff();
		      		
		      		if( Math.abs(timeDiff)/1000 > (maxTimer)){
		      			//Need to stop the agent and print in console 
		      			System.out.println("OOps!! Agent failed to get valid time from eG Manager!!!!");
		      			System.exit(0);
		      		}
		      		
		      	}
				lastTimerUpdate = now;
				synchronized (lastUpdateForTest){
					Enumeration e = lastUpdateForTest.keys();
					while (e.hasMoreElements()){
						String testName = (String) e.nextElement();
						Long tmp = (Long)lastUpdateForTest.get(testName);
						if (tmp.longValue() == 0) continue;
						long lastUpdate = tmp.longValue();
						long timeGapTester = now - lastUpdate;
						// 30 minutes is the stall limit. A test last updated 40 minutes ago calls
						// restartTester(name, 2,400,000).
						if (timeGapTester>= 30*configInfo.msecPerMin){
							restartTester(testName,timeGapTester);
						}
					}
				}
			}
			
			// Both bounds are passed in milliseconds (1.5 days and 0.5 days). The license check
			// runs once the time since lastConnectionTime reaches the returned period.
			long period = getNextPeriod(1.5*configInfo.msecPerDay, 0.5* configInfo.msecPerDay);
			
			if (now - lastConnectionTime >= period){
				checkLicense();
	 		} 
			
			// rotate the error file every 7 days
			if (now-lastErrorFileChangeTime >= 7*configInfo.msecPerDay){
				try{
					File src = new File(this.configInfo.egAgentErrorFile);
					File dest = new File(this.configInfo.egAgentErrorFile+".1");
					if (dest.exists()) dest.delete();
					if ( EgInstallInfo.fileRename(src, new File(this.configInfo.egAgentErrorFile+".1"))){
						try{
							new File(this.configInfo.egAgentErrorFile).delete();
							logToErrorFile("INFO", entity, "log recreated at "+new java.util.Date());
						}catch (Exception e){}
						lastErrorFileChangeTime = now;
					}
				}catch(Exception e){e.printStackTrace();}
			}
			// The encryption flag is refreshed from the timer at most once a day.
			if (now-lastEncryptUpdate >= configInfo.msecPerDay){
				isEncryptionRequired = timer.getEncryption();
				lastEncryptUpdate = now;
			}
	
			// Skipped once a restart is pending. The checks run in order: the Vm25Connection flag,
			// then performance metrics, then datastore metrics. The first one that triggers sets
			// toRestart and skips the rest.
			if (!toRestart && vSphereFailureRestartRequired){
				try{
					long nowTime = System.currentTimeMillis();
					
					if (Vm25Connection.needToRestartAgent){
						Vm25Connection.needToRestartAgent = false;
						toRestart = true;
						// The local time written is 15 minutes before now, the same offset used by
						// every restart trigger in this loop.
						writeCurrentLocalTime(nowTime - (15*EgConfigInfo.msecPerMin));
						logToErrorFile("WARN","MainAgent","vSphere connection LockMap issue. So restart the eGAgent");
					}else{
					
					// Reached only when needToRestartAgent was not set; checks the collected metrics.
					toRestart = isAnyVsphereMonitoringFailed(VmEsx3iBaseReal.ht_vSphereURLSuccessTime ,VmEsx3iBaseReal.ht_vSphereURLActiveTime);
					if(toRestart){
						writeCurrentLocalTime(nowTime - (15*EgConfigInfo.msecPerMin));
						logToErrorFile("WARN","MainAgent","vSphere monitoring - performance metrics are not collected. So restart the eGAgent");
					}
					else{
						toRestart = isAnyVsphereMonitoringFailed(EsxDiskUsageRealTest.ht_vSphereURLSuccessTime ,EsxDiskUsageRealTest.ht_vSphereURLActiveTime);
						if(toRestart){
							writeCurrentLocalTime(nowTime - (15*EgConfigInfo.msecPerMin));
							logToErrorFile("WARN","MainAgent","vSphere monitoring - datastore metrics are not collected. So restart the eGAgent");
						}
					}
					}
					
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			try{
				// Any non-null count below maxJvmThreadBlockedCount cancels the restart, and so
				// does an exception from getBlockedCount. With a limit of 10, counts {3,12} give
				// no restart, while {12,15} restart the agent.
				if (!toRestart && jvmBlockedThreadRestartRequired && maxJvmThreadBlockedCount > 0) {
					BlockedThreadFinder blockedThreadFinder = BlockedThreadFinder.getInstance();
					Integer[] blockedCount = null;
					boolean restart = true;
					try {
						blockedCount = blockedThreadFinder.getBlockedCount();
						if (blockedCount != null && blockedCount.length > 0) {
							for (Integer eachBlockedCount : blockedCount) {
								if (eachBlockedCount != null && eachBlockedCount.intValue() < maxJvmThreadBlockedCount) {
									restart = false;
								}
							}	
						}
					}catch(Exception e) {
						e.printStackTrace();
						restart = false;
					}
					
					if (restart == true) {
						toRestart = true;
						long nowTime = System.currentTimeMillis();
						writeCurrentLocalTime(nowTime - (15*EgConfigInfo.msecPerMin));
						logToErrorFile("WARN","MainAgentHelper","eGAgent has reached the maximum java thread blocked count!. So restart the eGAgent");
					}
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
			// call the manager after every 24 hrs. 
			if (now-lastDDUpdate >= configInfo.msecPerDay){
	  			ddEnabled = timer.getDetailedDiagnosis();
				lastDDUpdate = now;
				if (ddEnabled){
					synchronized (timer){
						ddMode = timer.getMode(ddEnabled);

						StringTokenizer st = new StringTokenizer (ddMode, ",");
						if(st.countTokens() >= 2)
						{
							normalFreq =Integer.parseInt( st.nextToken());
							badFreq = Integer.parseInt(st.nextToken());
							if (normalFreq == 0)
								badFlag = true;
							else
								badFlag= false;
						}
					}
				}
			}

			// send the virtual info every 6 hours
			if( now - lastVirtualReported >= configInfo.msecPerDay/4) {
				timer.sendVirtualInfo(ipList,configInfo);
				lastVirtualReported = now;
			}
			
			// if ipAddress has changed, trigger an agent restart
			now = System.currentTimeMillis();
			if (now - lastIpCheckTime >= ipCheckTimeout){
				if (hasIpChanged()){
					toRestart = true;
					writeCurrentLocalTime(now - (15*EgConfigInfo.msecPerMin));
				}
				// The next check is timed from when this check finished. ipAddresses is not
				// updated here.
				lastIpCheckTime = System.currentTimeMillis();
			}

			if ( hasChgMgrIPorDNSRestartRequired == true ) {
				long uploadTime = EgMainAgent.mgrUpload.lastSuccessfulUploadTime;
				long uploadTryTime = EgMainAgent.mgrUpload.lastUploadAttemptTime;

				// A restart requires three things: a positive threshold, the last successful
				// upload older than it, and an attempt within it. With a threshold of 600,000, a
				// success 900,000 ms ago plus an attempt 60,000 ms ago triggers a restart.
				if (hasChgMgrIPorDNSRestartRequiredTime > 0 && ((now - uploadTime) > hasChgMgrIPorDNSRestartRequiredTime) && ((now - uploadTryTime) < hasChgMgrIPorDNSRestartRequiredTime ) ) {
					toRestart = true;
					writeCurrentLocalTime(now - (15*EgConfigInfo.msecPerMin));
				}

			}
			// With nothing queued, the pass ends with a normal sleep.
			if (filesToUpdate.size()==0){
				threadSleep(lperiod,maxSleep);
				continue;
			}

			// check the current files to update and see what needs to be updated
			for (int i=0; i < filesToUpdate.size(); i++){
				String file = (String)filesToUpdate.get(i);
				if (file.equals(this.configInfo.egTopologyConfigFile)) updateTopology = true;
				else if (file.equals(this.configInfo.egAgentConfigFile)) updateAgents = true;
			}
			// reset current set of files to update
			synchronized(this){
				filesToUpdate = new ArrayList();
			}
	  	  		// updateTopology is cleared only when getNewTopologyFile succeeds, so a failure is
	  	  		// retried on a later pass.
	  	  		if (!updateAgents && !updateTopology){
					threadSleep(lperiod,maxSleep);
					continue;
	  	  		}
				else if (updateTopology){
					if(getNewTopologyFile()){
						updateTopology = false;
					}
				}	

				// now update the agent config
				if (!updateAgents){
					threadSleep(lperiod,maxSleep);
					continue;
				}
				now = System.currentTimeMillis();
				// Throttles downloads. If speriod is 60,000 and the last check was 20,000 ms ago,
				// it sleeps the remaining 40,000 ms and loops.
				if (now - lastCheckTime < speriod){ // sometimes may get messages to update file very often
					threadSleep(lastCheckTime + speriod - now,maxSleep);
					continue;
				}
				try{
		    			egAgentTempConfigFile = File.createTempFile("Eg_",".ini",new File(configInfo.tmpDir)).getAbsolutePath();
		    	}catch (Exception e){
		    			logToErrorFile("ERROR", entity, " Failed to create temp file "+e.toString() );
		    			System.exit(-1);
		    	}
				// Cleared before each download. If it is true afterwards, the pass ends without
				// processing and updateAgents stays set.
				isSameCS = false;
		    	// On failure the check time is recorded so the speriod throttle applies. Without
		    	// running threads, an existing local agents file is processed; if there is none,
		    	// both config files are queued and retried after speriod.
		    	if (!getHttpFileFromMgr(configInfo.getAgentsFile(remote),
						egAgentTempConfigFile)){
					lastCheckTime = System.currentTimeMillis();
		    		removeFile(egAgentTempConfigFile);
					/* If the main agent thread is not running, ie, hostName, ipAddress
					 * are not added to the temp properties file, then check if the agents.ini
					 * file exists
					 */
					if (!threadsRunning){
						if (!(new File(configInfo.getAgentsFile(local))).exists()){
							// Queuing the files keeps the loop returning to this download on later
							// passes.
							filesToUpdate.add(configFile[1]);
							filesToUpdate.add(configFile[0]);
							threadSleep(speriod,maxSleep);
							continue;
						}
						processSectionForThisAgent(hostName,ipAddresses);
						if (runningTesters <= 0){
							filesToUpdate.add(configFile[1]);
							filesToUpdate.add(configFile[0]);
							threadSleep(lperiod,maxSleep);
							checkIpAddress();
						}else{
							threadSleep(lperiod,maxSleep);
							checkForDownloadThreshFile();
						}
					}
		    		else threadSleep(lperiod,maxSleep);
		    		continue;
		    	}
				if (isSameCS) continue;
				updateAgents = false;
				// check if agent file has changed
				processAgentsFile(egAgentTempConfigFile);
				// Built from a fresh EgTesterInfo, so the cloud flag reflects the current
				// settings.
				boolean isCloudinstalled = new com.eg.EgTesterInfo(whoami).isAgentInstalledInCloudInfra();
		    	// With no threads running yet, there is nothing to compare against, so the file is
		    	// installed and processed directly.
		    	if (!threadsRunning){
		    		// if no other agent associated with this machine
			    	// just rename the file and continue
		    		EgInstallInfo.fileRename(egAgentTempConfigFile, configInfo.getAgentsFile(local));
        			if (isCloudinstalled) {
            			new EgCloudAgentCheck(this).checkCloudAndUpdate();
        			}
					processSectionForThisAgent(hostName,ipAddresses);
					if (runningTesters <= 0){
						filesToUpdate.add(configFile[1]);
						filesToUpdate.add(configFile[0]);
						threadSleep(lperiod,maxSleep);
						checkIpAddress();
					}else{
						threadSleep(lperiod,maxSleep);
						checkForDownloadThreshFile();
					}
		    		continue;
		    	}
		    	// i dont rename the file now, i just diff it to see if there
		    	// is any change that concerns me
		    	// if the agents.ini is good for me, then rename the agents_temp.ini
		    	// to agents.ini and stop all the threads and disable all tests
		    	// run the processSectionForThisAgent method to do all this
		    	if (diffFile(egAgentTempConfigFile,configInfo.getAgentsFile(local)) == 1){
					if(debug)System.out.println("SOME DIFF EXISTS!");
					if (diffIniFile(configInfo.getAgentsFile(local), egAgentTempConfigFile)){
						if(debug)System.out.println("OUR DIFF EXISTS! -- STOPPING & STARTING");
						EgInstallInfo.fileRename(egAgentTempConfigFile,
								configInfo.getAgentsFile(local));
	        			if (isCloudinstalled) {
	            			new EgCloudAgentCheck(this).checkCloudAndUpdate();
	        			}
						processSectionForThisAgent(hostName,ipAddresses);
						lastUpdateTime = System.currentTimeMillis();
						removeFile(agent_File);
						removeFile(agent_TempFile);
						// A failed upload sets writeAgentConfig so the top of the loop retries it.
						if(uploadAgentInfo.upload()){
							writeAgentConfig = false;
						}else{
							writeAgentConfig = true;
						}
						if (runningTesters <= 0){
							filesToUpdate.add(configFile[1]);
							filesToUpdate.add(configFile[0]);
							threadSleep(lperiod,maxSleep);
							checkIpAddress();
							continue;
						}else{
							checkForDownloadThreshFile();
						}
					}else{
						 EgInstallInfo.fileRename(egAgentTempConfigFile,
							configInfo.getAgentsFile(local));
        				if (isCloudinstalled) {
            				new EgCloudAgentCheck(this).checkCloudAndUpdate();
        				}
						removeFile(agent_File);
						removeFile(agent_TempFile);
					}
					threadSleep(lperiod,maxSleep);
					continue;
		    	}
				// Identical content leaves the local agents file as it is, and the temp copy is
				// discarded.
				removeFile(egAgentTempConfigFile);
				if (runningTesters <= 0){
					filesToUpdate.add(configFile[1]);
					filesToUpdate.add(configFile[0]);
					threadSleep(lperiod,maxSleep);
					checkIpAddress();
				}else{
					threadSleep(lperiod,maxSleep);
				}
  		}
 }
}
