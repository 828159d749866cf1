/*
 * Collects MongoDB server statistics for one configured host and port. It caches them in static
 * tables keyed by reportingName:targetHost:portNo, so all instances aimed at one target share one
 * collection per measure period. The constructor turns test parameters into connection,
 * credential, TLS and timeout fields. collectMetrics then takes a per-target lock and, once about
 * 90% of measurePeriod has passed, calls execute. execute takes a node list from getClusterStatus
 * and connects to each node via genURIString and getDBClient. It flattens command output through
 * the parse helpers into nested Hashtables, which getData later returns.
 */
import com.eg.EgInstallInfo;
import com.eg.IniFile;
import com.egurkha.util.EgUtilities;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.mongodb.BasicDBObject;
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
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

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

/**
 * Inherited fields supply the target identity, schedule and agentless login: reportingName,
 * targetHost, portNo, measurePeriod, entity, meAgentless, remotePort, aluser, alpassword and
 * isSSH. getValueForParam and logToErrorFile are inherited too. Instance fields hold per-test
 * settings, while the static Hashtables are shared by every instance in the JVM.
 */
public class MongoDBBase extends GenericTest
{
	/**
	 * Runs the mongo shell on the local machine in executeShellCommand when the test is not
	 * agentless.
	 */
	EgUtilities egutil = EgUtilities.createInstance();

	protected String className = this.getClass().getName();
	protected String logMessage = null;
	/**
	 * Passed as the timeout to getExecOutputLines for local shell commands. The constructor
	 * replaces it with timeout_seconds when that parses as a long, and with def_IdleTimeout when
	 * it does not.
	 */
	protected long collectionTimeout = 120;
	/**
	 * Read only by the constructor's first log line, next to collectionTimeout.
	 */
	private static final long collectionTimeout_Chk = 50; 

	protected static final int ASCII_CODE_FOR_SPACE = 32;
	protected static final String SPACE = new String(" ");

	protected static final String TEST_NAME = "MongoDBBase";
	protected static final String MONGODB_CLU_BASE_CLI_EXECUTOR_CLASS = SPACE + TEST_NAME + "CLIExecutor" + SPACE;

	protected static final String LOG_FILE_NAME = TEST_NAME + "Log";
	protected static final String INI_ENTRY_FOR_LOG_FILE_SIZE = TEST_NAME + "LogSizeLimitInMB";
	/**
	 * Debug log written by debugLogToFile. When it reaches the size limit it is renamed to the
	 * same path with a .1 suffix and a fresh file is started.
	 */
	protected static final String DEBUG_LOG_ABSOLUTE_PATH = EgInstallInfo.getInstallDir() + "/agent/logs/" + LOG_FILE_NAME;
	protected static final double MB_TO_BYTES = 1024 * 1024;
	protected static final double DEBUG_LOG_FILE_SIZE_IN_MB = 5.0;
	/**
	 * Defaults to 5.0 * 1048576 = 5,242,880 bytes and is replaced in the constructor from the ini
	 * entry. A value of zero or below stops printOut and the put*MessageToLogfile methods from
	 * writing the debug file at all.
	 */
	protected double debugLogSizeLimitInBytes = DEBUG_LOG_FILE_SIZE_IN_MB * MB_TO_BYTES;  

	/**
	 * Placeholder written into metric lists before command output is read. A slot whose key never
	 * appears, or whose value does not parse, reads -5 rather than 0.
	 */
	protected static final double DEFAULT_MINUS_FIVE = -5.0;
	protected static final Double DEFAULT_MINUS_FIVE_OBJECT = new Double(DEFAULT_MINUS_FIVE);
	protected static final double BYTES_TO_TB = 0.0;
	protected static final double BYTES_TO_GB = 1024.0 * 1024.0 * 1024.0;
	protected static final double BYTES_TO_MB = 1024.0 * 1024.0;
	protected static final double KILO_BYTES_TO_GB = 1024.0 * 1024.0;
	protected static final double MB_TO_GB = 1024.0 * 1024.0;
	protected static final double MILLI_SEC_TO_SEC = 1000.0;


	//var for SSl
	protected boolean isFirstTimeSSLEnabled = false;
	protected boolean isSSL = true;	
	protected boolean isSSLEnabaled = false;
	protected boolean showInAll = false; 

	/**
	 * Shared separator filled once per JVM from EgTesterInfo. Its empty initial value is what the
	 * constructor's double-checked test looks for.
	 */
	protected static String fieldSep = new String("");
	/**
	 * Built with new String, so its monitor is a private object. Locking on the interned literal
	 * "x" would share a lock with any other code that synchronises on that literal; the syncString
	 * constants below are built the same way for the same reason.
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

	private static final Object sync 					= new Object();
	/**
	 * Maps each reportingName:targetHost:portNo index to the String object that collectMetrics
	 * synchronises on, so every instance with the same index locks the same object.
	 */
	private static Hashtable syncHash					= new Hashtable();
	/**
	 * Maps each index to a Long time in milliseconds, stamped when a collection starts and again
	 * when it finishes. The gap from now decides whether collectMetrics runs execute.
	 */
	private static Hashtable ht_lastTime				= new Hashtable();
	/**
	 * Maps each index to the Hashtable produced by execute. getData reads it and every collection
	 * replaces it; all writes happen under syncString2.
	 */
	protected static Hashtable ht_ht_monValues			= new Hashtable();	
	/**
	 * Guards creation of the per-index lock objects in syncHash.
	 */
	private static final String syncString				= new String("MONGODB_CLUSTER_1");
	/**
	 * Guards reads and writes of ht_ht_monValues and ht_lastTime while a collection swaps data.
	 */
	private static final String syncString2				= new String("MONGODB_CLUSTER_2");
	private static final String syncExecute 			= new String("EXECUTE");	


	/**
	 * Fallback collection timeout used when timeout_seconds is present but is not a valid long.
	 */
	private static final String def_IdleTimeout 			= "120";

	/**
	 * Timestamp format prefixed to every stdout and debug log line.
	 */
	private static final SimpleDateFormat MY_SDF = new SimpleDateFormat ("dd/MM/yyyy HH:mm:ss.SSS");
	String javaOptions = "java";
	String heapDumpPath = null;
	boolean deep_debug = false;
	
	protected static final String COLONS= ":";
	protected static final String NULL = "NULL";
	protected static final String NONE =  "NONE";
	
	//MongoDB connect paramaters
	protected String dbName = "admin";
	protected String userName = ""; 
	protected String passWord = "";
	protected String awsKeyId = "";
	protected String awsSecretKey = "";
	protected String atlasUri = "";
	/**
	 * Chooses the URI form in genURIString and decides whether getDBClient needs an SSLContext.
	 * NONE falls into the plain authSource branch.
	 */
	protected String authMechanism = "NONE";
	protected String caPemFile = "NONE";
	protected String clientPemFile = "NONE";
	protected String caCertFile = "NONE";
	protected String clientCertFile = "NONE";
	/**
	 * Default client keystore password. It stands only while SSL is off, because the SSL branch of
	 * the constructor overwrites it with the client_cert_pwd parameter.
	 */
	protected String clientCertPwd = "changeit";
	/**
	 * Raw ssl parameter text. Besides enabling TLS, it is appended as the tls= value in
	 * genURIString and compared with "true" in executeShellCommand.
	 */
	protected String ssl = "false";	
	/**
	 * True only when ssl is true, yes or y. It routes getDBClient to the SSLContext path and adds
	 * the tls option to the URI.
	 */
	protected boolean isMongoSSLEnabled = false;

	
	/**
	 * Remote shell target for executeShellCommand. The constructor overwrites the IP and port, and
	 * in agentless mode also the user and password, from inherited settings.
	 */
	protected String externalOS = "Linux";
	protected String externalMode = "ssh";
	protected String externalUser = "root";		
	protected String externalPWD = "1234";	
	protected String externalIP = "";
	protected int externalPort = 22;

	//(Device Dependent)
	protected double d_collSize = 0.0;

	protected String reportMgrTime = "";
	/**
	 * False only when reportmanagertime is no or false, in any case; any other value, or none,
	 * leaves it true.
	 */
	protected boolean isReportMgrTime = true;

	//parameters
	protected static final String DEFAULT_DESC = "DESCRIPTOR";
	protected static final String DEFAULT_DD = "DDTGMEASURE";	
	
	//support multiple CAcert file 
	String rsSetNodeString = "NONE";
	/**
	 * These three tables map a node name to the CA certificate path, the client keystore path and
	 * the keystore password. genCertHash fills them and getSSLContext reads them. rsSetNodeString
	 * at NONE makes genCertHash file the one certificate set under targetHost:portNo.
	 */
	Hashtable rsSetCACertHash = new Hashtable();
	Hashtable rsSetClientCertHash = new Hashtable();
	Hashtable rsSetCertPassHash = new Hashtable();
	
	/**
	 * Counts replication-not-enabled failures in executeDBCommand. The info message is logged when
	 * the count is 0 or above 3, so it appears on the first failure, stays quiet for the second to
	 * fourth, and appears again from the fifth onward.
	 */
	private int msgLogCounter = 0;
	/**
	 * Maps each namespace to the time/count list built by the three-argument getEntrySetValues,
	 * and is returned under the key Top. collectMetrics replaces it with a new table at the start
	 * of each locked pass.
	 */
	private Hashtable topMongoOperationHash = new Hashtable();

	/**
	 * Accumulator for one namespace's time and count strings. parseEntrySetValue starts a new list
	 * per call and the three-argument getEntrySetValues appends to it, so each namespace maps to
	 * one flat list.
	 */
	private ArrayList measureList = new ArrayList();

	/** Command results as JSON whose dates are {"$date": epoch milliseconds}, as the tests read them. */
	protected static final org.bson.json.JsonWriterSettings DATES_AS_MILLIS = org.bson.json.JsonWriterSettings.builder()
			.dateTimeConverter((value, writer) -> { writer.writeStartObject(); writer.writeNumber("$date", String.valueOf(value)); writer.writeEndObject(); }).build();
	
	/**
	 * Standalone entry point. It builds the test from command-line arguments and runs one
	 * collection pass, discarding any exception it throws.
	 */
	public static void main(String[] args) 
	{
		MongoDBBase test = new MongoDBBase(args);
		try 
		{
			test.collectMetrics();
		}
		catch(Exception ex) {} //ignore exception 			
	} 

