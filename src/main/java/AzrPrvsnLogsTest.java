/*
 * Collects provisioning log rows from Log Analytics workspaces and publishes 24 counts through
 * addNewMeasure. computeMeasures authenticates, walks the workspace table for reportingName, and
 * posts a KQL query on AADProvisioningLogs to each workspace. Each query's lower time bound is the
 * newest TimeGenerated kept in the static lastGeneratedTimeHash. parseWvdQueryOutput reads the
 * PrimaryResult table and uses the get...Details helpers to turn nested JSON cells into
 * separator-joined groups; it returns one 35-field line per row and fills a list of ten-field step
 * lines. computeMeasures then splits those lines by position, counts initiators, buckets rows by
 * status, action and step type, and sums the bucket sizes. The per-run lists are replaced at the
 * start of every run, while lastGeneratedTimeHash and workSpcURLID keep their values between runs.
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

/** <P> This class reads the provisioning logs from the Log Analytics workspaces.
 */

public class AzrPrvsnLogsTest extends AzureARMTestBase {


	/**
	 * Joins and splits every flattened record in this class: the parser and detail helpers build
	 * lines with it, and myTokenizer splits them back by position, so a field value that itself
	 * contains this sequence shifts every later position.
	 */
	private final String separator = "~!~";

	/**
	 * Guards the System.out tracing only; the helpers print exception stack traces whether or not
	 * it is set.
	 */
	boolean isDebugOn = false;

	/**
	 * Per-run counts of rows per initiator, one table per initiator type; the key is the initiator
	 * id and name joined by the separator, and the value is an Integer count.
	 */
	public Hashtable sysInitiatorHash = new Hashtable();
	public Hashtable appInitiatorHash = new Hashtable();
	public Hashtable userInitiatorHash = new Hashtable();
	public Hashtable otherInitiatorHash = new Hashtable();
	/**
	 * Row lines bucketed by their status value; only the list sizes are published, as measures 2
	 * to 5.
	 */
	public ArrayList successPrvsnList = new ArrayList();
	public ArrayList failedPrvsnList = new ArrayList();
	public ArrayList warningPrvsnList = new ArrayList();
	public ArrayList skippedPrvsnList = new ArrayList();
	/**
	 * Row lines bucketed by the value computeMeasures reads into category; every row with a
	 * non-empty status lands in exactly one of these six lists, because unmatched values go to
	 * otherActionList.
	 */
	public ArrayList createActionList = new ArrayList();
	public ArrayList updateActionList = new ArrayList();
	public ArrayList deleteActionList = new ArrayList();
	public ArrayList disableActionList = new ArrayList();
	public ArrayList stagedDeleteActionList = new ArrayList();
	public ArrayList otherActionList = new ArrayList();
	/**
	 * Step lines bucketed by provisioning step type; a step whose type matches none of the seven
	 * names is kept in no list and is not counted.
	 */
	public ArrayList importStepList = new ArrayList();
	public ArrayList scopingStepList = new ArrayList();
	public ArrayList matchingStepList = new ArrayList();
	public ArrayList processingStepList = new ArrayList();
	public ArrayList resolutionStepList = new ArrayList();
	public ArrayList exportStepList = new ArrayList();
	public ArrayList unknownStepList = new ArrayList();

	/**
	 * When true, computeMeasures uses the ago(10m) window; it starts false, so the stored-time or
	 * ago(5m) bound is used otherwise.
	 */
	private boolean isFirstTime = false;
	/**
	 * Static, so every instance in the JVM shares it and it keeps its contents between runs; it
	 * maps reportingName, a colon and the query URL to the newest TimeGenerated seen there, which
	 * becomes the lower bound of the next query.
	 */
	public static Hashtable lastGeneratedTimeHash = new Hashtable();
	public Hashtable connStatusHash = new Hashtable();

	/**
	 * Defaults to 5 and is replaced by No_of_attempts when that parameter parses as an integer.
	 */
	private int attemptsLimit = 5;

	/**
	 * Lowercased workspace name from Provisioning_log_workspace_name; it stays null when the
	 * parameter is empty or 'all', and then every workspace is queried.
	 */
	private String logAnalicWrkSpc = null;

	/**
	 * This instance's workspace id. With a workspace name configured, only the workspace whose id
	 * matches it (ignoring case) is queried; parseWvdQueryOutput overwrites it with the id of any
	 * workspace that returned rows.
	 */
	private String workSpcURLID = null;

	/**
	 * Reads two parameters through getValueForParam once the base class is set up: a non-numeric
	 * No_of_attempts falls back to 5, and a workspace name other than 'all' restricts the queries
	 * to that workspace.
	 */
	public AzrPrvsnLogsTest(String[] args) {
		super(args);
		this.setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;

		//getting no_of_attempts param
		String sAttemptsLimit = this.getValueForParam("No_of_attempts");
		if(sAttemptsLimit != null && sAttemptsLimit.trim().length() > 0){
			try{
				// The value is trimmed first, so ' 3 ' gives 3, while 'three' throws and leaves 5.
				attemptsLimit = Integer.parseInt(sAttemptsLimit.trim());
			}catch(NumberFormatException ne){
				attemptsLimit = 5;
			}
		}

		//getting Provisioning_log_workspace_name param
		String sWrkSpcId = this.getValueForParam("Provisioning_log_workspace_name");
		if(sWrkSpcId != null && sWrkSpcId.trim().length() > 0 && !sWrkSpcId.equalsIgnoreCase("all")){
			// The value 'all' in any letter case, or an empty value, leaves the field null so that
			// no workspace is filtered out.
			logAnalicWrkSpc = sWrkSpcId.toLowerCase();
		}
	}

	/**
	 * Gives every list and count table a fresh collection; lastGeneratedTimeHash and workSpcURLID
	 * are not reset here.
	 */
	public void freeTest() {
		sysInitiatorHash = new Hashtable();
		appInitiatorHash = new Hashtable();
		userInitiatorHash = new Hashtable();
		otherInitiatorHash = new Hashtable();
		successPrvsnList = new ArrayList();
		failedPrvsnList = new ArrayList();
		warningPrvsnList = new ArrayList();
		skippedPrvsnList = new ArrayList();
		createActionList = new ArrayList();
		updateActionList = new ArrayList();
		deleteActionList = new ArrayList();
		disableActionList = new ArrayList();
		stagedDeleteActionList = new ArrayList();
		otherActionList = new ArrayList();
		importStepList = new ArrayList();
		scopingStepList = new ArrayList();
		matchingStepList = new ArrayList();
		processingStepList = new ArrayList();
		resolutionStepList = new ArrayList();
		exportStepList = new ArrayList();
		unknownStepList = new ArrayList();
	}

