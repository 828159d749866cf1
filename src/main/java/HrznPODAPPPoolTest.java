/*
 * Turns JSON tables held in NewMeasureHash into one list of measures per published application,
 * and fills public tables of session records keyed by application id. computeMeasures drives the
 * run. It resets the shared tables, then calls GetRDSServerDetails to map each farm to its server
 * host names and farm name, and calls GetSessionDetails to group "~!~"-joined session records by
 * application name. For each application in the ApplicationInfo results, it counts that
 * application's sessions by protocol, state, gateway location, client type, idleness and distinct
 * user, and hands the counts to addNewMeasure. When the parsed application JSON has no results
 * member, a fallback builds simpler measures from "#"-delimited rows in measureHash.
 */
import com.eg.EgInstallInfo;
import com.eg.EgDateInfo;
import com.eg.EgLangInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * NewMeasureHash, measureHash, previousHash, reportingName, entity, isAPI, isDebugOn and
 * measureCount are used here but not declared in this class, so they are inherited from
 * VMwareHrznPodBase or its ancestors.
 */
public class HrznPODAPPPoolTest extends VMwareHrznPodBase {
	/**
	 * Maps application id to farm details. In the JSON path the value is farm name~!~executable
	 * path~!~version~!~publisher. In the row fallback it is only the farm column.
	 */
	public Hashtable Farm_name_DD = new Hashtable();
	/**
	 * Maps application id to its list of server host names. The JSON path fills it only when the
	 * application's farm appears in the server summary.
	 */
	public Hashtable Host_name_DD = new Hashtable();
	/**
	 * Filled only by the row fallback, for rows whose hostNotFound column is "True", with that
	 * row's hostNames column text.
	 */
	public Hashtable Missing_Host_DD = new Hashtable();
	public Hashtable multiSessMode_DD = new Hashtable();
	/**
	 * Maps the farm value found in each server's base object to the farmName in its summaryData.
	 * GetRDSServerDetails rebuilds it on every call, so it must run before computeMeasures looks
	 * up a farm here.
	 */
	private Hashtable farm_idHash = new Hashtable();
	
	/**
	 * Each table below maps an application id to the session records of one category for that
	 * application. uniqueUserSession_DD holds a nested table of user name to records. An
	 * application gets an entry only when its category is non-empty, so a missing key means a
	 * count of zero.
	 */
	public Hashtable uniqueUserSession_DD = new Hashtable();
	public Hashtable remoteSessionHash_DD = new Hashtable();
	public Hashtable activeDesktopHash_DD = new Hashtable();
	public Hashtable inActiveDesktopHash_DD = new Hashtable();
	public Hashtable activeAppHash_DD = new Hashtable();
	public Hashtable inactiveAppHash_DD = new Hashtable();
	public Hashtable pcoipSessionHash_DD = new Hashtable();
	public Hashtable blastSessionHash_DD = new Hashtable();
	public Hashtable rdpSessionHash_DD = new Hashtable();
	public Hashtable unknownSessionHash_DD = new Hashtable();
	public Hashtable idleDurationHash_DD = new Hashtable();
	public Hashtable internalLocationHash_DD = new Hashtable();
	public Hashtable externalLocationHash_DD = new Hashtable();
	public Hashtable unknownLocationHash_DD = new Hashtable();
	public Hashtable htmlClientHash_DD = new Hashtable();
	public Hashtable windowsClientHash_DD = new Hashtable();
	public Hashtable OtherClientHash_DD = new Hashtable();
	
	
	private String DateFormtStr = "";
	/**
	 * Idle threshold compared with a session's idle time. At 0.0, any session idle for more than
	 * zero milliseconds counts as idle.
	 */
	private double default_idle_duration = 0.0;
	/**
	 * Static, so one date helper is shared by all instances of this test.
	 */
	private static EgDateInfo  mgr_dateInfo = new EgDateInfo();
	/**
	 * Working lists for the application being processed. computeMeasures replaces them with fresh
	 * lists per application because the _DD tables store these list objects themselves. Clearing
	 * them instead would also empty the lists already stored for earlier applications.
	 */
	private ArrayList activeDesktop = new ArrayList();
	private ArrayList inActiveDesktop = new ArrayList();
	private ArrayList activeApp = new ArrayList();
	private ArrayList inActiveApp = new ArrayList();
	private ArrayList pcoipSession = new ArrayList();
	private ArrayList blastSession = new ArrayList();
	private ArrayList rdpSession = new ArrayList();
	private ArrayList totRemote_list = new ArrayList();
	private ArrayList unknownSession = new ArrayList();
	private ArrayList idleDurationList = new ArrayList();
	private ArrayList internalGatewayList = new ArrayList(); 
	private ArrayList externalGatewayList = new ArrayList();
	private ArrayList unknownGatewayList = new ArrayList(); 
	private ArrayList htmlClientList = new ArrayList();
	private ArrayList windowsClientList = new ArrayList(); 
	private ArrayList otherClientList = new ArrayList(); 

	/**
	 * When true, an application's name field replaces its displayName as the key for its measures
	 * and tables.
	 */
	private boolean pool_id_desc = false;
	
