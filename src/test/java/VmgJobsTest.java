import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stub.citrix.TesterRun;

/** The Vmg tests run as the agent runs them, against the host listing, the companion stand-in and the SSH guest. */
class VmgJobsTest {
	private VmgLab lab;

	@BeforeAll
	static void installDir() throws Exception {
		VmgLab.setUpInstallDir();
	}

	@AfterAll
	static void restore() {
		VmgLab.restoreInstallDir();
	}

	@BeforeEach
	void noCaching() {
		VmInfo.CACHE_PERIOD_getVmGuestsInfo = 0;
		VmInfo.CACHE_PERIOD_getLoggedOnUsers = 0;
		lab = new VmgLab();
	}

	@AfterEach
	void stop() throws Exception {
		lab.stop();
	}

	private static List<Double> row(GenericTest t, String descriptor) {
		assertTrue(t.lastResults.containsKey(descriptor), descriptor + " not in " + t.lastResults.keySet());
		return t.lastResults.get(descriptor);
	}

	private static List<Double> d(double... v) {
		List<Double> l = new ArrayList<>();
		for (double x : v)
			l.add(x);
		return l;
	}

	@Test
	void diskActivityOfEachPoweredOnGuest() throws Exception {
		JSONObject win = lab.tcpGuest("esx-disk", "win-d1", "windows", "Unknown");
		win.put("sessions", new JSONArray().put(new JSONObject().put("user", "alice").put("state", "Active"))
				.put(new JSONObject().put("user", "bob").put("state", "Disconnected")));
		win.put("disks", new JSONArray()
				.put(new JSONObject().put("name", "C:").put("values", new JSONArray(new double[] { 80, 12, 8, 0.02, 0.01, 30, 20, 1.5, 4, 2.5, 3, 2048, 1024, 0 })))
				.put(new JSONObject().put("name", "D:").put("values", new JSONArray(new double[] { 60, 25, 15, 0.04, 0.03, 50, 40, 3.0, 6, 4.0, 5, 4096, 2048, 1 }))));
		lab.sshGuest("esx-disk", "lnx-d1", "on").sshGuest("esx-disk", "lnx-off", "off").start();

		VmgDiskActivityTest test = new VmgDiskActivityTest(VmgLab.args("esx-disk"));
		test.executeTest();

		// busy = 100 - idle; read and write time as given; the _Total line is not a disk
		assertEquals(d(20, 12, 8), row(test, "alice_on_win-d1:DiskC:").subList(0, 3));
		assertEquals(d(40, 25, 15), row(test, "alice_on_win-d1:DiskD:").subList(0, 3));
		// service time: the busy share over the read and write MB/s (KB/s columns 8 and 10 / 1024)
		assertEquals(0.2 / (7 / 1024.0), row(test, "alice_on_win-d1:DiskC:").get(11), 1e-9);
		assertTrue(test.lastResults.keySet().stream().noneMatch(k -> k.contains("_Total") || k.contains("lnx-off")));
		// the Linux guest's own iostat, run over SSH
		assertTrue(test.lastResults.keySet().stream().anyMatch(k -> k.startsWith("lnx-d1:")), test.lastResults.keySet().toString());
	}

	@Test
	void clientMetricsFromTracePathWifiAndPings() throws Exception {
		JSONObject win = lab.tcpGuest("esx-clnt", "win-c1", "windows", "Unknown");
		win.put("pings", new JSONArray("[[12, 14, 13, 15], [40, null, 44, 42], [null, null]]"));
		win.getJSONObject("replies").put("TraceIPFromPath", VmgLab.lines("192.168.1.1", "100.64.0.1"))
				.put("WifiSignalInfo", VmgLab.lines("82~!~300~!~300~!~802.11ac~!~Infrastructure~!~WPA2~!~CCMP~!~36~!~300~!~300"));
		lab.start();

		VmgClntMtrcTest test = new VmgClntMtrcTest(VmgLab.args("esx-clnt"));
		test.executeTest();

		// quality 4 above 75 %; per target the mean answered round trip and the lost share, 100 % lost is -5
		assertEquals(d(-5, 4, 13.5, 0, 42, 25, -5, -5, 82), row(test, "win-c1"));
		assertTrue(((String) test.wifiSignalDDList.get("win-c1")).startsWith("-5~!~-5~!~-5~!~300"));
	}

