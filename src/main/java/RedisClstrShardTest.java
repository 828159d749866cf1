/*
 * Reports a cluster shard measure whose first value is set to 1.0 each time computeMeasures runs;
 * the constructor enables needAgentlessDD and sets the measure count.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class RedisClstrShardTest extends RedisClstrBase {

	public RedisClstrShardTest(String arg[]) {
		super(arg);
		try {
			needAgentlessDD = true;
			logger.info("{} Initializing RedisClusterTest ...", logPrefix);
			// Exceptions after super(arg) are logged, not rethrown, so the object is still
			// constructed.
			setMeasureCount(measureCount);

			logger.info("{} RedisClusterTest initialized successfully", logPrefix);
		} catch (Exception e) {
			logger.warn("{} Exception while initializing RedisClusterTest", logPrefix, e);
		}
	}

	public void computeMeasures(Hashtable paramHashtable) {

		try {

			logger.debug("{} - {}", logPrefix, testStart);

			ArrayList measure = finalMeasures(measureCount);

			// Only index 0 is set; the other slots keep whatever finalMeasures put there.
			measure.set(0, new Double(1.0)); // set measure

			addNewMeasure(measure);

		} catch (Exception exp) {
			logger.warn("{} Exception occured in computeMeasures method {}", logPrefix, exp);
		} finally {
			logger.debug("{} - {}", logPrefix, testEnd);
		}

	}
}
