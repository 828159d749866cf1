/*
 * Collects status and usage values for the SQL servers of each subscription through Azure Resource
 * Manager REST calls, relying on AzureARMTestBase for authentication, HTTP calls, parsing helpers
 * and reporting. computeMeasures walks every subscription ID listed for reportingName, every entry
 * under "Microsoft.Sql/servers" in that subscription's service table, and every server those calls
 * return. parseJsonOut0 turns a server listing into "~!~"-joined rows, parseJsonOut1 lists a
 * server's databases, and parseJsonOut2 picks its DTU quota usage. Each server yields four values
 * passed to addNewMeasure, and the raw row and database names go into two public tables under the
 * same key.
 */
import com.eg.EgInstallInfo;
import com.eg.EgLangInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Hashtable;

public class AzrDBServerTest extends AzureARMTestBase { 
	
	//Map<key,ArrayList>, ArrayList(name,state,code,version,fullyQualifiedDomainName,shortName,displayName)
	public Hashtable dbState_DD = new Hashtable(); 
	
	//Map<key,ArrayList>, ArrayList(DatabaseList)
	public Hashtable dbDetails_DD = new Hashtable();

	/**
	 * Passes the arguments to the base class, then sets the measure count and the dynamic-info
	 * flag from base-class state.
	 */
	public AzrDBServerTest(String args[]) { 
		super(args); 
		setMeasureCount(measureCount); 
		isNewDynamicInfoTest = true; 
	}
	@Override
	public void freeTest() {
		dbState_DD = new Hashtable();
		dbDetails_DD = new Hashtable();
	}
	/**
	 * The param table is never read here, so any table, even an empty one, works. Both detail
	 * tables are replaced first, so a run never keeps rows from the previous run.
	 */
	public void computeMeasures(Hashtable param){
		dbState_DD = new Hashtable();
		dbDetails_DD = new Hashtable();
		try{
			getAuthendication();
			collectCommonData();
			// With no subscription or service data the method returns without reporting anything.
			if( subscriptionIDTable == null || subscriptionIDTable.size() == 0 || 
					subscriptionAndServiceHash == null ||  subscriptionAndServiceHash.size() == 0) return;
			
			ArrayList temp_subscriptionIds = (ArrayList)subscriptionIDTable.get(reportingName);
			if (temp_subscriptionIds == null || temp_subscriptionIds.size() == 0) return;
			
			
			ArrayList temp_serverNames = null;
			double temp_cpu_usage_std = -5d; 
			double temp_icount_std = -5d; 
			double temp_pcount_std = -5d; 
			double temp_ipcount_std = -5d;
			
			int idx = 0;
			int innLmt = 0;
			int jdx = 0;
			int middleLoopCount = 0;
			int kdx = 0;
			int lastLoopCount = 0;
			
			for( idx = 0,innLmt = temp_subscriptionIds.size(); idx < innLmt; idx++) {
				String temp_subscriptionId = (String)temp_subscriptionIds.get(idx);
				if(temp_subscriptionId==null || temp_subscriptionId.trim().length()==0) continue;
				temp_subscriptionId = temp_subscriptionId.trim();
				
				// Service tables are keyed as "subscriptionId:reportingName", for example
				// "sub1:myReport".
				if( !subscriptionAndServiceHash.containsKey(temp_subscriptionId + ":"+reportingName) ) continue;
				
				Hashtable service_DD = (Hashtable)subscriptionAndServiceHash.get(temp_subscriptionId + ":"+reportingName);
				if( service_DD == null || service_DD.size() == 0 || !service_DD.containsKey("Microsoft.Sql/servers") ) continue;
						
				temp_serverNames = (ArrayList)service_DD.get("Microsoft.Sql/servers");
				if( temp_serverNames == null || temp_serverNames.size() == 0 ) continue;
				
				int middleLoopLimit = temp_serverNames.size();
				
				for ( jdx = 0, middleLoopCount = middleLoopLimit; jdx < middleLoopCount; jdx++) {
					String temp_serverName = (String)temp_serverNames.get(jdx);
					if (temp_serverName == null || temp_serverName.trim().length() == 0)	continue;
					temp_serverName = temp_serverName.trim();
					
					// Each entry of the "Microsoft.Sql/servers" list is placed in the
					// resourcegroups segment of the path, so this call lists the SQL servers under
					// that resource group.
					String cmd = "resourcegroups/"+temp_serverName+"/providers/Microsoft.Sql/servers?api-version=2014-04-01-preview";
					if(isDebugOn)System.out.println("["+entity+"] cmd0: "+cmd);
					String out = connectHttpClientAndExecuteCmd(cmd, temp_subscriptionId);	
					if(out == null || out.length() == 0)	continue;
					
					ArrayList nodeList = parseJsonOut0( out.trim(), temp_subscriptionId);
					if (nodeList == null || nodeList.size() == 0)	continue;
					
					// -5 is the value reported when a call fails or returns nothing usable; these
					// three are reset for each server, so a failed call for one server does not
					// report another server's values.
					double dbCount = -5d;
					double dtuCurrent = -5d;
					double dtuLimit = -5d;
					
					int lastLoopLimit = nodeList.size();
					
					for ( kdx = 0, lastLoopCount = lastLoopLimit; kdx < lastLoopCount; kdx++) {	
						dbCount = -5d;
						dtuCurrent = -5d;
						dtuLimit = -5d;
						String node = (String)nodeList.get(kdx);
						if (node == null || node.length() == 0)	continue;
						
						// Splits on the same "~!~" separator that parseJsonOut0 joins with; only
						// the first two fields are read below.
						ArrayList subInfoList = myTokenizer(node.trim(), "~!~");
						if(subInfoList == null ||subInfoList.size() < 5)continue;
						
						//name,state,code,version,fullyQualifiedDomainName,shortName,displayName
						String serverName = (String)subInfoList.get(0);
						String serverState = (String)subInfoList.get(1);
						
						if (serverName == null || serverName.trim().length() == 0)	continue;
						
						// Any state other than "Ready" (case ignored), including an empty one,
						// reports 0.
						double state = 0d;
						if (serverState!=null && serverState.equalsIgnoreCase("Ready"))
							state = 1d;
						
						// For example subscription "sub1", group "rg1" and server "sql1" give
						// "sub1:rg1:sql1", or "rg1:sql1" when withoutSubscriptionID is set.
						String keyInfo = temp_subscriptionId+":"+temp_serverName+":"+serverName; //ex --> subscriptionid:resourcegroup:servername
						if ( withoutSubscriptionID ) {
							keyInfo = temp_serverName+":"+serverName; //ex --> resourcegroup:servername
						}

						dbState_DD.put(keyInfo, subInfoList);
						
						cmd = "resourcegroups/"+temp_serverName+"/providers/Microsoft.Sql/servers/"+serverName+"/databases?api-version=2014-04-01-preview";
						if(isDebugOn)System.out.println("["+entity+"] cmd1: "+cmd);
						String database_out = connectHttpClientAndExecuteCmd(cmd, temp_subscriptionId);
						// parseJsonOut1 never returns null, so any non-empty response sets
						// dbCount, to 0 when the value array is missing or empty; dbCount stays -5
						// only when the response itself is empty.
						if(database_out != null && database_out.trim().length() > 0){
							ArrayList dbList = parseJsonOut1(database_out.trim());
							if(dbList != null){//List of DatabaseName
								dbCount = dbList.size();
								dbDetails_DD.put(keyInfo, dbList);
							}
						}
						
						cmd = "resourcegroups/"+temp_serverName+"/providers/Microsoft.Sql/servers/"+serverName+"/usages?api-version=2014-04-01-preview";
						if(isDebugOn)System.out.println("["+entity+"] cmd2: "+cmd);
						String usage_out = connectHttpClientAndExecuteCmd(cmd, temp_subscriptionId);
						if(usage_out != null && usage_out.trim().length() > 0){
							ArrayList usageList = parseJsonOut2(usage_out.trim());
							// parseJsonOut2 adds either both entries or none, so fewer than two
							// means no DTU quota entry was found and both values stay -5.
							if(usageList != null && usageList.size() >= 2){
								String currentValue = (String)usageList.get(0);
								if(currentValue!=null && currentValue.trim().length() > 0){
									currentValue = currentValue.trim();
									dtuCurrent = EgLangInfo.getDoubleValue(currentValue);								
								}
								String limit = (String)usageList.get(1);
								if(limit!=null && limit.trim().length() > 0){
									limit = limit.trim();
									dtuLimit = EgLangInfo.getDoubleValue(limit);								
								}
							}
						}
						
						// Measure order is fixed: state, database count, current DTU, DTU limit;
						// for a ready server with two user databases and usage 30 of 100 this
						// gives [1.0, 2.0, 30.0, 100.0].
						ArrayList measureList = new ArrayList();
						measureList.add(new Double(state));
						measureList.add(new Double(dbCount));
						measureList.add(new Double(dtuCurrent));
						measureList.add(new Double(dtuLimit));
						
						if ( isDebugOn ) System.out.println("["+entity+"] keyInfo: "+keyInfo+"  measureList-->" + measureList );
						addNewMeasure(keyInfo, measureList);
					}
				}
			}
		} catch ( Exception e ) {
			// One exception ends the whole run, skipping the remaining servers and subscriptions;
			// measures already passed to addNewMeasure stay reported.
			String errString = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile( entity, "Error", errString);
		}
	}
	
