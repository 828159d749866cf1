import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The MySQL tests against the MariaDB server (performance_schema on) that .ci/setup-redis-mysql.sh starts. */
class MySQLJobsTest {
	static final String URL = "jdbc:mysql://127.0.0.1:3306/shop?useSSL=false";

	static String[] args(String password) {
		return new String[] { "-host", "127.0.0.1", "-port", "3306", "-db", "shop", "-userName", "monitor", "-password", password, "-ssl", "false", "-top_index_io_count", "100", "-top_file_io_count", "100" };
	}

	static void work(int rows) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "monitor", "monitor"); Statement st = c.createStatement()) {
			st.execute("CREATE TABLE IF NOT EXISTS items (id INT PRIMARY KEY AUTO_INCREMENT, owner VARCHAR(40), qty INT, KEY idx_owner (owner)) ENGINE=InnoDB");
			try (PreparedStatement ins = c.prepareStatement("INSERT INTO items (owner, qty) VALUES (?, ?)")) {
				for (int i = 0; i < rows; i++) {
					ins.setString(1, "owner" + (i % 50));
					ins.setInt(2, i);
					ins.executeUpdate();
				}
			}
			try (PreparedStatement sel = c.prepareStatement("SELECT qty FROM items WHERE owner = ?")) {
				for (int i = 0; i < rows; i++) {
					sel.setString(1, "owner" + (i % 50));
					sel.executeQuery().close();
				}
			}
			st.executeUpdate("UPDATE items SET qty = qty + 1 WHERE owner = 'owner1'");
			st.executeUpdate("DELETE FROM items ORDER BY id LIMIT 5");
			st.execute("FLUSH TABLES items FOR EXPORT"); // the table's pages are written to its file now, not while a job runs
			st.execute("UNLOCK TABLES");
		}
	}

	/** performance_schema's counts (and, under "<descriptor> sum", summed waits) of the items table's indexes and files, by the jobs' descriptors. */
	static Map<String, Double> counts() throws Exception {
		Map<String, Double> counts = new HashMap<>();
		try (Connection c = DriverManager.getConnection(URL, "monitor", "monitor"); PreparedStatement ps = c.prepareStatement(
				"SELECT CONCAT(object_schema, ';', object_name, '!', index_name), count_star, sum_timer_wait FROM performance_schema.table_io_waits_summary_by_index_usage WHERE object_schema = ? AND object_name = ?"
						+ " UNION ALL SELECT CONCAT(event_name, ';', file_name), count_star, sum_timer_wait FROM performance_schema.file_summary_by_instance WHERE file_name LIKE ?")) {
			ps.setString(1, "shop");
			ps.setString(2, "items");
			ps.setString(3, "%/shop/items.%");
			for (ResultSet rs = ps.executeQuery(); rs.next();) {
				counts.put(rs.getString(1), rs.getDouble(2));
				counts.put(rs.getString(1) + " sum", rs.getDouble(3));
			}
		}
		return counts;
	}

	/** The job's row of each index or file that ends so holds first the count performance_schema added since before, then the average wait in seconds. */
	static void assertCountDeltas(GenericTest job, Map<String, Double> before, String... ends) throws Exception {
		Map<String, Double> after = counts();
		for (String end : ends) {
			String key = after.keySet().stream().filter(k -> k != null && k.endsWith(end)).findFirst().orElseThrow();
			double count = after.get(key) - before.get(key);
			assertEquals(count, row(job, key).get(0), key);
			assertEquals(count > 0 ? (after.get(key + " sum") - before.get(key + " sum")) / 1e12 / count : 0, row(job, key).get(1), 1e-12, "average wait of " + key);
		}
	}

	/** The sessions of the monitor user that the server holds, the asking one included. */
	static long sessions() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "monitor", "monitor");
				PreparedStatement ps = c.prepareStatement("SELECT COUNT(*) FROM information_schema.processlist WHERE user = ?")) {
			ps.setString(1, "monitor");
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getLong(1);
		}
	}

	@BeforeAll
	static void table() throws Exception {
		work(200); // enough rows that the owner lookups go through idx_owner
	}

	static List<Double> row(GenericTest test, String key) {
		ArrayList row = test.lastResults.get(key);
		assertNotNull(row, key + " in " + test.lastResults.keySet());
		return row;
	}

	@Test
	void tableAndIndexIoAreMeasuredBetweenTwoRuns() throws Exception {
		MySQLTabIOTest tables = new MySQLTabIOTest(args("monitor"));
		MySQLIndexIOTest indexes = new MySQLIndexIOTest(args("monitor"));
		Map<String, Double> before = counts();
		long open = sessions();
		tables.executeTest();
		indexes.executeTest();
		work(50);
		tables.executeTest();
		indexes.executeTest();
		for (int i = 0; i < 20 && sessions() > open; i++)
			Thread.sleep(100);
		assertEquals(open, sessions(), "sessions left open by the jobs");
		assertTrue(row(tables, "shop;items").get(0) >= 100, "waits of the table: " + tables.lastResults);
		assertCountDeltas(indexes, before, "!PRIMARY", "!idx_owner");
	}

	@Test
	void fileIoListsTheBusiestFiles() throws Exception {
		MySQLFileIOTest files = new MySQLFileIOTest(args("monitor"));
		Map<String, Double> before = counts();
		files.executeTest();
		work(50);
		files.executeTest();
		assertCountDeltas(files, before, "/items.ibd", "/items.frm");
	}

	@Test
	void instanceStatusWithoutAnInnodbClusterAndAWrongPassword() {
		MySQLInstanceStTest test = new MySQLInstanceStTest(args("monitor"));
		test.executeTest();
		assertEquals(List.of(0.0), test.lastResults.get(""));
		MySQLTabIOTest refused = new MySQLTabIOTest(args("wrong"));
		refused.executeTest();
		assertTrue(refused.lastResults.isEmpty() || refused.lastResults.values().stream().allMatch(r -> r.stream().allMatch(v -> v.equals(-5.0))),
				"" + refused.lastResults);
	}
}
