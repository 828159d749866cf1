/*
 * Turns recent session-host health rows from a log analytics workspace into measures per host
 * pool. computeMeasures authenticates, queries each workspace listed for the reporting name, and
 * hands each response to parseWvdQueryOutput. That method flattens every usable row into one
 * "~!~"-joined record led by the host pool's descriptor. computeMeasures then splits each record,
 * files the host as healthy or unhealthy, and counts passed and failed health checks per pool and
 * host in eleven success tables and eleven failure tables, one per check number. A second pass
 * sums those tables per descriptor and sends twenty-four values per pool to addNewMeasure. All
 * tables and lists are instance fields rebuilt at the start of each computeMeasures call and by
 * freeTest, so every run starts without earlier counts.
 */
import com.eg.EgInstallInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.entity.StringEntity;

/**
 * Everything it calls but does not declare, such as the authentication, HTTP, JSON parsing,
 * tokenizing and logging helpers and fields like entity, reportingName, isDebugOn and
 * hostPoolDescHash, comes from AzureARMTestBase.
 */
public class AzrAVDHltStTest extends AzureARMTestBase{
	
	/**
	 * Each success table maps a descriptor to an inner Hashtable from session host name to a
	 * Double count of passed checks of one kind. The kind is the HealthCheckName number in field
	 * order: Domainjoin is 0, Domaintrust is 1, and so on up to MSIX at 10.
	 */
	public Hashtable success1DomainjoinHash = new Hashtable();
	public Hashtable successDomaintrustHash = new Hashtable();
	public Hashtable successFSLogixHash = new Hashtable();
	public Hashtable successSXSStackHash = new Hashtable();
	public Hashtable successURLcheckHash = new Hashtable();
	public Hashtable successGenevaHash = new Hashtable();
	public Hashtable successDomainreachableHash = new Hashtable();
	public Hashtable successRTCHash = new Hashtable();
	public Hashtable successSXSStackenypHash = new Hashtable();
	public Hashtable successMetadataHash = new Hashtable();
	public Hashtable successMSIXHash = new Hashtable();
	
	/**
	 * The failure tables use the same check numbering and the same descriptor key. Their inner key
	 * is the host name joined by "~!~" to the check's message, error code and last check time, so
	 * one host can hold several entries when those details differ.
	 */
	public Hashtable failureDomainjoinHash = new Hashtable();
	public Hashtable failureDomaintrustHash = new Hashtable();
	public Hashtable failureFSLogixHash = new Hashtable();
	public Hashtable failureSXSStackHash = new Hashtable();
	public Hashtable failureURLcheckHash = new Hashtable();
	public Hashtable failureGenevaHash = new Hashtable();
	public Hashtable failureDomainreachableHash = new Hashtable();
	public Hashtable failureRTCHash = new Hashtable();
	public Hashtable failureSXSStackenypHash = new Hashtable();
	public Hashtable failureMetadataHash = new Hashtable();
	public Hashtable failureMSIXHash = new Hashtable();
	
	/**
	 * Map a descriptor to the distinct session host names whose record was filed healthy or
	 * unhealthy. The sizes of these lists become the last two measures of each pool.
	 */
	public Hashtable healthyHash = new Hashtable();
	public Hashtable unhealthyHash = new Hashtable();
	
