/*
 * Turns per-database space figures collected by the base class into one measure row per namespace.
 * computeMeasures calls collectMetrics, then walks getData's "serverStatus" table by connection
 * key and then by database. For each namespace list it converts byte counts to gigabytes, derives
 * used and free space, and reports growth since the previous run. The storage engine and version
 * are read on the first completed pass and decide which list positions are read. Previous sizes
 * are kept in fields so the growth figure spans calls, and -5.0 marks a measure that was not
 * computed.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class MongoDbSpaceTest extends MongoDBBase {

	private int measureValue;

	/**
	 * Divisor 1024*1024*1024 for converting byte counts to gigabytes; for example 2147483648 bytes
	 * becomes 2.0.
	 */
	private double bytesToGb = 1024*1024*1024 ;
	/**
	 * Becomes false only when a pass through computeMeasures reaches its end, so an early return
	 * or an exception makes the next call repeat the version and engine check.
	 */
	private boolean isFirstTime = true;
	private String engineType = "";
	/**
	 * Chooses which positions of each namespace list are read and how free space is derived.
	 */
	private boolean isMMAPEngineType = false;
	/**
	 * Major.minor taken from the reported version string; stays 1.0 when that string is empty.
	 */
	private double versionNumber = 1.0D;
	/**
	 * Sizes from the previous run keyed by connection/database/namespace; prevValueHT holds this
	 * table under "prevDbSizeHash" and prevValueHT_WRAP holds prevValueHT per database, so growth
	 * can be computed across calls.
	 */
	private Hashtable prevDbSizeHash = new Hashtable();
	private Hashtable prevValueHT_WRAP = new Hashtable();
	private Hashtable prevValueHT = new Hashtable();

	/**
	 * Builds the test from command-line arguments and runs one collection pass with an empty
	 * table.
	 */
	public static void main(String[] args) {

		MongoDbSpaceTest mds = new MongoDbSpaceTest(args);

		Hashtable h = new Hashtable();

		mds.computeMeasures(h);
	}

	public MongoDbSpaceTest(String[] args) {
		super(args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable measureHash) {

		String methodName = methodNameTemplate("computeMeasures");
		try
		{
			// collectMetrics is called before getData, which then supplies the table read below.
			collectMetrics();
			
			Hashtable metricHash = getData();
			if (metricHash == null) {
				printOut(methodName + "After call getData() method ::: metricHash.size : 0 metricHash : null");
				return;
			} else {
				printOut(methodName + "After call getData() method ::: metricHash.size : " + metricHash.size() + " metricHash : " + metricHash);
			}
			// Layout read here: connection key, then database name, then a per-database table
			// holding "version", "storageEngine" and "DbSpace".
			Hashtable serverStatusHash = (Hashtable) metricHash.get("serverStatus");
			if (serverStatusHash == null || serverStatusHash.size() == 0) {
				return;
			}
			Set connKeySet = serverStatusHash.keySet();
			Iterator connItr = connKeySet.iterator();
			while (connItr.hasNext()) {
				String connectionKey = (String) connItr.next();
				Hashtable metricDbSpaceHash = (Hashtable) serverStatusHash.get(connectionKey);
				Set dbsSet = metricDbSpaceHash.keySet();
				Iterator dbsItr = dbsSet.iterator();
				while (dbsItr.hasNext()){
					String dbName = (String) dbsItr.next();
					
					Hashtable ht = (Hashtable) metricDbSpaceHash.get(dbName);
					
					// Restores this database's saved previous-size table, when there is one, so
					// the growth step can find last run's values.
					if (!prevValueHT_WRAP.isEmpty()) {
						if (prevValueHT_WRAP.containsKey(dbName)) {
							prevValueHT = (Hashtable) prevValueHT_WRAP
									.get(dbName);
							prevDbSizeHash = (Hashtable) prevValueHT
									.get("prevDbSizeHash");
						}
					}
					
					// The version and engine check runs only while isFirstTime is true; a missing
					// "version" key abandons the whole pass and keeps the flag set.
					if (isFirstTime) {
						if (ht.containsKey("version")) {
							String version = (String) ht.get("version");
							engineType = (String) ht.get("storageEngine");
							if (version != null && version.length() > 0) {
								// The part of the version before its last dot becomes
								// versionNumber, e.g. "3.4.9" gives 3.4; a parse failure abandons
								// the pass and keeps isFirstTime true.
								String versionPrefix = version.substring(0,
										version.lastIndexOf("."));
								try {
									versionNumber = Double
											.parseDouble(versionPrefix);
								} catch (Exception e) {
									isFirstTime = true;
									return;
								}
							}
							// The MMAP layout applies only from version 3.0 with engine name
							// MMAPv1, case ignored; every other case uses the other layout.
							if (versionNumber >= 3.0
									&& (engineType != null && engineType
											.equalsIgnoreCase("MMAPv1"))) {
								isMMAPEngineType = true;
							}
						} else {
							isFirstTime = true;
							return;
						}
					}
					Hashtable dbSpaceHash = (Hashtable) ht.get("DbSpace");
					System.out.println(this.entity +" dbSpaceHash :"+ dbSpaceHash);
					if (dbSpaceHash != null && dbSpaceHash.size() > 0) {
						Enumeration keys = dbSpaceHash.keys();
						while (keys.hasMoreElements()) {
							String namespace = (String) keys.nextElement();
							// Each namespace maps to a list of Double values whose positions
							// differ by layout.
							ArrayList arrDbSpace = (ArrayList) dbSpaceHash.get(namespace);

							double dataSize = 0;
							double storageSize = 0;
							double indexSize = 0;
							double scaleFactor = 0;
							double avgObjSize = 0;
							
							double memoryLimit = -5.0;
							double memoryConsumed = 0;
							double virtualSize = -5.0;
							double recordCount = 0;
							double indexCount = 0;
							double usedStorageSize = 0;
							double freeSpaceSize = -5.0;
							double percentageFreeSpace= -5.0;
							double prevStorageSize= 0.0;
							double percentageStorageSize = -5.0;
							double mappedSize = -5.0 ;
							
							double datafileSize = 0;
							double aggregateSize = -5.0;
							// The MMAP layout reads positions 0 to 8; the other layout skips 6 and
							// 7, leaving memoryLimit and virtualSize at -5.0, and also reads
							// dataSize and scaleFactor from 9 and 10.
							if (isMMAPEngineType) {
								avgObjSize = ((Double) arrDbSpace.get(0)).doubleValue();
								storageSize = ((Double) arrDbSpace.get(1)).doubleValue();
								datafileSize = ((Double) arrDbSpace.get(2)).doubleValue();
								memoryConsumed = ((Double) arrDbSpace.get(3)).doubleValue();
								indexCount = ((Double) arrDbSpace.get(4)).doubleValue();
								indexSize = ((Double) arrDbSpace.get(5)).doubleValue();
								memoryLimit = ((Double) arrDbSpace.get(6)).doubleValue();
								virtualSize = ((Double) arrDbSpace.get(7)).doubleValue();
								recordCount = ((Double) arrDbSpace.get(8)).doubleValue();
							} else {

								avgObjSize = ((Double) arrDbSpace.get(0)).doubleValue();
								storageSize = ((Double) arrDbSpace.get(1)).doubleValue();
								datafileSize = ((Double) arrDbSpace.get(2)).doubleValue();
								memoryConsumed = ((Double) arrDbSpace.get(3)).doubleValue();
								indexCount = ((Double) arrDbSpace.get(4)).doubleValue();
								indexSize = ((Double) arrDbSpace.get(5)).doubleValue();
								recordCount = ((Double) arrDbSpace.get(8)).doubleValue();
								dataSize = ((Double) arrDbSpace.get(9)).doubleValue();
								scaleFactor = ((Double) arrDbSpace.get(10)).doubleValue();
								
							}
							
							// Only positive values are divided, so 0 and the -5.0 markers pass
							// through unchanged.
							if (datafileSize > 0)
								datafileSize = (datafileSize / bytesToGb);
							
							if (storageSize > 0)
								storageSize = (storageSize / bytesToGb);
							
							if (memoryLimit > 0)
								memoryLimit = (memoryLimit / bytesToGb);
							
							if (avgObjSize > 0)
								avgObjSize = (avgObjSize / bytesToGb);
							
							if (dataSize > 0)
								dataSize = dataSize / bytesToGb;

							if (indexSize > 0)
								indexSize = indexSize / bytesToGb;

							if (scaleFactor > 0)
								scaleFactor = scaleFactor / bytesToGb;

							if (virtualSize > 0)
								virtualSize = (virtualSize / bytesToGb);
							
							// Share of scaleFactor not taken by dataSize, in percent
							if (scaleFactor > 0)
								aggregateSize = ((scaleFactor - dataSize) / scaleFactor) * 100.0;
							
							
							// MMAP: used space is storage plus index; free space is memoryLimit
							// minus used, and percentageFreeSpace is used over memoryLimit, e.g. 3
							// GB used of a 10 GB limit gives free 7.0 and 30.0.
							if (isMMAPEngineType) {

								usedStorageSize = storageSize + indexSize;

								if (memoryLimit > 0 && datafileSize >= 0) {
									freeSpaceSize = memoryLimit - usedStorageSize;
								}
								
								if (memoryLimit > 0) {
									percentageFreeSpace = (usedStorageSize / memoryLimit) * 100.0;
								}
							}else{
								
								memoryLimit = -5.0;

								// Other layouts: with a positive datafile size, free space is
								// datafile minus storage; when storage is not smaller, free and
								// used become -5.0 and percentageStorageSize gives the excess
								// share, e.g. storage 5 and datafile 4 give (1 - 4/5) * 100 =
								// 20.0.
								if (datafileSize > 0 && storageSize >= 0) {								
									usedStorageSize = storageSize + indexSize;
									if (datafileSize > storageSize)
										freeSpaceSize = datafileSize - storageSize;
									else {
										freeSpaceSize = -5.0;
										usedStorageSize = -5.0;
										double excessSize = storageSize - datafileSize;
										percentageStorageSize = (1 - (datafileSize / storageSize)) * 100.0;
									}
								}
								
								if (memoryLimit > 0) {
									percentageFreeSpace = (usedStorageSize / memoryLimit) * 100.0;
								}
							}

							
							// Growth is storage plus index minus the stored value for
							// connection/database/namespace, floored at 0.0, e.g. stored 2.5 and
							// now 3.0 give 0.5; an empty stored table gives -5.0, and a table
							// lacking this key leaves 0.0.
							if(prevDbSizeHash != null && prevDbSizeHash.size() > 0) {
								if(prevDbSizeHash.containsKey(connectionKey + "/" + dbName + "/" + namespace)) {	
									double prevValues = ((Double)prevDbSizeHash.get( connectionKey + "/" +dbName + "/" + namespace)).doubleValue();
									if (storageSize + indexSize >= prevValues)
										prevStorageSize = storageSize + indexSize - prevValues ;
									else
										prevStorageSize = 0.0;
								}
							}else if( prevDbSizeHash == null || prevDbSizeHash.size() == 0){
								prevStorageSize = -5.0;
							}
							
							// The current size is saved only after growth is computed, so the next
							// call compares against this run.
							prevDbSizeHash.put(connectionKey +"/" + dbName + "/" +namespace, new Double(storageSize + indexSize));
							prevValueHT.put("prevDbSizeHash", prevDbSizeHash);
							prevValueHT_WRAP.put(dbName, prevValueHT);

							// The measure list order is fixed; the last three values are appended
							// only when measureCount exceeds 14.
							ArrayList arr = new ArrayList();
							arr.add(new Double(recordCount));
							arr.add(new Double(memoryLimit));
							arr.add(new Double(datafileSize));
							arr.add(new Double(indexSize));
							arr.add(new Double(usedStorageSize));
							arr.add(new Double(freeSpaceSize));
							arr.add(new Double(percentageFreeSpace));
							arr.add(new Double(avgObjSize));
							arr.add(new Double(virtualSize));
							arr.add(new Double(memoryConsumed));
							arr.add(new Double(indexCount));
							arr.add(new Double(storageSize));
							arr.add(new Double(prevStorageSize));
							arr.add(new Double(percentageStorageSize));
							if (measureCount > 14) {
								arr.add(new Double(dataSize));
								arr.add(new Double(scaleFactor));
								arr.add(new Double(aggregateSize));
							}
							printOut(methodName + " Descriptor :: " + namespace + " , measureList :: " + arr);
							addNewMeasure(namespace, arr);
						}
					}
				}
			}
			// Reached only when the pass completes, so later calls skip the version check.
			isFirstTime = false;
		} catch (Exception e) {
			printOutStackTrace(methodName + " MongoDbSpaceTest Exception while getting DB space measures.", e);
		}
	}
}
