import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The month's AWS bill from Cost Explorer, one row for the account overview and one for each
 * linked account: the blended cost so far, then how many services, regions, instance types, tags,
 * tag values, EC2 instances and EC2 instance usages carry a cost. AWSBillOverviewTest_DD lists
 * each of these by cost from the tables below, keyed by the row's descriptor.
 */
public class AWSBillOverviewTest extends AWSEc2CloudBase {
	private String serviceName = "Billing";
	AWSClientApiBase billBase = null;

	public Hashtable ht_DDService = new Hashtable();
	public Hashtable ht_DDRegion = new Hashtable();
	public Hashtable ht_DDInstanceType = new Hashtable();
	public Hashtable ht_DDTag = new Hashtable();
	public Hashtable ht_DDTagResource = new Hashtable();
	public Hashtable ht_DDInsCost = new Hashtable();
	public Hashtable ht_DDInsUsage = new Hashtable();
	/** Descriptor to instance id to [region, state] of the EC2 instances found. */
	public Hashtable ht_DDInsState = new Hashtable();

	public AWSBillOverviewTest(String[] args) {
		super(args);
		isNewDynamicInfoTest = true;
		fixedTestPeriod = true;
		setTestMetrics(null, serviceName, null, null);
		billBase = new AWSClientApiBase(cInfo);
	}

	/**
	 * Returns a fresh empty table when ht is null, the key is missing or its value is not a
	 * Hashtable, so callers can read and count without null checks. The empty table is not stored
	 * back into ht.
	 */
	private static Hashtable getTable(Hashtable ht, String key) {
		Object o = ht == null ? null : ht.get(key);
		return o instanceof Hashtable ? (Hashtable) o : new Hashtable();
	}

	/** How many entries of a cost table are above zero. */
	private static double countBilled(Hashtable costs) {
		// Only Double entries above zero count; zero, negative and non-Double values are skipped.
		// For example, {a=1.5, b=0.0, c=-2.0} gives 1.
		int count = 0;
		for (Enumeration e = costs.elements(); e.hasMoreElements();) {
			Object v = e.nextElement();
			if (v instanceof Double && ((Double) v).doubleValue() > 0)
				count++;
		}
		return count;
	}

	public void computeMeasures(Hashtable info) {
		// The tables are replaced on every run, so a descriptor that drops out of the data leaves
		// no old diagnosis. When collection fails they stay empty.
		ht_DDService = new Hashtable();
		ht_DDRegion = new Hashtable();
		ht_DDInstanceType = new Hashtable();
		ht_DDTag = new Hashtable();
		ht_DDTagResource = new Hashtable();
		ht_DDInsCost = new Hashtable();
		ht_DDInsUsage = new Hashtable();
		ht_DDInsState = new Hashtable();
		if (!billBase.getPerformanceData())
			return;
		Hashtable byRegion = billBase.getServiceData(reportingName.trim() + "#" + serviceName);
		if (byRegion == null || byRegion.size() == 0) {
			System.out.println(reportingName + " [AWSBillOverviewTest] no cost data");
			return;
		}
		// The instances and their states, for the detailed diagnosis of the instance costs.
		Hashtable insState = new Hashtable();
		getPerformanceData();
		ArrayList regions = getRegionDetails();
		for (int i = 0; regions != null && i < regions.size(); i++) {
			CloudRegions cReg = (CloudRegions) regions.get(i);
			ArrayList instances = cReg.getVmInstances();
			for (int j = 0; instances != null && j < instances.size(); j++) {
				CloudInstances ci = (CloudInstances) instances.get(j);
				ArrayList groupAndState = new ArrayList();
				groupAndState.add(cReg.getRegionName());
				// A null state is stored as "-".
				groupAndState.add(ci.getInstanceState() == null ? "-" : ci.getInstanceState());
				// The list holds the region first and the state second, keyed by instance id.
				insState.put(ci.getInstanceId(), groupAndState);
			}
		}
		for (Enumeration r = byRegion.elements(); r.hasMoreElements();) {
			Hashtable accounts = (Hashtable) r.nextElement();
			for (Enumeration a = accounts.keys(); a.hasMoreElements();) {
				String account = (String) a.nextElement();
				Hashtable dims = (Hashtable) accounts.get(account);
				Double total = (Double) getTable(dims, "Total").get("Total");
				Hashtable services = getTable(dims, "SERVICE");
				Hashtable regionCosts = getTable(dims, "REGION");
				Hashtable types = getTable(dims, "INSTANCE_TYPE");
				Hashtable tags = getTable(dims, "TAG");
				Hashtable tagValues = getTable(dims, "TAG_KEY");
				Hashtable insCost = getTable(dims, "Instance_Cost");
				Hashtable insUsage = getTable(dims, "Instance_Usage");
				ht_DDService.put(account, services);
				ht_DDRegion.put(account, regionCosts);
				ht_DDInstanceType.put(account, types);
				ht_DDTag.put(account, tags);
				ht_DDTagResource.put(account, tagValues);
				ht_DDInsCost.put(account, insCost);
				ht_DDInsUsage.put(account, insUsage);
				// Every descriptor is given the same insState table, not a copy.
				ht_DDInsState.put(account, insState);
				// The values must keep the order of the measures in the class comment: total
				// first, then the seven counts.
				ArrayList values = new ArrayList();
				// The total is rounded half-up to two places, so 12.3456 becomes 12.35. With no
				// total, -5 is reported in its place.
				values.add(new Double(total == null ? -5 : new BigDecimal(total.doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));
				values.add(new Double(countBilled(services)));
				values.add(new Double(countBilled(regionCosts)));
				values.add(new Double(countBilled(types)));
				values.add(new Double(countBilled(tags)));
				values.add(new Double(countBilled(tagValues)));
				values.add(new Double(countBilled(insCost)));
				values.add(new Double(countBilled(insUsage)));
				addNewMeasure(account, values);
			}
		}
	}

	public static void main(String[] args) {
		AWSBillOverviewTest test = new AWSBillOverviewTest(args);
		test.computeMeasures(new Hashtable());
	}
}
