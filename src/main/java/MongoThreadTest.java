/*
 * Produces five thread measures per serverStatus entry on each call, as increases over the values
 * stored for that entry by the previous call. computeMeasures walks the nested tables from
 * getData, checks the server version while isFirstTime is set and stops for versions below 4.0,
 * then reads the thread-state and thread-yield lists. They are compared with the list kept in
 * prevValueHT_WRAP under the entry's key; an entry with no stored list yields measureCount
 * placeholders of -5.0 and becomes the baseline.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class MongoThreadTest extends MongoDBBase {

	/**
	 * Stays true until a call finishes without an early return or exception, so the version check
	 * repeats until then.
	 */
	private boolean isFirstTime = true;
	private String engineType = "";
	/**
	 * Stays 1.0 when the version text is empty, which the 4.0 check treats as unsupported.
	 */
	private double versionNumber = 1.0;
	/**
	 * Throttles the unsupported-version message logged below.
	 */
	private int msgLogCounter = 0;
	/**
	 * prevValueHT_WRAP maps each sumKey to a table whose "prevMetricsList" entry holds that key's
	 * last five values; prevValueHT and prevMetricsList point at the current key's entries while
	 * it is processed.
	 */
	private ArrayList prevMetricsList = new ArrayList();
	private Hashtable prevValueHT_WRAP = new Hashtable();
	private Hashtable prevValueHT = new Hashtable();

	public static void main(String[] args) {
		MongoThreadTest test = new MongoThreadTest(args);
		Hashtable inputMeasureHT = new Hashtable();
		test.computeMeasures(inputMeasureHT);
	}

	public MongoThreadTest(String[] params) {
		super(params);
		// to decide, how much measures should b generated
		setMeasureCount(5);
	}

	/**
	 * to add a single perfTest execution observation in measureMgr
	 */
	public void computeMeasures(Hashtable inputMeasureHT) {
		String methodName = methodNameTemplate("computeMeasures");
		try {

			collectMetrics();
			Hashtable<String, Object> metricHash = (Hashtable<String, Object>) getData();

			if (metricHash != null) {
				printOut(methodName + "After call getData() method ::: metricHash.size : " + metricHash.size()
						+ " metricHash : " + metricHash);
				Hashtable<String, Object> statusHash = (Hashtable<String, Object>) metricHash.get("serverStatus");
				if (statusHash == null || statusHash.size() == 0) {
					return;
				}
				for (Enumeration<String> statusHashKeys = statusHash.keys(); statusHashKeys.hasMoreElements();) {
					String statusKey = statusHashKeys.nextElement();
					Hashtable<String, Object> htValue = (Hashtable<String, Object>) statusHash.get(statusKey);
					for (Enumeration<String> statusHtValueKeys = htValue.keys(); statusHtValueKeys
							.hasMoreElements();) {
						String sumKey = statusHtValueKeys.nextElement();
						Hashtable<String, Object> sumValue = (Hashtable<String, Object>) htValue.get(sumKey);

						// While the map is still empty the field values are kept, so the first key
						// of the first call starts from the initial empty list.
						if (!prevValueHT_WRAP.isEmpty()) {
							if (prevValueHT_WRAP.containsKey(sumKey)) {
								prevValueHT = (Hashtable) prevValueHT_WRAP.get(sumKey);
								prevMetricsList = (ArrayList) prevValueHT.get("prevMetricsList");
							} else {
								prevValueHT = new Hashtable();
								prevMetricsList = new ArrayList();
							}
						}
						if (isFirstTime) {
							// Version and engine are read only while isFirstTime is true; if
							// either key is absent the call logs and returns.
							if (sumValue.containsKey("version") && sumValue.containsKey("storageEngine")) {
								String version = (String) sumValue.get("version");
								engineType = (String) sumValue.get("storageEngine");
								if (version != null && version.length() > 0) {
									// The version is cut at its last dot, e.g. "4.4.6" becomes
									// "4.4" and parses as 4.4; a version with no dot makes
									// substring throw, ending the call in the outer catch.
									version = version.substring(0, version.lastIndexOf("."));
									try {
										versionNumber = Double.parseDouble(version);
									} catch (Exception e) {
										isFirstTime = true;
										return;
									}
								}
							} else {
								isFirstTime = true;
								logToErrorFile("INFO :", entity + " Not able to find StorageEngine ",
										"targetHost:" + targetHost + " reportingName :" + reportingName);
								return;
							}
						}
						if (versionNumber < 4.0) {
							// Logged when the counter is 0 or above 3, then reset; starting from 0
							// the message appears on the 1st, 5th, 9th such call and so on.
							if (msgLogCounter > 3 || msgLogCounter == 0) {
								logToErrorFile("INFO :", entity + " support from Mongo Database version 4.0 onwards ",
										"targetHost:" + targetHost + " reportingName :" + reportingName);
								msgLogCounter=0;
							}
							msgLogCounter++;
							return;
						}

						ArrayList threadStateList = (ArrayList) sumValue.get("thread-state");
						ArrayList threadYieldList = (ArrayList) sumValue.get("thread-yield");

						double readHead_r = 0.0;
						double writeHead_r_down = 0.0;
						double writeHead_r_up = 0.0;
						double readHead_yield_time_r = 0.0;
						double writeHead_yield_time_r = 0.0;

						// A non-empty thread-state list must hold at least three entries and
						// thread-yield at least two, or get throws and the outer catch ends the
						// call; entries that do not parse become -5.
						if (threadStateList != null && threadStateList.size() > 0) {
							readHead_r = getDoubleValue(String.valueOf(threadStateList.get(0)));
							writeHead_r_down = getDoubleValue(String.valueOf(threadStateList.get(1)));
							writeHead_r_up = getDoubleValue(String.valueOf(threadStateList.get(2)));
						}
						if (threadYieldList != null && threadYieldList.size() > 0) {
							readHead_yield_time_r = getDoubleValue(String.valueOf(threadYieldList.get(0)));
							writeHead_yield_time_r = getDoubleValue(String.valueOf(threadYieldList.get(1)));
						}

						double readHead_queued_r = 0.0;
						double writeHead_queued_r = 0.0;
						// Yield counters are divided by one million before being stored and
						// compared.
						double readHead_yield_timeSec_r = readHead_yield_time_r / 1000000;
						double writeHead_yield_timeSec_r = writeHead_yield_time_r / 1000000;

						ArrayList currMetricsList = new ArrayList();

						currMetricsList.add(new Double(readHead_r));
						currMetricsList.add(new Double(writeHead_r_down));
						currMetricsList.add(new Double(writeHead_r_up));
						currMetricsList.add(new Double(readHead_yield_timeSec_r));
						currMetricsList.add(new Double(writeHead_yield_timeSec_r));


						if (currMetricsList != null && currMetricsList.size() > 0) {
							if (prevMetricsList != null && prevMetricsList.size() > 0) {
								double readHead_queued_per_sec_r = -5;
								double writeHead_queued_per_sec_r = -5;
								double readHead_yield_per_sec_r = -5;
								double writeHead_yield_per_sec_r = -5;

								double measureNewVal1 = 0.0;
								double measureNewVal2 = 0.0;
								double measureNewVal3 = 0.0;
								double measureNewVal4 = 0.0;
								double measureNewVal5 = 0.0;

								// get Previous readHead size
								double prevreadHeadVal = getDoubleVal((Double) prevMetricsList.get(0));

								// get Previous writeHead size
								double prevwriteHeadVal = getDoubleVal((Double) prevMetricsList.get(1));

								// get Previous writeHeadSizePerSec size
								double prevwriteHeadSizePerSecVal = getDoubleVal((Double) prevMetricsList.get(2));

								// get Previous readHeadTime size
								double prevreadHeadTimeVal = getDoubleVal((Double) prevMetricsList.get(3));

								// get Previous writeHeadTime size
								double prevwriteHeadTimeVal = getDoubleVal((Double) prevMetricsList.get(4));

								// Each measure is the raw increase since the stored value, e.g.
								// 130 now and 100 before give 30; unlike
								// MongoRepWorkldTest.getDiff it is not divided by elapsed time.
								double measureNewVal6 = getDiff(readHead_r, prevreadHeadVal);
								double measureNewVal7 = getDiff(writeHead_r_down, prevwriteHeadVal);
								double measureNewVal8 = getDiff(writeHead_r_up, prevwriteHeadSizePerSecVal);
								double measureNewVal9 = getDiff(readHead_yield_timeSec_r, prevreadHeadTimeVal);
								double measureNewVal10 = getDiff(writeHead_yield_timeSec_r, prevwriteHeadTimeVal);

								ArrayList measureList = new ArrayList();

								measureList.add(new Double(measureNewVal6));
								measureList.add(new Double(measureNewVal7));
								measureList.add(new Double(measureNewVal8));
								measureList.add(new Double(measureNewVal9));
								measureList.add(new Double(measureNewVal10));

								String descriptor = "none";

								printOut(methodName + "DESCRIPTOR : " + descriptor + " , " + "measureList :: "
										+ measureList + " , " + "prevMetricsList : " + prevMetricsList);

								addNewMeasure(measureList);

							} else {
								ArrayList nullList = new ArrayList();
								// Placeholder list sized by measureCount, reported while this key
								// has no stored values.
								for (int count = 0; count < measureCount; count++) {
									nullList.add(new Double(-5.0));
								}

								String descriptor = "none";

								printOut(methodName + "DESCRIPTOR : " + descriptor + " , " + "measureList :: "
										+ nullList + " , " + "prevMetricsList : " + prevMetricsList);

								addNewMeasure(nullList);
							}

							// Current values become this key's baseline whether a real or a
							// placeholder measure was reported.
							prevMetricsList = currMetricsList;

							prevValueHT.put("prevMetricsList", prevMetricsList);

							prevValueHT_WRAP.put(sumKey, prevValueHT);

						}
					}
				}
			} else {
				printOut(methodName + "After call getData() method ::: metricHash.size : 0 metricHash : null");
				return;
			}

			// Reached only when no early return or exception happened in this call.
			isFirstTime = false;

		} catch (Exception e) {
			printOutStackTrace(methodName + " MongoThreadTest Exception while getting Thread Statistics measures. ", e);
		}
	}

	/**
	 * Returns 0.0 for a missing value.
	 */
	public double getDoubleVal(Double val) {
		double ret = 0.0;
		if (val != null) {
			ret = val.doubleValue();
		}
		return ret;
	}

	private double getDoubleValue(String value) {
		String methodName = methodNameTemplate("getDoubleValue");
		double dblValue = -5.0;
		try {
			dblValue = Double.parseDouble(value);
		} catch (Exception e) {
			printOutStackTrace(methodName + " MongoThreadTest Exception while get double value. ", e);
		}
		return dblValue;
	}// end of getDoubleValue

	/**
	 * Returns currentValue - prevValue, or -5 when prevValue is negative or the value decreased,
	 * so a -5 current value against a non-negative previous one gives -5.
	 */
	public double getDiff(double currentValue, double prevValue) {
		double returnValue = -5;
		if (prevValue >= 0 && currentValue >= prevValue) {
			returnValue = currentValue - prevValue;
		}
		return returnValue;
	}
}
