/*
 * Reports the state and reading of each power-redundancy sensor on the mainboard of each
 * connection. computeMeasures keys the raw JSON strings by connection, keeping the last one per
 * connection. It then walks the mainboard sensors array and adds a two-value measure for each
 * sensor whose type is "Power system redundancy status". Only the isFirst flag carries over
 * between calls, so values are reported as read, not differenced.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class SolPwrSplySenTest extends SolaceSystemStatsBase {

	/**
	 * Limits the "no data" info log to at most one per instance.
	 */
	private boolean isFirst = true;

	private static String SensorStatList = "SensorStatList";

	public SolPwrSplySenTest (String[] argus) {
		super (argus);
		setMeasureCount(2);
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable ht) {
		try {
			collectMeasures();
			ArrayList al = getData(SensorStatList);
			Hashtable newHash = new Hashtable();

			if((al == null || al.size() == 0)) {
				if(isFirst) {
					logToErrorFile("Info", entity + " No power supply relevant measures available", targetHost);
					isFirst = false;
				}
				return;	
			}

			int siz = al.size();
			for(int i = 0 ; i < siz; i++) {
				String json = (String) al.get(i);
				if(json!= null && json.trim().length() > 0) {
					String key = "";

					// The connection is cut from raw text, so Connection must directly precede
					// mainboard: +13 skips the label plus quote, colon and quote, and -3 drops
					// quote, comma and quote, e.g. {"Connection":"h1","mainboard":... gives h1.
					String conn = json.substring(json.indexOf("Connection") + 13, json.indexOf("mainboard") - 3);
					key = conn;

					if(newHash != null && newHash.containsKey(key)) {
						newHash.remove(key);
						ArrayList valList = new ArrayList();
						valList.add(json);
						newHash.put(key, valList);
					} else {
						ArrayList valList = new ArrayList();
						valList.add(json);
						newHash.put(key, valList);
					}

				} // end if(json.trim()
			}// end for(int i

			// For each json value
			if(newHash!= null && newHash.size() > 0) {
				Enumeration enu = newHash.keys();
				while(enu.hasMoreElements()) {
					String key = (String) enu.nextElement();
					// Iterate over the json values
					String jsonStr = (String) ((ArrayList)newHash.get(key)).get(0);

					String jsonKeyName = key + "^";

					String code = "";

					if(jsonStr != null && jsonStr.trim().length() > 0) {
						JSONObject jo = new JSONObject(jsonStr);
						if(jo.has("mainboard")) {
							JSONObject mbObj = getObjectFromJSONObject(jo, "mainboard");
							JSONObject sensorObj = getObjectFromJSONObject(mbObj, "sensors");
							JSONArray sensorArr = getArrayFromJSONObject(sensorObj, "sensor");
							for(int k = 0; k < sensorArr.length(); k++) {
								String stempStr = "";
								JSONObject secobj = sensorArr.getJSONObject(k);
								String  type =  getValueFromJSONObject(secobj, "type").trim();
								// All other sensor types are skipped; the match is exact and
								// case-sensitive after trimming.
								if(type.trim().equals("Power system redundancy status")) {
									// Measure key is Connection^sensor name, e.g. h1^ followed by
									// the trimmed name.
									String sensor  = jsonKeyName	+ getValueFromJSONObject(secobj, "name").trim();
									String status = getValueFromJSONObject(secobj, "status").trim();
									// "OK" gives 1, any other non-empty status 0, and an empty
									// status 2; the code string is then converted by
									// getDoubleValue.
									if(status != null && status.length() > 0) {
										if(status.equals("OK")) 
											code = "1";
										else 
											code = "0";
									} else {
										code = "2";
									}
									double dfailedVal = getDoubleValue(code);
									// The second measure is the sensor's own value field,
									// converted by getDoubleValue without scaling.
									double value = getDoubleValue(getValueFromJSONObject(secobj, "value").trim());
									ArrayList measureList = new ArrayList();
									measureList.add(new Double(dfailedVal));
									measureList.add(new Double(value));
									System.out.println(entity + "Info ==>" + sensor + " MeasureList ==>" + measureList);
									addNewMeasure(sensor, measureList);
								}
							}
						}
					}
				} // end while(enu.
			} // end if(newHash!= null
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs one collection cycle with the command-line arguments.
	 */
	public static void main(String a[]) {
		new SolPwrSplySenTest(a).computeMeasures(new Hashtable());
	}
}
