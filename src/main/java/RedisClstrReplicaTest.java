/*
 * Collects replication metrics from a single Redis node, or from every node listed in the cluster
 * data, and turns each node's Replication section into a fixed-length list of numeric measures.
 * computeMeasures chooses between standalone and cluster mode. In cluster mode, geNodeDetails
 * walks each master group and calls getRedisMeasureForReplication for every ip:port entry. That
 * method maps metric keys to list positions through index and name tables, which it reloads
 * whenever the configuration file's modified time moves forward. It also checks the node's role
 * against the expected_redis_role parameter. The previous-value maps and role history live on the
 * instance, so counter deltas and role-change messages only work when the same object runs cycle
 * after cycle.
 */
import com.eg.EgUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

public class RedisClstrReplicaTest extends RedisClstrBase {

	private static final String REDIS_REPLICATION_COMMAND = "Replication";
	private static final String indexSubject = "REDIS_OSS_CLUSTER_REPLICATION_MEASURE_INDEX";
	private static final String nameSubject = "REDIS_OSS_CLUSTER_REPLICATION_MEASURE";
	/**
	 * These tables are static, so every instance shares them; the constructor and any
	 * configuration reload replace them for all instances at once.
	 */
	private static Hashtable measureIndexTable =  new Hashtable();
	private static Hashtable measureNameTable =  new Hashtable();
	private static ArrayList redisNameList = new ArrayList();
	/**
	 * Modified time seen at the last table load; a later getModifiedTime value that is strictly
	 * larger triggers a reload.
	 */
	private long lastModifiedTime = 0;
	private static final boolean isInfoBased = false;

    /**
     * Each node keyed by ip:port keeps its own baseline, so nodes in one cluster never subtract
     * each other's readings; a node seen for the first time is compared with 0.
     */
    private HashMap<String, Double> previousMastRepOffset = new HashMap<>(); // by ip:port
    private HashMap<String, Double> previousSlavRepOffset = new HashMap<>(); // by ip:port
    private double previousRepBacklogSize = 0;
    private HashMap<String, Double> previousRepBacklogFirByteOff = new HashMap<>(); // by ip:port
    private HashMap<String, Double> previousRepBacklogHistLen = new HashMap<>(); // by ip:port

	/**
	 * Expected roles as comma-separated entries of node:role, where the node is written ip#port,
	 * because that is the key looked up when roles are checked.
	 */
	private String redisRoles = "";

	/**
	 * Keyed by "+" plus the node descriptor; in standalone mode the descriptor is empty, so the
	 * key is just "+".
	 */
	public Hashtable clusterNodeRedisInfo = new Hashtable();
	/**
	 * Holds a status sentence per ip:port only after a role change or mismatch has been seen; the
	 * shown code never removes entries.
	 */
	public Hashtable clusterNodeRoleStatus = new Hashtable();
	public Hashtable previousClusterNodeRoleStatus = new Hashtable();// Last known role per node
	/**
	 * Timestamp plus date text, refreshed each cycle and only written into the role log line.
	 */
	public String runtime = "";


	/**
	 * Any failure here is only logged, leaving the tables and redisRoles as they were. An empty
	 * redisRoles disables role checks.
	 */
	public RedisClstrReplicaTest(String argumentString[]) {
		super(argumentString);
		try {
			
			needAgentlessDD = true;
			logger.info(logPrefix + " Initializing RedisReplicationTest ...");
			setMeasureCount(measureCount);
			measureIndexTable = getIndexTable(indexSubject);
			measureNameTable = getNameTable(nameSubject);
			redisNameList = getNameList(nameSubject);
			this.lastModifiedTime = getModifiedTime();

			redisRoles = getValueForParam("expected_redis_role");
			logger.info(logPrefix + " RedisReplicationTest initialized successfully");
		} catch (Exception e) {
			logger.warn(logPrefix + " Exception while initializing RedisReplicationTest", e);
		}

	};

