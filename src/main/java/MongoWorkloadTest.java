/*
 * Reports MongoDB operation workload for each host and database as rates derived from the
 * serverStatus opcounters and activeClients lists. computeMeasures keeps each database's last
 * six-counter list in prevValueHT_WRAP under host/db. It turns each change into a rate through
 * getDiff and clamps negatives with checkForNegative. Adding write and read totals and two
 * active-client counts gives ten values. A database's first sample yields -5 for the eight rate
 * values.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class MongoWorkloadTest extends MongoDBBase {
   
	private ArrayList prevOperCouterList = new ArrayList();
     
     /**
      * Maps host/db to a table holding that database's last opcounters list under the key
      * prevOperCouterList.
      */
     private Hashtable prevValueHT_WRAP = new Hashtable();
     private Hashtable prevValueHT = new Hashtable();
     
	public void computeMeasures(Hashtable table) {
		String methodName = methodNameTemplate("computeMeasures");
		try {			
			collectMetrics();
			Hashtable metricHash = (Hashtable) getData();
			
			if (metricHash == null){
				printOut(methodName + "After call getData() method ::: metricHash.size : 0" + " metricHash : null");
				return;
			} else {
				printOut(methodName + "After call getData() method ::: metricHash.size : " + metricHash.size() + " metricHash : " + metricHash);
			}	    	
			
			//get serverStatus metrics
			Hashtable serverStatusHT = (Hashtable) metricHash.get("serverStatus");

			if (serverStatusHT == null || serverStatusHT.size() == 0 ) {
				return;
			}

			Set hosts = serverStatusHT.keySet();
			Iterator hostsiter = hosts.iterator();	    	

			String host = "", db = "";
			Hashtable serverHostHT = new Hashtable();
			Hashtable srvStatsHt = null;
			ArrayList colms = null ;
			ArrayList measureList = null ;
			ArrayList activeClientList = null ;

			while(hostsiter.hasNext()) {
				host = (String) hostsiter.next();
				serverHostHT = (Hashtable)serverStatusHT.get(host);

				Set dbs = serverHostHT.keySet();
				Iterator dbsiter = dbs.iterator();

				while(dbsiter.hasNext()) {

					measureList = new ArrayList();
					db = (String)dbsiter.next();
					srvStatsHt = (Hashtable) serverHostHT.get(db);
					
					// Previous counters are kept per host and database name so each database is diffed
					// against its own last sample.
					if (prevValueHT_WRAP != null && !prevValueHT_WRAP.isEmpty()) {										
						// A database not yet stored starts with an empty list and takes the
						// first-sample branch; before anything is stored the wrapper is empty and
						// the initial empty fields serve the same way.
						if (prevValueHT_WRAP.containsKey(host + "/" + db)) {
							prevValueHT = (Hashtable) prevValueHT_WRAP.get(host + "/" + db);
							prevOperCouterList = (ArrayList) prevValueHT.get("prevOperCouterList");
						} else {
							prevValueHT = new Hashtable();
							prevOperCouterList = new ArrayList();
						}
					}

					// Only a six-entry opcounters list is used; any other size, or none at all,
					// skips the database and stores no baseline for it.
					colms = (ArrayList) srvStatsHt.get("opcounters");
					activeClientList = (ArrayList) srvStatsHt.get("activeClients");

					if (colms != null && colms.size() == 6) {
						double readActiveClients=0, writeActiveClients=0;

						try {
							// Index 1 holds read and index 2 write active clients; a list too
							// short throws, the error is logged and the unset counts stay 0.
							if (activeClientList != null && activeClientList.size() > 0) {
								readActiveClients = getDoubleValue(String.valueOf(activeClientList.get(1)));						
								writeActiveClients = getDoubleValue(String.valueOf(activeClientList.get(2)));						
							}
						} catch (Exception e) {
							printOutStackTrace(methodName + " MongoWorkloadTest Exception while getting readActiveClients, activeClientList measures. ", e);
						}

						// Current and previous lists are read by position; an unparsable or null
						// entry becomes -5.
						if (prevOperCouterList != null && prevOperCouterList.size() > 0) {
							double insert = getDoubleValue(String.valueOf(colms.get(0)));
							double query = getDoubleValue(String.valueOf(colms.get(1)));
							double update = getDoubleValue(String.valueOf(colms.get(2)));
							double delete_replica = getDoubleValue(String.valueOf(colms.get(3)));
							double command = getDoubleValue(String.valueOf(colms.get(4)));
							double delete_flush = getDoubleValue(String.valueOf(colms.get(5)));
							
							double prevInsert = getDoubleValue(String.valueOf(prevOperCouterList.get(0)));
							double prevQuery = getDoubleValue(String.valueOf(prevOperCouterList.get(1)));
							double prevUpdate = getDoubleValue(String.valueOf(prevOperCouterList.get(2)));
							double prevDelete_replica = getDoubleValue(String.valueOf(prevOperCouterList.get(3)));
							double prevCommand = getDoubleValue(String.valueOf(prevOperCouterList.get(4)));
							double prevDelete_flush = getDoubleValue(String.valueOf(prevOperCouterList.get(5)));

							// E.g. insert 1500 now and 1200 before with timeSinceLastTest 60 gives
							// (1500 - 1200) / 60 = 5.
							double diffInsert = getDiff(insert, prevInsert);
							double diffQuery = getDiff(query, prevQuery);
							double diffUpdate = getDiff(update, prevUpdate);
							double diffDelete_replica = getDiff(delete_replica, prevDelete_replica);
							double diffCommand = getDiff(command, prevCommand);
							double diffDelete_flush = getDiff(delete_flush, prevDelete_flush);
							
							double diffRead = 0;
							double diffWrite = 0;
							
							// The -5 marker becomes 0 so the totals below stay non-negative; the
							// index-5 rate is not passed through here and can stay -5.
							diffInsert = checkForNegative(diffInsert);
							diffQuery = checkForNegative(diffQuery);
							diffUpdate = checkForNegative(diffUpdate);
							diffDelete_replica = checkForNegative(diffDelete_replica);
							diffCommand = checkForNegative(diffCommand);
							
							// Reads sum queries and getmores (the counter at index 4), writes sum
							// inserts, updates and deletes; the measures below put writes first.
							diffRead = diffQuery+diffCommand;
							diffWrite = diffInsert+diffUpdate+diffDelete_replica;

							// Order is positional: six counter rates, writes, reads, read clients,
							// write clients, matching setMeasureCount(10).
							measureList = new ArrayList();

							measureList.add(new Double(diffInsert));
							measureList.add(new Double(diffQuery));
							measureList.add(new Double(diffUpdate));
							measureList.add(new Double(diffDelete_replica));
							measureList.add(new Double(diffCommand));
							measureList.add(new Double(diffDelete_flush));
							measureList.add(new Double(diffWrite));
							measureList.add(new Double(diffRead));
							measureList.add(new Double(readActiveClients));
							measureList.add(new Double(writeActiveClients));

							printOut(methodName + " Descriptor :: none , measureList :: "  + measureList);
							addNewMeasure(measureList);						
						} else {
							// No baseline yet: -5 for the eight rates, while the active-client
							// counts are real.
							measureList = new ArrayList();
							measureList.add(new Double(-5));
							measureList.add(new Double(-5));
							measureList.add(new Double(-5));
							measureList.add(new Double(-5));
							measureList.add(new Double(-5));
							measureList.add(new Double(-5));
							measureList.add(new Double(-5));
							measureList.add(new Double(-5));
							measureList.add(new Double(readActiveClients));
							measureList.add(new Double(writeActiveClients));
							
							printOut(methodName + " Descriptor :: none , measureList :: "  + measureList);
							addNewMeasure(measureList);							
						}

						// The current list object becomes this database's baseline for the next
						// call.
						prevOperCouterList = colms;					
						prevValueHT.put("prevOperCouterList", prevOperCouterList);	
						prevValueHT_WRAP.put(host + "/" + db, prevValueHT);			
					}
				}
			}
		} catch (Exception ex) {
			printOutStackTrace(methodName + " MongoWorkloadTest Exception while getting Workload measures. ", ex);
		}
	}

	/**
	 * Clamps negatives, including the -5 marker, to 0.
	 */
	private double checkForNegative(double value) {

		if (value < 0) {
			value = 0;
		}
		return value;
	}
	
	/**
	 * Returns -5 when the text does not parse, such as "null" from a null entry.
	 */
	private double getDoubleValue(String value) {
		String methodName = methodNameTemplate("getDoubleValue");
		
		double dblValue = -5 ;
		
		try {
			dblValue = Double.parseDouble(value);
		}catch (Exception e) {
			printOutStackTrace(methodName + " MongoWorkloadTest Exception while get double value. ", e);
		}
		
		return dblValue;		
	}

	/**
	 * Returns -5 when either input is negative, such as an earlier -5, or when the counter went
	 * down; otherwise the difference, divided by timeSinceLastTest when that is positive.
	 */
	public double getDiff(double newValue, double oldValue) {

		double retVal = -5 ;

		if ( !(newValue >= 0 && oldValue >= 0) ) {
		  return retVal ;
		}

		retVal = newValue - oldValue ;

		if ( timeSinceLastTest > 0 ) {
			retVal = (retVal / timeSinceLastTest);
		}

		if ( retVal < 0 ) {
		  return -5 ;
		}

		return retVal ;
	}
	

	/**
	 * Ten values are reported per database.
	 */
	public MongoWorkloadTest(String[] initString) {
		super(initString);
		setMeasureCount(10);
	}
	
	/**
	 * Runs one measurement using the arguments as init string; the table passed is not read.
	 */
	public static void main(String[] args)
	{
		new MongoWorkloadTest(args).computeMeasures(new Hashtable());
	}

}
