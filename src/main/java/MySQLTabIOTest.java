/*
 * Collects per-table I/O timing from a MySQL server's
 * performance_schema.table_io_waits_summary_by_table view and reports one 22-value row per
 * schema;table key. The constructor turns test parameters into a JDBC URL and a connection
 * Properties object. computeMeasures opens a connection and runs seven collectors in a fixed
 * order: all waits, reads, writes, fetches, inserts, updates and deletes. Each collector keeps the
 * previous cycle's raw counters in its own prev*InfoHash field, derives interval deltas from them,
 * groups tables by schema, keeps the leading infoCount rows of each schema and fills its slots in
 * a shared row in finalMeasureHash. computeMeasures then rebuilds every row from the seven
 * per-category hashes and passes it to addNewMeasure. Deltas need two samples, so the first call
 * reports only -5 placeholders.
 */
import com.eg.EgInstallInfo;
import com.eg.EgCrypt;
import com.egurkha.util.EgSorter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Relies on fields and helpers not declared here: targetHost, portNo, entity, reportingName,
 * measureCount, firstTime, getValueForParam, addNewMeasure and logToErrorFile. Deltas come from
 * state kept between calls, so the same instance must be reused from one computeMeasures call to
 * the next.
 */
public class MySQLTabIOTest extends GenericTest {
	/**
	 * Connection parameters read in the constructor. When a value is null or equals NULL or none,
	 * ignoring case, it is replaced with an empty string before it is used.
	 */
	private String dbName = "";
	private String userName = "";
	private String password = "";
	private String debugFlag = "";
	private String mysqlURL = "";
	/**
	 * Raw allow_public_key text. isAllowPublicKey becomes true only for true, y or yes, after
	 * trimming and ignoring case.
	 */
	private String allowPublicKey = null;
	private boolean isAllowPublicKey = false;
	private boolean debug = false;
	/**
	 * Holds the user, the decrypted password and, when SSL with CA verification is on, the
	 * keystore properties. The same object is passed to DriverManager on every cycle.
	 */
	private Properties props = null;
	private ArrayList measureList = null;
	/**
	 * Static, so a single separator is shared by every instance in the JVM. The empty string means
	 * "not loaded yet". The constructor fills it once while holding the sync0 lock.
	 */
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");
	/**
	 * SSL settings. Only when isSSL and isVerifyCA are both true does the constructor point the
	 * trust store and client keystore at files under the install directory.
	 */
	private boolean isSSL = false;
	private String trustCertificate = "";
	private String trustCertificatePassword = "";
	private String verifyCA = "";
	private boolean isVerifyCA = false;
	private String keyCertificate = "";
	private String keyCertificatePassword = "";
	private ArrayList prevWaitList = new ArrayList();
	private ArrayList prevReadsList = new ArrayList();
	private ArrayList prevWriteList = new ArrayList();
	/**
	 * Successive divisors are 1e3, 1e6, 1e9 and 1e12. performance_schema timers count picoseconds,
	 * so dividing by picoSecondsToSeconds stores every time in seconds. For example,
	 * 2,500,000,000,000 ps becomes 2.5.
	 */
	private double picoSecondsToNanoSeconds = 1000;
	private double picoSecondsToMicroSeconds = picoSecondsToNanoSeconds * 1000;
	private double picoSecondsToMilliSeconds = picoSecondsToMicroSeconds * 1000;
	private double picoSecondsToSeconds = picoSecondsToMilliSeconds * 1000;
	/**
	 * Sets how many rows per schema, counted by position in the sorted list, reach
	 * finalMeasureHash. It is a double so it can be compared directly with the loop index. The
	 * default is 5.
	 */
	private double infoCount = 5.0;
	/**
	 * Last raw sample per category, keyed by schema;table. Each collector replaces its own sample
	 * after every run. freeTest does not clear these maps, so deltas carry across cycles.
	 */
	private Hashtable prevWaitInfoHash = new Hashtable();
	private Hashtable prevReadsInfoHash = new Hashtable();
	private Hashtable prevWriteInfoHash = new Hashtable();
	private Hashtable prevFetchInfoHash = new Hashtable();
	private Hashtable prevInsertInfoHash = new Hashtable();
	private Hashtable prevUpdateInfoHash = new Hashtable();
	private Hashtable prevDeleteInfoHash = new Hashtable();
	/**
	 * Per-category rows for the current cycle, keyed by schema;table. Each holds every table that
	 * had a usable delta, not only the top infoCount. computeMeasures rebuilds them on every call.
	 */
	private Hashtable waitMethodHash = new Hashtable();
	private Hashtable readMethodHash = new Hashtable();
	private Hashtable writeMethodHash = new Hashtable();
	private Hashtable fetchMethodHash = new Hashtable();
	private Hashtable insertMethodHash = new Hashtable();
	private Hashtable updateMethodHash = new Hashtable();
	private Hashtable deleteMethodHash = new Hashtable();
	/**
	 * Maps a reported schema;table key to its schema. computeMeasures never clears it; only
	 * freeTest does, so between freeTest calls it keeps entries from earlier cycles.
	 */
	private Hashtable keyHash = new Hashtable();
	/**
	 * Rows to report this cycle. The collectors mutate these rows in place, and the wait
	 * collector's row objects are also the values stored in waitMethodHash.
	 */
	private Hashtable finalMeasureHash = new Hashtable();

	@Override
	public void freeTest() {
		waitMethodHash = new Hashtable();
		readMethodHash = new Hashtable();
		writeMethodHash = new Hashtable();
		fetchMethodHash = new Hashtable();
		insertMethodHash = new Hashtable();
		updateMethodHash = new Hashtable();
		deleteMethodHash = new Hashtable();
		keyHash = new Hashtable();
		finalMeasureHash = new Hashtable();
	}

