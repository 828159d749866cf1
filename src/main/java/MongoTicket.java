/*
 * Reports ticket usage from a MongoDB serverStatus sample as eight values per reporting name.
 * computeMeasures collects data and walks the serverStatus table by host and reporting name. While
 * isFirstTime is set, it reads the server version and storage engine. For servers below 3.2 it
 * logs an informational message and stops. For each name whose concurrentTransactions list has
 * exactly six entries, it reports the raw counts plus an out-to-total percentage for writes and
 * for reads; no earlier sample is needed.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class MongoTicket extends MongoDBBase{
	/**
	 * Cleared only after a call walks every reporting name, so during that first full call the
	 * version is re-read for each name and the last one read wins.
	 */
	private boolean isFirstTime = true;
	private String engineType = "";
	private double versionNumber = 1;
	private ArrayList prevTicketList = new ArrayList();
	private Hashtable prevValueHT_WRAP = new Hashtable();
	private Hashtable prevValueHT = new Hashtable();	
	
	public MongoTicket(String[] args){
		super(args);
		// Eight values: four for writes, then four for reads.
		setMeasureCount(8);
	}
	
	public static void main(String[] args) 
	{
		(new MongoTicket(args)).computeMeasures(new Hashtable());        
    }
	
	public void computeMeasures(Hashtable args){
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
			Hashtable serverStatusHash  = (Hashtable)metricHash.get("serverStatus");			
			if(serverStatusHash == null || serverStatusHash.size() == 0) return ;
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

					if(prevValueHT_WRAP.isEmpty() == false && prevValueHT_WRAP.containsKey(reportingNameKey)){
						prevValueHT = (Hashtable)prevValueHT_WRAP.get(reportingNameKey);
						prevTicketList = (ArrayList)prevValueHT.get("prevTicketList");
					}
					
					if(isFirstTime == true){
						// Both version and storageEngine must be present; otherwise the call is
						// logged and abandoned before any measure is added.
						if(valuesHT.containsKey("version") == false || valuesHT.containsKey("storageEngine") == false ){
							isFirstTime = true;
							logToErrorFile("INFO :", entity + " Not able to find StorageEngine " , 
										   "targetHost:" + targetHost + " reportingName :" + reportingName);
							return ;
						}
						String version = (String) valuesHT.get("version");
						engineType = (String) valuesHT.get("storageEngine");
						if(version != null && version.length() > 0){							
							// Everything before the last dot is parsed, e.g. "3.6.8" gives 3.6.
							String majorVersion = version.substring(0,version.lastIndexOf("."));
							try{
								versionNumber = Double.parseDouble(majorVersion);
							}catch(Exception e){	
								isFirstTime = true;
								return ;
							}
						}
					}
					// Checked on every call; a null or empty version leaves versionNumber at 1, so
					// the call returns here and nothing is reported.
					if(versionNumber < 3.2){
						logToErrorFile("INFO :", entity + " support from Mongo Database version 3.2 onwards " , 
									   "targetHost:" + targetHost + " reportingName :" + reportingName);
						return ;
					}
					
					ArrayList concurrentTrans = (ArrayList)valuesHT.get("concurrentTransactions");
					// Entries are read out, read available and read_rate_val, then the same three
					// for writes; a list of any other length adds no measure.
					if(concurrentTrans != null && concurrentTrans.size() == 6){					
						double read_avail = 0.0;
						double read_out = 0.0;
						double read_rate = 0.0;
						  
						double write_avail = 0.0;
						double write_out = 0.0;
						double write_rate = 0.0;
						
						double read_out_val = getDoubleValue(String.valueOf(concurrentTrans.get(0)));
						double read_avail_val = getDoubleValue(String.valueOf(concurrentTrans.get(1)));
						double read_rate_val = getDoubleValue(String.valueOf(concurrentTrans.get(2)));
						
						double write_out_val = getDoubleValue(String.valueOf(concurrentTrans.get(3)));
						double write_avail_val = getDoubleValue(String.valueOf(concurrentTrans.get(4)));
						double write_rate_val = getDoubleValue(String.valueOf(concurrentTrans.get(5)));

						// Percentage of out over the matching rate value, e.g. 16 out of 128 gives
						// 12.5; a zero or negative divisor, including -5.0 from a failed parse,
						// leaves 0.0.
						if (write_rate_val > 0) {
							write_rate = (write_out_val / write_rate_val) * 100;
						}
						if (read_rate_val > 0) {
							read_rate = (read_out_val / read_rate_val) * 100;
						}
						
						// Order: write_rate_val, write out, write available, write percentage,
						// then the same four for reads.
						ArrayList dataMetric = new ArrayList();
						dataMetric.add(new Double(write_rate_val));
						dataMetric.add(new Double(write_out_val));
						dataMetric.add(new Double(write_avail_val));
						dataMetric.add(new Double(write_rate));
						dataMetric.add(new Double(read_rate_val));
						dataMetric.add(new Double(read_out_val));
						dataMetric.add(new Double(read_avail_val));
						dataMetric.add(new Double(read_rate));
							
						printOut(tn + " Descriptor :: " + "none" + " , " + "measureList" + " :: " + dataMetric);								
						addNewMeasure(dataMetric);		
					}
				}
			}
			isFirstTime = false ;	
		}catch(Exception e){
			printOutStackTrace(tn + " MongoTicket Exception while getting ticket measures. ", e);
		}		
			
	}
	
	/**
	 * Non-numeric text, including "null" for a null entry, yields -5.0.
	 */
	private double getDoubleValue(String val){
		String tn = methodNameTemplate("getDoubleValue");
		double returnValue = -5.0;
		try{
				returnValue = Double.parseDouble(val);
		}catch(Exception ex){
			printOutStackTrace(tn + " MongoTicket Exception while get double value. ", ex);
		}
		return returnValue;
	}
	
	/**
	 * Difference of two counts, or -5.0 when the earlier count is negative or larger.
	 */
	private double getDiff(double inCount, double outCount) {
		double retUnits = -5.0;
		if (outCount >= 0 && inCount >= outCount) {
			retUnits = inCount - outCount;
			if (retUnits < 0)
				retUnits = -5.0;
		}
		return retUnits;
	}

}
