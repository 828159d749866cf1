/*
 * Turns per-host network counters from a MongoDB serverStatus sample into per-interval throughput
 * measures. computeMeasures has the base class collect data, then walks the serverStatus table by
 * host and reporting name. It compares each name's network list with the list kept from the
 * previous call, and getDiff scales each difference by timeSinceLastTest. Previous lists persist
 * between calls in prevValueHT_WRAP, so a name's first sample reports -5.0 placeholders and later
 * calls report rates. The server version is read on the first call and decides whether write and
 * read counters are also compared.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class MongoThroughputTest extends MongoDBBase {

	/**
	 * Stays true until a version has been handled; each early return taken while reading the
	 * version leaves it true, so the next call tries again.
	 */
	private boolean isFirstTime = true;
	/**
	 * Major.minor part of the server version as a number, e.g. "4.4.6" gives 4.4.
	 */
	private double versionNumber = 1;
	/**
	 * Set once versionNumber reaches 4.4; only then are entries 3 and 4 of the network list read
	 * and compared.
	 */
	boolean isVersion4p4 = false;
	
    private ArrayList prevNetworkList = new ArrayList();
	
	/**
	 * Maps each reporting name to its own holder table, whose "prevNetworkList" entry is that
	 * name's list from the previous call; prevValueHT and prevNetworkList are reloaded from here
	 * for each name.
	 */
	private Hashtable prevValueHT_WRAP = new Hashtable();
	private Hashtable prevValueHT = new Hashtable();;
 	
	public static void main(String[] args) 
	{
		(new MongoThroughputTest(args)).computeMeasures(new Hashtable());
        
    }

	public MongoThroughputTest(String[] args){
        super(args);
        // Uses whatever measureCount the base class holds; the later measureCount > 3 checks
        // decide between three and five values per measure.
        setMeasureCount(measureCount);
    }
    
	public void computeMeasures(Hashtable args)
	{
		String tn = methodNameTemplate("computeMeasures");
		
		try{
			collectMetrics();	
			
			Hashtable metricHash = this.getData();
			if(metricHash == null)
			{
				printOut(tn + "After call getData() method ::: metricHash.size : " + 0 + " metricHash : " + metricHash);
				return;
			}
			printOut(tn + "After call getData() method ::: metricHash.size : " + metricHash.size() + " metricHash : " + metricHash);
			
			// The data is read as serverStatus, then host, then reporting name, then a values
			// table with "version" and "network" entries.
			Hashtable serverStatusHash  = (Hashtable)metricHash.get("serverStatus");
			
			if(serverStatusHash == null || serverStatusHash.size() == 0) return;
			
			Set keySets = serverStatusHash.keySet();
			Iterator keySetsItr = keySets.iterator();
			
			while(keySetsItr.hasNext())
			{
				String hostName = (String)keySetsItr.next();
				Hashtable hostLvlHT = (Hashtable) serverStatusHash.get(hostName);
				Set reptNameSets = hostLvlHT.keySet();
				Iterator reptNameItr = reptNameSets.iterator();
								
				while(reptNameItr.hasNext())
				{
					String reportingNameKey = (String)reptNameItr.next();
					Hashtable valuesHT = (Hashtable)hostLvlHT.get(reportingNameKey);
				

					// Restores this reporting name's previous sample; a name seen for the first
					// time starts with an empty list and a holder of its own.
					if(prevValueHT_WRAP.isEmpty() == false && prevValueHT_WRAP.containsKey(reportingNameKey)){
						prevValueHT = (Hashtable)prevValueHT_WRAP.get(reportingNameKey);
						prevNetworkList = (ArrayList)prevValueHT.get("prevNetworkList");
					}else{
						prevValueHT = new Hashtable();
						prevNetworkList = new ArrayList();
					}
					// The version comes from whichever reporting name is visited first; a missing
					// version ends the whole call, skipping hosts not yet visited.
					if(isFirstTime == true){
						if(valuesHT.containsKey("version") == false){
							isFirstTime = true;
							return;
						}
						String version = (String) valuesHT.get("version");
						if (version != null && version.length() > 0) {
							// Everything before the last dot is kept, so "4.4.6" becomes "4.4"; a
							// parse failure ends the call and the version is retried next time.
							String majorVersion = version.substring(0, version.lastIndexOf("."));
							try {
								versionNumber = Double.parseDouble(majorVersion);
							} catch (Exception e) {
								isFirstTime = true;
								return;
							}
						}
						// A null or empty version also ends first-time handling, leaving
						// versionNumber at 1, so the 4.4 counters are skipped.
						isFirstTime = false ;	
						if (versionNumber >= 4.4) {
							isVersion4p4 = true;						
						}
					}
					// Entries 0 to 2 are bytes in, bytes out and request count; without a
					// non-empty list no measure is added and the saved baseline is left as it was.
					ArrayList networkList = (ArrayList)valuesHT.get("network");
					if(networkList != null && networkList.size() > 0){				
						if(prevNetworkList != null && prevNetworkList.size() > 0){
							double bytesIn = getDoubleValue(String.valueOf(networkList.get(0)));
							double bytesOut = getDoubleValue(String.valueOf(networkList.get(1)));
							double numReq = getDoubleValue(String.valueOf(networkList.get(2)));
							
							double prev_bytesIn = getDoubleValue(String.valueOf(prevNetworkList.get(0)));
							double prev_bytesOut = getDoubleValue(String.valueOf(prevNetworkList.get(1)));
							double prev_numReq = getDoubleValue(String.valueOf(prevNetworkList.get(2)));
							
						    // Byte counts pass true, so they become megabytes before division by
						    // elapsed time; the request count passes false.
						    double bytesInCountPerSecond = getDiff(bytesIn, prev_bytesIn, true);
		                    double bytesOutCountPerSecond = getDiff(bytesOut, prev_bytesOut, true);
		                    double reqCount = getDiff(numReq, prev_numReq, false);						
	                        double curWrites = 0.0;
	                        double curReads = 0.0;
	                        		                        
	                        double prev_curWrites = 0.0;
	                        double prev_curReads = 0.0;
	                           
	                        // -5.0 marks a value that cannot be computed and stays in place below
	                        // version 4.4.
	                        double insertsPerSecond = -5.0;
	                        double queriesPerSecond = -5.0;
	                        
	                        
	                        if(isVersion4p4)
	                        {
	                        	curWrites = getDoubleValue(String.valueOf(networkList.get(3)));
	                        	curReads = getDoubleValue(String.valueOf(networkList.get(4)));
	                        	
	                        	prev_curWrites = getDoubleValue(String.valueOf(prevNetworkList.get(3)));
	                        	prev_curReads = getDoubleValue(String.valueOf(prevNetworkList.get(4)));
	
	                        	// The difference is divided by elapsed time, or -5.0 if the
	                        	// counter fell.
	                        	insertsPerSecond = getDiff(curWrites, prev_curWrites, false);
	                        	queriesPerSecond = getDiff(curReads, prev_curReads, false);
	                        }							
		                     
		                     // Order is requests, bytes out, bytes in, then inserts and queries
		                     // when more than three measures are configured.
		                     ArrayList dataMetric = new ArrayList();
		                     dataMetric.add(new Double(reqCount));
		                     dataMetric.add(new Double(bytesOutCountPerSecond));
		                     dataMetric.add(new Double(bytesInCountPerSecond));	
		                     if(measureCount > 3){
		                    	dataMetric.add(new Double(insertsPerSecond));
		                    	dataMetric.add(new Double(queriesPerSecond));
	                     	}
		                     printOut(tn + "DESCRIPTOR : " + "none" + " , " + "measureList" + " :: " + dataMetric);
		                     addNewMeasure(dataMetric);
		                }else if((prevNetworkList == null) || (prevNetworkList != null && prevNetworkList.size() == 0)){
		                	ArrayList dataMetric = new ArrayList();
		                     dataMetric.add(new Double(-5.0));
		                     dataMetric.add(new Double(-5.0));
		                     dataMetric.add(new Double(-5.0));
		                     if(measureCount > 3){
		                    	 dataMetric.add(new Double(-5.0));
		                    	 dataMetric.add(new Double(-5.0));
		                      }
		                     printOut(tn + "DESCRIPTOR : " + "none" + " , " + "previous" + " measureList" + " is empty or null :: " + dataMetric);
		                     addNewMeasure(dataMetric);
		                }
		                // The current list becomes this name's baseline for the next call.
		                prevNetworkList = networkList;
						prevValueHT.put("prevNetworkList", prevNetworkList);
						prevValueHT_WRAP.put(reportingNameKey,prevValueHT);
					}
				}
			}
			isFirstTime = false;
			
		}catch(Exception e){
            // Any exception is only logged; baselines keep whatever was saved before it.
            printOutStackTrace(tn + " MongoThroughputTest Exception while getting Network Throughput measures. ", e);
        }		

	}
	
	/**
	 * Non-numeric text, including the "null" that String.valueOf gives for a null entry, yields
	 * -5.0.
	 */
	private double getDoubleValue(String val){
		String tn = methodNameTemplate("getDoubleValue");
		double returnValue = -5.0;
		try{
			returnValue = Double.parseDouble(val);
		}catch(Exception ex){
			printOutStackTrace(tn + " MongoThroughputTest Exception while get double value. ", ex);
		}
		return returnValue;
	}
	
	/**
	 * Both counts must be non-negative, else -5.0. Example: 3145728 now, 1048576 before, flag
	 * true, timeSinceLastTest 2 gives 2097152 / 1048576 / 2 = 1.0. A non-positive elapsed time
	 * leaves the undivided difference, and a negative result becomes -5.0.
	 */
	public double getDiff(double inCount, double outCount, boolean flag) {
		double retUnits = -5.0;
		if (inCount >= 0 && outCount >= 0) {
			retUnits = inCount - outCount;
			if (flag) {
				// convert to MB
				retUnits = retUnits / 1048576;
			}
			if (timeSinceLastTest > 0) {
				retUnits = retUnits / timeSinceLastTest;
			}
			if (retUnits < 0)
				retUnits = -5.0;
		}
		return retUnits;
	}
	
	/**
	 * Plain difference with no time scaling; -5.0 when the earlier count is negative or larger.
	 */
	public double getDiff(double inCount, double outCount) {
		double retUnits = -5.0;

		if (outCount >= 0 && inCount >= outCount) {
			retUnits = inCount - outCount;
		}
		return retUnits;
	}
}
