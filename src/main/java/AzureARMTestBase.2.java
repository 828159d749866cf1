/*
 * Collects Azure Resource Manager data on a throttled cycle and caches it in static hashtables
 * keyed by reportingName and subscription id, so all instances and threads read the same tables.
 * collectCommonData is the entry point. It makes sure an access token and API versions exist.
 * Then, under one shared lock, it fetches the subscription list and refreshes location formats and
 * resource data per subscription on their own longer intervals, reusing cached copies otherwise.
 * Every twentieth cycle it gathers desktop-virtualization workspaces, host pools, application
 * groups and web sites through collectWVDResources and parseWVDResourceOut. removeHashValues drops
 * this reportingName's subscription entries when no subscription data comes back.
 */
import com.eg.EgInstallInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Most state is static and shared by every instance; only lastTime and the per-instance flags and
 * subscription id belong to one test.
 */
public class AzureARMTestBase extends GenericTest
{
	/**
	 * Static, so every instance locks the same object and the collection block in
	 * collectCommonData runs for one reportingName at a time.
	 */
	private static String sync = new String("uk");
	/**
	 * Read by collectCommonData with reportingName as key; an empty or missing entry triggers
	 * getAccessToken.
	 */
	public static Hashtable AzureAccessTokenHash = new Hashtable();
	/**
	 * Holds entries under reportingName and under reportingName + "/resourceGrpAndResourceList",
	 * copied from the resourcesBasedOnSubScripId cache.
	 */
	public static Hashtable resGrpTable = new Hashtable();
	/**
	 * Per-instance time of the last full collection, in System.currentTimeMillis() units; zero
	 * makes the first call always collect.
	 */
	private long lastTime = 0;
	public boolean isDebugOn = false;							// Controls output prints and logs for debugging
	/**
	 * collectCommonData calls getAPIVersion whenever this table lacks reportingName.
	 */
	public static Hashtable API_hash = new Hashtable();
	/**
	 * Keyed subscriptionId + ":" + reportingName to the location format list for that
	 * subscription.
	 */
	public static Hashtable location_format_hash = new Hashtable();
	/**
	 * Keyed subscriptionId + ":" + reportingName, plus a ":QuotaUsage" variant holding a
	 * Hashtable.
	 */
	public static Hashtable resourceLocationHash = new Hashtable();
	/**
	 * The three description tables are filled by parseWVDResourceOut, each name stored under a
	 * lower-cased key and a ":Normal" variant of it.
	 */
	public static Hashtable workSpaceDescHash = new Hashtable();
	public static Hashtable hostPoolDescHash = new Hashtable();
	public static Hashtable appGroupDescHash = new Hashtable();
	/**
	 * Maps a lower-cased web site key to the site's resource id; only the id is stored, no
	 * description key.
	 */
	public static Hashtable webaccesHash = new Hashtable();
	private int wvdResetLimit = 20;								// Cycles after which the WVD resources are collected again
	/**
	 * Cycle counter per reportingName that decides when collectWVDResources runs; see the counting
	 * in collectCommonData.
	 */
	private static Hashtable wvdDescCountHash = new Hashtable();
	/**
	 * Inserted into the "subscriptions/<id>" path when withoutSubscriptionID is true.
	 */
	private String azr_subscriptionID = "";						// ARM - subscription_id optional (for single)
	public boolean withoutSubscriptionID = false;				// ARM - subscription_id optional (for single)
	/**
	 * Keys used: reportingName for the subscription id list, reportingName + ":SubscriptionData"
	 * for the raw JSON and reportingName + ":Billing" for billing descriptions.
	 */
	public static Hashtable subscriptionIDTable = new Hashtable();
	/**
	 * Keyed subscriptionId + ":" + reportingName to a Hashtable that maps a resource type string
	 * to a list of resource group names; removeHashValues relies on reportingName being the second
	 * ":" token.
	 */
	public static Hashtable subscriptionAndServiceHash = new Hashtable();
	/**
	 * Filled with host pool ids by parseWVDResourceOut; a non-empty table makes
	 * collectWVDResources go on to collectHostpoolDiagStngDetail.
	 */
	public static Hashtable hostPoolIdHash = new Hashtable();
	/**
	 * Both time tables are keyed by subscription id alone, so the refresh intervals are shared by
	 * all reportingNames that watch the same subscription.
	 */
	public static Hashtable resourceCollectionTimeHash = new Hashtable();
	public static Hashtable formatCollectionTimeHash = new Hashtable();
	/**
	 * Cache read with keys subscriptionId plus a suffix such as ":locationformat", ":serviceHash",
	 * ":list", ":keyTable", ":resourceGrp" or ":resourceGrpResourceNameList".
	 */
	public static Hashtable resourcesBasedOnSubScripId = new Hashtable();
	
