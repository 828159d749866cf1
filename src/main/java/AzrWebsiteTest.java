/*
 * Collects per-site monitoring values for Azure web apps through the Azure Resource Manager API
 * and passes each site's list of values to addNewMeasure. computeMeasures goes through every
 * subscription and resource group held by the base class and lists their sites with parseJsonOut.
 * For each running site it pulls five-minute metrics through getFilter, getWebPerformanceMetrics
 * and parseJson3, and it can also time the site's URL by running an external EgHttpGet process in
 * getURLDetails. Steps pass data as strings joined with "~!~" and split again by myTokenizer, so
 * producer and consumer must agree on field positions. Certificate expiry dates are cached in
 * certificateHash and refetched at most once a day per subscription and resource group, with the
 * fetch times kept in lastCertTimeHash.
 */
import com.eg.EgInstallInfo;
import com.eg.EgConfigInfo;
import com.eg.EgLangInfo;
import com.egurkha.util.EgUtilities;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;

/**
 * Extends AzureARMTestBase, which supplies the ARM request helpers, the subscription tables, error
 * logging and addNewMeasure used throughout this class.
 */
public class AzrWebsiteTest extends AzureARMTestBase {

	/**
	 * Holds per-site detail strings keyed by the measure key plus ":" and reportingName. Each
	 * value is the site URL followed by fields 7 to 13 of the parsed site row, joined with "~!~".
	 */
	public Hashtable dd_Hash = new Hashtable();
	private EgUtilities egutil = null;
	/**
	 * Maps "subscription#@#resourceGroup" to a Long holding the System.currentTimeMillis() value
	 * of the last certificate fetch for that pair; getLastExectionTime reads it.
	 */
	private Hashtable lastCertTimeHash = new Hashtable();
	/**
	 * One day. Certificate lists are fetched again only after this much time has passed for the
	 * same subscription and resource group.
	 */
	private static final long certifcateRefreshPeriod = 1 * EgConfigInfo.msecPerDay;
	public Hashtable certificateHash = new Hashtable(); //<subid#@#resourceGroup#@#thumbprint, certificate expiry date>

	/**
	 * Set from the Website_performance parameter; while false, getURLDetails is not called and the
	 * URL timing values stay -5.
	 */
	private boolean web_performance = false;
	/**
	 * Either "curl", the default, or "java", chosen by Website_performance_method; it selects
	 * which EgHttpGet command line getURLDetails builds.
	 */
	private String website_method = "curl";

	/**
	 * Drops the detail strings gathered in earlier cycles; the certificate caches are kept.
	 */
	@Override
	public void freeTest() {
		dd_Hash = new Hashtable();
	}

	/**
	 * Reads the two website-probe parameters once; later changes to them take effect only when a
	 * new instance is built.
	 */
	public AzrWebsiteTest(String[] args) {
		super(args);
		// Passes the base class's measureCount back in; computeMeasures adds the 29th value, the
		// certificate expiry, only when this count exceeds 28.
		setMeasureCount(this.measureCount);
		isNewDynamicInfoTest = true;

		String web_perf_str = getValueForParam("Website_performance");
		if(web_perf_str != null && web_perf_str.length() > 0) {
			web_perf_str = web_perf_str.trim();

			// Only "true" or "yes", in any case and after trimming, switch the URL probe on; any
			// other value, or a missing parameter, leaves it off.
			if(web_perf_str.equalsIgnoreCase("true") || web_perf_str.equalsIgnoreCase("yes")) {
				web_performance = true;
			}
		}

		web_perf_str = getValueForParam("Website_performance_method");

		if(web_perf_str != null && web_perf_str.length() > 0) {
			web_perf_str = web_perf_str.trim();
			// Any value other than "java" keeps the curl-based command.
			if(web_perf_str.equalsIgnoreCase("java")) {
				website_method = "java";
			} 
		}

	}

