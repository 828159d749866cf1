/*
 * Polls service principal sign-in records from one or more Log Analytics workspaces and turns them
 * into measures for this test. computeMeasures first runs the inherited authentication and
 * workspace listing. It then queries each workspace URL through parseWvdQueryOutput, which reduces
 * each JSON row to a 22-field line joined by separator. Each line is sorted into success or
 * failure and into a conditional-access list, and counted per IP, location, app, principal and
 * resource. The count maps are then pruned to values seen at least attemptsLimit times, and the
 * resulting sizes and percentages go to addNewMeasure. The static lastGeneratedTimeHash carries
 * the newest TimeGenerated of each workspace to the next poll, and workSpcURLID holds a selected
 * workspace across polls.
 */
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.entity.StringEntity;

/**
 * Runs on the inherited state of AzureARMTestBase (reportingName, entity, wrkspcDetailHash,
 * measureCount, isDebugOn) and its HTTP, JSON and logging helpers, so a poll needs the base class
 * to be set up through the constructor first.
 */
public class AzrSrvcPrncplTest extends AzureARMTestBase{

	public Hashtable dbState_DD = new Hashtable();
	public Hashtable dbDetails_DD = new Hashtable();

	/**
	 * The delimiter that joins the fields of each parsed row and that computeMeasures splits on
	 * again. The same three characters are also written as a literal in the log lines and in the
	 * split of the location detail, so all of these must stay the same text.
	 */
	private final String separator = "~!~";
	/**
	 * One entry per sign-in of the current poll, each a 16-field line built in computeMeasures;
	 * only the list sizes reach the measures.
	 */
	public ArrayList successSignInList = new ArrayList();
	public ArrayList failureSignInList = new ArrayList();
	/**
	 * Each success map takes a field value to the number of successful sign-ins with that value.
	 * After the row loop, entries below attemptsLimit are removed, so the final size counts only
	 * the values seen at least that often.
	 */
	public Hashtable uniqueIpAddressHash = new Hashtable();
	public Hashtable uniqueLocationHash = new Hashtable();
	public Hashtable uniqueAppIdHash = new Hashtable();
	public Hashtable uniqueSrvcPrncplHash = new Hashtable();
	public Hashtable uniqueResrcNameHash = new Hashtable();
	/**
	 * The failure counterparts of the maps above, filled only from rows whose result type is
	 * non-zero and pruned by the same limit.
	 */
	public Hashtable failureUniqueIpAddressHash = new Hashtable();
	public Hashtable failureUniqueLocationHash = new Hashtable();
	public Hashtable failureUniqueAppIdHash = new Hashtable();
	public Hashtable failureUniqueSrvcPrncplHash = new Hashtable();
	public Hashtable failureUniqueResrcNameHash = new Hashtable();
	/**
	 * NotApplied and Success keep only correlation IDs, while Failure keeps the full line; the
	 * measures use only the three sizes.
	 */
	ArrayList notAppliedCndtnlAccList = new ArrayList();
	ArrayList successCndtnlAccList = new ArrayList();
	ArrayList failureCndtnlAccList = new ArrayList();
	/**
	 * Set only when the Successful_Signin_DD parameter is "true" or "yes", in any case.
	 */
	public boolean isSuccessDDEnabled = false;
	/**
	 * The pruning threshold, 5 by default. With 5, an IP address seen in 4 successful sign-ins is
	 * dropped from uniqueIpAddressHash, while one seen 5 times stays and counts toward the
	 * measure.
	 */
	private int attemptsLimit = 5;
	/**
	 * When true, every query covers the last ten minutes and ignores any saved time.
	 */
	private boolean isFirstTime = false;
	/**
	 * Static, so it is shared by every instance in the JVM. The key is reportingName + ":" + full
	 * query URL, and the value is the TimeGenerated text of the newest kept row from the previous
	 * poll of that workspace.
	 */
	public static Hashtable lastGeneratedTimeHash = new Hashtable();
	public Hashtable connStatusHash = new Hashtable();
	/**
	 * Lowercased workspace name from the parameters; null means every workspace of the reporting
	 * name is queried.
	 */
	private String logAnalicWrkSpc = null;
	/**
	 * Base URL of the selected workspace. Once set, computeMeasures skips any other base URL,
	 * compared without regard to case. Neither freeTest nor computeMeasures resets it, so the
	 * choice holds for later polls.
	 */
	private String workSpcURLID = null;

	/**
	 * Reads the three parameters used by this test; any blank or missing parameter leaves the
	 * field default shown above.
	 */
	public AzrSrvcPrncplTest(String[] initArgs){		
		super(initArgs);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
		// Any other value, including "1" or "on", leaves the detailed success flag false.
		String temp = getValueForParam("Successful_Signin_DD");
	    if (temp != null && temp.trim().length() > 0){
	        temp = temp.trim();
	        if (temp.equalsIgnoreCase("true") || temp.equalsIgnoreCase("yes"))
	            isSuccessDDEnabled = true;
	    }
	    // A value that does not parse falls back to 5. Zero or a negative number is taken as
	    // given, and then no count entry is ever removed, since every stored count is at least 1;
	    // the same holds for 1.
	    String mincount = getValueForParam("No_of_attempts");
	    if(mincount != null && mincount.trim().length()>0){
	    	try{
	    		attemptsLimit = Integer.parseInt(mincount.trim());
	    	}catch(NumberFormatException ex){
	    		attemptsLimit = 5;
	    	}
	    }	  
	    
	    // "all" in any case, or a blank value, leaves logAnalicWrkSpc null so that no workspace is
	    // selected. The name is lowercased, and the containsKey lookup in computeMeasures is
	    // case-sensitive, so only a lowercase workspace key can match.
	    String tmpLogAnalicWrkSpc = getValueForParam("Service_principal_workspace_name");
		if( tmpLogAnalicWrkSpc != null && tmpLogAnalicWrkSpc.trim().length() > 0 && !tmpLogAnalicWrkSpc.equalsIgnoreCase("all")){
			logAnalicWrkSpc = tmpLogAnalicWrkSpc.toLowerCase();
		}
	}

