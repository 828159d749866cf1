/*
 * Gathers disk activity data for each VM guest by running guest commands and hands the main output
 * to VmgDiskActivityTestHelper, which parses it by guest OS. The constructor reads the test
 * parameters first (sudo, iotop, non-local filtering, busy limit). computeMeasuresFor then picks
 * one of three routes: a local command when the agent's Windows host is the guest itself, an
 * in-guest wmi/tcp view, or VmHelper/EsxHelper depending on whether esx is set. For each VM it
 * stores the supplementary output in diskactivity_dd and, on Windows, builds a pid-to-command-line
 * table. For Linux guests using iotop, a working iotop path and the time of the last failed probe
 * are cached per VM in static tables guarded by syncFlag. These caches are cleared only by
 * stopTest, while freeTest resets the per-cycle tables and finishWork publishes geoInfoHash.
 */
import com.eg.EgConfigInfo;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class VmgDiskActivityTest extends VmgTestBase{
	
	/**
	 * Stores data from
	 *   vm name <String> 
	 *   to data <ArrayList>
	 *  Gets filled with the output of the dd commands.
	 *  Filled in computeMeasuresFor (for all collection types)
	 *  Cleared in freeTest() and stopTest()
	 */
	public Hashtable diskactivity_dd = new Hashtable();
	
	/**
	 * Maps VM name to the VmGuest last passed to computeMeasuresFor; cleared in freeTest.
	 */
	public Hashtable vmGuests = new Hashtable();
	
	public VmgDiskActivityTest(String[] vmNameList) 
	{		
		super(vmNameList);
		
		// Only "true" or "yes", in any case, turns the flag on; any other value, or no value, sets
		// it false.
		String str = getValueForParam("use_sudo");
		if(str != null )
		{
			if((str.equalsIgnoreCase("true") == true) || (str.equalsIgnoreCase("yes") == true))
			{
				isSudo = true;
			}
			else
				isSudo = false;
		}
		else
			isSudo = false;
		
		str = getValueForParam("use_iotop");
		if(str != null )
		{
			if((str.equalsIgnoreCase("true") == true) || (str.equalsIgnoreCase("yes") == true))
			{
				useIOTop = true;
			}
			else
				useIOTop = false;
		}
		else
			useIOTop = false;
		
		// Unlike the two flags above, a missing parameter leaves ignoreNonLocal at its field
		// default; the value is trimmed first, so " Yes " counts as true.
		str = getValueForParam("Ignore_non_local");
		if(str != null )		
		{
			str = str.toLowerCase().trim();
			if((str.equalsIgnoreCase("true") == true) || (str.equalsIgnoreCase("yes") == true))
			{
				ignoreNonLocal = true;
			}
			else
				ignoreNonLocal = false;	
		}			
		
		// An empty value or "none" keeps the field default of 25; text that does not parse also
		// falls back to 25, while "40" gives 40.0.
		str = getValueForParam("Disk_busy_in_percent");
		if( (str != null) && (str.length() > 0) && (!str.equals("none")) )
		{
			try
			{
				disk_busy_limit = Double.parseDouble(str);
			}
			catch(Exception ex)
			{
				disk_busy_limit = 25;
			}
		}
		
		setMeasureCount(measureCount);
	}
	
	/**
	 * Only per-cycle tables are reset here; the static iotop caches survive until stopTest.
	 */
	public void freeTest()
	{
		diskactivity_dd.clear();
		vmGuests.clear();
		
		ddExecuteForVmsHash = new Hashtable();
		vmPidToProcessPathHash = new Hashtable();
	}
	
	/**
	 * This function is called once per VM to do the work specific to this test.
	 * No real computing done here. We just send commands to get the data.
	 * 
	 * Computing is done later in the class VmgDiskActivityTestHelper
	 */
	@SuppressWarnings("unchecked")
	public void computeMeasuresFor(VmGuest vmGuest)
	{
		// A null guest is ignored without recording anything.
		if(vmGuest == null)
			return;
		
		String vmName = vmGuest.getVmName();
		
		vmGuests.put(vmName, vmGuest);
		
		ArrayList readOutput = null;
		ArrayList readOutput_extra = null;
		
		CommandInfo ddCommand = null;
		CommandInfo appCommand = null;
		
		// Both start as empty lists, so a guest that runs no supplementary command still gets an
		// empty entry in diskactivity_dd.
		ArrayList ddReadOutput = new ArrayList();
		ArrayList appReadOutput = new ArrayList();
		
		String ipAddr = vmGuest.getIpAddress();
		boolean isCloudVm = vmGuest.isCloudVm();
		
		// OS codes: 0 = Windows, 1 = Linux, 2 = Solaris, 4 = AIX
		if( isCloudVm == false && isMyOsWindows && (eGAgentIpAddressList != null) && (ipAddr != null) && 
				true == eGAgentIpAddressList.contains(ipAddr) && vmGuest.isOperatingSystem(0) )
		{
            // Local route: the guest is not a cloud VM, the agent runs on Windows, the guest is
            // Windows and its IP is one of the agent's own addresses, so the helper runs the
            // command strings directly without a VM handle.
            CommandInfo command = VmCommands.getVmgDiskActivityTestCmdForLocalhost(vmGuest);        
            CommandInfo ddCMDForLocalhost = VmCommands.getVmgDiskActivityTestDDCmdForLocalhost(vmGuest);
            
            CommandInfo appCMDForLocalhost = VmCommands.getVmgApplicationTestCommand(vmGuest);
            
            // A non-null esx selects VmHelper, otherwise EsxHelper; the two branches are otherwise
            // identical.
            if(esx != null)
            {
                    VmHelper vmHelper = VmHelper.getVmHelper();
                    readOutput = vmHelper.getCommandOutput(command.getCommand());
                    
                    // Supplementary dd and app commands run only when the main command returned at
                    // least one line, so an unreachable guest costs a single call.
                    if( readOutput != null && readOutput.size() > 0 && ddCMDForLocalhost != null)
                    {
                    	ddReadOutput = vmHelper.getCommandOutput(ddCMDForLocalhost.getCommand());
                    	
                    	appReadOutput = vmHelper.getCommandOutput(appCMDForLocalhost.getCommand());
                    }
            }
            else
            {
                    EsxHelper esxHelper = EsxHelper.getEsxHelper();
                    readOutput = esxHelper.getCommandOutput(command.getCommand());
                    
                    if( readOutput != null && readOutput.size() > 0 && ddCMDForLocalhost != null)
                    {
                    	ddReadOutput = esxHelper.getCommandOutput(ddCMDForLocalhost.getCommand());
                    	
                    	appReadOutput = esxHelper.getCommandOutput(appCMDForLocalhost.getCommand());
                    }
            }
		}
		else
		{
			// A dd command is built only for Windows guests, or for Linux guests when use_iotop is
			// on; the app command is built for Windows guests alone.
			CommandInfo command  = VmCommands.getVmgDiskActivityTestCommand(vmGuest);
			CommandInfo command_extra = VmCommands.getVmgDiskActivityTestExtraCommand(vmGuest);
			
			if( vmGuest.isOperatingSystem(0) )
			{
				ddCommand = VmCommands.getVmgDiskActivityTest_DDCommand(vmGuest);
				
				appCommand = VmCommands.getVmgApplicationTestCommand(vmGuest);
			}
			else if( vmGuest.isOperatingSystem(1) && useIOTop )
			{
				ddCommand = VmCommands.getVmgDiskActivityTest_DDCommand(vmGuest);
			}
			
			// In-guest wmi/tcp view on Windows: all three commands go through getVmgTestResult,
			// with the same rule that the extra commands need a non-empty main result.
			if( (vmGuest.getInsideView().equalsIgnoreCase("wmi") || vmGuest.getInsideView().equalsIgnoreCase("tcp"))
					&& vmGuest.isOperatingSystem(0) )
			{
				readOutput = getVmgTestResult(vmGuest, command);
				
				if( readOutput != null && readOutput.size() > 0)
				{
					ddReadOutput = getVmgTestResult(vmGuest, ddCommand);
					
					appReadOutput = getVmgTestResult(vmGuest, appCommand);
				}
			}
			else if( (vmGuest.getInsideView().equalsIgnoreCase("wmi") || vmGuest.getInsideView().equalsIgnoreCase("tcp"))
					&& vmGuest.isOperatingSystem(1)
					&& (vmGuest.getUser().trim().length() == 0 || vmGuest.getUser().equalsIgnoreCase("none")) )
			{
				// Linux guest with the wmi/tcp view and no user (blank or "none"): the dd command
				// runs only when command_extra exists and use_iotop is on.
				readOutput = getVmgTestResult(vmGuest, command);
				
				System.out.println("[VmgDiskActivityTest] [Linux] VMName "+vmName+" out "+readOutput);
				if( command_extra != null )
				{
					if(useIOTop)
						ddReadOutput = getVmgTestResult(vmGuest, ddCommand);
				}
			}
			else
			{
				// Hypervisor route: command_extra runs only for OS code 4, and its output goes to
				// parseAixOutput as the second input.
				if(esx != null)
				{
					VmHelper vmHelper = VmHelper.getVmHelper();
					
					readOutput = vmHelper.getCommandOutput(esx, vmGuest, command);
					
					if(vmGuest.isOperatingSystem(4) == true)
						readOutput_extra = vmHelper.getCommandOutput(esx, vmGuest, command_extra);
					
					if( readOutput != null && readOutput.size() > 0 && ddCommand != null)
					{
						// ddCommand change based on iotop path 

  						if(useIOTop && vmGuest.isOperatingSystem(1) )
						{
  							// Finds a working iotop for this VM: a cached path is reused;
  							// otherwise, if more than msecPerHour has passed since the last failed
  							// probe, /usr/bin and then /usr/sbin are tried (with sudo when
  							// use_sudo is set). If both give no output, the failure time is
  							// recorded and nothing is cached.
  							String vmNameTmp = vmGuest .getVmName();
  							String tmp_iotoppath = null;
  							// With no failure recorded this stays 0, so currentTime minus 0
  							// exceeds an hour and probing happens. After a failure at time T, a
  							// poll at T+30 min neither runs iotop nor probes, and ddReadOutput
  							// stays an empty list.
  							long lastUpdatedTime = 0; 
  							
  							long currentTime = System.currentTimeMillis();
  							// The tables are static and shared by every instance, so reads and
  							// writes hold the common syncFlag lock.
  							synchronized (syncFlag) 
  							{
  								Long lastUpd = (Long)vm_without_iotop_lastupdated.get(vmNameTmp);
  								
  								if(lastUpd != null)
  									lastUpdatedTime = lastUpd.longValue();
  								
  								// default return will be null. so no lastUpdated case will handled as well
  								tmp_iotoppath = (String)iotop_path.get(vmNameTmp);
							}
  							
  							if(tmp_iotoppath != null && tmp_iotoppath.length() > 0)
  							{
  								ddCommand.setCommand(tmp_iotoppath);
  								ddCommand.useShell(true);
  								ddReadOutput = vmHelper.getCommandOutput(esx, vmGuest, ddCommand);
  							}
  							else if( (currentTime - lastUpdatedTime) > EgConfigInfo.msecPerHour )
  							{
  								if(isSudo)
  								{
  									tmp_iotoppath = "sudo /usr/bin/iotop --batch -n 2";
	  								ddCommand.setCommand(tmp_iotoppath);
	  								ddCommand.useShell(true);
  									
  									ddReadOutput = vmHelper.getCommandOutput(esx, vmGuest, ddCommand);
  									
  									// Null or empty output is taken to mean iotop is not at this
  									// path.
  									if(ddReadOutput == null || ddReadOutput.size() == 0)
  									{
  										tmp_iotoppath = "sudo /usr/sbin/iotop --batch -n 2";
		  								ddCommand.setCommand(tmp_iotoppath);
		  								ddCommand.useShell(true);
  										
  										ddReadOutput = vmHelper.getCommandOutput(esx, vmGuest, ddCommand);
  										
  										if(ddReadOutput == null || ddReadOutput.size() == 0)
  										{
  											synchronized (syncFlag) 
  											{
  												// Stamping the failure time pauses probing for this
  												// VM for an hour.
  												vm_without_iotop_lastupdated.put(vmNameTmp, new Long(currentTime));
  												
  												tmp_iotoppath = null;
  											}
  										}
  									}
  								}
  								else
  								{
  									tmp_iotoppath = "/usr/bin/iotop --batch -n 2";
  									ddReadOutput = vmHelper.getCommandOutput(esx, vmGuest, ddCommand);
  									
  									if(ddReadOutput == null || ddReadOutput.size() == 0)
  									{
  										tmp_iotoppath = "/usr/sbin/iotop --batch -n 2";
		  								ddCommand.setCommand(tmp_iotoppath);
		  								ddCommand.useShell(true);
  										
  										ddReadOutput = vmHelper.getCommandOutput(esx, vmGuest, ddCommand);
  										
  										if(ddReadOutput == null || ddReadOutput.size() == 0)
  										{
  											synchronized (syncFlag) 
  											{
  												vm_without_iotop_lastupdated.put(vmNameTmp, new Long(currentTime));
  												tmp_iotoppath = null;
  											}
  										}
  									}
  								}
  							}
  							
  							// Only a path that produced output is cached; each failure path resets
  							// tmp_iotoppath to null.
  							if( tmp_iotoppath != null)
  							{
  								synchronized (syncFlag)
  								{
									iotop_path.put(vmNameTmp, tmp_iotoppath);
  								}
  							}
						}	
  						else
  							ddReadOutput = vmHelper.getCommandOutput(esx, vmGuest, ddCommand);									
					}
				}
				else
				{
					// Same iotop discovery as the VmHelper branch, but every call goes through
					// EsxHelper with esxi.
					EsxHelper esxHelper = EsxHelper.getEsxHelper();
					
					readOutput = esxHelper.getCommandOutput(esxi, vmGuest, command);
					
					if(vmGuest.isOperatingSystem(4) == true)
						readOutput_extra = esxHelper.getCommandOutput(esxi, vmGuest, command_extra);
					
					if( readOutput != null && readOutput.size() > 0 && ddCommand != null)
					{
						// ddCommand change based on iotop path 
						if(useIOTop && vmGuest.isOperatingSystem(1) )
						{
  							String vmNameTmp = vmGuest .getVmName();
  							String tmp_iotoppath = null;
  							long lastUpdatedTime = 0; 
  							
  							long currentTime = System.currentTimeMillis();
  							synchronized (syncFlag) 
  							{
  								Long lastUpd = (Long)vm_without_iotop_lastupdated.get(vmNameTmp);
  								
  								if(lastUpd != null)
  									lastUpdatedTime = lastUpd.longValue();
  								
  								// default return will be null. so no lastUpdated case will handled as well
  								tmp_iotoppath = (String)iotop_path.get(vmNameTmp);
							}
  							
  							if(tmp_iotoppath != null && tmp_iotoppath.length() > 0)
  							{
  								ddCommand.setCommand(tmp_iotoppath);
  								ddCommand.useShell(true);
  								ddReadOutput = esxHelper.getCommandOutput(esxi, vmGuest, ddCommand);
  							}
  							else if( (currentTime - lastUpdatedTime) > EgConfigInfo.msecPerHour )
  							{
  								if(isSudo)
  								{
  									tmp_iotoppath = "sudo /usr/bin/iotop --batch -n 2";
	  								ddCommand.setCommand(tmp_iotoppath);
	  								ddCommand.useShell(true);
  									
  									ddReadOutput = esxHelper.getCommandOutput(esxi, vmGuest, ddCommand);
  									
  									if(ddReadOutput == null || ddReadOutput.size() == 0)
  									{
  										tmp_iotoppath = "sudo /usr/sbin/iotop --batch -n 2";
		  								ddCommand.setCommand(tmp_iotoppath);
		  								ddCommand.useShell(true);
  										
  										ddReadOutput = esxHelper.getCommandOutput(esxi, vmGuest, ddCommand);
  										
  										if(ddReadOutput == null || ddReadOutput.size() == 0)
  										{
  											synchronized (syncFlag) 
  											{
  												vm_without_iotop_lastupdated.put(vmNameTmp, new Long(currentTime));
  												
  												tmp_iotoppath = null;
  											}
  										}
  									}
  								}
  								else
  								{
  									tmp_iotoppath = "/usr/bin/iotop --batch -n 2";
  									ddReadOutput = esxHelper.getCommandOutput(esxi, vmGuest, ddCommand);
  									
  									if(ddReadOutput == null || ddReadOutput.size() == 0)
  									{
  										tmp_iotoppath = "/usr/sbin/iotop --batch -n 2";
		  								ddCommand.setCommand(tmp_iotoppath);
		  								ddCommand.useShell(true);
  										
  										ddReadOutput = esxHelper.getCommandOutput(esxi, vmGuest, ddCommand);
  										
  										if(ddReadOutput == null || ddReadOutput.size() == 0)
  										{
  											synchronized (syncFlag) 
  											{
  												vm_without_iotop_lastupdated.put(vmNameTmp, new Long(currentTime));
  												tmp_iotoppath = null;
  											}
  										}
  									}
  								}
  							}
  							
  							if( tmp_iotoppath != null)
  							{
  								synchronized (syncFlag)
  								{
									iotop_path.put(vmNameTmp, tmp_iotoppath);
  								}
  							}
						}	
  						else
  							ddReadOutput = esxHelper.getCommandOutput(esxi, vmGuest, ddCommand);
					}
				}
			}
		}
		
		// Hashtable rejects null values, so a null result from a helper is not stored.
		if( ddReadOutput != null )
		{
			String vmNameTmp = vmGuest.getVmName();
			diskactivity_dd.put(vmNameTmp, ddReadOutput);
		}
		
		// The helper reads the guest from this table under the key "vmg".
		Hashtable data = new Hashtable();
		data.put("vmg", vmGuest);
		
		VmgDiskActivityTestHelper helper = new VmgDiskActivityTestHelper(this);
		
		// Parsing is chosen by OS code; guests with any other code get no parsing. Only Windows
		// guests have their app output turned into the pid table.
		if(vmGuest.isOperatingSystem(0) == true)
		{
			helper.parseWindowsOutput(readOutput, data);
			
			if ((appReadOutput != null) && (appReadOutput.size() > 0)) {
                            getProcessFullPathToPidHash (vmName, appReadOutput);
                        }
		}
		else if(vmGuest.isOperatingSystem(1) == true)
			helper.parseLinuxOutput(readOutput, data);
		else if(vmGuest.isOperatingSystem(2) == true)
			helper.parseSolarisOutput(readOutput, data);
		else if(vmGuest.isOperatingSystem(4) == true)
			helper.parseAixOutput(readOutput, readOutput_extra, data);
	}

    /**
     * Each non-blank line is split on ';' and needs more than three tokens: the second is the pid,
     * the third the full command line, and the fourth a fallback when the third is blank. For
     * example, "a;1234;C:\x\y.exe;y.exe" maps "1234" to "C:\x\y.exe". StringTokenizer drops empty
     * fields, so "a;1234;;y.exe" has three tokens and is skipped. A repeated pid keeps the last
     * line's value.
     */
    public void getProcessFullPathToPidHash(final String vmName, final ArrayList appReadOutput)
    {
        try
        {
            Hashtable pidToCmdline = new Hashtable();
            int outSize = appReadOutput.size();
            String temp = null;
            for (int i=0; i<outSize; i++)
            {
                String t = (String)appReadOutput.get(i);
                if ((t == null) || (t.trim().length() <= 0)) {
                    continue;
                }

                temp = t.trim();

                StringTokenizer strTok = new StringTokenizer (temp, ";");
                int appstrTokCount = strTok.countTokens();
                if (appstrTokCount > 3)
                {

                    strTok.nextToken();
                    String pid = strTok.nextToken();

                    if ((pid == null) || (pid.trim().length() <= 0)) {
                        continue;
                    }

                    String fullcmdline = strTok.nextToken();
                    String cmdline = strTok.nextToken();

                    if ((fullcmdline == null) || (fullcmdline.trim().length() <= 0)) {
                        fullcmdline = cmdline;
                    }

                    pid = pid.trim();
                    fullcmdline = fullcmdline.trim();

                    pidToCmdline.put(pid, fullcmdline);

                }
            }

            // A copy is stored only when at least one pid was found; otherwise any earlier entry
            // for this VM stays. Exceptions are printed and swallowed.
            if ((pidToCmdline != null) && (pidToCmdline.size()>0)) {
                vmPidToProcessPathHash.put(vmName, new Hashtable(pidToCmdline));
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
	/**
	 * Returns true without reading its input; the helper does the parsing.
	 */
	public boolean parse(ArrayList readOutput, Hashtable parameterHash)
	{		
		return true;
	}

        /**
         * Publishes a shallow clone of geoInfoHash under reportingName, with the current time,
         * into VmgGeoTestBase's tables, then starts a fresh table for the next cycle; a null
         * geoInfoHash publishes an empty table.
         */
        public void finishWork()
        {
            Hashtable tmphash = new Hashtable();

            if (geoInfoHash != null)
                tmphash = (Hashtable)geoInfoHash.clone();
            VmgGeoTestBase.diskMeasuresHash.put(reportingName, tmphash);
            VmgGeoTestBase.diskMeasuresLastUpdateTimeHash.put(reportingName, new Long(System.currentTimeMillis()));
            geoInfoHash = new Hashtable();
        }
		
	/**
	 * Runs one measurement pass with VM names taken from the command-line arguments.
	 */
	public static void main(String[] args) 
	{
		VmgDiskActivityTest myTest = new VmgDiskActivityTest(args);
		Hashtable tmp = new Hashtable();
		myTest.computeMeasures(tmp);
	}
	
	/**
	 * Because iotop_path and vm_without_iotop_lastupdated are static, this clears the cached paths
	 * and failure times for every instance, not just this one.
	 */
	public void stopTest()
	{
		diskactivity_dd.clear();	
	
		iotop_path.clear();
		vm_without_iotop_lastupdated.clear();
	}
	
	
    // Variables
	public boolean isSudo = false;
	/**
	 * Set only in the constructor from use_iotop; it gates iotop use for Linux guests.
	 */
	public boolean useIOTop = false;
	
	public boolean ignoreNonLocal = false;
	
	// Internal Global variables to use
	public static Hashtable iotop_path = new Hashtable();
	/**
	 * iotop_path maps VM name to the iotop command that last produced output; this table maps VM
	 * name to the millisecond time of the last failed probe.
	 */
	public static Hashtable vm_without_iotop_lastupdated = new Hashtable();
	
	/**
	 * Published and replaced by finishWork.
	 */
	public Hashtable geoInfoHash = new Hashtable();
	
	/**
	 * new String yields an object distinct from the interned literal, used as the lock for both
	 * static iotop tables.
	 */
	public static String syncFlag = new String("VmgDiskActivity");
	
	/**
	 * Default 25 unless Disk_busy_in_percent parses to another value.
	 */
	public double disk_busy_limit = 25;
        
        public Hashtable ddExecuteForVmsHash = new Hashtable(); 
        /**
         * Maps VM name to a table of pid to full command line, filled by
         * getProcessFullPathToPidHash.
         */
        public Hashtable vmPidToProcessPathHash = new Hashtable();
}
