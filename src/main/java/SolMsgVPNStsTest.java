/*
 * Turns per-VPN JSON counter records into eight per-interval measures for each connection and
 * message VPN. Each call to computeMeasures collects data and fetches the raw JSON strings. It
 * groups them under a Connection^name key, keeping the last record per key, and parses eight
 * cumulative stats counters into a list of doubles. Those lists are compared with the lists kept
 * in prevHash from the previous populated call. The first populated call gets placeholders for
 * every key; prevHash then takes this call's lists, so calls must run in sequence on the same
 * instance.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONObject;

public class SolMsgVPNStsTest extends SolaceMsgVPNStatsBase {

	/**
	 * Guards the "no data" info log so it is written at most once per instance; it is only cleared
	 * on an empty call and never set back.
	 */
	private boolean isFirst = true;
	/**
	 * Counter lists from the last call that produced values, keyed like valHash; while it is empty
	 * there is no baseline and placeholders are reported instead of deltas.
	 */
	private Hashtable prevHash = new Hashtable();

	/**
	 * Equals 1048576.0; dividing a byte delta by it gives megabytes, e.g. 3145728 bytes becomes
	 * 3.0.
	 */
	private static double BYTE_TO_MB = 1024*1024.00;

	private static String msgVPNList = "MsgVPNList";

	public SolMsgVPNStsTest (String[] argus) {
		super (argus);
		// The count of eight equals the size of every measure list built in computeMeasures.
		setMeasureCount(8);
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable ht) {
		try {
			collectMeasures();
			ArrayList al = getData(msgVPNList);
			// Hashtable key is the unique identifier
			Hashtable newHash = new Hashtable();

			// An empty or null result ends the call before prevHash is touched, so the baseline
			// from the last populated call stays for the next one.
			if((al == null || al.size() == 0)) {
				if(isFirst) {
					logToErrorFile("Info", entity + " No message VPN relevant measures available", targetHost);
					isFirst = false;
				}
				return;	
			}

			int siz = al.size();
			for(int i = 0 ; i < siz; i++) {
				String json = (String) al.get(i);
				if(json!= null && json.trim().length() > 0) {
					String value = "";
					String key = "";

					JSONObject jo1 = new JSONObject(json);

					String conn = getValueFromJSONObject(jo1, "Connection");
					String name = getValueFromJSONObject(jo1, "name");
					// If either field is null the key stays empty, so all such records share one
					// entry and the last one wins.
					if(conn != null && name != null)
						key = conn + "^" + name;
					// A repeated key replaces the earlier record, so only the last JSON string per
					// Connection^name is kept and each value list holds exactly one string.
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
			System.out.println(entity + " VPN Hash ==>" + newHash);
			// valHash - Key is unique identifier and Value is the measure List
			Hashtable valHash = new Hashtable();
			if(newHash!= null && newHash.size() > 0) {
				Enumeration enu = newHash.keys();
				while(enu.hasMoreElements()) {
					String key = (String) enu.nextElement();
					// Iterate over the json values
					String jsonStr = (String) ((ArrayList)newHash.get(key)).get(0);
					// For each key generate value List
					String bytesRcvd = "";
					String bytesSent = "";
					String msgsRcvd = "";
					String msgsSent = "";
					String updMsgsRcvd = "";
					String updMsgsSent = "";
					String loginMsgsRcvd = "";
					String loginMsgsSent = "";

					// A record without a stats object, or without one of the counters, leaves that
					// string empty and it is passed to getDoubleValue as such.
					if(jsonStr != null && jsonStr.trim().length() > 0) {
						JSONObject jo1 = new JSONObject(jsonStr);
						if(jo1.has("stats")) {
							JSONObject obj1 = getObjectFromJSONObject(jo1, "stats");
							if(obj1.has("total-client-bytes-received"))
								bytesRcvd = getValueFromJSONObject(obj1, "total-client-bytes-received");
							if(obj1.has("total-client-bytes-sent"))
								bytesSent = getValueFromJSONObject(obj1, "total-client-bytes-sent");
							if(obj1.has("total-client-messages-received"))
								msgsRcvd = getValueFromJSONObject(obj1, "total-client-messages-received");
							if(obj1.has("total-client-messages-sent"))
								msgsSent = getValueFromJSONObject(obj1, "total-client-messages-sent");
							if(obj1.has("update-msgs-received"))
								updMsgsRcvd = getValueFromJSONObject(obj1, "update-msgs-received");
							if(obj1.has("update-msgs-sent"))
								updMsgsSent = getValueFromJSONObject(obj1, "update-msgs-sent");
							if(obj1.has("login-msgs-received"))
								loginMsgsRcvd = getValueFromJSONObject(obj1, "login-msgs-received");
							if(obj1.has("login-msgs-sent"))
								loginMsgsSent = getValueFromJSONObject(obj1, "login-msgs-sent");
						}
					}
					double dbytesRcvd = getDoubleValue(bytesRcvd);
					double dbytesSent= getDoubleValue(bytesSent);
					double dmsgsRcvd = getDoubleValue(msgsRcvd);
					double dmsgsSent = getDoubleValue(msgsSent);
					double dupdMsgsRcvd = getDoubleValue(updMsgsRcvd);
					double dupdMsgsSent = getDoubleValue(updMsgsSent);
					double dloginMsgsRcvd = getDoubleValue(loginMsgsRcvd);
					double dloginMsgsSent = getDoubleValue(loginMsgsSent);

					ArrayList valList = new ArrayList();

					// This order fixes the indexes read in the diff loop: 0-1 bytes, 2-3 messages,
					// 4-5 update messages, 6-7 login messages, received before sent in each pair.
					valList.add(new Double(dbytesRcvd));
					valList.add(new Double(dbytesSent));
					valList.add(new Double(dmsgsRcvd));
					valList.add(new Double(dmsgsSent));
					valList.add(new Double(dupdMsgsRcvd));
					valList.add(new Double(dupdMsgsSent));
					valList.add(new Double(dloginMsgsRcvd));
					valList.add(new Double(dloginMsgsSent));
					System.out.println(entity + " valList ==>" + valList);
					valHash.put(key, valList);
				} // end while(enu.hasMoreElements
			}// end if(newHash!= null
			// Computing the diff values
			if(valHash!= null && valHash.size() > 0) {
				Enumeration enu1 = valHash.keys();
				while(enu1.hasMoreElements()) {
					String uniqId = (String) enu1.nextElement();
					ArrayList curList = (ArrayList) valHash.get(uniqId);
					// Once a baseline exists, a key absent from prevHash, such as a VPN first seen
					// this call, gets no measure now but is stored for the next comparison.
					if(prevHash != null && prevHash.size() > 0) {
						if(prevHash.containsKey(uniqId)) {
							ArrayList prevList = (ArrayList) prevHash.get(uniqId);
							double curDRBytes = ((Double)curList.get(0)).doubleValue();
							double curDSBytes = ((Double)curList.get(1)).doubleValue();
							double curDRMsgs = ((Double)curList.get(2)).doubleValue();
							double curDSMsgs = ((Double)curList.get(3)).doubleValue();
							double curDRUpdMsgs = ((Double)curList.get(4)).doubleValue();
							double curDSUpdMsgs = ((Double)curList.get(5)).doubleValue();
							double curDRLoginMsgs= ((Double)curList.get(6)).doubleValue();
							double curDSLoginMsgs= ((Double)curList.get(7)).doubleValue();

							double prevDRBytes = ((Double)prevList.get(0)).doubleValue();
							double prevDSBytes = ((Double)prevList.get(1)).doubleValue();
							double prevDRMsgs = ((Double)prevList.get(2)).doubleValue();
							double prevDSMsgs = ((Double)prevList.get(3)).doubleValue();
							double prevDRUpdMsgs = ((Double)prevList.get(4)).doubleValue();
							double prevDSUpdMsgs = ((Double)prevList.get(5)).doubleValue();
							double prevDRLoginMsgs = ((Double)prevList.get(6)).doubleValue();
							double prevDSLoginMsgs = ((Double)prevList.get(7)).doubleValue();

							// Each delta comes from getDiffValue on the current and previous
							// cumulative counter of the same slot.
							double diffBytesRcvd = getDiffValue(curDRBytes, prevDRBytes); 
							double diffBytesSent = getDiffValue(curDSBytes, prevDSBytes); 
							double diffMsgsRcvd = getDiffValue(curDRMsgs, prevDRMsgs); 
							double diffMsgsSent= getDiffValue(curDSMsgs, prevDSMsgs); 
							double diffUpdMsgsRcvd = getDiffValue(curDRUpdMsgs, prevDRUpdMsgs); 
							double diffUpdMsgsSent = getDiffValue(curDSUpdMsgs, prevDSUpdMsgs); 
							double diffLoginMsgsRcvd = getDiffValue(curDRLoginMsgs, prevDRLoginMsgs); 
							double diffLoginMsgsSent = getDiffValue(curDSLoginMsgs, prevDSLoginMsgs); 

							// Only positive byte deltas are scaled, so a zero or negative result
							// from getDiffValue is reported unscaled; e.g. 2097152 becomes 2.0.
							if(diffBytesRcvd > 0D)
								diffBytesRcvd = diffBytesRcvd / BYTE_TO_MB;
							if(diffBytesSent > 0D)
								diffBytesSent = diffBytesSent / BYTE_TO_MB;

							ArrayList measureList = new ArrayList();
							measureList.add(new Double(diffBytesRcvd)); // Bytes Received (MB) - 1
							measureList.add(new Double(diffBytesSent)); // Bytes Sent (MB) - 2
							measureList.add(new Double(diffMsgsRcvd)); // Messages Received - 3
							measureList.add(new Double(diffMsgsSent)); // Messages Sent - 4
							measureList.add(new Double(diffUpdMsgsRcvd)); // Update Messages Received - 5
							measureList.add(new Double(diffUpdMsgsSent)); // Update Messages Sent - 6
							measureList.add(new Double(diffLoginMsgsRcvd)); // Login Messages Received - 7
							measureList.add(new Double(diffLoginMsgsSent)); // Login Messages Sent - 8
							System.out.println(entity + " Info ==>" + uniqId + " MeasureList1 ==>" + measureList);
							addNewMeasure(uniqId, measureList);
						}
					} else {
						// No baseline yet: every key gets eight -5.0 values, since a single
						// reading gives no interval difference.
						ArrayList measureList = new ArrayList();	
						for(int f = 0; f < 8; f++)
							measureList.add(new Double(-5.0));
						System.out.println(entity + "Info ==>" + uniqId + " MeasureList2 ==>" + measureList);
						addNewMeasure(uniqId, measureList);
					}
				} // end while(enu1.
				// Replaced only after every key has been processed and only when valHash has
				// entries, so the next call compares against this whole set.
				prevHash = (Hashtable) valHash.clone();
			}// end if(valHash!= null
		} catch (Exception e) {
			// Any parse or cast failure ends the rest of the call after printing the trace; if it
			// happens before the baseline is replaced, prevHash keeps its old lists.
			e.printStackTrace();
		}
	}
}
