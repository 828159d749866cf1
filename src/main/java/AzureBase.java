import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Base of the SQL Azure tests: connects with JDBC to a SQL Azure server (-host, -port) as -user
 * with -password, to each database named in -database (a comma-separated list; "all" for every
 * database the server lists).
 */
public class AzureBase extends GenericTest {
	public String user = null;
	public String password = null;
	public String database = null;
	public String instance = null;
	public boolean isMultipleDB = false;
	public boolean isDebug = false;

	public AzureBase(String[] args) {
		super(args);
		user = getValueForParam("user");
		password = getValueForParam("password");
		database = getValueForParam("database");
		instance = database;
		// A null value, "all" or a comma-separated list counts as multiple; a single name does
		// not.
		isMultipleDB = database == null || database.trim().equalsIgnoreCase("all") || database.indexOf(',') > -1;
		isDebug = "true".equalsIgnoreCase(getValueForParam("isDebug"));
	}

	/** The databases to measure: those named, or every database the server lists for "all". */
	public ArrayList getDBList(boolean multiple) {
		ArrayList list = new ArrayList();
		// Named databases are split on commas, trimmed, and empty names dropped: "db1, ,db2" gives
		// [db1, db2]. A null value or "all" lists the server's databases through master.
		if (database != null && !database.trim().equalsIgnoreCase("all")) {
			String[] names = database.split(",");
			for (int i = 0; i < names.length; i++)
				if (names[i].trim().length() > 0)
					list.add(names[i].trim());
			return list;
		}
		Connection con = getSqlAzureConnection("master");
		Statement stmt = null;
		ResultSet rs = null;
		try {
			// With no connection, the list is returned empty; getSqlAzureConnection has already
			// logged the failure.
			if (con == null)
				return list;
			stmt = con.createStatement();
			rs = stmt.executeQuery("select name from sys.databases");
			while (rs.next())
				list.add(rs.getString(1));
		} catch (Exception e) {
			logToErrorFile("ERROR", entity, "Failed to list the databases of " + targetHost + ":" + portNo + ": " + e);
		} finally {
			// The finally block closes these even when the try block returns early.
			closeRs(rs);
			closeStmt(stmt);
			closeConn(con);
		}
		return list;
	}

	/** The server's major version (e.g. 12.0), as the first element; empty when not known. */
	public ArrayList getSqlAzureVersion(String db, String key) {
		ArrayList result = new ArrayList();
		Connection con = getSqlAzureConnection(db);
		Statement stmt = null;
		ResultSet rs = null;
		try {
			if (con == null)
				return result;
			stmt = con.createStatement();
			rs = stmt.executeQuery("select cast(SERVERPROPERTY('ProductVersion') as varchar(128))");
			if (rs.next()) {
				String version = rs.getString(1);
				if (version != null && version.trim().length() > 0) {
					// Only the first two parts are kept: "12.0.2000.8" gives 12.0 and "15" gives
					// 15.0. A non-numeric first part throws, is logged, and leaves the result
					// empty.
					String[] parts = version.trim().split("\\.");
					result.add(Double.valueOf(parts[0] + (parts.length > 1 ? "." + parts[1] : "")));
				}
			}
		} catch (Exception e) {
			logToErrorFile("ERROR", entity, "Failed to get the SQL Azure version for " + key + ": " + e);
		} finally {
			closeRs(rs);
			closeStmt(stmt);
			closeConn(con);
		}
		return result;
	}

	/** A connection to one database of the server, or null when none can be made. */
	public Connection getSqlAzureConnection(String db) {
		try {
			// The connection is encrypted and the server certificate is checked. db is put into
			// the URL as given.
			String url = "jdbc:sqlserver://" + targetHost + ":" + portNo + ";databaseName=" + db + ";encrypt=true;trustServerCertificate=false";
			return DriverManager.getConnection(url, user, password);
		} catch (Exception e) {
			logToErrorFile("ERROR", entity, "Failed to connect to " + db + " on " + targetHost + ":" + portNo + ": " + e);
			return null;
		}
	}

	public void printOut(String message) {
		if (isDebug)
			System.out.println("[" + entity + "]" + message);
	}

	/**
	 * Close errors are ignored, so one failed close does not stop the others in a finally block.
	 */
	public void closeRs(ResultSet rs) {
		try {
			if (rs != null)
				rs.close();
		} catch (Exception e) {
		}
	}

	public void closeStmt(Statement stmt) {
		try {
			if (stmt != null)
				stmt.close();
		} catch (Exception e) {
		}
	}

	public void closeConn(Connection con) {
		try {
			if (con != null)
				con.close();
		} catch (Exception e) {
		}
	}
}
