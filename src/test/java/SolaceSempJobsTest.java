import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stub.citrix.TesterRun;

/**
 * The Solace tests that ask the broker over SEMP, each run from its arguments as the agent runs it
 * (executeTest), against the SEMP stand-in holding the brokers in src/test/resources/solace; then
 * their diagnosis, the validator, and what a wrong password or a closed port gives.
 */
class SolaceSempJobsTest {

	@BeforeAll
	static void start() throws Exception {
		SolaceSupport.start();
	}

	/**
	 * Tests edit the broker files through SolaceSupport.change. Restoring after each one keeps the
	 * edits from reaching the next test.
	 */
	@AfterEach
	void restore() throws Exception {
		SolaceSupport.restore();
	}

	private static <T extends GenericTest> T run(T test) {
		test.executeTest();
		return test;
	}

	/** The lines of the diagnosis uploaded last: what follows its "lines=N" field. */
	private static List<String> ddLines() {
		// The last upload is the diagnosis just made.
		ArrayList<String> upload = EgTest_DD.uploads.get(EgTest_DD.uploads.size() - 1);
		for (int i = 0; i < upload.size(); i++)
			if (upload.get(i).startsWith("lines="))
				return upload.subList(i + 1, upload.size());
		// A diagnosis without a "lines=" field fails here.
		throw new AssertionError("no lines in " + upload);
	}

	@Test
	void sensorTestsReportEachSensorOfItsTypeWithItsStateCode() {
		// OK is 1, any other state 0, a state the broker leaves empty 2.
		SolaceTmpSensorTest tmp = run(new SolaceTmpSensorTest(SolaceSupport.args(SolaceSupport.name("tmp"))));
		assertEquals(List.of(1.0, 54.0), SolaceSupport.row(tmp, "CPU"));
		// An empty state gives code 2.
		assertEquals(List.of(2.0, -3.0), SolaceSupport.row(tmp, "Chassis"));
		assertEquals(2, tmp.lastResults.size());
		SolaceVltSensorTest vlt = run(new SolaceVltSensorTest(SolaceSupport.args(SolaceSupport.name("vlt"))));
		assertEquals(List.of(1.0, 1.01), SolaceSupport.row(vlt, "Core 1.0V"));
		assertEquals(List.of(0.0, 11.4), SolaceSupport.row(vlt, "Main 12V"));
		SolaceFanSensorTest fan = run(new SolaceFanSensorTest(SolaceSupport.args(SolaceSupport.name("fan"))));
		assertEquals(List.of(1.0, 5200.0), SolaceSupport.row(fan, "Fan 1"));
		assertEquals(List.of(0.0, 0.0), SolaceSupport.row(fan, "Fan 2"));
	}

	@Test
	void aTestWithSslAsksTheBrokerOverHttps() throws Exception {
		stub.solace.SempStandIn https = new stub.solace.SempStandIn("127.0.0.1", 0, SolaceSupport.brokerA.toFile(),
				SolaceSupport.install.resolve("keys").toFile());
		try {
			String[] args = SolaceSupport.args(SolaceSupport.name("tmp-ssl"));
			// Index 3 holds the port value, index 9 the ssl flag.
			args[3] = String.valueOf(https.getPort());
			args[9] = "true";
			SolaceTmpSensorTest tmp = run(new SolaceTmpSensorTest(args));
			assertEquals(List.of(1.0, 54.0), SolaceSupport.row(tmp, "CPU"));
		} finally {
			// Stopped in finally, so the HTTPS server never outlives the test.
			https.stop();
		}
	}

	@Test
	void diskUsageTestReportsEachFileSystemInGB() {
		SolaceDiskUsageTest t = run(new SolaceDiskUsageTest(SolaceSupport.args(SolaceSupport.name("disk"))));
		// The broker's 10000000 divided by 1024 twice: about 9.537 GB.
		assertEquals(10000000 / 1024.0 / 1024.0, SolaceSupport.value(t, "/dev/sda1:/", 0), 0.0001);
		assertEquals(25.0, SolaceSupport.value(t, "/dev/sda1:/", 3), 0.01);
		assertEquals(75.0, SolaceSupport.value(t, "/dev/sdb1:/usr/sw/internalSpool", 3), 0.01);
	}

