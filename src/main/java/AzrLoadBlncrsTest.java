/*
 * Collects monitoring data for one Azure load balancer named by the Subscription_ID,
 * Resource_Group and Load_Balancer parameters. computeMeasures builds a six-minute UTC window,
 * fetches the load balancer's resource JSON and, unless the SKU is basic or absent, two metrics
 * responses (one averaged, one totalled), then hands them all to getLoadBlncrMetrics. That method
 * reduces them to sixteen Doubles ordered like mtrcsNameArr, with -5 wherever a value is missing.
 * It also builds six lists of '~!~'-separated detail rows for front-end IP configurations, backend
 * pools, health probes, load-balancing rules, inbound NAT rules and outbound rules. Along the way
 * exeAndGetJsnValue makes follow-up requests for IPs, VM status and zones, and getListOfRls
 * shortens rule references to their names. The sixteen numbers go to addNewMeasure, and the rows
 * go into the six public tables keyed by instance name, which freeTest empties.
 */
import com.eg.EgInstallInfo;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each computeMeasures call is one collection pass for the load balancer fixed at construction.
 * The six detail tables keep their entries between passes until freeTest clears them.
 */
public class AzrLoadBlncrsTest extends AzureARMTestBase {
	private static final String className = "AzrLoadBlncrsTest";

	/**
	 * Every logToErrorFile call in this class sits inside a check of this flag, so diagnostics are
	 * written only when it is true.
	 */
	private boolean isDebug = false;
	private boolean isDebug_methodEntryExit = false;

	private static final String CONST_EXCEPTION = "EXCEPTION";
	private static final String CONST_DEBUG = "DEBUG";

	/**
	 * Separates the fields inside each detail row, for example name~!~label~!~2~!~-~!~-~!~rules.
	 * Values are concatenated without escaping, so the field positions depend on no value
	 * containing this sequence.
	 */
	private static final String CONST_DD_SPRTR = "~!~";
	/**
	 * Placeholder for any text field that could not be read. exeAndGetJsnValue also returns it
	 * when a lookup fails, and the front-end code compares against it to decide whether a public
	 * address was found.
	 */
	private static final String CONST_HYPEN = "-";

	/**
	 * The three suffixes are passed to getListOfRls so each rule name shows its kind, for example
	 * "rule1 : Load balancing rule" or "nat1 : Inbound NAT rule".
	 */
	private static final String CNST_LD_BALANCE = " : Load balancing rule";
	private static final String CNST_NAT_RL = " : Inbound NAT rule";
	private static final String CNST_OB_RL = " : Outbound rule";

	/**
	 * Shared by all instances because it is static. The constructor sets its zone to UTC, which
	 * matches the literal 'Z' in the pattern that the metrics timespan expects.
	 */
	private static SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

	/**
	 * The first query asks for four SNAT and availability metrics with Average aggregation, so its
	 * data points carry "average". The next constant asks for four counters with Total, so its
	 * points carry "total". getLoadBlncrMetrics checks for "total" first and falls back to
	 * "average". Each query has "start/end" appended after timespan=.
	 */
	private static final String CONST_LOAD_BALANCER_METRICS_URI_PARAM_FR_AVG_MTRCS = "/providers/microsoft.insights/metrics?api-version=2018-01-01&metricnames=UsedSnatPorts,AllocatedSnatPorts,DipAvailability,VipAvailability&aggregation=Average&timespan=";
	private static final String CONST_LOAD_BALANCER_METRICS_URI_PARAM_FR_TTL_MTRCS = "/providers/microsoft.insights/metrics?api-version=2018-01-01&metricnames=PacketCount,SnatConnectionCount,ByteCount,SYNCount&aggregation=Total&timespan=";
	/**
	 * Key of the sixteen-Double list in the map returned by getLoadBlncrMetrics. computeMeasures
	 * checks that list's size before using it.
	 */
	private static final String CONST_METRICS = "Metrics_details";

	/**
	 * These six keys name the row lists in the same map. Each value is an ArrayList of '~!~'
	 * strings that computeMeasures copies into the matching public table.
	 */
	private static final String CONST_FRONT_END_COFG = "Nmbr_of_frontendipconfiguration";
	private static final String CONST_BACKEND_POOL = "Nmbr_of_backendpools";
	private static final String CONST_HLTH_PROBE = "Nmbr_of_healthprobes";
	private static final String CONST_BLCNG_RULES = "Nmbr_of_loadbalancingrules";
	private static final String CONST_NAT_RULES = "Nmbr_of_inboundnatrules";
	private static final String CONST_OUTBOUND_RULES = "Nmbr_of_outboundrules";

	/**
	 * Reset at the start of every computeMeasures pass and used as the two halves of the metrics
	 * timespan.
	 */
	private String strtTimeUtcQry = null, endTimeUtcQry = null;
	/**
	 * 360000 ms is six minutes, the width of the metrics window that ends at the time the pass
	 * starts.
	 */
	private static final int minTimSpanIntrvalInMs = 360000;

	/**
	 * These three stay null unless the constructor found a non-blank parameter. computeMeasures
	 * returns early while any of them is null or blank.
	 */
	public String subscription_ID = null;
	private String resourceGrpName = null;
	private String loadBalancrName = null;

	/**
	 * The order fixes each value's position in the list given to addNewMeasure. The first eight
	 * entries are the lowercased metric names used as map keys when responses are parsed.
	 * Utilizedsnatport is derived from two of those metrics. The last seven are filled from the
	 * load balancer's resource JSON, using indices 9 to 15. There are sixteen names, which is the
	 * size computeMeasures requires.
	 */
	private static final String[] mtrcsNameArr = { "vipavailability", "dipavailability",
			"bytecount", "packetcount", "syncount", "snatconnectioncount", "allocatedsnatports", "usedsnatports",
			"Utilizedsnatport", "ProvisioningState", "NmbrofFrontendIPconfiguration",
			"NmbrofBackendpools", "NmbrofHealthprobes", "NmbrofLoadbalancingrules", "NmbrofInboundNATrules",
			"NmbrofOutboundrules" };

	// DD components
	public Hashtable frntEndIpCnfg_DD = new Hashtable();
	/**
	 * Like the other five detail tables, this maps an instance name built in computeMeasures to
	 * that pass's ArrayList of rows. A later pass for the same instance replaces the entry.
	 */
	public Hashtable bckEndPools_DD = new Hashtable();
	public Hashtable hlthProbs_DD = new Hashtable();
	public Hashtable ldBlncingRls_DD = new Hashtable();
	public Hashtable inBndNatRls_DD = new Hashtable();
	public Hashtable outBndRls_DD = new Hashtable();
	/**
	 * Rule lists in a row are cut to their first 1024 characters, and the backend address text to
	 * its first 512, by plain substring.
	 */
	private static final int CONST_DB_LNGTH_FR_RLS = 1024;
	private static final int CONST_DB_LNGTH_FR_RSRCE = 512;
	/**
	 * Keys are lowercase because the provisioningState read from JSON is lowercased and trimmed
	 * before lookup, so "Succeeded" becomes 1.0. A state not in this map leaves the
	 * ProvisioningState slot unset, and it is reported as -5.
	 */
	private static final HashMap provisioningStateValues = new HashMap();
	static {
		provisioningStateValues.put("succeeded", "1.0");
		provisioningStateValues.put("updating", "2.0");
		provisioningStateValues.put("deleting", "3.0");
		provisioningStateValues.put("failed", "4.0");
	}

