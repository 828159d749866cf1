/*
 * Collects file I/O timings from a MySQL server's performance_schema.file_summary_by_instance
 * table and reports, for each file, how those timings changed since the previous cycle. The
 * constructor turns the test parameters into a JDBC URL and a connection Properties object. On
 * each cycle, computeMeasures opens one connection and one Statement and runs the wait, read and
 * write collectors in that order. Each collector keeps its last snapshot in a field, compares the
 * new snapshot with it, groups the rows by event name and writes the leading entries of each group
 * into finalMeasureHash as a ten-slot list keyed by "event;file". computeMeasures then rebuilds
 * every reported list from the three per-kind hashes, and the first call only primes the
 * snapshots.
 */
import com.eg.EgInstallInfo;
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
 * Reads host, port, entity, reportingName, measureCount and firstTime from GenericTest, and
 * reports through addNewMeasure and logToErrorFile.
 */
public class MySQLFileIOTest extends GenericTest {

    /**
     * Database appended to the URL path; it stays empty when the parameter is missing, "NULL" or
     * "none", so the URL ends in "/?".
     */
    private String dbName = "";
    /**
     * Set as the "user" connection property; it is blanked under the same rules as dbName.
     */
    private String userName = "";
    /**
     * Holds the encrypted form; only the decrypted text is placed in props.
     */
    private String password = "";
    /**
     * Starts empty and is not assigned by any of the shown parameters, so the constructor's test
     * leaves debug false.
     */
    private String debugFlag = "";
    /**
     * Built once in the constructor, and every cycle connects with it unchanged.
     */
    private String mysqlURL = "";
    /**
     * Raw allow_public_key parameter, which isAllowPublicKey turns into the
     * allowPublicKeyRetrieval flag at the end of the URL.
     */
    private String allowPublicKey = null;
    private boolean isAllowPublicKey = false;
    private boolean debug = false;
    /**
     * Connection properties passed to DriverManager: the user, the decrypted password and, when
     * the CA is verified, the keystore settings.
     */
    private Properties props = null;

    /**
     * Static, so one value is shared by every instance. It is filled at most once, under the lock
     * on sync0, by the first constructor that finds it empty.
     */
    private static String fieldSep = new String("");
    /**
     * Lock object that guards the one-time filling of fieldSep across instances.
     */
    private static String sync0 = new String("x");

    // SSL settings
    private boolean isSSL = false;
    /**
     * Path to the install directory's JRE cacerts file. It is set only when both ssl and verify_ca
     * are on.
     */
    private String trustCertificate = "";
    /**
     * Encrypted truststore password from the parameters, decrypted only when it is stored in
     * props.
     */
    private String trustCertificatePassword = "";
    /**
     * Raw verify_ca parameter. It matters only when ssl is on, because it chooses between the two
     * SSL URL forms.
     */
    private String verifyCA = "";
    private boolean isVerifyCA = false;
    /**
     * Path to the install directory's JRE keystore file. It is used as the client certificate
     * store only when a keystore password was given.
     */
    private String keyCertificate = "";
    private String keyCertificatePassword = "";

    /**
     * Wait snapshot from the previous cycle, keyed "event;file". It is empty until the first
     * successful query, so the first cycle yields no wait deltas.
     */
    private Hashtable prevWaitInfoHash = new Hashtable();
    /**
     * Read snapshot from the previous cycle. It is replaced after each successful read query and
     * kept as it was when that query throws.
     */
    private Hashtable prevReadsMetricsHash = new Hashtable();
    /**
     * Write snapshot from the previous cycle, and the baseline for the next write delta.
     */
    private Hashtable prevWriteInfoHash = new Hashtable();
    /**
     * performance_schema reports timers in picoseconds, and each step up multiplies by 1000.
     */
    private double picoSecondsToNanoSeconds = 1000;
    private double picoSecondsToMicroSeconds = picoSecondsToNanoSeconds * 1000;
    private double picoSecondsToMilliSeconds = picoSecondsToMicroSeconds * 1000;
    /**
     * Equals 1e12, so a raw timer of 2,500,000,000 ps becomes 0.0025 s.
     */
    private double picoSecondsToSeconds = picoSecondsToMilliSeconds * 1000;

    /**
     * Number of entries taken from each event-name group after sorting. The constructor stores an
     * int here but reads it as a double, and a missing, "none" or non-numeric parameter leaves it
     * at 5.
     */
    private double infoCount = 5;    // Default 5

    /**
     * Lists reported this cycle, keyed "event;file", each with ten slots: 0 to 3 hold the wait
     * count delta, average, minimum and maximum, 4 to 6 the read average, minimum and maximum, and
     * 7 to 9 the same for writes.
     */
    private Hashtable finalMeasureHash = new Hashtable();
    /**
     * Wait values for this cycle keyed "event;file". Every sorted wait entry is stored, not only
     * those within infoCount, and computeMeasures refills slots 0 to 3 from it.
     */
    private Hashtable waitMethodHash = new Hashtable();
    /**
     * Read values for this cycle, which computeMeasures copies into slots 4 to 6. As with waits,
     * every sorted entry is stored.
     */
    private Hashtable readMethodHash = new Hashtable();
    /**
     * Write values for this cycle, which computeMeasures copies into slots 7 to 9. Only entries
     * within infoCount are stored here.
     */
    private Hashtable writeMethodHash = new Hashtable();
    /**
     * Maps each reported "event;file" key to its event name. Unlike the other hashes,
     * computeMeasures never resets it.
     */
    private Hashtable keyHash = new Hashtable();

    /**
     * Replaces the per-cycle hashes. The snapshot hashes are kept, so the next cycle still
     * produces deltas.
     */
    @Override
    public void freeTest() {
        waitMethodHash = new Hashtable();
        readMethodHash = new Hashtable();
        writeMethodHash = new Hashtable();
        keyHash = new Hashtable();
        finalMeasureHash = new Hashtable();
    }

