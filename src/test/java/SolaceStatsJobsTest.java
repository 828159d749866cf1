import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The Solace tests that read the statistics the broker publishes, which SolaceTopicSubscriber
 * writes to files under agent/logs: each test is built from its arguments and run three times as
 * the agent runs it. The first run only notes how far the file goes (what it held already is not
 * reported), the second reports what the broker published since, the third the rates and growth
 * between the two publications.
 */
class SolaceStatsJobsTest {

	/**
	 * Runs before any test here because every created test reads its settings from the install
	 * directory that start prepares.
	 */
	@BeforeAll
	static void start() throws Exception {
		SolaceSupport.start();
	}

	/**
	 * The test class is chosen by name, so each row of the tables below builds its own job class.
	 */
	private static GenericTest create(String testClass, String reportingName) throws Exception {
		// "-port" is NULL because these jobs read files under agent/logs, not a broker;
		// "-measureperiod" 100 gives the 90 ms back-off that runAfterPeriod waits out.
		String[] args = { "-host", "127.0.0.1", "-port", "NULL", "-reportingname", reportingName, "-measureperiod", "100" };
		// The cast to Object makes newInstance pass the array as the one String[] argument;
		// without it the varargs call would spread the eight strings as separate arguments.
		return (GenericTest) Class.forName(testClass).getConstructor(String[].class).newInstance((Object) args);
	}

	/** A run after the period's back-off (90% of the 100 ms period) has passed. */
	private static void runAfterPeriod(GenericTest t) throws Exception {
		// 120 ms is 30 ms past the 90 ms back-off, so this run reads the file again.
		Thread.sleep(120);
		t.executeTest();
	}

