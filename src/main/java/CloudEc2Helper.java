import com.amazonaws.services.ec2.AmazonEC2Client;
import com.amazonaws.services.ec2.model.DescribeInstancesRequest;
import com.amazonaws.services.ec2.model.DescribeInstancesResult;
import com.amazonaws.services.ec2.model.DescribeRegionsResult;
import com.amazonaws.services.ec2.model.Instance;
import com.amazonaws.services.ec2.model.Region;
import com.amazonaws.services.ec2.model.Reservation;
import com.amazonaws.services.ec2.model.Tag;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Finds the EC2 regions a test looks into and the instances in each.
 */
public class CloudEc2Helper {
	private static CloudEc2Helper helper = new CloudEc2Helper();

	public static CloudEc2Helper getCloudEc2Helper() {
		return helper;
	}

	private CloudConnection getConnection(CloudInfo cInfo) {
		String accessType = cInfo.getAccessType();
		if (accessType != null && accessType.equalsIgnoreCase("Role_Based"))
			return new RoleBasedCloudConnection(cInfo);
		return new AccessKeyBasedCloudConnection(cInfo);
	}

	/** Whether a region matches one of the Exclude_Region patterns (a '*' at either end). */
	public static boolean isExcludedRegion(CloudInfo cInfo, String regionName) {
		ArrayList excluded = cInfo.getExcludeRegion();
		for (int i = 0; excluded != null && i < excluded.size(); i++) {
			// An exact match is tried first. Then one leading and one trailing '*' are stripped
			// and the rest is matched as a substring, so "us-*" excludes every us region. A
			// pattern with no '*' still matches as a substring, so "east" excludes us-east-1, and
			// "*" alone excludes every region.
			String pattern = ((String) excluded.get(i)).toLowerCase();
			String region = regionName.toLowerCase();
			if (region.equals(pattern))
				return true;
			if (pattern.startsWith("*"))
				pattern = pattern.substring(1);
			if (pattern.endsWith("*"))
				pattern = pattern.substring(0, pattern.length() - 1);
			if (region.indexOf(pattern) != -1)
				return true;
		}
		return false;
	}

	/**
	 * The regions DescribeRegions names (only the one CloudInfo names unless that is "all"), less
	 * the excluded ones.
	 */
	public ArrayList getRegionDetails(CloudInfo cInfo) throws Exception {
		ArrayList regions = new ArrayList();
		CloudConnection conn = getConnection(cInfo);
		// DescribeRegions is asked of the us-east-1 endpoint, whatever region is monitored.
		AmazonEC2Client ec2 = conn.getAWSConnectionWithURL("https://ec2." + CloudConnection.GLOBAL_REGION + ".amazonaws.com");
		try {
			DescribeRegionsResult result = ec2.describeRegions();
			String only = cInfo.getEc2RegionName();
			for (Region r : result.getRegions()) {
				String name = r.getRegionName();
				// A null value or "all" keeps every region; a single name is compared without
				// regard to case.
				if (only != null && !only.equalsIgnoreCase("all") && !only.equalsIgnoreCase(name))
					continue;
				if (isExcludedRegion(cInfo, name))
					continue;
				regions.add(new CloudRegions(name, r.getEndpoint()));
			}
		} finally {
			// The client is shut down even when DescribeRegions throws; the exception then goes to
			// the caller.
			conn.disconnectWebClient(ec2);
		}
		return regions;
	}

	/**
	 * Reads the instances of each region into it (with their types) and returns region name to
	 * its list of CloudInstances. A region that fails is logged and left empty.
	 */
	public Hashtable getInstanceDetails(CloudInfo cInfo, ArrayList regions) {
		Hashtable byRegion = new Hashtable();
		if (regions == null)
			return byRegion;
		// One connection object serves all regions, with a new EC2 client for each region.
		CloudConnection conn = getConnection(cInfo);
		for (int i = 0; i < regions.size(); i++) {
			CloudRegions cReg = (CloudRegions) regions.get(i);
			ArrayList instances = new ArrayList();
			ArrayList types = new ArrayList();
			AmazonEC2Client ec2 = null;
			try {
				String endpoint = cReg.getEndpoint();
				if (endpoint == null)
					endpoint = "ec2." + cReg.getRegionName() + ".amazonaws.com";
				ec2 = conn.getAWSConnectionWithURL(endpoint.startsWith("https:") ? endpoint : "https://" + endpoint);
				DescribeInstancesRequest request = new DescribeInstancesRequest();
				// DescribeInstances is paged by next token until no token is left.
				do {
					DescribeInstancesResult result = ec2.describeInstances(request);
					for (Reservation res : result.getReservations()) {
						for (Instance in : res.getInstances()) {
							CloudInstances ci = new CloudInstances(in.getInstanceId(), in.getState() == null ? null : in.getState().getName(), in.getInstanceType());
							ci.setPrivateIp(in.getPrivateIpAddress());
							ci.setPublicIp(in.getPublicIpAddress());
							Hashtable tags = new Hashtable();
							// Tags with a null key or value are dropped.
							for (Tag t : in.getTags())
								if (t.getKey() != null && t.getValue() != null)
									tags.put(t.getKey(), t.getValue());
							ci.setTagKeyPairValue(tags);
							instances.add(ci);
							// Types are kept distinct, in the order first seen.
							if (in.getInstanceType() != null && !types.contains(in.getInstanceType()))
								types.add(in.getInstanceType());
							System.out.println(cInfo.getReportingName() + " [CloudEc2Helper] " + cReg.getRegionName() + " " + in.getInstanceId()
									+ " state=" + ci.getInstanceState() + " type=" + in.getInstanceType() + " tags=" + tags);
						}
					}
					request.setNextToken(result.getNextToken());
				} while (request.getNextToken() != null);
			} catch (Exception e) {
				System.out.println(cInfo.getReportingName() + " [CloudEc2Helper] " + cReg.getRegionName() + " instances not read: " + e.getMessage());
				EgAgentCommon.logToErrorFile("ERROR", cInfo.getEntityName(), "[CloudEc2Helper] " + cReg.getRegionName() + ": " + e);
			} finally {
				conn.disconnectWebClient(ec2);
			}
			cReg.setVmInstances(instances);
			cReg.setVmInstanceType(types);
			// The key is the region name, so a repeated name replaces the earlier list.
			byRegion.put(cReg.getRegionName(), instances);
			System.out.println(cInfo.getReportingName() + " [CloudEc2Helper] " + cReg.getRegionName() + " : " + instances.size() + " instances, types " + types);
		}
		return byRegion;
	}
}
