/*
 * Adds cluster support to a Redis check: it reads cluster settings from test parameters and runs
 * INFO and CLUSTER commands against the configured server. When that server returns nothing, it
 * falls back to a list of "ip#port" node entries taken from either the cluster_nodes parameter or
 * an ini metadata file. groupMasterSlaveNodes parses CLUSTER NODES output into a table keyed by
 * master id and writes each node's address, role and master id to that metadata file. Later parses
 * read it back for nodes whose address is reported as 0, and auto-discovery builds its node list
 * from it. Every retry method uses the same order: the default connection first, then each node in
 * turn until a non-empty result comes back.
 */
import com.eg.EgInstallInfo;
import com.eg.IniFile;
import com.eg.apm.EgApmFilesSync;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.exceptions.JedisConnectionException;

public class RedisClstrBase extends RedisBase {

    /**
     * Read from the master_slave_group_prefix parameter in the constructor; stays empty if the
     * lookup throws.
     */
    protected String mstrSlvGrpPrefix = "";
    protected boolean mstrSlvGrp = false;
    /**
     * Either "auto_discover" (any case), which makes the node list come from the metadata file, or
     * a comma-separated list of node entries that getClusterNodesFromTestParam splits.
     */
    protected String clusterNodes = "";

    /**
     * Shared ini file whose sections are named
     * REDIS_OSS_CLUSTER_NODES_INFO_<reportingName>_<portNo>, with node ids as keys and
     * "ip,port,role,masterId" values, so each monitored cluster keeps its own section.
     */
    protected static final String metaFileLocation = EgInstallInfo.getInstallDir() + "/agent/logs/eg_metadata.ini";

    /**
     * needAgentlessDD is set before the parameter lookups, so it holds even when a lookup throws;
     * in that case the fields left unassigned keep their defaults of "" and false.
     */
    public RedisClstrBase(String[] str) {
        super(str);
        try {

            this.needAgentlessDD = true;

            mstrSlvGrpPrefix = getValueForParam("master_slave_group_prefix");
            // Boolean.parseBoolean yields false for anything but "true" in any case, including
            // null.
            mstrSlvGrp = Boolean.parseBoolean(getValueForParam("master_slave_group"));

            clusterNodes = getValueForParam("cluster_nodes");
        } catch (Exception e) {
            logger.warn("{} Exception while initializing RedisClusterTest", logPrefix, e);
        }
    }

    /**
     * Returns true only when connect reports a live connection and the following ping does not
     * throw a JedisConnectionException. Any other exception sets the result to false, and the
     * outer Throwable catch makes sure closeConnection still runs.
     */
    public boolean isRedisServerReachable() {
        boolean status = false;
        Jedis jedis = null;

        try {
            try {
                jedis = getConnection();
                String serverStatus = "none";
                try {
                    jedis.connect();

                    if (jedis.isConnected()) {
                        status = true;
                    } else {
                        logger.info("{} Agent NOT ABLE to connect Redis server...Please check redis server is UP or Give correct IP / PORT ", logPrefix);
                    }

                    try {
                        // A connection failure during ping resets status to false even after
                        // connect succeeded.
                        serverStatus = jedis.ping();
                        logger.debug("{} Able to connect Redis server... Response from Redis server : {}", logPrefix, serverStatus);
                        if (serverStatus.equals("PONG")) ;
                    } catch (JedisConnectionException e) {
                        status = false;
                    }

                } catch (JedisConnectionException e) {
                    status = false;
                    logger.debug("{} Error occured while connecting redis server..check redis server is UP or Please give correct IP / PORT / PASSWORD.  Exception message : {}", logPrefix, e.getMessage());

                } catch (Exception exp) {
                    status = false;
                    logger.warn("{} Exception occured in computeMeasures method", logPrefix, exp);
                }
            } catch (Exception exp) {
                logger.debug("{} Error occured while connecting redis server..check redis server is UP...", logPrefix);
                status = false;
            }
        } catch (Throwable e) {
        }

        closeConnection(jedis);
        return status;
    }

