/*
 * Supplies the drill-down for the primary-switch measure. It reads the lines MongoExtCluNdStTest
 * left in its public ddHash during the same poll, hands each to addLine, then uploads the result
 * with uploadResults.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class MongoExtCluNdStTest_DD extends EgTest_DD {
	
	boolean uploadStatus = false;
	private MongoExtCluNdStTest obj = null;
	
	public MongoExtCluNdStTest_DD(String cmdLine) {		
		super(cmdLine);
		System.out.println("Called : MongoExtCluNdStTest_DD");		
	}

	public void Is_primary_switched_dd(String reportingName, String probeName, String componentType,String descriptor1,String measure_name,
			String measurevalue, String descriptor, String alertLev, String ddLabel, String ddFile, EgTest _eg)
	{
		try {
			obj = (MongoExtCluNdStTest)_eg;		
			Hashtable ddHash = obj.ddHash;
			
			String spadesDescriptor = "";
			// Without a leading '+' the key stays empty, so no lines are added.
			if(descriptor.startsWith("+")) {
				spadesDescriptor = descriptor.substring(1,descriptor.length());
			}
			
			if(ddHash!=null && ddHash.size()>0) {				
				StringBuffer strbufWholeDDData = new StringBuffer();			
				
				ArrayList arr = (ArrayList) ddHash.get(spadesDescriptor);
								
				for(int i=0; arr!=null && i<arr.size(); i++) {
					String ddLine = String.valueOf(arr.get(i));
					
					// A blank line is sent as "-".
					if(ddLine==null || ddLine.equals("") || ddLine.trim().length() == 0)
						ddLine = "-";
					if(ddLine!=null && ddLine.length()>0) {
						
						System.out.println("MongoExtCluNdStTest_DD realInfo: "+spadesDescriptor+" DD:  "+ddLine.toString());
						addLine(ddLine);						
					}
				}
			}

		} catch (Exception ex) {
			logToErrorFile("Error", " MongoExtCluNdStTest_DD " + ex.toString());
			ex.printStackTrace();
		}
		
		// The upload has its own try, so it still runs when the lookup fails or finds nothing.
		try {
			uploadStatus = uploadResults(reportingName, probeName, descriptor1, measure_name, measurevalue, descriptor,
					alertLev, ddLabel, ddFile);
			System.out.println("MongoExtCluNdStTest_DD\tuploadStatus:"+uploadStatus);
		} catch(Exception exc) {			
			exc.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}	
	}
}
