import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import com.eg.EgInstallInfo;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stub.citrix.GatewayStandIn;
import stub.manager.ManagerStandIn;

/** The rules the Citrix jobs rest on: which sessions count, how processes map to users, what two runs tell apart. */
class CitrixRulesTest {
	static GatewayStandIn gateway;
	static Path gatewayData;
	static int port;

	@BeforeAll
	static void start() throws Exception {
		gatewayData = Files.createTempFile("gateway", ".json");
		CitrixJobsTest.gatewaySessions(gatewayData, true);
		gateway = new GatewayStandIn(gatewayData);
		port = gateway.start(0);
	}

	@AfterAll
	static void stop() {
		gateway.stop();
	}

	static void gatewaySessions(boolean dtls, String... sessions) throws Exception {
		CitrixJobsTest.gatewaySessions(gatewayData, dtls, sessions);
	}

	static CtxNsLoginTest loginTest(String name, String password, String... more) {
		return new CtxNsLoginTest(CitrixJobsTest.gatewayArgs(port, name, password, more));
	}

	static String ica(String user, int clientPort) {
		return CitrixJobsTest.session(user, "ica", "198.51.100.7", clientPort, "ica-" + clientPort);
	}

	@Test
	void aRefusedGatewayLoginAddsNoMeasures() throws Exception {
		gatewaySessions(true, ica("alice", 1000));
		CtxNsLoginTest test = loginTest("gw-refused", "wrong");
		test.executeTest();
		assertTrue(test.lastResults.isEmpty());
		assertEquals(Boolean.TRUE, CtxNsTestBase.failedHash.get("gw-refused"));
	}

	@Test
	void noActiveGatewaySessionGivesZerosAfterTheFirstRun() throws Exception {
		gatewaySessions(false);
		CtxNsLoginTest test = loginTest("gw-empty", "secret");
		test.executeTest();
		assertEquals(Arrays.asList(0.0, -5.0, -5.0, -5.0), test.lastResults.get("ICA"));
		assertNull(test.lastResults.get("DTLS ICA"), "the appliance has no DTLS connections to list");
		assertNull(test.lastResults.get("RDP"), "RDP sessions are shown only when asked for");
		test.executeTest();
		assertEquals(Arrays.asList(0.0, 0.0, 0.0, 0.0), test.lastResults.get("ICA"));
		assertEquals(Arrays.asList(0.0, 0.0, 0.0, 0.0), test.lastResults.get("VPN and AAA"));
	}

	@Test
	void sessionsAfterAnEmptyRunAreAllNewAndAllEndWhenNoneRemain() throws Exception {
		gatewaySessions(true);
		CtxNsLoginTest test = loginTest("gw-cycle", "secret");
		test.executeTest();
		gatewaySessions(true, ica("alice", 1000), ica("bob", 1001));
		test.executeTest();
		assertEquals(Arrays.asList(2.0, 2.0, 100.0, 0.0), test.lastResults.get("ICA"));
		gatewaySessions(true);
		test.executeTest();
		assertEquals(Arrays.asList(0.0, 0.0, 0.0, 2.0), test.lastResults.get("ICA"));
		assertEquals(2, test.sessionsLogoutDDHash.size());
	}

	@Test
	void vpnSessionsWithoutClientAddressCountOnlyWhenAllAreShown() throws Exception {
		String noClient = "{\"user\":\"henk\",\"kind\":\"vpn\",\"clientIp\":\"0.0.0.0\",\"clientPort\":0,\"vserverIp\":\"192.0.2.11\",\"vserverPort\":443,\"connectionId\":\"vpn-9\"}";
		gatewaySessions(true, ica("alice", 1000), noClient);
		CtxNsLoginTest some = loginTest("gw-vpn-some", "secret");
		some.executeTest();
		assertEquals(1.0, some.lastResults.get("VPN and AAA").get(0));
		CtxNsLoginTest all = loginTest("gw-vpn-all", "secret", "-Show_all_vpn_session", "yes");
		all.executeTest();
		assertEquals(2.0, all.lastResults.get("VPN and AAA").get(0));
	}

