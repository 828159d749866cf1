/*
 * Polls managed-identity sign-in records from Log Analytics workspaces and turns each poll into
 * one row of numeric measures. computeMeasures authenticates through inherited helpers, walks the
 * workspace table list for this instance's reportingName, and posts a query for rows newer than
 * the time stored from the previous poll. parseWvdQueryOutput flattens each returned row into a
 * separator-joined string and stores the newest TimeGenerated in the static lastGeneratedTimeHash.
 * computeMeasures splits those strings, sorts each sign-in into success or failure lists and
 * per-key count tables, drops keys seen fewer than attemptsLimit times, and hands the counts and a
 * failure percentage to addNewMeasure. The list and table fields are rebuilt at the start of every
 * computeMeasures call and in freeTest, so they hold only the latest poll.
 */
import com.eg.EgInstallInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.entity.StringEntity;

/**
 * Uses these inherited members: reportingName, wrkspcDetailHash, measureCount, entity, isDebugOn
 * and the HTTP, JSON and tokenizing helpers. Its own fields are per-poll accumulators, except the
 * static time table and the remembered workspace URL.
 */
public class AzrMngdIdntyTest extends AzureARMTestBase {
	/**
	 * Joins fields in the row strings that parseWvdQueryOutput builds and computeMeasures splits
	 * with myTokenizer. Both sides must use the same value. getLocationDetailLine and its caller
	 * spell the same string as a literal, so keep those in step too.
	 */
	private final String separator = "~!~";
	/**
	 * Holds one 16-field string per successful sign-in. Only its size is reported, as
	 * successCount.
	 */
	public ArrayList successSignInList = new ArrayList();
	/**
	 * Holds one 16-field string per failed sign-in, with the real result code and text. Only its
	 * size is reported, as failureCount.
	 */
	public ArrayList failureSignInList = new ArrayList();
	/**
	 * Maps each IP address seen in a successful sign-in to an Integer count. After pruning below
	 * attemptsLimit, the number of keys left becomes a measure. The four tables that follow do the
	 * same for location, app id, service principal name and resource display name.
	 */
	public Hashtable uniqueIpAddressHash = new Hashtable();
	public Hashtable uniqueLocationHash = new Hashtable();
	public Hashtable uniqueAppIdHash = new Hashtable();
	public Hashtable uniqueSrvcPrncplHash = new Hashtable();
	public Hashtable uniqueResrcNameHash = new Hashtable();
	
	/**
	 * Failure counterparts of the five success count tables. They are filled only for rows whose
	 * result code is non-zero, and they are pruned by the same attemptsLimit.
	 */
	public Hashtable failureUniqueIpAddressHash = new Hashtable();
	public Hashtable failureUniqueLocationHash = new Hashtable();
	public Hashtable failureUniqueAppIdHash = new Hashtable();
	public Hashtable failureUniqueSrvcPrncplHash = new Hashtable();
	public Hashtable failureUniqueResrcNameHash = new Hashtable();
	
	/**
	 * Becomes true only when Successful_Signin_DD is "true" or "yes", in any case.
	 */
	public boolean isSuccessDDEnabled = false;
	/**
	 * Minimum number of sign-ins a key needs to stay in a count table. The default of 5 also
	 * applies when No_of_attempts is empty or not an integer.
	 */
	private int attemptsLimit = 5;
	/**
	 * When true, the query window is a fixed 10 minutes instead of the stored last time.
	 */
	private boolean isFirstTime = false;
	/**
	 * Static, so every instance in the JVM shares it and freeTest does not clear it. The key is
	 * reportingName + ":" + the full query URL. The value is the raw TimeGenerated of the newest
	 * row from the previous poll.
	 */
	public static Hashtable lastGeneratedTimeHash = new Hashtable();
	public Hashtable connStatusHash = new Hashtable();
	/**
	 * Lowercased workspace name from Managed_identity_workspace_name. It is null when the
	 * parameter is empty or "all". The lookup uses containsKey, which matches exactly, so only a
	 * lowercase key in a workspace table can match it.
	 */
	private String logAnalicWrkSpc = null;
	/**
	 * This instance's URL of the configured workspace. Once set, the loop in computeMeasures skips
	 * every other workspace URL.
	 */
	private String workSpcURLID = null;
	/**
	 * The NotApplied and Success lists store correlation ids, and the Failure list stores full
	 * failure rows. Only their sizes become measures.
	 */
	ArrayList notAppliedCndtnlAccList = new ArrayList();
	ArrayList successCndtnlAccList = new ArrayList();
	ArrayList failureCndtnlAccList = new ArrayList();
	
	/**
	 * Reads the test parameters once. Parameters that are missing or cannot be used leave the
	 * field defaults in place.
	 */
	public AzrMngdIdntyTest(String[] args) {
    	super(args);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
        
        String tentStatus = getValueForParam("Successful_Signin_DD");
        if(tentStatus != null && tentStatus.trim().length() > 0){
        	tentStatus = tentStatus.trim();
        	if(tentStatus.equalsIgnoreCase("true") || tentStatus.equalsIgnoreCase("yes") ){
        		isSuccessDDEnabled = true;
        	}
        }
        
        // Example: "10" sets the limit to 10; "ten" falls back to 5; a blank value keeps the
        // default of 5.
        String attemptsStr = getValueForParam("No_of_attempts");
        
        if(attemptsStr != null && attemptsStr.trim().length() > 0){
        	try{
        		attemptsLimit = Integer.parseInt(attemptsStr.trim());
        	}catch(NumberFormatException nfe) {
        		attemptsLimit = 5;
        	}
        }
        String value = getValueForParam("Managed_identity_workspace_name");
		if (value != null && value.trim().length() > 0) {
			// "all" in any case leaves logAnalicWrkSpc null, which turns workspace filtering off.
			if (!value.equalsIgnoreCase("all")) {
				logAnalicWrkSpc = value.toLowerCase();
			}
		}
        
    }
	
