/*
 * Runs the monitoring agent process: main checks the install directory in args[5], loads jars,
 * builds one EgMainAgent and then stays in its own endless loop that fetches corrective scripts
 * and runs the cloud check. The constructor parses the command line and settles the manager, SSL
 * and proxy settings, with a saved eg_setup.ini taking precedence over the arguments. It then
 * syncs time, obtains a nick, validates the agent and starts helper threads before calling
 * start(). run() first pulls the core config files, then loops forever: it copies tester settings
 * into the many static fields that other classes read, does hourly, daily and weekly housekeeping,
 * and decides on restarts. Each pass also fetches eg_agents.ini so that processSectionForThisAgent
 * and testGenerator can start or drop testers. Every manager download goes through
 * getHttpFileFromMgr, which waits on a ConnectionThread via checkForTimeout and writes to a temp
 * file, replacing the local copy only when diffFile reports a change.
 */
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
import com.eg.EgCrypt;
import com.eg.EgManagerInfo;
import com.eg.EgSetupInfo;
import com.egurkha.util.EgUtilities;
import java.lang.management.ManagementFactory;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.List;
import com.eg.BlockedThreadFinder;
import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.io.FileReader;
import com.eg.downloadJarFile;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import com.eg.EgAgentInfo;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import com.eg.EgSSL;
import java.security.SecureRandom;
import java.util.Properties;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Most state is static so tester threads and helpers can read it through the class or through the
 * static me. logToErrorFile, getIpAddressesOfHost, generateMD, executeProgram,
 * suspendTesterForPeriod, isInterrupted, syncFlag and maxSleep are not declared here and are
 * inherited from EgAgentCommon or its supertypes, as is the start() the constructor calls at its
 * end.
 */
public class EgMainAgent extends EgAgentCommon
{
	// Error markers
	public static ArrayList errorList = new ArrayList();
	/**
	 * Keyed by test name; processSectionForThisAgent clears a test's entry here, together with the
	 * other ht_ tables, when it drops that test.
	 */
	public static Hashtable ht_TesterDetailHash = new Hashtable();
	/**
	 * 900000 ms, i.e. 15 minutes; replaced from EgTesterInfo.getTimeoutforVMusedPool on each
	 * settings reload in getTestInfo, processAgentsFile and the run loop.
	 */
	public static long timeoutforVMusedpool = 900000;

	/**
	 * Keyed by test name like the timing tables below; processSectionForThisAgent removes a test's
	 * entry from every one of them while holding the lastUpdateForTest lock.
	 */
	public static Hashtable ht_AgentSelfTestInfo = new Hashtable();
	public static boolean is_eGAgentMonitoringEnabled = false;

	public static Hashtable ht_TotalTimeHash = new Hashtable();
	public static Hashtable ht_FinalTotalTimeHash = new Hashtable();
	/**
	 * 15 * 60000 = 900000 ms; overwritten from getEgAgentPerfThreadRecheckTime whenever settings
	 * are reloaded.
	 */
	public static long egAgentPerfThreadTime = 15 * 60000;//default is 15 mins
	public static Hashtable ht_SleepStartTimeHash = new Hashtable();
	public static Hashtable ht_TotalSleepTimeHash = new Hashtable();
	public static Hashtable ht_FinalTotalSleepTimeHash = new Hashtable();
	public static boolean isComputeForAllTest = false;
	public static boolean esxnetwork_reportDelta = false;
	/**
	 * Lock object for creating or replacing mgrUpload. new String gives a distinct instance, so
	 * synchronizing on it cannot collide with a monitor held on the interned literal of the same
	 * text.
	 */
	public static String syncMgrUpload = new String("rovan");
	public static boolean allowHashInDesc = false;
	public static boolean useSpaceInDescriptor = false;
	/**
	 * Cast to long before multiplying: 60 * 60 * 1000 = 3,600,000 ms, one hour.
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
	/**
	 * realOut and realErr capture the JVM's streams when the class loads, before any redirection,
	 * so checkForDebugOnOff can put System.out and System.err back when debugging is switched off.
	 */
	private static PrintStream realErr = System.err;
	/**
	 * Non-null only while output is redirected to the output_log file; it is closed and reset to
	 * null when debugging is switched off.
	 */
	private static PrintStream debugOut = null;

	/**
	 * Set to the instance at the very start of the constructor, so threads started during
	 * construction can already reach it.
	 */
	public static EgMainAgent me = null;
	/**
	 * downloadNewClasses synchronizes on downloadSync so that only one caller at a time runs the
	 * class download and updates dtut.
	 */
	public static String downloadSync = "down";
	public static String controlSync = "ctrl";
	public static String testFileSync = "tests";

	public static boolean bUseJavaSshForRemoteAgent = true;
    public static boolean bReportVmNameInLowerCase = false;
    
	/**
	 * Path of eg_output.ini, resolved from the install directory on the first checkForDebugOnOff
	 * call.
	 */
	private static String debugIni=null;

	/**
	 * This static variable holds the maximum characters that can be sent from agent.
	 */
	public static long maxDDLength = 200000;
	/**
	 * Entries in runningThread start with "testName:". When a test is dropped,
	 * processSectionForThisAgent finds its entry by that prefix, removes the same index from
	 * runningThread and runningTest, and moves the entry to deleteThread.
	 */
	public ArrayList runningThread = new ArrayList();
	public ArrayList deleteThread = new ArrayList();
	/**
	 * Static but kept index-aligned with the instance list runningThread: removals use the same
	 * index in both.
	 */
	public static ArrayList runningTest = new ArrayList();

    public static long TIME_OUT_JavaSsh = 60;
    public static long TIME_OUT_UPTIME = 60 * 60;
    public static long UPTIME_FACTOR = 1;
    public static long TIME_OUT_VmAPI = 120;
    /**
     * 1000 * 30 * 60 = 1,800,000 ms (30 min); reloads multiply the configured seconds by 1000L.
     */
    public static long TIME_OUT_VmConnPool = 1000 * 30 * 60;
    public static String Xmx_Value = "256M";
    /**
     * Defaults to the single port 22; replaced by the whole array from getJavaSshPortForVm on
     * reload.
     */
    public static int Ssh_Port[] = {22};
    public static boolean bRefreshEsxDatastore = true;
	public static ArrayList al_VMDiskSizeNames = new ArrayList();
	public static String Ssh_key_file_location = "none";
	public static long TIME_OUT_BrokenVm = 20000;
	/**
	 * 10 * 60 * 1000 = 600,000 ms, 10 minutes, until replaced by getFailedVmCachePeriod.
	 */
	public static long FailedVmCachePeriod = 10 * 60 * 1000;
	public static long VmConnPoolWaitTime = 60 * 1000;
    public static boolean setProxyForAllAgentCommunication = false;
    public static boolean isInsideviewEnabled = true;
    public static boolean isReportVmWithoutUserName = true;
    public static boolean isToResetHardwareForESX = true;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms until replaced by getvSphreRefreshRate.
     */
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
	/**
	 * 300000 ms. threadSleep waits in slices of at most this length, and it writes the recovery
	 * timestamp when at least this much time has passed since prev_stamp.
	 */
	private long stampPeriod=300000L;
	/**
	 * Starts at 0, so the very first threadSleep call writes a timestamp and starts recovery.
	 */
	private long prev_stamp=0;

	/**
	 * Count of testers started by testGenerator, lowered by processSectionForThisAgent for each
	 * removed test. A value of 0 or less makes the run loop requeue both config files and re-check
	 * IP addresses. Changed only inside synchronized(this).
	 */
	public int runningTesters = 0;
	/**
	 * Section names from the last processed agents file, joined with "~|~"; sections a and b give
	 * "a~|~b".
	 */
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
	  /**
	   * Refreshed from timer.getEncryption() in the constructor and then once a day in run().
	   */
	  public static boolean isEncryptionRequired = false;
	  public static String encodeString;

	public static long maintenanceUpdateTime = 0;
	public static boolean isVmwareExecForInternalAgent = false;
	public static boolean isVmwareExecForAgentless = false;

	public static boolean isReportClusterPerformance = true;
	public static long agentMaxBurst = 50;

	/**
	 * Time of the last error-log rotation. The weekly rotation in run() compares against it, and
	 * the 5 MB size rotation also resets it.
	 */
	public long lastErrorFileChangeTime=0;
	public static boolean aesEncrypt = false;//aesEncryption
	public long lastVirtualReported = 0;

	/**
	 * ipList holds only the addresses; ipStr additionally carries the nick, or fqdn and hostname,
	 * plus the ipV6Identifier prefix.
	 */
	public String ipList; // All ip addresses, separated by ip_sep
	/**
	 * Current back-off wait. It starts at configInfo.initialSleepPeriod, grows by 1.5x on each
	 * failed manager contact, and is reset by reinitSleepTimes.
	 */
	public long sleepPeriod;
	public long totalSleepPeriod=0;

	/**
	 * Set each time timer.isValid is called. run() calls checkLicense once a randomised period of
	 * 0.6 to 1.49 days has passed since this time.
	 */
	public long lastConnectionTime;

	/**
	 * When true, enableSSL leaves the default HTTPS socket factory and hostname verifier as EgSSL
	 * set them; when false, it installs MyX509TrustManager and MyHostnameVerifier.
	 */
	public boolean highSecurity = false;
	public com.eg.EgConfigInfo configInfo;

	/**
	 * Passed to the configInfo path getters to pick either the agent-side path (local) or the
	 * manager-side path (remote) of the same config file.
	 */
	public String local="agent";
	public String remote="manager";


	private String entity="EgMainAgent";
	/**
	 * Role name passed to EgTesterInfo and EgThresholdInfo; it equals local.
	 */
	private String whoami=local;

	/**
	 * testNames, testClasses and testModes are parallel arrays rebuilt by getTestInfo: index i
	 * names a test, its tester class and its execution mode.
	 */
	public String[] testNames;
	public String[] testsToRun = null;
	private String[] testClasses;
	private String[] testModes;
	private String[] testVals;

	/**
	 * Tests for which testGenerator has started or recorded a tester. processSectionForThisAgent
	 * keeps a Boolean list aligned with it to find tests that are no longer configured.
	 */
	public ArrayList currentTestNames = new ArrayList();
	public static ArrayList winpcapTests = new ArrayList();
	public static boolean isRunningWinpcap = false; // To Start Winpcap globally
	public static long winpCapRestart = 0;//restart prev interval
	/**
	 * Captured at class load and passed to readAgentStartTime, which stores it when
	 * eg_agentTime.ini has no first-start time.
	 */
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

	/**
	 * Temp path for the downloaded eg_agents.ini; run() creates a fresh temp file for each
	 * download attempt.
	 */
	private String egAgentTempConfigFile;

	/**
	 * True while at least one tester is running, as set at the end of processSectionForThisAgent.
	 * It decides whether a new agents file is applied directly or compared with the local copy
	 * first.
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
	public long registryFileDownloadTime;
	public String os;
	/**
	 * Resolved once when the instance is created; getHttpFileFromMgr replaces a null with an empty
	 * string before building its URL.
	 */
	public String hostName = EgInstallInfo.getHostName(true);
	/**
	 * Canonical host name from getFullyQualifiedDomainName, or hostName when that is empty;
	 * appended to ipStr when the agent has no nick.
	 */
	public static String fqdn = null;

	/**
	 * Set by processSectionForThisAgent to force downloadNewClasses to fetch classes at once
	 * instead of waiting for downloadTestInterval; cleared after a successful download.
	 */
	private boolean needToDownload = false;

	/**
	 * Index 0 feeds generateMD for idDigestStr, and hasIpChanged compares a fresh lookup against
	 * this array.
	 */
	public static String[] ipAddresses;
	public static String urlString = "";
	/**
	 * Identity sent to the manager as the Ip= parameter. It is ipV6Identifier, then the addresses
	 * joined by ip_sep, then one of: ip_sep plus the nick; ip_sep plus fqdn, ip_sep and hostName;
	 * or ip_sep and a space.
	 */
	public static String ipStr = "";
	public String idDigestStr = null;

	/**
	 * Every tester is constructed with this group as its first argument.
	 */
	ThreadGroup group=new ThreadGroup("EgTests");
	/**
	 * speriod is configInfo.retryPeriod and bounds how often run() re-downloads eg_agents.ini.
	 * lperiod is configInfo.agentUpdatePeriod, the normal wait between passes, and is also handed
	 * to each tester.
	 */
	private long speriod;
	private long lperiod;
	private boolean startedThresholding = false;
	public Thresholder thresholder;
	public TestInfoThread testInfoThread;

	public DownloadTest downloadTest;

	private String agent_File;
	private String agent_TempFile;
	/**
	 * Index 0 is the agents file and index 1 the topology file. configUpdateTime uses the same
	 * indexes, and getHttpFileFromMgr matches a downloaded target against these names by suffix.
	 */
	public String[] configFile;
	public String testInfoFile;
	public long[] configUpdateTime;
	/**
	 * Manager time parsed from the most recent download reply that carried one; run() copies it
	 * into the per-file download-time fields right after each download.
	 */
	public long lastMgrFileDownloadTime;
	public long testInfoFileUpdateTime;



	public long downloadTestUpdateTime;
	/**
	 * Time of the last successful downloadTest.download. It is 0 until the first success, and
	 * while it is 0 downloadNewClasses does not attempt the interval-based download.
	 */
	public long dtut;
	public long downloadTestFileTime;
	public long downloadAutoUpgradeFileTime;
	public long downloadWebServiceFileTime;
	public long lastUpdateTime;

	private EgDateInfo dateInfo;
	private long sleepThreadPeriod=5000;

	/**
	 * Config files queued for refresh. run() drains and replaces the list each pass, and queues
	 * both configFile entries again whenever no tester is running.
	 */
	public ArrayList filesToUpdate = new ArrayList();
	/**
	 * Per-test argument arrays built by testGenerator; restartTester reuses them when it recreates
	 * a tester.
	 */
	public Hashtable argumentsForTest = new Hashtable();
	public static long netstatCacheTime = 10000;

	public long compositeFileDownloadTime = 0;
	public long threshFileDownloadTime = 0;
	public long infoGroupFileDownloadTime = 0;

	/**
	 * Per-test last update time. A value of 0 means the test has not reported yet, and the hourly
	 * stale-tester check skips it. Every access here holds this table's own monitor.
	 */
	public Hashtable lastUpdateForTest =  new Hashtable();
	/**
	 * Maps a test name to its live tester object; restartTester casts it to EgTester and stops it
	 * before creating a new one.
	 */
	public Hashtable testerForTest = new Hashtable();
	//Variable for Measure Time
	public Hashtable measurePeriodForTest = new Hashtable();

	/**
	 * Manager client used for time sync, validation, encryption and detailed-diagnosis settings;
	 * run() synchronizes on it while reading the detailed-diagnosis mode.
	 */
	public EgAgentTimer timer;
	private long lastTimerUpdate = 0;
	private long lastEncryptUpdate = 0;
	public String osType = "";
	public int maxTestThreads = 1;
	public long activityTimeout = 10000;
	public long aggFileDownloadTime = 0;
	public long dbFileDownloadTime = 0;
	/**
	 * Milliseconds to pause between starting testers and between interrupt attempts; reloaded from
	 * getTesterSuspendPeriod.
	 */
	public long testerSuspendPeriod = 500;
	public static Hashtable ddHash = new Hashtable(); // Stores ip:port for Dynamic Descriptor
	public static String managerIp = "";
	public static String managerPort = "";
	public static boolean ddEnabled = false;
	/**
	 * Parsed from a "normal,bad" mode string; badFlag is true exactly when normalFreq is 0.
	 */
	public static int normalFreq = 0;
	public static int badFreq  = 0;
	public static boolean badFlag = false;
	public String ddMode = "";
	public long lastDDUpdate = 0;

	/**
	 * useNick is true when EgNick returned a non-empty nick. allNicks then holds that nick split
	 * on the characters of ip_sep and is used to pick this agent's sections.
	 */
	private boolean useNick = false;
	private String nickName = null;
	private String[] allNicks = null;

	/**
	 * Created only after a check made under syncMgrUpload. writeCurrentLocalTime replaces it when
	 * its lastUpdated lags by 20 minutes or more.
	 */
	public static EgMgrUpload mgrUpload = null;
	/**
	 * After the constructor normalises it, this holds exactly "true" or "false"; it is also
	 * published as the sslValue system property.
	 */
	public static String sslFlag = null;

	/**
	 * Set to three hours in the constructor; it is the minimum gap between routine class downloads
	 * in downloadNewClasses.
	 */
	private long downloadTestInterval = 0;
	public static Boolean synch = new Boolean(true);
	public static boolean startedMainAgent = false;
	/**
	 * Created in main after the agent is constructed; other code reaches it through
	 * getCorrectiveScriptDownloaderHandle.
	 */
	private static EgCorrectiveScriptDownloader correctiveScriptDownloader;
	// Maintenance period info
	public static EgMaintenanceInfo maintenancePeriod = null;
	public int maxRemoteTestThreads = 1;
	public long remoteTimeout = 10;
	public int maxDiscCount = 3;
	public static long maxLineCount = 10000;
	public static long ddMaxLineSize = 1000000;
	/**
	 * 5*1024*1024 = 5,242,880 bytes until replaced by getDDMaxSizePerFile.
	 */
	public static long ddMaxSizePerFile = 5*1024*1024;

	public long downloadMgrConfigFileTime;
	

	/**
	 * Chooses and switches managers. The constructor's and run()'s retry loops call switchManager
	 * and skip the back-off wait when managerChangeOccured is set.
	 */
	AgentClusterHelper helper = null;

