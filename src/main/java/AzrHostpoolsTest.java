/*
 * Collects Azure Virtual Desktop host pool metrics for one reporting component. computeMeasures
 * first sums per-host-pool network round-trip time and bandwidth from Log Analytics query results
 * into networkDataHash. It then walks every resource group listed for host pools in each
 * subscription, fetching host pools, their application groups, applications, desktops and session
 * hosts over ARM. These are flattened into detailed-diagnosis tables, and one measure list per
 * host pool goes to addNewMeasure. The parse helpers turn JSON into "~!~"-separated rows.
 * parseApplicationOut and parseDesktopOut also append into the shared application and desktop
 * tables that computeMeasures reads afterwards. Session host names survive across runs in
 * prevSessionHostHash, so added and removed hosts can be reported.
 */
import com.eg.EgInstallInfo;
import com.eg.EgLangInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.entity.StringEntity;

public class AzrHostpoolsTest extends AzureARMTestBase
{
	/**
	 * Holds one 24-field row per host pool key, plus lists of added and removed session host rows
	 * under key+":AddedSessHost" and key+":RemovedSessHost".
	 */
	public Hashtable hostpoolsDDHash		= new Hashtable();
	/**
	 * Host pool key to desktop rows. parseDesktopOut appends here for each application group of
	 * the pool, so the list covers all groups.
	 */
	public Hashtable desktopDDHash			= new Hashtable();
	/**
	 * Host pool key to application rows. parseApplicationOut appends here across all groups of the
	 * pool, and computeMeasures counts the entries.
	 */
	public Hashtable applicationDDHash		= new Hashtable();
	/**
	 * Host pool key to one summary row per application group that returned usable data.
	 */
	public Hashtable applicationGroupDDHash	= new Hashtable();
	/**
	 * Host pool key to the session host rows parsed from the sessionhosts response.
	 */
	public Hashtable sessionHostDDHash		= new Hashtable();
	/**
	 * Host pool key to the session host names seen on the last successful session-host call.
	 * freeTest does not reset it, so it spans runs and lets each run diff against the previous
	 * one.
	 */
	public Hashtable prevSessionHostHash	= new Hashtable();
	/**
	 * Static, so it is shared by every instance of this test. parseWvdQueryOutput keys it by
	 * reportingName plus the query URL and stores the newest TimeGenerated from the first result
	 * row.
	 */
	public static Hashtable lastGeneratedTimeHash	= new Hashtable();
	/**
	 * Host pool key to three Doubles: summed round-trip ms, summed bandwidth, and row count. It is
	 * rebuilt empty at the start of each computeMeasures.
	 */
	public Hashtable networkDataHash	    = new Hashtable();
	/**
	 * Gates the System.out tracing throughout this class.
	 */
	boolean isDebugOn	= false;
	boolean isFirstTime	= false;

	public AzrHostpoolsTest(String[] execOnAgent)
	{
		super(execOnAgent);
		// measureCount is read here after super has run. computeMeasures later uses it to decide
		// whether the two network measures are appended.
		setMeasureCount(measureCount); 
		isNewDynamicInfoTest = true;	
	}

	@Override
	public void freeTest()
	{
		hostpoolsDDHash			= new Hashtable();
		desktopDDHash			= new Hashtable();
		applicationDDHash		= new Hashtable();
		applicationGroupDDHash	= new Hashtable();
		sessionHostDDHash		= new Hashtable();
		networkDataHash     	= new Hashtable();
	} 