	/**
	 * Reads every test parameter in a fixed order. Each text parameter counts as absent when it is
	 * null, blank, NULL or NONE in any case; absence logs a warning and keeps a default.
	 * targetHost and portNo must already be set by super, since later steps read them.
	 */
	public MongoDBBase (String[] args)
	{
		super(args);
		
		//setting and reset parameters 
		needAgentlessDD = true;
		isNewDynamicInfoTest = true;
		fixedTestPeriod = true;
		
		String methodName = methodNameTemplate("Constructor");
		
		printOut(methodName + "collectionTimeout is " + collectionTimeout + " and collectionTimeout_Chk is " + collectionTimeout_Chk);
		
		//get Table(Database) name 
		dbName  = getValueForParam("Database_name");
		
		// dbName is both the database commands run against and the authSource in genURIString, so
		// an absent value falls back to admin.
		if(dbName == null || dbName.trim().length() == 0 || dbName.equalsIgnoreCase(NULL) || dbName.equalsIgnoreCase(NONE)) {
			logMessage = methodName + "Database_name is null or empty. set default targetDB (admin) ";
			putWarningMessageToLogfile(logMessage);
			
			dbName = "admin";
		}
		else {
			logMessage = methodName + "MongoDB default targetDB name is :" + dbName;
			printOut(logMessage);
		}
		
		//get user information 
		userName = getValueForParam("username");
		
		if(userName == null || userName.trim().length() == 0 || userName.equalsIgnoreCase(NULL) || userName.equalsIgnoreCase(NONE)) {
			logMessage = methodName + "username is null or empty. ";
			putWarningMessageToLogfile(logMessage);
			userName = "";
		}
		else {
			logMessage = methodName + "MongoDB userName is :" + userName;
			printOut(logMessage);
		}
		
		//get password  		
		passWord = getValueForParam("password");
		
		
		if(passWord == null || passWord.trim().length() == 0 || passWord.equalsIgnoreCase(NULL) || passWord.equalsIgnoreCase(NONE)) {
			logMessage = methodName + "password is null or empty. ";
			putWarningMessageToLogfile(logMessage);
			passWord = "";
		}
		else {
			// Only a supplied password goes through EgCrypt.decrypt, and the log shows asterisks
			// instead of the value.
			passWord = com.eg.EgCrypt.decrypt(passWord);
			logMessage = methodName + "passWord : " + "********";
			printOut(logMessage);
		}
		
		//get SSL boolean value 
		ssl = getValueForParam("ssl");
		// ssl accepts true, yes or y in any case; any other value leaves TLS off with every
		// certificate field at its NONE default. Inside this branch genCertHash must run last,
		// after the CA file, client file and password fields are read, because it copies their
		// current values into the node tables.
		if(ssl != null && (ssl.equalsIgnoreCase(TRUE) || ssl.equalsIgnoreCase("yes") || ssl.equalsIgnoreCase("y"))){
			isMongoSSLEnabled = true; 
			
			//get ca_pem_file 
			caPemFile = getValueForParam("ca_pem_file");
			
			if(caPemFile == null || caPemFile.trim().length() == 0 || caPemFile.equalsIgnoreCase(NULL) || caPemFile.equalsIgnoreCase("none")) {
				logMessage = methodName + "ca_pem_file is null or empty. for targetHost : " + targetHost;
				putWarningMessageToLogfile(logMessage);
				caPemFile = NONE;
			}
			else {
				logMessage = methodName + "ca_pem_file location is :" + caPemFile;
				printOut(logMessage);
			}
			
			//get client_pem_file 
			clientPemFile = getValueForParam("client_pem_file");
			
			if(clientPemFile == null || clientPemFile.trim().length() == 0 || clientPemFile.equalsIgnoreCase(NULL) || clientPemFile.equalsIgnoreCase("none")) {
				logMessage = methodName + "client_pem_file is null or empty. for targetHost : " + targetHost;
				putWarningMessageToLogfile(logMessage);
				clientPemFile = NONE;
			}
			else {
				logMessage = methodName + "client_pem_file location is :" + clientPemFile;
				printOut(logMessage);
			}
			
			//get ca_cert_file 
			caCertFile = getValueForParam("ca_cert_file");
			
			if(caCertFile == null || caCertFile.trim().length() == 0 || caCertFile.equalsIgnoreCase(NULL) || caCertFile.equalsIgnoreCase("none")) {
				logMessage = methodName + "ca_cert_file is null or empty. for targetHost : " + targetHost;
				putWarningMessageToLogfile(logMessage);
				caCertFile = NONE;
			}
			else {
				logMessage = methodName + "ca_cert_file location is :" + caCertFile;
				printOut(logMessage);
			}
			
			//get client_cert_file 
			clientCertFile = getValueForParam("client_cert_file");
			
			if(clientCertFile == null || clientCertFile.trim().length() == 0 || clientCertFile.equalsIgnoreCase(NULL) || clientCertFile.equalsIgnoreCase("none")) {
				logMessage = methodName + "client_cert_file is null or empty. for targetHost : " + targetHost;
				putWarningMessageToLogfile(logMessage);
				clientCertFile = NONE;
			}
			else {
				logMessage = methodName + "client_cert_file location is :" + clientCertFile;
				printOut(logMessage);
			}
			
			
			//get client_cert_pwd 
			clientCertPwd = getValueForParam("client_cert_pwd");
			
			if(clientCertPwd == null || clientCertPwd.trim().length() == 0 || clientCertPwd.equalsIgnoreCase(NULL) || clientCertPwd.equalsIgnoreCase(NONE)) {
				logMessage = methodName + "client_cert_pwd is null or empty. ";
				putWarningMessageToLogfile(logMessage);
			}
			else {
				clientCertPwd = com.eg.EgCrypt.decrypt(clientCertPwd);
				logMessage = methodName + "client_cert_pwd : " + "********";
				printOut(logMessage);
			}
			
			//gen Hashtable that incldue certification information for SSL 
			genCertHash(rsSetNodeString, caCertFile, clientCertFile, clientCertPwd);

		}
		
		//get auth mechanism information 	
		authMechanism = getValueForParam("Authentication_mechanism");
		
		if(authMechanism == null || authMechanism.trim().length() == 0 || authMechanism.equalsIgnoreCase(NULL) || authMechanism.equalsIgnoreCase("none")) {
			logMessage = methodName + "auth_mechanism is null or empty. set 'NONE' ";
			putWarningMessageToLogfile(logMessage);
			authMechanism = NONE;
		}
		else {
			logMessage = methodName + "MongoDB connection auth_mechanism is :" + authMechanism;
			printOut(logMessage);
		}
		
		//get aws key id
		awsKeyId = getValueForParam("aws_key_id");
		
		if(awsKeyId == null || awsKeyId.trim().length() == 0 || awsKeyId.equalsIgnoreCase(NULL) || awsKeyId.equalsIgnoreCase(NONE)) {
			logMessage = methodName + "aws_key_id is null or empty. set 'NONE' ";
			putWarningMessageToLogfile(logMessage);
			awsKeyId = NONE;
		}
		else {
			logMessage = methodName + "aws_key_id is : " + awsKeyId;
			printOut(logMessage);
		}
		
		//get aws secret key
		awsSecretKey = getValueForParam("aws_secret_key");
		
		if(awsSecretKey == null || awsSecretKey.trim().length() == 0 || awsSecretKey.equalsIgnoreCase(NULL) || awsSecretKey.equalsIgnoreCase(NONE))
		{
			logMessage = methodName + "aws_secret_key is null or empty. set 'NONE' ";
			putWarningMessageToLogfile(logMessage);
			awsSecretKey = NONE;
		}
		else {
			awsSecretKey = com.eg.EgCrypt.decrypt(awsSecretKey);
			logMessage = methodName + "aws_secret_key : " + "********";
			printOut(logMessage);
		}
		
		//get atlas uri
		atlasUri = getValueForParam("atlas_uri");
		
		if(atlasUri == null || atlasUri.trim().length() == 0 || atlasUri.equalsIgnoreCase(NULL) || atlasUri.equalsIgnoreCase(NONE)) {
			logMessage = methodName + "atlas_uri is null or empty. set 'NONE' ";
			putWarningMessageToLogfile(logMessage);
			atlasUri = NONE;
		}
		else {
			logMessage = methodName + "atlas_uri is : " + atlasUri;
			printOut(logMessage);
		}
		
		//if meAgentless is true, the remote connection settings come from the agentless configuration
		printOut(methodName + " meAgentless is " + meAgentless);
		
		// In agentless mode the SSH user, password and port come from the agentless settings. In
		// both branches the port text goes through Integer.parseInt, so a non-numeric remotePort
		// or portNo throws out of the constructor.
		if(meAgentless) 
		{
			printOut(methodName + " user set Agentless manner.");
			externalUser 	= aluser;
			externalPWD 	= alpassword;
			externalIP 		= targetHost;
			externalPort 	= Integer.parseInt(remotePort);
			
			
			if (isSSH) {
				externalMode	= "ssh";
			}
			
			printOut(methodName + " Agentless settings :: externalUser : " + externalUser + " , externalPWD : " + "********" + " , externalIP : " + externalIP + " , externalPort : " + externalPort + " , externalMode : " + externalMode);
		
		
		}
		else {
			printOut(methodName + " user set Agent-base manner.");
			externalIP = targetHost;
			externalPort = Integer.parseInt(portNo);
			
			printOut(methodName + " Agent-base settings :: externalIP : " + externalIP + " , externalPort : " + externalPort);
		}
		
		//Device Dependent
		String collSizeStr = getValueForParam("Collection_size_in_GB");
		
		if(collSizeStr == null || collSizeStr.trim().length() == 0 || collSizeStr.equalsIgnoreCase(NULL) || collSizeStr.equalsIgnoreCase(NONE)) {
			logMessage = methodName + "Collection_size_in_GB is null or empty. set 10 ";
			putWarningMessageToLogfile(logMessage);
			
			d_collSize = 10;
		}
		else {
			// Double.parseDouble is not guarded here, so a non-numeric Collection_size_in_GB
			// throws NumberFormatException out of the constructor.
			d_collSize = Double.parseDouble(collSizeStr);
			logMessage = methodName + "d_collSize is : " + d_collSize;
			printOut(logMessage);
		}	
		
			
		reportMgrTime = getValueForParam("reportmanagertime");
		if (((reportMgrTime != null) && (reportMgrTime.equalsIgnoreCase("no") || reportMgrTime.equalsIgnoreCase("false")       
			)))
			isReportMgrTime = false;
		else 
			isReportMgrTime = true;   
		
        
		
		logMessage = "";

		// Reads the MongoDBBaseLogSizeLimitInMB entry from the AGENT_SETTINGS section; messages
		// logged earlier in this constructor used the 5 MB initialiser. For example, 2 gives 2 *
		// 1048576 = 2,097,152 bytes and 0 turns the debug file off. Text that fails to parse
		// restores 5 MB.
		String strLogSizeLimitInMB = new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_tests.ini",false).getValue("AGENT_SETTINGS", INI_ENTRY_FOR_LOG_FILE_SIZE);

		if(strLogSizeLimitInMB != null && strLogSizeLimitInMB.length() > 0)
		{
			String strLogSizeLimitInMB_temp = strLogSizeLimitInMB.trim();
			try
			{
				debugLogSizeLimitInBytes = Double.parseDouble(strLogSizeLimitInMB_temp);
				debugLogSizeLimitInBytes = debugLogSizeLimitInBytes * MB_TO_BYTES;
				printOut(methodName + "strLogSizeLimitInMB value in bytes : " + debugLogSizeLimitInBytes);
			}
			catch(Exception ex1)
			{
				printOutStackTrace(methodName + "Conversion error for strLogSizeLimitInMB value to bytes", ex1);
				debugLogSizeLimitInBytes = DEBUG_LOG_FILE_SIZE_IN_MB * MB_TO_BYTES;
			}
		}
		else
		{
			debugLogSizeLimitInBytes = DEBUG_LOG_FILE_SIZE_IN_MB * MB_TO_BYTES;
		}


		//get collection timeout
		String timeOutStr = getValueForParam("timeout_seconds");

		// A blank or missing timeout_seconds keeps the 120 initialiser. A value such as 90s fails
		// Long.parseLong and falls back to def_IdleTimeout, also 120, while a negative number is
		// accepted as it is.
		if(timeOutStr != null && timeOutStr.trim().length() > 0) 
		{
			logMessage = methodName + "Timeout string value in constructor : " + timeOutStr;
			printOut(logMessage);

			logMessage = "";
			try 
			{
				collectionTimeout = Long.parseLong(timeOutStr);
			} 
			catch (NumberFormatException ex) 
			{
				try 
				{
					collectionTimeout = Long.parseLong(def_IdleTimeout);
				} 
				catch (NumberFormatException ex1) {} 
			}
		} 
		else
		{
			logMessage = methodName + "Timeout value not provided by parameter ,so assigning default value : " + collectionTimeout;
			printOut(logMessage);
			logMessage = "";
		}	

		// Double-checked initialisation. The outer test skips locking once fieldSep is filled, and
		// the inner test under sync0 stops two racing constructors from both querying
		// EgTesterInfo.
		if( fieldSep.length() == 0 )
		{
			synchronized(sync0) 
			{
				if( fieldSep.length() == 0 )
				{	
					EgTesterInfo tester = new EgTesterInfo("agent");
					fieldSep = tester.getDDSeparator1();
				}
			}
		}
		
		
	}

	/**
	 * Gatekeeper run by each test instance. Instances sharing an index collect one at a time, and
	 * only once about 90% of measurePeriod has passed since the stored time. Every other caller
	 * just logs and returns, leaving the cached table for getData.
	 */
	@SuppressWarnings("null")
	public void collectMetrics()
	{
		String methodName = methodNameTemplate("collectMetrics");

		Hashtable commonMetricHash = new Hashtable();
		long totalMeasureTime = 0;
		boolean setDDdata = true;
		long now_collectMetrics = System.currentTimeMillis();
		int c_num = 0;

		printOut(methodName + "Entered in collectMetrics() block");

		final String strMsg = "";

		//To check whether this server's thread already entered into execute or not
		String indexName = reportingName + COLONS + targetHost + COLONS + portNo;
		// The index, for example r1:hostA:27017, is shared by every instance watching the same
		// target. It keys the lock, the last-time table and the data cache.
		String mySync  = (String)syncHash.get(indexName);

		// The unlocked read avoids taking syncString on every call. The second read inside the
		// lock stops two first callers from storing different lock objects, since the String put
		// here is the one all later callers synchronise on.
		if(mySync == null || mySync.trim().length() == 0)
		{
			synchronized(syncString) 
			{
				mySync  = (String)syncHash.get(indexName);
				if(mySync == null || mySync.trim().length() == 0)
				{
					syncHash.put(indexName,new String(indexName));
					mySync  = (String)syncHash.get(indexName);
					printOut(methodName + " mySync[null], new value is : " + mySync);
				}
				else
				{
					printOut(methodName + " mySync[not null], existing value is : " + mySync);
				}
			} // synchronized ()			
		} // if (mySync == null || mySync.trim().length() == 0)
		

		// Serialises collection for this index only; instances watching other targets lock
		// different objects and run in parallel.
		synchronized(mySync) 
		{			
			//Variables introduced for New Discovery Module
			topMongoOperationHash = new Hashtable();
			
			long currentTime  = System.currentTimeMillis();
			Long timeCount = null;
			try
			{
				timeCount = (Long)ht_lastTime.get(indexName);
			}
			catch(Exception ex){}
			
			// With no stored time, previousTime stays 0, so diff equals the current epoch
			// milliseconds and the first call after startup always collects.
			long previousTime = 0;

			if(timeCount != null){
				previousTime = timeCount.longValue();
			}	    
			long diff = currentTime - previousTime;


			printOut(methodName+"   diff  value :" + diff);
			printOut(methodName+"   measurePeriod  value :" + measurePeriod);


			// diff is in milliseconds, so measurePeriod is compared as milliseconds. With a
			// measurePeriod of 300000 the threshold is 270000: a call 280000 ms after the stored
			// time collects, while one 200000 ms after only logs.
			if(diff >= 0.9 * measurePeriod)
			{
				// Time exceeds, need to find out the Top and populate the data to monitor
				setDDdata = false; //falg to Need to setMeasuresToDD
				long measureTime  = currentTime;
				
				synchronized(syncString2)
				{
					try
					{
						// Removing the cached table first means getData returns null until this
						// pass stores new data. Stamping ht_lastTime now means that if execute
						// returns null, the next attempt still waits another 90% of the period.
						if(ht_ht_monValues != null)
						{
							commonMetricHash = (Hashtable)ht_ht_monValues.get(indexName);
							printOut(methodName + " getting commonMetricHash in syncString2 : " + commonMetricHash);
							if(commonMetricHash != null)
							{
								ht_ht_monValues.remove(indexName);
								printOut(methodName + " removed index : " + indexName + ", ht_ht_monValues : " + ht_ht_monValues);
							}
						}
						else
						{
							ht_ht_monValues = new Hashtable();
						}
						ht_lastTime.put(indexName, new Long(measureTime));
					}
					catch(Exception ex)
					{
						printOutStackTrace(methodName + " Inside syncString2 :",ex);
						// A failure while swapping the tables abandons the pass without running
						// execute.
						return;
					}
				} //end synchronized(syncString2)
			}
			
			printOut(methodName+" data status : " + setDDdata);

			if(setDDdata == false)
			{
				printOut(methodName + "It is the time to collect measures(nearly 90% measure period over) ,and the test  who is invoke the collection is " + entity);
				try
				{
					// If execute throws, commonMetricHash keeps this empty table, and the empty
					// table is what gets cached below.
					commonMetricHash = new Hashtable();
					// execute returns null when a node's client cannot be created. The early
					// return then leaves the index without cached data until a later pass
					// succeeds.
					commonMetricHash = execute();

					if( commonMetricHash == null ) return;

				} catch (Exception ex)
				{
					printOutStackTrace(methodName + "exception raised while data collection :",ex);
				}
				printOut(methodName + "Performance and status measure data(commonMetricHash) :: " + commonMetricHash);
				synchronized(syncString2)
				{
					try
					{
						if(ht_ht_monValues == null)
						{
							ht_ht_monValues = new Hashtable();
						}
						// Stores the result and restamps ht_lastTime with the completion time, so
						// the next period is measured from the end of this collection rather than
						// its start.
						ht_ht_monValues.put(indexName,commonMetricHash);
						ht_lastTime.put(indexName,new Long(System.currentTimeMillis()));

						printOut(methodName + "   after data set ht_ht_monValues : " + ht_ht_monValues);
						printOut(methodName + "   after data set ht_lastTime set : " + ht_lastTime);
					}
					catch(Exception ex)
					{
						printOutStackTrace(methodName + "Exception while setting data values. ",ex);
					}
				}
				totalMeasureTime = System.currentTimeMillis() - now_collectMetrics;
				printOut(methodName + " All of the data collection process is completed ,Total time took to collect " + totalMeasureTime +"ms.");

			} // if(setDDdata == false)
			else
			{
				printOut(methodName + " No need to invoke the data collection ,Data already collected and the test who is coming to collect the data is " + entity);
				long totalNeededTime = System.currentTimeMillis() - now_collectMetrics;
				printOut( methodName + " collectMetrics() method took " + totalNeededTime+"ms." );
			} // else // if(setDDdata == false)
		}// synchronized(mySync) 

	} // collectMetrics()

	/**
	 * <b>Returns the data collected for this server (stored in ht_ht_monValues),</b>
	 * <b>or null when there is none.</b>
	 */
	protected Hashtable getData()
	{
		// Uses the same index format as collectMetrics, so a test reads exactly the table its own
		// target produced.
		String methodName = methodNameTemplate("getData");

		String indexName = reportingName + COLONS + targetHost + COLONS + portNo;

		try
		{
			if(ht_ht_monValues == null)
			{
				return null;
			}

			Hashtable commonMetricHash = null;
			// No lock is taken: Hashtable.get is itself synchronised, and collectMetrics swaps
			// whole tables rather than editing a cached one in place.
			commonMetricHash = (Hashtable)ht_ht_monValues.get(indexName);

			if(commonMetricHash == null || commonMetricHash.size() == 0)
			{
				printOut(methodName + " No data for index : " + indexName);
				return null;
			}

			// The shared cached table itself is returned, not a copy, so changes a caller makes
			// are seen by every other reader until the next collection replaces it.
			return commonMetricHash;

		}
		catch(Exception ex)
		{
			printOutStackTrace(methodName + " Exception in getData for index : " + indexName, ex);
			return null;
		}
	}

