/*
 * Collects Azure Event Hub namespace metrics for each subscription and resource group listed under
 * the current reporting name. computeMeasures walks the subscription and service tables filled by
 * the inherited setup calls and fetches each resource group's namespace list over the REST helper.
 * parseJsonOut0 flattens that list into "~!~"-joined lines, which myTokenizer splits back into
 * fields. For each namespace, a metrics request built with getFilter is parsed by parseJson3 into
 * thirteen values. These are combined with coded provisioning and status values into one measure
 * list per namespace key, and a dimension string is kept for the same key in ddHash.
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

/**
 * Each call to computeMeasures is one full collection pass over every configured subscription,
 * resource group and namespace.
 */
public class AzrEvtHubTest extends AzureARMTestBase {

	/**
	 * Maps each namespace key built in computeMeasures to its
	 * "location~!~tier~!~capacity~!~createdAt" dimension string, and is rebuilt from empty on
	 * every pass.
	 */
	public Hashtable ddHash = new Hashtable();

	public AzrEvtHubTest(String args[]) {
		super(args);
		// isNewDynamicInfoTest is set after the base constructor has run, so it overrides whatever
		// the base class left there.
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}

	/**
	 * Dropping the table here means no dimensions from an earlier pass stay attached to namespaces
	 * after the test is freed.
	 */
	@Override
	public void freeTest() {
		ddHash = new Hashtable();
	}

