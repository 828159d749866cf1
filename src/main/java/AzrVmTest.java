/*
 * Collects one sample for each Azure virtual machine in every subscription and resource group tied
 * to reportingName, and turns it into an ordered list of numeric measures plus a table of disk
 * data for each VM. computeMeasures drives the run: it lists a group's VMs through
 * parseJsonForAvailableVM, reads each VM's instance view through getVmDetails, and pulls platform
 * metrics through getVmPerformanceMetrics, getFilter and parseJson3. When diagnostics are switched
 * on, it also reads guest counters from storage tables through getStorageMetric. State kept across
 * runs includes the VM-size cache, the storage account key table and prevHash, which holds TCP
 * counters for deltas. A value that could not be read is carried as -5, and numeric data moves
 * between methods as strings joined by "~!~".
 */
import com.eg.EgInstallInfo;
import com.eg.EgLangInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.TimeZone;

/**
 * Fetches information of the VMs deployed on an Azure cloud account.
 */

public class AzrVmTest extends AzureARMTestBase {

	/**
	 * Text details for each VM entity, written by getVmDetails as seven "~!~"-joined fields:
	 * private IPs, OS description, size, province, city, SKU name and other sizes. A fresh table
	 * replaces it at the start of each computeMeasures run and in freeTest.
	 */
	public Hashtable vmStatus_dd = new Hashtable();

	/**
	 * VM agent version for each VM entity, taken from the vmAgent block of the instance view.
	 * freeTest clears it in place, while the other two tables are replaced with new objects.
	 */
	public Hashtable vmAgntVrsn_DD = new Hashtable();
	public Hashtable reportDDHash = new Hashtable();
	/**
	 * Name of the storage table whose rows are looked up in StorageMetric_hash under the key
	 * PerformanceMetricTable + "$" + reportingName when diagnostic measures are gathered.
	 */
	public static final String PerformanceMetricTable = "WADMetricsPT1MP10DV2S";
	/**
	 * Last seen TCP connection reset and failure counts for each VM, stored under vmEntity +
	 * ":connection_reset" and vmEntity + ":connection_failure". Nothing in this class clears it,
	 * so the counts survive from run to run and let later samples report a change.
	 */
	public Hashtable prevHash = new Hashtable();
	/**
	 * Stays true until the first diagnostic TCP sample of this object is stored. After that, a VM
	 * is treated as new only when prevHash holds no reset entry for it.
	 */
	boolean isFirst = true;
	/**
	 * Set by the constructor from the Diagnostic_measures parameter. It switches on the
	 * storage-table path and the guest counters at measure indices 16 to 52.
	 */
	private boolean diagMetrics = false;
	/**
	 * Maps a storage account name to its access key. It is filled on demand by listing all storage
	 * accounts of a subscription and is never cleared, so an account found once is not listed
	 * again while this object lives.
	 */
	private Hashtable storgeTable = new Hashtable();
	/**
	 * Time in milliseconds at which each VM's size details were last fetched, keyed by
	 * reportingName:group:vm. getVmDetails reuses the cached details while they are no older than
	 * three measure periods.
	 */
	private Hashtable VMSizetokenTimeHash = new Hashtable();
	/**
	 * Cached size details under the same keys as VMSizetokenTimeHash: six "~!~"-joined fields,
	 * namely cores, memory MB, OS disk MB, resource disk MB, maximum data disks and the other
	 * sizes.
	 */
	private Hashtable VMSizeMeasureHash = new Hashtable();

	/**
	 * Decimal megabyte used to scale the OS and data disk byte-rate and bandwidth metrics.
	 * Network, memory and guest byte values are divided by 1024 * 1024 instead. For example,
	 * 25,000,000 bytes/s becomes 25 here.
	 */
	private static final long MB_IN_BYTES = 1 * 1000 * 1000;

	/**
	 * The int product 1*1000*1000*1000 is 1,000,000,000, which is below the int limit of
	 * 2,147,483,647, so it widens to long without overflow.
	 */
	private static final long GB_IN_BYTES = 1 * 1000 * 1000 * 1000;

	/**
	 * Runs one collection pass from the command line with an empty parameter table, passing args
	 * to the constructor.
	 */
	public static void main(String args[]) {
		AzrVmTest test = new AzrVmTest(args);
		Hashtable mParams = new Hashtable();
		test.computeMeasures(mParams);
	}

	/**
	 * Reads Diagnostic_measures once. After trimming, "true" or "yes" in any case turns on the
	 * diagnostic path; any other value, or a missing one, leaves it off, so " Yes " counts as on.
	 * The same measureCount handed to setMeasureCount is later tested by computeMeasures to decide
	 * how many tail measures it appends.
	 */
	public AzrVmTest(String args[]) {
		super(args);
		super.setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
		String temp = getValueForParam("Diagnostic_measures");
		if (temp != null && temp.length() > 0) {
			temp = temp.trim();
			if (temp.equalsIgnoreCase("true") || temp.equalsIgnoreCase("yes")) {
				diagMetrics = true;
			}
		}

		VMSizetokenTimeHash = new Hashtable();
		VMSizeMeasureHash = new Hashtable();
	}

	/**
	 * Resets the tables filled for each run so the next run starts empty. vmAgntVrsn_DD is cleared
	 * in place, while the other two tables get new objects.
	 */
	@Override
	public void freeTest() {
		vmStatus_dd = new Hashtable();
		reportDDHash = new Hashtable();
		vmAgntVrsn_DD.clear();
	}

