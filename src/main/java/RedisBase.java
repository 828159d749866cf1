import com.eg.EgCrypt;
import com.eg.EgInstallInfo;
import com.eg.IniFile;
import com.eg.org.slf4j.Logger;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import redis.clients.jedis.Jedis;

/**
 * Base of the Redis tests. It reaches the server the test names (-host, -port, -password) through
 * Jedis, reads sections of its INFO output, and maps Redis metric names to the test's measures
 * through eg_redis_measures.ini in the agent's config folder: a section "<X>" maps each Redis
 * metric name to a measure name, a section "<X>_INDEX" each measure name to its place in the
 * measure list.
 */
public class RedisBase extends GenericTest {
	public static final Logger logger = new Logger("Redis");
	protected static final String measuresFileLocation = EgInstallInfo.getInstallDir() + "/agent/config/eg_redis_measures.ini";
	/**
	 * Static, so it is read once and shared by every Redis test. updateINIFileObject replaces it
	 * for all of them.
	 */
	private static IniFile measuresIni = new IniFile(measuresFileLocation);
	protected String logPrefix;
	protected String testStart = "Test cycle START";
	protected String testEnd = "Test cycle END";
	protected RedisInfo redisInfo;
	private String password;
	private int timeout = 10000;

	public RedisBase(String[] args) {
		super(args);
		logPrefix = "[" + testName + "] [" + reportingName + "]";
		redisInfo = new RedisInfo(targetHost + ":" + portNo);
		password = getValueForParam("password");
		if (password != null)
			password = EgCrypt.decrypt(password);
		String t = getValueForParam("timeout");
		if (t != null && t.trim().length() > 0 && !t.equalsIgnoreCase("none"))
			timeout = Integer.parseInt(t.trim()) * 1000;
	}

	/** A connection to the server of the test, authenticated when a password is given. */
	public Jedis getConnection() {
		return getConnection(redisInfo.getRedisIp(), redisInfo.getRedisPort());
	}

	public Jedis getConnection(String ip, int port) {
		Jedis jedis = new Jedis(ip, port, timeout);
		// An empty or "none" password skips AUTH.
		if (password != null && password.length() > 0 && !password.equalsIgnoreCase("none"))
			jedis.auth(password);
		return jedis;
	}

	public void closeConnection(Jedis jedis) {
		try {
			if (jedis != null)
				jedis.close();
		} catch (Exception e) {
			logger.warn("{} Exception while closing the Redis connection", logPrefix, e);
		}
	}

	/** The INFO output of one section of the test's server, or null when it cannot be had. */
	public String getMetrics(String section) {
		Jedis jedis = null;
		try {
			jedis = getConnection();
			return jedis.info(section);
		} catch (Exception e) {
			logger.warn("{} [getMetrics] Exception while reading INFO {} from {}", logPrefix, section, redisInfo, e);
			return null;
		} finally {
			// Each call opens and closes its own connection. A failure while closing is only
			// logged.
			closeConnection(jedis);
		}
	}

	/**
	 * Splits INFO output into its sections: a "# Name" line opens a section, each "name:value"
	 * line under it is one metric. Lines before any header fall in section "default". Info based,
	 * only the metrics whose value lists "key=value" pairs (such as "slave0:ip=…,port=…") are
	 * kept, each as a table of its pairs.
	 */
	public Hashtable parseMetrics(String info, boolean infoBased) {
		Hashtable sections = new Hashtable();
		if (info == null)
			return sections;
		String section = "default";
		for (String line : info.split("\r?\n")) {
			line = line.trim();
			if (line.startsWith("#")) {
				// "# Replication" opens the section "Replication".
				section = line.substring(1).trim();
				continue;
			}
			int colon = line.indexOf(':');
			// Lines with no colon, or starting with one, are skipped. Blank lines are skipped too.
			if (colon <= 0)
				continue;
			Hashtable metrics = (Hashtable) sections.get(section);
			// The table is made for any line with a colon. So, info based, a section of plain
			// values is present but empty.
			if (metrics == null) {
				metrics = new Hashtable();
				sections.put(section, metrics);
			}
			// Only the first colon splits: "a:b:c" gives name "a" and value "b:c".
			String value = line.substring(colon + 1);
			if (!infoBased) {
				metrics.put(line.substring(0, colon), value);
			} else if (value.indexOf('=') > 0) {
				Hashtable pairs = new Hashtable();
				for (String pair : value.split(",")) {
					int eq = pair.indexOf('=');
					// Pairs with no '=', or starting with one, are skipped.
					if (eq > 0)
						pairs.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
				metrics.put(line.substring(0, colon), pairs);
			}
		}
		return sections;
	}

	/** Measure name to its place in the measure list, from section subject. */
	public Hashtable getIndexTable(String subject) {
		// Same lookup as getNameTable. The section name given decides which table comes back.
		return getNameTable(subject);
	}

	/** Redis metric name to measure name, from section subject. */
	public Hashtable getNameTable(String subject) {
		Hashtable table = new Hashtable();
		for (String variable : measuresIni.getVariables(subject))
			table.put(variable, measuresIni.getValue(subject, variable));
		return table;
	}

	/** The Redis metric names that section subject maps. */
	public ArrayList getNameList(String subject) {
		ArrayList list = new ArrayList();
		for (String variable : measuresIni.getVariables(subject))
			list.add(variable);
		return list;
	}

	public long getModifiedTime() {
		// File.lastModified gives 0 when the file is missing.
		return new File(measuresFileLocation).lastModified();
	}

	/** Reads the measures ini again, after it changed. */
	public void updateINIFileObject() {
		measuresIni = new IniFile(measuresFileLocation);
	}

	/** A measure list of size values, each -5: the value of a measure that could not be read. */
	public ArrayList finalMeasures(int size) {
		ArrayList measures = new ArrayList();
		for (int i = 0; i < size; i++)
			measures.add(Double.valueOf(-5));
		return measures;
	}
}
