/*
 * Reports redundancy link health as three numeric measures per key. Each poll calls
 * collectMeasures, reads the JSON strings under RedundancyStatList, and keys each one by a value
 * cut out of the raw text rather than parsed from the JSON. For each key whose record has an
 * oper-status object, it maps adb-link-up and adb-hello-up to numeric codes and reads
 * adb-hello-avg-latency. It then passes the three values to addNewMeasure. The first empty poll
 * logs an Info line once, and exceptions end the pass after a stack trace.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONObject;

public class SolReduncyLnkStTest extends SolaceSystemStatsBase {

   /**
    * Cleared on the first poll with no data, so the Info message is logged only once per instance.
    */
   private boolean isFirst = true;
   /**
    * Data name passed to getData for the raw redundancy JSON strings.
    */
   private static String redundancyStatList ="RedundancyStatList";
   public SolReduncyLnkStTest(String[] args) {
      super(args);
      // Three matches the link-up, hello-up and latency values added per key.
      setMeasureCount(3);
      isNewDynamicInfoTest  = true;
   }

   @SuppressWarnings("unchecked")
public void computeMeasures(Hashtable info) {
      try {
         String  tmp           ;
         collectMeasures();
         
         ArrayList redundLnkStatDataList = getData(redundancyStatList);
         Hashtable redundLnkStatHash = new Hashtable();
	 if (redundLnkStatDataList == null || redundLnkStatDataList.size() == 0) {
               if(isFirst) {
                  logToErrorFile("Info",(entity +" No redundancy link stats relevant measures available"), targetHost);
                  isFirst = false;
               }
               return;
         }
         int maxCount = redundLnkStatDataList.size();
         for(int i=0; i<maxCount; i++) {
            tmp = ((String) redundLnkStatDataList.get(i)) ;
            if(tmp != null && tmp.trim().length() > 0) {
	       // the key is the raw text between the "Connection" value and the "last-failure-time" field
	       String hostName  = tmp.substring(tmp.indexOf("Connection")+(13), tmp.indexOf("\"last-failure-time\":")-(2)); 
	       // Both branches store a new one-element list under hostName, so the last record with a
	       // given key is the one reported.
	       if(redundLnkStatHash!= null && redundLnkStatHash.containsKey(hostName)){   
                       redundLnkStatHash.remove(hostName);
                       ArrayList hostLevel = new ArrayList();
		       hostLevel.add(tmp);
		       redundLnkStatHash.put(hostName,hostLevel);
	       }else{
		       ArrayList hostLevel = new ArrayList();
                       hostLevel.add(tmp);
		       redundLnkStatHash.put(hostName,hostLevel);
	       }
	    }
	    
         }
         if(redundLnkStatHash != null && redundLnkStatHash.size() > 0){
	     Enumeration redundLnkStatEnum  = redundLnkStatHash.keys()  ;
	      while(redundLnkStatEnum.hasMoreElements()){
	           String targetObjKey = (String) redundLnkStatEnum.nextElement() ;
                   ArrayList redundLnkStatArr = (ArrayList) redundLnkStatHash.get(targetObjKey); 
                   String avgLatency="";
                   String adbLinkUp="";
                   String adbHelloUp="";
                   // Blank stored entries produce no measure for that key.
                   if(redundLnkStatArr != null && redundLnkStatArr.get(0) != null && ((String) redundLnkStatArr.get(0)).trim().length() > 0){
                      JSONObject tmpJSONObject  = new JSONObject((String) redundLnkStatArr.get(0)) ;
                      // Records without an oper-status object are skipped, so that key reports
                      // nothing this pass.
                      if(tmpJSONObject.has("oper-status")){
		           JSONObject operStatusJSONObj = getObjectFromJSONObject(tmpJSONObject,"oper-status") ;
          	           avgLatency = getValueFromJSONObject(operStatusJSONObj,"adb-hello-avg-latency").trim() ; 
                           adbLinkUp = getValueFromJSONObject(operStatusJSONObj,"adb-link-up").trim() ; 
                           adbHelloUp = getValueFromJSONObject(operStatusJSONObj,"adb-hello-up").trim() ; 
			   
			      // true maps to 1, false to 0, and an empty value to 2; any other non-empty text
			      // is left as is and handed to getDoubleValue unchanged.
			      if(adbLinkUp != null){
				    if(adbLinkUp.length() > 0){
					    if(adbLinkUp.equals("true")){
					        adbLinkUp  = "1";
					    }else if(adbLinkUp.equals("false")){      
                                                adbLinkUp =  "0";
					    }
				    }else{
					    adbLinkUp  =  "2";
				    }
				 } 
				 if(adbHelloUp != null){
				    if(adbHelloUp.length() > 0){
					    if(adbHelloUp.equals("true")){
                                                adbHelloUp = "1";
					    }else if(adbHelloUp.equals("false")){
                                                adbHelloUp =  "0";
					    }
				    }else{
                                            adbHelloUp  =  "2";
				    }
                                 }
		          // Latency is converted as read, with no scaling.
		          double adbLinkUp_j           = getDoubleValue(adbLinkUp);
                          double adbHelloUp_j          = getDoubleValue(adbHelloUp);
                          double avgLatency_j          = getDoubleValue(avgLatency);
                          // Values are added in the order link up, hello up, average latency.
                          ArrayList valList1 = new ArrayList();
			  valList1.add(new Double(adbLinkUp_j));
			  valList1.add(new Double(adbHelloUp_j));
			  valList1.add(new Double(avgLatency_j));
                          System.out.println(entity+"Info ==>"+targetObjKey+" MeasureList ==>"+valList1) ;
			  addNewMeasure(targetObjKey,valList1);		 
                      }
		    }      
           }
       }
	} catch(Exception e) {
            // The exception is printed and swallowed, so keys not yet reached get no measure this
            // pass.
            e.printStackTrace() ;
        }
      }
   

   public static void main(String[] args) {
      // Runs a single pass with the given arguments and an empty info table.
      new SolReduncyLnkStTest(args).computeMeasures(new Hashtable())  ;
   }
}
