/*
 * Computes, for each Azure Virtual Desktop host pool, the average duration of five connection
 * stages and reports one measure row per pool. computeMeasures authenticates, gets the workspace
 * list, and posts a Kusto query to each workspace listed for reportingName. parseWvdQueryOutput
 * turns each response into "~!~"-delimited records led by the host pool description.
 * computeMeasures then sums stage durations per pool in paired hashtables, averages them and calls
 * addNewMeasure. sendEmptyMeasures then adds zero rows for known pools that had no UserRoute
 * record. The static lastGeneratedTimeHash carries each workspace's newest TimeGenerated into the
 * next run as the query start.
 */
import com.eg.EgInstallInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.entity.StringEntity;

public class AzrAVDConcStgTest extends AzureARMTestBase{

	
	/**
	 * Maps a host pool description to the detail strings of its UserRoute records. Its key set
	 * decides which pools get computed measures and which ones sendEmptyMeasures skips.
	 */
	public Hashtable userHash = new Hashtable();
	/**
	 * Detail lists for the other four stages, keyed like userHash. Each list's size is the divisor
	 * for that stage's average.
	 */
	public Hashtable stackconnectedHash = new Hashtable();
	public Hashtable logonHash = new Hashtable();
	public Hashtable shellstartHash = new Hashtable();
	public Hashtable shellreadyHash = new Hashtable();
	