	/**
	 * Reads the three target names from the parameter table and marks the test as using new
	 * dynamic info before any pass runs.
	 */
	public AzrLoadBlncrsTest(String[] paramsTable) {
		super(paramsTable);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
		// A value that is null, empty or only whitespace is ignored. A non-blank value is kept
		// exactly as given, without trimming.
		String dt = getValueForParam("Subscription_ID");
		if (dt != null && dt.trim().length() > 0) {
			subscription_ID = dt;
		}
		dt = getValueForParam("Resource_Group");
		if (dt != null && dt.trim().length() > 0) {
			resourceGrpName = dt;
		}
		dt = getValueForParam("Load_Balancer");
		if (dt != null && dt.trim().length() > 0) {
			loadBalancrName = dt;
		}

		// The shared formatter would otherwise use the local zone, and its 'Z' suffix would then
		// label local times as UTC.
		utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Empties only the six detail tables. The target names and the window strings are left as they
	 * are.
	 */
	@Override
	public void freeTest() {
		frntEndIpCnfg_DD.clear();
		bckEndPools_DD.clear();
		hlthProbs_DD.clear();
		ldBlncingRls_DD.clear();
		inBndNatRls_DD.clear();
		outBndRls_DD.clear();
	}

	/**
	 * One collection pass: window, authentication, resource fetch, optional metrics fetch,
	 * parsing, then publishing of the measures and rows. paramHashtable is not read here.
	 */
	public void computeMeasures(Hashtable paramHashtable) {
		try {
			// The end is the current time and the start is 360000 ms earlier, both formatted in
			// UTC. A clock time of 10:06:00 therefore gives a window from 10:00:00 to 10:06:00.
			Calendar calendar = Calendar.getInstance();
			endTimeUtcQry = utcDateFormat.format(calendar.getTime());
			calendar.add(Calendar.MILLISECOND, -minTimSpanIntrvalInMs);
			strtTimeUtcQry = utcDateFormat.format(calendar.getTime());

			getAuthendication();
			collectCommonData();

			// This check comes after getAuthendication and collectCommonData have run. A missing
			// name ends the pass without measures or table updates, so entries from earlier passes
			// stay in the tables.
			if (subscription_ID == null || subscription_ID.trim().length() == 0 || resourceGrpName == null
					|| resourceGrpName.trim().length() == 0 || loadBalancrName == null
					|| loadBalancrName.trim().length() == 0) {
				return;
			}

			// get load balancer details
			String crntLdBlncrJsnStr = connectHttpClientAndExecuteCmd(
					"/resourceGroups/" + resourceGrpName + "/providers/Microsoft.Network/loadBalancers/" + loadBalancrName
							+ "?api-version=2021-03-01",
					subscription_ID);
			// An empty or null resource response ends the pass here, because neither the SKU nor
			// the counts could be read from it.
			if (crntLdBlncrJsnStr == null || crntLdBlncrJsnStr.length() == 0 || strtTimeUtcQry == null
					|| strtTimeUtcQry.trim().length() == 0 || endTimeUtcQry == null
					|| endTimeUtcQry.trim().length() == 0) {
				return;
			}

			// metrics are queried only for non-basic SKUs
			String ldBlncrSku = getSkuTypeFrLdblncr(crntLdBlncrJsnStr);
			// mtrcsDtlsAl stays empty when metrics are skipped. The resource-derived values are
			// still produced and the metric slots become -5.
			String mtrcsDtlsStr_1 = null, mtrcsDtlsStr_2 = null;
			ArrayList mtrcsDtlsAl = new ArrayList();
			// Metrics are requested only when getSkuTypeFrLdblncr found a SKU name other than
			// "basic", compared case-insensitively after trimming. A missing sku node gives null,
			// which also skips the metrics.
			if (ldBlncrSku != null && !ldBlncrSku.trim().equalsIgnoreCase("basic")) {
				// The load balancer path, the metrics suffix and "start/end" together form a path
				// relative to the subscription, which is passed separately to
				// connectHttpClientAndExecuteCmd.
				String metricsQueryFr_avg = "/resourceGroups/" + resourceGrpName
						+ "/providers/Microsoft.Network/loadBalancers/" + loadBalancrName
						+ CONST_LOAD_BALANCER_METRICS_URI_PARAM_FR_AVG_MTRCS + strtTimeUtcQry + "/" + endTimeUtcQry;
				String metricsQueryFr_ttl = "/resourceGroups/" + resourceGrpName
						+ "/providers/Microsoft.Network/loadBalancers/" + loadBalancrName
						+ CONST_LOAD_BALANCER_METRICS_URI_PARAM_FR_TTL_MTRCS + strtTimeUtcQry + "/" + endTimeUtcQry;
				
				// Two separate requests are made because the averaged and totalled metric sets use
				// different aggregation parameters.
				mtrcsDtlsStr_1 = connectHttpClientAndExecuteCmd(metricsQueryFr_avg, subscription_ID);
				mtrcsDtlsStr_2 = connectHttpClientAndExecuteCmd(metricsQueryFr_ttl, subscription_ID);
				// Both responses must be non-empty, otherwise neither is used. The two queries ask
				// for different metric names, so adding the totals before the averages does not
				// change which value each key gets.
				if (mtrcsDtlsStr_1 != null && mtrcsDtlsStr_1.length() > 0 && mtrcsDtlsStr_2 != null
						&& mtrcsDtlsStr_2.length() > 0) {
					mtrcsDtlsAl.add(mtrcsDtlsStr_2);
					mtrcsDtlsAl.add(mtrcsDtlsStr_1);
				} else {
					if (isDebug){
						logToErrorFile(entity, "Info", "Given subscription id or load balancer name or resource group name is null or empty. So, Please provide the correct details");
					}
				}
			}
			// Parses whatever metric responses were collected together with the resource JSON. The
			// returned map is empty when that method hit an exception outside its per-node guards.
			HashMap measureList = getLoadBlncrMetrics(mtrcsDtlsAl, crntLdBlncrJsnStr);
			// This is null when getLoadBlncrMetrics failed before storing its results. In that
			// case the size check below skips publishing.
			ArrayList mtrcsDtlsAl2 = (ArrayList) measureList.get(CONST_METRICS);
			// Sixteen entries means the final loop in getLoadBlncrMetrics ran over every name in
			// mtrcsNameArr.
			if (mtrcsDtlsAl2 != null && mtrcsDtlsAl2.size() == 16){
				//value (for each instance) of task dimension 
				String instanceName = subscription_ID + ":" + resourceGrpName + ":" + loadBalancrName;
				if (withoutSubscriptionID) instanceName = resourceGrpName + ":" + loadBalancrName;
				addNewMeasure(instanceName, mtrcsDtlsAl2);
				
				// A missing row list is replaced by an empty ArrayList, so every table gets an
				// entry for the instance on each successful pass.
				frntEndIpCnfg_DD.put(instanceName,
						measureList.get(CONST_FRONT_END_COFG) != null ? measureList.get(CONST_FRONT_END_COFG)
								: new ArrayList());
				bckEndPools_DD.put(instanceName,
						measureList.get(CONST_BACKEND_POOL) != null ? measureList.get(CONST_BACKEND_POOL)
								: new ArrayList());
				hlthProbs_DD.put(instanceName,
						measureList.get(CONST_HLTH_PROBE) != null ? measureList.get(CONST_HLTH_PROBE)
								: new ArrayList());
				ldBlncingRls_DD.put(instanceName,
						measureList.get(CONST_BLCNG_RULES) != null ? measureList.get(CONST_BLCNG_RULES)
								: new ArrayList());
				inBndNatRls_DD.put(instanceName,
						measureList.get(CONST_NAT_RULES) != null ? measureList.get(CONST_NAT_RULES)
								: new ArrayList());
				outBndRls_DD.put(instanceName,
						measureList.get(CONST_OUTBOUND_RULES) != null ? measureList.get(CONST_OUTBOUND_RULES)
								: new ArrayList());
			}
		} catch (Exception e) {
			// Any exception in the pass is printed and swallowed. Tables already updated in this
			// pass keep their new entries.
			e.printStackTrace();
		}
	}

	/**
	 * Returns the text of sku.name from the load balancer JSON, or null when the string is empty,
	 * unparsable or lacks either node.
	 */
	private String getSkuTypeFrLdblncr(String crntLdBlncrJsnStr) {
		String ldBlncrSkutyp = null;
		try {
			JSONObject jsonObject = null, jsonObject2 = null;
			if (crntLdBlncrJsnStr != null && crntLdBlncrJsnStr.length() > 0) {
				try {
					jsonObject = new JSONObject(crntLdBlncrJsnStr);
				} catch (Exception eParsing) {
					if (isDebug) {
						logToErrorFile(entity, "Error", "Exception occured while parsing crntLdBlncrJsnStr: " + crntLdBlncrJsnStr);
					}
				}
				if (jsonObject != null) {
					// With org.json, a key whose value is JSON null yields JSONObject.NULL rather
					// than Java null. Casting that to JSONObject throws, the catch below handles
					// it, and jsonObject2 stays null.
					if (jsonObject.has("sku") && jsonObject.get("sku") != null) {
						try {
							jsonObject2 = (JSONObject) jsonObject.get("sku");
						} catch (Exception eParsing) {
							if (isDebug) {
								logToErrorFile(entity, "Error", "Exception occured while parsing node 'properties': " + jsonObject.get("properties"));
							}
						}
						if (jsonObject2 != null && jsonObject2.has("name") && jsonObject2.get("name") != null) {
							// String.valueOf turns whatever value is stored under name into text,
							// and computeMeasures compares that text with "basic".
							ldBlncrSkutyp = String.valueOf(jsonObject2.get("name"));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ldBlncrSkutyp;
	}

	/**
	 * Turns the metric responses and the resource JSON into the map read by computeMeasures. The
	 * map holds the sixteen-Double list under CONST_METRICS and the six row lists under their
	 * keys. All seven puts happen only at the end, so an exception escaping to the outer catch
	 * returns an empty map.
	 */
	private HashMap getLoadBlncrMetrics(ArrayList mtrcsDtlsAl, String crntLdBlncrJsnStr) {
		HashMap hshMp = new HashMap();

		ArrayList mtrcsDtlsAl2 = new ArrayList();

		ArrayList frntEndIpCnfgAl = new ArrayList();
		ArrayList bckEndPoolsAl = new ArrayList();
		ArrayList hlthProbsAl = new ArrayList();
		ArrayList ldBlncingRlsAl = new ArrayList();
		ArrayList inBndNatRlsAl = new ArrayList();
		ArrayList outBndRlsAl = new ArrayList();

		try {
			// Collects every value by name before ordering. Values are Strings or, for counts from
			// JSONArray.length(), Integers; both are converted through toString at the end.
			Map mtrcsValMp = new HashMap();

			// to get metrics values
			if (mtrcsDtlsAl != null) {
				// Each response is handled the same way, and one that cannot be parsed is skipped
				// without affecting the other.
				for (int mtrcs_indx = 0; mtrcs_indx < mtrcsDtlsAl.size(); mtrcs_indx++) {
					String crntJsonRspns = (String) mtrcsDtlsAl.get(mtrcs_indx);
					if (crntJsonRspns != null && crntJsonRspns.length() > 0) {
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(crntJsonRspns);
						} catch (Exception eParsing) {
							if (isDebug) {
								logToErrorFile(entity, "Error", "Exception occured while parsing crntJsonRspns': " + crntJsonRspns);
							}
						}
						if (jsonObject != null) {
							JSONArray mtrcsDtlsJsnArr = null, timeSeriesJsnArr = null, timeseriesdataJsnArr = null;
							// "value" holds one object per metric. Each object's name and latest
							// data point are read independently, so one bad entry leaves the
							// others intact.
							if (jsonObject.has("value") && jsonObject.get("value") != null) {
								try {
									mtrcsDtlsJsnArr = (JSONArray) jsonObject.get("value");
								} catch (Exception eParsing) {
									if (isDebug) {
										logToErrorFile(entity, "Error", "Exception occured while parsing node 'value': " + jsonObject.get("value"));
									}
								}
								if (mtrcsDtlsJsnArr != null) {
									for (int mtrcsDtls_indx = 0; mtrcsDtls_indx < mtrcsDtlsJsnArr.length(); mtrcsDtls_indx++) {
										JSONObject crntmtrcsDtlsJsonObj = null, crntmtrcsDtlsJsonObj2 = null;
										try {
											crntmtrcsDtlsJsonObj = (JSONObject) mtrcsDtlsJsnArr.get(mtrcsDtls_indx);
										} catch (Exception eParsing) {
											if (isDebug) {
												logToErrorFile(entity, "Error", "Exception occured while parsing mtrcsDtlsJsnArr: " + mtrcsDtlsJsnArr.get(mtrcsDtls_indx));
											}
										}
										// These defaults are used only for logging paths. A metric
										// is stored only when a data point with a usable value is
										// found.
										String timsrsName = CONST_HYPEN;
										String metricsVal = CONST_HYPEN;
										// "name" is an object whose "value" is the metric id, such
										// as UsedSnatPorts. It is lowercased before storing so
										// that it matches the first eight entries of mtrcsNameArr.
										if (crntmtrcsDtlsJsonObj != null && crntmtrcsDtlsJsonObj.has("name") && crntmtrcsDtlsJsonObj.get("name") != null) {
											try {
												crntmtrcsDtlsJsonObj2 = (JSONObject) crntmtrcsDtlsJsonObj.get("name");
											} catch (Exception eParsing) {
												if (isDebug) {
													logToErrorFile(entity, "Error", "Exception occured while parsing node 'name': " + crntmtrcsDtlsJsonObj.get("name"));
												}
											}
											if (crntmtrcsDtlsJsonObj2 != null && crntmtrcsDtlsJsonObj2.has("value")
													&& crntmtrcsDtlsJsonObj2.get("value") != null) {
												timsrsName = String.valueOf(crntmtrcsDtlsJsonObj2.get("value"));
												if (crntmtrcsDtlsJsonObj.has("timeseries")
														&& crntmtrcsDtlsJsonObj.get("timeseries") != null) {
													// get timeseries details array
													try {
														timeSeriesJsnArr = (JSONArray) crntmtrcsDtlsJsonObj.get("timeseries");
													} catch (Exception eParsing) {
														if (isDebug) {
															logToErrorFile(entity, "Error", "Exception occured while parsing node 'timeseries: " + crntmtrcsDtlsJsonObj.get("timeseries"));
														}
													}
													if (timeSeriesJsnArr != null && timeSeriesJsnArr.length() > 0) {
														JSONObject timeSeriesJsnObj = null;
														try {
															// Only the last time series in the array is read.
															// Any earlier ones are ignored.
															timeSeriesJsnObj = (JSONObject) timeSeriesJsnArr.get(timeSeriesJsnArr.length() - 1);
														} catch (Exception eParsing) {
															if (isDebug) {
																logToErrorFile(entity, "Error", "Exception occured while parsing timeSeriesJsnArr: " + timeSeriesJsnArr.get(timeSeriesJsnArr.length() - 1));
															}
														}
														if (timeSeriesJsnObj != null
																&& timeSeriesJsnObj.has("data")
																&& timeSeriesJsnObj.get("data") != null) {
															// get timeseries->data details array
															try {
																timeseriesdataJsnArr = (JSONArray) timeSeriesJsnObj.get("data");
															} catch (Exception eParsing) {
																if (isDebug) {
																	logToErrorFile(entity, "Error", "Exception occured while parsing node 'data': " + timeSeriesJsnObj.get("data"));
																}
															}
															if (timeseriesdataJsnArr != null && timeseriesdataJsnArr.length() > 0) {
																JSONObject timeseriesdataJsnObj = null;
																try {
																	// The last data point of the window is taken as the
																	// current value, and earlier points in the six
																	// minutes are ignored.
																	timeseriesdataJsnObj = (JSONObject) timeseriesdataJsnArr.get(timeseriesdataJsnArr.length() - 1);
																} catch (Exception eParsing) {
																	if (isDebug) {
																		logToErrorFile(entity, "Error", "Exception occured while parsing timeseriesdataJsnArr: " + timeseriesdataJsnArr.get(timeseriesdataJsnArr.length() - 1));
																	}
																}
																if (timeseriesdataJsnObj != null) {
																	// "total" is preferred. A JSON null there is
																	// JSONObject.NULL, whose text is "null", so the
																	// string test makes such a point fall through to the
																	// "average" branch.
																	if (timeseriesdataJsnObj.has("total") && timeseriesdataJsnObj.get("total") != null && !"null".equalsIgnoreCase(String.valueOf(timeseriesdataJsnObj.get("total")).trim())){
																		metricsVal = String.valueOf(timeseriesdataJsnObj.get("total"));
																		// ByteCount totals are rescaled before storing. For
																		// example, 2500000 divided by 1E06 gives 2.5,
																		// formatted as "2.5". A zero stays 0 and becomes
																		// "0.0". Locale.ROOT keeps '.' as the decimal mark
																		// so the later Double.valueOf can parse it. If
																		// parsing fails, the raw text is stored.
																		if ("ByteCount".equalsIgnoreCase(timsrsName) && metricsVal.trim().length() > 0 && !"null".equalsIgnoreCase(metricsVal.trim())) {
																			try{
																				DecimalFormat formatter = new DecimalFormat("#0.0", DecimalFormatSymbols.getInstance(Locale.ROOT));
																				Double numberAsDouble = 0.0D;
																				numberAsDouble = Double.parseDouble(metricsVal);
																				if (numberAsDouble > 0.0D) {
																					numberAsDouble = numberAsDouble / 1E06;
																				}
																				metricsVal = String.valueOf(formatter.format(numberAsDouble));
																			}catch (NumberFormatException nbrFrmtExptn) {
																				if (isDebug){
																					logToErrorFile("Error", entity, "NumberFormatException exception occurred for input: " + metricsVal);
																				}
																			}
																		}
																		// Stored under the lowercased metric id, so
																		// "ByteCount" lands on the bytecount slot.
																		mtrcsValMp.put(timsrsName.toLowerCase(), metricsVal);
																	}else {
																		// The averaged query's points have no "total", so
																		// this branch supplies its four metrics. The value
																		// is stored as text.
																		if (timeseriesdataJsnObj.has("average") && timeseriesdataJsnObj.get("average") != null) {
																			metricsVal = String.valueOf(timeseriesdataJsnObj.get("average"));
																			mtrcsValMp.put(timsrsName.toLowerCase(), metricsVal);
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
				}
			}
			// get details from load balancer
			if (crntLdBlncrJsnStr != null && crntLdBlncrJsnStr.length() > 0) {
				// The resource JSON is parsed again here, independently of getSkuTypeFrLdblncr,
				// and only top-level "properties" is used from it.
				JSONObject jsonObject = null, jsonObject2 = null;
				try {
					jsonObject = new JSONObject(crntLdBlncrJsnStr);
				} catch (Exception eParsing) {
					if (isDebug) {
						logToErrorFile(entity, "Error", "Exception occured while parsing crntLdBlncrJsnStr: " + crntLdBlncrJsnStr);
					}
				}
				if (jsonObject != null) {
					if (jsonObject.has("properties") && jsonObject.get("properties") != null) {
						try {
							jsonObject2 = (JSONObject) jsonObject.get("properties");
						} catch (Exception eParsing) {
							if (isDebug) {
								logToErrorFile(entity, "Error", "Exception occured while parsing node 'properties': " + jsonObject.get("properties"));
							}
						}
						if (jsonObject2 != null) {
							if (jsonObject2.has("provisioningState") && jsonObject2.get("provisioningState") != null) {
								// Lowercased and trimmed so it can match the keys of
								// provisioningStateValues. The mapped text, such as "1.0", goes
								// into the ProvisioningState slot.
								String provisionigState = jsonObject2.get("provisioningState").toString().toLowerCase().trim();
								if (provisioningStateValues != null && provisioningStateValues.get(provisionigState) != null) {
									mtrcsValMp.put(mtrcsNameArr[9].toString(), provisioningStateValues.get(provisionigState).toString());
								}
							}
							//to get front-end ip configuration
							if (jsonObject2.has("frontendIPConfigurations")
									&& jsonObject2.get("frontendIPConfigurations") != null) {
								// If the node is present but not an array, the cast fails and no
								// count is stored, so that slot reports -5. The else branch stores
								// "0" only when the node is absent.
								JSONArray frontendIPConfiguration = null;
								try {
									frontendIPConfiguration = (JSONArray) jsonObject2.get("frontendIPConfigurations");
								} catch (Exception eParsing) {
									if (isDebug) {
										logToErrorFile(entity, "Error", "Exception occured while parsing node 'frontendIPConfigurations': " + jsonObject2.get("frontendIPConfigurations"));
									}
								}
								if (frontendIPConfiguration != null) {
									// The count is the array length, for example 2 front ends
									// gives 2.0 in the NmbrofFrontendIPconfiguration slot, even if
									// some elements fail to parse below.
									mtrcsValMp.put(mtrcsNameArr[10].toString(), frontendIPConfiguration.length());
									for (int frontendIpCnfg_indx = 0; frontendIpCnfg_indx < frontendIPConfiguration
											.length(); frontendIpCnfg_indx++) {
										JSONObject frontendIpCngJsonObj = null;
										try {
											// Each element is re-parsed from its text. An element
											// that fails still produces a row of placeholders: "-"
											// for the name and label, "0" for the count and "-"
											// for the rules.
											frontendIpCngJsonObj = new JSONObject(frontendIPConfiguration.get(frontendIpCnfg_indx).toString());
										} catch (Exception eParsing) {
											if (isDebug) {
												logToErrorFile(entity, "Error", "Exception occured while parsing frontendIPConfigJsnArr: " + frontendIPConfiguration.get(frontendIpCnfg_indx));
											}
										}

										String frontendIpCngName = CONST_HYPEN;
										// frontendPrvIp_PrvIpName starts as "-" and later holds a
										// public IP resource id, then its last segment, then
										// possibly "address( name )".
										String frontendPrvIp_PrvIpName = CONST_HYPEN, frntEndIpCnfgRlNmbr_str = "0", frntEndIpCnfgRls = CONST_HYPEN;
										if (frontendIpCngJsonObj != null) {
											if (frontendIpCngJsonObj.has("name") && frontendIpCngJsonObj.get("name") != null) {
												frontendIpCngName = frontendIpCngJsonObj.get("name").toString();
											}
											JSONObject frontendIpCngPropJsonObj = null, frontendIpCngPropJsonObj2 = null;
											if (frontendIpCngJsonObj.has("properties")
																				&& frontendIpCngJsonObj.get("properties") != null) {
												try {
													frontendIpCngPropJsonObj = (JSONObject) frontendIpCngJsonObj.get("properties");
												} catch (Exception eParsing) {
													if (isDebug) {
														logToErrorFile(entity, "Error", "Exception occured while parsing node 'properties': " + frontendIpCngJsonObj.get("properties"));
													}
												}
											}
											if (frontendIpCngPropJsonObj != null) {
												// Gathers the names of rules that reference this
												// front end, in the order load-balancing, inbound
												// NAT, outbound, each tagged by getListOfRls.
												ArrayList frntEndIpCnfgRlsArl = new ArrayList();
												if (frontendIpCngPropJsonObj.has("loadBalancingRules")
														&& frontendIpCngPropJsonObj.get("loadBalancingRules") != null) {
													JSONArray loadBalancingRulesJsnArr = null;
													try {
														loadBalancingRulesJsnArr = (JSONArray) frontendIpCngPropJsonObj.get("loadBalancingRules");
													} catch (Exception eParsing) {
														if (isDebug) {
															logToErrorFile(entity, "Error", "Exception occured while parsing node 'loadBalancingRules': " + frontendIpCngPropJsonObj.get("loadBalancingRules"));
														}
													}
													if (loadBalancingRulesJsnArr != null && loadBalancingRulesJsnArr.length() > 0) {
														frntEndIpCnfgRlsArl.addAll(getListOfRls(loadBalancingRulesJsnArr,CNST_LD_BALANCE));	
													}
												}
												if (frontendIpCngPropJsonObj.has("inboundNatRules")
														&& frontendIpCngPropJsonObj.get("inboundNatRules") != null) {
													JSONArray inboundNatRulesJsnArr = null;
													try {
														inboundNatRulesJsnArr = (JSONArray) frontendIpCngPropJsonObj.get("inboundNatRules");
													} catch (Exception eParsing) {
														if (isDebug) {
															logToErrorFile(entity, "Error", "Exception occured while parsing node 'inboundNatRules': " + frontendIpCngPropJsonObj.get("inboundNatRules"));
														}
													}
													if (inboundNatRulesJsnArr != null && inboundNatRulesJsnArr.length() > 0) {
														frntEndIpCnfgRlsArl.addAll(getListOfRls(inboundNatRulesJsnArr,CNST_NAT_RL));
													}
												}
												if (frontendIpCngPropJsonObj.has("outboundRules")
														&& frontendIpCngPropJsonObj.get("outboundRules") != null) {
													JSONArray outboundRulesJsnArr = null;
													try {
														outboundRulesJsnArr = (JSONArray) frontendIpCngPropJsonObj.get("outboundRules");
													} catch (Exception eParsing) {
														if (isDebug) {
															logToErrorFile(entity, "Error", "Exception occured while parsing node 'outboundRules': " + frontendIpCngPropJsonObj.get("outboundRules"));
														}
													}
													if (outboundRulesJsnArr != null && outboundRulesJsnArr.length() > 0) {
														frntEndIpCnfgRlsArl.addAll(getListOfRls(outboundRulesJsnArr,CNST_OB_RL));
													}
												}
												if (frntEndIpCnfgRlsArl != null) {
													if (frntEndIpCnfgRlsArl.size() > 0) {
														// Names are joined with ", ". For example, "r1 :
														// Load balancing rule" and "n1 : Inbound NAT rule"
														// give that text joined with a comma and a count of
														// "2". An empty list leaves the rules field "-" and
														// sets the count to "0".
														frntEndIpCnfgRls = "";
														for (int frntEndIpCnfgRls_indx = 0; frntEndIpCnfgRls_indx < frntEndIpCnfgRlsArl.size(); frntEndIpCnfgRls_indx++) {
															frntEndIpCnfgRls = frntEndIpCnfgRls
																	+ frntEndIpCnfgRlsArl.get(frntEndIpCnfgRls_indx).toString();
															if (frntEndIpCnfgRls_indx < frntEndIpCnfgRlsArl.size() - 1) {
																frntEndIpCnfgRls = frntEndIpCnfgRls + ", ";
															}
														}
													}
													frntEndIpCnfgRlNmbr_str = String.valueOf(frntEndIpCnfgRlsArl.size());
												}

												// publicIPAddress is checked first, and
												// publicIPPrefix is read only when publicIPAddress
												// is absent. A front end with neither keeps the
												// label "-".
												String pblcIp = null;
												if (frontendIpCngPropJsonObj.has("publicIPAddress")
														&& frontendIpCngPropJsonObj.get("publicIPAddress") != null) {									
													try {
														frontendIpCngPropJsonObj2 = new JSONObject(frontendIpCngPropJsonObj.get("publicIPAddress").toString());
													} catch (Exception eParsing) {
														if (isDebug) {
															logToErrorFile(entity, "Error", "Exception occured while parsing node 'publicIPAddress': " + frontendIpCngPropJsonObj.get("publicIPAddress"));
														}
													}
													if (frontendIpCngPropJsonObj2 != null && frontendIpCngPropJsonObj2.has("id") && frontendIpCngPropJsonObj2.get("id") != null && !"null".equalsIgnoreCase(String.valueOf(frontendIpCngPropJsonObj2.get("id")).trim())){
														frontendPrvIp_PrvIpName = frontendIpCngPropJsonObj2.get("id").toString();
														// The id is cut at "/resourceGroups/" because the
														// request helper takes paths relative to the
														// subscription, as the metrics paths are.
														int urlStrtIndex = frontendPrvIp_PrvIpName.indexOf("/resourceGroups/");
														if (urlStrtIndex != -1) {
															String qryStr = frontendPrvIp_PrvIpName.substring(urlStrtIndex);
															// exeAndGetJsnValue reads properties.ipAddress from
															// the public IP resource, or returns "-" if it
															// cannot.
															pblcIp = exeAndGetJsnValue(qryStr, "ipAddress");
														}
													}
												} else if (frontendIpCngPropJsonObj.has("publicIPPrefix") && frontendIpCngPropJsonObj.get("publicIPPrefix") != null) {	
													try {
														frontendIpCngPropJsonObj2 = new JSONObject(frontendIpCngPropJsonObj.get("publicIPPrefix").toString());
													} catch (Exception eParsing) {
														if (isDebug) {
															logToErrorFile(entity, "Error", "Exception occured while parsing node 'publicIPPrefix': " + frontendIpCngPropJsonObj.get("publicIPPrefix"));
														}
													}
													if (frontendIpCngPropJsonObj2 != null && frontendIpCngPropJsonObj2.has("id") && frontendIpCngPropJsonObj2.get("id") != null && !"null".equalsIgnoreCase(String.valueOf(frontendIpCngPropJsonObj2.get("id")).trim())){
														frontendPrvIp_PrvIpName = frontendIpCngPropJsonObj2.get("id").toString();
														int urlStrtIndex = frontendPrvIp_PrvIpName.indexOf("/resourceGroups/");
														if (urlStrtIndex != -1) {
															String qryStr = frontendPrvIp_PrvIpName.substring(urlStrtIndex);
															// For a prefix, the same lookup reads
															// properties.ipPrefix instead.
															pblcIp = exeAndGetJsnValue(qryStr, "ipPrefix");
														}
													}
												}

												// Keeps only the last path segment of the id, so
												// ".../publicIPAddresses/pip1" becomes "pip1". A
												// plain "-" has no slash and is left unchanged.
												int lastSlashIndex = frontendPrvIp_PrvIpName.lastIndexOf("/");
												if (lastSlashIndex != -1) {
													frontendPrvIp_PrvIpName = frontendPrvIp_PrvIpName.substring(lastSlashIndex + 1);
												}
												//to update ip address value
												if (pblcIp != null && !pblcIp.equalsIgnoreCase(CONST_HYPEN)) {
													frontendPrvIp_PrvIpName = pblcIp + "( " + frontendPrvIp_PrvIpName + " )";
												}
											}
										}
										// Row layout: name, IP label, rule count, two "-" fields,
										// then rules cut to CONST_DB_LNGTH_FR_RLS characters.
										frntEndIpCnfgAl.add(frontendIpCngName + CONST_DD_SPRTR + frontendPrvIp_PrvIpName
												+ CONST_DD_SPRTR + frntEndIpCnfgRlNmbr_str + CONST_DD_SPRTR + CONST_HYPEN
												+ CONST_DD_SPRTR + CONST_HYPEN + CONST_DD_SPRTR
												+ (frntEndIpCnfgRls != null && frntEndIpCnfgRls.length() > CONST_DB_LNGTH_FR_RLS
														? frntEndIpCnfgRls.substring(0, CONST_DB_LNGTH_FR_RLS)
														: frntEndIpCnfgRls));
									}
								}
							}else {
								// An absent node means zero front ends, so the slot reads 0.0
								// rather than -5.
								mtrcsValMp.put(mtrcsNameArr[10].toString(), "0");
							}
							// to get backend pools
							if (jsonObject2.has("backendAddressPools")
									&& jsonObject2.get("backendAddressPools") != null) {
								JSONArray backendAddressPoolsJsnArr = null;
								try {
									// As with front ends, a non-array value here leaves the
									// NmbrofBackendpools slot at -5, while an absent node gives 0.
									backendAddressPoolsJsnArr = (JSONArray) jsonObject2.get("backendAddressPools");
								} catch (Exception eParsing) {
									if (isDebug) {
										logToErrorFile(entity, "Error", "Exception occured while parsing node 'backendAddressPools': " + jsonObject2.get("backendAddressPools"));
									}
								}
								if (backendAddressPoolsJsnArr != null) {
									mtrcsValMp.put(mtrcsNameArr[11].toString(), backendAddressPoolsJsnArr.length());
									for (int bckEndPools_indx = 0; bckEndPools_indx < backendAddressPoolsJsnArr
											.length(); bckEndPools_indx++) {
										JSONObject bckEndPoolsJsonObj = null;
										try {
											bckEndPoolsJsonObj = new JSONObject(backendAddressPoolsJsnArr.get(bckEndPools_indx).toString());
										} catch (Exception eParsing) {
											if (isDebug) {
												logToErrorFile(entity, "Error", "Exception occured while parsing backendAddressPoolsJsnArr: " + backendAddressPoolsJsnArr.get(bckEndPools_indx));
											}
										}

										// bckEndPoolsVirtMchn holds the joined backend address
										// text, and bckEndPoolsNmbr_str holds the number of rules
										// referencing the pool.
										String bckEndPoolsName = CONST_HYPEN;
										String bckEndPoolsVirtMchn = CONST_HYPEN;
										String bckEndPoolsNmbr_str = "0";
										String bckEndPoolsRls = CONST_HYPEN;
										if (bckEndPoolsJsonObj != null) {
											if (bckEndPoolsJsonObj.has("name") && bckEndPoolsJsonObj.get("name") != null) {
												bckEndPoolsName = bckEndPoolsJsonObj.get("name").toString();
											}
											
											JSONObject bckEndPoolsPropJsonObj = null;
											if (bckEndPoolsJsonObj.has("properties") && bckEndPoolsJsonObj.get("properties") != null) {
												try {
													bckEndPoolsPropJsonObj = (JSONObject) bckEndPoolsJsonObj.get("properties");
												} catch (Exception eParsing) {
													if (isDebug) {
														logToErrorFile(entity, "Error", "Exception occured while parsing node 'properties': " + bckEndPoolsJsonObj.get("properties"));
													}
												}
											}

											// a pool is listed only when its properties are present
											if (bckEndPoolsPropJsonObj != null) {
												// Only load-balancing and outbound rules are
												// gathered for a pool. The rules are joined below
												// exactly as for front ends.
												ArrayList bckndpoolRlsAl = new ArrayList();
												if (bckEndPoolsPropJsonObj.has("loadBalancingRules")
														&& bckEndPoolsPropJsonObj.get("loadBalancingRules") != null) {
													JSONArray loadBalancingRulesJsnArr = null;
													try {
														loadBalancingRulesJsnArr = (JSONArray) bckEndPoolsPropJsonObj.get("loadBalancingRules");
													} catch (Exception eParsing) {
														if (isDebug) {
															logToErrorFile(entity, "Error", "Exception occured while parsing node 'loadBalancingRules': " + bckEndPoolsPropJsonObj.get("loadBalancingRules"));
														}
													}
													if (loadBalancingRulesJsnArr != null && loadBalancingRulesJsnArr.length() > 0) {
														bckndpoolRlsAl.addAll(getListOfRls(loadBalancingRulesJsnArr,CNST_LD_BALANCE));	
													}

												}
												if (bckEndPoolsPropJsonObj.has("outboundRules")
														&& bckEndPoolsPropJsonObj.get("outboundRules") != null) {
													JSONArray outboundRulesJsnArr = null;
													try {
														outboundRulesJsnArr = (JSONArray) bckEndPoolsPropJsonObj.get("outboundRules");
													} catch (Exception eParsing) {
														if (isDebug) {
															logToErrorFile(entity, "Error", "Exception occured while parsing node 'outboundRules': " + bckEndPoolsPropJsonObj.get("outboundRules"));
														}
													}
													if (outboundRulesJsnArr != null && outboundRulesJsnArr.length() > 0) {
														bckndpoolRlsAl.addAll(getListOfRls(outboundRulesJsnArr,CNST_OB_RL));
													}
												}
												if (bckndpoolRlsAl != null) {
													if (bckndpoolRlsAl.size() > 0) {
														bckEndPoolsRls = "";
														for (int bckEndPoolsRls_indx = 0; bckEndPoolsRls_indx < bckndpoolRlsAl.size(); bckEndPoolsRls_indx++) {
															bckEndPoolsRls = bckEndPoolsRls
																	+ bckndpoolRlsAl.get(bckEndPoolsRls_indx).toString();
															if (bckEndPoolsRls_indx < bckndpoolRlsAl.size() - 1) {
																bckEndPoolsRls = bckEndPoolsRls + ", ";
															}
														}
													}
													bckEndPoolsNmbr_str = String.valueOf(bckndpoolRlsAl.size());
												}
												
												// Each backend address entry with properties becomes
												// one "resource : status : ip : nic : zone" item.
												// The items are then joined into the pool's second
												// field.
												if (bckEndPoolsPropJsonObj.has("loadBalancerBackendAddresses")
														&& bckEndPoolsPropJsonObj
																.get("loadBalancerBackendAddresses") != null) {
													JSONArray ldBlncrBackendAdrsArr = null;
													try {
														ldBlncrBackendAdrsArr = new JSONArray(bckEndPoolsPropJsonObj.get("loadBalancerBackendAddresses").toString());
													} catch (Exception eParsing) {
														if (isDebug) {
															logToErrorFile(entity, "Error", "Exception occured while parsing node 'loadBalancerBackendAddresses': " + bckEndPoolsPropJsonObj.get("loadBalancerBackendAddresses"));
														}
													}
													ArrayList ldBlncrBackendAdrsdtlesAl = new ArrayList();
													String network_rsrcname = CONST_HYPEN;
													String prdPrivateip = CONST_HYPEN;
													String virtualNetwork_actualname = CONST_HYPEN;
													String vmMachineDisplayStatus = CONST_HYPEN;
													String zone_str = CONST_HYPEN;
													// The pool's address text is replaced only when this
													// array has entries. Otherwise it stays "-".
													if (ldBlncrBackendAdrsArr != null && ldBlncrBackendAdrsArr.length() > 0){
														for (int ldBlncrBackendAdrs_indx = 0; ldBlncrBackendAdrs_indx < ldBlncrBackendAdrsArr
																.length(); ldBlncrBackendAdrs_indx++) {
															JSONObject ldBlncrBackendAdrsJsonObj = null, ldBlncrBackendAdrsJsonObj2 = null;
															try {
																ldBlncrBackendAdrsJsonObj = new JSONObject(ldBlncrBackendAdrsArr.get(ldBlncrBackendAdrs_indx).toString());
															} catch (Exception eParsing) {
																if (isDebug) {
																	logToErrorFile(entity, "Error", "Exception occured while parsing ldBlncrBackendAdrs: " + ldBlncrBackendAdrsArr.get(ldBlncrBackendAdrs_indx));
																}
															}
															if (ldBlncrBackendAdrsJsonObj != null && ldBlncrBackendAdrsJsonObj.has("properties")
																	&& ldBlncrBackendAdrsJsonObj.get("properties") != null) {
																try {
																	ldBlncrBackendAdrsJsonObj2 = new JSONObject(ldBlncrBackendAdrsJsonObj.get("properties").toString());
																} catch (Exception eParsing) {
																	if (isDebug) {
																		logToErrorFile(entity, "Error", "Exception occured while parsing node 'properties': " + ldBlncrBackendAdrsJsonObj.get("properties"));
																	}
																}
																if (ldBlncrBackendAdrsJsonObj2 != null) {
																	if (ldBlncrBackendAdrsJsonObj2.has("ipAddress") 
																			&& ldBlncrBackendAdrsJsonObj2.get("ipAddress") != null){
																		// An ipAddress given directly on the entry is used
																		// as the IP. A network interface lookup below can
																		// replace it.
																		prdPrivateip = String.valueOf(ldBlncrBackendAdrsJsonObj2.get("ipAddress"));
																	}
																	if (ldBlncrBackendAdrsJsonObj2.has("virtualNetwork") 
																			&& ldBlncrBackendAdrsJsonObj2.get("virtualNetwork") != null){
																		// An entry bound to a virtual network gets this
																		// fixed resource label and needs no further
																		// requests.
																		virtualNetwork_actualname = "Private Network Resource";
																	}else if (ldBlncrBackendAdrsJsonObj2.has("networkInterfaceIPConfiguration") 
																			&& ldBlncrBackendAdrsJsonObj2.get("networkInterfaceIPConfiguration") != null){
																		JSONObject networkInterfaceIPConfJsonObj = null;
																		try {
																			networkInterfaceIPConfJsonObj = new JSONObject(ldBlncrBackendAdrsJsonObj2.get("networkInterfaceIPConfiguration").toString());
																		} catch (Exception eParsing) {
																			if (isDebug) {
																				logToErrorFile(entity, "Error", "Exception occured while parsing node 'networkInterfaceIPConfiguration': " + ldBlncrBackendAdrsJsonObj2.get("networkInterfaceIPConfiguration"));
																			}
																		}
																		if (networkInterfaceIPConfJsonObj != null && networkInterfaceIPConfJsonObj.has("id") 
																				&& networkInterfaceIPConfJsonObj.get("id") != null){
																			// Example id
																			// ".../resourceGroups/rg/providers/Microsoft.Compute/virtualMachineScaleSets/ss1/virtualMachines/0/networkInterfaces/nic1/ipConfigurations/c1"
																			// gives nic1 as the interface and ss1 as the
																			// resource.
																			String tempStr = networkInterfaceIPConfJsonObj.get("id").toString();
																			String strJ = "/networkInterfaces/";
																			int strJIndex = tempStr.indexOf(strJ);
																			if (strJIndex > -1){
																				String tmpStr = tempStr.substring(strJIndex + strJ.length());
																				int slshIndex = tmpStr.indexOf("/");
																				if(slshIndex > -1){
																					network_rsrcname = tmpStr.substring(0, slshIndex);
																				}
																			}
																			strJ = "/virtualMachineScaleSets/";
																			strJIndex = tempStr.indexOf(strJ);
																			if (strJIndex > -1){
																				String tmpStr = tempStr.substring(strJIndex + strJ.length());
																				int slshIndex = tmpStr.indexOf("/");
																				if(slshIndex > -1){
																					virtualNetwork_actualname = tmpStr.substring(0, slshIndex);
																				}
																			}
																			strJ = "/resourceGroups/";
																			strJIndex = tempStr.indexOf(strJ);
																			if (strJIndex > -1){
																				// The whole ipConfiguration path from
																				// "/resourceGroups/" is requested, and
																				// properties.privateIPAddress is read from the
																				// response.
																				String qryStr = tempStr.substring(strJIndex);
																				prdPrivateip = exeAndGetJsnValue(qryStr, "privateIPAddress");
																				int nicIndex = tempStr.indexOf("/networkInterfaces/");
																				if (nicIndex > -1){
																					// Cutting before "/networkInterfaces/" gives the VM
																					// path, here ".../virtualMachines/0". Two more
																					// requests follow on it, one for status and one for
																					// zones, so each such entry costs three requests.
																					qryStr = tempStr.substring(strJIndex, nicIndex);
																					vmMachineDisplayStatus = exeAndGetJsnValue(qryStr, "displayStatus");
																					zone_str = exeAndGetJsnValue(qryStr, "zones");
																				}
																			}
																		}
																	}
																	// One item per address entry. Fields that were not
																	// found show "-".
																	ldBlncrBackendAdrsdtlesAl.add(virtualNetwork_actualname + " : " + vmMachineDisplayStatus + " : " + prdPrivateip + " : " + network_rsrcname + " : " + zone_str);
																}
															}
														}
														//resource : vm_status : privateip : network interface : zone
														bckEndPoolsVirtMchn = "";
														for (int ldBlncrBackendAdrsdtles_indx = 0; ldBlncrBackendAdrsdtles_indx <
																ldBlncrBackendAdrsdtlesAl.size(); ldBlncrBackendAdrsdtles_indx++){
															bckEndPoolsVirtMchn = bckEndPoolsVirtMchn + ldBlncrBackendAdrsdtlesAl.get(ldBlncrBackendAdrsdtles_indx).toString();
															if (ldBlncrBackendAdrsdtles_indx < ldBlncrBackendAdrsdtlesAl.size() - 1) {
																bckEndPoolsVirtMchn = bckEndPoolsVirtMchn + ", ";
															}
														}
													}
												}
												// Row layout: pool name, address text, rule count,
												// two "-" fields, then the rules text.
												bckEndPoolsAl.add(bckEndPoolsName + CONST_DD_SPRTR
														+ (bckEndPoolsVirtMchn.length() > CONST_DB_LNGTH_FR_RSRCE ? bckEndPoolsVirtMchn.substring(0, CONST_DB_LNGTH_FR_RSRCE) : bckEndPoolsVirtMchn)
														+ CONST_DD_SPRTR + bckEndPoolsNmbr_str + CONST_DD_SPRTR + CONST_HYPEN
														+ CONST_DD_SPRTR + CONST_HYPEN + CONST_DD_SPRTR + (bckEndPoolsRls != null
																&& bckEndPoolsRls.length() > CONST_DB_LNGTH_FR_RLS
																		? bckEndPoolsRls.substring(0, CONST_DB_LNGTH_FR_RLS)
																		: bckEndPoolsRls));
											}
										}
									}
								}
							}	else {
								// An absent node means zero backend pools.
								mtrcsValMp.put(mtrcsNameArr[11].toString(), "0");
							}
							// to get health probe
							if (jsonObject2.has("probes") && jsonObject2.get("probes") != null) {
								JSONArray probesJsnArr = null;
								try {
									// A non-array value leaves the NmbrofHealthprobes slot at -5,
									// while an absent node gives 0.
									probesJsnArr = (JSONArray) jsonObject2.get("probes");
								} catch (Exception eParsing) {
									if (isDebug) {
										logToErrorFile(entity, "Error", "Exception occured while parsing node 'probes': " + jsonObject2.get("probes"));
									}
								}
								if (probesJsnArr != null) {
									mtrcsValMp.put(mtrcsNameArr[12].toString(), probesJsnArr.length());
									for (int hlthProbs_indx = 0; hlthProbs_indx < probesJsnArr
											.length(); hlthProbs_indx++) {
										JSONObject probesJsonObj = null;
										try {
											probesJsonObj = new JSONObject(probesJsnArr.get(hlthProbs_indx).toString());
										} catch (Exception eParsing) {
											if (isDebug) {
												logToErrorFile(entity, "Error", "Exception occured while parsing probesJsnArr: " + probesJsnArr.get(hlthProbs_indx));
											}
										}

										String hlthProbsName = CONST_HYPEN;
										String hlthProbsProtocol = CONST_HYPEN;
										String hlthProbsPortNmbr = CONST_HYPEN;
										String hlthProbsPath = CONST_HYPEN;
										// Unlike the front-end and pool rows, the count field
										// defaults to "-". It becomes a number only when the probe
										// has a properties object.
										String hlthProbsldBlncingRulesNmbr_str = CONST_HYPEN;
										String hlthProbsldBlncingRules = CONST_HYPEN;

										if (probesJsonObj != null) {
											if (probesJsonObj.has("name")
													&& probesJsonObj.get("name") != null) {
												hlthProbsName = probesJsonObj.get("name").toString();
											}
										
											JSONObject probesPropJsonObj = null;
											if (probesJsonObj.has("properties")
													&& probesJsonObj.get("properties") != null) {
												try {
													probesPropJsonObj = (JSONObject) probesJsonObj.get("properties");
												} catch (Exception eParsing) {
													if (isDebug) {
														logToErrorFile(entity, "Error", "Exception occured while parsing node 'properties': " + probesJsonObj.get("properties"));
													}
												}

											}

											if (probesPropJsonObj != null) {
												if (probesPropJsonObj.has("protocol") && probesPropJsonObj.get("protocol") != null) {
													// Protocol is uppercased, so "Http" is shown as
													// "HTTP".
													hlthProbsProtocol = String.valueOf(probesPropJsonObj.get("protocol")).toUpperCase();
												}

												if (probesPropJsonObj.has("port") && probesPropJsonObj.get("port") != null) {
													hlthProbsPortNmbr = String.valueOf(probesPropJsonObj.get("port"));
												}

												if (probesPropJsonObj.has("requestPath") && probesPropJsonObj.get("requestPath") != null) {
													hlthProbsPath = String.valueOf(probesPropJsonObj.get("requestPath"));
												}
												
												ArrayList probeRlsAl = new ArrayList();
												if (probesPropJsonObj.has("loadBalancingRules")
														&& probesPropJsonObj.get("loadBalancingRules") != null) {
													JSONArray loadBalancingRulesJsnArr = null;
													try {
														// Re-parsed from text into a fresh JSONArray. If
														// that parse fails, the probe lists no
														// load-balancing rules.
														loadBalancingRulesJsnArr = new JSONArray(probesPropJsonObj.get("loadBalancingRules").toString());
													} catch (Exception eParsing) {
														if (isDebug) {
															logToErrorFile(entity, "Error", "Exception occured while parsing node 'loadBalancingRules': " + probesPropJsonObj.get("loadBalancingRules"));
														}
													}
													if (loadBalancingRulesJsnArr != null && loadBalancingRulesJsnArr.length() > 0) {
														probeRlsAl.addAll(getListOfRls(loadBalancingRulesJsnArr,CNST_LD_BALANCE));														
													}	
												}
												if (probesPropJsonObj.has("outboundRules")
														&& probesPropJsonObj.get("outboundRules") != null) {
													JSONArray outboundRulesJsnArr = null;
													try {
														outboundRulesJsnArr = (JSONArray) probesPropJsonObj.get("outboundRules");
													} catch (Exception eParsing) {
														if (isDebug) {
															logToErrorFile(entity, "Error", "Exception occured while parsing node 'outboundRules': " + probesPropJsonObj.get("outboundRules"));
														}
													}
													if (outboundRulesJsnArr != null && outboundRulesJsnArr.length() > 0) {
														probeRlsAl.addAll(getListOfRls(outboundRulesJsnArr,CNST_OB_RL));
													}
												}
												if (probeRlsAl != null) {
													if (probeRlsAl.size() > 0) {
														hlthProbsldBlncingRules = "";
														for (int ldBlncingRls_indx = 0; ldBlncingRls_indx < probeRlsAl.size(); ldBlncingRls_indx++) {
															hlthProbsldBlncingRules = hlthProbsldBlncingRules
																	+ probeRlsAl.get(ldBlncingRls_indx).toString();
															if (ldBlncingRls_indx < probeRlsAl.size() - 1) {
																hlthProbsldBlncingRules = hlthProbsldBlncingRules + ", ";
															}
														}
													}
													hlthProbsldBlncingRulesNmbr_str = String.valueOf(probeRlsAl.size());
												}

											}
										}
										// Row layout: name, protocol, port, request path, rule
										// count, then rules cut to CONST_DB_LNGTH_FR_RLS
										// characters.
										hlthProbsAl.add(hlthProbsName + CONST_DD_SPRTR + hlthProbsProtocol
												+ CONST_DD_SPRTR + hlthProbsPortNmbr + CONST_DD_SPRTR + hlthProbsPath
												+ CONST_DD_SPRTR + hlthProbsldBlncingRulesNmbr_str + CONST_DD_SPRTR
												+ (hlthProbsldBlncingRules != null
														&& hlthProbsldBlncingRules.length() > CONST_DB_LNGTH_FR_RLS
																? hlthProbsldBlncingRules.substring(0,
																		CONST_DB_LNGTH_FR_RLS)
																: hlthProbsldBlncingRules));
									}
								}
							}else {
								// An absent node means zero probes.
								mtrcsValMp.put(mtrcsNameArr[12].toString(), "0");
							}
							// to get load balancing rules
							if (jsonObject2.has("loadBalancingRules")
									&& jsonObject2.get("loadBalancingRules") != null) {
								JSONArray loadBalancingRulesJsnArr = null;
								try {
									// A non-array value leaves the NmbrofLoadbalancingrules slot
									// at -5, while an absent node gives 0.
									loadBalancingRulesJsnArr = (JSONArray) jsonObject2.get("loadBalancingRules");
								} catch (Exception eParsing) {
									if (isDebug) {
										logToErrorFile(entity, "Error", "Exception occured while parsing node 'loadBalancingRules': " + jsonObject2.get("loadBalancingRules"));
									}
								}

								if (loadBalancingRulesJsnArr != null) {
									mtrcsValMp.put(mtrcsNameArr[13].toString(), loadBalancingRulesJsnArr.length());
									for (int ldBlncingRls_indx = 0; ldBlncingRls_indx < loadBalancingRulesJsnArr
											.length(); ldBlncingRls_indx++) {
										JSONObject loadBalancingRulesJsonObj = null;
										try {
											loadBalancingRulesJsonObj = new JSONObject(loadBalancingRulesJsnArr.get(ldBlncingRls_indx).toString());
										} catch (Exception eParsing) {
											if (isDebug) {
												logToErrorFile(entity, "Error", "Exception occured while parsing loadBalancingRulesJsnArr: " + loadBalancingRulesJsnArr.get(ldBlncingRls_indx));
											}
										}

										// In this block hlthProbsName holds the rule's own name,
										// and hlthProbsLablNm holds its protocol and port label.
										String hlthProbsName = CONST_HYPEN;
										String ldblncbackendpool = CONST_HYPEN;
										String hlthProbsProbName = CONST_HYPEN;
										String hlthProbsLablNm = CONST_HYPEN;

										if (loadBalancingRulesJsonObj != null) {
											String ldblncprotoclport = null;
											String ldblncfrontport = null;
											String ldblncbackport = null;

											if (loadBalancingRulesJsonObj.has("name")
													&& loadBalancingRulesJsonObj.get("name") != null) {
												hlthProbsName = loadBalancingRulesJsonObj.get("name").toString();
											}
											JSONObject ldBlancingRlPropsJsnObj = null;
											if (loadBalancingRulesJsonObj.has("properties")
													&& loadBalancingRulesJsonObj.get("properties") != null) {
												try {
													ldBlancingRlPropsJsnObj = (JSONObject) loadBalancingRulesJsonObj.get("properties");
												} catch (Exception eParsing) {
													if (isDebug) {
														logToErrorFile(entity, "Error", "Exception occured while parsing node 'properties': " + loadBalancingRulesJsonObj.get("properties"));
													}
												}
											}
											if (ldBlancingRlPropsJsnObj != null) {
												if (ldBlancingRlPropsJsnObj.has("backendAddressPools")
														&& ldBlancingRlPropsJsnObj.get("backendAddressPools") != null) {
													JSONArray backendAddressPoolsJsnArr = null;
													try {
														backendAddressPoolsJsnArr = (JSONArray) ldBlancingRlPropsJsnObj.get("backendAddressPools");
													} catch (Exception eParsing) {
														if (isDebug) {
															logToErrorFile(entity, "Error", "Exception occured while parsing node 'backendAddressPools': " + ldBlancingRlPropsJsnObj.get("backendAddressPools"));
														}
													}
													if (backendAddressPoolsJsnArr != null && backendAddressPoolsJsnArr.length() > 0) {
														// Each referenced pool id is reduced to its last
														// segment. The names are joined with ", ", for
														// example "pool1, pool2".
														ldblncbackendpool = "";
														for (int backendAddressPools_indx = 0; backendAddressPools_indx < backendAddressPoolsJsnArr.length(); backendAddressPools_indx++) {
															JSONObject backendAddressPoolsJsnObj = null;
															try {
																backendAddressPoolsJsnObj = new JSONObject(backendAddressPoolsJsnArr.get(backendAddressPools_indx).toString());
															} catch (Exception eParsing) {
																if (isDebug) {
																	logToErrorFile(entity, "Error", "Exception occured while parsing : " + backendAddressPoolsJsnArr.get(backendAddressPools_indx));
																}
															}
															if (backendAddressPoolsJsnObj != null && backendAddressPoolsJsnObj.has("id")
																	&& backendAddressPoolsJsnObj.get("id") != null) {
																String ldblncbackendpool_indxval = String.valueOf(backendAddressPoolsJsnObj.get("id"));
																int lastSlashIndex = ldblncbackendpool_indxval.lastIndexOf("/");
																if (lastSlashIndex != -1) {
																	String ldblncbackendpool_indxValue = ldblncbackendpool_indxval.substring(lastSlashIndex + 1);
																	ldblncbackendpool = ldblncbackendpool + ldblncbackendpool_indxValue;
																	if (backendAddressPools_indx < backendAddressPoolsJsnArr.length() -1){
																		ldblncbackendpool += ", ";
																	}
																}
															}
															
														}
													}
												}
												if (ldBlancingRlPropsJsnObj.has("protocol")
														&& ldBlancingRlPropsJsnObj.get("protocol") != null) {
													ldblncprotoclport = String.valueOf(ldBlancingRlPropsJsnObj.get("protocol"));
												}
												if (ldBlancingRlPropsJsnObj.has("frontendPort")
														&& ldBlancingRlPropsJsnObj.get("frontendPort") != null) {
													ldblncfrontport = String.valueOf(ldBlancingRlPropsJsnObj.get("frontendPort"));
												}
												if (ldBlancingRlPropsJsnObj.has("backendPort")
														&& ldBlancingRlPropsJsnObj.get("backendPort") != null) {
													ldblncbackport = String.valueOf(ldBlancingRlPropsJsnObj.get("backendPort"));
												}
												// A label is built only when protocol, front-end
												// port and back-end port are all present. Otherwise
												// it stays "-".
												if (ldblncbackport != null && ldblncfrontport != null
														&& ldblncprotoclport != null) {
													// Matching ports give "rule1( TCP / 80 )". Different
													// ports give "rule1( TCP / 80 to TCP/8080 )".
													if (ldblncbackport.equalsIgnoreCase(ldblncfrontport)) {
														hlthProbsLablNm = hlthProbsName + "( "
																+ ldblncprotoclport.toUpperCase() + " / "
																+ ldblncfrontport + " )";
													} else {
														hlthProbsLablNm = hlthProbsName + "( "
																+ ldblncprotoclport.toUpperCase() + " / "
																+ ldblncfrontport + " to "
																+ ldblncprotoclport.toUpperCase() + "/" + ldblncbackport
																+ " )";
													}
												}

												if (ldBlancingRlPropsJsnObj.has("probe")
														&& ldBlancingRlPropsJsnObj.get("probe") != null) {
													JSONObject backendPoolJsnObj = null;
													try {
														backendPoolJsnObj = new JSONObject(ldBlancingRlPropsJsnObj.get("probe").toString());
													} catch (Exception eParsing) {
														if (isDebug) {
															logToErrorFile(entity, "Error", "Exception occured while parsing node 'probe': " + ldBlancingRlPropsJsnObj.get("probe"));
														}
													}
													if (backendPoolJsnObj != null && backendPoolJsnObj.has("id")
															&& backendPoolJsnObj.get("id") != null) {
														// backendPoolJsnObj holds the probe reference. The
														// probe's name is the last segment of its id.
														hlthProbsProbName = String.valueOf(backendPoolJsnObj.get("id"));
														int lastSlashIndex = hlthProbsProbName.lastIndexOf("/");
														if (lastSlashIndex != -1) {
															hlthProbsProbName = hlthProbsProbName.substring(lastSlashIndex + 1);
														}
													}
												}
											}

										}
										// Row layout: rule name, protocol/port label, backend pool
										// names, probe name.
										ldBlncingRlsAl.add(hlthProbsName + CONST_DD_SPRTR + hlthProbsLablNm
												+ CONST_DD_SPRTR + ldblncbackendpool + CONST_DD_SPRTR
												+ hlthProbsProbName);
									}

								}
							} else {
								// An absent node means zero load-balancing rules.
								mtrcsValMp.put(mtrcsNameArr[13].toString(), "0");
							}
							// to get inbound nat rules
							if (jsonObject2.has("inboundNatRules")
									&& jsonObject2.get("inboundNatRules") != null) {
								JSONArray inboundNatRulesJsnArr = null;
								try {
									// A non-array value leaves the NmbrofInboundNATrules slot at
									// -5, while an absent node gives 0.
									inboundNatRulesJsnArr = (JSONArray) jsonObject2.get("inboundNatRules");
								} catch (Exception eParsing) {
									if (isDebug) {
										logToErrorFile(entity, "Error", "Exception occured while parsing node 'inboundNatRules': " + jsonObject2.get("inboundNatRules"));
									}
								}

								if (inboundNatRulesJsnArr != null) {
									mtrcsValMp.put(mtrcsNameArr[14].toString(), inboundNatRulesJsnArr.length());
									for (int nat_rls_indx = 0; nat_rls_indx < inboundNatRulesJsnArr
											.length(); nat_rls_indx++) {
										JSONObject inboundNatRulesJsonObj = null;
										try {
											inboundNatRulesJsonObj = new JSONObject(inboundNatRulesJsnArr.get(nat_rls_indx).toString());
										} catch (Exception eParsing) {
											if (isDebug) {
												logToErrorFile(entity, "Error", "Exception occured while parsing inboundNatRulesJsnArr: " + inboundNatRulesJsnArr.get(nat_rls_indx));
											}
										}

										String inbndnat_rls_name = CONST_HYPEN;
										String inbndnat_rls_frontend_ipconfig = CONST_HYPEN;
										String inbndnat_rls_lnk_name = CONST_HYPEN;
										String inbndnat_rls_frontend_port = CONST_HYPEN;
										String inbndnat_rls_backend_port = CONST_HYPEN;
										String inbndnat_rls_protocol = CONST_HYPEN;

										if (inboundNatRulesJsonObj != null) {
											if (inboundNatRulesJsonObj.has("name") && inboundNatRulesJsonObj.get("name") != null) {
												inbndnat_rls_name = inboundNatRulesJsonObj.get("name").toString();
											}
											JSONObject inboundNatRulesPropJsonObj = null;
											if (inboundNatRulesJsonObj.has("properties") 
													&& inboundNatRulesJsonObj.get("properties") != null) {
												try {
													inboundNatRulesPropJsonObj = (JSONObject) inboundNatRulesJsonObj.get("properties");
												} catch (Exception eParsing) {
													if (isDebug) {
														logToErrorFile(entity, "Error", "Exception occured while parsing node 'properties': " + inboundNatRulesJsonObj.get("properties"));
													}
												}
											}
											if (inboundNatRulesPropJsonObj != null) {
												if (inboundNatRulesPropJsonObj.has("frontendIPConfiguration") && inboundNatRulesPropJsonObj.get("frontendIPConfiguration") != null) {
													JSONObject frontendIPConfigurationsJsnObj = null;
													try {
														frontendIPConfigurationsJsnObj = new JSONObject(inboundNatRulesPropJsonObj.get("frontendIPConfiguration").toString());
													} catch (Exception eParsing) {
														if (isDebug) {
															logToErrorFile(entity, "Error", "Exception occured while parsing node 'frontendIPConfiguration': " + inboundNatRulesPropJsonObj.get("frontendIPConfiguration"));
														}
													}
													// The referenced front-end configuration is fetched,
													// and the "inboundNatRules" selector makes
													// exeAndGetJsnValue return that front end's public
													// IP address, or "-".
													if (frontendIPConfigurationsJsnObj != null && frontendIPConfigurationsJsnObj.has("id") && frontendIPConfigurationsJsnObj.get("id") != null && !"null".equalsIgnoreCase(String.valueOf(frontendIPConfigurationsJsnObj.get("id")).trim())) {
														String frnt_ip_prty = String.valueOf(frontendIPConfigurationsJsnObj.get("id"));
														String strJ = "/resourceGroups/";
														int strJIndex = frnt_ip_prty.indexOf(strJ);
														if (strJIndex > -1) {
															String qryStr = frnt_ip_prty.substring(strJIndex);
															inbndnat_rls_frontend_ipconfig = exeAndGetJsnValue(qryStr, "inboundNatRules");
														}
													}
												}
												if (inboundNatRulesPropJsonObj.has("frontendPort") && inboundNatRulesPropJsonObj.get("frontendPort") != null) {
													inbndnat_rls_frontend_port = String.valueOf(inboundNatRulesPropJsonObj.get("frontendPort"));
												}
												if (inboundNatRulesPropJsonObj.has("backendPort") && inboundNatRulesPropJsonObj.get("backendPort") != null) {
													inbndnat_rls_backend_port = String.valueOf(inboundNatRulesPropJsonObj.get("backendPort"));
												}

												// The front-end port picks the link label: 443 gives
												// HTTPS, 80 gives HTTP, and anything else, including
												// a missing port, gives Custom.
												inbndnat_rls_frontend_port = inbndnat_rls_frontend_port.trim();
												if ("443".equals(inbndnat_rls_frontend_port.trim())) {
													inbndnat_rls_lnk_name = "HTTPS";
												} else if ("80".equals(inbndnat_rls_frontend_port.trim())) {
													inbndnat_rls_lnk_name = "HTTP";
												} else {
													inbndnat_rls_lnk_name = "Custom";
												}

												// The protocol and back-end port are appended. For
												// example, front-end port 443, protocol "Tcp" and
												// back-end port 8443 give "HTTPS(TCP / 8443)".
												// Without a protocol the label is just "HTTPS".
												if (inboundNatRulesPropJsonObj.has("protocol") && inboundNatRulesPropJsonObj.get("protocol") != null) {
													inbndnat_rls_protocol = String.valueOf(inboundNatRulesPropJsonObj.get("protocol"));
													inbndnat_rls_lnk_name = inbndnat_rls_lnk_name
															+ "("
															+ inbndnat_rls_protocol.toUpperCase() + " / " + inbndnat_rls_backend_port
															+ ")";
												}

											}

										}
										// Row layout: rule name, front-end public IP, front-end
										// port, link label.
										inBndNatRlsAl.add(inbndnat_rls_name + CONST_DD_SPRTR
												+ inbndnat_rls_frontend_ipconfig + CONST_DD_SPRTR + inbndnat_rls_frontend_port
												+ CONST_DD_SPRTR + inbndnat_rls_lnk_name);
									}
								}
							}else {
								// An absent node means zero inbound NAT rules.
								mtrcsValMp.put(mtrcsNameArr[14].toString(), "0");
							}
							// to get outbound rules
							if (jsonObject2.has("outboundRules")
									&& jsonObject2.get("outboundRules") != null) {
								JSONArray outboundRulesJsnArr = null;
								try {
									// A non-array value leaves the NmbrofOutboundrules slot at -5,
									// while an absent node gives 0.
									outboundRulesJsnArr = (JSONArray) jsonObject2.get("outboundRules");
								} catch (Exception eParsing) {
									if (isDebug) {
										logToErrorFile(entity, "Error", "Exception occured while parsing node 'outboundRules': " + jsonObject2.get("outboundRules"));
									}
								}

								if (outboundRulesJsnArr != null) {
									mtrcsValMp.put(mtrcsNameArr[15].toString(), outboundRulesJsnArr.length());
									for (int obrl_indx = 0; obrl_indx < outboundRulesJsnArr.length(); obrl_indx++) {
										JSONObject outboundRulesJsonObj = null;
										try {
											outboundRulesJsonObj = new JSONObject(outboundRulesJsnArr.get(obrl_indx).toString());
										} catch (Exception eParsing) {
											if (isDebug) {
												logToErrorFile(entity, "Error", "Exception occured while parsing outboundRulesJsnArr': " + outboundRulesJsnArr.get(obrl_indx));
											}
										}

										String out_bd_rls_name = CONST_HYPEN;
										String out_bd_rls_frontend_ipconfig = CONST_HYPEN;
										String out_bd_rls_lnk_name = CONST_HYPEN;
										String out_bd_rls_backend_port = CONST_HYPEN;
										String out_bd_rls_protocol = CONST_HYPEN;

										if (outboundRulesJsonObj != null) {
										
											if (outboundRulesJsonObj.has("name") && outboundRulesJsonObj.get("name") != null) {
												out_bd_rls_name = outboundRulesJsonObj.get("name").toString();
											}
											JSONObject outboundRulesPropJsonObj = null;
											if (outboundRulesJsonObj.has("properties") && outboundRulesJsonObj.get("properties") != null) {
												try {
													outboundRulesPropJsonObj = (JSONObject) outboundRulesJsonObj.get("properties");
												} catch (Exception eParsing) {
													if (isDebug) {
														logToErrorFile(entity, "Error", "Exception occured while parsing node 'properties': " + outboundRulesJsonObj.get("properties"));
													}
												}
											}
											if (outboundRulesPropJsonObj != null) {
												if (outboundRulesPropJsonObj.has("frontendIPConfigurations") && outboundRulesPropJsonObj.get("frontendIPConfigurations") != null) {
													JSONArray frontendIPConfigurationsJsnArr = null;
													try {
														frontendIPConfigurationsJsnArr = (JSONArray) outboundRulesPropJsonObj.get("frontendIPConfigurations");
													} catch (Exception eParsing) {
														if (isDebug) {
															logToErrorFile(entity, "Error", "Exception occured while parsing node 'frontendIPConfigurations': " + outboundRulesPropJsonObj.get("frontendIPConfigurations"));
														}
													}
													if (frontendIPConfigurationsJsnArr != null && frontendIPConfigurationsJsnArr.length() > 0) {
														// Front-end names are joined with ", ". Ids that are
														// JSON null or have no slash add nothing.
														out_bd_rls_frontend_ipconfig = "";
														for (int frontendIPConfigurations_indx = 0; frontendIPConfigurations_indx < frontendIPConfigurationsJsnArr
																.length(); frontendIPConfigurations_indx++) {
															JSONObject frontendIPConfigurationsJsnObj = null;
															try {
																frontendIPConfigurationsJsnObj = new JSONObject(frontendIPConfigurationsJsnArr.get(frontendIPConfigurations_indx).toString());
															} catch (Exception eParsing) {
																if (isDebug) {
																	logToErrorFile(entity, "Error", "Exception occured while parsing frontendIPConfigJsnArr: " + frontendIPConfigurationsJsnArr.get(frontendIPConfigurations_indx));
																}
															}
															if (frontendIPConfigurationsJsnObj != null && frontendIPConfigurationsJsnObj.has("id") 
																	&& frontendIPConfigurationsJsnObj.get("id") != null && !"null".equalsIgnoreCase(String.valueOf(frontendIPConfigurationsJsnObj.get("id")).trim())) {
																String ouTbndRule_indxValue = String.valueOf(frontendIPConfigurationsJsnObj.get("id"));
																int lastSlashIndex = ouTbndRule_indxValue.lastIndexOf("/");
																if (lastSlashIndex != -1) {
																	ouTbndRule_indxValue = ouTbndRule_indxValue.substring(lastSlashIndex + 1);
																	out_bd_rls_frontend_ipconfig = out_bd_rls_frontend_ipconfig + ouTbndRule_indxValue;
																	if (frontendIPConfigurations_indx < frontendIPConfigurationsJsnArr.length() -1){
																		out_bd_rls_frontend_ipconfig = out_bd_rls_frontend_ipconfig + ", ";
																	}
																}
															}
														}
													}
												}
												if (outboundRulesPropJsonObj.has("protocol") && outboundRulesPropJsonObj.get("protocol") != null) {
													out_bd_rls_protocol = String.valueOf(outboundRulesPropJsonObj.get("protocol"));
												}
												if (outboundRulesPropJsonObj.has("allocatedOutboundPorts") && outboundRulesPropJsonObj.get("allocatedOutboundPorts") != null) {
													// out_bd_rls_lnk_name holds allocatedOutboundPorts
													// here, for example "1024".
													out_bd_rls_lnk_name = String.valueOf(outboundRulesPropJsonObj.get("allocatedOutboundPorts"));
												}
												if (outboundRulesPropJsonObj.has("backendAddressPool") && outboundRulesPropJsonObj.get("backendAddressPool") != null) {
													JSONObject backendAddressPoolJsonObj = null;
													try {
														backendAddressPoolJsonObj = new JSONObject(outboundRulesPropJsonObj.get("backendAddressPool").toString());
													} catch (Exception eParsing) {
														if (isDebug) {
															logToErrorFile(entity, "Error", "Exception occured while parsing node 'backendAddressPool': " + outboundRulesPropJsonObj.get("backendAddressPool"));
														}
													}
													if (backendAddressPoolJsonObj != null && backendAddressPoolJsonObj.has("id") 
															&& backendAddressPoolJsonObj.get("id") != null) {
														// out_bd_rls_backend_port holds the last segment of
														// the backend pool id, that is, the pool's name.
														out_bd_rls_backend_port = String.valueOf(backendAddressPoolJsonObj.get("id"));
														int lastSlashIndex = out_bd_rls_backend_port.lastIndexOf("/");
														if (lastSlashIndex != -1) {
															out_bd_rls_backend_port = out_bd_rls_backend_port.substring(lastSlashIndex + 1);
														}
													}
												}
											}
										}
										// Row layout: rule name, front-end names, backend pool
										// name, protocol, allocated ports.
										outBndRlsAl.add(out_bd_rls_name + CONST_DD_SPRTR + out_bd_rls_frontend_ipconfig
												+ CONST_DD_SPRTR + out_bd_rls_backend_port + CONST_DD_SPRTR + out_bd_rls_protocol
												+ CONST_DD_SPRTR + out_bd_rls_lnk_name);
									}
								}
							}else {
								// An absent node means zero outbound rules.
								mtrcsValMp.put(mtrcsNameArr[15].toString(), "0");
							}
						}
					}
				}
			}

			if (mtrcsValMp != null){
				try {
					// With the "#.00" pattern, a ratio under one has no leading zero. For example,
					// 0.5 becomes ".50", which Double.valueOf still reads as 0.5.
					DecimalFormat formatter = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
					// Utilizedsnatport is the share of allocated SNAT ports that are in use, as a
					// percentage. Example: 24 used of 1024 allocated gives 24 / 1024 * 100 = 2.34.
					// Zero allocated ports leave the value unset, so it becomes -5.
					if (mtrcsValMp.get("allocatedsnatports") != null && mtrcsValMp.get("usedsnatports") != null) {
						// Both values are text from the averaged query, for example "24.0" and
						// "1024.0". Either one missing leaves Utilizedsnatport unset.
						Double crnt_vm_lod = Double.valueOf(mtrcsValMp.get("allocatedsnatports").toString());
						if (crnt_vm_lod.doubleValue() != 0.0D) {
							mtrcsValMp.put("Utilizedsnatport", formatter
									.format(Double.valueOf(Double.valueOf(mtrcsValMp.get("usedsnatports").toString())
											.doubleValue() / crnt_vm_lod.doubleValue() * 100.0D)));
						}
					}
				}catch (NumberFormatException nbrFrmtExptn) {
					if (isDebug){
						logToErrorFile("Error", entity, "NumberFormatException exception occurred for inputs: " + mtrcsValMp.get("allocatedsnatports").toString() + ", " + mtrcsValMp.get("usedsnatports").toString());
					}
				}

				// Lookups use the exact names in mtrcsNameArr, so the mixed-case Utilizedsnatport
				// key matches the put above. A stored value that Double.valueOf cannot parse
				// throws out to the outer catch, and no measures are published for this pass.
				for (int mtrics_indx = 0; mtrics_indx < mtrcsNameArr.length; mtrics_indx++) {				
					if (mtrcsValMp.get(mtrcsNameArr[mtrics_indx]) != null) {
						mtrcsDtlsAl2.add(Double.valueOf(mtrcsValMp.get(mtrcsNameArr[mtrics_indx]).toString()));
					}else {
						// -5 marks a value that was not obtained this pass, keeping every position
						// in the list at the same index.
						mtrcsDtlsAl2.add(new Double(-5));
					}
				}
			}
			// These puts are reached only when nothing above threw past its local catch.
			hshMp.put(CONST_METRICS, mtrcsDtlsAl2);

			hshMp.put(CONST_FRONT_END_COFG, frntEndIpCnfgAl);
			hshMp.put(CONST_BACKEND_POOL, bckEndPoolsAl);
			hshMp.put(CONST_HLTH_PROBE, hlthProbsAl);
			hshMp.put(CONST_BLCNG_RULES, ldBlncingRlsAl);
			hshMp.put(CONST_NAT_RULES, inBndNatRlsAl);
			hshMp.put(CONST_OUTBOUND_RULES, outBndRlsAl);

		} catch (Exception e) {
			// Reached on any exception escaping the parsing above. The map returned is then empty.
			if (isDebug){
				String excep = EgInstallInfo.getStackTraceAsString(e);
				logToErrorFile(entity, "Error", excep);
			}
		}

		return hshMp;
	}

	/**
	 * Requests one resource by a subscription-relative path and extracts the value chosen by
	 * prprty_vlu. The selector decides both the request suffix and how the response is read. The
	 * result is "-" whenever the inputs are empty, the request or parsing fails, or the value is
	 * absent.
	 */
	private String exeAndGetJsnValue(String qryStr, String prprty_vlu) {
		String prprty_vlu_str = CONST_HYPEN;
		try {
			if (qryStr != null && prprty_vlu != null && qryStr.length() > 0
					&& prprty_vlu.length() > 0) {
				JSONObject jsonObject = null;
				String jsnRspns = null;
				String apiVrsn = "?api-version=2018-10-01";
				prprty_vlu = prprty_vlu.trim();
				// displayStatus is read from the resource's instanceView sub-resource, so the
				// suffix and api-version differ from the default used for the other selectors.
				if ("displayStatus".equalsIgnoreCase(prprty_vlu)){
					apiVrsn = "/instanceView?api-version=2021-11-01";
				}
				jsnRspns = connectHttpClientAndExecuteCmd(qryStr + apiVrsn, subscription_ID);
				if (jsnRspns != null && jsnRspns.length() > 0) {
					try {
						jsonObject = new JSONObject(jsnRspns);
					} catch (Exception eParsing) {
						if (isDebug) {
							logToErrorFile(entity, "Error", "Exception occured while parsing jsnRspns: " + jsnRspns);
						}
					}
					if (jsonObject != null) {
						// Returns the first entry of the zones array as text. An empty array, or
						// one that cannot be parsed, leaves "-".
						if ("zones".equalsIgnoreCase(prprty_vlu) && jsonObject.has(prprty_vlu) && jsonObject.get(prprty_vlu) != null){ //For zones
							JSONArray jsonObject2 = null;
							try {
								jsonObject2 = new JSONArray(jsonObject.get(prprty_vlu).toString());
							} catch (Exception eParsing) {
								if (isDebug) {
									logToErrorFile(entity, "Error", "Exception occured while parsing jsonObject: " + jsonObject.get(prprty_vlu));
								}
							}
							if (jsonObject2 != null && jsonObject2.length() > 0){
								prprty_vlu_str = jsonObject2.get(0).toString();
							}
						}else if ("privateIPAddress".equalsIgnoreCase(prprty_vlu) 
								|| "ipAddress".equalsIgnoreCase(prprty_vlu) 
								|| "ipPrefix".equalsIgnoreCase(prprty_vlu)) { // For ip address
							// These three selectors read the key of the same name inside the
							// response's properties object.
							if (jsonObject.has("properties") && jsonObject.get("properties") != null) {
								JSONObject jsonObject2 = null;
								try {
									jsonObject2 = new JSONObject(jsonObject.get("properties").toString());
								} catch (Exception eParsing) {
									if (isDebug) {
										logToErrorFile(entity, "Error", "Exception occured while parsing node 'properties': " + jsonObject.get("properties"));
									}
								}
								if (jsonObject2 != null && jsonObject2.has(prprty_vlu) && jsonObject2.get(prprty_vlu) != null){
									prprty_vlu_str = String.valueOf(jsonObject2.get(prprty_vlu));
								}
							}
						}else if ("displayStatus".equalsIgnoreCase(prprty_vlu)) { // for Display status
							if (jsonObject.has("statuses") && jsonObject.get("statuses") != null) {
								JSONArray prpJsnArr = null;
								try {
									prpJsnArr = new JSONArray(jsonObject.get("statuses").toString());
								} catch (Exception eParsing) {
									if (isDebug) {
										logToErrorFile(entity, "Error", "Exception occured while parsing node 'statuses': " + jsonObject.get("statuses"));
									}
								}
								// At least two status entries are required, and the second one's
								// displayStatus is used.
								if(prpJsnArr != null && prpJsnArr.length() > 1){
									JSONObject jsonObject2 = null;
									try {
										jsonObject2 = new JSONObject(prpJsnArr.get(1).toString());
									} catch (Exception eParsing) {
										if (isDebug) {
											logToErrorFile(entity, "Error", "Exception occured while parsing prpJsnArr: " + prpJsnArr.get(1));
										}
									}
									if (jsonObject2 != null && jsonObject2.has(prprty_vlu) && jsonObject2.get(prprty_vlu) != null){
										prprty_vlu_str = String.valueOf(jsonObject2.get(prprty_vlu));
										prprty_vlu_str = prprty_vlu_str.trim();					
									}
								}
								// Two status texts are relabelled for display. Any other text is
								// returned as read.
								if ("VM deallocated".equalsIgnoreCase(prprty_vlu_str)){
									prprty_vlu_str = "Stopped (deallocated)";
								}else if ("VM running".equalsIgnoreCase(prprty_vlu_str)){
									prprty_vlu_str = "Running";
								}
							}
						}else if ("inboundNatRules".equalsIgnoreCase(prprty_vlu)){
							// Here the selector does not read a field named inboundNatRules. The
							// requested front-end configuration's properties.publicIPAddress.id is
							// followed with a second request, and that resource's
							// properties.ipAddress is returned.
							if (jsonObject.has("properties") && jsonObject.get("properties") != null) {
								JSONObject jsonObject2 = null;
								try {
									jsonObject2 = new JSONObject(jsonObject.get("properties").toString());
								} catch (Exception eParsing) {
									if (isDebug) {
										logToErrorFile(entity, "Error", "Exception occured while parsing node 'properties': " + jsonObject.get("properties"));
									}
								}
								if (jsonObject2 != null) {
									if (jsonObject2.has("publicIPAddress") && jsonObject2.get("publicIPAddress") != null) {
										JSONObject jsonObject3 = null;
										try {
											jsonObject3 = new JSONObject(jsonObject2.get("publicIPAddress")
													.toString());
										} catch (Exception eParsing) {
											if (isDebug) {
												logToErrorFile(entity, "Error", "Exception occured while parsing node 'publicIPAddress': " + jsonObject2.get("publicIPAddress"));
											}
										}
										if (jsonObject3 != null && jsonObject3.has("id") && jsonObject3
												.get("id") != null && !"null".equalsIgnoreCase(String.valueOf(jsonObject3.get("id")).trim())) {
											String publicip_qryIdStr = jsonObject3.get("id").toString();
											String actual_srce_grp_qry_str = "/resourceGroups/";
											int actualGrpIndex = publicip_qryIdStr.indexOf(actual_srce_grp_qry_str);
											if (actualGrpIndex > -1) {
												String qryStr_grp = publicip_qryIdStr.substring(actualGrpIndex);
												String jsnRspns_pblcIp = connectHttpClientAndExecuteCmd(qryStr_grp
														+ "?api-version=2018-10-01",
														subscription_ID);
												if (jsnRspns_pblcIp != null && jsnRspns_pblcIp.length() > 0) {
													JSONObject jsonObject_pblcIp = null;
													try {
														jsonObject_pblcIp = new JSONObject(jsnRspns_pblcIp);
													} catch (Exception eParsing) {
														if (isDebug) {
															logToErrorFile(entity, "Error", "Exception occured while parsing ipIdJsnRspns: " + jsnRspns_pblcIp);
														}
													}
													if (jsonObject_pblcIp != null && jsonObject_pblcIp.has("properties") && jsonObject_pblcIp.get("properties") != null) {
														JSONObject jsonObject_pblcIp_2 = null;
														try {
															jsonObject_pblcIp_2 = new JSONObject(jsonObject_pblcIp.get("properties").toString());
														} catch (Exception eParsing) {
															if (isDebug) {
																logToErrorFile(entity, "Error", "Exception occured while parsing node 'properties': " + jsonObject_pblcIp.get("properties"));
															}
														}
														if (jsonObject_pblcIp_2 != null && jsonObject_pblcIp_2
																.has("ipAddress") && jsonObject_pblcIp_2.get("ipAddress") != null) {
															prprty_vlu_str = String.valueOf(jsonObject_pblcIp_2.get("ipAddress"));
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
		} catch (Exception e) {
			if (isDebug){
				String excep = EgInstallInfo.getStackTraceAsString(e);
				logToErrorFile(entity, "Error", excep);
			}
		}
		return prprty_vlu_str;
	}
	
	/**
	 * Turns an array of rule references into names tagged with the given suffix. For example, id
	 * ".../loadBalancingRules/rule1" with CNST_LD_BALANCE gives "rule1 : Load balancing rule".
	 */
	private ArrayList getListOfRls(JSONArray loadBalancingRulesJsnArr, String tiype) {
		ArrayList crntLoadBlncRuleAl = new ArrayList();
		try {
			for (int ldBlncngRl_indx = 0; ldBlncngRl_indx < loadBalancingRulesJsnArr.length(); ldBlncngRl_indx++) {
				JSONObject jsonObject = null;		
				try {
					// Each element is re-parsed from its text. An element that fails or has no id
					// is skipped.
					jsonObject = new JSONObject(loadBalancingRulesJsnArr.get(ldBlncngRl_indx).toString());
				} catch (Exception eParsing) {
					if (isDebug) {
						logToErrorFile(entity, "Error", "Exception occured while parsing loadBalancingRules: " + loadBalancingRulesJsnArr.get(ldBlncngRl_indx));
					}
				}
				
				if (jsonObject != null && jsonObject.has("id") && jsonObject.get("id") != null) {
					String crntRule = String.valueOf(jsonObject.get("id"));
					int ind_rl = crntRule.lastIndexOf("/");
					// An id without any slash is skipped rather than added in full.
					if (ind_rl != -1) {
						crntRule = crntRule.substring(ind_rl + 1);
						crntLoadBlncRuleAl.add(crntRule + tiype);
					}
				}				
			}
		}catch (Exception e) {
			// An exception here ends the loop early, and the names gathered so far are still
			// returned.
			if (isDebug){
				String excep = EgInstallInfo.getStackTraceAsString(e);
				logToErrorFile(entity, "Error", excep);
			}
		}
		
		return crntLoadBlncRuleAl;		
	}


}
