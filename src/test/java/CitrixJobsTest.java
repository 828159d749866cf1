import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stub.citrix.GatewayStandIn;
import stub.citrix.TesterRun;

/**
 * The Citrix jobs: the gateway login test through the agent's tester against the NITRO stand-in,
 * the user test and the session test (with its diagnosis) against the stand-in commands in
 * stubs/bin, which read the sessions file CTX_STANDIN_SESSIONS names.
 */
class CitrixJobsTest {
	/**
	 * Started once for the class in start(). The tests share it by rewriting gatewayData.
	 */
	static GatewayStandIn gateway;
	static Path gatewayData;
	static int port;

	/** Several users, alice with two ICA sessions, bob idle over a day, an RDP, a disconnected and a console session. */
	static final String SESSIONS = String.join("\n",
			"session user=CORP\\alice id=2 state=active uptime=0+03:10:00 idle=0:05:00 type=ica name=ica-tcp#2 client=LT-ALICE address=10.1.1.5 logon=2026-12-12T08:05:00 bytesin=120000 bytesout=560000 framesin=900 ClientProductId=1 CtxSessionKey={A1-2} ClientAddress=10.1.1.5 PublicNodeAddress=203.0.113.5 BrowserProtocol=HTTPS IcaRTT=120 TargetFPS=30 inbw=1500 outbw=9000 linespeed=9000000 latency=40 rtt=45 audio=100",
			"session user=CORP\\alice id=5 state=active uptime=0+01:00:00 idle=0:15:00 type=ica name=ica-tcp#5 client=LT-ALICE address=10.1.1.5 logon=2026-12-12T10:15:00 bytesin=30000 bytesout=90000 framesin=300 ClientProductId=1 IcaRTT=200 TargetFPS=20 inbw=500 outbw=3000 linespeed=9000000 latency=60 rtt=65 audio=0",
			"session user=CORP\\bob id=3 state=active uptime=1+02:00:00 idle=1+01:30:00 type=ica name=ica-tcp#3 client=MAC-BOB address=10.1.2.7 logon=2026-12-11T09:00:00 bytesin=5000 bytesout=8000 framesin=40 ClientProductId=82 Latency=300 TargetFPS=10 linespeed=500000 rtt=310",
			"session user=CORP\\carol id=4 state=active uptime=0+00:30:00 idle=0:00:10 type=rdp name=rdp-tcp#4 client=PC-CAROL address=10.1.3.9 logon=2026-12-12T10:45:00 bytesin=7000 bytesout=9000 framesin=70",
			"session user=CORP\\dave id=6 state=disconnected uptime=0+05:00:00 idle=0+04:00:00 type=ica name=ica-tcp#6 client=PC-DAVE address=10.1.4.2 logon=2026-12-12T06:15:00 bytesin=100 bytesout=100 framesin=1",
			"session user=root id=1 state=active uptime=9+00:00:00 idle=0:01:00 type=console name=console client=- address=- logon=2026-12-03T11:00:00 bytesin=0 bytesout=0 framesin=0",
			"process user=CORP\\alice pid=2101 ppid=2001 nlwp=12 sid=2001 pcpu=4.5 pmem=3.0 comm=soffice.bin args=/usr/lib/libreoffice/program/soffice.bin --writer report.odt",
			"process user=CORP\\alice pid=2102 ppid=2001 nlwp=30 sid=2001 pcpu=10.0 pmem=7.5 comm=firefox args=/usr/lib/firefox/firefox",
			"process user=CORP\\Alice pid=2501 ppid=2401 nlwp=2 sid=2401 pcpu=0.5 pmem=0.5 comm=bash args=/bin/bash -l",
			"process user=CORP\\bob pid=3101 ppid=3001 nlwp=8 sid=3001 pcpu=1.0 pmem=2.0 comm=evince args=/usr/bin/evince notes.pdf",
			"process user=CORP\\carol pid=4101 ppid=4001 nlwp=5 sid=4001 pcpu=2.0 pmem=1.0 comm=gedit args=/usr/bin/gedit",
			"process user=root pid=1 ppid=0 nlwp=1 sid=1 pcpu=0.1 pmem=0.2 comm=init args=/sbin/init", "");

