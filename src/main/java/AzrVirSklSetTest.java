/*
 * Collects measures for Azure virtual machine scale sets and records one measure row per scale set
 * through the base test class. computeMeasures walks each subscription of the reporting name and,
 * for each resource-group entry that lists scale sets, does four things: it lists that group's
 * scale sets, loads its autoscale settings when the group appears in the autoscale service list,
 * counts each scale set's instances and fetches a five-minute metric window. The parsers pass
 * records back as '~!~'-joined strings, which myTokenizer splits into fields again. parseJson10
 * fills autoScaleHash, which the main loop reads for each scale set, so a group's autoscale
 * settings must be loaded before its scale sets are processed.
 */
import com.eg.EgInstallInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;

public class AzrVirSklSetTest extends AzureARMTestBase{

	/**
	 * Maps each measure key to "location~!~skuName~!~skuCapacity"; computeMeasures replaces it
	 * with an empty table at the start of every run.
	 */
	public Hashtable ddHash =  new Hashtable();
	/**
	 * Maps a key of subscription:group:scaleSetName, or group:scaleSetName, to
	 * "enabled~!~ruleCount", for example "true~!~3"; parseJson10 writes it and computeMeasures
	 * reads it.
	 */
	private Hashtable autoScaleHash = new Hashtable() ;
	/**
	 * Maps the same autoscale keys to lists of "profileName~!~minimum~!~maximum~!~default", one
	 * entry per profile that has a capacity block.
	 */
	public Hashtable autoScaleDDHash = new Hashtable() ;
	/**
	 * Maps each measure key to the instance list from getNoOfInstances, whose entries are
	 * "name~!~powerState~!~latestModelApplied~!~computerName".
	 */
	public Hashtable instanceHash = new Hashtable() ;
	/**
	 * Maps each autoscale key to lists of "profileName~!~rule sentence", one entry per rule across
	 * all profiles.
	 */
	public Hashtable rulesHash = new Hashtable() ;



