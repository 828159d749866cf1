/*
 * Reports each temperature sensor of each connection as two measures: a status code and the
 * reading. The last record per connection from getData for SensorStatList is parsed, and its
 * mainboard sensor array is scanned. Every entry whose type is Temperature becomes its own measure
 * row, keyed by connection and sensor name.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class SolTempSenrTest extends SolaceSystemStatsBase {

	private boolean isFirst = true;
	private static String sensorStatList = "SensorStatList";

	public SolTempSenrTest(String[] args) {
		super(args);
		// Two values per sensor row: the status code, then the reading.
		setMeasureCount(2);
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable prevMeasure) {
		try {
			collectMeasures();
			ArrayList sensorRelevantList = getData(sensorStatList);
			Hashtable analyzeHash = new Hashtable();
			if ((sensorRelevantList == null) || sensorRelevantList.size() == 0) {
				if (isFirst) {
					logToErrorFile("Info", entity + " No temperature relevant measures available", targetHost);
					isFirst = false;
				}
			} else {
				int cpuLoadListSize = sensorRelevantList.size();
				for (int i = 0; i < cpuLoadListSize; i++) {
					String temp = (String) sensorRelevantList.get(i);
					if ((temp != null) && (temp.trim().length() > 0)) {
						// The connection name lies between 13 characters past "Connection" and 3
						// characters before "mainboard", so both markers must appear.
						String ConnectionName = temp.substring(temp.indexOf("Connection") + 13,
								temp.indexOf("mainboard") - 3);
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
				if ((analyzeHash != null) && (analyzeHash.size() > 0)) {
					Enumeration connNames = analyzeHash.keys();
					// loop over different connections
					while (connNames.hasMoreElements()) {
						String key = (String) connNames.nextElement();
						ArrayList dataList = (ArrayList) analyzeHash.get(key);
						String logJson = (String) dataList.get(0);
						// Rows are keyed connection^sensor; for example, connection r1 and sensor
						// CPU give r1^CPU.
						String prefix = key + "^";
						String finalKey = "";
						if ((logJson != null) && (logJson.trim().length() > 0)) {
							JSONObject json = new JSONObject(logJson);
							if (json.has("mainboard")) {
								JSONObject mainboardObject = getObjectFromJSONObject(json, "mainboard");
								JSONObject sensorObject = getObjectFromJSONObject(mainboardObject, "sensors");
								JSONArray sensorArray = getArrayFromJSONObject(sensorObject, "sensor");
								for (int i = 0; i < sensorArray.length(); i++) {
									String typeVal = "";
									JSONObject infoobj = sensorArray.getJSONObject(i);
									String typ = getValueFromJSONObject(infoobj, "type");
									typ = typ.trim();
									// The match is case-sensitive after trimming, so sensors of
									// any other type are skipped.
									if (typ.equals("Temperature")) {
										String sensorName = getValueFromJSONObject(infoobj, "name");
										sensorName = sensorName.trim();
										finalKey = prefix + sensorName;
										// retrieve the "status"
										String status = getValueFromJSONObject(infoobj, "status");
										status = status.trim();
										// OK gives 1, any other non-empty status gives 0, and an
										// empty status gives 2. The code is built as text and then
										// parsed by getDoubleValue.
										if ((status != null)  && (status.trim().length() > 0)) {
											if (status.equals("OK"))
												typeVal = "1";
											else
												typeVal = "0";
										}else{
											typeVal = "2";
										}
										double statusValue = getDoubleValue(typeVal);
										// retrieve the "value"
										String value = getValueFromJSONObject(infoobj, "value");
										value = value.trim();
										double valueVal = getDoubleValue(value);
										ArrayList MeasureList = new ArrayList();
										MeasureList.add(new Double(statusValue));// 0
										MeasureList.add(new Double(valueVal));// 1
										System.out.println(entity + "Info ==>" + finalKey + " MeasureList ==>" +
												MeasureList);
										// Each sensor is reported as soon as it is found, so one
										// connection can yield several rows.
										addNewMeasure(finalKey, MeasureList);
									}
								}
							}
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String args[]) {
		Hashtable prevInfo = new Hashtable();
		SolTempSenrTest cpuInfo = new SolTempSenrTest(args);
		cpuInfo.computeMeasures(prevInfo);
	}
}