	/**
	 * Builds one result table. The cluster part comes from getClusterStatus. Then, for every node
	 * in rsSetNodesHash, a client connects and runs commands whose output lands under
	 * clusterNodeStatus and serverStatus, each keyed first by set name and then by host:port. For
	 * the single node this gives {clusterStatus, MongoCluAvaTest_DD,
	 * rsSetNodesHash:{SI:{SI_01:hostA:27017}}, clusterNodeStatus:{SI:{hostA:27017:...}},
	 * serverStatus:{SI:{hostA:27017:...}}}.
	 */
	public Hashtable execute()
	{
		String methodName = methodNameTemplate("execute");		

		//Discovery Data
		Hashtable dbSpaceMap = new Hashtable();
		// dbSpaceMap and collectionsMap are created once per pass and shared by every node, so
		// each node's DbSpace and Collections entries point to the same two maps, keyed by
		// database name.
		Hashtable collectionsMap = new Hashtable();
		MongoClient client = null;
		Hashtable commonMetricHash_temp = new Hashtable();
		Hashtable commonMetricHash = new Hashtable();
		
		printOut(methodName + " START Collecting data in execute() method. ");
		
		try 
		{							
			//get Cluster Availability check and get node information
			try {
				commonMetricHash_temp = getClusterStatus(dbName,targetHost, portNo, externalIP, externalPort, externalUser, externalPWD);
				
			} catch(Exception e1) {
				printOutStackTrace(methodName + " MongoDBBase Exception while getting cluster available for targetHost : " + targetHost, e1); 
			}
			
			//If no cluster node information is available, return what was collected
			if(commonMetricHash_temp == null || commonMetricHash_temp.isEmpty() || !commonMetricHash_temp.containsKey("rsSetNodesHash")) {
				// Without a node list there is nothing to connect to, so whatever getClusterStatus
				// produced is returned as the result.
				printOut(methodName + " rsSetNodesHash is empty :: rsSetNodesHash : " + commonMetricHash);
				printOut(methodName + " Please check getClusterStatus() method was generate cluster nodes.");
				
				return commonMetricHash_temp;
			}

			//Get cluster availability information and RS set nodes 
			printOut(methodName + " rsSetNodesHash(After call getClusterStatus()) : " + commonMetricHash_temp);
			Hashtable rsSetNodesHash = (Hashtable)commonMetricHash_temp.get("rsSetNodesHash");
			
			//If no cluster node information is available, return what was collected
			if(rsSetNodesHash == null || rsSetNodesHash.isEmpty() || rsSetNodesHash.size() < 0) {
				printOut(methodName + " rsSetNodesHash is empty :: rsSetNodesHash : " + rsSetNodesHash);
				printOut(methodName + " Please check getClusterStatus() method was generate cluster nodes.");

				return commonMetricHash_temp;
			}
			
			printOut(methodName + " rsSetNodesHash is not empty :: rsSetNodesHash : " + rsSetNodesHash);
			
			//Prepare required hashtable for cluster node status and server status 
			Hashtable clusterNodeStatusese = new Hashtable();
			Hashtable serverStatusese = new Hashtable();
			
			//iterate replSet
			for(String rsSetName : (Set<String>)rsSetNodesHash.keySet()) 
			{				
				Hashtable nodeSetHash = (Hashtable)rsSetNodesHash.get(rsSetName);
				
				Hashtable	clusterNodeHash = new Hashtable(); 
				Hashtable serverStatusHash = new Hashtable();
				
				//Cluster Status Map
				for(Iterator i = nodeSetHash.keySet().iterator(); i.hasNext();) 
				{
					//get Cluster node import measures information 
					Hashtable	srvStatsHT  = new Hashtable();
					Hashtable	nodeHash = new Hashtable();
					Hashtable   dbStatsHT = new Hashtable();
					Hashtable	collStatsHT = new Hashtable();
					
					// Node values are host:port text split on the colon; hostA:27017 gives ip2
					// hostA and port2 27017.
					String	sensitiveHostPort2 = (String)nodeSetHash.get((String)i.next());
					String ip2 = sensitiveHostPort2.split(COLONS)[0];
					String port2 = sensitiveHostPort2.split(COLONS)[1]; 
								
					//gen URI information and call client 
					try {
						String uri2 = genURIString(dbName, ip2, port2);
						
						client = getDBClient(ip2 + COLONS + port2, uri2);
						
						// A missing client ends the whole pass with null and drops nodes already
						// gathered; collectMetrics treats null as nothing to store.
						if(client == null) {
							return null;
						}
						
					} catch(Exception e1) 
					{
						printOutStackTrace(methodName + " MongoDBBase Exception while create MongoDB Client for nodeIP :" + ip2,	e1); 
					}
									
					//get cluster node status 
					try {
						// Each command group has its own try, so one failing command does not stop
						// the others for this node.
						clusterNodeHash.put(sensitiveHostPort2, getClusterNodeStatus(client, dbName, sensitiveHostPort2));
						
					} catch(Exception e1) 
					{
						printOutStackTrace(methodName + " MongoDBBase Exception while getting server statistics for nodeIP :" + ip2,	e1); 
					}
					
					//get server statistcis information 
					try {
						// Merge order is serverStatus, hostInfo, getCmdLineOpts, then top. On a
						// duplicate key, the later command's value replaces the earlier one.
						srvStatsHT = mergeHashtable(srvStatsHT, getServerStats(client, dbName));
						
					} catch(Exception e1) 
					{
						printOutStackTrace(methodName + " MongoDBBase Exception while getting server statistics for nodeIP :" + ip2,	e1); 
					}
										
					//get HOSTINFO resultHashtable
					try {
						srvStatsHT = mergeHashtable(srvStatsHT, getHostInfo(client, dbName));
						
					} catch(Exception e1) 
					{
						printOutStackTrace(methodName + " MongoDBBase Exception while getting HOSTINFO for nodeIP :" + ip2,	e1); 
					}
					
					//get LOGINFO
					try {
						srvStatsHT = mergeHashtable(srvStatsHT, getLogInfo(client, dbName));
						
					} catch(Exception e1) 
					{
						printOutStackTrace(methodName + " MongoDBBase Exception while getting LOGINFO for nodeIP :" + ip2,	e1); 
					}
					
					//Discovery data
					try {
						srvStatsHT = mergeHashtable(srvStatsHT, topMongoOperations(client, dbName));
						
					} catch(Exception e1) {
						printOutStackTrace(methodName + " MongoDBBase Exception while getting top mongo operations for nodeIP :" + ip2,	e1); 
					}
					
					//Discovery Data , get space information
					try { 
					
						//Get available targetDB information and iterate and generate summary information about each database
						for(String dbList : client.listDatabaseNames())
						{
							// Every named database visible to this client gets an 11-value space
							// list. It also gets a collection list when at least one collection
							// yields stats.
							if(dbList != null && dbList.length() != 0) 
							{
								//get Discovery Info/Measures information
								try {
									dbSpaceMap.put(dbList, getDbSpaceDetails(client,dbList));	
								} catch(Exception e1) {
									printOutStackTrace(methodName + " MongoDBBase Exception while getting DB space details for the Database :" + dbName + " at nodeIP :" + ip2,	e1); 
								}
							
								//get Discovery Info/Measures information
								try 
								{
									ArrayList collectionStats = getDbCollectionStats(client,dbList);
									if(collectionStats != null && !collectionStats.isEmpty() && collectionStats.size() > 0) 
									{
										collectionsMap.put(dbList, collectionStats);
									}
								} catch(Exception e1) 
								{
									printOutStackTrace(methodName + " MongoDBBase Exception while getting collection statistics for the Database :" + dbName + " at nodeIP :" + ip2,	e1); 
								}
								// Re-put for every database; the same two map objects are stored
								// each time.
								srvStatsHT.put("DbSpace", dbSpaceMap);
								srvStatsHT.put("Collections", collectionsMap);
								
			                }
		                } // for(String dbList : client.listDatabaseNames())
						
					} catch(Exception e1) 
					{
						printOutStackTrace(methodName + " MongoDBBase Exception while getting and iterating database :" + dbName + " at nodeIP :" + ip2,	e1); 
					}
					
					serverStatusHash.put(sensitiveHostPort2, srvStatsHT);
					
					//printOut
					printOut(" OUTPUT : MongoDBBase" + " reportingName::" + reportingName +  "  srvStatsHT::" + serverStatusHash);
					
					try 
					{
						// Closing and nulling the client here keeps the next node from reusing it
						// and stops the finally block closing it twice.
						if (client != null) {
							client.close();
							client = null; 
						}
					} catch(Exception e1) 
					{
						e1.printStackTrace();
					}
				}
				
				//store information 
				clusterNodeStatusese.put(rsSetName, clusterNodeHash);
				serverStatusese.put(rsSetName, serverStatusHash);
			}

			commonMetricHash_temp.put("clusterNodeStatus", clusterNodeStatusese);
			commonMetricHash_temp.put("serverStatus", serverStatusese);

			printOut(methodName + " OUTPUT : MongoDBBase" + " index:: " + reportingName + COLONS + targetHost + COLONS + portNo + " , " + "commonMetricHash:: " + commonMetricHash_temp);
			return commonMetricHash_temp;

		} catch(Exception e1) 
		{
			// An unexpected failure returns what has been built so far. If it happens before the
			// per-set tables are attached, clusterNodeStatus and serverStatus are missing.
			printOutStackTrace(methodName + " MongoDBBase Occurred unexpected exception while executing cluster command : " + dbName + " at targetHost :" + targetHost, e1); 
			return commonMetricHash_temp;

		} finally {
			// Closes a client left open by an early return or an exception inside the node loop.
			if (client != null) {
				client.close();
				client = null; 
			}
		}
	}
	
	//get available cluster(replication set) status 
	protected Hashtable getClusterStatus(String dbName, String targetHost, String portNo, String externalIP, int externalPort, String externalUser, String externalPWD) 
	{
		// Builds the cluster section for a standalone server. Every cluster metric is 0.0 under
		// clusterStatus and the availability table is empty. rsSetNodesHash lists one set SI with
		// one node SI_01 at targetHost:portNo, the only node execute then visits.
		String methodName = methodNameTemplate("getClusterStatus");
		Hashtable commonMetricHash = new Hashtable();
		Hashtable mongoAvaDd = new Hashtable();
		Hashtable rsSetNodes = new Hashtable();
		String command = "";
		ArrayList parsedArray = new ArrayList();
		JSONObject measJSONObj = new JSONObject();
		JSONArray mergedJSONArray = new JSONArray();

		int node_idx = 0;
		String rsSetName = "";

		//variable for parsing command output
		JSONObject dbObject = null;
		JSONObject isCheckMongoUri = new JSONObject();
		JSONObject jsonData2 = new JSONObject();

		String[] compareString2 = {"Currently enabled:","Currently running:","Failed balancer rounds in last 5 attempts:",": Success",": Failed with"};
		String[] metricName = {"isBalancerEnabled","isBalancerRunning","failBalancerCount","succMigrationCount","failedMigrationCount"};

		try
		{ 
			printOut(methodName + " Inside try part : set MongoDB Cluster Metrics data");
			int shardsCount = 0;

			//single instance : every cluster metric is reported as 0
			printOut(methodName + " [SingleInstance] In this case, target server is SingleInstance or other envrionment.");
			// isCluster, clusterType, the five balancer and migration counters and shardsCount
			// each go in as 0.0.
			measJSONObj.put("isCluster", new Double(0.0));
			measJSONObj.put("clusterType", new Double(0.0));

			for(int idx = 0; idx < metricName.length; idx++) {
				measJSONObj.put(metricName[idx], new Double(0.0));
			}
			measJSONObj.put("shardsCount", new Double(0.0));

			printOut(methodName + " [CASE 1] measJSONObj data : " + measJSONObj + " , setDDdata flag : " + false);

		} catch(Exception e) 
		{
			logMessage = methodName + " Occurred error while parsing metric from sh.status() command out";
			printOutStackTrace(logMessage, e);
			logMessage = "";
		}

		commonMetricHash.put("clusterStatus", measJSONObj);

		//the only node is the configured target
		Hashtable singleNode = new Hashtable();
		// Reads the fields through this, so the node address is the configured target, for example
		// SI_01 -> hostA:27017.
		singleNode.put("SI_01", this.targetHost + COLONS + this.portNo);
		rsSetNodes.put("SI", singleNode);

		commonMetricHash.put("MongoCluAvaTest_DD", mongoAvaDd);
		commonMetricHash.put("rsSetNodesHash", rsSetNodes);
		
		return commonMetricHash;

	} // getClusterStatus()
	
	/**
	 * Runs replSetGetStatus, finds the member whose name equals rs_node ignoring case, and turns
	 * its state, health and stateStr into isPrimary, nodeHealth and nodeState. For example, {name:
	 * hostA:27017, state: 1, health: 1, stateStr: PRIMARY} gives {isPrimary: 1.0, nodeHealth: 1.0,
	 * nodeState: 1.0}. A SECONDARY with state 2 gives isPrimary 2.0, since the raw state number is
	 * stored.
	 */
	protected JSONObject getClusterNodeStatus(MongoClient client, String dbName, String rs_node) 
	{
		String methodName = methodNameTemplate("getClusterNodeStatus");
		JSONObject db = new JSONObject();
		JSONObject commonMetricHash = new JSONObject(); 	
		
		String[] replsetCompareAttri = {"state","health","stateStr"};
		String[] mongoAvaMetricName = {"isPrimary", "nodeHealth", "nodeState"};
		
		//get replSetGetStatus command output
		try {
			// On a server without replication the command fails and executeDBCommand returns an
			// empty object, so the else branch below supplies fixed values.
			db = executeDBCommand(client, dbName, "replSetGetStatus");
		
			
		}catch(Exception ex)
		{
			logMessage = methodName + " Occurred error while getting replSetGetStatus command output.";
			printOutStackTrace(logMessage, ex);
			logMessage = "";
		}
		
		
		//find the member matching rs_node and read its status values
		try { 

			if(isJSONObjHasKey(db, "members")) 
			{
				JSONArray objectArr = (JSONArray)db.get("members");

				for(int i= 0; i < objectArr.size(); i++) 
				{
					// db is reused to hold the current member; the command result itself is not
					// needed once members has been taken from it.
					db = (JSONObject)objectArr.get(i);

					if(((String)db.get("name")).equalsIgnoreCase(rs_node))
					{
						for(int j = 0; j < replsetCompareAttri.length; j++){
							
							String jsonName = mongoAvaMetricName[j];
							String objectsAttri = replsetCompareAttri[j];
							String jsonValue = String.valueOf(db.get(replsetCompareAttri[j]));

							double ad_refined = 0.0;
							
							
							if(jsonName.equalsIgnoreCase("nodeState")) 
							{
								// stateStr goes through convertMongoNodeState. A missing one
								// arrives as the text null from String.valueOf and maps to 6.0.
								ad_refined =  convertMongoNodeState(jsonValue);
								
							}
							else {

								try 
								{
									// state and health are numeric in the output; text that does
									// not parse is recorded as 0.0.
									ad_refined = Double.parseDouble(jsonValue);

								} catch(Exception e) {
									logMessage = methodName + " Occurred error while parsing String to Double using Double.parseDouble(). set 0.0 as default";
									printOutStackTrace(logMessage, e);
									logMessage = "";
									ad_refined = 0.0;
								}
							}

							commonMetricHash.put(jsonName, ad_refined);
													
						} // for(int j = 0; j < replsetCompareAttri.length; j++)

						return commonMetricHash;

					} // if(((String)db.get("name")).equalsIgnoreCase(rs_node)) 

				} // end for(int i= 0; i < objectArr.size(); i++) 

				// When members is present but none is named rs_node, the object comes back empty.
				return commonMetricHash;
					
			} // if(db.containsKey("members")) 
			else
			{
				// Fixed values for a server that reported no members. They are stored as strings,
				// unlike the Double values of the matched path.
				commonMetricHash.put("isPrimary", "2");
				commonMetricHash.put("nodeHealth", "0.0");
				commonMetricHash.put("nodeState", "6");
			}

		}catch(Exception ex)
		{
			logMessage = methodName + " Occurred error while parsing Replica-set nodes metrics data from replSetGetStatus command out";
			printOutStackTrace(logMessage, ex);
			logMessage = "";
		}
		
		return commonMetricHash;

	} // getClusterNodeStatus()
	