	/**
	 * Authentication and common data collection must run before the table checks below, because
	 * those calls are what fill subscriptionIDTable and subscriptionAndServiceHash.
	 */
	public void computeMeasures(Hashtable measures) {
		ddHash = new Hashtable();
		try {
			getAuthendication();
			collectCommonData();
			// Any empty or missing lookup table ends the pass quietly, without adding measures or
			// logging an error.
			if ((subscriptionIDTable == null)
					|| (subscriptionIDTable.size() == 0)) {
				return;
			}
			if ((subscriptionAndServiceHash == null)
					|| (subscriptionAndServiceHash.size() == 0)) {
				return;
			}
			// The table is keyed by reportingName, and each value is a list of subscription IDs;
			// blank entries in the list are skipped further down.
			ArrayList subList = (ArrayList) subscriptionIDTable
					.get(reportingName);
			if ((subList == null) || (subList.size() == 0)) {
				return;
			}
			// The metric holders are declared outside every loop. Each namespace either overwrites
			// all thirteen or resets them to -5, so one namespace's values never carry over to the
			// next.
			double inReqs = -5;
			double suceReqs = -5;
			double failREq = -5;
			double svrBusies = -5;
			double inter = -5;
			double miscErrs = -5;
			double inMsgs = -5;
			double outMsgs = -5;
			double inBytes = -5;
			double outBytes = -5;
			double hubAbls = -5;
			double hubAmgs = -5;
			double hubAmbs = -5;
			int subCount = subList.size();
			for (int i = 0; i < subCount; i++) {
				String sub = (String) subList.get(i);
				if ((sub != null) && (sub.trim().length() != 0)) {
					sub = sub.trim();
				} else
					continue;
				// The service table is keyed "subscription:reportingName", and each value maps a
				// resource type to its list of resource group names.
				if (!subscriptionAndServiceHash
						.containsKey(sub + ":" + reportingName))
					continue;
				Hashtable subscrHash = (Hashtable) subscriptionAndServiceHash
						.get(sub + ":" + reportingName);
				if ((subscrHash == null) || (subscrHash.size() == 0))
					continue;
				if (!subscrHash.containsKey("Microsoft.EventHub/namespaces"))
					continue;
				ArrayList splist = (ArrayList) subscrHash
						.get("Microsoft.EventHub/namespaces");
				if ((splist == null) || (splist.size() == 0)) {
					continue;
				} else {
					int spListCount = splist.size();
					for (int x = 0; x < spListCount; x++) {
						String rgrp = (String) splist.get(x);
						if ((rgrp != null) && (rgrp.trim().length() != 0)) {
							rgrp = rgrp.trim();
						} else
							continue;
						// Azure::call rest api and get list of namespaces
						String out = connectHttpClientAndExecuteCmd(
								"resourcegroups/"
										+ rgrp
										+ "/providers/Microsoft.EventHub/namespaces?api-version=2015-08-01",
								sub);
						// A null or empty REST response skips only this resource group, and the
						// remaining groups are still queried.
						if ((out != null) && (out.length() != 0)) {
							out = out.trim();
						} else
							continue;

						// Each returned line holds seven "~!~"-separated fields, so lines that
						// split into fewer than seven tokens are skipped below.
						ArrayList nameSpaceList = parseJsonOut0(out);
						if ((nameSpaceList == null)
								|| (nameSpaceList.size() == 0))
							continue;
						int nsListCount = nameSpaceList.size();
						for (int y = 0; y < nsListCount; y++) {
							String line = (String) nameSpaceList.get(y);
							if ((line != null) && (line.length() != 0)) {
								line = line.trim();
							} else
								continue;
							ArrayList eventList = myTokenizer(line, "~!~");
							if ((eventList == null) || (eventList.size() < 7))
								continue;
							if (isDebugOn) {
								System.out.println("[" + entity + "]eventList"
										+ eventList);
							}
							// The field positions follow the order in which parseJsonOut0 joins
							// them: name, location, tier, capacity, provisioningState, status,
							// createdAt.
							String nameSpace = (String) eventList.get(0);
							String location = (String) eventList.get(1);
							String tier = (String) eventList.get(2);
							String capacity = (String) eventList.get(3);
							String provState = (String) eventList.get(4);
							String status = (String) eventList.get(5);
							String createdAt = (String) eventList.get(6);

							if ((nameSpace == null)
									|| (nameSpace.trim().length() == 0))
								continue;
							// For example, subscription "s1", group "rg" and namespace "ns" give
							// "s1:rg:ns", or "rg:ns" when withoutSubscriptionID is set. A repeated
							// key overwrites the earlier ddHash entry.
							String keyInfo = sub + ":" + rgrp + ":"
									+ nameSpace;
							if (withoutSubscriptionID)
								keyInfo = rgrp + ":" + nameSpace;

							// Azure::Event Hub Namespace Metrics
							String filter = getFilter().trim();

							String cmd2 = "resourcegroups/"
									+ rgrp
									+ "/providers/Microsoft.EventHub/namespaces/"
									+ nameSpace
									+ "/providers/microsoft.insights/metrics?api-version=2016-09-01&$filter="
									+ filter;
							if (isDebugOn) {
								System.out.println("[" + entity
										+ "]out cmd2-->" + cmd2);
							}
							String evtHubMetricOutput = connectHttpClientAndExecuteCmd(
									cmd2, sub);
							ArrayList evtHubMetricList = null;
							if (isDebugOn) {
								System.out.println("[" + entity
										+ "]out evtHubMetricOutput-->"
										+ evtHubMetricOutput);
							}
							if ((evtHubMetricOutput != null)
									&& (evtHubMetricOutput.length() > 0)) {
								evtHubMetricList = parseJson3(evtHubMetricOutput);
								if (isDebugOn) {
									System.out.println("[" + entity
											+ "]out evtHubMetricList-->"
											+ evtHubMetricList);
								}
							}

							// On success parseJson3 always adds thirteen entries. A null or empty
							// result from a missing value array, missing data or a parse exception
							// fails this size check and leads to the reset branch.
							if ((evtHubMetricList != null)
									&& (evtHubMetricList.size() == 13)) {
								inReqs = EgLangInfo
										.getDoubleValue((String) evtHubMetricList
												.get(0));
								suceReqs = EgLangInfo
										.getDoubleValue((String) evtHubMetricList
												.get(1));
								failREq = EgLangInfo
										.getDoubleValue((String) evtHubMetricList
												.get(2));
								svrBusies = EgLangInfo
										.getDoubleValue((String) evtHubMetricList
												.get(3));
								inter = EgLangInfo
										.getDoubleValue((String) evtHubMetricList
												.get(4));
								miscErrs = EgLangInfo
										.getDoubleValue((String) evtHubMetricList
												.get(5));
								inMsgs = EgLangInfo
										.getDoubleValue((String) evtHubMetricList
												.get(6));
								outMsgs = EgLangInfo
										.getDoubleValue((String) evtHubMetricList
												.get(7));
								inBytes = EgLangInfo
										.getDoubleValue((String) evtHubMetricList
												.get(8));
								outBytes = EgLangInfo
										.getDoubleValue((String) evtHubMetricList
												.get(9));
								hubAbls = EgLangInfo
										.getDoubleValue((String) evtHubMetricList
												.get(10));
								hubAmgs = EgLangInfo
										.getDoubleValue((String) evtHubMetricList
												.get(11));
								hubAmbs = EgLangInfo
										.getDoubleValue((String) evtHubMetricList
												.get(12));
							} else {
								// no metrics for this namespace: do not reuse the previous namespace's values
								inReqs = suceReqs = failREq = svrBusies = inter = miscErrs = -5;
								inMsgs = outMsgs = inBytes = outBytes = hubAbls = hubAmgs = hubAmbs = -5;
							}

							// Azure::provisioning state
							double custMsr1 = 0; // ---> provisioningState
							// Matching ignores case. Succeeded gives 1, Updating 2, Error 3, and
							// any other value or a missing value gives 0.
							if ((provState != null)
									&& (provState.equalsIgnoreCase("Succeeded"))) {
								custMsr1 = 1;
							} else if ((provState != null)
									&& (provState.equalsIgnoreCase("Updating"))) {
								custMsr1 = 2;
							} else if ((provState != null)
									&& (provState.equalsIgnoreCase("Error"))) {
								custMsr1 = 3;
							} else {
								custMsr1 = 0;
							}

							// Azure::namespace status
							double custMsr2 = 0.0;
							// Matching ignores case. Creating through Failed map to 1 through 12
							// in the order listed, while Unknown, empty and unlisted states all
							// give 0.
							if ((status != null)
									&& (status.equalsIgnoreCase("Creating"))) {
								custMsr2 = 1.0;
							} else if ((status != null)
									&& (status.equalsIgnoreCase("Created"))) {
								custMsr2 = 2.0;
							} else if ((status != null)
									&& (status.equalsIgnoreCase("Activating"))) {
								custMsr2 = 3.0;
							} else if ((status != null)
									&& (status.equalsIgnoreCase("Enabling"))) {
								custMsr2 = 4.0;
							} else if ((status != null)
									&& (status.equalsIgnoreCase("Active"))) {
								custMsr2 = 5.0;
							} else if ((status != null)
									&& (status.equalsIgnoreCase("Disabling"))) {
								custMsr2 = 6.0;
							} else if ((status != null)
									&& (status.equalsIgnoreCase("Disabled"))) {
								custMsr2 = 7.0;
							} else if ((status != null)
									&& (status.equalsIgnoreCase("SoftDeleting"))) {
								custMsr2 = 8.0;
							} else if ((status != null)
									&& (status.equalsIgnoreCase("SoftDeleted"))) {
								custMsr2 = 9.0;
							} else if ((status != null)
									&& (status.equalsIgnoreCase("Removing"))) {
								custMsr2 = 10.0;
							} else if ((status != null)
									&& (status.equalsIgnoreCase("Removed"))) {
								custMsr2 = 11.0;
							} else if ((status != null)
									&& (status.equalsIgnoreCase("Failed"))) {
								custMsr2 = 12.0;
							} else if ((status != null)
									&& (status.equalsIgnoreCase("Unknown"))) {
								custMsr2 = 0.0;
							} else {
								custMsr2 = 0.0;
							}

							// Azure::Dimensions
							String dimensions = location + "~!~" + tier + "~!~"
									+ capacity + "~!~" + createdAt;

							// Azure::Converting Bytes to Megabytes (divide by 1048576)
							if (inBytes > 0)
								inBytes = inBytes / 1048576;
							if (outBytes > 0)
								outBytes = outBytes / 1048576;
							if (hubAmbs > 0)
								hubAmbs = hubAmbs / 1048576;

							// The order of the list is status code, provisioning code, then the
							// thirteen metrics in the same order parseJson3 returns them.
							ArrayList securityList = new ArrayList();
							securityList.add(new Double(custMsr2));
							securityList.add(new Double(custMsr1));
							securityList.add(new Double(inReqs));
							securityList.add(new Double(suceReqs));
							securityList.add(new Double(failREq));
							securityList.add(new Double(svrBusies));
							securityList.add(new Double(inter));
							securityList.add(new Double(miscErrs));
							securityList.add(new Double(inMsgs));
							securityList.add(new Double(outMsgs));
							securityList.add(new Double(inBytes));
							securityList.add(new Double(outBytes));
							securityList.add(new Double(hubAbls));
							securityList.add(new Double(hubAmgs));
							securityList.add(new Double(hubAmbs));

							if (isDebugOn) {
								System.out.println("[" + entity + "]keyInfo -->"
										+ keyInfo + " " + "measureList-->"
										+ securityList);
							}

							// The measure and the dimension string are stored under the same
							// keyInfo, so the two stay paired for each namespace.
							addNewMeasure(keyInfo, securityList);
							ddHash.put(keyInfo, dimensions);
							if (isDebugOn)
								System.out.println("[" + entity + "]ddHash -->"
										+ ddHash);
						}
					}
				}
			}
		} catch (Exception exe) {
			// Any exception ends the whole pass. Measures already added for earlier namespaces
			// remain, and later ones are not collected.
			String err = EgInstallInfo.getStackTraceAsString(exe);
			logToErrorFile(entity, "Error", err);
		}
		return;
	}