	public void computeMeasures(Hashtable measures)
	{
		ArrayList result		= new ArrayList();
		ArrayList loggingList	= new ArrayList();
		// Cleared at the start of each run, so network sums never mix rows from two polls.
		networkDataHash   			= new Hashtable();

		try
		{
			// Both authentication calls and collectCommonData run before the table checks below,
			// which read subscriptionIDTable and WVDConnNtwrkDataHash.
			getAuthendication();

			collectCommonData();
			getAuthendicationForLogAnalytics();

			// Returning here skips both stages, so no host pool measures are reported for this
			// run.
			if ( subscriptionIDTable == null || subscriptionIDTable.size() == 0 )
			{
				System.out.println("["+ entity +"] subscriptionIDTable is null or size is zero. So return!");
				return;
			}

			if(isDebugOn)
				System.out.println("[AzrWVDConctnTest] WVDConnNtwrkDataHash-->"+WVDConnNtwrkDataHash);

			// An empty map also ends the run before the subscription loop, so host pools are not
			// reported when no workspace data exists.
			if(WVDConnNtwrkDataHash == null || WVDConnNtwrkDataHash.size() == 0)	
				return;

			// Each entry is a Log Analytics workspace base URL for this reporting name. Blank
			// entries are skipped in the loop.
			ArrayList workspaceUrlList = (ArrayList)WVDConnNtwrkDataHash.get(reportingName);

			if(isDebugOn)
				System.out.println("[AzrWVDConctnTest] workspaceUrlList-->"+workspaceUrlList);

			if(workspaceUrlList != null && workspaceUrlList.size() != 0)
			{
				//get the network time details
				int len = workspaceUrlList.size();

				for(int i = 0; i < len; i++)
				{
					String workspaceUrl = (String)workspaceUrlList.get(i);

					if(workspaceUrl == null || workspaceUrl.trim().length() == 0)
						continue;


					String timePeriod = "";

					if(isFirstTime)
						timePeriod = "ago(10m)";
					else
					{
						String lastGeneratedTime = (String)lastGeneratedTimeHash.get(reportingName+":"+workspaceUrl);

						if(lastGeneratedTime != null && lastGeneratedTime.trim().length() > 0)
							timePeriod = "todatetime('"+lastGeneratedTime+"')";
						else
							timePeriod = "ago(5m)";
					}

					// The query endpoint is appended to the trimmed base URL. The same string is
					// later passed to parseWvdQueryOutput as the key suffix for
					// lastGeneratedTimeHash.
					String url = workspaceUrl.trim() + "/query?api-version=2017-10-01";

					// The query splits _ResourceId on '/'. For
					// "/subscriptions/S/resourceGroups/R/providers/Microsoft.DesktopVirtualization/hostpools/H",
					// the split gives index 2 = S, 4 = R and 8 = H. Rows come newest first, and
					// the projected column order is the order parseWvdQueryOutput reads by index.
					String jsonString = "{ \"query\" : \" WVDConnectionNetworkData | extend Multi=split(_ResourceId, '/')| order by TimeGenerated desc | where TimeGenerated > ago(10m)| project TimeGenerated,EstRoundTripTimeInMs,EstAvailableBandwidthKBps,HostPool=Multi[8], ResourceGroup= Multi[4], SubscriptionId= Multi[2]\"}";

					// This local StringEntity hides the inherited entity field for the rest of the
					// loop body. It carries the JSON query as the request body.
					StringEntity entity = new StringEntity(jsonString);

					String wvdnetworkOutput = executeHttpCmdForWVD(url, entity);

					if(isDebugOn)
						System.out.println("[AzrHostpoolsTest] wvdnetworkOutput "+wvdnetworkOutput);

					// An empty response just skips this workspace; the other workspaces are still
					// queried.
					if(wvdnetworkOutput == null || wvdnetworkOutput.trim().length() == 0)
						continue;

					// Results are accumulated into networkDataHash as a side effect. The returned
					// list is not used here.
					parseWvdQueryOutput(wvdnetworkOutput,url);
				}
			}

			// Subscriptions for this reporting name. Each one is checked against
			// subscriptionAndServiceHash before any ARM call is made.
			ArrayList subscriptionIDList = (ArrayList)subscriptionIDTable.get(reportingName);

			if ( subscriptionIDList == null || subscriptionIDList.size() == 0 )
				return;
			
			int subsLen = subscriptionIDList.size();

			for (int p=0; p<subsLen; p++)
			{				
				String subsId = (String)subscriptionIDList.get(p);

				if(subsId == null || subsId.trim().length() == 0)
					continue;

				subsId = subsId.trim();

				// subscriptionAndServiceHash is keyed by subscription and reporting name. Its
				// value maps an ARM resource type to the list of resource group names that contain
				// it.
				if(!subscriptionAndServiceHash.containsKey(subsId+":"+reportingName))
					continue;

				Hashtable servicesTable = (Hashtable)subscriptionAndServiceHash.get(subsId+":"+reportingName);

				if(servicesTable == null || servicesTable.size() == 0)
					continue;

				// Only resource groups recorded as holding host pools are queried.
				if(!servicesTable.containsKey("Microsoft.DesktopVirtualization/hostpools"))
					continue;

				ArrayList serviceObjList = (ArrayList)servicesTable.get("Microsoft.DesktopVirtualization/hostpools");

				if(serviceObjList == null || serviceObjList.size() == 0)
					continue;

				//now do the required operation
				int len = serviceObjList.size();

				for(int i = 0; i < len; i++)
				{
					String rgName = (String)serviceObjList.get(i);

					if(rgName == null || rgName.trim().length() == 0)
						continue;

					rgName = rgName.trim();

					// The path is relative to a subscription; subsId is passed alongside so the
					// call targets that subscription.
					String cmd = "resourceGroups/"+rgName+"/providers/Microsoft.DesktopVirtualization/hostpools?api-version=2019-09-24-preview";

					String outStr = connectHttpClientAndExecuteCmd(cmd, subsId);

					if(isDebugOn)
						System.out.println("[AzrHostpoolsTest] hostpoolOutput-->"+outStr);

					// Each entry is one host pool flattened by parseHostpoolOut into nine "~!~"
					// fields, in the order unpacked below.
					ArrayList parsedOutList = parseHostpoolOut(outStr);

					if(parsedOutList == null || parsedOutList.size() == 0)
						continue;

					//now process each hostpool entry
					int outLen = parsedOutList.size();

					for(int j = 0; j < outLen; j++)
					{
						String val = (String)parsedOutList.get(j);

						if(val == null || val.trim().length() == 0)
							continue;

						ArrayList valueList = myTokenizer(val,"~!~");

						// A row with an empty application group reference still yields nine
						// tokens, because myTokenizer keeps the trailing empty field: "a~!~...~!~"
						// ends in "".
						if(valueList == null || valueList.size() < 9)
							continue;

						String name = (String)valueList.get(0);
						String location = (String)valueList.get(1); 
						String kind = (String)valueList.get(2);
						String tags = (String)valueList.get(3); 
						String friendlyName = (String)valueList.get(4);
						String hostPoolType = (String)valueList.get(5); 
						String maxSessionLimit = (String)valueList.get(6);
						String loadBalancerType = (String)valueList.get(7); 
						String applicationGroupReferences = (String)valueList.get(8);

						// Same key shape as parseWvdQueryOutput builds, so network data lines up
						// with the pool. Example: "S1:rg1:pool1", or "rg1:pool1" when
						// withoutSubscriptionID is set.
						String key = subsId + ":" + rgName + ":" + name;

						if(withoutSubscriptionID)
							key = rgName + ":" + name;

						// A constant 1 is reported for every host pool processed.
						double hostpoolId				= 1;
						double applicationGroupCount	= 0;
						double applicationCount	        = 0;
						double desktopCount		        = 0;
						double sessionHostCount	        = 0;
						double addedSSHCount			= 0;
						double removedSSHCount			= 0;

						//now get the network details for the hostpool
						double currRoundTripTime = 0;
						double currUsageRate = 0;
						double currSamples = 0;

						ArrayList netWorkList = (ArrayList)networkDataHash.get(key.toLowerCase());

						if(netWorkList != null && netWorkList.size() >= 2)
						{
							Double RoundTripTime = (Double)netWorkList.get(0);
							Double UsageRate = (Double)netWorkList.get(1);
							Double Samples = (Double)netWorkList.get(2);

							if(RoundTripTime != null)
								currRoundTripTime = RoundTripTime;

							if(UsageRate != null)
								currUsageRate = UsageRate;

							if(Samples != null)
								currSamples = Samples;

							// Entries hold sums over query rows, so dividing by the count gives
							// the mean. Example: rows of 120 ms and 80 ms give sum 200 and count
							// 2, so 100 ms, which becomes 0.1 s below. Bandwidth is averaged but
							// not rescaled.
							if(currSamples > 1)
							{	
								currRoundTripTime = currRoundTripTime / currSamples;
								currUsageRate = currUsageRate / currSamples;
							}

							// milliseconds to seconds
							if(currRoundTripTime > 0)
								currRoundTripTime = currRoundTripTime / 1000; 

						}

						//now collect the application group and application details
						ArrayList applicationGroupList = myTokenizer(applicationGroupReferences,"#@#");

						// Collects one summary row per application group. Its size becomes
						// applicationGroupCount.
						ArrayList applicationGrpResultList = new ArrayList();

						ArrayList applicationDesktopList = new ArrayList();

						// The list comes from splitting the "#@#"-joined references built by
						// parseHostpoolOut. An empty reference string gives an empty list, and the
						// whole block is skipped.
						if(applicationGroupList != null && applicationGroupList.size() > 0)
						{
							int applLen = applicationGroupList.size();

							for(int m = 0; m < applLen; m++)
							{	
								String groupName = (String)applicationGroupList.get(m);

								if(groupName == null || groupName.trim().length() == 0)
									continue;

								// Each reference is used as the resource path itself. /desktops
								// and /applications are appended to reach the group's child
								// collections.
								String applicationGroupCmd	= groupName + "?api-version=2019-09-24-preview";
								String desktopCmd			= groupName + "/desktops?api-version=2019-09-24-preview";
								String applicationCmd		= groupName + "/applications?api-version=2019-09-24-preview";

								// All three requests are made before the group response is
								// checked, so an empty group response discards the desktop and
								// application responses too.
								String applicationGrpOutStr 		= executeCmdForSubscription(applicationGroupCmd);
								String desktopOutStr 		= executeCmdForSubscription(desktopCmd);
								String applicationOutStr	= executeCmdForSubscription(applicationCmd);

								if(applicationGrpOutStr == null || applicationGrpOutStr.trim().length() == 0)
									continue;

								ArrayList parsedApplicationList = parseApplicationGroupOut(applicationGrpOutStr);

								// parseApplicationGroupOut returns five values on success. It
								// returns null or a shorter list on failure, and such groups are
								// skipped.
								if(parsedApplicationList == null || parsedApplicationList.size() < 5)
									continue;

								String applicationGroupName		= (String)parsedApplicationList.get(0);
								String applicationGrpLocation	= (String)parsedApplicationList.get(1);
								String applicationGrpTags		= (String)parsedApplicationList.get(2);
								String applicationGrpKind		= (String)parsedApplicationList.get(3);
								String applicationGrpfriendlyName	= (String)parsedApplicationList.get(4);

								//parse the application and desktop output
								ArrayList parsedApplicationOutList = parseApplicationOut(applicationOutStr,applicationGroupName,key,subsId);
								ArrayList parsedDesktopOutList = parseDesktopOut(desktopOutStr,applicationGroupName,key,subsId);

								// Counts are embedded as text. With no rows they stay "0.0";
								// otherwise they are the integer size, for example "3".
								String applicationCnt = "0.0";
								String desktopCnt = "0.0";

								if(parsedApplicationOutList != null && parsedApplicationOutList.size() > 0)
								{
									if(parsedApplicationOutList.size() > 0)
										applicationCnt = ""+parsedApplicationOutList.size();
								}

								if(parsedDesktopOutList != null && parsedDesktopOutList.size() > 0)
								{
									if(parsedDesktopOutList.size() > 0)
										desktopCnt = ""+parsedDesktopOutList.size();
								}

								// 24 fields: group name second, location fifth, friendly name
								// sixth, application and desktop counts tenth and eleventh. The
								// host pool, application, desktop and session host rows also have
								// 24 fields, each filling its own columns.
								applicationGrpResultList.add("-5~!~"+applicationGroupName+"~!~-5~!~-5~!~"+applicationGrpLocation+"~!~"+applicationGrpfriendlyName+"~!~-5~!~-5~!~-5~!~"+applicationCnt+"~!~"+desktopCnt+"~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5");
							}
						}

						//section to collect the sessionhost and status details

						String actCmd = "resourceGroups/"+rgName+"/providers/Microsoft.DesktopVirtualization/hostpools/"+name+"/sessionhosts?api-version=2019-09-24-preview";
						ArrayList addedHostNamelist = new ArrayList();
						ArrayList removedHostNamelist = new ArrayList();

						// outStr is reused for the session hosts response of this pool. An empty
						// response leaves sessionHostCount at 0 and keeps the previous name list
						// unchanged.
						outStr = connectHttpClientAndExecuteCmd(actCmd, subsId);

						if(outStr != null && outStr.trim().length() > 0)
						{
							ArrayList sessionHostNMList = new ArrayList();

							// sessionHostNMList is filled in step with the returned rows, one bare
							// host name per row, and is used for the diff below.
							ArrayList sessionHostList = parseSessionHostOut(outStr,sessionHostNMList);

							if(sessionHostList != null && sessionHostList.size() > 0)
							{
								sessionHostCount = sessionHostList.size();
			
								sessionHostDDHash.put(key,sessionHostList);
							}
			
							//now get the previous session host host name list and find the difference
							if(prevSessionHostHash != null && prevSessionHostHash.containsKey(key))
							{
								ArrayList prevHostNameList = (ArrayList)prevSessionHostHash.get(key);
			
								if(prevHostNameList != null && prevHostNameList.size() != 0)
								{
									int prevHostNameLen = prevHostNameList.size();
			
									for(int tt = 0; tt < prevHostNameLen; tt++)
									{
										String prevHostName = (String)prevHostNameList.get(tt);
			
										if(prevHostName == null || prevHostName.trim().length() == 0)
											continue;
			
										prevHostName = prevHostName.trim();
			
										// Example: previous [vm1, vm2] and current [vm2, vm3] give
										// vm1 as removed and vm3 as added. The name sits in the
										// nineteenth of 24 fields, the same column as the session
										// host rows.
										if(!sessionHostNMList.contains(prevHostName))
										{
											//add to removed list
											removedHostNamelist.add("-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~"+prevHostName+"~!~-5~!~-5~!~-5~!~-5~!~-5");
										}
			
									}
			
									//now find the added
									int size = sessionHostNMList.size();
			
									for(int tt = 0; tt < size; tt++)
									{
										String hostName = (String)sessionHostNMList.get(tt);
			
										if(hostName == null || hostName.trim().length() == 0)
											continue;
			
										hostName = hostName.trim();
			
										if(!prevHostNameList.contains(hostName.trim()))
										{
											//add to added list
											addedHostNamelist.add("-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~"+hostName+"~!~-5~!~-5~!~-5~!~-5~!~-5");
										}
			
									}
								}
							}
							// The current names replace the stored list even when it is empty. The
							// next run diffs against this list.
							prevSessionHostHash.put(key,sessionHostNMList);
						}

						//now send the added and removed session host information

						if(addedHostNamelist != null && addedHostNamelist.size() > 0)
						{
							addedSSHCount = addedHostNamelist.size();
							hostpoolsDDHash.put(key+":AddedSessHost",addedHostNamelist);
						}

						if(removedHostNamelist != null && removedHostNamelist.size() > 0)
						{
							removedSSHCount = removedHostNamelist.size();
							hostpoolsDDHash.put(key+":RemovedSessHost",removedHostNamelist);
						}

						//at the end populate the applicationList and desktop List
						if(applicationGrpResultList != null && applicationGrpResultList.size() > 0)
						{
							applicationGroupCount = applicationGrpResultList.size();
							applicationGroupDDHash.put(key,applicationGrpResultList);
						}

						if(applicationDDHash != null && applicationDDHash.containsKey(key))
							;

						// applicationDDHash has gathered rows from every application group of this
						// pool, so this counts applications across all its groups.
						ArrayList applicationList = (ArrayList)applicationDDHash.get(key);

						if(applicationList == null)
							applicationList = new ArrayList();

						applicationCount = applicationList.size();

						// The desktop count is likewise the total over all the pool's application
						// groups.
						if(desktopDDHash != null && desktopDDHash.containsKey(key))
						{
							ArrayList desktopList = (ArrayList)desktopDDHash.get(key);

							if(desktopList == null)
								desktopList = new ArrayList();

							desktopCount = desktopList.size();
						}

						// 24 fields: name first, then location, friendly name, pool type, session
						// limit and load balancer type in the fifth to ninth columns.
						String logValue = name+"~!~-5~!~-5~!~-5~!~"+location+"~!~"+friendlyName+"~!~"+hostPoolType+"~!~"+maxSessionLimit+"~!~"+loadBalancerType+"~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5";

						hostpoolsDDHash.put(key,logValue);

						loggingList = new ArrayList();

						// The seven base values always come first, in this order. Round-trip
						// seconds and bandwidth are appended only when more than seven measures
						// are configured.
						loggingList.add(new Double(hostpoolId));
						loggingList.add(new Double(applicationGroupCount));
						loggingList.add(new Double(applicationCount));
						loggingList.add(new Double(desktopCount));
						loggingList.add(new Double(sessionHostCount));
						loggingList.add(new Double(addedSSHCount));
						loggingList.add(new Double(removedSSHCount));
						
						if(measureCount > 7)
						{
							loggingList.add(new Double(currRoundTripTime));
							loggingList.add(new Double(currUsageRate));
						}

						addNewMeasure(key,loggingList);

					}//process hostpool ends
				}
			}//subscription loop end
		}
		catch(Exception e)
		{
			// The error is logged, and the remaining pools and subscriptions of this run are
			// skipped.
			String stackTrace = EgInstallInfo.getStackTraceAsString(e);
		
			logToErrorFile(this.entity, "Error", stackTrace);
		}
	}