	/**
	 * Descriptors in the order first seen. The output pass emits one measure set per entry, so a
	 * pool is reported only if at least one of its records had 22 or more tokens.
	 */
	ArrayList uniqueDescriptorList = new ArrayList();
	/**
	 * Holds "descriptor:host" pairs already handled in this run, across all workspaces, so each
	 * host is counted at most once per pool.
	 */
	ArrayList avoidRepeatedInfoList = new ArrayList();
	public static Hashtable lastGeneratedTimeHash = new Hashtable();
	/**
	 * Only passes the arguments up and sets the base-class flags. The tables start empty from
	 * their field initialisers.
	 */
	public AzrAVDHltStTest(String[] args){
		super(args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}
	/**
	 * Empties every per-run table and list by swapping in new, empty ones. computeMeasures does
	 * the same on entry, so calling this between runs is not needed for correct counts.
	 */
	public void freeTest(){
		success1DomainjoinHash = new Hashtable();
		successDomaintrustHash = new Hashtable();
		successFSLogixHash = new Hashtable();
		successSXSStackHash = new Hashtable();
		successURLcheckHash = new Hashtable();
		successGenevaHash = new Hashtable();
		successDomainreachableHash = new Hashtable();
		successRTCHash = new Hashtable();
		successSXSStackenypHash = new Hashtable();
		successMetadataHash = new Hashtable();
		successMSIXHash = new Hashtable();
		
		failureDomainjoinHash = new Hashtable();
		failureDomaintrustHash = new Hashtable();
		failureFSLogixHash = new Hashtable();
		failureSXSStackHash = new Hashtable();
		failureURLcheckHash = new Hashtable();
		failureGenevaHash = new Hashtable();
		failureDomainreachableHash = new Hashtable();
		failureRTCHash = new Hashtable();
		failureSXSStackenypHash = new Hashtable();
		failureMetadataHash = new Hashtable();
		failureMSIXHash = new Hashtable();
		uniqueDescriptorList = new ArrayList();
		avoidRepeatedInfoList = new ArrayList();
		healthyHash = new Hashtable();
		unhealthyHash = new Hashtable();
	} 
	
	/**
	 * Runs one full collection: setup, then a query and parse per workspace, then counting, then
	 * one addNewMeasure call per descriptor. Any exception thrown inside is logged through
	 * logToErrorFile and ends the run. This includes malformed health-check JSON, a bad cast or a
	 * failed request.
	 */
	public void computeMeasures(Hashtable allUniqueKeyHash){
		// The reset comes first, so that an early return below leaves empty tables rather than
		// counts from the previous run.
		success1DomainjoinHash = new Hashtable();
		successDomaintrustHash  = new Hashtable();
		successFSLogixHash  = new Hashtable();
		successSXSStackHash  = new Hashtable();
		successURLcheckHash  = new Hashtable();
		successGenevaHash  = new Hashtable();
		successDomainreachableHash  = new Hashtable();
		successRTCHash  = new Hashtable();
		successSXSStackenypHash  = new Hashtable();
		successMetadataHash  = new Hashtable();
		successMSIXHash = new Hashtable();
		
		failureDomainjoinHash  = new Hashtable();
		failureDomaintrustHash  = new Hashtable();
		failureFSLogixHash  = new Hashtable();
		failureSXSStackHash  = new Hashtable();
		failureURLcheckHash  = new Hashtable();
		failureGenevaHash  = new Hashtable();
		failureDomainreachableHash  = new Hashtable();
		failureRTCHash  = new Hashtable();
		failureSXSStackenypHash  = new Hashtable();
		failureMetadataHash  = new Hashtable();
		failureMSIXHash = new Hashtable();
		uniqueDescriptorList = new ArrayList();
		avoidRepeatedInfoList = new ArrayList();
		healthyHash = new Hashtable();
		unhealthyHash = new Hashtable();
		
		try{
			// Setup calls run before any inherited state is checked. With no subscriptions or no
			// workspace list, the method returns without adding measures and without logging to
			// the error file.
			getAuthendication();
			collectCommonData(); 
			getAuthendicationForLogAnalytics();
			// An empty or missing subscription table ends the run here, before any workspace is
			// queried.
			if(subscriptionIDTable == null || subscriptionIDTable.size() == 0){
				System.out.println("[" + entity + "] subscriptionIDTable is null or size is zero. So return!");
	 			return;
	 		} 
			if(isDebugOn)
				System.out.println("[" + entity + "] WVDAgentHealthHash-->" + WVDAgentHealthHash);
			// A missing or empty workspace map ends the run quietly; only the debug line above
			// shows why.
			if(WVDAgentHealthHash == null || WVDAgentHealthHash.size() == 0){
	 			return;
	 		}
	 		// WVDAgentHealthHash is keyed by reportingName and yields a list of workspace base
	 		// URLs. A missing or empty list means there is nothing to query.
	 		ArrayList list = (ArrayList)WVDAgentHealthHash.get(reportingName);
	 		if(list == null || list.size() == 0){
	 			return;
	 		}
	 		int size1 = list.size();
	 		// Workspaces are processed in list order, and all of them add into the same tables
	 		// keyed by descriptor. Two workspaces that report the same pool therefore merge into
	 		// one measure set, with duplicate hosts counted once.
	 		for(int p = 0; p < size1; p++){
	 			String workspaceUrl = (String)list.get(p);
	 			// Blank entries are skipped rather than ending the loop.
	 			if(workspaceUrl == null || workspaceUrl.trim().length() == 0){
		 			continue;
		 		}          
	 			// The trimmed base gets the query path and API version appended. The resulting
	 			// string is sent with the request and also passed to parseWvdQueryOutput.
	 			workspaceUrl = workspaceUrl.trim() + "/query?api-version=2017-10-01";
	 			if(isDebugOn){
					System.out.println("[" + entity + "] workspaceUrl: " + workspaceUrl);
				} 
	 			// The query body asks for WVDAgentHealthStatus rows from the last five minutes,
	 			// newest first, projecting twenty-two columns. parseWvdQueryOutput reads cells
	 			// only by position, so the projection order and count here must stay in step with
	 			// its get(0) to get(21) calls.
	 			StringEntity stringEntity1 = new StringEntity("{ \"query\" : \" WVDAgentHealthStatus | order by TimeGenerated desc | where TimeGenerated > ago(5m)| project TenantId,TimeGenerated,OperationName,SessionHostName,SessionHostResourceId,AgentVersion,OSVersion,SxSStackVersion,AllowNewSessions,Status,StatusTimeStamp,LastHeartBeat,EndpointState,UpgradeState,UpgradeErrorMsg,LastUpgradeTimeStamp,SessionHostHealthCheckResult,ActiveSessions,InactiveSessions,SourceSystem,Type,_ResourceId\"}");
		        String wvdhealthOutput = executeHttpCmdForWVD(workspaceUrl, stringEntity1);
		        if(isDebugOn){
					System.out.println("[AzrAVDHltStTest] wvdhealthOutput " + wvdhealthOutput);
				} 
		        // A null or blank response skips only this workspace; the remaining workspaces are
		        // still queried.
		        if(wvdhealthOutput == null || wvdhealthOutput.trim().length() == 0){
		 			continue;
		 		}
		        // The returned list is never null, but it is empty when no row matched a known
		        // host pool descriptor.
		        ArrayList parsedList = parseWvdQueryOutput(wvdhealthOutput, workspaceUrl);
		        if(parsedList == null || parsedList.size() == 0){
		 			continue;
		 		}
		        int size2 = parsedList.size();
		 		for(int q = 0; q < size2; q++){
		 			// Each entry is one flattened row in the order built by the join at the end of
		 			// parseWvdQueryOutput.
		 			String dynamicInfo = (String)parsedList.get(q); 
		 			if(dynamicInfo == null || dynamicInfo.trim().length() ==0){
		 				continue;
		 			}
		 			
		 			// Splits the record back into fields and drops records with fewer than 22
		 			// tokens. Position 0 is the descriptor, which serves from here on as the host
		 			// pool key. Position 4 is the session host name and position 16 is the
		 			// health-check JSON.
		 			ArrayList tempList = myTokenizer(dynamicInfo.trim(), "~!~");
		 			if(tempList == null || tempList.size() < 22){
		 				continue;
		 			}
		 			
		 			String hostPoolName = tempList.get(0).toString();
		 			String sessionHostName = tempList.get(4).toString();
		 			String sessionHealthChecks = tempList.get(16).toString();
		 			// Token 19 of the record decides the healthy or unhealthy split below.
		 			String status = tempList.get(19).toString();
		 			
		 			
		 			// Only the first record for a descriptor and host pair is counted in this run,
		 			// across every workspace. Since the query sorts newest first, within one
		 			// response that record is the latest row. Later duplicates add neither to the
		 			// host lists nor to the check counts.
		 			if(avoidRepeatedInfoList.contains(hostPoolName + ":" + sessionHostName)){
		 				continue;
		 			}
		 			avoidRepeatedInfoList.add(hostPoolName + ":" + sessionHostName);

		 			// Records the pool in first-seen order for the output loop; later rows of the
		 			// same pool do not add it again.
		 			if(uniqueDescriptorList.contains(hostPoolName) == false){
		 				uniqueDescriptorList.add(hostPoolName);
		 			}
		 			
		 			// Exact, case-sensitive match on "Healthy". Any other value, including blank
		 			// or "null", files the host as unhealthy. Because of the pair check above, a
		 			// host lands in only one of the two lists per pool.
		 			if(status.equals("Healthy")){
		 				// Lists are created on first use and put back every time, so the first
		 				// host of a pool creates the entry.
		 				ArrayList healthyList = (ArrayList)healthyHash.get(hostPoolName);
						if(healthyList == null)
							healthyList = new ArrayList();
						if(healthyList.contains(sessionHostName) == false){
							 healthyList.add(sessionHostName); 
						}
		 				healthyHash.put(hostPoolName, healthyList);
		 			}else{
		 				ArrayList unhealthyList = (ArrayList)unhealthyHash.get(hostPoolName);
			 			if(unhealthyList == null){
			 				unhealthyList = new ArrayList();
			 			}
			 			if(unhealthyList.contains(sessionHostName) == false){
			 				unhealthyList.add(sessionHostName);
			 			}
			 			unhealthyHash.put(hostPoolName, unhealthyList);
		 			}
		 			
		 			
		 			// parseWvdQueryOutput strips quotes from every cell except this one, so at
		 			// most one leading and one trailing quote are cut here before JSON parsing.
		 			// For example, a quoted "[{...}]" becomes [{...}].
		 			if(sessionHealthChecks.startsWith("\"") || sessionHealthChecks.endsWith("\"")){
		            	if(sessionHealthChecks.startsWith("\"")){
		            		sessionHealthChecks = sessionHealthChecks.substring(1);
		            	}
		            	if(sessionHealthChecks.endsWith("\"")){
		            		sessionHealthChecks = sessionHealthChecks.substring(0, sessionHealthChecks.length() -1);
		            	}
		            }
		 			// A null or empty array skips only the check counting. The host has already
		 			// been placed in the healthy or unhealthy list.
		 			JsonArray healthcheckarray = getParsedJsonArray(sessionHealthChecks);
		 			if(healthcheckarray == null || healthcheckarray.size() ==0){
		 				continue;
		 			}
		 			int size3 = healthcheckarray.size();
		 			// Each element is one check result for this host. If the array repeats a check
		 			// number, that check is counted more than once.
		 			for(int r = 0; r < size3; r ++){
		 				// Each element must be a JSON object. Anything else throws a
		 				// ClassCastException, which the outer catch logs, and that ends the whole
		 				// run.
		 				JsonObject jsonObj = (JsonObject)healthcheckarray.get(r);
		 				if(jsonObj == null){
		 					continue;
		 				}
		 				//Parsing Individual Session Healthcheck
		 				
		 				String healthCheckName = jsonObj.get("HealthCheckName").toString();
						// Both fields are read through toString, so a numeric JSON value like 3
						// gives "3". A quoted value keeps its quotes, so Integer.parseInt rejects
						// it, and a missing field gives a NullPointerException. Either failure
						// ends the whole run through the outer catch.
						String healthCheckResult =  jsonObj.get("HealthCheckResult").toString();
						int healthCheckNameInt = Integer.parseInt(healthCheckName);
						int healthCheckResultInt = Integer.parseInt(healthCheckResult);

						// A missing AdditionalFailureDetails object or field reads as "null",
						// since its fields are read before the result is examined.
						JsonElement detailsElement = jsonObj.get("AdditionalFailureDetails");
						// A value that is present but not an object is handled like a missing one,
						// by reading from an empty JsonObject.
						JsonObject innerObj = (detailsElement != null && detailsElement.isJsonObject()) ? detailsElement.getAsJsonObject() : new JsonObject();
						// The details keep their JSON text form: strings carry their quotes and
						// absent fields read as null. They only feed the failure keys; success
						// entries ignore them.
						String message = String.valueOf(innerObj.get("Message"));
						String errorCode = String.valueOf(innerObj.get("ErrorCode"));
						String lastHealthCheckInUTC = String.valueOf(innerObj.get("LastHealthCheckInUTC"));
						// Example: message "Timeout", error code 5 and no time give the text
						// "Timeout" in quotes, then ~!~5~!~null.
						String markerString = message + "~!~" + errorCode + "~!~" + lastHealthCheckInUTC;
						// Result 1 goes to the success tables and result 0 to the failure tables.
						// Any other result, and any check number outside 0 to 10, is silently
						// ignored.
						if(healthCheckResultInt == 1){
							// Each branch does a get, increment and put on one table. The host's
							// count starts at 0.0 when the pool or host is new. For example, an
							// array holding check 0 twice for host h1 in pool P ends with
							// success1DomainjoinHash[P][h1] at 2.0.
							if(healthCheckNameInt == 0){
								Hashtable subHash = (Hashtable)success1DomainjoinHash.get(hostPoolName);
			 					double subCount = 0.0;
			 					if(subHash != null && subHash.containsKey(sessionHostName)){
			 						Double dummy = (Double)subHash.get(sessionHostName);
			 						if(dummy != null){
			 							subCount = dummy.doubleValue();
			 						}
			 					}
			 					subCount = subCount + 1.0;
			 					if(subHash == null){
			 						subHash = new Hashtable();
			 					}
			 					subHash.put(sessionHostName, new Double(subCount));
			 					// The outer put is repeated even when the inner table already
			 					// existed, so that a newly created inner table gets attached.
			 					success1DomainjoinHash.put(hostPoolName, subHash);
							}else if(healthCheckNameInt == 1){
								Hashtable subHash = (Hashtable)successDomaintrustHash.get(hostPoolName);
			 					double subCount = 0.0;
			 					if(subHash != null && subHash.containsKey(sessionHostName)){
			 						Double dummy = (Double)subHash.get(sessionHostName);
			 						if(dummy != null){
			 							subCount = dummy.doubleValue();
			 						}
			 					}
			 					subCount = subCount + 1.0;
			 					if(subHash == null){
			 						subHash = new Hashtable();
			 					}
			 					subHash.put(sessionHostName, new Double(subCount));
			 					successDomaintrustHash.put(hostPoolName, subHash);
							}else if(healthCheckNameInt == 2){
								// Same result as the other branches; only the order differs, with
								// the inner table created before the lookup instead of after.
								Hashtable subHash = (Hashtable)successFSLogixHash.get(hostPoolName);
			 					double subCount = 0.0;
			 					if(subHash == null){
			 						subHash = new Hashtable();
			 					}
			 					Double dummy = (Double)subHash.get(sessionHostName); 
		 						if(dummy != null){ 
		 							subCount = dummy.doubleValue();
		 						}
			 					
			 					// The increment is done inline here instead of in a separate step.
			 					subHash.put(sessionHostName, new Double(subCount + 1.0));
			 					successFSLogixHash.put(hostPoolName, subHash);
							}else if(healthCheckNameInt == 3){
								Hashtable subHash = (Hashtable)successSXSStackHash.get(hostPoolName);
			 					double subCount = 0.0;
			 					if(subHash != null && subHash.containsKey(sessionHostName)){
			 						Double dummy = (Double)subHash.get(sessionHostName);
			 						if(dummy != null){
			 							subCount = dummy.doubleValue();
			 						}
			 					}
			 					subCount = subCount + 1.0;
			 					if(subHash == null){
			 						subHash = new Hashtable();
			 					}
			 					subHash.put(sessionHostName, new Double(subCount));
			 					successSXSStackHash.put(hostPoolName, subHash);
							}else if(healthCheckNameInt == 4){
								Hashtable subHash = (Hashtable)successURLcheckHash.get(hostPoolName);
			 					double subCount = 0.0;
			 					if(subHash != null && subHash.containsKey(sessionHostName)){
			 						Double dummy = (Double)subHash.get(sessionHostName);
			 						if(dummy != null){
			 							subCount = dummy.doubleValue();
			 						}
			 					}
			 					subCount = subCount + 1.0;
			 					if(subHash == null){
			 						subHash = new Hashtable();
			 					}
			 					subHash.put(sessionHostName, new Double(subCount));
			 					successURLcheckHash.put(hostPoolName, subHash);
							}else if(healthCheckNameInt == 5){
								Hashtable subHash = (Hashtable)successGenevaHash.get(hostPoolName);
			 					double subCount = 0.0;
			 					if(subHash != null && subHash.containsKey(sessionHostName)){
			 						Double dummy = (Double)subHash.get(sessionHostName);
			 						if(dummy != null){
			 							subCount = dummy.doubleValue();
			 						}
			 					}
			 					subCount = subCount + 1.0;
			 					if(subHash == null){
			 						subHash = new Hashtable();
			 					}
			 					subHash.put(sessionHostName, new Double(subCount));
			 					successGenevaHash.put(hostPoolName, subHash);
							}else if(healthCheckNameInt == 6){
								Hashtable subHash = (Hashtable)successDomainreachableHash.get(hostPoolName);
			 					double subCount = 0.0;
			 					if(subHash != null && subHash.containsKey(sessionHostName)){
			 						Double dummy = (Double)subHash.get(sessionHostName);
			 						if(dummy != null){
			 							subCount = dummy.doubleValue();
			 						}
			 					}
			 					subCount = subCount + 1.0;
			 					if(subHash == null){
			 						subHash = new Hashtable();
			 					}
			 					subHash.put(sessionHostName, new Double(subCount));
			 					successDomainreachableHash.put(hostPoolName, subHash);
							}else if(healthCheckNameInt == 7){
								Hashtable subHash = (Hashtable)successRTCHash.get(hostPoolName);
			 					double subCount = 0.0;
			 					if(subHash != null && subHash.containsKey(sessionHostName)){
			 						Double dummy = (Double)subHash.get(sessionHostName);
			 						if(dummy != null){
			 							subCount = dummy.doubleValue();
			 						}
			 					}
			 					subCount = subCount + 1.0;
			 					if(subHash == null){
			 						subHash = new Hashtable();
			 					}
			 					subHash.put(sessionHostName, new Double(subCount));
			 					successRTCHash.put(hostPoolName, subHash);
							}else if(healthCheckNameInt == 8){
								Hashtable subHash = (Hashtable)successSXSStackenypHash.get(hostPoolName);
			 					double subCount = 0.0;
			 					if(subHash != null && subHash.containsKey(sessionHostName)){
			 						Double dummy = (Double)subHash.get(sessionHostName);
			 						if(dummy != null){
			 							subCount = dummy.doubleValue();
			 						}
			 					}
			 					subCount = subCount + 1.0;
			 					if(subHash == null){
			 						subHash = new Hashtable();
			 					}
			 					subHash.put(sessionHostName, new Double(subCount));
			 					successSXSStackenypHash.put(hostPoolName, subHash);
							}else if(healthCheckNameInt == 9){
								Hashtable subHash = (Hashtable)successMetadataHash.get(hostPoolName);
			 					double subCount = 0.0;
			 					if(subHash != null && subHash.containsKey(sessionHostName)){
			 						Double dummy = (Double)subHash.get(sessionHostName);
			 						if(dummy != null){
			 							subCount = dummy.doubleValue();
			 						}
			 					}
			 					subCount = subCount + 1.0;
			 					if(subHash == null){
			 						subHash = new Hashtable();
			 					}
			 					subHash.put(sessionHostName, new Double(subCount));
			 					successMetadataHash.put(hostPoolName, subHash);
							}else if(healthCheckNameInt == 10){
								Hashtable subHash = (Hashtable)successMSIXHash.get(hostPoolName);
			 					double subCount = 0.0;
			 					if(subHash != null && subHash.containsKey(sessionHostName)){
			 						Double dummy = (Double)subHash.get(sessionHostName);
			 						if(dummy != null){
			 							subCount = dummy.doubleValue();
			 						}
			 					}
			 					subCount = subCount + 1.0;
			 					if(subHash == null){
			 						subHash = new Hashtable();
			 					}
			 					subHash.put(sessionHostName, new Double(subCount));
			 					successMSIXHash.put(hostPoolName, subHash);
							}
						}else if(healthCheckResultInt == 0){
							// The count is stored under the host name joined with markerString, so
							// a host failing one check with different message, code or time
							// details gets separate entries. The output pass sums every entry of a
							// pool whatever its key.
							if (healthCheckNameInt == 0) {
								Hashtable subHash = (Hashtable)failureDomainjoinHash.get(hostPoolName);
			 					double subCount = 0.0;
			 					if(subHash != null && subHash.containsKey(sessionHostName)){
			 						Double dummy = (Double)subHash.get(sessionHostName);
			 						if(dummy != null){
			 							subCount = dummy.doubleValue();
			 						}
			 					}
			 					subCount = subCount + 1.0;
			 					if(subHash == null){
			 						subHash = new Hashtable();
			 					}
			 					// Example: host h1 failing check 0 with details m is stored under
			 					// the key "h1~!~m" in the pool's inner table.
			 					subHash.put(sessionHostName + "~!~" + markerString, new Double(subCount));
			 					failureDomainjoinHash.put(hostPoolName, subHash);
							}else if (healthCheckNameInt == 1) {
								Hashtable subHash = (Hashtable)failureDomaintrustHash.get(hostPoolName);
			 					double subCount = 0.0;
			 					if(subHash != null && subHash.containsKey(sessionHostName)){
			 						Double dummy = (Double)subHash.get(sessionHostName);
			 						if(dummy != null){
			 							subCount = dummy.doubleValue();
			 						}
			 					}
			 					subCount = subCount + 1.0;
			 					if(subHash == null){
			 						subHash = new Hashtable();
			 					}
			 					subHash.put(sessionHostName + "~!~" + markerString, new Double(subCount));
			 					failureDomaintrustHash.put(hostPoolName, subHash);
							}else if (healthCheckNameInt == 2) {
								Hashtable subHash = (Hashtable)failureFSLogixHash.get(hostPoolName);
			 					double subCount = 0.0;
			 					if(subHash != null && subHash.containsKey(sessionHostName)){
			 						Double dummy = (Double)subHash.get(sessionHostName);
			 						if(dummy != null){
			 							subCount = dummy.doubleValue();
			 						}
			 					}
			 					subCount = subCount + 1.0;
			 					if(subHash == null){
			 						subHash = new Hashtable();
			 					}
			 					subHash.put(sessionHostName + "~!~" + markerString, new Double(subCount));
			 					failureFSLogixHash.put(hostPoolName, subHash);
							}else if (healthCheckNameInt == 3) {
								Hashtable subHash = (Hashtable)failureSXSStackHash.get(hostPoolName);
			 					double subCount = 0.0;
			 					if(subHash != null && subHash.containsKey(sessionHostName)){
			 						Double dummy = (Double)subHash.get(sessionHostName);
			 						if(dummy != null){
			 							subCount = dummy.doubleValue();
			 						}
			 					}
			 					subCount = subCount + 1.0;
			 					if(subHash == null){
			 						subHash = new Hashtable();
			 					}
			 					subHash.put(sessionHostName + "~!~" + markerString, new Double(subCount));
			 					failureSXSStackHash.put(hostPoolName, subHash);
							}else if (healthCheckNameInt == 4) {
								Hashtable subHash = (Hashtable)failureURLcheckHash.get(hostPoolName);
			 					double subCount = 0.0;
			 					if(subHash != null && subHash.containsKey(sessionHostName)){
			 						Double dummy = (Double)subHash.get(sessionHostName);
			 						if(dummy != null){
			 							subCount = dummy.doubleValue();
			 						}
			 					}
			 					subCount = subCount + 1.0;
			 					if(subHash == null){
			 						subHash = new Hashtable();
			 					}
			 					subHash.put(sessionHostName + "~!~" + markerString, new Double(subCount));
			 					failureURLcheckHash.put(hostPoolName, subHash);
							}else if (healthCheckNameInt == 5) {
								Hashtable subHash = (Hashtable)failureGenevaHash.get(hostPoolName);
			 					double subCount = 0.0;
			 					if(subHash != null && subHash.containsKey(sessionHostName)){
			 						Double dummy = (Double)subHash.get(sessionHostName);
			 						if(dummy != null){
			 							subCount = dummy.doubleValue();
			 						}
			 					}
			 					subCount = subCount + 1.0;
			 					if(subHash == null){
			 						subHash = new Hashtable();
			 					}
			 					subHash.put(sessionHostName + "~!~" + markerString, new Double(subCount));
			 					failureGenevaHash.put(hostPoolName, subHash);
							}else if (healthCheckNameInt == 6) {
								Hashtable subHash = (Hashtable)failureDomainreachableHash.get(hostPoolName);
			 					double subCount = 0.0;
			 					if(subHash != null && subHash.containsKey(sessionHostName)){
			 						Double dummy = (Double)subHash.get(sessionHostName);
			 						if(dummy != null){
			 							subCount = dummy.doubleValue();
			 						}
			 					}
			 					subCount = subCount + 1.0;
			 					if(subHash == null){
			 						subHash = new Hashtable();
			 					}
			 					subHash.put(sessionHostName + "~!~" + markerString, new Double(subCount));
			 					failureDomainreachableHash.put(hostPoolName, subHash);
							}else if (healthCheckNameInt == 7) {
								Hashtable subHash = (Hashtable)failureRTCHash.get(hostPoolName);
			 					double subCount = 0.0;
			 					if(subHash != null && subHash.containsKey(sessionHostName)){
			 						Double dummy = (Double)subHash.get(sessionHostName);
			 						if(dummy != null){
			 							subCount = dummy.doubleValue();
			 						}
			 					}
			 					subCount = subCount + 1.0;
			 					if(subHash == null){
			 						subHash = new Hashtable();
			 					}
			 					subHash.put(sessionHostName + "~!~" + markerString, new Double(subCount));
			 					failureRTCHash.put(hostPoolName, subHash);
							}else if (healthCheckNameInt == 8) {
								Hashtable subHash = (Hashtable)failureSXSStackenypHash.get(hostPoolName);
			 					double subCount = 0.0;
			 					if(subHash != null && subHash.containsKey(sessionHostName)){
			 						Double dummy = (Double)subHash.get(sessionHostName);
			 						if(dummy != null){
			 							subCount = dummy.doubleValue();
			 						}
			 					}
			 					subCount = subCount + 1.0;
			 					if(subHash == null){
			 						subHash = new Hashtable();
			 					}
			 					subHash.put(sessionHostName + "~!~" + markerString, new Double(subCount));
			 					failureSXSStackenypHash.put(hostPoolName, subHash);
							}else if (healthCheckNameInt == 9) {
								Hashtable subHash = (Hashtable)failureMetadataHash.get(hostPoolName);
			 					double subCount = 0.0;
			 					if(subHash != null && subHash.containsKey(sessionHostName)){
			 						Double dummy = (Double)subHash.get(sessionHostName);
			 						if(dummy != null){
			 							subCount = dummy.doubleValue();
			 						}
			 					}
			 					subCount = subCount + 1.0;
			 					if(subHash == null){
			 						subHash = new Hashtable();
			 					}
			 					subHash.put(sessionHostName + "~!~" + markerString, new Double(subCount));
			 					failureMetadataHash.put(hostPoolName, subHash);
							}else if (healthCheckNameInt == 10) {
								Hashtable subHash = (Hashtable)failureMSIXHash.get(hostPoolName);
			 					double subCount = 0.0;
			 					if(subHash != null && subHash.containsKey(sessionHostName)){
			 						Double dummy = (Double)subHash.get(sessionHostName);
			 						if(dummy != null){
			 							subCount = dummy.doubleValue();
			 						}
			 					}
			 					subCount = subCount + 1.0;
			 					if(subHash == null){
			 						subHash = new Hashtable();
			 					}
			 					subHash.put(sessionHostName + "~!~" + markerString, new Double(subCount));
			 					failureMSIXHash.put(hostPoolName, subHash);
							}
						}
		 			}
		 		}
	 			
	 		}
	 		
	 		// Totals for each pool. They are declared once here and reset at the top of each
	 		// descriptor iteration.
	 		double successDomainjoiningCount = 0.0;
			double successDomaintrustCount = 0.0;
			double successFSLogixCount = 0.0;
			double successSXSStackCount = 0.0;
			double successURLcheckCount = 0.0;
			double successGenevaCount = 0.0;
			double successDomainreachableCount = 0.0;
			double successRTCCount = 0.0;
			double successSXSStackenypCount = 0.0;
			double successMetadataCount = 0.0;
			double successMSIXCount = 0.0; 
			
			double failureDomainjoiningCount = 0.0;
			double failureDomaintrustCount = 0.0;
			double failureFSLogixCount = 0.0;
			double failureSXSStackCount = 0.0;
			double failureURLcheckCount = 0.0;
			double failureGenevaCount = 0.0;
			double failureDomainreachableCount = 0.0;
			double failureRTCCount = 0.0;
			double failureSXSStackenypCount = 0.0;
			double failureMetadataCount = 0.0;
			double failureMSIXCount = 0.0;
			
			double healthyHostCount = 0.0;
			double unhealthyHostCount = 0.0;
			
			// No record got past the token check above, so nothing is emitted for this run; the
			// message is printed even without debug.
			if(uniqueDescriptorList == null || uniqueDescriptorList.size() == 0){
				System.out.println("[AzrAVDHltStTest] uniqueDescriptorList is null or empty -->" + uniqueDescriptorList);
	 			return;
	 		}
	 		int size2 = uniqueDescriptorList.size(); 
	 		// One measure set per descriptor, in the order the descriptors were first seen.
	 		for(int q = 0; q < size2; q++){
	 			String nsDimension = (String)uniqueDescriptorList.get(q);
	 			
	 			// Blank descriptors get no measures.
	 			if(nsDimension == null || nsDimension.trim().length() ==0){ 
	 				continue;
	 			}
	 			
	 			// Every total restarts at zero for each descriptor, so one pool's counts never
	 			// carry into the next.
	 			successDomainjoiningCount = 0.0;
	 			successDomaintrustCount = 0.0;
	 			successFSLogixCount = 0.0; 
	 			successSXSStackCount = 0.0;
	 			successURLcheckCount = 0.0;
	 			successGenevaCount = 0.0;
	 			successDomainreachableCount = 0.0;
	 			successRTCCount = 0.0;
	 			successSXSStackenypCount = 0.0;
	 			successMetadataCount = 0.0;
	 			successMSIXCount = 0.0;
	 			
	 			failureDomainjoiningCount = 0.0;
	 			failureDomaintrustCount = 0.0;
	 			failureFSLogixCount = 0.0;
	 			failureSXSStackCount = 0.0;
	 			failureURLcheckCount = 0.0;
	 			failureGenevaCount = 0.0;
	 			failureDomainreachableCount = 0.0;
	 			failureRTCCount = 0.0;
	 			failureSXSStackenypCount = 0.0;
	 			failureMetadataCount = 0.0;
	 			failureMSIXCount = 0.0;
	 			
	 			healthyHostCount = 0.0;
				unhealthyHostCount = 0.0;
	 			
	 			nsDimension = nsDimension.trim();
	 			// Fetches the pool's inner host table from each of the twenty-two tables. Any of
	 			// them may be null when no check of that kind and result was seen for the pool,
	 			// and its total then stays 0.0.
	 			Hashtable SuccessDomainjoinHash = (Hashtable)success1DomainjoinHash.get(nsDimension);
	 			Hashtable SuccessDomaintrustHash = (Hashtable)successDomaintrustHash.get(nsDimension);
	 			Hashtable SuccessFSLogixHash = (Hashtable)successFSLogixHash.get(nsDimension);
	 			Hashtable SuccessSXSStackHash = (Hashtable)successSXSStackHash.get(nsDimension);
	 			Hashtable SuccessURLcheckHash = (Hashtable)successURLcheckHash.get(nsDimension);
	 			Hashtable SuccessGenevaHash = (Hashtable)successGenevaHash.get(nsDimension);
	 			Hashtable SuccessDomainreachableHash = (Hashtable)successDomainreachableHash.get(nsDimension);
	 			Hashtable SuccessRTCHash = (Hashtable)successRTCHash.get(nsDimension);
	 			Hashtable SuccessSXSStackenypHash = (Hashtable)successSXSStackenypHash.get(nsDimension);
	 			Hashtable SuccessMetadataHash = (Hashtable)successMetadataHash.get(nsDimension);
	 			Hashtable SuccessMSIXHash = (Hashtable)successMSIXHash.get(nsDimension);
	 			Hashtable FailureDomainjoinHash = (Hashtable)failureDomainjoinHash.get(nsDimension);
	 			Hashtable FailureDomaintrustHash = (Hashtable)failureDomaintrustHash.get(nsDimension);
	 			Hashtable FailureFSLogixHash = (Hashtable)failureFSLogixHash.get(nsDimension);
	 			Hashtable FailureSXSStackHash = (Hashtable)failureSXSStackHash.get(nsDimension);
	 			Hashtable FailureURLcheckHash = (Hashtable)failureURLcheckHash.get(nsDimension);
	 			Hashtable FailureGenevaHash = (Hashtable)failureGenevaHash.get(nsDimension);
	 			Hashtable FailureDomainreachableHash = (Hashtable)failureDomainreachableHash.get(nsDimension);
	 			Hashtable FailureRTCHash = (Hashtable)failureRTCHash.get(nsDimension);
	 			Hashtable FailureSxStackHash = (Hashtable)failureSXSStackenypHash.get(nsDimension);
	 			Hashtable FailureMetaHash = (Hashtable)failureMetadataHash.get(nsDimension);
	 			Hashtable FailureMSIXHash = (Hashtable)failureMSIXHash.get(nsDimension);
	 			
	 			// Host counts are the sizes of the lists of distinct hosts. For example, h1 and h2
	 			// healthy and h3 not gives 2.0 and 1.0.
	 			ArrayList healthyHostList = (ArrayList)healthyHash.get(nsDimension);
	 			if(healthyHostList != null && healthyHostList.size() > 0){
	 				healthyHostCount = healthyHostList.size();
	 			} 
	 			ArrayList unhealthyHostList = (ArrayList)unhealthyHash.get(nsDimension);
	 			if(unhealthyHostList != null && unhealthyHostList.size() > 0){
	 				unhealthyHostCount = unhealthyHostList.size();
	 			}
	 			
	 			// Each block adds the per-host counts of one table into a total for the pool,
	 			// skipping blank keys. For example, h1 at 1.0 and h2 at 1.0 passing check 0 give
	 			// successDomainjoiningCount 2.0.
	 			if(SuccessDomainjoinHash != null && SuccessDomainjoinHash.size() > 0){
	 				Enumeration keys = SuccessDomainjoinHash.keys();
	 				while(keys.hasMoreElements()){
	 					String key = (String)keys.nextElement();
	 					if(key == null || key.trim().length() == 0){
	 						continue;
	 					}
	 					
	 					Double temp = (Double)SuccessDomainjoinHash.get(key);
	 					if(temp != null){
	 						successDomainjoiningCount = successDomainjoiningCount + temp.doubleValue();
	 					}
	 				}
	 			}
	 			
	 			if(SuccessDomaintrustHash != null && SuccessDomaintrustHash.size() > 0){
	 				Enumeration keys = SuccessDomaintrustHash.keys();
	 				while(keys.hasMoreElements()){
	 					String key = (String)keys.nextElement();
	 					if(key == null || key.trim().length() == 0){
	 						continue;
	 					}
	 					
	 					Double temp = (Double)SuccessDomaintrustHash.get(key);
	 					if(temp != null){
	 						successDomaintrustCount = successDomaintrustCount + temp.doubleValue();
	 					}
	 				}
	 			}
	 			
	 			if(SuccessFSLogixHash != null && SuccessFSLogixHash.size() > 0){
	 				Enumeration keys = SuccessFSLogixHash.keys();
	 				while(keys.hasMoreElements()){
	 					String key = (String)keys.nextElement();
	 					if(key == null || key.trim().length() == 0){
	 						continue;
	 					}
	 					
	 					Double temp = (Double)SuccessFSLogixHash.get(key);
	 					if(temp != null){
	 						successFSLogixCount = successFSLogixCount + temp.doubleValue();
	 					}
	 				}
	 			}
	 			
	 			if(SuccessSXSStackHash != null && SuccessSXSStackHash.size() > 0){
	 				Enumeration keys = SuccessSXSStackHash.keys();
	 				while(keys.hasMoreElements()){
	 					String key = (String)keys.nextElement();
	 					if(key == null || key.trim().length() == 0){
	 						continue;
	 					}
	 					
	 					Double temp = (Double)SuccessSXSStackHash.get(key);
	 					if(temp != null){
	 						successSXSStackCount = successSXSStackCount + temp.doubleValue();
	 					}
	 				}
	 			}
	 			
	 			if(SuccessURLcheckHash != null && SuccessURLcheckHash.size() > 0){
	 				Enumeration keys = SuccessURLcheckHash.keys();
	 				while(keys.hasMoreElements()){
	 					String key = (String)keys.nextElement();
	 					if(key == null || key.trim().length() == 0){
	 						continue;
	 					}
	 					
	 					Double temp = (Double)SuccessURLcheckHash.get(key);
	 					if(temp != null){
	 						successURLcheckCount = successURLcheckCount + temp.doubleValue();
	 					}
	 				}
	 			}
	 			
	 			if(SuccessGenevaHash != null && SuccessGenevaHash.size() > 0){
	 				Enumeration keys = SuccessGenevaHash.keys();
	 				while(keys.hasMoreElements()){
	 					String key = (String)keys.nextElement();
	 					if(key == null || key.trim().length() == 0){
	 						continue;
	 					}
	 					
	 					Double temp = (Double)SuccessGenevaHash.get(key);
	 					if(temp != null){
	 						successGenevaCount = successGenevaCount + temp.doubleValue();
	 					}
	 				}
	 			}
	 			
	 			if(SuccessDomainreachableHash != null && SuccessDomainreachableHash.size() > 0){
	 				Enumeration keys = SuccessDomainreachableHash.keys();
	 				while(keys.hasMoreElements()){
	 					String key = (String)keys.nextElement();
	 					if(key == null || key.trim().length() == 0){
	 						continue;
	 					}
	 					
	 					Double temp = (Double)SuccessDomainreachableHash.get(key);
	 					if(temp != null){
	 						successDomainreachableCount = successDomainreachableCount + temp.doubleValue();
	 					}
	 				}
	 			}
	 			
	 			if(SuccessRTCHash != null && SuccessRTCHash.size() > 0){
	 				Enumeration keys = SuccessRTCHash.keys();
	 				while(keys.hasMoreElements()){
	 					String key = (String)keys.nextElement();
	 					if(key == null || key.trim().length() == 0){
	 						continue;
	 					}
	 					
	 					Double temp = (Double)SuccessRTCHash.get(key);
	 					if(temp != null){
	 						successRTCCount = successRTCCount + temp.doubleValue();
	 					}
	 				}
	 			}
	 			
	 			if(SuccessSXSStackenypHash != null && SuccessSXSStackenypHash.size() > 0){
	 				Enumeration keys = SuccessSXSStackenypHash.keys();
	 				while(keys.hasMoreElements()){
	 					String key = (String)keys.nextElement();
	 					if(key == null || key.trim().length() == 0){
	 						continue;
	 					}
	 					
	 					Double temp = (Double)SuccessSXSStackenypHash.get(key);
	 					if(temp != null){
	 						successSXSStackenypCount = successSXSStackenypCount + temp.doubleValue();
	 					}
	 				}
	 			}
	 			
	 			if(SuccessMetadataHash != null && SuccessMetadataHash.size() > 0){
	 				Enumeration keys = SuccessMetadataHash.keys();
	 				while(keys.hasMoreElements()){
	 					String key = (String)keys.nextElement();
	 					if(key == null || key.trim().length() == 0){
	 						continue;
	 					}
	 					
	 					Double temp = (Double)SuccessMetadataHash.get(key);
	 					if(temp != null){
	 						successMetadataCount = successMetadataCount + temp.doubleValue();
	 					}
	 				}
	 			}
	 			
	 			if(SuccessMSIXHash != null && SuccessMSIXHash.size() > 0){
	 				Enumeration keys = SuccessMSIXHash.keys();
	 				while(keys.hasMoreElements()){
	 					String key = (String)keys.nextElement();
	 					if(key == null || key.trim().length() == 0){
	 						continue;
	 					}
	 					
	 					Double temp = (Double)SuccessMSIXHash.get(key);
	 					if(temp != null){
	 						successMSIXCount = successMSIXCount + temp.doubleValue();
	 					}
	 				}
	 			}
	 			
	 			// Failure totals add every entry of the pool, so each distinct pair of host and
	 			// details contributes its stored count.
	 			if(FailureDomainjoinHash != null && FailureDomainjoinHash.size() > 0){
	 				Enumeration keys = FailureDomainjoinHash.keys();
	 				while(keys.hasMoreElements()){
	 					String key = (String)keys.nextElement();
	 					if(key == null || key.trim().length() == 0){
	 						continue;
	 					}
	 					
	 					Double temp = (Double)FailureDomainjoinHash.get(key);
	 					if(temp != null){
	 						failureDomainjoiningCount = failureDomainjoiningCount + temp.doubleValue();
	 					}
	 				}
	 			}
	 			
	 			if(FailureDomaintrustHash != null && FailureDomaintrustHash.size() > 0){
	 				Enumeration keys = FailureDomaintrustHash.keys();
	 				while(keys.hasMoreElements()){
	 					String key = (String)keys.nextElement();
	 					if(key == null || key.trim().length() == 0){
	 						continue;
	 					}
	 					
	 					Double temp = (Double)FailureDomaintrustHash.get(key);
	 					if(temp != null){
	 						failureDomaintrustCount = failureDomaintrustCount + temp.doubleValue();
	 					}
	 				}
	 			}
	 			
	 			if(FailureFSLogixHash != null && FailureFSLogixHash.size() > 0){
	 				Enumeration keys = FailureFSLogixHash.keys();
	 				while(keys.hasMoreElements()){
	 					String key = (String)keys.nextElement();
	 					if(key == null || key.trim().length() == 0){
	 						continue;
	 					}
	 					
	 					Double temp = (Double)FailureFSLogixHash.get(key);
	 					if(temp != null){
	 						failureFSLogixCount = failureFSLogixCount + temp.doubleValue();
	 					}
	 				}
	 			}
	 			
	 			if(FailureSXSStackHash != null && FailureSXSStackHash.size() > 0){
	 				Enumeration keys = FailureSXSStackHash.keys();
	 				while(keys.hasMoreElements()){
	 					String key = (String)keys.nextElement();
	 					if(key == null || key.trim().length() == 0){
	 						continue;
	 					}
	 					
	 					Double temp = (Double)FailureSXSStackHash.get(key);
	 					if(temp != null){
	 						failureSXSStackCount = failureSXSStackCount + temp.doubleValue();
	 					}
	 				}
	 			}
	 			
	 			if(FailureURLcheckHash != null && FailureURLcheckHash.size() > 0){
	 				Enumeration keys = FailureURLcheckHash.keys();
	 				while(keys.hasMoreElements()){
	 					String key = (String)keys.nextElement();
	 					if(key == null || key.trim().length() == 0){
	 						continue;
	 					}
	 					
	 					Double temp = (Double)FailureURLcheckHash.get(key);
	 					if(temp != null){
	 						failureURLcheckCount = failureURLcheckCount + temp.doubleValue();
	 					}
	 				}
	 			}
	 			
	 			if(FailureGenevaHash != null && FailureGenevaHash.size() > 0){
	 				Enumeration keys = FailureGenevaHash.keys();
	 				while(keys.hasMoreElements()){
	 					String key = (String)keys.nextElement();
	 					if(key == null || key.trim().length() == 0){
	 						continue;
	 					}
	 					
	 					Double temp = (Double)FailureGenevaHash.get(key);
	 					if(temp != null){
	 						failureGenevaCount = failureGenevaCount + temp.doubleValue();
	 					}
	 				}
	 			}
	 			
	 			if(FailureDomainreachableHash != null && FailureDomainreachableHash.size() > 0){
	 				Enumeration keys = FailureDomainreachableHash.keys();
	 				while(keys.hasMoreElements()){
	 					String key = (String)keys.nextElement();
	 					if(key == null || key.trim().length() == 0){
	 						continue;
	 					}
	 					
	 					Double temp = (Double)FailureDomainreachableHash.get(key);
	 					if(temp != null){
	 						failureDomainreachableCount = failureDomainreachableCount + temp.doubleValue();
	 					}
	 				}
	 			}
	 			
	 			if(FailureRTCHash != null && FailureRTCHash.size() > 0){
	 				Enumeration keys = FailureRTCHash.keys();
	 				while(keys.hasMoreElements()){
	 					String key = (String)keys.nextElement();
	 					if(key == null || key.trim().length() == 0){
	 						continue;
	 					}
	 					
	 					Double temp = (Double)FailureRTCHash.get(key);
	 					if(temp != null){
	 						failureRTCCount = failureRTCCount + temp.doubleValue();
	 					}
	 				}
	 			}
	 			
	 			// FailureSxStackHash holds the pool's entry from failureSXSStackenypHash, which is
	 			// check number 8, and feeds failureSXSStackenypCount.
	 			if(FailureSxStackHash != null && FailureSxStackHash.size() > 0){
	 				Enumeration keys = FailureSxStackHash.keys();
	 				while(keys.hasMoreElements()){
	 					String key = (String)keys.nextElement();
	 					if(key == null || key.trim().length() == 0){
	 						continue;
	 					}
	 					
	 					Double temp = (Double)FailureSxStackHash.get(key);
	 					if(temp != null){
	 						failureSXSStackenypCount = failureSXSStackenypCount + temp.doubleValue();
	 					}
	 				}
	 			}
	 			
	 			// FailureMetaHash holds the pool's entry from failureMetadataHash, which is check
	 			// number 9.
	 			if(FailureMetaHash != null && FailureMetaHash.size() > 0){
	 				Enumeration keys = FailureMetaHash.keys();
	 				while(keys.hasMoreElements()){
	 					String key = (String)keys.nextElement();
	 					if(key == null || key.trim().length() == 0){
	 						continue;
	 					}
	 					
	 					Double temp = (Double)FailureMetaHash.get(key);
	 					if(temp != null){
	 						failureMetadataCount = failureMetadataCount + temp.doubleValue();
	 					}
	 				}
	 			}
	 			
	 			if(FailureMSIXHash != null && FailureMSIXHash.size() > 0){
	 				Enumeration keys = FailureMSIXHash.keys();
	 				while(keys.hasMoreElements()){
	 					String key = (String)keys.nextElement();
	 					if(key == null || key.trim().length() == 0){
	 						continue;
	 					}
	 					
	 					Double temp = (Double)FailureMSIXHash.get(key);
	 					if(temp != null){
	 						failureMSIXCount = failureMSIXCount + temp.doubleValue();
	 					}
	 				}
	 			}
	 			
	 			// Totals of zero or below are sent as -5.0 instead of 0.0. The two host counts are
	 			// not mapped this way and can be sent as 0.0.
	 			if(successDomainjoiningCount <= 0.0){
					successDomainjoiningCount = -5.0;
				}
				if(successDomaintrustCount <= 0.0){
					successDomaintrustCount = -5.0;
				}
				if(successFSLogixCount <= 0.0){
					successFSLogixCount = -5.0;
				}
				if(successSXSStackCount <= 0.0){
					successSXSStackCount = -5.0;
				}
				if(successURLcheckCount <= 0.0){
					successURLcheckCount = -5.0;
				}
				if(successGenevaCount <= 0.0){
					successGenevaCount = -5.0;
				}
				if(successDomainreachableCount <= 0.0){
					successDomainreachableCount = -5.0;
				}
				if(successRTCCount <= 0.0){
					successRTCCount = -5.0;
				}
				if(successSXSStackenypCount <= 0.0){
					successSXSStackenypCount = -5.0;
				}
				if(successMetadataCount <= 0.0){
					successMetadataCount = -5.0;
				}
				if(successMSIXCount <= 0.0){
					successMSIXCount = -5.0;
				}
				
				if(failureDomainjoiningCount <= 0.0){
					failureDomainjoiningCount = -5.0;
				}
				if(failureDomaintrustCount <= 0.0){
					failureDomaintrustCount = -5.0;
				}
				if(failureFSLogixCount <= 0.0){
					failureFSLogixCount = -5.0;
				}
				if(failureSXSStackCount <= 0.0){
					failureSXSStackCount = -5.0;
				}
				if(failureURLcheckCount <= 0.0){
					failureURLcheckCount = -5.0;
				}
				if(failureGenevaCount <= 0.0){
					failureGenevaCount = -5.0;
				}
				if(failureDomainreachableCount <= 0.0){
					failureDomainreachableCount = -5.0;
				}
				if(failureRTCCount <= 0.0){
					failureRTCCount = -5.0;
				}
				if(failureSXSStackenypCount <= 0.0){
					failureSXSStackenypCount = -5.0;
				}
				if(failureMetadataCount <= 0.0){
					failureMetadataCount = -5.0;
				}
				if(failureMSIXCount <= 0.0){
					failureMSIXCount = -5.0;
				}
	 			
	 			// Twenty-four values in a fixed order: success totals for checks 0 to 10, failure
	 			// totals for checks 0 to 10, then healthy and unhealthy host counts. Position is
	 			// the only link from a value to its check, so this order must match the check
	 			// numbering used above.
	 			ArrayList al = new ArrayList();
				
				al.add(new Double(successDomainjoiningCount));
				al.add(new Double(successDomaintrustCount));
				al.add(new Double(successFSLogixCount));
				al.add(new Double(successSXSStackCount));
				al.add(new Double(successURLcheckCount));
				al.add(new Double(successGenevaCount));
				al.add(new Double(successDomainreachableCount));
				al.add(new Double(successRTCCount));
				al.add(new Double(successSXSStackenypCount));
				al.add(new Double(successMetadataCount));
				al.add(new Double(successMSIXCount));
				al.add(new Double(failureDomainjoiningCount));
				al.add(new Double(failureDomaintrustCount));
				al.add(new Double(failureFSLogixCount));
				al.add(new Double(failureSXSStackCount));
				al.add(new Double(failureURLcheckCount));
				al.add(new Double(failureGenevaCount));
				al.add(new Double(failureDomainreachableCount));
				al.add(new Double(failureRTCCount));
				al.add(new Double(failureSXSStackenypCount));
				al.add(new Double(failureMetadataCount));
				al.add(new Double(failureMSIXCount));
				al.add(new Double(healthyHostCount));
				al.add(new Double(unhealthyHostCount));
				// Passes the descriptor together with its value list, once per descriptor.
				addNewMeasure(nsDimension, al);
	 		 
	 		}
	 		 
	 			 
		}catch(Exception e){
         	// Any failure in the run is logged with its stack trace instead of being thrown to the
         	// caller.
         	String stackTrace = EgInstallInfo.getStackTraceAsString(e);
         	logToErrorFile(entity, "Error", stackTrace);
		}
		
	}
	
	 /**
	  * Flattens a query response into records made of the descriptor followed by the row's cells,
	  * joined by "~!~". The result is never null. It is empty when nothing usable is found, and
	  * after an exception it holds the rows built before that point.
	  */
	 private ArrayList parseWvdQueryOutput(String output, String workspaceUrl){
	        ArrayList parsedList = new ArrayList();
	        try{
	        	// collectPaginatedData(output, "ARM") yields the JSON texts to read. Each
	        	// non-blank text is parsed into an object that must hold "tables".
	        	ArrayList list = collectPaginatedData(output, "ARM");
	            if(list == null || list.size() <= 0){
	            	return parsedList;
	            }
	            // Each text is handled on its own, and a bad text is skipped. A thrown exception,
	            // however, ends the whole parse.
	            int size1 = list.size();
	            for(int i = 0; i < size1; i ++){
	 				String nextLink = (String)list.get(i);
	 				if(nextLink == null || nextLink.trim().length() == 0){
	 					continue;
	 				}
	 				
	 				JsonObject jsonObject = getParsedJsonObject(nextLink.trim());
	 				if(jsonObject == null || jsonObject.has("tables") == false){
	 					continue;
	 				}
	 				// A "tables" value that is not an array, or a table that is not an object,
	 				// throws a ClassCastException. The catch below handles it and keeps the rows
	 				// built so far.
	 				JsonArray tables = (JsonArray)jsonObject.get("tables");
	 				if(tables == null || tables.size() ==0){
	 					continue;
	 				}
	 				int size2 = tables.size();
	 				// Every table in the response is examined, not just the first.
	 				for(int j = 0; j < size2; j++){
	 					JsonObject tablesObject = (JsonObject)tables.get(j);
	 					if(tablesObject == null || tablesObject.has("name") == false){
	 						continue;
	 					}
	 					// The name is read as JSON text, so its quotes are removed before
	 					// comparing. Only a table named PrimaryResult, in any letter case, is
	 					// used.
	 					String name = tablesObject.get("name").toString();
	 					name = replace(name, "\"", "");
	 					if(name == null || name.trim().equalsIgnoreCase("PrimaryResult") == false){
	 						continue;
	 					}
	 					// Columns must be non-empty but are never used to locate cells; cells are
	 					// read by position in the query's projection order.
	 					JsonArray columnsArray = (JsonArray)tablesObject.get("columns");
	 					if(columnsArray == null || columnsArray.size() == 0){
	 						continue;
	 					}
	 					JsonArray rowsArray = (JsonArray)tablesObject.get("rows");
	 					if(rowsArray == null || rowsArray.size() == 0){
	 						continue;
	 					}
	 					int size3 = rowsArray.size();
	 					for(int r = 0; r < size3; r++){
	 						// Rows with fewer than 22 cells are skipped, which guarantees that
	 						// every get from 0 to 21 below exists.
	 						JsonArray jsonArr = (JsonArray)rowsArray.get(r);
	 						if(jsonArr == null || jsonArr.size() < 22){
	 							continue;
	 						}
	 						
	 						//TenantId,TimeGenerated,OperationName,SessionHostName,SessionHostResourceId,AgentVersion,OSVersion,SxSStackVersion,AllowNewSessions
	 						//Status,StatusTimeStamp,LastHeartBeat,EndpointState,UpgradeState,UpgradeErrorMsg,LastUpgradeTimeStamp,SessionHostHealthCheckResult
	 						//ActiveSessions,InactiveSessions,SourceSystem,Type,_ResourceId
	 						
	 						String tenantId = jsonArr.get(0).toString();
	 						// Each cell is read as JSON text and has all double quotes removed. A
	 						// JSON null cell becomes the text null.
	 						tenantId = replace(tenantId, "\"", "");
	 						String timeGenerated = jsonArr.get(1).toString();
	 						timeGenerated = replace(timeGenerated, "\"", "");
	 						String operationName = jsonArr.get(2).toString();
	 						operationName = replace(operationName, "\"", "");
	 						String sessionHostName = jsonArr.get(3).toString();
	 						sessionHostName = replace(sessionHostName, "\"", "");
	 						String sessionHostResourceId = jsonArr.get(4).toString();
	 						sessionHostResourceId = replace(sessionHostResourceId, "\"", "");
	 						String agentVersion = jsonArr.get(5).toString();
	 						agentVersion = replace(agentVersion, "\"", "");
	 						String oSVersion = jsonArr.get(6).toString();
	 						oSVersion = replace(oSVersion, "\"", "");
	 						String sxSStackVersion = jsonArr.get(7).toString();
	 						sxSStackVersion = replace(sxSStackVersion, "\"", "");
	 						String allowNewSessions = jsonArr.get(8).toString();
	 						allowNewSessions = replace(allowNewSessions, "\"", "");
	 						String status = jsonArr.get(9).toString();
	 						status = replace(status, "\"", "");
	 						String statusTimeStamp = jsonArr.get(10).toString();
	 						statusTimeStamp = replace(statusTimeStamp, "\"", "");
	 						String lastHeartBeat = jsonArr.get(11).toString();
	 						lastHeartBeat = replace(lastHeartBeat, "\"", "");
	 						String endpointState = jsonArr.get(12).toString();
	 						endpointState = replace(endpointState, "\"", "");
	 						String upgradeState = jsonArr.get(13).toString();
	 						upgradeState = replace(upgradeState, "\"", "");
	 						String upgradeErrorMsg = jsonArr.get(14).toString();
	 						upgradeErrorMsg = replace(upgradeErrorMsg, "\"", "");
	 						String lastUpgradeTimeStamp = jsonArr.get(15).toString();
	 						lastUpgradeTimeStamp = replace(lastUpgradeTimeStamp, "\"", "");
	 						String sessionHostHealthCheckResult = jsonArr.get(16).toString();
	 						// The health-check cell keeps its quotes. Only the escaped line-break
	 						// text is removed here; backslashes are removed further down.
	 						sessionHostHealthCheckResult = replace(sessionHostHealthCheckResult, "\\r\\\\n", "");
	 						
	 						String activeSessions = jsonArr.get(17).toString();
	 						activeSessions = replace(activeSessions, "\"", "");
	 						String inactiveSessions = jsonArr.get(18).toString();
	 						inactiveSessions = replace(inactiveSessions, "\"", "");
	 						String sourceSystem = jsonArr.get(19).toString();
	 						sourceSystem = replace(sourceSystem, "\"", "");
	 						String type = jsonArr.get(20).toString();
	 						type = replace(type, "\"", "");  
	 						String sessionHostResourceId1 = jsonArr.get(21).toString();
	 						sessionHostResourceId1 = replace(sessionHostResourceId1, "\"", "");  
	 						
	 						// Removing every backslash turns the escaped inner quotes into real
	 						// ones, so the nested JSON becomes parseable text.
	 						sessionHostHealthCheckResult = replace(sessionHostHealthCheckResult, "\\", "");
	 						
	 						// When objects inside the array are still wrapped in quotes, the quote
	 						// before each "{" and after each "}" is removed. Each element then
	 						// parses as a JSON object rather than a string.
	 						if(sessionHostHealthCheckResult.indexOf("\"{") > -1){
	 							sessionHostHealthCheckResult = replace(sessionHostHealthCheckResult, "\"{", "{");
		 						sessionHostHealthCheckResult = replace(sessionHostHealthCheckResult, "}\"", "}");
	 						}
	 						
	 						// Takes subscription, resource group and host pool from the third,
	 						// fifth and ninth "/"-separated tokens of the resource ID in the last
	 						// cell. IDs that give fewer than nine tokens are skipped.
	 						ArrayList tempList = myTokenizer(sessionHostResourceId1, "/");
	 						if(tempList == null || tempList.size() < 9){
	 							continue;
	 						}
	 						
	 						String subscriptionId = (String)tempList.get(2);
	 						String resourceGroup = (String)tempList.get(4);
	 						String hostPoolName = (String)tempList.get(8);
	 						// Rows with a blank subscription or resource group are skipped; the
	 						// pool segment is not checked here.
	 						if((subscriptionId == null || resourceGroup == null) || (subscriptionId.trim().length() == 0 || resourceGroup.trim().length() == 0)){
	 							continue;
	 						}
	 						
	 						String descriptor = "";
	 						// Cuts the pool name at its last quote, if a quote remains.
	 						if(hostPoolName.indexOf("\"") > -1){
	 							hostPoolName = hostPoolName.substring(0, hostPoolName.lastIndexOf("\""));
	 						}
	 						// The lookup key joins, with ":", the reportingName, the subscription
	 						// (included only when withoutSubscriptionID is false), the resource
	 						// group, the pool name and "Normal". A row with no descriptor is
	 						// dropped, so only pools present in hostPoolDescHash are ever
	 						// reported.
	 						if(withoutSubscriptionID){
	 							descriptor = (String)hostPoolDescHash.get(reportingName + ":" + resourceGroup + ":" + hostPoolName + ":" + "Normal");
	 						}else{
	 							descriptor = (String)hostPoolDescHash.get(reportingName + ":" + subscriptionId + ":" + resourceGroup + ":" + hostPoolName + ":" + "Normal");
	 						}
	 						if(descriptor == null || descriptor.trim().length() ==0) {
	 							continue;
	 						}
	 						
	 						// When the descriptor contains reportingName and has a ":" after its
	 						// first character, everything up to the first ":" is cut. For example,
	 						// with reportingName rep, "rep:pool1" becomes "pool1".
	 						if(descriptor.indexOf(":") > 0 && descriptor.indexOf(reportingName) > -1){
	 							descriptor = descriptor.substring(descriptor.indexOf(":") + 1);
	 						}
	 						
	 						// The record puts the descriptor at position 0, followed by the row's
	 						// cells in query order except EndpointState, which moves after
	 						// InactiveSessions; that gives 23 fields. computeMeasures reads
	 						// several positions back by number, so reordering here shifts what it
	 						// reads.
	 						parsedList.add(descriptor + "~!~" + tenantId + "~!~" + 
	 								timeGenerated + "~!~" + operationName + "~!~" + 
	 								sessionHostName + "~!~" + sessionHostResourceId + "~!~" + 
	 								agentVersion + "~!~" + oSVersion + "~!~" +
	 								sxSStackVersion + "~!~" + allowNewSessions + "~!~" +
	 								status + "~!~" + statusTimeStamp + "~!~" +
	 								lastHeartBeat + "~!~" +
	 								upgradeState + "~!~" + upgradeErrorMsg + "~!~" +
	 								lastUpgradeTimeStamp + "~!~" + sessionHostHealthCheckResult + "~!~" + 
	 								activeSessions + "~!~" + inactiveSessions + "~!~" + 
	 								endpointState + "~!~" +
	 								sourceSystem + "~!~" + type + "~!~" + 
	 								sessionHostResourceId1);
	 					}
	 				}
	 			}
	        }catch(Exception e){
	        	String stackTrace = EgInstallInfo.getStackTraceAsString(e);
	        	logToErrorFile(entity, "Error", stackTrace);
	        	
	        }
	        // Shows the full list, including one cut short by an exception.
	        if(isDebugOn){
	        	System.out.println("[" +  entity + "] parsedList --->" + parsedList);
	        }
	        return parsedList;
	    }
	}
