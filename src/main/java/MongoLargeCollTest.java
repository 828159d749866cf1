/*
 * For each database of each server status entry, counts the collections whose data size in GB is
 * at least d_collSize and reports that count with the size of the first such collection. First the
 * version and storage engine decide whether rows carry a separate _id index size. Then each
 * database's rows go through EgSorter, and the returned list is walked, converted from bytes to GB
 * and formatted into detail strings. These are stored in ddHash under the database name used for
 * addNewMeasure, and freeTest empties it.
 */
import com.egurkha.util.EgSorter;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 *   
 * Descrption :
 * MongoLargeCollTest is used to collect the collection stats of the Database(s) whose size exceeds the threshold. 
 * On MongoDB server, a databases contains a collection of documents to store with its own unique behavior. The Collection Statistics reports status of all the collections for the Database(s).
 * A Mongo database contains a collection of JSON objects that we called Documents. With NOSQL databases, you don’t design for tables, you instead design for collections which hold the documents. 
 * 
 * MongoDB stores documents in collections. Collections are analogous to tables in relational databases. Unlike a table, however, a collection does not require its documents to have the same schema. MongoDB
 * stores data records in Binary JSON (BSON) record structures. Think of a BSON record as a JSON record with additional information such as numeric type, byte string type, and time.
 * A document in MongoDB is simply a data structure composed of field and value pairs.
 *  
 */

public class MongoLargeCollTest extends MongoDBBase{

    /**
     * Maps database name to detail strings; a new table is made at the start of each cycle and by
     * freeTest, so it holds only the last cycle's rows.
     */
    Hashtable ddHash = new Hashtable();
	/**
	 * Shared by all instances and filled once from the agent's separator in the constructor; sync0
	 * is the lock for that first fill.
	 */
	private static String fieldSep = new String( "" );
	private static  String sync0 = new String( "x" );   
	private boolean isFirstTime = true;
	private double versionNumber = 1.0;
	private String engineType = "";
	/**
	 * Starts true and is only set false when the version is 3.0 or higher and a non-MMAPv1 engine
	 * is named, so below 3.0 rows are read in the MMAPv1 layout.
	 */
	private boolean isMMAPEngineType = true;
	
	public static void main(String argv[]) {
		MongoLargeCollTest mdb = new MongoLargeCollTest(argv);
		Hashtable ht = new Hashtable();
		mdb.computeMeasures(ht);
	}
	
	public MongoLargeCollTest(String args[]){
		super(args);
		methodNameTemplate("MongoLargeCollTest");
		setMeasureCount(2);
	    isNewDynamicInfoTest = true;
	    
		// The outer test skips locking once the separator is set; the inner test stops a thread
		// that waited on the lock from fetching it again.
		if (fieldSep.length() == 0 ){
	         synchronized (sync0 ) {
	             if (fieldSep.length() == 0 ) {
	        		 EgTesterInfo agentInfo = new EgTesterInfo("agent");
	                 fieldSep =agentInfo.getDDSeparator1();
	             }
	         }
	      }
	}
		
