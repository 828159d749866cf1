/*
 * Checks how reachable each replica-set node is and reports seven connectivity measures per node.
 * computeMeasures takes the node map from getClusterStatus and opens a client for each "host:port"
 * entry. It probes that client by starting and closing a session, then hands a working client to
 * getConnectivity, which lists collections, pings, counts documents and times each step. A node
 * whose client cannot be built gets a row with reachable 0 and -5 elsewhere, and its stack trace
 * goes into mongoNetDDList. The client variable is shared across the node loop and is closed and
 * nulled after each node.
 */
import com.eg.EgInstallInfo;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.MongoIterable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.bson.Document;

public class MongoNetTest extends MongoDBBase{

	/**
	 * Holds the stack-trace text of client-creation failures; freeTest replaces it with an empty
	 * list.
	 */
	public ArrayList mongoNetDDList= new ArrayList();
	
    public MongoNetTest(String [] args) {		
		super(args);
		setMeasureCount(measureCount);         
    }
    
    public static void main(String args[]){
    	MongoNetTest mobj = new MongoNetTest(args);
    	mobj.computeMeasures(new Hashtable());
    } 
    
    public void computeMeasures(Hashtable param) {
        String methodName = methodNameTemplate("computeMeasures");
        MongoClient client = null;
        Hashtable rsSetNodesHash = new Hashtable();
        Hashtable metricHash = new Hashtable();
		try {
			// A failure here is only logged. metricHash then stays the empty table and takes the
			// "rsSetNodesHash is empty" branch.
			metricHash = getClusterStatus(dbName,targetHost,portNo,externalIP,externalPort,externalUser, externalPWD);
		} catch (Exception e) {
			printOutStackTrace(methodName + " MongoNetTest Exception while getting server available for targetHost :" + targetHost + " Exception is :", e);
		}
		printOut(methodName + "After call getClusterStatus() method ::: rsSetNodesHash.size : " + rsSetNodesHash.size()
		        + " rsSetNodesHash : " + rsSetNodesHash);
		try {
            if (metricHash != null && metricHash.containsKey("rsSetNodesHash")) {
            	printOut(methodName + " rsSetNodesHash(After call getClusterStatus()) : " + rsSetNodesHash);
            	// Expected shape: replica-set key to a table whose values are "host:port" strings.
            	rsSetNodesHash = (Hashtable)metricHash.get("rsSetNodesHash");
                if (!rsSetNodesHash.isEmpty()) {
                    for (Iterator RSSetItr = rsSetNodesHash.keySet().iterator(); RSSetItr.hasNext();) {
                        Hashtable setHosts = (Hashtable) rsSetNodesHash.get(RSSetItr.next());
                        for (Iterator hostPortItr = setHosts.keySet().iterator(); hostPortItr.hasNext();) {
                            String ip = (String) setHosts.get(hostPortItr.next());                            
                            // "nodeA:27018" gives node "nodeA" and port "27018". A value without a
                            // colon throws here and ends the whole loop through the outer catch.
                            String nodeIP = ip.split(":")[0];
                            String nodePort = ip.split(":")[1];
                            String clientURI = "";
                           
                                try {
                                    clientURI = genURIString(dbName, nodeIP, nodePort);
                                    client = getDBClientNew(nodeIP + ":" + nodePort,clientURI);
                                    // Opening and closing a session is the probe. If it throws,
                                    // the client is closed and nulled, so the node falls to the
                                    // unreachable row below.
                                    client.startSession().close();
                                } catch (Exception e) {                                   
                                    if (client != null) {
                                        client.close();
                                        client = null;
                                    }
                                    String logMsg = EgInstallInfo.getStackTraceAsString(e).toString() ;
                                    mongoNetDDList.add(logMsg);
                                    printOutStackTrace(methodName
                                            + " MongoNetTest Exception while create MongoDB Client for nodeIP :"+ nodeIP, e);
                                }
                                
                        try {
                            if (client != null) {
                                ArrayList srvConvityArr = getConnectivity(client,dbName);
                                printOut(methodName + "DESCRIPTOR : none, srvConvityArr :: " + srvConvityArr);
                                // The client is closed before the measures are added, so the next
                                // node starts with null.
                                if (client != null) {
                                    client.close();
                                    client = null;
                                }
                                addNewMeasure(srvConvityArr);
                            } else {
                                // Uses the same seven-value order as getConnectivity, with
                                // reachable 0 and every other value -5.
                                double reachable = 0;
                                double responseTime = -5;
                                double dbStatus = -5;
                                double pingSec = -5;
                                double mongoColl = -5;
                                double collSec = -5;
                                double docCount = -5;
                                ArrayList<Double> measureList = new ArrayList<Double>();
                                measureList.add(new Double(reachable));
                                measureList.add(new Double(responseTime));
                                measureList.add(new Double(dbStatus));
                                measureList.add(new Double(pingSec));
                                measureList.add(new Double(mongoColl));
                                measureList.add(new Double(collSec));
                                measureList.add(new Double(docCount));
                                printOut(methodName + "DESCRIPTOR : none, measureList :: " + measureList);
                                addNewMeasure(measureList);
                            }
                        } catch (Exception e) {
                            printOutStackTrace(methodName
                                    + " MongoNetTest Exception while getting server connectivity for nodeIP :" + nodeIP + " Exception is :", e);
                        }
                    } // End : hostport for Loop
                    }
                }
            } else {
            	printOut(methodName + " rsSetNodesHash is empty :: rsSetNodesHash : " + rsSetNodesHash);
            	printOut(methodName + " Please check getClusterStatus() method was generate cluster nodes.");
            }
        } catch (Exception e) {
            printOutStackTrace(methodName + " MongoNetTest Exception while getting server connectivity. ", e);
        }
    }
    
    
    /**
     * Returns, in order: reachable, response time, database status, ping seconds, collection
     * status, collection seconds and document count. If getDatabase throws, the list comes back
     * empty.
     */
    private ArrayList getConnectivity(MongoClient client,String dbName){
    	String methodName = methodNameTemplate("getConnectivity");
    	double reachable = 0;
    	double responseTime = -5;
        double dbStatus = -5;
        double pingSec = -5;
        double mongoColl = -5;
        double collSec = -5;
        double docCount = -5;
        ArrayList measureList = new ArrayList();
        ArrayList dd = new ArrayList();
        try {
            // startTime anchors both the ping time and the overall response time.
            long startTime = System.currentTimeMillis();
            long endTime = 0;
            String findStatus = "" ;
            MongoDatabase database = client.getDatabase(dbName);
            Document pingStatus = null ;
            try {

                MongoIterable<String> colls = database.listCollectionNames();
                 if(colls != null){
                    Iterator res = colls.iterator();
                    while (res.hasNext()) {
                        String collectionNm = (String) res.next();
                        findStatus = collectionNm ;
                        // Pings using the first collection name and stops at the first non-empty
                        // reply. findStatus keeps that name for the count step.
                        pingStatus = database.runCommand(new Document("ping", collectionNm));
                        if (!pingStatus.isEmpty()) {
                        	 dbStatus = 100;
                            break;
                        }
                    }
                    // Status becomes 100 whenever listing and pinging raise no exception, even
                    // when there are no collections.
                    dbStatus = 100;
                }else {
                    dbStatus = 100;
                    pingSec = -5;
                    String errorMsg = "There is no collection for " + dbName;
                    
                }
            } catch (Exception e) {
                // Any failure while listing or pinging marks the database down. That leaves
                // reachable at 0 and skips the collection step.
                dbStatus = 0;
                pingSec = -5;
                dd.add(EgInstallInfo.getStackTraceAsString(e).toString());
                printOutStackTrace(methodName + " MongoNetTest Exception occured in getConnectivity()", e);
                if (database != null) {
                    database = null;
                }
            }

            long pingEndTime;
            long collStartTime;
            long collEndTime;
            try {

                pingEndTime = System.currentTimeMillis();
                if (dbStatus == 100) {
                    reachable = 100;
                    // Covers listing plus ping; for example, 250 ms elapsed gives 0.25.
                    pingSec = (double) (pingEndTime - startTime) / 1000;
                } else {
                    reachable = 0;
                }
                collStartTime = System.currentTimeMillis();
                if (dbStatus == 100) {
                    // With no collections, findStatus is still the empty string, which passes this
                    // check.
                    if (!findStatus.equalsIgnoreCase("none")) {

                        MongoCollection coll = database.getCollection(findStatus);
                        coll.find();
                        try {
                            if (coll != null) {
                                mongoColl = 100;
                                docCount = 0;
                                // docCount is set to 0 first. A failing count therefore reports 0
                                // documents, collection status 0 and collection time -5.
                                docCount = coll.countDocuments() ;
                                collEndTime = System.currentTimeMillis();
                                if (mongoColl == 100) {
                                    collSec = (double) (collEndTime - collStartTime) / 1000;
                                }
                            }
                        } catch (Exception e) {
                            mongoColl = 0;
                            printOutStackTrace(methodName
                                    + " MongoNetTest Exception while getting mongoColl for targetHost :" + targetHost, e);
                        }
                    }
                }
            } catch (Exception e) {
                String logMsg = EgInstallInfo.getStackTraceAsString(e).toString();
                dd.add(logMsg);
                logToErrorFile("INFO :", entity, "Exception occured in  targetHost " + targetHost + " Error::" + logMsg + " reportingName :" + reportingName);
            }
            if (reachable == 100) {
                // Measured from startTime to now, so it spans listing, ping and the count.
                responseTime = (double) (System.currentTimeMillis() - startTime) / (double) 1000;
            }
        	measureList.add(new Double(reachable));
            measureList.add(new Double(responseTime));
            measureList.add(new Double(dbStatus));
            measureList.add(new Double(pingSec));
            measureList.add(new Double(mongoColl));
            measureList.add(new Double(collSec));
            measureList.add(new Double(docCount));
        } catch (Exception e) {
            printOutStackTrace(methodName + " MongoNetTest Exception while getting server connectivity for targetHost :" + targetHost, e);
        }
        return measureList;
    }
    
    
    @Override
    public void freeTest(){
    	// Replaces the list with an empty one.
    	mongoNetDDList= new ArrayList();
       
    }
}
