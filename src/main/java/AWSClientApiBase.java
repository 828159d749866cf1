import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Gathers, once a measure period per reporting name and service, the data of one AWS service in
 * every region the test looks into, through the per-region calls of AWSClientApiHelper. The
 * service is CloudInfo's service name; getServiceData("reportingName#service") gives region name
 * to what the call for that region returned.
 */
class AWSClientApiBase extends AWSClientApiHelper {
	/**
	 * These tables are static and keyed by "reportingName#service", so every instance with the
	 * same reporting name and service shares one collection and its timestamp.
	 */
	private static Hashtable ht_ServiceData = new Hashtable();
	private static Hashtable lastTimeHash = new Hashtable();
	private CloudInfo cInfo;
	private String index;

	public AWSClientApiBase(CloudInfo cInfo) {
		super(cInfo);
		this.cInfo = cInfo;
		this.index = cInfo.getReportingName().trim() + "#" + cInfo.getServiceName();
	}

	/**
	 * Collects the service's data unless 90% of the measure period has not yet passed since the
	 * last collection for this reporting name and service (or a request expired since). Returns
	 * whether data is there to read.
	 */
	public boolean getPerformanceData() {
		// The lock is held across the whole collection, so concurrent callers on the same
		// syncString wait instead of collecting twice.
		synchronized (syncString) {
			Long last = (Long) lastTimeHash.get(index);
			long now = System.currentTimeMillis();
			// With a measure time of 300000 ms, stored data is reused for 270000 ms. An error flag
			// on CloudInfo forces a new collection sooner.
			if (last != null && (now - last.longValue()) < 0.9 * cInfo.getMeasureTime() && !cInfo.getErrorMsg())
				return ht_ServiceData.get(index) != null;
			// The timestamp is set before collecting, so a slow or failed collection still delays
			// the next one.
			lastTimeHash.put(index, new Long(now));
			cInfo.setErrorMsg(false);
			CloudConnection cldConn;
			String accessType = cInfo.getAccessType();
			if (accessType != null && accessType.equalsIgnoreCase("Role_Based"))
				cldConn = new RoleBasedCloudConnection(cInfo);
			else
				cldConn = new AccessKeyBasedCloudConnection(cInfo);
			Hashtable data = new Hashtable();
			ArrayList regions = CloudConstants.getAWSRegions();
			for (int i = 0; i < regions.size(); i++) {
				String region = (String) regions.get(i);
				if (CloudEc2Helper.isExcludedRegion(cInfo, region))
					continue;
				Hashtable regionData = getRegionData(cldConn, region);
				if (regionData != null && regionData.size() > 0)
					data.put(region, regionData);
			}
			ht_ServiceData.put(index, data);
			// The method returns true even when no region gave data; the stored table is then
			// empty.
			return true;
		}
	}

	/**
	 * The service name is matched without regard to case. A null or unknown service returns null,
	 * so no region is stored for it.
	 */
	private Hashtable getRegionData(CloudConnection cldConn, String region) {
		String service = cInfo.getServiceName();
		if (service == null)
			return null;
		if (service.equalsIgnoreCase("WorkSpaces_ID"))
			return getWorkspaceIdData(cldConn, region);
		if (service.equalsIgnoreCase("Billing"))
			return getCostExplorerData(cldConn, region);
		if (service.equalsIgnoreCase("Cost_Optimization"))
			return getCostOptimizationData(cldConn, region);
		if (service.equalsIgnoreCase("Lambda"))
			return getLambdaFunctions(cldConn, region);
		if (service.equalsIgnoreCase("ELB"))
			return getElbAPIData(cldConn, region);
		if (service.equalsIgnoreCase("Classic_ELB"))
			return getClasicElbAPIData(cldConn, region);
		if (service.equalsIgnoreCase("AppStream"))
			return getAppStreamData(cldConn, region);
		if (service.equalsIgnoreCase("VPN"))
			return getvpnname(cldConn, region);
		if (service.equalsIgnoreCase("VPC"))
			return getEC2VPCData(cldConn, region);
		return null;
	}

	/** Region name to the service's data there, for "reportingName#service"; null before any collection. */
	public Hashtable getServiceData(String index) {
		return (Hashtable) ht_ServiceData.get(index);
	}
}
