import com.eg.EgInstallInfo;
import com.eg.IniFile;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class AzrResGrpTest extends AzureARMTestBase
{ 
	public Hashtable resourceTable = new Hashtable();
	public Hashtable tableHash = new Hashtable();
	
	public void freeTest() 
	{ 
		resourceTable = new Hashtable();
		tableHash = new Hashtable();
	}

	public AzrResGrpTest(String[] args) 
	{
		super(args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable userSelection) 
	{
		// Forces debug output off for this test on every run.
		isDebugOn = false;

		double state=-5;
		double resource_cnt=-5;
		String key="resourceGrpAndResourceList";
		tableHash = new Hashtable();
		Hashtable resGrpTableClone=new Hashtable();
		Hashtable sub_resGrpTable=new Hashtable();
		try
		{

			getAuthendication();
			collectCommonData();

			if (resGrpTable == null || resGrpTable.size()== 0)
				return;
			// Resource lists are held under "<reportingName>/resourceGrpAndResourceList", keyed by
			// "<subscription>/<group>". That aggregate key is skipped while looping over the
			// groups.
			Hashtable resource_hash=(Hashtable)resGrpTable.get(reportingName+"/"+key);
			Hashtable resGrpDtls=(Hashtable)resGrpTable.get(reportingName);
			Enumeration resGrp_hash = resGrpDtls.keys();
			while (resGrp_hash.hasMoreElements()) 
			{
				ArrayList measureList=new ArrayList();
				String fetchGvnKey =(String)resGrp_hash.nextElement();
				if(fetchGvnKey==null || fetchGvnKey.length()==0)
					continue;
				if (fetchGvnKey.equals(reportingName+"/"+key))
					continue;
				ArrayList splitKey=myTokenizer(fetchGvnKey,":");
				if(splitKey==null || splitKey.size()<2)
					continue;
				ArrayList ArrList=(ArrayList)resGrpDtls.get(fetchGvnKey);
				if(ArrList==null || ArrList.size()==0)
					continue;
				// Each group entry is read as [subscription id, group name, provisioning state].
				String resGrpName=(String)ArrList.get(1);
				String subId=(String)ArrList.get(0);
				String provStat=(String)ArrList.get(2);
				
				//create entity name
				String entity=resGrpName+":"+subId+":"+reportingName;
				if (withoutSubscriptionID)
					entity=resGrpName+":"+reportingName;
				String resource_key=subId+"/"+resGrpName;
				if(resource_hash!=null &&resource_hash.containsKey(resource_key))
				{
					measureList=(ArrayList)resource_hash.get(resource_key);
					tableHash.put(entity,measureList);
				}
				// The resource count is the size of the group's resource list, or 0 when the group
				// has no list.
				resource_cnt=measureList.size();
				if(provStat.equalsIgnoreCase("succeeded"))
					state=1;
				else
					state=-5;

				// Groups without resources are reported only when the ini setting enables it.
				if(getResGrpWithNoResource() || resource_cnt>0)
				{
					measureList=new ArrayList();
					measureList.add(new Double(state));
					measureList.add(new Double(resource_cnt));
					
					if (isDebugOn)		System.out.println("[AzrResGrpTest] resGrpName ==>"+resGrpName+" measureList-->"+measureList);

					// The descriptor leaves out the subscription id when withoutSubscriptionID is
					// set.
					if (withoutSubscriptionID)
						addNewMeasure(resGrpName,measureList);  
					else	
						addNewMeasure(resGrpName+":"+subId,measureList);  
				}                                        
			}
		}
		catch (Exception e) 
		{
			String error = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity,"Error",error);
		}

	}

	//Whether resource groups without resources are reported; false by default
	//Based on a property set in eg_tests.ini under .../agent/config
	private String subject = "AGENT_SETTINGS";
	private boolean getResGrpWithNoResource()
	{
		boolean showResGrpWithNoResource = false;
		String key1 = "ReportResGrpWithNoResource";
		try
		{
			String file = EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini";
			IniFile ini = new IniFile(file);
			String valuesF = ini.getValue(subject,key1);
			if(valuesF !=null && valuesF.trim().length()>0)
			{
				// Only "Yes" or "True", in any case, enables the setting; any other value, or a
				// read failure, leaves it false.
				if (valuesF.equalsIgnoreCase("Yes") || valuesF.equalsIgnoreCase("True"))
					showResGrpWithNoResource = true;
				else	
					showResGrpWithNoResource = false;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			String error = com.eg.EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity,"Error",error);
		}
		return showResGrpWithNoResource;
	}

	public static void main(String args[])
	{
		AzrResGrpTest a = new AzrResGrpTest(args);
		a.computeMeasures(new Hashtable());
	}
}