	/**
	 * The measure column is an index into the reported row. A -5.0 after the first publication
	 * appears where the value is a rate or growth, which the class comment says needs both
	 * publications.
	 */
	@ParameterizedTest(name = "{0}")
	@CsvSource({
			// test, log file, descriptor, measure, after the first publication, after the second
			"SolMsgVPNConTest, SolaceMsgVPNStats, broker-a^trading, 2, 1.0, 1.0",
			"SolMsgVPNStTest, SolaceMsgVPNStats, broker-a^default, 4, 120.0, 240.0",
			"SolMsgVPNEngrStTest, SolaceMsgVPNStats, broker-a^trading, 2, -5.0, 4.0",
			"SolMsgVPNIngrStTest, SolaceMsgVPNStats, broker-a^trading, 2, -5.0, 6.0",
			"SolMsgVPNStsTest, SolaceMsgVPNStats, broker-a^trading, 2, -5.0, 2000.0",
			"SolMsgVPNClErStTest, SolaceMsgVPNClientStats, broker-a~trading^orders-app, 3, -5.0, 0.0",
			"SolMsgVPNClIrStTest, SolaceMsgVPNClientStats, broker-a~trading^orders-app, 3, -5.0, 0.0",
			"SolMsgVPNClStatTest, SolaceMsgVPNClientStats, broker-a~default^audit, 2, -5.0, 400.0",
			"SolClientEngrStTest, SolaceSystemClientStats, broker-a, 8, -5.0, 0.0",
			"SolClientIngrStTest, SolaceSystemClientStats, broker-a, 8, -5.0, 0.0",
			"SolMqttClientStTest, SolaceSystemClientStats, broker-b, 0, -5.0, 3.0",
			"SolRestClntStTest, SolaceSystemClientStats, broker-a, 2, -5.0, 300.0",
			"SolSSLClntStTest, SolaceSystemClientStats, broker-a, 2, -5.0, 0.0",
			"SolSysClientStTest, SolaceSystemClientStats, broker-a, 2, -5.0, 60.0",
			"SolSysClientsTest, SolaceSystemClientStats, broker-b, 0, 3.0, 3.0",
			"SolZipClntStTest, SolaceSystemClientStats, broker-a, 0, -5.0, 9.5367431640625E-4",
			"SolMsgSpoolStTest, SolaceMsgSpoolStats, broker-a, 6, 1000.0, 2000.0",
			"SolQueueRateTest, SolaceQueueRateStats, broker-a~default^audit-log, 0, 2.0, 6.0",
			"SolQueueStatTest, SolaceSysQueueStats, broker-a~default^audit-log, 3, 100.0, 300.0",
			"SolMsgVPNClQueuTest, SolaceMsgVPNQueueStats, broker-a~default^audit, 0, 2.0, 6.0",
			"SolMsgVPNClStTest, SolaceMsgVPNQueueStats, broker-a~trading^orders-app^1, 0, 200.0, 400.0",
			"SolHwFanSenrTest, SolaceSystemStats, broker-a^Fan 1, 1, 5100.0, 5300.0",
			"SolTempSenrTest, SolaceSystemStats, broker-a^CPU, 1, 51.0, 53.0",
			"SolVoltSenrTest, SolaceSystemStats, broker-a^Main 12V, 0, 0.0, 0.0",
			"SolPwrSplySenTest, SolaceSystemStats, broker-a^PSU redundancy, 0, 1.0, 1.0",
			"SolPwrSplyStatTest, SolaceSystemStats, broker-b^Power module 2, 0, 0.0, 0.0",
			"SolReduncyLnkStTest, SolaceSystemStats, broker-b, 2, 71.0, 72.0",
			"SolSysRedundncyTest, SolaceSystemStats, broker-b, 3, 2.0, 2.0",
			"SolSysMemStatTest, SolaceSystemStats, broker-a, 5, 25.0, 75.0",
			"SolUptimeTest, SolaceSystemStats, broker-a, 1, -5.0, 7200.0",
			"SolNwInterfaceTest, SolaceSystemStats, broker-a^1/1/1, 1, -5.0, 2000.0" })
	void statsTestReportsWhatTheBrokerPublishedSinceItsLastRun(String testClass, String logFile, String descriptor, int measure,
			double afterFirst, double afterSecond) throws Exception {
		String first = "/solace/stats/" + logFile + "-first.txt";
		String second = "/solace/stats/" + logFile + "-second.txt";
		SolaceSupport.publish(logFile, first);
		// Each row gets a fresh reporting name, so a job class appearing in several rows or
		// methods starts from an empty state.
		GenericTest t = create(testClass, SolaceSupport.name(testClass));
		t.executeTest();
		// The file already holds at least the publication made just above, so a non-empty result
		// means old content was reported.
		assertTrue(t.lastResults.isEmpty(), "what the file held before the first run is not reported: " + t.lastResults);
		// The same publication is appended again, because the first run only noted where the file
		// ended.
		SolaceSupport.publish(logFile, first);
		runAfterPeriod(t);
		// The 1e-12 tolerance still demands the exact value for results such as
		// 9.5367431640625E-4; it only absorbs rounding.
		assertEquals(afterFirst, SolaceSupport.value(t, descriptor, measure), 1e-12);
		SolaceSupport.publish(logFile, second);
		runAfterPeriod(t);
		assertEquals(afterSecond, SolaceSupport.value(t, descriptor, measure), 1e-12);
	}

	@ParameterizedTest(name = "{0}")
	@ValueSource(strings = { "SolMsgVPNClIrStTest", "SolMsgVPNClErStTest", "SolMsgVPNClStatTest" })
	void aClientRecordWithoutDescriptionLeavesTheOtherClientsReported(String testClass) throws Exception {
		SolaceSupport.publish("SolaceMsgVPNClientStats", "/solace/stats/SolaceMsgVPNClientStats-first.txt");
		GenericTest t = create(testClass, SolaceSupport.name(testClass + "-nodescription"));
		t.executeTest();
		// This path is relative to the working directory, so the test expects to run from the
		// project root.
		String record = Files.readAllLines(Path.of("src/test/resources/solace/stats/SolaceMsgVPNClientStats-first.txt")).get(0);
		// The copy names another client and drops the empty description field. If that field text
		// is absent, replace leaves the record as it was.
		SolaceSupport.append("SolaceMsgVPNClientStats", Arrays.asList(record.replace("\"orders-app\"", "\"billing\"").replace("\"description\":\"\",", "")));
		SolaceSupport.publish("SolaceMsgVPNClientStats", "/solace/stats/SolaceMsgVPNClientStats-first.txt");
		runAfterPeriod(t);
		// Only orders-app is checked: the record without a description must not stop the clients
		// around it being reported.
		assertTrue(SolaceSupport.row(t, "broker-a~trading^orders-app") != null, t.lastResults.toString());
	}

