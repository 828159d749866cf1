/*
 * Collects Azure activity log records from Log Analytics workspaces on each poll and turns them
 * into per-workspace counts, one Summary row and lists of detail records. computeMeasures moves a
 * UTC time window that trails the clock by 15 minutes and posts one query per workspace.
 * parseWvdQueryOutput flattens each reply into rows, and getItrtdJsnValue pulls caller, status,
 * error and scope values out of the raw Properties, Claims and Authorization_d text. Each record
 * is joined into a "~!~"-separated string and sorted into level, write, delete, autoscale and
 * failure lists, which are stored in the public Hashtables under a workspace descriptor.
 * Application ids are mapped to display names taken from an ini section and from AAD app
 * registrations; the map is loaded in the constructor and refreshed at most once per poll. The
 * window bounds, the name map and the Hashtables persist across polls, and freeTest empties the
 * Hashtables.
 */
import com.eg.IniFile;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Authentication, the workspace lookup that fills wrkspcDetailHash, the HTTP calls, pagination,
 * parameter access and addNewMeasure are inherited members that this class only calls.
 */
public class AzrMntrActvtyLgTest extends AzureARMTestBase {
    /**
     * Shared by all instances; getManagerTimeVal passes it event times as epoch milliseconds after
     * parsing them.
     */
    private static com.eg.EgDateInfo dateInfo = new com.eg.EgDateInfo();
    /**
     * Formats the query window bounds. The constructor sets it to UTC so that the literal Z suffix
     * is accurate, and its output goes straight into the datetime() calls of the query.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss'Z'");
    /**
     * Parses eventSubmissionTimestamp values after getManagerTimeVal has cut their fraction to two
     * digits; the constructor also sets it to UTC. SimpleDateFormat is not thread-safe, so each
     * instance keeps its own formatter.
     */
    private SimpleDateFormat evntDateFrmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSS'Z'");
    /**
     * Hard-coded to false; every System.out trace in this class is guarded by it.
     */
    boolean isDebugOn = false;
    //below objects assigned to class level
    //to access the details across the class level
    public Hashtable crtclLogsDD = new Hashtable();
    /**
     * Detail tables. Each one maps a workspace descriptor such as
     * subscription:resourcegroup:workspace to the list of "~!~"-joined record strings for one kind
     * of event. They are filled at the end of each workspace's pass in computeMeasures, and a
     * later workspace with the same descriptor overwrites the earlier entry.
     */
    public Hashtable errorLogsDD = new Hashtable();
    public Hashtable warningLogsDD = new Hashtable();
    public Hashtable infrmtnlLogsDD = new Hashtable();
    public Hashtable faildEventsDD = new Hashtable();
    public Hashtable faildWritOprtsDD = new Hashtable();
    public Hashtable autoSclUpEvtsDD = new Hashtable();
    public Hashtable autoSclDwnEvtsDD = new Hashtable();
    public Hashtable faildDltdLogs_DD = new Hashtable();
    public Hashtable sccdDltdLogs_DD = new Hashtable();
    public Hashtable sccdWritOprtsDD = new Hashtable();
    /**
     * Bounds of the current query window, as UTC strings. The to-date of one poll becomes the
     * from-date of the next, so successive windows adjoin without gaps.
     */
    private String actvtyLgsFromDate = null;
    private String actvtyLgsToDate = null;
    /**
     * True only until the first computeMeasures call has set both window bounds.
     */
    private boolean isFirstTime = true;
    private HashMap gvnWorkSpaceNm = new HashMap();
    
    /**
     * 900000 ms is 15 minutes. The window end always trails the poll time by this amount, so each
     * query only covers records that are at least 15 minutes old.
     */
    private static final int CNST_DLY_PRD = 900000;//15 mints

    /**
     * Separator between the 19 fields of one detail record; the field order is fixed by the
     * appends in computeMeasures.
     */
    private static final String CONST_DD_MEASURE_SPRTR = "~!~";
    
    /**
     * Command passed to connectHttpClientAndExecuteCmdForAAD to list application registrations.
     */
    private static final String CONST_APP_REG_CMD = "applications";
    /**
     * Comma-separated operation patterns from Exclude_Operations, each of which may use *
     * wildcards. It stays null when the parameter is blank or "none", and null turns filtering
     * off.
     */
    private String oprtnsToBeExcldd = null;
    /**
     * Maps an application id to its display name; a hit replaces the record's caller. The
     * constructor seeds it, and during polls fresh registration data is merged in.
     */
    private HashMap appIdNameMap = new HashMap<>();
    
    /**
     * Set once the ini section has been read. Later getAzureAppRegDtls calls return only
     * registration entries, so callers must merge their result rather than replace the map.
     */
    private boolean isAppIdNameDtlsFtcdFrmIni = false;
    
    private static final String CONST_DIAGNOSTIC_SETTINGS_URI_PARAM = "providers/microsoft.insights/diagnosticSettings?$select=workspaceId&api-version=2017-05-01-preview";
    
    private String azrSubscriptionId = null;
    /**
     * Workspace name from Log_Analytics_Workspace_name, or null when that value is blank or the
     * text "null"; it is passed to getWorkSpaceListInsights on every poll.
     */
    private String workSpcName = null;
    
    //application id name map file name
    private static final String azrAppIdNameIniFlName = "eg_agentmisc.ini";
    //application id name map file  
    private static final String azrAppIdNameIni = com.eg.EgInstallInfo.getInstallDir() + "/agent/config/" + azrAppIdNameIniFlName;
  //application id name map file subject name
    private static final String azrAppIdNameIni_SbjNm = "APP_ID-NAME_MAP";

    
    
    /**
     * Reads the parameters first and then loads the name map. Loading the map reads the ini file
     * and requests AAD registrations, so construction does network work.
     */
    public AzrMntrActvtyLgTest(String args[]) {
        super(args);
        // measureCount comes from the base class and sets how many values each measure row
        // carries: 14 when it is at most 14, 18 above 14, and 21 above 18.
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        evntDateFrmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        // A blank value or the text "null" (any case) leaves workSpcName null.
        String lgAnltyWrkSpcNm = getValueForParam("Log_Analytics_Workspace_name");
        if(lgAnltyWrkSpcNm != null && lgAnltyWrkSpcNm.trim().length() > 0) {
        	 lgAnltyWrkSpcNm = lgAnltyWrkSpcNm.trim();
        	if(!lgAnltyWrkSpcNm.equalsIgnoreCase("null")) {
        		workSpcName = lgAnltyWrkSpcNm;
        	}
        }
        
        
        
        String excldOprtns = getValueForParam("Exclude_Operations");
        if(excldOprtns != null && excldOprtns.trim().length() > 0 && !"none".equalsIgnoreCase(excldOprtns.trim())) {
        	excldOprtns = excldOprtns.trim();
        	oprtnsToBeExcldd = excldOprtns ;
        }

        String subscriptionIds = getValueForParam("Subscription_ID");
        if(subscriptionIds != null && subscriptionIds.trim().length() > 0) {
        	 subscriptionIds = subscriptionIds.trim();
        	// A blank value, "null", "none" or "all" leaves azrSubscriptionId null; any other
        	// trimmed value is kept as given.
        	if(!"null".equalsIgnoreCase(subscriptionIds) && !"none".equalsIgnoreCase(subscriptionIds) && !"all".equalsIgnoreCase(subscriptionIds)) {
        		azrSubscriptionId = subscriptionIds;
        	}
        }
        
        if(isDebugOn) {
        	System.out.println("[" + entity +"] excldOprtns ->" + excldOprtns);
        }
        
        // Holds the ini entries plus registrations when an AAD token is available. If an exception
        // occurs, it still holds whatever was read before the exception.
        appIdNameMap = getAzureAppRegDtls();
    }
    
    /**
     * The four level tables are replaced by new Hashtable objects, so any reference taken to the
     * old ones keeps its contents. The other seven tables are emptied in place.
     */
    @Override
	public void freeTest() {
        // re-create the level hashtables and clear the others
        crtclLogsDD = new Hashtable();
        errorLogsDD = new Hashtable();
        warningLogsDD = new Hashtable();
        infrmtnlLogsDD = new Hashtable();
        faildEventsDD.clear();
        faildWritOprtsDD.clear();
        autoSclUpEvtsDD.clear();
        autoSclDwnEvtsDD.clear();
        sccdWritOprtsDD.clear();
        faildDltdLogs_DD.clear();
        sccdDltdLogs_DD.clear();
    }

