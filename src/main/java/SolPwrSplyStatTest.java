/*
 * Reports the status of each power module under power-redundancy for each connection.
 * computeMeasures keys the raw JSON strings by connection, keeping the last one per connection. It
 * then walks the power-module array and adds one status code per module. Only the isFirst flag
 * carries over between calls, so each call reports current states.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class SolPwrSplyStatTest extends SolaceSystemStatsBase {

	/**
	 * Limits the "no data" info log to at most one per instance.
	 */
	private boolean isFirst = true;

	private static String powerStatList = "PowerStatList";

	public SolPwrSplyStatTest (String[] argus) {
		super (argus);
		setMeasureCount(1);
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable ht) {
		try {
			collectMeasures();
			ArrayList al = getData(powerStatList);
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
					// chassis-product-number: +13 skips the label plus quote, colon and quote, and
					// -3 drops quote, comma and quote, e.g.
					// {"Connection":"h1","chassis-product-number":... gives h1.
					String conn = json.substring(json.indexOf("Connection") + 13, json.indexOf("chassis-product-number") - 3);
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
						// A record without power-redundancy adds no measures.
						if(jo.has("power-redundancy")) {
							JSONObject mbObj = getObjectFromJSONObject(jo, "power-redundancy");
							JSONObject sensorObj = getObjectFromJSONObject(mbObj, "power-modules");
							JSONArray sensorArr = getArrayFromJSONObject(sensorObj, "power-module");
							for(int k = 0; k < sensorArr.length(); k++) {
								String stempStr = "";
								JSONObject secobj = sensorArr.getJSONObject(k);
								// Each module is keyed Connection^Power module N from its
								// power-module-number, e.g. h1^Power module 2.
								String  type =  "Power module " + getValueFromJSONObject(secobj, "power-module-number").trim();
								String sensor  = jsonKeyName	+ type;
								String status = getValueFromJSONObject(secobj, "power-module-status").trim();
								// "OK" gives 1, "Not Operational" gives 0, and any other or empty
								// status gives 2; matches are exact and case-sensitive.
								if(status != null && status.length() > 0) {
									if(status.equals("OK")) 
										code = "1";
									else if(status.equals("Not Operational"))
										code = "0";
									else
										code = "2";
								} else {
									code = "2";
								}
								// The single value matches the measure count of one set in the
								// constructor.
								double value = getDoubleValue(code);
								ArrayList measureList = new ArrayList();
								measureList.add(new Double(value));
								System.out.println(entity + "Info ==>" + sensor + " MeasureList ==>" + measureList);
								addNewMeasure(sensor, measureList);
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
		new SolPwrSplyStatTest(a).computeMeasures(new Hashtable());
	}
}