	@Test
	void tracePathsOfEveryGuestOfTheRunAreKept() throws Exception {
		lab.tcpGuest("esx-clnt2", "win-t1", "windows", "Unknown").getJSONObject("replies").put("TraceIPFromPath", VmgLab.lines("192.168.1.1", "100.64.0.1"));
		lab.tcpGuest("esx-clnt2", "win-t2", "windows", "Unknown").getJSONObject("replies").put("TraceIPFromPath", VmgLab.lines("192.168.2.1", "100.64.0.9"));
		lab.start();

		VmgClntMtrcTest test = new VmgClntMtrcTest(VmgLab.args("esx-clnt2"));
		test.executeTest();

		assertEquals(List.of("192.168.1.1", "100.64.0.1"), test.localISP_ipDetails.get("win-t1"));
		assertEquals(List.of("192.168.2.1", "100.64.0.9"), test.localISP_ipDetails.get("win-t2"));
	}

	@Test
	void igelClientMetrics() throws Exception {
		JSONObject tc = lab.tcpGuest("esx-igel", "igel-1", "linux", "Unknown");
		tc.put("sessions", new JSONArray().put(new JSONObject().put("user", "vera").put("state", "Active")));
		tc.getJSONObject("replies").put("IGELClientMetTest", new JSONArray()
				.put("10.0.0.23#12.5#48.2#203.0.113.9#0#18#x#70#50#10.0.0.5#3#2")
				.put(new JSONArray().put("printer=HP-1")).put("Good:2/5#ssid=office"));
		lab.start();

		IGELClintMetTest test = new IGELClintMetTest(VmgLab.args("esx-igel"));
		test.executeTest();

		assertEquals(d(-5, 3, 48.2, 12.5, 18, 0, 50, 70, 2, 3, 40), row(test, "vera_on_igel-1"));
		assertEquals("203.0.113.9", test.ISPIP_DDHash.get("vera_on_igel-1"));
		assertEquals(List.of("printer=HP-1"), test.total_devices_DD.get("vera_on_igel-1"), "the device list of 2 devices");
	}

	@Test
	void pcoipAndBlastRatesFromTheSecondRun() throws Exception {
		JSONObject win = lab.tcpGuest("esx-proto", "win-p1", "windows", "vmware");
		win.put("sessions", new JSONArray().put(new JSONObject().put("user", "carol").put("state", "Active")));
		win.getJSONObject("replies")
				.put("VmgPCoIPSession.exe", VmgLab.lines("PCoIP Session General Statistics#PCoIP Session 1={count}000000#{count}500000",
						"PCoIP Session Network Statistics#PCoIP Session 1=35#1200#2#800#1"))
				.put("VmgBlastTest.exe 1 1", VmgLab.lines("Blast Perf SID S-1-5-21-1001=2048#30#45#512"));
		lab.start();

		VmgPcoIPSessionTest pcoip = new VmgPcoIPSessionTest(VmgLab.args("esx-proto"));
		pcoip.executeTest();
		// the first run only keeps the counters
		assertTrue(row(pcoip, "carol_on_win-p1").stream().allMatch(v -> v == -5));
		Thread.sleep(20);
		pcoip.executeTest();
		List<Double> p = row(pcoip, "carol_on_win-p1");
		// round trip in seconds, bandwidth in and out, packets lost in and out: as the guest gave them
		assertEquals(d(0.035, 1200, 800, 2, 1), d(p.get(0), p.get(8), p.get(9), p.get(12), p.get(13)));
		// the cumulative data counters grew by 1,000,000 received and sent: rates above 0
		assertTrue(p.get(1) > 0 && p.get(2) > 0, p.toString());
		// in kbps over a gap in milliseconds: 1,000,000 bytes within 7.8 s is above 1000 kbps
		assertTrue(p.get(1) > 1000, p.toString());

		VmgBlastTest blast = new VmgBlastTest(VmgLab.args("esx-proto"));
		blast.executeTest();
		blast.executeTest();
		assertEquals(d(2048, 30), row(blast, "carol_on_win-p1").subList(0, 2));
	}

