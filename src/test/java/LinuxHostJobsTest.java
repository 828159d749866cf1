import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The printer tests against the CUPS server that .ci/setup-others.sh starts, and the service
 * test against the systemctl that the build puts on the PATH (stubs/bin on a machine without
 * systemd, reading the units file SYSTEMCTL_STANDIN_UNITS names).
 */
class LinuxHostJobsTest {
	static final String[] PRINTERS = { "JobsTestBusy", "JobsTestPaused", "JobsTestIdle" };

	static void run(String... command) throws Exception {
		assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor(), String.join(" ", command));
	}

	@BeforeAll
	static void printers() throws Exception {
		for (String p : PRINTERS)
			run("lpadmin", "-p", p, "-E", "-v", "socket://127.0.0.1:9");
		run("cupsdisable", PRINTERS[0]);
		run("cupsdisable", PRINTERS[1]);
		Path file = Files.createTempFile("job", ".txt");
		Files.writeString(file, "page\n");
		run("lp", "-d", PRINTERS[0], file.toString());
		run("lp", "-d", PRINTERS[0], file.toString());
		run("lp", "-d", PRINTERS[1], file.toString());
		run("cupsreject", PRINTERS[1]);
	}

	@AfterAll
	static void removePrinters() throws Exception {
		for (String p : PRINTERS)
			run("lpadmin", "-x", p);
	}

	@Test
	void printerStatusTestSortsPrintersByState() {
		LinuxPrinterStTest test = new LinuxPrinterStTest(new String[] { "-host", "localhost", "-port", "NULL" });
		test.executeTest();
		List configured = (List) test.ddHash.get("ConfiguredPrinterList");
		assertTrue(configured.containsAll(Arrays.asList(PRINTERS)), "" + configured);
		assertTrue(((List) test.ddHash.get("IdlePrinterList")).contains("JobsTestIdle"));
		assertFalse(((List) test.ddHash.get("IdlePrinterList")).contains("JobsTestPaused"));
		assertEquals(configured.size() - 1.0, test.lastResults.get("").get(2), "accepting, JobsTestPaused rejecting");
		assertEquals(1.0, test.lastResults.get("").get(0), "scheduler running");
	}

	@Test
	void printJobTestCountsQueuedJobsAPrinter() {
		LinuxPrintJobStTest test = new LinuxPrintJobStTest(new String[] { "-host", "localhost", "-port", "NULL" });
		test.executeTest();
		assertEquals(2.0, test.lastResults.get("JobsTestBusy").get(0));
		assertEquals(1.0, test.lastResults.get("JobsTestPaused").get(0));
		assertEquals(0.0, test.lastResults.get("JobsTestIdle").get(0));
	}

	@Test
	void printJobTestsOfTwoReportingNamesKeepEachOthersJobs() {
		LinuxPrintJobStTest a = new LinuxPrintJobStTest(new String[] { "-host", "localhost", "-port", "NULL", "-reportingname", "printers-a" });
		LinuxPrintJobStTest b = new LinuxPrintJobStTest(new String[] { "-host", "localhost", "-port", "NULL", "-reportingname", "printers-b" });
		a.executeTest();
		b.executeTest();
		// a's second run comes within its period, so it reports what its first run collected
		a.executeTest();
		assertEquals(2.0, a.lastResults.get("JobsTestBusy").get(0), "" + a.lastResults);
	}

	@Test
	void processTestWithALoneWildcardCountsEveryProcess() {
		ProcessTest test = new ProcessTest(new String[] { "-host", "localhost", "-port", "NULL", "-process", "all:*" });
		test.executeTest();
		assertNotNull(test.lastResults.get("#:all"), "" + test.lastResults);
		assertTrue((double) test.lastResults.get("#:all").get(0) > 1, "" + test.lastResults);
	}

	@Test
	void serviceTestReportsStateCodesAndMinusFiveForAnUnlistedService() throws Exception {
		Files.writeString(Path.of(System.getenv("SYSTEMCTL_STANDIN_UNITS")),
				"cron.service loaded active running Cron\nssh.service loaded inactive dead SSH\nweb.service loaded failed failed Web\n"
						+ "db.service loaded activating auto-restart DB\n");
		UnixSerStatusTest test = new UnixSerStatusTest(new String[] { "-host", "localhost", "-port", "NULL",
				"-Servicename", "Cron.service,ssh.service,web.service,db.service,gone.service,none" });
		test.executeTest();
		assertEquals(Arrays.asList(100.0, 9.0), test.lastResults.get("Cron.service"));
		assertEquals(Arrays.asList(10.0, 1.0), test.lastResults.get("ssh.service"));
		assertEquals(Arrays.asList(0.0, 0.0), test.lastResults.get("web.service"));
		assertEquals(Arrays.asList(80.0, 5.0), test.lastResults.get("db.service"));
		assertEquals(Arrays.asList(-5.0, -5.0), test.lastResults.get("gone.service"));
		assertEquals(5, test.lastResults.size());
	}
}