	public static boolean isExternalAgent = false;
	public static long TIME_OUT_EsxHealthCheck = 60 * 30;
	// This to be used to check if it needed to restart agent or
	// not, when agent does not have an ip.
	private long lastIpCheckTime = System.currentTimeMillis();

	/**
	 * Nothing here ever sets this back to false. Once it is true, run() skips the vSphereFailure
	 * and blocked-thread checks, and threadSleep stops writing the current time, so the back-dated
	 * time written by writeCurrentLocalTime stays in eg_recover.ini.
	 */
	private boolean toRestart = false;
	// Two hours change ip check.
	private long ipCheckTimeout = 2L * EgConfigInfo.msecPerHour;

	public static long ctxProcsRefresh = 30000;
	public static long processInfoRefresh = 30000;

	public static ArrayList noThresholdTests = new ArrayList();

	public static boolean isRemoteDetailed = false;
	public static boolean isVMWareDetailed = false;
	public static long cfDelayTime=15*60000;

	/**
	 * run() retries upload() at the top of each pass while writeAgentConfig is true.
	 */
	private UploadAgentInfo uploadAgentInfo=null;

	private boolean writeAgentConfig = false;

	/**
	 * Allowed clock difference in seconds between agent and manager. When it is positive and
	 * exceeded, run() exits the process with status 0; values of 0 or less disable the check.
	 */
	public static long maxTimer =0;

	/**
	 * Read once; getHttpFileFromMgr adds AESencrypt=false to the URL when this text contains
	 * "1.3".
	 */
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
	 * This is a string comparison, not a numeric one: "1.8.0_292" compares above "1.5" because '8'
	 * > '5', and "11.0.2" does too because '1' > '.' at the second character.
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
	/**
	 * 4*60000 = 240,000 ms, four minutes, until reloaded.
	 */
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
	/**
	 * Replaced wholesale from getProcessDescription on every settings reload.
	 */
	public static Hashtable processNameDescHash = new Hashtable();
	/**
	 * Set in main from EgInstallInfo.ipV6Sep before the agent is built. It joins the addresses in
	 * ipStr and serves as the delimiter set for splitting nicks.
	 */
	public static String ip_sep = null;
    public static boolean  intersectingThresholds=false;
    public static boolean isPreciseWindow = false;
	/**
	 * Set in main; prefixed to ipStr after the addresses and the nick or host names have been
	 * joined.
	 */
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
	/**
	 * 10 * 60 * 1000 = 600,000 ms: the window used by the manager IP/DNS restart check in run().
	 */
	public static long hasChgMgrIPorDNSRestartRequiredTime = 10 * 60 * 1000;
	public static long browserUtilRefresh = 2* 60000;
	public static int trimProcessToSize = -1;
	/**
	 * Milliseconds; run() reads AgentDelayedStartTime in seconds from eg_tests.ini and multiplies
	 * it by 1000.
	 */
	private static long agentDelayStartTime = 0;

	public static String uaid = null;
	/**
	 * geoFileName is the map last sent by the manager. geoLocalFileName is the copy of the map
	 * whose files have already been downloaded, and downloadGeoFiles compares the two.
	 */
	private static String geoFileName = EgInstallInfo.getInstallDir() + "/agent/config/eg_geomapxml.ini";
	private static String geoLocalFileName = EgInstallInfo.getInstallDir() + "/agent/config/eg_geolocalmapxml.ini";
	IniFile egGeoIni = new IniFile(geoFileName);
	public static ArrayList msmtTimeAfterTestExecution = new ArrayList();
	public static String mgrModel = "enterprise";
	public static int snmpRetries = 0;
	public static boolean snmpExecThread = false;
	/**
	 * Cache of nick names sent as TargetHosts. getHttpFileFromMgr fills it on first need, and
	 * checkForDownloadThreshFile replaces it when the local host list changes.
	 */
	public static ArrayList uniqueNicks = new ArrayList();
	public static boolean jvmBlockedThreadRestartRequired = false;
	/**
	 * -1 disables the blocked-thread restart check, which needs a value above 0.
	 */
	public static int maxJvmThreadBlockedCount = -1;
	
	public static boolean isNetStatExistsOnLinux = true;
	public static String agentAliasName = "";
	public static int eGPushServerThreads = 50;
	/**
	 * Maps a target file path to the checksum of the last copy accepted; it is sent back as
	 * checkSum= on the next request for that file.
	 */
	public static Hashtable iniCheckSumHash = new Hashtable();

	/**
	 * Set by getHttpFileFromMgr when the manager answered sameCS; run() resets it before each
	 * agents-file download and reads it right after.
	 */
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

