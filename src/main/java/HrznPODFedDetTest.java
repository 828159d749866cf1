/*
 * Builds one row of pod-level counts on each run. computeMeasures first replaces every shared
 * list, then reads the pod and site identity. It then calls a series of private readers that parse
 * JSON text held in NewMeasureHash under "<view>:" + reportingName; two of them also send POST
 * queries. It counts what those readers return, and the 29 counts go to addNewMeasure under a key
 * built from the site and pod names. GetSessionDetails does not return a list; it fills the
 * instance lists, whose sizes become the session measures. Each reader catches its own exceptions,
 * so a failure gives an empty, partial or null result.
 */
import com.eg.EgInstallInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Depends on inherited state: NewMeasureHash and previousHash as input tables, entity and
 * reportingName for log tags and lookup keys, and the entitlement flag that gates the user query.
 */
public class HrznPODFedDetTest extends VMwareHrznPodBase{

	/**
	 * Maps the row key built in computeMeasures to the list of "name~!~fqhn" connection server
	 * strings. It is public and starts empty again in freeTest and at the start of each
	 * computeMeasures.
	 */
	public Hashtable podNameDDHash = new Hashtable();
	/**
	 * Gets one "~!~"-joined string for every session result that GetSessionDetails reads,
	 * including an empty string when the session has no desktopType, so its size is the remote
	 * session count.
	 */
	private ArrayList totRemote_list = new ArrayList();
	private ArrayList unauthenticateList = new ArrayList();
	private ArrayList resourcedRemoteList = new ArrayList();
	/**
	 * Holds sessions whose idle time, in whole minutes, is strictly above default_idle_duration.
	 */
	private ArrayList idleDurationList = new ArrayList();
	/**
	 * These three gateway lists split sessions by securityGatewayLocation; a session with any
	 * other location text, or none, goes into none of them.
	 */
	private ArrayList unknownGatewayList = new ArrayList();
	private ArrayList externalGatewayList = new ArrayList();
	private ArrayList internalGatewayList = new ArrayList();
	/**
	 * These four lists split sessions by sessionType (application or desktop) crossed with
	 * sessionState (connected or disconnected); computeMeasures adds the desktop and application
	 * sizes for each state.
	 */
	private ArrayList disconnAppList = new ArrayList();
	private ArrayList connectedAppList = new ArrayList();
	private ArrayList disconnDeskList = new ArrayList();
	private ArrayList connectedDeskList = new ArrayList();
	private ArrayList unknownList = new ArrayList();
	/**
	 * These protocol lists match sessionProtocol without regard to case; a protocol outside PCOIP,
	 * BLAST, RDP and Unknown lands in no list.
	 */
	private ArrayList rdpList = new ArrayList();
	private ArrayList blastList = new ArrayList();
	private ArrayList pcoipList = new ArrayList();
	/**
	 * Gets the first session string seen for each distinct userName in one GetSessionDetails call.
	 */
	private ArrayList uniqueSessList = new ArrayList();
	/**
	 * These three lists take the clientType text itself: "htmlaccess", "windows", or any other
	 * value. Sessions without a clientType key are in none of them.
	 */
	private ArrayList HTMLSessList = new ArrayList();
	private ArrayList WindowSessList = new ArrayList();
	private ArrayList OtherSessList = new ArrayList();
	/**
	 * Static, so every instance shares it; egetDate turns the parsed millisecond start and
	 * disconnect times into the date text placed in session strings.
	 */
	private static com.eg.EgDateInfo mgr_dateInfo = new com.eg.EgDateInfo();
	/**
	 * Threshold in minutes, compared with a whole-minute value, so a session idle for exactly 30
	 * minutes does not count.
	 */
	private double default_idle_duration = 30.00;

	/**
	 * Keyed by the row key; holds the "serverName~!~message" entries whose replication status is
	 * OK, and gets an entry only when that list is non-empty.
	 */
	Hashtable successRepli_DD = new Hashtable();
	/**
	 * Same key and entry format as successRepli_DD, for entries whose status is ERROR.
	 */
	Hashtable errorRepli_DD = new Hashtable();

	/**
	 * classPaths goes straight to the base class; measureCount and isNewDynamicInfoTest are
	 * inherited fields set here, before any computeMeasures run.
	 */
	public HrznPODFedDetTest(String[] classPaths) {
		super(classPaths);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest=true;
	}

