/*
 * Finds the storage accounts in each subscription's resource groups through Azure Resource Manager
 * calls, lists each account's file shares, blob containers, tables and queues, and queries Azure
 * metrics for the account and for each sub-service that has items. computeMeasures drives the
 * whole run. parseJsonOut and the four sub-resource parsers turn listing JSON into "~!~"-joined
 * records. getFilter builds the URL-encoded time-window filter that getMetricOutput appends to a
 * metrics path, getParsedOutput reduces the metrics JSON to ordered value strings, and
 * getDoubleValue turns those into numbers, using -5.0 when a value cannot be read. Each account's
 * numbers go to addNewMeasure under a subscription:group:account key, and the five public tables
 * keep the descriptive records for the same key.
 */
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eg.EgInstallInfo;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Collects metrics for Azure storage accounts and their sub resources:
 * 1) File Share Services 2) Blob Container Services 3) Table Services 4) Queue
 * Services.
 */
public class AzrStorageTest extends AzureARMTestBase {
	/**
	 * Maps each account key to "location~!~skuName~!~skuTier~!~kind~!~creationTime". It is
	 * replaced with a new table at the start of every computeMeasures run and in freeTest, so it
	 * only holds accounts seen in the latest run.
	 */
	public Hashtable<String, String> storage_DD = new Hashtable<String, String>();
	/**
	 * Maps an account key to the file share records built by parseFilShareOut. A key is added only
	 * when at least one share record was parsed for that account.
	 */
	public Hashtable<String, ArrayList<String>> fileShareDDHash = new Hashtable<String, ArrayList<String>>();
	/**
	 * Maps an account key to the blob container records from parseBlobOut. Accounts whose listing
	 * gave no records get no entry.
	 */
	public Hashtable<String, ArrayList<String>> blobCntnerDDHash = new Hashtable<String, ArrayList<String>>();
	/**
	 * Maps an account key to the table records from parseTableOut. It is filled only for accounts
	 * that are not of kind FileStorage, because only those get a table listing.
	 */
	public Hashtable<String, ArrayList<String>> tableDDHash = new Hashtable<String, ArrayList<String>>();
	/**
	 * Maps an account key to the queue records from parseQueueOut. As with tables, only accounts
	 * that are not of kind FileStorage are queried.
	 */
	public Hashtable<String, ArrayList<String>> queueDDHash = new Hashtable<String, ArrayList<String>>();

	/**
	 * Traffic metric selector, placed as-is at the front of the filter by getFilter.
	 * getParsedOutput returns these five names in the order Transactions, Ingress, Egress,
	 * SuccessServerLatency, SuccessE2ELatency, and computeMeasures reads them by those positions.
	 */
	private static final String storageMetric = "(name.value eq 'Transactions' or name.value eq 'Ingress' or name.value eq 'Egress' or name.value eq 'SuccessServerLatency' or name.value eq 'SuccessE2ELatency')";
	/**
	 * Same five traffic names, used against the file service path instead of the account path.
	 */
	private static final String fileShareMetric = "( name.value eq 'Transactions' or name.value eq 'Ingress' or name.value eq 'Egress' or name.value eq 'SuccessServerLatency' or name.value eq 'SuccessE2ELatency')";
	/**
	 * Same five traffic names, sent to the blob service path.
	 */
	private static final String blobMetrics = "(name.value eq 'Transactions' or name.value eq 'Ingress' or name.value eq 'Egress' or name.value eq 'SuccessServerLatency' or name.value eq 'SuccessE2ELatency')";
	private static final String tableMetrics = "( name.value eq 'Transactions' or name.value eq 'Ingress' or name.value eq 'Egress' or name.value eq 'SuccessServerLatency' or name.value eq 'SuccessE2ELatency')";
	private static final String queueMetrics = "( name.value eq 'Transactions' or name.value eq 'Ingress' or name.value eq 'Egress' or name.value eq 'SuccessServerLatency' or name.value eq 'SuccessE2ELatency')";
	/**
	 * Account capacity selector. Its hourly total becomes percentUsedCapacity after division by
	 * 1024*1024.
	 */
	private static final String storageCapacity = "(name.value eq 'UsedCapacity' )";
	/**
	 * File capacity selector. getParsedOutput("FileCapacity") outputs FileCapacity, FileCount,
	 * FileShareSnapshotCount, FileShareSnapshotSize and FileShareCapacityQuota in that order.
	 * FileShareCount has no slot in that output.
	 */
	private static final String fileCapacity = "(name.value eq 'FileCapacity' or name.value eq 'FileCount' or name.value eq 'FileShareCount' or name.value eq 'FileShareSnapshotCount' or name.value eq 'FileShareSnapshotSize' or name.value eq 'FileShareCapacityQuota')";
	/**
	 * Blob capacity selector. The parsed output keeps BlobCapacity, BlobCount and IndexCapacity in
	 * that order.
	 */
	private static final String blobCapacity = "(name.value eq 'BlobCapacity' or name.value eq 'BlobCount' or name.value eq 'ContainerCount' or name.value eq 'IndexCapacity' )";
	/**
	 * Table capacity selector. The parsed output keeps TableCapacity and then TableEntityCount.
	 * TableCount is not placed in it.
	 */
	private static final String tableCapacity = "(name.value eq 'TableCapacity' or name.value eq 'TableCount' or name.value eq 'TableEntityCount')";
	/**
	 * Queue capacity selector. The parsed output keeps QueueCapacity and then QueueMessageCount.
	 * QueueCount is not placed in it.
	 */
	private static final String queueCapacity = "(name.value eq 'QueueCapacity' or name.value eq 'QueueCount' or name.value eq 'QueueMessageCount')";
	
	/**
	 * Availability selector. Its encoded filter is built once per account and then reused for the
	 * account path and for each sub-service path.
	 */
	private static final String availabilityCheck = "(name.value eq 'Availability')";
	
	/**
	 * Duration text inserted into the timeGrain clause. The one-minute grain is used for traffic
	 * and availability; PT1H, the hourly grain, is used for the capacity metrics.
	 */
	private static final String PT1M = "PT1M";
	private static final String PT1H = "PT1H";

	/**
	 * Passes the command-line style argument array to the base class, then registers measureCount
	 * as the number of measures. computeMeasures later compares the same measureCount with 10 to
	 * decide how many values to report.
	 */
	public AzrStorageTest(String info[]) {
		super(info);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}

	/**
	 * Resets the descriptor tables filled by computeMeasures().
	 */
	@Override
	public void freeTest() {
		// Reassigns rather than clears, so a caller still holding a reference to an old table
		// keeps its contents while this object starts empty.
		storage_DD = new Hashtable<String, String>();
		fileShareDDHash = new Hashtable<String, ArrayList<String>>();
		blobCntnerDDHash = new Hashtable<String, ArrayList<String>>();
		tableDDHash = new Hashtable<String, ArrayList<String>>();
		queueDDHash = new Hashtable<String, ArrayList<String>>();
	}