	@Test
	void aStatsFileRotatedBetweenTwoRunsIsReadOnInBothFiles() throws Exception {
		Path log = SolaceSupport.install.resolve("agent/logs/SolaceSystemStats");
		// Three publications make the old file longer than the new file will be after rotation.
		for (int i = 0; i < 3; i++)
			SolaceSupport.publish("SolaceSystemStats", "/solace/stats/SolaceSystemStats-first.txt");
		GenericTest t = create("SolSysMemStatTest", SolaceSupport.name("rotation"));
		t.executeTest();
		// The subscriber writes more, then rotates the file to SolaceSystemStats.1 and goes on in a
		// new file, shorter than where the first run stopped reading.
		SolaceSupport.publish("SolaceSystemStats", "/solace/stats/SolaceSystemStats-first.txt");
		File rotated = new File(log + ".1");
		// Deleting first matters because Files.move without REPLACE_EXISTING throws
		// FileAlreadyExistsException when the ".1" file exists. delete returns false, without
		// throwing, when there is nothing to delete.
		rotated.delete();
		Files.move(log, rotated.toPath());
		SolaceSupport.publish("SolaceSystemStats", "/solace/stats/SolaceSystemStats-second.txt");
		runAfterPeriod(t);
		// broker-a's last publication, in the new file: 75% of its memory used, 1.5 of 2 GB swap and
		// 0.75 of 1 GB subscription memory free.
		assertEquals(List.of(8.0, 6.0, 2.0, 0.25, 1.0, 75.0, 2.0, 0.5, 1.5, 25.0, 1.0, 0.25, 0.75, 25.0), SolaceSupport.row(t, "broker-a"));
	}

	@ParameterizedTest(name = "{0}")
	@CsvSource({
			"SolQueueRateTest, SolaceQueueRateStats, broker-a~default^audit-log, 0, 2.0, 6.0",
			"SolMsgVPNClQueuTest, SolaceMsgVPNQueueStats, broker-a~default^audit, 0, 2.0, 6.0",
			"SolMsgVPNStTest, SolaceMsgVPNStats, broker-a^default, 4, 120.0, 240.0",
			"SolMsgSpoolStTest, SolaceMsgSpoolStats, broker-a, 6, 1000.0, 2000.0",
			"SolQueueStatTest, SolaceSysQueueStats, broker-a~default^audit-log, 3, 100.0, 300.0",
			"SolSysClientsTest, SolaceSystemClientStats, broker-b, 0, 3.0, 3.0",
			"SolSysMemStatTest, SolaceSystemStats, broker-a, 5, 25.0, 75.0",
			"SolMsgVPNClStatTest, SolaceMsgVPNClientStats, broker-a~default^audit, 2, -5.0, 400.0" })
	void twoReportingNamesEachReadTheFileAndAFileEmptiedWithoutRotationIsReadFromItsStart(String testClass, String logFile,
			String descriptor, int measure, double afterFirst, double afterSecond) throws Exception {
		String first = "/solace/stats/" + logFile + "-first.txt";
		SolaceSupport.publish(logFile, first);
		// The two jobs share a class but get different names, so each must keep its own position
		// in the same file.
		GenericTest a = create(testClass, SolaceSupport.name(testClass));
		GenericTest b = create(testClass, SolaceSupport.name(testClass));
		a.executeTest();
		b.executeTest();
		SolaceSupport.publish(logFile, first);
		runAfterPeriod(a);
		// b needs no wait of its own: its last run came before a's 120 ms sleep, so its back-off
		// has passed too.
		b.executeTest();
		assertEquals(afterFirst, SolaceSupport.value(a, descriptor, measure), 1e-12);
		assertEquals(afterFirst, SolaceSupport.value(b, descriptor, measure), 1e-12);
		// the subscriber starts the file anew and keeps no ".1" copy
		Path log = SolaceSupport.install.resolve("agent/logs/" + logFile);
		// Deleting the file leaves the next publication in a new file, shorter than where both
		// jobs stopped reading.
		Files.delete(log);
		// The rotation test leaves SolaceSystemStats.1 behind, so a ".1" copy may exist and has to
		// go.
		Files.deleteIfExists(Path.of(log + ".1"));
		SolaceSupport.publish(logFile, "/solace/stats/" + logFile + "-second.txt");
		runAfterPeriod(a);
		assertEquals(afterSecond, SolaceSupport.value(a, descriptor, measure), 1e-12);
	}

