/*
 * Three drill-down handlers look up one element's details in the ddHash of a SolaceCluNdHlthTest
 * and add one row of ten fields joined by ~!~, with "-" in the columns owned by the other
 * handlers. The hash key is parameterName with its leading "+" removed and trimmed, so "+node1"
 * gives "node1"; a name without "+" gives the key "". Entry 0 fills columns 1–6, entry 1 fills
 * columns 7–8 and entry 2 fills columns 9–10. A missing or empty detail list returns before
 * upload; otherwise uploadResults runs even if building the row threw.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class SolaceCluNdHlthTest_DD extends EgTest_DD {
	/**
	 * Holds the result of the last uploadResults call.
	 */
	boolean uploadStatus = false;
	private SolaceCluNdHlthTest obj = null;
    
    
	public void Node_health_dd(String srcHost, String testName, String elementName, String elementType, String domainName, 
											String eventIdentifier, String parameterName, String crdate, String att1, String att2, EgTest obj)
	{
		try 
		{
			this.obj = (SolaceCluNdHlthTest)obj;
			Hashtable paramList = this.obj.ddHash;
			String ElementIndx="";
			// Only a leading "+" marks an element key; for any other parameterName the lookup
			// below uses "", which normally finds nothing, so the handler returns without
			// uploading.
			if (parameterName.startsWith("+")) {
	            ElementIndx = parameterName.substring(1,parameterName.length()).trim();
	        }
			// A null ddHash makes this lookup throw; the exception is logged and the upload below
			// still runs.
			ArrayList nodehealthDet = (ArrayList) paramList.get(ElementIndx);
	        if (null == nodehealthDet || 0 == nodehealthDet.size())
				return;
			
	        // Entry 0 must hold at least six strings, read in order as the first six columns; a
	        // shorter entry throws and is logged, so no row is added.
	        ArrayList<String> conclResult = (ArrayList<String>) nodehealthDet.get(0); 
			if(conclResult != null && conclResult.size() > 0){
				
				String  node_hth_rl = conclResult.get(0).trim(); 
				String  cfgsync_hth = conclResult.get(1).trim();
				String  rol_hth = conclResult.get(2).trim();
				String  qm_redncy_rl = conclResult.get(3).trim(); 
				String  cnfgsync_1 = conclResult.get(4).trim(); 
				String  rol_1 = conclResult.get(5).trim(); 
				// Six values followed by four "-" placeholders make the ten columns, matching the
				// width of the rows the other two handlers build.
				addLine(node_hth_rl+"~!~"+cfgsync_hth+"~!~"+rol_hth+"~!~"+qm_redncy_rl+"~!~"+cnfgsync_1+"~!~"+rol_1+"~!~-~!~-~!~-~!~-");
			}
			
			}catch(Exception exp)
			{
				logToErrorFile("Error","SolaceCluNdHlthTest_DD"+exp.toString());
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

public void Msgspool_status_dd(String srcHost, String testName, String elementName, String elementType, String domainName, 
		String eventIdentifier, String parameterName, String crdate, String att1, String att2, EgTest obj)
		{
			try 
			{
				this.obj = (SolaceCluNdHlthTest)obj;
				Hashtable paramList = this.obj.ddHash;
				String ElementIndx="";
				if (parameterName.startsWith("+")) {
		            ElementIndx = parameterName.substring(1,parameterName.length()).trim();
		        }
				// The same key derivation as Node_health_dd, so all three handlers read the same
				// element's detail list.
				ArrayList nodehealthDet = (ArrayList) paramList.get(ElementIndx);
		        if (null == nodehealthDet || 0 == nodehealthDet.size())
					return;
				// The detail list needs a second entry; if it is shorter, the exception is logged
				// and the upload runs without a row.
				ArrayList<String> conclResult = (ArrayList<String>) nodehealthDet.get(1); // Cluster_msgspool  
				if(conclResult != null && conclResult.size() > 0){
					
					String  shll_config = conclResult.get(0).trim(); 
					String  config_1 = conclResult.get(1).trim(); 
					// Fills columns 7 and 8; for example, "X" and "Y" give six "-" fields, then X,
					// Y, then two "-" fields.
					addLine("-~!~-~!~-~!~-~!~-~!~-~!~"+shll_config+"~!~"+config_1+"~!~-~!~-");
				}
				
				}catch(Exception exp)
				{
					logToErrorFile("Error","SolaceCluNdHlthTest_DD"+exp.toString());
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

public void ConfigSync_status_dd(String srcHost, String testName, String elementName, String elementType, String domainName, 
		String eventIdentifier, String parameterName, String crdate, String att1, String att2, EgTest obj)
		{
			try 
			{
				this.obj = (SolaceCluNdHlthTest)obj;
				Hashtable paramList = this.obj.ddHash;
				String ElementIndx="";
				if (parameterName.startsWith("+")) {
		            ElementIndx = parameterName.substring(1,parameterName.length()).trim();
		        }
				ArrayList nodehealthDet = (ArrayList) paramList.get(ElementIndx);
		        if (null == nodehealthDet || 0 == nodehealthDet.size())
					return;
				// The detail list needs a third entry, which supplies the last two columns.
				ArrayList<String> conclResult = (ArrayList<String>) nodehealthDet.get(2); // ConfigSync
				if(conclResult != null && conclResult.size() > 0){
					
					String  synchronzation = conclResult.get(0).trim(); 
					String  configsynctest = conclResult.get(1).trim(); 
					// Eight "-" placeholders come first, so these two values land in columns 9 and
					// 10.
					addLine("-~!~-~!~-~!~-~!~-~!~-~!~-~!~-~!~"+synchronzation+"~!~"+configsynctest);
				}
				
				}catch(Exception exp)
				{
					logToErrorFile("Error","SolaceCluNdHlthTest_DD"+exp.toString());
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
	public SolaceCluNdHlthTest_DD(String host) {
		super(host);
	}
}
