/*
 * Reports three measures for each client found in the VPNClientQueueList data: total egress flows,
 * total ingress flows and number of subscriptions. After collectMeasures, each non-blank record is
 * parsed as JSON, and its Connection, message-vpn and name fields form the key. The last record
 * seen for a key is the one reported through addNewMeasure. main builds an instance from the
 * command-line arguments and runs one pass.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONObject;

public class SolMsgVPNClQueuTest extends SolaceMsgVPNQueueStatBase {

	/**
	 * Cleared after the first empty run, so the "no measures" info line is logged at most once per
	 * instance.
	 */
	private boolean isFirst = true;

	private static String vPNClientQueueList = "VPNClientQueueList";
	

	public SolMsgVPNClQueuTest(String[] args) {
		super(args);
		// Three measures, in the order added to Lst: egress flows, ingress flows, subscriptions.
		setMeasureCount(3);
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable thisTestHash) {
		try {
			collectMeasures();
			ArrayList vPNClientQueueListAL = getData(vPNClientQueueList);
			
			Hashtable vPNClientQueueListGroupedHash = new Hashtable();
			
			// A null or empty list ends the run with nothing reported.
			if (vPNClientQueueListAL == null || vPNClientQueueListAL.size() == 0) {
				if (isFirst) {
					logToErrorFile("Info",entity + " No VPN client queue relevant measures available",targetHost);
					isFirst = false;
				}
				return;
			} else {
			
				for(int i = 0, vcqlal_size = vPNClientQueueListAL.size(); i < vcqlal_size; i++){
					String vPNClientQueueListJSON = (String) vPNClientQueueListAL.get(i);
					
					if (vPNClientQueueListJSON != null	&& vPNClientQueueListJSON.trim().length() > 0) {
						// A record that is not valid JSON throws here, and the outer catch ends
						// the whole run, so no key gets a measure.
						JSONObject JObject = new JSONObject(vPNClientQueueListJSON);
						String msgVpnClientConnection = getValueFromJSONObject(JObject, "Connection");
						String vpnName = getValueFromJSONObject(JObject, "message-vpn");
						String clientName = getValueFromJSONObject(JObject, "name");
						
						// For example, Connection "c1", message-vpn "v1" and name "a" give
						// "c1~v1^a".
						String key = msgVpnClientConnection + "~" + vpnName + "^" + clientName;    
						
						// The test checks the connection alone rather than the key, but both
						// branches put a fresh one-element list under the key, so a repeated key
						// ends up holding the last record.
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
					// Keys come out in unspecified Hashtable order.
					while (vPNClientQueueLisAEnum.hasMoreElements()) {
						 tg = (String) vPNClientQueueLisAEnum.nextElement();
						 ArrayList valueAL = (ArrayList)vPNClientQueueListGroupedHash.get(tg);
						 String validValue = (String)valueAL.get(0);
					
					
						String egressFlows = "";
						String ingressFlows = "";
						String subscriptions = "";
						
						// A blank stored record is skipped with no measure.
						if (validValue != null	&& validValue.trim().length() > 0) {
							JSONObject JObject = new JSONObject(validValue);
							
							egressFlows = getValueFromJSONObject(JObject, "total-egress-flows");
							ingressFlows = getValueFromJSONObject(JObject, "total-ingress-flows");
							subscriptions = getValueFromJSONObject(JObject, "num-subscriptions");
						
							// Values are trimmed before being passed to getDoubleValue.
							egressFlows=egressFlows.trim();
							ingressFlows=ingressFlows.trim();
							subscriptions=subscriptions.trim();
						
							double numSubEgFlows = getDoubleValue(egressFlows);					
							double numSubIngFlows = getDoubleValue(ingressFlows);					
							double numSub = getDoubleValue(subscriptions);
					
							ArrayList Lst = new ArrayList();
						
							Lst.add(new Double(numSubEgFlows));
							Lst.add(new Double(numSubIngFlows));
							Lst.add(new Double(numSub));
						
							System.out.println(entity + "Info ==>" + tg + " MeasureList ==>" + Lst);
							addNewMeasure(tg, Lst);
						}
					}// Enum
				}// hash check
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs a single measurement pass with an empty test table.
	 */
	public static void main(String[] args){
		SolMsgVPNClQueuTest solQ = new SolMsgVPNClQueuTest(args);
		Hashtable thisTestHash = new Hashtable(); 
		solQ.computeMeasures(thisTestHash);
	}
	
	
}
