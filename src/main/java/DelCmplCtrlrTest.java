/*
 * Reads storage-center controller data through getStorageCenterControllerData and reports three
 * measures per controller key. For each key, elements 0 to 2 of its list (good, bad, failover) go
 * to addNewMeasure. Element 3 is kept as text in controllerStatusHT for detailed diagnosis, and
 * keys without data get DEFAULT_MINUS_FIVE_OBJECT three times. computeMeasures runs the shared
 * routine in normal mode; main runs it in debug mode after decrypting the password argument, so it
 * only prints.
 */
import com.eg.EgCrypt;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class DelCmplCtrlrTest extends DelCmplRESTBase{

	/**
	 * Temporary holder for the warning text, cleared once it has been logged.
	 */
	private String logMessage = "";
	
	/**
	 * Maps each controller key to a one-element list with its status text; freeTest replaces the
	 * whole table.
	 */
	public Hashtable controllerStatusHT = new Hashtable();
	
	@Override
	public void freeTest()
	{
		controllerStatusHT = new Hashtable();
		
	}

	
	public DelCmplCtrlrTest(String[] args) {
		super(args);
		// Re-checking inside the sync0 lock lets only one waiting constructor fill an empty
		// fieldSep from EgTesterInfo.
		if(fieldSep.length() == 0){
			synchronized(sync0){
				if(fieldSep.length() == 0)
				{
					EgTesterInfo testerInfoObj = new EgTesterInfo("agent");
					fieldSep = testerInfoObj.getDDSeparator1();
				}
			}
		}
	}
	
	public static void main(String[] args) {

		// Only the first "-password" is processed: the argument after it is decrypted, and
		// anything from "~EG~" onward is dropped, e.g. "pw~EG~x" becomes "pw".
		for(int i=0; i< args.length; i++){
			if(args[i].equalsIgnoreCase("-password")){
			    String decryptedPassword = EgCrypt.decrypt(args[i+1]);
			    if(decryptedPassword.indexOf("~EG~") != -1)
			      decryptedPassword = decryptedPassword.substring(0, decryptedPassword.indexOf("~EG~"));
			    
				args[i+1] = decryptedPassword;
				break;
			}
		}
		DelCmplCtrlrTest DelCmplCtrlrTestObj = new DelCmplCtrlrTest(args);
		// With debug mode on, results are printed and no measures are registered.
		DelCmplCtrlrTestObj.debugComputeMeasures(new Hashtable(),true);

	}
	
	/**
	 * This function gets the measure data and adds it to monitor
	 */	
	public void computeMeasures(Hashtable measureDataHash)
	{
		// Normal mode: addNewMeasure is called for every non-blank key.
		debugComputeMeasures(measureDataHash,false);
	}
	
	/**
	 * This function gets the measure data
	 */
	public void debugComputeMeasures(Hashtable measureDataHash,boolean isExecutableInDebugMode)
	{
		String debugModeString ="[debugComputeMeasures] :";
		
		//Call the setters if any special data requirements
		try{
			// A failure in setData is only logged, and the fetch below still runs.
			setData();
		}catch (Exception e)
                {
                	e.printStackTrace();
                	printOutStackTrace(debugModeString+" Exception occured in setData()", e);
                }
		
		// Execute Command and get data
		try
		{
			Hashtable dataHash = getStorageCenterControllerData();
			printOut(debugModeString+"Measure from controller info : "+dataHash);
			// Without data, a warning is logged, nothing is registered and controllerStatusHT
			// keeps its earlier entries.
			if(dataHash == null || dataHash.isEmpty() || dataHash.size() == 0)
			{
				logMessage = "[debugComputeMeasures] :command output null or size is zero or empty for " + targetHost + ",So returning";
				printOut(logMessage);
		
				putWarningMessageToLogfile(logMessage);
				logMessage = "";
				
				return;
			}
			printOut(debugModeString+"Measure from controller info size : "+dataHash.size());
			Enumeration keys  = dataHash.keys();
			
			if(keys == null || !keys.hasMoreElements()){
						
				printOut(debugModeString+"There is no data to iterate ");
				
			}else{
				Double defaultVal = DEFAULT_MINUS_FIVE_OBJECT;
				Double badVal = DEFAULT_MINUS_FIVE_OBJECT;
				Double goodVal = DEFAULT_MINUS_FIVE_OBJECT;
				while (keys != null && keys.hasMoreElements()) {
					
					String key = ""+keys.nextElement();
					ArrayList measureList = (ArrayList)dataHash.get(key);
					
					// Each list is expected as good, bad, failover and then the status text at
					// index 3.
					if((measureList != null) && !measureList.isEmpty() && measureList.size() > 0) {
						Double good = (Double)measureList.get(0);
						Double bad = (Double)measureList.get(1);
						Double faileover = (Double)measureList.get(2);
						ArrayList measureValList = new ArrayList();
						measureValList.add(good);
						measureValList.add(bad);
						measureValList.add(faileover);
						if((!isExecutableInDebugMode) && key.trim().length() > 0)  
						{
							key = key.trim();
							addNewMeasure(key,measureValList);
						}
						// String concatenation turns a null status into "null".
						String statusDD = ""+measureList.get(3);
						ArrayList ddList = new ArrayList();
						ddList.add(statusDD);
						// The key here is trimmed only in normal mode, the same key used for the
						// measure.
						controllerStatusHT.put(key,ddList);
						
						printOut(debugModeString+"Key : "+key +" ,Measure list :"+measureValList+", DD ArrayList :"+ddList);
						
					}else
					{
						// If any issue adding default measure value
						printOut(debugModeString+"Key : "+key +" ,Adding default measure list ");
						
						// A controller without a usable list gets default values for all three
						// measures and no status entry.
						ArrayList measureValList = new ArrayList();
						measureValList.add(DEFAULT_MINUS_FIVE_OBJECT);
						measureValList.add(DEFAULT_MINUS_FIVE_OBJECT);
						measureValList.add(DEFAULT_MINUS_FIVE_OBJECT);
						if((!isExecutableInDebugMode) && key.trim().length() > 0)  
							addNewMeasure(key.trim(),measureValList);
					}
				}
			}
			
		}catch (Exception e)
		{
			// Any exception ends processing of the remaining keys; measures added earlier are
			// kept.
			e.printStackTrace();
			printOutStackTrace(debugModeString+" Exception occured ", e);
		}
	}
}