    /**
     * Runs one poll. It moves the window, authenticates, looks up workspaces, then for each
     * workspace queries, classifies the records, stores the detail lists and adds one measure row.
     * Finally it adds the Summary row built from the per-workspace totals.
     */
    public void computeMeasures(Hashtable oPrevDataHash){
    	try {
            // Initialize the timeStamp.

            java.util.Calendar rightNow = java.util.Calendar.getInstance();
            
            // First poll example: at 10:30:00 with a measurePeriod of 300000 ms, the to-date is
            // 10:15:00Z and the from-date is 10:10:00Z. measurePeriod is added as milliseconds
            // after an int cast.
            if(isFirstTime){
        		//15 min
        		rightNow.add(Calendar.MILLISECOND, -CNST_DLY_PRD);
        		//to date
        		actvtyLgsToDate = simpleDateFormat.format(rightNow.getTime());
        		//from date
        		//minus poll time
        		rightNow.add(Calendar.MILLISECOND, (int)(-1L * measurePeriod));
        		actvtyLgsFromDate = simpleDateFormat.format(rightNow.getTime());
        		isFirstTime = false;
        	}else{
        		// Later polls start where the last window ended. A poll at 10:35 after the example
        		// above queries 10:15 to 10:20, so the window length follows the real time between
        		// polls. Because the query uses >= from and < to, adjoining windows share no
        		// record.
        		actvtyLgsFromDate = actvtyLgsToDate;
        		//15 min
                rightNow.add(Calendar.MILLISECOND, -CNST_DLY_PRD);
                actvtyLgsToDate = simpleDateFormat.format(rightNow.getTime());
        	}
        	
            // Runs on every poll, before the workspace lookup and before any workspace query is
            // sent.
            getAuthendication();
            collectCommonData();
            
            //for log analytical data
            getAuthendicationForLogAnalytics();            
            // Limits the registration refresh triggered by unknown application ids to one per
            // poll, across all workspaces.
            boolean isAppIdNameMapIsRfrshd = false;
            //checks for work space name if provided or not 
            getWorkSpaceListInsights(workSpcName);
            
            


    		// Without workspace details the poll ends here: no workspace rows and no Summary row
    		// are added, even though the window has already advanced.
    		if(wrkspcDetailHash == null || wrkspcDetailHash.size() == 0){
    			return;
    		}
    		
    		if(!wrkspcDetailHash.containsKey(reportingName + ":ActivityWorkSpaceIDList")){
    			return;
    		}
    		
            // Workspace resource URIs read from wrkspcDetailHash; each one yields its own query
            // and measure row.
            ArrayList activtyLgWrkSpcIdCollctr = (ArrayList)wrkspcDetailHash.get(reportingName + ":ActivityWorkSpaceIDList");          	
    		
    		if(activtyLgWrkSpcIdCollctr == null || activtyLgWrkSpcIdCollctr.size() == 0){
    			return;
    		}
    		
    		//activity Log entity specific objects
    		int totalCriticalCnt = 0;
    	    // Running totals over all workspaces processed in this poll; they become the Summary
    	    // row.
    	    int totalErrorCnt = 0;
    	    int totalWarningCnt = 0;
    	    int totalInformationalCnt = 0;
    	    int totalAdministrativeCnt = 0;
    	    int totalPolicyCnt = 0;
    	    int totalSecurityCnt = 0;
    	    int totalServiceHealthCnt = 0;
    	    int totalResourceHealthCnt = 0;
    	    int totalAlertCnt = 0;
    	    int totalAutoscaleCnt = 0;
    	    int totalRecommendationCnt = 0;
    	    int totalWriteOperationCnt = 0;
    	    int totalFailedCount = 0;
    	    int totalSccHdMsrCnt = 0;//added for summary
    	    int totalWrtEvntsFailedCnt = 0;//added for summary
    	    int totalActvtySclUpCnt = 0;//added for summary
    	    int totalActvtySclDwnCnt = 0;//added for summary
    	    int totalDltdLgsCnt = 0;
    	    int totalDltdLogsSccCnt = 0;
    	    int totalDltdLofaiCnt = 0;
	    	ArrayList activtyLgWorkSpaces = activtyLgWrkSpcIdCollctr;
	    	String crntDscrtptr = null;
	    	
	    	for(int activtyLgWrkSpcIndx = 0; activtyLgWrkSpcIndx < activtyLgWorkSpaces.size(); activtyLgWrkSpcIndx++ ){
	    		// Delete counters restart for each workspace; the other per-workspace counters are
	    		// declared further down, after the reply check.
	    		int dltLgsFailed = 0;
	    		int dltLgsSuccess = 0;
	    		int dltLgs = 0;
	    		String currentWorkSpaceUri = (String)activtyLgWorkSpaces.get(activtyLgWrkSpcIndx);
	    		 
	    		
	    		// Appending /query turns the workspace resource URI into the Log Analytics query
	    		// endpoint that the request body is posted to.
	    		String lgAnltcApiUrl = currentWorkSpaceUri.trim() +  "/query?api-version=2017-10-01";
	            String subscptnId = "";
	            String resGroupNm = "";
	            String wrkspceName = "";
	            // Offsets 15, 16 and 12 are the lengths of the searched segments. For
	            // ".../subscriptions/abc/resourcegroups/rg1/providers/.../workspaces/ws1/query?..."
	            // this gives abc, rg1 and ws1. The search is case-sensitive, and a missing segment
	            // leaves that part empty.
	            if(lgAnltcApiUrl.indexOf("/subscriptions/") != -1 && lgAnltcApiUrl.indexOf("/resourcegroups/") != -1) {
	            	subscptnId = lgAnltcApiUrl.substring((lgAnltcApiUrl.indexOf("/subscriptions/") + 15 ), lgAnltcApiUrl.indexOf("/resourcegroups/"));
	            }
	            if(lgAnltcApiUrl.indexOf("/resourcegroups/") != -1 && lgAnltcApiUrl.indexOf("/providers/") != -1) {
	            	resGroupNm = lgAnltcApiUrl.substring((lgAnltcApiUrl.indexOf("/resourcegroups/") + 16 ), lgAnltcApiUrl.indexOf("/providers/"));
	            }            
	            if(lgAnltcApiUrl.indexOf("/workspaces/") != -1 && lgAnltcApiUrl.indexOf("/query") != -1) {
	            	wrkspceName = lgAnltcApiUrl.substring((lgAnltcApiUrl.indexOf("/workspaces/") + 12 ), lgAnltcApiUrl.indexOf("/query"));
	            }
	            // With the example above, the descriptor is "abc:rg1:ws1", or "rg1:ws1" when
	            // withoutSubscriptionID is set. It keys both the detail tables and the measure
	            // row.
	            crntDscrtptr = subscptnId + ":" + resGroupNm +  ":" + wrkspceName;
	            if(withoutSubscriptionID){
	            	crntDscrtptr = resGroupNm +  ":" + wrkspceName;
	            }
	            
	            
	            // Kusto query wrapped by hand in a JSON body. It filters the half-open window,
	            // orders rows newest first and projects the 10 columns read below. The window
	            // strings contain no quotes, so the body stays valid JSON.
	            String lgAnltcQry = "{ \"query\" : \" AzureActivity | where TimeGenerated >= datetime(" + actvtyLgsFromDate + ") and TimeGenerated < datetime(" + actvtyLgsToDate + ") | order by TimeGenerated desc "
	            		+ "| project CategoryValue,OperationNameValue,CorrelationId,Level,ResourceProviderValue,ActivitySubstatusValue,"
	            		+ "_ResourceId,Properties,Claims,Authorization_d \"}";            

	            StringEntity lgAnltcQryEntt = new StringEntity(lgAnltcQry);
	            String lgAnltcCmdOutPut = executeHttpCmdForWVD(lgAnltcApiUrl,lgAnltcQryEntt);
	            
	            // An empty reply skips the workspace entirely: no detail entries, no measure row
	            // and nothing added to the totals.
	            if(lgAnltcCmdOutPut == null || lgAnltcCmdOutPut.trim().length() == 0)
		    		continue;
	            lgAnltcCmdOutPut = lgAnltcCmdOutPut.trim();
	            
	            //list declaration for storing the logs for crtcl, error, warning, informational categories
				ArrayList critclEvntLs = new ArrayList();
				// Per-workspace record lists. They are stored in the detail tables after the
				// record loop, and their sizes become measure values.
				ArrayList errorEvntLs = new ArrayList();
				ArrayList warningEvntLs = new ArrayList();
				ArrayList infrmtnlEvntLs = new ArrayList();
				ArrayList failedEvntLs = new ArrayList();
				ArrayList failedWrtEvntLs = new ArrayList();
				ArrayList autoSclUpEvntLs = new ArrayList();
				ArrayList autoSclDwnEvntLs = new ArrayList();
				ArrayList failedDltLgsEvntLs = new ArrayList();
				ArrayList sccdWrtEvntLs = new ArrayList();
				ArrayList sccdDltEvntLs = new ArrayList();
				
				// Per-workspace counters for categories, writes, failures and autoscale events;
				// they are summed into the totals after the record loop.
				int psdEvntStsCntAdmn = 0;
				int psdEvntStsCntPly = 0;
				int psdEvntStsCntScrty = 0;
				int psdEvntStsCntSrvHealth = 0;
				int psdEvntStsCntRsHealth = 0;
				int psdEvntStsCntAlrt = 0;
				int psdEvntStsCntAtoScl = 0;
				int psdEvntStsCntRcmndtn = 0;
				int psdEvntStsCntWrt = 0;
				int psdEvntStsCntFld = 0;
				int psdEvntStsCntScccWrt = 0;
				int psdEvntStsCntWrtFld = 0;
				int psdEvntStsCntAcvtySclUp = 0;
				int psdEvntStsCntAcvtySclDwn = 0;
				//Hint: For delete
				int psdEvntStsCntDltFld = 0;
				int psdEvntStsCntScccDlt = 0;
				int psdEvntStsCntDlt = 0;
				
            	// Declared once and reused across records; each is reset or reassigned per record
            	// below.
            	String operationVl = null;
            	String categoryVl = null;
            	String correlationIdKyVl = null;
            	String activityStatusVl = null;
            	String descriptionVl = null;
            	// for error message
            	String errMsgVl = null;
            	// for resourcegroup
            	String resourcegroup = null;
            	// for scope
            	String scope = null;
            	
				// Each element is a HashMap from column name to cell text. An empty result skips
				// the workspace just as an empty reply does.
				ArrayList psdLgsUsgDtls = parseWvdQueryOutput(lgAnltcCmdOutPut);
            	
	            if(psdLgsUsgDtls == null ||  psdLgsUsgDtls.size() == 0)
					continue;
	            
				for(int psdDtsIndx = 0; psdDtsIndx < psdLgsUsgDtls.size(); psdDtsIndx++ ){					
					HashMap log = (HashMap)psdLgsUsgDtls.get(psdDtsIndx);
					if(log == null || log.size() == 0)
						continue;
					
					// A missing operation becomes "-", so the checks below never see null.
					operationVl = (String)(log.get("OperationNameValue") != null ? log.get("OperationNameValue") : "-");
					
					if(operationVl != null && operationVl.trim().length() > 0 
							&& oprtnsToBeExcldd != null){
						//if operation is match with any of excluded operations then
						// ignore that operation
						StringTokenizer itr = new StringTokenizer(oprtnsToBeExcldd, ",");
						boolean isMatched = false;
						while(itr.hasMoreTokens()){
							String ptrn = itr.nextToken().toLowerCase().trim();
							isMatched = patternMatch(operationVl.toLowerCase(), ptrn);
							if(isMatched)
								break;
						}
						
						if(isMatched)
							continue;
					}
					
					categoryVl = (String)(log.get("CategoryValue") != null ? log.get("CategoryValue") : "-");
					
					// Reset per record so that values parsed from one record cannot carry over
					// into the next.
					activityStatusVl = "-";
					descriptionVl = "-";
					errMsgVl = "-";
					correlationIdKyVl = "-";
					resourcegroup = "-";
					scope = "-";
	
					correlationIdKyVl = (String)(log.get("CorrelationId") != null ? log.get("CorrelationId") : "-");
					
					//additional fields needed for events table	
					String callerKyVl = "-";
					String claimKyVl = "-";
					String ipAddress = "-";
					String action = "-";
					String applicationId = "-";
					// A missing level becomes empty, which the check below reports as
					// Informational.
					String evntLgLvl = (String)(log.get("Level") != null ? log.get("Level") : "");
					String evntSource = (String)(log.get("ResourceProviderValue") != null ? log.get("ResourceProviderValue") : "-");
					String evntSubStatus = (String)(log.get("ActivitySubstatusValue") != null ? log.get("ActivitySubstatusValue") : "-");
					String managerTime = "-";
					//added resource details
					String resourceName = "-";
					String resourceType = "-";					
					int slshIdx = 0;
					String tmpRsrcId  = "-";
					// Drops everything up to and including "microsoft." (10 characters) using a
					// case-insensitive search, keeping the original case of the rest;
					// "Microsoft.Compute" becomes "Compute".
					if(evntSource != null && evntSource.length() > 0){
						if(evntSource.toLowerCase().indexOf("microsoft.") != -1)
						evntSource = evntSource.substring(evntSource.toLowerCase().indexOf("microsoft.") + 10);
					}
					
					
					if(evntLgLvl != null && ("".equalsIgnoreCase(evntLgLvl) || "Information".equalsIgnoreCase(evntLgLvl))){
						//an empty or "Information" level is reported as Informational
						evntLgLvl = "Informational";
					}
					
					// For
					// ".../resourcegroups/rg1/providers/microsoft.compute/virtualmachines/vm1",
					// resourceName is vm1 and resourceType is virtualmachines. A "-" id has no
					// slash, so both stay "-".
					String resourceID=(String)(log.get("_ResourceId") != null ? log.get("_ResourceId") : "-");
					 slshIdx = resourceID.lastIndexOf("/");
					if((slshIdx > -1)){
						// last segment is the resource name, the one before it the resource type
						resourceName = resourceID.substring(slshIdx+1);
						tmpRsrcId = resourceID.substring(0, slshIdx);
						int intLstSlsh = tmpRsrcId.lastIndexOf("/");
						if(intLstSlsh > -1) {
							resourceType = tmpRsrcId.substring(intLstSlsh+1);
						}
					}
					
					// The search for the lowercase segment is case-sensitive; the text up to the
					// next slash, rg1 in the example above, becomes resourcegroup.
					if((resourceID != null && resourceID.length() > 0) && (resourceID.indexOf("/resourcegroups/") != -1) ) {
						resourcegroup = resourceID.substring(resourceID.indexOf("/resourcegroups/") + 16 );
						if(resourcegroup.indexOf("/") != -1) {
							resourcegroup = resourcegroup.substring(0, resourcegroup.indexOf("/"));
						}
					}
					
					// This cell is kept unparsed by parseWvdQueryOutput, so it holds JSON-escaped
					// text. The key markers below therefore include escaped quotes instead of
					// plain ones.
					String prpertiesJsnRspns = String.valueOf((log.get("Properties") != null ? log.get("Properties") : ""));
					if(isDebugOn){
						System.out.println("[AzrMntrActvtyLgTest] prpertiesJsnRspns --->" + prpertiesJsnRspns);
					}
					ArrayList jsnKy = null;
					HashMap jsnValues = null;
					if(prpertiesJsnRspns != null && prpertiesJsnRspns.trim().length() > 0){
						jsnKy = new ArrayList();
						
						// The more deeply escaped code and message markers are used only when both
						// of them occur in the text. getItrtdJsnValue repeats the same test, so
						// both sides agree on the marker length.
						boolean newCodeFormat = true;
						if(prpertiesJsnRspns.indexOf("\\\\\\\\\\\\\\\"code\\\\\\\\\\\\\\\":") > -1 && prpertiesJsnRspns.indexOf("\\\\\\\\\\\\\\\"message\\\\\\\\\\\\\\\":") > -1){
							newCodeFormat = false;
							jsnKy.add("\\\\\\\\\\\\\\\"code\\\\\\\\\\\\\\\":");
							jsnKy.add("\\\\\\\\\\\\\\\"message\\\\\\\\\\\\\\\":");
						}else{
							jsnKy.add("\\\\\\\"code\\\\\\\":");
							jsnKy.add("\\\\\\\"message\\\\\\\":");
						}
						// The third key is Description for Autoscale records and title for all
						// others. The first three keys are read through the nested-value path of
						// getItrtdJsnValue.
						if(categoryVl.equalsIgnoreCase("Autoscale")){
							jsnKy.add("\\\\\\\"Description\\\\\\\":");
						}else{
							jsnKy.add("\\\\\\\"title\\\\\\\":");						
						}
						// Keys are searched in list order, and the text is cut after each key that
						// is found. A key that appears earlier in the text than the previous key
						// is therefore not found.
						jsnKy.add("\\\"caller\\\":");
						jsnKy.add("\\\"eventSubmissionTimestamp\\\":");
						jsnKy.add("\\\"activityStatusValue\\\":");
						
						jsnValues = getItrtdJsnValue(prpertiesJsnRspns, jsnKy);
						
						
						
						if(jsnValues != null && jsnValues.size() > 0){
							callerKyVl = (String)(jsnValues.get("\\\"caller\\\":") != null ? jsnValues.get("\\\"caller\\\":") : "-");
							
							managerTime=(String)(jsnValues.get("\\\"eventSubmissionTimestamp\\\":") != null ? jsnValues.get("\\\"eventSubmissionTimestamp\\\":") : "-");
							// Becomes an empty string when the timestamp is missing, has no Z or
							// fraction, or fails to parse.
							managerTime = getManagerTimeVal(managerTime);
							activityStatusVl = (String)(jsnValues.get("\\\"activityStatusValue\\\":") != null ? jsnValues.get("\\\"activityStatusValue\\\":") : "-");							
							String degInfo = "-";
							// Only Autoscale and ServiceHealth records get a description; all
							// other records keep "-".
							if(categoryVl.equalsIgnoreCase("Autoscale")){
								descriptionVl = (String)(jsnValues.get("\\\\\\\"Description\\\\\\\":") != null ? jsnValues.get("\\\\\\\"Description\\\\\\\":") : "-");
							}else if(categoryVl.equalsIgnoreCase("ServiceHealth")){
								// ServiceHealth descriptions read "status: title", for example
								// "Active: title text"; without a title the description stays "-".
								degInfo = (String)(jsnValues.get("\\\\\\\"title\\\\\\\":") != null ? jsnValues.get("\\\\\\\"title\\\\\\\":") : "-");
								if(degInfo != "-"){
									descriptionVl = activityStatusVl + ": "+degInfo;						
								}else{
									descriptionVl = "-";
								}
							}
							
							// The message is cut at the first escaped backslash pair, which
							// removes the trailing escape text left over from the scan.
							if(newCodeFormat){
								errMsgVl = (String)(jsnValues.get("\\\\\\\"message\\\\\\\":") != null ? jsnValues.get("\\\\\\\"message\\\\\\\":") : "-");
								if(errMsgVl.endsWith("\\\\"))
								    if(errMsgVl.indexOf("\\\\") > -1 ) {
								        errMsgVl = errMsgVl.substring(0, errMsgVl.indexOf("\\\\"));
								    }
								
								// degInfo is reused here to hold the error code.
								degInfo = (String)(jsnValues.get("\\\\\\\"code\\\\\\\":") != null ? jsnValues.get("\\\\\\\"code\\\\\\\":") : "-");
							}else{
								errMsgVl = (String)(jsnValues.get("\\\\\\\\\\\\\\\"message\\\\\\\\\\\\\\\":") != null ? jsnValues.get("\\\\\\\\\\\\\\\"message\\\\\\\\\\\\\\\":") : "-");
								if(errMsgVl.indexOf("\\\\") > -1 ) {
								        errMsgVl = errMsgVl.substring(0, errMsgVl.indexOf("\\\\"));
								    }
								degInfo = (String)(jsnValues.get("\\\\\\\\\\\\\\\"code\\\\\\\\\\\\\\\":") != null ? jsnValues.get("\\\\\\\\\\\\\\\"code\\\\\\\\\\\\\\\":") : "-");
							}
							// Any code other than "-" marks the record as Error whatever its Level
							// column says, so it goes to the error list rather than the
							// informational one.
							if(degInfo != null && degInfo.trim().length() > 0 && !("-".equals(degInfo))){
								evntLgLvl = "Error";
							}
							
						}
					}
					//now getting details from claims
					//-start
					String claimsJsnRspns = String.valueOf((log.get("Claims") != null ? log.get("Claims") : ""));
					if(isDebugOn){
						System.out.println("[AzrMntrActvtyLgTest] claimsJsnRspns --->" + claimsJsnRspns);
					}
					
					// Claims are read with three keys, so getItrtdJsnValue uses its simple quote
					// path for all of them. Their order, appid, ipaddr and then name, must match
					// the order in which they appear in the text.
					if(claimsJsnRspns != null && claimsJsnRspns.trim().length() > 0){
						jsnKy = new ArrayList();
						jsnKy.add("\\\"appid\\\":");
						jsnKy.add("\\\"ipaddr\\\":");						
						jsnKy.add("\\\"name\\\":");						
						jsnValues = getItrtdJsnValue(claimsJsnRspns, jsnKy);
						if(jsnValues != null && jsnValues.size() > 0){
							applicationId = (String)(jsnValues.get("\\\"appid\\\":") != null ? jsnValues.get("\\\"appid\\\":") : "-");
							claimKyVl = (String)(jsnValues.get("\\\"name\\\":") != null ? jsnValues.get("\\\"name\\\":") : "-");
							ipAddress = (String)(jsnValues.get("\\\"ipaddr\\\":") != null ? jsnValues.get("\\\"ipaddr\\\":") : "-");
						}
						
						// A mapped application id replaces the caller taken from Properties. After
						// one miss per poll, the merged refresh is tried; later misses in the same
						// poll keep the original caller.
						if(applicationId != null){
							if( appIdNameMap != null && appIdNameMap.get(applicationId) != null){
								callerKyVl = (String)appIdNameMap.get(applicationId);
							}else{
								//get azure ad registration details
								//refreshed at most once per poll
								if(!isAppIdNameMapIsRfrshd){
									//merged so that entries from the ini file are kept
									appIdNameMap.putAll(getAzureAppRegDtls());
									isAppIdNameMapIsRfrshd = true;
									if(appIdNameMap != null){
									    if(appIdNameMap.get(applicationId) != null){
										callerKyVl = (String)appIdNameMap.get(applicationId);
									    }
									}
								}
							}
						}
						
					}//end if: claimsJsnRspns
					//-end
					
					//now getting details from Authorization_d key-- Start
					String authJsnRspns = String.valueOf((log.get("Authorization_d") != null ? log.get("Authorization_d") : ""));
					if(isDebugOn){
						System.out.println("[AzrMntrActvtyLgTest] authJsnRspns --->" + authJsnRspns);
					}
					// Scope keeps only the part after the subscription id.
					// "/subscriptions/abc/resourceGroups/rg1" becomes "/resourceGroups/rg1", while
					// a subscription-level scope with no further slash stays "-".
					if(authJsnRspns != null && authJsnRspns.trim().length() > 0){
						jsnKy = new ArrayList();						
						jsnKy.add("\\\"scope\\\":");						
						jsnKy.add("\\\"action\\\":");						
						jsnValues = getItrtdJsnValue(authJsnRspns, jsnKy);
						if(jsnValues != null && jsnValues.size() > 0){							
							action = (String)(jsnValues.get("\\\"action\\\":") != null ? jsnValues.get("\\\"action\\\":") : "-");
							String scpTem = (String)(jsnValues.get("\\\"scope\\\":") != null ? jsnValues.get("\\\"scope\\\":") : "-");
							int intslsh = 0;
							if(scpTem.toLowerCase().indexOf("/subscriptions/") > -1 ) {
								scpTem = scpTem.substring(scpTem.toLowerCase().indexOf("/subscriptions/") + 15 );
								intslsh = scpTem.indexOf("/");
								if(intslsh > -1) {
									scope = scpTem.substring(intslsh);
								}
							}
							
						}
					}//end if: authJsnRspns
					//-end			
					
					StringBuffer sbf = new StringBuffer();
					// Field order: operation, status, category, time, caller, resource type,
					// resource name, claim name, correlation id, IP address, action, application
					// id, level, source, substatus, resource group, scope, error message and
					// description.
					sbf.append(operationVl); 
					sbf.append(CONST_DD_MEASURE_SPRTR);
					sbf.append(activityStatusVl); 
					sbf.append(CONST_DD_MEASURE_SPRTR);
					sbf.append(categoryVl); 
					sbf.append(CONST_DD_MEASURE_SPRTR);
					sbf.append(managerTime); 
					sbf.append(CONST_DD_MEASURE_SPRTR);
					//caller is equivalent to user_name
					sbf.append(callerKyVl); 
					sbf.append(CONST_DD_MEASURE_SPRTR);
					sbf.append(resourceType); 
					sbf.append(CONST_DD_MEASURE_SPRTR);
					sbf.append(resourceName); 
					sbf.append(CONST_DD_MEASURE_SPRTR);
					sbf.append(claimKyVl); 
					sbf.append(CONST_DD_MEASURE_SPRTR);
					sbf.append(correlationIdKyVl); 
					sbf.append(CONST_DD_MEASURE_SPRTR);
					sbf.append(ipAddress); 
					sbf.append(CONST_DD_MEASURE_SPRTR);
					sbf.append(action); 
					sbf.append(CONST_DD_MEASURE_SPRTR);
					sbf.append(applicationId); 
					sbf.append(CONST_DD_MEASURE_SPRTR);
					sbf.append(evntLgLvl); 
					sbf.append(CONST_DD_MEASURE_SPRTR);
					sbf.append(evntSource); 
					sbf.append(CONST_DD_MEASURE_SPRTR);
					sbf.append(evntSubStatus); 
					sbf.append(CONST_DD_MEASURE_SPRTR);
					//resourcegroup
					sbf.append(resourcegroup); 
					sbf.append(CONST_DD_MEASURE_SPRTR);
					//scope
					sbf.append(scope); 
					sbf.append(CONST_DD_MEASURE_SPRTR);
					
					//err descrption
					sbf.append(errMsgVl); 
					
					//description
					sbf.append(CONST_DD_MEASURE_SPRTR);
					sbf.append(descriptionVl); 
					
					
					String actLgsInfo = sbf != null ? sbf.toString() : "";
					
					// Only the four known levels are sorted into lists. Any other level value
					// still counts toward category, write, delete and failure figures.
					if(evntLgLvl != null && evntLgLvl.trim().length() > 0){
						//seperating the logs into respective categories(crtcl, err, warning, informational)
						if(evntLgLvl.equalsIgnoreCase("Informational")){
							infrmtnlEvntLs.add(actLgsInfo);
						}else if(evntLgLvl.equalsIgnoreCase("Warning")){
							warningEvntLs.add(actLgsInfo);
						}else if(evntLgLvl.equalsIgnoreCase("Error")){
							errorEvntLs.add(actLgsInfo);
						}else if(evntLgLvl.equalsIgnoreCase("critical")){
							critclEvntLs.add(actLgsInfo);
						}
					}
					
					// Categories other than the eight listed are not counted in any category
					// measure.
					if(categoryVl != null && categoryVl.trim().length() > 0){
						if(categoryVl.equalsIgnoreCase("Administrative")){
							psdEvntStsCntAdmn++;
						}else if(categoryVl.equalsIgnoreCase("Policy")){
							psdEvntStsCntPly++;
						}else if(categoryVl.equalsIgnoreCase("Security")){
							psdEvntStsCntScrty++;
						}else if(categoryVl.equalsIgnoreCase("ServiceHealth")){
							psdEvntStsCntSrvHealth++;
						}else if(categoryVl.equalsIgnoreCase("ResourceHealth")){
							psdEvntStsCntRsHealth++;
						}else if(categoryVl.equalsIgnoreCase("Alert")){
							psdEvntStsCntAlrt++;
						}else if(categoryVl.equalsIgnoreCase("Recommendation")){
							psdEvntStsCntRcmndtn++;
						}else if(categoryVl.equalsIgnoreCase("Autoscale")){
							psdEvntStsCntAtoScl++;
						}
					}
					
					// A write is an operation containing "write" other than the three policy
					// definition and assignment writes, and only in the Administrative category.
					// Every such write counts toward the write total; only Success/Succeeded and
					// Failure/Failed statuses are counted in the split.
					if(operationVl != null && operationVl.trim().length() > 0){
						String operator = operationVl.toLowerCase();
						if((operator.indexOf("write") != -1) && 
								//not for policy
								(operator.indexOf("microsoft.authorization/policydefinitions/write") == -1 && 
									operator.indexOf("microsoft.authorization/policysetdefinitions/write") == -1 && 
									operator.indexOf("microsoft.authorization/policyassignments/write") == -1) ){
							//Write Operations count

							if(categoryVl.equalsIgnoreCase("Administrative")){
									psdEvntStsCntWrt++;								
									if((activityStatusVl.equalsIgnoreCase("Success")) || (activityStatusVl.equalsIgnoreCase("Succeeded")) ){
										psdEvntStsCntScccWrt++;
										sccdWrtEvntLs.add(actLgsInfo);
									}else if((activityStatusVl.equalsIgnoreCase("Failure")) || (activityStatusVl.equalsIgnoreCase("Failed")) ){
										psdEvntStsCntWrtFld++;
										failedWrtEvntLs.add(actLgsInfo);
									}
							}
							//end-To get write Successcount
						}
						
						//For Delete Success & Failed
						if((operator.indexOf("delete") != -1)){
							// Deletes are counted in every category. A status such as Started or
							// Accepted adds to dltLgs but to neither the success count nor the
							// failure count.
							dltLgs++;//For Delete
							if((activityStatusVl.equalsIgnoreCase("Success")) || (activityStatusVl.equalsIgnoreCase("Succeeded")) ){
								dltLgsSuccess++;
								sccdDltEvntLs.add(actLgsInfo);
							}else if((activityStatusVl.equalsIgnoreCase("Failure")) || (activityStatusVl.equalsIgnoreCase("Failed")) ){
								dltLgsFailed++;
								failedDltLgsEvntLs.add(actLgsInfo);
							}
							//end-To get Delete Successcount
						}	
					
						//For Autoscaling scale up & scale down events
						if(categoryVl.equalsIgnoreCase("Autoscale")){
								if((operator.indexOf("scaleup") > -1)){
									psdEvntStsCntAcvtySclUp++;
									autoSclUpEvntLs.add(actLgsInfo);
								}else if((operator.indexOf("scaledown") > -1)){
									psdEvntStsCntAcvtySclDwn++;
									autoSclDwnEvntLs.add(actLgsInfo);
								}
						}	
					}
					// This list takes only records whose status is exactly Failure, in any case;
					// "Failed" is not included.
					if((activityStatusVl.equalsIgnoreCase("Failure"))){
						psdEvntStsCntFld++;
						failedEvntLs.add(actLgsInfo);
					}
					 
				}

				// Lists are stored even when they are empty, so every processed workspace has an
				// entry in all eleven tables.
				crtclLogsDD.put(crntDscrtptr, critclEvntLs);
				errorLogsDD.put(crntDscrtptr, errorEvntLs);
				warningLogsDD.put(crntDscrtptr, warningEvntLs);
			    infrmtnlLogsDD.put(crntDscrtptr, infrmtnlEvntLs);
			    faildEventsDD.put(crntDscrtptr, failedEvntLs);
			    faildWritOprtsDD.put(crntDscrtptr, failedWrtEvntLs);
			    autoSclUpEvtsDD.put(crntDscrtptr, autoSclUpEvntLs);
			    autoSclDwnEvtsDD.put(crntDscrtptr, autoSclDwnEvntLs);
			    faildDltdLogs_DD.put(crntDscrtptr, failedDltLgsEvntLs);
			    sccdDltdLogs_DD.put(crntDscrtptr, sccdDltEvntLs);
			    sccdWritOprtsDD.put(crntDscrtptr, sccdWrtEvntLs);
				
				if(isDebugOn){
					System.out.println("[AzrMntrActvtyLgTest] criticalLogsDD: " + crtclLogsDD);
					System.out.println("[AzrMntrActvtyLgTest] errorLogsDD: " + errorLogsDD);
					System.out.println("[AzrMntrActvtyLgTest] warningLogsDD: " + warningLogsDD);
					System.out.println("[AzrMntrActvtyLgTest] informationalLogsDD: " + infrmtnlLogsDD);
				}
				

	            //This will add data for a individual workspace with
	            //measure.
	            ArrayList wrkspcMeasrLst = new ArrayList();
	            // The value order must stay in step with the test's measure definitions. The first
	            // 14 values are always sent; write success and failure plus scale up and down are
	            // added above 14, and the delete figures above 18.
	            wrkspcMeasrLst.add(new Double(critclEvntLs.size()));
	            wrkspcMeasrLst.add(new Double(errorEvntLs.size()));
	            
	            wrkspcMeasrLst.add(new Double(warningEvntLs.size()));
	            wrkspcMeasrLst.add(new Double(infrmtnlEvntLs.size()));

	            wrkspcMeasrLst.add(new Double(psdEvntStsCntAdmn));
	            wrkspcMeasrLst.add(new Double(psdEvntStsCntPly));
	            wrkspcMeasrLst.add(new Double(psdEvntStsCntScrty));
	            wrkspcMeasrLst.add(new Double(psdEvntStsCntSrvHealth));
	            wrkspcMeasrLst.add(new Double(psdEvntStsCntRsHealth));
	            wrkspcMeasrLst.add(new Double(psdEvntStsCntAlrt));
	            wrkspcMeasrLst.add(new Double(psdEvntStsCntAtoScl));
	            wrkspcMeasrLst.add(new Double(psdEvntStsCntRcmndtn));
	            wrkspcMeasrLst.add(new Double(psdEvntStsCntWrt));
	            wrkspcMeasrLst.add(new Double(failedEvntLs.size()));
	            
	            //////added fpr write policy
	            if(measureCount>14) {
	                wrkspcMeasrLst.add(new Double(sccdWrtEvntLs.size()));
		            wrkspcMeasrLst.add(new Double(failedWrtEvntLs.size()));
		            
		            //////added for autpscaling scale up
		            wrkspcMeasrLst.add(new Double(autoSclUpEvntLs.size()));
		            //////added for autpscaling scale down
		            wrkspcMeasrLst.add(new Double(autoSclDwnEvntLs.size()));
	            }
	            
	            
	            
	            
                //UPDATE-S
                //Success, Failure, Write, Delete, Scale up, Scale down
                if(measureCount > 18){
                    wrkspcMeasrLst.add(new Double(dltLgs));
                    wrkspcMeasrLst.add(new Double(dltLgsSuccess));
                    wrkspcMeasrLst.add(new Double(dltLgsFailed));
                }
                //UPDATE-E
	            if(isDebugOn){
	            	System.out.println("[AzrMntrActvtyLgTest] crntDscrtptr: " + crntDscrtptr);
	            	System.out.println("[AzrMntrActvtyLgTest] measureList: " + wrkspcMeasrLst);
	            }
	            //used for add for individual resource
	            addNewMeasure(crntDscrtptr,wrkspcMeasrLst);
	            
	            //used for summary measure
	            totalCriticalCnt = totalCriticalCnt + critclEvntLs.size();
	            // Counters and list sizes are interchangeable here, since each counter is
	            // incremented together with its list; for example, psdEvntStsCntScccWrt equals
	            // sccdWrtEvntLs.size().
	            totalErrorCnt = totalErrorCnt + errorEvntLs.size();
	            totalWarningCnt = totalWarningCnt + warningEvntLs.size();
	            totalInformationalCnt = totalInformationalCnt + infrmtnlEvntLs.size();
	            totalAdministrativeCnt = totalAdministrativeCnt + psdEvntStsCntAdmn;
	            totalPolicyCnt = totalPolicyCnt + psdEvntStsCntPly;
	            totalSecurityCnt = totalSecurityCnt + psdEvntStsCntScrty;
	            totalServiceHealthCnt = totalServiceHealthCnt + psdEvntStsCntSrvHealth;
	            totalResourceHealthCnt = totalResourceHealthCnt + psdEvntStsCntRsHealth;
	            totalAlertCnt = totalAlertCnt + psdEvntStsCntAlrt;
	            totalAutoscaleCnt = totalAutoscaleCnt + psdEvntStsCntAtoScl;
	            totalRecommendationCnt = totalRecommendationCnt + psdEvntStsCntRcmndtn;
	            totalWriteOperationCnt = totalWriteOperationCnt + psdEvntStsCntWrt;
	            totalFailedCount = totalFailedCount + failedEvntLs.size();
	            totalSccHdMsrCnt = totalSccHdMsrCnt + psdEvntStsCntScccWrt;
	            totalWrtEvntsFailedCnt = totalWrtEvntsFailedCnt + failedWrtEvntLs.size();
	            totalActvtySclUpCnt =  totalActvtySclUpCnt + psdEvntStsCntAcvtySclUp;
	            totalActvtySclDwnCnt = totalActvtySclDwnCnt + psdEvntStsCntAcvtySclDwn;
	            totalDltdLgsCnt = totalDltdLgsCnt + dltLgs;
	            totalDltdLogsSccCnt = totalDltdLogsSccCnt + dltLgsSuccess;
	            totalDltdLofaiCnt = totalDltdLofaiCnt + dltLgsFailed;
	            
	    	}//end for: activtyLgWrkSpcIndx
	    	
	    	
	    	//ADDING FOR SUMMARY MEASURE
	        ArrayList summaryMeasures = new ArrayList();
	        // The Summary row follows the same layout and the same measureCount gates as the
	        // workspace rows, so both rows line up value for value.
	        summaryMeasures.add(new Double(totalCriticalCnt));
	        summaryMeasures.add(new Double(totalErrorCnt));
	        summaryMeasures.add(new Double(totalWarningCnt));
	        summaryMeasures.add(new Double(totalInformationalCnt));
	        
	        summaryMeasures.add(new Double(totalAdministrativeCnt));
	        summaryMeasures.add(new Double(totalPolicyCnt));
	        summaryMeasures.add(new Double(totalSecurityCnt));
	        summaryMeasures.add(new Double(totalServiceHealthCnt));
	        summaryMeasures.add(new Double(totalResourceHealthCnt));
	        summaryMeasures.add(new Double(totalAlertCnt));
	        summaryMeasures.add(new Double(totalAutoscaleCnt));
	        summaryMeasures.add(new Double(totalRecommendationCnt));
	        summaryMeasures.add(new Double(totalWriteOperationCnt));
	        summaryMeasures.add(new Double(totalFailedCount));
	        if(measureCount>14) {
	            summaryMeasures.add(new Double(totalSccHdMsrCnt));
	            summaryMeasures.add(new Double(totalWrtEvntsFailedCnt));
	            summaryMeasures.add(new Double(totalActvtySclUpCnt));
	            summaryMeasures.add(new Double(totalActvtySclDwnCnt));
	        }
	        if(measureCount > 18){
	            summaryMeasures.add(new Double(totalDltdLgsCnt));
	            summaryMeasures.add(new Double(totalDltdLogsSccCnt));
	            summaryMeasures.add(new Double(totalDltdLofaiCnt));
	        }
            
            if(isDebugOn){
            	System.out.println("[AzrMntrActvtyLgTest] measureList: " + summaryMeasures);
            }
    		// The Summary row is added even when every workspace was skipped, in which case all
    		// its values are zero.
    		addNewMeasure("Summary",summaryMeasures);
        } catch (Exception e) {
        	// Any exception ends the poll. Rows already added stay, the Summary row is not added,
        	// and the already advanced window is not queried again.
        	String oError = com.eg.EgInstallInfo.getStackTraceAsString(e);
        	logToErrorFile(entity,"Error",oError);        	
        }
    }
    

    