	/**
	 * Replaces only the three detail tables; the session lists keep their contents until the next
	 * computeMeasures replaces them.
	 */
	public void freeTest() {
		podNameDDHash = new Hashtable();
		successRepli_DD = new Hashtable();
		errorRepli_DD = new Hashtable();

	}
	/**
	 * Does not add a row when no connection server is found. Any exception thrown outside the
	 * readers is logged and also ends the run without a row.
	 */
	public void computeMeasures(Hashtable hashtable){
		

		
		// Every collection is replaced rather than cleared, so each run starts empty.
		// GetSessionDetails only appends to the list fields, so without this step the previous
		// run's sessions would be counted again.
		podNameDDHash = new Hashtable();
		totRemote_list = new ArrayList();
		unauthenticateList = new ArrayList();
		resourcedRemoteList = new ArrayList();
		idleDurationList = new ArrayList();
		unknownGatewayList = new ArrayList();
		externalGatewayList = new ArrayList();
		internalGatewayList = new ArrayList();
		disconnAppList = new ArrayList();
		connectedAppList = new ArrayList();
		disconnDeskList = new ArrayList();
		connectedDeskList = new ArrayList();
		unknownList = new ArrayList();
		rdpList = new ArrayList();
		blastList = new ArrayList();
		pcoipList = new ArrayList();
		uniqueSessList = new ArrayList();
		HTMLSessList = new ArrayList();
		WindowSessList = new ArrayList();
		OtherSessList = new ArrayList();
		successRepli_DD = new Hashtable();
		errorRepli_DD = new Hashtable();

		try{
			// computeValues is inherited and runs before any reader looks up NewMeasureHash.
			computeValues();
			
			// Holds PODName, TotalPODs and SiteID when getPodFedInfo finishes, and none of them if
			// it failed before storing them.
			Hashtable podFedDetHash = getPodFedInfo();

			// The -5.0 never reaches the measure list: a null or empty connection server list
			// returns below, and otherwise this value is replaced by the list size.
			double connectionServers = -5.0;
			double rdsServers = 0.0;
			double farmCount = 0.0;
			double rdsServerCount = 0.0;
			double desktopPoolCount = 0.0;
			double applicationPoolCount = 0.0;
			// Fixed at 1; nothing below changes it.
			double clusterCount = 1.0;
			double vCenterCount = 0.0;
			double gatewayCount = 0.0;
			double userCount = 0.0;
			double remoteSessionCount = 0.0;
			double connected = 0.0;
			double disconnected = 0.0;
			double idleSessionCount = 0.0;
			double blastCount = 0.0;
			double pcoipCount = 0.0;
			double rdpCount = 0.0;
			double uniqueUserCount = 0.0;
			double desktopMachineCount = 0.0;
			double problematicMachineCount = 0.0;
			double problematicDesktopCount = 0.0;
			double problematicServerCount = 0.0;
			double internalGatewayCount = 0.0;
			double externalGatewayCount = 0.0;
			double unknownGatewayCount = 0.0;
			double unauthenticatedCount = 0.0;
			double htmlSession = 0.0;
			double winSession = 0.0;
			double otherSession = 0.0;
			double successReplicationCount = 0.0;
			double errorReplicationCount = 0.0;
			String siteID = "";
			String siteName = "";

			// podName and siteID are empty strings when no pod is marked local. All three casts
			// give null if getPodFedInfo stored nothing.
			String podName = (String)podFedDetHash.get("PODName");
			ArrayList podList = (ArrayList)podFedDetHash.get("TotalPODs");
			siteID = (String)podFedDetHash.get("SiteID");
			
			// The site name is looked up only for a non-blank site id. getSiteInfo returns null
			// when the SiteList text is missing or unparsable, and siteName then stays empty.
			if(siteID != null && siteID.trim().length()>0) {
				Hashtable siteInfo = getSiteInfo();
				if(siteInfo != null && siteInfo.containsKey(siteID)) {
						siteName = (String)siteInfo.get(siteID);
				}
			}
			String dashboardDisplayGroup = "";
			String domainName = "";
			String keyName = "";
			
			// The key joins both names with "~" when either is non-blank. For example, siteName ""
			// and podName "PodA" give "~PodA". When both are blank or null it falls back to
			// "Cluster Overview".
			if((siteName != null && siteName.trim().length() != 0) || (podName != null && podName.trim().length() != 0)) {
				keyName = siteName + "~" + podName;
			} else {
				keyName = "Cluster Overview";
			}
			
			if(podList != null && podList.size() >0) {
				double podCount = podList.size();
			}

			// A row is only produced when at least one connection server string comes back;
			// getConnectionSrvInfo returns an empty list, never null, for missing data.
			ArrayList podDetailsList = getConnectionSrvInfo();
			if(podDetailsList == null || podDetailsList.size() == 0) {
				System.out.println("[" + entity + "] [" + reportingName + "] there is no connection server. so it will return !!!");
				return;
			}

			// Counts one entry per connection server object that has an id, a general object and a
			// non-blank fqhn.
			connectionServers = podDetailsList.size();

			// getFarmInfo adds one string per entry with a data object, even when its name is
			// blank, so farmCount counts entries rather than names.
			ArrayList poolList = getFarmInfo();
			if(poolList != null) {
				farmCount = poolList.size();
			}

			// This first value for rdsServerCount is replaced below when GetMachineDetails returns
			// a non-empty list.
			ArrayList rdsInfoList = GetRDSServerDetails();
			if(rdsInfoList != null) {
				rdsServerCount = rdsInfoList.size();
			}

			// A null list from a reader means its view was missing or unparsable; like an empty
			// list, it leaves the count at 0.
			ArrayList desktopPoolsList = getDesktopPools();
			if(desktopPoolsList != null) {
				desktopPoolCount = desktopPoolsList.size();
			}

			ArrayList appPoolList = getApplicationPools();
			if(appPoolList != null) {
				applicationPoolCount = appPoolList.size();
				
			}

			ArrayList vCenterList = getVCDetails();
			if(vCenterList != null) {
				vCenterCount = vCenterList.size();
			}

			ArrayList gatewayList = getGateways();
			if(gatewayList != null) {
				gatewayCount = gatewayList.size();
				
			}

			// userCount stays 0 unless the inherited entitlement flag is set, because the user
			// query is a separate POST.
			if(entitlement) {
				ArrayList userList = GetUsersBothLocalGlobal();
				if(userList != null) {
					userCount = userList.size();
					
				}
			}

			// Must run after the lists are reset above and before any of the session list sizes
			// below are read, because it fills those fields instead of returning a result.
			GetSessionDetails();

			if(totRemote_list != null) {
				remoteSessionCount = totRemote_list.size();
				
			}

			// Sessions whose type is neither desktop nor application count in neither total. For
			// example, 3 connected desktops and 2 connected applications give 5.
			connected = connectedDeskList.size() + connectedAppList.size();
			disconnected = disconnDeskList.size() + disconnAppList.size();

			if(idleDurationList != null) {
				idleSessionCount = idleDurationList.size();	
			}

			if(blastList != null) {
				blastCount = blastList.size();	
			}

			if(pcoipList != null) {
				pcoipCount = pcoipList.size();
			}

			if(rdpList != null) {
				rdpCount = rdpList.size();
			}

			// Counts distinct userName values, including one entry for all sessions with an empty
			// userName.
			if(uniqueSessList != null) {
				uniqueUserCount = uniqueSessList.size();
			}

			if(internalGatewayList != null) {
				internalGatewayCount = internalGatewayList.size();
			}

			if(externalGatewayList != null) {
				externalGatewayCount = externalGatewayList.size();
			}

			if(unknownGatewayList != null) {
				unknownGatewayCount = unknownGatewayList.size();
			}

			if(unauthenticateList != null) {
				unauthenticatedCount = unauthenticateList.size();
			}

			if(HTMLSessList != null) {
				htmlSession = HTMLSessList.size(); 
			}

			if(WindowSessList != null) {
				winSession = WindowSessList.size(); 
			}

			if(OtherSessList != null) {
				otherSession = OtherSessList.size(); 
			}

			// GetMachineDetails and GetRDSServerDetails both read RDSServerSummaryView and add one
			// string per non-null result. When machines are found, their count replaces the
			// earlier one.
			ArrayList machineList = GetMachineDetails();
			if(machineList != null && machineList.size() > 0) {
				rdsServerCount = machineList.size();
				// Counts machines whose status, the third "~!~" field, is in the problem list.
				problematicMachineCount = GetProblematicMachines(machineList);
				}

			ArrayList desktopList = GetDesktopDetails();
			if(desktopList != null && desktopList.size() > 0) {
				desktopMachineCount = desktopList.size();
				// The desktop strings keep basicState in the same third position, so the same
				// counter applies.
				problematicDesktopCount = GetProblematicMachines(desktopList);
			}

			// The hash has no keys when the health text is missing or unparsable. The OK and ERROR
			// lists go into the detail tables only when non-empty, so a zero count leaves no entry
			// under keyName.
			Hashtable replicationHash = getReplicationDetails();
			if(replicationHash != null && replicationHash.size() > 0) {
				if(replicationHash.containsKey("OK")) {
					ArrayList okList = (ArrayList)replicationHash.get("OK");
					if(okList != null && okList.size() >0) {
						successReplicationCount = okList.size();
						successRepli_DD.put(keyName, okList);
							
					}
				}
				
				if(replicationHash.containsKey("ERROR")) {
					ArrayList errorList = (ArrayList)replicationHash.get("ERROR");
					if(errorList != null && errorList.size() >0) {
						errorReplicationCount = errorList.size();
						errorRepli_DD.put(keyName, errorList);
								
					}	
				}
			}

			// put all the measures with their value
			ArrayList<Double> list = new ArrayList<Double>();
			// The list is positional: adding, removing or reordering one add shifts every later
			// value into another measure's slot. It holds 29 values in all.
			list.add(new Double(connectionServers));
			list.add(new Double(rdsServerCount));
			list.add(new Double(desktopPoolCount));
			list.add(new Double(applicationPoolCount));
			list.add(new Double(clusterCount));
			list.add(new Double(vCenterCount));
			list.add(new Double(gatewayCount));
			list.add(new Double(userCount));
			list.add(new Double(uniqueUserCount));
			list.add(new Double(remoteSessionCount));
			list.add(new Double(connected));
			list.add(new Double(disconnected));
			list.add(new Double(idleSessionCount));
			list.add(new Double(blastCount));
			list.add(new Double(pcoipCount));
			list.add(new Double(rdpCount));
			list.add(new Double(farmCount));
			list.add(new Double(desktopMachineCount));
			list.add(new Double(problematicDesktopCount));
			list.add(new Double(problematicMachineCount));
			list.add(new Double(internalGatewayCount));
			list.add(new Double(externalGatewayCount));
			list.add(new Double(unknownGatewayCount));
			list.add(new Double(unauthenticatedCount));
			list.add(new Double(htmlSession));
			list.add(new Double(winSession));
			list.add(new Double(otherSession));
			list.add(new Double(successReplicationCount));
			list.add(new Double(errorReplicationCount));
		
			// Always true here, since a null or empty list already returned; the connection server
			// strings are stored under the same key as the row.
			if(podDetailsList != null) {
				podNameDDHash.put(keyName, podDetailsList);
			}
			// One row per run, named by keyName; a second run with the same key gives the same
			// name again.
			addNewMeasure(keyName, list);
			
		}catch(Exception e){
			// Only failures thrown outside the readers reach here; those readers log their own.
			String excep = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR",entity,excep);    
		}

	}

	/**
	 * Sorts the per-server replication entries from ConnectionServerHealth into lists under "OK"
	 * and "ERROR", each entry as "serverName~!~message".
	 */
	private Hashtable getReplicationDetails() {
		
		Hashtable replicationDetHash = new Hashtable();
		try {
			String replicationDetString  = "";

			// These early returns give a hash with neither key, which computeMeasures treats as
			// zero success and zero error counts.
			if(NewMeasureHash == null || NewMeasureHash.size()==0 || !NewMeasureHash.containsKey("ConnectionServerHealth"+":"+reportingName)) {
				System.out.println("[" + entity + "] [" + reportingName + "] ConnectionServerHealth table is empty. so it will return !!!");
				return replicationDetHash;
			}
	
			replicationDetString  = (String)NewMeasureHash.get("ConnectionServerHealth"+":"+reportingName);
		
			if(replicationDetString == null || replicationDetString.length()==0) {
				System.out.println("[" + entity + "] [" + reportingName + "] ConnectionServerHealth string table is empty. so it will return !!!");
				return replicationDetHash;
			}

			// The top-level text is a JSON array with one health object per connection server.
			JsonArray jsonArray = getParsedJsonArray(replicationDetString.trim());
			if(jsonArray == null){
				return replicationDetHash;
			}
			
			ArrayList okList = new ArrayList();
			ArrayList errorList = new ArrayList();
			
			
			for(int i=0;i <jsonArray.size(); i++ ){
				
				JsonObject jsonObj = (JsonObject)jsonArray.get(i);

				if (jsonObj.has("replicationStatus")) {
					// replicationStatus is turned back into JSON text and parsed again as an array
					// of per-server entries.
					String replicationString = jsonObj.get("replicationStatus").toString();
					JsonArray jsonArray1 = null;
					jsonArray1 = getParsedJsonArray(replicationString);
					if(jsonArray1 == null) {
						continue;
					}
					
					
					for(int j=0; j < jsonArray1.size(); j++) {
						JsonObject rsObj = (JsonObject)jsonArray1.get(j);
						if(rsObj == null) {
							continue;
						} else {
							String keyName = "";
							
							// serverName, message and status are read without a has check. If one
							// is missing, get returns null and toString throws, ending the parse
							// in the catch; since the lists are stored only after the loops, the
							// returned hash is then empty.
							String serverName = rsObj.get("serverName").toString();
							serverName = replace(serverName,"\"","");
							String message = rsObj.get("message").toString();
							message = replace(message,"\"","");
							
							// For example, serverName "cs1" with an empty message gives "cs1~!~".
							keyName = serverName + "~!~" + message;
							String status = rsObj.get("status").toString();
							status = replace(status, "\"", "");
							if(status != null && status.trim().length() > 0) {
								status = status.trim();
								// Only OK and ERROR are kept, without regard to case; any other
								// status, or a blank one, is dropped.
								if(status.equalsIgnoreCase("OK")) {
									okList.add(keyName);
								} else if(status.equalsIgnoreCase("ERROR")) {
									errorList.add(keyName);
								}
							}
						}
					}
				}
			}
			// When the loops finish, both keys are present, even with empty lists.
			replicationDetHash.put("OK",okList);
			replicationDetHash.put("ERROR", errorList);

		} catch(Exception e){
			String excep = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR",entity,excep);    
		}

		return replicationDetHash;
	}