	@Test
	void memoryTestReportsPhysicalSwapAndSubscriptionMemory() {
		SolaceMemoryTest t = run(new SolaceMemoryTest(SolaceSupport.args(SolaceSupport.name("mem"))));
		assertEquals(List.of(8.0, 6.0, 2.0, 0.25, 1.0, 75.0, 2.0, 0.5, 1.5, 25.0, 1.0, 0.25, 0.75, 25.0), SolaceSupport.row(t, ""));
	}

	@Test
	void systemHealthTestReportsTheLatencies() {
		SolaceSysHelthTest t = run(new SolaceSysHelthTest(SolaceSupport.args(SolaceSupport.name("health"))));
		assertEquals(List.of(0.12, 0.35, 0.015, 0.04), SolaceSupport.row(t, ""));
	}

	@Test
	void bridgeTestsReportTheBridgeCountsAndEachBridge() {
		SolaceBridgesTest all = run(new SolaceBridgesTest(SolaceSupport.args(SolaceSupport.name("bridges"))));
		// one bridge the broker set up (Local), one the remote one did, 2 of 32 in all
		assertEquals(1.0, SolaceSupport.value(all, "", 0));
		assertEquals(1.0, SolaceSupport.value(all, "", 3));
		assertEquals(2.0, SolaceSupport.value(all, "", 6));
		// 2 of 32 bridges is 6.25 %.
		assertEquals(6.25, SolaceSupport.value(all, "", 8), 0.0001);
		SolaceBridgeStTest each = run(new SolaceBridgeStTest(SolaceSupport.args(SolaceSupport.name("bridge"))));
		// Keyed as bridge^vpn~remote vpn@remote router, with "-" where the broker gives none.
		assertEquals(List.of(1.0, 0.0, 2.0, 2.0, 2.0, 0.0, 1440.0), SolaceSupport.row(each, "east-west^trading~trading@broker-west"));
		assertEquals(0.0, SolaceSupport.value(each, "to-dr^default~-@-", 0));
	}

	@Test
	void interfaceTestReportsTheCounterGrowthBetweenTwoRuns() throws Exception {
		SolaceInterfaceTest t = run(new SolaceInterfaceTest(SolaceSupport.args(SolaceSupport.name("intf"))));
		// On the first run, with no earlier counters, the rates are -5.
		assertEquals(List.of(100.0, -5.0, -5.0, -5.0, -5.0, 1.0, 2.0, 3.0, 2.0, 1.0, 4.0), SolaceSupport.row(t, "1/1/lag1"));
		SolaceSupport.change(SolaceSupport.brokerA, "<rx-pkts>100000</rx-pkts>", "<rx-pkts>160000</rx-pkts>");
		run(t);
		// With several interfaces, as with one, the counters' growth since the earlier run per second.
		assertEquals(60000.0 / t.timeSinceLastTest, SolaceSupport.value(t, "1/1/lag1", 1), 1e-6);
		assertEquals(0.0, SolaceSupport.value(t, "1/1/lag1", 2));
		assertEquals(0.0, SolaceSupport.value(t, "eth0", 0));
	}

	@Test
	void messageSpoolTestReportsTheSpoolState() {
		SolaceMsgSpoolTest t = run(new SolaceMsgSpoolTest(SolaceSupport.args(SolaceSupport.name("spool"))));
		assertEquals(1500.0, SolaceSupport.value(t, "", 9));
		assertEquals(850.5, SolaceSupport.value(t, "", 15));
	}