	/**
	 * Runs one collection cycle; the caller gets no result, only the shared tables filled and
	 * fillObjects called at the end or after an exception.
	 */
	public void collectCommonData()
	{
		try
		{
			// A cached token is used as is; a new one is fetched only when none is stored, and it
			// passes through setTokenExpiry before use.
			String accessToken = (String) AzureAccessTokenHash.get(reportingName);
			
			if(accessToken == null || accessToken.length() == 0)
			{
				accessToken = getAccessToken();
				if(accessToken == null || accessToken.trim().length() == 0)
				{
					logToErrorFile("Error", reportingName + " [" + entity + "] ", " Access token not available");
					return;
				}
				// The result of setTokenExpiry replaces the raw token that is then used for the
				// resource group request below.
				accessToken = setTokenExpiry(accessToken, "ManagementAPI");
			}
			
			// API versions are loaded once per reportingName and reused on later cycles.
			if(API_hash == null || !API_hash.containsKey(reportingName))
			{
				getAPIVersion();
			}
			
			// getObjects runs before the time check, so it is called on every invocation even when
			// the cycle is throttled.
			synchronized(sync)								// Handling concurrent threads
			{
				getObjects();
				long currTime = System.currentTimeMillis();
				// Collects only if at least 90% of measurePeriod has passed. With measurePeriod
				// 60000 the threshold is 54000, so a call 50000 after lastTime does nothing inside
				// the block.
				if(currTime - lastTime >= (long)(measurePeriod * 0.9))
				{
					String commandToExecute = "subscriptions?$select=subscriptionId,state,displayName,subscriptionPolicies&api-version=2015-01-01";
					
					// ARM - subscription_id optional (for single)
					if(withoutSubscriptionID)
					{
						// Single-subscription mode queries one subscription, so its JSON is parsed
						// with the ...ForSub and ...WithSub parsers below instead of the list
						// parsers.
						commandToExecute = "subscriptions/" + azr_subscriptionID + "?$select=subscriptionId,state,displayName,subscriptionPolicies&api-version=2015-01-01";
					}
					
					String subScripData2 = executeCmdForSubscription(commandToExecute);
					if(subScripData2 == null || subScripData2.trim().length() == 0)
					{					
						// No subscription data clears this reportingName's entries and returns
						// before lastTime is updated, so the next call retries at once.
						removeHashValues();
						return;
					}
					subScripData2 = subScripData2.trim();
					
					// The raw JSON is stored before parsing, so it is kept even if parsing yields
					// no ids.
					subscriptionIDTable.put(reportingName + ":SubscriptionData", subScripData2);
					
					ArrayList subScripList = null;
					
					// parse JSON to fetch subscription_id
					if(withoutSubscriptionID)
					{
						subScripList = parseJsonOutForSub(subScripData2);
					}
					else
					{
						subScripList = parseJsonOut(subScripData2);
					}
					
					if(subScripList == null || subScripList.size() == 0)
					{
						removeHashValues();
						return;
					}
					else
					{
						// The list is stored only when non-empty; collectWVDResources later reads
						// it back from here.
						subscriptionIDTable.put(reportingName, subScripList);
					}
					
					ArrayList billingDescList = null;
					
					// parse JSON to fetch Billing Description
					if(withoutSubscriptionID)
					{
						billingDescList = parseJsonOutForBillingWithSub(subScripData2);
					}
					else
					{
						billingDescList = parseJsonOutForBilling(subScripData2);
					}
					
					// Stored even when the billing parser returns null.
					subscriptionIDTable.put(reportingName + ":Billing", billingDescList);
					
					int size = subScripList.size();
					//collect all the data for all the registered subscription ids
					for(int i = 0; i < size; i++)
					{
						String subScrip = (String) subScripList.get(i);
						
						if(subScrip == null || subScrip.trim().length() == 0)
						{
							continue;
						}
						
						subScrip = subScrip.trim();
						
						long lastColectedTime = 0L;
						if(formatCollectionTimeHash.get(subScrip) != null)
						{
							lastColectedTime = (Long) formatCollectionTimeHash.get(subScrip);  
						}
						
						// Location formats are fetched again only after 280 measure periods
						if(currTime - lastColectedTime >= 280L * measurePeriod || location_format_hash == null || location_format_hash.size() == 0)
						{
							// Refreshed when 280 measure periods have passed for this subscription
							// or when location_format_hash is empty; with measurePeriod 60000 that
							// is 16,800,000. A subscription never seen has time 0, so it is always
							// refreshed on its first pass.
							formatLocation(subScrip);
							
							formatCollectionTimeHash.put(subScrip, currTime);
						}
						else
						{
							// Reuses the cached list, copied under this reportingName's key.
							ArrayList tempList = (ArrayList) resourcesBasedOnSubScripId.get(subScrip + ":locationformat");
							
							//assiging the format array list againt the subscription_id
							location_format_hash.put(subScrip + ":" + reportingName, tempList);
						}
						
						lastColectedTime = 0L;
						if(resourceCollectionTimeHash.get(subScrip) != null)
						{
							lastColectedTime = (Long) resourceCollectionTimeHash.get(subScrip);  
						}
						
						// Resources are fetched again only after 2 measure periods, otherwise the cached ones are used
						if(currTime - lastColectedTime >= 2L * measurePeriod || resourcesBasedOnSubScripId == null || resourcesBasedOnSubScripId.size() == 0)
						{
							// Full refresh every 2 measure periods, for example 120000 with
							// measurePeriod 60000. It fetches resource details and resource groups
							// with the token from above, parses the groups when the reply is
							// non-empty, and passes currTime to fillObjectsResourceCollection.
							getResourcesDetail(subScrip);
							
							String resourceString = connectHttpClientAndExecuteCmd(accessToken, "resourcegroups?api-version=2015-01-01", subScrip);

							if(resourceString != null && resourceString.length() > 0)
							{
								resourceString = resourceString.trim();
								parseJsonOut1(subScrip, resourceString);
							}
							
							fillObjectsResourceCollection(subScrip, currTime);
							
							// For checking the flow paths
							if(isDebugOn)
							{
								System.out.println("[AzureARMTestBase] if subscriptionAndServiceHash ==> " + subscriptionAndServiceHash);
								System.out.println("[AzureARMTestBase] if resourceLocationHash ==> " + resourceLocationHash);
								System.out.println("[AzureARMTestBase] if resGrpTable ==> " + resGrpTable);
							}
						}
						else
						{
							// Cached branch: copies this subscription's cached service map,
							// location list and quota table under keys that include reportingName.
							subscriptionAndServiceHash.put(subScrip + ":" + reportingName, (Hashtable) resourcesBasedOnSubScripId.get(subScrip + ":serviceHash"));
							resourceLocationHash.put(subScrip + ":" + reportingName, (ArrayList) resourcesBasedOnSubScripId.get(subScrip + ":list"));
							resourceLocationHash.put(subScrip + ":" + reportingName + ":QuotaUsage", (Hashtable) resourcesBasedOnSubScripId.get(subScrip + ":keyTable"));
							
							// These two keys hold reportingName but no subscription id, so with
							// several subscriptions the last one in the list leaves its tables
							// here.
							resGrpTable.put(reportingName + "/resourceGrpAndResourceList", (Hashtable) resourcesBasedOnSubScripId.get(subScrip + ":resourceGrpResourceNameList"));
							resGrpTable.put(reportingName, (Hashtable) resourcesBasedOnSubScripId.get(subScrip + ":resourceGrp"));
							
							// For checking the flow paths
							if(isDebugOn)
							{
								System.out.println("[AzureARMTestBase] else subscriptionAndServiceHash ==> " + subscriptionAndServiceHash);
								System.out.println("[AzureARMTestBase] else resourceLocationHash ==> " + resourceLocationHash);
								System.out.println("[AzureARMTestBase] else resGrpTable ==> " + resGrpTable);
							}							
						}						
					}
					
					// WVD clear after the few cycles
					Integer wvdDescCount = (Integer) wvdDescCountHash.get(reportingName);
					
					// A missing counter counts as 1, so a new reportingName collects WVD data on
					// its first cycle.
					int count = 1;
					if(wvdDescCount != null)
					{
						count = wvdDescCount.intValue();
					}
                    					
					// Collects when the counter reads 1. At 20 it is reset to 0, then the
					// increment below stores 1, so collection repeats every 20 cycles: cycle 1
					// collects, cycles 2 to 20 do not, cycle 21 collects.
					if(count == 1)
					{                   					
						// One time collect all type of descriptions of WVD entities
						collectWVDResources();
					}
					else if(count == wvdResetLimit)
					{
						// Reaching wvdResetLimit restarts the count so the next cycle sees 1.
						count = 0;
					}
					
					// Generally count will be (count + 1)
					++count;
					// The counter advances only on cycles that pass the time check.
					wvdDescCountHash.put(reportingName, new Integer(count));
                          
					// save last collected time here
					lastTime = currTime;	
					
					// Runs only after a full collection; throttled calls leave the objects as they
					// are.
					fillObjects();
				}
			}
		}
		catch(Exception e)
		{
			// Any exception is logged with its stack trace, and fillObjects still runs.
			logToErrorFile("ERROR", "AzureARMTestBase", EgInstallInfo.getStackTraceAsString(e));
			fillObjects();
		}
	}
	
