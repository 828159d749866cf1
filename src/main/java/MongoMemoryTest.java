/*
 * Turns the serverStatus data gathered by the base class into eight memory measures per host, and
 * reports each host's list through addNewMeasure. computeMeasures walks shard, then host, and
 * reads each host's "mem" and "extra_info" lists. Until one run completes, it also reads the
 * version and storage engine. A "MMAPv1" engine on version 3.0 or later switches available memory
 * from the virtual size to the mapped size. Per-host values kept between runs live in
 * prevValueHT_WRAP, keyed by host name, and getDoubleValue turns each raw entry into a number,
 * with -5 marking a value that could not be read.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class MongoMemoryTest extends MongoDBBase{

    /**
     * Stays true until one run gets through the whole host loop, so engine detection repeats for
     * every host of that run, and again on the next run if a run returns early.
     */
    private boolean isFirstTime = true;
    /**
     * Starts at 1.0, below the 3.0 threshold, so the engine check does nothing until a version
     * string parses.
     */
    private double versionNumber = 1.0;
    private String engineType = "";
    /**
     * Once set it is never cleared, and it selects the mapped-size branch for every later host and
     * run.
     */
    private boolean isMMAPEngineType = false;
    double prevPageFaults = -5;
    /**
     * Maps each host name to that host's previous-value table, which holds its "prevPageFaults"
     * entry.
     */
    private Hashtable prevValueHT_WRAP = new Hashtable();
    private Hashtable prevValueHT = new Hashtable();
    
    public static void main(String[] args) {
        MongoMemoryTest mobj = new MongoMemoryTest(args); 
        mobj.computeMeasures(new Hashtable());
    }

    public MongoMemoryTest(String[] args) {
        super(args);
        // Eight matches the eight values each host's measure list carries.
        setMeasureCount(8);
    }

    public void computeMeasures(Hashtable param) {
        String methodName = methodNameTemplate("computeMeasures");
        Hashtable shardsHash = null ;
        Hashtable metricHash = null;
        try {
                collectMetrics();
                metricHash = (Hashtable) getData();
                if (metricHash == null) {
                    printOut(methodName + "After call getData() method ::: metricHash.size : 0 metricHash : null");
                    return;
                }
                printOut(methodName + "After call getData() method ::: metricHash.size : " + metricHash.size()
                        + " metricHash : " + metricHash);               
                // Expected shape: shard key to a table of host name to that host's status table.
                shardsHash = (Hashtable) metricHash.get("serverStatus");
                if (shardsHash == null || shardsHash.size() == 0) {
                    return;
                }
                for (Iterator shardItr = shardsHash.keySet().iterator(); shardItr.hasNext();) {
                    Hashtable hostHash = (Hashtable) shardsHash.get(shardItr.next()) ;
                    for (Iterator hostItr = hostHash.keySet().iterator(); hostItr.hasNext();) {
                        String hostname = (String) hostItr.next() ; 
                        Hashtable tempHash = (Hashtable) hostHash.get(hostname);
                        // Restores this host's stored table and page-fault value from an earlier
                        // run, if one was saved.
                        if (!prevValueHT_WRAP.isEmpty() && prevValueHT_WRAP.containsKey(hostname)) {
                            prevValueHT = (Hashtable) prevValueHT_WRAP.get(hostname);
                            prevPageFaults = (Double)prevValueHT.get("prevPageFaults");
                        }
                        if (isFirstTime) {
                            if (!tempHash.containsKey("version")) {
                                isFirstTime = true;
                                // A host without a version ends the whole run, including hosts not
                                // yet reached, and isFirstTime stays true so the next run tries
                                // again.
                                return;
                            }
                            String versionString = (String) tempHash.get("version");
                            engineType = (String) tempHash.get("storageEngine");
                            if (versionString != null && versionString.length() > 0) {
                                // Drops the last dotted part: "3.6.8" becomes "3.6", which parses
                                // to 3.6 and passes the 3.0 check.
                                String version = versionString.substring(0, versionString.lastIndexOf("."));
                                try {
                                    versionNumber = Double.parseDouble(version);
                                } catch (Exception e) {
                                    isFirstTime = true;
                                    return;
                                }
                            }
                            // The engine name is compared ignoring case, and a null engine leaves
                            // the flag as it was.
                            if (versionNumber >= 3.0) {
                                if (engineType == null)
                                    ;
                                else if (engineType.equalsIgnoreCase("MMAPv1"))
                                    isMMAPEngineType = true;
                            }
                        }

                        ArrayList memList = (ArrayList) tempHash.get("mem");
                        System.out.println(entity + " memoryList :" + memList);
                        ArrayList heapUsageList = (ArrayList) tempHash.get("extra_info");
                        System.out.println(entity + " heapUsageList :" + heapUsageList);
                        double résidentMem = -5;
                        double virtualMem = -5;
                        double mappedBy = -5;
                        double mappedWith = -5;
                        double usedPercent = -5;
                        double freePercent = -5;
                        double memAvailable = 0;
                        double memFree = 0;
                        double memUsed = 0;

                        if (memList != null && memList.size() > 0) {
                            // Index 1 is read as resident size and index 2 as virtual size.
                            // String.valueOf of a null element gives "null", which getDoubleValue
                            // turns into -5.
                            résidentMem = getDoubleValue(String.valueOf(memList.get(1)));
                            virtualMem = getDoubleValue(String.valueOf(memList.get(2)));
                            
                            if (isMMAPEngineType) { 
                                // The mapped values at indexes 4 and 5 are read only when the list
                                // has exactly six entries; otherwise they stay -5.
                                if(memList.size() == 6){
                                    mappedBy = getDoubleValue(String.valueOf(memList.get(4)));
                                    mappedWith = getDoubleValue(String.valueOf(memList.get(5))); 
                                }

                            }
                            // Only positive values are scaled, so the -5 marker survives; for
                            // example 2048 becomes 2.0.
                            if (résidentMem > 0)
                                résidentMem = résidentMem / 1024;
                            if (virtualMem > 0)
                                virtualMem = virtualMem / 1024;
                            if (mappedBy > 0)
                                mappedBy = mappedBy / 1024;
                            if (mappedWith > 0)
                                mappedWith = mappedWith / 1024;

                            // Used is always the resident size. Available is the mapped size for
                            // MMAPv1 and the virtual size otherwise, and in that case the mapped
                            // value is reported as -5.
                            if (isMMAPEngineType) {
                                memAvailable = mappedBy;
                                memUsed = résidentMem;
                            } else {
                                memAvailable = virtualMem;
                                memUsed = résidentMem;
                                mappedWith = -5;
                            }
                            // memFree stays 0 when used is not below available. If memAvailable is
                            // 0 or -5, the percentages below stay at -5.
                            if (memAvailable > memUsed)
                                memFree = memAvailable - memUsed;
                            if (memAvailable > 0) {
                                // For example, used 2.0 of available 8.0 gives 25.0. This share is
                                // not capped, so used above available yields more than 100.
                                usedPercent = (memUsed / memAvailable) * 100;
                                // The free share: free 6.0 of 8.0 gives
                                // 75.0, capped at 100.
                                freePercent = (memFree / memAvailable) * 100;
                                if (freePercent > 100)
                                    freePercent = 100;
                            }
                        }

                        double heapUsage = -5;
                        double pageFaultsaDelta = -5;
                        

                        if (heapUsageList != null && heapUsageList.size() > 0) {
                            // Heap usage is taken from element 0 only when the list holds exactly
                            // two entries.
                            if(heapUsageList.size() == 2){
                                heapUsage = getDoubleValue(String.valueOf(heapUsageList.get(0)));
                            }
                        }
                        if (heapUsage > 0) {
                            // Divides by 1073741824, so 2147483648 becomes 2.0; the product still
                            // fits in an int.
                            heapUsage = heapUsage / (1024 * 1024 * 1024);

                        }
                        // The value stored for the host is the delta above, which is -5 here.
                        prevPageFaults = pageFaultsaDelta;
                        prevValueHT.put("prevPageFaults", new Double(prevPageFaults));
                        prevValueHT_WRAP.put(hostname, prevValueHT);
                        
                        // Order matters: available, free, used, used percent, mapped, heap,
                        // page-fault delta, free percent.
                        ArrayList measureList = new ArrayList();
                        measureList.add(new Double(memAvailable));
                        measureList.add(new Double(memFree));
                        measureList.add(new Double(memUsed));
                        measureList.add(new Double(usedPercent));
                        measureList.add(new Double(mappedWith));
                        measureList.add(new Double(heapUsage));
                        measureList.add(new Double(pageFaultsaDelta));
                        measureList.add(new Double(freePercent));
                        printOut(methodName + " Descriptor :: none , measureList :: " + measureList);
                        addNewMeasure(measureList);
                    }
                    
                }
                // Reached only when every host was handled without an early return or an
                // exception.
                isFirstTime = false;
        } catch (Exception e) {
            printOutStackTrace(methodName + " MongoMemoryTest Exception while getting memory measures. ", e);
        }
    }

    /**
     * Returns -5 when the text does not parse, after logging the exception.
     */
    private double getDoubleValue(String Var) {
        String methodName = methodNameTemplate("getDoubleValue");
        double value = -5;
        try {
            value = Double.parseDouble(Var);
        } catch (Exception e) {
            printOutStackTrace(methodName + " MongoMemoryTest Exception while get double value. ", e);
        }
        return value;
    }
    
    
}
