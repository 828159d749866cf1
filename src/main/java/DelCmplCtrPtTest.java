/*
 * Reads storage-center controller-port data through getStorageCenterControllerPortData and reports
 * two measures per port key. For each key, elements 0 and 1 of its list go to addNewMeasure, and
 * element 2 is saved as text in controllerPortStatusHT for detailed diagnosis. Keys with no data
 * get DEFAULT_MINUS_FIVE_OBJECT for both measures. main decrypts the password argument and runs
 * the routine in debug mode, where nothing is added; computeMeasures runs it in normal mode.
 */
import com.eg.EgCrypt;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class DelCmplCtrPtTest extends DelCmplRESTBase {
	
	/**
	 * Holds the warning text only while it is printed and logged.
	 */
	private String logMessage = "";
	
	/**
	 * Maps each port key to a one-element list with its status text; entries stay until freeTest
	 * swaps in an empty table.
	 */
	public Hashtable controllerPortStatusHT = new Hashtable();
	
	@Override
	public void freeTest()
	{
		controllerPortStatusHT = new Hashtable();
		
	}

	
	public DelCmplCtrPtTest(String[] args) {
		super(args);
		// The second check inside the sync0 lock means that only the first constructor that finds
		// fieldSep empty loads it from EgTesterInfo.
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

		// The argument after the first "-password" is replaced by its decrypted form, cut at the
		// first "~EG~" if present; later "-password" flags are not examined.
		for(int i=0; i< args.length; i++){
			if(args[i].equalsIgnoreCase("-password")){
			    String decryptedPassword = EgCrypt.decrypt(args[i+1]);
			    if(decryptedPassword.indexOf("~EG~") != -1)
			      decryptedPassword = decryptedPassword.substring(0, decryptedPassword.indexOf("~EG~"));
			    
				args[i+1] = decryptedPassword;
				break;
			}
		}
		DelCmplCtrPtTest DelCmplCtrPtTestObj = new DelCmplCtrPtTest(args);
		// Debug mode only prints keys and values.
		DelCmplCtrPtTestObj.debugComputeMeasures(new Hashtable(),true);

	}
	
	/**
	 * This function gets the measure data and adds it to monitor
	 */	
	public void computeMeasures(Hashtable measureDataHash)
	{
		// Normal mode: measures are registered through addNewMeasure.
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
			// A failure in setData is logged, and the data fetch below still runs.
			setData();
		}catch (Exception e)
                {
                	e.printStackTrace();
                	printOutStackTrace(debugModeString+" Exception occured in setData()", e);
                }
		
		// Execute Command and get data
		try
		{
			Hashtable dataHash = getStorageCenterControllerPortData();
			printOut(debugModeString+"Measure from controller port info : "+dataHash);
			// Without data, a warning is logged and the method returns with no measures added.
			if(dataHash == null || dataHash.isEmpty() || dataHash.size() == 0)
			{
				logMessage = "[debugComputeMeasures] :command output null or size is zero or empty for " + targetHost + ",So returning";
				printOut(logMessage);
		
				putWarningMessageToLogfile(logMessage);
				logMessage = "";
				
				return;
			}
			printOut(debugModeString+"Measure from controller port info size : "+dataHash.size());
			Enumeration keys  = dataHash.keys();
			
			if(keys == null || !keys.hasMoreElements()){
						
				printOut(debugModeString+"There is no data to iterate ");
				
			}else{
				Double defaultVal = DEFAULT_MINUS_FIVE_OBJECT;
				Double badVal = DEFAULT_MINUS_FIVE_OBJECT;
				while (keys != null && keys.hasMoreElements()) {
					
					String key = ""+keys.nextElement();
					ArrayList measureList = (ArrayList)dataHash.get(key);
					
					// Each list is expected to hold good, bad and the status text, in that order.
					if((measureList != null) && !measureList.isEmpty() && measureList.size() > 0) {
						Double good = (Double)measureList.get(0);
						Double bad = (Double)measureList.get(1);
						ArrayList measureValList = new ArrayList();
						measureValList.add(good);
						measureValList.add(bad);
						if((!isExecutableInDebugMode) && key.trim().length() > 0)  
						{
							key = key.trim();
							addNewMeasure(key,measureValList);
						}
						
						// Concatenation makes a null status the text "null".
						String statusDD = ""+measureList.get(2);
						ArrayList ddList = new ArrayList();
						ddList.add(statusDD);
						// The key is trimmed only when a measure was added, so in debug mode the
						// table uses the key exactly as enumerated.
						controllerPortStatusHT.put(key,ddList);
						
						
						printOut(debugModeString+"Key : "+key +" ,Measure list :"+measureValList+", DD ArrayList :"+ddList);
					}else
					{
						// If any issue adding default measure value
						printOut(debugModeString+"Key : "+key +" ,Adding default measure list ");
						
						// A port without a usable list gets default values for both measures and
						// no status entry.
						ArrayList measureValList = new ArrayList();
						measureValList.add(DEFAULT_MINUS_FIVE_OBJECT);
						measureValList.add(DEFAULT_MINUS_FIVE_OBJECT);
						if((!isExecutableInDebugMode) && key.trim().length() > 0)  
							addNewMeasure(key.trim(),measureValList);
					}
				}
			}
			
		}catch (Exception e)
		{
			// An exception, such as a ClassCastException on a non-Double value, stops the
			// remaining keys; earlier measures stay added.
			e.printStackTrace();
			printOutStackTrace(debugModeString+" Exception occured ", e);
		}
	}
}