	/**
	 * Walks subscription, then resource group, then VM, and for each VM calls addNewMeasure with a
	 * list of 48 values, extended to 53, 62 or 63 as measureCount allows. The disk table for the
	 * VM goes into OSAndDataDiskTableHash. Any exception thrown anywhere in the walk ends the
	 * whole run and is logged with its stack trace, so later subscriptions are skipped.
	 */
	public void computeMeasures(Hashtable mParams) {

		// New tables at the start of each run mean a VM that has disappeared from the account
		// leaves no status or report entry behind from an earlier run.
		vmStatus_dd = new Hashtable();
		reportDDHash = new Hashtable();

		try {

			getAuthendication();

			collectCommonData();

			// Both tables are read only after getAuthendication and collectCommonData have run. If
			// either table is missing or empty, the run ends without any measure.
			if (subscriptionIDTable == null || subscriptionIDTable.size() == 0
					|| subscriptionAndServiceHash == null || subscriptionAndServiceHash.size() == 0) {
				return;
			}

			// The subscription list is keyed by reportingName. Blank ids are skipped and the
			// others are trimmed before they are used in URLs and keys.
			ArrayList subscriptionList = (ArrayList) subscriptionIDTable.get(reportingName);
			if (subscriptionList == null || subscriptionList.size() == 0) {
				return;
			}

			int subIdSize = subscriptionList.size();

			for (int k = 0; k < subIdSize; k++) {

				String SubscriptionID = (String) subscriptionList.get(k);
				if (SubscriptionID != null && SubscriptionID.trim().length() != 0) {

					SubscriptionID = SubscriptionID.trim();

				} else {
					continue;
				}

				// The subscription's disk map is rebuilt on every run, group by group.
				diskHashTable.remove(reportingName + ":" + SubscriptionID);

				// The key is "subscription:reportingName". Its value maps a resource type to
				// resource group names, and only groups listed under
				// Microsoft.Compute/virtualMachines are scanned.
				if (subscriptionAndServiceHash.containsKey(SubscriptionID + ":" + reportingName)) {

					Hashtable hash = (Hashtable) subscriptionAndServiceHash.get(SubscriptionID + ":" + reportingName);

					if (hash != null && hash.size() != 0 && hash.containsKey("Microsoft.Compute/virtualMachines")) {

						ArrayList resGrpList = (ArrayList) hash.get("Microsoft.Compute/virtualMachines");

						if (resGrpList == null || resGrpList.size() == 0) {
							// An empty group list moves straight on to the next subscription, so
							// that subscription also gets no AllDone marker.
							continue;
						}

						int resGrpListSize = resGrpList.size();

						for (int p = 0; p < resGrpListSize; p++) {

							String resGrpName = (String) resGrpList.get(p);
							if (resGrpName != null && resGrpName.trim().length() != 0) {

								resGrpName = resGrpName.trim();

							} else {
								continue;
							}

							// Lists the VMs of one resource group. A blank reply skips the group.
							String result = connectHttpClientAndExecuteCmd("resourcegroups/" + resGrpName
									+ "/providers/Microsoft.Compute/virtualMachines?api-version=2019-03-01",
									SubscriptionID);

							if (result != null && result.trim().length() != 0) {
							} else {
								continue;
							}

							// Besides returning the VM names, this call merges each VM's OS and
							// data disk ids into diskHashTable for this subscription.
							ArrayList tempArray = parseJsonForAvailableVM(result, resGrpName, SubscriptionID);

							if (tempArray != null && tempArray.size() != 0) {

								int vmListSize = tempArray.size();

								for (int vmListpos = 0; vmListpos < vmListSize; vmListpos++) {

									String virtualMahcines = (String) tempArray.get(vmListpos);

									if (virtualMahcines != null && virtualMahcines.trim().length() != 0) {
										virtualMahcines = virtualMahcines.trim();
									} else {
										continue;
									}

									// Every measure starts at -5, meaning not available, and
									// changes only when its source supplies data.
									double vmPowerState_inGrp = -5.0;
									double vmProvisioningState_inGrp = -5.0;
									double vmSize_inGrp = -5.0;
									double numberOfCores_inGrp = -5.0;
									double memoryInMB_inGrp = -5.0;
									double resourceDiskSizeInMB_inGrp = -5.0;
									double osDiskSizeInMB_inGrp = -5.0;
									double maxDataDiskCount_inGrp = -5.0;
									String otherSizeList_inGrp = "";
									double diskIOCount_inGrp = -5.0;

									double vmCpuPercent = -5.0;
									double vmNetworkIn = -5.0;
									double vmNetworkOut = -5.0;
									double vmDiskReadBytes = -5.0;
									double vmDiskWriteBytes = -5.0;
									double vmDiskReadOps = -5.0;
									double vmDiskWriteOps = -5.0;
									double vmCpuCreditsConsumed = -5.0;
									double vmCpuCreditsRemaining = -5.0;
									double vmCachedBandwidthPct = -5.0;
									double vmCachedIopsPct = -5.0;
									double vmUncachedBandwidthPct = -5.0;
									double vmUncachedIopsPct = -5.0;
									String privateIPAddress_inGrp = "";
									String storageType_inGrp = "";
									String location_inGrp = "";
									String subLocation_inGrp = "";
									String subSubLocation_inGrp = "";
									String vmId = "";
									double diagnosticFlag = -5.0;
									double stPctInterruptTime = -5.0;
									double stPctProcessorTime = -5.0;
									double stPctUserTime = -5.0;
									double stPctPrivilegedTime = -5.0;
									double stProcessorFrequency = -5;
									double stProcessorParkingStatus = -5;
									double stProcessPercentProcessorTime = -5;
									double stProcessPageFaults = -5;
									double stProcessThreadCount = -5;
									double stProcessHandleCount = -5;
									double stProcessPrivateBytes = -5;
									double stProcessWorkingSet = -5;
									double stProcessWorkingSetPrivate = -5;
									double stSystemProcesses = -5;
									double stSystemThreads = -5;
									double stContextSwitches = -5;
									double stAvailableMemory = -5;
									double stPctCommittedBytesInUse = -5;
									double stCacheFaults = -5;
									double stPageReads = -5;
									double stPagesPerSec = -5;
									double stPoolPagedBytes = -5;
									double stPoolNonpagedBytes = -5;
									double stCommittedBytes = -5;
									double stPageFaults = -5;
									double stTransitionFaults = -5;
									double stDiskReadBytes = -5;
									double stDiskWriteBytes = -5;
									double stTcpConnectionFailures = -5;
									double stTcpSegmentsSent = -5;
									double stTcpSegmentsRetransmitted = -5;
									double stTcpConnectionsReset = -5;
									double stTcpSegmentsReceived = -5;
									double stTcpConnectionsEstablished = -5;
									double stUptimeMinutes = -5;
									double stIdleTime = -5;
									double stIoWaitTime = -5;
									double stPagesWritten = -5;
									double stNetworkTxErrors = -5;
									double stNetworkRxErrors = -5;
									double stResetDelta = -5;
									double stFailureDelta = -5;
									double vmDiskOpsTotal = -5.0;
									double memoryUsedMb = -5.0;
									double memoryUsedPct = -5.0;

									// Becomes 1 only for sizes starting with Standard_B. For any
									// other size the CPU credit values are forced to -5 before
									// reporting.
									int vmSKUBurstingEnabled = 0;
									// Set to 0 when the agent reports Ready and to 1 for any other
									// display status. It stays -5 when the instance view has no
									// agent status.
									double isAgentReady = -5.0;

									// Entity key is "subscription:group:vm", or "group:vm" when
									// withoutSubscriptionID is set. The same key is used for
									// measures, status details, the agent version, prevHash and
									// the disk table.
									String vmEntity = SubscriptionID + ":" + resGrpName + ":" + virtualMahcines;

									if (withoutSubscriptionID) {
										vmEntity = resGrpName + ":" + virtualMahcines;
									}

									// $expand=instanceView makes the reply carry the status codes
									// and the vmAgent block that getVmDetails parses.
									String result1 = connectHttpClientAndExecuteCmd("resourcegroups/" + resGrpName
											+ "/providers/Microsoft.Compute/virtualmachines/" + virtualMahcines
											+ "?$expand=instanceView&api-version=2019-03-01", SubscriptionID);

									if (result1 != null && result1.trim().length() != 0) {
									} else {
										continue;
									}

									// Produces the 19-entry detail list and, as a side effect,
									// stores the text details for this entity in vmStatus_dd.
									ArrayList aList = getVmDetails(result1.trim(), resGrpName, SubscriptionID, vmEntity);

									if (isDebugOn) {
										System.out.println("vmDetailList ---> " + aList);
									}

									// getVmDetails returns either null or a list of 19 entries, so
									// every list it builds passes this check, and indices up to 18
									// are read below.
									if (aList != null && aList.size() >= 15) {
									} else {
										continue;
									}

									// Power text is the part after "PowerState/" in the status
									// code. It maps to 1 for provisioning succeeded, 2 running, 3
									// updating, 4 starting, 5 deallocating, 6 deallocated, 7
									// stopped and 8 anything else. An empty text keeps -5, and
									// only 2 unlocks the performance measures further down.
									String vmPowerState = (String) aList.get(0);
									if (vmPowerState != null && vmPowerState.trim().length() > 0) {
										vmPowerState = vmPowerState.trim();
										if (vmPowerState.equalsIgnoreCase("provisioning succeeded")) {
											vmPowerState_inGrp = 1;
										} else if (vmPowerState.equalsIgnoreCase("running")) {
											vmPowerState_inGrp = 2;
										} else if (vmPowerState.equalsIgnoreCase("updating")) {
											vmPowerState_inGrp = 3;
										} else if (vmPowerState.equalsIgnoreCase("starting")) {
											vmPowerState_inGrp = 4;
										} else if (vmPowerState.equalsIgnoreCase("deallocating")) {
											vmPowerState_inGrp = 5;
										} else if (vmPowerState.equalsIgnoreCase("deallocated")) {
											vmPowerState_inGrp = 6;
										} else if (vmPowerState.equalsIgnoreCase("stopped")) {
											vmPowerState_inGrp = 7;
										} else {
											vmPowerState_inGrp = 8;
										}
									}

									// Maps succeeded to 1, updating to 2, creating to 3, deleting
									// to 4, migrating to 5 and failed to 6. Unlike power state, an
									// unknown text keeps -5 rather than getting a catch-all code.
									String vmProvisioningState = (String) aList.get(1);
									if (vmProvisioningState != null && vmProvisioningState.trim().length() > 0) {
										vmProvisioningState = vmProvisioningState.trim();
										if (vmProvisioningState.equalsIgnoreCase("succeeded")) {
											vmProvisioningState_inGrp = 1;
										} else if (vmProvisioningState.equalsIgnoreCase("updating")) {
											vmProvisioningState_inGrp = 2;
										} else if (vmProvisioningState.equalsIgnoreCase("creating")) {
											vmProvisioningState_inGrp = 3;
										} else if (vmProvisioningState.equalsIgnoreCase("deleting")) {
											vmProvisioningState_inGrp = 4;
										} else if (vmProvisioningState.equalsIgnoreCase("migrating")) {
											vmProvisioningState_inGrp = 5;
										} else if (vmProvisioningState.equalsIgnoreCase("failed")) {
											vmProvisioningState_inGrp = 6;
										}
									}

									String storageAccount_inGrp = "";

									// The size name decides whether CPU credits are meaningful.
									// For example, Standard_B2s keeps its credit values, while
									// Standard_D4s_v3 has them replaced with -5.
									String vmSize = (String) aList.get(2);
									if (vmSize != null && vmSize.trim().length() > 0) {
										if (vmSize.trim().startsWith("Standard_B")) {
											vmSKUBurstingEnabled = 1;
										}
									}

									String numCores = (String) aList.get(3);
									if (numCores != null && numCores.trim().length() > 0) {
										numberOfCores_inGrp = EgLangInfo.getDoubleValue(numCores);
									}

									String memoryInMB = (String) aList.get(4);
									if (memoryInMB != null && memoryInMB.trim().length() > 0) {
										memoryInMB_inGrp = EgLangInfo.getDoubleValue(memoryInMB);
									}
									if (memoryInMB_inGrp > 0) {
										memoryInMB_inGrp = (memoryInMB_inGrp / 1024.0d);
									}

									// OS disk MB becomes GB the same way, so 1047552 becomes 1023.
									// Zero and the -5 default are left unscaled because of the > 0
									// test.
									String osDiskSizeInMB = (String) aList.get(5);
									if (osDiskSizeInMB != null && osDiskSizeInMB.trim().length() > 0) {
										osDiskSizeInMB_inGrp = EgLangInfo.getDoubleValue(osDiskSizeInMB);
									}
									if (osDiskSizeInMB_inGrp > 0) {
										osDiskSizeInMB_inGrp = (osDiskSizeInMB_inGrp / 1024.0d);
									}

									String resourceDiskSizeInMB = (String) aList.get(6);
									if (resourceDiskSizeInMB != null && resourceDiskSizeInMB.trim().length() > 0) {
										resourceDiskSizeInMB_inGrp = EgLangInfo.getDoubleValue(resourceDiskSizeInMB);
									}
									if (resourceDiskSizeInMB_inGrp > 0) {
										resourceDiskSizeInMB_inGrp = (resourceDiskSizeInMB_inGrp / 1024.0d);
									}

									// Maximum data disk count is reported as read, with no
									// scaling.
									String maxDataDiskCount = (String) aList.get(7);
									if (maxDataDiskCount != null && maxDataDiskCount.trim().length() > 0) {
										maxDataDiskCount_inGrp = EgLangInfo.getDoubleValue(maxDataDiskCount);
									}

									// Indices 8 to 13 of the detail list hold, in order, the
									// other-sizes string, the OS description, private IPs,
									// province, city and SKU name. They are read here under these
									// local names.
									String storageType = (String) aList.get(8);

									String storageAccType = (String) aList.get(9);

									String privateIps = (String) aList.get(10);

									String province = (String) aList.get(11);

									String city = (String) aList.get(12);

									String tempCity = (String) aList.get(13);

									// The VM's full resource id. It is tried first as the
									// partition key when diagnostic rows are looked up.
									vmId = (String) aList.get(14);

									// Becomes 1 when getVmDetails found a VMDiagnosticsSettings
									// resource and 0 when the flag is empty; any other non-empty
									// text leaves -5.
									String temp = (String) aList.get(15);

									if (temp != null && temp.trim().length() > 0) {
										if (temp.equalsIgnoreCase("true")) {
											diagnosticFlag = 1;
										}
									} else {
										diagnosticFlag = 0;
									}

									// Storage account named in the diagnostics extension settings.
									// An empty name skips the whole diagnostic path for this VM.
									String storageName = (String) aList.get(16);
									// Data disk entries, each "caching:diskId", stored as the
									// first element of the disk table for this VM.
									ArrayList HDDTypeList = (ArrayList) aList.get(17);

									// Holds the optional keys displayStatus and vmAgentVersion,
									// taken from the instance view's vmAgent block.
									HashMap map = (HashMap) aList.get(18);

									if (map != null) {
										if (map.get("displayStatus") != null) {
											if (String.valueOf(map.get("displayStatus"))
													.equalsIgnoreCase("Ready")) {
												isAgentReady = 0.0d;
											} else {
												isAgentReady = 1.0d;
											}
										}
										if (map.get("vmAgentVersion") != null) {

											vmAgntVrsn_DD.put(vmEntity, map.get("vmAgentVersion").toString());
										}
									}

									// Stays empty unless platform metrics arrive, so the disk
									// table for a VM that is not running has an empty second
									// element.
									ArrayList tempOSAndDataDIskTableList = new ArrayList();

									// Platform metrics are fetched only for a VM whose power text
									// is "running" and whose provisioning text is "succeeded", in
									// any case. Every other VM skips the metric queries.
									if (vmPowerState.equalsIgnoreCase("running")
											&& vmProvisioningState.equalsIgnoreCase("succeeded")) {

										String vmMetricValue = getVmPerformanceMetrics(virtualMahcines, SubscriptionID,
												resGrpName);

										// A null or empty metric string is turned into "", which
										// myTokenizer returns as an empty list, so the size check
										// below leaves every platform value at -5.
										if (vmMetricValue != null && vmMetricValue.length() > 0) {
										} else {
											vmMetricValue = "";
										}

										ArrayList vmMetricList = myTokenizer(vmMetricValue, "~!~");

										// When parseJson3 succeeds, its string always has 43
										// fields, so indices up to 42 exist whenever this check
										// passes.
										if (vmMetricList != null && vmMetricList.size() >= 13) {

											// Percentage CPU is the average over the queried
											// window and needs no scaling.
											String temPercentCpu = (String) vmMetricList.get(0);
											vmCpuPercent = EgLangInfo.getDoubleValue(temPercentCpu);

											// Network and disk byte metrics are totals in bytes.
											// Dividing by 1024 * 1024 gives MB, so 5242880 becomes
											// 5.
											String tempNetworkIn = (String) vmMetricList.get(1);
											vmNetworkIn = EgLangInfo.getDoubleValue(tempNetworkIn);
											if (vmNetworkIn > 0) {
												vmNetworkIn = vmNetworkIn / (1024.0d * 1024.0d);
											}

											String tempNetworkOut = (String) vmMetricList.get(2);

											vmNetworkOut = EgLangInfo.getDoubleValue(tempNetworkOut);

											if (vmNetworkOut > 0) {
												vmNetworkOut = vmNetworkOut / (1024.0d * 1024.0d);
											}

											String tempDiskReadBytes = (String) vmMetricList.get(3);

											vmDiskReadBytes = EgLangInfo.getDoubleValue(tempDiskReadBytes);
											if (vmDiskReadBytes > 0) {
												vmDiskReadBytes = vmDiskReadBytes / (1024.0d * 1024.0d);
											}

											String tempDiskWriteBytes = (String) vmMetricList.get(4);

											vmDiskWriteBytes = EgLangInfo.getDoubleValue(tempDiskWriteBytes);
											if (vmDiskWriteBytes > 0) {
												vmDiskWriteBytes = vmDiskWriteBytes / (1024.0d * 1024.0d);
											}

											String tempDiskReadopts = (String) vmMetricList.get(5);

											vmDiskReadOps = EgLangInfo.getDoubleValue(tempDiskReadopts);

											String tempDiskWriteopts = (String) vmMetricList.get(6);
											vmDiskWriteOps = EgLangInfo.getDoubleValue(tempDiskWriteopts);
											// The total adds only the positive read and write
											// rates and stays -5 when neither is positive. For
											// example, 12.5 and 7.5 give 20, while -5 and 3 give
											// 3.
											if (vmDiskReadOps > 0) {
												if (vmDiskOpsTotal < 0) {
													vmDiskOpsTotal = 0.0d;
												}
												vmDiskOpsTotal = vmDiskOpsTotal + vmDiskReadOps;
											}
											if (vmDiskWriteOps > 0) {
												if (vmDiskOpsTotal < 0) {
													vmDiskOpsTotal = 0.0d;
												}
												vmDiskOpsTotal = vmDiskOpsTotal + vmDiskWriteOps;
											}

											String tempCpuConsumed = (String) vmMetricList.get(7);

											vmCpuCreditsConsumed = EgLangInfo.getDoubleValue(tempCpuConsumed);
											String tempCpuRemaining = (String) vmMetricList.get(8);
											vmCpuCreditsRemaining = EgLangInfo.getDoubleValue(tempCpuRemaining);

											/**
											 * vmCachedBandwidthPct
											 */
											String cachedBandwidthPct = (String) vmMetricList.get(9);
											vmCachedBandwidthPct = EgLangInfo.getDoubleValue(cachedBandwidthPct);

											/**
											 * vmCachedIopsPct
											 */
											String cachedIopsPct = (String) vmMetricList.get(10);

											vmCachedIopsPct = EgLangInfo.getDoubleValue(cachedIopsPct);
											/**
											 * vmUncachedBandwidthPct
											 */
											String uncachedBandwidthPct = (String) vmMetricList.get(11);

											vmUncachedBandwidthPct = EgLangInfo.getDoubleValue(uncachedBandwidthPct);
											/**
											 * vmUncachedIopsPct
											 */
											String uncachedIopsPct = (String) vmMetricList.get(12);

											vmUncachedIopsPct = EgLangInfo.getDoubleValue(uncachedIopsPct);

											// Premium cache hit and miss values are passed through
											// unscaled to disk table indices 14, 15, 30 and 31.
											String premiumDataDiskCacheReadHit = (String) vmMetricList.get(13);
											double dataCacheHit = EgLangInfo.getDoubleValue(premiumDataDiskCacheReadHit);

											String premiumDataDiskCacheReadMiss = (String) vmMetricList.get(14);
											double dataCacheMiss = EgLangInfo.getDoubleValue(premiumDataDiskCacheReadMiss);

											String premiumOSDiskCacheReadHit = (String) vmMetricList.get(15);
											double osCacheHit = EgLangInfo.getDoubleValue(premiumOSDiskCacheReadHit);

											String premiumOSDiskCacheReadMiss = (String) vmMetricList.get(16);
											double osCacheMiss = EgLangInfo.getDoubleValue(premiumOSDiskCacheReadMiss);

											String oSDiskBandwidthConsumedPercentage = (String) vmMetricList.get(17);
											double osDiskBandwidthConsumed = EgLangInfo
													.getDoubleValue(oSDiskBandwidthConsumedPercentage);

											String oSDiskIOPSConsumedPercentage = (String) vmMetricList.get(18);
											double osDiskIOPSConsumed = EgLangInfo
													.getDoubleValue(oSDiskIOPSConsumedPercentage);

											/**
											 * OS
											 */
											String oSDiskMaxBurstBandwidth = (String) vmMetricList.get(19);
											// Burst and target bandwidth and the byte rates for OS
											// and data disks are divided by MB_IN_BYTES, which is
											// decimal. This differs from the 1024-based network
											// scaling above.
											double osDiskMaxBurstBandwidth = EgLangInfo
													.getDoubleValue(oSDiskMaxBurstBandwidth);
											if (osDiskMaxBurstBandwidth > 0) {
												osDiskMaxBurstBandwidth = osDiskMaxBurstBandwidth / MB_IN_BYTES;
											}

											String oSDiskMaxBurstIOPS = (String) vmMetricList.get(20);
											double osDiskMaxBurstIOPS = EgLangInfo.getDoubleValue(oSDiskMaxBurstIOPS);

											String oSDiskQueueDepth = (String) vmMetricList.get(21);
											double osDiskQueueDepth = EgLangInfo.getDoubleValue(oSDiskQueueDepth);

											String oSDiskReadBytesSec = (String) vmMetricList.get(22);
											double osDiskReadBytesSec = EgLangInfo.getDoubleValue(oSDiskReadBytesSec);
											if (osDiskReadBytesSec > 0) {
												osDiskReadBytesSec = osDiskReadBytesSec / MB_IN_BYTES;
											}

											String oSDiskReadOperationsSec = (String) vmMetricList.get(23);
											double osDiskReadOperationsSec = EgLangInfo
													.getDoubleValue(oSDiskReadOperationsSec);

											String oSDiskTargetBandwidth = (String) vmMetricList.get(24);
											double osDiskTargetBandwidth = EgLangInfo
													.getDoubleValue(oSDiskTargetBandwidth);
											if (osDiskTargetBandwidth > 0) {
												osDiskTargetBandwidth = osDiskTargetBandwidth / MB_IN_BYTES;
											}

											String oSDiskTargetIOPS = (String) vmMetricList.get(25);
											double osDiskTargetIOPS = EgLangInfo.getDoubleValue(oSDiskTargetIOPS);

											String oSDiskUsedBurstBPSCreditsPercentage = (String) vmMetricList.get(26);
											double osDiskUsedBurstBPSCreditsPercentage = EgLangInfo
													.getDoubleValue(oSDiskUsedBurstBPSCreditsPercentage);

											String oSDiskUsedBurstIOCreditsPercentage = (String) vmMetricList.get(27);
											double osDiskUsedBurstIOCreditsPercentage = EgLangInfo
													.getDoubleValue(oSDiskUsedBurstIOCreditsPercentage);

											String oSDiskWriteBytesSec = (String) vmMetricList.get(28);
											double osDiskWriteBytesSec = EgLangInfo.getDoubleValue(oSDiskWriteBytesSec);
											if (osDiskWriteBytesSec > 0) {
												osDiskWriteBytesSec = osDiskWriteBytesSec / MB_IN_BYTES;
											}

											String osDiskWriteOperationsSec = (String) vmMetricList.get(29);
											double oSOsDiskWriteOperationsSec = EgLangInfo
													.getDoubleValue(osDiskWriteOperationsSec);

											String dataDiskBandwidthConsumedPercentage = (String) vmMetricList.get(30);
											double dataDiskBandwidthConsumedPercentageValue = EgLangInfo
													.getDoubleValue(dataDiskBandwidthConsumedPercentage);

											String dataDiskIOPSConsumedPercentage = (String) vmMetricList.get(31);
											double dataDiskIOPSConsumedPercentageValue = EgLangInfo
													.getDoubleValue(dataDiskIOPSConsumedPercentage);

											/**
											 * Data
											 */
											String dataDiskMaxBurstBandwidth = (String) vmMetricList.get(32);
											double dataDiskMaxBurstBandwidthValue = EgLangInfo
													.getDoubleValue(dataDiskMaxBurstBandwidth);
											if (dataDiskMaxBurstBandwidthValue > 0) {
												dataDiskMaxBurstBandwidthValue = dataDiskMaxBurstBandwidthValue / MB_IN_BYTES;
											}

											String dataDiskMaxBurstIOPS = (String) vmMetricList.get(33);
											double dataDiskMaxBurstIOPSValue = EgLangInfo.getDoubleValue(dataDiskMaxBurstIOPS);

											String dataDiskQueueDepth = (String) vmMetricList.get(34);
											double dataDiskQueueDepthValue = EgLangInfo.getDoubleValue(dataDiskQueueDepth);

											String dataDiskReadBytesSec = (String) vmMetricList.get(35);
											double dataDiskReadBytesSecValue = EgLangInfo.getDoubleValue(dataDiskReadBytesSec);
											if (dataDiskReadBytesSecValue > 0) {
												dataDiskReadBytesSecValue = dataDiskReadBytesSecValue / MB_IN_BYTES;
											}

											String dataDiskReadOperationsSec = (String) vmMetricList.get(36);
											double dataDiskReadOperationsSecValue = EgLangInfo
													.getDoubleValue(dataDiskReadOperationsSec);

											String dataDiskTargetBandwidth = (String) vmMetricList.get(37);
											double dataDiskTargetBandwidthValue = EgLangInfo
													.getDoubleValue(dataDiskTargetBandwidth);
											if (dataDiskTargetBandwidthValue > 0) {
												dataDiskTargetBandwidthValue = dataDiskTargetBandwidthValue / MB_IN_BYTES;
											}

											String dataDiskTargetIOPS = (String) vmMetricList.get(38);
											double dataDiskTargetIOPSValue = EgLangInfo.getDoubleValue(dataDiskTargetIOPS);

											String dataDiskUsedBurstBPSCreditsPercentage = (String) vmMetricList.get(39);
											double dataDiskUsedBurstBPSCreditsPercentageValue = EgLangInfo
													.getDoubleValue(dataDiskUsedBurstBPSCreditsPercentage);

											String dataDiskUsedBurstIOCreditsPercentage = (String) vmMetricList.get(40);
											double dataDiskUsedBurstIOCreditsPercentageValue = EgLangInfo
													.getDoubleValue(dataDiskUsedBurstIOCreditsPercentage);

											String dataDiskWriteBytesSec = (String) vmMetricList.get(41);
											double dataDiskWriteBytesSecValue = EgLangInfo
													.getDoubleValue(dataDiskWriteBytesSec);
											if (dataDiskWriteBytesSecValue > 0) {
												dataDiskWriteBytesSecValue = dataDiskWriteBytesSecValue / MB_IN_BYTES;
											}

											String dataDiskWriteOperationsSec = (String) vmMetricList.get(42);
											double dataDiskWriteOperationsSecValue = EgLangInfo
													.getDoubleValue(dataDiskWriteOperationsSec);

											// The OS and data operation totals follow the same
											// rule as vmDiskOpsTotal: only positive read and write
											// rates are summed, and the total stays -5 if neither
											// is positive.
											double osDiskOpsTotal = -5d;
											double dataDiskOpsTotal = -5d;

											if (dataDiskReadOperationsSecValue > 0) {

												if (dataDiskOpsTotal < 0) {
													dataDiskOpsTotal = 0.0d;
												}
												dataDiskOpsTotal = dataDiskOpsTotal + dataDiskReadOperationsSecValue;
											}
											if (dataDiskWriteOperationsSecValue > 0) {

												if (dataDiskOpsTotal < 0) {
													dataDiskOpsTotal = 0.0d;
												}
												dataDiskOpsTotal = dataDiskOpsTotal + dataDiskWriteOperationsSecValue;
											}

											if (osDiskReadOperationsSec > 0) {

												if (osDiskOpsTotal < 0) {
													osDiskOpsTotal = 0.0d;
												}
												osDiskOpsTotal = osDiskOpsTotal + osDiskReadOperationsSec;
											}
											if (oSOsDiskWriteOperationsSec > 0) {

												if (osDiskOpsTotal < 0) {
													osDiskOpsTotal = 0.0d;
												}
												osDiskOpsTotal = osDiskOpsTotal + oSOsDiskWriteOperationsSec;
											}

											/**
											 * Disk
											 */

											tempOSAndDataDIskTableList.add(
													new Double(dataDiskBandwidthConsumedPercentageValue)); // 0
											tempOSAndDataDIskTableList.add(new Double(dataDiskIOPSConsumedPercentageValue)); // 1
											tempOSAndDataDIskTableList.add(new Double(dataDiskQueueDepthValue)); // 2
											tempOSAndDataDIskTableList.add(new Double(dataDiskReadBytesSecValue)); // 3
											tempOSAndDataDIskTableList.add(new Double(dataDiskReadOperationsSecValue)); // 4
											tempOSAndDataDIskTableList.add(new Double(dataDiskTargetBandwidthValue)); // 5
											tempOSAndDataDIskTableList.add(new Double(dataDiskTargetIOPSValue)); // 6
											tempOSAndDataDIskTableList.add(new Double(dataDiskUsedBurstBPSCreditsPercentageValue)); // 7
											tempOSAndDataDIskTableList.add(new Double(dataDiskUsedBurstIOCreditsPercentageValue)); // 8
											tempOSAndDataDIskTableList.add(new Double(dataDiskWriteBytesSecValue)); // 9
											tempOSAndDataDIskTableList.add(new Double(dataDiskWriteOperationsSecValue)); // 10
											tempOSAndDataDIskTableList.add(new Double(dataDiskOpsTotal)); // 11
											tempOSAndDataDIskTableList.add(new Double(dataDiskMaxBurstBandwidthValue)); // 12

											tempOSAndDataDIskTableList.add(new Double(dataDiskMaxBurstIOPSValue)); // 13
											tempOSAndDataDIskTableList.add(new Double(dataCacheHit)); // 14
											tempOSAndDataDIskTableList.add(new Double(dataCacheMiss)); // 15

											tempOSAndDataDIskTableList.add(new Double(osDiskBandwidthConsumed)); // 16
											tempOSAndDataDIskTableList.add(new Double(osDiskIOPSConsumed)); // 17
											tempOSAndDataDIskTableList.add(new Double(osDiskMaxBurstBandwidth)); // 18
											tempOSAndDataDIskTableList.add(new Double(osDiskMaxBurstIOPS)); // 19
											tempOSAndDataDIskTableList.add(new Double(osDiskQueueDepth)); // 20
											tempOSAndDataDIskTableList.add(new Double(osDiskReadBytesSec)); // 21
											tempOSAndDataDIskTableList.add(new Double(osDiskReadOperationsSec)); // 22
											tempOSAndDataDIskTableList.add(new Double(osDiskTargetBandwidth)); // 23
											tempOSAndDataDIskTableList.add(new Double(osDiskTargetIOPS)); // 24
											tempOSAndDataDIskTableList.add(new Double(osDiskUsedBurstBPSCreditsPercentage)); // 25
											tempOSAndDataDIskTableList.add(new Double(osDiskUsedBurstIOCreditsPercentage)); // 26
											tempOSAndDataDIskTableList.add(new Double(osDiskWriteBytesSec)); // 27
											tempOSAndDataDIskTableList.add(new Double(oSOsDiskWriteOperationsSec)); // 28
											tempOSAndDataDIskTableList.add(new Double(osDiskOpsTotal)); // 29

											// The two OS cache values close the list at indices 30
											// and 31, so a filled disk list has 32 entries.
											tempOSAndDataDIskTableList.add(new Double(osCacheHit)); // 30
											tempOSAndDataDIskTableList.add(new Double(osCacheMiss)); // 31

										}

										/**
										 * Diagnostic performance measure
										 */

										if (diagMetrics) {

											// The diagnostic path needs the storage account named
											// in the VM's diagnostics settings; a VM without one
											// keeps all guest counters at -5.
											if (storageName != null && storageName.length() > 0) {

												// Storage accounts are listed only when the wanted
												// account has no key yet. A single listing stores
												// keys for every account in the subscription, so
												// other VMs using those accounts skip this call.
												if (storgeTable == null || storgeTable.size() == 0
														|| !storgeTable.containsKey(storageName)) {

													String storageResult = connectHttpClientAndExecuteCmd(
															"/providers/Microsoft.Storage/storageAccounts?api-version=2021-04-01",
															SubscriptionID);

													JsonObject obj = null;
													if (storageResult != null && storageResult.trim().length() != 0) {
														obj = getParsedJsonObject(storageResult.trim());
													}

													if (obj != null) {

														JsonArray values = (JsonArray) obj.get("value");
														if (values != null && values.size() > 0) {

															int taabCtSize = values.size();
															for (int m = 0; m < taabCtSize; m++) {

																JsonObject json = (JsonObject) values.get(m);

																String name = "";
																String id = "";
																String resGrpNestedName = "";
																if (json.has("id")) {
																	id = replace(json.get("id").toString(), "\"", "");
																}

																if (json.has("name")) {
																	name = replace(json.get("name").toString(), "\"", "");
																}

																// The group name is the text after
																// "resourceGroups/", which is 15 characters, up to
																// "/providers/". For example,
																// ".../resourceGroups/rg1/providers/Microsoft.Storage/..."
																// gives "rg1".
																if (id.indexOf("resourceGroups") > -1) {
																	int indx = id.indexOf("resourceGroups");
																	if (id.indexOf("/providers/", indx + 15) > -1) {
																		resGrpNestedName = id.substring(indx + 15,
																				id.indexOf("/providers/", indx + 15));
																	}

																}

																// An account whose id has no resource group segment,
																// or which has no name, is skipped, because the
																// listKeys path needs both.
																if (resGrpNestedName == null
																		|| resGrpNestedName.trim().length() <= 0
																		|| name == null || name.trim().length() <= 0) {
																	continue;
																}

																// Keys come from a POST to listKeys for each
																// account. A blank reply, or an empty key list from
																// parseJsonOut4, skips that account.
																String keyresult = connectHttpClientAndExecuteCmdForPost(
																		"resourcegroups/" + resGrpNestedName
																				+ "/providers/Microsoft.Storage/storageAccounts/"
																				+ name
																				+ "/listKeys?api-version=2015-05-01-preview",
																		SubscriptionID);

																if (keyresult != null && keyresult.length() > 0) {
																} else {
																	continue;
																}

																ArrayList keyList = parseJsonOut4(keyresult.trim());

																if (keyList != null && keyList.size() > 0) {
																} else {
																	continue;
																}

																// Only the first key returned is stored, under the
																// account name.
																String key = (String) keyList.get(0);
																if (key != null && key.length() > 0) {
																} else {
																	continue;
																}

																storgeTable.put(name, key);

															}
														}
													}
												}

												// getStoragePerformance runs only when a key for
												// this VM's account is known. StorageMetric_hash is
												// read after it in either case.
												if (storgeTable != null && storgeTable.size() > 0
														&& storgeTable.containsKey(storageName)) {

													String accountKey = (String) storgeTable.get(storageName);

													getStoragePerformance(storageName, accountKey);

												}

												if (isDebugOn) {
													System.out.println(
															"[" + entity + "] StorageMetric_hash---> "
																	+ StorageMetric_hash);
												}

												// The rows of this table are keyed by partition key,
												// and each value is a list of single-counter tables,
												// which getStorageMetric reads.
												Hashtable storageTable = (Hashtable) StorageMetric_hash
														.get(PerformanceMetricTable + "$" + reportingName);

												if (isDebugOn) {
													System.out.println("[" + entity + "] StorageHash---> "
															+ storageTable);
												}

												if (storageTable != null && storageTable.size() > 0) {

													// The fallback partition key is the VM's resource
													// path with the group name lowercased. It is used
													// when no rows exist under the formatted vmId.
													String storageKey = "/subscriptions/" + SubscriptionID
															+ "/resourceGroups/" + resGrpName.toLowerCase()
															+ "/providers/Microsoft.Compute/virtualMachines/"
															+ virtualMahcines;

													String storageReturnValues = getStorageMetric(vmId, storageTable,
															storageKey);
													if (storageReturnValues != null
															&& storageReturnValues.length() > 0) {

														ArrayList storageValueList = myTokenizer(storageReturnValues,
																"~!~");

														// getStorageMetric returns either "" or 40 fields,
														// so a non-empty list always reaches index 39.
														if (storageValueList != null && storageValueList.size() > 0) {

															stPctInterruptTime = EgLangInfo
																	.getDoubleValue((String) storageValueList.get(0));
															stPctProcessorTime = EgLangInfo
																	.getDoubleValue((String) storageValueList.get(1));
															stPctUserTime = EgLangInfo
																	.getDoubleValue((String) storageValueList.get(2));
															stPctPrivilegedTime = EgLangInfo
																	.getDoubleValue((String) storageValueList.get(3));
															stProcessorFrequency = EgLangInfo
																	.getDoubleValue((String) storageValueList.get(4));
															stProcessorParkingStatus = EgLangInfo
																	.getDoubleValue((String) storageValueList.get(5));
															stProcessPercentProcessorTime = EgLangInfo
																	.getDoubleValue((String) storageValueList.get(6));
															stProcessPageFaults = EgLangInfo
																	.getDoubleValue((String) storageValueList.get(7));
															stProcessThreadCount = EgLangInfo
																	.getDoubleValue((String) storageValueList.get(8));
															stProcessHandleCount = EgLangInfo
																	.getDoubleValue((String) storageValueList.get(9));

															// Byte counters such as private bytes, working set,
															// available memory, pool sizes, committed bytes and
															// disk bytes are divided by 1024 * 1024 to give MB.
															// For example, 2147483648 becomes 2048.
															stProcessPrivateBytes = EgLangInfo
																	.getDoubleValue((String) storageValueList.get(10));

															if (stProcessPrivateBytes > 0) {
																stProcessPrivateBytes = stProcessPrivateBytes
																		/ (1024.0d * 1024.0d);
															}
															stProcessWorkingSet = EgLangInfo
																	.getDoubleValue((String) storageValueList.get(11));
															if (stProcessWorkingSet > 0) {
																stProcessWorkingSet = stProcessWorkingSet
																		/ (1024.0d * 1024.0d);
															}
															stProcessWorkingSetPrivate = EgLangInfo
																	.getDoubleValue((String) storageValueList.get(12));
															if (stProcessWorkingSetPrivate > 0) {
																stProcessWorkingSetPrivate = stProcessWorkingSetPrivate
																		/ (1024.0d * 1024.0d);
															}

															stSystemProcesses = EgLangInfo
																	.getDoubleValue((String) storageValueList.get(13));
															stSystemThreads = EgLangInfo
																	.getDoubleValue((String) storageValueList.get(14));
															stContextSwitches = EgLangInfo
																	.getDoubleValue((String) storageValueList.get(15));

															stAvailableMemory = EgLangInfo
																	.getDoubleValue((String) storageValueList.get(16));
															if (stAvailableMemory > 0) {
																stAvailableMemory = stAvailableMemory
																		/ (1024.0d * 1024.0d);
															}

															stPctCommittedBytesInUse = EgLangInfo
																	.getDoubleValue((String) storageValueList.get(17));
															stCacheFaults = EgLangInfo
																	.getDoubleValue((String) storageValueList.get(18));
															stPageReads = EgLangInfo
																	.getDoubleValue((String) storageValueList.get(19));
															stPagesPerSec = EgLangInfo
																	.getDoubleValue((String) storageValueList.get(20));
															stPoolPagedBytes = EgLangInfo
																	.getDoubleValue((String) storageValueList.get(21));

															if (stPoolPagedBytes > 0) {
																stPoolPagedBytes = stPoolPagedBytes / (1024.0d * 1024.0d);
															}
															stPoolNonpagedBytes = EgLangInfo
																	.getDoubleValue((String) storageValueList.get(22));
															if (stPoolNonpagedBytes > 0) {
																stPoolNonpagedBytes = stPoolNonpagedBytes
																		/ (1024.0d * 1024.0d);
															}

															stCommittedBytes = EgLangInfo
																	.getDoubleValue((String) storageValueList.get(23));
															if (stCommittedBytes > 0) {
																stCommittedBytes = stCommittedBytes / (1024.0d * 1024.0d);
															}
															stPageFaults = EgLangInfo
																	.getDoubleValue((String) storageValueList.get(24));
															stTransitionFaults = EgLangInfo
																	.getDoubleValue((String) storageValueList.get(25));

															stDiskReadBytes = EgLangInfo
																	.getDoubleValue((String) storageValueList.get(26));

															if (stDiskReadBytes > 0) {
																stDiskReadBytes = stDiskReadBytes / (1024.0d * 1024.0d);
															}
															stDiskWriteBytes = EgLangInfo
																	.getDoubleValue((String) storageValueList.get(27));

															if (stDiskWriteBytes > 0) {
																stDiskWriteBytes = stDiskWriteBytes / (1024.0d * 1024.0d);
															}
															stTcpConnectionFailures = EgLangInfo
																	.getDoubleValue((String) storageValueList.get(28));
															stTcpSegmentsSent = EgLangInfo
																	.getDoubleValue((String) storageValueList.get(29));
															stTcpSegmentsRetransmitted = EgLangInfo
																	.getDoubleValue((String) storageValueList.get(30));
															stTcpConnectionsReset = EgLangInfo
																	.getDoubleValue((String) storageValueList.get(31));
															stTcpSegmentsReceived = EgLangInfo
																	.getDoubleValue((String) storageValueList.get(32));
															stTcpConnectionsEstablished = EgLangInfo
																	.getDoubleValue((String) storageValueList.get(33));
															stIdleTime = EgLangInfo
																	.getDoubleValue((String) storageValueList.get(34));
															stIoWaitTime = EgLangInfo
																	.getDoubleValue((String) storageValueList.get(35));
															stPagesWritten = EgLangInfo
																	.getDoubleValue((String) storageValueList.get(36));
															stNetworkTxErrors = EgLangInfo
																	.getDoubleValue((String) storageValueList.get(37));
															stNetworkRxErrors = EgLangInfo
																	.getDoubleValue((String) storageValueList.get(38));
															// Uptime is read from field 39 and divided by 60, so
															// 7200 becomes 120.
															String tempUptime = (String) storageValueList.get(39);
															if (tempUptime != null && tempUptime.trim().length() > 0) {
																stUptimeMinutes = EgLangInfo.getDoubleValue(
																		(String) storageValueList.get(39)) / 60.0d;

															}

															Double value = null;
															Double value1 = null;

															// The first sample of each VM with diagnostics data
															// only stores its baseline counts and reports -5 deltas;
															// later samples report the change since the stored value.
															if (isFirst || prevHash.get(vmEntity + ":connection_reset") == null) {
																prevHash.put(vmEntity + ":connection_reset",
																		new Double(stTcpConnectionsReset));
																prevHash.put(vmEntity + ":connection_failure",
																		new Double(stTcpConnectionFailures));
																stResetDelta = -5;
																stFailureDelta = -5;
																isFirst = false;
															} else {
																value = (Double) prevHash.get(vmEntity + ":connection_reset");
																value1 = (Double) prevHash
																		.get(vmEntity + ":connection_failure");
																// Missing stored counts are treated as 0, which the
																// checks below accept as a valid earlier count.
																double prevResetCount = 0.0d, prevFailureCount = 0.0d;
																if (value != null && value1 != null) {
																	prevResetCount = value.doubleValue();
																	prevFailureCount = value1.doubleValue();
																}

																// New counts are stored when either the reset pair
																// or the failure pair is non-negative on both sides.
																// The else branch also stores them but reports -5
																// for both deltas.
																if (prevResetCount >= 0 && stTcpConnectionsReset >= 0
																		|| prevFailureCount >= 0
																				&& stTcpConnectionFailures >= 0) {
																	prevHash.put(vmEntity + ":connection_reset",
																			new Double(stTcpConnectionsReset));
																	prevHash.put(vmEntity + ":connection_failure",
																			new Double(stTcpConnectionFailures));
																	// A delta is reported only when neither side is -5.
																	// For example, a stored reset count of 10 and a
																	// current count of 14 give 4.
																	if (prevResetCount != -5 && stTcpConnectionsReset != -5) {
																		stResetDelta = stTcpConnectionsReset - prevResetCount;
																	} else {
																		stResetDelta = -5;
																	}

																	if (prevFailureCount != -5
																			&& stTcpConnectionFailures != -5) {
																		stFailureDelta = stTcpConnectionFailures
																				- prevFailureCount;
																	} else {
																		stFailureDelta = -5;
																	}
																} else {

																	prevHash.put(vmEntity + ":connection_reset",
																			new Double(stTcpConnectionsReset));
																	prevHash.put(vmEntity + ":connection_failure",
																			new Double(stTcpConnectionFailures));
																	stResetDelta = -5;
																	stFailureDelta = -5;

																}

															}
														}
													}
												}
											}
										}

									}

									// The disk table for a VM is a two-element list: the
									// caching:diskId entries, then the 32 disk metrics or an empty
									// list.
									ArrayList OSAndDataDiskTableList = new ArrayList();
									OSAndDataDiskTableList.add(HDDTypeList);
									OSAndDataDiskTableList.add(tempOSAndDataDIskTableList);

									if (diagMetrics) {
										// With diagnostics on, the higher of the platform CPU and
										// the guest processor time is reported. For example, 40
										// and 55 give 55, and a -5 guest value leaves the platform
										// figure unchanged.
										vmCpuPercent = Math.max(vmCpuPercent, stPctProcessorTime);
									}

									// memory size is held in GB here, available memory in MB
									if (memoryInMB_inGrp > 0 && stAvailableMemory > 0) {

										// memoryInMB_inGrp is in GB here, so it is turned back
										// into MB, and available memory is already in MB. For
										// example, 8 GB gives 8192 MB; with 2048 MB available,
										// 6144 MB is used, which is 75 percent.
										double memoryInMBTemp = memoryInMB_inGrp * 1024.0d;

										memoryUsedMb = memoryInMBTemp - stAvailableMemory;
										memoryUsedPct = (memoryUsedMb / memoryInMBTemp) * 100.d;

									}

									// Credits are meaningful only for B-series sizes, which is why
									// vmSKUBurstingEnabled was set from the Standard_B prefix.
									if (vmSKUBurstingEnabled == 0) {
										vmCpuCreditsConsumed = -5d;
										vmCpuCreditsRemaining = -5d;
									}

									// Index order is fixed by the position at which each value is
									// added. Inserting or removing one shifts every later measure.
									ArrayList tempMeasureList = new ArrayList();
									tempMeasureList.add(new Double(vmPowerState_inGrp)); // 0
									tempMeasureList.add(new Double(vmProvisioningState_inGrp)); // 1

									// Only a running VM (power code 2) reports its sizes and
									// metrics. Any other state fills indices 2 to 47 with -5.
									if (vmPowerState_inGrp == 2) {

										tempMeasureList.add(new Double(numberOfCores_inGrp)); // 2
										tempMeasureList.add(new Double(memoryInMB_inGrp)); // 3
										tempMeasureList.add(new Double(osDiskSizeInMB_inGrp)); // 4
										tempMeasureList.add(new Double(resourceDiskSizeInMB_inGrp)); // 5
										tempMeasureList.add(new Double(maxDataDiskCount_inGrp)); // 6
										tempMeasureList.add(new Double(diskIOCount_inGrp)); // 7

										tempMeasureList.add(new Double(vmCpuPercent)); // 8
										tempMeasureList.add(new Double(vmNetworkIn)); // 9
										tempMeasureList.add(new Double(vmNetworkOut)); // 10
										tempMeasureList.add(new Double(vmDiskReadBytes)); // 11
										tempMeasureList.add(new Double(vmDiskWriteBytes)); // 12
										tempMeasureList.add(new Double(vmDiskReadOps)); // 13
										tempMeasureList.add(new Double(vmDiskWriteOps)); // 14
										tempMeasureList.add(new Double(vmDiskOpsTotal)); // 15

										if (diagMetrics) {

											tempMeasureList.add(new Double(stPctInterruptTime)); // 16
											tempMeasureList.add(new Double(diagnosticFlag)); // 17
											tempMeasureList.add(new Double(stPctUserTime)); // 18
											tempMeasureList.add(new Double(stPctPrivilegedTime)); // 19
											tempMeasureList.add(new Double(stProcessorFrequency)); // 20
											tempMeasureList.add(new Double(stProcessorParkingStatus)); // 21
											tempMeasureList.add(new Double(stProcessPageFaults)); // 22
											tempMeasureList.add(new Double(stProcessHandleCount)); // 23
											tempMeasureList.add(new Double(stProcessPrivateBytes)); // 24
											tempMeasureList.add(new Double(stProcessWorkingSet)); // 25
											tempMeasureList.add(new Double(stProcessWorkingSetPrivate)); // 26
											tempMeasureList.add(new Double(stSystemProcesses)); // 27
											tempMeasureList.add(new Double(stSystemThreads)); // 28
											tempMeasureList.add(new Double(stContextSwitches)); // 29
											tempMeasureList.add(new Double(stAvailableMemory)); // 30
											tempMeasureList.add(new Double(stPctCommittedBytesInUse)); // 31
											tempMeasureList.add(new Double(stCacheFaults)); // 32
											tempMeasureList.add(new Double(stPageReads)); // 33
											tempMeasureList.add(new Double(stPagesPerSec)); // 34
											tempMeasureList.add(new Double(stPoolPagedBytes)); // 35
											tempMeasureList.add(new Double(stPoolNonpagedBytes)); // 36
											tempMeasureList.add(new Double(stCommittedBytes)); // 37
											tempMeasureList.add(new Double(stPageFaults)); // 38
											tempMeasureList.add(new Double(stTransitionFaults)); // 39
											tempMeasureList.add(new Double(stDiskReadBytes)); // 40
											tempMeasureList.add(new Double(stDiskWriteBytes)); // 41
											tempMeasureList.add(new Double(stFailureDelta)); // 42
											tempMeasureList.add(new Double(stTcpSegmentsSent)); // 43
											tempMeasureList.add(new Double(stTcpSegmentsRetransmitted)); // 44
											tempMeasureList.add(new Double(stResetDelta)); // 45
											tempMeasureList.add(new Double(stTcpSegmentsReceived)); // 46
											tempMeasureList.add(new Double(stTcpConnectionsEstablished)); // 47
										} else {
											// The 32 fillers take indices 16 to 47, so the list is
											// 48 long whether or not diagnostics are on.
											for (int t = 0; t < 32; t++) {
												tempMeasureList.add(new Double(-5.0d));
											}
										}

									} else {
										// Two state values plus 46 fillers also give 48 entries,
										// keeping the tail indices aligned for VMs that are not
										// running.
										for (int t = 0; t < 46; t++) {
											tempMeasureList.add(new Double(-5.0d));
										}
									}

									// Tail blocks are added only when measureCount allows them,
									// giving 53, 62 or 63 entries. The guest idle, I/O wait, pages
									// written and network error counters need both a running VM
									// and diagnostics.
									if (measureCount > 48) {
										if (vmPowerState_inGrp == 2 && diagMetrics) {
										tempMeasureList.add(new Double(stIdleTime)); // 48
										tempMeasureList.add(new Double(stIoWaitTime)); // 49
										tempMeasureList.add(new Double(stPagesWritten)); // 50
										tempMeasureList.add(new Double(stNetworkTxErrors)); // 51
										tempMeasureList.add(new Double(stNetworkRxErrors)); // 52
										} else {
											tempMeasureList.add(new Double(-5.0)); 
											tempMeasureList.add(new Double(-5.0)); 
											tempMeasureList.add(new Double(-5.0)); 
											tempMeasureList.add(new Double(-5.0)); 
											tempMeasureList.add(new Double(-5.0)); 
										}
									}

									// Credits, cache and IOPS percentages, uptime and used memory
									// (indices 53 to 61) need only a running VM. Uptime and used
									// memory still stay -5 unless diagnostics supplied them.
									if (measureCount > 53) {

										if (vmPowerState_inGrp == 2) {
											tempMeasureList.add(new Double(vmCpuCreditsConsumed)); // 53
											tempMeasureList.add(new Double(vmCpuCreditsRemaining)); // 54
											tempMeasureList.add(new Double(vmCachedBandwidthPct)); // 55
											tempMeasureList.add(new Double(vmCachedIopsPct)); // 56
											tempMeasureList.add(new Double(vmUncachedBandwidthPct)); // 57
											tempMeasureList.add(new Double(vmUncachedIopsPct)); // 58
											tempMeasureList.add(new Double(stUptimeMinutes)); // 59
											tempMeasureList.add(new Double(memoryUsedMb)); // 60
											tempMeasureList.add(new Double(memoryUsedPct)); // 61
										} else {

											tempMeasureList.add(new Double(-5.0)); // 53
											tempMeasureList.add(new Double(-5.0)); // 54
											tempMeasureList.add(new Double(-5.0)); // 55
											tempMeasureList.add(new Double(-5.0)); // 56
											tempMeasureList.add(new Double(-5.0)); // 57
											tempMeasureList.add(new Double(-5.0)); // 58
											tempMeasureList.add(new Double(-5.0)); // 59
											tempMeasureList.add(new Double(-5.0)); // 60
											tempMeasureList.add(new Double(-5.0)); // 61

										}
									}

									// Agent readiness at index 62 is reported for every VM,
									// running or not.
									if (measureCount > 62) {
										tempMeasureList.add(new Double(isAgentReady)); // 62

									}

									if (isDebugOn) {
										System.out.println("[AzrVmTest]info-->" + vmEntity + " OSAndDataDiskTableList ="
												+ ">" + OSAndDataDiskTableList + "  : measureList-->"
												+ tempMeasureList + " and size ->" + tempMeasureList.size());
									}

									// Measures and the disk table are both keyed by vmEntity, so a
									// consumer can join them.
									addNewMeasure(vmEntity, tempMeasureList);

									OSAndDataDiskTableHash.put(vmEntity, OSAndDataDiskTableList);

								}

							} else {
								// A group that yields no VM names is logged and skipped without
								// affecting the other groups.
								System.out.println(
										"[AzrVmTest] there is no VM in the resource group =>" + resGrpName);
								continue;
							}

						}

						// Marks that a subscription's groups were processed. It shares the table
						// with the VM entries, so "AllDone" must not be read as an entity.
						OSAndDataDiskTableHash.put("AllDone", "true");
					}
				}
			}

		} catch (Exception e) {

			// One catch covers the whole walk: any failure stops the rest of the run and goes to
			// the error file with its stack trace.
			String errorMsg = EgInstallInfo.getStackTraceAsString(e);

			logToErrorFile(entity, "Error", errorMsg);
		}

	}

