/*
 * Turns command output gathered from a Windows virtual guest into one row of profile measures per
 * call, keyed by a descriptor. parseWindowsOutput reads key=value settings lines and one session
 * record, mines the profile log through getDataFromLog for logon-notification durations, load
 * failures and load start/end times, and checks the services listing for the running service. It
 * then hands a positional measure list to the owning test and stores a detail row in either
 * volumeDDHash or rasonDDHash. The test object holds the shared state: alreadyReportedHash limits
 * detail rows and start/end times to a VM's first report, and measureCount decides whether a
 * fourteenth value is added.
 */
import com.eg.EgInstallInfo;
import com.eg.EgDateInfo;
import com.eg.EgLangInfo;
import com.egurkha.util.LogFileReader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

public class VmgFSLogixTestHelper {
	/**
	 * Owning test; parseWindowsOutput reads isDebugOn, alreadyReportedHash and measureCount from
	 * it and writes detail rows, measures and error-log entries through it, so it must be set
	 * before parsing.
	 */
	private VmgFSLogixTest test = null;
	/**
	 * Character set handed to LogFileReader in readFromLogFile, so log files are read as
	 * little-endian UTF-16 text.
	 */
	private String encode = "UTF-16LE";
	
	public VmgFSLogixTestHelper(VmgFSLogixTest test){
		this.test = test;
	}
	
	
	/**
	 * Only a null guest is rejected; any non-null guest passes with no further checks.
	 */
	public boolean validateVmGuest(VmGuest vmg) {

		if (vmg == null) {
			return false;
		}

		return true;
	}
	
	
	/**
	 * True for a non-empty list, false for null or empty; the target name is not consulted.
	 */
	public boolean validateOutput(ArrayList arrList, String strTargetName) {
		
		if (arrList == null || arrList.size() == 0) {
			return false;
		}
		
		return true;
	}
	