	private ArrayList parseHostpoolOut(String outStr)
	{	
		ArrayList parsedList = new ArrayList();

		try
		{
			//get the each page and start processing
			ArrayList nextLinkTokenized = collectPaginatedData(outStr,"ARM");

			// Returns an empty list when nothing is paged out, so the caller skips this resource
			// group.
			if(nextLinkTokenized == null || nextLinkTokenized.size() == 0)
				return new ArrayList();

			int fileSize = nextLinkTokenized.size();

			for(int i = 0; i < fileSize; i++)
			{	
				outStr = (String)nextLinkTokenized.get(i);

				if(outStr == null || outStr.trim().length() == 0)
					continue;

				outStr = outStr.trim();

				JsonObject jsonObj = getParsedJsonObject(outStr);

				if (jsonObj == null)
					continue;

				JsonArray findingsJsonArray = (JsonArray)jsonObj.get("value");

				if ( findingsJsonArray == null || findingsJsonArray.size() == 0 )
					continue;

				int size = findingsJsonArray.size();

				for(int j = 0; j < size; j++)
				{
					JsonObject resJsonObj = (JsonObject)findingsJsonArray.get(j);

					String name	= "";
					String location = "";
					String kind = "";
					String tags = "";
					String friendlyName = "";
					String applicationGroupReferences = "";
					String hostPoolType = "0.0";
					String maxSessionLimit = "0.0";
					String loadBalancerType = "0.0";

					if(resJsonObj.has("name"))
						name = replace(resJsonObj.get("name").toString(), "\"", "");

					if(resJsonObj.has("location"))
						location = replace(resJsonObj.get("location").toString(), "\"", "");

					// tags is an object, so its whole JSON text, after the quote replace, becomes
					// one field.
					if(resJsonObj.has("tags"))
						tags = replace(resJsonObj.get("tags").toString(), "\"", "");

					if(resJsonObj.has("kind"))
						kind = replace(resJsonObj.get("kind").toString(), "\"", "");

					if(resJsonObj.has("properties"))
					{
						JsonObject propertiesJsonObj = resJsonObj.get("properties").getAsJsonObject();

						if(propertiesJsonObj != null)
						{
							if(propertiesJsonObj.has("friendlyName"))
								friendlyName = replace(propertiesJsonObj.get("friendlyName").toString(), "\"", "");

							if(propertiesJsonObj.has("hostPoolType"))
								hostPoolType = replace(propertiesJsonObj.get("hostPoolType").toString(), "\"", "");

							if(propertiesJsonObj.has("maxSessionLimit"))
								maxSessionLimit = replace(propertiesJsonObj.get("maxSessionLimit").toString(), "\"", "");

							if(propertiesJsonObj.has("loadBalancerType"))
								loadBalancerType = replace(propertiesJsonObj.get("loadBalancerType").toString(), "\"", "");

							//this can be array. so retrieve it accordingly
							if(propertiesJsonObj.has("applicationGroupReferences"))
							{
								// References come as an array of strings. Non-primitive or blank
								// entries are skipped, and the rest are joined with "#@#"; for
								// example, two references become "g1#@#g2".
								JsonArray jsonArr = (JsonArray)propertiesJsonObj.get("applicationGroupReferences");

								if(jsonArr != null && jsonArr.size() > 0)
								{
									int refArrayLen = jsonArr.size();

									for(int r = 0; r < refArrayLen; r++)
									{
										JsonElement refObject = jsonArr.get(r);

										if(refObject == null)
											continue;

										if(!refObject.isJsonPrimitive())
											continue;

										String value = replace(refObject.getAsJsonPrimitive().toString(), "\"", "");

										if(value == null || value.trim().length() == 0)
											continue;

										if(applicationGroupReferences.trim().length() == 0)
											applicationGroupReferences = value;
										else
											applicationGroupReferences += "#@#"+value;
									}
								}
							}
						}
					}
					// The field order here must match the indexes computeMeasures reads, from 0
					// for name to 8 for the group references.
					parsedList.add(name+"~!~"+location+"~!~"+kind+"~!~"+tags+"~!~"+friendlyName+"~!~"+hostPoolType+"~!~"+maxSessionLimit+"~!~"+loadBalancerType+"~!~"+ applicationGroupReferences);
				}
			}
			return parsedList;
		}
		catch(Exception e)
		{
			String stackTrace =  EgInstallInfo.getStackTraceAsString(e);	
			// On an exception, the rows built so far are still returned.
			logToErrorFile("ERROR", this.entity, stackTrace);
		}
		return parsedList;
	}