    /**
     * Flattens the query reply into one HashMap per row: it reads each page from
     * collectPaginatedData, keeps only the table named PrimaryResult, and pairs each row cell with
     * the column at the same index. Pages, tables and rows that fail to parse are logged and
     * skipped. The result is empty rather than null on failure.
     */
    private ArrayList parseWvdQueryOutput(String rspnsJsonTyp) {
		ArrayList psdLgsUsgDtls = new ArrayList();
		try{
			// The reply is split into page strings first, so rows from every page end up in one
			// list.
			ArrayList collectPaginationList = collectPaginatedData(rspnsJsonTyp,"ARM");
			String dgstRespcTyp = rspnsJsonTyp ;
			int cllctPgVl = 0;
			String azrMntrUtlztnApiJsnVal = null;
			for(cllctPgVl = 0; cllctPgVl < collectPaginationList.size(); cllctPgVl++){
				azrMntrUtlztnApiJsnVal = (String)collectPaginationList.get(cllctPgVl);
				dgstRespcTyp = null;
				if(azrMntrUtlztnApiJsnVal != null && azrMntrUtlztnApiJsnVal.trim().length() > 0){
					dgstRespcTyp = azrMntrUtlztnApiJsnVal.trim();
			    } else
					continue;
				JsonObject logsObject = getParsedJsonObject(dgstRespcTyp.trim());
				if(logsObject==null || !logsObject.has("tables"))
					continue;
			    


				JsonArray usagelogArr = null;
				try{
			        usagelogArr = (JsonArray)logsObject.get("tables");
				 }catch (Exception e) {
			            logToErrorFile(entity, "Error","Exception occured while parsing node 'tables': "+logsObject.get("tables"));
				 }
				if(usagelogArr==null || usagelogArr.size()<=0)
					continue;
				for(int i = 0 ; i < usagelogArr.size(); i++){
					JsonObject jsonArr = null;
					try{
				        jsonArr = (JsonObject)usagelogArr.get(i);
					 }catch (Exception e) {
				            logToErrorFile(entity, "Error","Exception occured while parsing jsonArr: "+usagelogArr.get(i));
					 }
					if(jsonArr==null || !jsonArr.has("name") || jsonArr.get("name")==null)
						continue;
					// toString on a JSON string keeps its quotes, so they are stripped before the
					// name is compared.
					String nameVl = replace(jsonArr.get("name").toString(),"\"","");
					if((nameVl==null || !nameVl.trim().equalsIgnoreCase("PrimaryResult")))
						continue;
					JsonArray columnArr = null;
				    if(jsonArr.has("columns") && jsonArr.get("columns")!=null){
				    	try{				    	
				       		columnArr = (JsonArray)jsonArr.get("columns");
				    	 }catch (Exception e) {
					            logToErrorFile(entity, "Error","Exception occured while parsing node 'columns': "+jsonArr.get("columns"));
						 }
				    }
				    if(columnArr==null || columnArr.size()<=0)
				    	continue;
				    JsonArray rowsArr = null;
				    if(jsonArr.has("rows") && jsonArr.get("rows")!=null){
				    	try{
				       		rowsArr = (JsonArray)jsonArr.get("rows");
				    	 }catch (Exception e) {
					            logToErrorFile(entity, "Error","Exception occured while parsing node 'rows': "+jsonArr.get("rows"));
						 }
				    }

					if(rowsArr==null || rowsArr.size()<=0)
						continue;
					for(int rowi = 0; rowi < rowsArr.size(); rowi++){
						JsonArray rowArr = null;
						try{
				        rowArr = (JsonArray)rowsArr.get(rowi);
						 }catch (Exception e) {
				            logToErrorFile(entity, "Error","Exception occured while parsing rowsArr: "+rowsArr.get(rowi));
						 }
						
						if(rowArr==null  ){
							continue;
						}
						
						HashMap log= new HashMap();
				    	// A column entry without a name is skipped, so that cell is left out of
				    	// the row's map.
				    	for(int coli =0; coli < rowArr.size(); coli++){
				    		JsonObject columnArrJson = null;
				    		try{
				    			columnArrJson = (JsonObject)columnArr.get(coli);
				    		 }catch (Exception e) {
				 	            logToErrorFile(entity, "Error","Exception occured while parsing columnArr: "+columnArr.get(coli));
				    		 }
				    		String col_name = "";
				    		if(columnArrJson != null && columnArrJson.has("name") && columnArrJson.get("name")!=null){
				    				col_name = String.valueOf(columnArrJson.get("name"));
				    		}else{
				    			continue;
				    		}
		            		col_name = replace(col_name, "\"", "");
		            		// These three cells are kept with their JSON escaping because
		            		// computeMeasures scans them as text; every other cell has its quotes
		            		// removed.
		            		if("Properties".equalsIgnoreCase(col_name) || "Claims".equalsIgnoreCase(col_name) || "Authorization_d".equalsIgnoreCase(col_name)){
		            			//not performing joson parsing
		            			log.put(col_name, rowArr.get(coli).toString());
		            		}else{
					    		log.put(col_name, replace(rowArr.get(coli).toString(),"\"",""));		            						            		
		            		}
				    	}
				    	if(log != null){
				    		psdLgsUsgDtls.add(log);		    		
				    	}
				    }
				}

			}
		}catch(Exception e){
		    String oError = com.eg.EgInstallInfo.getStackTraceAsString(e);
        	logToErrorFile(entity,"Error",oError);
		}
		
		if(isDebugOn){
        	System.out.println("[AzrMntrActvtyLgTest] parsedList --->" + psdLgsUsgDtls);
        }
		// Rows are returned in reply order, which is newest first per the query's order by.
		return psdLgsUsgDtls;
	}


