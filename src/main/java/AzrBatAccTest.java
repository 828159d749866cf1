/*
 * Collects status and usage measures for the batch accounts listed under the subscriptions and
 * resource groups that the Azure Resource Manager base class has gathered. computeMeasures walks
 * subscription IDs and resource groups, lists each group's accounts through parseJsonOut0, then
 * queries the metrics endpoint for each account with a window built by getFilter and reads the
 * reply through parseJson3. Accounts pass between these steps as strings of nine fields joined by
 * "~!~", which myTokenizer splits again. Each account yields a list of 25 numbers for
 * addNewMeasure and a descriptive string stored in ddHash under the same key. ddHash is emptied at
 * the start of every run and by freeTest.
 */
import com.eg.EgInstallInfo;
import com.eg.EgLangInfo;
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

public class AzrBatAccTest extends AzureARMTestBase {

	/**
	 * Hands the raw arguments to the base class, then sets the measure count from the inherited
	 * measureCount and raises the inherited isNewDynamicInfoTest flag.
	 */
	public AzrBatAccTest(String args[]) {
		super(args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}

	/**
	 * Maps each account key (the same key given to addNewMeasure) to its account endpoint, pool
	 * allocation mode, location and quota values, joined by "~!~". It is filled only inside
	 * computeMeasures.
	 */
	public Hashtable ddHash = new Hashtable();

	/**
	 * Drops every stored account description by putting a new empty table in place of the old one.
	 */
	public void freeTest() { // free the resources
		ddHash = new Hashtable();
	}

	/**
	 * When true, the intermediate lists, URLs and tables of each step are printed to standard
	 * output.
	 */
	public boolean isDebugOn = false;

	/**
	 * Starts each run with an empty ddHash, so accounts seen in earlier runs leave no descriptions
	 * behind. Any exception stops the whole pass and is written to the error file, but measures
	 * already added for earlier accounts stay in place.
	 */
	public void computeMeasures(Hashtable mTable) {
		ddHash = new Hashtable();

		try {
			// These two inherited calls run before the checks below, which read
			// subscriptionIDTable and subscriptionAndServiceHash. When either table is missing or
			// empty, the run returns without adding any measures.
			getAuthendication();
			collectCommonData();

			if (subscriptionIDTable == null || subscriptionIDTable.size() == 0) {
				return;
			}

			if (subscriptionAndServiceHash == null || subscriptionAndServiceHash.size() == 0) {
				return;
			}

			// subscriptionIDTable maps the reporting name to a list of subscription ID strings.
			// Blank entries are skipped, and the rest are trimmed before use.
			ArrayList subsIDList = (ArrayList) subscriptionIDTable.get(reportingName);
			if (subsIDList == null || subsIDList.size() == 0) {
				return;
			}
			// These counters are declared once for all subscriptions, groups and accounts and are
			// set again for each account, to -5 when its metric call yields too few values.
			double provisionState = -5;
			double totalCoreCount = -5;
			double totalNodeCount = -5;
			double totalLowPriorityCoreCount = -5;
			double totalLowPriorityNodeCount = -5;
			double creatingNodeCount = -5;
			double startingNodeCount = -5;
			double waitingForStartTaskNodeCount = -5;
			double startTaskFailedNodeCount = -5;
			double idleNodeCount = -5;
			double offlineNodeCount = -5;
			double rebootingNodeCount = -5;
			double reimagingNodeCount = -5;
			double runningNodeCount = -5;
			double leavingPoolNodeCount = -5;
			double unusableNodeCount = -5;
			double preemptedNodeCount = -5;
			double taskStartEventCount = 0;
			double taskCompleteEventCount = -5;
			double taskFailEventCount = -5;
			double poolCreateEventCount = -5;
			double poolResizeStartEventCount = -5;
			double poolResizeCompleteEventCount = -5;
			double poolDeleteStartEventCount = -5;
			double poolDeleteCompleteEventCount = -5;

			int subsSize = subsIDList.size();
			for (int subsIDIter = 0; subsIDIter < subsSize; subsIDIter++) {

				String sClientId = (String) subsIDList.get(subsIDIter);
				if (sClientId == null || sClientId.trim().length() == 0) {
					continue;
				}
				sClientId = sClientId.trim();

				// The key is subscription plus ":" plus reporting name. Its value maps a resource
				// type to the list of resource group names that hold that type.
				if (subscriptionAndServiceHash.containsKey(sClientId + ":" + reportingName)) {
					Hashtable resHash = (Hashtable) subscriptionAndServiceHash.get(sClientId + ":" + reportingName);
					if (resHash == null || resHash.size() == 0) {
						continue;
					}

					String entityName = "Microsoft.Batch/batchAccounts";

					if (resHash.containsKey(entityName)) {

						ArrayList resNameList = (ArrayList) resHash.get(entityName);
						if (resNameList == null || resNameList.size() == 0) {
							continue;
						}

						int resNameListSize = resNameList.size();
						for (int resNameIter = 0; resNameIter < resNameListSize; resNameIter++) {

							String resourceGroup = (String) resNameList.get(resNameIter);
							if (resourceGroup == null || resourceGroup.trim().length() == 0) {
								continue;
							}

							resourceGroup = resourceGroup.trim();
							// One list call per resource group. An empty or null reply skips the
							// group, so none of its accounts are reported.
							String out = connectHttpClientAndExecuteCmd("resourcegroups/" + resourceGroup + "/providers/Microsoft.Batch/batchAccounts?api-version=2017-05-01", sClientId);
							if (out == null || out.length() == 0) {
								continue;
							}

							// Each entry is one account as nine "~!~"-joined fields, in the order
							// read out just below.
							ArrayList BatchDataList = parseJsonOut0(out.trim());
							if (isDebugOn)
								System.out.println("[" + entity + "]" + "BatchDataList" + BatchDataList);

							if (BatchDataList == null || BatchDataList.size() == 0) {

								continue;
							}

							String cmdOut2 = "";
							int BatchDataLen = BatchDataList.size();
							for (int BatchDataIter = 0; BatchDataIter < BatchDataLen; BatchDataIter++) {
								String temp = (String) BatchDataList.get(BatchDataIter);
								if (isDebugOn)
									System.out.println("[" + entity + "]" + "temp" + temp);
								if (temp == null || temp.trim().length() == 0) {
									continue;
								}
								ArrayList batchList = myTokenizer(temp.trim(), "~!~");

								// Entries that split into fewer than nine tokens are skipped.
								// parseJsonOut0 writes empty strings for absent fields, so its own
								// rows keep all nine positions.
								if (batchList == null || batchList.size() < 9) {
									continue;
								}

								if (isDebugOn)
									System.out.println("[" + entity + "]" + "BatchList" + batchList);

								String batchName = (String) batchList.get(0);
								String lo = (String) batchList.get(1);
								String provState = (String) batchList.get(2);
								String accountEnd = (String) batchList.get(3);
								String dedCQuota = (String) batchList.get(4);
								String lowPriCoreQuota = (String) batchList.get(5);
								String poolQ = (String) batchList.get(6);
								String actJobAndJobSchQuota = (String) batchList.get(7);
								String poolAllocM = (String) batchList.get(8);

								if (batchName == null || batchName.trim().length() == 0) {
									continue;
								}
								// The order differs from the token order: endpoint, allocation
								// mode, location, then the four quotas. Readers of ddHash depend
								// on this order.
								String returnDDValue = accountEnd + "~!~" + poolAllocM + "~!~" + lo + "~!~" + dedCQuota + "~!~" + lowPriCoreQuota + "~!~" + poolQ + "~!~"
										+ actJobAndJobSchQuota;

								// getFilter is called again for every account, so each metrics
								// query covers the window that ends two minutes before its own
								// request.
								cmdOut2 = "resourcegroups/" + resourceGroup + "/providers/Microsoft.Batch/batchAccounts/" + batchName + "/providers/microsoft.insights/metrics?api-version=2016-09-01&$filter="
										+ getFilter().trim();

								// The key is normally subscription:group:account. With
								// withoutSubscriptionID it drops to group:account, and two
								// subscriptions holding the same group and account names then
								// share one key.
								String keyInfo = sClientId + ":" + resourceGroup + ":" + batchName;
								if (withoutSubscriptionID) {
									keyInfo = resourceGroup + ":" + batchName;
								}

								if (isDebugOn)
									System.out.println("[" + entity + "]" + "out cmd2-->" + cmdOut2);
								String batchMetricOutput = connectHttpClientAndExecuteCmd(cmdOut2, sClientId);

								ArrayList batchMetricList = null;
								if (isDebugOn)
									System.out.println("[" + entity + "]" + "out batchMetricOutput-->" + batchMetricOutput);

								// A null or empty reply leaves batchMetricList null, which sends
								// the account down the -5 branch below.
								if (batchMetricOutput != null && batchMetricOutput.length() > 0)
								{
									batchMetricList = parseJson3(batchMetricOutput);
									if (isDebugOn)
										System.out.println("[" + entity + "]" + "out batchMetricList-->" + batchMetricList);
								}
								// Indexes 0 to 23 follow the order in which parseJson3 appends its
								// values, so both lists must change together; with fewer than 24
								// entries every counter is set to -5.
								if (batchMetricList != null && batchMetricList.size() >= 24)
								{
									totalCoreCount = EgLangInfo.getDoubleValue((String) batchMetricList.get(0));
									totalNodeCount = EgLangInfo.getDoubleValue((String) batchMetricList.get(1));
									totalLowPriorityCoreCount = EgLangInfo.getDoubleValue((String) batchMetricList.get(2));
									totalLowPriorityNodeCount = EgLangInfo.getDoubleValue((String) batchMetricList.get(3));
									creatingNodeCount = EgLangInfo.getDoubleValue((String) batchMetricList.get(4));
									startingNodeCount = EgLangInfo.getDoubleValue((String) batchMetricList.get(5));
									waitingForStartTaskNodeCount = EgLangInfo.getDoubleValue((String) batchMetricList.get(6));
									startTaskFailedNodeCount = EgLangInfo.getDoubleValue((String) batchMetricList.get(7));
									idleNodeCount = EgLangInfo.getDoubleValue((String) batchMetricList.get(8));
									offlineNodeCount = EgLangInfo.getDoubleValue((String) batchMetricList.get(9));
									rebootingNodeCount = EgLangInfo.getDoubleValue((String) batchMetricList.get(10));
									reimagingNodeCount = EgLangInfo.getDoubleValue((String) batchMetricList.get(11));
									runningNodeCount = EgLangInfo.getDoubleValue((String) batchMetricList.get(12));
									leavingPoolNodeCount = EgLangInfo.getDoubleValue((String) batchMetricList.get(13));
									unusableNodeCount = EgLangInfo.getDoubleValue((String) batchMetricList.get(14));
									preemptedNodeCount = EgLangInfo.getDoubleValue((String) batchMetricList.get(15));
									taskStartEventCount = EgLangInfo.getDoubleValue((String) batchMetricList.get(16));
									taskCompleteEventCount = EgLangInfo.getDoubleValue((String) batchMetricList.get(17));
									taskFailEventCount = EgLangInfo.getDoubleValue((String) batchMetricList.get(18));
									poolCreateEventCount = EgLangInfo.getDoubleValue((String) batchMetricList.get(19));
									poolResizeStartEventCount = EgLangInfo.getDoubleValue((String) batchMetricList.get(20));
									poolResizeCompleteEventCount = EgLangInfo.getDoubleValue((String) batchMetricList.get(21));
									poolDeleteStartEventCount = EgLangInfo.getDoubleValue((String) batchMetricList.get(22));
									poolDeleteCompleteEventCount = EgLangInfo.getDoubleValue((String) batchMetricList.get(23));
								}
								else
								{
									totalCoreCount = -5;
									totalNodeCount = -5;
									totalLowPriorityCoreCount = -5;
									totalLowPriorityNodeCount = -5;
									creatingNodeCount = -5;
									startingNodeCount = -5;
									waitingForStartTaskNodeCount = -5;
									startTaskFailedNodeCount = -5;
									idleNodeCount = -5;
									offlineNodeCount = -5;
									rebootingNodeCount = -5;
									reimagingNodeCount = -5;
									runningNodeCount = -5;
									leavingPoolNodeCount = -5;
									unusableNodeCount = -5;
									preemptedNodeCount = -5;
									taskStartEventCount = -5;
									taskCompleteEventCount = -5;
									taskFailEventCount = -5;
									poolCreateEventCount = -5;
									poolResizeStartEventCount = -5;
									poolResizeCompleteEventCount = -5;
									poolDeleteStartEventCount = -5;
									poolDeleteCompleteEventCount = -5;
								}

								// Matching ignores case: "Succeeded" maps to 1, "Updating" to 2
								// and "Error" to 3. Any other text, including an empty or absent
								// state, maps to 0.
								if (provState != null && provState.equalsIgnoreCase("Succeeded")) {
									provisionState = 1;
								} else if (provState != null && provState.equalsIgnoreCase("Updating")) {
									provisionState = 2;
								} else if (provState != null && provState.equalsIgnoreCase("Error")) {
									provisionState = 3;
								} else {
									provisionState = 0;
								}

								// Provision state comes first, followed by the 24 metric values in
								// parseJson3 order, for 25 values in all. addNewMeasure receives
								// them in this positional order.
								ArrayList measureList = new ArrayList();
								measureList.add(new Double(provisionState));
								measureList.add(new Double(totalCoreCount));
								measureList.add(new Double(totalNodeCount));
								measureList.add(new Double(totalLowPriorityCoreCount));
								measureList.add(new Double(totalLowPriorityNodeCount));
								measureList.add(new Double(creatingNodeCount));
								measureList.add(new Double(startingNodeCount));
								measureList.add(new Double(waitingForStartTaskNodeCount));
								measureList.add(new Double(startTaskFailedNodeCount));
								measureList.add(new Double(idleNodeCount));
								measureList.add(new Double(offlineNodeCount));
								measureList.add(new Double(rebootingNodeCount));
								measureList.add(new Double(reimagingNodeCount));
								measureList.add(new Double(runningNodeCount));
								measureList.add(new Double(leavingPoolNodeCount));
								measureList.add(new Double(unusableNodeCount));
								measureList.add(new Double(preemptedNodeCount));
								measureList.add(new Double(taskStartEventCount));
								measureList.add(new Double(taskCompleteEventCount));
								measureList.add(new Double(taskFailEventCount));
								measureList.add(new Double(poolCreateEventCount));
								measureList.add(new Double(poolResizeStartEventCount));
								measureList.add(new Double(poolResizeCompleteEventCount));
								measureList.add(new Double(poolDeleteStartEventCount));
								measureList.add(new Double(poolDeleteCompleteEventCount));

								if (isDebugOn)
									System.out.println("[" + entity + "]" + "keyInfo -->" + keyInfo + " measureList-->" + measureList);
								// The measure and the description are stored under the same key,
								// so ddHash entries line up with the measure rows of this run.
								addNewMeasure(keyInfo, measureList);
								ddHash.put(keyInfo, returnDDValue);

								if (isDebugOn)
									System.out.println("[" + entity + "]" + "ddHash -->" + ddHash);
							}

						}

					}
				}
			}

		} catch (Exception te) {
			// The full stack trace goes to the error file under the entity name. Accounts after
			// the failing one are not processed in this run.
			String st = EgInstallInfo.getStackTraceAsString(te);
			logToErrorFile(entity, "Error", st);
		}

	}

	/**
	 * Returns a list of 24 strings in a fixed order, or null when the reply has no "value" array
	 * or any metric in it has no data. computeMeasures relies on the count and the order.
	 */
	private ArrayList parseJson3(String sMetrics) {
		ArrayList eventList = new ArrayList();
		try {
			JsonObject resultJsonObject = getParsedJsonObject(sMetrics);

			// The cast assumes "value" is a JSON array. A different type throws, and the exception
			// handler logs it.
			JsonArray forValuesArray = (JsonArray) resultJsonObject.get("value");
			if (forValuesArray == null || forValuesArray.size() == 0) {
				return null;
			}

			int valueSize = forValuesArray.size();

			String cCount = "";
			String tNodeCount = "";
			String lowPriCount = "";
			String totLowPriCount = "";
			String crNodeCount = "";
			String stNodeCount = "";
			String waitForStNodeCount = "";
			String stTNFailed = "";
			String idleNCount = "";
			String offlineNCount = "";
			String rebootingNCount = "";
			String reimagNCount = "";
			String runNCount = "";
			String leaveNcount = "";
			String unusNCount = "";
			String presmptNCount = "";
			String ts = "";
			String tCom = "";
			String tFail = "";
			String pCreate = "";
			String pResizeSt = "";
			String pResizeEnd = "";
			String pdelSt = "";
			String pdelEnd = "";

			for (int valueIter = 0; valueIter < valueSize; valueIter++) {

				JsonObject t1 = (JsonObject) forValuesArray.get(valueIter);

				JsonElement nameElement = null;

				if (t1.has("name")) {
					nameElement = t1.get("name");
				}
				if (nameElement == null) {
					continue;
				}

				// Only name.value is used to identify the metric. The surrounding quotes that
				// Gson's toString adds to string values are stripped before comparing.
				JsonObject localJsonNameObject = nameElement.getAsJsonObject();
				if (localJsonNameObject == null) {
					continue;
				}

				String name = "";
				if (localJsonNameObject.has("value")) {
	
					name = localJsonNameObject.get("value").toString();
					name = replace(name, "\"", "");
				}

				JsonArray dataArray = null;
				if (t1.has("data")) {
					dataArray = (JsonArray) t1.get("data");
				}
				// A single metric with missing or empty data makes the whole result null, so every
				// counter of the account becomes -5, even when other metrics had data.
				if (dataArray == null || dataArray.size() == 0) {
					return null;
				}

				int dataLen = dataArray.size();
				for (int dataIter = 0; dataIter < dataLen; dataIter++) {

					// Each data point overwrites the value kept for its metric, so the last point
					// wins. For data [{"total":3},{"total":5}], CoreCount ends as "5".
					JsonObject innerObj = (JsonObject) dataArray.get(dataIter);

					if (innerObj == null) {
						continue;
					}

					String total = "";
					String maximum = "";
					// A point without "total" counts as "0.0", so a sampled interval with no total
					// reads as zero rather than staying empty.
					if (innerObj.has("total")) {

						total = innerObj.get("total").toString();
						total = replace(total, "\"", "");
					} else {
						total = "0.0";
					}
					if (innerObj.has("maximum")) {
						maximum = innerObj.get("maximum").toString();
						maximum = replace(maximum, "\"", "");
					} else {
						maximum = "0.0";
					}
					// Names that match none of the 24 metrics are ignored. A metric absent from
					// the reply keeps its empty string in the result.
					if (total != null && total.length() != 0) {

						if (name.equalsIgnoreCase("CoreCount")) {
							cCount = total;
						}

						else if (name.equalsIgnoreCase("TotalNodeCount")) {
							tNodeCount = total;
						}

						else if (name.equalsIgnoreCase("LowPriorityCoreCount")) {
							lowPriCount = total;
						} else if (name.equalsIgnoreCase("TotalLowPriorityNodeCount")) {
							totLowPriCount = total;
						}

						else if (name.equalsIgnoreCase("CreatingNodeCount")) {
							crNodeCount = total;
						}

						else if (name.equalsIgnoreCase("StartingNodeCount")) {
							stNodeCount = total;
						}

						else if (name.equalsIgnoreCase("WaitingForStartTaskNodeCount")) {
							waitForStNodeCount = total;
						}

						else if (name.equalsIgnoreCase("StartTaskFailedNodeCount")) {
							stTNFailed = total;
						}

						else if (name.equalsIgnoreCase("IdleNodeCount")) {
							idleNCount = total;
						}

						else if (name.equalsIgnoreCase("OfflineNodeCount")) {
							offlineNCount = total;
						}

						else if (name.equalsIgnoreCase("RebootingNodeCount")) {
							rebootingNCount = total;
						}

						else if (name.equalsIgnoreCase("ReimagingNodeCount")) {
							reimagNCount = total;
						}

						else if (name.equalsIgnoreCase("RunningNodeCount")) {
							runNCount = total;
						}

						else if (name.equalsIgnoreCase("LeavingPoolNodeCount")) {
							leaveNcount = total;
						}

						else if (name.equalsIgnoreCase("UnusableNodeCount")) {
							unusNCount = total;
						}

						else if (name.equalsIgnoreCase("PreemptedNodeCount")) {
							presmptNCount = total;
						}

						else if (name.equalsIgnoreCase("TaskStartEvent")) {
							ts = total;
						}

						else if (name.equalsIgnoreCase("TaskCompleteEvent")) {
							tCom = total;
						}

						else if (name.equalsIgnoreCase("TaskFailEvent")) {
							tFail = total;
						}

						else if (name.equalsIgnoreCase("PoolCreateEvent")) {
							pCreate = total;
						}

						else if (name.equalsIgnoreCase("PoolResizeStartEvent")) {
							pResizeSt = total;
						}

						else if (name.equalsIgnoreCase("PoolResizeCompleteEvent")) {
							pResizeEnd = total;
						}

						else if (name.equalsIgnoreCase("PoolDeleteStartEvent")) {
							pdelSt = total;
						}

						else if (name.equalsIgnoreCase("PoolDeleteCompleteEvent")) {
							pdelEnd = total;
						}

					}

				}

			}

			// The add order here fixes the indexes 0 to 23 that computeMeasures reads.
			eventList.add(cCount);
			eventList.add(tNodeCount);
			eventList.add(lowPriCount);
			eventList.add(totLowPriCount);
			eventList.add(crNodeCount);
			eventList.add(stNodeCount);
			eventList.add(waitForStNodeCount);
			eventList.add(stTNFailed);
			eventList.add(idleNCount);
			eventList.add(offlineNCount);
			eventList.add(rebootingNCount);
			eventList.add(reimagNCount);
			eventList.add(runNCount);
			eventList.add(leaveNcount);
			eventList.add(unusNCount);
			eventList.add(presmptNCount);
			eventList.add(ts);
			eventList.add(tCom);
			eventList.add(tFail);
			eventList.add(pCreate);
			eventList.add(pResizeSt);
			eventList.add(pResizeEnd);
			eventList.add(pdelSt);
			eventList.add(pdelEnd);

		} catch (Exception te) {
			// If an exception occurs, the list returned may be shorter than 24 entries.
			// computeMeasures then takes its -5 branch.
			te.printStackTrace();
			String st = EgInstallInfo.getStackTraceAsString(te);
			logToErrorFile(entity, "Error", st);
		}

		if (isDebugOn)
			System.out.println("[" + entity + "]" + "batchMetricList-->" + eventList);

		return eventList;
	}

	/**
	 * Builds the URL-encoded $filter for the metrics query: the 24 metric names, Total or Maximum
	 * aggregation, five-minute grain, and a UTC window from seven to two minutes before now.
	 * Example: at 10:00:00.000 UTC the window runs from 09:53:00.000Z to 09:58:00.000Z.
	 */
	private String getFilter() {
		String filter = "";
		try {
			Date today = new Date();
			TimeZone tz = TimeZone.getTimeZone("UTC");
			// The literal 'Z' is only correct because the formatter is set to UTC on the next
			// line. Without that, local time would be printed with a UTC marker.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			simpleDateFormat.setTimeZone(tz);

			// Both calendars are read in UTC. Each offset is applied from the moment its calendar
			// is created, so the two ends can differ by a few milliseconds beyond five minutes.
			Calendar cal = Calendar.getInstance(tz);
			cal.add(Calendar.MINUTE, -2);

			String endDate = simpleDateFormat.format(cal.getTime());

			Calendar calNew = Calendar.getInstance(tz);
			calNew.add(Calendar.MINUTE, -7);

			String startDate = simpleDateFormat.format(calNew.getTime());

			String innerString = "(name.value eq 'CoreCount' or name.value eq 'TotalNodeCount' or name.value eq 'LowPriorityCoreCount' or name.value eq 'TotalLowPriorityNodeCount' or name.value eq 'CreatingNodeCount' or name.value eq 'StartingNodeCount' or name.value eq 'WaitingForStartTaskNodeCount' or name.value eq 'StartTaskFailedNodeCount' or name.value eq 'IdleNodeCount' or name.value eq 'OfflineNodeCount' or name.value eq 'RebootingNodeCount' or name.value eq 'ReimagingNodeCount' or name.value eq 'RunningNodeCount' or name.value eq 'LeavingPoolNodeCount' or name.value eq 'UnusableNodeCount' or name.value eq 'PreemptedNodeCount' or name.value eq 'TaskStartEvent' or name.value eq 'TaskCompleteEvent' or name.value eq 'TaskFailEvent' or name.value eq 'PoolCreateEvent' or name.value eq 'PoolResizeStartEvent' or name.value eq 'PoolResizeCompleteEvent' or name.value eq 'PoolDeleteStartEvent' or name.value eq 'PoolDeleteCompleteEvent') and (aggregationType eq 'Total' or aggregationType eq 'Maximum' ) and timeGrain eq duration'PT5M' and startTime eq "
					+ startDate + " and endTime eq " + endDate;

			// The clause contains spaces, quotes and parentheses, so it is encoded as UTF-8 before
			// being appended after "$filter=". If an exception occurs, the empty filter is
			// returned.
			filter = URLEncoder.encode(innerString, "UTF-8");

		} catch (Exception te) {
			te.printStackTrace();
			String st = EgInstallInfo.getStackTraceAsString(te);
			logToErrorFile(entity, "Error", st);
		}
		if (isDebugOn)
			System.out.println("[" + entity + "]" + "filter-->" + filter);
		return filter;
	}

	/**
	 * Turns a list reply, across every page collectPaginatedData returns, into one row per
	 * account. Each row is nine fields joined by "~!~": name, location, provisioning state,
	 * endpoint, dedicated and low-priority core quotas, pool quota, job quota and allocation mode.
	 */
	private ArrayList parseJsonOut0(String out) {

		ArrayList rowValueList = new ArrayList();

		try {
			ArrayList paginatedDataList = collectPaginatedData(out, "ARM");
			int pageSize = paginatedDataList.size();

			for (int nPageIter = 0; nPageIter < pageSize; nPageIter++) {

				String outValue = (String) paginatedDataList.get(nPageIter);
				if (outValue == null || outValue.trim().length() == 0) {
					continue;
				}

				JsonObject locaResultJsonObject = getParsedJsonObject(outValue.trim());

				JsonArray jsArray = (JsonArray) locaResultJsonObject.get("value");

				if (jsArray == null || jsArray.size() == 0) {
					continue;
				}

				int arrSize = jsArray.size();
				for (int innerListIter = 0; innerListIter < arrSize; innerListIter++) {
					JsonObject locJsLogObject = (JsonObject) jsArray.get(innerListIter);

					if (locJsLogObject == null) {
						continue;
					}

					// Objects without an "id" are skipped, as are those whose name is empty after
					// quote removal.
					if (!locJsLogObject.has("id")) {

						continue;

					}

					String nameReplaceString = "\"";
					String name = "";
					String location = "";
					String accountEndpoint = "";
					String provisioningState = "";
					String dedicatedCoreQuota = "";
					String lowPriorityCoreQuota = "";
					String poolQuota = "";
					String activeJobAndJobScheduleQuota = "";
					String poolAllocationMode = "";

					// Every value goes through Gson's toString, so string values lose their quotes
					// here, while numbers keep their JSON form, such as 20.
					if (locJsLogObject.has("name")) {
						name = locJsLogObject.get("name").toString();
						name = replace(name, nameReplaceString, "");
					}

					if (locJsLogObject.has("location")) {
						location = locJsLogObject.get("location").toString();
						location = replace(location, nameReplaceString, "");
					}

					if (name == null || name.length() == 0) {
						continue;
					}

					JsonObject propObj = null;

					// Without "properties", the row still carries name and location, and the other
					// seven fields are left empty.
					if (locJsLogObject.has("properties")) {
						propObj = locJsLogObject.get("properties").getAsJsonObject();
						if (propObj.has("accountEndpoint")) {
							accountEndpoint = propObj.get("accountEndpoint").toString();
							accountEndpoint = replace(accountEndpoint, nameReplaceString, "");
						}
						if (propObj.has("provisioningState")) {
							provisioningState = propObj.get("provisioningState").toString();
							provisioningState = replace(provisioningState, nameReplaceString, "");
						}

						if (propObj.has("dedicatedCoreQuota")) {
							dedicatedCoreQuota = propObj.get("dedicatedCoreQuota").toString();
							dedicatedCoreQuota = replace(dedicatedCoreQuota, nameReplaceString, "");
						}
						if (propObj.has("lowPriorityCoreQuota")) {
							lowPriorityCoreQuota = propObj.get("lowPriorityCoreQuota").toString();
							lowPriorityCoreQuota = replace(lowPriorityCoreQuota, nameReplaceString, "");
						}

						if (propObj.has("poolQuota")) {
							poolQuota = propObj.get("poolQuota").toString();
							poolQuota = replace(poolQuota, nameReplaceString, "");
						}
						if (propObj.has("activeJobAndJobScheduleQuota")) {
							activeJobAndJobScheduleQuota = propObj.get("activeJobAndJobScheduleQuota").toString();
							activeJobAndJobScheduleQuota = replace(activeJobAndJobScheduleQuota, nameReplaceString, "");
						}

						if (propObj.has("poolAllocationMode")) {
							poolAllocationMode = propObj.get("poolAllocationMode").toString();
							poolAllocationMode = replace(poolAllocationMode, nameReplaceString, "");
						}
					}

					rowValueList.add(name + "~!~" + location + "~!~" + provisioningState + "~!~" + accountEndpoint + "~!~" + dedicatedCoreQuota + "~!~" + lowPriorityCoreQuota + "~!~" + poolQuota + "~!~"
							+ activeJobAndJobScheduleQuota + "~!~" + poolAllocationMode);
				}
			}
		} catch (Exception te) {
			// A failure on one page ends the parsing. Rows already collected are still returned.
			String st = com.eg.EgInstallInfo.getStackTraceAsString(te);
			logToErrorFile("ERROR", entity, st);
		}

		if (isDebugOn)
			System.out.println("[" + entity + "] parseJsonOut0 list: " + rowValueList);

		return rowValueList;
	}

	/**
	 * Splits on every occurrence of the literal delimiter, not on single characters, and trims
	 * each token. Trailing and adjacent delimiters yield empty tokens. For example, "a~!~b~!~"
	 * gives ["a", "b", ""]. A null or empty string gives an empty list.
	 */
	public ArrayList myTokenizer(String mainStr, String delim) {

		if (mainStr == null || mainStr.length() == 0)
			return new ArrayList();
		ArrayList tokenList = new ArrayList();

		String temp = null;
		int start = 0;
		int pos = 0;
		int length_delim = delim.length();

		try {
			pos = mainStr.indexOf(delim);
			while (pos >= 0) {
				temp = mainStr.substring(start, pos);
				tokenList.add(temp.trim());
				// The search resumes just past the delimiter, so the "~!~" characters never appear
				// inside a token.
				start = pos + length_delim;
				pos = mainStr.indexOf(delim, start);
			}

			// The text after the last delimiter, or the whole string when no delimiter occurs,
			// becomes the final token.
			temp = mainStr.substring(start);
			tokenList.add(temp.trim());

		}

		catch (Exception te) {
			String st = EgInstallInfo.getStackTraceAsString(te);
			System.err.println("[" + entity + "] error message ->" + st);
		}

		return tokenList;
	}

	/**
	 * Builds the test from the command-line arguments and runs a single collection pass with an
	 * empty measure table.
	 */
	public static void main(String arr[]) {
		AzrBatAccTest as = new AzrBatAccTest(arr);
		Hashtable ht = new Hashtable();
		as.computeMeasures(ht);

	}
}