	/**
	 * When clustering is off, one descriptor-less list is sent for the configured ip and port, and
	 * nothing is sent at all if that server is unreachable. When clustering is on, the work moves
	 * to geNodeDetails. Exceptions are logged, and no measure is added for that cycle.
	 */
	public void computeMeasures(Hashtable params) {

		try {
			runtime = System.currentTimeMillis() + "_" + new Date();
			logger.debug(logPrefix + " - " + testStart);
			boolean isClusterEnabled = isClusterEnabledWithRetry();
			if (!isClusterEnabled) {
				if (isRedisServerReachable()) {
					String descriptor = "";
					ArrayList measures = getRedisMeasureForReplication(redisInfo.getRedisIp(), redisInfo.getRedisPort(),
							descriptor);
					addNewMeasure(measures);
					logger.info(
							logPrefix
									+ " Redis Cluster is not enabled hence sending measures for given ip & port using standalone mode, measures :{} ",
							measures);
				} else {
					logger.debug(logPrefix + " Redis server is not reachable hence not sending measures. ");
				}

			} else {
				geNodeDetails();
			}
		} catch (Exception exp) {
			logger.warn(logPrefix + " Exception occured in computeMeasures method", exp);
		} finally {
			logger.debug(logPrefix + " clusterNodeRedisInfo - " + clusterNodeRedisInfo);
			logger.debug(logPrefix + " clusterNodeRoleStatus - " + clusterNodeRoleStatus);
			logger.debug(logPrefix + " previousClusterNodeRoleStatus - " + previousClusterNodeRoleStatus);
			logger.debug(logPrefix + " redisRoles : " + redisRoles);
			logger.debug(logPrefix + " - " + testEnd);

		}

	}

	public void geNodeDetails() {
		try {
			logger.debug("{} - Test cycle START",logPrefix);
			Hashtable clusterData = getClusterNodesWithRetry();
			String descriptor = "";
			ArrayList masterId = (ArrayList) clusterData.get("sortedList");
			if (masterId != null && masterId.size() > 0) {
				for (int i = 0; i < masterId.size(); i++) {
					Hashtable slave = (Hashtable) clusterData.get(masterId.get(i));
					Set keys = slave.keySet();
					Iterator ite = keys.iterator();
					descriptor = "";
					String currNodeDescriptor = "";
					// The group number is the 1-based position of the master id in sortedList.
					if(mstrSlvGrp) {
						descriptor = mstrSlvGrpPrefix+" " + (i+1) +"#";
					}
					while (ite.hasNext()) {
						String key = (String) ite.next();
						String val = (String) slave.get(key);
						
						// Keys without a colon are silently skipped.
						if (key.contains(":")) {
							// Splitting at the last colon keeps extra colons in the host part, so
							// "::1:6379" gives ip "::1" and port "6379". A non-numeric port
							// throws, which ends the loop in the catch below.
							String ip = key.substring(0, key.lastIndexOf(":"));
							String port = key.substring(key.lastIndexOf(":") + 1);
							currNodeDescriptor = descriptor+ip + ":" + port + " (" + val + ")";
							ArrayList measures = getRedisMeasureForReplication(ip, Integer.parseInt(port), currNodeDescriptor);
							addNewMeasure(currNodeDescriptor, measures);
						}
					}
				}
			} else {
				// A missing or empty sortedList falls back to the configured node, sent without a
				// descriptor.
				logger.info(logPrefix + " No(t) cluster data");
				descriptor = "";
				ArrayList measures = getRedisMeasureForReplication(redisInfo.getRedisIp(), redisInfo.getRedisPort(),
						descriptor);
				addNewMeasure(measures);
			}
		} catch (Exception e) {
			// Lists already added for earlier nodes remain; only a default list without a
			// descriptor is added for the failure.
			ArrayList measures = finalMeasures(measureCount);
			addNewMeasure(measures);
			logger.warn(logPrefix + " Parsing Exception while fetching the values", e);
		}

		finally {
			logger.trace(logPrefix + " Test cycle END ");
		}
	}

