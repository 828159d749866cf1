/*
 * Collects MongoDB cluster metrics and caches them per target. The constructor normalises
 * configuration parameters. collectMetrics runs execute at most once per roughly 90% of the
 * measure period for each reportingName:host:port key and stores the result in static tables that
 * getData reads, so tests on one target share one collection. execute calls getClusterStatus,
 * which runs sh.status() through the mongo shell (locally or over SSH) and listShards or
 * replSetGetStatus through a driver client to classify the target and list its nodes; each node
 * then gets its own client for replSetGetStatus and serverStatus. Debug output goes to a shared,
 * size-rotated file.
 */
import com.eg.EgInstallInfo;
import com.eg.IniFile;
import com.egurkha.util.EgUtilities;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.MongoIterable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.bson.BsonDocument;
import org.bson.BsonInt64;
import org.bson.Document;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class MongoExtCluBase extends GenericTest {
	/**
	 * Used only by executeShellCommand in agent mode, where getExecOutputLines runs the mongo
	 * shell command on the local machine with collectionTimeout as its limit.
	 */
	EgUtilities egutil = EgUtilities.createInstance();
	protected String className = this.getClass().getName();	
	protected String logMessage = null;
	/**
	 * Seconds allowed for a local shell command. The constructor replaces the 120 default with the
	 * timeout_seconds parameter when one is given, and falls back to def_IdleTimeout when that
	 * parameter is not a whole number.
	 */
	protected long       collectionTimeout       = 120;   // 120 secs   
	/**
	 * Appears only in the constructor's first log line; no collection step reads it.
	 */
	private  static final long collectionTimeout_Chk       = 50;    // 50 secs
	
	protected static final int ASCII_CODE_FOR_SPACE = 32;

	protected static final String SPACE = new String(" ") ;
	protected static final String TEST_NAME = "MongoExtCluBase";
	protected static final String MONGODB_CLU_BASE_CLI_EXECUTOR_CLASS = SPACE +TEST_NAME+"CLIExecutor"+ SPACE;
	
	//LOGGER Details	
	protected static final String LOG_FILE_NAME = TEST_NAME+"Log";
	protected static final String INI_ENTRY_FOR_LOG_FILE_SIZE = TEST_NAME+"LogSizeLimitInMB";
	/**
	 * Fixed path of the debug log that debugLogToFile appends to; rotation moves it to the same
	 * path with ".1" appended, so at most two generations exist.
	 */
	protected static final String DEBUG_LOG_ABSOLUTE_PATH = EgInstallInfo.getInstallDir() + "/agent/logs/" + MongoExtCluBase.LOG_FILE_NAME;	
	protected static final double MB_TO_BYTES = 1024.0 * 1024.0;
	protected static final double DEBUG_LOG_FILE_SIZE_IN_MB = 5.0; //5MB
	/**
	 * Rotation threshold in bytes: the 5 MB default is 5 × 1048576 = 5,242,880. The constructor
	 * may replace it from the ini entry, and a value of zero or below stops every printOut and
	 * put*Message call from writing the debug file.
	 */
	protected double debugLogSizeLimitInBytes = DEBUG_LOG_FILE_SIZE_IN_MB * MB_TO_BYTES; //5MB in bytes
	
	/**
	 * Placeholder for a measure that was not found; getDbSpaceDetails seeds each of its slots with
	 * it, so a consumer can tell "absent" (-5) from a real zero.
	 */
	protected static final double DEFAULT_MINUS_FIVE = -5.0;
	protected static final Double DEFAULT_MINUS_FIVE_OBJECT = new Double(-5.0);

	protected static final double BYTES_TO_TB = 1024.0 * 1024.0 * 1024.0 * 0;
	protected static final double BYTES_TO_GB = 1024.0 * 1024.0 * 1024.0;
	protected static final double BYTES_TO_MB = 1024.0 * 1024.0;
	protected static final double KILO_BYTES_TO_GB = 1024.0 * 1024.0;
	protected static final double MB_TO_GB = 1024.0 * 1024.0;
	protected static final double MILLI_SEC_TO_SEC = 1000.0;

	protected boolean isFirstTimeSSLEnabled = false;
	protected boolean isSSL = true;
	protected boolean isSSLEnabaled = false;
	protected boolean  showInAll = false;
	/**
	 * Static, so it is filled once per JVM: the first constructor to see it empty reads the
	 * separator from EgTesterInfo under the sync0 lock, and later instances reuse it.
	 */
	protected static String fieldSep = new String("");
	/**
	 * Lock object for the lazy fieldSep fill; a distinct String instance, so no other code locking
	 * a literal "x" shares this monitor.
	 */
	protected static String sync0 = new String("x");
	
	protected static final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	protected static final String DEFAULT_PORT = "3033";
	protected static final String HYPHEN = "-";
	protected static final String GOOD = "Good";
	protected static final String SUSPECT = "Suspect";
	protected static final String BAD = "Bad";
	protected static final String TRUE = "true";
	protected static final String FALSE = "false";
	
	protected static final String DEBUG = "DEBUG    ";
	protected static final String ERROR = "ERROR    ";
	protected static final String INFO = "INFO     ";
	protected static final String CRITICAL = "CRITICAL ";
	protected static final String WARNING = "WARNING  ";
	protected static final String BYTES = "BYTES";
	
	protected static final String DEBUG_COMPUTE_MEASURE_METHOD_NAME = "[debugComputeMeasures] :";
	protected static final String OUTPUT_NULL_OR_EMPTY_INFO_MESSAGE = "command output null or size is zero or empty for ";
	protected static final String RETURNING_INFO_MESSAGE = ",So returning";
	private static final String JSON_OBJECT_PARSING_EXCEPTION_MESSAGE = "JSONException while parsing JSONObjects :";
	
	/**
	 * syncHash maps each reportingName:host:port key to its own String lock object, so collections
	 * for different targets run in parallel while callers for the same target queue up.
	 */
	private static final Object sync = new Object(); 
	private static Hashtable syncHash = new Hashtable();
	/**
	 * Epoch milliseconds of the last collection per key; collectMetrics compares it with the
	 * current time to decide whether execute must run again.
	 */
	private static Hashtable ht_lastTime = new Hashtable();
	/**
	 * Latest execute result per key, shared by every instance in the JVM; getData reads it, and
	 * collectMetrics removes and replaces it under syncString2.
	 */
	protected static Hashtable ht_ht_monValues = new Hashtable();
	
	/**
	 * syncString guards creating a per-key lock in syncHash, and syncString2 guards every
	 * read-modify-write of ht_ht_monValues and ht_lastTime. Both are new String instances so their
	 * monitors belong to this class alone.
	 */
	private static final String syncString = new String("MONGODB_CLUSTER_1");
	private static final String syncString2 = new String("MONGODB_CLUSTER_2");
	private static final String syncExecute = new String("EXECUTE");
	
	/**
	 * Fallback text for collectionTimeout when timeout_seconds cannot be parsed; Long.parseLong
	 * turns it into 120.
	 */
	private static final String def_IdleTimeout =  "120";
	/**
	 * One formatter shared by every log line through printOut and the put*Message methods.
	 */
	private static final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);	
		
	String javaOptions = "java";
	String heapDumpPath = null;
	boolean deep_debug = false;
	protected static final String COLONS = ":";
	protected static final String NULL = "NULL";
	protected static final String NONE = "NONE";
	
	// Fields for capture input from configuration file	
	protected String dbName = "admin";
	protected String userName = "";
	protected String passWord = "";
	protected String awsKeyId = "";
	protected String awsSecretKey = "";
	protected String atlasUri = "";	
	/**
	 * Decides the URI shape in genURIString and, as MONGODB-X509, forces the SSL client path in
	 * getDBClient even when the ssl parameter is off.
	 */
	protected String authMechanism = NONE;
	protected String caPemFile = NONE;
	protected String clientPemFile = NONE;
	protected String caCertFile = NONE;
	protected String clientCertFile = NONE;
	/**
	 * Kept as the password when client_cert_pwd is blank, because the constructor only replaces it
	 * when a real value is given.
	 */
	protected String clientCertPwd = "changeit";	
	protected String ssl = FALSE;
	/**
	 * True only when the ssl parameter reads true, yes or y in any case; it selects the SSLContext
	 * branch in getDBClient and adds a tls option in genURIString.
	 */
	protected boolean isMongoSSLEnabled = false;	
	/**
	 * Defaults for the remote shell target; in agentless mode the constructor replaces user,
	 * password, IP and port with aluser, alpassword, targetHost and remotePort before
	 * executeShellCommand uses them.
	 */
	protected String externalOS = "Linux";
	protected String externalMode = "ssh";
	protected String externalUser = "root";
	protected String externalPWD = "1234";
	protected String externalIP = "";
	protected int externalPort = 22;	
	
	//For Collection size
	protected double d_collSize = 0;
	protected String reportMgrTime = "";
	/**
	 * False only when reportmanagertime is "no" or "false" in any case; a missing parameter leaves
	 * it true.
	 */
	protected boolean isReportMgrTime = true;
	protected static final String DEFAULT_DESC = "DESCRIPTOR";
	protected static final String DEFAULT_DD = "DDTGMEASURE";
	
	/**
	 * Raw rs_node_cert_info text. The three tables below map a node key (usually "host:port") to
	 * its CA certificate path, client PKCS12 path and client password; genCertHash fills them and
	 * getSSLContext reads them.
	 */
	String rsSetNodeString = NONE;
	Hashtable rsSetCACertHash = new Hashtable();
	Hashtable rsSetClientCertHash = new Hashtable();
	Hashtable rsSetCertPassHash = new Hashtable();
	
	/**
	 * Counts "replication not enabled" replies so executeDBCommand logs that notice only on the
	 * first and the fifth and later occurrences.
	 */
	private int msgLogCounter = 0;
	/**
	 * Per-instance table of top-style operation lists, replaced at the start of each
	 * collectMetrics run and filled by the three-argument getEntrySetValues.
	 */
	private Hashtable topMongoOperationHash = new Hashtable();
	/**
	 * Scratch list of time and count strings; each parseEntrySetValue call starts a new list that
	 * the three-argument getEntrySetValues then appends to.
	 */
	private ArrayList measureList = new ArrayList();
	/**
	 * Starts with the target's own host:port, then gains each distinct host:port from
	 * Cluster_Node_IPs.
	 */
	ArrayList arrCluNodeIPs = new ArrayList();
	
	
	/**
	 * Constructing the test is the whole entry point; the constructor reads and logs all
	 * parameters.
	 */
	public static void main(String[] args) {
		MongoExtCluBase cluBase = new MongoExtCluBase(args);
	}
	
	/**
	 * Sets the GenericTest flags for agentless discovery data, dynamic info and a fixed period,
	 * then reads each parameter in turn. Each one that is null, blank, "NULL" or "NONE" (any case)
	 * gets a default and a warning; otherwise it is logged, and secret values are decrypted with
	 * EgCrypt.decrypt.
	 */
	public MongoExtCluBase(String args[]) {
		super(args);
		this.needAgentlessDD = true;
		this.isNewDynamicInfoTest = true;
		this.fixedTestPeriod = true;
		String mName = methodNameTemplate("Constructor");
		printOut(mName + "collectionTimeout is "+ collectionTimeout + " and collectionTimeout_Chk is " + collectionTimeout_Chk);

		// 1. Getting Database name param. 
		this.dbName = getValueForParam("Database_name");
		// equalsIgnoreCase makes NONE and NONE.toLowerCase() behave the same in these checks, so
		// "none", "None" and "NONE" all count as empty.
		if (this.dbName == null || 
				this.dbName.trim().length() == 0 || 
				this.dbName.equalsIgnoreCase(NULL) ||
				this.dbName.equalsIgnoreCase(NONE)
				) {
			logMessage = mName + "Database_name is null or empty. set default targetDB (admin) ";
			putWarningMessageToLogfile(logMessage);
			this.dbName = "admin";
		}else {
			logMessage = mName + "MongoDB default targetDB name is :"+this.dbName;
			printOut(logMessage);
		}
		
		// 2. Getting Username for MongoDB param.
		this.userName = getValueForParam("username");
		if (this.userName == null || 
				this.userName.trim().length() == 0 || 
				this.userName.equalsIgnoreCase(NULL) ||
				this.userName.equalsIgnoreCase(NONE)
				) {
			logMessage = mName + "username is null or empty. ";
			putWarningMessageToLogfile(logMessage);
			// An empty user name makes genURIString's default branch build a URI with no
			// credential part at all.
			this.userName = "";
		}else {
			logMessage = mName + "MongoDB userName is :"+this.userName;
			printOut(logMessage);
		}
		
		// 3. Getting Password for MongoDB param.
		this.passWord = getValueForParam("password");
		if (passWord == null || 
				passWord.trim().length() == 0 || 
				passWord.equalsIgnoreCase(NULL) ||
				passWord.equalsIgnoreCase(NONE)
				) {
			logMessage = mName + "password is null or empty. ";
			putWarningMessageToLogfile(logMessage);
			this.passWord = "";
		}
		else {
			// Only non-empty values are decrypted; empty ones stay "" so the URI builders never
			// decrypt or embed a placeholder word.
			this.passWord = com.eg.EgCrypt.decrypt(passWord);
			logMessage = mName + "passWord : ********";
			printOut(logMessage);
		}

		// 4. Getting Enable SSL connection param.
		this.ssl = getValueForParam("ssl");		
		// Only true, yes or y (any case) enable SSL; anything else, including a missing value,
		// leaves the certificate fields at NONE and skips genCertHash here.
		if (this.ssl != null && 
				(this.ssl.equalsIgnoreCase(TRUE) || this.ssl.equalsIgnoreCase("yes") || this.ssl.equalsIgnoreCase("y"))
				) {
			// SSL enabled
			this.isMongoSSLEnabled = true;
			
			// Getting CaFiles param.
			this.caPemFile = this.getValueForParam("ca_pem_file");
			if (this.caPemFile == null || 
					this.caPemFile.trim().length() == 0 || 
					this.caPemFile.equalsIgnoreCase(NULL) ||
					this.caPemFile.equalsIgnoreCase(NONE.toLowerCase())
					) {
				logMessage = mName + "ca_pem_file is null or empty. for targetHost : "+this.targetHost;
				putWarningMessageToLogfile(logMessage);
				this.caPemFile = NONE;
			}else {
				logMessage = mName + "ca_pem_file location is :"+this.caPemFile;
				printOut(logMessage);
			}
			
			// Getting Client Pem File param.
			this.clientPemFile = getValueForParam("client_pem_file");
			if (this.clientPemFile == null || 
					this.clientPemFile.trim().length() == 0 || 
					this.clientPemFile.equalsIgnoreCase(NULL) ||
					this.clientPemFile.equalsIgnoreCase(NONE.toLowerCase())
					) {
				logMessage = mName + "client_pem_file is null or empty. for targetHost : "+this.targetHost;
				putWarningMessageToLogfile(logMessage);
				this.clientPemFile = NONE;
			}else {
				logMessage = mName + "client_pem_file location is :"+this.clientPemFile;
				printOut(logMessage);
			}
			
			// Getting Client CA Cert File param.
			this.caCertFile = getValueForParam("ca_cert_file");
			if (this.caCertFile == null || 
					this.caCertFile.trim().length() == 0 || 
					this.caCertFile.equalsIgnoreCase(NULL) ||
					this.caCertFile.equalsIgnoreCase(NONE.toLowerCase())
					) {
				logMessage = mName + "ca_cert_file is null or empty. for targetHost : "+this.targetHost;
				putWarningMessageToLogfile(logMessage);
				this.caCertFile = NONE;
			}else {
				logMessage = mName + "ca_cert_file location is :"+this.caCertFile;
				printOut(logMessage);									
			}
			
			// Getting Client Cert File param.
			this.clientCertFile = getValueForParam("client_cert_file");
			if (this.clientCertFile == null || 
					this.clientCertFile.trim().length() == 0 || 
					this.clientCertFile.equalsIgnoreCase(NULL) ||
					this.clientCertFile.equalsIgnoreCase(NONE.toLowerCase())
					) {
				logMessage = mName + "client_cert_file is null or empty. for targetHost : "+this.targetHost;
				putWarningMessageToLogfile(logMessage);
				this.clientCertFile = NONE;
			}else {
				logMessage = mName + "client_cert_file location is :"+this.clientCertFile;
				printOut(logMessage);
			}
			
			// Getting Client Cert Password param.
			this.clientCertPwd = getValueForParam("client_cert_pwd");
			// A blank value keeps the field's existing default instead of resetting it, unlike the
			// other SSL parameters, which fall back to NONE.
			if (this.clientCertPwd == null || 
					this.clientCertPwd.trim().length() == 0 || 
					this.clientCertPwd.equalsIgnoreCase(NULL) ||
					this.clientCertPwd.equalsIgnoreCase(NONE)
					) {
				logMessage = mName + "client_cert_pwd is null or empty. ";
				putWarningMessageToLogfile(logMessage);
			}else {
				this.clientCertPwd = com.eg.EgCrypt.decrypt(this.clientCertPwd);
				logMessage = mName + "client_cert_pwd : ********";
				printOut(logMessage);
			}
			
			// Getting RS Set Nodes Cert Info param.
			this.rsSetNodeString = getValueForParam("rs_node_cert_info");
			if (this.rsSetNodeString == null || 
					this.rsSetNodeString.trim().length() == 0 || 
					this.rsSetNodeString.equalsIgnoreCase(NULL) ||
					this.rsSetNodeString.equalsIgnoreCase(NONE.toLowerCase())
					) {
				logMessage = mName + "rs_node_cert_info is null or empty. for targetHost : "+this.targetHost;
				putWarningMessageToLogfile(logMessage);
				this.rsSetNodeString = NONE;
			}else {
				logMessage = mName + "rs_node_cert_info location is :"+this.rsSetNodeString;
				printOut(logMessage);
			}
			
			// Runs after all certificate parameters are read, because genCertHash needs the CA,
			// client and password values; with no rs_node_cert_info the entry is keyed by
			// targetHost:portNo.
			genCertHash(targetHost, portNo, this.rsSetNodeString, this.caCertFile, this.clientCertFile, this.clientCertPwd);
		}
				
		// 5. Getting MongoDB Authentication Mechanism param.
		this.authMechanism = getValueForParam("Authentication_mechanism");
		if (this.authMechanism == null || 
				this.authMechanism.trim().length() == 0 || 
				this.authMechanism.equalsIgnoreCase(NULL) ||
				this.authMechanism.equalsIgnoreCase(NONE.toLowerCase())
				) {
			logMessage = mName + "auth_mechanism is null or empty. set 'NONE' ";
			putWarningMessageToLogfile(logMessage);
			this.authMechanism = NONE;
		}
		else {
			logMessage = mName + "MongoDB connection auth_mechanism is :"+this.authMechanism;
			printOut(logMessage);
		}
		
		// 6. Getting AWS Key ID param.
		this.awsKeyId = getValueForParam("aws_key_id");
		if (this.awsKeyId == null || 
				this.awsKeyId.trim().length() == 0 || 
				this.awsKeyId.equalsIgnoreCase(NULL) ||
				this.awsKeyId.equalsIgnoreCase(NONE)
				) {
			logMessage = mName + "aws_key_id is null or empty. set 'NONE' ";
			putWarningMessageToLogfile(logMessage);
			this.awsKeyId = NONE;
		}else {
			logMessage = mName + "aws_key_id is : "+this.awsKeyId;
			printOut(logMessage);
		}
		
		// 7. Getting AWS Secret Key param.
		this.awsSecretKey = getValueForParam("aws_secret_key");
		if (this.awsSecretKey == null || 
				this.awsSecretKey.trim().length() == 0 || 
				this.awsSecretKey.equalsIgnoreCase(NULL) ||
				this.awsSecretKey.equalsIgnoreCase(NONE)
				) {
			logMessage = mName + "aws_secret_key is null or empty. set 'NONE' ";
			putWarningMessageToLogfile(logMessage);
			this.awsSecretKey = NONE;
		}
		else {
			this.awsSecretKey = com.eg.EgCrypt.decrypt(this.awsSecretKey);
			logMessage = mName + "aws_secret_key : ********";
			printOut(logMessage);
		}		
		
		// 8. Getting MongoDB Atlas URI param.
		this.atlasUri = getValueForParam("atlas_uri");
		if (this.atlasUri == null || 
				this.atlasUri.trim().length() == 0 || 
				this.atlasUri.equalsIgnoreCase(NULL) ||
				this.atlasUri.equalsIgnoreCase(NONE)
				) {
			logMessage = mName + "atlas_uri is null or empty. set 'NONE' ";
			putWarningMessageToLogfile(logMessage);
			this.atlasUri = NONE;
		}else {
			logMessage = mName + "atlas_uri is : "+this.atlasUri;
			printOut(logMessage);
		}
		
		// Capture Parameters settings for Agentless Agent
		printOut(mName+" meAgentless is "+this.meAgentless);
		//"Agentless Agent" Detection
		if( this.meAgentless){
			printOut(mName+" user set Agentless manner.");
			
			this.externalUser = this.aluser;
			this.externalPWD = this.alpassword;
			this.externalIP = this.targetHost;
			this.externalPort = Integer.parseInt(this.remotePort);
			// externalMode already defaults to "ssh", so this assignment leaves the mode unchanged
			// either way.
			if(isSSH) {
				this.externalMode = "ssh";
			}			
			printOut(mName+" Agentless settings :: externalUser : "+this.externalUser+" , externalPWD : ******** , externalIP : "+this.externalIP+" , externalPort : "+this.externalPort+" , externalMode : "+this.externalMode);	
		}else {
			printOut(mName+" user set Agent-base manner.");
			this.externalIP = this.targetHost;
			this.externalPort = Integer.parseInt(this.portNo);	
			printOut(mName+" Agent-base settings :: externalIP : "+this.externalIP+" , externalPort : "+this.externalPort);			
		}
		
		// Getting Collection size in GB param.
		String sCreatedCollSize = getValueForParam("Collection_size_in_GB");
		if (sCreatedCollSize == null || 
			sCreatedCollSize.trim().length() == 0 || 
			sCreatedCollSize.equalsIgnoreCase(NULL) ||
			sCreatedCollSize.equalsIgnoreCase(NONE)
			) {
			logMessage = mName + "Collection_size_in_GB is null or empty. set 10 ";
			putWarningMessageToLogfile(logMessage);
			d_collSize = 10;
		}else {
			// Not guarded: a non-numeric Collection_size_in_GB throws NumberFormatException out of
			// the constructor.
			d_collSize =  Double.parseDouble(sCreatedCollSize);
			logMessage = mName + "d_collSize is : "+d_collSize;
			printOut(logMessage);
		}
		
		this.reportMgrTime = getValueForParam("reportmanagertime");
		if (this.reportMgrTime != null &&
				(this.reportMgrTime.equalsIgnoreCase("no") || 
				 this.reportMgrTime.equalsIgnoreCase("false")
				 )) {
			this.isReportMgrTime = false;
		}else {
			this.isReportMgrTime = true;
		}

		//Capture the list of related systems
		arrCluNodeIPs.add(targetHost +":"+portNo);
		
		String cluNodeIPs = getValueForParam("Cluster_Node_IPs");
		if(cluNodeIPs!=null  && cluNodeIPs.equalsIgnoreCase("none")==false)
		{
			StringTokenizer st = new StringTokenizer(cluNodeIPs,",");
			while(st.hasMoreTokens())
			{
				String strHostAndPort = st.nextToken(); //This is name or IP:Port Pair

				String valToTest = strHostAndPort.toUpperCase();
				if (valToTest != null &&
					valToTest.length() > 0 &&
					valToTest.indexOf(":") > 0 &&
					arrCluNodeIPs != null &&
					arrCluNodeIPs.contains(strHostAndPort) == false)
				{
					arrCluNodeIPs.add(strHostAndPort);
				}
			}
		}
		printOut("Cluster Node IPs:" + arrCluNodeIPs);
		
		logMessage	= "";
		
		// Reading the Max LOG Size from the ini 
		IniFile ini = new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_tests.ini", false);
		String strLogSizeLimitInMB = ini.getValue("AGENT_SETTINGS", INI_ENTRY_FOR_LOG_FILE_SIZE);
		
		if (strLogSizeLimitInMB != null && strLogSizeLimitInMB.length() > 0) 
		{
			String tempStr = strLogSizeLimitInMB.trim();
			try 
			{
			  debugLogSizeLimitInBytes = Double.parseDouble(tempStr);
			  debugLogSizeLimitInBytes = debugLogSizeLimitInBytes * MB_TO_BYTES;
			  printOut(mName + "strLogSizeLimitInMB value in bytes : " + debugLogSizeLimitInBytes);
			} catch (Exception e) {
				printOutStackTrace(mName + "Conversion error for strLogSizeLimitInMB value to bytes", e);
				debugLogSizeLimitInBytes = DEBUG_LOG_FILE_SIZE_IN_MB * MB_TO_BYTES;
			}
		} else {
			debugLogSizeLimitInBytes = DEBUG_LOG_FILE_SIZE_IN_MB * MB_TO_BYTES;
		}
		
		// Getting the collection timeout param.
		String timeout = getValueForParam("timeout_seconds");

		// A present but non-numeric timeout falls back to def_IdleTimeout; when the parameter is
		// absent, collectionTimeout keeps its initial 120.
		if (timeout != null && timeout.trim().length() > 0) {
			logMessage		= mName + "Timeout string value in constructor : " + timeout;
			printOut(logMessage);
			logMessage = "";
			try {
				collectionTimeout = Long.parseLong(timeout);
			} catch (NumberFormatException nfe) {
				try {
					collectionTimeout = Long.parseLong(def_IdleTimeout);
				} catch (NumberFormatException nfe1) {
				}
			}
		}else {
			logMessage		= mName + "Timeout value not provided by parameter ,so assigning default value : "+collectionTimeout;
			printOut(logMessage);
			logMessage = "";
		}
		
		// Double-checked: the unsynchronised test skips the lock once the separator is set, and
		// the inner test stops two first-time constructors from both querying EgTesterInfo.
		if (fieldSep.length() == 0) {
			synchronized (sync0) {
				if (fieldSep.length() == 0) {
					EgTesterInfo info = new EgTesterInfo("agent");
					fieldSep = info.getDDSeparator1();					
				}
			}
		}
		
	}
	
	// Collect Metric using "this.execute()"
	public void collectMetrics(String host, String port, String dbName, int idleTimeOut) {			
		// For SSL
		if (this.ssl != null && 
				(this.ssl.equalsIgnoreCase(TRUE) || this.ssl.equalsIgnoreCase("yes") || this.ssl.equalsIgnoreCase("y"))
				) {						
			// Rebuilds the certificate entries for the host and port being collected each cycle;
			// with rs_node_cert_info unset this adds host:port keys, so getSSLContext can find
			// certificates for every target this instance serves.
			genCertHash(host, port, rsSetNodeString, caCertFile, clientCertFile, clientCertPwd);
		}
		 
		String mName = methodNameTemplate("collectMetrics");
		Hashtable commonMetricHash = new Hashtable();
		long startTime = 0;
		
		long threadstart = System.currentTimeMillis();
		int timeout = 0;
		String sUptime = "";
		
		printOut(mName+"Entered in collectMetrics() block");
		
		boolean isDataColNeed = true;						
				
		String index = reportingName+":"+host+":"+port;
		
		String useSync = (String)syncHash.get(index);
		
		// The first lookup is unlocked for speed. The recheck under syncString ensures that racing
		// threads all end up with the single String stored for the key, so they lock the same
		// monitor below.
		if(useSync == null || useSync.trim().length()==0) {
			synchronized(syncString) {
				useSync = (String)syncHash.get(index);
				
				if(useSync != null && useSync.trim().length() != 0) {
					printOut(mName+" mySync[not null], existing value is : "+useSync);					
				}else {
					// A new String is stored rather than index itself, giving each key a lock
					// object of its own that is never shared with an equal string elsewhere.
					syncHash.put(index, new String(index));
					useSync = (String)syncHash.get(index);
					printOut(mName+" mySync[null], new value is : "+useSync);
				}	
			}
		}		
		
		// Callers for the same key run this block one at a time, so only the first to arrive after
		// the period threshold runs execute; the rest see a recent timestamp and skip.
		synchronized (useSync) {			
			topMongoOperationHash = new Hashtable();
			
			// Check whether this data is collected or not ?
			long collectiontime = System.currentTimeMillis();
			Long l_epochtime = null;
			try {
				l_epochtime = (Long)ht_lastTime.get(index);
			}catch (Exception e) {}					
			
			long lastCollectionTime = 0;
			if (l_epochtime != null){
				lastCollectionTime = l_epochtime.longValue();
			}
			
			// With no earlier timestamp lastCollectionTime stays 0, so diff equals the current
			// epoch milliseconds and the first call for a key always collects.
			long diff = collectiontime - lastCollectionTime;
			
			printOut(mName+"   diff  value :"+diff);
			printOut(mName+"   measurePeriod  value :"+measurePeriod);
			
			// Collect again once at least 90% of the measure period has passed
			if(diff >= 0.9 *(this.measurePeriod)){
				isDataColNeed = true;						
				lastCollectionTime = collectiontime;
				
				// Remove the previously stored data and record the collection time
				synchronized(syncString2){
					try{							
						if(ht_ht_monValues != null)
						{
							//Get the data
							commonMetricHash = (Hashtable)ht_ht_monValues.get(index);
							
							printOut(mName+" getting commonMetricHash in syncString2 : "+commonMetricHash );
							
							if(commonMetricHash != null){
								ht_ht_monValues.remove(index);
								printOut(mName+" removed index : "+index+", ht_ht_monValues : "+ht_ht_monValues);
							}							
						}else {
							//Initialize the data
							ht_ht_monValues = new Hashtable();									
						}
							
						// Set the last collection's time
						ht_lastTime.put(index, new Long(lastCollectionTime));
					}catch (Exception e) {
						printOutStackTrace(mName+" Inside syncString2 :", e);
						// Returning here skips collection until the next threshold, because the
						// timestamp may already have been advanced.
						return;
					}
					
				}// End of sync
				
			}else {
				isDataColNeed = false;
			}
			
			printOut(mName+" data status : "+(!isDataColNeed));
			
			// If data not collected, do it now
			if (isDataColNeed){
				printOut(mName+"It is the time to collect measures(nearly 90% measure period over) ,and the test  who is invoke the collection is "+this.entity);
				
				try{
					// Perform the instance specific function
					commonMetricHash = new Hashtable();
					// If execute throws, commonMetricHash stays as the empty table created above
					// and is still stored; getData treats an empty table as no data.
					commonMetricHash = execute(host, port, dbName, idleTimeOut);
					
					// A null result, produced when getClusterStatus could not open a client,
					// returns without storing anything; the timestamp set above still blocks a
					// retry until the next threshold.
					if(commonMetricHash == null) {
						return;
					}
					
				}catch (Exception e) {
					printOutStackTrace(mName+"exception raised while data collection :", e);
				}//End of catch
				printOut(mName+"Performance and status measure data(commonMetricHash) :: "+commonMetricHash);
							
				synchronized(syncString2){
					try{
						if(ht_ht_monValues == null) {
							ht_ht_monValues = new Hashtable();
						}						
						
						// Set the data values
						ht_ht_monValues.put(index, commonMetricHash);
						
						// Set the last collection's time (we know that the last time collected is now)
						ht_lastTime.put(index, new Long(System.currentTimeMillis()));
						
						printOut(mName+"   after data set ht_ht_monValues : "+ht_ht_monValues);
						printOut(mName+"   after data set ht_lastTime set : "+ht_lastTime);						
					}catch (Exception e) {
						printOutStackTrace(mName+"Exception while setting data values. ", e);
					}					
				}
				
				//Time took to collect the data
				long totalTime = System.currentTimeMillis() - threadstart;

				printOut(mName+" All of the data collection process is completed ,Total time took to collect "+totalTime + "ms.");
				
			}else {
				printOut(mName+" No need to invoke the data collection ,Data already collected and the test who is coming to collect the data is "+this.entity);
				printOut(mName+" collectMetrics() method took "+(System.currentTimeMillis() - threadstart)+"ms.");
			}//End of if statement(isDataColNeed)
		}//End of sync
	}//End of collectMetrics method
	
	// Get stored data in class variable that collect using "this.execute()"
	protected Hashtable getData(String host, String port) {
		String mName = methodNameTemplate("getData");
		
		//Construct the index
		String index = reportingName + ":" + host + ":" + port;
		
		try{			
			//Get the data from the hashtable based on the index
			if(ht_ht_monValues != null) {
				Hashtable ht = (Hashtable)ht_ht_monValues.get(index);
				
				if (ht != null && ht.size()!=0){
					// Returns the cached table itself, shared by every test with this key, so
					// callers that change it change what other tests read.
					return ht;
				}else {
					//No Data Presented into hash
					printOut(mName+" No data for index : "+index);
					return null;
				}				
				
			}else {
				//No Data
				return null;
			}
		}catch (Exception e) {
			printOutStackTrace(mName+" Exception in getData for index : "+index,  e);
			return null;
		}
	}
	
	// Execute the Mongos Command (entry point of metrics)
	public Hashtable execute(String host, String port, String dbName, int idleTimeOut) {
		String mName = methodNameTemplate("execute");
		
		MongoClient mongodbClient = null;
		Hashtable shardingHash = new Hashtable();		
		Hashtable commonMetricHash = new Hashtable();
		Hashtable rsSetNodesHash = new Hashtable();
		
		printOut(mName+" START Collecting data in execute() method. ");
		try{
			try {
				// check cluster is available by target Host, port
				shardingHash = getClusterStatus(this.dbName, host, port, externalIP, externalPort, externalUser, externalPWD);
			}catch (Exception e) {
				printOutStackTrace(mName+" MongoExtCluBase Exception while getting cluster available for target Host : "+host, e);
			}						
			
			if(shardingHash != null && shardingHash.isEmpty() == false && shardingHash.containsKey("rsSetNodesHash")) {							
				printOut(mName+" rsSetNodesHash(After call getClusterStatus()) : "+shardingHash);
				
				Hashtable clusterNodesHash = (Hashtable)shardingHash.get("rsSetNodesHash");
				
				if(clusterNodesHash != null && clusterNodesHash.isEmpty() == false && clusterNodesHash.size() > 0) {
					
					printOut(mName+" rsSetNodesHash is not empty :: rsSetNodesHash : "+clusterNodesHash);
					
					Hashtable clusterNodeStatusAllHT = new Hashtable();
					Hashtable srvStatsAllHT = new Hashtable();						
					// Start >> Trying get cluster node status each shards
					for(Iterator node = clusterNodesHash.keySet().iterator(); node.hasNext();) {
						String rsSetNodeKey = (String)node.next();
						Hashtable rsNodeDetails =  (Hashtable)clusterNodesHash.get(rsSetNodeKey);
						
						Hashtable clusterNodesStatusOnlyHT = new Hashtable();						
						Hashtable srvStatsHT = new Hashtable();						
						
						for(Iterator iter = rsNodeDetails.keySet().iterator(); iter.hasNext();) {
							Hashtable hostInfoHash = new Hashtable();
							Hashtable mongoDBInfoHash = new Hashtable();
							Hashtable logInfoHash = new Hashtable();
							Hashtable topOpsHash = new Hashtable();
							Hashtable nodeSrvStatsHT = new Hashtable();
							
							String iter2Key = (String) iter.next();
							String nodeAddr = (String) rsNodeDetails.get(iter2Key);
							
							// nodeAddr must be host:port; an address without ':' throws here, and
							// the outer catch then ends collection for every remaining node.
							String hostIp =  nodeAddr.split(":")[0];
							String hostPort = nodeAddr.split(":")[1];
							
							//Get the MongoDB Connection using MongoClient
							try{
								// Each node gets its own URI and client, so per-node certificates
								// from genCertHash apply and metrics come from that node rather
								// than the one the client was discovered through.
								String uri = genURIString(this.dbName, hostIp, hostPort);
								mongodbClient = getDBClient(hostIp+":"+hostPort, uri);
								
								// A node whose client cannot be opened is skipped entirely and
								// gets no entry in either result table.
								if(mongodbClient == null) {
									continue;
								}								
							}catch (Exception e) {
								printOutStackTrace(mName+" MongoExtCluBase Exception while create MongoDB Client for nodeIP :"+hostIp, e);
							}
							
							try {
								// If client creation threw, mongodbClient is null here; the
								// resulting failure is caught per call and only that node's status
								// is lost.
								clusterNodesStatusOnlyHT.put(nodeAddr, getClusterNodeStatus(mongodbClient, this.dbName, nodeAddr));
							}catch (Exception e) {
								printOutStackTrace(mName+" MongoExtCluBase Exception while getting server statistics for nodeIP :"+hostIp, e);						
							}
							
							try {
								// Get the Server statistics data with command (serverStatus)
								Hashtable srvStatHash = getServerStats(hostIp, mongodbClient, this.dbName);
								nodeSrvStatsHT = mergeHashtable(nodeSrvStatsHT, srvStatHash);								
							}catch (Exception e) {
								printOutStackTrace(mName+" MongoExtCluBase Exception while getting server statistics for nodeIP :"+hostIp, e);						
							}
							
							// The client is closed and set to null per node, so the finally block
							// only closes a client left open when an exception ended the loop
							// early.
							try{
								if(mongodbClient!= null) {
									mongodbClient.close();
									mongodbClient = null;
								}
							}catch(Exception e){
								e.printStackTrace();
							}
							
							srvStatsHT.put(nodeAddr, nodeSrvStatsHT);
							
							printOut(" OUTPUT : MongoExtCluBase reportingName::"+reportingName+"  srvStatsHT::"+srvStatsHT);
							
						}//end of Node Ip Loop Iterator
						
						// Results are nested by shard, then node: clusterNodeStatus maps shard →
						// {nodeAddr → status JSONObject}, and serverStatus maps shard → {nodeAddr
						// → serverStatus Hashtable}.
						clusterNodeStatusAllHT.put(rsSetNodeKey, clusterNodesStatusOnlyHT);
						srvStatsAllHT.put(rsSetNodeKey, srvStatsHT);
					}
					
					// finally store the result data into the returned hash
					shardingHash.put("clusterNodeStatus", clusterNodeStatusAllHT);						
					shardingHash.put("serverStatus", srvStatsAllHT);
								
					// End << Trying get cluster node status each shards				
					printOut(mName+" OUTPUT : MongoExtCluBase index:: "+reportingName+":"+host+":"+port+" , commonMetricHash:: "+shardingHash);
				}else {
					printOut(mName+" rsSetNodesHash is empty :: rsSetNodesHash : "+clusterNodesHash);
					printOut(mName+" Please check getClusterStatus() method was generate cluster nodes.");
				}
			}else {
				printOut(mName+" rsSetNodesHash is empty :: rsSetNodesHash : "+rsSetNodesHash);
				printOut(mName+" Please check getClusterStatus() method was generate cluster nodes.");
			}
			
		} catch (Exception e) {
			printOutStackTrace(mName+" MongoExtCluBase Occurred unexpected exception while executing cluster command : "+this.dbName+" at target Host :"+host, e);
		}finally{
			//Close the MongodB Client connection
			if(mongodbClient != null) {
				mongodbClient.close();
				mongodbClient = null;
			}			
		}		
		
		// May return null when getClusterStatus found no shell output and could not open a client;
		// collectMetrics then stores nothing.
		return shardingHash;
	}
	

	/**
	 * Classifies the target and lists its nodes. Shell output containing "--- Sharding Status ---"
	 * means a sharded cluster (clusterType 1.0), whose nodes come from listShards; otherwise
	 * replSetGetStatus with a members list means a replica set (2.0), and anything else a single
	 * instance (0.0). Returns clusterStatus (numeric measures), MongoExtCluAvaTest_DD (rows of
	 * ShardID, IP, Port, State) and rsSetNodesHash for execute. Returns null only when the shell
	 * gave no output and no client could be opened.
	 */
	protected Hashtable getClusterStatus(String dbName, String host, String port, String extIP, int extPort, String extUser, String pwd) {
		String  mName = methodNameTemplate("getClusterStatus");
		Hashtable clusterStatusHT = new Hashtable();
		Hashtable ddMap = new Hashtable();
		Hashtable tempHT_01 = new Hashtable();
		String result = "";
		ArrayList resultArr = new ArrayList();
		JSONObject resultJSONObj = new JSONObject();
		
		boolean isJSONObjectNotNull = false;
		boolean isBalancerEnable = false;
		JSONArray ddJSONArr = new JSONArray();
		
		String commandName = "";
		MongoClient client = null;
		
		JSONObject shardJSONObj = new JSONObject();
		JSONObject replicaJSONObj = new JSONObject();
		
		// Parallel arrays: the match text at index j fills the measure named at the same index, so
		// entries must be added or removed in pairs.
		String[] balancerDtlsMatchStrArr = {"Currently enabled:",
											"Currently running:",
											"Failed balancer rounds in last 5 attempts:",
											": Success",
											": Failed with"};
		String[] balancerDtlsParamStrArr = {"isBalancerEnabled",
											"isBalancerRunning",
											"failBalancerCount",
											"succMigrationCount",
											"failedMigrationCount"};
		
		try {
			// get command output for cluster status by shell command
			commandName = "sh.status()";
			// A failure here leaves resultArr empty, which sends the code to the replica-set check
			// further down.
			resultArr = executeShellCommand(extIP, extPort, extUser, pwd, commandName);
			printOut(mName+" command output - sh.status() ::::::::: "+ resultArr);				
		}catch (Exception e) {
			logMessage = mName+" Occurred error while getting "+commandName+" data and parsing metric.";
			printOutStackTrace(logMessage, e);logMessage = "";
		}
		
		try {
			printOut(mName+" Inside try part : set MongoDB Cluster Metrics data");
			printOut(mName+"\t commandOutArr.size() : "+resultArr.size());
			if(resultArr.size() > 0) {
				printOut(mName+" commandOutArr.size() is not 0 or less case. ");
				
				boolean findStatus = false;
				
				for(int i=0; i < resultArr.size(); i++) {
					//get sample result data
					String outputLine = String.valueOf(resultArr.get(i));
					
					printOut(mName+" outputLine -> (after String.valueOf()) \t: "+outputLine);
					String compareStr = outputLine.trim();
					printOut(mName+" outputLine -> (after trim()) \t\t\t: "+compareStr);
					
					// skip the shell banner lines
					if(compareStr.contains("MongoDB shell version") ||
					   compareStr.contains("connecting to") ||
					   compareStr.contains("Implicit session: session") ||
					   compareStr.contains("MongoDB server version")
					   ) {
						continue;
					}
					
					// Start >> check cluster Sharding cluster used						
					if(compareStr.startsWith("--- Sharding Status ---") || compareStr.contains("--- Sharding Status ---")) {
						printOut(mName+" [Shared Cluster] target MongoDB Cluster is Sharding Cluster type. will generate node list using listShards ");
						
						findStatus = true;
						
						resultJSONObj.put("isCluster", new Double(1.0));
						resultJSONObj.put("clusterType", new Double(1.0));
						isJSONObjectNotNull = true;
						
						// If target cluster is sharding cluster, than use command "listShards"
						try {
							//get connection
							String uri = genURIString(dbName, host, port);
							client = getDBClient(host+":"+port, uri);	
							
							commandName = "listShards";
							if(client == null) {
								// With no client the header line is passed over; findStatus is
								// already set, so parsing continues but shardJSONObj stays empty.
								continue;
							}
							
							shardJSONObj = executeDBCommand(client, dbName, commandName);
							
							printOut(mName+" [Shared Cluster] listShards ::::::::: "+ shardJSONObj);				
						}catch (Exception e) {
							logMessage = mName+" Occurred error while getting "+commandName+" data and parsing metric.";
							printOutStackTrace(logMessage, e);logMessage = "";
						}finally {
							if(client != null){
								client.close();
								client = null;
							}
						}						
						
						continue;
					}// End << check cluster Sharding cluster used
					
					// Set for balancer condition
					else if(compareStr.startsWith("balancer:")){
						printOut(mName+" [Shared Cluster] There is blancer: line. so, turn on the isBalancer to true for parsing String line data ");
						
						isBalancerEnable = true;
						continue;
					}// End << check blancer balancer condition
					
					
					//if sharding cluster found. than start parsing sh.status() output
					if(findStatus) {
						printOut(mName+" [Shared Cluster] isSharedCluster flag turn to true. will start parsing outputLine using matchArr ");
						 
						for(int j=0; j<balancerDtlsMatchStrArr.length; j++) {
							String paramStr = balancerDtlsParamStrArr[j];
							String matchStr = balancerDtlsMatchStrArr[j];
							double valueDouble = 0.0;
							
							printOut(mName+" [Shared Cluster] outputLine["+j+"] : "+compareStr);
							
							// Start >> checking balance enable status
							if(compareStr.contains(matchStr) && isBalancerEnable && 
								!compareStr.endsWith(": Success") && !compareStr.endsWith(": Failed with")
								) {
								
								String value = compareStr.split(":")[1].trim();																		
								if(value.equalsIgnoreCase("Yes") || value.equalsIgnoreCase("No")) {
									valueDouble = convertHealthStatus(value);															
								}else if(isConvertToDouble(value)) {
									valueDouble = Double.parseDouble(value);
								}
								
								resultJSONObj.put(paramStr, valueDouble);
								
							}// End >> checking balance enable status			
							else if(compareStr.contains(matchStr) && (compareStr.endsWith(": Success") || compareStr.endsWith(": Failed with"))){ // Start >> check ":Success" OR ":Failed with" condition
								String tmpStr = compareStr.split(":")[0];
								
								resultJSONObj.put(paramStr, Double.parseDouble(tmpStr.trim()));
							}// End >> check ":Success" OR ":Failed with" condition
							else if (compareStr.startsWith("No recent migrations")){
								resultJSONObj.put("succMigrationCount", new Double(0));
								resultJSONObj.put("failedMigrationCount", new Double(0));
							} else {
								 printOut(mName+" match pattern is not defeined in matchStrArr[]. ");
							}
						}
						continue;
					}// End << if sharding cluster found. than start parsing sh.status() output
					
					// No sharding cluster: check replica-set status once and stop parsing
					printOut(mName+" outputLine is \"[]\". that means, target MongoDB <is not enabled Sharding-Cluster>. ");
					printOut(mName+" Start collect cluster status using replSetGetStatus command from connection(DB Client Object) ");
					
					try {
						printOut(mName+" [Replica-Set] target system maybe Replica-set or SingleInstance type.");
						printOut(mName+" [Replica-Set] base class will be execute replSetGetStatus command");
						
						//get connection						
						String uri = genURIString(dbName, host, port);
						
						client = getDBClient(host+":"+port, uri);						
						
						commandName = "replSetGetStatus";
						if(client == null) {
							// With no client the next output line is tried, so each remaining line
							// retries the connection until one succeeds or the output runs out.
							continue;
						}
						
						replicaJSONObj = executeDBCommand(client, dbName, commandName);
						
						printOut(mName+" [Replica-Set] replSetGetStatus command output is : "+replicaJSONObj);
					}catch (Exception e) {
						logMessage = mName+" Occurred error while getting "+commandName+" data and parsing metric.";
						printOutStackTrace(logMessage, e);logMessage = "";
					}finally {
						if(client != null){
							client.close();
							client = null;
						}
					}
					
					// A members array marks a replica set, reported as one shard with the balancer
					// and migration measures at zero; otherwise every measure is 0 and
					// isJSONObjectNotNull stays false, so the node list below falls back to the
					// single-instance entry.
					if(isJSONObjHasKey(replicaJSONObj, "members")) {
						printOut(mName+" [Replica-Set] rsStatJsonObj has members. so, this will set clusterType to Replica-set");
						
						resultJSONObj.put("isCluster", new Double(1.0));
						resultJSONObj.put("clusterType", new Double(2.0));
						resultJSONObj.put("isBalancerEnabled", new Double(0.0));
						resultJSONObj.put("isBalancerRunning", new Double(0.0));
						resultJSONObj.put("failBalancerCount", new Double(0.0));
						resultJSONObj.put("succMigrationCount", new Double(0.0));
						resultJSONObj.put("failedMigrationCount", new Double(0.0));
						resultJSONObj.put("shardsCount", new Double(1.0));
						
						isJSONObjectNotNull = true;
						
					}else {
						printOut(mName+" [SingleInstance] In this case, target server is SingleInstance or other envrionment.");
						
						resultJSONObj.put("isCluster", new Double(0.0));
						resultJSONObj.put("clusterType", new Double(0.0));
						
						for(int j=0; j<balancerDtlsParamStrArr.length; j++) {
							resultJSONObj.put(balancerDtlsParamStrArr[j], new Double(0.0));
						}
						
						resultJSONObj.put("shardsCount", new Double(0.0));	
						
						isJSONObjectNotNull = false;
					}
					break;
				}				
				
				printOut(mName+" [CASE 2] measJSONObj data : "+resultJSONObj+" , setDDdata flag : "+isJSONObjectNotNull);
				
			} else {
				// Same replica-set check as inside the loop, but with no output at all, a missing
				// client means no way to tell the type, so null is returned.
				printOut(mName+" commandOutArr.size() is 0 or less case. targetServer is not Sharded cluster environment.");
				
				try {
					printOut(mName+" [Replica-Set] target system maybe Replica-set or SingleInstance type.");
					printOut(mName+" [Replica-Set] base class will be execute replSetGetStatus command");
					
					//get connection						
					String uri = genURIString(dbName, host, port);
					
					client = getDBClient(host+":"+port, uri);						
					
					commandName = "replSetGetStatus";
					if(client == null) {
						return null;
					}
					
					replicaJSONObj = executeDBCommand(client, dbName, commandName);
					
					printOut(mName+" [Replica-Set] replSetGetStatus command output is : "+replicaJSONObj);
				}catch (Exception e) {
					logMessage = mName+" Occurred error while getting "+commandName+" data and parsing metric.";
					printOutStackTrace(logMessage, e);logMessage = "";
				}finally {
					if(client != null){
						client.close();
						client = null;
					}
				}
				
				if(isJSONObjHasKey(replicaJSONObj, "members")) {
					printOut(mName+" [Replica-Set] rsStatJsonObj has members. so, this will set clusterType to Replica-set");
					
					resultJSONObj.put("isCluster", new Double(1.0));
					resultJSONObj.put("clusterType", new Double(2.0));
					resultJSONObj.put("isBalancerEnabled", new Double(0.0));
					resultJSONObj.put("isBalancerRunning", new Double(0.0));
					resultJSONObj.put("failBalancerCount", new Double(0.0));
					resultJSONObj.put("succMigrationCount", new Double(0.0));
					resultJSONObj.put("failedMigrationCount", new Double(0.0));
					resultJSONObj.put("shardsCount", new Double(1.0));
					
					isJSONObjectNotNull = true;
					
				}else {
					//set default data
					printOut(mName+" [SingleInstance] In this case, target server is SingleInstance or other envrionment.");
					
					resultJSONObj.put("isCluster", new Double(0.0));
					resultJSONObj.put("clusterType", new Double(0.0));
					
					for(int j=0; j<balancerDtlsParamStrArr.length; j++) {
						resultJSONObj.put(balancerDtlsParamStrArr[j], new Double(0.0));
					}
					
					resultJSONObj.put("shardsCount", new Double(0.0));	
					
					isJSONObjectNotNull = false;
				}
				
				printOut(mName+" [CASE 1] measJSONObj data : "+resultJSONObj+" , setDDdata flag : "+isJSONObjectNotNull);					
			}				
		}catch (Exception e) {
			logMessage = mName+" Occurred error while parsing metric from sh.status() command out";
			printOutStackTrace(logMessage, e);logMessage = "";
		}			
		
		// Stored even when parsing failed part-way, so consumers may find only some of the
		// measures.
		clusterStatusHT.put("clusterStatus", resultJSONObj);
		
		//Start >> generate DD Hashtable data
		try {	
			
			// clusterType holds a Double, whose text is "1.0" or "2.0", so the type is matched on
			// that text.
			if(isJSONObjectNotNull && resultJSONObj.get("clusterType").toString().trim().equalsIgnoreCase("1.0")) {
				JSONArray shardsArr = (JSONArray) shardJSONObj.get("shards");
				printOut(mName+" [Shared Cluster] target System is sharded cluster. shards (JSONArray) is :: "+shardsArr);
				
				// Each Node retrieve information
				int shardCount2 = shardsArr.size();
				resultJSONObj.put("shardsCount", new Double(shardCount2));
				
				
				try {					
					for(int i=0; i < shardCount2; i++)
					{	
						JSONObject shard = (JSONObject) shardsArr.get(i);
						String host1 = String.valueOf(shard.get("host"));
						String id = String.valueOf(shard.get("_id"));
						String state = String.valueOf(shard.get("state"));
						
						// A host value without "/" throws here, and the inner catch skips the
						// remaining shards.
						String rs = host1.split("\\/")[1];
						String[] rs1 = rs.split(",");
						
						Hashtable tempHT_02 = new Hashtable();
						
						for(int j=0; j<rs1.length; j++) {
							JSONObject ddJSONObj_01 = new JSONObject();
							
							String temp = rs1[j];
							String[] temp1 = temp.split(":");
							String ip = temp1[0];
							String port1 = temp1[1];
							
							// A numeric state of 1 or 2 becomes "Primary" or "Secondary"; other
							// values are kept as their text. The conversion happens on the first
							// member and the result is reused for the rest of the shard.
							if( state !=null && state.length()>0)
							{
								state = state.trim();
								if(state.equalsIgnoreCase("1"))
								{
									state = "Primary";
								}else if(state.equalsIgnoreCase("2"))
								{
									state = "Secondary";
								}								
							}
							
							ddJSONObj_01.put("ShardID", id);
							ddJSONObj_01.put("IP", ip);
							ddJSONObj_01.put("Port", port1);
							ddJSONObj_01.put("State", state);
							
							ddJSONArr.add(ddJSONObj_01);
							printOut(mName+" [Sharded Cluster] ddJSONArr : "+ddJSONArr);
							
							tempHT_02.put(id+"_"+j, temp);
						}
						
						tempHT_01.put(id, tempHT_02);
					}
				}catch (Exception e) {
					logMessage = mName+" Occurred error while parsing DD data from detail Shard information(JSONObject).";
					printOutStackTrace(logMessage, e);logMessage = "";
				}
				
			}// Start >> retrieve Replica-set Nodes information and Check Node Status
			else if(isJSONObjectNotNull && resultJSONObj.get("clusterType").toString().trim().equalsIgnoreCase("2.0")) {
				// Replica-set members carry "host:port" names and numeric states; every row uses
				// the set name as ShardID, and node keys are "<set>_<index>".
				JSONArray membersArr = (JSONArray) replicaJSONObj.get("members");
				String rs1 = (String) replicaJSONObj.get("set");							
				
				Hashtable rsSetNodeHT = new Hashtable();
				
				for(int i=0; i<membersArr.size(); i++)
				{
					JSONObject ddJSONObj_02 = new JSONObject();
					JSONObject temp = (JSONObject) membersArr.get(i);
					String nameStr = String.valueOf(temp.get("name"));
					String stateStr = String.valueOf(temp.get("state"));
					
					String hostIP = nameStr.split(":")[0];
					String hostPort = nameStr.split(":")[1];
					
					if( stateStr !=null && stateStr.length()>0)
					{
						stateStr = stateStr.trim();
						if(stateStr.equalsIgnoreCase("1"))
						{
							stateStr = "Primary";
						}else if(stateStr.equalsIgnoreCase("2"))
						{
							stateStr = "Secondary";
						}									
					}
					
					ddJSONObj_02.put("ShardID", rs1);
					ddJSONObj_02.put("IP", hostIP);
					ddJSONObj_02.put("Port", hostPort);
					ddJSONObj_02.put("State", stateStr);
					
					ddJSONArr.add(ddJSONObj_02);
					printOut(mName+" [Replica-set Cluster] ddJSONArr : "+ddJSONArr);
					
					rsSetNodeHT.put(rs1+"_"+i, nameStr);								
				}
											
				//Added ShardID into tempHT_01
				tempHT_01.put(rs1, rsSetNodeHT);
			}//End << retrieve Replica-set Nodes information and Check Node Status
			else {
				// For a single instance one empty row is emitted and the target itself is listed
				// under "SI", so execute still polls it for status and server statistics.
				JSONObject ddJSONObj_03 = new JSONObject();
				ddJSONArr.add(ddJSONObj_03);
				
				// ip:port = value
				Hashtable tempHT_02 = new Hashtable();
				
				tempHT_02.put("SI_01", host+":"+port);
				
				//Set the Server type
				tempHT_01.put("SI", tempHT_02);
			}
		}catch (Exception e) {
			logMessage = mName+" Occurred error while parsing DD data from listShards command out : set DD data for Shards Count";
			printOutStackTrace(logMessage, e);logMessage = "";
		}
		//End << generate DD Hashtable data
		
		// set Shard Count to clusterStatusHT
		printOut(mName+" [ shardsCount DD ] : ddJSONArr : "+ddJSONArr);
		// The row list is stored under shardsCount inside the discovery-data map.
		ddMap.put("shardsCount", ddJSONArr);
		
		clusterStatusHT.put("MongoExtCluAvaTest_DD", ddMap);
		clusterStatusHT.put("rsSetNodesHash", tempHT_01);
		
		return clusterStatusHT;
	}
	
	/**
	 * Same connection choice as getDBClient, but it makes no session round trip, so an unreachable
	 * server is not found here; when getSSLContext throws, the method returns null.
	 */
	MongoClient getDBClientNew(String targetNode, String URIStr) {
		String mName = methodNameTemplate("getDBClient");
		MongoClient mongoClient = null; 
		// X.509 authentication needs the client certificate, so it takes the SSL path even when
		// the ssl parameter is off.
		if(isMongoSSLEnabled == false && authMechanism.equalsIgnoreCase("MONGODB-X509") == false){
			try{						
				mongoClient = MongoClients.create(URIStr);											
				printOut(mName+" Connected successfully to server. (Non-SSL) targetNode :" + targetNode);
				
			} catch (Exception ex) {
				printOutStackTrace(mName+" Occurred Exception while create MongoClients Object  targetNode :"+targetNode, ex);
				mongoClient = null;
			}
		}else{
			try {
				//To get SSL Context Object
				SSLContext sslContext = getSSLContext(targetNode);
				
				// Creates the MongoClientSettings instance and sets the SSL context
				MongoClientSettings settings = MongoClientSettings.builder()
						.applyConnectionString(new ConnectionString(URIStr))
						.applyToSslSettings(builder -> builder.context(sslContext))
						.build();
				
				//Get MongoDB Client
				try{
					mongoClient = MongoClients.create(settings);
					
					printOut(mName+" Connected successfully to server. (SSL) : targetNode ::" + targetNode);
				} catch (Exception ex) {
					printOutStackTrace(mName+" Occurred Exception while create MongoClients Object  targetNode ::"+targetNode, ex);
					mongoClient = null;
				}			
			} catch (Exception e) {
				printOutStackTrace(mName+" Failed to generate SSLContext. ", e);
			}
		}
		
		return mongoClient;
	}
	
	/**
	 * Runs replSetGetStatus on the node's own client and reads the member whose name equals
	 * targetNode, ignoring case. Example: state 1, health 1, stateStr "PRIMARY" gives isPrimary
	 * 1.0, nodeHealth 1.0, nodeState 1.0; a secondary (state 2) gives isPrimary 0.0 and nodeState
	 * 2.0. Without members it returns "0", "0.0" and "6" as strings; if no member matches, it
	 * returns an empty object. extra_info is the database the command runs against.
	 */
	protected JSONObject getClusterNodeStatus(MongoClient uClient, String extra_info, String targetNode) {		
		String mName = methodNameTemplate("getClusterNodeStatus");
		JSONObject nodeDtlsJSONObj = new JSONObject();
		
		JSONObject nodeStatusJSONObj = new JSONObject();
		String[] nodeStatusKeyStr = {"state", "health", "stateStr"};
		String[] nodeStatusParamStr= {"isPrimary", "nodeHealth", "nodeState"};
		try {
			nodeDtlsJSONObj = executeDBCommand(uClient, extra_info, "replSetGetStatus");				
		}catch (Exception e) {
			logMessage = mName+" Occurred error while getting replSetGetStatus command output.";
			printOutStackTrace(logMessage, e);logMessage = "";
		}
		
		try {
			if(isJSONObjHasKey(nodeDtlsJSONObj, "members")) {
				JSONArray membersJSONArr = (JSONArray) nodeDtlsJSONObj.get("members");
				
				for(int i=0; i < membersJSONArr.size(); i++) {
					JSONObject memberJSONObj = (JSONObject) membersJSONArr.get(i);							
					
					// Matching is on the name as the replica set reports it, so the caller's
					// address must use the same host form (name vs IP) to be found.
					if( ((String) memberJSONObj.get("name")).equalsIgnoreCase(targetNode) ) {
						for(int j=0; j < nodeStatusKeyStr.length; j++) {
							double d_val = 0;
							String param = nodeStatusParamStr[j];
							String strVal = String.valueOf(memberJSONObj.get(nodeStatusKeyStr[j]));
							
							if(param.equalsIgnoreCase("nodeState")) {
								d_val = convertMongoNodeState(strVal);
							}else {
								try {		
									d_val = Double.parseDouble(strVal);										
								}catch (Exception e) {
									logMessage = mName+" Occurred error while parsing String to Double using Double.parseDouble(). set 0.0 as default";
									printOutStackTrace(logMessage, e);logMessage = "";
									d_val = 0.0;
								}
							}								
							
							// The raw state is 1 for a primary and 2 for a secondary; mapping 2 to
							// 0 keeps isPrimary at 0 for secondaries, while other state codes pass
							// through unchanged.
							if(param.equalsIgnoreCase("isPrimary") && d_val == 2.0) {
								d_val = 0.0;
							}
							nodeStatusJSONObj.put(param, d_val);
						}
						
						return nodeStatusJSONObj;							
					}
				}					
			}else { // set MongoDB is standalone instance data to 0
				nodeStatusJSONObj.put(nodeStatusParamStr[0], "0");
				nodeStatusJSONObj.put(nodeStatusParamStr[1], "0.0");
				nodeStatusJSONObj.put(nodeStatusParamStr[2], "6");
			}
		}catch (Exception e) {
			logMessage = mName+" Occurred error while parsing Replica-set nodes metrics data from replSetGetStatus command out";
			printOutStackTrace(logMessage, e);logMessage = "";
		}
		
		return nodeStatusJSONObj;
	}
	
	/**
	 * Runs serverStatus and routes each top-level section through getServerMeasures; uptime and
	 * version are also kept as their raw JSON values. Sections getServerMeasures does not list add
	 * nothing, and any failure returns whatever was gathered so far.
	 */
	private Hashtable getServerStats(String target, MongoClient uClient,  String extra_info) {		
		String mName = methodNameTemplate("getServerStats");
		
		Hashtable serverHash = new Hashtable();
		
		try {
			JSONObject resultJSONObj = executeDBCommand(uClient, extra_info, "serverStatus");			
			
			printOut(mName+"  \"serverStatus\" output, resultJSONStr: " + resultJSONObj + " target Host :" + target);
			
			for(Iterator iter = (resultJSONObj.entrySet()).iterator(); iter.hasNext();) 
			{
				Map.Entry entrySet = (Map.Entry)iter.next();
				
				String key = (String) entrySet.getKey();
				Object value = entrySet.getValue();
				
				if(key != null &&
					(key.equalsIgnoreCase("uptime") ||
					key.equalsIgnoreCase("version"))
					)
				{								
					String strVal = value.toString();							
					serverHash.put(key, value);
				}						
				
				if(key != null && value != null) {
					Hashtable serverStatHT = getServerMeasures(key, value);
					serverHash = mergeHashtable(serverHash, serverStatHT);
				}										
			}
			
		} catch (Exception e)
		{
			printOutStackTrace(mName+" MongoExtCluBase Exception while getting server statistics for target Host :"+target, e);				
		}
		
		printOut(mName+"  \"serverStatus\" output, serverHash: " + serverHash + " target Host :" + target);
		
		return serverHash;
	}
	
	/**
	 * Runs hostInfo; only top-level sections that getServerMeasures recognises reach the result,
	 * each flattened the same way as serverStatus data.
	 */
	protected Hashtable getHostInfo(String target, MongoClient uClient,  String extra_info) {		
		String mName = methodNameTemplate("getHostInfo");				
		Hashtable hostInfo = new Hashtable();
		
		try {						
			JSONObject jsonObj = executeDBCommand(uClient, extra_info, "hostInfo");
						
			for(Iterator iter = (jsonObj.entrySet()).iterator(); iter.hasNext();) 
			{
				Map.Entry en = (Map.Entry)iter.next();
				
				String key = (String) en.getKey();
				Object value = en.getValue();
				
				if( key != null && 
						value != null)
				{					
					Hashtable tmpHash = getServerMeasures(key, value);
					hostInfo = mergeHashtable(hostInfo, tmpHash);						
				}						
			}
			
		} catch (Exception e)
		{
			printOutStackTrace(mName+" MongoDbBaseTest Exception while getting HOSTINFO for target Host :"+target, e);
		}
		
		return hostInfo;
	}
	
	/**
	 * Runs getCmdLineOpts and passes only its "parsed" section to parseEntrySetValue, whose
	 * systemLog handling yields {"path": <log path>} when the path is present.
	 */
	protected Hashtable getLogInfo(String target, MongoClient uClient,  String extra_info) {		
		String mName = methodNameTemplate("getLogInfo");
		Hashtable logInfo = new Hashtable();
		
		try {						
			
			JSONObject jsonObj = executeDBCommand(uClient, extra_info, "getCmdLineOpts");
			
			for(Iterator iter = (jsonObj.entrySet()).iterator(); iter.hasNext();) 
			{				
				Map.Entry en = (Map.Entry)iter.next();
				
				String key = (String) en.getKey();
				Object value = en.getValue();				
				
				if( key != null && 
						value != null &&
						key.equalsIgnoreCase("parsed"))
				{					
					
					Hashtable tmpHash = parseEntrySetValue(key, value);
					logInfo = mergeHashtable(logInfo, tmpHash);
				}						
			}
		} catch (Exception e)
		{
			printOutStackTrace(mName+" MongoDbBaseTest Exception while getting LOGINFO for target Host :"+target, e);
		}
		
		return logInfo;
	}
	
	/**
	 * Runs the top command and skips serverUsed, ok and any value whose JSON text starts with a
	 * $timestamp object; every other entry goes to getMongoTopOperation, and the pieces are merged
	 * into one table.
	 */
	protected Hashtable topMongoOperations (String target, MongoClient uClient,  String extra_info) {
		String mName = methodNameTemplate("topMongoOperations");
		
		Hashtable topOperations = new Hashtable();
		
		try {						
			JSONObject jsonObj  = executeDBCommand(uClient, extra_info, "top");
			
			for(Iterator iter = (jsonObj.entrySet()).iterator(); iter.hasNext();) 
			{
				Map.Entry en = (Map.Entry)iter.next();
				
				String key = (String) en.getKey();
				
				if(key != null &&
						(key.equalsIgnoreCase("serverUsed") ||
						key.equalsIgnoreCase("ok"))
						)
				{					
					
				}
				else{
					Object value = en.getValue();
					
					if( key != null && 
							value != null)
					{
						
				        if(value.toString().startsWith("{\"$timestamp\""))
				        {
				         continue;
				        } else					
					
							
						{
							Hashtable tmpHash = getMongoTopOperation(key, value);
							topOperations = mergeHashtable(topOperations, tmpHash);
						}
					}		
				}			
			}
		} catch (Exception e)
		{
			printOutStackTrace(mName+" MongoDbBaseTest Exception while getting top mongo operations for target Host :"+target, e);
		}	
		return topOperations;
	}
	
	/**
	 * value maps names such as "db.coll" to operation sub-documents; "note" is skipped. Both
	 * branches below store each entry; they differ only in whether parent is updated.
	 */
	public Hashtable getMongoTopOperation(String key, Object value) {
		String mName = methodNameTemplate("getMongoTopOperation");
		Hashtable topOperation = new Hashtable();
		
		try {												
				int cnt = 1;
				String parent = "";				
				Hashtable temp = new Hashtable();
				
				for(Iterator iter = ((JSONObject) value).entrySet().iterator(); iter.hasNext();)
				{
					Map.Entry en = (Map.Entry) iter.next();
					
					String key1 = (String) en.getKey();
					Object value1 = en.getValue();
					
					if(key1 != null && key1.equalsIgnoreCase("note")) {
						continue;
					}
					
					if(cnt==1) {
						parent = key1 ;
					}
	
					cnt++;
					
					if(key1 != null && key1.indexOf(parent) >= 0  ) {
						temp.put(key1, value1);
					}else {
						temp.put(key1, value1);
						parent = key1;																	
					}									
				}
				
				// Each object-valued entry goes to parseEntrySetValue, which records time and
				// count per operation. Example: "test.users": {"total": {"time": 120, "count": 4},
				// "insert": {"time": 10, "count": 1}} yields Top {"test.users":
				// ["120","4","10","1"]}, the operations in JSONObject iteration order.
				if(temp != null && temp.isEmpty() == false && temp.size() > 0)
				{
					for(Enumeration keysEn = temp.keys(); keysEn.hasMoreElements();) {
						String tmpKey = (String)keysEn.nextElement();
						
						Object tmpValue = temp.get(tmpKey); 
						if (tmpValue.toString().startsWith("{")){
							
							Hashtable tmpHash = parseEntrySetValue(tmpKey,tmpValue);
							topOperation = mergeHashtable(topOperation, tmpHash);
						}
					}
				}
		}catch (Exception e) {
			printOutStackTrace(mName+" MongoDbBaseTest Exception while getting top mongo top operations for targetHost :"+targetHost, e);
		}
		
		return topOperation;
	}
	
	/**
	 * Returns eleven values in fixed slots from dbStats: 0 avgObjSize, 1 dataSize, 2 storageSize,
	 * 3 numExtents, 4 indexes, 5 indexSize, 6 fileSize, 7 nsSizeMB, 8 ok, 9 fsUsedSize, 10
	 * fsTotalSize. Presetting all slots to -5 keeps each value's position fixed whatever the JSON
	 * order or missing keys.
	 */
	protected ArrayList getDbSpaceDetails(MongoClient uClient,  String extra_info) {		
		String mName = methodNameTemplate("getDbSpaceDetails");
		
		ArrayList spaceDetailArr = new ArrayList();
		
		try {			
			
			spaceDetailArr.add(new Double(DEFAULT_MINUS_FIVE));
			spaceDetailArr.add(new Double(DEFAULT_MINUS_FIVE));
			spaceDetailArr.add(new Double(DEFAULT_MINUS_FIVE));
			spaceDetailArr.add(new Double(DEFAULT_MINUS_FIVE));
			spaceDetailArr.add(new Double(DEFAULT_MINUS_FIVE));
			spaceDetailArr.add(new Double(DEFAULT_MINUS_FIVE));
			spaceDetailArr.add(new Double(DEFAULT_MINUS_FIVE));
			spaceDetailArr.add(new Double(DEFAULT_MINUS_FIVE));
			spaceDetailArr.add(new Double(DEFAULT_MINUS_FIVE));
			spaceDetailArr.add(new Double(DEFAULT_MINUS_FIVE));
			spaceDetailArr.add(new Double(DEFAULT_MINUS_FIVE));
			
			JSONObject jsonObj  = executeDBCommand(uClient, extra_info, "dbStats");			
			
			for(Iterator iter = (jsonObj.entrySet()).iterator(); iter.hasNext();) 
			{
				Map.Entry en = (Map.Entry)iter.next();
				
				String key = (String) en.getKey();
				Object value = en.getValue();
				
				String val = value.toString();
				// A value that does not parse as a number is stored as -5, the same marker as an
				// absent key; e.g. dataSize 2048 gives slot 1 = 2048.0.
				double d_val = -5;
				
				try {
					d_val = Double.parseDouble(val);
				}catch (Exception e) {}
				
				if(key != null) {
					if(key.equalsIgnoreCase("avgObjSize")) {
						spaceDetailArr.set(0, d_val);															
					}else if(key.equalsIgnoreCase("dataSize")) {
						spaceDetailArr.set(1, d_val);	
					}else if(key.equalsIgnoreCase("storageSize")) {
						spaceDetailArr.set(2, d_val);	
					}else if(key.equalsIgnoreCase("numExtents")) {
						spaceDetailArr.set(3, d_val);	
					}else if(key.equalsIgnoreCase("indexes")) {
						spaceDetailArr.set(4, d_val);
					}else if(key.equalsIgnoreCase("indexSize")) {
						spaceDetailArr.set(5, d_val);
					}else if(key.equalsIgnoreCase("fileSize")) {
						spaceDetailArr.set(6, d_val);
					}else if(key.equalsIgnoreCase("nsSizeMB")) {
						spaceDetailArr.set(7, d_val);
					}else if(key.equalsIgnoreCase("ok")) {
						spaceDetailArr.set(8, d_val);
					}else if(key.equalsIgnoreCase("fsUsedSize")) {
						spaceDetailArr.set(9, d_val);
					}else if(key.equalsIgnoreCase("fsTotalSize")) {
						spaceDetailArr.set(10,d_val);
					}
				}
			}
		}catch (Exception e) {
			logToErrorFile(mName+"ERROR : ", "MongoDbBaseTest Exception while getting mongo DB space detail for targetHost :"+targetHost +" Exception is : ", e.toString());
			printOut(mName+"ERROR : MongoDbBaseTest Exception while getting mongo DB space detail for targetHost :"+targetHost +" Exception is :" + e.toString());
		}		
		
		return spaceDetailArr;
	}
	
	/**
	 * Returns one row per collection of the database, each the text of the collStats fields ns,
	 * size, count, storageSize, totalIndexSize, nindexes, lastExtentSize and avgObjSize in the
	 * order the document yields them. A row is kept only with 7 or 8 values, so a collection
	 * missing more than one field is dropped.
	 */
	protected ArrayList getDbCollectionStats (MongoClient uClient,  String extra_info) {
		String mName = methodNameTemplate("getDbCollectionStats");
		ArrayList collectionHash = new ArrayList();
		
		try {
			MongoDatabase database = uClient.getDatabase(extra_info);
			
			MongoIterable<String> collectionArray = database.listCollectionNames();
						
			if(collectionArray != null)
			{
				Iterator<String> collectionArrayIterator = collectionArray.iterator();
				
				while(collectionArrayIterator.hasNext())	
				{
					String collectionName = collectionArrayIterator.next();
					
					// collStats runs before the "me" check, so that collection is queried and its
					// result then discarded.
					Document collStatsData = database.runCommand(new Document("collStats", collectionName));						
					
					if(collectionName.equalsIgnoreCase("me"))
					{
						continue;
					}
					
					ArrayList collStatsArr = new ArrayList();
					
					for(Iterator iter = (collStatsData.entrySet()).iterator(); iter.hasNext();) 
					{
						Map.Entry entrySet = (Map.Entry)iter.next();
						
						String key = (String) entrySet.getKey();						
						
						String strVal = "-5";
						
						try {
							strVal = entrySet.getValue().toString();
						}catch (Exception e) {
							printOutStackTrace(mName + " MongoExtCluBase Exception while getting targetDB's collections statistics measures value using "+key, e);
						}
						
						// An empty collection (count "0") gets seven "0" values added to whatever
						// fields were already collected, and the row is added at once, ending the
						// scan of that collection's fields.
						if(key != null && key.equalsIgnoreCase("count") && strVal.equalsIgnoreCase("0") ) {
							collStatsArr.add("0");
							collStatsArr.add("0");
							collStatsArr.add("0");
							collStatsArr.add("0");
							collStatsArr.add("0");
							collStatsArr.add("0");
							collStatsArr.add("0");
							
							collectionHash.add(new ArrayList(collStatsArr));
							break;
						}
								
						if(  key != null && key.trim().length() > 0 &&
							 (key.equalsIgnoreCase("ns") ||
							 key.equalsIgnoreCase("size") ||
							 key.equalsIgnoreCase("count") ||
							 key.equalsIgnoreCase("storageSize") ||
							 key.equalsIgnoreCase("totalIndexSize") ||
							 key.equalsIgnoreCase("nindexes") ||
							 key.equalsIgnoreCase("lastExtentSize") ||
							 key.equalsIgnoreCase("avgObjSize"))
						   )
						{												
							
								collStatsArr.add(new  String(strVal));
								
						}
					} // for(Iterator iter = (collStatsData.entrySet()).iterator(); iter.hasNext();)
					
					if(collStatsArr != null && 
						(collStatsArr.size() == 8 || collStatsArr.size() == 7)
						)
					{
						collectionHash.add(new ArrayList(collStatsArr));
					}																
				} // while(collectionArrayIterator.hasNext())
			}
		}catch (Exception e) {
			printOutStackTrace(mName+" MongoExtCluBase Exception while getting targetDB's collections statistics measures. ", e);
		}
		return collectionHash;
	}
	
	/**
	 * Dispatches by section name: flat sections such as connections or opcounters go to the
	 * two-argument getEntrySetValues, and nested ones (globalLock, metrics, wiredTiger, locks) to
	 * parseEntrySetValue. Any other key returns an empty table.
	 */
	protected Hashtable getServerMeasures(String key, Object value) {		
		String mName = methodNameTemplate("getServerMeasures");
		Hashtable tmpHash = new Hashtable();
		
		try {	
			// get command output by key name
			if (key != null && 
					(key.equalsIgnoreCase("asserts") ||
					key.equalsIgnoreCase("connections") ||
					key.equalsIgnoreCase("cursors") ||
					key.equalsIgnoreCase("indexCounters") ||
					key.equalsIgnoreCase("network") ||
					key.equalsIgnoreCase("opcounters") ||
					key.equalsIgnoreCase("opcountersRepl") ||
					key.equalsIgnoreCase("mem") ||
					key.equalsIgnoreCase("backgroundFlushing") ||
					key.equalsIgnoreCase("dur") ||
					key.equalsIgnoreCase("extra_info") ||
					key.equalsIgnoreCase("storageEngine") ||
					key.equalsIgnoreCase("extra"))
				) {
				Hashtable entryHash = getEntrySetValues(key, value);
				tmpHash = mergeHashtable(tmpHash, entryHash);
			}else if(key != null &&
					(key.equalsIgnoreCase("globalLock") ||
					key.equalsIgnoreCase("metrics") ||
					key.equalsIgnoreCase("wiredTiger") ||
					key.equalsIgnoreCase("locks"))
					)
			{						
				Hashtable tempHash = parseEntrySetValue(key, value);
				tmpHash = mergeHashtable(tmpHash, tempHash);
			}
		}catch (Exception e) {
			printOutStackTrace(mName+" MongoExtCluBase Exception while getting server statistics measures for targetHost :"+targetHost, e);
		}		
				
		return tmpHash;
	}
	
	/**
	 * Walks one level into a nested section. totalTime and lockTime are ignored; subsections such
	 * as currentQueue or cache are flattened by getEntrySetValues; operation names go to the
	 * three-argument form, which records time and count; lock scopes, except under WiredTiger, go
	 * to getLockEntrySetValues. Starting a new measureList here gives each call its own operation
	 * list.
	 */
	protected Hashtable parseEntrySetValue(String key, Object value) {		
		String mName = methodNameTemplate("parseEntrySetValue");
		
		Hashtable tmpHash = new Hashtable();
		measureList = new ArrayList();
		
		try {
			for (Iterator iterator = (((JSONObject) value).entrySet()).iterator(); iterator.hasNext();)
			{
				Map.Entry en = (Map.Entry) iterator.next();
				
				String key1 = (String) en.getKey();
				Object value1 = en.getValue();
				
				if(key1 != null &&
						(key1.equalsIgnoreCase("totalTime") ||
						key1.equalsIgnoreCase("lockTime"))
						)
				{						
						
				}
				else if(key1 != null &&
						(key1.equalsIgnoreCase("currentQueue") ||
								key1.equalsIgnoreCase("activeClients") ||
								key1.equalsIgnoreCase("cursor") ||
								key1.equalsIgnoreCase("cache") ||
								key1.equalsIgnoreCase("transaction") ||
								key1.equalsIgnoreCase("concurrentTransactions") ||
								key1.equalsIgnoreCase("systemLog") ||
								key1.equalsIgnoreCase("thread-state") ||
								key1.equalsIgnoreCase("thread-yield") ||
								key1.equalsIgnoreCase("session"))
								)
				{						
						Hashtable tempHT = getEntrySetValues(key1, value1);
						tmpHash = mergeHashtable(tmpHash, tempHT);
				}
				
				if(key1 != null &&
						(	key1.equalsIgnoreCase("total") ||
								key1.equalsIgnoreCase("readLock") ||
								key1.equalsIgnoreCase("writeLock") ||
								key1.equalsIgnoreCase("queries") ||
								key1.equalsIgnoreCase("getmore") ||
								key1.equalsIgnoreCase("insert") ||
								key1.equalsIgnoreCase("update") ||
								key1.equalsIgnoreCase("remove") ||
								key1.equalsIgnoreCase("commands")
						)
						)
				{						
						Hashtable tempHT2 = getEntrySetValues(key, key1, value1);
						tmpHash = mergeHashtable(tmpHash, tempHT2);
				}
				
				// The outer key is compared with equalsIgnoreCase, so both "wiredTiger" and
				// "WiredTiger" skip the lock-scope handling.
				if(key1 != null && (														
										key1.equalsIgnoreCase("Global") ||
										key1.equalsIgnoreCase("MMAPV1Journal") ||
										key1.equalsIgnoreCase("Database") ||
										key1.equalsIgnoreCase("Collection") ||
										key1.equalsIgnoreCase("Metadata") ||
										key1.equalsIgnoreCase("oplog") 										
									) && (key.equalsIgnoreCase("WiredTiger") == false)
						   ) {
					Hashtable tempHT3 = getLockEntrySetValues(key, key1, value1);
					tmpHash = mergeHashtable(tmpHash, tempHT3);					
				}
			}				
		}catch (Exception e) {
			printOutStackTrace(mName+" MongoExtCluBase Exception while getting server statistics for targetHost :"+targetHost, e);
		}
		
		return tmpHash;
	}
	
	/**
	 * Turns one section into {section: list} with a fixed slot per known measure. Sections listed
	 * below are pre-filled with -5 so a value keeps its index whatever the JSON order; found
	 * values are stored as strings, and unfilled slots stay Integer -5. Example: connections
	 * {"current": 12, "available": 838848, "totalCreated": 500} gives ["12", "838848"];
	 * totalCreated is dropped.
	 */
	protected Hashtable getEntrySetValues(String key, Object value) {
		String mName = methodNameTemplate("getEntrySetValues");
		
		Hashtable tmpHash = new Hashtable();
		
		try {
			Object value1 = null;
					
			ArrayList tmpArr = new ArrayList();						
			
			Iterator iterator =  ((JSONObject) value).entrySet().iterator();
			
			if(key != null && key.equalsIgnoreCase("cache")) {
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
			}else if(key != null && key.equalsIgnoreCase("transaction")) {
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));			
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
			}else if(key != null && key.equalsIgnoreCase("asserts")) {
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
			}else if(key != null && key.equalsIgnoreCase("network")) {
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));			
				tmpArr.add(Integer.valueOf(-5));
			}else if(key != null && key.equalsIgnoreCase("connections")) {
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
			}else if(key != null && key.equalsIgnoreCase("cursor")) {
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
			}else if(key != null && key.equalsIgnoreCase("currentQueue")) {
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
			}else if(key != null && key.equalsIgnoreCase("opcounters")) {
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
			}else if(key != null && key.equalsIgnoreCase("activeClients")) {
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
			}else if(key != null && key.equalsIgnoreCase("concurrentTransactions")) {
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
			}else if(key != null && key.equalsIgnoreCase("mem")) {
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
			}else if(key != null && key.equalsIgnoreCase("extra_info")) {
				// extra_info's first slot is preset to the string "-5", not an Integer, unlike
				// every other preset slot.
				tmpArr.add("-5");
				tmpArr.add(Integer.valueOf(-5));
			}else if(key != null && key.equalsIgnoreCase("opcountersRepl")) {
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
			}else if(key != null && key.equalsIgnoreCase("thread-state")) {
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
			}else if(key != null && key.equalsIgnoreCase("thread-yield")) {
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
			}else if(key != null && key.equalsIgnoreCase("session")) {
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));
				tmpArr.add(Integer.valueOf(-5));	
			}
				
			while (iterator.hasNext()) 
			{
				Map.Entry entrySet = (Map.Entry) iterator.next();
				String key2 = (String) entrySet.getKey();
				value1 = entrySet.getValue();
				
				// These keys hold one more level of nesting: open fills cursor slots 1 and 2,
				// write and read fill the concurrentTransactions slots 0–2 and 3–5 (totaltickets
				// matches totalTickets), and the children of timeMs are appended in iteration
				// order.
				if (key2 != null &&
						(key2.equalsIgnoreCase("timeMs") ||
						key2.equalsIgnoreCase("open") ||
						key2.equalsIgnoreCase("read") ||
						key2.equalsIgnoreCase("write")
						)
						) {
					
					for (Iterator iterator2 =  (((JSONObject) value1).entrySet()).iterator(); iterator2.hasNext();) {
						Map.Entry entrySet2 = (Map.Entry) iterator2.next();
						String key3 = (String) entrySet2.getKey();
						
						String value2 = entrySet2.getValue().toString();
						if(key2.equalsIgnoreCase("open")) {
							if( key3 != null) {
								if(key3.equalsIgnoreCase("noTimeout")) {
									tmpArr.set(1, value2);								
								}else if(key3.equalsIgnoreCase("total")) {
									tmpArr.set(2, value2);
								}
							}
							
						}else if(key2.equalsIgnoreCase("write")) {
							if( key3 != null) {
								if(key3.equalsIgnoreCase("out")) {
									tmpArr.set(0, value2);							
								}else if(key3.equalsIgnoreCase("available")) {
									tmpArr.set(1, value2);
								}else if(key3.equalsIgnoreCase("totaltickets")) {
									tmpArr.set(2, value2);
								}
							}
							
						}else if(key2.equalsIgnoreCase("read")) {
							if( key3 != null) {
								if(key3.equalsIgnoreCase("out")) {
									tmpArr.set(3, value2);							
								}else if(key3.equalsIgnoreCase("available")) {
									tmpArr.set(4, value2);
								}else if(key3.equalsIgnoreCase("totaltickets")) {
									tmpArr.set(5, value2);
								}
							}
							
						}else {
							tmpArr.add(value2);
						}
					}
				}else if(value1  != null) {
					
					String value3 = value1.toString();
					
					// storageEngine gives {"storageEngine": <name>} as soon as "name" is reached;
					// other fields of that section are ignored.
					if(key.equalsIgnoreCase("storageEngine")) {
						if(key2 != null) {			
							if(!key2.equalsIgnoreCase("dropPendingIdents")) {
								if(key2.equalsIgnoreCase("name")) {
									tmpHash.put(key, value3);
									
									return tmpHash;
								}
							}
						}else {
							tmpHash.put(key, value3);
							
							return tmpHash;
						}						
						
					}else if(key.equalsIgnoreCase("extra")) {
						// extra returns after its first entry, so the table holds just one field
						// of that section, the one the JSONObject yields first.
						tmpHash.put(key2, value3);										
						return tmpHash;
					}else if(key.equalsIgnoreCase("systemlog") && key2.equalsIgnoreCase("path")) {
						tmpHash.put(key2, value3);
						return tmpHash;
					}else if(key.equalsIgnoreCase("transaction")) {
						if(key2 != null) {
							if(key2.equalsIgnoreCase("transaction begins")) {
								tmpArr.set(0, value3);								
							}else if(key2.equalsIgnoreCase("transaction checkpoint max time (msecs)")) {
								tmpArr.set(1, value3);
							}else if(key2.equalsIgnoreCase("transaction checkpoint min time (msecs)")) {
								tmpArr.set(2, value3);
							}else if(key2.equalsIgnoreCase("transaction checkpoint most recent time (msecs)")) {
								tmpArr.set(3, value3);
							}else if(key2.equalsIgnoreCase("transactions committed")) {
								tmpArr.set(4, value3);
							}else if(key2.equalsIgnoreCase("transactions rolled back")) {
								tmpArr.set(5, value3);
							}
						}
					}else if(key.equalsIgnoreCase("cache")) {
						if(key2 != null) {
							if(key2.equalsIgnoreCase("bytes currently in the cache")) {
								tmpArr.set(0, value3);							
							}else if(key2.equalsIgnoreCase("maximum bytes configured")) {
								tmpArr.set(1, value3);
							}else if(key2.equalsIgnoreCase("modified pages evicted")) {
								tmpArr.set(2, value3);
							}else if(key2.equalsIgnoreCase("pages read into cache")) {
								tmpArr.set(3, value3);
							}else if(key2.equalsIgnoreCase("pages written from cache")) {
								tmpArr.set(4, value3);
							}else if(key2.equalsIgnoreCase("tracked dirty bytes in the cache")) {
								tmpArr.set(5, value3);
							}else if(key2.equalsIgnoreCase("tracked dirty pages in the cache")) {
								tmpArr.set(6, value3);
							}else if(key2.equalsIgnoreCase("unmodified pages evicted")) {
								tmpArr.set(7, value3);
							}else if(key2.equalsIgnoreCase("application threads page read from disk to cache count")) {
								tmpArr.set(8, value3);
							}else if(key2.equalsIgnoreCase("application threads page read from disk to cache time (usecs)")) {
								tmpArr.set(9, value3);
							}else if(key2.equalsIgnoreCase("application threads page write from cache to disk count")) {
								tmpArr.set(10, value3);
							}else if(key2.equalsIgnoreCase("application threads page write from cache to disk time (usecs)")) {
								tmpArr.set(11, value3);
							}
						}
					
					}else if(key.equalsIgnoreCase("asserts")) {
						if(key2 != null) {
							if(key2.equalsIgnoreCase("regular")) {
								tmpArr.set(0, value3);							
							}else if(key2.equalsIgnoreCase("warning")) {
								tmpArr.set(1, value3);
							}else if(key2.equalsIgnoreCase("msg")) {
								tmpArr.set(2, value3);
							}else if(key2.equalsIgnoreCase("user")) {
								tmpArr.set(3, value3);
							}else if(key2.equalsIgnoreCase("rollovers")) {
								tmpArr.set(4, value3);
							}
						}
					}else if(key.equalsIgnoreCase("network")) {
						if(key2 != null) {
							if(key2.equalsIgnoreCase("bytesIn")) {
								tmpArr.set(0, value3);							
							}else if(key2.equalsIgnoreCase("bytesOut")) {
								tmpArr.set(1, value3);
							}else if(key2.equalsIgnoreCase("numRequests")) {
								tmpArr.set(2, value3);
							}else if(key2.equalsIgnoreCase("numSlowDNSOperations")) {
								tmpArr.set(3, value3);
							}else if(key2.equalsIgnoreCase("numSlowSSLOperations")) {
								tmpArr.set(4, value3);
							}
						}
					}else if(key.equalsIgnoreCase("connections")) {
						if(key2 != null) {
							if(key2.equalsIgnoreCase("current")) {
								tmpArr.set(0, value3);							
							}else if(key2.equalsIgnoreCase("available")) {
								tmpArr.set(1, value3);
							}
						}
					}else if(key.equalsIgnoreCase("cursor")) {
						if(key2 != null) {
							if(key2.equalsIgnoreCase("timedOut")) {
								tmpArr.set(0, value3);							
							}
						}
					}else if(key.equalsIgnoreCase("currentQueue")) {
						if(key2 != null) {
							if(key2.equalsIgnoreCase("total")) {
								tmpArr.set(0, value3);							
							}else if(key2.equalsIgnoreCase("readers")) {
								tmpArr.set(1, value3);
							}else if(key2.equalsIgnoreCase("writers")) {
								tmpArr.set(2, value3);
							}
						}
					}else if(key.equalsIgnoreCase("opcounters")) {
						if(key2 != null) {
							if(key2.equalsIgnoreCase("insert")) {
								tmpArr.set(0, value3);							
							}else if(key2.equalsIgnoreCase("query")) {
								tmpArr.set(1, value3);
							}else if(key2.equalsIgnoreCase("update")) {
								tmpArr.set(2, value3);
							}else if(key2.equalsIgnoreCase("delete")) {
								tmpArr.set(3, value3);
							}else if(key2.equalsIgnoreCase("getmore")) {
								tmpArr.set(4, value3);
							}else if(key2.equalsIgnoreCase("command")) {
								tmpArr.set(5, value3);
							}
						}
					}else if(key.equalsIgnoreCase("activeClients")) {
						if(key2 != null) {
							if(key2.equalsIgnoreCase("total")) {
								tmpArr.set(0, value3);							
							}else if(key2.equalsIgnoreCase("readers")) {
								tmpArr.set(1, value3);
							}else if(key2.equalsIgnoreCase("writers")) {
								tmpArr.set(2, value3);
							}
						}
					}else if(key.equalsIgnoreCase("mem")) {
						if(key2 != null) {
							if(key2.equalsIgnoreCase("bits")) {
								tmpArr.set(0, value3);							
							}else if(key2.equalsIgnoreCase("resident")) {
								tmpArr.set(1, value3);
							}else if(key2.equalsIgnoreCase("virtual")) {
								tmpArr.set(2, value3);
							}else if(key2.equalsIgnoreCase("supported")) {
								tmpArr.set(3, value3);
							}else if(key2.equalsIgnoreCase("mapped")) {
								tmpArr.set(4, value3);
							}else if(key2.equalsIgnoreCase("mappedWithJournal")) {
								tmpArr.set(5, value3);
							}
						}
					}else if(key.equalsIgnoreCase("extra_info")) {
						if(key2 != null) {
							if(key2.equalsIgnoreCase("heap_usage_bytes")) {
								tmpArr.set(0, value3);							
							}else if(key2.equalsIgnoreCase("page_faults")) {
								tmpArr.set(1, value3);
							}
						}
					}else if(key.equalsIgnoreCase("opcountersRepl")) {
						if(key2 != null) {
							if(key2.equalsIgnoreCase("insert")) {
								tmpArr.set(0, value3);							
							}else if(key2.equalsIgnoreCase("query")) {
								tmpArr.set(1, value3);
							}else if(key2.equalsIgnoreCase("update")) {
								tmpArr.set(2, value3);
							}else if(key2.equalsIgnoreCase("delete")) {
								tmpArr.set(3, value3);
							}else if(key2.equalsIgnoreCase("getmore")) {
								tmpArr.set(4, value3);
							}else if(key2.equalsIgnoreCase("command")) {
								tmpArr.set(5, value3);
							}
						}
					}else if(key.equalsIgnoreCase("thread-state")) {
						if(key2 != null) {
							if(key2.equalsIgnoreCase("active filesystem fsync calls")) {
								tmpArr.set(0, value3);							
							}else if(key2.equalsIgnoreCase("active filesystem read calls")) {
								tmpArr.set(1, value3);
							}else if(key2.equalsIgnoreCase("active filesystem write calls")) {
								tmpArr.set(2, value3);
							}
						}
					}else if(key.equalsIgnoreCase("thread-yield")) {
						if(key2 != null) {
							if(key2.equalsIgnoreCase("application thread time evicting (usecs)")) {
								tmpArr.set(0, value3);							
							}else if(key2.equalsIgnoreCase("application thread time waiting for cache (usecs)")) {
								tmpArr.set(1, value3);
							}
						}
					}else if(key.equalsIgnoreCase("session")) {
						if(key2 != null) {
							if(key2.equalsIgnoreCase("table alter failed calls")) {
								tmpArr.set(0, value3);							
							}else if(key2.equalsIgnoreCase("table alter successful calls")) {
								tmpArr.set(1, value3);
							}else if(key2.equalsIgnoreCase("table alter unchanged and skipped")) {
								tmpArr.set(2, value3);
							}else if(key2.equalsIgnoreCase("table compact failed calls")) {
								tmpArr.set(3, value3);
							}else if(key2.equalsIgnoreCase("table compact successful calls")) {
								tmpArr.set(4, value3);
							}else if(key2.equalsIgnoreCase("table create failed calls")) {
								tmpArr.set(5, value3);
							}else if(key2.equalsIgnoreCase("table create successful calls")) {
								tmpArr.set(6, value3);
							}else if(key2.equalsIgnoreCase("table drop failed calls")) {
								tmpArr.set(7, value3);
							}else if(key2.equalsIgnoreCase("table drop successful calls")) {
								tmpArr.set(8, value3);
							}else if(key2.equalsIgnoreCase("table rename failed calls")) {
								tmpArr.set(9, value3);
							}else if(key2.equalsIgnoreCase("table rename successful calls")) {
								tmpArr.set(10, value3);
							}else if(key2.equalsIgnoreCase("table salvage failed calls")) {
								tmpArr.set(11, value3);
							}else if(key2.equalsIgnoreCase("table salvage successful calls")) {
								tmpArr.set(12, value3);
							}else if(key2.equalsIgnoreCase("table truncate failed calls")) {
								tmpArr.set(13, value3);
							}else if(key2.equalsIgnoreCase("table truncate successful calls")) {
								tmpArr.set(14, value3);
							}else if(key2.equalsIgnoreCase("table verify failed calls")) {
								tmpArr.set(15, value3);
							}else if(key2.equalsIgnoreCase("table verify successful calls")) {
								tmpArr.set(16, value3);
							}
						}
					}else {			
						tmpArr.add(value3);					
					}
					
				}
			}

			tmpHash.put(key, tmpArr);			
		}catch (Exception e) {
			printOutStackTrace(mName+" MongoExtCluBase Exception while getting server statistics for targetHost :"+targetHost, e);
		}
		
		return tmpHash;
	}
	
	/**
	 * Reads time and count from one operation entry and appends them to measureList, which is
	 * shared by every call since the last parseEntrySetValue. The list goes into
	 * topMongoOperationHash under key1, and the whole shared table is returned under "Top", so
	 * merged results hold every operation recorded in this collection run.
	 */
	protected Hashtable getEntrySetValues(String key1, String key2, Object value2) {
		String mName = methodNameTemplate("getEntrySetValues");
		String timeStr = null;
		String countStr = null;
		Hashtable tmpHash = new Hashtable();
		
		try {
			for (Iterator iterator = (((JSONObject) value2).entrySet()).iterator(); iterator.hasNext();)
			{
				Map.Entry entrySet = (Map.Entry) iterator.next();
				
				String key3 = (String) entrySet.getKey();
				
				if(key3.equalsIgnoreCase("time"))
				{
					timeStr = entrySet.getValue().toString();
				}else if(key3.equalsIgnoreCase("count")) {
					countStr = entrySet.getValue().toString();
				}
			}
			
			if(timeStr != null) {
				measureList.add(timeStr);
			}
			
			if(countStr != null) {
				measureList.add(countStr);
			}				
			
			topMongoOperationHash.put(key1, measureList);
			
			tmpHash.put("Top", topMongoOperationHash);		
			
		}catch (Exception e) {
			printOutStackTrace(mName+" MongoExtCluBase Exception while getting server statistics for targetHost :"+targetHost, e);
		}
		
		return tmpHash;
	}
	
	/**
	 * Flattens one lock scope into "mode-group:lock-mode:scope" keys. Example: Global
	 * {"acquireCount": {"r": 10, "w": 2}} gives {"acquireCount:r:Global": "10",
	 * "acquireCount:w:Global": "2"}, returned under the outer key such as "locks". Each
	 * second-level value must be a JSON object, or the cast throws and the result is empty.
	 */
	protected Hashtable getLockEntrySetValues(String key, String key1, Object value) {
		String mName = methodNameTemplate("getLockEntrySetValues");
		Hashtable tmpHash = new Hashtable();					
		
		try {
			String key3 = null;
			Iterator iterator =  ((JSONObject) value).entrySet().iterator();
			Hashtable tempHT = new Hashtable();
			
			while (iterator .hasNext())
			{
				Map.Entry enSet = (Map.Entry) iterator.next();
				Hashtable tempHT2 = new Hashtable();
				key3 = (String) enSet.getKey();	
								
				for (Iterator iterator2 =  ((JSONObject) enSet.getValue()).entrySet().iterator(); iterator2.hasNext();)
				{
					Map.Entry entrySet2 = (Map.Entry) iterator2.next();
					String key4 = (String) entrySet2.getKey();
					
					String value4 = entrySet2.getValue().toString();
					
					if(value4 != null) {
						tempHT.put(key3+":"+key4+":"+key1, value4);
					}							
				}						
			}
			
			tmpHash.put(key, tempHT);
			
		}catch (Exception e) {
			printOutStackTrace(mName+" MongoExtCluBase Exception while getting server statistics for targetHost :"+targetHost, e);
		}
		
		return tmpHash;
	}
	
	/**
	 * Parses text in the Date.toString shape "EEE MMM d HH:mm:ss z yyyy" with the default locale
	 * and re-emits it as "dd/MM/yyyy HH:mm:ss"; returns null when the text does not parse.
	 */
	public String dateFormat(String rawSyntax) {
		String mName = methodNameTemplate("dateFormat");
		
		String date = null;
		
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy");
			Date  strdate = sdf.parse(rawSyntax);
			
			SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			
			date = sdf1.format(strdate);
		}catch (Exception e) {
			printOutStackTrace(mName+" MongoExtCluBase Exception while convert dateFormat", e);
		}
		
		return date;
	}
	
	////******** Special methods of process *********////
	protected String genURIString(String dbName, String host, String port) {
		String mName = methodNameTemplate("genURIString");
		
		String uriString = "";
		if((authMechanism.equalsIgnoreCase("SCRAM-SHA-256") || authMechanism.equalsIgnoreCase("SCRAM-SHA-1")) && atlasUri.equalsIgnoreCase("NONE")) {
			uriString = "mongodb" + "://" + MongoDBBase.encodeUriPart(userName) + ":" + MongoDBBase.encodeUriPart(passWord) + "@" + host + ":" + port + "/?authSource="+dbName + "&authMechanism="+authMechanism;
		}else if(authMechanism.equalsIgnoreCase("MONGODB-AWS")){
				// The AWS form ignores host and port and targets atlasUri with the key id and
				// secret as given, so every node in a cluster gets the same URI.
				uriString = "mongodb" + "://" + awsKeyId + ":" + awsSecretKey + "@" + atlasUri + "?authMechanism="+authMechanism;
		}else if(authMechanism.equalsIgnoreCase("MONGODB-X509")){
			// X.509 sends no user or password; identity comes from the client certificate, so
			// getDBClient always builds an SSL context for this mechanism.
			uriString = "mongodb" + "://" + host + ":" + port
				+ "/?authSource=$external&authMechanism="+authMechanism+"&tls=true";
		}else if(authMechanism.equalsIgnoreCase("GSSAPI")){
			uriString = "mongodb" + "://" + MongoDBBase.encodeUriPart(userName) + ":" + MongoDBBase.encodeUriPart(passWord) + "@" + host + ":" + port
				+ "/?authSource=$external&authMechanism="+authMechanism;
		}else if(authMechanism.equalsIgnoreCase("PLAIN")) {
			uriString = "mongodb" + "://" + MongoDBBase.encodeUriPart(userName) + ":" + MongoDBBase.encodeUriPart(passWord) + "@" + host + ":" + port
				+ "/?authSource=$external&authMechanism="+authMechanism;
		}else {
			uriString = "mongodb" + "://" + (userName.length() == 0 ? "" : MongoDBBase.encodeUriPart(userName) + ":" + MongoDBBase.encodeUriPart(passWord) + "@") + host + ":" + port + "/?authSource="+dbName;
		}		
		
		// The raw ssl parameter text is appended as the tls value; X.509 URIs already carry
		// tls=true and are left alone. Every branch above already has a "?", so the "&" keeps the
		// URI valid.
		if(isMongoSSLEnabled && authMechanism.equalsIgnoreCase("MONGODB-X509")== false) {
			uriString += "&tls="+ssl;
		}		
		
		// Log the URI with the credential part encrypted
		if(uriString.indexOf(":") > -1 && uriString.indexOf("//") > -1 && uriString.indexOf("@") > -1)
        {
       	 String startStr = uriString.substring(uriString.indexOf("//")+2, uriString.indexOf("@"));
       	 String endStr = startStr.substring(startStr.indexOf(":")+1, startStr.length());
       	 
       	 if(uriString.indexOf(endStr) > -1)     	 
       	 {
       		String maskedUri = uriString.replace(endStr, com.eg.EgCrypt.encrypt(endStr));
       		printOut(mName+" FINAL URI String for MongoDB : encrypted "+maskedUri + " target Host :"+host);
       	 }
        }		
		
		return uriString;
	}
	
	protected MongoClient getDBClient(String targetNode, String URIStr) {
		String mName = methodNameTemplate("getDBClient");
		MongoClient mongoClient = null; 
		// The plain path is used only when SSL is off and the mechanism is not X.509; both paths
		// return null rather than throwing when the server cannot be reached.
		if(isMongoSSLEnabled == false && authMechanism.equalsIgnoreCase("MONGODB-X509") == false){
			try{						
				mongoClient = MongoClients.create(URIStr);
				
				// Opening and closing a session makes the driver reach the server, so a bad
				// address or failed login shows up here as a null client instead of at the first
				// command.
				mongoClient.startSession().close();
				printOut(mName+" Connected successfully to server. (Non-SSL) targetNode :" + targetNode);
				
			} catch (Exception ex) {
				printOutStackTrace(mName+" Occurred Exception while create MongoClients Object  targetNode :"+targetNode, ex);
				if(mongoClient != null) {
					mongoClient.close();
				}
				mongoClient = null;
			} 
		}else{
			try {
				//To get SSL Context Object
				SSLContext sslContext = getSSLContext(targetNode);
				
				// Creates the MongoClientSettings instance and sets the SSL context
				MongoClientSettings settings = MongoClientSettings.builder()
						.applyConnectionString(new ConnectionString(URIStr))
						.applyToSslSettings(builder -> builder.context(sslContext))
						.build();
				
				//Get MongoDB Client
				try{
					mongoClient = MongoClients.create(settings);
					
					mongoClient.startSession().close();
					printOut(mName+" Connected successfully to server. (SSL) : targetNode ::" + targetNode);
				} catch (Exception ex) {
					printOutStackTrace(mName+" Occurred Exception while create MongoClients Object  targetNode ::"+targetNode, ex);
					if(mongoClient != null) {
						mongoClient.close();
					}
					mongoClient = null;
				}
				
			} catch (Exception e) {
				mongoClient = null;
				printOutStackTrace(mName+" Failed to generate SSLContext. ", e);
			}
		}
		
		return mongoClient;
	}
	
	protected String genMongoShellCommand(String host, String port, String command) {
		String mName = methodNameTemplate("genCommandForMongoDB");
		
		// e.g. mongo mongodb://<host>:<port> --eval db.serverStatus();
		return "mongo mongodb://"+ host+":"+port +" --eval '"+command+"'";
	}
	
	/**
	 * Runs {commandName: 1} against dbName and turns the reply, serialised with
	 * MongoDBBase.DATES_AS_MILLIS, into a json-simple JSONObject. A MongoException yields an empty
	 * object; a null client makes getDatabase throw before the try, so that failure reaches the
	 * caller.
	 */
	protected JSONObject executeDBCommand(MongoClient client, String dbName, String commandName) {
		String mName = methodNameTemplate("executeDBCommand");
		printOut(mName+" Called executeDBCommand method for MongoDBClient Object command. not for shell command");
		printOut(mName+" target commandString is [ "+commandName+" ]");
        
		JSONObject resultJSONStr = new JSONObject();
		
		//Executing the admin = (Use Database)
		MongoDatabase database = client.getDatabase(dbName);
		
		try {			
			Document commandResult = database.runCommand( new BsonDocument(commandName, new BsonInt64(1)));
            
            printOut(mName+" Document type commandResult : "+commandResult);
            
            resultJSONStr = convertStringToJSONObject(
            		commandResult.toJson(MongoDBBase.DATES_AS_MILLIS)
            		);     
            printOut(mName+" finaly result JSON data (resultJSONStr) - inside try part : "+resultJSONStr);
		}catch (MongoException ex) {
			// Standalone servers report that replication is not enabled
			String strAllMsg = ex.toString();
			// A standalone server rejects replica-set commands with these messages; this is an
			// expected outcome, so it is logged as info rather than as a stack trace.
			if(strAllMsg.contains("NoReplicationEnabled") || strAllMsg.contains("not running with --replSet")) {
				// Logs on the first such reply (counter 0), stays quiet while the counter is 1–3,
				// then logs on every reply from the fifth on.
				if(msgLogCounter > 3 || msgLogCounter ==0){						
					putInfoMessageToLogfile(" Replication not enabled for the targetHost :" + targetHost);
				}
				msgLogCounter++;
			}else{
				printOutStackTrace(mName+" MongoExtCluBase Exception while execute command for targetHost :"+targetHost, ex);
			}
		}//end of catch
		
		printOut(mName+" finaly reult JSON data (resultJSONStr) : "+resultJSONStr);
		
		return resultJSONStr;
	}
	
	/**
	 * Runs a mongo shell command and returns its output lines with empty and "NULL" lines removed.
	 * Agent mode runs it locally with collectionTimeout; agentless mode runs it over SSH with a
	 * password. Any caught failure returns an empty list, which getClusterStatus treats as "not
	 * sharded".
	 */
	protected ArrayList executeShellCommand(String host, int port, String user, String pwd, String commandStr) {
		String mName = methodNameTemplate("executeShellCommand");
		printOut(mName+" execute() called executeShellCommand for executing mongo shell command");
		
		String result = "";
		ArrayList commandOutArr = new ArrayList();
		Session session = null;
		Channel channel = null;
		
		String exeCommand = genMongoShellCommand(host, String.valueOf(port), commandStr);
		
		printOut(mName+" default command : "+exeCommand);
		
		// TLS shell options are added only when ssl is exactly "true" in any case; the PEM files
		// must be readable on the machine where the shell runs.
		if(ssl.equalsIgnoreCase(TRUE)) {
			printOut(mName+" ssl is "+TRUE);
			
			exeCommand += " --tls --tlsCertificateKeyFile "+clientPemFile+" --tlsCAFile "+caPemFile;
					 
			exeCommand = exeCommand + " --tlsAllowInvalidHostnames";
	    }
	
		printOut(mName+" Generated command for execute on Mongo Shell : "+ exeCommand);
		
		if(meAgentless == false){
			// The first element of getExecOutputLines' result is split on ", " to form the line
			// list.
			commandOutArr = convertStringToArray(egutil.getExecOutputLines(exeCommand, collectionTimeout, exeCommand, false).get(0).toString(), ", ");
			
			printOut(mName+" Internal agent base [outputArr] :"+commandOutArr);
		}else{
			printOut(mName+" In this case, need execute command as external type. will collect data using JSCH package");
			
			try {
				JSch jsch = new JSch();
				
				session = jsch.getSession(user, host, port);
				session.setPassword(pwd);
										
				Properties config = new Properties();
				// Disabling strict host key checking lets the session connect to hosts absent from
				// known_hosts.
				config.put("StrictHostKeyChecking", "no");
				session.setConfig(config);
				session.connect();
				
				Channel channel2 = session.openChannel("exec");
				channel = channel2;
				
				((ChannelExec) channel2).setPty(false);
				((ChannelExec) channel2).setCommand(exeCommand);
				channel2.connect();
				
				StringBuffer buf = new StringBuffer();
				InputStream in = channel2.getInputStream();
				int i = 0;
				byte[] tmp = new byte[1024];
				// Reads until end of stream, which comes when the remote command exits; 1024-byte
				// chunks are decoded with the platform charset.
				while ((i = in.read(tmp, 0, tmp.length)) > 0)
				{
					buf.append(new String(tmp, 0, i));
				}
				
				result = buf.toString();
				
				channel.disconnect();
				session.disconnect();				
			}catch (MongoException | JSchException | IOException e) {
				printOutStackTrace(mName+" Occurred Exception while executing MongoDB extend(shell) command ", e);
			} finally 
			{
				if (channel != null) 
				{
					channel.disconnect();
				}
				if (session != null) 
				{
					session.disconnect();
				}
			}
			
			// Splitting on newline and dropping empty and "NULL" pieces gives one entry per line
			// for the sh.status() parser.
			commandOutArr = convertStringToArray(result, "\n");
			
			printOut(mName+" External agent base [outputArr] :"+commandOutArr);
		}
		return commandOutArr;
	}
	
	/**
	 * Fills the three certificate tables. With rs_node_cert_info empty or NONE, dHost:dPortNo maps
	 * to the given files; a single node maps its own text; a comma list is paired by index with
	 * comma lists of CA files, client files and passwords. Example: nodes "a:1,b:2" with CA files
	 * "x.pem,y.pem" map a:1→x.pem and b:2→y.pem.
	 */
	protected void genCertHash(String dHost, String dPortNo, String rsSetNode, String caFile, String cltFile, String cltFilePwd) {
		String mName = methodNameTemplate("genCertHash");
		
		try {		
			if( rsSetNode.equalsIgnoreCase("") == false &&
					rsSetNode.equalsIgnoreCase(NONE) == false &&
					rsSetNode != ""
					) { // rs_node_cert_info is set
				
				if (rsSetNode.equalsIgnoreCase(NONE) == false && 
						rsSetNode != "" &&
						rsSetNode.contains(",") == false
						)
				{
					rsSetCACertHash.put(rsSetNode, caFile);
					rsSetClientCertHash.put(rsSetNode, cltFile);
					rsSetCertPassHash.put(rsSetNode, cltFilePwd);
				}else if (rsSetNode.equalsIgnoreCase(NONE) == false && 
						rsSetNode != "" &&
						rsSetNode.contains(",")
						)
				{
					String[] rsSetNodes = rsSetNode.split(",");
					
					String[] caCertFiles = caFile.split(",");
					String[] clientCertFiles = cltFile.split(",");
					String[] clientCertPwds = cltFilePwd.split(",");
					
					for(int icount=0; icount<rsSetNodes.length; icount++) {
						if(rsSetNodes[icount].trim() != "" &&
								rsSetNodes[icount].trim() != null &&
								rsSetNodes[icount].trim().equalsIgnoreCase("") == false &&
								rsSetNodes[icount].trim().length() > 0
								) {
							
							// Node keys are not trimmed while file values are, so "a:1, b:2"
							// stores " b:2" with its space and getSSLContext will not find it
							// under "b:2".
							String rsSetNodeKey = rsSetNodes[icount];
							// The file and password lists need at least as many entries as nodes;
							// a shorter list throws here, and the catch skips the remaining nodes.
							String caCert = caCertFiles[icount].trim();
							String clientCertFile = clientCertFiles[icount].trim();
							String clientCertPwd = clientCertPwds[icount].trim();
							
							rsSetCACertHash.put(rsSetNodeKey, caCert);
							rsSetClientCertHash.put(rsSetNodeKey, clientCertFile);
							rsSetCertPassHash.put(rsSetNodeKey, clientCertPwd);
						}						
					}
					
				}else {
					printOut(mName+" ERROR : MongoExtCluBase occurred unexpected exception while generate Hashtable that incldue certification information for SSL. ");
				}							
			}else {							
				String rsSetNodeKey = dHost+":"+dPortNo;
				
				rsSetCACertHash.put(rsSetNodeKey, caFile);
				rsSetClientCertHash.put(rsSetNodeKey, cltFile);
				rsSetCertPassHash.put(rsSetNodeKey, cltFilePwd);
			}			
		}catch (Exception e) {
			printOutStackTrace(mName+" MongoExtCluBase Exception while generate Hashtable that incldue certification information for SSL. ", e);
		}	
	}
	
	//Generate SSLContext for connecting mongoDB by SSL
	protected SSLContext getSSLContext(String nodeIpStr) throws IOException, CertificateException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException, UnrecoverableKeyException {
		String mName = methodNameTemplate("getSSLContext");
		
		
		// When exactly one entry exists in all three tables it is used for every node, so a single
		// configured certificate set covers the whole cluster.
		if(rsSetCACertHash.size() == 1 &&
				rsSetClientCertHash.size() == 1 &&
				rsSetCertPassHash.size() == 1		
				) {
			nodeIpStr = (String) rsSetCACertHash.keySet().iterator().next();
		}
			
		// A node with no entry gets null paths; the FileInputStream then fails inside the try and
		// the method returns null.
		String caCrtFile = (String) rsSetCACertHash.get(nodeIpStr);
		String clientCrtFile = (String) rsSetClientCertHash.get(nodeIpStr);
		String clientCrtPwd = (String) rsSetCertPassHash.get(nodeIpStr);
		
		SSLContext sslContext = null;
		
		try {
			FileInputStream fis_caCrtFile = new FileInputStream(caCrtFile);
			FileInputStream fis_clientCrtFile = new FileInputStream(clientCrtFile);
			
			//create PKCS12 keystore from client pem PKCS12 type file (as *.pfx or *.p12)
	        KeyStore keyStore = KeyStore.getInstance("PKCS12");
	        //The keystore constructor and load methods
	        keyStore.load(fis_clientCrtFile, clientCrtPwd.toCharArray());

	        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
	        //The KeyManagerFactory is used to create a KeyManager
	        keyManagerFactory.init(keyStore, clientCrtPwd.toCharArray());
	        KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();

	        //Load certificate from ca pem file
	        CertificateFactory cf = CertificateFactory.getInstance("X509");
	        // Only the first certificate in the CA file is read, and the trust store holds only
	        // that certificate, so servers signed by another authority are rejected.
	        X509Certificate ca_x509Certificate = (X509Certificate) cf.generateCertificate(fis_caCrtFile);
	        KeyStore caKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
	        caKeyStore.load(null);
	        caKeyStore.setCertificateEntry("caCert", ca_x509Certificate);

	        //Create a TrustManager that trusts the CAs in our KeyStore
	        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	        trustManagerFactory.init(caKeyStore);
	        
	        // Creating the SSL context
	        sslContext = SSLContext.getInstance("TLS");
	        // A null SecureRandom makes the context use the platform default.
	        sslContext.init(keyManagers, trustManagerFactory.getTrustManagers(), null);
	        
		}catch (Exception e) {
			printOutStackTrace(mName+" MongoExtCluBase Exception while generate SSLContext ", e);
		}
						
		return sslContext;
	}
	
	/**
	 * Copies fromHashTb's entries into toHashTb and returns toHashTb itself, changed in place;
	 * matching keys are overwritten. Example: to {a:1}, from {a:2, b:3} gives {a:2, b:3}. An empty
	 * toHashTb with an empty fromHashTb is returned unchanged, and on any exception fromHashTb is
	 * returned instead.
	 */
	protected Hashtable mergeHashtable(Hashtable toHashTb, Hashtable fromHashTb) {
		String mName = methodNameTemplate("mergeHashtable");
		try {
			if(toHashTb != null && toHashTb.isEmpty() == false && toHashTb.size() > 0) {
				for(Enumeration enumInner = fromHashTb.keys(); enumInner != null && enumInner.hasMoreElements();){
					Object key = enumInner.nextElement();
					Object val = fromHashTb.get(key);
					if(val != null) {
						toHashTb.put(key, val);
					}													
				}
				
				return toHashTb;
			}else if(fromHashTb != null && fromHashTb.isEmpty() == false && fromHashTb.size() > 0) {
				for(Enumeration enumInner = fromHashTb.keys(); enumInner != null && enumInner.hasMoreElements();){
					Object key = enumInner.nextElement();
					toHashTb.put(key, fromHashTb.get(key));
				}
				
				return toHashTb;
			}else {
				return toHashTb;
			}
		}catch (Exception e) {
			printOutStackTrace(mName+" Occurred exception while merget two Hashtable in "+mName + " method. ", e);
			
			return fromHashTb;
		}
	}
	
	/**
	 * Returns an empty array when parsing fails or the top-level JSON is not an array, since the
	 * failed cast is caught too.
	 */
	protected JSONArray convertStringToJSONArray(String dataString) {
		String mName = methodNameTemplate("convertStringToJSONArray");
		
		JSONArray objReturnJSONArr = new JSONArray();
		try {
			objReturnJSONArr = (JSONArray) new JSONParser().parse(dataString);
		} catch (Exception e) {
			printOutStackTrace(mName+"Exception while json Type String data convert to JSONArray in"+mName+" method. ", e);
		}
		
		return objReturnJSONArr;
	}
	
	/**
	 * Returns an empty object for text that does not parse or is not a JSON object; the failing
	 * text goes into the error log.
	 */
	protected JSONObject convertStringToJSONObject(String dataString) {
		String mName = methodNameTemplate("convertStringToJSONObject");
		
		JSONObject objReturnJSONObj = new JSONObject();
		try {
			objReturnJSONObj = (JSONObject) new JSONParser().parse(dataString);
		} catch (Exception e) {
			printOutStackTrace(mName+"Exception while json Type String data convert to JSONObject in"+mName+" method. || dataString : " + dataString, e);
		}
		
		return objReturnJSONObj;
	}
	
	/**
	 * Returns one Double per name, in paramStrArr order; non-numeric values become 0.0. A missing
	 * name throws at toString, outside the try.
	 */
	protected ArrayList convertJSONObjectToArray(JSONObject jsonObj, String[] paramStrArr) {
		String mName = methodNameTemplate("convertJSONObjectToArray");
		ArrayList measureArr = new ArrayList();
		
		for(int i=0; i<paramStrArr.length; i++) {
			double dVal = 0;
			
			String strValue = jsonObj.get(paramStrArr[i]).toString();
			
			try {		
				dVal = Double.parseDouble(strValue);										
			}catch (Exception e) {
				logMessage = mName+" Occurred error while parsing String to Double using Double.parseDouble(). set 0.0 as default";
				printOutStackTrace(logMessage, e);logMessage = "";
				dVal = 0.0;
			}
			
			measureArr.add(new Double(dVal));
		}
		
		return measureArr;
	}
	
	/**
	 * The delimiter is a regular expression, as String.split uses. Empty and "NULL" pieces are
	 * dropped but whitespace-only pieces are kept; e.g. "a\n\nNULL\nb" split on "\n" gives [a, b].
	 */
	protected ArrayList convertStringToArray(String data, String delimiter) {
		String mName = methodNameTemplate("convertStringToArray");
		
		ArrayList rtnArrayList = new ArrayList();
			
		try {
			String[] dataArray = data.split(delimiter);
			
			for(int i=0; i< dataArray.length; i++) {
				if(dataArray[i] != "" &&
						dataArray[i] != " " &&
						0 < dataArray[i].length() &&
						dataArray[i].equalsIgnoreCase("") == false &&
						dataArray[i].equalsIgnoreCase(NULL) == false
						) {
					rtnArrayList.add(dataArray[i]);
				}
			}
		} catch (Exception e) {
			printOutStackTrace("Exception while json Type String data convert to ArrayList in "+mName+" method",e);
		}
		
		return rtnArrayList;
	}
	
	/**
	 * Formats epoch milliseconds with the given pattern in the default time zone; an invalid
	 * pattern yields "".
	 */
	public String convertEpochToFormat(String strFormat, long epochTime) {
		String mName = methodNameTemplate("convertEpochToFormat");
		
		String rst = "";
		
		try {		 
			SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
			
			Date date = new Date(epochTime);
			
			rst = sdf.format(date);
		}catch (Exception e) {
			printOutStackTrace(mName + " Exception while epoch time to specific format.", e);
		}
		
		return rst;
	}
	
	/**
	 * Yes or Up gives 1.0, No or Down gives 0.0, and any other text -1.0, after trimming and
	 * ignoring case; null input throws.
	 */
	protected Double convertHealthStatus(String param) {
		String mName = methodNameTemplate("convertYesNo");
		
		Double rstDouble = Double.valueOf(0);
		
		if(param.trim().equalsIgnoreCase("Yes") || param.trim().equalsIgnoreCase("Up")) {
			rstDouble = 1.0;
		}else if(param.trim().equalsIgnoreCase("No") || param.trim().equalsIgnoreCase("Down")) {
			rstDouble = 0.0;
		}else {
			rstDouble = -1.0;
		}
		
		return rstDouble;
	}
	
	/**
	 * Maps a replica-set state name to a code from 0 (STARTUP) to 10 (REMOVED); UNKNOWN gives 4.0,
	 * and names not listed keep the default 6.0.
	 */
	protected Double convertMongoNodeState(String param) {
		String mName = methodNameTemplate("convertMongoNodeState");
		
		Double rstDouble = Double.valueOf(6);
		
		if(param.trim().equalsIgnoreCase("STARTUP")) {
			rstDouble = 0.0;
		}else if(param.trim().equalsIgnoreCase("PRIMARY")) {
			rstDouble = 1.0;
		}else if(param.trim().equalsIgnoreCase("SECONDARY")) {
			rstDouble = 2.0;
		}else if(param.trim().equalsIgnoreCase("RECOVERING")) {
			rstDouble = 3.0;
		}else if(param.trim().equalsIgnoreCase("UNKNOWN")) {
			rstDouble = 4.0;
		}else if(param.trim().equalsIgnoreCase("STARTUP2")) {
			rstDouble = 5.0;
		}else if(param.trim().equalsIgnoreCase("UNKNOWN")) {
			rstDouble = 6.0;
		}else if(param.trim().equalsIgnoreCase("ARBITER")) {
			rstDouble = 7.0;
		}else if(param.trim().equalsIgnoreCase("DOWN")) {
			rstDouble = 8.0;
		}else if(param.trim().equalsIgnoreCase("ROLLBACK")) {
			rstDouble = 9.0;
		}else if(param.trim().equalsIgnoreCase("REMOVED")) {
			rstDouble = 10.0;
		}
		
		return rstDouble;
	}
	
	protected boolean isHashtableHasKey(Hashtable h, String key) {
		// A null table throws rather than returning false.
		if(h.containsKey(key)) {
			return true;
		}else {
			return false;
		}
	}
	
	protected boolean isJSONObjHasKey(JSONObject jsonObj, String key) {
		// A null or empty object counts as not having the key.
		if( jsonObj != null &&
				jsonObj.isEmpty() == false &&
				jsonObj.size() > 0
			) 
		{
			if(jsonObj.containsKey(key)) {
				return true;
			}else {
				return false;
			}
		}else {
			return false;
		}
	}
	
	/**
	 * True for null, blank, "NULL" or "NONE" in any case, the same values the constructor treats
	 * as missing parameters.
	 */
	protected boolean isStringNull(String param) {		
		if(	param != null &&
				param.trim().length() != 0 &&
				param.equalsIgnoreCase(NULL) == false &&
				param.equalsIgnoreCase(NONE) == false ) 
		{
			return false;
		}else {
			return true;
		}		
	}
	
	/**
	 * True for a null or empty list.
	 */
	protected boolean isArrayListNull(ArrayList arrayList) {		
		if(	arrayList != null &&
				arrayList.isEmpty() == false &&
				arrayList.size() != 0 ) 
		{
			return false;
		}else {
			return true;
		}		
	}
	
	/**
	 * True for a null or empty table.
	 */
	protected boolean isHashtableNull(Hashtable hashTb) {		
		if(	hashTb != null &&
				hashTb.isEmpty() == false &&
				hashTb.size() != 0 ) 
		{
			return false;
		}else {
			return true;
		}		
	}
	
	/**
	 * True only for numbers of zero or more, e.g. "3" is true and "-1" or "abc" false; null makes
	 * parseDouble throw NullPointerException, which is not caught here.
	 */
	protected boolean isConvertToDouble(String data) {
		int i;
		try {
			i = 0;
			if(Double.parseDouble(data) >= 0){
				return true;
			}else {
				return false;
			}
			
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	////******** Debug Method *********////
	protected String methodNameTemplate(String parameter) {
		// Produces a prefix such as "[execute] :" for log lines.
		return "["+parameter +"] :";
	}
	
	/**
	 * Writes every debug message twice: to the rotated debug file through the two-argument form,
	 * and to standard output.
	 */
	public void printOut(String message) {
		printOut(message, true);
		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ] : [ " + reportingName  + " ] : [ " + entity + " ] : [ "+DEBUG+" ] : >> " +message);
	}
	
	public void printOut(String message, boolean printTestName) {
		// The printTestName argument is not read; the file write depends only on the size limit
		// being positive.
		if(debugLogSizeLimitInBytes > 0.0) {
			MongoExtCluBase.debugLogToFile(">> [ " + MY_SDF.format(new Date()) + " ] : [ " + reportingName + " ] : [ " + entity + " ] : [ "+DEBUG+" ] : >> " + message, debugLogSizeLimitInBytes);
		}
	}
	
	/**
	 * Errors reach standard output, the shared error file and, when enabled, the debug file.
	 */
	public void putErrorMessageToLogfile(String message) {
		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ] : [ " + reportingName  + " ] : [ " + entity + " ] : [ "+ERROR+" ] : >> " +message);
		
		logToErrorFile("ERROR :",reportingName+" : "+entity,message);
		
		if(debugLogSizeLimitInBytes > 0.0) {
			MongoExtCluBase.debugLogToFile(">> [ " + MY_SDF.format(new Date()) + " ] : [ " + reportingName + " ] : [ " + entity + " ] : [ "+ERROR+" ] : >> " + message, debugLogSizeLimitInBytes);
		}
	}
	
	public void putInfoMessageToLogfile(String message) {
		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ] : [ " + reportingName  + " ] : [ " + entity + " ] : [ "+INFO+" ] : >> " +message);
		
		logToErrorFile("INFO :",reportingName+" : "+entity,message);
		
		if(debugLogSizeLimitInBytes > 0.0) {
			MongoExtCluBase.debugLogToFile(">> [ " + MY_SDF.format(new Date()) + " ] : [ " + reportingName + " ] : [ " + entity + " ] : [ "+INFO+" ] : >> " + message, debugLogSizeLimitInBytes);
		}
	}
	
	public void putWarningMessageToLogfile(String message) {
		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ] : [ " + reportingName  + " ] : [ " + entity + " ] : [ "+WARNING+" ] : >> " +message);
		
		logToErrorFile("WARNING :",reportingName+" : "+entity,message);
		
		if(debugLogSizeLimitInBytes > 0.0) {
			MongoExtCluBase.debugLogToFile(">> [ " + MY_SDF.format(new Date()) + " ] : [ " + reportingName + " ] : [ " + entity + " ] : [ "+WARNING+" ] : >> " + message, debugLogSizeLimitInBytes);
		}
	}
	
	/**
	 * The full stack trace is captured as text; if that fails only the exception's toString is
	 * kept. The text is logged as an error, so every caught exception also reaches the error file.
	 */
	public void printOutStackTrace(String message, Exception ex) {
		String strExceptionTrace = "[StackTrace] :"+message+" :";
		
		StringWriter errors = null;
		PrintWriter pwErr = null;
		try {
			errors = new StringWriter();
			pwErr = new PrintWriter(errors);	
			ex.printStackTrace(pwErr); // gets the complete stack!				
			strExceptionTrace += errors.toString();
			
			pwErr.close();
			
		} catch (Exception e2) {			
			strExceptionTrace += ex.toString();
		}
		
		// record exception message to debug file
		putErrorMessageToLogfile(strExceptionTrace);
	}
	
	//Debug Log log rotation function
	public synchronized static void debugLogToFile(String strMsg, double debugLogSizeLimitInMB_In_Bytes)
	{	
		// Static and synchronized, so all instances of this class in the JVM write one line at a
		// time and rotation cannot interleave with a write.
		try{	
			PrintWriter out = null;		
			
			String strDebugInfoLogFile = DEBUG_LOG_ABSOLUTE_PATH;

			
			File debugLogFile = new File( strDebugInfoLogFile);		
			
			if(debugLogFile != null)
			{
				// Once the file reaches the limit, the old ".1" is deleted and the current file
				// renamed to it before this message is written. With a 5,242,880-byte limit, a
				// file at 5,300,000 bytes is rotated and the message starts a fresh file.
				if(    debugLogFile.exists() && 
				   ( (   debugLogFile.length()>= debugLogSizeLimitInMB_In_Bytes) ) )
				{			
					File debugLogFileOld = new File( DEBUG_LOG_ABSOLUTE_PATH + ".1");						
					
					if(debugLogFileOld.exists())
					{
						debugLogFileOld.delete();
					}
					
					EgInstallInfo.fileRename( DEBUG_LOG_ABSOLUTE_PATH, DEBUG_LOG_ABSOLUTE_PATH + ".1");					
				}  	
			}
			
			// If the file cannot be opened for append, the message is dropped without any report.
			try
			{		
				out = new PrintWriter(new FileWriter(DEBUG_LOG_ABSOLUTE_PATH, true));
			}
			catch (Exception e)
			{
				if (out != null)
				{
					out.close(); 
				}
				out = null;
				return ;
			}
			
			out.println(strMsg);
			
			out.close();		

		}catch(Exception e)		
		{
			// Other failures are written through a recursive call that logs the exception text as
			// a new message.
			debugLogToFile( "[debugLogToFile] : Exception is : "+ e.toString(),debugLogSizeLimitInMB_In_Bytes);
		}			
	}//End of debugLogToFile
	
	/**
	 * 1.0 for "true" in any case after trimming; any other text, including null, gives 0.0.
	 */
	protected double getDoubleFromBooleanString(String boolStr) {
		double rtnDouble = DEFAULT_MINUS_FIVE;
		
		if(this.getBooleanFromString(boolStr)) {
			rtnDouble = 1.0;
		}else {
			rtnDouble = 0.0;
		}
		
		return rtnDouble;
	}
	
	/**
	 * True only for "true" in any case after trimming; blank, null, NULL, NONE and any other text
	 * give false, and only non-blank, non-placeholder input is logged.
	 */
	protected boolean getBooleanFromString(String strBool) {
		String mName = this.methodNameTemplate("getBooleanFromString");
		boolean boolOutVal = false;
		
		if (strBool != null && strBool.trim().length()==0)
		{			
			return boolOutVal;
		}
		
		if(strBool != null && strBool.trim().length() > 0 && 
				strBool.equalsIgnoreCase(NULL) == false && strBool.equalsIgnoreCase(NONE) == false) 
		{
			String temp = strBool.trim();
			
			try{		
				if(temp.equalsIgnoreCase(FALSE)) {
					boolOutVal = false;
				}else if(temp.equalsIgnoreCase(TRUE)){
					boolOutVal = true;
				}
			}catch (Exception e) {
				boolOutVal = false;
			}
			printOut(mName+" Value :"+boolOutVal);
		}
		
		return boolOutVal;
	}
}