	/**
	 * Builds one string per machine in the form
	 * "desktopName~!~dnsName~!~basicState~!~operatingSystem~!~agentVersion~!~agentBuildNumber".
	 * The MachineSummaryView text only supplies ids, so each id costs one POST to fetch the
	 * detailed record.
	 */
	private ArrayList GetDesktopDetails() {

		ArrayList desktopList = new ArrayList();
		try {
			String desktopSummDetString  = "";
			
			if(NewMeasureHash == null || NewMeasureHash.size()==0 || !NewMeasureHash.containsKey("MachineSummaryView"+":"+reportingName)) {
				System.out.println("[" + entity + "] [" + reportingName + "] MachineSummaryView are not available. so it will return !!!");
				// A missing view gives an empty list, so computeMeasures leaves the desktop counts
				// at 0.
				return desktopList;
			}
			
			desktopSummDetString  = (String)NewMeasureHash.get("MachineSummaryView"+":"+reportingName);
			
			if(desktopSummDetString == null || desktopSummDetString.length()==0) {
				return desktopList;
			}
			
			JsonObject desktopSummDetObj = getParsedJsonObject(desktopSummDetString.trim());
			if(desktopSummDetObj == null) {
				return desktopList;
			}
			
			JsonArray results = null;

			if(desktopSummDetObj.has("results")) {
				results = (JsonArray)desktopSummDetObj.get("results");
			}
			
			if (results  == null) {
				return desktopList;
			}
			

			// The same URL is used for every machine; only the id argument changes between POSTs.
			String dataServiceURL = "/view-vlsi/rest/v1//Machine/Get";
			for(int i=0; i<results.size(); i++) {
				String  id = "";
				String name = "";
				String desktopName = "";
				String basicState = "";
				String ipAddress = "";
				String dnnName = "";
				String operSystem = "";
				String agentVer = "";
				String agentBuildNumber = "";
				
				JsonObject jso = (JsonObject)results.get(i);

				if(jso == null) {
					continue;
				}

				// Results without an id, or with a blank one, add nothing and send no request.
				if(jso.has("id")) {
					
					id = jso.get("id").toString();
					id = replace(id,"\"","");

					if(id == null || id.trim().length() == 0) {
						continue;
					}


					// An empty or failed response skips only that machine; the loop goes on with
					// the next id.
					String response = getResponseForPostRequest(dataServiceURL,"MachineStatsView","MachineStatsView",id.trim());
					if(response == null || response.trim().length() == 0) {
						continue;
					}

					response = response.trim();
					JsonObject model = getParsedJsonObject(response);
					
					if(model == null) {
						continue;
					}

					// Records without a base object are skipped, since every field in the output
					// string comes from base.
					if(!model.has("base")) {
						continue;
					}
					
					if(desktopSummDetObj.has("id")) {
						id = model.get("id").toString();
						id = replace(id,"\"","");
					}
					
					// Any base field that is absent stays "", so the string always has six
					// positions, some possibly empty.
					JsonObject base = (JsonObject)model.get("base");
					if(base != null) {
						if(base.has("desktopName")) {
							desktopName = base.get("desktopName").toString();
							desktopName = replace(desktopName,"\"","");
						}
						if(base.has("name")) {
							name = base.get("name").toString();
							name = replace(name,"\"","");
						}
						if(base.has("operatingSystem")) {
							operSystem = base.get("operatingSystem").toString();
							operSystem = replace(operSystem,"\"","");
						}
						if(base.has("agentVersion")) {
							agentVer = base.get("agentVersion").toString();
							agentVer = replace(agentVer,"\"","");
						}
						if(base.has("dnsName")) {
							dnnName = base.get("dnsName").toString();
							dnnName = replace(dnnName,"\"","");
						}
						if(base.has("agentBuildNumber")) {
							agentBuildNumber = base.get("agentBuildNumber").toString();
							agentBuildNumber = replace(agentBuildNumber,"\"","");
						}
						if(base.has("basicState")) {
							basicState = base.get("basicState").toString();
							basicState = replace(basicState,"\"","");
						}	
					}

					// basicState sits in the third position, the index GetProblematicMachines
					// reads as the status.
					String parsedInfo = desktopName + "~!~" + dnnName + "~!~" +basicState + "~!~" + operSystem + "~!~" + agentVer + "~!~" + agentBuildNumber;
					desktopList.add(parsedInfo);
				}
					
			}

		} catch(Exception e){
			String excep = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR",entity,excep);   	
		}

		return desktopList;
	}

		
	/**
	 * Counts the "~!~" strings whose third field matches one of a fixed set of states. For
	 * example, statuses "AGENT_UNREACHABLE", "AVAILABLE" and "error" give 2.
	 */
	private int GetProblematicMachines(ArrayList machineOrDesktopList) {

		int problematicMachines = 0;
		try {
			if(machineOrDesktopList != null && machineOrDesktopList.size() >0) {
				int machineOrDesktopListSize = machineOrDesktopList.size();

				for(int i=0; i<machineOrDesktopListSize; i++) {
					String machineOrDesktopStr = (String)machineOrDesktopList.get(i);
					// Null or blank entries are skipped without being counted.
					if(machineOrDesktopStr == null || machineOrDesktopStr.trim().length() == 0) {
						continue;
					}
					// Positions 0 to 5 are read below, matching the six fields that both
					// GetMachineDetails and GetDesktopDetails join.
					ArrayList<String> machineOrDesktopTokenList = myTokenizer(machineOrDesktopStr.trim(),"~!~");
					if(machineOrDesktopTokenList == null || machineOrDesktopTokenList.size() == 0) {
						continue;
					}

					// Only machStatus, at index 2, decides the count. Indexes 0 and 1 hold
					// different fields in the machine and desktop formats.
					String name = machineOrDesktopTokenList.get(0);
					String farmName = machineOrDesktopTokenList.get(1);
					String machStatus = machineOrDesktopTokenList.get(2);
					String operSystem = machineOrDesktopTokenList.get(3);
					String agentVer = machineOrDesktopTokenList.get(4);
					String agentBuildNum = machineOrDesktopTokenList.get(5);
					// Matched without regard to case; a status outside this list, including an
					// empty one, is not counted as a problem.
					if(machStatus.equalsIgnoreCase("AGENT_DISABLED") || machStatus.equalsIgnoreCase("AGENT_ERR_DISABLED") || machStatus.equalsIgnoreCase("AGENT_UNREACHABLE") || machStatus.equalsIgnoreCase("INVALID_IP") || machStatus.equalsIgnoreCase("AGENT_ERR_INVALID_IP") || machStatus.equalsIgnoreCase("AGENT_NEEDS_REBOOT") || machStatus.equalsIgnoreCase("AGENT_ERR_NEED_REBOOT") || machStatus.equalsIgnoreCase("PROTOCOL_FAILURE") || machStatus.equalsIgnoreCase("AGENT_ERR_PROTOCOL_FAILURE") || machStatus.equalsIgnoreCase("DOMAIN_FAILURE") || machStatus.equalsIgnoreCase("AGENT_ERR_DOMAIN_FAILURE") || machStatus.equalsIgnoreCase("ALREADY_USED") || machStatus.equalsIgnoreCase("CONFIGURATIOIN_ERROR") || machStatus.equalsIgnoreCase("AGENT_CONFIG_ERROR") || machStatus.equalsIgnoreCase("PROVISIONING_ERROR") || machStatus.equalsIgnoreCase("ERROR") || machStatus.equalsIgnoreCase("UNASSIGNED_USER_CONNECTED") || machStatus.equalsIgnoreCase("UNASSIGNED_USER_DISCONNECTED") || machStatus.equalsIgnoreCase("UNKNOWN")) {
						problematicMachines = problematicMachines + 1;
					}
				} 
			}	   			
		} catch(Exception e){
			String excep = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR",entity,excep);   	
		}
	
		return problematicMachines;
	}