	/**
	 * Returns the trimmed canonical local host name. The result is an empty string when the lookup
	 * throws, returns nothing, or yields an IPv4 or IPv6 literal, which getCanonicalHostName
	 * returns when no name can be resolved. The constructor substitutes hostName for an empty
	 * result.
	 */
	public static String getFullyQualifiedDomainName()
	{
		// Canonical host name, or empty when it resolves to an ip address
		String dName = "";
		String hName = null;

		try
		{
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
			// An address literal is not a name, so it is discarded rather than reported as the
			// domain name.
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

	/**
	 * Reads Output from the OUTPUT section of eg_output.ini; "yes", "true" or "y" in any case asks
	 * for debugging. Switching on redirects System.out and System.err to agent/logs/output_log,
	 * truncating the file each time. Switching off closes that stream and restores the streams
	 * saved at class load. When the wanted state already matches currentDebug, nothing changes.
	 */
	public static void checkForDebugOnOff(){

		//check if user wants to enable/disable debugging
		if (debugIni==null){
			debugIni=EgInstallInfo.getInstallDir()+"/agent/config/eg_output.ini";
		}
		IniFile iniFile = new IniFile(debugIni);
		String err=iniFile.getValue("OUTPUT","Output");

		boolean shouldEnableDebug=false;
		if (err.equalsIgnoreCase("yes") || err.equalsIgnoreCase("true") || err.equalsIgnoreCase("y") ){
			shouldEnableDebug=true;
		}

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
					// Autoflush is on, so each println reaches the file without an explicit flush.
					debugOut = new PrintStream(new BufferedOutputStream(new FileOutputStream(of)),true);

					//basically set the std out and err to the file!
					System.setErr(debugOut);
					System.setOut(debugOut);

					//the following statement can be used
					//  to determine if started logging ok
					System.out.println("Log started: "+new Date());
				}catch(Exception e){
					// currentDebug is still set to true below, so later calls treat debugging as
					// on and leave the streams unchanged until the ini asks for it to be turned
					// off.
					debugOut=null;
				}
				currentDebug=true;
			}
		}
	}
	/**
	 * Start-up order matters here. The separators are set before anything builds ipStr, and the
	 * install-dir property is set before the jars load. The agent is built before status is
	 * checked, so a bad directory is logged only after the constructor returns.
	 */
	public static void main(String args[]) {

		// These manager replies mark a failed nick lookup; the constructor's nick loop treats any
		// reply found in this list as invalid.
		errorList.add("$EGI_EXCEPTION_OCCURRED");
		errorList.add("$EGI_GOT_EMPTY_NICK");
		errorList.add("$EGI_GOT_INVALID_NICK");
		errorList.add("$EGI_TIMEOUT_OCCURRED");

		// Ipv6 separators
		ip_sep = com.eg.EgInstallInfo.ipV6Sep;
		ipV6Identifier = com.eg.EgInstallInfo.ipV6Identifier;

		// Needs args[5] to be an existing path, which becomes the egurkhaInstallDir system
		// property.
		boolean status = setupInstall(args);

		//Load jar files
		new EgJarFileLoader("agent");

		EgMainAgent agent = new EgMainAgent(args);
		// From here on, the JVM's TLS connections run with jsse.enableCBCProtection set to false.
		System.setProperty("jsse.enableCBCProtection", "false");
		if (!status)
		{
			String installDir = "";
			// args[5] is the value after -dir; with fewer than six arguments the message shows an
			// empty directory.
			if ((args!= null ) && (args.length > 5))
				installDir = args[5];

			agent.logToErrorFile("ERROR", agent.entity, "Install directory " + installDir + " is not a valid Directory");

			System.exit(-1);
		}

       // Both are created only after construction, so getCorrectiveScriptDownloaderHandle returns
       // null until then.
       maintenancePeriod = new EgMaintenanceInfo("agent");
       correctiveScriptDownloader = new EgCorrectiveScriptDownloader();

        // Each cycle waits 30 minutes, fetches recent corrective scripts, may run the cloud check,
        // then waits half a day, so one cycle takes about 12.5 hours. An exception, including an
        // interrupted sleep, skips the rest of that cycle only.
        for (;;) {
            try{
                //sleep for 30 minutes
               Thread.sleep(EgConfigInfo.msecPerMin * 30);

               // Download recent corrective scripts
               correctiveScriptDownloader.downloadRecentScripts();

	           try{
				    // Runs only after EgCloudAgentCheck has scheduled a positive
				    // nextRunTimeOfCloudCheck and that time has been reached. Failures of the
				    // check itself are printed and do not skip the half-day sleep.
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

	/**
	 * Returns false when there are fewer than six arguments or args[5] does not exist. Otherwise
	 * it publishes args[5] as the egurkhaInstallDir property and returns true. Only existence is
	 * tested, so a plain file also passes.
	 */
	private static boolean setupInstall(String[] args) {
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

    /**
     * Rebuilds ipAddresses, ipList, ipStr, the nick fields and idDigestStr from a fresh lookup;
     * when the lookup returns nothing, all of them keep their previous values. It is called after
     * failed manager contacts and bad HTTP replies. E.g. addresses A and B, no nick and hostName h
     * give ipList A+sep+B and ipStr ipV6Identifier+A+sep+B+sep+fqdn+sep+h.
     */
    private void checkIpAddress(){
    	String[] tempAddr=getIpAddressesOfHost();
    	if (tempAddr==null||tempAddr.length==0)
			return;

		ipAddresses=tempAddr;

		ipStr="";
		for(int i=0; i<ipAddresses.length; i++){
			// The last address is appended without a trailing separator.
			if (i==ipAddresses.length-1){
				ipStr+=ipAddresses[i];
				break;
			}
			ipStr+=new String(ipAddresses[i]+ip_sep); // Ipv6 code
		}
		ipList = ipStr;

		// The nick is read again on each call, so a nick saved after start-up is picked up here.
		nickName = (new EgNick(null)).getNick();
		useNick = false;
		if (nickName == null || nickName.equals(""))
		{
			/*
			 * Without a nick, send fqdn and hostname along with the ip addresses.
			 */
			if(hostName!=null && !hostName.equals("")){
				ipStr += ip_sep+fqdn+ip_sep+ hostName;
			}
			else{
				// Without a hostName, a single space stands in the host position.
				ipStr +=ip_sep+ " ";
			}
		}
		else
		{
			ipStr += ip_sep+nickName;
			useNick = true;
			// StringTokenizer treats every character of ip_sep as a delimiter, so a nick list
			// joined by ip_sep splits into one entry per nick.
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



  /**
   * Blocks until the agent is usable. It loops without limit on time sync, nick lookup, validation
   * and, in cluster mode, on the manager ini download and the agent-info upload, waiting with a
   * growing back-off between tries. Malformed arguments, an empty nickname, an incompatible
   * version or a temp-file failure end the process.
   */
  public EgMainAgent (String[] args) {
    // Compared as strings: "17.0.1" is above "15" and gets TLSv1.3 added, while "1.8.0" and
    // exactly "15" are not.
    if(System.getProperty("java.version").compareTo("15") > 0){
         System.setProperty("https.protocols", "SSLv3,TLSv1,TLSv1.1,TLSv1.2,TLSv1.3");
    }else{
         System.setProperty("https.protocols", "SSLv3,TLSv1,TLSv1.1,TLSv1.2");
    }
    me = this;
    logToErrorFile("INFO", entity, "Started at " + new Date());
    // Three hours; downloadNewClasses waits this long between routine downloads.
    downloadTestInterval = 3 * EgConfigInfo.msecPerHour;
    // Delete eg_vm.ini and eg_vcentermapping.ini
    try {
      // Both files are deleted on every start; a failure to delete is ignored.
      File egvminiFile = new File(new String(EgInstallInfo.getInstallDir() + "/agent/logs/eg_vm.ini"));
      if (egvminiFile != null && egvminiFile.exists()) {
        egvminiFile.delete();
      }

      File egvcentermappingFile = new File(new String(EgInstallInfo.getInstallDir() + "/agent/logs/eg_vcentermapping.ini"));
      if (egvcentermappingFile != null && egvcentermappingFile.exists()) {
        egvcentermappingFile.delete();
      }
    } catch (Exception e) {
    }
    this.osType = new EgAgentTimer(this).getOSName();

    // The PID line is written only on Linux or SunOS, and only when args[5] supplies the install
    // directory.
    if ((this.osType.equalsIgnoreCase("Linux")  || this.osType.equalsIgnoreCase("SunOS")) && args.length > 5) {
      this.writePID(this.getPID(), args[5]);
    }

    // When eg_nick.ini has no Nick value and setAutoNick.sh exists, the script is run and its
    // output discarded; the nick file is read again further down.
    try {
      String fileName = EgInstallInfo.getInstallDir()+"/agent/config/eg_nick.ini";
      IniFile  nickIniFile = new IniFile(fileName);
      if (nickIniFile != null) {
        String nickName = nickIniFile.getValue("NICKNAME", "Nick");
        if (nickName == null || nickName.trim().length() == 0) {
          fileName = EgInstallInfo.getInstallDir()+"/bin/setAutoNick.sh";
          File file = new File(fileName);
          if (file != null && file.exists()) {
            EgUtilities util = EgUtilities.createInstance();
            util.getExecOutputLines(fileName);
          }
        }
      }
    } catch (Exception e) {
    }
    //Check if netstat exists on Linux at this point
    setNetStatExistsOnLinux();
    // Writes each JVM input argument on its own line to eg_jvmparameter.properties, replacing the
    // earlier contents. Write errors are printed, and the stream is closed in finally.
    List jvmArgsList = ManagementFactory.getRuntimeMXBean().getInputArguments();
    System.out.println("Agent JVM Settings = "+jvmArgsList);
    FileOutputStream fos = null;
    if (jvmArgsList != null && jvmArgsList.size() > 0) {
      int count = jvmArgsList.size();
      try {
        File file = new File(EgInstallInfo.getInstallDir() + "/agent/config/eg_jvmparameter.properties");
        fos = new FileOutputStream(file);
        for (int i = 0; i < count; i++) {
          String inputArg = (String)jvmArgsList.get(i);
          if (inputArg != null) {
            fos.write(inputArg.getBytes());
            fos.write("\n".getBytes());
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        try {
          if (fos != null)
            fos.close();
          fos = null;
        } catch (Exception ex) {
        }
      }
    }

    if(args.length == 0) {
      System.out.println("Usage "+entity+" EgMainAgent -manager <managerHost> -port <port> -dir <path> -speriod <shortPeriod> -lperiod <longPeriod>");
      System.exit(-1);
    }

    // Positions are fixed: args[0] -manager, args[1] host, args[2] -port, args[3] port, args[4]
    // -dir, args[5] path; any other layout with more than four arguments exits. Options from index
    // 6 come as name/value pairs in any order and are matched case-sensitively. Unknown names are
    // skipped one token at a time. A known name at the end with no value exits with status -1. One
    // to four arguments reach the usage branch below.
    if(args.length > 4  ) {
      if(!(args[0].equalsIgnoreCase("-manager") &&
        args[2].equalsIgnoreCase("-port") &&
        args[4].equalsIgnoreCase("-dir") )) {
        System.out.println("Usage "+entity+" EgMainAgent -manager <managerHost> -port <port> -dir <path> -speriod <shortPeriod> -lperiod <longPeriod>");
        System.exit(-1);
      }

      // The command-line manager and port are provisional: a saved eg_setup.ini below overrides
      // them.
      mgrIp = new String(args[1]);
      port =  new String(args[3]);
      configInfo = new com.eg.EgConfigInfo("agent");

      downloadMgrConfigFileTime = 0;

      // Short period: retry interval
      speriod = configInfo.retryPeriod;

      // Long period: agent update interval
      lperiod = configInfo.agentUpdatePeriod;

      // E.g. -ssl yes -proxyHost p -proxyPort 3128 sets sslFlag to "yes" (normalised to "true"
      // later), proxyHost to p and proxyPort to 3128, and sets isProxySet.
      for (int indx = 6;indx<args.length;indx++) {
        if(args[indx].equals("-ssl")) {
          indx++;
          if(indx<args.length) {
            sslFlag = args[indx];
          }else {
            System.out.println("Usage "+entity+" EgMainAgent -manager <managerHost> -port <port> -dir <path> -speriod <shortPeriod> -lperiod <longPeriod> -ssl <ssl>");
            System.exit(-1);
          }
        } else if(args[indx].equals("-proxyHost")) {
          indx++;
          if(indx<args.length) {
            proxyHost = args[indx];
          }else {
            System.out.println("Usage "+entity+" EgMainAgent -manager <managerHost> -port <port> -dir <path> -ssl <ssl> -proxyHost <proxyHost> -proxyPort <proxyPort> -proxyUserName <proxyusername> -proxyPassword <proxypassword>");
            System.exit(-1);
          }
        } else if(args[indx].equals("-proxyPort")) {
          indx++;
          if(indx<args.length) {
            proxyPort = args[indx];
            // Only -proxyPort marks the proxy as set; -proxyHost alone leaves isProxySet
            // unchanged.
            isProxySet = true;
          }else {
            System.out.println("Usage "+entity+" EgMainAgent -manager <managerHost> -port <port> -dir <path> -ssl <ssl> -proxyHost <proxyHost> -proxyPort <proxyPort> -proxyUserName <proxyusername> -proxyPassword <proxypassword>");
            System.exit(-1);
          }
        } else if(args[indx].equals("-proxyUsername")) {
          indx++;
          if(indx<args.length) {
            proxyUsername = args[indx];
          }else {
            System.out.println("Usage "+entity+" EgMainAgent -manager <managerHost> -port <port> -dir <path> -ssl <ssl> -proxyHost <proxyHost> -proxyPort <proxyPort> -proxyUserName <proxyusername> -proxyPassword <proxypassword>");
            System.exit(-1);
          }
        } else if(args[indx].equals("-highSecurity")) {
          indx++;
          if(indx<args.length) {
            if(args[indx].equalsIgnoreCase("true")) {
              highSecurity = true;
            }
          }else {
            System.out.println("Usage "+entity+" EgMainAgent -manager <managerHost> -port <port> -dir <path> -ssl <ssl> -proxyHost <proxyHost> -proxyPort <proxyPort> -proxyUserName <proxyusername> -proxyPassword <proxypassword>");
            System.exit(-1);
          }
        } else if(args[indx].equals("-proxyPassword")) {
          indx++;
          if(indx<args.length) {
            // The value is passed through EgCrypt.decrypt before being stored, and supplying it
            // marks authentication as required.
            proxyPassword = args[indx];
            proxyPassword = EgCrypt.decrypt(proxyPassword);
            isAuthenticationRequired = true;
          }else {
            System.out.println("Usage "+entity+" EgMainAgent -manager <managerHost> -port <port> -dir <path> -ssl <ssl> -proxyHost <proxyHost> -proxyPort <proxyPort> -proxyUserName <proxyusername> -proxyPassword <proxypassword>");
            System.exit(-1);
          }
        }
      }
    } else {
      System.out.println("Usage "+entity+" EgMainAgent -manager <managerHost> -port <port> -dir <path> -speriod <shortPeriod> -lperiod <longPeriod>");
      System.exit(-1);
    }

    // The singleton VM agent thread gets a back reference to this agent before it starts.
    if(java15Version) {
      VmAgentUpgThread    = EgVmAgentThread.getInstance();
      VmAgentUpgThread.setMainAgent(this);
      VmAgentUpgThread.start();
    }

    EgSetupInfo setupInfo = new EgSetupInfo();
    Hashtable hashTable = setupInfo.getMgrInfo();

    // With no saved manager info, eg_setup.ini is deleted and rewritten with a single section
    // keyed "manager:port" holding the command-line values, and the proxy password is stored
    // through EgCrypt.encrypt. With saved info, the file's values replace the command-line ones.
    if (hashTable == null || hashTable.size() <= 0) {
      String key = null;
      String fileName = EgInstallInfo.getInstallDir() + "/agent/config/eg_setup.ini";
      
      try{
        File file = new File(fileName);
        file.delete();
      }catch(Exception e)
      {
        
      }
      
      IniFile iniFile = new IniFile(fileName, true);
      
      key = mgrIp + ":" + port;
      iniFile.setValue(key, "manager", mgrIp);
      iniFile.setValue(key, "port", port);
      iniFile.setValue(key, "ssl", sslFlag);
      iniFile.setValue(key, "highSecurity", ""+highSecurity);
      if (isProxySet) {
        iniFile.setValue(key, "proxyHost", proxyHost);
        iniFile.setValue(key, "proxyPort", proxyPort);
        if (isAuthenticationRequired) {
          iniFile.setValue(key, "proxyUsername", proxyUsername);
          iniFile.setValue(key, "proxyPassword", EgCrypt.encrypt(
              proxyPassword, true));
        }
      }
      iniFile.saveFile();
    } else {
      mgrIp = (String) hashTable.get("manager");
      port = (String) hashTable.get("port");

      sslFlag = (String) hashTable.get("ssl");
      // Normalises the ssl value: null, empty, "n", "no" or "false" in any case become "false",
      // and anything else becomes "true"; e.g. "Y" gives "true".
      if (sslFlag == null) {
        sslFlag = "false";
      } else if (sslFlag.length() == 0
          || sslFlag.equalsIgnoreCase("n")
          || (sslFlag.equalsIgnoreCase("no") || sslFlag.equalsIgnoreCase("false"))) {
        sslFlag = "false";
      } else {
        sslFlag = "true";
      }

      proxyHost = (String) hashTable.get("proxyHost");
      proxyPort = (String) hashTable.get("proxyPort");
      // The proxy counts as set only when both host and port were saved.
      if (proxyHost == null || proxyPort == null) {
        isProxySet = false;
      } else {
        isProxySet = true;
      }
      
      String s = (String)hashTable.get("highSecurity");
      if(s != null && s.equalsIgnoreCase("true")) {
          highSecurity = true;
      } else {
          highSecurity = false;
      }

      // Authentication is required only when both username and password were saved.
      proxyUsername = (String) hashTable.get("proxyUsername");
      proxyPassword = (String) hashTable.get("proxyPassword");
      if(proxyUsername != null && proxyPassword != null) {
          isAuthenticationRequired = true;
      } else { 
          isAuthenticationRequired = false;
      }

      // The password is masked in this console line; a null password prints as null.
      System.out.println("Manager: "+mgrIp+" Port: "+port+" SslFlag: "+sslFlag+" proxyHost: "+
                          proxyHost+" proxyPort: "+proxyPort+" proxyUser: "+proxyUsername+" proxyPassword: "+(proxyPassword != null ? "********" : null)+" highSecurity: "+highSecurity);
    }

    // With no eg_uaid.ini, uaid is empty. A file whose UID is missing, empty or the text "null"
    // gives "DummyUID".
    File uaidFile = new File(EgInstallInfo.getInstallDir()+"/agent/config/eg_uaid.ini");
    if (uaidFile == null || !uaidFile.exists()) {
      uaid = "";
    } else {
      IniFile  uaidIniFile = new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_uaid.ini");
      String uid = uaidIniFile.getValue("UAID", "UID");
      if (uid != null) {
        if (uid.length() == 0 || uid.equalsIgnoreCase("null")) {
          uaid = "DummyUID";
        } else {
          uaid = uid;
        }
      } else {
        uaid = "DummyUID";
      }
    }

    // Publishes the final proxy settings to EgManagerInfo.
    EgManagerInfo.isAgentProxySet       = isProxySet;
    EgManagerInfo.agentProxyHost        = proxyHost;
    EgManagerInfo.agentProxyPort        = proxyPort;
    EgManagerInfo.agentProxyUserName    = proxyUsername;
    EgManagerInfo.agentProxyPassword    = proxyPassword;

    // Repeats the normalisation so that a -ssl value from the command line, which the saved-file
    // branch never saw, also ends up as "true" or "false".
    if (sslFlag == null) {
      sslFlag = "false";
    } else if (sslFlag.length() == 0
        || sslFlag.equalsIgnoreCase("n")
        || (sslFlag.equalsIgnoreCase("no") || sslFlag.equalsIgnoreCase("false"))) {
      sslFlag = "false";
    } else {
      sslFlag = "true";
    }
    // EgInstallInfo receives the flag before setUrlPrefix runs, and every manager URL below is
    // built from EgInstallInfo.urlPrefix.
    System.setProperty("sslValue",sslFlag);
    EgInstallInfo.setSSLFlag(sslFlag);
    EgInstallInfo.setUrlPrefix();
    // After normalisation only "true" can reach enableSSL.
    if(sslFlag.equalsIgnoreCase("true") || sslFlag.equalsIgnoreCase("y") || sslFlag.equalsIgnoreCase("yes") ){
      enableSSL();
    }

    if (isProxySet) {
    }

    // The anonymous Authenticator reads the static proxyUsername and proxyPassword each time a
    // credential is requested, so it uses their values at that moment.
    if (isProxySet && isAuthenticationRequired) {
      Authenticator.setDefault(new Authenticator() {
          protected PasswordAuthentication getPasswordAuthentication() {
              return new PasswordAuthentication(proxyUsername, proxyPassword.toCharArray());
            }
        });
    }
    // Debug output switching happens here, before the following console prints.
    MainAgentHelper.checkForDebugOnOff();
    System.out.println("Uaid is "+uaid);
    timer = new EgAgentTimer(this);
    dateInfo = new EgDateInfo();
    System.out.println("calling getIpAddressesOfHost");
    ipAddresses = getIpAddressesOfHost();

    // The back-off for the waits below starts from the configured initial period.
    sleepPeriod = configInfo.initialSleepPeriod;

    // If the cluster helper returns a manager, each failed time sync switches manager and waits
    // only when no switch happened. Otherwise the loop just waits with growing back-off. Either
    // way the constructor does not continue until the agent's time is synced.
    helper = AgentClusterHelper.getInstance();
    EgManagerInfo mgrInfo = helper.getManagerToUpload(this);
    boolean syncAgentTime = timer.syncAgentTime();
    if (mgrInfo != null) {
      if(!syncAgentTime) {
        while(!timer.syncAgentTime()) {
          helper.switchManager();
          if(!helper.managerChangeOccured)
            waitForManagerStartup();
        }
      }
    } else {
      if(!syncAgentTime) {
        while(!timer.syncAgentTime()) {
          waitForManagerStartup();
        }
      }
    }
    // The back-off built up while waiting is reset after each blocking stage, so the next stage
    // starts from initialSleepPeriod.
    reinitSleepTimes();
    // The digest of the first address identifies the agent in every request; an empty address list
    // would throw here.
    idDigestStr = generateMD(ipAddresses[0]);

    configFile = new String[2];
    configFile[0] = configInfo.egAgentConfigFile;
    configFile[1] = configInfo.egTopologyConfigFile;
    testInfoFile = configInfo.egTestInfoFile;

    configUpdateTime = new long[2];

    // Queuing the topology file and then the agents file makes the first run() pass download both.
    filesToUpdate.add(configFile[1]);
    filesToUpdate.add(configFile[0]);

    // lastUpdateTime records when this agent last applied an agents file; it starts at
    // construction time.
    long ltime = System.currentTimeMillis();
    lastUpdateTime = ltime;

    fqdn = getFullyQualifiedDomainName();
    if (fqdn.length() == 0)
      fqdn = hostName;

    // In the MSP model the agent gets its nick from the manager
    if (mgrModel != null) {
      // The saved nick is read and printed for every model; only "msp" goes on to request a nick
      // from the manager.
      String nick = null;
      IniFile  nickIniFile = new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_nick.ini");
      nick = nickIniFile.getValue("NICKNAME", "Nick");
      System.out.println("*******  Manager Model "+mgrModel+" Nick Name is "+nick);

      // When the GIN from EgConfigureAgent equals hostName, the nick file and the data and logs
      // directories are deleted and stop_agent is run between one-minute pauses; construction then
      // carries on.
      if (mgrModel.equalsIgnoreCase("msp")) {
        String gname = EgConfigureAgent.getGIN();
        if (gname != null && gname.trim().length() > 0 && gname.equalsIgnoreCase(hostName)) {
          File nfile = new File(EgInstallInfo.getInstallDir()+"/agent/config/eg_nick.ini");
          if (nfile != null && nfile.exists()) {
            nfile.delete();
          }

          File ddir = new File(EgInstallInfo.getInstallDir()+"/agent/data");
          if (ddir != null && ddir.exists()) {
            deleteDir(ddir);
          }

          File ldir = new File(EgInstallInfo.getInstallDir()+"/agent/logs");
          if (ldir != null && ldir.exists()) {
            deleteDir(ldir);
          }

          try {
            Thread.sleep(EgConfigInfo.msecPerMin);
          } catch(Exception e) {
          }
          String cmd = "/bin/sh -c " + EgInstallInfo.getInstallDir() + "/bin/stop_agent";
          Runtime rt = Runtime.getRuntime();
          try {
            rt.exec(cmd);
          } catch(Exception e) {
          }
          try {
            Thread.sleep(EgConfigInfo.msecPerMin);
          } catch(Exception e) {
          }
        }

        // The nick to request is the saved Nick or, failing that, hostName.
        String nickname = "";
        if (nick != null && nick.trim().length() != 0) {
          nickname = nick.trim();
        } else {
            nickname = hostName;
        }
        System.out.println("*******  Hostname "+nickname);
        System.out.println("*******  FQDN "+fqdn);
        System.out.println("*******  UAID "+uaid);

        if (mgrModel.equals("msp") && (uaid == null || uaid.trim().length() == 0)) {
          logToErrorFile("WARN", entity, "Manager is in MSP model and UAID not set.");
        }

        // hostName may be empty as well, leaving nothing to request, so the process exits.
        if (nickname.length() == 0) {
          logToErrorFile("ERROR", entity, "Invalid Hostname/FQDN found");
          System.exit(-1);
        }

        while (true) {
          // Retries until the manager returns a usable nick. A null or empty reply, or any
          // errorList marker, counts as a failure, and in cluster mode each failure first tries
          // another manager.
          nick = timer.getValidNickForAgent(uaid, nickname, fqdn);

          if(nick == null || nick.length() <= 0 || errorList.contains(nick)) {
            System.out.println("Invalid Nick "+nick+" for UAID "+uaid);
            logToErrorFile("ERROR", entity, "Failed to get valid nick from manager - "+nick+" for UAID "+uaid);
            if(EgInstallInfo.isClusterSupported) {
              helper.switchManager();
              if(!helper.managerChangeOccured) {
                waitForManagerStartup();
              }
            }
            else
              waitForManagerStartup();
          }
          else {
            EgNick agNick = new EgNick();
            // Saved through EgNick so that new EgNick(null).getNick() below and in checkIpAddress
            // returns it.
            agNick.setNick(nick, true);
            System.out.println("*******  Valid nick got. Setting nick of agent to "+nick);
            reinitSleepTimes();
            break;
          }
        }
      }
    }

    // Same ipStr layout as checkIpAddress: the addresses joined by ip_sep, then the nick or fqdn
    // and hostName, then the ipV6Identifier prefix.
    ipStr = "";
    for(int i=0; i<ipAddresses.length; i++) {
      if(i==ipAddresses.length-1) {
        ipStr += ipAddresses[i];
        break;
      }
      ipStr += new String(ipAddresses[i]+ip_sep);
    }

    ipList = ipStr;
    System.out.println("Agent's ipStr is "+ipStr);
    EgNick agentNick = new EgNick(null);
    nickName = agentNick.getNick();
    useNick = false;

    if((nickName != null) && (!nickName.equals(""))) {
      ipStr += ip_sep + nickName;
      useNick = true;
      StringTokenizer st = new StringTokenizer(nickName, ip_sep);
      allNicks = new String[st.countTokens()];
      for(int i=0; i<allNicks.length; i++) {
        allNicks[i] = st.nextToken();
      }
    }
    else if((hostName != null) && (!hostName.equals(""))) {
      ipStr +=  ip_sep+fqdn+ip_sep+hostName;
    }
    else
      ipStr += ip_sep+" ";

    ipStr = ipV6Identifier + ipStr;

    // The discovery and netstat-dependency threads start here, before the agent has been
    // validated.
    AgentDiscovery aDisc = new AgentDiscovery(this);
    aDisc.start();

    EgNetStatDependencyThread netTh = new EgNetStatDependencyThread(this);
    netTh.start();

    int ret_val = 0;

    // validateAgent loops on its own and returns a negative status only in cluster mode; this
    // retry continues while that status is exactly -1.
    ret_val = validateAgent();

    if (EgInstallInfo.isClusterSupported && ret_val == -1) {
      while (validateAgent() == -1) {
        helper.switchManager();
        if(!helper.managerChangeOccured)
          waitForManagerStartup();
      }
    }

    reinitSleepTimes();

    // In cluster mode the manager ini must be fetched before continuing; otherwise any non-empty
    // local copy is deleted.
    if (EgInstallInfo.isClusterSupported) {
      while(!getHttpFileFromMgr(configInfo.getManagerIniFile(remote), configInfo.getManagerIniFile(local))) {
        helper.switchManager();
        if(!helper.managerChangeOccured)
          waitForManagerStartup();
      }
    } else {
      File file = new File(configInfo.getManagerIniFile(local));
      if (file != null && file.exists() && file.length() > 0) {
        try {
          file.delete();
        } catch(Exception e) {
        }
      }
    }

    reinitSleepTimes();
    isEncryptionRequired = timer.getEncryption();
    
    // All three timers start at the same instant, so run()'s first hourly time sync, daily
    // encryption refresh and weekly log rotation each come a full period after construction.
    long ltim = System.currentTimeMillis();
    lastTimerUpdate = ltim;
    lastEncryptUpdate = ltim;
    lastErrorFileChangeTime=ltim;
    // Builds the test tables once before the uploader starts; run() calls it again after the
    // config files have been downloaded.
    getTestInfo();

    // Another thread may already have created the uploader, so creation is checked under
    // syncMgrUpload.
    synchronized(syncMgrUpload) {
      if (mgrUpload == null) {
        mgrUpload = new EgMgrUpload(this);
      }
    }

    // Outside cluster mode a failed upload is not retried here; run() retries it while
    // writeAgentConfig is true.
    uploadAgentInfo = new UploadAgentInfo(this);
    boolean uploadStatus = uploadAgentInfo.upload();
    if (EgInstallInfo.isClusterSupported && !uploadStatus) {
      while(!uploadAgentInfo.upload()) {
        helper.switchManager();
        if(!helper.managerChangeOccured)
          waitForManagerStartup();
      }
    }
    reinitSleepTimes();

    // The file only reserves a path: run() deletes it before its first download.
    try {
      File tm = File.createTempFile("Eg_", ".ini", new File(configInfo.tmpDir));
      egAgentTempConfigFile = tm.getAbsolutePath();
    } catch(Exception e) {
      logToErrorFile("ERROR", entity, " Failed to create temp file ");
      System.exit(-1);
    }

    // This local MainAgentHelper shadows the AgentClusterHelper field helper for the rest of the
    // constructor; the three uploader threads share it.
    MainAgentHelper helper = new MainAgentHelper();
    DDDataUploader  ddUploader = new DDDataUploader(this, helper);
    DDImageUploader  ddImageUploader = new DDImageUploader(this, helper);

    ddUploader.start();
    ddImageUploader.start();
    DDProfilerDumpUploader ddProfDumpUploader = new DDProfilerDumpUploader(this, helper);
    ddProfDumpUploader.start();
    // Last step; every field that run() relies on has been set by now.
    this.start();
  }
	/**
	 * Compares a fresh lookup with ipAddresses as sets, ignoring order: {A,B} against {B,A} is
	 * unchanged, and {A,B} against {A,C} is changed. A null lookup or a null stored list counts as
	 * unchanged. Only new-in-old membership is checked, so new {A,A} against old {A,B} counts as
	 * unchanged.
	 */
	private boolean hasIpChanged(){
		String []  tmpIPs = getIpAddressesOfHost();
		if (tmpIPs == null)
			return false;
		if ((ipAddresses == null) && (tmpIPs != null))
			return false;
		// Reached only when both lists are non-null.
		if (tmpIPs.length != ipAddresses.length)
			return true;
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
	 * Asks a child shell for $PPID, the pid of the process that spawned that shell, which is this
	 * JVM. Any failure, such as no output or non-numeric text, falls back to getPID2. The
	 * remaining output is drained before waitFor.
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
	 * Lists processes and keeps the line whose first column is the shell's own pid ($$); the
	 * second column, that shell's parent, is the JVM. Returns null on any failure, which writePID
	 * then records as agent_pid=null.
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
	 * Appends agent_pid=<pid> as a new line to bin/.eGurkha_pid under the given install directory,
	 * so each start adds another line. A failure to write ends the process with status -1.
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
	
  /**
   * Works in two phases. First it blocks until the db, thresholds, tests, APM, aggregate,
   * composite, auto-upgrade and maintenance files are downloaded, fetches the rest best-effort,
   * applies any configured start delay and starts TestInfoThread. Then it loops forever, reloading
   * settings, doing housekeeping, deciding on restarts and refreshing the agents file. The outcome
   * of that refresh decides whether testers are started or files are requeued.
   */
  public void run()
  {
  	boolean isFirst = true;
  	long lastCheckTime = 0;
  	long now = 0;
  	// Upper bound passed to threadSleep(long,long), so no single wait in the loop exceeds six
  	// hours.
  	long maxSleep = 6 * EgConfigInfo.msecPerHour;
  	
  	try{
  		// Only the paths are kept: both files are created to reserve unique names and deleted just
  		// below, together with the constructor's temp file.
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
  	// There is no limit on retries. In cluster mode a successful switch to another manager retries
  	// at once; otherwise waitForManagerStartup backs off by 1.5x, up to an hour.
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
  	// Rebuilt now that the maintenance file exists locally.
  	maintenancePeriod = new EgMaintenanceInfo("agent");

  	
  	// From here downloads are best-effort: their failures are ignored and nothing below retries
  	// them.
  	getHttpFileFromMgr(configInfo.getWebServiceFile(remote),
  			configInfo.getWebServiceFile(local));
  	getHttpFileFromMgr(configInfo.getDiscoveryHelperFile(remote),
  			configInfo.getDiscoveryHelperFile(local));
  	// All three take the value left by the most recent call that carried a time, since
  	// lastMgrFileDownloadTime changes only then.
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
    // Each download-time field below is read from lastMgrFileDownloadTime right after its call, so
    // it keeps the previous value when that call carried no time.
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
  		   
  		// AgentDelayedStartTime is in seconds: "120" delays by 120000 ms, and text that does not
  		// parse gives 0 and no delay.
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

    if(agentDelayStartTime > 0) {
    	try {
    		logToErrorFile("Info", "EgMainAgent", "Agent delay start applied with secs =>" + (agentDelayStartTime/1000) + " and Current system time =>" + new Date());
    		Thread.currentThread().sleep(agentDelayStartTime);
    		logToErrorFile("Info", "EgMainAgent", "Agent delay start end with secs =>" + (agentDelayStartTime/1000) + " and Current system time =>" + new Date());
    	}catch(Exception e) {

    	}
    	// After a delay the clock is synced again with the same switch-or-wait logic as the
    	// constructor, retrying until it succeeds.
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

  	// Reset before the first download the loop may trigger through downloadNewClasses.
  	downloadTest.reset();

	// One clock reading is used so these download timers all start together.
	long tmpTime = System.currentTimeMillis();
	downloadTestFileTime = tmpTime;
  	downloadAutoUpgradeFileTime = tmpTime;
  	downloadWebServiceFileTime = tmpTime;
  	downloadDiscoveryHelperFileTime = tmpTime;
  	downloadExcaliburFileTime = tmpTime;
  	downloadGeoXmlFileTime = tmpTime;
  	downloadAPMFileTime = tmpTime;
  	infoGroupFileDownloadTime = tmpTime;
 
  	// The detailed-diagnosis mode is "normal,bad": "1,4" gives normalFreq 1, badFreq 4 and badFlag
  	// false, while "0,1" sets badFlag. Here exactly two tokens are required; the daily refresh
  	// below accepts two or more and ignores the rest.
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
  	
  	// Rebuilt from the files just downloaded, replacing the tables built in the constructor.
  	getTestInfo();
  	
  	// setProxy puts the agent's proxy into the JVM's proxy system properties when the tester
  	// settings ask for it.
  	if(isProxySet && setProxyForAllAgentCommunication){
    	setProxy(proxyHost,proxyPort);
    }
    	// Both flags start true and persist across passes. A flag is cleared only after its file
    	// has been handled, so a failed download is retried on a later pass.
    	boolean updateAgents = true;
    	boolean updateTopology = true;
  		String errorLog = EgInstallInfo.getInstallDir() + "/agent/logs/error_log";
  		while (true){
  			// Retries the agent-info upload that failed after an agents-file change.
  			if (  writeAgentConfig && uploadAgentInfo.upload() ){
  				writeAgentConfig = false;
  			}
  			
  			now = System.currentTimeMillis();
  			// downloadNewClasses runs every pass but decides for itself whether a download is due.
  			downloadNewClasses();
			
	  		//Error_log 5 MB.
	  		File fErrorLog = new File(errorLog);
			// Size rotation: at 5,000,000 bytes error_log is renamed to error_log.1, and the fresh
			// log begins with an INFO line.
			if (fErrorLog.exists()){
				long length = fErrorLog.length();
				if (length >= 5000000){//check whether 5MB or not
					EgInstallInfo.fileRename(errorLog, errorLog+".1");
					lastErrorFileChangeTime = now;
					logToErrorFile("INFO", entity, "log recreated at "+new java.util.Date());
				}
			}
			// A new EgTesterInfo is built each pass and its values copied into the statics, so
			// changes to the tester settings reach other threads without a restart.
			EgTesterInfo tester = null;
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
			// The pool timeout is configured in seconds and kept in milliseconds.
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
	     
	      	
	      	// Clock-difference guard: with maxTimer 300, a difference of -400000 ms is 400 s,
	      	// above 300, so the process exits with status 0. The guard is checked on every pass
	      	// and again right after each hourly sync.
	      	if( maxTimer > 0){
	      		long timeDiff = EgDateInfo.getTimeDiff();
	      		if( Math.abs(timeDiff)/1000 > (maxTimer)){
	      			//Need to stop the agent and print in console 
	      			System.out.println("OOps!! Agent failed to get valid time from eG Manager!!!!");
	      			System.exit(0);
	      		}
	      		
	      	}
	      	
	      	// VmInfo settings are pushed into its static fields each pass and then printed.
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
	      	
	      	VmInfo.print();
	      	
	      	maxDockerThreads = tester.getMaxDockerThreads();
			EgTimesyncforEsxUptime = tester.getEgTimesyncforEsxUptime();
			
			isAgentListenOnPort = tester.isRemoteAgentPortEnabled();
			remoteAgentPort = tester.getRemoteAgentPort();			
			snmpRetries = tester.getSNMPRetries();
			snmpExecThread = tester.getValueForSNMPExec();
			jvmBlockedThreadRestartRequired = tester.getJvmBlockedThreadRestartRequired();
			maxJvmThreadBlockedCount = tester.getJvmBlockedCount();
			
      		// run() never advances nextRouteTime, so while it stays 0 this check passes on every
      		// pass. EgAgentRoute is built for this agent only when network correlation is enabled,
      		// and the instance is not kept.
      		if (now >= nextRouteTime){
      			boolean doROUTE = false;
      			if (tester.getNetworkCorrelation()){
      				EgAgentRoute route = new EgAgentRoute(this);
      			}
      		}
  	  		EgTesterInfo nextTester = null;

			// Hourly: resync time, repeat the clock guard, and restart any tester whose last
			// update is non-zero and at least 30 minutes old.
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
				// Held because testGenerator and processSectionForThisAgent change this table
				// under the same lock.
				synchronized (lastUpdateForTest){
					Enumeration e = lastUpdateForTest.keys();
					while (e.hasMoreElements()){
						String testName = (String) e.nextElement();
						Long tmp = (Long)lastUpdateForTest.get(testName);
						if (tmp.longValue() == 0) continue;
						long lastUpdate = tmp.longValue();
						long timeGapTester = now - lastUpdate;
						if (timeGapTester>= 30*configInfo.msecPerMin){
							// The age of the last update is passed as restartTester's
							// smallestMeasurePeriod; restartTester acts only when that age is at
							// least nine times the tester's measurePeriod.
							restartTester(testName,timeGapTester);
						}
					}
				}
			}
			
			// getNextPeriod(1.5 day, 0.5 day) returns 0.5 day + r times 1 day, with r between 0.1
			// and 0.99, so the license check runs after 0.6 to 1.49 days; r = 0.5 gives exactly
			// one day.
			long period = getNextPeriod(1.5*configInfo.msecPerDay, 0.5* configInfo.msecPerDay);
			
			if (now - lastConnectionTime >= period){
				checkLicense();
	 		} 
			
			// rotate the error file every 7 days
			if (now-lastErrorFileChangeTime >= 7*configInfo.msecPerDay){
				// Weekly rotation of egAgentErrorFile to egAgentErrorFile.1, separate from the 5
				// MB rotation above. A failed rename leaves lastErrorFileChangeTime unchanged, so
				// the next pass tries again.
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
			// Daily refresh of whether manager traffic must be encrypted.
			if (now-lastEncryptUpdate >= configInfo.msecPerDay){
				isEncryptionRequired = timer.getEncryption();
				lastEncryptUpdate = now;
			}
	
			// Restart checks, in order: the flag raised by Vm25Connection, then stale entries in
			// the VmEsx3iBaseReal tables, then in the EsxDiskUsageRealTest tables. Each hit sets
			// toRestart and, through writeCurrentLocalTime, records a time 15 minutes before now.
			if (!toRestart && vSphereFailureRestartRequired){
				try{
					long nowTime = System.currentTimeMillis();
					
					// The flag is cleared as it is consumed, so one raise causes one restart
					// decision.
					if (Vm25Connection.needToRestartAgent){
						Vm25Connection.needToRestartAgent = false;
						toRestart = true;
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
				// Blocked-thread guard: restart only when every non-null count from
				// getBlockedCount is at least maxJvmThreadBlockedCount. Any lower count cancels
				// the restart, and so does an exception; a null or empty array leaves restart
				// true. With a maximum of 5, counts {7,3} do not restart and {7,6} do.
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
	  			// Daily refresh of the detailed-diagnosis flag and mode; the mode is parsed while
	  			// holding the timer's monitor.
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
				// msecPerDay/4 makes this run every six hours.
				timer.sendVirtualInfo(ipList,configInfo);
				lastVirtualReported = now;
			}
			
			// if ipAddress has changed, trigger an agent restart
			now = System.currentTimeMillis();
			// IP change check every two hours; a change sets toRestart and back-dates the recovery
			// time by 15 minutes.
			if (now - lastIpCheckTime >= ipCheckTimeout){
				if (hasIpChanged()){
					toRestart = true;
					writeCurrentLocalTime(now - (15*EgConfigInfo.msecPerMin));
				}
				lastIpCheckTime = System.currentTimeMillis();
			}

			// Restart when no upload has succeeded within the window while an attempt was made
			// within it. With a window of 600000 ms, a last success 15 minutes ago and a last
			// attempt 2 minutes ago, the agent is marked for restart.
			if ( hasChgMgrIPorDNSRestartRequired == true ) {
				long uploadTime = EgMainAgent.mgrUpload.lastSuccessfulUploadTime;
				long uploadTryTime = EgMainAgent.mgrUpload.lastUploadAttemptTime;

				if (hasChgMgrIPorDNSRestartRequiredTime > 0 && ((now - uploadTime) > hasChgMgrIPorDNSRestartRequiredTime) && ((now - uploadTryTime) < hasChgMgrIPorDNSRestartRequiredTime ) ) {
					toRestart = true;
					writeCurrentLocalTime(now - (15*EgConfigInfo.msecPerMin));
				}

			}
			// Nothing is queued: wait min(lperiod, six hours) and start the next pass.
			if (filesToUpdate.size()==0){
				threadSleep(lperiod,maxSleep);
				continue;
			}

			// check the current files to update and see what needs to be updated
			for (int i=0; i < filesToUpdate.size(); i++){
				String file = (String)filesToUpdate.get(i);
				// Matches queued names against the config file paths to set the two flags.
				if (file.equals(this.configInfo.egTopologyConfigFile)) updateTopology = true;
				else if (file.equals(this.configInfo.egAgentConfigFile)) updateAgents = true;
			}
			// reset current set of files to update
			synchronized(this){
				// The list is replaced under this object's monitor, the same one
				// getHttpFileFromMgr and the tester counters use.
				filesToUpdate = new ArrayList();
			}
	  	  		if (!updateAgents && !updateTopology){
					threadSleep(lperiod,maxSleep);
					continue;
	  	  		}
				else if (updateTopology){
					// The topology file is fetched first; updateTopology stays true if that fails,
					// so a later pass with queued files tries again.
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
				// Rate limit between agents-file downloads: with speriod 60000 and the last check
				// 20000 ms ago, the wait is 40000 ms.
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
				// Cleared before each download so the value read below reflects only this call.
				isSameCS = false;
		    	// Download failed. With no tester running, the local agents file is used when it
		    	// exists; otherwise both files are requeued and the wait is only speriod. With
		    	// testers running, the pass just waits lperiod.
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
				// The manager reported the agents file unchanged, so the pass ends at once;
				// filesToUpdate was just emptied, so the next pass sleeps at its top unless new
				// files were queued.
				if (isSameCS) continue;
				updateAgents = false;
				// check if agent file has changed
				processAgentsFile(egAgentTempConfigFile);
				// When the tester settings report a cloud installation, the cloud check runs after
				// each replacement of the agents file below.
				boolean isCloudinstalled = new EgTesterInfo(whoami).isAgentInstalledInCloudInfra();
		    	// No tester is running yet: the new file is accepted without comparison and tests
		    	// are started from it.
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
					// diffFile found a byte-level change, and diffIniFile decides whether
					// sections, keys or values changed. Only then are testers reconfigured;
					// otherwise the file is replaced quietly, e.g. when only line order differs.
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
						// A failed upload is remembered in writeAgentConfig and retried at the
						// start of each later pass.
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
				// Identical file or a compare error: the temp copy is dropped.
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

     /**
      * Reloads the static settings, then rewrites the given agents file in place. Each value has
      * the form "auto, arguments, period", and the text between the first and last comma is taken
      * as the arguments, so commas inside arguments survive. The (EG_RUNTIME) and (EG_HOME_DIR)
      * placeholders are filled in, -egMeasHost and -egMeasPeriod are added when missing, and every
      * section gets an EgDummyTest::EgDummyHost entry.
      */
     private void processAgentsFile(String localIniFileName) {
	     // local is the same role name as whoami.
	     EgTesterInfo testerInfo = new EgTesterInfo(local);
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

		IniFile agentIniFile = new IniFile(localIniFileName, true);

		String[] measLists = agentIniFile.getSubjects();
		// With no sections, the file is left untouched unless the agent heartbeat is enabled. In
		// that case a single EgDummy section with a heartbeat entry at agentHeartbeatFreq is
		// created and processed like any other.
		if(measLists == null || measLists.length == 0) {

			if(!isAgentHeartbeatEnabled) {
				measLists = null;
				return;
			}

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
			if(i != (measLists.length -1)) measHosts += "~|~";

			String[] keys = agentIniFile.getVariables(key);

			if (keys == null || keys.length == 0) continue;
			String value, value1, value2, hostn;
			for (int j = 0; j < keys.length; j++ ) {
				try{
					hostn = key;
					value = agentIniFile.getValue(key,keys[j]);
					// E.g. "-auto, -host h -port 80, 300" splits into "-auto", " -host h -port 80"
					// and " 300". A value with fewer than two commas is left as it is.
					int start = value.indexOf(',');
					if(start < 0) continue;
					String aValue[] = new String[3];
					aValue[0] = value.substring(0, start);

					int end = value.lastIndexOf(',');
					if(end < 0 || end <= start) continue;
					if(end < value.length()) {
						aValue[2] = value.substring(end + 1);
					}
					aValue[1] = value.substring(start + 1,  end);

	                // (EG_RUNTIME) becomes the process pattern for a key of the form
	                // "process:app:...". For the app "oracle_server", the text after the last ':'
	                // is taken as the sid and replaces $sid in the pattern. E.g. the key
	                // "p:oracle_server:k:S1" gives process p and sid S1.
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
	                            String dataBaseName = testerInfo.getProcessPattern(osType, appName, processName);
	                            if (appName.equalsIgnoreCase("oracle_server") && sid.trim().length() > 0) {
	                                dataBaseName = replace(dataBaseName, "$sid", sid);
	                            }
	                            value1 = replace(aValue[1], "(EG_RUNTIME)", dataBaseName);
	                            aValue[1] = value1;
	                        }
	                    }

	                }

					if (aValue[1].indexOf("(EG_HOME_DIR)") >= 0) {
						String hDir = EgInstallInfo.getInstallDir();
						value1 = replace(aValue[1],"(EG_HOME_DIR)",hDir);
						aValue[1] = value1;
					}

					// For the example above in section sec, the arguments gain -egMeasHost sec,
					// then -egMeasPeriod followed by the period field.
					if (aValue[1].indexOf("-egMeasHost") == -1) {
						aValue[1] += " -egMeasHost " + hostn;
					}

					if (aValue[1].indexOf("-egMeasPeriod") == -1) {
						aValue[1] += " -egMeasPeriod " + aValue[2];
					}

					// Reassembled as "auto, arguments , period", so the first and last commas
					// split it the same way on the next pass, and the added flags are not added
					// twice.
					value2 = aValue[0] + ", " + aValue[1] + " , " + aValue[2] ;
					agentIniFile.setValue(key, keys[j], value2);

			    }catch(Exception e) {
			        e.printStackTrace();
			        logToErrorFile("ERROR", entity, "Exception processing " + key + " " + keys[j] + " val = " +
			        					agentIniFile.getValue(key,keys[j]) + ". Exception is: " + e.toString());
				}
			}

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

     private void updateThresholder() {

        if(thresholder != null && !thresholder.startWork) {
            synchronized(thresholder.syncFlag) {
	            if(!thresholder.startWork) {
		            thresholder.startWork = true;
		            thresholder.interrupt();
	            }
            }
        }
     }

	private boolean diffIniFile(String aFn, String bFn) {
		IniFile a = new IniFile(aFn);
		IniFile b = new IniFile(bFn);

		String[] asects = a.getSubjects();
		String[] bsects = b.getSubjects();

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
			String[] bvars = b.getVariables(asects[i]);

			if(avars.length != bvars.length) return true;

			for(int k = 0; k < avars.length; ++k) {
				for(j = 0; j < bvars.length; ++j) {
					if(avars[k].equals(bvars[j])) break;
				}

				if(j == bvars.length) return true;
			}

			for(int k = 0; k < avars.length; ++k) {
				if(!a.getValue(asects[i], avars[k]).equals(
						b.getValue(asects[i], avars[k]))) return true;
			}

		}

		return false;
	}

	public int diffFile(String aFn, String bFn) {
        BufferedReader ain = null, bin = null;
        String aline = null, bline = null;

        try{
            File f1 = new File(aFn); File f2 = new File(bFn);
            if(f1 == null && f2 != null) return 1;
            if(f1 != null && f2 == null) return 1;
            if(f1 == null && f2 == null) return 0;
            if(f1.exists() != f2.exists()) return 1;
            if(f1.length() != f2.length()) return 1;

            ain = new BufferedReader(new FileReader(f1));
            bin = new BufferedReader(new FileReader(f2));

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
                if (avars != null && avars.length > 0 && rawList.indexOf(allNicks[k]) < 0) {
                    rawList.add(allNicks[k]);
                }
                avars = null;
            }
        }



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
				bvars = new String[avars.length];
				for(j = 0; j < bvars.length; ++j) {
					bvars[j] = new String(a.getValue(temp, avars[j]));
					b.setValue(temp, avars[j], bvars[j]);
				}
			}
		}

		b.saveFile();

		avars = null;
		bvars = null;
		list = null;
	}

	private void removeFile(String aFn) {
		File fobj = new File(aFn);
		fobj.delete();
	}
	
	private void copyFile(File in, File out) 
	throws IOException 
	{
		FileInputStream fis  = null;
	    FileOutputStream fos = null;
	    try
	    {
		    fis = new FileInputStream(in);
		    fos = new FileOutputStream(out);
		    byte[] buf = new byte[1024];
		    int i = 0;
		    while ((i = fis.read(buf)) > 0)
		    {
		      fos.write(buf, 0, i);
		    }
	    } catch (Throwable t)
	    {
	    	throw t;
	    } finally
	    {
	    	if (fis != null)
	    		fis.close();
	    	if (fos != null)
	    		fos.close();
	    }

	  }
	
	private static boolean isInsideDir(File dir, File f) throws IOException
	{
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		return f.getCanonicalPath().startsWith(base);
	}
	
	public String getGeoFilename(IniFile egGeoIni, String name)
	{
		String str = null;
		try
		{	
			String value = egGeoIni.getValue("XMLs", name);
			//Check if the filename contains a comma
			if (value != null && value.trim().length() > 0 && value.indexOf(",") != -1)
				str = value.substring(0, value.indexOf(","));
		}
		//Any error while reading the value yields no filename
		catch (Exception e){return null;}
		return str;
	}
	

	public boolean downloadGeoFiles()
	{	
		
		//Check if localmap file exists or not. If not this is the first time the application is launched
		//and thus we download everything as mentioned in the map file.
		try
		{			
			File localGeoFile = new File(geoLocalFileName);
			File mapXmlFile = new File(geoFileName);
			//First time launch. Download mapXml xml files
			if(!localGeoFile.exists())
			{
				egGeoIni = new IniFile(geoFileName);
				String files[] = egGeoIni.getVariables("XMLs");
				String reqURL = EgInstallInfo.urlPrefix+"//"+mgrIp + ":" + port+configInfo.egMgrUrl + "com.eg.sendGeoFiles";
				ArrayList filesToDownload = new ArrayList();
				if(files != null && files.length > 0)
				{
				      for (int i = 0; i < files.length; i++) {
				    	  String fname = getGeoFilename(egGeoIni, files[i]);
				    	  if (fname != null)
				    		  filesToDownload.add(fname);
				      }
				}
				
				if (filesToDownload.size() == 0)
					return false;
				boolean isJarDownloaded = getJarFileFromManager(reqURL, filesToDownload);		
				//Jar file has been downloaded. Extract jar file contents to GeoXmlFiles directory
				if(isJarDownloaded)
				{
					this.extractJarFile();
					localGeoFile.createNewFile();
					//create the local map ini and then copy the contents of eg_geomapxml.ini to eg_geolocalmapxml.ini 
					copyFile(mapXmlFile, localGeoFile);
					File GeoJarDir = new File(EgConfigInfo.egAgentConfigDir+"/GeoJar");
				    	if(GeoJarDir.exists())
						this.deleteDir(GeoJarDir);
				}
			}
			else
			{
				IniFile egGeoLocalFile = new IniFile(geoLocalFileName);
				String localFilesNames[] = egGeoLocalFile.getVariables("XMLs");
				Hashtable oldFiles = new Hashtable();
				for (int i = 0 ; i < localFilesNames.length ; i++)
				{
					String value = egGeoLocalFile.getValue("XMLs", localFilesNames[i]);
					oldFiles.put(localFilesNames[i], value);
				}
				egGeoIni = new IniFile(geoFileName);
				String newFiles[] = egGeoIni.getVariables("XMLs");
				Hashtable newFilesData = new Hashtable();
				for (int i = 0 ; i < newFiles.length ; i++)
				{
					String value = egGeoIni.getValue("XMLs", newFiles[i]);
					newFilesData.put(newFiles[i], value);
				}
				Hashtable downloadableFiles = compareOldAndnewFiles(oldFiles,newFilesData);
				//Check if we have files to download and if yes download them from the manager
				if(downloadableFiles!=null && downloadableFiles.containsKey("FilestoDownload"))
				{
					ArrayList downloadFileNames = (ArrayList)downloadableFiles.get("FilestoDownload");
					
					String reqURL = EgInstallInfo.urlPrefix+"//"+mgrIp + ":" + port+configInfo.egMgrUrl + "com.eg.sendGeoFiles";
					ArrayList filesToDownload = new ArrayList();
					for (int i = 0 ; i < downloadFileNames.size() ; i++)
					{
						String fname = getGeoFilename(egGeoIni, (String)downloadFileNames.get(i));
						if (fname != null)
							filesToDownload.add(fname);
					}
					boolean isJarDownloaded = getJarFileFromManager(reqURL, filesToDownload);
					//Jar file has been downloaded. Extract jar file contents to GeoXmlFiles directory
					if(isJarDownloaded)
					{
						this.extractJarFile();
						copyFile(mapXmlFile, localGeoFile);
					}
				}
				//Check if we have files to remove from GeoXmlFiles directory and remove them.
				if(downloadableFiles!=null && downloadableFiles.containsKey("removeList"))
				{
					ArrayList removeFileNames = (ArrayList)downloadableFiles.get("removeList");
					String folderPath = EgConfigInfo.egAgentConfigDir+"GeoXmlFiles\\";
					if(fileSeparator.equals("/"))
						folderPath = EgConfigInfo.egAgentConfigDir+"GeoXmlFiles/";
					for (int i = 0 ; i < removeFileNames.size() ; i++)
					{
						try
						{
							String fname = getGeoFilename(egGeoLocalFile, (String)removeFileNames.get(i));
							if (fname == null || fname.trim().length() == 0)
							{
								continue;
							}
							String filepath = folderPath + fname;
							File removedFile = new File(filepath);
							if (!isInsideDir(new File(folderPath), removedFile))
							{
								continue;
							}
							if(removedFile.exists())
								removedFile.delete();
						}catch(Exception e){e.printStackTrace();}
					}
					copyFile(mapXmlFile, localGeoFile);
				}
				File GeoJarDir = new File(EgConfigInfo.egAgentConfigDir+"/GeoJar");
				if(GeoJarDir.exists())
					this.deleteDir(GeoJarDir);
			}
		}
		catch(Exception e)
		{e.printStackTrace();}
		return false;
		}
	
	
	//Deletes the directory used for the extracted jar files 
	public static boolean deleteDir(File dir) {
		try {
			if (dir.isDirectory()) {
				String[] children = dir.list();
				for (int i = 0; i < children.length; i++) {
					boolean success = deleteDir(new File(dir, children[i]));
					if (!success) {
						return false;
					}
				}
			}

			// The directory is now empty so delete it
			return dir.delete();
		} catch (Exception e) {
			return false;
		}
	}
	
	//just to check whether hashtable is empty or not of null or not
	public boolean isEmpty(Hashtable ht)
	{
		if(ht==null || ht.size()==0)
			return true;
		else
			return false;
	}
	
	
	//To check what are the files to download and which are to be removed
	public Hashtable compareOldAndnewFiles(Hashtable oldFiles,Hashtable newFiles)
	{
		Hashtable toDownload = new Hashtable();
		ArrayList filesToDownload=new ArrayList();
		ArrayList fileToRemove=new ArrayList();
		try
		{
			//both oldFiles and new files are empty then just return from here
			if(isEmpty(oldFiles) && isEmpty(newFiles))
				return null;
			else if(isEmpty(oldFiles)&& isEmpty(newFiles)==false)
				filesToDownload=new ArrayList(newFiles.keySet());//New files are manadtory to download in this case 
			else if(isEmpty(newFiles)&& isEmpty(oldFiles)==false)
				fileToRemove=new ArrayList(oldFiles.keySet());// Files to remove in this case 
			
			Iterator it = oldFiles.entrySet().iterator();
	    	  while (it.hasNext()) 
	    	  {
	    		  Map.Entry pairs = (Map.Entry)it.next();
	    		  String genLibName = (String)pairs.getKey();
	    		  String genLibVersion = (String)pairs.getValue();
	    		  if(newFiles.containsKey(genLibName))
				  {
	    			  String newGenLibVersion = (String)newFiles.get(genLibName);
				 // If the value differs then we have to download the file		
					  if(!newGenLibVersion.equals(genLibVersion))
						  filesToDownload.add(genLibName);
				  }
	    		  else
				  	fileToRemove.add(genLibName); 
	    	  }
	    	  
	    	  //Now iterate over the new files
	    	   Iterator its = newFiles.entrySet().iterator();
		    	  while (its.hasNext()) 
		    	  {
		    		  Map.Entry pairs = (Map.Entry)its.next();
		    		  String genLibName = (String)pairs.getKey();
		    		  String genLibVersion = (String)pairs.getValue();
		    		  if(oldFiles.containsKey(genLibName))
					  {
		    			  
					 // If the value differs then we have to download the file		
					  if(!genLibVersion.equals((String)oldFiles.get(genLibName)))
						  filesToDownload.add(genLibName);
					  }
		    		  else
		    			  filesToDownload.add(genLibName); 
		    	  }
		    	  
		    	  //Create a set then add it to arraylist that will remove the duplication from ArrayList
		    	  if(filesToDownload!=null&& filesToDownload.size()>0)
		    	  {
		    		  HashSet set=new HashSet(filesToDownload);
		    		  filesToDownload=new ArrayList(set);
		    		  toDownload.put("FilestoDownload",filesToDownload);
		    	  }
		    	  if(fileToRemove!=null && fileToRemove.size()>0)
		    	  {
		    		  HashSet set=new HashSet(fileToRemove);
		    		  fileToRemove=new ArrayList(set);
		    		  toDownload.put("removeList",fileToRemove);
		    	  }
                
		}
		catch(Exception e)
		{return null;}
		return toDownload;
	}
	
	
	/*
	 * function for extracting all xml files from the downloaded GeoJar/xmls.jar
	 * into the GeoXmlFiles directory
	 */
    public boolean extractJarFile(){
    	FileInputStream fis1 = null;
    	JarInputStream jis1=null;
	    FileOutputStream fos1 = null;
	    BufferedOutputStream bos1 = null;
        String strZipFileName=EgConfigInfo.egAgentConfigDir+"GeoJar/xmls.jar";
        String strFolderName = new String();
        JarEntry jarEnt = null;
        boolean geoFileFlag=true;
		try
		{
			//now create GeoXmlFiles directory for extracting all xml files 
			File dirXmlFiles=new File(EgConfigInfo.egAgentConfigDir+"GeoXmlFiles");
        	if(!dirXmlFiles.exists())
        	dirXmlFiles.mkdir();
	        
	        fis1 = new FileInputStream( strZipFileName );
	        jis1 = new JarInputStream(fis1);
		    int intCurByte = -1;
		    int intBufferSize = 1024;
	    	byte bytBuffer[] = new byte[intBufferSize];
	    	String jarEntryFullPath = new String();
	    	String strFullPathOfFile = new String();
	    	File fobj = null;
	    	String strFolderNameFromPath=new String();
	    	try{
	    		//run while loop to get all entries of jar file and create chunks of those files in GeoXmlFiles directory
	    		while((jarEnt = jis1.getNextJarEntry() ) != null){
	    			jarEntryFullPath = jarEnt.getName();
	    			if(fileSeparator.equals("/")){
		    			String fileNAme=jarEntryFullPath.substring(jarEntryFullPath.lastIndexOf(fileSeparator)+1);
	    				strFullPathOfFile=EgConfigInfo.egAgentConfigDir+"GeoXmlFiles"+fileSeparator+fileNAme;
	    			}
	    			else{
	    				String fileNAme=jarEntryFullPath.substring(jarEntryFullPath.lastIndexOf("/")+1);
	    				strFullPathOfFile=EgConfigInfo.egAgentConfigDir+"GeoXmlFiles\\"+fileNAme;
	    			}
			  	    fobj = new File(strFullPathOfFile);
			  	    if (!isInsideDir(dirXmlFiles, fobj))
			  	    	continue;

			  	    strFolderNameFromPath=strFullPathOfFile.substring(0, strFullPathOfFile.lastIndexOf(fileSeparator));
			  	    File fout=new File(strFolderNameFromPath);
			  	    if(!fout.exists())
			  	    {
	    				fout.mkdirs();
			  	    }
	    		    fos1 = new FileOutputStream( fobj );
	    		    bos1 = new BufferedOutputStream(fos1,intBufferSize);

	    		    while ((intCurByte = jis1.read( bytBuffer, 0,intBufferSize)) != -1)
	    		    	bos1.write( bytBuffer, 0, intCurByte);	//creating chunck of files in GeoXmlFiles directory
	    		    bos1.close();
	    		    fos1.close();
	    		}//End while
	    		
	    	}catch(Exception e){
	    		e.printStackTrace();
	    		geoFileFlag=false;
	    	}
		}catch(Exception e){
			e.printStackTrace();
			geoFileFlag=false;
		}finally{
			try{
				if(fis1!=null)fis1.close();
				if(fos1!=null)fos1.close();
				if(bos1!=null)bos1.close();
				if(jis1!=null)jis1.close();
			}catch(Exception e){}
		}
		return geoFileFlag;
    }
    
    public boolean getJarFileFromManager(String reqURL,ArrayList reqdFilesList){
        URL url = null;
        String key="agent";
      
    	try{
    			url = new URL(reqURL);
    			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    			connection.setRequestMethod("POST");
    			connection.setDoInput(true);
    			connection.setDoOutput(true);
    			connection.setRequestProperty ("Content-Type", "text/html;charset=UTF-8");
    			//Pass parameters to the Server
    			ArrayList urlParams=new ArrayList();
    			urlParams.add(key);
    			urlParams.add(reqdFilesList);
    			int responseCode=0;
    			boolean isJarCreated = false;
    			downloadJarFile reqDwnJar=new downloadJarFile(connection,true,urlParams,EgConfigInfo.egAgentConfigDir+"/GeoJar",EgConfigInfo.egAgentConfigDir+"/GeoJar/xmls.jar");
    			if( checkForTimeout(reqDwnJar,true)){
					responseCode= reqDwnJar.code;
					isJarCreated=reqDwnJar.isJarGenerated;
			}
			if(responseCode!=200)
				return false;
			//Response code is 200
			//Check that the jar was generated at the server
			if(!isJarCreated)
				return false;
                }
                  catch(Exception e) {
                                e.printStackTrace();
                                return false;
                   } 
       			 return true;
	}
    
    /*
     * Reads a length prefix terminated by '$' followed by the jar contents
     * into GeoJar/xmls.jar. Returns true if an error occurred.
     */
    private boolean getFile(HttpURLConnection connection)
    {
        InputStream inStrm = null;
        FileOutputStream fos = null;
        DataInputStream dis1 = null;
        
        boolean isError=false;
       
        
        try
        {
                inStrm = connection.getInputStream();
                if(inStrm == null)
                        return false;
                byte[] buffer = new byte[1];
                dis1 = new DataInputStream(inStrm);
                StringBuffer jarlen = new StringBuffer();
                String value;
                while(true)
                {
                        if(dis1.read(buffer) == -1)
                                return true;
                        value = new String(buffer);
                        if(value.equals("$"))
                                break;
                        jarlen.append(value);
                }
                long knownLen = Long.parseLong(jarlen.toString());
            	File destDir =new File(EgConfigInfo.egAgentConfigDir+"/GeoJar");
            	if(!destDir.exists())
            		destDir.mkdir();
            	String fName = EgConfigInfo.egAgentConfigDir+"/GeoJar/xmls.jar";
            	File configFile  = new File(fName);
            	fos = new FileOutputStream(configFile);
	        	
	        	int ch=0;
		        while( (ch=dis1.read()) != -1){
		        	fos.write(ch);
		        	
		        }
		        
		        //close the stream
		        fos.close();
		        fos = null;
		        
		        dis1.close();
		        dis1 = null;
		        
		        if(knownLen!=configFile.length())
		        	isError = true;
		        
		        return isError;
        }
        catch(Exception e) 
        {
        	e.printStackTrace();
        	return true;
        } 
        finally
        {
        	try{
        		if(inStrm!=null)
        			inStrm.close();
        		inStrm=null;
        		if(fos!=null)
        			fos.close();
        		fos = null;
        		if(dis1!=null)
        			dis1.close();
        		dis1 = null;
        	}catch(Exception er){}
        }
    }

	public boolean getHttpFileFromMgr(String reqURL, String fName) {
		return getHttpFileFromMgr(reqURL, fName, true);
	}

  /* 
   * Return true when the file was downloaded from the manager or is unchanged there
   */
  public boolean getHttpFileFromMgr(String fileName, String fileRename, boolean isSettingsFile) {
    int i;
    PrintWriter os = null;
    File outFile=null; 
    boolean isGeoMapxmlFile =  fileRename.equals(geoFileName); 
    String targetFile=fileName.substring(com.eg.EgConfigInfo.homeDir.length());
    URL url ;
    try{
      String addInfo="";
      if (javaver.indexOf("1.3") > -1)
        addInfo="AESencrypt=false";
      if (hostName==null) hostName="";
      if (addInfo.length()==0)
        url = new URL(EgInstallInfo.urlPrefix+"//"+mgrIp+":"+port+configInfo.egMgrUrl+"com.eg.download?hostname="+hostName+"&gzip="+EgConfigInfo.useGzip);
      else
        url = new URL(EgInstallInfo.urlPrefix+"//"+mgrIp+":"+port+configInfo.egMgrUrl+"com.eg.download?hostname="+hostName+"&"+addInfo+"&gzip="+EgConfigInfo.useGzip);

    } catch (MalformedURLException ex) {
      logToErrorFile("ERROR", entity, 
      "Invalid url "+ EgInstallInfo.urlPrefix+"//"+mgrIp+":"+port+configInfo.egMgrUrl+"download");
      return false;
    }
 
    HttpURLConnection connection = null;
    try{
      if (isProxySet) {
        int proxyPortI=0;
        try {
          if (proxyPort!=null) proxyPortI=Integer.parseInt(proxyPort.trim());
        } catch (Exception ef) {}
        InetSocketAddress addr = new InetSocketAddress(proxyHost, proxyPortI );
        Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);
        connection = (HttpURLConnection) url.openConnection(proxy);
        
      } else 
        connection = (HttpURLConnection) url.openConnection();
       connection.setRequestProperty("Content-Type", "text/html;charset=UTF-8");
 
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setDoInput(true);

      ArrayList params = new ArrayList();
      params.add("Ip="+ipStr);
      params.add("File="+targetFile);
      params.add(idDigestStr);
 
      // only for the main config files
      if (targetFile!=null && ( targetFile.endsWith("eg_agents.ini") || 
          targetFile.endsWith("eg_trappriority.ini")) ) {
        params.add("UID="+uaid);
      }
      // get Nick names from MGR
      if (isGeoMapxmlFile || targetFile.endsWith("eg_thresholds.ini") ||
          targetFile.endsWith("eg_infogroup.ini") || targetFile.endsWith("eg_maintenance.ini") || targetFile.endsWith("eg_externalDiscovery.ini")) {
        // get from previous calls or call again
        String nList="";
        int len = uniqueNicks.size();
        if (uniqueNicks!=null && len>0) {
          for (int k=0; k<len; k++) {
            nList += "," + (String) uniqueNicks.get(k);
          }
          if  (nList!=null && nList.startsWith(","))
            nList = nList.substring(1);
        } else { 
          nList=getUniqueNicks();
          // store
          StringTokenizer st = new StringTokenizer (nList, ",");
          while (st!=null && st.hasMoreTokens()) {
            uniqueNicks.add(st.nextToken());
          }
        }
        params.add( "TargetHosts="+nList );
      }

      // checksum of the last downloaded copy
      String md5 = (String) iniCheckSumHash.get(targetFile);
      if (md5 != null) {
        params.add( "checkSum="+md5 );
      } else {
        params.add( "NeedCheckSum" );
      }

      com.eg.ConnectionThread ct = new com.eg.ConnectionThread(connection, false, params); 
      ArrayList rsp = null;
      int code = 0; 
      boolean isDownloaded = checkForTimeout(ct, isSettingsFile);
      if (isDownloaded) {
        code = ct.code;
        rsp = ct.data;
      }

      if (isDownloaded) {

        if (code == 200) {
          String line_x;
          if ( rsp==null || rsp.size()==0) {
            return false; 
          // a first line of sameCS means the file was not modified - do not apply it;
          } else if ( ((String) rsp.get(0)).equalsIgnoreCase("sameCS") ) {
            try {
              line_x=(String) rsp.get(1);
              if (line_x!=null) {
                int pos=line_x.indexOf("=");
                if (pos >= 0) {
                  long nextTime = Long.parseLong(line_x.substring(pos+1));
                  lastMgrFileDownloadTime= nextTime;
                  //update the lastTime
                  for (int j=0; j<configFile.length; j++ ) {
                    if (targetFile.endsWith(configFile[j])) {  
                      synchronized(this) {
                        configUpdateTime[j]=nextTime;
                      }
                      break;
                    }
                  }
                }
              }
            } catch (Exception ex) {}
            isSameCS = true;
            return true;
          } else { //just save the thing with a temp name
            File tmpDirFile=new File(com.eg.EgConfigInfo.tmpDir);
            outFile = null;    
            String origin_filename = null;
            try {
              outFile = null;
              //Use a tmp file, so if there is any error,
              //it won't change the original file content.
              outFile= File.createTempFile("Eg_a_", ".ini", tmpDirFile );
              origin_filename = outFile.getAbsolutePath();
              os = new PrintWriter (new OutputStreamWriter(new FileOutputStream(outFile), "UTF-8"));
            } catch (Exception e ) {
              logToErrorFile("ERROR", entity, "Cannot open output file "+origin_filename+" "+e.toString());
              if (os!=null) os.close();
              try {
                if (outFile!=null) outFile.delete();
              } catch (Exception e2) {}
              return false;
            }
            int offset=0;
            String newCheckSum = null;
            try {
              if (rsp.size() > 1) {
                line_x= (String) rsp.get(1);
                if (line_x != null) {
                  int pos=line_x.indexOf("=");
                  if (pos >= 0) {
                    offset=1;
                    newCheckSum = line_x.substring(pos+1);
                    // The checksum is kept aside and stored only after the body is written and
                    // compared without error.
                  }
                }
              }
            } catch (Exception ex) {
                System.out.println("EgMainAgent : error reqFile  "+targetFile);
            }
            
            int len = rsp.size();
            for (i=1+offset; i< len; i++) { 
              String fl = (String) rsp.get(i);
              os.println(fl);
              if (os.checkError()) {
                // error on disk
                os.close();  
                try {
                  if (outFile!=null) outFile.delete();
                } catch (Exception e2) {}
                return false;
              }
            }
            if (os!=null) os.close();
            
            //compare diff file
            int difNo = diffFile (origin_filename, fileRename);
            if (difNo == 1) {
              EgInstallInfo.fileRename(origin_filename, fileRename);
              if (isGeoMapxmlFile) {
                downloadGeoFiles();
              }
            } else if (difNo == 0) { // the same file
              if (outFile!=null) {
                 try {
                   outFile.delete();
                 } catch (Exception ee) {
                 }
              }
            } else if (difNo < 0) { // Error
              try {
                outFile.delete();
              } catch (Exception ee) {
              }
              return false;

            }

            if (newCheckSum != null) {
              iniCheckSumHash.put(targetFile, newCheckSum);
            }

            line_x=(String) rsp.get(0);
           
            // set date 
            if (line_x!=null) {
              int pos=line_x.indexOf("=");
              if (pos >= 0) {
                long nextTime = Long.parseLong(line_x.substring(pos+1));
                lastMgrFileDownloadTime=nextTime;
                for (int j=0; j<configFile.length; j++ ) {
                  if (targetFile.endsWith(configFile[j])) {  
                    synchronized(this) {
                      configUpdateTime[j]=nextTime;
                    }
                    return true;
                  }
                }
              }
          }
          return true;
          }
      } else {
        if (targetFile!=null && targetFile.indexOf(configInfo.egAgentAutoUpgradeConfigFile) >-1) {
        logToErrorFile("Warn", entity, (configInfo.egAgentAutoUpgradeConfigFile) +" File was not found in the manager side, Please check it...");
        return true;
        } else {
        logToErrorFile("Warn", entity, "URL Connection returned bad response; Error Code "+code+". ipStr is "+ipStr);
        checkIpAddress();
        return false;
      }
      }
      } else {
        logToErrorFile("Warn", entity, "URL Connection timed out ... ");
        return false;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      logToErrorFile("Warn", entity, "UrlConnection Failed to "+url.toString());
      if (os!=null) os.close();
      try {
        if (outFile!=null) outFile.delete();
      } catch (Exception e2) {}
      return false;
    }

  }

  public boolean setProxy(String webProxyHost,String webProxyPort) {
    String prop = null;
    String httpsProp = null;
    String proxyHostStr=null, proxyPortStr=null;
    boolean bret=true;

    String httpsProxyHostStr=null, httpsProxyPortStr=null;

    try {
      prop = (String) System.getProperties().get("proxySet");
      proxyHostStr = (String) System.getProperties().get("proxyHost");
      proxyPortStr= (String) System.getProperties().get("proxyPort");

    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      System.getProperties().put("proxySet", "true");
      System.getProperties().put("proxyHost", webProxyHost);
      System.getProperties().put("proxyPort", webProxyPort);
    } catch (Exception e) {
      e.printStackTrace();
      System.getProperties().put("proxySet", prop);
      System.getProperties().put("proxyHost", proxyHostStr);
      System.getProperties().put("proxyPort", proxyPortStr);
    }

    try {
      httpsProxyHostStr = (String) System.getProperties().get("https.proxyHost");
      httpsProxyPortStr= (String) System.getProperties().get("https.proxyPort");
      httpsProp = (String) System.getProperties().get("https.proxySet");
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      // set the new one
      System.getProperties().put("https.proxySet", "true");
      System.getProperties().put("https.proxyHost", webProxyHost);
      System.getProperties().put("https.proxyPort", webProxyPort);
    } catch (Exception e) {
      bret=false;
      e.printStackTrace();
      System.getProperties().put("https.proxySet", httpsProp);
      System.getProperties().put("https.proxyHost", httpsProxyHostStr);
      System.getProperties().put("https.proxyPort", httpsProxyPortStr);
    }
    return bret;
  }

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
		double maxSleep = thisTesterInfo.getMaxSleep ();
		if (maxSleep > 0)
		{
			EgAgentCommon.maxSleep = (long) (maxSleep * EgConfigInfo.msecPerMin);
		}
		else
		{
			EgAgentCommon.maxSleep = EgAgentCommon.defaultMaxSleep ;
		}

		ArrayList al = new ArrayList ();
		ArrayList alGen = new ArrayList ();
		ArrayList alGenEx = new ArrayList ();
		ArrayList alAlgoExec = new ArrayList ();

		if (alltests != null && alltests.length > 0)
		{
			for (int i = 0; i < alltests.length; i++)
			{
				alltests[i] = alltests[i].trim();
				String classname = alltests[i] + "er";
				try
				{
					Class.forName (classname);
					al.add (alltests[i]);
					alAlgoExec.add ("java");
					alGenEx.add (classname);
				}
				catch (Exception e)
				{
					// No tester class for the test: use the configured "mode,class" pair or a generic tester
					String tmpclassname = thisTesterInfo.getTesterForTest (alltests[i]);
					if (tmpclassname!=null && !tmpclassname.equals(""))
					{
						StringTokenizer tmpst = new StringTokenizer (tmpclassname, ",");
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
			al.add ("EgDummyTest");
			alAlgoExec.add ("java");
			alGenEx.add ("EgHelperContext");
		}
		
		String[] allSmartTests = thisTesterInfo.getAllSmartTests();
		if (allSmartTests != null && allSmartTests.length > 0)
		{
			for (int i = 0; i < allSmartTests.length; i++)
			{
				if (al.indexOf (allSmartTests[i]) < 0)
				{
					al.add(allSmartTests[i]);
					alAlgoExec.add("java");
					alGenEx.add("GenericTester");
				}
			}
		}

		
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
	    	isExternalAgent = new EgAgentInfo("agent").isExternalAgent();

			removeFile(com.eg.EgConfigInfo.webAdapterLockFile);

			String key = null ;		

			IniFile agentsFile = new IniFile(configInfo.getAgentsFile(local));
			ArrayList al = new ArrayList();

			for (int i = 0 ; i < currentTestNames.size (); i++)
			{
				al.add (new Boolean (false));	/* Set a default value. (none of the tests are in this file) */
			}

			subjects = agentsFile.getSubjects();

			testsToRun = (new EgAgentInfo("agent")).getAllTestsFor(subjects);

			needToDownload = true;
			downloadNewClasses();
			updatedThresholder = testGenerator(agentsFile, subjects, testNames, testClasses, testModes, al, testsToRun);

			for (int i = 0; i < al.size(); i++)
			{
				if (((Boolean)al.get(i)).equals(false))
				{
					String testName = (String)currentTestNames.get(i);

					testerForTest.remove (testName);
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

					al.remove (i);
					currentTestNames.remove (i);

					int totalThreads = runningThread.size ();
					String sToMatch = testName + ":";
					for (int cnt = 0; cnt < totalThreads; cnt++)
					{
						String sTestThread = (String) runningThread.get (cnt);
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
						runningTesters--;
						i--;
					}
				}
			}

			if (debug) System.out.println ("Running Testers " + runningTesters);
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
				startedThresholding = true;
			}
	}

  
  public boolean testGenerator(IniFile iniFile,
                               String[] variableStr,
                               String[] testName,
                               String[] testClass,
                               String[] testMode,
                               ArrayList tmpArray,
                               String[] nameUniqs)
  {
    int minTestPeriod = 10;
    int maxTestPeriod = 10;
    int nameUniqsCount = 1;

    boolean executingTests = false;
    
    ArrayList nameUniqsList = new ArrayList();
    
    if (nameUniqs != null) {
      for (int i = 0; i < nameUniqs.length; i++) {
        nameUniqsList.add(nameUniqs[i]);
      }
    }
    
    ArrayList theLiasA = new ArrayList();
    ArrayList theLiasPeriods = new ArrayList();
    for (int i = 0; i < variableStr.length; i++) {
      String[] tmpvar = iniFile.getVariables(variableStr[i]);
      tmpvar = shuffle(tmpvar);
      for (int j = 0; j < tmpvar.length; j++) {
        theLiasA.add(tmpvar[j]);
        theLiasPeriods.add(variableStr[i]);
      }
    }

    String theLias[] = new String[theLiasA.size()];
    String tmpVariableStr[] = new String[theLiasPeriods.size()];

    for (int i = 0; i < theLias.length; i++) {
      theLias[i] = (String) theLiasA.get(i);
      tmpVariableStr[i] = (String) theLiasPeriods.get(i);
    }

    String[] theLias2 = new String[theLias.length];
    String[] tmpArguments = new String[theLias.length];
    String[] testArguments = new String[theLias.length];
    int[] measurePeriods = new int[theLias.length];
    boolean[] useAutoSlugin = new boolean[theLias.length];

    for (int i = 0; i < theLias.length; i++) {
      theLias2[i] = new String(theLias[i]);

      tmpArguments[i] = iniFile.getValue(tmpVariableStr[i], theLias2[i]);
      tmpArguments[i].trim();
      StringTokenizer tmpArgumentsStr = new StringTokenizer(tmpArguments[i], ",");

      if (tmpArgumentsStr.countTokens() == 0) {
        continue;
      }

      String tmpAutoStr = tmpArgumentsStr.nextToken();
      tmpAutoStr = tmpAutoStr.trim();
      if (tmpAutoStr.equalsIgnoreCase("-auto")) {
        useAutoSlugin[i] = true;
      }
      else {
        useAutoSlugin[i] = false;
      }


      String tmpTestArguments = tmpArgumentsStr.nextToken();
      tmpTestArguments = new String(tmpTestArguments.trim());     

      // decrypt password arguments; several encrypted passwords are separated by '|'
      if (tmpTestArguments != null && tmpTestArguments.toLowerCase().indexOf("password") != -1) {
        String tmpTestArgs = "";
        ArrayList tmpTestArgsAL = getParameterList(tmpTestArguments);
        if (tmpTestArgsAL != null && !tmpTestArgsAL.isEmpty()) {
          for (int j = 0; j < tmpTestArgsAL.size(); j+=2) {
              String tmpTestArgsName = (String)tmpTestArgsAL.get(j);
              String tmpTestArgsValue = (String)tmpTestArgsAL.get(j+1);                
              if (tmpTestArgsName.toLowerCase().endsWith("password")) {
                String tmpPass = tmpTestArgsValue;
                String tmpPassStr = "";
                if (tmpPass.indexOf("|")>-1) {
                  int k = 0;
                  String tmpString = "";
                  StringTokenizer tmpPassAL = new StringTokenizer(tmpPass, "|");
                  while(tmpPassAL.hasMoreTokens()) {
                    String tmpToken = EgCrypt.decrypt(tmpPassAL.nextToken());
                    if(k==0) {
                      tmpPassStr = tmpToken;
                    }
                    else {
                      tmpPassStr = tmpPassStr + "~p@ss~" + tmpToken;
                    }
                    k++;
                  }                  
                }
                else {
                  tmpPassStr = EgCrypt.decrypt(tmpPass);
                }
                tmpTestArgsValue = tmpPassStr;
              }
              tmpTestArgs = tmpTestArgs + tmpTestArgsName + " " + tmpTestArgsValue + " ";
          }
          tmpTestArguments = tmpTestArgs.trim();
        }
      }     

      testArguments[i] = tmpTestArguments;


      try {
        int measurePeriodInt = Integer.parseInt(tmpArgumentsStr.nextToken().trim());
        measurePeriods[i] = measurePeriodInt;
      }
      catch (Exception e) {
        measurePeriods[i] = 300;
      }
    }

    for (int i = 0; i < testName.length; i++) {
      if (nameUniqsList.contains(testName[i])) {
        String testNameStr = testName[i];
        ArrayList tmpTestArguments = new ArrayList();
        ArrayList tmpMeasurePeriods = new ArrayList();

        for (int j = 0; j < theLias2.length; j++) {

          if (theLias2[j].startsWith(testName[i] + ":")) {
            if (useAutoSlugin[j] && (testArguments[j].indexOf(" $") >= 0)) {
              continue;
            }
            tmpTestArguments.add(testArguments[j]);
            tmpMeasurePeriods.add(new Integer(measurePeriods[j]));
          }
        }

        if (tmpTestArguments.size() == 0) {
          continue;
        }
        
        String[] allTestArguments = new String[tmpTestArguments.size()];
        for (int j = 0; j < tmpTestArguments.size(); j++) {
          allTestArguments[j] = (String) tmpTestArguments.get(j);
        }

        Object[] tmpMeasurePeriodsOA = tmpMeasurePeriods.toArray();
        int smallestMeasurePeriod = (int) (Integer) tmpMeasurePeriodsOA[0]
                                    ;
        if (tmpMeasurePeriodsOA.length > 1) {
          for (int j = 1; j < tmpMeasurePeriodsOA.length; j++) {
            if ((int) (Integer) tmpMeasurePeriodsOA[j] < smallestMeasurePeriod) {
              smallestMeasurePeriod = (int) (Integer) tmpMeasurePeriodsOA[j];
            }
          }
        }

        argumentsForTest.put(testNameStr, allTestArguments);
        synchronized(lastUpdateForTest) {
          lastUpdateForTest.put(testNameStr, new Long(0));
        }
        measurePeriodForTest.put(testNameStr, new Integer(smallestMeasurePeriod * 1000));

        int nameIndex = currentTestNames.indexOf(testNameStr);
        if (nameIndex >= 0) {
          tmpArray.set(nameIndex, new Boolean(true));
          if (debug) {
            System.out.println("Test " + testNameStr + " is already running!");
          }
          continue;
        }
        else {
          if (debug) {
            System.out.println("Test " + testNameStr + " is not running yet!");
          }
          try {
            currentTestNames.add(testNameStr);
            tmpArray.add(new Boolean(true));
            if (debug) {
              System.out.println("ADDING " + testName[i]);
            }
            if (testMode[i].equalsIgnoreCase("java") || testMode[i].equalsIgnoreCase("jre")) {
              Object test = null;
              Constructor c = null;

              String testMainClassName = testClass[i];
              String tmpTestNameStr2 = new String(testNameStr);
              Class logClass = Class.forName(testMainClassName);
              Class argType1 = Class.forName("java.lang.ThreadGroup");
              Class argType2 = Class.forName("java.lang.String");
              Class argType3 = Class.forName("EgMainAgent");
              Class argType4 = Class.forName("java.lang.String");
              Class argType5 = Class.forName("java.lang.String");
              Class argType6 = Class.forName("java.lang.Long");
              c = logClass.getConstructor(new Class[] { argType1, argType2, argType3, argType4, argType5, argType6 });
              Long tmpLPeriod = new Long(lperiod);

              test = c.newInstance(new Object[] {group, tmpTestNameStr2, this, mgrIp, port, tmpLPeriod});
              testerForTest.put(tmpTestNameStr2, test);

              Class[] usedClasses = new Class[] { Class.forName("[Ljava.lang.String;"),
                  Class.forName("java.lang.Integer")};
              Object[] parArgs = new Object[2];
              parArgs[0] = allTestArguments;
              parArgs[1] = new Integer(smallestMeasurePeriod * 1000);
              try {
                Method currentMethod = logClass.getMethod("startTester", usedClasses);
                currentMethod.invoke(test, parArgs);
              }
              catch (Exception e) {
                logToErrorFile("Warn", entity, e.toString());
                e.printStackTrace();
              }

              synchronized (this) {
                runningTesters++;
                executingTests = true;
              }

              try {
                Thread.currentThread();
                Thread.sleep(testerSuspendPeriod);
              }
              catch (Exception e) {}
            }
          }
          catch (Exception e) {
            logToErrorFile("WARN", entity, e.toString());
          }
        }
      }
    }
    return executingTests;
  }

  private void threadSleep(long period) {
    threadSleep(period, true);
  }

  private void threadSleep(long period, boolean checkInterrupt) {
    while(true) {
      long currentTime = System.currentTimeMillis();
      if((currentTime - prev_stamp) >= stampPeriod) {
        if(!toRestart)
          writeCurrentLocalTime(currentTime);
        prev_stamp = currentTime;

        if(!recoveryStarted) {
          startRecovery();
          recoveryStarted = true;
        }
      }
      if(period <= stampPeriod) {
        suspendTesterForPeriod(period, checkInterrupt);
        return;
      }
      suspendTesterForPeriod(stampPeriod, checkInterrupt);

      if(isInterrupted)
        break;

      period -= stampPeriod;
    }

    synchronized(syncFlag) {
      isInterrupted = false;
    }
  }

  public long getNextPeriod(int basePeriod) {
    double spreading = 0.2;
    double maxTestPeriod = basePeriod*(1.0 + spreading);
    double minTestPeriod = basePeriod*(1.0 - spreading);

    double rand = getRandom();
    return (long)(minTestPeriod + rand*(maxTestPeriod - minTestPeriod));
  }

  public long getNextPeriod(double minTestPeriod, double maxTestPeriod) {

    double rand = getRandom();
    return (long)(maxTestPeriod + rand*(minTestPeriod - maxTestPeriod));
  }

  public boolean getNewTopologyFile() {
    boolean connectFlag;
    connectFlag = getHttpFileFromMgr(configInfo.getTopologyFile(remote),
                                     configInfo.getTopologyFile(local));
    return connectFlag;
  }

  private boolean checkForTimeout(com.eg.ConnectionThread thread) {
    return checkForTimeout(thread, true);
  }

  private boolean checkForTimeout(com.eg.ConnectionThread thread, boolean checkInterrupt) {
    long responseCodeTimeout = configInfo.getResponseCodeTimeout;
    if(responseCodeTimeout < 3*com.eg.EgConfigInfo.msecPerMin)
      responseCodeTimeout = 3*com.eg.EgConfigInfo.msecPerMin;
    long totalPeriod = 0;
    long correctionPeriod = 250;
    long tmpPeriod = 250;

    while(true) {
      long tmpStamp = System.currentTimeMillis();
      threadSleep(tmpPeriod, checkInterrupt);
      if(thread.done) return true;

      long tmpDelta = System.currentTimeMillis() - tmpStamp;

      totalPeriod += tmpDelta;
      if(totalPeriod >= responseCodeTimeout) {
        thread.interrupt();
        Thread.currentThread();
        Thread.yield();
        thread.stop();
        return false;
      }
      if(tmpDelta < 0) {
        thread.interrupt();
        Thread.currentThread();
        Thread.yield();
        thread.stop();
        return false;
      }

      tmpPeriod = correctionPeriod;
      if(responseCodeTimeout - totalPeriod < tmpPeriod)
        tmpPeriod = responseCodeTimeout - totalPeriod;
      if(tmpPeriod <= 0) {
        thread.interrupt();
        Thread.currentThread();
        Thread.yield();
        thread.stop();
        return false;
      }
    }
  }

  private boolean checkForTimeout(downloadJarFile thread, boolean checkInterrupt) {
    long responseCodeTimeout = configInfo.getResponseCodeTimeout;
    if(responseCodeTimeout < 3*com.eg.EgConfigInfo.msecPerMin)
      responseCodeTimeout = 3*com.eg.EgConfigInfo.msecPerMin;
    long totalPeriod = 0;
    long correctionPeriod = 250;
    long tmpPeriod = 250;

    while(true) {
      long tmpStamp = System.currentTimeMillis();
      threadSleep(tmpPeriod, checkInterrupt);
      if(thread.done) return true;
      long tmpDelta = System.currentTimeMillis() - tmpStamp;

      totalPeriod += tmpDelta;
      if(totalPeriod >= responseCodeTimeout) {
        thread.interrupt();
        Thread.currentThread();
        Thread.yield();
        thread.stop();
        return false;
      }
      if(tmpDelta < 0) {
        thread.interrupt();
        Thread.currentThread();
        Thread.yield();
        thread.stop();
        return false;
      }

      tmpPeriod = correctionPeriod;
      if(responseCodeTimeout - totalPeriod < tmpPeriod)
        tmpPeriod = responseCodeTimeout - totalPeriod;
      if(tmpPeriod <= 0) {
        thread.interrupt();
        Thread.currentThread();
        Thread.yield();
        thread.stop();
        return false;
      }
    }
  }


  private int validateAgent() {
    int result = -1;
    while(true) {
      int valid = timer.isValid(ipStr);
      lastConnectionTime = System.currentTimeMillis();
      if(valid == 0) {
        logToErrorFile("ERROR", entity, "Incompatible product version! " +
                       "Please check your Product License...");
        System.exit(-1);
      }
      else if (valid == 2) {

        logToErrorFile("WARN", entity, "Applications executing on this server are not currently monitored by " +
                       " the manager. Waiting ... " + ipStr);

        String agentType = EgConfigureAgent.getAgentType();
        String mgrDefaultAgent = EgConfigureAgent.getMgrDefaultAgent();
        String cliEmulationStatus = EgConfigureAgent.getCliEmuStatus();

        if(mgrDefaultAgent == null || mgrDefaultAgent.trim().length() == 0){
          mgrDefaultAgent = "no";
        }else if (mgrDefaultAgent.equalsIgnoreCase("false")){
          mgrDefaultAgent = "no";
        }

        if(cliEmulationStatus == null || cliEmulationStatus.trim().length() == 0){
          cliEmulationStatus = "no";
        }else if (cliEmulationStatus.equalsIgnoreCase("false")){
          cliEmulationStatus = "no";
        }
        
        if( agentType != null && 
           (agentType.equalsIgnoreCase("external") || agentType.equalsIgnoreCase("remote")) &&
           (mgrDefaultAgent.equalsIgnoreCase("no"))){

           String installDir = EgInstallInfo.getInstallDir();
           IniFile nickFile = new IniFile(installDir + "/agent/config/eg_nick.ini");
           String nickArray = nickFile.getValue("NICKNAME", "Nick");

           String nick = "";
           String group = "";
           if((nickArray == null) || (nickArray.trim().length() == 0)) {
             nick = hostName;
             if(nick.length() >32)
                 nick = nick.substring(0,32);
           }else {
               int sep = nickArray.indexOf(":");
               if(sep != -1){
                 nick = nickArray.substring(0,sep);
               }else
                 nick = nickArray;
           }

           timer.registerAgentOnTheManager(agentType, hostName, nick, uaid, cliEmulationStatus);
       }

        threadSleep(sleepPeriod);
        try {
          String chgStr = new EgTesterInfo(local).getValueFor("AGENT_SETTINGS", "IncreaseAgentSleepTimeAfter");
          sleepTimeIncreaseAfterDays = Integer.parseInt(chgStr);
        }
        catch(Exception eChg) {
          sleepTimeIncreaseAfterDays = 2;
        }
        long startTime = readAgentStartTime(agentStartTime);
        if(lastConnectionTime - startTime > sleepTimeIncreaseAfterDays * EgConfigInfo.msecPerDay) {
          sleepPeriod = (long)(sleepPeriod*1.5);
          if(sleepPeriod > EgConfigInfo.msecPerHour)
            sleepPeriod = EgConfigInfo.msecPerHour;
        }
        else {
          sleepPeriod = (long)(sleepPeriod*1.5);
          if(sleepPeriod > 600000L)
            sleepPeriod = 600000L;
        }
        totalSleepPeriod += sleepPeriod;
        checkIpAddress();
      }
      else if(valid < 0) {
        if(EgInstallInfo.isClusterSupported) {
          result = valid;
          break;
        }
        logToErrorFile("WARN", entity, "Manager could not be contacted. Waiting ...");
        threadSleep(sleepPeriod);
        totalSleepPeriod += sleepPeriod;
        sleepPeriod = (long)(sleepPeriod*1.5);
        if(sleepPeriod > EgConfigInfo.msecPerHour)
          sleepPeriod = EgConfigInfo.msecPerHour;
        checkIpAddress();
      }
      else if(valid == 3) {
        logToErrorFile("ERROR", entity, "Invalid unique agent ID...");
        threadSleep(sleepPeriod);
        totalSleepPeriod += sleepPeriod;
        sleepPeriod = (long)(sleepPeriod*1.5);
        if(sleepPeriod > EgConfigInfo.msecPerHour)
          sleepPeriod = EgConfigInfo.msecPerHour;
      }
      else {
        sleepPeriod = configInfo.initialSleepPeriod;
        totalSleepPeriod = 0;
        result = valid;
        break;
      }
    }
    return result;
  }

  private void reinitSleepTimes() {
    sleepPeriod = configInfo.initialSleepPeriod;
    totalSleepPeriod = 0;
  }

  private void checkLicense() {
    int valid = timer.isValid(ipStr);
    lastConnectionTime = System.currentTimeMillis();
    if(valid == 0) {
      logToErrorFile("ERROR", entity, "Incompatible product version! " +
                     "Please check your Product License...");
      System.exit(-1);
    }
  }
  
  private void restartTester(String testerName, long smallestMeasurePeriod) {
    if(testNames == null) return;

    if(testerForTest.containsKey(testerName)) {
      Object testerObj = testerForTest.get(testerName);
      EgTester currentTester = (EgTester)testerObj;

      if(smallestMeasurePeriod >= currentTester.measurePeriod * 9) {

        if(currentTester.tests != null) {
          for(int j = 0; j < currentTester.tests.length; j++) {
            if(currentTester.tests[j] != null) {
              currentTester.tests[j].stopTest();
              currentTester.tests[j] = null;
            }
          }
          currentTester.tests = null;
        }

        for(int i = 0; i < 2; i++) {
          if(currentTester.inSync) {
            for(int k = 0; k < 10; k++) {
              try {
                currentTester.interrupt();
              }
              catch(Exception etm){}
              try {
                Thread.currentThread();
                Thread.sleep(testerSuspendPeriod);
              }
              catch(Exception e) {}

              if(!currentTester.inSync) {
                break;
              }
            }
          }
          else {
            try {
              currentTester.interrupt();
            }
            catch(Exception etm){}
            try {
              Thread.currentThread();
              Thread.sleep(testerSuspendPeriod);
            }
            catch(Exception e) {}
          }
        }

        EgTester.dataFileSync.remove(testerName);
        EgTester.threshFileSync.remove(testerName);

        ((Thread)testerObj).stop();
      }
      else {
        return;
      }
    }

    for(int i = 0; i < testNames.length; i++) {
      if(testNames[i].equalsIgnoreCase(testerName)) {
        if(testModes[i].equalsIgnoreCase("java") || testModes[i].equalsIgnoreCase("jre")) {
          try {
            Object test = null;
            Constructor c = null;

            String testMainClassName = testClasses[i];
            String tmpTestNameStr2 = new String(testerName);
            Class logClass = Class.forName(testMainClassName);
            Class argType1 = Class.forName("java.lang.ThreadGroup");
            Class argType2 = Class.forName("java.lang.String");
            Class argType3 = Class.forName("EgMainAgent");
            Class argType4 = Class.forName("java.lang.String");
            Class argType5 = Class.forName("java.lang.String");
            Class argType6 = Class.forName("java.lang.Long");
            c = logClass.getConstructor(new Class[]{argType1, argType2, argType3, argType4, argType5, argType6});
            Long tmpLPeriod = new Long(lperiod);

            test = c.newInstance(new Object[] {group, tmpTestNameStr2, this, mgrIp, port, tmpLPeriod});
            testerForTest.put(testerName, test);

            Class[] usedClasses = new Class[] { Class.forName("[Ljava.lang.String;"),
                Class.forName("java.lang.Integer")};
            Object[] parArgs = new Object[2];
            parArgs[0] = (Object[])argumentsForTest.get(testerName);
            parArgs[1] = (Integer)measurePeriodForTest.get(testerName);
            try {
              Method currentMethod = logClass.getMethod("startTester", usedClasses);
              currentMethod.invoke(test, parArgs);
              return;
            }
            catch(Exception e) {
              logToErrorFile("Warn", entity, e.toString());
              e.printStackTrace();
              return;
            }
          }
          catch(Exception e) {e.printStackTrace();}
        }
      }
    }
  }

    private void startRecovery() {

        BufferedReader br = null;
        try {
            String cmd = "/opt/egurkha/bin/start_eGAgentmon start 2>/dev/null >/dev/null";
            br = executeProgram("/opt/egurkha/bin/eGAgentmon stop 2>/dev/null >/dev/null");
            if(br != null) {
                try {
                    while (br.readLine() != null) {
                    }
                    br.close();
                } catch(Exception e) {}
            }

            br = executeProgram(cmd);
            if(br != null) {
                while (br.readLine() != null) {
                }
                br.close();
                br = null;
            }
        } catch(Exception ex){
            if(br != null) {
                try{br.close();}catch(Exception e){}
                br = null;
            }
            System.out.println("Failed to start eGurkha Agent self monitor!");
        }
    }
    private void writeCurrentLocalTime(long ltime) {
            long currentTime = System.currentTimeMillis();
            synchronized(syncMgrUpload) {
                if(mgrUpload != null) {
                    long shutDownTimeDiff = currentTime - mgrUpload.lastUpdated;
                    // Restart when the upload thread has not updated for 20 min or more
                    System.out.println("MgrUpload check currentTime "+new Date(currentTime)+
                    " last updated "+new Date(mgrUpload.lastUpdated)+
                    shutDownTimeDiff
                    );
                    if(shutDownTimeDiff >= ((EgConfigInfo.msecPerMin * 20))) {
                        for(int i=0;i<3;i++){
                            try{mgrUpload.interrupt();} catch(Exception e){}
                            try{Thread.currentThread().sleep(testerSuspendPeriod);}catch(Exception e){}
                        }
                        try{mgrUpload.stop();} catch(Exception e){}
                        
                        System.out.println("To restart MgrUpload at ... "+new Date());
                        mgrUpload = new EgMgrUpload(this);
                        System.out.println("After restart MgrUpload at ... "+new Date());
                   }

                } else {
                    System.out.println("To start MgrUpload at ... "+new Date());
                    mgrUpload = new EgMgrUpload(this);
                    System.out.println("After start MgrUpload at ... "+new Date());
                }
            }

            try {
                Properties recoveryProp = new Properties();
                FileOutputStream fout = null;
                File localTimeFile = new File(configInfo.egAgentConfigDir+"eg_recover.ini");
                if(!localTimeFile.exists()) {
                    localTimeFile.createNewFile();     
                }
                recoveryProp.setProperty("CurrentTime",""+ltime);
                fout = new FileOutputStream(localTimeFile);
                recoveryProp.store(fout,null);
                fout.close();
                fout = null;
            } catch(Exception e) {
                e.printStackTrace();
            }
    }

  private static String getClasspath(String dirname,String current,String sep) {

        String[] str = (new File(dirname)).list();
        
        if(str == null || str.length == 0) return null;
        
        ArrayList all = new ArrayList();
        for(int i=0;i<str.length;i++) {
            if(str[i].endsWith(".jar") || str[i].endsWith(".zip")) {
                String newStr = dirname+"/"+str[i];
                if(!all.contains(newStr))
                    all.add(newStr);
            }
        }

        ArrayList currentList = new ArrayList();
        StringTokenizer stk = new StringTokenizer(current,sep);
        while(stk.hasMoreTokens()) {
            String token = stk.nextToken();
            if(!currentList.contains(token))
                currentList.add(token);
        }

        for(int i=0;i<all.size();i++) {
            if(!currentList.contains((String)all.get(i)))
                currentList.add((String)all.get(i));
        }

        String classpath = "";
        for(int i=0;i<currentList.size();i++) {
            classpath += (String)currentList.get(i);
            if(i < currentList.size() - 1) {
                classpath += sep;
            }
        }

        return classpath;
    }

    public static String replace(String orig,String pattern,String newpattern){
        StringBuffer result = new StringBuffer();
        String str = orig;
        while(str.indexOf(pattern) > -1){
            result.append(str.substring(0,str.indexOf(pattern))+newpattern);
            str = str.substring(str.indexOf(pattern)+pattern.length(),str.length());
        }
        if(str.length() > 0)
            result.append(str);
        return result.toString();
    }

    public void enableSSL()
    {
        if(EgMainAgent.sslFlag != null && EgMainAgent.sslFlag.equals("true"))
        {
			EgSSL.getInstance().enableSSL();
			SSLSocketFactory sf = (SSLSocketFactory)SSLSocketFactory.getDefault();
			if(!highSecurity)
			{
                try
                {
                    TrustManager trustManager = new MyX509TrustManager();
                    KeyManager[] keyManagers = null;
                    TrustManager[] trustAllCerts = new TrustManager[1];
                    trustAllCerts[0] = trustManager;

                    SSLContext sslContext = SSLContext.getInstance("SSL");// TLS or TLSv1 or SSLv3 or SSL3
                    sslContext.init(keyManagers, trustAllCerts, new SecureRandom());
                    HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
                    HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
                }
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
        }
    }

	
    private void downloadNewClasses()
    {
		int maxTries = 3;
		long currentDownloadTime = System.currentTimeMillis() ;
		long lastDownloadTime = (currentDownloadTime - dtut) ;
		
        if(!needToDownload && lastDownloadTime < downloadTestInterval) {
            return;
        }
        
        if(testsToRun == null || testsToRun.length <= 0)
            return;
        
        synchronized(EgMainAgent.downloadSync) {
            lastDownloadTime = currentDownloadTime - dtut;
            
            if(needToDownload || (lastDownloadTime >= downloadTestInterval && dtut != 0))
            {
                for(int i = 0; i < maxTries ;i++)
                {
                    boolean downloaded = downloadTest.download(testsToRun);
                    if(downloaded)
                    {
                        needToDownload = false;
                        dtut = System.currentTimeMillis() ;
                        break;
                    }
                }
            }
        }
    }
	
	
    private  void threadSleep(long sleepPeriod,long size) {
		if(sleepPeriod < size)
			threadSleep(sleepPeriod,true);
		else
			threadSleep(size,true);
    }

    private void waitForManagerStartup() {
        logToErrorFile("WARN",entity,"Manager could not be contacted. Waiting ...");
       
        threadSleep(sleepPeriod);
        totalSleepPeriod +=  sleepPeriod;
        sleepPeriod = (long)((double)(sleepPeriod) * 1.5);
        if(sleepPeriod > EgConfigInfo.msecPerHour)
            sleepPeriod =  EgConfigInfo.msecPerHour;
        checkIpAddress();
    }
    public static double getRandom() {
        double currentTimeMillis = System.currentTimeMillis();
        double numTime = currentTimeMillis % 100.0;
        double returnValue = (0.01 * numTime) ;
        if(returnValue < 0.1)
            returnValue = 0.1;
        return returnValue;
    }
    public static double getRandom(double min, double max, java.util.Random generator) {
        return min + (max - min) * generator.nextDouble();
    }
    
    private static String[] shuffle(String[] str) {
        if(str == null || str.length ==1) return str;
        try {
            ArrayList tmp = new ArrayList();
            for(int i=0;i<str.length;i++) {
                tmp.add(str[i]);
            }
            ArrayList finalList = new ArrayList();
            for(int i=0;i<str.length;i++) {
                int currentSize = tmp.size();
                int rand = (int)(getRandom(0.1,1.0,new java.util.Random()) * currentSize);
                if(rand >= tmp.size()) {
                    rand --;
                }
                finalList.add((String)tmp.get(rand));
                tmp.remove(rand);
            }

            String[] data = new String[finalList.size()];
            for(int i=0;i<data.length;i++) {
                data[i] = (String)finalList.get(i);
            }

            return data;
        } catch(Exception ex) {
            return str;
        }
    }

    private long readAgentStartTime(long currTime) {

        long startTime = 0 ;
        try
        {
            String fileName = EgInstallInfo.getInstallDir()+"/agent/logs/eg_agentTime.ini";
            String timeStr = null;
            IniFile timeParser = new IniFile(fileName);
            timeStr = timeParser.getValue("AGENT_STARTTIME", "AgentFirstStartTime");

            if(timeStr != null && timeStr.trim().length() > 0) { 
                startTime = Long.parseLong(timeStr);
            } else {
                timeParser = new IniFile(fileName,true);
                timeParser.setValue("AGENT_STARTTIME", "AgentFirstStartTime", currTime+"");
                timeParser.saveFile();
                timeParser = null;
                startTime = currTime;
            }
        } 
        catch(Exception ex)
        {
            IniFile timeParser;
            try {
                timeParser = new IniFile(EgInstallInfo.getInstallDir()+"/agent/logs/eg_agentTime.ini",true);
                timeParser.setValue("AGENT_STARTTIME", "AgentFirstStartTime", currTime+"");
                timeParser.saveFile();
                timeParser = null;
                startTime = currTime;
            } catch(Exception iniEx) { }
        }
        return startTime;
    }


    
    private ArrayList getParameterList(String line) {
        
        String tmplocaltest = line;
        String key = " -";
        ArrayList paraList = new ArrayList();
        String tokens = "";
        String aRgs = "" ;

        String astr = tmplocaltest.substring(tmplocaltest.indexOf("-"));
        int tndx = astr.indexOf(key);
        while(tndx != -1) {

            tokens = astr.substring(0,tndx); 
            if(tokens.trim().indexOf(" ") == -1) {
                int tndx1 = astr.substring(tokens.length()+1).indexOf(key);
                String tmpTokens1 = astr.substring(tokens.length()+1);
                String tmpTokens = tmpTokens1.substring(0,tndx1);
                tokens += (" " + tmpTokens);
                tndx = tokens.length();
            }
            if(tokens.indexOf("\"") != -1) {
                String tmpTokens1 = astr.substring(tndx);
                String tmpTokens = tmpTokens1.substring(0,tmpTokens1.indexOf("\"")+1);
                
                tokens += tmpTokens;
                String paramname = tokens.substring(0, tokens.indexOf(" ")).trim();
                String paramvalue = tokens.substring(tokens.indexOf(" ")+1).trim();
                paraList.add(paramname);
                paraList.add(paramvalue);

                astr = tmpTokens1.substring(tmpTokens1.indexOf("\"")+1).trim();
                if(astr.length() == 0)
                    tndx = -1;
                else
                    tndx = astr.indexOf(key);
            } 
            
            else if(tokens.startsWith("- ")) { 
                int keyPos = paraList.indexOf(aRgs);
                String stringv = (String)paraList.get(keyPos+1);
                stringv += (" "+tokens);
                paraList.remove(keyPos+1);
                paraList.add(stringv);
                astr = astr.substring(tokens.length()+1);
            }
            else {
                String paramname = tokens.substring(0, tokens.indexOf(" ")).trim();
                String paramvalue = tokens.substring(tokens.indexOf(" ")+1).trim();
                paraList.add(paramname);
                paraList.add(paramvalue);
                aRgs = paramname;
                astr = astr.substring(tndx+1);
            }
            tndx = astr.indexOf(key); 
        } //while ends here
        
        if(astr.length() > 0) {
            if(astr.startsWith("- ")) {
                int keyPos = paraList.indexOf(aRgs);
                String stringv = (String)paraList.get(keyPos+1);
                stringv += (" "+astr);
                paraList.remove(keyPos+1);
                paraList.add(stringv);
            }
            else {
                String paramname = astr.substring(0, astr.indexOf(" ")).trim();
                String paramvalue = astr.substring(astr.indexOf(" ")+1).trim();
                paraList.add(paramname);
                paraList.add(paramvalue);
            }
        }
        return paraList;
    }
    public static int numProcessors(String mbname) {
        return EgMainAgent.numProcessors;
    }
    
    /**
     * Returns the comma separated nick names of the monitored hosts,
     * skipping the dummy hosts.
     *
     * @return String
     */
    
     public String getUniqueNicks() { 
        String uNicks = "";
        EgAgentInfo agentInfo = new EgAgentInfo("agent");
		String uhosts[] = agentInfo.getUniqueHosts(true);
		agentInfo = null;        
		String nPasswd[] = null;
		if(uhosts != null) {
			int len = uhosts.length;
			if(len > 0) {
                String tmpMonitor;
                String tmpNick;				
				for(int k=0; k<len; k++) {
					tmpMonitor = uhosts[k];
					if(tmpMonitor.startsWith("EgDummyHost")) {
						continue;
					}
                    tmpNick = tmpMonitor.substring(0,tmpMonitor.indexOf(":"));
                    uNicks += ("," + tmpNick);
				}
	        }
		}        
        if(uNicks != null && uNicks.startsWith(",")) {
            uNicks = uNicks.substring(1);
        }
        return uNicks;
    }
 
    
    public void checkForDownloadThreshFile(){
         
        String currentLocalNicks = getUniqueNicks();
        ArrayList tmpUniqueNicks = new ArrayList();
        
        StringTokenizer uniqueNickTokenizer = new StringTokenizer(currentLocalNicks,",");

        while(uniqueNickTokenizer.hasMoreTokens()) {
            String token = uniqueNickTokenizer.nextToken();
            tmpUniqueNicks.add(token);
        }         
        int localNicksSize = uniqueNicks.size();
        int ecmsNicksSize  =  tmpUniqueNicks.size();
        String configPath = null;
        String configLocalPath = null;
         
        if((localNicksSize != ecmsNicksSize) || (localNicksSize == ecmsNicksSize && 
                         !uniqueNicks.containsAll(tmpUniqueNicks))) {                                                                        
           uniqueNicks = (ArrayList)tmpUniqueNicks.clone();
           tmpUniqueNicks = null;
           configPath = configInfo.getThresholdsFile(remote);
           configLocalPath = configInfo.getThresholdsFile(local);
           getHttpFileFromMgr(configPath,configLocalPath);
           configPath = configInfo.getInfoGroupFile(remote);
           configLocalPath = configInfo.getInfoGroupFile(local);
           getHttpFileFromMgr(configPath,configLocalPath);
           //the download times of the thresholds and info group files are tracked.
           threshFileDownloadTime = lastMgrFileDownloadTime;
           infoGroupFileDownloadTime = lastMgrFileDownloadTime;
           configPath = configInfo.getGeoFile(remote);
           configLocalPath = configInfo.getGeoFile(local);
           getHttpFileFromMgr(configPath,configLocalPath);
           //the download time of the geo file is tracked.
           downloadGeoXmlFileTime = lastMgrFileDownloadTime;
           //Maintenance Periods file will be downloaded 

           configPath = configInfo.getMaintenancePeriodsFile(remote); 
           configLocalPath = configInfo.getMaintenancePeriodsFile(local); 
						getHttpFileFromMgr(configPath,configLocalPath); 
                                                
        }   
    }
    private boolean isAnyVsphereMonitoringFailed(Hashtable failureTimes,Hashtable vsphereLastUsedTime) {
        
        boolean isFailed = false;
        if(failureTimes != null && failureTimes.size() > 0) {

            long currentTime = System.currentTimeMillis();
            Enumeration keys = failureTimes.keys();
            while(keys.hasMoreElements()) {
                String key = (String)keys.nextElement();
                if(key == null) continue;
                Long val = (Long)failureTimes.get(key);
                long failedTime = 0;
                if(val != null)
                    failedTime = val.longValue();
                                
                val = (Long)vsphereLastUsedTime.get(key);
                if(val != null && (currentTime - val.longValue()) >= (vSphereFailureRestartTime/2)) {
                    this.logToErrorFile("INFO","MainAgent"," Sphere url "+key+" currently not in use");
                    failureTimes.remove(key);
                    vsphereLastUsedTime.remove(key);
                } else if((currentTime - failedTime ) > vSphereFailureRestartTime ) {
                    this.logToErrorFile("WARN","MainAgent"," vSphere metric collection was failed for  url "+key);
                    isFailed = true;
                    break;
                }
            } 
        }
        return isFailed;
    }
    

    
    //to check whether we have netstat in current machine or not
    public static void setNetStatExistsOnLinux(){
        boolean isExists = true;
        try {
            EgUtilities obj = EgUtilities.createInstance();
            ArrayList netStatOP = obj.getExecOutputLines("netstat");
            if(netStatOP != null && netStatOP.size() >= 2){
                ArrayList suitableNetStatOP = (ArrayList) netStatOP.get(0);
                suitableNetStatOP = (ArrayList) netStatOP.get(1);
                if(suitableNetStatOP != null && suitableNetStatOP.size() > 0)
                    isExists = false;
            }else
                isExists = false;
            
        } catch(Exception ex) {
            isExists = false;
            ex.printStackTrace();
        }
        System.out.println("isNetStatExists :"+isExists);
        isNetStatExistsOnLinux = isExists;
    }

}