	/**
	 * Runs serverStatus, keeps uptime and version as reported, and hands each top-level section to
	 * getServerMeasures, which keeps only the sections it recognises. A failure part way leaves
	 * whatever was merged before it.
	 */
	private Hashtable getServerStats(MongoClient client, String dbName) 
	{
		String methodName = methodNameTemplate("getServerStats");
		Hashtable serverHash = new Hashtable();
		String serverStatusOutput = null;
		
		try 
		{
			JSONObject resultJSON = executeDBCommand(client, dbName, "serverStatus");
			
			printOut(methodName + "  \"serverStatus\" output, resultJSONStr: " + resultJSON + " targetHost :" + targetHost);
			
			Set<Entry<String, Object>> entry = resultJSON.entrySet();
			
			for (Entry<String, Object> arrIt : entry) 
			{
				String key = arrIt.getKey();
				Object value = arrIt.getValue();
				
				if(key != null) 
				{
					// uptime and version are stored directly because getServerMeasures matches
					// neither name.
					if(key.equalsIgnoreCase("uptime") || key.equalsIgnoreCase("version")) {
						serverStatusOutput = value.toString();
						serverHash.put(key, value);
					}
				}
				
				if(key != null && value != null) 
				{
					serverHash = mergeHashtable(serverHash, getServerMeasures(key, value));
				}
				
			}
		} catch(Exception e) 
		{
			printOutStackTrace(methodName + " MongoDBBase Exception while getting server statistics for targetHost :" + targetHost, e); 
		}
		printOut(methodName + "  \"serverStatus\" output, serverHash: " + serverHash + " targetHost :" + targetHost);
		return serverHash;
	} // getServerStats()
	
	//get HOSTINFO hashtable
	protected Hashtable getHostInfo(MongoClient client, String dbName) 
	{
		// Runs hostInfo and passes each section to getServerMeasures. A section named extra is cut
		// down by getEntrySetValues to its first plain entry.
		String methodName = methodNameTemplate("getHostInfo");
		Hashtable serverHash = new Hashtable();
		
		//get results from native command 
		try
		{
			JSONObject resultJSON = executeDBCommand(client, dbName, "hostInfo");
						
			Set<Entry<String, Object>> entry = resultJSON.entrySet();
			
			for (Entry<String, Object> arrIt : entry) 
			{
				String key = arrIt.getKey();
				Object value = arrIt.getValue();
				
				if(key != null && value != null) 
				{
					serverHash = mergeHashtable(serverHash, getServerMeasures(key, value));
				}				
			}
		} catch(Exception e) 
		{
			printOutStackTrace(methodName + " MongoDbBaseTest Exception while getting HOSTINFO for targetHost :" + targetHost, e); 
		}
		return serverHash;
	} // getHostInfo()
	
	/**
	 * Runs getCmdLineOpts and parses only its parsed section. parseEntrySetValue sends systemLog
	 * to getEntrySetValues, which returns {path: ...} as soon as a path entry appears; for
	 * example, systemLog {destination: file, path: /logs/mongod.log} gives {path:
	 * /logs/mongod.log}. Without a path, the systemLog values are kept as a list.
	 */
	protected Hashtable getLogInfo(MongoClient client, String dbName) 
	{
		String methodName = methodNameTemplate("getLogInfo");
		Hashtable serverHash = new Hashtable();
		
		//get results from native command 
		try
		{
			JSONObject resultJSON = executeDBCommand(client, dbName, "getCmdLineOpts");
						
			Set<Entry<String, Object>> entry = resultJSON.entrySet();
			
			for (Entry<String, Object> arrIt : entry) 
			{
				String key = arrIt.getKey();
				Object value = arrIt.getValue();
				
				if(key != null && value != null) 
				{
					if(key.equalsIgnoreCase("parsed")) {
						serverHash = mergeHashtable(serverHash, parseEntrySetValue(key, value));
					}
				}				
			}
			
		} catch(Exception e) 
		{
			printOutStackTrace(methodName + " MongoDbBaseTest Exception while getting LOGINFO for targetHost :" + targetHost, e); 
		}
		return serverHash;
	} // getLogInfo()
	
	
	//Discovery Data. per-namespace time/count values from the "top" command
	protected Hashtable topMongoOperations(MongoClient client, String dbName) 
	{
		// Runs top and turns each remaining section into namespace lists via getMongoTopOperation.
		// The merged result is a single Top entry pointing at topMongoOperationHash.
		String methodName = methodNameTemplate("topMongoOperations");
		Hashtable serverHash = new Hashtable();
	
		//get results from native command 
		try
		{
			JSONObject resultJSON = executeDBCommand(client, dbName, "top");
						
			Set<Entry<String, Object>> entry = resultJSON.entrySet();
			
			for (Entry<String, Object> arrIt : entry) 
			{
				String key = arrIt.getKey();
				
				// serverUsed and ok are plain values, and $timestamp objects carry no
				// per-namespace groups, so they are skipped.
				if(key != null && (key.equalsIgnoreCase("serverUsed") || key.equalsIgnoreCase("ok"))) {
					continue;
				}
				
				Object value = arrIt.getValue();
				
				if(key != null && value != null && !value.toString().startsWith("{\"$timestamp\"")) 
				{
					serverHash = mergeHashtable(serverHash, getMongoTopOperation(key, value));
				}				
			}
		} catch(Exception e) 
		{
			printOutStackTrace(methodName + " MongoDbBaseTest Exception while getting top mongo operations for targetHost :" + targetHost, e); 
		}
		return serverHash;
	
	} // topMongoOperations()
	
	//Discovery Data. parses one section of the "top" command output
	public Hashtable getMongoTopOperation(String topOperation, Object result) 
	{
		// Parses one top section, drops its note entry, and runs parseEntrySetValue on every
		// remaining value that is a document, with the namespace as targetName. Both branches of
		// the header test store the entry, so subHash ends up with every key except note, and
		// headerName only tracks the latest key.
		String methodName = methodNameTemplate("getMongoTopOperation");
		Hashtable serverHash = new Hashtable();
		
		try
		{
			boolean isFirst = true;
			String headerName = "";
			Hashtable subHash = new Hashtable();
			
			for (Entry<String, Object> arrIt2 : ((BasicDBObject.parse(result.toString())).
					entrySet())) 
			{
				String key2 = arrIt2.getKey();
				Object value2 = arrIt2.getValue();
				
				if(key2 != null && key2.equalsIgnoreCase("note")) {
					continue;
				}
				
				if(isFirst) {
					headerName = key2;
				}
				isFirst = false;
				
				if(key2 != null && key2.indexOf(headerName) >= 0) 
				{
					subHash.put(key2, value2);
					continue;
				}
				else {

					subHash.put(key2, value2);
					headerName = key2;
				}
			}
			
			if(subHash != null && !subHash.isEmpty() && subHash.size() > 0) {
				for(Enumeration totalEnum = subHash.keys(); totalEnum.hasMoreElements();) 
				{
					String totalKey = (String)totalEnum.nextElement();
					Object totalValue = subHash.get(totalKey);
					
					// Only document values, whose text starts with {, hold time/count groups.
					if(totalValue.toString().startsWith("{")) 
					{
						serverHash = mergeHashtable(serverHash, parseEntrySetValue(totalKey, totalValue));
					}
				}
			}
			
		} catch(Exception e) 
		{
			printOutStackTrace(methodName + " MongoDbBaseTest Exception while getting top mongo top operations for targetHost :" + targetHost, e); 
		}
		return serverHash;
	
	} // getMongoTopOperation()

	//Discovery data
	protected ArrayList getDbSpaceDetails(MongoClient client, String targetDbName) 
	{
		// Runs dbStats on the given database and returns 11 doubles at fixed positions:
		// avgObjSize, dataSize, storageSize, numExtents, indexes, indexSize, fileSize, nsSizeMB,
		// ok, fsUsedSize, fsTotalSize. Every slot starts at -5, so {dataSize: 2048, ok: 1} yields
		// 2048.0 in slot 1, 1.0 in slot 8 and -5.0 elsewhere.
		String methodName = methodNameTemplate("getDbSpaceDetails");
		
		ArrayList serverMeasureList = new ArrayList();
		
		try
		{
			serverMeasureList.add(new Double(DEFAULT_MINUS_FIVE));
			serverMeasureList.add(new Double(DEFAULT_MINUS_FIVE));
			serverMeasureList.add(new Double(DEFAULT_MINUS_FIVE));
			serverMeasureList.add(new Double(DEFAULT_MINUS_FIVE));
			serverMeasureList.add(new Double(DEFAULT_MINUS_FIVE));
			serverMeasureList.add(new Double(DEFAULT_MINUS_FIVE));
			serverMeasureList.add(new Double(DEFAULT_MINUS_FIVE));
			serverMeasureList.add(new Double(DEFAULT_MINUS_FIVE));
			serverMeasureList.add(new Double(DEFAULT_MINUS_FIVE));
			serverMeasureList.add(new Double(DEFAULT_MINUS_FIVE));
			serverMeasureList.add(new Double(DEFAULT_MINUS_FIVE));
			
			//get results from native command 
			JSONObject resultJSON = executeDBCommand(client, targetDbName, "dbStats");
			
			Set<Entry<String, Object>> entry = resultJSON.entrySet();
			
			for (Entry<String, Object> arrIt : entry) 
			{
				String key = arrIt.getKey();
				// A JSON null value makes toString throw. That ends the loop in the outer catch
				// and returns the list as filled so far.
				String value = arrIt.getValue().toString();
				
				double d_refined = DEFAULT_MINUS_FIVE;
				
				// A value that is not a number, such as the database name, leaves d_refined at -5.
				// This only matters when its key is one of the eleven below.
				try {
					d_refined =  Double.parseDouble(value);
				} catch(Exception e) {
				}
				
				if(key != null)
				{
					if(key.equalsIgnoreCase("avgObjSize")) {
						serverMeasureList.set(0, d_refined);
					}
					else if(key.equalsIgnoreCase("dataSize")) {
						serverMeasureList.set(1, d_refined);
					}
					else if(key.equalsIgnoreCase("storageSize")) {
						serverMeasureList.set(2, d_refined);
					}
					else if(key.equalsIgnoreCase("numExtents")) {
						serverMeasureList.set(3, d_refined);
					}
					else if(key.equalsIgnoreCase("indexes")) {
						serverMeasureList.set(4, d_refined);
					}
					else if(key.equalsIgnoreCase("indexSize")) {
						serverMeasureList.set(5, d_refined);
					}
					else if(key.equalsIgnoreCase("fileSize")) {
						serverMeasureList.set(6, d_refined);
					}
					else if(key.equalsIgnoreCase("nsSizeMB")) {
						serverMeasureList.set(7, d_refined);
					}
					else if(key.equalsIgnoreCase("ok")) {
						serverMeasureList.set(8, d_refined);
					}
					else if(key.equalsIgnoreCase("fsUsedSize")) {
						serverMeasureList.set(9, d_refined);
					}
					else if(key.equalsIgnoreCase("fsTotalSize")) {
						serverMeasureList.set(10, d_refined);
					}
				}
			}
		} catch(Exception e) 
		{
			logToErrorFile(methodName + "ERROR : ", "MongoDbBaseTest Exception while getting mongo DB space detail for targetHost :" + targetHost + " Exception is : ", e.toString());
			printOut(methodName + "ERROR : MongoDbBaseTest Exception while getting mongo DB space detail for targetHost :" + targetHost + " Exception is :" + e.toString());
		}
		return serverMeasureList;
		
	}
	
	/**
	 * Runs collStats for each collection of the database and keeps, as strings and in the order
	 * the server lists them, the values of ns, size, count, storageSize, totalIndexSize, nindexes,
	 * lastExtentSize and avgObjSize. A list is kept when it has eight entries or seven, so one
	 * missing key is tolerated; any other length is dropped.
	 */
	protected ArrayList getDbCollectionStats(MongoClient client, String tagetDbName) 
	{
		String methodName = methodNameTemplate("getDbCollectionStats");
		ArrayList serverArrayList = new ArrayList();
		
		try
		{
			MongoDatabase db = client.getDatabase(tagetDbName);
			MongoIterable<String> iter = db.listCollectionNames();
			
			if(iter != null)
			{
				for(Iterator iterator = iter.iterator(); iterator.hasNext();)
				{
					final String item = (String)iterator.next();
					Document result = db.runCommand(new Document("collStats", item));
					
					// Collections named me, in any case, are left out of the result.
					if(item.equalsIgnoreCase("me"))
						continue;
					
					ArrayList result2 = new ArrayList();
					
					for (Entry<String, Object> arrIt : (result.entrySet())) 
					{
						String key = arrIt.getKey();
						
						String value_refined = "-5";
						
						try
						{
							value_refined = arrIt.getValue().toString();
						}
						catch(Exception ex)
						{
							printOutStackTrace(methodName + " MongoDBBase Exception while getting targetDB's collections statistics measures value using " + key, ex); 
						}
						
						// A count of 0 ends that collection early: seven "0" strings are appended
						// to the values already gathered. With ns and size ahead of count, for
						// example, the list has nine entries; it is added here and not again
						// below, because nine fails the size test.
						if(key != null &&  key.equalsIgnoreCase("count") && value_refined.equalsIgnoreCase("0")) 
						{
							result2.add("0");
							result2.add("0");
							result2.add("0");
							result2.add("0");
							result2.add("0");
							result2.add("0");
							result2.add("0");
							
							serverArrayList.add(new ArrayList(result2));
							break;
						}
						
						if(value_refined != null)
						{
							if(key != null && key.trim().length() > 0)
							{
								if(key.equalsIgnoreCase("ns") || key.equalsIgnoreCase("size") || key.equalsIgnoreCase("count") || key.equalsIgnoreCase("storageSize") || key.equalsIgnoreCase("totalIndexSize") || key.equalsIgnoreCase("nindexes") || key.equalsIgnoreCase("lastExtentSize") || key.equalsIgnoreCase("avgObjSize"))
								{
									result2.add(new String(value_refined));
								}
							}
						}
					}
					// Eight entries when every filtered key appeared, seven when one was absent.
					if(result2 != null && (result2.size() == 8 || result2.size() == 7)) {
						serverArrayList.add(new ArrayList(result2));
					}
				}
			}
		} catch(Exception e)
		{
			printOutStackTrace(methodName + " MongoDBBase Exception while getting targetDB's collections statistics measures. ", e); 		
		}
		return serverArrayList;
	} // getDbCollectionStats()
	