	@Test
	void userTestKeepsActiveIcaSessionsOfDomainUsersAndOnlyTheirProcesses() throws Exception {
		CitrixJobsTest.serverSessions(String.join("\n",
				"session user=CORP\\alice id=2 state=active uptime=0+01:00:00 idle=0:10:00 type=ica name=ica-tcp#2 client=A address=10.0.0.1",
				"session user=CORP\\bob id=3 state=idle uptime=0+01:00:00 idle=0:10:00 type=ica name=ica-tcp#3 client=B address=10.0.0.2",
				"session user=CORP\\carol id=4 state=active uptime=0+01:00:00 idle=0:10:00 type=rdp-tcp name=rdp#4 client=C address=10.0.0.3",
				"session user=dave id=5 state=active uptime=0+01:00:00 idle=0:10:00 type=ica name=ica-tcp#5 client=D address=10.0.0.4",
				"session user=CORP\\erin id=6 state=active uptime=0+01:00:00 idle=0:10:00 type=ica name=ica-tcp#6 client=E address=10.0.0.5",
				"process user=CORP\\ALICE pid=10 ppid=1 nlwp=1 sid=10 pcpu=20 pmem=60 comm=a args=a",
				"process user=CORP\\alice pid=11 ppid=1 nlwp=1 sid=10 pcpu=1 pmem=50 comm=b args=b --flag",
				"process user=CORP\\bob pid=12 ppid=1 nlwp=1 sid=12 pcpu=1 pmem=1 comm=c args=c",
				"process user=CORP\\carol pid=13 ppid=1 nlwp=1 sid=13 pcpu=1 pmem=1 comm=d args=d",
				"process user=dave pid=14 ppid=1 nlwp=1 sid=14 pcpu=1 pmem=1 comm=e args=e", ""));
		CtxXcXAUserTest test = new CtxXcXAUserTest(new String[] { "-host", "127.0.0.1", "-port", "NULL", "-Report_by_domain_name", "yes" });
		test.executeTest();
		// bob's session is not active, carol's is RDP, dave has no domain, erin runs no process
		assertEquals(new HashSet<>(Arrays.asList("corp\\alice")), test.lastResults.keySet());
		List alice = test.lastResults.get("corp\\alice");
		assertEquals(1.0, alice.get(0));
		assertEquals(100.0, alice.get(4), "memory is capped at 100");
		assertEquals(21.0, alice.get(5));
		assertEquals(2.0, alice.get(55));
		assertEquals(4.0, alice.get(56), "no ICA figures: no connection level");
	}

	@Test
	void noActiveServerSessionGivesNoUserMeasuresAndNoSessionsToDiagnose() throws Exception {
		CitrixJobsTest.serverSessions("session user=CORP\\dave id=6 state=disconnected uptime=0+05:00:00 idle=0+04:00:00 type=ica name=ica-tcp#6 client=D address=10.0.0.4 logon=2026-12-12T06:15:00\n");
		CtxXcXAUserTest users = new CtxXcXAUserTest(new String[] { "-host", "127.0.0.1", "-port", "NULL" });
		users.executeTest();
		assertTrue(users.lastResults.isEmpty());
		CtxXcXASessionTest sessions = new CtxXcXASessionTest(new String[] { "-host", "127.0.0.1", "-port", "NULL" });
		sessions.executeTest();
		assertEquals(Arrays.asList(0.0, 1.0), sessions.lastResults.get(""));
		int before = EgTest_DD.uploads.size();
		new CtxXcXASessionTest_DD("CtxXcXASessionTest").Active_sessions_dd("", "", "", "", "", "", "", "", "", "", sessions);
		assertEquals(before, EgTest_DD.uploads.size(), "nothing to diagnose, nothing uploaded");
	}

	@Test
	void sessionTestWithoutItsListingAddsNoMeasures() throws Exception {
		Files.deleteIfExists(Path.of(System.getenv("CTX_STANDIN_SESSIONS")));
		CtxXcXASessionTest test = new CtxXcXASessionTest(new String[] { "-host", "127.0.0.1", "-port", "NULL" });
		assertFalse(test.executeTest());
		assertTrue(test.lastResults.isEmpty());
	}

