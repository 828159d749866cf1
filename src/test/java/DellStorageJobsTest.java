import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stub.dell.StorageStandIn;

/** The three DelCmpl tests against the storage system's REST stand-in. */
class DellStorageJobsTest {
	static StorageStandIn standIn;
	static int port;

	@BeforeAll
	static void start() throws Exception {
		Path data = Files.createTempFile("dell", ".json");
		// The cache sizes are in bytes. 52428800 / 1048576 = 50 MB, 4294967296 / 1048576 = 4096 MB
		// and 1073741824 / 1048576 = 1024 MB, which are the values the cache test expects.
		Files.writeString(data, "{\"user\":\"admin\",\"password\":\"secret\",\"storageCenters\":[{\"instanceId\":\"7\",\"name\":\"SC7\",\"controllers\":["
				+ "{\"instanceId\":\"7.1\",\"instanceName\":\"Top\",\"status\":\"Up\",\"failedOver\":false,"
				+ "\"ports\":[{\"instanceName\":\"Top-P1\",\"status\":\"Up\"},{\"instanceName\":\"Top-P2\",\"status\":\"Down\"}],"
				+ "\"cacheCard\":{\"instanceName\":\"Top-Cache\",\"status\":\"Up\",\"batteryStatus\":\"Good\",\"dirtyCacheSize\":52428800,\"cacheSize\":4294967296}},"
				+ "{\"instanceId\":\"7.2\",\"instanceName\":\"Bottom\",\"status\":\"Down\",\"failedOver\":true,\"ports\":[],"
				+ "\"cacheCard\":{\"instanceName\":\"Bottom-Cache\",\"status\":\"Down\",\"batteryStatus\":\"Failed\",\"dirtyCacheSize\":0,\"cacheSize\":1073741824}}]}]}");
		standIn = new StorageStandIn(data);
		port = standIn.start(0);
	}

	@AfterAll
	static void stop() {
		standIn.stop();
	}

	static String[] args(String password) {
		return new String[] { "-host", "127.0.0.1", "-port", "" + port, "-username", "admin", "-password", password };
	}

	@Test
	void controllerTestReportsEachControllersStateWithItsStatusForDiagnosis() {
		DelCmplCtrlrTest test = new DelCmplCtrlrTest(args("secret"));
		test.executeTest();
		// Top is up and not failed over, and Bottom is down and failed over. Each row follows
		// those two flags.
		assertEquals(Arrays.asList(1.0, 0.0, 0.0), test.lastResults.get("Top"));
		assertEquals(Arrays.asList(0.0, 1.0, 1.0), test.lastResults.get("Bottom"));
		assertEquals(Arrays.asList("Down"), test.controllerStatusHT.get("Bottom"));
	}

	@Test
	void portTestReportsEachPort() {
		DelCmplCtrPtTest test = new DelCmplCtrPtTest(args("secret"));
		test.executeTest();
		assertEquals(Arrays.asList(1.0, 0.0), test.lastResults.get("Top-P1"));
		assertEquals(Arrays.asList(0.0, 1.0), test.lastResults.get("Top-P2"));
		// Bottom has an empty port list, so only Top's two ports give rows.
		assertEquals(2, test.lastResults.size());
	}

	@Test
	void cacheTestReportsDirtyAndTotalCacheInMegabytes() {
		DelCmplCacheTest test = new DelCmplCacheTest(args("secret"));
		test.executeTest();
		// A "Good" battery gives 0 as the third value and "Failed" gives 1.
		assertEquals(Arrays.asList(50.0, 4096.0, 0.0), test.lastResults.get("Top-Cache"));
		assertEquals(Arrays.asList(0.0, 1024.0, 1.0), test.lastResults.get("Bottom-Cache"));
		assertEquals(Arrays.asList("Failed"), test.cacheBatteryStatusHT.get("Bottom-Cache"));
	}

	@Test
	void aRefusedLoginAddsNoMeasures() {
		// This password differs from the one in the data file, so the login is refused.
		DelCmplCtrlrTest test = new DelCmplCtrlrTest(args("wrong"));
		test.executeTest();
		assertTrue(test.lastResults.isEmpty());
	}
}