	@Test
	void clientTestReportsEveryClientOfEveryVpnAndItsDiagnosis() {
		SolaceMsgVPNClTest t = run(new SolaceMsgVPNClTest(SolaceSupport.args(SolaceSupport.name("clients"))));
		assertEquals(3, t.lastResults.size(), t.lastResults.toString());
		assertEquals(12.0, SolaceSupport.value(t, "primary-virtual-router^trading!orders-app", 1));
		assertEquals(1.0, SolaceSupport.value(t, "primary-virtual-router^trading!risk-engine", 0));
		assertEquals(1.0, SolaceSupport.value(t, "primary-virtual-router^default!audit", 1));
		// round-trip-time-minimum-us 900 in seconds
		assertEquals(9.0E-4, SolaceSupport.value(t, "primary-virtual-router^default!audit", 58));
		String key = "primary-virtual-router^trading!risk-engine";
		// A descriptor is passed with a leading "+".
		new SolaceMsgVPNClTest_DD("SolaceMsgVPNClTest").Is_slow_subscriber_dd(t.reportingName, "SolaceMsgVPNClTest", "", "", "", "", "+" + key, "", "", "", t);
		assertEquals(List.of("192.0.2.51:51002~!~0d 4h 0m 0s"), ddLines());
	}

	@Test
	void clientTestReportsTheCompressedBytesPerSecondBetweenTwoRuns() throws Exception {
		String stats = "<stats><client-data-bytes-received>200000</client-data-bytes-received>";
		// Adds an ingress-compressed-bytes counter of 1048576 bytes to the client's stats.
		SolaceSupport.change(SolaceSupport.brokerA, stats, stats.replace("<stats>", "<stats><ingress-compressed-bytes>1048576</ingress-compressed-bytes>"));
		SolaceMsgVPNClTest t = run(new SolaceMsgVPNClTest(SolaceSupport.args(SolaceSupport.name("clients-zip"))));
		SolaceSupport.change(SolaceSupport.brokerA, "<ingress-compressed-bytes>1048576<", "<ingress-compressed-bytes>3145728<");
		run(t);
		// 2 MB more, in megabits per second
		assertEquals(2 * 8 / t.timeSinceLastTest, SolaceSupport.value(t, "primary-virtual-router^trading!orders-app", 31), 1e-6);
	}

	@Test
	void clientQueueTestReportsEachPriorityQueue() {
		SolaceMsgVPNQClTest t = run(new SolaceMsgVPNQClTest(SolaceSupport.args(SolaceSupport.name("cq"))));
		assertNotNull(SolaceSupport.row(t, "primary-virtual-router^trading!orders-app~0"));
		assertNotNull(SolaceSupport.row(t, "primary-virtual-router^trading!risk-engine~1"));
		assertNotNull(SolaceSupport.row(t, "primary-virtual-router^default!audit~1"));
	}

	@Test
	void vpnReplicationTestReportsEachVpn() {
		SolaceMsgVpnRepTest t = run(new SolaceMsgVpnRepTest(SolaceSupport.args(SolaceSupport.name("vpnrep"))));
		assertEquals(1.0, SolaceSupport.value(t, "trading", 2));
		assertEquals(0.0, SolaceSupport.value(t, "default", 2));
		assertEquals(120000.0, SolaceSupport.value(t, "trading", 7));
		assertEquals(60000.0, SolaceSupport.value(t, "default", 7));
	}

	@Test
	void systemClientTestReportsTheBrokerWideClientFigures() throws Exception {
		SolaceSysClientTest t = run(new SolaceSysClientTest(SolaceSupport.args(SolaceSupport.name("sysclient"))));
		assertEquals(List.of(3.0, 3.0, 0.0, 1.0, 2.0, 0.0, 1.0, 1.0), SolaceSupport.row(t, "").subList(0, 8));
		// the first run, with no earlier counters to subtract, already sends the row's 49 measures
		assertEquals(49, SolaceSupport.row(t, "").size());
		SolaceSupport.change(SolaceSupport.brokerA, "<state>Established</state><connection-uptime-s>600</connection-uptime-s>",
				"<state>Closed</state><connection-uptime-s>600</connection-uptime-s>");
		run(t);
		// One of the three connections is now Closed.
		assertEquals(2.0, SolaceSupport.value(t, "", 1));
	}