	@Test
	void diagnosisKeepsTheFirstSeenManagerTimeOfASessionUntilItEnds() throws Exception {
		String alice = "session user=CORP\\alice id=2 state=active uptime=0+01:00:00 idle=0:10:00 type=ica name=ica-tcp#2 client=A address=10.0.0.1 logon=2026-12-12T08:05:00 bytesin=1 bytesout=2 framesin=3\n";
		CitrixJobsTest.serverSessions(alice);
		CtxXcXASessionTest test = new CtxXcXASessionTest(new String[] { "-host", "127.0.0.1", "-port", "NULL", "-Report_using_manager_time", "yes" });
		CtxXcXASessionTest_DD dd = new CtxXcXASessionTest_DD("CtxXcXASessionTest");
		test.executeTest();
		dd.Active_sessions_dd("", "", "", "", "", "", "", "", "", "", test);
		String first = (String) test.showMgrTimeHash.get("alice~A~10.0.0.1");
		assertNotNull(first);
		test.executeTest();
		dd.Active_sessions_dd("", "", "", "", "", "", "", "", "", "", test);
		assertEquals(first, test.showMgrTimeHash.get("alice~A~10.0.0.1"));
		CitrixJobsTest.serverSessions(alice.replace("alice", "bob"));
		test.executeTest();
		dd.Active_sessions_dd("", "", "", "", "", "", "", "", "", "", test);
		assertEquals(new HashSet<>(Arrays.asList("bob~A~10.0.0.1")), test.showMgrTimeHash.keySet());
	}

	@Test
	void managerTimeKeepsTheNoonAndAfternoonHours() throws Exception {
		CtxNsLoginTest test = loginTest("gw-mgr-time", "secret", "-Report_using_manager_time", "yes");
		Method convert = CtxNsLoginTest.class.getDeclaredMethod("convertInstallDate", java.util.Date.class);
		convert.setAccessible(true);
		assertEquals("07/15/2023 12:30", convert.invoke(test, new GregorianCalendar(2023, 6, 15, 12, 30).getTime()));
		assertEquals("07/15/2023 15:45", convert.invoke(test, new GregorianCalendar(2023, 6, 15, 15, 45).getTime()));
	}

	static List<String> awaitReceived(ManagerStandIn manager, int count) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (manager.received("ctxgeo", null).size() < count && System.currentTimeMillis() < end)
			Thread.sleep(20);
		return manager.received("ctxgeo", null);
	}

	@Test
	void clientLocationsGoToTheManagerOnlyWhenTheSetOfSessionsChanges() throws Exception {
		ManagerStandIn manager = new ManagerStandIn(0, Files.createTempDirectory("manager").toFile());
		boolean geo = EgMainAgent.isCitrixGeoEnabled;
		String mgrIp = EgMainAgent.mgrIp, mgrPort = EgMainAgent.port, prefix = EgInstallInfo.urlPrefix;
		try {
			EgMainAgent.isCitrixGeoEnabled = true;
			EgMainAgent.mgrIp = "127.0.0.1";
			EgMainAgent.port = "" + manager.getPort();
			EgInstallInfo.urlPrefix = "http:";
			gatewaySessions(true, ica("alice", 1000), ica("bob", 1001));
			CtxNsLoginTest test = loginTest("gw-geo", "secret", "-Domain_alias", "corp.local:CORP");
			test.executeTest();
			List<String> sent = awaitReceived(manager, 2);
			assertEquals(2, sent.size());
			String alice = sent.stream().filter(l -> l.contains("\talice,")).findFirst().orElseThrow();
			assertTrue(alice.startsWith("127.0.0.1@gw-geo\talice@corp.local#~#198.51.100.7#~#ica-1000#~#1000#~#192.0.2.10#~#443\talice,CORP,ica-1000,1000,192.0.2.10,443,"), alice);
			test.executeTest();
			Thread.sleep(300);
			assertEquals(2, manager.received("ctxgeo", null).size(), "the same sessions are not sent again");
			gatewaySessions(true, ica("alice", 1000));
			test.executeTest();
			assertEquals(3, awaitReceived(manager, 3).size());
		} finally {
			EgMainAgent.isCitrixGeoEnabled = geo;
			EgMainAgent.mgrIp = mgrIp;
			EgMainAgent.port = mgrPort;
			EgInstallInfo.urlPrefix = prefix;
			manager.stop();
		}
	}
}
