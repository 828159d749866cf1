/*
 * Polls per-client ingress statistics and reports nine values per client connection each time
 * computeMeasures runs. After collectMeasures, getData returns JSON strings that are keyed by the
 * text between their Connection and average-egress-rate-per-minute fields, with the last entry for
 * a key winning. For each key the ingress rates are scaled and sent to addNewMeasure together with
 * the rise in total ingress discards, which relies on prevHash holding the previous call's totals
 * on the same instance.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONObject;

public class SolClientIngrStTest extends SolaceSystemClientStatsBase {

	/**
	 * Becomes false after the first empty poll, so the no-measures note reaches the error log once
	 * per instance.
	 */
	private boolean isFirst = true;
	
	private static double BYTE_TO_MB = 1024.0 * 1024.0;
	/**
	 * Keeps, per key, a one-element list with the raw ingress discard total from the last call;
	 * entries are replaced, never removed.
	 */
	private Hashtable prevHash = new Hashtable();
	
	private static String ClientStatList = "ClientStatList";
	
	public SolClientIngrStTest(String[] args)
	{
		super(args);
		
		// Nine, the length of each list built below.
		this.setMeasureCount( 9 );
		this.isNewDynamicInfoTest = true;
	}
	
	/**
	 * props is unused. An exception anywhere is printed by the catch at the end and ends the poll,
	 * so later keys go unreported and keep their old prevHash totals.
	 */
	public void computeMeasures(Hashtable props)
	{
		try {
			this.collectMeasures();
			ArrayList clientList = this.getData(ClientStatList);
			Hashtable mHash = new Hashtable();
			if (clientList == null || clientList.size() == 0) 
			{
				if (isFirst) 
				{    
					this.logToErrorFile("Info", entity + " No client relevant measures available", this.targetHost);
				    isFirst = false;
				}
				return;
			}
			
			ArrayList mList = null;
			
			for(int i=0, sz = clientList.size() ; i < sz ; i++) {
				String element = (String) clientList.get(i);
				if (element == null || element.trim().length() <= 0) continue;
				// The same cut as for egress, using the egress field as end marker: in
				// "Connection":"c2","average-egress-rate-per-minute" the 13 and 3 skip the quotes
				// and separators around c2. If that marker is absent the end index is negative and
				// substring throws.
				String key = element.substring(element.indexOf("Connection") + 13, element.indexOf("average-egress-rate-per-minute") - 3);
				// A repeated key replaces the earlier entry, so each client keeps its last entry.
				if (mHash != null && mHash.containsKey(key)) {
					mHash.remove(key);
					mList = new ArrayList();
					mList.add(element);
					mHash.put(key, mList);
				} else {
					mList = new ArrayList();
					mList.add(element);
					mHash.put(key, mList);
				}
			}
			
			if (mHash == null || mHash.size() <= 0) return;
			
			// Enumeration order of a Hashtable is unspecified, so clients are reported in no fixed
			// order.
			Enumeration keys = mHash.keys();
			while(keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				String data = (String) ((ArrayList)mHash.get(key)).get(0);
				String ingressByteRate = "";
				String ingressDirectByteRate = "";
				String ingressDirectRate = "";
				String ingressNonpersistentByteRate = "";
				String ingressNonpersistentRate = "";
				String ingressPersistentByteRate = "";
				String ingressPersistentRate = "";
				String ingressTotalRate = "";
				String ingressDiscards = "";
				
				if (data != null && data.trim().length() > 0) {
					JSONObject jObj = new JSONObject(data);
					if(jObj.has("current-ingress-byte-rate-per-second"))
						ingressByteRate = this.getValueFromJSONObject(jObj, "current-ingress-byte-rate-per-second");
					if(jObj.has("current-ingress-direct-byte-rate-per-second"))
						ingressDirectByteRate = this.getValueFromJSONObject(jObj, "current-ingress-direct-byte-rate-per-second");
					if(jObj.has("current-ingress-direct-rate-per-second"))
						ingressDirectRate = this.getValueFromJSONObject(jObj, "current-ingress-direct-rate-per-second");
					if(jObj.has("current-ingress-nonpersistent-byte-rate-per-second"))
						ingressNonpersistentByteRate = this.getValueFromJSONObject(jObj, "current-ingress-nonpersistent-byte-rate-per-second");
					if(jObj.has("current-ingress-nonpersistent-rate-per-second"))
						ingressNonpersistentRate = this.getValueFromJSONObject(jObj, "current-ingress-nonpersistent-rate-per-second");
					if(jObj.has("current-ingress-persistent-byte-rate-per-second"))
						ingressPersistentByteRate = this.getValueFromJSONObject(jObj, "current-ingress-persistent-byte-rate-per-second");
					if(jObj.has("current-ingress-persistent-rate-per-second"))
						ingressPersistentRate = this.getValueFromJSONObject(jObj, "current-ingress-persistent-rate-per-second");
					if(jObj.has("current-ingress-rate-per-second"))
						ingressTotalRate = this.getValueFromJSONObject(jObj, "current-ingress-rate-per-second");
					if(jObj.has("ingress-discards")) {
						// The discard total is read from the nested ingress-discards object;
						// fields not present remain empty strings.
						JSONObject tempObj = this.getObjectFromJSONObject(jObj, "ingress-discards");
						if(tempObj.has("total-ingress-discards"))
							ingressDiscards = this.getValueFromJSONObject(tempObj, "total-ingress-discards");
					}
				}
				
				// Later, positive byte rates are divided by 1024 and positive message rates by
				// 1000, so 5120 bytes per second gives 5.0 and 500 messages per second gives 0.5;
				// zero and negative values keep their value.
				double ingressByteRateIn = getDoubleValue(ingressByteRate);
				double ingressDirectByteRateIn = getDoubleValue(ingressDirectByteRate);
				double ingressDirectRateIn = getDoubleValue(ingressDirectRate);
				double ingressNonpersistentByteRateIn = getDoubleValue(ingressNonpersistentByteRate);
				double ingressNonpersistentRateIn = getDoubleValue(ingressNonpersistentRate);
				double ingressPersistentByteRateIn = getDoubleValue(ingressPersistentByteRate);
				double ingressPersistentRateIn = getDoubleValue(ingressPersistentRate);
				double ingressTotalRateIn = getDoubleValue(ingressTotalRate);
				double ingressDiscardsIn = getDoubleValue(ingressDiscards);
				
				// Normalize the values
				ingressByteRateIn = (ingressByteRateIn > 0.0) ? ingressByteRateIn/1024.0 : ingressByteRateIn;
	            ingressDirectByteRateIn = (ingressDirectByteRateIn > 0.0) ? ingressDirectByteRateIn/1024.0 : ingressDirectByteRateIn;
	            ingressDirectRateIn = (ingressDirectRateIn > 0.0) ? ingressDirectRateIn/1000.0 : ingressDirectRateIn;
	            ingressNonpersistentByteRateIn = (ingressNonpersistentByteRateIn > 0.0) ? ingressNonpersistentByteRateIn/1024.0 : ingressNonpersistentByteRateIn;
	            ingressNonpersistentRateIn = (ingressNonpersistentRateIn > 0.0) ? ingressNonpersistentRateIn/1000.0 : ingressNonpersistentRateIn;
	            ingressPersistentByteRateIn = (ingressPersistentByteRateIn > 0.0) ? ingressPersistentByteRateIn/1024.0 : ingressPersistentByteRateIn;
	            ingressPersistentRateIn = (ingressPersistentRateIn > 0.0) ? ingressPersistentRateIn/1000.0 : ingressPersistentRateIn;
	            ingressTotalRateIn =(ingressTotalRateIn > 0.0) ? ingressTotalRateIn/1000.0 : ingressTotalRateIn;
	            // Reports the rise in total ingress discards since the previous poll. It stays
	            // -5.0 with no earlier total for this key or a fall; for example, 100 and
	            // then 130 gives 30.0.
	            double ingressDiscardsInLocal = -5.0;
	            // The emptiness check covers the whole first call; a negative current total also
	            // yields -5.0, even when it is not below the stored one.
	            if (prevHash != null && prevHash.size() > 0) {
	            	if (!prevHash.containsKey(key)) {
	            	   ingressDiscardsInLocal = -5.0;
	            	} else {
	            		double oldVal = ((Double)((ArrayList)prevHash.get(key)).get(0)).doubleValue();
	            		if (ingressDiscardsIn >= 0.0 && ingressDiscardsIn >= oldVal) {
	            		    ingressDiscardsInLocal = ingressDiscardsIn - oldVal;
	            		} else {
	            			ingressDiscardsInLocal = -5.0;
	            		}
	            	}
	            }
	            
	            // Slot order: byte rate, direct byte rate, direct rate, total rate, persistent
	            // byte and message rates, nonpersistent byte and message rates, discard delta.
	            ArrayList list = new ArrayList();
	        	list.add(new Double(ingressByteRateIn));
	        	list.add(new Double(ingressDirectByteRateIn));
	        	list.add(new Double(ingressDirectRateIn));
	        	list.add(new Double(ingressTotalRateIn));
	        	list.add(new Double(ingressPersistentByteRateIn));
	        	list.add(new Double(ingressPersistentRateIn));
	        	list.add(new Double(ingressNonpersistentByteRateIn));
	        	list.add(new Double(ingressNonpersistentRateIn));
	        	list.add(new Double(ingressDiscardsInLocal));
				
				System.out.println(entity + " Info ==>" + key + " MeasureList ==>"+ list);
				this.addNewMeasure(key, list);
				
				// Saving the raw total after the delta is computed lets the next call subtract it;
				// saving it earlier would zero every delta.
				ArrayList stList = new ArrayList();
				stList.add(new Double(ingressDiscardsIn));
				prevHash.put(key, stList);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * A single poll, so its discard values are all -5.0.
	 */
	public static void main(String[] args)
	{
		new SolClientIngrStTest(args).computeMeasures(new Hashtable(0));
	}

}
