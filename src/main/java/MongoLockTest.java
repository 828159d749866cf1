/*
 * Turns the lock counters MongoDB reports in serverStatus into per-interval lock rows.
 * computeMeasures walks the collected serverStatus table by host and then by port key. It uses the
 * version and storage engine read on the first run to decide whether getInfoList includes the
 * MMAPV1Journal resource, then fills a fresh table of mode:resource counter triples from each
 * port's "locks" entries through getMode. Each triple is compared, through getDiff, with the one
 * saved for the same port key on the previous call, giving a four-value row per key; a port with
 * nothing saved gets one row of -5 values instead. The current table is then stored per port key
 * for the next call.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;

/* This Test is Used for computing Lock measures of MongoDB.
*/
public class MongoLockTest extends MongoDBBase 
{
	/**
	 * Stays true until a whole pass over all ports ends, so during that pass each port's entry
	 * rereads version and engine; an early return on a missing or unparseable version leaves it
	 * true for the next call.
	 */
	private boolean isFirstTime = true;
	/**
	 * Holds major.minor only; the default 1.0 is below 3.2, so MMAPv1 resources are kept until a
	 * real version is read.
	 */
	private double versionNumber = 1.0 ;
	private String engineType = "" ;
	/**
	 * Once set to false it is never set back to true, so MMAPV1Journal stays out of later tables.
	 */
	private boolean isMMAPEngineType = true ; 
	/**
	 * prevLockHash and prevValueHT are working slots re-pointed for each port key;
	 * prevValueHT_WRAP is the store that lasts across calls, mapping a port key to a table whose
	 * "prevLockHash" entry holds that port's last counters.
	 */
	private Hashtable prevLockHash = new Hashtable();
	private Hashtable prevValueHT_WRAP = new Hashtable();
	private Hashtable prevValueHT = new Hashtable();
	
	public static void main(String[] args) 
	{
		// A single pass has no saved counters, so it can only emit the default -5 rows.
		MongoLockTest test_obj = new MongoLockTest(args);
		test_obj.computeMeasures(new Hashtable()) ;
	}

	public MongoLockTest(String[] args)
	{
		super(args);
		// Four values per row: acquire-count delta, wait-count delta, acquire-time delta and
		// average wait.
		setMeasureCount(4);
	}
	
