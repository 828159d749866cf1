/*
 * Measures desktop user logons on Windows guests by running a logon command and passing its output
 * to VmgDskUsrlogonTestHelper. The constructor reads ProfileSizeLimit and FileSizeLimit, which
 * default to 100 and 1. computeMeasuresFor skips non-Windows guests and descriptors without
 * "_on_", reloads MaxLogonDuration from eg_tests.ini, then calls executeTest, which hands
 * non-empty output to the helper.
 */
import com.eg.EgInstallInfo;
import com.eg.IniFile;

import java.util.ArrayList;
import java.util.Hashtable;

public class VmgDskUsrlogonTest extends VmgTestBase{
	
	public Hashtable cesHash_DD = new Hashtable();
	public Hashtable tot_cseDispName = new Hashtable();
	public Hashtable tot_gpoIdHash = new Hashtable();
	
	public Hashtable ObjFileHash_DD = new Hashtable();
	
	public Hashtable tot_file_DD = new Hashtable();
	
	public double ProfileSizeLimit = 100;
	public double thresholdQuota = 1;
	/**
	 * Default 30*60 = 1800, restored whenever eg_tests.ini cannot be read or parsed.
	 */
	public long maxLogOnDuration = 30*60;


	public VmgDskUsrlogonTest(String[] vmNameList) {
		

		super(vmNameList);
		
		setMeasureCount(measureCount); 
		
		// A null, empty, "none" or unparseable value gives 100; FileSizeLimit below follows the
		// same rule with a default of 1.
		String str = getValueForParam("ProfileSizeLimit");
		
		if(str != null )
		{
			if((str.equalsIgnoreCase("none") == false) && (str.length() != 0))
			{
				try
				{
					ProfileSizeLimit = Double.parseDouble(str);
				}
				catch(Exception ex)
				{
					ProfileSizeLimit = 100;
				}
			}
			else
			{
				ProfileSizeLimit = 100;
			}
		}
		else
			ProfileSizeLimit = 100;
				
		str = getValueForParam("FileSizeLimit");
		
		if(str != null )
		{
			if((str.equalsIgnoreCase("none") == false) && (str.length() != 0))
			{
				try
				{
					thresholdQuota = Double.parseDouble(str);
				}
				catch(Exception ex)
				{
					thresholdQuota = 1;
				}
			}
			else
			{
				thresholdQuota = 1;
			}
		}
		else
			thresholdQuota = 1;		
	}
	
	/**
	 * Resets four tables for the next cycle; tot_file_DD is left as it is.
	 */
	public void freeTest()
	{		
		cesHash_DD = new Hashtable();
		tot_cseDispName = new Hashtable();
		tot_gpoIdHash = new Hashtable();
		
		ObjFileHash_DD = new Hashtable();
	}
	
	public void computeMeasuresFor(VmGuest vmGuest)
	{
		// 0 = Windows
		if(vmGuest.isOperatingSystem(0) == false)
			return;
		
		CommandInfo command = null;
		ArrayList readReturn = new ArrayList();
		
		String descriptor = getDescriptorToReport(vmGuest);

		// A descriptor without "_on_" means there is no user to report, so no command is run.
		if(descriptor.indexOf("_on_") == -1)
		{
			System.out.println("[VmgDskUsrlogonTest] there is no users. So return!!!");
			return;
		}
		
		descriptor = descriptor.trim();
		
		// The command is built only for cloud VMs.
		if( vmGuest.isCloudVm())
		{
			command = VmCommands.getVmgDesktopUserlogonCmdForLocalHost(vmGuest);
		}
		
		if( vmGuest.getInsideView().equalsIgnoreCase("wmi") || vmGuest.getInsideView().equalsIgnoreCase("tcp")) 
		{
			if(vmGuest.isOperatingSystem(0)) 
			{
				try 
				{
					// Any exception from the command ends the call without parsing.
					readReturn = getVmgTestResult(vmGuest, command); 
				} 
				catch (Exception e) 
				{
					return;
				} 
			}
		}
	
		// Read again on every call, so edits to eg_tests.ini take effect on the next poll.
		getMaxLogonTime();	
		
		Hashtable param = new Hashtable();
		param.put("vmg", vmGuest);
		
		executeTest(readReturn, param);
	}
	
	/**
	 * Reads MaxLogonDuration from AGENT_SETTINGS; a blank value keeps the current setting, while a
	 * missing file or a non-numeric value resets it to 1800.
	 */
	private void getMaxLogonTime()
	{
		try
		{
			IniFile iniFile = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini");
			String tmpLogonTime = iniFile.getValue("AGENT_SETTINGS", "MaxLogonDuration");
			
			if(tmpLogonTime != null && tmpLogonTime.trim().length() > 0)
				maxLogOnDuration = Long.parseLong(tmpLogonTime.trim());
			
		}
		catch(Exception ex)
		{
			maxLogOnDuration = 30*60;
		}
	}
	
	public void executeTest(ArrayList readReturn, Hashtable parameterHash)
	{
		VmGuest vmGuest = (VmGuest) parameterHash.get("vmg");
		
		VmgDskUsrlogonTestHelper dskUseHelper = new VmgDskUsrlogonTestHelper(this);
		
		// Null or empty output ends the call before any parsing.
		if((readReturn == null) || (readReturn.size() == 0)) 
		{
			return;
		}
		
		if(vmGuest.isOperatingSystem(0)) 
		{
			dskUseHelper.parseWindowOutput(readReturn, parameterHash);
		}
	}

	/**
	 * Returns false without reading its input; parsing goes through executeTest.
	 */
	public boolean parse(ArrayList output, Hashtable map) throws Exception{
		return false;
	}


}
