/*
 * Computes per-pool measures for desktop pools, plus a Total row and diagnosis tables that list
 * the machines and sessions behind each count. computeMeasures calls computeValues and then takes
 * one of two paths. When isAPI is set, it parses JSON views from NewMeasureHash, using
 * GetRDSServerDetails, GetSessionDetails, GetMachineViewDetails and, when entitlement is set,
 * GetLocalUsers and GetGlobalUsers. Otherwise it parses #-separated lines from measureHash, and
 * getTotalSessions fills per-pool session lists. Each pool becomes an ArrayList of doubles for
 * addNewMeasure, and these rows are summed into Total. The public _DD tables and private per-pool
 * lists are reset every run; two static maps cache per-pool provisioning details.
 */
import com.eg.EgInstallInfo;
import com.eg.EgDateInfo;
import com.eg.EgLangInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds the per-run working state for one test instance. It relies on inherited state and helpers:
 * NewMeasureHash, measureHash and previousHash as inputs; isAPI, entitlement, isDebugOn,
 * measureCount, measurePeriod, entity and reportingName as settings; and replace,
 * getParsedJsonObject, getResponseForPostRequest, addNewMeasure and logToErrorFile for parsing,
 * fetching and output. The public Hashtables keep the detail lines behind each numeric measure.
 * Each key is a pool name or id, and each value is an ArrayList of ~!~-joined strings, so other
 * code can list the machines or sessions behind a count.
 */
public class HrznPODPoolTest extends VMwareHrznPodBase
{
	/**
	 * Maps a pool id to the ArrayList of entitled user names found for it. Only the measureHash
	 * path fills it, from the map built by getEntitledUsers. The size of the list becomes
	 * userCount at row index 4 of that pool's measure row. A pool id present with a null list is
	 * stored with an empty list and counts zero users.
	 */
	public Hashtable totalEntitledUsers_DD = new Hashtable();
	/**
	 * Maps a pool key to the list of machine lines counted for it. The size of the list replaces
	 * the machine count at row index 5. The API path keys it by the pool's display name and stores
	 * the nine-field ~!~ lines built per machine. The measureHash path keys it by pool id and
	 * stores seven-field lines that begin with the farm id.
	 */
	public Hashtable totalDesktops_DD = new Hashtable();
	/**
	 * Connected desktop sessions per pool. In the API path, GetSessionDetails fills it keyed by
	 * pool_cn, and computeMeasures copies each list under the row's display name. In the
	 * measureHash path, each pool's activeDesktop list is stored under the pool id. The list size
	 * is active_desk, written at row index 31.
	 */
	public Hashtable activeDesktopHash_DD = new Hashtable();
	/**
	 * Disconnected desktop sessions per pool, filled the same way as activeDesktopHash_DD. The
	 * list size is inactive_desk at row index 32, and it is also the numerator of the inactive
	 * percentage at index 38.
	 */
	public Hashtable inActiveDesktopHash_DD = new Hashtable();
	/**
	 * Connected application sessions per pool. The measureHash path stores each pool's activeApp
	 * list here by pool id. Its size goes to row index 33 only for pools whose source is RDS or
	 * TerminalService.
	 */
	public Hashtable activeAppHash_DD = new Hashtable();
	/**
	 * Disconnected application sessions per pool, the counterpart of activeAppHash_DD. In the
	 * measureHash path its size goes to row index 34 for RDS or TerminalService sources.
	 */
	public Hashtable inactiveAppHash_DD = new Hashtable();
	/**
	 * This table and the two that follow hold sessions per pool by protocol string: "PCOIP",
	 * "BLAST" and "RDP", compared ignoring case. Their sizes go to row indexes 28, 29 and 30.
	 * Sessions with any other protocol string are counted in the total sessions but in none of
	 * these three.
	 */
	public Hashtable pcoipSessionHash_DD = new Hashtable();
	public Hashtable blastSessionHash_DD = new Hashtable();
	public Hashtable rdpSessionHash_DD = new Hashtable();
	/**
	 * Every collected session per pool, whatever its protocol or state. When a pool has entries
	 * here, the list size replaces the summary's session count at row index 27.
	 */
	public Hashtable remoteSessionHash_DD = new Hashtable();
	public Hashtable vc_enable_DD = new Hashtable();
	/**
	 * This table and the two that follow list machines by their power-state field: POWERED_ON,
	 * POWERED_OFF and SUSPENDED. Only the API path fills them, and only for machine lines that
	 * carry a non-blank power state. Their counts go to row indexes 51, 52 and 53.
	 */
	public Hashtable power_on_state_DD = new Hashtable();
	public Hashtable power_off_state_DD = new Hashtable();
	public Hashtable suspended_state_DD = new Hashtable();
	/**
	 * Locally entitled user names per pool, keyed by the row's display name. The list comes from
	 * GetLocalUsers, looked up by the pool id, and its size is localUser at row index 54.
	 */
	public Hashtable totalLocalUsers_DD = new Hashtable();
	/**
	 * Globally entitled user names per pool, keyed by the row's display name. The list comes from
	 * GetGlobalUsers, looked up by the pool's globalEntitlement value, and its size is globalUser
	 * at row index 55.
	 */
	public Hashtable totalGlobalUsers_DD = new Hashtable();
	/**
	 * This table and the two that follow sort sessions by securityGatewayLocation: "Internal",
	 * "External" or "Unknown", compared ignoring case. Their sizes are written at row indexes 56,
	 * 57 and 58. A session with an empty or different location lands in none of them.
	 */
	public Hashtable internalLocationHash_DD = new Hashtable();
	public Hashtable externalLocationHash_DD = new Hashtable();
	public Hashtable unknownLocationHash_DD = new Hashtable();
	/**
	 * This table and the two that follow list sessions whose resourcedRemotely, brokeredRemotely
	 * or unauthenticated flag reads "True" ignoring case. Their sizes go to row indexes 59, 60 and
	 * 61 in the order brokered, resourced, unauthenticated.
	 */
	public Hashtable brokeredRemoteHash_DD = new Hashtable();
	public Hashtable resourceRemoteHash_DD = new Hashtable();
	public Hashtable unAuthenticateHash_DD = new Hashtable();
	/**
	 * Sessions whose idle time, converted to whole minutes, is strictly greater than
	 * default_idle_duration. The list size goes to row index 62.
	 */
	public Hashtable idleDurationHash_DD = new Hashtable();
	/**
	 * Sessions whose protocol string equals "Unknown" ignoring case. This includes sessions with
	 * no sessionProtocol field, because GetSessionDetails starts each protocol at that value. The
	 * count goes to row index 63.
	 */
	public Hashtable unknownSessionHash_DD = new Hashtable();
	/**
	 * This table and the two that follow sort sessions by lower-cased clientType. A value
	 * containing "html" goes to the first, otherwise a value containing "win" goes to the second,
	 * otherwise the "other" test decides the third. Their sizes go to row indexes 66, 67 and 68.
	 */
	public Hashtable htmlClientHash_DD = new Hashtable();
	public Hashtable windowsClientHash_DD = new Hashtable();
	public Hashtable OtherClientHash_DD = new Hashtable();
	/**
	 * From here through validate_state_DD, each table lists, per pool, the machine lines whose
	 * state string matched one branch of the state chain in computeMeasures. The branch's counter
	 * goes into the row at a fixed index. The API path keys these tables by display name; the
	 * measureHash path keys them by pool id.
	 */
	public Hashtable Avail_state_DD = new Hashtable();
	public Hashtable Provision_state_DD = new Hashtable();
	public Hashtable Agent_Unreach_state_DD = new Hashtable();
	public Hashtable Disable_state_DD = new Hashtable();
	public Hashtable Invalid_ip_state_DD = new Hashtable();
	public Hashtable Reboot_state_DD = new Hashtable();
	public Hashtable Protocol_fail_state_DD = new Hashtable();
	public Hashtable Domain_fail_state_DD = new Hashtable();
	public Hashtable Already_use_state_DD = new Hashtable();
	public Hashtable Config_error_state_DD = new Hashtable();
	public Hashtable Prov_error_state_DD = new Hashtable();
	public Hashtable User_conn_state_DD = new Hashtable();
	public Hashtable User_dis_state_DD = new Hashtable();
	public Hashtable Unknown_state_DD = new Hashtable();
	public Hashtable Provisioning_state_DD = new Hashtable();
	public Hashtable Custom_state_DD = new Hashtable();
	public Hashtable Waiting_state_DD = new Hashtable();
	public Hashtable Delete_state_DD = new Hashtable();
	public Hashtable Maintain_state_DD = new Hashtable();
	public Hashtable Startup_state_DD = new Hashtable();
	public Hashtable Error_state_DD = new Hashtable();
	/**
	 * The last five state tables are filled only by the API path, for
	 * AGENT_ERR_STARTUP_IN_PROGRESS, IN_PROGRESS, DISABLED, DISABLE_IN_PROGRESS and VALIDATING.
	 * Their counts occupy row indexes 46 to 50, which are written only when measureCount is above
	 * 41.
	 */
	public Hashtable startup_progress_state_DD = new Hashtable();
	public Hashtable progress_state_DD = new Hashtable();
	public Hashtable machine_disable_state_DD = new Hashtable();
	public Hashtable disable_progress_state_DD = new Hashtable();
	public Hashtable validate_state_DD = new Hashtable();
	/**
	 * Working lists for the pool being processed. computeMeasures replaces them with new lists at
	 * the start of each pool. In the measureHash path, getTotalSessions appends to them and the
	 * machine loop fills totDesktop_list. In the API path they are reassigned to the lists already
	 * held in the _DD tables. They must not be read across pools.
	 */
	private ArrayList activeDesktop = new ArrayList();
	private ArrayList inActiveDesktop = new ArrayList();
	private ArrayList activeApp = new ArrayList();
	private ArrayList inActiveApp = new ArrayList();
	private ArrayList pcoipSession = new ArrayList();
	private ArrayList blastSession = new ArrayList();
	private ArrayList rdpSession = new ArrayList();
	private ArrayList totRemote_list = new ArrayList();
	private ArrayList totDesktop_list = new ArrayList();
	/**
	 * Holders used only in the API path, each pointing at the list taken from the matching _DD
	 * table for the current pool.
	 */
	private ArrayList internalGatewayList = new ArrayList();
	private ArrayList externalGatewayList = new ArrayList();
	private ArrayList unknownGatewayList = new ArrayList();
	private ArrayList brokeredRemoteList = new ArrayList();
	private ArrayList resourcedRemoteList = new ArrayList();
	private ArrayList unauthenticateList = new ArrayList();
	private ArrayList idleDurationList = new ArrayList();
	private ArrayList unknownSession = new ArrayList();
	private ArrayList html5ClientList = new ArrayList();
	private ArrayList windowsClientList = new ArrayList();
	private ArrayList otherClientList = new ArrayList();
	/**
	 * Switches set from test parameters by the constructor. isInactiveDesktopDD and
	 * isInactiveAppDD start true and the other three start false. A parameter that is missing or
	 * blank leaves these defaults in place.
	 */
	public boolean isRemoteSessionDD = false;
	public boolean isShowtotDeskDD = false;
	public boolean isInactiveDesktopDD = true;
	public boolean isInactiveAppDD = true;
	public boolean isMaintenanceStateDD = false;
	private boolean isReportMgrTime = true;
	/**
	 * When true, a row is named by the pool's short name field rather than its display name.
	 * GetSessionDetails then groups sessions by desktopPoolCN, and computeMeasures looks sessions
	 * up under the lowercased short name.
	 */
	private boolean pool_id_desc = false;
	/**
	 * Turns a login time in milliseconds, parsed by getTotalSessions, into text for the session
	 * detail lines.
	 */
	public EgDateInfo dateInfo = new EgDateInfo();
	/**
	 * Date pattern read from the "DateFormat:" entry of measureHash. getTotalSessions rewrites it
	 * in place: it keeps three whitespace-separated parts and turns a "tt" or "t" marker into "a"
	 * before parsing login times.
	 */
	private String DateFormtStr = "";
	/**
	 * Idle threshold in minutes. The "Idle_duration_time(Mins)" parameter can override it, and a
	 * value that does not parse falls back to 30.
	 */
	private long default_idle_duration = 30L;// mins
	/**
	 * Static formatter shared by all instances. GetSessionDetails uses it to turn session start
	 * and disconnect times in milliseconds into text.
	 */
	private static com.eg.EgDateInfo mgr_dateInfo = new com.eg.EgDateInfo();
	Hashtable farm_idHash = new Hashtable();
	/**
	 * Distinct logged-in user names per pool_cn, filled by GetSessionDetails. computeMeasures only
	 * reads its size, as uniqueSessions at row index 65, and does not copy it under the display
	 * name.
	 */
	public Hashtable uniqueUserSession_DD = new Hashtable();
	/**
	 * Static map from "reportingName:poolId" to the Long time, in milliseconds, of the last
	 * details fetch for that pool. Because it is shared across instances, the reportingName prefix
	 * keeps separate tests apart.
	 */
	private static Hashtable lastTimeHash = new Hashtable();
	/**
	 * Static cache of the Max, Min, Spare and Provision table last fetched for each
	 * "reportingName:poolId". It is reused until lastTimeHash shows that three measure periods
	 * have passed.
	 */
	private static Hashtable minMaxDesktopCollectedHash = new Hashtable();
	
	/**
	 * Reads the optional test parameters that switch detailed diagnosis and descriptor options.
	 */
	public HrznPODPoolTest(String[] urlsArray) {
		super(urlsArray);

		// The value passed to setMeasureCount is the inherited measureCount. Later, a measureCount
		// above 40 adds the provisioning-enabled entry at index 40, and above 41 adds the block
		// from index 41 to 69 to every row.
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
		// Each yes/no parameter follows one rule: missing or blank keeps the field's default,
		// "true" or "yes" in any case (after trimming) sets it, and any other text clears it. For
		// example, " Yes " sets the flag and "on" clears it.
		String temp = getValueForParam("Total_session_dd");
		if (temp != null && temp.trim().length() > 0) {
			temp = temp.trim();
			if (temp.equalsIgnoreCase("true")|| temp.equalsIgnoreCase("yes")) {
				isRemoteSessionDD = true;
			} else {
				isRemoteSessionDD = false;
			}
		}
		temp = getValueForParam("Show_total_desktop_dd");
		if (temp != null && temp.trim().length() > 0) {
			temp = temp.trim();
			if (temp.equalsIgnoreCase("true")|| temp.equalsIgnoreCase("yes")) {
				isShowtotDeskDD = true;
			} else {
				isShowtotDeskDD = false;
			}
		}
		// This flag defaults to true, so only an explicit value other than true or yes, such as
		// "no", turns it off.
		temp = getValueForParam("Disconnected_desktop_dd");//isInactiveDesktopDD
		if (temp != null && temp.trim().length() > 0) {
			temp = temp.trim();
			if (temp.equalsIgnoreCase("true")|| temp.equalsIgnoreCase("yes")) {
				isInactiveDesktopDD = true;
			} else {
				isInactiveDesktopDD = false;
			}
		}
		temp = getValueForParam("Disconnected_application_dd");//isInactiveAppDD
		if (temp != null && temp.trim().length() > 0) {
			temp = temp.trim();
			if (temp.equalsIgnoreCase("true")|| temp.equalsIgnoreCase("yes")) {
				isInactiveAppDD = true;
			} else {
				isInactiveAppDD = false;
			}
		}
		temp = getValueForParam("Maintenance_desktop_dd");
		if (temp != null && temp.trim().length() > 0) {
			temp = temp.trim();
			if (temp.equalsIgnoreCase("true")|| temp.equalsIgnoreCase("yes")) {
				isMaintenanceStateDD = true;
			} else {
				isMaintenanceStateDD = false;
			}
		}
		// The value is parsed as whole minutes with Long.parseLong. "45" gives 45, while "45.5" or
		// "abc" throws and restores 30. A blank value keeps the previous setting.
		temp = getValueForParam("Idle_duration_time(Mins)");
		if (temp != null && temp.trim().length() > 0) {
			temp = temp.trim();
			try {
				default_idle_duration = Long.parseLong(temp);
			} catch (Exception e) {
				default_idle_duration = 30L;
			}
		}
		// Switches row naming to the pool's short name and changes the session grouping key, as
		// described at pool_id_desc.
		temp = getValueForParam("Use_pool_id_for_descriptor");
		if (temp != null && temp.trim().length() > 0) {
			temp = temp.trim();
			if (temp.equalsIgnoreCase("true")|| temp.equalsIgnoreCase("yes")) {
				pool_id_desc = true;
			} else {
				pool_id_desc = false;
			}
		}
	}
	/**
	 * Replaces each public diagnosis table with a new empty Hashtable, the same set
	 * computeMeasures resets at its start. This drops references to the lists from the last run.
	 * The private per-pool lists, farm_idHash and the two static caches are left as they are.
	 */
	public void freeTest()
	{
		totalEntitledUsers_DD = new Hashtable();
		totalDesktops_DD= new Hashtable();
		activeDesktopHash_DD= new Hashtable();
		inActiveDesktopHash_DD= new Hashtable();
		activeAppHash_DD= new Hashtable();
		inactiveAppHash_DD= new Hashtable();
		pcoipSessionHash_DD= new Hashtable();
		blastSessionHash_DD= new Hashtable();
		rdpSessionHash_DD= new Hashtable();
		remoteSessionHash_DD= new Hashtable();
		vc_enable_DD= new Hashtable();
		power_on_state_DD= new Hashtable();
		power_off_state_DD= new Hashtable();
		suspended_state_DD= new Hashtable();
		totalLocalUsers_DD= new Hashtable();
		totalGlobalUsers_DD= new Hashtable();
		internalLocationHash_DD= new Hashtable();
		externalLocationHash_DD= new Hashtable();
		unknownLocationHash_DD= new Hashtable();
		brokeredRemoteHash_DD= new Hashtable();
		resourceRemoteHash_DD= new Hashtable();
		unAuthenticateHash_DD= new Hashtable();
		idleDurationHash_DD= new Hashtable();
		unknownSessionHash_DD= new Hashtable();
		htmlClientHash_DD= new Hashtable();
		windowsClientHash_DD= new Hashtable();
		OtherClientHash_DD= new Hashtable();
		Avail_state_DD= new Hashtable(); 
		Provision_state_DD= new Hashtable();
		Agent_Unreach_state_DD= new Hashtable();
		Disable_state_DD= new Hashtable();
		Invalid_ip_state_DD= new Hashtable();
		Reboot_state_DD= new Hashtable();
		Protocol_fail_state_DD= new Hashtable();
		Domain_fail_state_DD= new Hashtable();
		Already_use_state_DD= new Hashtable();
		Config_error_state_DD= new Hashtable();
		Prov_error_state_DD= new Hashtable();
		User_conn_state_DD= new Hashtable();
		User_dis_state_DD= new Hashtable();
		Unknown_state_DD= new Hashtable();
		Provisioning_state_DD= new Hashtable();
		Custom_state_DD= new Hashtable();
		Waiting_state_DD= new Hashtable();
		Delete_state_DD= new Hashtable();
		Maintain_state_DD= new Hashtable();
		Startup_state_DD= new Hashtable();
		Error_state_DD= new Hashtable();
		startup_progress_state_DD= new Hashtable();
		progress_state_DD= new Hashtable();
		machine_disable_state_DD= new Hashtable();
		disable_progress_state_DD= new Hashtable();
		validate_state_DD= new Hashtable();
		uniqueUserSession_DD = new Hashtable();
	}
	
