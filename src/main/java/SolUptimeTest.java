/*
 * Tracks the uptime in seconds that each connection reports and turns it into three measures: a
 * reboot flag, the elapsed seconds or the new uptime, and the uptime in minutes. Each pass reads
 * the last VersionList record per connection and collects its total-secs into a current table. It
 * compares that table with the one kept from the previous pass, then replaces the kept table with
 * the current one. The first pass with data, when nothing is kept yet, reports every connection as
 * not rebooted. Later passes report only connections seen in the previous pass.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONObject;

public class SolUptimeTest extends SolaceSystemStatsBase {

	private boolean isFirst = true;
	/**
	 * Seconds per connection from the last pass that found any uptime. It lives as long as the
	 * instance, so comparisons need repeated computeMeasures calls on the same object.
	 */
	private Hashtable prevUptimeHash = new Hashtable();
	private static String vList = "VersionList";

	public SolUptimeTest(String[] args) {
		super(args);
		// Three values: the reboot flag, a seconds value and the uptime in minutes.
		setMeasureCount(3);
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable prevMeasure) {
		try {
			collectMeasures();
			ArrayList versionRelevantList = getData(vList);
			Hashtable analyzeHash = new Hashtable();
			System.out.println("Version List == >" + versionRelevantList);
			if ((versionRelevantList == null) || versionRelevantList.size() == 0) {
				if (isFirst) {
					logToErrorFile("Info", entity + " No uptime relevant measures available", targetHost);
					isFirst = false;
				}
			} else {
				int cpuLoadListSize = versionRelevantList.size();
				for (int i = 0; i < cpuLoadListSize; i++) {
					String temp = (String) versionRelevantList.get(i);
					if ((temp != null) && (temp.trim().length() > 0)) {
						// The connection name lies between 13 characters past "Connection" and 3
						// characters before "description", so both markers must appear.
						String ConnectionName = temp.substring(temp.indexOf("Connection") + 13,
								temp.indexOf("description") - 3);
						// Both branches replace the entry, so a repeated connection keeps only its
						// last record.
						if ((analyzeHash != null) && analyzeHash.containsKey(ConnectionName)) {
							analyzeHash.remove(ConnectionName);
							ArrayList tmpDataList = new ArrayList();
							tmpDataList.add(temp);
							analyzeHash.put(ConnectionName, tmpDataList);
						} else {
							ArrayList tmpDataList = new ArrayList();
							tmpDataList.add(temp);
							analyzeHash.put(ConnectionName, tmpDataList);
						}
					}
				}
				double uptimeMins = 0;
				Hashtable currUptimeHash = new Hashtable();
				if ((analyzeHash != null) && (analyzeHash.size() > 0)) {
					Enumeration connNames = analyzeHash.keys();
					// loop over different connections
					while (connNames.hasMoreElements()) {
						String key = (String) connNames.nextElement();
						ArrayList dataList = (ArrayList) analyzeHash.get(key);
						String logJson = (String) dataList.get(0);
						if ((logJson != null) && (logJson.trim().length() > 0)) {
							JSONObject json = new JSONObject(logJson);
							if (json.has("uptime")) {
								JSONObject uptimeObject = getObjectFromJSONObject(json, "uptime");
								System.out.println(entity + " uptimeObject ==>" + uptimeObject.toString());
								 // retrieve the "total-secs"
								 if (uptimeObject.has("total-secs")) {
									String connUptimeSec = getValueFromJSONObject(uptimeObject, "total-secs");
									System.out.println(entity + " connUptimeSec ==>" + connUptimeSec);
									// A connection without a non-empty total-secs is left out of
									// this pass and out of the kept table.
									if ((connUptimeSec != null) && (connUptimeSec.trim().length() > 0)) {
										double connUptimeSecDouble = getDoubleValue(connUptimeSec);
										currUptimeHash.put(key, new Double(connUptimeSecDouble));
									}
								}
							}
							
						}
					}
				}
				// loop over currUptimeHash
				if ((currUptimeHash != null) && (currUptimeHash.size() > 0)) {
					Enumeration connNames = currUptimeHash.keys();
					// loop over different connections
					while (connNames.hasMoreElements()) {
						String key = (String) connNames.nextElement();
						double currVal = 0;
						double prevVal = 0;
						currVal = (Double) currUptimeHash.get(key);
						// Once the kept table has entries, a connection missing from it is not
						// reported this pass but is stored for the next one.
						if ((prevUptimeHash != null) && (prevUptimeHash.size() > 0)) {
							if (prevUptimeHash.containsKey(key)) {
								prevVal = (Double) prevUptimeHash.get(key);
								ArrayList tmpMeasures = getUptimeMeasures(currVal, prevVal);
								addNewMeasure(key, tmpMeasures);
							}
						} else {
							//No reboot available
							ArrayList tmpMeasures = new ArrayList();
							// First-pass row: flag 0, -5 in the seconds slot, then the uptime in
							// minutes; for example, 7200 seconds gives 120.0.
							tmpMeasures.add(new Double(0));
							tmpMeasures.add(new Double(-5));
							double currTimeMins = (currVal/60);
							tmpMeasures.add(new Double(currTimeMins));
							addNewMeasure(key, tmpMeasures);
						}
					}
					//update prevUptimeHash
					prevUptimeHash = (Hashtable) currUptimeHash.clone();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the three measures from this pass's and the previous pass's seconds. A drop in uptime
	 * counts as a reboot: prev 3600 and curr 120 give [1, 120, 2.0]. Otherwise the middle value is
	 * the elapsed seconds: prev 3600 and curr 3900 give [0, 300, 65.0]. When prevVal is not
	 * positive, the returned list is empty.
	 */
	private ArrayList getUptimeMeasures(double currVal, double prevVal) {
		ArrayList tmpList = new ArrayList();
		try {
			if (prevVal > 0) {
				//1=Reboot, 0 means NO Reboot
				if (currVal < prevVal) {
					//reboot
					tmpList.add(new Double(1));
					tmpList.add(new Double(currVal));
					double currUptimeMins = (currVal /60);
					tmpList.add(new Double(currUptimeMins));
				} else {
					tmpList.add(new Double(0));
					tmpList.add(new Double(currVal-prevVal));
					double currUptimeMins = (currVal /60);
					tmpList.add(new Double(currUptimeMins));
				}
			}
		} catch (Exception e) {
			// On an exception the message is logged and the list built so far is returned.
			logToErrorFile("Exception:",
					"[SolUptimeTest] SolUptimeTest occured in getUptimeMeasures() for", targetHost);
		}
		return tmpList;
	}
}