	/**
	 * Resets all per-poll collections. The static time state and the pinned workspace are left untouched.
	 */
	public void freeTest() {

		successSignInList = new ArrayList();
		failureSignInList = new ArrayList();
		uniqueIpAddressHash = new Hashtable();
		uniqueLocationHash = new Hashtable();
		uniqueAppIdHash = new Hashtable();
		uniqueSrvcPrncplHash = new Hashtable();
		uniqueResrcNameHash = new Hashtable();
		failureUniqueIpAddressHash = new Hashtable();
		failureUniqueLocationHash = new Hashtable();
		failureUniqueAppIdHash = new Hashtable();
		failureUniqueSrvcPrncplHash = new Hashtable();
		failureUniqueResrcNameHash = new Hashtable();
		notAppliedCndtnlAccList = new ArrayList();
		successCndtnlAccList = new ArrayList();
		failureCndtnlAccList = new ArrayList();

	}

	/**
	 * Runs one full poll. It resets the per-poll collections, queries each workspace for sign-ins
	 * newer than its saved time, sorts and counts the rows, and prunes the counts by
	 * attemptsLimit. It then adds one measure list whose length depends on measureCount. The
	 * retKeyDetailsHash argument is not read here.
	 */
	@SuppressWarnings("unchecked")
	public void computeMeasures(Hashtable retKeyDetailsHash) {

		// The same resets as freeTest, repeated so that each poll counts from zero even when
		// freeTest was not called in between.
		successSignInList = new ArrayList();
		failureSignInList = new ArrayList();
		uniqueIpAddressHash = new Hashtable();
		uniqueLocationHash = new Hashtable();	
		uniqueAppIdHash = new Hashtable();
		uniqueSrvcPrncplHash = new Hashtable();
		uniqueResrcNameHash = new Hashtable();
		failureUniqueIpAddressHash = new Hashtable();
		failureUniqueLocationHash = new Hashtable();	
		failureUniqueAppIdHash = new Hashtable();
		failureUniqueSrvcPrncplHash = new Hashtable();
		failureUniqueResrcNameHash = new Hashtable();
		notAppliedCndtnlAccList = new ArrayList();
		successCndtnlAccList = new ArrayList();
		failureCndtnlAccList = new ArrayList();
		try{
			// These inherited steps run in this order before any query. An exception from any of
			// them goes to the outer catch, so no measure is added for this poll.
			getAuthendication();
			collectCommonData();									
			getAuthendicationForLogAnalytics();
			getWorkSpaceList(true);

			// With no workspaces, or none under this reportingName, the method returns without
			// calling addNewMeasure.
			if(wrkspcDetailHash == null || wrkspcDetailHash.size()==0){
				return;
			}	

			// Each list element maps a workspace name to its base URL; the name side is what the
			// configured workspace name is matched against.
			ArrayList keyWrkSpsList = (ArrayList)wrkspcDetailHash.get(reportingName);
			if(keyWrkSpsList ==null || keyWrkSpsList.size() == 0){
				return;
			}
			int wrkspSize = keyWrkSpsList.size();
			for(int w =0; w<wrkspSize; w++){
				Hashtable retHash = (Hashtable)keyWrkSpsList.get(w);
				if(retHash ==null || retHash.size() == 0){
					continue;					
				}
				// A direct name match selects the workspace right away. Otherwise
				// parseWvdQueryOutput may select one later, from the first workspace that returns
				// rows.
				if(logAnalicWrkSpc != null && logAnalicWrkSpc.trim().length()>0 && retHash.containsKey(logAnalicWrkSpc)){
					workSpcURLID = (String)retHash.get(logAnalicWrkSpc);
				}
				Enumeration keys = retHash.keys();
				while(keys.hasMoreElements()){
					String key = (String)keys.nextElement();
					if(key == null || key.trim().length()==0){
						continue;
					}
					String baseUrl = (String)retHash.get(key.trim());
					if( baseUrl==null || baseUrl.trim().length()==0){
						continue;
					}
					// After a workspace has been selected, every other URL is skipped, even inside
					// the same hashtable.
					if(workSpcURLID != null && !workSpcURLID.equalsIgnoreCase(baseUrl)){
						continue;
					}
					// The api-version is part of the text used as the saved-time key, so changing
					// it starts a new time window for every workspace.
					String fullWorkSpcURL = baseUrl.trim()+"/query?api-version=2017-10-01";
					if(isDebugOn)
						System.out.println("["+entity+"] workspaceUrl: "+fullWorkSpcURL);
					String srvcPrncplOutput = "";
					String ago = "";
					// Picks the start of the time window. A saved time T becomes todatetime('T');
					// a URL with no saved time, as in its first poll in this JVM, gets ago(5m).
					if(isFirstTime){
						ago = "ago(10m)"; 
					}else{
						String lastTime = (String)lastGeneratedTimeHash.get(reportingName+":"+fullWorkSpcURL);
						if(lastTime != null && lastTime.trim().length()>0){
							ago = "todatetime('"+lastTime+"')";
						}else{
							ago = "ago(5m)";
						}						
					}
					// The filter uses a strict ">", so the row at exactly the saved time is not
					// fetched again. Rows come newest first, which parseWvdQueryOutput relies on
					// when it saves the time. The 25 projected columns are read by index there (0
					// TenantId, 2 TimeGenerated, 6 ResultType, 18 LocationDetails, 24
					// ConditionalAccessStatus), so this list and those indices must change
					// together.
					StringEntity query = new StringEntity("{ \"query\" : \" AADServicePrincipalSignInLogs | where TimeGenerated > "+ago+" | order by TimeGenerated desc | project TenantId,SourceSystem,TimeGenerated,OperationName,OperationVersion,Category,ResultType,ResultSignature,ResultDescription,DurationMs,CorrelationId,Identity,ResourceGroup,Level,Location,AppId,Id,IPAddress,LocationDetails,ResourceDisplayName,ResourceIdentity,ServicePrincipalId,ServicePrincipalName,Type,ConditionalAccessStatus\"}");				
					srvcPrncplOutput = executeHttpCmdForWVD(fullWorkSpcURL, query);
					if(isDebugOn)
						System.out.println("[AzrSrvcPrncplTest] srvcPrncplOutput --->"+srvcPrncplOutput);
					if(srvcPrncplOutput == null || srvcPrncplOutput.trim().length()==0){
						continue;
					}
					// The base URL is passed as the candidate workspace to select when a workspace
					// name is configured.
					ArrayList parsedList = parseWvdQueryOutput(srvcPrncplOutput, fullWorkSpcURL, baseUrl);
					if(parsedList == null || parsedList.size()==0){
						continue;
					}
					int size = parsedList.size();					
					for(int i=0; i<size; i++){
						String strLine = (String)parsedList.get(i);
						if(strLine == null || strLine.trim().length()==0)
							continue;
						// A parsed line has exactly 22 fields in the order built in
						// parseWvdQueryOutput; lines that split into fewer are skipped.
						ArrayList strLineList = myTokenizer(strLine.trim(), separator);					
						if(strLineList == null || strLineList.size()<22)
							continue;

						// Indices 0 to 21 here follow the concatenation order in
						// parseWvdQueryOutput, where geoCoordinates sits at 16 in place of the raw
						// location details.
						String tenantId = strLineList.get(0).toString();tenantId = replace(tenantId,"\"", "");
						String timeGenerated = strLineList.get(1).toString();timeGenerated = replace(timeGenerated,"\"", "");
						String operationName = strLineList.get(2).toString();operationName = replace(operationName,"\"", "");
						String operationVersion = strLineList.get(3).toString();operationVersion = replace(operationVersion,"\"", "");
						String resultType = strLineList.get(4).toString();resultType = replace(resultType,"\"", "");
						String resultSignature = strLineList.get(5).toString();resultSignature = replace(resultSignature,"\"", "");
						String resultDescription = strLineList.get(6).toString();resultDescription = replace(resultDescription,"\"", "");
						String durationMs = strLineList.get(7).toString();durationMs = replace(durationMs,"\"", "");
						String correlationId = strLineList.get(8).toString();correlationId = replace(correlationId,"\"", "");
						String identity = strLineList.get(9).toString();identity = replace(identity,"\"", "");
						String resourceGroup = strLineList.get(10).toString();resourceGroup = replace(resourceGroup,"\"", "");
						String level = strLineList.get(11).toString();level = replace(level,"\"", "");
						String location = strLineList.get(12).toString();location = replace(location,"\"", "");
						String appId = strLineList.get(13).toString();appId = replace(appId,"\"", "");
						String id = strLineList.get(14).toString();id = replace(id,"\"", "");
						String ipAddress = strLineList.get(15).toString();ipAddress = replace(ipAddress,"\"", "");
						String geoCoordinates = strLineList.get(16).toString();geoCoordinates = replace(geoCoordinates,"\"", "");
						String resourceName = strLineList.get(17).toString();resourceName = replace(resourceName,"\"", "");
						String resourceIdentity = strLineList.get(18).toString();resourceIdentity = replace(resourceIdentity,"\"", "");
						String servicePrincipalId = strLineList.get(19).toString();servicePrincipalId = replace(servicePrincipalId,"\"", "");
						String servicePrincipalName = strLineList.get(20).toString();servicePrincipalName = replace(servicePrincipalName,"\"", "");
						String conditionalAccessStatus = strLineList.get(21).toString();conditionalAccessStatus = replace(conditionalAccessStatus,"\"", "");

						// Only a non-empty time is converted with getManagerTime; that converted
						// value is written into all three log lines.
						if (timeGenerated != null && timeGenerated.trim().length() > 0){
							timeGenerated = getManagerTime(timeGenerated);
						}

						// ResultType 0 means success; any other number is a failure code.
						int errorCode = Integer.parseInt(resultType);
						// Only failures whose result text is generic ("Other" description or
						// "None" signature) are looked up. If the lookup returns fewer than two
						// entries, the row keeps its own result text.
						if (errorCode != 0 && (resultDescription.equalsIgnoreCase("Other") || resultSignature.equalsIgnoreCase("None"))){
							// look up the error message and remediation for this code
							ArrayList errorCodeOut = parseWvdresyOutput(errorCode);
							if (errorCodeOut != null && errorCodeOut.size() >= 2){
								resultSignature = (String)errorCodeOut.get(0);
								resultDescription = (String)errorCodeOut.get(1);
							}
						}
						//Build Failure Logs string						
						String failureLine = timeGenerated+"~!~"+servicePrincipalId+"~!~"+servicePrincipalName+"~!~"+ipAddress+"~!~"+
						location+"~!~"+geoCoordinates+"~!~"+appId+"~!~"+resourceName+"~!~"+resultType+"~!~"+
						resultSignature+"~!~"+resultDescription+"~!~"+durationMs+"~!~"+correlationId+"~!~"+
						level+"~!~"+id+"~!~"+resourceIdentity;

						//Build Success Logs string						
						String successLine = timeGenerated+"~!~"+servicePrincipalId+"~!~"+servicePrincipalName+"~!~"+ipAddress+"~!~"+
						location+"~!~"+geoCoordinates+"~!~"+appId+"~!~"+resourceName+
						"~!~-5~!~-5~!~-5~!~"+durationMs+"~!~"+correlationId+"~!~"+
						level+"~!~"+id+"~!~"+resourceIdentity;

						//Build Conditional Access Logs string						
						String cndtnlLine = timeGenerated+"~!~"+servicePrincipalId+"~!~"+servicePrincipalName+"~!~"+ipAddress+"~!~"+
						location+"~!~"+geoCoordinates+"~!~"+appId+"~!~"+resourceName+"~!~"+resultType+"~!~"+
						resultSignature+"~!~"+resultDescription+"~!~"+durationMs+"~!~"+correlationId+"~!~"+
						level+"~!~"+id+"~!~"+resourceIdentity;

						// The three lines built above share one 16-field layout: time, principal
						// id, principal name, IP, location, coordinates, app id, resource, result
						// type, signature, description, duration, correlation id, level, id,
						// resource identity. The success line writes -5 in place of the three
						// result fields. A blank or unknown conditional-access status puts the row
						// in none of the three lists; this choice does not depend on success or
						// failure.
						if(conditionalAccessStatus != null && conditionalAccessStatus.trim().length()>0){
							if(conditionalAccessStatus.equalsIgnoreCase("NotApplied")){
								notAppliedCndtnlAccList.add(correlationId);
							}else if(conditionalAccessStatus.equalsIgnoreCase("Success")){
								successCndtnlAccList.add(correlationId);
							}else if(conditionalAccessStatus.equalsIgnoreCase("Failure")){
								failureCndtnlAccList.add(cndtnlLine);
							}	
						}
						
						if( resultType == null || resultType.trim().length() == 0 ){
							continue;
						}
						int temp = 0;
						try{
							temp=Integer.parseInt( resultType);
						}catch(Exception ex){
							temp=0;
						}
						// A zero result type makes a success and any other a failure, so each row
						// that gets this far lands in exactly one of the two lists.
						if(temp == 0){
							successSignInList.add(successLine);
						}else{
							failureSignInList.add(failureLine);
						}

						// Counts are kept per raw field value and apart for successes and
						// failures. With a limit of 5, an IP address seen in 3 successes and 6
						// failures survives only in failureUniqueIpAddressHash.
						if( temp == 0 ){
							Integer ipCountObj = (Integer)uniqueIpAddressHash.get(ipAddress);
							if(ipCountObj == null)
								ipCountObj = new Integer(0);
							int ipCount = ipCountObj.intValue();
							ipCount += 1;
							uniqueIpAddressHash.put(ipAddress, new Integer(ipCount));

							Integer locationCountObj = (Integer)uniqueLocationHash.get(location);
							if(locationCountObj == null)
								locationCountObj = new Integer(0);
							int locationCount = locationCountObj.intValue();
							locationCount += 1;
							uniqueLocationHash.put(location, new Integer(locationCount));	

							Integer appIdCountObj = (Integer)uniqueAppIdHash.get(appId);
							if(appIdCountObj == null)
								appIdCountObj = new Integer(0);
							int appIdCount = appIdCountObj.intValue();
							appIdCount += 1;
							uniqueAppIdHash.put(appId, new Integer(appIdCount));

							Integer srvcPrncplCountObj = (Integer)uniqueSrvcPrncplHash.get(servicePrincipalName);
							if(srvcPrncplCountObj == null)
								srvcPrncplCountObj = new Integer(0);
							int srvcPrncplCount = srvcPrncplCountObj.intValue();
							srvcPrncplCount += 1;
							uniqueSrvcPrncplHash.put(servicePrincipalName, new Integer(srvcPrncplCount));

							Integer resrcNameCountObj = (Integer)uniqueResrcNameHash.get(resourceName);
							if(resrcNameCountObj == null)
								resrcNameCountObj = new Integer(0);
							int resrcNameCount = resrcNameCountObj.intValue();
							resrcNameCount += 1;
							uniqueResrcNameHash.put(resourceName, new Integer(resrcNameCount));
						}else{
							// Same five counters as the success branch, kept in the failure maps.
							Integer ipCountObj = (Integer)failureUniqueIpAddressHash.get(ipAddress);
							if(ipCountObj == null)
								ipCountObj = new Integer(0);
							int ipCount = ipCountObj.intValue();
							ipCount += 1;
							failureUniqueIpAddressHash.put(ipAddress, new Integer(ipCount));

							Integer locationCountObj = (Integer)failureUniqueLocationHash.get(location);
							if(locationCountObj == null)
								locationCountObj = new Integer(0);
							int locationCount = locationCountObj.intValue();
							locationCount += 1;
							failureUniqueLocationHash.put(location, new Integer(locationCount));	

							Integer appIdCountObj = (Integer)failureUniqueAppIdHash.get(appId);
							if(appIdCountObj == null)
								appIdCountObj = new Integer(0);
							int appIdCount = appIdCountObj.intValue();
							appIdCount += 1;
							failureUniqueAppIdHash.put(appId, new Integer(appIdCount));

							Integer srvcPrncplCountObj = (Integer)failureUniqueSrvcPrncplHash.get(servicePrincipalName);
							if(srvcPrncplCountObj == null)
								srvcPrncplCountObj = new Integer(0);
							int srvcPrncplCount = srvcPrncplCountObj.intValue();
							srvcPrncplCount += 1;
							failureUniqueSrvcPrncplHash.put(servicePrincipalName, new Integer(srvcPrncplCount));

							Integer resrcNameCountObj = (Integer)failureUniqueResrcNameHash.get(resourceName);
							if(resrcNameCountObj == null)
								resrcNameCountObj = new Integer(0);
							int resrcNameCount = resrcNameCountObj.intValue();
							resrcNameCount += 1;
							failureUniqueResrcNameHash.put(resourceName, new Integer(resrcNameCount));
						}						
					}
				}
			}
			if(isDebugOn){
				System.out.println("["+entity+"] uniqueIpAddressHash "+uniqueIpAddressHash);
				System.out.println("["+entity+"] uniqueLocationHash "+uniqueLocationHash);
				System.out.println("["+entity+"] uniqueSrvcPrncplHash "+uniqueSrvcPrncplHash);
				System.out.println("["+entity+"] uniqueAppIdHash "+uniqueAppIdHash);
				System.out.println("["+entity+"] uniqueResrcNameHash "+uniqueResrcNameHash);
				System.out.println("["+entity+"] successSignInList "+successSignInList);
				System.out.println("["+entity+"] failureSignInList "+failureSignInList);

				System.out.println("["+entity+"] uniqueIpAddressHash "+failureUniqueIpAddressHash);
				System.out.println("["+entity+"] uniqueLocationHash "+failureUniqueLocationHash);
				System.out.println("["+entity+"] uniqueSrvcPrncplHash "+failureUniqueSrvcPrncplHash);
				System.out.println("["+entity+"] uniqueAppIdHash "+failureUniqueAppIdHash);
				System.out.println("["+entity+"] uniqueResrcNameHash "+failureUniqueResrcNameHash);
			}

			// All ten enumerations are taken before any pruning. Each loop below then removes
			// entries whose count is below attemptsLimit. Keys that are blank after trimming are
			// skipped, so they stay and still count toward the map size.
			Enumeration keys = uniqueIpAddressHash.keys();
			Enumeration keys1 = uniqueLocationHash.keys();
			Enumeration keys2 = uniqueSrvcPrncplHash.keys();
			Enumeration keys3 = uniqueAppIdHash.keys();
			Enumeration keys4 = uniqueResrcNameHash.keys();
			Enumeration keys5 = failureUniqueIpAddressHash.keys();
			Enumeration keys6 = failureUniqueLocationHash.keys();
			Enumeration keys7 = failureUniqueSrvcPrncplHash.keys();
			Enumeration keys8 = failureUniqueAppIdHash.keys();
			Enumeration keys9 = failureUniqueResrcNameHash.keys();

			while(keys.hasMoreElements()){
				String key = (String)keys.nextElement();
				if( key ==null || key.trim().length()==0)
					continue;
				Integer keyCount = (Integer)uniqueIpAddressHash.get(key);
				if(keyCount==null){
					continue;
				}
				int tempKeyCount = keyCount.intValue();
				if(tempKeyCount < attemptsLimit){
					uniqueIpAddressHash.remove(key);
				}
			}

			while(keys1.hasMoreElements()){
				String key = (String)keys1.nextElement();
				if( key ==null || key.trim().length()==0)
					continue;
				Integer keyCount = (Integer)uniqueLocationHash.get(key);
				if(keyCount==null){
					continue;
				}
				int tempKeyCount = keyCount.intValue();
				if(tempKeyCount < attemptsLimit){
					uniqueLocationHash.remove(key);
				}
			}

			while(keys2.hasMoreElements()){
				String key = (String)keys2.nextElement();
				if( key ==null || key.trim().length()==0)
					continue;
				Integer keyCount = (Integer)uniqueSrvcPrncplHash.get(key);
				if(keyCount==null){
					continue;
				}
				int tempKeyCount = keyCount.intValue();
				if(tempKeyCount < attemptsLimit){
					uniqueSrvcPrncplHash.remove(key);
				}
			}

			while(keys3.hasMoreElements()){
				String key = (String)keys3.nextElement();
				if( key ==null || key.trim().length()==0)
					continue;
				Integer keyCount = (Integer)uniqueAppIdHash.get(key);
				if(keyCount==null){
					continue;
				}
				int tempKeyCount = keyCount.intValue();
				if(tempKeyCount < attemptsLimit){
					uniqueAppIdHash.remove(key);
				}
			}

			while(keys4.hasMoreElements()){
				String key = (String)keys4.nextElement();
				if( key ==null || key.trim().length()==0)
					continue;
				Integer keyCount = (Integer)uniqueResrcNameHash.get(key);
				if(keyCount==null){
					continue;
				}
				int tempKeyCount = keyCount.intValue();
				if(tempKeyCount < attemptsLimit){
					uniqueResrcNameHash.remove(key);
				}
			}

			while(keys5.hasMoreElements()){
				String key = (String)keys5.nextElement();
				if( key ==null || key.trim().length()==0)
					continue;
				Integer keyCount = (Integer)failureUniqueIpAddressHash.get(key);
				if(keyCount==null){
					continue;
				}
				int tempKeyCount = keyCount.intValue();
				if(tempKeyCount < attemptsLimit){
					failureUniqueIpAddressHash.remove(key);
				}
			}

			while(keys6.hasMoreElements()){
				String key = (String)keys6.nextElement();
				if( key ==null || key.trim().length()==0)
					continue;
				Integer keyCount = (Integer)failureUniqueLocationHash.get(key);
				if(keyCount==null){
					continue;
				}
				int tempKeyCount = keyCount.intValue();
				if(tempKeyCount < attemptsLimit){
					failureUniqueLocationHash.remove(key);
				}
			}

			while(keys7.hasMoreElements()){
				String key = (String)keys7.nextElement();
				if( key ==null || key.trim().length()==0)
					continue;
				Integer keyCount = (Integer)failureUniqueSrvcPrncplHash.get(key);
				if(keyCount==null){
					continue;
				}
				int tempKeyCount = keyCount.intValue();
				if(tempKeyCount < attemptsLimit){
					failureUniqueSrvcPrncplHash.remove(key);
				}
			}

			while(keys8.hasMoreElements()){
				String key = (String)keys8.nextElement();
				if( key ==null || key.trim().length()==0)
					continue;
				Integer keyCount = (Integer)failureUniqueAppIdHash.get(key);
				if(keyCount==null){
					continue;
				}
				int tempKeyCount = keyCount.intValue();
				if(tempKeyCount < attemptsLimit){
					failureUniqueAppIdHash.remove(key);
				}
			}

			while(keys9.hasMoreElements()){
				String key = (String)keys9.nextElement();
				if( key ==null || key.trim().length()==0)
					continue;
				Integer keyCount = (Integer)failureUniqueResrcNameHash.get(key);
				if(keyCount==null){
					continue;
				}
				int tempKeyCount = keyCount.intValue();
				if(tempKeyCount < attemptsLimit){
					failureUniqueResrcNameHash.remove(key);
				}
			}

			// Kept as doubles because each value is wrapped in a Double for addNewMeasure.
			double failureCount = 0, successCount = 0, ttlCount = 0,
			uniqueIpCount = 0, uniqueLocationCount = 0, uniqueSrvcCount = 0, uniqueAppCount = 0, uniqueResrcCount = 0, failPercent = 0,
			failureUniqueIpCount = 0, failureUniqueLocationCount = 0, failureUniqueSrvcCount = 0, failureUniqueAppCount = 0, failureUniqueResrcCount = 0,
			notAppliedCount=0 , successCndtnlCount = 0, failureCndtnlCount = 0;
			
			// Empty lists or maps leave their measure at 0.
			if(notAppliedCndtnlAccList != null && notAppliedCndtnlAccList.size() > 0){
				notAppliedCount = (double)notAppliedCndtnlAccList.size();
			}
			
			if(successCndtnlAccList != null && successCndtnlAccList.size() > 0){
				successCndtnlCount = (double)successCndtnlAccList.size();
			}
			
			if(failureCndtnlAccList != null && failureCndtnlAccList.size() > 0){
				failureCndtnlCount = (double)failureCndtnlAccList.size();
			}
			
			if(successSignInList != null && successSignInList.size() > 0){
				successCount = (double)successSignInList.size();
			}
			if(failureSignInList != null && failureSignInList.size() > 0){
				failureCount = (double)failureSignInList.size();
			}
			if(uniqueIpAddressHash != null && uniqueIpAddressHash.size() > 0){
				uniqueIpCount = (double)uniqueIpAddressHash.size();
			}
			if(uniqueLocationHash != null && uniqueLocationHash.size() > 0){
				uniqueLocationCount = (double)uniqueLocationHash.size();
			}
			if(uniqueSrvcPrncplHash != null && uniqueSrvcPrncplHash.size() > 0){
				uniqueSrvcCount = (double)uniqueSrvcPrncplHash.size();
			}
			if(uniqueAppIdHash != null && uniqueAppIdHash.size() > 0){
				uniqueAppCount = (double)uniqueAppIdHash.size();
			}
			if(uniqueResrcNameHash != null && uniqueResrcNameHash.size() > 0){
				uniqueResrcCount = (double)uniqueResrcNameHash.size();
			}	

			if(failureUniqueIpAddressHash != null && failureUniqueIpAddressHash.size() > 0){
				failureUniqueIpCount = (double)failureUniqueIpAddressHash.size();
			}
			if(failureUniqueLocationHash != null && failureUniqueLocationHash.size() > 0){
				failureUniqueLocationCount = (double)failureUniqueLocationHash.size();
			}
			if(failureUniqueSrvcPrncplHash != null && failureUniqueSrvcPrncplHash.size() > 0){
				failureUniqueSrvcCount = (double)failureUniqueSrvcPrncplHash.size();
			}
			if(failureUniqueAppIdHash != null && failureUniqueAppIdHash.size() > 0){
				failureUniqueAppCount = (double)failureUniqueAppIdHash.size();
			}
			if(failureUniqueResrcNameHash != null && failureUniqueResrcNameHash.size() > 0){
				failureUniqueResrcCount = (double)failureUniqueResrcNameHash.size();
			}	

			if(successCount < 0) 
				successCount = 0;
			if(failureCount < 0) 
				failureCount = 0;

			// Example: 3 successes and 1 failure give a total of 4 and a failure percentage of
			// 1/4*100 = 25.0. A total of 0 gives 0 and avoids a division by zero.
			ttlCount = successCount + failureCount;
			failPercent = ttlCount > 0 ? (failureCount / ttlCount) * 100 : 0;

			// Measure positions are fixed by the index comments. With measureCount up to 9 the
			// list has 9 values, from 10 to 14 it has 14, and above 14 it has all 17.
			ArrayList measureList = new ArrayList();
			measureList.add(new Double(ttlCount));//0
			measureList.add(new Double(successCount));//1
			measureList.add(new Double(failureCount));//2
			measureList.add(new Double(uniqueIpCount));//3
			measureList.add(new Double(uniqueLocationCount));//4
			measureList.add(new Double(uniqueSrvcCount));//5
			measureList.add(new Double(uniqueAppCount));//6
			measureList.add(new Double(uniqueResrcCount));//7
			measureList.add(new Double(failPercent));//8
			if(measureCount > 9){
				measureList.add(new Double(failureUniqueIpCount));//9
				measureList.add(new Double(failureUniqueLocationCount));//10
				measureList.add(new Double(failureUniqueSrvcCount));//11
				measureList.add(new Double(failureUniqueAppCount));//12
				measureList.add(new Double(failureUniqueResrcCount));//13
			}
			if(measureCount > 14){
				measureList.add(new Double(notAppliedCount));//14
				measureList.add(new Double(successCndtnlCount));//15
				measureList.add(new Double(failureCndtnlCount));//16
			}
			if(isDebugOn) System.out.println("["+entity+"] measureList "+measureList);

			// Reached only when no exception occurred, so one poll adds at most one measure list.
			addNewMeasure(measureList);
		}
		catch(Exception e){
			String strToLog = com.eg.EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", strToLog);
		}
	}