	public void computeMeasures(Hashtable metricHash) {
		String methodName = methodNameTemplate("computeMeasures");
				
		try{
			ddHash = new Hashtable();
			collectMetrics();
			
			Hashtable tgtInfoWrap = getData();
			if ( tgtInfoWrap == null ) {
				printOut(methodName + "After call getData() method ::: metricHash.size : " + "0" + " metricHash : " + tgtInfoWrap);
				return;
			}
			
			printOut(methodName + "After call getData() method ::: metricHash.size : " + tgtInfoWrap.size() 
			      		+ " metricHash : " + tgtInfoWrap);
			
			Hashtable srvStatusWrap = (Hashtable) tgtInfoWrap.get("serverStatus");
			printOut(methodName + " srvStatusWrap :"+ srvStatusWrap +" reportingName :"+reportingName+ " targetHost :"+targetHost+" portNo :"+portNo);
			if ( srvStatusWrap == null || srvStatusWrap.size() == 0) {
				return;
			}
			
			Iterator mainIter =  srvStatusWrap.keySet().iterator();
			while (mainIter.hasNext()) {
				String mainKey = (String) mainIter.next();
				Hashtable mainValue =  (Hashtable) srvStatusWrap.get(mainKey);
				
				Iterator subIter = mainValue.keySet().iterator();
				while (subIter.hasNext()){
					String subKey = (String) subIter.next();
					Hashtable subValue =  (Hashtable) mainValue.get(subKey);
					
					// isFirstTime is cleared only after all entries are walked, so in the first
					// full cycle every entry re-reads version and engine, and an early return
					// leaves the check for the next cycle.
					if (isFirstTime) {
						if (subValue.containsKey("version")) {
							String majorVersionNo = "";
							String versionNo = (String) subValue.get("version");
							engineType = (String) subValue.get("storageEngine");
							if (versionNo != null && versionNo.length() > 0) {
								majorVersionNo = versionNo.substring(0, versionNo.lastIndexOf("."));
								try {
									versionNumber = Double.parseDouble(majorVersionNo);
								} catch (Exception e) {
									isFirstTime = true;
									return;
								}
							}
							if(versionNumber >= 3.0){
								// A missing storageEngine value keeps the MMAPv1 layout.
								if(engineType != null && !engineType.equalsIgnoreCase("MMAPv1")){
									isMMAPEngineType = false;
								}
							}
						}else{
							isFirstTime = true;
							return;
						}
					}
				
					Hashtable collectionHash = (Hashtable) subValue.get("Collections");
					printOut(methodName + " collectionHash :" + collectionHash +" reportingName :"+reportingName+ " targetHost :"+targetHost+" portNo :"+portNo);
					if(collectionHash != null && collectionHash.size() > 0 )
					{
						for (Enumeration e = collectionHash.keys(); e.hasMoreElements();) {
							String dbName = (String) e.nextElement();
							ArrayList collList = (ArrayList) collectionHash.get(dbName);

							double collsize = 0;
							double collinnerCount = 0;
							boolean isFirstValue = true;
		
							if(collList != null && collList.size() > 0 )
							{
								EgSorter egsort = null;
								// The sorter gets 8 for the MMAPv1 layout, where column 6 is the
								// _id index size and column 7 the index size, and 7 otherwise,
								// where column 6 is the index size.
								if(isMMAPEngineType)
									egsort = new EgSorter(collList, 8);
								else
									egsort = new EgSorter(collList, 7);
									
								// Which collections land in the first ten positions, and which
								// size becomes collsize, depends on the order this call returns.
								ArrayList sortedCollList = (ArrayList) egsort.sort(3,"Long","desc");

								if(sortedCollList != null && sortedCollList.size() > 0)
								{
									ArrayList detailArrList = new ArrayList(); 
		
									ArrayList arr = null;
									String currColName = "";
									double currColnSpace = 0;      
									double dataSize    = 0;
									
									double totalIndexSize  = 0;
									double idIndexSize     = 0; //Only applicable for mmapV1. For wiredTigerEngine its always 0
									double indexSize       = 0;
									String collStatus      = "";
									String collType        = "";
									
									String collname = "";
									String collType1 = "";
									String dataSize1 = "";
									String colnSpace1 = "";
									String totalIndexSize1 = "";
									String idIndexSize1 = "";
									String indexSize1 = "";
									String collStatus1 = "";
		
									for (int i = 0; i < sortedCollList.size(); i++) {
										arr = (ArrayList)sortedCollList.get(i);   
					
										currColName = arr.get(0).toString();       
										collType    = arr.get(1).toString();       
										// Columns 2, 3 and 4 hold data size, storage space and
										// total index size in bytes.
										dataSize    = getDoubleValue(arr.get(2).toString());    
										currColnSpace  = getDoubleValue(arr.get(3).toString());
										totalIndexSize = getDoubleValue(arr.get(4).toString()); 
										collStatus = arr.get(5).toString();
		
										//Convert Bytes into GB
										if(dataSize > 0)
											dataSize = dataSize / (1024*1024*1024.0);
										
										// Example: 2147483648 bytes becomes 2.0 GB and, with
										// d_collSize at 1, counts; 0.5 GB is skipped and adds
										// neither a count nor a row. A -5 from a failed parse is
										// not divided.
										if(dataSize < d_collSize){						
											continue;
										}
										
										// collsize keeps the data size of the first qualifying
										// collection in the returned order, not a total.
										if(isFirstValue){
											collsize = dataSize;
											isFirstValue = false;
										}
		
										collinnerCount++;
	
										// i is the position in the sorted list, skipped rows
										// included, so detail rows come only from qualifying
										// collections in the first ten positions, while
										// collinnerCount counts every qualifying one.
										if(i < 10){
											if(isMMAPEngineType){
												idIndexSize    = getDoubleValue(arr.get(6).toString());
												indexSize      = getDoubleValue(arr.get(7).toString());
											}
											else
												indexSize      = getDoubleValue(arr.get(6).toString());
											
											if(currColnSpace > 0)
												currColnSpace = currColnSpace / (1024*1024*1024.0);
											
											if(totalIndexSize > 0)
												totalIndexSize = totalIndexSize / (1024*1024*1024.0);
											
											if(idIndexSize > 0)
												idIndexSize = idIndexSize / (1024*1024*1024.0);

											if(indexSize > 0)
												indexSize = indexSize / (1024*1024*1024.0);

											 collname = currColName;

											if(collType == null || collType.trim().length() == 0)
												collType1 = "-"; 
											else
												collType1 = collType;

											dataSize1 = removeExpAndRoundDD(dataSize);
											colnSpace1 = removeExpAndRoundDD(currColnSpace); 
											totalIndexSize1 = removeExpAndRoundDD(totalIndexSize);
											indexSize1 = removeExpAndRoundDD(indexSize);

											// Rows outside the MMAPv1 layout show "-" for the _id
											// index size.
											if(isMMAPEngineType)
												idIndexSize1 = removeExpAndRoundDD(idIndexSize);
											else
												idIndexSize1 = "-";

											if(collStatus == null || collStatus.trim().length() == 0)
												collStatus1 = "-"; 
											else
												collStatus1 = collStatus;

											// A row is name, type, data size, storage space, total
											// index size, status, _id index size and index size,
											// joined by fieldSep, with sizes in GB to at most four
											// decimals.
											StringBuffer detailSB =  new StringBuffer();	
											detailSB.append(collname)
											.append(fieldSep)
											.append(collType1);
	
											detailSB.append(fieldSep)
											.append(dataSize1)
											.append(fieldSep)
											.append(colnSpace1)
											.append(fieldSep)
											.append(totalIndexSize1)
											.append(fieldSep)
											.append(collStatus1);

											detailSB.append(fieldSep)
											.append(idIndexSize1)
											.append(fieldSep)
											.append(indexSize1);

											detailArrList.add(detailSB.toString());   // Each entry results in one dynamic row.

										}//if-loop ends
		
										printOut(methodName + " ddHash :" + ddHash +" dbName :"+dbName+ " reportingName :"+reportingName+ " targetHost :"+targetHost+" portNo :"+portNo);
										// The same detailArrList is put for each qualifying row,
										// so the last put holds every row built for this database;
										// a database with no qualifying collection gets no ddHash
										// entry.
										ddHash.put(dbName, detailArrList);
									}                   //for-loop ends
								}
							}
							// Measures are added for every database in collectionHash, so one with
							// an empty list or no qualifying collection reports 0 and 0.
							ArrayList measureList = new ArrayList();
							measureList.add(new Double(collinnerCount));
							measureList.add(new Double(collsize));
							printOut(methodName + " Descriptor :: " + dbName + " , measureList :: " + measureList  +" reportingName :"+reportingName+ " targetHost :"+targetHost+" portNo :"+portNo);
		
							addNewMeasure(dbName, measureList);
						}	
					}
				}
			}	
			// Reached only after every entry was walked; an exception before this leaves the
			// version check to run again next cycle.
			isFirstTime = false;
		}catch (Exception e) {
			printOutStackTrace(methodName + " MongoLargeCollTest Exception while parsing targetDB's collections statistics measures. ",e);
		}
	}

	private double getDoubleValue(String str){
		String methodName = methodNameTemplate("getDoubleValue");
		double dv = -5.0;
		try {
			dv =  Double.parseDouble(str);
		} catch (Exception e) {
			printOutStackTrace(methodName + " MongoLargeCollTest Exception while get double value. ",e);
		}
		return dv;
	}

	@Override
	public void freeTest(){
		// Drops the detail rows so the previous cycle's data is not kept.
		ddHash = new Hashtable();
	}

	/**
	 * The BigDecimal round trip keeps the double as it was, and "#.####" prints it without an
	 * exponent and with at most four fraction digits, so 1.23456789 gives "1.2346" and 2.0 gives
	 * "2". Any exception returns "0.0".
	 */
	private static String removeExpAndRoundDD(double dVal) {
		String str = "0.0";
		try{
			BigDecimal bd = new BigDecimal(dVal);
			double roundOff = bd.doubleValue();
			DecimalFormat df = new DecimalFormat("#.####"); 
			return df.format(roundOff).toString();
		} catch (Exception e) {
			return str;
		}		
	}
	
}
