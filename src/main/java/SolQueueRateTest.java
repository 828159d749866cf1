/*
 * Turns per-queue rate records into four numeric measures per queue. Each poll calls
 * collectMeasures, pulls the JSON strings stored under QueueRateList, and indexes them by a
 * host~vpn^queue key built from the Connection, info.message-vpn and name fields. It then walks
 * every key and reads each entry of the record's rates array. It converts the four current rate
 * fields to doubles, scales the byte rates to kilobytes, and hands the list to addNewMeasure under
 * that key. The isFirst flag limits the no-data message to one per instance, and any exception
 * ends the pass after printing its stack trace.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class SolQueueRateTest extends SolaceMsgVPNQueueRateBase {

   /**
    * Cleared the first time a poll finds no rate data, so later empty polls return without logging
    * again.
    */
   private boolean isFirst = true;
   /**
    * Data name handed to getData to fetch the raw per-queue rate JSON strings.
    */
   private static String queueRate = "QueueRateList";
   /**
    * The measure count of 4 matches the four values in each list passed to addNewMeasure.
    */
   public SolQueueRateTest(String[] args) {
      super(args);
      setMeasureCount(4);
      isNewDynamicInfoTest  = true;
   }

   @SuppressWarnings("unchecked")
public void computeMeasures(Hashtable info) {
      try {
         String  tmp           ;
         collectMeasures();
         ArrayList rateDataList = getData(queueRate);
         Hashtable queueRateHash = new Hashtable();
            // A null or empty list ends the pass with no measures; only the first such pass writes
            // an Info line to the error file.
            if (rateDataList == null || rateDataList.size() == 0) {
               if(isFirst) {
                  logToErrorFile("Info",(entity +" No queue rate relevant measures available"), targetHost);
                  isFirst = false;
               }
               return;
            }
            
         int maxCount = rateDataList.size();
         // Null or blank entries are skipped; each remaining entry must parse as a JSON object, or
         // the catch below ends the whole pass.
         for(int i=0; i<maxCount; i++) {
            tmp = ((String) rateDataList.get(i)) ;
            if(tmp != null && tmp.trim().length() > 0) {
               JSONObject tmpJSONObject = new JSONObject(tmp)  ;
               String hostName	= getValueFromJSONObject(tmpJSONObject,"Connection") ;
	       JSONObject infoObject     = getObjectFromJSONObject(tmpJSONObject,"info");
	       String vpnName            = getValueFromJSONObject(infoObject,"message-vpn") ;
               String queueName          = getValueFromJSONObject(tmpJSONObject,"name") ;
               // For example Connection h1, vpn v1 and queue q1 give the key h1~v1^q1, which is
               // also the object key the measures are filed under.
               String queueRateKey       = hostName+"~"+vpnName+"^"+queueName;
	       // Both branches store a fresh one-element list under queueRateKey, so when several
	       // records share a key the last one in the list wins.
	       if(queueRateHash!= null && queueRateHash.containsKey(hostName)){   
                       queueRateHash.remove(queueRateKey);
                            ArrayList hostLevel = new ArrayList();
			    hostLevel.add(tmp);
			    queueRateHash.put(queueRateKey,hostLevel);
	       }else{
		       ArrayList hostLevel = new ArrayList();
                            hostLevel.add(tmp);
			    queueRateHash.put(queueRateKey,hostLevel);
	       }
	      }   		    
         }
          
         // Hashtable keys come back in no fixed order, so measures for different queues are added
         // in no set sequence.
         if(queueRateHash != null && queueRateHash.size() > 0){
	     Enumeration queueRateKeyEnum  = queueRateHash.keys()  ;
	      while(queueRateKeyEnum.hasMoreElements()){
	           String targetObjKey = (String) queueRateKeyEnum.nextElement() ;
                   ArrayList qeueRateArr = (ArrayList) queueRateHash.get(targetObjKey); 
	     
	           String currentEgressRate="";
                   String currentEgressByteRate="";
                   String currentIngressRate="";
                   String currentIngressByteRate=""; 	                  
                   // Only the single stored string is parsed; a blank one yields no measure for
                   // that key.
                   if(qeueRateArr != null && qeueRateArr.get(0)!= null && ((String) qeueRateArr.get(0)).trim().length() > 0){
		       JSONObject tmpJSONObject  = new JSONObject((String) qeueRateArr.get(0)) ;
		       JSONArray ratearray = getArrayFromJSONObject(tmpJSONObject,"rates");
		       int sizearray = ratearray.length();
		       // one measure per entry of the rates array
		       for(int jj = 0;jj<sizearray;jj++){
		       JSONObject arrayobj = ratearray.getJSONObject(jj);
		       JSONObject infoObj = getObjectFromJSONObject(arrayobj,"qendpt-data-rates");
		              currentEgressByteRate = getValueFromJSONObject(infoObj,"current-egress-byte-rate-per-second").trim() ;
                              currentEgressRate = getValueFromJSONObject(infoObj,"current-egress-rate-per-second").trim() ;
                              currentIngressByteRate = getValueFromJSONObject(infoObj,"current-ingress-byte-rate-per-second").trim() ;
                              currentIngressRate = getValueFromJSONObject(infoObj,"current-ingress-rate-per-second").trim() ;
		              double currentEgressByteRate_i    = getDoubleValue(currentEgressByteRate);
                              double currentEgressRate_i        = getDoubleValue(currentEgressRate);
		              double currentIngressByteRate_i   = getDoubleValue(currentIngressByteRate);
		              double currentIngressRate_i       = getDoubleValue(currentIngressRate);	  
                              // Positive byte rates are divided by 1024, so 2048 bytes per second
                              // becomes 2.0; zero or negative values pass through unscaled, and
                              // message rates are never scaled.
                              if(currentEgressByteRate_i > 0){
                                  currentEgressByteRate_i = currentEgressByteRate_i/1024 ;
                              }
                              if(currentIngressByteRate_i > 0){
                                  currentIngressByteRate_i = currentIngressByteRate_i/1024 ;
                              }
                              // Values are added in a fixed order: egress bytes, egress messages,
                              // ingress bytes, ingress messages.
                              ArrayList valList1 = new ArrayList();
                              valList1.add(new Double(currentEgressByteRate_i));
                              valList1.add(new Double(currentEgressRate_i));
                              valList1.add(new Double(currentIngressByteRate_i));
		              valList1.add(new Double(currentIngressRate_i));
                              System.out.println(entity+"Info ==>"+targetObjKey+" MeasureList ==>"+valList1) ;
                              addNewMeasure(targetObjKey,valList1);
		       }		      
                    }
	       }	      
	  }
         } catch(Exception e) {
            // Any failure, such as malformed JSON, stops the remaining keys of this pass without
            // rethrowing.
            e.printStackTrace() ;
	    }
      }
   

   public static void main(String[] args) {
      // Runs one pass with the command-line arguments and an empty info table.
      new SolQueueRateTest(args).computeMeasures(new Hashtable())  ;
   }
}
