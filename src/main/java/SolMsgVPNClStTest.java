/*
 * Reports five queue measures for each client queue found in the VPNClientQueueList data. After
 * collectMeasures, each non-blank record is parsed as JSON and keyed by its Connection,
 * message-vpn and name fields, and the last record for a key is kept. For each kept record, every
 * element of its client-queue array gives delivered, discarded and queued message counts, work
 * length and work high-water mark. These are reported under the client key extended by that
 * element's queue priority. main runs one pass with the given arguments.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class SolMsgVPNClStTest extends SolaceMsgVPNQueueStatBase {

	/**
	 * Cleared after the first empty run so the info message appears once per instance.
	 */
	private boolean isFirst = true;

	private static String vPNClientQueueList = "VPNClientQueueList";
	

	public SolMsgVPNClStTest(String[] args) {
		super(args);
		// Five measures, in the order added to Lst: delivered, discards, length in messages,
		// length of work, high-water mark of work.
		setMeasureCount(5);
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable thisTestHash) {
		try {
			collectMeasures();
			ArrayList vPNClientQueueListAL = getData(vPNClientQueueList);
			
			Hashtable vPNClientQueueListGroupedHash = new Hashtable();
			
			// No records means an early return with nothing reported.
			if (vPNClientQueueListAL == null || vPNClientQueueListAL.size() == 0) {
				if (isFirst) {
					logToErrorFile("Info",entity + " No VPN client status relevant measures available",targetHost);
					isFirst = false;
				}
				return;
			} else {
			
				for(int i = 0, vcqlal_size = vPNClientQueueListAL.size(); i < vcqlal_size; i++){
					String vPNClientQueueListJSON = (String) vPNClientQueueListAL.get(i);
					
					if (vPNClientQueueListJSON != null	&& vPNClientQueueListJSON.trim().length() > 0) {
						// Invalid JSON throws here, and the outer catch abandons the whole run.
						JSONObject JObject = new JSONObject(vPNClientQueueListJSON);
						String msgVpnClientConnection = getValueFromJSONObject(JObject, "Connection");
						String vpnName = getValueFromJSONObject(JObject, "message-vpn");
						String clientName = getValueFromJSONObject(JObject, "name");
						
						String key = msgVpnClientConnection + "~" + vpnName + "^" + clientName;    
						
						// Only the connection is looked up, but both branches store a new
						// one-element list under the full key, so the last record with a key is
						// kept.
						if (vPNClientQueueListGroupedHash != null && vPNClientQueueListGroupedHash.containsKey(msgVpnClientConnection)) {
							vPNClientQueueListGroupedHash.remove(key);
							ArrayList childArrayList = new ArrayList();
							childArrayList.add(vPNClientQueueListJSON);
							vPNClientQueueListGroupedHash.put(key, childArrayList);
						} else {
							ArrayList childArrayList = new ArrayList();
							childArrayList.add(vPNClientQueueListJSON);
							vPNClientQueueListGroupedHash.put(key, childArrayList);
						}
						
					}
					
				}
			
				if (vPNClientQueueListGroupedHash != null && vPNClientQueueListGroupedHash.size() > 0) {
					Enumeration vPNClientQueueLisAEnum = vPNClientQueueListGroupedHash.keys();
					String tg = "";
					// Keys are visited in unspecified Hashtable order.
					while (vPNClientQueueLisAEnum.hasMoreElements()) {
						 tg = (String) vPNClientQueueLisAEnum.nextElement();
						 ArrayList valueAL = (ArrayList)vPNClientQueueListGroupedHash.get(tg);
						 String validValue = (String)valueAL.get(0);
					
							String deliveredMsgs = "";
							String discardsMsgs = "";
							String lengthMsgs = "";
							String lengthWork = "";
							String highWaterMarkWork ="";
							String queuePriority="";
						
						// Records with no client-queue field produce no measures.
						if (validValue!= null && validValue.trim().length() > 0) {
							JSONObject JObject = new JSONObject(validValue);
							
							if (JObject.has("client-queue")) {
							JSONArray jsonArray = getArrayFromJSONObject(JObject,"client-queue");

								// one measure row per client queue, keyed by its priority
								for (int k = 0; k < jsonArray.length(); k++) {

									JSONObject JObject2 = jsonArray.getJSONObject(k);
									
									deliveredMsgs = getValueFromJSONObject(JObject2, "delivered-msgs");
									discardsMsgs = getValueFromJSONObject(JObject2, "discards-msgs");
									lengthMsgs = getValueFromJSONObject(JObject2, "length-msgs");
									lengthWork = getValueFromJSONObject(JObject2, "length-work");
									highWaterMarkWork = getValueFromJSONObject(JObject2, "high-water-mark-work");
									// The priority is used only to extend the key and is not a
									// measure.
									queuePriority = getValueFromJSONObject(JObject2, "queue-priority");
									
									deliveredMsgs=deliveredMsgs.trim();
									discardsMsgs=discardsMsgs.trim();
									lengthMsgs=lengthMsgs.trim();
									lengthWork=lengthWork.trim();
									highWaterMarkWork=highWaterMarkWork.trim();
									queuePriority=queuePriority.trim();
									
									
									double deliveredMessages = getDoubleValue(deliveredMsgs);					
									double discardsMessages = getDoubleValue(discardsMsgs);					
									double lengthMessages = getDoubleValue(lengthMsgs);
									double lengthWorkM = getDoubleValue(lengthWork);					

									// Every value except the priority is converted with
									// getDoubleValue after trimming.
									double highWater = getDoubleValue(highWaterMarkWork);
								
								
								
									ArrayList Lst = new ArrayList();
									
									Lst.add(new Double(deliveredMessages));
									Lst.add(new Double(discardsMessages));
									Lst.add(new Double(lengthMessages));
									Lst.add(new Double(lengthWorkM));
									Lst.add(new Double(highWater));
								
									
									System.out.println(entity + "Info ==>" + tg +"^" +queuePriority+ " MeasureList ==>" + Lst);
									// For example, key "c1~v1^a" and priority "P1" give the row
									// name "c1~v1^a^P1".
									addNewMeasure(tg +"^" +queuePriority,Lst);
								}
							}
						}	
					}// Enum
				}// hash check
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs one measurement pass with an empty test table.
	 */
	public static void main(String[] args){
		SolMsgVPNClStTest solQ = new SolMsgVPNClStTest(args);
		Hashtable thisTestHash = new Hashtable(); 
		solQ.computeMeasures(thisTestHash);
	}
	
	
}
