/*
 * Polls a Solace message router over SEMP with one redundancy-detail request, turns the XML reply
 * into JSON, and maps redundancy, mate-link and per-virtual-router status fields to numeric
 * measures plus hyphen-padded detail rows kept in ddHash. The constructor builds the SEMP URL
 * once. Each computeMeasures call fetches the reply through getXMLOutput, which configures the
 * connection and waits up to timeout seconds for a SolaceTestHelper to finish. It then pulls
 * values through getActivityList and the JSON helpers, where "-" marks an absent value and -5 an
 * unknown measure. nodeState and prevSwitchover persist across calls, so each poll compares the
 * local router's activity with the previous poll's.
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
import java.util.List;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.json.XML;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import com.eg.Base64Coder;

/**
 * Solace Redundancy Status Class,It will execute the Redundancy Status SEMP command on SOLACE
 * server Devices on SOLACE & Status SMRP command on SOLACE server
 * 
 */
public class SolaceReduncyStTest extends GenericTest {
	/**
	 * Built once in the constructor; resetHttpProps checks its scheme.
	 */
	private String urlStr = "";
	private String userName = "";
	private String password = "";
	private String portNumber = "";
	/**
	 * Holds the java.protocol.handler.pkgs property read before an https request, so
	 * resetHttpProps can write the same value back.
	 */
	private String sysPackage;
	private static String myDatePattern = "dd/MM/yy hh:mm:ss a";
	/**
	 * Shared static formatter used only to timestamp printOut lines, e.g. "05/03/24 02:07:11 PM".
	 */
	private static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);
	/**
	 * Divisor used by getDoubleValue when convertToMB is true: 2097152 / 1048576 gives 2.0.
	 */
	private double BYTES_TO_MB = 1024 * 1024;
	/** Hashtable to store the detail related to All the components. */
	public Hashtable ddHash = new Hashtable();
	/**
	 * Activity string of the local router from the previous poll. It is null until the first poll
	 * that reaches a switchover check, so that first poll reports switchover 0.
	 */
	private String prevSwitchover;
	/**
	 * Seconds. Used for the connect timeout, the read timeout and the wait loop in getXMLOutput.
	 */
	private int timeout = 60;
	private URL url;
	/**
	 * Limits the "no redundancy status details" info log to the first empty reply this instance
	 * sees.
	 */
	private boolean isFirst = true;
	/**
	 * SEMP request body handed to SolaceTestHelper together with the connection.
	 */
	private static final String REDUNDANCY_STATUS_COMMAND = "<rpc> <show> <redundancy> <detail/> </redundancy> </show> </rpc>";

	private boolean isPrimaryFirst = false;
	private boolean isBackupFirst = false;
	/**
	 * Prefix of the VRRP address key read in getActivityList ("static-address", "primary-address"
	 * or "backup-address"). computeMeasures updates it from active-standby-role before it calls
	 * getActivityList in the same poll.
	 */
	private String nodeState = "static";
	/**
	 *	Constructor
	 	@param	inputParams the input parameter list.
	 */
	public SolaceReduncyStTest(String[] inputParams) {

		super(inputParams);
		needAgentlessDD = true;

		userName = getValueForParam("username");
		password = getValueForParam("password");
		portNumber = getValueForParam("port");
		String sslReq = getValueForParam("ssl");

		if (sslReq != null && (sslReq.equalsIgnoreCase("true") || sslReq.equalsIgnoreCase("yes"))) {
			if (portNumber != null && !portNumber.equalsIgnoreCase("none")) {
				urlStr = "https://" + targetHost + ":" + portNumber + "/SEMP";
			} else {
				urlStr = "https://" + targetHost + "/SEMP";
			}
		} else {
			if (portNumber != null && !portNumber.equalsIgnoreCase("none")) {
				urlStr = "http://" + targetHost + ":" + portNumber + "/SEMP";
			} else {
				urlStr = "http://" + targetHost + "/SEMP";
			}
		}

	}

	/**
	 * Executes the commands on SOLACE Server & Print Redundancy detail, Active & Backup details, Redundancy Group
	 * Details, Mate Link Details.
	 * @param driverData Driver data hash table
	 */
	public void computeMeasures(Hashtable driverData) {

		try {
			printOut("URL String ==>" + urlStr + "" + " REDUNDANCY STATUS COMMAND ==>" + REDUNDANCY_STATUS_COMMAND);
			// getXMLOutput returns null for a malformed URL or a timeout, and possibly "" after
			// another exception, so both cases land in the empty-reply branch below.
			String xmlStr = getXMLOutput(urlStr, REDUNDANCY_STATUS_COMMAND);

			printOut("final xml string ==>" + xmlStr);
			
			// Recreated on every poll so detail rows from an earlier poll do not survive into this
			// one.
			ddHash = new Hashtable();

			// A null or blank reply adds no measures for this poll. The info line is written only
			// once per instance.
			if (xmlStr == null || xmlStr.trim().length() == 0) {
				if (isFirst) {
					logToErrorFile("Info", "[" + entity + "] No redundancy status details are available for",
							targetHost);
					isFirst = false;
				}
				return;
			} else if (xmlStr != null && xmlStr.trim().length() > 0 && (!xmlStr.contains("schema validation error"))) {

				// Reached only for a nonblank reply without "schema validation error"; a reply
				// containing that text adds nothing. org.json converts the XML, and the text is
				// then re-parsed with json-simple so every helper below works on json-simple maps.
				org.json.JSONObject xmlJSONObj = XML.toJSONObject(xmlStr);

				String jsonStr = xmlJSONObj.toString();

				JSONParser jParser = new JSONParser();
				JSONObject jAllObject = null;

				try {
					if (jsonStr != null && jsonStr.trim().length() > 0) {
						jAllObject = (JSONObject) jParser.parse(jsonStr);
					} else {
						jAllObject = null;
					}

					if (jAllObject != null) {
						List componentList = null;
						componentList = new ArrayList();

						JSONObject jShowObject = null;
						// Descends rpc-reply, rpc, show. Any missing level gives null, and then no
						// measures are added.
						jShowObject = getShowJSONObject(jAllObject);

						if (jShowObject != null) {

							// A missing key comes back as "-" from getValueFromJSONObject, so the
							// string comparisons below fail and leave those measures at -5.
							JSONObject jRedundancyObject = getJSONObjectFromJSONObject(jShowObject, "redundancy");

							String configStatus = getValueFromJSONObject(jRedundancyObject, "config-status");
							String mateRouterName = getValueFromJSONObject(jRedundancyObject, "mate-router-name");
							String operatingMode = getValueFromJSONObject(jRedundancyObject, "operating-mode");
							String switchoverMechanism = getValueFromJSONObject(jRedundancyObject,
									"switchover-mechanism");
							String redundancyMode = getValueFromJSONObject(jRedundancyObject, "redundancy-mode");
							String failoverCriteria = getValueFromJSONObject(jRedundancyObject, "failover-criteria");
							String redundancyStatus = getValueFromJSONObject(jRedundancyObject, "redundancy-status");
							String autoRevert = getValueFromJSONObject(jRedundancyObject, "auto-revert");

							String redundancyNode = getValueFromJSONObject(jRedundancyObject, "active-standby-role");
							String lastFailureReason = getValueFromJSONObject(jRedundancyObject, "last-failure-reason");
							String lastFailureTime = getValueFromJSONObject(jRedundancyObject, "last-failure-time");

							// -5 stands for any state string that none of the branches below
							// matches.
							double dConfigStatus = -5;
							double dRedundancyStatus = -5;
							double dAutoRevert = -5;
							double dSwitchOver = -5;
							double dOperatingMode = -5;
							double dRedundacyNode = -5;

							// Shutdown 0, Released 1, Enabled 2, Enabled-Released 3.
							if (configStatus.equalsIgnoreCase("Shutdown")) {
								dConfigStatus = 0;
							} else if (configStatus.equalsIgnoreCase("Released")) {
								dConfigStatus = 1;
							} else if (configStatus.equalsIgnoreCase("Enabled")) {
								dConfigStatus = 2;
							} else if (configStatus.equalsIgnoreCase("Enabled-Released")) {
								dConfigStatus = 3;
							}

							// Down stores a RedundancyFailList row: 9 hyphens, then the failure
							// time and reason at positions 9 and 10, then 7 hyphens. That makes 18
							// entries, the same width as every other detail row built here, each
							// with its values in different columns.
							if (redundancyStatus.equalsIgnoreCase("Down")) {
								dRedundancyStatus = 0;
								List redFailList = new ArrayList();
								//9 Hyphen
								for (int k = 0; k < 9; k++) {
									redFailList.add("-");
				}
								redFailList.add(lastFailureTime);
								redFailList.add(lastFailureReason);
								//7 Hyphen
								for (int k = 0; k < 7; k++) {
									redFailList.add("-");
								}
								ddHash.put("RedundancyFailList", redFailList);
							} else if (redundancyStatus.equalsIgnoreCase("Up")) {
								dRedundancyStatus = 1;
		}

							if (autoRevert.equalsIgnoreCase("false")) {
								dAutoRevert = 0;
							} else if (autoRevert.equalsIgnoreCase("true")) {
								dAutoRevert = 1;
							}
							
							// A role other than Backup or Primary keeps the previous nodeState
							// (initially "static") and leaves the role measure at -5.
							if (redundancyNode.equalsIgnoreCase("Backup")) {
								nodeState = "backup";
								dRedundacyNode = 0;
							} else if (redundancyNode.equalsIgnoreCase("Primary")) {
								nodeState = "primary";
								dRedundacyNode = 1;
							}

							// 18 entries: mate router name, operating mode, switchover mechanism,
							// redundancy mode and failover criteria at 0 to 4, then 13 hyphens.
							List redundancyList = new ArrayList();
							redundancyList.add(mateRouterName);
							redundancyList.add(operatingMode);
							redundancyList.add(switchoverMechanism);
							redundancyList.add(redundancyMode);
							redundancyList.add(failoverCriteria);
							//Hyphen 13
							for (int n = 0; n < 13; n++) {
								redundancyList.add("-");
							}
							ddHash.put("Redundancy", redundancyList);
							
							// Measures are positional: config status, redundancy status,
							// auto-revert and role come first. Inserting or reordering entries
							// shifts every later measure.
							componentList.add(new Double(dConfigStatus));
							componentList.add(new Double(dRedundancyStatus));
							componentList.add(new Double(dAutoRevert));
							componentList.add(new Double(dRedundacyNode));

							// The link and hello fields come from the oper-status object nested
							// under redundancy.
							JSONObject jOperStatusObject = getJSONObjectFromJSONObject(jRedundancyObject,
									"oper-status");
							String adbHelloUp = getValueFromJSONObject(jOperStatusObject, "adb-hello-up");
							String adbLinkUp = getValueFromJSONObject(jOperStatusObject, "adb-link-up");
							String adbLinkLastFailureReason = getValueFromJSONObject(jOperStatusObject,
									"adb-link-last-failure-reason");
							String adbLinkLastFailureTime = getValueFromJSONObject(jOperStatusObject,
									"adb-link-last-failure-time");
							String adbHelloLastFailureReason = getValueFromJSONObject(jOperStatusObject,
									"adb-hello-last-failure-reason");
							String adbHelloLastFailureTime = getValueFromJSONObject(jOperStatusObject,
									"adb-hello-last-failure-time");
							String adbHelloAvgLatency = getValueFromJSONObject(jOperStatusObject, "adb-hello-avg-latency");
							String adbHelloMaxLatency = getValueFromJSONObject(jOperStatusObject, "adb-hello-max-latency");

							double dAdbHelloUp = -5;
							double dAdbLinkUp = -5;
							double dAdbHelloAvgLatency = -5;
							double dAdbHelloMaxLatency = -5;

							// Any value other than "true", including a missing "-", counts as 0
							// here rather than the -5 used for other unknowns.
							if (adbHelloUp.equalsIgnoreCase("true")) {
								dAdbHelloUp = 1;
							} else {
								dAdbHelloUp = 0;
							}

							if (adbLinkUp.equalsIgnoreCase("true")) {
								dAdbLinkUp = 1;
							} else {
								dAdbLinkUp = 0;
							}
							
							// getDoubleValue also returns -5 for "-" or for text that cannot be
							// parsed, e.g. "-" gives -5 and "12" gives 12.0.
							if (adbHelloAvgLatency != null && adbHelloAvgLatency.trim().length() > 0) {
								dAdbHelloAvgLatency = getDoubleValue(adbHelloAvgLatency, false);
							}
							if (adbHelloMaxLatency != null && adbHelloMaxLatency.trim().length() > 0) {
								dAdbHelloMaxLatency = getDoubleValue(adbHelloMaxLatency, false);
							}

							componentList.add(new Double(dAdbHelloUp));
							componentList.add(new Double(dAdbLinkUp));
							componentList.add(new Double(dAdbHelloAvgLatency));
							componentList.add(new Double(dAdbHelloMaxLatency));
							
							List adbLinkList = new ArrayList();
							List adbHelloList = new ArrayList();
							//11 Hyphen 
							for (int k = 0; k < 11; k++) {
								adbLinkList.add("-");
							}

							adbLinkList.add(adbLinkLastFailureTime);
							adbLinkList.add(adbLinkLastFailureReason);
							//5 Hyphen
							for (int k = 0; k < 5; k++) {
								adbLinkList.add("-");
							}

							if (adbLinkList != null && adbLinkList.size() > 0) {
								ddHash.put("ADBLinkList", adbLinkList);
							}

							//13 Hyphen
							for (int k = 0; k < 13; k++) {
								adbHelloList.add("-");
							}

							adbHelloList.add(adbHelloLastFailureTime);
							adbHelloList.add(adbHelloLastFailureReason);
							//3 Hyphen
							for (int k = 0; k < 3; k++) {
								adbHelloList.add("-");
							}

							if (adbHelloList != null && adbHelloList.size() > 0) {
								ddHash.put("ADBHelloList", adbHelloList);
							}

							// Primary Activity data collection
							List primaryActList = getActivityList("primary", jRedundancyObject);
							printOut("Primary Activity List ==>" + primaryActList);
							if (primaryActList != null) {

								double dPactivity = -5;
								double dPSynchronization = -5;
								double dPinterfaces = -5;
								double dPredundancy = -5;
								double dPconfig = -5;
								double dPAdministrativeState = -5;
								double dPOperationState = -5;
								double dPIP = -5;
								double dPAdmCardReady = -5;
								double dPAdmDatapathReady = -5;
								double dPFlashModuleReady = -5;
								double dPAdmContentsReady = -5;
								double dPDiskReady = -5;
								double dPDBBuildPer = -5;

								// Index 0 is the status activity string of the primary virtual
								// router.
								String pActivity = (String) primaryActList.get(0);
								//Current Activity is primary, then calculate switchover
								if (redundancyNode.equalsIgnoreCase("Primary")) {
									if (prevSwitchover != null) {
										if (pActivity.equalsIgnoreCase(prevSwitchover)) {
											dSwitchOver = 0;
										} else {
											dSwitchOver = 1;
											List switchoverList = new ArrayList();
											//15 Hyphen
											for (int k = 0; k < 15; k++) {
												switchoverList.add("-");
				}
											switchoverList.add("Primary");
											switchoverList.add(prevSwitchover);
											switchoverList.add(pActivity);
											ddHash.put("SwitchOverList", switchoverList);
			}

									} else {
										dSwitchOver = 0;
		}
									prevSwitchover = pActivity;
		}

								// Hyphen, underscore and space spellings all map to the same
								// value, 0 to 5. Any other text stays -5.
								if (pActivity.equalsIgnoreCase("Shutdown")) {
									dPactivity = 0;
								} else if (pActivity.equalsIgnoreCase("Subscriptions Pending")) {
									dPactivity = 1;
								} else if (pActivity.equalsIgnoreCase("Local-Inactive")
										|| pActivity.equalsIgnoreCase("Local Inactive")) {
									dPactivity = 2;
								} else if (pActivity.equalsIgnoreCase("Local-Active")
										|| pActivity.equalsIgnoreCase("Local Active")) {
									dPactivity = 3;
								} else if (pActivity.equalsIgnoreCase("Master_Active")
										|| pActivity.equalsIgnoreCase("Master Active")) {
									dPactivity = 4;
								} else if (pActivity.equalsIgnoreCase("Mate_Active")
										|| pActivity.equalsIgnoreCase("Mate Active")) {
									dPactivity = 5;
								}
								
								componentList.add(Double.valueOf(dPactivity));

								// Tooltip row: 5 hyphens, then activity-list entries 1 to 4
								// (interface name, address, VRRP status, config routing-interface)
								// at positions 5 to 8, then 9 hyphens.
								List primSmrpToolTipList = new ArrayList();
								//Five Hyphen
								for (int k = 0; k < 5; k++) {
									primSmrpToolTipList.add("-");
								}

								primSmrpToolTipList.add((String) primaryActList.get(1));
								primSmrpToolTipList.add((String) primaryActList.get(2));
								primSmrpToolTipList.add((String) primaryActList.get(3));
								primSmrpToolTipList.add((String) primaryActList.get(4));
								//9 Hyphen
								for (int k = 0; k < 9; k++) {
									primSmrpToolTipList.add("-");
								}

								ddHash.put("Primary-Activity", primSmrpToolTipList);


								// Indexes follow getActivityList's add order: 3 VRRP status, 5
								// status routing-interface, 6 message-spool internal redundancy, 7
								// smrp summary, 9 adm-datapath-ready, 10 flash-module-ready, 11
								// power-module-ready, 12 adm-contents-ready, 13 disk-ready, 14
								// disk-contents, 15 db-sync, 16 db-build, 17 db-build-percentage.
								// The local variable names do not match these keys.
								String pSynchronization = (String) primaryActList.get(6);
								String pconfig = (String) primaryActList.get(7);
								String pinterface = (String) primaryActList.get(5);
								String predundancy = (String) primaryActList.get(3);
								String pActiveAdministrative = (String) primaryActList.get(9);
								String pActiveOperation = (String) primaryActList.get(10);
								String pStandbyAdministrative = (String) primaryActList.get(11);
								String pStandbyOperation = (String) primaryActList.get(12);
								String pStandbyip = (String) primaryActList.get(13);
								String pStandbyAdRedundancy = (String) primaryActList.get(14);
								String pStandbyAdInterface = (String) primaryActList.get(15);
								String pStandbyAdConfig = (String) primaryActList.get(16);
								String pStandbyAdSynchronization = (String) primaryActList.get(17);

								// getStateNumericVal gives 1 for Ready, Up or True, 0 for other
								// text, and -5 for "-" or blank.
								dPSynchronization = getStateNumericVal(pSynchronization);
								dPinterfaces = getStateNumericVal(pinterface);
								dPredundancy = getStateNumericVal(predundancy);
								dPAdministrativeState = getStateNumericVal(pStandbyAdministrative);
								dPOperationState = getStateNumericVal(pStandbyOperation);
								dPIP = getStateNumericVal(pStandbyip);
								dPAdmCardReady = getStateNumericVal(pStandbyAdRedundancy);
								dPAdmDatapathReady = getStateNumericVal(pStandbyAdInterface);
								dPFlashModuleReady = getStateNumericVal(pStandbyAdConfig);
								dPAdmContentsReady = getStateNumericVal(pActiveAdministrative);
								dPDiskReady = getStateNumericVal(pActiveOperation);
								// db-build-percentage is read as a plain number, e.g. "75" gives
								// 75.0. "-" gives -5.
								dPDBBuildPer = getDoubleValue(pStandbyAdSynchronization, false);

								// Blank or "-" keeps -5. AD-Disabled 0, AD-Not Ready 1, AD-Standby
								// 2, AD-Active 3, AD-Activating 4, and any other summary text 5.
								if (pconfig == null || pconfig.trim().length() <= 0 || pconfig.equals("-")) {
								} else if (pconfig.equalsIgnoreCase("AD-Disabled")) {
									dPconfig = 0;
								} else if (pconfig.equalsIgnoreCase("AD-Not Ready")) {
									dPconfig = 1;
								} else if (pconfig.equalsIgnoreCase("AD-Standby")) {
									dPconfig = 2;
								} else if (pconfig.equalsIgnoreCase("AD-Active")) {
									dPconfig = 3;
								} else if (pconfig.equalsIgnoreCase("AD-Activating")) {
									dPconfig = 4;
								} else {
									dPconfig = 5;
								}							

								// These 13 measures go out in this order, which differs from the
								// extraction order above. Together with the activity measure, the
								// primary block adds 14 entries.
								componentList.add(new Double(dPSynchronization));
								componentList.add(new Double(dPconfig));
								componentList.add(new Double(dPinterfaces));
								componentList.add(new Double(dPredundancy));
								componentList.add(new Double(dPAdmContentsReady));
								componentList.add(new Double(dPDiskReady));
								componentList.add(new Double(dPAdministrativeState));
								componentList.add(new Double(dPOperationState));
								componentList.add(new Double(dPIP));
								componentList.add(new Double(dPAdmCardReady));
								componentList.add(new Double(dPAdmDatapathReady));
								componentList.add(new Double(dPFlashModuleReady));
								componentList.add(new Double(dPDBBuildPer));
							}

							// Backup Activity data collection
							List backupActList = getActivityList("backup", jRedundancyObject);
							printOut("Backupt Activity List ==>" + backupActList);
							if (backupActList != null) {

								double dBactivity = -5;
								double dBSynchronization = -5;
								double dBinterfaces = -5;
								double dBredundancy = -5;
								double dBconfig = -5;
								double dBAdministrativeState = -5;
								double dBOperationState = -5;
								double dBIP = -5;
								double dBAdmCardReady = -5;
								double dBAdmDatapathReady = -5;
								double dBFlashModuleReady = -5;
								double dBAdmContentsReady = -5;
								double dBDiskReady = -5;
								double dBDBBuildPer = -5;

								String bActivity = (String) backupActList.get(0);
								//Current Activity is backup, then calculate switchover
								if (redundancyNode.equalsIgnoreCase("Backup")) {
									if (prevSwitchover != null) {
										if (bActivity.equalsIgnoreCase(prevSwitchover)) {
											dSwitchOver = 0;
										} else {
											dSwitchOver = 1;
											List switchoverList = new ArrayList();
											//15 Hyphen
											for (int k = 0; k < 15; k++) {
												switchoverList.add("-");
				}
											switchoverList.add("Backup");
											switchoverList.add(prevSwitchover);
											switchoverList.add(bActivity);
											ddHash.put("SwitchOverList", switchoverList);
			}

									} else {
										dSwitchOver = 0;
		}
									prevSwitchover = bActivity;
		}

								if (bActivity.equalsIgnoreCase("Shutdown")) {
									dBactivity = 0;
								} else if (bActivity.equalsIgnoreCase("Subscriptions Pending")) {
									dBactivity = 1;
								} else if (bActivity.equalsIgnoreCase("Local-Inactive")
										|| bActivity.equalsIgnoreCase("Local Inactive")) {
									dBactivity = 2;
								} else if (bActivity.equalsIgnoreCase("Local-Active")
										|| bActivity.equalsIgnoreCase("Local Active")) {
									dBactivity = 3;
								} else if (bActivity.equalsIgnoreCase("Master_Active")
										|| bActivity.equalsIgnoreCase("Master Active")) {
									dBactivity = 4;
								} else if (bActivity.equalsIgnoreCase("Mate_Active")
										|| bActivity.equalsIgnoreCase("Mate Active")) {
									dBactivity = 5;
								}
								// The backup activity measure follows the primary block's 14
								// entries, or the ADB measures if that block threw first.
								componentList.add(Double.valueOf(dBactivity));

								List backupSmrpToolTipList = new ArrayList();
								//Five Hyphen
								for (int k = 0; k < 5; k++) {
									backupSmrpToolTipList.add("-");
								}

								backupSmrpToolTipList.add((String) backupActList.get(1));
								backupSmrpToolTipList.add((String) backupActList.get(2));
								backupSmrpToolTipList.add((String) backupActList.get(3));
								backupSmrpToolTipList.add((String) backupActList.get(4));
								//9 Hyphen
								for (int k = 0; k < 9; k++) {
									backupSmrpToolTipList.add("-");
								}

								// Same 18-entry layout as Primary-Activity, filled from backup
								// activity-list entries 1 to 4.
								ddHash.put("Backup-Activity", backupSmrpToolTipList);

								String bSynchronization = (String) backupActList.get(6);
								String bconfig = (String) backupActList.get(7);
								String binterface = (String) backupActList.get(5);
								String bredundancy = (String) backupActList.get(3);
								String bActiveAdministrative = (String) backupActList.get(9);
								String bActiveOperation = (String) backupActList.get(10);
								String bStandbyAdministrative = (String) backupActList.get(11);
								String bStandbyOperation = (String) backupActList.get(12);
								String bStandbyip = (String) backupActList.get(13);
								String bStandbyAdRedundancy = (String) backupActList.get(14);
								String bStandbyAdInterface = (String) backupActList.get(15);
								String bStandbyAdConfig = (String) backupActList.get(16);
								String bStandbyAdSynchronization = (String) backupActList.get(17);


								dBSynchronization = getStateNumericVal(bSynchronization);
								dBinterfaces = getStateNumericVal(binterface);
								dBredundancy = getStateNumericVal(bredundancy);
								dBAdministrativeState = getStateNumericVal(bStandbyAdministrative);
								dBOperationState = getStateNumericVal(bStandbyOperation);
								dBIP = getStateNumericVal(bStandbyip);
								dBAdmCardReady = getStateNumericVal(bStandbyAdRedundancy);
								dBAdmDatapathReady = getStateNumericVal(bStandbyAdInterface);
								dBFlashModuleReady = getStateNumericVal(bStandbyAdConfig);
								dBAdmContentsReady = getStateNumericVal(bActiveAdministrative);
								dBDiskReady = getStateNumericVal(bActiveOperation);
								dBDBBuildPer = getDoubleValue(bStandbyAdSynchronization, false);

								if (bconfig == null || bconfig.trim().length() <= 0 || bconfig.equals("-")) {
								} else if (bconfig.equalsIgnoreCase("AD-Disabled")) {
									dBconfig = 0;
								} else if (bconfig.equalsIgnoreCase("AD-Not Ready")) {
									dBconfig = 1;
								} else if (bconfig.equalsIgnoreCase("AD-Standby")) {
									dBconfig = 2;
								} else if (bconfig.equalsIgnoreCase("AD-Active")) {
									dBconfig = 3;
								} else if (bconfig.equalsIgnoreCase("AD-Activating")) {
									dBconfig = 4;
								} else {
									dBconfig = 5;
								}							


								componentList.add(new Double(dBSynchronization));
								componentList.add(new Double(dBconfig));
								componentList.add(new Double(dBinterfaces));
								componentList.add(new Double(dBredundancy));
								componentList.add(new Double(dBAdmContentsReady));
								componentList.add(new Double(dBDiskReady));
								componentList.add(new Double(dBAdministrativeState));
								componentList.add(new Double(dBOperationState));
								componentList.add(new Double(dBIP));
								componentList.add(new Double(dBAdmCardReady));
								componentList.add(new Double(dBAdmDatapathReady));
								componentList.add(new Double(dBFlashModuleReady));
								componentList.add(new Double(dBDBBuildPer));
							}

							// Added last. It stays -5 when the role is neither Primary nor Backup.
							// With both router blocks filled, the list holds 4 + 4 + 14 + 14 + 1 =
							// 37 measures.
							componentList.add(new Double(dSwitchOver));

							printOut("MeasureList ==>" + componentList);
							printOut("DDHash ==>" + ddHash);
							addNewMeasure(componentList);
		}

					}

				} catch (Exception e) {
					// Parsing or extraction failures land here. Detail rows already put in ddHash
					// stay, but no measures are added.
					e.printStackTrace();
					logToErrorFile("Exception", "[" + entity + "] Exception occured in computeMeasures() for "
							+ targetHost, e.toString());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Exception", "[" + entity + "] Exception occured in computeMeasures() for " + targetHost, e
					.toString());
		}
	}

	/**
	 * Example: "ready" gives 1, "Down" gives 0, "-" gives -5. A null input throws at trim; the
	 * exception is caught and the method returns -5.
	 */
	private double getStateNumericVal(String stateVal) {
		
		double dStateVal = -5;
		
		try {
			
			stateVal = stateVal.trim();
			if(stateVal != null && stateVal.length() > 0 && !stateVal.equals("-")){
				if(stateVal.equalsIgnoreCase("Ready") || stateVal.equalsIgnoreCase("Up") || stateVal.equalsIgnoreCase("True")){
					dStateVal = 1;
				}else{
					dStateVal = 0;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return dStateVal;
	}

	/**
	 * Collects the activity and status details of the given virtual router ("primary" or "backup").
	 */
	private ArrayList getActivityList(String activityStr, JSONObject jAllObject) {
		// The returned list is never null. An exception leaves it holding whatever was added
		// before the failure, possibly nothing.
		ArrayList actionList = new ArrayList();
		try {
			// Everything starts at "-". A router whose activity is Shutdown therefore returns its
			// activity, its config routing-interface at index 4 and hyphens everywhere else, 18
			// entries in all.
			String IPAddress = "-", synchronization = "-", redundancy = "-", interfaces = "-", config = "-", routingInterface = "-", mateActivity = "-", adManagementStatus = "-", adActiveDatapathStatus = "-", adStandbyDatapathStatus = "-", adActiveConfigStatus = "-", adStandbyConfigStatus = "-", adActiveRedundancyStatus = "-", adStandbyRedundancyStatus = "-",dbSync="-",dbBuild = "-",dbBuildPer = "-";
			// Path is virtual-routers, then "primary" or "backup", then status. A missing level
			// gives null, and the reads below give "-".
			JSONObject primVJsonObj = getJSONObjectFromJSONObject(getJSONObjectFromJSONObject(jAllObject,
					"virtual-routers"), activityStr);
			JSONObject primStatJsonObj = getJSONObjectFromJSONObject(primVJsonObj, "status");

			String activity = getValueFromJSONObject(primStatJsonObj, "activity");

			// A missing activity reads as "-", which is not Shutdown, so the detail reads still
			// run.
			if (!activity.equalsIgnoreCase("Shutdown")) {

				// The VRRP interface name and address come from the top-level redundancy object,
				// so both router lists get the same interface and address.
				JSONObject vrrpIntJsonObj = getJSONObjectFromJSONObject(getJSONObjectFromJSONObject(jAllObject,
						"vrrp-interfaces"), "interface");
				interfaces = getValueFromJSONObject(vrrpIntJsonObj, "name");
				// With nodeState "primary", "primary-address" is read first. If it is "-", the
				// static-address value is used instead.
				IPAddress = getValueFromJSONObject(vrrpIntJsonObj, nodeState + "-address");
				if (IPAddress == null || IPAddress.equals("-")) {
					IPAddress = getValueFromJSONObject(vrrpIntJsonObj, "static-address");
	}
				JSONObject vrrpStatusJsonObj = getJSONObjectFromJSONObject(getJSONObjectFromJSONObject(primStatJsonObj,
						"vrrp-interfaces"), "interface");
				// The VRRP status comes from the per-router status object, unlike the interface
				// name read above.
				redundancy = getValueFromJSONObject(vrrpStatusJsonObj, "status");

				routingInterface = getValueFromJSONObject(primStatJsonObj, "routing-interface");
				JSONObject detailJsonObj = getJSONObjectFromJSONObject(primStatJsonObj, "detail");
				JSONObject msgSpStatJsonObj = getJSONObjectFromJSONObject(detailJsonObj, "message-spool-status");

				synchronization = getValueFromJSONObject(getJSONObjectFromJSONObject(msgSpStatJsonObj, "internal"),
						"redundancy");

				JSONObject actStatJsonObj = getJSONObjectFromJSONObject(detailJsonObj, "activity-status");
				actStatJsonObj = getJSONObjectFromJSONObject(actStatJsonObj, "smrp-status");

				config = getValueFromJSONObject(actStatJsonObj, "summary");
				dbSync = getValueFromJSONObject(actStatJsonObj, "db-sync");
				dbBuild = getValueFromJSONObject(actStatJsonObj, "db-build");
				dbBuildPer = getValueFromJSONObject(actStatJsonObj, "db-build-percentage");


				// These seven readiness flags fill indexes 8 to 14 in the order added below, not
				// the order of the variable names.
				JSONObject statOnABJsonObj = getJSONObjectFromJSONObject(msgSpStatJsonObj, "status-if-enabled");
				adManagementStatus = getValueFromJSONObject(statOnABJsonObj, "adm-card-ready");
				adActiveDatapathStatus = getValueFromJSONObject(statOnABJsonObj, "adm-datapath-ready");
				adStandbyDatapathStatus = getValueFromJSONObject(statOnABJsonObj, "flash-module-ready");
				adActiveConfigStatus = getValueFromJSONObject(statOnABJsonObj, "power-module-ready");
				adStandbyConfigStatus = getValueFromJSONObject(statOnABJsonObj, "adm-contents-ready");
				adActiveRedundancyStatus = getValueFromJSONObject(statOnABJsonObj, "disk-ready");
				adStandbyRedundancyStatus = getValueFromJSONObject(statOnABJsonObj, "disk-contents");


			}
			JSONObject jRouteJsonObj = getJSONObjectFromJSONObject(primVJsonObj, "config");
			
			mateActivity = getValueFromJSONObject(jRouteJsonObj, "routing-interface");

			// Fixed index layout: 0 activity, 1 interface, 2 address, 3 VRRP status, 4 config
			// routing-interface, 5 status routing-interface, 6 sync, 7 summary, 8 to 14 readiness
			// flags, 15 db-sync, 16 db-build, 17 db-build-percentage. computeMeasures reads
			// entries by these indexes.
			actionList.add(activity);
			actionList.add(interfaces);
			actionList.add(IPAddress);
			actionList.add(redundancy);
			actionList.add(mateActivity);
			actionList.add(routingInterface);
			actionList.add(synchronization);
			actionList.add(config);
			actionList.add(adManagementStatus);
			actionList.add(adActiveDatapathStatus);
			actionList.add(adStandbyDatapathStatus);
			actionList.add(adActiveConfigStatus);
			actionList.add(adStandbyConfigStatus);
			actionList.add(adActiveRedundancyStatus);
			actionList.add(adStandbyRedundancyStatus);
			actionList.add(dbSync);
			actionList.add(dbBuild);
			actionList.add(dbBuildPer);

		} catch (Exception e) {
			e.printStackTrace();

		}
		return actionList;
	}

		/**
		 * Returns the helper's reply text. It returns null for a malformed URL or when timeout
		 * expires, and retStr (still "") if another exception is thrown.
		 */
		private String getXMLOutput(String testURL, String testingCmd) {
			String retStr = "";
			// The stored password parameter passes through EgCrypt.decrypt before use in the Basic
			// header or the authenticator.
			String decPassword = EgCrypt.decrypt(password);
			
			URL servURL = null;
			SolaceTestHelper solaceTestHelper = null;

			try {
				if (testURL.startsWith("https")) {
					Properties sysProp = System.getProperties();
					// Saves the handler-package property so resetHttpProps can put it back.
					sysPackage = (String) sysProp.get("java.protocol.handler.pkgs");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// For https, installs a process-wide default socket factory and hostname verifier
			// built from MyX509TrustManager and MyHostnameVerifier. These affect every later
			// HttpsURLConnection in the JVM. On failure, the trace is printed and the previous
			// defaults stay.
			if (testURL.startsWith("https:")) {

				SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
				try {

					MyX509TrustManager trustMgr = new MyX509TrustManager();

					KeyManager[] keyMgr = null;

					TrustManager[] trustMgrs = new TrustManager[] { (TrustManager) trustMgr };

					SSLContext sslContext = SSLContext.getInstance("SSL");

					sslContext.init(keyMgr, trustMgrs, new SecureRandom());

					SSLSocketFactory sslFactory = sslContext.getSocketFactory();

					HttpsURLConnection.setDefaultSSLSocketFactory(sslFactory);

					HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			HttpURLConnection conn = null;

			try {
				servURL = new URL(testURL);
				
				// Replaces the JVM-wide default cookie handler on every call with one accepting
				// all cookies.
				CookieManager manager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
				CookieHandler.setDefault(manager);
			
			} catch (MalformedURLException e) {
				e.printStackTrace();

				return null;
		}

			try {
				servURL = new URL(testURL);
				conn = (HttpURLConnection) servURL.openConnection();

				// A backslash in the user name installs a global Authenticator carrying the
				// credentials and sets an explicit Host header. getPort returns -1 when the URL
				// has no port, so Host then holds only the host name.
				if (userName.indexOf("\\") >= 0) {
					URLConnection.setDefaultAllowUserInteraction(true);
					ReportAuthenticator reportAuthenticator = new ReportAuthenticator();
					reportAuthenticator.setCredentials(userName, decPassword);
					Authenticator.setDefault(reportAuthenticator);
					String hostPort = "";
					String hostStr = "";
					int portVal = 0;

					hostStr = servURL.getHost();
					portVal = servURL.getPort();

					if (portVal != -1 && portVal != 0) {
						conn.setRequestProperty("Host", hostStr + ":" + portVal);
					} else
						conn.setRequestProperty("Host", hostStr);
		}

				// With timeout 60, both connect and read timeouts are 60000 ms.
				conn.setConnectTimeout(timeout * 1000);
				conn.setReadTimeout(timeout * 1000);

				conn.setRequestProperty("Cache-control", "no-cache");
				conn.setRequestProperty("Pragma", "no-cache");

				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setRequestProperty("Content-Type", "text/plain");

				conn.setRequestMethod("GET");

				// "none" as either user name or decrypted password sends no credentials. When the
				// http.auth.ntlm.domain system property is set, the credentials go into jcifs
				// system properties instead of a Basic Authorization header.
				if (!userName.equals("none") && !decPassword.equals("none")) {
					String domain = (String) System.getProperties().get("http.auth.ntlm.domain");
					if (domain != null) {
						System.getProperties().put("jcifs.smb.client.username", userName);
						System.getProperties().put("jcifs.smb.client.password", decPassword);
					} else {
						conn.setRequestProperty("Authorization", encode(userName, decPassword));
					}
				}

				// The helper receives the configured connection and the command. This method reads
				// only its done and xmlOutputStr fields and interrupts it on timeout.
				solaceTestHelper = new SolaceTestHelper(conn, testingCmd);

				long startTime = 0;
				long sleepTime = 250;

				startTime = System.currentTimeMillis();

				System.out.println("helper done ==> " + solaceTestHelper.done);

				// timeout is in seconds
				do {

					suspendForPeriod(sleepTime);
					if (solaceTestHelper.done) {
						retStr = solaceTestHelper.xmlOutputStr;
						return retStr;
					}
				} while (System.currentTimeMillis() - startTime < timeout * 1000L);

				// On timeout, the helper is interrupted and dropped, and null is returned.
				solaceTestHelper.interrupt();
				Thread.yield();
				solaceTestHelper = null;

			} catch (Exception e) {
				System.err.println(e);
				return retStr;
		}

			return null;
		}

	/**
	 * Sleeps until the computed end time even if a sleep is interrupted. A remainder under 25 ms
	 * is raised to 25, so the last sleep can overshoot by up to 25 ms. Example: 250 ms interrupted
	 * at 240 leaves 10, so it sleeps 25.
	 */
	private void suspendForPeriod(long milliSec) {
		long endTime = System.currentTimeMillis() + milliSec;
		while (milliSec > 0) {
			try {
				if (milliSec < 25)
					milliSec = 25;
				Thread.sleep(milliSec);
			} catch (Exception e) {
			}
			milliSec = endTime - System.currentTimeMillis();
		}
	}

	/**
	 * Writes back the handler-package value saved by getXMLOutput for https URLs. A null saved
	 * value leaves the property untouched, and any exception is ignored.
	 */
	private void resetHttpProps() {
		try {
			Properties sysProp = System.getProperties();
			if (urlStr.startsWith("https", 0)) {
				if (sysPackage != null)
					sysProp.put("java.protocol.handler.pkgs", sysPackage);
			}
		} catch (Exception e) {

		}
		return;
	}

	/**
	 * Builds a Basic Authorization value from "user:pwd" in Base64, with line breaks removed, e.g.
	 * "admin:x" gives "Basic YWRtaW46eA==".
	 */
	private String encode(String user, String pwd) {
		String userStr = "";

		userStr = user + ":" + pwd;
		userStr = Base64Coder.encodeString(userStr);
		userStr = "Basic " + userStr.replaceAll("(\\r|\\n|\\r\\n)+", "");

		return userStr;
	}
	
	/**
	 * String concatenation turns a missing key into "null", which maps to "-", as do blank and
	 * "none". A null object throws inside the try and also yields "-". A nested object comes back
	 * as its text.
	 */
	protected String getValueFromJSONObject(JSONObject jACLObjectInput, String Key) {

		String methodName = "[getValueFromJSONObject] :";
		String value = "-";
		try {
			value = "" + jACLObjectInput.get(Key);

			if (value == null || value.trim().length() == 0 || value.equalsIgnoreCase("null")
					|| value.equalsIgnoreCase("none")) {
				value = "-";
			} else {
				value = value.trim();
			}
		} catch (Exception e) {
			value = "-";
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * A null input throws at get, and the catch returns null. A value that is not a JSONObject
	 * fails the cast and also returns null, so chained calls carry null down instead of throwing.
	 */
	protected JSONObject getJSONObjectFromJSONObject(JSONObject jsonObjectInput, String key) {
		JSONObject resultJobj = null;
		try {
			if (jsonObjectInput == null)
				resultJobj = null;

			resultJobj = (JSONObject) jsonObjectInput.get(key);
		} catch (Exception e) {
			printOut("Exception in getJSONObjectFromJSONObject method");
		}
		return resultJobj;
	}
	
	/**
	 * Walks rpc-reply, rpc, show through the helper above. Null at any level gives null.
	 */
	private JSONObject getShowJSONObject(JSONObject jsonObjectInput) {
		JSONObject resultJobj = null;
		JSONObject rpcObject = null;
		try {
			if (jsonObjectInput == null)
				resultJobj = null;

			rpcObject = getJSONObjectFromJSONObject(getJSONObjectFromJSONObject(getJSONObjectFromJSONObject(
					jsonObjectInput, "rpc-reply"), "rpc"), "show");

			if (rpcObject != null)
				resultJobj = rpcObject;
			else
				resultJobj = null;

		} catch (Exception e) {
			printOut("Exception in getJSONObjectFromJSONObject method");
		}
		return resultJobj;
	}

	/**
	 *	@param message String
	 */
	public void printOut(String message) {
		// Line format: entity, reportingName and timestamp in brackets, then the message, on
		// standard output.
		System.out.println(" >> [ " + entity + " ] : [ " + reportingName + " ] : [ " + mySDF.format(new Date())
				+ " ] : >> " + message);
	}
	
	/**
	 @param message The message to be printed.
	 @param isTrue if __true__, it will print the message to the console, else it will suppress the message
	 */
	public void printOut(String message, boolean isTrue) {
		if (isTrue) {
			System.out.println(" >> [ " + entity + " ] : [ " + reportingName + " ] : [ " + mySDF.format(new Date())
					+ " ] : >> " + message);
		}
	}
	
	/**
	 *	To put the error message to logfile
	 *	@param message The message to be posted.
	 */
	public void putErrorMessageToLogfile(String message) {
		// The three logfile helpers differ only in the level label passed to logToErrorFile.
		logToErrorFile("ERROR :", reportingName + " : " + entity, message);
	}
	
	/**
	 *To put the info message to logfile
	 *	@param message The message to be posted.
	 */
	public void putInfoMessageToLogfile(String message) {
		logToErrorFile("INFO :", reportingName + " : " + entity, message);
	}
	
	/**
	 *	To put the warning message to logfile
	 	@param message The message to be posted.
	 */
	public void putWarningMessageToLogfile(String message) {
		logToErrorFile("WARNING :", reportingName + " : " + entity, message);
	}
	
	/**
	 *	Used to convert String to double with NA condition
	 	@param svar String to be converted.
	 	@param convertToMB conversion factor 
	 */
	public double getDoubleValue(String svar, boolean convertToMB) {
		// Example: "12.5" gives 12.5. With convertToMB, "5242880" gives 5.0. Null, blank, "-" or
		// unparsable text gives -5, and a parse or null failure also writes an error log line.
		double ddval = -5;
		try {
			svar = svar.trim();
			if (svar != null && svar.trim().length() > 0 && !svar.equals("-")) {
				ddval = Double.parseDouble(svar);

				if (convertToMB)
					ddval = roundDouble(ddval / BYTES_TO_MB, 4);
			}
		} catch (Exception e) {
			ddval = -5;
			putErrorMessageToLogfile("Exception occured in getDoubleValue()");
		}
		return ddval;
	}
	
	/**
	 * Used to get difference between two double value with NA condition (eg., 'n2' - 'n1' )
	 	@param n1 first value.
		@param n2 second value.

	 */
	public double getDiffValue(double n2, double n1) {
		// Returns n2 - n1 only when n2 >= n1 and n1 is not negative. Example: (10, 4) gives 6. (3,
		// 4) gives -5, and n1 = -5 gives -5.
		double dval = -5;
		if (n2 >= n1 && n1 >= 0) {
			dval = n2 - n1;

			if (dval < 0)
				dval = -5;
		}
		return dval;
	}
	
	/**
	 *	Round a double to 'n' decimals.
	 	@param value the double.
		@param digys the number of digits after the decimal

	 */
	protected double roundDouble(double value, int digys) {
		// Rounds through string building: add half a unit, keep the integer part, then take the
		// fraction digits. Example: 3.14159 with 4 digits becomes 3.14164; the fraction 0.14164
		// gives (1.14164 * 10000) = 11416, so "1416", then "3.1416". With digys <= 0, rounding is
		// half away from zero, e.g. -2.5 gives -3.
		double dval = 0;
		String fval = "";
		try {
			if (digys <= 0) {  // round to an int
				fval = "" + ((int) (value + (value > 0 ? 0.5 : -0.5)));
			} else {
				String sStr = "";
				if (value < 0) {
					sStr = sStr + "-";
					value = -value;
				}
				double pwr = .5 * Math.pow(10, -digys);
				value += pwr;
				if (value > 1) {
					int intPart = (int) value;
					fval = sStr + intPart;
					value -= intPart;
				} else {  // dont lose the leading zero
					fval = sStr + "0";
				}
				if (value > 0) {
					fval += "." + ("" + ((int) ((value + 1) * Math.pow(10, digys)))).substring(1);
				}
				// A nonblank result from EgDbInfo.formatValue replaces the built string before it
				// is parsed back to a double.
				String str1 = EgDbInfo.formatValue(fval);
				if (str1 != null && str1.trim().length() != 0) {
					fval = str1;
				} else {
					fval = fval;
				}
			}
			// NaN becomes 0. Any exception is logged and also leaves 0.
			Double dd = new Double(fval);
			if (dd.isNaN())
				dval = 0;
			else
				dval = dd;

		} catch (Exception e) {
			logToErrorFile("Exception ", "[" + entity + "] Exception in  roundDouble method :" + e.toString(),
					targetHost);
		}
		return dval;
	}
	
	/**
	 *	Frees the detailed diagnosis data.
	 */
	 @Override
	 public void freeTest() {
		// Drops the detail rows of the last poll; the next computeMeasures builds a new table.
		ddHash = new Hashtable();
	}
	
	/** 
	 * Test the class functionality here for standalone testing.
	 	@param args the input parameter list.
	 */
	public static void main(String args[]) {
		// Standalone run: command-line arguments become the test parameters, and a single poll is
		// made.
		Hashtable driverData = new Hashtable();
		SolaceReduncyStTest objStToolTip = new SolaceReduncyStTest(args);
		objStToolTip.computeMeasures(driverData);		
	}
}
