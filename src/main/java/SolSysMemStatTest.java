/*
 * Reads the memory records that getData returns for the MemoryList name after collectMeasures,
 * keeps the last record for each connection, and parses its JSON into up to fourteen numbers per
 * connection. Values 0 to 9 come from the physical-memory block: physical and virtual sizes
 * converted from kilobytes to gigabytes, plus two usage percentages. Values 10 to 13 come from the
 * subscriptions-memory block. Results are gathered in a per-connection table and passed to
 * addNewMeasure only after every connection has been parsed. An exception anywhere in the pass is
 * printed and ends the pass.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class SolSysMemStatTest extends SolaceSystemStatsBase {

	/**
	 * Set to false after the first empty-data log, so the "no memory measures" message is written
	 * once per instance rather than on every pass.
	 */
	private boolean isFirst = true;
	/**
	 * Divisor that turns kilobytes into gigabytes: 1024 * 1024 = 1048576, so 8388608 KB becomes
	 * 8.0.
	 */
	private static double KB_TO_GB = 1024 * 1024;
	/**
	 * Name of the list requested from getData. Inside computeMeasures a local list with the same
	 * name hides this field, so the field is read there as this.memoryList.
	 */
	private static String memoryList = "MemoryList";

	public SolSysMemStatTest(String[] args) {
		super(args);
		// Fourteen values per connection, matching indexes 0 to 13 built in computeMeasures.
		setMeasureCount(14);
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable prevMeasure) {
		try {
			collectMeasures();
			ArrayList memoryList = getData(this.memoryList);
			Hashtable analyzeHash = new Hashtable();
			if ((memoryList == null) || memoryList.size() == 0) {
				if (isFirst) {
					logToErrorFile("Info", entity + " No memory relevant measures available", targetHost);
					isFirst = false;
				}
			} else {
				int cpuLoadListSize = memoryList.size();
				for (int i = 0; i < cpuLoadListSize; i++) {
					String memData = (String) memoryList.get(i);
					if ((memData != null) && (memData.trim().length() > 0)) {
						// The connection name is the text from 13 characters past "Connection" to
						// 3 characters before "physical-memory-usage-percent", so each record must
						// contain both markers in that order.
						String ConnectionName = memData.substring(memData.indexOf("Connection") + 13,
								memData.indexOf("physical-memory-usage-percent") - 3);
						// Both branches store a fresh one-element list, so when a connection
						// appears more than once only its last record in the list is kept.
						if ((analyzeHash != null) && analyzeHash.containsKey(ConnectionName)) {
							analyzeHash.remove(ConnectionName);
							ArrayList tmpDataList = new ArrayList();
							tmpDataList.add(memData);
							analyzeHash.put(ConnectionName, tmpDataList);
						} else {
							ArrayList tmpDataList = new ArrayList();
							tmpDataList.add(memData);
							analyzeHash.put(ConnectionName, tmpDataList);
						}
					}
				}
				Hashtable finalMemHash = new Hashtable();
				if ((analyzeHash != null) && (analyzeHash.size() > 0)) {
					Enumeration connNames = analyzeHash.keys();
					// loop over different connections
					while (connNames.hasMoreElements()) {
						String key = (String) connNames.nextElement();
						ArrayList dataList = (ArrayList) analyzeHash.get(key);
						// Only the single stored record for this connection is parsed.
						String logJson = (String) dataList.get(0);
						if ((logJson != null) && (logJson.trim().length() > 0)) {
							JSONObject json = new JSONObject(logJson);
							JSONArray memArray = null;
							if (json.has("physical-memory")) {
								JSONObject physicalObject = getObjectFromJSONObject(json, "physical-memory");
								if (physicalObject.has("memory-info")) {
									// memory-info is read as physical memory at index 0 and
									// virtual memory at index 1, so it must hold at least two
									// entries.
									memArray = (JSONArray) physicalObject.get("memory-info");
								}
								if (memArray != null) {
									JSONObject physicalMemory = memArray.getJSONObject(0);
									String pTotal = getValueFromJSONObject(physicalMemory, "total-in-kb");
									String pUsed = getValueFromJSONObject(physicalMemory, "used-in-kb");
									String pFree = getValueFromJSONObject(physicalMemory, "free-in-kb");
									String pBuffer = getValueFromJSONObject(physicalMemory, "buffers-in-kb");
									String pCached = getValueFromJSONObject(physicalMemory, "cached-in-kb");
									JSONObject vmemory = memArray.getJSONObject(1);
									String vTotal = getValueFromJSONObject(vmemory, "total-in-kb");
									String vUsed = getValueFromJSONObject(vmemory, "used-in-kb");
									String vFree = getValueFromJSONObject(vmemory, "free-in-kb");
									double totalVal = getDoubleValue(pTotal);
									double usedVal = getDoubleValue(pUsed);
									double freeVal = getDoubleValue(pFree);
									double buffVal = getDoubleValue(pBuffer);
									double cachedVal = getDoubleValue(pCached);
									double vTotalVal = getDoubleValue(vTotal);
									double vUsedVal = getDoubleValue(vUsed);
									double vFreeVal = getDoubleValue(vFree);
									// -5 stays in place when a percentage cannot be computed
									// because the total is not positive or the used amount is
									// negative.
									double diskUsage = -5;
									double virtualDiskUsage = -5;
									// Each value is converted and rounded only when it is
									// positive; zero or negative values pass through unchanged.
									if (totalVal > 0) {
										totalVal = totalVal / KB_TO_GB;
										totalVal = roundDouble(totalVal);
									}
									if (usedVal > 0) {
										usedVal = usedVal / KB_TO_GB;
										usedVal = roundDouble(usedVal);
									}
									if (freeVal > 0) {
										freeVal = freeVal / KB_TO_GB;
										freeVal = roundDouble(freeVal);
									}
									if (buffVal > 0) {
										buffVal = buffVal / KB_TO_GB;
										buffVal = roundDouble(buffVal);
									}
									if (cachedVal > 0) {
										cachedVal = cachedVal / KB_TO_GB;
										cachedVal = roundDouble(cachedVal);
									}
									if (vTotalVal > 0) {
										vTotalVal = vTotalVal / KB_TO_GB;
										vTotalVal = roundDouble(vTotalVal);
									}
									if (vUsedVal > 0) {
										vUsedVal = vUsedVal / KB_TO_GB;
										vUsedVal = roundDouble(vUsedVal);
									}
									if (vFreeVal > 0) {
										vFreeVal = vFreeVal / KB_TO_GB;
										vFreeVal = roundDouble(vFreeVal);
									}
									// The percentage uses the gigabyte figures that were already
									// rounded, e.g. used 4.0 and total 16.0 give 25.0.
									if ((totalVal > 0) && (usedVal >= 0)) {
										diskUsage =roundDouble( (usedVal / totalVal) * 100);
									}
									if ((vTotalVal > 0) && (vUsedVal >= 0)) {
										virtualDiskUsage = roundDouble((vUsedVal / vTotalVal) * 100);
									}
									// Insertion order is the measure order: 0-4 physical sizes, 5
									// physical usage percent, 6-8 virtual sizes, 9 virtual usage
									// percent.
									ArrayList memMeasureList = new ArrayList();
									memMeasureList.add(new Double(totalVal));// 0
									memMeasureList.add(new Double(usedVal));// 1
									memMeasureList.add(new Double(freeVal));// 2
									memMeasureList.add(new Double(buffVal));// 3
									memMeasureList.add(new Double(cachedVal));// 4
									memMeasureList.add(new Double(diskUsage));// 5
									memMeasureList.add(new Double(vTotalVal));// 6
									memMeasureList.add(new Double(vUsedVal));// 7
									memMeasureList.add(new Double(vFreeVal));// 8
									memMeasureList.add(new Double(virtualDiskUsage));// 9
									System.out.println("Key ==>" + key + " MeasureList1 ==>" + memMeasureList);
									finalMemHash.put(key, memMeasureList);
								}
							}
							//subscriptions-memory
							if (json.has("subscriptions-memory")) {
								// Read independently of physical-memory, so a record may carry
								// either block, both or neither.
								JSONObject physicalObject = getObjectFromJSONObject(json, "subscriptions-memory");
								// Reset so that a physical memory-info array found above is not
								// taken for the subscriptions one.
								memArray = null;
								if (physicalObject.has("memory-info")) {
									memArray = (JSONArray) physicalObject.get("memory-info");
								}
								if (memArray != null) {
									JSONObject physicalMemory = memArray.getJSONObject(0);
									String pTotal = getValueFromJSONObject(physicalMemory, "total-in-kb");
									String pUsed = getValueFromJSONObject(physicalMemory, "used-in-kb");
									String pFree = getValueFromJSONObject(physicalMemory, "free-in-kb");
									double totalVal = getDoubleValue(pTotal);
									double usedVal = getDoubleValue(pUsed);
									double freeVal = getDoubleValue(pFree);
									double subDiskUsage = -5;
									if (totalVal > 0) {
										totalVal = totalVal / KB_TO_GB;
										totalVal = roundDouble(totalVal);
									}
									if (usedVal > 0) {
										usedVal = usedVal / KB_TO_GB;
										usedVal = roundDouble(usedVal);
									}
									if (freeVal > 0) {
										freeVal = freeVal / KB_TO_GB;
										freeVal = roundDouble(freeVal);
									}
									// Same rule as the physical percentage: -5 unless the total is
									// positive and the used amount is not negative.
									if ((totalVal > 0) && (usedVal >= 0)) {
										subDiskUsage = roundDouble((usedVal / totalVal) * 100);
									}
									// When the physical list exists, the four subscription values
									// are appended as indexes 10 to 13. When physical-memory was
									// absent, indexes 0 to 9 are padded first so these values
									// still land at 10 to 13. A connection with physical data but
									// no subscriptions-memory keeps only ten values.
									if (finalMemHash != null && finalMemHash.containsKey(key)) {
										ArrayList tmpList = (ArrayList) finalMemHash.get(key);
										tmpList.add(new Double(totalVal));// 10
										tmpList.add(new Double(usedVal));// 11
										tmpList.add(new Double(freeVal));// 12
										tmpList.add(new Double(subDiskUsage));// 13
										System.out.println("Key ==>" + key + " tmpList1 ==>" + tmpList);
										finalMemHash.put(key, tmpList);
									} else {
										ArrayList tmpList = new ArrayList();
										// no physical memory measures for this connection, fill them with -5
										tmpList.add(new Double(-5.0));// 0
										tmpList.add(new Double(-5.0));// 1
										tmpList.add(new Double(-5.0));// 2
										tmpList.add(new Double(-5.0));// 3
										tmpList.add(new Double(-5.0));// 4
										tmpList.add(new Double(-5.0));// 5
										tmpList.add(new Double(-5.0));// 6
										tmpList.add(new Double(-5.0));// 7
										tmpList.add(new Double(-5.0));// 8
										tmpList.add(new Double(-5.0));// 9
										tmpList.add(new Double(totalVal));// 10
										tmpList.add(new Double(usedVal));// 11
										tmpList.add(new Double(freeVal));// 12
										tmpList.add(new Double(subDiskUsage));// 13
										System.out.println("Key ==>" + key + " tmpList2 ==>" + tmpList);
										finalMemHash.put(key, tmpList);
									}
								}
							}
						}
					}
					// Hashtable enumeration order is not defined, so connections are reported in
					// no fixed order.
					Enumeration finalConnNames = finalMemHash.keys();
					while (finalConnNames.hasMoreElements()) {
						String key = (String) finalConnNames.nextElement();
						ArrayList tmpMeasureList = (ArrayList) finalMemHash.get(key);
						System.out.println("Info ==>" + key + " MeasureList ==>" +
								tmpMeasureList);
						addNewMeasure(key, tmpMeasureList);
					}
				}
			}
		} catch (Exception e) {
			// Reporting happens only after all connections are parsed, so an exception while
			// parsing any connection means none is reported in this pass.
			e.printStackTrace();
		}
	}

	/**
	 * Runs one measurement pass with the command-line arguments and an empty previous-measure
	 * table.
	 */
	public static void main(String args[]) {
		Hashtable prevInfo = new Hashtable();
		SolSysMemStatTest memInfo = new SolSysMemStatTest(args);
		memInfo.computeMeasures(prevInfo);
	}
}
