import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.eg.EgInstallInfo;

import stub.azure.SqlAzureStandIn;

/**
 * SqlAzuDBSizeTest against SqlAzureStandIn (in-process, on a free loopback port), reached through
 * the jdbc:sqlserver: URLs of AzureBase by way of stub.azure.SqlServerDriver. The databases'
 * files and reserved pages are those of src/test/resources/azure/sql-jobs-data.json.
 */
class AzureSqlJobsTest {
	static final String DATA = "src/test/resources/azure/sql-jobs-data.json";
	SqlAzureStandIn standIn;
	int logMark;

	void start(String data) throws Exception {
		logMark = errorLog().length();
		Path file = Files.createTempFile("sql-jobs", ".json");
		Files.writeString(file, data);
		standIn = new SqlAzureStandIn(file.toFile(), 0);
	}

	@AfterEach
	void stop() {
		if (standIn != null)
			standIn.stop();
	}

	String[] args(String password, String database) {
		return new String[] { "-host", "127.0.0.1", "-port", String.valueOf(standIn.getPort()), "-user", "monitor", "-password", password, "-database", database };
	}

	/** The error log the agent's install directory holds; what this test wrote from logMark on. */
	static String errorLog() throws Exception {
		File log = new File(EgInstallInfo.getInstallDir(), "agent/logs/error_log");
		// A missing log reads as empty, so substring(logMark) still works with logMark 0.
		return log.exists() ? Files.readString(log.toPath()) : "";
	}