    /**
     * Runs INFO <section> on one node. It returns null for a null or empty command, a null
     * connection, or any exception, and the finally block closes the connection even on the early
     * return.
     */
    public String getMetrics(String redisCommand, String ip, int port) {
        if (redisCommand == null || (redisCommand != null && redisCommand.length() <= 0)) {
            logger.info("{} REDIS_COMMAND is NULL or EMPTY hence returning null String", logPrefix);
            return null;
        }
        String redisCommandOutput = null;
        Jedis jedisConnection = null;

        try {
            jedisConnection = getConnection(ip, port);
            if (jedisConnection == null) {
                logger.info("{} JEDIS Connection object is NULL hence returning null String", logPrefix);
                return null;
            }

            redisCommandOutput = jedisConnection.info(redisCommand);
            logger.debug("{} Successfully executed the REDIS Command", logPrefix);

        } catch (Exception e) {
            logger.warn("{} [getRedisMetrics] Exception occured while connecting to Redis.. {}:{}", logPrefix, ip, port, e);

        } finally {
            closeConnection(jedisConnection);
            jedisConnection = null;
        }
        logger.debug("{} Result for REDIS Command [" + redisCommand + "] :{}", logPrefix, redisCommandOutput);
        return redisCommandOutput;
    }


    public String getMetrics(String redisCommand, ArrayList nodeList) {
        String redisCommandOutput = null;
        if (redisCommand == null || (redisCommand != null && redisCommand.length() <= 0)) {
            logger.info("{} getMetrics() nodeList REDIS_COMMAND is NULL or EMPTY hence returning null String", logPrefix);
            return redisCommandOutput;
        }

        if (nodeList == null) {
            return redisCommandOutput;
        }

        for (int i = 0; i < nodeList.size(); i++) {
            String nodesDetails = (String) nodeList.get(i);
            if (nodesDetails == null) {
                continue;
            }
            Jedis jedisConnection = null;
            String ip = "0.0.0.0";
            int port = 0;

            try {

                // node entries are stored as "ip#port"
                int index = nodesDetails.indexOf("#");
                if (index > 0) {
                    ip = nodesDetails.substring(0, index).trim();
                    port = Integer.parseInt(nodesDetails.substring(index + 1).trim());
                }

                jedisConnection = getConnection(ip, port);
                if (jedisConnection == null) {
                    logger.info("{} JEDIS Connection object is NULL hence returning null String", logPrefix);
                    return null;
                }

                redisCommandOutput = jedisConnection.info(redisCommand);
                logger.debug("{} Successfully executed the REDIS Command", logPrefix);
                logger.debug("{} II Result for REDIS Command [" + redisCommand + "] :{}", logPrefix, redisCommandOutput);

            } catch (Exception e) {
                logger.warn("{} [getRedisMetrics] Exception occured while connecting to Redis.. {}:{}", logPrefix, ip, port, e);

            } finally {
                closeConnection(jedisConnection);
                // The stop test sits in finally so it runs after the connection is closed. An
                // empty string output does not stop the loop.
                if (redisCommandOutput != null && redisCommandOutput.length() > 0) {
                    logger.debug("{} Result found for {}-{}", logPrefix, nodesDetails, redisCommand);
                    break;
                }
            }
        }

        return redisCommandOutput;
    }

    /**
     * Asks the base class's default connection first and only consults the node list when that
     * gives null or an empty string.
     */
    public String getMetricsWithRetry(String redisCommand) {
        String measureString = getMetrics(redisCommand);

        if (measureString != null && measureString.length() > 0) {
            return measureString;
        }

        ArrayList nodeList = getNodesList();
        if (nodeList != null) {
            measureString = getMetrics(redisCommand, nodeList);
        }
        return measureString;
    }


    /**
     * Both sources return a non-null list; the retry loops expect its entries in "ip#port" form.
     */
    private ArrayList getNodesList() {
        ArrayList nodeList = new ArrayList();

        if (isClusterNodesAutoDiscoveryEnabled()) {
            nodeList = getClusterNodesFromIni();
        } else {
            nodeList = getClusterNodesFromTestParam();
        }
        logger.trace("{} getNodesList() isClusterNodesAutoDiscoveryEnabled : {}, nodeList : {}", logPrefix, isClusterNodesAutoDiscoveryEnabled(), nodeList);

        return nodeList;
    }

    boolean isClusterNodesAutoDiscoveryEnabled() {

        if (clusterNodes != null) {
            return clusterNodes.equalsIgnoreCase("auto_discover");
        }

        return false;
    }

    /**
     * Tokens are trimmed and duplicates dropped. For example, " a#7000, a#7000 ,b#7001" gives
     * ["a#7000", "b#7001"]. StringTokenizer skips empty tokens between consecutive commas, and an
     * empty parameter gives an empty list.
     */
    ArrayList getClusterNodesFromTestParam() {
        ArrayList list = new ArrayList();
        if (clusterNodes != null) {
            String commaSep = ",";
            StringTokenizer nodeTokenizer = new StringTokenizer(clusterNodes, commaSep);
            while (nodeTokenizer.hasMoreTokens()) {
                String nodeData = nodeTokenizer.nextToken();
                if (nodeData != null) {
                    if (!list.contains(nodeData.trim())) {
                        list.add(nodeData.trim());
                    }
                }
            }
            return list;
        }
        return list;
    }