	/**
	 * This method is developed to parse rest call output for getting available VM
	 * in a resource group
	 * 
	 * @param inputLine
	 * @param resGrpName
	 * @param SubscriptionID
	 * @return ArrayList
	 */
	private ArrayList parseJsonForAvailableVM(String inputLine, String resGrpName, String SubscriptionID) {

		// Turns the VM list reply for one group into VM names and records each VM's managed OS and
		// data disk ids in diskHashTable. It returns null when no page can be collected, and an
		// empty list when the pages hold no named VM. If an exception occurs, the names gathered
		// so far are still returned.
		ArrayList vmNameList = new ArrayList();
		Hashtable tempOSAndDataDisk_Hash = new Hashtable();

		try {

			// collectPaginatedData is given the first reply and returns a list of strings; each
			// one is parsed as a JSON page with a "value" array.
			ArrayList list = collectPaginatedData(inputLine, "ARM");

			if (list == null || list.size() == 0) {
				return null;
			}

			int listsize = list.size();

			for (int q = 0; q < listsize; q++) {

				String temp1 = (String) list.get(q);

				if (temp1 != null && temp1.trim().length() != 0) {
					temp1 = temp1.trim();
				} else {
					continue;
				}

				JsonObject object = getParsedJsonObject(temp1);

				if (object != null) {
				} else {
					continue;
				}

				JsonArray array = (JsonArray) object.get("value");

				if (array != null && array.size() != 0) {
				} else {
					continue;
				}

				int k = array.size();

				for (int i = 0; i < k; i++) {
					ArrayList tempOSDiskNameList = new ArrayList();
					ArrayList tempDataDiskNameList = new ArrayList();

					JsonObject json = (JsonObject) array.get(i);
					if (json != null && json.has("name")) {
					} else {
						continue;
					}

					String vmName = "";
					if (json.has("name")) {
						vmName = replace(json.get("name").toString(), "\"", "");
					}

					// A VM's name is added before its disks are checked, so a VM whose storage
					// profile lacks disk data is still listed and measured.
					if (vmName != null && vmName.trim().length() != 0) {
						vmNameList.add(vmName);
					} else {
						continue;
					}

					if (json.has("properties")) {

						JsonObject propObj = (JsonObject) json.get("properties");

						if (propObj != null && propObj.has("storageProfile")) {
						} else {
							continue;
						}

						JsonObject storageObj = (JsonObject) propObj.get("storageProfile");

						// Disk ids are recorded only when the storage profile has both osDisk and
						// dataDisks keys; otherwise the VM is listed with no disk entries.
						if (storageObj != null && storageObj.has("osDisk") && storageObj.has("dataDisks")) {
						} else {
							continue;
						}

						if (storageObj.has("osDisk")) {

							JsonObject OSDiskObj = (JsonObject) storageObj.get("osDisk");
							if (OSDiskObj != null && OSDiskObj.has("managedDisk")) {

								JsonObject managedObj = (JsonObject) OSDiskObj.get("managedDisk");
								if (managedObj != null && managedObj.has("id")) {

									// The full managed disk resource id is kept rather than a
									// short name.
									String osDiskName = replace(managedObj.get("id").toString(), "\"", "");

									if (osDiskName != null && osDiskName.trim().length() > 0) {
										tempOSDiskNameList.add(osDiskName);
									}
								}
							}
						}

						if (storageObj.has("dataDisks")) {

							JsonArray DataDiskArray = (JsonArray) storageObj.get("dataDisks");

							if (DataDiskArray != null && DataDiskArray.size() > 0) {

								int DtaDiskSize = DataDiskArray.size();

								for (int m = 0; m < DtaDiskSize; m++) {
									JsonObject dataDiskObj1 = (JsonObject) DataDiskArray.get(m);

									if (dataDiskObj1 != null && dataDiskObj1.has("managedDisk")) {
									} else {
										continue;
									}

									JsonObject managObj = (JsonObject) dataDiskObj1.get("managedDisk");

									if (managObj != null && managObj.has("id")) {
									} else {
										continue;
									}

									String dataDiskName1 = replace(managObj.get("id").toString(), "\"", "");

									if (dataDiskName1 != null && dataDiskName1.trim().length() != 0) {
										tempDataDiskNameList.add(dataDiskName1.trim());
									} else {
										continue;
									}

								}
							}

						}

						if (tempOSDiskNameList != null && tempOSDiskNameList.size() > 0) {
							// Keys join the subscription and VM name with "OSDisk" or "DSDisk"
							// appended without a separator. For example, VM web01 in subscription
							// S gives "S:web01OSDisk" and "S:web01DSDisk".
							tempOSAndDataDisk_Hash.put(SubscriptionID + ":" + vmName + "OSDisk", tempOSDiskNameList);

						}

						if (tempDataDiskNameList != null && tempDataDiskNameList.size() > 0) {
							tempOSAndDataDisk_Hash.put(SubscriptionID + ":" + vmName + "DSDisk", tempDataDiskNameList);

						}

					}
				}

			}
			// Disks from each group are merged into one table for "reportingName:subscription".
			// computeMeasures removes that entry when a subscription starts, so the table holds
			// only the current run.
			if (tempOSAndDataDisk_Hash != null && tempOSAndDataDisk_Hash.size() > 0) {
				// The disk map for "reportingName:subscription" gathers the disks of each of its
				// resource groups.
				Hashtable subscriptionDisks = (Hashtable) diskHashTable.get(reportingName + ":" + SubscriptionID);
				if (subscriptionDisks != null) {
					subscriptionDisks.putAll(tempOSAndDataDisk_Hash);
				} else {
					diskHashTable.put(reportingName + ":" + SubscriptionID, tempOSAndDataDisk_Hash);
				}
			}

		}

		catch (Exception e) {

			String errorMsg = EgInstallInfo.getStackTraceAsString(e);

			logToErrorFile("ERROR", entity, errorMsg);
		}

		return vmNameList;
	}