	public void parseWindowsOutput (Hashtable cmdHash, ArrayList arrServices, ArrayList arrSettings, ArrayList arrLog, String strDescriptor) {
		
		try {
			// The guest must sit in cmdHash under the key "vmg"; without it the method returns
			// with nothing reported.
			VmGuest vmg = (VmGuest) cmdHash.get ("vmg");
			String strVmName = null;
			boolean bValid = validateVmGuest(vmg);
			
			if (bValid == false) {
				return;
			}
			else {
				// The trimmed, lower-cased name keys alreadyReportedHash, so names differing only
				// in case or surrounding spaces count as the same VM.
				strVmName = (vmg.getVmName()).trim().toLowerCase();
			}
			
			boolean bNotOkHash = validateOutput (arrSettings, strVmName);
			boolean bNotOkLog = validateOutput (arrLog, strVmName);
			// Parsing stops only when both the settings and the log lists are null or empty; one
			// non-empty list is enough to go on.
			if (bNotOkHash == false && bNotOkLog == false) {
				return;
			}
			
			// The result holds up to three sub-tables, NotifyDuration, LoadProfileFailed and
			// ProfileStartEndDate, each present only if some log line produced an entry for it.
			Hashtable logMeasuresHash = getDataFromLog (arrLog);
			
			if (test.isDebugOn == true) {
				System.out.println ("[VmgFSLogixTestHelper] logMeasuresHash " + logMeasuresHash);
			}
			
			
			if (logMeasuresHash == null)
				logMeasuresHash = new Hashtable();
			
			// Missing sub-tables become empty ones so the lookups below simply miss instead of
			// throwing.
			Hashtable notifyDurationHash = (Hashtable) logMeasuresHash.get("NotifyDuration");
			if (notifyDurationHash == null)
				notifyDurationHash = new Hashtable();
			
			Hashtable loadProfileFailedHash = (Hashtable) logMeasuresHash.get("LoadProfileFailed");
			if (loadProfileFailedHash == null)
				loadProfileFailedHash = new Hashtable();
			
			Hashtable profileStartEndDateHash = (Hashtable) logMeasuresHash.get("ProfileStartEndDate");
			if (profileStartEndDateHash == null)
				profileStartEndDateHash = new Hashtable();
			
			if (test.isDebugOn == true) {
				System.out.println ("[VmgFSLogixTestHelper] notifyDurationHash ==> " + notifyDurationHash);
				System.out.println ("[VmgFSLogixTestHelper] loadProfileFailedHash ==> " + loadProfileFailedHash);
				System.out.println ("[VmgFSLogixTestHelper] profileStartEndDateHash ==> " + profileStartEndDateHash);
			}
				
			
			
			String strKey = "";
			String strStatus = "";
			// Defaults when a setting line is absent: enabled 0, type 0, dynamic 1, concurrent
			// sessions 0; the connection-string flag starts at -5, the same no-value marker
			// getDoubleValue returns, and changes only in the CCD location checks below.
			double dblDuration = 0;
			double dblProfileEnabled = 0;
			double dblIsServiceRunning = 0;
			double dblProfileType = 0;
			double dblProfileIsDynamic = 1;
			double dblConcurrentUserSessions = 0;
			double dblConnectionStringFlag = -5;
			
			// The service flag is worked out before the settings loop and reported whatever the
			// session status turns out to be.
			if (getFSLogixServiceRunning (arrServices) == true) {
				dblIsServiceRunning = 1;
			}
			else {
				dblIsServiceRunning = 0;
			}
			
			// Locations and log directory start as "-" and are replaced only by non-blank values.
			String strVhdLocations = "-";
			String strCcdLocations = "-";
			String strLogDirectory = "-";
			String strSession = "";
			String strUserName = "";
			String strProfileName = "";
			Hashtable sessionInfoHash = new Hashtable();
			Hashtable diskInfoHash = new Hashtable();
			ArrayList arrInfo = new ArrayList();
			
			ArrayList arrDateInfo = null;
			int siz = arrSettings.size();
			// Each non-blank line holding "=" is matched by its prefix; the value is everything
			// after the first "=", trimmed, so "CCDLocations=type=smb,connectionString=x" keeps
			// "type=smb,connectionString=x" whole.
			for (int i=0; i<siz; i++) {
				
				String strLine = (String) arrSettings.get(i);
				if (strLine == null || strLine.trim().length() == 0)
					continue;
				strLine = strLine.trim();
				
				int nPos1 = strLine.indexOf("=");
				if (nPos1 < 0)
					continue;
				
				if (strLine.startsWith("Profile Enabled=") == true) {
					strStatus = strLine.substring(nPos1+1).trim();
					// Only the text "1" marks the profile enabled; any other value leaves the flag
					// at 0.
					if (strStatus.equalsIgnoreCase("1") == true) {
						dblProfileEnabled = 1;
					}
				}
				else if (strLine.startsWith("Profile Type=") == true) {
					strStatus = strLine.substring(nPos1+1).trim();
					if (strStatus.length() > 0) {
						// A non-blank value that does not parse becomes -5 rather than keeping the
						// default.
						dblProfileType = getDoubleValue (strStatus);
					}			
				}
				else if (strLine.startsWith("Is Dynamic=") == true) {
					strStatus = strLine.substring(nPos1+1).trim();
					if (strStatus.length() > 0) {
						dblProfileIsDynamic = getDoubleValue (strStatus);
					}			
				}
				else if (strLine.startsWith("Concurrent User Sessions=") == true) {
					strStatus = strLine.substring(nPos1+1).trim();
					if (strStatus.length() > 0) {
						dblConcurrentUserSessions = getDoubleValue (strStatus);
					}			
				}
				else if (strLine.startsWith("VHDLocations=") == true) {
					strStatus = strLine.substring(nPos1+1).trim();
					if (strStatus.length() > 0) {
						strVhdLocations = strStatus;
					}			
				}
				else if (strLine.startsWith("CCDLocations=") == true) {
					strStatus = strLine.substring(nPos1+1).trim();
					if (strStatus.length() > 0) {
						strCcdLocations = strStatus;
					}			
				}
				else if (strLine.startsWith("Profile Log Directory=") == true) {
					strStatus = strLine.substring(nPos1+1).trim();
					if (strStatus.length() > 0) {
						strLogDirectory = strStatus;
					}			
				}
				else if (strLine.startsWith("Session Info=") == true) {
					// Only the last Session Info line counts, since each one replaces arrInfo;
					// fields are split on the literal "#~#".
					arrInfo = myTokenizer(strLine.substring(nPos1+1).trim(), "#~#");
				}
				else if (strLine.startsWith("Disk Info=") == true) {
					ArrayList arr = myTokenizer(strLine.substring(nPos1+1).trim(), "#~#");
					// Disk rows with fewer than five fields are dropped; a later row with the same
					// first field replaces an earlier one.
					if (arr != null && arr.size() >= 5) {
						diskInfoHash.put((String) arr.get(0), arr);
					}
				}
			}
			
			if (test.isDebugOn == true) {
				System.out.println ("[VmgFSLogixTestHelper] strVmName " + strVmName + " sessionInfoHash " + sessionInfoHash);
				System.out.println ("[VmgFSLogixTestHelper] strVmName " + strVmName + " diskInfoHash " + diskInfoHash);
				System.out.println ("[VmgFSLogixTestHelper] test.alreadyReportedHash " + test.alreadyReportedHash);
			}
				
			//Check whether we have already reported data for this VM.
			//Report only once per VM.
			
			boolean bAlreadyReported = false;
			// A null table is treated as nothing reported yet.
			if (test.alreadyReportedHash != null) {
				if (test.alreadyReportedHash.containsKey(strVmName) == true) {
					bAlreadyReported = true;
				}
			}
			String strOSIName = "";
			ArrayList arr1 = null;
			
			String strStartTime = "-";
			String strEndTime = "-";
			double dblNotifyDuration = -5;
			double dblVhdFreeSpace = -5;
			double dblVhdMaxSize = -5;
			double dblPercentVhdConsumed = -5;
			double dblPercentVhdFreeSpace = -5;
			
			// The session record needs at least nine fields; with fewer, or with no Session Info
			// line at all, the method returns before any measure is added or the VM is marked
			// reported.
			if (arrInfo == null || arrInfo.size() < 9) {
				return;
			}
			
			arr1 = arrInfo;
			// Session record order: display name, status id, reason id, duration in milliseconds,
			// session key, user, profile name, status message, date; the session key also finds
			// the disk row and the load-failure entry.
			strOSIName = (String) arr1.get(0);
			String strStatusId = (String) arr1.get(1);
			String strReason = (String) arr1.get(2);
			String strVhdDur = (String) arr1.get(3);
			String strSessionKey = (String) arr1.get(4);
			strUserName = (String) arr1.get(5);
			strProfileName = (String) arr1.get(6);
			String strStatMsg = (String) arr1.get(7);
			String strDt = (String) arr1.get(8);
			// The log tables are keyed by this agent's lower-cased domain and the user's name.
			strKey = String.valueOf(System.getenv("UserDomain")).toLowerCase() + "\\" + strUserName;
			// A hit is a list of start text, end text and duration in seconds built by
			// getDataFromLog.
			arrDateInfo = (ArrayList) profileStartEndDateHash.get(strKey);
			
			
			// Blank or unparsable ids become -5, which never equals 0 and so always leads to the
			// failure branch below.
			double dblStatusId = getDoubleValue (strStatusId);
			double dblReasonId = getDoubleValue (strReason);
			dblDuration = getDoubleValue (strVhdDur);
			// Only positive values are converted, so 1500 becomes 1.5 seconds while 0 and the -5
			// marker pass through unchanged.
			if (dblDuration > 0)
				dblDuration = dblDuration / 1000;
			
			// The notify duration stays -5 when the log had no matching logon-notification pair
			// for this domain-qualified user.
			Double objNotifyDuration = (Double) notifyDurationHash.get(strKey);
			if (objNotifyDuration != null) {
				dblNotifyDuration = objNotifyDuration.doubleValue();					
			}
			ArrayList arrDiskInfo = (ArrayList) diskInfoHash.get(strSessionKey);
			// Without a disk row of five fields for this session key, all four disk measures stay
			// -5.
			if (arrDiskInfo != null &&  arrDiskInfo.size() >= 5) {
				strStatus = (String) arrDiskInfo.get(0);
				String strFreeSpace = (String) arrDiskInfo.get(1);
				String strMaxSpace = (String) arrDiskInfo.get(2);
				String pctConsumed = (String) arrDiskInfo.get(3);
				String pctFreeSpace = (String) arrDiskInfo.get(4);
				
				dblVhdFreeSpace = getDoubleValue (strFreeSpace);
				dblVhdMaxSize = getDoubleValue (strMaxSpace);
				dblPercentVhdConsumed = getDoubleValue (pctConsumed);
				dblPercentVhdFreeSpace = getDoubleValue (pctFreeSpace);
			}
			
			if (bAlreadyReported == false) {
				// Start and end times are filled only on the VM's first report and only when the
				// log gave a three-element entry for this user; otherwise both stay "-".
				if (arrDateInfo != null && arrDateInfo.size() >= 3) {
					strStartTime = (String) arrDateInfo.get(0);
					strEndTime = (String) arrDateInfo.get(1);
					
				}
			}
			// With blank VHD locations and set CCD locations, a CCD value containing
			// "connectionString=" after its first character becomes the location and sets the flag
			// to 1; any other CCD value sets it to 0.
			if ((strVhdLocations == null || strVhdLocations.trim().length() == 0) &&
					(strCcdLocations != null && strCcdLocations.trim().length() > 0)) {
				strCcdLocations = strCcdLocations.trim();
				if (strCcdLocations.indexOf("connectionString=") > 0) {
					strVhdLocations = strCcdLocations;
					dblConnectionStringFlag = 1;
				}
				else {
					dblConnectionStringFlag = 0;
					if (test.isDebugOn == true)
						System.out.println ("[VmgFSLogixTestHelper] ccdLocations =>" + strCcdLocations);
				}
			}
			
			// A failed status with a positive reason counts as attached when CCD locations contain
			// "connectionString=" past the start: status 1 and reason 1 with
			// "type=smb,connectionString=x" become 0 and 0, the CCD value becomes the location and
			// the flag becomes 1.
			if (dblStatusId >= 1 && dblReasonId > 0 && (strCcdLocations != null && strCcdLocations.trim().length() > 0)) {
				strCcdLocations = strCcdLocations.trim();
				if (strCcdLocations.indexOf("connectionString=") > 0) {
					strVhdLocations = strCcdLocations;
					dblStatusId = 0;
					dblReasonId = 0;
					dblConnectionStringFlag = 1;
				}
			}
			
			// Only status 0 with reason 0 takes the attached branch; every other pairing,
			// including -5 from a missing field, takes the failure branch.
			if (dblStatusId == 0 && dblReasonId == 0) {
				//Profile is attached. Check whether we need to report.
				if (bAlreadyReported == false) {
					// The attached detail row is keyed by the descriptor, so a later call with the
					// same descriptor replaces it; it carries the raw duration text, not the
					// seconds value.
					arr1 = new ArrayList();
					
					//Add Instance Name
					arr1.add(strUserName);

					//Add session key
					arr1.add(strSessionKey);

					//Add Profile Name.
					arr1.add(strProfileName);

					//Add Locations
					arr1.add(strVhdLocations);

					//Add Profile Start Time.
					arr1.add(strStartTime);

					//Add Profile End Time.
					arr1.add(strEndTime);

					//Add VHD Duration
					arr1.add(strVhdDur);

					//Add VM Name
					arr1.add(strOSIName);

					//Add it to Hashtable
					test.volumeDDHash.put(strDescriptor, arr1);
				}					
				
				
				//No reason is reported for an attached profile.
				dblReasonId = -5;
				
			}
			else {
				//Map the in-progress states to fractional values.
				if (dblStatusId == 100) {
					// The failure detail row re-parses strStatusId, so its label still reads the
					// original code, e.g. STATUS_IN_PROGRESS for 200, while the measure carries
					// 0.2; other codes keep their value.
					dblStatusId = 0.1;
				}
				else if (dblStatusId == 200) {
					dblStatusId = 0.2;
				}
				else if (dblStatusId == 300) {
					dblStatusId = 0.3;
				}
				// A failure row reports -5 for the notify and all disk measures, whatever the log
				// and disk rows held.
				dblNotifyDuration = -5;
				dblVhdFreeSpace = -5;
				dblVhdMaxSize = -5;
				dblPercentVhdConsumed = -5;
				dblPercentVhdFreeSpace = -5;
				
				String strReasonStr = "-";
				// The reason text is the status message, followed by a space and the logged
				// load-failure text when the session key matches a logged SID; with no status
				// message it stays "-" and the log text is not added.
				if (strStatMsg != null && strStatMsg.trim().length() > 0) {
					strReasonStr = strStatMsg;
					 // The load-failure table is keyed by the user's SID, the session key.
					 String strMsg = (String) loadProfileFailedHash.get(strSessionKey);
					 // Blank log messages are not appended.
					 if (strMsg != null && strMsg.trim().length() > 0)
						 strReasonStr= strReasonStr + " " + strMsg;
				}
				
				if (bAlreadyReported == false) {
					// Failure detail row, keyed by the descriptor: domain-qualified user, reason
					// label, status label, locations, reason text, start, end, raw duration text
					// and display name.
					arr1 = new ArrayList();
					
					//Add Instance Name
					arr1.add(strKey);

					//Add error message
					arr1.add(getReason (dblReasonId));

					//Add status
					arr1.add(getStatus (getDoubleValue (strStatusId)));

					//Add Locations
					arr1.add(strVhdLocations);

					//Add status message
					arr1.add(strReasonStr);
					
					//Add Start Time
					arr1.add(strStartTime);

					//Add End Time
					arr1.add(strEndTime);

					//Add VHD Duration
					arr1.add(strVhdDur);

					//Add VM Name
					arr1.add(strOSIName);
					
					//Add it to Hashtable
					test.rasonDDHash.put(strDescriptor, arr1);
				}
			}
			
			// Measure positions are fixed: status, reason, duration, notify duration, four disk
			// values, enabled, service running, type, dynamic and concurrent sessions, thirteen
			// values in all.
			ArrayList valArr = new ArrayList();
			//Add Status to ArrayList
			valArr.add(new Double(dblStatusId));
			
			//Add Reason to ArrayList
			valArr.add(new Double(dblReasonId));
			
			//Add Duration to ArrayList
			valArr.add(new Double(dblDuration));

			//Add Notify Time Duration to valArr
			valArr.add(new Double(dblNotifyDuration));
			
			// add Profile VHD Free Space
			valArr.add(new Double(dblVhdFreeSpace));
			
			// add Profile VHD Max Size
			valArr.add(new Double(dblVhdMaxSize));
			
			// add Profile VHD percent consumed
			valArr.add(new Double(dblPercentVhdConsumed));

			// add Profile VHD percent freespace
			valArr.add(new Double(dblPercentVhdFreeSpace));
			
			// add profile Enabled flag
			valArr.add(new Double(dblProfileEnabled));
			
			// add Profile service is running
			valArr.add(new Double(dblIsServiceRunning));
			
			// add profile type
			valArr.add(new Double(dblProfileType));
			
			// add is dynamic
			valArr.add(new Double(dblProfileIsDynamic));
			
			// add concurrent sessions
			valArr.add(new Double(dblConcurrentUserSessions));
			
			// The connection-string flag becomes the fourteenth value only when the test expects
			// more than thirteen measures.
			if (test.measureCount > 13){
				// add connectionString flag
				valArr.add(new Double(dblConnectionStringFlag));
			}
			if (test.isDebugOn == true) {
				System.out.println ("[VmgFSLogixTestHelper] strDescriptor => " + strDescriptor + " measureList => " + valArr);
			}
		
			// Measures are added on every call that gets this far, even for a VM already reported;
			// only detail rows and start/end times depend on the first report.
			test.addNewMeasure(strDescriptor, valArr);
			
			//Add VM to alreadyReportedHash not to report again.
			test.alreadyReportedHash.put(strVmName, strVmName);
		}
		catch (Exception e) {
			// Any exception ends the call here, so the VM is not marked reported and, if the
			// failure came earlier, no measures are added.
			String stackTrace = EgInstallInfo.getStackTraceAsString(e);
			test.logToErrorFile("ERROR", test.entity, stackTrace);
		}
	}
	
