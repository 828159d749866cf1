/*
 * Computes per-session logon measures for a Windows virtual machine guest. It skips guests with no
 * logged-on user, guests already reported, and sessions the AppStream check rejects.
 * computeMeasuresFor reads three command outputs: the AppStream flag, a list of logon events, and
 * session-manager records. getUserMappingValues and getformatGPPolicyOut group the events under
 * "mappedUser:eventUser" keys, and CheckGroupPolicyCompleted classifies each group by which start
 * and end event IDs it holds. addAllMeasuresValues reads the profile file list, walks each
 * complete group, fills the per-descriptor detail tables and reports a 22-value measure row
 * through addNewMeasure. Partial groups wait in PreviousHashTable until a later call finishes
 * them.
 */
import com.eg.EgLangInfo;
import com.eg.IniFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class VmgAppStrmLogonTest extends VmgTestBase
{
	/**
	 * Maps an event's user field (index 4) to "<field 7>_on_<vmname>", built from events 4001 and
	 * 8001. Filled by getUserMappingValues, it is never cleared here, so mappings build up over
	 * every call and every VM.
	 */
	private Hashtable userMappingHash = new Hashtable();
	public boolean debugOn = false;
	public Hashtable cesHash_DD = new Hashtable();									//Current Hash table
	public Hashtable tot_cseDispName = new Hashtable();
	public Hashtable tot_gpoIdHash = new Hashtable();									//Current Hash table
	/**
	 * Holds partial event groups under "<second key part>:GP" between calls. Entries are replaced
	 * or extended, but this class never removes one.
	 */
	private Hashtable PreviousHashTable = new Hashtable();								//Old Hash table
	public Hashtable rmtLgnDetails_DD = new Hashtable();
	public Hashtable tot_file_DD = new Hashtable();
	/**
	 * Static, so each constructor run resets it for every instance. Compared with the summed
	 * profile size to set the over-limit flag in the measure row.
	 */
	static double ProfileSizeLimit = 100;
	Hashtable gpoIdHash = new Hashtable();
	public Hashtable userDisc_DD = new Hashtable();
	public Hashtable ObjFileHash_DD = new Hashtable();
	public Hashtable slowLnkThresh_DD = new Hashtable();
	public Hashtable synchpricList_DD = new Hashtable();
	/**
	 * Static, like ProfileSizeLimit. A profile file counts toward numFileQuoto when its size
	 * divided by 1024*1024 is greater than this.
	 */
	static double thresholdQuota = 1;
	public String excludeProfileDir = "";
	String profileRootDir = "";
	ArrayList excludeFolders = new ArrayList();
	/**
	 * Static and shared by all instances: a VM name is here while its current logon has been
	 * reported. It is removed once the descriptor no longer contains "_on_", so each logon yields
	 * at most one row.
	 */
	public static Hashtable alreadyReportedVMHash = new Hashtable();
	/**
	 * Upper bound for totalDuration. A larger value suppresses the measure row. getMaxLogonTime
	 * overrides it from the ini file.
	 */
	private long maxLogOnDuration = 1800;
	
	/**
	 * Reads the test parameters once. Each numeric parameter falls back to its default when it is
	 * missing, "none", empty or not a number.
	 */
	public VmgAppStrmLogonTest(String args[]) 
	{
		super(args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
		
		// "none", empty, missing and unparsable values all give 100.
		String profilelmt = getValueForParam("ProfileSizeLimit");
		if(profilelmt != null && !profilelmt.equalsIgnoreCase("none") && profilelmt.length() != 0)
		{
			try
			{
				ProfileSizeLimit = Double.parseDouble(profilelmt);
			}
			catch (Exception e2)
			{
				ProfileSizeLimit = 100;
			}
		}
		else
		{
			ProfileSizeLimit = 100;
		}
		
		// Same fallback pattern as ProfileSizeLimit, with default 1.
		String FileSizeLimit = getValueForParam("FileSizeLimit");
		if(FileSizeLimit != null && !FileSizeLimit.equalsIgnoreCase("none") && FileSizeLimit.length() != 0)
		{
			try
			{
				thresholdQuota = Double.parseDouble(FileSizeLimit);
			}
			catch (Exception e2)
			{
				thresholdQuota = 1;
			}
		}
		else
		{
			thresholdQuota = 1;
		}
		
		// The list is lowercased before splitting on commas, so stored names are lowercase. Blank
		// entries are dropped.
		String excludeFoldersParam = getValueForParam("Exclude_folders");
		if (excludeFoldersParam != null && !excludeFoldersParam.equalsIgnoreCase("none") && !excludeFoldersParam.equalsIgnoreCase("null") )
		{
			ArrayList list1 = myTokenizer(excludeFoldersParam.trim().toLowerCase(), ",");
			int size = list1.size();
			for (int i = 0; i < size; i++)
			{
				String str = (String) list1.get(i);
				if (str != null && str.trim().length() != 0)
				{
					str = str.trim();
					// After lowercasing, "Recycle.Bin" arrives as "recycle.bin", matches ignoring
					// case and is stored as "$recycle.bin".
					if (str.equalsIgnoreCase("Recycle.Bin"))
						str = "$" + str;
					excludeFolders.add(str);
				}
			}
		}
		
		// Strips one trailing separator and then turns backslashes into forward slashes. For
		// example, "C:\Users\" becomes "C:\Users" and then "C:/Users".
		String profileDirParam = getValueForParam("User_profile_dir");
		if (profileDirParam != null && !profileDirParam.equalsIgnoreCase("none") && !profileDirParam.equalsIgnoreCase("null"))
		{
			int separatorIndex = 0;
			// The backslash position is tried first. The forward slash is used only when no
			// backslash is found past index 0.
			if (profileDirParam.endsWith("\\") || profileDirParam.endsWith("/"))
			{
				separatorIndex = profileDirParam.lastIndexOf("\\");
				if (separatorIndex > 0)
				{
					profileDirParam = profileDirParam.substring(0, separatorIndex);
				}
				else
				{
					separatorIndex = profileDirParam.lastIndexOf("/");
					if (separatorIndex > 0)
					{
						profileDirParam = profileDirParam.substring(0, separatorIndex);
					}
				}
			}
			if (profileDirParam != null && profileDirParam.trim().length() > 0)
			{
				profileRootDir = profileDirParam;
			}
			else
			{
				profileRootDir = "";
			}
			// Normalised to forward slashes whether or not a separator was stripped.
			profileRootDir = profileRootDir.replace('\\', '/');
		}
		else
		{
			profileRootDir = "";
		}
		// Only "true" or "yes", in any case and after trimming, turn debug output on. Anything
		// else leaves it false.
		String str = getValueForParam("debug_on");
		if(str != null && str.trim().length() > 0)
		{
			str = str.trim();
			if(str.equalsIgnoreCase("true") || str.equalsIgnoreCase("yes"))
			{
				debugOn = true;
			}
		}
	}
	
	/**
	 * Resets six of the per-descriptor tables. userDisc_DD, slowLnkThresh_DD, synchpricList_DD,
	 * PreviousHashTable, userMappingHash and alreadyReportedVMHash keep their contents.
	 */
	public void freeTest()
	{
		cesHash_DD = new Hashtable();
		tot_cseDispName = new Hashtable();
		tot_gpoIdHash = new Hashtable();
		rmtLgnDetails_DD = new Hashtable();
		tot_file_DD = new Hashtable();
		ObjFileHash_DD = new Hashtable();
	}
	
	/**
	 * Runs once per guest and returns early at each gate: blank name, no user logged on, already
	 * reported, or AppStream flag false. Command output is fetched only when the inside view is
	 * "wmi" or "tcp" and isOperatingSystem(0) holds. Otherwise the lists stay null and the method
	 * stops at the later empty check. Any exception is logged to the error file, not rethrown.
	 */
	public void computeMeasuresFor(VmGuest vmguest)
	{
		try
		{
			String vmname = vmguest.getVmName().trim();
			if(vmname == null || vmname.length() == 0)
			{
				if(debugOn)
				{
					System.out.println("["+ "VmgAppStrmLogonTest"+"] vmname is empty. So return !!! =>"+new Date());
				}
				return;
			}
			
			// The descriptor carries "_on_" only when a user is logged on. This also matches the
			// "<field 7>_on_<vmname>" form built in getUserMappingValues.
			String strDescriptor = getDescriptorToReport(vmguest);
			if(debugOn)
			{
				System.out.println("["+ "VmgAppStrmLogonTest"+"] strDescriptor =>"+strDescriptor+" and alreadyReportedVMHash =>" + alreadyReportedVMHash + " for the VM =>"+vmname);
			}
			// Clearing the VM here lets the next logon on the same VM be reported again.
			if(strDescriptor.indexOf("_on_") == -1)
			{
				if(debugOn)
				{
					System.out.println("["+ "VmgAppStrmLogonTest"+"] there is no users logged in for the VM =>"+vmname);
				}
				if(alreadyReportedVMHash != null && alreadyReportedVMHash.containsKey(vmname))
				{
					alreadyReportedVMHash.remove(vmname);	
				}
				return;
			}
			else
			{
				// A VM already in the table has had its row for this logon, so it is not computed
				// again.
				if(strDescriptor.indexOf("_on_") > 0 && alreadyReportedVMHash != null && alreadyReportedVMHash.containsKey(vmname))
				{
					if(debugOn)
					{
						System.out.println("["+ "VmgAppStrmLogonTest"+"] already reported for this user. So return !!! for the VM =>"+vmname);
					}
					return;
				}
			}
			
			CommandInfo vmgAppStreamCommand = null;
			
			vmgAppStreamCommand = VmCommands.getVmgAppStreamCommand(vmguest);
			ArrayList vmgAppStrmOut = null;
			// Element 0 of the AppStream output must be a Boolean. An explicit false ends
			// processing, while null lets it continue.
			if(vmguest.getInsideView().equalsIgnoreCase("wmi") || vmguest.getInsideView().equalsIgnoreCase("tcp"))
			{
				if(vmguest.isOperatingSystem(0))
				{
					vmgAppStrmOut = getVmgTestResult(vmguest, vmgAppStreamCommand);
					if(vmgAppStrmOut == null || vmgAppStrmOut.size() == 0)
					{
						return ;
					}
					if(vmgAppStrmOut.size() > 0)
					{
						// A non-Boolean first element throws ClassCastException, which the outer
						// catch logs.
						Boolean vmappremoteobj = (Boolean)vmgAppStrmOut.get(0);
						if(vmappremoteobj != null && !vmappremoteobj)
						{
							if(debugOn)
							{
								System.out.println("["+ "VmgAppStrmLogonTest"+"] session not taken via AppStream");
							}
							return ;
						}
					}
				}
			}
			
			// Both commands are built for every guest, but only run under the same wmi/tcp and OS
			// checks as the AppStream command.
			CommandInfo vmgTermUserlogonEventCommand = VmCommands.getVmgTermUserlogonEventCommand(vmguest);
			CommandInfo vmgTermSsnLogonChnlCommand = VmCommands.getVmgTermSsnLogonChnlCommand(vmguest);
			
			ArrayList gpPolicyOutput = null;
			ArrayList localSessionLogons = null;
			
			if(vmguest.getInsideView().equalsIgnoreCase("wmi") || vmguest.getInsideView().equalsIgnoreCase("tcp"))
			{			
				if(vmguest.isOperatingSystem(0))
				{
					gpPolicyOutput = getVmgTestResult(vmguest, vmgTermUserlogonEventCommand);
					localSessionLogons = getVmgTestResult(vmguest, vmgTermSsnLogonChnlCommand);
					if(debugOn)
					{
						System.out.println("["+ "VmgAppStrmLogonTest"+"] gpPolicyOutput =>"+gpPolicyOutput+" for the command =>"+vmgTermUserlogonEventCommand.getCommand()+ " and the VM =>"+vmname+"");
						System.out.println("["+ "VmgAppStrmLogonTest"+"] session logon from local session manager =>"+localSessionLogons+" for the command =>"+vmgTermSsnLogonChnlCommand.getCommand()+ " and the VM =>"+vmname+"");
					}
				}
			}	
			
			// Collects vmname mapped to field 2 of a record whose field 5 is "21".
			// addAllMeasuresValues later parses that field as a timestamp for the total duration.
			Hashtable rmtLgnUsrDtls = new Hashtable();
			if(localSessionLogons != null && localSessionLogons.size() > 0)
			{
				int size1 = localSessionLogons.size();
				for(int kk = 0; kk < size1; kk++)
				{
					String str1 = (String)localSessionLogons.get(kk);
					String istr1 = "";
					String ip = "";
					String strluid = "";
					if(str1 != null && str1.trim().length() != 0)
					{
						str1 = str1.trim();
						// A record needs at least seven "~!~" fields. Field 2 is stored as
						// strluid, field 5 is the record type code and field 6 holds the
						// colon-separated address text.
						ArrayList listT = myTokenizer(str1, "~!~");
						if(listT != null && listT.size() >=7)
						{
							strluid = (String)listT.get(2);
							istr1 = (String)listT.get(5);
							String ipstr = (String)listT.get(6);
							if(istr1	 != null && istr1.trim().length() != 0)
							{
								istr1 = istr1.trim();
								if(ipstr != null && ipstr.trim().length() > 0)
								{
									ipstr = ipstr.trim();
									StringTokenizer st = new StringTokenizer(ipstr, ":");
									if(st.countTokens() >= 6)
									{
										ip =  st.nextToken();
									}
								}
								if(ip == null || ip.trim().length() == 0)
								{
									ip = "0.0.0.0";
								}
								// Detail string "ip~!~descriptor~!~field2". It is stored only for
								// type "25"; for type "21" addAllMeasuresValues later replaces the
								// entry with the bare field 2.
								String strVal = ip + "~!~" + strDescriptor+ "~!~" + strluid;
							
								// Type "25" reports at once a 22-value row, the same length as the
								// full row. It holds status 1, sixteen -5 values, 1 in the
								// Avg_sync_time slot (index 17) and four more -5 values. The VM is
								// then marked as reported.
								if(istr1.equalsIgnoreCase("25"))
								{
									ArrayList measureList = new ArrayList();
									measureList.add(new Double(1));	//1 status (1 or -1):
									for(int count = 0; count < 16; count++) 
									{
										measureList.add(new Double(-5));
									}
									measureList.add(new Double(1));
									measureList.add(new Double(-5));
									measureList.add(new Double(-5));
									measureList.add(new Double(-5));
									measureList.add(new Double(-5));
									if(debugOn)
									{
										System.out.println("["+entity+"] " + "strDescriptor while reconnect ===>" + strDescriptor + "  measureList =>" + measureList+" fo the VM ->"+vmname);
									}
									alreadyReportedVMHash.put(vmname, vmname);
									addNewMeasure(strDescriptor, measureList);
									rmtLgnDetails_DD.put(strDescriptor, strVal);
								}
								else if(istr1.equalsIgnoreCase("21"))
								{
									// A later "21" record for the same VM overwrites an earlier
									// one, so the last one in the output wins.
									rmtLgnUsrDtls.put(vmname, strluid);
								}
							}
						}
					}
				}
			}
			
			// Without logon events or a "21" record there is nothing to time. A "25" row already
			// reported above stays reported.
			if(gpPolicyOutput == null || gpPolicyOutput.size() == 0 || rmtLgnUsrDtls == null || rmtLgnUsrDtls.size() == 0)
			{
				if(debugOn)
				{
					System.out.println("["+entity+"] no group policy or local session manager output for the user =>"+strDescriptor+" so return !!!");
				}
				return;
			}
			// Returns null when no user mapping exists, which the next check treats the same as an
			// empty result.
			Hashtable gpPolicyOutHash = getformatGPPolicyOut(gpPolicyOutput,vmname);
			if(debugOn)
			{
				System.out.println("["+entity+"] group policy formatted output ->"+gpPolicyOutHash+" for the VM =>"+vmname);
			}
			if(gpPolicyOutHash == null || gpPolicyOutHash.size() == 0)
			{
				if(debugOn)
				{
					System.out.println("["+entity+"] there is no formatted group policy output. So return !! for the VM =>"+vmname);
				}
				return;
			}
			// Re-read on every pass that reaches this point, so an ini change applies without a
			// restart.
			getMaxLogonTime();
			Enumeration enumeration = gpPolicyOutHash.keys();
			while (enumeration.hasMoreElements())
			{
				String skey = (String) enumeration.nextElement();
				if (skey != null && skey.trim().length() != 0)
				{
					skey = skey.trim();
					// Keys have the form "mappedUser:eventUser". With exactly two tokens, user
					// gets the mapped part and corelId the event user field. If the mapped part
					// contains another colon, both stay "".
					StringTokenizer st1 = new StringTokenizer(skey, ":");
					String corelId = "";
					String user = "";
					if (st1.countTokens() == 2)
					{
						user = st1.nextToken();
						corelId = st1.nextToken();
					}
					ArrayList currGPOut = (ArrayList)gpPolicyOutHash.get(skey);
					if(debugOn)
					{
						System.out.println("["+entity+"] corrID ->"+corelId+" user ->"+user+" and the output ->"+currGPOut);
					}
					if(currGPOut == null || currGPOut.size() == 0)
					{
						continue;
					}			
					// Returns "100" for start and end events, "4001" for start only, "8001" for
					// end only, "0" for neither, and "" on an exception, which skips the group.
					String groupPolicyCompleted = CheckGroupPolicyCompleted(currGPOut);
					if(groupPolicyCompleted == null || groupPolicyCompleted.trim().length() == 0)
					{
						continue;
					}
					groupPolicyCompleted = groupPolicyCompleted.trim();
					if(debugOn)
					{
						System.out.println("["+entity+"] group policy completed ->"+groupPolicyCompleted+" for user user key ->"+user);
					}
					// A complete group in one pass is measured at once.
					if(groupPolicyCompleted.equalsIgnoreCase("100"))
					{
						addAllMeasuresValues( strDescriptor, vmguest, user, currGPOut, skey, rmtLgnUsrDtls);
					}
					else if(groupPolicyCompleted.equalsIgnoreCase("4001"))
					{
						// A start-only group is parked until its end events arrive in a later
						// call.
						VmgAppStrmLogonTest.this.PreviousHashTable.put(corelId+":GP", currGPOut);
					}
					else if(groupPolicyCompleted.equalsIgnoreCase("0"))
					{
						// A group with neither start nor end events is merged with the parked
						// group for this key, and the parked entry is replaced by the merged list.
						if(VmgAppStrmLogonTest.this.PreviousHashTable != null && VmgAppStrmLogonTest.this.PreviousHashTable.size() > 0)
						{
							if(VmgAppStrmLogonTest.this.PreviousHashTable.containsKey(corelId+":GP"))
							{
								ArrayList OrigList = (ArrayList)VmgAppStrmLogonTest.this.PreviousHashTable.get(corelId+":GP");
								if(OrigList != null && OrigList.size() > 0)
								{
									if(currGPOut != null)
									{
										currGPOut.addAll(OrigList);
										VmgAppStrmLogonTest.this.PreviousHashTable.put(corelId+":GP", currGPOut);
									}
								}
							}
						}
					}
					else if(groupPolicyCompleted.equalsIgnoreCase("8001"))
					{
						// An end-only group is measured only if some parked group exists. The
						// matching parked events are appended first, so the start timestamp
						// becomes available.
						if(VmgAppStrmLogonTest.this.PreviousHashTable != null && VmgAppStrmLogonTest.this.PreviousHashTable.size() > 0)
						{
							if(VmgAppStrmLogonTest.this.PreviousHashTable.containsKey(corelId+":GP"))
							{
								ArrayList OrigList = (ArrayList)VmgAppStrmLogonTest.this.PreviousHashTable.get(corelId+":GP");						
								if(OrigList != null && OrigList.size() > 0)
								{
									if(currGPOut != null)
									{
										currGPOut.addAll(OrigList);
									}
									else
									{
										currGPOut = OrigList;
									}
								}
							}
							// Runs even when no entry matches this key, as long as
							// PreviousHashTable is non-empty. The group is then measured without
							// start events.
							addAllMeasuresValues( strDescriptor, vmguest, user, currGPOut, skey, rmtLgnUsrDtls);
						}
					}
				}
			}		
		}
		catch(Exception e)
		{
			String stackTraceAsString = com.eg.EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", stackTraceAsString);
		}
	}
	
	/**
	 * Reads AGENT_SETTINGS/MaxLogonDuration from agent/config/eg_tests.ini under the install
	 * directory.
	 */
	private void getMaxLogonTime() 
	{
		try 
		{
			String iniFile = com.eg.EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini"; 
			IniFile ini = new IniFile(iniFile);
			String timeG = ini.getValue("AGENT_SETTINGS", "MaxLogonDuration");
			if (timeG != null && timeG.trim().length() > 0) 
			{
				// A missing or blank value leaves the current limit unchanged. A value that is not
				// a number resets it to 1800 through the catch block.
				maxLogOnDuration = Long.parseLong(timeG.trim());
			}
		}
		catch (Exception e) 
		{
			maxLogOnDuration = 1800;
		}
	}

	/**
	 * Builds the measures for one event group. It reads the profile file list, walks each event by
	 * the ID in field 3 to fill durations, counts and detail lists, and then derives the total and
	 * group-policy durations. Detail tables are filled before the max-duration check, so they are
	 * kept even when the row is suppressed. Any exception, such as a non-numeric profile size or a
	 * missing field, aborts the row and is logged.
	 */
	private void addAllMeasuresValues(String strDescriptor, VmGuest vmguest, String keFor, ArrayList currGPOut, String key, Hashtable rmtLgnUsrDtls )
	{
		try
		{
			ArrayList cesList = new ArrayList();
			Hashtable cseDispName = new Hashtable();
			ArrayList wnCesList = new ArrayList();
			ArrayList erCesList = new ArrayList();	
			ArrayList usrDscLst = new ArrayList();
			ArrayList objFileList = new ArrayList();
			ArrayList slowLnkTempList = new ArrayList();
			
			double gpLogonDuration = 0;
			long gpEndTime = 0;
			double userProfMngt = 0;
			double synchWaitTime = 0;
			double serverLocTime = 0;
			double slowLnkTime = 0;
			double totalNoofCses = 0;
			double noofCse_5016 = 0;
			double noofCse_6016 = 0;
			double noofCse_7016 = 0;
			double totCses_Dur = 0;
			// The -5 starting values remain in the row unless a matching event overwrites them.
			double slowLnkThresh = -5;
			double slowLnkFlag = -5;
			double fgFlag = -5;
			double asyncFlag = -5;
			String synchpricList = "";
			long isLogonTime = 0;
			double totalDuration = 0;
			double gpStatusVal = 0;
			String currDt = "";
			ArrayList numFileList = new ArrayList();
			double totProfSize = -5;
			double numOfFile = -5;
			int numFileQuoto=-5;

			String vmname = vmguest.getVmName().trim();
			if(debugOn)
			{
				System.out.println("["+ "VmgAppStrmLogonTest"+"] strDescriptor =>"+strDescriptor+" keyUser =>"+keFor+" currGPOut =>"+currGPOut+" gpKey =>"+key+" rmtLgnUsrDtls =>"+rmtLgnUsrDtls+" vmname =>"+vmname);
			}
			if(keFor == null || keFor.trim().length() == 0)
			{
				return;
			}
			
			ArrayList userProfileOut = null;
			CommandInfo vmgTermUserProfileCommand = VmCommands.getVmgTermUserProfileCommand(vmguest);
			if(vmguest.getInsideView().equalsIgnoreCase("wmi") || vmguest.getInsideView().equalsIgnoreCase("tcp"))
			{
				if(vmguest.isOperatingSystem(0))
				{
					userProfileOut = getVmgTestResult(vmguest, vmgTermUserProfileCommand);
					if(debugOn)
					{
						System.out.println("[" + "VmgAppStrmLogonTest" + "] userProfileOut userProfileOut =>" + userProfileOut + " for the VM =>"+vmname);
					}
				}
			}
			// Profile totals and counts leave -5 only when the profile command returned lines.
			// Otherwise they go into the row as -5.
			if(userProfileOut != null && userProfileOut.size() > 0) 
			{
				totProfSize = 0;
				numOfFile = 0;
				int size = userProfileOut.size();
				numFileQuoto = 0;
				for(int j = 0; j < size; j++) 
				{
					String userProfZize = (String) userProfileOut.get(j);
					if(userProfZize != null && userProfZize.length() != 0) 
					{
						userProfZize = userProfZize.trim();
						// Splits at the last "#", so a file name that contains "#" stays whole.
						// Lines without "#" are ignored.
						int n = userProfZize.lastIndexOf("#");
						if(n >= 0) 
						{
							String fileName = userProfZize.substring(0, n);
							String fileSize = userProfZize.substring(n+1);
							// Counted before the size check, so files with zero or negative size
							// still add to numOfFile but not to the size total.
							numOfFile++;
							double fSize = Double.parseDouble(fileSize);
							if(fSize <= 0)
							{
								continue;
							}
							// For example, 3145728 / (1024*1024) = 3.0, which exceeds the default
							// quota of 1. The file is counted and listed as "name~!~3.0".
							double fileSz = fSize / (1024.0 * 1024.0);
							if(fileSz > thresholdQuota) 
							{
								numFileQuoto++;
								fileName = EgTest.getValidValue(fileName,512) ;
								numFileList.add(fileName + "~!~" + fileSz);
							}
							totProfSize = totProfSize + fileSz;
						}
					}
				}
			}
			if(debugOn)
			{
				System.out.println( "[VmgAppStrmLogonTest] Log vm_name ==>"+vmname+" and numFileList ==>"+numFileList);
				System.out.println("[VmgAppStrmLogonTest] totProfSize =>"+totProfSize+" totNumFile =>"+numOfFile + " numFileQuoto =>"+numFileQuoto);
			}
			// Fields are split on "~!~" and field 3 holds the event ID. An ID that is not a number
			// becomes 0 and matches no case.
			if(currGPOut != null && currGPOut.size() > 0)
			{
				int size = currGPOut.size();
				for(int i = 0; i < size; i++)
				{
					String str = (String)currGPOut.get(i);
					if(str != null && str.trim().length() != 0)
					{
						ArrayList listT = myTokenizer(str.trim(), "~!~");
						if(listT != null && listT.size() >= 18)
						{
							// Later events of the same ID overwrite earlier values, except for the
							// counters, serverLocTime, totCses_Dur and the list entries, which
							// accumulate.
							String strVal = (String)listT.get(3);

							if(strVal	 != null && strVal.trim().length() != 0)
							{
								strVal = strVal.trim();
								int id = 0;
								try
								{
									id = Integer.parseInt(strVal);
								}
								catch(Exception e)
								{
									id = 0;
								}
								switch(id)
								{
									case 4000:
									case 4001:
									{
										// Only 4001 sets the start time, taken from field 1. 4000
										// updates just the two flags.
										if(id == 4001)
										{
											currDt = (String)listT.get(1);
											if(currDt != null && currDt.trim().length() > 0)
											{
												isLogonTime = convertTimeToLong(currDt);
											}
										}
										// Field 19 "true" gives fgFlag 1 with the text "Yes", and
										// "false" gives 2. Any other text is kept as is in
										// synchpricList.
										String asyncStr = (String)listT.get(19);
										if (asyncStr != null && asyncStr.length() > 0)
										{
											asyncStr = asyncStr.trim();
											if (asyncStr.equalsIgnoreCase("true"))
											{
												fgFlag = 1;
												asyncStr = "Yes";
											}
											else if (asyncStr.equalsIgnoreCase("false"))
											{
												fgFlag = 2;
												asyncStr = "No(ForeGround process)";
											}
										}
										// Field 20 maps the other way round: "true" gives
										// asyncFlag 2 and "false" gives 1.
										String spc = (String)listT.get(20);
										if (spc != null && spc.length() > 0)
										{
											spc = spc.trim();
											if (spc.equalsIgnoreCase("true"))
											{
												asyncFlag = 2;
												spc = "No(Async process)";
											}
											else if (spc.equalsIgnoreCase("false"))
											{
												asyncFlag = 1;
												spc = "Yes";
											}
										}
										synchpricList = asyncStr + "~!~" + spc;
									}
									break;
									
									case 6001:
									case 7001: 
									case 8000:
									case 8001:
									{
										// The last of these events decides the status: 1 for 8000
										// or 8001, 2 for 6001 and 3 for 7001. Only 8001 supplies
										// the end time used for gpLogonDuration.
										gpStatusVal = 1;
										if(id == 6001)
										{
											gpStatusVal = 2;
										}
										else if(id == 7001)
										{
											gpStatusVal = 3;
										}
										else if(id == 8001)
										{
											gpEndTime = convertTimeToLong((String)listT.get(1));
										}
									}
									break;
									case 5017:
									{
										// Field 10 is a marker and field 11 the value, scaled by
										// getDecimalValue. Only markers %%4118, %%4120 and %%4132
										// are used.
										String strDuration = (String)listT.get(10);
										String strVal1 = (String)listT.get(11);
										if(strDuration != null && strDuration.trim().length() > 0)
										{
											strDuration = strDuration.trim();
											if(strDuration.equalsIgnoreCase("%%4118"))
											{
												userProfMngt = getDecimalValue(EgLangInfo.getDoubleValue(strVal1.trim()), 2);	
											}
											else if(strDuration.equalsIgnoreCase("%%4120"))
											{
												synchWaitTime = getDecimalValue(EgLangInfo.getDoubleValue(strVal1.trim()), 2);	
											}
											else if(strDuration.equalsIgnoreCase("%%4132"))
											{
												// %%4132 values are summed over all events, and each
												// one also records "field25~!~field11~!~field14" for
												// the detail table.
												serverLocTime += getDecimalValue(EgLangInfo.getDoubleValue(strVal1.trim()), 2);
												String strFileName = EgTest.getValidValue((String)listT.get(25), 512);
												String strObjVal = (String)listT.get(11);
												String strTime = (String)listT.get(14);
												objFileList.add(strFileName + "~!~" + strObjVal + "~!~" + strTime);
											}
										}
									}
									break;
									
									case 5326:
									{
										String strDuration = (String)listT.get(12);
										if(strDuration != null && strDuration.trim().length() > 0)
										{
											strDuration = strDuration.trim();
											slowLnkTime =  getDecimalValue(EgLangInfo.getDoubleValue(strDuration), 2);
										}
									}
									break;
									case 4016:
									{
										// Every 4016 event is counted. A display name is stored
										// only when both field 16 and field 18 are non-blank,
										// keyed by field 16, so duplicates keep the last name.
										totalNoofCses++;
										String cesSku = (String)listT.get(16);
										String strDisplayName = (String)listT.get(18);
										if(cesSku != null && cesSku.trim().length() > 0 &&  strDisplayName != null && strDisplayName.trim().length() > 0)
										{
											cseDispName.put(cesSku, EgTest.getValidValue(strDisplayName, 2000));
										}
									}
									break;
									case 5016:
									case 6016:
									case 7016:
									{
										String status = "";
										if(id == 5016)
										{
											status = "Success";
											noofCse_5016++;
										}
										else if(id == 6016)
										{
											status = "Warning";
											noofCse_6016++;
										}
										else if(id == 7016)
										{
											status = "Error";
											noofCse_7016++;
										}
										
										// Field 13 is scaled by getDecimalValue, so 2500 becomes
										// 2.5. Each event adds "name~!~dur~!~id~!~server" to
										// cesList, and also to the warning or error list when it
										// is 6016 or 7016.
										double dur = getDecimalValue(EgLangInfo.getDoubleValue(((String)listT.get(13)).trim()), 2);
										totCses_Dur += dur;
										strVal = (String)listT.get(15);				
										String strID = (String)listT.get(16);
										String strServerName = (String)listT.get(14);
										strVal = EgTest.getValidValue(strVal, 512);
										strVal = strVal + "~!~" + dur + "~!~" + strID + "~!~" + strServerName;
										cesList.add(strVal);
										
										if(status.equalsIgnoreCase("Warning"))
										{
											wnCesList.add(strVal);
										}
										else if(status.equalsIgnoreCase("Error"))
										{
											erCesList.add(strVal);
										}
									}
									break;
									
									case 5310:
									{
										// The stored order is field 23, field 24, field 22-limited
										// name, field 21.
										String strName = (String)listT.get(21);
										String str1 = (String)listT.get(22);
										String str2 = (String)listT.get(23);
										String str3 = (String)listT.get(24);
										strName = EgTest.getValidValue(strName, 128);
										usrDscLst.add(str2 + "~!~" + str3 + "~!~" + strName + "~!~" + str1);
									}
									break;
									
									case 5314:
									{
										// Only markers %%4113 and %%4112 are used. The threshold
										// from field 26 is parsed without the divide by 1000 that
										// getDecimalValue applies elsewhere.
										String iBpcVosType = (String)listT.get(29);
										if(iBpcVosType.equalsIgnoreCase("%%4113") || iBpcVosType.equalsIgnoreCase("%%4112"))
										{
											slowLnkThresh =  EgLangInfo.getDoubleValue(((String)listT.get(26)).trim());
											String bThrsvalue = (String)listT.get(27);
											if(bThrsvalue != null && bThrsvalue.trim().length() > 0)
											{
												bThrsvalue = bThrsvalue.trim();
												if(bThrsvalue.equalsIgnoreCase("true"))
												{
													slowLnkFlag = 1;
												}
												else if(bThrsvalue.equalsIgnoreCase("false"))
												{
													slowLnkFlag = 2;
												}
											}
											slowLnkTempList.add((String)listT.get(28));
										}
									}
									break;								
								}
							}
						}	
					}
				}
			}
			long logonTime = 0;
			if(debugOn)
			{
				System.out.println( "strDescriptor ==>"+ strDescriptor+"and the rmtLgnUsrDtls =>"+rmtLgnUsrDtls);
			}
			// The "21" record's field 2 replaces the detail string stored for a "25" record and
			// gives the session time.
			if(rmtLgnUsrDtls != null && rmtLgnUsrDtls.size() > 0)
			{
				if(rmtLgnUsrDtls.containsKey(vmname))
				{
					currDt = (String)rmtLgnUsrDtls.get(vmname);
					if(currDt != null && currDt.trim().length() > 0)
					{
						currDt = currDt.trim();
						rmtLgnDetails_DD.put(strDescriptor,currDt);
						logonTime = convertTimeToLong(currDt);
					}
				}
			}
			// Both times are epoch milliseconds, so getDecimalValue turns the difference into
			// seconds. For example, a 40000 ms gap gives 40.0.
			if(logonTime > 0 && isLogonTime > 0 && logonTime > isLogonTime)
				totalDuration = getDecimalValue(logonTime - isLogonTime, 2);
			if(gpEndTime > 0 && isLogonTime > 0 && gpEndTime > isLogonTime)
			{
				gpLogonDuration =  getDecimalValue(gpEndTime - isLogonTime, 2);
			}
			// The total falls back to the group-policy duration and is never below it. For
			// example, 40 and 65 give a total of 65.
			if(totalDuration <= 0)
			{
				totalDuration = gpLogonDuration;
			}
			
			if(gpLogonDuration > totalDuration)
				totalDuration = gpLogonDuration;
			// Zero counts become -5 in the row, while totalNoofCses stays 0 when there are no 4016
			// events.
			if(noofCse_5016 == 0)
				noofCse_5016 = -5;
			if(noofCse_6016 == 0)
				noofCse_6016 = -5;
			if(noofCse_7016 == 0)
				noofCse_7016 = -5;
			// Every detail table is keyed by descriptor, with ":Warning" and ":Error" suffixes for
			// the split CSE lists. A later group for the same descriptor overwrites them.
			if(cesList != null && cesList.size() > 0)
				cesHash_DD.put(strDescriptor, cesList);
			if(wnCesList != null && wnCesList.size() > 0)
				cesHash_DD.put(strDescriptor+":Warning", wnCesList);
			if(erCesList != null && erCesList.size() > 0)
				cesHash_DD.put(strDescriptor+":Error", erCesList);
			if(cseDispName != null && cseDispName.size() > 0)
				tot_cseDispName.put(strDescriptor, cseDispName);
			if(gpoIdHash != null && gpoIdHash.size() > 0)
				tot_gpoIdHash.put(strDescriptor, gpoIdHash);
			if(usrDscLst != null && usrDscLst.size() > 0)
				userDisc_DD.put(strDescriptor, usrDscLst);
			if(objFileList != null && objFileList.size() > 0)
				ObjFileHash_DD.put(strDescriptor,objFileList);
			if(slowLnkTempList != null && slowLnkTempList.size() > 0)
				slowLnkThresh_DD.put(strDescriptor,slowLnkTempList);
			if(synchpricList != null && synchpricList.length() > 0)
				synchpricList_DD.put(strDescriptor, synchpricList);
			if(numFileList != null && numFileList.size() > 0)
				tot_file_DD.put(strDescriptor, numFileList);			
			// The VM is not marked as reported here, so a later call can try again.
			if(totalDuration > maxLogOnDuration)
			return;
			// Row order must match the slots listed beside each value, 22 in all. Index 17 is
			// always 0 on this path.
			ArrayList measureList = new ArrayList();
			measureList.add(new Double(1));	//1 status (1 or -1):
			measureList.add(new Double(totalDuration));	//1 duration: Response Time(sec)
			measureList.add(new Double(gpLogonDuration));	//2 gp_duration: Logon Duation(sec)
			measureList.add(new Double(gpStatusVal)); // 3 GPO completed
			measureList.add(new Double(userProfMngt));  //4 User_ProfMgnt_Time
			measureList.add(new Double(synchWaitTime));  //5 Synchr_wait_Time
			measureList.add(new Double(slowLnkTime));  //6 Slow_link_Time
			measureList.add(new Double(serverLocTime));  //7 Server_Loc_Time
			measureList.add(new Double(totalNoofCses));	//8 Total_No_of_Cses
			measureList.add(new Double(noofCse_5016));	//9 State_success_Cses
			measureList.add(new Double(noofCse_6016));	//10 State_warning_Cses
			measureList.add(new Double(noofCse_7016));	//11 State_fail_Cses
			measureList.add(new Double(totCses_Dur));	//12 Cses_processing_time
			measureList.add(new Double(slowLnkThresh));	//13 Slow_link_thrshld
			measureList.add(new Double(slowLnkFlag));	//14 asynchr_flag		
			measureList.add(new Double(fgFlag));	//15 Frgrd_processing
			measureList.add(new Double(asyncFlag));	//16 asynchr_processing
			measureList.add(new Double(0));	//17 Avg_sync_time
			
			// The flag is 1 only for a positive total at or above ProfileSizeLimit. When the
			// profile output is missing, the total stays -5 and gives 0.
			if(totProfSize>0 && totProfSize >= ProfileSizeLimit)
				measureList.add(new Double(1));
			else
				measureList.add(new Double(0));
						
			measureList.add(new Double(totProfSize));
			measureList.add(new Double(numOfFile));
			measureList.add(new Double(numFileQuoto));
			if(debugOn)
			{
				System.out.println("["+entity+"] " + "strDescriptor ===>" + strDescriptor + "  measureList =>" + measureList);	
			}
			alreadyReportedVMHash.put(vmname, vmname);
			addNewMeasure(strDescriptor, measureList);
		}
		catch(Exception e )
		{
			String stackTraceAsString = com.eg.EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", stackTraceAsString);
		}
	}
	
	/**
	 * Cuts the fractional part to three digits, keeping everything from "Z" on. For example,
	 * ".1234567Z" becomes ".123Z" before parsing. The quoted 'Z' means the default time zone is
	 * used, and since both timestamps go through it, differences are unaffected. A string without
	 * "Z" throws and returns -1.
	 */
	private long convertTimeToLong(String strTime)
	{
		long lMatchTime = 0;
		try
		{
			strTime = strTime.substring(0, strTime.lastIndexOf(".") + 4) + strTime.substring(strTime.indexOf("Z"));
			if(strTime == null)
				return lMatchTime;
			// If parsing fails, the exception is printed, localDate1 stays null and getTime
			// throws. That lands in the outer catch, which returns -1.
			SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			Date localDate1 = null;
			try
			{
				localDate1 = localSimpleDateFormat.parse(strTime);
			}
			catch (Exception localException)
			{
				localException.printStackTrace();
			}
			lMatchTime = localDate1.getTime();
		}
		catch (Exception localException)
		{
			System.out.println(localException);
			lMatchTime = -1L;
		}
		return lMatchTime;
	}
	
	/**
	 * Scans the group's event IDs and returns a code built from two flags. 4000 or 4001 sets the
	 * start flag, and 6001, 7001 or 8001 set the end flag. Other IDs, including 8000, leave both
	 * unchanged.
	 */
	private String CheckGroupPolicyCompleted(ArrayList currGPOut)
	{
		String completed = "";
		try
		{
			boolean bCompleted = false;
			boolean state_Completed = false;
			int size = currGPOut.size();
			for(int i = 0; i < size; i++)
			{
				String str2 = (String)currGPOut.get(i);
				if(str2 != null && str2.trim().length() != 0)
				{
					ArrayList listT2 = myTokenizer(str2.trim(), "~!~");
					if(listT2 != null && listT2.size() >= 3)
					{
						String evtIDStr = (String)listT2.get(3);
						if(evtIDStr	 != null && evtIDStr.length() != 0)
						{
							evtIDStr = evtIDStr.trim();
							int eventID = 0;
							try
							{
								eventID = Integer.parseInt(evtIDStr);						
							}
							catch (Exception e)
							{
								String strStackTrace = com.eg.EgInstallInfo.getStackTraceAsString(e);
							}
							if(eventID > 0)
							{
								switch(eventID)
								{
									case 4000:
									case 4001:
									bCompleted = true;
									break;
									case 8001:
									case 7001:
									case 6001:
									state_Completed = true;
									break;
								}
							}
						}
					}
				}
			}
			// Both flags give "100", start only gives "4001", end only gives "8001", and neither
			// gives "0".
			if (bCompleted && state_Completed)
			completed = "100";
			else if (bCompleted && !state_Completed)
			completed = "4001";
			else if (state_Completed && !bCompleted)
			completed = "8001";
			else
			completed = "0";
		}
		catch (Exception e4)
		{
			e4.printStackTrace();
			completed = "";
		}
		return completed;
	}
	
	/**
	 * Returns events grouped by "mappedUser:eventUser". Only events with 18 or more fields, one of
	 * the listed IDs, and an event user field found in userMappingHash with a non-blank value are
	 * kept. It returns null when no mapping exists, and a partial table if an exception occurs
	 * mid-way.
	 */
	private Hashtable getformatGPPolicyOut(ArrayList vmgTermUserlogonEventOut, String vmname)
	{
		Hashtable formatGPOutHash = new Hashtable();
		try
		{
			// Must run first, because it fills userMappingHash from this same output.
			getUserMappingValues(vmgTermUserlogonEventOut,	vmname);
			if(userMappingHash ==null || userMappingHash.size()==0)
			{
				return null;
			}
			int size = vmgTermUserlogonEventOut.size();
			for(int i = 0; i < size; i++)
			{
				String str2 = (String)vmgTermUserlogonEventOut.get(i);
				if(str2 != null && str2.trim().length() != 0)
				{
					str2 = str2.trim();
					ArrayList listT2 = myTokenizer(str2, "~!~");
					if(listT2 != null && listT2.size() >= 18)
					{
						String evtIDStr = (String)listT2.get(3);
						if(evtIDStr	 != null && evtIDStr.length() != 0)
						{
							evtIDStr = evtIDStr.trim();
							int eventID = 0;
							try
							{
								eventID = Integer.parseInt(evtIDStr);						
							}
							catch (Exception e)
							{
								String strStackTrace = com.eg.EgInstallInfo.getStackTraceAsString(e);
								logToErrorFile(entity, "Error", strStackTrace);
							}
							if(eventID > 0)
							{								
								switch(eventID)
								{
									case 4000:
									case 4001:
									case 8000:
									case 8001:
									case 6001:
									case 7001:
									case 4016:
									case 5016:
									case 5017:
									case 5326:
									case 6016:
									case 7016:
									case 5310:
									case 5314:
										// The event user field (index 4) selects the mapping.
										// Events whose user was never seen in a 4001 or 8001 event
										// are dropped.
										String strUser = (String)listT2.get(4);
										if(userMappingHash != null && userMappingHash.containsKey(strUser))
										{
											String strMappedUser = (String)userMappingHash.get(strUser);
											if(strMappedUser == null || strMappedUser.length() == 0)
											{
												break;
											}
											strMappedUser = strMappedUser.trim();
											// grouped by "<mapped user>:<event user field>"
											if(formatGPOutHash != null && formatGPOutHash.containsKey(strMappedUser+":"+strUser))
											{
												// Appends in output order, so each group keeps the
												// event sequence that addAllMeasuresValues relies
												// on.
												ArrayList cList = (ArrayList)formatGPOutHash.get(strMappedUser+":"+strUser);
												if(cList == null)
												{
													cList = new ArrayList();
												}
												cList.add(str2);
												formatGPOutHash.put(strMappedUser+":"+strUser,cList);
											}
											else
											{
												ArrayList cList = new ArrayList();
												cList.add(str2);
												formatGPOutHash.put(strMappedUser+":"+strUser,cList);
											}
										}
									break;
								}
							}
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			String strStackTrace = com.eg.EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", strStackTrace);
		}
		return formatGPOutHash;
	}	
	
	/**
	 * Maps each 4001 or 8001 event's field 4 to field 7 with "_on_" plus the VM name appended. A
	 * later event for the same user overwrites the mapping.
	 */
	private void getUserMappingValues(ArrayList vmgTermUserlogonEventOut, String vmname)
	{
		try
		{
			int size = vmgTermUserlogonEventOut.size();
			for(int i = 0; i < size; i++)
			{
				String str2 = (String)vmgTermUserlogonEventOut.get(i);
				if(str2 != null && str2.trim().length() != 0)
				{
					ArrayList listT2 = myTokenizer(str2.trim(), "~!~");
					if(listT2 != null && listT2.size() >= 18)
					{
						String evtIDStr = (String)listT2.get(3);
						if(evtIDStr	 != null && evtIDStr.length() != 0)
						{
							evtIDStr = evtIDStr.trim();
							int eventID = 0;
							try
							{
								eventID = Integer.parseInt(evtIDStr);						
							}
							catch (Exception e)
							{
								String strStackTrace = com.eg.EgInstallInfo.getStackTraceAsString(e);
								logToErrorFile(entity, "Error", strStackTrace);
							}
							if(eventID > 0)
							{
								switch(eventID)
								{
									case 4001:
									case 8001:
										// A blank vmname leaves field 7 without the "_on_" suffix.
										String strGPOID = (String)listT2.get(7);
										String strUser = (String)listT2.get(4);
										if(vmname != null && vmname.trim().length() > 0)
										{
											strGPOID = strGPOID + "_on_" + vmname;
										}
										userMappingHash.put(strUser, strGPOID); 
									break;
								}
							}
						}
					}
				}
			}
			if(debugOn)
			{
				System.out.println("[" + entity + "] [getUserMappingValues] userMappingHash ==>" + userMappingHash);
			}
		}
		catch(Exception e)
		{
			String strStackTrace = com.eg.EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", strStackTrace);
		}
	}
	
	/**
	 * Returns 0 for inputs that are zero or negative. Otherwise it divides by 1000 and rounds to
	 * the given number of decimals with round. For example, 12345 becomes 12.345 before rounding
	 * to two places.
	 */
	private double getDecimalValue(double strVal,int noOfDecimal)
	{
		double doubVal = 0;
		try
		{
			if(strVal > 0)
			{
				strVal = strVal / 1000.0;
				String strRounded = round(strVal, noOfDecimal);
				if(strRounded != null && strRounded.length() > 0)
				{
					strRounded = strRounded.trim();
					doubVal = EgLangInfo.getDoubleValue(strRounded);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			doubVal = 0;
		}
		return doubVal;
	}
	
	/**
	 * Returns true without reading either argument.
	 */
	public boolean parse(ArrayList paramArrayList, Hashtable paramHashtable)
	{
		return true;
	}
	
	/**
	 * Builds the test from the command-line arguments and runs it through the inherited
	 * computeMeasures with an empty table.
	 */
	public static void main(String[] args) 
	{
		System.out.println("["+ "VmgAppStrmLogonTest"+"] main started...");
		VmgAppStrmLogonTest vmGuestTest = new VmgAppStrmLogonTest(args);
		System.out.println("["+ "VmgAppStrmLogonTest"+"] calling computeMeasures");
		vmGuestTest.computeMeasures(new Hashtable());
	}
}