	/**
	 * Runs one collection cycle: for each subscription of this reportingName, each resource group
	 * that has Microsoft.Web/sites, and each site in it, the method builds one list of values and
	 * passes it to addNewMeasure. An exception anywhere ends the rest of the cycle and is written
	 * to the error log, so sites after the failing one get no values in that cycle.
	 */
	public void computeMeasures(Hashtable dep_ht) {

		Object obj = null;

		try {

			// The two base-class calls run first in every cycle, before subscriptionIDTable and
			// subscriptionAndServiceHash are read below.
			getAuthendication();
			collectCommonData();

			// Every value starts at -5, which marks a value that was not obtained; the same set is
			// reset at the start of each site, so one site's numbers never carry over to the next.
			double state = -5, usageState = -5, enabled = -5, availabilityState = -5,
					sslStateValue = -5, requests = -5, bytesReceived = -5, bytesSent = -5, cpuTime = -5, http2xx = -5,http3xx = -5, 
					http4xx = -5, http5xx = -5, http401 = -5, http403 = -5, http404 = -5, http406 = -5, memoryWorkingSet = -5, 
					averageMemoryWorkingSet = -5, averageResponseTime = -5,
					pageLoadTime = -5, dnsLookUpTime = -5, tcpConnectTime = -5,sslNegotiationTime = -5, requestToFirstByteTime = -5, 
					firstByteToLastByteTime = -5, total_url_bytes = -5, total_url_headers = -5, expiryDate_inDays = -5;



			// Nothing is reported when either table is empty or when this reportingName has no
			// subscriptions.
			if(subscriptionIDTable == null || subscriptionIDTable.size() == 0) {
				return;
			}

			if(subscriptionAndServiceHash == null || subscriptionAndServiceHash.size() == 0) {
				return;
			}


			ArrayList subscriptionID_list = (ArrayList) subscriptionIDTable.get(this.reportingName);
			if(subscriptionID_list == null || subscriptionID_list.size() == 0) {
				return;
			}


			double value1 = 0.0;
			double value2 = 0.0;
			double value3 = 0.0;
			double value4 = 0.0;
			double value5 = 0.0;
			double value6 = 0.0;
			double value7 = 0.0;
			double value8 = 0.0;
			double value9 = 0.0;
			double value10 = 0.0;
			double value11 = 0.0;
			double value12 = 0.0;
			double value13 = 0.0;
			double value14 = 0.0;
			double value15 = 0.0;
			double value16 = 0.0;
			double value17 = 0.0;
			double value18 = 0.0;
			double value19 = 0.0;
			double value20 = 0.0;


	
			String subscriptionID = "";

			/*
			    For Multiple subid
			 */
			int size_subidList = subscriptionID_list.size();

			for(int i = 0; i < size_subidList; i++) {

				subscriptionID = (String) subscriptionID_list.get(i);

				if(subscriptionID == null || subscriptionID.trim().length() == 0) {
					continue;
				}

				subscriptionID = subscriptionID.trim();

				// subscriptionAndServiceHash is keyed "subscriptionID:reportingName" and holds a
				// table from resource type to the list of resource group names of that type;
				// subscriptions without an entry for this component are skipped.
				if(!subscriptionAndServiceHash.containsKey(subscriptionID + ":" + this.reportingName)) {
					continue;
				}

				/*
				    for each resourceGroupHash
				 */
				Hashtable resourceGroupHash = (Hashtable) subscriptionAndServiceHash.get(subscriptionID + ":" + this.reportingName);
				if(resourceGroupHash == null || resourceGroupHash.size() == 0) {
					continue;
				}



				if(!resourceGroupHash.containsKey("Microsoft.Web/sites")) {
					continue;
				}


				/*
				    List of resource groups for web sites
				 */
				ArrayList resourceGroup_list = (ArrayList) resourceGroupHash.get("Microsoft.Web/sites");    
				if(resourceGroup_list == null || resourceGroup_list.size() == 0) {
					continue;
				}


				/*
				    For multiple resource groups
				 */

				int resourceGroup_listSize = resourceGroup_list.size();

				String resourceGroup = "";

				for(int h = 0; h < resourceGroup_listSize; h++) {

					resourceGroup = (String) resourceGroup_list.get(h);
					if(resourceGroup == null || resourceGroup.trim().length() == 0) {
						continue;
					}

					resourceGroup = resourceGroup.trim();



					/*
					    Web App url
					 */

					String webApp_Url = "resourcegroups/" + resourceGroup + "/providers/Microsoft.Web/sites?api-version=2018-02-01";


					/*
					    execute cmd for subscription
					 */
					String webAppOutput =  connectHttpClientAndExecuteCmd(webApp_Url , subscriptionID);

					if( webAppOutput == null || webAppOutput.length() == 0 ) {
						continue;
					}


					/*
					    parse json out
					 */
					ArrayList outList = parseJsonOut(webAppOutput.trim(), resourceGroup, subscriptionID);

					if( outList == null || outList.size() == 0 ) {
						continue;
					}

					int out_listSize = outList.size();
					String outList_str = "";
					ArrayList he = null;
					String cerifiExpiryDate = "";
					String ws_kind = "";

					for(int k = 0; k < out_listSize; k++) {

						outList_str = (String) outList.get(k);

						if(outList_str == null || outList_str.length() == 0) {
							continue;
						}


						he = null;

						he = myTokenizer(outList_str.trim(), "~!~");

						if(he == null || he.size() < 14) {
							continue;
						}



						state = -5; usageState = -5; enabled = -5; availabilityState = -5; sslStateValue = -5; requests = -5; bytesReceived = -5; bytesSent = -5; cpuTime = -5; http2xx = -5;http3xx = -5; 
						http4xx = -5; http5xx = -5; http401 = -5; http403 = -5; http404 = -5; http406 = -5; memoryWorkingSet = -5; 
						averageMemoryWorkingSet = -5; averageResponseTime = -5;
						pageLoadTime = -5; dnsLookUpTime = -5; tcpConnectTime = -5;sslNegotiationTime = -5; requestToFirstByteTime = -5; 
						firstByteToLastByteTime = -5; total_url_bytes = -5; total_url_headers = -5;

						/*
						    get name
						 */
						String name = (String) he.get(0);

						/*
						    get certifi expiration date
						 */
						cerifiExpiryDate = (String) he.get(14);


						ws_kind = (String) he.get(15);

						// The measure key is "subscription:resourceGroup:site", or
						// "resourceGroup:site" when withoutSubscriptionID is set; the same key
						// plus reportingName indexes dd_Hash.
						String key_info = subscriptionID + ":" + resourceGroup + ":" + name;
						if(withoutSubscriptionID) {
							key_info = resourceGroup + ":" + name;
						}

						/*
						    get state
						 */
						String stateValue = (String) he.get(1);
						// "Running" maps to 1 and "Stopped" to 0, and any other state stays -5;
						// only state 1 starts the URL probe and the metrics request below.
						if(stateValue != null) {
							if(stateValue.equalsIgnoreCase("running")) {
								state = 1;
							} else if(stateValue.equalsIgnoreCase("stopped")) {
								state = 0;
							}
						}


						/*
						    get usageState
						 */
						usageState = -5;
						// parseJsonOut has already turned "Normal" into "1.0" and "Exceeded" into
						// "2.0"; any other text reaches getDoubleValue unchanged.
						String usageStateStr = (String) he.get(2);
						if(usageStateStr != null && usageStateStr.trim().length() > 0) {
							usageState = EgLangInfo.getDoubleValue(usageStateStr.trim());
						}



						/*
						    get enabled
						 */
						enabled = -5;
						String enable_str = (String) he.get(3);
						if(enable_str != null && enable_str.trim().length() > 0) {
							// Gson writes the JSON boolean as "true" or "false"; any other text
							// keeps -5.
							if(enable_str.equalsIgnoreCase("true")) {
								enabled = 1;
							} else if(enable_str.equalsIgnoreCase("false")) {
								enabled = 0;
							}
						}


						/*
						    get availabilityState
						 */
						availabilityState = -5;
						String availabilityStateStr = (String) he.get(4);
						if(availabilityStateStr != null && availabilityStateStr.trim().length() > 0) {
							// Already mapped by parseJsonOut: Normal gives 1.0, Limited 2.0 and
							// DisasterRecoveryMode 3.0.
							availabilityState = EgLangInfo.getDoubleValue(availabilityStateStr.trim());
						}


						/*
						    get sslStateValue
						 */
						sslStateValue = -5;
						String sslStateValueStr = (String) he.get(5);
						if(sslStateValueStr != null && sslStateValueStr.trim().length() > 0) {
							// Already mapped by parseJsonOut: IpBasedEnabled gives 1.0 and
							// SniEnabled 2.0. The field is empty when no custom host name has an
							// enabled binding, which leaves -5.
							sslStateValue = EgLangInfo.getDoubleValue(sslStateValueStr.trim());
						}

						/*
						    get url
						 */

						String tempUrl = (String) he.get(6);

						if(tempUrl != null && tempUrl.length() > 0) {

							/*
								 web performance check of the site url
							 */ 

							if(state == 1 && web_performance) {

								// getURLDetails returns ten "~!~" values ordered by EgHttpGet
								// counter 0 to 9. It returns null when the URL fails validation or
								// the process gives no usable output.
								String urlDetail = getURLDetails(tempUrl);

								if(urlDetail != null && urlDetail.length() > 0) {

									ArrayList urlDetail_list = myTokenizer(urlDetail, "~!~");

									if(urlDetail_list != null && urlDetail_list.size() > 0) {

										// first value is not reported
										EgLangInfo.getDoubleValue(urlDetail_list.get(0).toString());
										// Index 2 is the page load time. It is divided by 1000
										// only when positive, so -5 stays -5; for example 1500
										// becomes 1.5.
										pageLoadTime = EgLangInfo.getDoubleValue(urlDetail_list.get(2).toString());
										if(pageLoadTime > 0) {
											pageLoadTime =  pageLoadTime /1000;
										}

										dnsLookUpTime = EgLangInfo.getDoubleValue(urlDetail_list.get(3).toString());
										tcpConnectTime = EgLangInfo.getDoubleValue(urlDetail_list.get(4).toString());
										sslNegotiationTime = EgLangInfo.getDoubleValue(urlDetail_list.get(5).toString());
										requestToFirstByteTime = EgLangInfo.getDoubleValue(urlDetail_list.get(6).toString());
										firstByteToLastByteTime = EgLangInfo.getDoubleValue(urlDetail_list.get(7).toString());
										total_url_bytes = EgLangInfo.getDoubleValue(urlDetail_list.get(8).toString());
										total_url_headers = EgLangInfo.getDoubleValue(urlDetail_list.get(9).toString());
										// second value is not reported
										EgLangInfo.getDoubleValue(urlDetail_list.get(1).toString());

									}

								}

							}


							// The detail string is the URL followed by row fields 7 to 13: plan
							// name, web space, plan tier, location, outbound addresses and the two
							// values from getLocationDetail.
							String serniceTestDDInfo = tempUrl + "~!~" + (String) he.get(7) + "~!~" + (String) he.get(8) + "~!~" +
									(String) he.get(9) + "~!~" + (String) he.get(10) + "~!~" +
									(String) he.get(11) + "~!~" + (String) he.get(12) + "~!~" +
									(String) he.get(13);


							dd_Hash.put(key_info + ":" + this.reportingName, serniceTestDDInfo);			

						}


						/*
							get attribute metric value
						 */

						requests  = -5; bytesReceived = -5; bytesSent = -5; cpuTime = -5; http2xx = -5;http3xx = -5; 
						http4xx = -5; http5xx = -5; http401 = -5; http403 = -5; http404 = -5; http406 = -5; memoryWorkingSet = -5; 
						averageMemoryWorkingSet = -5; averageResponseTime = -5;

						if(state == 1) {

							// Metrics are requested only for running sites; stopped or unknown
							// sites report -5 for all fifteen.
							String webMetricValue = getWebPerformanceMetrics(subscriptionID, resourceGroup, name, ws_kind);
							if(webMetricValue != null && webMetricValue.length() > 0) {

								// The fifteen tokens follow the order listed above getFilter; a
								// metric missing from the response arrives here as an empty token.
								ArrayList webMetricList = myTokenizer(webMetricValue, "~!~");
								if(webMetricList != null && webMetricList.size() > 0) {

									cpuTime = EgLangInfo.getDoubleValue((String) webMetricList.get(0));
									requests = EgLangInfo.getDoubleValue((String) webMetricList.get(1));
									bytesReceived = EgLangInfo.getDoubleValue((String) webMetricList.get(2));
									if(bytesReceived > 0) {
										// Byte and memory counts are converted to megabytes only
										// when positive; for example 2097152 bytes become 2.0.
										bytesReceived = bytesReceived /(1024*1024);	
									}
									bytesSent = EgLangInfo.getDoubleValue((String) webMetricList.get(3));
									if(bytesSent > 0) {
										bytesSent = bytesSent /(1024*1024);	
									}
									http2xx = EgLangInfo.getDoubleValue((String) webMetricList.get(4));
									http3xx = EgLangInfo.getDoubleValue((String) webMetricList.get(5));
									http4xx = EgLangInfo.getDoubleValue((String) webMetricList.get(6));
									http5xx = EgLangInfo.getDoubleValue((String) webMetricList.get(7));
									http401 = EgLangInfo.getDoubleValue((String) webMetricList.get(8));
									http403 = EgLangInfo.getDoubleValue((String) webMetricList.get(9));
									http404 = EgLangInfo.getDoubleValue((String) webMetricList.get(10));
									http406 = EgLangInfo.getDoubleValue((String) webMetricList.get(11));
									memoryWorkingSet = EgLangInfo.getDoubleValue((String) webMetricList.get(12));
									if(memoryWorkingSet > 0) {
										memoryWorkingSet = memoryWorkingSet /(1024*1024);
									}
									averageMemoryWorkingSet = EgLangInfo.getDoubleValue((String) webMetricList.get(13));
									if(averageMemoryWorkingSet > 0) {
										averageMemoryWorkingSet = averageMemoryWorkingSet/(1024*1024);
									}
									averageResponseTime = EgLangInfo.getDoubleValue((String) webMetricList.get(14));
									if(averageResponseTime > 0) {
										// The average response time is divided by 1000 when
										// positive; for example 250 becomes 0.25.
										averageResponseTime = averageResponseTime/1000;
									}


								}

							}

						}

						
						
						/*
						    get expiration date in days
						 */
						expiryDate_inDays = getExpiryDateInDays(cerifiExpiryDate);
						// getExpiryDateInDays yields whole days until the certificate expires; a
						// negative result, meaning an expiry in the past, is reported as -5 like a
						// missing date.
						if(expiryDate_inDays < 0) {
							expiryDate_inDays = -5;
						}

						// Each position must match the order of values the base class expects, as
						// the numbered comments record; the first 28 values are added for every
						// site and the 29th only when measureCount exceeds 28.
						ArrayList list = new ArrayList();

						/*
						    Don't change the sequence
						 */
						list.add(new Double(state)); //1
						list.add(new Double(usageState)); //2
						list.add(new Double(enabled)); //3
						list.add(new Double(availabilityState)); //4
						list.add(new Double(sslStateValue)); //5
						list.add(new Double(cpuTime)); //6
						list.add(new Double(requests)); //7
						list.add(new Double(bytesReceived)); //8
						list.add(new Double(bytesSent)); //9
						list.add(new Double(http2xx)); //10
						list.add(new Double(http3xx)); //11
						list.add(new Double(http4xx)); //12
						list.add(new Double(http5xx)); //13
						list.add(new Double(http401)); //14
						list.add(new Double(http403)); //15
						list.add(new Double(http404)); //16
						list.add(new Double(http406)); //17
						list.add(new Double(memoryWorkingSet)); //18
						list.add(new Double(averageMemoryWorkingSet)); //19
						list.add(new Double(averageResponseTime)); //20
						list.add(new Double(pageLoadTime)); //21
						list.add(new Double(dnsLookUpTime)); //22
						list.add(new Double(tcpConnectTime)); //23
						list.add(new Double(sslNegotiationTime)); //24
						list.add(new Double(requestToFirstByteTime)); //25
						list.add(new Double(firstByteToLastByteTime)); //26
						list.add(new Double(total_url_bytes)); //27
						list.add(new Double(total_url_headers)); //28
						if(measureCount > 28) {
							list.add(new Double(expiryDate_inDays)); //29
						}

						if(isDebugOn) {
							System.out.println("[AzrWebsiteTest]keyInfo-->" + key_info + "  measureList-->" + list);
						}


						/*
						    add to Measure Table
						 */
						addNewMeasure(key_info, list);


					}



				}

			}

		}catch(Exception e) {
			String message = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", message);
		}



	}