	public HrznPODAPPPoolTest(String args[]) {
		super(args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
		// Only "true" or "yes", trimmed and in any case, switch pool_id_desc on. Any other value
		// switches it off, and a missing or blank parameter keeps the default false.
		String printTest = getValueForParam("Use_pool_id_for_descriptor");
		if(printTest != null && printTest.trim().length() > 0) {
			String local_str = printTest.trim();
			if(local_str.equalsIgnoreCase("true") || local_str.equalsIgnoreCase("yes"))
				pool_id_desc = true;
			else
				pool_id_desc = false;
		}
	}

	/**
	 * Swaps every per-run table for an empty one, including farm_idHash. The per-application
	 * working lists and pool_id_desc are left as they are.
	 */
	public void freeTest() {
		Farm_name_DD = new Hashtable();
		Host_name_DD = new Hashtable();
		Missing_Host_DD = new Hashtable();
		multiSessMode_DD = new Hashtable();
		farm_idHash = new Hashtable();
		activeDesktopHash_DD = new Hashtable();
		inActiveDesktopHash_DD = new Hashtable();
		uniqueUserSession_DD = new Hashtable();
		remoteSessionHash_DD = new Hashtable();
		activeAppHash_DD = new Hashtable();
		inactiveAppHash_DD = new Hashtable();
		pcoipSessionHash_DD = new Hashtable();
		blastSessionHash_DD = new Hashtable();
		rdpSessionHash_DD = new Hashtable();
		unknownSessionHash_DD = new Hashtable();
		idleDurationHash_DD = new Hashtable();
		internalLocationHash_DD = new Hashtable();
		externalLocationHash_DD = new Hashtable();
		unknownLocationHash_DD = new Hashtable();
		htmlClientHash_DD = new Hashtable();
		windowsClientHash_DD = new Hashtable();
		OtherClientHash_DD = new Hashtable();
	}

	/**
	 * Entry point for one measurement run. Tables from the previous run are replaced first, so
	 * each run publishes only what this run finds.
	 */
	public void computeMeasures(Hashtable tempHash) {
		Farm_name_DD = new Hashtable();
		Host_name_DD = new Hashtable();
		Missing_Host_DD = new Hashtable();
		multiSessMode_DD = new Hashtable();
		farm_idHash = new Hashtable();
		activeDesktopHash_DD = new Hashtable();
		inActiveDesktopHash_DD = new Hashtable();
		uniqueUserSession_DD = new Hashtable();
		remoteSessionHash_DD = new Hashtable();
		activeAppHash_DD = new Hashtable();
		inactiveAppHash_DD = new Hashtable();
		pcoipSessionHash_DD = new Hashtable();
		blastSessionHash_DD = new Hashtable();
		rdpSessionHash_DD = new Hashtable();
		unknownSessionHash_DD = new Hashtable();
		idleDurationHash_DD = new Hashtable();
		internalLocationHash_DD = new Hashtable();
		externalLocationHash_DD = new Hashtable();
		unknownLocationHash_DD = new Hashtable();
		htmlClientHash_DD = new Hashtable();
		windowsClientHash_DD = new Hashtable();
		OtherClientHash_DD = new Hashtable();
			
		try {
			// computeValues runs before the isAPI check. When isAPI is false, nothing after it
			// runs, including the row fallback further down.
			this.computeValues();
			if(!isAPI)
				return;
			// Sessions are gathered once for all applications and then looked up per application
			// by id inside the loop.
			Hashtable sess_info_hash = GetSessionDetails();

		// Without an ApplicationInfo table for this reportingName, no measures are added at all.
		if(NewMeasureHash == null || NewMeasureHash.size() == 0 || !NewMeasureHash.containsKey("ApplicationInfo:" + reportingName)) {
			System.out.println("[" + entity + "] [" + reportingName + "] ApplicationPoolInfo table is empty. so it will return !!!");
			return;
		}
		String jsonstring = (String)NewMeasureHash.get("ApplicationInfo:" + reportingName);
		if(jsonstring == null || jsonstring.length() == 0) {
			System.out.println("[" + entity + "] [" + reportingName + "] ApplicationPoolInfo table is empty. so it will return !!!");
			return;
		}

		JsonObject jobj = getParsedJsonObject(jsonstring);
		if(jobj == null)
			return;
		
		// Only when a results member exists does the JSON path run; it ends with a return, so the
		// row fallback runs only for parsed JSON without results.
		if(jobj.has("results")) {
			JsonArray results = (JsonArray)jobj.get("results");
			if(results == null)
				return;

			// Called before the loop because it rebuilds farm_idHash, which the farm lookup near
			// the end of each iteration reads.
			Hashtable rdsHash = GetRDSServerDetails();

			for(int i = 0, l = results.size(); i < l; i++) {
				// session lists are collected per application
				activeDesktop = new ArrayList();
				inActiveDesktop = new ArrayList();
				activeApp = new ArrayList();
				inActiveApp = new ArrayList();
				pcoipSession = new ArrayList();
				blastSession = new ArrayList();
				rdpSession = new ArrayList();
				totRemote_list = new ArrayList();
				unknownSession = new ArrayList();
				idleDurationList = new ArrayList();
				internalGatewayList = new ArrayList();
				externalGatewayList = new ArrayList();
				unknownGatewayList = new ArrayList();
				htmlClientList = new ArrayList();
				windowsClientList = new ArrayList();
				otherClientList = new ArrayList();
				// Each result is cast to JsonObject. A non-object entry throws, and the outer
				// catch then ends the run.
				JsonObject result = (JsonObject) results.get(i);
				String appId = "";
				String id = "";
				JsonObject data = null;
				if(result.has("id")) {
					JsonElement elem = result.get("id");
					id = elem.toString();
					id = replace(id, "\"","");
				}
				// An application with no data member produces no measure.
				if(result.has("data")) {
					data = (JsonObject)result.get("data");
					if(data == null)
						continue;
					JsonElement elem = null;
					String enabled_attr = "";
					String dispName_attr = "";
					String farmName_attr = "";
					String version_attr = "";
					String execPath_attr = "";
					String publisher_attr = "";
					String multiSessMode_attr = "";
					double maxMultiSessCount_attr = -5;

					// appId comes from displayName. When pool_id_desc is set, name overrides it if
					// present. If neither is present, appId stays "" and measures are added under
					// that empty key.
					if(data.has("displayName")) {
						elem = data.get("displayName");
						dispName_attr = elem.toString();
						dispName_attr = replace(dispName_attr, "\"","");
						appId = dispName_attr;
					}
					if(pool_id_desc && data.has("name")) {
						elem = data.get("name");
						dispName_attr = elem.toString();
						dispName_attr = replace(dispName_attr, "\"","");
						appId = dispName_attr;
					}
					
					// Gson renders a JSON boolean as true or false without quotes, so "true" maps
					// to 1 and any other non-blank value to 0. An absent enabled field leaves the
					// flag at -5.
					double enableFlag = -5; 
					if(data.has("enabled")) {
						elem = data.get("enabled");
						enabled_attr = elem.toString();
						enabled_attr = replace(enabled_attr, "\"","");
						if(enabled_attr != null && enabled_attr.trim().length() > 0) {
							if(enabled_attr.equalsIgnoreCase("True"))
								enableFlag = 1;
							else
								enableFlag = 0;
						}
					}

					// Everything from here up to addNewMeasure sits inside the enabled check, so
					// an application whose data lacks "enabled" gets no measure and no table
					// entries.
					double multi_sess_mode = -5;
					if(data.has("enabled")) {
						if(data.has("multiSessionMode")) {
							elem = data.get("multiSessionMode");
							multiSessMode_attr = elem.toString();
							multiSessMode_attr = replace(multiSessMode_attr, "\"","");
							if(multiSessMode_attr != null && multiSessMode_attr.trim().length() > 0) {
								multiSessMode_attr = multiSessMode_attr.trim();
								// The four recognised modes map to 1 through 4. An absent or
								// unrecognised value leaves -5.
								if(multiSessMode_attr.equalsIgnoreCase("ENABLED_DEFAULT_ON"))
									multi_sess_mode = 1;
								else if(multiSessMode_attr.equalsIgnoreCase("ENABLED_ENFORCED"))
									multi_sess_mode = 2;
								else if(multiSessMode_attr.equalsIgnoreCase("ENABLED_DEFAULT_OFF"))
									multi_sess_mode = 3;
								else if(multiSessMode_attr.equalsIgnoreCase("DISABLED"))
									multi_sess_mode = 4;
							}				
						}
						// maxMultiSessions is read for every mode except DISABLED. That includes
						// an unrecognised mode, which is still at -5.
						if(multi_sess_mode != 4) {
							if(data.has("maxMultiSessions")) {
								elem = data.get("maxMultiSessions");
								String max_multi_sess = elem.toString();
								max_multi_sess = replace(max_multi_sess, "\"","");
								if(max_multi_sess != null && max_multi_sess.trim().length() > 0)
									maxMultiSessCount_attr = EgLangInfo.getDoubleValue(max_multi_sess.trim());
							}
						}

						
						// The farm value read here is the key into both the server host map and
						// farm_idHash. If it is absent, the key is "".
						if(result.has("executionData")) {
							JsonObject exec_data = (JsonObject)result.get("executionData");
							if(exec_data == null)
								continue;

							if(exec_data.has("executablePath")) {
								elem = exec_data.get("executablePath");
								execPath_attr = elem.toString();
								execPath_attr = replace(execPath_attr, "\"","");
							}
							if(exec_data.has("version")) {
								elem = exec_data.get("version");
								version_attr = elem.toString();
								version_attr = replace(version_attr, "\"","");
							}
							if(exec_data.has("publisher")) {
								elem = exec_data.get("publisher");
								publisher_attr = elem.toString();
								publisher_attr = replace(publisher_attr, "\"","");
							}
							if(exec_data.has("farm")) {
								elem = exec_data.get("farm");
								farmName_attr = elem.toString();
								farmName_attr = replace(farmName_attr, "\"","");
							}
						}

						// For example, a farm with three server summaries gives a host count of 3.
						// A farm missing from the summary leaves -5 and adds no Host_name_DD
						// entry.
						double hostcount = -5;
						if(rdsHash != null && rdsHash.containsKey(farmName_attr)) {
							ArrayList tempList = (ArrayList)rdsHash.get(farmName_attr);
							if(tempList != null) {
								hostcount = tempList.size();
								Host_name_DD.put(appId,tempList);
							}
						}

						// Keyed by user name, so its size is the number of distinct users with
						// sessions on this application.
						Hashtable user_sess_hash = new Hashtable();
						// The lookup needs appId to equal exactly the application name under which
						// GetSessionDetails grouped the session. Otherwise every session count for
						// the application stays 0.
						if(sess_info_hash != null && sess_info_hash.containsKey(appId)) {
							ArrayList tempList = (ArrayList)sess_info_hash.get(appId);
							if(tempList != null && tempList.size() > 0) {
								for(int m = 0, n = tempList.size(); m < n; m++) {
									String sess_str = (String) tempList.get(m);
									if(sess_str == null || sess_str.trim().length() ==0)
										continue; 
									sess_str = sess_str.trim();
									ArrayList sess_list = myTokenizer(sess_str,"~!~");
									if(sess_list == null || sess_list.size() == 0)
										continue;
									// indexes follow the field order of the session record built in GetSessionDetails
									String user_name = (String)sess_list.get(0);
									String session_state = (String)sess_list.get(5);
									String protocol = (String)sess_list.get(6);
									String idle_str = (String)sess_list.get(17);
									String location_str = (String)sess_list.get(15);
									String client_str = (String)sess_list.get(9);
									long idle_duration = 0;
									// A blank or non-numeric idle value leaves 0, so that session
									// is never counted as idle.
									if(idle_str != null && idle_str.trim().length() > 0)
										try {
										idle_duration = Long.parseLong(idle_str.trim());
										} catch (Exception ext) {
										}
									// Index 18 is the highest read here, so a record must split
									// into at least 19 items. With fewer, get throws and the outer
									// catch ends the run; applications already added keep their
									// measures.
									String session_type = (String)sess_list.get(18);

									// Every session record counts toward the total, whatever its
									// protocol, state, location or client type.
									totRemote_list.add(sess_str);

									if(idle_duration > default_idle_duration)
										idleDurationList.add(sess_str);

									// Records of the same user collect in one list; each new user
									// starts its own list.
									if(user_sess_hash != null && user_sess_hash.containsKey(user_name)) {
										ArrayList usertempList = (ArrayList)user_sess_hash.get(user_name);
										if(usertempList == null)
											usertempList = new ArrayList();
										usertempList.add(sess_str);
										user_sess_hash.put(user_name,usertempList);
									}
									else {
										ArrayList usertempList = new ArrayList();
										usertempList.add(sess_str);
										user_sess_hash.put(user_name,usertempList);
									}

									// "Unknown" matches the protocol GetSessionDetails assigns
									// when a session has no sessionProtocol. Any other protocol
									// text counts only in the total.
									if(protocol != null && protocol.trim().length() > 0) {
										String conn_str = protocol.trim();
										if(conn_str.equalsIgnoreCase("PCOIP"))
											pcoipSession.add(sess_str);
										else if(conn_str.equalsIgnoreCase("BLAST"))
											blastSession.add(sess_str);
										else if(conn_str.equalsIgnoreCase("RDP"))
											rdpSession.add(sess_str);
										else if(conn_str.equalsIgnoreCase("Unknown"))
											unknownSession.add(sess_str);
									}

									// A session counts by state only when both type and state are
									// non-blank. The state is compared untrimmed, and any state
									// other than connected or disconnected is not counted.
									if(session_type != null && session_type.trim().length() > 0 && session_state != null && session_state.trim().length() > 0) {											
										String session_type_str = session_type.trim();
										if(session_type_str.equalsIgnoreCase("desktop")) {
											if(session_state.equalsIgnoreCase("connected"))
												activeDesktop.add(sess_str);
											else if(session_state.equalsIgnoreCase("disconnected"))
												inActiveDesktop.add(sess_str);
										}
										else if(session_type_str.equalsIgnoreCase("application")) {
											if(session_state.equalsIgnoreCase("connected"))
												activeApp.add(sess_str);
											else if(session_state.equalsIgnoreCase("disconnected"))
												inActiveApp.add(sess_str);
										}
									}

									// The location is the security gateway location at index 15 of
									// the session record.
									if(location_str != null && location_str.trim().length() > 0) {
										String loc_str = location_str.trim();
										if(loc_str.equalsIgnoreCase("internal"))
											internalGatewayList.add(sess_str);
										else if(loc_str.equalsIgnoreCase("external"))
											externalGatewayList.add(sess_str);
										else if(loc_str.equalsIgnoreCase("Unknown"))
											unknownGatewayList.add(sess_str);
									}

									// The client type comes from index 9 of the session record.
									// Values other than htmlaccess, windows or other count only in
									// the total.
									if(client_str != null && client_str.trim().length() > 0) {
										String clien_type_str = client_str.trim();
										if(clien_type_str.equalsIgnoreCase("htmlaccess"))
											htmlClientList.add(sess_str);
										else if(clien_type_str.equalsIgnoreCase("windows"))
											windowsClientList.add(sess_str);
										else if(clien_type_str.equalsIgnoreCase("other"))
											otherClientList.add(sess_str);
									}
								}
							}
						}

						double uniActiveUsercount = 0; 
						if(user_sess_hash != null && user_sess_hash.size() > 0) {
							uniActiveUsercount = user_sess_hash.size();
							uniqueUserSession_DD.put(appId,user_sess_hash);
						}						
						// The two counts below come from connected and disconnected sessions whose
						// type is application; desktop-type sessions are not part of them.
						double actDeskCount = 0;
						if(activeApp != null && activeApp.size() > 0) {
							actDeskCount = activeApp.size();
							activeAppHash_DD.put(appId,activeApp);
						}						
						double inActDeskCount = 0;
						if(inActiveApp != null && inActiveApp.size() > 0) {
							inActDeskCount = inActiveApp.size();
							inactiveAppHash_DD.put(appId,inActiveApp);
						}				

						// Each count stays 0 when its list is empty, and only non-empty lists are
						// stored in their table.
						double pcoipCount = 0;
						if(pcoipSession != null && pcoipSession.size() > 0) {
							pcoipCount = pcoipSession.size();
							pcoipSessionHash_DD.put(appId,pcoipSession);
						}
						double blastCount = 0;
						if(blastSession != null && blastSession.size() > 0) {
							blastCount = blastSession.size();
							blastSessionHash_DD.put(appId,blastSession);
						}
						double rdpCount = 0;
						if(rdpSession != null && rdpSession.size() > 0) {
							rdpCount = rdpSession.size();
							rdpSessionHash_DD.put(appId,rdpSession);
						}

						double remoteCount = 0;
						if(totRemote_list != null && totRemote_list.size() > 0) {
							remoteCount = totRemote_list.size();
							remoteSessionHash_DD.put(appId,totRemote_list);
						}
						double unknownCount = 0;
						if(unknownSession != null && unknownSession.size() > 0) {
							unknownCount = unknownSession.size();
							unknownSessionHash_DD.put(appId,unknownSession);
						}
						double idleDuratCount = 0;
						if(idleDurationList != null && idleDurationList.size() > 0) {
							idleDuratCount = idleDurationList.size();
							idleDurationHash_DD.put(appId,idleDurationList);
						}
						double internalCount = 0;
						if(internalGatewayList != null && internalGatewayList.size() > 0) {
							internalCount = internalGatewayList.size();
							internalLocationHash_DD.put(appId,internalGatewayList);
						}
						double externalCount = 0;
						if(externalGatewayList != null && externalGatewayList.size() > 0) {
							externalCount = externalGatewayList.size();
							externalLocationHash_DD.put(appId,externalGatewayList);
						}
						double unknownLocCount = 0;
						if(unknownGatewayList != null && unknownGatewayList.size() > 0) {
							unknownLocCount = unknownGatewayList.size();
							unknownLocationHash_DD.put(appId,unknownGatewayList);
						}
						double htmlclientCount = 0;
						if(htmlClientList != null && htmlClientList.size() > 0) {
							htmlclientCount = htmlClientList.size();
							htmlClientHash_DD.put(appId,htmlClientList);
						}
						double windowsclientCount = 0;
						if(windowsClientList != null && windowsClientList.size() > 0) {
							windowsclientCount = windowsClientList.size();
							windowsClientHash_DD.put(appId,windowsClientList);
						}
						double otherclientCount = 0;
						if(otherClientList != null && otherClientList.size() > 0) {
							otherclientCount = otherClientList.size();
							OtherClientHash_DD.put(appId,otherClientList);
						}
						// Stays "" when the farm is not in farm_idHash. It becomes "N/A" when the
						// farm is known but its name is blank.
						String farmId_attr = "";
						if(farm_idHash != null && farm_idHash.containsKey(farmName_attr)) {
							String farm_id = (String)farm_idHash.get(farmName_attr);
							if(farm_id != null && farm_id.trim().length() != 0)
								farmId_attr = farm_id.trim();
							else
								farmId_attr = "N/A";
						}
						// For example, farm name F1, path calc.exe, version 1.0 and publisher P
						// give "F1~!~calc.exe~!~1.0~!~P".
						String key = farmId_attr + "~!~" + execPath_attr + "~!~" + version_attr + "~!~" + publisher_attr;				
						Farm_name_DD.put(appId,key);

						// The first three values are the enabled flag, a fixed -5 in this path,
						// and the host count. The row fallback fills the same three slots with its
						// own values.
						ArrayList measureList = new ArrayList();
						measureList.add(new Double(enableFlag));
						measureList.add(new Double(-5));
						measureList.add(new Double(hostcount));

						// With extended measures the list holds 3 + 17 = 20 values, in the order
						// the row fallback pads to.
						if(measureCount > 3) {
							measureList.add(new Double(multi_sess_mode));
							measureList.add(new Double(maxMultiSessCount_attr));
							measureList.add(new Double(remoteCount));
							measureList.add(new Double(pcoipCount));
							measureList.add(new Double(blastCount));
							measureList.add(new Double(rdpCount));
							measureList.add(new Double(unknownCount));
							measureList.add(new Double(idleDuratCount));
							measureList.add(new Double(uniActiveUsercount));
							measureList.add(new Double(actDeskCount));
							measureList.add(new Double(inActDeskCount));
							measureList.add(new Double(internalCount));
							measureList.add(new Double(externalCount));
							measureList.add(new Double(unknownLocCount));
							measureList.add(new Double(htmlclientCount));
							measureList.add(new Double(windowsclientCount));
							measureList.add(new Double(otherclientCount));

						}

						if(isDebugOn) {
							System.out.println("[HrznPODAPPPoolTest] info ->" + appId + " measure ->" + measureList);
						}
						addNewMeasure(appId, measureList);
					}
				}
			}
			// Ends the JSON path so the row fallback below is not also applied to the same run.
			return;
		}


			// Reached only when isAPI is true and the ApplicationInfo JSON parsed without a
			// results member.
			if(measureHash == null || measureHash.size() == 0 || !measureHash.containsKey("PODrdsApps:" + reportingName)) {
				System.out.println("[" + entity + "] measureHash table is empty so it will return !!!");
				return;
			}

			ArrayList rdsAppList =	(ArrayList)measureHash.get("PODrdsApps:" + reportingName);
			if(rdsAppList == null || rdsAppList.size() == 0 ) {
				System.out.println("[" + entity + "] there is no appplication in rdsAppList. so it will return !!!");
				return;
			}

			for(int i= 0, l = rdsAppList.size(); i < l; i++) {
				String app_str = (String)rdsAppList.get(i);
				if(app_str == null || app_str.trim().length() == 0)
					continue;

				app_str = app_str.trim();
				// The limit -1 keeps trailing empty fields. So "A#F#h1#true#false#" yields six
				// fields with an empty hostNames.
				String[] fields = app_str.split("#", -1); //application#farmName#rdsServersList#enabled#hostNotFound#hostNames
				int count = fields.length;
				// A row needs at least the application, farm, servers, enabled and hostNotFound
				// columns; shorter rows are skipped.
				if (count < 5)
					continue;
				String appId = fields[0]; //application
				if(appId == null || appId.trim().length() == 0)
					continue;

				appId = appId.trim();
				String farmname = fields[1]; //farmName
				String rdsservers = fields[2]; // rdsServersList	
				String enabled = fields[3]; // enabled
				String hostFound = fields[4]; // hostNotFound
				String hostNames = "";
				if(count >= 6)
					hostNames = fields[5]; // hostNames

				// The enabled column is compared untrimmed, so only "True" in any case gives 1 and
				// everything else gives 0.
				double enableFlag = 1; 
				if(enabled.equalsIgnoreCase("True"))
					enableFlag = 1;
				else
					enableFlag = 0;

				double hostFlag = 1;
				// hostNotFound of "True" turns the host flag to 0 and records the hostNames column
				// for that application.
				if(hostFound.equalsIgnoreCase("True")) {
					hostFlag = 0;
					Missing_Host_DD.put(appId,hostNames);
				}
				else
					hostFlag = 1;

				ArrayList rdsHostList = new ArrayList();
				// The default StringTokenizer splits on whitespace, so "h1 h2" gives two hosts.
				StringTokenizer st1 = new StringTokenizer(rdsservers);
				while(st1.hasMoreTokens()) {
					String hostName = st1.nextToken();
					if(hostName != null && hostName.trim().length() != 0)
						rdsHostList.add(hostName.trim());
				}
				// The list is always created above, so hostcount here is always its size, which is
				// 0 when the servers column is blank.
				double hostcount = -5;
				if(rdsHostList != null) {
					hostcount = rdsHostList.size();
					Host_name_DD.put(appId,rdsHostList);
				}
				Farm_name_DD.put(appId,farmname);

				ArrayList measureList = new ArrayList();
				measureList.add(new Double(enableFlag));
				measureList.add(new Double(hostFlag));
				measureList.add(new Double(hostcount));

				// Seventeen -5 values keep the list at the same 20 positions as the JSON path.
				if(measureCount > 3) {
					for(int k = 0; k < 17; k++)
						measureList.add(new Double(-5));
				}

				if(isDebugOn) {
					System.out.println("[HrznPODAPPPoolTest] info ->" + appId + " measure ->" + measureList);
				}
				addNewMeasure(appId, measureList);
			}
		}
		catch (Exception e) {
			// Any exception is logged with its stack trace and ends the run. Measures already
			// added for earlier applications remain.
			String stackTrace = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, stackTrace);
			return;
		}
	}