	/**
	 * Splits at the first "#~#". "a#~#b#~#c" gives ["a", "b#~#c"], while a separator at index 0 or
	 * none gives one trimmed element. Null or blank input, or an exception, gives an empty list.
	 */
	private ArrayList getTokenVal(String afterFirstOne)
	{
		ArrayList tokens = new ArrayList();
		try
		{
			if(afterFirstOne != null && afterFirstOne.trim().length() > 0)
			{
				afterFirstOne = afterFirstOne.trim();
				
				int index = afterFirstOne.indexOf("#~#");
				// Requiring index > 0 keeps a leading separator from producing an empty first
				// part.
				if(index > 0)
				{
					String firstPart = afterFirstOne.substring(0, index);
					String lastPart = afterFirstOne.substring(index + 3);
					tokens.add(firstPart);
					tokens.add(lastPart);
				}
				else
				{
					tokens.add(afterFirstOne);
				}
			}						
		}
		catch(Exception e)
		{}
		return tokens;
	}
	
	/**
	 * Removes this reportingName's subscription id list, then every subscriptionAndServiceHash key
	 * whose second ":" token equals reportingName, ignoring case. Keys are built as subscriptionId
	 * + ":" + reportingName.
	 */
	private void removeHashValues()
	{
		if(isDebugOn)
		{
			logToErrorFile("Error", reportingName + " [AzureARMTestBase] ", " subScripData2 is null or empty. So return!");
		}
		
		// Only the id list is removed; the ":SubscriptionData" and ":Billing" entries stay.
		if(subscriptionIDTable != null && subscriptionIDTable.size() > 0 && subscriptionIDTable.containsKey(reportingName))
		{
			subscriptionIDTable.remove(reportingName);
		}
		
		// removing the sub script id and services hash
		if(subscriptionAndServiceHash != null && subscriptionAndServiceHash.size() > 0)
		{
			Enumeration e = subscriptionAndServiceHash.keys();
			String key = "";
			while(e.hasMoreElements() == true)
			{
				key = (String) e.nextElement();
				
				if(key == null || key.trim().length() == 0)
				{
					continue;
				}
				
				key = key.trim();
				
				// For a key "sub1:rn" the second token "rn" is compared with reportingName; keys
				// with fewer than two tokens are left alone.
				ArrayList tokens = myTokenizer(key, ":");
				
				if(tokens != null && tokens.size() >= 2)
				{
					String RN = (String) tokens.get(1);
					if(RN != null && RN.length() > 0)
					{
						RN = RN.trim();
						if(RN.equalsIgnoreCase(reportingName))
						{
							subscriptionAndServiceHash.remove(key);
						}
					}
				}
			}
		}
	}
	