	/**
	 * Converts an expiry timestamp such as "2030-05-01T12:00:00" into days from now and returns -5
	 * for an empty value or one that fails to parse. The parsed time is shifted by the default
	 * zone's raw offset, which leaves out daylight saving, before the current time is subtracted.
	 * Long division then cuts toward zero: 36 hours ahead gives 1.0, and 12 hours past gives 0.0,
	 * not a negative number.
	 */
	private double getExpiryDateInDays(String expireDate) {

		double diffInDays = -5;

		try {

			if(expireDate == null || expireDate.trim().length() == 0) {
				return diffInDays;
			}
			expireDate = expireDate.trim();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");
			TimeZone tz = TimeZone.getDefault();
			long tz_offset = tz.getRawOffset();

			Date date2  = sdf.parse(expireDate);

			long systemDate = System.currentTimeMillis();

			long diff = (date2.getTime() + tz_offset) - systemDate;

			// Calculate difference in days
			diffInDays = diff / (EgConfigInfo.msecPerDay);

		} catch (Exception e) {
			diffInDays = -5;
			e.printStackTrace();
		}

		return diffInDays;
	}



	/**
	 * Turns the site-list response into one "~!~" string per site. It goes through every page from
	 * collectPaginatedData and reads each site's properties. It looks up the site's plan with a
	 * second ARM call and parseJsonOut04, its location with getLocationDetail, and its certificate
	 * expiry in certificateHash, refreshing that cache when a day has passed. Text states become
	 * numeric strings so that computeMeasures can parse them. An exception is logged, and the
	 * sites gathered so far are returned.
	 */
	private ArrayList parseJsonOut(String jsonString, String resourceGroup, String subscriptionid) {

		ArrayList list = new ArrayList();

		try {
			/*
			    Pagination
			 */

			ArrayList json_List = null;
			// Each element of the returned list is handled as one JSON page with its own "value"
			// array of sites.
			json_List = collectPaginatedData(jsonString, "ARM");

			int size_jsonList = json_List.size();
			String json_str = "";
			JsonObject jobject1 = null;
			JsonArray valueJArr = null;
			String name = "", state = "", usageState = "", enabled = "", availabilityState = "", 
					url = "", sslStateStr = "", serverFarmIdStr = "",
					location = "", outboundIpV6Addresses = "", certificateExpiryDate = "";
			
			String ws_kind = "";

			for(int p = 0; p < size_jsonList; p++) {

				json_str = (String) json_List.get(p);

				if(json_str == null || json_str.trim().length() == 0) {
					continue;
				}

				jobject1 = getParsedJsonObject(json_str.trim());
				if(jobject1 == null) {
					continue;
				}

				valueJArr = (JsonArray) jobject1.get("value");

				// A page without a value array, or with an empty one, adds nothing.
				if(valueJArr == null || valueJArr.size() == 0) {
					continue;
				}

				int valueJArr_size = valueJArr.size();
				JsonObject rootObject; 
				/*
				    Iterate each JsonArray
				 */

				for(int i = 0; i < valueJArr_size; i++) {

					rootObject = (JsonObject) valueJArr.get(i);
					// Entries without an id are skipped. A site entry without properties throws on
					// the next line, and the outer catch then ends parsing and returns the sites
					// already collected.
					if(!rootObject.has("id")) {
						continue;
					}

					JsonObject properties = rootObject.get("properties").getAsJsonObject();


					// Every field is reset for each site, so a missing property gives an empty
					// field instead of the previous site's value.
					name = "";
					state = "";
					usageState = "";
					enabled = "";
					availabilityState = "";
					sslStateStr = "";
					url = "";
					serverFarmIdStr = "";
					location = "";
					outboundIpV6Addresses = "";
					certificateExpiryDate = "";
					ws_kind = "";

					String web_name = "";
					String web_space = "";
					String web_resource = "";
					String web_loc = "";
					String web_ip_address = "";


					if(properties.has("name")) {
						// replace removes the double quotes that Gson's toString keeps around
						// string values.
						name = replace(properties.get("name").toString(), "\"", "");
					}

					if(properties.has("state")) {
						state = replace(properties.get("state").toString(), "\"", "");
					}	

					if(properties.has("kind")) {
						ws_kind = replace(properties.get("kind").toString(), "\"", "");
					}
					
					if(properties.has("usageState")) {
						usageState = replace(properties.get("usageState").toString(), "\"", "");
					}

					if(properties.has("enabled")) {
						enabled = replace(properties.get("enabled").toString(), "\"", "");
					}

					if(properties.has("availabilityState")) {
						availabilityState = replace(properties.get("availabilityState").toString(), "\"", "");
					}

					// A failure while reading the host-name bindings is printed and does not drop
					// the site; the SSL state and expiry keep whatever earlier bindings set, or
					// stay empty.
					if(properties.has("hostNameSslStates")) {
						try {
							JsonArray hostNameSslStates = (JsonArray) properties.get("hostNameSslStates");

							if(hostNameSslStates != null && hostNameSslStates.size() > 0) {

								int hostNameSslStates_size = hostNameSslStates.size();
								JsonObject jObj;
								String sslStateStr1 = "";
								String nameVal = "";
								String thumbrint = "";

								// When several custom host names have an enabled binding, the last
								// one sets the SSL state; its expiry replaces an earlier one only
								// if certificateHash holds its thumbprint.
								for(int g = 0; g < hostNameSslStates_size; g++) {
									jObj = (JsonObject) hostNameSslStates.get(g);
									if(jObj == null) {
										continue;
									}

									nameVal = replace(jObj.get("name").toString(), "\"", "");
									// only custom host names carry a certificate of their own
									if(nameVal == null || nameVal.trim().indexOf("azurewebsites.net") > -1) {
										continue;
									}

									sslStateStr1 = replace(jObj.get("sslState").toString(), "\"", "");
									thumbrint = replace(jObj.get("thumbprint").toString(), "\"", "");
									if(isDebugOn) {
										System.out.println("[AzrWebAppTest] thumbprint--->" + thumbrint);
										System.out.println("[AzrWebAppTest] sslStateStr--->" + sslStateStr1);
									}

									// The substring test matches both "IpBasedEnabled" and
									// "SniEnabled".
									if(thumbrint != null && sslStateStr1.indexOf("Enabled") > -1) {
										sslStateStr = sslStateStr1.trim();

										String certificateKey = subscriptionid + "#@#" + resourceGroup + "#@#" + thumbrint;
										String certTimeKey = subscriptionid + "#@#" + resourceGroup;
										// Example: if the last fetch for this pair was at time T,
										// a site seen at T plus 23 hours reads the cache, while
										// one seen at T plus 25 hours calls getCertificateDetail
										// again.
										long lastExectionTime = getLastExectionTime(certTimeKey);
										long currentExectionTime = System.currentTimeMillis();


										// On the first call for a subscription and resource group
										// the stored time is 0, so the certificate list is always
										// fetched once. The time is stored per subscription and
										// resource group.
										if((currentExectionTime - lastExectionTime) > certifcateRefreshPeriod) {

											getCertificateDetail(subscriptionid, resourceGroup);
											lastCertTimeHash.put(certTimeKey, new Long(currentExectionTime));

										}

										if(isDebugOn) {
											System.out.println("[AzrWebAppTest] certificateHash--->" + certificateHash);
										}

										// A thumbprint with no matching certificate in this
										// subscription and resource group leaves the expiry empty,
										// and getExpiryDateInDays turns that into -5.
										String expiredDate = (String) certificateHash.get(certificateKey);
										if(expiredDate != null) {
											certificateExpiryDate = expiredDate.toString();
										}
									}



								}

							}

						} catch(Exception ne) {
							System.out.println("[AzrWebsiteTest] hostNameSslStates time exception came " + ne);
						}

					}

					if(properties.has("defaultHostName")) {
						serverFarmIdStr = replace(properties.get("defaultHostName").toString(), "\"", "");
						serverFarmIdStr = "http://" + serverFarmIdStr;
					}

					if(properties.has("serverFarmId")) {
						String serverFarmId = replace(properties.get("serverFarmId").toString(), "\"", "");
						// The serverFarmId value is used directly as the request path, with an
						// api-version query added; parseJsonOut04 returns the plan's name, web
						// space and SKU tier from the answer.
						String servicePalnCmd = serverFarmId + "?api-version=2015-08-01";

						if(isDebugOn) {
							System.out.println("[AzrWebSiteTest] servicePalnCmd -->" + servicePalnCmd);
						}

						if(servicePalnCmd != null && servicePalnCmd.length() > 0) {

							String serviceOutput = executeCmdForSubscription(servicePalnCmd);

							if(serviceOutput != null && serviceOutput.length() > 0) {
								ArrayList web_detail_list = parseJsonOut04(serviceOutput.trim());

								if(web_detail_list != null && web_detail_list.size() > 0) {

									web_name = (String) web_detail_list.get(0);
									web_space = (String) web_detail_list.get(1);
									web_resource = (String) web_detail_list.get(2);

								}


							}

						}

					}

					// The location is read from the site's top-level object, not from its
					// properties, and is then passed to getLocationDetail.
					if(rootObject.has("location")) {
						location = replace(rootObject.get("location").toString(), "\"", "");
					}
					
					ArrayList azure_loc_list = getLocationDetail(subscriptionid, location);
					// getLocationDetail must return at least three values; any shorter or null
					// result sets all three fields to "N/A".
					if(azure_loc_list != null && azure_loc_list.size() >= 3) {
						location = (String) azure_loc_list.get(0);
						web_loc = (String) azure_loc_list.get(1);
						web_ip_address = (String) azure_loc_list.get(2);
					} else {
						location = "N/A";
						web_loc = "N/A";
						web_ip_address = "N/A";
					}

					if(properties.has("outboundIpAddresses")) {
						outboundIpV6Addresses = replace(properties.get("outboundIpAddresses").toString(), "\"", "");
					}
					String testUrl = serverFarmIdStr;


					// For example, usageState "Normal" becomes "1.0" and "Exceeded" becomes "2.0";
					// any other text passes through unchanged to computeMeasures.
					if(usageState != null && usageState.equalsIgnoreCase("Normal")) {
						usageState = "1.0";
					} else if (usageState != null && usageState.equalsIgnoreCase("Exceeded")) {	
						usageState = "2.0";
					}

					if(availabilityState != null && availabilityState.equalsIgnoreCase("Normal")) {
						availabilityState = "1.0";
					} else if (availabilityState != null && availabilityState.equalsIgnoreCase("Limited")) {	
						availabilityState = "2.0";
					} else if (availabilityState != null && availabilityState.equalsIgnoreCase("DisasterRecoveryMode")) {	
						availabilityState = "3.0";
					}

					if(sslStateStr != null && sslStateStr.equalsIgnoreCase("Disabled")) {
						sslStateStr = "0.0";
					} else if (sslStateStr != null && sslStateStr.equalsIgnoreCase("IpBasedEnabled")) {	
						sslStateStr = "1.0";
					}  else if (sslStateStr != null && sslStateStr.equalsIgnoreCase("SniEnabled")) {	
						sslStateStr = "2.0";
					}    

					// computeMeasures reads this field order by index (0 name through 14
					// certificate expiry and 15 kind), so a change here must be made in both
					// places.
					String prop = name + "~!~" + state + "~!~"  + usageState + "~!~" + enabled + "~!~" + availabilityState + "~!~" +  sslStateStr + "~!~" + testUrl + "~!~"
							+ web_name + "~!~" + web_space + "~!~" + web_resource + "~!~" + location + "~!~" + outboundIpV6Addresses + "~!~" + web_loc + "~!~" + web_ip_address + "~!~" + certificateExpiryDate
							+ "~!~" + ws_kind;

					/*

					    Add prop to list

					 */
					list.add(prop);

				}

			}

		}catch(Exception e) {
			String mesage = com.eg.EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, mesage);
		}

