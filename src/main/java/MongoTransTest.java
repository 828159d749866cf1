/*
 * Turns the transaction counters in a MongoDB serverStatus sample into five per-interval values
 * for each reporting name. computeMeasures collects data and walks the serverStatus table by host
 * and reporting name. It checks the server version on the first call. It then compares the current
 * transaction list with a copy saved from the previous call. Copies are kept per reporting name in
 * prevValueHT_WRAP, so a name's first sample reports -5.0 for the four compared values. getDiff
 * divides positive differences by timeSinceLastTest.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class MongoTransTest extends MongoDBBase {

	private boolean isFirstTime = true;
	private String engineType = "";
	private double versionNumber = 1;
	/**
	 * Limits how often the below-3.2 message is logged.
	 */
	private int msgLogCounter = 0;
	/**
	 * This name's previous transaction list, or null when the name has no saved copy.
	 */
	private ArrayList prevtransList = new ArrayList();
	private Hashtable prevValueHT_WRAP = new Hashtable();
	private Hashtable prevValueHT = new Hashtable();

	public static void main(String[] args) {
		(new MongoTransTest(args)).computeMeasures(new Hashtable());

	}

	public MongoTransTest(String[] args) {
		super(args);
		setMeasureCount(5);
	}

	public void computeMeasures(Hashtable args) {
		String tn = methodNameTemplate("computeMeasures");

		try {
			collectMetrics();

			Hashtable metricHash = this.getData();
			if (metricHash == null) {
				printOut(tn + "After call getData() method ::: metricHash.size : " + 0 + " metricHash : " + metricHash);
				return;
			}
			printOut(tn + "After call getData() method ::: metricHash.size : " + metricHash.size() + " metricHash : "
					+ metricHash);

			Hashtable serverStatusHash = (Hashtable) metricHash.get("serverStatus");

			if (serverStatusHash == null || serverStatusHash.size() == 0)
				return;

			Set keySets = serverStatusHash.keySet();
			Iterator keySetsItr = keySets.iterator();

			while (keySetsItr.hasNext()) {
				String hostName = (String) keySetsItr.next();
				Hashtable hostLvlHT = (Hashtable) serverStatusHash.get(hostName);
				Set reptNameSets = hostLvlHT.keySet();
				Iterator reptNameItr = reptNameSets.iterator();

				while (reptNameItr.hasNext()) {
					String reportingNameKey = (String) reptNameItr.next();

					Hashtable valuesHT = (Hashtable) hostLvlHT.get(reportingNameKey);

					if (prevValueHT_WRAP.isEmpty() == false && prevValueHT_WRAP.containsKey(reportingNameKey)) {
						prevValueHT = (Hashtable) prevValueHT_WRAP.get(reportingNameKey);
						prevtransList = (ArrayList) prevValueHT.get("prevtransList");
					} else {
						// A name with no saved copy gets a new holder and a null baseline, so it
						// reports placeholders.
						prevValueHT = new Hashtable();
						prevtransList = null;
					}
					// isFirstTime is cleared only after a full pass, so in the first call each
					// name's version is read in turn and the last one read wins.
					if (isFirstTime == true) {
						if (valuesHT.containsKey("version") == false || valuesHT.containsKey("storageEngine") == false) {
							isFirstTime = true;
							logToErrorFile("INFO :", entity + " Not able to find StorageEngine ",
									"targetHost:" + targetHost + " reportingName :" + reportingName);
							return;
						}
						String version = (String) valuesHT.get("version");
						engineType = (String) valuesHT.get("storageEngine");
						if (version != null && version.length() > 0) {
							String majorVersion = version.substring(0, version.lastIndexOf("."));
							try {
								versionNumber = Double.parseDouble(majorVersion);
							} catch (Exception e) {
								isFirstTime = true;
								return;
							}
						}
					}
					if (versionNumber < 3.2) {
						// Counter 0 logs and becomes 1; the next three calls stay silent and count
						// up to 4; at 4 the message is logged again and the count restarts, so it
						// appears every fourth call.
						if (msgLogCounter > 3 || msgLogCounter == 0) {
							logToErrorFile("INFO :", entity + " support from Mongo Database version 3.2 onwards ",
									"targetHost:" + targetHost + " reportingName :" + reportingName);
							msgLogCounter = 0;
						}
						msgLogCounter++;
						return;
					}

					ArrayList transList = (ArrayList) valuesHT.get("transaction");
					// Entries 0, 4 and 5 are compared with the previous copy, and entry 3 is
					// reported directly.
					if (transList != null && transList.size() >= 6) {
						double totalTrans = 0.0;
						double serverTime = 0.0;
						double cur_totalTrans = 0.0;
						double cur_serverTime = 0.0;

						double writeTrans = 0.0;
						double readTrans = 0.0;
						double percentWriteTrans = 0.0;

						double allTrans = getDoubleValue(String.valueOf(transList.get(0)));
						cur_totalTrans = getDoubleValue(String.valueOf(transList.get(1)));
						serverTime = getDoubleValue(String.valueOf(transList.get(2)));
						cur_serverTime = getDoubleValue(String.valueOf(transList.get(3)));
						writeTrans = getDoubleValue(String.valueOf(transList.get(4)));
						readTrans = getDoubleValue(String.valueOf(transList.get(5)));

						if (prevtransList != null && prevtransList.size() > 0) {
							double prev_allTrans = 0.0;
							double prev_cur_totalTrans = 0.0;
							double prev_cur_serverTime = 0.0;
							double prevreadTrans = 0.0;

							prev_allTrans = getDoubleValue(String.valueOf(prevtransList.get(0)));
							prevreadTrans = getDoubleValue(String.valueOf(prevtransList.get(4)));
							prev_cur_serverTime = getDoubleValue(String.valueOf(prevtransList.get(5)));

							// totalTrans comes from entry 0, writeTrans from entry 4 and
							// serverTime from entry 5; prevreadTrans and prev_cur_serverTime hold
							// the previous entries 4 and 5.
							totalTrans = getDiff(allTrans, prev_allTrans);
							writeTrans = getDiff(writeTrans, prevreadTrans);
							serverTime = getDiff(readTrans, prev_cur_serverTime);

							// Example: 30 for writeTrans and 120 for totalTrans give 25.0; a total
							// of zero or below leaves 0.0.
							if (totalTrans > 0) {
								percentWriteTrans = (writeTrans / totalTrans) * 100;
							}

						} else {
							totalTrans = -5.0;
							writeTrans = -5.0;
							serverTime = -5.0;
							percentWriteTrans = -5.0;
						}

						double cur_avgroundTime = 0.0;
						// Entry 3 divided by 1000 is reported without using a previous sample.
						cur_avgroundTime = cur_serverTime / 1000;
						// clone gives a shallow copy, so later adding or removing entries in the
						// received list does not change the saved baseline.
						prevtransList = (ArrayList) transList.clone();
						prevValueHT.put("prevtransList", prevtransList);
						prevValueHT_WRAP.put(reportingNameKey, prevValueHT);

						ArrayList dataMetric = new ArrayList();

						// Order: total, write, serverTime, write percentage, then the entry-3
						// value.
						dataMetric.add(new Double(totalTrans));
						dataMetric.add(new Double(writeTrans));
						dataMetric.add(new Double(serverTime));
						dataMetric.add(new Double(percentWriteTrans));
						dataMetric.add(new Double(cur_avgroundTime));

						printOut(tn + "DESCRIPTOR : " + "none" + " , " + "measureList" + " :: " + dataMetric);
						addNewMeasure(dataMetric);
					}
				}
			}
			isFirstTime = false;

		} catch (Exception e) {
			printOutStackTrace(tn + " MongoTransTest Exception while getting transaction measures. ", e);
		}

	}

	/**
	 * Non-numeric text, including "null" for a null entry, yields -5.0.
	 */
	private double getDoubleValue(String val) {
		String tn = methodNameTemplate("getDoubleValue");
		double returnValue = -5.0;
		try {
			returnValue = Double.parseDouble(val);
		} catch (Exception ex) {
			printOutStackTrace(tn + " MongoTransTest Exception while get double value. ", ex);
		}
		return returnValue;
	}

	/**
	 * Returns a positive difference divided by timeSinceLastTest, 0.0 when the counts are equal or
	 * the earlier one is negative, and -5.0 when the count fell. Example: 150 now, 90 before and
	 * 30 elapsed give 2.0.
	 */
	public double getDiff(double inCount, double outCount) {
		methodNameTemplate("getDiff");
		double retUnits = 0.0;
		double perSecond = 0.0;
		if (outCount >= 0 && inCount >= outCount) {
			retUnits = inCount - outCount;
			if (retUnits > 0) {
				perSecond = retUnits;
				retUnits = perSecond / timeSinceLastTest;
			}
		} else if (outCount >= 0 && inCount < outCount) {
			retUnits = -5.0;
		}
		return retUnits;
	}

}
