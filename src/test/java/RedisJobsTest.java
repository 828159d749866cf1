import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import redis.clients.jedis.Jedis;
import stub.citrix.TesterRun;

/**
 * The Redis tests against the real Redis cluster that .ci/setup-redis-mysql.sh starts: three
 * masters with a replica each on 127.0.0.1:7000-7005.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RedisJobsTest {
	/**
	 * The cluster is discovered from the seed node 7000, and any role is accepted for each node.
	 */
	static final String[] CLUSTER = { "-host", "127.0.0.1", "-port", "7000", "-cluster_nodes", "auto_discover", "-expected_redis_role", "any" };

	/**
	 * Fails unless the test gave exactly one row.
	 */
	static List<Double> only(Map<String, ArrayList> results) {
		assertEquals(1, results.size(), "" + results);
		return results.values().iterator().next();
	}

	@Test
	@Order(1)
	void clusterStatusCountsSlotsMastersAndReplicasAndItsDiagnosisListsTheNodes() {
		RedisClstrStatusTest test = new RedisClstrStatusTest(CLUSTER);
		test.executeTest();
		List<Double> m = only(test.lastResults);
		assertEquals(16384.0, m.get(1));
		assertEquals(1.0, m.get(4), "cluster_state ok");
		assertEquals(6.0, m.get(6), "known nodes");
		assertEquals(3.0, m.get(7), "masters");
		assertEquals(3.0, m.get(12), "replicas");

		// Cleared so that the uploads hold only this diagnosis.
		EgTest_DD.uploads.clear();
		new RedisClstrStatusTest_DD("RedisClstrStatusTest").cluster_known_nodes_dd("m", "Known_nodes", "127.0.0.1", test.reportingName,
				"7000", "", "", "127.0.0.1", "t", "ok", test);
		String diagnosis = EgTest_DD.uploads.toString();
		for (int port = 7000; port <= 7005; port++)
			assertTrue(diagnosis.contains("" + port), diagnosis);
	}

	@Test
	@Order(2)
	void replicaTestGivesEachNodeItsRoleCode() throws Exception {
		RedisClstrReplicaTest test = new RedisClstrReplicaTest(CLUSTER);
		test.executeTest();
		assertEquals(6, test.lastResults.size(), "" + test.lastResults.keySet());
		// Role code 1 is a master, 2 a replica. Measure 2 at 1.0 is a replica whose master link is
		// up.
		long masters = test.lastResults.values().stream().filter(m -> m.get(0).equals(1.0)).count();
		long replicas = test.lastResults.values().stream().filter(m -> m.get(0).equals(2.0) && m.get(2).equals(1.0)).count();
		assertEquals(3, masters);
		assertEquals(3, replicas, "replicas with their master link up");
		// The backlog history spans both end offsets: first byte 1 and master offset 100 give 100.
		test.lastResults.forEach((node, m) -> assertEquals((double) m.get(7) - (double) m.get(11) + 1, m.get(12), "backlog history of " + node + ": " + m));

		// a second cycle gives each node the change of its own offsets since the first
		Map<String, ArrayList> first = new java.util.HashMap<>(test.lastResults);
		test.executeTest();
		for (String node : first.keySet()) {
			String info;
			// The greedy ".*:" reaches the last colon, so the digits after it are the node's port.
			try (Jedis j = new Jedis("127.0.0.1", Integer.parseInt(node.replaceAll(".*:(\\d+).*", "$1")))) {
				info = j.info("replication");
			}
			int[] indexes = { 7, 11 };
			String[] fields = { "master_repl_offset", "repl_backlog_first_byte_offset" };
			for (int k = 0; k < 2; k++) {
				// (?s) lets ".*" cross the INFO lines to reach the field.
				double now = Double.parseDouble(info.replaceAll("(?s).*" + fields[k] + ":(\\d+).*", "$1"));
				double change = (double) test.lastResults.get(node).get(indexes[k]);
				// Offsets only grow, so the reported change lies between 0 and what the node has
				// gained since the first cycle up to this query.
				assertTrue(change >= 0 && change <= now - (double) first.get(node).get(indexes[k]), fields[k] + " of " + node + ": " + change + ", now " + now + ", first " + first.get(node));
			}
		}

		// run by the agent's tester with detailed diagnosis on, each master's replica reaches the manager under the master's descriptor
		Path manager = Files.createTempDirectory("redis-manager");
		Files.writeString(manager.resolve("manager.ini"), "[MANAGER]\ndd=true\n");
		String dd = String.join("\n", TesterRun.ddupload(manager.toFile(), "RedisClstrReplicaTest", 1, 60, CLUSTER));
		for (String node : test.lastResults.keySet())
			assertTrue(Pattern.compile("connected_slaves\n.*\n7000\n\\+" + Pattern.quote(node) + "\n\\+" + Pattern.quote(node) + "\n\n\\d+\nnormal\n"
					+ (node.contains("(master)") ? "lines=1\nslave0~!~127\\.0\\.0\\.1~!~700\\d~!~online~!~" : "lines=0\n")).matcher(dd).find(), node + " in " + dd);
	}

	@Test
	@Order(3)
	void nodeStatusAndCpuOfEveryNodeAndASecondCycleRate() throws Exception {
		RedisClsNdeStTest nodes = new RedisClsNdeStTest(CLUSTER);
		nodes.executeTest();
		assertEquals(6, nodes.lastResults.size());
		nodes.lastResults.values().forEach(m -> assertEquals(Arrays.asList(1.0, 1.0), m));

		RedisCpuTest cpu = new RedisCpuTest(new String[] { "-host", "127.0.0.1", "-port", "7000" });
		cpu.executeTest();
		try (Jedis j = new Jedis("127.0.0.1", 7000)) {
			for (int i = 0; i < 20000; i++)
				j.ping();
		}
		// Over a second passes after 20000 PINGs, so the CPU rate between the two cycles is above
		// 0.
		Thread.sleep(1100);
		java.util.Locale locale = java.util.Locale.getDefault();
		// The second cycle runs with a decimal comma. The default locale is put back in finally so
		// the later tests keep theirs.
		java.util.Locale.setDefault(java.util.Locale.GERMANY); // a decimal comma
		try {
			cpu.executeTest();
		} finally {
			java.util.Locale.setDefault(locale);
		}
		List<Double> m = only(cpu.lastResults);
		assertTrue(m.get(0) > 0 && m.get(0) <= 100, "cpu % between cycles: " + m);
		assertTrue(m.get(1) + m.get(2) > 0, "cpu seconds: " + m);
	}

	@Test
	@Order(4)
	void wrongPasswordOrNoServerGivesMinusFive() {
		RedisCpuTest noServer = new RedisCpuTest(new String[] { "-host", "127.0.0.1", "-port", "7999" });
		noServer.executeTest();
		assertEquals(Arrays.asList(-5.0, -5.0, -5.0, -5.0, -5.0), only(noServer.lastResults));
		RedisCpuTest wrongPassword = new RedisCpuTest(new String[] { "-host", "127.0.0.1", "-port", "7000", "-password", "wrong" });
		wrongPassword.executeTest();
		assertEquals(-5.0, only(wrongPassword.lastResults).get(0));
	}

	@Test
	@Order(5)
	void failoverIsReportedAfterAMasterStopsAndTheNodeRejoins() throws Exception {
		RedisClstrFailoverTest test = new RedisClstrFailoverTest(CLUSTER);
		test.executeTest();
		assertEquals(List.of(0.0), only(test.lastResults));
		String victim, roles;
		try (Jedis j = new Jedis("127.0.0.1", 7000)) {
			String nodes = j.clusterNodes();
			// Turns each CLUSTER NODES line into ip#port:role, the list -expected_redis_role
			// takes.
			roles = nodes.lines().map(l -> l.split(" ")[1].replaceAll("(.*):(\\d+)@.*", "$1#$2:") + (l.contains("master") ? "master" : "slave"))
					.collect(Collectors.joining(","));
			// A master other than 7000 with slot fields after the eighth, so 7000 stays up to
			// answer the queries.
			victim = nodes.lines().filter(l -> l.contains(" master ") && !l.contains("myself") && l.split(" ").length > 8)
					.map(l -> l.split(" ")[1].replaceAll(".*:(\\d+)@.*", "$1")).findFirst().orElseThrow();
		}
		int port = Integer.parseInt(victim);
		RedisClstrReplicaTest replica = new RedisClstrReplicaTest(new String[] { "-host", "127.0.0.1", "-port", "7000", "-cluster_nodes", "auto_discover", "-expected_redis_role", roles });
		// Run before the shutdown, so its next run sees the promoted replica's role change.
		replica.executeTest();
		try (Jedis j = new Jedis("127.0.0.1", port)) {
			// SHUTDOWN closes the connection, so the exception is expected.
			j.shutdown();
		} catch (Exception closedByShutdown) {
		}
		try {
			boolean promoted = false;
			// Up to 60 × 500 ms for the cluster to be ok and to mark the node "fail", not only
			// "fail?".
			for (int i = 0; i < 60 && !promoted; i++) {
				Thread.sleep(500);
				try (Jedis j = new Jedis("127.0.0.1", 7000)) {
					String nodes = j.clusterNodes();
					promoted = j.clusterInfo().contains("cluster_state:ok")
							&& nodes.lines().anyMatch(l -> l.contains(":" + port + "@") && l.contains("fail") && !l.contains("fail?"));
				}
			}
			assertTrue(promoted, "a replica took over");
			test.executeTest();
			assertEquals(List.of(1.0), only(test.lastResults));
			EgTest_DD.uploads.clear();
			new RedisClstrFailoverTest_DD("RedisClstrFailoverTest").failover_happened_dd("m", "Failover_occurred", "127.0.0.1",
					test.reportingName, "7000", "", "", "127.0.0.1", "t", "ok", test);
			assertTrue(EgTest_DD.uploads.toString().contains("changed"), EgTest_DD.uploads.toString());

			// the promoted replica's role change reaches its diagnosis under the default descriptor "+ip:port (role)"
			replica.executeTest();
			EgTest_DD.uploads.clear();
			for (String node : replica.lastResults.keySet())
				new RedisClstrReplicaTest_DD("RedisClstrReplicaTest").role_changed_dd("m", "Role_changed", "127.0.0.1", replica.reportingName,
						"7000", "+" + node, "+" + node, "127.0.0.1", "t", "ok", replica);
			assertTrue(EgTest_DD.uploads.toString().contains("Node Role changed from SLAVE to MASTER"), EgTest_DD.uploads.toString());
		} finally {
			// Restarts the stopped node in its own directory so it rejoins with its nodes.conf. It
			// is then awaited, for up to 30 s, as a connected replica.
			String dir = "/tmp/redis-cluster/" + port;
			new ProcessBuilder("redis-server", "--port", "" + port, "--bind", "127.0.0.1", "--cluster-enabled", "yes",
					"--cluster-config-file", "nodes.conf", "--cluster-node-timeout", "2000", "--appendonly", "no", "--save", "",
					"--dir", dir, "--daemonize", "yes", "--logfile", dir + "/redis.log").inheritIO().start().waitFor();
			for (int i = 0; i < 60; i++) {
				Thread.sleep(500);
				try (Jedis j = new Jedis("127.0.0.1", 7000)) {
					if (j.clusterNodes().lines().anyMatch(l -> l.contains(":" + port + "@") && l.contains("slave") && l.contains("connected")))
						break;
				} catch (Exception notYet) {
				}
			}
		}
	}
}
