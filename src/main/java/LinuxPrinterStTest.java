/*
 * Computes seven printer-wide values from the status lists gathered by the base class: scheduler
 * status, the counts of configured, accepting, active, disabled and idle printers, and the
 * percentage of configured printers that are active. Each list is read from the status table under
 * reportingName, counted if it is non-empty, and parsed into detail strings that are stored in
 * ddHash under a matching key. freeTest replaces ddHash with an empty table.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class LinuxPrinterStTest extends LinuxPrinterStatusBase {

	/**
	 * Ensures the "not configured" message is logged only once per instance.
	 */
	private boolean isFirst = true;
	/**
	 * Static and shared by all instances; the default of 7 matches the seven values sent in
	 * measureList.
	 */
	private static int numMeasures = 7;
	private static boolean ft = true;
	public Hashtable ddHash = new Hashtable();

	/**
	 * This is the constructor for the class LinuxPrinterStTest. The number of measures for the test
	 * is read once per class and then set as the measure count.
	 *
	 * @param args test arguments passed on to the base class
	 *
	 */
	public LinuxPrinterStTest(String args[]) {
		super(args);
		isNewDynamicInfoTest = true;
		// Because ft is static, only the first instance reads the measure names.
		if(ft){
			ft = false;
			EgThresholdInfo egThresholdInfo = new EgThresholdInfo("agent");
			String measureNames[] = egThresholdInfo.getMeasurementsForTest("LinuxPrinterStTest");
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
		try {
			collectData();
			Hashtable printerStHash = (Hashtable)totalStatusHash.get(reportingName+"_StatusHash");
			// Returns without any measure when the status table is missing or empty.
			if(printerStHash == null || printerStHash.size() == 0){
				if(isFirst){
					logToErrorFile("Info", "LinuxPrinterStTest Printers are not configured or enabled in",targetHost);
					isFirst = false;
				}	
				return;
			}
			ArrayList configPrinterList = (ArrayList)printerStHash.get("ConfigPrinterList");
			ArrayList disablePrinterList = (ArrayList)printerStHash.get("DisablePrinterList");
			ArrayList idlePrinterList = (ArrayList)printerStHash.get("IdlePrinterList");
			ArrayList activePrinterList = (ArrayList)printerStHash.get("ActivePrinterList");
			ArrayList acceptPrinterList = (ArrayList)printerStHash.get("AcceptPrinterList");
			ArrayList schedulerStList = (ArrayList)printerStHash.get("SchedulerStList");
			// The accept list is filtered with flag true and the other lists with false; the
			// scheduler list is never filtered.
			if(isExclude){
				configPrinterList = getRealList(configPrinterList, false);
				disablePrinterList = getRealList(disablePrinterList, false);
				idlePrinterList = getRealList(idlePrinterList, false);
				activePrinterList = getRealList(activePrinterList, false);
				acceptPrinterList = getRealList(acceptPrinterList, true);
			}
			System.out.println("configPrinterList ==>"+configPrinterList);
			System.out.println("disabledPrinterList ==>"+disablePrinterList);
			System.out.println("idlePrinterList ==>"+idlePrinterList);
			System.out.println("activePrinterList ==>"+activePrinterList);
			System.out.println("acceptPrinterList ==>"+acceptPrinterList);
			System.out.println("schedulerStList ==>"+schedulerStList);
			double totalConfig = 0.00;
			double totalDisable = 0.00;
			double totalIdle = 0.00;
			double totalActive = 0.00;
			double totalAccept = 0.00;
			// Stays -5 when the scheduler list is missing or empty; otherwise it becomes 1 if the
			// first entry contains "is running", and 0 if not.
			double status = -5.00;
			double toActive = 0.00;
			if(configPrinterList != null && configPrinterList.size() > 0){
				totalConfig = configPrinterList.size();
				ArrayList ddList = getPrinterList(configPrinterList,false);
				ddHash.put("ConfiguredPrinterList",ddList);
			}	
			if(schedulerStList != null && schedulerStList.size() > 0){
				String schedulerSt = (String)schedulerStList.get(0);
				if(schedulerSt != null && schedulerSt.indexOf("is running") > -1){
					status = 1.00;
				}else{
					status = 0.00;
				}	
			}	
			if(idlePrinterList != null && idlePrinterList.size() > 0){
				totalIdle = idlePrinterList.size();
				ArrayList ddList = getPrinterList(idlePrinterList,false);
				ddHash.put("IdlePrinterList",ddList);
			}	
			if(disablePrinterList != null && disablePrinterList.size() > 0){
				totalDisable = disablePrinterList.size();
				ArrayList ddList = getPrinterList(disablePrinterList,true);
				ddHash.put("DisablePrinterList",ddList);
			}
			if(activePrinterList != null && activePrinterList.size() > 0){
				totalActive = activePrinterList.size();
				if(totalActive > 0){
					// For example, 1 active printer out of 3 configured gives 33.333..., which
					// round turns into the string "33.33" before it is parsed back into a number.
					toActive = (totalActive / totalConfig) * 100;
					if(toActive > 0){
						toActive = Double.parseDouble(round(toActive,2));
					}
				}	
				ArrayList ddList = getActiveList(activePrinterList);
				ddHash.put("ActivePrinterList",ddList);
			}	
			if(acceptPrinterList != null && acceptPrinterList.size() > 0){
				totalAccept = acceptPrinterList.size();
				ArrayList ddList = getAcceptList(acceptPrinterList);
				ddHash.put("AcceptPrinterList",ddList);
			}
			System.out.println(entity +" DDHash ==>"+ddHash);
			// The order here is the order in which addNewMeasure receives the values: status,
			// configured, accepting, active, disabled, idle, percent active.
			ArrayList measureList = new ArrayList();
			measureList.add(new Double(status));
			measureList.add(new Double(totalConfig));
			measureList.add(new Double(totalAccept));
			measureList.add(new Double(totalActive));
			measureList.add(new Double(totalDisable));
			measureList.add(new Double(totalIdle));
			measureList.add(new Double(toActive));
			System.out.println(entity +" MeasureList ==>"+measureList);
			// Adds one row for the whole host, not one row per printer.
			addNewMeasure(measureList);
		}catch(Exception e){
			logToErrorFile("Exception", "LinuxPrinterStTest Exception occured in computeMeasures() ",targetHost);
		}
	}

	/**
	 * Takes the trimmed text before "accepting" as the name and the trimmed text after "since" as
	 * the time, so "lp0 accepting requests since X" gives "lp0~X". An entry without "accepting"
	 * makes substring throw, and the entries built before it are returned.
	 */
	private ArrayList getAcceptList(ArrayList acceptPrinterList) {
		ArrayList printerList = new ArrayList();
		try{
			int size = acceptPrinterList.size();
			for(int i = 0 ; i < size; i++){
				String singlePrinter = (String)acceptPrinterList.get(i);
				String printerName = singlePrinter.substring(0,singlePrinter.indexOf("accepting"));
				String time = singlePrinter.substring(singlePrinter.indexOf("since")+5,singlePrinter.length());
				printerName = printerName.trim();
				time = time.trim();
				printerList.add(printerName+"~"+time);
			}
		}catch(Exception e){
			logToErrorFile("Exception", "LinuxPrinterStTest Exception occured in getAcceptList() ",targetHost);			
		}
		return printerList;
	}

	/**
	 * Takes the name between "printer" and "now", and the job text between "printing" and the
	 * first "." reduced to what follows its last "-". For example, "printer lp0 now printing
	 * lp0-12." gives "lp0~12".
	 */
	private ArrayList getActiveList(ArrayList activePrinterList) {
		ArrayList printerList = new ArrayList();
		try{
			int size = activePrinterList.size();
			for(int i = 0 ; i < size; i++){
				String singlePrinter = (String)activePrinterList.get(i);
				String printerName = singlePrinter.substring(singlePrinter.indexOf("printer")+7,singlePrinter.indexOf("now"));
				String jobName = singlePrinter.substring(singlePrinter.indexOf("printing")+8,singlePrinter.indexOf("."));
				printerName = printerName.trim();
				jobName = jobName.trim();
				jobName = jobName.substring(jobName.lastIndexOf("-")+1,jobName.length());
				printerList.add(printerName+"~"+jobName);
			}
		}catch(Exception e){
			logToErrorFile("Exception", "LinuxPrinterStTest Exception occured in getActiveList() ",targetHost);			
		}
		return printerList;
	}

	/**
	 * When fromDisabled is false, the second space-separated token of each entry is kept. When it
	 * is true, the entry is split on "~" into a part and a message, and the result is the second
	 * space-separated token of the whole entry plus "~" and the message. For example, "printer lp0
	 * disabled~reason" gives "lp0~reason".
	 */
	private ArrayList getPrinterList(ArrayList configPrinterList, boolean fromDisabled) {
		ArrayList printerList = new ArrayList();
		try{
			int size = configPrinterList.size();
			if(!fromDisabled){
				for(int i = 0; i < size; i++){
					String configPrinter = (String)configPrinterList.get(i);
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
			}else{
				for(int i = 0; i < size; i++){
					String configPrinter = (String)configPrinterList.get(i);
					StringTokenizer st = new StringTokenizer(configPrinter,"~");
					// An entry with no "~" makes the second nextToken throw, which ends the loop
					// and returns the entries collected so far.
					String printerName = st.nextToken();
					String msg = st.nextToken();
					if(printerName != null && printerName.trim().length() > 0){
						StringTokenizer st1 = new StringTokenizer(configPrinter," ");
						int count = st1.countTokens();
						int index = 1;
						if(count > 0){
							while(st1.hasMoreTokens()){
								String name = st1.nextToken();
								if(index == 2){
									printerList.add(name+"~"+msg);
									break;
								}	
								index++;
							}
						}	
					}	
				}
			}	
		}catch(Exception e){
			logToErrorFile("Exception", "LinuxPrinterStTest Exception occured in getPrinterList() ",targetHost);
		}
		return printerList;
	}

	/**
	 * Runs a single collection with an empty info table.
	 */
	public static void main(String[] args) {
		LinuxPrinterStTest miSt = new LinuxPrinterStTest(args);
		miSt.computeMeasures(new Hashtable());
	}


}
