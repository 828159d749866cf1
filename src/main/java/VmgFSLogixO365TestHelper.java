/*
 * Turns the service list, profile lines and log lines collected from one Windows guest into a
 * single list of numeric measures for a descriptor, plus text details. parseWindowsOutput drives
 * the work. It reads the service state through getFSLogixO365ServiceRunning, splits the profile
 * lines with myTokenizer, groups the log lines by session with getDataFromLog, and times the logon
 * with getTime. It then converts each field with getDoubleValue and hands the list to the owning
 * test. State that lasts across runs lives in the test's per-VM hashes: which VMs were reported,
 * pending log entries and stored logon durations. Missing or unparsable numbers become -5.0.
 */
import com.eg.EgInstallInfo;
import com.eg.EgLangInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class VmgFSLogixO365TestHelper {

	/**
	 * Owning test. It supplies the debug and ReportLogOnDuration flags, the per-VM and
	 * per-descriptor hashes that are read and updated, addNewMeasure and the error log.
	 */
	private VmgFSLogixO365Test test = null;
	private String encode = "UTF-16LE";
	/**
	 * Holds the log lines containing "[ERROR:" that getDataFromLog finds. parseWindowsOutput
	 * replaces it with a new list before each log pass, so it holds only the current call's
	 * errors.
	 */
	ArrayList addErrorList = new ArrayList();
	
	public VmgFSLogixO365TestHelper(VmgFSLogixO365Test test)
	{
		this.test = test ;
	}
	
	
	/**
	 * Returns false only for a null guest, which makes parseWindowsOutput return without output.
	 */
	public boolean validateVmGuest(VmGuest vmGuest)
	{
		if(vmGuest == null)
			return false;
		return true ;
	}
	
	/**
	 * True only for a non-null, non-empty list; vmname has no effect on the result.
	 */
	public boolean validateOutput(ArrayList oarray, String vmname )
	{
		if(oarray != null && oarray.size() != 0)
			return true ;
		return false ;
	}
	
	/**
	 * Builds and reports one measure list for strDescriptor. oarray holds service lines,
	 * profileArray holds key=value profile lines and logArray holds log lines; hash must carry the
	 * guest under "vmg". It returns with nothing reported when the guest is missing, the profile
	 * and log lists are both empty, the container is not enabled, the session info has fewer than
	 * 22 fields, or a logon has started but no logoff has been seen yet. Any exception is written
	 * to the test's error file.
	 */
	public void parseWindowsOutput(Hashtable hash,ArrayList oarray,ArrayList profileArray,ArrayList logArray,String strDescriptor) 
	{
		try {
		
			VmGuest vmGuest =(VmGuest)hash.get("vmg");
			if(!validateVmGuest(vmGuest))
						return ;
			// The trimmed, lower-case VM name is the key for every per-VM hash in test, so
			// differently cased names of one guest share an entry.
			String vmname = vmGuest.getVmName();
			vmname = vmname.trim();
			vmname = vmname.toLowerCase() ;
			
			// check service and read profile log file contents
			if(!validateOutput(profileArray,vmname) && !validateOutput(logArray,vmname) )
				return ;
			
			// serviceName and appName are 1.0/0.0 flags: the service is running, and the container
			// is enabled.
			double serviceName = 0.0 ;
			double appName = 0.0 ;

			// sAccessPrefix stays empty and becomes the first entry of each reason list.
			String sAccessPrefix = "";
			String sAcccessOd4b = "";
			String sAcccessCm = "" ; 
			
			boolean isFsLogixServiceRunning = false;
			isFsLogixServiceRunning = getFSLogixO365ServiceRunning(oarray) ;
			if(isFsLogixServiceRunning)
				serviceName = 1.0 ;
			
			// Disk Info entries, keyed by their first field; they are looked up later with session
			// field 6.
			Hashtable allDiskHash = new Hashtable() ;
			String lastLineProfileEnabled= null ;
			
			ArrayList sInfoList = new ArrayList() ; 
			
			// now iterate over the profile array
			
			int size = profileArray.size() ;
			// "Profile Enabled=" must come before any other key=value line. appName starts at 0.0,
			// so the check below ends the loop at the first other line seen while the container is
			// not yet marked enabled.
			for(int i=0 ; i < size ; i++)
			{
				String line = (String)profileArray.get(i) ;
				if(line == null || line.trim().length() == 0)
					continue ;
				line = line.trim() ;
				int index = line.indexOf("=") ;
				if(index < 0)
					continue ;
				if(line.startsWith("Profile Enabled="))
				{
					String value = line.substring(index+1).trim() ;
					if(value == null || value.trim().length() == 0 ) {
						if(test.isDebugOn)
							System.out.println("[VmgFSLogixO365TestHelper] there is no office 365 container enabled") ;
						// A blank value ends the scan with appName still 0.0, so the method
						// returns after the loop.
						break ;
					}
					line = value.trim() ;
					// Only "1" enables the container. Any value other than 1 or 0 leaves appName
					// at 0.0, and the next check ends the loop.
					if(line.equalsIgnoreCase("1"))
						appName = 1.0 ;
					if(line.equalsIgnoreCase("0"))
					{
						appName = 0.0 ;
						if(test.isDebugOn)
							System.out.println("[VmgFSLogixO365TestHelper] there is no office 365 container enabled2") ;
						break ;
					}
				}
				if(appName <= 0.0 )
					break ;
				if(line.startsWith("Session Info="))
				{
					line = line.substring(index+1).trim();
					// A later Session Info line replaces an earlier one. The separator is the
					// literal #~#, and empty fields are kept so field positions stay fixed.
					sInfoList = myTokenizer(line,"#~#") ;
				}
				else if(line.startsWith("Disk Info="))
				{
					line = line.substring(index+1).trim() ;
					ArrayList list = myTokenizer(line,"#~#") ;
					// Disk entries with fewer than five fields are dropped; a repeated first field
					// overwrites the earlier entry.
					if ((list != null) && (list.size()>=5))
					{
						allDiskHash.put((String)list.get(0),list);
					}
				}
			}
			
			if(appName <= 0.0)
			{
				if(test.isDebugOn)
					System.out.println("[VmgFSLogixO365TestHelper] There is no office 365 container enabled in this desktop =>"+strDescriptor) ;

				return ;
			}
			
			if(test.isDebugOn)
			{
				System.out.println("[VmgFSLogixO365TestHelper] sInfoList "+sInfoList) ;
				System.out.println("[VmgFSLogixO365TestHelper] diskInfoHash "+ allDiskHash) ;
			}
			
			boolean alreadyReportedOnce = false ;
			// A VM already in alreadyReportedHash still gets a measure list. It skips the logon
			// timing and the detail hashes, so only the first descriptor for each VM fills them.
			if(test.alreadyReportedHash != null && test.alreadyReportedHash.containsKey(vmname))
			{
				alreadyReportedOnce = true ;
				System.out.println("[VmgFSLogixTestHelper] Already report this user strDescriptor ===> "+strDescriptor) ;
			}
				
				// -5.0 is the default for any value that cannot be read. logonDuration keeps it
				// unless the timing succeeds or a stored duration replaces it.
				double logonDuration = -5.0 ;
				addErrorList = new ArrayList();
 				// Groups this run's log lines by session key and refills addErrorList.
 				Hashtable consolidatedLogHash = getDataFromLog(logArray) ;
 				if(test.isDebugOn)
 					System.out.println("[VmgFSLogixO365TestHelper] sInfoList =>"+sInfoList) ;
 				
				// Fields 0 to 21 are required. Field 22, the session key used to look up the log,
				// is optional.
				if(sInfoList == null || (sInfoList != null && sInfoList.size() <22 ))
				{
					return ;
				}
				
				double freeSizeValue = -5.0 ;
				double sectorSizeValue = -5.0 ;
				double clusterSizeValue = -5.0 ;
				double fileSystemValue = -5.0 ;
	    		 
				String logonTimeDuration = "-";
				String lgoffTimeDuration = "-";
				
				String time3 = (String)sInfoList.get(0) ;
				String date  = (String)sInfoList.get(1) ;
				String userName = (String)sInfoList.get(2) ;
				String sessionID = (String)sInfoList.get(3) ;
				String sessionPath = (String)sInfoList.get(4) ;
				String tempPath  = (String)sInfoList.get(5) ; 
				String readOnly = (String)sInfoList.get(6);
				String writable = (String)sInfoList.get(7);
				String accessed = (String)sInfoList.get(8);
				String attached = (String)sInfoList.get(9) ; 
				String outlookcache = (String)sInfoList.get(10) ;
				String outLookSearchSessionAccess = (String)sInfoList.get(11) ;
				String saveFilesTopath = (String)sInfoList.get(12) ;
				String volumeNameStr = (String)sInfoList.get(13) ;
				String reattachAttempt = (String)sInfoList.get(14) ;
				String ioHangTentative = (String)sInfoList.get(15) ;
				String ioHangRecovered = (String)sInfoList.get(16) ;
				String ioHangTimeouts = (String)sInfoList.get(17) ;
				String unsafeSessionLogoffsMax = (String)sInfoList.get(18) ;
				String unsafeSessionLogoffsHit = (String)sInfoList.get(19) ;
				String oneDriveCaching  = (String)sInfoList.get(20) ;
				String connected = (String)sInfoList.get(21) ;
				String sessionOpenedTime  = sInfoList.size() > 22 ? (String)sInfoList.get(22) : null ;
				
				// a missing or -1 connected flag defaults to 1
				if(connected == null || connected.trim().length() == 0 || connected.equalsIgnoreCase("-1") )
					connected = "1" ; 
				
				// pick up the logon and logoff times of this session from the log
				if(alreadyReportedOnce == false && consolidatedLogHash != null && consolidatedLogHash.size() > 0
						&& sessionOpenedTime != null && sessionOpenedTime.trim().length() > 0
						&& consolidatedLogHash.containsKey(sessionOpenedTime))
				{
					// Timing runs only on the first report for this VM, and only when field 22
					// names a session key found in the grouped log.
					long loffMillis = 0 ; 
					long sOpenedMillis =0 ;
					boolean startLogFound = false ;
					boolean stopLogFound = false ;
					ArrayList logArr = (ArrayList)consolidatedLogHash.get(sessionOpenedTime) ;
					// Entries kept from an earlier run, where the logon was seen but not the
					// logoff, are appended. A start from that run can then pair with a stop from
					// this one.
					if(test.previousLogonDataHash != null && test.previousLogonDataHash.containsKey(vmname) ) {
						ArrayList  previousStartData = (ArrayList)test.previousLogonDataHash.get(vmname) ;
						if(previousStartData == null) 
							previousStartData = new ArrayList() ;
						logArr.addAll(previousStartData) ;
					}
					// At least two entries are needed to hold both a start and a stop.
					if(logArr != null && logArr.size() >= 2)
					{
						int logSize = logArr.size();
						for(int i=0 ; i < logSize ; i++)
						{
							String logEntry = (String)logArr.get(i) ;
							// indexOf > 0 requires the marker to appear after the first character
							// of the entry.
							if(logEntry.indexOf("LogonStage = '1'") > 0) 
							{
								// getTime returns the time text and its milliseconds, or an empty
								// list; only a two-element result counts.
								ArrayList timeArr = getTime(logEntry);
								if(timeArr != null && timeArr.size() == 2)
								{
									logonTimeDuration = (String)timeArr.get(0);
									sOpenedMillis = (Long)timeArr.get(1);
									startLogFound = true ;
								}
							}
							else if((logEntry.indexOf("LogonStage = '4'") > 0) || (logEntry.indexOf("LogonStage = '5'") > 0 ))
							{
								ArrayList timeArr = getTime(logEntry);
								if(timeArr != null && timeArr.size() == 2)
								{
									lgoffTimeDuration = (String)timeArr.get(0);
									loffMillis = (Long)timeArr.get(1);
									stopLogFound = true ;
								}
							}
							
							// Stops at the first entry after both times are known. A later stage 4
							// or 5 entry seen before that point overwrites the stop time.
							if((loffMillis >  0 ) && (sOpenedMillis > 0))
								break ;
						}
					}
					// Example: a start of [10:02:03.250] gives 36123250 ms and a stop of
					// [10:03:03.250] gives 36183250 ms, so logonDuration = 60000 / 1000.0 = 60.0
					// seconds. A stop equal to or before the start leaves -5.0 unless a stored
					// duration replaces it below.
					if(sOpenedMillis > 0 && loffMillis > 0 && loffMillis > sOpenedMillis)
					{
						// logon duration in seconds
						logonDuration = (loffMillis - sOpenedMillis) / 1000.0 ;
						// The duration is stored per VM so this and later runs can report it
						// through the override below.
						if(test.ReportLogOnDuration)
							test.prevLogonDurationDataHash.put(vmname, new Double(logonDuration));
					}
					else if(stopLogFound == false && startLogFound == true)
					{
						// user has not logged off yet, so keep the log entries for the next run
						test.previousLogonDataHash.put(vmname, logArr) ;
						// Returning here reports nothing for this descriptor and leaves
						// alreadyReportedHash unchanged, so the next run retries the timing with
						// the kept entries.
						return ;
					}
				}
				
				// Field 1 feeds the status code and field 2 the reason code, whatever the variable
				// names say. Blank or unparsable text becomes -5.0.
				double logonStatus = getDoubleValue(date);
				double logonReason = getDoubleValue(userName);
				double sessionIdValue = getDoubleValue(sessionID);
				double sessionPathValue = getDoubleValue(sessionPath);
				double errorCodeValue = getDoubleValue(attached);
				double outlookCacheValue = getDoubleValue(outlookcache);
				double connectedValue = getDoubleValue(connected);
				double saveFilesToPathValue = getDoubleValue(saveFilesTopath);
				double volumeNameValue = getDoubleValue(volumeNameStr);
				double reattachAttemptValue = getDoubleValue(reattachAttempt);
				double ioHangTentativeValue = getDoubleValue(ioHangTentative);
				double ioHangRecoveredValue = getDoubleValue(ioHangRecovered);
				double ioHangTimeoutsValue = getDoubleValue(ioHangTimeouts);
				double unsafeSessionLogoffsMaxValue = getDoubleValue(unsafeSessionLogoffsMax);
				double unsafeSessionLogoffsHitValue = getDoubleValue(unsafeSessionLogoffsHit);
				double oneDriveCachingValue = getDoubleValue(oneDriveCaching);
				// The disk entry is the one whose first field equals session field 6. Its fields 1
				// to 4 give free size, sector size, cluster size and file system; with no match
				// those four stay -5.0.
				ArrayList arrDiskList = (ArrayList) allDiskHash
						.get(readOnly);

				
				if ((arrDiskList != null) && (arrDiskList.size() >= 5)) {


					String totalSize = (String) arrDiskList.get(0);
					String freeSize = (String) arrDiskList.get(1);
					String sectorSize = (String) arrDiskList.get(2);
					String ClusterSize = (String) arrDiskList.get(3);
					String fileSystem = (String) arrDiskList.get(4);
					freeSizeValue = getDoubleValue(freeSize);
					sectorSizeValue = getDoubleValue(sectorSize);
					clusterSizeValue = getDoubleValue(ClusterSize);
					fileSystemValue = getDoubleValue(fileSystem);
				}
 				
				// Status 0 with reason 0 is the attached case. Reason and error code are reported
				// as -5.0, and the path and time text goes to volumeDDHash instead of
				// reasonDDHash.
				if(logonStatus == 0.0 && logonReason == 0.0) {
					logonReason = -5.0 ;
					errorCodeValue = -5.0 ;
					
					if(alreadyReportedOnce == false )
					{
						// Eight entries: session fields 5, 6, 7, 8 and 11, the logon and logoff
						// time text, and field 0.
						ArrayList dataList = new ArrayList();		
						dataList.add(tempPath) ;
						dataList.add(readOnly) ;
						dataList.add(writable) ;
						dataList.add(accessed) ;
						dataList.add(outLookSearchSessionAccess) ;
						dataList.add(logonTimeDuration) ;
						dataList.add(lgoffTimeDuration) ;
						dataList.add(time3) ;
						test.volumeDDHash.put(strDescriptor, dataList) ;
					}
					
				}else 
				{
					// The text is looked up before the scaling below. That way 100, 200 and 300
					// still resolve to their names while the reported number becomes 0.1, 0.2 or
					// 0.3.
					String statusWithReasonLogon = getStatus(logonStatus) ;
					
					if(logonStatus == 100.0)
						logonStatus = 0.1 ; 
					else if(logonStatus == 200.0)
						logonStatus = 0.2 ;
					else if(logonStatus == 300.0)
						logonStatus = 0.3 ;
					
					String errMessage = "-" ;
					// The error text is the raw field 9, followed by the description from
					// ErroCodeDetails when it returns a non-blank one. If the lookup throws, the
					// raw text is kept.
					if(attached != null && attached.trim().length() > 0)
					{
						errMessage = attached ;
						try {
							String errorDesc = new ErroCodeDetails().GetErrorDesc(attached) ;
							if(errorDesc != null && errorDesc.trim().length() > 0)
								errMessage = errMessage + " " + errorDesc ;
						} catch(Exception e) {
						}
					}
					
					if(alreadyReportedOnce == false)
					{
						// Reason list order: empty prefix, reason text, status text, field 11,
						// error text, logon and logoff time text, and field 0.
						ArrayList reason = new ArrayList();
						reason.add(sAccessPrefix) ;
						reason.add(getReason(logonReason)) ;
						reason.add(statusWithReasonLogon) ;
						reason.add(outLookSearchSessionAccess) ;
						reason.add(errMessage) ;
						reason.add(logonTimeDuration) ;
						reason.add(lgoffTimeDuration) ;
						reason.add(time3) ;
						test.reasonDDHash.put(strDescriptor, reason) ;
					}
					
				}
				// With ReportLogOnDuration on, a duration stored for this VM, from this run or an
				// earlier one, replaces logonDuration. Later descriptors of the same VM therefore
				// repeat it.
				if(test.ReportLogOnDuration ) {
					if(test.prevLogonDurationDataHash != null && test.prevLogonDurationDataHash.containsKey(vmname))
						logonDuration =(Double) test.prevLogonDurationDataHash.get(vmname) ;
				}
				
				// 23 values in a fixed order with no names attached; keep this order when adding
				// or removing values.
				ArrayList measureList = new ArrayList() ;
				measureList.add(new Double(serviceName)) ;
				measureList.add(new Double(appName)) ;
				measureList.add(new Double(logonStatus)) ;
				measureList.add(new Double(logonReason)) ;
				measureList.add(new Double(logonDuration)) ;
				measureList.add(new Double(sessionIdValue)) ;
				measureList.add(new Double(sessionPathValue)) ;
				measureList.add(new Double(errorCodeValue)) ;
				measureList.add(new Double(outlookCacheValue)) ;
				measureList.add(new Double(connectedValue)) ;
				measureList.add(new Double(saveFilesToPathValue)) ;
				measureList.add(new Double(volumeNameValue)) ;
				measureList.add(new Double(reattachAttemptValue)) ;
				measureList.add(new Double(ioHangTentativeValue)) ;
				measureList.add(new Double(ioHangRecoveredValue)) ;
				measureList.add(new Double(ioHangTimeoutsValue)) ;
				measureList.add(new Double(unsafeSessionLogoffsMaxValue)) ;
				measureList.add(new Double(unsafeSessionLogoffsHitValue)) ;
				measureList.add(new Double(oneDriveCachingValue)) ;
				measureList.add(new Double(freeSizeValue)) ;
				measureList.add(new Double(sectorSizeValue)) ;
				measureList.add(new Double(clusterSizeValue)) ;
				measureList.add(new Double(fileSystemValue)) ;
				
				if(test.isDebugOn) 
				{
					System.out.println("[VmgFSLogixO365TestHelper] strDescriptor ==> "+strDescriptor+" measureList ==> "+measureList) ;
				}
				
				test.addNewMeasure(strDescriptor, measureList) ;
				// Marks the VM as reported and drops any pending log entries, since its timing no
				// longer needs them.
				test.alreadyReportedHash.put(vmname, vmname) ;
				if(test.previousLogonDataHash != null && test.previousLogonDataHash.containsKey(vmname))
					test.previousLogonDataHash.remove(vmname) ;
			
		}
		
	catch(Exception e)
		{
			
			// Any exception thrown anywhere in the parse ends it here and is logged under the
			// test's entity.
			String trace=EgInstallInfo.getStackTraceAsString(e);
			test.logToErrorFile("ERROR", test.entity, trace);
			
		}	
	}
	
	
	/**
	 * Scans lines starting with "FSLogix Apps Services", split on ';' into at least five fields:
	 * name, status, display name, type and path. Only a line whose path contains frxsvc sets the
	 * result, true when the status is Running ignoring case; a later such line overrides an
	 * earlier one. Empty input or an exception gives false.
	 */
	private boolean getFSLogixO365ServiceRunning(ArrayList logArr)
	{
		boolean getServiceStatus = false ;
		
		try {
			if (logArr == null || logArr.size() == 0) {
				return getServiceStatus;
			}
			int size =logArr.size();
			for (int i = 0; i < size; i++) {
				String inputLine = (String) logArr.get(i);
				if (inputLine == null || inputLine.trim().length() == 0) {
					continue;
				}
				if (!inputLine.startsWith("FSLogix Apps Services")) {
					continue;
				}
			
				StringTokenizer joblines = new StringTokenizer(inputLine, ";");
				if (joblines.countTokens() >= 5)
				{
					String serviceName = joblines.nextToken().trim();
					String status = joblines.nextToken().trim();
					String diplayName = joblines.nextToken().trim();
					String scTypes = joblines.nextToken().trim();
					String path = joblines.nextToken().trim();

					if ((path != null) && (path.indexOf("frxsvc") > -1)) {

						if ((status != null) && (status.equalsIgnoreCase("Running"))) {
							getServiceStatus = true;
						} else {
							getServiceStatus = false;
						}

					}

				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return getServiceStatus ;
		
	}
	
	  /**
	   * Groups log lines by the session key found between Sessions\ and \LogonStage. A line is
	   * kept when it has a DWORD wrote or read marker, the ODFC Sessions path, [INFO] and
	   * LogonStage '1', '4' or '5'; other lines containing [ERROR: go to addErrorList. Each marker
	   * must appear after the first character. Example: a kept line containing
	   * ...\Sessions\3\LogonStage = '1' is filed under key "3". Within each key, lines keep their
	   * input order.
	   */
	  private Hashtable getDataFromLog(ArrayList array)
	  {
	    Hashtable consoliatedOutputHash = new Hashtable();
	    try
	    {
	      if ((array == null) || (array.size() == 0)){
	        return consoliatedOutputHash;
	      }
	      
	      int aSize = array.size();
	      for (int a = 0; a < aSize; a++)
	      {
	        String inputLine = (String)array.get(a);
	        if ((inputLine != null) && (inputLine.trim().length() != 0))
	        {
	          inputLine = inputLine.trim();
	          // The else branch is reached only by LogonStage '1' lines that carry all the other
	          // markers. The inner test handles the '4' and '5' lines.
	          if ((inputLine.indexOf("Session configuration wrote (DWORD):") <= 0) && (inputLine.indexOf("Session configuration read (DWORD):") <= 0) || (inputLine.indexOf("SOFTWARE\\Policies\\FSLogix\\ODFC\\Sessions\\") <= 0) || (inputLine.indexOf("LogonStage = '1'") <= 0) || (inputLine.indexOf("[INFO]") <= 0))
	          {
	            if (((inputLine.indexOf("Session configuration wrote (DWORD):") > 0) || (inputLine.indexOf("Session configuration read (DWORD):") > 0)) && (inputLine.indexOf("SOFTWARE\\Policies\\FSLogix\\ODFC\\Sessions\\") > 0) && ((inputLine.indexOf("LogonStage = '4'") > 0) || (inputLine.indexOf("LogonStage = '5'") > 0)) && (inputLine.indexOf("[INFO]") > 0))
	            {
	              // Adding 9 skips the nine characters of Sessions\.
	              String str = inputLine.substring(inputLine.indexOf("Sessions\\") + 9, inputLine.indexOf("\\LogonStage"));
	              if ((str != null) && (str.length() > 0))
	              {
	                String sessionNUmber = str.trim();
	                if ((consoliatedOutputHash != null) && (consoliatedOutputHash.containsKey(sessionNUmber)))
	                {
	                  ArrayList vList = (ArrayList)consoliatedOutputHash.get(sessionNUmber);
	                  if (vList == null) {
	                    vList = new ArrayList();
	                  }
	                  vList.add(inputLine);
	                  consoliatedOutputHash.put(sessionNUmber, vList);
	                } else {
	                  ArrayList lList = new ArrayList();
	                  lList.add(inputLine);
	                 
	                  consoliatedOutputHash.put(sessionNUmber, lList);
	                }
	              }
	            }
	            else if (inputLine.indexOf("[ERROR:") > 0) {
	              addErrorList.add(inputLine);
	            }
	          }
	          else
	          {
	            String str = inputLine.substring(inputLine.indexOf("Sessions\\") + 9, inputLine.indexOf("\\LogonStage"));
	            if ((str != null) && (str.length() > 0))
	            {
	              String sessionNUmber = str.trim();
	              if ((consoliatedOutputHash != null) && (consoliatedOutputHash.containsKey(sessionNUmber)))
	              {
	                ArrayList vList = (ArrayList)consoliatedOutputHash.get(sessionNUmber);
	                if (vList == null) {
	                  vList = new ArrayList();
	                }
	                vList.add(inputLine);
	                consoliatedOutputHash.put(sessionNUmber, vList);
	              }
	              else
	              {
	                ArrayList aList = new ArrayList();
	                aList.add(inputLine);
	               
	                consoliatedOutputHash.put(sessionNUmber, aList);
	              }
	            }
	          }
	        }
	      }
	    
	      if (test.isDebugOn) {
	        System.out.println("[VmgFSLogixO365TestHelper] logs consolidated output =>" + consoliatedOutputHash + " and addErrorList =>" + addErrorList);
	      }
	      
	    }
	    catch (Exception ex)
	    {
	      ex.printStackTrace();
	    }
	    return consoliatedOutputHash;
	  }
	
	/**
	 * Joins with single spaces every non-blank entry that contains sessionId after its first
	 * character. Returns an empty string when nothing matches or the list is empty.
	 */
	private String CheckErroList(ArrayList consoliatedOutputHash, String sessionId) {
		String desc = "";

		try {

			if (consoliatedOutputHash != null && consoliatedOutputHash.size() > 0) {
				int size = consoliatedOutputHash.size();
				for (int i = 0; i < size; i++) {
					String line = (String) consoliatedOutputHash.get(i);
					if (line == null || line.trim().length() == 0)
						continue;
					line = line.trim();
					if (line.indexOf(sessionId) > 0)
					{
						desc += " " + line;
					}
				}
			}

			if (desc != null) {
				desc = desc.trim();
			}

			if (test.isDebugOn) {
				System.out.println("[VmgFSLogixO365TestHelper] dec ==>" + desc);
			}

		} catch (Exception ex) {
			String trace = EgInstallInfo.getStackTraceAsString(ex);
			test.logToErrorFile("ERROR", "VmgFSLogixO365TestHelper", trace);
			ex.printStackTrace();
		}

		return desc;

	}
	  /**
	   * Reads the text between the first '[' and the first ']' as H:M:S with an optional fraction.
	   * It returns a list of that text and its value in milliseconds: [10:02:03.250] gives
	   * 10*3600000 + 2*60000 + 3*1000 + 250 = 36123250. The fraction digits are added as a plain
	   * number, so .5 adds 5, and non-numeric parts count as 0. Missing brackets, fewer than three
	   * fields or an exception return an empty list.
	   */
	  private ArrayList getTime(String str)
	  {
	    ArrayList ff = new ArrayList();
	    try
	    {
	      int s = str.indexOf("[");
	      int e = str.indexOf("]");
	      if ((s > -1) && (e > -1) && (e > s))
	      {
	        String tempStr = str.substring(s + 1, e);
	        if (test.isDebugOn) {
	          System.out.println("[VmgFSLogixO365TestHelper] timeStr =>" + tempStr);
	        }
	        if ((tempStr == null) || (tempStr.trim().length() == 0)) {
	          return ff;
	        }
	        StringTokenizer dd = new StringTokenizer(tempStr, ":");
	        if (dd.countTokens() >= 3)
	        {
	          String strHr = dd.nextToken().trim();
	          String strMin = dd.nextToken().trim();
	          String strSec = dd.nextToken().trim();
	          
	          String msecs = "";
	          int msecInd = strSec.indexOf(".");
	          if (msecInd > -1)
	          {
	            msecs = strSec.substring(msecInd + 1).trim();
	            strSec = strSec.substring(0, msecInd).trim();
	          }
	          long totalTime = getLongValue(strHr) * 3600L * 1000L + getLongValue(strMin) * 60L * 1000L + getLongValue(strSec) * 1000L + getLongValue(msecs);
	          
	         
	          ff.add(tempStr);
	          ff.add(new Long(totalTime));
	        }
	      }
	    }
	    catch (Exception ex) {}
	    return ff;
	  }
	
	
	/**
	 * Maps reason codes 0 to 9 to their text; any other value, including the -5.0 default, gives
	 * REASON_UNKNOWN.
	 */
	private String getReason(double code)
	{
		String reason = "REASON_UNKNOWN";
		 
		 if(code == 0.0 )
		 {
			 reason = "Attached" ;
		 }
		 else if(code == 1.0)
		 {
			 reason = "User is not a member of the include group" ;
		 }
		 else if(code == 2.0)
		 {
			 reason = "User is a member of the exclude group" ;
		 }
		 else if(code == 3.0)
		 {
			 reason = "A local profile for this user exists on this system" ;
		 }
		 else if(code == 4.0)
		 {
			 reason = "Not an appropriate user type" ;
		 }
		 else if(code == 5.0)
		 {
			 reason = "Reason initialized to empty state" ;
		 }
		 else if(code == 6.0)
		 {
			 reason = "Component is not enabled in product key(legacy)" ;
		 }
		 else if(code == 7.0)
		 {
			 reason = "Profile is a Windows temporary profile" ;
		 }
		 else if(code == 8.0)
		 {
			 reason = "Session is not an Azure Virtual Desktop Session" ;
		 }
		 else if(code == 9.0)
		 {
			 reason = "Profile load failed" ;
		 }
		 
		return reason ;
	}
	
	
	/**
	 * Maps status codes 0 to 28, except 4, and 100, 200 and 300 to names; 4 and any other value
	 * give STATUS_UNKNOWN.
	 */
	private String getStatus(double code)
	{
		 String reason = "STATUS_UNKNOWN";
		 
		 if(code == 0.0)
		 {
			 reason = "STATUS_SUCCESS" ; 
		 }
		 
		 else if(code == 1.0)
		 {
			 reason = "STATUS_ERROR" ;    
		 }else if(code == 2.0) 
		 {
			 reason  = "STATUS_ERROR_VIRT_DLL" ;
		 }
		 else if(code == 3.0) 
		 {
			 reason = "STATUS_ERROR_GET_USER" ; 
		 }
		 else if(code == 5.0) 
		 {
			 reason = "STATUS_ERROR_SECURITY" ; 
		 }
		 else if(code == 6.0) 
		 {
			 reason = "STATUS_ERROR_VHD_PATH" ; 
		 }
		 else if(code == 7.0) 
		 {
			 reason =  "STATUS_ERROR_CREATE_DIR" ;
		 }
		 else if(code == 8.0) 
		 {
			 reason = "STATUS_ERROR_IMPERSONATION" ; 
		 }
		 else if(code == 9.0) 
		 {
			 reason = "STATUS_ERROR_CREATE_VHD" ; 
		 }
		 else if(code == 10.0)
		 {
			reason = "STATUS_ERROR_CLOSE_HANDLE" ;
		 }else if(code == 11.0)
		 {
			 reason = "STATUS_ERROR_OPEN_VHD" ; 
		 }
		 else if(code == 12.0) 
		 {
			 reason = "STATUS_ERROR_ATTACH_VHD" ; 
		 }
		 else if(code == 13.0) 
		 {
			 reason = "STATUS_ERROR_GET_PHYSICAL_PATH" ; 
		 }
		 else if(code == 14.0) 
		 {
			 reason = "STATUS_ERROR_OPEN_DEVICE" ; 
		 }
		 else if(code == 15.0) 
		 {
			 reason = "STATUS_ERROR_INIT_DISK" ; 
		 }
		 else if(code == 16.0) 
		 {
			 reason = "STATUS_ERROR_GET_VOL_GUID" ; 
		 }
		 else if(code == 17.0)
		 {
			 reason = "STATUS_ERROR_FORMAT_VOL" ; 
		 }
		 else if(code == 18.0) 
		 {
			 reason = "STATUS_ERROR_GET_PROFILE_DIR" ; 
		 }
		 else if(code == 19.0) 
		 {
			 reason = "STATUS_ERROR_SET_MOUNT_POINT" ; 
		 }
		 else if(code == 20.0) 
		 {
			 reason = "STATUS_ERROR_REG_IMPORT";
		 }
		 else if(code == 21.0) 
		 {
			 reason =  "STATUS_ERROR_CHK_GRP_MEMBERSHIP";
		 }
		 else if(code == 22.0) 
		 {
			 reason = "STATUS_ERROR_HANDLE_PROFILE" ; 
		 }
		 else if(code == 23.0) 
		 {
			 reason = "STATUS_ERROR_PROFILE_SUBFOLDER_REDIRECTION" ; 
		 }
		 else if(code == 24.0)
		 {
			reason = "STATUS_ERROR_CREATE_EVENT" ; 
		 }
		 else if(code == 25.0)
		 {
			reason = "STATUS_ERROR_PER_SESSION_VHD" ; 
		 }
		 else if(code == 26.0)
		 {
			reason = "STATUS_ERROR_DETACH_VHD" ; 
		 }
		 else if(code == 27.0)
		 {
			reason = "STATUS_ERROR_FIND_VHD" ; 
		 }
		 else if(code == 28.0)
		 {
			reason = "STATUS_ERROR_NO_SESSION_CONFIG" ; 
		 }else if(code == 100)
		 {
			reason = "STATUS_WAITING_FOR_PROFILE_DIR_SET" ;
		 }
		 else if(code == 200) 
		 {
			 reason = "STATUS_IN_PROGRESS" ; 
		 }
		 else if(code == 300)
		 {
			 reason = "STATUS_ALREADY_ATTACHED" ;
		 }
						
	
		return reason ;
	}
	
	
	/**
	 * Null or blank text gives -5.0. If EgLangInfo.getDoubleValue throws, -5.0 is kept too, so a
	 * caller cannot tell a missing field from a bad one.
	 */
	private double getDoubleValue(String temp) {
		double value = -5.0;
		if ((temp == null) || (temp.trim().length() == 0)) {
			return value;
		}
		temp = temp.trim();
		try {
			value = EgLangInfo.getDoubleValue(temp);
		} catch (Exception e) {
		}
		return value;
	}
	/**
	 * Splits on the whole delimiter string, not on its separate characters as StringTokenizer
	 * would, and keeps empty fields: a#~##~#b gives [a, , b]. Text without the delimiter gives a
	 * one-element list; null or empty input returns null.
	 */
	private ArrayList myTokenizer(String input, String delimiter) {
		if ((input == null) || (input.length() == 0)) {
			return null;
		}
		
		ArrayList aList = new ArrayList();
		
		ArrayList arr = null;
		int startIndex = 0;
		int endIndex = 0;
		endIndex = input.indexOf(delimiter);
		int delLen = delimiter.length();
		while (endIndex >= 0) {
			aList.add(input.substring(startIndex, endIndex));
			startIndex = endIndex + delLen;
			endIndex = input.indexOf(delimiter, startIndex);
		}
		aList.add(input.substring(startIndex));
		
		return aList;
	}
	
	/**
	 * Non-numeric text, including the empty fraction passed by getTime, yields 0 instead of an
	 * exception.
	 */
	private long getLongValue(String temp)
	{
		long value = 0L;
		try {
			value = Long.parseLong(temp);
		} catch (Exception e) {
		}
		return value;
	}
}
