import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules the guest tests rest on: the command each guest OS gets, and how the host's guest list is read and kept. */
class VmgRulesTest {
	@BeforeAll
	static void installDir() throws Exception {
		VmgLab.setUpInstallDir();
	}

	@AfterAll
	static void restore() {
		VmgLab.restoreInstallDir();
	}

	private static VmGuest guest(int os, String insideView, String domain, String user, String password, String brokeredBy) {
		// As the checks below use it, os 0 is Windows and os 1 is Linux. The guest listens on port
		// 2222.
		return new VmGuest("g1", "10.1.2.3", os, insideView, 2222, domain, user, password, brokeredBy);
	}

	@Test
	void eachOperatingSystemGetsItsRemoteCommand() {
		String dir = VmConstants.EG_VMGFILES_DIR_PATH;
		// Linux and others: plink over SSH on the guest's port, shell characters of the password escaped
		assertEquals(dir + "/plink -ssh -P 2222 -pw \"p\\$w\\\"d\" \"root@10.1.2.3\" \"uptime\"",
				VmCommands.getCommand(guest(1, "exe", "", "root", "p$w\"d", "Unknown"), "uptime"));
		// Windows: winexe, run as the domain user
		assertEquals(dir + "/winexe -U \"CORP/admin%pw\" --runas \"CORP/admin%pw\" \"//10.1.2.3\" \"ipconfig\"",
				VmCommands.getCommand(guest(0, "exe", "CORP", "admin", "pw", "Unknown"), "ipconfig"));
		// who is logged on: by the session broker on Windows, users on Linux
		assertEquals("HorizonViewClientDetails.exe", VmCommands.getLoggedOnUsersCommand(guest(0, "tcp", "", "a", "b", "vmware")).getCommand());
		assertEquals("ts_users.exe rdp", VmCommands.getLoggedOnUsersCommand(guest(0, "tcp", "", "a", "b", "Unknown")).getCommand());
		assertEquals("/usr/bin/users", VmCommands.getLoggedOnUsersCommand(guest(1, "exe", "", "a", "b", "Unknown")).getCommand());
		assertEquals("iostat -x -d 3 2", VmCommands.getVmgDiskActivityTestCommand(guest(1, "exe", "", "a", "b", "Unknown")).getCommand());
	}

	@Test
	void theHostListsItsPoweredOnGuestsOncePerCachePeriod() throws Exception {
		java.nio.file.Path conf = VmgLab.INSTALL.resolve("lib/vmgfiles/guests.conf");
		// Only vm1 and vm5 are kept. The comment line, the guest that is off, the unknown OS
		// "beos" and the other host's guest are all dropped.
		Files.write(conf, List.of("# a comment", "esx-list vm1 10.0.0.1 windows 47001 tcp on vmware", "esx-list vm2 10.0.0.2 linux 22 exe off",
				"esx-list vm3 10.0.0.3 beos 22 exe on", "other vm4 10.0.0.4 linux 22 exe on", "esx-list vm5 10.0.0.5 linux 22 exe on"));
		// With a 60 s cache the second call below still returns the two cached guests after the
		// file is rewritten. Setting it to 0 forces a fresh read.
		VmInfo.CACHE_PERIOD_getVmGuestsInfo = 60000;
		List<VmGuest> guests = VmHelper.getVmHelper().getVmGuests("esx-list", "D", "u", "p");
		List<String> names = new ArrayList<>();
		for (VmGuest g : guests)
			names.add(g.getVmName());
		assertEquals(List.of("vm1", "vm5"), names);
		VmGuest vm1 = guests.get(0);
		assertTrue(vm1.isOperatingSystem(0));
		assertEquals("tcp", vm1.getInsideView());
		assertEquals(47001, vm1.getPort());
		assertEquals("vmware", vm1.getOsInfo().getBrokeredBy());
		// The user comes from the getVmGuests arguments, not from the listing.
		assertEquals("u", vm1.getUser());

		Files.write(conf, List.of("esx-list vm9 10.0.0.9 linux 22 exe on"));
		assertEquals(2, VmHelper.getVmHelper().getVmGuests("esx-list", "D", "u", "p").size());
		VmInfo.CACHE_PERIOD_getVmGuestsInfo = 0;
		assertEquals("vm9", ((VmGuest) VmHelper.getVmHelper().getVmGuests("esx-list", "D", "u", "p").get(0)).getVmName());
	}
}
