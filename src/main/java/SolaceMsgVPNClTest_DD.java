/*
 * Produces detailed-diagnosis rows for a slow-subscriber measure. Is_slow_subscriber_dd looks up
 * the entry stored in the paired test's ddHash under the diagnosis name without its "+" prefix. It
 * joins the entry's first two columns with "~!~", adds that as a line, and then uploads the
 * results.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class SolaceMsgVPNClTest_DD extends EgTest_DD {
	/**
	 * Records whether the last uploadResults call reported success.
	 */
	boolean uploadStatus = false;
	private SolaceMsgVPNClTest obj =null;
	public SolaceMsgVPNClTest_DD(String script) {
	    super(script);		
	}
	
	public void Is_slow_subscriber_dd(String reportingName,String entityName, String element,String category, String folder, String bladeName,String ddName,
	String displayName,String rowCol,String resourceKey,EgTest egTest){
		
		try {
			obj = (SolaceMsgVPNClTest) egTest;
		    Hashtable ddHash = obj.ddHash;
		    String ddKey = "";
		    // The detailed-diagnosis key is the name without its leading "+"
		    if(ddName.startsWith("+")) {
		    	ddKey = ddName.substring(1, ddName.length()).trim();
		    }
		    // The key stays empty when ddName has no leading "+", in which case the lookup uses
		    // the empty key.
		    ArrayList probableCulrits = (ArrayList)ddHash.get(ddKey);
		    String resultString = "";
		    
		    // With no entry the method returns here and nothing is uploaded; an exception in this
		    // block, by contrast, still reaches the upload below.
		    if(probableCulrits == null || probableCulrits.size() == 0){
		    	return;
		    }//if ends
		    
		    if(probableCulrits!=null && probableCulrits.size()>0){
		    	String col1="";
		    	String col2 = "";
		    	// Only the first two entries are used; a one-entry list throws here, is logged,
		    	// and the upload still runs.
		    	col1 = (String) probableCulrits.get(0);
		    	col2 = (String) probableCulrits.get(1);
		    	resultString = col1+"~!~"+col2;
		    	if(resultString!=null) {
		    		addLine(resultString);
		    	}
		    }
		}
		catch(Exception e){
			logToErrorFile("Error", "SolaceMsgVPNClTest_DD"+e.toString());
			e.printStackTrace();
		}
		
		try{
			// Uploads whatever lines were added, passing the caller's identifiers through
			// unchanged.
			uploadStatus = uploadResults(reportingName, entityName, category, folder, bladeName, ddName, displayName, rowCol, resourceKey);
			if(uploadStatus){
			}//if ends
		}
		catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}//catch ends
	} //dd function definition ends
}
