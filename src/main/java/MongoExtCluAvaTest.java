/*
 * Reports eight cluster-status values for a MongoDB cluster and keeps a detail table for
 * MongoExtCluAvaTest_DD. debugComputeMeasures tries the cluster node addresses in order and uses
 * the first one that gives a client. It then collects metrics from that node and reads getData's
 * "clusterStatus" object in a fixed key order. A "MongoExtCluAvaTest_DD" entry, when present, is
 * stored in commonMetricHash_DD for the detail class to read. main decrypts the password argument
 * and runs the same pass in debug mode, which logs the values without adding a measure.
 */
import com.eg.EgCrypt;
import com.mongodb.client.MongoClient;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.simple.JSONObject;

public class MongoExtCluAvaTest extends MongoExtCluBase{
	/**
	 * Replaced by each pass that returns a "MongoExtCluAvaTest_DD" entry; otherwise it keeps the
	 * previous table.
	 */
	public Hashtable commonMetricHash_DD = new Hashtable();


	public static void main(String[] args) {
		// Decrypts the value after the first "-password" in place and cuts it at "~EG~", e.g.
		// "abc~EG~xyz" becomes "abc".
		for (int i = 0; i < args.length; i++){
			if (args[i].equalsIgnoreCase("-password")) {
				String password = EgCrypt.decrypt(args[i + 1]);
				if (password.indexOf("~EG~") != -1) {
					password = password.substring(0, password.indexOf("~EG~"));
				}
				args[i + 1] = password;
				break;
			}
		}
        MongoExtCluAvaTest mongoExtCluAvaTest = new MongoExtCluAvaTest(args);
        String methodName = mongoExtCluAvaTest.methodNameTemplate("main");
		try{
			mongoExtCluAvaTest.debugComputeMeasures(new Hashtable(), true);
		} catch (Exception e) {
			mongoExtCluAvaTest.printOutStackTrace(methodName + " Ocurred Error while parsing metrics in debugComputeMeasures() ", e);
		}
	}//End main

	public MongoExtCluAvaTest(String[] args) {
		super(args);

		// Eight matches the eight keys read from the cluster status.
		setMeasureCount(8);
	}
	
	public void computeMeasures(Hashtable h) {
		debugComputeMeasures(h, false);
	}

	public void debugComputeMeasures(Hashtable h, boolean debug){
		String logMsg = "[debugComputeMeasures] :" ;
		ArrayList measureValueARR = new ArrayList();
		
        // The configured host and port are used when no cluster node connects.
        String avaTargetHost = this.targetHost ;
        String avaTargetPort = this.portNo ;
	    
	    try {
            for(int i=0;  arrCluNodeIPs != null && i < arrCluNodeIPs.size(); i++){
                String ipAddr = (String) arrCluNodeIPs.get(i);
                // Entries with no colon after a host part are skipped; a non-numeric port throws
                // outside the inner try and ends the whole pass.
                if(ipAddr.indexOf(":") > 0 ){
                    String oprnHost = ipAddr.substring(0, ipAddr.indexOf(":"));
                    String oprnPort = ipAddr.substring(ipAddr.indexOf(":")+1);
                    int prop = Integer.parseInt(oprnPort);
                    try {
                    	MongoClient mongoClient = null;
                    	String mongoDBURL = genURIString(dbName,oprnHost,oprnPort);
                    	// The client only shows the node is reachable and is closed at once.
                    	mongoClient = getDBClient(oprnHost+":"+oprnPort, mongoDBURL);
                    	if(mongoClient != null){
                    		try {
                    			mongoClient.close();
                    			mongoClient = null;
                    		} catch(Exception e){e.printStackTrace();}
                    		avaTargetHost = oprnHost ;
                	        avaTargetPort = oprnPort ;
                		    break ;
                    	} else {
                    		printOut("connection null for host:"+oprnHost+":"+oprnPort);
                    	}
                    } catch(Exception e){
                    	printOutStackTrace(logMsg + " MongoExtCluBase Exception while getting cluster available for targetHost : " + this.targetHost, e);
                    }//end catch - getting cluster avaHost,avaPort
                }// end if - HostIP or Port is exists from args
            }// end for(cluster ips)
            
            JSONObject clusterStatusHash = null ;
            Hashtable rsSetNodesHash = null ;	       
		    
            collectMetrics(avaTargetHost, avaTargetPort, avaTargetHost, Integer.parseInt(avaTargetPort)) ;            
            Hashtable metricHash = getData(avaTargetHost, avaTargetPort);
            if(metricHash != null){
            	printOut(logMsg + "After call getData() method ::: metricHash.size : "+metricHash.size() +" metricHash : "+metricHash);
            	if(metricHash.containsKey("MongoExtCluAvaTest_DD")){
            		printOut(logMsg + " metricHash has MongoExtCluAvaTest_DD data that Hashtable. DD class will parsing this Hashtable");
            		commonMetricHash_DD = (Hashtable)metricHash.get("MongoExtCluAvaTest_DD");
            		printOut(logMsg + " commonMetricHash_DD : "+commonMetricHash_DD);
            	}
            	clusterStatusHash = (JSONObject)metricHash.get("clusterStatus");
            	rsSetNodesHash = (Hashtable) metricHash.get("rsSetNodesHash");
            } else {
            	printOut(logMsg + "After call getData() method ::: metricHash.size : 0 metricHash : null");
            	return ;
            }
            
		    // An empty status object ends the pass with no measure added.
		    if(clusterStatusHash == null || clusterStatusHash.size() == 0 || clusterStatusHash.isEmpty()){
		    	return ;
		    } else {
		    	// Each value must parse as a double; one that doesn't, including a missing key
		    	// read as "null", throws, and no measure is added.
		    	String str[] = {"isCluster", "clusterType","isBalancerEnabled", "isBalancerRunning","failBalancerCount","succMigrationCount","failedMigrationCount","shardsCount"};
		    	for (int i = 0; i < str.length; i++) {
		    		String key1 = str[i];		    		
		    		String value1 = String.valueOf(clusterStatusHash.get(key1));
		    		double value = Double.parseDouble(value1);
		    		measureValueARR.add(new Double(value));
				}
		    }
            
		    printOut(logMsg + " final metricARR : "+measureValueARR);
		    // Debug runs stop after logging.
		    if(!debug){			    
			    addNewMeasure(measureValueARR);
		    }
		    return ;
	    } catch (Exception e) {
           printOutStackTrace(logMsg + " Exception occured in setData()", e);
        }
	 }//End debugComputeMeasures()
}