	/**
	 * Parses one instance-view reply into a 19-entry list: power state, provisioning state, size,
	 * cores, memory MB, OS disk MB, resource disk MB, maximum data disks, other sizes, OS
	 * description, private IPs, province, city, SKU name, resource id, diagnostics flag, storage
	 * account, data disk list and agent map. It also writes the text details to vmStatus_dd. It
	 * returns null when the reply has no id or when parsing throws.
	 */
	private ArrayList getVmDetails(String input, String resGrpName, String SubscriptionID, String vmEntity) {
		ArrayList aList = null;

		try {
			String provisioningState = "";
			String powerState = "";
			String vmName = "";
			String vmSize = "";
			String memoryInMB = "";
			String numCores = "";
			String resourceDiskSizeInMB = "";
			String osDiskSizeInMB = "";
			String maxDataDiskCount = "";
			String hddType = "";
			String publisher = "";
			String privateIps = "";
			String location = "";
			String province = "";
			String city = "";
			String patTern = "";
			String vmId = "";
			String tempBoolean = "";
			String storageDisk = "";
			String storageName = "";
			ArrayList HDDTypeList = new ArrayList();

			JsonObject object = getParsedJsonObject(input);

			// A reply without an id field is treated as unusable, and the caller skips the VM.
			if (object != null && object.has("id")) {
			} else {
				return null;
			}

			JsonElement json = null;

			if (object.has("name"))

				vmName = replace(object.get("name").toString(), "\"", "");

			if (object.has("id")) {
				vmId = replace(object.get("id").toString(), "\"", "");
			}

			// Child resources reveal diagnostics: an id containing
			// Microsoft.Insights.VMDiagnosticsSettings sets the flag to "true". A StorageAccount
			// under a resource's properties.settings names the account, and if several name one,
			// the last one wins.
			if (object.has("resources")) {
				JsonArray jsonArray = (JsonArray) object.get("resources");
				int resSize = jsonArray.size();
				for (int i = 0; i < resSize; i++) {

					JsonObject jsonObject = (JsonObject) jsonArray.get(i);

					if (jsonObject.has("id")) {
						String jsonID = replace(jsonObject.get("id").toString(), "\"", "");

						if (jsonID != null && jsonID.trim().length() != 0) {
						} else {
							continue;
						}

						if (jsonID.indexOf("Microsoft.Insights.VMDiagnosticsSettings") > -1) {
							tempBoolean = "true";
						}

					}

					if (jsonObject.has("properties")) {
						JsonObject jsonObject2 = (JsonObject) jsonObject.get("properties");
						if (jsonObject2 != null && jsonObject2.has("settings")) {
						} else {
							continue;
						}

						JsonObject jsonObject3 = (JsonObject) jsonObject2.get("settings");
						if (jsonObject3 != null && jsonObject3.has("StorageAccount")) {
						} else {
							continue;
						}

						storageName = replace(jsonObject3.get("StorageAccount").toString(), "\"", "");

					}

				}
			}

			HashMap map = new HashMap();

			if (object.has("properties")) {
				json = object.get("properties");
			}

			if (json != null) {

				JsonObject jsObject = json.getAsJsonObject();

				if (jsObject != null) {

					// vmSize is the hardware size name, such as Standard_B2s. It is later matched
					// against the vmSizes list and checked for the B-series prefix.
					if (jsObject.has("hardwareProfile")) {
						JsonObject hardObject = (JsonObject) jsObject.get("hardwareProfile");

						if (hardObject != null && hardObject.has("vmSize")) {
							vmSize = replace(hardObject.get("vmSize").toString(), "\"", "");
							vmSize = vmSize.trim();
						}

					}

					if (jsObject.has("storageProfile")) {
						JsonElement storageJson = jsObject.get("storageProfile");
						if (storageJson != null) {

							String offer = "";
							String sku = "";
							JsonObject storageProfile = storageJson.getAsJsonObject();

							// Offer and sku come from the image reference, and osType from the OS
							// disk. They are combined into the OS description below.
							if (storageProfile.has("imageReference")) {
								JsonObject imgObject = (JsonObject) storageProfile.get("imageReference");

								if (imgObject.has("offer")) {
									offer = replace(imgObject.get("offer").toString(), "\"", "");
								}
								if (imgObject.has("sku")) {
									sku = replace(imgObject.get("sku").toString(), "\"", "");
								}
							}

							if (storageProfile != null && storageProfile.has("osDisk")) {
								JsonElement osDiskJson = storageProfile.get("osDisk");
								if (osDiskJson != null) {
									JsonObject osDiskObject = osDiskJson.getAsJsonObject();

									if (osDiskObject.has("osType")) {
										publisher = replace(osDiskObject.get("osType").toString(), "\"", "");
									}
								}
							}

							if (storageProfile != null && storageProfile.has("dataDisks")) {

								JsonArray HDDArray = (JsonArray) storageProfile.get("dataDisks");

								if (HDDArray != null && HDDArray.size() > 0) {

									int hddSize = HDDArray.size();
									// Only data disks with a managed disk id are recorded, each as
									// caching + ":" + id. A missing caching value gives ":" + id.
									for (int h = 0; h < hddSize; h++) {

										String temp = "";
										JsonObject dataDiskObj = (JsonObject) HDDArray.get(h);

										if (dataDiskObj != null && dataDiskObj.has("managedDisk")) {

											if (dataDiskObj.has("caching")) {
												temp = replace(dataDiskObj.get("caching").toString(), "\"", "");
											}

											JsonObject dataObj = (JsonObject) dataDiskObj.get("managedDisk");

											if (dataObj != null && dataObj.has("id")) {
												String storageTypeList = replace(dataObj.get("id").toString(), "\"",
														"");

												if (storageTypeList != null && storageTypeList.trim().length() != 0) {
													storageTypeList = storageTypeList.trim();
													HDDTypeList.add(temp + ":" + storageTypeList);
												}
											}
										}

									}
								}
							}

							// Offer and sku are appended only when both are present. For example,
							// osType T with offer O and sku S gives "T( O  S)"; otherwise the
							// description is the OS type alone.
							if (offer != null && offer.trim().length() > 0 && sku != null && sku.trim().length() > 0) {
								publisher = publisher + "( " + offer + "  " + sku + ")";
							}
						}
					}

					if (jsObject.has("networkProfile")) {
						json = jsObject.get("networkProfile");
						if (json != null) {
							JsonObject newtworkObject = json.getAsJsonObject();
							// Each network interface id is queried for its IP data, and the
							// addresses from all interfaces are joined with commas in interface
							// order.
							JsonArray array = (JsonArray) newtworkObject.get("networkInterfaces");

							int aSize = array.size();

							for (int a = 0; a < aSize; a++) {

								JsonObject object2 = (JsonObject) array.get(a);

								if (object2 != null && object2.has("id")) {
								} else {
									continue;
								}

								String temp = replace(object2.get("id").toString(), "\"", "");

								if (temp != null && temp.trim().length() > 0) {
								} else {
									continue;
								}

								temp = temp.trim();

								// The $select limits the interface reply to the two properties
								// getPrivateIpAddress reads: private addresses and load balancer
								// pools.
								patTern = temp
										+ "?$select=privateIPAddress,loadBalancerBackendAddressPools&api-version=2016-03-30";

								if (patTern.startsWith("/")) {
									patTern = patTern.substring(1);
								}

								String result1 = executeCmdForSubscription(patTern);

								if (result1 != null && result1.length() > 0) {
								} else {
									continue;
								}

								String ipAddress = getPrivateIpAddress(result1, patTern);

								if (ipAddress != null && ipAddress.trim().length() > 0) {
								} else {
									continue;
								}

								ipAddress = ipAddress.trim();

								if (privateIps != null && privateIps.trim().length() > 0) {
									privateIps = privateIps + "," + ipAddress;
								} else {
									privateIps = ipAddress;
								}

							}

						}

					}

					// Status codes look like "ProvisioningState/succeeded" or
					// "PowerState/running", and the text after the slash is kept. When several
					// codes of one kind appear, the last one wins.
					if (jsObject.has("instanceView")) {
						JsonObject instanceObject = (JsonObject) jsObject.get("instanceView");
						if (instanceObject != null && instanceObject.has("statuses")) {

							JsonArray array = (JsonArray) instanceObject.get("statuses");
							if (array != null && array.size() > 0) {

								String code = "";

								int size1 = array.size();

								for (int i = 0; i < size1; i++) {
									JsonObject statusObject = (JsonObject) array.get(i);
									if (statusObject.has("code"))
										code = replace(statusObject.get("code").toString(), "\"", "");
									// A code without a slash gives pos -1, so substring(0) keeps
									// the whole code. A status without a code reuses the previous
									// status's code.
									int pos = code.indexOf("/");
									if (code.indexOf("ProvisioningState") > -1) {
										provisioningState = code.substring(pos + 1);
									} else if (code.indexOf("PowerState") > -1) {
										powerState = code.substring(pos + 1);

									}
								}
							}
						}

						// Only the first agent status is read; its displayStatus later decides
						// isAgentReady in computeMeasures.
						if (instanceObject != null && instanceObject.has("vmAgent")) {
							JsonObject vmAgentObject = (JsonObject) instanceObject.get("vmAgent");
							if (vmAgentObject != null) {

								if (vmAgentObject.has("vmAgentVersion") && vmAgentObject.get("vmAgentVersion") != null) {

									map.put("vmAgentVersion",
											replace(vmAgentObject.get("vmAgentVersion").toString(), "\"", ""));
								}

								if (vmAgentObject.has("statuses") && vmAgentObject.get("statuses") != null) {
									JsonArray array = (JsonArray) vmAgentObject.get("statuses");

									if (array != null && array.size() > 0) {
										JsonObject obj = (JsonObject) array.get(0);
										if (obj != null && obj.has("displayStatus") && obj.get("displayStatus") != null) {

											map.put("displayStatus",
													replace(obj.get("displayStatus").toString(), "\"", ""));
										}
									}
								}

							}
						}
					}
				}
			}

			String SKUname = "";
			if (object.has("location")) {
				location = replace(object.get("location").toString(), "\"", "");
			}

			// getLocationDetail must return at least three entries (province, city, SKU name);
			// otherwise all three become "N/A".
			ArrayList templist = getLocationDetail(SubscriptionID, location);
			if (templist != null && templist.size() >= 3) {
				province = (String) templist.get(0);
				city = (String) templist.get(1);
				SKUname = (String) templist.get(2);
			} else {
				province = "N/A";
				city = "N/A";
				SKUname = "N/A";

			}

			String vmDiskDetail = "";
			String otherSizeList = "";
			long timeGap = 0;
			long currentTime = System.currentTimeMillis();

			// The age of a cached size entry is measured in milliseconds against 3 *
			// measurePeriod. For example, with measurePeriod 60000, an entry fetched 150000 ms ago
			// is reused and one fetched 200000 ms ago is refetched.
			if (VMSizetokenTimeHash != null && VMSizetokenTimeHash.containsKey(reportingName + ":" + resGrpName + ":" + vmName)) {
				Long time = (Long) VMSizetokenTimeHash.get(reportingName + ":" + resGrpName + ":" + vmName);
				long tempTime = 0;
				if (time != null) {
					tempTime = time.longValue();
				}
				timeGap = currentTime - tempTime;

			}

			// On a cache hit, the sizes and the other sizes come from the cache.
			if (VMSizetokenTimeHash != null && VMSizetokenTimeHash.containsKey(reportingName + ":" + resGrpName + ":" + vmName)
					&& timeGap <= (3L * measurePeriod)) {
				String tempValue = (String) VMSizeMeasureHash.get(reportingName + ":" + resGrpName + ":" + vmName);

				if (tempValue != null && tempValue.length() > 0) {

					ArrayList measureList = myTokenizer(tempValue, "~!~");

					// Cached strings always have six fields when written by this method, so the
					// size check passes for any entry stored below.
					if (measureList != null && measureList.size() > 5) {
						numCores = (String) measureList.get(0);
						memoryInMB = (String) measureList.get(1);
						osDiskSizeInMB = (String) measureList.get(2);
						resourceDiskSizeInMB = (String) measureList.get(3);
						maxDataDiskCount = (String) measureList.get(4);
						otherSizeList = (String) measureList.get(5);
					}
				}

			} else {

				// Fetches the sizes available to this VM. getVMDiskDetail splits them into the
				// matching size's figures and every other size.
				vmDiskDetail = getVMDiskDetail(vmSize, SubscriptionID, "/resourceGroups/" + resGrpName
						+ "/providers/Microsoft.Compute/virtualMachines/" + vmName + "/vmSizes?api-version=2017-12-01");

				if (isDebugOn) {
					System.out.println("[AzrVmTest] vmDiskDetail-->" + vmDiskDetail);
				}

				if (vmDiskDetail != null && vmDiskDetail.length() > 0) {

					ArrayList measureList = myTokenizer(vmDiskDetail, "~!~");

					if (measureList != null && measureList.size() > 5) {
						numCores = (String) measureList.get(0);
						memoryInMB = (String) measureList.get(1);
						osDiskSizeInMB = (String) measureList.get(2);
						resourceDiskSizeInMB = (String) measureList.get(3);
						maxDataDiskCount = (String) measureList.get(4);
						otherSizeList = (String) measureList.get(5);
					}

					// The cache is written whenever the reply string is non-empty. A reply with no
					// matching size is stored with empty figures, and those empty figures are
					// reused until the entry ages out.
					VMSizetokenTimeHash.put(reportingName + ":" + resGrpName + ":" + vmName, new Long(currentTime));

					String measureVal = numCores + "~!~" + memoryInMB + "~!~" + osDiskSizeInMB + "~!~"
							+ resourceDiskSizeInMB + "~!~" + maxDataDiskCount + "~!~" + otherSizeList;

					VMSizeMeasureHash.put(reportingName + ":" + resGrpName + ":" + vmName, measureVal);
				}

			}

			// This status line is rebuilt in every run, with the sizes fetched or taken from the
			// cache.
			String vmFindings = privateIps + "~!~" + publisher + "~!~" + vmSize + "~!~" + province + "~!~" + city
					+ "~!~" + SKUname + "~!~" + otherSizeList;

			// Stored under vmEntity, so a VM seen again in a later run overwrites its earlier
			// text.
			vmStatus_dd.put(vmEntity, vmFindings);

			// Positions here are the contract with computeMeasures, which reads them by index.
			// Reordering or inserting entries would shift every later read there.
			aList = new ArrayList();
			aList.add(powerState);
			aList.add(provisioningState);
			aList.add(vmSize);
			aList.add(numCores);
			aList.add(memoryInMB);
			aList.add(osDiskSizeInMB);
			aList.add(resourceDiskSizeInMB);
			aList.add(maxDataDiskCount);
			aList.add(otherSizeList);
			aList.add(publisher);
			aList.add(privateIps);
			aList.add(province);
			aList.add(city);
			aList.add(SKUname);
			aList.add(vmId);
			aList.add(tempBoolean);
			aList.add(storageName);
			aList.add(HDDTypeList);
			aList.add(map);

		} catch (Exception e) {

			// After a failure aList can still be null, and computeMeasures then skips the VM.
			String errorMsg = EgInstallInfo.getStackTraceAsString(e);

			logToErrorFile(entity, "Error", errorMsg);

		}

		if (isDebugOn) {
			System.out.println("[" + entity + "] aList -->" + aList);
		}

		return aList;
	}

