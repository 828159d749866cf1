/*
 * Polls the message-spool status of a broker over HTTP or HTTPS at the /SEMP path and reports it
 * as 25 numeric measures. The constructor builds the endpoint URL from the test parameters.
 * computeMeasures then calls getXMLOutput, which hands a fixed RPC request to a helper object and
 * waits for its reply. It passes that XML to getMsgSpoolList, which converts it to JSON and pulls
 * 25 fields in a fixed order, and turns those strings into doubles for addNewMeasure. Missing or
 * unparsable values become -5, and the isFirst flag limits the "no details" log line to once per
 * instance.
 */
import com.eg.EgCrypt;
import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.json.XML;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class SolaceMsgSpoolTest extends GenericTest {
	/**
	 * Cleared after the first "no details" log, so repeated empty polls from the same instance log
	 * only once.
	 */
	private boolean isFirst = true;
	private String urlStr = "";
	private String userName = "";
	private String password = "";
	private String portNumber = "";
	/**
	 * Holds the java.protocol.handler.pkgs system property as read before an HTTPS request, so
	 * resetHttpProps can put it back.
	 */
	private String sysPackage;
	private static String myDatePattern = "dd/MM/yy hh:mm:ss a";
	/**
	 * Static, so it is shared by all instances; the pattern gives day/month, a two-digit year and
	 * a 12-hour clock with an AM/PM marker.
	 */
	private static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);
	/**
	 * In seconds; getXMLOutput multiplies it by 1000 for the connection timeouts and for its own
	 * wait limit, so 60 gives 60000 ms.
	 */
	private int timeout = 60;
	private URL url;
	
	/**
	 * RPC body passed to the helper; getMsgSpoolList expects the reply to nest the data under
	 * rpc-reply, rpc, show, message-spool and message-spool-info.
	 */
	private static final String SYSTEM_MSGSPOOL_COMMAND = "<rpc><show><message-spool></message-spool></show></rpc>";
	
	public SolaceMsgSpoolTest(String[] args) {
		super(args);
		userName = getValueForParam("username");
		password = getValueForParam("password");
		portNumber = getValueForParam("port");
		String sslCheck = getValueForParam("ssl");
		// Logs the user name, ssl flag and port, but not the password.
		System.out.println(entity + " username =="+">"+userName+" ssl =="+">"+sslCheck+" port number =="+">"+portNumber);
		
		if(sslCheck != null && (sslCheck.equalsIgnoreCase("true") || sslCheck.equalsIgnoreCase("yes"))){
			if((portNumber!=null) && (!portNumber.equalsIgnoreCase("none"))) { 
				this.urlStr = "https://"+targetHost+":"+portNumber+"/SEMP";
			}else{
				this.urlStr = "https://"+targetHost+"/SEMP";
			}
		}else{
			if((portNumber!=null) && (!portNumber.equalsIgnoreCase("none"))) { 
				this.urlStr = "http://"+targetHost+":"+portNumber+"/SEMP";
			}else{
				this.urlStr = "http://"+targetHost+"/SEMP";
			}
		}				
	}
	
	/**
	 * Runs one poll, and the ddHash argument is not read here. Either all 25 values are reported
	 * in one addNewMeasure call or nothing is, and exceptions are caught and printed so they do
	 * not reach the caller.
	 */
	public void computeMeasures(Hashtable ddHash) {
		try{
		ArrayList msgSpoolList = new ArrayList();
		
		// Null here means the URL was malformed, and an empty string means the request timed out
		// or failed; both skip parsing.
		String xmlOutputStr = getXMLOutput(urlStr, SYSTEM_MSGSPOOL_COMMAND);
		
		if(xmlOutputStr!=null && xmlOutputStr.trim().length() > 0) {
			msgSpoolList = getMsgSpoolList(xmlOutputStr);
		}
		
		// getMsgSpoolList returns either an empty list or exactly 25 entries, so passing this
		// check keeps the get(0) to get(24) calls below in range.
		if (msgSpoolList==null || msgSpoolList.size()==0) {
			if (isFirst) {
					logToErrorFile("Info", "[SolaceMsgSpoolTest] No msgspool related details available for", targetHost);
					isFirst = false;
			}	
			return;
		}
		
		if (msgSpoolList!=null && msgSpoolList.size()>0) {
			String configStatus = (String) msgSpoolList.get(0);
			String opeationalStatus = (String) msgSpoolList.get(1);
			String capabiltyGuaranteeMsgSupport	 = (String) msgSpoolList.get(2);
			String datapathUp = (String) msgSpoolList.get(3);
			String synchronizationStatus = (String) msgSpoolList.get(4);
			String defragStatusState = (String) msgSpoolList.get(5);
			String numDeleteInProgress = (String) msgSpoolList.get(6);
			String rfadMsgSpooled = (String) msgSpoolList.get(7);
			String diskMsgSpooled = (String) msgSpoolList.get(8);
			String totalMessageSpooled = (String) msgSpoolList.get(9);
			String spoolFileUtilizationPct = (String) msgSpoolList.get(10);
			String activeDiskPartitionUsage = (String) msgSpoolList.get(11);
			String transactedCountUtilizationPct = (String) msgSpoolList.get(12);
			String transactedResourceUtilizationPct = (String) msgSpoolList.get(13);
			String currentRfadUsage = (String) msgSpoolList.get(14);
			String currentDiskUsage = (String) msgSpoolList.get(15);
			String currentPersistentUsage = (String) msgSpoolList.get(16);
			String maxMessageCountUtilization = (String) msgSpoolList.get(17);
			String maxTransactionResourceUtilization = (String) msgSpoolList.get(18);
			String maxDeliveredUnackedUtilization = (String) msgSpoolList.get(19);
			String defragFragPctMax = (String) msgSpoolList.get(20);
			String defragSpaceRecoverableMegaBytes = (String) msgSpoolList.get(21);
			
			String queueMsgSpoolEntitiesUsed = (String) msgSpoolList.get(22);
			String dteMsgSpoolEntitiesUsed = (String) msgSpoolList.get(23);
			String transactedSessionUsed = (String) msgSpoolList.get(24);
			
			// Slots 0-5 hold 1/0 status flags and slots 6-24 the numeric readings, in the same
			// order as the list. A reading of "-" or text that does not parse becomes -5, so
			// "87.5" gives 87.5 and "-" gives -5.
			double measureValue[] = new double[25];
			
			// These defaults are overwritten by the branches below, which each set 1 or 0.
			double value1 = -5;
			double value2 = -5;
			double value3 = -5;
			double value4 = -5;
			double value5 = -5;
			double value6 = -5;
			
			measureValue[6] = getDoubleValue(numDeleteInProgress);
			measureValue[7] = getDoubleValue(rfadMsgSpooled);	
			measureValue[8] = getDoubleValue(diskMsgSpooled);	
			measureValue[9] = getDoubleValue(totalMessageSpooled);	
			measureValue[10] = getDoubleValue(spoolFileUtilizationPct);	
			measureValue[11] = getDoubleValue(activeDiskPartitionUsage);	
			measureValue[12] = getDoubleValue(transactedCountUtilizationPct);	
			measureValue[13] = getDoubleValue(transactedResourceUtilizationPct);	
			measureValue[14] = getDoubleValue(currentRfadUsage);	
			measureValue[15] = getDoubleValue(currentDiskUsage);	
			measureValue[16] = getDoubleValue(currentPersistentUsage);	
			
			measureValue[17] = getDoubleValue(maxMessageCountUtilization);	
			measureValue[18] = getDoubleValue(maxTransactionResourceUtilization);	
			measureValue[19] = getDoubleValue(maxDeliveredUnackedUtilization);	
			measureValue[20] = getDoubleValue(defragFragPctMax);	
			measureValue[21] = getDoubleValue(defragSpaceRecoverableMegaBytes);	
			
			// A status becomes 1 only when its trimmed, lower-cased text starts with the expected
			// word. So "Enabled (Primary)" gives 1, while "-" for a missing field gives 0, not -5.
			if(configStatus!=null && configStatus.trim().toLowerCase().startsWith("enabled")){
				value1 = 1;
			} else{
				value1 = 0;
			}
			
			if(opeationalStatus!=null && opeationalStatus.trim().toLowerCase().startsWith("ad-active")){
				value2 = 1;
			} else{
				value2 = 0;
			}
			
			if(capabiltyGuaranteeMsgSupport!=null && capabiltyGuaranteeMsgSupport.trim().toLowerCase().startsWith("true")){
				value3 = 1;
			} else{
				value3 = 0;
			}
			
			if(datapathUp!=null && datapathUp.trim().toLowerCase().startsWith("true")){
				value4 = 1;
			} else{
				value4 = 0;
			}
			
			if(synchronizationStatus!=null && synchronizationStatus.trim().toLowerCase().startsWith("synced")){
				value5 = 1;
			} else{
				value5 = 0;
			}
			
			if(defragStatusState!=null && defragStatusState.trim().toLowerCase().startsWith("idle")){
				value6 = 1;
			} else{
				value6 = 0;
			}
		
			measureValue[0] = value1;
			measureValue[1] = value2;
			measureValue[2] = value3;
			measureValue[3] = value4;
			measureValue[4] = value5;
			measureValue[5] = value6;
			
			measureValue[22] = getDoubleValue(queueMsgSpoolEntitiesUsed);	
			measureValue[23] = getDoubleValue(dteMsgSpoolEntitiesUsed);
			measureValue[24] = getDoubleValue(transactedSessionUsed);
			// Built in index order 0 to 24, and addNewMeasure receives the values by position.
			// Reordering this list or the fields in getMsgSpoolList shifts every later measure.
			ArrayList ones = new ArrayList();
			ones.add(new Double(measureValue[0]));
			ones.add(new Double(measureValue[1]));
			ones.add(new Double(measureValue[2]));
			ones.add(new Double(measureValue[3]));	
			ones.add(new Double(measureValue[4]));	
			ones.add(new Double(measureValue[5]));	
			ones.add(new Double(measureValue[6]));	
			ones.add(new Double(measureValue[7]));	
			ones.add(new Double(measureValue[8]));	
			ones.add(new Double(measureValue[9]));	
			
			ones.add(new Double(measureValue[10]));	
			ones.add(new Double(measureValue[11]));	
			ones.add(new Double(measureValue[12]));	
			ones.add(new Double(measureValue[13]));	
			ones.add(new Double(measureValue[14]));	
			ones.add(new Double(measureValue[15]));	
			ones.add(new Double(measureValue[16]));	
			ones.add(new Double(measureValue[17]));	
			ones.add(new Double(measureValue[18]));	
			ones.add(new Double(measureValue[19]));	
			
			ones.add(new Double(measureValue[20]));	
			ones.add(new Double(measureValue[21]));	
			ones.add(new Double(measureValue[22]));	
			ones.add(new Double(measureValue[23]));	
			ones.add(new Double(measureValue[24]));	
			
			
			System.out.println(entity + " Measure List ==>" + ones);
			addNewMeasure(ones);
		
		} else {			
			if (isFirst) {
					logToErrorFile("Info", "[SolaceMsgSpoolTest] No msgspool related details available for", targetHost);
					isFirst = false;
			}
		}
		
		}catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	* This method gets the MsgSpool related details from xml output
	* @param xmlOutput
	* @return ArrayList 
	*/
	private ArrayList getMsgSpoolList(String xmlOutput) {
		
		ArrayList msgSpoolList = new ArrayList();
		String logTag = "[getMsgSpoolList]";
		
		try {
			
			// A reply containing "schema validation error" is treated like an empty reply and
			// yields an empty list rather than 25 placeholders.
			if(xmlOutput==null || xmlOutput.trim().length() <= 0 || xmlOutput.contains("schema validation error")) {
				return msgSpoolList;
			}
			// The XML is converted with org.json, printed back to text and re-parsed with
			// json-simple, so the rest of the class works with json-simple objects.
			org.json.JSONObject obj = XML.toJSONObject(xmlOutput);
			String jsonOutput=""+obj+"";
			JSONParser parser = new JSONParser();
			Object jsonObj = null;
			if(jsonOutput!=null && jsonOutput.trim().length()>0) {
				jsonObj = 		parser.parse(jsonOutput);
				JSONObject jsonObject = (JSONObject) jsonObj;
				// Replaces the root with the rpc-reply/rpc/show object, or with null if any level
				// is absent.
				jsonObject =  getShowJSONObject(jsonObject);
				
				JSONObject messageSpoolObject = null;
				String configStatus = "";
				String opeationalStatus = "";
				String capabilityGuaranteeMsgSupport = "";
				String datapathup = "";
				String synchronizationStatus = "";
				String defragStatusState = "";
				String numDeleteInProgress = "";
				String rfadMsgSpooled = "";
				String dickMsgsSpooled = "";
				String totalMsgSpooled = "";
				String spoolFileUtilizationPct = "";
				String activeDiskPartitionUsage = "";
				String transactedCountUtilizationPct = "";
				String transactedResourceUtilizationPct = "";
				String currentRfadUsage = "";
				String currentDiskUsage = "";
				String currentPersisentUsage = "";
				String maxMessageCountUtilization	= "";		
				String maxTransactionResourceUtilization = ""; 
				String maxDeliveredUnackedUtilization = "";
				String defragFragPctMax = "";
				String defragspaceRecoverableMegaBytes = "";
				String msgSpoolEntitiesUsedByQueue = "";
				String msgSpoolEntitiesUsedByDTE = "";
				String transactedSessionsUsed = "";
				
				// When the show or message-spool-info object is missing, every field keeps its
				// empty-string default and the list still gets 25 entries. computeMeasures then
				// reports 0 for the six statuses and -5 for the rest.
				if(jsonObject!=null) {
					messageSpoolObject = getJSONObjectFromJSONObject(jsonObject, "message-spool");
					messageSpoolObject = getJSONObjectFromJSONObject(messageSpoolObject, "message-spool-info");
					if(messageSpoolObject!=null) {
						// A field that is missing, null, blank, "null" or "none" comes back as
						// "-".
						configStatus = getValueFromJSONObject(messageSpoolObject, "config-status");
						opeationalStatus = getValueFromJSONObject(messageSpoolObject, "operational-status");
						capabilityGuaranteeMsgSupport = getValueFromJSONObject(messageSpoolObject, "capability-guaranteed-msging-support");
						datapathup = getValueFromJSONObject(messageSpoolObject, "datapath-up");
						synchronizationStatus = getValueFromJSONObject(messageSpoolObject, "synchronization-status");
						defragStatusState = getValueFromJSONObject(messageSpoolObject, "defrag-status-state");
						numDeleteInProgress = getValueFromJSONObject(messageSpoolObject, "num-delete-in-progress");
						rfadMsgSpooled = getValueFromJSONObject(messageSpoolObject, "rfad-messages-currently-spooled");
						dickMsgsSpooled = getValueFromJSONObject(messageSpoolObject, "disk-messages-currently-spooled");
						totalMsgSpooled = getValueFromJSONObject(messageSpoolObject, "total-messages-currently-spooled");
						spoolFileUtilizationPct = getValueFromJSONObject(messageSpoolObject, "spool-files-utilization-percentage");
						activeDiskPartitionUsage = getValueFromJSONObject(messageSpoolObject, "active-disk-partition-usage");
						transactedCountUtilizationPct = getValueFromJSONObject(messageSpoolObject, "transacted-session-count-utilization-percentage");
						transactedResourceUtilizationPct = getValueFromJSONObject(messageSpoolObject, "transacted-session-resource-utilization-percentage");
						currentRfadUsage = getValueFromJSONObject(messageSpoolObject, "current-rfad-usage");
						currentDiskUsage = getValueFromJSONObject(messageSpoolObject, "current-disk-usage");
						currentPersisentUsage = getValueFromJSONObject(messageSpoolObject, "current-persist-usage");
						maxMessageCountUtilization	= getValueFromJSONObject(messageSpoolObject, "message-count-utilization-percentage");		
						maxTransactionResourceUtilization = getValueFromJSONObject(messageSpoolObject, "transaction-resource-utilization-percentage"); 
						maxDeliveredUnackedUtilization = getValueFromJSONObject(messageSpoolObject, "delivered-unacked-msgs-utilization-percentage"); 
						defragFragPctMax = getValueFromJSONObject(messageSpoolObject, "defrag-est-fragmentation-percentage");
						defragspaceRecoverableMegaBytes = getValueFromJSONObject(messageSpoolObject, "defrag-est-recoverable-space");
						msgSpoolEntitiesUsedByQueue = getValueFromJSONObject(messageSpoolObject, "message-spool-entities-used-by-queue");
						msgSpoolEntitiesUsedByDTE = getValueFromJSONObject(messageSpoolObject, "message-spool-entities-used-by-dte");
						transactedSessionsUsed = getValueFromJSONObject(messageSpoolObject, "transacted-sessions-used");
						
					}
				}
				
				// The order of these adds is what computeMeasures relies on, since it reads them
				// by position 0 to 24.
				msgSpoolList.add(configStatus);
				msgSpoolList.add(opeationalStatus);
				msgSpoolList.add(capabilityGuaranteeMsgSupport);
				msgSpoolList.add(datapathup);
				msgSpoolList.add(synchronizationStatus);
				msgSpoolList.add(defragStatusState);
				msgSpoolList.add(numDeleteInProgress);
				msgSpoolList.add(rfadMsgSpooled);
				msgSpoolList.add(dickMsgsSpooled);
				msgSpoolList.add(totalMsgSpooled);
				
				msgSpoolList.add(spoolFileUtilizationPct);
				msgSpoolList.add(activeDiskPartitionUsage);
				msgSpoolList.add(transactedCountUtilizationPct);
				msgSpoolList.add(transactedResourceUtilizationPct);
				msgSpoolList.add(currentRfadUsage);
				msgSpoolList.add(currentDiskUsage);
				msgSpoolList.add(currentPersisentUsage);
				msgSpoolList.add(maxMessageCountUtilization);
				msgSpoolList.add(maxTransactionResourceUtilization);
				msgSpoolList.add(maxDeliveredUnackedUtilization);
				
				msgSpoolList.add(defragFragPctMax);
				msgSpoolList.add(defragspaceRecoverableMegaBytes);
				msgSpoolList.add(msgSpoolEntitiesUsedByQueue);
				msgSpoolList.add(msgSpoolEntitiesUsedByDTE);
				msgSpoolList.add(transactedSessionsUsed);
				
			}
		}catch(Exception e) {
			// Reached before any add when conversion or parsing fails, which leaves the list
			// empty.
			e.printStackTrace();
		}
		
		return msgSpoolList;
	}
	
	
	/**
	* This method gets the output for the given command
	* @param urlStr The String representing URL
	* @param command The String representing command
	* @return String 
	*/
	private String getXMLOutput(String urlStr, String command) {
		// Stays empty unless the helper finishes in time, so a timeout or exception returns an
		// empty string.
		String  xmlOutputStr = "";
		// The decrypted password is used below. Basic auth, the Authenticator and the jcifs
		// properties receive the decrypted value.
		String decPassword = EgCrypt.decrypt(password);
		
		try{
			// For HTTPS, the current protocol handler packages setting is saved here for
			// resetHttpProps.
			if(urlStr.startsWith("https")) {
				sysPackage = (String)System.getProperties().get("java.protocol.handler.pkgs");
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		try  {
			// The cookie handler installed next is the JVM-wide default and is replaced on every
			// call, so other HTTP code in the process shares it.
			url = new URL(urlStr);
			// Accept and store all cookies.
			CookieHandler.setDefault( new CookieManager( null, CookiePolicy.ACCEPT_ALL) );
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// Only a malformed URL returns null, and computeMeasures treats null the same as empty
			// output.
			return null;
		}
		try {
			url = new URL(urlStr);
			HttpURLConnection httpUrlConn = (HttpURLConnection)url.openConnection();
				// A backslash in the user name makes the request authenticate through a JVM-wide
				// default Authenticator holding the user name and decrypted password. It also sets
				// an explicit Host header: just the host name when the URL has no port, otherwise
				// host:port.
				if (userName.indexOf("\\") >= 0) {
					URLConnection.setDefaultAllowUserInteraction(true);
					ReportAuthenticator auth = new ReportAuthenticator();
					auth.setCredentials(userName, decPassword);
					Authenticator.setDefault(auth);
					String authString = "";
					int hostPort = 0;
					
					String hostName = url.getHost();
					int requestPort = url.getPort();
					if ((requestPort == -1) || (requestPort == 0)) {
						httpUrlConn.setRequestProperty("Host", hostName);
					} else {
						httpUrlConn.setRequestProperty("Host", hostName + ":"+ requestPort);
					}
				}
			
			// setting up timeout
			httpUrlConn.setConnectTimeout(timeout * 1000);
			// Both the connect and read limits are timeout seconds (60 s by default), separate
			// from the overall wait loop below.
			httpUrlConn.setReadTimeout(timeout * 1000);
			httpUrlConn.setRequestProperty("Cache-control", "no-cache");
			httpUrlConn.setRequestProperty("Pragma", "no-cache");

			httpUrlConn.setDoOutput(true);
			// Enables both directions on the connection before it is handed to the helper together
			// with the command.
			httpUrlConn.setDoInput(true);
			httpUrlConn.setRequestProperty("Content-Type", "text/plain");
			httpUrlConn.setRequestMethod("GET");
			
			// Credentials are sent only when neither the user name nor the stored password is the
			// literal "none". If the http.auth.ntlm.domain system property is set, they go into
			// the jcifs.smb.client system properties; otherwise a Basic Authorization header is
			// added.
			if(!userName.equals("none") && !password.equals("none")) {
				String ntlm = (String)System.getProperties().get("http.auth.ntlm.domain");
				if(ntlm!=null) {
					System.getProperties().put("jcifs.smb.client.username",userName);
					System.getProperties().put("jcifs.smb.client.password",decPassword);
				} else {
					httpUrlConn.setRequestProperty("Authorization",encode(userName, decPassword));
				}
			}
			// The helper performs the request with the command; this method only reads its done
			// flag and its xmlOutputStr field.
			SolaceTestHelper helper = new SolaceTestHelper(httpUrlConn, command);
			long sleepTime = 0L;
			long period = 250L; 
			long sinceThen = 0L;
			sleepTime = System.currentTimeMillis();
			System.out.println("helper done ==> " + helper.done);
			
			// Poll the helper until it finishes or the timeout (in seconds) elapses
			while(true) {
				suspendForPeriod(period); 
				if (helper.done) {
					xmlOutputStr = helper.xmlOutputStr;
					break;
				} else {
					// Elapsed time is measured from just before the loop. With a 250 ms period and
					// a 60 s timeout, the helper gets about 240 checks before it is interrupted
					// and dropped, which leaves xmlOutputStr empty.
					sinceThen = System.currentTimeMillis() - sleepTime;
					if (sinceThen >= timeout * 1000L) {
						helper.interrupt();
						Thread.yield();
						helper = null;
						break;
					}	
				}
			}
			
		} catch(Exception e) {
			// Any connection or setup error is printed, and the output gathered so far (the empty
			// string) is returned.
			System.err.println(e);
		}
		return xmlOutputStr;
	}
	
	/**
	 * Sleeps until period ms have passed since entry, sleeping again for the remainder if a sleep
	 * ends early or is interrupted. Each sleep is at least 25 ms, so a remaining 10 ms ends about
	 * 15 ms after the target.
	 */
	private void suspendForPeriod(long period) {
		long stopTime = System.currentTimeMillis() + period;
		while (period > 0L) {
			try {
				if (period < 25L) period = 25L;
				Thread.sleep(period);
			} catch (Exception e) {
			}
			period = stopTime - System.currentTimeMillis();
		}
	}
	
	/**
	 * Restores the java.protocol.handler.pkgs value saved by getXMLOutput for HTTPS URLs; nothing
	 * changes when no value was saved.
	 */
	private void resetHttpProps() {	
		try {		
			if(urlStr.startsWith("https")) {
				if(sysPackage!=null) {
					System.getProperties().put("java.protocol.handler.pkgs",sysPackage);
				}
			}
		}catch(Exception e) {
			
		}
	}
	
	/**
	 * Builds a Basic Authorization value from the base64 of "user:password". Runs of CR or LF are
	 * removed from the encoded text so the header value stays on one line.
	 */
	private String encode(String username, String password) {
		String encoded = com.eg.Base64Coder.encodeString(username + ":" + password).replaceAll("(\\r|\\n|\\r\\n)+", "");		
		return "Basic " + encoded;
	}
	
	/**
	 * Returns the trimmed text of key, or "-" when the object is null, the key is missing, or the
	 * text is blank, "null" or "none" in any case. A missing key gives "-" because null
	 * concatenates to "null". computeMeasures relies on "-" to map a field to -5, or to 0 for a
	 * status.
	 */
	protected String getValueFromJSONObject(JSONObject jsonObject, String key){
		String value = "-";
		String logTag = "[getValueFromJSONObject] :";
		try{
			if(jsonObject==null){
				printOut("jsonObject is  null or empty for the parameter :"+key);
				return value;
			}			
			value = jsonObject.get(key)+"";
			if(value==null || value.trim().length() ==0 || value.equalsIgnoreCase("null") || value.equalsIgnoreCase("none")) {
				value = "-";
			} else {
				value = value.trim();
			}
		}catch(Exception e) {
			value = "-";
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Returns the child object under key, or null. A missing key gives null directly. A null
	 * parent or a non-object value raises an exception that is caught and logged through printOut,
	 * so null comes back instead.
	 */
	protected JSONObject getJSONObjectFromJSONObject(JSONObject jsonObject, String key){
		JSONObject Obj = null;
		try{
			if(jsonObject==null){
				Obj = null;
			}
			Obj = (JSONObject) jsonObject.get(key);
		}catch(Exception e){
			printOut("Exception in getJSONObjectFromJSONObject method");
		}
		return Obj;
	}
	
	/**
	 * Follows rpc-reply, rpc and show in turn. Once a level is missing, the remaining lookups get
	 * a null parent and also yield null, so the result is either the show object or null.
	 */
	private JSONObject getShowJSONObject(JSONObject rpcObject) {
		
		JSONObject showObject = null;
		
		try {
			if(rpcObject==null) {
				showObject = null;
			}
			JSONObject showObject1 = null;
			showObject1 = getJSONObjectFromJSONObject(rpcObject, "rpc-reply");
			showObject1 = getJSONObjectFromJSONObject(showObject1, "rpc");
			showObject1 = getJSONObjectFromJSONObject(showObject1, "show");
			if(showObject1!=null) {
				showObject = showObject1;
			}else {
				showObject = null;
			}
		}catch(Exception e) {
			printOut("Exception in getJSONObjectFromJSONObject method");
		}
		
		return showObject;
	}
	
	/**
	 * Prefixes the message with entity, reportingName and the current time formatted with
	 * myDatePattern.
	 */
	public void printOut(String log) {
		System.out.println(" >> [ "+entity +" ] : [ "+reportingName + " ] : [ "+mySDF.format(new Date())+" ] : >> "+log);
	}
	/**
	 * Same format, but printed only when isTrue is set.
	 */
	public void printOut(String log, boolean isTrue) {
		if(isTrue)
			System.out.println(" >> [ "+entity +" ] : [ "+reportingName + " ] : [ "+mySDF.format(new Date())+" ] : >> "+log);
	}
	/**
	 * The three log helpers differ only in the level tag, and each uses reportingName and entity
	 * as the source.
	 */
	public void putErrorMessageToLogfile(String log) {
		logToErrorFile("ERROR :", reportingName + " : "+ entity, log);
	}

	public void putInfoMessageToLogfile(String log) {
		logToErrorFile("INFO :", reportingName + " : "+ entity, log);
	}
	public void putWarningMessageToLogfile(String log) {
		logToErrorFile("WARNING :", reportingName + " : "+ entity, log);
	}
	
	/**
	 * Returns -5 for "-", blank or unparsable text, which matches the "-" placeholder from
	 * getValueFromJSONObject. For example, " 42 " parses to 42.0 after trimming, while "abc" logs
	 * an error and gives -5.
	 */
	public double getDoubleValue(String value) {
		  double val = -5;
		  try {
		   value = value.trim();
		   if(value == null || value.trim().length() <=0 || value.equals("-")) {
		    return val;
		   }
		   val = Double.parseDouble(value);
		   return val;
		  } catch(Exception e) {
		   val = -5;
		   putErrorMessageToLogfile("Exception occured in getDoubleValue()");
		   return val;
		  }
	}
	
	/**
	 * Returns src - desc only when src is at least desc and desc is non-negative, and -5
	 * otherwise. For example, (10, 4) gives 6, while (3, 4) gives -5.
	 */
	protected double getDiffValue(double src, double desc) {
		double val=-5;
		try {
			if(src>=desc && desc>=0 ) {
				val =  src - desc;
			}
		}catch(Exception e) {
			val = -5;
			logToErrorFile("Exception ", "[SolaceSystemStatsBase] Exception in  getDiffValue method :"+e.toString(), targetHost);
		}
		return val;
	}
	
	/**
	 * Runs a single poll from the command line with the given arguments and an empty detail hash.
	 */
	public static void main(String args[]) {
		SolaceMsgSpoolTest obj = new SolaceMsgSpoolTest(args);
		Hashtable ddHash = new Hashtable();
		obj.computeMeasures(ddHash);
	}

}