	/**
	 * Builds a map of farm value to the list of server host names in that farm from the
	 * RDSServerSummaryView table. As a side effect it refills farm_idHash with each farm's name.
	 * On a missing or unparsable table it returns an empty map, so every application's host count
	 * stays -5.
	 */
	private Hashtable GetRDSServerDetails() {
		Hashtable rdsHash = new Hashtable();
		// Reset here rather than only at the start of the run, so the names always match the same
		// table as the returned map.
		farm_idHash = new Hashtable();
		try {
			if(NewMeasureHash == null || NewMeasureHash.size() == 0 || !NewMeasureHash.containsKey("RDSServerSummaryView:" + reportingName)) {
				System.out.println("[" + entity + "] [" + reportingName + "] RDSServerSummaryView table is empty. so it will return !!!");
				return rdsHash;
			}
			String jsonstring = (String)NewMeasureHash.get("RDSServerSummaryView:" + reportingName);
			if(jsonstring == null || jsonstring.length() == 0) {
				System.out.println("[" + entity + "] [" + reportingName + "] RDSServerSummaryView table string is empty. so it will return !!!");
				return rdsHash;
			}

			JsonObject jobj = getParsedJsonObject(jsonstring.trim());
			if(jobj == null)
				return rdsHash;

			JsonArray results = null;

			if(jobj.has("results")) {
 				results = (JsonArray)jobj.get("results");
			}
			if(results == null)	
				return rdsHash;

			for(int i= 0, l = results.size(); i < l; i++) {
				JsonObject result = (JsonObject) results.get(i);
				if(result == null) 
					continue;
				JsonElement elem = null;
				String id = "";
				String farm = "";
				String hostName = "";
				String farm_name = "";
				if(result.has("id")) {
					elem = result.get("id");
					id = elem.toString();
					id = replace(id, "\"","");
				}
				// A server without a base object contributes an empty host name under the "" farm
				// key.
				JsonObject base = (JsonObject) result.get("base");
				if(base != null) {
					if(base.has("name")) {
						elem = base.get("name");
						hostName = elem.toString();
						hostName = replace(hostName, "\"","");
					}
					if(base.has("farm")) {
						elem = base.get("farm");
						farm = elem.toString();
						farm = replace(farm, "\"","");
					}
				}
				JsonObject summaryData = (JsonObject)result.get("summaryData");
				if(summaryData != null) {
					if(summaryData.has("farmName")) {
						elem = summaryData.get("farmName");
						farm_name = elem.toString();
						farm_name = replace(farm_name, "\"","");
					}
				}
				// Only the first server seen for a farm sets the farm's name; later servers of
				// that farm do not change it.
				if(farm_idHash != null && !farm_idHash.containsKey(farm))
					farm_idHash.put(farm,farm_name);

				// Each server appends its host name to its farm's list; duplicate host names are
				// kept.
				if(rdsHash != null && rdsHash.containsKey(farm)) {
					ArrayList tempList = (ArrayList)rdsHash.get(farm);
					if(tempList == null)
						tempList = new ArrayList();
					tempList.add(hostName);
					rdsHash.put(farm,tempList);
				}
				else {
					ArrayList tempList = new ArrayList(); 
					tempList.add(hostName);
					rdsHash.put(farm,tempList);
				}
			}
		}
		catch(Exception e) {
			// On an exception the map built so far is returned, so later servers are simply
			// missing from it.
			e.printStackTrace();
		}
		return rdsHash;
	}