    /**
     * Runs INFO Cluster on the default connection, parses it without key prefixes, and reads
     * cluster_enabled from the "Cluster" section. Any exception, such as a missing section or key,
     * yields false.
     */
    public boolean isClusterEnabled() {
        try {
            String REDIS_CLUSTER_COMMAND = "Cluster";
            String measureString = getMetrics(REDIS_CLUSTER_COMMAND);

            boolean isPrefexRequired = false;
            Hashtable results = parseMetrics(measureString, isPrefexRequired);

            Hashtable<String, String> cluster = (Hashtable) results.get("Cluster");

            if (!cluster.get("cluster_enabled").equals("1")) {
                return false;
            }
            return true;

        } catch (Exception e) {
            logger.warn("{} Exception occurs while checking cluster enabled or not.", logPrefix);
            return false;
        }
    }


    /**
     * Retries only after a false from the default check; getMetricsWithRetry queries the default
     * connection again before walking the node list.
     */
    public boolean isClusterEnabledWithRetry() {
        boolean clusterEnabled = false;
        try {
            String REDIS_CLUSTER_COMMAND = "Cluster";

            clusterEnabled = isClusterEnabled();

            if (clusterEnabled == false) {
                String measureString = getMetricsWithRetry(REDIS_CLUSTER_COMMAND);

                boolean isPrefexRequired = false;
                Hashtable results = parseMetrics(measureString, isPrefexRequired);

                Hashtable<String, String> cluster = (Hashtable) results.get("Cluster");

                if (cluster.get("cluster_enabled").equals("1")) {
                    clusterEnabled = true;
                }
            }
        } catch (Exception e) {
            logger.warn("{} Exception occurs while checking cluster enabled or not.", logPrefix);
        }
        return clusterEnabled;
    }