	/**
	 * Builds one string per RDS server result in the form
	 * "farmName~!~name~!~status~!~operatingSystem~!~agentVersion~!~agentBuildNumber", reading the
	 * nested base, summaryData, runtimeData and agentData objects.
	 */
	private ArrayList GetMachineDetails() {

    	ArrayList machineList = new ArrayList();
		try {
			String machineDetString  = "";
			
			if(NewMeasureHash == null || NewMeasureHash.size()==0 || !NewMeasureHash.containsKey("RDSServerSummaryView"+":"+reportingName)) {
				// A missing or empty view gives an empty list, so computeMeasures keeps the count
				// from GetRDSServerDetails and reports 0 problem machines.
				System.out.println("[" + entity + "] [" + reportingName + "] RDS server and Machine are not available. so it will return !!!");
				return machineList;
			}
			
			machineDetString  = (String)NewMeasureHash.get("RDSServerSummaryView"+":"+reportingName);
			
			if(machineDetString == null || machineDetString.length()==0) {
				return machineList;
			}
			
			JsonObject machineDetObj = getParsedJsonObject(machineDetString.trim());
			if(machineDetObj == null) {
				return machineList;
			}
			
			JsonArray results = null;

			if(machineDetObj.has("results")) {
				results = (JsonArray)machineDetObj.get("results");
			}
			
			if (results  == null) {
				return machineList;
			}
			
			// for each results
			for(int i=0; i<results.size(); i++) {
				String  id = "";
				String name = "";
				String farm = "";
				String farmName = "";
				String status = "";
				String operSystem = "";
				String agentVer = "";
				String agentBuildNumber = "";
				
				JsonObject jso = (JsonObject)results.get(i);

				if(jso == null) {
					continue;
				}

				if(jso.has("id")) {
					
					id = jso.get("id").toString();
					id = replace(id,"\"","");
	
				}
				
				// base json object
				JsonObject base = (JsonObject)jso.get("base");
				// A missing nested object leaves its fields as "" rather than skipping the entry.
				if(base != null) {
					if(base.has("name")) {
						name = base.get("name").toString();
						name = replace(name,"\"","");
					}
		
					if(base.has("farm")) {
						farm = base.get("farm").toString();
						farm = replace(farm,"\"","");
					}
				}
				// summaryData json object
				JsonObject summaryData = (JsonObject)jso.get("summaryData");

				if(summaryData != null) {
					if(summaryData.has("farmName")) {
						farmName = summaryData.get("farmName").toString();
						farmName = replace(farmName,"\"","");
					}
				}
				
				JsonObject runtimeData = (JsonObject)jso.get("runtimeData");
				// The status from runtimeData is what GetProblematicMachines checks against its
				// list.
				if(runtimeData != null) {
					if(runtimeData.has("status")) {
						status = runtimeData.get("status").toString();
						status = replace(status,"\"","");
					}	
				}
				
				JsonObject agentData = (JsonObject)jso.get("agentData");
				if(agentData != null) {
					if(agentData.has("operatingSystem")) {
						operSystem = agentData.get("operatingSystem").toString();
						operSystem = replace(operSystem,"\"","");
					}
					if(agentData.has("agentVersion")) {
						agentVer = agentData.get("agentVersion").toString();
						agentVer = replace(agentVer,"\"","");
					}
					
					if(agentData.has("agentBuildNumber")) {
						agentBuildNumber = agentData.get("agentBuildNumber").toString();
						agentBuildNumber = replace(agentBuildNumber,"\"","");
					}
				}
		
				// The farm name comes first here, unlike GetRDSServerDetails, which puts the
				// server name first.
				String parsedMachineInfo = farmName + "~!~" + name + "~!~" + status + "~!~" + operSystem + "~!~" + agentVer + "~!~" + agentBuildNumber;
				machineList.add(parsedMachineInfo);
					
			}

		} catch(Exception e){
			// Unlike the other readers, a failure here goes to standard error rather than
			// logToErrorFile; the strings built so far are still returned.
			e.printStackTrace();
		}

		return machineList;
	}

	/**
	 * Maps each site id to its trimmed displayName, read from the base object of each SiteList
	 * entry.
	 */
	private Hashtable getSiteInfo() {

		Hashtable siteInfo = new Hashtable();
		try {

			String siteString = "";

			if(NewMeasureHash == null || NewMeasureHash.size()==0 || !NewMeasureHash.containsKey("SiteList"+":"+reportingName)) {
				System.out.println("[" + entity + "] [" + reportingName + "] SiteList table is empty. so it will return !!!");
				// Returns null, not an empty table, when the view is missing, empty or unparsable;
				// computeMeasures checks for both.
				return null;
			}
	
			siteString  = (String)NewMeasureHash.get("SiteList"+":"+reportingName);
			if(siteString == null || siteString.length()==0) {
				System.out.println("[" + entity + "] [" + reportingName + "] SiteList string table is empty. so it will return !!!");
				return null;
			}

			JsonArray podJsonArray = getParsedJsonArray(siteString.trim());
			if(podJsonArray == null){
				return null;
			}
			siteInfo = new Hashtable();
			for(int i=0; i<podJsonArray.size(); i++) {
				
				String siteDisplayName = "";
				String id = "";
				JsonObject podJsonObj = (JsonObject)podJsonArray.get(i);

				// An entry without an id is stored under "", and the id is not trimmed.
				if(podJsonObj.has("id")) {
					id = podJsonObj.get("id").toString();
					id = replace(id,"\"","");
				}
				
				if(podJsonObj.has("base")) {
						
					// base is turned back into JSON text and parsed again as an object.
					JsonObject siteBase = getParsedJsonObject(podJsonObj.get("base").toString());

					if(siteBase.has("displayName")) {
						siteDisplayName = siteBase.get("displayName").toString();
						siteDisplayName = replace(siteDisplayName,"\"","");
					}
				}

				// Sites with a blank display name are left out, so a lookup of their id falls back
				// to an empty siteName.
				if(siteDisplayName == null || siteDisplayName.trim().length() == 0) {
					continue;
				}

				// If two entries share an id, Hashtable.put keeps the later display name.
				siteInfo.put(id,siteDisplayName.trim());
			}

			
		} catch(Exception e){
			String excep = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR",entity,excep); 

		}
		return siteInfo;
	}

	/**
	 * Sends a query POST to list entitled users and groups, and collects one longDisplayName per
	 * result.
	 */
	private ArrayList GetUsersBothLocalGlobal() {
		
  
    	ArrayList userList = new ArrayList();
		try {
			String localSummaryURL = "/view-vlsi/rest/v1/queryservice/query";
			// The last argument is empty because this query is not for a single id.
			String localSummaryResponse = getResponseForPostRequest(localSummaryURL,"EntitledUserOrGroupLocalSummaryView","EntitledUserOrGroupLocalSummaryView","");
			
			if(localSummaryResponse == null || localSummaryResponse.trim().length() == 0) {
				return userList;
			}
			
			JsonObject  localSummaryObj = getParsedJsonObject(localSummaryResponse.trim());
			if(localSummaryObj == null) {
				return userList;
			}
			JsonArray results = null;

			if(localSummaryObj.has("results")) {
				results = (JsonArray)localSummaryObj.get("results");
			}
			
			if (results  == null) {
				return userList;
			}
			
			// for each results
			for(int i=0; i<results.size(); i++) {
	
				String id = "";
				String longDisplayName = "";
				String  type = "";
				
				JsonObject jsonObj = (JsonObject)results.get(i);
				
				if(jsonObj == null) {
					continue;
				}
				
				
				if(jsonObj.has("id")) {
					id = jsonObj.get("id").toString();
					id = replace(id,"\"","");
				}
				
				// base json object
				JsonObject base = (JsonObject)jsonObj.get("base");
				if(base != null) {
					if(base.has("longDisplayName")) {
						longDisplayName = base.get("longDisplayName").toString();
						longDisplayName = replace(longDisplayName,"\"","");
						// A present but blank name is recorded as "Unknown" so the entry still
						// counts.
						if(longDisplayName == null || longDisplayName.trim().length() == 0) {
							longDisplayName = "Unknown";
						}
						// Duplicate names are kept, so userCount counts entries rather than
						// distinct names; results without base or longDisplayName add nothing.
						userList.add(longDisplayName);
					}
				}
			}
			

		} catch(Exception e){
			String excep = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR",entity,excep); 
		}
	
		return userList;
	}