	@Override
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
    
    public void computeMeasures(Hashtable hashtable) {
    	// Fresh collections make every count describe only this poll. Without this, the list sizes
    	// and table counts would keep growing from call to call.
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
    	
		// Any exception in the steps below is logged, and addNewMeasure is then skipped, so that
		// poll reports nothing.
		try{
			// The order matters: ARM authentication and common data come first, then the Log
			// Analytics token, then the workspace list. wrkspcDetailHash is read right after these
			// calls.
			getAuthendication();
			collectCommonData();
			getAuthendicationForLogAnalytics();
			getWorkSpaceList(true);

			// With no workspace data the method returns before addNewMeasure, so no measures are
			// added for this poll.
			if (wrkspcDetailHash == null || wrkspcDetailHash.size() == 0) {
				return;
			}

			// Each element is a table that maps a workspace name to the workspace URL used below
			// as the query base.
			ArrayList wrkspcList = (ArrayList) wrkspcDetailHash.get(reportingName);
			if (wrkspcList == null || wrkspcList.size() == 0) {
				return;
			}

			int size = wrkspcList.size();
			Hashtable wrkspcHashtable = null;
			for (int i = 0; i < size; i++) {
				wrkspcHashtable = (Hashtable) wrkspcList.get(i);
				if (wrkspcHashtable == null || wrkspcHashtable.size() == 0) {
					continue;
				}
				// When the configured name is a key of this table, its URL is remembered in
				// workSpcURLID. It stays set for later tables and later polls.
				if (logAnalicWrkSpc != null && logAnalicWrkSpc.trim().length() > 0) {
					if (wrkspcHashtable.containsKey(logAnalicWrkSpc)) {
						workSpcURLID = (String) wrkspcHashtable.get(logAnalicWrkSpc);
					}
				}

				Enumeration enumKeys = wrkspcHashtable.keys();
				while (enumKeys.hasMoreElements()) {
					String key = (String) enumKeys.nextElement();
					if (key == null || key.trim().length() == 0) {
						continue;
					}
					// The value is looked up with the trimmed key, so a key stored with
					// surrounding spaces yields null and is skipped.
					String urlId = (String) wrkspcHashtable.get(key.trim());
					if (urlId == null || urlId.trim().length() == 0) {
						continue;
					}
					// Skips every workspace except the selected one.
					// workSpcURLID stays null when no workspace name is configured.
					if (workSpcURLID != null && !workSpcURLID.equalsIgnoreCase(urlId)) {
						continue;
					}
					// The query endpoint is the trimmed URL plus "/query" and an api-version
					// parameter. That full string is also part of the lastGeneratedTimeHash key.
					String workspaceUrl = urlId.trim();
					workspaceUrl += "/query" + "?api-version=2017-10-01";
					if (isDebugOn) {
						System.out.println("[" + entity + "] workspaceUrl: " + workspaceUrl);
					}
					// With a stored time, the query asks for rows strictly later than it, so the
					// newest row of the last poll is not fetched again. With no stored time, such
					// as the first poll of a workspace, it looks back 5 minutes.
					String timerangeStr = "";
					if (isFirstTime) {
						timerangeStr = "ago(10m)";
					} else {
						timerangeStr = (String) lastGeneratedTimeHash.get(reportingName + ":" + workspaceUrl);
						if (timerangeStr != null && timerangeStr.trim().length() > 0) {
							timerangeStr = "todatetime('" + timerangeStr + "')";
						} else {
							timerangeStr = "ago(5m)";
						}
					}
					// The projected column order fixes the indexes that parseWvdQueryOutput reads.
					// There are 25 columns: TenantId is 0, TimeGenerated 2, ResultType 6,
					// CorrelationId 10, LocationDetails 18, ServicePrincipalId 21 and
					// ConditionalAccessStatus 24. SourceSystem, Category and Type are fetched but
					// not read. Descending order puts the newest row first.
					StringEntity stringEntity = new StringEntity("{ \"query\" : \" AADManagedIdentitySignInLogs | where TimeGenerated > " + timerangeStr + " | order by TimeGenerated desc | project TenantId,SourceSystem,TimeGenerated,OperationName,OperationVersion,Category,ResultType,ResultSignature,ResultDescription,DurationMs,CorrelationId,Identity,ResourceGroup,Level,Location,AppId,Id,IPAddress,LocationDetails,ResourceDisplayName,ResourceIdentity,ServicePrincipalId,ServicePrincipalName,Type,ConditionalAccessStatus\"}");
					
					String srvcPrncplOutput = executeHttpCmdForWVD(workspaceUrl, stringEntity);
					if (isDebugOn) {
						System.out.println("[AzrMngdIdntyTest] srvcPrncplOutput --->" + srvcPrncplOutput);
					}
					// An empty response skips only this workspace; the other workspaces are still
					// queried.
					if (srvcPrncplOutput == null || srvcPrncplOutput.trim().length() == 0) {
						continue;
					}

					// Each element is a 22-field string. Rows that lack a correlation id or a
					// service principal id were already dropped.
					ArrayList tempList = parseWvdQueryOutput(srvcPrncplOutput, workspaceUrl, urlId);

					if (tempList == null || tempList.size() == 0) {
						continue;
					}

					int size00 = tempList.size();
					for (int i2 = 0; i2 < size00; i2++) {
						String temp00 = (String) tempList.get(i2);
						if (temp00 == null || temp00.trim().length() == 0) {
							continue;
						}
						
						// Field positions follow the string built in parseWvdQueryOutput. Index 16
						// holds the "latitude,longitude" text, so the variable locationDetails
						// below carries coordinates, not the raw details JSON.
						ArrayList li = myTokenizer(temp00.trim(), separator);
						if(li == null || li.size() < 22 ){
							continue;
						} 
						
						String tenantId = replace(li.get(0).toString().toString(), "\"","");
						String signInTime = replace(li.get(1).toString(), "\"","");
						String operationName = replace( li.get(2).toString(),"\"","");
						String operationVersion = replace( li.get(3).toString(),"\"","");
						String resultType = replace( li.get(4).toString(),"\"","");
						String resultSignature = replace( li.get(5).toString(),"\"","");
						String resultDescription = replace( li.get(6).toString(),"\"","");
						String durationMs = replace( li.get(7).toString(),"\"","");
						String correlationId = replace( li.get(8).toString(),"\"","");
						String identity = replace( li.get(9).toString(),"\"","");
						String resourceGroup = replace( li.get(10).toString(),"\"","");
						String level = replace( li.get(11).toString(),"\"","");
						String location = replace( li.get(12).toString(),"\"","");
						String appId = replace( li.get(13).toString(),"\"","");
						String id = replace( li.get(14).toString(),"\"","");
						String ipAddress = replace( li.get(15).toString(),"\"","");
						String locationDetails = replace( li.get(16).toString(),"\"","");
						String resourceDisplayName = replace( li.get(17).toString(),"\"","");
						String resourceIdentity = replace( li.get(18).toString(),"\"","");
						String servicePrincipalId = replace( li.get(19).toString(),"\"","");
						String servicePrincipalName = replace( li.get(20).toString(),"\"","");
						String ConditionalAccessStatus = replace( li.get(21).toString(),"\"","");
						
						// Blank IPs become "UnKnown", so all such sign-ins share one key in the IP
						// count tables.
						if(ipAddress == null || ipAddress.trim().length() == 0 ){
							ipAddress = "UnKnown";
						}
						// Location is normally "country,state,city" from getLocationDetailLine. It
						// is ",," when all three parts are empty. Values shorter than 2 characters
						// are also folded into "UnKnown".
						if(location.equals(",,") || location.trim().length() < 2 ){
							location ="UnKnown";
						}
						
						// The converted time is what goes into every row string below.
						if(signInTime != null && signInTime.trim().length() > 0){
							signInTime = getManagerTime(signInTime);
						}
						
						// Zero means success. Any other code marks a failed sign-in.
						int resultTypeCode = Integer.parseInt(resultType);
						if(resultTypeCode != 0){
							// Generic signature or description text is replaced by the Message and
							// Remediation text looked up for the error code. If that lookup yields
							// fewer than two values, the row keeps its own text.
							if(resultDescription.equalsIgnoreCase("Other") || resultSignature.equalsIgnoreCase("None")){
								ArrayList errList = parseWvdresyOutput( resultTypeCode);
								if( errList != null && errList.size() >= 2){
									resultSignature = (String )errList.get(0);
									resultDescription = (String )errList.get(1);
								}
							}
						}
						
						// Failure rows have 16 fields: time, principal id and name, IP, location,
						// coordinates, app id, resource name, result code, signature, description,
						// duration, correlation id, level, id and resource identity.
						String failureSigIn = signInTime + separator + servicePrincipalId + separator + servicePrincipalName + separator + ipAddress + separator 
										+ location+ separator + locationDetails + separator + appId + separator + resourceDisplayName + separator + resultType + separator + resultSignature
										+ separator + resultDescription + separator + durationMs + separator + correlationId + separator + level + separator + id
										+ separator + resourceIdentity;
						
						// Same layout as the failure row, but "-5" fills the result code,
						// signature and description positions.
						String successSigIn = signInTime + separator + servicePrincipalId + separator + servicePrincipalName + separator + ipAddress + separator 
								+ location+ separator + locationDetails + separator + appId + separator + resourceDisplayName + separator + "-5" + separator + "-5"
								+ separator + "-5" + separator + durationMs + separator + correlationId + separator + level + separator + id
								+ separator + resourceIdentity;
						
						// Same text as failureSigIn. It is stored in the conditional-access
						// failure list.
						String failureRows = signInTime + separator + servicePrincipalId + separator + servicePrincipalName + separator + ipAddress + separator 
								+ location+ separator + locationDetails + separator + appId + separator + resourceDisplayName + separator + resultType + separator + resultSignature
								+ separator + resultDescription + separator + durationMs + separator + correlationId + separator + level + separator + id
								+ separator + resourceIdentity;
						
				
						
						// The status is compared without regard to case. Any other status value is
						// counted in none of the three lists.
						if(ConditionalAccessStatus != null && ConditionalAccessStatus.trim().length() >0){
							if(ConditionalAccessStatus.equalsIgnoreCase("NotApplied")){
								notAppliedCndtnlAccList.add(correlationId);
							}else if(ConditionalAccessStatus.equalsIgnoreCase("Success")){
								successCndtnlAccList.add(correlationId);
							}else if(ConditionalAccessStatus.equalsIgnoreCase("Failure")){
								failureCndtnlAccList.add(failureRows);
							}
						}
						
						// A row with an empty resultType is counted in no list and no table.
						if (resultType != null && resultType.trim().length() != 0) {
							int intError = 0;
							try {
								intError = Integer.parseInt(resultType);
							} catch (Exception e) {
							}
							if (intError == 0) {
								successSignInList.add(successSigIn);
							} else {
								failureSignInList.add(failureSigIn);
							}
							
							
							// Each key's count goes up by one per sign-in. Example: three
							// successful sign-ins from one IP leave that IP mapped to 3.
							if(intError == 0){
								Integer temp0 = (Integer) uniqueIpAddressHash.get(ipAddress);
								if (temp0 == null) {
									temp0 = new Integer(0);
								}
								int totalUserCount = temp0.intValue() + 1;
								uniqueIpAddressHash.put(ipAddress, new Integer(totalUserCount));
								
								
								Integer temp11 = (Integer) uniqueLocationHash.get(location);
								if (temp11 == null) {
									temp11 = new Integer(0);
								}
								totalUserCount = temp11.intValue() + 1;
								uniqueLocationHash.put(location, new Integer(totalUserCount));
								
								Integer temp22 = (Integer) uniqueAppIdHash.get(appId);
								if (temp22 == null) {
									temp22 = new Integer(0);
								}
								totalUserCount = temp22.intValue() + 1;
								uniqueAppIdHash.put(appId, new Integer(totalUserCount));
								
								Integer temp33 = (Integer) uniqueSrvcPrncplHash.get(servicePrincipalName);								
								if (temp33 == null) {
									temp33 = new Integer(0);
								}
								totalUserCount = temp33.intValue() + 1;
								uniqueSrvcPrncplHash.put(servicePrincipalName, new Integer(totalUserCount));
								
								Integer temp44 = (Integer) uniqueResrcNameHash.get(resourceDisplayName);
								if (temp44 == null) {
									temp44 = new Integer(0);
								}
								totalUserCount = temp44.intValue() + 1;
								uniqueResrcNameHash.put(resourceDisplayName, new Integer(totalUserCount));
							}else{
								Integer temp01 = (Integer) failureUniqueIpAddressHash.get(ipAddress);
								if (temp01 == null) {
									temp01 = new Integer(0);
								}
								int totalUserCount = temp01.intValue() + 1;
								failureUniqueIpAddressHash.put(ipAddress, new Integer(totalUserCount));
								
								
								Integer temp12 = (Integer) failureUniqueLocationHash.get(location);
								if (temp12 == null) {
									temp12 = new Integer(0);
								}
								totalUserCount = temp12.intValue() + 1;
								failureUniqueLocationHash.put(location, new Integer(totalUserCount));
								
								Integer temp23 = (Integer) failureUniqueAppIdHash.get(appId);
								if (temp23 == null) {
									temp23 = new Integer(0);
								}
								totalUserCount = temp23.intValue() + 1;
								failureUniqueAppIdHash.put(appId, new Integer(totalUserCount));
								
								Integer temp34 = (Integer) failureUniqueSrvcPrncplHash.get(servicePrincipalName);
								if (temp34 == null) {
									temp34 = new Integer(0);
								}
								totalUserCount = temp34.intValue() + 1;
								failureUniqueSrvcPrncplHash.put(servicePrincipalName, new Integer(totalUserCount));
								
								Integer temp45 = (Integer) failureUniqueResrcNameHash.get(resourceDisplayName);
								if (temp45 == null) {
									temp45= new Integer(0);
								}
								totalUserCount = temp45.intValue() + 1;
								failureUniqueResrcNameHash.put(resourceDisplayName, new Integer(totalUserCount));
							}
						}
					}
				}
			}
			
			if(isDebugOn){
				System.out.println("[" + entity  + "] uniqueIpAddressHash " + uniqueIpAddressHash);
				System.out.println("[" + entity  + "] uniqueLocationHash " + uniqueLocationHash);
				System.out.println("[" + entity  + "] uniqueSrvcPrncplHash " + uniqueSrvcPrncplHash);
				System.out.println("[" + entity  + "] uniqueAppIdHash " + uniqueAppIdHash);
				System.out.println("[" + entity  + "] uniqueResrcNameHash " + uniqueResrcNameHash);		
				
				System.out.println("[" + entity  + "] successSignInList " + successSignInList);
				System.out.println("[" + entity  + "] failureSignInList " + failureSignInList);
				
				
				System.out.println("[" + entity  + "] uniqueIpAddressHash " + failureUniqueIpAddressHash);
				System.out.println("[" + entity  + "] uniqueLocationHash " + failureUniqueLocationHash);
				System.out.println("[" + entity  + "] uniqueSrvcPrncplHash " + failureUniqueSrvcPrncplHash);
				System.out.println("[" + entity  + "] uniqueAppIdHash " + failureUniqueAppIdHash);
				System.out.println("[" + entity  + "] uniqueResrcNameHash " + failureUniqueResrcNameHash);							
			}
			
			// Only entries seen at least attemptsLimit times are kept
			Enumeration enumUniqueIpAddressHash = uniqueIpAddressHash.keys();
			Enumeration enumUniqueLocationHash = uniqueLocationHash.keys();
			Enumeration enumUniqueSrvcPrncplHash = uniqueSrvcPrncplHash.keys();
			Enumeration enumuniqueAppIdHash = uniqueAppIdHash.keys();
			Enumeration enumuniqueResrcNameHash = uniqueResrcNameHash.keys();
			
			Enumeration failureEnumUniqueIpAddressHash = failureUniqueIpAddressHash.keys();
			Enumeration failureEnumUniqueLocationHash = failureUniqueLocationHash.keys();
			Enumeration failureEnumUniqueSrvcPrncplHash = failureUniqueSrvcPrncplHash.keys();
			Enumeration failureEnumuniqueAppIdHash = failureUniqueAppIdHash.keys();
			Enumeration failureEnumuniqueResrcNameHash = failureUniqueResrcNameHash.keys();
			
			// With attemptsLimit 5, a key counted 4 times is removed and one counted 5 times
			// stays. Blank keys, such as an empty app id, are never removed whatever their count.
			while (enumUniqueIpAddressHash.hasMoreElements()) {
				String temp = (String) enumUniqueIpAddressHash.nextElement();
				if(temp != null && temp.trim().length() != 0){
					Integer temp00 = (Integer)uniqueIpAddressHash.get(temp);
					if(temp00 != null && temp00.intValue() < attemptsLimit ){
						uniqueIpAddressHash.remove(temp);
					}
				}
			}
			
			while (enumUniqueLocationHash.hasMoreElements()) {
				String temp = (String) enumUniqueLocationHash.nextElement();
				if(temp != null && temp.trim().length() != 0){
					Integer temp00 = (Integer)uniqueLocationHash.get(temp);
					if(temp00 != null && temp00.intValue() < attemptsLimit ){
						uniqueLocationHash.remove(temp);
					}
				}
			}
			
			while (enumUniqueSrvcPrncplHash.hasMoreElements()) {
				String temp = (String) enumUniqueSrvcPrncplHash.nextElement();
				if(temp != null && temp.trim().length() != 0){
					Integer temp00 = (Integer)uniqueSrvcPrncplHash.get(temp);
					if(temp00 != null && temp00.intValue() < attemptsLimit ){
						uniqueSrvcPrncplHash.remove(temp);
					}
				}
			}
			
			while (enumuniqueAppIdHash.hasMoreElements()) {
				String temp = (String) enumuniqueAppIdHash.nextElement();
				if(temp != null && temp.trim().length() != 0){
					Integer temp00 = (Integer)uniqueAppIdHash.get(temp);
					if(temp00 != null && temp00.intValue() < attemptsLimit ){
						uniqueAppIdHash.remove(temp);
					}
				}
			}
			
			while (enumuniqueResrcNameHash.hasMoreElements()) {
				String temp = (String) enumuniqueResrcNameHash.nextElement();
				if(temp != null && temp.trim().length() != 0){
					Integer temp00 = (Integer)uniqueResrcNameHash.get(temp);
					if(temp00 != null && temp00.intValue() < attemptsLimit ){
						uniqueResrcNameHash.remove(temp);
					}
				}
			}
			
			
			// Failure tables are pruned with the same limit, so a rarely failing IP does not add
			// to the unique failure counts.
			while (failureEnumUniqueIpAddressHash.hasMoreElements()) {
				String temp = (String) failureEnumUniqueIpAddressHash.nextElement();
				if(temp != null && temp.trim().length() != 0){
					Integer temp00 = (Integer)failureUniqueIpAddressHash.get(temp);
					if(temp00 != null && temp00.intValue() < attemptsLimit ){
						failureUniqueIpAddressHash.remove(temp);
					}
				}
			}
			
			while (failureEnumUniqueLocationHash.hasMoreElements()) {
				String temp = (String) failureEnumUniqueLocationHash.nextElement();
				if(temp != null && temp.trim().length() != 0){
					Integer temp00 = (Integer)failureUniqueLocationHash.get(temp);
					if(temp00 != null && temp00.intValue() < attemptsLimit ){
						failureUniqueLocationHash.remove(temp);
					}
				}
			}
			
			while (failureEnumUniqueSrvcPrncplHash.hasMoreElements()) {
				String temp = (String) failureEnumUniqueSrvcPrncplHash.nextElement();
				if(temp != null && temp.trim().length() != 0){
					Integer temp00 = (Integer)failureUniqueSrvcPrncplHash.get(temp);
					if(temp != null && temp00.intValue() < attemptsLimit ){
						failureUniqueSrvcPrncplHash.remove(temp);
					}
				}
			}
			
			while (failureEnumuniqueAppIdHash.hasMoreElements()) {
				String temp = (String) failureEnumuniqueAppIdHash.nextElement();
				if(temp != null && temp.trim().length() != 0){
					Integer temp00 = (Integer)failureUniqueAppIdHash.get(temp);
					if(temp00 != null && temp00.intValue() < attemptsLimit ){
						failureUniqueAppIdHash.remove(temp);
					}
				}
			}
			
			while (failureEnumuniqueResrcNameHash.hasMoreElements()) {
				String temp = (String) failureEnumuniqueResrcNameHash.nextElement();
				if(temp != null && temp.trim().length() != 0){
					Integer temp00 = (Integer)failureUniqueResrcNameHash.get(temp);
					if(temp00 != null && temp00.intValue() < attemptsLimit ){
						failureUniqueResrcNameHash.remove(temp);
					}
				}
			}
			
			
			
			/**
			 * Initializing the measures
			 */
			double successCount = 0;
			double failureCount = 0;
			double ipAddressCount = 0;
			double serviceNameCount = 0;
			double locationNameCount = 0;
			double appCount = 0;
			double resrcIdentityCount = 0;
			
			
			double failureIpAddressCount = 0;
			double failureServiceNameCount = 0;
			double failureLocationNameCount = 0;
			double failureAppCount = 0;
			double failureResrcIdentityCount = 0;
			
			double notAppliedCount = 0;
			double NotSuccessCount = 0;
			double NotFailureCount = 0;
			
			// The conditional-access measures are plain list sizes. No pruning by attemptsLimit
			// applies to them.
			if(notAppliedCndtnlAccList != null && notAppliedCndtnlAccList.size() > 0 ){
				notAppliedCount = notAppliedCndtnlAccList.size();
			}
			if(successCndtnlAccList != null && successCndtnlAccList.size() > 0 ){
				NotSuccessCount = successCndtnlAccList.size();
			}
			if(failureCndtnlAccList != null && failureCndtnlAccList.size() > 0 ){
				NotFailureCount = failureCndtnlAccList.size();
			}
			
			if (successSignInList != null && successSignInList.size() > 0) {
				successCount = successSignInList.size();
			}
			if (failureSignInList != null && failureSignInList.size() > 0) {
				failureCount = failureSignInList.size();
			}

			
			// Each unique count is the number of keys that survived pruning, not the number of
			// sign-ins.
			if (uniqueIpAddressHash != null && uniqueIpAddressHash.size() > 0) {
				ipAddressCount = uniqueIpAddressHash.size();
			}
			if (uniqueLocationHash != null && uniqueLocationHash.size() > 0) {
				locationNameCount = uniqueLocationHash.size();
			}
			if (uniqueSrvcPrncplHash != null && uniqueSrvcPrncplHash.size() > 0) {
				serviceNameCount = uniqueSrvcPrncplHash.size();
			}
			if (uniqueAppIdHash != null && uniqueAppIdHash.size() > 0) {
				appCount = uniqueAppIdHash.size();
			}
			if (uniqueResrcNameHash != null && uniqueResrcNameHash.size() > 0) {
				resrcIdentityCount = uniqueResrcNameHash.size();
			}
			
			if (failureUniqueIpAddressHash != null && failureUniqueIpAddressHash.size() > 0) {
				failureIpAddressCount = failureUniqueIpAddressHash.size();
			}
			if (failureUniqueLocationHash != null && failureUniqueLocationHash.size() > 0) {
				failureLocationNameCount = failureUniqueLocationHash.size();
			}
			if (failureUniqueSrvcPrncplHash != null && failureUniqueSrvcPrncplHash.size() > 0) {
				failureServiceNameCount = failureUniqueSrvcPrncplHash.size();
			}
			if (failureUniqueAppIdHash != null && failureUniqueAppIdHash.size() > 0) {
				failureAppCount= failureUniqueAppIdHash.size();
			}
			if (failureUniqueResrcNameHash != null && failureUniqueResrcNameHash.size() > 0) {
				failureResrcIdentityCount = failureUniqueResrcNameHash.size();
			}
			
			// These counts are list sizes, so they cannot be negative; the checks only keep
			// totalSigninCount non-negative.
			if (successCount < 0) {
				successCount = 0;
			}
			if (failureCount < 0) {
				failureCount = 0;
			}
			double totalSigninCount = successCount + failureCount;
			// Example: 3 failures out of 12 gives 25.0. With no sign-ins this is 0.
			double failurePercentage = totalSigninCount > 0 ? (failureCount / totalSigninCount) * 100 : 0;
			// The position of each value in this list is its measure position. The first nine are:
			// total, success, failure, unique IP, location, service principal, app, resource, and
			// failure percentage.
			ArrayList measureList = new ArrayList();
			measureList.add(new Double(totalSigninCount));
			measureList.add(new Double(successCount));
			measureList.add(new Double(failureCount));
			measureList.add(new Double(ipAddressCount));
			measureList.add(new Double(locationNameCount));
			measureList.add(new Double(serviceNameCount));
			measureList.add(new Double(appCount));
			measureList.add(new Double(resrcIdentityCount));
			measureList.add(new Double(failurePercentage));
			
			// When measureCount exceeds 9, the five failure unique counts become measures 10 to
			// 14. When it exceeds 14, the NotApplied, Success and Failure conditional-access
			// counts follow as measures 15 to 17.
			if(measureCount > 9){
				measureList.add(new Double(failureIpAddressCount));
				measureList.add(new Double(failureLocationNameCount));
				measureList.add(new Double(failureServiceNameCount));
				measureList.add(new Double(failureAppCount));
				measureList.add(new Double(failureResrcIdentityCount));
			}
			if(measureCount > 14){
				measureList.add(new Double(notAppliedCount));
				measureList.add(new Double(NotSuccessCount));
				measureList.add(new Double(NotFailureCount));
			}
			
			if (isDebugOn) {
				System.out.println("[" + entity + "] measureList " + measureList);
			}
			addNewMeasure(measureList);			
		}catch (Exception e) {
			// The stack trace goes to the error log under this entity, and the method ends without
			// measures.
			String temp = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", temp);
		}
    }
     
     
 	private long convertTimeToLong(String manageTime){
 		long managerTimeln = 0;
 		try{
 			
 			int st =  manageTime.lastIndexOf(".");
 			String timeUpToMillis = manageTime.substring(0, (st+4));
 			String taTemp = manageTime.substring(manageTime.indexOf("Z"));		
 			manageTime = timeUpToMillis + "" + taTemp ;
 			if(manageTime == null){
 				return managerTimeln;
 			}
 			SimpleDateFormat sdfOutput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
 			
 			Date dState = null;
 			try {
 				dState = sdfOutput.parse(manageTime);
 			} catch (Exception e) {
 				e.printStackTrace();
 			}
 			managerTimeln = dState.getTime();
 		}
 		catch (Exception e) {   
 			System.out.println(e);   
 			managerTimeln = -1;
 		}
 		return managerTimeln;
 	}
 	
 	
 	/**
 	 * Splits the response into pages with collectPaginatedData. In each page it finds the "tables"
 	 * entry named PrimaryResult that has both columns and rows, and flattens each row of at least
 	 * 25 cells into a 22-field string. A page that fails to parse or has no tables ends the
 	 * method, and the rows gathered so far are returned. Exceptions are logged, and the partial
 	 * list is still returned.
 	 */
 	private ArrayList parseWvdQueryOutput(String output, String workspaceUrl, String urlId) {

		ArrayList ar = new ArrayList();
		// Makes sure that only one time per call is written to lastGeneratedTimeHash.
		int iCheck = 0;
		try {
			ArrayList paginatedMetaList = collectPaginatedData(output, "ARM");
			int size0 = paginatedMetaList.size();

			for (int i0 = 0; i0 < size0; i0++) {
				String tempStr0 = (String) paginatedMetaList.get(i0);
				if (tempStr0 == null || tempStr0.trim().length() == 0) {
					continue;
				}

				JsonObject obj = getParsedJsonObject(tempStr0.trim());
				if (obj == null) {
					// Returning here skips any later pages, not just this one.
					return ar;
				}

				if (!obj.has("tables")) {
					return ar;
				}
				JsonArray arr2 = (JsonArray) obj.get("tables");

				if (arr2 == null || arr2.size() == 0) {
					return ar;
				}
				int size00 = arr2.size();

				for (int i = 0; i < size00; i++) {
					JsonObject obj11 = (JsonObject) arr2.get(i);
					if (obj11 == null) {
						continue;
					}
					if (!obj11.has("name")) {
						continue;
					}

					String str12 = replace(obj11.get("name").toString(), "\"", "");

					// Only the PrimaryResult table holds the query rows; other tables are ignored.
					if (str12 == null || !str12.trim().equalsIgnoreCase("PrimaryResult")) {
						continue;
					}

					JsonArray arr211 = (JsonArray) obj11.get("columns");
					if (arr211 == null || arr211.size() == 0) {
						continue;
					}

					JsonArray arrRows = (JsonArray) obj11.get("rows");
					if (arrRows == null || arrRows.size() == 0) {
						continue;
					}
					// Records the workspace that returned rows only when a workspace name is
					// configured, so "all" keeps querying every workspace.
					if (logAnalicWrkSpc != null) {
						workSpcURLID = urlId;
					}
					int rowSize = arrRows.size();

					for (int i2 = 0; i2 < rowSize; i2++) {
						JsonArray arrs2 = (JsonArray) arrRows.get(i2);
						// Indexes below follow the projected column order, so rows with fewer than
						// 25 cells are skipped.
						if (arrs2 == null || arrs2.size() < 25) {
							continue;
						}
						String tenantId = replace(arrs2.get(0).toString(), "\"", "");
						String signInTime = replace(arrs2.get(2).toString(), "\"", "");
						String operationName = replace(arrs2.get(3).toString(), "\"", "");
						String operationVersion = replace(arrs2.get(4).toString(), "\"", "");
						String resultType = replace(arrs2.get(6).toString(), "\"", "");
						String resultSignature = replace(arrs2.get(7).toString(), "\"", "");
						String resultDescription = replace(arrs2.get(8).toString(), "\"", "");
						String durationMs = replace(arrs2.get(9).toString(), "\"", "");
						String correlationId = replace(arrs2.get(10).toString(), "\"", "");
						String identity = replace(arrs2.get(11).toString(), "\"", "");
						String resourceGroup = replace(arrs2.get(12).toString(), "\"", "");
						String level = replace(arrs2.get(13).toString(), "\"", "");
						String location = replace(arrs2.get(14).toString(), "\"", "");
						String appId = replace(arrs2.get(15).toString(), "\"", "");
						String id = replace(arrs2.get(16).toString(), "\"", "");
						String ipAddress = replace(arrs2.get(17).toString(), "\"", "");
						// Quotes are kept here because getLocationDetailLine strips the outer pair
						// itself before parsing the inner JSON.
						String locationDetails = arrs2.get(18).toString();
						String resourceDisplayName = replace(arrs2.get(19).toString(), "\"", "");
						String resourceIdentity = replace(arrs2.get(20).toString(), "\"", "");
						String servicePrincipalId = replace(arrs2.get(21).toString(), "\"", "");
						String servicePrincipalName = replace(arrs2.get(22).toString(), "\"", "");
						String conditionalAccessStatus = replace(arrs2.get(24).toString(), "\"", "");

						// Rows missing either id are dropped before they can set the stored time
						// or reach the counts.
						if (correlationId == null || correlationId.trim().length() == 0
								|| servicePrincipalId == null || servicePrincipalId.trim().length() == 0) {
							continue;
						}
						// Only a table's first row can record the time, and iCheck stops later
						// tables from overwriting it. With the descending order, the stored value
						// is the newest TimeGenerated. If that first row was dropped above, this
						// table stores nothing.
						if (i2 == 0) {
							if (iCheck == 0) {
								// The raw time text is stored, and the next poll wraps it in
								// todatetime(...) to build the query window.
								lastGeneratedTimeHash.put(reportingName + ":" + workspaceUrl, signInTime);
								iCheck = 1;
							}
						}
						
						// When the details parse, location becomes "country,state,city" and
						// geoCoordinates becomes "lat,long". Otherwise the Location column and an
						// empty coordinate field are kept.
						String geoCoordinates = "";
						String locationDetails_formatted = getLocationDetailLine(locationDetails);
						if(locationDetails_formatted != null){
							ArrayList locationDetailList00 = myTokenizer(locationDetails_formatted,"~!~");
							if(locationDetailList00 !=null && locationDetailList00.size() >= 2 ){
								location =  (String)locationDetailList00.get(0) ;
								geoCoordinates = (String)locationDetailList00.get(1);
							}
						}
						
						
						// Fields 0 to 21: tenant, time, operation name, version, result code,
						// signature, description, duration, correlation id, identity, resource
						// group, level, location, app id, id, IP, coordinates, resource name,
						// resource identity, principal id, principal name, conditional-access
						// status.
						String formattedStr = tenantId + separator + signInTime + separator + operationName + separator + operationVersion
								+ separator + resultType + separator + resultSignature + separator + resultDescription + separator + durationMs
								+ separator + correlationId + separator + identity + separator + resourceGroup + separator + level
								+ separator + location + separator + appId + separator + id
								+ separator + ipAddress + separator + geoCoordinates + separator + resourceDisplayName + separator + resourceIdentity
								+ separator + servicePrincipalId + separator + servicePrincipalName + separator + conditionalAccessStatus;
						ar.add(formattedStr);
					}
				}
			}
		} catch (Exception e) {
			String temp = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", temp);
		}
		if (isDebugOn) {
			System.out.println("[AzrEVDDiagTest] parsedList --->" + ar);
		}
		return ar;
	}
 	