		if(isDebugOn) {
			System.out.println("[AzrWebsiteTest] list--->" + list);
		}

		return list;

	}

	/*
	    getCertificate detail
	 */
	private void getCertificateDetail(String subscriptionid, String resourceGroup) {

		// Lists the certificates of one subscription and resource group and stores their expiry
		// dates in certificateHash through parseJsonCertificateOut. An empty response leaves the
		// cache unchanged, but parseJsonOut has already stored the refresh time, so the next
		// attempt waits a day.
		try {

			// This path names the subscription itself and is sent with executeCmdForSubscription,
			// unlike the site-list request, which passes the subscription separately.
			String certificateUrl = "subscriptions/" + subscriptionid + "/resourceGroups/" + resourceGroup +
					"/providers/Microsoft.Web/certificates?api-version=2018-02-01";

			String certificatOutput = executeCmdForSubscription(certificateUrl);

			if(isDebugOn) {
				System.out.println("[AzrWebAppTest] certificateUrl--->" + certificateUrl);
				System.out.println("[AzrWebAppTest] certificateOutput--->" + certificatOutput);
			}


			if(certificatOutput == null || certificatOutput.trim().length() <= 0) {
				return;
			}

			parseJsonCertificateOut(certificatOutput, subscriptionid, resourceGroup);


		} catch(Exception e) {
			String message = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("\u00cbRROR", entity, message);
		}

	}

	/*
	    parse certificate json out 
	 */

	private void parseJsonCertificateOut(String jsonString, String subscriptionId, String resourceGroupId) {

		// Adds or overwrites one entry per certificate, keyed
		// "subscription#@#resourceGroup#@#thumbprint", holding the raw expirationDate string. This
		// method only adds or overwrites entries, so a certificate missing from a later response
		// keeps its last date.
		try {

			JsonObject jobject1 = getParsedJsonObject(jsonString);
			if(jobject1 == null || !jobject1.has("value")) {
				return;
			}

			JsonArray valueJArr = (JsonArray) jobject1.get("value");

			if(valueJArr == null || valueJArr.size() == 0) {
				return;
			}

			int valueJArr_size = valueJArr.size();
			JsonObject rootObject, properties;

			for(int i = 0; i < valueJArr_size; i++) {
				rootObject = (JsonObject) valueJArr.get(i);
				if(rootObject == null) {
					continue;
				}

				// A certificate entry without properties throws and ends parsing for this
				// response; entries without a thumbprint are skipped.
				properties = rootObject.get("properties").getAsJsonObject();
				if(properties == null || !properties.has("thumbprint")) {
					continue;
				}

				String thumbPrint = replace(properties.get("thumbprint").toString(), "\"", "");
				String expireDate = replace(properties.get("expirationDate").toString(), "\"", "");

				if(isDebugOn) {
					System.out.println("[AzrWebAppTest] thumbPrint--->" + thumbPrint);
					System.out.println("[AzrWebAppTest] expirationDate--->" + expireDate);
				}

				// Empty thumbprints or dates are not stored, so lookups for them find nothing.
				if(thumbPrint != null && expireDate != null && thumbPrint.trim().length() > 0
						&& expireDate.trim().length() > 0) {
					certificateHash.put(subscriptionId + "#@#" + resourceGroupId + "#@#" + thumbPrint, expireDate);
				}

			}	


		} catch(Exception e) {
			String message = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, message);
		}


	}

	/**
	 * Returns 0 for a pair that has never been fetched, so the first refresh check in parseJsonOut
	 * always passes.
	 */
	private long getLastExectionTime(String reportingName) {
		long lastExectionTime = 0;

		try {

			Long time = (Long) lastCertTimeHash.get(reportingName );
			if(time != null) {
				lastExectionTime = time.longValue();
			}


		} catch(Exception e) {
			lastExectionTime = 0;
			e.printStackTrace();
		}

		return lastExectionTime;
	}




	/**
	 * Reads a response whose value array holds entries with name.value and currentValue. It
	 * returns eleven Doubles in a fixed order: bytes received, bytes sent, CPU time, short-period
	 * CPU time, local bytes read and written, short-period maximum working set, network bytes read
	 * and written, worker-process stop requests and file system storage. Each starts at -5 and
	 * keeps it when its metric is absent; a later entry with the same name overwrites an earlier
	 * one.
	 */
	private ArrayList parseJsonOut1(String metricString) {

		ArrayList arrList = new ArrayList();

		/*
		    Metric value
		 */

		double bytesReceived = -5, bytesSent = -5, cpuTime = -5, cpuTimeShortPeriod = -5, localBytesRead = -5,
				localBytesWritten = -5, maxMemoryWorkingSetShortPeriod = -5, networkBytesRead = -5,
				networkBytesWritten = -5, wpStopRequests = -5, fileSystemStorage = -5;

		try {

			JsonObject rootObject = getParsedJsonObject(metricString);


			JsonArray valueJArr = (JsonArray) rootObject.get("value");

			if(valueJArr == null || valueJArr.size() == 0) {
				return arrList;
			}

			int valueJArr_size = valueJArr.size();

			JsonObject gJObject; 

			String metricName = "", currentValue = "";
			for(int i = 0; i < valueJArr_size; i++) {

				gJObject = (JsonObject) valueJArr.get(i);

				if(!gJObject.has("currentValue")) {
					continue;
				}


				JsonObject subObject = gJObject.get("name").getAsJsonObject();
				if(subObject.has("value")) {
					metricName = replace(subObject.get("value").toString(), "\"", "");

					if(metricName.equalsIgnoreCase("BytesReceived")) {

						currentValue = replace(gJObject.get("currentValue").toString(), "\"", "");
						if(currentValue != null) {
							bytesReceived = EgLangInfo.getDoubleValue(currentValue.trim());
						}

					} else if(metricName.equalsIgnoreCase("BytesSent")) {

						currentValue = replace(gJObject.get("currentValue").toString(), "\"", "");
						if(currentValue != null) {
							bytesSent = EgLangInfo.getDoubleValue(currentValue.trim());
						}

					} else if(metricName.equalsIgnoreCase("CpuTime")) {
						currentValue = replace(gJObject.get("currentValue").toString(), "\"", "");
						if(currentValue != null) {
							cpuTime = EgLangInfo.getDoubleValue(currentValue.trim());
						}

					} else if(metricName.equalsIgnoreCase("CpuTimeShortPeriod")) {
						currentValue = replace(gJObject.get("currentValue").toString(), "\"", "");
						if(currentValue != null) {
							cpuTimeShortPeriod = EgLangInfo.getDoubleValue(currentValue.trim());
						}

					} else if(metricName.equalsIgnoreCase("LocalBytesRead")) {

						currentValue = replace(gJObject.get("currentValue").toString(), "\"", "");
						if(currentValue != null) {
							localBytesRead = EgLangInfo.getDoubleValue(currentValue.trim());
						}

					} else if(metricName.equalsIgnoreCase("LocalBytesWritten")) {

						currentValue = replace(gJObject.get("currentValue").toString(), "\"", "");
						if(currentValue != null) {
							localBytesWritten = EgLangInfo.getDoubleValue(currentValue.trim());
						}

					} else if(metricName.equalsIgnoreCase("MaxMemoryWorkingSetShortPeriod")) {

						currentValue = replace(gJObject.get("currentValue").toString(), "\"", "");
						if(currentValue != null) {
							maxMemoryWorkingSetShortPeriod = EgLangInfo.getDoubleValue(currentValue.trim());
						}

					} else if(metricName.equalsIgnoreCase("NetworkBytesRead")) {

						currentValue = replace(gJObject.get("currentValue").toString(), "\"", "");
						if(currentValue != null) {
							networkBytesRead = EgLangInfo.getDoubleValue(currentValue.trim());
						}

					} else if(metricName.equalsIgnoreCase("NetworkBytesWritten")) {

						currentValue = replace(gJObject.get("currentValue").toString(), "\"", "");
						if(currentValue != null) {
							networkBytesWritten = EgLangInfo.getDoubleValue(currentValue.trim());
						}

					} else if(metricName.equalsIgnoreCase("WPStopRequests")) {

						currentValue = replace(gJObject.get("currentValue").toString(), "\"", "");
						if(currentValue != null) {
							wpStopRequests = EgLangInfo.getDoubleValue(currentValue.trim());
						}

					} else if(metricName.equalsIgnoreCase("FileSystemStorage")) {

						currentValue = replace(gJObject.get("currentValue").toString(), "\"", "");
						if(currentValue != null) {
							fileSystemStorage = EgLangInfo.getDoubleValue(currentValue.trim());
						}

					}

				}

			}


		}catch(Exception e) {
			String mesage = com.eg.EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, mesage);
		}

		arrList.add(new Double(bytesReceived));
		arrList.add(new Double(bytesSent));
		arrList.add(new Double(cpuTime));
		arrList.add(new Double(cpuTimeShortPeriod));
		arrList.add(new Double(localBytesRead));
		arrList.add(new Double(localBytesWritten));
		arrList.add(new Double(maxMemoryWorkingSetShortPeriod));
		arrList.add(new Double(networkBytesRead));
		arrList.add(new Double(networkBytesWritten));
		arrList.add(new Double(wpStopRequests));
		arrList.add(new Double(fileSystemStorage));

		if(isDebugOn) {
			System.out.println("[AzrWebsiteTest] list--->" + arrList);
		}

		return arrList;

	}

	/*
	    Web Performace metrics
	 */
	private String getWebPerformanceMetrics(String subscriptionID, String resourceGroup, String name, String webAppkind) {

		// Builds the filter for the site's kind, requests the insights metrics for that site and
		// reduces the answer with parseJson3 to fifteen "~!~" fields. Returns null when the filter
		// or the parsed value is empty.
		String webMetricValue = "";

		try {


			String filter = getFilter(webAppkind);

			if(filter == null || filter.length() == 0) {
				return null;
			}


			// The $filter value is already URL-encoded by getFilter, so it is added as is.
			String webMetricUrl = "resourceGroups/" + resourceGroup + "/providers/Microsoft.Web/sites/" + name + 
					"/providers/microsoft.insights/metrics?api-version=2016-09-01&$filter=" + filter;

			String webMetricsOutput = 	connectHttpClientAndExecuteCmd(webMetricUrl, subscriptionID);

			if(isDebugOn) {
				System.out.println("[AzrWebsiteTest] webMetricsOutput-->" + webMetricsOutput);
			}

			if(webMetricsOutput != null && webMetricsOutput.length() > 0) {
				webMetricValue = parseJson3(webMetricsOutput);
			}

			if(webMetricValue == null || webMetricValue.length() == 0) {
				return null;
			}

		} catch(Exception e) {
			e.printStackTrace();
			String message = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", message);
		}


		return webMetricValue;

	}

	/*
	        0  5min - CpuTime 
	 		1  5min - Requests 
	 		2  5min - BytesReceived
	 		3  5min - BytesSent
	 		4  5min - Http2xx
			5  5min - Http3xx
			6  5min - Http4xx
			7  5min - Http5xx
			8  5min - Http401
			9  5min - Http403
	        10 5min  - Http404
			11 5min - Http406
			12 5min - MemoryWorkingSet
			13 5min - AverageMemoryWorkingSet
			14 5min - AverageResponseTime

	 */

	private String getFilter(String webAppkind) {

		// Builds the URL-encoded $filter for one five-minute total of each metric. For kind "app",
		// in any case, CpuTime is included; every other kind asks only for the other fourteen
		// metrics, so parseJson3 leaves CpuTime empty. A null kind throws and is logged, and the
		// empty filter then makes getWebPerformanceMetrics return null.
		String filter = "";


		try {
			Date date = new Date();
			TimeZone tz = TimeZone.getTimeZone("UTC");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"); // Quoted "Z" to indicate UTC, no timezone offset
			sdf.setTimeZone(tz);

			Calendar calendar = Calendar.getInstance(tz);
			// The window ends two minutes ago and starts seven minutes ago, which is one
			// five-minute grain; at 10:00:00 UTC it runs from 09:53:00.000Z to 09:58:00.000Z.
			calendar.add(Calendar.MINUTE, -2);

			String endTime = sdf.format(calendar.getTime());

			calendar = Calendar.getInstance(tz);
			calendar.add(Calendar.MINUTE, -7);

			String startTime = sdf.format(calendar.getTime());

		
			if(webAppkind.equalsIgnoreCase("app")) {

				filter = "(name.value eq 'CpuTime' or name.value eq 'Requests' or " +
						"name.value eq 'BytesReceived' or name.value eq 'BytesSent' or " +
						"name.value eq 'Http2xx' or name.value eq 'Http3xx' or name.value eq 'Http4xx' or " +  
						"name.value eq 'Http5xx' or name.value eq 'Http401' or name.value eq 'Http403' or " + 
						"name.value eq 'Http404' or name.value eq 'Http406' or name.value eq 'MemoryWorkingSet' or " +
						"name.value eq 'AverageMemoryWorkingSet' or name.value eq 'AverageResponseTime') and aggregationType eq 'Total' and " +
						"timeGrain eq duration'PT5M' and startTime eq " + startTime + " and endTime eq " + endTime;
			} else {

				filter = "(name.value eq 'Requests' or " +
						"name.value eq 'BytesReceived' or name.value eq 'BytesSent' or " +
						"name.value eq 'Http2xx' or name.value eq 'Http3xx' or name.value eq 'Http4xx' or " +  
						"name.value eq 'Http5xx' or name.value eq 'Http401' or name.value eq 'Http403' or " + 
						"name.value eq 'Http404' or name.value eq 'Http406' or name.value eq 'MemoryWorkingSet' or " +
						"name.value eq 'AverageMemoryWorkingSet' or name.value eq 'AverageResponseTime') and aggregationType eq 'Total' and " +
						"timeGrain eq duration'PT5M' and startTime eq " + startTime + " and endTime eq " + endTime;
			}


			// The filter is encoded because it goes into a query string; spaces become "+" and
			// single quotes become percent escapes.
			filter = URLEncoder.encode(filter, "UTF-8");


		} catch(Exception e) {
			e.printStackTrace();
			String message = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", message);
		}

		/*
		    return encodeFilter
		 */

		if(isDebugOn) {
			System.out.println("[AzrWebsiteTest] filter-->" + filter);
		}

		return filter;

	}

	/*
	    0  5min - CpuTime 
		1  5min - Requests 
		2  5min - BytesReceived
		3  5min - BytesSent
		4  5min - Http2xx
		5  5min - Http3xx
		6  5min - Http4xx
		7  5min - Http5xx
		8  5min - Http401
		9  5min - Http403
        10  5min  - Http404
		11 5min - Http406
		12 5min - MemoryWorkingSet
		13 5min - AverageMemoryWorkingSet
		14 5min - AverageResponseTime
	 */


	private String parseJson3(String metricString) {

		// Reduces the metrics response to fifteen "~!~" fields in the order listed above. For each
		// time series, the last data point sets the value: its "total", or "0.0" when the point
		// has none. Metrics missing from the response stay empty. The whole result is null when
		// the value array is empty or when any series has no data points.
		String webMetricValue = "";
		/*
		    Metric value
		 */


		try {

			JsonObject rootObject = getParsedJsonObject(metricString);


			JsonArray valueJArr = (JsonArray) rootObject.get("value");

			if(valueJArr == null || valueJArr.size() == 0) {
				return null;
			}

			int valueJArr_size = valueJArr.size();
			JsonObject timeSeriesJobj = null;

			JsonElement nameJLtt = null; 
			JsonObject nameJobj, gJObject; 

			String metricName = "", totalValueStr = "";

			JsonArray dataJarr = null;

			String cpuTime = "", requests = "",bytesReceived = "",bytesSent = "",http2xx = "",http3xx= "", 
					http4xx = "", http5xx = "", http401 = "", http403 = "", http404 = "", http406 = "", memoryWorkingSet = "", 
					averageMemoryWorkingSet = "", averageResponseTime = "";

			for(int i = 0; i < valueJArr_size; i++) {

				timeSeriesJobj = (JsonObject) valueJArr.get(i);


				nameJLtt = null;
				if(timeSeriesJobj.has("name")) {
					nameJLtt = timeSeriesJobj.get("name");
				}

				if(nameJLtt != null) {
					nameJobj = nameJLtt.getAsJsonObject();
					if(nameJobj != null) {

						metricName = "";
						if(nameJobj.has("value")) {
							metricName = replace(nameJobj.get("value").toString(), "\"", "");
						}	

						dataJarr = null;
						if(timeSeriesJobj.has("data")) {
							dataJarr = (JsonArray) timeSeriesJobj.get("data");
						}


						// One series without data discards every metric for this site, so
						// computeMeasures keeps -5 for all of them.
						if(dataJarr == null || dataJarr.size() == 0) {
							return null;
						}

						int dataJarr_size = dataJarr.size();

						for(int g = 0; g < dataJarr_size; g++) {
							gJObject = (JsonObject) dataJarr.get(g);
							if(gJObject == null) {
								continue;
							}

							totalValueStr = "";
							if(gJObject.has("total")) {
								totalValueStr = replace(gJObject.get("total").toString(), "\"", "");
							} else {
								totalValueStr = "0.0";
							}

							if(totalValueStr == null || totalValueStr.length() == 0) {
								continue;
							}

							if(metricName.equalsIgnoreCase("CpuTime")) {

								cpuTime = totalValueStr;

							} else if (metricName.equalsIgnoreCase("Requests")) {

								requests = totalValueStr;

							} else if (metricName.equalsIgnoreCase("BytesReceived")) {

								bytesReceived = totalValueStr;

							} else if (metricName.equalsIgnoreCase("BytesSent")) {

								bytesSent = totalValueStr;

							} else if (metricName.equalsIgnoreCase("Http2xx")) {

								http2xx = totalValueStr;


							} else if (metricName.equalsIgnoreCase("Http3xx")) {

								http3xx = totalValueStr;


							} else if (metricName.equalsIgnoreCase("Http4xx")) {

								http4xx = totalValueStr;


							} else if (metricName.equalsIgnoreCase("Http5xx")) {

								http5xx = totalValueStr;


							} else if (metricName.equalsIgnoreCase("Http401")) {

								http401 = totalValueStr;

							} else if (metricName.equalsIgnoreCase("Http403")) {

								http403 = totalValueStr;


							} else if (metricName.equalsIgnoreCase("Http404")) {

								http404 = totalValueStr;

							} else if (metricName.equalsIgnoreCase("Http406")) {

								http406 = totalValueStr;
								

							} else if (metricName.equalsIgnoreCase("MemoryWorkingSet")) {

								memoryWorkingSet = totalValueStr;
								

							} else if (metricName.equalsIgnoreCase("AverageMemoryWorkingSet")) {

								averageMemoryWorkingSet = totalValueStr;
								

							} else if (metricName.equalsIgnoreCase("AverageResponseTime")) {

								averageResponseTime = totalValueStr;
								
							}

						}


					}
				}

			}

			webMetricValue = cpuTime + "~!~" + requests + "~!~" + bytesReceived + "~!~" + bytesSent + 
					"~!~"  + http2xx + "~!~" + http3xx + "~!~" + http4xx + "~!~" + http5xx + 
					"~!~" + http401 + "~!~" + http403 + "~!~" + http404 + "~!~" + http406 +
					"~!~" + memoryWorkingSet + "~!~" + averageMemoryWorkingSet + "~!~" + averageResponseTime;


		}catch(Exception e) {
			e.printStackTrace();
			String message = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", message);
		}

		if(isDebugOn) {
			System.out.println("[AzrWebsiteTest] webMetricValue-->" + webMetricValue);
		}

		return webMetricValue;

	}

	/**
	 * Splits on every occurrence of the delimiter, trims each piece and keeps empty pieces: "a
	 * ~!~~!~ b" gives ["a", "", "b"]. A null or empty line gives an empty list, and a line without
	 * the delimiter gives one element.
	 */
	@Override
	public ArrayList myTokenizer(String line, String delimeter) {

		if(line == null || line.length() == 0) {
			return new ArrayList();
		}

		ArrayList tokens = new ArrayList();

		String message = "";
		int the_index = 0, last_index = 0;

		try {

			the_index = line.indexOf(delimeter);

			while(the_index >= 0) {

				tokens.add(line.substring(last_index, the_index).trim());

				last_index = the_index + delimeter.length();

				the_index = line.indexOf(delimeter, last_index);
			}


			tokens.add(line.substring(last_index).trim());

		}catch(Exception e) {
			message = EgInstallInfo.getStackTraceAsString(e);
			System.err.println("[AzrWebsiteTest] error message ->" + message);
		}

		return tokens;
	}

	
	
	
	/**
	 * Probes a site URL by running EgHttpGet in a child Java process through cmd.exe and reading
	 * output lines of the form "x*counter*value". The ten values are returned joined with "~!~" in
	 * counter order 0 to 9; counters that never appear stay 0, not -5. Returns null for an invalid
	 * URL or missing output, and an empty string when building or running the command throws.
	 */
	public String getURLDetails(String  urlText) {
		
		double availabilityStatus = 0; 
		double availabilityPercent = 0; 
		double pageLoadTime = 0; 
		double dnsLookUpTime = 0; 
		double tcpConnectTime = 0; 
		double sslNegotiationTime= 0; 
		double requestToFirstByteTime= 0; 
		double firstByteToLastByteTime= 0; 
		double total_url_bytes= 0; 
		double total_url_headers = 0;
		
		
		String url_details = "";
		String message = "";
		
		// The URL is placed inside a cmd.exe command line, so it must pass isValidSiteUrl before
		// any command is built.
		if(!isValidSiteUrl(urlText)) {
			if(isDebugOn) {
				System.out.println("[AzrWebsiteTest] invalid url-->" + urlText);
			}
			return null;
		}
		
		try {
			
			
			String installDir = EgInstallInfo.getInstallDir();

			String execString = "";
			if(website_method.equalsIgnoreCase("curl")) {
				// Curl mode puts the URL inside the -url argument together with curl options and
				// sets every other EgHttpGet option, including a 30-second timeout.
				execString = "cmd.exe /c " + installDir + "/jre/bin/java -XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateCoredumpOnCrash  -Djsse.enableSNIExtension=false -cp " + installDir + "/lib/eg_agent.jar;" + installDir + "/lib/eg_util.jar;" + installDir + "/lib/dnsjava.jar;" + installDir + "/lib/jcifs.jar  EgHttpGet  -url curl~egSpace~--insecure~egSpace~"  + urlText + " -host " + this.targetHost + " -port none -rptName " + this.reportingName + " -cookieFile none -proxyHost none -proxyPort none -proxyUsername none -proxyPassword none -contentMode none -privateKeyFile none -privateKeyPass none -content none -user none -pass none -timeout 30 -encoding none -include_userAgent_in_header true -report_dns_time false -print false -isAutoDetect false -jreBelow18 false";
			} else {
				
				String libDir = installDir + "/lib/";
				// The OS name is used below only to choose NUL or /dev/null for crash files on the
				// newer Java branch.
				WindowsOsHelper osHelper = new WindowsOsHelper("localhost", false);
				String os = osHelper.setOs();

				String oshook = " -cp \""+ libDir + "eg_agent.jar;" + libDir + "eg_util.jar;" + libDir + "dnsjava.jar;\"";

				String javaVer = System.getProperty("java.version");
				String GCopts = "";

				// Versions are compared as strings: "11.0.2" sorts after "10.0" and takes the
				// first branch, while "1.8.0_202" sorts before "10.0" and after "1.7" and takes
				// the second.
				if (javaVer.compareTo("10.0") > 0) {
					GCopts = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateCoredumpOnCrash";
					if(os != null && os.toLowerCase().indexOf("win") >= 0) {
						GCopts = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateCoredumpOnCrash";
					}
				} else if (javaVer.compareTo("1.7") > 0) {
					GCopts = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateMinidumpOnCrash";
				}

				String javaPath = installDir + "/jre/bin/java ";
				// Java mode passes only -url, -host, -port and -rptName and leaves the other
				// options to EgHttpGet.
				execString = "cmd.exe /c " + javaPath +  GCopts + " -Djsse.enableSNIExtension=false " + oshook + " EgHttpGet" + " -url "+ urlText + " -host "+ this.targetHost + " -port none -rptName " + this.reportingName;
			}

			System.out.println("[AzrWebsiteTest] execString =>" + execString);

			egutil = EgUtilities.createInstance();
			// The first element of the result is used as the list of output lines; a result with
			// fewer than two elements counts as a failed run and is added to errorMsg.
			ArrayList result = egutil.getExecOutputLines(execString);	

			if(isDebugOn) {
				System.out.println("[AzrWebsiteTest]url output-->" + result);
			}

			if (result == null || result.size() < 2) {
				errorMsg += "Failed to run " + execString+ " AL is "+result;
				return null;
			}

			ArrayList list = (ArrayList) result.get(0);

			if(isDebugOn) {
				System.out.println("[AzrWebsiteTest]webList-->" + list);
			}

			if (list == null || list.size() == 0) {	
				errorMsg += "Failed to run " + execString+ " Output is "+list;
				return null;
			}

			int list_size = list.size();
			String tempLine = "";
			ArrayList tokens;
			double metricCounter = 0.0,  metricValue = 0.0;

			for(int i = 0; i < list_size; i++) {
				tempLine = (String) list.get(i);

				if(tempLine == null || tempLine.length() == 0) {
					continue;
				}

				// Lines with fewer than three "*"-separated tokens are ignored, and the first
				// token is never used.
				tokens = myTokenizer(tempLine, "*");
				if(tokens == null || tokens.size() < 3) {
					continue;
				}

				metricCounter = 0.0;
				metricValue = 0.0;

				try {

					metricCounter = convertToDouble((String) tokens.get(1));
					metricValue = convertToDouble((String) tokens.get(2));

				} catch(Exception e) {
					continue;
				}

				// convertToDouble returns -5 for empty or negative text, or when parsing throws,
				// so this drops any line whose counter or value is not a non-negative number; for
				// example "t*2*1500" sets the page load time to 1500, while "t*2*-3" is ignored.
				if(metricCounter < -1 || metricValue < -1) {
					continue;
				}


				// Counters above 9 or with fractions match no branch and are ignored; a repeated
				// counter keeps its last value.
				if(metricCounter == 0) {

					availabilityStatus = metricValue;

				} else if(metricCounter == 1) {

					availabilityPercent = metricValue;

				} else if(metricCounter == 2) {

					pageLoadTime = metricValue;

				} else if(metricCounter == 3) {

					dnsLookUpTime =  metricValue;

				} else if(metricCounter == 4) {	

					tcpConnectTime =  metricValue;

				} else if(metricCounter == 5) {	

					sslNegotiationTime =  metricValue;

				} else if(metricCounter == 6) {		

					requestToFirstByteTime =  metricValue;

				} else if(metricCounter == 7) {		

					firstByteToLastByteTime =  metricValue;

				} else if(metricCounter == 8) {	

					total_url_bytes =  metricValue;

				} else if(metricCounter == 9) {

					total_url_headers =  metricValue;

				}	

			}

			url_details = availabilityStatus + "~!~" + availabilityPercent + "~!~" + pageLoadTime + "~!~" + dnsLookUpTime
					+ "~!~" + tcpConnectTime + "~!~" + sslNegotiationTime + "~!~" + requestToFirstByteTime + "~!~" +
					firstByteToLastByteTime + "~!~" + total_url_bytes + "~!~"  + total_url_headers;

		} catch(Exception e) {

			message = EgInstallInfo.getStackTraceAsString(e);
			System.err.println("[AzrWebsiteTest] error message ->" + message);
		}

		if(isDebugOn) {
			System.out.println("[AzrWebsiteTest]url_details-->" + url_details);
		}


		return url_details;
	}

	/**
	 * Accepts only absolute http or https URLs that have a host and contain no whitespace, control
	 * characters or any of the listed cmd.exe characters; for example, a URL with "&" in its query
	 * fails.
	 */
	private boolean isValidSiteUrl(String urlText) {

		if(urlText == null || urlText.length() == 0) {
			return false;
		}

		try {
			URI uri = new URI(urlText);
			String scheme = uri.getScheme();
			if(uri.getHost() == null || scheme == null
					|| !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
				return false;
			}
		} catch(URISyntaxException e) {
			return false;
		}

		// characters interpreted by cmd.exe
		for(int i = 0; i < urlText.length(); i++) {
			char c = urlText.charAt(i);
			if("&|<>^\"%".indexOf(c) > -1 || Character.isWhitespace(c) || Character.isISOControl(c)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Parses a trimmed number and maps empty input, negative results and exceptions to -5, so
	 * callers can treat anything below 0 as missing; "0" stays 0.0.
	 */
	private double convertToDouble(String value) {

		double output = -5.0;

		try {

			if(value == null || value.trim().length() == 0) {
				return output;
			}

			value = value.trim();

			output =EgLangInfo.getDoubleValue(value);

			if(output < 0) {
				output = -5.0;
			}


		} catch(Exception e) {
			output = -5.0;
		}

		return output;

	}


	/**
	 * Reads a plan resource and returns its properties.name, properties.webSpace and sku.tier, in
	 * that order. It returns these three strings even when the response has no id or cannot be
	 * read; any value not found is empty.
	 */
	private ArrayList parseJsonOut04(String metricString) {

		ArrayList list = new ArrayList();

		/*
		    Metric value
		 */

		String pServerFarm = "", farmName1 = "", farmTier1 = "";

		try {

			JsonObject jobject1 = getParsedJsonObject(metricString);

			if(jobject1 != null && jobject1.has("id")) {

				if(jobject1 != null && jobject1.has("properties")) {

					JsonObject propertyJOBJ = jobject1.get("properties").getAsJsonObject();
					if(propertyJOBJ.has("name")) {
						farmName1 = replace(propertyJOBJ.get("name").toString(), "\"", "");
					}

					if(propertyJOBJ.has("webSpace")) {
						pServerFarm = replace(propertyJOBJ.get("webSpace").toString(), "\"", "");
					}

				}


				if(jobject1 != null && jobject1.has("sku")) {

					JsonObject skuJsonObject = jobject1.get("sku").getAsJsonObject();
					if(skuJsonObject.has("tier")) {
						farmTier1 = replace(skuJsonObject.get("tier").toString(), "\"", "");
					}

				}

			}

		}catch(Exception e) {
			System.out.println("[AzrWebsiteTest] parseJsonOut1(-) Exception occured " + e);
			String mesage = com.eg.EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, mesage);
		}


		/*
		    add to List
		 */

		list.add(farmName1);
		list.add(pServerFarm);
		list.add(farmTier1);

		if(isDebugOn) {
			System.out.println("[AzrWebsiteTest] parseJsonOut1 list--->" + list);
		}

		return list;

	}




	/**
	 * Runs a single cycle from the command line with an empty dependency table.
	 */
	public static void main(String[] args) {
		new AzrWebsiteTest(args).computeMeasures(new Hashtable());
	}


}
