/*
 * Reports seven client counts for each connection's latest JSON record, read as they are: total
 * clients connected, counts per service, and counts with compression or SSL. No state is kept
 * between calls, so each computeMeasures call reports current values with no differences and no
 * unit scaling.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONObject;

public class SolSysClientsTest extends SolaceSystemClientStatsBase{
	private boolean isFirst = true;
	private static double KB_TO_GB = 1024.0*1024.0;
	private static String clientStatList = "ClientStatList";
	public SolSysClientsTest(String args[]) {
		super(args);
		// Matches the seven values in tList.
		setMeasureCount(7);
		isNewDynamicInfoTest = true;
	}
	
	public void computeMeasures(Hashtable paramHash) {
		try {
			collectMeasures();				
			ArrayList lst = getData(clientStatList);
			Hashtable connTbl = new Hashtable();					
			if(null==lst || lst.size() == 0) {
				// Only the first empty round is logged; isFirst then stays false.
				if(isFirst) {
					logToErrorFile("Info", entity+" No client relevant measures available", targetHost);
					isFirst = false;
				}
				return;
			} 
			int sz = lst.size(); 
			for(int i = 0; i < sz; i++) {
				String jsonInfo = (String)lst.get(i);
				if((null != jsonInfo) && (jsonInfo.trim().length() > 0)) {
					int cIdx = jsonInfo.indexOf("Connection");
					int tmpIdx = jsonInfo.indexOf("average-egress-rate-per-minute");
					// The name is cut from between the "Connection" and
					// "average-egress-rate-per-minute" markers at fixed offsets. A missing marker
					// makes substring throw, and the outer catch ends the whole round.
					String connName = jsonInfo.substring((cIdx + 13), (tmpIdx - 3));
					//Consider only the last occurrence of the data
					if((null!=connTbl) && connTbl.containsKey(connName)) {
						connTbl.remove(connName);
						ArrayList list = new ArrayList();
						list.add(jsonInfo);
						connTbl.put(connName, list);						
					} else {
						ArrayList list = new ArrayList();
						list.add(jsonInfo);
						connTbl.put(connName, list);						
					}
				}
			}
			Hashtable tsHash = new Hashtable();			
			if((null!=connTbl) && (connTbl.size() > 0)) {
				Enumeration keys = connTbl.keys();
				while(keys.hasMoreElements()) {
					String key = (String)keys.nextElement();
					ArrayList alt = (ArrayList)connTbl.get(key);
					String jsonInfo = (String)alt.get(0);
					// A field missing from the JSON keeps its string empty, and the value then
					// comes from getDoubleValue on "".
					String totConnStr = "", tConnMQString = "", tConnREString = "", tConnSMFString = "", 
							tConnWebString = "", tConnCompressionString = "", tConnSSLString = "";
					if(jsonInfo != null && jsonInfo.trim().length() > 0) {
						JSONObject jsObj = new JSONObject(jsonInfo);
						if(jsObj.has("total-clients-connected")) {
							totConnStr = getValueFromJSONObject(jsObj, "total-clients-connected");
						}
						if(jsObj.has("total-clients-connected-service-mqtt")) {
							tConnMQString = getValueFromJSONObject(jsObj, "total-clients-connected-service-mqtt");
						}
						if(jsObj.has("total-clients-connected-service-rest")) {
							tConnREString = getValueFromJSONObject(jsObj, "total-clients-connected-service-rest");
						}
						if(jsObj.has("total-clients-connected-service-smf")) {
							tConnSMFString = getValueFromJSONObject(jsObj, "total-clients-connected-service-smf");
						}
						if(jsObj.has("total-clients-connected-service-web")) {
							tConnWebString = getValueFromJSONObject(jsObj, "total-clients-connected-service-web");
						}
						if(jsObj.has("total-clients-connected-with-compression")) {
							tConnCompressionString = getValueFromJSONObject(jsObj, "total-clients-connected-with-compression");
						}
						if(jsObj.has("total-clients-connected-with-ssl")) {
							tConnSSLString = getValueFromJSONObject(jsObj, "total-clients-connected-with-ssl");
						}
					} 
					double totConn = getDoubleValue(totConnStr);
					double tConnMQ = getDoubleValue(tConnMQString);
					double tConnRE = getDoubleValue(tConnREString);
					double tConnSMF = getDoubleValue(tConnSMFString);
					double tConnWeb = getDoubleValue(tConnWebString);
					double tConnCompression = getDoubleValue(tConnCompressionString);
					double tConnSSL = getDoubleValue(tConnSSLString);
					
					// Order: total, MQTT, REST, SMF, web, compression, SSL. The counts are passed
					// on without conversion.
					ArrayList tList = new ArrayList();
					tList.add(new Double(totConn));
					tList.add(new Double(tConnMQ));
					tList.add(new Double(tConnRE));
					tList.add(new Double(tConnSMF));
					tList.add(new Double(tConnWeb));				
					tList.add(new Double(tConnCompression));
					tList.add(new Double(tConnSSL));
					System.out.println(entity+" MeasureList ==>"+tList);
					addNewMeasure(key, tList);
				}
			}			
		} catch(Exception ex) {
			// An exception stops the loop, so connections after the failing one get no measure
			// this round.
			ex.printStackTrace();
		}
	}
	
	/**
	 * Runs a single round with an empty parameter table.
	 */
	public static void main(String[] args) {
		SolSysClientsTest  sst = new SolSysClientsTest(args);
		Hashtable paramHash = new Hashtable();
		sst.computeMeasures(paramHash);
	}
}
