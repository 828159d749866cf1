/*
 * Publishes the role-change messages gathered by RedisClstrFailoverTest as detail lines, then
 * uploads them with the supplied measurement fields. failover_happened_dd reads the test's
 * clusterNodeRoleStatus table, adds each pending message once and marks it as sent, so a message
 * is not repeated in later runs unless a new role change overwrites it.
 */
import com.eg.org.slf4j.Logger;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class RedisClstrFailoverTest_DD extends EgTest_DD {

    protected final static Logger logger = RedisBase.logger;

    public RedisClstrFailoverTest_DD(String entity) {
        super(entity);
    }

    // method to provide the data for DD
    public void failover_happened_dd(
            String methodName,
            String measureName,
            String targetHost,
            String reportingName,
            String portNo,
            String siteName,
            String info,
            String msmtHost,
            String msmtTime,
            String state,
            EgTest test) {
        // The map only gathers the arguments for the debug line below.
        HashMap map = new HashMap();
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
        logger.debug("[{}:{}]  RedisClstrFailoverTest_DD - Test cycle START : {} ",
                reportingName,
                portNo,
                map);

        // The passed test must be a RedisClstrFailoverTest; any other type makes this cast throw.
        RedisClstrFailoverTest baseTest = (RedisClstrFailoverTest) test;
        Hashtable redisRoleStatusTable = baseTest.clusterNodeRoleStatus;
        logger.debug("[{}:{}]  RedisClstrReplicaTest_DD - runtime: {}, clusterNodeRoleStatus : {} ",
                reportingName,
                portNo,
                baseTest.runtime,
                redisRoleStatusTable);
        if (redisRoleStatusTable != null) {
            Set keys = redisRoleStatusTable.keySet();
            for (Iterator ite = keys.iterator(); ite.hasNext();) {
                String key = (String) ite.next();
                String val = (String) redisRoleStatusTable.get(key);
                // Skips empty values and the "-" marker left by earlier runs, so only fresh
                // messages become lines.
                if (val != null && val.length()>0 &&
                    !val.equalsIgnoreCase("-")) {
                    addLine(val);
                }
                // Overwriting with "-" marks the message as reported; a new message appears only
                // when getRedisMeasureForReplication sees another role change for this node.
                redisRoleStatusTable.put(key, "-");
            }
        }
        // The upload runs even when no line was added.
        boolean uploadStaus = uploadResults(methodName,
                measureName,
                reportingName,
                portNo,
                siteName,
                info,
                msmtHost,
                msmtTime,
                state);
        logger.debug("[{}:{}]  RedisClstrReplicaTest_DD - uploadStaus : {} ",
                    reportingName,
                    portNo,
                    uploadStaus);
    }
}
