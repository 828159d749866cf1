/*
 * Turns the session summary JSON cached for one reporting name into "~!~"-delimited session
 * records, and files each record into per-pool lists. GetSessionDetails reads the text stored
 * under the SessionLocalSummaryView key and parses its results array. It builds one record per
 * desktop session, taking the protocol of a disconnected session from the PreviousSessions table
 * when that table has one. Each record goes into totRemote_list and into the public Hashtables,
 * keyed by pool name, whose bucket is chosen by protocol, state, gateway location, idle time,
 * remote flags and client type. All of these collections are instance fields that the method only
 * adds to and never clears.
 */
import com.eg.EgDateInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Hashtable;

public class HrznPODPoolTest extends VMwareHrznPodBase {
	
	
	/**
	 * Every record built by GetSessionDetails, in the order the results array lists them; later
	 * calls on the same instance add to the same list.
	 */
	private ArrayList totRemote_list = new ArrayList();
	
	/**
	 * When true, desktopPoolCN replaces desktopName as the pool key and the second record field
	 * for non-RDS sessions; it starts false and nothing in this method changes it.
	 */
	private boolean pool_id_desc = false;
	/**
	 * Minutes. The idleDuration milliseconds are converted to minutes before the comparison.
	 */
	private long default_idle_duration = 30L;
	
	/**
	 * Each of these Hashtables maps a pool name to an ArrayList of record strings
	 * (uniqueUserSession_DD holds user names instead), and each is filled only through the
	 * get-or-create-then-append steps in GetSessionDetails.
	 */
	public Hashtable activeDesktopHash_DD = new Hashtable();
	public Hashtable inActiveDesktopHash_DD = new Hashtable();
	
	public Hashtable activeAppHash_DD = new Hashtable();
	public Hashtable inactiveAppHash_DD = new Hashtable();
	
	
	public Hashtable pcoipSessionHash_DD = new Hashtable();
	public Hashtable blastSessionHash_DD = new Hashtable();
	public Hashtable rdpSessionHash_DD = new Hashtable();
	public Hashtable remoteSessionHash_DD = new Hashtable();
	
	public Hashtable internalLocationHash_DD = new Hashtable();
	public Hashtable externalLocationHash_DD = new Hashtable();
	public Hashtable unknownLocationHash_DD = new Hashtable();
	
	public Hashtable brokeredRemoteHash_DD = new Hashtable();
	public Hashtable resourceRemoteHash_DD = new Hashtable();
	
	public Hashtable unAuthenticateHash_DD = new Hashtable();
	
	public Hashtable idleDurationHash_DD = new Hashtable();
	public Hashtable unknownSessionHash_DD = new Hashtable();
	
	public Hashtable htmlClientHash_DD = new Hashtable();
	public Hashtable windowsClientHash_DD = new Hashtable();
	public Hashtable OtherClientHash_DD = new Hashtable();
	
	
	public Hashtable uniqueUserSession_DD = new Hashtable();
	
	
	/**
	 * Static, so one EgDateInfo is shared by every instance and used only to format start and
	 * disconnect times in milliseconds.
	 */
	private static EgDateInfo mgr_dateInfo = new EgDateInfo();
	

