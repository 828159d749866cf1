/*
 * Turns farm server data into per-host measures plus detailed session lists, read from one of two
 * sources. When isAPI is set, computeMeasures reads a JSON server summary for host status, load
 * and agent session limits, and matches each host to session lines that GetSessionDetails builds
 * from a JSON session view. Otherwise it reads '#'-separated host lines, and getTotalSessions adds
 * each host's '#'-separated pool usage lines to the same per-host lists. The instance lists are
 * shared state: computeMeasures must renew them for each host before they are filled and before
 * their sizes are read. Each non-empty list is stored in a hashtable keyed by "farm~host", and its
 * size is sent to addNewMeasure under that key.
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

/**
 * Builds one measure list per farm host on each run. The seventeen public hashtables hold the
 * session lines behind each count, keyed the same way as the measures, and they are replaced with
 * empty tables at the start of every run.
 */
public class HrznPODHostTest extends VMwareHrznPodBase

{

	//1st
	public Hashtable activeDesktopHash_DD = new Hashtable();
	//2nd
	public Hashtable inActiveDesktopHash_DD = new Hashtable();
	//3rd
	public Hashtable activeAppHash_DD = new Hashtable();
	//4th
	public Hashtable inactiveAppHash_DD = new Hashtable();
	//5th	
	public Hashtable pcoipSessionHash_DD = new Hashtable();
	//6th
	public Hashtable blastSessionHash_DD = new Hashtable();
	//7th
	public Hashtable rdpSessionHash_DD = new Hashtable();
	//8th
	public Hashtable remoteSessionHash_DD = new Hashtable();
	//9th
	public Hashtable statusDDHash = new Hashtable();
	//10th
	public Hashtable unknownSessionHash_DD = new Hashtable();
	//11th
	public Hashtable idleDurationHash_DD = new Hashtable();
	//12th
	public Hashtable internalLocationHash_DD = new Hashtable();
	//13th
	public Hashtable externalLocationHash_DD = new Hashtable();
	//14th
	public Hashtable unknownLocationHash_DD = new Hashtable();
	//15th
	public Hashtable htmlClientHash_DD = new Hashtable();
	//16th
	public Hashtable windowsClientHash_DD = new Hashtable();
	//17th
	public Hashtable OtherClientHash_DD = new Hashtable();
	
	
	/**
	 * Set only by the constructor: true when the Total_session_dd parameter is "true" or "yes" in
	 * any case, false for any other non-blank value, and left false when the parameter is blank or
	 * absent.
	 */
	public boolean isRemoteSessionDD = false;
	
	// active desktop of this session
	private ArrayList activeDesktop = new ArrayList();
	// inactive desktop of this session
	private ArrayList inActiveDesktop = new ArrayList();
	// active application of this session
	private ArrayList activeApp = new ArrayList();
	// inactive application in this session
	private ArrayList inActiveApp = new ArrayList();
	// pcoip protocol in this session
	private ArrayList pcoipSession = new ArrayList();
	// blast protocol in this session
	private ArrayList blastSession = new ArrayList();
	// Rdp protocol in this session
	private ArrayList rdpSession = new ArrayList();
	// total remote sessions
	private ArrayList totRemote_list = new ArrayList();
	/**
	 * Session lines whose protocol field is "Unknown". Only the API path fills this list.
	 */
	private ArrayList unknownSession = new ArrayList();
	/**
	 * Session lines whose idle time, converted to minutes, is strictly greater than
	 * default_idle_duration. Only the API path fills this list.
	 */
	private ArrayList idleDurationList = new ArrayList();
	/**
	 * Session lines whose gateway location field is "internal", in any case.
	 */
	private ArrayList internalGatewayList = new ArrayList();
	/**
	 * Session lines whose gateway location field is "external", in any case.
	 */
	private ArrayList externalGatewayList = new ArrayList();
	/**
	 * Session lines whose gateway location field is "Unknown", in any case.
	 */
	private ArrayList unknownGatewayList = new ArrayList();
	/**
	 * Session lines whose client type field is "htmlaccess", in any case.
	 */
	private ArrayList htmlClientList = new ArrayList();
	/**
	 * Session lines whose client type field is "windows", in any case.
	 */
	private ArrayList windowsClientList = new ArrayList();
	/**
	 * Session lines whose client type field is "other", in any case. Other client types are placed
	 * in none of the three client lists, so the three client counts can add up to less than the
	 * total.
	 */
	private ArrayList otherClientList = new ArrayList();
	
	/**
	 * SimpleDateFormat pattern taken from the "DateFormat:" entry. getTotalSessions rewrites this
	 * field in place, so the rewritten pattern carries over to later usage lines and later runs.
	 */
	private String DateFormtStr = "";
	/**
	 * Idle threshold in minutes, read from the Idle_duration_time(Mins) parameter with
	 * Long.parseLong, so the parameter must be a whole number. At the default of 0, any idle time
	 * above 0 minutes counts.
	 */
	private double default_idle_duration = 0;
	
	 /**
	  * Static, so one instance serves every object of this class. GetSessionDetails uses it to
	  * turn epoch-millisecond start and disconnect times into the date text placed in session
	  * lines.
	  */
	 private static com.eg.EgDateInfo mgr_dateInfo = new com.eg.EgDateInfo();
	 
	/**
	 * Passes the element details to the base class, which holds the parameters read below. Then it
	 * reads two optional parameters that shape later runs.
	 */
	public HrznPODHostTest(String[] elementDetails)
	{
		super(elementDetails);
		setMeasureCount(this.measureCount);
		
		isNewDynamicInfoTest = true;	
		// Blank or missing leaves isRemoteSessionDD at false. Only "true" or "yes" set it,
		// compared case-insensitively after trimming.
		String toutil = getValueForParam("Total_session_dd");
		if((toutil != null)&& (toutil.trim().length() > 0)){
			toutil = toutil.trim();
			if ((toutil.equalsIgnoreCase("true"))|| ( toutil.equalsIgnoreCase("yes"))) {
				isRemoteSessionDD = true;
			}else{
				isRemoteSessionDD = false;
			}
		}
		// The value is parsed as a long and widened to double. It is compared later against idle
		// milliseconds after those are divided into minutes.
		String idtimeutil = getValueForParam("Idle_duration_time(Mins)");
		if((idtimeutil != null)&& (idtimeutil.trim().length() > 0)){
			default_idle_duration =  Long.parseLong(idtimeutil.trim());
		}
		
	}
	
		
	/**
	 * Replaces every detail hashtable with an empty one, so no session lists from the last run
	 * stay reachable through this object.
	 */
	public void freeTest()
	{
		activeDesktopHash_DD = new Hashtable();
		inActiveDesktopHash_DD = new Hashtable();
		activeAppHash_DD = new Hashtable();
		inactiveAppHash_DD = new Hashtable();
		pcoipSessionHash_DD = new Hashtable();
		blastSessionHash_DD = new Hashtable();
		rdpSessionHash_DD = new Hashtable();
		remoteSessionHash_DD = new Hashtable();
		statusDDHash = new Hashtable();
		unknownSessionHash_DD = new Hashtable();
		idleDurationHash_DD = new Hashtable();
		internalLocationHash_DD = new Hashtable();
		externalLocationHash_DD = new Hashtable();
		unknownLocationHash_DD = new Hashtable();
		htmlClientHash_DD = new Hashtable();
		windowsClientHash_DD = new Hashtable();
		OtherClientHash_DD = new Hashtable();
	}
	