    /**
     * Builds a table keyed by master id, where each value is a Hashtable mapping "ip:port" to
     * "master" or "replica" for the master and all of its replicas. After parsing, it adds
     * masterNodes and slaveNodes (Integer counts) and sortedList (master ids in slot order), so
     * code iterating master ids must skip these three keys. Null or empty input returns an empty
     * table without them.
     */
    public Hashtable groupMasterSlaveNodes(String clusterNodes) {
        Hashtable masterMap = new Hashtable();
        if (clusterNodes == null || (clusterNodes != null && clusterNodes.length() <= 0)) {
            logger.warn("{} cluster node values  are null: {}", logPrefix);
            return masterMap;
        }

        String newLineSeparator = "\n";
        StringTokenizer lineTokenizer = new StringTokenizer(clusterNodes, newLineSeparator);

        String spaceSeparator = " ";
        String portSeparator = ":";
        Hashtable<String, String> slaveGrp = null;

        // Keys are Long slot lower bounds, so values() lists master ids in ascending slot order.
        TreeMap slotOrder = new TreeMap();

        int masterCount = 0;
        int slaveCount = 0;

        logger.debug("{} cluster nodes got from cluster : {}", logPrefix, clusterNodes);

        while (lineTokenizer.hasMoreTokens()) {
            // A fresh group per line is used when its master or replica has no group yet.
            slaveGrp = new Hashtable<String, String>();

            String lineString = "";
            String id = "-";
            String ip = "0";
            String port = "0";
            String flags = "-";
            String master = "-";

            String slot = "-";
            lineString = lineTokenizer.nextToken().trim();
            try {

                // each line: <id> <ip:port@cport> <flags> <master> ... <slot range>
                String[] measureTokenizer = lineString.split(spaceSeparator);

                // A line with fewer than four fields throws ArrayIndexOutOfBoundsException, which
                // the catch below logs before skipping that line.
                id = measureTokenizer[0];

                String ipPort = measureTokenizer[1];

                if (ipPort.contains(portSeparator) && ipPort.length() > 5 && !ipPort.startsWith(portSeparator)) {
                    // The port follows the last ':' before "@", so an address holding colons
                    // (such as an IPv6 address) stays whole in ip.
                    String ipPortOnly = ipPort.contains("@") ? ipPort.substring(0, ipPort.indexOf("@")) : ipPort;
                    ip = ipPortOnly.substring(0, ipPortOnly.lastIndexOf(portSeparator));
                    port = ipPortOnly.substring(ipPortOnly.lastIndexOf(portSeparator) + 1);
                } else if (ipPort.length() > 5 && ipPort.startsWith(portSeparator)) {
                    ip = "0";
                    ipPort = ipPort.substring(1);

                    port = ipPort.contains("@") ? ipPort.substring(0, ipPort.indexOf("@")) : ipPort;
                }

                // Any flags field containing "master", such as "myself,master", counts as master;
                // every other field, such as "slave", counts as replica.
                flags = measureTokenizer[2].contains("master") ? "master" : "replica";
                master = measureTokenizer[3];

                logger.debug("{} parsed ip and port from cluster nodes {} : {}  and cluster role", logPrefix, ip, port, flags);

                // Index 8 holds the node's first slot range, such as "0-5460"; only that range is
                // used for ordering.
                if (measureTokenizer.length > 8) {
                    slot = measureTokenizer[8];
                }
                // Masters store their own id as masterId, so every metadata value names the group
                // it belongs to.
                String masterId = measureTokenizer[2].contains("master") ? id : master;
                storeIpAndPortInMetaData(ip, port, id, flags, masterId);

                String descriptor = "";
                // When ip or port is unknown, an address saved by an earlier parse is used; if
                // none exists, the descriptor becomes id + ":0".
                if (ip.equals("0") || port.equals("0")) {
                    descriptor = getIpAndPortFromMetaData(ip, port, id);
                } else {
                    descriptor = ip + portSeparator + port;
                }

                // masters without slots are ordered after all slot-owning masters
                String dummySlot = "99999";
                // Example: masters with slots "0-5460" and "5461-10922", then a third master with
                // no slot, get keys 0, 5461 and 999993 ("99999" + "3"). Appending masterCount
                // keeps each slotless key unique and above the highest slot, 16383.
                if (flags.contains("master")) {
                    masterCount++;
                    // If a replica line came first, the group already created under this id is
                    // reused so its replicas are kept.
                    if (masterMap.get(id) != null) {
                        slaveGrp = (Hashtable) masterMap.get(id);
                    }
                    slaveGrp.put(descriptor, flags);
                    if (!slot.equals("-")) {
                        String slotLowerBound = slot.split("-")[0];
                        slotOrder.put(Long.parseLong(slotLowerBound), id);
                    } else
                        slotOrder.put(Long.parseLong(dummySlot + masterCount), id);
                    masterMap.put(id, slaveGrp);
                } else {
                    // For a replica whose master has not been seen yet, the fresh group is stored
                    // under the master id, and the master line later joins that same group.
                    if (masterMap.get(master) == null || masterMap.isEmpty()) {
                        slaveGrp.put(descriptor, flags);
                        masterMap.put(master, slaveGrp);
                        slaveCount++;
                        continue;
                    }
                    slaveGrp = (Hashtable) masterMap.get(master);
                    slaveGrp.put(descriptor, flags);
                    masterMap.put(master, slaveGrp);
                    slaveCount++;
                }
            } catch (Exception e) {
                logger.warn("{} - Exception while parsing the values : {}, mastermap : {} and the exception is :{} ", logPrefix, lineString, masterMap, e);
            }
        }
        // The summary entries are added after the loop, so the counts cover only lines that parsed
        // as far as the role check.
        masterMap.put("masterNodes", masterCount);
        masterMap.put("slaveNodes", slaveCount);
        masterMap.put("sortedList", new ArrayList(slotOrder.values()));

        logger.debug("{} groupMasterSlaveNodes() slotOrder : {} and ip:port {}", logPrefix, slotOrder);

        return masterMap;
    }

    /**
     * Writes "ip,port,role,masterId" under the node id only when the value changed and both ip and
     * port are known, so rows with address 0 never overwrite a stored address. The finally block
     * saves the file and releases the shared instance on every path.
     */
    private void storeIpAndPortInMetaData(String ip, String port, String id, String role, String masterId) {
        IniFile iniFile = EgApmFilesSync.getInstance(metaFileLocation, true);
        try {
            String val = iniFile.getValue("REDIS_OSS_CLUSTER_NODES_INFO_" + reportingName + "_" + portNo, id);
            String metdata = ip + "," + port + "," + role + "," + masterId;
            if (val == null || val.length() == 0 || (!val.equalsIgnoreCase(metdata))) {
                if (!ip.equals("0") && !port.equals("0"))
                    iniFile.setValue("REDIS_OSS_CLUSTER_NODES_INFO_" + reportingName + "_" + portNo, id, metdata);
            }
        } catch (Exception e) {
            logger.warn("{} - {} Exception occurs while storing redis ip and port to metadata.ini : {} ", reportingName, e);
        } finally {
            iniFile.saveFile();
            EgApmFilesSync.releaseInstance(iniFile);
        }
    }

