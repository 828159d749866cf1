/*
 * Turns the cumulative index counters of each server status entry into per-interval measures. Each
 * cycle collects and fetches data and reads the server version once. It stops when that version is
 * 3.0 or higher. Otherwise it diffs the five-entry indexCounters list against the list stored for
 * the same node in prevIndexCounterHash. A node's first sample only stores a baseline and reports
 * five -5 values.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Reports five index counter measures per cycle. The first four (accesses, hits, misses, resets)
 * are per-interval rates taken against the previous sample, and the fifth (missRatio) is passed
 * through as read.
 */
public class MongoIndexTest extends MongoDBBase{
	
	/**
	 * Scratch reference that each node's pass overwrites with that node's baseline and then its
	 * current list; baselines are read only from prevIndexCounterHash.
	 */
	private ArrayList previndexCouterList = new ArrayList();
	/**
	 * Baselines kept per node, keyed by the server status entry that reported them.
	 */
	private Hashtable prevIndexCounterHash = new Hashtable();
	private boolean isFirstTime = true;
	private double versionNumber = 1.0;
	private int msgLogCounter = 0;


	public MongoIndexTest(String args[]) {
		super(args);
		setMeasureCount(measureCount);
	}

	public void computeMeasures(Hashtable metricHash) {
		String methodName = methodNameTemplate("computeMeasures");
		
		double indexCounter_4 = 0.0;
		
		ArrayList measureList  = null;
		
		try{				
			collectMetrics();
			Hashtable tgtInfoWrap = getData();
			if ( tgtInfoWrap != null ) {
				printOut(methodName + "After call getData() method ::: metricHash.size : " + tgtInfoWrap.size() 
				      		+ " metricHash : " + tgtInfoWrap);
			}else{
				printOut(methodName + "After call getData() method ::: metricHash.size : " + "0" + " metricHash : " + tgtInfoWrap);
				return;
			}
					
			Hashtable srvStatusWrap = (Hashtable) tgtInfoWrap.get("serverStatus");
			if ( srvStatusWrap == null || srvStatusWrap.size() == 0) {
				return;
			}
			
			for (Iterator mainIter = srvStatusWrap.keySet().iterator(); mainIter.hasNext();) {
				String mainKey = (String) mainIter.next();
				Hashtable mainValue =  (Hashtable) srvStatusWrap.get(mainKey);
			
				for (Iterator subIter = mainValue.keySet().iterator(); subIter.hasNext();) {
					String subKey = (String) subIter.next();
					Hashtable subValue =  (Hashtable) mainValue.get(subKey);
					
					
					if (isFirstTime) {
						if (subValue.containsKey("version")) {
							String majorVersionNo = "";
							String versionNo = (String) subValue.get("version");
							if (versionNo != null && versionNo.length() > 0) {
								// Keeps everything before the last dot, so "2.6.12" gives "2.6"
								// and then 2.6; a version with no dot makes substring(0, -1)
								// throw, and the outer catch prints it.
								majorVersionNo = versionNo.substring(0, versionNo.lastIndexOf("."));
								try {
									versionNumber = Double.parseDouble(majorVersionNo);
								} catch (Exception e) {
									isFirstTime = true;
									return;
								}
							}
						}else{
							isFirstTime = true;
							return;
						}
						isFirstTime = false;
					}
					
					// The version is read only once, so once 3.0 or above is seen this return ends
					// every later cycle before any node is processed.
					if(versionNumber >= 3.0)
					{
						// With the counter at 0 the notice is logged, reset and bumped to 1; calls
						// at 1, 2 and 3 stay silent; at 4 it logs again, so the notice appears
						// once every four skipped cycles.
						if(msgLogCounter > 3 || msgLogCounter == 0)
						{
						  logToErrorFile("INFO :", entity+" support below Mongo Database version 3.0 only ", "targetHost:"+targetHost+" reportingName :"+reportingName);	
						  msgLogCounter = 0;
						}
						msgLogCounter++;
						return;
					}

					ArrayList indexCouterList = (ArrayList) subValue.get("indexCounters");
					printOut(methodName + ",indexCouterList:"+indexCouterList);
					// Only a list of exactly five entries is used. Any other shape emits nothing
					// and leaves the baseline unchanged. The list is in the hash order of the
					// parsed reply: hits, missRatio, misses, resets, accesses.
					if(indexCouterList != null && indexCouterList.size() == 5)
					{
						// Baselines are keyed by the outer and inner keys joined with a slash, so
						// each node is diffed only against its own earlier list.
						previndexCouterList = (ArrayList) prevIndexCounterHash.get(mainKey + "/" + subKey);
						// The miss ratio is reported as read, not diffed.
						indexCounter_4 = getDoubleValue((String) indexCouterList.get(1));
						if(previndexCouterList != null && previndexCouterList.size() > 0)
						{
							// Output order is accesses, hits, misses, resets, which reads list
							// positions 4, 0, 2, 3.
							double indexCounter_0 = getDoubleValue((String) indexCouterList.get(4));
							double indexCounter_1 = getDoubleValue((String) indexCouterList.get(0));
							double indexCounter_2 = getDoubleValue((String) indexCouterList.get(2));
							double indexCounter_3 = getDoubleValue((String) indexCouterList.get(3));
							
							double prevIndexCounter_0 = getDoubleValue((String) previndexCouterList.get(4));
							double prevIndexCounter_1 = getDoubleValue((String) previndexCouterList.get(0));
							double prevIndexCounter_2 = getDoubleValue((String) previndexCouterList.get(2));
							double prevIndexCounter_3 = getDoubleValue((String) previndexCouterList.get(3));
							
							indexCounter_0 = getDiff(indexCounter_0, prevIndexCounter_0);
							indexCounter_1 = getDiff(indexCounter_1, prevIndexCounter_1);
							indexCounter_2 = getDiff(indexCounter_2, prevIndexCounter_2);
							indexCounter_3 = getDiff(indexCounter_3, prevIndexCounter_3);
							
							measureList = new ArrayList();
							
							measureList.add(new Double(indexCounter_0));
							measureList.add(new Double(indexCounter_1));
							measureList.add(new Double(indexCounter_2));
							measureList.add(new Double(indexCounter_3));
							measureList.add(new Double(indexCounter_4));
							
							printOut("MongoIndexTest reportingName::"+reportingName+"  measureList::"+measureList);	
							addNewMeasure(measureList);  
						}else{
							// There is no baseline for this node yet, so all five measures, the
							// miss ratio included, are -5 for this one cycle.
							measureList = new ArrayList();
							measureList.add(new Double(-5));
							measureList.add(new Double(-5));
							measureList.add(new Double(-5));
							measureList.add(new Double(-5));
							measureList.add(new Double(-5));
							
							printOut("MongoIndexTest reportingName::"+reportingName+", measureList is null or -5::"+measureList);	
							addNewMeasure(measureList); 
						}
						previndexCouterList = indexCouterList;
						// On both paths the current list becomes the next cycle's baseline.
						prevIndexCounterHash.put(mainKey + "/" + subKey, indexCouterList);
					}			
				}	
			}			

		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private double getDoubleValue(String str){
		// -5 is returned for null or non-numeric text, and getDiff treats any negative input as
		// unavailable.
		double dv = -5.0;
		try {
			dv =  Double.parseDouble(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dv;
	}

	/**
	 * Example: 1500 now, 1200 before and timeSinceLastTest 60 gives (1500 - 1200) / 60 = 5. A drop
	 * from 1200 to 100 goes negative and becomes -5. A negative input yields -5 without dividing,
	 * and a timeSinceLastTest of 0 or less returns the raw difference.
	 */
	public double getDiff(double currVal, double prevVal){
		double counterValue = -5;
		if (currVal >= 0 && prevVal >= 0 ) {
			counterValue = currVal - prevVal;
			if (timeSinceLastTest > 0)
				counterValue = counterValue / timeSinceLastTest;
			if (counterValue < 0 )
				counterValue = -5;
		}
		return counterValue;
	}
	
	public static void main(String argv[]) {
		MongoIndexTest mdb = new MongoIndexTest(argv);		
		Hashtable ht = new Hashtable();
		mdb.computeMeasures(ht);	
	}
}