	@Test
	void replicationTestReportsTheReplicationStateTheGrowthOfItsCountersAndItsDiagnosis() throws Exception {
		SolaceSysReplTest t = run(new SolaceSysReplTest(SolaceSupport.args(SolaceSupport.name("repl"))));
		assertEquals(3000.0, SolaceSupport.value(t, "", 2));
		assertEquals(1200.0, SolaceSupport.value(t, "", 5));
		assertEquals(-5.0, SolaceSupport.value(t, "", 9));
		new SolaceSysReplTest_DD("SolaceSysReplTest").Is_replication_enabled_dd("", "", "", "", "", "", "", "", "", "", t);
		assertEquals(List.of("broker-dr~!~192.0.2.99~!~55555~!~55003~!~55443"), ddLines());
		SolaceSupport.change(SolaceSupport.brokerA, "<transaction-requests>60</transaction-requests>", "<transaction-requests>75</transaction-requests>");
		run(t);
		// transaction-requests grew from 60 to 75.
		assertEquals(15.0, SolaceSupport.value(t, "", 9));
	}

	@Test
	void redundancyTestReportsTheStateCodesAndItsDiagnosis() {
		SolaceReduncyStTest t = run(new SolaceReduncyStTest(SolaceSupport.args(SolaceSupport.name("red"))));
		List<Object> row = SolaceSupport.row(t, "");
		assertEquals(80.0, row.get(6));
		assertEquals(210.0, row.get(7));
		new SolaceReduncyStTest_DD("SolaceReduncyStTest").Config_status_dd("", "", "", "", "", "", "", "", "", "", t);
		assertTrue(ddLines().get(0).startsWith("broker-b~!~Message-Routing~!~Hostlist~!~Active/Standby"), ddLines().toString());
	}

	@Test
	void availabilityTestReportsTheBrokerUp() {
		SolaceAvailTest t = run(new SolaceAvailTest(SolaceSupport.args(SolaceSupport.name("avail"))));
		assertEquals(100.0, SolaceSupport.value(t, "", 0));
	}

	@Test
	void clusterHealthTestsReportThePairAndEachNodeWithTheirDiagnosis() throws Exception {
		SolaceCluHealthTest pair = run(new SolaceCluHealthTest(SolaceSupport.clusterArgs(SolaceSupport.name("cluhealth"))));
		assertEquals(List.of(1.0, 1.0, 1.0), SolaceSupport.row(pair, ""));
		new SolaceCluHealthTest_DD("SolaceCluHealthTest").Cluster_reduncy_health_dd("", "", "", "", "", "", "", "", "", "", pair);
		assertEquals(List.of("Primary-Active~!~Backup-StandBy~!~-~!~-~!~-~!~-"), ddLines());

		SolaceCluNdHlthTest nodes = run(new SolaceCluNdHlthTest(SolaceSupport.clusterArgs(SolaceSupport.name("clunode"))));
		assertEquals(List.of(1.0, 1.0, 1.0), SolaceSupport.row(nodes, "127.0.0.1"));
		assertEquals(List.of(2.0, 2.0, 1.0), SolaceSupport.row(nodes, "127.0.0.2"));
		// run by the agent's tester with detailed diagnosis on, each node's message spool reaches the manager under its descriptor
		Path manager = Files.createTempDirectory("solace-manager");
		Files.writeString(manager.resolve("manager.ini"), "[MANAGER]\ndd=true\n");
		String dd = String.join("\n", TesterRun.ddupload(manager.toFile(), "SolaceCluNdHlthTest", 1, 60, SolaceSupport.clusterArgs(SolaceSupport.name("clunode"))));
		for (String[] node : new String[][] { { "127.0.0.1", "Enabled (Primary)~!~AD-Active" }, { "127.0.0.2", "Enabled (Backup)~!~AD-Standby" } }) {
			String d = Pattern.quote("+" + node[0]);
			assertTrue(Pattern.compile("\nMsgspool_status\n.*\n.*\n" + d + "\n" + d + "\n\n\\d+\nnormal\nlines=1\n"
					+ Pattern.quote("-~!~-~!~-~!~-~!~-~!~-~!~" + node[1] + "~!~-~!~-") + "\n").matcher(dd).find(), dd);
		}
	}