	/**
	 * Collects the private addresses of one network interface and, when any IP configuration
	 * belongs to a load balancer backend pool, adds the public frontend addresses of the
	 * interface's load balancers. Addresses are comma-joined in the order found, and "" is
	 * returned when the reply lacks properties or ipConfigurations.
	 */
	private String getPrivateIpAddress(String result, String inputLine) {

		String privateIps = "";
		JsonObject array = null;
		int position = 0;
		String IDName = "";

		JsonObject obj = getParsedJsonObject(result);

		if (obj != null && obj.has("properties")) {

		} else {
			return "";
		}

		JsonObject propertyObj = (JsonObject) obj.get("properties");

		if (propertyObj != null && propertyObj.has("ipConfigurations")) {

		} else {
			return "";
		}

		JsonArray ipConfigurations = (JsonArray) propertyObj.get("ipConfigurations");

		if (ipConfigurations != null) {

		} else {
			return "";
		}

		// The interface's own id is the base path for the load balancer query below.
		if (obj.has("id")) {
			IDName = replace(obj.get("id").toString(), "\"", "");
		}

		int size = ipConfigurations.size();

		for (int i = 0; i < size; i++) {
			array = (JsonObject) ipConfigurations.get(i);

			if (array != null && array.has("properties")) {
			} else {
				continue;
			}

			JsonObject prt = (JsonObject) array.get("properties");
			if (prt != null) {
			} else {
				continue;
			}

			// Each configuration contributes its private address when present, trimmed and
			// comma-joined after the earlier ones.
			if (prt.has("privateIPAddress") && prt != null) {
				String privateIPAddress = replace(prt.get("privateIPAddress").toString(), "\"", "");
				if (privateIPAddress != null && privateIPAddress.trim().length() > 0) {

					privateIPAddress = privateIPAddress.trim();
					if (privateIps != null && privateIps.trim().length() > 0) {
						privateIps = privateIps + "," + privateIPAddress;
					} else {
						privateIps = privateIPAddress;
					}
				}

			}

			// A non-empty backend pool list on any configuration sets position, which triggers the
			// single load balancer lookup after the loop.
			if (prt.has("loadBalancerBackendAddressPools") && prt != null) {

				JsonArray array1 = (JsonArray) prt.get("loadBalancerBackendAddressPools");
				if (array1 != null && array1.size() > 0) {
				} else {
					continue;
				}

				position = 1;
			}

		}

		if (position != 0) {

			// The load balancer list is requested under the interface id, with only the frontend
			// IP configurations selected.
			String patternName = IDName + "/loadBalancers?$select=frontendIPConfiguration&api-version=2016-03-30";

			String result1 = executeCmdForSubscription(patternName);

			if (result1 != null && result1.trim().length() > 0) {

				result1 = result1.trim();

				JsonObject object1 = getParsedJsonObject(result1);

				if (object1 != null && object1.has("value")) {

					JsonArray valueArray = (JsonArray) object1.get("value");
					if (valueArray != null && valueArray.size() > 0) {

						int valueSize = valueArray.size();
						for (int v = 0; v < valueSize; v++) {

							object1 = (JsonObject) valueArray.get(v);

							if (object1 != null && object1.has("properties")) {
							} else {
								continue;
							}

							JsonObject propertyOfObject1 = (JsonObject) object1.get("properties");

							if (propertyOfObject1 != null && propertyOfObject1.has("frontendIPConfigurations")) {
							} else {
								continue;
							}

							JsonArray frontArray = (JsonArray) propertyOfObject1.get("frontendIPConfigurations");

							if (frontArray != null && frontArray.size() != 0) {
							} else {
								continue;
							}

							int ssize = frontArray.size();

							for (int s = 0; s < ssize; s++) {

								JsonObject obj3 = (JsonObject) frontArray.get(s);

								if (obj3 != null && obj3.has("properties")) {
								} else {
									continue;
								}

								JsonObject obj4 = (JsonObject) obj3.get("properties");
								if (obj4 != null && obj4.has("publicIPAddress")) {

								} else {
									continue;
								}

								JsonObject addressOdject = (JsonObject) obj4.get("publicIPAddress");

								if (addressOdject != null && addressOdject.has("id")) {
								} else {
									continue;
								}

								String id = replace(addressOdject.get("id").toString(), "\"", "");

								if (id != null && id.trim().length() != 0) {
								}

								else {
									continue;
								}

								// Each frontend with a public IP resource id costs one more call,
								// which fetches just the ipAddress field.
								String pattern = id + "?$select=ipAddress&api-version=2016-03-30";

								result1 = executeCmdForSubscription(pattern);

								if (result1 != null && result1.trim().length() != 0) {
								} else {
									continue;
								}

								result1 = result1.trim();

								object1 = getParsedJsonObject(result1);

								if (object1 != null && object1.has("properties")) {
								} else {
									continue;
								}

								propertyOfObject1 = (JsonObject) object1.get("properties");
								if (propertyOfObject1 != null && propertyOfObject1.has("ipAddress")) {
								} else {
									continue;
								}

								String ipAddress = replace(propertyOfObject1.get("ipAddress").toString(), "\"", "");

								if (privateIps != null && privateIps.trim().length() > 0) {
									privateIps = privateIps + "," + ipAddress;
								} else {
									privateIps = ipAddress;
								}

							}

						}
					}
				}
			}

		}

		// Private and public addresses share one list. For example, private A and B plus frontend
		// C give "A,B,C".
		return privateIps;
	}