    private String getIpAndPortFromMetaData(String ip, String port, String id) {
        IniFile iniFile = new IniFile(metaFileLocation);
        String descriptor = "";
        try {
            String data = iniFile.getValue("REDIS_OSS_CLUSTER_NODES_INFO_" + reportingName + "_" + portNo, id);
            if (data != null && data.length() > 0 && data.lastIndexOf(",") > 1) {
                descriptor = (data.split(",")[0] + ":" + data.split(",")[1]);
            } else {
                descriptor = id + ":" + 0;
                return descriptor;
            }
            logger.debug("{} - {}  Getting redis ip and port from metadata.ini : {} ", reportingName, descriptor);
        } catch (Exception e) {
            logger.warn("{} - {} Exception occurs while getting redis ip and port to metadata.ini : {} ", reportingName, e);
        }

        return descriptor;
    }


    /**
     * Turns each stored "ip,port,..." value into "ip#port", the form the retry loops parse. Values
     * with fewer than two fields are skipped, and a missing or empty section gives an empty list.
     */
    protected ArrayList getClusterNodesFromIni() {
        ArrayList nodesdata = new ArrayList();
        IniFile iniFile = new IniFile(metaFileLocation);

        logger.trace("{} Getting all node details from from metadata.ini", logPrefix);

        try {
            Vector data = iniFile.getAllValues("REDIS_OSS_CLUSTER_NODES_INFO_" + reportingName + "_" + portNo);

            logger.trace("{} getClusterNodesFromIni() nodeValues : {}", logPrefix, data);
            if (data != null && data.size() > 0) {
                for (int i = 0; i < data.size(); i++) {
                    String nodeIniValue = (String) data.get(i);
                    if (nodeIniValue != null) {
                        String[] array = nodeIniValue.split(",");
                        if (array != null && array.length >= 2) {
                            String ip = array[0];
                            String port = array[1];
                            nodesdata.add(ip + "#" + port);

                        }
                    }
                }
                return nodesdata;
            }
        } catch (Exception e) {
            logger.warn("{} - Exception occurs while getting redis ip and port details from metadata.ini : {} ", logPrefix, e);
        }
        return nodesdata;
    }

    /**
     * Uses only the default connection for CLUSTER NODES; if that fails, groupMasterSlaveNodes
     * receives null and returns an empty table.
     */
    Hashtable getClusterNodes() {
        Hashtable clusterData = new Hashtable();

        try {
            String flag = "clusterNodes";

            String clusterNodes = getClusterDetails(flag);
            clusterData = groupMasterSlaveNodes(clusterNodes);

            logger.debug("{} clusterNodes : {}", logPrefix, clusterNodes);
            logger.debug("{} clusterData : {}", logPrefix, clusterData);
        } catch (Exception e) {
            logger.warn("{} - {} Exception occurs while getting cluster node : {} ", logPrefix, e);
        }

        return clusterData;
    }

    /**
     * Same grouping as getClusterNodes, but the text comes from getClusterNodesDetailsOuput, which
     * falls back to the node list.
     */
    Hashtable getClusterNodesWithRetry() {
        Hashtable clusterData = new Hashtable();
        try {
            String clusterNodes = getClusterNodesDetailsOuput();
            clusterData = groupMasterSlaveNodes(clusterNodes);

            logger.debug("{} getClusterNodesWithRetryclusterNodes : {}", logPrefix, clusterNodes);
            logger.debug("{} clusterData : {}", logPrefix, clusterData);
        } catch (Exception e) {
            logger.warn("{} - {} Exception occurs while getting cluster node : {} ", logPrefix, e);
        }

        return clusterData;
    }

    /**
     * Queries the default connection first; a null or empty reply triggers a walk over the
     * configured or discovered nodes.
     */
    String getClusterNodesDetailsOuput() {
        String clusterNodes = null;
        try {
            String flag = "clusterNodes";

            clusterNodes = getClusterDetails(flag);

            if (clusterNodes == null || (clusterNodes != null && clusterNodes.length() == 0)) {
                ArrayList nodeList = getNodesList();
                clusterNodes = getClusterDetailsWithRetry(flag, nodeList);
            }
        } catch (Exception e) {
            logger.warn("{} - {} Exception occurs while getting cluster node output : {} ", logPrefix, e);
        }

        return clusterNodes;
    }

