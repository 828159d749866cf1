import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The MySQL tests against the MariaDB server (performance_schema on) that .ci/setup-redis-mysql.sh starts. */
class MySQLJobsTest {
	static final String URL = "jdbc:mysql://127.0.0.1:3306/shop?useSSL=false";

	static String[] args(String password) {
		return new String[] { "-host", "127.0.0.1", "-port", "3306", "-db", "shop", "-userName", "monitor", "-password", password, "-ssl", "false" };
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
		tables.executeTest();
		indexes.executeTest();
		work(50);
		tables.executeTest();
		indexes.executeTest();
		assertTrue(row(tables, "shop;items").get(0) >= 100, "waits of the table: " + tables.lastResults);
		assertTrue(indexes.lastResults.keySet().stream().anyMatch(k -> k.contains("idx_owner")), "" + indexes.lastResults.keySet());
	}

	@Test
	void fileIoListsTheBusiestFiles() throws Exception {
		MySQLFileIOTest files = new MySQLFileIOTest(args("monitor"));
		files.executeTest();
		work(50);
		files.executeTest();
		assertFalse(files.lastResults.isEmpty());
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
