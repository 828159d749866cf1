/*
 * Turns per-queue status records into seven numeric measures per queue. Each poll calls
 * collectMeasures, pulls the JSON strings stored under QueueStatList, and indexes them by a
 * host~vpn^queue key built from the Connection, info.message-vpn and name fields. For each key it
 * reads seven fields from the record's info object and maps the two config status strings to
 * numeric codes. It then converts everything to doubles and passes the list to addNewMeasure. A
 * once-per-instance Info log covers the no-data case, and any exception ends the pass after
 * printing its stack trace.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONObject;

public class SolQueueStatTest extends SolaceSysQueueStatsBase {

   /**
    * Set to false after the first empty poll so the no-data Info line is logged only once per
    * instance.
    */
   private boolean isFirst = true;
   /**
    * Data name passed to getData for the raw queue status JSON strings.
    */
   private static String queueList = "QueueStatList";
   public SolQueueStatTest(String[] args) {
      super(args);
      // Seven matches the number of values added to each measure list below.
      setMeasureCount(7);
      isNewDynamicInfoTest  = true;
   }

   @SuppressWarnings("unchecked")
public void computeMeasures(Hashtable info) {
      try {
         String  tmp           ;
         collectMeasures();
         
         ArrayList queueDataList = getData(queueList);
         Hashtable QueueHashData = new Hashtable();
	 // Null or empty data ends the pass before any key is built.
	 if (queueDataList == null || queueDataList.size() == 0) {
               if(isFirst) {
                  logToErrorFile("Info",(entity +" No Queue stats relevant measures available"), targetHost);
                  isFirst = false;
               }
               return;
         }
            
         int maxCount = queueDataList.size();
         for(int i=0; i<maxCount; i++) {
            tmp = ((String) queueDataList.get(i)) ;
            // Each non-blank entry must be a JSON object; a parse failure is caught below and
            // abandons the rest of the pass.
            if(tmp != null && tmp.trim().length() > 0) {
               JSONObject tmpJSONObject       = new JSONObject(tmp)  ;
               String hostName                = getValueFromJSONObject(tmpJSONObject,"Connection") ;
               JSONObject infoObject          = getObjectFromJSONObject(tmpJSONObject,"info");
	       String vpnName                 = getValueFromJSONObject(infoObject,"message-vpn") ;
               String queueName               = getValueFromJSONObject(tmpJSONObject,"name") ;
               // Connection h1, vpn v1 and queue q1 give h1~v1^q1, the object key later used for
               // addNewMeasure.
               String queueKey                = hostName+"~"+vpnName+"^"+queueName;
               // Both branches leave a new single-string list under queueKey, so a later record
               // with the same key replaces an earlier one.
               if(QueueHashData!= null && QueueHashData.containsKey(hostName)){   
                       QueueHashData.remove(queueKey);
                            ArrayList hostLevel = new ArrayList();
			    hostLevel.add(tmp);
                            QueueHashData.put(queueKey,hostLevel);
	       }else{
		       ArrayList hostLevel = new ArrayList();
                            hostLevel.add(tmp);
			    QueueHashData.put(queueKey,hostLevel);
	       }
            }   		    
         }
         // Keys are visited in Hashtable order, which is unspecified, so queues are reported in no
         // set sequence.
         if(QueueHashData != null && QueueHashData.size() > 0){
	     Enumeration queueKeyEnum  = QueueHashData.keys()  ;
	      while(queueKeyEnum.hasMoreElements()){
	           String targetObjKey = (String) queueKeyEnum.nextElement() ;
                   ArrayList queueArr = (ArrayList) QueueHashData.get(targetObjKey); 
                    
                   String egressStatus="";
                   String ingressStatus="";
                   String highWaterMark="";
                   String messagesSpooled="";
                   String topicSubCount="";
                   String spoolUsage="";
                   String bindCount="";
                   
		   // Only the one stored string is parsed; a blank entry yields no measure for that key.
		   if(queueArr != null && queueArr.get(0)!= null && ((String) queueArr.get(0)).trim().length() > 0){
			   JSONObject tmpJSONObject  = new JSONObject((String) queueArr.get(0)) ;
			   JSONObject infoJson = getObjectFromJSONObject(tmpJSONObject,"info");
                              // Every field is trimmed after reading, so surrounding whitespace
                              // does not affect the Up comparison or the numeric conversion.
                              egressStatus = getValueFromJSONObject(infoJson,"egress-config-status").trim() ;
                              ingressStatus = getValueFromJSONObject(infoJson,"ingress-config-status").trim() ;
                              highWaterMark = getValueFromJSONObject(infoJson,"high-water-mark-in-mb").trim() ;
			      messagesSpooled = getValueFromJSONObject(infoJson,"num-messages-spooled").trim() ;
		              topicSubCount = getValueFromJSONObject(infoJson,"topic-subscription-count").trim() ;
		              spoolUsage = getValueFromJSONObject(infoJson,"current-spool-usage-in-mb").trim() ;
		              bindCount = getValueFromJSONObject(infoJson,"bind-count").trim();
                 
                              // 1 = Up, 0 = any other status, 2 = status missing
                              String egressStatus_str   ="2";
		              String ingressStatus_str  ="2";
                              // The comparison is exact and case-sensitive: Up gives 1, while any
                              // other non-empty text, such as Down or up, gives 0.
                              if(egressStatus != null && egressStatus.length() > 0){
                                      if(egressStatus.equals("Up")){
				          egressStatus_str  = "1";
				      }else{
					  egressStatus_str  = "0"; 
				      }
		              }
                              if(ingressStatus != null && ingressStatus.length() > 0){
                                      if(ingressStatus.equals("Up")){
				          ingressStatus_str = "1";
				      }else{
				          ingressStatus_str = "0";
				      }
		              }
                              
                              double egressStatus_j            = getDoubleValue(egressStatus_str);
		              double ingressStatus_j           = getDoubleValue(ingressStatus_str);
                              // The megabyte and count fields are passed on as read, with no
                              // scaling, unlike the byte rates in the rate test.
                              double highWaterMark_j           = getDoubleValue(highWaterMark);
		              double messagesSpooled_j         = getDoubleValue(messagesSpooled);
		              double topicSubCount_j           = getDoubleValue(topicSubCount);
		              double spoolUsage_j              = getDoubleValue(spoolUsage);
                              double bindCount_j               = getDoubleValue(bindCount);
                              // Fixed value order: egress status, ingress status, high-water mark,
                              // messages spooled, topic subscriptions, spool usage, bind count.
                              ArrayList valList1 = new ArrayList();
			      valList1.add(new Double(egressStatus_j));
			      valList1.add(new Double(ingressStatus_j));
			      valList1.add(new Double(highWaterMark_j));
			      valList1.add(new Double(messagesSpooled_j));
			      valList1.add(new Double(topicSubCount_j));
			      valList1.add(new Double(spoolUsage_j));
                              valList1.add(new Double(bindCount_j));
                              System.out.println(entity+"Info ==>"+targetObjKey+" MeasureList ==>"+valList1) ;
			      addNewMeasure(targetObjKey,valList1);	   
	       }    
	  }
         } 
	} catch(Exception e) {
            // Errors are printed, not rethrown, so the caller sees a normal return even when the
            // pass stopped early.
            e.printStackTrace() ;
	}
    }
   

    public static void main(String[] args) {
      // Runs a single pass with the given arguments and an empty info table.
      new SolQueueStatTest(args).computeMeasures(new Hashtable())  ;
   }
}
