import java.util.ArrayList;
import java.util.Hashtable;

/** The profile containers of the users of each Windows guest, from its companion agent; VmgFSLogixTestHelper reads them. */
public class VmgFSLogixTest extends VmgTestBase {
	public boolean isDebugOn = VmConstants.isDebugEnabled();
	/** The guests already reported since their users logged on, and the drill-down details by descriptor. */
	public Hashtable alreadyReportedHash = new Hashtable();
	public Hashtable volumeDDHash = new Hashtable();
	public Hashtable rasonDDHash = new Hashtable();

	public VmgFSLogixTest(String[] args) {
		super(args);
	}

	public void computeMeasuresFor(VmGuest vmg) {
		VmgFSLogixTestHelper helper = new VmgFSLogixTestHelper(this);
		// Only Windows guests (0 is VmGuest.WINDOWS) that pass the helper's check are measured.
		if (!helper.validateVmGuest(vmg) || !vmg.isOperatingSystem(0))
			return;
		if (!vmg.getInsideView().equalsIgnoreCase("wmi") && !vmg.getInsideView().equalsIgnoreCase("tcp"))
			return;
		// Worked out first; it asks the guest for its logged-on users, which are cached for a
		// period.
		String descriptor = getDescriptorToReport(vmg);
		// Any of the three results may be null when the guest does not answer; all three go to the
		// helper.
		ArrayList services = getVmgTestResult(vmg, VmCommands.getVmgWinServiceTestCommand(vmg));
		ArrayList settings = getVmgTestResult(vmg, VmCommands.getVmgFSLogixScriptCommand(vmg));
		ArrayList log = getVmgTestResult(vmg, VmCommands.getVmgFSLogixLogCommand(vmg));
		Hashtable data = new Hashtable();
		data.put("vmg", vmg);
		helper.parseWindowsOutput(data, services, settings, log, descriptor);
	}

	public static void main(String[] args) {
		new VmgFSLogixTest(args).executeTest();
	}
}