	@Test
	void clusterHealthFollowsAFailoverToTheBackup() throws Exception {
		// The backup takes over: its virtual router and message spool become active, the
		// primary's stand by.
		SolaceSupport.change(SolaceSupport.brokerA, "<activity>Local Active</activity>", "<activity>Mate Active</activity>");
		SolaceSupport.change(SolaceSupport.brokerA, "<operational-status>AD-Active</operational-status>", "<operational-status>AD-Standby</operational-status>");
		SolaceSupport.change(SolaceSupport.brokerB, "<backup>\n        <status>\n          <activity>Mate Active</activity>",
				"<backup>\n        <status>\n          <activity>Local Active</activity>");
		SolaceSupport.change(SolaceSupport.brokerB, "<operational-status>AD-Standby</operational-status>", "<operational-status>AD-Active</operational-status>");
		SolaceCluHealthTest pair = run(new SolaceCluHealthTest(SolaceSupport.clusterArgs(SolaceSupport.name("failover"))));
		assertEquals(List.of(2.0, 2.0, 1.0), SolaceSupport.row(pair, ""));
		SolaceCluNdHlthTest nodes = run(new SolaceCluNdHlthTest(SolaceSupport.clusterArgs(SolaceSupport.name("failover-nodes"))));
		assertEquals(List.of(2.0, 2.0, 1.0), SolaceSupport.row(nodes, "127.0.0.1"));
		assertEquals(List.of(1.0, 1.0, 1.0), SolaceSupport.row(nodes, "127.0.0.2"));
		// With the config sync down on the backup, the pair's config sync is no longer healthy.
		SolaceSupport.change(SolaceSupport.brokerB, "<oper-status>Up</oper-status>", "<oper-status>Down</oper-status>");
		// A new test, so no state from the failover run carries over.
		run(pair = new SolaceCluHealthTest(SolaceSupport.clusterArgs(SolaceSupport.name("failover-sync"))));
		assertEquals(0.0, SolaceSupport.value(pair, "", 2));
	}

	@Test
	void clusterHealthTestReportsThePairWhenABrokerShowsNoConfigSync() throws Exception {
		// Both tags are renamed, so the broker shows no config-sync element at all.
		SolaceSupport.change(SolaceSupport.brokerB, "<config-sync>", "<config-sync-unknown>");
		SolaceSupport.change(SolaceSupport.brokerB, "</config-sync>", "</config-sync-unknown>");
		SolaceCluHealthTest pair = run(new SolaceCluHealthTest(SolaceSupport.clusterArgs(SolaceSupport.name("cluhealth-nosync"))));
		assertEquals(List.of(1.0, 1.0, 0.0), SolaceSupport.row(pair, ""));
	}

	@Test
	void clusterStatusTestCountsTheNodesAndTheirRoles() {
		SolaceClusterStTest t = run(new SolaceClusterStTest(SolaceSupport.clusterArgs(SolaceSupport.name("clusterst"))));
		List<Object> row = SolaceSupport.row(t, "");
		assertEquals(2.0, row.get(0));
		assertEquals(2.0, row.get(3));
		assertEquals(2.0, row.get(5));
		assertEquals(1.0, row.get(7));
		new SolaceClusterStTest_DD("SolaceClusterStTest").Total_primary_node_dd("", "", "", "", "", "", "", "", "", "", t);
		assertEquals(List.of("127.0.0.1~!~-~!~-~!~-~!~-"), ddLines());
		// The same nodes, listed with a space after the comma
		String[] spaced = SolaceSupport.clusterArgs(SolaceSupport.name("clusterst-spaced"));
		// Index 13 holds the node list.
		spaced[13] = SolaceSupport.backupNode() + ", " + SolaceSupport.primaryNode();
		assertEquals(row, SolaceSupport.row(run(new SolaceClusterStTest(spaced)), ""));
	}

