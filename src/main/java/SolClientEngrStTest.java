/*
 * Polls per-client egress statistics and reports nine values for each client connection on every
 * call to computeMeasures. collectMeasures fills the base-class data, getData hands back the
 * client entries as JSON strings, and each entry is keyed by the text between its Connection and
 * average-egress-rate-per-minute fields. Each client's rates are parsed, scaled and passed with a
 * discard delta to addNewMeasure. prevHash carries each client's raw discard total between calls,
 * so deltas appear only when the same instance polls more than once.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONObject;

public class SolClientEngrStTest extends SolaceSystemClientStatsBase {

	/**
	 * Cleared after the first poll with no entries, so the no-measures note is logged at most once
	 * per instance.
	 */
	private boolean isFirst = true;
	
	private static double BYTE_TO_MB = 1024.0 * 1024.0;
	/**
	 * Maps each key to a one-element list holding the raw total egress discards from the previous
	 * call; entries are only overwritten, never removed.
	 */
	private Hashtable prevHash = new Hashtable();
	
	private static String clientStatList = "ClientStatList";
	
	public SolClientEngrStTest(String[] args)
	{
		super(args);
		
		// Nine matches the nine values put in each list below.
		this.setMeasureCount( 9 );
		this.isNewDynamicInfoTest = true;
	}
	
	/**
	 * props is not read. Any exception is caught at the end and printed, which stops the poll for
	 * keys not yet reported and leaves their prevHash entries as they were.
	 */
	public void computeMeasures(Hashtable props)
	{
		try {
			this.collectMeasures();
			ArrayList clientList = this.getData(clientStatList);
			System.out.println("[" + entity + "] clientList ==>" + clientList);
			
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
			
			// When entries share a key, the later one replaces the earlier, so only the last entry
			// per client is reported.
			for(int i=0, sz = clientList.size() ; i < sz ; i++) {
				String element = (String) clientList.get(i);
				if (element == null || element.trim().length() <= 0) continue;
				// The offsets drop the quote, colon and quote around the value: text such as
				// "Connection":"c1","average-egress-rate-per-minute" gives c1. Without the second
				// marker the end index is negative and substring throws.
				String key = element.substring(element.indexOf("Connection") + 13, element.indexOf("average-egress-rate-per-minute") - 3);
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
			
			Enumeration keys = mHash.keys();
			while(keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				
				String data = (String) ((ArrayList)mHash.get(key)).get(0);
				String egressByteRate = "";
				String egressDirectByteRate = "";
				String egressDirectRate = "";
				String egressNonpersistentByteRate = "";
				String egressNonpersistentRate = "";
				String egressPersistentByteRate = "";
				String egressPersistentRate = "";
				String egressTotalRate = "";
				String egressDiscards = "";
				
				if (data != null && data.trim().length() > 0) {
					// Fields missing from the JSON stay empty strings and still go to
					// getDoubleValue.
					JSONObject jObj = new JSONObject(data);
					if(jObj.has("current-egress-byte-rate-per-second"))
						egressByteRate = this.getValueFromJSONObject(jObj, "current-egress-byte-rate-per-second");
					if(jObj.has("current-egress-direct-byte-rate-per-second"))
						egressDirectByteRate = this.getValueFromJSONObject(jObj, "current-egress-direct-byte-rate-per-second");
					if(jObj.has("current-egress-direct-rate-per-second"))
						egressDirectRate = this.getValueFromJSONObject(jObj, "current-egress-direct-rate-per-second");
					if(jObj.has("current-egress-nonpersistent-byte-rate-per-second"))
						egressNonpersistentByteRate = this.getValueFromJSONObject(jObj, "current-egress-nonpersistent-byte-rate-per-second");
					if(jObj.has("current-egress-nonpersistent-rate-per-second"))
						egressNonpersistentRate = this.getValueFromJSONObject(jObj, "current-egress-nonpersistent-rate-per-second");
					if(jObj.has("current-egress-persistent-byte-rate-per-second"))
						egressPersistentByteRate = this.getValueFromJSONObject(jObj, "current-egress-persistent-byte-rate-per-second");
					if(jObj.has("current-egress-persistent-rate-per-second"))
						egressPersistentRate = this.getValueFromJSONObject(jObj, "current-egress-persistent-rate-per-second");
					if(jObj.has("current-egress-rate-per-second"))
						egressTotalRate = this.getValueFromJSONObject(jObj, "current-egress-rate-per-second");
					if(jObj.has("egress-discards")) {
						JSONObject tempObj = this.getObjectFromJSONObject(jObj, "egress-discards");
						if(tempObj.has("total-egress-discards"))
							egressDiscards = this.getValueFromJSONObject(tempObj, "total-egress-discards");
					}
				}
				
				// Further down, byte rates are divided by 1024 and message rates by 1000 only when
				// positive, so zero and negative values pass unscaled; 2048 bytes per second
				// becomes 2.0 and 3000 messages per second becomes 3.0.
				double egressByteRateIn = getDoubleValue(egressByteRate);
				double egressDirectByteRateIn = getDoubleValue(egressDirectByteRate);
				double egressDirectRateIn = getDoubleValue(egressDirectRate);
				double egressNonpersistentByteRateIn = getDoubleValue(egressNonpersistentByteRate);
				double egressNonpersistentRateIn = getDoubleValue(egressNonpersistentRate);
				double egressPersistentByteRateIn = getDoubleValue(egressPersistentByteRate);
				double egressPersistentRateIn = getDoubleValue(egressPersistentRate);
				double egressTotalRateIn = getDoubleValue(egressTotalRate);
				double egressDiscardsIn = getDoubleValue(egressDiscards);
				
				// Normalize the values
				egressByteRateIn = (egressByteRateIn > 0.0) ? egressByteRateIn/1024.0 : egressByteRateIn;
	            egressDirectByteRateIn = (egressDirectByteRateIn > 0.0) ? egressDirectByteRateIn/1024.0 : egressDirectByteRateIn;
	            egressDirectRateIn = (egressDirectRateIn > 0.0) ? egressDirectRateIn/1000.0 : egressDirectRateIn;
	            egressNonpersistentByteRateIn = (egressNonpersistentByteRateIn > 0.0) ? egressNonpersistentByteRateIn/1024.0 : egressNonpersistentByteRateIn;
	            egressNonpersistentRateIn = (egressNonpersistentRateIn > 0.0) ? egressNonpersistentRateIn/1000.0 : egressNonpersistentRateIn;
	            egressPersistentByteRateIn = (egressPersistentByteRateIn > 0.0) ? egressPersistentByteRateIn/1024.0 : egressPersistentByteRateIn;
	            egressPersistentRateIn = (egressPersistentRateIn > 0.0) ? egressPersistentRateIn/1000.0 : egressPersistentRateIn;
	            egressTotalRateIn =(egressTotalRateIn > 0.0) ? egressTotalRateIn/1000.0 : egressTotalRateIn;
	            // The discard measure is a per-poll delta, not a running total. It stays -5.0 on
	            // the first poll, when this client has no earlier total, and when the total
	            // fell; for example, totals of 40 and then 55 report 15.0.
	            double egressDiscardsInLocal = -5.0;
	            // An empty prevHash covers the whole first call; a negative current total also
	            // gives -5.0, even when it is above a lower stored value.
	            if (prevHash != null && prevHash.size() > 0) {
	            	if (!prevHash.containsKey(key)) {
	            	   egressDiscardsInLocal = -5.0;
	            	} else {
	            		double oldVal = ((Double)((ArrayList)prevHash.get(key)).get(0)).doubleValue();
	            		if (egressDiscardsIn >= 0.0 && egressDiscardsIn >= oldVal) {
	            		    egressDiscardsInLocal = egressDiscardsIn - oldVal;
	            		} else {
	            			egressDiscardsInLocal = -5.0;
	            		}
	            	}
	            }
	            
	            // This order fixes each value's slot: byte rate, direct byte rate, direct rate,
	            // total rate, persistent byte and message rates, nonpersistent byte and message
	            // rates, then the discard delta.
	            ArrayList list = new ArrayList();
	        	list.add(new Double(egressByteRateIn));
	        	list.add(new Double(egressDirectByteRateIn));
	        	list.add(new Double(egressDirectRateIn));
	        	list.add(new Double(egressTotalRateIn));
	        	list.add(new Double(egressPersistentByteRateIn));
	        	list.add(new Double(egressPersistentRateIn));
	        	list.add(new Double(egressNonpersistentByteRateIn));
	        	list.add(new Double(egressNonpersistentRateIn));
	        	list.add(new Double(egressDiscardsInLocal));
				
				System.out.println(entity + " Info ==>" + key + " MeasureList ==>"+ list);
				this.addNewMeasure(key, list);
				
				// The raw total is stored only after the delta is worked out; storing it first
				// would make every delta zero.
				ArrayList stList = new ArrayList();
				stList.add(new Double(egressDiscardsIn));
				prevHash.put(key, stList);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs one poll, so the discard delta it reports is always -5.0.
	 */
	public static void main(String[] args)
	{
		new SolClientEngrStTest(args).computeMeasures(new Hashtable(0));
	}

}
