/*
 * Detects role changes of Redis cluster nodes between successive runs and reports them as a single
 * measure. computeMeasures first checks whether cluster mode is on; if it is, geNodeDetails walks
 * each node listed in the cluster data and sums the changes returned by
 * getRedisMeasureForReplication. That method compares each node's reported role with the role
 * remembered from the previous run. Both role tables persist on the instance across runs, and
 * RedisClstrFailoverTest_DD reads and resets clusterNodeRoleStatus.
 */
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class RedisClstrFailoverTest extends RedisClstrBase {

	/**
	 * Holds, per ip:port key, the readable message for the latest role change seen;
	 * RedisClstrFailoverTest_DD adds these as lines and overwrites them with "-" once reported.
	 */
	public Hashtable clusterNodeRoleStatus = new Hashtable();

	/**
	 * Remembers the last role seen for each ip:port key so the next run can tell whether it
	 * changed; a node seen for the first time is only recorded, never counted as changed.
	 */
	public Hashtable previousClusterNodeRoleStatus = new Hashtable();

	/**
	 * Stamp of the current run, reset at the start of computeMeasures and used only in log lines
	 * here and in the diagnosis class.
	 */
	String runtime = "";

	public RedisClstrFailoverTest(String[] args) {
		super(args);
		try {
			needAgentlessDD = true;
			logger.info("{} Initializing RedisClstrFailoverTest ...", logPrefix);
			this.setMeasureCount(measureCount);
			logger.info("{} RedisClstrFailoverTest initialized successfully", logPrefix);
		} catch (Exception e) {
			logger.warn("{} Exception while initializing RedisClstrFailoverTest", logPrefix, e);
		}
	}

	/* this method to compute the measures */
	@Override
	public void computeMeasures(Hashtable params) {
		try {
			runtime = System.currentTimeMillis() + "_" +new Date();
			logger.debug("{} - {}", logPrefix, testStart);
			// Three outcomes: with cluster mode on, geNodeDetails sends a real measure; with
			// cluster mode off but the server reachable, not-applicable measures are sent; if the
			// server is unreachable, nothing is sent this run.
			boolean isClusterEnabled = isClusterEnabledWithRetry();
			if (!isClusterEnabled) {
				if (isRedisServerReachable()) {
					ArrayList measure = finalMeasuresAsNotApplicable(measureCount);
					addNewMeasure(measure);
					logger.debug("{} Redis server is reachable but not enabled cluster mode, hence sending -3",
							logPrefix);
				} else {
					logger.debug("{} Redis server is not reachable hence not sending measures. ", logPrefix);
				}
			} else {
				geNodeDetails();
			}
		} catch (Exception exp) {
			logger.warn("{} Exception occured in computeMeasures method {}", logPrefix, exp);
		} finally {
			logger.debug("{} - {}", logPrefix, testEnd);
		}
	}

	/* Method to get cluster node details */
	public void geNodeDetails() {
		try {
			// The table maps "sortedList" to the list of master ids, and each master id to a table
			// whose keys are node addresses in ip:port form.
			Hashtable clusterData = getClusterNodesWithRetry();
			// Getting the values from the hashTable
			ArrayList masterId = (ArrayList)clusterData.get("sortedList");
			ArrayList measure = finalMeasures(measureCount);
			// Summed over every node, but only whether it is above zero matters, so two nodes
			// changing role still give the measure 1.0.
			double roleChangedCounter = 0;
			// Checking the masterId is null or not, to avoid the
			// NullPointerException
			if (masterId != null && masterId.size() > 0) {
				for (int i = 0; i < masterId.size(); i++) {
					Hashtable slave = (Hashtable)clusterData.get(masterId.get(i));
					// Getting all the keys to get the values
					Set keys = slave.keySet();
					for (Iterator ite = keys.iterator(); ite.hasNext();) {
						String key = (String)ite.next();
						// Getting the values from the hashtable for each key
						String val = (String)slave.get(key);
						// Checking the key is valid if then need to parse the
						// key and Port number
						if (key.contains(":")) {
							// Splits at the last colon so a host containing colons stays whole:
							// "a:b:7000" gives host "a:b" and port "7000". A non-numeric port
							// makes parseInt throw, which lands in the catch below and sends
							// default measures.
							String ip = key.substring(0, key.lastIndexOf(":"));
							String port = key.substring(key.lastIndexOf(":") + 1);
							/*
							 * Calling the getRedisMeasureForReplication method
							 * to count the role changes of this node.
							 */
							double currentValue = getRedisMeasureForReplication(ip, Integer.parseInt(port));
							logger.debug("{} {}:{} Current counter {}", logPrefix, ip, port, currentValue);
							roleChangedCounter += currentValue;
						}
					}
				}
			} else {
				logger.info("{}  No(t) cluster data", logPrefix);
				// Without a node list only the configured server is checked, so role history is
				// kept for that single address.
				roleChangedCounter += getRedisMeasureForReplication(this.redisInfo.getRedisIp(), this.redisInfo.getRedisPort());
			}

			if (roleChangedCounter > 0) {
				measure.set(0, new Double(1.0));
			} else {
				measure.set(0, new Double(0.0));
			}
			addNewMeasure(measure);
			logger.info("{} Final measure list => {}", logPrefix, measure);
			logger.info("{} roleChangedCounter : {},  clusterNodeRoleStatus : {}, previousClusterNodeRoleStatus : {}",
					logPrefix, roleChangedCounter, clusterNodeRoleStatus, previousClusterNodeRoleStatus);
		} catch (Exception e) {
			// A failure anywhere above still sends the default measure list, so the run does not
			// end without a result.
			addNewMeasure(finalMeasures(measureCount));
			logger.warn("{} Parsing Exception while fetching the values", logPrefix, e);
		}
	}

	/*
	 * This method reads the replication info of the node, records its current
	 * role and returns the number of role changes since the previous run.
	 */
	public double getRedisMeasureForReplication(String ip, int port) {
		String REDIS_REPLICATION_COMMAND = "Replication";
		// A null or empty reply skips parsing, and the method reports zero changes for this node.
		String measureString = getMetrics(REDIS_REPLICATION_COMMAND, ip, port);
		double roleChangedCounter = 0;
		if (measureString != null && measureString.length() > 0) {
			// Parsing the output of metrics and convert to Hashtable
			Hashtable metricObject = parseMetrics(measureString, false);
			String nodeKey = ip + ":" + port;
			try {
				// The parsed result is a table of sections, each itself a table of fields; every
				// non-empty section is checked for a role field.
				for (Iterator testKeys = (Iterator)metricObject.keys(); testKeys.hasNext();) {
					String testKey = (String)testKeys.next();
					Hashtable testKeyValue = null;
					try {
						testKeyValue = (Hashtable)metricObject.get(testKey);
						logger.debug("{} The Metric key and value table is : {}",logPrefix, testKeyValue);
					} catch (Exception e2) {
						logger.warn("{} Exception occured while fetching the values from testTable {}", logPrefix, e2);
					}
					if (testKeyValue != null && testKeyValue.size() > 0) {
						/*
						 * validating the nodes role status
						 */
						String currentRole = "none";
						// A missing role field or any role other than master, slave or sentinel
						// leaves "none", which skips both the comparison and the history update.
						String metricKey = "role";
						Object metricKeyValue = testKeyValue.get(metricKey);
						if (metricKeyValue != null) {
							if (metricKeyValue.toString().equalsIgnoreCase("master")) {
								currentRole = "master";
							} else if (metricKeyValue.toString().equalsIgnoreCase("slave")) {
								currentRole = "slave";
							} else if (metricKeyValue.toString().equalsIgnoreCase("sentinel")) {
								currentRole = "sentinel";
							}
						}
						/*
						 * Check to see if the current role is different from
						 * previous roll
						 */
						String roleStatus = "";
						String previousRole = "None";
						String tmpPreviousRole = null;
						try {
							if (!currentRole.equalsIgnoreCase("none")) {
								tmpPreviousRole = (String)previousClusterNodeRoleStatus.get(nodeKey);
								// A stored role shorter than two characters counts as no history,
								// so no change can be reported from it.
								if (tmpPreviousRole != null && tmpPreviousRole.length() > 1) {
									previousRole = tmpPreviousRole;
								}
								if (!previousRole.equalsIgnoreCase("None") && !currentRole.equalsIgnoreCase("None")) {
									// Example: previous "master" and now "slave" stores "[ip:port]
									// - Node Role changed from MASTER to SLAVE" and adds 1; an
									// unchanged role adds nothing and leaves any earlier message
									// in place.
									if (!previousRole.equalsIgnoreCase(currentRole)) {
										roleStatus = "[" + ip + ":" + port + "] - Node Role changed from "+ previousRole.toUpperCase() + " to " + currentRole.toUpperCase();
										clusterNodeRoleStatus.put(nodeKey, roleStatus);
										roleChangedCounter++;
									}
								}
								logger.debug("{} {} , Current Role : {} , Role Changed : {} ", logPrefix, nodeKey, currentRole, roleChangedCounter);
								// Stored after the comparison so that this run's role becomes the
								// baseline for the next call.
								previousClusterNodeRoleStatus.put(nodeKey, currentRole);
							}
						} catch (Exception eeee) {
							logger.debug("{} Exception occurred while validating redis roles  {} ", logPrefix, eeee);
						}

						logger.info(" {} {} [role_changed***] Current Role :{} , Previous Role :{}, Role Status :{}, runtime :{} ", 
									logPrefix, nodeKey, currentRole,previousRole,  roleStatus, runtime);
					}
				}
				return roleChangedCounter;
			} catch (Throwable exRedis) {
				logger.warn("{} Exception occurred in ", logPrefix, exRedis);
				return roleChangedCounter;
			}
		}
		return roleChangedCounter;
	}

}
