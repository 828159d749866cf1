/*
 * Reports per-connection compression traffic as the change in megabytes between successive calls.
 * Each call runs collectMeasures, reads the JSON strings stored under "ClientStatList", and keeps
 * only the last string per connection name cut from its raw text. From each string's zip-stats
 * object it reads four byte counters, converts the positive ones to megabytes and stores them per
 * connection in statsHash. Those totals are compared with the previous call's totals held in
 * prevHash, and statsHash then becomes prevHash. The same instance must therefore be called
 * repeatedly for differences to appear.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONObject;

public class SolZipClntStTest extends SolaceSystemClientStatsBase{
	private boolean isFirst = true;

	/**
	 * Bytes per megabyte (1024 * 1024); for example, 2097152 bytes becomes 2.0.
	 */
	private static double BYTE_TO_MB = 1048576;

	/**
	 * Megabyte totals from the last call that produced stats, keyed by connection; empty until
	 * then.
	 */
	private Hashtable prevHash = new Hashtable();
	private static String clientStatList = "ClientStatList";

	public SolZipClntStTest(String[] parentNodeList){
		super(parentNodeList);
		/**
		 * 4 measures. egress-compressed-bytes
						 egress-uncompressed-bytes
						 ingress-compressed-bytes
						 ingress-uncompressed-bytes
		 */
		setMeasureCount(4);
		isNewDynamicInfoTest = true;	
	}
	

	
	@Override
	public void computeMeasures(Hashtable localConfigDataHash) {
		try{
			collectMeasures();
		
			// The this. prefix reaches the static key string, because the local list of the same
			// name hides it here.
			ArrayList clientStatList = (ArrayList) getData(this.clientStatList);
			
			Hashtable tempHash = new Hashtable();
			
			// A null or empty list ends the call before prevHash is touched, so the next call
			// still compares against the older totals.
			if ((clientStatList == null)  || (clientStatList.size() == 0)) {
				if (isFirst) {
					logToErrorFile("Info",entity+" No client relevant measures available",targetHost);
					isFirst = false;
				}
				return;
			}
			
			int count = clientStatList.size();
			
			for (int i=0;i<count;i++) {
				String jsonData = (String) clientStatList.get(i);

				// Blank entries are skipped. If "average-egress-rate-per-minute" is missing, the
				// substring end is negative, so substring throws and the outer catch ends the
				// whole run.
				if ((jsonData != null) && (jsonData.trim().length()>0)) {
					// connection name sits between the "Connection" label and the "average-egress-rate-per-minute" field
					String connectionKey = jsonData.substring(jsonData.indexOf("Connection")+13, jsonData.indexOf("average-egress-rate-per-minute")-3);
					// Both branches store a one-element list, so a later string for the same
					// connection replaces an earlier one.
					if ((tempHash != null) && tempHash.containsKey(connectionKey)) {
						tempHash.remove(connectionKey);
						
						ArrayList tempList = new ArrayList();
						tempList.add(jsonData);
						tempHash.put(connectionKey, tempList);
					} else {
						ArrayList tempList = new ArrayList();
						tempList.add(jsonData);
						tempHash.put(connectionKey, tempList);
					}
				}
			}
			
			Hashtable statsHash = new Hashtable();
			
			if ((tempHash != null) && (tempHash.size() > 0)) {
				Enumeration tempHashEnu = tempHash.keys();
				while (tempHashEnu.hasMoreElements()) {
					String connectionKey = (String) tempHashEnu.nextElement();
					
					ArrayList tempList = (ArrayList) tempHash.get(connectionKey);
					
					
					String dataStripResponse = (String)tempList.get(0);

		 			// These start empty, so a counter missing from zip-stats, or a missing
		 			// zip-stats object, still reaches getDoubleValue.
		 			String egressCompressedBytesStr = "";
		 			String egressUncompressedBytesStr = "";
		 			String ingressCompressedBytesStr = "";
		 			String ingressUncompressedBytesStr = "";
					if (dataStripResponse!=null && dataStripResponse.trim().length()>0) {
						
						JSONObject jsonObject = new JSONObject(dataStripResponse);
				 		if (jsonObject.has("zip-stats")) {
				 			JSONObject zipStatsJSONObject = getObjectFromJSONObject(jsonObject, "zip-stats");
				 			
				 		    if (zipStatsJSONObject.has("egress-compressed-bytes")) {
	 				    		egressCompressedBytesStr = getValueFromJSONObject(zipStatsJSONObject, "egress-compressed-bytes");
	 				    		
				 		    }
				 		    if (zipStatsJSONObject.has("egress-uncompressed-bytes")) {
	 				    		egressUncompressedBytesStr = getValueFromJSONObject(zipStatsJSONObject, "egress-uncompressed-bytes");
				 		    }
				 		   if (zipStatsJSONObject.has("ingress-compressed-bytes")) {
	 				    		ingressCompressedBytesStr = getValueFromJSONObject(zipStatsJSONObject, "ingress-compressed-bytes");
				 		    }
				 		    if (zipStatsJSONObject.has("ingress-uncompressed-bytes")) {
	 				    		ingressUncompressedBytesStr = getValueFromJSONObject(zipStatsJSONObject, "ingress-uncompressed-bytes");
				 		    }
				 		}
				 		   double egressCompressedBytes = getDoubleValue(egressCompressedBytesStr); 
				 		   double egressUncompressedBytes  = getDoubleValue(egressUncompressedBytesStr);
				 		   double ingressCompressedBytes = getDoubleValue(ingressCompressedBytesStr);
				 		   double ingressUncompressedBytes  = getDoubleValue(ingressUncompressedBytesStr);
				 		   
					 		// Only positive values are divided, so zero and any negative result of
					 		// getDoubleValue stay as they are.
					 		if (egressCompressedBytes>0) {
					 			egressCompressedBytes = egressCompressedBytes/BYTE_TO_MB;
					 		}
					 		if (egressUncompressedBytes>0) {
					 			egressUncompressedBytes = egressUncompressedBytes/BYTE_TO_MB;
					 		}
					 		if (ingressCompressedBytes>0) {
					 			ingressCompressedBytes = ingressCompressedBytes/BYTE_TO_MB;
					 		}
					 		if (ingressUncompressedBytes>0) {
					 			ingressUncompressedBytes = ingressUncompressedBytes/BYTE_TO_MB;
					 		}
		 		   
					 		// This index order (egress compressed, egress uncompressed, ingress
					 		// compressed, ingress uncompressed) is relied on when indices 0 to 3
					 		// are read from both the current and previous lists.
					 		ArrayList valList = new ArrayList();
					 		
					 		valList.add(new Double(egressCompressedBytes));
					 		valList.add(new Double(egressUncompressedBytes));
					 		valList.add(new Double(ingressCompressedBytes));
					 		valList.add(new Double(ingressUncompressedBytes));
					 		
					 		System.out.println(entity+" valList ==>"+valList);
					 		
					 		statsHash.put(connectionKey, valList);
						
					} 
				}
				
				if ((statsHash != null) && (statsHash.size() > 0)) {
					Enumeration statsHashEnu = statsHash.keys();
					while (statsHashEnu.hasMoreElements()) {
						String connectionKey = (String) statsHashEnu.nextElement();
						
						ArrayList statsList = (ArrayList) statsHash.get(connectionKey);
						// While prevHash is empty, as on the first call, every connection takes
						// the else branch below. Afterwards, only connections already in prevHash
						// get a measure, and a connection new to this call gets none until the
						// next call.
						if ((prevHash != null) && (prevHash.size() > 0)) {
							if (prevHash.containsKey(connectionKey)) {
								ArrayList prevList = (ArrayList) prevHash.get(connectionKey);
								
								double currEgressCompressedBytesValue = (Double)statsList.get(0);
								double currEgressUncompressedBytesValue = (Double)statsList.get(1);
								double currIngressCompressedBytesValue = (Double)statsList.get(2);
								double currIngressUncompressedBytesValue = (Double)statsList.get(3);
								
								double prevEgressCompressedBytesValue = (Double)prevList.get(0);
								double prevEgressUncompressedBytesValue = (Double)prevList.get(1);
								double prevIngressCompressedBytesValue = (Double)prevList.get(2);
								double prevIngressUncompressedBytesValue = (Double)prevList.get(3);
								
								// getDiffValue receives the current total first and the previous
								// total second.
								double egressCompressedBytesValue = getDiffValue(currEgressCompressedBytesValue, prevEgressCompressedBytesValue);
								double egressUncompressedBytesValue = getDiffValue(currEgressUncompressedBytesValue, prevEgressUncompressedBytesValue);
								double ingressCompressedBytesValue = getDiffValue(currIngressCompressedBytesValue, prevIngressCompressedBytesValue);
								double ingressUncompressedBytesValue = getDiffValue(currIngressUncompressedBytesValue, prevIngressUncompressedBytesValue);
					
						 		ArrayList jsonMeasures = new ArrayList();
				 		   		    
				 		   		jsonMeasures.add(new Double(egressCompressedBytesValue));
			 					jsonMeasures.add(new Double(egressUncompressedBytesValue));
			 					jsonMeasures.add(new Double(ingressCompressedBytesValue));
			 					jsonMeasures.add(new Double(ingressUncompressedBytesValue));
			 					
			 					System.out.println(entity+"Info ==>"+connectionKey+" MeasureList1 ==>"+jsonMeasures);
			 					     
				 		   		addNewMeasure(connectionKey, jsonMeasures);
								
				 		   		
							}
						}
					 else {
						
						ArrayList zipClntStList = new ArrayList();
						
						// All four measures are set to -5, because no earlier totals exist to
						// compare against.
						for(int i = 0; i < 4; i++) {
							zipClntStList.add(new Double(-5));
						}
						
	
						System.out.println(entity+"Info ==>"+connectionKey+" MeasureList2 ==>"+zipClntStList);
							
						addNewMeasure(connectionKey, zipClntStList);
								
					}
					
					
				}
					
				
					// This is replaced only when statsHash had entries; the shallow clone shares
					// the value lists, which are only read after being stored.
					prevHash = (Hashtable) statsHash.clone();
				
	
			}
			}
		}catch (Exception e) {
			// Any exception ends this run and skips the prevHash update if that step had not yet
			// been reached.
			e.printStackTrace();
		}
	}
			
	/**
	 * Runs one collection only, so every connection with stats gets the -5 values.
	 */
	public static void main( String[] args){
			new SolZipClntStTest(args).computeMeasures(new Hashtable());
		
	}

}