	/**
	 * Passes the arguments to the base class, sets the measure count from the base class's
	 * measureCount and turns on the newer dynamic-info mode that the base class defines.
	 */
	public AzrVirSklSetTest(String[] args) {
		super(args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}


	/**
	 * Replaces all five tables with empty ones, so entries from earlier runs no longer affect
	 * later lookups.
	 */
	@Override
	public void freeTest()
	{
		ddHash = new Hashtable();
		autoScaleHash = new Hashtable();
		autoScaleDDHash = new Hashtable();
		instanceHash = new Hashtable() ;
		rulesHash = new Hashtable() ;
	}

	/**
	 * Whole-run collection; all work sits inside one try block, and the only output is the rows
	 * passed to addNewMeasure plus the entries in ddHash and instanceHash.
	 */
	public void computeMeasures(Hashtable srvcTable) {
		ddHash =  new Hashtable();
		String serviceName = "Microsoft.Compute/virtualMachineScaleSets" ;
		
			try {
				String cmd = "";
				String cmd0 = "";
				String cmd3 = "";
				String cmdOut = "";
				ArrayList sklSetList = null ;

				// Authentication and common data must come first, because the two tables checked
				// below are only filled by collectCommonData.
				getAuthendication();
				collectCommonData();

				// With no subscription table or no per-subscription service table, there is
				// nothing to walk and the run ends without adding any measures.
				if((subscriptionIDTable == null)||(subscriptionIDTable.size()==0)||(subscriptionAndServiceHash == null)||(subscriptionAndServiceHash.size()==0))
					return ;



				// Subscriptions are listed per reporting name; a missing or empty list also ends
				// the run.
				ArrayList subsList = (ArrayList)subscriptionIDTable.get(reportingName);
				if((subsList == null)||(subsList.size()==0))
					return ;

				double isAutoScaleEnabled =  -5,noOfAutoScalingRules = -5,
					noOfDataDisks = 0,osDiskSizeMB = -5,
					percentage_CPU = -5,networkInBytes = -5,
					networkOutBytes = -5,diskReadBytes=-5,
					diskWriteBytes = -5,diskReadOperationsPerSec = -5,diskWriteOperationsPerSec = -5,
					cpuCreditsRemaining = -5,cpuCreditsConsumed = -5,dataDiskReadBytesPerSec = -5,
					dataDiskWriteBytesPerSec = -5,dataDiskReadOperationsPerSec = -5,dataDiskWriteOperationsPerSec = -5,
					dataDiskQueueDepth = -5,osDiskReadBytesPerSec = -5,osDiskWriteBytesPerSec = -5,
					osDiskReadOperationsPerSec = -5,osDiskWriteOperationsPerSec = -5,osDiskQueueDepth = -5;

				int numOfSubscriptions = subsList.size();
				for(int p=0;p<numOfSubscriptions;p++){
					String subName = (String) subsList.get(p) ;
					if((subName == null)||(subName.trim().length()==0)){
						continue;
					}
					subName = subName.trim() ;


					// Service tables are keyed as "subscription:reportingName", and each one maps
					// a resource type to the list of entries that carry it.
					if(subscriptionAndServiceHash.containsKey(subName+":"+reportingName)){
						Hashtable srvcTableData = (Hashtable)subscriptionAndServiceHash.get(subName+":"+reportingName);
						if((srvcTableData == null)||(srvcTableData.size()==0)){
							continue;
						}
						if(!srvcTableData.containsKey(serviceName)) {
							continue;
						}

						//Located virtual machine scale set service
						sklSetList = (ArrayList)srvcTableData.get(serviceName) ;
						if((sklSetList == null)||(sklSetList.size()==0)){
							continue;
						}

						ArrayList autoScaleList = null;
						//Located service setting Auto Scaling settings service
						if((srvcTableData!=null)&&(srvcTableData.containsKey("microsoft.insights/autoscalesettings"))){ 
							autoScaleList = (ArrayList)srvcTableData.get("microsoft.insights/autoscalesettings") ; //Auto Scaling settings services
						}


						int numOfSklSet = sklSetList.size();
						for(int sklSet = 0;sklSet < numOfSklSet ; sklSet++){

							String sklName = (String) sklSetList.get(sklSet) ;
							if((sklName == null)||(sklName.trim().length()==0)){
								continue;
							}
							sklName = sklName.trim() ;
							// Each entry is placed in the resourcegroups path segment, so one
							// request lists every scale set under it; parseJsonOut0 follows any
							// further pages.
							cmd = "resourcegroups/"+sklName+"/providers/Microsoft.Compute/virtualMachineScaleSets?api-version=2017-12-01";
							String sklSetMetric = connectHttpClientAndExecuteCmd(cmd,subName);
							if(isDebugOn) {
								System.out.println("["+entity+"] sklSetMetric-->"+sklSetMetric);
							}
							if((sklSetMetric == null)||(sklSetMetric.length()==0)){
								continue;
							}
							sklSetMetric = sklSetMetric.trim() ;
							ArrayList sklSetDataList = parseJsonOut0(sklSetMetric);

							if(isDebugOn) {
								System.out.println("["+entity+"] sklSetDataList-->"+sklSetDataList);
							}

							if((sklSetDataList == null)||(sklSetDataList.size()==0)){
								continue;
							}

							//Auto scaling settings of the resource group
							if((autoScaleList!=null)&&(autoScaleList.contains(sklName))) {
								// Runs before the per-scale-set loop below because that loop reads
								// the autoScaleHash entries written here; groups not in the
								// autoscale list leave the table as it was.
								cmd0 = "resourcegroups/"+sklName+"/providers/microsoft.insights/autoscalesettings?api-version=2015-04-01";
								getAutoScalingState(cmd0,sklName,subName);
							}
							if(isDebugOn) {
								System.out.println("["+entity+"]autoScaleHash-->"+autoScaleHash);
							}

							int numOfDataPartition = sklSetDataList.size();
							for(int partitionCount = 0; partitionCount< numOfDataPartition; partitionCount++){
								String dataPart = (String) sklSetDataList.get(partitionCount) ;
								if((dataPart == null)||(dataPart.length()== 0))
									continue;
								dataPart= dataPart.trim() ;

								// Resets every value to -5 for each scale set so that one without
								// metrics reports -5 rather than the previous scale set's numbers;
								// noOfDataDisks is reset but never added to the row.
								isAutoScaleEnabled = -5;noOfAutoScalingRules = -5;
								noOfDataDisks = 0;osDiskSizeMB = -5;
								percentage_CPU = -5;networkInBytes = -5;
								networkOutBytes = -5;diskReadBytes=-5;
								diskWriteBytes = -5;diskReadOperationsPerSec = -5;diskWriteOperationsPerSec = -5;
								cpuCreditsRemaining = -5;cpuCreditsConsumed = -5;dataDiskReadBytesPerSec = -5;
								dataDiskWriteBytesPerSec = -5;dataDiskReadOperationsPerSec = -5;dataDiskWriteOperationsPerSec = -5;
								dataDiskQueueDepth = -5;osDiskReadBytesPerSec = -5;osDiskWriteBytesPerSec = -5;
								osDiskReadOperationsPerSec = -5;osDiskWriteOperationsPerSec = -5;osDiskQueueDepth = -5;

								//Scale set details
								ArrayList silmDataList = myTokenizer(dataPart, "~!~");
								// parseJsonOut0 always joins five fields, and empty fields still
								// count, so "web~!~~!~~!~~!~" yields five tokens; fewer means the
								// record is not from that parser.
								if((silmDataList == null)||(silmDataList.size()<5))
									continue;
								if(isDebugOn)
									System.out.println("["+entity+"]srvcList"+silmDataList);

								String skltId = (String) silmDataList.get(0);
								String location = (String) silmDataList.get(1);
								String sku_name = (String) silmDataList.get(2);
								String sku_capacity = (String) silmDataList.get(3);
								String provisioningState = (String) silmDataList.get(4);
								if((skltId == null)||(skltId.trim().length()==0)){
									continue;
								}
								skltId = skltId.trim() ;

								// For subscription "s1", group "rg1" and scale set "web", the key
								// is "s1:rg1:web", or "rg1:web" when withoutSubscriptionID is set;
								// parseJson10 builds its keys the same way, so both must keep one
								// format.
								String key = subName+":"+sklName+":"+skltId;
								if(withoutSubscriptionID) 
								{
									key = sklName+":"+skltId;
								}
								boolean autoScaleEnabled = false;
								if((autoScaleHash!=null)&&(autoScaleHash.containsKey(key))){
									ArrayList autoScaleValueList = myTokenizer((String)autoScaleHash.get(key), "~!~");
									if((autoScaleValueList!=null)&&(autoScaleValueList.size()>=2)){
										// parseBoolean is true only for "true" in any case; with
										// "true~!~3", autoscale counts as enabled with 3 rules,
										// while a key with no entry leaves the rule count at -5.
										autoScaleEnabled =  Boolean.parseBoolean(autoScaleValueList.get(0).toString().trim());
										noOfAutoScalingRules =  Double.parseDouble(autoScaleValueList.get(1).toString().trim());
									}
								}
								if(isDebugOn) {
									System.out.println("["+entity+"]isAutoScaleEnabled-->"+autoScaleEnabled);
								}
								if(autoScaleEnabled){
									isAutoScaleEnabled = 1;
								} else {
									isAutoScaleEnabled = 0;
								}
								// The instance count is the number of instance entries returned;
								// an empty or failed listing gives 0.
								ArrayList noOfInstances = getNoOfInstances("resourcegroups/"+sklName+"/providers/Microsoft.Compute/virtualMachineScaleSets/"+skltId+"/virtualMachines",subName);//virtual machine scale set 

								double instanceCount = 0;
								if((noOfInstances!=null)&&(noOfInstances.size()>0)){
									instanceCount = noOfInstances.size();
								}

								//Metrics are collected only when the scale set has instances
								if(instanceCount > 0){
									// The filter is rebuilt for every scale set, so each request
									// asks for a window ending two minutes before the moment it is
									// sent.
									String filterInfo = getFilter().trim();
									if(isDebugOn)
										System.out.println("["+entity+"]filter-->"+filterInfo);

									cmd3 = "resourcegroups/"+sklName+"/providers/Microsoft.Compute/virtualMachineScaleSets/"+skltId+"/providers/microsoft.insights/metrics?api-version=2016-09-01&$filter="+filterInfo ;
									if(isDebugOn)
										System.out.println("["+entity+"]out cmd2-->"+cmd3);

									// The metric request targets the scale set as a whole, so each
									// value is one figure for the scale set, not one per instance.
									cmdOut = connectHttpClientAndExecuteCmd(cmd3,subName);

									ArrayList srvcMetricList = null;
									if(isDebugOn)
										System.out.println("["+entity+"]out sklSetMetricOutput-->"+cmdOut);
									if((cmdOut!=null)&&(cmdOut.trim().length()>0)){
										srvcMetricList =  parseJson3(cmdOut);
										if(isDebugOn)
											System.out.println("["+entity+"]out sklSetMetricList-->"+srvcMetricList);
									}


									// parseJson3 returns 19 strings in a fixed order when the
									// response has metric entries; a null or shorter list leaves
									// every metric at -5.
									if((srvcMetricList!=null)&&(srvcMetricList.size()>=19)){

										// getDoubleValue turns an empty string, meaning the metric
										// had no data points, into 0, which keeps "no data" apart
										// from the -5 of "not collected".
										percentage_CPU = getDoubleValue((String)srvcMetricList.get(0));
										networkInBytes = getDoubleValue((String)srvcMetricList.get(1));
										if(networkInBytes > 0){
											// Dividing by 1048576 turns bytes into megabytes:
											// 5242880 becomes 5.0. Only positive values are
											// divided, so 0 and -5 pass through unchanged.
											networkInBytes = networkInBytes/(1024 * 1024);//Conversion to MB
										}
										networkOutBytes = getDoubleValue((String)srvcMetricList.get(2));
										if(networkOutBytes > 0){
											networkOutBytes = networkOutBytes/(1024 * 1024);//Conversion to MB
										}
										diskReadBytes = getDoubleValue((String)srvcMetricList.get(3));
										if(diskReadBytes > 0){
											diskReadBytes = diskReadBytes/(1024 * 1024);//Conversion to MB
										}
										diskWriteBytes = getDoubleValue((String)srvcMetricList.get(4));
										if(diskWriteBytes > 0){
											diskWriteBytes = diskWriteBytes/(1024 * 1024);//Conversion to MB
										}
										diskReadOperationsPerSec = getDoubleValue((String)srvcMetricList.get(5));
										diskWriteOperationsPerSec = getDoubleValue((String)srvcMetricList.get(6));
										cpuCreditsRemaining = getDoubleValue((String)srvcMetricList.get(7));
										cpuCreditsConsumed = getDoubleValue((String)srvcMetricList.get(8));
										dataDiskReadBytesPerSec = getDoubleValue((String)srvcMetricList.get(9));
										if(dataDiskReadBytesPerSec > 0){
											dataDiskReadBytesPerSec = dataDiskReadBytesPerSec/(1024 * 1024);//Conversion to MB
										}
										dataDiskWriteBytesPerSec = getDoubleValue((String)srvcMetricList.get(10));
										if(dataDiskWriteBytesPerSec > 0){
											dataDiskWriteBytesPerSec = dataDiskWriteBytesPerSec/(1024 * 1024);//Conversion to MB
										}
										dataDiskReadOperationsPerSec = getDoubleValue((String)srvcMetricList.get(11));
										dataDiskWriteOperationsPerSec = getDoubleValue((String)srvcMetricList.get(12));
										dataDiskQueueDepth = getDoubleValue((String)srvcMetricList.get(13));
										osDiskReadBytesPerSec = getDoubleValue((String)srvcMetricList.get(14));
										if(osDiskReadBytesPerSec > 0){
											osDiskReadBytesPerSec = osDiskReadBytesPerSec/(1024 * 1024);//Conversion to MB
										}
										osDiskWriteBytesPerSec = getDoubleValue((String)srvcMetricList.get(15));
										if(osDiskWriteBytesPerSec > 0){
											osDiskWriteBytesPerSec = osDiskWriteBytesPerSec/(1024 * 1024);//Conversion to MB
										}
										osDiskReadOperationsPerSec = getDoubleValue((String)srvcMetricList.get(16));
										osDiskWriteOperationsPerSec = getDoubleValue((String)srvcMetricList.get(17));
										osDiskQueueDepth = getDoubleValue((String)srvcMetricList.get(18));

									}
								}
								// Maps the state case-insensitively to a code: "Succeeded" becomes
								// 1, "updating" 2, "Error" 3, "Failed" 4, and anything else,
								// including an empty state, 0.
								if((provisioningState!=null)&&(provisioningState.equalsIgnoreCase("Succeeded"))){
									provisioningState = "1";//"Succeeded";
								}else if((provisioningState!=null)&&(provisioningState.equalsIgnoreCase("Updating"))){
									provisioningState = "2";//"Updating";
								}else if((provisioningState!=null)&&(provisioningState.equalsIgnoreCase("Error"))){
									provisioningState = "3";//"Error";
								}else if((provisioningState!=null)&&(provisioningState.equalsIgnoreCase("failed"))){
									provisioningState = "4";//"failed";
								} else {
									provisioningState = "0";//"NotSpecified";
								}
								// These descriptive fields go to ddHash rather than the numeric
								// row.
								String ddStr = location + "~!~" + sku_name + "~!~" + sku_capacity;

								ArrayList statsRecordList = new ArrayList();
								// The Double(String) constructor parses the code string, so
								// provisioningState must hold one of the codes set above; the
								// order of these 23 values fixes each measure's position.
								statsRecordList.add(new Double(provisioningState));
								statsRecordList.add(new Double(isAutoScaleEnabled));
								statsRecordList.add(new Double(instanceCount));
								statsRecordList.add(new Double(noOfAutoScalingRules));
								statsRecordList.add(new Double(percentage_CPU));
								statsRecordList.add(new Double(networkInBytes));
								statsRecordList.add(new Double(networkOutBytes));
								statsRecordList.add(new Double(diskReadBytes));
								statsRecordList.add(new Double(diskWriteBytes));
								statsRecordList.add(new Double(diskReadOperationsPerSec));
								statsRecordList.add(new Double(diskWriteOperationsPerSec));
								statsRecordList.add(new Double(cpuCreditsRemaining));
								statsRecordList.add(new Double(cpuCreditsConsumed));
								statsRecordList.add(new Double(dataDiskReadBytesPerSec));
								statsRecordList.add(new Double(dataDiskWriteBytesPerSec));
								statsRecordList.add(new Double(dataDiskReadOperationsPerSec));
								statsRecordList.add(new Double(dataDiskWriteOperationsPerSec));
								statsRecordList.add(new Double(dataDiskQueueDepth));
								statsRecordList.add(new Double(osDiskReadBytesPerSec));
								statsRecordList.add(new Double(osDiskWriteBytesPerSec));
								statsRecordList.add(new Double(osDiskReadOperationsPerSec));
								statsRecordList.add(new Double(osDiskWriteOperationsPerSec));
								statsRecordList.add(new Double(osDiskQueueDepth));

								if(isDebugOn)
									System.out.println("["+entity+"]keyInfo -->"+key+" measureList-->"+statsRecordList);

								// The numeric row goes to the base class under the same key that
								// ddHash and instanceHash use, so the three stay aligned.
								addNewMeasure(key,statsRecordList);
								ddHash.put(key,ddStr);
								instanceHash.put(key,noOfInstances);
								if(isDebugOn)
									System.out.println("["+entity+"]ddHash -->"+ddHash);
							}
						}
					}
				}

			} catch (Exception e) {
				// Any exception stops the remaining scale sets and subscriptions; rows already
				// added stay recorded.
				String out3 = EgInstallInfo.getStackTraceAsString(e);
				logToErrorFile(entity, "Error",out3);
			}
		}

		/**
		 * Lists a scale set's instances by adding the query suffix to the given path. On an empty
		 * reply it returns an empty list, and on an exception it returns the list as it stood.
		 */
		private ArrayList getNoOfInstances(String cmd,String subName) {
			ArrayList list = null;
			// The query suffix is kept apart from the path so that parseInstanceJson can build
			// each instance's instanceView path before the suffix.
			String cmd0 = "?api-version=2017-12-01";
			try {
				list = new ArrayList();
				String out1 = connectHttpClientAndExecuteCmd(cmd+""+cmd0,subName);
				if(isDebugOn)
				{
					System.out.println("["+entity+"]instanceMetric-->"+out1);
				}

				if((out1 == null)||(out1.trim().length()==0))
				{
					return new ArrayList();
				}

				list = parseInstanceJson(out1,cmd,cmd0,subName);
			} catch (Exception e) {
				String out3 = EgInstallInfo.getStackTraceAsString(e);
				logToErrorFile("ERROR", entity, out3);
			}
			return list;
		}

		/**
		 * Returns the part after the first "/" of the first status code that contains
		 * "PowerState", or "unknown" when there is none; an exception is logged and the value
		 * found so far is returned.
		 */
		private String parseJsonStatus(String str)
		{
			JsonObject jobject ;
			String status = "unknown";
			try
			{
				jobject = getParsedJsonObject(str);
				if((jobject != null)&&(jobject.has("statuses")))
				{
					JsonArray instancesArray = (JsonArray) jobject.get("statuses");
					int numOfRecs = instancesArray.size() ;
					for(int i = 0 ; i < numOfRecs ; i++)
					{
						JsonObject jsonob = (JsonObject)instancesArray.get(i);
						if(jsonob != null)
						{
							String preCode = jsonob.get("code").toString();
							preCode = replace(preCode, "\"", "") ;
							// A code such as "PowerState/running" gives "running"; codes such as
							// provisioning states are skipped because they lack "PowerState".
							if((preCode!=null)&&(preCode.trim().length()!=0)&&(preCode.indexOf("PowerState")!=-1)&&(preCode.indexOf("/")!=-1))
							{
								status = preCode.substring(preCode.indexOf("/")+1);
								break;
							}
							
						}
					}
				}
			}catch(Exception e){
				String out3 = EgInstallInfo.getStackTraceAsString(e);
				logToErrorFile("ERROR", entity, out3);
			}
			return status;
		}
		
		/**
		 * Walks every page of the instance listing and builds one record per instance. Each
		 * instance costs one further request for its instanceView. An exception ends the walk and
		 * returns the records built so far.
		 */
		private ArrayList parseInstanceJson(String cmdOut,String cmd,String cmd0,String subName)
		{
			ArrayList list = new ArrayList();
			try
			{
				// collectPaginatedData is given the first page and returns the pages as JSON
				// strings; "ARM" selects how it finds the next page.
				ArrayList pageList = collectPaginatedData(cmdOut,"ARM");
				int numOfPages = pageList.size();
				for(int page=0;page<numOfPages;page++)
				{
					String pageData = (String) pageList.get(page);
					if((pageData == null)||(pageData.trim().length()==0))
						continue;
					JsonObject jobject = getParsedJsonObject(pageData.trim());
					if(jobject == null)
						continue;
					JsonArray instancesArray = (JsonArray) jobject.get("value");
					if((instancesArray != null) && (instancesArray.size() != 0))
					{
						int numOfRecs = instancesArray.size();
						String instanceName   		   =	"";
						String computerName    				=   "";
						String osType    					=   "";
						String instanceStatus							=   "";
						String latestModelApplied							=   "";
						for(int k=0;k<numOfRecs;k++)
						{
							JsonObject instanceObj = (JsonObject)instancesArray.get(k);
							if(instanceObj != null)
							{          
								instanceName    		= "";
								computerName		= "";
								osType 		= "";
								instanceStatus			= "";
								latestModelApplied			= "";
								// Only objects with an instanceId become records; each field is
								// reset first so that none carries over from the previous
								// instance.
								if(instanceObj.has("instanceId"))
								{
									String instanceId = instanceObj.get("instanceId").toString();
									instanceId = replace(instanceId, "\"", "").trim();
									instanceName = instanceObj.get("name").toString();
									instanceName = replace(instanceName, "\"", "");
									JsonObject propertiesObj = instanceObj.get("properties").getAsJsonObject();
									latestModelApplied = propertiesObj.get("latestModelApplied").toString();
									latestModelApplied = replace(latestModelApplied, "\"", "");
									// The instanceView path is the list path plus
									// "/{instanceId}/instanceView" with the query suffix at the
									// end; the power state is taken from this reply.
									String instanceViewOut = connectHttpClientAndExecuteCmd(cmd+"/"+instanceId+"/instanceView"+cmd0,subName);

									JsonObject instanceViewObj = propertiesObj.get("osProfile").getAsJsonObject();
									computerName = instanceViewObj.get("computerName").toString();
									computerName = replace(computerName, "\"", "");
									// When the view request returns nothing, the status stays
									// empty instead of "unknown".
									if((instanceViewOut !=null)&&(instanceViewOut.trim().length()>0))
									{
										instanceStatus = parseJsonStatus(instanceViewOut);
									}
									// The four fields are joined with the same "~!~" separator
									// that myTokenizer splits on.
									list.add(instanceName+"~!~"+instanceStatus+"~!~"+latestModelApplied+"~!~"+computerName);
								}
							}
						}
					}
				}
				
			}catch(Exception e)
			{
				String out3 = EgInstallInfo.getStackTraceAsString(e);
				logToErrorFile("Error", entity, out3);
			}
			return list;
		}

		/**
		 * Fetches a group's autoscale settings and hands the reply to parseJson10, which writes
		 * the three autoscale tables; an empty reply writes nothing.
		 */
		private void getAutoScalingState(String cmd,String name,String subName) {
			String out1 = "";

			try {
				out1 = connectHttpClientAndExecuteCmd(cmd,subName);
				if((out1 == null)||(out1.length()==0))
					return ;
				out1 = out1.trim() ;
				parseJson10(out1,name,subName);

			} catch(Exception e)
			{
				String out3 = EgInstallInfo.getStackTraceAsString(e);
				logToErrorFile("ERROR", entity, out3);
			}

		}

		/**
		 * Parses each autoscale setting in the reply's "value" array. It keys the results by group
		 * and target resource name and writes whether autoscale is enabled, the total rule count,
		 * per-profile capacities and a readable sentence per rule. Any exception is logged, and
		 * settings already processed keep their table entries.
		 */
		private void parseJson10(String str,String headername,String subName) {
			JsonObject jobject ;
			ArrayList autoScaleDDList = new ArrayList();
			ArrayList autoRulesList = new ArrayList();

			String targetResourceUri = "";

			String isEnabled = "";
			String name = "";
			String minimum = "";
			String maximum = "";
			String defaultCapacity = "";
			String metricName = "";
			String operator = "";
			String threshold = "";
			String timeAggregation = "";
			String direction = "";
			String type = "";
			String value = "";
			String rule = "";

			try
			{

				jobject = getParsedJsonObject(str);
				if((jobject != null)&&(jobject.has("value")))
				{

					JsonArray servicesArray = (JsonArray) jobject.get("value");
					int numOfRecs = servicesArray.size() ;
					for(int i = 0 ; i < numOfRecs ; i++)
					{

						JsonObject jsonob = (JsonObject)servicesArray.get(i);
						if(jsonob != null)
						{
							// Clears every field and starts fresh lists for each setting, so one
							// setting's profiles and rules never land in another setting's
							// entries.
							targetResourceUri = "";
							isEnabled = "";
							name = "";
							minimum = "";
							maximum = "";
							defaultCapacity = "";
							metricName = "";
							operator = "";
							threshold = "";
							timeAggregation = "";
							direction = "";
							type = "";
							value = "";
							rule = "";
							autoScaleDDList = new ArrayList();
							autoRulesList = new ArrayList();

							if(jsonob.has("properties")) {
								JsonObject properties = jsonob.get("properties").getAsJsonObject();
								if(properties.has("targetResourceUri")){
									targetResourceUri = properties.get("targetResourceUri").toString().trim();
									targetResourceUri = replace(targetResourceUri, "\"", "");
								}
								// Keeps only the last path segment of the target:
								// ".../virtualMachineScaleSets/web" gives "web"; a value with no
								// "/" is kept whole, and an empty result skips the setting.
								targetResourceUri = targetResourceUri.substring(targetResourceUri.lastIndexOf("/")+1);
								if(targetResourceUri.length()==0)
									continue;

								if(properties.has("enabled")){
									isEnabled = properties.get("enabled").toString().trim();
									isEnabled = replace(isEnabled, "\"", "");
								}
								// Any value other than true or false, including a missing one, is
								// stored as "false".
								if(!(isEnabled.equalsIgnoreCase("true") || (isEnabled.equalsIgnoreCase("false")))){
									isEnabled = "false";
								}

								// ruleCount is incremented once per rule of every profile.
								int ruleCount =0;
								if(properties.has("profiles")){
									JsonArray profilesArray = (JsonArray) properties.get("profiles");
									if(profilesArray.size()>0)
									{
										int numOfProfileRecs = profilesArray.size();
										for(int k=0;k<numOfProfileRecs;k++)
										{
											JsonObject profilesObj = (JsonObject)profilesArray.get(k);
											if(profilesObj != null)
											{
												if(profilesObj.has("name")){
													name = profilesObj.get("name").toString();
													name = replace(name, "\"", "");

													JsonElement capacity = profilesObj.get("capacity");
													// A profile without a capacity block is skipped
													// entirely: it adds no profile entry and none of its
													// rules count.
													if(capacity == null){
														continue;
													}
													JsonObject capacityObj = capacity.getAsJsonObject();
													minimum = capacityObj.get("minimum").toString();
													minimum = replace(minimum, "\"", "");
													maximum = capacityObj.get("maximum").toString();
													maximum = replace(maximum, "\"", "");
													defaultCapacity = capacityObj.get("default").toString();
													defaultCapacity = replace(defaultCapacity, "\"", "");
												}
												autoScaleDDList.add(name+"~!~"+minimum+"~!~"+maximum+"~!~"+defaultCapacity);
												if(profilesObj.has("rules")){
													JsonArray rulesArray = (JsonArray) profilesObj.get("rules");
													if(rulesArray.size()>0)
													{
														int numOfRulesRecs = rulesArray.size();
														for(int m=0;m<numOfRulesRecs;m++)
														{
															JsonObject rulesObj = (JsonObject)rulesArray.get(m);
															if(rulesObj != null){
																JsonObject metricTriggerObj = rulesObj.get("metricTrigger").getAsJsonObject();
																metricName = metricTriggerObj.get("metricName").toString();
																metricName = replace(metricName, "\"", "");
																operator = metricTriggerObj.get("operator").toString();
																operator = replace(operator, "\"", "");
																threshold = metricTriggerObj.get("threshold").toString();
																threshold = replace(threshold, "\"", "");
																timeAggregation = metricTriggerObj.get("timeAggregation").toString();
																timeAggregation = replace(timeAggregation, "\"", "");
																JsonObject scaleActionObj = rulesObj.get("scaleAction").getAsJsonObject();
																direction = scaleActionObj.get("direction").toString();
																direction = replace(direction, "\"", "");
																type =  scaleActionObj.get("type").toString();
																type = replace(type, "\"", "");
																// Scale-action types become phrases for the sentence
																// below; an unknown type gives an empty phrase
																// rather than stopping the rule.
																if(type.equalsIgnoreCase("ChangeCount"))
																	type = "count by";
																else if(type.equalsIgnoreCase("PercentChangeCount"))
																	type = "count percent by";
																else if(type.equalsIgnoreCase("ExactCount"))
																	type = "count to";
																else
																	type = "";
																value = scaleActionObj.get("value").toString();
																value = replace(value, "\"", "");
																// Example: target "web", aggregation Average, metric
																// "Percentage CPU", operator GreaterThan, threshold
																// 70, direction Increase, type ChangeCount and value
																// 1 give "When web (Average)Percentage CPU
																// GreaterThan 70, then Increase instance count by
																// 1".
																rule = "When "+targetResourceUri+" ("+timeAggregation+")"+metricName+" "+operator+" "+threshold+", then "+direction+" instance "+type+" "+value;
																autoRulesList.add(name+"~!~"+rule);
																ruleCount++;
															}
														}
													}
												}
											}
										}
										// The profile and rule lists are stored only when the
										// profiles array is non-empty; their keys follow the same
										// subscription-prefix rule as computeMeasures.
										if(withoutSubscriptionID)
										{
											autoScaleDDHash.put(headername+":"+targetResourceUri,autoScaleDDList);
										}
										else
										{
											autoScaleDDHash.put(subName+":"+headername+":"+targetResourceUri,autoScaleDDList);
										}
										
										if(withoutSubscriptionID)
										{
											rulesHash.put(headername+":"+targetResourceUri,autoRulesList);
										}
										else
										{
											rulesHash.put(subName+":"+headername+":"+targetResourceUri,autoRulesList);
										}
									}
								}

								// The enabled flag and rule count are written for every setting
								// that reaches this point, even one with no profiles, whose count
								// is then 0.
								if(withoutSubscriptionID)
								{
									autoScaleHash.put(headername+":"+targetResourceUri,new String(isEnabled+"~!~"+ruleCount));
								}
								else
								{
									autoScaleHash.put(subName+":"+headername+":"+targetResourceUri,new String(isEnabled+"~!~"+ruleCount));
								}
			
							}
						}
					}
				} 
			}catch(Exception e)
			{
				String out3 = EgInstallInfo.getStackTraceAsString(e);
				logToErrorFile("ERROR", entity, out3);
			}
			if(isDebugOn)
			{
				System.out.println("[AzrVirSklSetTest] autoScaleDDHash==>"+autoScaleDDHash);
				System.out.println("[AzrVirSklSetTest] rulesHash==>"+rulesHash);
				System.out.println("[AzrVirSklSetTest] autoScaleHash==>"+autoScaleHash);
			}
		}

		/**
		 * Reduces a metrics reply to 19 strings in a fixed order. It returns null when the reply
		 * has no non-empty "value" array, and a metric with no data points stays an empty string.
		 */
		private ArrayList parseJson3(String str) {
			JsonArray entriesArray = null; 
			JsonObject eob = null;
			ArrayList statsList = new ArrayList();
			
			String percentage_CPU = "";
			String networkInBytes = "";
			String networkOutBytes = "";
			String diskReadBytes = "";
			String diskWriteBytes = "";
			String diskReadOperationsPerSec = "";
			String diskWriteOperationsPerSec = "";
			String cpuCreditsRemaining = "";
			String cpuCreditsConsumed = "";
			String dataDiskReadBytesPerSec = "";
			String dataDiskWriteBytesPerSec = "";
			String dataDiskReadOperationsPerSec = "";
			String dataDiskWriteOperationsPerSec = "";
			String dataDiskQueueDepth = "";
			String osDiskReadBytesPerSec = "";
			String osDiskWriteBytesPerSec = "";
			String osDiskReadOperationsPerSec = "";
			String osDiskWriteOperationsPerSec = "";
			String osDiskQueueDepth = "";
			
			try
			{    

				eob = getParsedJsonObject(str);
				if((eob== null) || (!(eob.has("value"))))
				{
					return null;
				}

				entriesArray = (JsonArray) eob.get("value");
				if((entriesArray == null)||(entriesArray.size() == 0))
					return null ;

				int numOfRecs = entriesArray.size() ;
				for(int k = 0 ; k < numOfRecs ; k++)
				{
					JsonObject jsonob = (JsonObject)entriesArray.get(k);

					JsonElement jEleName = null;
					if(jsonob.has("name"))
						jEleName = jsonob.get("name") ;
					if(jEleName == null)
						continue ;
					// Each entry's "name" is an object whose "value" is the metric's display name;
					// the chain below matches on that name.
					JsonObject rsob = jEleName.getAsJsonObject();
					if(rsob == null)
						continue;
					String type = "";
					
					if(rsob.has("value"))
					{
						type = rsob.get("value").toString();
						type = replace(type, "\"", "");

					}
					JsonArray queryCalendarEntries = null;
					if(jsonob.has("data"))
						queryCalendarEntries = (JsonArray) jsonob.get("data") ;
					if((queryCalendarEntries == null)||(queryCalendarEntries.size() == 0))
						continue ;

					int numOfQueryCalRecs = queryCalendarEntries.size() ;
					// Later data points overwrite earlier ones, so the last point in the window
					// wins: averages 10 then 20 give "20".
					for(int dateCount = 0 ; dateCount < numOfQueryCalRecs ; dateCount++)
					{

						JsonObject qrob = (JsonObject)queryCalendarEntries.get(dateCount);
						if(qrob == null)
							continue ;
						String dateTime = "";
						String total = "";
						String average = "";
						
						if(qrob.has("total"))
						{
							total = qrob.get("total").toString();
							total = replace(total, "\"", "");
						}else{
							// A missing total or average becomes "0.0", so a point that has only
							// an average still yields 0.0 for a metric read by total.
							total = "0.0";
						}
						if(qrob.has("average"))
						{
							average = qrob.get("average").toString();
							average = replace(average, "\"", "");
						}else{
							average = "0.0";
						}
						if((total == null)||(total.length()==0)){
							continue;
						}
						// CPU, operations, credits, queue depth and per-second byte rates take the
						// average; network and disk byte counts take the total.
						if(type.equalsIgnoreCase("Percentage CPU")){
							percentage_CPU = average;
						}else if(type.equalsIgnoreCase("Network In")){
							networkInBytes = total;
						}else if(type.equalsIgnoreCase("Network Out")){
							networkOutBytes = total;
						}else if(type.equalsIgnoreCase("Disk Read Bytes")){
							diskReadBytes = total;
						}else if(type.equalsIgnoreCase("Disk Write Bytes")){
							diskWriteBytes = total;
						}else if(type.equalsIgnoreCase("Disk Read Operations/Sec")){
							diskReadOperationsPerSec = average;
						}else if(type.equalsIgnoreCase("Disk Write Operations/Sec")){
							diskWriteOperationsPerSec = average;
						}else if(type.equalsIgnoreCase("CPU Credits Remaining")){
							cpuCreditsRemaining = average;
						}else if(type.equalsIgnoreCase("CPU Credits Consumed")){
							cpuCreditsConsumed = average;
						}else if(type.equalsIgnoreCase("Data Disk Read Bytes/sec")){
							dataDiskReadBytesPerSec = average;
						}else if(type.equalsIgnoreCase("Data Disk Write Bytes/sec")){
							dataDiskWriteBytesPerSec = average;
						}else if(type.equalsIgnoreCase("Data Disk Read Operations/Sec")){
							dataDiskReadOperationsPerSec = average;
						}else if(type.equalsIgnoreCase("Data Disk Write Operations/Sec")){
							dataDiskWriteOperationsPerSec = average;
						}else if(type.equalsIgnoreCase("Data Disk Queue Depth")){
							dataDiskQueueDepth = average;
						}else if(type.equalsIgnoreCase("OS Disk Read Bytes/sec")){
							osDiskReadBytesPerSec = average;
						}else if(type.equalsIgnoreCase("OS Disk Write Bytes/sec")){
							osDiskWriteBytesPerSec = average;
						}else if(type.equalsIgnoreCase("OS Disk Read Operations/Sec")){
							osDiskReadOperationsPerSec = average;
						}else if(type.equalsIgnoreCase("OS Disk Write Operations/Sec")){
							osDiskWriteOperationsPerSec = average;
						}else if(type.equalsIgnoreCase("OS Disk Queue Depth")){
							osDiskQueueDepth = average;
						}

					}
				}
				// This order must match the indexes 0 to 18 read in computeMeasures; adding or
				// moving a metric means changing both.
				statsList.add(percentage_CPU);
				statsList.add(networkInBytes);
				statsList.add(networkOutBytes);
				statsList.add(diskReadBytes);
				statsList.add(diskWriteBytes);
				statsList.add(diskReadOperationsPerSec);
				statsList.add(diskWriteOperationsPerSec);
				statsList.add(cpuCreditsRemaining);
				statsList.add(cpuCreditsConsumed);
				statsList.add(dataDiskReadBytesPerSec);
				statsList.add(dataDiskWriteBytesPerSec);
				statsList.add(dataDiskReadOperationsPerSec);
				statsList.add(dataDiskWriteOperationsPerSec);
				statsList.add(dataDiskQueueDepth);
				statsList.add(osDiskReadBytesPerSec);
				statsList.add(osDiskWriteBytesPerSec);
				statsList.add(osDiskReadOperationsPerSec);
				statsList.add(osDiskWriteOperationsPerSec);
				statsList.add(osDiskQueueDepth);

			}catch (Exception e) {
				e.printStackTrace();

				String out3 = EgInstallInfo.getStackTraceAsString(e);
				logToErrorFile(entity, "Error",out3);

			}
			if(isDebugOn)
				System.out.println("["+entity+"]srvcMetricList-->"+statsList);
			return statsList ;

		}

		/**
		 * Builds the URL-encoded metric filter for the window from seven to two minutes before
		 * now, in UTC, at a five-minute grain with both Average and Total aggregations. On an
		 * exception it returns an empty string.
		 */
		private String getFilter() {
			String str = "";
			try{
				Date dt=new Date();
				TimeZone tz = TimeZone.getTimeZone("UTC");
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"); // Quoted "Z" to indicate UTC, no timezone offset
				df.setTimeZone(tz);
				Calendar today = Calendar.getInstance(tz);
				// At 10:00:00 UTC the window runs from 09:53:00.000Z to 09:58:00.000Z.
				today.add(Calendar.MINUTE, -2);
				String nowAsISO = df.format(today.getTime());
				Calendar minusSevenMin = Calendar.getInstance(tz);
				minusSevenMin.add(Calendar.MINUTE, -7); 
				String sevenBackAsISO = df.format(minusSevenMin.getTime());
				// The metric names here must match the names that parseJson3 compares against, or
				// those values stay empty.
				String filter1 = "(name.value eq 'Percentage CPU' or name.value eq 'Network In' or name.value eq 'Network Out' or name.value eq 'Disk Read Bytes' or name.value eq 'Disk Write Bytes' or name.value eq 'Disk Read Operations/Sec' or name.value eq 'Disk Write Operations/Sec' or name.value eq 'CPU Credits Remaining' or name.value eq 'CPU Credits Consumed' or name.value eq 'Data Disk Read Bytes/sec' or name.value eq 'Data Disk Write Bytes/sec' or name.value eq 'Data Disk Read Operations/Sec' or name.value eq 'Data Disk Write Operations/Sec' or name.value eq 'Data Disk Queue Depth' or name.value eq 'OS Disk Read Bytes/sec' or name.value eq 'OS Disk Write Bytes/sec' or name.value eq 'OS Disk Read Operations/Sec' or name.value eq 'OS Disk Write Operations/Sec' or name.value eq 'OS Disk Queue Depth') and (aggregationType eq 'Average' or aggregationType eq 'Total' ) and timeGrain eq duration'PT5M' and startTime eq "+sevenBackAsISO+" and endTime eq "+nowAsISO;
				
				// Encoding is required because the filter has spaces, quotes and slashes and is
				// appended directly after "$filter=".
				str = URLEncoder.encode(filter1, "UTF-8");
			}catch (Exception e) {
				e.printStackTrace();

				String out3 = EgInstallInfo.getStackTraceAsString(e);
				logToErrorFile(entity, "Error",out3);

			}
			if(isDebugOn)
				System.out.println("["+entity+"]filter-->"+str);
			return str;
		}

		/**
		 * Turns each page of a scale-set listing into one record per scale set,
		 * "name~!~location~!~skuName~!~skuCapacity~!~provisioningState", with missing fields left
		 * empty. On an exception it returns the records built so far.
		 */
		private ArrayList parseJsonOut0(String str){
			ArrayList sklListArr = new ArrayList();
			try{    
				ArrayList pageList = collectPaginatedData(str,"ARM");
				int numOfPages = pageList.size();
				for(int page = 0 ; page < numOfPages ; page++) {
					String pageData = (String) pageList.get(page);
					if((pageData == null)||(pageData.trim().length()==0))
						continue;
					JsonObject eob = getParsedJsonObject(pageData.trim());
					if(eob == null)
						continue;
				
					JsonArray queryCalendarEntries = (JsonArray) eob.get("value") ;
					if((queryCalendarEntries == null)||(queryCalendarEntries.size() == 0))
						continue;

					int numOfQueryCalRecs = queryCalendarEntries.size() ;
					for(int dateCount = 0 ; dateCount < numOfQueryCalRecs ; dateCount++) {
						JsonObject jsonob = (JsonObject)queryCalendarEntries.get(dateCount);

						// Entries without an "id" are skipped before any field is read.
						if(( jsonob == null)|| (!(jsonob.has("id"))))
						{
							continue;
						}

						String skltId = "";
						String location   = "";
						String sku_name = "";
						String sku_capacity = "";
						String provisioningState = "";
						String skltPartId = "";
						String partScheme = "";
						String tenantId = "";
						String resourceGroupName ="";
						String objectId = "";

						if(jsonob.has("name"))
							skltId = jsonob.get("name").toString();
						skltId = replace(skltId, "\"", "");

						if(jsonob.has("location"))
							location = jsonob.get("location").toString();
						location = replace(location, "\"", "");
						// A scale set without a name is dropped, because the name becomes part of
						// the measure key and the metric path.
						if((skltId == null)||(skltId.length()==0)){
							continue;
						}
						if(jsonob.has("sku")){
							JsonObject sku = jsonob.get("sku").getAsJsonObject();
							if(sku.has("name"))
								sku_name = sku.get("name").toString();
							sku_name = replace(sku_name, "\"", "");
							if(sku.has("capacity"))
								sku_capacity = sku.get("capacity").toString();
							sku_capacity = replace(sku_capacity, "\"", "");
						}
						if(jsonob.has("properties")){
							JsonObject properties =   jsonob.get("properties").getAsJsonObject();
							if(properties.has("provisioningState"))
								provisioningState = properties.get("provisioningState").toString();
							provisioningState = replace(provisioningState, "\"", "");
						}
						sklListArr.add(skltId+"~!~"+location+"~!~"+sku_name+"~!~"+sku_capacity+"~!~"+provisioningState);
					}
				}
			}catch(Exception e)
			{
				String out3 = EgInstallInfo.getStackTraceAsString(e);
				logToErrorFile("ERROR", entity, out3);
			}
			if(isDebugOn)
			    System.out.println("["+entity+"] parseJsonOut0 list: "+sklListArr);
			return sklListArr; 

		}

		/**
		 * Splits on the literal separator, not a regular expression, and trims each token:
		 * "a~!~b~!~" gives "a", "b" and "". Null or empty input gives an empty list.
		 */
		@Override
		public ArrayList myTokenizer(String input , String splitRegex){

			if((input == null)||(input.length()==0))
				return new ArrayList() ;

			ArrayList tokens = new ArrayList() ;

			String tmpStr = null ;	
			int ln = 0 ;
			int le = 0 ;
			try
			{
				tmpStr = input ;
				ln = tmpStr.indexOf(splitRegex);
				while(ln >= 0)
				{
					tokens.add(tmpStr.substring(le,ln).trim()) ;
					le = ln+splitRegex.length() ;
					ln = tmpStr.indexOf(splitRegex,le);
				} 
				if(tmpStr != null)
				{
					// The text after the last separator is always added, so n separators always
					// yield n+1 tokens.
					tokens.add(tmpStr.substring(le).trim()) ;
				} 
			}catch(Exception e){
				String out3 = EgInstallInfo.getStackTraceAsString(e);
				System.err.println("[CtxXcXAEuemTest_DD] error message ->"+out3) ;

		}


		return tokens ;	

	}

	/**
	 * Parses a metric string: null or blank gives 0, and text that still fails to parse after the
	 * separator swaps below gives -5.
	 */
	public double getDoubleValue(String v)	
	{
	double d = -5 ;
	if((v== null)||(v.trim().length()==0))
		return 0;
	try
	{
		d = Double.parseDouble(v);
	}catch(Exception e)
	{
		// A comma decimal such as "12,5" is retried as "12.5", giving 12.5.
		if(v.indexOf(",")>=0)
		{
			v = v.replace(',','.');
			try
			{
				d = Double.parseDouble(v);
			}catch(Exception e1)
			{
				e1.printStackTrace();
			}
	
		}else
		{
			// Without a comma, each dot is replaced by a comma and the result is parsed again.
			v = v.replace('.',',');
			try
			{
				d = Double.parseDouble(v);
			}catch(Exception e1)
			{
				e1.printStackTrace();
			}
		}
	}
	return d;
}

/**
 * Runs one collection from the command-line arguments with an empty service table.
 */
public static void main(String[] args) {

		AzrVirSklSetTest objAzrVirSklSetTest = new AzrVirSklSetTest(args);
		objAzrVirSklSetTest.computeMeasures(new Hashtable());

	}
}
