/*
 * Reports MongoDB connection usage per descriptor plus a Summary row per connection key.
 * debugComputeMeasures picks the first cluster node that yields a client, falling back to the
 * configured host and port. It collects metrics from that node and walks getData's "serverStatus"
 * table by connection key and then by descriptor. Each descriptor's "connections" list gives
 * current and available counts, from which the total and the percentage in use are derived. The
 * sums over descriptors form the Summary row. main runs the same pass in debug mode, which logs
 * rows without adding measures.
 */
import com.mongodb.client.MongoClient;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class MongoExtCluConnTest extends MongoExtCluBase {

    public static void main(String[] args) {
        new MongoExtCluConnTest(args).debugComputeMeasures(new Hashtable(), true);
    }

    public MongoExtCluConnTest(String[] args) {
        super(args);
        setMeasureCount(measureCount);
    }

    public void computeMeasures(Hashtable h) {
        debugComputeMeasures(h, false);
    }

    public void debugComputeMeasures(Hashtable h, boolean debug) {

        String methodName = methodNameTemplate("computeMeasures");
        String targetIP = this.targetHost ;
        String targetPort = this.portNo ;
        
        try {
            // Use the first reachable cluster node as the target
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
                        String mongoDBURL = genURIString(dbName, oprnHost, oprnPort);
                        // The client is opened only to test reachability and is closed straight
                        // away.
                        mongoClient = getDBClient(oprnHost+":"+oprnPort, mongoDBURL);
                        if(mongoClient != null){
                            try {
                                mongoClient.close();
                                mongoClient = null;
                            } catch(Exception e){e.printStackTrace();}
                            targetIP = oprnHost ;
                            targetPort = oprnPort ;
                            break ;
                        } else {
                            printOut("connection null for host:" + oprnHost + ":" + oprnPort);
                        }
                    } catch(Exception e){
                        printOutStackTrace(methodName + " MongoExtCluBase Exception while getting cluster available for targetHost : " + this.targetHost, e);
                    }//end catch - getting cluster avaHost,avaPort
                }// end if - HostIP or Port is exists from args
            }// end for(cluster ips)
              
            // targetPort must be numeric here, or the pass ends in the outer catch.
            collectMetrics(targetIP,targetPort,targetIP, Integer.parseInt(targetPort));
            Hashtable metricHash = getData(targetIP,targetPort);
            if(metricHash != null){
                printOut(methodName + "After call getData() method ::: metricHash.size : " + metricHash.size() +" metricHash : "+metricHash);
            } else {
                printOut(methodName + "After call getData() method ::: metricHash.size : 0 metricHash : null");
                return ;
            }
            
            
            Hashtable serverStatusHash = (Hashtable) metricHash.get("serverStatus");
            if (serverStatusHash == null || serverStatusHash.size() == 0) {
                return;
            }
            ArrayList measureValueARR;
            Set connKeySet = serverStatusHash.keySet();
            Iterator connItr = connKeySet.iterator();
            // Sums and count restart for each connection key, so each key gets its own Summary
            // row.
            while (connItr.hasNext()) {
                
                double sumTotalConn = 0.0 ;
                double sumCurrentConn = 0.0 ; 
                double sumAvailableConn = 0.0 ;
                
                int count = 0 ;

                String connectionKey = (String) connItr.next();
                Hashtable metricDbSpaceHash = (Hashtable) serverStatusHash.get(connectionKey);
                Set dbsSet = metricDbSpaceHash.keySet();
                Iterator dbsItr = dbsSet.iterator();
                
                while (dbsItr.hasNext()) {
                    String descriptorName = (String) dbsItr.next();
                    // Position 0 of the "connections" list is the current count and position 1 the
                    // available count.
                    ArrayList arrMetric = (ArrayList) ((Hashtable) metricDbSpaceHash.get(descriptorName)).get("connections");
                    double currentConn = -5.0 ; 
                    double availableConn = -5.0 ;
                    double totalConn = 0.0 ; 
                    // A descriptor without connection data is skipped.
                    if(arrMetric == null || arrMetric.size() == 0){
                        continue;
                    }
                                      
                    try {
                        // getDoubleValue returns -5.0 for text that does not parse; a one-entry
                        // list throws on position 1 and leaves availableConn at -5.0.
                        currentConn = getDoubleValue(String.valueOf(arrMetric.get(0)));
                        availableConn = getDoubleValue(String.valueOf(arrMetric.get(1)));
                    } catch (Exception e) {
                        printOutStackTrace(methodName + " MongoExtCluConnTest Exception while getting mongo connections. ", e);
                    }
                    
                    // The total is computed only when both counts are valid, e.g. current 20 and
                    // available 80 give total 100 and percentage 20.0; otherwise the total stays
                    // 0.0 and the percentage -5.0.
                    if (currentConn >= 0 && availableConn >= 0) {
                        totalConn = currentConn + availableConn;
                    }
                    
                    double percentageConn = -5.0 ; 
                    if (totalConn > 0) {
                        percentageConn = (currentConn / totalConn) * 100.0;
                    }

                    measureValueARR = new ArrayList();
                    measureValueARR.add(new Double(totalConn));
                    measureValueARR.add(new Double(currentConn));
                    measureValueARR.add(new Double(availableConn));
                    measureValueARR.add(new Double(percentageConn));
                    
                    // Every descriptor that reached this point is counted, and its values, -5.0
                    // included, are added to the sums.
                    count ++ ;
                    sumTotalConn+= totalConn ;
                    sumCurrentConn+= currentConn ;
                    sumAvailableConn+= availableConn;
                    
                    printOut(methodName + "DESCRIPTOR : " + descriptorName + " , measureList :: "+ measureValueARR);
                    if (!debug) {
                        addNewMeasure(descriptorName, measureValueARR);
                    }
                }
                // No descriptor had connection data: no Summary row either.
                if (count == 0) {
                    continue;
                }
                
                ArrayList summaryARR = new ArrayList();
                // The Summary percentage is summed current over summed total, e.g. descriptors
                // 20/100 and 30/50 give 50/150, about 33.33.
                double sumPercentageConn = sumCurrentConn / sumTotalConn * 100 ;
                
                summaryARR.add(new Double(sumTotalConn));
                summaryARR.add(new Double(sumCurrentConn));
                summaryARR.add(new Double(sumAvailableConn));
                summaryARR.add(new Double(sumPercentageConn));
                
                printOut(methodName + "DESCRIPTOR : Summary, measureList :: "+ summaryARR);
                if (!debug) {
                    addNewMeasure("Summary", summaryARR);
                }
            }

        } catch (Exception e) {
            printOutStackTrace(methodName + " MongoExtCluConnTest Exception while computeMeasure. ", e);
        }
    }
    
   
    /**
     * Parses text as a double, logging the failure and returning -5.0 when it isn't a number, e.g.
     * "null" from a missing entry.
     */
    private double getDoubleValue(String value){
        String methodName = methodNameTemplate("getDoubleValue");
        double doubleNumber = -5.0 ;
        try {
            doubleNumber = Double.parseDouble(value);
        } catch (Exception e) {
            printOutStackTrace(methodName + " MongoExtCluConnTest Exception while get double value. ", e);
      }
      return doubleNumber ;
    }
}