	/**
	 * Cuts the fraction down to three digits and keeps the text from the "Z" on, so ".1234567Z"
	 * becomes ".123Z", then returns epoch milliseconds. Because 'Z' is quoted as a literal and no
	 * time zone is set, the text is read in the JVM's default time zone. A parse failure ends in
	 * the outer catch with -1.
	 */
	private long convertTimeToLong(String time) {
		long ts = 0;
		try{
			String tempString1 = time.substring(0, time.lastIndexOf(".")+4);
			String tempString2 = time.substring(time.indexOf("Z"));
			time = tempString1 + tempString2;
			if(time == null) return ts;
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			Date date = null;
			try{
				date = formatter.parse(time);
			}catch(Exception e){
				e.printStackTrace();
			}
			ts = date.getTime();
		}catch(Exception e){
			System.out.println(e);
			ts = -1;
		}
		return ts;
	}

	
	/**
	 * Splits the response into JSON pages with collectPaginatedData and reads only tables named
	 * PrimaryResult. Each row with at least 25 columns and a non-empty correlation and principal
	 * id becomes one separator-joined line. workSpcURL is the key for the saved time; workSpcURLID
	 * is the base URL that may become the selected workspace.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList parseWvdQueryOutput(String agentErrOutput, String workSpcURL, String workSpcURLID) {
				
		ArrayList parsedList = new ArrayList();
		// Makes sure the saved time is written at most once for each call, even when several pages
		// or tables return rows.
		int isUniqueTimeSaved = 0;
		try {
			ArrayList strJsonList = collectPaginatedData(agentErrOutput, "ARM");

			int strJsonListSize = strJsonList.size();
			for(int i=0; i<strJsonListSize; i++){
				String strJson = (String)strJsonList.get(i);
				if(strJson==null || strJson.trim().length()==0){
					continue;
				}
				JsonObject rootObject = getParsedJsonObject(strJson.trim());
				if(rootObject == null || !rootObject.has("tables")){
					continue;
				}
				JsonArray tablesArray = (JsonArray)rootObject.get("tables"); 

				if(tablesArray == null || tablesArray.size() == 0){
					continue;
				}

				int tablesArraySize = tablesArray.size();				
				for(int j=0;j<tablesArraySize;j++){
					JsonObject tempObj = (JsonObject)tablesArray.get(j);
					if(tempObj == null || !tempObj.has("name")){
						continue;
					}
					// The name is read as JSON text, so its quotes are stripped before the
					// comparison.
					String tableName = tempObj.get("name").toString(); tableName = replace(tableName,"\"", "");
					if(tableName == null || !tableName.trim().equalsIgnoreCase("PrimaryResult")){
						continue;
					}
					JsonArray columnsArray = (JsonArray)tempObj.get("columns"); 
					if(columnsArray == null || columnsArray.size() == 0){
						continue;
					}
					JsonArray rowsArray = (JsonArray)tempObj.get("rows"); 
					if(rowsArray == null || rowsArray.size() == 0){
						continue;
					}
					// With a workspace name configured, the base URL of a workspace that returns a
					// non-empty PrimaryResult table is stored in this instance's workSpcURLID, and
					// computeMeasures skips every other base URL. "all" keeps every workspace.
					if(logAnalicWrkSpc != null)
						this.workSpcURLID = workSpcURLID;
					int rowsArraySize = rowsArray.size();
					for(int k=0;k<rowsArraySize;k++){
						JsonArray rColumnsArray = (JsonArray)rowsArray.get(k);
						// Rows shorter than the 25 projected columns are skipped, since index 24
						// is read below.
						if(rColumnsArray==null || rColumnsArray.size()< 25){
							continue;
						}
						String tenantId = rColumnsArray.get(0).toString();tenantId = replace(tenantId,"\"", "");
						// Index 1 (SourceSystem), 5 (Category) and 23 (Type) are fetched by the
						// query but never read.
						String timeGenerated = rColumnsArray.get(2).toString();timeGenerated = replace(timeGenerated,"\"", "");
						String operationName = rColumnsArray.get(3).toString();operationName = replace(operationName,"\"", "");
						String operationVersion = rColumnsArray.get(4).toString();operationVersion = replace(operationVersion,"\"", "");
						String resultType = rColumnsArray.get(6).toString();resultType = replace(resultType,"\"", "");
						String resultSignature = rColumnsArray.get(7).toString();resultSignature = replace(resultSignature,"\"", "");
						String resultDescription = rColumnsArray.get(8).toString();resultDescription = replace(resultDescription,"\"", "");
						String durationMs = rColumnsArray.get(9).toString();durationMs = replace(durationMs,"\"", "");
						String correlationId = rColumnsArray.get(10).toString();correlationId = replace(correlationId,"\"", "");
						String identity = rColumnsArray.get(11).toString();identity = replace(identity,"\"", "");
						String resourceGroup = rColumnsArray.get(12).toString();resourceGroup = replace(resourceGroup,"\"", "");
						String level = rColumnsArray.get(13).toString();level = replace(level,"\"", "");
						String location = rColumnsArray.get(14).toString();location = replace(location,"\"", "");
						String appId = rColumnsArray.get(15).toString();appId = replace(appId,"\"", "");
						String id = rColumnsArray.get(16).toString();id = replace(id,"\"", "");
						String ipAddress = rColumnsArray.get(17).toString();ipAddress = replace(ipAddress,"\"", "");
						// kept with its quotes; parsed as JSON by getLocationDetailLine
						String locationDetails = rColumnsArray.get(18).toString();
						String resourceName = rColumnsArray.get(19).toString();resourceName = replace(resourceName,"\"", "");
						String resourceIdentity = rColumnsArray.get(20).toString();resourceIdentity = replace(resourceIdentity,"\"", "");
						String servicePrincipalId = rColumnsArray.get(21).toString();servicePrincipalId = replace(servicePrincipalId,"\"", "");
						String servicePrincipalName = rColumnsArray.get(22).toString();servicePrincipalName = replace(servicePrincipalName,"\"", "");
						String conditionalAccessStatus = rColumnsArray.get(24).toString();conditionalAccessStatus = replace(conditionalAccessStatus,"\"", "");

						// Rows without a correlation id or principal id are dropped before the
						// saved-time step. If the newest row of a table is dropped, that table
						// saves no time.
						if( correlationId == null || correlationId.trim().length()==0 || servicePrincipalId == null || servicePrincipalId.trim().length()==0){
							continue;
						}

						// Rows arrive newest first, so row 0 holds the newest TimeGenerated.
						// Storing it makes the next poll of this URL ask only for later rows.
						if(k==0 && isUniqueTimeSaved==0){
							lastGeneratedTimeHash.put(reportingName+":"+workSpcURL, timeGenerated);
							isUniqueTimeSaved = 1;
						}

						// Coordinates stay empty and Location keeps its column value unless the
						// location details split into at least two parts.
						String geoCoordinates = "";

						// On success this yields "country,state,city" plus the separator plus
						// "lat,long", so location is replaced by the joined place text.
						String locationDetailsOutPut = getLocationDetailLine(locationDetails);
						if(locationDetailsOutPut != null){
							ArrayList locationDetailsList = myTokenizer(locationDetailsOutPut,"~!~");
							if(locationDetailsList != null && locationDetailsList.size()>=2){
								location = (String)locationDetailsList.get(0);
								geoCoordinates = (String)locationDetailsList.get(1);
							}
						}
						// The field order here is the index order computeMeasures reads (0 tenant
						// through 21 conditional-access status), so both must change together.
						parsedList.add(tenantId + separator+ timeGenerated + separator+ operationName + separator + operationVersion + separator
								+ resultType + separator + resultSignature + separator + resultDescription + 
								separator + durationMs + separator + correlationId + separator + identity + 
								separator + resourceGroup + separator + level + separator + location + separator + appId + separator + id + separator + ipAddress + separator + geoCoordinates + separator + resourceName + 
								separator + resourceIdentity + separator + servicePrincipalId + separator + servicePrincipalName + separator + conditionalAccessStatus );
					}

				}
			}
		}catch(Exception ex){
			String strEx = com.eg.EgInstallInfo.getStackTraceAsString(ex);
			logToErrorFile(entity, "Error", strEx);				
		}
		if(isDebugOn) System.out.println("[AzrEVDDiagTest] parsedList --->"+parsedList);
		return parsedList;
	}

	/**
	 * Strips the outer quotes and every backslash from the JSON-encoded column, parses it, and
	 * needs a "city" member. With city X, state Y, countryOrRegion Z and coordinates 1.5 and 2.5,
	 * it returns "Z,Y,X~!~1.5,2.5". A missing state or country throws and is caught, and the
	 * method then returns "".
	 */
	private String getLocationDetailLine( String locationDet){
		String ret = "";
		try{
			// Only a leading quote is checked, but the last character is removed as well, on the
			// assumption that the value is quoted at both ends.
			if( locationDet.startsWith("\"") ){
				locationDet = locationDet.substring(1, locationDet.length()-1);
			}
			locationDet = replace(locationDet,"\\","");
			JsonParser parser = new JsonParser();
			JsonObject rootObject = (JsonObject)parser.parse(locationDet);
			if(rootObject == null){
				return ret;
			}
			if(!rootObject.has("city")){
				return ret;
			}
			
			String city = rootObject.get("city").toString();city = replace(city,"\"","");
			String state = rootObject.get("state").toString();state = replace(state,"\"","");
			String country = rootObject.get("countryOrRegion").toString();country = replace(country,"\"","");			

			JsonElement geoCoordinatesEle = rootObject.get("geoCoordinates");
			String geoCoordinates = "";
			if( geoCoordinatesEle!=null && geoCoordinatesEle.isJsonObject() ){
				JsonObject geoCoordinatesObj = geoCoordinatesEle.getAsJsonObject();										
				if( geoCoordinatesObj != null ){
					String latitude = geoCoordinatesObj.get("latitude").toString();latitude = replace(latitude,"\"","");
					String longitude = geoCoordinatesObj.get("longitude").toString();longitude = replace(longitude,"\"","");
					geoCoordinates = latitude+","+longitude;
				}
			}
			ret = country+","+state+","+city+separator+geoCoordinates;
		}catch(Exception ex){
			ex.printStackTrace();
		}				
		return ret;		
	}