	@Test
	void clusterNodeTestReportsEachNodeAndItsDiagnosis() {
		SolaceCluNodeTest t = run(new SolaceCluNodeTest(SolaceSupport.clusterArgs(SolaceSupport.name("clunodes"))));
		assertEquals(80.0, SolaceSupport.value(t, "127.0.0.1", 6));
		assertEquals(95.0, SolaceSupport.value(t, "127.0.0.2", 6));
		new SolaceCluNodeTest_DD("SolaceCluNodeTest").Config_status_dd("", "", "", "", "", "", "+127.0.0.2", "", "", "", t);
		assertTrue(ddLines().get(0).startsWith("broker-a~!~"), ddLines().toString());
	}

	@Test
	void validatorAcceptsTheRightSettingsAndRefusesAWrongPassword() {
		String port = String.valueOf(SolaceSupport.primary.getPort());
		SolaceValidator ok = new SolaceValidator(new String[] { "-host:127.0.0.1", "-port:" + port, "-username:admin", "-password:secret",
				"-ssl:false" }, Boolean.FALSE);
		assertEquals(List.of("Port$#$OK", "User/Password$#$OK", "Solace Connectivity$#$OK"), ok.getValidationMsgs());
		SolaceValidator wrong = new SolaceValidator(new String[] { "-host:127.0.0.1", "-port:" + port, "-username:admin", "-password:guess",
				"-ssl:false" }, Boolean.FALSE);
		// With the password refused, no connectivity line follows.
		assertEquals(List.of("Port$#$OK", "User/Password$#$ Access denied. Please check Username/Password"), wrong.getValidationMsgs());
	}

	@Test
	void aPasswordGivenEncryptedIsDecryptedBeforeItIsSent() throws Exception {
		// The agent hands a test its password as EgCrypt wrote it.
		for (String test : new String[] { "SolaceMemoryTest", "SolaceDiskUsageTest", "SolaceMsgSpoolTest", "SolaceInterfaceTest",
				"SolaceBridgesTest", "SolaceBridgeStTest", "SolaceTmpSensorTest", "SolaceSysHelthTest", "SolaceSysClientTest",
				"SolaceMsgVPNQClTest", "SolaceUptimeTest" }) {
			String[] args = SolaceSupport.args(SolaceSupport.name(test + "-encrypted"));
			// Index 7 holds the password.
			args[7] = com.eg.EgCrypt.encrypt("secret");
			GenericTest t = run((GenericTest) Class.forName(test).getConstructor(String[].class).newInstance((Object) args));
			assertTrue(!t.lastResults.isEmpty(), test);
		}
	}

	@Test
	void aWrongPasswordOrAClosedPortGivesNoMeasures() throws Exception {
		String[] wrong = SolaceSupport.args(SolaceSupport.name("wrongpw"));
		wrong[7] = "guess";
		SolaceMemoryTest t = run(new SolaceMemoryTest(wrong));
		assertTrue(t.lastResults.isEmpty(), t.lastResults.toString());
		int closed;
		// A port that was free a moment ago, with nothing listening on it once the socket closes.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		String[] noBroker = SolaceSupport.args(SolaceSupport.name("closed"));
		noBroker[3] = String.valueOf(closed);
		SolaceTmpSensorTest sensors = run(new SolaceTmpSensorTest(noBroker));
		assertTrue(sensors.lastResults.isEmpty(), sensors.lastResults.toString());
		SolaceValidator v = new SolaceValidator(new String[] { "-host:127.0.0.1", "-port:" + closed, "-username:admin", "-password:secret",
				"-ssl:false" }, Boolean.FALSE);
		// Only the port line: the closed port stops the checks that follow it.
		assertEquals(List.of("Port$#$Port " + closed + " is down/not reachable"), v.getValidationMsgs());
	}
}
