/*
 * Builds one detail line per shard for the shards-count measure from the table MongoExtCluAvaTest
 * stored in commonMetricHash_DD, then uploads the lines. It must run after a MongoExtCluAvaTest
 * pass has filled that table. With an empty table or no "shardsCount" entry it returns without
 * uploading.
 */
import java.util.Hashtable;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class MongoExtCluAvaTest_DD extends EgTest_DD {

	static final String testName_DD = "MongoExtCluAvaTest_DD" ;
 	private boolean uploadStatus = false;
 	MongoExtCluAvaTest testObj = null ;
   
    public MongoExtCluAvaTest_DD(String overriddenTestName) {
 	   	super(overriddenTestName);
    }
    
    public void Shards_count_dd(String overriddenTestName,String cycle,String extra,String host,String port,String dbName,String nodeName,String startTime,String endTime,String status,EgTest test){
    	String logMsg = " >> [ "+host+" ] : [ "+testName_DD+" ] : [ "+endTime+" ] : >> [ "+overriddenTestName+"_dd ] ";
    	Hashtable clusterStatusHash = null ;
    	JSONArray ddJSONArr = null ;
    	JSONObject ddJSONObj = null ;
    	String commonName = "shardsCount" ;
    	// Field order of each line; the last field has no trailing fieldSep.
    	String str[] = {"ShardID", "IP", "Port", "State"};
    	 
    	try{	    	
	    testObj = (MongoExtCluAvaTest)test ;
	    int testHashSize = testObj.commonMetricHash_DD.size();
	    System.out.println(logMsg+" testHashSize : "+testHashSize);
	    if(testHashSize == 0) {
		   return ;
	    }
	    clusterStatusHash = testObj.commonMetricHash_DD;
	    System.out.println(logMsg+" Hashtable_DD : "+clusterStatusHash);
		if(clusterStatusHash == null || !clusterStatusHash.containsKey(commonName)){
			return ;
		}
	    ddJSONArr = (JSONArray)clusterStatusHash.get(commonName);
	    System.out.println(logMsg+" ddJSONArr : "+ddJSONArr+" Size of the list ::" + ddJSONArr.size());
	    if(ddJSONArr != null && ddJSONArr.size() > 0){
	    	for ( int i = 0; i < ddJSONArr.size() ; i++ ) {
	    		StringBuffer sb = new StringBuffer(); 
	    		ddJSONObj = (JSONObject) ddJSONArr.get(i);
	    		System.out.println(logMsg+" ddJSONObj["+i+"] : "+ddJSONObj+" ddJSONObj :" + ddJSONObj.size());
	    		// Empty shard entries produce no line.
	    		if(ddJSONObj == null || ddJSONObj.size() == 0) {
	    			continue;
	    		}
	    		for(int j = 0 ; j < str.length; j++){
					String key = str[j];
					// Missing or blank values become "-" and others are trimmed, e.g. " 27018 "
					// gives "27018".
					String value = (String)ddJSONObj.get(key);
					if(value == null || value.trim().length() == 0){
						value = "-";
					} else {
						value = value.trim();
					}
					if(str.length - 1 == j){
						sb.append(value);
					} else {
						sb.append( value+ fieldSep);
					}
				}
	    		System.out.println(logMsg+" sb.toString() : "+sb.toString());
            	addLine(sb.toString());
	    	}
	    }		
  	} catch(Exception e){
	    e.printStackTrace();
	    logToErrorFile("Error", "Exception while uploading");
	    return ;
	}	
  	uploadStatus = uploadResults(overriddenTestName, cycle, host, port,  dbName, nodeName, startTime, endTime, status);
  	if(!uploadStatus){
  		return ;
  	}
  }
   
}