	/**
	 * Returns a map of application name to a list of session records, each holding 20 fields
	 * joined by "~!~". computeMeasures reads them back by position. Disconnected sessions can take
	 * their protocol from the previous run's table, and sessions without a farm name are left out.
	 */
	private Hashtable GetSessionDetails() {
		Hashtable userHash = new Hashtable();
		// Maps a session id to a protocol string, taken from previousHash when the previous run
		// stored one for this reportingName.
		Hashtable previousBrokenSessions = new Hashtable();
		try {
			if(NewMeasureHash == null || NewMeasureHash.size() == 0 || !NewMeasureHash.containsKey("SessionLocalSummaryView:" + reportingName)) {
				System.out.println("[" + entity + "] [" + reportingName + "] SessionLocalSummaryView table is empty. so it will return !!!");
				return userHash;
			}
			String jsonstring = (String)NewMeasureHash.get("SessionLocalSummaryView:" + reportingName);
			if(jsonstring == null || jsonstring.length() == 0) {
				System.out.println("[" + entity + "] [" + reportingName + "] SessionLocalSummaryView table string is empty. so it will return !!!");
				return userHash;
			}

			JsonObject jobj = getParsedJsonObject(jsonstring.trim());
			if(jobj == null)
				return userHash;

			JsonArray results = null;

			if(jobj.has("results")) {
 				results = (JsonArray)jobj.get("results");
			}
			if(results == null)	
				return userHash;

			if(previousHash != null && previousHash.containsKey("PreviousSessions:" + reportingName))
				previousBrokenSessions = (Hashtable) previousHash.get("PreviousSessions:" + reportingName);

			for(int i= 0, l = results.size(); i < l; i++) {
				JsonObject result = (JsonObject) results.get(i);
				if(result == null) 
					continue;
				JsonElement elem = null;
				String id = "";
				String sess_user = "";
				String startTime = "";
				String dns = "";
				String agentVersion = "";
				String clientLocationID = "";
				String clientType = "";
				String clientName = "";
				String clientAddr = "";
				String clientVersion = "";
				String secGatewayDns = "";
				String securityGatewayAddress = "";
				String securityGatewayLocation = "";
				String applicationNames = "";
				String durationstr = "";
				String applicationName = "";
				String multiSessionSupport = "";
				String userCount = "";
				String sessionState = "";
				String sessionProtocolStr = "";
				String farmName = "";
				String sessionType = "";
				String disconnectTime = "";
				String sessDuratMS = "";
				String idleDuration = "";
				JsonObject namesData = null;
				JsonObject sessionData = null;
				if(result.has("id")) {
					elem = result.get("id");
					String id_str = elem.toString();
					id_str = replace(id_str, "\"","");
					if(id_str != null && id_str.trim().length() > 0) {
						id_str = id_str.trim();
						// The id becomes the text after the first slash, but only when it contains
						// "Session/"; otherwise it stays "".
						if(id_str.indexOf("Session/") > -1)
							id = id_str.substring(id_str.indexOf("/")+1);
					}					
				}
				if(result.has("namesData")) {
					namesData = (JsonObject)result.get("namesData");
					if(namesData != null) {
						if(namesData.has("userName")) {
							elem = namesData.get("userName");
							sess_user = elem.toString();
							sess_user = replace(sess_user, "\"","");
							sess_user = sess_user.replace("\\\\","\\");
						}

						if(namesData.has("machineOrRDSServerDNS")) {
							elem = namesData.get("machineOrRDSServerDNS");
							dns = elem.toString();
							dns = replace(dns, "\"","");
						}
						if(namesData.has("agentVersion")) {
							elem = namesData.get("agentVersion");
							agentVersion = elem.toString();
							agentVersion = replace(agentVersion, "\"","");
						}
						if(namesData.has("clientLocationID")) {
							elem = namesData.get("clientLocationID");
							clientLocationID = elem.toString();
							clientLocationID = replace(clientLocationID, "\"","");
						}
						if(namesData.has("clientType")) {
							elem = namesData.get("clientType");
							clientType = elem.toString();
							clientType = replace(clientType, "\"","");
						}
						if(namesData.has("clientName")) {
							elem = namesData.get("clientName");
							clientName = elem.toString();
							clientName = replace(clientName, "\"","");
						}
						if(namesData.has("clientAddress")) {
							elem = namesData.get("clientAddress");
							clientAddr = elem.toString();
							clientAddr = replace(clientAddr, "\"","");
						}
						if(namesData.has("clientVersion")) {
							elem = namesData.get("clientVersion");
							clientVersion = elem.toString();
							clientVersion = replace(clientVersion, "\"","");
						}
						if(namesData.has("farmName")) {
							elem = namesData.get("farmName");
							farmName = elem.toString();
							farmName = replace(farmName, "\"","");
						}
						// The names are joined with commas for the last record field.
						// applicationName ends up as the last non-empty name, and the record is
						// grouped under that name.
						if(namesData.has("applicationNames")) {
							JsonArray appNamesElements = (JsonArray) namesData.get("applicationNames");
							applicationNames = "";
							for(int j = 0; j < appNamesElements.size(); j++) {
								String str = appNamesElements.get(j).getAsString();
								if(str == null || str.length() == 0) 
									continue;
								str = str.trim();
								applicationName = str;
								if(applicationNames != null && applicationNames.trim().length() > 0)
									applicationNames += "," + str;
								else
									applicationNames = str;
							}
						}
						if(namesData.has("securityGatewayDNS")) {
							elem = namesData.get("securityGatewayDNS");
							secGatewayDns = elem.toString();
							secGatewayDns = replace(secGatewayDns, "\"","");
						}
						if(namesData.has("securityGatewayAddress")) {
							elem = namesData.get("securityGatewayAddress");
							securityGatewayAddress = elem.toString();
							securityGatewayAddress = replace(securityGatewayAddress, "\"","");
						}
						if(namesData.has("securityGatewayLocation")) {
							elem = namesData.get("securityGatewayLocation");
							securityGatewayLocation = elem.toString();
							securityGatewayLocation = replace(securityGatewayLocation, "\"","");
						}
					}
				}
				// Sessions with no farm name are skipped and appear in no count.
				if(farmName == null || farmName.trim().length() == 0)
					continue;

				sessionState = "";
				// Defaults are reset for every session so values from the previous session cannot
				// leak in. Protocol starts as "Unknown", which feeds the Unknown bucket in
				// computeMeasures.
				sessionProtocolStr = "Unknown";
				startTime = "";
				disconnectTime = "";
				sessDuratMS = "";
				idleDuration = "";
				if(result.has("sessionData")) {
					sessionData = (JsonObject)result.get("sessionData");
					if(sessionData != null) {
						if(sessionData.has("sessionType")) {
							elem = sessionData.get("sessionType");
							sessionType = elem.toString();
							sessionType = replace(sessionType, "\"","");
						}
						if(sessionData.has("sessionProtocol")) {
							elem = sessionData.get("sessionProtocol");
							sessionProtocolStr = elem.toString();
							sessionProtocolStr = replace(sessionProtocolStr, "\"","");
						}
						if(sessionData.has("sessionState")) {
							elem = sessionData.get("sessionState");
							sessionState = elem.toString();
							sessionState = replace(sessionState, "\"","");
						}
						if(sessionData.has("startTime")) {
							elem = sessionData.get("startTime");
							startTime = elem.toString();
							startTime = replace(startTime, "\"","");
						}
						if(sessionData.has("disconnectTime")) {
							elem = sessionData.get("disconnectTime");
							disconnectTime = elem.toString();
							disconnectTime = replace(disconnectTime, "\"","");
						}
						if(sessionData.has("lastSessionDurationMS")) {
							elem = sessionData.get("lastSessionDurationMS");
							sessDuratMS = elem.toString();
							sessDuratMS = replace(sessDuratMS, "\"","");
						}
						// The raw idleDuration text, treated as milliseconds, goes into the record
						// at index 17, where computeMeasures parses it as a long.
						if(sessionData.has("idleDuration")) {
							elem = sessionData.get("idleDuration");
							idleDuration = elem.toString();
							idleDuration = replace(idleDuration, "\"","");
							
							try {
							long duration = Long.parseLong(idleDuration);

							long leftDays = (duration / 1000l / 60l / 60l) / 24l ;
							long leftHours = (duration / 1000l / 60l / 60L) % 24l;
							long leftMinutes = (duration / 1000l / 60l ) % 60l;

							String duration_msg = leftDays + "day(s) " + leftHours + " hours " + leftMinutes + " minutes" ;
							} catch (Exception ext) {
							}
						}
					}
				}
				String sess_duration = "";
				String start_date = "";
				String disconnect_time = "";

				// A non-numeric startTime makes parseLong throw. The outer catch then stops the
				// loop and returns only the sessions gathered so far.
				if(startTime != null && startTime.trim().length() > 0) {
					long sessTime = Long.parseLong(startTime);
					start_date = mgr_dateInfo.egetDate(sessTime);
				}						
				// For a disconnected session, a protocol saved for its id in the previous run
				// replaces the one read now.
				if(sessionState != null && sessionState.equalsIgnoreCase("DISCONNECTED")) {
					if(previousBrokenSessions.containsKey(id)) {
						sessionProtocolStr = (String)previousBrokenSessions.get(id);
					}
					if(disconnectTime != null && disconnectTime.trim().length() > 0) {
						long sessTime = Long.parseLong(disconnectTime);
						disconnect_time = mgr_dateInfo.egetDate(sessTime);
						// This needs a numeric startTime too. For example, a difference of
						// 90,061,000 ms is 1501 minutes or 25 hours, giving "1day(s) 1 hours 1
						// minutes".
						long diff = sessTime - Long.parseLong(startTime);
						long leftDays = (diff / 1000l / 60l / 60l) / 24l ;
						long leftHours = (diff / 1000l / 60l / 60L) % 24l;
						long leftMinutes = (diff / 1000l / 60l ) % 60l;
						sess_duration = leftDays + "day(s) " + leftHours + " hours " + leftMinutes + " minutes" ;
					}
					else if(sessDuratMS != null && sessDuratMS.trim().length() > 0) {
						// Used when no disconnect time is given. For example, 5,400,000 ms is 90
						// minutes, giving "0day(s) 1 hours 30 minutes".
						long diff = Long.parseLong(sessDuratMS)/1000l/60l;
						long leftHours = diff / 60l;
						long leftMinute = diff % 60l;
						long leftDays = leftHours / 24l;
						 leftHours = leftHours % 24l;
						sess_duration = leftDays + "day(s) " + leftHours + " hours " + leftMinute + " minutes" ; 
					}
				}
				else if(sessDuratMS != null && sessDuratMS.trim().length() > 0) {
					long diff = Long.parseLong(sessDuratMS)/1000l/60l;
					long leftHours = diff / 60l;
					long leftMinute = diff % 60l;
					long leftDays = leftHours / 24l;
					 leftHours = leftHours % 24l;
					sess_duration = leftDays + "day(s) " + leftHours + " hours " + leftMinute + " minutes" ; 
				}
				// agent_dns shows "N/A" for a blank DNS name at index 7, while index 3 keeps the
				// raw and possibly empty value.
				String agent_dns = dns;
				if(agent_dns == null || agent_dns.trim().length() == 0)
					agent_dns = "N/A";
				// Desktop sessions show "-" as their application list, but they are still grouped
				// under applicationName.
				if(sessionType.equalsIgnoreCase("desktop"))
					applicationNames = "-";
				// Field order: 0 user, 1 application, 2 start date, 3 dns, 4 duration, 5 state, 6
				// protocol, 7 agent dns, 8 to 11 client name, type, address and version, 12
				// location id, 13 and 14 gateway dns and address, 15 gateway location, 16
				// disconnect time, 17 idle duration, 18 session type, 19 application list.
				String val = sess_user + "~!~" + applicationName + "~!~" + start_date + "~!~" + dns + "~!~" + sess_duration + "~!~" + sessionState + "~!~" + sessionProtocolStr 
					+ "~!~" + agent_dns + "~!~" + clientName + "~!~" + clientType + "~!~" + clientAddr + "~!~" + clientVersion + "~!~" + clientLocationID + "~!~" + secGatewayDns + "~!~" + securityGatewayAddress + "~!~" + securityGatewayLocation + "~!~" + disconnect_time + "~!~" + idleDuration + "~!~" + sessionType + "~!~" + applicationNames;
				// Sessions with no application name are grouped under the "" key.
				if(userHash != null && userHash.containsKey(applicationName)) {
					ArrayList tempList = (ArrayList)userHash.get(applicationName);
					if(tempList == null)
						tempList = new ArrayList();
					tempList.add(val);
					userHash.put(applicationName,tempList);
				}
				else {
					ArrayList tempList = new ArrayList();
					tempList.add(val);
					userHash.put(applicationName,tempList);
				}						
			}
		}
		catch(Exception e) {
			// On an exception the sessions grouped so far are returned, and the remaining results
			// are not read.
			e.printStackTrace();
		}
		return userHash;
	}
}
