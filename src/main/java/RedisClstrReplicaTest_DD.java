/*
 * Builds rows of replication detail for one Redis cluster node, using state held on the
 * RedisClstrReplicaTest instance passed in as test. connected_slaves_dd finds the node named by
 * info in clusterNodeRedisInfo, fetches its Replication section through getMetrics, parses it with
 * parseMetrics and adds one fieldSep-joined row per descriptor, with the role column left as "-".
 * role_changed_dd instead reads clusterNodeRoleStatus and adds at most one row that carries only
 * the role status, then blanks that entry. Both methods log failures during collection and then
 * call uploadResults.
 */
import com.eg.org.slf4j.Logger;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

public class RedisClstrReplicaTest_DD extends EgTest_DD {

	/**
	 * Shares the logger held by RedisBase, so messages from this class go to the same logger as
	 * that class.
	 */
	protected static final Logger logger = RedisBase.logger;
	/**
	 * Holds the result of the most recent uploadResults call from either method; each upload
	 * overwrites it.
	 */
	boolean uploadStatus = false;
	/**
	 * Passed to parseMetrics as its second argument in every parse done by this class.
	 */
	private static final boolean isInfoBased = true;
	/**
	 * Section name handed to getMetrics together with the node's ip and port.
	 */
	private static final String REDIS_REPLICATION_COMMAND = "Replication";

	public RedisClstrReplicaTest_DD(final String entity) {
		super(entity);
	}

