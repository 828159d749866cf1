/*
 * Reads per-connection client records as JSON strings, keeps the latest record for each connection
 * name, and reports four values per connection: two SSL rates divided by 1000 and two SSL byte
 * changes in MB. The byte changes need state across calls, so prevHash keeps each connection's MB
 * totals from the previous computeMeasures call. collectMeasures runs before getData on every
 * call. All the work sits in one catch block, so any exception ends that round early.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONObject;

public class SolSSLClntStTest extends SolaceSystemClientStatsBase{
	private boolean isFirst = true;
	/**
	 * 1024*1024 = 1048576, so 3145728 bytes becomes 3.0 MB.
	 */
	private static double BYTE_TO_MB = 1024.0*1024.0;
	/**
	 * Maps connection name to a two-element list of MB totals, egress at index 0 and ingress at
	 * index 1. Each connection's entry is written at the end of its pass and read on the next
	 * call.
	 */
	private Hashtable prevHash = new Hashtable() ;
	private static String clientStatList = "ClientStatList";
	
	public SolSSLClntStTest(String args[]) {
		super(args);
		setMeasureCount(4);
		isNewDynamicInfoTest = true;
	}
	
	public void computeMeasures(Hashtable paramHash) {
		try {
			collectMeasures();				
			ArrayList lst = getData(clientStatList);
			Hashtable connTbl = new Hashtable();					
			// Only the first empty round is logged; later empty rounds return silently because
			// isFirst is then false.
			if(null==lst || lst.size() == 0) {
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
					// "average-egress-rate-per-minute" markers at fixed offsets. If either marker
					// is missing, indexOf returns -1 and substring throws, and the outer catch
					// then abandons the whole round.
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
			
			if((null!=connTbl) && connTbl.size() > 0) {
				Enumeration keys = connTbl.keys();
				while(keys.hasMoreElements()) {
					String key = (String)keys.nextElement();
					ArrayList alt = (ArrayList)connTbl.get(key);
					// Each list holds one string, the latest record for this name. A record
					// without ssl-stats leaves all four strings empty, and the values then come
					// from getDoubleValue on "".
					String jsonInfo = (String)alt.get(0);
					String outEgRateStr = "", inEgRateStr = "", eBytesStr = "", iBytesStr= "";
					if(jsonInfo != null && jsonInfo.trim().length() > 0) {
						JSONObject jsObj = new JSONObject(jsonInfo);
						if(jsObj.has("ssl-stats")) {
							JSONObject subObj = getObjectFromJSONObject(jsObj, "ssl-stats");
							if(subObj.has("current-egress-ssl-rate-per-second")) {
								outEgRateStr = getValueFromJSONObject(subObj, "current-egress-ssl-rate-per-second");
							}
							if(subObj.has("current-ingress-ssl-rate-per-second")) {
								inEgRateStr = getValueFromJSONObject(subObj, "current-ingress-ssl-rate-per-second");
							}
							if(subObj.has("egress-ssl-bytes")) {
								eBytesStr = getValueFromJSONObject(subObj, "egress-ssl-bytes");
							}
							if(subObj.has("ingress-ssl-bytes")) {
								iBytesStr = getValueFromJSONObject(subObj, "ingress-ssl-bytes");
							}							
						}
					} 	
					double outEgRate = getDoubleValue(outEgRateStr);
					double inEgRate = getDoubleValue(inEgRateStr);
					double eBytes = getDoubleValue(eBytesStr);
					double iBytes = getDoubleValue(iBytesStr);
					if(eBytes > 0) {
						eBytes = eBytes/BYTE_TO_MB;
					}
					if(iBytes > 0) {
						iBytes = iBytes/BYTE_TO_MB;
					}
					// -5.0 marks a value that could not be computed. It stays when there is no
					// history yet, when the connection is new, or when the byte counter fell.
					double egDiff = -5.0, iDiff = -5.0;
					// An empty prevHash means no earlier round stored anything, so both changes
					// stay at -5.0.
					if((prevHash != null) && (prevHash.size() > 0) ) {
						if(!prevHash.containsKey(key)) {
							egDiff = -5.0;
							iDiff = -5.0;
						} else {
							ArrayList list = (ArrayList)prevHash.get(key);
							double prevEgBytes = ((Double)list.get(0)).doubleValue();
							double prevInBytes = ((Double)list.get(1)).doubleValue();			
							// Byte values are already in MB here and are compared with MB values
							// stored on the previous call. For example, 3 MB now against 2 MB
							// before gives a delta of 1.0. A smaller counter, such as after a
							// reset, gives -5.0.
							if(eBytes >= 0 && eBytes >= prevEgBytes) {
								egDiff = eBytes - prevEgBytes;
							} else {
								egDiff = -5.0;
							}
							if(iBytes >= 0 && iBytes >= prevInBytes) {
								iDiff = iBytes - prevInBytes;
							} else {
								iDiff = -5.0;
							}
						}
					}
					// Rates are divided only when positive, so 2500 becomes 2.5, while zero or a
					// negative value passes through unchanged.
					if(outEgRate > 0) {
						outEgRate = outEgRate/1000.0;
					}
					if(inEgRate > 0) {
						inEgRate = inEgRate/1000.0;
					}					
					ArrayList valList = new ArrayList();
					valList.add(new Double(outEgRate));
					valList.add(new Double(inEgRate));
					valList.add(new Double(egDiff));
					valList.add(new Double(iDiff));
					System.out.println(entity+" Info ==>"+key+" MeasureList ==>"+valList);
					// Measures are reported before prevHash is updated, so the changes are
					// measured against the previous round's totals.
					addNewMeasure(key, valList);
					ArrayList list = new ArrayList();
					list.add(new Double(eBytes));
					list.add(new Double(iBytes));
					// Stores the current MB totals, not the changes, so the next round subtracts
					// from them; put replaces this name's earlier entry.
					prevHash.put(key, list);		
				}
			}			
		} catch(Exception ex) {
			// Connections not yet handled when an exception is thrown get no measure this round,
			// and their prevHash entries keep the older totals.
			ex.printStackTrace();
		}
	}
	
	public static void main(String[] args) {
		SolSSLClntStTest  sst = new SolSSLClntStTest(args);
		Hashtable paramHash = new Hashtable();
		sst.computeMeasures(paramHash);
	}
}