	@Test
	void blastByteRatesInKilobitsPerSecond() throws Exception {
		JSONObject win = lab.tcpGuest("esx-blast", "win-b1", "windows", "vmware");
		win.put("sessions", new JSONArray().put(new JSONObject().put("user", "carol").put("state", "Active")));
		win.getJSONObject("replies").put("VmgBlastTest.exe 1 1", VmgLab.lines("VMware Blast Session Counters={count}000000#{count}500000#45#30#0#250000"));
		lab.start();

		VmgBlastTest blast = new VmgBlastTest(VmgLab.args("esx-blast"));
		blast.executeTest();
		long first = (Long) blast.ht_lastTestRuntimeHash.get("carol_on_win-b1");
		Thread.sleep(1000);
		blast.executeTest();
		long gap = (Long) blast.ht_lastTestRuntimeHash.get("carol_on_win-b1") - first;
		// the session received and sent 1,000,000 bytes each between the runs: 8,000,000 / 1024 kilobits over the gap in seconds
		double kbps = 1000000 * 8 / 1024.0 / (gap / 1000.0);
		assertEquals(kbps, row(blast, "carol_on_win-b1").get(22), 1e-9);
		assertEquals(kbps, row(blast, "carol_on_win-b1").get(23), 1e-9);
	}

	/** A Windows guest of one user whose profile container has the given status and reason, and the given profile log. */
	private void fslogixGuest(String host, String name, String user, String status, String... log) throws Exception {
		JSONObject win = lab.tcpGuest(host, name, "windows", "Unknown");
		win.put("sessions", new JSONArray().put(new JSONObject().put("user", user).put("state", "Active")));
		win.getJSONObject("replies")
				.put("VmgWinServiceTest.vbs", VmgLab.lines("FSLogix Apps Services;Running;FSLogix Apps Services;Own;C:\\FSLogix\\frxsvc.exe"))
				.put("FSLogixInfoDetail", VmgLab.lines("Profile Enabled=1", "Profile Type=0", "Concurrent User Sessions=0",
						"VHDLocations=\\\\fs1\\profiles", "Session Info=" + user + "#~#" + status + "#~#2500#~#S-1#~#" + user + "#~#Profile_" + user + "#~#-#~#2026-12-12 09:00:00",
						"Disk Info=S-1#~#20480#~#30720#~#33.3#~#66.7"))
				.put("FSLogixLogDetail", VmgLab.lines(log));
	}

	@Test
	void fslogixProfileContainer() throws Exception {
		fslogixGuest("esx-fsl", "win-f1", "alice", "0#~#0");
		lab.start();

		VmgFSLogixTest test = new VmgFSLogixTest(VmgLab.args("esx-fsl"));
		test.executeTest();

		// status, reason, attach time 2.5 s, notify time, VHD free and max, % used and free,
		// service running, profile enabled, type, dynamic, concurrent sessions, connection string
		assertEquals(d(0, -5, 2.5, -5, 20480, 30720, 33.3, 66.7, 1, 1, 0, 1, 0, -5), row(test, "alice_on_win-f1"));
		assertEquals("win-f1", test.alreadyReportedHash.get("win-f1"));
	}

