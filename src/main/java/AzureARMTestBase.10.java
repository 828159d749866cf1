/*
 * Turns an Azure Resource Manager resource listing into lookup tables that other code reads by
 * subscription and reporting name, and adds small URL and JSON helpers. parseJsonOut6 parses the
 * text with getParsedJsonObject and walks its "data" array. For each resource it derives the
 * group, service, location details and status, and only at the end publishes its local tables into
 * the static Hashtables, which every instance shares. The same list and table objects are stored
 * under several keys, so a change made through one key is visible through the others. validateURL
 * relies on findAndReplaceInfoString and URL_percent_encoding, while isAccessTokenExpired and
 * getParsedJsonArray reuse the same lenient Gson parsing.
 */
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Azure ARM test base: parses Azure resource JSON into grouped lookup tables,
 * and provides URL, string and JSON parsing helpers.
 */
public class AzureARMTestBase extends GenericTest{
	/**
	 * resourceGroupHash : where resourceGroup is stored with resoruces
	 */
	public static Hashtable resGrpTable = new Hashtable();
	/**
	 * When true, parseJsonOut6 prints a console message if the response has no data entries;
	 * nothing else here reads it.
	 */
	public boolean isDebugOn = false;
    // maps URL substrings to their percent-encoded replacements
      public static Hashtable URL_percent_encoding = new Hashtable();
      