	/**
	 * Runs a single poll with the command-line arguments as the init arguments and an empty
	 * details hash.
	 */
	public static void main(String[] args) {
		AzrSrvcPrncplTest test = new AzrSrvcPrncplTest(args);		
		test.computeMeasures(new Hashtable());

	}
	
	/**
	 * Returns the trimmed "name" of each entry in the "value" array that has an "id" member.
	 * Entries without a name are left out, and any exception gives the list collected up to that
	 * point.
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	private ArrayList parseJsonOut0( String httpOut ) {

		ArrayList retList = new ArrayList();
		try{
			JsonObject rootObject = getParsedJsonObject( httpOut );
			JsonArray jsonArr = (JsonArray)rootObject.get("value"); 
			if(jsonArr == null || jsonArr.size()==0){
				if(isDebugOn) System.out.println("["+entity+"] jsonArr object is null. So return empty list");
				return retList;
			}
			int size = jsonArr.size();

			for(int i=0; i<size; i++){
				JsonObject tempObj = (JsonObject)jsonArr.get(i);

				if(tempObj == null || !tempObj.has("id")){
					continue;
				}

				String eventHubName = "";
				if(tempObj.has("name")){
					eventHubName = tempObj.get("name").toString(); eventHubName = replace(eventHubName,"\"", "");
				}


				if(eventHubName == null || eventHubName.length()==0){
					continue;
				}else{
					eventHubName = eventHubName.trim();
				}

				retList.add(eventHubName);
			}

		}catch(Exception ex){
			if(isDebugOn) System.out.println("["+entity+"] parseJsonOut0(-) Exception occured "+ex);
			String strEx = com.eg.EgInstallInfo.getStackTraceAsString(ex);
			logToErrorFile( "ERROR", entity, strEx);				
		}
		if(isDebugOn) System.out.println("["+entity+"] parseJsonOut0 list: "+retList);
		return retList;
	}

	/**
	 * Fetches the plain-text error page for a sign-in error code and takes the text of the table
	 * cell after the Message label and after the Remediation label. computeMeasures uses these as
	 * the signature and the description.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList parseWvdresyOutput(int errorCode) {
		ArrayList rList = new ArrayList();
		try {
			String getMessageOutput = "https://login.microsoftonline.com/error?code="+errorCode;
			String message = "";
			String remediationDesc = "";
			String outputString = executeHttpCmdForPlain(getMessageOutput);
			if (isDebugOn){
				System.out.println("[AzrNonIntrctTest] outputString --->"+outputString);
			}
				
			// 15 + 1 is the length of "<td>Message</td>", so the text kept starts right after that
			// label.
			int index = outputString.indexOf("<td>Message</td>") + 15 + 1;
			String messageStr = outputString.substring(index);
			// offset 3 leaves the closing '>' of "<td>", which is stripped below
			index = messageStr.indexOf("<td>") + 3;
			int endIndex = messageStr.indexOf("</td>");
			message = messageStr.substring(index, endIndex);	
			// Removes the '>' left over from the offset of 3 used above.
			if(message.startsWith(">") && message.startsWith(">")){
				message = message.substring(1);
			}

			// The search runs on the text after the Message label, so the Remediation cell is
			// looked for only after the message.
			index = messageStr.indexOf("<td>Remediation</td>") + 15 + 1;
			messageStr = messageStr.substring(index);
			index = messageStr.indexOf("<td>") + 3;
			endIndex = messageStr.indexOf("</td>");
			remediationDesc = messageStr.substring(index, endIndex);	
			if(remediationDesc.startsWith(">") && remediationDesc.startsWith(">")){
				remediationDesc = remediationDesc.substring(1);
			}

			// The order is fixed: index 0 is the message and index 1 the remediation, and the
			// caller reads them at those positions.
			rList.add( new String( message ) );
			rList.add( new String( remediationDesc ) );

		} catch ( Exception ex ) {
			ex.printStackTrace();
		}		
		// Returns the message and remediation on success. On any failure the list is empty, and
		// the caller keeps the row's own text.
		return rList;
	}


}
