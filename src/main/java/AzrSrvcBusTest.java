/*
 * Collects state and request metrics for Service Bus namespaces through Azure Resource Manager
 * REST calls, and records them as measures keyed by resource. computeMeasures walks the
 * subscription IDs, then the resource groups listed under "Microsoft.ServiceBus". It lists each
 * group's namespaces through parseJsonOut0. For each namespace it then queries the metrics
 * endpoint with a filter from getFilter and reduces the reply with parseJson3. Data passes between
 * these methods as '~!~'-joined strings and fixed-position lists, so the order in which the
 * parsers add fields must match the indexes computeMeasures reads. Each namespace yields a
 * fourteen-value measure list for addNewMeasure and a descriptive string in ddHash under the same
 * key.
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

public class AzrSrvcBusTest extends AzureARMTestBase {

	/**
	 * Maps each namespace's metric key, the same key given to addNewMeasure, to a '~!~'-joined
	 * string of location, tier, capacity, createdAt, updatedAt and service bus endpoint; it is
	 * rebuilt on every computeMeasures call and emptied by freeTest.
	 */
	public Hashtable ddHash = new Hashtable();

	/**
	 * The arguments go to the base class constructor, and the measure count comes from the
	 * inherited measureCount.
	 */
	public AzrSrvcBusTest(String args[]) {
		super(args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}

	@Override
	public void freeTest() {		
		ddHash = new Hashtable();
	}

	/**
	 * Runs one full collection pass; an early return or a skipped entry simply leaves no measures
	 * for that subscription, group or namespace.
	 */
	public void computeMeasures(Hashtable hashMap) {
		// Starting from an empty table drops namespaces that no longer appear, since entries are
		// only ever added further down.
		ddHash = new Hashtable();
		try {
			// Called before the lookups below; when either shared subscription table is then null
			// or empty, the pass ends with no measures.
			getAuthendication();
			collectCommonData();			
			if (subscriptionIDTable == null
					|| subscriptionIDTable.size() == 0) {				
				return;
			}
			if (subscriptionAndServiceHash == null
					|| subscriptionAndServiceHash.size() == 0) {				
				return;
			}

			// Subscription IDs are looked up by reportingName, so only the subscriptions listed
			// for this component are walked.
			ArrayList subscriptionIDs = (ArrayList) subscriptionIDTable
					.get(reportingName);
			if (subscriptionIDs == null || subscriptionIDs.size() == 0) {				
				return;
			}

			// -5 is the value a measure keeps when nothing could be read for it; getDoubleValue
			// returns the same value for blank or unparseable text.
			double GUID_STATUS = -5;
			double GUID_PROVISING = -5;
			double GUID_SERVICEBUS_TYPE = -5;

			double GUID_SUCCESSFUL_REQUESTS = -5;
			double GUID_SERVER_ERRORS = -5;
			double GUID_USER_ERRORS = -5;
			double GUID_THROTTLED_REQUESTS = -5;
			double GUID_INCOMING_REQUESTS = -5;
			double GUID_INCOMING_MESSAGES = -5;
			double GUID_OUTGOING_MESSAGES = -5;
			double GUID_ACTIVE_CONNECTIONS = -5;
			double GUID_SIZE_MB = -5;
			double GUID_MESSAGES = -5;
			double GUID_ACTIVE_MESSAGES = -5;

			int subCount = subscriptionIDs.size();
			for (int i = 0; i < subCount; i++) {
				String subscriptionID = (String) subscriptionIDs.get(i);
				if (subscriptionID == null
						|| subscriptionID.trim().length() == 0) {
					continue;
				}
				subscriptionID = subscriptionID.trim();
				// subscriptionAndServiceHash is keyed by 'subscriptionID:reportingName'; its value
				// maps provider names to lists, and only the "Microsoft.ServiceBus" list, read as
				// resource group names, is used here.
				if (!subscriptionAndServiceHash.containsKey(subscriptionID
						+ ":" + reportingName)) {
					continue;
				}
				Hashtable serviceTable = (Hashtable) subscriptionAndServiceHash
						.get(subscriptionID + ":" + reportingName);
				if (serviceTable == null || serviceTable.size() == 0) {
					continue;
				}
				if (!serviceTable.containsKey("Microsoft.ServiceBus")) {
					continue;
				}
				ArrayList srvcBusList = (ArrayList) serviceTable
						.get("Microsoft.ServiceBus");
				if (srvcBusList == null || srvcBusList.size() == 0) {
					continue;
				}
				int entityCount = srvcBusList.size();

				for (int j = 0; j < entityCount; j++) {
					String resourceGroup = (String) srvcBusList.get(j);
					if (resourceGroup == null
							|| resourceGroup.trim().length() == 0) {
						continue;
					}
					resourceGroup = resourceGroup.trim();

					// Lists the namespaces in one resource group; parseJsonOut0 turns the reply
					// into one '~!~'-joined string per namespace.
					String cmdToExecute = "resourcegroups/" + resourceGroup
							+ "/providers/Microsoft.ServiceBus/namespaces?api-version=2015-08-01";

					String srvcBusMetric = connectHttpClientAndExecuteCmd(
							cmdToExecute, subscriptionID);

					if (isDebugOn)
						System.out.println("[" + entity
								+ "] srvcBusMetric-->" + srvcBusMetric);
					if (srvcBusMetric == null || srvcBusMetric.length() == 0) {
						continue;
					}

					srvcBusMetric = srvcBusMetric.trim();

					ArrayList srvcBusDataList = parseJsonOut0(srvcBusMetric);

					if (isDebugOn)
						System.out.println("[" + entity
								+ "] srvcBusDataList-->" + srvcBusDataList);

					if (srvcBusDataList == null
							|| srvcBusDataList.size() == 0) {
						continue;
					}

					int dataCount = srvcBusDataList.size();

					for (int k = 0; k < dataCount; k++) {
						String str = (String) srvcBusDataList.get(k);
						if (str == null || str.length() == 0) {
							continue;
						}

						str = str.trim();

						// Reset for every namespace so that values from the previous namespace
						// never carry over when this one's metric call fails or a state is
						// unrecognised.
						GUID_STATUS = -5;
						GUID_PROVISING = -5;
						GUID_SERVICEBUS_TYPE = -5;

						GUID_SUCCESSFUL_REQUESTS = -5;
						GUID_SERVER_ERRORS = -5;
						GUID_USER_ERRORS = -5;
						GUID_THROTTLED_REQUESTS = -5;
						GUID_INCOMING_REQUESTS = -5;
						GUID_INCOMING_MESSAGES = -5;
						GUID_OUTGOING_MESSAGES = -5;
						GUID_ACTIVE_CONNECTIONS = -5;
						GUID_SIZE_MB = -5;
						GUID_MESSAGES = -5;
						GUID_ACTIVE_MESSAGES = -5;

						ArrayList dataList = myTokenizer(str, "~!~");
						// Each string from parseJsonOut0 joins ten fields, so the indexes 0 to 9
						// below follow its join order; shorter lists are skipped.
						if (dataList == null || dataList.size() < 10) {
							continue;
						}

						String name = (String) dataList.get(0);
						String location = (String) dataList.get(1);
						String tier = (String) dataList.get(2);
						String capacity = (String) dataList.get(3);
						String provisioningState = (String) dataList.get(4);
						String status = (String) dataList.get(5);
						String createdAt = (String) dataList.get(6);
						String updatedAt = (String) dataList.get(7);
						String serviceBusEndpoint = (String) dataList.get(8);
						String namespaceType = (String) dataList.get(9);

						if (name == null || name.trim().length() == 0) {
							continue;
						}
						// Example: subscription 's1', group 'rg1' and namespace 'ns1' give
						// 's1:rg1:ns1', or 'rg1:ns1' when withoutSubscriptionID is set;
						// addNewMeasure and ddHash share this key.
						String metricKey = subscriptionID + ":" + resourceGroup
								+ ":" + name;
						if (withoutSubscriptionID)
							metricKey = resourceGroup + ":" + name;								
						// Blank timestamps are kept as they are rather than passed to
						// getManagerTime.
						if (createdAt != null && createdAt.trim().length() > 0) {
							createdAt = getManagerTime(createdAt);
						}

						if (updatedAt != null && updatedAt.trim().length() > 0) {
							updatedAt = getManagerTime(updatedAt);
						}

						// getFilter is called once per namespace, so each request carries a fresh
						// time window; if it fails it returns an empty string and the request goes
						// out with an empty filter.
						String filterCmd = getFilter();
						filterCmd = filterCmd.trim();
						
						// The metrics request is scoped to this one namespace; getFilter has
						// already URL-encoded the filter text.
						String cmd = "resourcegroups/" + resourceGroup
								+ "/providers/Microsoft.ServiceBus/namespaces/"
								+ name
								+ "/providers/microsoft.insights/metrics?api-version=2016-09-01&$filter="
								+ filterCmd;

						String srvcBusMetricOutput = connectHttpClientAndExecuteCmd(
								cmd, subscriptionID);

						ArrayList srvcBusMetricList = null;
						if (isDebugOn)
							System.out.println("[" + entity
									+ "]out srvcBusMetricOutput-->"
									+ srvcBusMetricOutput);

						if (srvcBusMetricOutput != null
								&& srvcBusMetricOutput.length() > 0) {
							srvcBusMetricList = parseJson3(srvcBusMetricOutput);
							if (isDebugOn)
								System.out.println("[" + entity
										+ "]out srvcBusMetricList-->"
										+ srvcBusMetricList);
						}
						// On success parseJson3 returns eleven values in a fixed order, so indexes
						// 0 to 10 below must match its add order; a null or shorter list leaves
						// every request metric at -5.
						if (srvcBusMetricList != null
								&& srvcBusMetricList.size() >= 11) {

							String successfulRequests = (String) srvcBusMetricList
									.get(0);
							GUID_SUCCESSFUL_REQUESTS = getDoubleValue(successfulRequests);

							String serverErrors = (String) srvcBusMetricList
									.get(1);
							GUID_SERVER_ERRORS = getDoubleValue(serverErrors);

							String userErrors = (String) srvcBusMetricList
									.get(2);
							GUID_USER_ERRORS = getDoubleValue(userErrors);

							String throttledRequests = (String) srvcBusMetricList
									.get(3);
							GUID_THROTTLED_REQUESTS = getDoubleValue(throttledRequests);

							String incomingRequests = (String) srvcBusMetricList
									.get(4);
							GUID_INCOMING_REQUESTS = getDoubleValue(incomingRequests);

							String incomingMessages = (String) srvcBusMetricList
									.get(5);
							GUID_INCOMING_MESSAGES = getDoubleValue(incomingMessages);

							String outgoingMessages = (String) srvcBusMetricList
									.get(6);
							GUID_OUTGOING_MESSAGES = getDoubleValue(outgoingMessages);

							String activeConnections = (String) srvcBusMetricList
									.get(7);
							GUID_ACTIVE_CONNECTIONS = getDoubleValue(activeConnections);

							String size = (String) srvcBusMetricList
									.get(8);
							GUID_SIZE_MB = getDoubleValue(size);

							String messages = (String) srvcBusMetricList
									.get(9);
							GUID_MESSAGES = getDoubleValue(messages);

							String activeMessages = (String) srvcBusMetricList
									.get(10);
							GUID_ACTIVE_MESSAGES = getDoubleValue(activeMessages);

						}

						// Provisioning state is matched case-insensitively: Succeeded gives 1,
						// Updating 2, Error 3, and anything else, including empty, gives 0.
						if (provisioningState != null
								&& provisioningState
										.equalsIgnoreCase("Succeeded")) {
							GUID_PROVISING = 1;
						} else if (provisioningState != null
								&& provisioningState.equalsIgnoreCase("Updating")) {
							GUID_PROVISING = 2;
						} else if (provisioningState != null
								&& provisioningState.equalsIgnoreCase("Error")) {
							GUID_PROVISING = 3;
						} else {
							GUID_PROVISING = 0;
						}

						// Status codes run from 1 to 13 in the order tested; 'Unknown', empty and
						// any other text all map to 0.
						if (status != null && status.equalsIgnoreCase("Creating")) {
							GUID_STATUS = 1;
						} else if (status != null
								&& status.equalsIgnoreCase("Created")) {
							GUID_STATUS = 2;
						} else if (status != null
								&& status.equalsIgnoreCase("Activating")) {
							GUID_STATUS = 3;
						} else if (status != null
								&& status.equalsIgnoreCase("Enabling")) {
							GUID_STATUS = 4;
						} else if (status != null
								&& status.equalsIgnoreCase("Active")) {
							GUID_STATUS = 5;
						} else if (status != null
								&& status.equalsIgnoreCase("Disabling")) {
							GUID_STATUS = 6;
						} else if (status != null
								&& status.equalsIgnoreCase("Disabled")) {
							GUID_STATUS = 7;
						} else if (status != null
								&& status.equalsIgnoreCase("SoftDeleting")) {
							GUID_STATUS = 8;
						} else if (status != null
								&& status.equalsIgnoreCase("SoftDeleted")) {
							GUID_STATUS = 9;
						} else if (status != null
								&& status.equalsIgnoreCase("Removing")) {
							GUID_STATUS = 10;
						} else if (status != null
								&& status.equalsIgnoreCase("Removed")) {
							GUID_STATUS = 11;
						} else if (status != null
								&& status.equalsIgnoreCase("Failed")) {
							GUID_STATUS = 12;
						} else if (status != null
								&& status.equalsIgnoreCase("Updating")) {
							GUID_STATUS = 13;
						} else if (status != null
								&& status.equalsIgnoreCase("Unknown")) {
							GUID_STATUS = 0;
						} else {
							GUID_STATUS = 0;
						}

						// Unlike the two mappings above, this chain has no final else, so an
						// unrecognised or empty namespace type keeps -5.
						if (namespaceType != null
								&& namespaceType.equalsIgnoreCase("Messaging")) {
							GUID_SERVICEBUS_TYPE = 1;
						} else if (namespaceType != null
								&& namespaceType
										.equalsIgnoreCase("NotificationHub")) {
							GUID_SERVICEBUS_TYPE = 2;
						} else if (namespaceType != null
								&& namespaceType.equalsIgnoreCase("Mixed")) {
							GUID_SERVICEBUS_TYPE = 3;
						} else if (namespaceType != null
								&& namespaceType.equalsIgnoreCase("EventHub")) {
							GUID_SERVICEBUS_TYPE = 4;
						} else if (namespaceType != null
								&& namespaceType.equalsIgnoreCase("Relay")) {
							GUID_SERVICEBUS_TYPE = 5;
						}

						// Six descriptive fields are joined by '~!~' for ddHash; createdAt and
						// updatedAt are the getManagerTime results wherever they were not blank.
						String strddValue = location
								+ "~!~"
								+ tier
								+ "~!~"
								+ capacity
								+ "~!~"
								+ createdAt
								+ "~!~"
								+ updatedAt
								+ "~!~"
								+ serviceBusEndpoint;

						/**
						 * Divide the size by 1048576 to convert to megabytes (MB)
						 */
						if(GUID_SIZE_MB > 0)
							GUID_SIZE_MB = GUID_SIZE_MB/1048576;
						
						// Measure order is status, provisioning, type, then the eleven metric
						// values in parseJson3's order, with size already in megabytes. Example: a
						// size of 2097152 becomes 2.0, while -5 stays -5 because the division only
						// runs for values above zero.
						ArrayList measureList = new ArrayList();						
						measureList.add(new Double(GUID_STATUS));
						measureList.add(new Double(GUID_PROVISING));
						measureList.add(new Double(GUID_SERVICEBUS_TYPE));
						
						measureList.add(new Double(GUID_SUCCESSFUL_REQUESTS));
						measureList.add(new Double(GUID_SERVER_ERRORS));
						measureList.add(new Double(GUID_USER_ERRORS));
						measureList.add(new Double(GUID_THROTTLED_REQUESTS));
						measureList.add(new Double(GUID_INCOMING_REQUESTS));
						measureList.add(new Double(GUID_INCOMING_MESSAGES));
						measureList.add(new Double(GUID_OUTGOING_MESSAGES));
						measureList.add(new Double(GUID_ACTIVE_CONNECTIONS));
						measureList.add(new Double(GUID_SIZE_MB));
						measureList.add(new Double(GUID_MESSAGES));
						measureList.add(new Double(GUID_ACTIVE_MESSAGES));
						
						if (isDebugOn)
							System.out.println("[" + entity + "]keyInfo -->"
									+ metricKey + " measureList-->"
									+ measureList);
						addNewMeasure(metricKey, measureList);
						ddHash.put(metricKey, strddValue);
						if (isDebugOn)
							System.out.println("[" + entity + "]ddHash -->"
									+ ddHash);
					}
				}
			}
		} catch (Exception e) {
			// Logging here ends the pass; measures and ddHash entries added before the exception
			// stay in place.
			String errmsg = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", errmsg);
		}
	}

	/**
	 * Reduces a metrics reply to eleven strings, one per metric name, in the order
	 * SuccessfulRequests through ActiveMessages. Returns null when the reply has no 'value' array
	 * or when any metric entry has no data points. On an exception it logs and returns the list as
	 * built so far.
	 */
	private ArrayList parseJson3(String jsonStr) {

		ArrayList jsonList = new ArrayList();
		try {
			JsonObject jsonObject = getParsedJsonObject(jsonStr);
			JsonElement tempElement;

			JsonArray jsonArray = (JsonArray) jsonObject.get("value");
			if (jsonArray == null || jsonArray.size() == 0) {
				return null;
			}

			int jsonArraySize = jsonArray.size();

			// Metrics that are absent from the reply stay as empty strings, which getDoubleValue
			// turns into -5.
			String SuccessfulRequests = "";
			String ServerErrors = "";
			String UserErrors = "";
			String ThrottledRequests = "";
			String IncomingRequests = "";

			String IncomingMessages = "";
			String OutgoingMessages = "";
			String ActiveConnections = "";
			String Size = "";
			String Messages = "";
			String ActiveMessages = "";

			for (int i = 0; i < jsonArraySize; i++) {
				JsonObject metricObject = (JsonObject) jsonArray.get(i);
				tempElement = null;

				if (metricObject.has("name")) {
					tempElement = metricObject.get("name");
				}

				JsonObject metricNameObject = null;
				if (tempElement != null) {
					metricNameObject = tempElement
							.getAsJsonObject();
				}
				if (metricNameObject == null) {
					continue;
				}

				String metricName = "";
				if (metricNameObject.has("value")) {
					metricName = metricNameObject.get("value")
							.toString();
					// toString on a JSON string keeps its quotes, so they are stripped before the
					// name is compared.
					metricName = replace(metricName, "\"", "");
				}

				JsonArray dataArray = null;
				if (metricObject.has("data")) {
					dataArray = (JsonArray) metricObject.get("data");
				}
				// One metric without data points discards the whole reply, not just that metric.
				if (dataArray == null || dataArray.size() == 0) {
					return null;
				}

				int dataArraySize = dataArray.size();
				for (int j = 0; j < dataArraySize; j++) {
					JsonObject dataObject = (JsonObject) dataArray.get(j);
					if (dataObject == null) {
						continue;
					}

					String total = "";
					String maximum = "";

					if (dataObject.has("total")) {
						total = dataObject.get("total").toString();
						total = replace(total, "\"", "");
					} else {
						// A data point without a total counts as '0.0' rather than being skipped.
						total = "0.0";
					}

					if (dataObject.has("maximum")) {
						maximum = dataObject.get("maximum").toString();
						maximum = replace(maximum, "\"", "");
					} else {
						maximum = "0.0";
					}

					if (total == null) {
						total = "";
					}
					if (total.length() == 0) {
						continue;
					}

					// Names are matched case-insensitively and unknown names are ignored. Each
					// point is assigned in turn, so the last point in the data array decides the
					// value: totals 3.0 then 5.0 leave '5.0'.
					if (metricName.equalsIgnoreCase("SuccessfulRequests")) {
						SuccessfulRequests = total;
					} else if (metricName.equalsIgnoreCase("ServerErrors")) {
						ServerErrors = total;
					} else if (metricName.equalsIgnoreCase("UserErrors")) {
						UserErrors = total;
					} else if (metricName.equalsIgnoreCase("ThrottledRequests")) {
						ThrottledRequests = total;
					} else if (metricName.equalsIgnoreCase("IncomingRequests")) {
						IncomingRequests = total;
					} else if (metricName.equalsIgnoreCase("IncomingMessages")) {
						IncomingMessages = total;
					} else if (metricName.equalsIgnoreCase("OutgoingMessages")) {
						OutgoingMessages = total;
					} else if (metricName.equalsIgnoreCase("ActiveConnections")) {
						ActiveConnections = total;
					} else if (metricName.equalsIgnoreCase("Size")) {
						Size = total;
					} else if (metricName.equalsIgnoreCase("Messages")) {
						Messages = total;
					} else if (metricName.equalsIgnoreCase("ActiveMessages")) {
						ActiveMessages = total;
					}
				}
			}
			jsonList.add(SuccessfulRequests);
			jsonList.add(ServerErrors);
			jsonList.add(UserErrors);
			jsonList.add(ThrottledRequests);
			jsonList.add(IncomingRequests);

			jsonList.add(IncomingMessages);
			jsonList.add(OutgoingMessages);
			jsonList.add(ActiveConnections);
			jsonList.add(Size);
			jsonList.add(Messages);
			jsonList.add(ActiveMessages);

		} catch (Exception e) {
			e.printStackTrace();
			String errmsg = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", errmsg);
		}
		if (isDebugOn)
			System.out.println("[" + entity + "]srvcMetricList-->" + jsonList);
		return jsonList;
	}

	/**
	 * Builds the URL-encoded filter for the metrics request. It names the eleven metrics, allows
	 * Total or Maximum aggregation, sets a five-minute time grain, and covers a window from seven
	 * to two minutes before now in UTC. Returns an empty string if formatting or encoding throws.
	 */
	private String getFilter() {

		String cmnd = "";
		try {
			Date currentDate = new Date();
			TimeZone tz = TimeZone.getTimeZone("UTC");
			// The formatter is set to UTC so that the formatted times match the literal 'Z'
			// suffix.
			SimpleDateFormat df = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			df.setTimeZone(tz);
			// Both instants are taken from the current UTC time. At 10:30:00 UTC the end is
			// 10:28:00.000Z and the start is 10:23:00.000Z, which spans the same five minutes as
			// the PT5M grain.
			Calendar cal2 = Calendar.getInstance(tz);
			int CURR_MIN = -2;
			cal2.add(Calendar.MINUTE, CURR_MIN);
			String endTime = df.format(cal2.getTime());

			Calendar cal = Calendar.getInstance(tz);
			int END_MIN = -7;
			cal.add(Calendar.MINUTE, END_MIN);
			String startTime = df.format(cal.getTime());

			String nameValueStr = "(name.value eq 'SuccessfulRequests' or name.value eq 'ServerErrors' or name.value eq 'UserErrors' or name.value eq 'ThrottledRequests' or name.value eq 'IncomingRequests' or name.value eq 'IncomingMessages' or name.value eq 'OutgoingMessages' or name.value eq 'ActiveConnections' or name.value eq 'Size' or name.value eq 'Messages' or name.value eq 'ActiveMessages')";
			String aggregationTypeValue = "(aggregationType eq 'Total' or aggregationType eq 'Maximum' )";

			// The whole expression, spaces and quotes included, is encoded as one query value so
			// it can be appended after '$filter=' unchanged.
			cmnd = URLEncoder.encode(nameValueStr + " and "
					+ aggregationTypeValue + " and timeGrain eq duration'PT5M'"
					+ " and startTime eq " + startTime + " and endTime eq "
					+ endTime, "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
			String errmsg = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", errmsg);

		}
		if (isDebugOn)
			System.out.println("[" + entity + "]filter-->" + cmnd);
		return cmnd;
	}

	/**
	 * Turns a namespace list reply, across whatever pages collectPaginatedData returns, into one
	 * '~!~'-joined string per namespace. Entries without an 'id', or with an empty name, are
	 * skipped. Absent fields become empty strings, so positions never shift. An exception is
	 * logged, and the strings gathered so far are returned.
	 */
	private ArrayList parseJsonOut0(String jsonStr) {
		ArrayList retList = new ArrayList();

		try {
			ArrayList jsonList = collectPaginatedData(jsonStr, "ARM");
			int jSize1 = jsonList.size();
			for (int z1 = 0; z1 < jSize1; z1++) {
				String dataString = (String) jsonList.get(z1);
				if (dataString == null || dataString.trim().length() == 0) {
					continue;
				}

				JsonObject jsonObject1 = getParsedJsonObject(dataString.trim());
				if (jsonObject1 == null) {
					continue;
				}

				JsonArray jsonArray1 = (JsonArray) jsonObject1.get("value");
				if (jsonArray1 == null || jsonArray1.size() == 0) {
					continue;
				}

				int jsonArraySize1 = jsonArray1.size();

				for (int i1 = 0; i1 < jsonArraySize1; i1++) {
					JsonObject valueObject = (JsonObject) jsonArray1.get(i1);
					if (valueObject == null) {
						continue;
					}

					if (!valueObject.has("id")) {
						continue;
					}

					String name = "";
					String location = "";
					String tier = "";
					String capacity = "";
					String provisioningState = "";
					String status = "";
					String createdAt = "";
					String updatedAt = "";
					String serviceBusEndpoint = "";
					String namespaceType = "";

					if (valueObject.has("name")) {
						name = valueObject.get("name").toString();
						name = replace(name, "\"", "");
					}

					if (valueObject.has("location")) {
						location = valueObject.get("location").toString();
						location = replace(location, "\"", "");
					}

					if (name == null || name.length() == 0) {
						continue;
					}
					// tier and capacity come from the nested 'sku' object, while the state fields
					// come from 'properties'; each has the quotes that toString adds removed.
					if (valueObject.has("sku")) {
						JsonObject skuObject = valueObject
								.get("sku").getAsJsonObject();
						if (skuObject != null) {

							if (skuObject.has("tier")) {
								tier = skuObject.get("tier").toString();
								tier = replace(tier, "\"", "");
							}
							if (skuObject.has("capacity")) {
								capacity = skuObject.get("capacity").toString();
								capacity = replace(capacity, "\"", "");
							}
						}
					}

					if (valueObject.has("properties")) {
						JsonObject propertiesObject = valueObject.get(
								"properties").getAsJsonObject();

						if (propertiesObject != null) {
							if (propertiesObject.has("provisioningState")) {
								provisioningState = propertiesObject.get(
										"provisioningState").toString();
								provisioningState = replace(provisioningState,
										"\"", "");
							}
							if (propertiesObject.has("status")) {
								status = propertiesObject.get("status")
										.toString();
								status = replace(status, "\"", "");
							}

							if (propertiesObject.has("createdAt")) {
								createdAt = propertiesObject.get("createdAt")
										.toString();
								createdAt = replace(createdAt, "\"", "");
							}
							if (propertiesObject.has("updatedAt")) {
								updatedAt = propertiesObject.get("updatedAt")
										.toString();
								updatedAt = replace(updatedAt, "\"", "");
							}
							if (propertiesObject.has("serviceBusEndpoint")) {
								serviceBusEndpoint = propertiesObject.get(
										"serviceBusEndpoint").toString();
								serviceBusEndpoint = replace(
										serviceBusEndpoint, "\"", "");
							}
							if (propertiesObject.has("namespaceType")) {
								namespaceType = propertiesObject.get(
										"namespaceType").toString();
								namespaceType = replace(namespaceType, "\"", "");
							}
						}
					}

					// This field order is the contract with computeMeasures, which reads the
					// fields back by index 0 to 9.
					String data = name + "~!~" + location + "~!~" + tier
							+ "~!~" + capacity + "~!~" + provisioningState
							+ "~!~" + status + "~!~" + createdAt + "~!~"
							+ updatedAt + "~!~" + serviceBusEndpoint + "~!~"
							+ namespaceType;

					retList.add(data);

				}
			}
		} catch (Exception e) {
			String errmsg = com.eg.EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, errmsg);
		}
		if (isDebugOn)
			System.out.println("[" + entity + "] parseJsonOut0 list: " + retList);
		return retList;
	}

	/**
	 * Splits on the whole delimiter string, trimming each piece and keeping empty pieces so
	 * positions are preserved. Example: 'a~!~b~!~' split on '~!~' gives 'a', 'b' and ''. Null or
	 * empty input gives an empty list.
	 */
	@Override
	public ArrayList myTokenizer(String theStr, String delim) {
		if (theStr == null || theStr.length() == 0) {
			return new ArrayList();
		}
		ArrayList retValue = new ArrayList();
		int delimLength = delim.length();
		int pos = 0;
		int oldPos = 0;
		String aTemp = "";
		try {
			pos = theStr.indexOf(delim);
			// oldPos moves past each match; the text after the last match, or the whole string
			// when there is no match, is added after the loop.
			while (pos >= 0) {
				aTemp = theStr.substring(oldPos, pos).trim();
				retValue.add(aTemp);
				oldPos = pos + delimLength;
				pos = theStr.indexOf(delim, oldPos);
			}
			aTemp = theStr.substring(oldPos).trim();
			retValue.add(aTemp);
		} catch (Exception e) {
			String errmsg = EgInstallInfo.getStackTraceAsString(e);
			System.err.println("[CtxXcXAEuemTest_DD] error message ->"
					+ errmsg);
		}
		return retValue;
	}

	/**
	 * Parses a metric string and returns -5.0 for null or blank text. If the first parse fails, it
	 * retries once with commas turned into dots, or, when there is no comma, dots turned into
	 * commas. If that retry also fails, the stack trace is printed and -5.0 is returned. Example:
	 * '1,5' fails at first, then '1.5' parses to 1.5.
	 */
	public double getDoubleValue(String val) {
		if (val == null || val.trim().length() == 0)
			return -5.0;
		double rt = -5.0;
		try {
			rt = Double.parseDouble(val);
		} catch (Exception dbe) {
			if (val.indexOf(",") >= 0) {
				String s = val.replace(',', '.');
				try {
					rt = Double.parseDouble(s);
				} catch (Exception ie) {
					ie.printStackTrace();
				}
			} else {
				String s = val.replace('.', ',');
				try {
					rt = Double.parseDouble(s);
				} catch (Exception ie) {
					ie.printStackTrace();
				}
			}
		}
		return rt;
	}

	/**
	 * Runs one collection pass, using the command-line arguments given to the constructor.
	 */
	public static void main(String[] args) {
		AzrSrvcBusTest test = new AzrSrvcBusTest(args);
		Hashtable hashTab = new Hashtable();
		test.computeMeasures(hashTab);
	}
}