	// Collects the WVD resources through the new API calls
	private void collectWVDResources()
	{
		// Needs the subscription list and service maps that collectCommonData stores earlier in
		// the same cycle, so it returns at once if either table is empty. For each subscription it
		// queries workspaces, host pools, application groups and web sites in each listed resource
		// group, then host pool diagnostics.
		try
		{
            if(subscriptionIDTable == null || subscriptionIDTable.size() == 0 || subscriptionAndServiceHash == null || subscriptionAndServiceHash.size() == 0)
            {
                return;
            }
            
            ArrayList subScripList = (ArrayList) subscriptionIDTable.get(reportingName);
            if(subScripList == null || subScripList.size() == 0)
            {
                return;
            }
            
            int size = subScripList.size();
            //checking for all the subScripList
            for(int i = 0; i < size; i++)
            {
                String subScrip = (String) subScripList.get(i);
                if(subScrip == null || subScrip.trim().length() == 0)
                {
                        continue;
                }
                
                subScrip = subScrip.trim();
                
                // Subscriptions without a service map for this reportingName are skipped.
                if(subscriptionAndServiceHash.containsKey(subScrip + ":" + reportingName))
                {
                    Hashtable serviceHash = (Hashtable) subscriptionAndServiceHash.get(subScrip + ":" + reportingName);
                    if(serviceHash == null || serviceHash.size() == 0)
                    {
                        continue;
                    }
                    
                    ArrayList resourceArray = null;
                    
                    String result = "";
                    
                    //Taking the workspaces detail
                    if(serviceHash.containsKey("Microsoft.DesktopVirtualization/workspaces"))
                    {
                        // The list under a resource type holds resource group names, each used as
                        // a path segment in one request per group.
                        resourceArray = (ArrayList) serviceHash.get("Microsoft.DesktopVirtualization/workspaces");
                        if(resourceArray == null || resourceArray.size() <= 0)
                        {
                            // do nothing
                        }
                        else
                        {
                            int sizeWS = resourceArray.size();
                            //running loop for resource groups
                            for(int wsarray = 0; wsarray < sizeWS; wsarray++)
                            {
                                String eachResourceGrpInArray = (String) resourceArray.get(wsarray);
                                //checking for the null values and length
                                if(eachResourceGrpInArray == null || eachResourceGrpInArray.trim().length() <= 0)
                                {
                                    continue;
                                }
                                //trimming the space
                                eachResourceGrpInArray = eachResourceGrpInArray.trim();

                                // Uses the two-argument connectHttpClientAndExecuteCmd overload,
                                // which takes no token; the type string passed to
                                // parseWVDResourceOut decides which table gets the result.
                                String commandToExecute = "resourcegroups/" + eachResourceGrpInArray + "/providers/Microsoft.DesktopVirtualization/workspaces?api-version=2019-09-24-preview";

                                result = connectHttpClientAndExecuteCmd(commandToExecute,subScrip);

                                if(isDebugOn)
                                {
                                        //for testing
                                        System.out.println("[AzrWVDOvrvwTest] workspaceOutput-->" + result);
                                }
                                //Parsing the output
                                parseWVDResourceOut(result, "WorkSpaces", subScrip, eachResourceGrpInArray);                                            
                            }
                        }
                        
                    }
                    
                    
                    //Taking the hostpool detail
                    if(serviceHash.containsKey("Microsoft.DesktopVirtualization/hostpools"))
                    {
                        resourceArray = (ArrayList) serviceHash.get("Microsoft.DesktopVirtualization/hostpools");
                        if(resourceArray == null || resourceArray.size() <= 0)
                        {
                            // do nothing
                        }
                        else
                        {
                            int sizeHP = resourceArray.size();
                            //running loop for resource groups
                            for(int hparray = 0; hparray < sizeHP; hparray++)
                            {
                                String eachResourceGrpInArray = (String) resourceArray.get(hparray);
                                //checking for the null values and length
                                if(eachResourceGrpInArray == null || eachResourceGrpInArray.trim().length() <= 0)
                                {
                                    continue;
                                }
                                //trimming the space
                                eachResourceGrpInArray = eachResourceGrpInArray.trim();

                                String commandToExecute = "resourceGroups/" + eachResourceGrpInArray + "/providers/Microsoft.DesktopVirtualization/hostpools?api-version=2019-09-24-preview";

                                result = connectHttpClientAndExecuteCmd(commandToExecute,subScrip);

                                if(isDebugOn)
                                {
                                    //for testing
                                    System.out.println("[AzrWVDOvrvwTest] hostpoolOutput-->" + result);
                                }
                                //Parsing the output
                                parseWVDResourceOut(result, "HostPools", subScrip, eachResourceGrpInArray);
                            }
                        }
                    }
                        
                    //Taking the application group detail
                    if(serviceHash.containsKey("Microsoft.DesktopVirtualization/applicationGroups"))
                    {
                        resourceArray = (ArrayList) serviceHash.get("Microsoft.DesktopVirtualization/applicationGroups");
                        if(resourceArray == null || resourceArray.size() <= 0)
                        {
                            // do nothing
                        }
                        else
                        {
                            int sizeAG = resourceArray.size();
                            //running loop for resource groups
                            for(int aplgrparray = 0; aplgrparray < sizeAG; aplgrparray++)
                            {
                                String eachResourceGrpInArray = (String) resourceArray.get(aplgrparray);
                                //checking for the null values and length
                                if(eachResourceGrpInArray == null || eachResourceGrpInArray.trim().length() <= 0)
                                {
                                    continue;
                                }
                                //trimming the space
                                eachResourceGrpInArray = eachResourceGrpInArray.trim();

                                String commandToExecute = "resourceGroups/" + eachResourceGrpInArray + "/providers/Microsoft.DesktopVirtualization/applicationGroups?api-version=2019-09-24-preview";

                                result = connectHttpClientAndExecuteCmd(commandToExecute,subScrip);

                                //Parsing the output
                                parseWVDResourceOut(result, "ApplicationGroups", subScrip, eachResourceGrpInArray);
                            }
                        }
                    }
                    
                    //Taking the web/sites detail
                    if(serviceHash.containsKey("Microsoft.Web/sites"))
                    {
                        resourceArray = (ArrayList) serviceHash.get("Microsoft.Web/sites");
                        if(resourceArray == null || resourceArray.size() <= 0)
                        {
                            // do nothing
                        }
                        else
                        {
                            int sizeWeb = resourceArray.size();
                            //running loop for resource groups
                            for(int weparray = 0; weparray < sizeWeb; weparray++)
                            {
                                String eachResourceGrpInArray = (String) resourceArray.get(weparray);
                                //checking for the null values and length
                                if(eachResourceGrpInArray == null || eachResourceGrpInArray.trim().length() <= 0)
                                {
                                    continue;
                                }
                                //trimming the space
                                eachResourceGrpInArray = eachResourceGrpInArray.trim();

                                String commandToExecute = "resourcegroups/" + eachResourceGrpInArray + "/providers/Microsoft.Web/sites?api-version=2018-02-01";

                                result = connectHttpClientAndExecuteCmd(commandToExecute,subScrip);

                                //Parsing the output
                                parseWVDResourceOut(result, "Web/sites", subScrip, eachResourceGrpInArray);
                            }
                        }
                    }          
                }
            }
            
            // Runs after all subscriptions have been parsed, so it sees every host pool id added
            // in this pass along with earlier ones.
            if(hostPoolIdHash != null && hostPoolIdHash.size() > 0)
            {
                collectHostpoolDiagStngDetail();
            }
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Reads the "value" array of an ARM list reply and records each named item under keys built
	 * from reportingName, subscription, resource group and name. Blank input, unparsable JSON or
	 * an empty array return without change, and an exception is logged against entity.
	 */
	private void parseWVDResourceOut(String result, String resourceType, String subscriptionID, String resourceGrpName)
	{
		try
		{
			if(result == null || result.trim().length() == 0)
			{
				return;
			}

			JsonObject json = getParsedJsonObject(result);
			if(json == null)
			{
				return;
			}

			JsonArray jLocation = null;

			// A "value" that is not a JSON array throws ClassCastException, which the catch below
			// logs.
			jLocation = (JsonArray) json.get("value");

			if(jLocation == null || jLocation.size() == 0)
			{
				return;
			}
			
			int size = jLocation.size();
			for(int i = 0; i < size; i++)
			{
				JsonObject prototype = (JsonObject) jLocation.get(i);
				String name = "";
				String id = "";
				
				if(prototype.has("id"))
				{
					// toString() on a JSON string keeps its quotes, so every quote is removed to
					// get the bare value.
					id = replace(prototype.get("id").toString(), "\"", "");
				}
				
				
				if(prototype.has("name"))
				{
					name = replace(prototype.get("name").toString(), "\"", "");
				}
				
				// Items without a name are skipped; an item without an id keeps an empty id.
				if(name == null || name.trim().length() <= 0)
				{
					continue;
				}
				
				name = name.trim();

				// Example: reportingName "rn", subscription "s1", group "RG1", name "Pool1" give
				// normalLowerKey "rn:s1:rg1:pool1", normalKey "rn:s1:RG1:Pool1" and descKey
				// "rn:s1:RG1:HostPools:Pool1".
				String normalLowerKey = reportingName + ":" + subscriptionID + ":" + resourceGrpName.toLowerCase() + ":" + name.toLowerCase();
				String normalKey = reportingName + ":" + subscriptionID + ":" + resourceGrpName + ":" + name;
				String descKey = reportingName + ":" + subscriptionID + ":" + resourceGrpName + ":" + resourceType + ":" + name;
				
				// Without a subscription id the subscription segment is dropped, e.g.
				// "rn:rg1:pool1".
				if(withoutSubscriptionID)
				{
					normalLowerKey = reportingName + ":" + resourceGrpName.toLowerCase() + ":" + name.toLowerCase();
					normalKey = reportingName + ":" + resourceGrpName + ":" + name;
					descKey = reportingName + ":" + resourceGrpName + ":" + resourceType + ":" + name;
				}
				
				if(resourceType.equalsIgnoreCase("WorkSpaces"))
				{
					workSpaceDescHash.put(normalLowerKey, descKey);
					workSpaceDescHash.put(normalLowerKey + ":Normal", normalKey);
				}
				else if(resourceType.equalsIgnoreCase("HostPools"))
				{
					hostPoolDescHash.put(normalLowerKey, descKey);
					hostPoolDescHash.put(normalLowerKey + ":Normal", normalKey);
					// Only host pools record their id here, which is what later triggers
					// collectHostpoolDiagStngDetail.
					hostPoolIdHash.put(normalLowerKey, id);					
				}
				else if(resourceType.equalsIgnoreCase("ApplicationGroups"))
				{
					appGroupDescHash.put(normalLowerKey + ":Normal", normalKey);
					appGroupDescHash.put(normalLowerKey, descKey);
				}			
				else if(resourceType.equalsIgnoreCase("Web/sites"))
				{
					// A resourceType outside these four strings adds nothing.
					webaccesHash.put(normalLowerKey, id);
				}
			}
		}
		catch(Exception e)
		{
			String errorMsg = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, errorMsg);
		}
	}
	
}
