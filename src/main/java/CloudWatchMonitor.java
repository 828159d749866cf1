import com.amazonaws.services.cloudwatch.AmazonCloudWatchClient;
import com.amazonaws.services.cloudwatch.model.Datapoint;
import com.amazonaws.services.cloudwatch.model.Dimension;
import com.amazonaws.services.cloudwatch.model.GetMetricStatisticsRequest;
import com.amazonaws.services.cloudwatch.model.GetMetricStatisticsResult;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Reads the CloudWatch metrics a test asks for (CloudInfo.getMetricType) for one EC2 instance, or
 * for all instances of one type in a region, over the last measure period. It starts itself;
 * once isDone, getPerformance gives metric name to value.
 */
public class CloudWatchMonitor extends Thread {
	/**
	 * Set when the object is built, just before the constructor starts the thread.
	 */
	public long startTime = System.currentTimeMillis();
	private String regionName;
	private CloudInstances ci;
	private String instanceType;
	private CloudInfo cInfo;
	private boolean aggregate;
	/**
	 * Volatile so a caller polling isDone sees the write. Because performance is written before
	 * done, a caller that sees done also sees performance.
	 */
	private volatile boolean done = false;
	private Hashtable performance = null;

	public CloudWatchMonitor(String regionName, CloudInstances ci, CloudInfo cInfo) {
		this.regionName = regionName;
		this.ci = ci;
		// ci must not be null; this line throws before the thread is started.
		this.instanceType = ci.getInstanceType();
		this.cInfo = cInfo;
		// Must stay last, since run reads the fields assigned above.
		start();
	}

	public CloudWatchMonitor(String regionName, String instanceType, CloudInfo cInfo, boolean aggregate) {
		this.regionName = regionName;
		this.instanceType = instanceType;
		this.cInfo = cInfo;
		this.aggregate = aggregate;
		start();
	}

	/**
	 * The statistic of the newest datapoint of a metric over the last measureTime milliseconds,
	 * in periods of the measure time (at least 60 seconds), or null when there is none.
	 */
	public static Double getMetricValue(AmazonCloudWatchClient cw, String nameSpace, String metric, String statistic,
			Dimension dimension, long measureTime) {
		long now = System.currentTimeMillis();
		// The measure time is rounded down to whole minutes, in seconds, with at least 60. For
		// example, 300000 gives 300, 90000 gives 60, and 30000 gives 0, which becomes 60.
		int period = (int) Math.max(60, measureTime / 1000 / 60 * 60);
		GetMetricStatisticsRequest request = new GetMetricStatisticsRequest().withNamespace(nameSpace).withMetricName(metric)
				.withDimensions(dimension).withStatistics(statistic).withPeriod(period)
				.withStartTime(new Date(now - measureTime)).withEndTime(new Date(now));
		GetMetricStatisticsResult result = cw.getMetricStatistics(request);
		List<Datapoint> points = result.getDatapoints();
		Datapoint latest = null;
		// Keeps the datapoint with the newest timestamp, so the order CloudWatch lists them in
		// does not matter.
		for (Datapoint dp : points)
			if (latest == null || dp.getTimestamp().after(latest.getTimestamp()))
				latest = dp;
		if (latest == null)
			return null;
		if (statistic.equalsIgnoreCase("Sum"))
			return latest.getSum();
		if (statistic.equalsIgnoreCase("Maximum"))
			return latest.getMaximum();
		if (statistic.equalsIgnoreCase("Minimum"))
			return latest.getMinimum();
		if (statistic.equalsIgnoreCase("SampleCount"))
			return latest.getSampleCount();
		// "Average", and any statistic name not matched above, gives the average.
		return latest.getAverage();
	}

	public void run() {
		CloudConnection conn = null;
		AmazonCloudWatchClient cw = null;
		try {
			String accessType = cInfo.getAccessType();
			// A null access type, or anything other than "Role_Based" (any case), signs in with
			// access keys.
			if (accessType != null && accessType.equalsIgnoreCase("Role_Based"))
				conn = new RoleBasedCloudConnection(cInfo);
			else
				conn = new AccessKeyBasedCloudConnection(cInfo);
			cw = conn.getAWSCloudWatchConnection(regionName);
			String nameSpace = cInfo.getNameSpace() != null ? cInfo.getNameSpace() : "AWS/EC2";
			// The per-instance dimension needs ci, which only the first constructor sets.
			Dimension dimension = aggregate ? new Dimension().withName("InstanceType").withValue(instanceType)
					: new Dimension().withName("InstanceId").withValue(ci.getInstanceId());
			Hashtable output = new Hashtable();
			Hashtable metricType = cInfo.getMetricType();
			// An interrupt stops the loop; metrics not yet read are left out of the table.
			for (Enumeration e = metricType.keys(); e.hasMoreElements() && !isInterrupted();) {
				String metric = (String) e.nextElement();
				Double value = getMetricValue(cw, nameSpace, metric, (String) metricType.get(metric), dimension, cInfo.getMeasureTime());
				// A metric with no datapoint is left out of the table, not stored as zero.
				if (value != null)
					output.put(metric, value);
			}
			// Only reached when every read succeeded; after any exception, performance stays null.
			performance = output;
		} catch (Exception e) {
			EgAgentCommon.logToErrorFile("ERROR", cInfo.getEntityName(), "[CloudWatchMonitor] " + regionName + ": " + e);
		} finally {
			// The connection is closed and done is set even after a failure, so a caller waiting
			// on isDone never waits for ever.
			if (conn != null)
				conn.disconnectWebClient(cw);
			done = true;
		}
	}

	public boolean isDone() { return done; }
	public Hashtable getPerformance() { return performance; }
	public String getInstaanceId() { return ci == null ? null : ci.getInstanceId(); }
	public String getInstanceRegName() { return regionName; }
	public String getInstanceType() { return instanceType; }

	/** The instance's Name tag, or null. */
	public String getInstanceName() {
		if (ci == null || ci.getTagKeyPairValue() == null)
			return null;
		for (Enumeration e = ci.getTagKeyPairValue().keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			// The match ignores case; if tags such as "Name" and "name" both exist, Hashtable
			// order decides which value is returned.
			if (key.equalsIgnoreCase("name"))
				return (String) ci.getTagKeyPairValue().get(key);
		}
		return null;
	}
}
