package stub.azure;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stands in for the SQL Server JDBC driver (jdbc:sqlserver://host[:port];databaseName=db;...):
 * hands each connection on to SqlAzureStandIn's H2 server at host:port (1433 when none is given),
 * database db (master when none is named), with the user and password given. The other
 * properties of the URL (encrypt, trustServerCertificate, ...) are not read. Registered through
 * META-INF/services/java.sql.Driver (src/test/resources), so DriverManager finds it wherever
 * target/test-classes is on the class path, and asks it before the real driver (mssql-jdbc)
 * where target/test-classes comes first.
 */
public class SqlServerDriver implements Driver {
	static final String PREFIX = "jdbc:sqlserver://";

	static {
		try {
			DriverManager.registerDriver(new SqlServerDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.regionMatches(true, 0, PREFIX, 0, PREFIX.length());
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		String[] parts = url.substring(PREFIX.length()).split(";");
		String server = parts[0].indexOf(':') > -1 ? parts[0] : parts[0] + ":1433";
		String db = info.getProperty("databaseName", "master");
		// Only databaseName is read from the URL; user= and password= written there are ignored,
		// though the Microsoft driver accepts them.
		for (int i = 1; i < parts.length; i++) {
			int eq = parts[i].indexOf('=');
			if (eq > 0 && parts[i].substring(0, eq).trim().equalsIgnoreCase("databaseName"))
				db = parts[i].substring(eq + 1).trim();
		}
		Properties login = new Properties();
		login.setProperty("user", info.getProperty("user", ""));
		login.setProperty("password", info.getProperty("password", ""));
		return org.h2.Driver.load().connect("jdbc:h2:tcp://" + server + "/mem:" + db + ";MODE=MSSQLServer", login);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