	/**
	 * Reads every session from SessionLocalSummaryView and builds one "~!~"-joined string per
	 * result. Each string is then appended to the bucket lists by protocol, type and state,
	 * gateway location, client type, idle time and authentication. The lists are instance fields
	 * that computeMeasures replaced just before this call.
	 */
	private void GetSessionDetails() {
		
		// uniqueSessionHash is local, so uniqueness by userName holds only within one call.
		Hashtable prevSessionHash = new Hashtable();
		Hashtable uniqueSessionHash = new Hashtable();
    	
    	try {
    		
    		String localStateString  = "";
    		
    		if(NewMeasureHash == null || NewMeasureHash.size()==0 || !NewMeasureHash.containsKey("SessionLocalSummaryView"+":"+reportingName)) {
    			System.out.println("[" + entity + "] [" + reportingName + "] SessionLocalSummaryView table is empty. so it will return !!!");
    			return;
    		}
    		
    		localStateString  = (String)NewMeasureHash.get("SessionLocalSummaryView"+":"+reportingName);
    		
    		if(localStateString == null || localStateString.length()==0) {
    			System.out.println("[" + entity + "] [" + reportingName + "] SessionLocalSummaryView table string is empty. so it will return !!!");
    			return;
    		}
    		
    		JsonObject jsObject = getParsedJsonObject(localStateString.trim());
			if(jsObject == null) {
				return;
			}
			JsonArray results = null;

			if(jsObject.has("results")) {
				results = (JsonArray)jsObject.get("results");
			}
			
			if (results  == null) {
				return;
			}

			// Maps session id to the protocol recorded on an earlier run; a disconnected session
			// with a matching id uses that value.
			String previousFile = "PreviousSessions";
    		if(previousHash!=null && previousHash.containsKey(previousFile+":"+reportingName)) {
				prevSessionHash = (Hashtable) previousHash.get(previousFile + ":" + reportingName);
			}
    		
    		// for each values
			for(int i=0; i<results.size(); i++) {
				// Every field is reset for each result, so values never carry over from the
				// previous session.
				String displayName = "";
				String farmName = "";
				String userName = "";
				String sTime = "";
				String dnsName = "";
				String sAddress = "";
				String sessionType = "";
				// Defaults to "Unknown", so a session with no sessionProtocol still lands in
				// unknownList.
				String sessionProtocol = "Unknown";
				String sessionState = "";
				String unAuthenticatedUser = "";
				String lastSessionDurationMS = "";
				String desktopType = "";
				String securityGatewayLocation = "";
				String securityGatewayDNS = "";
				String securityGatewayAddress = "";
				String idleDuration = ""; // in milli sec
				String sessionId = "";
				String results1 = "";
				String dType = "";
				String resourcedRPRemotely = "";
				String unAuthUser = "";
				String unAuthenticated = "";
				String disconnectTime = "";
				String clientType = "";
				String cName = "";
				String cAddrs = "";
				String cVersion = "";
				
				JsonObject jsonObj = (JsonObject)results.get(i);
				if(jsonObj == null) {
					continue;
				}
				if(jsonObj.has("id")) {
	
					results1 = jsonObj.get("id").toString();
					results1 = replace(results1,"\"","");
					
					// The id is kept from just after its first "/" when it contains "Session/".
					// For example, "Session/ab12" gives "ab12"; ids without that text leave
					// sessionId empty.
					if(results1 != null && results1.trim().length() > 0) {
						results1 = results1.trim();
						if(results1.indexOf("Session/") > -1) {
							sessionId = results1.substring(results1.indexOf("/")+1);
						}
					}
				}
				
				JsonObject namesData = (JsonObject)jsonObj.get("namesData");
				if(namesData != null) {
					
					if(namesData.has("userName")) {
						userName = namesData.get("userName").toString();
						userName = replace(userName,"\"","");
						userName = userName.replace("\\\\","\\");
					}
	
					if(namesData.has("machineOrRDSServerDNS")) {
						dnsName = namesData.get("machineOrRDSServerDNS").toString();
						dnsName = replace(dnsName,"\"","");
					}
	
					if(namesData.has("agentVersion")) {
						String agentVersion = namesData.get("agentVersion").toString();
						agentVersion = replace(agentVersion,"\"","");
					}

					if(namesData.has("desktopName")) {
						displayName = namesData.get("desktopName").toString();
						displayName = replace(displayName,"\"","");
					}
					
					if(namesData.has("desktopType")) {
						dType = namesData.get("desktopType").toString();
						dType = replace(dType,"\"","");
					}
					
					if(namesData.has("clientLocationID")) {
						sAddress = namesData.get("clientLocationID").toString();
						sAddress = replace(sAddress,"\"","");
					}

					// Client type is bucketed here, while the names are still being read, so only
					// sessions that carry a clientType key land in any client list.
					if(namesData.has("clientType")) {
						clientType = namesData.get("clientType").toString();
						clientType = replace(clientType,"\"","");
						if(clientType.equalsIgnoreCase("htmlaccess")) {
							HTMLSessList.add(clientType);
						} else if(clientType.equalsIgnoreCase("windows")) {
							WindowSessList.add(clientType);
						} else {
							OtherSessList.add(clientType);
						}
					}

					if(namesData.has("clientName")) {
						cName = namesData.get("clientName").toString();
						cName = replace(cName,"\"","");
					}

					if(namesData.has("clientAddress")) {
						cAddrs = namesData.get("clientAddress").toString();
						cAddrs = replace(cAddrs,"\"","");
					}

					if(namesData.has("clientVersion")) {
						cVersion = namesData.get("clientVersion").toString();
						cVersion = replace(cVersion,"\"","");
					}
					
					if(namesData.has("farmName")) {
						farmName = namesData.get("farmName").toString();
						farmName = replace(farmName,"\"","");
					}
					
					if(namesData.has("applicationNames")) {
						JsonArray appArray = (JsonArray)namesData.get("applicationNames");
						String appStr = "";
						for(int l=0; l<appArray.size(); l++) {
							String appName = appArray.get(l).getAsString();
							if(appName == null || appName.length() == 0) {
								continue;
							}
							appName = appName.trim();
							if(appStr != null && appStr.trim().length() > 0) {
								appStr = appStr + "," + appName;
							} else {
								appStr = appName;
							}
						}
					}
					
					if(namesData.has("securityGatewayDNS")) {
						securityGatewayDNS = namesData.get("securityGatewayDNS").toString();
						securityGatewayDNS = replace(securityGatewayDNS,"\"","");
					}
					
					if(namesData.has("securityGatewayAddress")) {
						securityGatewayAddress = namesData.get("securityGatewayAddress").toString();
						securityGatewayAddress = replace(securityGatewayAddress,"\"","");
					}
					
					if(namesData.has("securityGatewayLocation")) {
						securityGatewayLocation = namesData.get("securityGatewayLocation").toString();
						securityGatewayLocation = replace(securityGatewayLocation,"\"","");
					}
				
				} // end of namesData
				
				JsonObject sessionData = (JsonObject)jsonObj.get("sessionData");
				if(sessionData != null) {
					if(sessionData.has("sessionType")) {
						sessionType = sessionData.get("sessionType").toString();
						sessionType = replace(sessionType,"\"","");
					}
					
					// Overwrites the "Unknown" default only when the key is present.
					if(sessionData.has("sessionProtocol")) {
						sessionProtocol = sessionData.get("sessionProtocol").toString();
						sessionProtocol = replace(sessionProtocol,"\"","");
					}
					
					if(sessionData.has("sessionState")) {
						sessionState = sessionData.get("sessionState").toString();
						sessionState = replace(sessionState,"\"","");
					}

					if(sessionData.has("startTime")) {
						sTime = sessionData.get("startTime").toString();
						sTime = replace(sTime,"\"","");
					}

					if(sessionData.has("disconnectTime")) {
						disconnectTime = sessionData.get("disconnectTime").toString();
						disconnectTime = replace(disconnectTime,"\"","");
					}

					if(sessionData.has("lastSessionDurationMS")) {
						lastSessionDurationMS = sessionData.get("lastSessionDurationMS").toString();
						lastSessionDurationMS = replace(lastSessionDurationMS,"\"","");
					}

					if(sessionData.has("resourcedRemotely")) {
						resourcedRPRemotely = sessionData.get("resourcedRemotely").toString();
						resourcedRPRemotely = replace(resourcedRPRemotely,"\"","");
					}

					if(sessionData.has("unauthenticated")) {
						unAuthUser = sessionData.get("unauthenticated").toString();
						unAuthUser = replace(unAuthUser,"\"","");
					}

					if(sessionData.has("idleDuration")) {
						idleDuration = sessionData.get("idleDuration").toString();
						idleDuration = replace(idleDuration,"\"","");
						// A non-numeric idleDuration skips the idleTime string built below, which
						// is local and is not used afterwards.
						try {
						long idleDur = Long.parseLong(idleDuration);
						
						idleDur = idleDur/(1000);
						idleDur = idleDur/60;
						long hours = idleDur/60;
						long days = hours/24;
						hours = (idleDur)/(60);
						long minutes = (idleDur)%(60);
						hours = (hours)%(24);
						String idleTime = days + "day(s) " + hours + " hours " + minutes + " minutes";
						} catch (Exception ext) {
						}
					}

				}

    			String period = "";
    			String eTime = "";
    			String startDate = "";
    			long time = 0;
    			// A non-numeric startTime throws out of the loop into the outer catch, so later
    			// results are not processed; sessions already bucketed stay counted.
    			if(sTime != null && sTime.trim().length()>0){
    				long startTime = Long.parseLong(sTime);
    				startDate=mgr_dateInfo.egetDate(startTime);
    			}
    		
    			// Period and end time are worked out only for disconnected sessions; connected
    			// ones keep "" in both positions.
    			if(sessionState != null && sessionState.equalsIgnoreCase("DISCONNECTED")) {
    				if(prevSessionHash.containsKey(sessionId)) {
    					sessionProtocol = (String)prevSessionHash.get(sessionId);
    				} 
    				// For example, disconnectTime minus startTime = 93,784,000 ms gives 1,563
    				// minutes, then 26 hours, 1 day, 3 minutes and 26 % 24 = 2 hours, so period is
    				// "1day(s) 2 hours 3 minutes". A blank startTime here would throw from
    				// Long.parseLong.
    				if(disconnectTime != null && disconnectTime.trim().length() > 0) {
    					long endTime =Long.parseLong(disconnectTime); 
    					eTime=mgr_dateInfo.egetDate(endTime);
    					// total difference in milli sec
    					time= endTime -Long.parseLong(sTime);
    					// get diff in minutes
    					long diffMinutes = time/(1000);
    					diffMinutes=(diffMinutes/60);
    					// get diff in hours
    					long hours=(diffMinutes)/(60);
    					// get diff in days
    					long days=(hours)/(24);
    					// get diff in minutes
    					long minutes = (diffMinutes)%(60);
    					// get diff in hours
    					hours = (hours)%(24);
    					period=days+"day(s) "+hours+" hours "+minutes+" minutes";
    				} else if(lastSessionDurationMS != null && lastSessionDurationMS.trim().length() > 0) {// last Session duration
	    				time=Long.parseLong(lastSessionDurationMS);  	
	    				// get diff in minutes
	    				long diffMinutes=time/(1000);
	    				diffMinutes=(diffMinutes/60);
	    				// get diff in hours
	    				long hours=(diffMinutes)/(60);
	    				// get diff in minutes
	    				long minutes = (diffMinutes)%(60);
	    				// get diff in days
	    				long days=(hours)/(24);
	    				// get diff in hours
	    				hours = (hours)%(24);
	    				period=days+"day(s) "+hours+" hours "+minutes+" minutes";
    				}
    			}

    			// Only hostName falls back to "N/A"; the raw dnsName is still written into the
    			// fourth position.
    			String hostName = dnsName;
    			if(hostName==null || hostName.trim().length()==0)
    				hostName="N/A";

    			String sessInfo="";
    			
    			// The string has 20 fields, and sessionType appears in both the 9th and the 20th.
    			// It stays "" when desktopType is blank.
    			if(dType != null && dType.trim().length() > 0) {
    				
    				if(dType.trim().equalsIgnoreCase("RDS")) {
    					// RDS sessions carry the farm name in the second field; the others carry
    					// the desktop name.
    					sessInfo = userName + "~!~" + farmName + "~!~" + startDate + "~!~" + dnsName + "~!~" + period + "~!~" + sessionState  + "~!~" + sessionProtocol + "~!~" + hostName + "~!~" + sessionType + "~!~" + sessionId + "~!~" + cName + "~!~" + clientType + "~!~" + cAddrs + "~!~" + cVersion + "~!~" + sAddress + "~!~" +  securityGatewayDNS + "~!~" + securityGatewayAddress + "~!~" + eTime + "~!~" + idleDuration + "~!~" + sessionType;
    					
    				} else {
    					sessInfo = userName + "~!~" + displayName + "~!~" + startDate + "~!~" + dnsName + "~!~" + period + "~!~" + sessionState  + "~!~" + sessionProtocol + "~!~" + hostName + "~!~" + sessionType + "~!~" + sessionId + "~!~" + cName + "~!~" + clientType + "~!~" + cAddrs + "~!~" + cVersion + "~!~" + sAddress + "~!~" +  securityGatewayDNS + "~!~" + securityGatewayAddress + "~!~" + eTime + "~!~" + idleDuration + "~!~" + sessionType;
    				}
    			}

    			// Appended for every result, even when sessInfo is "", so the remote session count
    			// is the number of results read.
    			totRemote_list.add(sessInfo);
				
				// For example, two sessions for the same userName add only the first string; the
				// table's value is never read back, only its keys.
				if(uniqueSessionHash != null) {
					if(!uniqueSessionHash.containsKey(userName)){
						uniqueSessList.add(sessInfo);
						uniqueSessionHash.put(userName, uniqueSessList);
					}
				}
				
				// Matched after trimming and without regard to case; a disconnected session may
				// carry the protocol from the previous run here.
				if(sessionProtocol != null && sessionProtocol.trim().length()> 0) {
					sessionProtocol = sessionProtocol.trim();
					
					if(sessionProtocol.equalsIgnoreCase("PCOIP")) {
						pcoipList.add(sessInfo);
					} else if(sessionProtocol.equalsIgnoreCase("BLAST")) {
						blastList.add(sessInfo);
					} else if(sessionProtocol.equalsIgnoreCase("RDP")) {
						rdpList.add(sessInfo);
					} else if(sessionProtocol.equalsIgnoreCase("Unknown")) {
						unknownList.add(sessInfo);
					}
				}
				
				// Both type and state must be non-blank. State values other than connected and
				// disconnected go into no state list.
				if(sessionType != null && sessionType.trim().length() > 0 && sessionState != null && sessionState.trim().length() > 0) {
					sessionType = sessionType.trim();
					if(sessionType.equalsIgnoreCase("desktop")) {
						if(sessionState.equalsIgnoreCase("connected")) {
							connectedDeskList.add(sessInfo);
						} else if(sessionState.equalsIgnoreCase("disconnected")) {
							disconnDeskList.add(sessInfo);
						}
					} else if(sessionType.equalsIgnoreCase("application")) {
						if(sessionState.equalsIgnoreCase("connected")) {
							connectedAppList.add(sessInfo);
						} else if(sessionState.equalsIgnoreCase("disconnected")) {
							disconnAppList.add(sessInfo);
						}
					}
				}
				
				// Gateway buckets are filled only when a location text is present.
				if(securityGatewayLocation != null && securityGatewayLocation.trim().length() > 0) {
					securityGatewayLocation = securityGatewayLocation.trim();
					if(securityGatewayLocation.equalsIgnoreCase("Internal")) {
						internalGatewayList.add(sessInfo);
					} else if(securityGatewayLocation.equalsIgnoreCase("External")) {
						externalGatewayList.add(sessInfo);
					} else if(securityGatewayLocation.equalsIgnoreCase("Unknown")) {
						unknownGatewayList.add(sessInfo);
					}
				}
				
				if(idleDuration != null && idleDuration.trim().length() > 0) {
					// idleDuration is in milli sec, compared in minutes; a non-numeric value gives 0
					long duration1=0;
					try {
						// Integer division truncates, so 1,859,999 ms gives 30, which is not over
						// 30.00, and the session is not idle.
						duration1=(Long.parseLong(idleDuration.trim()))/(1000*60);
					} catch (Exception ext) {
					}
					
					// duration1 is computed from idleDuration, for connected and disconnected
					// sessions alike. Example: idleDuration = 2,400,000 ms gives 40 minutes,
					// which is over 30.00, so the session is added.
					if(duration1 > default_idle_duration) {
						idleDurationList.add(sessInfo);
					}
				}
				
				// Only the text "True", without regard to case, counts; Gson renders a JSON
				// boolean as true without quotes, which also matches.
				if(resourcedRPRemotely != null && resourcedRPRemotely.trim().length() > 0) {
					if(resourcedRPRemotely.equalsIgnoreCase("True")) {
						resourcedRemoteList.add(sessInfo);
					}
				}
				
				// The unauthenticated count takes sessions whose flag reads "True" without regard
				// to case.
				if(unAuthUser != null && unAuthUser.trim().length() > 0) {
					
					if(unAuthUser.equalsIgnoreCase("True")) {
						unauthenticateList.add(sessInfo);
					}
				}
			} // end of sessionView list
    		
    	} catch (Exception e) {
    		// The lists keep whatever was appended before the failure, and computeMeasures counts
    		// those.
    		String excep = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR",entity,excep);    
    	}
    }
	

