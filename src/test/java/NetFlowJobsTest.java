import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stub.netflow.NetFlowExporter;

/**
 * The NetFlow tests run as the agent runs them, while a device (NetFlowExporter, sending from its
 * own loopback address) exports flows to the collector and snmpd (.ci/setup-netflow.sh, community
 * nfpublic, port 1161) serves this machine's interfaces: ifIndex 1 is lo, a softwareLoopback;
 * ifIndex 99 is on no machine, so the tests name it ifType:99>ifIndex:99.
 */
public class NetFlowJobsTest {
	private static Path install;
	private static Path flows;
	private static int collectorPort;

	/*
	 * One period of the device: in on lo, out on 99 and back. lo in: 111400 octets, 104 packets;
	 * lo out: 136200 octets, 89 packets.
	 */
	private static final String FLOWS = String.join("\n",
			"# src,dst,srcPort,dstPort,protocol,packets,octets,input,output",
			"10.1.1.10,10.2.2.20,40001,80,6,40,60000,1,99",
			"10.2.2.20,10.1.1.10,80,40001,6,60,90000,99,1",
			"10.1.1.11,10.2.2.20,40002,443,6,20,30000,1,99",
			"10.2.2.20,10.1.1.11,443,40002,6,25,45000,99,1",
			"10.1.1.12,10.2.2.53,50000,53,17,4,400,1,99",
			"10.2.2.53,10.1.1.12,53,50000,17,4,1200,99,1",
			"10.1.1.13,10.2.2.30,41000,9000,6,10,15000,1,99",
			"10.1.1.10,10.2.2.30,40003,22,6,30,6000,1,99", "");
	private static final String LO = "softwareLoopback>lo!";
	private static final String IF99 = "ifType:99>ifIndex:99!";