      /**
       * Filled by parseJsonOut6 under three key shapes. "sub:reportingName:resourceName" maps to
       * the location's full name, "sub:reportingName" maps to the list of nine-field resource
       * strings, and "sub:reportingName:QuotaUsage" maps to the namespace-to-quota-name table.
       */
      public static Hashtable resourceLocationHash = new Hashtable();

        
	/**
	 * Maps "subscriptionId:reportingName" to a Hashtable of service name to the resource groups
	 * holding that service; the same table is also stored in resourcesBasedOnSubScripId under
	 * "subscriptionId:serviceHash".
	 */
	public static Hashtable subscriptionAndServiceHash = new Hashtable();
	// resourcesBasedOnSubScripId all the resources based on a particular subscription id
	public static Hashtable resourcesBasedOnSubScripId = new Hashtable();

	
    /**
     * Expects a JSON object whose "data" member is an array of resource objects. Results are
     * gathered in local tables and published to the static tables only after the loop completes.
     * Any exception, including a "data" member that is not an array, is therefore logged and
     * leaves the static tables untouched for this subscription. A failed parse or an empty array
     * returns early with the same effect.
     */
    private void parseJsonOut6(String subscription_id, String jsonOut6) {
		ArrayList resourcesList = new ArrayList();
		JsonObject tmpObj = null;
		JsonObject jsonObj = null;
		// Service name to the resource groups containing it.
		Hashtable allServicesLookUpTable = new Hashtable();
		// Provider namespace (type before the first slash) to the distinct quota names of its
		// resources' locations.
		Hashtable serviceToQuotaHash = new Hashtable();
		// resources per resource group
		Hashtable resourceGrpHash = new Hashtable();
		
		try {
			jsonObj = getParsedJsonObject(jsonOut6);
			if(jsonObj == null) {
				return;
			}
            JsonArray jsonArr = (JsonArray) jsonObj.get("data");
            if(jsonArr == null || jsonArr.size() == 0) {
                    if(isDebugOn)
                            System.out.println("[" + this.entity+ "] parseJsonOut1(-) jsonArr object is null. So return empty list");
                    return ;
            }
			
			int size = jsonArr.size();
			for (int i = 0; i < size; i++) {
				// A non-object entry makes this cast throw, which ends the whole parse in the
				// catch block.
				tmpObj = (JsonObject) jsonArr.get(i);

				if (tmpObj == null) 	continue;
			
				// Every field defaults to empty, so missing keys yield empty segments in the
				// output strings rather than nulls.
				String dataHierachyinsideSubscriptionID = "";
				String type = "";
				String serviceRootFolderName = "";
				String serviceFolderName = "";
				String resourceName = "";
				String resourceGrp = "";
				String serviceName = "";
				String creationTime = "";
				String location = "";
				String qouta_name = "";
				
				if (tmpObj.has("name")) {
					// toString on a JSON string keeps its surrounding double quotes, which is why
					// each value goes through replace with "\"" and an empty replacement.
					resourceName = replace(tmpObj.get("name")
							.toString(), "\"", "");
				}
				
				if (tmpObj.has("location")) {
					location = replace(tmpObj.get("location")
							.toString(), "\"", "");
				}
				
				if (tmpObj.has("type")) {
					type = replace(tmpObj.get("type")
							.toString(), "\"", "");
				}
				
				// Top-level createdTime is only a fallback; a creation date found inside
				// properties overwrites it below.
				if (tmpObj.has("createdTime")) {
					creationTime = replace(tmpObj.get("createdTime")
							.toString(), "\"", "");
				}
				
				if (tmpObj.has("id")) {
					dataHierachyinsideSubscriptionID = replace(tmpObj.get("id")
							.toString(), "\"", "");
					
				}
				
				if (dataHierachyinsideSubscriptionID != null && dataHierachyinsideSubscriptionID.trim().length() > 0) {
					// Group and service are derived only for ids under a resource group;
					// subscription-level resources keep an empty resourceGrp and never enter
					// allServicesLookUpTable.
					if(dataHierachyinsideSubscriptionID.indexOf("resourceGroups") > -1){
					int indexOfResource = dataHierachyinsideSubscriptionID.indexOf("resourceGroups");
					// The offset 15 is the length of "resourceGroups/", so both the search and the
					// group name start just past that slash.
					if(dataHierachyinsideSubscriptionID.indexOf("/providers/", indexOfResource+15) > -1) {
						int indexOfProviders = dataHierachyinsideSubscriptionID.indexOf("/providers/", indexOfResource+15) + 1;
						// Example: for id
						// "/subscriptions/s1/resourceGroups/rg1/providers/Microsoft.Web/sites/app1"
						// this gives "rg1"; indexOfProviders points at the 'p' after the slash, so
						// ending at indexOfProviders-1 excludes the slash.
						resourceGrp = dataHierachyinsideSubscriptionID.substring(indexOfResource+15, indexOfProviders-1);

						// Adding 10 skips "providers/", leaving "Microsoft.Web/sites/app1" in the
						// example above.
						String tmpResolurce = dataHierachyinsideSubscriptionID.substring(indexOfProviders+10, dataHierachyinsideSubscriptionID.length());
						if(tmpResolurce != null && tmpResolurce.indexOf("/") > -1) {
						
							// The checks are case-sensitive substring tests tried in order, and
							// the first match wins. When nothing matches, the service falls back
							// to the type checks and then to the namespace before the first slash.
							// A Sql server id without "/databases/" fails this first test and ends
							// up as "Microsoft.Sql".
							if(tmpResolurce.indexOf("Microsoft.Sql/servers") >= 0 && tmpResolurce.indexOf("/databases/") > 0) {
								serviceName = "Microsoft.Sql/servers";
							}
							else
							if(tmpResolurce.indexOf("Microsoft.Sql/managedInstances") >= 0 ) {
								serviceName = "Microsoft.Sql/managedInstances";
							} 
							else
							if(tmpResolurce.indexOf("Microsoft.DBforMySQL/flexibleServers") >= 0 ) {
								serviceName = "Microsoft.DBforMySQL/flexibleServers";
							} 
							else
							if(tmpResolurce.indexOf("Microsoft.DBforPostgreSQL/servers") >= 0 ) {
								serviceName = "Microsoft.DBforPostgreSQL/servers";
							} 
							else
							if(tmpResolurce.indexOf("Microsoft.DBforPostgreSQL/flexibleServers") >= 0 ) {
								serviceName = "Microsoft.DBforPostgreSQL/flexibleServers";
							} 
							else
								if(tmpResolurce.indexOf("Microsoft.DBforMariaDB/servers") >= 0 ) {
								serviceName = "Microsoft.DBforMariaDB/servers";
							} 
							
							else
							if(tmpResolurce.indexOf("Microsoft.Web/sites") >= 0 ) {
								serviceName = "Microsoft.Web/sites";
							} 
							else
							if(tmpResolurce.indexOf("Microsoft.Network/azureFirewalls") >= 0 ) {
								serviceName = "Microsoft.Network/azureFirewalls";
							}
							else
							if(tmpResolurce.indexOf("Microsoft.Network/virtualNetworkGateways") >= 0 ) {
								serviceName = "Microsoft.Network/virtualNetworkGateways";
							}
							else
							if(tmpResolurce.indexOf("Microsoft.Compute/virtualMachineScaleSets") >= 0 ) {
								serviceName = "Microsoft.Compute/virtualMachineScaleSets";
							}
							else
							if(tmpResolurce.indexOf("microsoft.insights/autoscalesettings") >= 0 ) {
								serviceName = "microsoft.insights/autoscalesettings";
							}
							else 
							if(tmpResolurce.indexOf("Microsoft.Cache/Redis") >= 0 ) {
								serviceName = "Microsoft.Cache/Redis";
							}
							else 
							if(tmpResolurce.indexOf("Microsoft.Batch/batchAccounts") >= 0 ) {
								serviceName = "Microsoft.Batch/batchAccounts";
							}
							else 
							if(tmpResolurce.indexOf("Microsoft.DocumentDB/databaseAccounts") >= 0 ) {
								serviceName = "Microsoft.DocumentDB/databaseAccounts";
							}
							else
							if(tmpResolurce.indexOf("Microsoft.EventHub/namespaces") >= 0 ) {
								serviceName = "Microsoft.EventHub/namespaces";
							}
							else
							if(tmpResolurce.indexOf("Microsoft.Storage/storageAccounts") >= 0 ) {
								serviceName = "Microsoft.Storage/storageAccounts";
							}
							else 
							if(tmpResolurce.indexOf("Microsoft.RecoveryServices/vaults") >= 0 ) {
								serviceName = "Microsoft.RecoveryServices/vaults";
							}
							else
							if(tmpResolurce.indexOf("Microsoft.Compute/virtualMachines") >= 0 || tmpResolurce.indexOf("Microsoft.Compute/virtualmachines") >= 0) {
								serviceName = "Microsoft.Compute/virtualMachines";
							}
							else 
							if(tmpResolurce.indexOf("Microsoft.DataProtection/BackupVaults") >= 0 || tmpResolurce.indexOf("Microsoft.DataProtection/backupVaults") >= 0 ) {
								serviceName = "Microsoft.DataProtection/BackupVaults";
							}
							else 
							if(tmpResolurce.indexOf("Microsoft.DesktopVirtualization/workspaces") >= 0 ) {
								serviceName = "Microsoft.DesktopVirtualization/workspaces";
							}
							else 
							if(tmpResolurce.indexOf("Microsoft.DesktopVirtualization/hostpools") >= 0 ) {
								serviceName = "Microsoft.DesktopVirtualization/hostpools";
							}
							else 
							if(tmpResolurce.indexOf("Microsoft.DesktopVirtualization/applicationGroups") >= 0 || tmpResolurce.indexOf("Microsoft.DesktopVirtualization/applicationgroups") >= 0 ) {
								serviceName = "Microsoft.DesktopVirtualization/applicationGroups";
							}
							else {
							/**
							 * Assign the service based on the providers/type with ids
							 */
							if(type.equalsIgnoreCase("Microsoft.OperationalInsights/workspaces")) 
								serviceName = "Microsoft.OperationalInsights/workspaces";
							else
								if(type.equalsIgnoreCase("Microsoft.Network/virtualNetworks")) 
								serviceName = "Microsoft.Network/virtualNetworks";
							else
							serviceName = tmpResolurce.substring(0, tmpResolurce.indexOf("/"));
							}
							
						}
						// Only resources that have both a group and a service name reach the
						// lookup table.
						if(resourceGrp != null && resourceGrp.trim().length() > 0) {
						if(serviceName != null && serviceName.trim().length() > 0) {
							if(allServicesLookUpTable == null ) {
								allServicesLookUpTable = new Hashtable();
							}
							ArrayList resourceGrpList = (ArrayList) allServicesLookUpTable.get(serviceName);
							if(resourceGrpList == null ) {
								resourceGrpList = new ArrayList();
							}
							// A group is appended only if no case-insensitive match is already
							// listed, so "RG1" and "rg1" count once and the first spelling seen is
							// kept.
							if(!containsIgnoreCase(resourceGrp,resourceGrpList))
								resourceGrpList.add(resourceGrp);
							allServicesLookUpTable.put(serviceName, resourceGrpList);
						
						}
						}
						
					}
					}
					
				}
				// Status stays "unknown" for resources with no properties. A properties object
				// lacking every status key below yields "UnKnown" instead, and the two spellings
				// stay distinct in the output.
				String status = "unknown";
				JsonElement jsonEleObj  = null;
				if (tmpObj != null && tmpObj.has("properties")) {
					jsonEleObj = tmpObj.get("properties");
				}
				
				if (jsonEleObj == null || jsonEleObj.isJsonNull()) {
					status = "unknown";
					
				} else {
					// getAsJsonObject throws if properties is a primitive or array, which aborts
					// the whole parse through the outer catch.
					JsonObject tmpSubObj = jsonEleObj.getAsJsonObject();
					
					// The first present key wins in this order: createdDate, creationTime,
					// timeCreated, createdTime, creationDate; any of them replaces the top-level
					// createdTime read earlier.
					if (tmpSubObj.has("createdDate")) {
						creationTime = replace(tmpSubObj.get(
								"createdDate").toString(), "\"", "");
					} else {
						if (tmpSubObj.has("creationTime")) {
							creationTime = replace(tmpSubObj.get(
									"creationTime").toString(), "\"", "");
						} else {
							if (tmpSubObj.has("timeCreated")) {
								creationTime = replace(tmpSubObj
										.get("timeCreated").toString(), "\"",
										"");
							} else {
								if (tmpSubObj.has("createdTime")) {
									creationTime = replace(tmpSubObj
											.get("createdTime").toString(),
											"\"", "");
								} else {
									if (tmpSubObj.has("creationDate")) {
										creationTime = replace(tmpSubObj
												.get("creationDate").toString(),
												"\"", "");
									}
								}

							}
						}
					}

					String status_txt = "";
					// Status comes from the first key present in this order: statusOfPrimary,
					// connectionState, enabled, profileStatus, hostPoolType, state, status,
					// provisioningState. Each maps its known values, compared ignoring case, to
					// "Active" or "InActive" and passes any other value through unchanged. For
					// example, state "Deallocated" becomes "InActive" while state "Starting" stays
					// "Starting".
					if (tmpSubObj != null && tmpSubObj.has("statusOfPrimary")) {
						status_txt = replace(tmpSubObj
								.get("statusOfPrimary").toString(), "\"",
								"");

						if (status_txt.equalsIgnoreCase("available")) {
							status = "Active";
						} else if (status_txt
								.equalsIgnoreCase("unavailable")) {
							status = "InActive";
						} else {
							status = status_txt;
						}
					} else {

						if (tmpSubObj != null
								&& tmpSubObj.has("connectionState")) {
							status_txt = replace(tmpSubObj.get(
									"connectionState").toString(), "\"", "");
							if (status_txt.equalsIgnoreCase("Enabled")) {
								status = "Active";
							} else if (status_txt
									.equalsIgnoreCase("Disabled")) {
								status = "InActive";
							} else {
								status = status_txt;
							}
						} else {

							if (tmpSubObj != null && tmpSubObj.has("enabled")) {
								status_txt = replace(tmpSubObj.get("enabled")
										.toString(), "\"", "");
								// Works for a JSON boolean or a quoted string alike, since quotes
								// are stripped before comparing.
								if (status_txt.equalsIgnoreCase("true")) {
									status = "Active";
								} else if (status_txt
										.equalsIgnoreCase("false")) {
									status = "InActive";
								} else {
									status = status_txt;
								}
							} else {

								if (tmpSubObj != null
										&& tmpSubObj.has("profileStatus")) {
									status_txt = replace(tmpSubObj.get(
											"profileStatus").toString(), "\"",
											"");
									if (status_txt.equalsIgnoreCase("Enabled")) {
										status = "Active";
									} else if (status_txt
											.equalsIgnoreCase("Disabled")) {
										status = "InActive";
									} else {
										status = status_txt;
									}
								} else {
									if (tmpSubObj != null
											&& tmpSubObj.has("hostPoolType")) {
										status_txt = replace(tmpSubObj.get(
												"hostPoolType").toString(),
												"\"", "");
										if (status_txt
												.equalsIgnoreCase("Pooled")) {
											status = "Active";
										} else if (status_txt
												.equalsIgnoreCase("UnPooled")) {
											status = "InActive";
										} else {
											status = status_txt;
										}
									} else {
										if (tmpSubObj != null
												&& tmpSubObj.has("state")) {
											status_txt = replace(tmpSubObj
													.get("state").toString(),
													"\"", "");
											if ( status_txt.equalsIgnoreCase("Ready") ||  status_txt
													.equalsIgnoreCase("Running")	
													 ||  status_txt
													.equalsIgnoreCase("OK")
													|| status_txt
													.equalsIgnoreCase("Enabled") ||
													status_txt
													.equalsIgnoreCase("Published") ||
													status_txt
													.equalsIgnoreCase("Active")) {
												status = "Active";
											} else if (status_txt
													.equalsIgnoreCase("Failed") || status_txt
													.equalsIgnoreCase("Stopped") || status_txt
													.equalsIgnoreCase("Not OK") || status_txt
													.equalsIgnoreCase("Deallocated") || status_txt
													.equalsIgnoreCase("Disabled") ||
													status_txt
													.equalsIgnoreCase("UnPublished") ||
													status_txt
													.equalsIgnoreCase("InActive") ) {
												status = "InActive";
											} else {
												status = status_txt;
											}
										} else {
											if (tmpSubObj != null
													&& tmpSubObj.has("status")) {
												status_txt = replace(
														tmpSubObj.get("status")
																.toString(),
														"\"", "");
												
												// "1" and "0" are accepted so numeric status values
												// map the same way as words.
												if (status_txt
														.equalsIgnoreCase("Online") || status_txt.equalsIgnoreCase("1") 
														|| status_txt
														.equalsIgnoreCase("Active")
														|| status_txt
														.equalsIgnoreCase("Enabled")
														|| status_txt
														.equalsIgnoreCase("On") ||
														status_txt
														.equalsIgnoreCase("Success")  || 
														status_txt
														.equalsIgnoreCase("Running")	
														 ||
														status_txt
														.equalsIgnoreCase("Created") ||
														status_txt
														.equalsIgnoreCase("Ready") ||
														status_txt
														.equalsIgnoreCase("Published") 	) {
													status = "Active";
												} else if (status_txt
														.equalsIgnoreCase("Offline") ||
														status_txt.equalsIgnoreCase("0")
														|| status_txt
														.equalsIgnoreCase("InActive")
														|| status_txt
														.equalsIgnoreCase("Disabled")
														|| status_txt
														.equalsIgnoreCase("Off")
														|| status_txt
														.equalsIgnoreCase("Failure") ||
														status_txt
														.equalsIgnoreCase("Stopped") ||
														status_txt
														.equalsIgnoreCase("Deallocated") ||
														status_txt
														.equalsIgnoreCase("UnPublished")) {
													status = "InActive";
												} else {
													status = status_txt;
												}
											} else {
												if (tmpSubObj != null
														&& tmpSubObj
																.has("provisioningState")) {
													status_txt = replace(
															tmpSubObj
																	.get("provisioningState")
																	.toString(),
															"\"", "");
													if (status_txt
															.equalsIgnoreCase("Succeeded") ||
															status_txt
															.equalsIgnoreCase("Enabled") ||
															status_txt
															.equalsIgnoreCase("Updating") 	) {
														status = "Active";
													} else if (status_txt
															.equalsIgnoreCase("Failed") || status_txt
															.equalsIgnoreCase("Disabled")) {
														status = "InActive";
													} else {
														status = status_txt;
													}
												} else {
													status = "UnKnown";
												}
											}
										}
									}
								}
							}
						}
					}
				}
				// The result is used only if it has at least four entries, read by position as
				// full name, region, longitude and quota name. A shorter or null result leaves the
				// first three as "N/A" and the quota name empty, which also keeps the resource out
				// of serviceToQuotaHash below.
				ArrayList locationDetailList = getLocationDetail(subscription_id,location);
				String fullName = "N/A";
				String region = "N/A";
				String longitude = "N/A";
				
				if(locationDetailList != null && locationDetailList.size() >= 4) {
					fullName = (String) locationDetailList.get(0);
					region = (String)locationDetailList.get(1);
					longitude = (String)locationDetailList.get(2);
					qouta_name = (String)locationDetailList.get(3);
				}
				
				// Five-field record for the resource-group page, joined with "~!~". Resources
				// without a group are filed under "subscriptionId/" with nothing after the slash.
				String UiSupportedString = resourceName +  "~!~" +type + "~!~" + fullName +  "~!~" + region +  "~!~" +longitude;
				String dataHierachyPageKey = subscription_id + "/" + resourceGrp;
				// Records are appended in array order, so each group's list keeps the response
				// order.
				if(resourceGrpHash.get(dataHierachyPageKey) != null) {
					ArrayList uiSupportedStringList = (ArrayList)resourceGrpHash.get(dataHierachyPageKey);
					uiSupportedStringList.add(UiSupportedString);
					resourceGrpHash.put(dataHierachyPageKey,uiSupportedStringList);
				} else {
					ArrayList uiSupportedStringList = new ArrayList();
					uiSupportedStringList.add(UiSupportedString);
					resourceGrpHash.put(dataHierachyPageKey,uiSupportedStringList);
				}

				// Nine fields in fixed order: group, name, type, full location name, region,
				// longitude, full id, creation time, status. Readers split on "~!~" by position.
				// Because the separators are always present, the emptiness check below always
				// passes.
				String outputString =  resourceGrp + "~!~" + resourceName + "~!~" + type +  "~!~" + fullName +  "~!~" + region +  "~!~" +longitude +  "~!~"
				+ dataHierachyinsideSubscriptionID +  "~!~" + creationTime  +  "~!~"  + status;
				
				if (outputString != null && outputString.trim().length() > 0) {
					resourcesList.add(outputString);
				}
				// Keyed by resource name within the subscription and reporting name only, so
				// same-named resources in different groups share one entry and the last one in the
				// array wins.
				resourceLocationHash.put(subscription_id+":"+reportingName+":"+resourceName,fullName);

				/**
				 * Collects the quota names per service provider
				 */
				
				
				if(type != null && type.trim().length() > 0 && fullName != null && fullName.trim().length() > 0) {
					// type is cut to its provider namespace, so "Microsoft.Web/sites" becomes
					// "Microsoft.Web"; a type with no slash after its first character is kept
					// whole.
					type = type.trim();
					if(!type.equalsIgnoreCase("N/A") && !fullName.equalsIgnoreCase("N/A") ) {
						if(type.indexOf("/") > 0)
							type = type.substring(0,type.indexOf("/"));
						ArrayList regionList = null;
						if(serviceToQuotaHash != null && serviceToQuotaHash.containsKey(type)) {
								regionList = (ArrayList)serviceToQuotaHash.get(type);
								if(regionList == null) {
									regionList = new ArrayList();
								}
								// Quota names are deduplicated case-sensitively, unlike resource
								// groups above.
								if(!regionList.contains(qouta_name)) {
									regionList.add(qouta_name);
									serviceToQuotaHash.put(type, regionList);
								}
							} else {
								regionList = new ArrayList();
								regionList.add(qouta_name);
								serviceToQuotaHash.put(type, regionList);
						}
					}//end of if type a location != N/A
				}//end of if type and location are not null
				
			}//end of for loop
			
			// Each key is overwritten, so repeated calls for a subscription replace earlier
			// results rather than merge with them.
			subscriptionAndServiceHash.put(subscription_id+":"+reportingName, allServicesLookUpTable);
			resourceLocationHash.put(subscription_id+":"+reportingName, resourcesList);
			resourceLocationHash.put(subscription_id+":"+reportingName+":QuotaUsage", serviceToQuotaHash);
			
			// Keyed by reportingName alone, so a later subscription parsed under the same
			// reporting name replaces this entry. Its groups stay reachable per subscription
			// through resourcesBasedOnSubScripId.
			resGrpTable.put(reportingName+"/resourceGrpAndResourceList", resourceGrpHash);
			
			// These four keys point at the same objects as the tables above, not copies.
			resourcesBasedOnSubScripId.put(subscription_id+":serviceHash", allServicesLookUpTable);
			resourcesBasedOnSubScripId.put(subscription_id+":list", resourcesList);
			resourcesBasedOnSubScripId.put(subscription_id+":keyTable", serviceToQuotaHash);
			resourcesBasedOnSubScripId.put(subscription_id+":resourceGrpResourceNameList", resourceGrpHash);
					
			
		} catch (Exception e) {
			String exception = com.eg.EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR",this.entity,exception);
		}
		
	} // end of parseJsonOut6.
    
