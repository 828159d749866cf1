import com.eg.EgInstallInfo;
import com.eg.EgDateInfo;
import com.eg.EgConfigInfo;
import com.eg.EgDebugInfo;
import com.eg.EgJarFileLoader;
import com.eg.EgMaintenanceInfo;
import com.eg.IPV6Helper;
import com.eg.IniFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class EgMainAgent extends EgAgentCommon
{
	// Error markers
	public static ArrayList errorList = new ArrayList();
	public static Hashtable ht_TesterDetailHash = new Hashtable();
	public static long timeoutforVMusedpool = 900000;

	public static Hashtable ht_AgentSelfTestInfo = new Hashtable();
	public static boolean is_eGAgentMonitoringEnabled = false;

	public static Hashtable ht_TotalTimeHash = new Hashtable();
	public static Hashtable ht_FinalTotalTimeHash = new Hashtable();
	/**
	 * The value is in milliseconds: 15 * 60000 = 900000, which is 15 minutes.
	 */
	public static long egAgentPerfThreadTime = 15 * 60000;//default is 15 mins
	public static Hashtable ht_SleepStartTimeHash = new Hashtable();
	public static Hashtable ht_TotalSleepTimeHash = new Hashtable();
	public static Hashtable ht_FinalTotalSleepTimeHash = new Hashtable();
	public static boolean isComputeForAllTest = false;
	public static boolean esxnetwork_reportDelta = false;
	public static String syncMgrUpload = new String("rovan");
	public static boolean allowHashInDesc = false;
	public static boolean useSpaceInDescriptor = false;
	/**
	 * 60 * 60 * 1000 = 3600000 ms, which is one hour; the cast makes the product a long.
	 */
	public static long workingVmIpCachePeriod = (long) 60 * 60 * 1000;
	public static long maxParalleleGRemote = 10;
	public static String strCScriptOptionalParamters = "";
	public static boolean runNbtTest = false;
	//eG agent is going to use below variable to hold debug flag temporarily !
	private static boolean currentDebug = false;

	//Any IO stream output is initialized to
	//  real std out for initial execution
	private static PrintStream realOut = System.out;
	private static PrintStream realErr = System.err;
	private static PrintStream debugOut = null;

	public static EgMainAgent me = null;
	public static String downloadSync = "down";
	public static String controlSync = "ctrl";
	public static String testFileSync = "tests";

	public static boolean bUseJavaSshForRemoteAgent = true;
    public static boolean bReportVmNameInLowerCase = false;
    
	private static String debugIni=null;

	/**
	 * This static variable holds the maximum characters that can be sent from agent.
	 */
	public static long maxDDLength = 200000;
	public ArrayList runningThread = new ArrayList();
	public ArrayList deleteThread = new ArrayList();
	public static ArrayList runningTest = new ArrayList();

    public static long TIME_OUT_JavaSsh = 60;
    public static long TIME_OUT_UPTIME = 60 * 60;
    public static long UPTIME_FACTOR = 1;
    public static long TIME_OUT_VmAPI = 120;
    /**
     * 1000 * 30 * 60 = 1800000 ms, which is 30 minutes.
     */
    public static long TIME_OUT_VmConnPool = 1000 * 30 * 60;
    public static String Xmx_Value = "256M";
    public static int Ssh_Port[] = {22};
    public static boolean bRefreshEsxDatastore = true;
	public static ArrayList al_VMDiskSizeNames = new ArrayList();
	public static String Ssh_key_file_location = "none";
	public static long TIME_OUT_BrokenVm = 20000;
	public static long FailedVmCachePeriod = 10 * 60 * 1000;
	public static long VmConnPoolWaitTime = 60 * 1000;
    public static boolean setProxyForAllAgentCommunication = false;
    public static boolean isInsideviewEnabled = true;
    public static boolean isReportVmWithoutUserName = true;
    public static boolean isToResetHardwareForESX = true;
    public static long timeToResetHardwarESX=30 * 60 * 1000;

	/**
	 *  This variable will store the timestamp after which next group of tests needs
	 *  to be scheduled.
	 */
	public long nextRouteTime = 0;

	/**
	 * Variable determines whether real debug messages are printed out
	 */
	public boolean debug = EgDebugInfo.getAgentdebug();

	// Whether a recovery thread has been started
	private boolean recoveryStarted = false;
	private long stampPeriod=300000L;
	private long prev_stamp=0;

	public int runningTesters = 0;
	public String measHosts = "";
	public static boolean isDDB4Measure=true;
	// timeout for measure time
	public static long measureTimeOutForDD=60000;

	// proxy settings
	  public static boolean isProxySet = false;
	  public static boolean isAuthenticationRequired = false;
	  public static String proxyHost;
	  public static String proxyPort;
	  public static String proxyUsername;
	  public static String proxyPassword;
	  public static boolean isEncryptionRequired = false;
	  public static String encodeString;

	public static long maintenanceUpdateTime = 0;
	public static boolean isVmwareExecForInternalAgent = false;
	public static boolean isVmwareExecForAgentless = false;

	public static boolean isReportClusterPerformance = true;
	public static long agentMaxBurst = 50;

	public long lastErrorFileChangeTime=0;
	public static boolean aesEncrypt = false;//aesEncryption
	public long lastVirtualReported = 0;

	public String ipList; // All ip addresses, separated by ip_sep
	public long sleepPeriod;
	public long totalSleepPeriod=0;

	public long lastConnectionTime;

	public boolean highSecurity = false;
	public com.eg.EgConfigInfo configInfo;

	public String local="agent";
	public String remote="manager";


	private String entity="EgMainAgent";
	private String whoami=local;

	public String[] testNames;
	public String[] testsToRun = null;
	private String[] testClasses;
	private String[] testModes;
	private String[] testVals;

	public ArrayList currentTestNames = new ArrayList();
	public static ArrayList winpcapTests = new ArrayList();
	public static boolean isRunningWinpcap = false; // To Start Winpcap globally
	public static long winpCapRestart = 0;//restart prev interval
	public static long agentStartTime = System.currentTimeMillis();

	public static boolean isRemoteAgent = false; // Remote Agent Flag
	public static boolean remoteAgentXmxChangeRequired = false;
	public static int xmxAllocationPercentageFromFreememory = 75;
	public static long jsHandleCount = -1; // Handles count of java process
	public static boolean vSphereFailureRestartRequired = false;
	public static long vSphereFailureRestartTime = 60 * 60 * 1000;
	public static boolean vmConnPoolUseUsedPool = false;
	public static boolean controlMode = false; // Mode to inform whether the agent is started in control mode or normal mode
	public static String mgrIp ;
	public static String port = "8080";

	private String egAgentTempConfigFile;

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
	public long registryFileDownloadTime;
	public String os;
	public String hostName = EgInstallInfo.getHostName(true);
	public static String fqdn = null;

	private boolean needToDownload = false;

	public static String[] ipAddresses;
	public static String urlString = "";
	public static String ipStr = "";
	public String idDigestStr = null;

	ThreadGroup group=new ThreadGroup("EgTests");
	private long speriod;
	private long lperiod;
	private boolean startedThresholding = false;
	public Thresholder thresholder;
	public TestInfoThread testInfoThread;

	public DownloadTest downloadTest;

	private String agent_File;
	private String agent_TempFile;
	public String[] configFile;
	public String testInfoFile;
	public long[] configUpdateTime;
	public long lastMgrFileDownloadTime;
	public long testInfoFileUpdateTime;



	public long downloadTestUpdateTime;
	public long dtut;
	public long downloadTestFileTime;
	public long downloadAutoUpgradeFileTime;
	public long downloadWebServiceFileTime;
	public long lastUpdateTime;

	private EgDateInfo dateInfo;
	private long sleepThreadPeriod=5000;

	public ArrayList filesToUpdate = new ArrayList();
	public Hashtable argumentsForTest = new Hashtable();
	public static long netstatCacheTime = 10000;

	public long compositeFileDownloadTime = 0;
	public long threshFileDownloadTime = 0;
	public long infoGroupFileDownloadTime = 0;

	public Hashtable lastUpdateForTest =  new Hashtable();
	public Hashtable testerForTest = new Hashtable();
	//Variable for Measure Time
	public Hashtable measurePeriodForTest = new Hashtable();

	public EgAgentTimer timer;
	private long lastTimerUpdate = 0;
	private long lastEncryptUpdate = 0;
	public String osType = "";
	public int maxTestThreads = 1;
	public long activityTimeout = 10000;
	public long aggFileDownloadTime = 0;
	public long dbFileDownloadTime = 0;
	public long testerSuspendPeriod = 500;
	public static Hashtable ddHash = new Hashtable(); // Stores ip:port for Dynamic Descriptor
	public static String managerIp = "";
	public static String managerPort = "";
	public static boolean ddEnabled = false;
	public static int normalFreq = 0;
	public static int badFreq  = 0;
	public static boolean badFlag = false;
	public String ddMode = "";
	public long lastDDUpdate = 0;

	private boolean useNick = false;
	private String nickName = null;
	private String[] allNicks = null;

	public static EgMgrUpload mgrUpload = null;
	public static String sslFlag = null;

	private long downloadTestInterval = 0;
	/**
	 * This shared Boolean object serves as a lock, so it must stay the same instance.
	 */
	public static Boolean synch = new Boolean(true);
	public static boolean startedMainAgent = false;
	private static EgCorrectiveScriptDownloader correctiveScriptDownloader;
	// Maintenance period info
	public static EgMaintenanceInfo maintenancePeriod = null;
	public int maxRemoteTestThreads = 1;
	public long remoteTimeout = 10;
	public int maxDiscCount = 3;
	public static long maxLineCount = 10000;
	public static long ddMaxLineSize = 1000000;
	/**
	 * 5 * 1024 * 1024 = 5242880 bytes per file.
	 */
	public static long ddMaxSizePerFile = 5*1024*1024;

	public long downloadMgrConfigFileTime;
	

	AgentClusterHelper helper = null;

	public static boolean isExternalAgent = false;
	public static long TIME_OUT_EsxHealthCheck = 60 * 30;
	// This to be used to check if it needed to restart agent or
	// not, when agent does not have an ip.
	private long lastIpCheckTime = System.currentTimeMillis();

	private boolean toRestart = false;
	// Two hours change ip check.
	private long ipCheckTimeout = 2L * EgConfigInfo.msecPerHour;

	public static long ctxProcsRefresh = 30000;
	public static long processInfoRefresh = 30000;

	public static ArrayList noThresholdTests = new ArrayList();

	public static boolean isRemoteDetailed = false;
	public static boolean isVMWareDetailed = false;
	public static long cfDelayTime=15*60000;

	private UploadAgentInfo uploadAgentInfo=null;

	private boolean writeAgentConfig = false;

	public static long maxTimer =0;

	private static String javaver=System.getProperty("java.version");

	public static long WmiInsideViewPort = 60001L;

	private static boolean _isDesktopAgent = false;

	public static boolean isDesktopAgent()
	{
		return _isDesktopAgent;
	}
	//variable to calculate time take for last request
	private long lastTimeDesktopRequest = 0;
	//variables for vm connection pool started
	public static long maxVmConns = 20;
	public static long maxConCurrVmConns = 0;

	/**
	 * This compares version strings as text, not as numbers, so it depends on how java.version is
	 * formatted.
	 */
	public static boolean java15Version = System.getProperty("java.version").compareTo("1.5")>=0;
	public static EgVmAgentThread VmAgentUpgThread	= null;
	public static boolean useShellForRemoteWindows = false;

	private int sleepTimeIncreaseAfterDays = 2;

	public static boolean insideViewDebugs = false;
	//Constant used for the vc cluster reservation
	public static boolean vcClusterReservation = false;
	//Variable used to handle the agent restart periodically for memory clean up
	public static boolean isRestartAgent = false;
	//Free memory percentage to restart agent
	public static int agentRestartMemoryPct = 40;
	public static double vmgGetCpuCachePeriod=20;

	//flag to check whether dd optimization is enabled or not.
	public static boolean isDDOptimized = false;
	// Constant used to decide whether to combine the vm instance testers 
	public static boolean isVmCombinedExec = false;
	public static long vmCombinedCachePeriod = 4*60000;
	public static boolean isCaseSensitiveConfigCompare = true ;
	public static boolean isManagerConfigEnabled = false ;
	public static boolean isCacheResultEnabled = false ;
	public static long eGRemoteTimeout = 60L;
	public static double managerVersion = 5.6;

	public static boolean isMoreInfoForXen = true;
	// Constant to decide when to rediscover published apps.
	public static long publishedAppsRediscoverPeriod = 4320000L;

	public static ArrayList excludedAppsList = new ArrayList();
	public static ArrayList whiteListAppsList = new ArrayList();
	public static boolean isReportByMsecs = false;
	public static boolean isShowFullName = false;
	public static boolean isShowUsernameInLowercase = false;

	public static boolean hasIPChangedToRestartAgent = true;
	public static long getCpuExecMemory = 256;
	public static int maxDockerThreads = 8;

    public static boolean isEvaluateICANetworkLatency=false; // to enable  ICA Network Latency flag
    public static boolean isAppPidOptimization = false;
    public static boolean isCitrixGeoEnabled = false;

    public static boolean isPSSignedScriptEnabled = false;
    
	public static boolean isShowProcessDesc = false;
	public static Hashtable processNameDescHash = new Hashtable();
	public static String ip_sep = null;
    public static boolean  intersectingThresholds=false;
    public static boolean isPreciseWindow = false;
	public static String ipV6Identifier = null;
	public static boolean isUseIPForWinAgentless = false;
	public static int agentHeartbeatFreq = 300;
	public static boolean isAgentHeartbeatEnabled = false;
	public static int rcHeartbeatFreq = 45;
	public static int numProcessors = 1;
	public static double EgTimesyncforEsxUptime = 5.0;
	public static boolean isAgentListenOnPort = false;
	public static int remoteAgentPort = 60010;
	public static int vmAgentRequestTimeout = 10000; //10 seconds
	public static boolean isToCopyInsideViewExeToVms = true;
	// timeout for outstanding vCenter tasks (30 min default value)
	public static long vcOutStandTaskTimeout = 60 * 30 * 1000;
	public static boolean hasChgMgrIPorDNSRestartRequired = false;
	public static long hasChgMgrIPorDNSRestartRequiredTime = 10 * 60 * 1000;
	public static long browserUtilRefresh = 2* 60000;
	public static int trimProcessToSize = -1;
	private static long agentDelayStartTime = 0;

	public static String uaid = null;
	private static String geoFileName = EgInstallInfo.getInstallDir() + "/agent/config/eg_geomapxml.ini";
	private static String geoLocalFileName = EgInstallInfo.getInstallDir() + "/agent/config/eg_geolocalmapxml.ini";
	IniFile egGeoIni = new IniFile(geoFileName);
	public static ArrayList msmtTimeAfterTestExecution = new ArrayList();
	public static String mgrModel = "enterprise";
	public static int snmpRetries = 0;
	public static boolean snmpExecThread = false;
	public static ArrayList uniqueNicks = new ArrayList();
	public static boolean jvmBlockedThreadRestartRequired = false;
	public static int maxJvmThreadBlockedCount = -1;
	
	public static boolean isNetStatExistsOnLinux = true;
	public static String agentAliasName = "";
	public static int eGPushServerThreads = 50;
	public static Hashtable iniCheckSumHash = new Hashtable();

	public boolean isSameCS = false;
	
	public static boolean isWVD = false;
	public static String wvdSubscriptionId = "";
	public static String wvdTenantName = "";
	public static String wvdResourceGroupName = "";
	public static String wvdHostPoolName = "";
	public static String wvdHostName = "";
	public static String wvdHostPoolUniqueName = "";

	public static boolean isAnyDataFileTruncated = false;
	
	public static boolean isAgentSyncWithManager = false;

	String fileSeparator = System.getProperty("file.separator");

	public static String getFullyQualifiedDomainName()
	{
		// Canonical host name, or empty when it resolves to an ip address
		String dName = "";
		String hName = null;

		try
		{
			// Any lookup failure yields an empty name rather than an exception.
			hName = InetAddress.getLocalHost().getCanonicalHostName().trim();
		}
		catch (Exception e)
		{
			hName = "";
		}
		if (hName != null && hName.length() > 0)
		{
			boolean isIpv4 = IPV6Helper.validateIPV4(hName);
			boolean isIPv6 = IPV6Helper.validateIPV6(hName);
			// A canonical name that is just an address means no real host name resolved, so an
			// empty string is returned, never an address.
			if (isIpv4 || isIPv6)
			{
				hName = "";
			}
		}
		else
		{
			hName = "";
		}
		dName = hName;

		return dName;
	}

	public static double reportCpu(double usage) {
		return usage;
	}

	public static void checkForDebugOnOff(){

		//check if user wants to enable/disable debugging
		if (debugIni==null){
			debugIni=EgInstallInfo.getInstallDir()+"/agent/config/eg_output.ini";
		}
		IniFile iniFile = new IniFile(debugIni);
		String err=iniFile.getValue("OUTPUT","Output");

		boolean shouldEnableDebug=false;
		// Only "yes", "true" or "y", in any case, turn debug on; any other value turns it off. A
		// missing key makes err null, and calling equalsIgnoreCase on it throws.
		if (err.equalsIgnoreCase("yes") || err.equalsIgnoreCase("true") || err.equalsIgnoreCase("y") ){
			shouldEnableDebug=true;
		}

		// Each call only acts when the wanted state differs from currentDebug, so calling this
		// repeatedly neither reopens nor truncates output_log while debugging is already on.
		if (currentDebug){
			if (shouldEnableDebug){
				//should not do anything, already debugging
			}else if (!shouldEnableDebug){
				//need to turn off debug
				if (debugOut!=null){
					try{
						debugOut.close();
					}catch(Exception e){}
					debugOut=null;
				}
				//reset back, for all ios to real std out
				System.setOut(realOut);
				System.setErr(realErr);
				currentDebug=false;
			}
		}else{
			if(!shouldEnableDebug){
				//not debugging, no need to be!
			}else if(shouldEnableDebug){
				//turn on debugging
				try{
					File of = new File(EgInstallInfo.getInstallDir()+"/agent/logs/output_log");
					// FileOutputStream without append truncates output_log every time debugging is
					// switched on. Autoflush is true, so println output reaches the file despite
					// the buffer.
					debugOut = new PrintStream(new BufferedOutputStream(new FileOutputStream(of)),true);

					//basically set the std out and err to the file!
					System.setErr(debugOut);
					System.setOut(debugOut);

					//the following statement can be used
					//  to determine if started logging ok
					System.out.println("Log started: "+new Date());
				}catch(Exception e){
					// If opening the file fails, currentDebug is still set to true below, so later
					// calls will not try to open it again until the setting is turned off.
					debugOut=null;
				}
				currentDebug=true;
			}
		}
	}
	public static void main(String args[]) {

		// These error markers are added once at startup, before any other work.
		errorList.add("$EGI_EXCEPTION_OCCURRED");
		errorList.add("$EGI_GOT_EMPTY_NICK");
		errorList.add("$EGI_GOT_INVALID_NICK");
		errorList.add("$EGI_TIMEOUT_OCCURRED");

		// Ipv6 separators
		ip_sep = com.eg.EgInstallInfo.ipV6Sep;
		ipV6Identifier = com.eg.EgInstallInfo.ipV6Identifier;

		// setupInstall must run before the jar loader and the agent constructor, because it sets
		// the egurkhaInstallDir system property from args[5].
		boolean status = setupInstall(args);

		//Load jar files
		new EgJarFileLoader("agent");

		// The agent is built even when the install directory is invalid, so it can log the error
		// before the process exits.
		EgMainAgent agent = new EgMainAgent(args);
		System.setProperty("jsse.enableCBCProtection", "false");
		if (!status)
		{
			String installDir = "";
			// The install directory is the sixth argument; with five or fewer arguments the
			// message shows an empty directory name.
			if ((args!= null ) && (args.length > 5))
				installDir = args[5];

			agent.logToErrorFile("ERROR", agent.entity, "Install directory " + installDir + " is not a valid Directory");

			// Exits with -1 only after logging, which is why the check follows construction.
			System.exit(-1);
		}

       maintenancePeriod = new EgMaintenanceInfo("agent");
       correctiveScriptDownloader = new EgCorrectiveScriptDownloader();

        // main never returns normally; each cycle sleeps 30 minutes, downloads scripts, runs the
        // cloud check when it is due, then sleeps half a day.
        for (;;) {
            try{
                //sleep for 30 minutes
               Thread.sleep(EgConfigInfo.msecPerMin * 30);

               // Download recent corrective scripts
               correctiveScriptDownloader.downloadRecentScripts();

	           try{
				    // A nextRunTimeOfCloudCheck of zero or below disables the cloud check;
				    // otherwise it runs once that time has passed.
				    if (EgCloudAgentCheck.nextRunTimeOfCloudCheck>0 && 
				    		System.currentTimeMillis()>=EgCloudAgentCheck.nextRunTimeOfCloudCheck){
				    	EgCloudAgentCheck chkTask=new  EgCloudAgentCheck(agent);
				    	chkTask.checkCloudAndUpdate();
				    }
				    
			   }catch(Exception exec){
				   	exec.printStackTrace(System.err);
			   }
	           
               //sleep for half a day
               Thread.sleep((long) (0.5 * EgConfigInfo.msecPerDay));

			}catch(Exception exception){
				// keep scheduling on failure
			}
        }
    }

    public static EgCorrectiveScriptDownloader getCorrectiveScriptDownloaderHandle(){
    	return correctiveScriptDownloader;
    }

	private static boolean setupInstall(String[] args) {
		// Returns true only when a sixth argument exists and names an existing path; it is not
		// checked to be a directory.
		if(args != null && args.length>5)
		{
			File installDirFile = new File(args[5]);
			if(!installDirFile.exists())
				return false;
			else
			{
				System.setProperty("egurkhaInstallDir",args[5]);
				return true;
			}
		}
		else
			return false;
	}

    private void checkIpAddress(){
    	// Returns without touching ipAddresses, ipStr or ipList when no address is found, so the
    	// previous values stay in use instead of being cleared to empty.
    	String[] tempAddr=getIpAddressesOfHost();
    	if (tempAddr==null||tempAddr.length==0)
			return;

		ipAddresses=tempAddr;

		ipStr="";
		// Joins the addresses with ip_sep and leaves no trailing separator, e.g. two addresses a
		// and b give "a" + ip_sep + "b".
		for(int i=0; i<ipAddresses.length; i++){
			if (i==ipAddresses.length-1){
				ipStr+=ipAddresses[i];
				break;
			}
			ipStr+=new String(ipAddresses[i]+ip_sep); // Ipv6 code
		}
		ipList = ipStr;

		nickName = (new EgNick(null)).getNick();
		useNick = false;
		if (nickName == null || nickName.equals(""))
		{
			/*
			 * Without a nick, send fqdn and hostname along with the ip addresses.
			 */
			if(hostName!=null && !hostName.equals("")){
				// fqdn is static and is only appended here, never assigned in this method, so it
				// goes out as whatever was last stored, and can be null, which string
				// concatenation writes as "null".
				ipStr += ip_sep+fqdn+ip_sep+ hostName;
			}
			else{
				// With neither a nick nor a host name, a single space is still appended after the
				// separator, so the string keeps the same number of fields.
				ipStr +=ip_sep+ " ";
			}
		}
		else
		{
			ipStr += ip_sep+nickName;
			useNick = true;
			// A nick may hold several names separated by ip_sep; StringTokenizer treats every
			// character of ip_sep as a delimiter and drops empty tokens, so allNicks can be
			// shorter than the number of separators.
			StringTokenizer tokens = new StringTokenizer(nickName,ip_sep);
			allNicks = new String[tokens.countTokens()];
			for (int i=0;i<allNicks.length;i++)
			{
				allNicks[i] = tokens.nextToken();
			}
		}

		// Ipv6 identifier prefix
		ipStr = ipV6Identifier + ipStr;

		// Digest of the first ip address
		idDigestStr = generateMD(ipAddresses[0]);

    }

}
