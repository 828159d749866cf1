/*
 * Turns each client record from the MsgVPNClientList data into four incoming-traffic measures per
 * client. After collectMeasures, every non-blank record is sliced as raw text at fixed offsets to
 * get the connection, VPN and client name, which form a key, and the last record for a key wins.
 * Each kept record is parsed as JSON for the ingress byte rate, message rate, compressed bytes and
 * total discards. These are scaled, and the discards become a change since the previous run, which
 * is kept in prevHash. The values are then handed to addNewMeasure under the key.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONObject;

public class SolMsgVPNClIrStTest extends SolaceMsgVPNClientStatsBase {

	/**
	 * Set false after the first run with no data, so the "no measures" info line is written only
	 * once for the life of this object.
	 */
	private boolean isFirst = true;
	/**
	 * Holds, per key, a one-element list with the unscaled total ingress discards from the last
	 * run that finished that key. It survives between computeMeasures calls, and stale keys stay
	 * in it.
	 */
	private Hashtable prevHash = new Hashtable();

	private static double BYTE_TO_MB = 1024 * 1024;
	/**
	 * Name handed to getData to obtain the raw client record strings.
	 */
	private static String msgVPNClientList = "MsgVPNClientList";

	public SolMsgVPNClIrStTest(String[] args) {
		super(args);
		// Four measures, in the order added to Lst: byte rate, message rate, compressed bytes,
		// discard change.
		setMeasureCount(4);
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable thisTestHash) {
		try {
			collectMeasures();

			ArrayList msgVPNClientListAL = getData(msgVPNClientList);
			
			Hashtable msgVPNClientListHash = new Hashtable();
			
			// With no records, the method returns before touching prevHash, so the next run with
			// data compares against older counts.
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
						
						// A missing marker makes indexOf return -1, so slicing starts at offset
						// 12.
						int indexToRemove = msgVPNClientListJSON.indexOf("client-control-bytes-sent\":") + 13;
						int endIndex = msgVPNClientListJSON.length();
						// Two trailing characters are dropped. A record too short for that makes
						// substring throw, and that record is skipped.
						String cutJON = msgVPNClientListJSON.substring(indexToRemove,
								endIndex - 2);
						
						// connection, VPN and client name are cut out of the raw JSON text by fixed offsets
						if (cutJON != null && cutJON.trim().length() > 0){
							// Skips the 11-letter "message-vpn" label plus three characters and
							// takes everything to the end of the cut text. A bad offset here or
							// below throws, and the catch drops the record.
							vpnName = cutJON.substring(cutJON.indexOf("message-vpn") + 14, cutJON.length());
							// The text between 13 past "Connection" and 3 before "description"
							// becomes the connection value.
							msgVpnClientConnection = cutJON.substring(cutJON.indexOf("Connection") + 13, cutJON.indexOf("description")-3);
							// Uses the first "name" in the cut text, 7 characters past its start,
							// and ends 3 before "Connection".
							clientName = cutJON.substring(cutJON.indexOf("name") + "name".length()+3, cutJON.indexOf("Connection")-3);
						}	
						
						} catch (Exception e) {
							e.printStackTrace();
							// Skipping here leaves that record out of both the key table and
							// prevHash for this run.
							continue;
						}
						
						// For example, connection "c2", VPN "v2" and client "b" give "c2~v2^b".
						// This key also indexes prevHash on later runs.
						String key = msgVpnClientConnection +"~"+ vpnName + "^" + clientName;
						
						// Either branch stores a new one-element list, so a repeated key keeps
						// only the last record.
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
						 // Hashtable key order is unspecified, so clients may be reported in a
						 // different order on each run.
						 tg = (String) msgVPNClientLisAEnum.nextElement();
						 // Each key has its own try, so one malformed record stops only its own
						 // measures and prevHash update.
						 try {
						 ArrayList valueAL = (ArrayList)msgVPNClientListHash.get(tg);
						 String validValue = (String)valueAL.get(0);
						 
						 
						 String ingressByteRate = "";
						 String ingressMsgRate = "";
						 String ingressCompressedBytes = "";
						 String ingressDiscard = "";
						 JSONObject ingressRateObject;
						 
						 // Fields not present in the record remain "" when converted below.
						 if (validValue != null && validValue.trim().length() > 0 ) {
								JSONObject JObject = new JSONObject(validValue);
	
								
								if (JObject.has("stats")) {
									 ingressRateObject = getObjectFromJSONObject(JObject, "stats");
									if (ingressRateObject.has("current-ingress-byte-rate-per-second")) {
										ingressByteRate = getValueFromJSONObject(ingressRateObject, "current-ingress-byte-rate-per-second");
									}
									if (ingressRateObject.has("current-ingress-rate-per-second")) {
										ingressMsgRate = getValueFromJSONObject(ingressRateObject, "current-ingress-rate-per-second");
									}
									if (ingressRateObject.has("ingress-compressed-bytes")) {
										ingressCompressedBytes = getValueFromJSONObject(ingressRateObject, "ingress-compressed-bytes");
									}
									if (ingressRateObject.has("ingress-discards")) {
										JSONObject ingressDiscardObject = getObjectFromJSONObject(ingressRateObject, "ingress-discards");
										if (ingressDiscardObject.has("total-ingress-discards")) {
											ingressDiscard = getValueFromJSONObject(ingressDiscardObject, "total-ingress-discards");
										}
									}
								}
							}
						 
						 
						 
							double verByteRate = getDoubleValue(ingressByteRate);
							double verMsgRate = getDoubleValue(ingressMsgRate);
							double verCompByt = getDoubleValue(ingressCompressedBytes);
							double verDiscard = getDoubleValue(ingressDiscard);
							
							// Divides only positive values, so 0 and negatives are kept. For
							// example, 4096 bytes per second becomes 4.
							if (verByteRate > 0)
								verByteRate = verByteRate / 1024;
	
							if (verCompByt > 0)
								verCompByt = verCompByt / 1024;
							
							// Message rate is scaled by 1000, so 3000 becomes 3.
							if (verMsgRate > 0)
								verMsgRate = verMsgRate / 1000;
							
							 // discards since the previous run; -5 when there is no usable previous value
							 double discardSec = -5;
							 // A first run, with prevHash still empty, yields -5 for every key.
							 if(prevHash != null && prevHash.size()>0){
								 if (!prevHash.containsKey(tg)){
									 discardSec = -5;
								 } else {
									 double discardPrev = -5;
									 ArrayList aa = (ArrayList) prevHash.get(tg);
									 
									 // Reads back the Double saved at the end of an earlier run
									 // for this key.
									 discardPrev = (Double)aa.get(0); 

									 // A negative current count yields -5.
									 if(verDiscard >=0){
										 // A counter that goes backwards reports -5.
										 // For example, 7 followed by 9 reports 2.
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
							// Lst length must equal the count given to setMeasureCount, and the
							// key names the row.
							addNewMeasure(tg, Lst);
							
							 ArrayList Lst2 = new ArrayList();
							 // Keeps the raw discard count so the next run's difference is taken
							 // against the real counter.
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
