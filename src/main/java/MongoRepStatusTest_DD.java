/*
 * Supplies the detail line for the primary-switch measure. Is_primary_switched_dd reads the
 * "SwitchOverDD" text that MongoRepStatusTest left in ddHash, adds it as a line, then uploads the
 * results.
 */
import java.util.Hashtable;

public class MongoRepStatusTest_DD extends EgTest_DD{

    public MongoRepStatusTest_DD(String name){
        super(name);
    }
	boolean uploadStatus = false;
    
    private MongoRepStatusTest obj = null;
    
    
    public void Is_primary_switched_dd(String ycid, String epoch, String measureName, String host, String uuid, String subtype, String value, String entityType, String entity, String reportingName, EgTest testobj)
    {

		try {
            // testobj must be a MongoRepStatusTest. Any other type throws here and is logged, but
            // the upload below still runs.
            obj = (MongoRepStatusTest) testobj;
            Hashtable ddHash = obj.ddHash;
			String msg = "";
			// Strips a leading "+", so "+1" is uploaded as "1".
			if (value.startsWith("+")) {
				value = value.substring(1, value.length());
			}
			 if(ddHash!=null && ddHash.size()>0 &&ddHash.get("SwitchOverDD")!=null){
								  msg = (String)ddHash.get("SwitchOverDD");
				 addLine(msg);
			 }
		      } catch (Exception e) {
		        logToErrorFile("Error", " MongoRepStatusTest_DD " + e.toString());
		        e.printStackTrace();
		      }

        try
        {
            uploadStatus = uploadResults(ycid,epoch, host, uuid, subtype,  value,  entityType,  entity,  reportingName);
            System.out.println("MongoRepStatusTest_DD"+"\t" + "uploadStatus:" +uploadStatus);
            if(uploadStatus){
            }                
        }
        catch(Exception e)
        {
            e.printStackTrace();
            logToErrorFile("Error", "Exception while uploading");
        }    	
    }


}