	/**
	 * This method is responsible for collecting the metrics data.
	 * 
	 * @param ht
	 */
	public void computeMeasures(Hashtable ht) {
		// New tables at the start of each run mean that accounts missing from this poll drop out.
		// They are assigned before the try block, so they stay empty even if authentication or
		// common data loading fails.
		storage_DD = new Hashtable<String, String>();
		fileShareDDHash = new Hashtable<String, ArrayList<String>>();
		blobCntnerDDHash = new Hashtable<String, ArrayList<String>>();
		tableDDHash = new Hashtable<String, ArrayList<String>>();
		queueDDHash = new Hashtable<String, ArrayList<String>>();
		// Holds the last account-listing path. It is declared outside the loops only so that it
		// can be reused.
		String cmd0 = null;

		try {
			// Get OAuthoken ==> accessToken
			getAuthendication();

			// Runs after getAuthendication and must fill subscriptionIDTable and
			// subscriptionAndServiceHash. If either is null or empty, the method returns before
			// any measure or the summary line is produced.
			collectCommonData();
			if (subscriptionIDTable == null || subscriptionIDTable.size() == 0) {
				return;
			}

			if (subscriptionAndServiceHash == null
					|| subscriptionAndServiceHash.size() == 0) {
				return;
			}

			// The subscription IDs configured for this test's reportingName. Blank IDs are skipped
			// and the others are trimmed before use as keys.
			ArrayList subscriptionIDList = (ArrayList) subscriptionIDTable
					.get(reportingName);
			if (subscriptionIDList == null || subscriptionIDList.size() == 0) {
				return;
			}

			int size = subscriptionIDList.size();
			for (int s = 0; s < size; s++) {
				String subscriptionId = (String) subscriptionIDList.get(s);
				if (subscriptionId == null || subscriptionId.trim().length() == 0)
					continue;
				subscriptionId = subscriptionId.trim();
				// The service table is keyed as "subscriptionId:reportingName", for example
				// "s1:storageTest". A subscription without that key is skipped quietly.
				if (subscriptionAndServiceHash.containsKey(subscriptionId + ":"
						+ reportingName) == false) {
					continue;
				}
				// Maps a resource type to a list. The entries under
				// Microsoft.Storage/storageAccounts are used below as resource group names, not
				// account names.
				Hashtable subscription_serviceDD = (Hashtable) subscriptionAndServiceHash
						.get(subscriptionId + ":" + reportingName);
				if (subscription_serviceDD == null
						|| subscription_serviceDD.size() == 0) {
					continue;
				}
				if (subscription_serviceDD.containsKey("Microsoft.Storage/storageAccounts") == false) {
					continue;
				}
				ArrayList storagesList = (ArrayList) subscription_serviceDD
						.get("Microsoft.Storage/storageAccounts");
				if (storagesList == null || storagesList.size() == 0) {
					continue;
				}
				int StCntnrSize = storagesList.size();
				// One iteration per resource group. A group listed twice is queried twice, and its
				// account keys are written again in every table.
				for (int z = 0; z < StCntnrSize; z++) {
					String rscGroup = (String) storagesList.get(z);
					if (rscGroup == null || rscGroup.trim().length() == 0)
						continue;
					rscGroup = rscGroup.trim();

					// Lists every storage account in one resource group. The path is relative, and
					// the subscription is passed separately to connectHttpClientAndExecuteCmd.
					cmd0 = "resourcegroups/"
							+ rscGroup
							+ "/providers/Microsoft.Storage/storageAccounts?api-version=2019-06-01";

					if (isDebugOn) {
						System.out.println("[" + entity + "] cmd0: " + cmd0);
					}
					String storageData = null;
					// An empty or null response skips just this resource group; the other groups
					// and subscriptions still run.
					storageData = connectHttpClientAndExecuteCmd(cmd0,
							subscriptionId);
					if (isDebugOn) {
						System.out.println("[" + entity + "] storageData: "
								+ storageData);
					}

					if (storageData == null || storageData.length() == 0) {
						continue;
					}
					// Here we need to parse Json
					ArrayList sDDList = null;

					// Gives one nine-field record per account, in the order name,
					// provisioningState, location, skuName, tier, kind, creationTime,
					// statusOfPrimary, statusOfSecondary.
					sDDList = parseJsonOut(storageData.trim());
					if (sDDList == null || sDDList.size() == 0) {
						continue;
					}
					int dDSize = sDDList.size();
					for (int zDD = 0; zDD < dDSize; zDD++) {
						String data_DD = null;
						ArrayList stValues = null;
						data_DD = (String) sDDList.get(zDD);
						if (data_DD == null || data_DD.length() == 0) {
							continue;
						}
						String keyInfo = null;
						// Splits the record back into its fields on the same "~!~" separator that
						// parseJsonOut used to join them.
						stValues = myTokenizer(data_DD.trim(), "~!~");

						// Records with fewer than seven fields are skipped. Indexes 0 through 8
						// are then read by position.
						if (stValues == null || stValues.size() < 7) {
							continue;
						}

						// Account-level values start at -5.0, the marker for a value that was not
						// obtained. A value that arrives replaces it, and the "> 0" checks below
						// leave -5.0 unscaled.
						double percentUsedCapacity = -5.0;
						double totalTransactions = -5.0;
						double totalIngress = -5.0;
						double totalEgress = -5.0;
						double AvgSuccessSrvrLatency = -5.0;
						double AvgSuccessE2ELatency = -5.0;
						double percentAvailability = -5.0;
						double primaryStatus = -5.0;
						double secondaryStatus = -5.0;
						double provisioningStatus = -5.0;

						// Sub-service counts, traffic and capacity start at 0, so an account
						// without shares, containers, tables or queues reports zeros for them. The
						// four sub-service availability values start at -5.0 instead.
						double fileCapacityValue = 0;
						double numberOfFileShares = 0;
						double numberOfFiles = 0;
						double fileSnapshotCount = 0;
						double fileSnapshotSize = 0;
						double fileCapacityQuota = 0;
						double fileTransactions = 0;
						double fileIngress = 0;
						double fileEgress = 0;
						double fileSuccessSrvrLatency = 0;
						double fileSuccessE2ELatency = 0;
						double fileAvailability = -5.0;

						double blobCapacityValue = 0;
						double numberOfBlobs = 0;
						double numberOfBlobCntnrs = 0;
						double blbTransactions = 0;
						double blbIngress = 0;
						double blbEgress = 0;
						double blbSuccessSrvrLatency = 0;
						double blbSuccessE2ELatency = 0;
						double indexCapacity = 0;
						double blobAvailability = -5.0;

						double numberOfTables = 0;
						double numberOfTableEntities = 0;
						double tableCapacityValue = 0;
						double tblTransactions = 0;
						double tblIngress = 0;
						double tblEgress = 0;
						double tblSuccessSrvrLatency = 0;
						double tblSuccessE2ELatency = 0;
						double tableAvailability = -5.0;

						double numberOfQueues = 0;
						double queueCapacityValue = 0;
						double numberOfQueueMessages = 0;
						double qTransactions = 0;
						double qIngress = 0;
						double qEgress = 0;
						double qSuccessSrvrLatency = 0;
						double qSuccessE2ELatency = 0;
						double queueAvailability = -5.0;

						String name = (String) stValues.get(0);
						String provisioningState = (String) stValues.get(1);
						String location = (String) stValues.get(2);
						String skuName = (String) stValues.get(3);
						String skuTier = (String) stValues.get(4);
						String kind = (String) stValues.get(5);
						String creationTime = (String) stValues.get(6);
						String statusOfPrimary = (String) stValues.get(7);
						String statusOfSecondary = (String) stValues.get(8);

						if (name == null || name.trim().length() == 0) {
							continue;
						}
						name = name.trim();

						// Key for every table and for addNewMeasure. For example, subscription
						// "s1", group "rg1" and account "acct" give "s1:rg1:acct", or "rg1:acct"
						// when withoutSubscriptionID is set.
						keyInfo = subscriptionId + ":" + rscGroup + ":" + name;
						if (withoutSubscriptionID) {
							keyInfo = rscGroup + ":" + name;
						}
						// Only the descriptive fields 2 to 6 go into storage_DD. Status and
						// provisioning fields become numeric measures instead.
						String description = location + "~!~" + skuName + "~!~"
								+ skuTier + "~!~" + kind + "~!~" + creationTime;
						storage_DD.put(keyInfo, description);

						// For file share DD
						String cmd1 = "resourcegroups/"
								+ rscGroup
								+ "/providers/Microsoft.Storage/storageAccounts/"
								+ name
								+ "/fileServices/default/shares?api-version=2021-04-01";

						// For blob
						String cmd2 = "resourcegroups/"
								+ rscGroup
								+ "/providers/Microsoft.Storage/storageAccounts/"
								+ name
								+ "/blobServices/default/containers?api-version=2021-04-01";

						// For queue
						String cmd3 = "resourcegroups/"
								+ rscGroup
								+ "/providers/Microsoft.Storage/storageAccounts/"
								+ name
								+ "/queueServices/default/queues?api-version=2021-04-01";

						// For table
						String cmd4 = "resourcegroups/"
								+ rscGroup
								+ "/providers/Microsoft.Storage/storageAccounts/"
								+ name
								+ "/tableServices/default/tables?api-version=2021-04-01";

						// commands and Data

						String fileShareData = null;
						String blobData = null;
						String tableData = null;
						String queueData = null;
						// FileStorage accounts request only the file share listing. Their blob,
						// table and queue lists stay null, so the flags below stay false and those
						// measures keep their defaults.
						if (kind.equalsIgnoreCase("FileStorage")) {
							fileShareData = connectHttpClientAndExecuteCmd(cmd1,
									subscriptionId);
						} else {
							fileShareData = connectHttpClientAndExecuteCmd(cmd1,
									subscriptionId);
							blobData = connectHttpClientAndExecuteCmd(cmd2,
									subscriptionId);
							tableData = connectHttpClientAndExecuteCmd(cmd4,
									subscriptionId);
							queueData = connectHttpClientAndExecuteCmd(cmd3,
									subscriptionId);
						}
						// The parsers may return null or an empty list when a response has no
						// "value" array. Both cases are treated the same by the size checks below.
						ArrayList fileShareList = null;
						ArrayList blobList = null;
						ArrayList tableList = null;
						ArrayList queueList = null;
						if (kind.equalsIgnoreCase("FileStorage")) {
							fileShareList = parseFilShareOut(fileShareData);
						} else {
							fileShareList = parseFilShareOut(fileShareData);
							blobList = parseBlobOut(blobData);
							tableList = parseTableOut(tableData);
							queueList = parseQueueOut(queueData);
						}
						if (isDebugOn) {
							System.out
									.println("[AzrStorageTest] fileShareList --->"
											+ fileShareList);
							System.out
									.println("[AzrStorageTest] blobList --->"
											+ blobList);
							System.out
									.println("[AzrStorageTest] tableList --->"
											+ tableList);
							System.out
									.println("[AzrStorageTest] queueList --->"
											+ queueList);
						}
						boolean isFileShare = false;
						boolean isBlob = false;
						boolean isTable = false;
						boolean isQueue = false;
						// The share count is the number of parsed records. Array entries without
						// an "id" are skipped by the parser and so are not counted.
						if (fileShareList != null && fileShareList.size() > 0) {
							numberOfFileShares = fileShareList.size();
							fileShareDDHash.put(keyInfo, fileShareList);
							isFileShare = true;
						}
						// numberOfBlobCntnrs counts container records from the listing. It is
						// separate from numberOfBlobs, which comes from the BlobCount metric.
						if (blobList != null && blobList.size() > 0) {
							numberOfBlobCntnrs = blobList.size();
							blobCntnerDDHash.put(keyInfo, blobList);
							isBlob = true;
						}

						if (tableList != null && tableList.size() > 0) {
							numberOfTables = tableList.size();
							tableDDHash.put(keyInfo, tableList);
							isTable = true;
						}

						if (queueList != null && queueList.size() > 0) {
							numberOfQueues = queueList.size();
							queueDDHash.put(keyInfo, queueList);
							isQueue = true;
						}

						// Traffic window from 4 to 2 minutes before now, in UTC. For example, a
						// call at 10:00 gives startTime 09:56 and endTime 09:58. Each getFilter
						// call reads the clock again, so windows built a moment apart can differ
						// slightly.
						String modifiedQ = getFilter(storageMetric, PT1M,
								"MINUTE", -2, -4);
						// Availability uses a wider window, from 5 to 1 minute before now. At
						// 10:00 that is 09:55 to 09:59.
						String modifiedQAvailability =  getFilter(availabilityCheck, PT1M, "MINUTE",-1, -5);
						// Capacity window from 2 hours to 1 hour before now with an hourly grain.
						// At 10:00 that is 08:00 to 09:00.
						String modifiedU = getFilter(storageCapacity, PT1H,
								"HOUR", -1, -2);
						// Each getMetricOutput call makes its own request. An account with all
						// four sub-services therefore makes three account-level metric requests
						// plus three for each sub-service.
						String storageMetricout = getMetricOutput(
								subscriptionId, rscGroup, name, modifiedQ,
								"StorageAccount");
						String usdCpctyMetricOut = getMetricOutput(
								subscriptionId, rscGroup, name, modifiedU,
								"StorageAccount");
						// availability of the storage account
						String storageAvailabilityOut = getMetricOutput(
								subscriptionId, rscGroup, name, modifiedQAvailability,
								"StorageAccount");						
						
						// Shapes of the lists: "Storage" gives five traffic strings,
						// "usedCapacity" gives one, and "Availability" gives one. Each is null
						// when the response has no "value" entries.
						ArrayList storageMetricList = getParsedOutput(
								storageMetricout, "Storage");
						ArrayList usdCpctyMtrcList = getParsedOutput(
								usdCpctyMetricOut, "usedCapacity");
						ArrayList storageAvlbltyMtrcList = getParsedOutput(
								storageAvailabilityOut, "Availability");

						ArrayList fileShrMetricList = null;
						ArrayList blobMetricList = null;
						ArrayList tableMetricList = null;
						ArrayList queueMetricList = null;
						ArrayList fileCpctyMtrcList = null;
						ArrayList blobCpctyMtrcList = null;
						ArrayList tableCpctyMtrcList = null;
						ArrayList queueCpctyMtrcList = null;
						ArrayList fileAvlbltyMtrcList = null;
						ArrayList blobAvlbltyMtrcList = null;
						ArrayList tableAvlbltyMtrcList = null;
						ArrayList queueAvlbltyMtrcList = null;

						if (isDebugOn) {
							System.out
									.println("[AzrStorageTest] storageMetricout --->"
											+ storageMetricout);
							System.out
									.println("[AzrStorageTest] usdCpctyMetricOut --->"
											+ usdCpctyMetricOut);
							System.out
							.println("[AzrStorageTest] storageAvailabilityOut --->"
									+ storageAvailabilityOut);
							
						}
						// Sub-service metrics are queried only when that listing produced records.
						// Otherwise the metric lists stay null and the defaults set above remain.
						if (isFileShare) {
							String modifiedFShareQ = getFilter(fileShareMetric,
									PT1M, "MINUTE", -2, -4);
							String modifiedFShareU = getFilter(fileCapacity,
									PT1H, "HOUR", -1, -2);
							String fileShareMetricOut = getMetricOutput(
									subscriptionId, rscGroup, name,
									modifiedFShareQ, "FileShare");
							String fileCpctyMetricOut = getMetricOutput(
									subscriptionId, rscGroup, name,
									modifiedFShareU, "FileShare");
							// Reuses the account's availability filter, so the window matches the
							// one used for the account itself.
							String fileAvailabilityOut = getMetricOutput(
										subscriptionId, rscGroup, name,
										modifiedQAvailability, "FileShare");
								
							// The name passed to getParsedOutput chooses the output layout.
							// "FileShare" gives the five traffic values and "FileCapacity" gives
							// the five capacity values.
							fileShrMetricList = getParsedOutput(
									fileShareMetricOut, "FileShare");
							fileCpctyMtrcList = getParsedOutput(
									fileCpctyMetricOut, "FileCapacity");
							fileAvlbltyMtrcList = getParsedOutput(
									fileAvailabilityOut, "Availability");
							if (isDebugOn) {
								System.out
										.println("[AzrStorageTest] fileShareMetricOut --->"
												+ fileShareMetricOut);
								System.out
										.println("[AzrStorageTest] fileCpctyMetricOut --->"
												+ fileCpctyMetricOut);
								System.out
								.println("[AzrStorageTest] fileAvailabilityOut --->"
										+ fileAvailabilityOut);
								
							}
						}

						
						
						if (isBlob) {
							String modifiedBlobQ = getFilter(blobMetrics,
									PT1M, "MINUTE", -2, -4);
							String modifiedBlobU = getFilter(blobCapacity,
									PT1H, "HOUR", -1, -2);

							String blobCntnrMetricOut = getMetricOutput(
									subscriptionId, rscGroup, name,
									modifiedBlobQ, "BlobContainer");
							String blobCpctyMetricOut = getMetricOutput(
									subscriptionId, rscGroup, name,
									modifiedBlobU, "BlobContainer");
							String blobAvailabilityOut = getMetricOutput(
									subscriptionId, rscGroup, name,
									modifiedQAvailability, "BlobContainer");

							// "BlobContainer" gives the same five-value traffic layout as the
							// account. "BlobCapacity" gives three values.
							blobMetricList = getParsedOutput(blobCntnrMetricOut,
									"BlobContainer");

							blobCpctyMtrcList = getParsedOutput(
									blobCpctyMetricOut, "BlobCapacity");
							blobAvlbltyMtrcList = getParsedOutput(
									blobAvailabilityOut, "Availability");						
							if (isDebugOn) {
								System.out
										.println("[AzrStorageTest] blobCntnrMetricOut --->"
												+ blobCntnrMetricOut);
								System.out
										.println("[AzrStorageTest] blobCpctyMetricOut --->"
												+ blobCpctyMetricOut);
								System.out
								.println("[AzrStorageTest] blobAvailabilityOut --->"
										+ blobAvailabilityOut);
							}
						}

						if (isTable) {
							String modifiedTableQ = getFilter(tableMetrics,
									PT1M, "MINUTE", -2, -4);
							String modifiedTableU = getFilter(tableCapacity,
									PT1H, "HOUR", -1, -2);
							String tableMetricOut = getMetricOutput(
									subscriptionId, rscGroup, name,
									modifiedTableQ, "Table");
							String tableCpctyMetricOut = getMetricOutput(
									subscriptionId, rscGroup, name,
									modifiedTableU, "Table");
							String tableAvailabilityOut = getMetricOutput(
									subscriptionId, rscGroup, name,
									modifiedQAvailability, "Table");
							// "Table" gives five traffic values. "TableCapacity" gives two values,
							// capacity and entity count.
							tableMetricList = getParsedOutput(tableMetricOut,
									"Table");

							tableCpctyMtrcList = getParsedOutput(
									tableCpctyMetricOut, "TableCapacity");
							tableAvlbltyMtrcList = getParsedOutput(
									tableAvailabilityOut, "Availability");
							if (isDebugOn) {
								System.out
										.println("[AzrStorageTest] tableMetricOut --->"
												+ tableMetricOut);
								System.out
										.println("[AzrStorageTest] tableCpctyMetricOut --->"
												+ tableCpctyMetricOut);
								System.out
								.println("[AzrStorageTest] tableAvailabilityOut --->"
										+ tableAvailabilityOut);
							}
						}

						if (isQueue) {
							String modifiedQueueQ = getFilter(queueMetrics,
									PT1M, "MINUTE", -2, -4);
							String modifiedQueueU = getFilter(queueCapacity,
									PT1H, "HOUR", -1, -2);

							String queueMetricOut = getMetricOutput(
									subscriptionId, rscGroup, name,
									modifiedQueueQ, "Queue");
							String queueCpctyMetricOut = getMetricOutput(
									subscriptionId, rscGroup, name,
									modifiedQueueU, "Queue");
							String queueAvailabilityOut = getMetricOutput(
									subscriptionId, rscGroup, name,
									modifiedQAvailability, "Queue");
							
							// "Queue" gives five traffic values. "QueueCapacity" gives two values,
							// capacity and message count.
							queueMetricList = getParsedOutput(queueMetricOut,
									"Queue");
							queueCpctyMtrcList = getParsedOutput(
									queueCpctyMetricOut, "QueueCapacity");
							queueAvlbltyMtrcList = getParsedOutput(
									queueAvailabilityOut, "Availability");							
							if (isDebugOn) {
								System.out
										.println("[AzrStorageTest] queueMetricOut --->"
												+ queueMetricOut);
								System.out
										.println("[AzrStorageTest] queueCpctyMetricOut --->"
												+ queueCpctyMetricOut);
								System.out
								.println("[AzrStorageTest] queueAvailabilityOut --->"
										+ queueAvailabilityOut);
							}
						}

						if (isDebugOn) {
							System.out
									.println("[AzrStorageTest] strgMetricList --->"
											+ storageMetricList);
							System.out
									.println("[AzrStorageTest] fileShrMetricList --->"
											+ fileShrMetricList);
							System.out
									.println("[AzrStorageTest] blobMetricList --->"
											+ blobMetricList);
							System.out
									.println("[AzrStorageTest] tableMetricList --->"
											+ tableMetricList);
							System.out
									.println("[AzrStorageTest] queueMetricList --->"
											+ queueMetricList);
							System.out
									.println("[AzrStorageTest] usdCpctyMtrcList --->"
											+ usdCpctyMtrcList);
							System.out
									.println("[AzrStorageTest] fileCpctyMtrcList --->"
											+ fileCpctyMtrcList);
							System.out
									.println("[AzrStorageTest] blobCpctyMtrcList --->"
											+ blobCpctyMtrcList);
							System.out
									.println("[AzrStorageTest] tableCpctyMtrcList --->"
											+ tableCpctyMtrcList);
							System.out
									.println("[AzrStorageTest] queueCpctyMtrcList --->"
											+ queueCpctyMtrcList);
							System.out
									.println("[AzrStorageTest] storageAvlbltyMtrcList --->"
											+ storageAvlbltyMtrcList);
							System.out
									.println("[AzrStorageTest] fileAvlbltyMtrcList --->"
											+ fileAvlbltyMtrcList);
							System.out
									.println("[AzrStorageTest] blobAvlbltyMtrcList --->"
											+ blobAvlbltyMtrcList);
							System.out
									.println("[AzrStorageTest] tableAvlbltyMtrcList --->"
											+ tableAvlbltyMtrcList);
							System.out
									.println("[AzrStorageTest] queueAvlbltyMtrcList --->"
											+ queueAvlbltyMtrcList);

						}

						// The ">= 5" check matches the five-entry traffic layout. Ingress and
						// egress are divided by 1024*1024, so 3145728 becomes 3.0. Latencies are
						// divided by 1000, so 1500 becomes 1.5. A -5.0 from getDoubleValue, or a
						// 0, is left unchanged by the "> 0" checks.
						if (storageMetricList != null
								&& storageMetricList.size() >= 5) {
							totalTransactions = getDoubleValue((String) storageMetricList
									.get(0));
							totalIngress = getDoubleValue((String) storageMetricList
									.get(1));
							if (totalIngress > 0)
								totalIngress = totalIngress / (1024 * 1024);
							totalEgress = getDoubleValue((String) storageMetricList
									.get(2));
							if (totalEgress > 0)
								totalEgress = totalEgress / (1024 * 1024);
							AvgSuccessSrvrLatency = getDoubleValue((String) storageMetricList
									.get(3));
							if (AvgSuccessSrvrLatency > 0)
								AvgSuccessSrvrLatency = AvgSuccessSrvrLatency / (1000);
							AvgSuccessE2ELatency = getDoubleValue((String) storageMetricList
									.get(4));
							if (AvgSuccessE2ELatency > 0)
								AvgSuccessE2ELatency = AvgSuccessE2ELatency / (1000);

							
						}

						// Same positions and scaling as the account traffic block, applied to the
						// file service values. When the list is absent, the file values stay at 0
						// rather than -5.0.
						if (fileShrMetricList != null
								&& fileShrMetricList.size() >= 5) {
							fileTransactions = getDoubleValue((String) fileShrMetricList
									.get(0));
							fileIngress = getDoubleValue((String) fileShrMetricList
									.get(1));
							if (fileIngress > 0)
								fileIngress = fileIngress / (1024 * 1024);
							fileEgress = getDoubleValue((String) fileShrMetricList
									.get(2));
							if (fileEgress > 0)
								fileEgress = fileEgress / (1024 * 1024);
							fileSuccessSrvrLatency = getDoubleValue((String) fileShrMetricList
									.get(3));
							if (fileSuccessSrvrLatency > 0)
								fileSuccessSrvrLatency = fileSuccessSrvrLatency / (1000);
							fileSuccessE2ELatency = getDoubleValue((String) fileShrMetricList
									.get(4));
							if (fileSuccessE2ELatency > 0)
								fileSuccessE2ELatency = fileSuccessE2ELatency / (1000);

							
						}
						// Same conversion for blob service traffic. Position 0 is transactions, 1
						// and 2 are bytes scaled by 1024*1024, and 3 and 4 are latencies divided
						// by 1000.
						if (blobMetricList != null
								&& blobMetricList.size() >= 5) {
							blbTransactions = getDoubleValue((String) blobMetricList
									.get(0));
							blbIngress = getDoubleValue((String) blobMetricList
									.get(1));
							if (blbIngress > 0)
								blbIngress = blbIngress / (1024 * 1024);
							blbEgress = getDoubleValue((String) blobMetricList
									.get(2));
							if (blbEgress > 0)
								blbEgress = blbEgress / (1024 * 1024);
							blbSuccessSrvrLatency = getDoubleValue((String) blobMetricList
									.get(3));
							if (blbSuccessSrvrLatency > 0)
								blbSuccessSrvrLatency = blbSuccessSrvrLatency / (1000);
							blbSuccessE2ELatency = getDoubleValue((String) blobMetricList
									.get(4));
							if (blbSuccessE2ELatency > 0)
								blbSuccessE2ELatency = blbSuccessE2ELatency / (1000);

							
						}
						// Same conversion for table service traffic. An account without tables
						// keeps all five at 0.
						if (tableMetricList != null
								&& tableMetricList.size() >= 5) {
							tblTransactions = getDoubleValue((String) tableMetricList
									.get(0));
							tblIngress = getDoubleValue((String) tableMetricList
									.get(1));
							if (tblIngress > 0)
								tblIngress = tblIngress / (1024 * 1024);
							tblEgress = getDoubleValue((String) tableMetricList
									.get(2));
							if (tblEgress > 0)
								tblEgress = tblEgress / (1024 * 1024);
							tblSuccessSrvrLatency = getDoubleValue((String) tableMetricList
									.get(3));
							if (tblSuccessSrvrLatency > 0)
								tblSuccessSrvrLatency = tblSuccessSrvrLatency / (1000);
							tblSuccessE2ELatency = getDoubleValue((String) tableMetricList
									.get(4));
							if (tblSuccessE2ELatency > 0)
								tblSuccessE2ELatency = tblSuccessE2ELatency / (1000);

							
						}
						// Same conversion for queue service traffic, with the same positions as
						// the other four blocks.
						if (queueMetricList != null
								&& queueMetricList.size() >= 5) {
							qTransactions = getDoubleValue((String) queueMetricList
									.get(0));
							qIngress = getDoubleValue((String) queueMetricList
									.get(1));
							if (qIngress > 0)
								qIngress = qIngress / (1024 * 1024);
							qEgress = getDoubleValue((String) queueMetricList
									.get(2));
							if (qEgress > 0)
								qEgress = qEgress / (1024 * 1024);
							qSuccessSrvrLatency = getDoubleValue((String) queueMetricList
									.get(3));
							if (qSuccessSrvrLatency > 0)
								qSuccessSrvrLatency = qSuccessSrvrLatency / (1000);
							qSuccessE2ELatency = getDoubleValue((String) queueMetricList
									.get(4));
							if (qSuccessE2ELatency > 0)
								qSuccessE2ELatency = qSuccessE2ELatency / (1000);

							
						}

						// Only the first entry is read. For example, a UsedCapacity total of
						// 5242880 gives percentUsedCapacity 5.0. A missing total arrives as "0.0"
						// and stays 0.
						if (usdCpctyMtrcList != null
								&& usdCpctyMtrcList.size() > 0) {
							String value = (String) usdCpctyMtrcList.get(0);
							try {
								percentUsedCapacity = getDoubleValue(value);

								if (percentUsedCapacity > 0)
									percentUsedCapacity = percentUsedCapacity / (1024 * 1024);
							} catch (NumberFormatException e) {
							}
						}
						
						// Positions: 0 is capacity, 1 is file count, 2 is snapshot count, 3 is
						// snapshot size and 4 is quota. Capacity, snapshot size and quota are
						// divided by 1024*1024; the two counts are kept as they are.
						if (fileCpctyMtrcList != null
								&& fileCpctyMtrcList.size() >= 5) {
							String value = (String) fileCpctyMtrcList.get(0);
							try {
								fileCapacityValue = getDoubleValue(value);

								if (fileCapacityValue > 0)
									fileCapacityValue = fileCapacityValue / (1024 * 1024);
								numberOfFiles = getDoubleValue((String) fileCpctyMtrcList.get(1));
								fileSnapshotCount = getDoubleValue((String) fileCpctyMtrcList.get(2));
								fileSnapshotSize = getDoubleValue((String) fileCpctyMtrcList.get(3));
								if(fileSnapshotSize > 0)
									fileSnapshotSize = fileSnapshotSize /(1024*1024);
								fileCapacityQuota   =   getDoubleValue((String) fileCpctyMtrcList.get(4));
								if(fileCapacityQuota > 0)
									fileCapacityQuota = fileCapacityQuota /(1024*1024);
								
							} catch (NumberFormatException e) {
							}
						}

						// The BlobCapacity list has three entries: capacity, blob count and
						// index capacity. The second entry is read into numberOfBlobs here.
						if (blobCpctyMtrcList != null
								&& blobCpctyMtrcList.size() >= 3) {
							// Capacity and index capacity are scaled by 1024*1024, while position
							// 1 stays a plain count.
							String value = (String) blobCpctyMtrcList.get(0);
							try {
								blobCapacityValue = getDoubleValue(value);

								if (blobCapacityValue > 0)
									blobCapacityValue = blobCapacityValue / (1024 * 1024);
								numberOfBlobs = getDoubleValue((String) blobCpctyMtrcList.get(1));
								indexCapacity   =   getDoubleValue((String) blobCpctyMtrcList.get(2));
								if(indexCapacity > 0)
									indexCapacity = indexCapacity /(1024*1024);
								
							} catch (NumberFormatException e) {
							}
						}

						// Position 0 is capacity, scaled by 1024*1024, and position 1 is the
						// entity count.
						if (tableCpctyMtrcList != null
								&& tableCpctyMtrcList.size() > 0) {
							String value = (String) tableCpctyMtrcList.get(0);
							try {
								tableCapacityValue = getDoubleValue(value);

								if (tableCapacityValue > 0)
									tableCapacityValue = tableCapacityValue / (1024 * 1024);
								// The blank check keeps the default 0, where getDoubleValue would
								// return -5.0 for blank text.
								String numEntities = (String)tableCpctyMtrcList.get(1);
								if(numEntities != null && numEntities.trim().length()>0)
								{
									numberOfTableEntities	 =	 getDoubleValue(numEntities);
								}
								
							} catch (NumberFormatException e) {
							}
						}

						// Position 0 is queue capacity, scaled by 1024*1024, and position 1 is the
						// message count. A blank count keeps the default 0.
						if (queueCpctyMtrcList != null
								&& queueCpctyMtrcList.size() >= 2) {
							String value = (String) queueCpctyMtrcList.get(0);
							try {
								queueCapacityValue = getDoubleValue(value);

								if (queueCapacityValue > 0)
									queueCapacityValue = queueCapacityValue / (1024 * 1024);
								String numQueueMssgs = (String)queueCpctyMtrcList.get(1);
								if(numQueueMssgs != null && numQueueMssgs.trim().length()>0)
								{
									numberOfQueueMessages	 =	 getDoubleValue(numQueueMssgs);
								}
								
							} catch (NumberFormatException e) {
							}
						}
						
						// getParsedOutput keeps any non-negative availability average. A
						// negative value leaves "-5.0" in place.
						if (storageAvlbltyMtrcList != null
								&& storageAvlbltyMtrcList.size() >= 1) {
							percentAvailability = getDoubleValue((String) storageAvlbltyMtrcList
									.get(0));

							if (percentAvailability < 0)
								percentAvailability = -5.0;
						}
						
						if (fileAvlbltyMtrcList != null
								&& fileAvlbltyMtrcList.size() >= 1) {
							fileAvailability = getDoubleValue((String) fileAvlbltyMtrcList
									.get(0));

							if (fileAvailability < 0)
								fileAvailability = -5.0;
						}
						
						if (blobAvlbltyMtrcList != null
								&& blobAvlbltyMtrcList.size() >= 1) {
							blobAvailability = getDoubleValue((String) blobAvlbltyMtrcList
									.get(0));

							// Like the account, file, table and queue values, a reported 0 is
							// kept.
							if (blobAvailability < 0)
								blobAvailability = -5.0;
						}						
						
						if (tableAvlbltyMtrcList != null
								&& tableAvlbltyMtrcList.size() >= 1) {
							tableAvailability = getDoubleValue((String) tableAvlbltyMtrcList
									.get(0));

							if (tableAvailability < 0)
								tableAvailability = -5.0;
						}						
						
						if (queueAvlbltyMtrcList != null
								&& queueAvlbltyMtrcList.size() >= 1) {
							queueAvailability = getDoubleValue((String) queueAvlbltyMtrcList
									.get(0));

							if (queueAvailability < 0)
								queueAvailability = -5.0;
						}						
							


						// Maps provisioningState, case-insensitively and trimmed: Error gives 3,
						// Succeeded gives 1, Updating gives 2, and any other value, including
						// blank, gives 0.
						if (provisioningState != null
								&& provisioningState.trim().equalsIgnoreCase("Error")) {
							provisioningStatus = 3;
						} else if (provisioningState != null
								&& provisioningState.trim().equalsIgnoreCase(
										"Succeeded")) {
							provisioningStatus = 1;
						} else if (provisioningState != null
										&& provisioningState.trim().equalsIgnoreCase("Updating")) {
							provisioningStatus = 2;
						} else {
							provisioningStatus = 0;
						}

						// Only "Available" gives 1. parseJsonOut replaces a blank primary status
						// with "unavailable", so a missing status gives 0.
						if (statusOfPrimary != null
								&& statusOfPrimary.trim().equalsIgnoreCase(
										"Available")) {
							primaryStatus = 1;
						} else {
							primaryStatus = 0;
						}

						// Three states: Available gives 1, UnAvailable gives 0, and anything else
						// gives -5. A blank secondary status from parseJsonOut is the usual source
						// of -5.
						if (statusOfSecondary != null
								&& statusOfSecondary.trim().equalsIgnoreCase(
										"Available")) {
							secondaryStatus = 1;
						} else if (statusOfSecondary != null
								&& statusOfSecondary.trim().equalsIgnoreCase(
										"UnAvailable")) {
							secondaryStatus = 0;
						} else {
							secondaryStatus = -5;
						}

						// The add order is the measure order handed to addNewMeasure. Inserting or
						// reordering a value shifts every later position.
						ArrayList measureList = new ArrayList();
						measureList.add(new Double(provisioningStatus));
						measureList.add(new Double(primaryStatus));
						measureList.add(new Double(secondaryStatus));						
						measureList.add(new Double(percentUsedCapacity));
						measureList.add(new Double(totalTransactions));
						measureList.add(new Double(totalIngress));
						measureList.add(new Double(totalEgress));
						measureList.add(new Double(AvgSuccessSrvrLatency));
						measureList.add(new Double(AvgSuccessE2ELatency));
						measureList.add(new Double(percentAvailability));
						
						
						// With measureCount above 10, forty sub-service values follow the ten
						// account values, fifty in all. Otherwise only the first ten are reported,
						// although the sub-service metrics were still fetched.
						if(measureCount > 10 )
						{
							measureList.add(new Double(numberOfFileShares));
							measureList.add(new Double(numberOfBlobCntnrs));
							measureList.add(new Double(numberOfTables));
							measureList.add(new Double(numberOfQueues));
							measureList.add(new Double(numberOfFiles));
							measureList.add(new Double(fileSnapshotCount));
							measureList.add(new Double(fileSnapshotSize));
							measureList.add(new Double(fileCapacityQuota));
							measureList.add(new Double(fileTransactions));
							measureList.add(new Double(fileIngress));
							measureList.add(new Double(fileEgress));
							measureList.add(new Double(fileSuccessSrvrLatency));
							measureList.add(new Double(fileSuccessE2ELatency));
							measureList.add(new Double(fileAvailability));
							measureList.add(new Double(numberOfBlobs));
							measureList.add(new Double(indexCapacity));
							measureList.add(new Double(blbTransactions));
							measureList.add(new Double(blbIngress));
							measureList.add(new Double(blbEgress));
							measureList.add(new Double(blbSuccessSrvrLatency));
							measureList.add(new Double(blbSuccessE2ELatency));
							measureList.add(new Double(blobAvailability));
							measureList.add(new Double(numberOfTableEntities));
							measureList.add(new Double(tblTransactions));
							measureList.add(new Double(tblIngress));
							measureList.add(new Double(tblEgress));
							measureList.add(new Double(tblSuccessSrvrLatency));
							measureList.add(new Double(tblSuccessE2ELatency));
							measureList.add(new Double(tableAvailability));
							measureList.add(new Double(numberOfQueueMessages));
							measureList.add(new Double(qTransactions));
							measureList.add(new Double(qIngress));
							measureList.add(new Double(qEgress));
							measureList.add(new Double(qSuccessSrvrLatency));
							measureList.add(new Double(qSuccessE2ELatency));
							measureList.add(new Double(queueAvailability));
							measureList.add(new Double(fileCapacityValue));
							measureList.add(new Double(blobCapacityValue));
							measureList.add(new Double(tableCapacityValue));
							measureList.add(new Double(queueCapacityValue));
						}
						
						if (isDebugOn) {
							System.out.println("[" + entity + "] keyInfo: "
									+ keyInfo + ", measureList: " + measureList);
						}
						// Called once per account, after every metric request for that account has
						// finished.
						addNewMeasure(keyInfo, measureList);
					}
				}
			}
			// Printed only when the whole loop finishes. The counters numAPICall and
			// APIProcessTime are read here and are not changed in this class.
			System.out.println("[" + entity + "]  total API calles for this test =>"
					+ numAPICall + " and total execution time =>"
					+ APIProcessTime + " Seconds");
		} catch (Exception e) {
			// Any exception abandons all remaining accounts and subscriptions. Measures already
			// added for earlier accounts are kept, and the stack trace text goes to the error
			// file.
			if (isDebugOn)
				System.out.println("[" + entity + "] computeMeasures(-) " + "Exception occured " + e);

			String valueAsString = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", valueAsString);
		}
	}