	/**
	 * One pass over the log pairs Begin and End Session lines by the name after the last colon.
	 * Logon-notification pairs use getTime and give seconds in NotifyDuration; LoadProfile pairs
	 * use getTimeInMillis and give start text, end text and seconds in ProfileStartEndDate. Error
	 * lines about a failed profile load give SID-to-message entries in LoadProfileFailed.
	 * NotifyDuration and ProfileStartEndDate are keyed by lower-cased domain, a backslash and the
	 * name. Any exception prints a stack trace and returns what was gathered so far.
	 */
	private Hashtable getDataFromLog (ArrayList arrLog) {
		
		Hashtable returnHash = new Hashtable();
		Hashtable notificationHash = new Hashtable();
		
		String strKey = "Logon notification:";
		int pos3 = -1;
		int pos2 = -1;
		long startTime = -1;
		long endTime = -1;
		
		int pos1 = -1;
		long startDt = -1;
		int pos4 = -1;
		int pos5 = -1;
		Hashtable startPrfHash = new Hashtable();
		String strPrfName = "";
		String strLoadProfile = "LoadProfile:";
		long diff = -5;
		
		try {
			// If the UserDomain variable is unset, lower-casing throws and the catch returns an
			// empty table.
			String strUserDomain = System.getenv("UserDomain");
			strUserDomain = strUserDomain.toLowerCase();
			
			if (arrLog == null || arrLog.size() == 0) {
				return returnHash;
			}
			
			int siz = arrLog.size();
			for (int i=0; i<siz; i++) {
				String strRec = (String) arrLog.get(i);
				if (strRec == null || strRec.trim().length() == 0) {
					continue;
				}
				strRec = strRec.trim();
				
				// Labels must have two spaces after "Session:"; "[08:15:02.120] Begin Session:
				// Logon notification: bob" stores 29702120 ms under "bob".
				pos2 = strRec.indexOf("Begin Session:  " + strKey);
				if (pos2 > -1) {
					pos3 = strRec.lastIndexOf(":");
					if (pos3 >= 0) {
						startTime = getTime (strRec);
						strPrfName = strRec.substring(pos3+1);
						if (strPrfName != null)
							strPrfName = strPrfName.trim();
						// A repeated Begin for the same name replaces the earlier start time.
						notificationHash.put (strPrfName, new Long(startTime));
					}
				}
				else {
					pos2 = strRec.indexOf("End Session:  " + strKey);
					if (pos2 > -1) {
						pos3 = strRec.lastIndexOf(":");
						if (pos3 >= 0) {
							endTime = getTime (strRec);
							strPrfName = strRec.substring(pos3+1);
							if (strPrfName != null)
								strPrfName = strPrfName.trim();
							
							Long objStartTime = (Long) notificationHash.get(strPrfName);
							if (objStartTime != null) {
								startTime = objStartTime.longValue();
								// A pair counts only when both times parsed and the end is not
								// earlier; since getTime counts from midnight, a pair crossing
								// midnight is not stored.
								if (startTime > -1 && endTime > -1 && endTime >= startTime) {
								
									diff = endTime - startTime;
									if (diff > -1) {
										String strVmKey = strUserDomain + "\\" + strPrfName;
										double dblDiffer = diff;
										// Zero stays 0; positive values become seconds, so 2500 ms
										// gives 2.5.
										if (diff > 0)
											dblDiffer = diff / 1000.0;
										
										Hashtable measHash = (Hashtable) returnHash.get("NotifyDuration");
										if (measHash == null) {
											measHash = new Hashtable();
										}
										measHash.put(strVmKey, new Double(dblDiffer));
										returnHash.put("NotifyDuration", measHash);
									}
									
								}
					
								// The start is removed once any End for it is seen, stored or not,
								// so each Begin pairs with at most one End.
								notificationHash.remove(strPrfName);
								
							}
							
							
						}
						
					}
					else {
						//Check whether we have Load Profile Error.
						pos2 = strRec.indexOf("[ERROR:");
						// Both "[ERROR:" and "LoadProfile failed." must appear; then "... SID:
						// abc. Disk busy" stores "Disk busy" under "abc", the SID running to the
						// next dot.
						pos3 = strRec.indexOf("LoadProfile failed.");
						if (pos2 > -1 && pos3 > -1) {
							//Load Profile error
							pos4 = strRec.indexOf ("SID:");
							// "SID:" must appear after the first character; the SID must be
							// non-empty before its dot.
							if (pos4 > 0) {
								String strRec1 = strRec.substring(pos4+4);
								pos5 = strRec1.indexOf(".");
								if (pos5 > 0) {
									String strSid = strRec1.substring(0, pos5);
									strSid = strSid.trim();
									strRec1 = strRec1.substring(pos5+1).trim();
									Hashtable measHash = (Hashtable) returnHash.get("LoadProfileFailed");
									if (measHash == null) {
										measHash = new Hashtable();
									}
									measHash.put(strSid, strRec1);
									
									returnHash.put("LoadProfileFailed", measHash);
								}
							}
						}
						else {
							pos1 = strRec.indexOf("Begin Session:  " + strLoadProfile);
							if (pos1 > -1) {
								//Begin Load Profile
								pos3 = strRec.lastIndexOf(":");
								if (pos3 >= 0) {
									// These times become epoch milliseconds on today's date, which
									// EgDateInfo can format below.
									startTime = getTimeInMillis (strRec);
									strPrfName = strRec.substring(pos3+1);
									if (strPrfName != null)
										strPrfName = strPrfName.trim();
									Long objStartTimeInMilli = new Long(startTime);
									ArrayList arr1 = null;
									pos4 = strRec.indexOf("Begin Session:  " + strLoadProfile);
									if (pos4 > -1) {
										arr1 = new ArrayList();
										arr1.add(objStartTimeInMilli);
										// Each Begin stores a fresh one-element list, replacing
										// any earlier unmatched start for that name.
										startPrfHash.put(strPrfName, arr1);
									}
								}
							}
							else {
								pos1 = strRec.indexOf("End Session:  " + strLoadProfile);
								if (pos1 > -1) {
									pos3 = strRec.lastIndexOf(":");
									if (pos3 >= 0) {
										endTime = getTimeInMillis (strRec);
										strPrfName = strRec.substring(pos3+1);
										if (strPrfName != null)
											strPrfName = strPrfName.trim();
										// The start entry is left in place, so a second End for
										// the same name is paired with the same start.
										ArrayList arr2 = (ArrayList) startPrfHash.get(strPrfName);
										
										if (arr2 != null && arr2.size() == 1) {
											Long objStartTime = (Long) arr2.get(0);
											if (objStartTime != null) {
												startDt = objStartTime.longValue();
												
												// Both times must be positive, so a -1 from a failed
												// parse drops the pair.
												if (startDt > 0 && endTime > 0) {									
													EgDateInfo dtInfo = new EgDateInfo();
													String strSdt = dtInfo.egetDate(startDt);
													String strEdt = dtInfo.egetDate(endTime);
													// Start 10:00:00.000 and end 10:00:03.250 give 3.25
													// seconds.
													double diffSec = (endTime - startDt) / 1000.0;
													
													ArrayList inf = new ArrayList();
													inf.add (strSdt);
													inf.add (strEdt);
													inf.add (new Double(diffSec));
													String strVmKey = strUserDomain + "\\" + strPrfName;
													
													Hashtable measHash = (Hashtable) returnHash.get("ProfileStartEndDate");
													if (measHash == null) {
														measHash = new Hashtable();
													}
													// A later pair for the same user replaces the
													// earlier entry.
													measHash.put(strVmKey, inf);
													returnHash.put("ProfileStartEndDate", measHash);
												}
											}
										}
										
									}
								}
							}
						}
					}	
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return returnHash;
	}
	
	/**
	 * Check whether FSLogix service is running.
	 * @param arrServices
	 * @return
	 */
	private boolean getFSLogixServiceRunning (ArrayList arrServices) {
		
		boolean bRunning = false;
		
		try {
			if (arrServices == null || arrServices.size() == 0) {
				return bRunning;
			}
			
			StringTokenizer st = null;
			int siz = arrServices.size();
			
			for (int i=0; i<siz; i++) {
				String strRec = (String) arrServices.get(i);
				if (strRec == null || strRec.trim().length() == 0)
					continue;
				// Matching records are semicolon-separated: the second field is the state and the
				// fifth must contain "frxsvc", so "<name>;Running;a;b;frxsvc" gives true.
				if (strRec.startsWith("FSLogix Apps Services") == true) {
					st = new StringTokenizer(strRec, ";");
					// StringTokenizer skips empty fields, so an empty column between two
					// semicolons shifts the later fields left.
					if (st != null && st.countTokens() >= 5) {
						st.nextToken();
						
						String strState = (st.nextToken()).trim();
						
						st.nextToken();
						st.nextToken();
						String strCode = (st.nextToken()).trim();
						if (strCode != null && strCode.indexOf("frxsvc") > -1) {
							// Each matching record overwrites the result, so the last one decides;
							// with none, the result stays false.
							if (strState != null && strState.equalsIgnoreCase("Running") == true) {
								bRunning = true;
							}
							else {
								bRunning = false;
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return bRunning;
	}
	
	/**
	 * Whole codes 0 to 9 map to text; any other value, including -5, gives REASON_UNKNOWN.
	 */
	private String getReason (double dblStatusCode) {
		
		String strReason = "REASON_UNKNOWN";
		
		if (dblStatusCode == 0) {
			strReason = "Attached";
		}
		else if (dblStatusCode == 1) {
			strReason = "User is not a member of the include group";
		}
		else if (dblStatusCode == 2) {
			strReason = "User is a member of the exclude group";
		}
		else if (dblStatusCode == 3) {
			strReason = "A local profile for this user exists on this system";
		}
		else if (dblStatusCode == 4) {
			strReason = "Not an appropriate user type";
		}
		else if (dblStatusCode == 5) {
			strReason = "Reason initialized to empty state";
		}
		else if (dblStatusCode == 6) {
			strReason = "Component is not enabled in product key(legacy)";
		}
		else if (dblStatusCode == 7) {
			strReason = "Profile is a Windows temporary profile";
		}
		else if (dblStatusCode == 8) {
			strReason = "Session is not an Azure Virtual Desktop Session";
		}
		else if (dblStatusCode == 9) {
			strReason = "Profile load failed";
		}
		
		return strReason;
	}
	
	/**
	 * Codes without a branch here, such as 4 or -5, give STATUS_UNKNOWN.
	 */
	private String getStatus (double dbStatusCode) {
		
		String strReason = "STATUS_UNKNOWN";
		
		if (dbStatusCode == 0) {
			strReason = "STATUS_SUCCESS";
		}
		else if (dbStatusCode == 1) {
			strReason = "STATUS_ERROR";
		}
		else if (dbStatusCode == 2) {
			strReason = "STATUS_ERROR_VIRT_DLL";
		}
		else if (dbStatusCode == 3) {
			strReason = "STATUS_ERROR_GET_USER";
		}
		else if (dbStatusCode == 5) {
			strReason = "STATUS_ERROR_SECURITY";
		}
		else if (dbStatusCode == 6) {
			strReason = "STATUS_ERROR_VHD_PATH";
		}
		else if (dbStatusCode == 7) {
			strReason = "STATUS_ERROR_CREATE_DIR";
		}
		else if (dbStatusCode == 8) {
			strReason = "STATUS_ERROR_IMPERSONATION";
		}
		else if (dbStatusCode == 9) {
			strReason = "STATUS_ERROR_CREATE_VHD";
		}
		else if (dbStatusCode == 10) {
			strReason = "STATUS_ERROR_CLOSE_HANDLE";
		}
		else if (dbStatusCode == 11) {
			strReason = "STATUS_ERROR_OPEN_VHD";
		}
		else if (dbStatusCode == 12) {
			strReason = "STATUS_ERROR_ATTACH_VHD";
		}
		else if (dbStatusCode == 13) {
			strReason = "STATUS_ERROR_GET_PHYSICAL_PATH";
		}
		else if (dbStatusCode == 14) {
			strReason = "STATUS_ERROR_OPEN_DEVICE";
		}
		else if (dbStatusCode == 15) {
			strReason = "STATUS_ERROR_INIT_DISK";
		}
		else if (dbStatusCode == 16) {
			strReason = "STATUS_ERROR_GET_VOL_GUID";
		}
		else if (dbStatusCode == 17) {
			strReason = "STATUS_ERROR_FORMAT_VOL";
		}
		else if (dbStatusCode == 18) {
			strReason = "STATUS_ERROR_GET_PROFILE_DIR";
		}
		else if (dbStatusCode == 19) {
			strReason = "STATUS_ERROR_SET_MOUNT_POINT";
		}
		else if (dbStatusCode == 20) {
			strReason = "STATUS_ERROR_REG_IMPORT";
		}
		else if (dbStatusCode == 21) {
			strReason = "STATUS_ERROR_CHK_GRP_MEMBERSHIP";
		}
		else if (dbStatusCode == 22) {
			strReason = "STATUS_ERROR_HANDLE_PROFILE";
		}
		else if (dbStatusCode == 23) {
			strReason = "STATUS_ERROR_PROFILE_SUBFOLDER_REDIRECTION";
		}
		else if (dbStatusCode == 24) {
			strReason = "STATUS_ERROR_CREATE_EVENT";
		}
		else if (dbStatusCode == 25) {
			strReason = "STATUS_ERROR_PER_SESSION_VHD";
		}
		else if (dbStatusCode == 26) {
			strReason = "STATUS_ERROR_DETACH_VHD";
		}
		else if (dbStatusCode == 27) {
			strReason = "STATUS_ERROR_FIND_VHD";
		}
		else if (dbStatusCode == 28) {
			strReason = "STATUS_ERROR_NO_SESSION_CONFIG";
		}
		else if (dbStatusCode == 100) {
			strReason = "STATUS_WAITING_FOR_PROFILE_DIR_SET";
		}
		else if (dbStatusCode == 200) {
			strReason = "STATUS_IN_PROGRESS";
		}
		else if (dbStatusCode == 300) {
			strReason = "STATUS_ALREADY_ATTACHED";
		}
		
		return strReason;
	}
	
	/**
	 * Reads the first bracketed H:M:S.mmm text as milliseconds since midnight: "[01:02:03.045]"
	 * gives 3600000+120000+3000+45 = 3723045. Returns -1 without brackets in order or with fewer
	 * than three colon fields; parts that do not parse count as 0.
	 */
	private long getTime (String strLine) {
		
		long lDiff = -1;
		
		try {
			int pos1 = strLine.indexOf ("[");
			int pos2 = strLine.indexOf ("]");
			if (pos1 <= -1 || pos2 <= -1
				|| pos2 <= pos1) {
				return lDiff;
			}
			
			String strTime = strLine.substring(pos1+1, pos2);
			if (strTime == null || strTime.trim().length() == 0) {
				return lDiff;
			}
			StringTokenizer st = new StringTokenizer (strTime, ":");
			if (st != null && st.countTokens() >= 3) {
				String strHour = (st.nextToken()).trim();
				String strMin = (st.nextToken()).trim();
				String strSec = (st.nextToken()).trim();
				String strMillisec = "";
				int nPos = strSec.indexOf(".");
				if (nPos > -1) {
					// The digits after the dot are taken as a plain count, so ".5" adds 5 ms, not
					// 500.
					strMillisec = (strSec.substring(nPos+1)).trim();
					strSec = (strSec.substring(0, nPos)).trim();
				}
				
				lDiff = getLongValue (strHour) * 3600000;
				lDiff += getLongValue (strMin) * 60 * 1000;
				lDiff += getLongValue (strSec) * 1000;
				lDiff += getLongValue (strMillisec);
				
				
			}
			
		}
		catch (Exception e) {
			//Do nothing
		}
		
		return lDiff;
	}
	
	private long getTimeInMillis (String strLine) {
		
		long lDiff = -1;
		
		try {
			int pos1 = strLine.indexOf ("[");
			int pos2 = strLine.indexOf ("]");
			if (pos1 <= -1 || pos2 <= -1
				|| pos2 <= pos1) {
				return lDiff;
			}
			
			String strDate = null;
			String strTime = strLine.substring(pos1+1, pos2);
			if (strTime == null || strTime.trim().length() == 0) {
				return lDiff;
			}
			else {
				strTime = strTime.trim();
				Locale locale = Locale.US;
				// The log line carries only the time, so prefix today's date in MM/dd/yyyy
				SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", locale);
				strDate = dateFormat.format(new Date());
				strDate= strDate + " " + strTime; 
			}

			// The time must include milliseconds to match this pattern; "10:00:00" without them
			// fails to parse and the method returns -1.
			SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS", Locale.US);
			try {			
				Date dt = format.parse(strDate);					
				if (dt != null)
					lDiff = dt.getTime();
			}
			catch (Exception e) {
				//Do nothing
			}
			
			
		}
		catch (Exception e) {
			//Do nothing
		}
		
		return lDiff;
	}
	
	
	/**
	 * Null or unparsable text gives 0, so missing time parts add nothing.
	 */
	private long getLongValue (String strVal) {
		long lVal = 0;
		
		try {
			lVal = Long.parseLong(strVal);
		}
		catch (Exception e) {
			//ignore exception
		}
		return lVal;
	}
	
	/**
	 * Null, blank or unparsable text gives -5, the no-value marker used across the measures.
	 */
	private double getDoubleValue (String strVal) {
		
		double dblVal = -5;
		
		if (strVal != null && strVal.trim().length() != 0) {
			strVal = strVal.trim();
			try {
				dblVal = EgLangInfo.getDoubleValue (strVal);
			}
			catch (Exception e) {
				//do nothing
			}
		}
		
		return dblVal;
	}
	
	
	
	
	/**
	 * Read from the log file.
	 */
	private ArrayList readFromLogFile (String strFileName, long seekPnt) {
		
		ArrayList arr = null;
		LogFileReader lfr = null;
		
		try {
			// Reads every line from seekPnt onward in the encode charset; any failure prints a
			// stack trace and the method returns null.
			lfr = new LogFileReader (strFileName, seekPnt, encode);
			arr = lfr.readAllLines();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return arr;
	}
	
	/**
	 * Splits on the whole separator string and keeps empty fields, unlike StringTokenizer:
	 * "a#~##~#b" gives "a", "", "b". Null or empty input gives null; text without the separator
	 * gives a single element.
	 */
	private ArrayList myTokenizer (String strMsg, String strToken) {
		
		if (strMsg == null || strMsg.length() == 0) {
			return null;
		}
		ArrayList arr = new ArrayList();
		String strTemp = strMsg;
		int startPos = 0;
		
		int pos = strTemp.indexOf(strToken);
		int tokensiz = strToken.length();
		while(pos >= 0){
		    arr.add(strTemp.substring(startPos, pos));
		    startPos = pos + tokensiz;
		    pos = strTemp.indexOf(strToken, startPos);
		}
		arr.add(strTemp.substring(startPos));

		return arr;
	}
}