 	/**
 	 * Turns the LocationDetails cell into "country,state,city~!~lat,long". The cell may arrive as
 	 * a quoted string with escaped inner quotes, so the outer quotes and every backslash are
 	 * removed before parsing. Example: a city of Paris, a state of Paris, a country of FR and
 	 * coordinates 48.85 and 2.35 give "FR,Paris,Paris~!~48.85,2.35". It returns "" when there is
 	 * no city or when parsing throws.
 	 */
 	private String getLocationDetailLine(String locationDetails){
		String resultStr = "";
		try{
			if(locationDetails.startsWith("\"")){
				locationDetails = locationDetails.substring(1,locationDetails.length()-1);
			}
			String tempStr = replace(locationDetails, "\\", "");
			
			JsonParser parser = new JsonParser();
			JsonElement tradeElement = parser.parse(tempStr);
			JsonObject tradeObject = (JsonObject)tradeElement;
			if(tradeObject == null){
				return resultStr;			
			}
			
			// Without a city the whole result is "", and the caller keeps the raw Location column.
			if(!tradeObject.has("city")){
				return resultStr;
			}
			
			String city = tradeObject.get("city").toString();
			city = replace(city,"\"","");
			// state and countryOrRegion are read without a has() check. If either is absent,
			// calling toString on null throws, and the catch returns "".
			String state = tradeObject.get("state").toString();
			state = replace(state,"\"","");
			String countryOrRegion = tradeObject.get("countryOrRegion").toString();
			countryOrRegion = replace(countryOrRegion,"\"","");
			
			JsonElement geoCoordinatesElement = tradeObject.get("geoCoordinates");
			String geoCoordinates = "";
			// Coordinates are optional. Without them the result ends with the separator and an
			// empty coordinate field.
			if(geoCoordinatesElement != null && geoCoordinatesElement.isJsonObject() ){
				JsonObject geoCoordinatesObject = geoCoordinatesElement.getAsJsonObject();
				if(geoCoordinatesObject != null){
					String latitude = geoCoordinatesObject.get("latitude").toString();
					latitude = replace(latitude,"\"",""); 
					String longitude = geoCoordinatesObject.get("longitude").toString();
					longitude = replace(longitude,"\"",""); 
					geoCoordinates = latitude + "" +"," +longitude;
				}
			}

			String location = countryOrRegion + "," 
								+ state + "," 
								+ city;
			resultStr = location + "~!~" + geoCoordinates;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultStr;
	}
 	
 	/**
 	 * Runs one poll with the command-line parameters. computeMeasures is given an empty table.
 	 */
 	public static void main(String[] args) {
		AzrMngdIdntyTest log = new AzrMngdIdntyTest(args);
		Hashtable userMap = new Hashtable();
		log.computeMeasures(userMap);
	}
 	
 	
 	private ArrayList parseJsonOut0(String jsonStr){
		ArrayList resList = new ArrayList();
		try {
			JsonObject tradeObject = getParsedJsonObject(jsonStr);
			JsonArray jsonArr = (JsonArray) tradeObject.get("value");
			if (jsonArr == null || jsonArr.size() == 0) {
				if (isDebugOn) {
					System.out.println("[" + entity + "] jsonArr object is null. So return empty list");
				}
				return resList;
			}
			int size00 = jsonArr.size();

			for (int i = 0; i < size00; i++) {
				JsonObject js = (JsonObject) jsonArr.get(i);
				if (js == null) {
					continue;
				}
				if (!js.has("id")) {
					continue;
				}
				String name = "";
				if (js.has("name")) {
					name = replace(js.get("name").toString(), "\"", "");
				}
				if (name == null || name.length() == 0) {
					continue;
				}
				resList.add(name.trim());
			}
		} catch (Exception e) {
			if (isDebugOn) {
				System.out.println("[" + entity + "] parseJsonOut0(-) Exception occured " + e);
			}
			String temp = com.eg.EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, temp);
		}
		if (isDebugOn) {
			System.out.println("[" + entity + "] parseJsonOut0 list: " + resList);
		}
		return resList;
	}
 	
 	
 	/**
 	 * Fetches the sign-in error lookup page for the code as plain text. It scrapes the cell after
 	 * the "Message" label and the cell after the "Remediation" label. On success it returns the
 	 * two strings, and on any exception it returns an empty list, so the caller keeps the row's
 	 * own text.
 	 */
 	private ArrayList parseWvdresyOutput( int errorCode){
		ArrayList ar = new ArrayList();
		try{
			String txtUrl = "https://login.microsoftonline.com/error?code=" + errorCode;
			String resultStr0 = "";
			String resultStr1 = "";
			String outputString = executeHttpCmdForPlain(txtUrl);

			if (isDebugOn) {
				System.out.println("[AzrNonIntrctTest] outputString --->" + outputString);
			}

			String patternStr = "<td>Message</td>";
			
			int index = outputString.indexOf(patternStr);
			// 16 is the length of "<td>Message</td>", so the text now starts right after that
			// label cell.
			String tempStr = outputString.substring(index + 15 + 1);
						
			int ids = tempStr.indexOf("<td>"); 
			int ide = tempStr.indexOf("</td>");
			// Starting at ids+3 keeps the ">" of the opening tag, and the next step strips it. ide
			// must be the "</td>" closing that same value cell.
			String id = tempStr.substring(ids+3, ide);
			if(id.startsWith(">") && id.startsWith(">")){
				id = id.substring(1);
			}
			resultStr0 = id;
			
			patternStr ="<td>Remediation</td>";
			
			index = tempStr.indexOf(patternStr);	
			// The same offset of 16 is applied to the longer "<td>Remediation</td>" label and
			// lands on the "/" of its closing tag. The next "<td>" found is still the value cell,
			// because "/td>" matches neither tag.
			tempStr = tempStr.substring(index + 15 + 1);
			
			ids = tempStr.indexOf("<td>"); 
			ide = tempStr.indexOf("</td>");
			id = tempStr.substring(ids+3, ide);
			
			if(id.startsWith(">") && id.startsWith(">")){
				id = id.substring(1);
			}
			
			resultStr1 = id;
			
			// Index 0 is the message and index 1 the remediation. The caller uses them as the
			// result signature and the result description.
			ar.add(new String(resultStr0));
			ar.add(new String(resultStr1));
		}catch(Exception e){
			e.printStackTrace();
		}
		return ar;
	}
}
