/*
 * Polls two nodes of a redundant cluster over HTTP or HTTPS and turns their XML replies into
 * status summaries. The constructor splits the configured node lists into primary and backup sets,
 * and collectMetrics throttles runs per reporting name before calling collectMeasures, which asks
 * getNodeHealth about the first primary and the first backup node. getNodeHealth sends three XML
 * RPC commands through getXMLOutput, and three parser methods convert each reply to JSON and pick
 * out fixed fields. Results land in the static totalHash and totalDDHash, keyed by reporting name
 * and shared by all instances until freeTest replaces both tables.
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
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.json.XML;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class SolaceClusterHealthBase extends GenericTest {

	/**
	 * Rebuilt by getNodeHealth for each node and also read by resetHttpProps, so it holds the last
	 * URL built.
	 */
	private String urlStr = "";
	private String userName = "";
	private String password = "";
	/**
	 * Compared in getNodeHealth against "none"; a value of "none" drops the port from the URL even
	 * when the node address has one.
	 */
	private String portNumber = "";

	/**
	 * The java.protocol.handler.pkgs system property captured before an https call, which
	 * resetHttpProps writes back.
	 */
	private String sysPackage;
	private boolean isSSL = false;

	private static String myDatePattern = "dd/MM/yy hh:mm:ss a";
	private static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);

	/**
	 * Static map from reporting name to the last run time in milliseconds, so all instances with
	 * the same reporting name share one throttle clock.
	 */
	private static Hashtable lastTimeHash = new Hashtable();
	private long lastTime = 0L;

	/**
	 * Entries as given in the parameters, possibly host:port; backupNodeList is derived in the
	 * constructor as totalNodeList minus primaryNodeList.
	 */
	private ArrayList totalNodeList = new ArrayList();
	private ArrayList primaryNodeList = new ArrayList();
	private ArrayList backupNodeList = new ArrayList();

	/**
	 * In seconds; used for the connect and read timeouts and as the cap on how long getXMLOutput
	 * waits for a reply.
	 */
	private int timeout = 60; 
	
	private  URL url;

	/**
	 * Fixed XML RPC bodies sent to each node; the parsers expect every reply nested under
	 * rpc-reply, rpc and show.
	 */
	private static final String REDUNDANCY_COMMAND = "<rpc> <show> <redundancy> <detail/> </redundancy> </show> </rpc>";
	private static final String CONFIG_SYNC_COMMAND = "<rpc> <show> <config-sync> </config-sync> </show> </rpc>";
	private static final String MSGSPOOL_COMMAND = "<rpc> <show> <message-spool> <detail/> </message-spool> </show> </rpc>";

	

	/**
	 * Shared across instances: the key reportingName plus _Primary or _Backup maps to [host,
	 * redundancy status, spool status, config-sync status].
	 */
	public static Hashtable totalHash = new Hashtable();
	/**
	 * Keys ending in _Primary_DD or _Backup_DD map to a list of three lists: the six redundancy
	 * fields, the two spool fields and the two config-sync fields.
	 */
	public static Hashtable totalDDHash = new Hashtable();
	
	

	public SolaceClusterHealthBase(String[] args) {

		super(args);

		userName = getValueForParam("username");
		password = getValueForParam("password");
		// SSL is on only for true or yes in any case; anything else, including a missing value,
		// selects plain http.
		String ssl = getValueForParam("ssl");
		if(ssl != null && (ssl.equalsIgnoreCase("true") || ssl.equalsIgnoreCase("yes"))){
			isSSL = true;
		} else {
			isSSL = false;
		}

		String totalNodes = getValueForParam("Total_cluster_nodes");
		String primaryNodes = getValueForParam("Primary_nodes");

		StringTokenizer st = null;
		String node = null;


		if(totalNodes != null && totalNodes.trim().length() > 0){
			st = new StringTokenizer(totalNodes, ",");
			// The total list is kept only when it has at least two comma-separated entries; a
			// single entry leaves totalNodeList empty, so no backup is derived.
			if(st.countTokens() > 1){
				while (st.hasMoreElements()) {
					node = st.nextToken();
					totalNodeList.add(node.trim());
				}
			}
		}

		if(primaryNodes != null && primaryNodes.trim().length() > 0){
			st = new StringTokenizer(primaryNodes, ",");
			// A single primary entry is enough here, unlike the total list.
			if(st.countTokens() >= 1){
				while (st.hasMoreElements()) {
					node = st.nextToken();
					primaryNodeList.add(node.trim());
				}
			}
		}

		// every configured node that is not a primary is treated as a backup
		if(totalNodeList != null && totalNodeList.size() > 0){
			// Example: totals "nodeA:943, nodeB:943" and primaries "nodeA:943" give backups
			// [nodeB:943]; both lists are trimmed, so spaces around commas do not stop the match.
			for(int i = 0; i < totalNodeList.size(); i++){
				node = (String)totalNodeList.get(i);
				if(!primaryNodeList.contains(node)){
					backupNodeList.add(node);
				}
			}
		}

		// The first instance for a reporting name registers a lock string and seeds lastTimeHash
		// with 0, so its first collectMetrics call runs at once; later instances reuse the same
		// string, which collectMetrics synchronizes on.
		synchronized (gSync) {
			if ((String) syncHash.get(reportingName) == null) {
				String tstr = new String(reportingName);
				syncHash.put(reportingName, tstr);
				setLastExectionTime();
			}
			sync = (String) syncHash.get(reportingName);
		}
	}

	private void setLastExectionTime() {
		lastTimeHash.put(reportingName, new Long(lastTime));
	}

	/**
	 * Relies on the constructor having stored an entry for this reporting name.
	 */
	private void getLastExectionTime() {
		lastTime = ((Long) lastTimeHash.get(reportingName)).longValue();

	}

	/**
	 * gSync guards syncHash; the constructor replaces sync with the string stored in syncHash for
	 * this reporting name.
	 */
	private static String gSync = new String("gSync");
	private static Hashtable syncHash = new Hashtable();
	private String sync = new String("Solace_Cluster_Sync");

	/**
	 * Holds the per-name lock throughout, so two instances with one reporting name never collect
	 * at the same time.
	 */
	public void collectMetrics() {
		synchronized (sync) {
			getLastExectionTime();

			long currTime = System.currentTimeMillis();

			long diff = currTime - lastTime;
			// Example: measurePeriod 300000 gives bw 270000, so a call 280000 ms after the last
			// run collects and one after 200000 ms does nothing; the 10% slack lets a call
			// arriving slightly early still collect.
			long bw = (long) (measurePeriod * 0.9);

			boolean doIt = false;
			if (diff >= bw) {
				doIt = true;
				lastTime = currTime;
				setLastExectionTime();
			}

			if (doIt) {
				collectMeasures();

				// Stamping again after the run measures the next interval from the end of
				// collection, so a slow poll pushes the next run back.
				lastTime = System.currentTimeMillis();
				setLastExectionTime();
			}
		}
	}

	private void collectMeasures(){

		try  {

			// Removing last cycle's entries first means a failed poll never leaves old detail
			// behind in totalDDHash.
			totalHash.remove(reportingName+"_Primary");
			totalHash.remove(reportingName+"_Backup");
			totalDDHash.remove(reportingName+"_Primary_DD");
			totalDDHash.remove(reportingName+"_Backup_DD");

			String nodeAddress = null;
			String nodeStatus = "";
			String activeStandbyRole = "";
			String activity = "";
			String configStatus = "";
			String redundancyStatus = "";
			String adbLinkUp = "";
			String adbHelloUp = "";
			String adminStatus = "";
			String operStatus = "";
			String msgspoolConfigStatus = "";
			String msgspoolOperStatus = "";
			ArrayList ddList = null;

			String primaryStatus = "Down";
			String backupStatus = "Down";
			String spoolStatus = "";
			
			ArrayList primList = null;

			ArrayList totalList = null;

			ArrayList stateList = null;
			ArrayList roleList = null;
			ArrayList linkList = null;
			
			String host = null;

			if(primaryNodeList != null && primaryNodeList.size() > 0){
				// Only the first primary is polled; the reported host drops any port, so
				// "nodeA:943" is reported as "nodeA".
				nodeAddress = ((String)primaryNodeList.get(0)).trim();
				
				if(nodeAddress.indexOf(":") > -1){
					host = nodeAddress.substring(0, nodeAddress.indexOf(":"));
				} else {
					host = nodeAddress;
				}
				
				// The "primary" argument picks which virtual-router entry the redundancy reply is
				// read from.
				totalList = getNodeHealth(nodeAddress, "primary");

				printOut("Primary List ==>" + totalList);

				nodeStatus = "";
				
				if(totalList != null && totalList.size() > 0){
					// Index order follows getNodeHealth: six redundancy fields, then config-sync
					// admin and oper status, then message-spool config and operational status.
					activeStandbyRole = ((String)totalList.get(0)).trim();
					activity = ((String)totalList.get(1)).trim();
					configStatus = ((String)totalList.get(2)).trim();
					redundancyStatus = ((String)totalList.get(3)).trim();
					adbLinkUp = ((String)totalList.get(4)).trim();
					adbHelloUp = ((String)totalList.get(5)).trim();
					adminStatus = ((String)totalList.get(6)).trim();
					operStatus = ((String)totalList.get(7)).trim();
					msgspoolConfigStatus = ((String)totalList.get(8)).trim();
					msgspoolOperStatus = ((String)totalList.get(9)).trim();

					primList = new ArrayList();
					stateList = new ArrayList();
					roleList = new ArrayList();
					linkList = new ArrayList();

					//Redundancy
					if(activeStandbyRole.equalsIgnoreCase("Primary") && activity.equalsIgnoreCase("Local Active") && configStatus.equalsIgnoreCase("Enabled") && redundancyStatus.equalsIgnoreCase("Up") && adbLinkUp.equalsIgnoreCase("true") && adbHelloUp.equalsIgnoreCase("true")){
						// Active and standby need all six redundancy fields to match; otherwise
						// the config status alone gives Shutdown, Degraded (enabled but another
						// check failed) or Down, which also covers the "-" placeholder.
						primaryStatus = "Primary-Active";
					} else if(activeStandbyRole.equalsIgnoreCase("Primary") && activity.equalsIgnoreCase("Mate Active") && configStatus.equalsIgnoreCase("Enabled") && redundancyStatus.equalsIgnoreCase("Up") && adbLinkUp.equalsIgnoreCase("true") && adbHelloUp.equalsIgnoreCase("true")){
						primaryStatus = "Primary-StandBy";
					} else if(configStatus.equalsIgnoreCase("Shutdown")) {
						primaryStatus = "Shutdown";
					} else if(configStatus.equalsIgnoreCase("Enabled")) {
						primaryStatus = "Degraded";
					} else {
						primaryStatus = "Down";
					}
					
					stateList.add(activeStandbyRole);
					stateList.add(activity);
					stateList.add(configStatus);
					stateList.add(redundancyStatus);
					stateList.add(adbLinkUp);
					stateList.add(adbHelloUp);
					
					// Message spool
					if(msgspoolConfigStatus.equalsIgnoreCase("Enabled (Primary)") && msgspoolOperStatus.equalsIgnoreCase("AD-Active")){
						// Only a spool configured as primary can report an active or standby role;
						// any other config status, "-" included, counts as Disabled.
						spoolStatus = "Primary-AD-Active";
					} else if(msgspoolConfigStatus.equalsIgnoreCase("Enabled (Primary)") && msgspoolOperStatus.equalsIgnoreCase("AD-Standby")) {
						spoolStatus = "Primary-AD-Standby";
					} else if(msgspoolConfigStatus.equalsIgnoreCase("Enabled (Primary)")) {
						spoolStatus = "Enabled";
					} else {
						spoolStatus = "Disabled";
					}
					
					roleList.add(msgspoolConfigStatus);
					roleList.add(msgspoolOperStatus);
					
					// Config sync
					if(adminStatus.equalsIgnoreCase("Enabled") && operStatus.equalsIgnoreCase("Up")){
						// If the admin status is neither Enabled nor Disabled, or is Disabled
						// while oper is Up, nodeStatus stays the empty string set above.
						nodeStatus = "Up";
					} else if(adminStatus.equalsIgnoreCase("Enabled") && !operStatus.equalsIgnoreCase("Up")) {
						nodeStatus = "Down";
					} else if(adminStatus.equalsIgnoreCase("Disabled") && !operStatus.equalsIgnoreCase("Up")) {
						nodeStatus = "Disabled";
					} 
					
					linkList.add(adminStatus);
					linkList.add(operStatus);

					// Gather all details
					ddList = new ArrayList();
					// The detail entry is written only when the node answered, so after a failed
					// poll the _DD key is absent.
					ddList.add(stateList);
					ddList.add(roleList);
					ddList.add(linkList);
					
					primList.add(host);
					primList.add(primaryStatus);
					primList.add(spoolStatus);
					primList.add(nodeStatus);
					totalHash.put(reportingName+"_Primary", primList);
					totalDDHash.put(reportingName+"_Primary_DD", ddList);

				} else {
					// No usable redundancy reply: every summary column becomes Down while the host
					// is still reported.
					primaryStatus = "Down";
					spoolStatus = "Down";
					nodeStatus = "Down";
					
					primList = new ArrayList();
					primList.add(host);
					primList.add(primaryStatus);
					primList.add(spoolStatus);
					primList.add(nodeStatus);
					totalHash.put(reportingName+"_Primary", primList);
				}
			}

			if(backupNodeList != null && backupNodeList.size() > 0){
				// Same steps as for the primary, but the checks use the Backup role and the backup
				// virtual-router entry.
				nodeAddress = ((String)backupNodeList.get(0)).trim();
				
				if(nodeAddress.indexOf(":") > -1){
					host = nodeAddress.substring(0, nodeAddress.indexOf(":"));
				} else {
					host = nodeAddress;
				}
				
				totalList = getNodeHealth(nodeAddress, "backup");

				
				printOut("Backup List ==>" + totalList);

				nodeStatus = "";
				
				if(totalList != null && totalList.size() > 0){
					activeStandbyRole = ((String)totalList.get(0)).trim();
					activity = ((String)totalList.get(1)).trim();
					configStatus = ((String)totalList.get(2)).trim();
					redundancyStatus = ((String)totalList.get(3)).trim();
					adbLinkUp = ((String)totalList.get(4)).trim();
					adbHelloUp = ((String)totalList.get(5)).trim();
					adminStatus = ((String)totalList.get(6)).trim();
					operStatus = ((String)totalList.get(7)).trim();
					msgspoolConfigStatus = ((String)totalList.get(8)).trim();
					msgspoolOperStatus = ((String)totalList.get(9)).trim();

					primList = new ArrayList();
					stateList = new ArrayList();
					roleList = new ArrayList();
					linkList = new ArrayList();

					//Redundancy
					if(activeStandbyRole.equalsIgnoreCase("Backup") && activity.equalsIgnoreCase("Local Active") && configStatus.equalsIgnoreCase("Enabled") && redundancyStatus.equalsIgnoreCase("Up") && adbLinkUp.equalsIgnoreCase("true") && adbHelloUp.equalsIgnoreCase("true")){
						backupStatus = "Backup-Active";
					} else if(activeStandbyRole.equalsIgnoreCase("Backup") && activity.equalsIgnoreCase("Mate Active") && configStatus.equalsIgnoreCase("Enabled") && redundancyStatus.equalsIgnoreCase("Up") && adbLinkUp.equalsIgnoreCase("true") && adbHelloUp.equalsIgnoreCase("true")){
						backupStatus = "Backup-StandBy";
					} else if(configStatus.equalsIgnoreCase("Shutdown")) {
						backupStatus = "Shutdown";
					} else if(configStatus.equalsIgnoreCase("Enabled")) {
						backupStatus = "Degraded";
					} else {
						backupStatus = "Down";
					}
					
					// Converted after the status decision, which needs the raw true values; only
					// the detail list shows Yes or No.
					if(adbLinkUp != null && adbLinkUp.length() > 0) {
						 if(adbLinkUp.equalsIgnoreCase("true")){
							adbLinkUp = "Yes";
						} else {
							adbLinkUp = "No";
						}
					}
					
					if(adbHelloUp != null && adbHelloUp.length() > 0) {
						 if(adbHelloUp.equalsIgnoreCase("true")){
							 adbHelloUp = "Yes";
						} else {
							adbHelloUp = "No";
						}
					}

					
					stateList.add(activeStandbyRole);
					stateList.add(activity);
					stateList.add(configStatus);
					stateList.add(redundancyStatus);
					stateList.add(adbLinkUp);
					stateList.add(adbHelloUp);
					
					
					// Message spool
					if(msgspoolConfigStatus.equalsIgnoreCase("Enabled (Backup)") && msgspoolOperStatus.equalsIgnoreCase("AD-Active")){
						// Unlike the primary branch there is no plain Enabled case; anything other
						// than the two backup roles is Unknown.
						spoolStatus = "Backup-AD-Active";
					} else if(msgspoolConfigStatus.equalsIgnoreCase("Enabled (Backup)") && msgspoolOperStatus.equalsIgnoreCase("AD-Standby")) {
						spoolStatus = "Backup-AD-Standby";
					} else {
						spoolStatus = "Unknown";
					}
					
					roleList.add(msgspoolConfigStatus);
					roleList.add(msgspoolOperStatus);
					
					// Config sync
					if(adminStatus.equalsIgnoreCase("Enabled") && operStatus.equalsIgnoreCase("Up")){
						nodeStatus = "Up";
					} else if(adminStatus.equalsIgnoreCase("Enabled") && !operStatus.equalsIgnoreCase("Up")) {
						nodeStatus = "Down";
					} else if(adminStatus.equalsIgnoreCase("Disabled") && !operStatus.equalsIgnoreCase("Up")) {
						nodeStatus = "Disabled";
					} 
					
					linkList.add(adminStatus);
					linkList.add(operStatus);

					// Gather all details
					ddList = new ArrayList();
					ddList.add(stateList);
					ddList.add(roleList);
					ddList.add(linkList);
					
					primList.add(host);
					primList.add(backupStatus);
					primList.add(spoolStatus);
					primList.add(nodeStatus);
					totalHash.put(reportingName+"_Backup", primList);
					totalDDHash.put(reportingName+"_Backup_DD", ddList);
					
				} else {
					backupStatus = "Down";
					spoolStatus = "Down";
					nodeStatus = "Down";
					
					primList = new ArrayList();
					primList.add(host);
					primList.add(backupStatus);
					primList.add(spoolStatus);
					primList.add(nodeStatus);
					totalHash.put(reportingName+"_Backup", primList);
				}
			}
			
			printOut("Total Hash ==>" + totalHash);
			printOut("Total DD Hash ==>" + totalDDHash);

		} catch(Exception e){
			// Any failure is printed and ends the cycle; entries removed at the start stay absent.
			e.printStackTrace();
		}
	}


	/**
	 * Returns null when the redundancy reply yields no fields; missing config-sync or spool
	 * replies are padded with two "-" each so the later entries keep their positions.
	 */
	private ArrayList getNodeHealth(String nodeName, String nodeType){

		ArrayList totalList = new ArrayList();

		try{

			String xmlOutput = null;
			ArrayList configList = null;
			ArrayList redundancyList = null;
			ArrayList messageList = null;
			String hostAddress = null;
			String portAddress = null;

			if(nodeName.indexOf(":") > -1){
				hostAddress = nodeName.substring(0, nodeName.indexOf(":"));
				portAddress = nodeName.substring(nodeName.indexOf(":") + 1, nodeName.length());
			} else {
				hostAddress = nodeName;
			}

			if(isSSL){
				if(portNumber != null && !portNumber.equalsIgnoreCase("none") && portAddress != null){
					urlStr = "https://" + hostAddress + ":" + portAddress + "/SEMP";
				} else {
					urlStr = "https://" + hostAddress + "/SEMP";
				}

			} else {
				if(portNumber != null && !portNumber.equalsIgnoreCase("none") && portAddress != null){
					urlStr = "http://" + hostAddress + ":" + portAddress + "/SEMP";
				} else {
					urlStr = "http://" + hostAddress + "/SEMP";
				}
			}

			// Three separate requests, each able to wait up to the timeout, so an unreachable node
			// can hold the lock in collectMetrics for several timeout periods.
			xmlOutput = getXMLOutput(urlStr, REDUNDANCY_COMMAND);
			String configOutput = getXMLOutput(urlStr, CONFIG_SYNC_COMMAND);
			String messageOutput = getXMLOutput(urlStr, MSGSPOOL_COMMAND);

			redundancyList = getRedundancyList(xmlOutput, nodeType);
			configList = getConfigSyncList(configOutput);
			messageList = getMsgSpoolList(messageOutput);


			// Two placeholders each, matching the two fields a parsed reply would give.
			if(configList == null){
				configList = new ArrayList();
				configList.add("-");
				configList.add("-");
			}
			if(messageList == null){
				messageList = new ArrayList();
				messageList.add("-");
				messageList.add("-");
			}

			if(redundancyList != null && redundancyList.size() > 0){
				for(int i = 0; i < redundancyList.size(); i++){
					totalList.add((String)redundancyList.get(i));
				}

				for(int j = 0; j < configList.size(); j++){
					totalList.add((String)configList.get(j));
				}

				for(int k = 0; k < messageList.size(); k++){
					totalList.add((String)messageList.get(k));
				}
			} else {
				// Without redundancy data the config and spool results are discarded too.
				totalList = null;
			}

		} catch(Exception e){
			e.printStackTrace();
		}
		return totalList;
	}
	
	/**
	 * Returns null for an empty reply or one containing a schema validation error, an empty list
	 * if parsing throws, otherwise six values in the order collectMeasures reads them.
	 */
	private ArrayList getRedundancyList(String xmlOutput, String routerName){

		ArrayList processList = new ArrayList();
		try{

			if(xmlOutput == null || xmlOutput.trim().length() <= 0 || xmlOutput.contains("schema validation error")){
				return null;
			}

			// The XML is converted with org.json and then re-parsed with json-simple, so the
			// helpers below work on json-simple objects.
			String jsonOutput = XML.toJSONObject(xmlOutput).toString();

			JSONParser parser = new JSONParser();
			JSONObject jsonObject = null;

			JSONObject showObject = null;
			JSONObject redundancyObject = null;
			JSONObject processObject = null;

			String configStatus = null;
			String redundancyStatus = null;
			String redundancyRole = null;
			String activity = null;
			String adbHelloUp = null;
			String adbLinkUp = null;

			if(jsonOutput != null && jsonOutput.trim().length() > 0){
				jsonObject = (JSONObject)parser.parse(jsonOutput);
				showObject = getShowJSONObject(jsonObject);


				if(showObject != null){
					redundancyObject = getJSONObjectFromJSONObject(showObject,"redundancy");
					configStatus = getValueFromJSONObject(redundancyObject, "config-status");
					redundancyStatus = getValueFromJSONObject(redundancyObject, "redundancy-status");
					redundancyRole = getValueFromJSONObject(redundancyObject, "active-standby-role");
					processObject = getJSONObjectFromJSONObject(redundancyObject, "oper-status");
					adbHelloUp = getValueFromJSONObject(processObject, "adb-hello-up");
					adbLinkUp = getValueFromJSONObject(processObject, "adb-link-up");

					processObject = getJSONObjectFromJSONObject(redundancyObject, "virtual-routers");
					// routerName is "primary" or "backup", naming the child of virtual-routers to
					// read; any missing step leaves activity as "-".
					processObject = getJSONObjectFromJSONObject(processObject, routerName);
					processObject = getJSONObjectFromJSONObject(processObject, "status");
					activity = getValueFromJSONObject(processObject, "activity");
				}

				// Values stay null when the show element is missing; missing fields inside it are
				// "-".
				processList.add(redundancyRole);
				processList.add(activity);
				processList.add(configStatus);
				processList.add(redundancyStatus);
				processList.add(adbLinkUp);
				processList.add(adbHelloUp);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return processList;
	}
	
	/**
	 * Same empty and error checks as getRedundancyList; yields admin and oper status from show,
	 * config-sync, status.
	 */
	private ArrayList getConfigSyncList(String xmlOutput){

		ArrayList processList = new ArrayList();
		try{

			if(xmlOutput == null || xmlOutput.trim().length() <= 0 || xmlOutput.contains("schema validation error")){
				return null;
			}

			String jsonOutput = XML.toJSONObject(xmlOutput).toString();

			JSONParser parser = new JSONParser();
			JSONObject jsonObject = null;

			JSONObject showObject = null;
			JSONObject syncObject = null;
			JSONObject statusObject = null;

			String adminStatus = null;
			String operStatus = null;

			if(jsonOutput != null && jsonOutput.trim().length() > 0){
				jsonObject = (JSONObject)parser.parse(jsonOutput);
				showObject = getShowJSONObject(jsonObject);


				if(showObject != null){
					syncObject = getJSONObjectFromJSONObject(showObject,"config-sync");
					if(syncObject != null){
						statusObject = getJSONObjectFromJSONObject(syncObject,"status");
						adminStatus = getValueFromJSONObject(statusObject, "admin-status");
						operStatus = getValueFromJSONObject(statusObject, "oper-status");
					}
				}

				processList.add(adminStatus);
				processList.add(operStatus);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return processList;
	}
	
	/**
	 * Reads config-status and operational-status from show, message-spool, message-spool-info.
	 */
	private ArrayList getMsgSpoolList(String xmlOutput){

		ArrayList processList = new ArrayList();
		try{

			if(xmlOutput == null || xmlOutput.trim().length() <= 0 || xmlOutput.contains("schema validation error")){
				return null;
			}

			String jsonOutput = XML.toJSONObject(xmlOutput).toString();

			JSONParser parser = new JSONParser();
			JSONObject jsonObject = null;

			JSONObject showObject = null;
			JSONObject statusObject = null;

			String adminStatus = null;
			String operStatus = null;

			if(jsonOutput != null && jsonOutput.trim().length() > 0){
				jsonObject = (JSONObject)parser.parse(jsonOutput);
				showObject = getShowJSONObject(jsonObject);


				if(showObject != null){
					statusObject = getJSONObjectFromJSONObject(showObject,"message-spool");
					statusObject = getJSONObjectFromJSONObject(statusObject,"message-spool-info");
					if(statusObject != null){
						adminStatus = getValueFromJSONObject(statusObject, "config-status");
						operStatus = getValueFromJSONObject(statusObject, "operational-status");
					}
				}

				processList.add(adminStatus);
				processList.add(operStatus);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return processList;
	}
	
	
	/**
	 * Returns the reply body, an empty string when no reply arrives within the timeout or on an
	 * error after the URL is built, and null only for a malformed URL. The password is decrypted
	 * on every call.
	 */
	private String getXMLOutput(String urlStr, String cmd) {
		String xmlOutputStr = "";
		String decryptedPassword = EgCrypt.decrypt(password);
		
		SolaceTestHelper sth = null;

		// accept sslcerts
		try {
			if (urlStr.startsWith("https")) {
				sysPackage = (String) System.getProperties().get("java.protocol.handler.pkgs");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		SSLSocketFactory sslSocketFactory = null;
		// For https the connection gets a socket factory from an SSL context built with
		// MyX509TrustManager; if building the context fails, the default factory is kept and still
		// set below.
		if (urlStr.startsWith("https:")) {
			sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
			try {
				KeyManager[] km = null;
				TrustManager[] tm = { new MyX509TrustManager() };
				SSLContext ctx = SSLContext.getInstance("SSL");
				ctx.init(km, tm, new SecureRandom());
				sslSocketFactory = ctx.getSocketFactory();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		
		try {
			url = new URL(urlStr);
			//Supplemental code to allow cookies in http(s)URLConnection
			CookieManager manager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
			// Installs a new cookie manager JVM-wide on every call, so cookies from an earlier
			// call are dropped and all HTTP connections in the process use this one.
			CookieHandler.setDefault(manager);
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
			return null;
		}

		
		try {
			url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			if (conn instanceof HttpsURLConnection && sslSocketFactory != null) {
				((HttpsURLConnection) conn).setSSLSocketFactory(sslSocketFactory);
				((HttpsURLConnection) conn).setHostnameVerifier(new MyHostnameVerifier());
			}
		
			// domain user: authenticate through the default authenticator
			if (userName.indexOf("\\") >= 0) {
				// Authenticator.setDefault is process-wide, so these credentials answer challenges
				// for every connection in the JVM; the Host header carries the port only when the
				// URL names one.
				URLConnection.setDefaultAllowUserInteraction(true);
				ReportAuthenticator rpt = new ReportAuthenticator();
				rpt.setCredentials(userName, decryptedPassword);
				Authenticator.setDefault(rpt);
				String host = url.getHost();
				int port = url.getPort();
				if (port == -1 || port == 0) {
					conn.setRequestProperty("Host", host);
				} else {
					conn.setRequestProperty("Host", host + ":" + port);
				}
			}
		
			// Example: timeout 60 gives 60000 ms for both connect and read.
			conn.setConnectTimeout(timeout * 1000);
			conn.setReadTimeout(timeout * 1000);
			conn.setRequestProperty("Cache-control", "no-cache");
			conn.setRequestProperty("Pragma", "no-cache");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestProperty("Content-Type", "text/plain");
			conn.setRequestMethod("GET");
			
			// A user or password of "none" sends no credentials; when http.auth.ntlm.domain is
			// set, they go into system properties instead of a Basic header.
			if (!userName.equals("none") && !decryptedPassword.equals("none")) {
				if (((String) System.getProperties().get("http.auth.ntlm.domain")) != null) {
					System.getProperties().put("jcifs.smb.client.username", userName);
					System.getProperties().put("jcifs.smb.client.password", decryptedPassword);
				} else {
					conn.setRequestProperty("Authorization", encode(userName, decryptedPassword));
				}
			}

			// The loop below polls the helper's done flag and then takes its xmlOutputStr, so the
			// request runs apart from this method.
			sth = new SolaceTestHelper(conn, cmd);
		
			// poll the helper until it is done or the timeout elapses
			long waitTime = 250L;
			long startTime = 0L;
			startTime = System.currentTimeMillis();
			// Example: with timeout 60 the loop checks every 250 ms and gives up after 60000 ms,
			// leaving xmlOutputStr as the empty string.
			long tmpTimeEnd = timeout * 1000L;
			while (true) {
				suspendForPeriod(waitTime);
				if (sth.done) {
					xmlOutputStr = sth.xmlOutputStr;
					break;
				}
				long timeDiff = System.currentTimeMillis() - startTime;
				if (timeDiff >= tmpTimeEnd) {
					// The helper is interrupted and dropped; any result it produces later is
					// ignored.
					sth.interrupt();
					Thread.yield();
					sth = null;
					break;
				}
			} 
		} catch (Exception ex) {
			// Errors go to stderr and the empty string is returned, which the parsers treat as no
			// reply.
			System.err.println(ex);
		}
		return xmlOutputStr;
	} 

	/**
	 * Sleeps until an absolute deadline, so an early wake-up sleeps again for the remainder
	 * instead of returning early.
	 */
	private void suspendForPeriod(long period) {

		
		long concreteTime = period + System.currentTimeMillis();
		while (period > 0) {
			// Remainders under 25 ms are rounded up, e.g. 10 ms left sleeps 25 ms, overshooting by
			// at most about 25 ms.
			if ( period < 25) {
				period = 25;
			}

			try {
				Thread.sleep(period);
			} catch (Exception e) {

			}
			period = concreteTime - System.currentTimeMillis();
		}
	} 

	/**
	 * Acts only for an https URL and only when getXMLOutput captured a value.
	 */
	private void resetHttpProps() {
		try {
			if (urlStr.startsWith("https") && sysPackage != null) {
				System.getProperties().put("java.protocol.handler.pkgs", sysPackage);
			}
		} catch (Exception e) {
		}
	} 

	/**
	 * Builds the Basic Authorization value from base64 of user:pass; line breaks are stripped so
	 * the header stays on one line.
	 */
	private String encode(String user, String pass) {
		String decryptedPassword = pass;
		String input = user + ":" + decryptedPassword;
		String encoded = com.eg.Base64Coder.encodeString(input).replaceAll("(\\r|\\n|\\r\\n)+", "");
		return ("Basic " + encoded);
	} 


	/**
	 * Returns "-" for a null object, a missing key, blank text or the words null or none,
	 * otherwise the trimmed string form; a missing key gives null, which concatenation turns into
	 * "null" and so "-".
	 */
	protected String getValueFromJSONObject(JSONObject jsonObject, String searchQuery){
		String returnValue = "-";
		try{
			if(jsonObject == null){
				printOut("jsonObject is  null or empty for the parameter :"+searchQuery);
				return returnValue;
			}
			returnValue = jsonObject.get(searchQuery)+"";
			if(returnValue == null || returnValue.trim().length() == 0 || returnValue.equalsIgnoreCase("null") || returnValue.equalsIgnoreCase("none")){
				returnValue = "-";
			}else{
				returnValue = returnValue.trim();
			}

		}catch(Exception e){
			returnValue = "-";
			e.printStackTrace();

		}
		return returnValue;
	}

	/**
	 * Returns null when the object is null, the key is missing or the value is not a JSON object,
	 * so chained lookups need no checks of their own.
	 */
	protected JSONObject getJSONObjectFromJSONObject(JSONObject jsonObject, String searchQuery){
		JSONObject returnValue = null;
		try{
			if(jsonObject == null){
				returnValue = null;
			}
			returnValue = (JSONObject)jsonObject.get(searchQuery);
		}catch(Exception e){
			printOut("Exception in getJSONObjectFromJSONObject method");

		}
		return returnValue;
	}
	
	/**
	 * Follows rpc-reply, rpc and show in turn; a missing step anywhere yields null.
	 */
	private JSONObject getShowJSONObject(JSONObject jsonObject){
		JSONObject returnValue = null;
		try{
			if(jsonObject == null){
				returnValue = null;
			}
			
			JSONObject rpcReply = getJSONObjectFromJSONObject(jsonObject, "rpc-reply");
			JSONObject rpc = getJSONObjectFromJSONObject(rpcReply, "rpc");
			JSONObject show = getJSONObjectFromJSONObject(rpc, "show");
			
			if(show != null){
				returnValue = show;
			} else {
				returnValue = null;
			}
		
		}catch(Exception e){
			printOut("Exception in getJSONObjectFromJSONObject method");

		}
		return returnValue;
	}

	public void printOut(String str) {
		// Each line carries the entity, the reporting name and the current time in the dd/MM/yy
		// hh:mm:ss a pattern.
		System.out.println(" >> [ "+entity+" ] : [ "+reportingName+" ] : [ "+mySDF.format(new Date())+" ] : >> "+str);
	}

	public void printOut(String str,boolean flag) {
		// Prints only when flag is true.
		if(flag ) {
			System.out.println(" >> [ "+entity+" ] : [ "+reportingName+" ] : [ "+mySDF.format(new Date())+" ] : >> "+str);
		}
	}

	public void putErrorMessageToLogfile(String msg) {
		// The level prefix and the reportingName : entity tag are passed to logToErrorFile.
		logToErrorFile("ERROR :", reportingName + " : " +entity, msg);
	}
	public void putInfoMessageToLogfile(String msg) {
		logToErrorFile("INFO :", reportingName + " : " +entity, msg);
	}
	public void putWarningMessageToLogfile(String msg) {
		logToErrorFile("WARNING :", reportingName + " : " +entity, msg);
	}

	// Unit Testing
	public static void main(String argv[]) {
		// Calls collectMeasures directly, bypassing the throttle in collectMetrics.
		new SolaceClusterHealthBase(argv).collectMeasures();
	}


	/**
	 * Returns -5.0 as a marker for null, blank or unparsable input; null and unparsable input are
	 * logged, blank input is not.
	 */
	public double getDoubleValue(String val) {
		double ret = -5.0;
		try {
			String tmpStr = val.trim();
			if (tmpStr != null && tmpStr.trim().length()>0) {
				ret = Double.parseDouble(tmpStr);
			}
		} catch (Exception e) {
			ret = -5.0;
			putErrorMessageToLogfile("Exception occured in getDoubleValue()");
		}
		return ret;
	}
	/**
	 * Replaces both static tables, dropping results for every reporting name, not only this
	 * instance's.
	 */
	@Override
	public void freeTest () {
		totalHash = new Hashtable();
		totalDDHash = new Hashtable();
	}
}
