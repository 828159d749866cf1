import com.eg.EgInstallInfo;
import com.eg.EgDateInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Hashtable;

public class HrznPODPoolTest extends VMwareHrznPodBase
{
	public Hashtable totalEntitledUsers_DD = new Hashtable();
	public Hashtable totalDesktops_DD = new Hashtable();
	public Hashtable activeDesktopHash_DD = new Hashtable();
	public Hashtable inActiveDesktopHash_DD = new Hashtable();
	public Hashtable activeAppHash_DD = new Hashtable();
	public Hashtable inactiveAppHash_DD = new Hashtable();
	public Hashtable pcoipSessionHash_DD = new Hashtable();
	public Hashtable blastSessionHash_DD = new Hashtable();
	public Hashtable rdpSessionHash_DD = new Hashtable();
	public Hashtable remoteSessionHash_DD = new Hashtable();
	public Hashtable vc_enable_DD = new Hashtable();
	public Hashtable power_on_state_DD = new Hashtable();
	public Hashtable power_off_state_DD = new Hashtable();
	public Hashtable suspended_state_DD = new Hashtable();
	public Hashtable totalLocalUsers_DD = new Hashtable();
	public Hashtable totalGlobalUsers_DD = new Hashtable();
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
	public Hashtable startup_progress_state_DD = new Hashtable();
	public Hashtable progress_state_DD = new Hashtable();
	public Hashtable machine_disable_state_DD = new Hashtable();
	public Hashtable disable_progress_state_DD = new Hashtable();
	public Hashtable validate_state_DD = new Hashtable();
	private ArrayList activeDesktop = new ArrayList();
	private ArrayList inActiveDesktop = new ArrayList();
	private ArrayList activeApp = new ArrayList();
	private ArrayList inActiveApp = new ArrayList();
	private ArrayList pcoipSession = new ArrayList();
	private ArrayList blastSession = new ArrayList();
	private ArrayList rdpSession = new ArrayList();
	private ArrayList totRemote_list = new ArrayList();
	private ArrayList totDesktop_list = new ArrayList();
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
	public boolean isRemoteSessionDD = false;
	public boolean isShowtotDeskDD = false;
	public boolean isInactiveDesktopDD = true;
	public boolean isInactiveAppDD = true;
	public boolean isMaintenanceStateDD = false;
	private boolean isReportMgrTime = true;
	private boolean pool_id_desc = false;
	public EgDateInfo dateInfo = new EgDateInfo();
	private String DateFormtStr = "";
	/**
	 * Minutes. The constructor also uses 30 when the parameter cannot be parsed.
	 */
	private long default_idle_duration = 30L;// mins
	private static com.eg.EgDateInfo mgr_dateInfo = new com.eg.EgDateInfo();
	Hashtable farm_idHash = new Hashtable();
	public Hashtable uniqueUserSession_DD = new Hashtable();
	/**
	 * These are static and keyed by reportingName plus pool id, so cached desktop details are
	 * shared across instances and survive freeTest.
	 */
	private static Hashtable lastTimeHash = new Hashtable();
	private static Hashtable minMaxDesktopCollectedHash = new Hashtable();
	