	/**
	 * Collects the trimmed, non-blank farm names from the FarmDetails results, one per entry that
	 * has a data object.
	 */
	private ArrayList getFarms() {

		ArrayList farmsList = new ArrayList();
		try {
			String farmsString  = "";

			if(NewMeasureHash == null || NewMeasureHash.size()==0 || !NewMeasureHash.containsKey("FarmDetails"+":"+reportingName)) {
				System.out.println("[" + entity + "] [" + reportingName + "] FarmDetails table is empty. so it will return !!!");
				// Returns null rather than an empty list when the view is missing, empty or
				// unparsable.
				return null;
			}
	
			farmsString  = (String)NewMeasureHash.get("FarmDetails"+":"+reportingName);
		
			if(farmsString == null || farmsString.length()==0) {
				System.out.println("[" + entity + "] [" + reportingName + "] FarmDetails table string is empty. so it will return !!!");
				return null;
			}

			JsonObject farmsJsonObj = getParsedJsonObject(farmsString.trim());
			if(farmsJsonObj == null){
				return null;
			}
			
			JsonArray results = null;		
			// Without a results key, results stays null, and the size call in the loop throws into
			// the catch, which returns the empty list.
			if(farmsJsonObj.has("results")) {
				results = (JsonArray)farmsJsonObj.get("results");
				if (results  == null) {
					return null;
				}
			}

			for(int i=0;i <results.size(); i++ ) {
				
				JsonObject resultsObj = (JsonObject)results.get(i);

				// Entries without a data object are skipped before any field is read.
				if(resultsObj == null || !resultsObj.has("data")) {
					continue;
				}
				
				if(resultsObj.has("id")) {
					String id = resultsObj.get("id").toString();
					id = replace(id,"\"","");
				}

				String farmType = "";
				String farmName = "";
				JsonObject dataObj = (JsonObject) resultsObj.get("data");

				if(dataObj == null) { 
					continue;
				} else {
					if(dataObj.has("type")) {
						farmType = dataObj.get("type").toString();
						farmType = replace(farmType,"\"","");
						if(farmType != null && farmType.trim().length() > 0) {
							farmType = farmType.trim();
						}
					}

					if(dataObj.has("name")) {
						farmName = dataObj.get("name").toString();
						farmName = replace(farmName,"\"","");	
						if(farmName != null && farmName.trim().length() > 0) {
							// Blank names are left out, so the list size can be smaller than the
							// number of entries.
							farmsList.add(farmName.trim());
						}
					}
				}

			}
		} catch(Exception e){
			String excep = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR",entity,excep);    
		}
		return farmsList;
	}

