import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Health of each node of a primary/backup pair, one descriptor a node (its host), from what
 * SolaceClusterHealthBase gathers. ddHash keeps, by descriptor, the node's redundancy, message
 * spool and config sync details for SolaceCluNdHlthTest_DD.
 */
public class SolaceCluNdHlthTest extends SolaceClusterHealthBase {

	public Hashtable ddHash = new Hashtable();
	private boolean isFirst = true;

	public SolaceCluNdHlthTest(String[] args) {
		super(args);
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable params) {
		try {
			collectMetrics();
			boolean found = false;
			String[] roles = { "_Primary", "_Backup" };
			for (int i = 0; i < roles.length; i++) {
				ArrayList nodeList = (ArrayList) totalHash.get(reportingName + roles[i]);
				// A node without all four entries is skipped; the other node is still reported.
				if (nodeList == null || nodeList.size() < 4)
					continue;
				found = true;
				String host = (String) nodeList.get(0);
				ArrayList measureList = new ArrayList();
				// A null status throws in the code methods, and the catch below ends the poll for
				// both nodes.
				measureList.add(new Double(getNodeHealthCode((String) nodeList.get(1))));
				measureList.add(new Double(getSpoolCode((String) nodeList.get(2))));
				measureList.add(new Double(getConfigSyncCode((String) nodeList.get(3))));
				ArrayList ddList = (ArrayList) totalDDHash.get(reportingName + roles[i] + "_DD");
				// With no detail rows, ddHash keeps the node's earlier ones; only freeTest clears
				// it.
				if (ddList != null)
					ddHash.put(host, ddList);
				isNewDynamicInfoTest = false;
				addNewMeasure(host, measureList);
			}
			// Logged once for each instance, and only when neither node had data.
			if (!found && isFirst) {
				logToErrorFile("Info", "[SolaceCluNdHlthTest] No node health measures available in", targetHost);
				isFirst = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 1 active, 2 standby, 3 degraded, 4 shut down, 0 down. */
	private double getNodeHealthCode(String status) {
		// Matched by suffix, so Primary-Active and Backup-Active both give 1. The suffix match is
		// case sensitive.
		if (status.endsWith("-Active"))
			return 1;
		if (status.endsWith("-StandBy"))
			return 2;
		if (status.equalsIgnoreCase("Degraded"))
			return 3;
		if (status.equalsIgnoreCase("Shutdown"))
			return 4;
		return 0;
	}

	/** 1 AD-Active, 2 AD-Standby, 3 enabled otherwise, 4 disabled, 5 unknown, 0 down. */
	private double getSpoolCode(String status) {
		// Suffix match, case sensitive, as in getNodeHealthCode.
		if (status.endsWith("-AD-Active"))
			return 1;
		if (status.endsWith("-AD-Standby"))
			return 2;
		if (status.equalsIgnoreCase("Enabled"))
			return 3;
		if (status.equalsIgnoreCase("Disabled"))
			return 4;
		if (status.equalsIgnoreCase("Unknown"))
			return 5;
		return 0;
	}

	/** 1 up, 2 disabled, 0 down or not known. */
	private double getConfigSyncCode(String status) {
		if (status.equalsIgnoreCase("Up"))
			return 1;
		if (status.equalsIgnoreCase("Disabled"))
			return 2;
		// Any other text, empty included, gives 0.
		return 0;
	}

	public void freeTest() {
		ddHash = new Hashtable();
	}

	public static void main(String[] args) {
		new SolaceCluNdHlthTest(args).computeMeasures(new Hashtable());
	}
}