	/**
	 * Reads the optional test parameters that switch detailed diagnosis and descriptor options.
	 */
	public HrznPODPoolTest(String[] urlsArray) {
		super(urlsArray);

		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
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
		temp = getValueForParam("Idle_duration_time(Mins)");
		if (temp != null && temp.trim().length() > 0) {
			temp = temp.trim();
			// A non-numeric idle duration falls back to 30 minutes instead of failing
			// construction. A negative or zero number is accepted as given.
			try {
				default_idle_duration = Long.parseLong(temp);
			} catch (Exception e) {
				default_idle_duration = 30L;
			}
		}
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
	 * Replaces every detailed-diagnosis map with a fresh one so the next cycle starts empty. The
	 * private lists and the static caches used by getMinMaxDesktopDetails are not reset here.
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
	 * Builds a map from each locally entitled desktop id to the list of display names entitled to
	 * it. A user who is entitled several times through the desktops array is added once per
	 * occurrence. The list is not de-duplicated.
	 */
	private Hashtable GetLocalUsers(){
		Hashtable entitledUserHash = new Hashtable();
		try{
			// The view is looked up per reportingName. A missing key, an empty measure map, or an
			// empty string each gives an empty map, never null.
			if(NewMeasureHash == null || NewMeasureHash.size() == 0|| !NewMeasureHash.containsKey("EntitledUserOrGroupLocalSummaryView:"+reportingName)){
				System.out.println("["+ entity + "] ["+ reportingName + "] EntitledUserOrGroupLocalSummaryView table is empty. so it will return !!!");
				return entitledUserHash;
			}
			String json = (String) NewMeasureHash.get("EntitledUserOrGroupLocalSummaryView:"+reportingName);
			if(json == null || json.length() == 0 ){
				System.out.println("["+ entity + "] ["+ reportingName + "] EntitledUserOrGroupLocalSummaryView string table is empty. so it will return !!!");
				return entitledUserHash;
			}
			JsonObject parsedObject = getParsedJsonObject(json.trim());
			if(parsedObject==null||!parsedObject.has("results")) return entitledUserHash;
			JsonArray jSonArr = (JsonArray) parsedObject.get("results");
			if(jSonArr==null || jSonArr.size()==0 ) return entitledUserHash;
			
			int len = jSonArr.size();
			for(int i=0;i<len;i++){
				 // An entry without base.longDisplayName keeps the empty string as its name. The
				 // "Unknown" label applies only when the display name is present but blank.
				 String userName= "";
				 JsonObject jsonObject = (JsonObject) jSonArr.get(i);
				 if(jsonObject == null||!jsonObject.has("id")) continue;
				 // The result of this replace is discarded, so the id is only required to exist.
				 // It is never used as a key.
				 replace(jsonObject.get("id").toString(),"\"","");
				 JsonObject baseObject = (JsonObject)jsonObject.get("base");
				 if(baseObject != null && baseObject.has("longDisplayName")){
					 userName = replace(baseObject.get("longDisplayName").toString(),"\"","");
					 if(userName==null|| userName.trim().length()==0)userName = "Unknown";
				 }
				 JsonObject locDataObject = (JsonObject)jsonObject.get("localData");
				 if(locDataObject != null && locDataObject.has("desktops")){
					 JsonArray jSondesktopsArr = (JsonArray) locDataObject.get("desktops");
					 // An entry with an empty desktops array is skipped. This does not affect
					 // other entries.
					 if(jSondesktopsArr==null || jSondesktopsArr.size()==0 ) continue;
					 int count = jSondesktopsArr.size();
					 for(int j=0;j<count;j++){
						 String desktop= replace(jSondesktopsArr.get(j).toString(),"\"","");
						 if(desktop==null|| desktop.trim().length()==0) continue;
						 desktop = desktop.trim();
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
	 * Same as GetLocalUsers, but reads globalData.globalEntitlements from the global summary view,
	 * so keys are global entitlement ids rather than desktop ids.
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
				 // As in the local variant, the id is only checked for presence and its cleaned
				 // value is unused.
				 replace(jsonObject.get("id").toString(),"\"","");
				 JsonObject baseObject = (JsonObject)jsonObject.get("base");
				 if(baseObject != null && baseObject.has("longDisplayName")){
					 userName = replace(baseObject.get("longDisplayName").toString(),"\"","");
					 if(userName==null|| userName.trim().length()==0)userName = "Unknown";
				 }
				 JsonObject globalDataObject = (JsonObject)jsonObject.get("globalData");
				 if(globalDataObject != null && globalDataObject.has("globalEntitlements")){
					 JsonArray jSondesktopsArr = (JsonArray) globalDataObject.get("globalEntitlements");
					 if(jSondesktopsArr==null || jSondesktopsArr.size()==0 ) continue;
					 int count = jSondesktopsArr.size();
					 for(int j=0;j<count;j++){
						 String desktop= replace(jSondesktopsArr.get(j).toString(),"\"","");
						 if(desktop==null|| desktop.trim().length()==0) continue;
						 desktop = desktop.trim();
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
	 * Runs one measurement pass with an empty parameter table, using the command-line arguments as
	 * the URL array.
	 */
	public static void main(String[] args) {
		new HrznPODPoolTest(args).computeMeasures(new Hashtable());
	}
	/**
	 * Returns the naming-pattern sizing of one desktop pool ("Max", "Spare", "Min", "Provision"),
	 * keyed by reportingName plus id. The result comes from a live request or from the static
	 * caches, so entries outlive this instance.
	 */
	private Hashtable getMinMaxDesktopDetails(String id){
		Hashtable minMaxhash = new Hashtable();
		String urlStr = "/view-vlsi/rest/v1/desktop/get?id="+id;
		long lasttime = 0l;
		try{
			// A key that has never been fetched leaves lasttime at 0, so the first call for a pool
			// always hits the server.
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
					if(parsedObject!=null&& parsedObject.has("automatedDesktopData")){
						JsonObject dataObject = (JsonObject)parsedObject.get("automatedDesktopData");
						if(dataObject!=null&& dataObject.has("vmNamingSettings")){
							JsonObject settingsObject = (JsonObject)dataObject.get("vmNamingSettings");
							if(settingsObject!=null&& settingsObject.has("patternNamingSettings")){
								JsonObject patObject = (JsonObject)settingsObject.get("patternNamingSettings");
								if(patObject!=null){
									if(patObject.has("maxNumberOfMachines")){
										// toString on a JSON number gives text like 10, and on a
										// JSON string gives "10" with quotes. Stripping the quotes
										// makes both forms store the same value.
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
				
				// The map is cached and stamped even when the response was empty or lacked the
				// nested objects. Such a pool then yields an empty map until the next refetch. A
				// network failure throws before this point, so nothing is stamped and the next
				// call retries.
				minMaxDesktopCollectedHash.put(reportingName+":"+id,minMaxhash);
				lastTimeHash.put(reportingName+":"+id,new Long(currTime));
			}else{
				// A cached entry may still be missing here, and the method then returns null
				// rather than an empty map. An example is a refetch that threw after an earlier
				// stamp was written. Callers must handle null.
				if(minMaxDesktopCollectedHash!=null) minMaxhash = (Hashtable) minMaxDesktopCollectedHash.get(reportingName+":"+id);
			}
		}catch(Exception e){
        	String errorMessage = EgInstallInfo.getStackTraceAsString(e);
        	logToErrorFile(entity + ":" + reportingName,
                    "Error", errorMessage);
        }
		return minMaxhash;
	}
}
