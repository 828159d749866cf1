/*
 * Reports, per printer, how many print jobs are queued and how many of them have waited more than
 * 30 minutes, using data that collectData in the base class places in totalStatusHash under keys
 * prefixed with reportingName. computeMeasures reads the job, lpq and status tables and takes
 * printer names from the configured list. For each printer it builds detail strings with getDDList
 * and filters them by age with getLongRunDDList. It sends a two-value list to addNewMeasure and
 * keeps the detail lists in ddHash, which freeTest replaces with an empty table.
 */
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

public class LinuxPrintJobStTest extends LinuxPrinterStatusBase {

	/**
	 * Ensures the "no printers" message is logged only once per instance, however often
	 * computeMeasures runs.
	 */
	private boolean isFirst = true;
	/**
	 * Static and shared by all instances; the default of 2 matches the two values added for each
	 * printer.
	 */
	private static int numMeasures = 2;
	private static boolean ft = true;
	public Hashtable ddHash = new Hashtable();
	
	/**
	 * Parses the text after the last "~" of each detail string; input in any other layout makes
	 * parse throw.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("EEE d MMM yyyy hh:mm:ss a Z");
	
	/**
	 * This is the constructor for the class LinuxPrintJobStTest. The number of measures for the test
	 * is read once per class and then set as the measure count.
	 *
	 * @param args test arguments passed on to the base class
	 *
	 */
	public LinuxPrintJobStTest(String args[]) {
		super(args);
		isNewDynamicInfoTest = true;
		// Because ft is static, only the first instance looks up the measure names; later
		// instances reuse the stored count.
		if(ft){
			ft = false;
			EgThresholdInfo egThresholdInfo = new EgThresholdInfo("agent");
			String measureNames[] = egThresholdInfo.getMeasurementsForTest("LinuxPrintJobStTest");
			if(measureNames != null){
				numMeasures = measureNames.length;
			}
			measureNames = null;
		}	
		setMeasureCount(numMeasures);
	}

	public void freeTest() {
		ddHash = new Hashtable();
	}	
	
	public void computeMeasures(Hashtable info) {
		try{
			collectData();
			Hashtable jobHash = (Hashtable)totalStatusHash.get(reportingName+"_JobHash");
			Hashtable lpqHash = (Hashtable)totalStatusHash.get(reportingName+"_LpqHash");
			Hashtable printerStHash = (Hashtable)totalStatusHash.get(reportingName+"_StatusHash");
			System.out.println(entity +" JOB Hash ==>"+jobHash);
			System.out.println(entity +" LPQ Hash ==>"+lpqHash);
			System.out.println(entity +" printerStHash ==>"+printerStHash);
			// Returns without adding any measure when the status table is missing or empty.
			if(printerStHash == null || printerStHash.size() == 0){
				if(isFirst){
					logToErrorFile("Info", "LinuxPrintJobStTest No printers are configured and no jobs to display",targetHost);
					isFirst = false;
				}				
				return;
			}	
			ArrayList configuredList = (ArrayList)printerStHash.get("ConfigPrinterList");
			System.out.println(entity +" configuredList ==>"+configuredList);
			if(isExclude){
				configuredList = getRealList(configuredList, false);
			}	
			if(configuredList != null && configuredList.size() > 0){
				// Each configured entry is reduced to its second space-separated token, which is
				// used as the printer name.
				ArrayList realList = getRealPrinterList(configuredList);
				System.out.println(entity +" realList ==>"+realList);
				if(realList != null && realList.size() > 0){
					int size = realList.size();
					for(int i = 0; i < size; i++){
						String printerName = (String)realList.get(i);
						System.out.println(entity +" printerName ==>"+printerName);
						ArrayList jobList = (ArrayList)jobHash.get(printerName);
						System.out.println(entity +" Info ==>"+printerName+" JobList ==>"+jobList);
						ArrayList measureList = new ArrayList();
						double jobMeasure = 0.00;
						double longRunJob = 0.00;
						// A printer with no queued jobs still gets a row of 0 jobs and 0
						// long-running jobs.
						if(jobList != null && jobList.size() != 0){
							jobMeasure = jobList.size();
							ArrayList ddList = getDDList(jobList, lpqHash);
							ArrayList longRunList = getLongRunDDList(ddList);
							longRunJob = longRunList.size();
							measureList.add(new Double(jobMeasure));
							measureList.add(new Double(longRunJob));
							System.out.println(entity +" Info ==>"+printerName+" MeasureList ==>"+measureList);
							addNewMeasure(printerName, measureList);
							ArrayList ddLists = new ArrayList();
							ddLists.add(ddList);
							ddLists.add(longRunList);
							// Stores [all job details, long-running details] under the printer
							// name, in that order.
							ddHash.put(printerName, ddLists);
							System.out.println(entity +" Info ==>"+printerName+" DD Hash ==>"+ddHash);
						}else{
							measureList.add(new Double(jobMeasure));
							measureList.add(new Double(longRunJob));
							addNewMeasure(printerName, measureList);
						}	
					}
				}	
			}	
		}catch(Exception e){
			logToErrorFile("Exception", "LinuxPrintJobStTest Exception occured in computeMeasures() ",targetHost);
		}
	}