	//Computes the measures for each host
	public void computeMeasures(Hashtable measuresHashTable)
	{
		// The same reset runs at the start of each computation, so the detail tables hold only
		// hosts seen in this run. A host that drops out leaves no stale lists behind.
		activeDesktopHash_DD = new Hashtable();
		inActiveDesktopHash_DD = new Hashtable();
		activeAppHash_DD = new Hashtable();
		inactiveAppHash_DD = new Hashtable();
		pcoipSessionHash_DD = new Hashtable();
		blastSessionHash_DD = new Hashtable();
		rdpSessionHash_DD = new Hashtable();
		remoteSessionHash_DD = new Hashtable();
		statusDDHash = new Hashtable();
		unknownSessionHash_DD = new Hashtable();
		idleDurationHash_DD = new Hashtable();
		internalLocationHash_DD = new Hashtable();
		externalLocationHash_DD = new Hashtable();
		unknownLocationHash_DD = new Hashtable();
		htmlClientHash_DD = new Hashtable();
		windowsClientHash_DD = new Hashtable();
		OtherClientHash_DD = new Hashtable();
		
		// Local tables: pool usage lines grouped by host, and a session-id-to-protocol map from
		// the previous run. Both are used only on the non-API path.
		Hashtable poolUsageHash = new Hashtable();
		Hashtable userApplicationHash = new Hashtable();
		Hashtable sessionTypeHash = new Hashtable();
		
		try {
			
			// Runs before either path reads NewMeasureHash or measureHash below.
			computeValues();
			// The API path ends with its own return, so the '#'-line path further down runs only
			// when isAPI is false.
			if (isAPI) {
				// Each early return leaves the run with no measures. The detail tables have
				// already been emptied above.
				if ((NewMeasureHash == null) ||( NewMeasureHash.size() == 0)) {
					System.out.println("["+entity+"] ["+reportingName+"] RDSServerSummaryView table is empty. so it will return !!!");
					return;
				}
				if (!NewMeasureHash.containsKey("RDSServerSummaryView:"+reportingName)) {
					System.out.println("["+entity+"] ["+reportingName+"] RDSServerSummaryView table is empty. so it will return !!!");
					return;
				}
				String code_str = (String)NewMeasureHash.get("RDSServerSummaryView:"+reportingName);
				if ((code_str == null) ||( code_str.length() == 0)) {
					System.out.println("["+entity+"] ["+reportingName+"] RDSServerSummaryView table string is empty. so it will return !!!");
					return;
				}
				code_str = code_str.trim();
				// A null result from parsing ends the run with no measures.
				JsonObject code_obj = getParsedJsonObject(code_str);
				if (code_obj == null) {
					return;
				}
		        JsonArray resultsArray = null;
		        
		        // Without a "results" member there is nothing to process. If "results" is not a
		        // JSON array, the cast throws to the outer catch, which logs the error.
		        if(code_obj.has("results")){
		  		  resultsArray = (JsonArray) code_obj.get("results");
		        }
		        if (resultsArray == null) {
		        	return;
		        }
		        // Built once per run, before the host loop. Every host looks up its sessions in
		        // this one map under the key "farm~machine DNS name".
		        Hashtable sessionphash = GetSessionDetails();
			    int servercount =  resultsArray.size();
			   	// One pass per server object. Each pass ends in one addNewMeasure call, unless the
			   	// server has no farm name.
			   	for (int j = 0; j < servercount; j++) {
			   		
			   		String id = "";
			   		String accname =  "";
			   		String farmName =  "";
			   		String dnsName =  "";
			   		String operatingSystem =  "";
			   		String agentVersion =  "";
			   		String agentBuildNumber =  "";
			   		String enabled =  "";
			   		
			   		// Fresh lists for each host, not clear(). Each list object is stored by
			   		// reference in a detail hashtable below, so clearing it would empty the
			   		// entries already stored for earlier hosts.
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
			   		
					// Session counts start at 0, so a host with no matching sessions still reports
					// zeros.
					double active_dsk_sessions = 0;
					double inactive_dsk_sessions = 0;
					double active_app_sessions = 0;
					double inactive_app_sessions = 0;
					double pcoip_protocol = 0;
					double totRemoteSessionDD = 0;
					double blast_protocol = 0;
					double rdp_protocol = 0;
					
					// -5 stays in place when the JSON field is absent or its text matches no known
					// label. reserved_A and reserved_B are never reassigned, so they are always
					// -5.
					double poolStatusCode = -5;
					double maxSessionsSeenByAgent = -5;
					double loadPreferenceCode = -5;
					double loadIndex = -5;
					double reserved_A = -5;
					double reserved_B = -5;
					double totIdleSessions = 0;	
					double totUnknownProtocolSessions = 0;
					double totInternalSessions = 0;
					double totExternalSessions = 0;
					double totUnknownLocSessions = 0;
					double totHTMLClientSessions = 0;
					double totWindowsClientSessions = 0;
					double totOtherClientSessions = 0;

			   		
			   		JsonObject publicApiObj = (JsonObject) resultsArray.get(j);
			   		if (publicApiObj != null) {
			   			if(publicApiObj.has("id")){
			   				// Gson's toString gives the quoted JSON form, and replace strips every
			   				// double quote. For example "\"rds01\"" becomes rds01.
			   				id = replace(publicApiObj.get("id").toString(),"\"","");
				   		} 
			   			
			   			// Gson's JsonObject.get returns null for a missing member, so a missing
			   			// "base" only skips the name.
			   			JsonObject baseObj = (JsonObject)publicApiObj.get("base");
			   			if(baseObj != null) {
							if(baseObj.has("name")){
								accname = replace(baseObj.get("name").toString(),"\"","");
							}
			   			}
			   			
			   			JsonObject summaryDataObj = (JsonObject)publicApiObj.get("summaryData");
			   			if(summaryDataObj != null) {
							if(summaryDataObj.has("farmName")){
								farmName = replace(summaryDataObj.get("farmName").toString(),"\"","");
							}
			   			}
			   			
			   			// The DNS name read here, joined with the farm name, becomes the host key
			   			// for the session lookup and for the measures.
			   			JsonObject agentDataObj = (JsonObject)publicApiObj.get("agentData");
			   			if(agentDataObj != null) {
							if(agentDataObj.has("dnsName")){
								dnsName = replace(agentDataObj.get("dnsName").toString(),"\"","");
							}
							if(agentDataObj.has("operatingSystem")){
								operatingSystem = replace(agentDataObj.get("operatingSystem").toString(),"\"","");
							}
							if(agentDataObj.has("agentVersion")){
								agentVersion = replace(agentDataObj.get("agentVersion").toString(),"\"","");
							}
							if(agentDataObj.has("agentBuildNumber")){
								agentBuildNumber = replace(agentDataObj.get("agentBuildNumber").toString(),"\"","");
							}
			   			}
			   			
			   			JsonObject group_obj = null;
			   			
			   			JsonObject settingsObj = (JsonObject)publicApiObj.get("settings");
			   			if(settingsObj != null) {
			   				// Read from settings.agentMaxSessionsData.maxSessionsSeenByAgent. It
			   				// stays -5 when any level is missing or the value is blank.
			   				if(settingsObj.has("agentMaxSessionsData")){
			   	        		  group_obj = (JsonObject) settingsObj.get("agentMaxSessionsData");
			   	        		  if (group_obj != null) {
			   	        			if(group_obj.has("maxSessionsSeenByAgent")){
			   	        				String cSessStr = replace(group_obj.get("maxSessionsSeenByAgent").toString(),"\"","");
					   					if ((cSessStr != null) && (cSessStr.trim().length() > 0)) {
					   						cSessStr = cSessStr.trim();
					   						maxSessionsSeenByAgent = EgLangInfo.getDoubleValue(cSessStr);
		    			   					}
					   				}
			   	        		  }
			   	        	  }
							if(settingsObj.has("enabled")){
			   					String enblStr = replace(settingsObj.get("enabled").toString(),"\"","");
			   				if ((enblStr != null) && (enblStr.length() > 0)) {
			   					enabled = enblStr;
			    			   		}
			   				}
			   			}
			   			
			   			JsonObject runtimeDataObj = (JsonObject)publicApiObj.get("runtimeData");
			   			if(runtimeDataObj != null) {
			   				// The status text is trimmed, then compared case-insensitively with
			   				// each label exactly as spelled. For example "agent_unreachable" gives
			   				// 12, and a label not listed keeps -5.
			   				if(runtimeDataObj.has("status")){
			   					String statusStr = replace(runtimeDataObj.get("status").toString(),"\"","");
			   				if ((statusStr != null) && (statusStr.length() > 0)) {
			   					 statusStr = statusStr.trim();	    			   					
			    			   				
			    			   				// A separate if, not part of the chain below. No later
			    			   				// label equals "DISABLED", so the 26 set here stands.
			    			   				if (statusStr.equalsIgnoreCase("DISABLED")) {
			    			   					poolStatusCode = 26;
			    			   				}

			    			   				
			    			   				if (statusStr.equalsIgnoreCase("PROVISIONED")) {
			    			   					poolStatusCode = 23;
			    			   				}
			    			   				else if (statusStr.equalsIgnoreCase("AVAILABLE")) {
			    			   					poolStatusCode = 22;
			    			   				}
			    			   				
			    			   				else if (statusStr.equalsIgnoreCase("CONNECTED")) {
			    			   					poolStatusCode = 21;
			    			   				}
			    			   				else if (statusStr.equalsIgnoreCase("DISCONNECTED")) {
			    			   					poolStatusCode = 20;
			    			   				}
			    			   				else if (statusStr.equalsIgnoreCase("PROVISIONING")) {
			    			   					poolStatusCode = 19;
			    			   				}
			    			   				else if (statusStr.equalsIgnoreCase("CUSTOMISING")) {
			    			   					poolStatusCode = 18;
			    			   				}
			    			   				else if (statusStr.equalsIgnoreCase("WAITING_FOR_AGENT")) {
			    			   					poolStatusCode = 17;
			    			   				}
			    			   				else if (statusStr.equalsIgnoreCase("DELETING")) {
			    			   					poolStatusCode = 16;
			    			   				}
			    			   				else if (statusStr.equalsIgnoreCase("MAINTENANCE")) {
			    			   					poolStatusCode = 15;
			    			   				}
			    			   				else if (statusStr.equalsIgnoreCase("STARTUP")) {
			    			   					poolStatusCode = 14;
			    			   				}
			    			   				else if (statusStr.equalsIgnoreCase("AGENT_DISABLED")) {
			    			   					poolStatusCode = 13;
			    			   				}
			    			   				else if (statusStr.equalsIgnoreCase("AGENT_UNREACHABLE")) {
			    			   					poolStatusCode = 12;
			    			   				}
			    			   				else if (statusStr.equalsIgnoreCase("INVALID_IP")) {
			    			   					poolStatusCode = 11;
			    			   				}
			    			   				else if (statusStr.equalsIgnoreCase("AGENT_NEEDS_REBOOT")) {
			    			   					poolStatusCode = 10;
			    			   				}
			    			   				else if (statusStr.equalsIgnoreCase("PROTOCOL_FAILURE")) {
			    			   					poolStatusCode = 9;
			    			   				}
			    			   				else if (statusStr.equalsIgnoreCase("DOMAIN_FAILURE")) {
			    			   					poolStatusCode = 8;
			    			   				}
			    			   				else if (statusStr.equalsIgnoreCase("ALREADY_USED")) {
			    			   					poolStatusCode = 7;
			    			   				}
			    			   				else if (statusStr.equalsIgnoreCase("CONFIGURATIOIN_ERROR")) {
			    			   					poolStatusCode = 6;
			    			   				}
			    			   				else if (statusStr.equalsIgnoreCase("PROVISIONING_ERROR")) {
			    			   					poolStatusCode = 5;
			    			   				}
			    			   				else if (statusStr.equalsIgnoreCase("ERROR")) {
			    			   					poolStatusCode = 4;
			    			   				}
			    			   				else if (statusStr.equalsIgnoreCase("UNASSIGNED_USER_CONNECTED")) {
			    			   					poolStatusCode = 3;
			    			   				}
			    			   				else if (statusStr.equalsIgnoreCase("UNASSIGNED_USER_DISCONNECTED")) {
			    			   					poolStatusCode = 2;
			    			   				}
			    			   				else if (statusStr.equalsIgnoreCase("UNKNOWN")) {
			    			   					poolStatusCode = 1;
			    			   				}
			    		        		
		    			   					}
			   				}
							// Preference labels map NORMAL=1, LIGHT=2, HEAVY=3, BLOCK=4,
							// UNKNOWN=5. The text is not trimmed before the comparison, so padded
							// text matches no label and keeps -5.
							if(runtimeDataObj.has("loadPreference")){
			   					String loadPreferenceStr = replace(runtimeDataObj.get("loadPreference").toString(),"\"","");
			   					
			   					if ((loadPreferenceStr != null) && (loadPreferenceStr.trim().length() > 0)) {
			   						
			   						if (loadPreferenceStr.equalsIgnoreCase("NORMAL")) {
			   							loadPreferenceCode = 1;
			   						}
			   						else if (loadPreferenceStr.equalsIgnoreCase("LIGHT")) {
			   							loadPreferenceCode = 2;
			   						}
			   						else if (loadPreferenceStr.equalsIgnoreCase("HEAVY")) {
			   							loadPreferenceCode = 3;
			   						}
			   						else if (loadPreferenceStr.equalsIgnoreCase("BLOCK")) {
			   							loadPreferenceCode = 4;
			   						}
			   						else if (loadPreferenceStr.equalsIgnoreCase("UNKNOWN")) {
			   							loadPreferenceCode = 5;
			   						}
			   					}
			   				}
							
							// loadIndex is skipped only when the preference is UNKNOWN (code 5). A
							// missing or unmatched preference (-5) still lets loadIndex be read.
							if (loadPreferenceCode != 5) {
				   				if(runtimeDataObj.has("loadIndex")){
				   					String loadIndexStr = replace(runtimeDataObj.get("loadIndex").toString(),"\"","");
				   					if ((loadIndexStr != null) && (loadIndexStr.trim().length() > 0)) {
				   						loadIndexStr = loadIndexStr.trim();
				   						loadIndex = EgLangInfo.getDoubleValue(loadIndexStr);
				   					}
				   				}
							}

			   			}
			   			
			   			// A server with no farm name is skipped entirely: no measures and no
			   			// detail entries.
			   			if ((farmName == null) || (farmName.trim().length() == 0)) {	
			    			continue;
			    		}
			   			
			   			farmName = farmName.trim();
			   			
			            // Builds the host key, for example farm "FarmA" and DNS "rds01" give
			            // "FarmA~rds01". A missing DNS name gives "FarmA~", which matches only
			            // sessions whose machine name is empty.
			            dnsName = farmName + "~" + dnsName;
		   			
		   			// A host with no entry in the session map keeps empty lists and zero counts,
		   			// but its measures are still sent below.
		   			if ((sessionphash != null ) && (sessionphash.containsKey(dnsName))) {
		   				ArrayList sessionarray = (ArrayList) sessionphash.get(dnsName);
		   				if ((sessionarray != null ) && (sessionarray.size() > 0) ) {
		   					int session_count = sessionarray.size();
		   					for (int i = 0; i < session_count; i++) {
		   						String line = (String) sessionarray.get(i);
		   						if ((line != null) && (line.trim().length() != 0)) {
		   							line = line.trim();
		   							
		   							// The positions read below follow the '~!~' layout built in
		   							// GetSessionDetails: 5 state, 6 protocol, 9 client type, 15
		   							// gateway location, 17 idle time in milliseconds, 18 session
		   							// type.
		   							ArrayList arlist = myTokenizer(line,"~!~");
									if ((arlist != null) && (arlist.size() != 0)) {

										String session_state = (String) arlist.get(5);
			    					    String prot = (String) arlist.get(6);
			    					    String idleDuration = (String) arlist.get(17);
			    					    
			    					    String gwLocation = (String) arlist.get(15);
			    					    String clientType = (String) arlist.get(9);
			    					    
			    					    System.out.println("  idleDuration -->"+idleDuration);
			    					    
			    					    long idl_duration_time = 0;
			    					    
			    	    				if ((idleDuration != null) && (idleDuration.trim().length() > 0)) {
			    	    					idleDuration = idleDuration.trim();
			    	    					// A non-numeric idle value leaves 0.
			    	    					try {
			    	    					idl_duration_time = Long.parseLong(idleDuration);
			    	    					} catch (Exception ext) {
			    	    					}
			    	    				}
			    					    
			    					    String stype = (String) arlist.get(18);
			    					    
			    					    // Every parsed session is counted in the total, whether or
			    					    // not it fits any category below.
			    					    totRemote_list.add(line);
			    					    
			    					    // The raw idle value from the session line is in
			    					    // milliseconds; it is converted to minutes before it is
			    					    // compared with the configured threshold.
			    					    if ((idl_duration_time / 1000.0 / 60.0) > default_idle_duration) {
			    					    	// For example, 900000 ms is 15 minutes: it is listed
			    					    	// with a threshold of 10, but not with 15, because the
			    					    	// comparison is strictly greater.
			    					    	idleDurationList.add(line);
			    					    	
			    					    }
			    					    // Only the four protocol labels are bucketed, in any case.
			    					    // "Unknown" is also the value GetSessionDetails writes
			    					    // when the JSON gives no protocol.
			    					    if ((prot != null) && (prot.trim().length() > 0)) {
			    					    	prot = prot.trim();
			    					    	if (prot.equalsIgnoreCase("PCOIP")) {
			    					    		pcoipSession.add(line);
			    					    	}
			    					    	else if (prot.equalsIgnoreCase("BLAST")) {
			    					    		blastSession.add(line);
			    					    	}
			    					    	else if (prot.equalsIgnoreCase("RDP")) {
			    					    		rdpSession.add(line);
			    					    	}
			    					    	else if (prot.equalsIgnoreCase("Unknown")) {
			    					    		unknownSession.add(line);
			    					    	}
			    					    }
		    			    			// Session type decides desktop or application, and state
		    			    			// decides active or inactive. The state text is compared
		    			    			// untrimmed, and states other than connected or
		    			    			// disconnected are counted only in the total.
		    			    			if ((stype != null) && (stype.trim().length() > 0)) {
		    			    				if ((session_state != null) && (session_state.trim().length() > 0)) {
		    			    					stype = stype.trim();
		    			    					if (stype.equalsIgnoreCase("desktop")) {
		    			    						if (session_state.equalsIgnoreCase("connected")) {
		    			    							activeDesktop.add(line);
		    			    						}
		    			    						else if (session_state.equalsIgnoreCase("disconnected")) {
		    			    							inActiveDesktop.add(line);
		    			    						}
		    			    					}
		    			    					//application
		    			    					else if (stype.equalsIgnoreCase("application")) {
		    			    						if (session_state.equalsIgnoreCase("connected")) {
		    			    							activeApp.add(line);
		    			    						}
		    			    						else if (session_state.equalsIgnoreCase("disconnected")) {
		    			    							inActiveApp.add(line);
		    			    						}
		    			    					}
		    			    				}
		                            
		    			    			}
		    			    			
		    			    			// Only the three location labels are bucketed, so
		    			    			// unmatched locations raise only the total.
		    			    			if ((gwLocation != null) && (gwLocation.trim().length() > 0)) {
		    			    				gwLocation = gwLocation.trim();
		    			    				if (gwLocation.equalsIgnoreCase("internal")) {
		    			    					internalGatewayList.add(line);
		    			    				}
		    			    				else if (gwLocation.equalsIgnoreCase("external")) {
		    			    					externalGatewayList.add(line);
		    			    				}
		    			    				else if (gwLocation.equalsIgnoreCase("Unknown")) {
		    			    					unknownGatewayList.add(line);
		    			    				}
		    			    			}
		    			    			// The client type must be exactly htmlaccess, windows or
		    			    			// other, in any case.
		    			    			if ((clientType != null) && (clientType.trim().length() > 0)) {
		    			    				clientType = clientType.trim();
		    			    				if (clientType.equalsIgnoreCase("htmlaccess")) {
		    			    					htmlClientList.add(line);
		    			    				}
		    			    				else if (clientType.equalsIgnoreCase("windows")) {
		    			    					windowsClientList.add(line);
		    			    				}
		    			    				else if (clientType.equalsIgnoreCase("other")) {
		    			    					otherClientList.add(line);
		    			    				}
		    			    			}
			    			    							   
									}
		   						}
		    				}
		   				}
		   					
		   				// A list is stored, and its size taken as the count, only when it is
		   				// non-empty. A host with no sessions of a category has no key in that
		   				// detail table.
		   				if ((activeDesktop != null ) && (activeDesktop.size() > 0) ) {
		   					active_dsk_sessions  = activeDesktop.size();
		   					activeDesktopHash_DD.put(dnsName,activeDesktop);
				       	}
		   				
		   				if ((inActiveDesktop != null ) && (inActiveDesktop.size() > 0) ) {
		   					inactive_dsk_sessions  = inActiveDesktop.size();
		   					inActiveDesktopHash_DD.put(dnsName,inActiveDesktop);
		   				}
		   				
		   				if ((activeApp != null ) && (activeApp.size() > 0) ) {
		   					active_app_sessions  = activeApp.size();
		   					activeAppHash_DD.put(dnsName,activeApp);
		        		}
		   				
		   				if ((inActiveApp != null ) && (inActiveApp.size() > 0) ) {
		   					inactive_app_sessions  = inActiveApp.size();
		   					inactiveAppHash_DD.put(dnsName,inActiveApp);
		        		}
		   				
		   				if ((pcoipSession != null ) && (pcoipSession.size() > 0) ) {
		   					pcoip_protocol  = pcoipSession.size();
		   					pcoipSessionHash_DD.put(dnsName,pcoipSession);
		        		}
		   				
		   				if ((blastSession != null ) && (blastSession.size() > 0) ) {
		   					blast_protocol  = blastSession.size();
		   					blastSessionHash_DD.put(dnsName,blastSession);
		        		}
		   				
		   				if ((rdpSession != null ) && (rdpSession.size() > 0) ) {
		   					rdp_protocol  = rdpSession.size();
		   					rdpSessionHash_DD.put(dnsName,rdpSession);
		        		}
		   				if ((totRemote_list != null ) && (totRemote_list.size() > 0) ) {
		   					totRemoteSessionDD  = totRemote_list.size();
		   					remoteSessionHash_DD.put(dnsName,totRemote_list);
		        		}
		   				
		   				// The next blocks follow the same rule for the categories that only the
		   				// API path fills.
		   				if ((unknownSession != null ) && (unknownSession.size() > 0) ) {
		   					totUnknownProtocolSessions  = unknownSession.size();
		   					unknownSessionHash_DD.put(dnsName,unknownSession);
		        		}
		   				
		   				if ((idleDurationList != null ) && (idleDurationList.size() > 0) ) {
		   					totIdleSessions  = idleDurationList.size();
		   					idleDurationHash_DD.put(dnsName,idleDurationList);
		        		}
		   				
		   				if ((internalGatewayList != null ) && (internalGatewayList.size() > 0) ) {
		   					totInternalSessions  = internalGatewayList.size();
		   					internalLocationHash_DD.put(dnsName,internalGatewayList);
		        		}
		   				
		   				if ((externalGatewayList != null ) && (externalGatewayList.size() > 0) ) {
		   					totExternalSessions  = externalGatewayList.size();
		   					externalLocationHash_DD.put(dnsName,externalGatewayList);
		        		}
		   				
		   				if ((unknownGatewayList != null ) && (unknownGatewayList.size() > 0) ) {
		   					totUnknownLocSessions  = unknownGatewayList.size();
		   					unknownLocationHash_DD.put(dnsName,unknownGatewayList);
		        		}
		   				
		   				if ((htmlClientList != null ) && (htmlClientList.size() > 0) ) {
		   					totHTMLClientSessions  = htmlClientList.size();
		   					htmlClientHash_DD.put(dnsName,htmlClientList);
		        		}
		   				
		   				if ((windowsClientList != null ) && (windowsClientList.size() > 0) ) {
		   					totWindowsClientSessions  = windowsClientList.size();
		   					windowsClientHash_DD.put(dnsName,windowsClientList);
		        		}
		   				
		   				if ((otherClientList != null ) && (otherClientList.size() > 0) ) {
		   					totOtherClientSessions  = otherClientList.size();
		   					OtherClientHash_DD.put(dnsName,otherClientList);
		        		}
		   			}
					   
					    
					   		
					   		// Positions 0 to 9 are always sent, in this fixed order.
					   		ArrayList measureList = new ArrayList();
					   		measureList.add(new Double(poolStatusCode));//0
						    measureList.add(new Double(maxSessionsSeenByAgent));//1
						    measureList.add(new Double(totRemoteSessionDD));//2
					   		measureList.add(new Double(active_dsk_sessions));//3
						    measureList.add(new Double(inactive_dsk_sessions));//4
						   
						    measureList.add(new Double(active_app_sessions));//5
						    measureList.add(new Double(inactive_app_sessions));//6
						    measureList.add(new Double(pcoip_protocol));//7
						    measureList.add(new Double(blast_protocol));//8
						    measureList.add(new Double(rdp_protocol));//9

			   			// Positions 10 to 21 are added only when the configured measure count is
			   			// above 10. With 10 or fewer, only the first ten values are sent.
			   			if (measureCount > 10) {
			   				measureList.add(new Double(loadPreferenceCode));//10
			   	    		measureList.add(new Double(loadIndex));//11
			   	    		measureList.add(new Double(reserved_A));//12
			   	    		measureList.add(new Double(reserved_B));//13
			   	    		measureList.add(new Double(totIdleSessions));//14
			   	    		measureList.add(new Double(totUnknownProtocolSessions));//15
			   	    		measureList.add(new Double(totInternalSessions));//16
			   	    		measureList.add(new Double(totExternalSessions));//17
			   	    		measureList.add(new Double(totUnknownLocSessions));//18
			   	    		measureList.add(new Double(totHTMLClientSessions));//19
			   	    		measureList.add(new Double(totWindowsClientSessions));//20
			   	    		measureList.add(new Double(totOtherClientSessions));//21
			   				
				    
						}
			   		 if (isDebugOn) { System.out.println("[HrznPODHostTest] info --> "+dnsName+" measureList --> "+measureList); }
			   		
			   		 // Sent under the same "farm~host" key used in the detail tables.
			   		 addNewMeasure(dnsName, measureList);
			   		}//if publicApiObj
			   	}
				
				// Ends the API path, so the '#'-line path never runs in the same call.
				return;
				
			}//isAPI
			
			// Each check below ends the run without measures when the host list for this reporting
			// name is missing or empty.
			if ((measureHash == null) ||( measureHash.size() == 0)) {
				System.out.println("["+entity+"] measureHash table is empty so it will return !!!");
				return;
			}
			if (!measureHash.containsKey("PODrdsFarms:"+reportingName)) {
				System.out.println("["+entity+"] measureHash table is empty so it will return !!!");
				return;
			}
			// Each element is one '#'-separated host line, parsed in the loop below.
			ArrayList resultList = (ArrayList)measureHash.get("PODrdsFarms:"+reportingName);
			if ((resultList == null) ||( resultList.size() == 0)) {
				System.out.println("["+entity+"] resultList is empty so it will return !!!");
				return;
			}
			
			// Pool usage is optional. Without it, getTotalSessions finds nothing, and every
			// session count on this path is 0.
			if (measureHash.containsKey("PODPoolUsage:"+reportingName)) {
				ArrayList pollList = (ArrayList)measureHash.get("PODPoolUsage:"+reportingName);
				
				if ((pollList != null ) && (pollList.size() > 0) ) {
					poolUsageHash = getPoolUsageDetails(pollList);
				}
			}
			// Stored in the field so getTotalSessions can read, and rewrite, the pattern.
			if (measureHash.containsKey("DateFormat:"+reportingName)) {
				DateFormtStr =  (String)measureHash.get("DateFormat:"+reportingName);
			}
			
			// Session id to protocol map from a previous run. It restores the protocol of
			// disconnected sessions in getTotalSessions.
			if ((previousHash != null ) && (previousHash.containsKey("PreviousSessions:"+reportingName))) {
				sessionTypeHash =  (Hashtable)previousHash.get("PreviousSessions:"+reportingName);
			}
			
				
				if (isDebugOn) {
					System.out.println("[HrznPODHostTest] Pool List --> " + resultList);
					System.out.println("[HrznPODHostTest] Total Pool UsageHash --> " + poolUsageHash);
					System.out.println("[HrznPODHostTest] total application hash --> " + userApplicationHash);
					System.out.println("[HrznPODFarmsTest] DateFormtStr =>"+DateFormtStr);
					System.out.println("[HrznPODFarmsTest] conncted and disconnected hash  --> " + sessionTypeHash);
				}

	    	// Each host line gives one measure list, unless the line is blank, short, or has no
	    	// farm name.
	    	int resultCount = resultList.size();
	    	
	    	
	    	for (int i = 0; i < resultCount; i++) {
	    		
	    		// Only the eight lists that getTotalSessions fills are renewed here. New objects
	    		// are needed because the filled lists are stored by reference below.
	    		activeDesktop = new ArrayList();
				inActiveDesktop = new ArrayList();
				activeApp = new ArrayList();
				inActiveApp = new ArrayList();
				pcoipSession = new ArrayList();
				blastSession = new ArrayList();
				rdpSession = new ArrayList();
				totRemote_list = new ArrayList();
	    		String session_detail = "";
	    		
	    		double active_dsk_sessions = 0;
				double inactive_dsk_sessions = 0;
				double active_app_sessions = 0;
				double inactive_app_sessions = 0;
				double pcoip_protocol = 0;
				double totRemoteSessionDD = 0;
				double blast_protocol = 0;
				double rdp_protocol = 0;
	    		
	    		double poolStatusCode = -5;
				double maxSessionsSeenByAgent = -5;
				
				session_detail = (String)resultList.get(i);

				if ((session_detail == null) || (session_detail.trim().length()== 0)) {
	    			continue;
	    		}
	    		session_detail = session_detail.trim();
	    		
	    			// '#'-separated line: 1st token farm name, 4th host DNS name, 9th status, 11th max sessions seen by agent
		    		StringTokenizer resultTokenzier = new StringTokenizer(session_detail,"#");
		    		// Eleven tokens are consumed below. StringTokenizer skips empty fields, so an
		    		// empty column shifts every later position by one.
		    		if (resultTokenzier.countTokens() < 11) {
		    			System.out.println("["+entity+" ] If token count is less than 11 so it will continue for line =>"+session_detail);
				    	   	continue;
		    		}
		    		
		    		String farmName = resultTokenzier.nextToken();
		    		if ((farmName == null) || (farmName.trim().length() == 0)) {
		    			System.out.println("[ "+entity+" ] farm name is empty so it will return for line =>"+session_detail);
		    			continue;
		    		}
		    		farmName = farmName.trim();
		    		// The 2nd and 3rd columns are not used.
		    		resultTokenzier.nextToken();
		    		resultTokenzier.nextToken();
		    		
		    		String dnsName = resultTokenzier.nextToken();
		    		
		    		// The 5th to 8th columns are not used.
		    		resultTokenzier.nextToken();
		    		resultTokenzier.nextToken();
		    		resultTokenzier.nextToken();
		    		resultTokenzier.nextToken();
		    		
		    		String poolstatus = resultTokenzier.nextToken();
		    		// The 10th column is not used.
		    		resultTokenzier.nextToken();
		    		String cSessionStr = resultTokenzier.nextToken();//maxSessionsSeenByAgent
		    		
		    		
		    		// nextToken never returns null or empty text, so this check always passes. The
		    		// value is trimmed before conversion.
		    		if ((cSessionStr != null) && (cSessionStr.length() > 0)) {
		    			cSessionStr = cSessionStr.trim();
		    			maxSessionsSeenByAgent = EgLangInfo.getDoubleValue(cSessionStr);
		    			
		    		}
		    		
		    		
		    		// Same mapping as the API path, except there is no DISABLED case, so 26 never
		    		// appears on this path.
		    		if ((poolstatus != null) && (poolstatus.length() > 0)) {
		    			 poolstatus = poolstatus.trim();
		    			 
		    			if (poolstatus.equalsIgnoreCase("PROVISIONED")) {
		    					poolStatusCode = 23;
		    				}
		    			else if (poolstatus.equalsIgnoreCase("AVAILABLE")) {
		    					poolStatusCode = 22;
		    				}
		    				
		    			else if (poolstatus.equalsIgnoreCase("CONNECTED")) {
		    					poolStatusCode = 21;
		    				}
		    			else if (poolstatus.equalsIgnoreCase("DISCONNECTED")) {
		    					poolStatusCode = 20;
		    				}
		    			else if (poolstatus.equalsIgnoreCase("PROVISIONING")) {
		    					poolStatusCode = 19;
		    				}
		    			else if (poolstatus.equalsIgnoreCase("CUSTOMISING")) {
		    					poolStatusCode = 18;
		    				}
		    			else if (poolstatus.equalsIgnoreCase("WAITING_FOR_AGENT")) {
		    					poolStatusCode = 17;
		    				}
		    			else if (poolstatus.equalsIgnoreCase("DELETING")) {
		    					poolStatusCode = 16;
		    				}
		    			else if (poolstatus.equalsIgnoreCase("MAINTENANCE")) {
		    					poolStatusCode = 15;
		    				}
		    			else if (poolstatus.equalsIgnoreCase("STARTUP")) {
		    					poolStatusCode = 14;
		    				}
		    			else if (poolstatus.equalsIgnoreCase("AGENT_DISABLED")) {
		    					poolStatusCode = 13;
		    				}
		    			else if (poolstatus.equalsIgnoreCase("AGENT_UNREACHABLE")) {
		    					poolStatusCode = 12;
		    				}
		    			else if (poolstatus.equalsIgnoreCase("INVALID_IP")) {
		    					poolStatusCode = 11;
		    				}
		    			else if (poolstatus.equalsIgnoreCase("AGENT_NEEDS_REBOOT")) {
		    					poolStatusCode = 10;
		    				}
		    			else if (poolstatus.equalsIgnoreCase("PROTOCOL_FAILURE")) {
		    					poolStatusCode = 9;
		    				}
		    			else if (poolstatus.equalsIgnoreCase("DOMAIN_FAILURE")) {
		    					poolStatusCode = 8;
		    				}
		    			else if (poolstatus.equalsIgnoreCase("ALREADY_USED")) {
		    					poolStatusCode = 7;
		    				}
		    			else if (poolstatus.equalsIgnoreCase("CONFIGURATIOIN_ERROR")) {
		    					poolStatusCode = 6;
		    				}
		    			else if (poolstatus.equalsIgnoreCase("PROVISIONING_ERROR")) {
		    					poolStatusCode = 5;
		    				}
		    			else if (poolstatus.equalsIgnoreCase("ERROR")) {
		    					poolStatusCode = 4;
		    				}
		    			else if (poolstatus.equalsIgnoreCase("UNASSIGNED_USER_CONNECTED")) {
		    					poolStatusCode = 3;
		    				}
		    			else if (poolstatus.equalsIgnoreCase("UNASSIGNED_USER_DISCONNECTED")) {
		    					poolStatusCode = 2;
		    				}
		    			else if (poolstatus.equalsIgnoreCase("UNKNOWN")) {
		    					poolStatusCode = 1;
		    				}
		    		}
		    		
		    		// Same "farm~host" form as the API path, so both paths key their measures and
		    		// detail tables alike.
		    		String key = farmName + "~" + dnsName;
		    		
		    		// Fills the eight instance lists for this host. It must run after the reset
		    		// above and before the sizes are read below.
		    		getTotalSessions(dnsName,poolUsageHash,sessionTypeHash);
		    		
		    		
		    		// Same rule as the API path: only non-empty lists are stored, and each list's
		    		// size becomes its count.
		    		if ((activeDesktop != null) && (activeDesktop.size() > 0)) {
						active_dsk_sessions  = activeDesktop.size();
						activeDesktopHash_DD.put(key,activeDesktop);
			       	}
			   		if ((inActiveDesktop != null ) && (inActiveDesktop.size() > 0) ) {
			   			inactive_dsk_sessions  = inActiveDesktop.size();
			   			inActiveDesktopHash_DD.put(key,inActiveDesktop);
			   		}
			   		
			   		if ((activeApp != null ) && (activeApp.size() > 0) ) {
			   			active_app_sessions  = activeApp.size();
			   			activeAppHash_DD.put(key,activeApp);
			        }
			   		
			   		if ((inActiveApp != null ) && (inActiveApp.size() > 0) ) {
			   			inactive_app_sessions  = inActiveApp.size();
			   			inactiveAppHash_DD.put(key,inActiveApp);
			        }
			   		
			   		if ((pcoipSession != null ) && (pcoipSession.size() > 0) ) {
			   			pcoip_protocol  = pcoipSession.size();
			   			pcoipSessionHash_DD.put(key,pcoipSession);
			        }
			   		
			   		if ((blastSession != null ) && (blastSession.size() > 0) ) {
			   			blast_protocol  = blastSession.size();
			   			blastSessionHash_DD.put(key,blastSession);
			        }
			   		
			   		if ((rdpSession != null ) && (rdpSession.size() > 0) ) {
			   			rdp_protocol  = rdpSession.size();
			   			rdpSessionHash_DD.put(key,rdpSession);
			        }
			   		if ((totRemote_list != null ) && (totRemote_list.size() > 0) ) {
			   			totRemoteSessionDD  = totRemote_list.size();
			   			remoteSessionHash_DD.put(key,totRemote_list);
			        }

		    		// This path always sends exactly ten values, whatever the measure count.
		    		ArrayList measureList = new ArrayList();
		    		measureList.add(new Double(poolStatusCode));//0
			    		measureList.add(new Double(maxSessionsSeenByAgent));//1
			    		measureList.add(new Double(totRemoteSessionDD));//2
			    		measureList.add(new Double(active_dsk_sessions));//3
			    		measureList.add(new Double(inactive_dsk_sessions));//4
						   
			    		measureList.add(new Double(active_app_sessions));//5
			    		measureList.add(new Double(inactive_app_sessions));//6
			    		measureList.add(new Double(pcoip_protocol));//7
			    		measureList.add(new Double(blast_protocol));//8
			    		measureList.add(new Double(rdp_protocol));//9
			    		
					if (isDebugOn) { System.out.println("[HrznPODHostTest] info --> "+key+" measureList --> "+measureList); }
			
					addNewMeasure(key, measureList);
	    		
	    	}
	    	
	    	} 
		catch (Exception e) {
			
			  // Any exception ends the whole run here. Hosts already handled have been passed to
			  // addNewMeasure, and the rest get none.
			  String errorMsg = EgInstallInfo.getStackTraceAsString(e);
			  logToErrorFile("ERROR",entity,errorMsg);
		    }

}

