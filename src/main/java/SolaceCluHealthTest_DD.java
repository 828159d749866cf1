/*
 * Three drill-down handlers each read one entry of the ddList held by a SolaceCluHealthTest and
 * add one row of six fields joined by ~!~, with "-" in the columns that belong to the other
 * handlers. Entry 0 fills columns 1–2, entry 1 fills columns 3–4 and entry 2 fills columns 5–6.
 * After building the row, each handler calls uploadResults, even if building the row threw an
 * exception. A null or empty ddList returns before any upload.
 */
import java.util.ArrayList;

public class SolaceCluHealthTest_DD extends EgTest_DD {
	/**
	 * Holds the result of the last uploadResults call.
	 */
	boolean uploadStatus = false;
	private SolaceCluHealthTest obj = null;
    
    
	/**
	 * obj must be a SolaceCluHealthTest; any other type throws ClassCastException, which the first
	 * catch logs before the upload is still attempted.
	 */
	public void Cluster_reduncy_health_dd(String srcHost, String testName, String elementName, String elementType, String domainName, 
											String eventIdentifier, String parameterName, String crdate, String att1, String att2, EgTest obj)
	{
		try 
		{
			this.obj = (SolaceCluHealthTest)obj;
			ArrayList paramList = this.obj.ddList;
			if(paramList == null || paramList.size() == 0)
				return;
			
			ArrayList<String> conclResult = (ArrayList<String>) paramList.get(0); //Cluster_reduncy
			// The entry must hold at least two strings; a shorter entry throws
			// IndexOutOfBoundsException, which is caught and logged, so no row is added.
			if(conclResult != null && conclResult.size() > 0){
				String  custinfo = conclResult.get(0).trim(); 
				String  topoinfo = conclResult.get(1).trim();
				// For example, "A" and "B" give "A~!~B~!~-~!~-~!~-~!~-".
				addLine(custinfo+"~!~"+topoinfo+"~!~"+"-~!~-~!~-~!~-");
			}
			
			}catch(Exception exp)
			{
				logToErrorFile("Error","SolaceCluHealthTest_DD"+exp.toString());
				exp.printStackTrace();
			}
		try
			{
				uploadStatus = uploadResults(srcHost, testName, elementType, domainName, eventIdentifier,
						parameterName, crdate, att1, att2);
				if (uploadStatus) {
					return;
				}
					
			} catch(Exception e) 
			{
				e.printStackTrace();
				logToErrorFile("Error","Exception while uploading");
			}
		}

public void Cluster_msgspool_status_dd(String srcHost, String testName, String elementName, String elementType, String domainName, 
		String eventIdentifier, String parameterName, String crdate, String att1, String att2, EgTest obj)
		{
			try 
			{
				this.obj = (SolaceCluHealthTest)obj;
				ArrayList paramList = this.obj.ddList;
				if(paramList == null || paramList.size() == 0)
					return;
				
				// The list must have at least two entries; a shorter list throws, the exception is
				// logged, and the upload still runs without this row.
				ArrayList<String> conclResult = (ArrayList<String>) paramList.get(1); // Cluster_msgspool  
				if(conclResult != null && conclResult.size() > 0){
					String  RuleName = conclResult.get(0).trim(); 
					String  Sync = conclResult.get(1).trim(); 
					// Fills columns 3 and 4; for example, "R" and "S" give
					// "-~!~-~!~R~!~S~!~-~!~-".
					addLine("-~!~-~!~" + RuleName+"~!~"+Sync+"~!~-~!~-");
				}
				
				}catch(Exception exp)
				{
					logToErrorFile("Error","SolaceCluHealthTest_DD"+exp.toString());
					exp.printStackTrace();
				}
			try
				{
					uploadStatus = uploadResults(srcHost, testName, elementType, domainName, eventIdentifier,
							parameterName, crdate, att1, att2);
					if (uploadStatus) {
						return;
					}
						
				} catch(Exception e) 
				{
					e.printStackTrace();
					logToErrorFile("Error","Exception while uploading");
				}
			}

public void Cluster_configSync_status_dd(String srcHost, String testName, String elementName, String elementType, String domainName, 
		String eventIdentifier, String parameterName, String crdate, String att1, String att2, EgTest obj)
		{
			try 
			{
				this.obj = (SolaceCluHealthTest)obj;
				ArrayList paramList = this.obj.ddList;
				if(paramList == null || paramList.size() == 0)
					return;
				
				// The list needs a third entry, which supplies the last two columns of the
				// six-field row.
				ArrayList<String> conclResult = (ArrayList<String>) paramList.get(2); // ConfigSync
				if(conclResult != null && conclResult.size() > 0){
					String  Sync = conclResult.get(0).trim(); 
					String  Config = conclResult.get(1).trim();
					addLine("-~!~-~!~-~!~-~!~"+Sync+"~!~"+Config);
				}
				
				}catch(Exception exp)
				{
					logToErrorFile("Error","SolaceCluHealthTest_DD"+exp.toString());
					exp.printStackTrace();
				}
			try
				{
					uploadStatus = uploadResults(srcHost, testName, elementType, domainName, eventIdentifier,
							parameterName, crdate, att1, att2);
					if (uploadStatus) {
						return;
					}
						
				} catch(Exception e) 
				{
					e.printStackTrace();
					logToErrorFile("Error","Exception while uploading");
				}
			}

	//constructor
	public SolaceCluHealthTest_DD(String host) {
		super(host);
	}
}
