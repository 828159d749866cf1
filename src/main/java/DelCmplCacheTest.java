/*
 * Reads storage-center cache-card data through getStorageCenterCacheCardData and turns each entry
 * into measures for the monitor. For each key, the first three list elements become the measures
 * passed to addNewMeasure. The fourth element is kept as text in cacheBatteryStatusHT for detailed
 * diagnosis, and keys without data get DEFAULT_MINUS_FIVE_OBJECT for all three measures.
 * computeMeasures runs the shared routine in normal mode; main decrypts the password argument and
 * then runs it in debug mode, which prints results but adds no measures.
 */
import com.eg.EgCrypt;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class DelCmplCacheTest extends DelCmplRESTBase{

	/**
	 * Holds warning text only while it is printed and logged, then is reset to empty.
	 */
	private String logMessage = "";

	/**
	 * Maps each key to a one-element list holding the battery status text; entries stay until
	 * freeTest replaces the table.
	 */
	public Hashtable cacheBatteryStatusHT = new Hashtable();

	@Override
	public void freeTest()
	{
		cacheBatteryStatusHT = new Hashtable();

	}


	public DelCmplCacheTest(String[] args) {
		super(args);
		// The check is repeated inside the sync0 lock, so of several constructors that find
		// fieldSep empty, only the first fills it from EgTesterInfo.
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

		// Only the first "-password" is handled. The argument after it is decrypted in place, and
		// any text from "~EG~" onward is cut off, e.g. "secret~EG~abc" becomes "secret".
		for(int i=0; i< args.length; i++){
			if(args[i].equalsIgnoreCase("-password")){
			    String decryptedPassword = EgCrypt.decrypt(args[i+1]);
			    if(decryptedPassword.indexOf("~EG~") != -1)
			      decryptedPassword = decryptedPassword.substring(0, decryptedPassword.indexOf("~EG~"));

				args[i+1] = decryptedPassword;
				break;
			}
		}
		DelCmplCacheTest  DelCmplCacheTestObj = new DelCmplCacheTest(args);
		// In debug mode every key and value is printed, but no measures are added.
		DelCmplCacheTestObj.debugComputeMeasures(new Hashtable(),true);

	}

	/**
	 * This function gets the measure data and adds it to monitor
	 */
	public void computeMeasures(Hashtable measureDataHash)
	{
		// Passing false makes the shared routine register measures; the hash argument is not read
		// there.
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
			// A failure here is only logged; the data fetch below still runs.
			setData();
		}catch (Exception e)
                {
                	e.printStackTrace();
                	printOutStackTrace(debugModeString+" Exception occured in setData()", e);
                }

		// Execute Command and get data
		try
		{
			Hashtable dataHash = getStorageCenterCacheCardData();
			printOut(debugModeString+"Measure from cache card info : "+dataHash);
			// Without data only a warning is logged; no measures are added and the battery table
			// keeps its earlier entries.
			if(dataHash == null || dataHash.isEmpty() || dataHash.size() == 0)
			{
				logMessage = "[debugComputeMeasures] :command output null or size is zero or empty for " + targetHost + ",So returning";
				printOut(logMessage);
				putWarningMessageToLogfile(logMessage);
				logMessage = "";
				return;
			}
			printOut(debugModeString+"Measure from cache card info size : "+dataHash.size());
			
			Enumeration keys  = dataHash.keys();

			if(keys == null || !keys.hasMoreElements()){
				printOut(debugModeString+"There is no data to iterate ");

			}else{
				Double defaultVal = DEFAULT_MINUS_FIVE_OBJECT;
				Double badVal = DEFAULT_MINUS_FIVE_OBJECT;
				Double dirtyVal = DEFAULT_MINUS_FIVE_OBJECT;
				while (keys != null && keys.hasMoreElements()) {
					
					String key = ""+keys.nextElement();
					ArrayList measureList = (ArrayList)dataHash.get(key);
					
					// Each list holds, in order, dirty, size, bad and the battery status text; the
					// three measures keep that order.
					if((measureList != null) && !measureList.isEmpty() && measureList.size() > 0) {
						Double dirty = (Double)measureList.get(0);
						Double size = (Double)measureList.get(1);
						Double bad = (Double)measureList.get(2);
						ArrayList measureValList = new ArrayList();
						measureValList.add(dirty);
						measureValList.add(size);
						measureValList.add(bad);
						if((!isExecutableInDebugMode) && key.trim().length() > 0)
						{
							
							key = key.trim();
							addNewMeasure(key,measureValList);
						}  
						// String concatenation turns a null status into the text "null" instead of
						// failing.
						String batteryStatusDD = ""+measureList.get(3);
						ArrayList ddList = new ArrayList();
						ddList.add(batteryStatusDD);
						// In normal mode the key is stored trimmed, matching the measure key; in
						// debug mode it is stored as enumerated.
						cacheBatteryStatusHT.put(key,ddList);
						printOut(debugModeString+"Key : "+key +" ,Measure list :"+measureValList+", DD ArrayList :"+ddList);
					}else
					{
						// If any issue adding default measure value
						printOut(debugModeString+"Key : "+key +" ,Adding default measure list ");

						// Keys with a null or empty list get the default for each of the three
						// measures and no battery entry.
						ArrayList measureValList = new ArrayList();
						measureValList.add(DEFAULT_MINUS_FIVE_OBJECT);
						measureValList.add(DEFAULT_MINUS_FIVE_OBJECT);
						measureValList.add(DEFAULT_MINUS_FIVE_OBJECT);
						if((!isExecutableInDebugMode) && key.trim().length() > 0){

							key = key.trim();
							addNewMeasure(key,measureValList);
						}

					}
				}
			}

		}catch (Exception e)
		{
			// Any exception, such as an element that is not a Double, ends the loop; measures
			// already added remain.
			e.printStackTrace();
			printOutStackTrace(debugModeString+" Exception occured ", e);
		}
	}
}