	@Test
	void aStatsTestDoesNotReadAgainWithinItsPeriod() throws Exception {
		SolaceSupport.publish("SolaceMsgSpoolStats", "/solace/stats/SolaceMsgSpoolStats-first.txt");
		GenericTest t = create("SolMsgSpoolStTest", SolaceSupport.name("backoff"));
		t.executeTest();
		SolaceSupport.publish("SolaceMsgSpoolStats", "/solace/stats/SolaceMsgSpoolStats-first.txt");
		runAfterPeriod(t);
		assertEquals(1000.0, SolaceSupport.value(t, "broker-a", 6));
		// A run sooner than 90% of the period reports what the last read found, and the newer
		// publication waits for the next run.
		SolaceSupport.publish("SolaceMsgSpoolStats", "/solace/stats/SolaceMsgSpoolStats-second.txt");
		// This run comes right after the previous one, well within 90 ms.
		t.executeTest();
		assertEquals(1000.0, SolaceSupport.value(t, "broker-a", 6));
		runAfterPeriod(t);
		assertEquals(2000.0, SolaceSupport.value(t, "broker-a", 6));
	}

	@Test
	void redundancyStateCodes() throws Exception {
		// The job is created before the publication, so the first run still only notes where the
		// file ends.
		GenericTest t = create("SolSysRedundncyTest", SolaceSupport.name("redcodes"));
		SolaceSupport.publish("SolaceSystemStats", "/solace/stats/SolaceSystemStats-first.txt");
		t.executeTest();
		String down = "{\"active-standby-role\":\"Undefined\",\"Connection\":\"broker-c\",\"last-failure-time\":\"N/A\","
				+ "\"redundancy-status\":\"Down\",\"config-status\":\"Shutdown\",\"virtual-routers\":{\"primary\":{\"status\":"
				+ "{\"activity\":\"Local Active\"}},\"backup\":{\"status\":{\"activity\":\"Shutdown\"}}}}";
		String other = "{\"active-standby-role\":\"Backup\",\"Connection\":\"broker-d\",\"last-failure-time\":\"N/A\","
				+ "\"redundancy-status\":\"Partially Up\",\"config-status\":\"Enabled\",\"virtual-routers\":{\"primary\":{\"status\":"
				+ "{\"activity\":\"Mate Active\"}},\"backup\":{\"status\":{\"activity\":\"Local Active\"}}}}";
		// Only these two appended records mention broker-c and broker-d, so their rows come from
		// this run alone.
		SolaceSupport.append("SolaceSystemStats", Arrays.asList(down, other));
		runAfterPeriod(t);
		// redundancy status (Down 0, Up 1, else 2), config (Shutdown 0, else 1), backup and primary
		// activity (Shutdown 0, Local Active 1, else 2), role (Undefined 2, else 1)
		assertEquals(List.of(0.0, 0.0, 0.0, 1.0, 2.0), SolaceSupport.row(t, "broker-c"));
		// broker-d: Partially Up gives 2, Enabled gives 1, backup Local Active gives 1, primary
		// Mate Active gives 2, role Backup gives 1.
		assertEquals(List.of(2.0, 1.0, 1.0, 2.0, 1.0), SolaceSupport.row(t, "broker-d"));
	}
}
