/*
 * Reports seven connection counts per message VPN entry on every poll, as read, without comparing
 * them with earlier polls. computeMeasures fetches the raw JSON records, keys each by its
 * Connection and name fields, and keeps the last record per key. It then reads the connection
 * counts from the top level of that record and passes them to addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONObject;

public class SolMsgVPNConTest extends SolaceMsgVPNStatsBase {
	
	private boolean isFirst = true;
	private static String msgVPNList = "MsgVPNList";
	
	public SolMsgVPNConTest(String[] args) {		
		super(args);
		// Seven matches the length of the list built for each key below.
		setMeasureCount(7);
		isNewDynamicInfoTest = true;
	}
	
	public void computeMeasures(Hashtable measureMap) {		
		try {
			collectMeasures();
			ArrayList msgList = getData(msgVPNList);
			Hashtable vpnHash = new Hashtable();
			// The empty-data message is logged on the first such poll only, since isFirst never
			// returns to true.
			if(msgList == null || msgList.size() == 0) {
				if(isFirst) {
					logToErrorFile("Info", entity + " No message VPN relevant measures available", targetHost);
					isFirst = false;
				}
				return;
			}
			int size = msgList.size();
			for(int i=0; i < size; i++) {
				String msgStr = (String) msgList.get(i);
				if(msgStr != null && msgStr.trim().length() > 0) {
					String nameStr1 = "";
					String nameStr2 = "";
					String nameStr = "";
					// Parsing here has no try of its own, so one malformed record throws to the
					// outer catch and ends the whole poll with no measures.
					JSONObject jsonObj = new JSONObject(msgStr);
					nameStr1 = getValueFromJSONObject(jsonObj, "Connection");
					nameStr2 = getValueFromJSONObject(jsonObj, "name");
					// The key is Connection^name, for example SMF^default; if either lookup
					// returns null, nameStr keeps its initial value and all such records share one
					// entry.
					if(nameStr1 != null && nameStr2 != null) {
						nameStr = nameStr1 + "^" + nameStr2;
					}
					// Either branch stores a one-element list of the current record, so a repeated
					// key keeps only the last record.
					if (vpnHash != null && vpnHash.containsKey(nameStr)) {
						vpnHash.remove(nameStr);
						ArrayList tempList = new ArrayList();
						tempList.add(msgStr);
						vpnHash.put(nameStr, tempList);
					} else {
						ArrayList tempList = new ArrayList();
						tempList.add(msgStr);
						vpnHash.put(nameStr, tempList);
					}
				}
			}
			System.out.println("VPN Hash ==>" + vpnHash);
			if (vpnHash != null && vpnHash.size() > 0) {
				Enumeration keyList = vpnHash.keys();
				while (keyList.hasMoreElements()) {
					String vpnKey = (String) keyList.nextElement();
					String vpnValue = (String) ((ArrayList) vpnHash.get(vpnKey)).get(0);
					String connectionsStr = "";
					String connectionAmqpStr = "";
					String connectionMqttStr = "";
					String connectionIncomingStr = "";
					String connectionOutgoingStr = "";
					String connectionSmfStr = "";
					String connectionWebStr = "";
					if(vpnValue != null && vpnValue.trim().length() > 0) {
						JSONObject msgJsonObj = new JSONObject(vpnValue);
						// The counts sit at the top level of the record, not in a nested stats
						// object; a missing field leaves its string empty for getDoubleValue.
						if(msgJsonObj.has("connections")) {
							connectionsStr = getValueFromJSONObject(msgJsonObj, "connections");
						}
						if(msgJsonObj.has("connections-service-amqp")) {
							connectionAmqpStr = getValueFromJSONObject(msgJsonObj, "connections-service-amqp");
						}
						if(msgJsonObj.has("connections-service-mqtt")) {
							connectionMqttStr = getValueFromJSONObject(msgJsonObj, "connections-service-mqtt");
						}
						if(msgJsonObj.has("connections-service-rest-incoming")) {
							connectionIncomingStr = getValueFromJSONObject(msgJsonObj, "connections-service-rest-incoming");
						}
						if(msgJsonObj.has("connections-service-rest-outgoing")) {
							connectionOutgoingStr = getValueFromJSONObject(msgJsonObj, "connections-service-rest-outgoing");
						}
						if(msgJsonObj.has("connections-service-smf")) {
							connectionSmfStr = getValueFromJSONObject(msgJsonObj, "connections-service-smf");
						}
						if(msgJsonObj.has("connections-service-web")) {
							connectionWebStr = getValueFromJSONObject(msgJsonObj, "connections-service-web");
						}
					}
					double connectionVal = getDoubleValue(connectionsStr);
					double connectionAmqpVal = getDoubleValue(connectionAmqpStr);
					double connectionMqttVal = getDoubleValue(connectionMqttStr);
					double connectionIncomingVal = getDoubleValue(connectionIncomingStr);
					double connectionOutgoingVal = getDoubleValue(connectionOutgoingStr);
					double connectionSmfVal = getDoubleValue(connectionSmfStr);
					double connectionWebVal = getDoubleValue(connectionWebStr);
					ArrayList valList = new ArrayList();
					valList.add(new Double(connectionVal));
					valList.add(new Double(connectionAmqpVal));
					valList.add(new Double(connectionMqttVal));
					valList.add(new Double(connectionIncomingVal));
					valList.add(new Double(connectionOutgoingVal));
					valList.add(new Double(connectionSmfVal));
					valList.add(new Double(connectionWebVal));
					System.out.println("[" + entity + "] Info" + " ==>" + vpnKey + " MeasureList ==>" + valList);
					// The values go out as the current counts on each poll, and no previous-poll
					// state is kept.
					addNewMeasure(vpnKey, valList);
				}
			}			
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
}
