import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Hashtable;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stub.nutanix.PrismStandIn;

/** NutanixHelper against the Prism stand-in over HTTPS: v1 lists, v3 pages, and a refused login. */
class VmgNutanixTest {
	private static PrismStandIn prism;

	@BeforeAll
	static void start() throws Exception {
		JSONArray vms = new JSONArray();
		for (int i = 0; i < 205; i++)
			vms.put(new JSONObject().put("metadata", new JSONObject().put("uuid", "vm-" + i)).put("status", new JSONObject().put("name", "vm" + i)));
		JSONObject data = new JSONObject().put("user", "admin").put("password", "Prism-1")
				.put("clusters", new JSONArray().put(new JSONObject().put("clusterUuid", "c-1").put("name", "prod").put("version", "6.5")
						.put("multicluster", false).put("stats", new JSONObject().put("hypervisor_cpu_usage_ppm", "120000"))))
				.put("hosts", new JSONArray().put(new JSONObject().put("clusterUuid", "c-1")).put(new JSONObject().put("clusterUuid", "c-1")))
				.put("containers", new JSONArray()
						.put(new JSONObject().put("id", "c-1::7").put("containerUuid", "ct-7").put("name", "default").put("clusterUuid", "c-1")
								.put("usageStats", new JSONObject().put("storage.usage_bytes", "1000")))
						.put(new JSONObject().put("id", "c-1::8").put("containerUuid", "ct-8").put("name", "images").put("clusterUuid", "c-1")))
				.put("storage_pools", new JSONArray().put(new JSONObject().put("id", "c-1::3").put("storagePoolUuid", "sp-3").put("name", "pool1")))
				.put("vfilers", new JSONArray().put(new JSONObject().put("name", "files1").put("uuid", "fs-1").put("stats", new JSONObject().put("icap_latency_ms", "250"))))
				.put("vms", vms);
		prism = new PrismStandIn(data, 0, true);
	}

	@AfterAll
	static void stop() {
		prism.stop();
	}

	private static NutanixHelper helper(String reportingName, String password) {
		return new NutanixHelper(new ESX3iInfo(reportingName, "127.0.0.1", String.valueOf(prism.getPort()), true, "admin", password, "127.0.0.1"));
	}

	@Test
	void clustersContainersPoolsAndFileServersFromPrism() {
		NutanixHelper h = helper("ntnx-1", "Prism-1");
		ArrayList clusters = h.getClusterInformation();
		assertEquals(1, clusters.size());
		assertEquals("prod", h.getClusterNamebyUuid(clusters, "c-1"));
		ArrayList containers = h.getContainerInformation();
		assertEquals("images", h.getContainerNamebyUuid(containers, "ct-8"));
		assertEquals("default", h.getContainerNamebyUuid(containers, "c-1::7"));
		assertEquals("pool1", h.getStoragePoolNamebyUuid(h.getStoragePoolInformation(), "sp-3"));
		assertTrue(h.getFileServerInformation().containsKey("files1"));
		assertEquals(200, h.getResponseCodeForConn());
	}

	@Test
	void aFileServersLatencyStaysInMilliseconds() {
		assertEquals(250.0, ((Hashtable) helper("ntnx-5", "Prism-1").getFileServerInformation().get("files1")).get("icap_latency_ms"));
	}

	@Test
	void v3ListsAreReadPageByPage() throws Exception {
		ArrayList pages = helper("ntnx-2", "Prism-1").getV3Data("vms");
		assertEquals(3, pages.size());
		int vms = 0;
		for (Object page : pages)
			vms += ((org.json.simple.JSONArray) ((org.json.simple.JSONObject) new JSONParser().parse((String) page)).get("entities")).size();
		assertEquals(205, vms);
	}

	@Test
	void aFileServerWithANullFlagAndAShareWithAWholeQuota() throws Exception {
		PrismStandIn files = new PrismStandIn(new JSONObject().put("user", "admin").put("password", "Prism-1")
				.put("vfilers", new JSONArray().put(new JSONObject().put("name", "files2").put("uuid", "fs-2").put("upgradeInProgress", JSONObject.NULL)))
				.put("shares", new JSONArray().put(new JSONObject().put("name", "docs").put("fileServerName", "files2").put("defaultQuotaLimitGiB", 100))), 0, true);
		try {
			NutanixHelper h = new NutanixHelper(new ESX3iInfo("ntnx-4", "127.0.0.1", String.valueOf(files.getPort()), true, "admin", "Prism-1", "127.0.0.1"));
			Hashtable fileServers = h.getFileServerInformation();
			assertTrue(fileServers != null && fileServers.containsKey("files2"), "" + fileServers);
			assertEquals(100.0, ((Hashtable) ((Hashtable) h.getShareInformation().get("Shares")).get("docs")).get("QuotaLimit"));
		} finally {
			files.stop();
		}
	}

	@Test
	void aRefusedLoginGivesNoObjects() {
		NutanixHelper h = helper("ntnx-3", "wrong");
		assertTrue(h.getClusterInformation().isEmpty());
		assertEquals(401, h.getResponseCodeForConn());
	}
}
