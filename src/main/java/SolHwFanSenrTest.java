/*
 * Polls hardware sensor data and reports, for each fan-speed sensor, a status code and its
 * reading. Entries from getData are keyed by the text between their Connection and mainboard
 * fields, with the last entry per key kept. Each fan in an entry's mainboard.sensors.sensor array
 * becomes one measure named by the key, a caret and the sensor name.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class SolHwFanSenrTest extends SolaceSystemStatsBase {
	
	/**
	 * Cleared after the first empty poll so the missing-data note is logged once per instance.
	 */
	private boolean isFirst = true;
	
	private static String SensorStatList = "SensorStatList";
	
	public SolHwFanSenrTest(String[] args)
	{
		super(args);
		
		// Two values per fan: the status code, then the reading.
		this.setMeasureCount( 2 );
		this.isNewDynamicInfoTest = true;
	}
	
	public void computeMeasures(Hashtable props)
	{
		try {
			this.collectMeasures();
			ArrayList sensorList = this.getData(SensorStatList);
			Hashtable mHash = new Hashtable();
			if (sensorList == null || sensorList.size() == 0) 
			{
				if (isFirst) 
				{    
					this.logToErrorFile("Info", entity + " No fan relevant measures available", this.targetHost);
				    isFirst = false;
				}
				return;
			}
			
			ArrayList mList = null;
			
			for(int i=0, sz = sensorList.size() ; i < sz ; i++) {
				String element = (String) sensorList.get(i);
				if (element == null || element.trim().length() <= 0) continue;
				// The same offsets as the client tests drop the quote, colon and quote around the
				// value and the three characters before mainboard; a missing mainboard marker
				// gives a negative end index and substring throws.
				String key = element.substring(element.indexOf("Connection") + 13, element.indexOf("mainboard") - 3);
				if (mHash != null && mHash.containsKey(key)) {
					mHash.remove(key);
					mList = new ArrayList();
					mList.add(element);
					mHash.put(key, mList);
				} else {
					mList = new ArrayList();
					mList.add(element);
					mHash.put(key, mList);
				}
			}
			
			if (mHash == null || mHash.size() <= 0) return;
			
			Enumeration keys = mHash.keys();
			while(keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				String element = (String) ((ArrayList)mHash.get(key)).get(0);
				// Appending the caret makes each fan's measure name the key and sensor name joined
				// by it, so key k1 and sensor Fan 1 give k1^Fan 1.
				key += "^";
				String sensor = "";
				
				double statusVal_F = -1.0;
				double sensorVal_F = -1.0;
				
				if (element != null && element.trim().length() > 0) {
					JSONObject jObj = new JSONObject(element);
					// Entries without a mainboard object report nothing.
					if(jObj.has("mainboard")) {
						JSONObject jObj1  = this.getObjectFromJSONObject(jObj, "mainboard");
						JSONObject jObj2  = this.getObjectFromJSONObject(jObj1, "sensors");
						JSONArray jArr  = this.getArrayFromJSONObject(jObj2, "sensor");
						for(int i=0 ; i < jArr.length() ; i++) {
							String name = "";
							String type = "";
							String status = "";
							String value = "";
							JSONObject temp = jArr.getJSONObject(i);
									
							type = this.getValueFromJSONObject(temp, "type");
							type = type.trim();
							// Only sensors whose trimmed type is exactly Fan speed are reported;
							// other types are skipped.
							if ( type.equals("Fan speed") ) {
										
								name = this.getValueFromJSONObject(temp, "name");
								name = name.trim();
								sensor = key + name;
						        status = this.getValueFromJSONObject(temp, "status");
						        status = status.trim();
						        String statusVal = "";
						        // Status codes: 1 for exactly OK, 0 for any other non-blank text,
						        // 2 when blank.
						        if (status != null && status.trim().length() > 0) {
						            if (status.equals("OK"))
						            	statusVal = "1";
						            else
						            	statusVal = "0";
						        
						        } else {
						        	statusVal = "2";
						        }
						        statusVal_F  = getDoubleValue(statusVal);
						           
						        value = this.getValueFromJSONObject(temp, "value");
				                value = value.trim();
				                // The reading goes to getDoubleValue as is; statusVal_F and
				                // sensorVal_F are reassigned for each fan before use, so no value
				                // carries over between fans.
				                sensorVal_F  = getDoubleValue(value);
				                
				                 ArrayList list = new ArrayList();
				                 list.add(new Double(statusVal_F));
				                 list.add(new Double(sensorVal_F));
				                 
				                 System.out.println(entity + "Info ==>"+ sensor + " MeasureList ==>"+ list);
									
								 this.addNewMeasure(sensor, list);
									
							}
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void main(String[] args)
	{
		new SolHwFanSenrTest(args).computeMeasures(new Hashtable(0));
	}

}