	/**
	 * Running Double sums of stage durations per host pool. Each is updated together with its
	 * matching list hash, so a pool with a sum always has a list.
	 */
	public Hashtable UserRoutevalHash  = new Hashtable();
	public Hashtable stackconvaldHash  = new Hashtable();
	public Hashtable logonvalHash  = new Hashtable();
	public Hashtable shellstartvalHash  = new Hashtable();
	public Hashtable shellreadyvalHash  = new Hashtable();
	
	
	/**
	 * Static, so it is shared by every instance and survives freeTest. It maps
	 * "reportingName:workspaceUrl" (the URL including the query suffix) to the TimeGenerated text
	 * taken from that workspace's last non-empty result.
	 */
	public static Hashtable lastGeneratedTimeHash = new Hashtable();
	/**
	 * When true, the next workspace query uses a ten-minute lookback and the flag is cleared at
	 * once, so only one workspace per run sees that effect.
	 */
	private boolean isFirstTime = false;
	
	
	public AzrAVDConcStgTest(String[] args) {
		super(args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest	= true;
	}
	
			
	/**
	* This method is used to free up any memory that test may have allocated.
	**/
	public void freeTest(){
		//Free up all the memory.
		userHash = new Hashtable();
		// lastGeneratedTimeHash is deliberately left out, so the next run's query start is kept.
		stackconnectedHash = new Hashtable();
		logonHash = new Hashtable();
		shellstartHash = new Hashtable();
		shellreadyHash = new Hashtable();
		UserRoutevalHash  = new Hashtable();
		stackconvaldHash  = new Hashtable();
		logonvalHash  = new Hashtable();
		shellstartvalHash  = new Hashtable();
		shellreadyvalHash  = new Hashtable();
		 
	}
	
	/**
	* This method will be used to do actual measurement.
	**/
	public void computeMeasures(Hashtable aSummarizer) {
		// Every table is replaced at the start of each run, so sums and counts never carry over
		// from the previous poll.
		userHash = new Hashtable();
		stackconnectedHash = new Hashtable();
		logonHash = new Hashtable();
		shellstartHash = new Hashtable();
		shellreadyHash = new Hashtable();
		UserRoutevalHash  = new Hashtable();
		stackconvaldHash  = new Hashtable();
		logonvalHash  = new Hashtable();
		shellstartvalHash  = new Hashtable();
		shellreadyvalHash  = new Hashtable();
		
		try {
			//1. Get the authentication
			getAuthendication();
		
			//2. Collect common data.
			collectCommonData();
			
			//3. Get the authentication for Log Analytics
			getAuthendicationForLogAnalytics();
			
			//4. Get list of workspaces
			getWorkSpaceList(true);
			
			// Either early return skips sendEmptyMeasures, so no zero rows are reported when no
			// workspace is configured for this resource.
			if(WVDConnectionHash == null || WVDConnectionHash.size() == 0){return;}
			
			ArrayList WVDConnection = (ArrayList) WVDConnectionHash.get(reportingName);
			if(WVDConnection == null || WVDConnection.size() == 0){return;}
			int totalEntries = WVDConnection.size();
			for(int i=0;i<totalEntries;i++){
				String workspaceUrl = (String) WVDConnection.get(i);
				if(workspaceUrl == null || workspaceUrl.trim().length() == 0){continue;}
				workspaceUrl = workspaceUrl.trim();
				// The workspace URL gets the Log Analytics query path. The same suffixed string is
				// also the key into lastGeneratedTimeHash.
				workspaceUrl = workspaceUrl+"/query?api-version=2017-10-01";
				if(isDebugOn){System.out.println("["+entity+"] workspaceUrl: "+workspaceUrl);}
				String FirstTime = "";
				if(isFirstTime){
					FirstTime = "ago(10m)";
					isFirstTime = false;
				}else{
					// If no time was stored for this resource and workspace, the query falls back
					// to the last ten minutes. For example, a stored "2T10:00Z"-style value
					// becomes todatetime('...') in all three time filters.
					String lastTimeGeneratedCheck = (String)lastGeneratedTimeHash.get(reportingName+":"+workspaceUrl);
					if(lastTimeGeneratedCheck != null && lastTimeGeneratedCheck.trim().length()>0){
						FirstTime = "todatetime('"+lastTimeGeneratedCheck+"')";
					}else{
						FirstTime = "ago(10m)";
					}
				}
				
				// The Kusto query keeps new sessions (newSessions is true) that reached
				// RdpStackConnectionEstablished, were load-balanced as NewSession or Pending,
				// logged on as DirectSession and have a shell-ready checkpoint. Each checkpoint
				// time is unpacked into its own row and rows are ordered by time per
				// CorrelationId. Each stage's value is its gap in seconds from the previous row.
				// For example, a start at t=0, UserRoute at t=5 s and ssotoken 2000 ms give 5 -
				// 2000/1000 = 3. String literals inside the query use single quotes, so the JSON
				// body needs no escaping beyond its outer quotes.
				String postBody = "{\"query\":\"let "
						+ "newSessions = true;"
						+ "let ConnectionDetail =  WVDConnections| where TimeGenerated > "
						+FirstTime
						+"|where State == 'Connected'   | extend Multi=split(_ResourceId, '/') | project TimeGenerated,CorrelationId,UserName,ClientSideIPAddress,HostPool=Multi[8], SessionHost=SessionHostName, ClientOS, ClientType, ClientVersion,ConnectionType,"
						+ "ResourceAlias , _SubscriptionId, ResourceGroup= Multi[4];"
						+ "let checkpoints =  WVDCheckpoints| where TimeGenerated  > "
						+FirstTime
						+"| summarize arg_min(TimeGenerated, *) by CorrelationId, Name;"
						+ "let Checkpoints = (name: string) {"
						+ "checkpoints| where Name == name"
						+ "| project CorrelationId, bag = pack(name,TimeGenerated) | evaluate bag_unpack(bag)};"
						+ "let ChartInfo = datatable (Stage: string, label: string, stageOrder: int) ["
						+ "'UserRoute', 'User Route', 1,'TransportConnected', 'Stack Connected', 3,"
						+ "'nCredentialsAcquisitionCompleted', 'creds', 4,"
						+ "'RdpStackConnectionEstablished', 'Stack Connected', 5,"
						+ "'LogonDelay', 'Logon', 6,"
						+ "'ShellStart', 'Shell Start',7,'ProductiveTime', 'Shell Ready', 8];"
						+ "WVDConnections"
						+ "| as ConnectionData"
						+ "| where State == 'Started'"
						+ "| where TimeGenerated  > "
						+FirstTime
						+"| where ('no_host_selected' == 'no_host_selected' or trim_end('[.].*', SessionHostName) == 'no_host_selected')"
						+ "| distinct TimeGenerated, CorrelationId"
						+ "| join kind = leftsemi(checkpoints| where Source == 'RDStack' and Name == 'RdpStackConnectionEstablished')"
						+ "on CorrelationId"
						+ "| project CorrelationId, TimeGenerated"
						+ "| join kind = inner ("
						+ "checkpoints"
						+ "| where Name == 'LoadBalancedNewConnection'"
						+ "| extend LoadBalanceOutcome=Parameters.LoadBalanceOutcome"
						+ "| where (newSessions and LoadBalanceOutcome in ('NewSession', 'Pending')) or (not(newSessions) and LoadBalanceOutcome in ('Disconnected', 'Active'))"
						+ "| project CorrelationId, UserRoute=TimeGenerated"
						+ "| distinct CorrelationId, UserRoute)"
						+ "on CorrelationId"
						+ "| project-away CorrelationId1"
						+ "| join kind=innerunique Checkpoints('RdpStackConnectionEstablished') on CorrelationId"
						+ "| project-away CorrelationId1"
						+ "| join kind=leftouter("
						+ "checkpoints"
						+ "| where Name =~ 'OnCredentialsAcquisitionCompleted'"
						+ "| project CorrelationId, credaquire = tolong(Parameters.DurationMS)) on CorrelationId"
						+ "| project-away CorrelationId1"
						+ "| join kind=leftouter ("
						+ "checkpoints "
						+ "| where Name =~ 'SOTokenRetrieval'"
						+ "| project CorrelationId, ssotoken = tolong(Parameters.DurationMS))"
						+ "on CorrelationId"
						+ "| project-away CorrelationId1"
						+ "| join kind=innerunique ("
						+ "checkpoints "
						+ "| where Name == 'LogonDelay'"
						+ "| extend LogonType = tostring(Parameters.LogonType)"
						+ "| where (newSessions and LogonType == 'DirectSession') or (not(newSessions) and LogonType == 'TemporarySession')"
						+ "| project LogonDelay=TimeGenerated, CorrelationId) on CorrelationId"
						+ "| project-away CorrelationId1 "
						+ "| join kind=leftouter Checkpoints('ShellStart') on CorrelationId"
						+ "| project-away CorrelationId1 "
						+ "| join kind = leftouter ("
						+ "checkpoints "
						+ "| where newSessions"
						+ "| where Name =~ 'ShellReady' or (Name =~ 'LaunchExecutable' and Parameters.connectionStage == 'RdpShellAppExecuted' or Name =~ 'RdpShellAppExecuted')"
						+ "| project ProductiveTime=TimeGenerated, CorrelationId) on CorrelationId"
						+ "| project-away CorrelationId1"
						+ "| where not(newSessions) or isnotnull(ProductiveTime)"
						+ "| where (datetime_diff('millisecond', UserRoute, TimeGenerated) - coalesce(ssotoken, 0)) >= 0"
						+ "| project CorrelationId, TimeGenerated,"
						+ " credaquire,"
						+ " ssotoken,"
						+ " bag=pack_all()"
						+ "| mv-expand bag"
						+ "| project CorrelationId,"
						+ "TimeGenerated,"
						+ "credaquire,"
						+ "ssotoken,"
						+ "Stage= tostring(bag_keys(bag)[0]),"
						+ "Value=bag[tostring(bag_keys(bag)[0])]"
						+ "| where Stage != 'CorrelationId'"
						+ "| where isnotnull(Value)"
						+ "| project CorrelationId,"
						+ "TimeGenerated,"
						+ "credaquire,"
						+ "ssotoken,"
						+ "Stage,"
						+ "Value=todatetime(Value)"
						+ "| order by CorrelationId, Value asc"
						+ "| extend prev=prev(Value)"
						+ "| project CorrelationId,"
						+ "Stage,"
						+ "Value = datetime_diff('Second', Value, prev) - iif(Stage == 'RdpStackConnectionEstablished', coalesce(credaquire / 1000, 0), 0) - iif(Stage == 'UserRoute', coalesce(ssotoken / 1000, 0), 0)"
						+ "| where Stage != 'TimeGenerated' and Stage != 'OnCredentialsAcquisitionCompleted' and Stage != 'ssotoken'"
						+ "| where Stage != 'TimeGenerated' and Stage != 'OnCredentialsAcquisitionCompleted' and Stage != 'ssotoken' "
						+ "| join kind = leftouter ( ConnectionDetail"
						+ "| project CorrelationId,"
						+ "UserName,"
						+ "ClientSideIPAddress,"
						+ " SessionHost,"
						+ "HostPool,"
						+ " ClientOS,"
						+ " ClientType,"
						+ " ClientVersion,"
						+ "ConnectionType,"
						+ "ResourceAlias ,"
						+ " _SubscriptionId,"
						+ " ResourceGroup,"
						+ "TimeGenerated) on CorrelationId"
						+"|order by TimeGenerated"
						+ "| project-away CorrelationId1\"}";
				// The body is posted as the JSON {"query": ...}. An empty or null response moves
				// on to the next workspace without touching the stored start time.
				String output = executeHttpCmdForWVD(workspaceUrl,new StringEntity(postBody));
				if(isDebugOn){System.out.println("[AzrAVDConcStgTest] wvdDiagOutput --->"+output);}
				if(output == null || output.trim().length() == 0){continue;}
				ArrayList wvdDiagParsedList = parseWvdQueryOutput(output,workspaceUrl);
				if(wvdDiagParsedList == null || wvdDiagParsedList.size() == 0){continue;}
				int parsedListSize = wvdDiagParsedList.size();
				for(int j=0;j<parsedListSize;j++){
					String parsedRec = (String) wvdDiagParsedList.get(j);
					if(parsedRec == null || parsedRec.trim().length() ==0){continue;}
					parsedRec = parsedRec.trim();
					
					// Each record is split on the same "~!~" delimiter that parseWvdQueryOutput
					// joins with. Records yielding fewer than 15 fields are dropped.
					ArrayList columnList = myTokenizer(parsedRec,"~!~");
					
					if(columnList == null || columnList.size() < 15){continue;}
					
					// Fields are read purely by position from the record laid out in
					// parseWvdQueryOutput, and the local names are used as they stand. Index 0,
					// the host pool description, is the key for every hashtable below. Any change
					// to the field order there must be mirrored here.
					String hostPoolName = replace(columnList.get(0).toString(),"\"","");
					String CorrelationId = replace(columnList.get(1).toString(),"\"","");
					String Stage = replace(columnList.get(2).toString(),"\"","");
					String Minutes = replace(columnList.get(3).toString(),"\"","");
					String hStackvalue = replace(columnList.get(4).toString(),"\"","");
					String hNodeId = replace(columnList.get(5).toString(),"\"","");
					String userName = replace(columnList.get(6).toString(),"\"","");
					String clientSideIPAddress = replace(columnList.get(7).toString(),"\"","");
					String clientOS = replace(columnList.get(8).toString(),"\"","");
					String clientType = replace(columnList.get(9).toString(),"\"","");
					String clientVersion = replace(columnList.get(10).toString(),"\"","");
					String connectionType = replace(columnList.get(11).toString(),"\"","");
					String resourceAlias = replace(columnList.get(12).toString(),"\"","");
					String subscriptionId = replace(columnList.get(13).toString(),"\"","");
					String resourceGroup = replace(columnList.get(14).toString(),"\"","");
					
					// An unparsable value becomes 0.0. Such a record adds nothing to the sum but
					// still counts toward the divisor of its stage's average.
					double minutes = getDoubleValue(Minutes);
					
					// The detail string drops the pool key and Stage, which are already implied by
					// the hashtable and key it is stored under.
					String otherDetails = CorrelationId+"~!~"+Minutes+"~!~"+hStackvalue+"~!~"+hNodeId+"~!~"+userName+"~!~"
										  +clientSideIPAddress+"~!~"
										  +clientOS+"~!~"
										  +clientType+"~!~"
										  +clientVersion+"~!~"
										  +connectionType+"~!~"
										  +resourceAlias+"~!~"
										  +subscriptionId+"~!~"
										  +resourceGroup;
					// The five blocks are identical apart from their hashtables. Any Stage value
					// not among UserRoute, RdpStackConnectionEstablished, LogonDelay, ShellStart
					// and ProductiveTime is ignored.
					if(Stage.equalsIgnoreCase("UserRoute")){
						Double uList = (Double) UserRoutevalHash.get(hostPoolName);
						double minutesList = 0.0;
						if(uList != null){
							minutesList = uList.doubleValue();
						}
						minutesList = minutesList + minutes;
						UserRoutevalHash.put(hostPoolName,new Double(minutesList));
						ArrayList userNamesList = (ArrayList) userHash.get(hostPoolName);
						if(userNamesList == null){
							userNamesList  = new ArrayList();
						}
						userNamesList.add(otherDetails);
						userHash.put(hostPoolName,userNamesList);
					}
					if(Stage.equalsIgnoreCase("RdpStackConnectionEstablished")){
						Double uList = (Double) stackconvaldHash.get(hostPoolName);
						double minutesList = 0.0;
						if(uList != null){
							minutesList = uList.doubleValue();
						}
						minutesList = minutesList + minutes;
						stackconvaldHash.put(hostPoolName,new Double(minutesList));
						ArrayList userNamesList = (ArrayList) stackconnectedHash.get(hostPoolName);
						if(userNamesList == null){
							userNamesList  = new ArrayList();
						}
						userNamesList.add(otherDetails);
						stackconnectedHash.put(hostPoolName,userNamesList);
					}
					if(Stage.equalsIgnoreCase("LogonDelay")){
						Double uList = (Double) logonvalHash.get(hostPoolName);
						double minutesList = 0.0;
						if(uList != null){
							minutesList = uList.doubleValue();
						}
						minutesList = minutesList + minutes;
						logonvalHash.put(hostPoolName,new Double(minutesList));
						ArrayList userNamesList = (ArrayList) logonHash.get(hostPoolName);
						if(userNamesList == null){
							userNamesList  = new ArrayList();
						}
						userNamesList.add(otherDetails);
						logonHash.put(hostPoolName,userNamesList);
					}
					if(Stage.equalsIgnoreCase("ShellStart")){
						Double uList = (Double) shellstartvalHash.get(hostPoolName);
						double minutesList = 0.0;
						if(uList != null){
							minutesList = uList.doubleValue();
						}
						minutesList = minutesList + minutes;
						shellstartvalHash.put(hostPoolName,new Double(minutesList));
						ArrayList userNamesList = (ArrayList) shellstartHash.get(hostPoolName);
						if(userNamesList == null){
							userNamesList  = new ArrayList();
						}
						userNamesList.add(otherDetails);
						shellstartHash.put(hostPoolName,userNamesList);
					}
					if(Stage.equalsIgnoreCase("ProductiveTime")){
						Double uList = (Double) shellreadyvalHash.get(hostPoolName);
						double minutesList = 0.0;
						if(uList != null){
							minutesList = uList.doubleValue();
						}
						minutesList = minutesList + minutes;
						shellreadyvalHash.put(hostPoolName,new Double(minutesList));
						ArrayList userNamesList = (ArrayList) shellreadyHash.get(hostPoolName);
						if(userNamesList == null){
							userNamesList  = new ArrayList();
						}
						userNamesList.add(otherDetails);
						shellreadyHash.put(hostPoolName,userNamesList);
					}
				}
			}
			// Only pools with at least one UserRoute record are reported here. A pool that had
			// only other stages gets no computed row, and sendEmptyMeasures later gives it zeros
			// if it is listed in hostPoolDescHash.
			Enumeration keys = userHash.keys();
			while(keys.hasMoreElements()){
				String type = (String)keys.nextElement();
				if(type == null || type.trim().length() ==0){continue;}
				type = type.trim();
				
				double 	UserRoutevalue = 0.0;
				double 	stackconvaldvalue = 0.0;
				double 	logonvalvalue = 0.0;
				double 	shellstartvalvalue = 0.0;
				double 	shellreadyvalvalue = 0.0;
				
				Double servicePendingMinutes = (Double) UserRoutevalHash.get(type);
				if(servicePendingMinutes!=null){
					UserRoutevalue = servicePendingMinutes.doubleValue();
				}
				
				Double avgTimeDouble = (Double) stackconvaldHash.get(type);
				if(avgTimeDouble!=null){
					stackconvaldvalue = avgTimeDouble.doubleValue();
				}
				
				Double incidentOpenedTimeDouble = (Double) logonvalHash.get(type);
				if(incidentOpenedTimeDouble!=null){
					logonvalvalue = incidentOpenedTimeDouble.doubleValue();
				}
				
				Double incidentAssignedTimeDouble = (Double) shellstartvalHash.get(type);
				if(incidentAssignedTimeDouble!=null){
					shellstartvalvalue = incidentAssignedTimeDouble.doubleValue();
				}
				
				Double incidentEscalatedTimeDouble = (Double) shellreadyvalHash.get(type);
				if(incidentEscalatedTimeDouble!=null){
					shellreadyvalvalue = incidentEscalatedTimeDouble.doubleValue();
				}
				
				ArrayList userNamesList = (ArrayList) userHash.get(type);
				// Every stage sum is divided by that stage's own record count for the pool.
				if(userNamesList == null){continue;}
				// Every stage sum is divided by that stage's own record count for the pool.
				// Example: 4 UserRoute records summing to 8 give 2.0. A LogonDelay sum of 6 from
				// 3 records gives 6/3 = 2.0.
				int totalIncidents = userNamesList.size();
				// A positive sum implies at least one record was added, so the matching list
				// exists and the division never sees a null or empty list. A zero or negative sum
				// is reported unchanged.
				if(UserRoutevalue > 0){
					UserRoutevalue = UserRoutevalue/totalIncidents;
				}
				if(stackconvaldvalue > 0){
					stackconvaldvalue = stackconvaldvalue/((ArrayList) stackconnectedHash.get(type)).size();
				}
				if(logonvalvalue > 0){
					logonvalvalue = logonvalvalue/((ArrayList) logonHash.get(type)).size();
				}
				if(shellstartvalvalue > 0){
					shellstartvalvalue = shellstartvalvalue/((ArrayList) shellstartHash.get(type)).size();
				}
				if(shellreadyvalvalue > 0){
					shellreadyvalvalue = shellreadyvalvalue/((ArrayList) shellreadyHash.get(type)).size();
				}
				
				// The measure order is fixed: UserRoute, stack connected, logon, shell start, then
				// shell ready.
				ArrayList measures = new ArrayList();
				measures.add(new Double(UserRoutevalue));
				measures.add(new Double(stackconvaldvalue));
				measures.add(new Double(logonvalvalue));
				measures.add(new Double(shellstartvalvalue));
				measures.add(new Double(shellreadyvalvalue));
				addNewMeasure(type,measures);
			}
				
			// This runs only after a run completes without an exception, so a failure in any
			// earlier step reports no zero rows.
			sendEmptyMeasures();
		}catch(Exception e){
			String exceptionStr			= EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity,"Error", exceptionStr);
		}
	}
	