	private ArrayList parseApplicationOut(String outStr,String applicationGroupName,String hostpoolName,String subsId)
	{	
		ArrayList parsedList = new ArrayList();

		try
		{
			//get the each page and start processing
			ArrayList nextLinkTokenized = collectPaginatedData(outStr,"ARM");

			// An early return here leaves applicationDDHash unchanged for this group.
			if(nextLinkTokenized == null || nextLinkTokenized.size() == 0)
				return new ArrayList();

			int fileSize = nextLinkTokenized.size();

			for(int i = 0; i < fileSize; i++)
			{	
				outStr = (String)nextLinkTokenized.get(i);

				if(outStr == null || outStr.trim().length() == 0)
					continue;

				outStr = outStr.trim();

				JsonObject jsonObj = getParsedJsonObject(outStr);

				if (jsonObj == null)
					continue;

				JsonArray findingsJsonArray = (JsonArray)jsonObj.get("value");

				if ( findingsJsonArray == null || findingsJsonArray.size() == 0 )
					continue;

				int size = findingsJsonArray.size();

				for(int j = 0; j < size; j++)
				{
					JsonObject resJsonObj = (JsonObject)findingsJsonArray.get(j);

					String name = "";
					String friendlyName = "";
					String description = "";
					String filePath = "";
					String commandLineArguments = "";
					String commandLineSetting = "";
					String showInPortal = "";
					String iconHash = "";


					if(resJsonObj.has("name"))
						name = replace(resJsonObj.get("name").toString(), "\"", "");

					if(resJsonObj.has("properties"))
					{
						JsonObject propertiesJsonObj = resJsonObj.get("properties").getAsJsonObject();

						if(propertiesJsonObj != null)
						{
							if(propertiesJsonObj.has("description"))
								description = replace(propertiesJsonObj.get("description").toString(), "\"", "");

							if(propertiesJsonObj.has("commandLineArguments"))
								commandLineArguments = replace(propertiesJsonObj.get("commandLineArguments").toString(), "\"", "");

							if(propertiesJsonObj.has("friendlyName"))
								friendlyName = replace(propertiesJsonObj.get("friendlyName").toString(), "\"", "");

							if(propertiesJsonObj.has("filePath"))
								filePath = replace(propertiesJsonObj.get("filePath").toString(), "\"", "");

							if(propertiesJsonObj.has("commandLineSetting"))
								commandLineSetting = replace(propertiesJsonObj.get("commandLineSetting").toString(), "\"", "");

							if(propertiesJsonObj.has("showInPortal"))
								showInPortal = replace(propertiesJsonObj.get("showInPortal").toString(), "\"", "");

							if(propertiesJsonObj.has("iconHash"))
								iconHash = replace(propertiesJsonObj.get("iconHash").toString(), "\"", "");
						}
					}
					//build the out string
					String resultValue = "-5~!~-5~!~"+name+"~!~-5~!~-5~!~"+friendlyName+"~!~-5~!~-5~!~-5~!~-5~!~-5~!~"+description+"~!~"+applicationGroupName+"~!~"+filePath+"~!~"+commandLineSetting+"~!~"+commandLineArguments+"~!~"+showInPortal+"~!~"+iconHash+"~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5";

					parsedList.add(resultValue);
				}
			}

			// Rows are appended to any already stored for the pool, so several application groups
			// accumulate under one key.
			ArrayList list = (ArrayList)applicationDDHash.get(hostpoolName);

			if(list == null)
				list = new ArrayList();

			list.addAll(parsedList);

			applicationDDHash.put(hostpoolName,list);

			return parsedList;
		}
		catch(Exception e)
		{
			// If parsing fails, the shared table is not updated, but the rows built so far are
			// still returned and counted by the caller.
			String stackTrace =  EgInstallInfo.getStackTraceAsString(e);	
			logToErrorFile("ERROR", this.entity, stackTrace);
		}

		return parsedList;
	}