	/**
	 * Runs one poll with the command-line arguments as test parameters and an empty previous-data
	 * table.
	 */
	public static void main(String[] argv) {
        AzrMntrActvtyLgTest test = new AzrMntrActvtyLgTest(argv);
        Hashtable latestObj = new Hashtable();
        test.computeMeasures(latestObj);

    }
    
    /**
     * Converts an eventSubmissionTimestamp into the form produced by dateInfo.egetDate. It returns
     * an empty string for null, "null", "-", values without a trailing z or a dot, and values that
     * fail to parse.
     */
    private String getManagerTimeVal(String MngrTStrVal){
    	if(isDebugOn){
    		System.out.println("[AzrMntrActvtyLgTest] entered into getManagerTimeVal method.");
    		System.out.println("[AzrMntrActvtyLgTest] timeStamp: " + MngrTStrVal);
    	}
    	String managerTime = "";
		try{
			if(MngrTStrVal != null && MngrTStrVal.length() > 0 && (!"null".equalsIgnoreCase(MngrTStrVal)) && (!("-".equalsIgnoreCase(MngrTStrVal)))){
				if(MngrTStrVal.trim().toLowerCase().endsWith("z")){
					int indxVal = MngrTStrVal.lastIndexOf(".");
					if(indxVal != -1){
						//cut the fraction after two digits
						//and add the trailing Z again
						Date userDt = evntDateFrmt.parse(MngrTStrVal.substring(0, indxVal+3) + "Z");
						managerTime = dateInfo.egetDate(userDt.getTime());			          
					}
				}
			}
         } catch (ParseException e) {
             String oError = com.eg.EgInstallInfo.getStackTraceAsString(e);
        	 logToErrorFile(entity,"Error",oError);  
         }
		if(isDebugOn){
			System.out.println("[AzrMntrActvtyLgTest] managerTime: " + managerTime);
    		System.out.println("[AzrMntrActvtyLgTest] Ended from getManagerTimeVal method.");
		}
         return managerTime;
    }
       
    
    /**
     * Builds a fresh id-to-name map. The ini section is read only on the first call, and
     * registrations are added when an AAD token exists. Each early return or caught exception
     * yields whatever has been collected so far.
     */
    private HashMap getAzureAppRegDtls() {
    	HashMap appIdNameMapDtls = new HashMap();
    	
		try{   
			if(!isAppIdNameDtlsFtcdFrmIni){
				//adding application id and name details to hash map from ini file
				IniFile ini = new IniFile(azrAppIdNameIni);
				String values[] = (String[]) ini.getLinesUnderSubject(azrAppIdNameIni_SbjNm).toArray(new String[0]);
				if(values != null){
					for(int i = 0; i < values.length; i++){
						String tmpInfo = values[i];
						// Each line is split at its first '=', so "abc=My App" maps abc to "My
						// App"; lines without '=' are ignored, and neither side is trimmed.
						if(tmpInfo.indexOf("=") > -1 ){
							appIdNameMapDtls.put(tmpInfo.substring(0, tmpInfo.indexOf("=")), tmpInfo.substring(tmpInfo.indexOf("=")+1));
						}
					}
				}
				isAppIdNameDtlsFtcdFrmIni = true;
			}

			getAuthendicationForAAD();
			// Without a token for reportingName, only the ini entries, if any, are returned.
			if(AzureAccessTokenHashForAAD == null || (!AzureAccessTokenHashForAAD.containsKey(reportingName))){
				return appIdNameMapDtls;
			}
			
			String authToken = (String)AzureAccessTokenHashForAAD.get(reportingName);
			if(authToken == null || authToken.trim().length() == 0){
				return appIdNameMapDtls;
			}			
        	String appRegCMDOutput = connectHttpClientAndExecuteCmdForAAD(CONST_APP_REG_CMD);
        	if(isDebugOn){
        		System.out.println("[AzrMntrActvtyLgTest] getAzureAppRegDtls appRegCMDOutput: " + appRegCMDOutput);
        	}
			if(appRegCMDOutput == null || appRegCMDOutput.trim().length() == 0){
				return appIdNameMapDtls;
			}
        	appRegCMDOutput=appRegCMDOutput.trim();
			String appRegJsonRspns=null;
			// The registration reply may span several pages; each page's value array is read in
			// turn.
			ArrayList collectAppRegList = collectPaginatedData(appRegCMDOutput,"Graph");
			if(collectAppRegList == null || collectAppRegList.size() == 0){
				return appIdNameMapDtls;
			}
			int cllctVl = 0;
			for(cllctVl = 0; cllctVl < collectAppRegList.size(); cllctVl++){
				appRegJsonRspns = (String)collectAppRegList.get(cllctVl);
				if(appRegJsonRspns == null || appRegJsonRspns.trim().length() == 0)
					continue;
				
				JsonObject appRegObject = getParsedJsonObject(appRegJsonRspns.trim());
	            if(appRegObject==null || !appRegObject.has("value"))
	            	continue;
	            
				JsonArray appRegJsonArr = (JsonArray)appRegObject.get("value");
	            if(appRegJsonArr==null || appRegJsonArr.size()==0)
	            	continue;        
	            
				for(int azrAppReg = 0; azrAppReg < appRegJsonArr.size(); azrAppReg++ ){
					JsonObject azApReJsonObj = null;
					try{
						azApReJsonObj = (JsonObject)appRegJsonArr.get(azrAppReg);
					 }catch (Exception e) {
			            logToErrorFile(entity, "Error","Exception occured while parsing appRegJsonArr: "+appRegJsonArr.get(azrAppReg));
					 }
		            if(azApReJsonObj==null || !azApReJsonObj.has("appId") || azApReJsonObj.get("appId")==null)
		            	continue;
		            	// Quotes are stripped and the result is trimmed. Registrations without
		            	// displayName are skipped, and a repeated appId keeps the name from the
		            	// last page that lists it.
		            	String tmpAppNm = replace(azApReJsonObj.get("appId").toString(),"\"","").trim();
		        		if(azApReJsonObj.has("displayName") && azApReJsonObj.get("displayName") != null){
							appIdNameMapDtls.put(tmpAppNm,replace(azApReJsonObj.get("displayName").toString(),"\"","").trim());
						}
				}
			}
				
		}catch(Exception e){
        	String oError = com.eg.EgInstallInfo.getStackTraceAsString(e);
        	logToErrorFile("Error",entity,oError);
    	}
		if(isDebugOn){
			System.out.println("[AzrMntrActvtyLgTest] appIdNameMapDtls =>" + appIdNameMapDtls);
		}
    	return appIdNameMapDtls;
    }
    
