import com.amazonaws.services.cloudwatch.AmazonCloudWatchClient;
import com.amazonaws.services.cloudwatch.model.Dimension;
import com.amazonaws.services.cloudwatch.model.DimensionFilter;
import com.amazonaws.services.cloudwatch.model.ListMetricsRequest;
import com.amazonaws.services.cloudwatch.model.ListMetricsResult;
import com.amazonaws.services.cloudwatch.model.Metric;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Reads, for one region, the CloudWatch metrics of the test's namespace for every resource its
 * filter dimension names (e.g. each WorkspaceId of AWS/WorkSpaces), less the excluded ones. It
 * starts itself; once isDone, getOutput gives region name to resource id to metric name to value.
 */
public class AWSCloudWatchThread extends Thread {
	public long startTime = System.currentTimeMillis();
	private CloudInfo cInfo;
	private AWSEc2CloudBase test;
	private String regionName;
	private volatile boolean done = false;
	private Hashtable output = null;

	public AWSCloudWatchThread(CloudInfo cInfo, AWSEc2CloudBase test, String regionName) {
		this.cInfo = cInfo;
		this.test = test;
		this.regionName = regionName;
		// The thread starts from the constructor after every field is set. Calling start again
		// would throw IllegalThreadStateException.
		start();
	}

	private boolean isExcluded(String resourceId) {
		ArrayList excluded = cInfo.getExcludedInstances();
		for (int k = 0; excluded != null && k < excluded.size(); k++) {
			String pattern = (String) excluded.get(k);
			// Both the pattern and the id are lower-cased, so exclusion ignores case.
			if (pattern != null && test.isPatternMatch(pattern.toLowerCase(), resourceId.toLowerCase()))
				return true;
		}
		return false;
	}

	public void run() {
		CloudConnection conn = null;
		AmazonCloudWatchClient cw = null;
		try {
			String accessType = cInfo.getAccessType();
			if (accessType != null && accessType.equalsIgnoreCase("Role_Based"))
				conn = new RoleBasedCloudConnection(cInfo);
			else
				conn = new AccessKeyBasedCloudConnection(cInfo);
			cw = conn.getAWSCloudWatchConnection(regionName);
			String nameSpace = cInfo.getNameSpace();
			String filterName = cInfo.getFilterNames();
			ArrayList resources = new ArrayList();
			ListMetricsRequest request = new ListMetricsRequest().withNamespace(nameSpace).withDimensions(new DimensionFilter().withName(filterName));
			// ListMetrics is paged by next token until no token is left.
			do {
				ListMetricsResult result = cw.listMetrics(request);
				for (Metric m : result.getMetrics())
					for (Dimension d : m.getDimensions())
						if (d.getName().equals(filterName) && !resources.contains(d.getValue()) && !isExcluded(d.getValue()))
							resources.add(d.getValue());
				request.setNextToken(result.getNextToken());
			} while (request.getNextToken() != null);

			Hashtable byResource = new Hashtable();
			Hashtable metricType = cInfo.getMetricType();
			// An interrupt stops reading further resources, and those read so far are still
			// output.
			for (int i = 0; i < resources.size() && !isInterrupted(); i++) {
				String id = (String) resources.get(i);
				Hashtable values = new Hashtable();
				for (Enumeration e = metricType.keys(); e.hasMoreElements();) {
					String metric = (String) e.nextElement();
					Double value = CloudWatchMonitor.getMetricValue(cw, nameSpace, metric, (String) metricType.get(metric),
							new Dimension().withName(filterName).withValue(id), cInfo.getMeasureTime());
					// A metric with no value is left out. A resource with no values still gets an
					// empty table.
					if (value != null)
						values.put(metric, value);
				}
				byResource.put(id, values);
			}
			Hashtable out = new Hashtable();
			// With no resources, the output is an empty table rather than the region mapped to an
			// empty table.
			if (byResource.size() > 0)
				out.put(regionName, byResource);
			// output is set only at the end, so it stays null when run fails. After isDone, a null
			// getOutput means this region failed.
			output = out;
		} catch (Exception e) {
			System.out.println(cInfo.getReportingName() + " [AWSCloudWatchThread] " + regionName + " : " + e.getMessage());
			EgAgentCommon.logToErrorFile("ERROR", cInfo.getEntityName(), "[AWSCloudWatchThread] " + regionName + ": " + e);
		} finally {
			if (conn != null)
				conn.disconnectWebClient(cw);
			// done is set in finally, so isDone turns true on failure too. It is volatile, so a
			// polling thread sees the change.
			done = true;
		}
	}

	public boolean isDone() { return done; }
	public Hashtable getOutput() { return output; }
}
