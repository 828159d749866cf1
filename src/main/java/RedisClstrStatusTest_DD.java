/*
 * Turns the cluster state gathered by a RedisClstrStatusTest into rows of separated fields, one
 * row per node, and uploads them. cluster_known_nodes_dd parses the raw CLUSTER NODES text line by
 * line, while cluster_added_nodes_dd and cluster_deleted_nodes_dd read per-node hashtables held by
 * the test object. Each of the three methods casts its EgTest argument and builds rows only when
 * the test reports a cluster. It passes each row to addLine and then calls uploadResults, even
 * when nothing was added or parsing failed. main shows the needed order: computeMeasures on the
 * test first, then the three methods reading its fields.
 */
import com.eg.org.slf4j.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class RedisClstrStatusTest_DD extends EgTest_DD 
{
	
	public RedisClstrStatusTest_DD(String name) 
	{
		super(name);
	}
	
	/**
	 * Holds the result of the most recent uploadResults call from any of the three methods; each
	 * call overwrites it.
	 */
	boolean uploadStatus = false;
	protected static final Logger logger = RedisBase.logger;
	public static String line = "";

	public void cluster_known_nodes_dd(String methodName, String measureName, String targetHost, String reportingName,
	        String portNo, String siteName, String info,
			String msmtHost, String msmtTime, String state, EgTest test) {

		try {
			logger.debug("[{}:{}]  RedisClstrStatusTest_DD - Test cycle START", reportingName, portNo);
			// A test of any other type throws ClassCastException here; the outer catch logs it and
			// the upload below still runs.
			RedisClstrStatusTest clusterTest = (RedisClstrStatusTest)test;
			boolean isClusterEnabled = false;
			
			isClusterEnabled = clusterTest.isClusterEnabled;
			
			if(isClusterEnabled) {
				
				String clusterNodes = clusterTest.getClusterNodesDetailsOuput();

				logger.warn("[{}:{}] [RedisClstrStatusTest_DD] [cluster_known_nodes_dd] Cluster nodes result : {}", reportingName, portNo, clusterNodes);
				
				if(clusterNodes != null && clusterNodes.length() > 0)
				{
					// Each newline-separated token is one node line; StringTokenizer returns no
					// empty tokens, so blank lines never reach the parser, and each token is
					// trimmed before splitting.
					StringTokenizer lineTokenizer = new StringTokenizer(clusterNodes, "\n");
					
					while(lineTokenizer.hasMoreTokens()) 
					{
						// Every field starts as "-" so a column that is never filled still shows a
						// placeholder; link_state alone starts as an empty string.
						String id = "-";
						String ip = "-";
						String port = "-";
						String flags = "-";
						String master = "-";
						String ping_sent = "-";
						String pong_recv = "-";
						String config_epoch = "-";
						String link_state = "";
						String slot = "-";
						String lineString = lineTokenizer.nextToken().trim();
						try {
							// Fields follow the CLUSTER NODES layout: id, address, flags, master,
							// ping-sent, pong-recv, config-epoch, link-state, then slots. A line
							// with fewer than eight fields throws at the missing index before
							// addLine is reached, so only that line is dropped.
							String measureTokenizer[] = lineString.split(" ");
							id = measureTokenizer[0];
							
							String ipPort = measureTokenizer[1];
							
							if(ipPort.contains(":") && ipPort.length() > 5 && !ipPort.startsWith(":")) {
								// The port follows the last colon before "@", so an address that
								// itself contains colons stays whole in ip.
								String ipPortOnly = ipPort.contains("@") ? ipPort.substring(0, ipPort.indexOf("@")) : ipPort;
								ip = ipPortOnly.substring(0, ipPortOnly.lastIndexOf(":"));
								port = ipPortOnly.substring(ipPortOnly.lastIndexOf(":") + 1);
							}
							else if(ipPort.length() > 5 && ipPort.startsWith(":")) {
								ip = "-"; 
								ipPort = ipPort.substring(1);
								port = ipPort.contains("@") ? ipPort.substring(0,ipPort.indexOf("@")) : ipPort;
							}
							
							flags = measureTokenizer[2];
							master = measureTokenizer[3];
							// A zero ping or pong time is shown as "-"; any other value is
							// formatted as a millisecond epoch, and a non-numeric one throws and
							// drops the line.
							ping_sent = measureTokenizer[4].equals("0") ? "-" : getDateTimeFromEpochTime(measureTokenizer[4]);
							pong_recv = measureTokenizer[5].equals("0") ? "-" : getDateTimeFromEpochTime(measureTokenizer[5]);
							config_epoch = measureTokenizer[6];
							link_state = measureTokenizer[7];
							// Only the token at index 8 is kept; further slot ranges at index 9
							// onward are not included. A node with no slots gets "-".
							slot = measureTokenizer.length > 8 ? measureTokenizer[8] : "-";

							// The append order sets the column layout of the uploaded row; every
							// field, including the last, is followed by fieldSep.
							StringBuilder comp = new StringBuilder();
							comp.append(id).append(fieldSep);
							comp.append(ip).append(fieldSep);
							comp.append(port).append(fieldSep);
							comp.append(flags).append(fieldSep);
							comp.append(master).append(fieldSep);
							comp.append(ping_sent).append(fieldSep);
							comp.append(pong_recv).append(fieldSep);
							comp.append(config_epoch).append(fieldSep);
							comp.append(link_state).append(fieldSep);
							comp.append(slot).append(fieldSep);
							
							logger.info("[{}:{}][RedisClstrStatusTest_DD] [cluster_known_nodes_dd] comp  : {}",reportingName, portNo, comp.toString());
							addLine(comp.toString());
							
						} catch (Exception e) {
							// Errors are caught per line, so one malformed node line does not stop
							// the lines after it.
							logger.warn("[{}:{}][RedisClstrStatusTest_DD] [cluster_known_nodes_dd] Exception while parsing the values : {}",reportingName, portNo, lineString, e);
						}
					}
					
				}
				
			} else {
				logger.info("[{}:{}][RedisClstrStatusTest_DD] [cluster_known_nodes_dd] No(t) cluster data", reportingName, portNo);
			}
			
		} catch (Exception e) {
			logger.warn("[{}:{}][RedisClstrStatusTest_DD] [cluster_known_nodes_dd] Exception while fetching the values", reportingName, portNo, e);
		} finally {
			logger.warn("[{}:{}]  RedisClstrStatusTest_DD - Test cycle END ", reportingName, portNo);
		}
		// Runs after the try block whatever happened in it, so an empty or partial set of rows is
		// still uploaded.
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,
					msmtTime, state);
			if (uploadStatus == true) {
			}
		} catch (Exception e) {
			logger.warn("Error", "Exception while uploading RedisClstrStatusTest_DD", e);
		}
	}
	
	public void cluster_added_nodes_dd(String methodName, String measureName, String targetHost, String reportingName,
	        String portNo, String siteName, String info,
			String msmtHost, String msmtTime, String state, EgTest test) {

		try {
			boolean isClusterEnabled = false;
			logger.debug("[{}:{}]  RedisClstrStatusTest_DD - Test cycle START", reportingName, portNo);
			RedisClstrStatusTest clusterTest = (RedisClstrStatusTest)test;
			isClusterEnabled = clusterTest.isClusterEnabled;
			
			if(isClusterEnabled) {
				
				// Each value in this table is itself a Hashtable describing one node under the
				// keys nodeId, ip, port, flag and masterId; a null table throws here and lands in
				// the outer catch.
				Hashtable clusterNodes = clusterTest.addedClusterNodesDetails;
				
				if(clusterNodes.size() > 0) {
					
					logger.warn("[{}:{}] [RedisClstrStatusTest_DD] [cluster_added_nodes_dd] Added nodes result : {}", reportingName, portNo, clusterNodes);
					
					Iterator entries = clusterNodes.entrySet().iterator();
					
					while(entries.hasNext()) {
						
						String id = "-";
						String ip = "-";
						String port = "-";
						String flags = "-";
						String master = "-";
						StringBuilder comp = new StringBuilder();
						
						Map.Entry thisEntry = (Map.Entry) entries.next();
						thisEntry.getKey();
						// A value that is not a Hashtable throws ClassCastException, which ends
						// the loop in the outer catch; rows added before it stay, later entries
						// are not added.
						Hashtable thisNode = (Hashtable) thisEntry.getValue();
						
						// A missing key yields null, which StringBuilder writes as the text
						// "null"; the "-" defaults above are always overwritten by these lookups.
						id = (String)thisNode.get("nodeId");
						ip = (String)thisNode.get("ip");
						port = (String)thisNode.get("port");
						flags = (String)thisNode.get("flag");
						master = (String)thisNode.get("masterId");

						comp.append(id).append(fieldSep);
						comp.append(ip).append(fieldSep);
						comp.append(port).append(fieldSep);
						comp.append(flags).append(fieldSep);
						comp.append(master).append(fieldSep);
						

						logger.info("[{}:{}][RedisClstrStatusTest_DD] [cluster_added_nodes_dd] comp : {}", reportingName, portNo, comp.toString());
						addLine(comp.toString());
					}
					
				}
				else {
					logger.info("[{}:{}][RedisClstrStatusTest_DD] [cluster_added_nodes_dd] No added cluster-node data", reportingName, portNo);
				}
				
			} else {
				logger.info("[{}:{}][RedisClstrStatusTest_DD] [cluster_added_nodes_dd] No(t) cluster data", reportingName, portNo);
			}
			
		} catch (Exception e) {
			logger.warn("[{}:{}][RedisClstrStatusTest_DD] [cluster_added_nodes_dd] Exception while fetching the values", reportingName, portNo, e);
		} finally {
			logger.debug("[{}:{}]  RedisClstrStatusTest_DD - Test cycle END ", reportingName, portNo);
		}
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if (uploadStatus == true) {
			}
		} catch (Exception e) {
			logger.warn("Error", "Exception while uploading RedisClstrStatusTest_DD", e);
		}
	}
	
	public void cluster_deleted_nodes_dd(String methodName, String measureName, String targetHost, String reportingName,
	        String portNo, String siteName, String info,
			String msmtHost, String msmtTime, String state, EgTest test) {

		try {
			boolean isClusterEnabled = false;
			logger.debug("[{}:{}]  RedisClstrStatusTest_DD - Test cycle START", reportingName, portNo);
			RedisClstrStatusTest clusterTest = (RedisClstrStatusTest)test;
			isClusterEnabled = clusterTest.isClusterEnabled;
			
			if(isClusterEnabled) {
				
				// Same layout as the added-nodes table: node hashtables keyed by nodeId, ip, port,
				// flag and masterId, turned into five-column rows.
				Hashtable clusterNodes = clusterTest.deletedClusterNodesDetails;
				if(clusterNodes.size() > 0) {
					logger.debug("[{}:{}] [RedisClstrStatusTest_DD] [cluster_deleted_nodes_dd] Deleted nodes result : ", reportingName, portNo, clusterNodes);
					
					Iterator entries = clusterNodes.entrySet().iterator();
					
					while(entries.hasNext()) {
						
						String id = "-";
						String ip = "-";
						String port = "-";
						String flags = "-";
						String master = "-";
						StringBuilder comp = new StringBuilder();
						
						Map.Entry thisEntry = (Map.Entry) entries.next();
						thisEntry.getKey();
						Hashtable thisNode = (Hashtable) thisEntry.getValue();
						
						id = (String)thisNode.get("nodeId");
						ip = (String)thisNode.get("ip");
						port = (String)thisNode.get("port");
						flags = (String)thisNode.get("flag");
						master = (String)thisNode.get("masterId");

						
						
						comp.append(id).append(fieldSep);
						comp.append(ip).append(fieldSep);
						comp.append(port).append(fieldSep);
						comp.append(flags).append(fieldSep);
						comp.append(master).append(fieldSep);
						

						logger.info("[{}:{}][RedisClstrStatusTest_DD] [cluster_deleted_nodes_dd] comp : {}", reportingName, portNo, comp);
						addLine(comp.toString());
					}
					
				}
				else {
					logger.info("[{}:{}][RedisClstrStatusTest_DD] [cluster_deleted_nodes_dd] No deleted cluster-node data", reportingName, portNo);
				}
				
			} else {
				logger.info("[{}:{}][RedisClstrStatusTest_DD] [cluster_deleted_nodes_dd] No(t) cluster data", reportingName, portNo);
			}
			
		} catch (Exception e) {
			logger.warn("[{}:{}][RedisClstrStatusTest_DD] [cluster_deleted_nodes_dd] Exception while fetching the values", reportingName, portNo, e);
		} finally {
			logger.debug("[{}:{}]  RedisClstrStatusTest_DD - Test cycle END ", reportingName, portNo);
		}
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,
					msmtTime, state);
			if (uploadStatus == true) {
			}
		} catch (Exception e) {
			logger.warn("Error", "Exception while uploading RedisClstrStatusTest_DD", e);
		}
	}
	
	/**
	 * Long.parseLong reads the text as milliseconds since the epoch, and SimpleDateFormat renders
	 * it in the JVM's default time zone and locale; non-numeric text throws NumberFormatException,
	 * which the calling line loop catches.
	 */
	String getDateTimeFromEpochTime(String epoch) {
		String date = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss").
							format(new Date(Long.parseLong(epoch)));
		return date;
	}
	
	
	public static void main(String args[]) throws InterruptedException
	{
		// computeMeasures runs first on the same object whose fields the three methods then read;
		// dd is built with a null name, passed to the superclass constructor.
		RedisClstrStatusTest test = new RedisClstrStatusTest(args);
		RedisClstrStatusTest_DD dd = new RedisClstrStatusTest_DD(null);

		test.computeMeasures(new Hashtable());
		dd.cluster_known_nodes_dd("methodName", "measureName", "targetHost", "reportingName", "portNo", "siteName", "info",
				"msmtHost", "msmtTime", "state", test);
		dd.cluster_added_nodes_dd("methodName", "measureName", "targetHost", "reportingName", "portNo", "siteName", "info",
				"msmtHost", "msmtTime", "state", test);
		dd.cluster_deleted_nodes_dd("methodName", "measureName", "targetHost", "reportingName", "portNo", "siteName", "info",
				"msmtHost", "msmtTime", "state", test);
		
	}

}