	//<nodeList> -  serverName,serverState,code,serverVersion,fullyQualifiedDomainName,shortName,displayName
	private ArrayList parseJsonOut0( String out, String subscriptionId) {
		ArrayList nodeList = new ArrayList();
		try {  
			// The first page and the "ARM" tag go to the base-class helper; each returned element
			// is parsed as its own JSON object, so servers from all pages land in one list.
			ArrayList bigList = collectPaginatedData(out,"ARM");
				
			int idx = 0;
			int innLmt = 0;
			for(idx = 0, innLmt = bigList.size();idx < innLmt; idx++){
				String jsonDetails = (String)bigList.get(idx);
				if(jsonDetails == null || jsonDetails.trim().length() == 0) continue;
					
				JsonObject jsonObject = getParsedJsonObject(jsonDetails.trim());
				// Pages whose "value" array is missing or empty add nothing.
				JsonArray jsonArr = (JsonArray)jsonObject.get("value");
				 //Zero collection 
				if(jsonArr == null || jsonArr.size() == 0){
					continue;
				}
				 
				int jdx = 0;
				int middleLoopCount = 0;
				for( jdx=0, middleLoopCount = jsonArr.size(); jdx < middleLoopCount; jdx++) {
					JsonObject jobj = (JsonObject)jsonArr.get(jdx);
					if ( jobj == null || !jobj.has("id")) continue;
	
					String name = "";
					String state = "";
					String version = "";
					String fullyQualifiedDomainName = "";
					String Location = "";
					String code = "";
					String shortName = "";
					String displayName = "";
	
					// Gson's toString keeps the quotes around a string value, so they are
					// stripped; the same pattern is used for every field below.
					if (jobj.has("name")) {name = jobj.get("name").toString();name = this.replace(name, "\"", "");}
					if (name == null || name.length() == 0)continue;
					if (jobj.has("location")){Location = jobj.get("location").toString();Location = this.replace(Location, "\"", "");}
						 
					if (isDebugOn) System.out.println("["+entity+"] location---->"+ Location );
						 
					// The location is looked up once per server; a result with fewer than three
					// items fills code, shortName and displayName with "N/A".
					ArrayList locationList = this.getLocationDetail(subscriptionId, Location );
					if (isDebugOn)  System.out.println("["+entity+"] locationList---->"+ locationList );
					if (locationList == null || locationList.size() < 3 ) {
						code = "N/A"; shortName = "N/A"; displayName = "N/A";
					}else {
						code = (String)locationList.get( 0 );
						shortName = (String)locationList.get( 1 );
						displayName = (String)locationList.get( 2 );
					}
					if ( jobj.has("properties")) {
						// jobj is replaced by the properties object, so state, version and domain
						// name are read from inside "properties".
						jobj = jobj.get("properties").getAsJsonObject();
							
						if (jobj.has("state")){state = jobj.get("state").toString();state = this.replace(state, "\"", "");}
						if (jobj.has("version")) {version = jobj.get("version").toString();version = this.replace(version, "\"", "");}
						if (jobj.has("fullyQualifiedDomainName")) {fullyQualifiedDomainName = jobj.get("fullyQualifiedDomainName").toString();fullyQualifiedDomainName = this.replace(fullyQualifiedDomainName, "\"", "");}
					}

					//name,state,code,version,fullyQualifiedDomainName,shortName,displayName
					String serverDetails = name+"~!~"+state+"~!~"+code+"~!~"+version+"~!~"+fullyQualifiedDomainName + "~!~" + shortName + "~!~" + displayName;
					// Missing fields stay as empty strings, so every row has seven fields at fixed
					// positions, for example
					// "sql1~!~Ready~!~code~!~12.0~!~host~!~short~!~display".
					nodeList.add(serverDetails);
				}
			}
		} catch ( java.lang.Exception e ) {
			// On an exception the rows parsed so far are still returned.
			if(isDebugOn)System.out.println("["+entity+"] parseJsonOut0(-) Exception occured "+e);
			String errString = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, errString);
		}
		if(isDebugOn)System.out.println("["+entity+"] parseJsonOut0 list: "+nodeList);
		return nodeList;
	}
	
	/**
	 * Returns the database names from the "value" array, skipping entries without "id", with an
	 * empty name, or named "master"; for master, db1 and db2 it returns [db1, db2]. The list is
	 * never null, and on an exception it holds the names read before the failure.
	 */
	private ArrayList parseJsonOut1( String out) {
		ArrayList nodeList = new ArrayList();
		try {
			JsonObject jsonObject = getParsedJsonObject(out);
			JsonArray jsonArr = (JsonArray)jsonObject.get("value");
			 //Zero collection 
			if(jsonArr == null || jsonArr.size() == 0){
				//empty list
				if(isDebugOn)System.out.println("["+entity+"] jsonArr object is null. So return empty list");
				return nodeList;
			}
			 
			int idx = 0;
			int innLmt = jsonArr.size();
			for( idx=0; idx < innLmt; idx++) {
				JsonObject jobj = (JsonObject)jsonArr.get(idx);
				if ( !jobj.has("id")) continue;
					String name = "";
					if (jobj.has("name")) {name = jobj.get("name").toString();name = this.replace(name, "\"", "");}
					if (name == null || name.length() == 0 || name.equalsIgnoreCase("master") )continue;
					nodeList.add(name);
			}
		} catch ( java.lang.Exception e ) {
			if(isDebugOn)System.out.println("["+entity+"] parseJsonOut1(-) Exception occured "+e);
			String errString = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, errString);
		}
		if ( isDebugOn ) System.out.println("["+entity+"] parseJsonOut1 list: "+nodeList);
		return nodeList;
	}
	
	/**
	 * Scans the "value" array for the first usage named "server_dtu_quota_current" and returns its
	 * currentValue and limit as strings, in that order; either may be empty when the field is
	 * absent, which the caller then leaves at -5.
	 */
	private ArrayList parseJsonOut2( String out) {
		ArrayList nodeList = new ArrayList();
		try {
			JsonObject jsonObject = getParsedJsonObject(out);
			JsonArray jsonArr = (JsonArray)jsonObject.get("value");
			 //Zero collection 
			if(jsonArr == null || jsonArr.size() == 0){
				//empty list
				if(isDebugOn)System.out.println("["+entity+"] jsonArr object is null. So return empty list");
				return nodeList;
			}
			 
			int idx = 0;
			int innLmt = jsonArr.size();
			for( idx=0; idx < innLmt; idx++) {
				JsonObject jobj = (JsonObject)jsonArr.get(idx);
				if ( jobj.has("name")) {
					String name = jobj.get("name").toString();name = this.replace(name, "\"", "");
					if(name != null && name.length() > 0 && name.equalsIgnoreCase("server_dtu_quota_current")){
						String currentValue = "";
						if (jobj.has("currentValue")) {currentValue = jobj.get("currentValue").toString();currentValue = this.replace(currentValue, "\"", "");}
						String limit = "";
						if (jobj.has("limit")) {limit = jobj.get("limit").toString();limit = this.replace(limit, "\"", "");}
						
						nodeList.add(currentValue);
						nodeList.add(limit);
						// Stops at the first match, so a later entry with the same name is
						// ignored.
						break;
					}
				} 
			}
		} catch ( java.lang.Exception e ) {
			if(isDebugOn)System.out.println("["+entity+"] parseJsonOut2(-) Exception occured "+e);
			String errString = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, errString);
		}
		if ( isDebugOn ) System.out.println("["+entity+"] parseJsonOut2 list: "+nodeList);
		return nodeList;
	}
	
	/**
	 * Builds the test from the command-line arguments and runs one collection pass with an empty
	 * parameter table.
	 */
	public static void main(String[] args) {
			AzrDBServerTest azrTest = new AzrDBServerTest(args);
			azrTest.computeMeasures(new Hashtable());
	}
}