	/**
	 * Reports a row of zeros for every host pool of this resource that is known from
	 * hostPoolDescHash but got no computed measures in this run.
	 */
	private void sendEmptyMeasures(){
		try{
			Enumeration keys = hostPoolDescHash.keys();
			ArrayList emptyMeasures = new ArrayList();
			// One list of measureCount zeros is built once and passed to every addNewMeasure call
			// below.
			for (int i = 0; i < measureCount; i++) {
				emptyMeasures.add(new Double(0.0));
			}
			while(keys.hasMoreElements()){
				String key = (String) keys.nextElement();
				if(key == null || key.trim().length() ==0){continue;}
				// Only keys ending in the ":Normal" form are used. For example,
				// "res1:rg1:pool1:Normal" splits into four tokens and passes when reportingName
				// equals "res1", ignoring case.
				if(key.indexOf(":Normal") < 0){continue;}
				ArrayList tokens = myTokenizer(key,":");
				if(tokens == null || tokens.size() < 3){continue;}
				String resourceName = (String) tokens.get(0);
				if(resourceName == null || resourceName.trim().length() ==0){continue;}
				if(!resourceName.equalsIgnoreCase(reportingName)){continue;}
				
				String hostPoolName = (String) hostPoolDescHash.get(key);
				if(hostPoolName == null || hostPoolName.trim().length() ==0){continue;}
				// This applies the same prefix stripping as parseWvdQueryOutput, so the name
				// matches userHash keys. For example, "res1:PoolA" becomes "PoolA" when
				// reportingName is "res1".
				if(hostPoolName.indexOf(":") > 0 && hostPoolName.indexOf(reportingName)>-1){
					hostPoolName = hostPoolName.substring(hostPoolName.indexOf(":")+1);
				}
				// Pools already reported by computeMeasures are skipped, so no pool gets two rows.
				if(userHash.containsKey(hostPoolName)){continue;}
				addNewMeasure(hostPoolName,emptyMeasures);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}		
	
	/*
	 * Turns the rows of the query's PrimaryResult table into delimited records,
	 * each led by the host pool description.
	 */
	private ArrayList parseWvdQueryOutput(String out,String workspaceUrl){
		// Ensures the first-row time is stored at most once per call, even when several pages or
		// tables carry rows.
		ArrayList parsedList = new ArrayList();
		boolean lastKeepFound = false;
		try{
			// Each non-empty element returned by collectPaginatedData is parsed as its own JSON
			// object. Only its "tables" entry named PrimaryResult is read.
			ArrayList inputList = collectPaginatedData(out,"ARM");
			int msgCount = inputList.size();
			for(int k=0;k<msgCount;k++){
				String mesg = (String) inputList.get(k);
				if(mesg == null || mesg.trim().length() == 0){continue;}
				mesg = mesg.trim();
				JsonObject jsonObject = getParsedJsonObject(mesg);
				if(jsonObject == null){continue;}
				if(!jsonObject.has("tables")){continue;}
				JsonArray tables = (JsonArray) jsonObject.get("tables");
				if(tables == null || tables.size() == 0){continue;}
				int recordCount = tables.size();
				for(int i=0;i<recordCount;i++){
					JsonObject parsedObject = (JsonObject) tables.get(i);
					if(parsedObject == null || !parsedObject.has("name")){continue;}
					String name = replace(parsedObject.get("name").toString(),"\"","");
					if(name == null || !name.trim().equalsIgnoreCase("PrimaryResult")){continue;}
					JsonArray arrCols = (JsonArray) parsedObject.get("columns");
					if(arrCols == null || arrCols.size() == 0){continue;}
					JsonArray arrRows = (JsonArray) parsedObject.get("rows");
					if(arrRows == null || arrRows.size() == 0){continue;}
					int totalRows = arrRows.size();
					
					for(int j=0;j<totalRows;j++){
						JsonArray val = (JsonArray) arrRows.get(j);
						// The query projects exactly 15 columns in this order: three stage
						// columns, then the joined connection details ending with TimeGenerated.
						// Shorter rows are skipped.
						if(val == null || val.size() < 15){continue;}
						String CorrelationId = replace(val.get(0).toString(),"\"","");// CorrelationId
						String Stage = replace(val.get(1).toString(),"\"","");// Stage
						String Minutes = replace(val.get(2).toString(),"\"","");// Minutes
						String UserName = replace(val.get(3).toString(),"\"","");// UserName
						String ClientSideIPAddress = replace(val.get(4).toString(),"\"","");// ClientSideIPAddress
						String SessionHost = replace(val.get(5).toString(),"\"","");// SessionHost
						String HostPool = replace(val.get(6).toString(),"\"","");// HostPool
						String ClientOS = replace(val.get(7).toString(),"\"","");// ClientOS
						String ClientType = replace(val.get(8).toString(),"\"","");// ClientType
						String ClientVersion = replace(val.get(9).toString(),"\"","");// ClientVersion
						String ConnectionType = replace(val.get(10).toString(),"\"","");// ConnectionType
						String ResourceAlias = replace(val.get(11).toString(),"\"","");// ResourceAlias
						String _SubscriptionId = replace(val.get(12).toString(),"\"","");// _SubscriptionId
						String ResourceGroup = replace(val.get(13).toString(),"\"","");// ResourceGroup
						String TimeGenerated = replace(val.get(14).toString(),"\"","");// TimeGenerated
						
						// The query ends with "order by TimeGenerated", which Kusto sorts
						// descending by default, so row 0 holds the newest time. That time becomes
						// the next run's query start for this workspace. The time is stored before
						// the host pool lookup, so it is kept even when the pool is unknown. If
						// row 0 is skipped for being short, later rows of the same table never
						// store a time.
						if(j==0){
							if(!lastKeepFound){
								lastGeneratedTimeHash.put(reportingName+":"+workspaceUrl,TimeGenerated);
								lastKeepFound = true;
							}
							
						}
						
						String hostPoolName = "";
						String hostPoolDescription = "";
						
						// The lookup key must match the format used to fill hostPoolDescHash. The
						// subscription segment is included only when withoutSubscriptionID is
						// false.
						if(withoutSubscriptionID){
							hostPoolName = reportingName+":"+ResourceGroup+":"+HostPool+":Normal";
							hostPoolDescription = (String) hostPoolDescHash.get(hostPoolName);
						}else{
							hostPoolName = reportingName+":"+_SubscriptionId+":"+ResourceGroup+":"+HostPool+":Normal";
							hostPoolDescription = (String) hostPoolDescHash.get(hostPoolName);
						}
						
						
						// For example, with reportingName "res1", the description "res1:PoolA"
						// becomes "PoolA".
						if(hostPoolDescription != null && hostPoolDescription.indexOf(":") > 0 && hostPoolDescription.indexOf(reportingName)>-1){
							hostPoolDescription = hostPoolDescription.substring(hostPoolDescription.indexOf(":")+1);
						}
						// A pool missing from hostPoolDescHash leaves the description null, which
						// Java string concatenation writes as the text "null". Such rows are then
						// grouped under that key. TimeGenerated is not included, so every record
						// has exactly 15 fields.
						String hostDesc = hostPoolDescription+"~!~"+CorrelationId+"~!~"+Stage+"~!~"+Minutes+"~!~"+UserName+"~!~"
															+ClientSideIPAddress+"~!~"
															+SessionHost+"~!~"
															+HostPool+"~!~"
															+ClientOS+"~!~"
															+ClientType+"~!~"
															+ClientVersion+"~!~"
															+ConnectionType+"~!~"
															+ResourceAlias+"~!~"
															+_SubscriptionId+"~!~"
															+ResourceGroup;
						parsedList.add(hostDesc);
					}
				}
			}
		}catch(Exception e){
			String exceptionStr			= EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity,"Error", exceptionStr);
		}
		if(isDebugOn){System.out.println("[AzrEVDDiagTest] parsedList --->"+parsedList);}
		return parsedList;
	}
	
	/**
	 * Returns 0.0 for null, empty, "null" or quoted "null". Otherwise it parses the text. On a
	 * first failure it swaps commas for dots, or dots for commas if no comma is present, and tries
	 * again. For example, "2,5" becomes "2.5" and yields 2.5. A second failure prints the stack
	 * trace and returns 0.0.
	 */
	public double getDoubleValue(String value){
		if(value == null || value.trim().length()==0 || value.trim().equalsIgnoreCase("\"null\"")
				|| value.trim().equalsIgnoreCase("null")){
			return 0.0;
		}
		double doubleValue = 0.0;
		try{
			doubleValue = Double.parseDouble(value);
		}catch(Exception e){
			if(value.indexOf(",")>=0){
				value  = value.replace(',', '.');
				try{
					doubleValue = Double.parseDouble(value);
				}catch(Exception ee){
					ee.printStackTrace();
				}
				
			}else{
				value  = value.replace('.', ',');
				try{
					doubleValue = Double.parseDouble(value);
				}catch(Exception ee){
					ee.printStackTrace();
				}
			}
		}
		return doubleValue;
	}	
}