    /**
     * Case-insensitive membership test by linear scan; a null str never matches.
     */
    public boolean containsIgnoreCase(String str, ArrayList<String> list){
        for(String string : list) {
            if(string.equalsIgnoreCase(str)) return true;
        }
        return false;
    }// end of containsIgnoreCase
	
    /**
     * Rewrites every occurrence of each URL_percent_encoding key in the URL to its mapped value.
     * Keys are visited in Hashtable enumeration order, which is unspecified, so a value that
     * contains another key may or may not be rewritten again. On any exception the error is logged
     * and the string as rewritten so far is returned.
     */
    public String validateURL( String urlString){
    	Enumeration keys;
    	try {
    		
    		keys = URL_percent_encoding.keys();
    		while(keys.hasMoreElements()) {
    			String keyForUrl = (String)keys.nextElement();
    			if(keyForUrl != null) {
    				if(urlString.indexOf(keyForUrl) > -1 ) {
    					urlString = findAndReplaceInfoString(urlString, keyForUrl, (String)URL_percent_encoding.get(keyForUrl));
    				}
    			}
    		}
    		
    	} catch (Exception e) {
    		logToErrorFile("ERROR","AzureARMTestBase",com.eg.EgInstallInfo.getStackTraceAsString(e));
    	}
    	return urlString;
    }

