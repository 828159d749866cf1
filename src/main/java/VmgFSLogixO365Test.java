import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The Office 365 containers of the users of each Windows guest, from its companion agent;
 * VmgFSLogixO365TestHelper reads them. With -ReportLogOnDuration true the last logon's duration
 * is reported again until the next logon.
 */
public class VmgFSLogixO365Test extends VmgTestBase {
	/**
	 * Read once, when the test is built.
	 */
	public boolean isDebugOn = VmConstants.isDebugEnabled();
	public boolean ReportLogOnDuration = false;
	/** By guest: already reported, the last logon's log lines and its duration; by descriptor: the drill-down details. */
	public Hashtable alreadyReportedHash = new Hashtable();
	public Hashtable previousLogonDataHash = new Hashtable();
	public Hashtable prevLogonDurationDataHash = new Hashtable();
	public Hashtable volumeDDHash = new Hashtable();
	public Hashtable reasonDDHash = new Hashtable();

	public VmgFSLogixO365Test(String[] args) {
		super(args);
		// Any value other than "true" in any case, a missing one included, leaves it off.
		ReportLogOnDuration = "true".equalsIgnoreCase(getValueForParam("ReportLogOnDuration"));
	}

	public void computeMeasuresFor(VmGuest vmg) {
		VmgFSLogixO365TestHelper helper = new VmgFSLogixO365TestHelper(this);
		// Only Windows guests (0 is VmGuest.WINDOWS) that pass the helper's check are measured.
		if (!helper.validateVmGuest(vmg) || !vmg.isOperatingSystem(0))
			return;
		if (!vmg.getInsideView().equalsIgnoreCase("wmi") && !vmg.getInsideView().equalsIgnoreCase("tcp"))
			return;
		// Worked out before the requests below; it asks the guest for its logged-on users, which
		// are cached per VmInfo.
		String descriptor = getDescriptorToReport(vmg);
		// The three requests are made one after another, and any of them may be null; the helper
		// receives all three.
		ArrayList services = getVmgTestResult(vmg, VmCommands.getVmgWinServiceTestCommand(vmg));
		ArrayList profile = getVmgTestResult(vmg, VmCommands.getVmgFSLogixO365ScriptCommand(vmg));
		ArrayList log = getVmgTestResult(vmg, VmCommands.getVmgFSLogixO365LogCommand(vmg));
		Hashtable data = new Hashtable();
		data.put("vmg", vmg);
		helper.parseWindowsOutput(data, services, profile, log, descriptor);
	}

	public static void main(String[] args) {
		new VmgFSLogixO365Test(args).executeTest();
	}
}