	/**
	 * Starts from the default list from finalMeasures and overwrites only the entries it can
	 * derive. Only the first non-empty metric table in the parsed response is evaluated, and an
	 * empty response returns the defaults unchanged.
	 */
	public ArrayList getRedisMeasureForReplication(String ip, int port,String descriptor) {
		String measureString = getMetrics(REDIS_REPLICATION_COMMAND,ip,port);

		ArrayList measure = finalMeasures(measureCount);
		if (measureString != null && measureString.length() > 0) {
			Hashtable metricObject = parseMetrics(measureString,isInfoBased);
			RedisInfo info = new RedisInfo(ip + ":" + port);
			info.setRedisIp(ip);
			info.setRedisPort(port);
			String nodeKey = ip + ":" + port;
			clusterNodeRedisInfo.put("+"+descriptor, info);
			try {
				// The reload check runs on every node call, so a configuration edit takes effect
				// from the next node in the same cycle.
				long modifiedTime = getModifiedTime();
				if (modifiedTime - lastModifiedTime > 0) {
					updateINIFileObject();
					measureIndexTable = getIndexTable(indexSubject);
					measureNameTable = getNameTable(nameSubject);
					redisNameList = getNameList(nameSubject);
					lastModifiedTime = modifiedTime;
				}
				logger.debug("{} metricObject : {}", logPrefix, metricObject);
				logger.debug("{} measureIndexTable : {}", logPrefix, measureIndexTable);
				logger.debug("{} measureNameTable  : {}", logPrefix, measureNameTable);


				logger.debug("{} measureCount : {}, redisNameList     : {}",logPrefix,measureCount,redisNameList);
				


				HashMap rolesMap = getExpectedRedisRolesMap();
				boolean roleflag = isMultiRedisRoleProvided();
				logger.debug("{} {} roleflag : {}, redisRoles :{}, rolesMap :{}", logPrefix,descriptor, roleflag,redisRoles, rolesMap);
				Enumeration testKeys = metricObject.keys();
				while (testKeys.hasMoreElements()) {

					String testKey = (String) testKeys.nextElement();

					Hashtable testKeyValue = null;
					try {
						testKeyValue = (Hashtable) metricObject.get(testKey);
						logger.debug("{} The Metric key and value table is : {}", logPrefix, testKeyValue);

					} catch (Exception e) {
						logger.warn("{} Exception occured while fetching the values from testTable {}", logPrefix, e);

					}

					if (testKeyValue != null && testKeyValue.size() > 0) {
						String currentRole = "none";

						Enumeration metricKeys = testKeyValue.keys();
						while (metricKeys.hasMoreElements()) {

							String metricKey = (String) metricKeys.nextElement();

							Object metricKeyValue = null;

							try {
								metricKeyValue = testKeyValue.get(metricKey);

							} catch (Exception e) {
								logger.warn("{} Exception occured while getting fetching the values from metricTable {}",
										logPrefix, e);

							}

							// Keys absent from redisNameList are ignored. If a listed key has no
							// index entry, the parse at 211 throws outside the inner try. The
							// outer catch then returns the list filled so far, and role checks are
							// skipped.
							if (redisNameList.contains(metricKey)) {

								String metricName = (String) measureNameTable.get(metricKey); 

								int index = Integer.parseInt(measureIndexTable.get(metricName).toString());

								double value = 0;

								// Roles are recognised by value, not by key: "master" gives 1,
								// "slave" gives 2 and "sentinel" gives 3, case-insensitively, and
								// the last one seen becomes currentRole.
								if (metricKeyValue.toString().equalsIgnoreCase("master")) {
									value = 1;
									logger.debug("{} index : {} ==> metric name : {} value: {}", logPrefix, index,
											metricKey, value);
									measure.set(index, new Double(value));
									currentRole = "master";

								}

								else {
									if (metricKeyValue.toString().equalsIgnoreCase("slave")) {
										value = 2;
										logger.debug("{} index : {} ==> metric name : {} value : {}", logPrefix, index,
												metricKey, value);
										measure.set(index, new Double(value));
										currentRole = "slave";
									}

									else {
										if (metricKeyValue.toString().equalsIgnoreCase("sentinel")) {
											value = 3;
											logger.debug("{} index : {} ==> metric name : {} value : {}", logPrefix,
													index, metricKey, value);
											measure.set(index, new Double(value));
											currentRole = "sentinel";
										} else {

											try {
												
												if(index == 6 || index == 7 || index == 8 || index == 10 || index == 11 || index == 12) {
													if(index == 6 || index == 10) {
														// Indexes 6 and 10 are converted from bytes to MB;
														// they take this branch before any later index test.
														value = Double.parseDouble(EgUtils.convertMemoryValues(metricKeyValue.toString(),"B","MB"));
													}
													
													else if(index == 7) {
														// Counters become per-cycle deltas: a baseline of
														// 1000 and a reading of 1500 give 500. A reading
														// below the baseline reports the raw value, so 1500
														// then 200 gives 200. The new reading is always
														// stored as the next baseline.
														double presentMastRepValue = Double.parseDouble(metricKeyValue.toString());
														if(presentMastRepValue >= previousMastRepOffset.getOrDefault(nodeKey, 0d)) {
															value = (presentMastRepValue - previousMastRepOffset.getOrDefault(nodeKey, 0d));
														}
														else {
															value = presentMastRepValue;
														}
														previousMastRepOffset.put(nodeKey, presentMastRepValue);
													}
													else if(index == 8) {
														double previousSlavRepValue = Double.parseDouble(metricKeyValue.toString());
														if(previousSlavRepValue >= previousSlavRepOffset.getOrDefault(nodeKey, 0d)) {
															value = (previousSlavRepValue - previousSlavRepOffset.getOrDefault(nodeKey, 0d));
														}
														else {
															value = previousSlavRepValue;
														}
														previousSlavRepOffset.put(nodeKey, previousSlavRepValue);
													}
													else if(index == 10) {
														double previousRepBacklogValue = Double.parseDouble(metricKeyValue.toString());
														if(previousRepBacklogValue >= previousRepBacklogSize) {
															value = (previousRepBacklogValue - previousRepBacklogSize);
														}
														else {
															value = previousRepBacklogValue;
														}
														previousRepBacklogSize = previousRepBacklogValue;
													}
													else if(index == 11) {
														double previousRepBacklogFirstValue = Double.parseDouble(metricKeyValue.toString());
														if(previousRepBacklogFirstValue >= previousRepBacklogFirByteOff.getOrDefault(nodeKey, 0d)) {
															value = (previousRepBacklogFirstValue - previousRepBacklogFirByteOff.getOrDefault(nodeKey, 0d));
														}
														else {
															value = previousRepBacklogFirstValue;
														}
														previousRepBacklogFirByteOff.put(nodeKey, previousRepBacklogFirstValue);
													}
													else if(index == 12) {
														double previousRepBacklogHistValue = Double.parseDouble(metricKeyValue.toString());
														if(previousRepBacklogHistValue >= previousRepBacklogHistLen.getOrDefault(nodeKey, 0d)) {
															value = (previousRepBacklogHistValue - previousRepBacklogHistLen.getOrDefault(nodeKey, 0d));
														}
														else {
															value = previousRepBacklogHistValue;
														}
														previousRepBacklogHistLen.put(nodeKey, previousRepBacklogHistValue);
													}
													logger.debug("{} III index : {} ==> metric name : {} value : {}", logPrefix,
															index, metricKey, value);
													measure.set(index, new Double(value));
												}
												else{
													// A status of exactly "up" (case-sensitive) gives 1;
													// any other text gives 0.
													if(index == 2) {
														String masterStatus = metricKeyValue.toString();
														value = (masterStatus.equals("up"))?1:0;
													}
													else {
														value = Double.parseDouble(metricKeyValue.toString());
														// A reported -1 is stored as -5, the same value the
														// log at 417 uses for measures it cannot provide.
														value = (value == -1 )?-5:value;
													}
													logger.debug("{} II index : {} ==> metric name : {} value : {}", logPrefix,
															index, metricKey, value);
													measure.set(index, new Double(value));
												}

											} catch (Exception e) {
												// A value that fails to parse leaves its entry at
												// the default, and processing continues with the
												// next key.
												logger.warn("{} Exception occured while parsing String to Double {}",
														logPrefix, e);

											}
										}
									}
								}

							}

						}
						String previousRole = "None";
						String roleStatus = "";
						// Stays -5 unless roles are configured and one is found for this node; it
						// becomes 0 when the role matches and 1 when it does not.
						double roleChanged = -5;
						try {
							if (roleflag && (currentRole != null) && !(currentRole.equalsIgnoreCase("none"))) {
								String expectedRedisRole = (String) rolesMap.get(ip + "#" + port);
								if (expectedRedisRole != null) {
									if (expectedRedisRole.equalsIgnoreCase(currentRole))
										roleChanged = 0;
									else
										roleChanged = 1;
									String tmprole = (String) previousClusterNodeRoleStatus.get(nodeKey);
									// A stored role shorter than two characters is treated as no
									// history.
									if (tmprole != null && tmprole.length() > 1)
										previousRole = tmprole;
									// A change since the last cycle takes precedence. On a first
									// sighting, only a mismatch is reported. Otherwise the earlier
									// status sentence is left in place.
									if (!previousRole.equalsIgnoreCase("None")
											&& !previousRole.equalsIgnoreCase(currentRole)) {
										roleStatus = "Node Role changed from " + previousRole.toUpperCase() + " to "
												+ currentRole.toUpperCase();
										clusterNodeRoleStatus.put(nodeKey, roleStatus);
									} else if (previousRole.equalsIgnoreCase("None") && roleChanged == 1) {
										roleStatus = "Current Role: " + currentRole.toUpperCase() + " (expected: "
												+ expectedRedisRole.toUpperCase() + ")";
										clusterNodeRoleStatus.put(nodeKey, roleStatus);
									}
									logger.debug(
											"{} {} Excepted Redis Role : {} , Current Role : {} , Role Changed : {} ",
											logPrefix, descriptor, expectedRedisRole, currentRole, roleChanged);
									//Update Role to previousClusterNodeRoleStatus
									previousClusterNodeRoleStatus.put(nodeKey, currentRole);
								}
							}
						} catch (Exception e) {
							logger.debug("{} Exception occurred while validating redis roles  {} ", logPrefix, e);
						}

						// To print runtime clusterNodeRoleStatus
						logger.info(
								" {} {} [role_changed***] Current Role :{} , Previous Role :{}, Role Status :{}, runtime :{} ",
								logPrefix, descriptor, currentRole, previousRole, roleStatus, runtime);
						// Role-changed flag goes to index 13 when the measure list is long enough
						if(measureCount >= 14 ) {
							measure.set(13, new Double(roleChanged));
						}
						
            			// Connected slave count is not reported for slave nodes
			            try {
			            	// Slaves report connected_slaves too, so that entry is reset to -5 for
			            	// them.
			            	if(testKeyValue!=null && testKeyValue.containsKey("connected_slaves") && currentRole.equalsIgnoreCase("slave")) {
			                    int index = Integer.parseInt(measureIndexTable.get("Connected_Slaves").toString());
	                                    measure.set(index, new Double(-5.0));                               
			            	}
			            } catch (Exception e) {
		                  	logger.debug("{} Exception occurred while connected slave parsing  {} ", logPrefix, e);
			            }
			            
			          //To compute Replication lag for Slave nodes.
			            try {
			            	if(currentRole.equalsIgnoreCase("slave")) {
			                    // Lag is the Master_Repl_Offset entry minus the Slave_Repl_Offset
			                    // entry of this same list, using whatever values those entries now
			                    // hold. For example, 1500 and 1400 give 100. A result of -1 or
			                    // less is not written, leaving the default.
			                    int index = Integer.parseInt(measureIndexTable.get("Repl_Lag").toString());
			                    int masterOffsetIntex = Integer.parseInt(measureIndexTable.get("Master_Repl_Offset").toString());
			                    int slaveOffsetIntex = Integer.parseInt(measureIndexTable.get("Slave_Repl_Offset").toString());
			                    double masterOffset = Double.parseDouble(measure.get(masterOffsetIntex)+"");
			                    double slaveOffset = Double.parseDouble(measure.get(slaveOffsetIntex)+"");
			                    double lag = masterOffset - slaveOffset;
			                    if(lag > -1) {
			                    	measure.set(index, new Double(lag));   
			                    }
			            	}
				        } catch (Exception e) {
		                  	logger.debug("{} Exception occurred while repl lag parsing  {} ", logPrefix, e);
				        }

						logger.info("{} The ArrayList  measure => {}", logPrefix, measure);
						// Only the first non-empty metric table is evaluated
						return measure;

					} // End if of metricKeyValue!=null - For secondary key table parsing

				} // End while of testTable

			} catch (Throwable nx) {

				logger.warn("{} Exception occurred in ", logPrefix, nx);

			}

			// Reached after a Throwable, or when no table had entries.
			return measure;

		} else {
			logger.info(
					logPrefix + " Redis Client Details is null or empty, hence sending -5 values for all measures ");
		}
		return measure;
	}