    /**
     * Same order as getClusterNodesDetailsOuput, but for CLUSTER INFO text.
     */
    String getClusterInfoDetailsOuput() {
        String clusterNodes = null;
        try {
            String flag = "clusterInfo";
            clusterNodes = getClusterDetails(flag);

            if (clusterNodes == null || (clusterNodes != null && clusterNodes.length() == 0)) {
                ArrayList nodeList = getNodesList();
                clusterNodes = getClusterDetailsWithRetry(flag, nodeList);
            }
        } catch (Exception e) {
            logger.warn("{} - {} Exception occurs while getting cluster node output : {} ", logPrefix, e);
        }

        return clusterNodes;
    }


    /**
     * The flag is matched ignoring case. Any other flag returns null after opening and closing a
     * connection without running a command.
     */
    public String getClusterDetails(String flag) {
        Jedis jedis = null;
        String clusterDetails = null;

        try {
            jedis = getConnection();
            if (flag.equalsIgnoreCase("clusterInfo")) {
                clusterDetails = jedis.clusterInfo();
            } else if (flag.equalsIgnoreCase("clusterNodes")) {
                clusterDetails = jedis.clusterNodes();
            }
        } catch (Exception e) {
            logger.warn("{} - Exception occured while connecting redis cluster {}", logPrefix, entity, e);
        } finally {
            closeConnection(jedis);
        }
        return clusterDetails;
    }


    /**
     * Returns the first non-empty reply across nodes, in list order. Because the try wraps the
     * whole loop, a non-numeric port aborts the remaining nodes, and a null list returns null.
     */
    public String getClusterDetailsWithRetry(String flag, ArrayList nodeList) {
        String clusterDetails = null;

        try {

            if (nodeList != null) {
                for (int i = 0; i < nodeList.size(); i++) {
                    String nodesDetails = (String) nodeList.get(i);
                    if (nodesDetails != null) {
                        String ip = "0.0.0.0";
                        int port = 0;

                        int index = nodesDetails.indexOf("#");
                        if (index > 0) {
                            ip = nodesDetails.substring(0, index).trim();
                            port = Integer.parseInt(nodesDetails.substring(index + 1).trim());
                        }

                        clusterDetails = getClusterDetails(flag, ip, port);

                        if (clusterDetails != null && clusterDetails.length() > 0) {
                            logger.debug("{} getClusterDetailsWithRetry() Result found for {}-{}", logPrefix, nodesDetails, clusterDetails);
                            return clusterDetails;

                        }
                    }
                }
                return clusterDetails;
            }
        } catch (Exception e) {
            logger.warn("{} - Exception occured while connecting redis cluster {}", logPrefix, e);
        }
        return clusterDetails;
    }


    /**
     * Per-node form of getClusterDetails; any exception is logged and gives null, and the
     * connection is closed in finally.
     */
    public String getClusterDetails(String flag, String ip, int port) {
        Jedis jedis = null;
        String clusterDetails = null;

        try {
            jedis = getConnection(ip, port);

            if (flag.equalsIgnoreCase("clusterInfo")) {
                clusterDetails = jedis.clusterInfo();
            } else if (flag.equalsIgnoreCase("clusterNodes")) {
                clusterDetails = jedis.clusterNodes();
            }

        } catch (Exception e) {
            logger.warn("{} Exception occured while connecting redis cluster {}", logPrefix, e);
        } finally {
            closeConnection(jedis);
        }
        return clusterDetails;
    }

    /**
     * Builds a list of size Double values of -1; a size of zero or less gives an empty list.
     */
    public ArrayList finalMeasuresAsUnknown(int size) {
        ArrayList measure = new ArrayList();
        for (int z = 0; z < size; z++) {
            measure.add(new Double(-1));
        }
        logger.trace("{} [finalMeasures] creating and initializing the measure list ", logPrefix);
        return measure;
    }

    /**
     * Same as finalMeasuresAsUnknown, but each value is -3.
     */
    public ArrayList finalMeasuresAsNotApplicable(int size) {
        ArrayList measure = new ArrayList();
        for (int z = 0; z < size; z++) {
            measure.add(new Double(-3));
        }
        logger.trace("{} [finalMeasures] creating and initializing the measure list ", logPrefix);
        return measure;
    }

}
