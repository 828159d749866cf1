/*
 * Turns voltage sensor readings into per-sensor status and value measures. Each call runs
 * collectMeasures, then reads the JSON strings stored under "SensorStatList" and keys each one by
 * the connection name cut out of its raw text. Only the last string for each connection is kept.
 * For every sensor of type "Voltage" under mainboard, sensors, sensor, it adds a two-value measure
 * named connection^sensor name through addNewMeasure. The isFirst flag persists across calls, so
 * the empty-data message is logged once per instance.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class SolVoltSenrTest extends SolaceSystemStatsBase{
	private boolean isFirst = true;
	/**
	 * Key passed to getData; the stored value is cast to an ArrayList of JSON strings.
	 */
	private static String SensorStatList = "SensorStatList";

	public SolVoltSenrTest(String[] parentNodeList){
		super(parentNodeList);
		/**
		 * Two measures : status and value
		 */
		setMeasureCount(2);
		isNewDynamicInfoTest = true;	
	}
	

	
	@Override
	public void computeMeasures(Hashtable localConfigDataHash) {
		try{
			collectMeasures();
			
			ArrayList voltStatList = (ArrayList) getData(SensorStatList);
			
			Hashtable tempHash = new Hashtable();
			
			// A null or empty list ends the call with no measures added.
			if ((voltStatList == null) || (voltStatList.size() == 0)) {
				if (isFirst) {
					logToErrorFile("Info",entity+" No voltage relevant measures available",targetHost);
					isFirst = false;
				}
				return;
			}
			
			int count = voltStatList.size();
			
			for (int i=0;i<count;i++) {
				String jsonData = (String) voltStatList.get(i);
				
				

				// Blank entries are skipped. If "mainboard" is missing, the substring end index
				// becomes -4, so substring throws and the outer catch abandons the whole run.
				if ((jsonData != null) && (jsonData.trim().length()>0)) {
					// connection name sits between the "Connection" label and the "mainboard" field
					String connectionKey = jsonData.substring(jsonData.indexOf("Connection")+13, jsonData.indexOf("mainboard")-3);
					// Both branches store a one-element list holding the current string, so a
					// later entry with the same connection name replaces an earlier one.
					if ((tempHash != null) && tempHash.containsKey(connectionKey)) {
						tempHash.remove(connectionKey);
						
						ArrayList tempList = new ArrayList();
						tempList.add(jsonData);
						tempHash.put(connectionKey, tempList);
					} else {
						ArrayList tempList = new ArrayList();
						tempList.add(jsonData);
						tempHash.put(connectionKey, tempList);
					}
				}
			}
			
			if ((tempHash != null) && (tempHash.size() > 0)) {
				Enumeration tempHashEnu = tempHash.keys();
				while (tempHashEnu.hasMoreElements()) {
					String connectionKey = (String) tempHashEnu.nextElement();
					
					ArrayList tempList = (ArrayList) tempHash.get(connectionKey);
					// Only element 0 exists: the last string seen for this connection.
					String dataStripResponse = (String)tempList.get(0);
					
					// Measure names take the form connection^sensor; for example, connection A and
					// sensor V1 give "A^V1".
					String keyPrefix = connectionKey + "^";
					
					String getTypeAttr = "";
					if (dataStripResponse!=null && dataStripResponse.trim().length()>0) {
						
						JSONObject jsonObject = new JSONObject(dataStripResponse);
				 		if (jsonObject.has("mainboard")) {
				 			JSONObject mainBoardJSONObject = getObjectFromJSONObject(jsonObject, "mainboard");
				 			JSONObject sensorsJSONObject = getObjectFromJSONObject(mainBoardJSONObject,"sensors");
				 			JSONArray sensorJSONArray = getArrayFromJSONObject(sensorsJSONObject, "sensor");
				 			
				 			for(int i = 0; i < sensorJSONArray.length(); i++) {
				 				String statusValueStr = "";
				 				
				 				
				 				JSONObject sensorJSONObject = sensorJSONArray.getJSONObject(i);
				 				

				 				
				 				String typeValue = getValueFromJSONObject(sensorJSONObject, "type");
				 			

				 			    // Sensors of any other type produce no measure.
				 			    if (typeValue.trim().equals("Voltage")) {
				 			    
				 			    	String nameValue = getValueFromJSONObject(sensorJSONObject, "name");
				 			    	
						 		   	nameValue = keyPrefix + nameValue.trim();
						 		   	
							 		String statusValue = getValueFromJSONObject(sensorJSONObject, "status").trim();		
							 		// Status becomes 1 for "OK", 0 for any other non-empty text
							 		// and 2 for empty text, and getDoubleValue then turns that
							 		// string into the first measure.
							 		if (statusValue != null && statusValue.trim().length()>0) {
							 			if (statusValue.equals("OK")) {
											statusValueStr="1";		
										} else {
											statusValueStr="0";
										}
							 		}else{
							 			statusValueStr="2";
							 		}
							 		
							 		double sensor_status = getDoubleValue(statusValueStr);
						 		   	
							 		String actualValue = getValueFromJSONObject(sensorJSONObject, "value");
							 		
							 		double sensor_value = getDoubleValue(actualValue.trim());
							 		
							 		// The order must match the two measures set in the
							 		// constructor: status first, then value.
							 		ArrayList jsonMeasures = new ArrayList();
				 		   		    
				 		   		    jsonMeasures.add(new Double(sensor_status));
			 					    jsonMeasures.add(new Double(sensor_value));
			 					    
			 					    System.out.println(entity+"Info ==>"+nameValue+" MeasureList ==>"+jsonMeasures);
			 					     
				 		   		    addNewMeasure(nameValue, jsonMeasures);
					 		
				 			    }
				 			}
				 			
				 		}
						
					} 
				}
				
			}
			
		} catch (Exception e) {
			// Any exception ends this run, so sensors and connections not yet handled get no
			// measure, and nothing is rethrown.
			e.printStackTrace();
		}
	}
			
	/**
	 * Runs one collection, using the arguments as the parent node list and an empty config table.
	 */
	public static void main( String[] args){
			new SolVoltSenrTest(args).computeMeasures(new Hashtable());
		
	}

}