    public MySQLFileIOTest(String[] args) {
        super(args);
        // Passes on measureCount, which computeMeasures uses as the length of the first-cycle row
        // of -5 values.
        setMeasureCount(measureCount);
        props = new Properties();

        dbName = getValueForParam("db");
        userName = getValueForParam("userName");
        password = getValueForParam("password");

        // SSL settings
        verifyCA = getValueForParam("verify_ca");
        trustCertificatePassword = getValueForParam("truststore_password");
        keyCertificatePassword = getValueForParam("keystore_password");

        // Allow public key retrieval
        allowPublicKey = this.getValueForParam("allow_public_key");

        // Number of leading entries per event name to report. Example: "3" gives infoCount 3,
        // "none" or a missing value leaves 5, and "abc" throws NumberFormatException, which resets
        // it to 5.
        String count = getValueForParam("top_file_io_count");
        if (count != null && !count.equalsIgnoreCase("none")) {
            try {
                infoCount = Integer.parseInt(count);
            } catch (NumberFormatException e) {
                infoCount = 5;
                e.printStackTrace();
            }
        }

        //Allow public Key
        if (allowPublicKey != null && (allowPublicKey.trim().equalsIgnoreCase("true") ||
                allowPublicKey.trim().equalsIgnoreCase("y") ||
                allowPublicKey.trim().equalsIgnoreCase("yes"))) {
            isAllowPublicKey = true;
        } else {
            isAllowPublicKey = false;
        }

        if (dbName == null || dbName.equalsIgnoreCase("NULL")
                || dbName.equalsIgnoreCase("none")) {
            dbName = "";
        }
        if (userName == null || userName.equalsIgnoreCase("NULL")
                || userName.equalsIgnoreCase("none")) {
            userName = "";
        }
        // The decrypted text is checked, so an encrypted "none" also clears the password.
        if (password == null || com.eg.EgCrypt.decrypt(password).equalsIgnoreCase("NULL")
                || com.eg.EgCrypt.decrypt(password).equalsIgnoreCase("none")) {
            password = "";
        }

        // Uses the same true, y or yes rule as allow_public_key, and SSL stays off otherwise.
        String ssl = this.getValueForParam("ssl");
        if (ssl != null && (ssl.trim().equalsIgnoreCase("true") ||
                ssl.trim().equalsIgnoreCase("y") ||
                ssl.trim().equalsIgnoreCase("yes"))) {
            isSSL = true;
        }

        if (verifyCA != null && (verifyCA.trim().equalsIgnoreCase("true")
                || verifyCA.trim().equalsIgnoreCase("y")
                || verifyCA.trim().equalsIgnoreCase("yes"))) {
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

        // Every URL form already contains a "?" query, so this flag is always joined with "&".
        if (isAllowPublicKey) {
            mysqlURL = mysqlURL + "&allowPublicKeyRetrieval=true";
        } else {
            mysqlURL = mysqlURL + "&allowPublicKeyRetrieval=false";
        }

        // Only "true" or "yes", in any case, switch debug on, and null or any other text leaves it
        // off.
        if (debugFlag == null) {
            debug = false;
        } else if (debugFlag != null &&
                (debugFlag.equalsIgnoreCase("true") ||
                        debugFlag.equalsIgnoreCase("yes"))) {
            debug = true;
        } else {
            debug = false;
        }

        // userName was normalised to empty above, so setProperty never receives null here.
        props.setProperty("user", userName);
        props.setProperty("password", com.eg.EgCrypt.decrypt(password));

        // When verifying the server certificate, use the truststore and keystore
        // of the JRE in the install directory.
        if (isSSL && isVerifyCA) {
            // The OS name decides the path separator. An OS matching none of win, nix, nux or aix
            // leaves both certificate paths at their empty initial value.
            String os = System.getProperty("os.name").toLowerCase();

            if (os.indexOf("win") > -1) {
                trustCertificate = EgInstallInfo.getInstallDir() + "\\jre\\lib\\security\\cacerts";
                keyCertificate = EgInstallInfo.getInstallDir() + "\\jre\\lib\\security\\keystore";
            } else if (os.indexOf("nix") > -1 ||
                    os.indexOf("nux") > -1 || os.indexOf("aix") > -1) {
                trustCertificate = EgInstallInfo.getInstallDir() + "/jre/lib/security/cacerts";
                keyCertificate = EgInstallInfo.getInstallDir() + "/jre/lib/security/keystore";
            }

            // The check looks for null, "none" and "NULL" and logs an error, but it still sets the
            // truststore properties afterwards, with an empty path.
            if (trustCertificate == null || trustCertificate.equalsIgnoreCase("none")
                    || trustCertificate.equalsIgnoreCase("NULL")) {
                trustCertificate = "";
                logToErrorFile("Error : ", entity + "trustCertificate key file is null or empty.",
                        "targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
            }
            if (trustCertificatePassword == null || trustCertificatePassword.equalsIgnoreCase("none")
                    || trustCertificatePassword.equalsIgnoreCase("NULL")) {
                trustCertificatePassword = "";
                logToErrorFile("Error : ", entity + "trustCertificatePassword is null or empty.",
                        "targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
            }

            // The client keystore is optional, so these blanks are not logged.
            if (keyCertificate == null || keyCertificate.equalsIgnoreCase("none")
                    || keyCertificate.equalsIgnoreCase("NULL")) {
                keyCertificate = "";
            }
            if (keyCertificatePassword == null || keyCertificatePassword.equalsIgnoreCase("none")
                    || keyCertificatePassword.equalsIgnoreCase("NULL")) {
                keyCertificatePassword = "";
            }

            // The driver expects URLs here, so the plain file path is prefixed with "file:".
            props.setProperty("trustCertificateKeyStoreUrl", "file:" + trustCertificate);
            props.setProperty("trustCertificateKeyStorePassword", com.eg.EgCrypt.decrypt(trustCertificatePassword));

            // A client certificate store is added only when a non-blank keystore password was
            // given. Without one, only the truststore is configured.
            if (keyCertificatePassword != null && keyCertificatePassword.trim().length() > 0) {
                if (keyCertificate != null) {
                    props.setProperty("clientCertificateKeyStoreUrl", "file:" + keyCertificate);
                    props.setProperty("clientCertificateKeyStorePassword", com.eg.EgCrypt.decrypt(keyCertificatePassword));
                }
            }
        }

        System.out.println(entity + " measureCount :" + measureCount +
                " mysqlURL :" + mysqlURL + " targetHost :" + targetHost +
                " reportingName :" + reportingName + " Port :" + portNo);

        // Double-checked initialisation: the outer test skips the lock once fieldSep is filled,
        // and the inner test stops a second instance that was waiting on sync0 from loading it
        // again.
        if (fieldSep.length() == 0) {
            synchronized (sync0) {
                if (fieldSep.length() == 0) {
                    EgTesterInfo tInfo = new EgTesterInfo("agent");
                    fieldSep = tInfo.getDDSeparator1();
                }
            }
        }
        // Inherited flag. It is set for every instance of this test, whatever the parameters were.
        needAgentlessDD = true;

    }

    /**
     * Runs one cycle. It connects, runs the three collectors on one Statement and, after the
     * priming first call, reports one ten-slot list for each key in finalMeasureHash. Connection
     * or statement failures end the cycle with nothing reported.
     */
    public void computeMeasures(Hashtable inputHash) {
        ArrayList metrics = null;
        Connection conn = null;
        Statement st = null;
        ResultSet rs = null;
        String jdbcDriver = "com.mysql.cj.jdbc.Driver";
        // Only rows with at least one wait are fetched. The ordering feeds the collector, which
        // groups rows by event name anyway.
        String waitsQuery = "select file_name,event_name,count_star,sum_timer_wait,min_timer_wait,avg_timer_wait,max_timer_wait"
                + " from performance_schema.file_summary_by_instance"
                + " where count_star > 0  order by event_name,Max_TIMER_WAIT desc";

        // Rows with no reads are left out, so a file shows up in the read hashes only after some
        // read activity.
        String readsQuery = "select file_name,event_name,count_read,sum_timer_read,min_timer_read,avg_timer_read,max_timer_read,sum_number_of_bytes_read"
                + " from performance_schema.file_summary_by_instance"
                + " where count_read > 0 order by event_name,Max_TIMER_read desc";

        String writesQuery = "select file_name,event_name,count_write,sum_timer_write,min_timer_write,avg_timer_write,max_timer_write,sum_number_of_bytes_write"
                + " from performance_schema.file_summary_by_instance"
                + " where count_write > 0 order by event_name,Max_TIMER_write desc";

        System.out.println(entity + " waitsQuery :" + waitsQuery +
                " targetHost :" + targetHost + " portNo :" + portNo);
        System.out.println(entity + " readsQuery :" + readsQuery +
                " targetHost :" + targetHost + " portNo :" + portNo);
        System.out.println(entity + " writesQuery :" + writesQuery +
                " targetHost :" + targetHost + " portNo :" + portNo);

        // These are cleared before each cycle, so keys from an earlier cycle are never reported
        // again.
        finalMeasureHash = new Hashtable();
        waitMethodHash = new Hashtable();
        readMethodHash = new Hashtable();
        writeMethodHash = new Hashtable();
        try {
            // Loads the Connector/J 8 driver class. If it is missing, ClassNotFoundException
            // reaches the outer catch.
            Class.forName(jdbcDriver);
            try {
                // A failed connect is only printed, which leaves conn null so the check below logs
                // it and returns. The finally block still runs, with null arguments.
                conn = DriverManager.getConnection(mysqlURL, props);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (conn == null) {
                this.logToErrorFile(entity, "Connection is null for::", "targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
                return;
            }
            try {
                st = conn.createStatement();
            } catch (Exception e1) {
                e1.printStackTrace();
                // The connection is open by now but the outer finally only sees a null st here, so
                // it is closed before returning.
                closeConn(conn);
                return;
            }

            // The three calls share one Statement, so they must run one after another. Waits go
            // first because they create the finalMeasureHash lists, and reads and writes then add
            // to or create them.
            getWaitMetrics(st, waitsQuery);
            getReadMetrics(st, readsQuery);
            getWriteMetrics(st, writesQuery);

            // On the first cycle the collectors have only filled their snapshots, so there is
            // nothing to compare yet. One row of measureCount values of -5 is reported and the
            // method returns, and the finally block still closes the statement and connection.
            if (firstTime) {
                metrics = new ArrayList();
                for (int i = 0; i < measureCount; i++) {
                    metrics.add(new Double(-5));
                }
                addNewMeasure(metrics);
                firstTime = false;
                return;
            }

            System.out.println(entity + " finalMeasureHash :" + finalMeasureHash +
                    " targetHost :" + targetHost + " portNo :" + portNo);


            // Only keys that reached finalMeasureHash, that is, those within infoCount for some
            // event-name group in any of the three collectors, are reported.
            Enumeration measureKeys = finalMeasureHash.keys();
            ArrayList templist = new ArrayList();

            while (measureKeys.hasMoreElements()) {
                String currKey = (String) measureKeys.nextElement();
                ArrayList fileInfoList = (ArrayList) finalMeasureHash.get(currKey);
                String sqlText = currKey;

                // A key can reach finalMeasureHash through reads alone, so each slot group is
                // reloaded from its own per-kind hash. A kind with no entry gets 0, not -5.
                templist = (ArrayList) waitMethodHash.get(sqlText);
                ArrayList templist2 = (ArrayList) readMethodHash.get(sqlText);
                ArrayList templist3 = (ArrayList) writeMethodHash.get(sqlText);

                if (templist != null && templist.size() != 0) {
                    // Slots 0 to 3 of the wait list hold the count delta, the average, the minimum
                    // and the maximum, in seconds for the last three.
                    fileInfoList.set(0, new Double(getDoubleVal((Double) templist.get(0))));
                    fileInfoList.set(1, new Double(getDoubleVal((Double) templist.get(1))));
                    fileInfoList.set(2, new Double(getDoubleVal((Double) templist.get(2))));
                    fileInfoList.set(3, new Double(getDoubleVal((Double) templist.get(3))));

                } else {
                    System.out.println(entity + " templist1 :" + templist + " targetHost :" + targetHost + " portNo :" + portNo);
                    fileInfoList.set(0, new Double(0));
                    fileInfoList.set(1, new Double(0));
                    fileInfoList.set(2, new Double(0));
                    fileInfoList.set(3, new Double(0));
                }

                if (templist2 != null && templist2.size() != 0) {
                    // Read lists carry their values at 4 to 6 and -5 in every other slot, so only
                    // those slots are copied.
                    fileInfoList.set(4, new Double(getDoubleVal((Double) templist2.get(4))));
                    fileInfoList.set(5, new Double(getDoubleVal((Double) templist2.get(5))));
                    fileInfoList.set(6, new Double(getDoubleVal((Double) templist2.get(6))));

                } else {
                    System.out.println(entity + " templist2 :" + templist2 + " targetHost :" + targetHost + " portNo :" + portNo);
                    fileInfoList.set(4, new Double(0));
                    fileInfoList.set(5, new Double(0));
                    fileInfoList.set(6, new Double(0));

                }

                if (templist3 != null && templist3.size() != 0) {
                    // Write lists keep their values at 7 to 9, the same layout as reads, shifted
                    // by three.
                    fileInfoList.set(7, new Double(getDoubleVal((Double) templist3.get(7))));
                    fileInfoList.set(8, new Double(getDoubleVal((Double) templist3.get(8))));
                    fileInfoList.set(9, new Double(getDoubleVal((Double) templist3.get(9))));

                } else {
                    System.out.println(entity + " templist3 :" + templist3 + " targetHost :" + targetHost + " portNo :" + portNo);
                    fileInfoList.set(7, new Double(0));
                    fileInfoList.set(8, new Double(0));
                    fileInfoList.set(9, new Double(0));

                }
                System.out.println(entity + " key :" + currKey +
                        " finalList :" + fileInfoList);
                // Reports the list under its "event;file" key.
                addNewMeasure(currKey, fileInfoList);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeST(st);
            closeConn(conn);
        }
    }

    /**
     * Fetches wait totals per file instance, converts them to seconds, compares them with the
     * previous snapshot and fills waitMethodHash, keyHash and, for the leading infoCount entries
     * of each event name, finalMeasureHash. Any exception is printed and the snapshot is not
     * replaced.
     */
    private void getWaitMetrics(Statement st, String waitsQuery) {
        ResultSet rs = null;
        try {
            ArrayList tempList = null;
            String temp = "";
            String temp1 = "";
            double countWait = 0.0;
            double totalWait = 0.0;
            double minWait = 0.0;
            double avgWait = 0.0;
            double maxWait = 0.0;

            Hashtable metricsHash = new Hashtable();
            ArrayList metrics = new ArrayList();
            rs = st.executeQuery(waitsQuery);

            // A file can have more than one row under different event names, so the key joins
            // both, as in "event;file".
            while (rs.next()) {
                temp = rs.getString(1);          //Fetching filename;
                temp1 = rs.getString(2);         //Fetching event_name;
                countWait = rs.getDouble(3);     //Fetching Count;
                totalWait = rs.getDouble(4);     //Fetching Total Wait
                minWait = rs.getDouble(5);       //Fetching Minimum Wait
                avgWait = rs.getDouble(6);       //Fetching Average Wait
                maxWait = rs.getDouble(7);       //Fetching Maximum Wait

                // Converts picoseconds to seconds. Example: a max_timer_wait of 4,000,000,000
                // becomes 0.004. Count is a plain number and is left as it is.
                totalWait = totalWait / picoSecondsToSeconds;
                minWait = minWait / picoSecondsToSeconds;
                avgWait = avgWait / picoSecondsToSeconds;
                maxWait = maxWait / picoSecondsToSeconds;

                // Rows with a blank file or event name are dropped, so they are never compared and
                // never reported.
                if (temp1 != null && temp1.trim().length() != 0 &&
                        temp != null && temp.trim().length() != 0) {
                    String key = temp1 + ";" + temp;
                    tempList = new ArrayList();
                    // The snapshot list layout is file, event, count, min, avg, max, total, and
                    // the comparison below reads it by these positions.
                    tempList.add(temp);                          //FileName
                    tempList.add(temp1);                         //EventName
                    tempList.add(new Double(countWait));         //Count Wait
                    tempList.add(new Double(minWait));           //Minimum Wait
                    tempList.add(new Double(avgWait));           //Average Wait        
                    tempList.add(new Double(maxWait));           //Maximum Wait
                    tempList.add(new Double(totalWait));         //Total Wait

                    metricsHash.put(key, tempList);
                }
            }
            closeRS(rs);
            System.out.println(entity + " metricsHash :" + metricsHash.size() +
                    "metricsHash size :" + metricsHash +
                    " targetHost :" + targetHost + " portNo :" + portNo);
            System.out.println(entity + " prevWaitInfoHash :" + prevWaitInfoHash.size() +
                    " targetHost :" + targetHost + " portNo :" + portNo);

            Hashtable diffWaitInfoHash = new Hashtable();
            // Deltas need a previous snapshot. On the first run, or after an empty result, no
            // comparison is done and diffWaitInfoHash stays empty.
            if (prevWaitInfoHash != null && prevWaitInfoHash.size() > 0 &&
                    metricsHash != null && metricsHash.size() > 0) {
                Enumeration collection = metricsHash.keys();
                ArrayList waitInfoList = new ArrayList();

                while (collection.hasMoreElements()) {
                    String key = (String) collection.nextElement();
                    ArrayList fileInfoList = (ArrayList) metricsHash.get(key);
                    if (fileInfoList != null && fileInfoList.size() != 0) {

                        // Files that are new since the previous snapshot have no baseline and are
                        // skipped for this cycle.
                        ArrayList fileInfoBfrList = (ArrayList) prevWaitInfoHash.get(key);
                        if (fileInfoBfrList != null && fileInfoBfrList.size() != 0) {
                            // Event name, which is the grouping key for the ranking below.
                            String info = (String) fileInfoList.get(1);
                            System.out.println(entity + " Current Value :" + getDoubleVal((Double) fileInfoList.get(2)) +
                                    " Prev Value :" + getDoubleVal((Double) fileInfoBfrList.get(2)));
                            System.out.println(entity + " Current Value :" + getDoubleVal((Double) fileInfoList.get(4)) +
                                    " Prev Value :" + getDoubleVal((Double) fileInfoBfrList.get(4)));
                            // getDiff returns -5 when the count went down, for example after a
                            // server restart. In that case the branch below writes zeros.
                            double countWaitDiff = getDiff(getDoubleVal((Double) fileInfoList.get(2)),
                                    getDoubleVal((Double) fileInfoBfrList.get(2)));     //Count Wait
                            double minWaitDiff = getDiff(getDoubleVal((Double) fileInfoList.get(3)),
                                    getDoubleVal((Double) fileInfoBfrList.get(3)));     //Minimum Wait
                            double avgWaitDiff = getDiff(getDoubleVal((Double) fileInfoList.get(4)),
                                    getDoubleVal((Double) fileInfoBfrList.get(4)));     //Average Wait
                            double maxWaitDiff = getDiff(getDoubleVal((Double) fileInfoList.get(5)),
                                    getDoubleVal((Double) fileInfoBfrList.get(5)));     //Maximum Wait
                            double totalWaitDiff = getDiff(getDoubleVal((Double) fileInfoList.get(6)),
                                    getDoubleVal((Double) fileInfoBfrList.get(6)));     //Total Wait
                            // count delta, then total delta per count, the minimum and the maximum, then the key
                            ArrayList diffValues = new ArrayList();
                            diffValues.add(new Double(countWaitDiff));
                            // The average is taken over this interval only. Example: totals of
                            // 0.010 s then 0.016 s with counts 10 then 13 give 0.006 / 3 = 0.002
                            // s. The minimum and maximum are the current cumulative values, not
                            // deltas.
                            if (countWaitDiff > 0) {
                                diffValues.add(new Double(totalWaitDiff / countWaitDiff));
                                diffValues.add(new Double(getDoubleVal((Double) fileInfoList.get(3))));
                                diffValues.add(new Double(getDoubleVal((Double) fileInfoList.get(5))));
                                diffValues.add(key);
                            } else {
                                diffValues.add(new Double(0));
                                diffValues.add(new Double(0));
                                diffValues.add(new Double(0));
                                diffValues.add(key);
                            }


                            // Groups the delta rows by event name, so each event has its own list
                            // to rank.
                            if (diffWaitInfoHash.get(info) == null) {
                                waitInfoList = new ArrayList();
                                waitInfoList.add(diffValues);
                                diffWaitInfoHash.put(info, waitInfoList);
                            } else {
                                waitInfoList = (ArrayList) diffWaitInfoHash.get(info);
                                waitInfoList.add(diffValues);
                                diffWaitInfoHash.put(info, waitInfoList);
                            }
                        }
                    }
                }
            }

            // The new snapshot becomes the baseline even when no comparison happened, which is how
            // the first call primes the next one.
            prevWaitInfoHash = metricsHash;

            System.out.println(entity + " waitInfoHash :" + diffWaitInfoHash);

            Enumeration waitInfoEnum = diffWaitInfoHash.keys();
            ArrayList waitInfoList = new ArrayList();

            while (waitInfoEnum.hasMoreElements()) {
                String key = (String) waitInfoEnum.nextElement();
                waitInfoList = (ArrayList) diffWaitInfoHash.get(key);
                if (waitInfoList != null && waitInfoList.size() > 0) {

                    // Each group is sorted with EgSorter on five-column rows. The resulting order
                    // decides which entries fall within the first infoCount.
                    EgSorter sort = new EgSorter(waitInfoList, 5);
                    ArrayList waitSorted = (ArrayList) sort.sort(4, "Double", "desc");

                    for (int i = 0; i < waitSorted.size(); i++) {
                        ArrayList waits_Sorted = (ArrayList) waitSorted.get(i);
                        if (waits_Sorted != null && waits_Sorted.size() > 0) {
                            ArrayList finalMeasureValues = defaultList();
                            // Slots 0 to 3 receive the count delta, the average per wait, the
                            // minimum and the maximum. Slots 4 to 9 keep -5 until reads or writes
                            // fill them.
                            finalMeasureValues.set(0, new Double(getDoubleVal((Double) waits_Sorted.get(0))));
                            finalMeasureValues.set(1, new Double(getDoubleVal((Double) waits_Sorted.get(1))));
                            finalMeasureValues.set(2, new Double(getDoubleVal((Double) waits_Sorted.get(2))));
                            finalMeasureValues.set(3, new Double(getDoubleVal((Double) waits_Sorted.get(3))));

                            String info = (String) waits_Sorted.get(4);
                            // Only the first infoCount entries of each event group enter
                            // finalMeasureHash. Example: with infoCount 5 and 8 files under one
                            // event, 3 are left out.
                            if (i < infoCount) {    // Default 5
                                finalMeasureHash.put(info, finalMeasureValues);
                                keyHash.put(info, key);
                            }
                            // Every sorted entry is stored here, even past infoCount. If that key
                            // later reaches finalMeasureHash through reads or writes, its wait
                            // values are still reported.
                            waitMethodHash.put(info, finalMeasureValues);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does the same work as the wait collector, using read counters. Its results go into slots 4
     * to 6 only, as the average per read, the minimum and the maximum, and the read count delta
     * itself is not placed in any slot.
     */
    private void getReadMetrics(Statement st, String readsQuery) {
        ResultSet rs = null;
        try {
            ArrayList tempList = null;
            String temp = "";
            String temp1 = "";
            double countRead = 0.0;
            double totalRead = 0.0;
            double minRead = 0.0;
            double avgRead = 0.0;
            double maxRead = 0.0;
            Hashtable metricsHash = new Hashtable();
            ArrayList metrics = new ArrayList();
            rs = st.executeQuery(readsQuery);
            while (rs.next()) {
                temp = rs.getString(1);          //Fetching filename
                temp1 = rs.getString(2);         //Fetching event_name
                countRead = rs.getDouble(3);     //Fetching Count
                totalRead = rs.getDouble(4);     //Fetching Total Read
                minRead = rs.getDouble(5);       //Fetching Minimum Read
                avgRead = rs.getDouble(6);       //Fetching Average Read
                maxRead = rs.getDouble(7);       //Fetching Maximum Read

                // Only the timers are converted. Bytes read are fetched by the query as column 8
                // but not read here.
                totalRead = totalRead / picoSecondsToSeconds;
                minRead = minRead / picoSecondsToSeconds;
                avgRead = avgRead / picoSecondsToSeconds;
                maxRead = maxRead / picoSecondsToSeconds;

                if (temp1 != null && temp1.trim().length() != 0 &&
                        temp != null && temp.trim().length() != 0) {
                    String key = temp1 + ";" + temp;
                    tempList = new ArrayList();

                    tempList.add(temp);                          //FileName
                    tempList.add(temp1);                         //EventName
                    tempList.add(new Double(countRead));         //Count Read
                    tempList.add(new Double(minRead));           //Minimum Read
                    tempList.add(new Double(avgRead));           //Average Read
                    tempList.add(new Double(maxRead));           //Maximum Read
                    tempList.add(new Double(totalRead));         //Total Read

                    metricsHash.put(key, tempList);
                }
            }
            closeRS(rs);

            System.out.println(entity + " metricsHash :" + metricsHash +
                    " targetHost :" + targetHost + " portNo :" + portNo);
            System.out.println(entity + " prevReadsMetricsHash :" + prevReadsMetricsHash +
                    " targetHost :" + targetHost + " portNo :" + portNo);

            Hashtable diffReadInfoHash = new Hashtable();

            // The first read query, or a previous result with no rows, leaves diffReadInfoHash
            // empty, so no read values appear this cycle.
            if (prevReadsMetricsHash != null && prevReadsMetricsHash.size() > 0
                    && metricsHash != null && metricsHash.size() > 0) {

                Enumeration collection = metricsHash.keys();
                ArrayList readInfoList = new ArrayList();

                while (collection.hasMoreElements()) {
                    String key = (String) collection.nextElement();
                    ArrayList fileInfoList = (ArrayList) metricsHash.get(key);
                    if (fileInfoList != null && fileInfoList.size() != 0) {
                        // A file with no previous read row is skipped until the next cycle.
                        ArrayList fileInfoBfrList = (ArrayList) prevReadsMetricsHash.get(key);
                        if (fileInfoBfrList != null && fileInfoBfrList.size() != 0) {

                            String info = (String) fileInfoList.get(1);
                            // The count delta is -5 when the counter went backwards, and the
                            // branch below then writes zeros.
                            double countReadDiff = getDiff(getDoubleVal((Double) fileInfoList.get(2)),
                                    getDoubleVal((Double) fileInfoBfrList.get(2)));     //Count Read
                            double minReadDiff = getDiff(getDoubleVal((Double) fileInfoList.get(3)),
                                    getDoubleVal((Double) fileInfoBfrList.get(3)));     //Minimum Read
                            double avgReadDiff = getDiff(getDoubleVal((Double) fileInfoList.get(4)),
                                    getDoubleVal((Double) fileInfoBfrList.get(4)));     //Average Read
                            double maxReadDiff = getDiff(getDoubleVal((Double) fileInfoList.get(5)),
                                    getDoubleVal((Double) fileInfoBfrList.get(5)));     //Maximum Read
                            double totalReadDiff = getDiff(getDoubleVal((Double) fileInfoList.get(6)),
                                    getDoubleVal((Double) fileInfoBfrList.get(6)));     //Total Read

                            // count delta, then total delta per count, the minimum and the maximum, then the key
                            ArrayList diffValues = new ArrayList();
                            diffValues.add(new Double(countReadDiff));
                            // Average read time for the interval: the total delta divided by the
                            // count delta. Example: 0.004 s over 8 reads gives 0.0005 s.
                            if (countReadDiff > 0) {
                                diffValues.add(new Double(totalReadDiff / countReadDiff));
                                diffValues.add(new Double(getDoubleVal((Double) fileInfoList.get(3))));
                                diffValues.add(new Double(getDoubleVal((Double) fileInfoList.get(5))));
                                diffValues.add(key);
                            } else {
                                diffValues.add(new Double(0));
                                diffValues.add(new Double(0));
                                diffValues.add(new Double(0));
                                diffValues.add(key);
                            }

                            if (diffReadInfoHash.get(info) == null) {
                                readInfoList = new ArrayList();
                                readInfoList.add(diffValues);
                                diffReadInfoHash.put(info, readInfoList);
                            } else {
                                readInfoList = (ArrayList) diffReadInfoHash.get(info);
                                readInfoList.add(diffValues);
                                diffReadInfoHash.put(info, readInfoList);
                            }
                        }
                    }
                }
            }
            // Replaced after the comparison so the next cycle measures from this point.
            prevReadsMetricsHash = metricsHash;

            Enumeration readInfoEnum = diffReadInfoHash.keys();
            ArrayList readInfoList = new ArrayList();

            while (readInfoEnum.hasMoreElements()) {
                String key = (String) readInfoEnum.nextElement();
                readInfoList = (ArrayList) diffReadInfoHash.get(key);

                EgSorter sort = new EgSorter(readInfoList, 5);
                ArrayList readSorted = (ArrayList) sort.sort(4, "Double", "desc");

                for (int i = 0; i < readSorted.size(); i++) {
                    ArrayList reads_Sorted = (ArrayList) readSorted.get(i);
                    if (reads_Sorted != null && reads_Sorted.size() > 0) {
                        ArrayList finalMeasureValues = defaultList();
                        // Slots 4 to 6 take positions 1 to 3 of the delta row: the average, the
                        // minimum and the maximum.
                        finalMeasureValues.set(4, new Double(getDoubleVal((Double) reads_Sorted.get(1))));
                        finalMeasureValues.set(5, new Double(getDoubleVal((Double) reads_Sorted.get(2))));
                        finalMeasureValues.set(6, new Double(getDoubleVal((Double) reads_Sorted.get(3))));

                        String info = (String) reads_Sorted.get(4);
                        if (i < infoCount) {    //Default 5
                            // If the wait collector already placed this key, only the read slots
                            // of the existing list are overwritten, so its wait values stay in
                            // place. That list object may also be held in waitMethodHash.
                            if (finalMeasureHash.get(info) == null) {
                                finalMeasureHash.put(info, finalMeasureValues);
                            } else {
                                ArrayList fileInfoBfrList = (ArrayList) finalMeasureHash.get(info);
                                fileInfoBfrList.set(4, new Double(getDoubleVal((Double) reads_Sorted.get(1))));
                                fileInfoBfrList.set(5, new Double(getDoubleVal((Double) reads_Sorted.get(2))));
                                fileInfoBfrList.set(6, new Double(getDoubleVal((Double) reads_Sorted.get(3))));
                                finalMeasureHash.put(info, fileInfoBfrList);
                            }
                            keyHash.put(info, key);
                        }
                        // All sorted read entries are kept here, and computeMeasures uses them to
                        // fill slots 4 to 6 of any reported key.
                        readMethodHash.put(info, finalMeasureValues);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Write-side counterpart of the read collector, filling slots 7 to 9. The infoCount limit is
     * applied before anything is stored, so writeMethodHash holds only the leading entries of each
     * event group.
     */
    private void getWriteMetrics(Statement st, String writesQuery) {
        ResultSet rs = null;
        try {
            ArrayList tempList = null;
            String temp = "";
            String temp1 = "";
            double countWrite = 0.0;
            double totalWrite = 0.0;
            double minWrite = 0.0;
            double avgWrite = 0.0;
            double maxWrite = 0.0;

            Hashtable metricsHash = new Hashtable();
            ArrayList metrics = new ArrayList();
            rs = st.executeQuery(writesQuery);

            while (rs.next()) {
                temp = rs.getString(1);          //Fetching filename
                temp1 = rs.getString(2);         //Fetching event_name
                countWrite = rs.getDouble(3);     //Fetching Count
                totalWrite = rs.getDouble(4);     //Fetching Total Write
                minWrite = rs.getDouble(5);       //Fetching Minimum Write
                avgWrite = rs.getDouble(6);       //Fetching Average Write
                maxWrite = rs.getDouble(7);       //Fetching Maximum Write

                // Converts the timers from picoseconds to seconds. Example: 1,500,000,000 ps
                // becomes 0.0015 s.
                totalWrite = totalWrite / picoSecondsToSeconds;
                minWrite = minWrite / picoSecondsToSeconds;
                avgWrite = avgWrite / picoSecondsToSeconds;
                maxWrite = maxWrite / picoSecondsToSeconds;

                if (temp1 != null && temp1.trim().length() != 0 &&
                        temp != null && temp.trim().length() != 0) {
                    String key = temp1 + ";" + temp;
                    tempList = new ArrayList();
                    tempList.add(temp);                          //FileName
                    tempList.add(temp1);                         //EventName
                    tempList.add(new Double(countWrite));        //Count Write
                    tempList.add(new Double(minWrite));          //Minimum Write
                    tempList.add(new Double(avgWrite));          //Average Write
                    tempList.add(new Double(maxWrite));          //Maximum Write
                    tempList.add(new Double(totalWrite));        //Total Write
                    metricsHash.put(key, tempList);
                }
            }
            closeRS(rs);

            System.out.println(entity + " metricsHash :" + metricsHash +
                    " targetHost :" + targetHost + " portNo :" + portNo);
            System.out.println(entity + " prevWriteInfoHash :" + prevWriteInfoHash +
                    " targetHost :" + targetHost + " portNo :" + portNo);

            Hashtable diffWriteInfoHash = new Hashtable();
            // Deltas are computed only when both the previous and the current snapshot have rows.
            if (prevWriteInfoHash != null && prevWriteInfoHash.size() > 0 && metricsHash != null && metricsHash.size() > 0) {
                Enumeration collection = metricsHash.keys();
                ArrayList writesInfoList = new ArrayList();
                while (collection.hasMoreElements()) {
                    String key = (String) collection.nextElement();
                    ArrayList fileInfoList = (ArrayList) metricsHash.get(key);
                    if (fileInfoList != null && fileInfoList.size() != 0) {
                        ArrayList fileInfoBfrList = (ArrayList) prevWriteInfoHash.get(key);
                        if (fileInfoBfrList != null && fileInfoBfrList.size() != 0) {
                            String info = (String) fileInfoList.get(1);
                            double countWriteDiff = getDiff(getDoubleVal((Double) fileInfoList.get(2)),
                                    getDoubleVal((Double) fileInfoBfrList.get(2)));     //Count Write
                            double minWriteDiff = getDiff(getDoubleVal((Double) fileInfoList.get(3)),
                                    getDoubleVal((Double) fileInfoBfrList.get(3)));     //Minimum Write
                            double avgWriteDiff = getDiff(getDoubleVal((Double) fileInfoList.get(4)),
                                    getDoubleVal((Double) fileInfoBfrList.get(4)));     //Average Write
                            double maxWriteDiff = getDiff(getDoubleVal((Double) fileInfoList.get(5)),
                                    getDoubleVal((Double) fileInfoBfrList.get(5)));     //Maximum Write
                            double totalWriteDiff = getDiff(getDoubleVal((Double) fileInfoList.get(6)),
                                    getDoubleVal((Double) fileInfoBfrList.get(6)));     //Total Write
                            // count delta, then total delta per count, the minimum and the maximum, then the key
                            ArrayList diffValues = new ArrayList();

                            diffValues.add(new Double(countWriteDiff));
                            // With no new writes, or a counter reset, the values are zeros rather
                            // than a division by zero or by -5.
                            if (countWriteDiff > 0) {
                                diffValues.add(new Double(totalWriteDiff / countWriteDiff));
                                diffValues.add(new Double(getDoubleVal((Double) fileInfoList.get(3))));
                                diffValues.add(new Double(getDoubleVal((Double) fileInfoList.get(5))));
                                diffValues.add(key);
                            } else {
                                diffValues.add(new Double(0));
                                diffValues.add(new Double(0));
                                diffValues.add(new Double(0));
                                diffValues.add(key);
                            }

                            if (diffWriteInfoHash.get(info) == null) {
                                writesInfoList = new ArrayList();
                                writesInfoList.add(diffValues);
                                diffWriteInfoHash.put(info, writesInfoList);

                            } else {
                                writesInfoList = (ArrayList) diffWriteInfoHash.get(info);
                                writesInfoList.add(diffValues);
                                diffWriteInfoHash.put(info, writesInfoList);
                            }
                        }
                    }
                }
            }
            // This write snapshot is the baseline for the next cycle.
            prevWriteInfoHash = metricsHash;

            Enumeration writeInfoEnum = diffWriteInfoHash.keys();
            ArrayList writeInfoList = new ArrayList();

            while (writeInfoEnum.hasMoreElements()) {
                String key = (String) writeInfoEnum.nextElement();
                writeInfoList = (ArrayList) diffWriteInfoHash.get(key);

                if (writeInfoList != null && writeInfoList.size() > 0) {
                    EgSorter sort = new EgSorter(writeInfoList, 5);
                    ArrayList sorted = (ArrayList) sort.sort(4, "Double", "desc");

                    for (int i = 0; i < sorted.size(); i++) {
                        // Entries past infoCount are skipped entirely, so they reach neither
                        // finalMeasureHash nor writeMethodHash.
                        if (i < infoCount) {   //Default 5
                            ArrayList write_Sorted = (ArrayList) sorted.get(i);
                            if (write_Sorted != null && write_Sorted.size() > 0) {
                                ArrayList finalMeasureValues = defaultList();
                                finalMeasureValues.set(7, new Double(getDoubleVal((Double) write_Sorted.get(1))));
                                finalMeasureValues.set(8, new Double(getDoubleVal((Double) write_Sorted.get(2))));
                                finalMeasureValues.set(9, new Double(getDoubleVal((Double) write_Sorted.get(3))));

                                String info = (String) write_Sorted.get(4);

                                System.out.println(entity + " info :" + info +
                                        " measureList :" + finalMeasureValues +
                                        " targetHost :" + targetHost + " portNo :" + portNo);

                                if (i < infoCount) {

                                    // Like the read path, this writes into a list that already
                                    // exists and changes only slots 7 to 9, which keeps values
                                    // from the wait and read collectors.
                                    if (finalMeasureHash.get(info) == null) {
                                        finalMeasureHash.put(info, finalMeasureValues);
                                    } else {
                                        ArrayList fileInfoBfrList = (ArrayList) finalMeasureHash.get(info);
                                        fileInfoBfrList.set(7, new Double(getDoubleVal((Double) write_Sorted.get(1))));
                                        fileInfoBfrList.set(8, new Double(getDoubleVal((Double) write_Sorted.get(2))));
                                        fileInfoBfrList.set(9, new Double(getDoubleVal((Double) write_Sorted.get(3))));

                                        finalMeasureHash.put(info, fileInfoBfrList);
                                    }
                                    keyHash.put(info, key);
                                }
                                writeMethodHash.put(info, finalMeasureValues);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes quietly, so cleanup after a query can never throw.
     */
    void closeRS(ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
            }
            rs = null;
        } catch (Exception e) {
            rs = null;
        }
    }

    /**
     * Called from the finally block of computeMeasures, and any error from close is ignored.
     */
    void closeST(Statement st) {
        try {
            if (st != null) {
                st.close();
            }
            st = null;
        } catch (Exception e) {
            st = null;
        }
    }

    /**
     * Closes the connection, including on the early-return path when createStatement fails. A null
     * argument does nothing.
     */
    void closeConn(Connection conn) {
        try {
            if (conn != null) {
                conn.close();
            }
            conn = null;
        } catch (Exception e) {
            conn = null;
        }
    }

    /**
     * Turns a missing Double into 0.0. Every unboxing of list values goes through this, so a null
     * slot reads as zero.
     */
    public double getDoubleVal(Double input) {
        double d = 0.0;

        if (input != null) {
            d = input.doubleValue();
        }
        return d;
    }

    /**
     * A fresh ten-slot list, every slot -5, so the slots a collector does not fill keep -5 in its
     * results until computeMeasures overwrites them.
     */
    private ArrayList defaultList() {
        ArrayList retVals = new ArrayList();

        try {
            retVals.add(new Double(-5));
            retVals.add(new Double(-5));
            retVals.add(new Double(-5));
            retVals.add(new Double(-5));
            retVals.add(new Double(-5));
            retVals.add(new Double(-5));
            retVals.add(new Double(-5));
            retVals.add(new Double(-5));
            retVals.add(new Double(-5));
            retVals.add(new Double(-5));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVals;
    }

    /**
     * The difference of two cumulative values, or -5 when either is negative or the counter went
     * down. Example: 10 and 4 give 6, while 3 and 4 give -5.
     */
    private double getDiff(double val1, double val2) {
        double d = -5;
        if (val1 >= 0 && val2 >= 0 && val1 >= val2) {
            d = val1 - val2;
        }
        return d;
    }

    /**
     * Returns the trimmed text, or "-" when the key is null or blank.
     */
    private String getValue(String key) {
        String val = "-";
        if (key != null && key.trim().length() != 0) {
            val = key.trim();
        }
        return val;
    }

    /**
     * Runs two cycles a second apart. The first only primes the snapshots, so the second reports
     * the activity between them.
     */
    public static void main(String[] args) {
        MySQLFileIOTest test = new MySQLFileIOTest(args);
        for (int i = 0; i < 2; i++) {
            try {
                test.computeMeasures(new Hashtable());
                Thread.sleep(1000 * 1);
            } catch (Exception e) {
            }
        }
    }
}