	private ArrayList parseDesktopOut(String outStr,String applicationGroupName,String hostpoolName,String subsId)
	{	
		ArrayList parsedList = new ArrayList();

		try
		{
			//get the each page and start processing
			ArrayList nextLinkTokenized = collectPaginatedData(outStr,"ARM");

			if(nextLinkTokenized == null || nextLinkTokenized.size() == 0)
				return new ArrayList();

			int fileSize = nextLinkTokenized.size();

			for(int i = 0; i < fileSize; i++)
			{	
				outStr = (String)nextLinkTokenized.get(i);

				if(outStr == null || outStr.trim().length() == 0)
					continue;

				outStr = outStr.trim();

				JsonObject jsonObj = getParsedJsonObject(outStr);

				if (jsonObj == null)
					continue;

				JsonArray findingsJsonArray = (JsonArray)jsonObj.get("value");

				if ( findingsJsonArray == null || findingsJsonArray.size() == 0 )
					continue;

				int size = findingsJsonArray.size();

				for(int j = 0; j < size; j++)
				{
					JsonObject resJsonObj = (JsonObject)findingsJsonArray.get(j);

					String name = "";
					String friendlyName = "";
					String description = "";
					String iconHash = "";

					if(resJsonObj.has("name"))
						name = replace(resJsonObj.get("name").toString(), "\"", "");

					if(resJsonObj.has("properties"))
					{
						JsonObject propertiesJsonObj = resJsonObj.get("properties").getAsJsonObject();

						if(propertiesJsonObj != null)
						{
							if(propertiesJsonObj.has("description"))
								description = replace(propertiesJsonObj.get("description").toString(), "\"", "");

							if(propertiesJsonObj.has("friendlyName"))
								friendlyName = replace(propertiesJsonObj.get("friendlyName").toString(), "\"", "");

							if(propertiesJsonObj.has("iconHash"))
								iconHash = replace(propertiesJsonObj.get("iconHash").toString(), "\"", "");
						}
					}
					//build the out string
					String resultValue = "-5~!~-5~!~-5~!~"+name+"~!~-5~!~"+friendlyName+"~!~-5~!~-5~!~-5~!~-5~!~-5~!~"+description+"~!~"+applicationGroupName+"~!~-5~!~-5~!~-5~!~-5~!~"+iconHash+"~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5";

					parsedList.add(resultValue);
				}
			}

			// Appends rather than replaces, so the desktops of all the pool's groups collect under
			// one key.
			ArrayList list = (ArrayList)desktopDDHash.get(hostpoolName);

			if(list == null)
				list = new ArrayList();

			list.addAll(parsedList);

			desktopDDHash.put(hostpoolName,list);

			return parsedList;
		}
		catch(Exception e)
		{
			String stackTrace =  EgInstallInfo.getStackTraceAsString(e);	
			logToErrorFile("ERROR", this.entity, stackTrace);
		}
		return parsedList;
	}

