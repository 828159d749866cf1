/*
 * Turns per-VPN JSON records into four egress measures for each virtual-router/VPN pair on every
 * call to computeMeasures. Each call runs collectMeasures, reads the list stored under the
 * MsgVPNList name and groups its JSON strings by a Connection^name key. For each key it reads the
 * stats rates and discard counters, scales the byte rate, and turns the two cumulative discard
 * counters into deltas against the previous call. The raw counters from this call are kept in
 * prevHash, so the deltas rely on calls arriving in sequence on the same instance; each key's
 * results go to addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONObject;

//ArrayList list = [currentEgressByteRatePerSecond,currentEgressRatePerSecond,egressDiscardsDiff,msgSpoolEgressDiscardsDiff]
public class SolMsgVPNEngrStTest extends SolaceMsgVPNStatsBase {

    /**
     * Set to false after the first empty-list log, so the "no measures" info line is written at
     * most once per instance.
     */
    private boolean isFirst = true;
    /**
     * Maps each Connection^name key to a two-element list of Doubles from the last call that
     * produced measures: total egress discards, then msg-spool egress discards; it is the baseline
     * for the discard deltas.
     */
    private Hashtable prevHash = new Hashtable();

    /**
     * Name passed to getData to fetch the list of per-VPN JSON strings.
     */
    private static String msgVPNList = "MsgVPNList";
    
    public SolMsgVPNEngrStTest(String[] args){
        super(args);
	// Four matches the four values added to each measure list: byte rate, message rate and the two
	// discard deltas.
	setMeasureCount(4);    

        isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable dependentMeasureTable){
       try{
          
	   collectMeasures();

	   ArrayList MsgVPNList = (ArrayList)getData(msgVPNList);

	   Hashtable hash = new Hashtable();

          double currentEgressByteRatePerSecond = 0;
          double currentEgressRatePerSecond = 0;
          double egressDiscardsDiff = 0;
          double msgSpoolEgressDiscardsDiff = 0;

	   // On a null or empty list nothing is measured and prevHash keeps its old baseline.
	   if(MsgVPNList == null || MsgVPNList.size() == 0){
	       if(isFirst){
                   logToErrorFile("Info",entity + " No message VPN relevant measures available",targetHost);
		   isFirst = false;
	       }
	       return;
          }

          String msgVpn = null; 
	   int MsgVPNListSize = MsgVPNList.size();

          for(int i=0;i<MsgVPNListSize;i++){
   		
	       msgVpn = (String)MsgVPNList.get(i);

		// Blank entries are skipped; any other entry must be valid JSON, or the JSONObject
		// constructor throws and the rest of the call is abandoned in the catch below.
		if(msgVpn == null || msgVpn.trim().length() == 0) continue;

		String instanceName = "";
		String virtualRouter = "";
		String vpnName = "";	    
		String key = "";

		JSONObject msgVpnObj = new JSONObject(msgVpn);
		virtualRouter = getValueFromJSONObject(msgVpnObj,"Connection");
		vpnName = getValueFromJSONObject(msgVpnObj,"name");


		// If either field is null the key stays "", so all such entries share one empty key.
		if(virtualRouter != null && vpnName != null){
		   	key = virtualRouter + "^" + vpnName;
          	}

		// Both branches store a fresh one-element list, so a later entry with the same key
		// replaces the earlier one: of two records for router r1 and VPN v1, only the last is
		// measured.
		if(hash != null && hash.containsKey(key)){
		     hash.remove(key);

		    ArrayList list = new ArrayList();
		    list.add(msgVpn);
		   	
		    hash.put(key,list);
		}else{
		    ArrayList list = new ArrayList();
		    list.add(msgVpn);

		    hash.put(key,list);
		}
		
	     }

          System.out.println("VPN Hash ==>" + hash);

          if(hash !=null && hash.size() >0){
              String key = null;
              Hashtable currentHash = new Hashtable();

              Enumeration e = hash.keys();

              while(e.hasMoreElements()){

		    // Reset for each key so no value carries over from the previous VPN.
		    currentEgressByteRatePerSecond = 0;
		    currentEgressRatePerSecond = 0;
		    egressDiscardsDiff = 0;
		    msgSpoolEgressDiscardsDiff = 0;

                    key = (String)e.nextElement();
			
                    ArrayList VPNList = (ArrayList)hash.get(key);

                    String vpnMeasure = (String)VPNList.get(0);    // Get the first VPN from the list

		    String currentEgressByteRatePerSecondStr = "";
		    String currentEgressRatePerSecondStr = "";

		    String egressDiscardsStr = "";
		    String msgSpoolEgressDiscardsStr = "";

                    if(vpnMeasure != null && vpnMeasure.trim().length() > 0){
			    
                        JSONObject jsonObj = new JSONObject(vpnMeasure);					

			   // A missing stats object or field leaves its string empty; it is still passed to
			   // getDoubleValue below.
			   if(jsonObj.has("stats")){
					
			        JSONObject statsObj = getObjectFromJSONObject(jsonObj,"stats");
					
				    if(statsObj.has("current-egress-byte-rate-per-second")){
				        currentEgressByteRatePerSecondStr = getValueFromJSONObject(statsObj,"current-egress-byte-rate-per-second");
                            }

				    if(statsObj.has("current-egress-rate-per-second")){
				        currentEgressRatePerSecondStr = getValueFromJSONObject(statsObj,"current-egress-rate-per-second");
                            }

				    if(statsObj.has("egress-discards")){
					    JSONObject egressObj = getObjectFromJSONObject(statsObj,"egress-discards");
						
                                      if(egressObj.has("total-egress-discards")){
				                egressDiscardsStr = getValueFromJSONObject(egressObj,"total-egress-discards");
                                      }

				        if(egressObj.has("msg-spool-egress-discards")){
					     msgSpoolEgressDiscardsStr = getValueFromJSONObject(egressObj,"msg-spool-egress-discards");
                                      }
			        }						
			    }    
				
			double currENB = getDoubleValue(currentEgressByteRatePerSecondStr);
			double currER = getDoubleValue(currentEgressRatePerSecondStr);

			double egressDisc = getDoubleValue(egressDiscardsStr);
			double msgSpoolEgressDisc = getDoubleValue(msgSpoolEgressDiscardsStr);

			// For example, 2048 bytes per second becomes 2.0; zero or negative values pass through
			// unscaled.
			if(currENB > 0){			// Getting KBtyes
		    	   currentEgressByteRatePerSecond = (currENB/1024);
			}else{
		             currentEgressByteRatePerSecond = currENB;
			}
				    	
			currentEgressRatePerSecond = currER;


			double existingEgressDiscards = 0;
			double existingMsgSpoolEgressDiscards = 0;

			String token = entity;

			System.out.println(token + " prevHash==>" + prevHash);

			// -5 marks a delta that cannot be computed. This covers the first call, a key absent
			// last time, a negative previous value and a counter lower than before. Example:
			// previous 100 and current 130 give 30; current 40 gives -5.
			if(prevHash != null && prevHash.size() > 0){

			   if(prevHash.containsKey(key)){

				ArrayList previousList = (ArrayList)prevHash.get(key);

				// Index 0 and 1 follow the order in which currentList is built below.
				existingEgressDiscards = ((Double)previousList.get(0)).doubleValue();
				existingMsgSpoolEgressDiscards = ((Double)previousList.get(1)).doubleValue();

				if(existingEgressDiscards >= 0 && egressDisc >= existingEgressDiscards){
				    egressDiscardsDiff = egressDisc - existingEgressDiscards;
				}else{
				    egressDiscardsDiff = -5;  // Counter reset										
				}

				if(existingMsgSpoolEgressDiscards >= 0 && msgSpoolEgressDisc >= existingMsgSpoolEgressDiscards){
				     msgSpoolEgressDiscardsDiff = msgSpoolEgressDisc - existingMsgSpoolEgressDiscards;
				}else{
				    msgSpoolEgressDiscardsDiff = -5;  // Counter reset										
				}

			     }else{			// No previous sample for this VPN
			        egressDiscardsDiff = -5;  
				msgSpoolEgressDiscardsDiff = -5;  
			     }
			}else{
			    egressDiscardsDiff = -5;  
			    msgSpoolEgressDiscardsDiff = -5;  			     
			}


			ArrayList measureList = new ArrayList();

			measureList.add(new Double(currentEgressByteRatePerSecond));
			measureList.add(new Double(currentEgressRatePerSecond));
			measureList.add(new Double(egressDiscardsDiff));
			measureList.add(new Double(msgSpoolEgressDiscardsDiff));

            System.out.println("[" + entity + "] Info ==>" + key + " MeasureList ==>" + measureList);

			// Measures are added per key as they are computed, so if a later key throws, earlier
			// keys are already reported while prevHash is left unchanged.
			addNewMeasure(key,measureList);


			// Stores the raw counters, not the deltas, so the next call can subtract from them.
			ArrayList currentList = new ArrayList();

			currentList.add(new Double(egressDisc));
			currentList.add(new Double(msgSpoolEgressDisc));

			currentHash.put(key,currentList);

		    }
		 }	

	// prevHash is replaced whole, so a key missing from this call loses its baseline and reports
	// -5 when it returns.
	if(currentHash != null && currentHash.size() > 0){
	     prevHash = (Hashtable)currentHash.clone();
	   }
       }
      }catch(Exception e){
           e.printStackTrace();
      }
    }	

}
