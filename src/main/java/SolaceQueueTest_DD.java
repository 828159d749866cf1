/*
 * Serves drilldown requests for queue consumer counts by copying prepared text lines from the
 * calling test into the drilldown output and uploading them. Each public method casts the passed
 * test to SolaceMsgVPNQueTest, looks up its ddHashtable by the name that follows a leading "+" in
 * selList, takes one inner list by position and passes each string to addLine before calling
 * uploadResults. The three methods differ only in the index they read: 0, 1 or 2.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class SolaceQueueTest_DD extends EgTest_DD {
    /**
     * Holds the result of the latest uploadResults call; both branches that test it simply return.
     */
    boolean uploadStatus = false;
    
	/**
	 * Reassigned on every call from the egt argument; a test of another type makes the cast throw,
	 * which is logged, and the upload is still attempted.
	 */
	private SolaceMsgVPNQueTest obj=null;
    public SolaceQueueTest_DD(String inputQueueName) {
        super(inputQueueName);
    }

    // This method carries out the data drilldown operation
    public void Curr_consumer_count_dd(String testName, String testCategory, String ddTitle, String DDQuery, String DDLimit,
				    String seriesTitle, String selList, String dimList, String minTime, String maxTime,EgTest egt) {
	try {
		obj=(SolaceMsgVPNQueTest)egt;
		Hashtable lTable= obj.ddHashtable;
		
		String key="";
		// For selList "+ q1 " the key becomes "q1"; any other selList leaves the key empty.
		if (selList.startsWith("+")) {
		    key = (selList.substring(1, (selList.length()))).trim();
		}
		ArrayList username1 = (ArrayList) lTable.get(key);

		// Returning here skips uploadResults entirely, unlike an exception, which falls through to
		// the upload below.
		if (username1 == null || username1.size() == 0) {
		    return;
		}
	
		// A stored list with no entries at this position throws IndexOutOfBoundsException, which
		// the catch below logs.
		ArrayList li=(ArrayList)username1.get(0);
		if(li!=null && li.size()>0){
			for(int i=0;i<li.size();i++)
			addLine((String)li.get(i));		
		}
		
	} catch (Exception e) {
	    logToErrorFile("Error", "SolaceQueueTest_DD" + e.toString());
	    e.printStackTrace();
	}
		
	// Runs whether the lookup added lines or failed, so an upload may carry no lines.
	try {
	    uploadStatus = uploadResults(testName, testCategory, DDQuery, DDLimit, seriesTitle, selList, dimList,
		    minTime, maxTime);
	    if (uploadStatus) {
		return;
	    } else {
		return;
	    }
	} catch (Exception e) {
		e.printStackTrace();
	    logToErrorFile("Error", "Exception while uploading");
	    return;
	}
		

    }

    
	 public void New_consumer_count_dd(String testName, String testCategory, String ddTitle, String DDQuery, String DDLimit,
			    String seriesTitle, String selList, String dimList, String minTime, String maxTime,EgTest egt) {
		 try {
			obj=(SolaceMsgVPNQueTest)egt;
			Hashtable lTable= obj.ddHashtable;
			
			String key="";
			if (selList.startsWith("+")) {
			    key = (selList.substring(1, (selList.length()))).trim();
			}
			ArrayList username1 = (ArrayList) lTable.get(key);

			if (username1 == null || username1.size() == 0) {
			    return;
			}
		
			// Same flow as Curr_consumer_count_dd, but it reads the inner list at position 1.
			ArrayList li=(ArrayList)username1.get(1);
			if(li!=null && li.size()>0){
				for(int i=0;i<li.size();i++)
				addLine((String)li.get(i));		
			}
			
		} catch (Exception e) {
		    logToErrorFile("Error", "SolaceQueueTest_DD" + e.toString());
		    e.printStackTrace();
		}
			
		try {
		    uploadStatus = uploadResults(testName, testCategory, DDQuery, DDLimit, seriesTitle, selList, dimList,
			    minTime, maxTime);
		    if (uploadStatus) {
			return;
		    } else {
			return;
		    }
		} catch (Exception e) {
			e.printStackTrace();
		    logToErrorFile("Error", "Exception while uploading");
		    return;
		}			
		 
	 }
	 public void Disconn_consumer_count_dd(String testName, String testCategory, String ddTitle, String DDQuery, String DDLimit,
			    String seriesTitle, String selList, String dimList, String minTime, String maxTime,EgTest egt) {
		 try {
			obj=(SolaceMsgVPNQueTest)egt;
			Hashtable lTable= obj.ddHashtable;
			
			String key="";
			if (selList.startsWith("+")) {
			    key = (selList.substring(1, (selList.length()))).trim();
			}
			ArrayList username1 = (ArrayList) lTable.get(key);

			if (username1 == null || username1.size() == 0) {
			    return;
			}
		
			// Needs at least three stored lists; with fewer, the exception is logged and the
			// upload still runs.
			ArrayList li=(ArrayList)username1.get(2);
			if(li!=null && li.size()>0){
				for(int i=0;i<li.size();i++)
				addLine((String)li.get(i));		
			}
			
		} catch (Exception e) {
		    logToErrorFile("Error", "SolaceQueueTest_DD" + e.toString());
		    e.printStackTrace();
		}
			
		try {
		    uploadStatus = uploadResults(testName, testCategory, DDQuery, DDLimit, seriesTitle, selList, dimList,
			    minTime, maxTime);
		    if (uploadStatus) {
			return;
		    } else {
			return;
		    }
		} catch (Exception e) {
			e.printStackTrace();
		    logToErrorFile("Error", "Exception while uploading");
		    return;
		}			
		
	 }
 
 
}// end of class