	/**
	 * Method is developed for executing command for getting disk detail about VM
	 * 
	 * @param vmType
	 * @param storageName
	 * @param input
	 * @return
	 */
	private String getVMDiskDetail(String vmType, String storageName, String input) {

		// Calls the vmSizes endpoint and splits the sizes into the one named vmType and all the
		// others. It returns cores~!~memory~!~osDisk~!~resourceDisk~!~maxDisks~!~others, or ""
		// when the reply is blank, unparsable or has an empty value array.
		String vmDiskDetailLcl = "";

		try {

			// The second parameter receives the subscription id from getVmDetails and is passed in
			// the same position as the subscription id in computeMeasures' calls.
			String result = connectHttpClientAndExecuteCmd(input, storageName);

			if (result != null && result.trim().length() != 0) {
			} else {
				return "";
			}

			JsonObject object = getParsedJsonObject(result);
			if (object != null) {
			} else {
				return "";
			}

			JsonArray array = (JsonArray) object.get("value");
			if (array != null && array.size() != 0) {
			} else {
				return "";
			}

			String patternLcl = "";
			String name = "";
			String numberOfCores = "";
			String osDiskSizeInMB = "";
			String resourceDiskSizeInMB = "";
			String memoryInMB = "";
			String maxDataDiskCount = "";
			String otherString = "";
			String matchedDetail = "";

			int taabCtSize = array.size();

			for (int m = 0; m < taabCtSize; m++) {
				JsonObject json = (JsonObject) array.get(m);

				if (json != null) {
				} else {
					continue;
				}

				// Only the name is reset for each entry; the numeric fields keep the previous
				// entry's value when an entry lacks them.
				name = "";
				if (json.has("name")) {
					name = replace(json.get("name").toString(), "\"", "");
				}

				if (name != null && name.trim().length() != 0) {
				} else {
					continue;
				}

				name = name.trim();

				if (json.has("numberOfCores")) {
					numberOfCores = replace(json.get("numberOfCores").toString(), "\"", "");
				}

				if (json.has("osDiskSizeInMB")) {
					osDiskSizeInMB = replace(json.get("osDiskSizeInMB").toString(), "\"", "");
				}

				if (json.has("resourceDiskSizeInMB")) {
					resourceDiskSizeInMB = replace(json.get("resourceDiskSizeInMB").toString(), "\"", "");
				}

				if (json.has("memoryInMB")) {
					memoryInMB = replace(json.get("memoryInMB").toString(), "\"", "");
				}

				if (json.has("maxDataDiskCount")) {
					maxDataDiskCount = replace(json.get("maxDataDiskCount").toString(), "\"", "");
				}

				// Each other size is written as name:cores:memory:osDisk:resourceDisk:maxDisks,
				// and entries are joined by "#~#".
				patternLcl = name + ":" + numberOfCores + ":" + memoryInMB + ":" + osDiskSizeInMB + ":"
						+ resourceDiskSizeInMB + ":" + maxDataDiskCount;

				// Matching ignores case. If several entries match, the last one's figures are
				// kept.
				if (vmType.equalsIgnoreCase(name)) {
					matchedDetail = numberOfCores + "~!~" + memoryInMB + "~!~" + osDiskSizeInMB + "~!~"
							+ resourceDiskSizeInMB + "~!~" + maxDataDiskCount;

				} else {

					if (otherString != null && otherString.trim().length() > 0) {
						otherString = otherString + "#~#" + patternLcl;
					} else {
						otherString = patternLcl;
					}
				}
			}

			// With a match the string tokenizes into six fields, for example
			// "2~!~4096~!~1047552~!~8192~!~4~!~Standard_X:…". With no match it starts with "~!~"
			// and tokenizes into only two fields.
			vmDiskDetailLcl = matchedDetail + "~!~" + otherString;

		} catch (Exception e) {
			String errorMsg = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error", entity, errorMsg);
		}
		if (isDebugOn) {
			System.out.println("[AzrVmTest]vmDiskDetailLcl-->" + vmDiskDetailLcl);
		}

		return vmDiskDetailLcl;

	}

	/**
	 * Returns the ipAddress of the last entry in the reply's value array whose name contains
	 * ipName. It returns "" when none matches and null when the array is missing or empty. An
	 * entry without a name keeps the previous entry's name for the match.
	 */
	public String getPublicIpAddress(String entityName, String ipName, String InputLine) {
		JsonObject object = getParsedJsonObject(InputLine);
		JsonArray array = (JsonArray) object.get("value");

		if (array != null && array.size() != 0) {
		} else {
			return null;
		}

		String name = "";
		String iPAddress = "";
		int k = array.size();
		for (int i = 0; i < k; i++) {

			object = (JsonObject) array.get(i);

			if (object.has("name")) {
				name = replace(object.get("name").toString(), "\"", "");
			}

			if (name.indexOf(ipName) > -1) {
				object = object.get("properties").getAsJsonObject();
				if (object.has("ipAddress")) {
					iPAddress = replace(object.get("ipAddress").toString(), "\"", "");
				}
			}
		}

		return iPAddress;

	}

	/**
	 * Method is developed for getting VM metric
	 * 
	 * @param vmName
	 * @param SubscriptionID
	 * @param groupName
	 * @return
	 */
	private String getVmPerformanceMetrics(String vmName, String SubscriptionID, String groupName) {

		// Sends one metrics query per filter from getFilter for the VM and hands all non-blank
		// replies to parseJson3. The result is a 43-field string, "" when no filter is built, or
		// null when parseJson3 rejects a reply.
		String vmMetricValue = "";
		try {

			ArrayList filterList = getFilter();

			if (filterList != null && filterList.size() > 0) {
			} else {
				return "";
			}

			int sizeList = filterList.size();

			ArrayList tempList = new ArrayList();
			for (int k = 0; k < sizeList; k++) {
				String fWEF = (String) filterList.get(k);
				if (fWEF != null && fWEF.trim().length() != 0) {
				} else {
					continue;
				}

				// Each filter carries its own metric names and aggregations, so the three replies
				// together cover every value parseJson3 looks for.
				String result = connectHttpClientAndExecuteCmd(
						"resourcegroups/" + groupName + "//providers/Microsoft.Compute/virtualmachines/" + vmName
								+ "/providers/microsoft.insights/metrics?api-version=2021-05-01&" + fWEF,
						SubscriptionID);
				if (result != null && result.trim().length() != 0) {
				} else {
					continue;
				}

				tempList.add(result.trim());

			}

			// Replies are merged by metric name, not by position, so their order matters only for
			// a metric that appears in more than one reply.
			vmMetricValue = parseJson3(tempList);
			if (vmMetricValue != null && vmMetricValue.trim().length() > 0) {
				vmMetricValue = vmMetricValue.trim();
			}

		} catch (Exception e) {
			e.printStackTrace();
			String errorMsg = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", errorMsg);
		}

		if (isDebugOn) {
			System.out.println("[AzrVmTest]vmMetricVlaue-->" + vmMetricValue);
		}

		return vmMetricValue;

	}

	/**
	 * Builds three query strings sharing one five-minute window that ends two minutes before now,
	 * in UTC. If the clock reads 10:00 UTC, the span runs from 09:53 to 09:58 with a PT5M
	 * interval.
	 */
	private ArrayList getFilter() {
		ArrayList tempList = new ArrayList();

		try {
			Date currentDate = new Date();

			TimeZone tz = TimeZone.getTimeZone("UTC");
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"); // Quoted "Z" to indicate UTC,
																						// no timezone offset
			df.setTimeZone(tz);

			// Both calendars use the UTC zone that the formatter also uses, so the literal Z
			// suffix matches the times written.
			Calendar cal = Calendar.getInstance(tz);
			cal.add(Calendar.MINUTE, -2);

			String nowAsISO = df.format(cal.getTime());

			Calendar cal1 = Calendar.getInstance(tz);
			cal1.add(Calendar.MINUTE, -7);
			String previousTime = df.format(cal1.getTime());

			String timeSpan = "timespan=" + previousTime + "/" + nowAsISO;

			// The second query asks for the OS disk metrics and the first group of data disk
			// metrics. Data Disk Target IOPS also appears in the third query, whose reply is
			// parsed later and so gives the final value.
			String filterDate = timeSpan
					+ "&interval=PT5M&metricnames=OS Disk Max Burst Bandwidth,OS Disk Max Burst IOPS,OS Disk Queue Depth,OS Disk Read Bytes/sec,OS Disk Read Operations/Sec,OS Disk Target Bandwidth,OS Disk Target IOPS,OS Disk Used Burst BPS Credits Percentage,OS Disk Used Burst IO Credits Percentage,OS Disk Write Bytes/sec,OS Disk Write Operations/Sec,Data Disk Bandwidth Consumed Percentage,Data Disk IOPS Consumed Percentage,Data Disk Max Burst Bandwidth,Data Disk Max Burst IOPS,Data Disk Queue Depth,Data Disk Read Bytes/sec,Data Disk Read Operations/Sec,Data Disk Target Bandwidth,Data Disk Target IOPS&aggregation=average,total,maximum&metricNamespace=microsoft.compute%2Fvirtualmachines&autoadjusttimegrain=false&validatedimensions=false";

			String VMMetricName = timeSpan
					+ "&interval=PT5M&metricnames=Percentage CPU,Network In,Network Out,Disk Read Bytes,Disk Write Bytes,Disk Read Operations/Sec,Disk Write Operations/Sec,CPU Credits Consumed,CPU Credits Remaining,VM Cached Bandwidth Consumed Percentage,VM Cached IOPS Consumed Percentage,VM Uncached Bandwidth Consumed Percentage,VM Uncached IOPS Consumed Percentage,Premium Data Disk Cache Read Hit,Premium Data Disk Cache Read Miss,Premium OS Disk Cache Read Hit,Premium OS Disk Cache Read Miss,OS Disk Bandwidth Consumed Percentage,OS Disk IOPS Consumed Percentage&aggregation=average,total,maximum&metricNamespace=microsoft.compute%2Fvirtualmachines&autoadjusttimegrain=false&validatedimensions=false";

			String DataDiskMetricName = timeSpan
					+ "&interval=PT5M&metricnames=Data Disk Target IOPS,Data Disk Used Burst BPS Credits Percentage,Data Disk Used Burst IO Credits Percentage,Data Disk Write Bytes/sec,Data Disk Write Operations/Sec&aggregation=average,total,maximum&metricNamespace=microsoft.compute%2Fvirtualmachines&autoadjusttimegrain=false&validatedimensions=false";

			// The order here is the order in which replies reach parseJson3, and a later reply
			// overwrites any metric it shares with an earlier one.
			tempList.add(VMMetricName);
			tempList.add(filterDate);
			tempList.add(DataDiskMetricName);

		} catch (Exception e) {
			e.printStackTrace();
			String errorMsg = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", errorMsg);
		}

		if (isDebugOn) {
			System.out.println("[AzrVmTest] filterList-->" + tempList);
		}

		return tempList;
	}

