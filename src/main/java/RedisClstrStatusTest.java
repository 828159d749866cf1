/*
 * Gathers Redis cluster status measures on each cycle. computeMeasures fetches raw output for the
 * cluster command and parses it into nested tables. getRedisCluster then maps recognized metric
 * keys onto fixed measure slots through name and index tables read from the INI file. When the
 * slot-0 metric reads 1, it also fetches node and cluster-info output, diffs the node set against
 * the previous cycle, and lets getRedisClusterWithClusterInfo fill the rest of the slots. Node
 * snapshots and the added/deleted maps live in instance fields between cycles, so
 * getClusterNodesDetails must run before those counts are read.
 */
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class RedisClstrStatusTest extends RedisClstrBase {
	/**
	 * Command name handed to getMetricsWithRetry on every cycle.
	 */
	private static final String REDIS_CLUSTER_COMMAND = "Cluster";
	// Redis measure Name define here
	private static final String indexSubject = "REDIS_OSS_CLUSTER_MEASURE_INDEX";
	private static final String nameSubject = "REDIS_OSS_CLUSTER_MEASURE";

	/**
	 * Static, so a reload triggered by any instance replaces the tables seen by all instances.
	 */
	private static Hashtable measureIndexTable = new Hashtable();
	private static Hashtable measureNameTable = new Hashtable();
	/**
	 * Node snapshot from the prior cycle, keyed by node id and replaced at the end of
	 * getClusterNodesDetails.
	 */
	private Hashtable previousClusterNodesDetails = new Hashtable();
	private Hashtable currentClusterNodesDetails = new Hashtable();
	/**
	 * Results of the last diff. Their sizes are written into slots 10 and 11.
	 */
	Hashtable addedClusterNodesDetails = new Hashtable();
	Hashtable deletedClusterNodesDetails = new Hashtable();

	private static ArrayList redisNameList = new ArrayList();
	/**
	 * INI modification time at the last table load. getRedisCluster compares against it to decide
	 * whether to reload.
	 */
	private long lastModifiedTime = 0L;
	private Date modifiedDate;

	// Redis cluster measures
	private static final boolean isInfoBased = false;
	/**
	 * Set from the slot-0 metric in getRedisCluster. getClusterNodesDetails parses nodes only
	 * while this is true.
	 */
	public boolean isClusterEnabled = false;

	public RedisClstrStatusTest(String[] args) {
		super(args);

		// Failures here are logged and swallowed, so the object can exist with empty tables and
		// lastModifiedTime still 0; any positive modification time then forces a reload on the
		// first cycle.
		try {
			needAgentlessDD = true;
			logger.info("{} Initializing RedisClstrStatusTest ...", logPrefix);
			setMeasureCount(this.measureCount);
			measureIndexTable = getIndexTable(indexSubject);
			measureNameTable = getNameTable(nameSubject);
			redisNameList = getNameList(nameSubject);
			// initial required params and related INI file object
			this.lastModifiedTime = getModifiedTime();
			logger.info("{} RedisClstrStatusTest initialized successfully", logPrefix);

		} catch (Exception e) {
			logger.warn("{} Exception while initializing RedisClstrStatusTest", logPrefix, e);
		}
	}

	public void computeMeasures(Hashtable p) {
		try {
			logger.debug("{} - {}",logPrefix, testStart);
			logger.debug( "{} isAutoDiscoverClusterNodeEnabled : {}, clusterNodesFromTestParam : {}, clusterNodesFromIni : {}", logPrefix,
					this.isClusterNodesAutoDiscoveryEnabled(), this.getClusterNodesFromTestParam(), this.getClusterNodesFromIni());
			String measureString = this.getMetricsWithRetry(REDIS_CLUSTER_COMMAND);
			// Null or empty output skips parsing entirely.
			if (measureString != null && measureString.length() > 0) {
				Hashtable results = this.parseMetrics(measureString, isInfoBased);
				ArrayList measure = getRedisCluster(results,measureString);
				logger.info("{} The ArrayList  measure contains = {}", logPrefix, measure);	
				addNewMeasure(measure);
			} else {
				ArrayList measures = finalMeasures(this.measureCount);
				// With no output, the default list is sent with slot 4 set to 0.0, the same value
				// a "fail" cluster state produces.
				measures.set(4, new Double(0.0));
				addNewMeasure(measures);
				logger.info( "{} Redis Cluster Details is null or empty, hence sending -1 value for Cluster_State : {} ", logPrefix, measures);
			}
		} catch (Exception exp) {
			// Any failure leaves this cycle with no measure added.
			logger.warn( "{} Exception occured in computeMeasures method {}", logPrefix, exp);
		} finally {
			logger.debug("{} - {}",logPrefix, testEnd);
		}
	}

	// methods to get redis measure values
	public ArrayList getRedisCluster(Hashtable metricObject, String measureString) {
		ArrayList measure = finalMeasures(this.measureCount);
		// Empty parse results return the default-filled list unchanged.
		if (metricObject == null || metricObject.size() == 0) {
			logger.debug( "{} [getRedisCluster]  metricObject is null or empty ,thus returning null", logPrefix);
			return measure;
		}
		try {
			// re-read the measure tables when the INI file has changed
			long modifiedTime = this.getModifiedTime();
			// Strictly greater, so an unchanged file skips re-reading the three tables.
			if ((modifiedTime - this.lastModifiedTime) > 0) {
				this.modifiedDate = new Date(modifiedTime);
				this.updateINIFileObject();
				measureIndexTable = this.getIndexTable(indexSubject);
				measureNameTable = this.getNameTable(nameSubject);
				redisNameList = this.getNameList(nameSubject);
				this.lastModifiedTime = modifiedTime;
			}
			logger.debug("{} metricObject : {}, measureIndexTable : {}, measureNameTable  : {},redisNameList     : {}",
					logPrefix , metricObject, measureIndexTable, measureNameTable, redisNameList);
			// Outer keys group metrics; each value is a table of raw metric key to value.
			Iterator testKeys = metricObject.keySet().iterator();
			while (testKeys.hasNext()) {
				String testKey = (String) testKeys.next();
				Hashtable testKeyValue = null;
				try {
					testKeyValue = (Hashtable) metricObject.get(testKey);
					logger.debug( "{} [getRedisCluster] The Metric key and value table is : {}", logPrefix, testKeyValue);
				} catch (Exception e) {
					logger.warn("{} [getRedisCluster] Exception occured while fetching the values from testTable {}", logPrefix,e);
				}
				if (testKeyValue == null || testKeyValue.size() <= 0)
					continue;
				Iterator metricKeys = testKeyValue.keySet().iterator();
				while (metricKeys.hasNext()) {
					String metricKey = (String) metricKeys.next();
					Object metricKeyValue = null;
					try {
						metricKeyValue = testKeyValue.get(metricKey);
					} catch (Exception e) {
						logger.warn("{} [getRedisCluster] Exception occured while getting fetching the values from metricTable {}",logPrefix,e);
					}
					// Unrecognized keys are skipped. A recognized key with no name or index entry
					// makes toString throw, and the outer catch returns the list as filled so far.
					if (redisNameList.contains(metricKey)) {
						String metricName = (String) measureNameTable.get(metricKey);
						int index = Integer.parseInt(measureIndexTable.get(metricName).toString());
						try {
							double value = Double.parseDouble(metricKeyValue.toString());
							// For example, slot-0 value 1 switches to the cluster path, while
							// slot-0 value 0 is just stored in slot 0.
							if (index == 0 && value == 1) {
								this.isClusterEnabled = true;
								logger.debug( "{} Is cluster enabled  : {}", logPrefix, this.isClusterEnabled );
								// Must run before getRedisClusterWithClusterInfo, which reads the
								// added and deleted map sizes it produces.
								this.getClusterNodesDetails();
								String clusterInfo = this.getClusterInfoDetailsOuput();
								// Cluster info output is appended and the whole string reparsed,
								// so keys from both outputs reach the second pass.
								measureString = measureString + clusterInfo;
								//get the updated measures with the cluster info measures 
								logger.debug( "{} [getRedisCluster]  Cluster info command result : {}", logPrefix, measureString);
								Hashtable results = this.parseMetrics(measureString, isInfoBased);
								measure = getRedisClusterWithClusterInfo(results,measure);
								return measure;
							} else {
								this.isClusterEnabled = false;
								logger.debug( "{} Is cluster enabled  : {}", logPrefix, this.isClusterEnabled);
								measure.set(index, new Double(value));
							}
							// Returns after the first recognized key whose value parses, so at
							// most one slot is filled on this path.
							return measure;
						} catch (Exception exp) {
							// A non-numeric value is logged and the scan moves on to the next key.
							logger.warn("{} [getRedisCluster] Exception occured while parsing String to Double", logPrefix,exp);
						}
					}
				}
			}
		} catch (Exception measureError) {
			logger.warn("{} Exception occurred in [getRedisCluster] ",logPrefix, measureError);
		}
		return measure;
	}

	// methods to get redis measure values
	public ArrayList getRedisClusterWithClusterInfo(Hashtable metricObject,ArrayList measure) {

		// Overwrites slots in the given list in place and returns that same list.
		try {

			Iterator testKeys = metricObject.keySet().iterator();
			while (testKeys.hasNext()) {
				String testKey = (String) testKeys.next();
				Hashtable testKeyValue = null;
				try {
					testKeyValue = (Hashtable) metricObject.get(testKey);
					logger.debug( "{} [getRedisClusterWithClusterInfo] The Metric key and value table is : {}", logPrefix,testKeyValue);
				} catch (Exception e) {
					logger.warn("{} [getRedisClusterWithClusterInfo] Exception occured while fetching the values from testTable {}", logPrefix,e);
				}
				if (testKeyValue == null || testKeyValue.size() <= 0) {
					continue;
				}
				Iterator metricKeys = testKeyValue.keySet().iterator();
				while (metricKeys.hasNext()) {
					String metricKey = (String) metricKeys.next();
					Object metricKeyValue = null;
					try {
						metricKeyValue = testKeyValue.get(metricKey);
						logger.debug("{} [getRedisClusterWithClusterInfo] The metric name is : {} and its value is : {}", logPrefix,metricKey, metricKeyValue);
					} catch (Exception e) {
						logger.warn("{} [getRedisClusterWithClusterInfo] Exception occured while getting fetching the values from metricTable ",logPrefix,e);
					}
					if (redisNameList.contains(metricKey)) {
						String metricName = (String) measureNameTable.get(metricKey);
						String metricValueString = metricKeyValue.toString();
						int index = Integer.parseInt(measureIndexTable.get(metricName).toString());
						// Logged value for slots forced to -5.0.
						double value = -5.0;
						try {
							// Slots 0, 3 and 9 are set to -5.0 regardless of the reported value.
							if (index == 0) {
								measure.set(index, new Double(-5.0));
							} else if (index == 4) {
								//if the cluster state is fail send 0 , if the state is ok send 1.
								if(metricValueString.equalsIgnoreCase("fail")) {
									value=0;
									measure.set(index, new Double(value));	
								}
								else if(metricValueString.equalsIgnoreCase("ok")) {
									value=1;
									measure.set(index, new Double(value));
								}
							} else if (index == 3 || index == 9) {					
								measure.set(index, new Double(-5.0));
							} else {
								// A non-numeric value throws here, is caught below, and leaves the
								// slot untouched.
								value = Double.parseDouble(metricValueString);
								measure.set(index, new Double(value));
							}
							logger.debug("{} [getRedisClusterWithClusterInfo]  index : {} ==> metric name : {} value : {}", logPrefix ,index , metricKey, value);
						} catch (Exception exp) {
							logger.warn("{} [getRedisClusterWithClusterInfo] Exception occured while parsing String to Double",logPrefix);
						}
					}
				}
				// Sits inside the outer loop, so these slots and the node fetch below are repeated
				// once per outer group.
				measure.set(10, new Double(addedClusterNodesDetails.size()));
				measure.set(11, new Double(deletedClusterNodesDetails.size()));
				try {
					Hashtable clusterData = this.getClusterNodesWithRetry();
					if(clusterData != null) {
						// -5 means not reported. Only non-negative counts overwrite slots 7 and
						// 12; for example masterNodes "3" sets slot 7 to 3.0.
						int masterNodes = -5;
						int slaveNodes = -5;
						if(clusterData.containsKey("masterNodes")) {
							// Concatenation turns any stored object into a string. A non-integer
							// throws, and the catch below also skips the slave count.
							masterNodes = Integer.parseInt(""+clusterData.get("masterNodes"));
						}
						if(clusterData.containsKey("slaveNodes")) {
							slaveNodes = Integer.parseInt(""+clusterData.get("slaveNodes"));						
						}
						if(masterNodes > -1) {
							measure.set(7, new Double(masterNodes));
						}
						if(slaveNodes > -1) {
							measure.set(12, new Double(slaveNodes));
						}
					}
				}catch (Exception e) {
					logger.warn("{} Exception occurred in [getRedisClusterWithClusterInfo] ", logPrefix,e);
				}
			}
			return measure;
		} catch (Exception measureError) {
			logger.warn("{} Exception occurred in [getRedisClusterWithClusterInfo] ", logPrefix,measureError);
		}
		return measure;
	}

	Hashtable getClusterNodesDetails() {
		// Parses the node list output, one line per node with space-separated fields, into a map
		// of node id to field table, then rotates the snapshots.
		Hashtable clusterNodesDetails = new Hashtable();
		try {
			// When false the map stays empty, and the current snapshot becomes empty too.
			boolean clusterEnabled = this.isClusterEnabled;
			if (clusterEnabled) {
				String clusterNodes = this.getClusterNodesDetailsOuput();
				logger.debug("{} Cluster nodes result : {}", logPrefix, clusterNodes);
				if (clusterNodes != null && clusterNodes.length() > 0) {
					StringTokenizer lineTokenizer = new StringTokenizer(clusterNodes, "\n");
					while (lineTokenizer.hasMoreTokens()) {
						Hashtable nodesDetails = new Hashtable();
						String id = "-";
						String ip = "-";
						String port = "-";
						String flags = "-";
						String masterId = "-";
						String ping_sent = "-";
						String pong_recv = "-";
						String config_epoch = "-";
						String link_state = "";
						String slot = "-";

						String lineString = lineTokenizer.nextToken().trim();
						// Splits on single spaces. A line with fewer than 8 fields throws, the
						// remaining lines are abandoned, and nodes parsed so far are kept.
						String[] measureTokenizer = lineString.split(" ");

						id = measureTokenizer[0];
						String ipPort = measureTokenizer[1];
						if (ipPort.contains(":") && ipPort.length() > 5 && !ipPort.startsWith(":")) {
							String ipPortOnly = ipPort.contains("@") ? ipPort.substring(0, ipPort.indexOf("@")) : ipPort;
							ip = ipPortOnly.substring(0, ipPortOnly.lastIndexOf(":"));
							port = ipPortOnly.substring(ipPortOnly.lastIndexOf(":") + 1);
						} else if (ipPort.length() > 5 && ipPort.startsWith(":")) {
							ip = "-";
							ipPort = ipPort.substring(1);
							port = ipPort.contains("@") ? ipPort.substring(0, ipPort.indexOf("@")) : ipPort;
						}

						flags = measureTokenizer[2];
						masterId = measureTokenizer[3];
						ping_sent = measureTokenizer[4];
						pong_recv = measureTokenizer[5];
						config_epoch = measureTokenizer[6];
						link_state = measureTokenizer[7];
						// The slot field is optional, and only its first token is kept.
						slot = measureTokenizer.length > 8 ? measureTokenizer[8] : "-";

						nodesDetails.put("nodeId", id);
						nodesDetails.put("ip", ip);
						nodesDetails.put("port", port);
						nodesDetails.put("flag", flags);
						nodesDetails.put("masterId", masterId);
						nodesDetails.put("pingSent", ping_sent);
						nodesDetails.put("pongReceived", pong_recv);
						nodesDetails.put("configVersion", config_epoch);
						nodesDetails.put("linkStaus", link_state);
						nodesDetails.put("slot", slot);
						// A repeated id overwrites the earlier entry.
						clusterNodesDetails.put(id, nodesDetails);
					}
				}
			}
		} catch (Exception exp) {
			logger.warn("{} Exception while fetching the values",logPrefix, exp);
		} finally {
			logger.debug("{} - Test cycle END ",logPrefix);
		}
		logger.info("{} - PreviousClusterNodesDetails  = {}",logPrefix ,previousClusterNodesDetails);
		// Runs even after an exception. The current snapshot must be set before both diffs and
		// previous replaced after them, otherwise each diff would compare a snapshot with itself.
		currentClusterNodesDetails = clusterNodesDetails;
		logger.info("{} CurrentClusterNodesDetails  = {}",logPrefix,currentClusterNodesDetails);	
		getAddedClusterNodesDetails();
		getDeletedClusterNodesDetails();
		previousClusterNodesDetails = currentClusterNodesDetails;

		return clusterNodesDetails;
	}

	// returns the newly added nodes in cluster
	@SuppressWarnings("unchecked")
	Hashtable getAddedClusterNodesDetails() {
		Hashtable addedNodes = new Hashtable();
		// On the first cycle the previous snapshot is empty, so no node is reported as added
		// instead of every node.
		if (!previousClusterNodesDetails.isEmpty()) {
			for (Iterator iterator = currentClusterNodesDetails.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry thisEntry = (Map.Entry) iterator.next();
				Object key = thisEntry.getKey();
				if (!previousClusterNodesDetails.containsKey(key)) {
					Hashtable thisNode = (Hashtable) currentClusterNodesDetails.get(key);
					addedNodes.put(key, thisNode);
				}
			}
		}
		logger.info("{} - AddedNodes  = {}",logPrefix ,addedNodes);
		addedClusterNodesDetails = addedNodes;
		return addedNodes;
	}

	// returns the newly deleted nodes in cluster
	private Hashtable getDeletedClusterNodesDetails() {
		Hashtable deletedNodes = new Hashtable();
		// An empty current snapshot reports no deletions, so a failed node fetch does not count
		// every node as deleted.
		if (!currentClusterNodesDetails.isEmpty()) {
			for (Iterator iterator = previousClusterNodesDetails.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry thisEntry = (Map.Entry) iterator.next();
				Object key = thisEntry.getKey();
				if (!currentClusterNodesDetails.containsKey(key)) {
					Hashtable thisNode = (Hashtable) previousClusterNodesDetails.get(key);
					deletedNodes.put(key, thisNode);
				}
			}
		}
		logger.info("{} - deletedNodes = {}",logPrefix ,deletedNodes);
		deletedClusterNodesDetails = deletedNodes;
		return deletedNodes;
	}

	// main function to run the test locally
	public static void main(String arg[]) throws InterruptedException {
		Hashtable p = new Hashtable();
		RedisClstrStatusTest redisCluster = new RedisClstrStatusTest(arg);
		// Runs a cycle every 10 seconds until the process is stopped.
		while (true) {
			redisCluster.computeMeasures(p);
			Thread.sleep(10000);
		}
	}
}
