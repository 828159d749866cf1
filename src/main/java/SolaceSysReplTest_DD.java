/*
 * Detailed diagnosis for the replication test: copies the statDDList lines gathered by the
 * SolaceSysReplTest passed in as srv into this report with addLine, then uploads them and records
 * the outcome in uploadStatus.
 */
import java.util.ArrayList;

public class SolaceSysReplTest_DD extends EgTest_DD
{
	  private SolaceSysReplTest obj = null;
	  boolean uploadStatus = false;
	  
	  public SolaceSysReplTest_DD(String log)
	  {
	    super(log);
	  }
	  
	  /*
	   * Adds the detailed diagnosis lines collected by the test and uploads them
	   */
	  public void Is_replication_enabled_dd(
	    String clPProcess,
	    String clPCategory,
	    String clPRegExp,
	    String clPAttributes,
	    String clPTriggers,
	    String key5,
	    String clPUploadTo,
	    String clPServCategory,
	    String key6,
	    String key7, EgTest srv){
		  try
		    {
		      // srv must be a SolaceSysReplTest; otherwise the cast fails, the error is logged and
		      // no lines are added.
		      this.obj = ((SolaceSysReplTest)srv);
		      ArrayList statList = this.obj.statDDList;
		      if ((statList != null) && (statList.size() > 0))
		      {
		        for (int i = 0;  i < statList.size(); i++)
		        {
		          String statLine = (String)statList.get(i);
		          addLine(statLine);
		        }
		      }
		    } catch (Exception e) {
		      logToErrorFile("Error", "SolaceSysReplTest_DD error occured" + e.toString());
		      e.printStackTrace();
		    }
		    try
		    {
		      // Runs even when adding lines failed, so an upload is attempted on every call.
		      this.uploadStatus = uploadResults(clPProcess, clPCategory, clPAttributes, clPTriggers, key5, clPUploadTo, clPServCategory, key6, key7);
		    }
		    catch (Exception e) {
		      e.printStackTrace();
		      logToErrorFile("Error", "Exception while uploading");
		    }
	  }

}