	//support method 

	//get statics information 
	protected Hashtable getServerMeasures(String key, Object value) 
	{
		// Routes one serverStatus or hostInfo section by name. Flat sections such as connections
		// or opcounters go to getEntrySetValues for a {section: list} result; nested ones such as
		// locks or wiredTiger go to parseEntrySetValue. Any other name yields an empty table.
		String methodName = methodNameTemplate("getServerMeasures");
		Hashtable serverHash = new Hashtable();
		
		try
		{
			if(key != null && (key.equalsIgnoreCase("asserts") || key.equalsIgnoreCase("connections") || key.equalsIgnoreCase("cursors") || key.equalsIgnoreCase("indexCounters") || key.equalsIgnoreCase("network") || key.equalsIgnoreCase("opcounters") || key.equalsIgnoreCase("opcountersRepl") || key.equalsIgnoreCase("mem") || key.equalsIgnoreCase("backgroundFlushing") || key.equalsIgnoreCase("dur") || key.equalsIgnoreCase("extra_info") || key.equalsIgnoreCase("storageEngine") || key.equalsIgnoreCase("extra"))) 
			{
				serverHash = mergeHashtable(serverHash, getEntrySetValues(key, value));
			}
			else if(key != null && (key.equalsIgnoreCase("globalLock") || key.equalsIgnoreCase("metrics") || key.equalsIgnoreCase("wiredTiger") || key.equalsIgnoreCase("locks"))) 
			{
				serverHash = mergeHashtable(serverHash, parseEntrySetValue(key, value));
			}
			
		} catch(Exception e) 
		{
			printOutStackTrace(methodName + " MongoDBBase Exception while getting server statistics measures for targetHost :" + targetHost, e); 
		}
		return serverHash;
	} // getServerMeasures()
	
	/**
	 * Walks the sub-sections of a nested section and dispatches each by name. Counter groups go to
	 * the two-argument getEntrySetValues, time/count groups to the three-argument one, and lock
	 * groups to getLockEntrySetValues; totalTime and lockTime are skipped.
	 */
	protected Hashtable parseEntrySetValue(String targetName, Object object) 
	{
		String methodName = methodNameTemplate("parseEntrySetValue");
		Hashtable commonHash = new Hashtable();
		// Starting a new list here makes every time/count pair found in this one call share a
		// single list under targetName.
		measureList = new ArrayList();
		
		try
		{
			for (Entry<String, Object> arrIt : (BasicDBObject.parse(object.toString())
					.entrySet())) 
			{
				String key = arrIt.getKey();
				Object value = arrIt.getValue();
				
				if(key != null && (key.equalsIgnoreCase("totalTime") || key.equalsIgnoreCase("lockTime"))) {
					continue;
				}
				if(key != null && (key.equalsIgnoreCase("currentQueue") || key.equalsIgnoreCase("activeClients") || key.equalsIgnoreCase("cursor") || key.equalsIgnoreCase("cache") || key.equalsIgnoreCase("transaction") || key.equalsIgnoreCase("concurrentTransactions") || key.equalsIgnoreCase("systemLog") || key.equalsIgnoreCase("thread-state") || key.equalsIgnoreCase("thread-yield") || key.equalsIgnoreCase("session"))) 
				{ 
					commonHash = mergeHashtable(commonHash, getEntrySetValues(key, value));
				}
				if(key != null && (key.equalsIgnoreCase("total") || key.equalsIgnoreCase("readLock") || key.equalsIgnoreCase("writeLock") || key.equalsIgnoreCase("queries") || key.equalsIgnoreCase("getmore") || key.equalsIgnoreCase("insert") || key.equalsIgnoreCase("update") || key.equalsIgnoreCase("remove") || key.equalsIgnoreCase("commands"))) 
				{
					commonHash = mergeHashtable(commonHash, getEntrySetValues(targetName, key, value));
				}
				//lock sections, skipped for WiredTiger
				if(key != null && (key.equalsIgnoreCase("Global") || key.equalsIgnoreCase("MMAPV1Journal") || key.equalsIgnoreCase("Database") || key.equalsIgnoreCase("Collection") || key.equalsIgnoreCase("Metadata") || key.equalsIgnoreCase("oplog")) && !targetName.equalsIgnoreCase("WiredTiger")) 
				{ 
					// Lock groups are folded into one table under targetName. For example, locks
					// {Global: {acquireCount: {r: 10, w: 2}}} yields {locks:
					// {acquireCount:r:Global: 10, acquireCount:w:Global: 2}}. A targetName of
					// wiredTiger, in any case, never reaches this branch.
					Hashtable resource = (Hashtable) getLockEntrySetValues(targetName, key, value).getOrDefault(targetName, new Hashtable());
					commonHash.put(targetName, mergeHashtable((Hashtable) commonHash.getOrDefault(targetName, new Hashtable()), resource));
				}
			}
			
		} catch(Exception e) 
		{
			printOutStackTrace(methodName + " MongoDBBase Exception while getting server statistics for targetHost :" + targetHost, e); 
		}
		return commonHash;
	} // parseEntrySetValue()

