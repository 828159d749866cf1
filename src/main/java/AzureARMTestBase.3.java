/*
 * Finds which Log Analytics workspace IDs receive Azure diagnostic log categories, and caches an
 * access token for the Azure AD graph endpoint. collectHostpoolDiagStngDetail walks the static
 * host pool and web resource tables and, for each entry whose key contains reportingName, requests
 * that resource's diagnosticSettings list. It sends each response to parseJson4 (host pools) or
 * parseJson5 (web apps). Those parsers merge workspace IDs into static per-reportingName lists
 * that every instance shares. getAuthendicationForAAD keeps one token and its fetch time per
 * reportingName and fetches a new one once the cached token's age reaches the shared refresh
 * period.
 */
import com.eg.EgInstallInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class AzureARMTestBase extends GenericTest {

	/**
	 * Lock object for the token-cache block in getAuthendicationForAAD; it is an instance field,
	 * so the lock is per object.
	 */
	public String                   syncString = new String("ukl");

	public static Hashtable AzureAccessTokenHash = new Hashtable();

	/**
	 * When true, getAuthendicationForAAD times the token request and logs an Info entry if it took
	 * more than 60 seconds.
	 */
	public boolean isDebugOn = false;

	//for aad graph api 
	private static long                 tokenRefreshPeriodForAAD = 0;
	/**
	 * reportingName -> Long time in milliseconds when the cached AAD token was stored; it is read
	 * together with AzureAccessTokenHashForAAD and removed with it.
	 */
	public static Hashtable             tokenTimeHashForAAD      = new Hashtable();
	public static Hashtable             AzureAccessTokenHashForAAD      = new Hashtable();

	public static Hashtable webaccesHash    = new Hashtable(); //site -> resource id
	public static Hashtable webappsrvHash   = new Hashtable(); //site -> true/false 
	public static Hashtable hostPoolIdHash  = new Hashtable(); //hostpool name -> hostpool id
	/**
	 * Each WVD table maps reportingName to an ArrayList of workspace ID strings that parseJson4
	 * fills; IDs are added only if containsIgnoreCase finds no match, so a list holds no
	 * case-insensitive duplicates.
	 */
	public static Hashtable WVDConnectionHash  = new Hashtable(); //reporting name -> workspaceId's(Connection category)
	public static Hashtable WVDManagementHash  = new Hashtable(); //reporting name -> workspaceId's(Management category)
	public static Hashtable WVDCheckPointsHash  = new Hashtable(); //reporting name -> workspaceId's(Checkpoint category)
	public static Hashtable WVDErrorsHash  = new Hashtable(); //reporting name -> workspaceId's(Error category)
	public static Hashtable WVDFeedsHash  = new Hashtable(); //reporting name -> workspaceId's(Error category, used for feeds)
	public static Hashtable WVDAgentHealthHash  = new Hashtable(); //reporting name -> workspaceId's(AgentHealthStatus category)
	public static Hashtable WVDConnNtwrkDataHash  = new Hashtable(); //reporting name -> workspaceId's(NetworkData category)
	public static Hashtable AppServiceHash  = new Hashtable(); //for AppService

	/**
	 * Reads a diagnosticSettings list response: for every setting under "value" that has
	 * properties.workspaceId and a non-empty "logs" array, it adds that workspace ID to the WVD
	 * tables chosen by the log entries. Settings missing any of these are skipped, and any
	 * exception is logged to the error file without rethrowing.
	 */
	private void parseJson4(String data) {
		try {
			JsonObject  jsonObject = getParsedJsonObject(data);
			if(jsonObject==null || !jsonObject.has("value")) {
				return;
			}

			JsonArray  value = (JsonArray)jsonObject.get("value");
			if(value ==null || value.size() ==0 ) {
				return;
			}

			int counter = value.size();
			for(int i=0;i<counter;i++) {
				JsonObject properties  = (JsonObject)value.get(i);
				if(properties == null || !properties.has("properties")) continue;

				JsonObject  jObject = (JsonObject) properties.get("properties");
				if(jObject ==null || !jObject.has("workspaceId")) continue;

				// toString on a JSON string element returns it with its quotes, so the quotes are
				// stripped to get the bare ID; the same is done for category, categoryGroup and
				// enabled below.
				String workspaceId = replace(jObject.get("workspaceId").toString(),"\"" , "") ;
				if(workspaceId ==null || workspaceId.trim().length() == 0) continue;

				workspaceId.trim();

				JsonArray logsArray = (JsonArray) jObject.get("logs");
				if(logsArray == null || logsArray.size() ==0 ) continue;

				int lenght = logsArray.size();
				for(int k=0;k<lenght;k++) {
					JsonObject accJObject = (JsonObject) logsArray.get(k);
					if(accJObject == null) continue;

					// Entries with no "category" or "categoryGroup" keep an empty string, which
					// matches none of the tests below.
					String category = "";
					String categoryGroup = "";
					String categoryStatus="";
					if(accJObject.get("category") != null) {
						category = replace(accJObject.get("category").toString(),"\"" , "") ;
					}
					if(accJObject.get("categoryGroup") != null) {
						categoryGroup = replace(accJObject.get("categoryGroup").toString(),"\"" , "") ;
					}
					categoryStatus = replace(accJObject.get("enabled").toString(),"\"" , "") ;

					// A categoryGroup of allLogs adds the workspace to all seven WVD tables
					// without reading categoryStatus, then breaks out of this setting's logs loop,
					// since later entries could add nothing new.
					if(categoryGroup !=null && categoryGroup.trim().equalsIgnoreCase("allLogs")) {
						ArrayList conarr = (ArrayList) WVDConnectionHash.get(reportingName);
						if(conarr == null) {
							conarr = new ArrayList();
						}

						if(!containsIgnoreCase(workspaceId,conarr)) {
							conarr.add(workspaceId);
						}

						// The put is repeated even when the list already existed, so a newly
						// created list is always stored under reportingName.
						WVDConnectionHash.put(reportingName, conarr);

						ArrayList managementarr = (ArrayList) WVDManagementHash.get(reportingName);
						if(managementarr == null) {
							managementarr = new ArrayList();
						}

						if(!containsIgnoreCase(workspaceId,managementarr)) {
							managementarr.add(workspaceId);
						}

						WVDManagementHash.put(reportingName, managementarr);

						ArrayList checkarr = (ArrayList) WVDCheckPointsHash.get(reportingName);
						if(checkarr == null) {
							checkarr = new ArrayList();
						}

						if(!containsIgnoreCase(workspaceId,checkarr)) {
							checkarr.add(workspaceId);
						}

						WVDCheckPointsHash.put(reportingName, checkarr);

						ArrayList errorarr = (ArrayList) WVDErrorsHash.get(reportingName);
						if(errorarr == null) {
							errorarr = new ArrayList();
						}

						if(!containsIgnoreCase(workspaceId,errorarr)) {
							errorarr.add(workspaceId);
						}

						WVDErrorsHash.put(reportingName, errorarr);


						ArrayList feedsarr = (ArrayList) WVDFeedsHash.get(reportingName);
						if(feedsarr == null) {
							feedsarr = new ArrayList();
						}

						if(!containsIgnoreCase(workspaceId,feedsarr)) {
							feedsarr.add(workspaceId);
						}

						WVDFeedsHash.put(reportingName, feedsarr);

						ArrayList agenthealthstatusarr = (ArrayList) WVDAgentHealthHash.get(reportingName);
						if(agenthealthstatusarr == null) {
							agenthealthstatusarr = new ArrayList();
						}

						if(!containsIgnoreCase(workspaceId,agenthealthstatusarr)) {
							agenthealthstatusarr.add(workspaceId);
						}

						WVDAgentHealthHash.put(reportingName, agenthealthstatusarr);

						ArrayList networkdataarr = (ArrayList) WVDConnNtwrkDataHash.get(reportingName);
						if(networkdataarr == null) {
							networkdataarr = new ArrayList();
						}

						if(!containsIgnoreCase(workspaceId,networkdataarr)) {
							networkdataarr.add(workspaceId);
						}

						WVDConnNtwrkDataHash.put(reportingName, networkdataarr);

						break;
					}else if(category !=null) {
						//checking Checkpoint category status
						if(category.equalsIgnoreCase("Checkpoint") && categoryStatus.equalsIgnoreCase("true")) {
							ArrayList checkarr = (ArrayList) WVDCheckPointsHash.get(reportingName);
							if(checkarr == null) {
								checkarr = new ArrayList();
							}

							if(!containsIgnoreCase(workspaceId,checkarr)) {
								checkarr.add(workspaceId);
							}

							WVDCheckPointsHash.put(reportingName, checkarr);
						}else if(category.equalsIgnoreCase("Error") && categoryStatus.equalsIgnoreCase("true")) {//checking Error
							ArrayList errorarr = (ArrayList) WVDErrorsHash.get(reportingName);
							if(errorarr == null) {
								errorarr = new ArrayList();
							}

							if(!containsIgnoreCase(workspaceId,errorarr)) {
								errorarr.add(workspaceId);
							}

							WVDErrorsHash.put(reportingName, errorarr);

							//feed also added
							ArrayList feedsarr = (ArrayList) WVDFeedsHash.get(reportingName);
							if(feedsarr == null) {
								feedsarr = new ArrayList();
							}

							if(!containsIgnoreCase(workspaceId,feedsarr)) {
								feedsarr.add(workspaceId);
							}

							WVDFeedsHash.put(reportingName, feedsarr);
						}else if(category.equalsIgnoreCase("Management") && categoryStatus.equalsIgnoreCase("true")) {//checking for management
							ArrayList managementarr = (ArrayList) WVDManagementHash.get(reportingName);
							if(managementarr == null) {
								managementarr = new ArrayList();
							}

							if(!containsIgnoreCase(workspaceId,managementarr)) {
								managementarr.add(workspaceId);
							}

							WVDManagementHash.put(reportingName, managementarr);

						}else if(category.equalsIgnoreCase("Connection") && categoryStatus.equalsIgnoreCase("true")) {//checking for Connection

							ArrayList conarr = (ArrayList) WVDConnectionHash.get(reportingName);
							if(conarr == null) {
								conarr = new ArrayList();
							}

							if(!containsIgnoreCase(workspaceId,conarr)) {
								conarr.add(workspaceId);
							}

							WVDConnectionHash.put(reportingName, conarr);
						}else if(category.equalsIgnoreCase("AgentHealthStatus") && categoryStatus.equalsIgnoreCase("true")) {//checking for AgentHealthStatus
							ArrayList agenthealthstatusarr = (ArrayList) WVDAgentHealthHash.get(reportingName);
							if(agenthealthstatusarr == null) {
								agenthealthstatusarr = new ArrayList();
							}

							if(!containsIgnoreCase(workspaceId,agenthealthstatusarr)) {
								agenthealthstatusarr.add(workspaceId);
							}

							WVDAgentHealthHash.put(reportingName, agenthealthstatusarr);
						}else if(category.equalsIgnoreCase("NetworkData") && categoryStatus.equalsIgnoreCase("true")) {//checking for NetworkData
							ArrayList networkdataarr = (ArrayList) WVDConnNtwrkDataHash.get(reportingName);
							if(networkdataarr == null) {
								networkdataarr = new ArrayList();
							}

							if(!containsIgnoreCase(workspaceId,networkdataarr)) {
								networkdataarr.add(workspaceId);
							}

							WVDConnNtwrkDataHash.put(reportingName, networkdataarr);
						}
					}
				}
			}

		}catch(Exception ex) {
			// The stack trace is written to the error file under the entity name, and whatever was
			// added to the tables before the exception stays in place.
			String str = EgInstallInfo.getStackTraceAsString(ex);
			logToErrorFile(entity,"Error",str);
		}
	}


	//for app service
	private boolean parseJson5(String data) {

		// Becomes true if at least one setting has AppServiceHTTPLogs enabled; false is returned
		// for an empty or unparsable response.
		boolean isSetforAppService = false;

		try {
			JsonObject  jsonObject = getParsedJsonObject(data);
			if(jsonObject==null || !jsonObject.has("value")) {
				return isSetforAppService;
			}

			JsonArray  value = (JsonArray)jsonObject.get("value");
			if(value ==null || value.size() ==0 ) {
				return isSetforAppService;
			}

			int counter = value.size();
			for(int i=0;i<counter;i++) {
				JsonObject properties  = (JsonObject)value.get(i);
				if(properties == null || !properties.has("properties")) continue;

				JsonObject  jObject = (JsonObject) properties.get("properties");
				if(jObject ==null || !jObject.has("workspaceId")) continue;

				// Same workspaceId extraction as parseJson4: quotes stripped, and blank IDs skip
				// the whole setting.
				String workspaceId = replace(jObject.get("workspaceId").toString(),"\"" , "") ;
				if(workspaceId ==null || workspaceId.trim().length() == 0) continue;

				workspaceId.trim();

				JsonArray logsArray = (JsonArray) jObject.get("logs");
				if(logsArray == null || logsArray.size() ==0 ) continue;

				int lenght = logsArray.size();
				for(int k=0;k<lenght;k++) {
					JsonObject accJObject = (JsonObject) logsArray.get(k);
					if(accJObject == null) continue;

					String category = "";
					String categoryGroup = "";
					String categoryStatus="";
					if(accJObject.get("category") != null) {
						category = replace(accJObject.get("category").toString(),"\"" , "") ;
					}

					if(accJObject.get("categoryGroup") != null) {
						categoryGroup = replace(accJObject.get("categoryGroup").toString(),"\"" , "") ;
					}
					categoryStatus = replace(accJObject.get("enabled").toString(),"\"" , "") ;

					// Only the AppServiceHTTPLogs category is acted on, and only when its enabled
					// value reads true. Its workspace ID is merged into AppServiceHash under
					// reportingName, with case-insensitive duplicates dropped.
					if(category.equalsIgnoreCase("AppServiceHTTPLogs") && categoryStatus.equalsIgnoreCase("true")) {
						ArrayList apparr = (ArrayList) AppServiceHash.get(reportingName);
						if(apparr == null) {
							apparr = new ArrayList();
						}

						if(!containsIgnoreCase(workspaceId,apparr)) {
							apparr.add(workspaceId);
						}

						AppServiceHash.put(reportingName, apparr);

						isSetforAppService = true;
					}
				}
			}
		}catch(Exception ex) {
			// On an exception the flag keeps whatever value it had reached, so a true set before
			// the failure is still returned.
			String str = EgInstallInfo.getStackTraceAsString(ex);
			logToErrorFile(entity,"Error",str);
		}

		return isSetforAppService;
	}


	/**
	 * Runs two independent passes over the shared tables, first host pools and then web sites. An
	 * empty table only prints a console message and does not stop the other pass. Any exception
	 * ends both passes and is printed rather than logged.
	 */
	private void collectHostpoolDiagStngDetail() {
		try {

			if(hostPoolIdHash == null || hostPoolIdHash.size() == 0) {
				System.out.println("["+entity+"] hostPoolIdHash is null or empty, hence so return..");
			}else {
				//hostpool
				Enumeration enumeration=hostPoolIdHash.keys();

				while(enumeration.hasMoreElements()) {
					String name = (String)enumeration.nextElement();
					if(name == null || name.trim().length() == 0) continue;

					// The key only has to contain reportingName as a substring. For example, a
					// reportingName of "pool" matches the keys "pool" and "mypool2", so both
					// resources are queried.
					if(name.indexOf(reportingName) != -1) {
						String hostpoolId =(String)hostPoolIdHash.get(name.trim());
						if(hostpoolId == null || hostpoolId.trim().length() == 0) continue;

						// The stored value is a full resource ID; appending the diagnosticSettings
						// path makes the request list that resource's diagnostic settings.
						String url = hostpoolId+"/providers/microsoft.insights/diagnosticSettings?api-version=2021-05-01-preview";

						String azureAccessToken = executeCmdForSubscription(url);
						// A null or blank response skips this host pool, so earlier entries in the
						// WVD tables for it are left as they were.
						if(azureAccessToken == null || azureAccessToken.trim().length() == 0) continue;

						parseJson4(azureAccessToken.trim());
					}
				}
			}

			if(webaccesHash == null || webaccesHash.size() == 0) {
				System.out.println("["+entity+"] webaccesHash is null or empty, hence so return..");
			}else {
				//appServices
				Enumeration enumeration=webaccesHash.keys();

				while(enumeration.hasMoreElements()) {
					String name = (String)enumeration.nextElement();
					if(name == null || name.trim().length() == 0) continue;

					if(name.indexOf(reportingName) != -1) {
						String hostpoolId =(String)webaccesHash.get(name.trim());
						if(hostpoolId == null || hostpoolId.trim().length() == 0) continue;

						String url = hostpoolId+"/providers/microsoft.insights/diagnosticSettings?api-version=2021-05-01-preview";

						String azureAccessToken = executeCmdForSubscription(url);
						if(azureAccessToken == null || azureAccessToken.trim().length() == 0) continue;

						// Stores the parseJson5 result per site under the untrimmed key. A site
						// whose request returned nothing gets no entry, so a site missing from
						// webappsrvHash is different from one mapped to false.
						boolean isSet = parseJson5(azureAccessToken.trim());
						webappsrvHash.put(name, new Boolean(isSet));
					}
				}
			}

		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Ensures AzureAccessTokenHashForAAD holds a current token for reportingName. It uses a cached
	 * token while it is younger than tokenRefreshPeriodForAAD, and otherwise requests one from the
	 * login endpoint for the graph resource. It returns nothing; callers read the token from the
	 * table afterwards.
	 */
	public void getAuthendicationForAAD() {
		String aadEndPoint = "https://login.microsoftonline.com/";
		String resourceManagerEndPoint = "https://graph.microsoft.com";

		Date startTime = null;
		long startTimeLong = 0;
		String azureAccessTokenForAAD = "";

		try {
			long now = System.currentTimeMillis();

			synchronized(syncString)
			{

				// A recorded fetch time means a token was cached before. Its age is compared with
				// the shared refresh period, which starts at 0, so every call refreshes until a
				// successful fetch sets the period.
				if(tokenTimeHashForAAD != null && tokenTimeHashForAAD.containsKey(reportingName)) {
					Long timeInLong = (Long)tokenTimeHashForAAD.get(reportingName);
					long diff = 0;
					diff = now - timeInLong.longValue();

					if (diff >= tokenRefreshPeriodForAAD)
					{
						startTime = null;
						startTimeLong = 0;
						if(isDebugOn) {
							startTime = new Date();
							startTimeLong = startTime.getTime();
						}

						// getTokenVal is expected to return exactly two strings, the token and its
						// lifetime; any other result leaves the cache unchanged for this call.
						azureAccessTokenForAAD = getAccessTokenForAAD(aadEndPoint,resourceManagerEndPoint);

						ArrayList tokentimearr = null;
						if(azureAccessTokenForAAD != null && azureAccessTokenForAAD.trim().length() > 0 ) {
							tokentimearr = getTokenVal(azureAccessTokenForAAD);
						}

						if(tokentimearr != null && tokentimearr.size() == 2) {
							azureAccessTokenForAAD = (String)tokentimearr.get(0);
							String timestr =  (String)tokentimearr.get(1);

							try
							{	
								// Five minutes (300000 ms) are taken off the lifetime so the token
								// is renewed early. For example, a lifetime of "3600000" gives a
								// period of 3300000, so a token stored at time t is reused until
								// now - t >= 3300000. The period is static, so the last fetched
								// value applies to every reportingName. A non-numeric lifetime
								// throws, and the catch below leaves both tables as they were.
								tokenRefreshPeriodForAAD =  (Long.parseLong(timestr) - 5 * 60 * 1000);

								if(AzureAccessTokenHashForAAD == null) {
									AzureAccessTokenHashForAAD =  new Hashtable();
								}

								if(tokenTimeHashForAAD == null) {
									tokenTimeHashForAAD =  new Hashtable();
								}

								// Only a non-empty token is cached, and the token and its time are
								// stored together so the two tables stay paired.
								if(azureAccessTokenForAAD != null && azureAccessTokenForAAD.trim().length() > 0 ) {
									AzureAccessTokenHashForAAD.put(reportingName, azureAccessTokenForAAD);
									tokenTimeHashForAAD.put(reportingName, Long.valueOf(now));
								}

							}catch (Exception ex) {

							}
						}	

						if(isDebugOn) {
							Date endTime = new Date();
							long endTimeLong = endTime.getTime();

							long timeTaken = (endTimeLong - startTimeLong)/1000;

							if(timeTaken > (1*60) && isDebugOn)
							{
								String logMessage = "Getting access token from azure, startTime --->" +  startTime +", endTime--->"+endTime+", time taken to respond --->" +  timeTaken +" seconds";
								logToAzureErrorFile("Info", reportingName+"["+entity+"]",logMessage);
							}
						}
					} else {
						// The token is still within its period, so the cached value is used with
						// no request.
						azureAccessTokenForAAD = (String)AzureAccessTokenHashForAAD.get(reportingName);
					}
				}else {

					startTime = null;
					startTimeLong = 0;
					if(isDebugOn) {
						startTime = new Date();
						startTimeLong = startTime.getTime();
					}

					// This branch covers a reportingName with no recorded time; a token is
					// requested only if none is cached either.
					if(!AzureAccessTokenHashForAAD.containsKey(reportingName)) {

						azureAccessTokenForAAD = getAccessTokenForAAD(aadEndPoint,resourceManagerEndPoint);

						ArrayList tokentimearr = null;
						if(azureAccessTokenForAAD != null && azureAccessTokenForAAD.trim().length() > 0 ) {
							tokentimearr = getTokenVal(azureAccessTokenForAAD);
						}

						if(tokentimearr != null && tokentimearr.size() == 2) {
							azureAccessTokenForAAD = (String)tokentimearr.get(0);
							String timestr =  (String)tokentimearr.get(1);

							try
							{	
								tokenRefreshPeriodForAAD =  (Long.parseLong(timestr) - 5 * 60 * 1000);

								if(AzureAccessTokenHashForAAD == null) {
									AzureAccessTokenHashForAAD =  new Hashtable();
								}

								if(tokenTimeHashForAAD == null) {
									tokenTimeHashForAAD =  new Hashtable();
								}

								if(azureAccessTokenForAAD != null && azureAccessTokenForAAD.trim().length() > 0 ) {
									AzureAccessTokenHashForAAD.put(reportingName, azureAccessTokenForAAD);
									tokenTimeHashForAAD.put(reportingName, Long.valueOf(now));
								}

							}catch (Exception ex) {

							}	
						}	
					} else {
						azureAccessTokenForAAD = (String) AzureAccessTokenHash.get(reportingName);
					}
				}

				// An empty result removes both entries for reportingName. The next call then takes
				// the no-recorded-time branch and requests a fresh token instead of reusing a
				// failed one.
				if (azureAccessTokenForAAD == null || azureAccessTokenForAAD.length() == 0)
				{
					if ((AzureAccessTokenHashForAAD != null) && (AzureAccessTokenHashForAAD.containsKey(reportingName))) {
						AzureAccessTokenHashForAAD.remove(reportingName);
					}

					if ((tokenTimeHashForAAD != null) && (tokenTimeHashForAAD.containsKey(reportingName))) {
						tokenTimeHashForAAD.remove(reportingName);
					}
				}


				if(isDebugOn) {
					Date endTime = new Date();
					long endTimeLong = endTime.getTime();

					// The elapsed time is in whole seconds; only a delay above 60 seconds is
					// logged.
					long timeTaken = (endTimeLong - startTimeLong)/1000;

					if(timeTaken > (1*60) && isDebugOn)
					{
						String logMessage = "[getAuthendicationForAAD] Getting access token from Azure active directory, startTime --->" +  startTime +", endTime--->"+endTime+", time taken to respond --->" +  timeTaken +" seconds";
						logToAzureErrorFile("Info", reportingName+"["+entity+"]",logMessage);
					}
				}	
			}

		}catch (Exception ex) {
			// Exceptions outside the inner parse block are logged with the class name and are not
			// rethrown, so callers get no signal of failure except a missing table entry.
			logToErrorFile("ERROR","AzureARMTestBase",EgInstallInfo.getStackTraceAsString(ex));
		}
	}

}