	/**
	 * The response needs a top-level "value" array in which each entry has name.value and a "data"
	 * array of points. Returns null if "value" is empty or if any entry has no data points.
	 */
	private ArrayList parseJson3(String str) {
		ArrayList hubMetricList = new ArrayList();
		try {
			JsonObject jsonObject = getParsedJsonObject(str);
			JsonArray value = null;
			value = (com.google.gson.JsonArray) jsonObject.get("value");
			if ((value == null) || (value.size() == 0))
				return null;
			int cnt = value.size();
			JsonElement idEle = null;
			String inReqs = "";
			String suceReqs = "";
			String failREq = "";
			String svrBusies = "";
			String inter = "";
			String miscErrs = "";
			String inMsgs = "";
			String outMsgs = "";
			String inBytes = "";
			String outBytes = "";
			String hubAbls = "";
			String hubAmgs = "";
			String hubAmbs = "";
			// Entries whose name is absent, or whose name is not one of the thirteen requested
			// metrics, leave the result slots unchanged. A slot with no matching entry stays an
			// empty string.
			for (int i = 0; i < cnt; i++) {
				JsonObject obj = (JsonObject) value.get(i);
				idEle = null;
				if (obj.has("name")) {
					idEle = obj.get("name");
				}

				if (idEle == null) {

				} else {
					// Gson's toString keeps the JSON quotes on string values, so replace strips
					// them before the name is compared.
					JsonObject obj1 = idEle.getAsJsonObject();
					if (obj1 == null) {

					} else {
						String name = "";
						if (obj1.has("value")) {
							name = obj1.get("value").toString();
							name = replace(name, "\"", "");
						}
						JsonArray data = null;
						if (obj.has("data")) {
							data = (com.google.gson.JsonArray) obj.get("data");
						}
						// One metric with an empty data array makes the whole parse return null,
						// so every metric for this namespace falls back to -5 in computeMeasures.
						if ((data == null) || (data.size() == 0))
							return null;
						int len = data.size();
						// Each data point overwrites the slot for its metric, so the last point in
						// the array is the one that is kept.
						for (int x = 0; x < len; x++) {
							obj1 = (JsonObject) data.get(x);
							if (obj1 == null) {

							} else {
								String minimum = "";
								String maximum = "";
								// The stored value comes from the point's "total" field and
								// defaults to "0.0" when that field is absent.
								if (obj1.has("total")) {
									minimum = obj1.get("total").toString();
									minimum = replace(minimum, "\"", "");
								} else {
									minimum = "0.0";
								}
								if (obj1.has("maximum")) {
									maximum = obj1.get("maximum").toString();
									maximum = replace(maximum, "\"", "");
								} else {
									maximum = "0.0";
								}
								if ((minimum == null)
										|| (minimum.length() == 0))
									continue;
								if (name.equalsIgnoreCase("INREQS"))
									inReqs = minimum;
								else if (name.equalsIgnoreCase("SUCCREQ"))
									suceReqs = minimum;
								else if (name.equalsIgnoreCase("FAILREQ"))
									failREq = minimum;
								else if (name.equalsIgnoreCase("SVRBSY"))
									svrBusies = minimum;
								else if (name.equalsIgnoreCase("INTERR"))
									inter = minimum;
								else if (name.equalsIgnoreCase("MISCERR"))
									miscErrs = minimum;
								else if (name.equalsIgnoreCase("EHINMSGS"))
									inMsgs = minimum;
								else if (name.equalsIgnoreCase("EHOUTMSGS"))
									outMsgs = minimum;
								else if (name.equalsIgnoreCase("EHINBYTES"))
									inBytes = minimum;
								else if (name.equalsIgnoreCase("EHOUTBYTES"))
									outBytes = minimum;
								else if (name.equalsIgnoreCase("EHABL"))
									hubAbls = minimum;
								else if (name.equalsIgnoreCase("EHAMSGS"))
									hubAmgs = minimum;
								else if (name.equalsIgnoreCase("EHAMBS"))
									hubAmbs = minimum;
							}

						}
					}
				}
			}
			// This order must match the index reads in computeMeasures, where position 0 is INREQS
			// and position 12 is EHAMBS.
			hubMetricList.add(inReqs);
			hubMetricList.add(suceReqs);
			hubMetricList.add(failREq);
			hubMetricList.add(svrBusies);
			hubMetricList.add(inter);
			hubMetricList.add(miscErrs);
			hubMetricList.add(inMsgs);
			hubMetricList.add(outMsgs);
			hubMetricList.add(inBytes);
			hubMetricList.add(outBytes);
			hubMetricList.add(hubAbls);
			hubMetricList.add(hubAmgs);
			hubMetricList.add(hubAmbs);
		} catch (Exception e) {
			// After an exception the list may be partly filled or empty, and the caller's size
			// check of thirteen then rejects it.
			e.printStackTrace();
			String err = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", err);
		}

		if (isDebugOn) {
			System.out.println("[" + entity + "]hubMetricList-->"
					+ hubMetricList);
		}
		return hubMetricList;
	}