	/**
	 * Merges the metric replies into one 43-field "~!~" string in a fixed order. A reply that
	 * fails to parse, or has an empty value array, makes the whole result null. A blank reply is
	 * skipped.
	 */
	private String parseJson3(ArrayList input) {

		String result = "";

		try {

			int sizeList = input.size();

			// Most metrics default to "-5". CPU credits and the VM cached and uncached percentages
			// default to "0", so a missing value of these is reported as 0.
			String percentageCPU = "-5";
			String networkIn = "-5";
			String networkOut = "-5";
			String diskReadBytes = "-5";
			String diskWriteBytes = "-5";
			String diskReadOperationsSec = "-5";
			String diskWriteOperationsSec = "-5";
			String cpuCreditsConsumed = "0";
			String cpuCreditsRemaining = "0";
			String vmCachedBandwidthPct = "0";
			String vmCachedIopsPct = "0";
			String vmUncachedBandwidthPct = "0";
			String vmUncachedIopsPct = "0";

			String premiumDataDiskCacheReadHit = "-5";
			String premiumDataDiskCacheReadMiss = "-5";
			String premiumOSDiskCacheReadHit = "-5";
			String premiumOSDiskCacheReadMiss = "-5";

			String tempTime = "";
			String oSDiskBandwidthConsumedPercentage = "-5";
			String oSDiskIOPSConsumedPercentage = "-5";
			String oSDiskMaxBurstBandwidth = "-5";
			String oSDiskMaxBurstIOPS = "-5";
			String oSDiskQueueDepth = "-5";
			String oSDiskReadBytesSec = "-5";
			String oSDiskReadOperationsSec = "-5";
			String oSDiskTargetBandwidth = "-5";
			String oSDiskTargetIOPS = "-5";
			String oSDiskUsedBurstBPSCreditsPercentage = "-5";
			String oSDiskUsedBurstIOCreditsPercentage = "-5";
			String oSDiskWriteBytesSec = "-5";
			String oSOsDiskWriteOperationsSec = "-5";

			String dataDiskBandwidthConsumedPercentage = "-5";
			String dataDiskIOPSConsumedPercentage = "-5";
			String dataDiskMaxBurstBandwidth = "-5";
			String dataDiskMaxBurstIOPS = "-5";
			String dataDiskQueueDepth = "-5";
			String dataDiskReadBytesSec = "-5";
			String dataDiskReadOperationsSec = "-5";
			String dataDiskTargetBandwidth = "-5";
			String dataDiskTargetIOPS = "-5";
			String dataDiskUsedBurstBPSCreditsPercentage = "-5";
			String dataDiskUsedBurstIOCreditsPercentage = "-5";
			String dataDiskWriteBytesSec = "-5";
			String dataDiskWriteOperationsSec = "-5";

			for (int k = 0; k < sizeList; k++) {

				String result1 = (String) input.get(k);

				if (result1 != null && result1.trim().length() != 0) {
					result1 = result1.trim();
				} else {
					continue;
				}

				JsonObject object = getParsedJsonObject(result1);

				if (object != null) {
				} else {
					return null;
				}

				JsonArray array = (JsonArray) object.get("value");

				if (array != null && array.size() != 0) {
				} else {
					return null;
				}

				int k1 = array.size();

				for (int i = 0; i < k1; i++) {

					object = (JsonObject) array.get(i);

					JsonElement element = null;

					if (object.has("name")) {
						element = object.get("name");
					}

					if (element != null) {
					} else {
						continue;
					}

					// The "name" member is an object whose "value" text is the metric name matched
					// below.
					JsonObject nameObject = element.getAsJsonObject();

					if (nameObject != null) {
					} else {
						continue;
					}

					String metricName = "";

					if (nameObject.has("value")) {
						metricName = replace(nameObject.get("value").toString(), "\"", "");
					}

					JsonArray timeseriesArray = null;

					if (object.has("timeseries")) {
						timeseriesArray = (JsonArray) object.get("timeseries");
					}

					if (timeseriesArray != null && timeseriesArray.size() != 0) {
					} else {
						continue;
					}

					int k2 = timeseriesArray.size();
					for (int j = 0; j < k2; j++) {
						object = (JsonObject) timeseriesArray.get(j);

						if (object != null && object.has("data")) {
						} else {
							continue;
						}

						JsonArray dataArray = (JsonArray) object.get("data");

						int k3 = dataArray.size();

						for (int n = 0; n < k3; n++) {

							object = (JsonObject) dataArray.get(n);
							if (object != null) {
							} else {
								continue;
							}

							// Each data point starts with -5.0 for total, maximum and average; the
							// last point of the last series for a metric gives its reported value.
							tempTime = "-5.0";
							String maximum = "-5.0";
							String average = "-5.0";

							if (object.has("total")) {
								tempTime = replace(object.get("total").toString(), "\"", "");
							}

							if (object.has("maximum")) {
								maximum = replace(object.get("maximum").toString(), "\"", "");
							}

							if (object.has("average")) {
								average = replace(object.get("average").toString(), "\"", "");
							}

							// Network, disk byte and VM cached/uncached percentage metrics take
							// the total. Every other metric takes the average, and maximum is read
							// but not used.
							if (metricName.equalsIgnoreCase("Percentage CPU")) {
								percentageCPU = average;
							} else if (metricName.equalsIgnoreCase("Network In")) {
								networkIn = tempTime;
							} else if (metricName.equalsIgnoreCase("Network Out")) {
								networkOut = tempTime;
							} else if (metricName.equalsIgnoreCase("Disk Read Bytes")) {
								diskReadBytes = tempTime;
							} else if (metricName.equalsIgnoreCase("Disk Write Bytes")) {
								diskWriteBytes = tempTime;
							} else if (metricName.equalsIgnoreCase("Disk Read Operations/Sec")) {
								diskReadOperationsSec = average;
							} else if (metricName.equalsIgnoreCase("Disk Write Operations/Sec")) {
								diskWriteOperationsSec = average;
							} else if (metricName.equalsIgnoreCase("CPU Credits Consumed")) {
								cpuCreditsConsumed = average;
							} else if (metricName.equalsIgnoreCase("CPU Credits Remaining")) {
								cpuCreditsRemaining = average;
							} else if (metricName.equalsIgnoreCase("VM Cached Bandwidth Consumed Percentage")) {
								vmCachedBandwidthPct = tempTime;
							} else if (metricName.equalsIgnoreCase("VM Cached IOPS Consumed Percentage")) {
								vmCachedIopsPct = tempTime;
							} else if (metricName.equalsIgnoreCase("VM Uncached Bandwidth Consumed Percentage")) {
								vmUncachedBandwidthPct = tempTime;
							} else if (metricName.equalsIgnoreCase("VM Uncached IOPS Consumed Percentage")) {
								vmUncachedIopsPct = tempTime;
							} else if (metricName.equalsIgnoreCase("Premium Data Disk Cache Read Hit")) {
								premiumDataDiskCacheReadHit = average;
							} else if (metricName.equalsIgnoreCase("Premium Data Disk Cache Read Miss")) {
								premiumDataDiskCacheReadMiss = average;
							} else if (metricName.equalsIgnoreCase("Premium OS Disk Cache Read Hit")) {
								premiumOSDiskCacheReadHit = average;
							} else if (metricName.equalsIgnoreCase("Premium OS Disk Cache Read Miss")) {
								premiumOSDiskCacheReadMiss = average;
							} else if (metricName.equalsIgnoreCase("OS Disk Bandwidth Consumed Percentage")) {
								oSDiskBandwidthConsumedPercentage = average;
							} else if (metricName.equalsIgnoreCase("OS Disk IOPS Consumed Percentage")) {
								oSDiskIOPSConsumedPercentage = average;
							} else if (metricName.equalsIgnoreCase("OS Disk Max Burst Bandwidth")) {
								oSDiskMaxBurstBandwidth = average;
							} else if (metricName.equalsIgnoreCase("OS Disk Max Burst IOPS")) {
								oSDiskMaxBurstIOPS = average;
							} else if (metricName.equalsIgnoreCase("OS Disk Queue Depth")) {
								oSDiskQueueDepth = average;
							} else if (metricName.equalsIgnoreCase("OS Disk Read Bytes/sec")) {
								oSDiskReadBytesSec = average;
							} else if (metricName.equalsIgnoreCase("OS Disk Read Operations/Sec")) {
								oSDiskReadOperationsSec = average;
							} else if (metricName.equalsIgnoreCase("OS Disk Target Bandwidth")) {
								oSDiskTargetBandwidth = average;
							} else if (metricName.equalsIgnoreCase("OS Disk Target IOPS")) {
								oSDiskTargetIOPS = average;
							} else if (metricName.equalsIgnoreCase("OS Disk Used Burst BPS Credits Percentage")) {
								oSDiskUsedBurstBPSCreditsPercentage = average;
							} else if (metricName.equalsIgnoreCase("OS Disk Used Burst IO Credits Percentage")) {
								oSDiskUsedBurstIOCreditsPercentage = average;
							} else if (metricName.equalsIgnoreCase("OS Disk Write Bytes/sec")) {
								oSDiskWriteBytesSec = average;
							} else if (metricName.equalsIgnoreCase("OS Disk Write Operations/Sec")) {
								oSOsDiskWriteOperationsSec = average;
							} else if (metricName.equalsIgnoreCase("Data Disk Bandwidth Consumed Percentage")) {
								dataDiskBandwidthConsumedPercentage = average;
							} else if (metricName.equalsIgnoreCase("Data Disk IOPS Consumed Percentage")) {
								dataDiskIOPSConsumedPercentage = average;
							} else if (metricName.equalsIgnoreCase("Data Disk Max Burst Bandwidth")) {
								dataDiskMaxBurstBandwidth = average;
							} else if (metricName.equalsIgnoreCase("Data Disk Max Burst IOPS")) {
								dataDiskMaxBurstIOPS = average;
							} else if (metricName.equalsIgnoreCase("Data Disk Queue Depth")) {
								dataDiskQueueDepth = average;
							} else if (metricName.equalsIgnoreCase("Data Disk Read Bytes/sec")) {
								dataDiskReadBytesSec = average;
							} else if (metricName.equalsIgnoreCase("Data Disk Read Operations/Sec")) {
								dataDiskReadOperationsSec = average;
							} else if (metricName.equalsIgnoreCase("Data Disk Target Bandwidth")) {
								dataDiskTargetBandwidth = average;
							} else if (metricName.equalsIgnoreCase("Data Disk Target IOPS")) {
								dataDiskTargetIOPS = average;
							} else if (metricName.equalsIgnoreCase("Data Disk Used Burst BPS Credits Percentage")) {
								dataDiskUsedBurstBPSCreditsPercentage = average;
							} else if (metricName.equalsIgnoreCase("Data Disk Used Burst IO Credits Percentage")) {
								dataDiskUsedBurstIOCreditsPercentage = average;
							} else if (metricName.equalsIgnoreCase("Data Disk Write Bytes/sec")) {
								dataDiskWriteBytesSec = average;
							} else if (metricName.equalsIgnoreCase("Data Disk Write Operations/Sec")) {
								dataDiskWriteOperationsSec = average;
							}
						}

					}
				}

			}
			// The field order here must match the indices 0 to 42 read in computeMeasures. Adding
			// a metric in the middle shifts every later index there.
			result = percentageCPU + "~!~" + networkIn + "~!~" + networkOut + "~!~" + diskReadBytes + "~!~"
					+ diskWriteBytes + "~!~" + diskReadOperationsSec + "~!~" + diskWriteOperationsSec + "~!~"
					+ cpuCreditsConsumed + "~!~" + cpuCreditsRemaining + "~!~" + vmCachedBandwidthPct + "~!~"
					+ vmCachedIopsPct + "~!~" + vmUncachedBandwidthPct + "~!~" + vmUncachedIopsPct + "~!~"
					+ premiumDataDiskCacheReadHit + "~!~" + premiumDataDiskCacheReadMiss + "~!~" + premiumOSDiskCacheReadHit
					+ "~!~" + premiumOSDiskCacheReadMiss + "~!~" + oSDiskBandwidthConsumedPercentage + "~!~"
					+ oSDiskIOPSConsumedPercentage + "~!~" + oSDiskMaxBurstBandwidth + "~!~" + oSDiskMaxBurstIOPS
					+ "~!~" + oSDiskQueueDepth + "~!~" + oSDiskReadBytesSec + "~!~" + oSDiskReadOperationsSec + "~!~"
					+ oSDiskTargetBandwidth + "~!~" + oSDiskTargetIOPS + "~!~" + oSDiskUsedBurstBPSCreditsPercentage
					+ "~!~" + oSDiskUsedBurstIOCreditsPercentage + "~!~" + oSDiskWriteBytesSec + "~!~"
					+ oSOsDiskWriteOperationsSec + "~!~" + dataDiskBandwidthConsumedPercentage + "~!~"
					+ dataDiskIOPSConsumedPercentage + "~!~" + dataDiskMaxBurstBandwidth + "~!~" + dataDiskMaxBurstIOPS
					+ "~!~" + dataDiskQueueDepth + "~!~" + dataDiskReadBytesSec + "~!~" + dataDiskReadOperationsSec
					+ "~!~" + dataDiskTargetBandwidth + "~!~" + dataDiskTargetIOPS + "~!~"
					+ dataDiskUsedBurstBPSCreditsPercentage + "~!~" + dataDiskUsedBurstIOCreditsPercentage + "~!~"
					+ dataDiskWriteBytesSec + "~!~" + dataDiskWriteOperationsSec;

		} catch (Exception e) {

			e.printStackTrace();
			String errorMsg = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", errorMsg);
		}
		if (isDebugOn) {
			System.out.println("[AzrVmTest]vmMetricValue-->" + result);
		}
		return result;
	}

	/**
	 * Splits data at each delimiter, trims every piece, and always adds the text after the last
	 * delimiter. For example, "a~!~~!~ b" gives [a, "", b], a string without the delimiter gives a
	 * one-item list, and null or "" gives an empty list.
	 */
	@Override
	public ArrayList myTokenizer(String data, String delimiter) {
		if (data == null || data.length() == 0) {
			return (new ArrayList());
		}
		ArrayList items = new ArrayList();
		String item = null;
		int startPos = 0, startAt = 0;
		try {
			// get first item
			startPos = data.indexOf(delimiter);
			while (startPos >= 0) {
				item = data.substring(startAt, startPos);
				items.add(item.trim());
				startAt = startPos + delimiter.length();
				startPos = data.indexOf(delimiter, startAt);
			}
			// get last item (end of string)
			items.add(data.substring(startAt).trim());
		} catch (Exception e) {
			EgInstallInfo.getStackTraceAsString(e);
		}
		return items;
	}

	/**
	 * Escapes the characters /, -, . and _ in a partition key by asking replace to swap them for
	 * :002F, :002D, :002E and :005F. No escape contains any of the four characters, so the order
	 * of the four steps does not change the result.
	 */
	private String formatPartition(String partitionKey) {
		if (partitionKey.indexOf("/") > -1 || partitionKey.indexOf(".") > -1 || partitionKey.indexOf("-") > -1
				|| partitionKey.indexOf("_") > -1) {
			if (partitionKey.indexOf("/") > -1) {
				partitionKey = replace(partitionKey, "/", ":002F");
			}
			if (partitionKey.indexOf("-") > -1) {
				partitionKey = replace(partitionKey, "-", ":002D");
			}
			if (partitionKey.indexOf(".") > -1) {
				partitionKey = replace(partitionKey, ".", ":002E");
			}
			if (partitionKey.indexOf("_") > -1) {
				partitionKey = replace(partitionKey, "_", ":005F");
			}
		}
		return partitionKey;
	}

