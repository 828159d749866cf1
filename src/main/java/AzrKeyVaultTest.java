/*
 * Collects Key Vault metrics from the Azure Resource Manager REST API for each subscription and
 * resource group that the base class reports. Each vault becomes one row of seventeen numbers plus
 * a detail string. computeMeasures drives the flow: parseJsonOut0 lists the vaults, getFilter and
 * parseJson3 fetch three totals, and getDimnsnMetrics asks for per-dimension breakdowns, parsed by
 * parseJson6 or parseJson7. parseJson3 rewrites the shared InsightmetricList, and that list
 * decides which breakdown queries follow, so the two calls must keep this order. Records pass
 * between steps as strings joined by "~!~", and a number that cannot be read becomes -5.0.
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
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Depends on inherited state that getAuthendication and collectCommonData fill in:
 * subscriptionIDTable, subscriptionAndServiceHash, reportingName, entity, isDebugOn and
 * withoutSubscriptionID. Every REST path built here is relative and goes to
 * connectHttpClientAndExecuteCmd together with the subscription ID.
 */
public class AzrKeyVaultTest extends  AzureARMTestBase{
		/**
		 * Maps each vault key ("subID:group:vault", or "group:vault") to its seven-field detail
		 * string. It is replaced with an empty table at the start of every computeMeasures.
		 */
		public Hashtable ddHash = new Hashtable();
		/**
		 * Holds three entries per vault key, suffixed ":success", ":failure" and ":other", each a
		 * list of "code~!~count" records. Only freeTest empties it, so keys of vaults that no
		 * longer appear stay from earlier runs until then.
		 */
		public Hashtable operationHash = new Hashtable();
		/**
		 * Names of the metrics for which the last parseJson3 call found data points.
		 * getDimnsnMetrics receives this list and issues one breakdown query per name.
		 */
		ArrayList InsightmetricList = new ArrayList();

		public AzrKeyVaultTest(String[] args) {
			super(args);
			setMeasureCount(measureCount);
			isNewDynamicInfoTest = true;
		}
		@Override
		public void freeTest() {
			ddHash = new Hashtable();
			operationHash = new Hashtable();
		}

