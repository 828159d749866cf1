package stub.azure;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stands in for an Azure SQL Database server (a SQL Server reached with the SQL Server JDBC driver,
 * see SqlServerDriver), as SqlAzuDBSizeTest reads it: an H2 TCP server on a loopback port holding
 * one in-memory database per database of the data file a run hands it, in H2's MSSQLServer mode,
 * with the catalog objects the job's queries read, filled from that file:
 * sys.databases (every database in master; itself and master in a user database, as Azure lists
 * them), sys.database_files (size and max_size in 8-KB pages), sys.dm_db_partition_stats, and the
 * functions SERVERPROPERTY(name) and DATABASEPROPERTYEX(database, name) over the file's
 * serverProperties and each database's properties. The file's logins (user: password) are users
 * of every database; H2 refuses a wrong password ("Wrong user name or password").
 *
 * By hand: java -cp "target/classes:target/test-classes:target/lib/*" stub.azure.SqlAzureStandIn <data.json> [port]
 */
public class SqlAzureStandIn {
	static final Map<String, String> serverProperties = new ConcurrentHashMap<>();
	static final Map<String, Map<String, String>> databaseProperties = new ConcurrentHashMap<>();

	final org.h2.tools.Server server;
	final List<Connection> holders = new ArrayList<>();

	public SqlAzureStandIn(File data, int port) throws Exception {
		// the TCP server listens on the loopback address only
		if (System.getProperty("h2.bindAddress") == null)
			System.setProperty("h2.bindAddress", "127.0.0.1");
		JsonObject doc;
		try (Reader r = new FileReader(data)) {
			doc = JsonParser.parseReader(r).getAsJsonObject();
		}
		for (Map.Entry<String, JsonElement> e : doc.getAsJsonObject("serverProperties").entrySet())
			serverProperties.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().getAsString());
		Map<String, String> logins = new LinkedHashMap<>();
		for (Map.Entry<String, JsonElement> e : doc.getAsJsonObject("logins").entrySet())
			logins.put(e.getKey(), e.getValue().getAsString());
		String admin = logins.keySet().iterator().next();
		JsonArray databases = doc.getAsJsonArray("databases");
		for (int i = 0; i < databases.size(); i++) {
			JsonObject db = databases.get(i).getAsJsonObject();
			String name = db.get("name").getAsString();
			Map<String, String> props = new ConcurrentHashMap<>();
			if (db.has("properties"))
				for (Map.Entry<String, JsonElement> e : db.getAsJsonObject("properties").entrySet())
					props.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().getAsString());
			databaseProperties.put(name.toLowerCase(Locale.ROOT), props);

			// the first login creates the database; the connection held keeps it open
			Connection con = DriverManager.getConnection("jdbc:h2:mem:" + name + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1", admin, logins.get(admin));
			holders.add(con);
			for (Map.Entry<String, String> login : logins.entrySet())
				if (!login.getKey().equals(admin))
					try (PreparedStatement ps = con.prepareStatement("CREATE USER \"" + login.getKey().toUpperCase(Locale.ROOT).replace("\"", "\"\"") + "\" PASSWORD ? ADMIN")) {
						ps.setString(1, login.getValue());
						ps.execute();
					}
			try (Statement st = con.createStatement()) {
				st.execute("CREATE SCHEMA sys");
				// Only the columns the job reads are created; the real sys.databases and
				// sys.database_files views have many more, such as state_desc.
				st.execute("CREATE TABLE sys.databases(name VARCHAR(128), database_id INT)");
				st.execute("CREATE TABLE sys.database_files(file_id INT, type_desc VARCHAR(60), name VARCHAR(128), size INT, max_size INT)");
				st.execute("CREATE TABLE sys.dm_db_partition_stats(object_id INT, index_id INT, row_count BIGINT, reserved_page_count BIGINT)");
				// These functions return VARCHAR here, while SQL Server's SERVERPROPERTY and
				// DATABASEPROPERTYEX return sql_variant.
				st.execute("CREATE ALIAS SERVERPROPERTY FOR 'stub.azure.SqlAzureStandIn.serverProperty'");
				st.execute("CREATE ALIAS DATABASEPROPERTYEX FOR 'stub.azure.SqlAzureStandIn.databasePropertyEx'");
			}
			try (PreparedStatement ps = con.prepareStatement("INSERT INTO sys.databases VALUES (?, ?)")) {
				for (int j = 0; j < databases.size(); j++) {
					String other = databases.get(j).getAsJsonObject().get("name").getAsString();
					if (name.equals("master") || other.equals("master") || other.equals(name)) {
						ps.setString(1, other);
						// database_id follows file order, so with databases [a, master] master
						// gets 2, whereas on SQL Server master is always 1.
						ps.setInt(2, j + 1);
						ps.executeUpdate();
					}
				}
			}
			fill(con, "INSERT INTO sys.database_files VALUES (?, ?, ?, ?, ?)", db.getAsJsonArray("files"), "file_id", "type_desc", "name", "size", "max_size");
			fill(con, "INSERT INTO sys.dm_db_partition_stats VALUES (?, ?, ?, ?)", db.getAsJsonArray("partitions"), "object_id", "index_id", "row_count", "reserved_page_count");
		}
		server = org.h2.tools.Server.createTcpServer("-tcpPort", String.valueOf(port)).start();
	}

	static void fill(Connection con, String insert, JsonArray rows, String... columns) throws Exception {
		if (rows == null)
			return;
		try (PreparedStatement ps = con.prepareStatement(insert)) {
			for (JsonElement row : rows) {
				JsonObject o = row.getAsJsonObject();
				for (int c = 0; c < columns.length; c++)
					ps.setObject(c + 1, o.has(columns[c]) ? o.get(columns[c]).getAsString() : null);
				ps.executeUpdate();
			}
		}
	}

	public int getPort() {
		return server.getPort();
	}

	public void stop() {
		server.stop();
		for (Connection con : holders) {
			try (Statement st = con.createStatement()) {
				st.execute("SHUTDOWN");
			} catch (Exception e) {
			}
		}
		serverProperties.clear();
		databaseProperties.clear();
	}

	/** SERVERPROPERTY(name): the data file's serverProperties value, or NULL. */
	public static String serverProperty(String name) {
		return name == null ? null : serverProperties.get(name.toLowerCase(Locale.ROOT));
	}

	/** DATABASEPROPERTYEX(database, name): the property of that database, or NULL. */
	public static String databasePropertyEx(String database, String name) {
		Map<String, String> props = database == null ? null : databaseProperties.get(database.toLowerCase(Locale.ROOT));
		return props == null || name == null ? null : props.get(name.toLowerCase(Locale.ROOT));
	}

	public static void main(String[] args) throws Exception {
		SqlAzureStandIn standIn = new SqlAzureStandIn(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 1433);
		System.out.println("SQL Azure stand-in on 127.0.0.1:" + standIn.getPort());
	}
}
