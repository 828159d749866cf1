/*
 * Polls a SEMP endpoint over HTTP or HTTPS with an XML show request for message-VPN replication
 * statistics, and reports one list of 34 values for each VPN. computeMeasures sends the request
 * through getXMLOutput and converts the XML reply to JSON. It then walks rpc-reply, rpc, show,
 * message-vpn, replication and message-vpns, and lets getMsgVpnHash and getStatList build a raw
 * list for each VPN name. getFinalVpnHash turns cumulative counters into per-poll differences
 * against the raw lists kept in PrevHash from the previous call, so polls must run in sequence on
 * one instance for the differences to mean anything. Missing or unparseable values are carried as
 * -5.0 throughout.
 */
import com.eg.EgCrypt;
import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.json.XML;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/*
 * SolaceMsgVpnRepTest : calculates statistics for Solace message vpn replication.
 */
public class SolaceMsgVpnRepTest extends GenericTest 
{
    /**
     * Built once in the constructor and read by every computeMeasures call and by resetHttpProps.
     */
    private String urlStr         = "";
    private String userName        = "";
    /**
     * Holds the configured value, which getXMLOutput passes through EgCrypt.decrypt before using
     * it.
     */
    private String password        = "";
    private String portNumber      = "";
    /**
     * Value of the java.protocol.handler.pkgs system property, captured by getXMLOutput for https
     * URLs so that resetHttpProps can put it back.
     */
    private String sysPackage;
    /**
     * Uses a 12-hour clock with an AM/PM marker; the static formatter built from it is shared by
     * all instances and is used only by printOut.
     */
    private static String myDatePattern = "dd/MM/yy hh:mm:ss a";
    private static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);
    private double BYTES_TO_MB = 1.048576E6;
    /**
     * Raw stat lists from the previous poll, keyed by VPN name. getFinalVpnHash subtracts these
     * from the current counters and then replaces the table with a shallow clone of the current
     * raw table. The table stays empty until the first poll that yields data.
     */
    private Hashtable PrevHash = new Hashtable();
    /**
     * In seconds; multiplied by 1000 for the connect timeout, the read timeout and the deadline of
     * the polling loop in getXMLOutput.
     */
    private int timeout        = 60;
    private URL url;
    /**
     * Limits the "no details" info message to one per instance, however many polls return nothing.
     */
    private boolean isFirst    = true;
       
    /**
     * The wildcard vpn-name asks for replication stats of every VPN at once; the reply nests them
     * under rpc-reply, rpc, show, message-vpn, replication and message-vpns, which is the path
     * computeMeasures walks.
     */
    private static final String VPN_REPLICATION_COMMAND = "<rpc><show><message-vpn><vpn-name>*</vpn-name><replication/><stats/></message-vpn></show></rpc>";

	
	public SolaceMsgVpnRepTest(String[] csargs)  {
       super(csargs);
       userName        = getValueForParam("username");
       password        = getValueForParam("password");
       portNumber      = getValueForParam("port"); 
       String httpsOn = getValueForParam("ssl");
       if(httpsOn!=null && (httpsOn.equalsIgnoreCase("true") || httpsOn.equalsIgnoreCase("yes"))){
       	      if (portNumber == null || portNumber.equalsIgnoreCase("none")) {
        		  urlStr = "https://" + targetHost + "/SEMP";
        		  }
        	  else {
        	  	     urlStr = "https://" + targetHost + ":" + portNumber + "/SEMP";
        	  }      
       
       }
       else{
               if (portNumber == null || portNumber.equalsIgnoreCase("none")) {
        		  urlStr = "http://" + targetHost + "/SEMP";
        		  }
        	  else {
        	  	     urlStr = "http://" + targetHost + ":" + portNumber + "/SEMP";
        	  }      
       
       }
       
	}
	
	public void computeMeasures(Hashtable htable){		
	      try{
		      String response=getXMLOutput(urlStr,VPN_REPLICATION_COMMAND);
			  // getXMLOutput returns null on a malformed URL or a poll timeout, and an empty
			  // string after a connection exception; both end this cycle without touching
			  // PrevHash.
			  if(response==null || response.trim().length() == 0){
				  if(isFirst){   
				      logToErrorFile("Info","[SolaceMsgVpnReplTest] No vpn Replication details are available for",targetHost);
				      isFirst=false;
				  }
				  return;
           	  }
		   	  else if(response!=null && response.trim().length() >0 && !(response.contains("schema validation error"))){
		   		  // XML.toJSONObject turns elements into nested objects and repeated sibling
		   		  // elements into arrays. Round-tripping through a string lets the json-simple
		   		  // parser produce the JSONObject type that every helper here expects.
		   		  org.json.JSONObject json       = XML.toJSONObject(response);
		          String responseJson            = json.toString();		       
		          JSONParser parser              = new JSONParser();
		          Object obj                     = null;		        
		          JSONObject jsonObject          = null;
		        
		          if(responseJson!=null && responseJson.trim().length()>0){
		        	 try{
		        		  jsonObject = (JSONObject)parser.parse(responseJson);
		        		  
		        		  //fetching Json Object rpc-reply,rpc,show respetively according to the given structure of json
		        		  JSONObject showJsonObject = getShowJSONObject(jsonObject);
		        		  if(showJsonObject!=null){
		        			  //fetching Json Object message-vpn
		        			  JSONObject msgVpnJsonObject = getJSONObjectFromJSONObject(showJsonObject, "message-vpn");
		        			  
		        			  //fetching Json Object replication
		        			  JSONObject repljsonObject = getJSONObjectFromJSONObject(msgVpnJsonObject, "replication");
			        		 
			        		  //fetching Json Object message-vpns
			        		  JSONObject msgVpnsJsonObject = getJSONObjectFromJSONObject(repljsonObject, "message-vpns");
			        			
			        		  if(msgVpnsJsonObject!=null){
			        			 	Hashtable finalVpnList = new Hashtable();
				        			Hashtable vpnStatsHash = new Hashtable();
					            	
				        			//Logic to process Json file and return HashTable 
					            	vpnStatsHash = getMsgVpnHash(msgVpnsJsonObject);
					            	// Must run after getMsgVpnHash because it both reads and
					            	// replaces PrevHash; a second call in the same poll would
					            	// subtract the current sample from itself.
					            	finalVpnList = getFinalVpnHash(vpnStatsHash);
					            	Enumeration enu = finalVpnList.keys();
					            	
					            	while(enu.hasMoreElements()){
					            		String vpnName = (String)enu.nextElement();
					            		ArrayList developedValueList = (ArrayList)finalVpnList.get(vpnName);
			            	    		printOut("Info ==>"+vpnName+ " MeasureList ==>" +developedValueList);
			            	    		// Adds one measure row per VPN name, with the 34 values in
			            	    		// the order that getStatList defines.
			            	    		addNewMeasure(vpnName,developedValueList);
					            	}
			        		  }
		        		  }
		        	 }
		        	 catch(Exception exp){
		        		// This inner catch covers parsing and measure building; the outer catch
		        		// covers the request and the XML conversion.
		        		exp.printStackTrace();
		        		logToErrorFile("Exception","["+entity+"] Exception occured in computeMeasures() for "+targetHost,exp.toString());   
		        	 }
		           }
		        }
	      }
	      catch(Exception exp){
	    	  exp.printStackTrace();
	    	  logToErrorFile("Exception","["+entity+"] Exception occured in computeMeasures() for "+targetHost,exp.toString());   
	      }
	}
	
	
	//method to compute collected values and store in list named finalVpnHash
	private Hashtable getFinalVpnHash(Hashtable vpnHash){
		// Builds the reported list for each VPN from its raw list and PrevHash. Indices 9 to 12
		// are divided by 60, and indices 15 and 18 to 32 become differences from the previous
		// sample through getDiffValue. All other indices pass through unchanged. When there is no
		// previous sample at all, the difference positions hold -5.0.
		Hashtable finalVpnHash = new Hashtable();
		try{
			// A null or empty input returns an empty table and leaves PrevHash as it was.
			if(vpnHash != null && vpnHash.size()>0){
				
				Enumeration enu = vpnHash.keys();
				while(enu.hasMoreElements()){
				     String msgVpnName = (String) enu.nextElement();
					 ArrayList nonComputedValueList  = (ArrayList)vpnHash.get(msgVpnName);
					
					 // These reads expect 34 entries. A shorter list, as getStatList returns after
					 // its own exception, throws here, and the outer catch returns what was built
					 // so far without updating PrevHash.
					 double configState = ((Double)nonComputedValueList.get(0)).doubleValue();
			         double adminState  = ((Double)nonComputedValueList.get(1)).doubleValue();
			         double transactionReplicationMode = ((Double)nonComputedValueList.get(2)).doubleValue();
			         double rejectMsgWhenSyncIneligible = ((Double)nonComputedValueList.get(3)).doubleValue(); 
			         double retryDelayInSeconds = ((Double)nonComputedValueList.get(4)).doubleValue(); 
			         double localBridgeSsl = ((Double)nonComputedValueList.get(5)).doubleValue(); 
			         double localBridgeCompressed = ((Double)nonComputedValueList.get(6)).doubleValue(); 
			         double localQueueQuota = ((Double)nonComputedValueList.get(7)).doubleValue(); 
			         double destinationMsgRejectedSenderOnDiscard = ((Double)nonComputedValueList.get(8)).doubleValue();
			         double mateFlowCongestedHighTotalSecs = ((Double)nonComputedValueList.get(9)).doubleValue(); 
			         double mateFlowNotCongestedHighTotalSecs = ((Double)nonComputedValueList.get(10)).doubleValue(); 
			         double eligibleHighTotalSecs = ((Double)nonComputedValueList.get(11)).doubleValue(); 
			         double inEligibleHighTotalSecs = ((Double)nonComputedValueList.get(12)).doubleValue(); 
			         double asyncMsgsQueuedToMate = ((Double)nonComputedValueList.get(13)).doubleValue();
		             double promotedMsgsQueuedToMate = ((Double)nonComputedValueList.get(14)).doubleValue();
		             double prunedLocallyConsumedMsgs = ((Double)nonComputedValueList.get(15)).doubleValue();
		             double syncMsgsQueuedToMate = ((Double)nonComputedValueList.get(16)).doubleValue();
			         double syncMsgQueuedMateAsync = ((Double)nonComputedValueList.get(17)).doubleValue();
			         double msgTxToStandby = ((Double)nonComputedValueList.get(18)).doubleValue();
			         double msgRxFromStandby = ((Double)nonComputedValueList.get(19)).doubleValue();
			         double transactionRequestOrig = ((Double)nonComputedValueList.get(20)).doubleValue();
			         double transactionRequestSuccessOrig = ((Double)nonComputedValueList.get(21)).doubleValue();
			         double transactionRequestSuccessCommitOrig = ((Double)nonComputedValueList.get(22)).doubleValue();
			         double transactionRequestSuccessPrepareOrig = ((Double)nonComputedValueList.get(23)).doubleValue();
			         double transactionRequestSuccessRollbackOrig = ((Double)nonComputedValueList.get(24)).doubleValue();
			         double transactionRequestFailOrig = ((Double)nonComputedValueList.get(25)).doubleValue();
			         double transactionRequestFailCommitOrig = ((Double)nonComputedValueList.get(26)).doubleValue();
			         double transactionRequestFailPrepareOrig = ((Double)nonComputedValueList.get(27)).doubleValue();
			         double transactionRequestFailRollbackOrig = ((Double)nonComputedValueList.get(28)).doubleValue();
			         double msgRxFromActive = ((Double)nonComputedValueList.get(29)).doubleValue();
			         double msgAckRx = ((Double)nonComputedValueList.get(30)).doubleValue();
			         double msgOutOfSeqRec = ((Double)nonComputedValueList.get(31)).doubleValue(); 
			         double reconilliation = ((Double)nonComputedValueList.get(32)).doubleValue();
			         double transitionToInEligible = ((Double)nonComputedValueList.get(33)).doubleValue();
			         
			         //high-water-mark durations are converted from seconds to minutes
			         if(mateFlowCongestedHighTotalSecs > 0.0)
			        	mateFlowCongestedHighTotalSecs = mateFlowCongestedHighTotalSecs/60;
			         if(mateFlowNotCongestedHighTotalSecs > 0.0)
			        	 mateFlowNotCongestedHighTotalSecs = mateFlowNotCongestedHighTotalSecs/60;
			         if(eligibleHighTotalSecs > 0.0)
			        	 eligibleHighTotalSecs = eligibleHighTotalSecs/60;
			         if(inEligibleHighTotalSecs >0.0 )
			        	 inEligibleHighTotalSecs   = inEligibleHighTotalSecs/60;
			           
			         // Chooses by whether any previous sample exists at all. When PrevHash has
			         // entries but not this VPN, neither branch adds it, so a VPN first seen after
			         // the first poll is left out of this cycle and appears on the next one.
			         if(PrevHash !=null && PrevHash.size()>0){
			        	
			        	  if(PrevHash.containsKey(msgVpnName)){
			        		  
				        	   // This is the raw list stored by the clone at the end of the
				        	   // previous call, so its indices match the current list.
				        	   ArrayList previousValueList = (ArrayList) PrevHash.get(msgVpnName);
				              
				      		  // Only these 16 positions are treated as cumulative counters; index
				      		  // 19 holds the rec-req-from-standby value that getStatList stores in
				      		  // that slot.
				      		  double prevPrunedLocallyConsumedMsgs = ((Double)previousValueList.get(15)).doubleValue();
				       		  double prevMsgTxToStandby = ((Double)previousValueList.get(18)).doubleValue();
				       		  double prevMsgRxFromStandby = ((Double)previousValueList.get(19)).doubleValue();
				       		  double prevTransactionRequestOrig = ((Double)previousValueList.get(20)).doubleValue();
				       		  double prevTransactionRequestSuccessOrig = ((Double)previousValueList.get(21)).doubleValue();
				       		  double prevTransactionRequestSuccessCommitOrig = ((Double)previousValueList.get(22)).doubleValue();
				       		  double prevTransactionRequestSuccessPrepareOrig = ((Double)previousValueList.get(23)).doubleValue();
				       		  double prevTransactionRequestSuccessRollbackOrig = ((Double)previousValueList.get(24)).doubleValue();
				       		  double prevTransactionRequestFailOrig = ((Double)previousValueList.get(25)).doubleValue();
				       		  double prevTransactionRequestFailCommitOrig = ((Double)previousValueList.get(26)).doubleValue();
				       		  double prevTransactionRequestFailPrepareOrig = ((Double)previousValueList.get(27)).doubleValue();
				       		  double prevTransactionRequestFailRollbackOrig = ((Double)previousValueList.get(28)).doubleValue();
				       		  double prevMsgRxFromActive = ((Double)previousValueList.get(29)).doubleValue();
				       		  double prevMsgAckRx = ((Double)previousValueList.get(30)).doubleValue();
				       		  double prevMsgOutOfSeqRec = ((Double)previousValueList.get(31)).doubleValue(); 
				       		  double prevReconilliation = ((Double)previousValueList.get(32)).doubleValue();
				       	      
				       		  // Example: 1200 now and 1000 before give 200; 900 now after 1000
				       		  // before gives -5.0, and so does any previous value of -5.0.
				       		  prunedLocallyConsumedMsgs = getDiffValue(prunedLocallyConsumedMsgs, prevPrunedLocallyConsumedMsgs);
				       		  msgTxToStandby = getDiffValue(msgTxToStandby, prevMsgTxToStandby);
				       		  msgRxFromStandby = getDiffValue(msgRxFromStandby, prevMsgRxFromStandby);
				       		  transactionRequestOrig = getDiffValue(transactionRequestOrig, prevTransactionRequestOrig);
				       		  transactionRequestSuccessOrig = getDiffValue(transactionRequestSuccessOrig, prevTransactionRequestSuccessOrig);
				       		  transactionRequestSuccessCommitOrig = getDiffValue(transactionRequestSuccessCommitOrig, prevTransactionRequestSuccessCommitOrig);
				       		  transactionRequestSuccessPrepareOrig = getDiffValue(transactionRequestSuccessPrepareOrig, prevTransactionRequestSuccessPrepareOrig);
				       		  transactionRequestSuccessRollbackOrig = getDiffValue(transactionRequestSuccessRollbackOrig, prevTransactionRequestSuccessRollbackOrig);
				       		  transactionRequestFailOrig = getDiffValue(transactionRequestFailOrig, prevTransactionRequestFailOrig);
				       		  transactionRequestFailCommitOrig = getDiffValue(transactionRequestFailCommitOrig, prevTransactionRequestFailCommitOrig);
				       		  transactionRequestFailPrepareOrig = getDiffValue(transactionRequestFailPrepareOrig, prevTransactionRequestFailPrepareOrig);
				       		  transactionRequestFailRollbackOrig = getDiffValue(transactionRequestFailRollbackOrig, prevTransactionRequestFailRollbackOrig);
				       		  msgRxFromActive = getDiffValue(msgRxFromActive, prevMsgRxFromActive);
				       		  msgAckRx = getDiffValue(msgAckRx, prevMsgAckRx);
				       		  msgOutOfSeqRec = getDiffValue(msgOutOfSeqRec, prevMsgOutOfSeqRec); 
				       		  reconilliation = getDiffValue(reconilliation, prevReconilliation);
				       		  
				       		  // Keeps the same 34-position order as getStatList so the measure
				       		  // columns stay aligned.
				       		  ArrayList onlyAdditiveList = new ArrayList();
				       		  onlyAdditiveList.add(new Double(configState));
				       		  onlyAdditiveList.add(new Double(adminState));
				       		  onlyAdditiveList.add(new Double(transactionReplicationMode));
				       		  onlyAdditiveList.add(new Double(rejectMsgWhenSyncIneligible));
				       		  onlyAdditiveList.add(new Double(retryDelayInSeconds));
				       		  onlyAdditiveList.add(new Double(localBridgeSsl));
				       		  onlyAdditiveList.add(new Double(localBridgeCompressed));
				       		  onlyAdditiveList.add(new Double(localQueueQuota));
				       		  onlyAdditiveList.add(new Double(destinationMsgRejectedSenderOnDiscard));
				       		  onlyAdditiveList.add(new Double(mateFlowCongestedHighTotalSecs));
				       		  onlyAdditiveList.add(new Double(mateFlowNotCongestedHighTotalSecs));
				       		  onlyAdditiveList.add(new Double(eligibleHighTotalSecs));
				       		  onlyAdditiveList.add(new Double(inEligibleHighTotalSecs));
				       		  onlyAdditiveList.add(new Double(asyncMsgsQueuedToMate));
				       		  onlyAdditiveList.add(new Double(promotedMsgsQueuedToMate));
				       		  onlyAdditiveList.add(new Double(prunedLocallyConsumedMsgs));
				       		  onlyAdditiveList.add(new Double(syncMsgsQueuedToMate));
				       		  onlyAdditiveList.add(new Double(syncMsgQueuedMateAsync));
				       		  onlyAdditiveList.add(new Double(msgTxToStandby));
				       		  onlyAdditiveList.add(new Double(msgRxFromStandby));
				       		  onlyAdditiveList.add(new Double(transactionRequestOrig));
				       		  onlyAdditiveList.add(new Double(transactionRequestSuccessOrig));
				       		  onlyAdditiveList.add(new Double(transactionRequestSuccessCommitOrig));
				       		  onlyAdditiveList.add(new Double(transactionRequestSuccessPrepareOrig));
				       		  onlyAdditiveList.add(new Double(transactionRequestSuccessRollbackOrig));
				       		  onlyAdditiveList.add(new Double(transactionRequestFailOrig));
				       		  onlyAdditiveList.add(new Double(transactionRequestFailCommitOrig));
				       		  onlyAdditiveList.add(new Double(transactionRequestFailPrepareOrig));
				       		  onlyAdditiveList.add(new Double(transactionRequestFailRollbackOrig));
				       		  onlyAdditiveList.add(new Double(msgRxFromActive));
				       		  onlyAdditiveList.add(new Double(msgAckRx));
				       		  onlyAdditiveList.add(new Double(msgOutOfSeqRec));
				       		  onlyAdditiveList.add(new Double(reconilliation));
				       		  onlyAdditiveList.add(new Double(transitionToInEligible));  
				       		  finalVpnHash.put(msgVpnName,onlyAdditiveList);
				        	  }
         			     }
				         
				    else{
	         					 // First-sample list: no difference can be computed yet, so
	         					 // positions 15 and 18 to 32 carry -5.0, while settings, gauges
	         					 // and minute values are reported as read.
	         					 ArrayList onlyCurrentList = new ArrayList();
	         					 onlyCurrentList.add(new Double(configState));
		         				  onlyCurrentList.add(new Double(adminState));
		         				  onlyCurrentList.add(new Double(transactionReplicationMode));
		         				  onlyCurrentList.add(new Double(rejectMsgWhenSyncIneligible));
		         				  onlyCurrentList.add(new Double(retryDelayInSeconds));
		         				  onlyCurrentList.add(new Double(localBridgeSsl));
		         				  onlyCurrentList.add(new Double(localBridgeCompressed));
		         				  onlyCurrentList.add(new Double(localQueueQuota));
		         				  onlyCurrentList.add(new Double(destinationMsgRejectedSenderOnDiscard));
		         				  onlyCurrentList.add(new Double(mateFlowCongestedHighTotalSecs));
		         				  onlyCurrentList.add(new Double(mateFlowNotCongestedHighTotalSecs));
		         				  onlyCurrentList.add(new Double(eligibleHighTotalSecs));
		         				  onlyCurrentList.add(new Double(inEligibleHighTotalSecs));
		         				  onlyCurrentList.add(new Double(asyncMsgsQueuedToMate));
		         				  onlyCurrentList.add(new Double(promotedMsgsQueuedToMate));
		         				  onlyCurrentList.add(new Double(-5.0));
		         				  onlyCurrentList.add(new Double(syncMsgsQueuedToMate));
		         				  onlyCurrentList.add(new Double(syncMsgQueuedMateAsync));
		         				  onlyCurrentList.add(new Double(-5.0));
		         				  onlyCurrentList.add(new Double(-5.0));
		         				  onlyCurrentList.add(new Double(-5.0));
		         				  onlyCurrentList.add(new Double(-5.0));
		         				  onlyCurrentList.add(new Double(-5.0));
		         				  onlyCurrentList.add(new Double(-5.0));
		         				  onlyCurrentList.add(new Double(-5.0));
		         				  onlyCurrentList.add(new Double(-5.0));
		         				  onlyCurrentList.add(new Double(-5.0));
		         				  onlyCurrentList.add(new Double(-5.0));
		         				  onlyCurrentList.add(new Double(-5.0));
		         				  onlyCurrentList.add(new Double(-5.0));
		         				  onlyCurrentList.add(new Double(-5.0));
		         				  onlyCurrentList.add(new Double(-5.0));
		         				  onlyCurrentList.add(new Double(-5.0));  
		         				  onlyCurrentList.add(new Double(transitionToInEligible)); 
		         				  finalVpnHash.put(msgVpnName,onlyCurrentList);     
             				}
				  }

				   // Stores the raw table, before any seconds-to-minutes conversion, as the next
				   // baseline. Hashtable.clone copies only the table, so the lists are shared with
				   // vpnHash; nothing here modifies them.
				   PrevHash = (Hashtable) vpnHash.clone();                   
		     }
		}
				
		catch(Exception e){
			// On an exception the partly filled table is returned, and PrevHash keeps its older
			// value unless the clone above already ran.
			e.printStackTrace();
		}
		return finalVpnHash;
	}
	
	
	
	
	//method to collect values of given Json file
	private Hashtable getMsgVpnHash(JSONObject masterJsonObject){
		// Collects a raw stat list for each VPN found under message-vpns, keyed by its vpn-name
		// value. XML.toJSONObject gives a single object when the reply has one VPN and an array
		// when it has several, so both shapes are handled. A missing vpn-name gives the key "-",
		// and duplicate names keep the list put last.
		Hashtable vpnHash = new Hashtable();
		try{
			
			// Only an object or an array is handled; a missing key or any other type leaves the
			// table empty.
			Object obj = masterJsonObject.get("message-vpn");
			
            if(obj instanceof JSONObject){
            	JSONObject msgVpnjson = null;
            	msgVpnjson = getJSONObjectFromJSONObject(masterJsonObject,"message-vpn");
            	ArrayList statList = getStatList(msgVpnjson);
            	vpnHash.put(getValueFromJSONObject(msgVpnjson,"vpn-name"),statList);
            }
            
            if(obj instanceof JSONArray){
	    		JSONArray msgVpnArray = null;
	    		msgVpnArray = (JSONArray)masterJsonObject.get("message-vpn");
	    		for(int i=0;i<msgVpnArray.size();i++){
	    			JSONObject msgVpnjson = (JSONObject)msgVpnArray.get(i);
	    			ArrayList statList    = getStatList(msgVpnjson);
	    			vpnHash.put(getValueFromJSONObject(msgVpnjson,"vpn-name"),statList);
	    		}
             }
	    		
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return vpnHash;
	}
	
	
	/**
	 * Reads one VPN's settings and counters from its nested objects and returns them as 34 Doubles
	 * in a fixed order that getFinalVpnHash reads by position. Missing objects or keys give "-",
	 * which becomes -5.0. Word-valued states go through getNumericValue first, so they become 0, 1
	 * or -5.
	 */
	private ArrayList getStatList(JSONObject msgVpnjson){
		ArrayList statList = new ArrayList();
		
		try{
			
			//fetching Json Object.
			JSONObject syncReplication = getJSONObjectFromJSONObject(msgVpnjson, "sync-replication");
			JSONObject localBridge = getJSONObjectFromJSONObject(msgVpnjson, "local-bridge");
			JSONObject queue = getJSONObjectFromJSONObject(msgVpnjson, "queue");
			JSONObject stats = getJSONObjectFromJSONObject(msgVpnjson, "stats");
			JSONObject activeStats = getJSONObjectFromJSONObject(stats, "active-stats");
			JSONObject standbyStats = getJSONObjectFromJSONObject(stats, "standby-stats");
			JSONObject activeSyncReplication = getJSONObjectFromJSONObject(activeStats, "sync-replication");
			JSONObject activeMessageProcessing = getJSONObjectFromJSONObject(activeStats, "message-processing");
			JSONObject activeAckPropagation = getJSONObjectFromJSONObject(activeStats, "ack-propagation");
			JSONObject standbyTransactionReplication = getJSONObjectFromJSONObject(standbyStats, "transaction-replication");
			JSONObject standbyMessageProcessing = getJSONObjectFromJSONObject(standbyStats, "message-processing");
			JSONObject standbyAckPropagation = getJSONObjectFromJSONObject(standbyStats, "ack-propagation");
			JSONObject mateFlowCongestedHighWaterMark = getJSONObjectFromJSONObject(activeSyncReplication, "mate-flow-congested-high-water-mark");
			
			JSONObject mateFlowNotCongestedHighWaterMark = getJSONObjectFromJSONObject(activeSyncReplication, "mate-flow-not-congested-high-water-mark");
			JSONObject eligibleHighWaterMark = getJSONObjectFromJSONObject(activeSyncReplication, "eligible-high-water-mark");
			JSONObject ineligibleHighWaterMark = getJSONObjectFromJSONObject(activeSyncReplication, "ineligible-high-water-mark");
			
			
			//fetching Values from Json Object.
			//fetching from message-vpn
			String configState = getNumericValue(getValueFromJSONObject(msgVpnjson, "config-state"));
			String adminState = getNumericValue(getValueFromJSONObject(msgVpnjson, "admin-state"));
			String transactionReplicationMode = getNumericValue(getValueFromJSONObject(msgVpnjson, "transaction-replication-mode"));
			
			//fetching from sync-replication
			String rejectMsgWhenSyncIneligible = getNumericValue(getValueFromJSONObject(syncReplication, "reject-msg-when-sync-ineligible"));
			
			//fetching from local-bridge
			String retryDelayInSeconds = getValueFromJSONObject(localBridge, "retry-delay-in-seconds");
			String ssl = getNumericValue(getValueFromJSONObject(localBridge, "ssl"));
			String compressed = getNumericValue(getValueFromJSONObject(localBridge, "compressed"));
			
			//fetching from queue
			String quota = getValueFromJSONObject(queue, "quota");
			String rejectMsgToSenderOnDiscard = getNumericValue(getValueFromJSONObject(queue, "reject-msg-to-sender-on-discard"));
			
			//fetching from mate-flow-congested-high-water-mark
			String mateFlowCongestedSecs = getValueFromJSONObject(mateFlowCongestedHighWaterMark, "total-secs");
			
			//fetching from mate-flow-not-congested-high-water-mark
			String mateFlowNotCongestedSecs = getValueFromJSONObject(mateFlowNotCongestedHighWaterMark, "total-secs");
			
			//fetching from eligible-high-water-mark
			String eligibleSecs = getValueFromJSONObject(eligibleHighWaterMark, "total-secs");
			
			//fetching from ineligible-high-water-mark
			String ineligibleSecs = getValueFromJSONObject(ineligibleHighWaterMark, "total-secs");
			
			//fetching from active-stats : message-processing
			String asyncMsgsQueuedToStandby = getValueFromJSONObject(activeMessageProcessing, "async-msgs-queued-to-standby");
			String promotedMsgsQueuedToStandby = getValueFromJSONObject(activeMessageProcessing, "promoted-msgs-queued-to-standby");
			String prunedLocallyConsumedMsgs = getValueFromJSONObject(activeMessageProcessing, "pruned-locally-consumed-msgs");
			String syncMsgsQueuedToStandby = getValueFromJSONObject(activeMessageProcessing, "sync-msgs-queued-to-standby");
			String syncMsgsQueuedToStandbyAsAsync = getValueFromJSONObject(activeMessageProcessing, "sync-msgs-queued-to-standby-as-async");
			
			//fetching from active-stats : ack-propogation
			String msgsTxToStandby = getValueFromJSONObject(activeAckPropagation, "msgs-tx-to-standby");
			// Stored at index 19 of the list, the position getFinalVpnHash handles as a counter.
			String recReqFromStandby = getValueFromJSONObject(activeAckPropagation, "rec-req-from-standby");
			
			//fetching from active-stats : sync-replication
			String transitionsToIneligible = getValueFromJSONObject(activeSyncReplication, "transitions-to-ineligible");
			
			//fetching from standby-stats : transaction-replication
			String transactionRequests = getValueFromJSONObject(standbyTransactionReplication, "transaction-requests");
			String transactionRequestsSuccess = getValueFromJSONObject(standbyTransactionReplication, "transaction-requests-success");
			String transactionRequestsSuccessCommit = getValueFromJSONObject(standbyTransactionReplication, "transaction-requests-success-commit");
			String transactionRequestsSuccessPrepare = getValueFromJSONObject(standbyTransactionReplication, "transaction-requests-success-prepare");
			String transactionRequestsSuccessRollback = getValueFromJSONObject(standbyTransactionReplication, "transaction-requests-success-rollback");
			String transactionRequestsFail = getValueFromJSONObject(standbyTransactionReplication, "transaction-requests-fail");
			String transactionRequestsFailCommit = getValueFromJSONObject(standbyTransactionReplication, "transaction-requests-fail-commit");
			String transactionRequestsFailPrepare = getValueFromJSONObject(standbyTransactionReplication, "transaction-requests-fail-prepare");
			String transactionRequestsFailRollback = getValueFromJSONObject(standbyTransactionReplication, "transaction-requests-fail-rollback");
			
			//fetching from standby-stats : message-processing
			String msgsRxFromActive = getValueFromJSONObject(standbyMessageProcessing, "msgs-rx-from-active");
			
			//fetching from standby-stats : ack-propagation
			String ackPropMsgsRx = getValueFromJSONObject(standbyAckPropagation, "ack-prop-msgs-rx");
			String outOfSeqRx = getValueFromJSONObject(standbyAckPropagation, "out-of-seq-rx");
			String reconReqTx = getValueFromJSONObject(standbyAckPropagation, "recon-req-tx");
			
			
			
			
			//adding values to statList
			statList.add(new Double(getDoubleValue(configState)));
			statList.add(new Double(getDoubleValue(adminState)));
			statList.add(new Double(getDoubleValue(transactionReplicationMode)));
			statList.add(new Double(getDoubleValue(rejectMsgWhenSyncIneligible)));
			statList.add(new Double(getDoubleValue(retryDelayInSeconds)));
			statList.add(new Double(getDoubleValue(ssl)));
			statList.add(new Double(getDoubleValue(compressed)));
			statList.add(new Double(getDoubleValue(quota)));
			statList.add(new Double(getDoubleValue(rejectMsgToSenderOnDiscard)));
			statList.add(new Double(getDoubleValue(mateFlowCongestedSecs)));
			statList.add(new Double(getDoubleValue(mateFlowNotCongestedSecs)));
			statList.add(new Double(getDoubleValue(eligibleSecs)));
			statList.add(new Double(getDoubleValue(ineligibleSecs)));
			statList.add(new Double(getDoubleValue(asyncMsgsQueuedToStandby)));
			statList.add(new Double(getDoubleValue(promotedMsgsQueuedToStandby)));
			statList.add(new Double(getDoubleValue(prunedLocallyConsumedMsgs)));
			statList.add(new Double(getDoubleValue(syncMsgsQueuedToStandby)));
			statList.add(new Double(getDoubleValue(syncMsgsQueuedToStandbyAsAsync)));
			statList.add(new Double(getDoubleValue(msgsTxToStandby)));
			statList.add(new Double(getDoubleValue(recReqFromStandby)));
			statList.add(new Double(getDoubleValue(transactionRequests)));
			statList.add(new Double(getDoubleValue(transactionRequestsSuccess)));
			statList.add(new Double(getDoubleValue(transactionRequestsSuccessCommit)));
			statList.add(new Double(getDoubleValue(transactionRequestsSuccessPrepare)));
			statList.add(new Double(getDoubleValue(transactionRequestsSuccessRollback)));
			statList.add(new Double(getDoubleValue(transactionRequestsFail)));
			statList.add(new Double(getDoubleValue(transactionRequestsFailCommit)));
			statList.add(new Double(getDoubleValue(transactionRequestsFailPrepare)));
			statList.add(new Double(getDoubleValue(transactionRequestsFailRollback)));
			statList.add(new Double(getDoubleValue(msgsRxFromActive)));
			statList.add(new Double(getDoubleValue(ackPropMsgsRx)));
			statList.add(new Double(getDoubleValue(outOfSeqRx)));
			statList.add(new Double(getDoubleValue(reconReqTx)));
			statList.add(new Double(getDoubleValue(transitionsToIneligible)));
			
			printOut("StatList ==>" + statList); 
			
		}catch(Exception exp){
			// After an exception the list holds only the entries added before it.
			exp.printStackTrace();
		}
		
		return statList;
	}
	
	
	//method to fetch value from url
	private String getXMLOutput(String zipurl,String v){
	      
		   // Hands an HTTP connection to zipurl and the request text v to SolaceTestHelper, then
		   // waits up to timeout seconds for its reply text. Returns null on a malformed URL or
		   // when the wait expires, and an empty string on any other exception inside the main
		   // try. Several steps change JVM-wide state: the default cookie handler, possibly the
		   // default Authenticator, and some system properties.
		   String output = "";
		   String encryptedPassword =  password;
		   // This call sits outside every try block here, so an exception from it reaches the
		   // outer catch in computeMeasures.
		   String decryptedPassword = EgCrypt.decrypt(encryptedPassword);
	       
		   try{
	              // For https URLs the handler package property is saved so that resetHttpProps
	              // can restore it.
	              if (zipurl.startsWith("https")) 
	                  sysPackage = (String)System.getProperties().get("java.protocol.handler.pkgs");
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	         }
		       
	        try{
	            this.url = new URL(zipurl);
	            // Installs a JVM-wide cookie manager that accepts all cookies on each call, so
	            // cookies set by one reply are sent with later requests from this JVM.
	            CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
	            CookieHandler.setDefault(cookieManager);
	        }
	        catch (MalformedURLException mue)
	        {
	            mue.printStackTrace();
	            return null;
	        }
	        
	        try{ 
	      		url = new URL(zipurl);
	            HttpURLConnection connection = (HttpURLConnection)url.openConnection(); 
	            // A user name containing a backslash switches to an Authenticator holding the
	            // credentials, plus an explicit Host header. URL.getPort returns -1 when the URL
	            // has no explicit port, and then the header carries the host name alone.
	            if (userName.indexOf("\\")>=0){
	                    URLConnection.setDefaultAllowUserInteraction(true);
	                    ReportAuthenticator repAuth = new ReportAuthenticator();
	                    repAuth.setCredentials(userName,decryptedPassword);
	                    Authenticator.setDefault(repAuth);
	                    String hostName = "";
	                    int port = 0;
	                    hostName = this.url.getHost();
	                    port = this.url.getPort();
	                    if ((port == -1) || (port == 0))
	                        connection.setRequestProperty("Host",hostName);
	                    else
	                        connection.setRequestProperty("Host",hostName+":"+port);
	            }
	            
	            // With the default timeout of 60, both timeouts are 60000 ms.
	            connection.setConnectTimeout(timeout*1000);
	            connection.setReadTimeout(timeout*1000);
	            connection.setRequestProperty("Cache-control", "no-cache");
	            connection.setRequestProperty("Pragma","no-cache");
	            connection.setDoOutput(true);
	            connection.setDoInput(true);
	            connection.setRequestProperty("Content-Type", "text/plain");
	            connection.setRequestMethod("GET");
	            
	            // A user name or password of "none" sends no credentials. When the
	            // http.auth.ntlm.domain property is set, the credentials go into jcifs system
	            // properties; otherwise a Basic Authorization header is added.
	            if(!userName.equals("none") && ! decryptedPassword.equals("none"))
	           {
	    	         String prop = (String)System.getProperties().get("http.auth.ntlm.domain");
	                 if (prop != null){
	                        System.getProperties().put("jcifs.smb.client.username",userName);
	                        System.getProperties().put("jcifs.smb.client.password",decryptedPassword);
	                 }
	                 else{
	                     connection.setRequestProperty("Authorization", encode(userName,decryptedPassword));
	                 }
	            }
	            // The helper receives the connection and the request text and reports back through
	            // its done flag and xmlOutputStr field; this method only polls those.
	            SolaceTestHelper sth = new SolaceTestHelper(connection, v);
	            long lastHeard = 0; 
	     		long sleepTime = 250;
	     		long started =  System.currentTimeMillis();
	     		System.out.println("helper done ==> "+sth.done);
	     		// Checks every 250 ms until the helper is done or timeout*1000 ms have passed
	     		// since started, which is about 240 checks with the default. Because the sleep
	     		// comes before the first check, even a fast reply costs at least 250 ms.
	     		do {
	     			
	     			suspendForPeriod(sleepTime);
	     			if (sth.done) {
	     				return (output = sth.xmlOutputStr );
	     			}
	     		}
	     		while ((System.currentTimeMillis() - started) < timeout * 1000L);
	     		
	     		// On timeout the helper is interrupted and null is returned, which computeMeasures
	     		// treats like an empty reply.
	     		sth.interrupt(); 
	     		Thread.yield();
	    		sth = null;
	     		return null;
	        }catch (Exception me){
	            // output is still the empty string at this point, so callers get "" rather than
	            // null.
	            System.err.println(me);
	            return output;
	        }
	    }
	 
	   
		/**
		 * Sleeps until s milliseconds have passed since the call, sleeping again after an early
		 * wakeup and ignoring interrupts. Each sleep lasts at least 25 ms, so the total can
		 * overshoot slightly. Example: s is 250 and the thread wakes after 240 ms; the remaining
		 * 10 is raised to 25, giving about 265 in all.
		 */
		private void suspendForPeriod(long s) {

			long target =  System.currentTimeMillis() + s;
			long howLong = s;

			while (howLong > 0 ) {
				if (howLong < 25){
					howLong = 25;
				}

				try{
					Thread.sleep(howLong);
				}
				catch(Exception ignoreThis){
				}
				howLong = target - System.currentTimeMillis();
			}
		}
		
		
		 /**
		  * Puts the java.protocol.handler.pkgs value saved by getXMLOutput back into the system
		  * properties, but only for an https urlStr and only when a value was saved; any exception
		  * is ignored.
		  */
		 private void resetHttpProps(){
		        try{
		            if (urlStr.startsWith("https") && sysPackage != null)
		                System.getProperties().put("java.protocol.handler.pkgs",sysPackage);
		        }
		        catch (Exception e){}
		    }
	
		 /**
		  * Builds a Basic Authorization header value from "username:password" encoded by
		  * Base64Coder, removing runs of CR or LF so that the header stays on one line. Example:
		  * user a and password b encode the text "a:b".
		  */
		 private String encode(String username, String password){
		 	    String encode = com.eg.Base64Coder.encodeString(username + ":" + password).replaceAll("(\\r|\\n|\\r\\n)+", "");
	            return "Basic " + encode;
	   }
		 
		 /**
		  * Returns a key's value as trimmed text, or "-" when the object is null, the key is
		  * missing, or the text is blank, "null" or "none". String concatenation turns a missing
		  * key into the text "null", which the check then maps to "-". A nested object comes back
		  * as its JSON text.
		  */
		 protected String getValueFromJSONObject(JSONObject jsonObject,String parameter){
		    	String value = "-";
		    	String localMethodName = "[getValueFromJSONObject] :";
		    	try{
		    		
		    		if(jsonObject == null){
		    			printOut("jsonObject is  null or empty for the parameter :" +parameter);
		    			return value;
		    		}else{
		    			value = ""+jsonObject.get(parameter);
			    		if( ( value == null) || ( value.trim().length() ==0 ) ||  value.equalsIgnoreCase("null") || value.equalsIgnoreCase("none") ){
			    			value = "-";
			    		}else{
			    			value = value.trim();
			    		}
		    		}
		    		
		    	}catch(Exception e){
		    		value = "-";
		    		e.printStackTrace();
		    	}
		    	return value;
		    }
		    
		    /**
		     * Returns the child object stored under parameter, or null. A null parent makes the
		     * get call throw, and the catch leaves jsonObj null; a value that is not a JSONObject,
		     * such as an array, fails the cast and also gives null.
		     */
		    protected JSONObject getJSONObjectFromJSONObject(JSONObject jsonObject,String parameter){
		    	JSONObject jsonObj = null;
		    	try{
		    		if(jsonObject == null)
		    			jsonObj = null;
		    		
		    		jsonObj = ((JSONObject)jsonObject.get(parameter));
		    		
		    	}catch(Exception e){
		    		printOut("Exception in getJSONObjectFromJSONObject method");
		    	}
		    	return jsonObj;
		    }
		 
		    /**
		     * Walks rpc-reply, rpc and show from the root of the parsed reply and returns the show
		     * object, or null when any level is missing.
		     */
		    private JSONObject getShowJSONObject(JSONObject jsonObject){
		    	JSONObject jsonObj = null;
		    	try{
		    		if(jsonObject == null)
		    			jsonObj = null;
		    		//fetching Json Object 
		    		JSONObject rpcReplyJson = getJSONObjectFromJSONObject(jsonObject, "rpc-reply");
		    		
		    		//fetching Json Object.
		        	JSONObject rpcJson = getJSONObjectFromJSONObject(rpcReplyJson, "rpc");
		        	
		        	//fetching Json Object.
		    		JSONObject showJson = getJSONObjectFromJSONObject(rpcJson, "show");
		    		
		    		if(showJson != null)
		    			jsonObj = showJson;
		    		else
		    			jsonObj = null;
		    	}catch(Exception e){
		    		printOut("Exception in getJSONObjectFromJSONObject method");
		    	}
		    	return jsonObj;
		    }
		 
		    
		 
		    /**
		     * Writes a console line prefixed with entity, reportingName and the current time in
		     * the pattern held by mySDF.
		     */
		    public void printOut(String printString) {
	            System.out.println(" >> [ "+entity+" ] : [ "+reportingName+" ] : [ "+mySDF.format(new Date())+" ] : >> "+printString);
	       }

	       /**
	        * Gives the same output as printOut(String), but only when verbose is true.
	        */
	       public void printOut(String printString, boolean verbose) {
	            if (verbose)
	                 System.out.println(" >> [ "+entity+" ] : [ "+reportingName+" ] : [ "+mySDF.format(new Date())+" ] : >> "+printString);
	       }

	       /**
	        * Writes to the error log with an ERROR label and a source of the form "reportingName :
	        * entity".
	        */
	       public void putErrorMessageToLogfile(String errorMessage) {
	            logToErrorFile("ERROR :",reportingName + " : "+entity,errorMessage);
	       }
	    
	       /**
	        * Writes to the same log as putErrorMessageToLogfile, with an INFO label.
	        */
	       public void putInfoMessageToLogfile(String infoMessage) {
	            logToErrorFile("INFO :",reportingName + " : "+entity,infoMessage);
	       }
	       
	       /**
	        * Writes to the same log with a WARNING label.
	        */
	       public void putWarningMessageToLogfile(String warningMessage) {
	            logToErrorFile("WARNING :",reportingName + " : "+entity,warningMessage);
	       }
	    
	       /**
	        * Runs one poll with the command-line arguments. Since PrevHash starts empty, the
	        * result uses the first-sample lists, with -5.0 in every counter position.
	        */
	       public static void main(String[] args){
	    	    SolaceMsgVpnRepTest vpnrep = new SolaceMsgVpnRepTest(args);
	    	    vpnrep.computeMeasures(new Hashtable());
	       }
	       
	       /**
	        * Parses text to a double, returning -5.0 for blank text, "-" or text that does not
	        * parse. A null argument throws at trim and lands in the catch, which also returns -5.0
	        * and writes an error log entry. Example: "42" gives 42.0, "-" gives -5.0, and "abc"
	        * gives -5.0 plus a log entry.
	        */
	       public double getDoubleValue(String value){
        		double double_Val = -5.0;
        		try{
        			value = value.trim();
        			
        			if( ( value == null ) || (value.trim().length() <= 0) || value.equals("-") )
        				return double_Val;
        			 double_Val =  Double.parseDouble(value);
        		}catch(Exception e){
        			double_Val = -5.0;
        			putErrorMessageToLogfile("Exception occured in getDoubleValue()");
        		}
        		return double_Val;
       }
	       
	       /**
	        * Returns how much a counter grew between polls, or -5.0 when the previous value is
	        * negative (the missing marker) or the counter went down. Example: 500 and 420 give 80;
	        * 400 and 420 give -5.0; 500 and -5.0 give -5.0.
	        */
	       public double getDiffValue(double presentVal , double previous_Value){
	      		double val = -5.0;
	      		if( (presentVal >=  previous_Value) &&  previous_Value >= 0.0 ){
	      			val =  presentVal - previous_Value;
	      			if(val < 0.0 )
	      				val = -5.0;
	      		}
	      		return val;
	       }
	       
	       /**
	        * Maps state words to "0" or "1" regardless of case: Standby, Shutdown, Async and No
	        * give "0"; Active, Enabled, Sync and Yes give "1". Null, empty or any other text,
	        * including the "-" that stands for a missing key, gives "-5", which getDoubleValue
	        * turns into -5.0.
	        */
	       public String getNumericValue(String value){
        		String val = "-5";
        		if(value != null && value.length() > 0){
        			value = value.trim();
        		
        			if(  value.equalsIgnoreCase("Standby") || value.equalsIgnoreCase("Shutdown") || value.equalsIgnoreCase("Async") || value.equalsIgnoreCase("No")  )
        				val = "0";
        	
        			if(  value.equalsIgnoreCase("Active") || value.equalsIgnoreCase("Enabled") || value.equalsIgnoreCase("Sync") || value.equalsIgnoreCase("Yes") )
        				val = "1";
        		
        			return val;
        		}
        		return val;
       }
	       
}