	/**
	 * Lists the trimmed, non-blank gateway names from the GatewaySrvHealth array; gatewayCount is
	 * the size of that list.
	 */
	private ArrayList getGateways() {

		ArrayList gatewayList = new ArrayList();
		
		try {
			String gatewayString  = "";
			if(NewMeasureHash == null || NewMeasureHash.size()==0 || !NewMeasureHash.containsKey("GatewaySrvHealth"+":"+reportingName)) {
				System.out.println("[" + entity + "] [" + reportingName + "] GatewaySrvHealth table is empty. so it will return !!!");
				// Returns null rather than an empty list when the view is missing, empty or
				// unparsable; the count then stays 0.
				return null;
			}
	
			gatewayString  = (String)NewMeasureHash.get("GatewaySrvHealth"+":"+reportingName);
			
			if(gatewayString == null || gatewayString.length()==0) {
				System.out.println("[" + entity + "] [" + reportingName + "] GatewaySrvHealth string table is empty. so it will return !!!");
				return null;
			}

			JsonArray jsonArray = getParsedJsonArray(gatewayString.trim());
			if(jsonArray == null){
				return null;
			}
			
			for(int i=0;i <jsonArray.size(); i++ ) {
	
				// Each element is cast straight to an object and read without a null check.
				JsonObject gatewayObj = (JsonObject)jsonArray.get(i);

				if(gatewayObj.has("name")) {
					String name = gatewayObj.get("name").toString();
					name = replace(name,"\"","");
					if(name != null && name.trim().length() > 0) {
						gatewayList.add(name.trim());
					}
				}

			}

		} catch(Exception e){
			String excep = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR",entity,excep);    
		}
	
		return gatewayList;
	}

	/**
	 * Lists the trimmed, non-blank names from the data object of each VcenterSrvHealth entry.
	 */
	private ArrayList getVCDetails() {
		ArrayList vCenterList = new ArrayList();
		try {
			String vCenterString  = "";
		
			if(NewMeasureHash == null || NewMeasureHash.size()==0 || !NewMeasureHash.containsKey("VcenterSrvHealth"+":"+reportingName)) {
				System.out.println("[" + entity + "] [" + reportingName + "] VcenterSrvHealth table is empty. so it will return !!!");
				return null;
			}
	
			vCenterString  = (String)NewMeasureHash.get("VcenterSrvHealth"+":"+reportingName);
		
			if(vCenterString == null || vCenterString.length()==0) {
				System.out.println("[" + entity + "] [" + reportingName + "] VcenterSrvHealth string table is empty. so it will return !!!");
				return null;
			}

			JsonArray jsonArray = getParsedJsonArray(vCenterString.trim());
			if(jsonArray == null){
				return null;
			}
			
			
			for(int i=0;i <jsonArray.size(); i++ ) {

				JsonObject jsonObj = (JsonObject)jsonArray.get(i);
				
				if(jsonObj.has("data")) {

					// data is turned back into JSON text and parsed again before its name is read.
					JsonObject dataObj = getParsedJsonObject(jsonObj.get("data").toString());
					String name = "";
					if(dataObj.has("name")) {
						name = dataObj.get("name").toString();
						name=replace(name,"\"","");
						if(name != null && name.trim().length() > 0) {
							vCenterList.add(name.trim());
						}
					}
				}

			}
		} catch(Exception e){
			String excep = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR",entity,excep);    
		}
		return vCenterList;
	}

	/**
	 * Lists the trimmed display names of application pools from ApplicationInfo. A missing results
	 * key gives an empty list, while a missing view gives null.
	 */
	private ArrayList getApplicationPools() {

		ArrayList poolList = new ArrayList();
		
		try {
			String poolString  = "";
		
			if(NewMeasureHash == null || NewMeasureHash.size()==0 || !NewMeasureHash.containsKey("ApplicationInfo"+":"+reportingName)) {
				System.out.println("[" + entity + "] [" + reportingName + "] ApplicationPoolInfo table is empty. so it will return !!!");
				return null;
			}
	
			poolString  = (String)NewMeasureHash.get("ApplicationInfo"+":"+reportingName);
		
			if(poolString == null || poolString.length()==0) {
				System.out.println("[" + entity + "] [" + reportingName + "] ApplicationPoolInfo table is empty. so it will return !!!");
				return null;
			}

			// Unlike the other readers, the text is parsed without being trimmed first.
			JsonObject farmsJsonObj = getParsedJsonObject(poolString);
			if(farmsJsonObj == null){
				return null;
			}

			if(!farmsJsonObj.has("results")) {
				return poolList;
			}

			JsonArray results = (JsonArray)farmsJsonObj.get("results");
			
			if (results  == null) {
				return null;
			}
		
			for(int j=0;j <results.size(); j++ )
			{
				
				JsonObject resultsObj = (JsonObject)results.get(j);
				if(resultsObj.has("id")) {
					String id=resultsObj.get("id").toString();
					id=replace(id,"\"","");
				}
				String name="";
				
				if(resultsObj.has("data")) {
					
					JsonObject dataObj = (JsonObject)resultsObj.get("data");

					// The entry qualifies on having a name key, but the value added is
					// displayName.
					if(dataObj != null && dataObj.has("name")) {
						name=dataObj.get("displayName").toString();
						name=replace(name,"\"","");
						if(name != null && name.trim().length() > 0) {
							poolList.add(name.trim());
						}
					}
				}

			}
		} catch(Exception e){
			String excep = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR",entity,excep);   
		}
		return poolList;
	}

	/**
	 * Lists the displayName of each desktop pool result that has a non-blank id and a
	 * desktopSummaryData object.
	 */
	private ArrayList getDesktopPools() {

		ArrayList desktopPoolList = new ArrayList();
		try {
			String desktopString  = "";
			
			if(NewMeasureHash == null || NewMeasureHash.size()==0 || !NewMeasureHash.containsKey("DesktopSummanyView"+":"+reportingName)) {
				System.out.println("[" + entity + "] [" + reportingName + "] DesktopSummanyView table is empty. so it will return !!!");
				// Returns null for a missing, empty or unparsable view, as well as for a missing
				// results array.
				return null;
			}
			
			desktopString  = (String)NewMeasureHash.get("DesktopSummanyView"+":"+reportingName);
			
			if(desktopString == null || desktopString.length()==0) {
				System.out.println("[" + entity + "] [" + reportingName + "] DesktopSummanyView string table is empty. so it will return !!!");
				return null;
			}

			JsonObject desktopJsonObj = getParsedJsonObject(desktopString.trim());
			if(desktopJsonObj == null){ 
				return null;
			}
			
			JsonArray results = null;
			if(desktopJsonObj.has("results")) {
				results = (JsonArray)desktopJsonObj.get("results");
			}
			
			if (results  == null) {
				return null;
			}
			
			for(int i=0;i <results.size(); i++ ) {
			
				JsonObject resultsObj = (JsonObject)results.get(i);
				String id = "";
				String dispName = "";

				if(resultsObj == null) {
					continue;
				}
				
				if(resultsObj.has("id")) {
					id = resultsObj.get("id").toString();
					id = replace(id,"\"","");

					// Results with a blank id are skipped even when they have a display name.
					if(id == null || id.trim().length() == 0) {
						continue;
					}

					id = id.trim();

					if(resultsObj.has("desktopSummaryData")) {
						JsonObject desktopSummaryDataObj = (JsonObject)resultsObj.get("desktopSummaryData");
						
						if(desktopSummaryDataObj.has("displayName")) {
							dispName = desktopSummaryDataObj.get("displayName").toString();
							dispName = replace(dispName,"\"","");

							// Added untrimmed and even when blank, so every qualifying result
							// counts toward desktopPoolCount.
							desktopPoolList.add(dispName);
						}
					}
				}
			}
		} catch(Exception e){
			String excep = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR",entity,excep);    	
		}
	
		return desktopPoolList;
	}

	/**
	 * Builds one "name~!~farm" string per non-null RDSServerSummaryView result. Missing fields
	 * stay "", so an entry is added even with neither value.
	 */
	private ArrayList GetRDSServerDetails() {

    	ArrayList rdsserverList = new ArrayList();
		try {
			String rdsserverString  = "";
			
			if(NewMeasureHash == null || NewMeasureHash.size()==0 || !NewMeasureHash.containsKey("RDSServerSummaryView"+":"+reportingName)) {
				System.out.println("[" + entity + "] [" + reportingName + "] RDSServerSummaryView table is empty. so it will return !!!");
				// A null return here leaves rdsServerCount at 0 unless GetMachineDetails finds
				// entries later.
				return null;
			}
			
			rdsserverString  = (String)NewMeasureHash.get("RDSServerSummaryView"+":"+reportingName);
			
			if(rdsserverString == null || rdsserverString.length()==0) {
				System.out.println("[" + entity + "] [" + reportingName + "] RDSServerSummaryView table string is empty. so it will return !!!");
				return null;
			}
			
			JsonObject rdsserverObj = getParsedJsonObject(rdsserverString.trim());
			if(rdsserverObj == null) {
				return null;
			}
			
			JsonArray results = null;

			if(rdsserverObj.has("results")) {
				results = (JsonArray)rdsserverObj.get("results");
			}
			
			if (results  == null) {
				return null;
			}
			
			// for each results
			for(int j=0; j<results.size(); j++) {
	
				
				String farm = "";
				String rdsName = "";
				
				JsonObject jso = (JsonObject)results.get(j);
				if(jso == null) {
					continue;
				}
				
				if(jso.has("id")) {
					
					String id = jso.get("id").toString();
					id = replace(id,"\"","");
	
				}
				
				// base json object
				JsonObject base = (JsonObject)jso.get("base");
				if(base != null) {
					if(base.has("name")) {
						rdsName = base.get("name").toString();
						rdsName = replace(rdsName,"\"","");
					}
		
					if(base.has("farm")) {
						farm = base.get("farm").toString();
						farm = replace(farm,"\"","");
					}
				}
				// The server name comes first, then the farm.
				String rdsServInfo = rdsName + "~!~" + farm;
				rdsserverList.add(rdsServInfo);
					
			}
		} catch(Exception e){
			String excep = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR",entity,excep);    
		}
	
		return rdsserverList;
	}