	private ArrayList parseApplicationGroupOut(String outStr)
	{	
		ArrayList parsedList = new ArrayList();

		try
		{
			JsonObject jsonObj = getParsedJsonObject(outStr);

			// null here and a short list after an exception are both rejected by the caller's size
			// check.
			if (jsonObj == null)
				return null;

			String name = "";
			String location = "";
			String tags = "";
			String kind = "";
			String friendlyName = "";

			if(jsonObj.has("name"))
				name = replace(jsonObj.get("name").toString(), "\"", "");

			if(jsonObj.has("location"))
				location = replace(jsonObj.get("location").toString(), "\"", "");

			if(jsonObj.has("tags"))
				tags = replace(jsonObj.get("tags").toString(), "\"", "");

			if(jsonObj.has("kind"))
				kind = replace(jsonObj.get("kind").toString(), "\"", "");

			if(jsonObj.has("properties"))
			{
				JsonObject propertiesJsonObj = jsonObj.get("properties").getAsJsonObject();

				if(propertiesJsonObj != null)
				{
					if(propertiesJsonObj.has("friendlyName"))
						friendlyName = replace(propertiesJsonObj.get("friendlyName").toString(), "\"", "");
				}
			}

			parsedList.add(name);
			parsedList.add(location);
			parsedList.add(tags);
			parsedList.add(kind);
			parsedList.add(friendlyName);
		}
		catch(Exception e)
		{
			String stackTrace =  EgInstallInfo.getStackTraceAsString(e);	
			logToErrorFile("ERROR", this.entity, stackTrace);
		}
		return parsedList;
	}

