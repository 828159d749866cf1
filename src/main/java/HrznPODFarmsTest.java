/*
 * Computes per-farm measures for remote desktop farms and reports one measure list per farm
 * through addNewMeasure, on one of two paths chosen by the inherited isAPI flag. The JSON path
 * parses result tables from NewMeasureHash. GetRDSServerDetails fills avrLoadInx and
 * totalDesktops_DD with per-server records. GetSessionDetails returns '~!~'-joined session records
 * per farm, and the farm loop counts server states and session categories. The other path groups
 * '#'-separated rows from measureHash with getFarmDetails, getFarmDesktopDetails and
 * getAppsForFarm, and getTotalSessions sorts sessions into the shared working lists. Each
 * computeMeasures call rebuilds the public *_DD tables, which keep per farm the records behind
 * each count.
 */
import com.eg.EgInstallInfo;
import com.eg.EgLangInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class HrznPODFarmsTest extends  VMwareHrznPodBase{
	/**
	 * Farm name to a list of loadIndex strings, one per server, appended by GetRDSServerDetails
	 * and averaged in the JSON farm loop. Blank strings are kept in the list, so they count in the
	 * divisor of that average.
	 */
	public Hashtable avrLoadInx = new Hashtable();
	/**
	 * Farm key to host records. In the JSON path these are the seven-field '~!~' server records
	 * from GetRDSServerDetails, and the list size replaces the farm's rdsServerCount. In the other
	 * path they are pool~!~source~!~name~!~status rows built from the farm rows.
	 */
	public Hashtable totalDesktops_DD = new Hashtable();
	/**
	 * Filled only on the non-JSON path: farm id to the raw '#'-separated application rows grouped
	 * by getAppsForFarm, whose size becomes the registered-application measure.
	 */
	public Hashtable totalRegApp_DD = new Hashtable();
	/**
	 * Farm key to every session record counted for that farm; its size is the total remote session
	 * measure in both paths.
	 */
	public Hashtable remoteSessionHash_DD = new Hashtable();
	/**
	 * The session tables below map a farm key to the same ArrayList object whose size is reported,
	 * so the detail shown for a farm always matches its count from the same poll.
	 */
	public Hashtable activeDesktopHash_DD = new Hashtable();
	public Hashtable inActiveDesktopHash_DD = new Hashtable();
	public Hashtable activeAppHash_DD = new Hashtable();
	public Hashtable inactiveAppHash_DD = new Hashtable();
	public Hashtable appPoolName_DD = new Hashtable();
	public Hashtable pcoipSessionHash_DD = new Hashtable();	
	public Hashtable blastSessionHash_DD = new Hashtable();
	public Hashtable rdpSessionHash_DD = new Hashtable();	
	public Hashtable unknownSessionHash_DD = new Hashtable();	
	
    /**
     * Sessions whose idle value exceeds the configured threshold. Filled only in the JSON path.
     */
    public Hashtable idleDurationHash_DD = new Hashtable();
    /**
     * Sessions split by the security gateway location field ("internal", "external", "Unknown",
     * matched ignoring case). Other values are left out of all three tables. Filled only in the
     * JSON path.
     */
    public Hashtable internalLocationHash_DD = new Hashtable();
    public Hashtable externalLocationHash_DD = new Hashtable();
    public Hashtable unknownLocationHash_DD = new Hashtable();
    
    /**
     * Sessions split by client type ("htmlaccess", "windows", "other", ignoring case); any other
     * client type goes into none of them.
     */
    public Hashtable htmlClientHash_DD = new Hashtable();
    public Hashtable windowsClientHash_DD = new Hashtable();
    public Hashtable OtherClientHash_DD = new Hashtable();
	/**
	 * True when the Show_RDS_host_dd parameter is "true" or "yes", ignoring case. A missing or
	 * blank parameter leaves the false default.
	 */
	public boolean isShowRDS_DD = false;
	/**
	 * Set the same way from the Total_session_dd parameter.
	 */
	public boolean isRemoteSessionDD = false;
	/**
	 * Working lists for the farm being processed. They are replaced with new instances before each
	 * farm, because the *_DD tables store these very objects. Appending to a list that is already
	 * stored would change an earlier farm's detail and count.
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
     * Date pattern read from the DateFormat entry of measureHash. getTotalSessions rewrites it in
     * place, so its value carries over from one session to the next and from one poll to the next.
     */
    private String DateFormtStr = "";
    /**
     * Idle threshold in minutes from the Idle_duration_time(Mins) parameter. With the default of
     * 0, every session whose idle value is above 0 counts as idle.
     */
    private double default_idle_duration = 0.00;
    /**
     * Shared across instances. GetSessionDetails passes the parsed start and disconnect times to
     * its egetDate to get display strings.
     */
    private static com.eg.EgDateInfo mgr_dateInfo=new com.eg.EgDateInfo();

    /**
     * Per-farm lists of server records grouped by server status, filled in the JSON farm loop.
     * Each entry is the key farm~!~host~!~display~!~os~!~agentVersion~!~build.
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

    public Hashtable startup_progress_state_DD = new Hashtable();
    public Hashtable progress_state_DD = new Hashtable();
    public Hashtable machine_disable_state_DD = new Hashtable();
    public Hashtable disable_progress_state_DD = new Hashtable();
    public Hashtable validate_state_DD = new Hashtable();
    
    /**
     * Farm name to a Hashtable of user name to that user's session records. Unlike the other
     * tables, computeMeasures does not reassign it; only freeTest does.
     */
    public Hashtable uniqueUserSession_DD = new Hashtable();    
 
	/**
	 * Reads three optional test parameters after the base constructor has run. A parameter that is
	 * absent or blank keeps its field default.
	 */
	public HrznPODFarmsTest(String args[]) {
		super(args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest=true;
		// Any value other than "true" or "yes", ignoring case, gives false, for example "1" or
		// "on".
		String Show_RDS_host_dd=getValueForParam("Show_RDS_host_dd");
		if(Show_RDS_host_dd != null && Show_RDS_host_dd.trim().length() > 0 ) {
		     String Show_RDS_hostDDFlag=Show_RDS_host_dd.trim();							   
		     if(Show_RDS_hostDDFlag.equalsIgnoreCase("true")||Show_RDS_hostDDFlag.equalsIgnoreCase("yes")){
		    	 isShowRDS_DD = true;
		     }
		     else{
		    	 isShowRDS_DD = false;
		     }
		}
		
		String invoke_tls_str = getValueForParam("Total_session_dd");
		if(invoke_tls_str != null && invoke_tls_str.trim().length() > 0 ) {
		     String invoke_tls_flag=invoke_tls_str.trim();							   
		     if(invoke_tls_flag.equalsIgnoreCase("true")||invoke_tls_flag.equalsIgnoreCase("yes")){
		    	 isRemoteSessionDD = true;
		     }
		     else{
		    	 isRemoteSessionDD = false;
		     }
		}		
		
		// Double.parseDouble ignores surrounding whitespace but throws NumberFormatException on
		// non-numeric text, and that exception leaves the constructor. For example "15" gives a
		// threshold of 15 minutes.
		String idleDurationStr = getValueForParam("Idle_duration_time(Mins)");
		if(idleDurationStr != null && idleDurationStr.trim().length() > 0 ) {
			default_idle_duration = Double.parseDouble(idleDurationStr);
		}	
	}
	
	
	/**
	 * Replaces every public per-farm table with a new empty Hashtable, including
	 * uniqueUserSession_DD. Callers that still hold the old tables keep their contents. The
	 * private working lists are not touched here.
	 */
	public void freeTest(){
		avrLoadInx = new Hashtable();
			totalDesktops_DD = new Hashtable();
			totalRegApp_DD = new Hashtable();
			remoteSessionHash_DD = new Hashtable();
	
		    activeDesktopHash_DD = new Hashtable();
			inActiveDesktopHash_DD = new Hashtable();
			activeAppHash_DD = new Hashtable();
			inactiveAppHash_DD = new Hashtable();
				appPoolName_DD = new Hashtable();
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
    
	}
	/**
	 * Builds and reports this poll's measures. The per-farm tables are reset first so that no farm
	 * from an earlier poll survives, then one of two branches runs. Any exception is logged to the
	 * error file, and measures already added for earlier farms remain.
	 */
	public void computeMeasures(Hashtable result){		
		avrLoadInx = new Hashtable();
		totalDesktops_DD = new Hashtable();
		totalRegApp_DD = new Hashtable();
		remoteSessionHash_DD = new Hashtable();

		activeDesktopHash_DD = new Hashtable();
		inActiveDesktopHash_DD = new Hashtable();
		activeAppHash_DD = new Hashtable();
		inactiveAppHash_DD = new Hashtable();
		appPoolName_DD = new Hashtable();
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

	    // Lookup tables used only by the non-JSON branch. Each stays empty when its measureHash
	    // entry is missing, and the later containsKey and size checks handle that.
	    Hashtable TotPoolUsageHash = new Hashtable();
	    Hashtable TotDesktopHash = new Hashtable();
	    Hashtable TotAppHash = new Hashtable();
	    Hashtable previousSessionHash = new Hashtable();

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
		
		try {
			computeValues();
				if(isAPI){					
					// The farm table is stored as one JSON string under "FarmDetails:" plus the
					// reporting name. A missing entry, an empty map or an empty string only logs a
					// line and returns, and no measures are added.
					if(NewMeasureHash != null && NewMeasureHash.size() != 0 && NewMeasureHash.containsKey("FarmDetails"+":"+reportingName)){
						String str =(String) NewMeasureHash.get("FarmDetails"+":"+reportingName);
						if(str != null && str.length() != 0 ){
								str = str.trim();
								// When getParsedJsonObject returns null, the method returns with
								// no measures for this poll.
								JsonObject obj = getParsedJsonObject(str);
								if(obj == null) return;		
								JsonArray results = null;
								if(obj.has("results")){
									results = (JsonArray) obj.get("results");
									if(results == null) return;
								}					
								
								// Must run before the farm loop. It fills avrLoadInx and
								// totalDesktops_DD, which were emptied above and are read per farm
								// below. Calling it later would give every farm an empty state
								// breakdown.
								GetRDSServerDetails();
								// A local map from farm name to session records. It is built once
								// per poll and shared by every farm iteration.
								Hashtable<String, ArrayList> SessionDetailsHash = GetSessionDetails();
							int len = results.size();
							// One iteration per farm entry in the results array. Every counter and
							// working list is re-created at the top, so nothing carries from one
							// farm to the next.
							for(int i =0;i<len;i++){														
								String rdsFarmName = "";
								// -5 stays in a descriptive measure whose JSON field is missing or
								// has an unrecognised value. Counters start at 0.
								double pool_enable = -5;
								double maximum_number_of_sessions = -5;
								double tot_host_cnt = 0.00;
								double tot_registered_apps = 0.00;
								double activeDesktopCnt = 0.00;
								double inActiveDesktopCnt = 0.00;
								double activeAppCnt = 0.00;
								double inActiveAppCnt = 0.00;
								double pcoipSessionCnt = 0.00;
								double totalRemoteSessionCnt = 0.00;
								double blastSessionCnt = 0.00;
								double rdpSessionCnt = 0.00;
								double poolType = -5;
								double poolSrcType = -5;
								double poolImgSrc = -5;
								double maxSession = -5;
								double unknownSessionCnt = 0.00;
								double idleCnt = 0.00;
								double avrLoadIdx = -5;
								double unique_user_session = 0.00;
								double Provision_state_count = 0.00;
								double Agent_Unreach_state_count = 0.00;
								double Avail_state_count = 0.00;
								double Disable_state_count = 0.00;
								double Invalid_ip_state_count = 0.00;
								double Reboot_state_count = 0.00;
								double Protocol_fail_state_count = 0.00;
								double Domain_fail_state_count = 0.00;
								double Already_use_state_count = 0.00;
								double Config_error_state_count = 0.00;
								double Prov_error_state_count = 0.00;
								double Error_state_count = 0.00;
								double User_conn_state_count = 0.00;
								double User_dis_state_count = 0.00;
								double Unknown_state_count = 0.00;
								double Provisioning_state_count = 0.00;
								double Custom_state_count = 0.00;
								double Waiting_state_count = 0.00;
								double Delete_state_count = 0.00;
								double Maintain_state_count = 0.00;
								double Startup_state_count = 0.00;
								double startup_progress_state_count = 0.00;
								double progress_state_count = 0.00;
								double validate_state_count = 0.00;
								double machine_disable_state_count = 0.00;
								double disable_progress_state_DD_count = 0.00;
								double intLocCount = 0;
								double extLocCount = 0;
								double unknownLocCount = 0;
								double htmlClientCount = 0;
								double windowsClientCount = 0;
								double otherClientCount = 0;
								double agentUnreachPercent = 0.00;
				    			// New lists for this farm. Clearing the old lists instead would
				    			// empty the lists that the *_DD tables already hold for the
				    			// previous farm.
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
								JsonObject insObj = (JsonObject) results.get(i);
								
								// Entries without a "data" object add no measure at all, because
								// addNewMeasure sits inside this if.
								if(insObj != null && insObj.has("data")){								
									if( insObj.has("id")){
										String id = replace(insObj.get("id").toString(), "\"", "");									
									}								
								JsonObject dataObj = (JsonObject)insObj.get("data");
								if(dataObj != null){
									if( dataObj.has("type")){
										String type = replace(dataObj.get("type").toString(), "\"", "");
										if(type != null && type.trim().length() > 0){
											type = type.trim();
											// The pool type is 1 for AUTOMATED, 2 for MANUAL, and
											// stays -5 otherwise. The source and image-source
											// fields below follow the same 1/2/-5 pattern.
											if(type.equalsIgnoreCase("AUTOMATED")){
												poolType = 1;
											}else if(type.equalsIgnoreCase("MANUAL")){
												poolType = 2;
											}
										}
									}
									if( dataObj.has("source")){
										String source = replace(dataObj.get("source").toString(), "\"", "");
										if(source != null && source.trim().length() > 0){
											source = source.trim();
											if(source.equalsIgnoreCase("VIEW_COMPOSER")){
												poolSrcType = 1;
											}else if(source.equalsIgnoreCase("INSTANT_CLONE_ENGINE")){
												poolSrcType = 2;
											}
										}
									}
									if( dataObj.has("imageSource")){
										String imageSource = replace(dataObj.get("imageSource").toString(), "\"", "");
										if(imageSource != null && imageSource.trim().length() > 0){
											imageSource = imageSource.trim();
											if(imageSource.equalsIgnoreCase("VIRTUAL_CENTER")){
												poolImgSrc = 1;
											}else if(imageSource.equalsIgnoreCase("IMAGE_CATALOG")){
												poolImgSrc = 2;
											}
										}
									}
									// The farm name joins this entry to the server records
									// (summaryData.farmName) and to the session records
									// (namesData.farmName). A spelling difference leaves the farm
									// with no server-state or session counts.
									if( dataObj.has("name")){
										rdsFarmName = replace(dataObj.get("name").toString(), "\"", "");									
									}
									// Gson prints a boolean as true or false. With the quotes
									// stripped, "true" gives 1 and any other text gives 0. The
									// measure stays -5 only when the field is absent.
									if( dataObj.has("enabled")){
										String enabled = replace(dataObj.get("enabled").toString(), "\"", "");
										if(enabled != null && enabled.length() > 0){
											if(enabled.trim().equalsIgnoreCase("True")){
												pool_enable = 1;
											}else{
												pool_enable = 0;
											}
										}
									}
									if( dataObj.has("provisioningEnabled")){
										String provisioningEnabled = replace(dataObj.get("provisioningEnabled").toString(), "\"", "");
									}
									if( dataObj.has("desktopName")){
										String desktopName = replace(dataObj.get("desktopName").toString(), "\"", "");
									}
								    // rdsServerCount is only a fallback. When totalDesktops_DD has
								    // records for this farm, the number of records replaces it.
								    // For example, a JSON count of 4 with 3 server records gives
								    // 3.
								    if( dataObj.has("rdsServerCount")){
								    	String rdsServerCount = replace(dataObj.get("rdsServerCount").toString(), "\"", "");	
								    	if(rdsServerCount != null && rdsServerCount.length() > 0 ){
								    		tot_host_cnt = EgLangInfo.getDoubleValue(rdsServerCount.trim());
									   }
									}
								    if( dataObj.has("applicationCount")){
								    	String applicationCount = replace(dataObj.get("applicationCount").toString(), "\"", "");	
								    	if(applicationCount != null && applicationCount.length() > 0 ){
								    		tot_registered_apps = EgLangInfo.getDoubleValue(applicationCount.trim());
									   }
									}
								    // LIMITED gives 1 and UNLIMITED gives 2. Unlike the other
								    // enums, type2 is compared without trimming.
								    if( dataObj.has("maxSessionsType")){
								    	String type2 = replace(dataObj.get("maxSessionsType").toString(), "\"", "");
								    	if(type2 != null && type2.trim().length() > 0){										    		
										    		if(type2.equalsIgnoreCase("LIMITED")){
										    			maxSession = 1;
										    		}else if(type2.equalsIgnoreCase("UNLIMITED")){
										    			maxSession = 2;
										    		}
									   }
								    }
								    if( dataObj.has("maximumNumberOfSessions")){
								    	String maximumNumberOfSessions = replace(dataObj.get("maximumNumberOfSessions").toString(), "\"", "");	
								    	if(maximumNumberOfSessions != null && maximumNumberOfSessions.length() > 0 ){
								    		maximum_number_of_sessions = EgLangInfo.getDoubleValue(maximumNumberOfSessions.trim());
									   }
								    }
								// Walks the server records that GetRDSServerDetails stored for
								// this farm and sorts them by status into the state counters and
								// state tables.
								ArrayList farmsDesktopList = (ArrayList)totalDesktops_DD.get(rdsFarmName);
								if(farmsDesktopList != null){
									tot_host_cnt = farmsDesktopList.size();
									for(int r=0; r<tot_host_cnt; r++){
										String desktopDetail = (String)farmsDesktopList.get(r);
										if(desktopDetail != null && desktopDetail.trim().length() != 0){
											// The record layout comes from GetRDSServerDetails: 0
											// farm, 1 server name, 2 display name, 3 status, 4
											// operating system, 5 agent version, 6 agent build.
											// Only fields 1 to 6 are read here.
											ArrayList temList = myTokenizer(desktopDetail.trim(),"~!~");
											if(temList != null && temList.size() != 0){											
										        String hostName = (String)temList.get(1);
										        String hostDisplayName = (String)temList.get(2);	
										        String hostStatus = (String)temList.get(3);	
										        String osName = (String)temList.get(4);	
										        String agentVersion = (String)temList.get(5);	
										        String agentBuildNum =  (String)temList.get(6);		
										        
										        // The key rebuilds the server record without its
										        // status field. The state table the key lands in
										        // already says which status it had.
										        String desktopPoolKey = rdsFarmName + "~!~"+ hostName + "~!~"+hostDisplayName+ "~!~"+ osName + "~!~"+agentVersion+ "~!~"+agentBuildNum; 
										        
											        // Only the first matching branch counts a server. A
											        // status outside every listed value still counts in
											        // tot_host_cnt but in no state counter.
											        if( hostStatus.equalsIgnoreCase("AGENT_UNREACHABLE")){
											        	Agent_Unreach_state_count = Agent_Unreach_state_count + 1;
											        	 // Each state follows the same pattern: add one to
											        	 // the counter, then append the key to the farm's
											        	 // list in the matching table, creating the list when
											        	 // absent. Both branches end with the farm mapped to
											        	 // a list that holds this key.
											        	 if(Agent_Unreach_state_DD != null && Agent_Unreach_state_DD.containsKey(rdsFarmName)){
											        		 ArrayList Agent_Unreach_state_irrnull_list = (ArrayList)Agent_Unreach_state_DD.get(rdsFarmName);
											        	       if(Agent_Unreach_state_irrnull_list == null) Agent_Unreach_state_irrnull_list = new ArrayList();
											        	       Agent_Unreach_state_irrnull_list.add(desktopPoolKey);
											        	       Agent_Unreach_state_DD.put(rdsFarmName,Agent_Unreach_state_irrnull_list);
											              }
											        	 else{
											        		 ArrayList Agent_Unreach_state_temp_list = new ArrayList();
											        		 Agent_Unreach_state_temp_list.add(desktopPoolKey);
											        		 Agent_Unreach_state_DD.put(rdsFarmName,Agent_Unreach_state_temp_list);
											        	 }
											        }
											        
											        else if( hostStatus.equalsIgnoreCase("PROVISIONED")){
											        	Provision_state_count = Provision_state_count + 1;
											        	 if(Provision_state_DD != null && Provision_state_DD.containsKey(rdsFarmName)){
											        		 ArrayList Provision_state_irrnull_list = (ArrayList)Provision_state_DD.get(rdsFarmName);
											        	       if(Provision_state_irrnull_list == null) Provision_state_irrnull_list = new ArrayList();
											        	       Provision_state_irrnull_list.add(desktopPoolKey);
											        	       Provision_state_DD.put(rdsFarmName,Provision_state_irrnull_list);
											              }
											        	 else{
											        		 ArrayList Provision_state_temp_list = new ArrayList();
											        		 Provision_state_temp_list.add(desktopPoolKey);
											        		 Provision_state_DD.put(rdsFarmName,Provision_state_temp_list);
											        	 }
											        }
											        
											        else if( hostStatus.equalsIgnoreCase("AVAILABLE")){
											        	Avail_state_count = Avail_state_count + 1;
											        	 if(Avail_state_DD != null && Avail_state_DD.containsKey(rdsFarmName)){
											        		 ArrayList Avail_state_irrnull_list = (ArrayList)Avail_state_DD.get(rdsFarmName);
											        	       if(Avail_state_irrnull_list == null) Avail_state_irrnull_list = new ArrayList();
											        	       Avail_state_irrnull_list.add(desktopPoolKey);
											        	       Avail_state_DD.put(rdsFarmName,Avail_state_irrnull_list);
											              }
											        	 else{
											        		 ArrayList Avail_state_temp_list = new ArrayList();
											        		 Avail_state_temp_list.add(desktopPoolKey);
											        		 Avail_state_DD.put(rdsFarmName,Avail_state_temp_list);
											        	 }
											        }
											        
											        else if( hostStatus.equalsIgnoreCase("AGENT_DISABLED") || hostStatus.equalsIgnoreCase("AGENT_ERR_DISABLED")){
											        	// Both the plain and the AGENT_ERR_ spelling count
											        	// as one state. Several later branches also pair two
											        	// spellings.
											        	Disable_state_count = Disable_state_count + 1;
											        	 if(Disable_state_DD != null && Disable_state_DD.containsKey(rdsFarmName)){
											        		 ArrayList Disable_state_irrnull_list = (ArrayList)Disable_state_DD.get(rdsFarmName);
											        	       if(Disable_state_irrnull_list == null) Disable_state_irrnull_list = new ArrayList();
											        	       Disable_state_irrnull_list.add(desktopPoolKey);
											        	       Disable_state_DD.put(rdsFarmName,Disable_state_irrnull_list);
											              }
											        	 else{
											        		 ArrayList Disable_state_temp_list = new ArrayList();
											        		 Disable_state_temp_list.add(desktopPoolKey);
											        		 Disable_state_DD.put(rdsFarmName,Disable_state_temp_list);
											        	 }
											        }
											        
											        else if( hostStatus.equalsIgnoreCase("INVALID_IP") || hostStatus.equalsIgnoreCase("AGENT_ERR_INVALID_IP")){
											        	Invalid_ip_state_count = Invalid_ip_state_count + 1;
											        	 if(Invalid_ip_state_DD != null && Invalid_ip_state_DD.containsKey(rdsFarmName)){
											        		 ArrayList Invalid_ip_state_irrnull_list = (ArrayList)Invalid_ip_state_DD.get(rdsFarmName);
											        	       if(Invalid_ip_state_irrnull_list == null) Invalid_ip_state_irrnull_list = new ArrayList();
											        	       Invalid_ip_state_irrnull_list.add(desktopPoolKey);
											        	       Invalid_ip_state_DD.put(rdsFarmName,Invalid_ip_state_irrnull_list);
											              }
											        	 else{
											        		 ArrayList Invalid_ip_state_temp_list = new ArrayList();
											        		 Invalid_ip_state_temp_list.add(desktopPoolKey);
											        		 Invalid_ip_state_DD.put(rdsFarmName,Invalid_ip_state_temp_list);
											        	 }
											        }
											        
											        else if( hostStatus.equalsIgnoreCase("AGENT_NEEDS_REBOOT") || hostStatus.equalsIgnoreCase("AGENT_ERR_NEED_REBOOT")){
											        	Reboot_state_count = Reboot_state_count + 1;
											        	 if(Reboot_state_DD != null && Reboot_state_DD.containsKey(rdsFarmName)){
											        		 ArrayList Reboot_state_irrnull_list = (ArrayList)Reboot_state_DD.get(rdsFarmName);
											        	       if(Reboot_state_irrnull_list == null) Reboot_state_irrnull_list = new ArrayList();
											        	       Reboot_state_irrnull_list.add(desktopPoolKey);
											        	       Reboot_state_DD.put(rdsFarmName,Reboot_state_irrnull_list);
											              }
											        	 else{
											        		 ArrayList Reboot_state_temp_list = new ArrayList();
											        		 Reboot_state_temp_list.add(desktopPoolKey);
											        		 Reboot_state_DD.put(rdsFarmName,Reboot_state_temp_list);
											        	 }
											        }
											        
											        else if( hostStatus.equalsIgnoreCase("PROTOCOL_FAILURE") || hostStatus.equalsIgnoreCase("AGENT_ERR_PROTOCOL_FAILURE")){
											        	Protocol_fail_state_count = Protocol_fail_state_count + 1;
											        	 if(Protocol_fail_state_DD != null && Protocol_fail_state_DD.containsKey(rdsFarmName)){
											        		 ArrayList Protocol_fail_state_irrnull_list = (ArrayList)Protocol_fail_state_DD.get(rdsFarmName);
											        	       if(Protocol_fail_state_irrnull_list == null) Protocol_fail_state_irrnull_list = new ArrayList();
											        	       Protocol_fail_state_irrnull_list.add(desktopPoolKey);
											        	       Protocol_fail_state_DD.put(rdsFarmName,Protocol_fail_state_irrnull_list);
											              }
											        	 else{
											        		 ArrayList Protocol_fail_state_temp_list = new ArrayList();
											        		 Protocol_fail_state_temp_list.add(desktopPoolKey);
											        		 Protocol_fail_state_DD.put(rdsFarmName,Protocol_fail_state_temp_list);
											        	 }
											        }
											        
											        else if( hostStatus.equalsIgnoreCase("DOMAIN_FAILURE") || hostStatus.equalsIgnoreCase("AGENT_ERR_DOMAIN_FAILURE")){
											        	Domain_fail_state_count = Domain_fail_state_count + 1;
											        	 if(Domain_fail_state_DD != null && Domain_fail_state_DD.containsKey(rdsFarmName)){
											        		 ArrayList Domain_fail_state_irrnull_list = (ArrayList)Domain_fail_state_DD.get(rdsFarmName);
											        	       if(Domain_fail_state_irrnull_list == null) Domain_fail_state_irrnull_list = new ArrayList();
											        	       Domain_fail_state_irrnull_list.add(desktopPoolKey);
											        	       Domain_fail_state_DD.put(rdsFarmName,Domain_fail_state_irrnull_list);
											              }
											        	 else{
											        		 ArrayList Domain_fail_state_temp_list = new ArrayList();
											        		 Domain_fail_state_temp_list.add(desktopPoolKey);
											        		 Domain_fail_state_DD.put(rdsFarmName,Domain_fail_state_temp_list);
											        	 }
											        }
											        
											        else if( hostStatus.equalsIgnoreCase("ALREADY_USED")){
											        	Already_use_state_count = Already_use_state_count + 1;
											        	 if(Already_use_state_DD != null && Already_use_state_DD.containsKey(rdsFarmName)){
											        		 ArrayList Already_use_state_irrnull_list = (ArrayList)Already_use_state_DD.get(rdsFarmName);
											        	       if(Already_use_state_irrnull_list == null) Already_use_state_irrnull_list = new ArrayList();
											        	       Already_use_state_irrnull_list.add(desktopPoolKey);
											        	       Already_use_state_DD.put(rdsFarmName,Already_use_state_irrnull_list);
											              }
											        	 else{
											        		 ArrayList Already_use_state_temp_list = new ArrayList();
											        		 Already_use_state_temp_list.add(desktopPoolKey);
											        		 Already_use_state_DD.put(rdsFarmName,Already_use_state_temp_list);
											        	 }
											        }
											        
											        else if( hostStatus.equalsIgnoreCase("CONFIGURATIOIN_ERROR") || hostStatus.equalsIgnoreCase("AGENT_CONFIG_ERROR")){
											        	Config_error_state_count = Config_error_state_count + 1;
											        	 if(Config_error_state_DD != null && Config_error_state_DD.containsKey(rdsFarmName)){
											        		 ArrayList Config_error_state_irrnull_list = (ArrayList)Config_error_state_DD.get(rdsFarmName);
											        	       if(Config_error_state_irrnull_list == null) Config_error_state_irrnull_list = new ArrayList();
											        	       Config_error_state_irrnull_list.add(desktopPoolKey);
											        	       Config_error_state_DD.put(rdsFarmName,Config_error_state_irrnull_list);
											              }
											        	 else{
											        		 ArrayList Config_error_state_temp_list = new ArrayList();
											        		 Config_error_state_temp_list.add(desktopPoolKey);
											        		 Config_error_state_DD.put(rdsFarmName,Config_error_state_temp_list);
											        	 }
											        }
											        
											        else if( hostStatus.equalsIgnoreCase("PROVISIONING_ERROR")){
											        	Prov_error_state_count = Prov_error_state_count + 1;
											        	 if(Prov_error_state_DD != null && Prov_error_state_DD.containsKey(rdsFarmName)){
											        		 ArrayList Prov_error_state_irrnull_list = (ArrayList)Prov_error_state_DD.get(rdsFarmName);
											        	       if(Prov_error_state_irrnull_list == null) Prov_error_state_irrnull_list = new ArrayList();
											        	       Prov_error_state_irrnull_list.add(desktopPoolKey);
											        	       Prov_error_state_DD.put(rdsFarmName,Prov_error_state_irrnull_list);
											              }
											        	 else{
											        		 ArrayList Prov_error_state_temp_list = new ArrayList();
											        		 Prov_error_state_temp_list.add(desktopPoolKey);
											        		 Prov_error_state_DD.put(rdsFarmName,Prov_error_state_temp_list);
											        	 }
											        }
											        											        
											        else if( hostStatus.equalsIgnoreCase("ERROR")){
											        	Error_state_count = Error_state_count + 1;
											        	 if(Error_state_DD != null && Error_state_DD.containsKey(rdsFarmName)){
											        		 ArrayList Error_state_irrnull_list = (ArrayList)Error_state_DD.get(rdsFarmName);
											        	       if(Error_state_irrnull_list == null) Error_state_irrnull_list = new ArrayList();
											        	       Error_state_irrnull_list.add(desktopPoolKey);
											        	       Error_state_DD.put(rdsFarmName,Error_state_irrnull_list);
											              }
											        	 else{
											        		 ArrayList Error_state_temp_list = new ArrayList();
											        		 Error_state_temp_list.add(desktopPoolKey);
											        		 Error_state_DD.put(rdsFarmName,Error_state_temp_list);
											        	 }
											        }
											        
											        else if( hostStatus.equalsIgnoreCase("UNASSIGNED_USER_CONNECTED")){
											        	User_conn_state_count = User_conn_state_count + 1;
											        	 if(User_conn_state_DD != null && User_conn_state_DD.containsKey(rdsFarmName)){
											        		 ArrayList User_conn_state_irrnull_list = (ArrayList)User_conn_state_DD.get(rdsFarmName);
											        	       if(User_conn_state_irrnull_list == null) User_conn_state_irrnull_list = new ArrayList();
											        	       User_conn_state_irrnull_list.add(desktopPoolKey);
											        	       User_conn_state_DD.put(rdsFarmName,User_conn_state_irrnull_list);
											              }
											        	 else{
											        		 ArrayList User_conn_state_temp_list = new ArrayList();
											        		 User_conn_state_temp_list.add(desktopPoolKey);
											        		 User_conn_state_DD.put(rdsFarmName,User_conn_state_temp_list);
											        	 }
											        }
											        
											        else if( hostStatus.equalsIgnoreCase("UNASSIGNED_USER_DISCONNECTED")){
											        	User_dis_state_count = User_dis_state_count + 1;
											        	 if(User_dis_state_DD != null && User_dis_state_DD.containsKey(rdsFarmName)){
											        		 ArrayList User_dis_state_irrnull_list = (ArrayList)User_dis_state_DD.get(rdsFarmName);
											        	       if(User_dis_state_irrnull_list == null) User_dis_state_irrnull_list = new ArrayList();
											        	       User_dis_state_irrnull_list.add(desktopPoolKey);
											        	       User_dis_state_DD.put(rdsFarmName,User_dis_state_irrnull_list);
											              }
											        	 else{
											        		 ArrayList User_dis_state_temp_list = new ArrayList();
											        		 User_dis_state_temp_list.add(desktopPoolKey);
											        		 User_dis_state_DD.put(rdsFarmName,User_dis_state_temp_list);
											        	 }
											        }
											        											        
											        else if( hostStatus.equalsIgnoreCase("UNKNOWN")){
											        	Unknown_state_count = Unknown_state_count + 1;
											        	 if(Unknown_state_DD != null && Unknown_state_DD.containsKey(rdsFarmName)){
											        		 ArrayList Unknown_state_irrnull_list = (ArrayList)Unknown_state_DD.get(rdsFarmName);
											        	       if(Unknown_state_irrnull_list == null) Unknown_state_irrnull_list = new ArrayList();
											        	       Unknown_state_irrnull_list.add(desktopPoolKey);
											        	       Unknown_state_DD.put(rdsFarmName,Unknown_state_irrnull_list);
											              }
											        	 else{
											        		 ArrayList Unknown_state_temp_list = new ArrayList();
											        		 Unknown_state_temp_list.add(desktopPoolKey);
											        		 Unknown_state_DD.put(rdsFarmName,Unknown_state_temp_list);
											        	 }
											        }
											        											        
											        else if( hostStatus.equalsIgnoreCase("PROVISIONING")){
											        	Provisioning_state_count = Provisioning_state_count + 1;
											        	 if(Provisioning_state_DD != null && Provisioning_state_DD.containsKey(rdsFarmName)){
											        		 ArrayList Provisioning_state_irrnull_list = (ArrayList)Provisioning_state_DD.get(rdsFarmName);
											        	       if(Provisioning_state_irrnull_list == null) Provisioning_state_irrnull_list = new ArrayList();
											        	       Provisioning_state_irrnull_list.add(desktopPoolKey);
											        	       Provisioning_state_DD.put(rdsFarmName,Provisioning_state_irrnull_list);
											              }
											        	 else{
											        		 ArrayList Provisioning_state_temp_list = new ArrayList();
											        		 Provisioning_state_temp_list.add(desktopPoolKey);
											        		 Provisioning_state_DD.put(rdsFarmName,Provisioning_state_temp_list);
											        	 }
											        }
											        											        
											        else if( hostStatus.equalsIgnoreCase("CUSTOMISING") || hostStatus.equalsIgnoreCase("CUSTOMIZING")){
											        	// Both the British and American spellings of the
											        	// customising status are counted together.
											        	Custom_state_count = Custom_state_count + 1;
											        	 if(Custom_state_DD != null && Custom_state_DD.containsKey(rdsFarmName)){
											        		 ArrayList Custom_state_irrnull_list = (ArrayList)Custom_state_DD.get(rdsFarmName);
											        	       if(Custom_state_irrnull_list == null) Custom_state_irrnull_list = new ArrayList();
											        	       Custom_state_irrnull_list.add(desktopPoolKey);
											        	       Custom_state_DD.put(rdsFarmName,Custom_state_irrnull_list);
											              }
											        	 else{
											        		 ArrayList Custom_state_temp_list = new ArrayList();
											        		 Custom_state_temp_list.add(desktopPoolKey);
											        		 Custom_state_DD.put(rdsFarmName,Custom_state_temp_list);
											        	 }
											        }
											        
											        else if( hostStatus.equalsIgnoreCase("WAITING_FOR_AGENT") || hostStatus.equalsIgnoreCase("WAIT_FOR_AGENT")){
											        	Waiting_state_count = Waiting_state_count + 1;
											        	 if(Waiting_state_DD != null && Waiting_state_DD.containsKey(rdsFarmName)){
											        		 ArrayList Waiting_state_irrnull_list = (ArrayList)Waiting_state_DD.get(rdsFarmName);
											        	       if(Waiting_state_irrnull_list == null) Waiting_state_irrnull_list = new ArrayList();
											        	       Waiting_state_irrnull_list.add(desktopPoolKey);
											        	       Waiting_state_DD.put(rdsFarmName,Waiting_state_irrnull_list);
											              }
											        	 else{
											        		 ArrayList Waiting_state_temp_list = new ArrayList();
											        		 Waiting_state_temp_list.add(desktopPoolKey);
											        		 Waiting_state_DD.put(rdsFarmName,Waiting_state_temp_list);
											        	 }
											        }
											        
											        else if( hostStatus.equalsIgnoreCase("DELETING")){
											        	Delete_state_count = Delete_state_count + 1;
											        	 if(Delete_state_DD != null && Delete_state_DD.containsKey(rdsFarmName)){
											        		 ArrayList Delete_state_irrnull_list = (ArrayList)Delete_state_DD.get(rdsFarmName);
											        	       if(Delete_state_irrnull_list == null) Delete_state_irrnull_list = new ArrayList();
											        	       Delete_state_irrnull_list.add(desktopPoolKey);
											        	       Delete_state_DD.put(rdsFarmName,Delete_state_irrnull_list);
											              }
											        	 else{
											        		 ArrayList Delete_state_temp_list = new ArrayList();
											        		 Delete_state_temp_list.add(desktopPoolKey);
											        		 Delete_state_DD.put(rdsFarmName,Delete_state_temp_list);
											        	 }
											        }
											        
											        else if( hostStatus.equalsIgnoreCase("MAINTENANCE")){
											        	Maintain_state_count = Maintain_state_count + 1;
											        	 if(Maintain_state_DD != null && Maintain_state_DD.containsKey(rdsFarmName)){
											        		 ArrayList Maintain_state_irrnull_list = (ArrayList)Maintain_state_DD.get(rdsFarmName);
											        	       if(Maintain_state_irrnull_list == null) Maintain_state_irrnull_list = new ArrayList();
											        	       Maintain_state_irrnull_list.add(desktopPoolKey);
											        	       Maintain_state_DD.put(rdsFarmName,Maintain_state_irrnull_list);
											              }
											        	 else{
											        		 ArrayList Maintain_state_temp_list = new ArrayList();
											        		 Maintain_state_temp_list.add(desktopPoolKey);
											        		 Maintain_state_DD.put(rdsFarmName,Maintain_state_temp_list);
											        	 }
											        }
											        
											        else if( hostStatus.equalsIgnoreCase("STARTUP")){
											        	Startup_state_count = Startup_state_count + 1;
											        	 if(Startup_state_DD != null && Startup_state_DD.containsKey(rdsFarmName)){
											        		 ArrayList Startup_state_irrnull_list = (ArrayList)Startup_state_DD.get(rdsFarmName);
											        	       if(Startup_state_irrnull_list == null) Startup_state_irrnull_list = new ArrayList();
											        	       Startup_state_irrnull_list.add(desktopPoolKey);
											        	       Startup_state_DD.put(rdsFarmName,Startup_state_irrnull_list);
											              }
											        	 else{
											        		 ArrayList Startup_state_temp_list = new ArrayList();
											        		 Startup_state_temp_list.add(desktopPoolKey);
											        		 Startup_state_DD.put(rdsFarmName,Startup_state_temp_list);
											        	 }
											        }
											        
											        else if( hostStatus.equalsIgnoreCase("AGENT_ERR_STARTUP_IN_PROGRESS")){
											        	startup_progress_state_count = startup_progress_state_count + 1;
											        	 if(startup_progress_state_DD != null && startup_progress_state_DD.containsKey(rdsFarmName)){
											        		 ArrayList startup_progress_state_irrnull_list = (ArrayList)startup_progress_state_DD.get(rdsFarmName);
											        	       if(startup_progress_state_irrnull_list == null) startup_progress_state_irrnull_list = new ArrayList();
											        	       startup_progress_state_irrnull_list.add(desktopPoolKey);
											        	       startup_progress_state_DD.put(rdsFarmName,startup_progress_state_irrnull_list);
											              }
											        	 else{
											        		 ArrayList startup_progress_state_temp_list = new ArrayList();
											        		 startup_progress_state_temp_list.add(desktopPoolKey);
											        		 startup_progress_state_DD.put(rdsFarmName,startup_progress_state_temp_list);
											        	 }
											        }
											        
											        else if( hostStatus.equalsIgnoreCase("IN_PROGRESS")){
											        	progress_state_count = progress_state_count + 1;
											        	 if(progress_state_DD != null && progress_state_DD.containsKey(rdsFarmName)){
											        		 ArrayList progress_state_irrnull_list = (ArrayList)progress_state_DD.get(rdsFarmName);
											        	       if(progress_state_irrnull_list == null) progress_state_irrnull_list = new ArrayList();
											        	       progress_state_irrnull_list.add(desktopPoolKey);
											        	       progress_state_DD.put(rdsFarmName,progress_state_irrnull_list);
											              }
											        	 else{
											        		 ArrayList progress_state_temp_list = new ArrayList();
											        		 progress_state_temp_list.add(desktopPoolKey);
											        		 progress_state_DD.put(rdsFarmName,progress_state_temp_list);
											        	 }
											        }
											        
											        else if( hostStatus.equalsIgnoreCase("DISABLED")){
											        	// DISABLED is a status separate from AGENT_DISABLED
											        	// and goes to machine_disable_state rather than
											        	// Disable_state.
											        	machine_disable_state_count = machine_disable_state_count + 1;
											        	 if(machine_disable_state_DD != null && machine_disable_state_DD.containsKey(rdsFarmName)){
											        		 ArrayList machine_disable_state_irrnull_list = (ArrayList)machine_disable_state_DD.get(rdsFarmName);
											        	       if(machine_disable_state_irrnull_list == null) machine_disable_state_irrnull_list = new ArrayList();
											        	       machine_disable_state_irrnull_list.add(desktopPoolKey);
											        	       machine_disable_state_DD.put(rdsFarmName,machine_disable_state_irrnull_list);
											              }
											        	 else{
											        		 ArrayList machine_disable_state_temp_list = new ArrayList();
											        		 machine_disable_state_temp_list.add(desktopPoolKey);
											        		 machine_disable_state_DD.put(rdsFarmName,machine_disable_state_temp_list);
											        	 }
											        }
											        
											        else if( hostStatus.equalsIgnoreCase("DISABLE_IN_PROGRESS")){
											        	disable_progress_state_DD_count = disable_progress_state_DD_count + 1;
											        	 if(disable_progress_state_DD != null && disable_progress_state_DD.containsKey(rdsFarmName)){
											        		 ArrayList disable_progress_state_DD_irrnull_list = (ArrayList)disable_progress_state_DD.get(rdsFarmName);
											        	       if(disable_progress_state_DD_irrnull_list == null) disable_progress_state_DD_irrnull_list = new ArrayList();
											        	       disable_progress_state_DD_irrnull_list.add(desktopPoolKey);
											        	       disable_progress_state_DD.put(rdsFarmName,disable_progress_state_DD_irrnull_list);
											              }
											        	 else{
											        		 ArrayList disable_progress_state_DD_temp_list = new ArrayList();
											        		 disable_progress_state_DD_temp_list.add(desktopPoolKey);
											        		 disable_progress_state_DD.put(rdsFarmName,disable_progress_state_DD_temp_list);
											        	 }
											        }
											        
											        else if( hostStatus.equalsIgnoreCase("VALIDATING")){
											        	validate_state_count = validate_state_count + 1;
											        	 if(validate_state_DD != null && validate_state_DD.containsKey(rdsFarmName)){
											        		 ArrayList validate_state_irrnull_list = (ArrayList)validate_state_DD.get(rdsFarmName);
											        	       if(validate_state_irrnull_list == null) validate_state_irrnull_list = new ArrayList();
											        	       validate_state_irrnull_list.add(desktopPoolKey);
											        	       validate_state_DD.put(rdsFarmName,validate_state_irrnull_list);
											              }
											        	 else{
											        		 ArrayList validate_state_temp_list = new ArrayList();
											        		 validate_state_temp_list.add(desktopPoolKey);
											        		 validate_state_DD.put(rdsFarmName,validate_state_temp_list);
											        	 }
											        }
											}
										}
									}
								}
								
								// average load index over the RDS servers of this farm
								ArrayList loadIndexList = (ArrayList)avrLoadInx.get(rdsFarmName);
								// Blank entries add nothing to the total but still count in the
								// divisor. For example, "30", "50" and "" give 80 / 3 = 26.67. A
								// total of 0 leaves the average at -5, even when the list is not
								// empty.
								if(loadIndexList != null){
									double totalLoadIndex = 0.00;
									double loadIndexCnt = loadIndexList.size();
									for(int r=0; r<loadIndexCnt; r++){
										String loadIndexStr = (String)loadIndexList.get(r);
										if(loadIndexStr != null && loadIndexStr.trim().length() > 0){
											totalLoadIndex = totalLoadIndex + EgLangInfo.getDoubleValue(loadIndexStr.trim());
										}
									}
									if(totalLoadIndex > 0){
										avrLoadIdx = totalLoadIndex / loadIndexCnt;
									}
								}
								
								// Maps each user name to that user's sessions, so its size is the
								// number of distinct users on the farm. For example, two sessions
								// for one user and one for another give 2.
								Hashtable uniqueUserHash = new Hashtable();
								if(SessionDetailsHash != null && SessionDetailsHash.containsKey(rdsFarmName)){
									ArrayList rdsSessionsList = SessionDetailsHash.get(rdsFarmName);
									if(rdsSessionsList != null && rdsSessionsList.size() > 0){
										int sessionLen = rdsSessionsList.size();
										for(int n =0;n<sessionLen;n++){
											String sessionStr = (String)rdsSessionsList.get(n);
											if(sessionStr == null || sessionStr.trim().length() == 0) continue;
											sessionStr = sessionStr.trim();
											// Indices follow the order built in GetSessionDetails:
											// 0 user, 5 state, 6 protocol, 9 client type, 15
											// gateway location, 17 raw idle value, 18 session
											// type.
											ArrayList sessionList = myTokenizer(sessionStr,"~!~");
											if(sessionList == null || sessionList.size() == 0) continue;
											String userName = (String)sessionList.get(0);
											String sessionState = (String)sessionList.get(5);
											String sessionProtocol = (String)sessionList.get(6);
											String idleDurationStr = (String)sessionList.get(17);
											String securityGatewayLocation = (String)sessionList.get(15);
											String clientPlatform = (String)sessionList.get(9);
											long idleDuration = 0;
											if(idleDurationStr != null && idleDurationStr.trim().length() > 0){
												// A non-numeric idle value leaves 0.
												try {
												idleDuration = Long.parseLong(idleDurationStr.trim());
												} catch (Exception ext) {
												}
											}
											String sessionType = (String)sessionList.get(18);
											// Every session of the farm is counted in the total,
											// whatever its protocol, state or type.
											totRemote_list.add(sessionStr);
											// The threshold in minutes is turned into milliseconds
											// before the comparison. For example, 30 minutes gives
											// 1,800,000, so an idle value of 2,000,000 counts and
											// 1,800,000 does not.
											if(idleDuration > default_idle_duration * 60 * 1000){
												idleDurationList.add(sessionStr);
											}
											if(uniqueUserHash != null && uniqueUserHash.containsKey(userName)){
												ArrayList userSessionList = (ArrayList)uniqueUserHash.get(userName);
												if(userSessionList == null) userSessionList = new ArrayList();
												userSessionList.add(sessionStr);
												uniqueUserHash.put(userName,userSessionList);
											}else{
												ArrayList userSessionList = new ArrayList();
												userSessionList.add(sessionStr);
												uniqueUserHash.put(userName,userSessionList);
											}
											// The protocol defaults to "Unknown" in
											// GetSessionDetails, so a session without one lands in
											// unknownSession. A protocol outside these four goes
											// into no protocol list.
											if(sessionProtocol != null && sessionProtocol.trim().length() > 0){
												String protocol = sessionProtocol.trim();
												if(protocol.equalsIgnoreCase("PCOIP")){
													pcoipSession.add(sessionStr);
												}else if(protocol.equalsIgnoreCase("BLAST")){
													blastSession.add(sessionStr);
												}else if(protocol.equalsIgnoreCase("RDP")){
													rdpSession.add(sessionStr);
												}else if(protocol.equalsIgnoreCase("Unknown")){
													unknownSession.add(sessionStr);
												}
											}
											// A session counts as active or inactive only when its
											// type is desktop or application and its state is
											// exactly connected or disconnected, ignoring case.
											// Other combinations still count in the total.
											if(sessionType != null && sessionType.trim().length() > 0 && sessionState != null && sessionState.trim().length() > 0){
												String type = sessionType.trim();
												if(type.equalsIgnoreCase("desktop")){
													if(sessionState.equalsIgnoreCase("connected")){
														activeDesktop.add(sessionStr);
													}else if(sessionState.equalsIgnoreCase("disconnected")){
														inActiveDesktop.add(sessionStr);
													}
												}else if(type.equalsIgnoreCase("application")){
													if(sessionState.equalsIgnoreCase("connected")){
														activeApp.add(sessionStr);
													}else if(sessionState.equalsIgnoreCase("disconnected")){
														inActiveApp.add(sessionStr);
													}
												}
											}
											// The location text is matched ignoring case, so
											// "INTERNAL" counts as internal.
											if(securityGatewayLocation != null && securityGatewayLocation.trim().length() > 0){
												String location = securityGatewayLocation.trim();
												if(location.equalsIgnoreCase("internal")){
													internalGatewayList.add(sessionStr);
												}else if(location.equalsIgnoreCase("external")){
													externalGatewayList.add(sessionStr);
												}else if(location.equalsIgnoreCase("Unknown")){
													unknownGatewayList.add(sessionStr);
												}
											}
											// The client type field from the session record (index
											// 9) decides the client category here.
											if(clientPlatform != null && clientPlatform.trim().length() > 0){
												String clientPlatformStr = clientPlatform.trim();
												if(clientPlatformStr.equalsIgnoreCase("htmlaccess")){
													htmlClientList.add(sessionStr);
												}else if(clientPlatformStr.equalsIgnoreCase("windows")){
													windowsClientList.add(sessionStr);
												}else if(clientPlatformStr.equalsIgnoreCase("other")){
													otherClientList.add(sessionStr);
												}
											}
										}
									}
								}
								
								// A farm's entry in a table is written only when its list is
								// non-empty. A farm with no sessions keeps a count of 0 and has no
								// key in these tables.
								if(uniqueUserHash != null && uniqueUserHash.size() > 0){
									unique_user_session = uniqueUserHash.size();
									uniqueUserSession_DD.put(rdsFarmName,uniqueUserHash);
								}
								if(activeDesktop != null && activeDesktop.size() > 0){
									activeDesktopCnt = activeDesktop.size();
									activeDesktopHash_DD.put(rdsFarmName,activeDesktop);
								}
								if(inActiveDesktop != null && inActiveDesktop.size() > 0){
									inActiveDesktopCnt = inActiveDesktop.size();
									inActiveDesktopHash_DD.put(rdsFarmName,inActiveDesktop);
								}
								if(activeApp != null && activeApp.size() > 0){
									activeAppCnt = activeApp.size();
									activeAppHash_DD.put(rdsFarmName,activeApp);
								}
								if(inActiveApp != null && inActiveApp.size() > 0){
									inActiveAppCnt = inActiveApp.size();
									inactiveAppHash_DD.put(rdsFarmName,inActiveApp);
								}
								if(pcoipSession != null && pcoipSession.size() > 0){
									pcoipSessionCnt = pcoipSession.size();
									pcoipSessionHash_DD.put(rdsFarmName,pcoipSession);
								}
								if(blastSession != null && blastSession.size() > 0){
									blastSessionCnt = blastSession.size();
									blastSessionHash_DD.put(rdsFarmName,blastSession);
								}
								if(rdpSession != null && rdpSession.size() > 0){
									rdpSessionCnt = rdpSession.size();
									rdpSessionHash_DD.put(rdsFarmName,rdpSession);
								}
								if(totRemote_list != null && totRemote_list.size() > 0){
									totalRemoteSessionCnt = totRemote_list.size();
									remoteSessionHash_DD.put(rdsFarmName,totRemote_list);
								}
								if(unknownSession != null && unknownSession.size() > 0){
									unknownSessionCnt = unknownSession.size();
									unknownSessionHash_DD.put(rdsFarmName,unknownSession);
								}
								if(idleDurationList != null && idleDurationList.size() > 0){
									idleCnt = idleDurationList.size();
									idleDurationHash_DD.put(rdsFarmName,idleDurationList);
								}
								if(internalGatewayList != null && internalGatewayList.size() > 0){
									intLocCount = internalGatewayList.size();
									internalLocationHash_DD.put(rdsFarmName,internalGatewayList);
								}
								if(externalGatewayList != null && externalGatewayList.size() > 0){
									extLocCount = externalGatewayList.size();
									externalLocationHash_DD.put(rdsFarmName,externalGatewayList);
								}
								if(unknownGatewayList != null && unknownGatewayList.size() > 0){
									unknownLocCount = unknownGatewayList.size();
									unknownLocationHash_DD.put(rdsFarmName,unknownGatewayList);
								}
								if(htmlClientList != null && htmlClientList.size() > 0){
									htmlClientCount = htmlClientList.size();
									htmlClientHash_DD.put(rdsFarmName,htmlClientList);
								}
								if(windowsClientList != null && windowsClientList.size() > 0){
									windowsClientCount = windowsClientList.size();
									windowsClientHash_DD.put(rdsFarmName,windowsClientList);
								}
								if(otherClientList != null && otherClientList.size() > 0){
									otherClientCount = otherClientList.size();
									OtherClientHash_DD.put(rdsFarmName,otherClientList);
								}
										
					// The percentage uses the host count after the server-record override. For
					// example, 2 unreachable of 8 servers gives 25. With no hosts it stays 0 and
					// avoids a division by zero.
					if(tot_host_cnt > 0){
						agentUnreachPercent = Agent_Unreach_state_count/tot_host_cnt * 100;						
					}
					// total of the error-type machine states
					double tot_pool_session = Disable_state_count + Agent_Unreach_state_count + Invalid_ip_state_count + Reboot_state_count +
			    			Protocol_fail_state_count + Domain_fail_state_count + Already_use_state_count + Config_error_state_count + Prov_error_state_count + Error_state_count +
			    			User_conn_state_count + User_dis_state_count + Unknown_state_count;

					
				// The positions in this list are the measure order. The first twelve are always
				// sent, and inserting or reordering an entry shifts every later measure.
				ArrayList measureList = new ArrayList();
				measureList.add(new Double(tot_host_cnt));
				measureList.add(new Double(tot_registered_apps));
				measureList.add(new Double(totalRemoteSessionCnt));
				measureList.add(new Double(activeDesktopCnt));
				measureList.add(new Double(inActiveDesktopCnt));
				measureList.add(new Double(activeAppCnt));
				measureList.add(new Double(inActiveAppCnt));
				measureList.add(new Double(pool_enable));
				measureList.add(new Double(maximum_number_of_sessions));
				measureList.add(new Double(pcoipSessionCnt));
				measureList.add(new Double(blastSessionCnt));
				measureList.add(new Double(rdpSessionCnt));
			    // The extended values are appended only when the configured measure count is above
			    // twelve. Otherwise the farm reports just the first twelve.
			    if(measureCount > 12){
			    	measureList.add(new Double(poolType));
                	measureList.add(new Double(poolSrcType)); 
                	measureList.add(new Double(poolImgSrc));			
                	measureList.add(new Double(maxSession)); 
                	measureList.add(new Double(idleCnt)); 
                	measureList.add(new Double(unknownSessionCnt));
                	measureList.add(new Double(avrLoadIdx));
                	measureList.add(new Double(Agent_Unreach_state_count));
                	measureList.add(new Double(Provision_state_count));
                	measureList.add(new Double(Avail_state_count));
                	measureList.add(new Double(Disable_state_count));
                	measureList.add(new Double(Invalid_ip_state_count));
                	measureList.add(new Double(Reboot_state_count));
                	measureList.add(new Double(Protocol_fail_state_count));
                	measureList.add(new Double(Domain_fail_state_count));
                	measureList.add(new Double(Already_use_state_count));
                	measureList.add(new Double(Config_error_state_count));
                	measureList.add(new Double(Prov_error_state_count));
                	measureList.add(new Double(Error_state_count));
                	measureList.add(new Double(User_conn_state_count));
                	measureList.add(new Double(User_dis_state_count));
                	measureList.add(new Double(Unknown_state_count));
                	measureList.add(new Double(Provisioning_state_count));
                	measureList.add(new Double(Custom_state_count));
                	measureList.add(new Double(Waiting_state_count));
                	measureList.add(new Double(Delete_state_count));
                	measureList.add(new Double(Maintain_state_count));
                	measureList.add(new Double(Startup_state_count));
                	measureList.add(new Double(startup_progress_state_count));
                	measureList.add(new Double(progress_state_count));
                	measureList.add(new Double(machine_disable_state_count));
                	measureList.add(new Double(disable_progress_state_DD_count));
                	measureList.add(new Double(validate_state_count));
                	measureList.add(new Double(tot_pool_session));
                	measureList.add(new Double(unique_user_session));
                	measureList.add(new Double(intLocCount));
                	measureList.add(new Double(extLocCount));
                	measureList.add(new Double(unknownLocCount));
                	measureList.add(new Double(htmlClientCount));
                	measureList.add(new Double(windowsClientCount));
                	measureList.add(new Double(otherClientCount));
                	measureList.add(new Double(agentUnreachPercent));
			    }																	    
					if(isDebugOn)System.out.println("[HrznPODFarmsTest] farm_name ->"+rdsFarmName + " measureList ->"+measureList);
					// Reported under the farm name, which keys this farm's entries in the *_DD
					// tables.
					addNewMeasure(rdsFarmName,measureList);
								}
								}
						}//End of Results JSON
						// Returns after every farm entry has been handled, without reaching the
						// non-JSON branch.
						return;
					}else{
				    	System.out.println("["+entity+"] ["+reportingName+"] FarmDetails table string is empty. so it will return !!!");
				    	return;
				    }				
				}else{
			    	System.out.println("["+entity+"] ["+reportingName+"] FarmDetails table is empty. so it will return !!!");
			    	return;
			    }					
				}else{
					
				// The non-JSON branch needs the "PODrdsFarms:" list in measureHash and stops, with
				// a log line, when it is missing or empty.
				if((measureHash == null) || ( measureHash.size() == 0 ) || !measureHash.containsKey("PODrdsFarms"+":"+reportingName)){	
					System.out.println("["+entity+"] measureHash table is empty so it will return !!!");
		    		return;
		    	}
		    	ArrayList farms = (ArrayList)measureHash.get("PODrdsFarms"+":"+reportingName);	
		    	if(farms == null || farms.size() == 0){
		    		System.out.println("["+entity+"] there is no farms in list. so it will return !!!");
					return;
		    	}
		    	// Groups the farm rows by their first '#' field. If every row is too short or
		    	// blank, nothing is reported.
		    	Hashtable farmsDetails = getFarmDetails(farms);
		    	if(farmsDetails == null || farmsDetails.size() == 0){
		    		System.out.println("["+entity+"] there is no parsed farms list. so it will return !!!");
					return;
		    	}
		    	
				// Only which farm ids are present in TotDesktopHash matters later. It gives each
				// host row a Yes/No status.
				if(measureHash.containsKey("PODDesktop"+":"+reportingName)){			
					ArrayList TotDesktopTableList = (ArrayList)measureHash.get("PODDesktop"+":"+reportingName);		
					if(TotDesktopTableList != null && TotDesktopTableList.size() > 0){
						TotDesktopHash = getFarmDesktopDetails(TotDesktopTableList);
					}
				}
				
				
				// getTotalSessions matches pool usage rows by their key against each farm row's
				// source field.
				if(measureHash.containsKey("PODPoolUsage"+":"+reportingName)){			
					ArrayList TotPoolUsageTableList = (ArrayList)measureHash.get("PODPoolUsage"+":"+reportingName);		
					if(TotPoolUsageTableList != null && TotPoolUsageTableList.size() > 0){
						TotPoolUsageHash = getPoolUsageDetails(TotPoolUsageTableList);
					}
				}
				
				if(measureHash.containsKey("PODrdsApps"+":"+reportingName)){			
					ArrayList TotAppTableList = (ArrayList)measureHash.get("PODrdsApps"+":"+reportingName);		
					if(TotAppTableList != null && TotAppTableList.size() > 0){
						TotAppHash = getAppsForFarm(TotAppTableList);
					}
				}
			
				// DateFormat is optional. When it is missing, DateFormtStr keeps its previous
				// value, and a failed parse later just leaves the login time as received.
				if(measureHash.containsKey("DateFormat"+":"+reportingName)){			
					DateFormtStr = (String)measureHash.get("DateFormat"+":"+reportingName);		
				}
				
				// Maps a session id suffix to the protocol recorded earlier. It lets a
				// disconnected session be reported under the protocol it had.
				if(previousHash != null &&  previousHash.containsKey("PreviousSessions"+":"+reportingName)){
					previousSessionHash = (Hashtable)previousHash.get("PreviousSessions"+":"+reportingName);
				}
				
				if(isDebugOn){
					System.out.println("[HrznPODFarmsTest] farm result --> "+farms+"  farmsDetails ==>"+farmsDetails);
					System.out.println("[HrznPODFarmsTest] TotDesktopHash --> "+TotDesktopHash);
					System.out.println("[HrznPODFarmsTest] TotPoolUsageHash --> "+TotPoolUsageHash);
					System.out.println("[HrznPODFarmsTest] TotAppHash --> "+ TotAppHash);				
					System.out.println("[HrznPODFarmsTest] DateFormtStr =>"+DateFormtStr);
					System.out.println("[HrznPODFarmsTest] conncted and disconnected hash  --> "+previousSessionHash);
				}
				
				// One iteration per farm id. Enumeration order over a Hashtable is not defined, so
				// farms can be reported in any order.
				Enumeration enums = farmsDetails.keys();
				while(enums.hasMoreElements()){
					ArrayList desktopList = new ArrayList();
					// The shared working lists are reset before getTotalSessions appends to them
					// for this farm. All rows of the same farm id add to the same lists.
					activeDesktop = new ArrayList();
	    			inActiveDesktop = new ArrayList();
	    			activeApp = new ArrayList();
	    			inActiveApp = new ArrayList();
	    			pcoipSession = new ArrayList();
	    			blastSession = new ArrayList();
	    			rdpSession = new ArrayList();
	    			totRemote_list = new ArrayList();
					double pool_enable = -5;
					double maximum_number_of_sessions = -5;
					double tot_desktops = 0.00;
					double tot_registered_apps = 0.00;
					double activeDesktopCnt = 0.00;
					double inActiveDesktopCnt = 0.00;
					double activeAppCnt = 0.00;
					double inActiveAppCnt = 0.00;
					double pcoipSessionCnt = 0.00;
					double totalRemoteSessionCnt = 0.00;
					double blastSessionCnt = 0.00;
					double rdpSessionCnt = 0.00;
					String pool_name = (String)enums.nextElement();
					if(pool_name != null && pool_name.trim().length() != 0){
						pool_name = pool_name.trim();
						ArrayList tempFarmList = (ArrayList)farmsDetails.get(pool_name);
						if(tempFarmList != null && tempFarmList.size()>0){
						int farmLen = tempFarmList.size();
						for(int i=0; i< farmLen;i++){
							String farmsStrings = (String) tempFarmList.get(i);
							if(farmsStrings == null || farmsStrings.trim().length() == 0) continue;
							farmsStrings = farmsStrings.trim();							
							// StringTokenizer skips empty fields, so a row with "##" has fewer
							// tokens and its later fields move left. Rows with fewer than 11
							// tokens are skipped.
							StringTokenizer season = new  StringTokenizer(farmsStrings,"#");
							if(season.countTokens() < 11) {
								System.out.println("[HrznPODFarmsTest] If token count is less than 11. so it will continue ");
								continue;
							}
							// Token 0 is the farm id already used as the map key. Token 3 is the
							// source, 9 the enabled flag and 10 the maximum session count.
							season.nextToken();
							if(pool_name == null || pool_name.trim().length() == 0){
								System.out.println("[ "+entity+" ] farm name is empty. so it will return for line =>"+farmsStrings);
								continue;
							}
							season.nextToken();
							season.nextToken();
 							String source = season.nextToken();											
							season.nextToken();
							season.nextToken();
							season.nextToken();
							season.nextToken();
							season.nextToken();
							String enabled = season.nextToken();
							String max_num_of_session = season.nextToken();
	                    	String namesStrVal = "-";	
			            	// When a farm has several rows, the enabled flag and maximum sessions
			            	// of the last row are reported.
			            	if(enabled != null && enabled.length() > 0 ){								        		
				            	if(enabled.trim().equalsIgnoreCase("True")){
				            		pool_enable = 1;
				            	}else{
				            		pool_enable = 0;
				            	}								            	
				            }
			            	if(max_num_of_session != null && max_num_of_session.length() > 0){		
			            		maximum_number_of_sessions = EgLangInfo.getDoubleValue(max_num_of_session.trim());
			            	}
			            	try{			            								    
							    // The source doubles as the pool usage key. A blank source skips
							    // session collection, and namesStrVal stays "-".
							    if(source != null && source.trim().length() > 0) {
							    	source = source.trim();
			    		    		getTotalSessions(source,pool_name,TotPoolUsageHash,previousSessionHash);			    		    		
							    	namesStrVal = source;
							    }		
							}catch(Exception e){
								System.err.println("["+entity+"] host name is not resolved for this address =>"+namesStrVal);															
							}		
			            		// "Yes" means getFarmDesktopDetails found an RDS or
			            		// TerminalService desktop row for this farm id.
			            		String status = "No";
								if(TotDesktopHash != null && TotDesktopHash.size() > 0 && TotDesktopHash.containsKey(pool_name)){									
									status = "Yes";
								}

								// One host row per farm row. The host count reported below is the
								// number of non-blank rows of at least 11 tokens for this farm id.
								String hostobj = pool_name + "~!~" + source + "~!~" +namesStrVal+"~!~"+status;
								desktopList.add(hostobj);
					   }
					  }																	
					
					if(desktopList != null && desktopList.size() > 0){
						tot_desktops = desktopList.size();
						totalDesktops_DD.put(pool_name,desktopList);
					}
					// The registered-application count is the number of application rows whose
					// second field equals this farm id.
					if(TotAppHash != null && TotAppHash.size() > 0 && TotAppHash.containsKey(pool_name)){
						ArrayList appList =(ArrayList) TotAppHash.get(pool_name);
						if(appList != null){
							tot_registered_apps = appList.size();
							totalRegApp_DD.put(pool_name,appList);
						}
					}
					
					if(activeDesktop != null && activeDesktop.size() > 0){
						activeDesktopCnt = activeDesktop.size();
						activeDesktopHash_DD.put(pool_name,activeDesktop);
					}
					
					if(inActiveDesktop != null && inActiveDesktop.size() > 0){
						inActiveDesktopCnt = inActiveDesktop.size();
						inActiveDesktopHash_DD.put(pool_name,inActiveDesktop);
					}
					
					if(activeApp != null && activeApp.size() > 0){
						activeAppCnt = activeApp.size();
						activeAppHash_DD.put(pool_name,activeApp);
					}
					
					if(inActiveApp != null && inActiveApp.size() > 0){
						inActiveAppCnt = inActiveApp.size();
						inactiveAppHash_DD.put(pool_name,inActiveApp);
					}
					
					if(pcoipSession != null && pcoipSession.size() > 0){
						pcoipSessionCnt = pcoipSession.size();
						pcoipSessionHash_DD.put(pool_name,pcoipSession);
					}
					
					if(blastSession != null && blastSession.size() > 0){
						blastSessionCnt = blastSession.size();
						blastSessionHash_DD.put(pool_name,blastSession);
					}
					
					if(rdpSession != null && rdpSession.size() > 0){
						rdpSessionCnt = rdpSession.size();
						rdpSessionHash_DD.put(pool_name,rdpSession);
					}
					
					if(totRemote_list != null && totRemote_list.size() > 0){
						totalRemoteSessionCnt = totRemote_list.size();
						remoteSessionHash_DD.put(pool_name,totRemote_list);
					}					

					ArrayList measureList = new ArrayList();
					measureList.add(new Double(tot_desktops));
					measureList.add(new Double(tot_registered_apps));
					measureList.add(new Double(totalRemoteSessionCnt));
					measureList.add(new Double(activeDesktopCnt));
					measureList.add(new Double(inActiveDesktopCnt));
					measureList.add(new Double(activeAppCnt));
					measureList.add(new Double(inActiveAppCnt));
					measureList.add(new Double(pool_enable));
					measureList.add(new Double(maximum_number_of_sessions));
					measureList.add(new Double(pcoipSessionCnt));
					measureList.add(new Double(blastSessionCnt));
					measureList.add(new Double(rdpSessionCnt));
				    // This branch has none of the extended values, so it pads with 41 entries of
				    // -5 when more than twelve measures are configured.
				    if(measureCount > 12){
				    	for(int r =0; r < 41;r++)
				    		measureList.add(new Double(-5));						    				
					}																	    
						if(isDebugOn)System.out.println("[HrznPODFarmsTest] farm_name ->"+pool_name + " measureList ->"+measureList);
						addNewMeasure(pool_name,measureList);				
					}
				}
				return;
				}

		}catch(Exception ex){
			// Exceptions from either branch end the method here. Farms reported before the failure
			// keep their measures, and the rest of the poll is skipped.
			String err =  EgInstallInfo.getStackTraceAsString(ex);
			logToErrorFile(entity,"Error",err);
		}	
	}
	//Farms result will add here
	private Hashtable getFarmDetails( ArrayList farms){
    	Hashtable farmsDetails = new Hashtable();
    	try{
    	for(int i =0;i<farms.size();i++){
    		String str = (String) farms.get(i);
    		if(str == null || str.trim().length() == 0) continue;
    		str = str.trim();
    		StringTokenizer season = new StringTokenizer(str,"#");
    		int tokenCnt = season.countTokens(); 
    		if(tokenCnt < 11) continue;
    		String farmId = season.nextToken();
    		if(farmId == null || farmId.trim().length() == 0) continue;
    		farmId = farmId.trim();
    		ArrayList farmsList = null;
    		if(farmsDetails != null && farmsDetails.size() > 0 && farmsDetails.containsKey(farmId)){
    			farmsList = (ArrayList) farmsDetails.get(farmId);
    			if(farmsList == null){
    				farmsList = new ArrayList();
    			}
    			farmsList.add(str);
    			farmsDetails.put(farmId,farmsList);
    		}else{
    			farmsList = new ArrayList();
    			farmsList.add(str);
    			farmsDetails.put(farmId,farmsList);
    		}
    	}
    	}catch(Exception e){
			String stack =  EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR",entity, stack);
		}
    	return farmsDetails;
    }

	/**
	 * Appends one session record per matching pool usage row to the shared working lists. It must
	 * therefore run after those lists are reset for the current farm. farmName is matched against
	 * the usage keys, and farmId is written into each record.
	 */
	private void getTotalSessions(String farmName,String farmId,Hashtable tempPoolHash,Hashtable previousSessionHash){
		try{
			if(tempPoolHash == null || tempPoolHash.size() == 0){
				return;
			}
	    		Enumeration enums = tempPoolHash.keys();
	    		
	    		while(enums.hasMoreElements()){
	    			String key  = (String)enums.nextElement();
	    			if(key == null || key.length() == 0) continue;
	    			key = key.trim();
	    			// Only keys equal to farmName, ignoring case, are used. A usage map with
	    			// several case variants of one name adds the rows of each variant.
	    			if(!key.equalsIgnoreCase(farmName))continue;
	    			ArrayList tempList = (ArrayList)tempPoolHash.get(key);
	    			if(tempList == null || tempList.size() == 0){
	    				System.out.println("["+entity+"] there is no usage is available in host =>"+key);
	    				continue;
	    			}
	    			for(int i=0; i< tempList.size();i++){
	    				String usageStr = (String)tempList.get(i);
	    				if(usageStr == null || usageStr.trim().length() == 0) continue;
	    				usageStr = usageStr.trim();
	    				// Rows with fewer than 10 tokens are skipped. Token 1 is the user, 2 the
	    				// login time, 3 the machine DNS, 4 the duration, 6 the state, 7 the
	    				// protocol, 8 the session kind and 9 the session id. Tokens 0 and 5 are
	    				// ignored.
	    				StringTokenizer sn= new StringTokenizer(usageStr,"#");
	    				int cnt = sn.countTokens();
	    				if(cnt < 10) continue;
	    				sn.nextToken();	    				
	    				String username = sn.nextToken();
	    				String loginTime = sn.nextToken();
	    				String machineDNS = sn.nextToken();
	    				String duration  = sn.nextToken();
	    				sn.nextToken();
	    				String sessionState = sn.nextToken();
	    				String protocol = sn.nextToken();
	    				String sessionKind = sn.nextToken();
	    				String sessionId = sn.nextToken();
	    				
	    				// "N/A" is the machine display value when the DNS field is blank after
	    				// trimming.
	    				String tempMachineDNS = "N/A";
	    				try{
						    if(machineDNS != null && machineDNS.trim().length() > 0) {
						    	machineDNS = machineDNS.trim();
						    	tempMachineDNS = machineDNS;
						    }		
						}catch(Exception e){
							System.err.println("["+entity+"] host name is not resolved for this address =>"+tempMachineDNS);															
						}
	    				
	                	// Converts a .NET-style pattern for SimpleDateFormat. With three or more
	                	// space-separated tokens, the third "tt" or "t" becomes "a". For example,
	                	// "MM/dd/yyyy hh:mm:ss tt" becomes "MM/dd/yyyy hh:mm:ss a". Tokens past
	                	// the third are dropped, and the field keeps the rewritten pattern.
	                	StringTokenizer tok = new StringTokenizer(DateFormtStr);
	            		if(tok.countTokens() >= 3){
	            			String s = tok.nextToken();
	            			String s1 = tok.nextToken();
	            			String s2 = tok.nextToken();
	            			if(s2 != null && s2.trim().length() > 0){
	            			   	s2 = s2.trim();
	            			   	if(s2.equalsIgnoreCase("tt") || s2.equalsIgnoreCase("t")){
	            			   		s2 = "a";
	            			   	}
	            			  	DateFormtStr = s + " " + s1 + " " + s2;
	            			}else{
	            				DateFormtStr = s + " " + s1; 
	            			}
	            		}
	            		// If the pattern or login time cannot be parsed, the exception is
	            		// swallowed and the record shows the login time text as received.
	            		try{
	                        final SimpleDateFormat sdf = new SimpleDateFormat(DateFormtStr);
	                        final Date result1 = sdf.parse(loginTime);
	                        final long finalStartTime = result1.getTime();                           
	                        loginTime = dateInfo.egetDate(finalStartTime);
	            		}
	            		catch(final Exception e){
	            			
	            		}         
	            		// The duration is read as milliseconds and shown in whole hours and
	            		// minutes, without days. For example, 5,400,000 gives 5400 s, which is 90
	            		// minutes, shown as "1 hours 30 minutes". A blank duration shows "-".
	            		String sessionDur  = "-";
	            		if(duration != null && duration.trim().length() > 0){
	            			long longValue = Long.parseLong(duration);
	            			long temp_duration = (longValue / 1000);    			
	    		        	long minutes = temp_duration / 60;
	    		        	long hours = minutes / 60;
	    		        	minutes = minutes % 60;
	    		  			sessionDur =  hours + " hours " + minutes + " minutes";    		
	            		}
	            		// Despite its name, this holds the session id after its first "/". For
	            		// example, "Session/abc" gives "abc". Ids without "Session/" keep
	            		// "unknown".
	            		String transformProtocol ="unknown";
	            		if(sessionId != null && sessionId.trim().length() > 0){
	            			String trasnformUUIDVal = sessionId.trim();
	            			if(trasnformUUIDVal.indexOf("Session/") > -1){
	            				transformProtocol = trasnformUUIDVal.substring(trasnformUUIDVal.indexOf("/")+1);
	            			}
	            		}
	            		// For a disconnected session whose id suffix appears in the
	            		// previous-session map, the stored protocol replaces the one in the row.
	            		if(sessionState != null && sessionState.trim().length() > 0 && previousSessionHash != null){
	            			sessionState = sessionState.trim();
	            			if(sessionState.equalsIgnoreCase("disconnected") && transformProtocol != null && previousSessionHash.containsKey(transformProtocol)){
	            				protocol = (String)previousSessionHash.get(transformProtocol);            				
	            			}
	            		}
	            		// The eight '~!~' fields are user, farm id, login time, machine DNS,
	            		// duration, state, protocol and display DNS. The raw machine DNS is
	            		// written whether or not it is blank.
	            		String hostobj = username + "~!~" + farmId + "~!~" +loginTime+"~!~"+machineDNS+"~!~"+sessionDur+"~!~"+sessionState+"~!~"+protocol+"~!~"+tempMachineDNS;
	            		totRemote_list.add(hostobj);
	            		// Only PCOIP, BLAST and RDP get protocol lists on this path. Any other
	            		// protocol counts only in the total.
	            		if(protocol != null && protocol.trim().length() > 0){
	            			protocol = protocol.trim();
	            			if(protocol.equalsIgnoreCase("PCOIP")){
	            				pcoipSession.add(hostobj);
	            			}else if(protocol.equalsIgnoreCase("BLAST")){
	            				blastSession.add(hostobj);
	            			}else if(protocol.equalsIgnoreCase("RDP")){
	            				rdpSession.add(hostobj);
	            			}
	            		}
	            		// Session kind and state are matched ignoring case, with the same
	            		// connected/disconnected split as the JSON path.
	            		if(sessionKind != null && sessionKind.trim().length() > 0 && sessionState != null && sessionState.trim().length() > 0){
	            			sessionKind = sessionKind.trim();
	            			if(sessionKind.equalsIgnoreCase("desktop")){
	            				if(sessionState.equalsIgnoreCase("connected")){
		            				activeDesktop.add(hostobj);
		            			}else if(sessionState.equalsIgnoreCase("disconnected")){
		            				inActiveDesktop.add(hostobj);
		            			}
	            			}else if(sessionKind.equalsIgnoreCase("application")){
	            				if(sessionState.equalsIgnoreCase("connected")){
		            				activeApp.add(hostobj);
		            			}else if(sessionState.equalsIgnoreCase("disconnected")){
		            				inActiveApp.add(hostobj);
		            			}
	            			}
	            		}	    				
	    			}	    			
	    		}	    		    	
		}catch(Exception e){
			String stack =  EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR",entity, stack);
		}
	}
	//App result will add here
	private Hashtable getAppsForFarm(ArrayList TotalApps){
		Hashtable<String, ArrayList> hash = new Hashtable<String, ArrayList>(); 
		try{
			int len = TotalApps.size();
			for(int i = 0;i<len;i++){
				String appString = (String)TotalApps.get(i);
				if(appString == null || appString.length() == 0) continue;
				appString = appString.trim();
				StringTokenizer sn = new StringTokenizer(appString,"#");
				// The field count comes from split with limit -1, which keeps empty and trailing
				// fields. For example, "a##b#c#d" counts 5.
				int cnt = appString.split("#", -1).length;
				if(cnt < 5) continue;
				sn.nextToken();
				String farmId = sn.nextToken();
				if(farmId == null || farmId.trim().length() ==0) continue;
				farmId = farmId.trim();
				if(farmId.equalsIgnoreCase("-")) continue;
				
				ArrayList tempList = null;
				if(hash != null && hash.size() > 0 && hash.containsKey(farmId)){					
					tempList = hash.get(farmId);
					if(tempList == null || tempList.size() == 0){
						tempList = new ArrayList();
					}						
					tempList.add(appString);
					hash.put(farmId,tempList);
				}else{					
					tempList = new ArrayList();
					tempList.add(appString);
					hash.put(farmId,tempList);
				}				
			}	
		}catch(Exception e){
			String stack =  EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity,"Error", stack);
		}
		return hash;
	}
  
    /**
     * Groups desktop rows by their second '#' token, the farm id, keeping only rows whose
     * thirteenth token is RDS or TerminalService, ignoring case. The caller only checks which farm
     * ids are present.
     */
    private Hashtable getFarmDesktopDetails(ArrayList desktops){
    	Hashtable<String, ArrayList> hash = new Hashtable<String, ArrayList>();
    	try{
    		for(int i =0;i<desktops.size();i++){
    			String str = (String) desktops.get(i);
    			if(str == null || str.trim().length() == 0) continue;
    			StringTokenizer season = new  StringTokenizer(str,"#");
    			int tokenCnt = season.countTokens();
    			// Rows with fewer than 13 tokens are dropped. Empty fields are not counted,
    			// because StringTokenizer skips them.
    			if(tokenCnt < 13) continue;
    			String st = season.nextToken();
    			String farmID = season.nextToken();
    			if(farmID == null || farmID.trim().length() == 0) continue;
	 			farmID = farmID.trim();
	 			if(farmID.equalsIgnoreCase("-")) continue;
	 			st = season.nextToken();
	 			st = season.nextToken();
	 			st = season.nextToken();
	 			st = season.nextToken();
	 			st = season.nextToken();
	 			st = season.nextToken();
	 			st = season.nextToken();
	 			st = season.nextToken();
	 			st = season.nextToken();
	 			st = season.nextToken();
	 			String type = season.nextToken();
	 			if(type == null || type.trim().length() == 0) continue;
	 			type = type.trim();
	 			// For example, a row typed "RDS" or "terminalservice" is kept, and one typed "VDI"
	 			// is skipped.
	 			if(!type.equalsIgnoreCase("RDS") && !type.equalsIgnoreCase("TerminalService"))continue;
	 			ArrayList dexktopList = null;
	 			if(hash != null && hash.containsKey(farmID)){
	 				dexktopList = hash.get(farmID);
	 				if(dexktopList == null){
	 				 dexktopList = new ArrayList();
	 				}
	 				dexktopList.add(str);
	 				hash.put(farmID, dexktopList);
	 			}else{
	 				dexktopList = new ArrayList();
	 				dexktopList.add(str);
	 				hash.put(farmID, dexktopList);
	 			}
    		}
    	}catch(Exception e){
			String stack =  EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity,"Error", stack);
		}
    	return hash;
    }
	
	/**
	 * Reads the server summary JSON and, for each server, appends its load index to avrLoadInx and
	 * a '~!~' record to totalDesktops_DD under the server's farm name. It adds to those tables
	 * without clearing them, so computeMeasures resets them before calling it.
	 */
	private void GetRDSServerDetails(){
		try{
			if((NewMeasureHash == null) || ( NewMeasureHash.size() == 0 ) || !NewMeasureHash.containsKey("RDSServerSummaryView"+":"+reportingName)){	
				System.out.println("["+entity+"] ["+reportingName+"] RDSServerSummaryView table is empty. so it will return !!!");
				return;
			}
			String str =(String) NewMeasureHash.get("RDSServerSummaryView"+":"+reportingName);
			if(str == null || str.length() == 0 ){
				System.out.println("["+entity+"] ["+reportingName+"] RDSServerSummaryView table string is empty. so it will return !!!");
				return;
			}
			str = str.trim();
			JsonObject obj = getParsedJsonObject(str);
			if(obj == null) return;		
			JsonArray results = null;
			if(obj.has("results")){
				results = (JsonArray) obj.get("results");
			}	
			if(results == null) return;
			int len = results.size();
			for(int i =0;i<len;i++){	
				 String	fname = ""; 
				 String loadindex = "";
				 String farmName = "";
				 String status = "";
				 String agentOpName = "";
				 String agentVersion = "";
				 String agentBuildNumber = "";
				
				JsonObject insObj = (JsonObject) results.get(i);
				if(insObj == null) continue;
			
				if( insObj.has("id")){
					String id = replace(insObj.get("id").toString(), "\"", "");									
				}
				 // The server name comes from base.name, while the farm it is grouped under comes
				 // from summaryData.farmName. A server without summaryData is filed under an empty
				 // farm name.
				 JsonObject childJsonObj = (JsonObject) insObj.get("base");	
				 if(childJsonObj != null){
					 if( childJsonObj.has("name")){
							fname = replace(childJsonObj.get("name").toString(), "\"", "");									
					 }
					 if( childJsonObj.has("farm")){
						 String farm = replace(childJsonObj.get("farm").toString(), "\"", "");									
					 }
				 }

			JsonObject childJsonObj1 = (JsonObject) insObj.get("summaryData");
			if(childJsonObj1 != null){
			    if( childJsonObj1.has("farmName")){
			    	farmName = replace(childJsonObj1.get("farmName").toString(), "\"", "");									
			    }
			}
			JsonObject childJsonObj2 = (JsonObject) insObj.get("runtimeData");	
			if(childJsonObj2 != null){
			    if( childJsonObj2.has("status")){
			    	status = replace(childJsonObj2.get("status").toString(), "\"", "");									
			    }
			    if( childJsonObj2.has("loadIndex")){
			    	// The load index is kept as text. A server without one adds an empty string,
			    	// which lowers the farm average because the divisor includes it.
			    	loadindex = replace(childJsonObj2.get("loadIndex").toString(), "\"", "");									
			    }
			}
			JsonObject childJsonObj3 = (JsonObject) insObj.get("agentData");	
			if(childJsonObj3 != null){
			    if( childJsonObj3.has("operatingSystem")){
			    	agentOpName = replace(childJsonObj3.get("operatingSystem").toString(), "\"", "");									
			    }
			    if( childJsonObj3.has("agentVersion")){
			    	agentVersion = replace(childJsonObj3.get("agentVersion").toString(), "\"", "");									
			    }
			    if( childJsonObj3.has("agentBuildNumber")){
			    	agentBuildNumber = replace(childJsonObj3.get("agentBuildNumber").toString(), "\"", "");									
			    }
			}
			if(avrLoadInx != null && avrLoadInx.containsKey(farmName)){
    			ArrayList temp_list = (ArrayList)avrLoadInx.get(farmName);
    			if(temp_list == null) temp_list = new ArrayList();
    			temp_list.add(loadindex);
    			avrLoadInx.put(farmName,temp_list);
    		}
			else{
    			ArrayList temp_list = new ArrayList();
    			temp_list.add(loadindex);
    			avrLoadInx.put(farmName,temp_list);
    		}
			// When the server name is blank, "N/A" replaces it in the display field only. The name
			// field itself stays as received.
			String rds_display = fname;
			if(rds_display == null || rds_display.trim().length() == 0){
				rds_display = "N/A";
			}
			// Field order 0 farm, 1 name, 2 display, 3 status, 4 OS, 5 agent version, 6 agent
			// build. The farm loop reads the fields by these positions.
			String str1 = farmName + "~!~" + fname + "~!~" +rds_display+"~!~"+status+"~!~"+agentOpName+"~!~"+agentVersion+"~!~"+agentBuildNumber;
			if(totalDesktops_DD != null && totalDesktops_DD.containsKey(farmName)){
				ArrayList temp_list1 = (ArrayList)totalDesktops_DD.get(farmName);
				if(temp_list1 == null) temp_list1 = new ArrayList();
				temp_list1.add(str1);
				totalDesktops_DD.put(farmName,temp_list1);
			}
			else{
				ArrayList temp_list1 = new ArrayList();
				temp_list1.add(str1);
				totalDesktops_DD.put(farmName,temp_list1);
    		}
		}
		}catch(Exception ex){
			// A failure stops reading the remaining servers. Entries added before it stay in both
			// tables.
			ex.printStackTrace();
		}
	}
	
	/**
	 * Parses the session summary JSON into a map from farm name to '~!~' session records with 20
	 * fields. A missing or unparseable table gives an empty map, and an exception returns the
	 * records built so far.
	 */
	private Hashtable<String, ArrayList> GetSessionDetails(){
		Hashtable<String, ArrayList> hash = new Hashtable<String, ArrayList>();
		Hashtable sessionHash = new Hashtable();
		try{
			if((NewMeasureHash == null) || ( NewMeasureHash.size() == 0 ) || !NewMeasureHash.containsKey("SessionLocalSummaryView"+":"+reportingName)){	
				System.out.println("["+entity+"] ["+reportingName+"] SessionLocalSummaryView table is empty. so it will return !!!");
				return hash;
			}
			String str =(String) NewMeasureHash.get("SessionLocalSummaryView"+":"+reportingName);
			if(str == null || str.length() == 0 ){
				System.out.println("["+entity+"] ["+reportingName+"] SessionLocalSummaryView table string is empty. so it will return !!!");
				return hash;
			}
			str = str.trim(); 
			JsonObject obj = getParsedJsonObject(str);
			if(obj == null) return hash;		
			JsonArray results = null;
			if(obj.has("results")){
				results = (JsonArray) obj.get("results");
			}	
			if(results == null) return hash;			
			
			// The previous-session map lets a disconnected session report the protocol recorded
			// for it earlier, keyed by the id text after "Session/".
			if(previousHash != null &&  previousHash.containsKey("PreviousSessions"+":"+reportingName)){
				sessionHash = (Hashtable)previousHash.get("PreviousSessions"+":"+reportingName);
			}			
			
			int len = results.size();
			for(int i =0;i<len;i++){
			  String userName = ""; 
			  String farmName = "";
			  String loginTime = "";
			  String clientAddress = "";
			  String sessionDuration ="";
			  String sessionState ="";
			  String sessionProtocol = "Unknown";
			  String clientName = "";
			  String clientType = "";
			  String clientLocID = ""; 
			  String tempClientAddress ="";				    
			  String sessionType= ""; 
			  String clientVersion ="";
			  String securityGatewayDNS ="";
			  String securityGatewayAddress ="";
			  String securityGatewayLocation ="";
			  String disconnectTime ="";				    
			  String idleDuration ="";
			  String agentVersion ="";	
			  String appDesc = "";	
			  String uuidKeyVal = "";
			 
			JsonObject insObj = (JsonObject) results.get(i);
			if(insObj == null) continue;
		
			// For example, the id "Session/abc" gives the key "abc". Ids without "Session/" leave
			// the key empty.
			if( insObj.has("id")){
				String id = replace(insObj.get("id").toString(), "\"", "");		
				if(id != null && id.trim().length() > 0){
					String strval = id.trim();
					if(strval.indexOf("Session/") > -1)
					uuidKeyVal = strval.substring(strval.indexOf("/")+1);
				}
			}
			 JsonObject childJsonObj = (JsonObject) insObj.get("namesData");	
			 if(childJsonObj != null){
				 if( childJsonObj.has("userName")){
						userName = replace(childJsonObj.get("userName").toString(), "\"", "").replace("\\\\", "\\");									
				 }
				 if( childJsonObj.has("machineOrRDSServerDNS")){
					 	// The machine or RDS server DNS becomes field 3 of the record and, when
					 	// not blank, its display name in field 7.
					 	tempClientAddress = replace(childJsonObj.get("machineOrRDSServerDNS").toString(), "\"", "");									
				 }
				 if( childJsonObj.has("agentVersion")){
					 agentVersion = replace(childJsonObj.get("agentVersion").toString(), "\"", "");									
				 }
				 if( childJsonObj.has("clientLocationID")){
					 clientLocID = replace(childJsonObj.get("clientLocationID").toString(), "\"", "");									
				 }
				 if( childJsonObj.has("clientType")){
					 clientType = replace(childJsonObj.get("clientType").toString(), "\"", "");									
				 }
				 if( childJsonObj.has("clientName")){
					 clientName = replace(childJsonObj.get("clientName").toString(), "\"", "");									
				 }
				 if( childJsonObj.has("clientAddress")){
					 clientAddress = replace(childJsonObj.get("clientAddress").toString(), "\"", "");									
				 }
				 if( childJsonObj.has("clientVersion")){
					 clientVersion = replace(childJsonObj.get("clientVersion").toString(), "\"", "");									
				 }
				 if( childJsonObj.has("farmName")){
					 farmName = replace(childJsonObj.get("farmName").toString(), "\"", "");									
				 }
				 // Application names are joined with commas, and blank names are skipped. For
				 // example, ["A", "", "B"] gives "A,B".
				 if(childJsonObj.has("applicationNames")){
					 JsonArray appList = (JsonArray) childJsonObj.get("applicationNames");
					 appDesc = "";
					 for(int m =0;m<appList.size();m++){
						String tempAppDesc = appList.get(m).getAsString();
						if(tempAppDesc == null || tempAppDesc.length() == 0) continue;
						tempAppDesc = tempAppDesc.trim();
						if(appDesc != null && appDesc.trim().length() > 0){
							appDesc = appDesc + "," + tempAppDesc;
						}else{
							appDesc =tempAppDesc;
						}
					 }
				 }
				 if( childJsonObj.has("securityGatewayDNS")){
					 securityGatewayDNS = replace(childJsonObj.get("securityGatewayDNS").toString(), "\"", "");									
				 }
				 if( childJsonObj.has("securityGatewayAddress")){
					 securityGatewayAddress = replace(childJsonObj.get("securityGatewayAddress").toString(), "\"", "");									
				 }
				 if( childJsonObj.has("securityGatewayLocation")){
					 securityGatewayLocation = replace(childJsonObj.get("securityGatewayLocation").toString(), "\"", "");									
				 }
			 }
			 // Sessions without a farm name are skipped, since they cannot be grouped.
			 if(farmName == null || farmName.trim().length() == 0) continue;			 
			 
			JsonObject childJsonObj1 = (JsonObject) insObj.get("sessionData");
			if(childJsonObj1 != null){
			    if( childJsonObj1.has("sessionType")){
			    	sessionType = replace(childJsonObj1.get("sessionType").toString(), "\"", "");									
			    }
			    if( childJsonObj1.has("sessionProtocol")){
			    	// Without a sessionProtocol field the protocol stays "Unknown", which the farm
			    	// loop counts as an unknown-protocol session.
			    	sessionProtocol = replace(childJsonObj1.get("sessionProtocol").toString(), "\"", "");									
			    }
			    if( childJsonObj1.has("sessionState")){
			    	sessionState = replace(childJsonObj1.get("sessionState").toString(), "\"", "");									
			    }
			    if( childJsonObj1.has("startTime")){
			    	loginTime = replace(childJsonObj1.get("startTime").toString(), "\"", "");									
			    }
			    if( childJsonObj1.has("disconnectTime")){
			    	disconnectTime = replace(childJsonObj1.get("disconnectTime").toString(), "\"", "");									
			    }
			    if( childJsonObj1.has("lastSessionDurationMS")){
			    	sessionDuration = replace(childJsonObj1.get("lastSessionDurationMS").toString(), "\"", "");									
			    }
			    // The raw idleDuration text goes into field 17 unchanged. The formatted
			    // days/hours/minutes text computed below is not stored in the record. A
			    // non-numeric value skips that text and the session is still kept.
			    if( childJsonObj1.has("idleDuration")){
			    	idleDuration = replace(childJsonObj1.get("idleDuration").toString(), "\"", "");
			    	try {
			    	long idleTime = Long.parseLong(idleDuration);
		        	long minutes_start = idleTime / 1000 / 60;
		        	long hours_start = minutes_start / 60;
		        	long days = hours_start / 24;
		        	minutes_start = minutes_start % 60; 
		        	hours_start = hours_start % 24;
		  			String idleDurationFormatted = days + "day(s) " + hours_start + " hours " + minutes_start + " minutes";
			    	} catch (Exception ext) {
			    	}
			    }
			}
			String sessionDurStr = "";
			String loginTimeDisplay = "";
			String disconnectTimeStr = "";
			// The start time is parsed as epoch milliseconds. Non-numeric text throws, and the
			// outer catch then ends the loop, keeping only the sessions built before it.
			if(loginTime != null && loginTime.trim().length() > 0){
				long setTime = Long.parseLong(loginTime); 
				loginTimeDisplay = mgr_dateInfo.egetDate(setTime);
			}
			// For a disconnected session, the duration runs from start to disconnect time when the
			// disconnect time is present, otherwise it comes from lastSessionDurationMS. For
			// example, 90,061,000 ms gives 1501 minutes, which is 25 hours, shown as "1day(s) 1
			// hours 1 minutes".
			if(sessionState != null && sessionState.equalsIgnoreCase("DISCONNECTED")){	
				if(sessionHash.containsKey(uuidKeyVal)){
					sessionProtocol = (String)sessionHash.get(uuidKeyVal); 
				}
				if(disconnectTime != null && disconnectTime.trim().length() > 0){
					long setDisconnectTime = Long.parseLong(disconnectTime); 
					disconnectTimeStr = mgr_dateInfo.egetDate(setDisconnectTime); 
					long startTime = Long.parseLong(loginTime);
					long finalDurationLong = (setDisconnectTime - startTime);										
		        	long minutes_start = finalDurationLong / 1000 / 60;
		        	long hours_start = minutes_start / 60;
		        	long days = hours_start / 24;
		        	minutes_start = minutes_start % 60; 
		        	hours_start = hours_start % 24;
		  			sessionDurStr = days + "day(s) " + hours_start + " hours " + minutes_start + " minutes";
				}
				else if(sessionDuration != null && sessionDuration.trim().length() > 0){
		        	// Same days, hours and minutes split as above, applied to the raw
		        	// lastSessionDurationMS value.
		        	long minutes_start = Long.parseLong(sessionDuration) / 1000 / 60;
		        	long hours_start = minutes_start / 60;
		        	minutes_start = minutes_start % 60;
		        	long days = hours_start / 24;
		        	hours_start = hours_start % 24;
		  			sessionDurStr = days + "day(s) " + hours_start + " hours " + minutes_start + " minutes";
				}
			}else{
				// For a session that is not disconnected, a duration of 0, a negative duration or
				// non-numeric text shows "N/A". A blank field leaves the duration empty.
				if(sessionDuration != null && sessionDuration.trim().length() > 0){
					long durationExtract =0;
					 try {  
						 durationExtract = Long.parseLong(sessionDuration);
					 }
				     catch(Exception e) {  
				     }			
					 if(durationExtract > 0){
		  			long minutes_start = durationExtract / 1000 / 60;
		        	long hours_start = minutes_start / 60;
		        	minutes_start = minutes_start % 60;
		        	long days = hours_start / 24;
		        	hours_start = hours_start % 24;
		  			sessionDurStr = days + "day(s) " + hours_start + " hours " + minutes_start + " minutes";
		  			 }
		  			 else
		  				 sessionDurStr = "N/A";
				}						
			}
			String machineDisplayName = tempClientAddress;
			if(machineDisplayName == null || machineDisplayName.trim().length() == 0){
				machineDisplayName = "N/A";
			}
			// Desktop sessions show "-" in the application field instead of any application names.
			if(sessionType.equalsIgnoreCase("desktop")){
				appDesc = "-";
			}
			// Field positions are 0 user, 1 farm, 2 login, 3 machine DNS, 4 duration, 5 state, 6
			// protocol, 7 machine display, 8 client name, 9 client type, 10 client address, 11
			// client version, 12 location id, 13 gateway DNS, 14 gateway address, 15 gateway
			// location, 16 disconnect time, 17 idle, 18 session type, 19 applications. The farm
			// loop reads the fields by these positions.
			String loginTimeStr = userName +"~!~"+farmName +"~!~"+loginTimeDisplay+"~!~"+tempClientAddress+"~!~"+sessionDurStr+"~!~"+sessionState+"~!~"+sessionProtocol+"~!~"+machineDisplayName+"~!~"+clientName+"~!~"+clientType+"~!~"+clientAddress +"~!~"+ clientVersion + "~!~"+clientLocID+"~!~"+securityGatewayDNS+"~!~"+securityGatewayAddress+"~!~"+securityGatewayLocation+"~!~"+disconnectTimeStr + "~!~" +idleDuration+"~!~"+sessionType+"~!~"+appDesc;
	
			// Records for the same farm are kept in the order they appear in the results array.
			if(hash != null && hash.containsKey(farmName)){	 				
				ArrayList loginTimesList = hash.get(farmName);
				if(loginTimesList == null){
					loginTimesList = new ArrayList();
				}
				loginTimesList.add(loginTimeStr);
				hash.put(farmName, loginTimesList);
			}else{
				ArrayList loginTimesList = new ArrayList();
				loginTimesList.add(loginTimeStr);
				hash.put(farmName, loginTimesList);
			}
			
    		}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return hash;
	}
}