	/** <p> This method is used to compute all of the metrics.
	 */
	public void computeMeasures(Hashtable connectivityParams) {
	    //initialize the measures to be published in eG
	    sysInitiatorHash = new Hashtable();
	    // The loops below only append, so without these fresh collections the counts from the
	    // previous run would be published again.
	    appInitiatorHash = new Hashtable();
	    userInitiatorHash = new Hashtable();
	    otherInitiatorHash = new Hashtable();
	    successPrvsnList = new ArrayList();
	    failedPrvsnList = new ArrayList();
	    warningPrvsnList = new ArrayList();
	    skippedPrvsnList = new ArrayList();
	    createActionList = new ArrayList();
	    updateActionList = new ArrayList();
	    deleteActionList = new ArrayList();
	    disableActionList = new ArrayList();
	    stagedDeleteActionList = new ArrayList();
	    otherActionList = new ArrayList();
	    importStepList = new ArrayList();
	    scopingStepList = new ArrayList();
	    matchingStepList = new ArrayList();
	    processingStepList = new ArrayList();
	    resolutionStepList = new ArrayList();
	    exportStepList = new ArrayList();
	    unknownStepList = new ArrayList();

	    // Any exception below is logged with its stack trace and ends the run before
	    // addNewMeasure, so nothing is published for that cycle.
	    try{
		    //get authendicate
		    getAuthendication();

	    	//Collect Common details
	    	collectCommonData();
	    	getAuthendicationForLogAnalytics();

	    	//Get the Workspace list
	    	getWorkSpaceList(true);
	    	// With no workspaces, or none under this reportingName, the run ends early and
	    	// publishes no measures.
	    	if(wrkspcDetailHash == null || wrkspcDetailHash.size() == 0){
	    		return;
	    	}
	    	// Each entry of the list for reportingName is a table that maps a workspace name to
	    	// its workspace id.
	    	ArrayList arrTmp = (ArrayList)wrkspcDetailHash.get(reportingName);
	    	if(arrTmp == null || arrTmp.size() == 0){
	    		return;
	    	}
	    	int size = arrTmp.size();

	    	for(int i = 0; i < size; i++){
	    		Hashtable hTmp = (Hashtable)arrTmp.get(i);
	    		if(hTmp == null || hTmp.size() == 0){
	    			continue;
	    		}

	    		//is updating in gloable variable workSpcURLID
	    		if(logAnalicWrkSpc != null && logAnalicWrkSpc.trim().length() > 0){
	    			// Hashtable.containsKey is case-sensitive, so the lowercased configured name
	    			// matches only keys stored in lowercase.
	    			if (hTmp.containsKey(logAnalicWrkSpc)){
	    				workSpcURLID = (String)hTmp.get(logAnalicWrkSpc);
	    			}
	    		}

	    		Enumeration eTmp = hTmp.keys();
	    		while(eTmp.hasMoreElements()){

	    			String wrkSpcName = (String)eTmp.nextElement();
	    			if(wrkSpcName == null || wrkSpcName.trim().length() == 0){
	    				continue;
	    			}
	    			// The lookup uses the trimmed key, so a stored key with surrounding spaces
	    			// returns null and is skipped.
	    			String workspaceId = (String)hTmp.get(wrkSpcName.trim());
	    			if(workspaceId == null || workspaceId.trim().length() == 0 ){
	    				continue;
	    			}
	    			//check with user deatils (Provisioning_log_workspace_name)
	    			if(logAnalicWrkSpc != null && workSpcURLID != null && !workSpcURLID.equalsIgnoreCase(workspaceId)){
	    				continue;
	    			}

	    			// This exact string also keys lastGeneratedTimeHash, so reading and storing
	    			// the bound must build it the same way.
	    			String workspaceUrl = workspaceId.trim() + "/query?api-version=2017-10-01";
	    			if(isDebugOn){
	    				System.out.println("["+entity+"]"+" workspaceUrl: "+workspaceUrl);
	    			}

	    			String filterQry = "";

	    			// Chooses the lower time bound for the where clause. When a time is stored for
	    			// this workspace, each run reads only rows newer than the newest row of the
	    			// previous run; otherwise it reads the last five minutes.
	    			if(isFirstTime){
	    				filterQry = "ago(10m)";
	    			}else{
	    				String timeGenLastTime = (String)lastGeneratedTimeHash.get(reportingName+":"+workspaceUrl);
	    				if(timeGenLastTime != null && timeGenLastTime.trim().length() > 0){
	    					// The strict '>' in the query excludes the row that set the stored
	    					// time, so that row is not counted twice.
	    					filterQry = "todatetime('"+timeGenLastTime+"')";
	    				}else{
	    					filterQry = "ago(5m)";
	    				}
	    			}

	    			String provisionLogsUrl = workspaceUrl;
	    			// The project clause fixes the column order that parseWvdQueryOutput reads by
	    			// index, and 'order by TimeGenerated desc' puts the newest row first, which is
	    			// the row stored as the next bound; changing either changes what the parser
	    			// reads.
	    			StringEntity entityStr = new StringEntity("{ \"query\" : \" AADProvisioningLogs | project TenantId,AADTenantId,TimeGenerated,OperationName,OperationVersion,Category,ResultType,ResultSignature,ResultDescription,DurationMs,CorrelationId,ProvisioningAction,ChangeId,CycleId,Id,InitiatedBy,JobId,ModifiedProperties,ProvisioningSteps,ServicePrincipal,SourceIdentity,SourceSystem,ProvisioningStatusInfo,TargetIdentity,TargetSystem,Type | where TimeGenerated > "+ filterQry +" | order by TimeGenerated desc \"}");
	    			// A null or empty response skips this workspace and leaves its stored time
	    			// unchanged.
	    			String provisionLogsOutput = executeHttpCmdForWVD(provisionLogsUrl, entityStr);
	    			if(isDebugOn){
	    				System.out.println("[AzrPrvsnLogsTest] provisionLogsOutput --->"+provisionLogsOutput);
	    			}
	    			if(provisionLogsOutput == null || provisionLogsOutput.trim().length() == 0){
	    				continue;
	    			}

	    			// parseWvdQueryOutput fills this list with one ten-field line per provisioning
	    			// step, alongside the row lines it returns.
	    			ArrayList stepLogsList = new ArrayList();
	    			ArrayList parsedList = parseWvdQueryOutput(provisionLogsOutput, stepLogsList, provisionLogsUrl, workspaceId);
	    			// Step lines are only added for rows that also yield a row line, so an empty
	    			// result leaves nothing to count for this workspace.
	    			if(parsedList == null || parsedList.size() == 0){
	    				continue;
	    			}
	    			String line = null;
	    			ArrayList lineArr = null;
	    		   	int parseListSize = parsedList.size();
					for(int j = 0; j < parseListSize; j++){
						line = (String)parsedList.get(j);
						if(line == null || line.trim().length() == 0){
							continue;
						}
						// A row line has 35 fields only when every detail helper returned its full
						// group; a helper that returned an empty string leaves fewer separators,
						// and such rows are skipped here.
						lineArr = myTokenizer(line.trim(), separator);
						if(lineArr == null || lineArr.size() < 35){
							//skip incomplete rows
							continue;
						}
						// Row line layout: 0 to 8 are time, id, tenant, job, cycle, change,
						// provisioningAction, duration and correlation id; 9-10 service principal;
						// 11-13 initiator; 14-18 status and error fields; then source system (3),
						// target system (3), source identity (4), target identity (4), raw steps
						// and modified properties.
						String timeGenerated = replace(lineArr.get(0).toString(),"\"","");
						String id = replace(lineArr.get(1).toString(),"\"","");
						String tenantId = replace(lineArr.get(2).toString(),"\"","");
						String aadTenantId = replace(lineArr.get(3).toString(),"\"","");
						String operationName = replace(lineArr.get(4).toString(),"\"","");
						String operationVersion = replace(lineArr.get(5).toString(),"\"","");
						// Position 6 of the row line carries the row's provisioningAction cell,
						// and the action classification below switches on this value.
						String category = replace(lineArr.get(6).toString(),"\"","");
						String resultType = replace(lineArr.get(7).toString(),"\"","");
						String resultSignature = replace(lineArr.get(8).toString(),"\"","");
						String resultDescription = replace(lineArr.get(9).toString(),"\"","");
						String durationMs = replace(lineArr.get(10).toString(),"\"","");
						String provisioningAction = replace(lineArr.get(11).toString(),"\"","");
						String correlationId = replace(lineArr.get(12).toString(),"\"","");
						String changeId = replace(lineArr.get(13).toString(),"\"","");
						String cycleId = replace(lineArr.get(14).toString(),"\"","");
						String id_0 = replace(lineArr.get(15).toString(),"\"","");
						String initiatedBy = replace(lineArr.get(16).toString(),"\"","");
						String jobId = replace(lineArr.get(17).toString(),"\"","");
						String modifiedProperties = replace(lineArr.get(18).toString(),"\"","");
						String provisioningSteps = replace(lineArr.get(19).toString(),"\"","");
						String servicePrincipal = replace(lineArr.get(20).toString(),"\"","");
						String sourceIdentity = replace(lineArr.get(21).toString(),"\"","");
						String sourceSystem = replace(lineArr.get(22).toString(),"\"","");
						String provisioningStatusInfo = replace(lineArr.get(23).toString(),"\"","");
						String targetIdentity = replace(lineArr.get(24).toString(),"\"","");
						String targetSystem = replace(lineArr.get(25).toString(),"\"","");
						String typeType = replace(lineArr.get(26).toString(),"\"","");
						String TenantId_1 = replace(lineArr.get(27).toString(),"\"","");
						String SourceSystem_1 = replace(lineArr.get(28).toString(),"\"","");
						String TimeGenerated_1 = replace(lineArr.get(29).toString(),"\"","");
						String ModifiedProperties_1 = replace(lineArr.get(30).toString(),"\"","");
						String Id_1 = replace(lineArr.get(31).toString(),"\"","");
						String Type_1 = replace(lineArr.get(32).toString(),"\"","");
						String ActionId = replace(lineArr.get(33).toString(),"\"","");
						String Operation = replace(lineArr.get(34).toString(),"\"","");

						// Positions 11 to 13 hold the initiator's type, id and displayName as
						// built by getIntiatorDetail.
						String initiatorType = replace(lineArr.get(11).toString(),"\"","");
						String initiatorId = replace(lineArr.get(12).toString(),"\"","");
						String initiatorName = replace(lineArr.get(13).toString(),"\"","");

						// Position 14 is the status from getStatusInfoDetails, such as success or
						// failure.
						String reslt_type = replace(lineArr.get(14).toString(),"\"","");

						if(timeGenerated != null && timeGenerated.trim().length() > 0){
							// Only a non-empty time goes through getManagerTime; an empty one is
							// kept as it is.
							timeGenerated = getManagerTime(timeGenerated);
						}

						// Failure, warning and skipped rows keep every field, including the error
						// fields at positions 14 to 18.
						String failLine = timeGenerated + separator + id + separator + tenantId
								+ separator + aadTenantId + separator + operationName
								+ separator + operationVersion + separator + category + separator + resultType
								+ separator + resultSignature + separator + resultDescription + separator +
								durationMs + separator + provisioningAction + separator + correlationId
								+ separator + changeId + separator + cycleId + separator + id_0 +
								separator + initiatedBy + separator + jobId + separator + modifiedProperties + separator + provisioningSteps +
								separator + servicePrincipal + separator + sourceIdentity + separator + sourceSystem + separator +
								provisioningStatusInfo + separator + targetIdentity + separator + targetSystem + separator + typeType +
								separator + TenantId_1 + separator + SourceSystem_1 + separator + TimeGenerated_1 + separator
								+ ModifiedProperties_1 + separator + Id_1 + separator + Type_1 + separator + ActionId + separator + Operation;

						// Success rows put the -5 marker at positions 14 to 18, where the status
						// and error fields sit; all other positions are copied as read.
						String successLine = timeGenerated + separator + id + separator + tenantId
								+ separator + aadTenantId + separator + operationName
								+ separator + operationVersion + separator + category + separator + resultType
								+ separator + resultSignature + separator + resultDescription + separator +
								durationMs + separator + provisioningAction + separator + correlationId
								+ separator + changeId + separator + "-5" + separator + "-5" + separator + "-5" + separator + "-5" +
								separator + "-5" + separator + provisioningSteps +
								separator + servicePrincipal + separator + sourceIdentity + separator + sourceSystem + separator +
								provisioningStatusInfo + separator + targetIdentity + separator + targetSystem + separator + typeType +
								separator + TenantId_1 + separator + SourceSystem_1 + separator + TimeGenerated_1 + separator
								+ ModifiedProperties_1 + separator + Id_1 + separator + Type_1 + separator + ActionId + separator + Operation;

						// Action lines put -5 in the identity, operation and name positions and
						// keep time, result, duration, correlation and tail fields; the variant
						// below for unmatched actions differs only by keeping positions 6 and 11.
						String actionLine = timeGenerated + separator + "-5" + separator + "-5"
								+ separator + aadTenantId + separator + "-5" + separator + "-5" + separator + "-5" + separator + resultType
								+ separator + resultSignature + separator + resultDescription + separator +
								durationMs + separator + "-5" + separator + correlationId
								+ separator + changeId + separator + "-5" + separator + "-5" + separator + "-5" + separator + "-5" +
								separator + "-5" + separator + provisioningSteps + separator + servicePrincipal + separator + "-5" +
								separator + sourceSystem + separator + provisioningStatusInfo + separator + "-5" + separator + "-5" + separator + typeType +
								separator + TenantId_1 + separator + "-5" + separator + "-5" + separator
								+ ModifiedProperties_1 + separator + Id_1 + separator + "-5" + separator + ActionId + separator + Operation;

						String otherActionLine = timeGenerated + separator + "-5" + separator + "-5"
								+ separator + aadTenantId + separator + "-5" + separator + "-5" + separator + category + separator + resultType
								+ separator + resultSignature + separator + resultDescription + separator +
								durationMs + separator + provisioningAction + separator + correlationId
								+ separator + changeId + separator + "-5" + separator + "-5" + separator + "-5" + separator + "-5" +
								separator + "-5" + separator + provisioningSteps + separator + servicePrincipal + separator + "-5" +
								separator + sourceSystem + separator + provisioningStatusInfo + separator + "-5" + separator + "-5" + separator + typeType +
								separator + TenantId_1 + separator + "-5" + separator + "-5" + separator
								+ ModifiedProperties_1 + separator + Id_1 + separator + "-5" + separator + ActionId + separator + Operation;

						// Initiators are counted per id and name pair, so the same id under two
						// display names gives two entries.
						String initiator = initiatorId + separator + initiatorName;
						String initiatorWithType = initiatorType + separator + initiator;

					   	/*
					   	 * Prepare Final subResults
					   	 */

					   	if (reslt_type == null || reslt_type.trim().length() == 0)  {
					   		 continue;
					   	}
					   	// Rows with an empty status were skipped just above, so only rows with a
					   	// status are counted here. Type matching ignores case and accepts the
					   	// short forms; for example, two rows from the same System id and name
					   	// leave that key at 2. Any other type, including an empty one, is counted
					   	// in otherInitiatorHash.
					   	if (initiatorType.equalsIgnoreCase("System") || initiatorType.equalsIgnoreCase("sys")){
					   		Object objTmp = new Integer(0);
					   		objTmp = sysInitiatorHash.get(initiator);
					   		int iCount = 0;
					   		objTmp = sysInitiatorHash.get(initiator);
					   		if(objTmp != null){
					   			iCount = ((Integer)objTmp).intValue() + 1;
					   		}else{
					   			iCount = 1;
					   		}
					   		sysInitiatorHash.put(initiator, new Integer(iCount));
					   	}//End of sys

					   	else if (initiatorType.equalsIgnoreCase("Application") || initiatorType.equalsIgnoreCase("App")){
					   		Object objTmp = new Integer(0);
					   		objTmp = appInitiatorHash.get(initiator);
					   		int iCount = 0;
					   		objTmp = appInitiatorHash.get(initiator);
					   		if(objTmp != null){
					   			iCount = ((Integer)objTmp).intValue() + 1;
					   		}else{
					   			iCount = 1;
					   		}
					   		appInitiatorHash.put(initiator, new Integer(iCount));
					   	}//End of app

					   	else if (initiatorType.equalsIgnoreCase("User")){
					   		Object objTmp = new Integer(0);
					   		objTmp = userInitiatorHash.get(initiator);
					   		int iCount = 0;
					   		objTmp = userInitiatorHash.get(initiator);
					   		if(objTmp != null){
					   			iCount = ((Integer)objTmp).intValue() + 1;
					   		}else{
					   			iCount = 1;
					   		}
					   		userInitiatorHash.put(initiator, new Integer(iCount));
					   	}//End of user

					   	else{
					   		Object objTmp = new Integer(0);
					   		objTmp = otherInitiatorHash.get(initiator);
					   		int iCount = 0;
					   		objTmp = otherInitiatorHash.get(initiator);
					   		if(objTmp != null){
					   			iCount = ((Integer)objTmp).intValue() + 1;
					   		}else{
					   			iCount = 1;
					   		}
					   		otherInitiatorHash.put(initiator, new Integer(iCount));
					   	}//End of other

						// A row whose status is none of these four is still counted per initiator
						// and per action but joins no result list, so it is absent from the result
						// total.
						if(reslt_type.equalsIgnoreCase("success")){
							successPrvsnList.add(successLine);
						}else if(reslt_type.equalsIgnoreCase("failure")){
							failedPrvsnList.add(failLine);
						}else if(reslt_type.equalsIgnoreCase("warning")){
							warningPrvsnList.add(failLine);
						}else if(reslt_type.equalsIgnoreCase("skipped")){
							skippedPrvsnList.add(failLine);
						}

						// Each row reaching here goes to exactly one action list: one of the five
						// named values, matched ignoring case, or otherActionList for anything
						// else.
						if(category.equalsIgnoreCase("Create")){
							createActionList.add(actionLine);
						}else if(category.equalsIgnoreCase("Update")){
							updateActionList.add(actionLine);
						}else if(category.equalsIgnoreCase("Delete")){
							deleteActionList.add(actionLine);
						}else if(category.equalsIgnoreCase("Disable")){
							disableActionList.add(actionLine);
						}else if(category.equalsIgnoreCase("StagedDelete")){
							stagedDeleteActionList.add(actionLine);
						}else{
							otherActionList.add(otherActionLine);
						}

					}//end of for j

					// Second pass, over the step lines of this workspace. It does not depend on
					// the row checks above, so steps of a row that was skipped there are still
					// counted.
					int stepLogsLstSize = 0;
					if(stepLogsList != null && stepLogsList.size() > 0){
						stepLogsLstSize = stepLogsList.size();
						for(int l = 0; l < stepLogsLstSize; l++){
							String stepRelatedDetail = (String)stepLogsList.get(l);
							if(stepRelatedDetail == null || stepRelatedDetail.trim().length() == 0 ){
								continue;
							}
							lineArr = myTokenizer(stepRelatedDetail, separator);
							// Step lines have ten fields: time, provisioningAction, service
							// principal id and name, the source system displayName twice, then the
							// step's name, status, type and description.
							if(lineArr == null || lineArr.size() < 10){
								continue;
							}

							String timeGenerated = (String)lineArr.get(0);
							String cycleId = (String)lineArr.get(1);
							String servicePrincipal_0 = (String)lineArr.get(2);
							String actionId_0 = (String)lineArr.get(3);
							String operation_0 = (String)lineArr.get(4);
							// Positions 6 to 9 hold the step name, status, type and description;
							// position 9 feeds both description and provisioningSteps_0.
							String status = (String)lineArr.get(7);
							String name = (String)lineArr.get(6);
							String description = (String)lineArr.get(9);
							String prvsningStepType = (String)lineArr.get(8);
							String provisioningSteps_0 = (String)lineArr.get(9);

							String prvsningStepsDetail = timeGenerated + separator + "-5" + separator + "-5"
									+ separator + "-5" + separator + "-5" + separator + "-5" + separator + cycleId + separator + "-5" + separator + "-5" +
									separator + servicePrincipal_0 + separator + actionId_0 + separator + "-5" + separator + "-5" +
									separator + "-5" + separator + "-5" + separator + "-5" + separator + "-5" + separator + "-5" +
									separator + "-5" + separator + "-5" + separator + operation_0 + separator + "-5" +
									separator + "-5" + separator + status + separator + "-5" + separator + "-5" + separator + "-5" +
									separator + "-5" + separator + "-5" + separator + "-5" + separator + "-5" + separator + "-5" + separator + "-5" + separator + "-5" + separator + "-5" +
									separator + "-5" + separator + name + separator + description + separator + provisioningSteps_0;

							// Step types are trimmed and matched ignoring case; an empty type or
							// any other value puts the step in no list.
							if(prvsningStepType != null && prvsningStepType.trim().length() != 0){

								if(prvsningStepType.trim().equalsIgnoreCase("import")){
									importStepList.add(prvsningStepsDetail);
								}else if(prvsningStepType.trim().equalsIgnoreCase("scoping")){
									scopingStepList.add(prvsningStepsDetail);
								}else if(prvsningStepType.trim().equalsIgnoreCase("matching")){
									matchingStepList.add(prvsningStepsDetail);
								}else if(prvsningStepType.trim().equalsIgnoreCase("processing")){
									processingStepList.add(prvsningStepsDetail);
								}else if(prvsningStepType.trim().equalsIgnoreCase("referenceResolution")){
									resolutionStepList.add(prvsningStepsDetail);
								}else if(prvsningStepType.trim().equalsIgnoreCase("export")){
									exportStepList.add(prvsningStepsDetail);
								}else if(prvsningStepType.trim().equalsIgnoreCase("unknownFutureValue")){
									unknownStepList.add(prvsningStepsDetail);
								}

							}
						}//end of for
					}//end of if
	    		}//end of while
	    	}//end of for i...

	    	if(isDebugOn){
	    		System.out.println("["+entity+"]"+" sysInitiatorHash "+sysInitiatorHash);
	    		System.out.println("["+entity+"]"+" appInitiatorHash  "+appInitiatorHash);
	    		System.out.println("["+entity+"]"+" userInitiatorHash  "+userInitiatorHash);
	    		System.out.println("["+entity+"]"+" otherInitiatorHash  "+otherInitiatorHash);
	    		System.out.println("["+entity+"]"+" successPrvsnList  "+successPrvsnList);
	    		System.out.println("["+entity+"]"+" failedPrvsnList  "+failedPrvsnList);
	    		System.out.println("["+entity+"]"+" warningPrvsnList  "+warningPrvsnList);
	    		System.out.println("["+entity+"]"+" skippedPrvsnList  "+skippedPrvsnList);
	    		System.out.println("["+entity+"]"+" createActionList  "+createActionList);
	    		System.out.println("["+entity+"]"+" updateActionList  "+updateActionList);
	    		System.out.println("["+entity+"]"+" deleteActionList  "+deleteActionList);
	    		System.out.println("["+entity+"]"+" disableActionList  "+disableActionList);
	    		System.out.println("["+entity+"]"+" stagedDeleteActionList  "+stagedDeleteActionList);
	    		System.out.println("["+entity+"]"+" otherActionList  "+otherActionList);
	    		System.out.println("["+entity+"]"+" importStepList  "+importStepList);
	    		System.out.println("["+entity+"]"+" scopingStepList  "+scopingStepList);
	    		System.out.println("["+entity+"]"+" matchingStepList  "+matchingStepList);
	    		System.out.println("["+entity+"]"+" processingStepList  "+processingStepList);
	    		System.out.println("["+entity+"]"+" resolutionStepList  "+resolutionStepList);
	    		System.out.println("["+entity+"]"+" exportStepList  "+exportStepList);
	    		System.out.println("["+entity+"]"+" unknownStepList  "+unknownStepList);
	    	}

	    	// Counts are kept as doubles because they are published as Double values.
	    	double successCount = 0;
	    	double failCount = 0;
	    	double warningCount = 0;
	    	double skippedCount = 0;
	    	double totalCount = 0;

	    	double createCount = 0;
	    	double updateCount = 0;
	    	double deleteCount = 0;
	    	double disableCount = 0;
	    	double stagedDeleteCount = 0;
	    	double otherCount = 0;
	    	double totalActionCount = 0;

	    	double importCount = 0;
	    	double scopingCount = 0;
	    	double matchingCount = 0;
	    	double processingCount = 0;
	    	double resolutionCount = 0;
	    	double exportCount = 0;
	    	double unknownFutureCount = 0;
	    	double totalPrvnsngStepCount = 0;

	    	if(successPrvsnList != null && successPrvsnList.size() > 0){
	    		successCount = successPrvsnList.size();
	    	}
	    	if(failedPrvsnList != null && failedPrvsnList.size() > 0){
	    		failCount = failedPrvsnList.size();
	    	}
	    	if(warningPrvsnList != null && warningPrvsnList.size() > 0){
	    		warningCount = warningPrvsnList.size();
	    	}
	    	if(skippedPrvsnList != null && skippedPrvsnList.size() > 0){
	    		skippedCount = skippedPrvsnList.size();
	    	}

	    	if(createActionList != null && createActionList.size() > 0){
	    		createCount = createActionList.size();
	    	}
	    	if(updateActionList != null && updateActionList.size() > 0){
	    		updateCount = updateActionList.size();
	    	}
	    	if(deleteActionList != null && deleteActionList.size() > 0){
	    		deleteCount = deleteActionList.size();
	    	}
	    	if(disableActionList != null && disableActionList.size() > 0){
	    		disableCount = disableActionList.size();
	    	}
	    	if(stagedDeleteActionList != null && stagedDeleteActionList.size() > 0){
	    		stagedDeleteCount = stagedDeleteActionList.size();
	    	}
	    	if(otherActionList != null && otherActionList.size() > 0){
	    		otherCount = otherActionList.size();
	    	}

	    	if(importStepList != null && importStepList.size() > 0){
	    		importCount = importStepList.size();
	    	}
	    	if(scopingStepList != null && scopingStepList.size() > 0){
	    		scopingCount = scopingStepList.size();
	    	}
	    	if(matchingStepList != null && matchingStepList.size() > 0){
	    		matchingCount = matchingStepList.size();
	    	}
	    	if(processingStepList != null && processingStepList.size() > 0){
	    		processingCount = processingStepList.size();
	    	}
	    	if(resolutionStepList != null && resolutionStepList.size() > 0){
	    		resolutionCount = resolutionStepList.size();
	    	}
	    	if(exportStepList != null && exportStepList.size() > 0){
	    		exportCount = exportStepList.size();
	    	}
	    	if(unknownStepList != null && unknownStepList.size() > 0){
	    		unknownFutureCount = unknownStepList.size();
	    	}

	    	// Each total is the plain sum of its buckets; for example, 3 success, 1 failure, 0
	    	// warning and 2 skipped give 6.
	    	totalCount = successCount + failCount + warningCount + skippedCount;
	    	totalActionCount = createCount + updateCount + deleteCount + disableCount + stagedDeleteCount + otherCount;
	    	totalPrvnsngStepCount = importCount + scopingCount + matchingCount + processingCount +
	    			resolutionCount + exportCount + unknownFutureCount;

	    	ArrayList measureList = new ArrayList();

			measureList.add(new Double(totalCount));//1
			measureList.add(new Double(successCount));//2
			measureList.add(new Double(failCount));//3
			measureList.add(new Double(warningCount));//4
			measureList.add(new Double(skippedCount));//5
			// Measures 6 to 9 are always published as zero.
			measureList.add(new Double(0));//6
			measureList.add(new Double(0));//7
			measureList.add(new Double(0));//8
			measureList.add(new Double(0));//9

			measureList.add(new Double(totalActionCount));//10
			measureList.add(new Double(createCount));//11
			measureList.add(new Double(updateCount));//12
			measureList.add(new Double(deleteCount));//13
			measureList.add(new Double(disableCount));//14
			measureList.add(new Double(stagedDeleteCount));//15
			measureList.add(new Double(otherCount));//16

			measureList.add(new Double(totalPrvnsngStepCount));//17
			measureList.add(new Double(importCount));//18
			measureList.add(new Double(scopingCount));//19
			measureList.add(new Double(matchingCount));//20
			measureList.add(new Double(processingCount));//21
			measureList.add(new Double(resolutionCount));//22
			measureList.add(new Double(exportCount));//23
			measureList.add(new Double(unknownFutureCount));//24

			if(isDebugOn){
			 System.out.println("["+entity+"]"+" measureList "+measureList);
			}
			// Values go out in the numbered order shown; inserting or reordering an entry changes
			// which count lands at each later position.
			addNewMeasure(measureList);
		}catch(Exception e){
			String errMsg = com.eg.EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity,"Error",errMsg);
		}
	}

	/**
	 * Turns an ISO-style timestamp into epoch milliseconds. It keeps at most three digits after
	 * the last '.' and re-attaches the text from the first 'Z', so seven fraction digits are cut
	 * to three for SimpleDateFormat. The quoted 'Z' in the pattern is a literal, so the time is
	 * read in the JVM default time zone. A missing 'Z', a failed parse or any other exception
	 * returns -1.
	 */
	private long convertTimeToLong(String format)
	{
		long milliseconds = 0;

		try
		{
			// keep the date part with milliseconds and append the zone suffix
			String firstpart = format.substring(0, format.lastIndexOf(".") + 4);

			String zonePart = format.substring(format.indexOf("Z"));

			String timeStr = firstpart + zonePart;

			if (null == timeStr)
			{
				return milliseconds;
			}

			DateFormat da = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

			Date eventDateInDate = null;

			try
			{
				eventDateInDate = da.parse(timeStr);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			milliseconds = eventDateInDate.getTime();
		}
		catch (Exception e)
		{
			System.out.println(e);

			milliseconds = -1;
		}

		return milliseconds;
	}

	/**
	 * Turns one query response into row lines and fills stepLogsList with step lines. Each page
	 * from collectPaginatedData is parsed as JSON, only the table named PrimaryResult is read, and
	 * each row becomes one 35-field line. As side effects, it sets workSpcURLID whenever that
	 * table has rows and stores the first row's TimeGenerated for the workspace URL. An exception
	 * is logged, and the lines gathered so far are returned.
	 */
	private ArrayList parseWvdQueryOutput(String output,  ArrayList stepLogsList, String workSpaceUrl, String workSpaceId){

		ArrayList tmpLst = new ArrayList();
		// Ensures the stored time is written at most once per call, from the first row 0 that
		// passes the row checks.
		int timeGenFlag = 0;

		try {

			ArrayList tmpLogList = collectPaginatedData(output, "ARM");
			int tmpLstSize =  tmpLogList.size();
			for(int tmpIndex =0; tmpIndex < tmpLstSize; tmpIndex++){

				String tmpLine = (String)tmpLogList.get(tmpIndex);

				if(tmpLine == null || tmpLine.trim().length() == 0){
					continue;
				}

				JsonObject jsObject = getParsedJsonObject(tmpLine.trim());
				if(jsObject == null || !jsObject.has("tables")){
					continue;
				}
	    		JsonArray tablesArr = (JsonArray)jsObject.get("tables");
	    		if(tablesArr == null || tablesArr.size() == 0){
	    			continue;
	    		}

	    		int arrSize = tablesArr.size();
	    		for(int i = 0; i < arrSize; i++){
	    			JsonObject tableObj = (JsonObject)tablesArr.get(i);
	    			if(tableObj == null || !tableObj.has("name")){
	    				continue;
	    			}
	    			String nameId = replace(tableObj.get("name").toString(),"\"","");

	    			if(nameId == null || !nameId.trim().equalsIgnoreCase("PrimaryResult")){
	    				continue;
	    			}

	    			JsonArray columnsArr = (JsonArray)tableObj.get("columns");
	    			if(columnsArr == null || columnsArr.size() == 0){
		    			continue;
		    		}

	    			JsonArray rowsArr = (JsonArray)tableObj.get("rows");
	    			if(rowsArr == null || rowsArr.size() == 0){
		    			continue;
		    		}
	    			// Set before any row is checked, so a table whose rows are all skipped still
	    			// selects this workspace.
	    			this.workSpcURLID = workSpaceId;

	    			String tenantId = null;String sourceSystem = null;String timeGenerated = null;
	    			String resultType,resultSignature,resultDescription,durationMs,correlationId,provisioningAction,changeId,cycleId,id_1,initiatedBy,jobId,
	    			modifiedProperties,provisioningSteps,servicePrincipal,sourceIdentity,provisioningStatusInfo,targetIdentity,targetSystem;
	    			int arrSize1 = rowsArr.size();

	    			for(int rowCount = 0; rowCount < arrSize1; rowCount++){
	    				JsonArray rowObj = (JsonArray)rowsArr.get(rowCount);
	    				if(rowObj == null || rowObj.size() < 24){
	    					continue;
	    				}
	    				// Cell indexes follow the project clause in computeMeasures: 0 TenantId, 2
	    				// TimeGenerated, 6 ResultType, 10 CorrelationId, 11 ProvisioningAction, 13
	    				// CycleId, 15 InitiatedBy, 18 ProvisioningSteps, 19 ServicePrincipal, 22
	    				// ProvisioningStatusInfo and 24 TargetSystem.
	    				tenantId = replace(rowObj.get(0).toString(),"\"","");
	    				timeGenerated = replace(rowObj.get(2).toString(),"\"","");
	    				replace(rowObj.get(3).toString(),"\"","");
	    				replace(rowObj.get(4).toString(),"\"","");
	    				resultType = replace(rowObj.get(6).toString(),"\"","");
	    				resultSignature = replace(rowObj.get(7).toString(),"\"","");
	    				resultDescription = replace(rowObj.get(8).toString(),"\"","");
	    				durationMs = replace(rowObj.get(9).toString(),"\"","");
	    				correlationId = replace(rowObj.get(10).toString(),"\"","");
	    				provisioningAction = replace(rowObj.get(11).toString(),"\"","");
	    				changeId = replace(rowObj.get(12).toString(),"\"","");
	    				cycleId = replace(rowObj.get(13).toString(),"\"","");
	    				id_1 = replace(rowObj.get(14).toString(),"\"","");
	    				initiatedBy = replace(rowObj.get(15).toString(),"\"","");
	    				jobId = replace(rowObj.get(16).toString(),"\"","");
	    				// These cells carry nested JSON, so backslashes rather than quotes are
	    				// removed, and the text is then handed to the matching detail helper.
	    				modifiedProperties = replace(rowObj.get(17).toString(),"\\","");
	    				provisioningSteps = replace(rowObj.get(18).toString(),"\\","");
	    				servicePrincipal  = replace(rowObj.get(19).toString(),"\\","");
	    				sourceIdentity = replace(rowObj.get(20).toString(),"\\","");
	    				sourceSystem = replace(rowObj.get(21).toString(),"\\","");
	    				provisioningStatusInfo = replace(rowObj.get(22).toString(),"\\","");
	    				targetIdentity = replace(rowObj.get(23).toString(),"\\","");
	    				targetSystem = replace(rowObj.get(24).toString(),"\\","");

	    				// Gson prints a JSON null as the text 'null', which is not empty, so only
	    				// a cell that is empty after quote or backslash removal skips the row.
	    				if(correlationId == null || correlationId.trim().length() == 0 || servicePrincipal == null || servicePrincipal.trim().length() == 0){
	    					continue;
	    				}

	    				// The query sorts newest first, so row 0 holds the newest TimeGenerated;
	    				// it is stored only when row 0 passes the check above.
	    				if(rowCount == 0 && timeGenFlag == 0){
							lastGeneratedTimeHash.put(reportingName+":"+workSpaceUrl,timeGenerated);
							timeGenFlag = 1;
						}

	    				// Each helper returns a separator-joined group, or an empty string when
	    				// parsing fails or a required key is missing, which lowers the row's field
	    				// count.
	    				String intiatorDetail = getIntiatorDetail(initiatedBy);
	    				String sourceSystemDetails = getSourceSystemDetails(sourceSystem);
	    				String targetSystemDetails = getTargetSystemDetails(targetSystem);
	    				String sourceIdentityDetails = getSourceIdentityDetails(sourceIdentity);
	    				String targetIdentityDetails = getTargetIdentityDetails(targetIdentity);
	    				String servicePrncplDetails = getServicePrncplDetails(servicePrincipal);
	    				String statusInfoDetails = getStatusInfoDetails(provisioningStatusInfo);
	    				ArrayList prvsngStepsDetail = getPrvsngStepsDetail(provisioningSteps);

	    				String tmpBtnLine = "";
	    				// Both this and azureAcntName take part 1 of the source system group, its
	    				// displayName; they keep their defaults when that group has fewer than
	    				// three parts.
	    				String srcIdntityDisplayName = "-";
	    				ArrayList tmpList = myTokenizer(sourceSystemDetails, separator);
	    				if(tmpList != null && tmpList.size() >= 3){
	    					srcIdntityDisplayName = (String)tmpList.get(1);
	    				}

	    				String azureAcntName = "";
	    				ArrayList tmpLst1 = myTokenizer(sourceSystemDetails, separator);
	    				if(tmpLst1 != null && tmpLst1.size() >= 3){
	    					azureAcntName = (String)tmpLst1.get(1);
	    				}

	    				if(prvsngStepsDetail != null && prvsngStepsDetail.size() > 0){
	    					int prvsngStepsDetailSize = prvsngStepsDetail.size();
	    					for(int ii = 0; ii < prvsngStepsDetailSize; ii++){
	    						tmpLine = (String)prvsngStepsDetail.get(ii);
	    						if(tmpLine == null || tmpLine.trim().length() == 0){
	    							continue;
	    						}
	    						tmpList = myTokenizer(tmpLine, separator);
	    						if(tmpList == null || tmpList.size() < 4){
	    							continue;
	    						}
	    						// Each step line puts the row's time, action, service principal id
	    						// and name and the two source system names before the step's four
	    						// fields, giving ten fields.
	    						tmpBtnLine = timeGenerated + separator + provisioningAction + separator + servicePrncplDetails + separator +
	    								srcIdntityDisplayName + separator + azureAcntName + separator + tmpLine;
	    						stepLogsList.add(tmpBtnLine);
	    					}//end of for
	    				}//end of if

	    				//Prepare the final list of logs event
	    				String final_line = timeGenerated + separator + id_1 + separator + tenantId + separator + jobId +
	    						separator + cycleId + separator + changeId + separator + provisioningAction + separator + durationMs + separator + correlationId +
	    						separator + servicePrncplDetails + separator + intiatorDetail + separator + statusInfoDetails + separator + sourceSystemDetails +
	    						separator + targetSystemDetails + separator + sourceIdentityDetails + separator + targetIdentityDetails
	    						+ separator + provisioningSteps + separator + modifiedProperties;

						// computeMeasures reads this line by index, so inserting a field here
						// shifts every later position there.
						tmpLst.add(final_line);
	    			}
	    		}

	    	}

		} catch (Exception e) {
			String sStackTrace = com.eg.EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", sStackTrace);
		}

		if(isDebugOn){
			System.out.println("[AzrEVDDiagTest] parsedList --->"+tmpLst);
		}
		return tmpLst;
	}

	/*
	 * collect IntiatorDetail
	 */
	private String getIntiatorDetail(String intiatedBy){
		// Parses the InitiatedBy JSON into type, id and displayName joined by the separator. A
		// missing initiatingType returns an empty string; a missing id or displayName, or input
		// that is not a JSON object, throws inside and also leaves the empty string.
		JsonObject intiator = null;
		String str = "";
		try {
			JsonParser parser = new JsonParser();
			intiator = (JsonObject)parser.parse(intiatedBy);
			if(intiator == null){
				return "";
			}

			if(!intiator.has("initiatingType")){
	    		return "";
	    	}

			String initiatingType = replace(intiator.get("initiatingType").toString(),"\"","");
			String id = replace(intiator.get("id").toString(),"\"","");
			String displayName = replace(intiator.get("displayName").toString(),"\"","");
			str = initiatingType + separator + id + separator + displayName;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/*
	 * Get Location Details
	 */
	private String getLocationDetailLine(String location){
		// Strips one surrounding pair of quotes and all backslashes, then returns
		// 'country,state,city', the separator, and 'latitude,longitude'. The coordinate part is
		// empty when geoCoordinates is absent or not an object. A missing city, a null input or a
		// parse error gives an empty string.
		JsonObject locationObject = null;
		String str = "";
		try {
			if(location.startsWith("\"")){
				location = location.substring(1,(location.length()-1));
			}
			location = replace(location,"\\","");
			JsonParser parser = new JsonParser();
			locationObject = (JsonObject)parser.parse(location);
			if(locationObject == null){
				return "";
			}

			if(!locationObject.has("city")){
	    		return "";
	    	}
			String city = replace(locationObject.get("city").toString(),"\"","");
			String state = replace(locationObject.get("state").toString(),"\"","");
			String countryOrRegion = replace(locationObject.get("countryOrRegion").toString(),"\"","");
			String geoCoordinates = "";
			JsonElement jsonElement = locationObject.get("geoCoordinates");
			if(jsonElement != null && jsonElement.isJsonObject()){
				JsonObject geoCoordinatesObject = jsonElement.getAsJsonObject();
				if(geoCoordinatesObject != null){
					String latitude = replace(geoCoordinatesObject.get("latitude").toString(),"\"","");
					String longitude = replace(geoCoordinatesObject.get("longitude").toString(),"\"","");
					geoCoordinates = latitude + "," + longitude;
				}
			}
			String locationTmp = countryOrRegion + "," + state + "," +city;

			str = locationTmp + separator + geoCoordinates;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/*
	 * Get source System Details
	 */
	private String getSourceSystemDetails(String sourceSystem){
		// Returns id, displayName and details joined by the separator, where details is the
		// compact JSON of the details object, or empty when it is not an object. A missing id
		// gives an empty string; a missing displayName or details key throws and also yields an
		// empty string.
		JsonObject systemObject = null;
		String str = "";
		try {
			JsonParser parser = new JsonParser();
			systemObject = (JsonObject)parser.parse(sourceSystem);
			if(systemObject == null){
				return "";
			}

			if(!systemObject.has("id")){
	    		return "";
	    	}

			String id = replace(systemObject.get("id").toString(),"\"","");
			String displayName = replace(systemObject.get("displayName").toString(),"\"","");

			JsonElement jsonEle = systemObject.get("details");
			String details = "";
			if (jsonEle.isJsonObject()){
				details = jsonEle.getAsJsonObject().toString();
			}

			str = id + separator + displayName + separator + details;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/*
	 * Get Target System Details
	 */
	private String getTargetSystemDetails(String targetSystem){
		// Same three-part shape and empty-string cases as getSourceSystemDetails, applied to the
		// TargetSystem cell.
		JsonObject systemObject = null;
		String str = "";
		try {
			JsonParser parser = new JsonParser();
			systemObject = (JsonObject)parser.parse(targetSystem);
			if(systemObject == null){
				return "";
			}

			if(!systemObject.has("id")){
	    		return "";
	    	}

			String id = replace(systemObject.get("id").toString(),"\"","");
			String displayName = replace(systemObject.get("displayName").toString(),"\"","");

			JsonElement jsonEle = systemObject.get("details");
			String details = "";
			if (jsonEle.isJsonObject()){
				details = jsonEle.getAsJsonObject().toString();
			}

			str = id + separator + displayName + separator + details;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/*
	 * Get Source Identity Details
	 */
	private String getSourceIdentityDetails(String sourceIdentity){
		// Returns four parts: id, displayName, identityType and the details JSON. A missing id
		// gives an empty string, and a missing displayName, identityType or details key throws and
		// also leaves the result empty.
		JsonObject idntityObject = null;
		String str = "";
		try {
			JsonParser parser = new JsonParser();
			idntityObject = (JsonObject)parser.parse(sourceIdentity);
			if(idntityObject == null){
				return "";
			}

			if(!idntityObject.has("id")){
	    		return "";
	    	}

			String id = replace(idntityObject.get("id").toString(),"\"","");
			String displayName = replace(idntityObject.get("displayName").toString(),"\"","");
			String identityType = replace(idntityObject.get("identityType").toString(),"\"","");

			JsonElement jsonEle = idntityObject.get("details");
			String details = "";
			if (jsonEle.isJsonObject()){
				details = jsonEle.getAsJsonObject().toString();
			}

			str = id + separator + displayName + separator + identityType + separator + details;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/*
	 * Get Target Identity Details
	 */
	private String getTargetIdentityDetails(String targetIdentity){
		// Same four-part shape and empty-string cases as getSourceIdentityDetails, applied to the
		// TargetIdentity cell.
		JsonObject idntityObject = null;
		String str = "";
		try {
			JsonParser parser = new JsonParser();
			idntityObject = (JsonObject)parser.parse(targetIdentity);
			if(idntityObject == null){
				return "";
			}

			if(!idntityObject.has("id")){
	    		return "";
	    	}

			String id = replace(idntityObject.get("id").toString(),"\"","");
			String displayName = replace(idntityObject.get("displayName").toString(),"\"","");
			String identityType = replace(idntityObject.get("identityType").toString(),"\"","");

			JsonElement jsonEle = idntityObject.get("details");
			String details = "";
			if (jsonEle.isJsonObject()){
				details = jsonEle.getAsJsonObject().toString();
			}

			str = id + separator + displayName + separator + identityType + separator + details;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/*
	 * Get Provisioning Steps Detail
	 */
	private ArrayList getPrvsngStepsDetail(String provisioningSteps){
		// Parses the ProvisioningSteps array into name, status, type and description entries,
		// skipping elements without status. Input that is not an array gives an empty list. An
		// exception partway keeps the entries already added, so a step missing its name ends the
		// list at that step.
		JsonArray prvsngStepsArr = null;
		ArrayList list = new ArrayList();
		try {
			JsonParser parser = new JsonParser();
			prvsngStepsArr = (JsonArray)parser.parse(provisioningSteps);
			if(prvsngStepsArr == null || prvsngStepsArr.size() == 0){
				return new ArrayList();
			}

			int prvsngStepsArrSize = prvsngStepsArr.size();
			for(int i = 0; i < prvsngStepsArrSize; i++){
				JsonObject prvsngStepsObject = (JsonObject)prvsngStepsArr.get(i);
				if(prvsngStepsObject == null || !prvsngStepsObject.has("status")){
		    		continue;
		    	}

				String status = replace(prvsngStepsObject.get("status").toString(),"\"","");
				String name = replace(prvsngStepsObject.get("name").toString(),"\"","");
				String provisioningStepType = replace(prvsngStepsObject.get("provisioningStepType").toString(),"\"","");
				String description = replace(prvsngStepsObject.get("description").toString(),"\"","");

				list.add(name+separator+status+separator+provisioningStepType+separator+description);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/*
	 * Get ProvisioningStatusInfo Details
	 */
	private String getStatusInfoDetails(String provisioningStatusInfo){
		// Builds five parts: status, then errorCode, reason, errorCategory and the
		// additionalDetails JSON, which stay '-' unless status is failure in any letter case. For
		// example, a success object gives 'success~!~-~!~-~!~-~!~-'. A failure lacking one of the
		// three error keys throws and yields an empty string.
		JsonObject statusInfoObj = null;
		String str = "";
		try {
			JsonParser parser = new JsonParser();
			statusInfoObj = (JsonObject)parser.parse(provisioningStatusInfo);
			if(statusInfoObj == null){
				return "";
			}

			if(!statusInfoObj.has("status")){
	    		return "";
	    	}

			String status = replace(statusInfoObj.get("status").toString(),"\"","");
			String errorCode = "-";
			String reason = "-";
			String errorCategory = "-";
			String errorDetails = "-";

			if(status.equalsIgnoreCase("failure")){
				errorCode = replace(statusInfoObj.get("errorCode").toString(),"\"","");
				reason = replace(statusInfoObj.get("reason").toString(),"\"","");
				errorCategory = replace(statusInfoObj.get("errorCategory").toString(),"\"","");

				JsonElement jsonEle = statusInfoObj.get("additionalDetails");
				if (jsonEle.isJsonObject()){
					errorDetails = jsonEle.getAsJsonObject().toString();
				}
			}
			str = status + separator + errorCode + separator + reason + separator + errorCategory + separator + errorDetails;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/*
	 * Details for servicePrincipal
	 */
	private String getServicePrncplDetails(String servicePrincipal){
		// Returns id and displayName joined by the separator; a missing id gives an empty string,
		// and a missing displayName throws and also gives an empty string.
		JsonObject servicePrncplObj = null;
		String str = "";
		try {
			JsonParser parser = new JsonParser();
			servicePrncplObj = (JsonObject)parser.parse(servicePrincipal);
			if(servicePrncplObj == null){
				return "";
			}

			if(!servicePrncplObj.has("id")){
	    		return "";
	    	}

			String id = replace(servicePrncplObj.get("id").toString(),"\"","");
			String displayName = replace(servicePrncplObj.get("displayName").toString(),"\"","");
			str = id + separator + displayName;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	public static void main(String args[]){
		// Runs one collection cycle with an empty parameter table.
		AzrPrvsnLogsTest azrLoadTest = new AzrPrvsnLogsTest(args);
		azrLoadTest.computeMeasures(new Hashtable());
	}

	private ArrayList parseJsonOut0(String serializeString) {
	  	// Collects the trimmed name of each element of the 'value' array that has an id and a
	  	// non-empty name. A missing or empty array returns the empty list, and an exception
	  	// returns the names gathered so far.
	  	ArrayList rsCatogoryList = new ArrayList();
	  	try {

			JsonObject jsObj = getParsedJsonObject(serializeString);
			if((jsObj == null) || (!jsObj.has("value"))) {
				return rsCatogoryList;
			}

			JsonArray jsonArr = (JsonArray)jsObj.get("value");
			if((jsonArr == null) || (jsonArr.size() == 0)) {
				if(isDebugOn) {
					System.out.println("["+entity+"]"+" jsonArr object is null. So return empty list");
				}
				return rsCatogoryList;
			}
			int jsonArrlength = jsonArr.size();
			for(int i = 0; i < jsonArrlength; i++) {
				JsonObject typeObj = (JsonObject)jsonArr.get(i);
				if((typeObj == null) || (!typeObj.has("id"))) {
					continue;
				}
				String name = "";

				if(typeObj.has("name")) { name = replace(typeObj.get("name").toString(),"\"","");}

				if((name == null) || (name.length() == 0)){
					continue;
				}
				rsCatogoryList.add(name.trim());
			}// End of for loop

		}catch(Exception e) {
			if(isDebugOn)
				System.out.println("[" + entity + "]"+" parseJsonOut0(-) Exception occured "+e);
			String errMsg = com.eg.EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, errMsg);
		} // End of catch
		if(isDebugOn) {
			System.out.println("[" + entity + "] "+ "parseJsonOut0 list: "+ rsCatogoryList);
		}
		return rsCatogoryList;
	}// End of parseJsonOut0(-)


}