	/**
	 * Finds the diagnostic rows for one VM and reduces them to 40 "~!~"-joined counter values, or
	 * "" when no rows are found. It tries the formatted resource id first and falls back to the
	 * formatted table key when that gives no rows.
	 */
	private String getStorageMetric(String partitionKey, Hashtable StorageHash, String tableKey) {

		String result = "";
		try {
			partitionKey = formatPartition(partitionKey);

			if (isDebugOn) {
				System.out.println("[AzrVmTest] after formatting partitionKey--->" + partitionKey);
			}

			ArrayList performanceMetricList = (ArrayList) StorageHash.get(partitionKey);

			if (isDebugOn) {
				System.out.println("[AzrVmTest]performanceMetricList-->" + performanceMetricList);
			}

			if (performanceMetricList == null || performanceMetricList.size() == 0) {
				partitionKey = formatPartition(tableKey);
			}

			ArrayList measureList = (ArrayList) StorageHash.get(partitionKey);

			if (measureList != null && measureList.size() > 0) {
			} else {
				return result;
			}

			int measureListSize = measureList.size();

			// Every counter defaults to -5 and is printed as "-5.0" when no row supplies it.
			double percentIT = -5;
			double percentPT = -5;
			double percentUserTime = -5;
			double percentPrivilegedTime = -5;
			double processorFrequency = -5;
			double processorParkingStatus = -5;
			double stPctprocessPercentProcessorTime = -5;
			double stPctProcessPageFaults = -5;
			double stPctProcessThreadCount = -5;
			double stPctProcessHandleCount = -5;
			double stPctProcessPrivateBytes = -5;
			double stPctProcessWorkingSet = -5;
			double stPctProcessWorkingSetPrivate = -5;

			double systemProcesses = -5;
			double systemThreads = -5;
			double systemContextSwitches = -5;
			double availableMemory = -5;
			double percentCommittedBytesInUse = -5;
			double cacheFaultsSec = -5;
			double pageReadsPerSec = -5;
			double pagesPerSec = -5;
			double poolPagedBytes = -5;
			double poolNonPagedBytes = -5;
			double committedBytes = -5;
			double pageFaultsPerSec = -5;
			double transitionFaultsSec = -5;
			double diskReadBytes = -5;
			double diskWriteBytes = -5;
			double tcpConnectionFailures = -5;
			double tcpSegmentsSent = -5;
			double tcpSegmentsRetransmitted = -5;
			double tcpConnectionsReset = -5;
			double tcpSegmentsReceived = -5;
			double tcpConnectionsEstablished = -5;
			double idleTime = -5;
			double ioWaitTime = -5;
			double pagesWritten = -5;
			double txErrors = -5;
			double rxErrors = -5;
			double tempUpTime = -5.0d;

			// Each row table is tested through one else-if chain, so a row gives at most its first
			// matching counter. A later row for the same counter overwrites an earlier one.
			for (int i = 0; i < measureListSize; i++) {

				Hashtable metricTable = (Hashtable) measureList.get(i);

				if (metricTable == null || metricTable.size() == 0) {
					continue;
				}

				// Windows counter paths and Linux /builtin paths feed the same value where both
				// exist. Available memory, below, checks the Linux path first.
				if (metricTable.containsKey("\\Processor Information(_Total)\\% Interrupt Time")
						|| metricTable.containsKey("/builtin/processor/percentinterrupttime")) {
					if (metricTable.containsKey("\\Processor Information(_Total)\\% Interrupt Time")) {
						percentIT = (Double) metricTable.get("\\Processor Information(_Total)\\% Interrupt Time");
					} else if (metricTable.containsKey("/builtin/processor/percentinterrupttime")) {
						percentIT = (Double) metricTable.get("/builtin/processor/percentinterrupttime");
					}

				}

				else if (metricTable.containsKey("\\Processor Information(_Total)\\% Processor Time")
						|| metricTable.containsKey("/builtin/processor/percentprocessortime")) {
					if (metricTable.containsKey("\\Processor Information(_Total)\\% Processor Time")) {
						percentPT = (Double) metricTable.get("\\Processor Information(_Total)\\% Processor Time");
					} else if (metricTable.containsKey("/builtin/processor/percentprocessortime")) {
						percentPT = (Double) metricTable.get("/builtin/processor/percentprocessortime");
					}

				}

				else if (metricTable.containsKey("\\Processor Information(_Total)\\% User Time")
						|| metricTable.containsKey("/builtin/processor/percentusertime")) {

					if (metricTable.containsKey("\\Processor Information(_Total)\\% User Time")) {
						percentUserTime = (Double) metricTable.get("\\Processor Information(_Total)\\% User Time");
					} else if (metricTable.containsKey("/builtin/processor/percentusertime")) {
						percentUserTime = (Double) metricTable.get("/builtin/processor/percentusertime");
					}

				}

				else if (metricTable.containsKey("\\Processor Information(_Total)\\% Privileged Time")
						|| metricTable.containsKey("/builtin/processor/percentprivilegedtime")) {

					if (metricTable.containsKey("\\Processor Information(_Total)\\% Privileged Time")) {
						percentPrivilegedTime = (Double) metricTable
								.get("\\Processor Information(_Total)\\% Privileged Time");
					} else if (metricTable.containsKey("/builtin/processor/percentprivilegedtime")) {
						percentPrivilegedTime = (Double) metricTable.get("/builtin/processor/percentprivilegedtime");
					}

				}

				else if (metricTable.containsKey("\\Processor Information(_Total)\\Processor Frequency")) {

					processorFrequency = (Double) metricTable.get("\\Processor Information(_Total)\\Processor Frequency");

				}

				else if (metricTable.containsKey("\\Processor Information(_Total)\\Parking Status")) {

					processorParkingStatus = (Double) metricTable.get("\\Processor Information(_Total)\\Parking Status");

				}

				else if (metricTable.containsKey("\\Process(_Total)\\% Processor Time")) {

					stPctprocessPercentProcessorTime = (Double) metricTable.get("\\Process(_Total)\\% Processor Time");

				}

				else if (metricTable.containsKey("\\Process(_Total)\\Page Faults/sec")) {

					stPctProcessPageFaults = (Double) metricTable.get("\\Process(_Total)\\Page Faults/sec");

				}

				else if (metricTable.containsKey("\\Process(_Total)\\Thread Count")) {

					stPctProcessThreadCount = (Double) metricTable.get("\\Process(_Total)\\Thread Count");

				}

				else if (metricTable.containsKey("\\Process(_Total)\\Handle Count")) {

					stPctProcessHandleCount = (Double) metricTable.get("\\Process(_Total)\\Handle Count");

				}

				else if (metricTable.containsKey("\\Process(_Total)\\Private Bytes")) {

					stPctProcessPrivateBytes = (Double) metricTable.get("\\Process(_Total)\\Private Bytes");

				}

				else if (metricTable.containsKey("\\Process(_Total)\\Working Set")) {

					stPctProcessWorkingSet = (Double) metricTable.get("\\Process(_Total)\\Working Set");

				}

				else if (metricTable.containsKey("\\Process(_Total)\\Working Set - Private")) {

					stPctProcessWorkingSetPrivate = (Double) metricTable.get("\\Process(_Total)\\Working Set - Private");

				}

				else if (metricTable.containsKey("\\System\\Processes")) {

					systemProcesses = (Double) metricTable.get("\\System\\Processes");

				}

				else if (metricTable.containsKey("\\System\\Threads")) {

					systemThreads = (Double) metricTable.get("\\System\\Threads");

				}

				else if (metricTable.containsKey("\\System\\Context Switches/sec")) {

					systemContextSwitches = (Double) metricTable.get("\\System\\Context Switches/sec");

				}

				else if (metricTable.containsKey("\\Memory\\Available Bytes")
						|| metricTable.containsKey("/builtin/memory/availablememory")) {

					if (metricTable.containsKey("/builtin/memory/availablememory")) {
						availableMemory = (Double) metricTable.get("/builtin/memory/availablememory");
					} else if (metricTable.containsKey("\\Memory\\Available Bytes")) {
						availableMemory = (Double) metricTable.get("\\Memory\\Available Bytes");
					}

				}

				else if (metricTable.containsKey("\\Memory\\% Committed Bytes In Use")
						|| metricTable.containsKey("/builtin/memory/percentusedmemory")) {

					if (metricTable.containsKey("\\Memory\\% Committed Bytes In Use")) {
						percentCommittedBytesInUse = (Double) metricTable.get("\\Memory\\% Committed Bytes In Use");
					} else if (metricTable.containsKey("/builtin/memory/percentusedmemory")) {
						percentCommittedBytesInUse = (Double) metricTable.get("/builtin/memory/percentusedmemory");
					}

				}

				else if (metricTable.containsKey("\\Memory\\Cache Faults/sec")) {

					cacheFaultsSec = (Double) metricTable.get("\\Memory\\Cache Faults/sec");

				}

				else if (metricTable.containsKey("\\Memory\\Page Reads/sec")
						|| metricTable.containsKey("/builtin/memory/pagesreadpersec")) {

					if (metricTable.containsKey("\\Memory\\Page Reads/sec")) {
						pageReadsPerSec = (Double) metricTable.get("\\Memory\\Page Reads/sec");
					} else if (metricTable.containsKey("/builtin/memory/pagesreadpersec")) {
						pageReadsPerSec = (Double) metricTable.get("/builtin/memory/pagesreadpersec");
					}
				}

				else if (metricTable.containsKey("\\Memory\\Pages/sec")
						|| metricTable.containsKey("/builtin/memory/pagespersec")) {
					if (metricTable.containsKey("\\Memory\\Pages/sec")) {
						pagesPerSec = (Double) metricTable.get("\\Memory\\Pages/sec");
					} else if (metricTable.containsKey("/builtin/memory/pagespersec")) {
						pagesPerSec = (Double) metricTable.get("/builtin/memory/pagespersec");
					}
				}

				else if (metricTable.containsKey("\\Memory\\Transition Faults/sec")) {

					transitionFaultsSec = (Double) metricTable.get("\\Memory\\Transition Faults/sec");

				}

				else if (metricTable.containsKey("\\Memory\\Pool Paged Bytes")) {
					poolPagedBytes = (Double) metricTable.get("\\Memory\\Pool Paged Bytes");
				}

				else if (metricTable.containsKey("\\Memory\\Pool Nonpaged Bytes")) {
					poolNonPagedBytes = (Double) metricTable.get("\\Memory\\Pool Nonpaged Bytes");

				}

				else if (metricTable.containsKey("\\Memory\\Committed Bytes") || metricTable.containsKey("/builtin/memory/usedmemory")) {

					if (metricTable.containsKey("\\Memory\\Committed Bytes")) {
						committedBytes = (Double) metricTable.get("\\Memory\\Committed Bytes");

					} else if (metricTable.containsKey("/builtin/memory/usedmemory")) {
						committedBytes = (Double) metricTable.get("/builtin/memory/usedmemory");
					}

				}

				else if (metricTable.containsKey("\\Memory\\Page Faults/sec")) {

					pageFaultsPerSec = (Double) metricTable.get("\\Memory\\Page Faults/sec");

				}

				else if (metricTable.containsKey("\\LogicalDisk(_Total)\\Disk Read Bytes/sec")
						|| metricTable.containsKey("/builtin/disk/readbytespersecond")) {

					if (metricTable.containsKey("\\LogicalDisk(_Total)\\Disk Read Bytes/sec")) {
						diskReadBytes = (Double) metricTable.get("\\LogicalDisk(_Total)\\Disk Read Bytes/sec");
					} else if (metricTable.containsKey("/builtin/disk/readbytespersecond")) {
						diskReadBytes = (Double) metricTable.get("/builtin/disk/readbytespersecond");
					}

				}

				else if (metricTable.containsKey("\\LogicalDisk(_Total)\\Disk Write Bytes/sec")
						|| metricTable.containsKey("/builtin/disk/writebytespersecond")) {

					if (metricTable.containsKey("\\LogicalDisk(_Total)\\Disk Write Bytes/sec")) {
						diskWriteBytes = (Double) metricTable.get("\\LogicalDisk(_Total)\\Disk Write Bytes/sec");
					} else if (metricTable.containsKey("/builtin/disk/writebytespersecond")) {
						diskWriteBytes = (Double) metricTable.get("/builtin/disk/writebytespersecond");
					}

				}

				else if (metricTable.containsKey("\\TCPv4\\Connection Failures")) {

					tcpConnectionFailures = (Double) metricTable.get("\\TCPv4\\Connection Failures");

				}

				else if (metricTable.containsKey("\\TCPv4\\Segments Sent/sec")) {

					tcpSegmentsSent = (Double) metricTable.get("\\TCPv4\\Segments Sent/sec");

				}

				else if (metricTable.containsKey("\\TCPv4\\Segments Retransmitted/sec")) {

					tcpSegmentsRetransmitted = (Double) metricTable.get("\\TCPv4\\Segments Retransmitted/sec");

				}

				else if (metricTable.containsKey("\\TCPv4\\Connections Reset")) {

					tcpConnectionsReset = (Double) metricTable.get("\\TCPv4\\Connections Reset");

				}

				else if (metricTable.containsKey("\\TCPv4\\Segments Received/sec")) {

					tcpSegmentsReceived = (Double) metricTable.get("\\TCPv4\\Segments Received/sec");

				}

				else if (metricTable.containsKey("\\TCPv4\\Connections Established")) {

					tcpConnectionsEstablished = (Double) metricTable.get("\\TCPv4\\Connections Established");

				}

				else if (metricTable.containsKey("/builtin/processor/percentidletime")) {
					idleTime = (Double) metricTable.get("/builtin/processor/percentidletime");
				}

				else if (metricTable.containsKey("/builtin/processor/percentiowaittime")) {
					ioWaitTime = (Double) metricTable.get("/builtin/processor/percentiowaittime");
				}

				else if (metricTable.containsKey("/builtin/memory/pageswrittenpersec")) {
					pagesWritten = (Double) metricTable.get("/builtin/memory/pageswrittenpersec");
				}

				else if (metricTable.containsKey("\\Network Interface(*)\\Packets Outbound Errors")
						|| metricTable.containsKey("/builtin/network/totaltxerrors")) {

					if (metricTable.containsKey("\\Network Interface(*)\\Packets Outbound Errors")) {
						txErrors = (Double) metricTable.get("\\Network Interface(*)\\Packets Outbound Errors");
					} else if (metricTable.containsKey("/builtin/network/totaltxerrors")) {
						txErrors = (Double) metricTable.get("/builtin/network/totaltxerrors");
					}

				}

				else if (metricTable.containsKey("\\Network Interface(*)\\Packets Received Errors")
						|| metricTable.containsKey("/builtin/network/totalrxerrors")) {
					if (metricTable.containsKey("\\Network Interface(*)\\Packets Received Errors")) {
						rxErrors = (Double) metricTable.get("\\Network Interface(*)\\Packets Received Errors");
					} else if (metricTable.containsKey("/builtin/network/totalrxerrors")) {
						rxErrors = (Double) metricTable.get("/builtin/network/totalrxerrors");
					}

				}

				else if (metricTable.containsKey("\\System\\System Up Time")) {
					// Up time is stored raw here; computeMeasures divides field 39 by 60 to report
					// it.
					tempUpTime = (Double) metricTable.get("\\System\\System Up Time");
				}

			}

			// The 40 fields keep this order, matching the indices 0 to 39 read in computeMeasures.
			result = percentIT + "~!~" + percentPT + "~!~" + percentUserTime + "~!~" + percentPrivilegedTime + "~!~"
					+ processorFrequency + "~!~" + processorParkingStatus + "~!~" + stPctprocessPercentProcessorTime
					+ "~!~" + stPctProcessPageFaults + "~!~" + stPctProcessThreadCount + "~!~"
					+ stPctProcessHandleCount + "~!~" + stPctProcessPrivateBytes + "~!~" + stPctProcessWorkingSet + "~!~"
					+ stPctProcessWorkingSetPrivate + "~!~" + systemProcesses + "~!~" + systemThreads + "~!~"
					+ systemContextSwitches + "~!~" + availableMemory + "~!~" + percentCommittedBytesInUse + "~!~"
					+ cacheFaultsSec + "~!~" + pageReadsPerSec + "~!~" + pagesPerSec + "~!~" + poolPagedBytes + "~!~"
					+ poolNonPagedBytes + "~!~" + committedBytes + "~!~" + pageFaultsPerSec + "~!~" + transitionFaultsSec
					+ "~!~" + diskReadBytes + "~!~" + diskWriteBytes + "~!~" + tcpConnectionFailures + "~!~"
					+ tcpSegmentsSent + "~!~" + tcpSegmentsRetransmitted + "~!~" + tcpConnectionsReset + "~!~"
					+ tcpSegmentsReceived + "~!~" + tcpConnectionsEstablished + "~!~" + idleTime + "~!~" + ioWaitTime
					+ "~!~" + pagesWritten + "~!~" + txErrors + "~!~" + rxErrors + "~!~" + tempUpTime;

		} catch (Exception e) {
			String errorMsg = EgInstallInfo.getStackTraceAsString(e);

			// Errors go to standard error only, and result stays "" because it is assigned only
			// after the loop finishes.
			System.err.println("[ " + entity + " ] error message ->" + errorMsg);

		}

		return result;

	}

}