	/**
	 * Expects test to be a RedisClstrReplicaTest and info to be a key of its clusterNodeRedisInfo
	 * table. Any other test type throws ClassCastException, which is caught and logged, and the
	 * upload still follows.
	 */
	public void connected_slaves_dd(final String methodName, final String measureName, final String targetHost,
			final String reportingName, final String portNo, final String siteName, final String info,
			final String msmtHost, final String msmtTime, final String state, final EgTest test) {

		try {
			// The arguments are gathered only so they can be logged as one map at cycle start.
			final HashMap map = new HashMap();
			map.put("methodName", methodName);
			map.put("measureName", measureName);
			map.put("targetHost", targetHost);
			map.put("reportingName", reportingName);
			map.put("portNo", portNo);
			map.put("siteName", siteName);
			map.put("info", info);
			map.put("msmtHost", msmtHost);
			map.put("msmtTime", msmtTime);
			map.put("state", state);
			map.put("test", test);
			logger.debug("[{}:{}]  RedisClstrReplicaTest_DD - Test cycle START : {} ", reportingName, portNo, map);
			final RedisClstrReplicaTest base = (RedisClstrReplicaTest) test;
			final Hashtable redisIpTable = base.clusterNodeRedisInfo;

			logger.debug("[{}:{}]  RedisClstrReplicaTest_DD - redisIpTable : {} ", reportingName, portNo, redisIpTable);

			String measureString = null;
			// A null table or an unknown info key leaves measureString null. That falls through to
			// the log-only else branch, which adds no row.
			if (redisIpTable != null && redisIpTable.containsKey(info)) {
				final RedisInfo ipInfo = (RedisInfo) redisIpTable.get(info);
				measureString = base.getMetrics(REDIS_REPLICATION_COMMAND, ipInfo.getRedisIp(), ipInfo.getRedisPort());
			}

			String name = "-";
			String ip = "-";
			String port = "-";
			String stateOfSlave = "-";
			String offset = "-";
			String lag = "-";

			// Never changes in this method, so every replica row has "-" in its role column;
			// role_changed_dd is the method that fills that column.
			String roleStatus = "-";

			if (measureString != null && measureString.length() > 0) {

				// The parsed result has three levels: outer key, then descriptor name, then metric
				// name to value. Each descriptor becomes one output row.
				final Hashtable results = base.parseMetrics(measureString, isInfoBased);

				for (final Iterator testKeys = results.keySet().iterator(); testKeys.hasNext();) {
					final String testKey = (String) testKeys.next();
					final Hashtable discriptorTable = (Hashtable) results.get(testKey);

					if (discriptorTable.size() > 0) {

						for (final Iterator discriptorNames = discriptorTable.keySet().iterator(); discriptorNames.hasNext();) {
							final String discriptorName = (String) discriptorNames.next();
							// The descriptor name becomes the first column of the row.
							name = discriptorName;
							final Hashtable measureTable = (Hashtable) discriptorTable.get(discriptorName);

							// Only the metrics named ip, port, state, offset and lag are copied
							// into columns; any other metric in the table is ignored.
							for (final Iterator measuresKeys = measureTable.keySet().iterator(); measuresKeys.hasNext();) {
								final String metricName = (String) measuresKeys.next();
								if (metricName.equals("ip")) {
									ip = (String) measureTable.get(metricName);
								} else if (metricName.equals("port")) {
									port = (String) measureTable.get(metricName);
								} else if (metricName.equals("state")) {
									stateOfSlave = (String) measureTable.get(metricName);
								} else if (metricName.equals("offset")) {
									offset = (String) measureTable.get(metricName);
								} else if (metricName.equals("lag")) {
									lag = (String) measureTable.get(metricName);
								}
							}
							// Builds seven columns, each followed by fieldSep, so the row ends
							// with a trailing separator.
							final StringBuilder comp = new StringBuilder();
							comp.append(name).append(fieldSep);
							comp.append(ip).append(fieldSep);
							comp.append(port).append(fieldSep);
							comp.append(stateOfSlave).append(fieldSep);
							comp.append(offset).append(fieldSep);
							comp.append(lag).append(fieldSep);
							comp.append(roleStatus).append(fieldSep);
							logger.info("[RedisClstrReplicaTest_DD] [connected_slaves_dd] comp: {}:{}", info,
									comp.toString());
							addLine(comp.toString());
						}
					} else {
						logger.info("[RedisClstrReplicaTest_DD] [connected_slaves_dd]  No SLAVE details ...");
					}

				}
			} else {

				logger.info(
						"[{}:{}][RedisClstrReplicaTest_DD] Redis Replication Details is null or empty, hence sending -5 values for all measures ",
						reportingName, portNo);

			}
		} catch (Exception exception) {
			logger.warn("[{}:{}][RedisClstrReplicaTest_DD] [connected_slaves_dd] Exception while fetching the values",
					reportingName, portNo, exception);
		} finally {
			logger.debug("[{}:{}] RedisClstrReplicaTest_DD - Test cycle END ", reportingName, portNo);
		}
		// Runs outside the collection try block, so an upload is attempted even when collection
		// threw an Exception or added no rows.
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,
					msmtTime, state);
			if (uploadStatus) {
				return;
			}
		} catch (Exception e) {
			logger.warn("Exception while uploading RedisClstrReplicaTest_DD", e);
		}
	}

	/**
	 * Reports a role change for the node in info as a row whose first six columns are "-" and
	 * whose last column is the stored role status.
	 */
	public void role_changed_dd(final String methodName, final String measureName, final String targetHost,
			final String reportingName, final String portNo, final String siteName, final String info,
			final String msmtHost, final String msmtTime, final String state, final EgTest test) {

		try {
			final HashMap map = new HashMap();
			map.put("methodName", methodName);
			map.put("measureName", measureName);
			map.put("targetHost", targetHost);
			map.put("reportingName", reportingName);
			map.put("portNo", portNo);
			map.put("siteName", siteName);
			map.put("info", info);
			map.put("msmtHost", msmtHost);
			map.put("msmtTime", msmtTime);
			map.put("state", state);
			map.put("test", test);
			logger.debug("[{}:{}]  RedisClstrReplicaTest_DD role_changed_dd()- Test cycle START : {} ", reportingName,
					portNo, map);
			final RedisClstrReplicaTest baseTest = (RedisClstrReplicaTest) test;
			final Hashtable redisRoleStatusTable = baseTest.clusterNodeRoleStatus;
			String roleStatus = null;

			// The key is the node's ip:port, the text before '(' trimmed: after the group's '#'
			// ("+Grp 1#ip:port (x)"), else after the leading '+' ("+ip:port (x)"). Without '(' the
			// whole info string is the key.
			final int index = info.indexOf("(");
			// For "+Grp 1#ip:port (x)", index2 is the position of '#'. For "+ip:port (x)" there is
			// no '#', so the leading '+' makes index2 0 and the key starts at 1. With neither
			// character, index2 is -1 and the key starts at 0.
			final int index2 = Math.max(info.indexOf("#"), info.startsWith("+") ? 0 : -1);

			String roleStatusKey = info;
			// The test is index > 0, not >= 0, so a '(' at position 0 also leaves the whole info
			// string as the key.
			if (index > 0) {
				roleStatusKey = info.substring(index2 + 1, index).trim();
			}

			logger.debug("[{}:{}]  RedisClstrReplicaTest_DD - roleStatusKey :{}, redisRoleStatusTable : {} ",
					reportingName, portNo, roleStatusKey, redisRoleStatusTable);

			if (redisRoleStatusTable != null && redisRoleStatusTable.containsKey(roleStatusKey)) {
				final String status = (String) redisRoleStatusTable.get(roleStatusKey);
				// Requires more than one character, so the "-" placeholder written after a report
				// below counts as no pending change.
				if (status != null && status.length() > 1) {
					roleStatus = status;
				}
			}

			String name = "-";
			String ip = "-";
			String port = "-";
			String stateOfSlave = "-";
			String offset = "-";
			String lag = "-";

			logger.info(
					"[{}:{}] [RedisClstrReplicaTest_DD] [role_changed***] [role_changed_dd] baseTest.roleStatus : {}, baseTest.runtime : {}, msmtTime : {}",
					reportingName, portNo, roleStatus, baseTest.runtime, msmtTime);

			if (roleStatus != null && roleStatus.length() > 0) {
				final StringBuilder comp = new StringBuilder();
				comp.append(name).append(fieldSep);
				comp.append(ip).append(fieldSep);
				comp.append(port).append(fieldSep);
				comp.append(stateOfSlave).append(fieldSep);
				comp.append(offset).append(fieldSep);
				comp.append(lag).append(fieldSep);
				comp.append(roleStatus).append(fieldSep);
				logger.info("[{}:{}] [RedisClstrReplicaTest_DD] [role_changed***] [role_changed_dd] comp:  {}:{}",
						reportingName, portNo, info, comp.toString());
				addLine(comp.toString());
				// Marks the change as reported. A later call with the same key adds no row until
				// that entry is replaced by a status longer than one character.
				redisRoleStatusTable.put(roleStatusKey, "-");
			} else {
				logger.debug(
						"[{}:{}][RedisClstrReplicaTest_DD] [role_changed***]  role_changed_dd() Replication Details is null or empty, hence sending -5 values for all measures : {}",
						reportingName, portNo, info);
				roleStatus = "-";
			}
		} catch (final Throwable exception) {
			logger.warn("[{}:{}] [RedisClstrReplicaTest_DD] [role_changed_dd] Exception while fetching the values",
					reportingName, portNo, exception);
		} finally {
			logger.debug("[{}:{}] RedisClstrReplicaTest_DD  role_changed_dd() - Test cycle END ", reportingName, portNo);
		}
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,
					msmtTime, state);
			if (uploadStatus) {
				return;
			}
		} catch (Exception e) {
			logger.warn("Exception while uploading RedisClstrReplicaTest_DD", e);
		}
	}
}