    /**
     * Repeatedly copies the text before the next match plus newValue, then drops the match from
     * sourceStr. For example, ("a b", " ", "%20") appends "a%20", leaves "b", and returns "a%20b".
     * Matches are taken left to right without overlap, and inserted text is never rescanned.
     */
    public static String findAndReplaceInfoString (String sourceStr, String oldValue, String newValue) {
		StringBuffer output = new StringBuffer();
		while(sourceStr.indexOf(oldValue) > -1) {
			output.append(sourceStr.substring(0, sourceStr.indexOf(oldValue))+newValue); 
			sourceStr = sourceStr.substring(sourceStr.indexOf(oldValue)+oldValue.length(),sourceStr.length());
		}
		if(sourceStr.length() > 0) {
			output.append(sourceStr);
		}
		return output.toString();
	}
    
	/**
	 * Returns true only when the body is an object whose "error" object has a "code" equal to
	 * ExpiredAuthenticationToken, ignoring case. Empty input, other codes, and members of the
	 * wrong JSON kind (whose accessors throw and are caught) all give false.
	 */
	private boolean isAccessTokenExpired(String jsonOut1) {
		boolean isAccessTokenExpired = false;
		try {
			if(jsonOut1 == null || jsonOut1.length() == 0) return isAccessTokenExpired;
			JsonObject jsonObject = getParsedJsonObject(jsonOut1);
			if(jsonObject != null && jsonObject.has("error")) {
				JsonElement jsonElement = jsonObject.get("error");
				if(jsonElement == null ) return isAccessTokenExpired;
				jsonObject = jsonElement.getAsJsonObject();
				if(jsonObject == null) return isAccessTokenExpired;
				if(jsonObject.has("code")) {
					jsonElement = jsonObject.get("code");
					String code = jsonElement.getAsString();
					if(code != null  && code.equalsIgnoreCase("ExpiredAuthenticationToken")) {
						isAccessTokenExpired = true;
					}
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return isAccessTokenExpired;
	}
	
    /**
     * Parses in Gson lenient mode, which accepts relaxed syntax such as unquoted names and
     * single-quoted strings. Returns null when the top-level value is not an object or parsing
     * fails, logging any failure, and closes the reader in every case.
     */
    public JsonObject getParsedJsonObject(String jsonOut2) {
    	JsonObject jsonObject = null;
        JsonReader reader = null;
        try {
            reader = new JsonReader(new StringReader(jsonOut2));
            reader.setLenient(true);

            JsonElement jsonEle = new JsonParser().parse(reader);

            if (jsonEle != null && jsonEle.isJsonObject()) {
                jsonObject = jsonEle.getAsJsonObject();
            } 
        } catch (Exception e) {
            String exception = com.eg.EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile("ERROR", this.entity, exception);
        } finally{
            try{
                if(reader != null)
                    reader.close();}
            catch (IOException e) { 
                e.printStackTrace();
            }
        }
        return jsonObject;
    }
    
    
    /**
     * Same lenient parse as getParsedJsonObject, but returns the top-level value only when it is a
     * JSON array, otherwise null.
     */
    public JsonArray getParsedJsonArray(String jsonOut2) {
    	JsonArray jsonObject = null;
        JsonReader reader = null;
        try {
            reader = new JsonReader(new StringReader(jsonOut2));
            reader.setLenient(true);

            JsonElement jsonEle = new JsonParser().parse(reader);

            if (jsonEle != null && jsonEle.isJsonArray()) {
                jsonObject = jsonEle.getAsJsonArray();
            } 
        } catch (Exception e) {
            String exception = com.eg.EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile("ERROR", this.entity, exception);
        } finally{
            try{
                if(reader != null)
                    reader.close();}
            catch (IOException e) { 
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * Standalone entry point that only prints a greeting and reads none of the tables.
     */
    public static void main(String args[]) {
    		System.out.println("Hello World!");
    }
}
