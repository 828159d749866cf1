/*
 * Reports replication status for the node at targetHost:portNo by running replSetGetStatus on that
 * node. debugComputeMeasures uses collectMetrics and getData only as a gate, then runs the
 * command. parseReplicationInfo keeps the target node's member entry in replicationHash under
 * "set/host:port". Each run is compared with a clone of the previous run's table in prevhash to
 * flag a state change. A change into state "1" stores a switch-over line in ddHash for the detail
 * class, and the first run, with nothing to compare, reports -5 for the compared values.
 */
import com.mongodb.client.MongoClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class MongoRepStatusTest extends MongoDBBase{

    /**
     * Snapshot of replicationHash from the previous run, read before replicationHash is refilled.
     */
    private Hashtable prevhash = new Hashtable();
    /**
     * Holds the "SwitchOverDD" text read by MongoRepStatusTest_DD; freeTest replaces it.
     */
    public Hashtable ddHash = new Hashtable();
    /**
     * Cleared at the start of each run, so only members in the current status are reported.
     */
    private Hashtable replicationHash = new Hashtable();
	private Date d = new Date();
	private SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy");
    
    
    public static void main(String[] args) {
    	MongoRepStatusTest mobj = new MongoRepStatusTest(args); 
    	// Runs two passes in debug mode, so the second has a previous table to compare against.
    	// Debug mode prints rows without adding them.
    	mobj.debugComputeMeasures(new Hashtable(),true);
    	mobj.debugComputeMeasures(new Hashtable(),true);
    }    
    
    public MongoRepStatusTest(String[] args) {
        super(args);
        setMeasureCount(measureCount);  
    }
    
    public void computeMeasures(Hashtable param) {
        debugComputeMeasures(param, false);
    }
    
    @Override
    public void freeTest(){
    	ddHash = new Hashtable();
    }

    public void debugComputeMeasures(Hashtable param, boolean debugMode) {
        String methodName = methodNameTemplate("computeMeasures");
        MongoClient client = null;
        Hashtable metricHash = null;
        String ip = this.targetHost;
        String port = this.portNo ;
        try {
                collectMetrics();
                metricHash = (Hashtable) getData();
                if (metricHash == null) {
					printOut(methodName + "After call getData() method ::: metricHash.size : 0 metricHash : null");
					return;
				}
				printOut(methodName + "After call getData() method ::: metricHash.size : " + metricHash.size()
						+ " metricHash : " + metricHash);
                    JSONObject replicateInfo = null;                    
                    String uri = genURIString(dbName, ip, port);
                    client = getDBClient(ip + ":" + port , uri);
                    // The client is opened for this one command and closed right after.
                    replicateInfo = executeDBCommand(client, dbName, "replSetGetStatus");
                    if (client != null) {
                        client.close();
                        client = null;
                    }
                    long localTime = 0;
                    replicationHash.clear();
					if (replicateInfo != null && replicateInfo.size() > 0) {
						String master = "";
						JSONObject systemTime = (JSONObject) replicateInfo.get("date");

						if (systemTime != null && systemTime.size() > 0) {
							// localTime is the server's "date" in epoch milliseconds and is the
							// reference for heartbeat age; it stays 0 when absent.
							localTime = (Long) systemTime.get("$date");
						}
						String replicaSet = (String) replicateInfo.get("set");
						JSONArray members = (JSONArray) replicateInfo.get("members");
						if (members != null && members.size() > 0) {

							for (int i = 0; i < members.size(); i++) {
								parseReplicationInfo((JSONObject) members.get(i), replicaSet);
							}
						}
					}
                    
					if (replicationHash != null && replicationHash.size() > 0) {
						double deltaUpdate = -5;
						String primaryHost = "";
						String currentHost = "";
						String entityRole = "";
						Enumeration<String> en = replicationHash.keys();
						while (en.hasMoreElements()) {
							String keyHash = en.nextElement();
							if (keyHash == null || keyHash.length() == 0) {
								continue;
							}
							String replicaname = "";
							if (keyHash.indexOf("/") > 0) {
								replicaname = keyHash.substring(0, keyHash.indexOf("/"));
							}
							currentHost = keyHash;
							Hashtable replicationInfo = (Hashtable) replicationHash.get(keyHash);
							String selfHealthStatus = (String) replicationInfo.get("health");
							String statusValue = (String) replicationInfo.get("state");
							// Uptime is converted to minutes when positive, so 3600 becomes 60.0;
							// unreadable text gives -5.
							double staticUptime = getDoubleValue((String) replicationInfo.get("uptime"));
							double deltaElection = -5;
							if (staticUptime > 0) {
								staticUptime = staticUptime / 60;
							}

							// Missing values become "-5" so the new Double calls below still
							// parse.
							if (selfHealthStatus == null || selfHealthStatus.length() == 0) {
								selfHealthStatus = "-5";
							}
							if (statusValue == null || statusValue.length() == 0) {
								statusValue = "-5";
							}
							ArrayList measureList = new ArrayList();
							if (prevhash != null && prevhash.size() > 0) {
								Hashtable prevReplicationInfo = (Hashtable) prevhash.get(keyHash);
								// A member absent from the previous run gets no row this run, only
								// a place in the snapshot for the next.
								if (prevReplicationInfo == null || prevReplicationInfo.size() == 0) {
									continue;
								}

								String prevStatus = (String) prevReplicationInfo.get("state");
								String switchOver = "0";
								// switchOver is 1 when the state differs from last run (compared
								// ignoring case) or the old state is missing.
								if (prevStatus == null || !(prevStatus.equalsIgnoreCase(statusValue))) {
									switchOver = "1";
									if (statusValue != null && statusValue.equalsIgnoreCase("1")) { // primary

										String electedTime = (String) replicationInfo.get("electionDate");
										electedTime = dateFormat(electedTime);
										// primaryHost is assigned further down, so here it holds
										// only what earlier entries of this loop set, starting
										// from the empty string.
										String logMsg = primaryHost + fieldSep + currentHost + fieldSep + electedTime;
										ddHash.put("SwitchOverDD", logMsg);
									}
								}

								if (statusValue != null && !statusValue.equalsIgnoreCase("1")) {
									String lastHeartBeat = (String) replicationInfo.get("lastHeartbeat");
									if (lastHeartBeat != null && lastHeartBeat.length() > 0) {
										if (!lastHeartBeat.equalsIgnoreCase("_")) {
											// Heartbeat age in seconds for a non-primary:
											// localTime 1000000 and heartbeat 990000 give 10. An
											// empty or "_" heartbeat is skipped.
											deltaUpdate = new Double(diffTimeFormat(localTime, Long.parseLong(lastHeartBeat)));
										}
									}
								} else {
									deltaUpdate = -5;
								}

								if (statusValue != null && statusValue.equalsIgnoreCase("1")) {
									primaryHost = keyHash;
								}
								double primary = 0;
								if (statusValue.equalsIgnoreCase("1")) {
									primary = 1;
								}
								// Row order: health, state, switch-over flag, uptime minutes,
								// heartbeat age, primary flag.
								measureList.add(new Double(selfHealthStatus));
								measureList.add(new Double(statusValue));
								measureList.add(new Double(switchOver));
								measureList.add(new Double(staticUptime));
								measureList.add(new Double(deltaUpdate));
								measureList.add(new Double(primary));
								System.out.println("MongoRepStatusTest ReportingName:::"+reportingName+ "  If measureList-----" +measureList);
								if(!debugMode)
								addNewMeasure(measureList);
							} else {
								// First-run row: the switch-over, heartbeat and last slots are all
								// -5, since deltaElection keeps its starting value.
								measureList.add(new Double(selfHealthStatus));
								measureList.add(new Double(statusValue));
								measureList.add(new Double(-5));
								measureList.add(new Double(staticUptime));
								measureList.add(new Double(-5));
								measureList.add(new Double(deltaElection));
								System.out.println("MongoRepStatusTest ReportingName:::"+reportingName+ "  else measureList-----" +measureList);
								if(!debugMode)
								addNewMeasure(measureList);
							}

						}
					}
                    // Cloned because replicationHash itself is cleared at the start of the next
                    // run. Hashtable.clone is shallow, but parseReplicationInfo builds each member
                    // table fresh.
                    prevhash = (Hashtable)replicationHash.clone();
                
            
        } catch (Exception e) {
            printOutStackTrace(methodName + " MongoRepStatusTest Exception while computeMeasure. ", e);
        }
    }
    
    /**
     * Returns -5 when the text does not parse, a null argument included, after logging the
     * exception.
     */
    private double getDoubleValue(String Var) {
        String methodName = methodNameTemplate("getDoubleValue");
        double value = -5 ;
        try {
            value = Double.parseDouble(Var);
        } catch (Exception e) {
            printOutStackTrace(methodName + " MongoRepStatusTest Exception while get double value. ", e);
        }
        return value ;
    }
    
    /**
     * Returns refTime minus originalTime, turned into seconds only when positive. 15000 and 5000
     * give 10, while 5000 and 8000 give -3000 unchanged; a negative input gives 0.
     */
    public long diffTimeFormat(long refTime,long originalTime) {
    	long diffTime = 0 ;
    	try {
    		if (refTime>=0 && originalTime>=0) {
				diffTime = refTime - originalTime;
				if (diffTime > 0) {
					diffTime = diffTime/1000;
				}
				

			}
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	return diffTime;
    }

    /**
     * Stores health, state, uptime, _id, stateStr, the heartbeat and optime dates (epoch ms as
     * strings) and the election date (as Date text, for dateFormat) for the member matching
     * targetHost:portNo. Other members are ignored.
     */
    private void parseReplicationInfo(Object obj,String replicaset) 
    {
    	// The first pass finds the member's "name", matching the key ignoring case.
    	JSONObject replobj = (JSONObject)obj;
		String name= "";
		Set set = replobj.entrySet();
		Iterator itr = set.iterator();
		while (itr.hasNext()) {
			Map.Entry mp = (Map.Entry) itr.next();
			String key = (String) mp.getKey();
			String value = mp.getValue().toString();
			if (key != null && key.equalsIgnoreCase("name")) {
				name = value;
			}
		}
    	Hashtable Expiryhashtable =new Hashtable();
    	String currentNode = targetHost + ":" + portNo;
    	// Matched ignoring case against "host:port" built from targetHost and portNo.
    	if(name!=null && name.length()>0 && name.equalsIgnoreCase(currentNode)){
		if (replobj != null && replobj.size() > 0) 
		{
		
			JSONObject lastHeartbeat = (JSONObject) replobj.get("lastHeartbeat");
			if (lastHeartbeat != null && lastHeartbeat.size() > 0) {
				// Each date field arrives as an object holding a Long under "$date".
				Expiryhashtable.put("lastHeartbeat", String.valueOf(((Long)lastHeartbeat.get("$date")).longValue()));
			}
			JSONObject lastHeartbeatRecv = (JSONObject) replobj.get("lastHeartbeatRecv");
			if (lastHeartbeatRecv != null && lastHeartbeatRecv.size() > 0) {
				Expiryhashtable.put("lastHeartbeatRecv", String.valueOf(((Long)lastHeartbeatRecv.get("$date")).longValue()));
			}
			JSONObject electionDate = (JSONObject) replobj.get("electionDate");
			if (electionDate != null && electionDate.size() > 0) {
				Expiryhashtable.put("electionDate", new Date(((Long)electionDate.get("$date")).longValue()).toString());
			}
			JSONObject optimeDate = (JSONObject) replobj.get("optimeDate");
			if (optimeDate != null && optimeDate.size() > 0) {
				Expiryhashtable.put("optimeDate", String.valueOf(((Long)optimeDate.get("$date")).longValue()));
			}
			 Iterator itr2 = replobj.entrySet().iterator(); 
			 ArrayList currentNodeList = new  ArrayList(); 
			 while(itr2.hasNext()) 
			 {
		        Map.Entry pair = (Map.Entry)itr2.next();
		        String key = (String)pair.getKey(); 
		        String value = pair.getValue().toString();
		        // Values are stored as toString text. The caller compares state with "1" and
		        // parses health and uptime as numbers.
		        if(key!=null && (key.equalsIgnoreCase("_id") ||key.equalsIgnoreCase("health") || key.equalsIgnoreCase("state") || key.equalsIgnoreCase("stateStr") ||key.equalsIgnoreCase("uptime")))
		        {
		        	Expiryhashtable.put(key, value);
		         }			
			 }
			}
			 if(name.equalsIgnoreCase(currentNode))
		     {
				 // The key joins the set name and member name, as in "set/host:port".
				 replicationHash.put(replicaset + "/" + name, Expiryhashtable);
			 }
    	}
    }
    
}