	private boolean isMultiRedisRoleProvided() {
		if (redisRoles != null) {
			if (!redisRoles.equalsIgnoreCase("any") && (redisRoles.contains(",") || redisRoles.contains("#")))
				return true;
			else
				return false;
		} else {
			return false;
		}
	}

	/**
	 * Within one comma entry, colon-separated tokens are taken in pairs, so "a:b:c:d" maps a to b
	 * and c to d. A trailing unpaired token is dropped, and a node listed twice keeps its last
	 * role. Returns an empty map when isMultiRedisRoleProvided is false.
	 */
	private HashMap getExpectedRedisRolesMap() {
		HashMap map = new HashMap();
		String commaSep = ",";
		String colonSep = ":";
		if (isMultiRedisRoleProvided()) {
			StringTokenizer nodeTokenizer = new StringTokenizer(redisRoles, commaSep);
			while (nodeTokenizer.hasMoreTokens()) {
				String nodeData = nodeTokenizer.nextToken();
				if (nodeData != null) {
					StringTokenizer roleTokenizer = new StringTokenizer(nodeData, colonSep);
					while (roleTokenizer.hasMoreTokens()) {
						String singleNode = roleTokenizer.nextToken();
						String role = roleTokenizer.hasMoreTokens() ? roleTokenizer.nextToken() : null;
						if (singleNode != null && singleNode.length() > 0 && role != null && role.length() > 0)
							map.put(singleNode, role);
					}

				}
			}
			return map;
		} else {
			return map;
		}
	}

	/**
	 * This method is used to test this class.
	 * 
	 * @param args Command Line Parameters
	 */
	public static void main(String[] args) {

		// create an object to this class
		RedisClstrReplicaTest rt = new RedisClstrReplicaTest(args);
		// Runs a single cycle, so all counter deltas here are measured against a baseline of 0.
		rt.computeMeasures(new Hashtable());

	}

}