	/**Required method
	 * This method is used to get the Lock status of MongoDB.
	 * 	@param param Hashtable
 */
	public void computeMeasures(Hashtable param)
	{	
		String METHOD_NAME = methodNameTemplate("computeMeasures");
		 
		Hashtable metricHash = new Hashtable();
		Hashtable infoList 	= null;
		try 
		{
			// getData reads what collectMetrics gathered, so this order is needed.
			collectMetrics();  // collect all metrics in metricMash object.
			metricHash = getData();
			if ( metricHash == null ) 
			{
				printOut(METHOD_NAME+"After call getData() method ::: metricHash.size : 0 metricHash : " + metricHash);
				return;
			} 
			else 
			{
				printOut(METHOD_NAME+"After call getData() method ::: metricHash.size : " + metricHash.size() + " metricHash : " + metricHash);
			}
			
			// Nested as host key, then port key, then the per-port table holding "version",
			// "storageEngine" and "locks".
			Hashtable serverStatusHT = (Hashtable)(metricHash.get("serverStatus"));
			if(serverStatusHT == null || serverStatusHT.size() == 0){
				return;
			}
			
			//get host IP details wise..
			Set<String> ipKeySet = serverStatusHT.keySet();
			for (String ipKey : ipKeySet) {
				Hashtable hostHT = (Hashtable)serverStatusHT.get(ipKey);
				//get port no based details..
				Set<String> mapKeySet = hostHT.keySet();
				for (String mapKey : mapKeySet) {
				
					Hashtable tempHash = (Hashtable) hostHT.get(mapKey);
					// Looked up by port key alone, so ports on different hosts with the same key
					// share one saved entry.
					if(!(prevValueHT_WRAP.isEmpty()) && prevValueHT_WRAP.containsKey(mapKey))
					{
						prevValueHT =(Hashtable) prevValueHT_WRAP.get(mapKey);
						prevLockHash =(Hashtable)prevValueHT.get("prevLockHash");
					}	
					else
					{
						prevValueHT = new Hashtable();
						prevLockHash = new Hashtable();
					}
					if(isFirstTime)
					{
						// This return ends the whole call, so the ports not yet visited produce no
						// rows this time.
						if(!tempHash.containsKey("version"))
						{
							isFirstTime = true;
							return;
						}
						String version=(String)tempHash.get("version");
						engineType =(String)tempHash.get("storageEngine"); 
						if (version != null && version.length() > 0) 
						{
							// Drops the last dotted part, e.g. "3.6.8" becomes "3.6" and parses to
							// 3.6.
							String str = version.substring(0, version.lastIndexOf("."));
							try 
							{
								versionNumber = Double.parseDouble(str);
							} 
							catch (Exception exception) 
							{
								isFirstTime = true;
								return;
							}
						}
					}
					
					if(versionNumber >= 3.2)
					{
						if(engineType != null && !(engineType.equalsIgnoreCase("MMAPv1")))
						{
							isMMAPEngineType=false;
						}
					}
				
					Hashtable locksInfoList	= (Hashtable)tempHash.get("locks");
					// A port without lock data emits nothing, and its earlier saved counters stay
					// as they were.
					if (locksInfoList == null || locksInfoList.size() <= 0) {
						continue;
					}
		
					String lockType	 	= "";
					String lockTypeMode	 	= "";
					String lockValueResouceType = "";
					String key 			= "";
					String value		= "";
					double valueDouble 		= -5.0;
	
					String keys 		= "acquireCount";
					String keys1 		= "acquireWaitCount";
					String keys2 		= "timeAcquiringMicros";
	
					//get metric name by accessing individual tokens
					StringTokenizer metricTokenizer 	= null;
					
					// A fresh zeroed table for each port, built after the engine check so the
					// resource set matches it.
					infoList = getInfoList(); 
					
					for (Enumeration lockKeysList = locksInfoList.keys(); lockKeysList.hasMoreElements();) {
						key = (String) lockKeysList.nextElement();
						
						// A key such as "acquireCount:W:Global" splits into the counter name
						// "acquireCount", the letter "W" and the resource "Global", which become
						// the lookup key "EXCLUSIVE LOCK:Global".
						metricTokenizer = new StringTokenizer(key,":");
						while (metricTokenizer.hasMoreTokens()) {
							String lockValueType = metricTokenizer.nextToken();
							lockType = metricTokenizer.nextToken();
							lockValueResouceType = metricTokenizer.nextToken();
							lockTypeMode = getMode(lockType);
							
							// The continue goes on to the next token group of the same key, so a
							// key with an unmapped letter updates nothing.
							if (lockTypeMode == null || lockTypeMode.length() == 0) {
								//consider other modes required
								continue;
							}
			
							String lockKey  	 = lockTypeMode + ":" + lockValueResouceType;
							value 	 = (String) locksInfoList.get(key);
							// Reset for each key so a failed parse stores -5 rather than the
							// previous key's value.
							valueDouble = -5.0;
							try {
								valueDouble = Double.parseDouble(value);
							}
							catch(Exception exception)
							{
								printOutStackTrace(METHOD_NAME+" MongoLockTest Exception while get double value. ",exception);
							}
							
							// Resources outside getInfoList's list are ignored.
							if (infoList != null && infoList.size() > 0 && infoList.containsKey(lockKey)) 
							{
								ArrayList list = (ArrayList) infoList.get(lockKey);
								 if(lockValueType.equalsIgnoreCase(keys)) 
								{ // handle keys
									list.set(0,new Double(valueDouble));
								} 
								else if (lockValueType.equalsIgnoreCase(keys1)) 
								{ // handle keys1
									list.set(1,new Double(valueDouble));
								} 
								else if (lockValueType.equalsIgnoreCase(keys2)) 
								{ // handle keys2
									if(valueDouble > 0.0) {
										// Turns microseconds into seconds, e.g. 2,500,000 becomes
										// 2.5; the -5 marker is left as it is.
										valueDouble = valueDouble/1000000;
									}
									list.set(2,new Double(valueDouble));
								}
								infoList.put(lockKey,list);
							}
						} // end of while loop
					} // end of for loop.		
		
					printOut(METHOD_NAME+" measureHash :"+infoList+" targetHost :"+targetHost+" reportingName :"+reportingName+" portNo :"+portNo);
					ArrayList newList 	= null;
					
					if(infoList!=null && infoList.size()>0){
					Enumeration infoKeyEnum = infoList.keys();
					
					// Deltas need counters saved by an earlier call for this port key.
					if (prevLockHash != null && prevLockHash.size()> 0) {
						while(infoKeyEnum.hasMoreElements()){
							String infoKey=(String)infoKeyEnum.nextElement();
							ArrayList newlist_Temp = (ArrayList) infoList.get(infoKey);
							ArrayList oldlist_Temp = (ArrayList)prevLockHash.get(infoKey);
								// A key that was not in the saved table gives no row on this call.
								if (oldlist_Temp == null || oldlist_Temp.size() == 0) {
									continue;
								}
								//Storing the current value in double type
								double curr_acquireCount = ((Double) newlist_Temp.get(0)).doubleValue();
								double curr_waitCount = ((Double) newlist_Temp.get(1)).doubleValue();
								double curr_timeMicros = ((Double) newlist_Temp.get(2)).doubleValue();				
								//Storing the previous value in double type
								double prev_acquireCount = ((Double) oldlist_Temp.get(0)).doubleValue();
								double prev_waitCount = ((Double) oldlist_Temp.get(1)).doubleValue();
								double prev_timeMicros = ((Double) oldlist_Temp.get(2)).doubleValue();							
								//Storing the difference current and previous values  
								double newAcquireCount = 0.0;
								double newWaitCount = 0.0;
								double newTimeMicros = 0.0;
								double newAvgWaitTime = 0.0 ;
								// E.g. acquire 100 then 150 gives 50, and wait 2 then 6 gives 4; a
								// drop or a -5 previous value gives -5.
								newAcquireCount = getDiff(curr_acquireCount, prev_acquireCount);
								newWaitCount = getDiff(curr_waitCount, prev_waitCount);
								newTimeMicros = getDiff(curr_timeMicros, prev_timeMicros);
								// The time delta is already in seconds, so with a time delta of
								// 2.0 and a wait delta of 4 the average is 0.5 seconds per wait;
								// with no time delta it stays 0.0.
								if(newTimeMicros > 0.0)
	                            {
	                                 newAvgWaitTime = ( newTimeMicros / newWaitCount );
	                            }
								newList = new ArrayList();
								newList.add(new Double(newAcquireCount));
								newList.add(new Double(newWaitCount));
								newList.add(new Double(newTimeMicros));
								newList.add(new Double(newAvgWaitTime));
								printOut(METHOD_NAME+"DESCRIPTOR :none , lockMeasureList :: "+newList);
								// One row is added for each mode:resource key that has a saved
								// triple.
								addNewMeasure(newList);
							}										
						}	//if							
					else {
						// One placeholder row for the whole port, sized to the four measures.
						ArrayList defMeasList = new ArrayList();
						for (int i = 0; i < 4; i++) {
						defMeasList.add(new Double(-5));
						}	
                        printOut(METHOD_NAME+"DESCRIPTOR : none, defMeasList :: "+defMeasList);
						addNewMeasure(defMeasList);
					}
					// The clone shares its lists with infoList, which does no harm because the
					// next port gets a new table from getInfoList.
					prevLockHash = (Hashtable) infoList.clone();
					// Each port key holds its own prevValueHT object, so a later port's write
					// does not replace this entry.
					prevValueHT.put("prevLockHash",prevLockHash);
					prevValueHT_WRAP.put(mapKey,prevValueHT);
					}	
				}
			}		
			// Reached only when every host and port was handled without an early return or
			// exception.
			isFirstTime = false;
		}
		catch(Exception e) 
		{
			// An exception ends the call, leaving isFirstTime and any ports not yet reached
			// unchanged.
			printOutStackTrace(METHOD_NAME+" MongoLockTest Exception while getting Lock measures. ",e);
		}	
	}
	/**
	 * This method is to get mode based on locktype
	 * @param lockType actual lockType
	 * @return mode
	 */
	private String getMode(String lockType)
	{	
		// Any letter other than R, W, r or w yields the empty string, which the caller skips.
		String mode = "";
		if(lockType.equals("R"))
		{
			mode = "SHARED LOCK";
		}
		else if(lockType.equals("W"))
		{
			mode = "EXCLUSIVE LOCK";
		}
		else if(lockType.equals("r"))
		{
			mode = "INTENT SHARED LOCK";
		}
		else if(lockType.equals("w"))
		{
			mode = "INTENT EXCLUSIVE LOCK";
		}
		return mode;
	}	
	/**
	 * This method builds the table of lock mode and resource keys, each with zeroed counters
	 * @return infoList
	 */
	private Hashtable getInfoList()
	{
		// Builds 4 modes times 6 resources (24 keys), or 5 resources (20 keys) without
		// MMAPV1Journal; each value is [0.0, 0.0, 0.0] for acquire count, wait count and time.
		Hashtable infoList 	= new Hashtable();
		ArrayList lockList = new ArrayList();
		ArrayList resourceList = new ArrayList();
		lockList.add("SHARED LOCK");
		lockList.add("EXCLUSIVE LOCK");
		lockList.add("INTENT SHARED LOCK");
		lockList.add("INTENT EXCLUSIVE LOCK");		
		
		resourceList.add("Global"); 
		resourceList.add("Database"); 
		resourceList.add("Collection");
		resourceList.add("Metadata");
		if(isMMAPEngineType){
			resourceList.add("MMAPV1Journal");//only present for the MMAPv1 storage engine
		}
		resourceList.add("oplog"); 
		
		for(int j=0; j<lockList.size(); j++){
			String lockTemp = (String) lockList.get(j);
		
			for(int i=0; i<resourceList.size(); i++){
				String resourceTemp = (String) resourceList.get(i);
				String key =  lockTemp +":"+ resourceTemp;
			
				ArrayList testList = new ArrayList();
				testList.add(new Double(0.0));
				testList.add(new Double(0.0));
				testList.add(new Double(0.0));
				infoList.put(key, testList);
			}
		}
		return infoList;
	}
	/**
	 * this method returns the double value  	
	 * @param value
	 * @return valueDouble
	 */
	private double getDoubleValue(String value)
	{
		String METHOD_NAME = methodNameTemplate("getDoubleValue");
		// Returns -5.0 when the text is null or does not parse.
		double valueDouble = -5.0;
		try {
				valueDouble = Double.parseDouble(value);		
		}
		catch(Exception e) 
		{
			printOutStackTrace(METHOD_NAME+" MongoLockTest Exception while get double value. ",e);
		}	
		return valueDouble;
	}
	/**
	 * this method returns the difference value between two inputParams return value is double type
	 * @param newValue and oldValue
	 * @return diff
	 */
	private double getDiff(double newValue, double oldValue)
	{
		methodNameTemplate("getDiff");
		double diff 		= -5.0;		
		// Returns newValue minus oldValue only when oldValue is non-negative and not exceeded by
		// the new value: (150, 100) gives 50, while (80, 100) or (10, -5) gives -5.
		if (oldValue >= 0 && newValue >= oldValue) 
		{
			double temp = newValue - oldValue;                        		  
			diff = temp;
		}
		return diff;
	}
}
