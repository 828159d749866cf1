/*
 * Polls each configured cluster node's management interface over HTTP or HTTPS for its redundancy
 * detail, turns the XML reply into JSON, and reduces it to a 38-value numeric measure row per node
 * plus per-node detail tables. computeMeasures walks the node list parsed by the constructor.
 * getFinalResultList builds each URL, fetches the reply through getXMLOutput and maps each status
 * string to a code, calling getActivityList for the per-role virtual router fields. State kept
 * between polls lives in prevSwitchoverHash, which remembers each node's last activity string so a
 * change can be flagged. nodeState is set by getFinalResultList before getActivityList reads it.
 * Missing or unparseable values are reported as -5.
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

/**
 * Extends GenericTest, from which entity, targetHost, reportingName, needAgentlessDD,
 * getValueForParam, addNewMeasure and logToErrorFile are inherited, since none is declared here.
 */
public class SolaceCluNodeTest extends GenericTest{
	/**
	 * URL of the node processed last by getFinalResultList; resetHttpProps checks its scheme.
	 */
	private String urlStr = "";
	private String userName = "";
	private String password = "";
	private String portNumber = "";
	/**
	 * Value of java.protocol.handler.pkgs saved by getXMLOutput before an HTTPS request, for
	 * resetHttpProps to put back.
	 */
	private String sysPackage;
	/**
	 * Node strings of the form host or host:port, split from Total_cluster_nodes; holds entries
	 * only when at least two were given.
	 */
	private ArrayList totalNodeList = new ArrayList();
	private boolean isSSL = false;
	/**
	 * Twelve-hour timestamp with an AM/PM marker, used by printOut; the formatter is static and
	 * shared by all instances.
	 */
	private static String myDatePattern = "dd/MM/yy hh:mm:ss a";
    private static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);	
	/**
	 * Divisor for getDoubleValue's byte mode: 1048576 bytes gives 1.0.
	 */
	private double BYTES_TO_MB = 1024.0 * 1024.0;
	/**
	 * Detail tables per node, keyed by host without port; each value is a Hashtable from a table
	 * name such as Redundancy or SwitchOverList to its row.
	 */
	public Hashtable ddHash = new Hashtable();
	/**
	 * Persists across computeMeasures calls: keys are host plus _Primary or _Backup, values the
	 * last activity string seen for that virtual router, so the next poll can detect a change.
	 */
	private Hashtable prevSwitchoverHash = new Hashtable();
	/**
	 * Seconds; used for the connect and read timeouts and for how long getXMLOutput waits on the
	 * helper.
	 */
	private int timeout = 60;
	private URL url;
	/**
	 * Makes the no-output info message reach the error log only once per instance, however many
	 * nodes or polls return nothing.
	 */
	private boolean isFirst = true;
	/**
	 * Request body sent to each node, asking for the detailed redundancy view.
	 */
	private static final String REDUNDANCY_STATUS_COMMAND="<rpc> <show> <redundancy> <detail/> </redundancy> </show> </rpc>";
	private boolean isPrimaryFirst = false;
	private boolean isBackupFirst = false;
	/**
	 * Lower-case role of the node parsed last; getActivityList appends -address to it to pick the
	 * HA address key, so the initial value gives static-address.
	 */
	private String nodeState = "static";
	
	/**
	 * Reads credentials, the ssl flag and the node list from the test parameters; the password
	 * stays encrypted until getXMLOutput decrypts it.
	 */
	public SolaceCluNodeTest(String[] args) {  
        super(args);  
        needAgentlessDD = true;
        userName = getValueForParam("username");
        password = getValueForParam("password");
        String sslStr = getValueForParam("ssl");
        // Only true or yes, in any case, turn SSL on; a missing parameter means plain HTTP.
        if((sslStr != null) && (sslStr.equalsIgnoreCase("true") || sslStr.equalsIgnoreCase("yes"))){
			isSSL = true;
        }else{
			isSSL = false;
        }
        
		String totalNodeListStr = getValueForParam("Total_cluster_nodes");
		if(totalNodeListStr != null && totalNodeListStr.trim().length() > 0){
			StringTokenizer st = new StringTokenizer(totalNodeListStr, ",");
			// With a single node nothing is stored, so computeMeasures later reports nothing. For
			// example nodeA:8080,nodeB yields two entries; tokens are kept untrimmed here and
			// trimmed when used.
			if(st.countTokens() > 1){
				String tempStr = "";
				while(st.hasMoreElements()){
					tempStr = st.nextToken();
					totalNodeList.add(tempStr);
				}
			}
		}
    }  
    
	/**
	 * Runs one poll over every node and hands each node's 38 values to addNewMeasure under the
	 * node's host name; paramHash is not read.
	 */
	public void computeMeasures(Hashtable paramHash) { 
		try{
			ArrayList finalResultList = null;
			ArrayList resultList = null;
			String hostPortStr = ""; 
			String hostStr = null;
			int totalNodeListCount = totalNodeList.size();
			// Nothing is reported unless the list holds at least two nodes.
			if((totalNodeList != null) && (totalNodeListCount > 1)){				
				for(int c=0; c < totalNodeListCount; c++)
				{
					hostPortStr = (String)totalNodeList.get(c);
					finalResultList = getFinalResultList(hostPortStr);
					hostPortStr = hostPortStr.trim();
					hostStr = null;
					// The descriptor is the text before the first colon, so nodeA:8080 reports as
					// nodeA, the same key getFinalResultList uses in ddHash.
					if(hostPortStr.indexOf(":") > -1){
						hostStr = hostPortStr.substring(0, hostPortStr.indexOf(":"));
					}else{
						hostStr = hostPortStr;
					}
				
					if(finalResultList != null && finalResultList.size() > 0){
						System.out.println("Info ==>" + hostStr + " ResultList ==>" + finalResultList); 		
						addNewMeasure(hostStr, finalResultList);
					}else{
						// No-data row: 37 values of -5 and a final 0 for data_available, keeping
						// the row at 38 entries like a successful reply.
						resultList = new ArrayList();
						for(int i=0; i < 37; i++)
						{
							resultList.add(new Double(-5));
						}
						resultList.add(new Double(0));
						System.out.println("Info ==>" + hostStr + " ResultList ==>" + resultList); 		
						addNewMeasure(hostStr, resultList);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/***********************************************************************************************
	 * @param hostPortStr host or host:port of the cluster node
	 * Measure list
	 * 1 redundancy_config_status
	 * 2 redundancy_status
	 * 3 redundancy_auto_revert
	 * 4 redundancy_activestandbyrole
	 * 5 adb-hello-up
	 * 6 adb-link-up
	 * 7 adb-hello-avg-latency
	 * 8 adb-hello-max-latency
	 * 9 primary_activity_status
	 * 10 primary_routing_interface_ready
	 * 11 primary_adm_redundancy_status
	 * 12 primary_summary_status_ready
	 * 13 primary_adm_card_ready
	 * 14 primary_adm_datapath_ready
	 * 15 primary_adm_flash_module_ready
	 * 16 primary_adm_power_module_ready
	 * 17 primary_adm_contents_ready
	 * 18 primary_disk_ready
	 * 19 primary_disk_contents_ready
	 * 20 primary_db_sync_status
	 * 21 primary_db_build_status
	 * 22 primary_db_build_percentage
	 * 23 - 36 the same measures for the backup virtual router
	 * 37 switchover
	 * 38 data_available 1 = collected, 0 = not collected
	 ************************************************************************************************/ 
	private ArrayList getFinalResultList(String hostPortStr){
		// Returns null when the node sent nothing, an empty list when the reply lacks
		// rpc-reply/rpc/show or an exception occurs, and otherwise the 38 values; computeMeasures
		// treats null and empty alike.
		ArrayList finalResultList = new ArrayList();
		try{
			Hashtable ddValueHash = new Hashtable();
			String hostStr = null;
			String portStr = null;
			hostPortStr = hostPortStr.trim();
			hostStr = null;
			// The port is whatever follows the first colon; without one the scheme's default port
			// applies.
			if(hostPortStr.indexOf(":") > -1){
				hostStr = hostPortStr.substring(0, hostPortStr.indexOf(":"));
				portStr = hostPortStr.substring(hostPortStr.indexOf(":")+1, hostPortStr.length());
			}else{
				hostStr = hostPortStr;
			}
			if(isSSL){
				// portNumber is never assigned anywhere except its "" default, so that part of the
				// test is always true. The URL therefore includes ":" + portStr whenever the node
				// string has a port.
				if(portNumber != null && !portNumber.equalsIgnoreCase("none") && portStr != null){
					urlStr = "https://" + hostStr +":"+ portStr + "/SEMP";
				}else{
					urlStr = "https://" + hostStr + "/SEMP";
				}				
			}else{
				if(portNumber != null && !portNumber.equalsIgnoreCase("none") && portStr != null){
					urlStr = "http://" + hostStr +":"+ portStr + "/SEMP";
				}else{
					urlStr = "http://" + hostStr + "/SEMP";
				}
			}
			
			// getXMLOutput returns null on timeout or a malformed URL and an empty string when the
			// request setup throws; both end in the return below.
			String xmlOutputStr = getXMLOutput(urlStr, REDUNDANCY_STATUS_COMMAND);  
			if(xmlOutputStr == null || xmlOutputStr.trim().length() == 0)
			{
				if(isFirst){
					logToErrorFile("Info",
							"[" + entity + "] No redundancy status details are available for",
							targetHost);
					isFirst = false;				
				}
				return null;
			}
			
			// A reply the node rejected with a schema validation error becomes the 37 × -5 plus 0
			// row, the same shape computeMeasures uses for no data.
			if(xmlOutputStr == null || xmlOutputStr.trim().length() == 0 || xmlOutputStr.contains("schema validation error")){
				ArrayList resultList = new ArrayList();
				for(int i=0; i < 37; i++)
				{
					resultList.add(new Double(-5));
				}
				resultList.add(new Double(0));
				finalResultList = (ArrayList)resultList.clone();				
			}else{
				// The XML is converted with org.json, serialized, then parsed again with
				// json-simple, because the helpers below take json-simple objects.
				String jsonString = XML.toJSONObject(xmlOutputStr).toString();
				JSONParser parser = new JSONParser();
				JSONObject pObject = null;
				if(jsonString != null && jsonString.trim().length() > 0){
					ArrayList resultList = new ArrayList();
					pObject = (JSONObject)parser.parse(jsonString);
					JSONObject showJSONObj = getShowJSONObject(pObject);	
					// If show is missing, measureList is never built and the empty finalResultList
					// is returned.
					if(showJSONObj != null){
						/* Redundancy */
						JSONObject redundancyJSONObj = getJSONObjectFromJSONObject(showJSONObj, "redundancy");
						/* 1  . redundancy_config_status */
						String redundancyConfigStatus = getValueFromJSONObject(redundancyJSONObj, "config-status");
						/* Mate-Router-name */
						String mateRouterName = getValueFromJSONObject(redundancyJSONObj, "mate-router-name");
						/* Operating Mode */
						String operatingMode = getValueFromJSONObject(redundancyJSONObj, "operating-mode");
						/* Switchover Mechanism */
						String switchoverMech = getValueFromJSONObject(redundancyJSONObj, "switchover-mechanism");
						/* Redundancy Mode */
						String redundancyMode = getValueFromJSONObject(redundancyJSONObj, "redundancy-mode");
						/* Fail Over Criteria */
						String failOverCriteria = getValueFromJSONObject(redundancyJSONObj, "failover-criteria");
						/* 2  . Redundancy Status */
						String redundancyStatus = getValueFromJSONObject(redundancyJSONObj, "redundancy-status");
						/* 3 - Redundancy Auto Revert - <true/false> */
						String redundancyAutoConfirm = getValueFromJSONObject(redundancyJSONObj, "auto-revert");
				
						/* 4 . Redundancy activestandbyrole */
						String activeStandbyrRole = getValueFromJSONObject(redundancyJSONObj, "active-standby-role");
						/* Last failure reason */
						String internalFailureStr = getValueFromJSONObject(redundancyJSONObj, "last-failure-reason");
						/* Last failure time */
						String lastFailureTime = getValueFromJSONObject(redundancyJSONObj, "last-failure-time");
				
						/* 0 = Shutdown, 1 = Released, 2 = Enabled, 3 = Enabled-Released */
						int redConfigStatus = -5;
						
						// getValueFromJSONObject never returns null, so these comparisons need no
						// null check; a missing redundancy object just leaves every code at -5.
						if(redundancyConfigStatus.equalsIgnoreCase("Shutdown")){
							redConfigStatus = 0;
						}else if(redundancyConfigStatus.equalsIgnoreCase("Released")){
							redConfigStatus = 1;
						}else if(redundancyConfigStatus.equalsIgnoreCase("Enabled")){
							redConfigStatus = 2;
						}else if(redundancyConfigStatus.equalsIgnoreCase("Enabled-Released")){
							redConfigStatus = 3;
						}
						
						/* 0 = Down, 1 = Up */
						int redundancyStatusVal = -5;
						// A Down status also records a RedundancyFailList row: nine dashes, the
						// last failure time at index 9, its reason at index 10, then seven dashes,
						// 18 entries like every other detail row.
						if(redundancyStatus.equalsIgnoreCase("Down")){
							redundancyStatusVal = 0;
							resultList = new ArrayList();
							for(int i=0; i < 9; i++)
							{
								resultList.add("-");
								
							}
							resultList.add(lastFailureTime);
							resultList.add(internalFailureStr);
							for(int i=0; i < 7; i++)
							{
								resultList.add("-");
								
							}
							ddValueHash.put("RedundancyFailList", resultList);
							
						}else if(redundancyStatus.equalsIgnoreCase("Up")){
							redundancyStatusVal = 1;
						}

						/* 0 = false, 1 = true */
						int auCo = -5;
						if(redundancyAutoConfirm.equalsIgnoreCase("false")){
							auCo = 0;
						}else if(redundancyAutoConfirm.equalsIgnoreCase("true")){
							auCo = 1;						
						}
						
						/*0 - Backup
						 *1  - Primary
						 **/ 
						int activeStandBy = -5;
					
						// Sets the shared nodeState before getActivityList runs below; a role
						// other than Backup or Primary leaves nodeState at its earlier value.
						if(activeStandbyrRole.equalsIgnoreCase("Backup")){
							activeStandBy = 0;
							nodeState = "backup";
						}else if(activeStandbyrRole.equalsIgnoreCase("Primary")){
							activeStandBy = 1;
							nodeState = "primary";
						}
						
						// Redundancy row: five configuration strings at indexes 0–4, padded with
						// thirteen dashes to 18 entries.
						resultList = new ArrayList();
						resultList.add(mateRouterName);
						resultList.add(operatingMode);
						resultList.add(switchoverMech);
						resultList.add(redundancyMode);
						resultList.add(failOverCriteria);
						for(int i=0; i < 13; i++)
						{
							resultList.add("-");
						}
						
						ddValueHash.put("Redundancy", resultList);
						
						// The first four measures, in the order of the documented list.
						ArrayList measureList = new ArrayList();
						measureList.add(new Double(redConfigStatus));
						measureList.add(new Double(redundancyStatusVal));
						measureList.add(new Double(auCo));
						measureList.add(new Double(activeStandBy));
						
						/* adb */
						String adbLinkStr = "-";
						String adbHelloStr = "-";
						String adbLatencyStr = "-";
						String adbMaxLatencyStr = "-";
						String adbLinkReasonStr = "-";
						String adbLinkTimeStr = "-";
						String adbHelloReasonStr = "-";
						String adbHelloTimeStr = "-";
						
						double adbLinkVal = -5;
						double adbHelloVal = -5;
						double adbLatencyVal = -5;
						double adbMaxLatencyVal = -5;
						
						JSONObject operStatusObject = getJSONObjectFromJSONObject(redundancyJSONObj, "oper-status");
						/*adb-hello-up*/
						adbHelloStr = getValueFromJSONObject(operStatusObject, "adb-hello-up");
						/*adb-link-up*/
						adbLinkStr = getValueFromJSONObject(operStatusObject, "adb-link-up");								 
						/*adb-link-last-failure-reason*/
						adbLinkReasonStr = getValueFromJSONObject(operStatusObject, "adb-link-last-failure-reason");
						/*adb-link-last-failure-time*/
						adbLinkTimeStr = getValueFromJSONObject(operStatusObject, "adb-link-last-failure-time");
						/*adb-hello-last-failure-reason*/
						adbHelloReasonStr = getValueFromJSONObject(operStatusObject, "adb-hello-last-failure-reason");
						/*adb-hello-last-failure-time*/
						adbHelloTimeStr = getValueFromJSONObject(operStatusObject, "adb-hello-last-failure-time");
						/*adb-hello-avg-latency*/
						adbLatencyStr = getValueFromJSONObject(operStatusObject, "adb-hello-avg-latency");
						/* adb-hello-max-latency */
						adbMaxLatencyStr = getValueFromJSONObject(operStatusObject, "adb-hello-max-latency");
						/* convert adbHelloStr to numeric */
						if(adbHelloStr.equalsIgnoreCase("true")){
							adbHelloVal = 1;
						}else{
							adbHelloVal = 0;
						}

						// As with adb-hello-up above, any value other than true, including a
						// missing field read as -, gives 0, so these two measures are never -5.
						if(adbLinkStr.equalsIgnoreCase("true")){
							adbLinkVal = 1;
						}else{
							adbLinkVal = 0;
						}
						
						// Latencies are parsed as plain numbers; - or text that fails to parse
						// gives -5.
						if(adbLatencyStr != null && adbLatencyStr.trim().length() > 0){
							adbLatencyVal = getDoubleValue(adbLatencyStr, false);
						}
						if(adbMaxLatencyStr != null && adbMaxLatencyStr.trim().length() > 0){
							adbMaxLatencyVal = getDoubleValue(adbMaxLatencyStr, false);
						}

						measureList.add(new Double(adbHelloVal));
						measureList.add(new Double(adbLinkVal));
						measureList.add(new Double(adbLatencyVal));
						measureList.add(new Double(adbMaxLatencyVal));
						
						resultList = new ArrayList();					
						ArrayList resultList1 = new ArrayList();					
						// ADBLinkList puts the link failure time at index 11 and its reason at 12;
						// ADBHelloList below puts the hello pair at 13 and 14; both pad to 18
						// entries.
						for(int i=0; i < 11; i++)
						{
							resultList.add("-");
						}
						resultList.add(adbLinkTimeStr);
						resultList.add(adbLinkReasonStr);						
						for(int i=0; i < 5; i++)
						{
							resultList.add("-");
						}
						if(resultList != null && resultList.size() > 0){
							ddValueHash.put("ADBLinkList", resultList);
						}
						for(int i=0; i < 13; i++)
						{
							resultList1.add("-");
						}
						resultList1.add(adbHelloTimeStr);
						resultList1.add(adbHelloReasonStr);						
						for(int i=0; i < 3; i++)
						{
							resultList1.add("-");
						}
						if(resultList1 != null && resultList1.size() > 0){
							ddValueHash.put("ADBHelloList", resultList1);
						}
						
						/* Switch over status of the node's own role, 1 = activity changed since the last run */
						int switchOverStatus = -5;
						
						/* Primary Activity */
						ArrayList primaryActivityList = getActivityList("primary", redundancyJSONObj);	
						printOut("Primary Activity List ==>" + primaryActivityList); 
						// Indexes read below follow getActivityList's order: 0 activity, 1–4 the
						// interface fields shown in Primary-Activity, 5 routing interface status,
						// 6 ADM redundancy, 7 summary, 8–14 ADM and disk readiness, 15–17 database
						// sync, build and build percentage.
						if(primaryActivityList != null){
							int primaryActivityStatus = -5;
							int primaryRoutingInterfaceReady = -5;
							int primaryAdmSummaryStatusReady = -5;
							int primaryAdmCardReady = -5;
							int primaryAdmDatapathReady = -5;
							int primaryAdmFlashModuleReady = -5;
							int primaryAdmPowerModuleReady = -5;
							int primaryAdmContentsReady = -5;
							int primaryDiskReady = -5;
							int primaryDiskContentsReady = -5;
							int primaryDbSyncStatusReady = -5;
							int primaryDbBuildStatusReady = -5;
							double primaryDbBuildPercentage = -5;
							
							String specialStr = (String)primaryActivityList.get(0);
							/* Switch over status */		
							if(activeStandbyrRole.equalsIgnoreCase("Primary")){
								String previousStatusStr = (String)prevSwitchoverHash.get(hostStr+"_"+"Primary");
								if(previousStatusStr != null && previousStatusStr.trim().length() > 0){
									if(specialStr.equalsIgnoreCase(previousStatusStr)){
										switchOverStatus = 0;
									}else{
										switchOverStatus = 1;
										resultList = new ArrayList();
										for(int i=0; i < 15; i++)
										{
											resultList.add("-");
										}
										resultList.add("Primary");
										resultList.add(previousStatusStr);
										resultList.add(specialStr);					
										ddValueHash.put("SwitchOverList", resultList);
									}
								}else{
									switchOverStatus = 0;
								}								
								// Stored after the comparison so the next poll compares against
								// this one.
								prevSwitchoverHash.put(hostStr+"_"+"Primary", specialStr);
							}
							// Activity codes 0–5, accepting both the hyphen or underscore spelling
							// and the space spelling; any other string, including -, stays -5.
							if(specialStr.equalsIgnoreCase("Shutdown")){
								primaryActivityStatus = 0;
							}else if(specialStr.equalsIgnoreCase("Subscriptions "+
									 "Pending")){
								primaryActivityStatus = 1;
							}else if(specialStr.equalsIgnoreCase("Local-Inactive") ||
									 specialStr.equalsIgnoreCase("Local Inactive")){
								primaryActivityStatus = 2;
							}else if(specialStr.equalsIgnoreCase("Local-Active") || 
									 specialStr.equalsIgnoreCase("Local Active")){
								primaryActivityStatus = 3;
							}else if(specialStr.equalsIgnoreCase("Master_Active") ||
									 specialStr.equalsIgnoreCase("Master Active")){
								primaryActivityStatus = 4;
							}else if(specialStr.equalsIgnoreCase("Mate_Active") ||
									 specialStr.equalsIgnoreCase("Mate Active")){
								primaryActivityStatus = 5;
							}
							measureList.add(new Double(primaryActivityStatus));
							
							// Primary-Activity row: interface name, HA address, interface status
							// and configured routing interface at indexes 5–8, dashes elsewhere,
							// 18 entries.
							resultList = new ArrayList();
							for(int i=0; i < 5; i++)
							{
								resultList.add("-");
							}
							resultList.add((String)primaryActivityList.get(1)/* VRRP interface name */);
							resultList.add((String)primaryActivityList.get(2)/* HA address */);
							resultList.add((String)primaryActivityList.get(3)/* VRRP interface status */);
							resultList.add((String)primaryActivityList.get(4)/* Configured routing interface */);							
							for(int i=0; i < 9; i++)
							{
								resultList.add("-");
							}
							
							ddValueHash.put("Primary-Activity", resultList);
							
							String stringValue = (String)primaryActivityList.get(5);
							// Each readiness string becomes 1 for Ready, Up or True, 0 for any
							// other text and -5 for -.
							primaryRoutingInterfaceReady = (int)getStateNumericVal(stringValue);							
							String admRedundancyStr = (String)primaryActivityList.get(6);
							stringValue = (String)primaryActivityList.get(7);
							primaryAdmSummaryStatusReady = (int)getStateNumericVal(stringValue);							
							stringValue = (String)primaryActivityList.get(8);
							primaryAdmCardReady = (int)getStateNumericVal(stringValue);							
							stringValue = (String)primaryActivityList.get(9);
							primaryAdmDatapathReady = (int)getStateNumericVal(stringValue);							
							stringValue = (String)primaryActivityList.get(10);
							primaryAdmFlashModuleReady = (int)getStateNumericVal(stringValue);							
							stringValue = (String)primaryActivityList.get(11);
							primaryAdmPowerModuleReady = (int)getStateNumericVal(stringValue);							
							stringValue = (String)primaryActivityList.get(12);
							primaryAdmContentsReady = (int)getStateNumericVal(stringValue);							
							stringValue = (String)primaryActivityList.get(13);
							primaryDiskReady = (int)getStateNumericVal(stringValue);							
							stringValue = (String)primaryActivityList.get(14);
							primaryDiskContentsReady = (int)getStateNumericVal(stringValue);							
							stringValue = (String)primaryActivityList.get(15);
							primaryDbSyncStatusReady = (int)getStateNumericVal(stringValue);							
							stringValue = (String)primaryActivityList.get(16);
							primaryDbBuildStatusReady = (int)getStateNumericVal(stringValue);							
							stringValue = (String)primaryActivityList.get(17);
							// Build percentage stays a number rather than a state code.
							primaryDbBuildPercentage = getDoubleValue(stringValue, false);							
							int redStatusInt = -5;
							// ADM redundancy codes are 0–4 for the listed states, 5 for any other
							// reported text and -5 when absent.
							if(admRedundancyStr != null && admRedundancyStr.trim().length() > 0 && !admRedundancyStr.equals("-")){
								if(admRedundancyStr.equalsIgnoreCase("AD-Disabled")){
									redStatusInt = 0;
								}else if(admRedundancyStr.equalsIgnoreCase("AD-Not Ready")){
									redStatusInt = 1;
								}else if(admRedundancyStr.equalsIgnoreCase("AD-Standby")){
									redStatusInt = 2;
								}else if(admRedundancyStr.equalsIgnoreCase("AD-Active")){
									redStatusInt = 3;
								}else if(admRedundancyStr.equalsIgnoreCase("AD-Activating")){
									redStatusInt = 4;
								}else{
									redStatusInt = 5;
								}
							}
							// Thirteen values after the activity status, so this block adds 14
							// measures, filling positions 9–22.
							measureList.add(new Double(primaryRoutingInterfaceReady));
							measureList.add(new Double(redStatusInt));
							measureList.add(new Double(primaryAdmSummaryStatusReady));
							measureList.add(new Double(primaryAdmCardReady));
							measureList.add(new Double(primaryAdmDatapathReady));
							measureList.add(new Double(primaryAdmFlashModuleReady));
							measureList.add(new Double(primaryAdmPowerModuleReady));
							measureList.add(new Double(primaryAdmContentsReady));
							measureList.add(new Double(primaryDiskReady));
							measureList.add(new Double(primaryDiskContentsReady));	
							measureList.add(new Double(primaryDbSyncStatusReady));
							measureList.add(new Double(primaryDbBuildStatusReady));
							measureList.add(new Double(primaryDbBuildPercentage));
						}
						
						/* Backup Activity */
						ArrayList backupActList = getActivityList("backup", redundancyJSONObj);		
						printOut("Backupt Activity List ==>" + backupActList);				
						// Mirrors the primary block for the backup virtual router, filling
						// positions 23–36 and the Backup-Activity row.
						if(backupActList != null){
							int backupActivityStatus = -5;
							int backupRoutingInterfaceReady = -5;
							int backupAdmSummaryStatusReady = -5;
							int backupAdmCardReady = -5;
							int backupAdmDatapathReady = -5;
							int backupAdmFlashModuleReady = -5;
							int backupAdmPowerModuleReady = -5;
							int backupAdmContentsReady = -5;
							int backupDiskReady = -5;
							int backupDiskContentsReady = -5;
							int backupDbSyncStatusReady = -5;
							int backupDbBuildStatusReady = -5;
							double backupDbBuildPercentage = -5;
							
							String specialStr = (String)backupActList.get(0);
							/* Switch over status */		
							if(activeStandbyrRole.equalsIgnoreCase("Backup")){
								String previousStatusStr = (String)prevSwitchoverHash.get(hostStr+"_"+"Backup");
								if(previousStatusStr != null){
									if(specialStr.equalsIgnoreCase(previousStatusStr)){
										switchOverStatus = 0;
									}else{
										switchOverStatus = 1;
										resultList = new ArrayList();
										for(int i=0; i < 15; i++)
										{
											resultList.add("-");
										}
										resultList.add("Backup");
										resultList.add(previousStatusStr);
										resultList.add(specialStr);					
										ddValueHash.put("SwitchOverList", resultList);
									}
								}else{
									switchOverStatus = 0;
								}								
								prevSwitchoverHash.put(hostStr+"_"+"Backup", specialStr);
							}
							if(specialStr.equalsIgnoreCase("Shutdown")){
								backupActivityStatus = 0;
							}else if(specialStr.equalsIgnoreCase("Subscriptions "+
									 "Pending")){
								backupActivityStatus = 1;
							}else if(specialStr.equalsIgnoreCase("Local-Inactive") ||
									 specialStr.equalsIgnoreCase("Local Inactive")){
								backupActivityStatus = 2;
							}else if(specialStr.equalsIgnoreCase("Local-Active") || 
									 specialStr.equalsIgnoreCase("Local Active")){
								backupActivityStatus = 3;
							}else if(specialStr.equalsIgnoreCase("Master_Active") ||
									 specialStr.equalsIgnoreCase("Master Active")){
								backupActivityStatus = 4;
							}else if(specialStr.equalsIgnoreCase("Mate_Active") ||
									 specialStr.equalsIgnoreCase("Mate Active")){
								backupActivityStatus = 5;
							}
							measureList.add(new Double(backupActivityStatus));
							
							resultList = new ArrayList();
							for(int i=0; i < 5; i++)
							{
								resultList.add("-");
							}
							resultList.add((String)backupActList.get(1)/* VRRP interface name */);
							resultList.add((String)backupActList.get(2)/* HA address */);
							resultList.add((String)backupActList.get(3)/* VRRP interface status */);
							resultList.add((String)backupActList.get(4)/* Configured routing interface */);							
							for(int i=0; i < 9; i++)
							{
								resultList.add("-");
							}
							ddValueHash.put("Backup-Activity", resultList);
							
							String stringValue = (String)backupActList.get(5);
							backupRoutingInterfaceReady = (int)getStateNumericVal(stringValue);							
							String admRedundancyStr = (String)backupActList.get(6);
							stringValue = (String)backupActList.get(7);
							backupAdmSummaryStatusReady = (int)getStateNumericVal(stringValue);							
							stringValue = (String)backupActList.get(8);
							backupAdmCardReady = (int)getStateNumericVal(stringValue);							
							stringValue = (String)backupActList.get(9);
							backupAdmDatapathReady = (int)getStateNumericVal(stringValue);							
							stringValue = (String)backupActList.get(10);
							backupAdmFlashModuleReady = (int)getStateNumericVal(stringValue);							
							stringValue = (String)backupActList.get(11);
							backupAdmPowerModuleReady = (int)getStateNumericVal(stringValue);							
							stringValue = (String)backupActList.get(12);
							backupAdmContentsReady = (int)getStateNumericVal(stringValue);							
							stringValue = (String)backupActList.get(13);
							backupDiskReady = (int)getStateNumericVal(stringValue);							
							stringValue = (String)backupActList.get(14);
							backupDiskContentsReady = (int)getStateNumericVal(stringValue);							
							stringValue = (String)backupActList.get(15);
							backupDbSyncStatusReady = (int)getStateNumericVal(stringValue);							
							stringValue = (String)backupActList.get(16);
							backupDbBuildStatusReady = (int)getStateNumericVal(stringValue);							
							stringValue = (String)backupActList.get(17);
							backupDbBuildPercentage = getDoubleValue(stringValue, false);							
							int redStatusInt = -5;
							if(admRedundancyStr != null && admRedundancyStr.trim().length() > 0 && !admRedundancyStr.equals("-")){
								if(admRedundancyStr.equalsIgnoreCase("AD-Disabled")){
									redStatusInt = 0;
								}else if(admRedundancyStr.equalsIgnoreCase("AD-Not Ready")){
									redStatusInt = 1;
								}else if(admRedundancyStr.equalsIgnoreCase("AD-Standby")){
									redStatusInt = 2;
								}else if(admRedundancyStr.equalsIgnoreCase("AD-Active")){
									redStatusInt = 3;
								}else if(admRedundancyStr.equalsIgnoreCase("AD-Activating")){
									redStatusInt = 4;
								}else{
									redStatusInt = 5;
								}
							}
							measureList.add(new Double(backupRoutingInterfaceReady));
							measureList.add(new Double(redStatusInt));
							measureList.add(new Double(backupAdmSummaryStatusReady));
							measureList.add(new Double(backupAdmCardReady));
							measureList.add(new Double(backupAdmDatapathReady));
							measureList.add(new Double(backupAdmFlashModuleReady));
							measureList.add(new Double(backupAdmPowerModuleReady));
							measureList.add(new Double(backupAdmContentsReady));
							measureList.add(new Double(backupDiskReady));
							measureList.add(new Double(backupDiskContentsReady));	
							measureList.add(new Double(backupDbSyncStatusReady));
							measureList.add(new Double(backupDbBuildStatusReady));
							measureList.add(new Double(backupDbBuildPercentage));
						}
						// Position 37 is the switchover flag, -5 when the role was neither Primary
						// nor Backup; position 38 is 1 for data collected, giving 38 values with
						// both role blocks.
						measureList.add(new Double(switchOverStatus));
						measureList.add(new Double(1));
						printOut("Info ==>" + hostStr + " MeasureList ==>" + measureList); 
						// ddHash is replaced per host on each successful parse, so it holds only
						// the latest rows; a host with no reply keeps its previous entry.
						if(ddValueHash != null && ddValueHash.size() > 0) {
							ddHash.put(hostStr, ddValueHash);
						}
						printOut("Info ==>" + hostStr + "DDHash ==>" + ddHash); 
						
						finalResultList = (ArrayList)measureList.clone();					
					}
				}
			}
		}catch(Exception e)
		{
			// An exception leaves finalResultList empty, which computeMeasures reports as the
			// no-data row.
			e.printStackTrace();
			logToErrorFile("Exception","["+ entity + "] Exception occured in computeMeasures() for "+ targetHost, e.toString());
		}
		return finalResultList;
	}
	
	/**
	 * Example: Ready gives 1, Not Ready gives 0, - gives -5; a null argument fails at trim and
	 * also gives -5.
	 */
	private double getStateNumericVal(String stringValue){
		double val = -5;
		try{
			stringValue = stringValue.trim();
			if((stringValue != null) && (stringValue.length() > 0) && !(stringValue.equals("-"))){
				if(stringValue.equalsIgnoreCase("Ready")||
				   stringValue.equalsIgnoreCase("Up")||
				   stringValue.equalsIgnoreCase("True")){
					val = 1;
				}else{
					val = 0;
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return val;
	}
	
	/**
	 * Collects 18 strings for one virtual router role, primary or backup, from the redundancy
	 * object passed as showJSONObj, with - for every field not found. When the activity is
	 * Shutdown, only the activity and the configured routing interface are read.
	 */
	private ArrayList getActivityList(String nodeRole, JSONObject showJSONObj){
		
		ArrayList resultList = new ArrayList();
		try
		{
			/* VRRP interface name */
			String vrrpLabel = "-";
			/* HA address */
			String primaryHAStatus = "-";
			/* Activity summary */
			String primaryActivityStatus = "-";
			/* Routing interface being in ready state */
			String primaryRoutingInterfaceStatus = "-";
			/* ADM enable/disable  status */
			String primaryAdmRedundantInterfaceEnableStatus = "-";
			/* vrrp interface readiness */
			String primaryVrrpInterfaceReady = "-";

			/* ADM related status */
			String primaryAdmCardReady = "-";
			String primaryAdmDatapathReady = "-";
			String primaryAdmFlashModuleReady = "-";
			String primaryAdmPowerModuleReady = "-";
			String primaryAdmContentsReady = "-";
			String primaryDiskReady = "-";
			String primaryDiskContentsReady = "-";
			String primaryDbSyncStatus = "-";
			String primaryDbBuildStatus = "-";
			String primaryDbBuildPercentage = "-";
			/* Virtual router of the given role */			
			JSONObject pVRo = getJSONObjectFromJSONObject(getJSONObjectFromJSONObject(showJSONObj, "virtual-routers"), nodeRole);
			JSONObject pVRoStatus = getJSONObjectFromJSONObject(pVRo, "status");				
			/* Activity */
			String dataActStatus = getValueFromJSONObject(pVRoStatus, "activity");
			if(!dataActStatus.equalsIgnoreCase("Shutdown")){
				// Interface name and address come from the shared vrrp-interfaces/interface under
				// the redundancy object, so both roles report the same interface.
				JSONObject pVRoVrrp = getJSONObjectFromJSONObject(getJSONObjectFromJSONObject(showJSONObj, "vrrp-interfaces"), "interface");
				vrrpLabel = getValueFromJSONObject(pVRoVrrp, "name");
				
				// The key depends on nodeState, e.g. primary-address after the node reported the
				// Primary role; a - result falls back to static-address.
				primaryHAStatus = getValueFromJSONObject(pVRoVrrp, nodeState+"-address");
				
				if(primaryHAStatus == null || primaryHAStatus.equals("-"))
					primaryHAStatus = getValueFromJSONObject(pVRoVrrp, "static-address");
				
				/* vrrp interface readiness */
				JSONObject pVRoVrrpStatus = getJSONObjectFromJSONObject(
						getJSONObjectFromJSONObject(pVRoStatus, "vrrp-interfaces"), "interface");				
				primaryVrrpInterfaceReady = getValueFromJSONObject(pVRoVrrpStatus, "status");
				
				/* Routing interface being in ready state */
				primaryRoutingInterfaceStatus = getValueFromJSONObject(pVRoStatus, "routing-interface");
				// detail holds message-spool-status and activity-status; ADM readiness comes from
				// message-spool-status/status-if-enabled and database fields from
				// activity-status/smrp-status.
				JSONObject pVVRoDetail = getJSONObjectFromJSONObject(pVRoStatus, "detail");
				
				/* ADM Redundancy  Status */
				JSONObject redJSONObj = getJSONObjectFromJSONObject(pVVRoDetail, "message-spool-status");
				JSONObject internalRedJSONObj = getJSONObjectFromJSONObject(redJSONObj, "internal");
				primaryAdmRedundantInterfaceEnableStatus = getValueFromJSONObject(internalRedJSONObj, "redundancy");
				

				/* Activity Status */
				JSONObject smrJSONObj = getJSONObjectFromJSONObject(getJSONObjectFromJSONObject(pVVRoDetail, 
						"activity-status"), "smrp-status");
				primaryActivityStatus = getValueFromJSONObject(smrJSONObj, "summary");
				primaryDbSyncStatus = getValueFromJSONObject(smrJSONObj, "db-sync");
				primaryDbBuildStatus = getValueFromJSONObject(smrJSONObj, "db-build");
				primaryDbBuildPercentage = getValueFromJSONObject(smrJSONObj, "db-build-percentage");
				
				/* ADM status summary (card, datapath, flash module, power module, contents) */
				JSONObject admJSONObj = getJSONObjectFromJSONObject(redJSONObj, 
						"status-if-enabled");
				primaryAdmCardReady = getValueFromJSONObject(admJSONObj, "adm-card-ready");
				primaryAdmDatapathReady = getValueFromJSONObject(admJSONObj, "adm-datapath-ready");
				primaryAdmFlashModuleReady = getValueFromJSONObject(admJSONObj, "flash-module-ready");
				primaryAdmPowerModuleReady = getValueFromJSONObject(admJSONObj, "power-module-ready");
				primaryAdmContentsReady = getValueFromJSONObject(admJSONObj, "adm-contents-ready");
				primaryDiskReady = getValueFromJSONObject(admJSONObj, "disk-ready");
				primaryDiskContentsReady = getValueFromJSONObject(admJSONObj, "disk-contents");
			}
			
			/* Routing interface being in config state */
			JSONObject pVRoConfig = getJSONObjectFromJSONObject(pVRo, "config");					
			// The configured routing interface is read even for a shut-down router, so index 4 is
			// filled in both cases.
			String primaryRoutingInterfaceStatusK = getValueFromJSONObject(
					pVRoConfig, "routing-interface");
			
			// This order fixes the indexes getFinalResultList reads.
			resultList.add(dataActStatus);
			resultList.add(vrrpLabel);
			resultList.add(primaryHAStatus);
			resultList.add(primaryVrrpInterfaceReady);
			resultList.add(primaryRoutingInterfaceStatusK);
			resultList.add(primaryRoutingInterfaceStatus);
			resultList.add(primaryAdmRedundantInterfaceEnableStatus);
			resultList.add(primaryActivityStatus);
			resultList.add(primaryAdmCardReady);
			resultList.add(primaryAdmDatapathReady);
			resultList.add(primaryAdmFlashModuleReady);
			resultList.add(primaryAdmPowerModuleReady);
			resultList.add(primaryAdmContentsReady);
			resultList.add(primaryDiskReady);
			resultList.add(primaryDiskContentsReady);
			resultList.add(primaryDbSyncStatus);
			resultList.add(primaryDbBuildStatus);
			resultList.add(primaryDbBuildPercentage);			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return resultList;
	}
	
	/**
	 * Sends cmd to the URL and returns the reply text: null for a malformed URL or when the helper
	 * does not finish within timeout seconds, an empty string when setting up the connection
	 * throws.
	 */
	private String getXMLOutput( String URL_str, String cmd ){
		String rtrnVal = "";
		// The password is kept encrypted in the field and decrypted here on each request.
		String decPwd = EgCrypt.decrypt(password);
		String authEncoding = null;
		String output = null;
		
		try{
			if(URL_str.startsWith("https")){
				sysPackage = (String)System.getProperties().get("java.protocol.handler.pkgs");
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}

		try
	    {
			url = new URL(URL_str);
		}catch(MalformedURLException mx){
			mx.printStackTrace();
			return null;
		}
		
		// Installs a process-wide cookie manager accepting all cookies, replacing any earlier
		// default on every call.
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		try{
			url = new URL(URL_str);
			HttpURLConnection urlConn;
			urlConn = (HttpURLConnection) url.openConnection();
			
		    // A backslash marks a domain-qualified login: a default Authenticator holding the
		    // credentials is installed process-wide, and an explicit Host header is set, with the
		    // port only when the URL names one, since getPort returns -1 otherwise.
		    if( userName.indexOf("\\") >= 0 )
	        {
	          // if domain authentication
	          URLConnection.setDefaultAllowUserInteraction(true);
	          ReportAuthenticator authentication = new ReportAuthenticator();
	          authentication.setCredentials(userName, decPwd);
	          Authenticator.setDefault(authentication);
				String username="";
				int ind=0;
	          
	          String host = url.getHost();
	          int port = url.getPort();
	          if( port == -1 || port == 0 )
					  urlConn.setRequestProperty("Host", host);
	          else
					  urlConn.setRequestProperty("Host", host+":"+port);
	        }
			// timeout is in seconds, so 60 becomes 60000 ms.
			urlConn.setConnectTimeout(timeout*1000);
			urlConn.setReadTimeout(timeout*1000);
			urlConn.setRequestProperty("Cache-control", "no-cache");
			urlConn.setRequestProperty("Pragma", "no-cache");
			urlConn.setDoOutput(true);
			urlConn.setDoInput(true);
			urlConn.setRequestProperty("Content-Type", "text/plain");
			urlConn.setRequestMethod("GET");
	        
	        // A user or decrypted password of none turns authentication off. With no
	        // http.auth.ntlm.domain property a Basic header is sent; otherwise the credentials go
	        // into jcifs system properties instead.
	        if( !userName.equals("none") && !decPwd.equals("none") ) {
	          // authorization required
	          String ntlmDomain = (String)System.getProperties().get("http.auth.ntlm.domain");
	          if(ntlmDomain == null) { // Basic authentication                 
	            authEncoding = encode(userName, decPwd);
	            urlConn.setRequestProperty("Authorization", authEncoding);
	          }else{
	            System.getProperties().put("jcifs.smb.client.username", userName);
	            System.getProperties().put("jcifs.smb.client.password", decPwd);          
	          }
	        }
	        
			// After the helper is created this method only waits on it: every 250 ms it checks
			// done and returns xmlOutputStr, and after timeout seconds it interrupts the helper
			// and returns null.
			SolaceTestHelper helper = new SolaceTestHelper(urlConn,cmd);
			
	        long suspendPeriod = 250;
	        long StartTime = System.currentTimeMillis();
			System.out.println("helper done ==> "+ helper.done);
			do {
				suspendForPeriod(suspendPeriod);
				if(helper.done) {
					rtrnVal = helper.xmlOutputStr;
					return rtrnVal;
				}
			} while((System.currentTimeMillis() - StartTime) < timeout*1000L);
			helper.interrupt();
			Thread.yield();
			helper = null;
			return null;
		}catch(Exception e){
			System.err.println(e);
		}
		return rtrnVal;
	}
	

	
	private void suspendForPeriod(long suspendMSecs) {
    /*
     * Thread.sleep() may be interrupted before the requested time passes,
     * so sleep in a loop until the wake time is reached.
     */
    long  wakeTime = (System.currentTimeMillis() + suspendMSecs);
    while (suspendMSecs > 0) {
      // Short remainders are raised to 25 ms, so a 250 ms wait that wakes at 240 ms sleeps 25 ms
      // more and may overshoot by up to 25 ms.
      if (suspendMSecs < 25)
        suspendMSecs = 25;
      try {
        Thread.sleep(suspendMSecs);
      } catch (Exception e) {
      }
      suspendMSecs = (wakeTime - System.currentTimeMillis());
    }
	}
	
	/**
	   * Restores the saved protocol handler package property
	   */
	  private void resetHttpProps() {
	    // Puts back the handler package list only when the last URL was HTTPS and a value was
	    // saved.
	    try
	    {
	      if(urlStr.startsWith("https") && (sysPackage != null)){
	        System.getProperties().put("java.protocol.handler.pkgs", sysPackage);
	      }
	    } catch (Exception e) { };
	  }		

	 /**
	  * Builds a Basic Authorization header value: user:password in Base64, with any line breaks
	  * from the encoder removed so the header stays on one line.
	  */
	 private String encode(String user, String password) {
		    String encoded = "";
		    String userPassword = user + ":" + password;
		    encoded = com.eg.Base64Coder.encodeString(userPassword);
		    encoded = encoded.replaceAll("(\\r|\\n|\\r\\n)+", "");
		    return("Basic " + encoded);
	 }
	 
		/*
		 * To get the JSON value from JSON object
		 */
		protected String getValueFromJSONObject(JSONObject pJSONObj, String valueStr){
			// Never returns null: a missing key prints as null and, like blank, none or an
			// exception from a null parent, becomes -; other values are trimmed. Numbers and
			// booleans come back as their text, e.g. true.
			String rtnStr = "-";
			String logInfo = "[getValueFromJSONObject] :";
			try{
				rtnStr = ""+pJSONObj.get(valueStr);
				if(rtnStr == null || rtnStr.trim().length() == 0 || 
				   rtnStr.equalsIgnoreCase("null") || rtnStr.equalsIgnoreCase("none")){
					rtnStr = "-";
				}else{
					rtnStr = rtnStr.trim();
				}
			}catch(Exception e)
			{
				rtnStr = "-";
				e.printStackTrace();
			}
			return rtnStr;
		}
		
		/**
		 * Returns null for a missing key, and also for a null parent or a value that is not an
		 * object, logging a line in those two cases, so calls can be chained without checks.
		 */
		protected JSONObject getJSONObjectFromJSONObject(JSONObject pJSONObj, String valueStr){
			JSONObject rtnObj = null;
			try
			{
				if(pJSONObj == null)
					rtnObj = null;				
				rtnObj = (JSONObject)pJSONObj.get(valueStr);
			}catch(Exception e){
				printOut("Exception in getJSONObjectFromJSONObject method");
			}
			return rtnObj;			
		}
		
		/**
		 * Descends rpc-reply, rpc, show; null if any level is absent.
		 */
		private JSONObject getShowJSONObject(JSONObject pJSONObj){
			JSONObject rtnObj = null;
			try
			{
				if(pJSONObj == null)
					rtnObj = null;
				JSONObject tempObj = getJSONObjectFromJSONObject(
						getJSONObjectFromJSONObject(
								getJSONObjectFromJSONObject(pJSONObj, "rpc-reply"), "rpc"), "show");
				if(tempObj != null){
					rtnObj = tempObj;
				}else{
					rtnObj = null;
				}
			}catch(Exception e){
				printOut("Exception in getJSONObjectFromJSONObject method");
			}
			return rtnObj;			
		}
		
		/**
		 * Prefixes the message with entity, reportingName and the current time.
		 */
		public void printOut(String errMsg){	
			System.out.println(" >> [ "+entity+ " ] : [ "+ reportingName + " ] : [ "+  mySDF.format(new Date()) + " ] : >> "+errMsg);
		}
		
		/**
		 * Prints only when debug is true.
		 */
		public void printOut(String errMsg, boolean debug){	
			if(debug){
				System.out.println(" >> [ "+entity+ " ] : [ "+ reportingName + " ] : [ "+  mySDF.format(new Date()) + " ] : >> "+errMsg);
			}
		}
		
		/**
		 * The three log helpers differ only in the level label passed to logToErrorFile.
		 */
		public void putErrorMessageToLogfile(String errMsg){
			logToErrorFile("ERROR :", reportingName +" : "+ entity, errMsg);
		}
		
		public void putInfoMessageToLogfile(String errMsg){
			logToErrorFile("INFO :", reportingName +" : "+ entity, errMsg);
		}
		 
		public void putWarningMessageToLogfile(String errMsg){
			logToErrorFile("WARNING :", reportingName +" : "+ entity, errMsg);
		}  
		
		/**
		 * Parses a number, giving -5 for - or empty text and for a parse failure or null, which
		 * are also logged. With isBytes the value becomes megabytes rounded to four places:
		 * 2097152 gives 2.0.
		 */
		public double getDoubleValue(String stringValue, boolean isBytes){
			double doubleVal = -5;
			try{
				stringValue = stringValue.trim();
				if((stringValue != null) && (stringValue.trim().length() > 0) && !(stringValue.equals("-"))){
					doubleVal = Double.parseDouble(stringValue);
					if( isBytes )
						doubleVal = roundDouble((doubleVal/BYTES_TO_MB), 4);
				}			
			}catch(Exception e){
				doubleVal = -5;
				putErrorMessageToLogfile("Exception occured in getDoubleValue()");
			}		
			return doubleVal;
		}
		
		/**
		 * Difference between two readings, -5 when the previous value is negative, such as an
		 * earlier -5, or when the value went down: 10 and 4 give 6, 3 and 4 give -5.
		 */
		public  double getDiffValue(double currVal, double prevVal){
			double diffValue = -5;
			if((currVal >= prevVal) && (prevVal >= 0)){
				diffValue = currVal - prevVal;
				if(diffValue < 0)
					diffValue = -5;
			}
			return diffValue;
		}
		/**
		 * Rounds half away from zero by building the digits as text. With precision 2, 3.14159
		 * becomes 3.14659 after adding 0.005 and splits into 3 and 0.14659. Then (1 + 0.14659) ×
		 * 100 truncates to 114, whose leading 1 is dropped to give .14, so the result is 3.14.
		 */
		protected double roundDouble( double other, int precision )
		  {
		    double rounded = 0.0D;
		    try{
		    String decPart = "";

		    // Precision 0 or less rounds to a whole number through an int cast: 2.6 gives 3, -2.6
		    // gives -3.
		    if( precision <= 0 )
		      decPart = "" + (int)( other + (( other > 0 ) ? 0.5 : -0.5 ) );
		    else
		    {
		      String rndStr = "";

		      // Assumes that "other" is smaller than maximum INTEGER (2xEe9)
		      if( other < 0 )
		      {
		        rndStr += "-";
		        other = -other;
		      }
		      double multiplier = Math.pow( 10D, -precision );
		      other += (0.5 * multiplier);

		      if( other > 1 )
		      {
		        decPart = (int)other + "";
		        rndStr += decPart;
		        other -= Integer.parseInt( decPart );
		      } else
		        rndStr += "0";

		      if( other > 0 )
		      {
		        // Adding 1 before scaling keeps leading zeros: a fraction of 0.05 at precision 2
		        // gives 105, kept as 05.
		        decPart = (int)((1 + other)*Math.pow( 10, (precision) )) + "";
		        rndStr += ("." + decPart.substring( 1 ));
		      }
		      // The text goes through EgDbInfo.formatValue, whose result replaces it unless null
		      // or empty.
		      String formattedStr = EgDbInfo.formatValue(rndStr);
		      if(formattedStr != null && formattedStr.trim().length() != 0){
		    	  decPart = formattedStr;
		      }else{
		    	  decPart = rndStr;
		      }
		    }

		    Double dbl = new Double( decPart );
		    // NaN gives 0; an exception also leaves 0 and is logged.
		    if( dbl.isNaN() )
		      rounded = 0;
		    else
		      rounded = dbl.doubleValue();
		    }catch(Exception e){
		    	logToErrorFile("Exception ","["+ entity + "] Exception in  roundDouble method :"+e.toString(), targetHost);
		    }
		    return rounded;
		  }
	
    /**
     * Builds the test from command-line arguments and runs a single poll.
     */
    public static void main(String args[]) {         
    	SolaceCluNodeTest testObj = new SolaceCluNodeTest(args);  
    	Hashtable paramHash = new Hashtable();  
    	testObj.computeMeasures(paramHash);    	
    } 

}
