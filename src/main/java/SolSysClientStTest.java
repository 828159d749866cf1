/*
 * Builds 16 values per connection from client traffic counters in JSON records and reports them as
 * changes since the previous computeMeasures call. Each call runs in two passes. The first pass
 * parses every connection's latest record into a 16-element list of raw counters in valHash. The
 * second pass compares each list with the same connection's list in prevHash through getDiffValue,
 * converts the byte changes to MB and reports the result. On a call where prevHash is still empty,
 * every connection gets sixteen -5.0 values. After the second pass, prevHash is replaced by a copy
 * of valHash, so it holds the raw counters of the last completed round.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONObject;

public class SolSysClientStTest extends SolaceSystemClientStatsBase {
	private boolean isFirst = true;
	private static double BYTE_TO_MB = 1024.0*1024.0;
	/**
	 * Maps connection name to the 16 raw counters from the previous round, in the same order as
	 * valList. It is replaced rather than merged at the end of each round, so a connection missing
	 * from a round is dropped.
	 */
	private Hashtable prevHash = new Hashtable() ;
	private static String clientStatList = "ClientStatList";
	
	public SolSysClientStTest(String args[]) {
		super(args);
		// Matches the sixteen values in every list passed to addNewMeasure.
		setMeasureCount(16);
		isNewDynamicInfoTest = true;
	}
	
	public void computeMeasures(Hashtable paramHash) {
		try {
			collectMeasures();				
			ArrayList lst = getData(clientStatList);
			Hashtable connTbl = new Hashtable();					
			if(null==lst || lst.size() == 0) {
				// Logs only the first empty round; afterwards empty rounds return without a
				// message.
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
					// makes indexOf return -1, substring throws, and the outer catch abandons the
					// round.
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
			// Holds this round's raw counters by connection name. It becomes prevHash at the end,
			// so every difference must be computed before that swap.
			Hashtable valHash = new Hashtable();			
			if((null!=connTbl) && (connTbl.size() > 0)) {
				Enumeration keys = connTbl.keys();
				while(keys.hasMoreElements()) {
					String key = (String)keys.nextElement();
					ArrayList alt = (ArrayList)connTbl.get(key);
					String jsonInfo = (String)alt.get(0);
					// A field absent from the JSON leaves its string empty, and the value then
					// comes from getDoubleValue on "".
					String totalByteRecvStr = "", totByteSentStr = "", totMsgRecvStr = "", totMsgSentStr = "";
					String dByteRecvStr = "", dByteSentStr = "", dMsgRecvStr = "", dMsgSentStr = "";
					String pByteRecvStr = "", pByteSentStr = "", pMsgRecvStr = "", pMsgSentStr = "";
					String nPByteRecvStr = "", nPByteSentStr = "", nPMsgRecvStr = "", nPMsgSentStr = "";
					if(jsonInfo != null && jsonInfo.trim().length() > 0) {
						JSONObject jsObj = new JSONObject(jsonInfo);
						if(jsObj.has("total-client-bytes-received")) {
							totalByteRecvStr = getValueFromJSONObject(jsObj, "total-client-bytes-received");
						}
						if(jsObj.has("total-client-bytes-sent")) {
							totByteSentStr = getValueFromJSONObject(jsObj, "total-client-bytes-sent");
						}
						if(jsObj.has("total-client-messages-received")) {
							totMsgRecvStr = getValueFromJSONObject(jsObj, "total-client-messages-received");
						}
						if(jsObj.has("total-client-messages-sent")) {
							totMsgSentStr = getValueFromJSONObject(jsObj, "total-client-messages-sent");
						}						
						if(jsObj.has("client-direct-bytes-received")) {
							dByteRecvStr = getValueFromJSONObject(jsObj, "client-direct-bytes-received");
						}
						if(jsObj.has("client-direct-bytes-sent")) {
							dByteSentStr = getValueFromJSONObject(jsObj, "client-direct-bytes-sent");
						}
						if(jsObj.has("client-direct-messages-received")) {
							dMsgRecvStr = getValueFromJSONObject(jsObj, "client-direct-messages-received");
						}
						if(jsObj.has("client-direct-messages-sent")) {
							dMsgSentStr = getValueFromJSONObject(jsObj, "client-direct-messages-sent");
						}						
						if(jsObj.has("client-persistent-bytes-received")) {
							pByteRecvStr = getValueFromJSONObject(jsObj, "client-persistent-bytes-received");
						}
						if(jsObj.has("client-persistent-bytes-sent")) {
							pByteSentStr = getValueFromJSONObject(jsObj, "client-persistent-bytes-sent");
						}
						if(jsObj.has("client-persistent-messages-received")) {
							pMsgRecvStr = getValueFromJSONObject(jsObj, "client-persistent-messages-received");
						}
						if(jsObj.has("client-persistent-messages-sent")) {
							pMsgSentStr = getValueFromJSONObject(jsObj, "client-persistent-messages-sent");
						}						
						if(jsObj.has("client-non-persistent-bytes-received")) {
							nPByteRecvStr = getValueFromJSONObject(jsObj, "client-non-persistent-bytes-received");
						}
						if(jsObj.has("client-non-persistent-bytes-sent")) {
							nPByteSentStr = getValueFromJSONObject(jsObj, "client-non-persistent-bytes-sent");
						}
						if(jsObj.has("client-non-persistent-messages-received")) {
							nPMsgRecvStr = getValueFromJSONObject(jsObj, "client-non-persistent-messages-received");
						}
						if(jsObj.has("client-non-persistent-messages-sent")) {
							nPMsgSentStr = getValueFromJSONObject(jsObj, "client-non-persistent-messages-sent");
						}					
					} 	
					double totByteRecv = getDoubleValue(totalByteRecvStr);
					double totByteSent = getDoubleValue(totByteSentStr);
					double totMsgRecv = getDoubleValue(totMsgRecvStr);
					double totMsgSent = getDoubleValue(totMsgSentStr);
					double dByteRecv = getDoubleValue(dByteRecvStr);
					double dByteSent = getDoubleValue(dByteSentStr);
					double dMsgRecv = getDoubleValue(dMsgRecvStr);
					double dMsgSent = getDoubleValue(dMsgSentStr);
					double pByteRecv = getDoubleValue(pByteRecvStr);
					double pByteSent = getDoubleValue(pByteSentStr);
					double pMsgRecv = getDoubleValue(pMsgRecvStr);
					double pMsgSent = getDoubleValue(pMsgSentStr);
					double nPByteRecv = getDoubleValue(nPByteRecvStr);
					double nPByteSent = getDoubleValue(nPByteSentStr);
					double nPMsgRecv = getDoubleValue(nPMsgRecvStr);
					double nPMsgSent = getDoubleValue(nPMsgSentStr);
					// The order is fixed: total, direct, persistent and non-persistent groups,
					// each as bytes received, bytes sent, messages received and messages sent. The
					// second pass reads by these indexes from both valList and prevList, so any
					// reordering here must be matched there.
					ArrayList valList = new ArrayList();
					valList.add(new Double(totByteRecv));
					valList.add(new Double(totByteSent));
					valList.add(new Double(totMsgRecv));
					valList.add(new Double(totMsgSent));				
					valList.add(new Double(dByteRecv));
					valList.add(new Double(dByteSent));
					valList.add(new Double(dMsgRecv));
					valList.add(new Double(dMsgSent));	
					valList.add(new Double(pByteRecv));
					valList.add(new Double(pByteSent));
					valList.add(new Double(pMsgRecv));
					valList.add(new Double(pMsgSent));	
					valList.add(new Double(nPByteRecv));
					valList.add(new Double(nPByteSent));
					valList.add(new Double(nPMsgRecv));
					valList.add(new Double(nPMsgSent));
					System.out.println(entity+" valList ==>"+valList);
					// Values are stored unscaled so that the next round compares raw counters with
					// raw counters.
					valHash.put(key, valList);		
				}
				if((null!=valHash) && (valHash.size() > 0)) {
					keys = valHash.keys();
					while(keys.hasMoreElements()) {
						String key = (String)keys.nextElement();
						ArrayList valList = (ArrayList)valHash.get(key);
						// A non-empty prevHash means an earlier round completed. A connection not
						// in it is skipped with no measure this round and is compared from the
						// next round on, once it has entered prevHash.
						if((prevHash != null) && (prevHash.size() > 0)) {
							if(!prevHash.containsKey(key)) {
								continue;
							}
							ArrayList prevList = (ArrayList)prevHash.get(key);
							double totByteRecv = ((Double)valList.get(0)).doubleValue();
							double totByteSent = ((Double)valList.get(1)).doubleValue();
							double totMsgRecv = ((Double)valList.get(2)).doubleValue();
							double totMsgSent = ((Double)valList.get(3)).doubleValue();
							double dByteRecv = ((Double)valList.get(4)).doubleValue();
							double dByteSent = ((Double)valList.get(5)).doubleValue();
							double dMsgRecv = ((Double)valList.get(6)).doubleValue();
							double dMsgSent = ((Double)valList.get(7)).doubleValue();
							double pByteRecv = ((Double)valList.get(8)).doubleValue();
							double pByteSent = ((Double)valList.get(9)).doubleValue();
							double pMsgRecv = ((Double)valList.get(10)).doubleValue();
							double pMsgSent = ((Double)valList.get(11)).doubleValue();
							double nPByteRecv = ((Double)valList.get(12)).doubleValue();
							double nPByteSent = ((Double)valList.get(13)).doubleValue();
							double nPMsgRecv = ((Double)valList.get(14)).doubleValue();
							double nPMsgSent = ((Double)valList.get(15)).doubleValue();
							double prevTotByteRecv = ((Double)prevList.get(0)).doubleValue();
							double prevTotByteSent = ((Double)prevList.get(1)).doubleValue();
							double prevTotMsgRecv = ((Double)prevList.get(2)).doubleValue();
							double prevTotMsgSent = ((Double)prevList.get(3)).doubleValue();
							double prevDByteRecv = ((Double)prevList.get(4)).doubleValue();
							double prevDByteSent = ((Double)prevList.get(5)).doubleValue();
							double prevDMsgRecv = ((Double)prevList.get(6)).doubleValue();
							double prevDMsgSent = ((Double)prevList.get(7)).doubleValue();
							double prevPByteRecv = ((Double)prevList.get(8)).doubleValue();
							double prevPByteSent = ((Double)prevList.get(9)).doubleValue();
							double prevPMsgRecv = ((Double)prevList.get(10)).doubleValue();
							double prevPMsgSent = ((Double)prevList.get(11)).doubleValue();
							double prevNPByteRecv = ((Double)prevList.get(12)).doubleValue();
							double prevNPByteSent = ((Double)prevList.get(13)).doubleValue();
							double prevNPMsgRecv = ((Double)prevList.get(14)).doubleValue();
							double prevNPMsgSent = ((Double)prevList.get(15)).doubleValue();
							
							// Each result comes from getDiffValue on the current and previous
							// counter. Byte results are scaled afterwards, and message results
							// stay as counts.
							double tbdiffRecv = getDiffValue(totByteRecv, prevTotByteRecv);
							double tbdiffSent = getDiffValue(totByteSent, prevTotByteSent);
							double tmdiffRecv = getDiffValue(totMsgRecv, prevTotMsgRecv);
							double tmdiffSent = getDiffValue(totMsgSent, prevTotMsgSent);							
							double dbdiffRecv = getDiffValue(dByteRecv, prevDByteRecv);
							double dbdiffSent = getDiffValue(dByteSent, prevDByteSent);
							double dmdiffRecv = getDiffValue(dMsgRecv, prevDMsgRecv);
							double dmdiffSent = getDiffValue(dMsgSent, prevDMsgSent);
							double pbdiffRecv = getDiffValue(pByteRecv, prevPByteRecv);
							double pbdiffSent = getDiffValue(pByteSent, prevPByteSent);
							double pmdiffRecv = getDiffValue(pMsgRecv, prevPMsgRecv);
							double pmdiffSent = getDiffValue(pMsgSent, prevPMsgSent);
							double nPbdiffRecv = getDiffValue(nPByteRecv, prevNPByteRecv);
							double nPbdiffSent = getDiffValue(nPByteSent, prevNPByteSent);
							double nPmdiffRecv = getDiffValue(nPMsgRecv, prevNPMsgRecv);
							double nPmdiffSent = getDiffValue(nPMsgSent, prevNPMsgSent);
							
							// Only positive byte changes are divided by 1048576, so 2097152 bytes
							// becomes 2.0 MB, while zero or negative results are left as they are.
							// Message changes at indexes 2, 3, 6, 7, 10, 11, 14 and 15 are never
							// scaled.
							if(tbdiffRecv > 0) {
								tbdiffRecv = tbdiffRecv/BYTE_TO_MB;
							}
							if(tbdiffSent > 0) {
								tbdiffSent = tbdiffSent/BYTE_TO_MB;
							}		
							if(dbdiffRecv > 0) {
								dbdiffRecv = dbdiffRecv/BYTE_TO_MB;
							}
							if(dbdiffSent > 0) {
								dbdiffSent = dbdiffSent/BYTE_TO_MB;
							}
							if(pbdiffRecv > 0) {
								pbdiffRecv = pbdiffRecv/BYTE_TO_MB;
							}
							if(pbdiffSent > 0) {
								pbdiffSent = pbdiffSent/BYTE_TO_MB;
							}							
							if(nPbdiffRecv > 0) {
								nPbdiffRecv = nPbdiffRecv/BYTE_TO_MB;
							}
							if(nPbdiffSent > 0) {
								nPbdiffSent = nPbdiffSent/BYTE_TO_MB;
							}
							ArrayList list = new ArrayList();
							list.add(new Double(tbdiffRecv));
							list.add(new Double(tbdiffSent));
							list.add(new Double(tmdiffRecv));
							list.add(new Double(tmdiffSent));						
							list.add(new Double(dbdiffRecv));
							list.add(new Double(dbdiffSent));
							list.add(new Double(dmdiffRecv));
							list.add(new Double(dmdiffSent));
							list.add(new Double(pbdiffRecv));
							list.add(new Double(pbdiffSent));							
							list.add(new Double(pmdiffRecv));
							list.add(new Double(pmdiffSent));
							list.add(new Double(nPbdiffRecv));
							list.add(new Double(nPbdiffSent));
							list.add(new Double(nPmdiffRecv));
							list.add(new Double(nPmdiffSent));
							System.out.println(entity+"Info ==>"+key+" MeasureList1 ==>"+list);
							addNewMeasure(key, list);														
						} else {
							// Reached only while prevHash is empty, that is, in the first round
							// that has data; no change can be formed yet, so all sixteen values
							// are -5.0.
							ArrayList list = new ArrayList();
							for(int i = 0; i < 16; i++) {
								list.add(new Double(-5.0));
							}
							System.out.println(entity+"Info ==>"+key+" MeasureList2 ==>"+list);
							addNewMeasure(key, list);							
						}
					}					
					// Hashtable.clone copies the table but shares the lists, which is enough
					// because valHash and its lists are built anew on every call. If anything
					// above throws, this line is skipped and prevHash keeps the older round.
					prevHash = (Hashtable)valHash.clone();
				}
			}			
		} catch(Exception ex) {
			// Any exception ends the round, and connections not yet processed get no measure.
			ex.printStackTrace();
		}
	}
	
	/**
	 * Runs one round with an empty parameter table. Because prevHash starts empty, this single run
	 * reports only -5.0 values for each connection found.
	 */
	public static void main(String[] args) {
		SolSysClientStTest  sst = new SolSysClientStTest(args);
		Hashtable paramHash = new Hashtable();
		sst.computeMeasures(paramHash);
	}
}
