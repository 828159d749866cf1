/*
 * Turns per-VPN JSON records into four ingress measures for each virtual-router/VPN pair on every
 * call to computeMeasures. A call collects, reads the MsgVPNList data and keys each JSON string by
 * Connection^name, keeping only the last string per key. Per key it reads the ingress rates from
 * stats and the total and msg-spool discard counters from stats.ingress-discards. It reports the
 * rates, with the byte rate in KB, and the counters as deltas against prevHash. prevHash then
 * takes this call's raw counters, so results depend on successive calls on one instance.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONObject;

//ArrayList list = [currentIngressByteRatePerSecond,currentIngressRatePerSecond,ingressDiscardsDiff,msgSpoolDiscardsDiff]

public class SolMsgVPNIngrStTest extends SolaceMsgVPNStatsBase {

   /**
    * Cleared after the first empty-list log, so that info line appears at most once per instance.
    */
   private boolean isFirst = true;

   /**
    * Per key, the Doubles [total ingress discards, msg-spool discards] from the last call that
    * produced measures; used as the delta baseline.
    */
   private Hashtable prevHash = new Hashtable();
   private static String msgVPNList = "MsgVPNList";

   public SolMsgVPNIngrStTest(String[] args){

        super(args);
        // Four matches the measure list: byte rate, message rate, ingress discard delta, msg-spool
        // discard delta.
        setMeasureCount(4);
        isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable dependentMeasureTable){
      try{
          
	    collectMeasures();

	    ArrayList MsgVPNList = (ArrayList)getData(msgVPNList);
	    
	    Hashtable hash = new Hashtable();

          double currentIngressByteRatePerSecond = 0;
          double currentIngressRatePerSecond = 0;
          double ingressDiscardsDiff = 0;
          double msgSpoolDiscardsDiff = 0;

	    // Nothing is reported for a null or empty list, and prevHash keeps the baseline from
	    // before.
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

		// Non-blank entries are parsed as JSON; a parse failure throws and ends the whole call in
		// the catch.
		if(msgVpn == null || msgVpn.trim().length() == 0) continue;

		String instanceName = "";
		String virtualRouter = "";
		String vpnName = "";	    
		String key = "";

		JSONObject msgVpnObj = new JSONObject(msgVpn);
		virtualRouter = getValueFromJSONObject(msgVpnObj,"Connection");
		vpnName = getValueFromJSONObject(msgVpnObj,"name");


		// A null Connection or name leaves the key as "", so such records collapse onto one key.
		if(virtualRouter != null && vpnName != null){
		   	key = virtualRouter + "^" + vpnName;
		}

              // Either way the key ends up with a new single-entry list, so a duplicate key keeps
              // only the last record seen.
              if(hash != null && hash.containsKey(key)){
			  hash.remove(key);

			  ArrayList list = new ArrayList();
			  list.add(msgVpn);

			  hash.put(key,list);
		} else{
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

		    // Cleared for each key so one VPN's values cannot leak into the next.
		    currentIngressByteRatePerSecond = 0;
		    currentIngressRatePerSecond = 0;
		    ingressDiscardsDiff = 0;
		    msgSpoolDiscardsDiff = 0;

                    key = (String)e.nextElement();
			
                    ArrayList VPNList = (ArrayList)hash.get(key);

                    String vpnMeasure = (String)VPNList.get(0);    // Get the first VPN from the list

		    String currentIngressByteRatePerSecondStr = "";
		    String currentIngressRatePerSecondStr = "";

		    String ingressDiscardsStr = "";
		    String msgSpoolDiscardsStr = "";

                    if(vpnMeasure != null && vpnMeasure.trim().length() > 0){

                    	    JSONObject jsonObj = new JSONObject(vpnMeasure);					

			    // Fields that are absent stay as empty strings and still go through
			    // getDoubleValue.
			    if(jsonObj.has("stats")){
					
				     JSONObject statsObj = getObjectFromJSONObject(jsonObj,"stats");
						
				    if(statsObj.has("current-ingress-byte-rate-per-second")){
				          currentIngressByteRatePerSecondStr = getValueFromJSONObject(statsObj,"current-ingress-byte-rate-per-second");
                            }

                            if(statsObj.has("current-ingress-rate-per-second")){
					  currentIngressRatePerSecondStr = getValueFromJSONObject(statsObj,"current-ingress-rate-per-second");
                            }
						
				    if(statsObj.has("ingress-discards")){
					    JSONObject ingressObj = getObjectFromJSONObject(statsObj,"ingress-discards");
										
						if(ingressObj.has("total-ingress-discards")){
						  ingressDiscardsStr = getValueFromJSONObject(ingressObj,"total-ingress-discards");
                                      }

						if(ingressObj.has("msg-spool-discards")){
						  msgSpoolDiscardsStr = getValueFromJSONObject(ingressObj,"msg-spool-discards");
                                      }
					}
					
			    }    


			    double currIBR = getDoubleValue(currentIngressByteRatePerSecondStr);
			    double currIR = getDoubleValue(currentIngressRatePerSecondStr);
				
			    double ingressDisc = getDoubleValue(ingressDiscardsStr);
			    double msgSpoolDisc = getDoubleValue(msgSpoolDiscardsStr);
				    
			   // E.g. 5120 bytes per second gives 5.0; values of zero or below are not divided.
			   if(currIBR > 0){		// Getting KBytes
			        currentIngressByteRatePerSecond = (currIBR/1024);
			   }else{
			       currentIngressByteRatePerSecond = currIBR;
			   }
			   
			   currentIngressRatePerSecond = currIR;


			    double existingIngressDiscards = 0;
			    double existingMsgSpoolDiscards = 0;

			    String token = entity;

			    System.out.println(token + " prevHash==>" + prevHash);

			    // A delta is current minus previous only when a previous value exists, is not
			    // negative and is not above the current one. Example: 200 then 250 gives 50, while
			    // 200 then 20 gives -5. The first call and a newly seen key also give -5.
			    if(prevHash != null && prevHash.size() > 0){

			       if(prevHash.containsKey(key)){

				ArrayList previousList = (ArrayList)prevHash.get(key);

				// Positions 0 and 1 are set by how currentList is filled below.
				existingIngressDiscards = ((Double)previousList.get(0)).doubleValue();
				existingMsgSpoolDiscards = ((Double)previousList.get(1)).doubleValue();

				if(existingIngressDiscards >= 0 && ingressDisc >= existingIngressDiscards){
				    ingressDiscardsDiff = ingressDisc - existingIngressDiscards;
				}else{
				    ingressDiscardsDiff = -5;  // Counter reset										
				}

				if(existingMsgSpoolDiscards >= 0 && msgSpoolDisc >= existingMsgSpoolDiscards){
				    msgSpoolDiscardsDiff = msgSpoolDisc - existingMsgSpoolDiscards;
				}else{
				    msgSpoolDiscardsDiff = -5;  // Counter reset										
				}

			    }else{			// No previous sample for this VPN
			        ingressDiscardsDiff = -5;
				msgSpoolDiscardsDiff = -5;
			  }
			}else{
			    ingressDiscardsDiff = -5;
			    msgSpoolDiscardsDiff = -5;
			}


			ArrayList measureList = new ArrayList();

			measureList.add(new Double(currentIngressByteRatePerSecond));
			measureList.add(new Double(currentIngressRatePerSecond));
			measureList.add(new Double(ingressDiscardsDiff));
			measureList.add(new Double(msgSpoolDiscardsDiff));

                    System.out.println("[" + entity + "] Info ==>" + key + " MeasureList ==>" + measureList);

			// Added before the baseline update, so an exception on a later key leaves earlier keys
			// reported but prevHash unchanged.
			addNewMeasure(key,measureList);

			// Raw counters, not deltas, are saved so the next call has something to subtract from.
			ArrayList currentList = new ArrayList();

			currentList.add(new Double(ingressDisc));
			currentList.add(new Double(msgSpoolDisc));

			currentHash.put(key,currentList);

		    }
		
	  }	

	  // The baseline is swapped whole; keys absent from this call are dropped and give -5 the next
	  // time they appear.
	  if(currentHash != null && currentHash.size() > 0){
	      prevHash = (Hashtable)currentHash.clone();
	   }

      }
      }catch(Exception e){
        e.printStackTrace();
      }
    }	

}