	/**
	 * Reads the stored session summary for reportingName and files one record per matching
	 * session. It returns early, with nothing changed, when the stored text is missing, empty,
	 * does not parse, or has no results member. Any exception in the loop is caught at the end and
	 * stops the remaining sessions, but the records already filed stay in the tables.
	 */
	private void GetSessionDetails() {
		
		// Starts empty, so when there is no earlier table, no disconnected session gets a protocol
		// from it.
		Hashtable pSessionsHash = new Hashtable(); 
		
		
		try {
				
			String wSvcSession = "";
			
		
			// The cache key is "SessionLocalSummaryView:" followed by reportingName; each
			// reporting name has its own stored JSON text.
			if (NewMeasureHash == null || NewMeasureHash.size() == 0 || !NewMeasureHash.containsKey("SessionLocalSummaryView" + ":" + reportingName)) {
				System.out.println("["+entity+"]"+" [" + reportingName + "] " + " SessionLocalSummaryView table is empty. so it will return !!!");
				return;
			}
			
			wSvcSession = (String) NewMeasureHash.get("SessionLocalSummaryView" + ":" + reportingName);
			
					
			if (wSvcSession == null || wSvcSession.length() == 0) {
				System.out.println("["+entity+"]"+" [" + reportingName + "] " + " SessionLocalSummaryView table string is empty. so it will return !!!");
				return;
			}
			
			
			wSvcSession = wSvcSession.trim();
			// The text is trimmed first, because leading or trailing white space in the stored
			// value is not needed for parsing.
			JsonObject jsonobj1 = getParsedJsonObject(wSvcSession);
			
			if (jsonobj1 == null) {
				System.out.println("["+entity+"]"+" [" + reportingName + "] "  + " GetSessionDetails jsonobj is nulll");
				return;
			}
			
			JsonArray jsonArray1 = null;
			if (jsonobj1 != null && jsonobj1.has("results") ) {
				jsonArray1 = (JsonArray) jsonobj1.get("results");
			}
			
			
			if (jsonArray1 == null ) {
				System.out.println("["+entity+"]"+" [" + reportingName + "] "  + " GetSessionDetails jsonArray1 is nulll");
				return;
			}
			
			// Maps a session id to the protocol string saved for it earlier; it is read only for
			// disconnected sessions further down.
			if (previousHash != null && previousHash.containsKey("PreviousSessions" + ":" + reportingName)) {
				pSessionsHash = (Hashtable) previousHash.get("PreviousSessions" + ":" + reportingName);
			}
			
			JsonObject jobj1 = null;
			
			String logged_user = "";
			String machine_name = "";
			String client_ip = "";
			String session_id = "";
			String pool_cn = "";
			String session_type = "";			
			String resourced_remotely  = "";
			String  brokered_remotely = "";
			String unauthenticated = "";
			String idle_duration = "";
			String type_desktop = "";
			String client_location_id = "";
			String client_type = "";
			String client_name = "";							
			String client_version = "";
			String gateway_address = "";							
			String gateway_dns = "";
			String gateway_location = "";	
			String session_protocol = "Unknown";
			String farm_name = "";
			String app_names = "";
			String session_state = "";
			String userSession_Start_tm = "";
			String userSession_End_tm = "";
			String lastSession_Duration = "";
			
			// Every per-session value is reset at the top of each pass. This stops a field missing
			// from one result from carrying over the previous session's value into the new record.
			int size = jsonArray1.size();	
			for (int i = 0; i < size; i++) {
				 logged_user = "";
				 machine_name = "";
				 client_ip = "";
				 session_id = "";
				 pool_cn = "";
				 session_type = "";				
				resourced_remotely  = "";
				 brokered_remotely = "";
				 unauthenticated = "";
				 idle_duration = "";
				 type_desktop = "";
				 client_location_id = "";
				 client_type = "";
				 client_name = "";							
				 client_version = "";
				 gateway_address = "";							
				 gateway_dns = "";
				 gateway_location = "";	
				 session_protocol = "Unknown";
				 farm_name = "";
				 app_names = "";							
				 session_state = "";
				 userSession_Start_tm = "";
				 userSession_End_tm = "";
				 lastSession_Duration = "";
				
				// A result that is not a JSON object fails this cast, and the outer catch then
				// stops the loop.
				jobj1 = (JsonObject)jsonArray1.get(i);
				
				
				if (jobj1 == null) {
					System.out.println("["+entity+"]"+" [" + reportingName + "] "  + " GetSessionDetails jobj is nulll");
					continue;
				}
				
				// JsonElement.toString keeps the JSON quotes around a string value, so each value
				// read below is passed through replace with a double quote and an empty
				// replacement before use.
				if (jobj1.has("id") ) {
					
					wSvcSession = jobj1.get("id").toString();
					wSvcSession = replace(wSvcSession, "\"", "");
					
					if (wSvcSession != null && wSvcSession.trim().length() >0) {
						wSvcSession = wSvcSession.trim();
					// Only ids containing "Session/" set session_id, which is the text after the
					// first slash; for example "Session/abc123" gives "abc123". Other ids leave
					// session_id empty.
					if(wSvcSession.indexOf("Session/") > -1) {
						session_id = wSvcSession.substring(wSvcSession.indexOf("/") +1);
					}
				}
				
				}
				
			// namesData holds the naming fields; when the member is absent, get returns null and
			// every field from this block keeps its empty default.
			JsonObject jsonObject2 = (JsonObject) jobj1.get("namesData");	
			
			if (jsonObject2 != null) {
				
				if (jsonObject2.has("userName") ) {
					logged_user = jsonObject2.get("userName").toString();
					logged_user = replace(logged_user, "\"", "");
					logged_user = logged_user.replace("\\\\", "\\");
				}
				
				if (jsonObject2.has("machineOrRDSServerDNS") ) {
					machine_name = jsonObject2.get("machineOrRDSServerDNS").toString();
					machine_name = replace(machine_name, "\"", "");
				}
				
				if (jsonObject2.has("agentVersion") ) {
					replace(jsonObject2.get("agentVersion").toString(), "\"", "");
				}
				
				if (jsonObject2.has("desktopName") ) {
					pool_cn = jsonObject2.get("desktopName").toString();
					pool_cn = replace(pool_cn, "\"", "");
				}
				
				// This block runs after desktopName is read, so when the flag is set and
				// desktopPoolCN is present, desktopPoolCN wins.
				if (pool_id_desc) {
					if (jsonObject2.has("desktopPoolCN") ) {
						pool_cn = jsonObject2.get("desktopPoolCN").toString();
						pool_cn = replace(pool_cn, "\"", "");
					}
				}
				
				if (jsonObject2.has("desktopType") ) {
					type_desktop = jsonObject2.get("desktopType").toString();
					type_desktop = replace(type_desktop, "\"", "");
				}
				
				if (jsonObject2.has("clientLocationID") ) {
					client_location_id = jsonObject2.get("clientLocationID").toString();
					client_location_id = replace(client_location_id, "\"", "");
				}
				
				
				if (jsonObject2.has("clientType") ) {
					client_type = jsonObject2.get("clientType").toString();
					client_type = replace(client_type, "\"", "");
				}
				
				if (jsonObject2.has("clientName") ) {
					client_name = jsonObject2.get("clientName").toString();
					client_name = replace(client_name, "\"", "");
				}
				
				if (jsonObject2.has("clientAddress") ) {
					client_ip = jsonObject2.get("clientAddress").toString();
					client_ip = replace(client_ip, "\"", "");
				}
				
				if (jsonObject2.has("clientVersion") ) {
					client_version = jsonObject2.get("clientVersion").toString();
					client_version = replace(client_version, "\"", "");
				}
				
				if (jsonObject2.has("farmName") ) {
					farm_name = jsonObject2.get("farmName").toString();
					farm_name = replace(farm_name, "\"", "");
				}
				
				// Joins the trimmed, non-empty application names with commas; for example ["Calc",
				// " Word "] gives "Calc,Word". The first name sets the value and each later one is
				// appended after a comma.
				if (jsonObject2.has("applicationNames") ) {
					JsonArray app_arr = (JsonArray)jsonObject2.get("applicationNames");
					String appName = "";
					
					for(int j = 0; j < app_arr.size(); j++) {
						appName = app_arr.get(j).getAsString();
						if ( appName != null && appName.length() != 0 ){
							appName = appName.trim();
							if (app_names != null && app_names.trim().length() > 0) {
								app_names += "," + appName;	
							} else {
								app_names = appName;					
							}
						}
					}
					
				}
				
				if (jsonObject2.has("securityGatewayDNS") ) {
					gateway_dns = jsonObject2.get("securityGatewayDNS").toString();
					gateway_dns = replace(gateway_dns, "\"", "");
				}
				
				if (jsonObject2.has("securityGatewayAddress") ) {
					gateway_address = jsonObject2.get("securityGatewayAddress").toString();
					gateway_address = replace(gateway_address, "\"", "");
				}
				
				if (jsonObject2.has("securityGatewayLocation") ) {
					gateway_location = jsonObject2.get("securityGatewayLocation").toString();
					gateway_location = replace(gateway_location, "\"", "");
				}
				
				
			}
			
			// sessionData holds the state, protocol, timing and flag fields. session_protocol
			// keeps its "Unknown" default when sessionProtocol is absent, so such a session later
			// lands in unknownSessionHash_DD.
			JsonObject jsonObject3 = (JsonObject) jobj1.get("sessionData");
			
			if (jsonObject3 != null) {
				
				if (jsonObject3.has("sessionType") ) {
					session_type = jsonObject3.get("sessionType").toString();
					session_type = replace(session_type, "\"", "");
				}
				
				if (jsonObject3.has("sessionProtocol") ) {
					session_protocol = jsonObject3.get("sessionProtocol").toString();
					session_protocol = replace(session_protocol, "\"", "");
				}
				
				if (jsonObject3.has("sessionState") ) {
					session_state = jsonObject3.get("sessionState").toString();
					session_state = replace(session_state, "\"", "");
				}
				
				if (jsonObject3.has("startTime") ) {
					userSession_Start_tm = jsonObject3.get("startTime").toString();
					userSession_Start_tm = replace(userSession_Start_tm, "\"", "");
				}
				
			
				
				if (jsonObject3.has("disconnectTime") ) {
					userSession_End_tm = jsonObject3.get("disconnectTime").toString();
					userSession_End_tm = replace(userSession_End_tm, "\"", "");
				}
				
				if (jsonObject3.has("lastSessionDurationMS") ) {
					lastSession_Duration = jsonObject3.get("lastSessionDurationMS").toString();
					lastSession_Duration = replace(lastSession_Duration, "\"", "");
				}
				
				// The three remote and authentication flags are kept as text; a JSON boolean true
				// turns into "true", which the case-insensitive "True" checks further down accept.
				if (jsonObject3.has("resourcedRemotely") ) {
					resourced_remotely = jsonObject3.get("resourcedRemotely").toString();
					resourced_remotely = replace(resourced_remotely, "\"", "");
				}
				
				if (jsonObject3.has("brokeredRemotely") ) {
					brokered_remotely = jsonObject3.get("brokeredRemotely").toString();
					brokered_remotely = replace(brokered_remotely, "\"", "");
				}
				
				if (jsonObject3.has("unauthenticated") ) {
					unauthenticated = jsonObject3.get("unauthenticated").toString();
					unauthenticated = replace(unauthenticated, "\"", "");
				}
				
				if (jsonObject3.has("idleDuration") ) {
					idle_duration = jsonObject3.get("idleDuration").toString();
					idle_duration = replace(idle_duration, "\"", "");
					
					// Converts idle milliseconds to days, hours and minutes. For example, 90061000
					// ms gives 1501 minutes, which is 1 day(s) 1 hours 1 minutes. A non-numeric
					// value skips this conversion and the session is still processed.
					try {
					// Integer division drops any remainder at each step, so 119999 ms counts as 1
					// minute.
					long totalMinutes = Long.parseLong(idle_duration) /1000L/60L;
					long totalHrs = totalMinutes / 60L;
					long totalDay = totalHrs / 24L;
					
					totalMinutes = totalMinutes % 60L;
					totalHrs = totalHrs % 24L;
					
					String duration_content = totalDay + "day(s) " + totalHrs + " hours " +  totalMinutes + " minutes";
					} catch (Exception ext) {
					}
					
				}
			}
			
			// only sessions with a desktop type that are not application sessions are collected
			if ((type_desktop == null || type_desktop.trim().length() == 0) || (session_type == null || session_type.trim().length() <= 0 ||!session_type.trim().equalsIgnoreCase("Application"))) {
			
			// Sessions that reach this point have a desktop type and a session type other than
			// Application.
			if (type_desktop != null && type_desktop.trim().length() != 0 ) {
				
			
				String userSessionDuration = "";
				String login_date_dt = "";
				String log_out_date_dt = "";
				
				// startTime is parsed without its own try, so a non-numeric value throws to the
				// outer catch and ends the loop; an empty value leaves login_date_dt empty.
				if (userSession_Start_tm != null && userSession_Start_tm.trim().length() > 0) {
					long startMiles = Long.parseLong(userSession_Start_tm);
					login_date_dt = mgr_dateInfo.egetDate(startMiles);
				}
				
				// For a disconnected session, a protocol saved for the same session id in the
				// earlier table replaces the protocol reported now.
				if (session_state != null && session_state.equalsIgnoreCase("DISCONNECTED")) {
					if (pSessionsHash.containsKey(session_id)) {
						session_protocol = (String) pSessionsHash.get(session_id);						
					}
					if (userSession_End_tm != null && userSession_End_tm.trim().length() > 0) {
						long endMiles = Long.parseLong(userSession_End_tm);
						log_out_date_dt = mgr_dateInfo.egetDate(endMiles);
						// The duration runs from start to disconnect and is cut to whole seconds
						// first. For example, 3723000 ms gives 3723 s, 62 minutes, 1 hour, 0 days,
						// and the text "0day(s) 1 hours 2 minutes". An empty startTime here makes
						// parseLong throw to the outer catch.
						long totalMiles = (endMiles - Long.parseLong(userSession_Start_tm)) / 1000L;
						long totalMinutes = totalMiles / 60L;
						long totalHrs = totalMinutes / 60L;
						long totalDay = totalHrs / 24L;
						
						totalMinutes = totalMinutes % 60L;
						totalHrs = totalHrs % 24L;
						userSessionDuration = totalDay + "day(s) " + totalHrs + " hours " +  totalMinutes + " minutes";
					}
				} else {
					
				// For any state other than DISCONNECTED, the duration comes from
				// lastSessionDurationMS. When that field is empty, userSessionDuration stays
				// empty; when it does not parse or is not above zero, it becomes "N/A".
				if (lastSession_Duration != null && lastSession_Duration.trim().length() > 0) {
					long durationMiles = 0L;
					try {
					durationMiles = Long.parseLong(lastSession_Duration);
					} catch(Exception ext) {
					}
					
					if (durationMiles > 0L) {
					// For example, 90000000 ms gives 1500 minutes and 25 hours, which leaves 0
					// minutes, 1 day and 1 hour, for "1day(s) 1 hours 0 minutes".
					long totalMinutes = durationMiles /1000L/60L;
					long totalHrs = totalMinutes / 60L;
					
					totalMinutes = totalMinutes % 60L;
					long totalDay = totalHrs / 24L;
					totalHrs = totalHrs % 24L;
					userSessionDuration = totalDay + "day(s) " + totalHrs + " hours " +  totalMinutes + " minutes";
				} else {
					userSessionDuration = "N/A";
				}
					
					
				}
				
				}
				
				// A record has 20 fields joined by "~!~". machine_name fills fields 4 and 8,
				// session_type fills fields 9 and 20, and idle_duration is the raw millisecond
				// text. The order is positional, so adding or moving a field shifts every later
				// one.
				String total_data = "";
				// RDS sessions carry farm_name in the second field; every other type carries
				// pool_cn. Both are still filed under pool_cn below.
				if (type_desktop.equalsIgnoreCase("RDS")) {
					total_data = logged_user + "~!~" 
							+ farm_name + "~!~"  
							+ login_date_dt + "~!~"
							+ machine_name + "~!~"
							+  userSessionDuration + "~!~"
							+ session_state + "~!~"
							+ session_protocol + "~!~"
							+ machine_name + "~!~"
							+ session_type + "~!~"
							+ session_id + "~!~"
							+ client_name + "~!~"
							+ client_type  + "~!~"
							+ client_ip  + "~!~"
							+ client_version + "~!~"
							+ client_location_id + "~!~"
							+ gateway_dns + "~!~"
							+ gateway_address + "~!~"
							+ log_out_date_dt + "~!~"
							+ idle_duration + "~!~"
							+ session_type;
					
					
					
				} else {
					total_data = logged_user + "~!~" 
							+ pool_cn + "~!~"  
							+ login_date_dt + "~!~"
							+ machine_name + "~!~"
							+  userSessionDuration + "~!~"
							+ session_state + "~!~"
							+ session_protocol + "~!~"
							+ machine_name + "~!~"
							+ session_type + "~!~"
							+ session_id + "~!~"
							+ client_name + "~!~"
							+ client_type  + "~!~"
							+ client_ip  + "~!~"
							+ client_version + "~!~"
							+ client_location_id + "~!~"
							+ gateway_dns + "~!~"
							+ gateway_address + "~!~"
							+ log_out_date_dt + "~!~"
							+ idle_duration + "~!~"
							+ session_type;
				}
				
				// Every session that reaches this point is added here and to remoteSessionHash_DD
				// before any bucket test, so these two hold all collected sessions.
				totRemote_list.add(total_data);
				
				// The same pattern repeats for every table: take the pool's list, or a new list if
				// none exists, append the record and put the list back under pool_cn. Records from
				// sessions with the same pool key end up in one list, in arrival order.
				if (remoteSessionHash_DD != null && remoteSessionHash_DD.containsKey(pool_cn)) {
					ArrayList list = (ArrayList) remoteSessionHash_DD.get(pool_cn);
					if (list == null) {
						list = new ArrayList();
					}
					list.add(total_data);
					remoteSessionHash_DD.put(pool_cn, list);
				} else {
					ArrayList list = new ArrayList();
					list.add(total_data);
					remoteSessionHash_DD.put(pool_cn, list);
				}
				
				//uniqueUserSession_DD
				
				if (uniqueUserSession_DD != null && uniqueUserSession_DD.containsKey(pool_cn)) {
					// Keeps each user name once per pool, by a linear contains check; a second
					// session of the same user in the same pool adds nothing.
					ArrayList list = (ArrayList) uniqueUserSession_DD.get(pool_cn);
					if (list == null) {
						list = new ArrayList();
					}
					if (!list.contains(logged_user)) {
						list.add(logged_user);
						uniqueUserSession_DD.put(pool_cn, list);
					}
					
				} else {
					ArrayList list = new ArrayList();
					list.add(logged_user);
					uniqueUserSession_DD.put(pool_cn, list);
				}
				
				
				// Protocol matching trims the value and ignores case. A protocol other than PCOIP,
				// BLAST, RDP or Unknown goes into none of these four tables, but the session stays
				// in remoteSessionHash_DD.
				if ( session_protocol != null && session_protocol.trim().length() > 0) {
					session_protocol = session_protocol.trim();
					if (session_protocol.equalsIgnoreCase("PCOIP")) {
						if (pcoipSessionHash_DD != null && pcoipSessionHash_DD.containsKey(pool_cn)) {
							ArrayList pList = (ArrayList) pcoipSessionHash_DD.get(pool_cn);
							if (pList == null) {
								pList = new ArrayList();
							}
							pList.add(total_data);
							pcoipSessionHash_DD.put(pool_cn, pList);
						} else {
							ArrayList pList = new ArrayList();
							pList.add(total_data);
							pcoipSessionHash_DD.put(pool_cn, pList);
						}						
					} 
					if (session_protocol.equalsIgnoreCase("BLAST")) {
						if (blastSessionHash_DD != null && blastSessionHash_DD.containsKey(pool_cn)) {
							ArrayList pList = (ArrayList) blastSessionHash_DD.get(pool_cn);
							if (pList == null) {
								pList = new ArrayList();
							}
							pList.add(total_data);
							blastSessionHash_DD.put(pool_cn, pList);
						} else {
							ArrayList pList = new ArrayList();
							pList.add(total_data);
							blastSessionHash_DD.put(pool_cn, pList);
						}
					}
					if (session_protocol.equalsIgnoreCase("RDP")) {
						if (rdpSessionHash_DD != null && rdpSessionHash_DD.containsKey(pool_cn)) {
							ArrayList pList = (ArrayList) rdpSessionHash_DD.get(pool_cn);
							if (pList == null) {
								pList = new ArrayList();
							}
							pList.add(total_data);
							rdpSessionHash_DD.put(pool_cn, pList);
						} else {
							ArrayList pList = new ArrayList();
							pList.add(total_data);
							rdpSessionHash_DD.put(pool_cn, pList);
						}
					}
					
					if (session_protocol.equalsIgnoreCase("Unknown")) {
						if (unknownSessionHash_DD != null && unknownSessionHash_DD.containsKey(pool_cn)) {
							ArrayList uList = (ArrayList) unknownSessionHash_DD.get(pool_cn);
							if (uList == null) {
								uList = new ArrayList();
							}
							uList.add(total_data);
							unknownSessionHash_DD.put(pool_cn, uList);
						} else {
							ArrayList uList = new ArrayList();
							uList.add(total_data);
							unknownSessionHash_DD.put(pool_cn, uList);
						}
					}
					
				}
				
				// Both the type and the state must be non-empty. A desktop session in a state
				// other than connected or disconnected goes into neither the active nor the
				// inactive desktop table.
				if (session_type != null && session_type.trim().length() > 0 && session_state != null && session_state.trim().length() > 0) {
					session_type = session_type.trim();
					if (session_type.equalsIgnoreCase("desktop")) {
						//activeDesktopHash_DD
						if (session_state.equalsIgnoreCase("connected")) {
						if (activeDesktopHash_DD != null && activeDesktopHash_DD.containsKey(pool_cn)) {
							ArrayList adList = (ArrayList) activeDesktopHash_DD.get(pool_cn);
							if (adList == null) {
								adList = new ArrayList();
							}
							adList.add(total_data);
							activeDesktopHash_DD.put(pool_cn, adList);
						} else {
							ArrayList adList = new ArrayList();
							adList.add(total_data);
							activeDesktopHash_DD.put(pool_cn, adList);
						}
					  } else if (session_state.equalsIgnoreCase("disconnected") ) {
						  if (inActiveDesktopHash_DD != null && inActiveDesktopHash_DD.containsKey(pool_cn)) {
								ArrayList adList = (ArrayList) inActiveDesktopHash_DD.get(pool_cn);
								if (adList == null) {
									adList = new ArrayList();
								}
								adList.add(total_data);
								inActiveDesktopHash_DD.put(pool_cn, adList);
							} else {
								ArrayList adList = new ArrayList();
								adList.add(total_data);
								inActiveDesktopHash_DD.put(pool_cn, adList);
							}
					  }			
						
						
					} else if (session_type.equalsIgnoreCase("application")) {
						
						if (session_state.equalsIgnoreCase("connected")) {
							//activeAppHash_DD
							if (activeAppHash_DD != null && activeAppHash_DD.containsKey(pool_cn)) {
								ArrayList adList = (ArrayList) activeAppHash_DD.get(pool_cn);
								if (adList == null) {
									adList = new ArrayList();
								}
								adList.add(total_data);
								activeAppHash_DD.put(pool_cn, adList);
							} else {
								ArrayList adList = new ArrayList();
								adList.add(total_data);
								activeAppHash_DD.put(pool_cn, adList);
							}
							
						} else if (session_state.equalsIgnoreCase("disconnected") ) {
							if (inactiveAppHash_DD != null && inactiveAppHash_DD.containsKey(pool_cn)) {
								ArrayList adList = (ArrayList) inactiveAppHash_DD.get(pool_cn);
								if (adList == null) {
									adList = new ArrayList();
								}
								adList.add(total_data);
								inactiveAppHash_DD.put(pool_cn, adList);
							} else {
								ArrayList adList = new ArrayList();
								adList.add(total_data);
								inactiveAppHash_DD.put(pool_cn, adList);
							}
						}				
						
					}
					
				}
				
				
				// The gateway location is trimmed and matched without case against Internal,
				// External and Unknown; an empty or other value files the record in none of the
				// three.
				if (gateway_location != null && gateway_location.trim().length() > 0) {
					gateway_location = gateway_location.trim();
					if (gateway_location.equalsIgnoreCase("Internal")) {
						if (internalLocationHash_DD != null && internalLocationHash_DD.containsKey(pool_cn)) {
							ArrayList lList = (ArrayList) internalLocationHash_DD.get(pool_cn);
							if (lList == null) {
								lList = new ArrayList();
							}
							lList.add(total_data);
							internalLocationHash_DD.put(pool_cn, lList);
						} else {
							ArrayList lList = new ArrayList();
							lList.add(total_data);
							internalLocationHash_DD.put(pool_cn, lList);
						}
					} else if (gateway_location.equalsIgnoreCase("External")) {
						if (externalLocationHash_DD != null && externalLocationHash_DD.containsKey(pool_cn)) {
							ArrayList lList = (ArrayList) externalLocationHash_DD.get(pool_cn);
							if (lList == null) {
								lList = new ArrayList();
							}
							lList.add(total_data);
							externalLocationHash_DD.put(pool_cn, lList);
						} else {
							ArrayList lList = new ArrayList();
							lList.add(total_data);
							externalLocationHash_DD.put(pool_cn, lList);
						}
					} else if (gateway_location.equalsIgnoreCase("Unknown")) {
						if (unknownLocationHash_DD != null && unknownLocationHash_DD.containsKey(pool_cn)) {
							ArrayList lList = (ArrayList) unknownLocationHash_DD.get(pool_cn);
							if (lList == null) {
								lList = new ArrayList();
							}
							lList.add(total_data);
							unknownLocationHash_DD.put(pool_cn, lList);
						} else {
							ArrayList lList = new ArrayList();
							lList.add(total_data);
							unknownLocationHash_DD.put(pool_cn, lList);
						}
					}
					
				}
				
				if (idle_duration != null && idle_duration.trim().length() > 0) {
					
					long idleMiles = 0L;
					// An idle value that does not parse stays 0, so that session is never filed as
					// idle.
					try {
						idleMiles = Long.parseLong(idle_duration);
					}catch (Exception ext) {
					}
					
					
					// Only an idle time strictly greater than default_idle_duration minutes is
					// filed. The milliseconds are converted to minutes before the comparison.
					if (idleMiles / 1000L / 60L > default_idle_duration) {
						// For example, 1860000 ms is 31 minutes and is filed, while 1800000 ms is
						// exactly 30 minutes and is not.
						if (idleDurationHash_DD != null && idleDurationHash_DD.containsKey(pool_cn)) {
							ArrayList iList = (ArrayList) idleDurationHash_DD.get(pool_cn);
							if (iList == null) {
								iList = new ArrayList();
							}
							iList.add(total_data);
							idleDurationHash_DD.put(pool_cn, iList);
						} else {
							ArrayList iList = new ArrayList();
							iList.add(total_data);
							idleDurationHash_DD.put(pool_cn, iList);
						}
					}
					
				}
				
				if (resourced_remotely != null && resourced_remotely.trim().length() > 0) {
					
					// Only a value equal to "True" after trimming, with case ignored, files the
					// record as resourced remotely; "false" or any other text leaves it out.
					if (resourced_remotely.trim().equalsIgnoreCase("True")) {
						if (resourceRemoteHash_DD != null && resourceRemoteHash_DD.containsKey(pool_cn)) {
							ArrayList rList = (ArrayList) resourceRemoteHash_DD.get(pool_cn);
							if (rList == null) {
								rList = new ArrayList();
							}							
							rList.add(total_data);
							resourceRemoteHash_DD.put(pool_cn, rList);
						} else {
							ArrayList rList = new ArrayList();
							rList.add(total_data);
							resourceRemoteHash_DD.put(pool_cn, rList);
						}
					}					
				}
				
				if (brokered_remotely != null && brokered_remotely.trim().length() > 0) {
					if (brokered_remotely.trim().equalsIgnoreCase("True")) {
						if (brokeredRemoteHash_DD != null && brokeredRemoteHash_DD.containsKey(pool_cn)) {
							ArrayList bList = (ArrayList) brokeredRemoteHash_DD.get(pool_cn);
							if (bList == null) {
								bList = new ArrayList();
							}							
							bList.add(total_data);
							brokeredRemoteHash_DD.put(pool_cn, bList);
						} else {
							ArrayList bList = new ArrayList();
							bList.add(total_data);
							brokeredRemoteHash_DD.put(pool_cn, bList);
						}
					}					
				}
				
				
				if (unauthenticated != null && unauthenticated.trim().length() > 0) {
					// Unlike the two flags above, this value is compared without trimming, so
					// surrounding spaces stop it from matching "True".
					if (unauthenticated.equalsIgnoreCase("True")) {
					if (unAuthenticateHash_DD != null && unAuthenticateHash_DD.containsKey(pool_cn)) {
						ArrayList uList = (ArrayList) unAuthenticateHash_DD.get(pool_cn);
						if (uList == null) {
							uList = new ArrayList();
						}							
						uList.add(total_data);
						unAuthenticateHash_DD.put(pool_cn, uList);
					} else {
						ArrayList uList = new ArrayList();
						uList.add(total_data);
						unAuthenticateHash_DD.put(pool_cn, uList);
					}
				 }					
				}
				
				if (client_type != null && client_type.trim().length() > 0) {
					client_type = client_type.trim();
					// client_type is lowered once, so each later indexOf test matches without
					// regard to case. The html test comes first, so a value containing both "html"
					// and "win" is filed only as an html client.
					client_type = client_type.toLowerCase();
					// The indexOf check is >= 0, so it matches "html" anywhere in the value,
					// including a value such as "html5".
					if (client_type.equalsIgnoreCase("htmlaccess") || client_type.indexOf("html") >=0) {
						
						if (htmlClientHash_DD != null && htmlClientHash_DD.containsKey(pool_cn)) {
							ArrayList hList = (ArrayList) htmlClientHash_DD.get(pool_cn);
							if (hList == null) {
								hList = new ArrayList();
							}							
							hList.add(total_data);
							htmlClientHash_DD.put(pool_cn, hList);
						} else {
							ArrayList hList = new ArrayList();
							hList.add(total_data);
							htmlClientHash_DD.put(pool_cn, hList);
						}
						
					} else if (client_type.equalsIgnoreCase("windows") || client_type.indexOf("win") >0) {
						
						if (windowsClientHash_DD != null && windowsClientHash_DD.containsKey(pool_cn)) {
							ArrayList wList = (ArrayList) windowsClientHash_DD.get(pool_cn);
							if (wList == null) {
								wList = new ArrayList();
							}							
							wList.add(total_data);
							windowsClientHash_DD.put(pool_cn, wList);
						} else {
							ArrayList wList = new ArrayList();
							wList.add(total_data);
							windowsClientHash_DD.put(pool_cn, wList);
						}
						
					} else if (client_type.equalsIgnoreCase("other") || client_type.indexOf("other") >0) {
						
						if (OtherClientHash_DD != null && OtherClientHash_DD.containsKey(pool_cn)) {
							ArrayList oList = (ArrayList) OtherClientHash_DD.get(pool_cn);
							if (oList == null) {
								oList = new ArrayList();
							}							
							oList.add(total_data);
							OtherClientHash_DD.put(pool_cn, oList);
						} else {
							ArrayList oList = new ArrayList();
							oList.add(total_data);
							OtherClientHash_DD.put(pool_cn, oList);
						}
						
					}
					
				}
			
			
			}
			}
				
			}
			
				
		} catch(Exception ex) {
			// The stack trace is the only report of a failure; whatever was filed before the
			// exception stays in the tables, and the remaining results are skipped.
			ex.printStackTrace();
		}
		
	}
        
        
}
