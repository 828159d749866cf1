/*
 * Reports per-node cache eviction and write-back deltas between successive runs, using
 * serverStatus data from collectMetrics and getData. State persists across computeMeasures calls.
 * The version check repeats until one call finishes its node loop. prevValueHT_WRAP keeps each
 * node's last four cache values under the node name. Each node with a cache list adds one
 * six-value row, and its first sample has -5.0 in every slot.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

/**
 * Flow:
 * 1) collectMetrics(): Get serverStatus details from DB Connectivity.
 * 2) getData(): Returns the Server status details from the collected metric list.
 * 3) Parse the element for each descriptor, add them into an arraylist and call method addNewMeasure().
 */
public class MongoIOTest extends MongoDBBase {

	/**
	 * Stays true until a computeMeasures call finishes its node loop, so any early return makes
	 * the next call read the version again.
	 */
	private boolean isFirstTime=true;
	private String engineType="";
	private double versionNumber=1.0d;
	private double pageSize=0.0d;
	/**
	 * Counts runs skipped for a version below 4.0, so the INFO message is logged on the first
	 * skipped run and then on every fourth.
	 */
	private int msgLogCounter=0;

	private ArrayList prevMetricsList = new ArrayList();

	private Hashtable prevValueHT_WRAP = new Hashtable();
	/**
	 * A new prevValueHT instance is created for each node when it is stored, so every node keeps
	 * its own map; each node's previous list is set just before it is stored.
	 */
	private Hashtable prevValueHT = new Hashtable();

	
	public static void main(String[] args)
	{
		MongoIOTest obj = new MongoIOTest(args);
		Hashtable metricHash=new Hashtable();
		obj.computeMeasures(metricHash);
	}

	public MongoIOTest(String argArray[])
	{
		super(argArray);
		this.setMeasureCount(6);
	}
	