	@BeforeAll
	public static void setUp() throws Exception {
		install = Files.createTempDirectory("netflow-install");
		Files.createDirectories(install.resolve("agent/config"));
		Files.createDirectories(install.resolve("agent/logs"));
		Files.createDirectories(install.resolve("NetFlow/config"));
		for (String ini : new String[] { "eg_tests.ini", "eg_thresholds.ini" })
			Files.copy(Path.of("src/main/install/agent/config", ini), install.resolve("agent/config/" + ini), StandardCopyOption.REPLACE_EXISTING);
		try (DatagramSocket s = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0))) {
			collectorPort = s.getLocalPort();
		}
		Files.writeString(install.resolve("NetFlow/config/netflow.properties"), "CollectorAddress=127.0.0.1\nCollectorPort=" + collectorPort + "\n");
		flows = install.resolve("flows.csv");
		Files.writeString(flows, FLOWS);
		System.setProperty("egurkhaInstallDir", install.toString());
	}

	private static String[] args(String device, String... more) {
		List<String> a = new ArrayList<String>(List.of("-host", device, "-port", "1161", "-snmpCommunity", "nfpublic", "-timeout", "1",
				"-use_ifx_name", "no", "-Ignore_local_traffic", "no", "-measureperiod", "1000"));
		a.addAll(List.of(more));
		return a.toArray(new String[0]);
	}

	/** Runs a test built for a device while the device exports the flows in this period. */
	private static LinkedHashMap<String, ArrayList> run(GenericTest test, String device) throws Exception {
		NetFlowExporter.send(device, "127.0.0.1", collectorPort, flows.toString());
		Thread.sleep(300); // the collector thread takes the datagrams in
		test.executeTest();
		return test.lastResults;
	}

	private static double v(LinkedHashMap<String, ArrayList> rows, String row, int i) {
		assertTrue(rows.containsKey(row), row + " in " + rows.keySet());
		return ((Number) rows.get(row).get(i)).doubleValue();
	}

	private static String errorLog() throws Exception {
		File f = install.resolve("agent/logs/error_log").toFile();
		return f.exists() ? Files.readString(f.toPath()) : "";
	}

	@Test
	public void topSourcesPerInterface() throws Exception {
		LinkedHashMap<String, ArrayList> rows = run(new TopSourceTest(args("127.0.0.2", "-Report_Top_N_Flows", "2")), "127.0.0.2");
		assertEquals(List.of(LO + "10.1.1.10", LO + "10.1.1.11", LO + "Others", IF99 + "10.2.2.20", IF99 + "10.2.2.53", IF99 + "Others"),
				new ArrayList<String>(rows.keySet()));
		// 10.1.1.10 sent 66000 octets in 70 packets into lo in the 1 s period; lo runs at 10 Mbit/s
		assertEquals(66.0, v(rows, LO + "10.1.1.10", 0));
		assertEquals(-5.0, v(rows, LO + "10.1.1.10", 1));
		assertEquals(70.0, v(rows, LO + "10.1.1.10", 3));
		assertEquals(528.0, v(rows, LO + "10.1.1.10", 6));
		assertEquals(66000 * 100.0 / 247600, v(rows, LO + "10.1.1.10", 14), 1e-9);
		assertEquals(5.28, v(rows, LO + "10.1.1.10", 17), 1e-9);
		assertEquals(15.4, v(rows, LO + "Others", 0), 1e-9);
		assertEquals(136.2, v(rows, LO + "Others", 1), 1e-9);
		assertEquals(135.0, v(rows, IF99 + "10.2.2.20", 0));
		assertEquals(-5.0, v(rows, IF99 + "10.2.2.20", 17), "no speed for ifIndex 99");
	}

	@Test
	public void topDestinationsPerInterface() throws Exception {
		LinkedHashMap<String, ArrayList> rows = run(new TopDestTest(args("127.0.0.3", "-Show_traffic", "out_traffic")), "127.0.0.3");
		// out of lo go the replies to 10.1.1.10 (90000), 10.1.1.11 (45000) and 10.1.1.12 (1200)
		assertEquals(List.of(LO + "10.1.1.10", LO + "10.1.1.11", LO + "10.1.1.12"), new ArrayList<String>(rows.keySet()).subList(0, 3));
		assertEquals(-5.0, v(rows, LO + "10.1.1.10", 0));
		assertEquals(90.0, v(rows, LO + "10.1.1.10", 1));
		assertEquals(60.0, v(rows, LO + "10.1.1.10", 4));
		assertEquals(1.2, v(rows, LO + "10.1.1.12", 1), 1e-9);
		assertEquals(List.of(IF99 + "10.2.2.20", IF99 + "10.2.2.30", IF99 + "10.2.2.53"),
				new ArrayList<String>(rows.keySet()).subList(6, 9));
		assertEquals(90.0, v(rows, IF99 + "10.2.2.20", 1));
	}

	@Test
	public void topConversationsPerInterface() throws Exception {
		TopConverTest test = new TopConverTest(args("127.0.0.4", "-Report_Top_N_Flows", "2", "-Show_traffic", "both_traffic"));
		LinkedHashMap<String, ArrayList> rows = run(test, "127.0.0.4");
		String back = LO + "10.2.2.20 to 10.1.1.10", there = LO + "10.1.1.10 to 10.2.2.20";
		assertEquals(List.of(back, there, LO + "Others"), new ArrayList<String>(rows.keySet()).subList(0, 3));
		assertEquals(List.of(0.0, 90.0, 90.0, 0.0, 60.0, 60.0), rows.get(back).subList(0, 6));
		assertEquals(List.of(60.0, 0.0, 60.0, 40.0, 0.0, 40.0), rows.get(there).subList(0, 6));
		assertEquals(v(rows, back, 18), v(rows, there, 18), "one conversation");
		assertEquals(51.4, v(rows, LO + "Others", 0), 1e-9);
		assertEquals(46.2, v(rows, LO + "Others", 1), 1e-9);
		// the drill-down: one entry per conversation, both directions together
		ArrayList dd = (ArrayList) ((Hashtable) TopConverTestHelper.htDD_networkinterface.get("127.0.0.4:1161")).get("softwareLoopback>lo");
		assertEquals(List.of("10.1.1.10", "10.2.2.20", 150.0, 100.0), dd.subList(0, 4));
		assertEquals(150000 * 100.0 / 247600, (Double) dd.get(4), 1e-9);
	}

	@Test
	public void topApplicationsPerInterface() throws Exception {
		LinkedHashMap<String, ArrayList> rows = run(new TopApplicationTest(args("127.0.0.5", "-enable_logs", "yes")), "127.0.0.5");
		assertEquals(List.of(LO + "HTTP", LO + "HTTPS", LO + "TCP/9000", LO + "SSH", LO + "DNS", LO + "Others"),
				new ArrayList<String>(rows.keySet()).subList(0, 6));
		assertEquals(List.of(60.0, 90.0, 150.0, 40.0, 60.0, 100.0), rows.get(LO + "HTTP").subList(0, 6));
		assertEquals(List.of(0.4, 1.2, 1.6), rows.get(LO + "DNS").subList(0, 3));
		assertEquals(0.0, v(rows, LO + "Others", 2));
		assertTrue(errorLog().contains("Missing protocols and no. of occurences -{TCP/9000="), errorLog());
	}

	@Test
	public void specificSourcesOnly() throws Exception {
		LinkedHashMap<String, ArrayList> rows = run(new SpecificSrcTest(args("127.0.0.6", "-Include_Sources", "10.1.1.10, 10.2.2.*")), "127.0.0.6");
		assertEquals(List.of(LO + "10.1.1.10", LO + "10.2.2.20", LO + "10.2.2.53", IF99 + "10.2.2.20", IF99 + "10.2.2.53", IF99 + "10.1.1.10"),
				new ArrayList<String>(rows.keySet()));
		assertEquals(66.0, v(rows, LO + "10.1.1.10", 0));
		assertEquals(135.0, v(rows, LO + "10.2.2.20", 2));
	}

	@Test
	public void specificDestinationsOnly() throws Exception {
		LinkedHashMap<String, ArrayList> rows = run(new SpecificDestTest(args("127.0.0.7", "-Include_Destinations", "10.2.2.20-10.2.2.40")),
				"127.0.0.7");
		assertEquals(List.of(LO + "10.2.2.20", LO + "10.2.2.30", IF99 + "10.2.2.20", IF99 + "10.2.2.30"), new ArrayList<String>(rows.keySet()));
		assertEquals(90.0, v(rows, LO + "10.2.2.20", 0));
		assertEquals(21.0, v(rows, LO + "10.2.2.30", 0));
		assertEquals(40.0, v(rows, LO + "10.2.2.30", 3));
	}

	@Test
	public void specificTestsWithoutIncludeListReportEveryFlow() throws Exception {
		LinkedHashMap<String, ArrayList> sources = run(new SpecificSrcTest(args("127.0.0.23", "-snmpCommunity", "none")), "127.0.0.23");
		assertEquals(66.0, v(sources, "ifType:1>ifIndex:1!10.1.1.10", 0));
		LinkedHashMap<String, ArrayList> destinations = run(new SpecificDestTest(args("127.0.0.24", "-snmpCommunity", "none")), "127.0.0.24");
		assertEquals(90.0, v(destinations, "ifType:1>ifIndex:1!10.2.2.20", 0));
	}

	@Test
	public void specificSourcesByInterfaceType() throws Exception {
		LinkedHashMap<String, ArrayList> rows = run(new SpecificSrcTest(args("127.0.0.25", "-snmpCommunity", "none", "-Include_Sources",
				"10.1.1.10", "-Report_By_Interface_Type", "yes")), "127.0.0.25");
		assertEquals(List.of("ifType:1>ifIndex:1!10.1.1.10", "ifType:99>ifIndex:99!10.1.1.10"), new ArrayList<String>(rows.keySet()));
	}

	@Test
	public void specificDestinationsOfAnUnnamedInterfaceWithExcludeList() throws Exception {
		LinkedHashMap<String, ArrayList> rows = run(new SpecificDestTest(args("127.0.0.9", "-Include_Destinations", "10.2.2.20",
				"-Exclude_Interfaces", "softwareLoopback>lo")), "127.0.0.9");
		assertEquals(List.of(IF99 + "10.2.2.20"), new ArrayList<String>(rows.keySet()));
	}

	@Test
	public void wrongCommunityNamesInterfacesByIndex() throws Exception {
		LinkedHashMap<String, ArrayList> rows = run(
				new TopSourceTest(args("127.0.0.8", "-snmpCommunity", "not-the-community", "-Report_Top_N_Flows", "1")), "127.0.0.8");
		assertEquals(List.of("ifType:1>ifIndex:1!10.1.1.10", "ifType:1>ifIndex:1!Others", IF99 + "10.2.2.20", IF99 + "Others"),
				new ArrayList<String>(rows.keySet()));
		assertEquals(-5.0, v(rows, "ifType:1>ifIndex:1!10.1.1.10", 17), "no interface speed");
		assertTrue(errorLog().contains("[TopSourceTest:127.0.0.8:1161] Unable to execute the snmp query to fetch Interface name"));
	}

	@Test
	public void periodWithoutFlowsReportsNothing() throws Exception {
		TopConverTest test = new TopConverTest(args("127.0.0.21", "-snmpCommunity", "none"));
		assertTrue(test.executeTest());
		assertTrue(test.lastResults.isEmpty());
	}

	@Test
	public void testsOfOneDeviceShareEachPeriod() throws Exception {
		String[] a = args("127.0.0.22", "-snmpCommunity", "none", "-Report_Top_N_Flows", "1");
		TopSourceTest sources = new TopSourceTest(a);
		TopDestTest destinations = new TopDestTest(a);
		LinkedHashMap<String, ArrayList> first = run(sources, "127.0.0.22");
		destinations.executeTest();
		assertEquals(66.0, v(first, "ifType:1>ifIndex:1!10.1.1.10", 0));
		assertEquals(90.0, v(destinations.lastResults, "ifType:1>ifIndex:1!10.2.2.20", 0), "the same period's flows");
		// the next period holds only what came in it: the same flows twice
		NetFlowExporter.send("127.0.0.22", "127.0.0.1", collectorPort, flows.toString());
		Thread.sleep(1000);
		LinkedHashMap<String, ArrayList> second = run(sources, "127.0.0.22");
		assertEquals(132.0, v(second, "ifType:1>ifIndex:1!10.1.1.10", 0));
		assertFalse(second.containsKey("ifType:1>ifIndex:1!10.1.1.11"));
	}
}