		/**
		 * Walks subscriptions, then the Key Vault resource groups within each, then the vaults
		 * within each group. For every vault it adds one seventeen-value measure row and a detail
		 * string. The paramHashtable argument is not read. One try block covers the whole walk, so
		 * an exception stops the remaining vaults for this run. Rows already added through
		 * addNewMeasure stay, and the exception goes to the error log.
		 */
		public void computeMeasures(Hashtable paramHashtable) {
			// Emptied so that a vault whose metric call returns nothing, and so never reaches
			// parseJson3, gets no breakdown queries. This holds only for the first vault of a run;
			// later vaults reuse whatever the previous parseJson3 call left.
			InsightmetricList = new ArrayList();
			ddHash = new Hashtable();
			try {
				// Authentication runs first, then collectCommonData fills the two tables tested on
				// the next line; nothing below works if either table is null or empty.
				getAuthendication();
				collectCommonData();
				if(subscriptionIDTable != null && subscriptionIDTable.size()!= 0 && subscriptionAndServiceHash != null && subscriptionAndServiceHash.size()!=0){

					// Despite its name, each entry of groupList is used as a subscription ID. Both
					// the lookup key and the HTTP calls are built from it.
					ArrayList groupList = (ArrayList)subscriptionIDTable.get(reportingName);

					if ((groupList != null) && (groupList.size() != 0))
					{
						for(int i = 0, n = groupList.size(); i <n;i++)
						{
							String groupName = (String)groupList.get(i);
							if(groupName != null && groupName.trim().length() != 0){
								groupName = groupName.trim();
								String subID = groupName;
								// Services per subscription are keyed as "subID:reportingName",
								// for example "1234:prod". A subscription without such an entry is
								// skipped silently.
								if(subscriptionAndServiceHash.containsKey(subID+":"+reportingName)){

									Hashtable ALLServiceHash = (Hashtable)subscriptionAndServiceHash.get(subID+":"+reportingName);
									if((ALLServiceHash != null) && (ALLServiceHash.size() != 0) && ALLServiceHash.containsKey("Microsoft.KeyVault"))
									{
										// The entries under "Microsoft.KeyVault" are placed into
										// the "resourcegroups/" segment of the path, so each one
										// names a resource group that holds vaults.
										ArrayList namesaceList  = (ArrayList)ALLServiceHash.get("Microsoft.KeyVault");
										if ((namesaceList != null) && (namesaceList.size() != 0)) {
											for (int j = 0, m = namesaceList.size(); j < m; j ++) {
												String rName = (String)namesaceList.get(j);

												if(rName != null && rName.trim().length() != 0){
													rName = rName.trim();

													// Lists all vaults in one resource group.
													// parseJsonOut0 hands the raw output to
													// collectPaginatedData, so results spread across
													// several pages are gathered there.
													String serviceCmd = "resourcegroups/"+rName+"/providers/Microsoft.KeyVault/vaults?api-version=2016-10-01";
													String keyVtltOut = connectHttpClientAndExecuteCmd(serviceCmd,subID);
													if(keyVtltOut != null && keyVtltOut.length() != 0){
														keyVtltOut = keyVtltOut.trim();
														ArrayList keyVltDataList = parseJsonOut0(keyVtltOut);
														if(isDebugOn){
															System.out.println("["+entity+"] keyVltDataList-->"+keyVltDataList);
														}

														// Each entry is one nine-field "~!~" record in the
														// order that parseJsonOut0 writes: name, location,
														// SKU family, SKU name, provisioning state, vault
														// URI and the three enabledFor flags.
														if ((keyVltDataList != null) && (keyVltDataList.size() != 0)) {
															String rrData = null;

															for (int k = 0, q = keyVltDataList.size(); k < q; k ++) {

																rrData = (String)keyVltDataList.get(k);

																if(rrData != null && rrData.length()!= 0){
																	rrData = rrData.trim();

																	// -5.0 marks a metric that got no value, because no
																	// data came back or the text did not parse. The
																	// three status sums below start at 0.0 because they
																	// only accumulate.
																	double hitValue  = -5.0D;
																	double latency  = -5.0D;
																	double resultValue  = -5.0D;
																	double secret  = -5.0D;
																	double vaultValue  = -5.0D;
																	double key  = -5.0D;
																	double certificate  = -5.0D;
																	double auxiliry  = -5.0D;

																	double secretValue  = -5.0D;
																	double vaultValueAPI  = -5.0D;
																	double keyValue  = -5.0D;
																	double certificateValue  = -5.0D;
																	double auxiliaryValue  = -5.0D;

																	double success  = 0.0D;
																	double failure  = 0.0D;
																	double other  = 0.0D;

																	// Splits on the exact three-character sequence and
																	// trims each piece. A record with empty fields still
																	// yields nine entries, so the size check below only
																	// rejects malformed strings.
																	ArrayList keyVaultList = myTokenizer(rrData, "~!~");
																	if ((keyVaultList != null) && (keyVaultList.size() >= 9))
																	{
																		if(isDebugOn){
																			System.out.println("["+entity+"]keyVaultList" + keyVaultList);
																		}
																		String nName = (String)keyVaultList.get(0);
																		String location = (String)keyVaultList.get(1);
																		String skuFamily = (String)keyVaultList.get(2);
																		String skuName = (String)keyVaultList.get(3);
																		String provState = (String)keyVaultList.get(4);
																		String vaultUri = (String)keyVaultList.get(5);
																		String enabledDeploy = (String)keyVaultList.get(6);
																		String enabledDiskEncryp = (String)keyVaultList.get(7);
																		String enabledTemplateDeploy = (String)keyVaultList.get(8);

																		if((nName != null ) && (nName.trim().length() != 0))
																		{
																			// For subscription "s1", group "rg1" and vault
																			// "kv1", the key is "s1:rg1:kv1", or "rg1:kv1" when
																			// withoutSubscriptionID is set. The same key indexes
																			// the measure row, ddHash and operationHash.
																			String keyID = subID+":"+rName + ":" + nName;

																			if(withoutSubscriptionID){
																				keyID = rName + ":" + nName;
																			}

																			// getFilter returns an already URL-encoded OData
																			// filter, so it is appended after "$filter=" without
																			// further encoding. It returns an empty string if
																			// building it threw.
																			String filterData = getFilter();
																			filterData = filterData.trim();
																			String serviceCmd2 = "resourcegroups/"+rName+"/providers/Microsoft.KeyVault/vaults/"+nName+"/providers/microsoft.insights/metrics?api-version=2016-09-01&$filter="+filterData;
																			if(isDebugOn){
																				System.out.println("["+entity+"]out cmd2-->"+serviceCmd2);
																				System.out.println("["+entity+"]Filter Command starts-->"+new Date());
																			}
																			String keyVltMetricOut = connectHttpClientAndExecuteCmd(serviceCmd2,subID);

																			if(isDebugOn){
																				System.out.println("["+entity+"]Filter Command ends-->"+new Date());
																			}

																			ArrayList keyVltMetricList = null;
																			if(isDebugOn){
																				System.out.println("["+entity+"]out keyVltMetricOutput-->"+keyVltMetricOut);
																			}
																			if(keyVltMetricOut != null && keyVltMetricOut.length() > 0){
																				// Besides returning [hit count, highest average
																				// latency, result count], this call replaces
																				// InsightmetricList. The dimension query below
																				// depends on that list.
																				keyVltMetricList = parseJson3(keyVltMetricOut);
																				if(isDebugOn){
																					System.out.println("["+entity+"]out keyVltMetricList-->"+keyVltMetricList);
																				}
																			}
																			// A null result (no "value" array) or an empty list
																			// (parse error) leaves all three totals at -5.0.
																			if ((keyVltMetricList != null) && (keyVltMetricList.size() >= 3)) {
																				String strAv = (String)keyVltMetricList.get(0);
																				hitValue = getDoubleValue(strAv);
																				String strlcy = (String)keyVltMetricList.get(1);
																				latency = getDoubleValue(strlcy);
																				String strRes = (String)keyVltMetricList.get(2);
																				resultValue = getDoubleValue(strRes);
																			}

																			ArrayList successList = new ArrayList();
																			ArrayList failureList = new ArrayList();
																			ArrayList otherList = new ArrayList();
																			// Must run after parseJson3 because it issues
																			// queries only for the metric names collected there.
																			// It returns an empty table when that list is empty.
																			Hashtable dimensionHash = getDimnsnMetrics(subID,rName,nName,InsightmetricList);
																			if(isDebugOn){
																				System.out.println("["+entity+"]dimensionHash -->"+dimensionHash);
																			}
																			if(dimensionHash != null && dimensionHash.size() > 0){
																				Enumeration keys = dimensionHash.keys();

																				while(keys.hasMoreElements()){
																					String metricValue = (String)keys.nextElement();
																					if(isDebugOn){
																						System.out.println("["+entity+"]metricValue -->"+metricValue);
																					}
																					if(metricValue != null && metricValue.trim().length() != 0){
																						ArrayList dimensionData = (ArrayList)dimensionHash.get(metricValue);
																						if(dimensionData != null && dimensionData.size() != 0){
																							// ServiceApiHit and ServiceApiLatency each arrive as
																							// five strings ordered secret, vault, key,
																							// certificate, auxiliary, as parseJson6 builds them.
																							// A dimension missing from the response is "" and
																							// becomes -5.0.
																							if(metricValue.equalsIgnoreCase("ServiceApiHit")){
																								if(dimensionData.size()>=5){
																									String secretStr = (String)dimensionData.get(0);
																									secret = getDoubleValue(secretStr);
																									secretStr = (String)dimensionData.get(1);
																									vaultValue = getDoubleValue(secretStr);
																									secretStr = (String)dimensionData.get(2);
																									key = getDoubleValue(secretStr);
																									secretStr = (String)dimensionData.get(3);
																									certificate = getDoubleValue(secretStr);
																									secretStr = (String)dimensionData.get(4);
																									auxiliry = getDoubleValue(secretStr);
																								}
																							}
																							else if(metricValue.equalsIgnoreCase("ServiceApiLatency")){
																								// Same five-slot order as above, but these values
																								// are average latencies, not counts.
																								if(dimensionData.size()>=5){
																									String secretStr = (String)dimensionData.get(0);
																									secretValue = getDoubleValue(secretStr);
																									secretStr = (String)dimensionData.get(1);
																									vaultValueAPI = getDoubleValue(secretStr);
																									secretStr = (String)dimensionData.get(2);
																									keyValue = getDoubleValue(secretStr);
																									secretStr = (String)dimensionData.get(3);
																									certificateValue = getDoubleValue(secretStr);
																									secretStr = (String)dimensionData.get(4);
																									auxiliaryValue = getDoubleValue(secretStr);
																								}
																							}
																							else if(metricValue.equalsIgnoreCase("ServiceApiResult"))
																							{

																								// For ServiceApiResult, each entry is a
																								// "statusCode~!~count" string from parseJson7. The
																								// counts are summed into success, failure or other
																								// according to the first digit of the code.
																								double statusCode = 0.0D;

																								if((dimensionData != null) && (dimensionData.size() > 0))
																								{
																									for(int p = 0, u = dimensionData.size(); p < u; p ++)
																									{
																										String strdata = (String)dimensionData.get(p);
																										if((strdata != null) && (strdata.trim().length() != 0)){
																											// StringTokenizer treats "~!~" as a set of delimiter
																											// characters, not a sequence. "200~!~14" therefore
																											// yields "200" and "14", but any '~' or '!' inside a
																											// value would split it further.
																											StringTokenizer st = new StringTokenizer(strdata,"~!~");
																											if(st.countTokens()>= 2){
																												String resultCode = st.nextToken().trim();
																												String resultVal = st.nextToken().trim();

																												if(resultVal != null)
																												{
																													statusCode = getDoubleValue(resultVal);
																													// getDoubleValue returns -5.0 for unreadable text.
																													// Clamping to zero keeps that sentinel from lowering
																													// a sum. For example, "200~!~abc" adds 0 rather than
																													// -5 to success.
																													if(statusCode < 0.0D){
																														statusCode = 0.0D;
																													}
																												}

																												// 2xx counts as success, 4xx/5xx as failure
																												if((resultCode != null) && (resultCode.startsWith("2")))
																												{
																													success += statusCode;
																													successList.add(strdata);
																												}
																												else if((resultCode != null) && ((resultCode.startsWith("4")) || (resultCode.startsWith("5"))))
																												{
																													failure += statusCode;
																													failureList.add(strdata);
																												}
																												else
																												{
																													other += statusCode;
																													otherList.add(strdata);
																												}
																											}
																										}
																									}
																								}
																							}
																						}
																					}
																				}
																			}

																			// Encodes the provisioning state, compared
																			// case-insensitively: Succeeded 1, Updating 2, Error
																			// 3. Any other or empty state stays 0.
																			double jwtValue = 0.0D;
																			if((provState != null) && provState.equalsIgnoreCase("Succeeded")){
																				jwtValue = 1.0D;

																			}else if((provState != null) && provState.equalsIgnoreCase("Updating")){
																				jwtValue = 2.0D;

																			}else if((provState != null) && provState.equalsIgnoreCase("Error")){
																				jwtValue = 3.0D;

																			}

																			// The vault name is left out because it is already
																			// part of the key. Fields cannot be null here, since
																			// parseJsonOut0 defaults each one to "" and
																			// myTokenizer returns trimmed strings.
																			String ddStr = location.trim() + "~!~" + skuFamily.trim()  + "~!~" + skuName.trim() + "~!~" + vaultUri.trim()  + "~!~" + enabledDeploy.trim() + "~!~" + enabledDiskEncryp.trim() + "~!~" + enabledTemplateDeploy.trim();

																			if(isDebugOn){
																				System.out.println("["+entity+"]ddStr -->"+ddStr);
																			}

																			// Written on every vault visit, even with empty
																			// lists, so each key always has all three suffixes
																			// after a run.
																			operationHash.put(keyID+":success", successList);
																			operationHash.put(keyID+":failure", failureList);
																			operationHash.put(keyID+":other", otherList);

																			if(isDebugOn){
																				System.out.println("["+entity+"]operationHash -->"+operationHash);
																				System.out.println("["+entity+"]successList -->"+successList);
																				System.out.println("["+entity+"]failureList -->"+failureList);
																				System.out.println("["+entity+"]otherList -->"+otherList);
																			}

																			// The position of each value is the measure order
																			// handed to addNewMeasure: state, three totals, five
																			// hit counts, five latencies, then success, failure
																			// and other. Reordering these adds shifts every
																			// measure.
																			ArrayList measureList3 = new ArrayList();

																			measureList3.add(new Double(jwtValue));
																			measureList3.add(new Double(hitValue));
																			measureList3.add(new Double(latency));
																			measureList3.add(new Double(resultValue));
																			measureList3.add(new Double(secret));
																			measureList3.add(new Double(vaultValue));
																			measureList3.add(new Double(key));
																			measureList3.add(new Double(certificate));
																			measureList3.add(new Double(auxiliry));
																			measureList3.add(new Double(secretValue));
																			measureList3.add(new Double(vaultValueAPI));
																			measureList3.add(new Double(keyValue));
																			measureList3.add(new Double(certificateValue));
																			measureList3.add(new Double(auxiliaryValue));
																			measureList3.add(new Double(success));
																			measureList3.add(new Double(failure));
																			measureList3.add(new Double(other));

																			if(isDebugOn){
																				System.out.println("["+entity+"]keyInfo -->"+keyID+" measureList-->" + measureList3);
																			}
																			addNewMeasure(keyID, measureList3);

																			// The detail string is stored only after the measure
																			// row is added, under the same key.
																			ddHash.put(keyID, ddStr);
																			if(isDebugOn){
																				System.out.println("["+entity+"]ddHash -->"+ddHash);
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}

						// Printed once per run, and only when the reporting name has
						// subscriptions. numAPICall and APIProcessTime are inherited counters.
						System.out.println("[" + this.entity + "]  total API calles for this test =>" + this.numAPICall + " and total execution time =>" + this.APIProcessTime + " Seconds");
					}
				}
			}
			catch (Exception err) {
				// Any failure in the walk above ends up here and is logged with its full stack
				// trace under this test's entity.
				String errMsg = EgInstallInfo.getStackTraceAsString(err);
				logToErrorFile(this.entity, "Error", errMsg);
			}
		}

	/**
	 * Issues one metrics query per name in dimensnList for the vault aName in group rName. It
	 * returns a table from metric name to the parsed list. ServiceApiResult is broken down by
	 * StatusCode and parsed by parseJson7; every other name is broken down by ActivityType and
	 * parsed by parseJson6. On an exception, the entries gathered so far are returned.
	 */
	private Hashtable getDimnsnMetrics(String subID,String rName,String aName,ArrayList dimensnList) {

		String execCmd = "";
		Hashtable dimensionHash = new Hashtable();

		 try {

			 // An empty name list means parseJson3 found no metric with data, so no breakdown
			 // queries are sent.
			 if((dimensnList == null) || (dimensnList.size() == 0)){
				 return new Hashtable();
			 }

			 String dimensnName = null;

			 int size2 = dimensnList.size();
			 Date date = new Date();
			 TimeZone gmtTime = TimeZone.getTimeZone("UTC");
			 SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	         sf.setTimeZone(gmtTime);

	         // The window ends two minutes ago and starts seven minutes ago, in UTC. At
	         // 10:00:00.000Z that gives start 09:53:00.000Z and end 09:58:00.000Z, one full PT5M
	         // interval. It is computed once and shared by every query in this call.
	         Calendar oCalendar = Calendar.getInstance(gmtTime);
            oCalendar.add(Calendar.MINUTE, -2);
             String endTimeStamp = sf.format(oCalendar.getTime());

            Calendar oCalendar1 = Calendar.getInstance(gmtTime);
            oCalendar1.add(Calendar.MINUTE, -7);
            String st = sf.format(oCalendar1.getTime());

         String dimensnFilter = "ActivityType";
         boolean apiParse = false;
         for (int j = 0; j < size2; j ++){
        	 dimensnName = (String)dimensnList.get(j);
        	 // ServiceApiResult is split by StatusCode, the other metrics by ActivityType
        	 dimensnFilter = "ActivityType";
        	 // Both values are reset on every pass so that a ServiceApiResult entry does not carry
        	 // the StatusCode filter into the next name.
        	 apiParse = false;
        	 if ((dimensnName != null) && (dimensnName.trim().length() != 0))
        	 {
        		 dimensnName = dimensnName.trim();
        		 if(dimensnName.equalsIgnoreCase("ServiceApiResult")){

        			 apiParse = true;
        			 dimensnFilter = "StatusCode";
        		 }
        		 // The timespan, interval and aggregation are passed as separate query parameters
        		 // rather than inside an OData filter. The "eq '*'" filter asks for one time
        		 // series per value of the chosen dimension.
        		 execCmd = "resourcegroups/"+rName+"/providers/Microsoft.KeyVault/vaults/"+aName+"/providers/microsoft.insights/metrics?metric="+dimensnName+"&timespan="+st+"/"+endTimeStamp+"&interval=PT5M&aggregation=Average,count,Maximum&$filter="+dimensnFilter+" eq '*'&api-version=2017-05-01-preview";

			if(isDebugOn){
				System.out.println("["+entity+"] dimnsionCmd-->"+execCmd);
		}
			String dimnsnJson = connectHttpClientAndExecuteCmd(execCmd,subID);
			ArrayList dmnsnMetricList =  null;

			// An empty response stores nothing under this name, so computeMeasures sees no entry
			// for it. An unparseable or empty parse stores an empty list instead; both leave that
			// metric's values at their defaults.
			if((dimnsnJson != null) && (dimnsnJson.length() > 0)){
				if(apiParse){
				 dmnsnMetricList = parseJson7(dimnsnJson);
				}else{
				 dmnsnMetricList = parseJson6(dimnsnJson,dimensnName);
				}

				// The parsers return null when the response has no "value" array or when a series
				// lacks data points, and that case is normalised to an empty list here.
				if((dmnsnMetricList == null) || (dmnsnMetricList.size()== 0)){

					dimensionHash.put(dimensnName,new ArrayList());
					continue;
				}
				if(isDebugOn){
					System.out.println("["+entity+"]out dimnsnMetricList-->"+dmnsnMetricList);
				}
				dimensionHash.put(dimensnName,dmnsnMetricList);

			}
        	}
         }

		}catch (Exception e) {

			String errMsg =  EgInstallInfo.getStackTraceAsString(e);
			 logToErrorFile("ERROR",entity, errMsg);
		}

		// Keys are trimmed metric names. computeMeasures matches them case-insensitively against
		// the three metric names.
		return dimensionHash;
	}

	/**
	 * Parses the filtered metrics response into exactly three strings: the ServiceApiHit count,
	 * the highest ServiceApiLatency average, and the ServiceApiResult count. It returns null when
	 * "value" is missing or empty. On an exception it returns an empty list, which the caller's
	 * size check rejects.
	 */
	private ArrayList parseJson3(String output)
	 {
			// Reset before parsing, so the list afterwards holds only metric names from this
			// response that had at least one data point.
			InsightmetricList = new ArrayList();

			ArrayList keyVaultList = new ArrayList();
		 try {
	                String srData1 = "";
	                String srDdata2 = "";
	                String srData3 = "";
	                String srData4 = "";
	                String strVal = "";
	                String strLcy = "";
	                String strRes = "";

	            JsonElement je = getParsedJsonObject(output);
	            JsonObject jsonObject = (JsonObject)je;
	            JsonArray lArray = (JsonArray) jsonObject.get("value");

	            // The list has already been emptied at this point, so a null return also means no
	            // breakdown queries for this vault.
	            if ((lArray == null) || (lArray.size() == 0)) {
	                return null;
	            }
	            int size = lArray.size();

				JsonObject jPrimitive = null;
	            JsonElement jElement = null;

	            for (int i = 0; i < size; ++i) {
	            	jPrimitive = (JsonObject)lArray.get(i);
	            	jElement = null;
	            	if(jPrimitive.has("name")) {
	            		jElement =  jPrimitive.get("name");
	            	}
	                if (jElement != null) {
	                    JsonObject ltJson = jElement.getAsJsonObject();
	                    if (ltJson != null) {
	                        srData1 = "";

	                        // The metric name sits under "name"."value". The JSON text keeps its
	                        // quotes, so replace strips them: "\"ServiceApiHit\"" becomes
	                        // ServiceApiHit.
	                        if(ltJson.has("value")) {
	                        	srData1 = ltJson.get("value").toString();
	                        	String replace = "\"";
	                        	String rplcm = "";
	                        	srData1 = replace(srData1,replace,rplcm);
	                        }
	                        JsonArray dArray = null;
	                        if (jPrimitive.has("data")) {
	                        	dArray = (JsonArray)jPrimitive.get("data");
	                        }
	                        if ((dArray != null) && (dArray.size() != 0)) {
	                            int size2 = dArray.size();

	                            for (int j = 0; j < size2; ++j) {
	                            	JsonObject dArrayJPrimitive = (JsonObject)dArray.get(j);
	                                if (dArrayJPrimitive != null) {
	                                    srData4 = "";
	                                    srDdata2 = "";
	                                    srData3 = "";

	                                    String mQuery = "";

	                                    // Missing count, maximum or average fields default to
	                                    // "0.0" rather than being skipped. A point with no
	                                    // aggregates therefore still overwrites earlier values.
	                                    if(dArrayJPrimitive.has("count")) {
	                                    	srData4 =  dArrayJPrimitive.get("count").toString();
	                                    	String replace21 = "\"";
	                                    	mQuery = "";
	                                    	srData4 = replace(srData4,replace21,mQuery);
	                                    }else{
	                                    	srData4 = "0.0";
	                                    }
	                                    if(dArrayJPrimitive.has("maximum")) {
	                                    	srDdata2 =  dArrayJPrimitive.get("maximum").toString();
	                                    	String replace21 = "\"";
	                                    	mQuery = "";
	                                    	srDdata2 = replace(srDdata2,replace21,mQuery);
	                                    }else {
	                                    	srDdata2 = "0.0";
	                                    }

	                                    if(dArrayJPrimitive.has("average")) {
	                                    	srData3 =  dArrayJPrimitive.get("average").toString();
	                                    	String replace21 = "\"";
	                                    	mQuery = "";
	                                    	srData3 = replace(srData3,replace21,mQuery);
	                                    }else {
	                                    	srData3 = "0.0";
	                                    }

	                                    // A count that is empty after the quotes are removed skips
	                                    // this point entirely, including its latency average.
	                                    if ((srData4 == null) || (srData4.length() == 0)) {
	                                        continue;
	                                    }

	                                    // Hit and result counts take the value of the last data
	                                    // point in the series. Latency instead compares each
	                                    // average against the best so far.
	                                    if(srData1.equalsIgnoreCase("ServiceApiHit"))
	                                    {
	                                    	strVal = srData4;
	                                    }
	                                    else if(srData1.equalsIgnoreCase("ServiceApiLatency"))
	                                    {
	                                    	// keep the highest average latency
	                                    	if(getDoubleValue(srData3) > getDoubleValue(strLcy))
	                                    	{
	                                    		strLcy = srData3;
	                                    	}

	                                    }
	                                    else if(srData1.equalsIgnoreCase("ServiceApiResult"))
	                                    {
	                                    	// With points whose counts are 3 and then 5, strRes
	                                    	// ends as "5"; counts are not summed.
	                                    	strRes = srData4;
	                                    }
	                                }
	                            }

	                            // The name is added once per metric element, after all its points,
	                            // and only when the element has a non-empty "data" array.
	                            InsightmetricList.add(srData1);
	                        }
	                    }
	                }
	            }

	            // Always three entries on success, possibly "". For example, no ServiceApiLatency
	            // data leaves strLcy "", which the caller turns into -5.0.
	            keyVaultList.add(strVal);
	            keyVaultList.add(strLcy);
	            keyVaultList.add(strRes);
		} catch (Exception e) {
			e.printStackTrace();
			String errMsg = EgInstallInfo.getStackTraceAsString(e);
	   	 		 		logToErrorFile(this.entity, "Error", errMsg);
		}

			if(isDebugOn){
				System.out.println("["+entity+"]keyVaultMetricList-->"+keyVaultList);
			}

		 return keyVaultList;
	 }

	/**
	 * Builds the OData filter for the three Key Vault metrics, for Count, Average and Maximum
	 * aggregations, over a single PT5M grain. The time window is the same as in getDimnsnMetrics.
	 */
	private String getFilter() {

			String  FINAL_FILTER=	"";
		try {

			   Date date = new Date();
		       TimeZone gmtTime = TimeZone.getTimeZone("UTC");
		       SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	           sf.setTimeZone(gmtTime);

 	        Calendar oCalendar = Calendar.getInstance(gmtTime);
             oCalendar.add(Calendar.MINUTE, -2);
              String endTimeStamp = sf.format(oCalendar.getTime());

             Calendar oCalendar1 = Calendar.getInstance(gmtTime);
             oCalendar1.add(Calendar.MINUTE, -7);
             String st = sf.format(oCalendar1.getTime());

					 // The timestamps are inserted without quotes, exactly as sf formats them, for
					 // example startTime eq 2000-01-01T09:53:00.000Z.
					 FINAL_FILTER = "(name.value eq 'ServiceApiHit' or name.value eq 'ServiceApiLatency' or name.value eq 'ServiceApiResult') and (aggregationType eq 'Count' or aggregationType eq 'Average' or aggregationType eq 'Maximum') and timeGrain eq duration'PT5M' and startTime eq "+st+" and endTime eq "+endTimeStamp;
					 // Encoded as UTF-8 form data: spaces become '+', and quotes and parentheses
					 // become percent escapes, so the result can be appended directly after
					 // "$filter=".
					 FINAL_FILTER =  URLEncoder.encode(FINAL_FILTER, "UTF-8");

		}catch (Exception e) {
			e.printStackTrace();
			String errMsg = EgInstallInfo.getStackTraceAsString(e);
	   	 		 		logToErrorFile(this.entity, "Error", errMsg);
		}

				 if(isDebugOn){
						System.out.println("["+entity+"]filter-->"+FINAL_FILTER);
					}
		return FINAL_FILTER;
	}

	/**
	 * Turns the vault listing into one "~!~" record per vault. Each record has nine fields: name,
	 * location, SKU family, SKU name, provisioning state, vault URI and the three enabledFor
	 * flags. Fields missing from the JSON stay "". Vaults without "id" or with an empty name are
	 * skipped. On an exception, the records built so far are returned.
	 */
	private ArrayList parseJsonOut0(String output)
	 {
			ArrayList keyVaultList = new ArrayList();
	 try {

			 // collectPaginatedData receives the first response and yields one JSON string per
			 // page. Blank pages and pages without a "value" array are skipped.
			 ArrayList outputList = collectPaginatedData(output, "ARM");

		 String jsonString =	"";
		 int size =	outputList.size();
			 for (int i = 0; i < size; i ++) {
	        	 jsonString = (String)outputList.get(i);
	        	 if ((jsonString == null) || (jsonString.trim().length() == 0)) {
					   continue;
	        	 }
				jsonString = jsonString.trim();
				JsonElement je = getParsedJsonObject(jsonString);
				JsonObject jsonObject = (JsonObject)je;

				JsonArray lArray = (JsonArray) jsonObject.get("value");

            if ((lArray == null) || (lArray.size() == 0))
            {
              continue;
            }

	          int size2 = lArray.size();
			  JsonObject jPrimitive = null;

	          for (int j = 0; j <size2; j ++){
	        	  String lName = "";
	        	  String location = "";String skuFamilly = "";
	        	  String skuname = "";String enblDeployment = "";
	        	  String enblDiskEncrpt = "";String enblTemplateDeploy="";
	        	  String vaultUri="";
	        	  String ntworkAcl="";String provState="";
	        	  jPrimitive = (JsonObject)lArray.get(j);
				  // Elements without "id" are not treated as vaults. The name and location are
				  // read before the name check, but only named vaults produce a record.
				  if((jPrimitive != null) && (jPrimitive.has("id"))){
					  String replace = "\"";
					  String rplcm = "";
					  if(jPrimitive.has("name")){
						  lName =  jPrimitive.get("name").toString();
						  lName = replace(lName,replace,rplcm);
					  }

					  if(jPrimitive.has("location")){
						  location =  jPrimitive.get("location").toString();
						  location = replace(location,replace,rplcm);
					  }

					  if((lName != null) && (lName.length()!= 0)){

					  if(jPrimitive.has("properties")){
						  JsonObject propJson = jPrimitive.get("properties").getAsJsonObject();
						  // The SKU is read from inside "properties", not from the top level of
						  // the element.
						  if(propJson.has("sku")){
							  JsonObject skuJson = propJson.get("sku").getAsJsonObject();
							  if(skuJson.has("family")){
								  skuFamilly = skuJson.get("family").toString();
								  skuFamilly = replace(skuFamilly,replace,rplcm);
							  }
							  if(skuJson.has("name")){
								  skuname = skuJson.get("name").toString();
								  skuname = replace(skuname,replace,rplcm);
							  }
						  }
						  if(propJson.has("provisioningState")){
							  provState =  propJson.get("provisioningState").toString();
							  provState = replace(provState,replace,rplcm);
						  }
						  if(propJson.has("vaultUri")){
							  vaultUri =  propJson.get("vaultUri").toString();
							  vaultUri = replace(vaultUri,replace,rplcm);
						  }
						  if(propJson.has("enabledForDeployment")){
							  enblDeployment =  propJson.get("enabledForDeployment").toString();
							  enblDeployment = replace(enblDeployment,replace,rplcm);
						  }
						  if(propJson.has("enabledForDiskEncryption")){
							  enblDiskEncrpt =  propJson.get("enabledForDiskEncryption").toString();
							  enblDiskEncrpt = replace(enblDiskEncrpt,replace,rplcm);
						  }
						  if(propJson.has("enabledForTemplateDeployment")){
							  enblTemplateDeploy =  propJson.get("enabledForTemplateDeployment").toString();
							  enblTemplateDeploy = replace(enblTemplateDeploy,replace,rplcm);
						  }
						  if(propJson.has("namespaceType")){
							  ntworkAcl =  propJson.get("namespaceType").toString();
							  ntworkAcl = replace(ntworkAcl,replace,rplcm);
						  }
					  }
					  // The field order here must match the indices 0 to 8 that computeMeasures
					  // reads after splitting on "~!~".
					  keyVaultList.add(lName+"~!~"+location+"~!~"+skuFamilly+"~!~"+skuname+"~!~"+provState+"~!~"+vaultUri+"~!~"+enblDeployment+"~!~"+enblDiskEncrpt+"~!~"+enblTemplateDeploy);

				  }
			}

	        	}

	            }

	 	} catch (Exception e) {

			String errMsg = EgInstallInfo.getStackTraceAsString(e);
			   logToErrorFile("ERROR",entity, errMsg);
		}

		 		if(isDebugOn){
					System.out.println("["+entity+"] parseJsonOut0 list: "+keyVaultList);
				}
				return keyVaultList;
	 }

	/**
	 * Splits the string passed as delim at every exact occurrence of the sequence token2, trimming
	 * each piece and keeping empty ones. For "a ~!~ b~!~" with "~!~" the result is ["a", "b", ""].
	 * A null or empty input gives an empty list. If token2 is null, the exception is caught and
	 * the empty list is returned.
	 */
	@Override
	public ArrayList myTokenizer(String delim, String token2)
   {
     if ((delim == null) || (delim.length() == 0)) {
       return new ArrayList();
     }
     ArrayList values = new ArrayList();
     String tmpStr = null;
     int pos = 0;
     int tmpPos = 0;
     try {
       // After each match, pos moves past the whole separator (tlen characters), so a
       // three-character separator is consumed as a unit.
       int tlen = token2.length();
       tmpPos = delim.indexOf(token2);
       while (tmpPos >= 0) {
         tmpStr = delim.substring(pos, tmpPos).trim();

         values.add(tmpStr);
         pos = tmpPos + tlen;
         tmpPos = delim.indexOf(token2, pos);
       }
       // The text after the last separator is always added, so n separators give n+1 values.
       tmpStr = delim.substring(pos).trim();

       values.add(tmpStr);
     }
     catch (Exception e) {
       String errMsg = EgInstallInfo.getStackTraceAsString(e);
       System.err.println("[CtxXcXAEuemTest_DD] error message ->" + errMsg);
     }

     return values;
   }

    /**
     * Parses text into a double and returns -5.0 for null, blank or unreadable text. If the first
     * parse fails and the text has a comma, commas become dots and the parse is retried, so "3,5"
     * becomes 3.5. Otherwise dots become commas for a second attempt. A failed retry prints its
     * stack trace and leaves -5.0.
     */
    public double getDoubleValue(String strA) {

    	if((strA == null) || (strA.trim().length() == 0)){
    		return -5.0D;
    	}

    	double value = -5.0D;
    	try {
    	  value = Double.parseDouble(strA);
    	} catch (Exception e1) {
    	   if (strA.indexOf(",") >= 0) {
    	      strA = strA.replace(',', '.');
    	      try {
    	        value = Double.parseDouble(strA);
    	      } catch (Exception e) {
    	        e.printStackTrace();
    	      }
    	  } else{
    	      String strName=strA.replace('.',',');
    	      try {
    	        value = Double.parseDouble(strName);
    	      }
    	     catch (Exception e) {
    	        e.printStackTrace();
    	      }
    	  }
    	}

    	return value;

   }

    /**
     * Parses an ActivityType breakdown into five strings ordered secret, vault, key, certificate,
     * auxiliary. For sName ServiceApiLatency the values are averages; for any other name they are
     * counts. Each slot keeps the last data point of its series, and a dimension not present stays
     * "". It returns null when "value" is empty or when a named series has no data array.
     */
    private ArrayList parseJson6(String output, String sName)
	 {

			ArrayList getDinsnDataList = new ArrayList();

		 try {

			JsonElement je = getParsedJsonObject(output);
            JsonObject jsonObject = (JsonObject)je;
            JsonArray lArray = (JsonArray) jsonObject.get("value");

            if ((lArray == null) || (lArray.size() == 0)) {
                return null;
            }
            int size = lArray.size();

            String secret = ""; String vault=""; String key=""; String certificate=""; String auxil="";
			String replace = "\"";
			String rplcm = "";

			JsonObject jsonElement = null, jsonElement2 = null;
            for (int i = 0; i < size; ++i) {
            	jsonElement = (JsonObject)lArray.get(i);
            	JsonArray lArray2 = null;
				// Elements without "timeseries" are skipped rather than failing the whole
				// response.
				if(jsonElement.has("timeseries")) {
					lArray2 = (JsonArray)jsonElement.get("timeseries");
				}

	            if((lArray2 == null) || (lArray2.size() == 0)){
	            	continue;
	            }

	            int size21 = lArray2.size();
	            for(int j = 0; j < size21;j++){
	            	jsonElement2 = (JsonObject)lArray2.get(j);
	            	if(jsonElement2 == null){
	            		continue;
	            	}
	            	JsonArray mlArray =  null;
	            	if(jsonElement2.has("metadatavalues")) {
	            		mlArray = (JsonArray) jsonElement2.get("metadatavalues");
	            	}
	            	if((mlArray == null)||(mlArray.size()== 0)){
	            		continue;
	            	}
	            	// the last metadata value names the dimension (secret, vault, key, ...)
	            	String dName2 = "";
	            	int size22= mlArray.size();
	            	for(int k=0; k < size22; k++){
	            		JsonObject mlJson = (JsonObject)mlArray.get(k);
	            		if((mlJson != null) && mlJson.has("value")) {
	            			dName2 =  mlJson.get("value").toString();
	            			dName2 = replace(dName2,replace,rplcm);
	            		}
	            	}
	            	// Series with no dimension value cannot be placed in a slot, so they are
	            	// skipped.
	            	if(dName2.trim().length() == 0){
	            		continue;
	            	}
	            	dName2 = dName2.trim();

	            	JsonArray dArray = null;
	            	if(jsonElement2.has("data")) {
	            		dArray = (JsonArray) jsonElement2.get("data");
	            	}
	            	// This return discards any slots already filled by earlier series, and the
	            	// caller stores an empty list for the metric.
	            	if((dArray == null) || (dArray.size() == 0)){
	            		return null;
	            	}
	            	int size2 = dArray.size();

	            	for(int q = 0; q < size2; q++){
	            		JsonObject dArrayJPrimitive = (JsonObject)dArray.get(q);

	            		if (dArrayJPrimitive != null) {
	            			String mQuery1 = "";
	            			String srData2 = "";

	            			if(dArrayJPrimitive.has("count")) {
	            				mQuery1 =  dArrayJPrimitive.get("count").toString();
	            				mQuery1 = replace(mQuery1,replace,rplcm);
	            			}else{
	            				mQuery1 = "0.0";
	            			}

	            			if(dArrayJPrimitive.has("average")) {
	            				srData2 =  dArrayJPrimitive.get("average").toString();
	            				srData2 = replace(srData2,replace,rplcm);
	            			}else {
	            				srData2 = "0.0";
	            			}

	            			if ((mQuery1 == null) || (mQuery1.length() == 0)) {
	            				continue;
	            			}

	            			// Dimension names are compared case-insensitively, and values outside
	            			// the five known names are ignored. A series tagged "Secret" with
	            			// average 12.5 sets secret to "12.5".
	            			if(sName.equalsIgnoreCase("ServiceApiLatency")){
	            				if(dName2.equalsIgnoreCase("secret"))
	            				{
	            					secret = srData2;
	            				}
	            				else if(dName2.equalsIgnoreCase("vault"))
	            				{
	            					vault = srData2;
	            				}
	            				else if(dName2.equalsIgnoreCase("key"))
	            				{
	            					key = srData2;
	            				}
	            				else if(dName2.equalsIgnoreCase("certificate"))
	            				{
	            					certificate = srData2;
	            				}
	            				else if(dName2.equalsIgnoreCase("auxiliary"))
	            				{
	            					auxil = srData2;
	            				}
	            			}
	            			else{
	            				if(dName2.equalsIgnoreCase("secret"))
	            				{
	            					secret = mQuery1;
	            				}
	            				else if(dName2.equalsIgnoreCase("vault"))
	            				{
	            					vault = mQuery1;
	            				}
	            				else if(dName2.equalsIgnoreCase("key"))
	            				{
	            					key = mQuery1;
	            				}
	            				else if(dName2.equalsIgnoreCase("certificate"))
	            				{
	            					certificate = mQuery1;
	            				}
	            				else if(dName2.equalsIgnoreCase("auxiliary"))
	            				{
	            					auxil = mQuery1;
	            				}
	            			}
	            		}
	            	}
	            }
            }

	    // Every successful parse returns exactly five entries in this order, which is the order
	    // computeMeasures reads by index 0 to 4.
	    getDinsnDataList.add(secret);
	    getDinsnDataList.add(vault);
	    getDinsnDataList.add(key);
	    getDinsnDataList.add(certificate);
	    getDinsnDataList.add(auxil);
	    }catch (Exception e) {
            e.printStackTrace();
			String errMsg =EgInstallInfo.getStackTraceAsString(e);
	   	 		 		logToErrorFile(this.entity, "Error", errMsg);

		 }

 		if(isDebugOn){
			System.out.println("["+entity+"]dmnsnMetricList-->"+getDinsnDataList);
		}

		return getDinsnDataList;
	 }

	/**
	 * Parses a StatusCode breakdown into one "code~!~count" string per time series, for example
	 * "200~!~14", using the last data point's count. The caller groups these by first digit. It
	 * returns null when "value" is empty or when a series with a status code has no data array.
	 */
	private ArrayList parseJson7(String output)
	 {

			ArrayList res = new ArrayList();

		 try {
			JsonElement je = getParsedJsonObject(output);
        JsonObject jsonObject = (JsonObject)je;
        JsonArray lArray = (JsonArray) jsonObject.get("value");

        if ((lArray == null) || (lArray.size() == 0)) {
			return null;
            }
            int size = lArray.size();
			String replace = "\"";
			String rplcm = "";
        	for (int i = 0; i< size; i++) {
						JsonObject jsonElement = (JsonObject)lArray.get(i);
            	JsonArray lArray2 = null;
				if(jsonElement.has("timeseries")) {
                    lArray2 = (JsonArray) jsonElement.get("timeseries");
            	}
                if ((lArray2 == null) || (lArray2.size() == 0)) {
                    continue;
                }
                int size2 = lArray2.size();
                	JsonObject jsonElement2 = null;

                for (int j = 0; j< size2; j++) {
                	jsonElement2 = (JsonObject)lArray2.get(j);
                    if (jsonElement2 == null) continue;
                	JsonArray lArray21 = null;
					if(jsonElement2.has("metadatavalues")) {
             		    lArray21 = (JsonArray) jsonElement2.get("metadatavalues");
                 }
                    if ((lArray21 == null) || (lArray21.size() == 0)) {
                        continue;
                    }
                    // the last metadata value is the status code
                    String srData1 = "";
                    int size3 = lArray21.size();
                    for (int k = 0; k< size3; k++) {
                    	JsonObject jsonElement3 = (JsonObject)lArray21.get(k);
                    if ((jsonElement3 != null) && jsonElement3.has("value")) {
                    	srData1 = jsonElement3.get("value").toString();
    						srData1 = replace(srData1,replace,rplcm);
                    }
                	}
                    // Series without a status code are skipped because the caller could not
                    // classify them.
                    if (srData1.trim().length() == 0) {
                        continue;
                    }
                    srData1 = srData1.trim();
                    	JsonArray lArray3 = null;
						if(jsonElement2.has("data")) {
	                     lArray3 = (JsonArray) jsonElement2.get("data");
                 }
                    	// As in parseJson6, this discards records already collected, and the
                    	// caller stores an empty list for ServiceApiResult.
                    	if ((lArray3 == null) || (lArray3.size() == 0)) {
                        return null;
                    }
                    	int size4 = lArray3.size();
                    String srData2 = "";
                    // Each point overwrites srData2, and a point without "count" sets it to "0.0",
                    // so only the final point counts. If every point is null, the record ends with
                    // an empty count.
                    for (int q = 0; q< size4; q++) {
                    	JsonObject jsonElement4 = (JsonObject)lArray3.get(q);
                    if (jsonElement4 == null) continue;

					if(jsonElement4.has("count")) {
            		    srData2 = jsonElement4.get("count").toString();
            		    srData2 = replace(srData2,replace,rplcm);
                }else{
                	srData2 = "0.0";
                }
                    }
                    res.add(srData1+"~!~"+srData2);
                	}
            }
        }catch (Exception e) {
            e.printStackTrace();
			String errMsg =EgInstallInfo.getStackTraceAsString(e);
	   	 		 		logToErrorFile(this.entity, "Error", errMsg);
	        }

 		if(isDebugOn){
			System.out.println("["+entity+"]dmnsnMetricList-->"+res);
		}

		return res;
	 }

	 /**
	  * Runs one collection pass from the command line. The base class receives args, and the empty
	  * table is passed only because computeMeasures requires one.
	  */
	 public static void main(String[] args) {
		 Hashtable paramHashtable = new Hashtable();
			AzrKeyVaultTest cvaTest = new AzrKeyVaultTest(args);
			cvaTest.computeMeasures(paramHashtable);

	 }
}