	/**
	 * Builds a map from desktop id to the list of locally entitled user names, read from the
	 * EntitledUserOrGroupLocalSummaryView JSON in NewMeasureHash. Each result names one user or
	 * group in base.longDisplayName and lists desktop ids in localData.desktops. The name is
	 * appended under every listed id, so a user entitled to three desktops appears in three lists.
	 * computeMeasures looks this map up by pool id. An empty map is returned when the table is
	 * missing, blank or has no results.
	 */
	private Hashtable GetLocalUsers(){
		Hashtable entitledUserHash = new Hashtable();
		try{
			// The key combines the view name with reportingName, so each reporting target reads
			// only its own copy of the view.
			if(NewMeasureHash == null || NewMeasureHash.size() == 0|| !NewMeasureHash.containsKey("EntitledUserOrGroupLocalSummaryView:"+reportingName)){
				System.out.println("["+ entity + "] ["+ reportingName + "] EntitledUserOrGroupLocalSummaryView table is empty. so it will return !!!");
				return entitledUserHash;
			}
			String json = (String) NewMeasureHash.get("EntitledUserOrGroupLocalSummaryView:"+reportingName);
			if(json == null || json.length() == 0 ){
				System.out.println("["+ entity + "] ["+ reportingName + "] EntitledUserOrGroupLocalSummaryView string table is empty. so it will return !!!");
				return entitledUserHash;
			}
			// Gson's JsonObject.has and get only see top-level members, so "results" must sit at
			// the root of the parsed text.
			JsonObject parsedObject = getParsedJsonObject(json.trim());
			if(parsedObject==null||!parsedObject.has("results")) return entitledUserHash;
			JsonArray jSonArr = (JsonArray) parsedObject.get("results");
			if(jSonArr==null || jSonArr.size()==0 ) return entitledUserHash;
			
			int len = jSonArr.size();
			// Results without an "id" member are skipped. Their own id value is not used further,
			// since entitlement is keyed by the desktop ids inside each result.
			for(int i=0;i<len;i++){
				 String userName= "";
				 JsonObject jsonObject = (JsonObject) jSonArr.get(i);
				 if(jsonObject == null||!jsonObject.has("id")) continue;
				 replace(jsonObject.get("id").toString(),"\"","");
				 // userName stays empty when "base" or its longDisplayName is absent, and becomes
				 // "Unknown" when the name is present but blank. Either way the entry is still
				 // added to the desktops listed below.
				 JsonObject baseObject = (JsonObject)jsonObject.get("base");
				 if(baseObject != null && baseObject.has("longDisplayName")){
					 userName = replace(baseObject.get("longDisplayName").toString(),"\"","");
					 if(userName==null|| userName.trim().length()==0)userName = "Unknown";
				 }
				 JsonObject locDataObject = (JsonObject)jsonObject.get("localData");
				 // A result whose localData has no desktops, or an empty array, adds nothing and
				 // the loop moves on to the next result.
				 if(locDataObject != null && locDataObject.has("desktops")){
					 JsonArray jSondesktopsArr = (JsonArray) locDataObject.get("desktops");
					 if(jSondesktopsArr==null || jSondesktopsArr.size()==0 ) continue;
					 int count = jSondesktopsArr.size();
					 for(int j=0;j<count;j++){
						 // Gson prints string elements with their quotes, so replace strips them
						 // before the id is used as a key. Blank ids are skipped and the rest are
						 // trimmed.
						 String desktop= replace(jSondesktopsArr.get(j).toString(),"\"","");
						 if(desktop==null|| desktop.trim().length()==0) continue;
						 desktop = desktop.trim();
						 // The first user for a desktop creates its list; later users are
						 // appended. The same name seen twice for one desktop is added twice, so
						 // it counts twice in localUser.
						 if(entitledUserHash!=null&&entitledUserHash.containsKey(desktop)){
							 ArrayList userList = (ArrayList) entitledUserHash.get(desktop);
							 if(userList==null) userList = new ArrayList();
							 userList.add(userName);
							 entitledUserHash.put(desktop,userList);
						 }else{
							 ArrayList userList = new ArrayList();
							 userList.add(userName);
							 entitledUserHash.put(desktop,userList);
						 }
					 }
				 }
			}
			
		}catch(Exception e){
			// An exception stops the loop but is logged rather than thrown, and the entries
			// gathered so far are still returned below.
			String errorMessage = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity + ":" + reportingName,
	                "Error", errorMessage);

		}
		return entitledUserHash;
	}
	
	/**
	 * Same scan as GetLocalUsers, but over the EntitledUserOrGroupGlobalSummaryView JSON. User
	 * names are filed under each id in globalData.globalEntitlements. computeMeasures looks this
	 * map up by the globalEntitlement value of a pool, not by the pool id.
	 */
	private Hashtable GetGlobalUsers(){
		Hashtable entitledUserHash = new Hashtable();
		try{
			if(NewMeasureHash == null || NewMeasureHash.size() == 0|| !NewMeasureHash.containsKey("EntitledUserOrGroupGlobalSummaryView:"+reportingName)){
				System.out.println("["+ entity + "] ["+ reportingName + "] EntitledUserOrGroupGlobalSummaryView table is empty. so it will return !!!");
				return entitledUserHash;
			}
			String json = (String) NewMeasureHash.get("EntitledUserOrGroupGlobalSummaryView:"+reportingName);
			if(json == null || json.length() == 0 ){
				System.out.println("["+ entity + "] ["+ reportingName + "] EntitledUserOrGroupGlobalSummaryView string table is empty. so it will return !!!");
				return entitledUserHash;
			}
			JsonObject parsedObject = getParsedJsonObject(json.trim());
			if(parsedObject==null||!parsedObject.has("results")) return entitledUserHash;
			JsonArray jSonArr = (JsonArray) parsedObject.get("results");
			if(jSonArr==null || jSonArr.size()==0 ) return entitledUserHash;
			
			int len = jSonArr.size();
			for(int i=0;i<len;i++){
				 String userName= "";
				 JsonObject jsonObject = (JsonObject) jSonArr.get(i);
				 if(jsonObject == null||!jsonObject.has("id")) continue;
				 replace(jsonObject.get("id").toString(),"\"","");
				 JsonObject baseObject = (JsonObject)jsonObject.get("base");
				 if(baseObject != null && baseObject.has("longDisplayName")){
					 userName = replace(baseObject.get("longDisplayName").toString(),"\"","");
					 if(userName==null|| userName.trim().length()==0)userName = "Unknown";
				 }
				 // Results without globalData or with an empty globalEntitlements array add no
				 // entries.
				 JsonObject globalDataObject = (JsonObject)jsonObject.get("globalData");
				 if(globalDataObject != null && globalDataObject.has("globalEntitlements")){
					 JsonArray jSondesktopsArr = (JsonArray) globalDataObject.get("globalEntitlements");
					 if(jSondesktopsArr==null || jSondesktopsArr.size()==0 ) continue;
					 int count = jSondesktopsArr.size();
					 for(int j=0;j<count;j++){
						 String desktop= replace(jSondesktopsArr.get(j).toString(),"\"","");
						 if(desktop==null|| desktop.trim().length()==0) continue;
						 desktop = desktop.trim();
						 // As in the local version, one list per entitlement id gathers every user
						 // or group naming it, and duplicates are kept.
						 if(entitledUserHash!=null&&entitledUserHash.containsKey(desktop)){
							 ArrayList userList = (ArrayList) entitledUserHash.get(desktop);
							 if(userList==null) userList = new ArrayList();
							 userList.add(userName);
							 entitledUserHash.put(desktop,userList);
						 }else{
							 ArrayList userList = new ArrayList();
							 userList.add(userName);
							 entitledUserHash.put(desktop,userList);
						 }
					 }
				 }
			}
			
		}catch(Exception e){
			String errorMessage = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity + ":" + reportingName,
	                "Error", errorMessage);

		}
		return entitledUserHash;
	}
	
	/**
	 * Builds the test from command-line arguments, which the constructor hands to its base class,
	 * and runs one computeMeasures pass with an empty table argument.
	 */
	public static void main(String[] args) {
		new HrznPODPoolTest(args).computeMeasures(new Hashtable());
	}
	/**
	 * Returns a table of provisioning details for an automated pool: Max, Spare and Min machine
	 * counts and the Provision timing, each a trimmed string. A fresh fetch happens at most once
	 * per three measure periods per pool; in between, the cached table from
	 * minMaxDesktopCollectedHash is returned. The result can be empty when the response lacks the
	 * nested fields, and null if no cache entry exists. computeMeasures handles both and leaves
	 * the matching values at -5.0.
	 */
	private Hashtable getMinMaxDesktopDetails(String id){
		Hashtable minMaxhash = new Hashtable();
		// The pool id is appended as a query value to the request path passed to
		// getResponseForGetRequest.
		String urlStr = "/view-vlsi/rest/v1/desktop/get?id="+id;
		long lasttime = 0l;
		try{
			// lasttime stays 0 for a pool never fetched, so the first call always passes the age
			// test below.
			if(lastTimeHash!=null&&lastTimeHash.containsKey(reportingName+":"+id)){
				Long temp = (Long) lastTimeHash.get(reportingName+":"+id);
				if(temp!=null) lasttime = temp.longValue();
			}
			long currTime = System.currentTimeMillis();
			// fetch again only after three measure periods, otherwise reuse the cached details
			if((currTime - lasttime) >= (3L*measurePeriod)){
				String response = getResponseForGetRequest(urlStr);
				if(response!=null&&response.trim().length()>0){
					JsonObject parsedObject = getParsedJsonObject(response.trim());
					// The four values sit under automatedDesktopData, then vmNamingSettings, then
					// patternNamingSettings. If any level is missing, the table stays empty but is
					// still cached, so the next fetch waits three measure periods.
					if(parsedObject!=null&& parsedObject.has("automatedDesktopData")){
						JsonObject dataObject = (JsonObject)parsedObject.get("automatedDesktopData");
						if(dataObject!=null&& dataObject.has("vmNamingSettings")){
							JsonObject settingsObject = (JsonObject)dataObject.get("vmNamingSettings");
							if(settingsObject!=null&& settingsObject.has("patternNamingSettings")){
								JsonObject patObject = (JsonObject)settingsObject.get("patternNamingSettings");
								if(patObject!=null){
									if(patObject.has("maxNumberOfMachines")){
										// Each value is stored as text with quotes removed. For
										// example, a maxNumberOfMachines of 10 is stored as "10"
										// and later converted by EgLangInfo.getDoubleValue in
										// computeMeasures.
										String tempStr = replace(patObject.get("maxNumberOfMachines").toString(),"\"","");
										if(tempStr!=null&&tempStr.trim().length()>0) minMaxhash.put("Max",tempStr.trim());
									}
									if(patObject.has("numberOfSpareMachines")){
										String tempStr = replace(patObject.get("numberOfSpareMachines").toString(),"\"","");
										if(tempStr!=null&&tempStr.trim().length()>0) minMaxhash.put("Spare",tempStr.trim());
									}
									if(patObject.has("minNumberOfMachines")){
										String tempStr = replace(patObject.get("minNumberOfMachines").toString(),"\"","");
										if(tempStr!=null&&tempStr.trim().length()>0) minMaxhash.put("Min",tempStr.trim());
									}
									if(patObject.has("provisioningTime")){
										String tempStr = replace(patObject.get("provisioningTime").toString(),"\"","");
										if(tempStr!=null&&tempStr.trim().length()>0) minMaxhash.put("Provision",tempStr.trim());
									}
								}
							}
						}
					}
				}
				
				// The table and the fetch time are stored together only after a fetch completes.
				// For instance, with measurePeriod 300000, the next fetch for this pool happens
				// once currTime is at least 900000 past this time.
				minMaxDesktopCollectedHash.put(reportingName+":"+id,minMaxhash);
				lastTimeHash.put(reportingName+":"+id,new Long(currTime));
			}else{
				// A cache entry exists only once a fetch has completed, so this get can return
				// null. The caller checks for null before use.
				if(minMaxDesktopCollectedHash!=null) minMaxhash = (Hashtable) minMaxDesktopCollectedHash.get(reportingName+":"+id);
			}
		}catch(Exception e){
        	// On an exception, the cache and time stamp are left unchanged, so the next call tries
        	// to fetch again. This call returns whatever was filled before the failure.
        	String errorMessage = EgInstallInfo.getStackTraceAsString(e);
        	logToErrorFile(entity + ":" + reportingName,
                    "Error", errorMessage);
        }
		return minMaxhash;
	}

    /**
     * Rebuilds every diagnosis table, then produces one measure row per pool and a Total row. In
     * the API branch, the helper calls must come before the pool loop: GetSessionDetails fills the
     * session tables that the loop reads by pool key, and the machine, farm and entitlement maps
     * supply per-pool details. Each branch returns on its own. Any exception ends the run through
     * the final catch, which logs the stack trace, so pools not yet processed and the Total row
     * are skipped.
     */
    public void computeMeasures(Hashtable pResultTableList) {
        // Fresh tables each run, so entries from the previous run are not reported again.
        // GetSessionDetails, called later in the API branch, writes into these new tables.
        totalEntitledUsers_DD = new Hashtable();
        totalDesktops_DD = new Hashtable();
        activeDesktopHash_DD = new Hashtable();
        inActiveDesktopHash_DD = new Hashtable();
        activeAppHash_DD = new Hashtable();
        inactiveAppHash_DD = new Hashtable();
        pcoipSessionHash_DD = new Hashtable();
        blastSessionHash_DD = new Hashtable();
        rdpSessionHash_DD = new Hashtable();
        remoteSessionHash_DD = new Hashtable();
        vc_enable_DD = new Hashtable();
        power_on_state_DD = new Hashtable();
        power_off_state_DD = new Hashtable();
        suspended_state_DD = new Hashtable();
        totalLocalUsers_DD = new Hashtable();
        totalGlobalUsers_DD = new Hashtable();
        internalLocationHash_DD = new Hashtable();
        externalLocationHash_DD = new Hashtable();
        unknownLocationHash_DD = new Hashtable();
        brokeredRemoteHash_DD = new Hashtable();
        resourceRemoteHash_DD = new Hashtable();
        unAuthenticateHash_DD = new Hashtable();
        idleDurationHash_DD = new Hashtable();
        unknownSessionHash_DD = new Hashtable();
        htmlClientHash_DD = new Hashtable();
        windowsClientHash_DD = new Hashtable();
        OtherClientHash_DD = new Hashtable();
        Avail_state_DD = new Hashtable();
        Provision_state_DD = new Hashtable();
        Agent_Unreach_state_DD = new Hashtable();
        Disable_state_DD = new Hashtable();
        Invalid_ip_state_DD = new Hashtable();
        Reboot_state_DD = new Hashtable();
        Protocol_fail_state_DD = new Hashtable();
        Domain_fail_state_DD = new Hashtable();
        Already_use_state_DD = new Hashtable();
        Config_error_state_DD = new Hashtable();
        Prov_error_state_DD = new Hashtable();
        User_conn_state_DD = new Hashtable();
        User_dis_state_DD = new Hashtable();
        Unknown_state_DD = new Hashtable();
        Provisioning_state_DD = new Hashtable();
        Custom_state_DD = new Hashtable();
        Waiting_state_DD = new Hashtable();
        Delete_state_DD = new Hashtable();
        Maintain_state_DD = new Hashtable();
        Startup_state_DD = new Hashtable();
        Error_state_DD = new Hashtable();
        startup_progress_state_DD = new Hashtable();
        progress_state_DD = new Hashtable();
        machine_disable_state_DD = new Hashtable();
        disable_progress_state_DD = new Hashtable();
        validate_state_DD = new Hashtable();
        uniqueUserSession_DD = new Hashtable();
        double measure1 = -5.0;
        double measure2 = -5.0;
        double measure3 = -5.0;
        double measure4 = -5.0;
        double measure5 = -5.0;
        double measure6 = -5.0;
        double measure7 = -5.0;
        double measure8 = -5.0;
        double measure9 = -5.0;
        double measure10 = -5.0;
        double measure11 = -5.0;
        double measure12 = -5.0;
        double measure13 = -5.0;
        double measure14 = -5.0;
        double measure15 = -5.0;
        double measure16 = 0.0;
        double measure17 = 0.0;
        double measure18 = 0.0;
        double measure19 = 0.0;
        double measure20 = 0.0;
        double measure21 = 0.0;
        double measure22 = 0.0;
        double measure23 = 0.0;
        double measure24 = 0.0;
        double measure25 = 0.0;
        double measure26 = 0.0;
        double measure27 = 0.0;
        double measure28 = 0.0;
        double measure29 = 0.0;
        double measure30 = 0.0;
        double measure31 = 0.0;
        double measure32 = 0.0;
        double measure33 = 0.0;
        double measure34 = 0.0;
        double measure35 = 0.0;
        double measure36 = 0.0;
        double measure37 = -5.0;
        double measure38 = -5.0;
        double measure39 = -5.0;
        double measure40 = -5.0;
        double measure41 = -5.0;
        double measure42 = 0.0;
        double measure43 = 0.0;
        double measure44 = 0.0;
        double measure45 = -5.0;
        double measure46 = -5.0;
        double measure47 = 0.0;
        double measure48 = 0.0;
        double measure49 = 0.0;
        double measure50 = 0.0;
        double measure51 = 0.0;
        double measure52 = 0.0;
        double measure53 = -5.0;
        double measure54 = -5.0;
        double measure55 = -5.0;
        double measure56 = -5.0;
        double measure57 = -5.0;
        double measure58 = 0.0;
        double measure59 = 0.0;
        double measure60 = 0.0;
        double measure61 = 0.0;
        double measure62 = 0.0;
        double measure63 = 0.0;
        double measure64 = 0.0;
        double measure65 = 0.0;
        double measure66 = 0.0;
        double measure67 = 0.0;
        double measure68 = 0.0;
        // Inputs for the measureHash branch. Each stays an empty table when its measureHash entry
        // is missing, which leaves the dependent values at their defaults.
        Hashtable User_Hash = new Hashtable();
        Hashtable TotDesktopHash = new Hashtable();
        Hashtable TotPoolUsageHash = new Hashtable();
        Hashtable conncted_disconncted = new Hashtable();
        try {
            // computeValues runs before any table is read. Its effect on NewMeasureHash and
            // measureHash decides which branch below finds data.
            computeValues();
            // The API branch reads JSON strings from NewMeasureHash and always returns, so the
            // measureHash branch runs only when isAPI is false.
            if (isAPI) {
                // The summary table key is spelled "DesktopSummanyView" and must match the key
                // under which the view is stored. Otherwise the branch logs that the table is
                // empty and returns with no rows.
                if (NewMeasureHash != null && NewMeasureHash.size() != 0 && NewMeasureHash.containsKey("DesktopSummanyView:" + reportingName)) {
                    String resultList = (String) NewMeasureHash.get("DesktopSummanyView:" + reportingName);
                    if (resultList != null && resultList.length() != 0) {
                        JsonObject jsonObj = getParsedJsonObject(resultList.trim());
                        if (jsonObj != null && jsonObj.has("results")) {
                            // Without a results array the method returns before any helper call,
                            // so the freshly reset tables stay empty for this run.
                            JsonArray jsonArray1 = (JsonArray) jsonObj.get("results");
                            if (jsonArray1 == null) {
                                System.err.println("[" + entity + "] [" + reportingName + "]  jsonArray1 null..");
                                return;
                            }
                            // GetRDSServerDetails maps farm ids to RDS server lines, and
                            // GetMachineViewDetails maps desktop names to machine lines. Both are
                            // read later for each pool, depending on its type.
                            Hashtable appDetailsHash = GetRDSServerDetails();
                            GetSessionDetails();
                            Hashtable poolMachineHash = GetMachineViewDetails();
                            // These stay null unless entitlement is set. localUser and globalUser
                            // then keep -5.0, and the entitled flag at index 3 keeps its -5.0
                            // default.
                            Hashtable poolEntHash = null;
                            Hashtable globEntHash = null;
                            if (entitlement) {
                                poolEntHash = GetLocalUsers();
                                globEntHash = GetGlobalUsers();
                            }
                            // Collects each pool's row under its display name for the Total. A
                            // display name seen twice keeps only the later row here, although
                            // addNewMeasure has received both.
                            Hashtable totalHash = new Hashtable();
                            int size = jsonArray1.size();
                            for (int k = 0; k < size; k++) {
                                String poolId = "";
                                String source = "";
                                String poolType = "";
                                String farm = "";
                                String globalEnt = "";
                                // Per-pool defaults: counters start at 0.0, while attributes that
                                // depend on a summary field being present start at -5.0 and keep
                                // it when the field is missing or unrecognised.
                                double poolEnabled = -5.0;
                                double poolTypeValue = -5.0;
                                double entitled = -5.0;
                                double entitledCount = -5.0;
                                double machines = 0.0;
                                double active_desk = 0.0;
                                double totSessions = 0.0;
                                double inactive_desk = 0.0;
                                double active_app = 0.0;
                                double inactive_app = 0.0;
                                double pcoip = 0.0;
                                double blast = 0.0;
                                double rdpCount = 0.0;
                                double provision = 0.0;
                                double agent_uri = 0.0;
                                double available = 0.0;
                                double disabled = 0.0;
                                double ipInvalid = 0.0;
                                double reboot = 0.0;
                                double protocol = 0.0;
                                double domFail = 0.0;
                                double useErr = 0.0;
                                double cofigErr = 0.0;
                                double prvErr = 0.0;
                                double rdsErr = 0.0;
                                double connected = 0.0;
                                double disconncted = 0.0;
                                double unknown = 0.0;
                                double inprovision = 0.0;
                                double custom = 0.0;
                                double waiting = 0.0;
                                double delete = 0.0;
                                double maintain = 0.0;
                                double startup = 0.0;
                                double poolSpare = -5.0;
                                double poolMin = -5.0;
                                double poolMax = -5.0;
                                double poolSource = -5.0;
                                double inActivePer = -5.0;
                                double activePer = -5.0;
                                double enableProvision = -5.0;
                                double assignProvision = -5.0;
                                double assignment_type = -5.0;
                                double count_feild = -5.0;
                                double automatic_assign = -5.0;
                                double vc_enable = -5.0;
                                double pstartup = 0.0;
                                double inprogress = 0.0;
                                double unknownSessionCount = 0.0;
                                double invalid = 0.0;
                                double disablePro = 0.0;
                                double inDisablePro = 0.0;
                                double power_on_state = 0.0;
                                double power_off_state = 0.0;
                                double suspended_state = 0.0;
                                double localUser = -5.0;
                                double globalUser = -5.0;
                                double internalLocation = 0.0;
                                double externalLocation = 0.0;
                                double unknownLocation = 0.0;
                                double brokeredRemote = 0.0;
                                double resourceRemote = 0.0;
                                double unauthenticate = 0.0;
                                double idleDuration = 0.0;
                                double htmlClient = 0.0;
                                double windowsClient = 0.0;
                                double otherClient = 0.0;
                                double agentPer = 0.0;
                                // Each pool starts with new working lists, so nothing from the
                                // previous pool is counted again.
                                activeDesktop = new ArrayList();
                                inActiveDesktop = new ArrayList();
                                activeApp = new ArrayList();
                                inActiveApp = new ArrayList();
                                pcoipSession = new ArrayList();
                                blastSession = new ArrayList();
                                rdpSession = new ArrayList();
                                totRemote_list = new ArrayList();
                                totDesktop_list = new ArrayList();
                                internalGatewayList = new ArrayList();
                                externalGatewayList = new ArrayList();
                                unknownGatewayList = new ArrayList();
                                brokeredRemoteList = new ArrayList();
                                resourcedRemoteList = new ArrayList();
                                unauthenticateList = new ArrayList();
                                idleDurationList = new ArrayList();
                                unknownSession = new ArrayList();
                                html5ClientList = new ArrayList();
                                windowsClientList = new ArrayList();
                                otherClientList = new ArrayList();
                                JsonObject jsonObj1 = (JsonObject) jsonArray1.get(k);
                                // A summary without a non-blank "id" yields no row. The trimmed id
                                // later keys the local-entitlement lookup and the cached
                                // provisioning details.
                                if (jsonObj1 != null && jsonObj1.has("id")) {
                                    String check_poolID = jsonObj1.get("id").toString();
                                    check_poolID = this.replace(check_poolID, "\"", "");
                                    if (check_poolID != null && check_poolID.trim().length() != 0) {
                                        poolId = check_poolID.trim();
                                        if (jsonObj1.has("desktopSummaryData")) {
                                            JsonObject jsonObj2 = (JsonObject) jsonObj1.get("desktopSummaryData");
                                            // displayName is preferred over name for the row's
                                            // name. short_poolName always comes from "name" and is
                                            // used to find the pool's machines. For example,
                                            // displayName "Sales Desktops" with name "sales" names
                                            // the row "Sales Desktops" but reads machines filed
                                            // under "sales".
                                            if (jsonObj2.has("displayName") || jsonObj2.has("name")) {
                                                String check_poolName = jsonObj2.has("displayName") ? jsonObj2.get("displayName").toString() : jsonObj2.get("name").toString();
                                                check_poolName = this.replace(check_poolName, "\"", "");
                                                String short_poolName = "";
                                                if (jsonObj2.has("name")) {
                                                    short_poolName = jsonObj2.get("name").toString();
                                                    short_poolName = this.replace(short_poolName, "\"", "");
                                                }
                                                // With pool_id_desc, a pool lacking "name" is
                                                // skipped entirely, and the short name becomes the
                                                // row name.
                                                if (pool_id_desc) {
                                                    if (short_poolName == null || short_poolName.trim().length() == 0) {
                                                        continue;
                                                    }
                                                    check_poolName = short_poolName.trim();
                                                }
                                                if (check_poolName != null && check_poolName.trim().length() != 0) {
                                                    check_poolName = check_poolName.trim();
                                                    // reused for every summary field
                                                    String check_value = "";
                                                    // "true" in any case gives 1.0, any other non-blank
                                                    // text gives 0.0, and an absent field leaves -5.0.
                                                    if (jsonObj2.has("enabled")) {
                                                        check_value = jsonObj2.get("enabled").toString();
                                                        check_value = this.replace(check_value, "\"", "");
                                                        if (check_value != null && check_value.trim().length() > 0) {
                                                            if (check_value.equalsIgnoreCase("true")) {
                                                                poolEnabled = 1.0;
                                                            } else {
                                                                poolEnabled = 0.0;
                                                            }
                                                        }
                                                    }
                                                    // source maps to row index 1: RDS or TerminalService
                                                    // 1.0, INSTANT_CLONE_ENGINE 2.0, VIEW_COMPOSER 3.0,
                                                    // VIRTUAL_CENTER 4.0, and any other non-blank value
                                                    // 5.0. The trimmed text is also kept to choose the
                                                    // row variant at index 33.
                                                    if (jsonObj2.has("source")) {
                                                        source = jsonObj2.get("source").toString();
                                                        source = this.replace(source, "\"", "");
                                                        if (source != null && source.trim().length() > 0) {
                                                            source = source.trim();
                                                            if (source.equalsIgnoreCase("RDS") || source.equalsIgnoreCase("TerminalService")) {
                                                                poolSource = 1.0;
                                                            } else if (source.equalsIgnoreCase("INSTANT_CLONE_ENGINE")) {
                                                                poolSource = 2.0;
                                                            } else if (source.equalsIgnoreCase("VIEW_COMPOSER")) {
                                                                poolSource = 3.0;
                                                            } else if (source.equalsIgnoreCase("VIRTUAL_CENTER")) {
                                                                poolSource = 4.0;
                                                            } else {
                                                                poolSource = 5.0;
                                                            }
                                                        }
                                                    }
                                                    // type maps to row index 2: RDS 1.0, MANUAL 2.0,
                                                    // AUTOMATED 3.0. Any other value keeps -5.0, and
                                                    // only 3.0 enables the provisioning reads below.
                                                    if (jsonObj2.has("type")) {
                                                        check_value = jsonObj2.get("type").toString();
                                                        check_value = this.replace(check_value, "\"", "");
                                                        if (check_value != null && check_value.trim().length() > 0) {
                                                            check_value = check_value.trim();
                                                            if (check_value.equalsIgnoreCase("RDS")) {
                                                                poolTypeValue = 1.0;
                                                            } else if (check_value.equalsIgnoreCase("MANUAL")) {
                                                                poolTypeValue = 2.0;
                                                            } else if (check_value.equalsIgnoreCase("AUTOMATED")) {
                                                                poolTypeValue = 3.0;
                                                            }
                                                        }
                                                    }
                                                    // userAssignment maps to row index 42 when
                                                    // measureCount exceeds 41: DEDICATED 1.0, FLOATING
                                                    // 2.0, anything else -5.0.
                                                    if (jsonObj2.has("userAssignment")) {
                                                        check_value = jsonObj2.get("userAssignment").toString();
                                                        check_value = this.replace(check_value, "\"", "");
                                                        if (check_value != null && check_value.trim().length() > 0) {
                                                            check_value = check_value.trim();
                                                            if (check_value.equalsIgnoreCase("DEDICATED")) {
                                                                assignment_type = 1.0;
                                                            } else if (check_value.equalsIgnoreCase("FLOATING")) {
                                                                assignment_type = 2.0;
                                                            }
                                                        }
                                                    }
                                                    // automaticAssignment works like enabled: "true"
                                                    // gives 1.0, any other non-blank text 0.0, absent
                                                    // -5.0. It is written at index 44.
                                                    if (jsonObj2.has("automaticAssignment")) {
                                                        check_value = jsonObj2.get("automaticAssignment").toString();
                                                        check_value = this.replace(check_value, "\"", "");
                                                        if (check_value != null && check_value.trim().length() > 0) {
                                                            if (check_value.equalsIgnoreCase("true")) {
                                                                automatic_assign = 1.0;
                                                            } else {
                                                                automatic_assign = 0.0;
                                                            }
                                                        }
                                                    }
                                                    // Only AUTOMATED pools read provisioningEnabled and
                                                    // the cached naming-pattern details. For other
                                                    // types, indexes 35 to 37, 40 and 41 keep -5.0.
                                                    if (poolTypeValue == 3.0) {
                                                        // Here only "true" or "false" change the value (1.0
                                                        // or 0.0). Any other text keeps -5.0, unlike the
                                                        // enabled field.
                                                        if (jsonObj2.has("provisioningEnabled")) {
                                                            check_value = jsonObj2.get("provisioningEnabled").toString();
                                                            check_value = this.replace(check_value, "\"", "");
                                                            if (check_value != null && check_value.trim().length() > 0) {
                                                                check_value = check_value.trim();
                                                                if (check_value.equalsIgnoreCase("true")) {
                                                                    enableProvision = 1.0;
                                                                } else if (check_value.equalsIgnoreCase("false")) {
                                                                    enableProvision = 0.0;
                                                                }
                                                            }
                                                        }
                                                        // May trigger one request for this pool per three
                                                        // measure periods. Max goes to index 36, Min to 37
                                                        // and Spare to 35. The Provision text ON_DEMAND
                                                        // gives 1.0 and UP_FRONT gives 2.0 at index 41.
                                                        Hashtable minMaxhash = getMinMaxDesktopDetails(poolId);
                                                        if (minMaxhash != null) {
                                                            String check_detail = "";
                                                            check_detail = (String) minMaxhash.get("Max");
                                                            if (check_detail != null && check_detail.trim().length() > 0) {
                                                                check_detail = check_detail.trim();
                                                                poolMax = EgLangInfo.getDoubleValue(check_detail);
                                                            }
                                                            check_detail = (String) minMaxhash.get("Min");
                                                            if (check_detail != null && check_detail.trim().length() > 0) {
                                                                check_detail = check_detail.trim();
                                                                poolMin = EgLangInfo.getDoubleValue(check_detail);
                                                            }
                                                            check_detail = (String) minMaxhash.get("Spare");
                                                            if (check_detail != null && check_detail.trim().length() > 0) {
                                                                check_detail = check_detail.trim();
                                                                poolSpare = EgLangInfo.getDoubleValue(check_detail);
                                                            }
                                                            check_detail = (String) minMaxhash.get("Provision");
                                                            if (check_detail != null && check_detail.trim().length() > 0) {
                                                                check_detail = check_detail.trim();
                                                                if (check_detail.equalsIgnoreCase("ON_DEMAND")) {
                                                                    assignProvision = 1.0;
                                                                } else if (check_detail.equalsIgnoreCase("UP_FRONT")) {
                                                                    assignProvision = 2.0;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // Starting machine count from the summary. It is
                                                    // replaced later by the number of machine lines
                                                    // found for the pool, whenever at least one is
                                                    // found.
                                                    if (jsonObj2.has("numMachines")) {
                                                        check_value = jsonObj2.get("numMachines").toString();
                                                        check_value = this.replace(check_value, "\"", "");
                                                        if (check_value != null && check_value.trim().length() > 0) {
                                                            check_value = check_value.trim();
                                                            machines = EgLangInfo.getDoubleValue(check_value);
                                                        }
                                                    }
                                                    // Starting session count from the summary. It is
                                                    // replaced by the size of the pool's
                                                    // remoteSessionHash_DD list when GetSessionDetails
                                                    // filed sessions under the pool's key.
                                                    if (jsonObj2.has("numSessions")) {
                                                        check_value = jsonObj2.get("numSessions").toString();
                                                        check_value = this.replace(check_value, "\"", "");
                                                        if (check_value != null && check_value.trim().length() > 0) {
                                                            check_value = check_value.trim();
                                                            totSessions = EgLangInfo.getDoubleValue(check_value);
                                                        }
                                                    }
                                                    // The farm id is kept untrimmed here and trimmed
                                                    // only when used to find RDS servers for an RDS-type
                                                    // pool.
                                                    if (jsonObj2.has("farm")) {
                                                        farm = jsonObj2.get("farm").toString();
                                                        farm = this.replace(farm, "\"", "");
                                                    }
                                                    // Any non-blank virtualCenter value sets vc_enable
                                                    // to 1.0 at index 45. Without one it stays -5.0; no
                                                    // 0.0 case exists.
                                                    if (jsonObj2.has("virtualCenter")) {
                                                        check_value = jsonObj2.get("virtualCenter").toString();
                                                        check_value = this.replace(check_value, "\"", "");
                                                        if (check_value != null && check_value.trim().length() > 0) {
                                                            check_value = check_value.trim();
                                                            vc_enable = 1.0;
                                                        }
                                                    }
                                                    // The lookup key here is the globalEntitlement
                                                    // value of this pool.
                                                    if (jsonObj2.has("globalEntitlement")) {
                                                        globalEnt = jsonObj2.get("globalEntitlement").toString();
                                                        globalEnt = this.replace(globalEnt, "\"", "");
                                                        // The trimmed globalEntitlement value is the key
                                                        // into the map from GetGlobalUsers. A match with a
                                                        // non-empty list gives its size to globalUser and
                                                        // files the list under the row's display name.
                                                        if (globEntHash != null && globalEnt != null && globEntHash.containsKey(globalEnt.trim())) {
                                                            ArrayList globalEntResultList = (ArrayList) globEntHash.get(globalEnt.trim());
                                                            if (globalEntResultList != null && globalEntResultList.size() > 0) {
                                                                double var = globalEntResultList.size();
                                                                globalUser = var;
                                                                totalGlobalUsers_DD.put(check_poolName, globalEntResultList);
                                                            }
                                                        }
                                                    }
                                                    // RDS pools take their machines from the farm, the others from the machine view by pool name
                                                    ArrayList poolInfo = new ArrayList();
                                                    // For an RDS-type pool with a farm, the machine
                                                    // lines are the six-field RDS server lines of that
                                                    // farm. Otherwise they are the thirteen-field
                                                    // machine lines filed under the pool's short name.
                                                    if (poolTypeValue == 1.0 && farm != null && farm.trim().length() > 0) {
                                                        farm = farm.trim();
                                                        if (appDetailsHash != null && appDetailsHash.containsKey(farm)) {
                                                            poolInfo = (ArrayList) appDetailsHash.get(farm);
                                                        }
                                                    } else if (poolMachineHash != null && poolMachineHash.containsKey(short_poolName)) {
                                                        poolInfo = (ArrayList) poolMachineHash.get(short_poolName);
                                                    }
                                                    // An empty or unmatched list leaves the pool with no
                                                    // counted machines, so machines keeps the summary's
                                                    // numMachines.
                                                    if (poolInfo != null && poolInfo.size() > 0) {
                                                        int poolsize = poolInfo.size();
                                                        for (int l = 0; l < poolsize; l++) {
                                                            String machinesLine = (String) poolInfo.get(l);
                                                            if (machinesLine != null && machinesLine.trim().length() != 0) {
                                                                machinesLine = machinesLine.trim();
                                                                // myTokenizer splits the line on ~!~. Fields are
                                                                // then read by position, in the order the producing
                                                                // helper joined them. For a machine-view line,
                                                                // position 2 is basicState and position 8 the
                                                                // virtualMachinePowerState value.
                                                                ArrayList machLineList = myTokenizer(machinesLine, "~!~");
                                                                if (machLineList != null && machLineList.size() != 0) {
                                                                    String session_state = "-";
                                                                    String session_type = "-";
                                                                    String pw_state = "";
                                                                    String active_time = "";
                                                                    String login_time = "";
                                                                    String client_version = "";
                                                                    String agent_version = "";
                                                                    // A line that splits into fewer than six parts
                                                                    // throws IndexOutOfBoundsException here. The outer
                                                                    // catch then logs it and ends the run.
                                                                    String machineName = (String) machLineList.get(0);
                                                                    String ipAddress = (String) machLineList.get(1);
                                                                    String im_state = (String) machLineList.get(2);
                                                                    String userName = (String) machLineList.get(3);
                                                                    String session_name = (String) machLineList.get(4);
                                                                    String client_type = (String) machLineList.get(5);
                                                                    String dnsName = "";
                                                                    // Only lines with more than six parts, such as
                                                                    // machine-view lines, supply the extended fields. A
                                                                    // six-field RDS server line keeps the defaults, so
                                                                    // it carries no power state and never reaches the
                                                                    // power tables.
                                                                    if (machLineList.size() > 6) {
                                                                        session_state = (String) machLineList.get(6);
                                                                        session_type = (String) machLineList.get(7);
                                                                        pw_state = (String) machLineList.get(8);
                                                                        client_version = (String) machLineList.get(9);
                                                                        agent_version = (String) machLineList.get(10);
                                                                        login_time = (String) machLineList.get(11);
                                                                        active_time = (String) machLineList.get(12);
                                                                    }
                                                                    try {
                                                                        // dnsName copies the trimmed address, or "N/A" when
                                                                        // the address is blank. No name lookup happens, so
                                                                        // the catch below has nothing to catch in practice.
                                                                        if (ipAddress != null && ipAddress.trim().length() > 0) {
                                                                            ipAddress = ipAddress.trim();
                                                                            dnsName = ipAddress;
                                                                        } else {
                                                                            dnsName = "N/A";
                                                                        }
                                                                    } catch (Exception e) {
                                                                        System.err.println("[" + entity + ":" + reportingName + "] host name is not resolved for this address=>" + dnsName);
                                                                    }
                                                                    // Nine-field detail line: display name, the first
                                                                    // machine field, session state, positions 3 and 1,
                                                                    // dnsName, the literal "yes", then positions 4 and
                                                                    // 5. Every line is counted in totDesktop_list
                                                                    // whatever its state.
                                                                    String machineInfo = check_poolName + "~!~" + machineName + "~!~" + session_state + "~!~" + userName + "~!~" + ipAddress + "~!~" + dnsName + "~!~yes~!~" + session_name + "~!~" + client_type;
                                                                    totDesktop_list.add(machineInfo);
                                                                    // When a power state is present, the line is
                                                                    // extended with five more fields. The extended form
                                                                    // is what the power tables and every state table
                                                                    // below receive. Machines without a power state are
                                                                    // filed in the nine-field form.
                                                                    if (pw_state != null && pw_state.trim().length() > 0 && !poolType.equalsIgnoreCase("RDS")) {
                                                                        machineInfo = machineInfo + "~!~" + agent_version + "~!~" + session_type + "~!~" + client_version + "~!~" + login_time + "~!~" + active_time;
                                                                        // Exactly one of the three power counters can grow
                                                                        // per machine. Other non-blank power states add the
                                                                        // extended line to no power table but are still
                                                                        // counted as machines.
                                                                        if (pw_state.equalsIgnoreCase("POWERED_ON")) {
                                                                            power_on_state++;
                                                                            // Get-or-create pattern used throughout: the first
                                                                            // machine of a pool creates its list, and later
                                                                            // machines append to it. The put stores the same
                                                                            // list object again.
                                                                            if (power_on_state_DD != null && power_on_state_DD.containsKey(check_poolName)) {
                                                                                ArrayList resultList1 = (ArrayList) power_on_state_DD.get(check_poolName);
                                                                                if (resultList1 == null) {
                                                                                    resultList1 = new ArrayList();
                                                                                }
                                                                                resultList1.add(machineInfo);
                                                                                power_on_state_DD.put(check_poolName, resultList1);
                                                                            } else {
                                                                                ArrayList resultList1 = new ArrayList();
                                                                                resultList1.add(machineInfo);
                                                                                power_on_state_DD.put(check_poolName, resultList1);
                                                                            }
                                                                        } else if (pw_state.equalsIgnoreCase("POWERED_OFF")) {
                                                                            power_off_state++;
                                                                            if (power_off_state_DD != null && power_off_state_DD.containsKey(check_poolName)) {
                                                                                ArrayList resultList1 = (ArrayList) power_off_state_DD.get(check_poolName);
                                                                                if (resultList1 == null) {
                                                                                    resultList1 = new ArrayList();
                                                                                }
                                                                                resultList1.add(machineInfo);
                                                                                power_off_state_DD.put(check_poolName, resultList1);
                                                                            } else {
                                                                                ArrayList resultList1 = new ArrayList();
                                                                                resultList1.add(machineInfo);
                                                                                power_off_state_DD.put(check_poolName, resultList1);
                                                                            }
                                                                        } else if (pw_state.equalsIgnoreCase("SUSPENDED")) {
                                                                            suspended_state++;
                                                                            if (suspended_state_DD != null && suspended_state_DD.containsKey(check_poolName)) {
                                                                                ArrayList resultList1 = (ArrayList) suspended_state_DD.get(check_poolName);
                                                                                if (resultList1 == null) {
                                                                                    resultList1 = new ArrayList();
                                                                                }
                                                                                resultList1.add(machineInfo);
                                                                                suspended_state_DD.put(check_poolName, resultList1);
                                                                            } else {
                                                                                ArrayList resultList1 = new ArrayList();
                                                                                resultList1.add(machineInfo);
                                                                                suspended_state_DD.put(check_poolName, resultList1);
                                                                            }
                                                                        }
                                                                    }
                                                                    // The state chain compares position 2 with
                                                                    // equalsIgnoreCase, so each machine falls into at
                                                                    // most one branch. A state matching no branch is
                                                                    // counted only in machines. An im_state of null
                                                                    // would throw and end the run. AGENT_UNREACHABLE
                                                                    // feeds agent_uri at index 6, which is also the
                                                                    // numerator of agentPer.
                                                                    if (im_state.equalsIgnoreCase("AGENT_UNREACHABLE")) {
                                                                        agent_uri++;
                                                                        if (Agent_Unreach_state_DD != null && Agent_Unreach_state_DD.containsKey(check_poolName)) {
                                                                            ArrayList resultList1 = (ArrayList) Agent_Unreach_state_DD.get(check_poolName);
                                                                            if (resultList1 == null) {
                                                                                resultList1 = new ArrayList();
                                                                            }
                                                                            resultList1.add(machineInfo);
                                                                            Agent_Unreach_state_DD.put(check_poolName, resultList1);
                                                                        } else {
                                                                            ArrayList resultList1 = new ArrayList();
                                                                            resultList1.add(machineInfo);
                                                                            Agent_Unreach_state_DD.put(check_poolName, resultList1);
                                                                        }
                                                                    } else if (im_state.equalsIgnoreCase("PROVISIONED")) {
                                                                        provision++;
                                                                        if (Provision_state_DD != null && Provision_state_DD.containsKey(check_poolName)) {
                                                                            ArrayList resultList1 = (ArrayList) Provision_state_DD.get(check_poolName);
                                                                            if (resultList1 == null) {
                                                                                resultList1 = new ArrayList();
                                                                            }
                                                                            resultList1.add(machineInfo);
                                                                            Provision_state_DD.put(check_poolName, resultList1);
                                                                        } else {
                                                                            ArrayList resultList1 = new ArrayList();
                                                                            resultList1.add(machineInfo);
                                                                            Provision_state_DD.put(check_poolName, resultList1);
                                                                        }
                                                                    } else if (im_state.equalsIgnoreCase("AVAILABLE")) {
                                                                        available++;
                                                                        if (Avail_state_DD != null && Avail_state_DD.containsKey(check_poolName)) {
                                                                            ArrayList resultList1 = (ArrayList) Avail_state_DD.get(check_poolName);
                                                                            if (resultList1 == null) {
                                                                                resultList1 = new ArrayList();
                                                                            }
                                                                            resultList1.add(machineInfo);
                                                                            Avail_state_DD.put(check_poolName, resultList1);
                                                                        } else {
                                                                            ArrayList resultList1 = new ArrayList();
                                                                            resultList1.add(machineInfo);
                                                                            Avail_state_DD.put(check_poolName, resultList1);
                                                                        }
                                                                    } else if (im_state.equalsIgnoreCase("AGENT_DISABLED") || im_state.equalsIgnoreCase("AGENT_ERR_DISABLED")) {
                                                                        disabled++;
                                                                        if (Disable_state_DD != null && Disable_state_DD.containsKey(check_poolName)) {
                                                                            ArrayList resultList1 = (ArrayList) Disable_state_DD.get(check_poolName);
                                                                            if (resultList1 == null) {
                                                                                resultList1 = new ArrayList();
                                                                            }
                                                                            resultList1.add(machineInfo);
                                                                            Disable_state_DD.put(check_poolName, resultList1);
                                                                        } else {
                                                                            ArrayList resultList1 = new ArrayList();
                                                                            resultList1.add(machineInfo);
                                                                            Disable_state_DD.put(check_poolName, resultList1);
                                                                        }
                                                                    } else if (im_state.equalsIgnoreCase("INVALID_IP") || im_state.equalsIgnoreCase("AGENT_ERR_INVALID_IP")) {
                                                                        ipInvalid++;
                                                                        if (Invalid_ip_state_DD != null && Invalid_ip_state_DD.containsKey(check_poolName)) {
                                                                            ArrayList resultList1 = (ArrayList) Invalid_ip_state_DD.get(check_poolName);
                                                                            if (resultList1 == null) {
                                                                                resultList1 = new ArrayList();
                                                                            }
                                                                            resultList1.add(machineInfo);
                                                                            Invalid_ip_state_DD.put(check_poolName, resultList1);
                                                                        } else {
                                                                            ArrayList resultList1 = new ArrayList();
                                                                            resultList1.add(machineInfo);
                                                                            Invalid_ip_state_DD.put(check_poolName, resultList1);
                                                                        }
                                                                    } else if (im_state.equalsIgnoreCase("AGENT_NEEDS_REBOOT") || im_state.equalsIgnoreCase("AGENT_ERR_NEED_REBOOT")) {
                                                                        reboot++;
                                                                        if (Reboot_state_DD != null && Reboot_state_DD.containsKey(check_poolName)) {
                                                                            ArrayList resultList1 = (ArrayList) Reboot_state_DD.get(check_poolName);
                                                                            if (resultList1 == null) {
                                                                                resultList1 = new ArrayList();
                                                                            }
                                                                            resultList1.add(machineInfo);
                                                                            Reboot_state_DD.put(check_poolName, resultList1);
                                                                        } else {
                                                                            ArrayList resultList1 = new ArrayList();
                                                                            resultList1.add(machineInfo);
                                                                            Reboot_state_DD.put(check_poolName, resultList1);
                                                                        }
                                                                    } else if (im_state.equalsIgnoreCase("PROTOCOL_FAILURE") || im_state.equalsIgnoreCase("AGENT_ERR_PROTOCOL_FAILURE")) {
                                                                        protocol++;
                                                                        if (Protocol_fail_state_DD != null && Protocol_fail_state_DD.containsKey(check_poolName)) {
                                                                            ArrayList resultList1 = (ArrayList) Protocol_fail_state_DD.get(check_poolName);
                                                                            if (resultList1 == null) {
                                                                                resultList1 = new ArrayList();
                                                                            }
                                                                            resultList1.add(machineInfo);
                                                                            Protocol_fail_state_DD.put(check_poolName, resultList1);
                                                                        } else {
                                                                            ArrayList resultList1 = new ArrayList();
                                                                            resultList1.add(machineInfo);
                                                                            Protocol_fail_state_DD.put(check_poolName, resultList1);
                                                                        }
                                                                    } else if (im_state.equalsIgnoreCase("DOMAIN_FAILURE") || im_state.equalsIgnoreCase("AGENT_ERR_DOMAIN_FAILURE")) {
                                                                        domFail++;
                                                                        if (Domain_fail_state_DD != null && Domain_fail_state_DD.containsKey(check_poolName)) {
                                                                            ArrayList resultList1 = (ArrayList) Domain_fail_state_DD.get(check_poolName);
                                                                            if (resultList1 == null) {
                                                                                resultList1 = new ArrayList();
                                                                            }
                                                                            resultList1.add(machineInfo);
                                                                            Domain_fail_state_DD.put(check_poolName, resultList1);
                                                                        } else {
                                                                            ArrayList resultList1 = new ArrayList();
                                                                            resultList1.add(machineInfo);
                                                                            Domain_fail_state_DD.put(check_poolName, resultList1);
                                                                        }
                                                                    } else if (im_state.equalsIgnoreCase("ALREADY_USED")) {
                                                                        useErr++;
                                                                        if (Already_use_state_DD != null && Already_use_state_DD.containsKey(check_poolName)) {
                                                                            ArrayList resultList1 = (ArrayList) Already_use_state_DD.get(check_poolName);
                                                                            if (resultList1 == null) {
                                                                                resultList1 = new ArrayList();
                                                                            }
                                                                            resultList1.add(machineInfo);
                                                                            Already_use_state_DD.put(check_poolName, resultList1);
                                                                        } else {
                                                                            ArrayList resultList1 = new ArrayList();
                                                                            resultList1.add(machineInfo);
                                                                            Already_use_state_DD.put(check_poolName, resultList1);
                                                                        }
                                                                    } else if (im_state.equalsIgnoreCase("CONFIGURATIOIN_ERROR") || im_state.equalsIgnoreCase("AGENT_CONFIG_ERROR")) {
                                                                        cofigErr++;
                                                                        if (Config_error_state_DD != null && Config_error_state_DD.containsKey(check_poolName)) {
                                                                            ArrayList resultList1 = (ArrayList) Config_error_state_DD.get(check_poolName);
                                                                            if (resultList1 == null) {
                                                                                resultList1 = new ArrayList();
                                                                            }
                                                                            resultList1.add(machineInfo);
                                                                            Config_error_state_DD.put(check_poolName, resultList1);
                                                                        } else {
                                                                            ArrayList resultList1 = new ArrayList();
                                                                            resultList1.add(machineInfo);
                                                                            Config_error_state_DD.put(check_poolName, resultList1);
                                                                        }
                                                                    } else if (im_state.equalsIgnoreCase("PROVISIONING_ERROR")) {
                                                                        prvErr++;
                                                                        if (Prov_error_state_DD != null && Prov_error_state_DD.containsKey(check_poolName)) {
                                                                            ArrayList resultList1 = (ArrayList) Prov_error_state_DD.get(check_poolName);
                                                                            if (resultList1 == null) {
                                                                                resultList1 = new ArrayList();
                                                                            }
                                                                            resultList1.add(machineInfo);
                                                                            Prov_error_state_DD.put(check_poolName, resultList1);
                                                                        } else {
                                                                            ArrayList resultList1 = new ArrayList();
                                                                            resultList1.add(machineInfo);
                                                                            Prov_error_state_DD.put(check_poolName, resultList1);
                                                                        }
                                                                    } else if (im_state.equalsIgnoreCase("ERROR")) {
                                                                        rdsErr++;
                                                                        if (Error_state_DD != null && Error_state_DD.containsKey(check_poolName)) {
                                                                            ArrayList resultList1 = (ArrayList) Error_state_DD.get(check_poolName);
                                                                            if (resultList1 == null) {
                                                                                resultList1 = new ArrayList();
                                                                            }
                                                                            resultList1.add(machineInfo);
                                                                            Error_state_DD.put(check_poolName, resultList1);
                                                                        } else {
                                                                            ArrayList resultList1 = new ArrayList();
                                                                            resultList1.add(machineInfo);
                                                                            Error_state_DD.put(check_poolName, resultList1);
                                                                        }
                                                                    } else if (im_state.equalsIgnoreCase("UNASSIGNED_USER_CONNECTED")) {
                                                                        connected++;
                                                                        if (User_conn_state_DD != null && User_conn_state_DD.containsKey(check_poolName)) {
                                                                            ArrayList resultList1 = (ArrayList) User_conn_state_DD.get(check_poolName);
                                                                            if (resultList1 == null) {
                                                                                resultList1 = new ArrayList();
                                                                            }
                                                                            resultList1.add(machineInfo);
                                                                            User_conn_state_DD.put(check_poolName, resultList1);
                                                                        } else {
                                                                            ArrayList resultList1 = new ArrayList();
                                                                            resultList1.add(machineInfo);
                                                                            User_conn_state_DD.put(check_poolName, resultList1);
                                                                        }
                                                                    } else if (im_state.equalsIgnoreCase("UNASSIGNED_USER_DISCONNECTED")) {
                                                                        disconncted++;
                                                                        if (User_dis_state_DD != null && User_dis_state_DD.containsKey(check_poolName)) {
                                                                            ArrayList resultList1 = (ArrayList) User_dis_state_DD.get(check_poolName);
                                                                            if (resultList1 == null) {
                                                                                resultList1 = new ArrayList();
                                                                            }
                                                                            resultList1.add(machineInfo);
                                                                            User_dis_state_DD.put(check_poolName, resultList1);
                                                                        } else {
                                                                            ArrayList resultList1 = new ArrayList();
                                                                            resultList1.add(machineInfo);
                                                                            User_dis_state_DD.put(check_poolName, resultList1);
                                                                        }
                                                                    } else if (im_state.equalsIgnoreCase("UNKNOWN")) {
                                                                        unknown++;
                                                                        if (Unknown_state_DD != null && Unknown_state_DD.containsKey(check_poolName)) {
                                                                            ArrayList resultList1 = (ArrayList) Unknown_state_DD.get(check_poolName);
                                                                            if (resultList1 == null) {
                                                                                resultList1 = new ArrayList();
                                                                            }
                                                                            resultList1.add(machineInfo);
                                                                            Unknown_state_DD.put(check_poolName, resultList1);
                                                                        } else {
                                                                            ArrayList resultList1 = new ArrayList();
                                                                            resultList1.add(machineInfo);
                                                                            Unknown_state_DD.put(check_poolName, resultList1);
                                                                        }
                                                                    } else if (im_state.equalsIgnoreCase("PROVISIONING")) {
                                                                        inprovision++;
                                                                        if (Provisioning_state_DD != null && Provisioning_state_DD.containsKey(check_poolName)) {
                                                                            ArrayList resultList1 = (ArrayList) Provisioning_state_DD.get(check_poolName);
                                                                            if (resultList1 == null) {
                                                                                resultList1 = new ArrayList();
                                                                            }
                                                                            resultList1.add(machineInfo);
                                                                            Provisioning_state_DD.put(check_poolName, resultList1);
                                                                        } else {
                                                                            ArrayList resultList1 = new ArrayList();
                                                                            resultList1.add(machineInfo);
                                                                            Provisioning_state_DD.put(check_poolName, resultList1);
                                                                        }
                                                                    } else if (im_state.equalsIgnoreCase("CUSTOMISING") || im_state.equalsIgnoreCase("CUSTOMIZING")) {
                                                                        custom++;
                                                                        if (Custom_state_DD != null && Custom_state_DD.containsKey(check_poolName)) {
                                                                            ArrayList resultList1 = (ArrayList) Custom_state_DD.get(check_poolName);
                                                                            if (resultList1 == null) {
                                                                                resultList1 = new ArrayList();
                                                                            }
                                                                            resultList1.add(machineInfo);
                                                                            Custom_state_DD.put(check_poolName, resultList1);
                                                                        } else {
                                                                            ArrayList resultList1 = new ArrayList();
                                                                            resultList1.add(machineInfo);
                                                                            Custom_state_DD.put(check_poolName, resultList1);
                                                                        }
                                                                    } else if (im_state.equalsIgnoreCase("WAITING_FOR_AGENT") || im_state.equalsIgnoreCase("WAIT_FOR_AGENT")) {
                                                                        waiting++;
                                                                        if (Waiting_state_DD != null && Waiting_state_DD.containsKey(check_poolName)) {
                                                                            ArrayList resultList1 = (ArrayList) Waiting_state_DD.get(check_poolName);
                                                                            if (resultList1 == null) {
                                                                                resultList1 = new ArrayList();
                                                                            }
                                                                            resultList1.add(machineInfo);
                                                                            Waiting_state_DD.put(check_poolName, resultList1);
                                                                        } else {
                                                                            ArrayList resultList1 = new ArrayList();
                                                                            resultList1.add(machineInfo);
                                                                            Waiting_state_DD.put(check_poolName, resultList1);
                                                                        }
                                                                    } else if (im_state.equalsIgnoreCase("DELETING")) {
                                                                        delete++;
                                                                        if (Delete_state_DD != null && Delete_state_DD.containsKey(check_poolName)) {
                                                                            ArrayList resultList1 = (ArrayList) Delete_state_DD.get(check_poolName);
                                                                            if (resultList1 == null) {
                                                                                resultList1 = new ArrayList();
                                                                            }
                                                                            resultList1.add(machineInfo);
                                                                            Delete_state_DD.put(check_poolName, resultList1);
                                                                        } else {
                                                                            ArrayList resultList1 = new ArrayList();
                                                                            resultList1.add(machineInfo);
                                                                            Delete_state_DD.put(check_poolName, resultList1);
                                                                        }
                                                                    } else if (im_state.equalsIgnoreCase("MAINTENANCE")) {
                                                                        maintain++;
                                                                        if (Maintain_state_DD != null && Maintain_state_DD.containsKey(check_poolName)) {
                                                                            ArrayList resultList1 = (ArrayList) Maintain_state_DD.get(check_poolName);
                                                                            if (resultList1 == null) {
                                                                                resultList1 = new ArrayList();
                                                                            }
                                                                            resultList1.add(machineInfo);
                                                                            Maintain_state_DD.put(check_poolName, resultList1);
                                                                        } else {
                                                                            ArrayList resultList1 = new ArrayList();
                                                                            resultList1.add(machineInfo);
                                                                            Maintain_state_DD.put(check_poolName, resultList1);
                                                                        }
                                                                    } else if (im_state.equalsIgnoreCase("STARTUP")) {
                                                                        startup++;
                                                                        if (Startup_state_DD != null && Startup_state_DD.containsKey(check_poolName)) {
                                                                            ArrayList resultList1 = (ArrayList) Startup_state_DD.get(check_poolName);
                                                                            if (resultList1 == null) {
                                                                                resultList1 = new ArrayList();
                                                                            }
                                                                            resultList1.add(machineInfo);
                                                                            Startup_state_DD.put(check_poolName, resultList1);
                                                                        } else {
                                                                            ArrayList resultList1 = new ArrayList();
                                                                            resultList1.add(machineInfo);
                                                                            Startup_state_DD.put(check_poolName, resultList1);
                                                                        }
                                                                    } else if (im_state.equalsIgnoreCase("AGENT_ERR_STARTUP_IN_PROGRESS")) {
                                                                        pstartup++;
                                                                        if (startup_progress_state_DD != null && startup_progress_state_DD.containsKey(check_poolName)) {
                                                                            ArrayList resultList1 = (ArrayList) startup_progress_state_DD.get(check_poolName);
                                                                            if (resultList1 == null) {
                                                                                resultList1 = new ArrayList();
                                                                            }
                                                                            resultList1.add(machineInfo);
                                                                            startup_progress_state_DD.put(check_poolName, resultList1);
                                                                        } else {
                                                                            ArrayList resultList1 = new ArrayList();
                                                                            resultList1.add(machineInfo);
                                                                            startup_progress_state_DD.put(check_poolName, resultList1);
                                                                        }
                                                                    } else if (im_state.equalsIgnoreCase("IN_PROGRESS")) {
                                                                        inprogress++;
                                                                        if (progress_state_DD != null && progress_state_DD.containsKey(check_poolName)) {
                                                                            ArrayList resultList1 = (ArrayList) progress_state_DD.get(check_poolName);
                                                                            if (resultList1 == null) {
                                                                                resultList1 = new ArrayList();
                                                                            }
                                                                            resultList1.add(machineInfo);
                                                                            progress_state_DD.put(check_poolName, resultList1);
                                                                        } else {
                                                                            ArrayList resultList1 = new ArrayList();
                                                                            resultList1.add(machineInfo);
                                                                            progress_state_DD.put(check_poolName, resultList1);
                                                                        }
                                                                    } else if (im_state.equalsIgnoreCase("DISABLED")) {
                                                                        invalid++;
                                                                        if (machine_disable_state_DD != null && machine_disable_state_DD.containsKey(check_poolName)) {
                                                                            ArrayList resultList1 = (ArrayList) machine_disable_state_DD.get(check_poolName);
                                                                            if (resultList1 == null) {
                                                                                resultList1 = new ArrayList();
                                                                            }
                                                                            resultList1.add(machineInfo);
                                                                            machine_disable_state_DD.put(check_poolName, resultList1);
                                                                        } else {
                                                                            ArrayList resultList1 = new ArrayList();
                                                                            resultList1.add(machineInfo);
                                                                            machine_disable_state_DD.put(check_poolName, resultList1);
                                                                        }
                                                                    } else if (im_state.equalsIgnoreCase("DISABLE_IN_PROGRESS")) {
                                                                        disablePro++;
                                                                        if (disable_progress_state_DD != null && disable_progress_state_DD.containsKey(check_poolName)) {
                                                                            ArrayList resultList1 = (ArrayList) disable_progress_state_DD.get(check_poolName);
                                                                            if (resultList1 == null) {
                                                                                resultList1 = new ArrayList();
                                                                            }
                                                                            resultList1.add(machineInfo);
                                                                            disable_progress_state_DD.put(check_poolName, resultList1);
                                                                        } else {
                                                                            ArrayList resultList1 = new ArrayList();
                                                                            resultList1.add(machineInfo);
                                                                            disable_progress_state_DD.put(check_poolName, resultList1);
                                                                        }
                                                                    } else if (im_state.equalsIgnoreCase("VALIDATING")) {
                                                                        inDisablePro++;
                                                                        if (validate_state_DD != null && validate_state_DD.containsKey(check_poolName)) {
                                                                            ArrayList resultList1 = (ArrayList) validate_state_DD.get(check_poolName);
                                                                            if (resultList1 == null) {
                                                                                resultList1 = new ArrayList();
                                                                            }
                                                                            resultList1.add(machineInfo);
                                                                            validate_state_DD.put(check_poolName, resultList1);
                                                                        } else {
                                                                            ArrayList resultList1 = new ArrayList();
                                                                            resultList1.add(machineInfo);
                                                                            validate_state_DD.put(check_poolName, resultList1);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // Key for looking up the tables GetSessionDetails
                                                    // built from pool_cn. With pool_id_desc it is the
                                                    // lowercased short name: a row named "Pool-A" reads
                                                    // sessions filed under "pool-a".
                                                    String poolName_id = check_poolName;
                                                    if (pool_id_desc) {
                                                        poolName_id = poolName_id.toLowerCase();
                                                    }
                                                    // Counted machine lines override numMachines. For
                                                    // example, a summary saying 10 with 8 lines found
                                                    // reports 8.
                                                    if (totDesktop_list != null && totDesktop_list.size() > 0) {
                                                        double var = totDesktop_list.size();
                                                        machines = var;
                                                        totalDesktops_DD.put(check_poolName, totDesktop_list);
                                                    }
                                                    // The session list is read under the session key and
                                                    // stored again under the display name. When the two
                                                    // keys differ, the same list object is reachable
                                                    // under both.
                                                    if (activeDesktopHash_DD != null && activeDesktopHash_DD.containsKey(poolName_id)) {
                                                        activeDesktop = (ArrayList) activeDesktopHash_DD.get(poolName_id);
                                                        if (activeDesktop != null && activeDesktop.size() > 0) {
                                                            double var = activeDesktop.size();
                                                            active_desk = var;
                                                            activeDesktopHash_DD.put(check_poolName, activeDesktop);
                                                        }
                                                    }
                                                    if (inActiveDesktopHash_DD != null && inActiveDesktopHash_DD.containsKey(poolName_id)) {
                                                        inActiveDesktop = (ArrayList) inActiveDesktopHash_DD.get(poolName_id);
                                                        if (inActiveDesktop != null && inActiveDesktop.size() > 0) {
                                                            double var = inActiveDesktop.size();
                                                            inactive_desk = var;
                                                            inActiveDesktopHash_DD.put(check_poolName, inActiveDesktop);
                                                        }
                                                    }
                                                    if (activeApp != null && activeApp.size() > 0) {
                                                        double var = activeApp.size();
                                                        activeAppHash_DD.put(check_poolName, activeApp);
                                                    }
                                                    if (inActiveApp != null && inActiveApp.size() > 0) {
                                                        double var = inActiveApp.size();
                                                        inactiveAppHash_DD.put(check_poolName, inActiveApp);
                                                    }
                                                    // The three protocol lists follow the same
                                                    // read-and-rekey pattern. Their sizes go to indexes
                                                    // 28 to 30.
                                                    if (pcoipSessionHash_DD != null && pcoipSessionHash_DD.containsKey(poolName_id)) {
                                                        pcoipSession = (ArrayList) pcoipSessionHash_DD.get(poolName_id);
                                                        if (pcoipSession != null && pcoipSession.size() > 0) {
                                                            double var = pcoipSession.size();
                                                            pcoip = var;
                                                            pcoipSessionHash_DD.put(check_poolName, pcoipSession);
                                                        }
                                                    }
                                                    if (blastSessionHash_DD != null && blastSessionHash_DD.containsKey(poolName_id)) {
                                                        blastSession = (ArrayList) blastSessionHash_DD.get(poolName_id);
                                                        if (blastSession != null && blastSession.size() > 0) {
                                                            double var = blastSession.size();
                                                            blast = var;
                                                            blastSessionHash_DD.put(check_poolName, blastSession);
                                                        }
                                                    }
                                                    if (rdpSessionHash_DD != null && rdpSessionHash_DD.containsKey(poolName_id)) {
                                                        rdpSession = (ArrayList) rdpSessionHash_DD.get(poolName_id);
                                                        if (rdpSession != null && rdpSession.size() > 0) {
                                                            double var = rdpSession.size();
                                                            rdpCount = var;
                                                            rdpSessionHash_DD.put(check_poolName, rdpSession);
                                                        }
                                                    }
                                                    // A non-empty session list overrides numSessions at
                                                    // index 27. When no sessions were filed under this
                                                    // pool's key, the summary count stays.
                                                    if (remoteSessionHash_DD != null && remoteSessionHash_DD.containsKey(poolName_id)) {
                                                        totRemote_list = (ArrayList) remoteSessionHash_DD.get(poolName_id);
                                                        if (totRemote_list != null && totRemote_list.size() > 0) {
                                                            double var = totRemote_list.size();
                                                            totSessions = var;
                                                            remoteSessionHash_DD.put(check_poolName, totRemote_list);
                                                        }
                                                    }
                                                    // Sessions left with the protocol "Unknown" are
                                                    // counted at index 63.
                                                    if (unknownSessionHash_DD != null && unknownSessionHash_DD.containsKey(poolName_id)) {
                                                        unknownSession = (ArrayList) unknownSessionHash_DD.get(poolName_id);
                                                        if (unknownSession != null && unknownSession.size() > 0) {
                                                            double var = unknownSession.size();
                                                            unknownSessionCount = var;
                                                            unknownSessionHash_DD.put(check_poolName, unknownSession);
                                                        }
                                                    }
                                                    // Gateway location counts for indexes 56 and 57 use
                                                    // the same containsKey guard as the lists above.
                                                    if (internalLocationHash_DD != null && internalLocationHash_DD.containsKey(poolName_id)) {
                                                        internalGatewayList = (ArrayList) internalLocationHash_DD.get(poolName_id);
                                                        if (internalGatewayList != null && internalGatewayList.size() > 0) {
                                                            double var = internalGatewayList.size();
                                                            internalLocation = var;
                                                            internalLocationHash_DD.put(check_poolName, internalGatewayList);
                                                        }
                                                    }
                                                    if (externalLocationHash_DD != null && externalLocationHash_DD.containsKey(poolName_id)) {
                                                        externalGatewayList = (ArrayList) externalLocationHash_DD.get(poolName_id);
                                                        if (externalGatewayList != null && externalGatewayList.size() > 0) {
                                                            double var = externalGatewayList.size();
                                                            externalLocation = var;
                                                            externalLocationHash_DD.put(check_poolName, externalGatewayList);
                                                        }
                                                    }
                                                    // For this table and the next three, the guard tests
                                                    // only that the table is non-empty. A pool with no
                                                    // entries gets null from get, which the next check
                                                    // skips, so its count stays 0.0.
                                                    if (unknownLocationHash_DD != null && unknownLocationHash_DD.size() > 0) {
                                                        unknownGatewayList = (ArrayList) unknownLocationHash_DD.get(poolName_id);
                                                        if (unknownGatewayList != null && unknownGatewayList.size() > 0) {
                                                            double var = unknownGatewayList.size();
                                                            unknownLocation = var;
                                                            unknownLocationHash_DD.put(check_poolName, unknownGatewayList);
                                                        }
                                                    }
                                                    if (brokeredRemoteHash_DD != null && brokeredRemoteHash_DD.size() > 0) {
                                                        brokeredRemoteList = (ArrayList) brokeredRemoteHash_DD.get(poolName_id);
                                                        if (brokeredRemoteList != null && brokeredRemoteList.size() > 0) {
                                                            double var = brokeredRemoteList.size();
                                                            brokeredRemote = var;
                                                            brokeredRemoteHash_DD.put(check_poolName, brokeredRemoteList);
                                                        }
                                                    }
                                                    if (resourceRemoteHash_DD != null && resourceRemoteHash_DD.size() > 0) {
                                                        resourcedRemoteList = (ArrayList) resourceRemoteHash_DD.get(poolName_id);
                                                        if (resourcedRemoteList != null && resourcedRemoteList.size() > 0) {
                                                            double var = resourcedRemoteList.size();
                                                            resourceRemote = var;
                                                            resourceRemoteHash_DD.put(check_poolName, resourcedRemoteList);
                                                        }
                                                    }
                                                    if (unAuthenticateHash_DD != null && unAuthenticateHash_DD.size() > 0) {
                                                        unauthenticateList = (ArrayList) unAuthenticateHash_DD.get(poolName_id);
                                                        if (unauthenticateList != null && unauthenticateList.size() > 0) {
                                                            double var = unauthenticateList.size();
                                                            unauthenticate = var;
                                                            unAuthenticateHash_DD.put(check_poolName, unauthenticateList);
                                                        }
                                                    }
                                                    // Idle sessions above the threshold are counted at
                                                    // index 62.
                                                    if (idleDurationHash_DD != null && idleDurationHash_DD.containsKey(poolName_id)) {
                                                        idleDurationList = (ArrayList) idleDurationHash_DD.get(poolName_id);
                                                        if (idleDurationList != null && idleDurationList.size() > 0) {
                                                            double var = idleDurationList.size();
                                                            idleDuration = var;
                                                            idleDurationHash_DD.put(check_poolName, idleDurationList);
                                                        }
                                                    }
                                                    // The inactive percentage is disconnected desktop
                                                    // sessions over counted machines. For example, 2 of
                                                    // 8 gives 25.0, and 1 of 3 gives 33.333… before
                                                    // round(value, 2) yields the text parsed back. It is
                                                    // capped at 100 because sessions are not bounded by
                                                    // machines. It stays -5.0 when either count is zero.
                                                    if (inactive_desk > 0 && machines > 0) {
                                                        inActivePer = (inactive_desk * 100) / machines;
                                                        if (inActivePer > 0) {
                                                            String valStr = round(inActivePer, 2);
                                                            if (valStr != null) {
                                                                inActivePer = Double.parseDouble(valStr);
                                                            }
                                                        }
                                                        if (inActivePer > 100) {
                                                            inActivePer = 100;
                                                        }
                                                    }
                                                    // The active percentage is computed whenever
                                                    // machines is positive, so a pool with no connected
                                                    // sessions reports 0.0. For example, 5 connected
                                                    // sessions on 4 machines gives 125, which is capped
                                                    // to 100.
                                                    if (active_desk >= 0 && machines > 0) {
                                                        activePer = (active_desk * 100) / machines;
                                                        if (activePer > 0) {
                                                            String valStr = round(activePer, 2);
                                                            if (valStr != null) {
                                                                activePer = Double.parseDouble(valStr);
                                                            }
                                                            if (activePer > 100) {
                                                                activePer = 100;
                                                            }
                                                        }
                                                    }
                                                    // Local entitlement is looked up by the trimmed pool
                                                    // id, the same id the GetLocalUsers map lists under
                                                    // localData.desktops.
                                                    if (poolEntHash != null && poolEntHash.containsKey(poolId)) {
                                                        ArrayList poolEntResultList = (ArrayList) poolEntHash.get(poolId);
                                                        if (poolEntResultList != null && poolEntResultList.size() > 0) {
                                                            double var = poolEntResultList.size();
                                                            localUser = var;
                                                            totalLocalUsers_DD.put(check_poolName, poolEntResultList);
                                                        }
                                                    }
                                                    double poolAvail_move = 0.0;
                                                    double uniqueSessions = 0.0;
                                                    // provision_move adds the thirteen problem-state
                                                    // counters. For example, 2 disabled, 1 unreachable
                                                    // and 1 unknown give 4, written at index 64 when
                                                    // measureCount exceeds 41.
                                                    double provision_move = disabled + agent_uri + ipInvalid + reboot + protocol + domFail + useErr + cofigErr + prvErr + rdsErr + connected + disconncted + unknown;
                                                    // uniqueSessions is the number of distinct logged-in
                                                    // user names GetSessionDetails filed under this
                                                    // pool's key. For example, sessions by a, a and b
                                                    // count 2.
                                                    if (uniqueUserSession_DD != null && uniqueUserSession_DD.containsKey(poolName_id)) {
                                                        ArrayList uniqueSessionList = (ArrayList) uniqueUserSession_DD.get(poolName_id);
                                                        if (uniqueSessionList != null && uniqueSessionList.size() > 0) {
                                                            uniqueSessions = uniqueSessionList.size();
                                                        }
                                                    }
                                                    // The three client-type counts go to indexes 66 to
                                                    // 68, using the same containsKey guard and rekeying
                                                    // as the protocol lists.
                                                    if (htmlClientHash_DD != null && htmlClientHash_DD.containsKey(poolName_id)) {
                                                        html5ClientList = (ArrayList) htmlClientHash_DD.get(poolName_id);
                                                        if (html5ClientList != null && html5ClientList.size() > 0) {
                                                            double var = html5ClientList.size();
                                                            htmlClient = var;
                                                            htmlClientHash_DD.put(check_poolName, html5ClientList);
                                                        }
                                                    }
                                                    if (windowsClientHash_DD != null && windowsClientHash_DD.containsKey(poolName_id)) {
                                                        windowsClientList = (ArrayList) windowsClientHash_DD.get(poolName_id);
                                                        if (windowsClientList != null && windowsClientList.size() > 0) {
                                                            double var = windowsClientList.size();
                                                            windowsClient = var;
                                                            windowsClientHash_DD.put(check_poolName, windowsClientList);
                                                        }
                                                    }
                                                    if (OtherClientHash_DD != null && OtherClientHash_DD.containsKey(poolName_id)) {
                                                        otherClientList = (ArrayList) OtherClientHash_DD.get(poolName_id);
                                                        if (otherClientList != null && otherClientList.size() > 0) {
                                                            double var = otherClientList.size();
                                                            otherClient = var;
                                                            OtherClientHash_DD.put(check_poolName, otherClientList);
                                                        }
                                                    }
                                                    // agentPer is not rounded. For example, 1
                                                    // unreachable of 3 machines gives 33.333…, and 1 of
                                                    // 4 gives 25.0. It stays 0.0 when no machines were
                                                    // counted.
                                                    if (machines > 0) {
                                                        agentPer = agent_uri / machines * 100.0;
                                                    }
                                                    // entitled is 1.0 when either entitlement list was
                                                    // found. entitledCount is filled only when both were
                                                    // found, as their sum; for example, 3 local and 2
                                                    // global give 5.
                                                    if (globalUser > 0 || localUser > 0) {
                                                        entitled = 1.0;
                                                        if (localUser > 0 && globalUser > 0) {
                                                            double userCount = 0;
                                                            entitledCount = localUser + globalUser;
                                                        }
                                                    }
                                                    if (globalUser == 0 && localUser == 0) {
                                                        entitled = 0.0;
                                                    }
                                                    // Row layout, indexes 0 to 32: enabled, source,
                                                    // type, entitled, entitledCount, machines, then the
                                                    // twenty-one state counters from agent_uri to
                                                    // startup, then totSessions, pcoip, blast, rdpCount,
                                                    // active_desk and inactive_desk. The Total loop and
                                                    // any consumer read these by index, so the order
                                                    // must not change.
                                                    ArrayList info = new ArrayList();
                                                    info.add(new Double(poolEnabled));
                                                    info.add(new Double(poolSource));
                                                    info.add(new Double(poolTypeValue));
                                                    info.add(new Double(entitled));
                                                    info.add(new Double(entitledCount));
                                                    info.add(new Double(machines));
                                                    info.add(new Double(agent_uri));
                                                    info.add(new Double(provision));
                                                    info.add(new Double(available));
                                                    info.add(new Double(disabled));
                                                    info.add(new Double(ipInvalid));
                                                    info.add(new Double(reboot));
                                                    info.add(new Double(protocol));
                                                    info.add(new Double(domFail));
                                                    info.add(new Double(useErr));
                                                    info.add(new Double(cofigErr));
                                                    info.add(new Double(prvErr));
                                                    info.add(new Double(rdsErr));
                                                    info.add(new Double(connected));
                                                    info.add(new Double(disconncted));
                                                    info.add(new Double(unknown));
                                                    info.add(new Double(inprovision));
                                                    info.add(new Double(custom));
                                                    info.add(new Double(waiting));
                                                    info.add(new Double(delete));
                                                    info.add(new Double(maintain));
                                                    info.add(new Double(startup));
                                                    info.add(new Double(totSessions));
                                                    info.add(new Double(pcoip));
                                                    info.add(new Double(blast));
                                                    info.add(new Double(rdpCount));
                                                    info.add(new Double(active_desk));
                                                    info.add(new Double(inactive_desk));
                                                    // Indexes 33 to 39 are always seven entries, so
                                                    // later indexes stay fixed. RDS or TerminalService
                                                    // sources report -5.0 where other pools report the
                                                    // inactive and active percentages at 38 and 39. Both
                                                    // variants put spare, max and min at 35 to 37.
                                                    if (source != null && source.trim().length() > 0 && (source.equalsIgnoreCase("RDS") || source.trim().equalsIgnoreCase("TerminalService"))) {
                                                        info.add(new Double(-5.0));
                                                        info.add(new Double(-5.0));
                                                        info.add(new Double(poolSpare));
                                                        info.add(new Double(poolMax));
                                                        info.add(new Double(poolMin));
                                                        info.add(new Double(-5.0));
                                                        info.add(new Double(-5.0));
                                                    } else {
                                                        info.add(new Double(-5.0));
                                                        info.add(new Double(-5.0));
                                                        info.add(new Double(poolSpare));
                                                        info.add(new Double(poolMax));
                                                        info.add(new Double(poolMin));
                                                        info.add(new Double(inActivePer));
                                                        info.add(new Double(activePer));
                                                    }
                                                    // Index 40 holds enableProvision only when
                                                    // measureCount exceeds 40. Otherwise the row ends at
                                                    // 40 entries.
                                                    if (measureCount > 40) {
                                                        info.add(new Double(enableProvision));
                                                    }
                                                    // Indexes 41 to 69: assignProvision,
                                                    // assignment_type, count_feild, automatic_assign,
                                                    // vc_enable, the five extra state counters (46 to
                                                    // 50), the three power counts (51 to 53), localUser,
                                                    // globalUser, the three locations (56 to 58),
                                                    // brokered, resourced, unauthenticated, idle,
                                                    // unknown-protocol, provision_move (64),
                                                    // uniqueSessions (65), the three client types and
                                                    // agentPer (69).
                                                    if (measureCount > 41) {
                                                        info.add(new Double(assignProvision));
                                                        info.add(new Double(assignment_type));
                                                        info.add(new Double(count_feild));
                                                        info.add(new Double(automatic_assign));
                                                        info.add(new Double(vc_enable));
                                                        info.add(new Double(pstartup));
                                                        info.add(new Double(inprogress));
                                                        info.add(new Double(invalid));
                                                        info.add(new Double(disablePro));
                                                        info.add(new Double(inDisablePro));
                                                        if (poolType.equalsIgnoreCase("RDS")) {
                                                            info.add(new Double(-5.0));
                                                            info.add(new Double(-5.0));
                                                            info.add(new Double(-5.0));
                                                        } else {
                                                            info.add(new Double(power_on_state));
                                                            info.add(new Double(power_off_state));
                                                            info.add(new Double(suspended_state));
                                                        }
                                                        info.add(new Double(localUser));
                                                        info.add(new Double(globalUser));
                                                        info.add(new Double(internalLocation));
                                                        info.add(new Double(externalLocation));
                                                        info.add(new Double(unknownLocation));
                                                        info.add(new Double(brokeredRemote));
                                                        info.add(new Double(resourceRemote));
                                                        info.add(new Double(unauthenticate));
                                                        info.add(new Double(idleDuration));
                                                        info.add(new Double(unknownSessionCount));
                                                        info.add(new Double(provision_move));
                                                        info.add(new Double(uniqueSessions));
                                                        info.add(new Double(htmlClient));
                                                        info.add(new Double(windowsClient));
                                                        info.add(new Double(otherClient));
                                                        info.add(new Double(agentPer));
                                                    }
                                                    if (isDebugOn) {
                                                        System.err.println("[ " + entity + ":" + reportingName + " ] info_measure --> " + check_poolName + " measure --> " + info + " and size ->" + info.size());
                                                    }
                                                    // The row goes out under the display name and is
                                                    // also kept in totalHash for the Total row.
                                                    addNewMeasure(check_poolName, info);
                                                    totalHash.put(check_poolName, info);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // The Total is built only when at least one pool produced a row.
                            if (totalHash != null && totalHash.size() > 0) {
                                double total_machines = 0.0;
                                double total_agent_uri = 0.0;
                                double total_provision = 0.0;
                                double total_available = 0.0;
                                double total_disabled = 0.0;
                                double total_ipInvalid = 0.0;
                                double total_reboot = 0.0;
                                double total_protocol = 0.0;
                                double total_domFail = 0.0;
                                double total_useErr = 0.0;
                                double total_cofigErr = 0.0;
                                double total_prvErr = 0.0;
                                double total_rdsErr = 0.0;
                                double total_connected = 0.0;
                                double total_disconncted = 0.0;
                                double total_unknown = 0.0;
                                double total_inprovision = 0.0;
                                double total_custom = 0.0;
                                double total_waiting = 0.0;
                                double total_delete = 0.0;
                                double total_maintain = 0.0;
                                double total_startup = 0.0;
                                double total_sessions = 0.0;
                                double total_pcoip = 0.0;
                                double total_blast = 0.0;
                                double total_rdp = 0.0;
                                double total_active = 0.0;
                                double total_inactive = 0.0;
                                double total_activeApp = 0.0;
                                double total_inactiveApp = 0.0;
                                double total_pstartup = 0.0;
                                double total_inprogress = 0.0;
                                double total_invalid = 0.0;
                                double total_disablePro = 0.0;
                                double total_inDisablePro = 0.0;
                                double total_power_on = 0.0;
                                double total_power_off = 0.0;
                                double total_suspended = 0.0;
                                double total_internalLocation = 0.0;
                                double total_externalLocation = 0.0;
                                double total_unknownLocation = 0.0;
                                double total_brokeredRemote = 0.0;
                                double total_resourceRemote = 0.0;
                                double total_unauthenticate = 0.0;
                                double total_idleDuration = 0.0;
                                double total_unknownSession = 0.0;
                                double total_uniqueSessions = 0.0;
                                double total_htmlClient = 0.0;
                                double total_windowsClient = 0.0;
                                double total_otherClient = 0.0;
                                double total_agentPer = 0.0;
                                Enumeration poolTotalEnums = totalHash.keys();
                                while (poolTotalEnums.hasMoreElements()) {
                                    String pool_Id = (String) poolTotalEnums.nextElement();
                                    if (pool_Id != null && pool_Id.trim().length() != 0) {
                                        ArrayList poolInfo = (ArrayList) totalHash.get(pool_Id.trim());
                                        // Every row has at least 40 entries, since both variants
                                        // write indexes 0 to 39 before the optional parts. Indexes
                                        // 46 and above are read only when measureCount exceeds 41,
                                        // which is exactly when rows were given 70 entries.
                                        if (poolInfo != null && poolInfo.size() >= 40) {
                                            double machines = (Double) poolInfo.get(5);
                                            // Only positive values are added, so -5.0 defaults
                                            // never reduce a total. For example, pools with 4,
                                            // -5.0 and 6 machines give 10.
                                            if (machines > 0.0) {
                                                total_machines += machines;
                                            }
                                            double agent_uri = (Double) poolInfo.get(6);
                                            if (agent_uri > 0.0) {
                                                total_agent_uri += agent_uri;
                                            }
                                            double provision = (Double) poolInfo.get(7);
                                            if (provision > 0.0) {
                                                total_provision += provision;
                                            }
                                            double available = (Double) poolInfo.get(8);
                                            if (available > 0.0) {
                                                total_available += available;
                                            }
                                            double disabled = (Double) poolInfo.get(9);
                                            if (disabled > 0.0) {
                                                total_disabled += disabled;
                                            }
                                            double ipInvalid = (Double) poolInfo.get(10);
                                            if (ipInvalid > 0.0) {
                                                total_ipInvalid += ipInvalid;
                                            }
                                            double reboot = (Double) poolInfo.get(11);
                                            if (reboot > 0.0) {
                                                total_reboot += reboot;
                                            }
                                            double protocol = (Double) poolInfo.get(12);
                                            if (protocol > 0.0) {
                                                total_protocol += protocol;
                                            }
                                            double domFail = (Double) poolInfo.get(13);
                                            if (domFail > 0.0) {
                                                total_domFail += domFail;
                                            }
                                            double useErr = (Double) poolInfo.get(14);
                                            if (useErr > 0.0) {
                                                total_useErr += useErr;
                                            }
                                            double cofigErr = (Double) poolInfo.get(15);
                                            if (cofigErr > 0.0) {
                                                total_cofigErr += cofigErr;
                                            }
                                            double prvErr = (Double) poolInfo.get(16);
                                            if (prvErr > 0.0) {
                                                total_prvErr += prvErr;
                                            }
                                            double rdsErr = (Double) poolInfo.get(17);
                                            if (rdsErr > 0.0) {
                                                total_rdsErr += rdsErr;
                                            }
                                            double connected = (Double) poolInfo.get(18);
                                            if (connected > 0.0) {
                                                total_connected += connected;
                                            }
                                            double disconncted = (Double) poolInfo.get(19);
                                            if (disconncted > 0.0) {
                                                total_disconncted += disconncted;
                                            }
                                            double unknown = (Double) poolInfo.get(20);
                                            if (unknown > 0.0) {
                                                total_unknown += unknown;
                                            }
                                            double inprovision = (Double) poolInfo.get(21);
                                            if (inprovision > 0.0) {
                                                total_inprovision += inprovision;
                                            }
                                            double custom = (Double) poolInfo.get(22);
                                            if (custom > 0.0) {
                                                total_custom += custom;
                                            }
                                            double waiting = (Double) poolInfo.get(23);
                                            if (waiting > 0.0) {
                                                total_waiting += waiting;
                                            }
                                            double delete = (Double) poolInfo.get(24);
                                            if (delete > 0.0) {
                                                total_delete += delete;
                                            }
                                            double maintain = (Double) poolInfo.get(25);
                                            if (maintain > 0.0) {
                                                total_maintain += maintain;
                                            }
                                            double startup = (Double) poolInfo.get(26);
                                            if (startup > 0.0) {
                                                total_startup += startup;
                                            }
                                            double sessions = (Double) poolInfo.get(27);
                                            if (sessions > 0.0) {
                                                total_sessions += sessions;
                                            }
                                            double pcoip = (Double) poolInfo.get(28);
                                            if (pcoip > 0.0) {
                                                total_pcoip += pcoip;
                                            }
                                            double blast = (Double) poolInfo.get(29);
                                            if (blast > 0.0) {
                                                total_blast += blast;
                                            }
                                            double rdp = (Double) poolInfo.get(30);
                                            if (rdp > 0.0) {
                                                total_rdp += rdp;
                                            }
                                            double active = (Double) poolInfo.get(31);
                                            if (active > 0.0) {
                                                total_active += active;
                                            }
                                            double inactive = (Double) poolInfo.get(32);
                                            if (inactive > 0.0) {
                                                total_inactive += inactive;
                                            }
                                            // In this branch, indexes 33 and 34 always hold -5.0,
                                            // so these two totals stay 0.0.
                                            double activeAppCount = (Double) poolInfo.get(33);
                                            if (activeAppCount > 0.0) {
                                                total_activeApp += activeAppCount;
                                            }
                                            double inactiveAppCount = (Double) poolInfo.get(34);
                                            if (inactiveAppCount > 0.0) {
                                                total_inactiveApp += inactiveAppCount;
                                            }
                                            // Indexes 54 and 55 (entitled users) and 64 and 69 are
                                            // not summed. The entitled-user slots get -5.0 in the
                                            // Total, while provision_move and agentPer are
                                            // recomputed from the summed counters below.
                                            if (measureCount > 41) {
                                                double pstartup = (Double) poolInfo.get(46);
                                                if (pstartup > 0.0) {
                                                    total_pstartup += pstartup;
                                                }
                                                double inprogress = (Double) poolInfo.get(47);
                                                if (inprogress > 0.0) {
                                                    total_inprogress += inprogress;
                                                }
                                                double invalid = (Double) poolInfo.get(48);
                                                if (invalid > 0.0) {
                                                    total_invalid += invalid;
                                                }
                                                double disablePro = (Double) poolInfo.get(49);
                                                if (disablePro > 0.0) {
                                                    total_disablePro += disablePro;
                                                }
                                                double inDisablePro = (Double) poolInfo.get(50);
                                                if (inDisablePro > 0.0) {
                                                    total_inDisablePro += inDisablePro;
                                                }
                                                double power_on = (Double) poolInfo.get(51);
                                                if (power_on > 0.0) {
                                                    total_power_on += power_on;
                                                }
                                                double power_off = (Double) poolInfo.get(52);
                                                if (power_off > 0.0) {
                                                    total_power_off += power_off;
                                                }
                                                double suspended = (Double) poolInfo.get(53);
                                                if (suspended > 0.0) {
                                                    total_suspended += suspended;
                                                }
                                                double internalLocation = (Double) poolInfo.get(56);
                                                if (internalLocation > 0.0) {
                                                    total_internalLocation += internalLocation;
                                                }
                                                double externalLocation = (Double) poolInfo.get(57);
                                                if (externalLocation > 0.0) {
                                                    total_externalLocation += externalLocation;
                                                }
                                                double unknownLocation = (Double) poolInfo.get(58);
                                                if (unknownLocation > 0.0) {
                                                    total_unknownLocation += unknownLocation;
                                                }
                                                double brokeredRemote = (Double) poolInfo.get(59);
                                                if (brokeredRemote > 0.0) {
                                                    total_brokeredRemote += brokeredRemote;
                                                }
                                                double resourceRemote = (Double) poolInfo.get(60);
                                                if (resourceRemote > 0.0) {
                                                    total_resourceRemote += resourceRemote;
                                                }
                                                double unauthenticate = (Double) poolInfo.get(61);
                                                if (unauthenticate > 0.0) {
                                                    total_unauthenticate += unauthenticate;
                                                }
                                                double idleDuration = (Double) poolInfo.get(62);
                                                if (idleDuration > 0.0) {
                                                    total_idleDuration += idleDuration;
                                                }
                                                double unknownSessionCount = (Double) poolInfo.get(63);
                                                if (unknownSessionCount > 0.0) {
                                                    total_unknownSession += unknownSessionCount;
                                                }
                                                double uniqueSessions = (Double) poolInfo.get(65);
                                                if (uniqueSessions > 0.0) {
                                                    total_uniqueSessions += uniqueSessions;
                                                }
                                                double htmlClient = (Double) poolInfo.get(66);
                                                if (htmlClient > 0.0) {
                                                    total_htmlClient += htmlClient;
                                                }
                                                double windowsClient = (Double) poolInfo.get(67);
                                                if (windowsClient > 0.0) {
                                                    total_windowsClient += windowsClient;
                                                }
                                                double otherClient = (Double) poolInfo.get(68);
                                                if (otherClient > 0.0) {
                                                    total_otherClient += otherClient;
                                                }
                                            }
                                        }
                                    }
                                }
                                double total_poolAvail_move = 0.0;
                                double total_poolProv_move = 0.0;
                                // Summing the thirteen problem counters over all pools gives the
                                // same value as adding the per-pool provision_move figures,
                                // because each counter is non-negative.
                                double total_provision_move = total_disabled + total_agent_uri + total_ipInvalid + total_reboot + total_protocol + total_domFail + total_useErr + total_cofigErr + total_prvErr + total_rdsErr + total_connected + total_disconncted + total_unknown;
                                // The Total percentage is weighted by machines, not an average of
                                // pool percentages. Pools with 1 of 4 and 0 of 6 unreachable give
                                // 10.0, not 12.5.
                                if (total_machines > 0.0) {
                                    total_agentPer = total_agent_uri * 100.0 / total_machines;
                                }
                                ArrayList totalInfo = new ArrayList();
                                // The first five entries are pool attributes that are not summed,
                                // so the Total reports -5.0 for them.
                                totalInfo.add(new Double(-5.0));
                                totalInfo.add(new Double(-5.0));
                                totalInfo.add(new Double(-5.0));
                                totalInfo.add(new Double(-5.0));
                                totalInfo.add(new Double(-5.0));
                                totalInfo.add(new Double(total_machines));
                                totalInfo.add(new Double(total_agent_uri));
                                totalInfo.add(new Double(total_provision));
                                totalInfo.add(new Double(total_available));
                                totalInfo.add(new Double(total_disabled));
                                totalInfo.add(new Double(total_ipInvalid));
                                totalInfo.add(new Double(total_reboot));
                                totalInfo.add(new Double(total_protocol));
                                totalInfo.add(new Double(total_domFail));
                                totalInfo.add(new Double(total_useErr));
                                totalInfo.add(new Double(total_cofigErr));
                                totalInfo.add(new Double(total_prvErr));
                                totalInfo.add(new Double(total_rdsErr));
                                totalInfo.add(new Double(total_connected));
                                totalInfo.add(new Double(total_disconncted));
                                totalInfo.add(new Double(total_unknown));
                                totalInfo.add(new Double(total_inprovision));
                                totalInfo.add(new Double(total_custom));
                                totalInfo.add(new Double(total_waiting));
                                totalInfo.add(new Double(total_delete));
                                totalInfo.add(new Double(total_maintain));
                                totalInfo.add(new Double(total_startup));
                                totalInfo.add(new Double(total_sessions));
                                totalInfo.add(new Double(total_pcoip));
                                totalInfo.add(new Double(total_blast));
                                totalInfo.add(new Double(total_rdp));
                                totalInfo.add(new Double(total_active));
                                totalInfo.add(new Double(total_inactive));
                                totalInfo.add(new Double(total_activeApp));
                                totalInfo.add(new Double(total_inactiveApp));
                                // Indexes 35 to 39 (spare, max, min and the two percentages) are
                                // -5.0 in the Total.
                                totalInfo.add(new Double(-5.0));
                                totalInfo.add(new Double(-5.0));
                                totalInfo.add(new Double(-5.0));
                                totalInfo.add(new Double(-5.0));
                                totalInfo.add(new Double(-5.0));
                                if (measureCount > 40) {
                                    totalInfo.add(new Double(-5.0));
                                }
                                // This mirrors the per-pool block from index 41. The five
                                // attribute slots and the two entitled-user slots are -5.0; the
                                // counters, locations, session flags, client types, provision_move
                                // and agentPer are totals.
                                if (measureCount > 41) {
                                    totalInfo.add(new Double(-5.0));
                                    totalInfo.add(new Double(-5.0));
                                    totalInfo.add(new Double(-5.0));
                                    totalInfo.add(new Double(-5.0));
                                    totalInfo.add(new Double(-5.0));
                                    totalInfo.add(new Double(total_pstartup));
                                    totalInfo.add(new Double(total_inprogress));
                                    totalInfo.add(new Double(total_invalid));
                                    totalInfo.add(new Double(total_disablePro));
                                    totalInfo.add(new Double(total_inDisablePro));
                                    totalInfo.add(new Double(total_power_on));
                                    totalInfo.add(new Double(total_power_off));
                                    totalInfo.add(new Double(total_suspended));
                                    totalInfo.add(new Double(-5.0));
                                    totalInfo.add(new Double(-5.0));
                                    totalInfo.add(new Double(total_internalLocation));
                                    totalInfo.add(new Double(total_externalLocation));
                                    totalInfo.add(new Double(total_unknownLocation));
                                    totalInfo.add(new Double(total_brokeredRemote));
                                    totalInfo.add(new Double(total_resourceRemote));
                                    totalInfo.add(new Double(total_unauthenticate));
                                    totalInfo.add(new Double(total_idleDuration));
                                    totalInfo.add(new Double(total_unknownSession));
                                    totalInfo.add(new Double(total_provision_move));
                                    totalInfo.add(new Double(total_uniqueSessions));
                                    totalInfo.add(new Double(total_htmlClient));
                                    totalInfo.add(new Double(total_windowsClient));
                                    totalInfo.add(new Double(total_otherClient));
                                    totalInfo.add(new Double(total_agentPer));
                                }
                                if (isDebugOn) {
                                    System.out.println("[" + entity + "] total measures ==>" + totalInfo + " and size ->" + totalInfo.size());
                                }
                                // The Total row is reported under the fixed name "Total" after all
                                // pool rows.
                                addNewMeasure("Total", totalInfo);
                            }
                            return;
                        }
                        System.err.println("[" + entity + "] [" + reportingName + "]  jsonobj null..");
                        return;
                    }
                    System.out.println("[" + entity + "] [" + reportingName + "] DesktopSummanyView string table is empty. so it will return !!!");
                    return;
                }
                System.out.println("[" + entity + "] [" + reportingName + "] DesktopSummanyView table is empty. so it will return !!!");
                return;
            }
            // The measureHash branch reads #-separated text lines rather than JSON. One pool per
            // line comes from the "PODPools:" entry, and the other entries listed below supply
            // users, machines and sessions.
            if (measureHash != null && measureHash.size() != 0 && measureHash.containsKey("PODPools:" + reportingName)) {
                ArrayList resultList = (ArrayList) measureHash.get("PODPools:" + reportingName);
                // getEntitledUsers turns the entitlement lines into a map that is looked up by
                // pool id below.
                if (measureHash.containsKey("PODPoolEnt:" + reportingName)) {
                    ArrayList userList = (ArrayList) measureHash.get("PODPoolEnt:" + reportingName);
                    if (userList != null && userList.size() > 0) {
                        User_Hash = getEntitledUsers(userList);
                    }
                }
                // getDesktopDetails turns the desktop lines into a map from pool id to machine
                // lines with at least ten #-separated fields.
                if (measureHash.containsKey("PODDesktop:" + reportingName)) {
                    ArrayList desktopList = (ArrayList) measureHash.get("PODDesktop:" + reportingName);
                    if (desktopList != null && desktopList.size() > 0) {
                        TotDesktopHash = getDesktopDetails(desktopList);
                    }
                }
                // The pool-usage map is passed to getTotalSessions for each machine with a user
                // id. It holds the session lines that fill the per-pool session lists.
                if (measureHash.containsKey("PODPoolUsage:" + reportingName)) {
                    ArrayList poolusageList = (ArrayList) measureHash.get("PODPoolUsage:" + reportingName);
                    if (poolusageList != null && poolusageList.size() > 0) {
                        TotPoolUsageHash = getPoolUsageDetails(poolusageList);
                    }
                }
                // The stored date pattern is copied before getTotalSessions rewrites it.
                // getTotalSessions keeps the rewritten form in the field for the rest of the run.
                if (measureHash.containsKey("DateFormat:" + reportingName)) {
                    DateFormtStr = (String) measureHash.get("DateFormat:" + reportingName);
                }
                // Maps a session id to its last known protocol. It is used for disconnected
                // sessions, whose current protocol field is not relied on.
                if (previousHash != null && previousHash.containsKey("PreviousSessions:" + reportingName)) {
                    conncted_disconncted = (Hashtable) previousHash.get("PreviousSessions:" + reportingName);
                }
                if (isDebugOn) {
                    System.out.println("[" + entity + ":" + reportingName + "] total pools resultList --> " + resultList);
                    System.out.println("[" + entity + ":" + reportingName + "] entitled users  User_hash --> " + User_Hash);
                    System.out.println("[" + entity + ":" + reportingName + "] total desktop details TotDesktopHash --> " + TotDesktopHash);
                    System.out.println("[" + entity + ":" + reportingName + "] Pool usage details TotPoolUsageHash --> " + TotPoolUsageHash);
                    System.out.println("[" + entity + ":" + reportingName + "] Date format value DateFormtStr  --> " + DateFormtStr);
                    System.out.println("[" + entity + ":" + reportingName + "] conncted and disconnected hash  --> " + conncted_disconncted);
                }
                Hashtable totalHash = new Hashtable();
                int size = resultList.size();
                // Each pool line is handled independently. A malformed line only prints a message,
                // but an exception anywhere still ends the whole run.
                for (int i = 0; i < size; i++) {
                    activeDesktop = new ArrayList();
                    inActiveDesktop = new ArrayList();
                    activeApp = new ArrayList();
                    inActiveApp = new ArrayList();
                    pcoipSession = new ArrayList();
                    blastSession = new ArrayList();
                    rdpSession = new ArrayList();
                    totRemote_list = new ArrayList();
                    totDesktop_list = new ArrayList();
                    double poolEnabled = -5.0;
                    double poolTypeValue = -5.0;
                    double entitledUsers = -5.0;
                    double userCount = -5.0;
                    double machines = 0.0;
                    double active_desk = 0.0;
                    double totSessions = 0.0;
                    double inactive_desk = 0.0;
                    double active_app = 0.0;
                    double inactive_app = 0.0;
                    double pcoip = 0.0;
                    double blast = 0.0;
                    double rdpCount = 0.0;
                    double provision = 0.0;
                    double agent_uri = 0.0;
                    double available = 0.0;
                    double disabled = 0.0;
                    double ipInvalid = 0.0;
                    double reboot = 0.0;
                    double protocol = 0.0;
                    double domFail = 0.0;
                    double useErr = 0.0;
                    double cofigErr = 0.0;
                    double prvErr = 0.0;
                    double rdsErr = 0.0;
                    double connected = 0.0;
                    double disconncted = 0.0;
                    double unknown = 0.0;
                    double inprovision = 0.0;
                    double custom = 0.0;
                    double waiting = 0.0;
                    double delete = 0.0;
                    double maintain = 0.0;
                    double startup = 0.0;
                    double poolSpare = -5.0;
                    double poolMin = -5.0;
                    double poolMax = -5.0;
                    double poolSource = -5.0;
                    double inActivePer = -5.0;
                    double activePer = -5.0;
                    double enableProvision = -5.0;
                    double agentPer = 0.0;
                    String poolListinfo = (String) resultList.get(i);
                    if (poolListinfo != null && poolListinfo.trim().length() != 0) {
                        poolListinfo = poolListinfo.trim();
                        // StringTokenizer treats adjacent # characters as one delimiter, so an
                        // empty field shifts later fields left and can bring the count below the
                        // eleven required.
                        StringTokenizer st = new StringTokenizer(poolListinfo, "#");
                        int tokenCount = st.countTokens();
                        if (tokenCount < 11) {
                            System.out.println("[" + entity + ":" + reportingName + " ] token count less then 11 for the pooltype= >" + poolListinfo);
                        } else {
                            // Token order: pool id, skipped, enabled, skipped, source, skipped,
                            // type, spare, max, min, provisioning-enabled. Tokens beyond the
                            // eleventh are ignored.
                            String poolId = st.nextToken();
                            if (poolId != null && poolId.trim().length() != 0) {
                                poolId = poolId.trim();
                                st.nextToken();
                                String enabled = st.nextToken();
                                st.nextToken();
                                String source = st.nextToken();
                                st.nextToken();
                                String type = st.nextToken();
                                String spareString = st.nextToken();
                                String maxString = st.nextToken();
                                String minString = st.nextToken();
                                String provisionEnableString = st.nextToken();
                                // Same mapping as the API branch: "true" gives 1.0, and any other
                                // non-blank token gives 0.0.
                                if (enabled != null && enabled.length() > 0) {
                                    if (enabled.trim().equalsIgnoreCase("true")) {
                                        poolEnabled = 1.0;
                                    } else {
                                        poolEnabled = 0.0;
                                    }
                                }
                                // source uses the same numbering as the API branch, 1.0 to 5.0,
                                // with any unrecognised value giving 5.0.
                                if (source != null && source.length() > 0) {
                                    source = source.trim();
                                    if (source.equalsIgnoreCase("RDS") || source.equalsIgnoreCase("TerminalService")) {
                                        poolSource = 1.0;
                                    } else if (source.equalsIgnoreCase("INSTANT_CLONE_ENGINE")) {
                                        poolSource = 2.0;
                                    } else if (source.equalsIgnoreCase("VIEW_COMPOSER")) {
                                        poolSource = 3.0;
                                    } else if (source.equalsIgnoreCase("VIRTUAL_CENTER")) {
                                        poolSource = 4.0;
                                    } else {
                                        poolSource = 5.0;
                                    }
                                }
                                if (type != null && type.trim().length() > 0) {
                                    if (type.equalsIgnoreCase("RDS")) {
                                        poolTypeValue = 1.0;
                                    } else if (type.equalsIgnoreCase("MANUAL")) {
                                        poolTypeValue = 2.0;
                                    } else if (type.equalsIgnoreCase("AUTOMATED")) {
                                        poolTypeValue = 3.0;
                                    }
                                }
                                // Spare, max and min are converted from text with
                                // EgLangInfo.getDoubleValue. Unlike the API branch, they are read
                                // for every pool type.
                                if (spareString != null && spareString.length() > 0) {
                                    double var = EgLangInfo.getDoubleValue(spareString.trim());
                                    poolSpare = var;
                                }
                                if (maxString != null && maxString.length() > 0) {
                                    double var = EgLangInfo.getDoubleValue(maxString.trim());
                                    poolMax = var;
                                }
                                if (minString != null && minString.length() > 0) {
                                    double var = EgLangInfo.getDoubleValue(minString.trim());
                                    poolMin = var;
                                }
                                // The provisioning flag counts only for AUTOMATED pools and only
                                // for the exact words true or false, ignoring case.
                                if (poolTypeValue == 3.0 && provisionEnableString != null && provisionEnableString.trim().length() > 0) {
                                    provisionEnableString = provisionEnableString.trim();
                                    if (provisionEnableString.equalsIgnoreCase("true")) {
                                        enableProvision = 1.0;
                                    } else if (provisionEnableString.equalsIgnoreCase("false")) {
                                        enableProvision = 0.0;
                                    }
                                }
                                double entitled;
                                // A pool id present in the user map gives entitled 1.0, even with
                                // an empty list, in which case userCount is 0.0. An absent pool id
                                // gives entitled 0.0 and leaves userCount at -5.0.
                                if (User_Hash != null && User_Hash.size() > 0 && User_Hash.containsKey(poolId)) {
                                    ArrayList users_list = (ArrayList) User_Hash.get(poolId);
                                    if (users_list == null) {
                                        users_list = new ArrayList();
                                    }
                                    entitled = 1.0;
                                    double var = users_list.size();
                                    userCount = var;
                                    totalEntitledUsers_DD.put(poolId, users_list);
                                } else {
                                    entitled = 0.0;
                                }
                                // Machine lines are looked up by the same pool id that names the
                                // row.
                                if (TotDesktopHash != null && TotDesktopHash.size() > 0 && TotDesktopHash.containsKey(poolId)) {
                                    ArrayList tocmachineList = (ArrayList) TotDesktopHash.get(poolId);
                                    if (tocmachineList == null) {
                                        tocmachineList = new ArrayList();
                                    }
                                    int poolSize = tocmachineList.size();
                                    for (int l = 0; l < poolSize; l++) {
                                        String machinedetails = (String) tocmachineList.get(l);
                                        if (machinedetails != null && machinedetails.trim().length() != 0) {
                                            machinedetails = machinedetails.trim();
                                            StringTokenizer sst = new StringTokenizer(machinedetails, "#");
                                            // A machine line needs ten tokens: farm id, machine
                                            // id, machine name, address, host name, agent version,
                                            // OS name, user id, a skipped field, then the state.
                                            if (sst.countTokens() < 10) {
                                                System.out.println("[" + entity + " ] If token count is less than 10. so it will continue for the line =>" + machinedetails);
                                            } else {
                                                String farmId = sst.nextToken();
                                                String machineID = sst.nextToken();
                                                String machineName = sst.nextToken();
                                                String ipAdress = sst.nextToken();
                                                String hostName = sst.nextToken();
                                                String agentVersion = sst.nextToken();
                                                String osName = sst.nextToken();
                                                String userID = sst.nextToken();
                                                sst.nextToken();
                                                String imageState = sst.nextToken();
                                                if (sst.countTokens() > 10) {
                                                    sst.nextToken();
                                                    sst.nextToken();
                                                }
                                                // A blank state becomes "-", which matches no
                                                // branch. The machine is still added to
                                                // totDesktop_list and counted.
                                                if (imageState == null || imageState.trim().length() == 0) {
                                                    imageState = "-";
                                                }
                                                // The user id is the first argument of
                                                // getTotalSessions, which compares it with the keys
                                                // of TotPoolUsageHash and appends the matching
                                                // sessions to this pool's working lists.
                                                if (userID != null && userID.trim().length() > 0) {
                                                    getTotalSessions(userID.trim(), TotPoolUsageHash, type, conncted_disconncted);
                                                }
                                                // The seven-field line stored in the state and
                                                // machine tables, keyed by pool id rather than
                                                // display name.
                                                String machineInfo = farmId + "~!~" + machineID + "~!~" + machineName + "~!~" + ipAdress + "~!~" + hostName + "~!~" + agentVersion + "~!~" + osName;
                                                // This chain accepts only one spelling per state.
                                                // The AGENT_ERR_ and alternative spellings handled
                                                // in the API branch, and the five extra states, fall
                                                // through and are counted only as machines.
                                                if (imageState.equalsIgnoreCase("AGENT_UNREACHABLE")) {
                                                    agent_uri++;
                                                    if (Agent_Unreach_state_DD != null && Agent_Unreach_state_DD.containsKey(poolId)) {
                                                        ArrayList resultList1 = (ArrayList) Agent_Unreach_state_DD.get(poolId);
                                                        if (resultList1 == null) {
                                                            resultList1 = new ArrayList();
                                                        }
                                                        resultList1.add(machineInfo);
                                                        Agent_Unreach_state_DD.put(poolId, resultList1);
                                                    } else {
                                                        ArrayList resultList1 = new ArrayList();
                                                        resultList1.add(machineInfo);
                                                        Agent_Unreach_state_DD.put(poolId, resultList1);
                                                    }
                                                } else if (imageState.equalsIgnoreCase("PROVISIONED")) {
                                                    provision++;
                                                    if (Provision_state_DD != null && Provision_state_DD.containsKey(poolId)) {
                                                        ArrayList resultList1 = (ArrayList) Provision_state_DD.get(poolId);
                                                        if (resultList1 == null) {
                                                            resultList1 = new ArrayList();
                                                        }
                                                        resultList1.add(machineInfo);
                                                        Provision_state_DD.put(poolId, resultList1);
                                                    } else {
                                                        ArrayList resultList1 = new ArrayList();
                                                        resultList1.add(machineInfo);
                                                        Provision_state_DD.put(poolId, resultList1);
                                                    }
                                                } else if (imageState.equalsIgnoreCase("AVAILABLE")) {
                                                    available++;
                                                    if (Avail_state_DD != null && Avail_state_DD.containsKey(poolId)) {
                                                        ArrayList resultList1 = (ArrayList) Avail_state_DD.get(poolId);
                                                        if (resultList1 == null) {
                                                            resultList1 = new ArrayList();
                                                        }
                                                        resultList1.add(machineInfo);
                                                        Avail_state_DD.put(poolId, resultList1);
                                                    } else {
                                                        ArrayList resultList1 = new ArrayList();
                                                        resultList1.add(machineInfo);
                                                        Avail_state_DD.put(poolId, resultList1);
                                                    }
                                                } else if (imageState.equalsIgnoreCase("AGENT_DISABLED")) {
                                                    disabled++;
                                                    if (Disable_state_DD != null && Disable_state_DD.containsKey(poolId)) {
                                                        ArrayList resultList1 = (ArrayList) Disable_state_DD.get(poolId);
                                                        if (resultList1 == null) {
                                                            resultList1 = new ArrayList();
                                                        }
                                                        resultList1.add(machineInfo);
                                                        Disable_state_DD.put(poolId, resultList1);
                                                    } else {
                                                        ArrayList resultList1 = new ArrayList();
                                                        resultList1.add(machineInfo);
                                                        Disable_state_DD.put(poolId, resultList1);
                                                    }
                                                } else if (imageState.equalsIgnoreCase("INVALID_IP")) {
                                                    ipInvalid++;
                                                    if (Invalid_ip_state_DD != null && Invalid_ip_state_DD.containsKey(poolId)) {
                                                        ArrayList resultList1 = (ArrayList) Invalid_ip_state_DD.get(poolId);
                                                        if (resultList1 == null) {
                                                            resultList1 = new ArrayList();
                                                        }
                                                        resultList1.add(machineInfo);
                                                        Invalid_ip_state_DD.put(poolId, resultList1);
                                                    } else {
                                                        ArrayList resultList1 = new ArrayList();
                                                        resultList1.add(machineInfo);
                                                        Invalid_ip_state_DD.put(poolId, resultList1);
                                                    }
                                                } else if (imageState.equalsIgnoreCase("AGENT_NEEDS_REBOOT")) {
                                                    reboot++;
                                                    if (Reboot_state_DD != null && Reboot_state_DD.containsKey(poolId)) {
                                                        ArrayList resultList1 = (ArrayList) Reboot_state_DD.get(poolId);
                                                        if (resultList1 == null) {
                                                            resultList1 = new ArrayList();
                                                        }
                                                        resultList1.add(machineInfo);
                                                        Reboot_state_DD.put(poolId, resultList1);
                                                    } else {
                                                        ArrayList resultList1 = new ArrayList();
                                                        resultList1.add(machineInfo);
                                                        Reboot_state_DD.put(poolId, resultList1);
                                                    }
                                                } else if (imageState.equalsIgnoreCase("PROTOCOL_FAILURE")) {
                                                    protocol++;
                                                    if (Protocol_fail_state_DD != null && Protocol_fail_state_DD.containsKey(poolId)) {
                                                        ArrayList resultList1 = (ArrayList) Protocol_fail_state_DD.get(poolId);
                                                        if (resultList1 == null) {
                                                            resultList1 = new ArrayList();
                                                        }
                                                        resultList1.add(machineInfo);
                                                        Protocol_fail_state_DD.put(poolId, resultList1);
                                                    } else {
                                                        ArrayList resultList1 = new ArrayList();
                                                        resultList1.add(machineInfo);
                                                        Protocol_fail_state_DD.put(poolId, resultList1);
                                                    }
                                                } else if (imageState.equalsIgnoreCase("DOMAIN_FAILURE")) {
                                                    domFail++;
                                                    if (Domain_fail_state_DD != null && Domain_fail_state_DD.containsKey(poolId)) {
                                                        ArrayList resultList1 = (ArrayList) Domain_fail_state_DD.get(poolId);
                                                        if (resultList1 == null) {
                                                            resultList1 = new ArrayList();
                                                        }
                                                        resultList1.add(machineInfo);
                                                        Domain_fail_state_DD.put(poolId, resultList1);
                                                    } else {
                                                        ArrayList resultList1 = new ArrayList();
                                                        resultList1.add(machineInfo);
                                                        Domain_fail_state_DD.put(poolId, resultList1);
                                                    }
                                                } else if (imageState.equalsIgnoreCase("ALREADY_USED")) {
                                                    useErr++;
                                                    if (Already_use_state_DD != null && Already_use_state_DD.containsKey(poolId)) {
                                                        ArrayList resultList1 = (ArrayList) Already_use_state_DD.get(poolId);
                                                        if (resultList1 == null) {
                                                            resultList1 = new ArrayList();
                                                        }
                                                        resultList1.add(machineInfo);
                                                        Already_use_state_DD.put(poolId, resultList1);
                                                    } else {
                                                        ArrayList resultList1 = new ArrayList();
                                                        resultList1.add(machineInfo);
                                                        Already_use_state_DD.put(poolId, resultList1);
                                                    }
                                                } else if (imageState.equalsIgnoreCase("CONFIGURATIOIN_ERROR")) {
                                                    cofigErr++;
                                                    if (Config_error_state_DD != null && Config_error_state_DD.containsKey(poolId)) {
                                                        ArrayList resultList1 = (ArrayList) Config_error_state_DD.get(poolId);
                                                        if (resultList1 == null) {
                                                            resultList1 = new ArrayList();
                                                        }
                                                        resultList1.add(machineInfo);
                                                        Config_error_state_DD.put(poolId, resultList1);
                                                    } else {
                                                        ArrayList resultList1 = new ArrayList();
                                                        resultList1.add(machineInfo);
                                                        Config_error_state_DD.put(poolId, resultList1);
                                                    }
                                                } else if (imageState.equalsIgnoreCase("PROVISIONING_ERROR")) {
                                                    prvErr++;
                                                    if (Prov_error_state_DD != null && Prov_error_state_DD.containsKey(poolId)) {
                                                        ArrayList resultList1 = (ArrayList) Prov_error_state_DD.get(poolId);
                                                        if (resultList1 == null) {
                                                            resultList1 = new ArrayList();
                                                        }
                                                        resultList1.add(machineInfo);
                                                        Prov_error_state_DD.put(poolId, resultList1);
                                                    } else {
                                                        ArrayList resultList1 = new ArrayList();
                                                        resultList1.add(machineInfo);
                                                        Prov_error_state_DD.put(poolId, resultList1);
                                                    }
                                                } else if (imageState.equalsIgnoreCase("ERROR")) {
                                                    rdsErr++;
                                                    if (Error_state_DD != null && Error_state_DD.containsKey(poolId)) {
                                                        ArrayList resultList1 = (ArrayList) Error_state_DD.get(poolId);
                                                        if (resultList1 == null) {
                                                            resultList1 = new ArrayList();
                                                        }
                                                        resultList1.add(machineInfo);
                                                        Error_state_DD.put(poolId, resultList1);
                                                    } else {
                                                        ArrayList resultList1 = new ArrayList();
                                                        resultList1.add(machineInfo);
                                                        Error_state_DD.put(poolId, resultList1);
                                                    }
                                                } else if (imageState.equalsIgnoreCase("UNASSIGNED_USER_CONNECTED")) {
                                                    connected++;
                                                    if (User_conn_state_DD != null && User_conn_state_DD.containsKey(poolId)) {
                                                        ArrayList resultList1 = (ArrayList) User_conn_state_DD.get(poolId);
                                                        if (resultList1 == null) {
                                                            resultList1 = new ArrayList();
                                                        }
                                                        resultList1.add(machineInfo);
                                                        User_conn_state_DD.put(poolId, resultList1);
                                                    } else {
                                                        ArrayList resultList1 = new ArrayList();
                                                        resultList1.add(machineInfo);
                                                        User_conn_state_DD.put(poolId, resultList1);
                                                    }
                                                } else if (imageState.equalsIgnoreCase("UNASSIGNED_USER_DISCONNECTED")) {
                                                    disconncted++;
                                                    if (User_dis_state_DD != null && User_dis_state_DD.containsKey(poolId)) {
                                                        ArrayList resultList1 = (ArrayList) User_dis_state_DD.get(poolId);
                                                        if (resultList1 == null) {
                                                            resultList1 = new ArrayList();
                                                        }
                                                        resultList1.add(machineInfo);
                                                        User_dis_state_DD.put(poolId, resultList1);
                                                    } else {
                                                        ArrayList resultList1 = new ArrayList();
                                                        resultList1.add(machineInfo);
                                                        User_dis_state_DD.put(poolId, resultList1);
                                                    }
                                                } else if (imageState.equalsIgnoreCase("UNKNOWN")) {
                                                    unknown++;
                                                    if (Unknown_state_DD != null && Unknown_state_DD.containsKey(poolId)) {
                                                        ArrayList resultList1 = (ArrayList) Unknown_state_DD.get(poolId);
                                                        if (resultList1 == null) {
                                                            resultList1 = new ArrayList();
                                                        }
                                                        resultList1.add(machineInfo);
                                                        Unknown_state_DD.put(poolId, resultList1);
                                                    } else {
                                                        ArrayList resultList1 = new ArrayList();
                                                        resultList1.add(machineInfo);
                                                        Unknown_state_DD.put(poolId, resultList1);
                                                    }
                                                } else if (imageState.equalsIgnoreCase("PROVISIONING")) {
                                                    inprovision++;
                                                    if (Provisioning_state_DD != null && Provisioning_state_DD.containsKey(poolId)) {
                                                        ArrayList resultList1 = (ArrayList) Provisioning_state_DD.get(poolId);
                                                        if (resultList1 == null) {
                                                            resultList1 = new ArrayList();
                                                        }
                                                        resultList1.add(machineInfo);
                                                        Provisioning_state_DD.put(poolId, resultList1);
                                                    } else {
                                                        ArrayList resultList1 = new ArrayList();
                                                        resultList1.add(machineInfo);
                                                        Provisioning_state_DD.put(poolId, resultList1);
                                                    }
                                                } else if (imageState.equalsIgnoreCase("CUSTOMISING")) {
                                                    custom++;
                                                    if (Custom_state_DD != null && Custom_state_DD.containsKey(poolId)) {
                                                        ArrayList resultList1 = (ArrayList) Custom_state_DD.get(poolId);
                                                        if (resultList1 == null) {
                                                            resultList1 = new ArrayList();
                                                        }
                                                        resultList1.add(machineInfo);
                                                        Custom_state_DD.put(poolId, resultList1);
                                                    } else {
                                                        ArrayList resultList1 = new ArrayList();
                                                        resultList1.add(machineInfo);
                                                        Custom_state_DD.put(poolId, resultList1);
                                                    }
                                                } else if (imageState.equalsIgnoreCase("WAITING_FOR_AGENT")) {
                                                    waiting++;
                                                    if (Waiting_state_DD != null && Waiting_state_DD.containsKey(poolId)) {
                                                        ArrayList resultList1 = (ArrayList) Waiting_state_DD.get(poolId);
                                                        if (resultList1 == null) {
                                                            resultList1 = new ArrayList();
                                                        }
                                                        resultList1.add(machineInfo);
                                                        Waiting_state_DD.put(poolId, resultList1);
                                                    } else {
                                                        ArrayList resultList1 = new ArrayList();
                                                        resultList1.add(machineInfo);
                                                        Waiting_state_DD.put(poolId, resultList1);
                                                    }
                                                } else if (imageState.equalsIgnoreCase("DELETING")) {
                                                    delete++;
                                                    if (Delete_state_DD != null && Delete_state_DD.containsKey(poolId)) {
                                                        ArrayList resultList1 = (ArrayList) Delete_state_DD.get(poolId);
                                                        if (resultList1 == null) {
                                                            resultList1 = new ArrayList();
                                                        }
                                                        resultList1.add(machineInfo);
                                                        Delete_state_DD.put(poolId, resultList1);
                                                    } else {
                                                        ArrayList resultList1 = new ArrayList();
                                                        resultList1.add(machineInfo);
                                                        Delete_state_DD.put(poolId, resultList1);
                                                    }
                                                } else if (imageState.equalsIgnoreCase("MAINTENANCE")) {
                                                    maintain++;
                                                    if (Maintain_state_DD != null && Maintain_state_DD.containsKey(poolId)) {
                                                        ArrayList resultList1 = (ArrayList) Maintain_state_DD.get(poolId);
                                                        if (resultList1 == null) {
                                                            resultList1 = new ArrayList();
                                                        }
                                                        resultList1.add(machineInfo);
                                                        Maintain_state_DD.put(poolId, resultList1);
                                                    } else {
                                                        ArrayList resultList1 = new ArrayList();
                                                        resultList1.add(machineInfo);
                                                        Maintain_state_DD.put(poolId, resultList1);
                                                    }
                                                } else if (imageState.equalsIgnoreCase("STARTUP")) {
                                                    startup++;
                                                    if (Startup_state_DD != null && Startup_state_DD.containsKey(poolId)) {
                                                        ArrayList resultList1 = (ArrayList) Startup_state_DD.get(poolId);
                                                        if (resultList1 == null) {
                                                            resultList1 = new ArrayList();
                                                        }
                                                        resultList1.add(machineInfo);
                                                        Startup_state_DD.put(poolId, resultList1);
                                                    } else {
                                                        ArrayList resultList1 = new ArrayList();
                                                        resultList1.add(machineInfo);
                                                        Startup_state_DD.put(poolId, resultList1);
                                                    }
                                                }
                                                // Every line with ten tokens is counted, whether or
                                                // not its state matched a branch, so machines can
                                                // exceed the sum of the state counters.
                                                totDesktop_list.add(machineInfo);
                                            }
                                        }
                                    }
                                }
                                // machines comes only from the machine lines. It stays 0.0 for a
                                // pool with none, which also leaves both percentages at -5.0.
                                if (totDesktop_list != null && totDesktop_list.size() > 0) {
                                    double var = totDesktop_list.size();
                                    machines = var;
                                    totalDesktops_DD.put(poolId, totDesktop_list);
                                }
                                // These lists were filled by getTotalSessions during the machine
                                // loop and are now filed under the pool id.
                                if (activeDesktop != null && activeDesktop.size() > 0) {
                                    double var = activeDesktop.size();
                                    active_desk = var;
                                    activeDesktopHash_DD.put(poolId, activeDesktop);
                                }
                                if (inActiveDesktop != null && inActiveDesktop.size() > 0) {
                                    double var = inActiveDesktop.size();
                                    inactive_desk = var;
                                    inActiveDesktopHash_DD.put(poolId, inActiveDesktop);
                                }
                                if (activeApp != null && activeApp.size() > 0) {
                                    double var = activeApp.size();
                                    active_app = var;
                                    activeAppHash_DD.put(poolId, activeApp);
                                }
                                if (inActiveApp != null && inActiveApp.size() > 0) {
                                    double var = inActiveApp.size();
                                    inactive_app = var;
                                    inactiveAppHash_DD.put(poolId, inActiveApp);
                                }
                                if (pcoipSession != null && pcoipSession.size() > 0) {
                                    double var = pcoipSession.size();
                                    pcoip = var;
                                    pcoipSessionHash_DD.put(poolId, pcoipSession);
                                }
                                if (blastSession != null && blastSession.size() > 0) {
                                    double var = blastSession.size();
                                    blast = var;
                                    blastSessionHash_DD.put(poolId, blastSession);
                                }
                                if (rdpSession != null && rdpSession.size() > 0) {
                                    double var = rdpSession.size();
                                    rdpCount = var;
                                    rdpSessionHash_DD.put(poolId, rdpSession);
                                }
                                if (totRemote_list != null && totRemote_list.size() > 0) {
                                    double var = totRemote_list.size();
                                    totSessions = var;
                                    remoteSessionHash_DD.put(poolId, totRemote_list);
                                }
                                // Same percentage rules as the API branch: round to two places,
                                // cap at 100, and compute the inactive percentage only when both
                                // counts are positive.
                                if (inactive_desk > 0 && machines > 0) {
                                    inActivePer = (inactive_desk * 100) / machines;
                                    if (inActivePer > 0) {
                                        String valStr = round(inActivePer, 2);
                                        if (valStr != null) {
                                            double var = Double.parseDouble(valStr);
                                            inActivePer = var;
                                        }
                                    }
                                    if (inActivePer > 100) {
                                        inActivePer = 100;
                                    }
                                }
                                if (active_desk >= 0 && machines > 0) {
                                    activePer = (active_desk * 100) / machines;
                                    if (activePer > 0) {
                                        String valStr = round(activePer, 2);
                                        if (valStr != null) {
                                            double var = Double.parseDouble(valStr);
                                            activePer = var;
                                        }
                                        if (activePer > 100) {
                                            activePer = 100;
                                        }
                                    }
                                }
                                // agentPer uses only this pool's counters. For example, 2
                                // unreachable of 8 machines gives 25.0.
                                if (machines > 0) {
                                    agentPer = agent_uri / machines * 100.0;
                                }
                                ArrayList temp = new ArrayList();
                                temp.add(new Double(poolEnabled));
                                temp.add(new Double(poolSource));
                                temp.add(new Double(poolTypeValue));
                                temp.add(new Double(entitled));
                                temp.add(new Double(userCount));
                                temp.add(new Double(machines));
                                temp.add(new Double(agent_uri));
                                temp.add(new Double(provision));
                                temp.add(new Double(available));
                                temp.add(new Double(disabled));
                                temp.add(new Double(ipInvalid));
                                temp.add(new Double(reboot));
                                temp.add(new Double(protocol));
                                temp.add(new Double(domFail));
                                temp.add(new Double(useErr));
                                temp.add(new Double(cofigErr));
                                temp.add(new Double(prvErr));
                                temp.add(new Double(rdsErr));
                                temp.add(new Double(connected));
                                temp.add(new Double(disconncted));
                                temp.add(new Double(unknown));
                                temp.add(new Double(inprovision));
                                temp.add(new Double(custom));
                                temp.add(new Double(waiting));
                                temp.add(new Double(delete));
                                temp.add(new Double(maintain));
                                temp.add(new Double(startup));
                                temp.add(new Double(totSessions));
                                temp.add(new Double(pcoip));
                                temp.add(new Double(blast));
                                temp.add(new Double(rdpCount));
                                temp.add(new Double(active_desk));
                                temp.add(new Double(inactive_desk));
                                // For RDS or TerminalService sources, indexes 33 and 34 carry the
                                // application-session counts. These are the only rows whose 33 and
                                // 34 can add to the Total.
                                if (source != null && source.trim().length() > 0 && (source.equalsIgnoreCase("RDS") || source.trim().equalsIgnoreCase("TerminalService"))) {
                                    temp.add(new Double(active_app));
                                    temp.add(new Double(inactive_app));
                                    temp.add(new Double(poolSpare));
                                    temp.add(new Double(poolMax));
                                    temp.add(new Double(poolMin));
                                    temp.add(new Double(-5.0));
                                    temp.add(new Double(-5.0));
                                } else {
                                    temp.add(new Double(-5.0d));
                                    temp.add(new Double(-5.0d));
                                    temp.add(new Double(poolSpare));
                                    temp.add(new Double(poolMax));
                                    temp.add(new Double(poolMin));
                                    temp.add(new Double(inActivePer));
                                    temp.add(new Double(activePer));
                                }
                                // Index 40 follows the same measureCount rule as the API branch.
                                if (measureCount > 40) {
                                    temp.add(new Double(enableProvision));
                                }
                                // The 28 placeholders fill indexes 41 to 68, so agentPer lands at
                                // index 69 and the row has 70 values.
                                if (measureCount > 41) {
                                    for (int j = 0; j < 28; j++) {
                                        temp.add(new Double(-5.0d));
                                    }
                                    temp.add(new Double(agentPer));
                                }
                                if (isDebugOn) {
                                    System.out.println("[ " + entity + ":" + reportingName + " ] info_measure --> " + poolId + " measure --> " + temp);
                                }
                                // Rows in this branch are named by pool id, not by display name.
                                addNewMeasure(poolId, temp);
                                totalHash.put(poolId, temp);
                            }
                        }
                    }
                }
                if (totalHash != null && totalHash.size() > 0) {
                    double total_machines = 0.0;
                    double total_agent_uri = 0.0;
                    double total_provision = 0.0;
                    double total_available = 0.0;
                    double total_disabled = 0.0;
                    double total_ipInvalid = 0.0;
                    double total_reboot = 0.0;
                    double total_protocol = 0.0;
                    double total_domFail = 0.0;
                    double total_useErr = 0.0;
                    double total_cofigErr = 0.0;
                    double total_prvErr = 0.0;
                    double total_rdsErr = 0.0;
                    double total_connected = 0.0;
                    double total_disconncted = 0.0;
                    double total_unknown = 0.0;
                    double total_inprovision = 0.0;
                    double total_custom = 0.0;
                    double total_waiting = 0.0;
                    double total_delete = 0.0;
                    double total_maintain = 0.0;
                    double total_startup = 0.0;
                    double total_sessions = 0.0;
                    double total_pcoip = 0.0;
                    double total_blast = 0.0;
                    double total_rdp = 0.0;
                    double total_active = 0.0;
                    double total_inactive = 0.0;
                    double total_activeApp = 0.0;
                    double total_inactiveApp = 0.0;
                    double total_agentPer = 0.0;
                    Enumeration poolTotalEnums = totalHash.keys();
                    while (poolTotalEnums.hasMoreElements()) {
                        String poolId = (String) poolTotalEnums.nextElement();
                        if (poolId != null && poolId.trim().length() != 0) {
                            ArrayList poolInfo = (ArrayList) totalHash.get(poolId.trim());
                            // The same index reads as the API Total, but only up to index 34,
                            // since this branch has no counters beyond it except agentPer.
                            if (poolInfo != null && poolInfo.size() >= 40) {
                                double machines = (Double) poolInfo.get(5);
                                if (machines > 0.0) {
                                    total_machines += machines;
                                }
                                double agent_uri = (Double) poolInfo.get(6);
                                if (agent_uri > 0.0) {
                                    total_agent_uri += agent_uri;
                                }
                                double provision = (Double) poolInfo.get(7);
                                if (provision > 0.0) {
                                    total_provision += provision;
                                }
                                double available = (Double) poolInfo.get(8);
                                if (available > 0.0) {
                                    total_available += available;
                                }
                                double disabled = (Double) poolInfo.get(9);
                                if (disabled > 0.0) {
                                    total_disabled += disabled;
                                }
                                double ipInvalid = (Double) poolInfo.get(10);
                                if (ipInvalid > 0.0) {
                                    total_ipInvalid += ipInvalid;
                                }
                                double reboot = (Double) poolInfo.get(11);
                                if (reboot > 0.0) {
                                    total_reboot += reboot;
                                }
                                double protocol = (Double) poolInfo.get(12);
                                if (protocol > 0.0) {
                                    total_protocol += protocol;
                                }
                                double domFail = (Double) poolInfo.get(13);
                                if (domFail > 0.0) {
                                    total_domFail += domFail;
                                }
                                double useErr = (Double) poolInfo.get(14);
                                if (useErr > 0.0) {
                                    total_useErr += useErr;
                                }
                                double cofigErr = (Double) poolInfo.get(15);
                                if (cofigErr > 0.0) {
                                    total_cofigErr += cofigErr;
                                }
                                double prvErr = (Double) poolInfo.get(16);
                                if (prvErr > 0.0) {
                                    total_prvErr += prvErr;
                                }
                                double rdsErr = (Double) poolInfo.get(17);
                                if (rdsErr > 0.0) {
                                    total_rdsErr += rdsErr;
                                }
                                double connected = (Double) poolInfo.get(18);
                                if (connected > 0.0) {
                                    total_connected += connected;
                                }
                                double disconncted = (Double) poolInfo.get(19);
                                if (disconncted > 0.0) {
                                    total_disconncted += disconncted;
                                }
                                double unknown = (Double) poolInfo.get(20);
                                if (unknown > 0.0) {
                                    total_unknown += unknown;
                                }
                                double inprovision = (Double) poolInfo.get(21);
                                if (inprovision > 0.0) {
                                    total_inprovision += inprovision;
                                }
                                double custom = (Double) poolInfo.get(22);
                                if (custom > 0.0) {
                                    total_custom += custom;
                                }
                                double waiting = (Double) poolInfo.get(23);
                                if (waiting > 0.0) {
                                    total_waiting += waiting;
                                }
                                double delete = (Double) poolInfo.get(24);
                                if (delete > 0.0) {
                                    total_delete += delete;
                                }
                                double maintain = (Double) poolInfo.get(25);
                                if (maintain > 0.0) {
                                    total_maintain += maintain;
                                }
                                double startup = (Double) poolInfo.get(26);
                                if (startup > 0.0) {
                                    total_startup += startup;
                                }
                                double sessions = (Double) poolInfo.get(27);
                                if (sessions > 0.0) {
                                    total_sessions += sessions;
                                }
                                double pcoip = (Double) poolInfo.get(28);
                                if (pcoip > 0.0) {
                                    total_pcoip += pcoip;
                                }
                                double blast = (Double) poolInfo.get(29);
                                if (blast > 0.0) {
                                    total_blast += blast;
                                }
                                double rdp = (Double) poolInfo.get(30);
                                if (rdp > 0.0) {
                                    total_rdp += rdp;
                                }
                                double active = (Double) poolInfo.get(31);
                                if (active > 0.0) {
                                    total_active += active;
                                }
                                double inactive = (Double) poolInfo.get(32);
                                if (inactive > 0.0) {
                                    total_inactive += inactive;
                                }
                                double activeAppCount = (Double) poolInfo.get(33);
                                if (activeAppCount > 0.0) {
                                    total_activeApp += activeAppCount;
                                }
                                double inactiveAppCount = (Double) poolInfo.get(34);
                                if (inactiveAppCount > 0.0) {
                                    total_inactiveApp += inactiveAppCount;
                                }
                            }
                        }
                    }
                    if (total_machines > 0.0) {
                        // Weighted by machines, as in the API Total.
                        total_agentPer = total_agent_uri * 100.0 / total_machines;
                    }
                    ArrayList totalInfo = new ArrayList();
                    // The layout matches the per-pool rows of this branch, with -5.0 in the five
                    // attribute slots and at indexes 35 to 39.
                    totalInfo.add(new Double(-5.0));
                    totalInfo.add(new Double(-5.0));
                    totalInfo.add(new Double(-5.0));
                    totalInfo.add(new Double(-5.0));
                    totalInfo.add(new Double(-5.0));
                    totalInfo.add(new Double(total_machines));
                    totalInfo.add(new Double(total_agent_uri));
                    totalInfo.add(new Double(total_provision));
                    totalInfo.add(new Double(total_available));
                    totalInfo.add(new Double(total_disabled));
                    totalInfo.add(new Double(total_ipInvalid));
                    totalInfo.add(new Double(total_reboot));
                    totalInfo.add(new Double(total_protocol));
                    totalInfo.add(new Double(total_domFail));
                    totalInfo.add(new Double(total_useErr));
                    totalInfo.add(new Double(total_cofigErr));
                    totalInfo.add(new Double(total_prvErr));
                    totalInfo.add(new Double(total_rdsErr));
                    totalInfo.add(new Double(total_connected));
                    totalInfo.add(new Double(total_disconncted));
                    totalInfo.add(new Double(total_unknown));
                    totalInfo.add(new Double(total_inprovision));
                    totalInfo.add(new Double(total_custom));
                    totalInfo.add(new Double(total_waiting));
                    totalInfo.add(new Double(total_delete));
                    totalInfo.add(new Double(total_maintain));
                    totalInfo.add(new Double(total_startup));
                    totalInfo.add(new Double(total_sessions));
                    totalInfo.add(new Double(total_pcoip));
                    totalInfo.add(new Double(total_blast));
                    totalInfo.add(new Double(total_rdp));
                    totalInfo.add(new Double(total_active));
                    totalInfo.add(new Double(total_inactive));
                    totalInfo.add(new Double(total_activeApp));
                    totalInfo.add(new Double(total_inactiveApp));
                    totalInfo.add(new Double(-5.0d));
                    totalInfo.add(new Double(-5.0d));
                    totalInfo.add(new Double(-5.0d));
                    totalInfo.add(new Double(-5.0d));
                    totalInfo.add(new Double(-5.0d));
                    if (measureCount > 40) {
                        totalInfo.add(new Double(-5.0));
                    }
                    // This mirrors the per-pool layout, with 28 placeholders and agentPer at index
                    // 69, so the Total lines up with the pool rows of this branch.
                    if (measureCount > 41) {
                        for (int k = 0; k < 28; k++) {
                            totalInfo.add(new Double(-5.0d));
                        }
                        totalInfo.add(new Double(total_agentPer));
                    }
                    if (isDebugOn) {
                        System.out.println("[" + entity + "] total measures ==>" + totalInfo);
                    }
                    addNewMeasure("Total", totalInfo);
                }
                return;
            }
            // Reached when measureHash has no "PODPools:" entry for this reportingName. No rows
            // are produced.
            System.out.println("[" + entity + ":" + reportingName + "] measureHash table is empty so it will return !!!");
            return;
        } catch (Exception e) {
            // Any exception from either branch ends the run here. Rows already passed to
            // addNewMeasure stay, but the Total is not produced.
            String stackTrace = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile(entity + ":" + reportingName, "Error", stackTrace);
            return;
        }
    }

    /**
     * Appends the session lines of one key in totalSessionHT to the current pool's working lists:
     * totRemote_list, the protocol lists and the desktop or application lists by state. Each
     * appended line has ten ~!~ fields. typeOfSession becomes "RDS" for RDS or TerminalService
     * pools and "-" otherwise. For disconnected sessions, the protocol is taken from
     * sharedSessProtocolHT by session id. It must run while the caller's per-pool lists are
     * current, because the caller copies them into the _DD tables afterwards.
     */
    private void getTotalSessions(String pool, Hashtable totalSessionHT,
                                  String typeOfSession, Hashtable sharedSessProtocolHT) {
        try {
            // With an empty or null session table nothing is appended, and the pool's session
            // counts stay 0.0.
            if (totalSessionHT != null && totalSessionHT.size() > 0) {

                Enumeration e = totalSessionHT.keys();
                while (e.hasMoreElements()) {
                    String pool_name = (String) e.nextElement();
                    if (pool_name == null || pool_name.length() == 0) {
                        continue;
                    } else {
                        pool_name = pool_name.trim();
                    }
                    // The first argument is compared, ignoring case, with each trimmed key. A key
                    // with surrounding spaces therefore still matches, but the list is then
                    // fetched by the trimmed key.
                    if (pool.equalsIgnoreCase(pool_name)) {
                        ArrayList sessionlist = (ArrayList) totalSessionHT.get(pool_name);
                        if (sessionlist == null || sessionlist.size() == 0) {
                            continue;
                        } else {
                            int size = sessionlist.size();
                            for (int i = 0; i < size; i++) {

                                String total = (String) sessionlist.get(i);
                                if (total == null || total.trim().length() == 0) {
                                    continue;
                                } else {
                                    total = total.trim();
                                }
                                // As with the other # lines, StringTokenizer merges empty fields,
                                // so a line needs ten non-empty tokens. Shorter lines are logged
                                // and skipped.
                                StringTokenizer tokens = new StringTokenizer(total, "#");
                                if (tokens.countTokens() < 10) {
                                    System.out.println("[ " + entity + ":" + reportingName + " ] " +
                                            "[getTotalSessions] token count is less than 10. so it will continue for the line =>" + total);
                                    continue;
                                }
                                // Token order: session id, user name, login time, client address,
                                // duration in milliseconds, an unused field, state, protocol,
                                // client type, and the session reference that holds the session
                                // id.
                                String sessionid = tokens.nextToken();
                                String userName = tokens.nextToken();
                                String loginTime = tokens.nextToken();
                                String clientAddress = tokens.nextToken();
                                String duration = tokens.nextToken();
                                // the sixth field is not used
                                tokens.nextToken();
                                String state = tokens.nextToken();
                                String session_protocol = tokens.nextToken();
                                String clientType = tokens.nextToken();
                                String sessionWithPoolName = tokens.nextToken();
                                // hostName simply repeats the trimmed client address, or stays
                                // "N/A" when the address is blank.
                                String hostName = "N/A";
                                try {
                                    if (clientAddress != null && clientAddress.trim().length() > 0) {
                                        clientAddress = clientAddress.trim();
                                        hostName = clientAddress;
                                    }
                                } catch (Exception nhex) {
                                    System.err.println("[" + entity + ":" + reportingName + "] " +
                                            "host name is not resolved for this addredd =>" + hostName);
                                }
                                if (isDebugOn) {
                                    System.out.println("[" + entity + ":" + reportingName + "] DateFormtStr =>" + DateFormtStr);
                                }
                                // The pattern is reduced to its first three whitespace-separated
                                // parts, with "tt" or "t" turned into "a". For example, "M/d/yyyy
                                // h:mm:ss tt" becomes "M/d/yyyy h:mm:ss a". Since the field itself
                                // is rewritten, later calls see the rewritten form, which maps to
                                // itself.
                                StringTokenizer dateTokens = new StringTokenizer(DateFormtStr);
                                if (dateTokens.countTokens() >= 3) {
                                    String tk1 = dateTokens.nextToken();
                                    String tk2 = dateTokens.nextToken();
                                    String tk3 = dateTokens.nextToken();

                                    if (tk3 != null && tk3.trim().length() > 0) {
                                        tk3 = tk3.trim();
                                        // map the "tt"/"t" AM/PM marker to SimpleDateFormat's "a"
                                        if (tk3.equalsIgnoreCase("tt") || tk3.equalsIgnoreCase("t")) {
                                            tk3 = "a";
                                        }
                                        DateFormtStr = tk1 + " " + tk2 + " " + tk3;
                                    } else {
                                        DateFormtStr = tk1 + " " + tk2;
                                    }
                                }
                                try {
                                    // A login time that fails to parse with the current pattern
                                    // keeps its original text in the detail line.
                                    Date dd = (new SimpleDateFormat(DateFormtStr)).parse(loginTime);
                                    long logintime_long = dd.getTime();
                                    loginTime = dateInfo.egetDate(logintime_long);
                                } catch (Exception dex) {
                                    // keep the login time as received
                                }
                                String session_duration = "-";
                                if (duration != null && duration.trim().length() > 0) {
                                    // Duration is in milliseconds and must be a whole number. For
                                    // example, 5400000 gives 90 minutes, shown as "1 hours 30
                                    // minutes". A non-numeric value throws to the outer catch,
                                    // which drops the rest of this call's lines.
                                    long session_time_minute = Long.parseLong(duration) / 1000 / 60;
                                    long hours = session_time_minute / 60;
                                    long mins = session_time_minute % 60;
                                    session_duration = hours + " hours " + mins + " minutes";
                                }
                                // The parameter is rewritten on the first line and then stays
                                // "RDS" or "-" for the remaining lines, since both map to
                                // themselves.
                                if (typeOfSession != null && typeOfSession.trim().length() > 0) {
                                    typeOfSession = typeOfSession.trim();
                                    if (typeOfSession.equalsIgnoreCase("RDS") || typeOfSession.equalsIgnoreCase("TerminalService")) {
                                        typeOfSession = "RDS";
                                    } else {
                                        typeOfSession = "-";
                                    }
                                } else {
                                    typeOfSession = "-";
                                }
                                // sesid is the text after the first slash when the reference
                                // contains "Session/", for example "Session/42" gives "42".
                                // Otherwise it is "unknown".
                                String sesid = "unknown";
                                if (sessionWithPoolName != null && sessionWithPoolName.trim().length() > 0) {
                                    sessionWithPoolName = sessionWithPoolName.trim();
                                    if (sessionWithPoolName.indexOf("Session/") > -1) {
                                        sesid = sessionWithPoolName.substring(sessionWithPoolName.indexOf("/") + 1);
                                    }
                                }
                                // Only a disconnected session takes its protocol from the
                                // previous-sessions table, and only when that table holds its
                                // sesid.
                                if (state != null && state.trim().length() > 0) {
                                    if (sharedSessProtocolHT != null) {
                                        state = state.trim();
                                        if (state.equalsIgnoreCase("disconnected")) {
                                            if (sharedSessProtocolHT.containsKey(sesid)) {
                                                session_protocol = (String) sharedSessProtocolHT.get(sesid);
                                            }
                                        }
                                    }
                                }
                                // Ten fields: user, session id, login time, client address,
                                // formatted duration, state, protocol, host name, session type and
                                // sesid.
                                String detailedsession = userName + "~!~" + sessionid + "~!~" +
                                        loginTime + "~!~" + clientAddress + "~!~" + session_duration + "~!~" +
                                        state + "~!~" + session_protocol + "~!~" + hostName + "~!~" + typeOfSession + "~!~" + sesid;
                                totRemote_list.add(detailedsession);
                                // The protocol is compared after trimming. "PCOIP", "BLAST" and
                                // "RDP" each add to one list, and any other value adds only to
                                // totRemote_list.
                                if (session_protocol != null && session_protocol.trim().length() > 0) {
                                    session_protocol = session_protocol.trim();
                                    if (session_protocol.equalsIgnoreCase("PCOIP")) {
                                        pcoipSession.add(detailedsession);
                                    } else if (session_protocol.equalsIgnoreCase("BLAST")) {
                                        blastSession.add(detailedsession);
                                    } else if (session_protocol.equalsIgnoreCase("RDP")) {
                                        rdpSession.add(detailedsession);
                                    }
                                }
                                // The client type decides desktop versus application, and the
                                // state decides connected versus disconnected. Both are compared
                                // ignoring case, and any other value adds to neither list.
                                if (clientType != null && clientType.trim().length() > 0
                                        && state != null && state.trim().length() > 0) {
                                    clientType = clientType.trim();
                                    if (clientType.equalsIgnoreCase("desktop")) {
                                        if (state.equalsIgnoreCase("connected")) {
                                            activeDesktop.add(detailedsession);
                                        } else if (state.equalsIgnoreCase("disconnected")) {
                                            inActiveDesktop.add(detailedsession);
                                        }
                                    } else if (clientType.equalsIgnoreCase("application")) {
                                        if (state.equalsIgnoreCase("connected")) {
                                            activeApp.add(detailedsession);
                                        } else if (state.equalsIgnoreCase("disconnected")) {
                                            inActiveApp.add(detailedsession);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Failures are logged under an "ERROR" label. Lines appended before the failure stay
            // in the lists.
            String trace = EgInstallInfo.getStackTraceAsString(ex);
            logToErrorFile("ERROR", entity + ":" + reportingName, trace);
        }

    }


    /**
     * Maps each RDS farm id to the list of its servers, each as six ~!~ fields: farm name, server
     * name, runtime status, operating system, agent version and agent build number.
     * computeMeasures looks the map up by an RDS pool's farm id and reads position 2 as the
     * machine state. The data comes from the RDSServerSummaryView JSON in NewMeasureHash. An empty
     * map is returned when the view is missing, blank or has no results.
     */
    private Hashtable GetRDSServerDetails() {
        Hashtable RDSServerDetailHT = new Hashtable();
        try {

            if (NewMeasureHash == null || NewMeasureHash.size() == 0 || !NewMeasureHash.containsKey("RDSServerSummaryView" + ":" + reportingName)) {
                System.out.println("[" + entity + "] [" + reportingName + "] RDSServerSummaryView table is empty. so it will return !!!");
                return RDSServerDetailHT;
            }
            String RDSServerStr = (String) NewMeasureHash.get("RDSServerSummaryView" + ":" + reportingName);
            if (RDSServerStr == null || RDSServerStr.length() == 0) {
                System.out.println("[" + entity + "] [" + reportingName + "] RDSServerSummaryView table string is empty. so it will return !!!");
                return RDSServerDetailHT;
            }
            JsonObject jsonobj = null;
            jsonobj = getParsedJsonObject(RDSServerStr.trim());
            if (jsonobj == null) {
                return RDSServerDetailHT;
            }
            JsonArray jsonArray1 = null;
            if (jsonobj.has("results")) {
                jsonArray1 = (JsonArray) jsonobj.get("results");
            }
            if (jsonArray1 == null) {
                return RDSServerDetailHT;
            }
            // Each result is one server. A server lacking any of the nested objects keeps empty
            // strings for those fields but is still filed.
            int size = jsonArray1.size();
            for (int i = 0; i < size; i++) {
                String id = "";
                String name = "";
                String farm = "";
                String farmName = "";
                String status = "";
                String operatingSystem = "";
                String agentVersion = "";
                String agentBuildNumber = "";
                JsonObject jsonobj1 = (JsonObject) jsonArray1.get(i);
                if (jsonobj1 == null) {
                    continue;
                } else {
                    if (jsonobj1.has("id")) {
                        id = jsonobj1.get("id").toString();
                        id = replace(id, "\"", "");
                    }
                    // The farm id is read from base.farm and keys the map, while the readable farm
                    // name from summaryData is only part of the line.
                    JsonObject jsonobj2 = (JsonObject) jsonobj1.get("base");
                    if (jsonobj2 != null) {
                        if (jsonobj2.has("name")) {
                            name = jsonobj2.get("name").toString();
                            name = replace(name, "\"", "");
                        }
                        if (jsonobj2.has("farm")) {
                            farm = jsonobj2.get("farm").toString();
                            farm = replace(farm, "\"", "");
                        }
                    }
                    JsonObject jsonobj3 = (JsonObject) jsonobj1.get("summaryData");
                    if (jsonobj3 != null) {
                        if (jsonobj3.has("farmName")) {
                            farmName = jsonobj3.get("farmName").toString();
                            farmName = replace(farmName, "\"", "");
                        }
                    }
                    // runtimeData.status becomes position 2 of the line, which the state chain in
                    // computeMeasures compares against states such as AVAILABLE.
                    JsonObject jsonobj4 = (JsonObject) jsonobj1.get("runtimeData");
                    if (jsonobj4 != null) {
                        if (jsonobj4.has("status")) {
                            status = jsonobj4.get("status").toString();
                            status = replace(status, "\"", "");
                        }
                    }
                    JsonObject jsonobj5 = (JsonObject) jsonobj1.get("agentData");
                    if (jsonobj5 != null) {
                        if (jsonobj5.has("operatingSystem")) {
                            operatingSystem = jsonobj5.get("operatingSystem").toString();
                            operatingSystem = replace(operatingSystem, "\"", "");
                        }
                        if (jsonobj5.has("agentVersion")) {
                            agentVersion = jsonobj5.get("agentVersion").toString();
                            agentVersion = replace(agentVersion, "\"", "");
                        }
                        if (jsonobj5.has("agentBuildNumber")) {
                            agentBuildNumber = jsonobj5.get("agentBuildNumber").toString();
                            agentBuildNumber = replace(agentBuildNumber, "\"", "");
                        }
                    }

                    String RDSServerDetailStr = farmName + "~!~" + name + "~!~" + status + "~!~" +
                            operatingSystem + "~!~" + agentVersion + "~!~" + agentBuildNumber;
                    // Servers without a base.farm value are filed under the empty key, which a
                    // pool lookup reaches only when its trimmed farm value matches it.
                    if (RDSServerDetailHT != null && RDSServerDetailHT.containsKey(farm)) {
                        ArrayList RDSList = (ArrayList) RDSServerDetailHT.get(farm);
                        if (RDSList == null) {
                            RDSList = new ArrayList();
                        }
                        RDSList.add(RDSServerDetailStr);
                        RDSServerDetailHT.put(farm, RDSList);
                    } else {
                        ArrayList RDSList = new ArrayList();
                        RDSList.add(RDSServerDetailStr);
                        RDSServerDetailHT.put(farm, RDSList);
                    }
                }
            }
        } catch (Exception ex) {
            // On an exception, the map built so far is returned after the stack trace is printed.
            ex.printStackTrace();
        }
        return RDSServerDetailHT;
    }

    /**
     * Posts a query for the EntitledUserOrGroupLocalSummaryView view, passing resourceId as the
     * last argument, and returns one entry per result that has base.longDisplayName. Blank names
     * become "Unknown". An empty response, missing results or an exception give an empty or
     * partial list.
     */
    private ArrayList GetEntUsers(String resourceId) {

        ArrayList userList = new ArrayList();
        try {

            String entitledUserOrGroupLocalSummaryView = "EntitledUserOrGroupLocalSummaryView";
            // The view name is passed both as a literal and through a local holding the same text,
            // as two separate arguments of getResponseForPostRequest.
            String response = getResponseForPostRequest("/view-vlsi/rest/v1/queryservice/create",
                    "EntitledUserOrGroupLocalSummaryView",
                    entitledUserOrGroupLocalSummaryView, resourceId);
            if (response == null || response.trim().length() == 0) {
                return userList;
            }
            JsonObject jsonobj = null;
            jsonobj = getParsedJsonObject(response.trim());
            if (jsonobj == null) {
                return userList;
            }
            JsonArray jsonArray = null;
            if (jsonobj.has("results")) {
                jsonArray = (JsonArray) jsonobj.get("results");
            }
            if (jsonArray == null) {
                return userList;
            }
            int size = jsonArray.size();
            for (int i = 0; i < size; i++) {
                String id = "";
                String userName = "";
                JsonObject jsonobj2 = (JsonObject) jsonArray.get(i);
                if (jsonobj2 == null) {
                    continue;
                } else {
                    if (jsonobj2.has("id")) {
                        id = jsonobj2.get("id").toString();
                        id = replace(id, "\"", "");
                    }
                    JsonObject jsonobj3 = (JsonObject) jsonobj2.get("base");
                    if (jsonobj3 != null) {
                        // Only results with a longDisplayName contribute, so the list size can be
                        // smaller than the number of results.
                        if (jsonobj3.has("longDisplayName")) {
                            userName = jsonobj3.get("longDisplayName").toString();
                            userName = replace(userName, "\"", "");
                            if (userName == null || userName.trim().length() == 0) {
                                userName = "Unknown";
                            }
                            userList.add(userName);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return userList;
    }

    /**
     * Same query and parsing as GetEntUsers, but for the EntitledUserOrGroupGlobalSummaryView
     * view, with appId as the last argument.
     */
    private ArrayList GetGlobalEntUsers(String appId) {

        ArrayList userList = new ArrayList();
        try {
            String entitledUserOrGroupGlobalSummaryView = "EntitledUserOrGroupGlobalSummaryView";
            String response = getResponseForPostRequest("/view-vlsi/rest/v1/queryservice/create",
                    "EntitledUserOrGroupGlobalSummaryView",
                    entitledUserOrGroupGlobalSummaryView, appId);
            if (response == null || response.trim().length() == 0) {
                return userList;
            }
            JsonObject jsonobj = null;
            jsonobj = getParsedJsonObject(response.trim());
            if (jsonobj == null) {
                return userList;
            }
            JsonArray jsonArray = null;
            if (jsonobj.has("results")) {
                jsonArray = (JsonArray) jsonobj.get("results");
            }
            if (jsonArray == null) {
                return userList;
            }
            int size = jsonArray.size();
            for (int i = 0; i < size; i++) {
                String id = "";
                String userName = "";
                JsonObject jsonobj2 = (JsonObject) jsonArray.get(i);
                if (jsonobj2 == null) {
                    continue;
                } else {
                    if (jsonobj2.has("id")) {
                        id = jsonobj2.get("id").toString();
                        id = replace(id, "\"", "");
                    }
                    JsonObject jsonobj3 = (JsonObject) jsonobj2.get("base");
                    if (jsonobj3 != null) {
                        if (jsonobj3.has("longDisplayName")) {
                            userName = jsonobj3.get("longDisplayName").toString();
                            userName = replace(userName, "\"", "");
                            if (userName == null || userName.trim().length() == 0) {
                                userName = "Unknown";
                            }
                            userList.add(userName);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return userList;

    }

    /**
     * Maps a desktop name to the list of its machines, each as thirteen ~!~ fields: desktop name,
     * DNS name, basicState, operating system, agent version, agent build, VM path,
     * virtualCenterData hostname, power state, missingInVCenter, maintenance flag, pairing state
     * and configuredByBroker. computeMeasures looks the map up by a pool's short name and reads
     * position 2 as state and position 8 as power state. Machine ids come from the
     * MachineSummaryView JSON in NewMeasureHash.
     */
    private Hashtable GetMachineViewDetails() {
        Hashtable machineDetailsHT = new Hashtable();
        try {
            if (NewMeasureHash == null || NewMeasureHash.size() == 0 || !NewMeasureHash.containsKey("MachineSummaryView" + ":" + reportingName)) {
                System.out.println("[" + entity + "] [" + reportingName + "] MachineSummaryView table is empty. so it will return !!!");
                return machineDetailsHT;
            }
            String ViewMachineViewStr = (String) NewMeasureHash.get("MachineSummaryView" + ":" + reportingName);
            if (ViewMachineViewStr == null || ViewMachineViewStr.length() == 0) {
                System.out.println("[" + entity + "] [" + reportingName + "] MachineSummaryView table string is empty. so it will return !!!");
                return machineDetailsHT;
            }
            JsonObject jsonobj = null;
            jsonobj = getParsedJsonObject(ViewMachineViewStr.trim());
            if (jsonobj == null) {
                System.out.println("[" + entity + "] [" + reportingName + "] GetMachineViewDetails jsonobj is null");
                return machineDetailsHT;
            }
            JsonArray jsonArray1 = null;
            if (jsonobj.has("results")) {
                jsonArray1 = (JsonArray) jsonobj.get("results");
            }
            if (jsonArray1 == null) {
                System.out.println("[" + entity + "] [" + reportingName + "] GetMachineViewDetails jsonArray1 is null");
                return machineDetailsHT;
            }
            // Detail path for the per-machine requests. Each result triggers one request, so the
            // number of calls in a run equals the number of machine ids listed.
            String url = "/view-vlsi/rest/v1//Machine/Get";
            int size = jsonArray1.size();
            for (int i = 0; i < size; i++) {
                JsonObject jsonobj1 = (JsonObject) jsonArray1.get(i);
                if (jsonobj1 == null || !jsonobj1.has("id")) {
                    continue;
                }
                String machineId = jsonobj1.get("id").toString();
                machineId = replace(machineId, "\"", "");
                if (machineId == null || machineId.trim().length() == 0) {
                    continue;
                }
                // A machine whose request returns nothing is skipped and absent from every count.
                String response = getResponseForPostRequest(url, "MachineStatsView", "MachineStatsView", machineId.trim());
                if (response == null || response.trim().length() == 0) {
                    continue;
                }

                String jsonStr = response.trim();
                String machineId2 = "";
                String dns = "";
                String basicState = "";
                String operatingSystem = "";
                String agentVersion = "";
                String agentBuildNumber = "";
                String vmwarePath = "";
                String virtualCenter = "";
                String virtualMachinePowerState = "";
                String missingInVCenter = "";
                String inMaintenanceMode = "";
                String pairingState = "";
                String configuredByBroker = "";
                String machDtlStr = "";

                // A response without a "base" object is logged and skipped. The "id" and "name"
                // values read inside are not used in the line.
                JsonObject jsonobj2 = getParsedJsonObject(jsonStr);
                if (jsonobj2 != null && jsonobj2.has("base")) {
                    if (jsonobj2.has("id")) {
                        String statsId = jsonobj2.get("id").toString();
                        statsId = replace(statsId, "\"", "");
                    }
                    JsonObject machineBase = (JsonObject) jsonobj2.get("base");
                    if (machineBase != null) {
                        // The desktop name both opens the line and keys the map, so it must equal
                        // the pool's name field for computeMeasures to find the machine.
                        if (machineBase.has("desktopName")) {
                            machineId2 = machineBase.get("desktopName").toString();
                            machineId2 = replace(machineId2, "\"", "");
                        }
                        if (machineBase.has("name")) {
                            String machineName = machineBase.get("name").toString();
                            machineName = replace(machineName, "\"", "");
                        }
                        if (machineBase.has("operatingSystem")) {
                            operatingSystem = machineBase.get("operatingSystem").toString();
                            operatingSystem = replace(operatingSystem, "\"", "");
                        }
                        if (machineBase.has("agentVersion")) {
                            agentVersion = machineBase.get("agentVersion").toString();
                            agentVersion = replace(agentVersion, "\"", "");
                        }
                        if (machineBase.has("dnsName")) {
                            dns = machineBase.get("dnsName").toString();
                            dns = replace(dns, "\"", "");
                        }
                        if (machineBase.has("agentBuildNumber")) {
                            agentBuildNumber = machineBase.get("agentBuildNumber").toString();
                            agentBuildNumber = replace(agentBuildNumber, "\"", "");
                        }
                        if (machineBase.has("basicState")) {
                            basicState = machineBase.get("basicState").toString();
                            basicState = replace(basicState, "\"", "");
                        }

                    }
                    // VM data sits two levels down, under managedMachineData then
                    // virtualCenterData. The maintenance flag is read one level up. Missing levels
                    // leave empty fields.
                    JsonObject managedMachineData = (JsonObject) jsonobj2.get("managedMachineData");
                    if (managedMachineData != null) {
                        if (managedMachineData.has("inMaintenanceMode")) {
                            inMaintenanceMode = managedMachineData.get("inMaintenanceMode").toString();
                            inMaintenanceMode = replace(inMaintenanceMode, "\"", "");
                        }
                        if (managedMachineData.has("virtualCenterData")) {
                            JsonObject virtualCenterData = (JsonObject) managedMachineData.get("virtualCenterData");
                            if (virtualCenterData != null) {
                                if (virtualCenterData.has("hostname")) {
                                    virtualCenter = virtualCenterData.get("hostname").toString();
                                    virtualCenter = replace(virtualCenter, "\"", "");
                                }
                                if (virtualCenterData.has("path")) {
                                    vmwarePath = virtualCenterData.get("path").toString();
                                    vmwarePath = replace(vmwarePath, "\"", "");
                                }
                                if (virtualCenterData.has("virtualMachinePowerState")) {
                                    virtualMachinePowerState = virtualCenterData.get("virtualMachinePowerState").toString();
                                    virtualMachinePowerState = replace(virtualMachinePowerState, "\"", "");
                                }
                                if (virtualCenterData.has("missingInVCenter")) {
                                    missingInVCenter = virtualCenterData.get("missingInVCenter").toString();
                                    missingInVCenter = replace(missingInVCenter, "\"", "");
                                }
                            }
                        }
                    }
                    // Agent pairing data fills the last two fields.
                    JsonObject machineAgentPairingData = (JsonObject) jsonobj2.get("machineAgentPairingData");
                    if (machineAgentPairingData != null) {
                        if (machineAgentPairingData.has("pairingState")) {
                            pairingState = machineAgentPairingData.get("pairingState").toString();
                            pairingState = replace(pairingState, "\"", "");
                        }
                        if (machineAgentPairingData.has("configuredByBroker")) {
                            configuredByBroker = machineAgentPairingData.get("configuredByBroker").toString();
                            configuredByBroker = replace(configuredByBroker, "\"", "");
                        }
                    }

                    // Field order is fixed by position for computeMeasures. Inserting a field here
                    // would shift the state and power-state positions it reads.
                    machDtlStr = machineId2 + "~!~" + dns + "~!~" + basicState + "~!~" + operatingSystem + "~!~" + agentVersion + "~!~" +
                            agentBuildNumber + "~!~" + vmwarePath + "~!~" + virtualCenter + "~!~" + virtualMachinePowerState + "~!~" + missingInVCenter +
                            "~!~" + inMaintenanceMode + "~!~" + pairingState + "~!~" + configuredByBroker;
                    // Machines of the same desktop append to one list in response order.
                    if (machineDetailsHT != null && machineDetailsHT.containsKey(machineId2)) {
                        ArrayList machList = (ArrayList) machineDetailsHT.get(machineId2);
                        if (machList == null) {
                            machList = new ArrayList();
                        }
                        machList.add(machDtlStr);
                        machineDetailsHT.put(machineId2, machList);
                    } else {
                        ArrayList machList = new ArrayList();
                        machList.add(machDtlStr);
                        machineDetailsHT.put(machineId2, machList);
                    }

                } else {
                    System.out.println("[" + entity + "] [" + reportingName + "] GetMachineViewDetails jsonobj2 is empty");
                }

            }
        } catch (Exception ex) {
            // On an exception, the machines gathered so far are returned after the stack trace is
            // printed.
            ex.printStackTrace();
        }
        return machineDetailsHT;
    }


	/**
	 * Reads the SessionLocalSummaryView JSON from NewMeasureHash and files each desktop session
	 * into the session tables, keyed by pool_cn. It fills the session, unique-user, protocol,
	 * unknown-protocol, active and inactive desktop, gateway-location, idle, remote-flag and
	 * client-type tables. Each filed session is a twenty-field ~!~ line. computeMeasures must
	 * reset the tables before calling this, and reads them per pool afterwards. Sessions without a
	 * desktop type, and application sessions, are not filed.
	 */
	private void GetSessionDetails() {
		
		// Maps a session id to the protocol recorded for it in the previous run. It stays empty
		// when previousHash holds no "PreviousSessions:" entry for this reportingName.
		Hashtable pSessionsHash = new Hashtable(); 
		
		
		try {
				
			String wSvcSession = "";
			
		
			// Each early return leaves every session table empty, so all session-based measures of
			// this run report 0.0 and numSessions stays in effect.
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
			
			if (previousHash != null && previousHash.containsKey("PreviousSessions" + ":" + reportingName)) {
				pSessionsHash = (Hashtable) previousHash.get("PreviousSessions" + ":" + reportingName);
			}
			
			JsonObject jobj1 = null;
			
			// These holders are reset at the top of each result, so a field missing from one
			// session never carries over the previous session's value. The protocol restarts at
			// "Unknown".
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
				
				jobj1 = (JsonObject)jsonArray1.get(i);
				
				
				if (jobj1 == null) {
					System.out.println("["+entity+"]"+" [" + reportingName + "] "  + " GetSessionDetails jobj is nulll");
					continue;
				}
				
				// session_id is the text after the first slash of an id containing "Session/". For
				// example, "Session/42" gives "42". Other ids leave it empty.
				if (jobj1.has("id") ) {
					
					wSvcSession = jobj1.get("id").toString();
					wSvcSession = replace(wSvcSession, "\"", "");
					
					if (wSvcSession != null && wSvcSession.trim().length() >0) {
						wSvcSession = wSvcSession.trim();
					if(wSvcSession.indexOf("Session/") > -1) {
						session_id = wSvcSession.substring(wSvcSession.indexOf("/") +1);
					}
				}
				
				}
				
			// A result without namesData or sessionData keeps empty fields. An empty desktopType
			// then excludes the session from filing.
			JsonObject jsonObject2 = (JsonObject) jobj1.get("namesData");	
			
			if (jsonObject2 != null) {
				
				if (jsonObject2.has("userName") ) {
					logged_user = jsonObject2.get("userName").toString();
					logged_user = replace(logged_user, "\"", "");
					// A doubled backslash in the user name becomes a single one. For example, a
					// name read with two backslashes between domain and user ends up with one.
					logged_user = logged_user.replace("\\\\", "\\");
				}
				
				if (jsonObject2.has("machineOrRDSServerDNS") ) {
					machine_name = jsonObject2.get("machineOrRDSServerDNS").toString();
					machine_name = replace(machine_name, "\"", "");
				}
				
				if (jsonObject2.has("agentVersion") ) {
					replace(jsonObject2.get("agentVersion").toString(), "\"", "");
				}
				
				// pool_cn is the grouping key for every table below. With pool_id_desc, the
				// desktopPoolCN value replaces the desktop name when present.
				if (jsonObject2.has("desktopName") ) {
					pool_cn = jsonObject2.get("desktopName").toString();
					pool_cn = replace(pool_cn, "\"", "");
				}
				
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
				
				// Application names are trimmed and joined with commas, skipping empty ones. For
				// example, ["A", " B"] gives "A,B".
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
			
			// The sessionData fields supply the type, protocol, state, times in milliseconds and
			// the remote, unauthenticated and idle flags used by the filters below.
			JsonObject jsonObject3 = (JsonObject) jobj1.get("sessionData");
			
			if (jsonObject3 != null) {
				
				if (jsonObject3.has("sessionType") ) {
					session_type = jsonObject3.get("sessionType").toString();
					session_type = replace(session_type, "\"", "");
				}
				
				// Without a sessionProtocol field, the protocol stays "Unknown" and the session is
				// later counted in unknownSessionHash_DD.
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
			
			// Sessions without a desktop type are dropped here, after the application filter
			// above.
			if (type_desktop != null && type_desktop.trim().length() != 0 ) {
				
			
				String userSessionDuration = "";
				String login_date_dt = "";
				String log_out_date_dt = "";
				
				// startTime must be a whole number of milliseconds. A non-numeric value throws to
				// the outer catch, which stops processing all remaining sessions.
				if (userSession_Start_tm != null && userSession_Start_tm.trim().length() > 0) {
					long startMiles = Long.parseLong(userSession_Start_tm);
					login_date_dt = mgr_dateInfo.egetDate(startMiles);
				}
				
				// Disconnected sessions take the protocol recorded in the previous run when one
				// exists for this session id.
				if (session_state != null && session_state.equalsIgnoreCase("DISCONNECTED")) {
					if (pSessionsHash.containsKey(session_id)) {
						session_protocol = (String) pSessionsHash.get(session_id);						
					}
					if (userSession_End_tm != null && userSession_End_tm.trim().length() > 0) {
						long endMiles = Long.parseLong(userSession_End_tm);
						log_out_date_dt = mgr_dateInfo.egetDate(endMiles);
						// The duration runs from start to disconnect. For example, 93780000 ms is
						// 1563 minutes, shown as "1day(s) 2 hours 3 minutes". This also needs a
						// numeric startTime.
						long totalMiles = (endMiles - Long.parseLong(userSession_Start_tm)) / 1000L;
						long totalMinutes = totalMiles / 60L;
						long totalHrs = totalMinutes / 60L;
						long totalDay = totalHrs / 24L;
						
						totalMinutes = totalMinutes % 60L;
						totalHrs = totalHrs % 24L;
						userSessionDuration = totalDay + "day(s) " + totalHrs + " hours " +  totalMinutes + " minutes";
					}
				} else {
					
				// Other states use lastSessionDurationMS. A value that is zero, negative or
				// non-numeric gives "N/A".
				if (lastSession_Duration != null && lastSession_Duration.trim().length() > 0) {
					long durationMiles = 0L;
					try {
					durationMiles = Long.parseLong(lastSession_Duration);
					} catch(Exception ext) {
					}
					
					if (durationMiles > 0L) {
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
				
				// Twenty fields: user, farm name (RDS) or pool_cn, login date, machine, duration,
				// state, protocol, machine again, session type, session id, client name, client
				// type, client address, client version, location id, gateway DNS, gateway address,
				// logout date, raw idle milliseconds and session type again.
				String total_data = "";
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
				
				totRemote_list.add(total_data);
				
				// Every filed session lands here, so the list size per pool is the session count
				// that replaces numSessions.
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
				
				
				// Each protocol test is a separate if, but the values are distinct, so a session
				// lands in at most one of the four lists.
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
				
				// State decides between the active and inactive desktop lists, compared ignoring
				// case. Other states, and sessions of type other than desktop, are filed in
				// neither.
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
				
				
				// The gateway location is trimmed and matched ignoring case. Values other than the
				// three names, and empty values, are filed in no location list.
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
					
					// A non-numeric idle value leaves idleMiles at 0, so that session is never
					// counted as idle.
					long idleMiles = 0L;
					try {
						idleMiles = Long.parseLong(idle_duration);
					}catch (Exception ext) {
					}
					
					
					// Only an idle time strictly greater than default_idle_duration minutes is
					// filed. The milliseconds are converted to minutes before the comparison.
					if (idleMiles / 1000L / 60L > default_idle_duration) {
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
				
				// Only the text "True", trimmed and ignoring case, marks a session as resourced
				// remotely. Any other value leaves it unlisted.
				if (resourced_remotely != null && resourced_remotely.trim().length() > 0) {
					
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
				
				// Brokered-remotely sessions follow the same "True" rule.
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
				
				
				// Unauthenticated sessions are listed when the value equals "True" ignoring case.
				// The value is not trimmed before this comparison.
				if (unauthenticated != null && unauthenticated.trim().length() > 0) {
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
				
				// The client type is trimmed and lower-cased first, so the tests below are
				// effectively case-insensitive. The html test comes first, so a value containing
				// both "html" and "win" counts only as html.
				if (client_type != null && client_type.trim().length() > 0) {
					client_type = client_type.trim();
					client_type = client_type.toLowerCase();
					// The indexOf checks match "html" or "win" anywhere in the value, including at
					// the first character.
					if (client_type.equalsIgnoreCase("htmlaccess") || client_type.indexOf("html") >= 0) {
						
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
						
					} else if (client_type.equalsIgnoreCase("windows") || client_type.indexOf("win") >= 0) {
						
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
			// On an exception, the stack trace is printed and the tables keep the sessions filed
			// before the failure.
			ex.printStackTrace();
		}
		
	}
        
        
}
