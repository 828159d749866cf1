/*
 * Reports seven status and subscription measures for each virtual-router/VPN pair on every call to
 * computeMeasures. A call collects, reads the MsgVPNList data and keys each JSON string by
 * Connection^name, keeping only the last string per key. It then reads top-level fields from that
 * string. Boolean fields become 1 or 0 and local-status becomes a 0 to 4 code, with -5 where a
 * status is absent. The three subscription counts pass through unchanged. Apart from isFirst
 * nothing is kept between calls, so each call reports only current values.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONObject;

//ArrayList list = [enabled,isManagementMsgVPN,localStatus,operationalStatus,uniqueSubs,localUniqueSubs,remoteUniqueSubs]
public class SolMsgVPNStTest extends SolaceMsgVPNStatsBase {

   /**
    * Cleared after the first empty-list log, so that info line is written at most once per
    * instance.
    */
   private boolean isFirst = true;

   /**
    * Name passed to getData for the list of per-VPN JSON strings.
    */
   private static String msgVPNList = "MsgVPNList";
    
    public SolMsgVPNStTest(String[] args){
        super(args);
        // Seven matches the measure list order: enabled, management flag, local status,
        // operational, then total, local and remote unique subscriptions.
        setMeasureCount(7);
        isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable dependentMeasureTable){
      try{
          
	    collectMeasures();

	    ArrayList MsgVPNList = (ArrayList)getData(msgVPNList);
	    
	    Hashtable hash = new Hashtable();

          double enabled = 0;
          double isMgmtMsgVPN = 0;
          double localStatus = 0;
          double opStatus = 0;

          double uniqueSubs = 0;
          double localUniqueSubs = 0;
          double remoteUniqueSubs = 0;

	    // A null or empty list reports nothing.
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

		// Each non-blank entry must parse as JSON; otherwise the call ends in the catch, after any
		// keys already reported.
		if(msgVpn == null || msgVpn.trim().length() == 0) continue;

		String instanceName = "";
		String virtualRouter = "";
		String vpnName = "";	    
		String key = "";

		JSONObject msgVpnObj = new JSONObject(msgVpn);
		virtualRouter = getValueFromJSONObject(msgVpnObj,"Connection");
		vpnName = getValueFromJSONObject(msgVpnObj,"name");


		// With a null Connection or name the key stays "", so such records share one key.
		if(virtualRouter != null && vpnName != null){
		   	key = virtualRouter + "^" + vpnName;
		}

              // Both branches put a new one-element list, so for a repeated key only the last
              // record is measured.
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

              Enumeration e = hash.keys();

              while(e.hasMoreElements()){

                    // -5 marks a status that is not reported for this VPN
                    enabled = -5;
                    isMgmtMsgVPN = -5;
                    localStatus = -5;
                    opStatus = -5;

                    key = (String)e.nextElement();
			
                    ArrayList VPNList = (ArrayList)hash.get(key);

                    // Unlike the rate measures, these fields sit at the top level of the record
                    // rather than under stats.
                    String vpnMeasure = (String)VPNList.get(0);    // Get the first VPN from the list

		    String enabledStr = "";
		    String isMgmtStr = "";

		    String localStatusStr = "";
		    String opStatusStr = "";

                    String uniqueSubsStr = "";
                    String localUniqueSubsStr = "";
                    String remoteUniqueSubsStr = "";

                    if(vpnMeasure != null && vpnMeasure.trim().length() > 0){
			    			    
                        JSONObject jsonObj = new JSONObject(vpnMeasure);					

			    // Absent fields leave empty strings; the status ones keep their -5 default below.
			    if(jsonObj.has("enabled")){
				enabledStr = getValueFromJSONObject(jsonObj,"enabled");
                            }

                            if(jsonObj.has("is-management-message-vpn")){
				isMgmtStr = getValueFromJSONObject(jsonObj,"is-management-message-vpn");
                            }

                            if(jsonObj.has("local-status")){
				localStatusStr = getValueFromJSONObject(jsonObj,"local-status");
                            }

                            if(jsonObj.has("operational")){
				opStatusStr = getValueFromJSONObject(jsonObj,"operational");
                            }

                            if(jsonObj.has("total-unique-subscriptions")){
				uniqueSubsStr = getValueFromJSONObject(jsonObj,"total-unique-subscriptions");
                            }

                            if(jsonObj.has("total-local-unique-subscriptions")){
				localUniqueSubsStr = getValueFromJSONObject(jsonObj,"total-local-unique-subscriptions");
                            }

                            if(jsonObj.has("total-remote-unique-subscriptions")){
				remoteUniqueSubsStr = getValueFromJSONObject(jsonObj,"total-remote-unique-subscriptions");
                            }
			}    

			// Subscription counts are reported as they are, with no scaling and no delta.
			double currUnqSubs = getDoubleValue(uniqueSubsStr);
			double currLocalUnqSubs = getDoubleValue(localUniqueSubsStr);
			double currRemoteUnqSubs = getDoubleValue(remoteUniqueSubsStr);

			uniqueSubs = currUnqSubs;
			localUniqueSubs = currLocalUnqSubs;
			remoteUniqueSubs = currRemoteUnqSubs;

		      // A trimmed "true" in any case gives 1; any other non-blank text gives 0; blank or
		      // absent keeps -5.
		      if(enabledStr != null && enabledStr.trim().length() > 0){
			  if(enabledStr.trim().equalsIgnoreCase("true")){
			      enabled = 1;
			  }else{
			      enabled = 0;
		 	  }												  
		     }

		     if(isMgmtStr != null && isMgmtStr.trim().length() > 0){
			  if(isMgmtStr.trim().equalsIgnoreCase("true")){
			      isMgmtMsgVPN = 1;
			  }else{
			      isMgmtMsgVPN = 0;
		 	  }												  
		     }

		     // Trimmed and case-insensitive: " Standby " gives 3; any unlisted non-blank value
		     // gives 0; blank or absent keeps -5.
		     if(localStatusStr != null && localStatusStr.trim().length() > 0){
			 if(localStatusStr.trim().equalsIgnoreCase("up")){
			      localStatus = 4;
                        }else if(localStatusStr.trim().equalsIgnoreCase("standby")){
			      localStatus = 3;
                        }else if(localStatusStr.trim().equalsIgnoreCase("unconfigured")){
			      localStatus = 2;
                        }else if(localStatusStr.trim().equalsIgnoreCase("disabled")){
			      localStatus = 1;
                        }else{
                              localStatus = 0;
		 	  }										
		      }

		     // Read from the "operational" field, which follows the same true/false rule as
		     // enabled.
		     if(opStatusStr != null && opStatusStr.trim().length() > 0){
			  if(opStatusStr.trim().equalsIgnoreCase("true")){
			      opStatus = 1;
			  }else{
			      opStatus = 0;
		 	  }										
		      }

			ArrayList measureList = new ArrayList();

			measureList.add(new Double(enabled));
			measureList.add(new Double(isMgmtMsgVPN));
			measureList.add(new Double(localStatus));
			measureList.add(new Double(opStatus));
			measureList.add(new Double(uniqueSubs));
			measureList.add(new Double(localUniqueSubs));
			measureList.add(new Double(remoteUniqueSubs));

                    System.out.println("[" + entity + "] Info ==>" + key + " MeasureList ==>" + measureList);

			// Reported per key as built; the values are not stored for later calls.
			addNewMeasure(key,measureList);
		
	      }	
         }
      }catch(Exception e){
        e.printStackTrace();
      }
    }	

}