    /**
     * Matches Str against a pattern in which * stands for any run of characters. A lone "*"
     * matches everything, and a pattern without * must equal Str ignoring case. With wildcards the
     * comparison is case-sensitive, so computeMeasures lowercases both sides first.
     */
    private boolean patternMatch(String Str,String Ptrn){
		boolean isChckAddn = true;
		if(Ptrn.equals("*")) return true;
		if(Ptrn.indexOf("*") < 0){
			return Str.equalsIgnoreCase(Ptrn);
		}
		boolean MatchFound = false;
		boolean matchBeginning = false;
		boolean matchEnd = false;

		// A pattern without a leading * must match at the start of Str, and one without a trailing
		// * must match at the end.
		if(Ptrn.startsWith("*")) matchBeginning = false;
		else matchBeginning = true;
		if(Ptrn.endsWith("*")) matchEnd = false;
		else matchEnd = true;
		java.util.StringTokenizer srch = new java.util.StringTokenizer(Ptrn, "*");
		int srchCntTkn = srch.countTokens();
    	String checkAgain = new String(Str);
		int endIndex = 0;
		int sufxindx = 0;
    	String vdfInfo = null;
    	String chckStrIfo = null;
    	String tNm = null;
		String searchTokens[] = new String[srchCntTkn];
		// A pattern made only of stars, such as "**", has no tokens and matches nothing.
		if(srchCntTkn <= 0) return false;

		for(int i = 0; i < srchCntTkn; i++) {
			tNm = srch.nextToken();
			searchTokens[i] = new String(tNm);
		}
		
		endIndex = 0;
		if(matchBeginning)	{
			if(!checkAgain.startsWith(searchTokens[0]))
				return false;
		}
		
		if(matchEnd)	{
			if(!checkAgain.endsWith(searchTokens[srchCntTkn - 1]))
				return false;
		}
		vdfInfo = null;
		for(int i = 0; i < srchCntTkn; i++) {
			vdfInfo = searchTokens[i];
			if(!isChckAddn){
				sufxindx = vdfInfo.lastIndexOf(".");
				if (sufxindx >= 0){
					if(vdfInfo.endsWith(".exe") || vdfInfo.endsWith(".scr")	|| vdfInfo.endsWith(".com") || vdfInfo.endsWith(".bat") 
						|| vdfInfo.endsWith(".pl") || vdfInfo.endsWith(".vbs") || vdfInfo.endsWith(".wsf") || vdfInfo.endsWith(".wav") || vdfInfo.endsWith(".prn")){
						chckStrIfo = new String(vdfInfo.substring(0, sufxindx));
					} else chckStrIfo = searchTokens[i];
				} else chckStrIfo = searchTokens[i];
			}
			else chckStrIfo = searchTokens[i];
			endIndex = checkAgain.indexOf(chckStrIfo);
			if(endIndex == -1) {
				return false;
			}
			MatchFound = true;
			endIndex = endIndex + chckStrIfo.length();
			checkAgain = new String(checkAgain.substring(endIndex));
		}
		return MatchFound;
    }

    
    /**
     * Scans escaped JSON text for each key in list order, cutting the text after each hit so that
     * values are read left to right. Keys that are not found are simply absent from the result.
     * For lists of 5 or 6 keys, the first three use the nested quote marker.
     */
    private HashMap getItrtdJsnValue(String jsnRspns , ArrayList jsnKy){
    	HashMap jsnVales = new HashMap();
		if(isDebugOn){
			System.out.println("[AzrMntrActvtyLgTest] getItrtdJsnValue Entered");
		}
		if(isDebugOn){
			System.out.println("[AzrMntrActvtyLgTest] getItrtdJsnValue jsnRspns: " + jsnRspns);
			System.out.println("[AzrMntrActvtyLgTest] getItrtdJsnValue jsnKey: " + jsnKy);
		}
    	int indx = -1;
		try{
	    	if(jsnRspns != null && jsnRspns.length() > 0 && jsnKy != null && jsnKy.size() > 0){
	    		int indxIntr = -1;
	    		int indxTtl = -1;
	    		int indxMsg = -1;
	    		boolean newCodeFormat = true;
	    		// The same marker test as in computeMeasures decides whether the nested values use
	    		// the shorter marker or the longer one.
	    		if(jsnRspns.indexOf("\\\\\\\\\\\\\\\"code\\\\\\\\\\\\\\\":") > -1 && jsnRspns.indexOf("\\\\\\\\\\\\\\\"message\\\\\\\\\\\\\\\":") > -1){
	    			newCodeFormat = false;
				}
	    		
	    		for(int inx = 0; inx < jsnKy.size(); inx++){
	    			String mtrcDgVl = jsnKy.get(inx).toString().trim();
	    			indx = jsnRspns.indexOf(mtrcDgVl);
	    			if(indx > -1){
	    				// The text is cut past the key, so the value search below starts right
	    				// after it.
	    				jsnRspns = jsnRspns.substring(indx + mtrcDgVl.length());
	    				// the first three keys of the properties list are nested one level deeper
	    				if((inx == 0 || inx == 1 || inx == 2) && (jsnKy.size() == 5 || jsnKy.size() == 6)){
	    					String trmVl = "-";
	    					String msgChk = "\\\\\\\"";
							if(newCodeFormat){
				    			msgChk = "\\\\\\\"";				    			
							}else{
				    			msgChk = "\\\\\\\\\\\\\\\"";
				    		}
	    					
	    					// The value starts after the nested marker, skipping its length of 4
	    					// or 8 characters. It ends at the marker followed by a comma, or by a
	    					// space and a comma, or else at the next bare marker.
	    					indx = jsnRspns.indexOf(msgChk);
		    				if(indx > -1){
			    				jsnRspns = jsnRspns.substring(indx + (newCodeFormat ? 4 : 8));		    				
			    				// When only one of the two endings is present, the other index is
			    				// -1, so taking the larger index selects the one that exists.
			    				indxIntr = jsnRspns.indexOf(msgChk + ",") > jsnRspns.indexOf(msgChk + " ,") ? jsnRspns.indexOf(msgChk + ",") : jsnRspns.indexOf(msgChk + " ,");
				    			if(indxIntr == -1){
					    			indxIntr = jsnRspns.indexOf(msgChk);				    			
				    			}
				    			if(indxIntr > -1){
				    				jsnVales.put(mtrcDgVl, jsnRspns.substring(0, indxIntr));
				    				jsnRspns = jsnRspns.substring(indxIntr);							    				
				    			}
		    				}
	    				}else{
			    			
		    				// Simple path: for \"caller\":\"svc1\",..., the text after the key is
		    				// \"svc1\",...; skipping the 2-character marker and ending at \",
		    				// gives svc1.
		    				indx = jsnRspns.indexOf("\\\"");
		    				if(indx > -1){
			    				jsnRspns = jsnRspns.substring(indx + 2);		    				
			    				indxIntr = jsnRspns.indexOf("\\\",") > jsnRspns.indexOf("\\\" ,") ? jsnRspns.indexOf("\\\",") : jsnRspns.indexOf("\\\" ,");
				    			if(indxIntr == -1){
					    			indxIntr = jsnRspns.indexOf("\\\"");				    			
				    			}
				    			if(indxIntr > -1){
				    				jsnVales.put(mtrcDgVl, jsnRspns.substring(0, indxIntr));
				    				jsnRspns = jsnRspns.substring(indxIntr);							    				
				    			}
		    				}

	    				}			    					
	    			}
	    		}
	    	}
        }catch(Exception e){
        	String oError = com.eg.EgInstallInfo.getStackTraceAsString(e);
        	logToErrorFile("Error",entity,oError);
    	}
		if(isDebugOn){
			System.out.println("[AzrMntrActvtyLgTest] getItrtdJsnValue jsnValues: " + jsnVales);
		}
		if(isDebugOn){
			System.out.println("[AzrMntrActvtyLgTest] getItrtdJsnValue Exited");
		}
    	return jsnVales;
    }