	public void computeMeasures(Hashtable metricHash)
	{
		String strCN = this.methodNameTemplate("computeMeasures");

		try {
			/**
			* call and setup the metricHash
			*/
			
			collectMetrics();
			metricHash = getData();

			if (metricHash == null) {
			
				printOut(strCN + "After call getData() method ::: metricHash.size : 0" + " metricHash : null");
			}
			else
			{
				printOut(strCN + "After call getData() method ::: metricHash.size : " + metricHash.size() + " metricHash : " + metricHash);
			
				Hashtable srvStsHash = (Hashtable)metricHash.get("serverStatus");
				if(srvStsHash == null || srvStsHash.size()==0)
					return ;

				Set<String> cluNdNms =  srvStsHash.keySet() ;
				for(String clunddNm : cluNdNms)
				{
					Hashtable NodesHash = (Hashtable) srvStsHash.get(clunddNm);
					Set<String> cluNodes = NodesHash.keySet();
					for (String cluNds : cluNodes) {
						Hashtable clustHash = (Hashtable) NodesHash.get(cluNds);
						
						// Loads this node's previous values, and a node not yet stored starts with
						// an empty list. While the table is empty, the field keeps its current
						// value, which is the initial empty list until the first node is stored.
						if ( ! prevValueHT_WRAP.isEmpty()) {
							if (prevValueHT_WRAP.containsKey(cluNds)) {
								prevValueHT = (Hashtable) prevValueHT_WRAP.get(cluNds);
								prevMetricsList = (ArrayList) prevValueHT.get("prevMetricsList");
							} else {
								prevMetricsList = new ArrayList();
							}
						}

						if (isFirstTime) {
							if(! clustHash.containsKey("version")){
								isFirstTime = true;
								return ;
							}
							String verStr = (String) clustHash.get("version");
							engineType = (String) clustHash.get("storageEngine");
							if(verStr !=null && verStr.length()>0) {
								// Keeps the text before the last dot, so "4.2.8" parses as 4.2. A
								// version with no dot throws from substring, and the outer handler
								// catches it.
								String eigthVerStr = verStr.substring(0, verStr.lastIndexOf("."));
								try{
									versionNumber = Double.parseDouble(eigthVerStr);	
								}catch(Exception e){
									// A parse failure ends this call and keeps isFirstTime true,
									// so the next call retries the version.
									isFirstTime = true;	
									return ;	
								}
							}					
						}

						/* Metrics Supported for MongoDB Version from 4.0 onwards */
						if(versionNumber < 4.0d) {
							// With the counter at 0, the message logs and the count becomes 1.
							// Runs at 1, 2 and 3 stay quiet, and at 4 the message logs and the
							// counter resets, so logs fall on skipped runs 1, 5, 9 and so on.
							if(msgLogCounter > 3 || msgLogCounter == 0) {
								logToErrorFile("INFO :",entity+" support from Mongo Database version 4.0 onwards ", "targetHost:"+targetHost +" reportingName :" + reportingName);
								msgLogCounter = 0;
							}
							msgLogCounter++;
							// This return ends the whole call, so no node gets a row while the
							// version is below 4.0.
							return ;
						}


						ArrayList cacheArr = (ArrayList) clustHash.get("cache");
						if(cacheArr !=null && cacheArr.size()>0) {
							double cpuPer = 0.0d;
							double dskPer = 0.0d;
							double mmPer = 0.0d;
							double ncPer = 0.0d;
							// Entries 8 to 11 must all exist; a shorter list throws, and the outer
							// catch ends the call. Entries 9 and 11 are divided by 1,000,000
							// before they are stored or compared.
							double dirtyPerCache_8 = this.getDoubleValue(String.valueOf(cacheArr.get(8)));
							double dirtyPerCache_9 = this.getDoubleValue(String.valueOf(cacheArr.get(9)));
							double dirtyPerCache_10 = this.getDoubleValue(String.valueOf(cacheArr.get(10)));
							double dirtyPerCache_11 = this.getDoubleValue(String.valueOf(cacheArr.get(11)));
							dirtyPerCache_9 = dirtyPerCache_9 / 1000000.0d;
							dirtyPerCache_11 = dirtyPerCache_11 / 1000000.0d;

							ArrayList currentArrayList = new ArrayList();
							currentArrayList.add(new Double(dirtyPerCache_8));
							currentArrayList.add(new Double(dirtyPerCache_9));
							currentArrayList.add(new Double(dirtyPerCache_10));
							currentArrayList.add(new Double(dirtyPerCache_11));

							if(currentArrayList!=null && currentArrayList.size()>0){
								if(prevMetricsList != null && prevMetricsList.size()>0){

									double dirtyCacheEvict_8 = -5.0;
									double dirtyCacheEvict_9 = -5.0;
									double dirtyCacheEvict_8_9 = -5.0;

									double dirtyCacheWriteBack_10 = -5.0;
									double dirtyCacheWriteBack_11 = -5.0;
									double dirtyCacheWriteBack_10_11 = -5.0;

									double prev_dirtyPerCache_8 = 0.0d;
									double prev_dirtyPerCache_9 = 0.0d;
									double prev_dirtyPerCache_10 = 0.0d;
									double prev_dirtyPerCache_11 = 0.0d;

									// For example, previous values 100, 2.0, 50, 1.0 and current
									// values 150, 3.5, 70, 1.4 give evictions of 50 and 1.5 with
									// ratio 0.03, and write-backs of 20 and 0.4 with ratio 0.02.
									prev_dirtyPerCache_8 = getDoubleVal((Double) prevMetricsList.get(0));
									prev_dirtyPerCache_9 = getDoubleVal((Double) prevMetricsList.get(1));
									prev_dirtyPerCache_10 = getDoubleVal((Double) prevMetricsList.get(2));
									prev_dirtyPerCache_11 = getDoubleVal((Double) prevMetricsList.get(3));

									dirtyCacheEvict_8 = this.getDiff(dirtyPerCache_8, prev_dirtyPerCache_8);
									dirtyCacheWriteBack_10 = this.getDiff(dirtyPerCache_10, prev_dirtyPerCache_10);
									

									dirtyCacheEvict_9 = this.getDiff(dirtyPerCache_9, prev_dirtyPerCache_9);
									dirtyCacheWriteBack_11 = this.getDiff(dirtyPerCache_11, prev_dirtyPerCache_11);

									// Ratios are computed only for a positive base delta;
									// otherwise they stay -5.0, which also avoids dividing by
									// zero.
									if(dirtyCacheEvict_8>0)
										dirtyCacheEvict_8_9 = dirtyCacheEvict_9/dirtyCacheEvict_8;
									if(dirtyCacheWriteBack_10>0)
										dirtyCacheWriteBack_10_11 = dirtyCacheWriteBack_11/dirtyCacheWriteBack_10;

									/* Calculates the Delta value for each descriptor and 
									* add them into an arraylist.
									*/
									ArrayList measureList = new ArrayList();
									measureList.add(new Double(dirtyCacheEvict_8));
									measureList.add(new Double(dirtyCacheEvict_9));
									measureList.add(new Double(dirtyCacheEvict_8_9));

									measureList.add(new Double(dirtyCacheWriteBack_10));
									measureList.add(new Double(dirtyCacheWriteBack_11));
									measureList.add(new Double(dirtyCacheWriteBack_10_11));

									/* 
									* Calls addNewMeasures() method of base class and require args. 
									*/

									printOut(strCN + "DESCRIPTOR : none , measureList :: " + measureList);
									addNewMeasure(measureList);
								}
								else {
									ArrayList measureList = new ArrayList();
									// A node's first sample has no baseline, so all measureCount
									// (6) slots are -5.0.
									for(int i=0; i < measureCount; i++)
										measureList.add(new Double(-5.0));
									printOut(strCN + "DESCRIPTOR : none , measureList :: " + measureList);
									addNewMeasure(measureList);
								}

								// The current values become this node's baseline for the next run.
								prevMetricsList = currentArrayList;

								prevValueHT = new Hashtable();
								prevValueHT.put("prevMetricsList", prevMetricsList);
								prevValueHT_WRAP.put(cluNds, prevValueHT);
							}
						}
					}
				}
				// Reached only when no early return happened. Later calls then reuse versionNumber
				// without checking it again.
				isFirstTime = false;
			}
		}			
		catch(Exception e)
		{
			printOutStackTrace(strCN + " MongoIOTest Exception while getting I/O measures. ", e);
		}						
	}


/**
 * Divides non-negative byte counts by 1048576 to give mebibytes; negative input gives 0.
 */
private double convertBytesToMB(double val){
		double retValue=0.0d;
		try{
			retValue=0.0d;
				if(val>=0)
					retValue=val / 1048576.0d;
	
		}catch(Exception e){}
		return retValue;
	}
	/**
	 * Returns -5.0 when the text does not parse as a number.
	 */
	private double getDoubleValue(String strObj){
	String strCN = this.methodNameTemplate("getDoubleValue");
		double retValue= -5.0;
	
		try{
			retValue = Double.parseDouble(strObj);
		}catch(Exception e){
			printOutStackTrace(strCN + " MongoIOTest Exception while get double value. ", e);
		}
		return retValue;
	}
	/**
	 * Returns the increase from priCnt to cnt. It returns -5.0 when the previous value is negative
	 * or the counter went down; for example, 150 after 100 gives 50, and 90 after 100 gives -5.0.
	 */
	public double getDiff(double cnt,double priCnt){
		double retVal= -5.0;
		if(priCnt>=0 && cnt>=priCnt){
			retVal=cnt - priCnt;
		}
		
		return retVal;
	}	

	/**
	 * Divides by the inherited timeSinceLastTest. A negative value or a non-positive interval
	 * gives 0.
	 */
	public double perSecCalc(double val){
		double retVal = 0.0d;
		try{
			retVal = 0.0d;
			if(val>=0 && timeSinceLastTest>0){
				retVal = val / timeSinceLastTest;
			}
		}
		catch(Exception e){}
		return retVal;
	}

	/**
	 * Unboxes a stored value, treating null as 0.
	 */
	public double getDoubleVal(Double dVal){
		double retVal = 0.0d;
		try{
			retVal = 0.0d;
			if(dVal !=null){
				retVal = dVal.doubleValue();
			}
		}
		catch(Exception e){}
		return retVal;
	}
}
