/*
 * Turns the per-client statistics records of each message VPN into 18 measures per client,
 * reported as the change between successive polls. Each call to computeMeasures fetches the raw
 * records and keys each one by connection type, VPN name and client name cut from the record text.
 * It then parses the JSON stats of each kept record into an 18-value list. Those lists are
 * combined through getDiffValue with the lists kept in prevHash from the previous call, and the
 * results go out through addNewMeasure, with byte counts converted to MB. The first poll with data
 * emits -5.0 for every value, since no earlier totals exist yet.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONObject;

public class SolMsgVPNClStatTest extends SolaceMsgVPNClientStatsBase {
	
	/**
	 * Makes the no-data message get logged only once per instance; nothing sets it back to true.
	 */
	private boolean isFirst = true;
	/**
	 * Maps each client key to the 18 Double values read on the last poll that produced any values;
	 * computeMeasures replaces it with a copy of that poll's map, and while it is empty every key
	 * is treated as first seen.
	 */
	private Hashtable prevHash = new Hashtable();
	/**
	 * Divisor for the byte measures: 1024 * 1024 = 1048576, so a rise of 5242880 bytes between
	 * polls is reported as 5.0.
	 */
	private static double BYTE_TO_MB = (1024 * 1024);
	private static String msgVPNClientList = "MsgVPNClientList";
	
	/**
	 * The 18 set here matches the length of every list passed to addNewMeasure below.
	 */
	public SolMsgVPNClStatTest(String[] args) {		
		super(args);
		setMeasureCount(18);
		isNewDynamicInfoTest = true;
	}
	
	/**
	 * Runs one poll in three passes: build a key-to-record map, turn each record into 18 numbers,
	 * then compare with prevHash and report. An exception not caught inside a pass is printed and
	 * ends the poll; prevHash is then left as it was, because it is only replaced at the very end.
	 */
	public void computeMeasures(Hashtable measureMap) {		
		try {
			collectMeasures();
			ArrayList clientList = getData(msgVPNClientList);
			Hashtable vpnHash = new Hashtable();
			// With no records the poll ends before prevHash is touched, so the next poll with data
			// compares against the totals from the last poll that had any.
			if(clientList == null || clientList.size() == 0) {
				if(isFirst) {
					logToErrorFile("Info", entity + " No message VPN client relevant measures available", targetHost);
					isFirst = false;
				}
				return;
			}
			int size = clientList.size();
			for(int i=0; i < size; i++) {
				String msgStr = (String) clientList.get(i);
				if(msgStr != null && msgStr.trim().length() > 0) {
					String vpnName = "";
					String connectionType = "";
					String clientName = "";
					// The cuts depend on the markers being present in the expected order; bounds
					// that do not fit the text throw StringIndexOutOfBoundsException, and the
					// record is then skipped with its stack trace printed.
					try {
					// The key fields are cut out of the raw record text rather than parsed as JSON
					String subStr = msgStr.substring(msgStr.indexOf("client-control-bytes-sent\":") + 13, msgStr.length() - 2);
					if(subStr != null && subStr.trim().length() > 0) {
						// The +3 skips the three characters after the field name, which in compact
						// JSON are the closing quote, colon and opening quote; the VPN name is
						// everything from there to the end of subStr, which already lacks the
						// record's last two characters.
						vpnName = subStr.substring(subStr.indexOf("message-vpn") + "message-vpn".length() + 3, subStr.length());
						// The connection type ends three characters before description, the same
						// quote, comma and quote gap taken off the far side, so the record must
						// list Connection before description.
						connectionType = subStr.substring(subStr.indexOf("Connection") + "Connection".length() + 3, subStr.indexOf("description") - 3);
						// The client name lies between the first occurrence of name in subStr and
						// the Connection field, so the record must list name before Connection.
						clientName = subStr.substring(subStr.indexOf("name") + "name".length() + 3, subStr.indexOf("Connection") - 3);
					}
					} catch (Exception e) {
						e.printStackTrace();
						continue;
					}
					// The key layout is connectionType~vpnName^clientName; for example, a record
					// with Connection SMF, VPN default and name c1 gives SMF~default^c1. The same
					// string keys prevHash and is passed to addNewMeasure.
					String key = connectionType + "~" + vpnName + "^" + clientName;
					// Both branches leave a one-element list holding the current record, so when
					// two records yield the same key the later one in clientList wins.
					if (vpnHash != null && vpnHash.containsKey(key)) {
						vpnHash.remove(key);
						ArrayList tempList = new ArrayList();
						tempList.add(msgStr);
						vpnHash.put(key, tempList);
					} else {
						ArrayList tempList = new ArrayList();
						tempList.add(msgStr);
						vpnHash.put(key, tempList);
					}
				}
			}
			System.out.println(entity + " VPN Hash ==>" + vpnHash);
			Hashtable tempHash = new Hashtable();
			if (vpnHash != null && vpnHash.size() > 0) {
				// Hashtable enumeration order is unspecified, so measures for different clients
				// come out in no fixed order.
				Enumeration keyList = vpnHash.keys();
				while (keyList.hasMoreElements()) {
					String vpnKey = (String) keyList.nextElement();
					try {
					// Each list holds exactly one record, as built above. A failure anywhere from
					// here to the put, such as malformed JSON, skips only this key: it gets no
					// entry in tempHash and so no measure this poll.
					String vpnValue = (String) ((ArrayList) vpnHash.get(vpnKey)).get(0);
					String byteRecvStr = "";
					String byteSentStr = "";
					String msgRecvStr = "";
					String msgSentStr = "";
					String loginRecvStr = "";
					String loginSentStr = "";
					String byteDirectRecvStr = "";
					String byteDirectSentStr = "";
					String msgDirectRecvStr = "";
					String msgDirectSentStr = "";
					String bytePersistRecvStr = "";
					String bytePersistSentStr = "";
					String msgPersistRecvStr = "";
					String msgPersistSentStr = "";
					String byteNonPersistRecvStr = "";
					String byteNonPersistSentStr = "";
					String msgNonPersistRecvStr = "";
					String msgNonPersistSentStr = "";
					if(vpnValue != null && vpnValue.trim().length() > 0) {
						JSONObject msgJsonObj = new JSONObject(vpnValue);
						// All 18 counters are read from the nested stats object; without it, or
						// without a given field, the string stays empty and getDoubleValue decides
						// the number.
						if(msgJsonObj.has("stats")) {
							JSONObject statsJsonObj = getObjectFromJSONObject(msgJsonObj, "stats");
							if(statsJsonObj.has("total-client-bytes-received")) {
								byteRecvStr = getValueFromJSONObject(statsJsonObj, "total-client-bytes-received");
							}
							if(statsJsonObj.has("total-client-bytes-sent")) {
								byteSentStr = getValueFromJSONObject(statsJsonObj, "total-client-bytes-sent");
							}
							if(statsJsonObj.has("total-client-messages-received")) {
								msgRecvStr = getValueFromJSONObject(statsJsonObj, "total-client-messages-received");
							}
							if(statsJsonObj.has("total-client-messages-sent")) {
								msgSentStr = getValueFromJSONObject(statsJsonObj, "total-client-messages-sent");
							}
							if(statsJsonObj.has("login-msgs-received")) {
								loginRecvStr = getValueFromJSONObject(statsJsonObj, "login-msgs-received");
							}
							if(statsJsonObj.has("login-msgs-sent")) {
								loginSentStr = getValueFromJSONObject(statsJsonObj, "login-msgs-sent");
							}
							if(statsJsonObj.has("client-direct-bytes-received")) {
								byteDirectRecvStr = getValueFromJSONObject(statsJsonObj, "client-direct-bytes-received");
							}
							if(statsJsonObj.has("client-direct-bytes-sent")) {
								byteDirectSentStr = getValueFromJSONObject(statsJsonObj, "client-direct-bytes-sent");
							}
							if(statsJsonObj.has("client-direct-messages-received")) {
								msgDirectRecvStr = getValueFromJSONObject(statsJsonObj, "client-direct-messages-received");
							}
							if(statsJsonObj.has("client-direct-messages-sent")) {
								msgDirectSentStr = getValueFromJSONObject(statsJsonObj, "client-direct-messages-sent");
							}
							if(statsJsonObj.has("client-persistent-bytes-received")) {
								bytePersistRecvStr = getValueFromJSONObject(statsJsonObj, "client-persistent-bytes-received");
							}
							if(statsJsonObj.has("client-persistent-bytes-sent")) {
								bytePersistSentStr = getValueFromJSONObject(statsJsonObj, "client-persistent-bytes-sent");
							}
							if(statsJsonObj.has("client-persistent-messages-received")) {
								msgPersistRecvStr = getValueFromJSONObject(statsJsonObj, "client-persistent-messages-received");
							}
							if(statsJsonObj.has("client-persistent-messages-sent")) {
								msgPersistSentStr = getValueFromJSONObject(statsJsonObj, "client-persistent-messages-sent");
							}
							if(statsJsonObj.has("client-non-persistent-bytes-received")) {
								byteNonPersistRecvStr = getValueFromJSONObject(statsJsonObj, "client-non-persistent-bytes-received");
							}
							if(statsJsonObj.has("client-non-persistent-bytes-sent")) {
								byteNonPersistSentStr = getValueFromJSONObject(statsJsonObj, "client-non-persistent-bytes-sent");
							}
							if(statsJsonObj.has("client-non-persistent-messages-received")) {
								msgNonPersistRecvStr = getValueFromJSONObject(statsJsonObj, "client-non-persistent-messages-received");
							}
							if(statsJsonObj.has("client-non-persistent-messages-sent")) {
								msgNonPersistSentStr = getValueFromJSONObject(statsJsonObj, "client-non-persistent-messages-sent");
							}
						}
					}
					double byteRecvVal = getDoubleValue(byteRecvStr);
					double byteSentVal = getDoubleValue(byteSentStr);
					double msgRecvVal = getDoubleValue(msgRecvStr);
					double msgSentVal = getDoubleValue(msgSentStr);
					double loginRecvVal = getDoubleValue(loginRecvStr);
					double loginSentVal = getDoubleValue(loginSentStr);
					double byteDirectRecvVal = getDoubleValue(byteDirectRecvStr);
					double byteDirectSentVal = getDoubleValue(byteDirectSentStr);
					double msgDirectRecvVal = getDoubleValue(msgDirectRecvStr);
					double msgDirectSentVal = getDoubleValue(msgDirectSentStr);
					double bytePersistRecvVal = getDoubleValue(bytePersistRecvStr);
					double bytePersistSentVal = getDoubleValue(bytePersistSentStr);
					double msgPersistRecvVal = getDoubleValue(msgPersistRecvStr);
					double msgPersistSentVal = getDoubleValue(msgPersistSentStr);
					double byteNonPersistRecvVal = getDoubleValue(byteNonPersistRecvStr);
					double byteNonPersistSentVal = getDoubleValue(byteNonPersistSentStr);
					double msgNonPersistRecvVal = getDoubleValue(msgNonPersistRecvStr);
					double msgNonPersistSentVal = getDoubleValue(msgNonPersistSentStr);
					// The index order is fixed and shared with prevHash and the reported list: 0-1
					// total bytes received/sent, 2-3 total messages, 4-5 login messages, 6-9
					// direct bytes and messages, 10-13 persistent, 14-17 non-persistent.
					ArrayList valList = new ArrayList();
					valList.add(new Double(byteRecvVal));
					valList.add(new Double(byteSentVal));
					valList.add(new Double(msgRecvVal));
					valList.add(new Double(msgSentVal));
					valList.add(new Double(loginRecvVal));
					valList.add(new Double(loginSentVal));
					valList.add(new Double(byteDirectRecvVal));
					valList.add(new Double(byteDirectSentVal));
					valList.add(new Double(msgDirectRecvVal));
					valList.add(new Double(msgDirectSentVal));
					valList.add(new Double(bytePersistRecvVal));
					valList.add(new Double(bytePersistSentVal));
					valList.add(new Double(msgPersistRecvVal));
					valList.add(new Double(msgPersistSentVal));
					valList.add(new Double(byteNonPersistRecvVal));
					valList.add(new Double(byteNonPersistSentVal));
					valList.add(new Double(msgNonPersistRecvVal));
					valList.add(new Double(msgNonPersistSentVal));
					System.out.println(entity + " valList ==>" + valList);
					tempHash.put(vpnKey, valList);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// When tempHash is empty this pass is skipped and prevHash keeps the previous poll's
			// values.
			if (tempHash != null && tempHash.size() > 0) {
				Enumeration keyList = tempHash.keys();
				while (keyList.hasMoreElements()) {
					String vpnKey = (String) keyList.nextElement();
					ArrayList valList = (ArrayList) tempHash.get(vpnKey);
					// An empty prevHash means no earlier poll produced values, so every key gets
					// the fixed -5.0 list. Once prevHash has entries, a key missing from it, such
					// as a client first seen this poll, gets no measure until the next poll.
					if (prevHash != null && prevHash.size() > 0) {
						if (prevHash.containsKey(vpnKey)) {
							// Report the change since the previous poll, byte counters in MB
							ArrayList prevList = (ArrayList) prevHash.get(vpnKey);
							double current0 = ((Double) valList.get(0)).doubleValue();
							double current1 = ((Double) valList.get(1)).doubleValue();
							double current2 = ((Double) valList.get(2)).doubleValue();
							double current3 = ((Double) valList.get(3)).doubleValue();
							double current4 = ((Double) valList.get(4)).doubleValue();
							double current5 = ((Double) valList.get(5)).doubleValue();
							double current6 = ((Double) valList.get(6)).doubleValue();
							double current7 = ((Double) valList.get(7)).doubleValue();
							double current8 = ((Double) valList.get(8)).doubleValue();
							double current9 = ((Double) valList.get(9)).doubleValue();
							double current10 = ((Double) valList.get(10)).doubleValue();
							double current11 = ((Double) valList.get(11)).doubleValue();
							double current12 = ((Double) valList.get(12)).doubleValue();
							double current13 = ((Double) valList.get(13)).doubleValue();
							double current14 = ((Double) valList.get(14)).doubleValue();
							double current15 = ((Double) valList.get(15)).doubleValue();
							double current16 = ((Double) valList.get(16)).doubleValue();
							double current17 = ((Double) valList.get(17)).doubleValue();
							double previous0 = ((Double) prevList.get(0)).doubleValue();
							double previous1 = ((Double) prevList.get(1)).doubleValue();
							double previous2 = ((Double) prevList.get(2)).doubleValue();
							double previous3 = ((Double) prevList.get(3)).doubleValue();
							double previous4 = ((Double) prevList.get(4)).doubleValue();
							double previous5 = ((Double) prevList.get(5)).doubleValue();
							double previous6 = ((Double) prevList.get(6)).doubleValue();
							double previous7 = ((Double) prevList.get(7)).doubleValue();
							double previous8 = ((Double) prevList.get(8)).doubleValue();
							double previous9 = ((Double) prevList.get(9)).doubleValue();
							double previous10 = ((Double) prevList.get(10)).doubleValue();
							double previous11 = ((Double) prevList.get(11)).doubleValue();
							double previous12 = ((Double) prevList.get(12)).doubleValue();
							double previous13 = ((Double) prevList.get(13)).doubleValue();
							double previous14 = ((Double) prevList.get(14)).doubleValue();
							double previous15 = ((Double) prevList.get(15)).doubleValue();
							double previous16 = ((Double) prevList.get(16)).doubleValue();
							double previous17 = ((Double) prevList.get(17)).doubleValue();
							current0 = getDiffValue(current0, previous0);
							current1 = getDiffValue(current1, previous1);
							current2 = getDiffValue(current2, previous2);
							current3 = getDiffValue(current3, previous3);
							current4 = getDiffValue(current4, previous4);
							current5 = getDiffValue(current5, previous5);
							current6 = getDiffValue(current6, previous6);
							current7 = getDiffValue(current7, previous7);
							current8 = getDiffValue(current8, previous8);
							current9 = getDiffValue(current9, previous9);
							current10 = getDiffValue(current10, previous10);
							current11 = getDiffValue(current11, previous11);
							current12 = getDiffValue(current12, previous12);
							current13 = getDiffValue(current13, previous13);
							current14 = getDiffValue(current14, previous14);
							current15 = getDiffValue(current15, previous15);
							current16 = getDiffValue(current16, previous16);
							current17 = getDiffValue(current17, previous17);
							// Only the byte counters at indexes 0, 1, 6, 7, 10, 11, 14 and 15 are
							// scaled to MB, and only when positive; zero or negative results from
							// getDiffValue pass through unchanged. For example, 2097152 becomes
							// 2.0.
							if (current0 > 0) {
								current0 = (current0 / BYTE_TO_MB);
							}
							if (current1 > 0) {
								current1 = (current1 / BYTE_TO_MB);
							}
							if (current6 > 0) {
								current6 = (current6 / BYTE_TO_MB);
							}
							if (current7 > 0) {
								current7 = (current7 / BYTE_TO_MB);
							}
							if (current10 > 0) {
								current10 = (current10 / BYTE_TO_MB);
							}
							if (current11 > 0) {
								current11 = (current11 / BYTE_TO_MB);
							}
							if (current14 > 0) {
								current14 = (current14 / BYTE_TO_MB);
							}
							if (current15 > 0) {
								current15 = (current15 / BYTE_TO_MB);
							}														
							ArrayList tempList = new ArrayList();
							tempList.add(new Double(current0));
							tempList.add(new Double(current1));
							tempList.add(new Double(current2));
							tempList.add(new Double(current3));
							tempList.add(new Double(current4));
							tempList.add(new Double(current5));
							tempList.add(new Double(current6));
							tempList.add(new Double(current7));
							tempList.add(new Double(current8));
							tempList.add(new Double(current9));
							tempList.add(new Double(current10));
							tempList.add(new Double(current11));
							tempList.add(new Double(current12));
							tempList.add(new Double(current13));
							tempList.add(new Double(current14));
							tempList.add(new Double(current15));
							tempList.add(new Double(current16));
							tempList.add(new Double(current17));
							System.out.println(entity + " Info ==>" + vpnKey + " MeasureList1 ==>" + tempList);
							addNewMeasure(vpnKey, tempList);
						}
					} else {
						// First poll: 18 copies of -5.0, one per measure, instead of differences.
						ArrayList tempList = new ArrayList();
						for(int i=0; i < 18; i++) {
							tempList.add(new Double(-5.0));
						}
						System.out.println(entity + "Info ==>" + vpnKey + " MeasureList2 ==>" + tempList);
						addNewMeasure(vpnKey, tempList);
					}
				}
				// The shallow clone shares the Double lists with tempHash, which is rebuilt on
				// each call, so the stored values are not changed later.
				prevHash = (Hashtable) tempHash.clone();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
}