	/**
	 * Builds the URL-encoded $filter value that asks for the thirteen metric names with Total or
	 * Maximum aggregation over one five-minute grain.
	 */
	private String getFilter() {
		String a = "";
		try {
			Date currentDate = new Date();
			TimeZone tz = TimeZone.getTimeZone("UTC");
			SimpleDateFormat df = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"); // Quoted "Z" to indicate
														// UTC, no timezone
														// offset
			df.setTimeZone(tz);

			// Both instants are taken in UTC to match the literal 'Z' in the format.
			Calendar cal1 = Calendar.getInstance(tz);
			cal1.add(Calendar.MINUTE, -2);
			String endTime = df.format(cal1.getTime());

			// The window runs from seven to two minutes before now. If now is T, start is T minus
			// 7 minutes and end is T minus 2, which spans exactly the PT5M grain.
			Calendar cal = Calendar.getInstance(tz);
			cal.add(Calendar.MINUTE, -7);
			String startTime = df.format(cal.getTime());

			a = "(name.value eq 'INREQS' or name.value eq 'SUCCREQ' or name.value eq 'FAILREQ' or name.value eq 'SVRBSY' or name.value eq 'INTERR' or name.value eq 'MISCERR' or name.value eq 'EHINMSGS' or name.value eq 'EHOUTMSGS' or name.value eq 'EHINBYTES' or name.value eq 'EHOUTBYTES' or name.value eq 'EHABL' or name.value eq 'EHAMSGS' or name.value eq 'EHAMBS') and (aggregationType eq 'Total' or aggregationType eq 'Maximum' ) and timeGrain eq duration'PT5M' and startTime eq "
					+ startTime + " and endTime eq " + endTime;
			// URLEncoder uses form encoding, so spaces become '+' and the quotes, parentheses and
			// colons are percent-encoded. This lets the filter be appended straight onto the query
			// string.
			a = URLEncoder.encode(a, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			String err = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", err);
		}
		if (isDebugOn) {
			System.out.println("[" + entity + "]filter-->" + a);
		}
		return a;

	}

	/**
	 * This method will parse the output and extract exact output.
	 */
	private ArrayList parseJsonOut0(String a) {
		// Returns one "name~!~location~!~tier~!~capacity~!~provisioningState~!~status~!~createdAt"
		// line per namespace. Missing fields stay empty but still occupy their position.
		ArrayList ar = new ArrayList();
		try {
			// Each string in the returned list is parsed as a separate JSON object holding its own
			// "value" array, and the results from all of them are added to one list.
			ArrayList dataList = collectPaginatedData(a, "ARM");
			int count = dataList.size();
			for (int i = 0; i < count; i++) {
				String unitdata = (String) dataList.get(i);
				if ((unitdata == null) || (unitdata.trim().length() == 0))
					continue;
				unitdata = unitdata.trim();
				JsonObject obj = getParsedJsonObject(unitdata);
				JsonArray value = null;
				value = (com.google.gson.JsonArray) obj.get("value");
				if ((value == null) || (value.size() == 0))
					continue;
				int len = value.size();
				for (int x = 0; x < len; x++) {
					JsonObject obj1 = (JsonObject) value.get(x);
					if (obj1 == null) {
						continue;
					} else {
						// Entries without an "id" are skipped even when they have a name.
						if (!obj1.has("id"))
							continue;
					}

					String name = "";
					String location = "";
					String tier = "";
					String capacity = "";
					String provState = "";
					String status = "";
					String createdAt = "";

					if (obj1.has("name")) {
						name = obj1.get("name").toString();
						name = replace(name, "\"", "");
					}

					if (obj1.has("location")) {
						location = obj1.get("location").toString();
						location = replace(location, "\"", "");
					}

					// A namespace name is required, because it becomes part of the metrics request
					// path and the measure key.
					if ((name == null) || (name.length() == 0))
						continue;

					// Capacity is usually a JSON number and so carries no quotes, while tier is a
					// quoted string that replace strips.
					if (obj1.has("sku")) {
						JsonObject sku = obj1.get("sku").getAsJsonObject();
						if (sku.has("tier")) {
							tier = sku.get("tier").toString();
							tier = replace(tier, "\"", "");
						}
						if (sku.has("capacity")) {
							capacity = sku.get("capacity").toString();
							capacity = replace(capacity, "\"", "");
						}

					}

					if (obj1.has("properties")) {
						JsonObject prop = obj1.get("properties")
								.getAsJsonObject();
						if (prop.has("provisioningState")) {
							provState = prop.get("provisioningState")
									.toString();
							provState = replace(provState, "\"", "");
						}
						if (prop.has("status")) {
							status = prop.get("status").toString();
							status = replace(status, "\"", "");
						}
						if (prop.has("createdAt")) {
							createdAt = prop.get("createdAt").toString();
							createdAt = replace(createdAt, "\"", "");
						}
					}

					// "~!~" is the separator that computeMeasures passes to myTokenizer. A field
					// containing that sequence would shift the positions of the later fields.
					String line = name + "~!~" + location + "~!~" + tier + "~!~"
							+ capacity + "~!~" + provState + "~!~" + status
							+ "~!~" + createdAt;
					ar.add(line);
				}

			}
		} catch (Exception e) {
			String err = com.eg.EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, err);
		}

		if (isDebugOn)
			System.out.println("[" + entity + "] parseJsonOut0 list: " + ar);

		return ar;

	}

	/**
	 * Splits on the whole delimiter string and trims each piece, keeping empty pieces. For
	 * example, "a~!~~!~b" gives [a, "", b], so fields left empty by parseJsonOut0 keep their
	 * positions.
	 */
	@Override
	public ArrayList myTokenizer(String str, String del) {
		if ((str == null) || (str.length() == 0))
			return new ArrayList();
		ArrayList nodes = new ArrayList();
		int start = 0;
		int end = 0;

		try {
			while ((end = str.indexOf(del, start)) >= 0) {
				nodes.add(str.substring(start, end).trim());
				start = end + del.length();
			}
			// The text after the last delimiter is always added, so a string with no delimiter
			// gives a one-element list.
			nodes.add(str.substring(start).trim());

		} catch (Exception e) {
			String err = EgInstallInfo.getStackTraceAsString(e);
			System.err.println("[" + entity + "] error message ->" + err);
		}

		return nodes;
	}

	/**
	 * Runs a single collection pass using the given command-line arguments and an empty measures
	 * table.
	 */
	public static void main(String args[]) {
		AzrEvtHubTest test = new AzrEvtHubTest(args);
		test.computeMeasures(new Hashtable());
	}
}
