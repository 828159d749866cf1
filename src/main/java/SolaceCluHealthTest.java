import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Health of a primary/backup pair as a whole, from what SolaceClusterHealthBase gathers from both
 * nodes: the redundancy of the pair, its message spool and its config sync. ddList keeps, for
 * SolaceCluHealthTest_DD, the primary's and the backup's state behind each measure.
 */
public class SolaceCluHealthTest extends SolaceClusterHealthBase {

	public ArrayList ddList = new ArrayList();
	private boolean isFirst = true;

	public SolaceCluHealthTest(String[] args) {
		super(args);
	}

	public void computeMeasures(Hashtable params) {
		try {
			collectMetrics();
			// Each node's list holds the host at 0, then redundancy status at 1, spool status at 2
			// and config sync at 3.
			ArrayList primList = (ArrayList) totalHash.get(reportingName + "_Primary");
			ArrayList backList = (ArrayList) totalHash.get(reportingName + "_Backup");
			// Both nodes are needed. The note is logged only once for each instance, not on every
			// poll.
			if (primList == null || backList == null) {
				if (isFirst) {
					logToErrorFile("Info", "[SolaceCluHealthTest] No cluster health measures available in", targetHost);
					isFirst = false;
				}
				return;
			}
			// A list shorter than four entries throws here and is caught below, so no measure is
			// added for that poll.
			String primaryStatus = (String) primList.get(1);
			String backupStatus = (String) backList.get(1);
			String primarySpool = (String) primList.get(2);
			String backupSpool = (String) backList.get(2);
			String primarySync = (String) primList.get(3);
			String backupSync = (String) backList.get(3);

			// 1: the primary is active and the backup stands by; 2: failed over to the backup;
			// 0: anything else.
			double redundancy = 0;
			if (primaryStatus.equalsIgnoreCase("Primary-Active") && backupStatus.equalsIgnoreCase("Backup-StandBy"))
				redundancy = 1;
			else if (primaryStatus.equalsIgnoreCase("Primary-StandBy") && backupStatus.equalsIgnoreCase("Backup-Active"))
				redundancy = 2;

			// 1 when the primary's spool is active and the backup's stands by, 2 when reversed, 0
			// otherwise.
			double spool = 0;
			if (primarySpool.equalsIgnoreCase("Primary-AD-Active") && backupSpool.equalsIgnoreCase("Backup-AD-Standby"))
				spool = 1;
			else if (primarySpool.equalsIgnoreCase("Primary-AD-Standby") && backupSpool.equalsIgnoreCase("Backup-AD-Active"))
				spool = 2;

			// 1 only when both nodes report Up, whatever the case.
			double configSync = (primarySync.equalsIgnoreCase("Up") && backupSync.equalsIgnoreCase("Up")) ? 1 : 0;

			// Replaced rather than cleared, so a list already handed out keeps its rows.
			ddList = new ArrayList();
			// Same order as measureList: redundancy, spool, config sync.
			ddList.add(pair(primaryStatus, backupStatus));
			ddList.add(pair(primarySpool, backupSpool));
			ddList.add(pair(primarySync, backupSync));

			ArrayList measureList = new ArrayList();
			measureList.add(new Double(redundancy));
			measureList.add(new Double(spool));
			measureList.add(new Double(configSync));
			addNewMeasure(measureList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ArrayList pair(String primary, String backup) {
		ArrayList list = new ArrayList();
		// Null or empty states show as "-".
		list.add(primary == null || primary.length() == 0 ? "-" : primary);
		list.add(backup == null || backup.length() == 0 ? "-" : backup);
		return list;
	}

	public void freeTest() {
		ddList = new ArrayList();
	}

	public static void main(String[] args) {
		new SolaceCluHealthTest(args).computeMeasures(new Hashtable());
	}
}
