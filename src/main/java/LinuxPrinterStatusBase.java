/*
 * Runs the system print-status commands lpstat -t, lpstat -o and, when jobs are queued, lpq -a. It
 * parses their output into three tables: printer states, jobs per printer, and lpq entries per job
 * ID. The tables are published in the static totalStatusHash under keys prefixed with the
 * reporting name. Instances that share a reporting name share one lock string and one last-run
 * time. Through these, collectData skips a run started within 90% of the measure period of the
 * previous one. The exclude_printers parameter is split into four pattern lists, which
 * getNameAvailStatus and getRealList use to drop excluded printers from lines that callers pass
 * in.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class LinuxPrinterStatusBase extends GenericTest {

	private static final String CMD1 = "lpstat -t";
	private static final String CMD2 = "lpstat -o";
	private static final String CMD3 = "lpq -a";

	EgUtilities egutil = EgUtilities.createInstance();
		

	/**
	 * Shared by every instance; each run owns only the three entries keyed by its own reporting
	 * name plus the suffixes _StatusHash, _JobHash and _LpqHash.
	 */
	protected static Hashtable totalStatusHash = new Hashtable();
	private static Hashtable lastTimeHash = new Hashtable();
	private static String gSync = new String("gSync");
	/**
	 * Maps each reporting name to one String object, so every instance with that name locks the
	 * same object in collectData.
	 */
	private static Hashtable syncHash = new Hashtable();
	private String sync = new String("Linux_Printer");
	private long lastTime = 0L;
	protected boolean isExclude = false;
	
	private ArrayList excludeFullList = new ArrayList();
	private ArrayList excludePrefixList = new ArrayList();
	private ArrayList excludePostfixList = new ArrayList();
	private ArrayList excludeContentList = new ArrayList();
	
	public LinuxPrinterStatusBase(String[] paramArrayOfString)
	{
		super(paramArrayOfString);
	
		synchronized (gSync) {
			// The first instance for a reporting name stores the lock object and a last time of
			// zero. Later collectData calls then find a Long to read, and the first run is due at
			// once.
			if ((String) syncHash.get(this.reportingName) == null) {
				String str = new String(this.reportingName);
				syncHash.put(this.reportingName, str);
				setLastExectionTime();
			}
			// Reads back the stored object rather than keeping its own, so later instances lock
			// the first instance's string.
			this.sync = ((String) syncHash.get(this.reportingName));
		}
		
		String exclude_printers = this.getValueForParam("exclude_printers");
		
		if((exclude_printers !=  null) && !exclude_printers.equalsIgnoreCase("none")) {
			isExclude = true;
			
			// Each comma-separated entry becomes one pattern. For example "*lab*,hp*,*01,p3" gives
			// content "lab", prefix "hp", postfix "01" and full name "p3". Tokens are not trimmed,
			// so a space after a comma stays in the pattern.
			StringTokenizer printerListST = new StringTokenizer(exclude_printers, ",");
			
			while(printerListST.hasMoreTokens()) {
				
				String printerName = printerListST.nextToken();
				
				if(printerName.startsWith("*") && printerName.endsWith("*")) {
					printerName = printerName.substring(1, printerName.length() - 1);
					excludeContentList.add(printerName);
				} else if(printerName.startsWith("*")) {
					printerName = printerName.substring(1, printerName.length());
					excludePostfixList.add(printerName);
				} else if(printerName.endsWith("*")) {
					printerName = printerName.substring(0, printerName.length() -1);
					excludePrefixList.add(printerName);
				} else {
					excludeFullList.add(printerName);
				}
			}
		}
	}
	

	  private void setLastExectionTime()
	  {
	    lastTimeHash.put(this.reportingName, new Long(this.lastTime));
	  }
	  
	  private void getLastExectionTime()
	  {
	    this.lastTime = ((Long)lastTimeHash.get(this.reportingName)).longValue();
	  }
	  
	  /**
	   * The check and both time stamps happen under the shared lock. A second instance with the
	   * same reporting name waits, then sees the updated time and skips.
	   */
	  public void collectData()
	  {
	    synchronized (this.sync){
	      getLastExectionTime();
	      long l1 = System.currentTimeMillis();
	      long l2 = l1 - this.lastTime;
	      // With a measure period of 300000 ms the threshold is 270000 ms. A run 280000 ms after
	      // the last one proceeds; one after 200000 ms does nothing.
	      long l3 = (long) (0.9D * this.measurePeriod);
	      boolean isExecuted = false;
	      if (l2 >= l3)
	      {
	    	  isExecuted = true;
	    	  // The start time is stored before measuring. It is then replaced by the finish time
	    	  // after collectMeasures returns, so the next interval counts from the end of this
	    	  // run.
	    	  this.lastTime = l1;
	    	  setLastExectionTime();
	      }
	      if (isExecuted)
	      {
	    	  collectMeasures();
	    	  this.lastTime = System.currentTimeMillis();
	    	  setLastExectionTime();
	      }
	    }
	  }
	
	public void collectMeasures()
	{
		try
		{
			// Agentless monitoring collects nothing here, and any tables from an earlier run stay
			// in place.
			if (this.meAgentless) {
			      return;
			    }
			
			// only this name's entries are cleared; other names' results stay in the shared table
			totalStatusHash.remove(this.reportingName + "_StatusHash");
			// Clearing first means a run that fails part-way leaves no stale tables for this name,
			// because the new ones are only stored at the end.
			totalStatusHash.remove(this.reportingName + "_JobHash");
			totalStatusHash.remove(this.reportingName + "_LpqHash");
			Hashtable statusHash = new Hashtable();
			Hashtable jobHash = new Hashtable();
			Hashtable lpqHash = new Hashtable();
			
			ArrayList statusList = getCmdOutput(CMD1);
			ArrayList jobList = getCmdOutput(CMD2);
			ArrayList lpqList = null;
			
			//only we have jobs on printer, this CMD makes senese
			if(jobList != null && jobList.size() > 0) {
				// lpq -a is run only when lpstat -o listed at least one job; otherwise lpqList
				// stays null and lpqHash is stored empty.
				lpqList = getCmdOutput(CMD3);
			}
			
			ArrayList configPrinterList = new ArrayList();
			ArrayList disablePrinterList = new ArrayList();
			ArrayList idlePrinterList = new ArrayList();
			ArrayList activePrinterList = new ArrayList();
			ArrayList acceptPrinterList = new ArrayList();
			ArrayList schedulerStList = new ArrayList();
			
			int statusListSize = statusList.size();
			
			if(statusList != null && statusListSize > 0) {
				// A line can land in several lists at once. A printer line goes to the config list
				// and also to the disabled, idle or printing list, matching on substrings anywhere
				// in the line.
				for(int count = 0; count < statusListSize; count++) {
					
					String line = (String) statusList.get(count);
					
					if(line !=  null && line.trim().length() > 0) {
						if(line.startsWith("printer")) {
							
							configPrinterList.add(line);
							
							if(line.indexOf("disabled") > -1) {
								//if printer disabled then next line is cause for it.
								//If we want the cause add next line also to the list.
								String nextLine = (String) statusList.get(count +1);
								
								// A disabled printer's entry holds its own line and the following
								// reason line, joined by "~". The count is then advanced so the
								// reason line is not classified itself.
								disablePrinterList.add(line + "~" + nextLine);
								count++;
							}
							
							if(line.indexOf("is idle") > -1) {
								// 1. printer okpc is idle.  enabled since Thu 14 Jul 2011 04:10:00 PM IST
                                // 2. printer p1 is idle.  enabled since Fri 13 Jan 2012 03:25:52 PM IST
								idlePrinterList.add(line);
							}
							
							if(line.indexOf("now printing") > -1) {
								//1.printer p3 is now printing p3-2.  enabled since Thu 26 Jan 2012 02:27:21 PM IST
								activePrinterList.add(line);
							}
						}
						
						//2. okpc accepting requests since Thu Jul 14 16:10:00 2011//
						//3. p3 accepting requests since Thu 26 Jan 2012 02:25:52 PM IST//
						if(line.indexOf("accepting requests") > -1 && line.indexOf("not accepting") == -1) {
							// The second check keeps "not accepting requests" lines out, because
							// they also contain "accepting requests".
							acceptPrinterList.add(line);
						}
						
						//scheduler is running
						if(line.startsWith("scheduler")) {
							schedulerStList.add(line);
						}
					}
				}
				
				// The state lists are stored only when lpstat -t returned lines; otherwise
				// statusHash is published empty.
				statusHash.put("ConfigPrinterList", configPrinterList);
				statusHash.put("DisablePrinterList", disablePrinterList);
				statusHash.put("IdlePrinterList", idlePrinterList);
				statusHash.put("ActivePrinterList", activePrinterList);
				statusHash.put("AcceptPrinterList", acceptPrinterList);
				statusHash.put("SchedulerStList", schedulerStList);
			}
			
			if(jobList != null && jobList.size() > 0) {
				
				for(int count = 0; count < jobList.size(); count++) { 
					
					String jLine = (String) jobList.get(count);
					
					jLine = jLine.trim();
					
					System.out.println("jLine ==>" + jLine);
					
					if(jLine != null && jLine.length() > 0) {
						// An lpstat -o line such as "p3-2 root 1024 Thu 26 Jan 2012 02:27:21 PM
						// IST" is cut at spaces into job "p3-2", user "root", size "1024" and the
						// remaining text as the time.
						int index1 = jLine.indexOf(" ");
						String printJob = jLine.substring(0, index1).trim();
						
						System.out.println("printerJob ==>" + printJob);
						
						String oldJobLine = jLine;
						jLine = oldJobLine.substring(index1 +1, oldJobLine.length()).trim();
						
						System.out.println("remainLine1 ==>" + jLine);
						
						
						// The split is at the last hyphen, so a printer named "hp-lab" with job 7
						// ("hp-lab-7") yields printer "hp-lab" and job ID "7".
						int index2 = printJob.lastIndexOf("-");
						String printerName = printJob.substring(0, index2).trim();
						System.out.println("printerName ==>" + printerName);
						
						String jobID = printJob.substring(index2 +1, printJob.length()).trim();
						System.out.println("jobID ==>" + jobID);
						
						int index3 = jLine.indexOf(" ");
						String user = jLine.substring(0, index3).trim();
						
						System.out.println("user ==>" + user);
						
						String oldValueString =  jLine;
						jLine = oldValueString.substring(index3+1, oldValueString.length()).trim();
						
						System.out.println("remainLine2 ==>" + jLine);
						
						int index4 = jLine.indexOf(" ");
						String fileSize = jLine.substring(0, index4).trim();
						
						System.out.println("fileSize ==>" + fileSize);
						
						String timeDuration = jLine.substring(index4 +1, jLine.length()).trim();
						//June  1 14: 51. This formate only.
						System.out.println("timeDuration ==>" + timeDuration);
						
						// Stored as "2~root~1024~Thu 26 Jan 2012 02:27:21 PM IST", and appended to
						// the list of all jobs seen for that printer.
						String jobLine = jobID + "~" + user + "~" + fileSize + "~" + timeDuration;
						
						System.out.println("jobLine ==>" + jobLine);
						
						if(jobHash != null && jobHash.containsKey(printerName)) {
							ArrayList jobList1 = (ArrayList) jobHash.get(printerName);
							jobList1.add(jobLine);
							jobHash.put(printerName, jobList1);
						} else {
							ArrayList jobList1 = new ArrayList();
							jobList1.add(jobLine);
							jobHash.put(printerName, jobList1);
						}
					}	
				}
			}
			
			//lpq lines are keyed by job ID: rank, owner, size and file are kept for each job
			if(lpqList != null && lpqList.size() > 0) {
				
				for(int count = 0; count < lpqList.size(); count++) {
					
					String line = (String) lpqList.get(count);
					
					line = line.trim();
					
					// The lpq header line starting with "Rank" is skipped.
					if(line != null && line.length() > 0 && !line.startsWith("Rank")) {
						StringTokenizer lineSt = new StringTokenizer(line, " ");
						
						int stCount = 1;
						
						String lineRank = ""; 
						String lineOwner = "";
						String lineJobID = "";
						String lineSize = "";
						String lineFiles = "";
						
						while(lineSt.hasMoreTokens()) {
							
							String str = lineSt.nextToken();
							
							// Only the first five space-separated tokens are read, by position:
							// rank, owner, job ID, the value kept as size, and the value kept as
							// files. Any further tokens are ignored.
							if(stCount == 1) {
								lineRank = str;
							}
							
							if(stCount == 2) {
								lineOwner = str;
							}
							
							if(stCount == 3) {
								lineJobID = str;
							}
							
							if(stCount == 4) {
								lineSize = str;
							}
							
							if(stCount == 5) {
								lineFiles = str;
							}
							
							stCount++;
						}
						
						// The list order is rank, owner, size, files; the job ID becomes the key
						// instead.
						ArrayList ownerJobList = new ArrayList();
						ownerJobList.add(lineRank);
						ownerJobList.add(lineOwner);
						ownerJobList.add(lineSize);
						ownerJobList.add(lineFiles);
						
						// A later line with the same job ID replaces the earlier entry.
						lpqHash.put(lineJobID, ownerJobList);
					}
				}
			}
			
			// The new tables are published only after all parsing succeeds; an exception before
			// this point leaves this name with no tables.
			totalStatusHash.put(this.reportingName + "_StatusHash", statusHash);
			totalStatusHash.put(this.reportingName + "_JobHash", jobHash);
			totalStatusHash.put(this.reportingName + "_LpqHash", lpqHash);
		}
		catch (Exception err) {
			err.printStackTrace();
		}
		
	} // method collectMeasures ends
	
	/**
	 * Returns the standard-output lines of the command, which is element 0 of the helper's result.
	 * An empty list is returned for a blank command, no output or an exception.
	 */
	private ArrayList getCmdOutput(String cmd) {
		
		ArrayList cmdOutputList = new ArrayList();
		
		cmd = cmd.trim();
	
		try {
			if((cmd != null) && (cmd.length() > 0)) {
				
				ArrayList cmdOutputList1 = egutil.getExecOutputLines(cmd);
					
				if((cmdOutputList1 != null) && (cmdOutputList1.size() > 0))
					cmdOutputList = (ArrayList) cmdOutputList1.get(0); //0th on stdOut
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return cmdOutputList;
	}

	
	/**
	 * Converts a byte count string to kilobytes, so "2048" gives "2.0". Blank, zero, negative or
	 * non-numeric input gives "-".
	 */
	public String getKBValue(String paramData)
	  {
	    String strValue = "-";
	    
	    try
	    {
	      if((paramData != null) && (paramData.trim().length() > 0))
	      {
	        double dblValue = Double.parseDouble(paramData.trim());
	        
	        if(dblValue > 0.0D)
	        {
	          strValue = (dblValue/1024.0D) +"";
	        }
	      }
	    }
	    catch (NumberFormatException nfe) {
	      nfe.printStackTrace();
	      strValue = "-";
	    }
	    
	    return strValue;
	  }
		
	
	/**
	 * Keeps only the entries whose printer name is not excluded; type chooses which word of the
	 * line is the name, as in getNameAvailStatus.
	 */
	protected ArrayList getRealList(ArrayList inList, boolean type) {
		
		ArrayList printerList = new ArrayList();
		
		try {
			
			if(inList != null && inList.size() > 0) {
				
				int size = inList.size();
				
				for(int i = 0; i < size; i++) {
					
					String printerName = (String) inList.get(i);
					
					if(getNameAvailStatus(printerName, type) == false) {
						printerList.add(printerName);
					}
				}
			}
			
		} catch(Exception e) {
			logToErrorFile("Exception", this.entity + " Exception occured in getRealList() ", this.targetHost);
		}
		
		return printerList;
	}
	
	/**
	 * Returns true when the printer named in the line matches an exclude pattern, despite the
	 * name. With type true the name is the first word ("okpc accepting requests ..." gives
	 * "okpc"); with type false it is the second ("printer okpc is idle." gives "okpc").
	 */
	protected boolean getNameAvailStatus(String line, boolean type) {
		
		boolean isAvailable = false;
		String printerName = "";
		
		try {
			
			line = line.trim();
			
			if(type) {
				printerName = line.substring(0, line.indexOf(" "));
			} else {
				printerName = line.substring(line.indexOf(" "), line.length()).trim();
				printerName = printerName.substring(0, printerName.indexOf(" "));
			}
			
			// Patterns are tried as content, then postfix, then prefix, then full name. Only the
			// full-name test ignores case.
			for(int i = 0; i < excludeContentList.size(); i++) {
				
				String content = (String) excludeContentList.get(i);
				
				if(printerName.contains(content)) {
					return true;
				}
			}
			
			for(int i = 0; i < excludePostfixList.size(); i++) {
				
				String content = (String) excludePostfixList.get(i);
				
				if(printerName.endsWith(content)) {
					return true;
				}
			}
			
			for(int i = 0; i < excludePrefixList.size(); i++) {
				
				String content = (String) excludePrefixList.get(i);
				
				if(printerName.startsWith(content)) {
					return true;
				}
			}
			
			for(int i = 0; i < excludeFullList.size(); i++) {
				
				String content = (String) excludeFullList.get(i);
				
				if(printerName.equalsIgnoreCase(content)) {
					return true;
				}
			}
			
		} catch(Exception e) {
			// A line without the expected spaces ends up here and yields false, so getRealList
			// keeps it.
			logToErrorFile("Exception", this.entity + " Exception occured in getNameAvailStatus() ", this.targetHost);
		}
		
		return isAvailable;
	}
	public static void main(String[] args) {
		// Calls collectMeasures directly, bypassing the interval check in collectData.
		new LinuxPrinterStatusBase(args).collectMeasures();
	}
}