	/**
	 * Reads every setting once. The URL and Properties built here are reused on each
	 * computeMeasures call, so a changed parameter takes effect only with a new instance.
	 */
	public MySQLTabIOTest(String[] args) {
		super(args);
		this.setMeasureCount(measureCount);
		
		props = new Properties();

		this.dbName = getValueForParam("db");
		this.userName = getValueForParam("userName");
		this.password = getValueForParam("password");
		this.verifyCA = getValueForParam("verify_ca");
		this.trustCertificatePassword = getValueForParam("truststore_password");
		this.keyCertificatePassword = getValueForParam("keystore_password");
		allowPublicKey = getValueForParam("allow_public_key");
		// Optional limit on reported tables per schema.
		String infoC = getValueForParam("top_table_io_count");

		// A null value or none keeps the default of 5.0. Text such as 10 gives 10.0. Text that is
		// not an integer, such as ten, prints a stack trace and falls back to 5.
		if (infoC != null && !infoC.equalsIgnoreCase("none")) {
			try {
				infoCount = Integer.parseInt(infoC);
			} catch(NumberFormatException e) {
				infoCount = 5;
				e.printStackTrace();
			}
		}

		// The same true, y or yes test is used for ssl and verify_ca below. Any other value,
		// including null, leaves the flag false.
		if (allowPublicKey != null && (allowPublicKey.trim().equalsIgnoreCase("true") ||
				allowPublicKey.trim().equalsIgnoreCase("y") ||
				allowPublicKey.trim().equalsIgnoreCase("yes"))) {
			isAllowPublicKey = true;
		} else {
			isAllowPublicKey = false;
		}

		// When a value is missing or is the literal NULL or none, an empty string is used instead.
		// An empty dbName produces a URL ending in a slash with no database.
		if (dbName == null || dbName.equalsIgnoreCase("NULL") || dbName.equalsIgnoreCase("none"))
			dbName = "";
		if (userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none"))
			userName = "";
		// The none and NULL checks run on the decrypted text, while password keeps its encrypted
		// form until it is decrypted again for props.
		if (password == null || EgCrypt.decrypt(password).equalsIgnoreCase("NULL") || EgCrypt.decrypt(password).equalsIgnoreCase("none"))
			password = "";

		String ssl = getValueForParam("ssl");

		if (ssl != null && (ssl.trim().equalsIgnoreCase("true") ||
				ssl.trim().equalsIgnoreCase("y") ||
				ssl.trim().equalsIgnoreCase("yes"))) {
			isSSL = true;
		}

		if (verifyCA != null && (verifyCA.trim().equalsIgnoreCase("true") ||
				verifyCA.trim().equalsIgnoreCase("y") ||
				verifyCA.trim().equalsIgnoreCase("yes"))) {
			isVerifyCA = true;
		}

		if (isSSL) {
			if (isVerifyCA) {
				mysqlURL = "jdbc:mysql://" + targetHost + ":" + portNo + "/" + dbName + "?verifyServerCertificate=true&useSSL=true&requireSSL=true&serverTimezone=UTC";
			} else {
				mysqlURL = "jdbc:mysql://" + targetHost + ":" + portNo + "/" + dbName + "?verifyServerCertificate=false&useSSL=true&requireSSL=true&serverTimezone=UTC";
			}
		} else {
			mysqlURL = "jdbc:mysql://" + targetHost + ":" + portNo + "/" + dbName + "?useSSL=false&serverTimezone=UTC";
		}

		// An ampersand can be appended here because every URL form built above already contains a
		// question mark.
		if (isAllowPublicKey)
			mysqlURL = mysqlURL + "&allowPublicKeyRetrieval=true";
		else
			mysqlURL = mysqlURL + "&allowPublicKeyRetrieval=false";

		// debug becomes true only when debugFlag equals true or yes, ignoring case.
		if (debugFlag == null)
			debug = false;
		else if (debugFlag != null && (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes")))
			debug = true;
		else
			debug = false;
		
		// The password is decrypted through EgCrypt before it is stored, so props holds the plain
		// value that the driver sends.
		props.setProperty("user", userName);
		props.setProperty("password", EgCrypt.decrypt(password));

		if (isSSL) {
			if (isVerifyCA) {
				// Chooses the path separator by OS name: Windows uses backslashes, and names
				// containing nix, nux or aix use slashes. On any other OS both paths stay empty,
				// so the trust store URL below becomes just file:.
				String OS = (System.getProperty("os.name")).toLowerCase();

				if (OS.indexOf("win") > -1) {
					trustCertificate = EgInstallInfo.getInstallDir() + "\\jre\\lib\\security\\cacerts";
					keyCertificate = EgInstallInfo.getInstallDir() + "\\jre\\lib\\security\\keystore";
				} else if ((OS.indexOf("nix") > -1) || (OS.indexOf("nux") > -1) || (OS.indexOf("aix") > -1)) {
					trustCertificate = EgInstallInfo.getInstallDir() + "/jre/lib/security/cacerts";
					keyCertificate = EgInstallInfo.getInstallDir() + "/jre/lib/security/keystore";
				}

				// A none or NULL trust store or password is logged as an error but does not stop
				// setup; an empty value is passed on instead.
				if (trustCertificate == null || trustCertificate.equalsIgnoreCase("none") || trustCertificate.equalsIgnoreCase("NULL")) {
					trustCertificate = "";
					logToErrorFile("Error : ", entity + "trustCertificate key file is null or empty.", "targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
				}

				if (trustCertificatePassword == null || trustCertificatePassword.equalsIgnoreCase("none") || trustCertificatePassword.equalsIgnoreCase("NULL")) {
					trustCertificatePassword = "";
					logToErrorFile("Error : ", entity + "trustCertificatePassword is null or empty.", "targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
				}

				if (keyCertificate == null || keyCertificate.equalsIgnoreCase("none") || keyCertificate.equalsIgnoreCase("NULL")) {
					keyCertificate = "";
				}

				if (keyCertificatePassword == null || keyCertificatePassword.equalsIgnoreCase("none") || keyCertificatePassword.equalsIgnoreCase("NULL")) {
					keyCertificatePassword = "";
				}

				props.setProperty("trustCertificateKeyStoreUrl", "file:" + trustCertificate);
				props.setProperty("trustCertificateKeyStorePassword", EgCrypt.decrypt(trustCertificatePassword));
				// The client keystore is configured only when its password has non-blank text.
				// Otherwise only the trust store is sent and the server certificate is still
				// verified.
				if (keyCertificatePassword != null && keyCertificatePassword.trim().length() > 0 &&
						keyCertificate != null) {
					props.setProperty("clientCertificateKeyStoreUrl", "file:" + keyCertificate);
					props.setProperty("clientCertificateKeyStorePassword", EgCrypt.decrypt(keyCertificatePassword));
				}
			}
		}
		
		System.out.println(entity + " measureCount :" + measureCount + " mysqlURL :" + mysqlURL + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);

		// Double-checked initialisation of the static separator. The outer check skips the lock
		// once it is loaded, and the inner check stops a second thread, which waited on sync0,
		// from loading it again.
		if (fieldSep.length() == 0) {
			synchronized (sync0) {
				if (fieldSep.length() == 0) {
					EgTesterInfo eti = new EgTesterInfo("agent");
					fieldSep = eti.getDDSeparator1();
				}
			}
		}

		needAgentlessDD = true;
	}

	/**
	 * Runs one collection cycle. It resets the per-cycle maps, connects, runs the seven collectors
	 * on one Statement, then emits rows. On the first call it emits only a placeholder row. The
	 * Statement and Connection are closed in finally on every path, including early returns.
	 */
	public void computeMeasures(Hashtable parameters) {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String jdbcDriver = "com.mysql.cj.jdbc.Driver";
		// Each of the seven queries keeps only rows whose count for its category is above zero and
		// orders them by that category's max timer, descending. All seven return the same column
		// order: type, schema, name, count, sum, min, avg, max. The collectors read these columns
		// by position.
		String tableWaitSQL = "select object_type,object_schema,object_name,count_star,sum_timer_wait,min_timer_wait,avg_timer_wait,max_timer_wait from performance_schema.table_io_waits_summary_by_table where count_star > 0 order by max_timer_wait desc";
		String tableReadSQL = "select object_type,object_schema,object_name,count_read,sum_timer_read,min_timer_read,avg_timer_read,max_timer_read from performance_schema.table_io_waits_summary_by_table where count_read > 0 order by max_timer_read desc";
		String tableWriteSQL = "select object_type,object_schema,object_name,count_write,sum_timer_write,min_timer_write,avg_timer_write,max_timer_write from performance_schema.table_io_waits_summary_by_table where count_write > 0 order by max_timer_write desc";
		String tableFetchSQL = "select object_type,object_schema,object_name,count_fetch,sum_timer_fetch,min_timer_fetch,avg_timer_fetch,max_timer_fetch from performance_schema.table_io_waits_summary_by_table where count_fetch > 0 order by max_timer_fetch desc";
		String tableUpdateSQL = "select object_type,object_schema,object_name,count_update,sum_timer_update,min_timer_update,avg_timer_update,max_timer_update from performance_schema.table_io_waits_summary_by_table where count_update > 0 order by max_timer_update desc";
		String tableInsertSQL = "select object_type,object_schema,object_name,count_insert,sum_timer_insert,min_timer_insert,avg_timer_insert,max_timer_insert from performance_schema.table_io_waits_summary_by_table where count_insert > 0 order by max_timer_insert desc";
		String tableDeleteSQL = "select object_type,object_schema,object_name,count_delete,sum_timer_delete,min_timer_delete,avg_timer_delete,max_timer_delete from performance_schema.table_io_waits_summary_by_table where count_delete > 0 order by max_timer_delete desc";
		
		// Each cycle must report only what this cycle's collectors found, so these maps start
		// empty. keyHash and the prev*InfoHash samples are not reset here.
		finalMeasureHash = new Hashtable();
		waitMethodHash = new Hashtable();
		readMethodHash = new Hashtable();
		writeMethodHash = new Hashtable();
		fetchMethodHash = new Hashtable();
		insertMethodHash = new Hashtable();
		updateMethodHash = new Hashtable();
		deleteMethodHash = new Hashtable();

		try {
			// If the driver class is missing, the outer catch prints the error and the finally
			// block closes nothing, because both handles are still null.
			Class.forName(jdbcDriver);
			try {	
				// A failed connection only prints its trace here. The null check below then logs
				// it and ends the cycle without emitting measures.
				conn = DriverManager.getConnection(mysqlURL, props);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (conn == null) {
				logToErrorFile(entity, "Connection is null for::", "targetHost :" + targetHost + " reportingName :" + reportingName +" Port :" + portNo);
				return;
			}

			try {
				// If the Statement cannot be created, the connection is closed and the cycle ends
				// without output.
				stmt = conn.createStatement();
			} catch (Exception e) {
				e.printStackTrace();
				closeConn(conn);
				return;
			}

			// The wait collector must run first. It stores its rows directly in finalMeasureHash,
			// while the later collectors merge their slots into an existing row or add a new one.
			// Running it later would replace rows that already hold read, write or other slots.
			// All seven share one Statement and run in sequence.
			getWaitMetrics(stmt, tableWaitSQL);
			getReadsMetrics(stmt, tableReadSQL);
			getWritesMetrics(stmt, tableWriteSQL);
			getfetchMetrics(stmt, tableFetchSQL);
			getInsertMetrics(stmt, tableInsertSQL);
			getUpdateMetrics(stmt, tableUpdateSQL);
			getDeleteMetrics(stmt, tableDeleteSQL);

			// The collectors above have already stored the first samples in the prev*InfoHash
			// maps, so the next call can compute deltas. This call emits a single row of
			// measureCount values of -5 and skips per-table output.
			if (firstTime) {
				firstTime = false;

				ArrayList dummyList = new ArrayList();

				for(int i = 0; i < measureCount; i++) {
					dummyList.add(new Double(-5));
				}

				addNewMeasure(dummyList);
				System.out.println(entity + " isFirstTime, dummyList :" + dummyList + " targetHost :" + targetHost + " PortNo:" + portNo);
				return;
			}

			System.out.println(entity + " finalMeasureHash :" + finalMeasureHash + " targetHost :" + targetHost + " portNo :" + portNo);

			// For each key that made a top list, the row is refreshed from the seven per-category
			// maps. A category with no entry for that key zeroes its slots, so a table that led in
			// reads but had no wait delta reports 0 for slots 0 to 3, not -5.
			Enumeration enu = finalMeasureHash.keys();
			ArrayList list = new ArrayList();

			while(enu.hasMoreElements()) {
				String key = (String)enu.nextElement();
				list = (ArrayList)finalMeasureHash.get(key);

				// Keys are schema;table strings, such as sales;orders. The collectors use the same
				// key in every map.
				ArrayList waitList = (ArrayList)waitMethodHash.get(key);
				ArrayList readList = (ArrayList)readMethodHash.get(key);
				ArrayList writeList = (ArrayList)writeMethodHash.get(key);
				ArrayList fetchList = (ArrayList)fetchMethodHash.get(key);
				ArrayList insertList = (ArrayList)insertMethodHash.get(key);
				ArrayList updateList = (ArrayList)updateMethodHash.get(key);
				ArrayList deleteList = (ArrayList)deleteMethodHash.get(key);

				// Slots 0 to 3 hold the wait delta count, the current minimum, the interval
				// average and the current maximum, in seconds.
				if (waitList == null || waitList.size() == 0) {
					System.out.println(entity + " templist1 :" + waitList + " targetHost :" + targetHost + " portNo :" + portNo);
					list.set(0, new Double(0));
					list.set(1, new Double(0));
					list.set(2, new Double(0));
					list.set(3, new Double(0));
				} else {
					// Each category list uses the full 22-slot layout, so values are copied from
					// the same positions. For a row built by the wait collector, list and waitList
					// are the same object.
					list.set(0, new Double(getDoubleVal((Double)waitList.get(0))));
					list.set(1, new Double(getDoubleVal((Double)waitList.get(1))));
					list.set(2, new Double(getDoubleVal((Double)waitList.get(2))));
					list.set(3, new Double(getDoubleVal((Double)waitList.get(3))));
				}	

				// Slots 4 to 6 hold the read minimum, interval average and maximum. No count is
				// kept for reads or for any later category.
				if (readList == null || readList.size() == 0) {
					System.out.println(entity + " templist2 :" + readList + " targetHost :" + targetHost + " portNo :" + portNo);
					list.set(4, new Double(0));
					list.set(5, new Double(0));
					list.set(6, new Double(0));
				} else {
					list.set(4, new Double(getDoubleVal((Double)readList.get(4))));
					list.set(5, new Double(getDoubleVal((Double)readList.get(5))));
					list.set(6, new Double(getDoubleVal((Double)readList.get(6))));
				}

				// Slots 7 to 9 hold the write minimum, average and maximum.
				if (writeList == null || writeList.size() == 0) {
					System.out.println(entity + " templist3 :" + writeList + " targetHost :" + targetHost + " portNo :" + portNo);
					list.set(7, new Double(0));
					list.set(8, new Double(0));
					list.set(9, new Double(0));
				} else {
					list.set(7, new Double(getDoubleVal((Double)writeList.get(7))));
					list.set(8, new Double(getDoubleVal((Double)writeList.get(8))));
					list.set(9, new Double(getDoubleVal((Double)writeList.get(9))));
				}

				// Slots 10 to 12 hold the fetch minimum, average and maximum.
				if (fetchList == null || fetchList.size() == 0) {
					list.set(10, new Double(0));
					list.set(11, new Double(0));
					list.set(12, new Double(0));
				} else {
					list.set(10, new Double(getDoubleVal((Double)fetchList.get(10))));
					list.set(11, new Double(getDoubleVal((Double)fetchList.get(11))));
					list.set(12, new Double(getDoubleVal((Double)fetchList.get(12))));
				}

				// Slots 13 to 15 hold the insert minimum, average and maximum.
				if (insertList == null || insertList.size() == 0) {
					list.set(13, new Double(0));
					list.set(14, new Double(0));
					list.set(15, new Double(0));
				} else {
					list.set(13, new Double(getDoubleVal((Double)insertList.get(13))));
					list.set(14, new Double(getDoubleVal((Double)insertList.get(14))));
					list.set(15, new Double(getDoubleVal((Double)insertList.get(15))));
				}

				// Slots 16 to 18 hold the update minimum, average and maximum.
				if (updateList == null || updateList.size() == 0) {
					list.set(16, new Double(0));
					list.set(17, new Double(0));
					list.set(18, new Double(0));
				} else {
					list.set(16, new Double(getDoubleVal((Double)updateList.get(16))));
					list.set(17, new Double(getDoubleVal((Double)updateList.get(17))));
					list.set(18, new Double(getDoubleVal((Double)updateList.get(18))));
				}

				// Slots 19 to 21 hold the delete minimum, average and maximum.
				if (deleteList == null || deleteList.size() == 0) {
					list.set(19, new Double(0));
					list.set(20, new Double(0));
					list.set(21, new Double(0));
				} else {
					list.set(19, new Double(getDoubleVal((Double)deleteList.get(19))));
					list.set(20, new Double(getDoubleVal((Double)deleteList.get(20))));
					list.set(21, new Double(getDoubleVal((Double)deleteList.get(21))));
				}

				System.out.println(entity + " key :" + key + " finalList :" + list);
				// Emits one row under the schema;table key.
				addNewMeasure(key, list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeST(stmt);
			closeConn(conn);
		}
	}

	/**
	 * Builds the wait rows. It reads the current cumulative counters, diffs them against
	 * prevWaitInfoHash, groups the results by schema and fills slots 0 to 3. Unlike the other
	 * collectors, it puts a fresh row into finalMeasureHash without merging.
	 */
	private void getWaitMetrics(Statement stmt, String tableWaitSQL) {
		try {
			ResultSet rs = null;
			String schemaName = "";
			String objectType = "";
			String objectName = "";
			double countStar = 0;
			double sumTimerWait = 0;
			double minTimerWait = 0;
			double avgTimerWait = 0;
			double maxTimerWait = 0;
			Hashtable metricsHash = new Hashtable();
			ArrayList metricsList = new ArrayList();
			System.out.println(entity + " query :" + tableWaitSQL + " targetHost :" + targetHost  + " portNo :" + portNo);

			// The Statement is shared, so this ResultSet must be closed, as it is below, before
			// the next collector runs its query.
			rs = stmt.executeQuery(tableWaitSQL);
			while (rs.next()) {
				objectType = rs.getString(1);
				schemaName = rs.getString(2);
				objectName = rs.getString(3);
				countStar = rs.getDouble(4);
				sumTimerWait = rs.getDouble(5);
				minTimerWait = rs.getDouble(6);
				avgTimerWait = rs.getDouble(7);
				maxTimerWait = rs.getDouble(8);
				// performance_schema reports picoseconds. After this division, every stored timer
				// and every average derived from it is in seconds.
				sumTimerWait = sumTimerWait / picoSecondsToSeconds;
				minTimerWait = minTimerWait / picoSecondsToSeconds;
				avgTimerWait = avgTimerWait / picoSecondsToSeconds;
				maxTimerWait = maxTimerWait / picoSecondsToSeconds;

				// Rows with a blank schema or object name are dropped. For the rest the key is
				// schema;name, so sales and orders give sales;orders.
				if (schemaName != null && schemaName.trim().length() != 0 &&
						objectName != null && objectName.trim().length() != 0) {
					String key = schemaName + ";" + objectName;
					ArrayList list = new ArrayList();
					// The stored layout is type, schema, name, count, min, avg, max, sum. Sum
					// moves from query column 5 to index 7, and the delta code below reads these
					// indexes.
					list.add(objectType);
					list.add(schemaName);
					list.add(objectName);
					list.add(new Double(countStar));
					list.add(new Double(minTimerWait));
					list.add(new Double(avgTimerWait));
					list.add(new Double(maxTimerWait));
					list.add(new Double(sumTimerWait));
					metricsHash.put(key, list);
				}
			}
			closeRS(rs);
			System.out.println(entity + " metricsHash :" + metricsHash + " targetHost :" + targetHost  + " portNo :" + portNo);
			System.out.println(entity + " prevWaitInfoHash :" + prevWaitInfoHash + " targetHost :" + targetHost  + " portNo :" + portNo);

			Hashtable dummyHash = new Hashtable();


			// Deltas are computed only when there is a previous sample and a current one. On the
			// first run after start, and after an empty query, no rows are produced.
			if (prevWaitInfoHash != null && prevWaitInfoHash.size() > 0 && metricsHash != null && metricsHash.size() > 0) {
				Enumeration enu = metricsHash.keys();
				ArrayList tempList = new ArrayList();
				while(enu.hasMoreElements()) {
					String key = (String)enu.nextElement();
					tempList = (ArrayList)metricsHash.get(key);

					if (tempList == null || tempList.size() == 0)
						continue;

					// A table that was absent from the previous sample has no baseline and is
					// skipped this cycle.
					ArrayList prevList = (ArrayList)prevWaitInfoHash.get(key);

					if (prevList == null || prevList.size() == 0)
						continue;

					double diffCountStar = 0.0;
					double diffMinTimerWait = 0.0;
					double diffAvgTimerWait = 0.0;
					double diffMaxTimerWait = 0.0;
					double diffSumTimerWait = 0.0;
					schemaName = (String)tempList.get(1);
					// getDiff returns -5 when the counter went down, for example after the server
					// reset its statistics. That value fails the greater-than-zero test below, so
					// the row gets zeros.
					diffCountStar = getDiff(getDoubleVal((Double)tempList.get(3)), getDoubleVal((Double)prevList.get(3)));
					diffMinTimerWait = getDiff(getDoubleVal((Double)tempList.get(4)), getDoubleVal((Double)prevList.get(4)));
					diffAvgTimerWait = getDiff(getDoubleVal((Double)tempList.get(5)), getDoubleVal((Double)prevList.get(5)));
					diffMaxTimerWait = getDiff(getDoubleVal((Double)tempList.get(6)), getDoubleVal((Double)prevList.get(6)));
					diffSumTimerWait = getDiff(getDoubleVal((Double)tempList.get(7)), getDoubleVal((Double)prevList.get(7)));
					ArrayList list = new ArrayList();
					list.add(new Double(diffCountStar));
					// The average covers only the interval. If the count went from 100 to 150 and
					// the sum from 2.0 to 3.0 seconds, the average is 1.0 / 50 = 0.02. Min and max
					// are the server's current cumulative values, not deltas.
					if (diffCountStar > 0) {
						list.add(new Double(getDoubleVal((Double)tempList.get(4))));
						list.add(new Double(diffSumTimerWait/diffCountStar));
						list.add(new Double(getDoubleVal((Double)tempList.get(6))));
						list.add(key);
					} else {
						list.add(new Double(0));
						list.add(new Double(0));
						list.add(new Double(0));
						list.add(key);
					}

					// Rows are grouped by schema, so the infoCount limit below applies to each
					// schema separately.
					if (dummyHash.get(schemaName) == null) {
						ArrayList schemaList = new ArrayList();
						schemaList.add(list);
						dummyHash.put(schemaName, schemaList);
					} else {
						ArrayList schemaList = (ArrayList)dummyHash.get(schemaName);
						schemaList.add(list);
						dummyHash.put(schemaName, schemaList);
					}
				}
			}
			
			// The current sample becomes the baseline even when it is empty. If an exception
			// happens before this line, the old baseline stays.
			prevWaitInfoHash = metricsHash;

			Enumeration enu = dummyHash.keys();

			while(enu.hasMoreElements()) {
				schemaName = (String)enu.nextElement();
				metricsList = (ArrayList)dummyHash.get(schemaName);

				System.out.println(entity + " metricsList :" + metricsList);
				
				if (metricsList != null && metricsList.size() > 0) {
					// The schema's rows go through EgSorter, with 4 as the element index and the
					// given type and direction. The order it returns decides which rows fall
					// within infoCount.
					EgSorter sort = new EgSorter(metricsList, 5);
					ArrayList metList = (ArrayList)sort.sort(4, "Double", "desc");

					for(int i = 0; i < metList.size(); i++) {
						ArrayList myList = (ArrayList)metList.get(i);

						if (myList == null || myList.size() <= 0)
							continue;

						// each table gets its own row
						ArrayList tempList = defaultList();

						// Row elements 0 to 3 hold the delta count, min, interval average and max.
						// They fill slots 0 to 3, and every other slot keeps -5 from defaultList.
						tempList.set(0, new Double(getDoubleVal((Double)myList.get(0))));
						tempList.set(1, new Double(getDoubleVal((Double)myList.get(1))));
						tempList.set(2, new Double(getDoubleVal((Double)myList.get(2))));
						tempList.set(3, new Double(getDoubleVal((Double)myList.get(3))));

						// Element 4 is the schema;table key, so objectName holds the composite key
						// here, not the bare table name.
						objectName = (String)myList.get(4);

						// For example, with infoCount 5 and a schema with eight tables, only
						// positions 0 to 4 of the sorted list are reported.
						if (i < infoCount) {
							finalMeasureHash.put(objectName, tempList);
							keyHash.put(objectName, schemaName);
						}
						
						// Every row is recorded, including those beyond infoCount. This lets
						// computeMeasures fill wait slots for a table that reached
						// finalMeasureHash through another category.
						waitMethodHash.put(objectName, tempList);
					}
				}
			}
		} catch (Exception e) {
			// A failure leaves waitMethodHash partly filled, and computeMeasures then reports
			// zeros for the wait slots of any reported table without an entry.
			e.printStackTrace();
		}
	}

	/**
	 * Read counterpart of the wait collector. It runs the same parse, delta and grouping steps
	 * over count_read and the read timers. It writes only slots 4 to 6 and merges into rows the
	 * wait collector already created.
	 */
	private void getReadsMetrics(Statement stmt, String tableReadSQL) {
		try {
			ResultSet rs = null;
			String schemaName = "";
			String objectType = "";
			String objectName = "";
			double countRead = 0;
			double sumTimerRead = 0;
			double minTimerRead = 0;
			double avgTimerRead = 0;
			double maxTimerRead = 0;
			Hashtable metricsHash = new Hashtable();
			ArrayList metricsList = new ArrayList();
			System.out.println(entity + " query :" + tableReadSQL + " targetHost :" + targetHost  + " portNo :" + portNo);
			
			rs = stmt.executeQuery(tableReadSQL);
			while (rs.next()) {
				objectType = rs.getString(1);
				schemaName = rs.getString(2);
				objectName = rs.getString(3);
				countRead = rs.getDouble(4);
				sumTimerRead = rs.getDouble(5);
				minTimerRead = rs.getDouble(6);
				avgTimerRead = rs.getDouble(7);
				maxTimerRead = rs.getDouble(8);
				// Picoseconds to seconds, as for waits.
				sumTimerRead = sumTimerRead / picoSecondsToSeconds;
				minTimerRead = minTimerRead / picoSecondsToSeconds;
				avgTimerRead = avgTimerRead / picoSecondsToSeconds;
				maxTimerRead = maxTimerRead / picoSecondsToSeconds;

				if (schemaName != null && schemaName.trim().length() != 0 &&
						objectName != null && objectName.trim().length() != 0) {
					// It uses the same schema;table key as the other collectors, so the read slots
					// land on the same row as that table's wait slots.
					String key = schemaName + ";" + objectName;
					ArrayList list = new ArrayList();
					list.add(objectType);
					list.add(schemaName);
					list.add(objectName);
					list.add(new Double(countRead));
					list.add(new Double(minTimerRead));
					list.add(new Double(avgTimerRead));
					list.add(new Double(maxTimerRead));
					list.add(new Double(sumTimerRead));
					metricsHash.put(key, list);
				}
			}

			closeRS(rs);
			System.out.println(entity + " metricsHash :" + metricsHash + " targetHost :" + targetHost  + " portNo :" + portNo);
			System.out.println(entity + " prevReadsInfoHash :" + prevReadsInfoHash + " targetHost :" + targetHost  + " portNo :" + portNo);

			Hashtable dummyHash = new Hashtable();

			// Deltas are taken against prevReadsInfoHash, which only this collector updates.
			if (prevReadsInfoHash != null && prevReadsInfoHash.size() > 0 &&
					metricsHash != null && metricsHash.size() > 0) {
				Enumeration enu = metricsHash.keys();
				ArrayList tempList = new ArrayList();
				while(enu.hasMoreElements()) {
					String key = (String)enu.nextElement();
					tempList = (ArrayList)metricsHash.get(key);

					if (tempList == null || tempList.size() == 0)
						continue;

					ArrayList prevList = (ArrayList)prevReadsInfoHash.get(key);

					if (prevList == null || prevList.size() == 0)
						continue;

					double diffCountRead = 0.0;
					double diffMinTimerRead = 0.0;
					double diffAvgTimerRead = 0.0;
					double diffMaxTimerRead = 0.0;
					double diffSumTimerRead = 0.0;
					schemaName = (String)tempList.get(1);
					// Each read difference goes through getDiff, so a counter that dropped gives
					// -5, and only the count and the sum difference are used further on.
					diffCountRead = getDiff(getDoubleVal((Double)tempList.get(3)), getDoubleVal((Double)prevList.get(3)));
					diffMinTimerRead = getDiff(getDoubleVal((Double)tempList.get(4)), getDoubleVal((Double)prevList.get(4)));
					diffAvgTimerRead = getDiff(getDoubleVal((Double)tempList.get(5)), getDoubleVal((Double)prevList.get(5)));
					diffMaxTimerRead = getDiff(getDoubleVal((Double)tempList.get(6)), getDoubleVal((Double)prevList.get(6)));
					diffSumTimerRead = getDiff(getDoubleVal((Double)tempList.get(7)), getDoubleVal((Double)prevList.get(7)));
					ArrayList list = new ArrayList();
					list.add(new Double(diffCountRead));
					// With 40 reads taking 0.8 seconds of extra sum, the interval average is 0.02.
					if (diffCountRead > 0) {
						list.add(new Double(getDoubleVal((Double)tempList.get(4))));
						list.add(new Double(diffSumTimerRead/diffCountRead));
						list.add(new Double(getDoubleVal((Double)tempList.get(6))));
						list.add(key);
					} else {
						list.add(new Double(0));
						list.add(new Double(0));
						list.add(new Double(0));
						list.add(key);
					}

					if (dummyHash.get(schemaName) == null) {
						ArrayList schemaList = new ArrayList();
						schemaList.add(list);
						dummyHash.put(schemaName, schemaList);
					} else {
						ArrayList schemaList = (ArrayList)dummyHash.get(schemaName);
						schemaList.add(list);
						dummyHash.put(schemaName, schemaList);
					}
				}
			}

			// The read baseline is replaced with this cycle's sample, whatever the delta outcome.
			prevReadsInfoHash = metricsHash;

			Enumeration enu = dummyHash.keys();

			while(enu.hasMoreElements()) {
				schemaName = (String)enu.nextElement();
				metricsList = (ArrayList)dummyHash.get(schemaName);
				
				// dummyHash values are never null here, because each schema entry is created
				// together with its first row.
				EgSorter sort = new EgSorter(metricsList, 5);
				ArrayList metList = (ArrayList)sort.sort(4, "Double", "desc");

				for(int i = 0; i < metList.size(); i++) {
					ArrayList myList = (ArrayList)metList.get(i);

					if (myList == null || myList.size() <= 0)
						continue;

					ArrayList tempList = defaultList();

					// Only the read slots are set. The other 19 slots stay -5 in this list, and
					// computeMeasures overwrites them from the other categories.
					tempList.set(4, new Double(getDoubleVal((Double)myList.get(1))));
					tempList.set(5, new Double(getDoubleVal((Double)myList.get(2))));
					tempList.set(6, new Double(getDoubleVal((Double)myList.get(3))));


					objectName = (String)myList.get(4);

					if (i < infoCount) {
						// If the wait collector already made this row, only slots 4 to 6 are
						// overwritten. Otherwise the new list becomes the row, and its wait slots
						// turn to 0 in computeMeasures when no wait entry exists.
						ArrayList prevRowList = (ArrayList)finalMeasureHash.get(objectName);

						if (prevRowList == null) {
							finalMeasureHash.put(objectName, tempList);
						} else {
							prevRowList.set(4, new Double(getDoubleVal((Double)myList.get(1))));
							prevRowList.set(5, new Double(getDoubleVal((Double)myList.get(2))));
							prevRowList.set(6, new Double(getDoubleVal((Double)myList.get(3))));
							finalMeasureHash.put(objectName, prevRowList);
						}
						
						// Records the schema of a key that reached the top list through reads.
						keyHash.put(objectName, schemaName);
					}
					
					// All read rows are kept for the copy step in computeMeasures, including those
					// outside infoCount.
					readMethodHash.put(objectName, tempList);
				}
			}
		} catch (Exception e) {
			// On failure, readMethodHash may be incomplete. computeMeasures then gives the read
			// slots of affected rows 0.
			e.printStackTrace();
		}
	}

	/**
	 * Write counterpart. It diffs count_write and the write timers against prevWriteInfoHash and
	 * fills slots 7 to 9, in a new row or merged into an existing one.
	 */
	private void getWritesMetrics(Statement stmt, String tableWriteSQL) {
		try {
			ResultSet rs = null;
			String schemaName = "";
			String objectType = "";
			String objectName = "";
			double countWrite = 0;
			double sumTimerWrite = 0;
			double minTimerWrite = 0;
			double avgTimerWrite = 0;
			double maxTimerWrite = 0;
			Hashtable metricsHash = new Hashtable();
			ArrayList metricsList = new ArrayList();
			System.out.println(entity + " query :" + tableWriteSQL + " targetHost :" + targetHost  + " portNo :" + portNo);
			rs = stmt.executeQuery(tableWriteSQL);
			while (rs.next()) {
				objectType = rs.getString(1);
				schemaName = rs.getString(2);
				objectName = rs.getString(3);
				countWrite = rs.getDouble(4);
				sumTimerWrite = rs.getDouble(5);
				minTimerWrite = rs.getDouble(6);
				avgTimerWrite = rs.getDouble(7);
				maxTimerWrite = rs.getDouble(8);
				// Write timers are also converted to seconds before they are stored or diffed.
				sumTimerWrite = sumTimerWrite / picoSecondsToSeconds;
				minTimerWrite = minTimerWrite / picoSecondsToSeconds;
				avgTimerWrite = avgTimerWrite / picoSecondsToSeconds;
				maxTimerWrite = maxTimerWrite / picoSecondsToSeconds;

				if (schemaName != null && schemaName.trim().length() != 0 &&
						objectName != null && objectName.trim().length() != 0) {
					String key = schemaName + ";" + objectName;
					ArrayList list = new ArrayList();
					list.add(objectType);
					list.add(schemaName);
					list.add(objectName);
					list.add(new Double(countWrite));
					list.add(new Double(minTimerWrite));
					list.add(new Double(avgTimerWrite));
					list.add(new Double(maxTimerWrite));
					list.add(new Double(sumTimerWrite));
					metricsHash.put(key, list);
				}
			}

			closeRS(rs);
			System.out.println(entity + " metricsHash :" + metricsHash + " targetHost :" + targetHost  + " portNo :" + portNo);
			System.out.println(entity + " prevWriteInfoHash :" + prevWriteInfoHash + " targetHost :" + targetHost  + " portNo :" + portNo);

			Hashtable dummyHash = new Hashtable();

			// No write rows are produced until a previous write sample exists.
			if (prevWriteInfoHash != null && prevWriteInfoHash.size() > 0 &&
					metricsHash != null && metricsHash.size() > 0) {
				Enumeration enu = metricsHash.keys();
				ArrayList tempList = new ArrayList();
				while(enu.hasMoreElements()) {
					String key = (String)enu.nextElement();
					tempList = (ArrayList)metricsHash.get(key);

					if (tempList == null || tempList.size() == 0)
						continue;

					ArrayList prevList = (ArrayList)prevWriteInfoHash.get(key);

					if (prevList == null || prevList.size() == 0)
						continue;

					double diffCountWrite = 0.0;
					double diffMinTimerWrite = 0.0;
					double diffAvgTimerWrite = 0.0;
					double diffMaxTimerWrite = 0.0;
					double diffSumTimerWrite = 0.0;
					schemaName = (String)tempList.get(1);
					diffCountWrite = getDiff(getDoubleVal((Double)tempList.get(3)), getDoubleVal((Double)prevList.get(3)));
					diffMinTimerWrite = getDiff(getDoubleVal((Double)tempList.get(4)), getDoubleVal((Double)prevList.get(4)));
					diffAvgTimerWrite = getDiff(getDoubleVal((Double)tempList.get(5)), getDoubleVal((Double)prevList.get(5)));
					diffMaxTimerWrite = getDiff(getDoubleVal((Double)tempList.get(6)), getDoubleVal((Double)prevList.get(6)));
					diffSumTimerWrite = getDiff(getDoubleVal((Double)tempList.get(7)), getDoubleVal((Double)prevList.get(7)));
					ArrayList list = new ArrayList();
					list.add(new Double(diffCountWrite));
					// A write count that did not rise gives zeros instead of dividing by zero or
					// by -5.
					if (diffCountWrite > 0) {
						list.add(new Double(getDoubleVal((Double)tempList.get(4))));
						list.add(new Double(diffSumTimerWrite/diffCountWrite));
						list.add(new Double(getDoubleVal((Double)tempList.get(6))));
						list.add(key);
					} else {
						list.add(new Double(0));
						list.add(new Double(0));
						list.add(new Double(0));
						list.add(key);
					}

					if (dummyHash.get(schemaName) == null) {
						ArrayList schemaList = new ArrayList();
						schemaList.add(list);
						dummyHash.put(schemaName, schemaList);
					} else {
						ArrayList schemaList = (ArrayList)dummyHash.get(schemaName);
						schemaList.add(list);
						dummyHash.put(schemaName, schemaList);
					}
				}
			}
			
			// The write baseline advances to this cycle's values.
			prevWriteInfoHash = metricsHash;

			Enumeration enu = dummyHash.keys();

			while(enu.hasMoreElements()) {
				schemaName = (String)enu.nextElement();
				metricsList = (ArrayList)dummyHash.get(schemaName);

				EgSorter sort = new EgSorter(metricsList, 5);
				ArrayList metList = (ArrayList)sort.sort(4, "Double", "desc");

				for(int i = 0; i < metList.size(); i++) {
					ArrayList myList = (ArrayList)metList.get(i);

					if (myList == null || myList.size() <= 0)
						continue;

					ArrayList tempList = defaultList();

					// Slots 7 to 9 receive the write min, interval average and max.
					tempList.set(7, new Double(getDoubleVal((Double)myList.get(1))));
					tempList.set(8, new Double(getDoubleVal((Double)myList.get(2))));
					tempList.set(9, new Double(getDoubleVal((Double)myList.get(3))));
					objectName = (String)myList.get(4);
					System.out.println(entity + " info :" + objectName + " defaultList :" + tempList + " targetHost :" + targetHost  + " portNo :" + portNo);

					if (i < infoCount) {
						// Merging into an existing row keeps the slots that earlier collectors
						// wrote. The order of calls in computeMeasures makes sure those rows exist
						// first.
						ArrayList prevRowList = (ArrayList)finalMeasureHash.get(objectName);

						if (prevRowList == null) {
							finalMeasureHash.put(objectName, tempList);
						} else {
							prevRowList.set(7, new Double(getDoubleVal((Double)myList.get(1))));
							prevRowList.set(8, new Double(getDoubleVal((Double)myList.get(2))));
							prevRowList.set(9, new Double(getDoubleVal((Double)myList.get(3))));
							finalMeasureHash.put(objectName, prevRowList);
						}
						
						keyHash.put(objectName, schemaName);
					}
					
					// All write rows are stored for computeMeasures to read from.
					writeMethodHash.put(objectName, tempList);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetch counterpart. It diffs count_fetch and the fetch timers against prevFetchInfoHash and
	 * fills slots 10 to 12.
	 */
	private void getfetchMetrics(Statement stmt, String tableFetchSQL) {
		try {
			ResultSet rs = null;
			String schemaName = "";
			String objectType = "";
			String objectName = "";
			double countFetch = 0;
			double sumTimerFetch = 0;
			double minTimerFetch = 0;
			double avgTimerFetch = 0;
			double maxTimerFetch = 0;
			Hashtable metricsHash = new Hashtable();
			ArrayList metricsList = new ArrayList();
			System.out.println(entity + " query :" + tableFetchSQL + " targetHost :" + targetHost  + " portNo :" + portNo);
			rs = stmt.executeQuery(tableFetchSQL);
			while (rs.next()) {
				objectType = rs.getString(1);
				schemaName = rs.getString(2);
				objectName = rs.getString(3);
				countFetch = rs.getDouble(4);
				sumTimerFetch = rs.getDouble(5);
				minTimerFetch = rs.getDouble(6);
				avgTimerFetch = rs.getDouble(7);
				maxTimerFetch = rs.getDouble(8);
				sumTimerFetch = sumTimerFetch / picoSecondsToSeconds;
				minTimerFetch = minTimerFetch / picoSecondsToSeconds;
				avgTimerFetch = avgTimerFetch / picoSecondsToSeconds;
				maxTimerFetch = maxTimerFetch / picoSecondsToSeconds;

				if (schemaName != null && schemaName.trim().length() != 0 &&
						objectName != null && objectName.trim().length() != 0) {
					String key = schemaName + ";" + objectName;
					ArrayList list = new ArrayList();
					list.add(objectType);
					list.add(schemaName);
					list.add(objectName);
					list.add(new Double(countFetch));
					list.add(new Double(minTimerFetch));
					list.add(new Double(avgTimerFetch));
					list.add(new Double(maxTimerFetch));
					list.add(new Double(sumTimerFetch));
					metricsHash.put(key, list);
				}
			}

			closeRS(rs);
			System.out.println(entity + " metricsHash :" + metricsHash + " targetHost :" + targetHost  + " portNo :" + portNo);
			System.out.println(entity + " prevFetchInfoHash :" + prevFetchInfoHash + " targetHost :" + targetHost  + " portNo :" + portNo);

			Hashtable dummyHash = new Hashtable();

			// The first cycle and empty results leave dummyHash empty, so no fetch rows are made.
			if (prevFetchInfoHash != null && prevFetchInfoHash.size() > 0 &&
					metricsHash != null && metricsHash.size() > 0) {
				Enumeration enu = metricsHash.keys();
				ArrayList tempList = new ArrayList();
				while(enu.hasMoreElements()) {
					String key = (String)enu.nextElement();
					tempList = (ArrayList)metricsHash.get(key);

					if (tempList == null || tempList.size() == 0)
						continue;

					ArrayList prevList = (ArrayList)prevFetchInfoHash.get(key);

					if (prevList == null || prevList.size() == 0)
						continue;

					double diffCountFetch = 0.0;
					double diffMinTimerFetch = 0.0;
					double diffAvgTimerFetch = 0.0;
					double diffMaxTimerFetch = 0.0;
					double diffSumTimerFetch = 0.0;
					schemaName = (String)tempList.get(1);
					diffCountFetch = getDiff(getDoubleVal((Double)tempList.get(3)), getDoubleVal((Double)prevList.get(3)));
					diffMinTimerFetch = getDiff(getDoubleVal((Double)tempList.get(4)), getDoubleVal((Double)prevList.get(4)));
					diffAvgTimerFetch = getDiff(getDoubleVal((Double)tempList.get(5)), getDoubleVal((Double)prevList.get(5)));
					diffMaxTimerFetch = getDiff(getDoubleVal((Double)tempList.get(6)), getDoubleVal((Double)prevList.get(6)));
					diffSumTimerFetch = getDiff(getDoubleVal((Double)tempList.get(7)), getDoubleVal((Double)prevList.get(7)));
					ArrayList list = new ArrayList();
					list.add(new Double(diffCountFetch));
					// Example: 200 fetches and 0.4 seconds of added sum give an average of 0.002
					// seconds.
					if (diffCountFetch > 0) {
						list.add(new Double(getDoubleVal((Double)tempList.get(4))));
						list.add(new Double(diffSumTimerFetch/diffCountFetch));
						list.add(new Double(getDoubleVal((Double)tempList.get(6))));
						list.add(key);
					} else {
						list.add(new Double(0));
						list.add(new Double(0));
						list.add(new Double(0));
						list.add(key);
					}

					if (dummyHash.get(schemaName) == null) {
						ArrayList schemaList = new ArrayList();
						schemaList.add(list);
						dummyHash.put(schemaName, schemaList);
					} else {
						ArrayList schemaList = (ArrayList)dummyHash.get(schemaName);
						schemaList.add(list);
						dummyHash.put(schemaName, schemaList);
					}
				}
			}
			
			// The fetch baseline is replaced whether or not any deltas were produced.
			prevFetchInfoHash = metricsHash;

			Enumeration enu = dummyHash.keys();

			while(enu.hasMoreElements()) {
				schemaName = (String)enu.nextElement();
				metricsList = (ArrayList)dummyHash.get(schemaName);

				EgSorter sort = new EgSorter(metricsList, 5);
				ArrayList metList = (ArrayList)sort.sort(4, "Double", "desc");

				for(int i = 0; i < metList.size(); i++) {
					ArrayList myList = (ArrayList)metList.get(i);

					if (myList == null || myList.size() <= 0)
						continue;

					ArrayList tempList = defaultList();

					// Slots 10 to 12 receive the fetch min, average and max.
					tempList.set(10, new Double(getDoubleVal((Double)myList.get(1))));
					tempList.set(11, new Double(getDoubleVal((Double)myList.get(2))));
					tempList.set(12, new Double(getDoubleVal((Double)myList.get(3))));
					objectName = (String)myList.get(4);
					System.out.println(entity + " info :" + objectName + " defaultList :" + tempList + " targetHost :" + targetHost  + " portNo :" + portNo);

					if (i < infoCount) {
						ArrayList prevRowList = (ArrayList)finalMeasureHash.get(objectName);

						// A table first reported through fetches gets a fresh row, and its earlier
						// slots become 0 in computeMeasures.
						if (prevRowList == null) {
							finalMeasureHash.put(objectName, tempList);
						} else {
							prevRowList.set(10, new Double(getDoubleVal((Double)myList.get(1))));
							prevRowList.set(11, new Double(getDoubleVal((Double)myList.get(2))));
							prevRowList.set(12, new Double(getDoubleVal((Double)myList.get(3))));
							finalMeasureHash.put(objectName, prevRowList);
						}
						
						keyHash.put(objectName, schemaName);
					}
					
					// fetchMethodHash keeps every fetch row, not only the reported ones.
					fetchMethodHash.put(objectName, tempList);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Insert counterpart. It diffs count_insert and the insert timers against prevInsertInfoHash
	 * and fills slots 13 to 15.
	 */
	private void getInsertMetrics(Statement stmt, String tableInsertSQL) {
		try {
			ResultSet rs = null;
			String schemaName = "";
			String objectType = "";
			String objectName = "";
			double countInsert = 0;
			double sumTimerInsert = 0;
			double minTimerInsert = 0;
			double avgTimerInsert = 0;
			double maxTimerInsert = 0;
			Hashtable metricsHash = new Hashtable();
			ArrayList metricsList = new ArrayList();
			System.out.println(entity + " query :" + tableInsertSQL + " targetHost :" + targetHost  + " portNo :" + portNo);
			rs = stmt.executeQuery(tableInsertSQL);
			while (rs.next()) {
				objectType = rs.getString(1);
				schemaName = rs.getString(2);
				objectName = rs.getString(3);
				countInsert = rs.getDouble(4);
				sumTimerInsert = rs.getDouble(5);
				minTimerInsert = rs.getDouble(6);
				avgTimerInsert = rs.getDouble(7);
				maxTimerInsert = rs.getDouble(8);
				sumTimerInsert = sumTimerInsert / picoSecondsToSeconds;
				minTimerInsert = minTimerInsert / picoSecondsToSeconds;
				avgTimerInsert = avgTimerInsert / picoSecondsToSeconds;
				maxTimerInsert = maxTimerInsert / picoSecondsToSeconds;

				if (schemaName != null && schemaName.trim().length() != 0 &&
						objectName != null && objectName.trim().length() != 0) {
					String key = schemaName + ";" + objectName;
					ArrayList list = new ArrayList();
					list.add(objectType);
					list.add(schemaName);
					list.add(objectName);
					list.add(new Double(countInsert));
					list.add(new Double(minTimerInsert));
					list.add(new Double(avgTimerInsert));
					list.add(new Double(maxTimerInsert));
					list.add(new Double(sumTimerInsert));
					metricsHash.put(key, list);
				}
			}

			closeRS(rs);
			System.out.println(entity + " metricsHash :" + metricsHash + " targetHost :" + targetHost  + " portNo :" + portNo);
			System.out.println(entity + " prevInsertInfoHash :" + prevInsertInfoHash + " targetHost :" + targetHost  + " portNo :" + portNo);

			Hashtable dummyHash = new Hashtable();

			// Insert deltas need a stored insert sample from an earlier cycle.
			if (prevInsertInfoHash != null && prevInsertInfoHash.size() > 0 &&
					metricsHash != null && metricsHash.size() > 0) {
				Enumeration enu = metricsHash.keys();
				ArrayList tempList = new ArrayList();
				while(enu.hasMoreElements()) {
					String key = (String)enu.nextElement();
					tempList = (ArrayList)metricsHash.get(key);

					if (tempList == null || tempList.size() == 0)
						continue;

					ArrayList prevList = (ArrayList)prevInsertInfoHash.get(key);

					if (prevList == null || prevList.size() == 0)
						continue;

					double diffCountInsert = 0.0;
					double diffMinTimerInsert = 0.0;
					double diffAvgTimerInsert = 0.0;
					double diffMaxTimerInsert = 0.0;
					double diffSumTimerInsert = 0.0;
					schemaName = (String)tempList.get(1);
					diffCountInsert = getDiff(getDoubleVal((Double)tempList.get(3)), getDoubleVal((Double)prevList.get(3)));
					diffMinTimerInsert = getDiff(getDoubleVal((Double)tempList.get(4)), getDoubleVal((Double)prevList.get(4)));
					diffAvgTimerInsert = getDiff(getDoubleVal((Double)tempList.get(5)), getDoubleVal((Double)prevList.get(5)));
					diffMaxTimerInsert = getDiff(getDoubleVal((Double)tempList.get(6)), getDoubleVal((Double)prevList.get(6)));
					diffSumTimerInsert = getDiff(getDoubleVal((Double)tempList.get(7)), getDoubleVal((Double)prevList.get(7)));
					ArrayList list = new ArrayList();
					list.add(new Double(diffCountInsert));
					// Only a positive insert delta count gives a real average; a zero or -5 count
					// stores zeros.
					if (diffCountInsert > 0) {
						list.add(new Double(getDoubleVal((Double)tempList.get(4))));
						list.add(new Double(diffSumTimerInsert/diffCountInsert));
						list.add(new Double(getDoubleVal((Double)tempList.get(6))));
						list.add(key);
					} else {
						list.add(new Double(0));
						list.add(new Double(0));
						list.add(new Double(0));
						list.add(key);
					}

					if (dummyHash.get(schemaName) == null) {
						ArrayList schemaList = new ArrayList();
						schemaList.add(list);
						dummyHash.put(schemaName, schemaList);
					} else {
						ArrayList schemaList = (ArrayList)dummyHash.get(schemaName);
						schemaList.add(list);
						dummyHash.put(schemaName, schemaList);
					}
				}
			}
			
			// The insert baseline advances to this cycle's values.
			prevInsertInfoHash = metricsHash;

			Enumeration enu = dummyHash.keys();

			while(enu.hasMoreElements()) {
				schemaName = (String)enu.nextElement();
				metricsList = (ArrayList)dummyHash.get(schemaName);

				EgSorter sort = new EgSorter(metricsList, 5);
				ArrayList metList = (ArrayList)sort.sort(4, "Double", "desc");

				for(int i = 0; i < metList.size(); i++) {
					ArrayList myList = (ArrayList)metList.get(i);

					if (myList == null || myList.size() <= 0)
						continue;

					ArrayList tempList = defaultList();

					// Slots 13 to 15 receive the insert min, average and max.
					tempList.set(13, new Double(getDoubleVal((Double)myList.get(1))));
					tempList.set(14, new Double(getDoubleVal((Double)myList.get(2))));
					tempList.set(15, new Double(getDoubleVal((Double)myList.get(3))));
					objectName = (String)myList.get(4);
					System.out.println(entity + " info :" + objectName + " defaultList :" + tempList + " targetHost :" + targetHost  + " portNo :" + portNo);

					if (i < infoCount) {
						ArrayList prevRowList = (ArrayList)finalMeasureHash.get(objectName);

						// Either a new row or the insert slots merged into the row an earlier
						// collector made.
						if (prevRowList == null) {
							finalMeasureHash.put(objectName, tempList);
						} else {
							prevRowList.set(13, new Double(getDoubleVal((Double)myList.get(1))));
							prevRowList.set(14, new Double(getDoubleVal((Double)myList.get(2))));
							prevRowList.set(15, new Double(getDoubleVal((Double)myList.get(3))));
							finalMeasureHash.put(objectName, prevRowList);
						}
						
						keyHash.put(objectName, schemaName);
					}
					
					// insertMethodHash feeds slots 13 to 15 in computeMeasures.
					insertMethodHash.put(objectName, tempList);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Update counterpart. It diffs count_update and the update timers against prevUpdateInfoHash
	 * and fills slots 16 to 18.
	 */
	private void getUpdateMetrics(Statement stmt, String tableUpdateSQL) {
		try {
			ResultSet rs = null;
			String schemaName = "";
			String objectType = "";
			String objectName = "";
			double countUpdate = 0;
			double sumTimerUpdate = 0;
			double minTimerUpdate = 0;
			double avgTimerUpdate = 0;
			double maxTimerUpdate = 0;
			Hashtable metricsHash = new Hashtable();
			ArrayList metricsList = new ArrayList();
			System.out.println(entity + " query :" + tableUpdateSQL + " targetHost :" + targetHost  + " portNo :" + portNo);
			rs = stmt.executeQuery(tableUpdateSQL);
			while (rs.next()) {
				objectType = rs.getString(1);
				schemaName = rs.getString(2);
				objectName = rs.getString(3);
				countUpdate = rs.getDouble(4);
				sumTimerUpdate = rs.getDouble(5);
				minTimerUpdate = rs.getDouble(6);
				avgTimerUpdate = rs.getDouble(7);
				maxTimerUpdate = rs.getDouble(8);
				sumTimerUpdate = sumTimerUpdate / picoSecondsToSeconds;
				minTimerUpdate = minTimerUpdate / picoSecondsToSeconds;
				avgTimerUpdate = avgTimerUpdate / picoSecondsToSeconds;
				maxTimerUpdate = maxTimerUpdate / picoSecondsToSeconds;

				if (schemaName != null && schemaName.trim().length() != 0 && 
						objectName != null && objectName.trim().length() != 0) {
					String key = schemaName + ";" + objectName;
					ArrayList list = new ArrayList();
					list.add(objectType);
					list.add(schemaName);
					list.add(objectName);
					list.add(new Double(countUpdate));
					list.add(new Double(minTimerUpdate));
					list.add(new Double(avgTimerUpdate));
					list.add(new Double(maxTimerUpdate));
					list.add(new Double(sumTimerUpdate));
					metricsHash.put(key, list);
				}
			}

			closeRS(rs);
			System.out.println(entity + " metricsHash :" + metricsHash + " targetHost :" + targetHost  + " portNo :" + portNo);
			System.out.println(entity + " prevUpdateInfoHash :" + prevUpdateInfoHash + " targetHost :" + targetHost  + " portNo :" + portNo);

			Hashtable dummyHash = new Hashtable();

			// Update rows appear only from the second sample onwards.
			if (prevUpdateInfoHash != null && prevUpdateInfoHash.size() > 0 &&
					metricsHash != null && metricsHash.size() > 0) {
				Enumeration enu = metricsHash.keys();
				ArrayList tempList = new ArrayList();
				while(enu.hasMoreElements()) {
					String key = (String)enu.nextElement();
					tempList = (ArrayList)metricsHash.get(key);

					if (tempList == null || tempList.size() == 0)
						continue;

					ArrayList prevList = (ArrayList)prevUpdateInfoHash.get(key);

					if (prevList == null || prevList.size() == 0)
						continue;

					double diffCountUpdate = 0.0;
					double diffMinTimerUpdate = 0.0;
					double diffAvgTimerUpdate = 0.0;
					double diffMaxTimerUpdate = 0.0;
					double diffSumTimerUpdate = 0.0;
					schemaName = (String)tempList.get(1);
					diffCountUpdate = getDiff(getDoubleVal((Double)tempList.get(3)), getDoubleVal((Double)prevList.get(3)));
					diffMinTimerUpdate = getDiff(getDoubleVal((Double)tempList.get(4)), getDoubleVal((Double)prevList.get(4)));
					diffAvgTimerUpdate = getDiff(getDoubleVal((Double)tempList.get(5)), getDoubleVal((Double)prevList.get(5)));
					diffMaxTimerUpdate = getDiff(getDoubleVal((Double)tempList.get(6)), getDoubleVal((Double)prevList.get(6)));
					diffSumTimerUpdate = getDiff(getDoubleVal((Double)tempList.get(7)), getDoubleVal((Double)prevList.get(7)));
					ArrayList list = new ArrayList();
					list.add(new Double(diffCountUpdate));
					// An update count that did not rise leaves the row at zeros for min, average
					// and max.
					if (diffCountUpdate > 0) {
						list.add(new Double(getDoubleVal((Double)tempList.get(4))));
						list.add(new Double(diffSumTimerUpdate/diffCountUpdate));
						list.add(new Double(getDoubleVal((Double)tempList.get(6))));
						list.add(key);
					} else {
						list.add(new Double(0));
						list.add(new Double(0));
						list.add(new Double(0));
						list.add(key);
					}

					if (dummyHash.get(schemaName) == null) {
						ArrayList schemaList = new ArrayList();
						schemaList.add(list);
						dummyHash.put(schemaName, schemaList);
					} else {
						ArrayList schemaList = (ArrayList)dummyHash.get(schemaName);
						schemaList.add(list);
						dummyHash.put(schemaName, schemaList);
					}
				}
			}
			
			// The update baseline advances.
			prevUpdateInfoHash = metricsHash;

			Enumeration enu = dummyHash.keys();

			while(enu.hasMoreElements()) {
				schemaName = (String)enu.nextElement();
				metricsList = (ArrayList)dummyHash.get(schemaName);

				EgSorter sort = new EgSorter(metricsList, 5);
				ArrayList metList = (ArrayList)sort.sort(4, "Double", "desc");

				for(int i = 0; i < metList.size(); i++) {
					ArrayList myList = (ArrayList)metList.get(i);

					if (myList == null || myList.size() <= 0)
						continue;

					ArrayList tempList = defaultList();

					// Slots 16 to 18 receive the update min, average and max.
					tempList.set(16, new Double(getDoubleVal((Double)myList.get(1))));
					tempList.set(17, new Double(getDoubleVal((Double)myList.get(2))));
					tempList.set(18, new Double(getDoubleVal((Double)myList.get(3))));
					objectName = (String)myList.get(4);
					System.out.println(entity + " info :" + objectName + " defaultList :" + tempList + " targetHost :" + targetHost  + " portNo :" + portNo);

					if (i < infoCount) {
						ArrayList prevRowList = (ArrayList)finalMeasureHash.get(objectName);

						// Merging keeps the slots that earlier categories filled for this key.
						if (prevRowList == null) {
							finalMeasureHash.put(objectName, tempList);
						} else {
							prevRowList.set(16, new Double(getDoubleVal((Double)myList.get(1))));
							prevRowList.set(17, new Double(getDoubleVal((Double)myList.get(2))));
							prevRowList.set(18, new Double(getDoubleVal((Double)myList.get(3))));
							finalMeasureHash.put(objectName, prevRowList);
						}
						
						keyHash.put(objectName, schemaName);
					}
					
					// All update rows are kept for the copy step in computeMeasures.
					updateMethodHash.put(objectName, tempList);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Delete counterpart and last collector. It diffs count_delete and the delete timers against
	 * prevDeleteInfoHash and fills slots 19 to 21.
	 */
	private void getDeleteMetrics(Statement stmt, String tableDeleteSQL) {
		try {
			ResultSet rs = null;
			String schemaName = "";
			String objectType = "";
			String objectName = "";
			double countDelete = 0;
			double sumTimerDelete = 0;
			double minTimerDelete = 0;
			double avgTimerDelete = 0;
			double maxTimerDelete = 0;
			Hashtable metricsHash = new Hashtable();
			ArrayList metricsList = new ArrayList();
			System.out.println(entity + " query :" + tableDeleteSQL + " targetHost :" + targetHost  + " portNo :" + portNo);
			rs = stmt.executeQuery(tableDeleteSQL);
			while (rs.next()) {
				objectType = rs.getString(1);
				schemaName = rs.getString(2);
				objectName = rs.getString(3);
				countDelete = rs.getDouble(4);
				sumTimerDelete = rs.getDouble(5);
				minTimerDelete = rs.getDouble(6);
				avgTimerDelete = rs.getDouble(7);
				maxTimerDelete = rs.getDouble(8);
				sumTimerDelete = sumTimerDelete / picoSecondsToSeconds;
				minTimerDelete = minTimerDelete / picoSecondsToSeconds;
				avgTimerDelete = avgTimerDelete / picoSecondsToSeconds;
				maxTimerDelete = maxTimerDelete / picoSecondsToSeconds;

				if (schemaName != null && schemaName.trim().length() != 0 &&
						objectName != null && objectName.trim().length() != 0) {
					String key = schemaName + ";" + objectName;
					ArrayList list = new ArrayList();
					list.add(objectType);
					list.add(schemaName);
					list.add(objectName);
					list.add(new Double(countDelete));
					list.add(new Double(minTimerDelete));
					list.add(new Double(avgTimerDelete));
					list.add(new Double(maxTimerDelete));
					list.add(new Double(sumTimerDelete));
					metricsHash.put(key, list);
				}
			}

			closeRS(rs);
			System.out.println(entity + " metricsHash :" + metricsHash + " targetHost :" + targetHost  + " portNo :" + portNo);
			System.out.println(entity + " prevDeleteInfoHash :" + prevDeleteInfoHash + " targetHost :" + targetHost  + " portNo :" + portNo);

			Hashtable dummyHash = new Hashtable();

			// Delete rows need a previous delete sample.
			if (prevDeleteInfoHash != null && prevDeleteInfoHash.size() > 0 &&
					metricsHash != null && metricsHash.size() > 0) {
				Enumeration enu = metricsHash.keys();
				ArrayList tempList = new ArrayList();
				while(enu.hasMoreElements()) {
					String key = (String)enu.nextElement();
					tempList = (ArrayList)metricsHash.get(key);

					if (tempList == null || tempList.size() == 0)
						continue;

					ArrayList prevList = (ArrayList)prevDeleteInfoHash.get(key);

					if (prevList == null || prevList.size() == 0)
						continue;

					double diffCountDelete = 0.0;
					double diffMinTimerDelete = 0.0;
					double diffAvgTimerDelete = 0.0;
					double diffMaxTimerDelete = 0.0;
					double diffSumTimerDelete = 0.0;
					schemaName = (String)tempList.get(1);
					diffCountDelete = getDiff(getDoubleVal((Double)tempList.get(3)), getDoubleVal((Double)prevList.get(3)));
					diffMinTimerDelete = getDiff(getDoubleVal((Double)tempList.get(4)), getDoubleVal((Double)prevList.get(4)));
					diffAvgTimerDelete = getDiff(getDoubleVal((Double)tempList.get(5)), getDoubleVal((Double)prevList.get(5)));
					diffMaxTimerDelete = getDiff(getDoubleVal((Double)tempList.get(6)), getDoubleVal((Double)prevList.get(6)));
					diffSumTimerDelete = getDiff(getDoubleVal((Double)tempList.get(7)), getDoubleVal((Double)prevList.get(7)));
					ArrayList list = new ArrayList();
					list.add(new Double(diffCountDelete));
					// Example: 10 deletes and 0.05 seconds of added sum give an average of 0.005
					// seconds.
					if (diffCountDelete > 0) {
						list.add(new Double(getDoubleVal((Double)tempList.get(4))));
						list.add(new Double(diffSumTimerDelete/diffCountDelete));
						list.add(new Double(getDoubleVal((Double)tempList.get(6))));
						list.add(key);
					} else {
						list.add(new Double(0));
						list.add(new Double(0));
						list.add(new Double(0));
						list.add(key);
					}

					if (dummyHash.get(schemaName) == null) {
						ArrayList schemaList = new ArrayList();
						schemaList.add(list);
						dummyHash.put(schemaName, schemaList);
					} else {
						ArrayList schemaList = (ArrayList)dummyHash.get(schemaName);
						schemaList.add(list);
						dummyHash.put(schemaName, schemaList);
					}
				}
			}

			// The delete baseline advances to this cycle's values.
			prevDeleteInfoHash = metricsHash;

			Enumeration enu = dummyHash.keys();

			while(enu.hasMoreElements()) {
				schemaName = (String)enu.nextElement();
				metricsList = (ArrayList)dummyHash.get(schemaName);

				EgSorter sort = new EgSorter(metricsList, 5);
				ArrayList metList = (ArrayList)sort.sort(4, "Double", "desc");

				for(int i = 0; i < metList.size(); i++) {
					ArrayList myList = (ArrayList)metList.get(i);

					if (myList == null || myList.size() <= 0)
						continue;

					ArrayList tempList = defaultList();

					// Slots 19 to 21, the last three of the 22, receive the delete min, average
					// and max.
					tempList.set(19, new Double(getDoubleVal((Double)myList.get(1))));
					tempList.set(20, new Double(getDoubleVal((Double)myList.get(2))));
					tempList.set(21, new Double(getDoubleVal((Double)myList.get(3))));
					objectName = (String)myList.get(4);
					System.out.println(entity + " info :" + objectName + " defaultList :" + tempList + " targetHost :" + targetHost  + " portNo :" + portNo);

					if (i < infoCount) {
						ArrayList prevRowList = (ArrayList)finalMeasureHash.get(objectName);

						// A table that first appears through deletes gets a row whose other 19
						// slots become 0 in computeMeasures.
						if (prevRowList == null) {
							finalMeasureHash.put(objectName, tempList);
						} else {
							prevRowList.set(19, new Double(getDoubleVal((Double)myList.get(1))));
							prevRowList.set(20, new Double(getDoubleVal((Double)myList.get(2))));
							prevRowList.set(21, new Double(getDoubleVal((Double)myList.get(3))));
							finalMeasureHash.put(objectName, prevRowList);
						}
						
						keyHash.put(objectName, schemaName);
					}
					
					// deleteMethodHash is the last per-category map read by computeMeasures.
					deleteMethodHash.put(objectName, tempList);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a new 22-slot row of -5 values, one slot for each reported measure. Each collector
	 * gets its own fresh list, so changing one row never affects another.
	 */
	private ArrayList defaultList() {
		ArrayList tempList = new ArrayList();

		try {
			tempList.add(new Double(-5));
			tempList.add(new Double(-5));
			tempList.add(new Double(-5));
			tempList.add(new Double(-5));
			tempList.add(new Double(-5));
			tempList.add(new Double(-5));
			tempList.add(new Double(-5));
			tempList.add(new Double(-5));
			tempList.add(new Double(-5));
			tempList.add(new Double(-5));
			tempList.add(new Double(-5));
			tempList.add(new Double(-5));
			tempList.add(new Double(-5));
			tempList.add(new Double(-5));
			tempList.add(new Double(-5));
			tempList.add(new Double(-5));
			tempList.add(new Double(-5));
			tempList.add(new Double(-5));
			tempList.add(new Double(-5));
			tempList.add(new Double(-5));
			tempList.add(new Double(-5));
			tempList.add(new Double(-5));
		} catch(Exception e) {
			e.printStackTrace();
		}

		return tempList;
	}

	/**
	 * Closes a ResultSet if one is given and swallows any close failure, so cleanup never throws
	 * into the collectors.
	 */
	void closeRS(ResultSet rs) {
		try {
			if (rs != null)
				rs.close();

			rs = null;
		} catch (Exception e) {
			rs = null;
		}
	}

	/**
	 * Null-safe Statement close that ignores errors. computeMeasures calls it from finally with a
	 * possibly null handle.
	 */
	void closeST(Statement st) {
		try {
			if (st != null)
				st.close();

			st = null;
		} catch (Exception e) {
			st = null;
		}
	}

	/**
	 * Null-safe Connection close that ignores errors.
	 */
	void closeConn(Connection conn) {
		try {
			if (conn != null)
				conn.close();

			conn = null;
		} catch(Exception e) {
			conn = null;
		}
	}

	/**
	 * Unboxes a Double and treats null as 0.0.
	 */
	public double getDoubleVal(Double doubleVal) {
		double ret = 0.0;

		if (doubleVal != null)
			ret = doubleVal.doubleValue();

		return ret;
	}

	/**
	 * Gives the increase of a cumulative counter, or -5 when no increase can be derived. For
	 * example, 150 after 100 gives 50, 90 after 100 gives -5, and any negative input gives -5.
	 */
	private double getDiff(double after, double before) {
		double ret = -5;

		if (after >= 0 && before >= 0) {
			if (after >= before)
				ret = after - before;
			else
				ret = -5;
		} else {
			ret = -5;
		}

		return ret;
	}

	/**
	 * Returns the trimmed text, or a hyphen when the input is null or blank.
	 */
	private String getValue(String str) {
		String ret = "-";

		if (str != null && str.trim().length() != 0)
			ret = str.trim();

		return ret;
	}
	
	/**
	 * Runs two cycles one second apart. The first emits -5 placeholders and stores the baseline
	 * samples, and the second can produce per-table deltas. Exceptions from either cycle are
	 * ignored.
	 */
	public static void main(String[] args) {
		MySQLTabIOTest gmtt = new MySQLTabIOTest(args);

		for (int i = 0; i < 2; i++) {
			try {			
				gmtt.computeMeasures(new Hashtable());
				Thread.sleep(1000 * 1);
			} catch (Exception e) {
			}
		}
	}
}