	/**
	 * Builds a result only for entries older than 30 minutes: it parses the timestamp after the
	 * last "~", subtracts it from the current time, and converts the difference to whole minutes.
	 * The kept entry is the text before the last "~" plus "~" and the minutes, so an entry 45
	 * minutes old ends in "~45". An entry exactly 30 minutes old is dropped. An unparsable
	 * timestamp ends the loop, and the entries collected so far are returned.
	 */
	private ArrayList getLongRunDDList(ArrayList ddList) {
		ArrayList longRunList = new ArrayList();
		try{
			if(ddList != null && ddList.size() > 0){
				for(int i = 0; i < ddList.size(); i++){
					Date date = null;
					String ddl = (String)ddList.get(i);
					System.out.println("ddl ==>"+ddl);
					String duration = ddl.substring(ddl.lastIndexOf("~")+1,ddl.length());
					System.out.println("duration ==>"+duration);
					long diffMinute = 0;
					date = sdf.parse(duration);
					long diffValue = new Date().getTime() - date.getTime();
					diffMinute = TimeUnit.MILLISECONDS.toMinutes(diffValue);
					System.out.println("diffMinute ==>"+diffMinute);
					if(diffMinute > 30){
						String printer = ddl.substring(0,ddl.lastIndexOf("~"));
						longRunList.add(printer+"~"+diffMinute);
					}	
				}
			}	
		}catch(Exception e){
			logToErrorFile("Exception", "getLongRunDDList Exception occured in getDDList() ",targetHost);
		}
		return longRunList;
	}
	
	/**
	 * Job entries are "~"-separated, with the printer name first and a timestamp last. When
	 * lpqHash has data, only jobs whose printer has an lpq entry are kept, each as six fields: the
	 * printer, the first four lpq values with the fourth passed through getKBValue, and the
	 * timestamp. Otherwise job fields 1 to 4 are used, and "-" fills the lpq-only fields.
	 */
	private ArrayList getDDList(ArrayList jobList, Hashtable lpqHash) {
		ArrayList ddList = new ArrayList();
		try{
			if(jobList != null && jobList.size() > 0){
				// Declared outside the loop, so a job with fewer fields reuses values left by the
				// previous job.
				String lpqValue1 = "";
				String lpqValue2 = "";
				String lpqValue3 = "";
				String lpqValue4 = "";
				String lpqValue5 = "";
				for(int i = 0; i < jobList.size(); i++){
					String ddl = null;
					String jobInfo = (String)jobList.get(i);
					String printerName = jobInfo.substring(0,jobInfo.indexOf("~"));
					if(lpqHash != null && lpqHash.size() > 0){
						if(lpqHash.containsKey(printerName)){
							ArrayList lpqList = (ArrayList)lpqHash.get(printerName);
							lpqValue1 = (String)lpqList.get(0);
							lpqValue2 = (String)lpqList.get(1);
							lpqValue3 = (String)lpqList.get(2);
							lpqValue4 = (String)lpqList.get(3);	
							lpqValue5 = jobInfo.substring(jobInfo.lastIndexOf("~")+1,jobInfo.length());
							if(lpqValue4 != null && lpqValue4.trim().length() > 0){
								lpqValue4 = getKBValue(lpqValue4);
							}	
							ddl = printerName+"~"+lpqValue1+"~"+lpqValue2+"~"+lpqValue3+"~"+lpqValue4+"~"+lpqValue5;
							if(ddl != null){
								ddList.add(ddl);
							}
						}	
					}else{
						int index = 1;
						StringTokenizer st = new StringTokenizer(jobInfo,"~");
						while(st.hasMoreTokens()){
							String nToken = st.nextToken();
							if(index == 1){
								printerName = nToken;
							}
							if(index == 2){
								lpqValue2 = nToken;
							}
							if(index == 3){
								lpqValue4 = nToken;
							}
							if(index == 4){
								lpqValue5 = nToken;
							}
							index++;	
						}	
						if(lpqValue4 != null && lpqValue4.trim().length() > 0){
							lpqValue4 = getKBValue(lpqValue4);
						}	
						// For example, the job "p1~x~2048~T" gives "p1~-~x~-~", then
						// getKBValue("2048"), then "~T".
						ddl = printerName+"~-~"+lpqValue2+"~-~"+lpqValue4+"~"+lpqValue5;
						if(ddl != null){
							ddList.add(ddl);
						}
					}	
				}	
			}	
		}catch(Exception e){
			logToErrorFile("Exception", "LinuxPrintJobStTest Exception occured in getDDList() ",targetHost);
		}
		return ddList;
	}

	/**
	 * Keeps the second space-separated token of each entry, so "a b c" gives "b"; entries with
	 * fewer than two tokens are skipped.
	 */
	private ArrayList getRealPrinterList(ArrayList configuredList) {
		ArrayList printerList = new ArrayList();
		try{
			int size = configuredList.size();
			for(int i = 0; i < size; i++){
				String configPrinter = (String)configuredList.get(i);
				StringTokenizer st = new StringTokenizer(configPrinter," ");
				int count = st.countTokens();
				int index = 1;
				if(count > 0){
					while(st.hasMoreTokens()){
						String printerName = st.nextToken();
						if(index == 2){
							printerList.add(printerName);
							break;
						}	
						index++;
					}
				}	
			}
		}catch(Exception e){
			logToErrorFile("Exception", "LinuxPrintJobStTest Exception occured in getRealPrinterList() ",targetHost);
		}
		return printerList;
	}
	
	/**
	 * Runs a single collection with an empty info table.
	 */
	public static void main(String[] args) {
		LinuxPrintJobStTest miSt = new LinuxPrintJobStTest(args);
		miSt.computeMeasures(new Hashtable());
	}


}
