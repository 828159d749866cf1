/*
 * Reports per-client REST POST traffic as twelve measures, each the change since the previous
 * poll. Each pass calls collectMeasures, reads the JSON strings under ClientStatList, and keys
 * each one by a value cut out of the raw text. It reads up to twelve counters from the record's
 * rest-connection-statistics object into clientWithVal. Those current totals are compared with
 * prevHash, the snapshot saved by the last pass that produced any client values: clients found
 * there get differences, with byte counters scaled to megabytes, and when the snapshot is empty
 * every client gets a placeholder list. The snapshot is replaced only after the comparison, so the
 * diff-then-clone order must be kept.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONObject;

public class SolRestClntStTest extends SolaceSystemClientStatsBase {

   /**
    * Cleared on the first poll that finds no client data, so the Info line is written once per
    * instance.
    */
   private boolean isFirst = true;
   /**
    * Bytes per megabyte, 1024 times 1024; the byte deltas are divided by it.
    */
   private static double BYTE_TO_MB = 1048576.0;
   /**
    * Per-client totals from the previous pass, keyed like clientWithVal with twelve Doubles per
    * list; it starts empty, so the first pass reports placeholders.
    */
   private Hashtable prevHash       = new Hashtable() ;
   /**
    * Data name passed to getData for the raw client statistics JSON strings.
    */
   private static String clientStatList = "ClientStatList";
   
   public SolRestClntStTest(String[] args) {
      super(args);
      // Twelve matches both the counter list and the placeholder list length.
      setMeasureCount(12);
      isNewDynamicInfoTest  = true;
   }

   @SuppressWarnings("unchecked")
   public void computeMeasures(Hashtable info) {
      try {
         String  tmp           ;
         collectMeasures();
         
         ArrayList clientDataList = getData(clientStatList);
         Hashtable clientStatHash = new Hashtable();
	 // An empty poll returns before prevHash is touched, so the next pass still diffs against the
	 // older snapshot.
	 if (clientDataList == null || clientDataList.size() == 0) {
               if(isFirst) {
                  logToErrorFile("Info",(entity +" No client relevant measures available"), targetHost);
                  isFirst = false;
               }
               return;
         }
         // Records that are null or only whitespace are skipped before any key is cut out.
         int maxCount = clientDataList.size();
         for(int i=0; i<maxCount; i++) {
            tmp = ((String) clientDataList.get(i)) ;
            if(tmp != null && tmp.trim().length() > 0) {
	       // the key is the raw text between the "Connection" value and the "average-egress-rate-per-minute" field
	       String clientName  = tmp.substring(tmp.indexOf("Connection")+(13), tmp.indexOf("average-egress-rate-per-minute")-3);
	       // Either branch leaves one fresh list under clientName, so the last record seen for a
	       // key is the one used.
	       if(clientStatHash!= null && clientStatHash.containsKey(clientName)){   
                       clientStatHash.remove(clientName);
                       ArrayList clientList = new ArrayList();
		       clientList.add(tmp);
		       clientStatHash.put(clientName,clientList);
	       }else{
		       ArrayList clientList = new ArrayList();
                       clientList.add(tmp);
		       clientStatHash.put(clientName,clientList);
	       }
	     }
	    }
	    // Prints the whole key-to-record table to standard output on every pass.
	    System.out.println("["+entity+"] Client Hash ==>"+clientStatHash);
            // Holds this pass's current totals, twelve Doubles per client key, built before any
            // comparison is made.
            Hashtable clientWithVal = new Hashtable();	    
            if(clientStatHash != null && clientStatHash.size() > 0){
	       Enumeration queueEnum  = clientStatHash.keys()  ;
	      while(queueEnum.hasMoreElements()){
	           // Hashtable key order is unspecified, so clients are processed in no fixed
	           // sequence.
	           String targetObjKey = (String) queueEnum.nextElement() ;
                   ArrayList clientArr = (ArrayList) clientStatHash.get(targetObjKey); 
                   String restPostReqBytesRcv=""; 
                   String restPostReqBytesSent="";
                   String restPostReqMsgRcv="";
                   String restPostReqMsgSent="";
                   String restPostResBytesRcv="";
                   String restPostResBytesSent="";
                   String restPostResMsgRcv="";
                   String restPostResMsgSent="";
                   String restPostErrResRcv="";
                   String restPostErrResSent="";
                   String restPostSuccResRcv="";
                   String restPostSuccResSent="";
                   // Blank stored entries are skipped and get no totals this pass, so they are
                   // also absent from the next snapshot.
                   if(clientArr != null && clientArr.get(0)!= null && ((String) clientArr.get(0)).trim().length() > 0){
                              JSONObject tmpJSONObject  = new JSONObject((String) clientArr.get(0)) ;
                            // Each counter is read only if present; a missing field, or a missing
                            // rest-connection-statistics object, leaves its string empty for
                            // getDoubleValue.
                            if(tmpJSONObject.has("rest-connection-statistics")){
		                 JSONObject restConnStst = getObjectFromJSONObject(tmpJSONObject,"rest-connection-statistics") ;
                                 if(restConnStst.has("http-post-request-bytes-received")){      
				         // Unlike the other tests, these values are not trimmed before conversion.
				         restPostReqBytesRcv = getValueFromJSONObject(restConnStst,"http-post-request-bytes-received") ;			 
                                 }if(restConnStst.has("http-post-request-bytes-sent")){
				         restPostReqBytesSent = getValueFromJSONObject(restConnStst,"http-post-request-bytes-sent") ; 
                                 }if(restConnStst.has("http-post-request-messages-received")){
                                         restPostReqMsgRcv = getValueFromJSONObject(restConnStst,"http-post-request-messages-received") ;
                                 }if(restConnStst.has("http-post-request-messages-sent")){
                                         restPostReqMsgSent = getValueFromJSONObject(restConnStst,"http-post-request-messages-sent") ;
                                 }if(restConnStst.has("http-post-response-bytes-received")){
                                         restPostResBytesRcv = getValueFromJSONObject(restConnStst,"http-post-response-bytes-received") ;
                                 }if(restConnStst.has("http-post-response-bytes-sent")){
                                         restPostResBytesSent = getValueFromJSONObject(restConnStst,"http-post-response-bytes-sent") ;
                                 }if(restConnStst.has("http-post-response-messages-received")){
                                         restPostResMsgRcv = getValueFromJSONObject(restConnStst,"http-post-response-messages-received") ;

                                 }if(restConnStst.has("http-post-response-messages-sent")){
                                         restPostResMsgSent = getValueFromJSONObject(restConnStst,"http-post-response-messages-sent") ;
                                 }if(restConnStst.has("http-post-response-messages-client-server-error-received")){
                                         restPostErrResRcv = getValueFromJSONObject(restConnStst,"http-post-response-messages-client-server-error-received") ;
                                 }if(restConnStst.has("http-post-response-messages-client-server-error-sent")){
                                         restPostErrResSent = getValueFromJSONObject(restConnStst,"http-post-response-messages-client-server-error-sent") ;

                                 }if(restConnStst.has("http-post-response-messages-successful-received")){
                                         restPostSuccResRcv = getValueFromJSONObject(restConnStst,"http-post-response-messages-successful-received") ;
                                 }if(restConnStst.has("http-post-response-messages-successful-sent")){
                                         restPostSuccResSent = getValueFromJSONObject(restConnStst,"http-post-response-messages-successful-sent") ;
                   		     }	 
 
                            }
                        // Every client with a non-blank record gets a list here, even when none of
                        // the counters were present.
                        double restPostReqBytesRcv_i    = getDoubleValue(restPostReqBytesRcv);
                        double restPostReqBytesSent_i   = getDoubleValue(restPostReqBytesSent);
                        double restPostReqMsgRcv_i      = getDoubleValue(restPostReqMsgRcv);
                        double restPostReqMsgSent_i     = getDoubleValue(restPostReqMsgSent);
                        double restPostResBytesRcv_i    = getDoubleValue(restPostResBytesRcv);
                        double restPostResBytesSent_i   = getDoubleValue(restPostResBytesSent);
                        double restPostResMsgRcv_i      = getDoubleValue(restPostResMsgRcv);
                        double restPostResMsgSent_i     = getDoubleValue(restPostResMsgSent);
                        double restPostErrResRcv_i      = getDoubleValue(restPostErrResRcv);
                        double restPostErrResSent_i     = getDoubleValue(restPostErrResSent);
                        double restPostSuccResRcv_i     = getDoubleValue(restPostSuccResRcv);
                        double restPostSuccResSent_i    = getDoubleValue(restPostSuccResSent);

                           // List order fixes the index used in the delta step: 0-1 request bytes,
                           // 2-3 request messages, 4-5 response bytes, 6-7 response messages, 8-9
                           // error responses, 10-11 successful responses, each pair received then
                           // sent.
                           ArrayList valList = new ArrayList();
                           valList.add(new Double(restPostReqBytesRcv_i));
                           valList.add(new Double(restPostReqBytesSent_i));
                           valList.add(new Double(restPostReqMsgRcv_i));
                           valList.add(new Double(restPostReqMsgSent_i));
                           valList.add(new Double(restPostResBytesRcv_i));
                           valList.add(new Double(restPostResBytesSent_i));
                           valList.add(new Double(restPostResMsgRcv_i));
                           valList.add(new Double(restPostResMsgSent_i));
                           valList.add(new Double(restPostErrResRcv_i));
                           valList.add(new Double(restPostErrResSent_i));
                           valList.add(new Double(restPostSuccResRcv_i));
                           valList.add(new Double(restPostSuccResSent_i));
                           System.out.println(entity+" valList ==>"+valList) ;
                        // Stored rather than reported; reporting waits until the totals are
                        // compared with prevHash.
                        clientWithVal.put(targetObjKey,valList);
                      }
                    }
                    if(clientWithVal != null && clientWithVal.size() > 0){
			    Enumeration clientEnum  = clientWithVal.keys()  ;
			     // The keys here are exactly the clients with non-blank records this pass.
			     while(clientEnum.hasMoreElements()){
				   String clientKey = (String) clientEnum.nextElement() ;
				   ArrayList tempArtList = (ArrayList) clientWithVal.get(clientKey); 
				   // counters are reported as the difference from the previous poll
				   if(prevHash != null && prevHash.size() > 0){ 
					   // A key found in the snapshot has both lists read by the same index,
					   // current first and previous second, so the two lists must keep the same
					   // order.
					   if(prevHash.containsKey(clientKey)){ 
						   ArrayList prevArtList = (ArrayList) prevHash.get(clientKey);
                                                   // The casts rely on twelve Doubles in each list,
                                                   // which both lists hold because both come from the
                                                   // same build step above.
                                                   double TotalRestPostReqBytesRcv_i     = (Double) tempArtList.get(0);
                                                   double TotalRestPostReqBytesSent_i    = (Double) tempArtList.get(1);
                                                   double TotalRestPostReqMsgRcv_i       = (Double) tempArtList.get(2);
                                                   double TotalRestPostReqMsgSent_i      = (Double) tempArtList.get(3);
                                                   double TotalRestPostResBytesRcv_i     = (Double) tempArtList.get(4);
                                                   double TotalRestPostResBytesSent_i    = (Double) tempArtList.get(5);
                                                   double TotalRestPostResMsgRcv_i       = (Double) tempArtList.get(6);
                                                   double TotalRestPostResMsgSent_i      = (Double) tempArtList.get(7);
                                                   double TotalRestPostErrResRcv_i       = (Double) tempArtList.get(8);
                                                   double TotalRestPostErrResSent_i      = (Double) tempArtList.get(9);
                                                   double TotalRestPostSuccResRcv_i      = (Double) tempArtList.get(10);
                                                   double TotalRestPostSuccResSent_i     = (Double) tempArtList.get(11);
                                                   double PrevTotalRestPostReqBytesRcv_i     = (Double) prevArtList.get(0);
						   double PrevTotalRestPostReqBytesSent_i    = (Double) prevArtList.get(1);
                                                   double PrevTotalRestPostReqMsgRcv_i       = (Double) prevArtList.get(2);
                                                   double PrevTotalRestPostReqMsgSent_i      = (Double) prevArtList.get(3);
                                                   double PrevTotalRestPostResBytesRcv_i     = (Double) prevArtList.get(4);
                                                   double PrevTotalRestPostResBytesSent_i    = (Double) prevArtList.get(5);
                                                   double PrevTotalRestPostResMsgRcv_i       = (Double) prevArtList.get(6);
                                                   double PrevTotalRestPostResMsgSent_i      = (Double) prevArtList.get(7);
                                                   double PrevTotalRestPostErrResRcv_i       = (Double) prevArtList.get(8);
                                                   double PrevTotalRestPostErrResSent_i      = (Double) prevArtList.get(9);
                                                   double PrevTotalRestPostSuccResRcv_i      = (Double) prevArtList.get(10);
                                                   double PrevTotalRestPostSuccResSent_i     = (Double) prevArtList.get(11);
                                                   // getDiffValue receives the current total first and
                                                   // the previous one second for each of the twelve
                                                   // counters.
                                                   double diffRestPostReqBytesRcv     = getDiffValue(TotalRestPostReqBytesRcv_i,PrevTotalRestPostReqBytesRcv_i);
						   double diffRestPostReqBytesSent         = getDiffValue(TotalRestPostReqBytesSent_i,PrevTotalRestPostReqBytesSent_i);
                                                   double diffRestPostReqMsgRcv         = getDiffValue(TotalRestPostReqMsgRcv_i,PrevTotalRestPostReqMsgRcv_i);
						   double diffRestPostReqMsgSent        = getDiffValue(TotalRestPostReqMsgSent_i,PrevTotalRestPostReqMsgSent_i);
                                                   double diffRestPostResBytesRcv         = getDiffValue(TotalRestPostResBytesRcv_i,PrevTotalRestPostResBytesRcv_i);
						   double diffRestPostResBytesSent        = getDiffValue(TotalRestPostResBytesSent_i,PrevTotalRestPostResBytesSent_i);
                                                   double diffRestPostResMsgRcv         = getDiffValue(TotalRestPostResMsgRcv_i,PrevTotalRestPostResMsgRcv_i);
						   double diffRestPostResMsgSent        = getDiffValue(TotalRestPostResMsgSent_i,PrevTotalRestPostResMsgSent_i);
                                                   double diffRestPostErrResRcv         = getDiffValue(TotalRestPostErrResRcv_i,PrevTotalRestPostErrResRcv_i);
						   double diffRestPostErrResSent        = getDiffValue(TotalRestPostErrResSent_i,PrevTotalRestPostErrResSent_i);
                                                   double diffRestPostSuccResRcv         = getDiffValue(TotalRestPostSuccResRcv_i,PrevTotalRestPostSuccResRcv_i);
						   double diffRestPostSuccResSent         = getDiffValue(TotalRestPostSuccResSent_i,PrevTotalRestPostSuccResSent_i);
		         
						   // Only the four byte counters are scaled, and only when positive: a
						   // delta of 3145728 bytes becomes 3.0, while message and response counts
						   // stay as raw differences.
						   if(diffRestPostReqBytesRcv > 0){
                                                       diffRestPostReqBytesRcv = diffRestPostReqBytesRcv/BYTE_TO_MB ;
						   }if(diffRestPostReqBytesSent > 0){
                                                       diffRestPostReqBytesSent = diffRestPostReqBytesSent/BYTE_TO_MB ;
                                                   }
                                                   if(diffRestPostResBytesRcv > 0){
                                                       diffRestPostResBytesRcv = diffRestPostResBytesRcv/BYTE_TO_MB ;
                                                   }if(diffRestPostResBytesSent > 0){
                                                       diffRestPostResBytesSent = diffRestPostResBytesSent/BYTE_TO_MB ;
                                                   }	
         
						 // Same index order as the totals list, so measure positions line up with
						 // the twelve set in the constructor.
						 ArrayList valList1 = new ArrayList();
                                                 valList1.add(new Double(diffRestPostReqBytesRcv));
                                                 valList1.add(new Double(diffRestPostReqBytesSent));
                                                 valList1.add(new Double(diffRestPostReqMsgRcv));
                                                 valList1.add(new Double(diffRestPostReqMsgSent));
                                                 valList1.add(new Double(diffRestPostResBytesRcv));
                                                 valList1.add(new Double(diffRestPostResBytesSent));
                                                 valList1.add(new Double(diffRestPostResMsgRcv));
                                                 valList1.add(new Double(diffRestPostResMsgSent));
                                                 valList1.add(new Double(diffRestPostErrResRcv));
                                                 valList1.add(new Double(diffRestPostErrResSent));
                                                 valList1.add(new Double(diffRestPostSuccResRcv));
                                                 valList1.add(new Double(diffRestPostSuccResSent));
                                                 System.out.println(entity+"Info ==>"+clientKey+" MeasureList1 ==>"+valList1) ;
                                                 // Reports the deltas under the key cut from the
                                                 // record text.
                                                 addNewMeasure(clientKey,valList1) ;
						   continue ;  
				           } else{ 
						   // clients missing from the previous poll report nothing this time
						   continue ;
                                          }
                              }else{
                                         // Taken when the snapshot is empty, as on the first pass:
                                         // each client gets twelve -5 values instead of deltas,
                                         // because there is nothing to compare with.
                                         ArrayList valList = new ArrayList() ;
					 for(int yu = 0;yu<12;yu++){
                                               valList.add(new Double(-5)) ;
					 }
                                         System.out.println(entity+"Info ==>"+clientKey+" MeasureList2 ==>"+valList) ;
					 addNewMeasure(clientKey,valList) ;
                         }
                       }	 
                        // Replaces the snapshot only after every key has been compared; doing it
                        // earlier would diff clients against their own totals. Clients absent from
                        // this pass drop out, and clients skipped for lacking a previous entry are
                        // now in the snapshot and get deltas next pass.
                        prevHash = (Hashtable) clientWithVal.clone() ;
	             }    
	    }
       } catch(Exception e) {
            // An exception skips the snapshot update, so the next pass compares against the last
            // saved totals.
            e.printStackTrace() ;
        }
     }
  
   public static void main(String[] args) {
      // A single pass from main always starts with prevHash empty, so any client it sees gets the
      // placeholder list.
      new SolRestClntStTest(args).computeMeasures(new Hashtable())  ;
   }
}