	/**
	 * Reduces a metrics JSON response to an ordered list of value strings whose layout depends on
	 * metricName. It returns null when the text gives no JSON object, no "value" member or an
	 * empty array, an empty list for an unknown metricName, and whatever the list held when an
	 * exception occurred.
	 */
	private ArrayList getParsedOutput(String filQout, String metricName) {
		ArrayList metricList = new ArrayList();
		try {
			JsonObject jObj = getParsedJsonObject(filQout);
			if(jObj == null)
				return null;

			if (jObj.has("value") == false)
				return null;

			JsonArray jsonArr = (JsonArray) jObj.get("value");

			if (jsonArr == null || jsonArr.size() == 0) {
				return null;
			}

			int sizeMetric = jsonArr.size();
			// String defaults: "0.0" for traffic and capacity slots, so a metric missing from the
			// response still fills its position. Availability defaults to "-5.0".
			String totalTransactions = "0.0";
			String totalIngress = "0.0";
			String totalEgress = "0.0";
			String AvgSuccessSrvrLatency = "0.0";
			String AvgSuccessE2ELatency = "0.0";
			String percentAvailability = "-5.0";
			String usedCapacity = "0.0";
			String fileCapacity = "0.0";
			String blobCapacity = "0.0";
			String tableCapacity = "0.0";
			String queueCapacity = "0.0";			
			String indexCapacity = "0.0";
			String numberOfTableEntities = "0.0";
			String numberOfFiles = "0.0";
			String snapshotCount = "0.0";
			String snapshotSize = "0.0";
			String fileQuota = "0.0";
			String numberOfBlobCntnrs = "0.0";
			String containerCount = "0.0";
			String blobProvdSize = "0.0";
			String numberOfQueueMsgs = "0.0";

			// Each element of "value" is one metric. Its name sits in name.value and its time
			// points sit in "data".
			for (int m = 0; m < sizeMetric; m++) {
				JsonObject metricObj = null;
				metricObj = (JsonObject) jsonArr.get(m);

				JsonElement timeSeriesEle = null;
				if (metricObj.has("name")) {
					timeSeriesEle = metricObj.get("name");
				}
				if (timeSeriesEle == null)
					continue;
				JsonObject nameObj = timeSeriesEle.getAsJsonObject();
				if (nameObj == null)
					continue;

				String perfMetric = "";
				if (nameObj.has("value")) {
					// Gson's toString keeps the quote marks around a JSON string, so they are
					// replaced with empty text before the name is compared.
					perfMetric = nameObj.get("value").toString();
					perfMetric = replace(perfMetric, "\"", "");
				}

				JsonArray dataDDArr = null;
				if (metricObj.has("data")) {
					dataDDArr = (JsonArray) metricObj.get("data");
				}
				if (dataDDArr == null || dataDDArr.size() == 0) {
					continue;
				}
				int dataDDSize = dataDDArr.size();
				// Every data point overwrites the same variable, so the last point in the series
				// wins. For example, totals 10 and then 12 leave "12".
				for (int ddz = 0; ddz < dataDDSize; ddz++) {
					JsonObject dataDDObj = null;
					dataDDObj = (JsonObject) dataDDArr.get(ddz);
					if (dataDDObj == null)
						continue;
					String timeVal = "";
					String total = "";
					String avg = "";
					String min = "";
					String max = "";
					String count = "";
					// A point without "total" or "average" contributes "0.0". A JSON null gives
					// the text "null", which getDoubleValue later turns into -5.0.
					if (dataDDObj.has("total")) {
						total = dataDDObj.get("total").toString();
						total = replace(total, "\"", "");
					} else {
						total = "0.0";
					}
					if (dataDDObj.has("average")) {
						avg = dataDDObj.get("average").toString();
						avg = replace(avg, "\"", "");
					} else {
						avg = "0.0";
					}

					
					if (perfMetric.equalsIgnoreCase("Transactions"))
						totalTransactions = total;
					else if (perfMetric.equalsIgnoreCase("Ingress"))
						totalIngress = total;
					else if (perfMetric.equalsIgnoreCase("Egress"))
						totalEgress = total;
					else if (perfMetric
							.equalsIgnoreCase("SuccessServerLatency"))
						AvgSuccessSrvrLatency = avg;
					else if (perfMetric
							.equalsIgnoreCase("SuccessE2ELatency"))
						AvgSuccessE2ELatency = avg;
					else if (perfMetric
							.equalsIgnoreCase("Availability"))
					{
						try
						{
						double percentAvailCheck = getDoubleValue(avg);
						// Any non-negative average, such as 99.9, is kept. Otherwise the
						// default "-5.0" stays.
						if(percentAvailCheck >= 0)
							percentAvailability = avg;
						}
						catch(Exception e)
						{
							System.out.println("[AzrStorageTest] parsing availability metrics got Exception--->" + avg);
						}
					}
							
					// The capacity branches are chosen by the requested metricName, not by the
					// metric name alone, so a capacity metric in a traffic response is ignored.
					if(metricName.equalsIgnoreCase("FileCapacity"))
					{
						if (perfMetric.equalsIgnoreCase("FileCount"))
							numberOfFiles = total;
						else if (perfMetric.equalsIgnoreCase("FileShareSnapshotCount"))
							snapshotCount = total;
						else if (perfMetric.equalsIgnoreCase("FileShareSnapshotSize"))
							snapshotSize = avg;
						else if (perfMetric.equalsIgnoreCase("FileShareCapacityQuota"))
							fileQuota = avg;
						else if (perfMetric.equalsIgnoreCase("FileCapacity"))
							fileCapacity = total;
									
					}
					else if(metricName.equalsIgnoreCase("BlobCapacity"))
					{
						// BlobProvisionedSize is not requested by this switch or returned, so
						// blobProvdSize is never output. BlobCount fills the second entry.
						if (perfMetric.equalsIgnoreCase("BlobProvisionedSize"))
							blobProvdSize = total;
						else if (perfMetric.equalsIgnoreCase("BlobCount"))
							numberOfBlobCntnrs = total;
						else if (perfMetric.equalsIgnoreCase("ContainerCount"))
							containerCount = total;
						else if (perfMetric.equalsIgnoreCase("IndexCapacity"))
							indexCapacity = avg;
						else if (perfMetric.equalsIgnoreCase("BlobCapacity"))
							blobCapacity = total;
					}
					else if(metricName.equalsIgnoreCase("TableCapacity"))
					{
						if (perfMetric.equalsIgnoreCase("TableEntityCount"))
							numberOfTableEntities = total;
						else if (perfMetric.equalsIgnoreCase("TableCapacity"))
							tableCapacity = total;
					}
					else if(metricName.equalsIgnoreCase("QueueCapacity"))
					{
						if (perfMetric.equalsIgnoreCase("QueueMessageCount"))
							numberOfQueueMsgs = total;
						else if (perfMetric.equalsIgnoreCase("QueueCapacity"))
							queueCapacity = total;
					}
					else if(metricName.equalsIgnoreCase("usedCapacity"))
					{
						if (perfMetric.equalsIgnoreCase("UsedCapacity"))
							usedCapacity = total;
					}


				}
			}
			// The output layout is chosen only by metricName. The comparisons are
			// case-insensitive, so "usedCapacity" and "UsedCapacity" match the same branch.
			metricList = new ArrayList();
			if (metricName.equalsIgnoreCase("Storage")) {
				metricList.add(totalTransactions);
				metricList.add(totalIngress);
				metricList.add(totalEgress);
				metricList.add(AvgSuccessSrvrLatency);
				metricList.add(AvgSuccessE2ELatency);				
			} else if (metricName.equalsIgnoreCase("FileShare")) {
				metricList.add(totalTransactions);
				metricList.add(totalIngress);
				metricList.add(totalEgress);
				metricList.add(AvgSuccessSrvrLatency);
				metricList.add(AvgSuccessE2ELatency);				
			} else if (metricName.equalsIgnoreCase("BlobContainer")) {
				metricList.add(totalTransactions);
				metricList.add(totalIngress);
				metricList.add(totalEgress);
				metricList.add(AvgSuccessSrvrLatency);
				metricList.add(AvgSuccessE2ELatency);				
			} else if (metricName.equalsIgnoreCase("Table")) {
				metricList.add(totalTransactions);
				metricList.add(totalIngress);
				metricList.add(totalEgress);
				metricList.add(AvgSuccessSrvrLatency);
				metricList.add(AvgSuccessE2ELatency);				
			} else if (metricName.equalsIgnoreCase("Queue")) {
				metricList.add(totalTransactions);
				metricList.add(totalIngress);
				metricList.add(totalEgress);
				metricList.add(AvgSuccessSrvrLatency);
				metricList.add(AvgSuccessE2ELatency);				
			} 
			else if(metricName.equalsIgnoreCase("usedCapacity"))
			{
				metricList.add(usedCapacity);
			}
			else if(metricName.equalsIgnoreCase("FileCapacity"))
			{
				metricList.add(fileCapacity);
				metricList.add(numberOfFiles);
				metricList.add(snapshotCount);
				metricList.add(snapshotSize);
				metricList.add(fileQuota);
			}
			else if(metricName.equalsIgnoreCase("BlobCapacity"))
			{
				metricList.add(blobCapacity);
				metricList.add(numberOfBlobCntnrs);// filled from the BlobCount metric
			   metricList.add(indexCapacity);
			}
			else if(metricName.equalsIgnoreCase("TableCapacity"))
			{
				metricList.add(tableCapacity);
				metricList.add(numberOfTableEntities);
			}
			else if(metricName.equalsIgnoreCase("QueueCapacity"))
			{
				metricList.add(queueCapacity);
				metricList.add(numberOfQueueMsgs);
			}else if(metricName.equalsIgnoreCase("Availability"))
			{
				metricList.add(percentAvailability);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return metricList;
	}

	/**
	 * Builds the metrics request path for one account or one of its sub-services and returns the
	 * trimmed response text. It returns "" when the response is empty or a call throws.
	 */
	private String getMetricOutput(String subscriptionId, String rscGroup,
			String accountName, String modifiedQ, String data) {
		String metricOut = "";
		try {
			String cmd6 = "";
			String cmd7 = "";
			// data picks the resource path: StorageAccount is the account itself, and FileShare,
			// BlobContainer, Table and Queue add "/fileServices/default" and the like. An
			// unrecognised value leaves cmd7 empty.
			if (data.equalsIgnoreCase("StorageAccount")) {
				cmd7 = "resourcegroups/"
						+ rscGroup
						+ "/providers/Microsoft.Storage/storageAccounts/"
						+ accountName;
			} else if (data.equalsIgnoreCase("FileShare")) {
				cmd7 = "resourcegroups/"
						+ rscGroup
						+ "/providers/Microsoft.Storage/storageAccounts/"
						+ accountName + "/fileServices/default";
			} else if (data.equalsIgnoreCase("BlobContainer")) {
				cmd7 = "resourcegroups/"
						+ rscGroup
						+ "/providers/Microsoft.Storage/storageAccounts/"
						+ accountName + "/blobServices/default";
			} else if (data.equalsIgnoreCase("Table")) {
				cmd7 = "resourcegroups/"
						+ rscGroup
						+ "/providers/Microsoft.Storage/storageAccounts/"
						+ accountName + "/tableServices/default";
			} else if (data.equalsIgnoreCase("Queue")) {
				cmd7 = "resourcegroups/"
						+ rscGroup
						+ "/providers/Microsoft.Storage/storageAccounts/"
						+ accountName + "/queueServices/default";
			}

			// For example, group "rg1" and account "acct" give
			// "resourcegroups/rg1/providers/Microsoft.Storage/storageAccounts/acct/providers/microsoft.insights/metrics?api-version=2016-06-01&$filter="
			// followed by the already-encoded filter.
			cmd6 = cmd7
					+ "/providers/microsoft.insights/metrics?api-version=2016-06-01&$filter="
					+ modifiedQ;

			if (isDebugOn)
				System.out.println("[" + entity + "] metric command-->" + cmd6);

			String out = connectHttpClientAndExecuteCmd(cmd6,
					subscriptionId);
			if (out != null && out.trim().length() > 0) {
				metricOut = out.trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return metricOut;
	}

	/**
	 * Turns a file share listing into one "~!~" record per share. It returns null when there is no
	 * JSON object, no "value" member or an empty array, so computeMeasures then sees no shares.
	 */
	private ArrayList parseFilShareOut(String fileShareData) {
		ArrayList fileShareDDList = new ArrayList();
		try {
			JsonObject jObj = getParsedJsonObject(fileShareData);
			if(jObj == null)
				return null;

			if (jObj.has("value") == false)
				return null;

			JsonArray jsonArr = (JsonArray) jObj.get("value");

			if (jsonArr == null || jsonArr.size() == 0) {
				return null;
			}

			int jsonSize = jsonArr.size();
			for (int j = 0; j < jsonSize; j++) {
				JsonObject parentObj = null;
				parentObj = (JsonObject) jsonArr.get(j);
				// Entries without an "id" are skipped, which also keeps them out of the share
				// count in computeMeasures.
				if (parentObj == null || parentObj.has("id") == false) {
					continue;
				}
				String fname = "";
				String faccessTier = "";
				String faccessTierChangeTime = "";
				String faccessTierStatus = "";
				String fdeleted = "";
				String fdeletedtime = "";
				String fenabledprotocols = "";
				String flastModifiedtime  = "";
				String fLastModifiedValue = "";
				String leaseDuration = "";
				String leaseState = "";
				String leaseStatus = "";
				String fMetadata  = "";
				String fMetadataValue = "";
				String fRemainingRetentionDays = "";
				String frootsquash = "";
				String shareQuota = "";
				String shareUsageBytes = "";
				String snapshotTime = "";
				String fVersion = "";

				if (parentObj.has("name")) {
					fname = parentObj.get("name").toString();
					fname = replace(fname, "\"", "");
				}

				if (parentObj.has("properties")) {
					JsonObject proObj = parentObj.get("properties")
							.getAsJsonObject();
					if (proObj.has("accessTier")) {
						// A JSON null property gives the text "null" through Gson's toString, so
						// such fields read "null" rather than "-".
						faccessTier = proObj.get("accessTier") == null? "-" : proObj.get("accessTier").toString();
						faccessTier = replace(faccessTier, "\"", "");
					}
					if (proObj.has("accessTierChangeTime")) {
						faccessTierChangeTime = proObj.get("accessTierChangeTime") == null? "-": proObj.get("accessTierChangeTime").toString();
						faccessTierChangeTime = replace(faccessTierChangeTime, "\"", "");
					}
					if (proObj.has("accessTierStatus")) {
						faccessTierStatus = proObj.get("accessTierStatus") == null? "-": proObj.get("accessTierStatus").toString();
						faccessTierStatus = replace(faccessTierStatus, "\"", "");
					}
					if (proObj.has("deleted")) {
						fdeleted = proObj.get("deleted") == null? "-" : proObj.get("deleted").toString();
						fdeleted = replace(fdeleted, "\"", "");
					}
					if (proObj.has("deletedTime")) {
						fdeletedtime = proObj.get("deletedTime") == null? "-": proObj.get("deletedTime").toString();
						fdeletedtime = replace(fdeletedtime, "\"", "");
					}
					if (proObj.has("enabledProtocols")) {
						fenabledprotocols = proObj.get("enabledProtocols") == null? "-": proObj.get("enabledProtocols").toString();
						fenabledprotocols = replace(fenabledprotocols, "\"", "");
					}
					if (proObj.has("lastModifiedTime")) {
						fLastModifiedValue = proObj.get("lastModifiedTime") == null? "-": proObj.get("lastModifiedTime").toString();
						fLastModifiedValue = replace(fLastModifiedValue, "\"", "");
					}
					if (proObj.has("leaseDuration")) {
						leaseDuration = proObj.get("leaseDuration") == null? "-": proObj.get("leaseDuration").toString();
						leaseDuration = replace(leaseDuration, "\"", "");
					}
					if (proObj.has("leaseState")) {
						leaseState = proObj.get("leaseState") == null? "-": proObj.get("leaseState").toString();
						leaseState = replace(leaseState, "\"", "");
					}
					if (proObj.has("leaseStatus")) {
						leaseStatus = proObj.get("leaseStatus") == null? "-": proObj.get("leaseStatus").toString();
						leaseStatus = replace(leaseStatus, "\"", "");
					}
					if (proObj.has("metadata")) {
						fMetadataValue = proObj.get("metadata") == null? "-": proObj.get("metadata").toString();
						fMetadataValue = replace(fMetadataValue, "\"", "");
					}
					if (proObj.has("remainingRetentionDays")) {
						fRemainingRetentionDays = proObj.get("remainingRetentionDays") == null? "-": proObj.get("remainingRetentionDays").toString();
						fRemainingRetentionDays = replace(fRemainingRetentionDays, "\"", "");
					}
					if (proObj.has("rootSquash")) {
						frootsquash = proObj.get("rootSquash") == null? "-": proObj.get("rootSquash").toString();
						frootsquash = replace(frootsquash, "\"", "");
					}
					if (proObj.has("shareQuota")) {
						shareQuota = proObj.get("shareQuota") == null? "-": proObj.get("shareQuota").toString();
						shareQuota = replace(shareQuota, "\"", "");
					}
					if (proObj.has("shareUsageBytes")) {
						shareUsageBytes = proObj.get("shareUsageBytes") == null? "-": proObj.get("shareUsageBytes").toString();
						shareUsageBytes = replace(shareUsageBytes, "\"", "");
					}
					if (proObj.has("snapshotTime")) {
						snapshotTime = proObj.get("snapshotTime") == null? "-": proObj.get("snapshotTime").toString();
						snapshotTime = replace(snapshotTime, "\"", "");
					}
					if (proObj.has("version")) {
						fVersion = proObj.get("version") == null? "-": proObj.get("version").toString();
						fVersion = replace(fVersion, "\"", "");
					}
				}

					// Record layout: five leading "-5.0" placeholders, then the share name and its
					// descriptive properties separated by "~!~", then trailing "-5.0"
					// placeholders.
					String fShareRec = "-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~" + fname + "~!~"
							+ fdeleted + "~!~"
							+ fdeletedtime + "~!~" + flastModifiedtime + "~!~" + leaseDuration + "~!~" + leaseState + "~!~"
							+ leaseStatus + "~!~" + fMetadata + "~!~" + faccessTier + "~!~" + faccessTierStatus + "~!~" + fenabledprotocols + "~!~" + frootsquash + "~!~" + shareQuota + "~!~" + shareUsageBytes
							+ "~!~" + snapshotTime
							+ "~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0";

					fileShareDDList.add(fShareRec);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileShareDDList;
	}

	/**
	 * Turns a blob container listing into one "~!~" record per container. Like parseFilShareOut,
	 * it returns null when there is nothing to read.
	 */
	private ArrayList parseBlobOut(String blobData) {
		ArrayList blobDDList = new ArrayList();
		try {
			JsonObject jObj = getParsedJsonObject(blobData);
			if(jObj == null)
				return null;

			if (jObj.has("value") == false)
				return null;

			JsonArray jsonArr = (JsonArray) jObj.get("value");

			if (jsonArr == null || jsonArr.size() == 0) {
				return null;
			}

			int jsonSize = jsonArr.size();
			for (int j = 0; j < jsonSize; j++) {
				JsonObject parentObj = null;
				parentObj = (JsonObject) jsonArr.get(j);
				if (parentObj == null || parentObj.has("id") == false) {
					continue;
				}
				String fbname = "";
				String bfdltEncryptionScope = "";
				String bfdeleted = "";
				String bfdeletedTime = "";
				String hasImmutabilityPolicy = "";
				String hasLegalHold = "";
				String lastModifiedTime = "";
				String  leaseDuration = "";
				String  leaseState = "";
				String leaseStatus = "";
				String flegalHold = "";
				String fpublicAccess = "";
				String emptyField = "";
				String fversion = "";
				String frdmntntnDays = "";

				if (parentObj.has("name")) {
					fbname = parentObj.get("name").toString();
					fbname = replace(fbname, "\"", "");
				}

				if (parentObj.has("properties")) {
					JsonObject proObj = parentObj.get("properties")
							.getAsJsonObject();
					if (proObj.has("defaultEncryptionScope")) {
						bfdltEncryptionScope = proObj.get("defaultEncryptionScope") == null? "-": proObj.get("defaultEncryptionScope").toString();
						bfdltEncryptionScope = replace(bfdltEncryptionScope, "\"", "");
					}
					if (proObj.has("deleted")) {
						bfdeleted = proObj.get("deleted") == null? "-": proObj.get("deleted").toString();
						bfdeleted = replace(bfdeleted, "\"", "");
					}
					if (proObj.has("deletedTime")) {
						bfdeletedTime = proObj.get("deletedTime") == null? "-": proObj.get("deletedTime").toString();
						bfdeletedTime = replace(bfdeletedTime, "\"", "");
					}
					if (proObj.has("hasImmutabilityPolicy")) {
						hasImmutabilityPolicy = proObj.get("hasImmutabilityPolicy") == null? "-": proObj.get("hasImmutabilityPolicy").toString();
						hasImmutabilityPolicy = replace(hasImmutabilityPolicy, "\"", "");
					}
					if (proObj.has("hasLegalHold")) {
						hasLegalHold = proObj.get("hasLegalHold") == null? "-": proObj.get("hasLegalHold").toString();
						hasLegalHold = replace(hasLegalHold, "\"", "");
					}
					if (proObj.has("lastModifiedTime")) {
						lastModifiedTime = proObj.get("lastModifiedTime") == null? "-": proObj.get("lastModifiedTime").toString();
						lastModifiedTime = replace(lastModifiedTime, "\"", "");
					}
					if (proObj.has("leaseDuration")) {
						leaseDuration = proObj.get("leaseDuration") == null? "-": proObj.get("leaseDuration").toString();
						leaseDuration = replace(leaseDuration, "\"", "");
					}
					if (proObj.has("leaseState")) {
						leaseState = proObj.get("leaseState") == null? "-": proObj.get("leaseState").toString();
						leaseState = replace(leaseState, "\"", "");
					}
					if (proObj.has("leaseStatus")) {
						leaseStatus = proObj.get("leaseStatus") == null? "-": proObj.get("leaseStatus").toString();
						leaseStatus = replace(leaseStatus, "\"", "");
					}
					if (proObj.has("legalHold")) {
						flegalHold = proObj.get("legalHold") == null? "-": proObj.get("legalHold").toString();
						flegalHold = replace(flegalHold, "\"", "");
					}
					if (proObj.has("remainingRetentionDays")) {
						frdmntntnDays = proObj.get("remainingRetentionDays") == null? "-": proObj.get("remainingRetentionDays").toString();
						frdmntntnDays = replace(frdmntntnDays, "\"", "");
					}
					if (proObj.has("publicAccess")) {
						fpublicAccess = proObj.get("publicAccess") == null? "-": proObj.get("publicAccess").toString();
						fpublicAccess = replace(fpublicAccess, "\"", "");
					}
					if (proObj.has("version")) {
						fversion = proObj.get("version") == null? "-": proObj.get("version").toString();
						fversion = replace(fversion, "\"", "");
					}
				}

					// Layout: five "-5.0" placeholders, the name, then deleted, deletedTime,
					// lastModifiedTime and lease fields, an always-empty field, a block of "-5.0"
					// placeholders, then encryption scope, immutability, legal hold, public access
					// and version.
					String fShareRec = "-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~" + fbname + "~!~" + bfdeleted + "~!~" + bfdeletedTime
							+ "~!~" + lastModifiedTime + "~!~" + leaseDuration + "~!~" + leaseState
							+ "~!~" + leaseStatus + "~!~" + emptyField
							+ "~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~" + bfdltEncryptionScope + "~!~"
							+ hasImmutabilityPolicy + "~!~" + hasLegalHold + "~!~" + flegalHold + "~!~" + fpublicAccess + "~!~" + fversion;

					blobDDList.add(fShareRec);
				}
				
				
		} catch (Exception e) {
			e.printStackTrace();
		}
		return blobDDList;
	}

	/**
	 * Turns a queue listing into one record per queue, holding the name and its metadata text.
	 * Unlike the file and blob parsers, it returns an empty list rather than null when there is
	 * nothing to read.
	 */
	private ArrayList parseQueueOut(String qData) {
		ArrayList qDDList = new ArrayList();
		try {
			JsonObject jObj = getParsedJsonObject(qData);
			if(jObj == null)
				return qDDList;

			if (jObj.has("value") == false)
				return qDDList;

			JsonArray jsonArr = (JsonArray) jObj.get("value");

			if (jsonArr == null || jsonArr.size() == 0) {
				if (isDebugOn) {
					System.out
							.println("["
									+ entity
									+ "] parseJsonOut(-) jsonArr object is null. So return empty list");
				}
				return qDDList;
			}

			int jsonSize = jsonArr.size();
			for (int j = 0; j < jsonSize; j++) {
				JsonObject parentObj = null;
				parentObj = (JsonObject) jsonArr.get(j);

				if (parentObj == null || parentObj.has("id") == false) {
					continue;
				}
				String fqName = "";
				String fMetadata = "";

				if (parentObj.has("name")) {
					fqName = parentObj.get("name").toString();
					fqName = replace(fqName, "\"", "");
				}
				if (parentObj.has("properties")) {
					JsonObject proObj = parentObj.get("properties")
							.getAsJsonObject();
					if (proObj.has("metadata")) {
						JsonObject ccObj = null;
						ccObj = (JsonObject) proObj.get("metadata");
						if (ccObj == null) {
							fMetadata = "-";
						}
						// Joins the metadata pairs as "key:value" separated by commas. Values come
						// from JsonElement.toString, so {"env":"prod"} becomes env:"prod" with the
						// quotes kept.
						Set<Map.Entry<String, JsonElement>> ccSet = ccObj.entrySet();
						for (Map.Entry<String, JsonElement> em : ccSet) {

							if (fMetadata.length() == 0) {
								fMetadata = em.getKey() + ":"
										+ em.getValue();
							} else {
								fMetadata += ","
										+ em.getKey() + ":"
										+ em.getValue();
							}
						}
					}
				}

				// Layout: five "-5.0" placeholders, the queue name, the metadata text, then a run
				// of "-5.0" placeholders.
				String fShareRec = "-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~" + fqName + "~!~" + fMetadata
							+ "~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0";
					qDDList.add(fShareRec);
				}
		}catch(

	Exception e)
	{
		e.printStackTrace();
	}
	return qDDList;
}

	/**
	 * Turns a table listing into one record per table that carries only the table name. It returns
	 * an empty list when there is no JSON object, no "value" member or an empty array.
	 */
	private ArrayList parseTableOut(String tableData) {
		ArrayList tableDDList = new ArrayList();
		try {
			JsonObject jObj = getParsedJsonObject(tableData);
			if(jObj == null)
				return tableDDList;

			if (jObj.has("value") == false)
				return tableDDList;

			JsonArray jsonArr = (JsonArray) jObj.get("value");

			if (jsonArr == null || jsonArr.size() == 0) {
				if (isDebugOn) {
					System.out
							.println("["
									+ entity
									+ "] parseJsonOut(-) jsonArr object is null. So return empty list");
				}
				return tableDDList;
			}

			int jsonSize = jsonArr.size();
			for (int j = 0; j < jsonSize; j++) {
				JsonObject parentObj = null;
				parentObj = (JsonObject) jsonArr.get(j);

				if (parentObj == null || parentObj.has("id") == false) {
					continue;
				}
				String foks = "";

				if (parentObj.has("name")) {
					foks = parentObj.get("name").toString();
					foks = replace(foks, "\"", "");
				}

					// Layout: five "-5.0" placeholders, the table name, then a run of "-5.0"
					// placeholders.
					String fShareRec = "-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~" + foks
							+ "~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0";

					tableDDList.add(fShareRec);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tableDDList;
	}

	/**
	 * Reads the five traffic metrics plus Availability into a six-entry list, with the last data
	 * point winning. It returns null when there is no JSON object, no "value" member or an empty
	 * array.
	 */
	private ArrayList parseJson3(String filQout) {
		ArrayList storageMetricList = new ArrayList();
		try {
			JsonObject jObj = getParsedJsonObject(filQout);
			if(jObj == null)
				return null;

			if (jObj.has("value") == false)
				return null;

			JsonArray jsonArr = (JsonArray) jObj.get("value");

			if (jsonArr == null || jsonArr.size() == 0) {
				return null;
			}

			int sizeMetric = jsonArr.size();
			String totalTransactions = "0.0";
			String totalIngress = "0.0";
			String totalEgress = "0.0";
			String AvgSuccessSrvrLatency = "0.0";
			String AvgSuccessE2ELatency = "0.0";
			// Availability defaults to "0.0" here, and any average is taken without the
			// non-negative check that getParsedOutput applies.
			String percentAvailability = "0.0";

			for (int m = 0; m < sizeMetric; m++) {
				JsonObject metricObj = null;
				metricObj = (JsonObject) jsonArr.get(m);

				JsonElement timeSeriesEle = null;
				if (metricObj.has("name")) {
					timeSeriesEle = metricObj.get("name");
				}
				if (timeSeriesEle == null)
					continue;
				JsonObject nameObj = timeSeriesEle.getAsJsonObject();
				if (nameObj == null)
					continue;

				String perfMetric = "";
				if (nameObj.has("value")) {
					perfMetric = nameObj.get("value").toString();
					perfMetric = replace(perfMetric, "\"", "");
				}

				JsonArray dataDDArr = null;
				if (metricObj.has("data")) {
					dataDDArr = (JsonArray) metricObj.get("data");
				}
				if (dataDDArr == null || dataDDArr.size() == 0) {
					continue;
				}
				int dataDDSize = dataDDArr.size();
				for (int ddz = 0; ddz < dataDDSize; ddz++) {
					JsonObject dataDDObj = null;
					dataDDObj = (JsonObject) dataDDArr.get(ddz);
					if (dataDDObj == null)
						continue;
					String timeVal = "";
					String total = "";
					String avg = "";
					String min = "";
					String max = "";
					String count = "";
					if (dataDDObj.has("total")) {
						total = dataDDObj.get("total").toString();
						total = replace(total, "\"", "");
					} else {
						total = "0.0";
					}
					if (dataDDObj.has("average")) {
						avg = dataDDObj.get("average").toString();
						avg = replace(avg, "\"", "");
					} else {
						avg = "0.0";
					}

					if (perfMetric.equalsIgnoreCase("Transactions"))
						totalTransactions = total;
					else if (perfMetric.equalsIgnoreCase("Ingress"))
						totalIngress = total;
					else if (perfMetric.equalsIgnoreCase("Egress"))
						totalEgress = total;
					else if (perfMetric
							.equalsIgnoreCase("SuccessServerLatency"))
						AvgSuccessSrvrLatency = avg;
					else if (perfMetric
							.equalsIgnoreCase("SuccessE2ELatency"))
						AvgSuccessE2ELatency = avg;
					else if (perfMetric
							.equalsIgnoreCase("Availability"))
						percentAvailability = avg;
				}
			}
			// Fixed order: transactions, ingress, egress, server latency, end-to-end latency,
			// availability.
			storageMetricList.add(totalTransactions);
			storageMetricList.add(totalIngress);
			storageMetricList.add(totalEgress);
			storageMetricList.add(AvgSuccessSrvrLatency);
			storageMetricList.add(AvgSuccessE2ELatency);
			storageMetricList.add(percentAvailability);
		} catch (Exception e) {
			e.printStackTrace();
			// Besides printing the trace, this writes it to the error file. The list returned may
			// then be partly filled or empty.
			String valueAsString = EgInstallInfo
					.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", valueAsString);
		}
		if (isDebugOn)
			System.out.println("[" + entity + "]storageMetricList-->"
					+ storageMetricList);
		return storageMetricList;
	}

	/**
	 * This method is used to extract the storage account data from a given JSON string.
	 * 
	 * @param resultString
	 * @return
	 */
	private ArrayList parseJsonOut(final String resultString) {
		// Returns one nine-field "~!~" record per storage account. The positions must stay in the
		// order that computeMeasures reads with indexes 0 to 8.
		ArrayList list = new ArrayList();
		try {
			JsonObject jObj = getParsedJsonObject(resultString);
			if(jObj==null)
				return list;
			if (jObj.has("value") == false)
				return list;
			JsonArray jsonArr = (JsonArray) jObj.get("value");

			if (jsonArr == null || jsonArr.size() == 0) {
				if (isDebugOn) {
					System.out
							.println("["
									+ entity
									+ "] parseJsonOut(-) jsonArr object is null. So return empty list");
				}
				return list;
			}
			int jsonSize = jsonArr.size();

			for (int j = 0; j < jsonSize; j++) {
				JsonObject parentObj = null;
				parentObj = (JsonObject) jsonArr.get(j);
				if (parentObj == null || parentObj.has("id") == false)
					continue;

				String stName = "";
				String provisioningState = "";
				String location = "";
				String creationTime = "";
				String statusOfPrimary = "";
				String statusOfSecondary = "";
				String skuName = "";
				String tier = "";
				String kind = "";

				if (parentObj.has("name")) {
					stName = parentObj.get("name").toString();
					stName = replace(stName, "\"", "");
				}
				// Accounts without a name are dropped, since the name is needed both for the key
				// and for every sub-resource path.
				if (stName == null || stName.trim().length() == 0)
					continue;
				if (parentObj.has("location")) {
					location = parentObj.get("location").toString();
					location = replace(location, "\"", "");
				}
				if (parentObj.has("sku")) {
					// sku.name and sku.tier are read only when both the object and each member are
					// present; otherwise they stay empty strings.
					JsonObject skuObj = parentObj.get("sku").getAsJsonObject();
					if (skuObj != null) {
						if (skuObj.has("name")) {
							skuName = skuObj.get("name").toString();
							skuName = replace(skuName, "\"", "");
						}
						if (skuObj.has("tier")) {
							tier = skuObj.get("tier").toString();
							tier = replace(tier, "\"", "");
						}
					}
				}
				if (parentObj.has("kind")) {
					kind = parentObj.get("kind").toString();
					kind = replace(kind, "\"", "");
				}
				if (parentObj.has("properties")) {
					JsonObject proObj = parentObj.get("properties")
							.getAsJsonObject();
					if (proObj.has("provisioningState")) {
						provisioningState = proObj.get("provisioningState")
								.toString();
						provisioningState = replace(provisioningState, "\"", "");
					}
					if (proObj.has("creationTime")) {
						creationTime = proObj.get("creationTime").toString();
						creationTime = replace(creationTime, "\"", "");
					}

					if (proObj.has("statusOfPrimary")) {
						statusOfPrimary = proObj.get("statusOfPrimary")
								.toString();
						statusOfPrimary = replace(statusOfPrimary, "\"", "");
					}
					// A blank primary status becomes "unavailable", which computeMeasures maps to
					// 0. When "properties" is missing, this line never runs and the status stays
					// blank, which also maps to 0.
					if (statusOfPrimary == null
							|| statusOfPrimary.trim().length() == 0)
						statusOfPrimary = "unavailable";

					if (proObj.has("statusOfSecondary")) {
						statusOfSecondary = proObj.get("statusOfSecondary")
								.toString();
						statusOfSecondary = replace(statusOfSecondary, "\"", "");
					}
					// A blank secondary status stays empty, and computeMeasures maps it to -5.
					if (statusOfSecondary == null
							|| statusOfSecondary.trim().length() == 0) {
						statusOfSecondary = "";
					}
					// Drops the fractional seconds and reformats. A value shaped like
					// yyyy-MM-ddTHH:mm:ss.fffffffZ becomes MM/dd/yyyy HH:mm:ss. Both formats use
					// the JVM default zone, so the clock digits carry over. A value that cannot be
					// parsed throws, ending the loop with only the accounts added so far.
					if (creationTime != null
							&& creationTime.trim().length() > 0) {
						creationTime = creationTime.trim();
						if (creationTime.indexOf(".") > -1) {
							creationTime = creationTime.substring(0,
									creationTime.indexOf("."));
						}
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ss");
						Date d1 = sdf.parse(creationTime);
						sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
						creationTime = sdf.format(d1);
						if (isDebugOn)
							System.out
									.println("[AzrStorageTest] readable format creationTime --->"
											+ creationTime);
					}
				}

				// The fields are joined with "~!~" in the order that computeMeasures splits them
				// with myTokenizer.
				String strLine = stName + "~!~" + provisioningState
						+ "~!~" + location + "~!~" + skuName + "~!~" + tier
						+ "~!~" + kind + "~!~" + creationTime + "~!~"
						+ statusOfPrimary + "~!~" + statusOfSecondary;
				list.add(strLine);
			}

		} catch (Exception e) {
			if (isDebugOn)
				System.out.println("[" + entity + "] parseJsonOut(-) "
						+ "Exception occured " + e);

			String valueAsString = EgInstallInfo
					.getStackTraceAsString(e);
			// Logs the trace text to the error file. The accounts parsed before the failure are
			// still returned.
			logToErrorFile("ERROR", entity, valueAsString);
		}

		if (isDebugOn)
			System.out
					.println("[" + entity + "] parseJsonOut(-) list: " + list);

		return list;
	}

	/**
	 * Builds an encoded UsedCapacity filter with an hourly grain for the window from 2 hours to 1
	 * hour before now, in UTC. It returns "" when encoding fails.
	 */
	private static String getUsedCapacityFilter() {
		String filter = "";
		try {
			Date d1 = new Date();
			TimeZone tz = TimeZone.getTimeZone("UTC");
			SimpleDateFormat f = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			f.setTimeZone(tz);

			String END_TIME = "";
			String START_TIME = "";

			Calendar c2 = Calendar.getInstance(tz);
			c2.add(Calendar.HOUR, -1);
			END_TIME = f.format(c2.getTime());

			Calendar c1 = Calendar.getInstance(tz);
			c1.add(Calendar.HOUR, -2);
			START_TIME = f.format(c1.getTime());

			String command = "(name.value eq 'UsedCapacity')" + " and "
					+ "(aggregationType eq 'Average' or aggregationType eq 'Total' " + ")"
					+ " and timeGrain eq duration'PT1H'"
					+ " and startTime eq " + START_TIME + " and endTime eq "
					+ END_TIME;

			String encodeQ = "";
			encodeQ = URLEncoder.encode(command, "UTF-8");
			filter = encodeQ;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return filter;
	}

	/**
	 * Builds the encoded metrics filter: the selector, an aggregation clause for Average or Total,
	 * the timeGrain duration, and a window whose end is now plus hr units and whose start is now
	 * plus hr1 units, in UTC. For example, MINUTE with -2 and -4 at 10:00 gives 09:56 to 09:58. It
	 * returns "" on failure.
	 */
	private static String getFilter(String data,String duration, String unit, int hr, int hr1) {
		String filter = "";
		try {
			// Calendar field to shift; stays 0 for unknown units
			int calField = 0;
			if (unit.equalsIgnoreCase("MINUTE")) {
				calField = Calendar.MINUTE;
			} else if (unit.equalsIgnoreCase("HOUR")) {
				calField = Calendar.HOUR;
			}
			Date d1 = new Date();
			TimeZone tz = TimeZone.getTimeZone("UTC");
			SimpleDateFormat f = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			f.setTimeZone(tz);

			String END_TIME = "";
			String START_TIME = "";

			Calendar c2 = Calendar.getInstance(tz);
			// Both offsets are added to the current time, so hr1 must be the more negative of the
			// two for startTime to come before endTime.
			c2.add(calField, hr);
			END_TIME = f.format(c2.getTime());

			Calendar c1 = Calendar.getInstance(tz);
			c1.add(calField, hr1);
			START_TIME = f.format(c1.getTime());

			// The plain form reads like "(name.value eq 'Availability') and (aggregationType eq
			// 'Average' or aggregationType eq 'Total' ) and timeGrain eq duration'PT1M' and
			// startTime eq ... and endTime eq ...".
			String command = data + " and "
					+ "(aggregationType eq 'Average' or aggregationType eq 'Total' " + ")"
					+ " and timeGrain eq duration" + "'" + duration + "'"
					+ " and startTime eq " + START_TIME + " and endTime eq "
					+ END_TIME;

			String encodeQ = "";
			// URLEncoder turns spaces into "+", quotes into "%27" and parentheses into "%28" and
			// "%29", so the whole filter travels as one query parameter value.
			encodeQ = URLEncoder.encode(command, "UTF-8");
			filter = encodeQ;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return filter;
	}

	/**
	 * Parses metric text into a double and never throws. Null or blank input gives -5.0. "12.5"
	 * gives 12.5, and "12,5" fails once, then is retried as "12.5" and gives 12.5. Text with no
	 * comma is retried with '.' replaced by ','; if that also fails, the trace is printed and -5.0
	 * is returned.
	 */
	public double getDoubleValue(String rcvd) {
		double newVal = -5.0;
		if (rcvd == null || rcvd.trim().length() == 0) {
			return newVal;
		}
		try {
			newVal = Double.parseDouble(rcvd);
		} catch (Exception e) {
			if (rcvd.indexOf(",") >= 0) {
				String	newStr = rcvd.replace(',', '.');
				try {
					newVal = Double.parseDouble(newStr);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else {
				String	newStr = rcvd.replace('.', ',');
				try {
					newVal = Double.parseDouble(newStr);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		return newVal;
	}
	/**
	 * Runs one collection pass with the command-line arguments as test info and an empty parameter
	 * table.
	 */
	public static void main(String[] args) {
		new AzrStorageTest(args).computeMeasures(new Hashtable());
	}
}
