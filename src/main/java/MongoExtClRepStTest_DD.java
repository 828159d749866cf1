/*
 * Produces the detail lines for the maximum and minimum replication-lag measures of
 * MongoExtClRepStTest. Each method casts the passed test to MongoExtClRepStTest and reads its
 * ddMaxRepHash or ddMinRepHash. It takes the list stored under the node name without its leading
 * "+" and adds each entry as one line. It then uploads the results whether or not any lines were
 * built.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class MongoExtClRepStTest_DD extends EgTest_DD {
	/**
	 * Outcome of the last uploadResults call; used only for printing.
	 */
	boolean uploadStatus = false;
	/**
	 * Test object from the most recent call, replaced on every call.
	 */
	private MongoExtClRepStTest obj = null;
	
	public MongoExtClRepStTest_DD(String overriddenTestName) {
 	   	super(overriddenTestName);
 	   	System.out.println("Called : MongoExtClRepStTest_DD");
    }

    public void maxRepLag_dd(String overriddenTestName, String cycle, String extra, String host, String port,
			  				 String dbName, String nodeName, String startTime, String endTime, String status, 
			  				 EgTest obj_Test) {
	   	try{
	   		obj = (MongoExtClRepStTest)obj_Test;
	   		
		   	Hashtable ddMaxRepHash = obj.ddMaxRepHash;
            String key = "";
		   	// Only a node name starting with "+" yields a key, e.g. "+node1" gives "node1"; any
		   	// other name keeps the key "".
		   	if(nodeName.startsWith("+")){
		   		key = nodeName.substring(1,nodeName.length());
		   	}
			if(ddMaxRepHash != null && ddMaxRepHash.size() > 0){				
		    	 StringBuffer line = new StringBuffer();	    	
		    	 ArrayList ddareanewInfoList = (ArrayList)ddMaxRepHash.get(key);
		    	
			    // A missing list skips the loop, so no lines are added but the upload still runs.
			    for(int j=0; ddareanewInfoList != null && j < ddareanewInfoList.size(); j++){
			    	    	   
					 String msgText = "";			    
				     // String.valueOf turns a null entry into "null", so the "-" substitution
				     // below applies only to empty or blank entries, e.g. "  " becomes "-".
				     msgText =  String.valueOf(ddareanewInfoList.get(j));
			    
				   /*Use "-" for empty values*/
				     if (msgText == null || msgText.equals("") || msgText.trim().length() == 0)
				     {
				          msgText = "-";
				     }
			    
				     if(msgText != null && msgText.length() > 0){
				    	System.out.println("MongoExtClRepStTest_DD realInfo: " + key + " DD:  " + msgText.toString() );
				    	addLine(msgText);
				     }
				}
            }
    	}
	    catch (Exception e) {
	    	logToErrorFile("Error", " MongoExtClRepStTest_DD " + e.toString());
	    	e.printStackTrace();
	    }
	    // The upload has its own try, so a failure while building lines does not stop it.
	    try
	    {
	    	uploadStatus = uploadResults(overriddenTestName, cycle, host, port,  dbName, nodeName, startTime, endTime, status);
	    	System.out.println("MongoExtClRepStTest_DD	uploadStatus:" + uploadStatus);
	    }
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    	logToErrorFile("Error", "Exception while uploading");
	    }
	}//End maxRepLag_dd
    
    
    /**
     * Same steps as maxRepLag_dd, reading ddMinRepHash instead.
     */
    public void minRepLag_dd(String overriddenTestName, String cycle, String extra, String host, String port,
			  				 String dbName, String nodeName, String startTime, String endTime, String status, 
			  				 EgTest obj_Test) {
	   	try{
	   		obj = (MongoExtClRepStTest)obj_Test;
	   		
		   	Hashtable ddMinRepHash = obj.ddMinRepHash;
            String key = "";
            
		   	if(nodeName.startsWith("+")){
		   		key = nodeName.substring(1,nodeName.length());
		   	}
		   	
			if(ddMinRepHash != null && ddMinRepHash.size() > 0){				
		    	 StringBuffer line = new StringBuffer();	    	
		    	 ArrayList ddareanewInfoList = (ArrayList)ddMinRepHash.get(key);
		    	 			    
			    for(int j=0; ddareanewInfoList != null && j < ddareanewInfoList.size(); j++){
			    	    	   
					 String msgText = "";			    
				     msgText =  String.valueOf(ddareanewInfoList.get(j));
			    
				   /*Use "-" for empty values*/
				     if (msgText == null || msgText.equals("") || msgText.trim().length() == 0)
				     {
				          msgText = "-";
				     }
			    
				     if(msgText != null && msgText.length() > 0){
				    	System.out.println("MongoExtClRepStTest_DD realInfo: " + key + " DD:  " + msgText.toString() );
				    	addLine(msgText);
				     }
				}
            }
	    }
	    catch (Exception e) {
	    	logToErrorFile("Error", " MongoExtClRepStTest_DD " + e.toString());
	    	e.printStackTrace();
	    }
	    try
	    {
	    	uploadStatus = uploadResults(overriddenTestName, cycle, host, port,  dbName, nodeName, startTime, endTime, status);
	    	System.out.println("MongoExtClRepStTest_DD	uploadStatus:" + uploadStatus);
	    }
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    	logToErrorFile("Error", "Exception while uploading");
	    }
	}//End minRepLag_dd
}