	/**
	 * Walks every pool usage key. It keeps the keys that equal machineName after trimming,
	 * ignoring case, then turns each '#'-separated usage line into an 8-field '~!~' line. Each
	 * line is added to the total list and to the protocol and desktop/application lists that
	 * computeMeasures has just renewed for this host. Its results leave only through those
	 * instance fields.
	 */
	private void getTotalSessions(String machineName,Hashtable poolUsageHash, Hashtable sessionTypeHash) {
		try {
			if ((poolUsageHash != null ) && (poolUsageHash.size() > 0) ) {
							
				Enumeration key_enum = poolUsageHash.keys();
				while (key_enum.hasMoreElements()) {
					String key = (String)key_enum.nextElement();
					// Empty keys are skipped. Keys that differ only in case or padding all match,
					// and each one adds its lines.
					if ((key == null) ||( key.length() == 0)) {
		                		continue;
					}
					key = key.trim();
					if (!key.equalsIgnoreCase(machineName)) {
						continue;
					}
					ArrayList usageList = (ArrayList)poolUsageHash.get(key);
					if ((usageList == null) ||( usageList.size() == 0)) {
						System.out.println("["+entity+"] there is no usage is available in host =>"+key);
						continue;
					}
					int usageList_size = usageList.size();
					for(int st=0;st<usageList_size;st++){
						String usageDetail = (String)usageList.get(st);
						if ((usageDetail == null) ||( usageDetail.trim().length() == 0)) {
			                		continue;
						}
						usageDetail = usageDetail.trim();

						StringTokenizer detTokenzier = new StringTokenizer(usageDetail,"#");
						// Lines with fewer than 10 tokens are skipped. The columns in order are:
						// farm, user, start time, host, session time, an agent value, status,
						// protocol, type, session id.
						if (detTokenzier.countTokens() < 10) {
							continue;
	            		}
						String farmName = detTokenzier.nextToken();
						String username = detTokenzier.nextToken();

						String session_st_dt_time = detTokenzier.nextToken();
						
						String hostname = detTokenzier.nextToken();
						
						String cl_session_timeStr = detTokenzier.nextToken();
						
						String other_agentStr = detTokenzier.nextToken();
						String sess_status = detTokenzier.nextToken();
						String currentProtoCol = detTokenzier.nextToken();
						String client_typeName = detTokenzier.nextToken();
						String sid = detTokenzier.nextToken();
						
						// Falls back to "N/A" when the host column is blank after trimming.
						String displayHost = "N/A";
						try {
								if ((hostname != null) && (hostname.trim().length() > 0)) {
									hostname = hostname.trim();
										displayHost = hostname;
							    }
							}
						catch (Exception e) {
							System.err.println("["+entity+"] host name is not resolved for this address =>"+displayHost);
							
						}
						
						
						// turn an am/pm marker of "t" or "tt" into the SimpleDateFormat "a"
						StringTokenizer strTokenzier = new StringTokenizer(DateFormtStr);
						// For example, "MM/dd/yyyy hh:mm:ss tt" becomes "MM/dd/yyyy hh:mm:ss a". A
						// second pass leaves "a" unchanged. A pattern with fewer than three tokens
						// is kept as is, and tokens past the third are dropped.
						if (strTokenzier.countTokens() >= 3) {
							String m_monStr = strTokenzier.nextToken();
							String m_dayStr = strTokenzier.nextToken();
							String m_ampmStr = strTokenzier.nextToken();
							if ((m_ampmStr != null) && (m_ampmStr.trim().length() > 0)) {
							
								m_ampmStr = m_ampmStr.trim();
								if (m_ampmStr.equalsIgnoreCase("tt") || m_ampmStr.equalsIgnoreCase("t")) {
									m_ampmStr = "a";
								}
								DateFormtStr = m_monStr + " " + m_dayStr + " "+ m_ampmStr;
							}
							else {
								DateFormtStr = m_monStr + " " + m_dayStr;
							}
				    			
						}
						

				    	// Parses the start time with the configured pattern and re-renders it. Any
				    	// failure, such as an empty or bad pattern or unparseable text, keeps the
				    	// raw start text.
				    	try {
		          		SimpleDateFormat converstamp = new SimpleDateFormat(DateFormtStr);
		          		
		          		Date localDate = converstamp.parse(session_st_dt_time);
		          		long action_time = localDate.getTime();
		          		session_st_dt_time = dateInfo.egetDate(action_time);
		          		
		          		}
	          		
	          		catch (Exception e) {
	        		  
	        		 }
						
				    	// Milliseconds become whole minutes, then are split by 60. For example
				    	// 5400000 ms is 90 minutes, giving "1 hours 30 minutes". A non-numeric
				    	// value throws to the method's catch, which ends this whole call.
				    	String session_duration_time = "-";
				    	if ((cl_session_timeStr != null) && (cl_session_timeStr.trim().length() > 0)) {
				    		
				    		long cl_session_time = Long.parseLong(cl_session_timeStr);
				    		
				    		cl_session_time = cl_session_time/1000L/60L;
				    		long min = cl_session_time / 60L;
			    		  	long sec = cl_session_time % 60L;
			    		  	
			    		  	session_duration_time = min +" hours "+ sec + " minutes";
				    		
				    	}
						// Takes the text after the first "/" when the id contains "Session/". For
						// example "Session/abc-1" gives "abc-1"; without that marker it stays
						// "unknown".
						String sessId = "unknown";
						if ((sid != null) && (sid.trim().length() > 0)) {
							sid = sid.trim();
							if (sid.indexOf("Session/") > -1) {
				  				sessId = sid.substring(sid.indexOf("/")+1);
				  				
				  			}
						}
						
						// A disconnected session found in the previous-run map takes its protocol
						// from that map instead of the usage line.
						if ((sess_status != null) && (sess_status.trim().length() > 0)) {
							 if (sessionTypeHash != null) {
								 sess_status = sess_status.trim();
				    			 if (sess_status.equalsIgnoreCase("disconnected")) {
				    				 if ((sessId != null) && (sessionTypeHash.containsKey(sessId))) {
				    					 currentProtoCol = (String)sessionTypeHash.get(sessId);
				    					 System.out.println("["+entity+"] protocol =>"+currentProtoCol);
				    				 }
				    			 }
							 }
						}
						
						// The 8-field line keeps this order: user, farm, start, host, duration,
						// status, protocol, display host.
						String sessDetail = username + "~!~"   + farmName + "~!~"  + session_st_dt_time  + "~!~"  + hostname +  "~!~"   +session_duration_time  + "~!~"  + sess_status + "~!~"  + currentProtoCol + "~!~" + displayHost ;
						
						// Every usable usage line adds to the total, whatever its protocol or
						// type.
						this.totRemote_list.add(sessDetail);
						
						// Only PCOIP, BLAST and RDP are bucketed here. This path has no Unknown
						// bucket.
						if ((currentProtoCol != null) && (currentProtoCol.trim().length() > 0)) {
			    					    	currentProtoCol = currentProtoCol.trim();
			    					    	if (currentProtoCol.equalsIgnoreCase("PCOIP")) {
			    					    		this.pcoipSession.add(sessDetail);
			    					    	}
			    					    	else if (currentProtoCol.equalsIgnoreCase("BLAST")) {
			    					    		this.blastSession.add(sessDetail);
			    					    	}
			    					    	else if (currentProtoCol.equalsIgnoreCase("RDP")) {
			    					    		this.rdpSession.add(sessDetail);
			    					    	}
			    					    }
		    			    			// The ninth column is compared with desktop and
		    			    			// application, and the status decides active or inactive.
		    			    			if ((client_typeName != null) && (client_typeName.trim().length() > 0)) {
		    			    				if ((sess_status != null) && (sess_status.trim().length() > 0)) {
		    			    					client_typeName = client_typeName.trim();
		    			    					if (client_typeName.equalsIgnoreCase("desktop")) {
		    			    						if (sess_status.equalsIgnoreCase("connected")) {
		    			    							this.activeDesktop.add(sessDetail);
		    			    						}
		    			    						else if (sess_status.equalsIgnoreCase("disconnected")) {
		    			    							this.inActiveDesktop.add(sessDetail);
		    			    						}
		    			    					}
		    			    					//application
		    			    					else if (client_typeName.equalsIgnoreCase("application")) {
		    			    						if (sess_status.equalsIgnoreCase("connected")) {
		    			    							this.activeApp.add(sessDetail);
		    			    						}
		    			    						else if (sess_status.equalsIgnoreCase("disconnected")) {
		    			    							this.inActiveApp.add(sessDetail);
		    			    						}
		    			    					}
		    			    				}
		                            
		    			    			}
						
					}

				}
			}
		}
		catch (Exception e) {
			
			 // Errors are logged. Lists filled before the failure keep their lines and are still
			 // counted by the caller.
			 String errorMsg = EgInstallInfo.getStackTraceAsString(e);
			  logToErrorFile("ERROR",entity,errorMsg);
		    }		
	}
	
	
	/**
	 * Reads the JSON session view and returns a map from "farm~machine DNS name" to that machine's
	 * 20-field '~!~' session lines. It returns an empty map when the view is missing, empty or
	 * unparseable. On an exception it returns whatever was built before the failure.
	 */
	private Hashtable GetSessionDetails() {

        Hashtable sessionphash = new Hashtable();
        Hashtable sessionTypeHash = new Hashtable();
		try {
			if ((NewMeasureHash == null) || (NewMeasureHash.size() == 0)) {
				System.out.println("["+entity+"] ["+reportingName+"] SessionLocalSummaryView table is empty. so it will return !!!");
				return sessionphash;
			}
			if (!NewMeasureHash.containsKey("SessionLocalSummaryView:"+reportingName)) {
				System.out.println("["+entity+"] ["+reportingName+"] SessionLocalSummaryView table is empty. so it will return !!!");
				return sessionphash;
			}
			
			String code_str = (String)NewMeasureHash.get("SessionLocalSummaryView:"+reportingName);
			if ((code_str == null) ||( code_str.length() == 0)) {
				System.out.println("["+entity+"] ["+reportingName+"] SessionLocalSummaryView table string is empty. so it will return !!!");
				return sessionphash;
			}
			code_str = code_str.trim();
		
			JsonObject code_obj = getParsedJsonObject(code_str);
			if (code_obj == null) {
				return sessionphash;
			}
			
			JsonArray resultsArray = null;
			if(code_obj.has("results")){
			  resultsArray = (JsonArray) code_obj.get("results");
			}
			if (resultsArray == null) {
			    return sessionphash;
			}
			// Same previous-run id-to-protocol map that the non-API path uses, here applied to
			// disconnected sessions.
			if ((previousHash != null) && (previousHash.containsKey("PreviousSessions:"+reportingName))) {
				sessionTypeHash = (Hashtable)previousHash.get("PreviousSessions:"+reportingName);
			}
	    
			int servercount =  resultsArray.size();
			for (int j = 0; j < servercount; j++) {
		   		String machinename =  "";
		   		String userName =  "";
		   		String sessionState =  "";
		   		String sessionKey =  "";
		   		String disconnectTime =  "";
		   		String startTime =  "";
		   		String lastSessionDurationMS =  "";
		   		String idleDuration =  "";
		   		String farmName =  "";
		   		// Protocol defaults to "Unknown", so a session with no protocol lands in the
		   		// Unknown bucket in computeMeasures.
		   		String protocoltype =  "Unknown";
		   		String applicationNames =  "";
		   		
		   		String clientLocationID =  "";
		   		String clientType =  "";
		   		String clientName =  "";
		   		String clientAddress =  "";
		   		String clientVersion =  "";
		   		String sessionType =  "";
		   		
		   		String gateWayAddress = "";
		   		String securityGatewayDNS = "";
		   		String securityGatewayLocation = "";
		   		
		   		
		   		JsonObject publicApiObj = (JsonObject) resultsArray.get(j);
		   		if (publicApiObj != null) {
		   			// The session key is the text after the first "/" when the id contains
		   			// "Session/". It is the lookup key into the previous-run map.
		   			if(publicApiObj.has("id")){
		   				String idStr = replace(publicApiObj.get("id").toString(),"\"","");
		   				if ((idStr != null) && (idStr.trim().length() > 0)) {
		   					idStr = idStr.trim();
		   					if (idStr.indexOf("Session/") > -1) {
		   		  				sessionKey = idStr.substring(idStr.indexOf("/")+1);
		   		  			}
		   				}
			   		} 
		   			JsonObject namesdataObj = (JsonObject)publicApiObj.get("namesData");
		   			if (namesdataObj != null) {
		   				if(namesdataObj.has("userName")){
		   					userName = replace(namesdataObj.get("userName").toString(),"\"","");
		   					userName = userName.replace("\\\\","\\");
		   				} 
		   				if(namesdataObj.has("machineOrRDSServerDNS")){
		   					machinename = replace(namesdataObj.get("machineOrRDSServerDNS").toString(),"\"","");
		   				} 
		   				if(namesdataObj.has("agentVersion")){
		   					String agentversion = replace(namesdataObj.get("agentVersion").toString(),"\"","");
		   				} 
		   				if(namesdataObj.has("clientLocationID")){
		   					clientLocationID = replace(namesdataObj.get("clientLocationID").toString(),"\"","");
		   				} 
		   				if(namesdataObj.has("clientType")){
		   					clientType = replace(namesdataObj.get("clientType").toString(),"\"","");
		   				} 
		   				
		   				if(namesdataObj.has("clientName")){
		   					clientName = replace(namesdataObj.get("clientName").toString(),"\"","");
		   				} 
		   				if(namesdataObj.has("clientAddress")){
		   					clientAddress = replace(namesdataObj.get("clientAddress").toString(),"\"","");
		   				} 
		   			
		   				if(namesdataObj.has("clientVersion")){
		   					clientVersion = replace(namesdataObj.get("clientVersion").toString(),"\"","");
		   				} 
		   			
						if(namesdataObj.has("farmName")){
		   					farmName = replace(namesdataObj.get("farmName").toString(),"\"","");
		   				} 
						
						// Element texts are trimmed and joined with commas, skipping empty ones.
						// For example ["Calc","Paint"] gives "Calc,Paint".
						if(namesdataObj.has("applicationNames")){
							JsonArray appArray = (JsonArray) namesdataObj.get("applicationNames");
							System.out.println("appArray==>"+appArray);

							applicationNames = "";
							for (int appCount = 0; appCount < appArray.size(); appCount++) {
				                    String str = appArray.get(appCount).getAsString();
				                    if ((str != null) && (str.length() != 0)) {
				                    	str = str.trim();
				                    	if ((applicationNames != null) && (applicationNames.trim().length() > 0)) {
				                    		applicationNames += ","+str;
				                    	}
				                    	else {
				                    		applicationNames  = str;
				                    	}
				            		}
				            }
				        }
						if(namesdataObj.has("securityGatewayDNS")){
		   					securityGatewayDNS = replace(namesdataObj.get("securityGatewayDNS").toString(),"\"","");
		   				} 
						
						if(namesdataObj.has("securityGatewayAddress")){
		   					gateWayAddress = replace(namesdataObj.get("securityGatewayAddress").toString(),"\"","");
		   				} 
						
						if(namesdataObj.has("securityGatewayLocation")){
							securityGatewayLocation = replace(namesdataObj.get("securityGatewayLocation").toString(),"\"","");
		   				} 
						
			   		}
		   			
		   			
		   			// Sessions without a farm name never enter the map, so no host can count them.
		   			if ((farmName != null) && (farmName.trim().length() != 0)) {
		   				
		   				JsonObject sessionDataobj = (JsonObject)publicApiObj.get("sessionData");
			   			if (sessionDataobj != null) {
			   				if(sessionDataobj.has("sessionType")){
			   					sessionType = replace(sessionDataobj.get("sessionType").toString(),"\"","");
			   				} 
			   				
			   				if(sessionDataobj.has("sessionProtocol")){
			   					protocoltype = replace(sessionDataobj.get("sessionProtocol").toString(),"\"","");
			   				} 
			   				
			   				if(sessionDataobj.has("sessionState")){
			   					sessionState = replace(sessionDataobj.get("sessionState").toString(),"\"","");
			   				} 
			   				if(sessionDataobj.has("startTime")){
			   					startTime = replace(sessionDataobj.get("startTime").toString(),"\"","");
			   				} 
			   				if(sessionDataobj.has("disconnectTime")){
			   					disconnectTime = replace(sessionDataobj.get("disconnectTime").toString(),"\"","");
			   				} 
			   				if(sessionDataobj.has("lastSessionDurationMS")){
			   					lastSessionDurationMS = replace(sessionDataobj.get("lastSessionDurationMS").toString(),"\"","");
			   				} 
			   				if(sessionDataobj.has("idleDuration")){
			   					idleDuration = replace(sessionDataobj.get("idleDuration").toString(),"\"","");
			   					// A non-numeric idleDuration skips the readable form below.
			   					try {
			   					long durationTime = Long.parseLong(idleDuration);
			   	    		  	durationTime = durationTime/1000L/60L;
			   	    		  	
			   	    		  	long hours = durationTime / 60L;
			   	    		  	long days = hours / 24L;
			   	    		  	durationTime = durationTime % 60;
			   	    		  	hours = hours % 24;
			   	    		  	// the raw value is kept in the session detail, this readable form is not used
			   	    		  	String idleDurationHuman = days+"day(s) " + hours + " hours "+ durationTime + " minutes";
			   					} catch (Exception ext) {
			   					}
			   	
			   				}
			   				
			   				
			   			}
			   			String sessionDurationHuman = "";
			   			String stDateTime = "";
			   			String edDateTime = "";
			   			long session_duration_time = 0;
			   			
			   			// Start time is epoch milliseconds. A non-numeric value throws to the
			   			// method's catch, which returns the partial map.
			   			if ((startTime != null) && (startTime.trim().length() > 0)) {
			   				long st_time = Long.parseLong(startTime);
			   				stDateTime = mgr_dateInfo.egetDate(st_time);
			   				
			   			}
			   			// For a disconnected session, the duration is disconnect minus start, in
			   			// whole minutes. For example 93780000 ms is 1563 minutes, giving "1day(s)
			   			// 2 hours 3 minutes".
			   			if ((sessionState != null) && (sessionState.equalsIgnoreCase("DISCONNECTED"))) {
			   				if (sessionTypeHash.containsKey(sessionKey)) {
			   					protocoltype = (String)sessionTypeHash.get(sessionKey);
			   					
			   				}
			   				
			   				if ((disconnectTime != null) && (disconnectTime.trim().length() > 0)) {
				   				long end_time = Long.parseLong(disconnectTime);
				   				edDateTime = mgr_dateInfo.egetDate(end_time);
				   				
				   				end_time = (end_time - Long.parseLong(startTime))/1000L/60L;
				   				long hours = end_time / 60L;
				   				long days = hours / 24L;
				   				end_time = end_time % 60;
				   				hours = hours % 24;
				   				sessionDurationHuman = days+"day(s) " + hours + " hours "+ end_time + " minutes";
				   			}
			   				else if ((lastSessionDurationMS != null) && (lastSessionDurationMS.trim().length() > 0)) {
			   					long lastSessionTime = Long.parseLong(lastSessionDurationMS);
			   					lastSessionTime = lastSessionTime/1000L/60L;
				   				long hours = lastSessionTime / 60L;
				   				long days = hours / 24L;
				   				lastSessionTime = lastSessionTime % 60;
				   				hours = hours % 24;
				   				sessionDurationHuman = days+"day(s) " + hours + " hours "+ lastSessionTime + " minutes";
				   			}
			   			}
			   			else {
			   				// For other states, a positive duration is formatted. Zero or
			   				// non-numeric text gives "N/A", and an absent value leaves the text
			   				// empty.
			   				if ((lastSessionDurationMS != null) && (lastSessionDurationMS.trim().length() > 0)) {
			   					long lastSessionTime = 0;
			   					try {
			   						lastSessionTime = Long.parseLong(lastSessionDurationMS);
			   					}
			   					catch (Exception e) {
							}
			   					if (lastSessionTime > 0) {
			   					lastSessionTime = lastSessionTime/1000L/60L;
				   				long hours = lastSessionTime / 60L;
				   				long days = hours / 24L;
				   				lastSessionTime = lastSessionTime % 60;
				   				hours = hours % 24;
				   				sessionDurationHuman = days+"day(s) " + hours + " hours "+ lastSessionTime + " minutes";
				   				}
			   					else
			   					{
			   						sessionDurationHuman = "N/A";
			   					}
				   			}
			   			}
			   			
			   			
		   				
		   				String displayMachine = machinename;
		   				if (displayMachine == null || displayMachine.trim().length() == 0) {
		   					displayMachine = "N/A";
		   				}
		   				
		   				// Desktop sessions show "-" in the application names field.
		   				if (sessionType.equalsIgnoreCase("desktop")) {
		   					applicationNames = "-";
		   				}
		   			
		   				// Field order is read by position in computeMeasures: 5 state, 6 protocol,
		   				// 9 client type, 15 gateway location, 17 idle milliseconds, 18 session
		   				// type. Adding or moving a field shifts those positions.
		   				String sessionDetail = userName + "~!~"   + farmName + "~!~"  + stDateTime  + "~!~"  + machinename +  "~!~"   +sessionDurationHuman  + "~!~"  + sessionState + "~!~"  + protocoltype + "~!~" +displayMachine + "~!~"+clientName + "~!~"+clientType+
		   						"~!~"+clientAddress + "~!~"+clientVersion+"~!~"+clientLocationID+"~!~"+securityGatewayDNS+"~!~"+gateWayAddress+"~!~"+securityGatewayLocation +
		   						"~!~"+edDateTime +"~!~"+idleDuration +"~!~"+sessionType +"~!~"+applicationNames;
			   			
		            	// Reuses farmName as the key "farm~machine", matching the key
		            	// computeMeasures builds from farm and DNS name. Lines for the same key
		            	// are appended in JSON order.
		            	farmName = farmName+"~"+machinename;
		            	if ((sessionphash != null) && (sessionphash.containsKey(farmName))) {
		            		ArrayList oldList = (ArrayList)sessionphash.get(farmName);
		            		if (oldList == null) {
		            			oldList = new ArrayList();
		            		}
		            		oldList.add(sessionDetail);
		            		sessionphash.put(farmName,oldList);
		            		
		            	}
		            	else {
		            		ArrayList newList = new ArrayList();
		            		newList.add(sessionDetail);
		            		sessionphash.put(farmName,newList);
		            	}
		            
		            }
		   				
		           }					   		
           		}
           	} 
	       catch (Exception e) {
	    	   // Only printed. The map built so far is still returned, so hosts after the failure
	    	   // find no sessions.
	    	   e.printStackTrace();
           }
		return sessionphash;
		 
	    }

}