	@Test
	void mainMeasuresEveryDatabaseTheServerLists() throws Exception {
		start(Files.readString(Path.of(DATA)));
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			// copyOf pads the ten arguments with two nulls, which the next two lines fill.
			String[] args = Arrays.copyOf(args("secret-1", "all"), 12);
			args[10] = "-isDebug";
			args[11] = "true";
			SqlAzuDBSizeTest.main(args);
		} finally {
			// Restored in finally, so a failing main() cannot leave later tests printing into the
			// buffer.
			System.setOut(out);
		}
		String printed = captured.toString();
		// The captured output is echoed so it still shows in the test's own output.
		out.print(printed);
		Matcher m = Pattern.compile("Info : (\\S+) and its measureList : (\\[.*\\])").matcher(printed);
		StringBuilder rows = new StringBuilder();
		while (m.find())
			rows.append(m.group(1)).append(' ').append(m.group(2)).append('\n');
		// allocated, used, maximum, free and free % of the maximum, growth: pages of 8 KB in GB
		String all = rows.toString();
		// The free value is the maximum less the used value (5.0 - 0.008 = 4.992), and the free
		// percentage is taken of the maximum (4.992 / 5.0 = 99.84 %). Growth is 0.0 on a first
		// run.
		assertTrue(all.contains("master*Datafile [0.016, 0.008, 5.0, 4.992, 99.84, 0.0]"), all);
		assertTrue(all.contains("master*Logfile [0.008, 0.008, 2.0, 1.992, 99.6, 0.0]"), all);
		assertTrue(all.contains("shop*Datafile [1.465, 0.977, 500.0, 499.023, 99.805, 0.0]"), all);
		// Used (0.977) exceeds allocated (0.125). Free is still the maximum less used: 20.0 -
		// 0.977 = 19.023, or 95.115 %.
		assertTrue(all.contains("shop*Logfile [0.125, 0.977, 20.0, 19.023, 95.115, 0.0]"), all);
		// hr's MaxSizeInBytes (2 GB) is above its data files' maximum (1 GB)
		assertTrue(all.contains("hr*Datafile [0.195, 0.098, 2.0, 1.902, 95.1, 0.0]"), all);
		// With no filestream space, the sizes are 0.0 and the three derived values are -5.0.
		assertTrue(all.contains("hr*Filestream [0.0, 0.0, 0.0, -5.0, -5.0, -5.0]"), all);
		// master and shop give two rows each and hr gives three.
		assertEquals(7, rows.toString().split("\n").length, all);
	}

	@Test
	void growthIsMeasuredFromTheSecondRunAndAShrinkIsMarked() throws Exception {
		start(Files.readString(Path.of(DATA)));
		SqlAzuDBSizeTest test = new SqlAzuDBSizeTest(args("secret-1", "shop"));
		test.executeTest();
		assertEquals(List.of(1.465, 0.977, 500.0, 499.023, 99.805, 0.0), test.lastResults.get("shop*Datafile"));
		// 12800 more reserved pages: 100 MB
		reserve("shop", 12800);
		// The pause keeps timeSinceLastTest above zero, because the growth rate divides by it.
		Thread.sleep(50);
		test.executeTest();
		// The rate is computed with the test's own round() and elapsed time, so the assertion does
		// not depend on timing.
		double rate = Double.parseDouble(test.round((1.074 - 0.977) / test.timeSinceLastTest, 3));
		assertEquals(List.of(1.465, 1.074, 500.0, 498.926, 99.785, rate), test.lastResults.get("shop*Datafile"));
		// This takes back the 12800 pages and 12800 more, leaving used below the previous run.
		// Such a shrink is reported as -5.0.
		reserve("shop", -25600);
		test.executeTest();
		assertEquals(-5.0, test.lastResults.get("shop*Datafile").get(5));
	}

	void reserve(String db, int pages) throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:sqlserver://127.0.0.1:" + standIn.getPort() + ";databaseName=" + db, "monitor", "secret-1");
				PreparedStatement ps = con.prepareStatement("UPDATE sys.dm_db_partition_stats SET reserved_page_count = reserved_page_count + ? WHERE object_id = 245575913")) {
			ps.setInt(1, pages);
			ps.executeUpdate();
		}
	}

	@Test
	void aDatabaseThatCannotBeOpenedIsSkipped() throws Exception {
		start(Files.readString(Path.of(DATA)));
		// "nosuch" is not in the data. hr and shop are still measured on either side of it.
		SqlAzuDBSizeTest test = new SqlAzuDBSizeTest(args("secret-1", "hr,nosuch,shop"));
		test.executeTest();
		assertEquals(Set.of("hr*Datafile", "hr*Logfile", "hr*Filestream", "shop*Datafile", "shop*Logfile"), test.lastResults.keySet());
		String log = errorLog().substring(logMark);
		assertTrue(log.contains("Failed to connect to nosuch"), log);
	}

	@Test
	void aLogFileThatMayGrowToTwoTerabytesIsMeasured() throws Exception {
		// 268435456 pages of 8 KB, a log file's usual limit: above the int range once counted in KB
		start(Files.readString(Path.of(DATA)).replace("\"max_size\": 2621440", "\"max_size\": 268435456"));
		SqlAzuDBSizeTest test = new SqlAzuDBSizeTest(args("secret-1", "shop"));
		test.executeTest();
		assertEquals(2048.0, test.lastResults.get("shop*Logfile").get(2));
	}

	@Test
	void aServerBelowVersion12IsNotMeasured() throws Exception {
		start(Files.readString(Path.of(DATA)).replace("12.0.2000.8", "11.0.9231.0"));
		SqlAzuDBSizeTest test = new SqlAzuDBSizeTest(args("secret-1", "all"));
		test.executeTest();
		assertTrue(test.lastResults.isEmpty());
		String log = errorLog().substring(logMark);
		assertTrue(log.contains("will run SQL AZURE VERSION 12 and above only"), log);
	}

	@Test
	void aWrongPasswordIsRefusedAndNothingIsMeasured() throws Exception {
		start(Files.readString(Path.of(DATA)));
		// The refused login to master also leaves the version lookup without an answer.
		SqlAzuDBSizeTest test = new SqlAzuDBSizeTest(args("wrong", "all"));
		test.executeTest();
		assertTrue(test.lastResults.isEmpty());
		String log = errorLog().substring(logMark);
		assertTrue(log.contains("Failed to connect to master") && log.contains("Wrong user name or password"), log);
		assertTrue(log.contains("Failed to find the SQL Azure version detail"), log);
	}
}