    /**
     * Collects the workspaceId of every diagnostic setting across all reply pages, trimmed and
     * lowercased. It returns null when the input or the page list is empty, and an empty list when
     * the pages hold no usable entries.
     */
    private ArrayList getDgnStngEnblWrkspcs(String dignstcStngJsnRspns){
    	if(isDebugOn)
    		System.out.println("[AzrMntrActvtyLgTest] [getDgnStngEnblWrkspcs] dignstcStngJsnRspns: " + dignstcStngJsnRspns);
    	ArrayList dgnStngEnblWrkspcs = null;
		try{

			if(dignstcStngJsnRspns != null && dignstcStngJsnRspns.trim().length() > 0){
	            ArrayList metricCollectList = collectPaginatedData(dignstcStngJsnRspns,"ARM");
	            if(isDebugOn)
	            	System.out.println("[AzrMntrActvtyLgTest] [getDgnStngEnblWrkspcs] metricCollectList: " + metricCollectList);
	            int mlcVl = 0;
	            if(metricCollectList != null && metricCollectList.size() > 0){
	            	dgnStngEnblWrkspcs = new ArrayList();
	            	String metricOutput = null;
	            	for(mlcVl = 0; mlcVl < metricCollectList.size(); mlcVl ++){
	            		metricOutput  =(String)metricCollectList.get(mlcVl);
	            		if(isDebugOn)
	            			System.out.println("[AzrMntrActvtyLgTest] [getDgnStngEnblWrkspcs] metricOutput: " + metricOutput);
		    			if(metricOutput == null || metricOutput.trim().length() == 0)
		    				continue;

		    			metricOutput = metricOutput.trim();
		    			JSONObject azrJsnObject = null;
		    			try{
		    			azrJsnObject = new JSONObject(metricOutput);
			            } catch (Exception e) {
			            	logToErrorFile(entity, "Error","Exception occured while parsing metricOutput: "+metricOutput);
					     }
		    			if(azrJsnObject == null || (!azrJsnObject.has("value")) || azrJsnObject.get("value") == null)
		    				continue;
		    			
		    			JSONArray dgstStngsJsonArr = null;
		    			try{
		    				dgstStngsJsonArr = (JSONArray)azrJsnObject.get("value");
				        } catch (Exception e) {
				             logToErrorFile(entity, "Error","Exception occured while parsing node 'value': "+azrJsnObject.get("value"));
						 }
		    			if(dgstStngsJsonArr == null)
		    				continue;
		    		    
		    			for(int dSJsnAryVl = 0; dSJsnAryVl < dgstStngsJsonArr.length(); dSJsnAryVl++){
		    				JSONObject dgnstcSttngsDtls = null;
		    				try{
		    					dgnstcSttngsDtls = (JSONObject)dgstStngsJsonArr.get(dSJsnAryVl);
				            } catch (Exception e) {
				            	 logToErrorFile(entity, "Error","Exception occured while parsing dgnstcSttngsDtls: "+dgstStngsJsonArr.get(dSJsnAryVl));
						     }
		    				if(dgnstcSttngsDtls == null || (!dgnstcSttngsDtls.has("properties")) || dgnstcSttngsDtls.get("properties") == null)
		    					continue;
		    				JSONObject dgnstcSttngsPrpty = null;
		    				try{
		    				dgnstcSttngsPrpty = (JSONObject)dgnstcSttngsDtls.get("properties");
		    				} catch (Exception e) {
		    	            	logToErrorFile(entity, "Error","Exception occured while parsing node 'properties': "+dgnstcSttngsDtls.get("properties"));
		    			     }
		    				if(dgnstcSttngsPrpty == null || (!dgnstcSttngsPrpty.has("workspaceId")) || dgnstcSttngsPrpty.get("workspaceId") == null)
		    					continue;
		    				String azrLgAnlytclWrkSpcId = (String)dgnstcSttngsPrpty.get("workspaceId");
		    				azrLgAnlytclWrkSpcId = azrLgAnlytclWrkSpcId.trim().toLowerCase();
		    				if(dgnStngEnblWrkspcs == null)
			        			dgnStngEnblWrkspcs = new ArrayList();
		    				//in case of duplicate workspace ids
		    				if(dgnStngEnblWrkspcs != null && (!dgnStngEnblWrkspcs.contains(azrLgAnlytclWrkSpcId))){
			    				dgnStngEnblWrkspcs.add(azrLgAnlytclWrkSpcId);
		    				}
		    					
		    			}//end for: dSJsnAryVl
	            	}//end for:mlcVl 				
	            	
	            }//end if: metricCollectList
			}//end if: dignstcStngJsnRspns

			
        }catch(Exception e){
        	String oError = com.eg.EgInstallInfo.getStackTraceAsString(e);
        	logToErrorFile("Error",entity,oError);
    	}
		if(isDebugOn)
			System.out.println("[AzrMntrActvtyLgTest] [getDgnStngEnblWrkspcs] dgnStngEnblWrkspcs: " + dgnStngEnblWrkspcs);
    	return dgnStngEnblWrkspcs;
    }
    
}
