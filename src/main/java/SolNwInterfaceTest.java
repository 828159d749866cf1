/*
 * Reports operational status and per-interval packet and byte counts for each network interface of
 * each connection. computeMeasures cuts a Connection^interface key out of each raw JSON string by
 * text position and keeps the last record per key. It then parses oper-status and four cumulative
 * stats counters into a five-value list. Status is passed through from the current reading. The
 * counters are differenced against prevHash from the previous populated call, with -5.0
 * placeholders before any baseline exists.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONObject;

public class SolNwInterfaceTest extends SolaceSystemStatsBase {

	/**
	 * Limits the "no data" info log to at most one per instance.
	 */
	private boolean isFirst = true;
	/**
	 * Five-value lists from the last populated call, keyed Connection^interface; index 0, the
	 * status, is stored but not differenced.
	 */
	private Hashtable prevHash = new Hashtable();

	private static String ifList = "InterfaceList";

	public SolNwInterfaceTest (String[] argus) {
		super (argus);
		// Five equals the size of every measure list built below.
		setMeasureCount(5);
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable ht) {
		try {
			collectMeasures();
			ArrayList al = getData(ifList);

			Hashtable newHash = new Hashtable();
			System.out.println("Interface List == >" + al);
			if((al == null || al.size() == 0)) {
				if(isFirst) {
					logToErrorFile("Info", entity + " No interface relevant measures available", targetHost);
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
					String tmp = "";

					// The key is cut from raw text, so Connection must come right before
					// phy-interface: in {"Connection":"h1","phy-interface":"1/1/1",... the +13
					// skips the 10-letter label and the quote, colon and quote after it, and -3
					// drops the quote, comma and quote before the next label, giving h1. A missing
					// label makes indexOf return -1 and substring throw, which ends the whole call
					// in the catch.
					String conn = json.substring(json.indexOf("Connection") + 13, json.indexOf("phy-interface") - 3);
					// The interface name ends where os-physical starts if present, else where
					// last-fail-time starts; +16 is the 13-letter label plus three characters,
					// giving 1/1/1 in the example above.
					if(json.contains("os-physical")) {
						tmp = json.substring(json.indexOf("phy-interface") + 16, json.indexOf("os-physical\":") - 3);
					} else {
						tmp = json.substring(json.indexOf("phy-interface") + 16, json.indexOf("last-fail-time") - 3);
					}

					key = conn + "^" + tmp;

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

			Hashtable valHash = new Hashtable();
			if(newHash!= null && newHash.size() > 0) {
				Enumeration enu = newHash.keys();
				while(enu.hasMoreElements()) {
					String key = (String) enu.nextElement();
					// Iterate over the json values
					String jsonStr = (String) ((ArrayList)newHash.get(key)).get(0);
					// A blank string puts nothing in valHash, so that key gets no measure this
					// call.
					if(jsonStr != null && jsonStr.trim().length() > 0) {
						// For each key generate value List
						String status = "";
						String rxBytes = "";
						String txBytes = "";
						String rxPkts = "";
						String txPkts = "";

						JSONObject jo1 = new JSONObject(jsonStr);
						if(jo1.has("oper-status"))
							status = getValueFromJSONObject(jo1, "oper-status");
						System.out.println(entity + " operStatus ==>" + status);
						if(jo1.has("stats")) {
							JSONObject obj1 = getObjectFromJSONObject(jo1, "stats");
							System.out.println(entity + " statObject ==>" + obj1.toString());
							if(obj1.has("rx-pkts"))
								rxPkts = getValueFromJSONObject(obj1, "rx-pkts");
							if(obj1.has("tx-pkts"))
								txPkts = getValueFromJSONObject(obj1, "tx-pkts");
							if(obj1.has("rx-bytes"))
								rxBytes = getValueFromJSONObject(obj1, "rx-bytes");
							if(obj1.has("tx-bytes"))
								txBytes = getValueFromJSONObject(obj1, "tx-bytes");
						}
						double statusVal = getStatusValue(status);
						double drxPkts = getDoubleValue(rxPkts); 
						double dtxPkts = getDoubleValue(txPkts); 
						double drxBytes = getDoubleValue(rxBytes); 
						double dtxBytes = getDoubleValue(txBytes); 

						ArrayList valList = new ArrayList();
						// Index 0 is the status code and 1-4 are cumulative rx/tx packets then
						// rx/tx bytes; the diff loop reads these positions.
						valList.add(new Double(statusVal));
						valList.add(new Double(drxPkts));
						valList.add(new Double(dtxPkts));
						valList.add(new Double(drxBytes));
						valList.add(new Double(dtxBytes));
						valHash.put(key, valList);
					}
				} // end while(enu.hasMoreElements
			}// end if(newHash!= null
			// Computing the diff values
			if(valHash!= null && valHash.size() > 0) {
				Enumeration enu1 = valHash.keys();
				while(enu1.hasMoreElements()) {
					String uniqId = (String) enu1.nextElement();
					ArrayList curList = (ArrayList) valHash.get(uniqId);

					// Once a baseline exists, keys not in it produce no measure until the
					// following call.
					if(prevHash != null && prevHash.size() > 0) {
						if(prevHash.containsKey(uniqId)) {
							ArrayList prevList = (ArrayList) prevHash.get(uniqId);
							double prevRxPkts = ((Double)prevList.get(1)).doubleValue();
							double prevTxPkts = ((Double)prevList.get(2)).doubleValue();
							double prevRxBytes = ((Double)prevList.get(3)).doubleValue();
							double prevTxBytes = ((Double)prevList.get(4)).doubleValue();

							double curRxPkts = ((Double)curList.get(1)).doubleValue();
							double curTxPkts = ((Double)curList.get(2)).doubleValue();
							double curRxBytes = ((Double)curList.get(3)).doubleValue();
							double curTxBytes = ((Double)curList.get(4)).doubleValue();

							double diffRxPkts = getDiffValue(curRxPkts, prevRxPkts); 
							double diffTxPkts = getDiffValue(curTxPkts, prevTxPkts); 
							double diffRxBytes = getDiffValue(curRxBytes, prevRxBytes); 
							double diffTxBytes = getDiffValue(curTxBytes, prevTxBytes); 
							// Positive byte deltas become megabytes, e.g. 5242880 becomes 5.0;
							// zero or negative results keep their value.
							if(diffRxBytes > 0D)
								diffRxBytes = diffRxBytes / (1024*1024);
							if(diffTxBytes > 0D)
								diffTxBytes = diffTxBytes / (1024*1024);

							ArrayList measureList = new ArrayList();
							measureList.add(new Double(((Double)curList.get(0)).doubleValue())); // Oper Status - 1
							measureList.add(new Double(diffRxPkts)); // RX Pkts - 2
							measureList.add(new Double(diffTxPkts)); // TX Pkts - 3
							measureList.add(new Double(diffRxBytes)); // RX Bytes - 4
							measureList.add(new Double(diffTxBytes)); // TX Bytes - 5
							addNewMeasure(uniqId, measureList);
						}
					} else  {
						// No baseline yet: the status is the current reading but the four counters
						// are -5.0 because there is no earlier reading to subtract.
						ArrayList measureList = new ArrayList();	
						measureList.add(new Double(((Double)curList.get(0)).doubleValue())); // Oper Status - 1
						measureList.add(new Double(-5.0));
						measureList.add(new Double(-5.0));
						measureList.add(new Double(-5.0));
						measureList.add(new Double(-5.0));
						addNewMeasure(uniqId, measureList);
					}
				} // end while(enu1.
				prevHash = (Hashtable) valHash.clone();
			} // end if(valHash!= null

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the oper-status text to a number: null, blank or "-" gives -5.0, "Up" in any case gives
	 * 1, and any other text gives 0, e.g. "Down" gives 0.
	 */
	private double getStatusValue(String status) {
		double ival = -5.0;
		try {
			if(status == null || status.trim().length() == 0 || status.equals("-")) {
				// no status: keep the default value
			} else {
				if(status.equalsIgnoreCase("Up"))
					ival = 1;
				else
					ival = 0;
			}
		} catch (Exception e) {
			logToErrorFile("Exception:", "[SolNwInterfaceTest] " + "SolNwInterfaceTest occured in getStatusValue() for", targetHost);
		}
		return ival;
	}	
}