	@Test
	void fslogixTimesAndLoadFailuresFromTheProfileLog() throws Exception {
		// the log names the user without the domain; the test is keyed by the agent's UserDomain (CORP, pom.xml)
		fslogixGuest("esx-fsl2", "win-f2", "alice", "0#~#0", "[09:00:00.100][tid:0a2c.0b14][INFO]  ===== Begin Session:  LoadProfile: alice",
				"[09:00:02.600][tid:0a2c.0b14][INFO]  ===== End Session:  LoadProfile: alice",
				"[09:00:03.000][tid:0a2c.0b14][INFO]  ===== Begin Session:  Logon notification: alice",
				"[09:00:04.500][tid:0a2c.0b14][INFO]  ===== End Session:  Logon notification: alice");
		fslogixGuest("esx-fsl2", "win-f3", "bob", "1#~#9", "[09:01:00.000][tid:0a2c.0b14][ERROR:0000001f] LoadProfile failed. SID: S-1. Access is denied");
		lab.start();

		VmgFSLogixTest test = new VmgFSLogixTest(VmgLab.args("esx-fsl2"));
		test.executeTest();

		// notify time 1.5 s; the profile load's start and end times, on today's date
		assertEquals(1.5, row(test, "alice_on_win-f2").get(3));
		String today = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date());
		assertEquals(List.of(today + " 09:00:00", today + " 09:00:02"), ((List) test.volumeDDHash.get("alice_on_win-f2")).subList(4, 6));
		// the failed load's drill-down names the user and adds the log's failure text to the status message
		List bob = (List) test.rasonDDHash.get("bob_on_win-f3");
		assertEquals(List.of("corp\\bob", "- Access is denied"), List.of(bob.get(0), bob.get(4)));
	}

	@Test
	void desktopLogonFromTheCompanionsOwnCollection() throws Exception {
		JSONObject win = lab.tcpGuest("esx-logon", "win-l1", "windows", "Unknown");
		win.put("sessions", new JSONArray().put(new JSONObject().put("user", "dave").put("state", "Active")));
		win.getJSONObject("replies").put("VmgDskUsrlogonTest", new JSONArray()
				.put(new JSONArray("[42500, 10250, 5500, 0, 3000, 0, 1000, 0, 0, 2, 0, 1.5, 0, -5, -5, -5, -5]"))
				.put(new JSONObject()).put(new JSONObject()).put(new JSONObject()).put(new JSONObject())
				.put(VmgLab.lines("C:\\Users\\dave\\big.pst#5242880", "C:\\Users\\dave\\a.txt#1024")));
		lab.start();

		VmgDskUsrlogonTest test = new VmgDskUsrlogonTest(VmgLab.args("esx-logon"));
		test.executeTest();

		List<Double> r = row(test, "dave_on_win-l1");
		// logon, profile load and policy times in seconds
		assertEquals(d(42.5, 10.25, 5.5), r.subList(0, 3));
		// profile over quota no, 5 MB loaded in 2 files, 1 above the 1 MB file limit
		assertEquals(d(0, 5.0009765625, 2, 1), r.subList(17, 21));
	}

	@Test
	void guestsThatFailEndAsTheCodeHandlesThem() throws Exception {
		JSONObject good = lab.tcpGuest("esx-err", "win-ok", "windows", "Unknown");
		JSONObject badPassword = lab.tcpGuest("esx-err", "win-badpw", "windows", "Unknown");
		badPassword.put("password", "other");
		for (JSONObject g : new JSONObject[] { good, badPassword })
			g.put("disks", new JSONArray().put(new JSONObject().put("name", "C:").put("values", new JSONArray(new double[] { 90, 5, 5, 0, 0, 1, 1, 0, 0, 0, 0 }))));
		lab.silentGuest("esx-err", "win-down", "windows").start();
		long logBefore = VmgLab.errorLog().length();

		String[] wrongSshPassword = VmgLab.args("esx-err");
		VmgDiskActivityTest test = new VmgDiskActivityTest(wrongSshPassword);
		test.executeTest();

		assertEquals(List.of("win-ok:DiskC:"), new ArrayList<>(test.lastResults.keySet()));
		String log = Files.readString(VmgLab.errorLog().toPath()).substring((int) logBefore);
		assertTrue(log.contains("win-badpw: Access denied"), log);
		assertTrue(log.contains("win-down (127.0.0.1:"), log);

		// the SSH guest with a wrong password: plink is refused, the guest gives no measures
		VmgLab ssh = new VmgLab().sshGuest("esx-err2", "lnx-badpw", "on").start();
		String[] args = VmgLab.args("esx-err2");
		args[7] = "wrong";
		VmgDiskActivityTest sshTest = new VmgDiskActivityTest(args);
		int sshLogBefore = (int) VmgLab.errorLog().length();
		sshTest.executeTest();
		assertTrue(sshTest.lastResults.isEmpty());
		String sshLog = Files.readString(VmgLab.errorLog().toPath()).substring(sshLogBefore);
		assertTrue(sshLog.contains("lnx-badpw (127.0.0.1) iostat -x -d 3 2: ") && sshLog.contains("password was not accepted"), sshLog);
		assertFalse(sshLog.contains("\"wrong\""), "the log shows the password");
		ssh.stop();
	}

	@Test
	void loggedOnUsersAreAskedOncePerCachePeriodAndGuest() throws Exception {
		JSONObject win = lab.tcpGuest("esx-cache", "win-u1", "windows", "Unknown");
		JSONArray sessions = new JSONArray().put(new JSONObject().put("user", "erin").put("state", "Active"));
		win.put("sessions", sessions);
		win.getJSONObject("replies").put("TraceIPFromPath", VmgLab.lines("10.0.0.1", "10.0.0.2"));
		lab.start();
		VmgClntMtrcTest test = new VmgClntMtrcTest(VmgLab.args("esx-cache"));

		VmInfo.CACHE_PERIOD_getLoggedOnUsers = 60000;
		test.executeTest();
		sessions.put(new JSONObject().put("user", "frank").put("state", "Active"));
		test.executeTest();
		assertEquals(List.of("erin_on_win-u1"), new ArrayList<>(test.lastResults.keySet()));

		VmInfo.CACHE_PERIOD_getLoggedOnUsers = 0;
		test.executeTest();
		assertEquals(List.of("erin,frank_on_win-u1"), new ArrayList<>(test.lastResults.keySet()));
	}

	@Test
	void appStreamReconnectAndItsDetailedDiagnosis() throws Exception {
		// the guest to drill into is listed first: the guest after it leaves its drill-down in place
		JSONObject win = lab.tcpGuest("esx-appstrm", "win-a1", "windows", "Unknown");
		win.put("sessions", new JSONArray().put(new JSONObject().put("user", "gina").put("state", "Active")));
		win.getJSONObject("replies").put("appstrmcheck", new JSONArray().put(true))
				.put("vmgtermlogonevent", VmgLab.lines("-"))
				.put("vmgterm-ssnlogon", VmgLab.lines("x~!~y~!~luid-7~!~a~!~b~!~25~!~198.51.100.7:1:2:3:4:5"));
		JSONObject other = lab.tcpGuest("esx-appstrm", "win-a2", "windows", "Unknown");
		other.put("sessions", new JSONArray().put(new JSONObject().put("user", "hal").put("state", "Active")));
		other.getJSONObject("replies").put("appstrmcheck", new JSONArray().put(false));
		lab.start();

		VmgAppStrmLogonTest test = new VmgAppStrmLogonTest(VmgLab.args("esx-appstrm"));
		test.executeTest();

		// a reconnect (event 25) is reported at once, and only once per session; no AppStream session, no row
		List<Double> r = row(test, "gina_on_win-a1");
		assertEquals(22, r.size());
		assertEquals(d(1, -5, 1), d(r.get(0), r.get(1), r.get(17)));
		assertEquals(List.of("gina_on_win-a1"), new ArrayList<>(test.lastResults.keySet()));

		// run by the agent's tester with detailed diagnosis on (as a new session), the drill-down of the session reaches the
		// manager under its descriptor: the client's address, the descriptor and the logon id
		VmgAppStrmLogonTest.alreadyReportedVMHash.clear();
		Path manager = Files.createTempDirectory("vmg-manager");
		Files.writeString(manager.resolve("manager.ini"), "[MANAGER]\ndd=true\n");
		List<String> dd = TesterRun.ddupload(manager.toFile(), "VmgAppStrmLogonTest", 1, 60, VmgLab.args("esx-appstrm"));
		List<String> upload = dd.subList(dd.indexOf("Tot_sessions_dd"), dd.size());
		assertEquals(List.of("+gina_on_win-a1", "+gina_on_win-a1"), upload.subList(5, 7));
		assertEquals(List.of("lines=1", "198.51.100.7~!~gina_on_win-a1~!~luid-7"), upload.subList(10, 12));

		test.executeTest();
		assertTrue(test.lastResults.isEmpty());
	}

	@Test
	void office365ContainerOfTheLoggedOnUser() throws Exception {
		JSONObject win = lab.tcpGuest("esx-o365", "win-o1", "windows", "Unknown");
		win.put("sessions", new JSONArray().put(new JSONObject().put("user", "ivy").put("state", "Active")));
		String session = String.join("#~#", "09:00:01", "2026-12-12", "ivy", "3", "1", "0", "D1", "1", "1", "5", "1", "0", "1", "1", "0",
				"0", "0", "0", "3", "0", "1", "1", "09:00:00");
		win.getJSONObject("replies")
				.put("VmgWinServiceTest.vbs", VmgLab.lines("FSLogix Apps Services;Running;FSLogix Apps Services;Own;C:\\FSLogix\\frxsvc.exe"))
				.put("FSLogixO365InfoDetail", VmgLab.lines("Profile Enabled=1", "Session Info=" + session, "Disk Info=D1#~#10240#~#512#~#4096#~#NTFS"))
				.put("FSLogixO365LogDetail", new JSONArray());
		lab.start();

		VmgFSLogixO365Test test = new VmgFSLogixO365Test(VmgLab.args("esx-o365"));
		test.executeTest();

		List<Double> r = row(test, "ivy_on_win-o1");
		assertEquals(23, r.size());
		// service running, container enabled; error code 5 and the attached disk's free space as the guest gave them
		assertEquals(d(1, 1, 5, 10240), d(r.get(0), r.get(1), r.get(7), r.get(19)));
		// the drill-down names the error code
		assertEquals("5 Access is denied", ((List) test.reasonDDHash.get("ivy_on_win-o1")).get(4));
	}
}