	static String session(String user, String kind, String ip, int port, String id) {
		return "{\"user\":\"" + user + "\",\"domain\":\"corp.local\",\"kind\":\"" + kind + "\",\"clientIp\":\"" + ip + "\",\"clientPort\":" + port
				+ ",\"vserverIp\":\"192.0.2.10\",\"vserverPort\":443,\"connectionId\":\"" + id + "\",\"mappedIp\":\"10.8.0.5\"}";
	}

	static void gatewaySessions(Path data, boolean dtls, String... sessions) throws Exception {
		Files.writeString(data, "{\"user\":\"nsroot\",\"password\":\"secret\",\"dtls\":" + dtls + ",\"sessions\":[" + String.join(",", sessions) + "]}");
	}

	static void serverSessions(String text) throws Exception {
		// CTX_STANDIN_SESSIONS must be set. Without it, Path.of(null) throws a
		// NullPointerException.
		Files.writeString(Path.of(System.getenv("CTX_STANDIN_SESSIONS")), text);
	}

	static String[] gatewayArgs(int port, String name, String password, String... more) {
		ArrayList<String> a = new ArrayList<>(Arrays.asList("-host", "127.0.0.1", "-port", "" + port, "-username", "nsroot", "-password", password,
				"-reportingname", name));
		a.addAll(Arrays.asList(more));
		return a.toArray(new String[0]);
	}

	@BeforeAll
	static void start() throws Exception {
		gatewayData = Files.createTempFile("gateway", ".json");
		// The gateway starts with no sessions. Each test writes its own before running.
		gatewaySessions(gatewayData, true);
		gateway = new GatewayStandIn(gatewayData);
		// start(0) takes a free port and returns the one it bound.
		port = gateway.start(0);
	}

	@AfterAll
	static void stop() {
		gateway.stop();
	}

