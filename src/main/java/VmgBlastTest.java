import java.util.ArrayList;
import java.util.Hashtable;

/** The Blast display protocol sessions of each Windows guest, from its companion agent; VmgBlastTestHelper reads them. */
public class VmgBlastTest extends VmgTestBase {
	/** By descriptor: the counters of the last run and when it ran, and the client details for the drill-down. */
	public Hashtable ht_PreviousData = new Hashtable();
	public Hashtable ht_lastTestRuntimeHash = new Hashtable();
	public Hashtable hrznClientDet_DDHash = new Hashtable();
	/** By guest: where its client is and the client details, for the tests that report locations. */
	public Hashtable geoInfoHash = new Hashtable();
	public Hashtable geoHrznClintHash = new Hashtable();

	public VmgBlastTest(String[] args) {
		super(args);
	}

	public void computeMeasuresFor(VmGuest vmg) {
		VmgBlastTestHelper helper = new VmgBlastTestHelper(this);
		// Only Windows guests (0 is VmGuest.WINDOWS) that pass the helper's check are measured.
		if (!helper.validateVmGuest(vmg) || !vmg.isOperatingSystem(0))
			return;
		// The sessions come only from the companion agent, so guests looked into through the
		// remote shell are skipped.
		if (!vmg.getInsideView().equalsIgnoreCase("wmi") && !vmg.getInsideView().equalsIgnoreCase("tcp"))
			return;
		ArrayList out = getVmgTestResult(vmg, VmCommands.getVmgBlastCommand(vmg));
		// When the session output fails the check, the client details and bandwidth are never
		// requested.
		if (!helper.validateOutput(out, vmg.getVmName()))
			return;
		// Either result may be null when the guest does not answer; the helper receives it as it
		// is.
		ArrayList clientDetails = getVmgTestResult(vmg, VmCommands.getHorizonClientDetailsDDCommand(vmg));
		ArrayList bandwidth = getVmgTestResult(vmg, VmCommands.getBlastBandwidthCommand(vmg));
		Hashtable data = new Hashtable();
		data.put("vmg", vmg);
		helper.parseWindowOutput(out, data, clientDetails, bandwidth);
	}

	public static void main(String[] args) {
		new VmgBlastTest(args).executeTest();
	}
}
