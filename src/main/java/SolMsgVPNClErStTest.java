/*
 * Turns each client record from the MsgVPNClientList data into four outgoing-traffic measures per
 * client. After collectMeasures, every non-blank record is sliced as raw text at fixed offsets to
 * get the connection, VPN and client name, which form a key, and the last record seen for a key
 * wins. Each kept record is then parsed as JSON for byte rate, message rate, compressed bytes and
 * total discards. These are scaled, the discards are turned into a change since the previous run,
 * and the result goes to addNewMeasure under the key. Two fields persist across runs: isFirst and
 * prevHash.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONObject;

public class SolMsgVPNClErStTest extends SolaceMsgVPNClientStatsBase {

	/**
	 * Goes false after the first run that finds no data and is never set back, so the info message
	 * is logged at most once per instance.
	 */
	private boolean isFirst = true;
	/**
	 * Maps each key to a one-element list holding the raw total discard count from the previous
	 * run that reached the end of that key's try block. Entries are overwritten each run and never
	 * removed.
	 */
	private Hashtable prevHash = new Hashtable();

	private static double BYTE_TO_MB = 1024 * 1024;
	/**
	 * Name passed to getData to fetch the list of raw client record strings.
	 */
	private static String msgVPNClientList = "MsgVPNClientList";

	public SolMsgVPNClErStTest(String[] args) {
		super(args);
		// Four measures, matching the four values added to Lst below in this order: byte rate,
		// message rate, compressed bytes, discards.
		setMeasureCount(4);
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable thisTestHash) {
		try {
			collectMeasures();

			ArrayList msgVPNClientListAL = getData(msgVPNClientList);
			
			Hashtable msgVPNClientListHash = new Hashtable();
			
			// A null or empty list ends the run with no measures and no change to prevHash.
			if (msgVPNClientListAL == null || msgVPNClientListAL.size() == 0) {
				if (isFirst) {
					logToErrorFile("Info",entity + " No message VPN client relevant measures available",targetHost);
					isFirst = false;
				}
				return;
			} else {
				
				for(int i = 0, al_size = msgVPNClientListAL.size(); i < al_size; i++){
					String msgVPNClientListJSON = (String) msgVPNClientListAL.get(i);
					
					if (msgVPNClientListJSON != null	&& msgVPNClientListJSON.trim().length() > 0) {
						
						String clientName = "";
						String vpnName = "";
						String msgVpnClientConnection = "";
						try {
						
						// If the marker is missing, indexOf gives -1 and the cut starts at offset
						// 12 instead of failing.
						int indexToRemove = msgVPNClientListJSON.indexOf("client-control-bytes-sent\":") + 13;
						int endIndex = msgVPNClientListJSON.length();
						// Dropping the last two characters assumes the record ends in two closing
						// characters. A record shorter than the start offset plus two makes
						// substring throw, and that record is skipped.
						String cutJON = msgVPNClientListJSON.substring(indexToRemove,
								endIndex - 2);
						
						// connection, VPN and client name are cut out of the raw JSON text by fixed offsets
						if (cutJON != null && cutJON.trim().length() > 0){
							// The VPN name runs from 14 past the first "message-vpn" (11 label
							// characters plus 3) to the end of the cut text. If any bound below is
							// out of range, substring throws and the catch skips the record.
							vpnName = cutJON.substring(cutJON.indexOf("message-vpn") + 14, cutJON.length());
							// The connection is the text from 13 past "Connection" (10 label
							// characters plus 3) up to 3 characters before "description".
							msgVpnClientConnection = cutJON.substring(cutJON.indexOf("Connection") + 13, cutJON.indexOf("description")-3);
							// The client name starts 7 past the first "name" in the cut text and
							// stops 3 characters before "Connection".
							clientName = cutJON.substring(cutJON.indexOf("name") + "name".length()+3, cutJON.indexOf("Connection")-3);
						}	
						
						} catch (Exception e) {
							e.printStackTrace();
							// A record whose slicing throws is dropped from this run, so it gets
							// no measure and no prevHash update.
							continue;
						}
						
						// For example, connection "c1", VPN "v1" and client "a" give "c1~v1^a".
						// The same key is used in prevHash across runs.
						String key = msgVpnClientConnection +"~"+ vpnName + "^" + clientName;
						
						// Both branches store a fresh one-element list, so a later record with the
						// same key replaces the earlier one.
						if (msgVPNClientListHash != null && msgVPNClientListHash.containsKey(key)) {
							msgVPNClientListHash.remove(key);
							ArrayList childArrayList = new ArrayList();
							childArrayList.add(msgVPNClientListJSON);
							msgVPNClientListHash.put(key, childArrayList);
						} else {
							ArrayList childArrayList = new ArrayList();
							childArrayList.add(msgVPNClientListJSON);
							msgVPNClientListHash.put(key, childArrayList);
						}
						
					}
					
				}
				
				System.out.println(entity + " VPN Hash ==>" + msgVPNClientListHash);
				
				
				Hashtable vpnListOKHash = new Hashtable();
				
			
				if (msgVPNClientListHash != null && msgVPNClientListHash.size() > 0) {
					Enumeration msgVPNClientLisAEnum = msgVPNClientListHash.keys();
					String tg = "";
					while (msgVPNClientLisAEnum.hasMoreElements()) {
						 // Keys come out in Hashtable order, which is unspecified, so the report
						 // order of clients can change between runs.
						 tg = (String) msgVPNClientLisAEnum.nextElement();
						 // The try sits inside the loop, so a bad record for one key skips only
						 // that key's measure and its prevHash update.
						 try {
						 ArrayList valueAL = (ArrayList)msgVPNClientListHash.get(tg);
						 String validValue = (String)valueAL.get(0);
						 
						 
						 String egressByteRate = "";
						 String egressMsgRate = "";
						 String egressCompressedBytes = "";
						 String egressDiscard = "";
						 JSONObject egressRateObject;
						 
						 // Any field absent from the record stays "" when it reaches
						 // getDoubleValue.
						 if (validValue != null && validValue.trim().length() > 0 ) {
								JSONObject JObject = new JSONObject(validValue);
	
								
								if (JObject.has("stats")) {
									 egressRateObject = getObjectFromJSONObject(JObject, "stats");
									if (egressRateObject.has("current-egress-byte-rate-per-second")) {
										egressByteRate = getValueFromJSONObject(egressRateObject, "current-egress-byte-rate-per-second");
									}
									if (egressRateObject.has("current-egress-rate-per-second")) {
										egressMsgRate = getValueFromJSONObject(egressRateObject, "current-egress-rate-per-second");
									}
									if (egressRateObject.has("egress-compressed-bytes")) {
										egressCompressedBytes = getValueFromJSONObject(egressRateObject, "egress-compressed-bytes");
									}
									if (egressRateObject.has("egress-discards")) {
										JSONObject egressDiscardObject = getObjectFromJSONObject(egressRateObject, "egress-discards");
										if (egressDiscardObject.has("total-egress-discards")) {
											egressDiscard = getValueFromJSONObject(egressDiscardObject, "total-egress-discards");
										}
									}
								}
							}
						 
						 
							double verByteRate = getDoubleValue(egressByteRate);
							double verMsgRate = getDoubleValue(egressMsgRate);
							double verCompByt = getDoubleValue(egressCompressedBytes);
							double verDiscard = getDoubleValue(egressDiscard);
							
							// Only positive values are divided, so zero and negatives pass
							// through. For example, 2048 bytes per second becomes 2.
							if (verByteRate > 0)
								verByteRate = verByteRate / 1024;
	
							if (verCompByt > 0)
								verCompByt = verCompByt / 1024;
							
							// Message rate is divided by 1000, so 5000 becomes 5.
							if (verMsgRate > 0)
								verMsgRate = verMsgRate / 1000;
							
							 // discards since the previous run; -5 when there is no usable previous value
							 double discardSec = -5;
							 // On the first run prevHash is empty, so every key reports -5.
							 if(prevHash != null && prevHash.size()>0){
								 if (!prevHash.containsKey(tg)){
									 discardSec = -5;
								 } else {
									 double discardPrev = -5;
									 ArrayList aa = (ArrayList) prevHash.get(tg);
									 
									 // Unboxes the Double stored as the single element at the end
									 // of an earlier run.
									 discardPrev = (Double)aa.get(0); 

									 // A negative current count also gives -5.
									 if(verDiscard >=0){
										 // A reset counter reports -5. For example, going
										 // from 10 to 13 reports 3.
										 if(verDiscard >= discardPrev){
											 discardSec = verDiscard - discardPrev;
										 } else {
											 discardSec = -5;
										 }										 
									 } else {
										 discardSec = -5;
									 }	
									 
								 }
							 }
						
							 
							ArrayList Lst = new ArrayList();
							
							
							Lst.add(new Double(verByteRate));
							Lst.add(new Double(verMsgRate));
							Lst.add(new Double(verCompByt));
							Lst.add(new Double(discardSec));
							
							System.out.println(entity + " Info ==>" + tg + " MeasureList ==>" + Lst);
							// The key alone identifies the row. Lst must hold exactly the number
							// of values set by setMeasureCount.
							addNewMeasure(tg, Lst);
							
							 ArrayList Lst2 = new ArrayList();
							 // Stores the raw discard count, not the difference, so the next run
							 // subtracts from the real counter.
							 Lst2.add(new Double(verDiscard));
							
							prevHash.put(tg, Lst2);
							
							
						 } catch (Exception e) {
							 e.printStackTrace();
						 }
					}// Enum
				}// hash check
		
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