	/**
	 * Waits up to 30 s for a run that has finished.
	 */
	static LinkedHashMap awaitRun(EgTester tester, LinkedHashMap after) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			LinkedHashMap now = tester.tests[0].lastResults;
			// Identity comparison: a run counts as done once lastResults is a different map from
			// `after` and the tester is not in sync. Passing the previous map therefore waits for
			// the next run.
			if (now != after && !tester.inSync)
				return now;
			Thread.sleep(20);
		}
		throw new AssertionError("the tester did not run the test");
	}

	@Test
	void loginTestRunByTheAgentsTesterCountsSessionsThenNewAndLoggedOutOnes() throws Exception {
		gatewaySessions(gatewayData, true, session("alice", "ica", "203.0.113.5", 50123, "ica-1"), session("alice", "ica", "203.0.113.5", 50188, "ica-2"),
				session("bob", "ica", "198.51.100.7", 61000, "ica-3"), session("erin", "dtls", "198.51.100.20", 40000, "dtls-1"),
				session("frank", "vpn", "198.51.100.33", 52000, "vpn-1"), session("carol", "rdp", "198.51.100.9", 53389, "rdp-1"));
		// The one-hour period means the second run within this test comes from the interrupt()
		// below.
		EgTester tester = new EgHelperContext(new ThreadGroup("ctx"), "CtxNsLoginTest", null, "127.0.0.1", "0", Long.valueOf(3600000));
		// The tester takes all the arguments as one space-joined string.
		tester.startTester(new String[] { String.join(" ", gatewayArgs(port, "gw-jobs", "secret", "-Show_rdp_session", "yes")) }, Integer.valueOf(3600000));
		LinkedHashMap first = awaitRun(tester, tester.tests[0].lastResults);
		// Sessions: alice twice, bob, erin (DTLS), frank (VPN) and carol (RDP). A first run has no
		// earlier sessions, so new, new % and logged out are -5.0.
		assertEquals(Arrays.asList(3.0, -5.0, -5.0, -5.0), first.get("ICA"));
		assertEquals(Arrays.asList(5.0, -5.0, -5.0, -5.0), first.get("VPN and AAA"));
		assertEquals(Arrays.asList(1.0, -5.0, -5.0, -5.0), first.get("DTLS ICA"));
		assertEquals(Arrays.asList(1.0, -5.0, -5.0, -5.0), first.get("RDP"));

		// alice's second ICA session and carol's RDP one end, gina opens an ICA session
		gatewaySessions(gatewayData, true, session("alice", "ica", "203.0.113.5", 50123, "ica-1"), session("bob", "ica", "198.51.100.7", 61000, "ica-3"),
				session("gina", "ica", "198.51.100.44", 60001, "ica-4"), session("erin", "dtls", "198.51.100.20", 40000, "dtls-1"),
				session("frank", "vpn", "198.51.100.33", 52000, "vpn-1"));
		tester.interrupt();
		LinkedHashMap second = awaitRun(tester, first);
		// ICA: 3 sessions; 1 new (gina), which is 100 / 3 %; 1 logged out (alice's ica-2). VPN and
		// AAA: 1 new of 5, which is 20 %.
		assertEquals(Arrays.asList(3.0, 1.0, 100.0 / 3, 1.0), second.get("ICA"));
		assertEquals(Arrays.asList(5.0, 1.0, 20.0, 1.0), second.get("VPN and AAA"));
		assertEquals(Arrays.asList(0.0, 0.0, 0.0, 1.0), second.get("RDP"));
		CtxNsLoginTest test = (CtxNsLoginTest) tester.tests[0];
		// Key: user@domain#~#client IP#~#connection id#~#client port#~#vserver IP#~#vserver port.
		String gina = "gina@corp.local#~#198.51.100.44#~#ica-4#~#60001#~#192.0.2.10#~#443";
		assertTrue(test.newSessionsDDHash.containsKey(gina));
		ArrayList out = (ArrayList) test.sessionsLogoutDDHash.get("alice@corp.local#~#203.0.113.5#~#ica-2#~#50188#~#192.0.2.10#~#443");
		assertEquals(9, out.size(), "the row, its start, logout time and minutes: " + out);
		// Minutes between the two runs, here under one.
		assertTrue(((String) out.get(8)).matches("0\\.\\d\\d"), "minutes " + out.get(8));
		// Clears the tester's tests before waking it once more.
		tester.tests = null;
		tester.interrupt();
	}

	@Test
	void userTestReportsEachIcaUserWithProcessesIdleTimeAndConnectionStrength() throws Exception {
		serverSessions(SESSIONS);
		CtxXcXAUserTest test = new CtxXcXAUserTest(new String[] { "-host", "127.0.0.1", "-port", "NULL", "-Report_total", "yes" });
		test.executeTest();
		assertEquals(new java.util.HashSet<>(Arrays.asList("alice", "bob", "Total")), test.lastResults.keySet());
		List alice = test.lastResults.get("alice");
		assertEquals(65, alice.size());
		assertEquals(2.0, alice.get(0));          // sessions
		// IcaRTT is preferred where given: alice's (120 + 200) / 2 = 160 is not used; rtt (45 +
		// 65) / 2 / 1000 = 0.055 is.
		assertEquals(0.05, alice.get(1));         // latency, (40 + 60) / 2 / 1000
		assertEquals(0.055, alice.get(2));        // round trip time
		// This includes the process of CORP\Alice, so process users match without regard to case:
		// 3.0 + 7.5 + 0.5.
		assertEquals(11.0, alice.get(4));         // memory of her three processes
		// 4.5 + 10.0 + 0.5.
		assertEquals(15.0, alice.get(5));         // cpu
		assertEquals(6.0, alice.get(7));          // output bandwidth, (9000 + 3000) / 2 / 1000
		// (30 + 20) / 2.
		assertEquals(25.0, alice.get(42));        // target frames per second
		assertEquals(20.0, alice.get(52));        // idle minutes of both sessions
		assertEquals(3.0, alice.get(55));         // applications
		assertEquals(3.0, alice.get(56));         // good: 9 Mbps line, 55 ms
		List bob = test.lastResults.get("bob");
		assertEquals(0.31, bob.get(2));           // no IcaRTT: the counter's round trip
		// 1 day and 90 minutes: 1440 + 90.
		assertEquals(1530.0, bob.get(52));        // 1+01:30:00 idle
		assertEquals(1.0, bob.get(56));           // poor: 310 ms
		List total = test.lastResults.get("Total");
		assertEquals(2.0, total.get(0));
		// Total applications: alice's 3 and bob's 1.
		assertEquals(4.0, total.get(55));
	}

	@Test
	void userTestSharesCpuOverTheProcessorsAndLeavesMissingCountersUnset() throws Exception {
		serverSessions(SESSIONS);
		int processors = EgMainAgent.numProcessors;
		// numProcessors is static, so the original value is restored in finally.
		EgMainAgent.numProcessors = 4;
		try {
			CtxXcXAUserTest test = new CtxXcXAUserTest(new String[] { "-host", "127.0.0.1", "-port", "NULL", "-Report_total", "yes" });
			test.executeTest();
			assertEquals(3.75, test.lastResults.get("alice").get(33)); // 15 over 4 processors
			// alice's 15 plus bob's 1.
			assertEquals(4.0, test.lastResults.get("Total").get(33));  // 16 over 4
			List bob = test.lastResults.get("bob");
			assertEquals(Arrays.asList(-5.0, -5.0), bob.subList(6, 8), "bob's session has no bandwidth counters");
		} finally {
			EgMainAgent.numProcessors = processors;
		}
	}

	@Test
	void sessionTestCountsActiveAndDownSessionsAndItsDiagnosisListsThem() throws Exception {
		serverSessions(SESSIONS);
		CtxXcXASessionTest test = new CtxXcXASessionTest(new String[] { "-host", "127.0.0.1", "-port", "NULL" });
		test.executeTest();
		// Active: alice twice, bob, carol and the root console. Down: dave, who is disconnected.
		assertEquals(Arrays.asList(5.0, 1.0), test.lastResults.get(""));
		// run by the agent's tester with detailed diagnosis on, the sessions reach the manager under the test's descriptor
		Path manager = Files.createTempDirectory("ctx-manager");
		// Turns detailed diagnosis on, so the tester uploads the session lists.
		Files.writeString(manager.resolve("manager.ini"), "[MANAGER]\ndd=true\n");
		List<String> dd = TesterRun.ddupload(manager.toFile(), "CtxXcXASessionTest", 1, 60, "-host", "127.0.0.1", "-port", "NULL");
		List<String> active = dd.subList(dd.indexOf("Active_sessions_dd"), dd.size());
		assertEquals(List.of("+", "+"), active.subList(4, 6));
		// One line per active session, the same 5 the measure counts.
		assertEquals("lines=5", active.get(9));
		String[] alice = active.get(10).split("~!~");
		// The logon time is reformatted, and the client's address is its PublicNodeAddress.
		assertEquals(Arrays.asList("alice", "LT-ALICE", "10.1.1.5", "ICA", "900", "Sat Dec 12 08:05:00 2026", "560000", "120000", "203.0.113.5", "HTTPS"),
				Arrays.asList(alice).subList(0, 10));
		List<String> down = dd.subList(dd.indexOf("Down_sessions_dd"), dd.size());
		assertEquals("lines=1", down.get(9));
		// A down session's line carries its state, id and name.
		assertTrue(down.get(10).startsWith("dave~!~disconnected~!~6~!~ica-tcp#6~!~-"), down.get(10));
	}
}
