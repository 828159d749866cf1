import java.util.ArrayList;
import java.util.Hashtable;

/** The network metrics of each Linux thin client guest, from its companion agent; IGELClintMetTestHelper reads them. */
public class IGELClintMetTest extends VmgTestBase {
	/** By descriptor, for the drill-down: the client's addresses, its connected devices and its signal. */
	public Hashtable localIP_DDHash = new Hashtable();
	public Hashtable ISPIP_DDHash = new Hashtable();
	public Hashtable UMSIP_DDHash = new Hashtable();
	public Hashtable total_devices_DD = new Hashtable();
	public Hashtable signalStre_DD = new Hashtable();

	public IGELClintMetTest(String[] args) {
		super(args);
	}

	public void computeMeasuresFor(VmGuest vmg) {
		IGELClintMetTestHelper helper = new IGELClintMetTestHelper(this);
		// Guests that fail the helper's check or isOperatingSystem(1) are skipped and report
		// nothing.
		if (!helper.validateVmGuest(vmg) || !vmg.isOperatingSystem(1))
			return;
		// Only guests seen from inside through "wmi" or "tcp" are queried. getInsideView must not
		// be null here.
		if (!vmg.getInsideView().equalsIgnoreCase("wmi") && !vmg.getInsideView().equalsIgnoreCase("tcp"))
			return;
		ArrayList out = getVmgTestResult(vmg, VmCommands.getIGELClientMetTestCommand(vmg));
		Hashtable data = new Hashtable();
		// The parser finds the guest under the key "vmg".
		data.put("vmg", vmg);
		helper.parseLinuxOutput(out, data);
	}

	public static void main(String[] args) {
		new IGELClintMetTest(args).executeTest();
	}
}