	/**
	 * Flattens one section into a list stored under the section's own name. Known sections start
	 * with a fixed number of Integer -5 slots, so each named field lands at a set index as a
	 * string and omitted fields stay -5. Sections without preset slots collect every plain value
	 * in server order. For example, connections {current: 5, available: 95, totalCreated: 40}
	 * gives {connections: [5, 95]}.
	 */
	protected Hashtable getEntrySetValues(String key, Object value) 
	{
		String methodName = methodNameTemplate("getEntrySetValues");
		Hashtable commonHash = new Hashtable();
		String value2 = null;
		
		try
		{
			Iterator subIt = (BasicDBObject.parse(value.toString())).entrySet().iterator();
			ArrayList subArrayList = new ArrayList();
			
			// Each slot count here must cover the highest index its branch below sets. Otherwise
			// ArrayList.set throws and the catch discards the whole section.
			if(key != null && key.equalsIgnoreCase("cache")) 
			{
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
			}			
			else if(key != null && key.equalsIgnoreCase("transaction"))
			{
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
			}
			else if(key != null && key.equalsIgnoreCase("asserts"))
			{
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
			}			
			else if(key != null && key.equalsIgnoreCase("network"))
			{
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
			}
			else if(key != null && key.equalsIgnoreCase("connections"))
			{
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
			}
			else if(key != null && key.equalsIgnoreCase("cursor"))
			{
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
			}
			else if(key != null && key.equalsIgnoreCase("currentQueue"))
			{
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
			}
			else if(key != null && key.equalsIgnoreCase("opcounters"))
			{
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
			}
			else if(key != null && key.equalsIgnoreCase("activeClients"))
			{
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
			}
			else if(key != null && key.equalsIgnoreCase("concurrentTransactions"))
			{
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
			}
			else if(key != null && key.equalsIgnoreCase("mem"))
			{
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
			}
			else if(key != null && key.equalsIgnoreCase("extra_info"))
			{
				subArrayList.add(new String("-5"));
				subArrayList.add(new Integer(-5));
			}
			else if(key != null && key.equalsIgnoreCase("opcountersRepl"))
			{
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
			}
			else if(key != null && key.equalsIgnoreCase("thread-state"))
			{
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
			}
			else if(key != null && key.equalsIgnoreCase("thread-yield"))
			{
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
			}
			else if(key != null && key.equalsIgnoreCase("session"))
			{
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
				subArrayList.add(new Integer(-5));
			}
			
			while(subIt.hasNext())
			{	
				Map.Entry<String,Object> mapElement2 = (Map.Entry<String,Object>)subIt.next(); 
				String key2 = mapElement2.getKey();
				Object value2Array = mapElement2.getValue();
				
				// Nested groups: open fills slots 1 and 2 (noTimeout, total); write fills 0 to 2
				// and read fills 3 to 5 (out, available, totalTickets); members of timeMs are
				// appended. For example, concurrentTransactions {write: {out: 0, available: 128,
				// totalTickets: 128}, read: {...}} fills all six slots.
				if(key2 != null && (key2.equalsIgnoreCase("timeMs") || key2.equalsIgnoreCase("open") || key2.equalsIgnoreCase("read") || key2.equalsIgnoreCase("write"))) 
				{
					for (Entry<String, Object> arrIt2 : ((BasicDBObject)value2Array)
							.entrySet()) 
					{
						String key3 = arrIt2.getKey();
						String value3 = arrIt2.getValue().toString();
						
						if(key2.equalsIgnoreCase("open"))
						{
							if(key3 != null && key3.equalsIgnoreCase("noTimeout"))
							{
								subArrayList.set(1, value3);
							}
							else if(key3 != null && key3.equalsIgnoreCase("total")) {
								subArrayList.set(2, value3);
							}
							
						}
						else if(key2.equalsIgnoreCase("write"))
						{
							if(key3 != null && key3.equalsIgnoreCase("out"))
							{
								subArrayList.set(0, value3);
							}
							else if(key3 != null && key3.equalsIgnoreCase("available"))
							{
								subArrayList.set(1, value3);
							}
							else if(key3 != null && key3.equalsIgnoreCase("totaltickets"))
							{
								subArrayList.set(2, value3);
							}
						}
						else if(key2.equalsIgnoreCase("read")) 
						{
							if(key3 != null && key3.equalsIgnoreCase("out"))
							{
								subArrayList.set(3, value3);
							}
							else if(key3 != null && key3.equalsIgnoreCase("available"))
							{
								subArrayList.set(4, value3);
							}
							else if(key3 != null && key3.equalsIgnoreCase("totaltickets"))
							{
								subArrayList.set(5, value3);
							}
						}
						else {
							subArrayList.add(value3);
						}
					} //end for (Entry<String, Object> arrIt2 : ((BasicDBObject) value2Array)
				}
				else
				{
					if(value2Array != null)
					{
						value2 = value2Array.toString(); 
						// storageEngine reports only its name entry, returned at once; for example
						// {name: wiredTiger, ...} gives {storageEngine: wiredTiger}.
						if(key.equalsIgnoreCase("storageEngine")) 
						{
							//only the engine name is reported
							if(key2 != null && (key2.equalsIgnoreCase("dropPendingIdents") || !key2.equalsIgnoreCase("name"))) {
								continue;
							}
							commonHash.put(key, value2);
							return commonHash;
						}
						else if(key.equalsIgnoreCase("extra")) 
						{
							// The extra section returns just its first plain non-null entry, under
							// that entry's own key.
							commonHash.put(key2, value2);
							return commonHash;
						}
						else if(key.equalsIgnoreCase("systemlog") && key2.equalsIgnoreCase("path"))
						{
							// For systemLog, the path entry alone is returned as soon as it is
							// seen; entries before it went into a list that is then discarded.
							commonHash.put(key2, value2);
							return commonHash;
						}
						else if(key.equalsIgnoreCase("transaction")) 
						{
							if(key2 != null && key2.equalsIgnoreCase("transaction begins"))
							{
								subArrayList.set(0, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("transaction checkpoint max time (msecs)"))
							{
								subArrayList.set(1, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("transaction checkpoint min time (msecs)"))
							{
								subArrayList.set(2, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("transaction checkpoint most recent time (msecs)"))
							{
								subArrayList.set(3, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("transactions committed"))
							{
								subArrayList.set(4, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("transactions rolled back"))
							{
								subArrayList.set(5, value2);
							}
							else {
								// continue leaves unlisted fields out. Branches without a final
								// else, such as cache, simply ignore them.
								continue;
							}
						}
						else if(key.equalsIgnoreCase("cache"))
						{
							
							if(key2 != null && key2.equalsIgnoreCase("bytes currently in the cache"))
							{
								subArrayList.set(0, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("maximum bytes configured"))
							{
								subArrayList.set(1, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("modified pages evicted"))
							{
								subArrayList.set(2, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("pages read into cache"))
							{
								subArrayList.set(3, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("pages written from cache"))
							{
								subArrayList.set(4, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("tracked dirty bytes in the cache"))
							{
								subArrayList.set(5, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("tracked dirty pages in the cache"))
							{
								subArrayList.set(6, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("unmodified pages evicted"))
							{
								subArrayList.set(7, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("application threads page read from disk to cache count"))
							{
								subArrayList.set(8, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("application threads page read from disk to cache time (usecs)"))
							{
								subArrayList.set(9, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("application threads page write from cache to disk count"))
							{
								subArrayList.set(10, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("application threads page write from cache to disk time (usecs)"))
							{
								subArrayList.set(11, value2);
							}
						}
						else if(key.equalsIgnoreCase("asserts"))
						{
							if(key2 != null && key2.equalsIgnoreCase("regular"))
							{
								subArrayList.set(0, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("warning"))
							{
								subArrayList.set(1, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("msg"))
							{
								subArrayList.set(2, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("user"))
							{
								subArrayList.set(3, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("rollovers"))
							{
								subArrayList.set(4, value2);
							}
							else {
								continue;
							}
						}
						else if(key.equalsIgnoreCase("network"))
						{
							if(key2 != null && key2.equalsIgnoreCase("bytesIn"))
							{
								subArrayList.set(0, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("bytesOut"))
							{
								subArrayList.set(1, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("numRequests"))
							{
								subArrayList.set(2, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("numSlowDNSOperations"))
							{
								subArrayList.set(3, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("numSlowSSLOperations"))
							{
								subArrayList.set(4, value2);
							}
							else {
								continue;
							}
						}
						else if(key.equalsIgnoreCase("connections"))
						{
							if(key2 != null && key2.equalsIgnoreCase("current"))
							{
								subArrayList.set(0, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("available"))
							{
								subArrayList.set(1, value2);
							}
							else {
								continue;
							}
						}
						else if(key.equalsIgnoreCase("cursor"))
						{
							if(key2 != null && key2.equalsIgnoreCase("timedOut")) {
								subArrayList.set(0, value2);
							}
							else
								continue;
						}
						else if(key.equalsIgnoreCase("currentQueue"))
						{
							if(key2 != null && key2.equalsIgnoreCase("total")) {
								subArrayList.set(0, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("readers")) {
								subArrayList.set(1, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("writers")) {
								subArrayList.set(2, value2);
							}
							else {
								continue;
							}
						}
						else if(key.equalsIgnoreCase("opcounters"))
						{
							if(key2 != null && key2.equalsIgnoreCase("insert")) {
								subArrayList.set(0, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("query")) {
								subArrayList.set(1, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("update")) {
								subArrayList.set(2, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("delete")) {
								subArrayList.set(3, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("getmore")) {
								subArrayList.set(4, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("command")) {
								subArrayList.set(5, value2);
							}
							else
								continue;
						}
						else if(key.equalsIgnoreCase("activeClients"))
						{
							if(key2 != null && key2.equalsIgnoreCase("total")) {
								subArrayList.set(0, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("readers")) {
								subArrayList.set(1, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("writers")) {
								subArrayList.set(2, value2);
							}
							else
								continue;
						}
						else if(key.equalsIgnoreCase("mem"))
						{
							if(key2 != null && key2.equalsIgnoreCase("bits")) {
								subArrayList.set(0, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("resident")) {
								subArrayList.set(1, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("virtual")) {
								subArrayList.set(2, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("supported")) {
								subArrayList.set(3, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("mapped")) {
								subArrayList.set(4, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("mappedWithJournal")) {
								subArrayList.set(5, value2);
							}
							else 
								continue;
						}
						else if(key.equalsIgnoreCase("extra_info"))
						{
							if(key2 != null && key2.equalsIgnoreCase("heap_usage_bytes")) {
								subArrayList.set(0, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("page_faults")) {
								subArrayList.set(1, value2);
							}
							else
								continue;
						}
						else if(key.equalsIgnoreCase("opcountersRepl"))
						{
							if(key2 != null && key2.equalsIgnoreCase("insert")) {
								subArrayList.set(0, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("query")) {
								subArrayList.set(1, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("update")) {
								subArrayList.set(2, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("delete")) {
								subArrayList.set(3, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("getmore")) {
								subArrayList.set(4, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("command")) {
								subArrayList.set(5, value2);
							}
							else
								continue;
						}
						else if(key.equalsIgnoreCase("thread-state"))
						{
							if(key2 != null && key2.equalsIgnoreCase("active filesystem fsync calls")) {
								subArrayList.set(0, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("active filesystem read calls")) {
								subArrayList.set(1, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("active filesystem write calls")) {
								subArrayList.set(2, value2);
							}
							else
								continue;
						}
						else if(key.equalsIgnoreCase("thread-yield"))
						{
							if(key2 != null && key2.equalsIgnoreCase("application thread time evicting (usecs)")) {
								subArrayList.set(0, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("application thread time waiting for cache (usecs)")) {
								subArrayList.set(1, value2);
							}
							else
								continue;
						}
						else if(key.equalsIgnoreCase("session"))
						{
							if(key2 != null && key2.equalsIgnoreCase("table alter failed calls")) {
								subArrayList.set(0, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("table alter successful calls")) {
								subArrayList.set(1, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("table alter unchanged and skipped")) {
								subArrayList.set(2, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("table compact failed calls")) {
								subArrayList.set(3, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("table compact successful calls")) {
								subArrayList.set(4, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("table create failed calls")) {
								subArrayList.set(5, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("table create successful calls")) {
								subArrayList.set(6, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("table drop failed calls")) {
								subArrayList.set(7, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("table drop successful calls")) {
								subArrayList.set(8, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("table rename failed calls")) {
								subArrayList.set(9, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("table rename successful calls")) {
								subArrayList.set(10, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("table salvage failed calls")) {
								subArrayList.set(11, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("table salvage successful calls")) {
								subArrayList.set(12, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("table truncate failed calls")) {
								subArrayList.set(13, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("table truncate successful calls")) {
								subArrayList.set(14, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("table verify failed calls")) {
								subArrayList.set(15, value2);
							}
							else if(key2 != null && key2.equalsIgnoreCase("table verify successful calls")) {
								subArrayList.set(16, value2);
							}
							else
								continue;
						}
						else
							subArrayList.add(value2);
					} // if(value2Array != null)

				} // else if(key2 != null && key2.equalsIgnoreCase("timeMs") || key2.equalsIgnoreCase("open") || key2.equalsIgnoreCase("read") || key2.equalsIgnoreCase("write")) 

			} //while(subIt.hasNext()) 
			
			// Reached only when no early return fired, giving {section: list}. Sections with no
			// named branch, such as dur or systemLog without a path, hold every plain value in the
			// order the server sent them.
			commonHash.put(key, subArrayList);
			
		}catch(Exception ex) 
		{
			printOutStackTrace(methodName + " MongoDBBase Exception while getting server statistics for targetHost :" + targetHost, ex); 
		}
		
		return commonHash;
		
	}
	
	/**
	 * Pulls time and count out of one group and appends them, in that order, to the shared
	 * measureList, which is then filed under targetName in topMongoOperationHash. The return value
	 * is {Top: topMongoOperationHash}. For example, total {time: 120, count: 3} followed by
	 * queries {time: 40, count: 1} gives [120, 3, 40, 1].
	 */
	protected Hashtable getEntrySetValues(String targetName, String key, Object value) 
	{
		String methodName = methodNameTemplate("getEntrySetValues");
		String time = null;
		String count = null;
		Hashtable commonHash = new Hashtable();
		
		try
		{
			for (Entry<String, Object> arrIt : (BasicDBObject.parse(value.toString())
					.entrySet())) 
			{
				String key2 = arrIt.getKey();
				
				if(key2.equalsIgnoreCase("time")) 
				{
					time = arrIt.getValue().toString();
				}
				else if(key2.equalsIgnoreCase("count")) 
				{
					count = arrIt.getValue().toString();
				}
			}
			
			// A missing time or count is simply not added, so later pairs shift left in the list.
			if(time != null)
				measureList.add(time);
			
			if(count != null)
				measureList.add(count);
			
			// Every call re-puts the same list and table objects, so repeated calls for one
			// namespace just grow the list.
			topMongoOperationHash.put(targetName, measureList);
			commonHash.put("Top", topMongoOperationHash);
			
		}catch(Exception ex) 
		{
			printOutStackTrace(methodName + " MongoDBBase Exception while getting server statistics for targetHost :" + targetHost, ex); 
		}
		return commonHash;
	}
	
	//get lock information like time, count etc. 
	protected Hashtable getLockEntrySetValues(String targetName, String key, Object value) 
	{
		// Flattens a lock group two levels deep into keys of the form subgroup:mode:section, for
		// example acquireCount:r:Global -> 10, and returns them under targetName. Every subgroup
		// value must be a document: a plain value throws ClassCastException, which the catch logs,
		// and an empty table is returned.
		String methodName = methodNameTemplate("getLockEntrySetValues");
		Hashtable commonHash = new Hashtable();
		
		try
		{
			Hashtable subhash = new Hashtable();
			Iterator subIt = (BasicDBObject.parse(value.toString())).entrySet().iterator();
			Hashtable lockHash = new Hashtable();
			
			while(subIt.hasNext()) 
			{
				subhash = new Hashtable();
				Map.Entry<String,Object> mapElement2 = (Map.Entry<String,Object>)subIt.next(); 
				String key2 = mapElement2.getKey();
				Object value2Array = mapElement2.getValue();
				
				for (Entry<String, Object> arrIt2 : ((BasicDBObject)value2Array)
						.entrySet()) 
				{
					String key3 = arrIt2.getKey();
					String value3 = arrIt2.getValue().toString();
					
					if(value3 != null) {
						lockHash.put(key2 + COLONS + key3 + COLONS + key, value3);
					}
				}
			}
			commonHash.put(targetName, lockHash);
		}catch(Exception ex)
		{
			printOutStackTrace(methodName + " MongoDBBase Exception while getting server statistics for targetHost :" + targetHost, ex); 
		}
		return commonHash;
		
	}

	/**
	 * Re-renders text in the pattern below as dd/MM/yyyy HH:mm:ss, using the JVM's default locale
	 * for names and default time zone for the output. Text that fails to parse, or null, gives
	 * null.
	 */
	public String dateFormat(String command_date)
	{
		String methodName = methodNameTemplate("dateFormat");
		String dateF = null;
		
		try
		{
			//Inputs like this, Sun Jun 04 07:34:19 EDT 2017
			SimpleDateFormat ft =  new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy");

			Date d1 = ft.parse(command_date);
			
			SimpleDateFormat ft2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			dateF = ft2.format(d1);
		} catch(Exception ex) {
			printOutStackTrace(methodName + " MongoDBBase Exception while convert dateFormat", ex); 
		}
		return dateF;
	} // dateFormat()
	
	//percent-encode a user info part of the URI (a space as %20: the driver reads + as itself)
	static String encodeUriPart(String value) {
		// URLEncoder also turns @ into %40 and : into %3A, so credentials cannot split the
		// user:password@host layout; for example, a b@c becomes a%20b%40c. Every JVM supports
		// UTF-8, so the fallback that returns the raw text is not expected to run.
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	//return mongoDB URI stirng
	protected String genURIString(String dbName, String ip2, String port2) {
		
		String methodName = methodNameTemplate("genURIString");
		String uri = "";
		String password = "";
		String password2 = "";

		// SCRAM takes this branch only while atlas_uri is NONE; with an atlas_uri set it drops to
		// the final else, which adds credentials only when userName is non-empty.
		if((authMechanism.equalsIgnoreCase("SCRAM-SHA-256") || authMechanism.equalsIgnoreCase("SCRAM-SHA-1")) && atlasUri.equalsIgnoreCase(NONE)) {
			
			uri = "mongodb://" + encodeUriPart(userName) + ":" + encodeUriPart(passWord) + "@" + ip2 + ":" + port2 + "/?authSource=" + dbName + "&"+ "authMechanism=" + authMechanism;
		}
		else if(authMechanism.equalsIgnoreCase("MONGODB-AWS")) {		
		
			//example : mongodb://<access_key_id>:<secret_access_key>@$<atlas_uri>/?authMechanism=MONGODB-AWS
			uri = "mongodb://" + awsKeyId + ":" + awsSecretKey + "@" + atlasUri + "?authMechanism=" + authMechanism;
			
		}
		else if(authMechanism.equalsIgnoreCase("MONGODB-X509")) 
		{		
			//example : mongodb://CN=myName,OU=myOrgUnit,O=myOrg,L=myLocality,ST=myState,C=myCountry@localhost:27017/?authSource=$external&authMechanism=MONGODB-x509
			
			//get common URI 
			uri = "mongodb://" + ip2 + ":" + port2;
			
			//applied cert file information 
			uri = uri + "/?authSource=$external&authMechanism=" + authMechanism + "&tls=true";		
			
		}
		else if(authMechanism.equalsIgnoreCase("GSSAPI")) 
		{		
			//get common URI 
			uri = "mongodb://" + encodeUriPart(userName) + "@" + ip2 + ":" + port2;
			
			//applied other information 
			uri = uri + "/?authSource=$external&authMechanism=" + authMechanism;
		}
		else if(authMechanism.equalsIgnoreCase("PLAIN")) 
		{		
			//example : mongodb://<PLAIN_USER>:<PLAIN_PASS>@<host>:$<port>/?authSource=<authenticateDB>&authMechanism=PLAIN
			
			//get common URI 
			uri = "mongodb://" + encodeUriPart(userName) + ":" + encodeUriPart(passWord) + "@" + ip2 + ":" + port2;
			
			//applied other information 
			uri = uri + "/?authSource=$external&authMechanism=" + authMechanism;
		}
		else 
		{
			//other mechanisms (and SCRAM with an atlas uri set)
			//get common URI 
			uri = "mongodb://" + (userName.length() == 0 ? "" : encodeUriPart(userName) + ":" + encodeUriPart(passWord) + "@") + ip2 + ":" + port2;
			
			//applied other information 
			uri = uri + "/?authSource=" + dbName;
			
		} // if(authMechanism.equalsIgnoreCase("SCRAM-SHA-256")) , 
		
		// Every branch already has a ? query, so & joins the option, and the raw ssl text is the
		// value. MONGODB-X509 is excluded because its branch put tls=true in already.
		if(isMongoSSLEnabled && !authMechanism.equalsIgnoreCase("MONGODB-X509"))
		{
			//MONGODB-X509 already carries tls=true
			uri = uri + "&tls=" + ssl;			
		}
		
		//mask for URI-password and print URL information 
		if(uri.indexOf(":") > -1 && uri.indexOf("//") > -1 && uri.indexOf("@") > -1) 
		{
			// The text between // and @ is taken as the userinfo, and everything after its first
			// colon as the password to hide; with no colon, as for GSSAPI, the whole user name is
			// replaced. A URI without @ is not logged, and the returned uri is the unreplaced one.
			password = uri.substring(uri.indexOf("//") + 2, uri.indexOf("@"));
			password2 = password.substring(password.indexOf(":") + 1, password.length());
			
			if(uri.indexOf(password2) > -1) {
				String encrypet_password = com.eg.EgCrypt.encrypt(password2);
				String pwd_uri = uri.replace(password2, encrypet_password);
				
				printOut(methodName + " FINAL URI String for MongoDB : encrypted " + pwd_uri + " targetHost :" + targetHost); 				
			}
		}
		return uri;
		
	}
	
	//return mongoDB client Object
	protected MongoClient getDBClient(String mongoIPNode, String uri) {
		
		// Creates a client for one node. With TLS off and a mechanism other than MONGODB-X509 it
		// uses the URI alone; otherwise it adds an SSLContext built from the certificate tables. A
		// session is opened and closed right after creation. Any exception from either step closes
		// the client and returns null, which makes execute end the pass.
		String methodName = methodNameTemplate("getDBClient");
		MongoClient client = null;
		
		//check for SSL in case of MONGODB-x509 auth mechanism 
		if(!isMongoSSLEnabled && !authMechanism.equalsIgnoreCase("MONGODB-X509"))
		{
			//when NON-SSL
			try 
			{

				client = MongoClients.create(uri);
				
				//open and close a session to verify the connection
				client.startSession().close();
				
				printOut(methodName + " Connected successfully to server. (Non-SSL) targetNode :" + mongoIPNode);

			} catch(Exception e1) 
			{
				if(client != null) {
					client.close();
					client = null;
				}
				printOutStackTrace(methodName + " Occurred Exception while create MongoClients Object "
						+ " targetNode :+targetNode", e1); 
			}
		}
		else //SSL or MONGODB-X509 : use an SSLContext built from the configured certificates
		{
			try
			{
				
				// Looked up by the node's host:port; getSSLContext falls back to the one stored
				// entry when each table holds exactly one.
				SSLContext sslContext = this.getSSLContext(mongoIPNode);
				
				// The connection string is applied first and the SSL context after, so the context
				// given here is the one the driver's SSL settings carry.
				MongoClientSettings settings = MongoClientSettings.builder()
						.applyConnectionString(new ConnectionString(uri))
						.applyToSslSettings(builder -> builder.context(sslContext))
						.build();
				try
				{
					client = MongoClients.create(settings);
				
					//open and close a session to verify the connection
					client.startSession().close();
					
					printOut(methodName + " Connected successfully to server. (SSL) : targetNode ::" + mongoIPNode);

				} catch(Exception e1) 
				{
					if(client != null) {
						client.close();
						client = null;
					}
					printOutStackTrace(methodName + " Occurred Exception while create MongoClients Object "	+ " targetNode ::" + mongoIPNode, e1); 
				}
				
			}catch(Exception e)
			{
				if(client != null) {
					client.close();
					client = null;
				}
				printOutStackTrace(methodName + " Failed to generate SSLContext. ", e);
			}
		} // if(!authMechanism.equalsIgnoreCase("MONGODB-X509"))
		
		return client;
	}
	
	//return mongoDB client Object
	MongoClient getDBClientNew(String mongoIPNode, String uri) {
		
		// Same client selection as getDBClient, but without the session round trip and without
		// closing on failure, so server problems show up only when the first command runs.
		// Creation failures still return null.
		String methodName = methodNameTemplate("getDBClient");
		MongoClient client = null;
		
		//check for SSL in case of MONGODB-x509 auth mechanism 
		if(!isMongoSSLEnabled && !authMechanism.equalsIgnoreCase("MONGODB-X509"))
		{
			//when NON-SSL
			try 
			{
				client = MongoClients.create(uri);
				
				printOut(methodName + " Connected successfully to server. (Non-SSL) targetNode :" + mongoIPNode);

			} catch(Exception e1) 
			{
				printOutStackTrace(methodName + " Occurred Exception while create MongoClients Object "
						+ " targetNode :+targetNode", e1); 
			}
		}
		else //SSL or MONGODB-X509 : use an SSLContext built from the configured certificates
		{
			try
			{
				
				SSLContext sslContext = this.getSSLContext(mongoIPNode);
				
				MongoClientSettings settings = MongoClientSettings.builder()
						.applyConnectionString(new ConnectionString(uri))
						.applyToSslSettings(builder -> builder.context(sslContext))
						.build();
				try
				{
					client = MongoClients.create(settings);
					
					printOut(methodName + " Connected successfully to server. (SSL) : targetNode ::" + mongoIPNode);

				} catch(Exception e1) 
				{
					printOutStackTrace(methodName + " Occurred Exception while create MongoClients Object "	+ " targetNode ::" + mongoIPNode, e1); 
				}
				
			}catch(Exception e)
			{
				printOutStackTrace(methodName + " Failed to generate SSLContext. ", e);
			}
		} // if(!authMechanism.equalsIgnoreCase("MONGODB-X509"))
		
		return client;
	}
	
	protected String genMongoShellCommand(String mongoIPNode, String portNo, String command) 
	{
		String methodName = methodNameTemplate("genCommandForMongoDB");
		String results = "";
		
		//mongo [option] [login credential] [host address] [additional command]
		results = "mongo mongodb://" + mongoIPNode + ":" + portNo + " --eval " + command;
		
		return results;
		
	}
	
	//execute command through MongoClient Object , when you not use shell command 
	protected JSONObject executeDBCommand(MongoClient mongoClient, String targetDBName, String command) 
	{
		// Runs {command: 1} against targetDBName, for example {serverStatus: 1}, renders the reply
		// as JSON with DATES_AS_MILLIS and parses it with json-simple. A MongoException is logged
		// and an empty JSONObject returned, which callers treat as no data. getDatabase sits
		// outside the try, so a null client throws NullPointerException to the caller.
		String methodName = methodNameTemplate("executeDBCommand");
		JSONObject resultJSON = new JSONObject();
		
		printOut(methodName + " Called executeDBCommand method for MongoDBClient Object command. not for shell command");
		
		printOut(methodName + " target commandString is [ " + command + " ]");
		
		//execute command 
		MongoDatabase db = mongoClient.getDatabase(targetDBName);

		try 
		{
			// json-simple parses whole numbers as Long and decimals as Double; DATES_AS_MILLIS
			// makes dates arrive as {$date: number} objects it can read.
			Document dbObject = db.runCommand(new BsonDocument(command, new BsonInt64(1)));
			printOut(methodName + " Document type commandResult : " + dbObject);					
			
			//convert JSONObject type 
			resultJSON = convertStringToJSONObject(dbObject.toJson(DATES_AS_MILLIS));	
			printOut(methodName + " finaly result JSON data (resultJSONStr) - inside try part : " + resultJSON);
			
		} catch (MongoException me) 
		{ 
			String exceptionStr = me.toString();
			// A server started without replication answers replSetGetStatus with this error on
			// every pass, so it is reported as info, throttled by msgLogCounter, instead of as a
			// stack trace.
			if(exceptionStr.contains("NoReplicationEnabled") || exceptionStr.contains("not running with --replSet")) {
				if(msgLogCounter > 3 || msgLogCounter == 0) {
					putInfoMessageToLogfile(" Replication not enabled for the targetHost :" + targetHost);
				}
				msgLogCounter++;
			}else
			printOutStackTrace(methodName + " MongoDBBase Exception while execute command for targetHost :" + targetHost, me); 
			
		}
		
		printOut(methodName + " finaly reult JSON data (resultJSONStr) : " + resultJSON);
		
		return resultJSON;
	}
	
	/**
	 * Runs a mongo shell command either locally or over SSH and returns its output split into
	 * non-empty items. The shell always targets the targetHost and portNo fields; the external*
	 * parameters only decide where the command runs in agentless mode.
	 */
	protected ArrayList executeShellCommand(String externalIP, int externalPort, String externalUser, String externalPWD, String command) 
	{
		String methodName = methodNameTemplate("executeShellCommand");
		printOut(methodName + " execute() called executeShellCommand for executing mongo shell command");
		
		String fullCommand = genMongoShellCommand(targetHost, portNo, command);
		printOut(methodName + " default command : " + fullCommand);
		
		//applied SSL parameters 
		if(ssl.equalsIgnoreCase("true")) 
		{
			printOut(methodName + " ssl is true");
			// Only an ssl value of true, in any case, adds these TLS flags, with the client and CA
			// PEM paths read in the constructor.
			String tempCommand = fullCommand + " --tls --tlsCertificateKeyFile " + clientPemFile + " --tlsCAFile " + caPemFile;
			
			//resolve SSL - self signed certificate error. 
			fullCommand = tempCommand + " --tlsAllowInvalidHostnames";
		}
		
		printOut(methodName + " Generated command for execute on Mongo Shell : " + fullCommand);
		
		//execute command 
		String shellOutput = null;
		ArrayList outputArr = new ArrayList();
		//agent based : run the command locally
		if(!meAgentless)
		{
			// Only the first element from getExecOutputLines is used, split on comma-space. An
			// empty result list throws IndexOutOfBoundsException, which this branch does not
			// catch.
			shellOutput = egutil.getExecOutputLines(fullCommand, collectionTimeout, fullCommand, false).get(0).toString();
			outputArr = convertStringToArray(shellOutput, ", ");			
			printOut(methodName + " Internal agent base [outputArr] :" + outputArr);
						
		} else {
			printOut(methodName + " In this case, need execute command as external type. will collect data using JSCH package");
			
			JSch jsch = null;

			Session session = null;
			Channel channel = null;
			StringBuffer sb = new StringBuffer();
			
			final int BUFFER_LENGTH = 1024;
			String buffer_result = "";

			byte[] tmp = new byte[BUFFER_LENGTH];

			try 
			{
				jsch = new JSch();
				// Logs in with password authentication on externalPort.
				session = jsch.getSession(externalUser, externalIP, externalPort);
				session.setPassword(externalPWD);

				Properties properties = new Properties();
				properties.put("StrictHostKeyChecking", "no");
				session.setConfig(properties);

				session.connect();
				
				channel = session.openChannel("exec");

										
				((ChannelExec)channel).setPty(false);
				((ChannelExec)channel).setCommand(fullCommand);
				channel.connect();
				
				InputStream in = channel.getInputStream();

				int i = 0;

				// Reads stdout in 1024-byte chunks until read returns -1 at end of stream, after
				// the remote command closes its output. Bytes are decoded with the platform
				// charset.
				while( (i = in.read(tmp, 0, tmp.length)) >0 ) 
				{
					sb.append(new String(tmp, 0, i));
				}
				
				buffer_result = sb.toString();
				
				// Disconnected and nulled on success, so the finally block only acts after an
				// exception.
				channel.disconnect();
				session.disconnect();
				session = null;
				channel = null;

			} catch (MongoException | JSchException | IOException ex) 
			{
				// Only these exception types are caught; on them buffer_result stays empty and an
				// empty list is returned.
				printOutStackTrace(methodName + " Occurred Exception while executing MongoDB extend(shell) command ", ex); 
			}
			finally
			{
				if(channel != null)
					channel.disconnect();

				if(session != null)
					session.disconnect();
			}
			
			outputArr = convertStringToArray(buffer_result, "\n");
			printOut(methodName + " External agent base [outputArr] :" + outputArr);
		} //end if(!external) - else statement
		
		return outputArr;
		
	}
	
	//manage CA cert file per replSet node
	protected void genCertHash(String rsSetNodeName, String caCertFile, String clientCertFile, String clientCertPwd) {

		// Records the certificate paths and keystore password for TLS under a node name. With NONE
		// or an empty name they are filed under targetHost:portNo; a single name without commas
		// files them under that name. Hashtable rejects null, so a null path or password throws
		// NullPointerException; the catch logs it and that node gets no entries.
		String methodName = methodNameTemplate("genCertHash");

		try 
		{
			if(!rsSetNodeName.equalsIgnoreCase("") && !rsSetNodeName.equalsIgnoreCase(NONE) && rsSetNodeName != "") 
			{
				//comma separated node names with matching comma separated cert files / passwords
				if(!rsSetNodeName.equalsIgnoreCase(NONE) && rsSetNodeName != "" && !rsSetNodeName.contains(",")) 
				{
					rsSetCACertHash.put(rsSetNodeName, caCertFile);
					rsSetClientCertHash.put(rsSetNodeName, clientCertFile);
					rsSetCertPassHash.put(rsSetNodeName, clientCertPwd);
				}			
				else if(!rsSetNodeName.equalsIgnoreCase(NONE) && rsSetNodeName != "" && rsSetNodeName.contains(",")) 
				{
					String[] rsSetNodeNames = rsSetNodeName.split(",");
					String[] caCertFiles = caCertFile.split(",");
					String[] clientCertFiles = clientCertFile.split(",");
					String[] clientCertPwds = clientCertPwd.split(",");
					
					for(int i = 0; i < rsSetNodeNames.length; i++) 
					{
						if(rsSetNodeNames[i].trim() != "" && rsSetNodeNames[i].trim() != null && rsSetNodeNames[i].trim().equalsIgnoreCase("") && rsSetNodeNames[i].trim().length() > 0) {
							String nodeName = rsSetNodeNames[i];
							String caCertFileElement = caCertFiles[i].trim();
							String clientCertFileElement = clientCertFiles[i].trim();
							String clientCertPwdElement = clientCertPwds[i].trim();
							
							rsSetCACertHash.put(nodeName, caCertFileElement);
							rsSetClientCertHash.put(nodeName, clientCertFileElement);
							rsSetCertPassHash.put(nodeName, clientCertPwdElement);
						}
					}
				}
				else {
					printOut(methodName + " ERROR : MongoDBBase occurred unexpected exception while generate Hashtable that incldue certification information for SSL. ");
				}

			} 
			else 
			{
				//single node
				String nodeName = targetHost + COLONS + portNo;
				rsSetCACertHash.put(nodeName, caCertFile);
				rsSetClientCertHash.put(nodeName, clientCertFile);
				rsSetCertPassHash.put(nodeName, clientCertPwd);
			}

		} catch (Exception ex) 
		{
			printOutStackTrace(methodName + " MongoDBBase Exception while generate Hashtable that incldue certification information for SSL. ", ex); 
		}
	}
	
	/**
	 * Builds a TLS context whose key managers come from the node's PKCS12 client keystore and
	 * whose trust store holds only the node's CA certificate. Any failure is logged and null
	 * returned, including a node with no entries, whose null path fails FileInputStream.
	 * getDBClient hands that value to the driver settings as is.
	 */
	protected SSLContext getSSLContext(String rsnodeName) throws IOException, CertificateException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException, UnrecoverableKeyException
	{
		String methodName = methodNameTemplate("getSSLContext");
		
		// With exactly one entry in each table, that entry serves every node, whatever name was
		// asked for.
		if(rsSetCACertHash.size() == 1 && rsSetClientCertHash.size() == 1 && rsSetCertPassHash.size() == 1)
		{
			Iterator iter = rsSetCACertHash.keySet().iterator();
			rsnodeName = (String)iter.next();
		}
		
		//get CA certificate, Client certificate information 
		String caPemFile = (String)rsSetCACertHash.get(rsnodeName);
		String pemFile = (String)rsSetClientCertHash.get(rsnodeName);
		String pemFilePass = (String)rsSetCertPassHash.get(rsnodeName);
		
		SSLContext sslContext = null;
		
		try
		{
			FileInputStream fis = new FileInputStream(caPemFile);
			FileInputStream fisJks = new FileInputStream(pemFile);
			
			//client certificate : PKCS12
			KeyStore keyStore = KeyStore.getInstance("PKCS12"); 
			// The keystore password is also used as the key password, so the two must be the same.
			keyStore.load(fisJks, pemFilePass.toCharArray());
			
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, pemFilePass.toCharArray());
			KeyManager[] kms = kmf.getKeyManagers();
			
			CertificateFactory cf = CertificateFactory.getInstance("X509");
			X509Certificate ca = (X509Certificate) cf.generateCertificate(fis);
			KeyStore truststore = KeyStore.getInstance(KeyStore.getDefaultType());
			
			// load(null) creates an empty in-memory keystore, so the CA can be added as the single
			// trusted entry.
			truststore.load(null);
			truststore.setCertificateEntry("caCert", ca);
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init(truststore);
			
			sslContext = SSLContext.getInstance("TLS");
			sslContext.init(kms, trustManagerFactory.getTrustManagers(), null);
			
		}catch(Exception ex) 
		{
			printOutStackTrace(methodName + " MongoDBBase Exception while generate SSLContext ", ex); 
		}
		
		return sslContext;
	}

	//merge two Hashtable
	protected Hashtable mergeHashtable(Hashtable anotherHash, Hashtable additionalHash)
	{
		// Copies additionalHash into anotherHash and returns anotherHash, so the first argument is
		// changed in place and later keys win. For example, {a:1, b:2} merged with {b:3, c:4}
		// gives {a:1, b:3, c:4}. When anotherHash is null and additionalHash has entries, put
		// throws, and the catch returns additionalHash itself.
		String methodName = methodNameTemplate("mergeHashtable");
		
		try {
			if(anotherHash != null && !anotherHash.isEmpty() && anotherHash.size() > 0) 
			{
				for (Enumeration totalGauge = additionalHash.keys(); totalGauge != null && totalGauge.hasMoreElements();)
				{              					    
					Object arrKey = totalGauge.nextElement();
					Object objectValue = additionalHash.get(arrKey);
					if(objectValue != null) {
						anotherHash.put(arrKey, objectValue);
					}
				}
			}
			else
			{
				if(additionalHash != null && !additionalHash.isEmpty() && additionalHash.size() > 0) 
				{
					for (Enumeration totalGauge = additionalHash.keys(); totalGauge != null && totalGauge.hasMoreElements();)
					{              					    
						Object arrKey = totalGauge.nextElement();
						Object objectValue = additionalHash.get(arrKey);
						anotherHash.put(arrKey, objectValue);
					}	
				}
			}
		}catch(Exception e) 
		{
			printOutStackTrace(methodName + " Occurred exception while merget two Hashtable in " + methodName + " method. ", e); 
			return additionalHash;
		}
		
		return anotherHash;
	
	} // mergeHashtable()
	
	//convert String to JSONArray 
	protected JSONArray convertStringToJSONArray(String jsonDataType) 
	{
		// Returns an empty array when the text does not parse, or when it parses to something
		// other than an array.
		String methodName = methodNameTemplate("convertStringToJSONArray");
		
		JSONArray dataArr = new JSONArray();
		
		try {
			dataArr = (JSONArray)new JSONParser().parse(jsonDataType); 
		} catch(Exception e) 
		{
			printOutStackTrace(methodName + "Exception while json Type String data convert to JSONArray in" + methodName + " method. ", e); 
		}
		
		return dataArr;
	
	} // convertStringToJSONArray()
	
	//convert String to JSONObject
	protected JSONObject convertStringToJSONObject(String dataString)
	{
		// Returns an empty object on a parse failure or a non-object result, and writes the
		// failing text to the log in full.
		String methodName = methodNameTemplate("convertStringToJSONObject");
		
		JSONObject object = new JSONObject();
		
		try {
			object = (JSONObject)new JSONParser().parse(dataString); 
		} catch(Exception e) 
		{
			printOutStackTrace(methodName + "Exception while json Type String data convert to JSONObject in" + methodName + " method. || dataString : " + dataString, e); 
		}
		
		return object;
		
	}
	
	/**
	 * Reads each named field as a double, in columnNames order, using 0.0 for text that does not
	 * parse; {a: 3, b: x} with [a, b] gives [3.0, 0.0]. A missing field makes toString throw
	 * NullPointerException, which is not caught here.
	 */
	protected ArrayList convertJSONObjectToArray(JSONObject jsonObject, String[] columnNames) 
	{
		String methodName = methodNameTemplate("convertJSONObjectToArray");
		
		ArrayList ad_Array = new ArrayList();
		String jsonValue = "";
		double ad_refined = 0.0;
		
		for(int k = 0; k < columnNames.length; k++)
		{
			jsonValue = jsonObject.get(columnNames[k]).toString();

			try 
			{				
				ad_refined = Double.parseDouble(jsonValue);

			} catch(Exception e) {
				logMessage = methodName + " Occurred error while parsing String to Double using Double.parseDouble(). set 0.0 as default";
				printOutStackTrace(logMessage, e);
				logMessage = "";
				ad_refined = 0.0;
			}
			ad_Array.add(new Double(ad_refined));
		}
		
		return ad_Array;
		
	}
	
	//convert String to ArrayList, will used for parsing upper process 
	protected ArrayList convertStringToArray(String tempString, String separator) 
	{
		// Splits on separator as a regular expression and drops empty items and items equal to
		// NULL in any case; a, , NULL, b with separator comma-space gives [a, b]. Null input is
		// caught and gives an empty list.
		String methodName = methodNameTemplate("convertStringToArray");
		
		ArrayList outputArr = new ArrayList();
		
		try
		{
			String[] tempStringArr = tempString.split(separator);
	
			for(int i = 0; i < tempStringArr.length; i++) 
			{
				if(tempStringArr[i] != "" && tempStringArr[i] != " " && 0 < tempStringArr[i].length() && !tempStringArr[i].equalsIgnoreCase("") && !tempStringArr[i].equalsIgnoreCase(NULL)) {
					outputArr.add(tempStringArr[i]);
				}
			}
		}catch(Exception e) 
		{
			printOutStackTrace("Exception while json Type String data convert to ArrayList in " + methodName + " method", e);
		}
		return outputArr;
		
	}
	
	/**
	 * Formats epoch milliseconds in the JVM default time zone; an invalid pattern is caught and
	 * gives an empty string.
	 */
	public String convertEpochToFormat(String format_str, long epoch_loc) 
	{
		String methodName = methodNameTemplate("convertEpochToFormat");
		String default_formatted_s = "";
		
		try {
			default_formatted_s = new SimpleDateFormat(format_str).format(new Date(epoch_loc));
		}catch(Exception ex) {
			printOutStackTrace(methodName + " Exception while epoch time to specific format.", ex);
		}
		return default_formatted_s;
	}
	
	//convert health status text to a number
	protected Double convertHealthStatus(String healthStr) {

		//	  	Yes, Up -> 1
		// 		No, Down -> 0
		//		other -> -1

		String methodName = methodNameTemplate("convertYesNo");

		Double default_val = 0.0;

		// The comparison is trimmed and case-insensitive, so " up " gives 1.0; null input throws
		// NullPointerException.
		if(healthStr.trim().equalsIgnoreCase("Yes") || healthStr.trim().equalsIgnoreCase("Up"))
			default_val = 1.0;
		else if(healthStr.trim().equalsIgnoreCase("No") || healthStr.trim().equalsIgnoreCase("Down"))
			default_val = 0.0;
		else
			default_val = -1.0;

		return default_val;
	}
	
	//convert - mongoDB node state information - STARTUP, PRIMARY .. etc.
	protected Double convertMongoNodeState(String nodeStateName) 
	{
		
		String methodName = methodNameTemplate("convertMongoNodeState");
		// Names are trimmed and compared ignoring case, so secondary gives 2.0.
		// getClusterNodeStatus sends the text null for a missing stateStr; it matches nothing and
		// stays 6.0.
		Double default_val = 6.0;

//		STARTUP (0)
//		PRIMARY (1)
//		SECONDARY (2)
//		RECOVERING (3)
//		UNKNOWN (4)
//		STARTUP2 (5)
//		ARBITER (7)
//		DOWN (8)
//		ROLLBACK (9)
//		REMOVED (10)
//		anything else (6)

		if(nodeStateName.trim().equalsIgnoreCase("STARTUP")) {
			default_val = 0.0;
		}
		else if(nodeStateName.trim().equalsIgnoreCase("PRIMARY")) {
			default_val = 1.0;
		}
		else if(nodeStateName.trim().equalsIgnoreCase("SECONDARY")) {
			default_val = 2.0;
		}
		else if(nodeStateName.trim().equalsIgnoreCase("RECOVERING")) {
			default_val = 3.0;
		}
		else if(nodeStateName.trim().equalsIgnoreCase("UNKNOWN")) {
			default_val = 4.0;
		}
		else if(nodeStateName.trim().equalsIgnoreCase("STARTUP2")) {
			default_val = 5.0;
		}
		else if(nodeStateName.trim().equalsIgnoreCase("UNKNOWN")) {
			default_val = 6.0;
		}
		else if(nodeStateName.trim().equalsIgnoreCase("ARBITER")) {
			default_val = 7.0;
		}
		else if(nodeStateName.trim().equalsIgnoreCase("DOWN")) {
			default_val = 8.0;
		}
		else if(nodeStateName.trim().equalsIgnoreCase("ROLLBACK")) {
			default_val = 9.0;
		}
		else if(nodeStateName.trim().equalsIgnoreCase("REMOVED")) {
			default_val = 10.0;
		}
		return default_val;
	} // convertMongoNodeState()
	
	
	//check JSONObject is having key or not , return true/false.
	protected boolean isJSONObjHasKey(JSONObject jsonObj, String keyName) 
	{
		String methodName = methodNameTemplate("isJSONObjHasKey");
		
		boolean isExisted = false;
		
		// A null or empty object counts as lacking the key.
		if(jsonObj != null && !jsonObj.isEmpty() && jsonObj.size() > 0)
		{
			if(jsonObj.containsKey(keyName)) {
				isExisted = true;
			}
		}
		
		return isExisted;
		
	}
	/**
	 * Applies the constructor's absent-value test: null, blank, NULL or NONE in any case returns
	 * true.
	 */
	protected boolean isStringNull(String str)
	{
		
		boolean isNull = false;
		
		if(str == null || str.trim().length() == 0 || str.equalsIgnoreCase(NULL) || str.equalsIgnoreCase(NONE)) {
			return true;
		}
		
		return isNull;
	}
	
	protected boolean isArrayListNull(ArrayList arrList) 
	{
		boolean isNull = false;
		
		if(arrList == null || arrList.isEmpty() || arrList.size() == 0) {
			isNull = true;
		}
		
		return isNull;
	}
	
	protected boolean isHashtableNull(Hashtable hashtable) 
	{
		boolean isNull = false;
		
		if(hashtable == null || hashtable.isEmpty() || hashtable.size() == 0) {
			isNull = true;
		}
		
		return isNull;
	}
	
	//check Hashtable is having key or not , return true/false.
	protected boolean isHashtableHasKey(Hashtable hashtable, String keyName) 
	{
		String methodName = methodNameTemplate("isHashtableHasKey");
		
		boolean isExisted = false;
		
		// A null table throws NullPointerException here.
		if(hashtable.containsKey(keyName)) {
			isExisted = true;
		}
		
		return isExisted;
		
	}
	
	//true only for a parsable, non-negative number
	protected boolean isConvertToDouble(String str) 
	{
		
		boolean result = true;
		double d = 0.0;
		
		try 
		{
		    // NaN parses but fails d >= 0.0, so it gives false, while -0.0 passes. Null throws
		    // NullPointerException rather than NumberFormatException and is not caught.
		    d = Double.parseDouble(str);
		    
		    if(!(d >= 0.0)) {
		    	return false;
		    }
		    
		} catch(NumberFormatException nfe) 
		{
		    result = false;
		}
		
		return result;
	}

	/**
	 * For example, execute becomes [execute] :, the prefix of every log line from that method.
	 */
	protected String methodNameTemplate(String methodName) 
	{
		return "[" + methodName + "]" + " :";
	} 

	//this is for support debug mode
	public void printOut(String debugMessage)
	{
		// Each debug message goes to the size-capped debug file first and then to stdout.
		printOut(debugMessage, true);
		
		System.out.println(" >> [ " + MY_SDF.format(new Date()) +  " ] : [ " + reportingName + " ] : [ " + entity + " ] : [ " + DEBUG + " ] : >> " + debugMessage);
		
	}
	
	public void printOut(String debugMessage, boolean moduleName)
	{
		// A size limit of zero or below skips the debug file.
		if(debugLogSizeLimitInBytes > 0)
		{
			debugLogToFile(">> [ " + MY_SDF.format(new Date()) +  " ] : [ " + reportingName + " ] : [ " + entity + " ] : [ " + DEBUG + " ] : >> " + debugMessage, debugLogSizeLimitInBytes);
		}
	}


	/**
	 * Every error goes to stdout, to the error log via logToErrorFile, and to the debug file when
	 * it is enabled; the info and warning variants below route the same way with their own tags.
	 */
	public void putErrorMessageToLogfile(String logMessage) 
	{

		//Error message print for both stdout and primary log file
		System.out.println(" >> [ " + MY_SDF.format(new Date()) +  " ] : [ " + reportingName + " ] : [ " + entity + " ] : [ " + ERROR + " ] : >> " + logMessage);
		logToErrorFile("ERROR :",reportingName + " : " + entity, logMessage);		

		if(debugLogSizeLimitInBytes > 0)
		{
			debugLogToFile(">> [ " + MY_SDF.format(new Date()) +  " ] : [ " + reportingName + " ] : [ " + entity + " ] : [ " + ERROR + " ] : >> " + logMessage, debugLogSizeLimitInBytes);
		}

	} // putErrorMessageToLogfile()

	public void putInfoMessageToLogfile(String logMessage) 
	{

		//Info message print for both stdout and primary log file
		System.out.println(" >> [ " + MY_SDF.format(new Date()) +  " ] : [ " + reportingName + " ] : [ " + entity + " ] : [ " + INFO + " ] : >> " + logMessage);
		logToErrorFile("INFO :",reportingName + " : " + entity, logMessage);		

		if(debugLogSizeLimitInBytes > 0)
		{
			debugLogToFile(">> [ " + MY_SDF.format(new Date()) +  " ] : [ " + reportingName + " ] : [ " + entity + " ] : [ " + INFO + " ] : >> " + logMessage, debugLogSizeLimitInBytes);
		}

	} // putInfoMessageToLogfile()

	public void putWarningMessageToLogfile(String logMessage) 
	{

		//Warning message print for both stdout and primary log file
		System.out.println(" >> [ " + MY_SDF.format(new Date()) +  " ] : [ " + reportingName + " ] : [ " + entity + " ] : [ " + WARNING + " ] : >> " + logMessage);
		logToErrorFile("WARNING :", reportingName + " : " + entity, logMessage);		

		if(debugLogSizeLimitInBytes > 0)
		{
			debugLogToFile(">> [ " + MY_SDF.format(new Date()) +  " ] : [ " + reportingName + " ] : [ " + entity + " ] : [ " + WARNING + " ] : >> " + logMessage, debugLogSizeLimitInBytes);
		}

	} // putWarningMessageToLogfile()

	/**
	 * Renders the full stack trace into a string and reports it through putErrorMessageToLogfile,
	 * so every exception logged this way reaches all three outputs. If rendering fails, only the
	 * exception's toString is used.
	 */
	public void printOutStackTrace(String a_message, Exception a_ex) 
	{
		final String messageForStackTrace = "[StackTrace] :" + a_message + " :";
		String stackTrace = null;

		try 
		{
			final StringWriter sw = new StringWriter();
			final PrintWriter pw = new PrintWriter(sw);

			a_ex.printStackTrace(pw);
			stackTrace = sw.toString();
			pw.close();
		} 
		catch (Exception ex) 
		{
			stackTrace = a_ex.toString();
		}

		putErrorMessageToLogfile(messageForStackTrace + stackTrace);

	} // printOutStackTrace()

	
	/**
	 * static synchronized, so writes from every instance in the JVM are serialised on the class
	 * and lines do not interleave.
	 */
	public static synchronized void debugLogToFile(String msg, double logSizeLimit) 
	{
		try 
		{
			PrintWriter pw = null;
			String fileName = DEBUG_LOG_ABSOLUTE_PATH;
			File file = new File(fileName);

			// Rotation: once the file is at least logSizeLimit bytes, any old .1 backup is deleted
			// and the current file renamed to .1, so disk use stays near twice the limit. With the
			// 5,242,880-byte default, the first write after reaching that size starts a new file.
			if(file.exists() && file.length() >= logSizeLimit)
			{
				final String backupLogFile = fileName + ".1";

				File renamedNewFile = new File(backupLogFile); 

				if(renamedNewFile.exists())
				{
					renamedNewFile.delete();
				}

				EgInstallInfo.fileRename(fileName, backupLogFile);
			}

			try 
			{
				// Opened in append mode; if it cannot be opened, the message is dropped without
				// any report.
				pw = new PrintWriter(new FileWriter(fileName, true));
			}
			catch (Exception ie) 
			{
				if(pw != null)	{
					pw.close();
					pw = null;
				}
				return;
			}

			pw.println(msg);
			pw.close();
		} 
		catch (Exception e) 
		{
			String exception_message = "[debugLogToFile] : Exception is : " + e.toString();
			debugLogToFile(exception_message, logSizeLimit);
		}
	} // debugLogToFile()
	
	//"true" -> 1.0, anything else -> 0.0
	protected double getDoubleFromBooleanString(String booleanStr) 
	{
		// The -5.0 start value is always replaced: only true gives 1.0, while null, NONE, yes and
		// everything else give 0.0.
		double default_val = -5.0;
		
		boolean isEnabled = getBooleanFromString(booleanStr);
		
		if(isEnabled)
			default_val = 1.0;
		else
			default_val = 0.0;
		
		return default_val;
	}
	
	//return boolean
	protected boolean getBooleanFromString(String strBoolean) 
	{
		// Only true, trimmed and in any case, returns true; null, blank, NULL, NONE and any other
		// text return false. The result is logged only for text that passes the first two checks.
		String methodName = methodNameTemplate("getBooleanFromString");
		boolean returnVal = false;


		if(strBoolean != null && strBoolean.trim().length() != 0) 
		{
			if(strBoolean != null && strBoolean.trim().length() > 0 && !strBoolean.equalsIgnoreCase(NULL) && !strBoolean.equalsIgnoreCase(NONE)) 
			{
				strBoolean = strBoolean.trim();
				try 
				{
					if(strBoolean.equalsIgnoreCase(FALSE)) {
						returnVal = false;
					}
					else if(strBoolean.equalsIgnoreCase(TRUE)) {
						returnVal = true;
					}
				} catch(Exception ex) 
				{
					returnVal = false;
				}
				printOut(methodName + " Value :" + returnVal);
			}

		}
		return returnVal;
	}
	
} // main class end