	private ArrayList parseSessionHostOut(String outStr, ArrayList sessionHostNMList)
	{	
		ArrayList parsedList = new ArrayList();

		try
		{
			//get the each page and start processing
			ArrayList nextLinkTokenized = collectPaginatedData(outStr,"ARM");

			if(nextLinkTokenized == null || nextLinkTokenized.size() == 0)
				return new ArrayList();

			int fileSize = nextLinkTokenized.size();

			for(int i = 0; i < fileSize; i++)
			{	
				outStr = (String)nextLinkTokenized.get(i);

				if(outStr == null || outStr.trim().length() == 0)
					continue;

				outStr = outStr.trim();

				JsonObject jsonObj = getParsedJsonObject(outStr);

				if (jsonObj == null)
					continue;

				JsonArray findingsJsonArray = (JsonArray)jsonObj.get("value");

				if ( findingsJsonArray == null || findingsJsonArray.size() == 0 )
					continue;

				int outSz = findingsJsonArray.size();

				for(int j = 0; j < outSz; j++)
				{
					JsonObject resJsonObj = (JsonObject)findingsJsonArray.get(j);

					String name = "";
					String status = "";
					String allowNewSession = "";
					String lastHeartBeat = "";
					String sessions = "";
					String updateState = "";

					if(resJsonObj.has("name"))
					{
						name = replace(resJsonObj.get("name").toString(), "\"", "");

						// the name comes as <hostpool>/<session host>
						if(name != null && name.trim().indexOf("/") > -1)
							name = name.substring(name.indexOf("/")+1);
					}

					if(resJsonObj.has("properties"))
					{
						JsonObject propertiesJsonObj = resJsonObj.get("properties").getAsJsonObject();

						if(propertiesJsonObj != null)
						{
							if(propertiesJsonObj.has("status"))
								status = replace(propertiesJsonObj.get("status").toString(), "\"", "");

							if(propertiesJsonObj.has("allowNewSession"))
								allowNewSession = replace(propertiesJsonObj.get("allowNewSession").toString(), "\"", "");

							if(propertiesJsonObj.has("lastHeartBeat"))
								lastHeartBeat = replace(propertiesJsonObj.get("lastHeartBeat").toString(), "\"", "");

							if(propertiesJsonObj.has("sessions"))
								sessions = replace(propertiesJsonObj.get("sessions").toString(), "\"", "");

							if(propertiesJsonObj.has("updateState"))
								updateState = replace(propertiesJsonObj.get("updateState").toString(), "\"", "");


							// A non-empty heartbeat is passed through getManagerTime before it is
							// stored in the row.
							if(lastHeartBeat != null && lastHeartBeat.trim().length() > 0)
								lastHeartBeat = getManagerTime(lastHeartBeat);
						}
					}

					parsedList.add("-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~-5~!~"+name+"~!~"+status+"~!~"+allowNewSession+"~!~"+lastHeartBeat+"~!~"+sessions+"~!~"+updateState);

					// Every row adds a name, even an empty one. The list stays the same length as
					// the row list.
					sessionHostNMList.add(name);
				}
			}

			return parsedList;
		}
		catch(Exception e)
		{
			String stackTrace =  EgInstallInfo.getStackTraceAsString(e);	
			logToErrorFile("ERROR", this.entity, stackTrace);
		}

		return parsedList;
	}