	/**
	 * Builds one "name~!~type" string per FarmDetails entry with a data object. It reads the same
	 * view as getFarms but keeps entries whose name is blank.
	 */
	private ArrayList getFarmInfo() {

		ArrayList farmInfoList = new ArrayList();
		try {
			String farmString  = "";
			if(NewMeasureHash == null || NewMeasureHash.size()==0 || !NewMeasureHash.containsKey("FarmDetails"+":"+reportingName)) {
				System.out.println("[" + entity + "] [" + reportingName + "] FarmDetails table is empty. so it will return !!!");
				// Returns null for a missing, empty or unparsable view; farmCount then stays 0.
				return null;
			}
	
			farmString  = (String)NewMeasureHash.get("FarmDetails"+":"+reportingName);
		
			if(farmString == null || farmString.length()==0) {
				System.out.println("[" + entity + "] [" + reportingName + "] FarmDetails table string is empty. so it will return !!!");
				return null;
			}

			JsonObject farmsJsonObj = getParsedJsonObject(farmString.trim());
			if(farmsJsonObj == null){
				return null;
			}
			
			JsonArray results = null;		
			// As in getFarms, a missing results key leaves results null, so the loop throws and an
			// empty list comes back.
			if(farmsJsonObj.has("results")) {
				results = (JsonArray)farmsJsonObj.get("results");
				if (results  == null) {
					return null;
				}
			}

			for(int i=0;i <results.size(); i++ ) {
				
				JsonObject resultsObj = (JsonObject)results.get(i);

				if(resultsObj == null || !resultsObj.has("data")) {
					continue;
				}
				
				if(resultsObj.has("id")) {
					String id = resultsObj.get("id").toString();
					id = replace(id,"\"","");
				}

				String farmType = "";
				String farmName = "";
				JsonObject dataObj = (JsonObject) resultsObj.get("data");

				if(dataObj == null) { 
					continue;
				} else {
					if(dataObj.has("type")) {
						farmType = dataObj.get("type").toString();
						farmType = replace(farmType,"\"","");
						if(farmType != null && farmType.trim().length() > 0) {
							farmType = farmType.trim();
						}
					}

					if(dataObj.has("name")) {
						farmName = dataObj.get("name").toString();
						farmName = replace(farmName,"\"","");	
					}

					// Added even when name or type is blank, so farmCount counts every entry with
					// a data object.
					String farmInfo = farmName + "~!~" + farmType;
					farmInfoList.add(farmInfo);
				}

			}
		} catch(Exception e){
			String excep = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR",entity,excep);    
		}
		return farmInfoList;

	}

	/**
	 * Lists each connection server as "fqhn~!~fqhn" from the ConnectionServerList array. It
	 * returns an empty list, never null, which computeMeasures takes as having no servers.
	 */
	private ArrayList getConnectionSrvInfo() {

		ArrayList podDetailsList = new ArrayList();
		try {
			String podDetails  = "";
			if(NewMeasureHash == null || NewMeasureHash.size()==0 || !NewMeasureHash.containsKey("ConnectionServerList"+":"+reportingName)) {
				System.out.println("[" + entity + "] [" + reportingName + "] ConnectionServerList table is empty. so it will return !!!");
				return podDetailsList;
			}
	
			podDetails  = (String)NewMeasureHash.get("ConnectionServerList"+":"+reportingName);
			
			if(podDetails == null || podDetails.length()==0) {
				System.out.println("[" + entity + "] [" + reportingName + "] ConnectionServerList string table is empty. so it will return !!!");
				return podDetailsList;
			}

			JsonArray jsonArray = getParsedJsonArray(podDetails.trim());
			if(jsonArray == null){
				return podDetailsList;
			}
			
			for(int i=0; i<jsonArray.size(); i++) {

				String name = "";
				String ipAddress = "";
				JsonObject jsonObj = (JsonObject)jsonArray.get(i);
				
				if(jsonObj == null) {
					continue;
				}

				// Entries without an id are skipped, and so are those without a general object.
				if(jsonObj.has("id")) {

					// general connection server object
					JsonObject generalObj = (JsonObject)jsonObj.get("general");

					if(generalObj != null) {
						// fqhn is read without a has check. A missing one throws into the catch,
						// and only the servers listed so far are returned.
						String fqhn = generalObj.get("fqhn").toString();
						fqhn = replace(fqhn,"\"","");

						// An empty fqhn skips that server, so it is neither counted nor stored in
						// podNameDDHash.
						if(fqhn == null || fqhn.length() == 0) {
							continue;
						}
						
						fqhn = fqhn.trim();
						name = fqhn;

						if(generalObj.has("status")) {
							String status = generalObj.get("status").toString();
							status = replace(status,"\"","");
						}

						ipAddress = fqhn;

						// Both halves are the fqhn; the second position is named as an address but
						// holds the host name.
						String content = name + "~!~" + ipAddress;
						
						podDetailsList.add(content);
					}
				}
			}
		
		} catch(Exception e){
			String excep = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR",entity,excep); 
		}
		return podDetailsList;
	}

	/**
	 * Resolves a host name with InetAddress.getByName and returns its address text. It returns ""
	 * for null or blank input.
	 */
	private String getIpAddress(String podName) {

		String ipAddress = "";
		try{
			InetAddress ipAddr = null;
			if (podName != null && podName.trim().length() > 0) {
				podName = podName.trim();
				if(podName.indexOf(".") > -1) {
					// For a dotted name the first label is stored before resolution. For example,
					// "cs1.corp.local" returns "cs1" if the lookup fails, while an undotted name
					// returns "" on failure.
					ipAddress = podName.substring(0,podName.indexOf("."));
					ipAddr = InetAddress.getByName(podName);
					ipAddress = ipAddr.getHostAddress();
				} else {
					ipAddr = InetAddress.getByName(podName);
					ipAddress = ipAddr.getHostAddress();
				}
			}
		} catch(Exception e) {
			// The message shows whatever ipAddress held when the lookup failed: the first label or
			// "".
			System.err.println("["+entity+":"+reportingName+ "] host name is not resolved for this address=>"+ipAddress);
		}
		
		return ipAddress;
	}

	/**
	 * Reads the PODList array and returns PODName, SiteID and TotalPODs. TotalPODs holds one
	 * "displayName#localPod" string per pod.
	 */
	private Hashtable getPodFedInfo() {
		Hashtable podListHash = new Hashtable();

		String podName = "";
		String displayName = "";
		String localPod = "";
		String site = "";
		String siteID = "";
		ArrayList podList = new ArrayList();
		try {
		
			// With no PODList text, the three keys are still stored, with "" for both names and an
			// empty list.
			if(NewMeasureHash != null && NewMeasureHash.size() >0 && NewMeasureHash.containsKey("PODList"+":"+reportingName)) {
				
				String podFedDetactString = (String) NewMeasureHash.get("PODList"+":"+reportingName);
	
				if(podFedDetactString != null && podFedDetactString.length() > 0) {
					JsonArray podFedDetObj = getParsedJsonArray(podFedDetactString);
					if(podFedDetObj != null) {
		
						for(int i=0; i < podFedDetObj.size(); i++) {
							
							JsonObject podfedobj = (JsonObject)podFedDetObj.get(i);
							String id = "";
							displayName = "";
							localPod = "";
							site = "";
							
							// Entries without an id are ignored entirely, even if they carry a
							// display name.
							if(podfedobj.has("id")) {
								id = podfedobj.get("id").toString();
								if(podfedobj.has("displayName")) {
									displayName = podfedobj.get("displayName").toString();
									displayName = replace(displayName,"\"","");
								}
								if(podfedobj.has("localPod")) {
									localPod = podfedobj.get("localPod").toString();
									localPod = replace(localPod,"\"","");
								}
								if(podfedobj.has("site")) {
									site = podfedobj.get("site").toString();
									site = replace(site,"\"","");
								}
								// For example, displayName "PodA" with a JSON true for localPod
								// gives "PodA#true", since Gson prints booleans without quotes.
								podList.add(displayName +"#" + localPod);
								// Matched without regard to case. If several pods are marked
								// local, the last one read sets podName and siteID.
								if(localPod != null && localPod.equalsIgnoreCase("True")) {
									podName = displayName;
									siteID = site;
								}
							}
						} 
					}
				}

			} 
			// Stored only when no exception occurred above; otherwise the hash comes back empty
			// and computeMeasures gets nulls.
			podListHash.put("PODName", podName);
			podListHash.put("TotalPODs",podList);
			podListHash.put("SiteID",siteID);
		}catch(Exception e){
			String excep = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR",entity,excep); 
		}
		// Printed to standard error on every call, including when the hash is empty.
		System.err.println("["+entity+":"+reportingName+ "] podListHash ==>"+podListHash);
		return podListHash;
	}

	
}
