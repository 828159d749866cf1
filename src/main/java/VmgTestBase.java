import com.eg.EgLangInfo;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Base of the tests that look into the guests of a virtualization host (-host). Each run takes
 * the guests the host lists and has computeMeasuresFor gather the measures of each one. A guest
 * is looked into with the credentials -domain, -admin_user and -admin_password; a host without
 * a service console is reached on -port with SSL when -ssl is true.
 */
public abstract class VmgTestBase extends GenericTest {
	/** The host when this agent runs on its service console; otherwise esxi describes it. */
	public ESXInfo esx = null;
	public ESX3iInfo esxi = null;
	/** The addresses of this machine: a guest with one of them is this agent's own machine. */
	public ArrayList eGAgentIpAddressList = null;
	public boolean isMyOsWindows = VmCommands.isWindows;
	protected String domain;
	protected String adminUser;
	protected String adminPassword;

	public VmgTestBase(String[] args) {
		super(args);
		// A missing parameter or "none" in any case becomes "".
		domain = param("domain");
		adminUser = param("admin_user");
		adminPassword = param("admin_password");
		// ssl is on only for the text "true" in any case; targetHost is passed both as the host
		// and as the last argument.
		esxi = new ESX3iInfo(reportingName, targetHost, portNo, "true".equalsIgnoreCase(getValueForParam("ssl")), adminUser,
				adminPassword, targetHost);
	}

	private String param(String name) {
		String v = getValueForParam(name);
		return v == null || v.equalsIgnoreCase("none") ? "" : v;
	}

	/** Runs computeMeasuresFor for each guest the host lists. */
	public void computeMeasures(Hashtable info) {
		// Runs before the guest list is read, so the last run's data is dropped even when the host
		// lists no guests.
		freeTest();
		ArrayList guests = VmHelper.getVmHelper().getVmGuests(targetHost, domain, adminUser, adminPassword);
		// A failed listing also gives an empty list and so sets this message; finishWork still
		// runs.
		if (guests.size() == 0)
			errorMsg = "the host " + targetHost + " lists no guests";
		for (int i = 0; i < guests.size(); i++) {
			VmGuest vmg = (VmGuest) guests.get(i);
			// A failure on one guest is logged and does not stop the rest.
			try {
				computeMeasuresFor(vmg);
			} catch (Exception e) {
				logToErrorFile("ERROR", entity, vmg.getVmName() + ": " + e);
			}
		}
		finishWork();
	}

	/** Gathers the measures of one guest. */
	public abstract void computeMeasuresFor(VmGuest vmg);

	/** Drops what the last run kept. */
	public void freeTest() {
	}

	/** Called once all guests of a run are done. */
	public void finishWork() {
	}

	/** The guest's name, after the users logged on to it ("user1,user2_on_name") when there are any. */
	public String getDescriptorToReport(VmGuest vmg) {
		ArrayList users = VmHelper.getVmHelper().getLoggedOnUsers(this, vmg);
		// A guest that does not answer, or that has nobody logged on, is reported under its bare
		// name.
		if (users == null || users.size() == 0)
			return vmg.getVmName();
		// For example, [alice, bob] on vm1 gives "alice,bob_on_vm1".
		return String.join(",", users) + "_on_" + vmg.getVmName();
	}

	/** What the companion agent inside the guest answers to this test's command. */
	public ArrayList getVmgTestResult(VmGuest vmg, CommandInfo command) {
		return VmHelper.getVmHelper().askGuestAgent(vmg, testName, command);
	}

	/** The parts of a value between the separators, each trimmed. */
	public ArrayList myTokenizer(String value, String separator) {
		ArrayList parts = new ArrayList();
		if (value == null || value.length() == 0)
			return parts;
		int offset = 0, pos;
		// The separator must not be empty, or the offset never moves and the loop never ends.
		// Empty parts are kept: "a,,b" with "," gives [a, "", b].
		while ((pos = value.indexOf(separator, offset)) >= 0) {
			parts.add(value.substring(offset, pos).trim());
			offset = pos + separator.length();
		}
		parts.add(value.substring(offset).trim());
		return parts;
	}

	public double getDoubleValue(String value) {
		return EgLangInfo.getDoubleValue(value);
	}
}