	private ArrayList parseWvdQueryOutput(String outStr,String queryUrl)
	{	
		ArrayList parsedList = new ArrayList();

		// Ensures only one timestamp is recorded per call: the first row of the first
		// PrimaryResult table found.
		boolean isSetValue = false;

		try
		{
			ArrayList nextLinkTokenized = collectPaginatedData(outStr,"ARM");

			int fileSize = nextLinkTokenized.size();

			for(int i = 0; i < fileSize; i++)
			{	
				outStr = (String)nextLinkTokenized.get(i);

				if(outStr == null || outStr.trim().length() == 0)
					continue;

				outStr = outStr.trim();

				JsonObject jsonObj = getParsedJsonObject(outStr);

				if (jsonObj == null)
					continue;

				if(!jsonObj.has("tables"))
					continue;

				JsonArray tableArr = (JsonArray)jsonObj.get("tables");

				if ( tableArr == null || tableArr.size() == 0 )
					continue;

				int tableArrLen = tableArr.size();

				//only the PrimaryResult table is processed
				for(int f = 0; f < tableArrLen; f++)
				{	
					JsonObject  tableNode = (JsonObject)tableArr.get(f);

					if(tableNode == null)
						continue;

					if(!tableNode.has("name"))
						continue;

					String tableName = replace(tableNode.get("name").toString(),"\"","");

					if(tableName == null || tableName.trim().length()==0)
						continue;

					if(!tableName.trim().equalsIgnoreCase("PrimaryResult"))
						continue;

					if(!tableNode.has("columns"))
						continue;

					JsonArray colArray = (JsonArray)tableNode.get("columns");

					if(colArray == null || colArray.size() == 0)
						continue;

					if(!tableNode.has("rows"))
						continue;

					JsonArray rowArray = (JsonArray)tableNode.get("rows");

					if(rowArray == null || rowArray.size() == 0)
						continue;

					int rowLen = rowArray.size();

					for(int h = 0; h < rowLen; h++)
					{
						JsonArray rowValueArray = (JsonArray)rowArray.get(h);

						//row: TimeGenerated, EstRoundTripTimeInMs, EstAvailableBandwidthKBps, HostPool, ResourceGroup, SubscriptionId
						if(rowValueArray == null || rowValueArray.size() < 6)
							continue;

						String timeGenerated	= replace(rowValueArray.get(0).toString(),"\"","");
						String estRoundTripInMs	= replace(rowValueArray.get(1).toString(),"\"","");
						String usageRate		= replace(rowValueArray.get(2).toString(),"\"","");
						String hostpoolName		= replace(rowValueArray.get(3).toString(),"\"","");
						String resourceGrpName	= replace(rowValueArray.get(4).toString(),"\"","");
						String subscriptionId	= replace(rowValueArray.get(5).toString(),"\"","");

						double connectTime = 0;
						double userUsageValue = 0;
						double count = 1;

						if(estRoundTripInMs != null && estRoundTripInMs.trim().length() > 0)
							connectTime = EgLangInfo.getDoubleValue(estRoundTripInMs);

						if(usageRate != null && usageRate.trim().length() > 0)
							userUsageValue = EgLangInfo.getDoubleValue(usageRate);

						//store the last generated time as well. the first row is the latest one
						if(h == 0 && !isSetValue)
						{	
							lastGeneratedTimeHash.put(reportingName+":"+queryUrl,timeGenerated);

							isSetValue = true;
						}

						// Built the same way as the host pool key in computeMeasures, including
						// the withoutSubscriptionID form.
						String key = subscriptionId+":"+resourceGrpName+":"+hostpoolName;

						if(withoutSubscriptionID)
							key = resourceGrpName+":"+hostpoolName;

						ArrayList prevValueList = (ArrayList)networkDataHash.get(key);

						// An existing entry is folded into this row's values. A key seen for the
						// first time starts with count 1.
						if(prevValueList != null && prevValueList.size() >= 3)
						{
							Double prevConnectedTime = (Double)prevValueList.get(0);
							Double prevUsageRateTime = (Double)prevValueList.get(1);
							Double prevCountTime = (Double)prevValueList.get(2);

							double prevConnectedTimeValue = 0;
							double prevUsageRateTimeValue = 0;
							double prevCountTimeValue = 0;

							if(prevConnectedTime != null)
								prevConnectedTimeValue = prevConnectedTime;

							if(prevUsageRateTime != null)
								prevUsageRateTimeValue = prevUsageRateTime;

							if(prevCountTime != null)
								prevCountTimeValue = prevCountTime;

							connectTime += prevConnectedTimeValue;
							userUsageValue += prevUsageRateTimeValue;
							count += prevCountTimeValue;
						}

						ArrayList logValueList = new ArrayList();
						logValueList.add(new Double(connectTime));
						logValueList.add(new Double(userUsageValue));
						logValueList.add(new Double(count));

						networkDataHash.put(key,logValueList);
					}
				}
			}
		}
		catch(Exception e)
		{
			String stackTrace = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", stackTrace);
		}

		if(isDebugOn)
			System.out.println("["+entity+"] parsedList --->"+parsedList);

		return parsedList;
	}

	@Override
	public ArrayList myTokenizer(String inputString,String delimeter)
	{
		if(inputString==null || inputString.length()==0)
			return new ArrayList();

		int posStart=0;
		int posEnd=0;

		ArrayList result = new ArrayList();

		try
		{
			posEnd = inputString.indexOf(delimeter);
			String value = null;

			while ( posEnd >= 0 )
			{
				value = inputString.substring(posStart, posEnd).trim();
				result.add(value);

				posStart = posEnd + delimeter.length();
				posEnd = inputString.indexOf(delimeter, posStart);
			}

			// The text after the last delimiter, or the whole string when none is found, is always
			// added as the final token.
			value = inputString.substring(posStart).trim();
			result.add(value);
		}
		catch(Exception e)
		{
			String stackTrace = EgInstallInfo.getStackTraceAsString(e);
			// On an exception, the tokens found so far are returned after the trace is printed to
			// stderr.
			System.err.println("[CtxXcXAEuemTest_DD] error message ->"+stackTrace);
		}

		return result;
	}
}
