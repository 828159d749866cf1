/*
 * Turns successive snapshots of per-collection counter lists, found under "Top" in each instance
 * of the "serverStatus" data, into per-database measures and per-database top-five collection
 * rows. computeMeasures walks each host and then each instance. It compares each dotted key's list
 * with the list from the previous poll, kept per instance key in prevValueHT_WRAP. It folds the
 * differences into one 18-value aggregate per database, taken as the text before the first dot,
 * and also builds one 25-value row per collection. Each database's rows are ordered sixteen ways;
 * up to five rows from each ordering become separator-joined strings in the dd tables, and leading
 * values go into maxMeasHash and maxMeasRateHash. Each aggregate is then joined with those values
 * into a 26-value list for addNewMeasure under the database name. An instance's first poll only
 * stores a baseline, and freeTest clears only the dd tables, so baselines and maxima carry over
 * between runs.
 */
import com.egurkha.util.EgSorter;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;

/**
 * All working state lives in instance fields, so the same object must be kept across polls for the
 * differences to work. A freshly built object has no baseline, and its first computeMeasures call
 * adds no measures.
 */
public class MongoTopCollTest extends MongoDBBase {


    /**
     * Baseline for the instance being processed: maps each Top key to the counter list seen on the
     * previous poll. It is swapped in from prevValueHT_WRAP at the start of each instance and
     * written back at the end, so between instances it holds only the last instance's snapshot.
     */
    Hashtable prevHash = new Hashtable();
    /**
     * Per database, the read-lock rows from the ordering on sort column 4. Unlike the other dd
     * tables it is replaced with an empty table at the start of every instance. After a poll it
     * therefore holds rows from the last instance only, while the other dd tables keep entries
     * from earlier instances until freeTest.
     */
    Hashtable ddReadLockHash = new Hashtable();
    /**
     * Separator placed between the 18 fields of every dd row string. It starts empty, and the
     * constructor loads it once from EgTesterInfo. Being static, every instance shares the value
     * loaded by the first constructor that ran.
     */
    private static String fieldSep = new String("");
    /**
     * Lock for that one-time load. new String makes a distinct object, so this lock is not the
     * interned "x" literal that other code in the same JVM might also synchronize on.
     */
    private static String sync0 = new String("x");
    /**
     * Per database, rows from the ordering on sort column 3, carrying indexes 2 and 3. A row is
     * dropped when its index 2 is not positive.
     */
    Hashtable ddReadLockTime = new Hashtable();
    /**
     * Per database, rows from the ordering on sort column 6 that carry indexes 4 and 5 in their
     * fourth and fifth fields. A row is kept only when index 5 is positive.
     */
    Hashtable ddWriteLockHash = new Hashtable();
    /**
     * Per database, rows from the ordering on sort column 5, laid out like ddWriteLockHash rows
     * but kept only when index 4 is positive.
     */
    Hashtable ddWriteLockTime = new Hashtable();
    /**
     * Per database, rows from the ordering on sort column 7 carrying indexes 6 and 7 and the ratio
     * at index 18. The whole entry is filled only when the first row's index 6 parses to a
     * positive number.
     */
    Hashtable ddQueryHash = new Hashtable();
    /**
     * Per database, rows from sort column 9 carrying indexes 8 and 9 and the ratio at index 19,
     * gated on the first row's index 8.
     */
    Hashtable ddGetMoreHash = new Hashtable();
    /**
     * Per database, rows from sort column 11 carrying indexes 10 and 11 and the ratio at index 20,
     * gated on the first row's index 10.
     */
    Hashtable ddInsertHash = new Hashtable();
    /**
     * Per database, rows from sort column 13 carrying indexes 12 and 13 and the ratio at index 21,
     * gated on the first row's index 12.
     */
    Hashtable ddUpdateHash = new Hashtable();
    /**
     * Per database, rows from sort column 15 carrying indexes 14 and 15 and the ratio at index 22,
     * gated on the first row's index 14.
     */
    Hashtable ddRemoveHash = new Hashtable();
    /**
     * Per database, rows from sort column 17 carrying indexes 16 and 17 and the ratio at index 23,
     * gated on the first row's index 16.
     */
    Hashtable ddCmdHash = new Hashtable();
    /**
     * Per database, six leading values: index 6, 8, 10, 12, 14 and 16 of the first row in each of
     * the six orderings on sort columns 7 to 17. A value is 0.0 when its ordering is empty or the
     * value does not parse. They become measure entries 14 to 19. freeTest does not clear this
     * table, so a database keeps its last entry until it appears again.
     */
    Hashtable maxMeasHash = new Hashtable();
    /**
     * Per database, the same strings as ddQueryHash, but taken from the ordering on sort column 19
     * and gated on the first row's ratio at index 18.
     */
    Hashtable ddQueryRateHash = new Hashtable();
    /**
     * Per database, the same strings as ddGetMoreHash, taken from sort column 20 and gated on the
     * first row's ratio at index 19.
     */
    Hashtable ddGetMoreRateHash = new Hashtable();
    /**
     * Per database, the same strings as ddInsertHash, taken from sort column 21 and gated on the
     * first row's ratio at index 20.
     */
    Hashtable ddInsertRateHash = new Hashtable();
    /**
     * Per database, the same strings as ddUpdateHash, taken from sort column 22 and gated on the
     * first row's ratio at index 21.
     */
    Hashtable ddUpdateRateHash = new Hashtable();
    /**
     * Per database, the same strings as ddRemoveHash, taken from sort column 23 and gated on the
     * first row's ratio at index 22.
     */
    Hashtable ddRemoveRateHash = new Hashtable();
    /**
     * Per database, the same strings as ddCmdHash, taken from sort column 24 and gated on the
     * first row's ratio at index 23.
     */
    Hashtable ddCmdRateHash = new Hashtable();
    /**
     * Per database, the ratio fields at indexes 18 to 23 from the first row of each of the six
     * rate orderings. They become the last six entries of the measure list, and freeTest leaves
     * them in place.
     */
    Hashtable maxMeasRateHash = new Hashtable();
    /**
     * Keyed by the instance key alone, with no part for the host key; each value is a Hashtable
     * whose "prevHash" entry is that instance's baseline. This is the state that links one poll to
     * the next.
     */
    private Hashtable prevValueHT_WRAP = new Hashtable();
    /**
     * Holder for the current instance's "prevHash" entry. It is either the stored holder, so
     * writing to it updates prevValueHT_WRAP directly, or a new one that is stored at the end of
     * the instance.
     */
    private Hashtable prevValueHT = new Hashtable();
    /**
     * Runs one pass from the command line with an empty parameter table. A fresh object has no
     * baseline, so this single pass computes no differences and adds no measures.
     */
    public static void main(String[] args) {
        new MongoTopCollTest(args).computeMeasures(new Hashtable());
    }

    /**
     * Hands args to the base class, then sets the measure count from the inherited measureCount
     * and turns on isNewDynamicInfoTest before the separator is loaded.
     */
    public MongoTopCollTest(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
        // Double-checked load. The outer test skips the lock once the separator is set, and the
        // inner test stops a thread that waited on the lock from loading it a second time.
        if(fieldSep.length() == 0){
            synchronized(sync0){
                if(fieldSep.length() == 0){
                    fieldSep = new EgTesterInfo("agent").getDDSeparator1();
                }
            }
        }
    }

    /**
     * Runs one full poll. It returns early, adding nothing and touching no baseline, when getData
     * gives null or the "serverStatus" table is missing or empty. Any exception inside the loops
     * is logged once and ends the whole poll. Instances after the failing one are then skipped,
     * and the failing instance's new baseline is not saved.
     */
    public void computeMeasures(Hashtable measureParams) {
        Hashtable metricHash = null;
        String msgPrefix = methodNameTemplate("computeMeasures");


        try {
            collectMetrics();
            metricHash = getData();


            // A null result ends the poll here, before any instance is touched.
            if (metricHash == null) {
                printOut(msgPrefix + "After call getData() method ::: metricHash.size : " + 0 + " metricHash : " + metricHash);

                return;
            }
            printOut(msgPrefix + "After call getData() method ::: metricHash.size : " + metricHash.size() + " metricHash : " + metricHash);


            // The result is read as a table whose "serverStatus" entry maps host key to instance
            // key to an instance table. Each instance table holds a "Top" table of counter lists.
            Hashtable srvStatusWrap = (Hashtable) metricHash.get("serverStatus");

            printOut(msgPrefix + " srvStatusWrap :" + srvStatusWrap + " reportingName :" + reportingName + " targetHost :" + targetHost + " portNo :" + portNo);
            // An empty table also ends the poll early. The dd tables and baselines keep their
            // earlier contents.
            if (srvStatusWrap == null || srvStatusWrap.size() == 0) {
                return;
            }

            // Hosts and instances are visited in Hashtable order. The order matters only where two
            // instances report the same database name: the later one then overwrites the earlier
            // one's dd entries and maxima.
            for (String hostHashKey : (Set<String>) srvStatusWrap.keySet()) {

                Hashtable hostHash = (Hashtable) srvStatusWrap.get(hostHashKey);

                for (String instanceHashKey : (Set<String>) hostHash.keySet()) {
                    Hashtable instanceHash = (Hashtable) hostHash.get(instanceHashKey);
                    // Restores this instance's baseline, or starts empty. The lookup uses the
                    // instance key alone, so two hosts reporting the same instance key read and
                    // write one shared baseline.
                    if(!prevValueHT_WRAP.isEmpty() && prevValueHT_WRAP.containsKey(instanceHashKey)){
                        prevValueHT = (Hashtable) prevValueHT_WRAP.get(instanceHashKey);
                        // The baseline is read from the "prevHash" key, the only key this code
                        // ever stores in the holder.
                        prevHash = (Hashtable) prevValueHT.get("prevHash");
                    } else {
                        // first poll of this instance: nothing to diff against yet
                        prevValueHT = new Hashtable();
                        prevHash = new Hashtable();
                    }
                    // Per-instance work tables. dbTopCollHash maps a database name to its 18-value
                    // aggregate. diffCollectionHash maps each dotted key to its list of
                    // differences. dbValToListHash maps a database name to its list of 25-value
                    // collection rows.
                    Hashtable dbTopCollHash = new Hashtable();
                    Hashtable diffCollectionHash = new Hashtable();
                    Hashtable dbValToListHash = new Hashtable();
                    ArrayList maxVals = new ArrayList();
                    ArrayList maxValsRate = new ArrayList();
                    ddReadLockHash = new Hashtable();
                    // Each "Top" entry maps a key to a list of counters. Only keys containing a
                    // dot are used, and the text before the first dot is taken as the database
                    // name.
                    Hashtable topCollectionHash = (Hashtable) instanceHash.get("Top");

                    printOut(msgPrefix + " topCollectionHash :" + topCollectionHash + " reportingName :" + reportingName + " targetHost :" + targetHost + " portNo :" + portNo);
                    printOut(msgPrefix + " prevHash :" + prevHash + " reportingName :" + reportingName + " targetHost :" + targetHost + " portNo :" + portNo);
                    // A missing or empty "Top" section produces no differences, so nothing is
                    // added for this instance. The baseline is still saved at the end.
                    if (topCollectionHash != null && topCollectionHash.size() > 0) {
                        Enumeration enumForTopColls = topCollectionHash.keys();
                        while (enumForTopColls.hasMoreElements()) {
                            String firstRow = (String) enumForTopColls.nextElement();

                            // Differences are computed only when a baseline exists. A key that is
                            // new since the last poll has no previous list, so getDiffList returns
                            // an empty list and the key is left out of this poll. It is compared
                            // from the next poll on.
                            if (firstRow.indexOf(".") >= 0 && (prevHash != null && prevHash.size() > 0)) {
                                // The current list is compared index by index with the same key's
                                // list from the previous poll. Both values are cast to ArrayList,
                                // the form in which the snapshot stores them.
                                ArrayList diffExtractedobjAl = getDiffList((ArrayList) topCollectionHash.get(firstRow), (ArrayList) prevHash.get(firstRow));
                                // An empty result also comes from an empty current list, so only
                                // keys with both lists present and non-empty reach the
                                // aggregation.
                                if(diffExtractedobjAl != null && diffExtractedobjAl.size() > 0){
                                    diffCollectionHash.put(firstRow, diffExtractedobjAl);
                                }
                            }
                        }
                    }
                    // The current snapshot becomes the baseline before any of the diffs are
                    // processed. It is a shallow clone, so the counter lists themselves are shared
                    // with the current data. Without a Top section the older baseline is kept.
                    if (topCollectionHash != null) {
                        prevHash = (Hashtable)topCollectionHash.clone();
                    }
                    printOut(msgPrefix + " diffCollectionHash :" + diffCollectionHash + " reportingName :" + reportingName + " targetHost :" + targetHost + " portNo :" + portNo);
                    // Builds, per database, an 18-value aggregate. Index 0 counts the collections
                    // seen and index 1 counts those whose index-3 difference is positive. Even
                    // indexes 2 to 16 are divided by 1,000,000 before being summed, and odd
                    // indexes 3 to 17 are summed as they are. Example: a.x with 3000000 at index 2
                    // and 5 at index 3, then a.y with 1000000 and 0, gives index 0 = 2, index 1 =
                    // 1, index 2 = 4.0 and index 3 = 5, in either visiting order.
                    if (diffCollectionHash != null && diffCollectionHash.size() > 0) {
                        Enumeration enumForDiffColls = diffCollectionHash.keys();
                        String dbName = null;
                        while (enumForDiffColls.hasMoreElements()) {
                            String currentRow = (String) enumForDiffColls.nextElement();
                            // A difference list mirrors its current counter list index for index,
                            // so index n here lines up with index n of the aggregate.
                            ArrayList thisdiffCollAl = (ArrayList) diffCollectionHash.get(currentRow);
                            dbName = null;

                            // Only dotted keys were compared, so dbName gets set here for every
                            // entry. It ends up blank only for a key that starts with a dot, such
                            // as ".x", and that key is skipped by the next test.
                            if (currentRow.indexOf(".") >= 0) {
                                // Only the text before the first dot counts, so "a.b.c" belongs to
                                // database "a". The whole key is kept for the row.
                                dbName = currentRow.substring(0, currentRow.indexOf(".")).trim();
                            }
                            if (dbName != null && dbName.trim().length() != 0) {
                                // dbValAl holds Double values for the aggregate, and dbValAlDDStr
                                // holds the same values as formatted strings; only the string copy
                                // feeds the ratios and the row. In the existing-database branch
                                // dbValAl is replaced by the stored aggregate while the string
                                // list stays fresh. Each of its 18 entries is therefore written in
                                // that branch before it is read.
                                ArrayList dbValAl = new ArrayList();
                                ArrayList dbValAlDDStr = new ArrayList();
                                //Initialize all 18 columns with zeros
                                for (int zi = 0; zi < 18; zi++) {

                                    dbValAl.add(new Double("0"));
                                    dbValAlDDStr.add(new String("0"));
                                }

                                double d6 = 0.0;

                                ArrayList dbTopCollColl = null;
                                // Second or later collection of this database in this poll. The
                                // stored aggregate list is changed in place, so the map entry
                                // already holds the new values before the put at the end.
                                if (dbTopCollHash.containsKey(dbName)) {

                                    dbValAl = (ArrayList) dbTopCollHash.get(dbName);
                                    // Index 0 is parsed back from its Double's text and
                                    // incremented, giving the number of this database's
                                    // collections with differences so far this poll.
                                    double d = Double.parseDouble(dbValAl.get(0).toString()) + 1;
                                    dbValAl.set(0, new Double(d));
                                    // The string copy of index 0 is written here because this
                                    // branch starts from a fresh list of "0" strings.
                                    dbValAlDDStr.set(0, removeExpAndRoundDD(d));

                                    // Covers indexes 2 to 17, since the aggregate always has 18
                                    // entries. A shorter difference list, or text that does not
                                    // parse, adds 0 at that index because both reads are guarded.
                                    for (int vi = 2; vi < dbValAl.size(); vi++) {

                                        double d8 = 0.0;

                                        double d10 = 0.0;
                                        double token1 = 0.0;
                                        // sarr is vi - 2. It is used only when vi is 3, so it
                                        // addresses index 1.
                                        int sarr = vi - 2;
                                        try {
                                            // This collection's difference. A missing index throws
                                            // IndexOutOfBoundsException, which the catch turns
                                            // into 0, the same as for unparsable text.
                                            d8 = Double.parseDouble(thisdiffCollAl.get(vi).toString());
                                        } catch (Exception ee) {
                                        }
                                        try {
                                            // The running sum from the database's earlier
                                            // collections.
                                            d10 = Double.parseDouble(dbValAl.get(vi).toString());
                                        } catch (Exception ee) {
                                        }
                                        // Index 1 counts collections whose index-3 difference is
                                        // positive. It is bumped here, while index 3 itself is
                                        // summed further down in the same pass.
                                        if (vi == 3) {

                                            double d11 = Double.parseDouble(dbValAl.get(sarr).toString());
                                            if (d8 > 0.0) {
                                                d11 = d11 + 1;
                                                dbValAl.set(sarr, new Double(d11));
                                                dbValAlDDStr.set(sarr, removeExpAndRoundDD(d11));
                                            } else {
                                                // The unchanged count is written again so that its
                                                // string copy, which started at "0", matches the
                                                // aggregate.
                                                dbValAl.set(sarr, new Double(d11));
                                                dbValAlDDStr.set(sarr, removeExpAndRoundDD(d11));
                                            }

                                        }
                                        // Odd indexes add the raw difference. Even indexes add the
                                        // difference in millionths, and the new sum is rounded to
                                        // four decimals. Example: a running 3.0 plus a difference
                                        // of 1500000 gives 4.5.
                                        double d13 = 0.0;
                                        d13 = d8 + d10;
                                        // time columns are converted from microseconds
                                        if (vi == 2 || vi == 4 || vi == 6 || vi == 8 || vi == 10 || vi == 12 || vi == 14 || vi == 16) {
                                            d13 = removeExpAndRound(d8 / 1000000 + d10);

                                        }

                                        // Both copies are kept in step so that the ratio loop and
                                        // the row see the new sum.
                                        dbValAl.set(vi, new Double(d13));
                                        dbValAlDDStr.set(vi, removeExpAndRoundDD(d13));
                                    }
									
                                    double d10 = 0.0;
                                    double d11 = 0.0;
                                    double d12 = 0.0;
                                    double d13 = 0.0;
                                    double d14 = 0.0;
                                    double d15 = 0.0;
                                    //Ratio of each column to the next one; only the operation columns are kept
                                    for (int vi = 0; vi < dbValAl.size() - 1; vi++) {

                                        // The values are read back from the formatted strings, so
                                        // they are already rounded to four decimals.
                                        double d18 = Double.parseDouble(dbValAlDDStr.get(vi).toString());
                                        double d20 = Double.parseDouble(dbValAlDDStr.get(vi + 1).toString());
                                        double d21 = 0.0;

                                        // A zero or negative divisor leaves the ratio at 0 instead
                                        // of dividing. For example, 2.5 over 0 stays 0.
                                        if (d20 > 0.0) {
                                            d21 = removeExpAndRound(d18 / d20);
                                        }
                                        // Pair 6/7 goes to row index 18, 8/9 to 19, and so on up
                                        // to 16/17 at 23. The other pairs are computed but not
                                        // kept.
                                        if (vi == 6) {
                                            d10 = d21;
                                        }
                                        if (vi == 8) {
                                            d11 = d21;
                                        }
                                        if (vi == 10) {
                                            d12 = d21;
                                        }
                                        if (vi == 12) {
                                            d13 = d21;
                                        }
                                        if (vi == 14) {
                                            d14 = d21;
                                        }
                                        if (vi == 16) {
                                            d15 = d21;
                                        }


                                    }

                                    // The list already exists, because dbTopCollHash and
                                    // dbValToListHash are always filled together under the same
                                    // name at the end of each entry.
                                    dbTopCollColl = (ArrayList) dbValToListHash.get(dbName);
                                    // Row layout, 25 entries: 0 to 17 are the aggregate strings,
                                    // 18 to 23 the ratios for pairs 6/7 to 16/17, and 24 the full
                                    // key. The sorter below is built for this width, and every row
                                    // reader takes the key from index 24.
                                    ArrayList newValAl = new ArrayList();
                                    // In this branch the strings are the database's running
                                    // totals, so a later collection's row repeats the counts of
                                    // the collections before it, added to its own.
                                    for (int zeei = 0; zeei < dbValAlDDStr.size(); zeei++) {

                                        newValAl.add(dbValAlDDStr.get(zeei).toString());

                                    }
                                    // The ratios follow the 18 aggregate strings in pair order,
                                    // filling indexes 18 to 23.
                                    newValAl.add(removeExpAndRoundDD(d10));
                                    newValAl.add(removeExpAndRoundDD(d11));
                                    newValAl.add(removeExpAndRoundDD(d12));
                                    newValAl.add(removeExpAndRoundDD(d13));
                                    newValAl.add(removeExpAndRoundDD(d14));
                                    newValAl.add(removeExpAndRoundDD(d15));

                                    // The full key goes last, at index 24.
                                    newValAl.add(currentRow);
                                    // Appends to the list shared with dbValToListHash, so no put
                                    // is needed for the row to be stored.
                                    dbTopCollColl.add(newValAl);
                                } else {
//							First row and there are no previous values it must be a new value

                                    dbValAl.set(0, new Double(1));
                                    // Index 0 starts at 1 for this first collection. Index 1 is
                                    // set inside the loop when vi is 3.
                                    dbValAlDDStr.set(0, new String("1"));
                                    // This loop follows the length of the difference list and
                                    // parses each entry without a guard. Text that does not parse
                                    // throws to the outer handler and ends the poll. getDiffList
                                    // writes formatted numbers, so its output parses.
                                    for (int vi = 2; vi < thisdiffCollAl.size(); vi++) {
                                        double d10 = 0.0;
                                        double d11 = 0.0;
                                        double d12 = 0.0;

                                        // Here the difference is the whole value, with no running
                                        // sum to add.
                                        d10 = Double.parseDouble(thisdiffCollAl.get(vi).toString());
                                        // Index 1 becomes 1 or 0 depending on whether the index-3
                                        // difference is positive. A negative difference, which
                                        // getDiffList gives after a counter drop, counts as 0.
                                        if (vi == 3) {

                                            if (d10 > 0.0) {
                                                dbValAl.set(1, new Double(1));
                                                dbValAlDDStr.set(1, new String("1"));
                                            } else {
                                                dbValAl.set(1, new Double(0));
                                                dbValAlDDStr.set(1, new String("0"));
                                            }

                                        }

                                        String da = "0.0";
                                        // Even indexes are divided by 1,000,000 and rounded to
                                        // four decimals. For example, 3000000 gives 3.0 and 1234
                                        // gives 0.0012.
                                        if (vi == 2 || vi == 4 || vi == 6 || vi == 8 || vi == 10 || vi == 12 || vi == 14 || vi == 16) {
                                            d10 = removeExpAndRound(d10 / 1000000);
                                        }
                                        // Both copies hold this collection's own value. Later
                                        // collections of the same database add onto dbValAl.
                                        dbValAl.set(vi, new Double(d10));
                                        dbValAlDDStr.set(vi, removeExpAndRoundDD(d10));
                                    }

                                    double d11 = 0.0;
                                    double d12 = 0.0;
                                    double d13 = 0.0;
                                    double d14 = 0.0;
                                    double d15 = 0.0;
                                    double d16 = 0.0;

                                    // Same pairwise ratios as in the other branch, here taken from
                                    // this collection's own values because the aggregate holds
                                    // only this collection so far.
                                    for (int vi = 0; vi < dbValAl.size() - 1; vi++) {

                                        double d18 = Double.parseDouble(dbValAlDDStr.get(vi).toString());
                                        double d20 = Double.parseDouble(dbValAlDDStr.get(vi + 1).toString());
                                        double d21 = 0.0;
                                        if (d20 > 0.0) {
                                            d21 = removeExpAndRound(d18 / d20);
                                        }
                                        if (vi == 6) {
                                            d11 = d21;
                                        }
                                        if (vi == 8) {
                                            d12 = d21;
                                        }
                                        if (vi == 10) {
                                            d13 = d21;
                                        }
                                        if (vi == 12) {
                                            d14 = d21;
                                        }
                                        if (vi == 14) {
                                            d15 = d21;
                                        }
                                        if (vi == 16) {
                                            d16 = d21;
                                        }
										
                                    }

                                    // The row is built the same way as in the other branch: 18
                                    // strings, six ratios, then the key.
                                    ArrayList newValAl = new ArrayList();
                                    for (int kbi = 0; kbi < dbValAlDDStr.size(); kbi++) {
                                        newValAl.add(dbValAlDDStr.get(kbi).toString());

                                    }
                                    // A new row list is started. It is stored under the database
                                    // name below and extended by later collections of the same
                                    // database.
                                    dbTopCollColl = new ArrayList();
                                    newValAl.add(removeExpAndRoundDD(d11));
                                    newValAl.add(removeExpAndRoundDD(d12));
                                    newValAl.add(removeExpAndRoundDD(d13));
                                    newValAl.add(removeExpAndRoundDD(d14));
                                    newValAl.add(removeExpAndRoundDD(d15));
                                    newValAl.add(removeExpAndRoundDD(d16));
                                    // The full key again sits at index 24, where every block of
                                    // the second stage reads it.
                                    newValAl.add(currentRow);

                                    dbTopCollColl.add(newValAl);
                                }
                                //add new descriptor for the dbvalueslist
                                dbTopCollHash.put(dbName, dbValAl);
                                // Both maps are stored in the same step, so they stay keyed by the
                                // same names; the lookup in the existing-database branch depends
                                // on this.
                                dbValToListHash.put(dbName, dbTopCollColl);
                            }
                        }
                    }


                    // Second stage: for each database, the collection rows are ordered sixteen
                    // ways. Up to five rows from the top of each ordering become strings of 18
                    // fields, with the key first and "-" in the fields that the ordering does not
                    // fill. In all sixteen blocks, the number passed to sort is one more than the
                    // row index the block tests or reports first. For example, sort 4 tests index
                    // 3 and sort 7 reads index 6.
                    if (dbValToListHash != null && dbValToListHash.size() > 0) {
                        Enumeration dbCollEnumForDD = dbValToListHash.keys();
                        while (dbCollEnumForDD.hasMoreElements()) {
                            String activeDBName = (String) dbCollEnumForDD.nextElement();
                            // One row for each collection of this database that had differences
                            // this poll.
                            ArrayList dbColWithDescAl = (ArrayList) dbValToListHash.get(activeDBName);

                            // Six leading values from the count orderings and six from the rate
                            // orderings. Each stays 0.0 when its ordering returns nothing or its
                            // first row's value does not parse.
                            ArrayList maxAl = new ArrayList();
                            ArrayList rateMaxAl = new ArrayList();
                            double maxVal = 0.0;
                            double maxVal1 = 0.0;
                            double maxVal2 = 0.0;
                            double maxVal3 = 0.0;
                            double maxVal4 = 0.0;
                            double maxVal5 = 0.0;
                            double rmaxVal = 0.0;
                            double rmaxVal1 = 0.0;
                            double rmaxVal2 = 0.0;
                            double rmaxVal3 = 0.0;
                            double rmaxVal4 = 0.0;
                            double rmaxVal5 = 0.0;

                            // Each database's list is created together with its first row, so it
                            // has at least one row here.
                            if (dbColWithDescAl != null && dbColWithDescAl.size() > 0) {
                                // One sorter serves all sixteen orderings of the same rows, and it
                                // is given the row width of 25.
                                EgSorter egSt = new EgSorter(dbColWithDescAl, 25);
                                // Read-lock block: taken from the ordering on sort column 4. It
                                // reports indexes 2 to 5 and keeps a row only when index 3 parses
                                // to a positive number.
                                ArrayList sortedReadLockAl = (ArrayList) egSt.sort(4, "Double", "desc");
                                if (sortedReadLockAl != null && sortedReadLockAl.size() > 0) {
                                    ArrayList collColWithDescAl = new ArrayList();
                                    // The break at i == 5 counts rows examined, not rows kept. A
                                    // row skipped by continue still uses one of the five places,
                                    // so fewer than five strings come out when some of the top
                                    // rows fail the test. The same holds in every block below.
                                    for (int i = 0; i < sortedReadLockAl.size(); i++) {
                                        if (i == 5) {
                                            break;
                                        }
                                        // Each row is the 25-entry list from the first stage, and
                                        // its values are read as text.
                                        ArrayList curRowColl = (ArrayList) sortedReadLockAl.get(i);

                                        String readLockCount = curRowColl.get(2).toString();
                                        String readLockVal = curRowColl.get(3).toString();
                                        String writeLockCount = curRowColl.get(4).toString();
                                        String writeLockVal = curRowColl.get(5).toString();
                                        // getDoubleValue gives -5.0 for text that does not parse,
                                        // including blank text, so such rows fail the test below.
                                        double curVal = getDoubleValue(readLockVal);
                                        if (curVal <= 0) {
                                            continue;
                                        }
                                        // Index 24 holds the full key, which leads the output
                                        // string.
                                        String currentDB = curRowColl.get(24).toString();

                                        if (readLockCount == null || readLockCount.trim().length() == 0) {
                                            readLockCount = "-";
                                        }

                                        if (readLockVal == null || readLockVal.trim().length() == 0) {
                                            readLockVal = "-";
                                        }
                                        if (writeLockCount == null || writeLockCount.trim().length() == 0) {
                                            writeLockCount = "-";
                                        }

                                        if (writeLockVal == null || writeLockVal.trim().length() == 0) {
                                            writeLockVal = "-";
                                        }


                                        // Output fields: key, indexes 2, 3, 4 and 5, then thirteen
                                        // placeholders, 18 fields in all. Every block below also
                                        // builds 18 fields.
                                        StringBuffer readLockBuf = new StringBuffer();
                                        //Collection details dbName, collectionname and collection part
                                        readLockBuf.append(currentDB);
                                        readLockBuf.append(fieldSep);
                                        readLockBuf.append(readLockCount);
                                        readLockBuf.append(fieldSep);
                                        readLockBuf.append(readLockVal);
                                        readLockBuf.append(fieldSep);
                                        readLockBuf.append(writeLockCount);
                                        readLockBuf.append(fieldSep);
                                        readLockBuf.append(writeLockVal);
                                        //Placeholders for the remaining columns
                                        readLockBuf.append(fieldSep);
                                        readLockBuf.append("-");
                                        readLockBuf.append(fieldSep);
                                        readLockBuf.append("-");
                                        readLockBuf.append(fieldSep);
                                        readLockBuf.append("-");
                                        readLockBuf.append(fieldSep);
                                        readLockBuf.append("-");
                                        readLockBuf.append(fieldSep);
                                        readLockBuf.append("-");
                                        readLockBuf.append(fieldSep);
                                        readLockBuf.append("-");
                                        readLockBuf.append(fieldSep);
                                        readLockBuf.append("-");
                                        readLockBuf.append(fieldSep);
                                        readLockBuf.append("-");
                                        readLockBuf.append(fieldSep);
                                        readLockBuf.append("-");
                                        readLockBuf.append(fieldSep);
                                        readLockBuf.append("-");
                                        readLockBuf.append(fieldSep);
                                        readLockBuf.append("-");
                                        readLockBuf.append(fieldSep);
                                        readLockBuf.append("-");
                                        readLockBuf.append(fieldSep);
                                        readLockBuf.append("-");

                                        // Fields are joined with fieldSep and nothing is escaped,
                                        // so a key that contains the separator shifts every later
                                        // field.
                                        collColWithDescAl.add(readLockBuf.toString());
                                        // The same list object is put again on every kept row, so
                                        // the entry ends up with all kept rows. A database whose
                                        // examined rows all fail the test gets no entry.
                                        ddReadLockHash.put(activeDBName, collColWithDescAl);
                                    }
                                }

                                // Read-time block: taken from the ordering on sort column 3. It
                                // reports indexes 2 and 3 and keeps rows whose index 2 is
                                // positive.
                                ArrayList sortedTopReadTimeAl = (ArrayList) egSt.sort(3, "Double", "desc");
                                if (sortedTopReadTimeAl != null && sortedTopReadTimeAl.size() > 0) {
                                    ArrayList collColWithDescAl = new ArrayList();
                                    String readTime = null;
                                    String writeTime = null;
                                    for (int i = 0; i < sortedTopReadTimeAl.size(); i++) {
                                        if (i == 5) {
                                            break;
                                        }
                                        ArrayList curRowColl = (ArrayList) sortedTopReadTimeAl.get(i);
                                        readTime = curRowColl.get(2).toString();
                                        writeTime = curRowColl.get(3).toString();
                                        String collPart = curRowColl.get(24).toString();
                                        // Rows whose index 2 does not parse to a positive number
                                        // are skipped, but they still use one of the five places.
                                        double curVal = getDoubleValue(readTime);
                                        if (curVal <= 0) {
                                            continue;
                                        }
                                        if (readTime == null || readTime.trim().length() == 0) {
                                            readTime = "-";
                                        }

                                        if (writeTime == null || writeTime.trim().length() == 0) {
                                            writeTime = "-";
                                        }
                                        // Fields: key, index 2, index 3, then fifteen
                                        // placeholders.
                                        StringBuffer readTimeBuf = new StringBuffer();
                                        //Collection details dbName, collectionname and collection part
                                        readTimeBuf.append(collPart);
                                        readTimeBuf.append(fieldSep);
                                        readTimeBuf.append(readTime);
                                        readTimeBuf.append(fieldSep);
                                        readTimeBuf.append(writeTime);
                                        readTimeBuf.append(fieldSep);
                                        readTimeBuf.append("-");
                                        readTimeBuf.append(fieldSep);
                                        readTimeBuf.append("-");
                                        readTimeBuf.append(fieldSep);
                                        readTimeBuf.append("-");
                                        readTimeBuf.append(fieldSep);
                                        readTimeBuf.append("-");
                                        readTimeBuf.append(fieldSep);
                                        readTimeBuf.append("-");
                                        readTimeBuf.append(fieldSep);
                                        readTimeBuf.append("-");
                                        readTimeBuf.append(fieldSep);
                                        readTimeBuf.append("-");
                                        readTimeBuf.append(fieldSep);
                                        readTimeBuf.append("-");
                                        readTimeBuf.append(fieldSep);
                                        readTimeBuf.append("-");
                                        readTimeBuf.append(fieldSep);
                                        readTimeBuf.append("-");
                                        readTimeBuf.append(fieldSep);
                                        readTimeBuf.append("-");
                                        readTimeBuf.append(fieldSep);
                                        readTimeBuf.append("-");
                                        readTimeBuf.append(fieldSep);
                                        readTimeBuf.append("-");
                                        readTimeBuf.append(fieldSep);
                                        readTimeBuf.append("-");
                                        readTimeBuf.append(fieldSep);
                                        readTimeBuf.append("-");

                                        collColWithDescAl.add(readTimeBuf.toString());
                                        // Put on every kept row, so the table has an entry only
                                        // when at least one examined row passes.
                                        ddReadLockTime.put(activeDBName, collColWithDescAl);
                                    }
                                }

                                // Taken from the ordering on sort column 5 and tested on index 4.
                                // This block and the next both report indexes 4 and 5 in fields
                                // four and five; they differ in which index orders and gates the
                                // rows and in the table they fill.
                                ArrayList sortedTopWriteTimeAl = (ArrayList) egSt.sort(5, "Double", "desc");
                                if (sortedTopWriteTimeAl != null && sortedTopWriteTimeAl.size() > 0) {
                                    ArrayList collColWithDescAl = new ArrayList();
                                    String readTime = null;
                                    String writeTime = null;
                                    for (int i = 0; i < sortedTopWriteTimeAl.size(); i++) {
                                        if (i == 5) {
                                            break;
                                        }
                                        ArrayList curRowColl = (ArrayList) sortedTopWriteTimeAl.get(i);
                                        readTime = curRowColl.get(4).toString();
                                        writeTime = curRowColl.get(5).toString();
                                        String collPart = curRowColl.get(24).toString();
                                        // Here readTime holds index 4 and writeTime holds index 5,
                                        // and the test uses index 4.
                                        double curVal = getDoubleValue(readTime);
                                        if (curVal <= 0) {
                                            continue;
                                        }
                                        if (readTime == null || readTime.trim().length() == 0) {
                                            readTime = "-";
                                        }

                                        if (writeTime == null || writeTime.trim().length() == 0) {
                                            writeTime = "-";
                                        }
                                        // Fields: key, two placeholders, index 4, index 5, then
                                        // thirteen placeholders.
                                        StringBuffer writeTimeBuf = new StringBuffer();
                                        //Collection details dbName, collectionname and collection part
                                        writeTimeBuf.append(collPart);
                                        writeTimeBuf.append(fieldSep);
                                        writeTimeBuf.append("-");
                                        writeTimeBuf.append(fieldSep);
                                        writeTimeBuf.append("-");
                                        writeTimeBuf.append(fieldSep);
                                        writeTimeBuf.append(readTime);
                                        writeTimeBuf.append(fieldSep);
                                        writeTimeBuf.append(writeTime);
                                        writeTimeBuf.append(fieldSep);
                                        writeTimeBuf.append("-");
                                        writeTimeBuf.append(fieldSep);
                                        writeTimeBuf.append("-");
                                        writeTimeBuf.append(fieldSep);
                                        writeTimeBuf.append("-");
                                        writeTimeBuf.append(fieldSep);
                                        writeTimeBuf.append("-");
                                        writeTimeBuf.append(fieldSep);
                                        writeTimeBuf.append("-");
                                        writeTimeBuf.append(fieldSep);
                                        writeTimeBuf.append("-");
                                        writeTimeBuf.append(fieldSep);
                                        writeTimeBuf.append("-");
                                        writeTimeBuf.append(fieldSep);
                                        writeTimeBuf.append("-");
                                        writeTimeBuf.append(fieldSep);
                                        writeTimeBuf.append("-");
                                        writeTimeBuf.append(fieldSep);
                                        writeTimeBuf.append("-");
                                        writeTimeBuf.append(fieldSep);
                                        writeTimeBuf.append("-");
                                        writeTimeBuf.append(fieldSep);
                                        writeTimeBuf.append("-");
                                        writeTimeBuf.append(fieldSep);
                                        writeTimeBuf.append("-");

                                        collColWithDescAl.add(writeTimeBuf.toString());
                                        ddWriteLockTime.put(activeDBName, collColWithDescAl);
                                    }
                                }

                                // Taken from the ordering on sort column 6 and gated on index 5.
                                ArrayList sortedWriteLockAl = (ArrayList) egSt.sort(6, "Double", "desc");
                                if (sortedWriteLockAl != null && sortedWriteLockAl.size() > 0) {
                                    ArrayList collColWithDescAl = new ArrayList();
                                    String readTime = null;
                                    String writeTime = null;
                                    for (int i = 0; i < sortedWriteLockAl.size(); i++) {
                                        if (i == 5) {
                                            break;
                                        }
                                        ArrayList curRowColl = (ArrayList) sortedWriteLockAl.get(i);
                                        readTime = curRowColl.get(4).toString();
                                        writeTime = curRowColl.get(5).toString();
                                        String collPart = curRowColl.get(24).toString();
                                        // The test here is on index 5. A row with index 4 positive
                                        // but index 5 at zero therefore appears in ddWriteLockTime
                                        // but not here.
                                        double curVal = getDoubleValue(writeTime);
                                        if (curVal <= 0) {
                                            continue;
                                        }
                                        if (readTime == null || readTime.trim().length() == 0) {
                                            readTime = "-";
                                        }
                                        if (writeTime == null || writeTime.trim().length() == 0) {
                                            writeTime = "-";
                                        }

                                        // Same 18-field layout as the rows of the previous block.
                                        StringBuffer writeLockBuf = new StringBuffer();
                                        //Collection details dbName, collectionname and collection part
                                        writeLockBuf.append(collPart);
                                        writeLockBuf.append(fieldSep);
                                        writeLockBuf.append("-");
                                        writeLockBuf.append(fieldSep);
                                        writeLockBuf.append("-");
                                        writeLockBuf.append(fieldSep);
                                        writeLockBuf.append(readTime);
                                        writeLockBuf.append(fieldSep);
                                        writeLockBuf.append(writeTime);
                                        writeLockBuf.append(fieldSep);
                                        writeLockBuf.append("-");
                                        writeLockBuf.append(fieldSep);
                                        writeLockBuf.append("-");
                                        writeLockBuf.append(fieldSep);
                                        writeLockBuf.append("-");
                                        writeLockBuf.append(fieldSep);
                                        writeLockBuf.append("-");
                                        writeLockBuf.append(fieldSep);
                                        writeLockBuf.append("-");
                                        writeLockBuf.append(fieldSep);
                                        writeLockBuf.append("-");
                                        writeLockBuf.append(fieldSep);
                                        writeLockBuf.append("-");
                                        writeLockBuf.append(fieldSep);
                                        writeLockBuf.append("-");
                                        writeLockBuf.append(fieldSep);
                                        writeLockBuf.append("-");
                                        writeLockBuf.append(fieldSep);
                                        writeLockBuf.append("-");
                                        writeLockBuf.append(fieldSep);
                                        writeLockBuf.append("-");
                                        writeLockBuf.append(fieldSep);
                                        writeLockBuf.append("-");
                                        writeLockBuf.append(fieldSep);
                                        writeLockBuf.append("-");

                                        collColWithDescAl.add(writeLockBuf.toString());
                                        ddWriteLockHash.put(activeDBName, collColWithDescAl);
                                    }
                                }

								

                                // Query-count block: taken from the ordering on sort column 7. It
                                // reports indexes 6 and 7 and the index-18 ratio. There is no
                                // per-row test; instead the whole block is gated on the first
                                // row's index 6.
                                ArrayList sortedQueryAl = (ArrayList) egSt.sort(7, "Double", "desc");
                                if (sortedQueryAl != null && sortedQueryAl.size() > 0) {
                                    ArrayList collColWithDescAl = new ArrayList();
                                    String queryCount = null;
                                    String queryVal = null;
                                    for (int i = 0; i < sortedQueryAl.size(); i++) {
                                        if (i == 5) {
                                            break;
                                        }
                                        ArrayList curRowColl = (ArrayList) sortedQueryAl.get(i);
                                        queryCount = curRowColl.get(6).toString();
                                        queryVal = curRowColl.get(7).toString();
                                        // queryCountDD is the index-18 ratio, which becomes the
                                        // last field of the string.
                                        String queryCountDD = curRowColl.get(18).toString();
                                        String collPart = curRowColl.get(24).toString();

                                        if (queryCount == null || queryCount.trim().length() == 0) {
                                            queryCount = "-";
                                        }
                                        if (queryVal == null || queryVal.trim().length() == 0) {
                                            queryVal = "-";
                                        }

                                        // maxVal is taken only from the first row of this
                                        // ordering, and it later becomes measure entry 14. A blank
                                        // value replaced by "-" above fails to parse and leaves
                                        // maxVal at 0.0.
                                        if (i == 0) {
                                            try {
                                                maxVal = Double.parseDouble(queryCount);
                                            } catch (Exception ee) {
                                            }
                                        }


                                        // A blank key is shown as "-", so the first field is never
                                        // empty.
                                        if (collPart == null || collPart.trim().length() == 0) {
                                            collPart = "-";
                                        }
                                        // Fields: key, four placeholders, index 6, index 7, ten
                                        // placeholders, then the ratio.
                                        StringBuffer queryBuf = new StringBuffer();
                                        //Collection details dbName, collectionname and collection part
                                        queryBuf.append(collPart);
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append(queryCount);
                                        queryBuf.append(fieldSep);
                                        queryBuf.append(queryVal);
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append(queryCountDD);

                                        //Only if there is a max value insert the records
                                        if (maxVal > 0) {

                                            // maxVal is fixed at the first row, so this test gives
                                            // the same answer for all five rows. Either every
                                            // examined row is added or none is, and when none is
                                            // the table gets no entry for this database.
                                            collColWithDescAl.add(queryBuf.toString());



                                            ddQueryHash.put(activeDBName, collColWithDescAl);
                                        }
                                    }
                                }

                                // Get-more block: same pattern as the query block, taken from sort
                                // column 9. It reports indexes 8 and 9 and the ratio at index 19,
                                // and is gated through maxVal1 on the first row's index 8.
                                ArrayList sortedGetMoreAl = (ArrayList) egSt.sort(9, "Double", "desc");
                                if (sortedGetMoreAl != null && sortedGetMoreAl.size() > 0) {
                                    ArrayList collColWithDescAl = new ArrayList();
                                    String queryCount = null;
                                    String queryVal = null;
                                    for (int i = 0; i < sortedGetMoreAl.size(); i++) {
                                        if (i == 5) {
                                            break;
                                        }
                                        ArrayList curRowColl = (ArrayList) sortedGetMoreAl.get(i);


                                        queryCount = curRowColl.get(8).toString();
                                        queryVal = curRowColl.get(9).toString();
                                        String queryCountDD = curRowColl.get(19).toString();
                                        String collPart = curRowColl.get(24).toString();

                                        if (queryCount == null || queryCount.trim().length() == 0) {
                                            queryCount = "-";
                                        }

                                        if (queryVal == null || queryVal.trim().length() == 0) {
                                            queryVal = "-";
                                        }

                                        if (collPart == null || collPart.trim().length() == 0) {
                                            collPart = "-";
                                        }


                                        // maxVal1 is captured before the string is built, and it
                                        // ends up in position 1 of maxAl.
                                        if (i == 0) {
                                            try {
                                                maxVal1 = Double.parseDouble(queryCount);
                                            } catch (Exception ee) {
                                            }
                                        }

                                        // Fields: key, six placeholders, index 8, index 9, eight
                                        // placeholders, then the index-19 ratio.
                                        StringBuffer queryBuf = new StringBuffer();
                                        //Collection details dbName, collectionname and collection part
                                        queryBuf.append(collPart);
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append(queryCount);
                                        queryBuf.append(fieldSep);
                                        queryBuf.append(queryVal);
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append(queryCountDD);
                                        if (maxVal1 > 0) {

                                            collColWithDescAl.add(queryBuf.toString());


                                            ddGetMoreHash.put(activeDBName, collColWithDescAl);
                                        }
                                    }
                                }

                                // Insert block, taken from sort column 11. It reports indexes 10
                                // and 11 and the ratio at index 20, and is gated through maxVal2
                                // on the first row's index 10.
                                ArrayList sortedInsertAl = (ArrayList) egSt.sort(11, "Double", "desc");
                                if (sortedInsertAl != null && sortedInsertAl.size() > 0) {
                                    ArrayList collColWithDescAl = new ArrayList();
                                    String queryCount = null;
                                    String queryVal = null;
                                    for (int i = 0; i < sortedInsertAl.size(); i++) {
                                        if (i == 5) {
                                            break;
                                        }
                                        ArrayList curRowColl = (ArrayList) sortedInsertAl.get(i);


                                        queryCount = curRowColl.get(10).toString();
                                        queryVal = curRowColl.get(11).toString();
                                        String queryCountDD = curRowColl.get(20).toString();
                                        String collPart = curRowColl.get(24).toString();

                                        if (queryCount == null || queryCount.trim().length() == 0) {
                                            queryCount = "-";
                                        }

                                        if (queryVal == null || queryVal.trim().length() == 0) {
                                            queryVal = "-";
                                        }
                                        if (collPart == null || collPart.trim().length() == 0) {
                                            collPart = "-";
                                        }


                                        if (i == 0) {
                                            try {
                                                maxVal2 = Double.parseDouble(queryCount);
                                            } catch (Exception ee) {
                                            }
                                        }
                                        // Fields: key, eight placeholders, index 10, index 11, six
                                        // placeholders, then the index-20 ratio.
                                        StringBuffer queryBuf = new StringBuffer();
                                        //Collection details dbName, collectionname and collection part
                                        queryBuf.append(collPart);
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append(queryCount);
                                        queryBuf.append(fieldSep);
                                        queryBuf.append(queryVal);
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append(queryCountDD);

                                        if (maxVal2 > 0) {

                                            collColWithDescAl.add(queryBuf.toString());


                                            ddInsertHash.put(activeDBName, collColWithDescAl);
                                        }
                                    }
                                }

                                // Update block, taken from sort column 13. It reports indexes 12
                                // and 13 and the ratio at index 21, and is gated through maxVal3
                                // on the first row's index 12.
                                ArrayList sortedUpdateAl = (ArrayList) egSt.sort(13, "Double", "desc");
                                if (sortedUpdateAl != null && sortedUpdateAl.size() > 0) {
                                    ArrayList collColWithDescAl = new ArrayList();
                                    String queryCount = null;
                                    String queryVal = null;
                                    for (int i = 0; i < sortedUpdateAl.size(); i++) {
                                        if (i == 5) {
                                            break;
                                        }
                                        ArrayList curRowColl = (ArrayList) sortedUpdateAl.get(i);


                                        queryCount = curRowColl.get(12).toString();
                                        queryVal = curRowColl.get(13).toString();
                                        String queryCountDD = curRowColl.get(21).toString();
                                        String collPart = curRowColl.get(24).toString();

                                        if (queryCount == null || queryCount.trim().length() == 0) {
                                            queryCount = "-";
                                        }

                                        if (queryVal == null || queryVal.trim().length() == 0) {
                                            queryVal = "-";
                                        }
                                        if (collPart == null || collPart.trim().length() == 0) {
                                            collPart = "-";
                                        }


                                        if (i == 0) {
                                            try {
                                                maxVal3 = Double.parseDouble(queryCount);
                                            } catch (Exception ee) {
                                            }
                                        }
                                        // Fields: key, ten placeholders, index 12, index 13, four
                                        // placeholders, then the index-21 ratio.
                                        StringBuffer queryBuf = new StringBuffer();
                                        //Collection details dbName, collectionname and collection part
                                        queryBuf.append(collPart);
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append(queryCount);
                                        queryBuf.append(fieldSep);
                                        queryBuf.append(queryVal);
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append(queryCountDD);

                                        if (maxVal3 > 0) {

                                            collColWithDescAl.add(queryBuf.toString());


                                            ddUpdateHash.put(activeDBName, collColWithDescAl);
                                        }
                                    }
                                }

                                // Remove block, taken from sort column 15. It reports indexes 14
                                // and 15 and the ratio at index 22, and is gated through maxVal4
                                // on the first row's index 14.
                                ArrayList sortedDeleteAl = (ArrayList) egSt.sort(15, "Double", "desc");
                                if (sortedDeleteAl != null && sortedDeleteAl.size() > 0) {
                                    ArrayList collColWithDescAl = new ArrayList();
                                    String queryCount = null;
                                    String queryVal = null;
                                    for (int i = 0; i < sortedDeleteAl.size(); i++) {
                                        if (i == 5) {
                                            break;
                                        }
                                        ArrayList curRowColl = (ArrayList) sortedDeleteAl.get(i);


                                        queryCount = curRowColl.get(14).toString();
                                        queryVal = curRowColl.get(15).toString();
                                        String queryCountDD = curRowColl.get(22).toString();
                                        String collPart = curRowColl.get(24).toString();

                                        if (queryCount == null || queryCount.trim().length() == 0) {
                                            queryCount = "-";
                                        }

                                        if (queryVal == null || queryVal.trim().length() == 0) {
                                            queryVal = "-";
                                        }
                                        if (collPart == null || collPart.trim().length() == 0) {
                                            collPart = "-";
                                        }


                                        if (i == 0) {
                                            try {
                                                maxVal4 = Double.parseDouble(queryCount);
                                            } catch (Exception ee) {
                                            }
                                        }
                                        // Fields: key, twelve placeholders, index 14, index 15,
                                        // two placeholders, then the index-22 ratio.
                                        StringBuffer queryBuf = new StringBuffer();
                                        //Collection details dbName, collectionname and collection part
                                        queryBuf.append(collPart);
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append(queryCount);
                                        queryBuf.append(fieldSep);
                                        queryBuf.append(queryVal);
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append(queryCountDD);

                                        if (maxVal4 > 0) {

                                            collColWithDescAl.add(queryBuf.toString());


                                            ddRemoveHash.put(activeDBName, collColWithDescAl);
                                        }
                                    }
                                }

                                // Command block, taken from sort column 17. It reports indexes 16
                                // and 17 and the ratio at index 23, and is gated through maxVal5
                                // on the first row's index 16.
                                ArrayList sortedCmdAl = (ArrayList) egSt.sort(17, "Double", "desc");
                                if (sortedCmdAl != null && sortedCmdAl.size() > 0) {
                                    ArrayList collColWithDescAl = new ArrayList();
                                    String queryCount = null;
                                    String queryVal = null;
                                    for (int i = 0; i < sortedCmdAl.size(); i++) {
                                        if (i == 5) {
                                            break;
                                        }
                                        ArrayList curRowColl = (ArrayList) sortedCmdAl.get(i);


                                        queryCount = curRowColl.get(16).toString();
                                        queryVal = curRowColl.get(17).toString();
                                        String queryCountDD = curRowColl.get(23).toString();
                                        String collPart = curRowColl.get(24).toString();

                                        if (queryCount == null || queryCount.trim().length() == 0) {
                                            queryCount = "-";
                                        }

                                        if (queryVal == null || queryVal.trim().length() == 0) {
                                            queryVal = "-";
                                        }
                                        if (collPart == null || collPart.trim().length() == 0) {
                                            collPart = "-";
                                        }


                                        if (i == 0) {
                                            try {
                                                maxVal5 = Double.parseDouble(queryCount);
                                            } catch (Exception ee) {
                                            }
                                        }
                                        // Fields: key, fourteen placeholders, index 16, index 17,
                                        // then the index-23 ratio.
                                        StringBuffer queryBuf = new StringBuffer();
                                        //Collection details dbName, collectionname and collection part
                                        queryBuf.append(collPart);
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append(queryCount);
                                        queryBuf.append(fieldSep);
                                        queryBuf.append(queryVal);
                                        queryBuf.append(fieldSep);
                                        queryBuf.append(queryCountDD);

                                        if (maxVal5 > 0) {

                                            collColWithDescAl.add(queryBuf.toString());


                                            ddCmdHash.put(activeDBName, collColWithDescAl);
                                        }
                                    }

                                }

                                // The six rate blocks from here build the same strings as the six
                                // count blocks above, field for field. They differ in ordering on
                                // sort columns 19 to 24 and in gating on the first row's ratio at
                                // indexes 18 to 23 instead of its count. This one is the query
                                // form: sort column 19, gated through rmaxVal on index 18.
                                ArrayList sortedQueryRateAl = (ArrayList) egSt.sort(19, "Double", "desc");
                                if (sortedQueryRateAl != null && sortedQueryRateAl.size() > 0) {
                                    ArrayList collColWithDescAl = new ArrayList();
                                    String queryCount = null;
                                    String queryVal = null;
                                    for (int i = 0; i < sortedQueryRateAl.size(); i++) {
                                        if (i == 5) {
                                            break;
                                        }
                                        ArrayList curRowColl = (ArrayList) sortedQueryRateAl.get(i);
                                        queryCount = curRowColl.get(6).toString();
                                        queryVal = curRowColl.get(7).toString();
                                        String queryCountDD = curRowColl.get(18).toString();
                                        String collPart = curRowColl.get(24).toString();

                                        if (queryCount == null || queryCount.trim().length() == 0) {
                                            queryCount = "-";
                                        }
                                        if (queryVal == null || queryVal.trim().length() == 0) {
                                            queryVal = "-";
                                        }

                                        // rmaxVal is read from the ratio field rather than the
                                        // count, so a database whose counts are positive but whose
                                        // ratios are all zero gets no rows in this table.
                                        if (i == 0) {
                                            try {
                                                rmaxVal = Double.parseDouble(queryCountDD);
                                            } catch (Exception ee) {
                                            }
                                        }


                                        if (collPart == null || collPart.trim().length() == 0) {
                                            collPart = "-";
                                        }
                                        // Same 18 fields as a query-count string: key, four
                                        // placeholders, index 6, index 7, ten placeholders, ratio.
                                        StringBuffer queryBuf = new StringBuffer();
                                        //Collection details dbName, collectionname and collection part
                                        queryBuf.append(collPart);
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append(queryCount);
                                        queryBuf.append(fieldSep);
                                        queryBuf.append(queryVal);
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append(queryCountDD);
                                        if (rmaxVal > 0) {

                                            collColWithDescAl.add(queryBuf.toString());


                                            ddQueryRateHash.put(activeDBName, collColWithDescAl);
                                        }
                                    }
                                }
                                // Get-more rate block: sort column 20, same fields as the get-more
                                // block, gated through rmaxVal1 on the first row's index-19 ratio.
                                ArrayList sortedRateGetMoreAl = (ArrayList) egSt.sort(20, "Double", "desc");
                                if (sortedRateGetMoreAl != null && sortedRateGetMoreAl.size() > 0) {
                                    ArrayList collColWithDescAl = new ArrayList();
                                    String queryCount = null;
                                    String queryVal = null;
                                    for (int i = 0; i < sortedRateGetMoreAl.size(); i++) {
                                        if (i == 5) {
                                            break;
                                        }
                                        ArrayList curRowColl = (ArrayList) sortedRateGetMoreAl.get(i);


                                        queryCount = curRowColl.get(8).toString();
                                        queryVal = curRowColl.get(9).toString();
                                        String queryCountDD = curRowColl.get(19).toString();
                                        String collPart = curRowColl.get(24).toString();

                                        if (queryCount == null || queryCount.trim().length() == 0) {
                                            queryCount = "-";
                                        }

                                        if (queryVal == null || queryVal.trim().length() == 0) {
                                            queryVal = "-";
                                        }

                                        if (collPart == null || collPart.trim().length() == 0) {
                                            collPart = "-";
                                        }


                                        if (i == 0) {
                                            try {
                                                rmaxVal1 = Double.parseDouble(queryCountDD);
                                            } catch (Exception ee) {
                                            }
                                        }

                                        StringBuffer queryBuf = new StringBuffer();
                                        //Collection details dbName, collectionname and collection part
                                        queryBuf.append(collPart);
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append(queryCount);
                                        queryBuf.append(fieldSep);
                                        queryBuf.append(queryVal);
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append(queryCountDD);
                                        if (rmaxVal1 > 0) {

                                            collColWithDescAl.add(queryBuf.toString());


                                            ddGetMoreRateHash.put(activeDBName, collColWithDescAl);
                                        }
                                    }
                                }
                                // Insert rate block: sort column 21, same fields as the insert
                                // block, gated through rmaxVal2 on the first row's index-20 ratio.
                                ArrayList sortedRateInsertAl = (ArrayList) egSt.sort(21, "Double", "desc");
                                if (sortedRateInsertAl != null && sortedRateInsertAl.size() > 0) {
                                    ArrayList collColWithDescAl = new ArrayList();
                                    String queryCount = null;
                                    String queryVal = null;
                                    for (int i = 0; i < sortedRateInsertAl.size(); i++) {
                                        if (i == 5) {
                                            break;
                                        }
                                        ArrayList curRowColl = (ArrayList) sortedRateInsertAl.get(i);


                                        queryCount = curRowColl.get(10).toString();
                                        queryVal = curRowColl.get(11).toString();
                                        String queryCountDD = curRowColl.get(20).toString();
                                        String collPart = curRowColl.get(24).toString();

                                        if (queryCount == null || queryCount.trim().length() == 0) {
                                            queryCount = "-";
                                        }

                                        if (queryVal == null || queryVal.trim().length() == 0) {
                                            queryVal = "-";
                                        }
                                        if (collPart == null || collPart.trim().length() == 0) {
                                            collPart = "-";
                                        }


                                        if (i == 0) {
                                            try {
                                                rmaxVal2 = Double.parseDouble(queryCountDD);
                                            } catch (Exception ee) {
                                            }
                                        }
                                        StringBuffer queryBuf = new StringBuffer();
                                        //Collection details dbName, collectionname and collection part
                                        queryBuf.append(collPart);
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append(queryCount);
                                        queryBuf.append(fieldSep);
                                        queryBuf.append(queryVal);
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append(queryCountDD);
                                        if (rmaxVal2 > 0) {

                                            collColWithDescAl.add(queryBuf.toString());


                                            ddInsertRateHash.put(activeDBName, collColWithDescAl);
                                        }
                                    }
                                }
                                // Update rate block: sort column 22, same fields as the update
                                // block, gated through rmaxVal3 on the first row's index-21 ratio.
                                ArrayList sortedRateUpdateAl = (ArrayList) egSt.sort(22, "Double", "desc");
                                if (sortedRateUpdateAl != null && sortedRateUpdateAl.size() > 0) {
                                    ArrayList collColWithDescAl = new ArrayList();
                                    String queryCount = null;
                                    String queryVal = null;
                                    for (int i = 0; i < sortedRateUpdateAl.size(); i++) {
                                        if (i == 5) {
                                            break;
                                        }
                                        ArrayList curRowColl = (ArrayList) sortedRateUpdateAl.get(i);

                                        queryCount = curRowColl.get(12).toString();
                                        queryVal = curRowColl.get(13).toString();
                                        String queryCountDD = curRowColl.get(21).toString();
                                        String collPart = curRowColl.get(24).toString();

                                        if (queryCount == null || queryCount.trim().length() == 0) {
                                            queryCount = "-";
                                        }

                                        if (queryVal == null || queryVal.trim().length() == 0) {
                                            queryVal = "-";
                                        }
                                        if (collPart == null || collPart.trim().length() == 0) {
                                            collPart = "-";
                                        }


                                        if (i == 0) {
                                            try {
                                                rmaxVal3 = Double.parseDouble(queryCountDD);
                                            } catch (Exception ee) {
                                            }
                                        }
                                        StringBuffer queryBuf = new StringBuffer();
                                        //Collection details dbName, collectionname and collection part
                                        queryBuf.append(collPart);
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append(queryCount);
                                        queryBuf.append(fieldSep);
                                        queryBuf.append(queryVal);
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append(queryCountDD);
										
                                        if (rmaxVal3 > 0) {

                                            collColWithDescAl.add(queryBuf.toString());


                                            ddUpdateRateHash.put(activeDBName, collColWithDescAl);
                                        }
                                    }
                                }
                                // Remove rate block: sort column 23, same fields as the remove
                                // block, gated through rmaxVal4 on the first row's index-22 ratio.
                                ArrayList sortedRateRemoveAl = (ArrayList) egSt.sort(23, "Double", "desc");
                                if (sortedDeleteAl != null && sortedRateRemoveAl.size() > 0) {
                                    ArrayList collColWithDescAl = new ArrayList();
                                    String queryCount = null;
                                    String queryVal = null;
                                    for (int i = 0; i < sortedRateRemoveAl.size(); i++) {
                                        if (i == 5) {
                                            break;
                                        }
                                        ArrayList curRowColl = (ArrayList) sortedRateRemoveAl.get(i);


                                        queryCount = curRowColl.get(14).toString();
                                        queryVal = curRowColl.get(15).toString();
                                        String queryCountDD = curRowColl.get(22).toString();
                                        String collPart = curRowColl.get(24).toString();

                                        if (queryCount == null || queryCount.trim().length() == 0) {
                                            queryCount = "-";
                                        }

                                        if (queryVal == null || queryVal.trim().length() == 0) {
                                            queryVal = "-";
                                        }
                                        if (collPart == null || collPart.trim().length() == 0) {
                                            collPart = "-";
                                        }


                                        if (i == 0) {
                                            try {
                                                rmaxVal4 = Double.parseDouble(queryCountDD);
                                            } catch (Exception ee) {
                                            }
                                        }
                                        StringBuffer queryBuf = new StringBuffer();
                                        //Collection details dbName, collectionname and collection part
                                        queryBuf.append(collPart);
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append(queryCount);
                                        queryBuf.append(fieldSep);
                                        queryBuf.append(queryVal);
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append(queryCountDD);
                                        if (rmaxVal4 > 0) {

                                            collColWithDescAl.add(queryBuf.toString());


                                            ddRemoveRateHash.put(activeDBName, collColWithDescAl);
                                        }
                                    }

                                }
                                // Command rate block: sort column 24, same fields as the command
                                // block, gated through rmaxVal5 on the first row's index-23 ratio.
                                ArrayList sortedRateCmdAl = (ArrayList) egSt.sort(24, "Double", "desc");
                                if (sortedRateCmdAl != null && sortedRateCmdAl.size() > 0) {
                                    ArrayList collColWithDescAl = new ArrayList();
                                    String queryCount = null;
                                    String queryVal = null;
                                    for (int i = 0; i < sortedRateCmdAl.size(); i++) {
                                        if (i == 5) {
                                            break;
                                        }
                                        ArrayList curRowColl = (ArrayList) sortedRateCmdAl.get(i);


                                        queryCount = curRowColl.get(16).toString();
                                        queryVal = curRowColl.get(17).toString();
                                        String queryCountDD = curRowColl.get(23).toString();
                                        String collPart = curRowColl.get(24).toString();

                                        if (queryCount == null || queryCount.trim().length() == 0) {
                                            queryCount = "-";
                                        }

                                        if (queryVal == null || queryVal.trim().length() == 0) {
                                            queryVal = "-";
                                        }
                                        if (collPart == null || collPart.trim().length() == 0) {
                                            collPart = "-";
                                        }


                                        if (i == 0) {
                                            try {
                                                rmaxVal5 = Double.parseDouble(queryCountDD);
                                            } catch (Exception ee) {
                                            }
                                        }
                                        StringBuffer queryBuf = new StringBuffer();
                                        //Collection details dbName, collectionname and collection part
                                        queryBuf.append(collPart);
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append("-");
                                        queryBuf.append(fieldSep);
                                        queryBuf.append(queryCount);
                                        queryBuf.append(fieldSep);
                                        queryBuf.append(queryVal);
                                        queryBuf.append(fieldSep);
                                        queryBuf.append(queryCountDD);
                                        if (rmaxVal5 > 0) {

                                            collColWithDescAl.add(queryBuf.toString());


                                            ddCmdRateHash.put(activeDBName, collColWithDescAl);
                                        }
                                    }
                                }
                            }
                            // maxAl holds maxVal to maxVal5 in that order, and rateMaxAl holds
                            // rmaxVal to rmaxVal5. The final stage reads them back by position as
                            // measure entries 14 to 25.
                            maxAl.add(new Double(maxVal));
                            maxAl.add(new Double(maxVal1));
                            maxAl.add(new Double(maxVal2));
                            maxAl.add(new Double(maxVal3));
                            maxAl.add(new Double(maxVal4));
                            maxAl.add(new Double(maxVal5));
                            rateMaxAl.add(new Double(rmaxVal));
                            rateMaxAl.add(new Double(rmaxVal1));
                            rateMaxAl.add(new Double(rmaxVal2));
                            rateMaxAl.add(new Double(rmaxVal3));
                            rateMaxAl.add(new Double(rmaxVal4));
                            rateMaxAl.add(new Double(rmaxVal5));
                            // Both lists are stored even when every value is 0.0, so each database
                            // with rows this poll has entries. An entry from an earlier poll stays
                            // for a database that is absent now, but the final stage reads only
                            // names in this poll's aggregate.
                            maxMeasHash.put(activeDBName, maxAl);
                            maxMeasRateHash.put(activeDBName, rateMaxAl);
                        }
                    }

                    // Final stage: for each database aggregate, derives quotients and hands a
                    // 26-value list to addNewMeasure under the database name.
                    if (dbTopCollHash != null && dbTopCollHash.size() > 0) {
                        Enumeration dbCollEnum = dbTopCollHash.keys();
                        while (dbCollEnum.hasMoreElements()) {
                            String dbCurrentColl = (String) dbCollEnum.nextElement();
                            // descSt is the aggregate list itself and holds Double values.
                            ArrayList descSt = (ArrayList) dbTopCollHash.get(dbCurrentColl);
                            if (descSt == null || descSt.size() == 0) {
                                continue;
                            }
                            // Index 0 is the collection count, and index 1 counts collections with
                            // a positive index-3 difference. Indexes 2 and 4 hold summed scaled
                            // values, while odd indexes 3 to 17 hold summed raw differences. Even
                            // indexes 6 to 16 are not read here.
                            double d17 = Double.parseDouble(descSt.get(0).toString());
                            double descValXX1 = Double.parseDouble(descSt.get(1).toString());
                            double descValXX2 = Double.parseDouble(descSt.get(2).toString());
                            double descValXX3 = Double.parseDouble(descSt.get(3).toString());
                            double descValXX4 = Double.parseDouble(descSt.get(4).toString());
                            double descValXX5 = Double.parseDouble(descSt.get(5).toString());
                            double descValXX7 = Double.parseDouble(descSt.get(7).toString());
                            double descValXX9 = Double.parseDouble(descSt.get(9).toString());
                            double descValXX11 = Double.parseDouble(descSt.get(11).toString());
                            double descValXX13 = Double.parseDouble(descSt.get(13).toString());
                            double descValXX15 = Double.parseDouble(descSt.get(15).toString());
                            double descValXX17 = Double.parseDouble(descSt.get(17).toString());
                            double rModdrateGetN = 0.0;
                            double rModCStatsInsertN = 0.0;
                            double rModFramesUpdateN = 0.0;
                            double rModCStatsDeleteN = 0.0;
                            double rModGetProtN = 0.0;
                            double rModCStatsN = 0.0;
                            double rModRateQN = 0.0;
                            double rModRateGN = 0.0;
                            double rModRateIN = 0.0;
                            double rModRateUN = 0.0;
                            double rModRateDN = 0.0;
                            double rModRateCN = 0.0;
                            double rModRateEN = 0.0;
                            double rModRateAN = 0.0;
                            double modLt = 0.0;
                            // modLock sums indexes 3 and 5 and modRt sums indexes 2 and 4, both
                            // taken before any division by timeSinceLastTest.
                            double modLock = descValXX3 + descValXX5;
                            double modRt = descValXX2 + descValXX4;

                            // The lookups read the six maxima in the order they were stored. A
                            // database missing from either table keeps zeros for those six values.
                            if (maxMeasHash != null && maxMeasHash.size() > 0 && maxMeasHash.containsKey(dbCurrentColl)) {
                                ArrayList tparray = (ArrayList) maxMeasHash.get(dbCurrentColl);
                                // The cast unboxes a Double; both tables hold only Double objects
                                // created in the second stage.
                                rModdrateGetN = (Double) tparray.get(0);
                                rModCStatsInsertN = (Double) tparray.get(1);
                                rModFramesUpdateN = (Double) tparray.get(2);
                                rModCStatsDeleteN = (Double) tparray.get(3);
                                rModGetProtN = (Double) tparray.get(4);
                                rModCStatsN = (Double) tparray.get(5);
                            }
                            if (maxMeasRateHash != null && maxMeasRateHash.size() > 0 && maxMeasRateHash.containsKey(dbCurrentColl)) {
                                ArrayList tparray = (ArrayList) maxMeasRateHash.get(dbCurrentColl);
                                rModRateQN = (Double) tparray.get(0);
                                rModRateGN = (Double) tparray.get(1);
                                rModRateIN = (Double) tparray.get(2);
                                rModRateUN = (Double) tparray.get(3);
                                rModRateDN = (Double) tparray.get(4);
                                rModRateCN = (Double) tparray.get(5);
                            }

                            // These counters become per-second rates. For example, 120 over a
                            // 60-second interval gives 2.0. Columns 2 and 4 are left as
                            // totals. When timeSinceLastTest is not positive, every value stays a
                            // raw difference.
                            if (timeSinceLastTest > 0) {
                                modLock = removeExpAndRound(modLock / timeSinceLastTest);
                                descValXX3 = removeExpAndRound(descValXX3 / timeSinceLastTest);
                                descValXX5 = removeExpAndRound(descValXX5 / timeSinceLastTest);
                                descValXX7 = removeExpAndRound(descValXX7 / timeSinceLastTest);
                                descValXX9 = removeExpAndRound(descValXX9 / timeSinceLastTest);
                                descValXX11 = removeExpAndRound(descValXX11 / timeSinceLastTest);
                                descValXX13 = removeExpAndRound(descValXX13 / timeSinceLastTest);
                                descValXX15 = removeExpAndRound(descValXX15 / timeSinceLastTest);
                                descValXX17 = removeExpAndRound(descValXX17 / timeSinceLastTest);
                            }
                            // modLt divides modRt by modLock, which may by now be divided by
                            // timeSinceLastTest. It stays 0.0 when modLock is 0 or less. Example
                            // with no division: a modRt of 4.0 and a modLock of 8 give 0.5.
                            if (modLock > 0) {
                                modLt = removeExpAndRound(modRt / modLock);

                            }
                            // Quotient of each scaled sum over its count, for pairs 2/3 and 4/5.
                            // The count may already be divided by timeSinceLastTest. Example with
                            // no division: 4.0 over 5 gives 0.8, and a count of 0 leaves 0.0.
                            if (descValXX3 > 0) {
                                rModRateEN = removeExpAndRound(descValXX2 / descValXX3);
                            }
                            if (descValXX5 > 0) {
                                rModRateAN = removeExpAndRound(descValXX4 / descValXX5);
                            }
                            // The list order is what addNewMeasure receives: the count, index 1,
                            // index 3, ratio 2/3, index 5, ratio 4/5, then indexes 7, 11, 13, 15,
                            // 9 and 17, with index 9 placed after 15. Then come modLock and modLt,
                            // followed by the six count maxima and the six rate maxima, 26 values
                            // in all.
                            ArrayList measureValues = new ArrayList();

                            measureValues.add(new Double(d17));
                            measureValues.add(new Double(descValXX1));
                            measureValues.add(new Double(descValXX3));
                            measureValues.add(new Double(rModRateEN));
                            measureValues.add(new Double(descValXX5));
                            measureValues.add(new Double(rModRateAN));
                            measureValues.add(new Double(descValXX7));
                            measureValues.add(new Double(descValXX11));
                            measureValues.add(new Double(descValXX13));
                            measureValues.add(new Double(descValXX15));
                            measureValues.add(new Double(descValXX9));
                            measureValues.add(new Double(descValXX17));
                            measureValues.add(new Double(modLock));
                            measureValues.add(new Double(modLt));
                            measureValues.add(new Double(rModdrateGetN));
                            measureValues.add(new Double(rModCStatsInsertN));
                            measureValues.add(new Double(rModFramesUpdateN));
                            measureValues.add(new Double(rModCStatsDeleteN));
                            measureValues.add(new Double(rModGetProtN));
                            measureValues.add(new Double(rModCStatsN));
                            measureValues.add(new Double(rModRateQN));
                            measureValues.add(new Double(rModRateGN));
                            measureValues.add(new Double(rModRateIN));
                            measureValues.add(new Double(rModRateUN));
                            measureValues.add(new Double(rModRateDN));
                            measureValues.add(new Double(rModRateCN));

                            printOut(msgPrefix + " Descriptor :: " + dbCurrentColl + " , measureList(al) :: " + measureValues);

                            // Values go out under the database name alone, so two instances
                            // reporting the same database each call addNewMeasure with that same
                            // name.
                            addNewMeasure(dbCurrentColl, measureValues);
                        }

                    }
                    // Saved even when no differences were found, so a first poll leaves a baseline
                    // for the next. The value is the shallow clone made earlier, or the older
                    // baseline when the instance had no "Top" section.
                    prevValueHT.put("prevHash" , prevHash);
                    // Stored only after all stages for this instance have run. An exception before
                    // this point leaves the previously stored baseline in place.
                    prevValueHT_WRAP.put(instanceHashKey , prevValueHT);
                }
            }


        } catch (Exception e) {
            // One handler covers every host and instance, so the first failure ends the rest of
            // this poll.
            printOutStackTrace(msgPrefix + " MongoTopCollTest Exception while getting Top Collections measures. ", e);
        }

    }


    /**
     * free resources after measure collection done
     * for current MongoD/S-host-port
     */
    @Override
    public void freeTest() {
        // Only the sixteen dd tables are replaced. prevValueHT_WRAP, maxMeasHash and
        // maxMeasRateHash are kept, so the next computeMeasures call still compares against the
        // last baseline.
        ddReadLockHash = new Hashtable();

        ddReadLockTime = new Hashtable();

        ddWriteLockHash = new Hashtable();

        ddWriteLockTime = new Hashtable();

        ddQueryHash = new Hashtable();

        ddGetMoreHash = new Hashtable();

        ddInsertHash = new Hashtable();

        ddUpdateHash = new Hashtable();

        ddRemoveHash = new Hashtable();

        ddCmdHash = new Hashtable();

        ddQueryRateHash = new Hashtable();

        ddGetMoreRateHash = new Hashtable();

        ddInsertRateHash = new Hashtable();

        ddUpdateRateHash = new Hashtable();

        ddRemoveRateHash = new Hashtable();

        ddCmdRateHash = new Hashtable();
    }

    /**
     * Element-wise difference of the current list al1 minus the previous list al2. Each entry is
     * rounded to a whole number by the "#" pattern and returned as text, and the result is empty
     * when either list is null or empty. The walk follows al1's length, so a shorter al2 throws
     * IndexOutOfBoundsException to the caller. Example: [10, 4] against [7, 4] gives ["3", "0"]. A
     * counter that went down gives a negative entry.
     */
    private ArrayList getDiffList(ArrayList al1, ArrayList al2) {
        // A new formatter is made on each call. "#" prints whole numbers with no grouping or
        // exponent.
        DecimalFormat decForm = new DecimalFormat("#");
        ArrayList finalAl = new ArrayList();
        double diffVal = 0.0;
        double minusDef = 0.0;
        // vald1 starts at -5 and is carried across indexes. When either sample at an index is
        // negative, the entry repeats the last computed difference, or -5 if none has been
        // computed yet. Example: [-1, 9] against [2, 4] gives ["-5", "5"].
        double vald1 = -5;
        if (al1 != null && al1.size() > 0 && al2 != null && al2.size() > 0) {
            for (int ti = 0; ti < al1.size(); ti++) {
                // Entries are parsed from their text, so numbers of any type or numeric strings
                // work. Non-numeric text throws NumberFormatException to the caller.
                double xal1 = Double.parseDouble(al1.get(ti).toString());
                double yal2 = Double.parseDouble(al2.get(ti).toString());
                // a negative sample keeps the previous difference
                if (xal1 >= minusDef && yal2 >= minusDef) {
                    vald1 = xal1 - yal2;
                }
                // DecimalFormat rounds half to even by default, so a difference of 2.5 becomes "2"
                // and 3.5 becomes "4".
                String valdString = decForm.format(vald1);
                finalAl.add(new String(valdString));
            }
        }
        // Returns an empty list, never null, when either input is missing. The caller then leaves
        // the key out of this poll.
        return finalAl;
    }

    /**
     * Rounds to at most four decimal places by formatting with "#.####" and parsing the text back,
     * which also removes exponent notation. Example: 1.23456789 gives 1.2346, and 0.00001 gives
     * 0.0. NaN or an infinite value makes the BigDecimal constructor throw, and the method then
     * returns 0.0.
     */
    private static double removeExpAndRound(double origVal) {
        String xVal = "0.0";
        double dXVal = 0.0;
        try {
            // new BigDecimal(double) is exact, so for finite input the round trip returns the same
            // double. Its only effect is to throw on NaN and infinity, which sends them to the 0.0
            // fallback.
            BigDecimal bDXval = new BigDecimal(origVal);
            double dbVal = bDXval.doubleValue();
            // The pattern drops trailing zeros and prints no exponent. For example, 2.5000 prints
            // as "2.5" and 1.0E-5 as "0".
            xVal = new DecimalFormat("#.####").format(dbVal).toString();
            dXVal = Double.parseDouble(xVal);

        } catch (Exception e) {
        }

        return dXVal;
    }

    /**
     * String form of the same rounding, used for every value that goes into a row or into the
     * string copy of the aggregate. Examples: 3.0 gives "3", 0.25 gives "0.25", and 1234567.0
     * gives "1234567" with no grouping or exponent. NaN or infinity returns "0.0".
     */
    private static String removeExpAndRoundDD(double origVal) {
        String xVal = "0.0";
        try {
            BigDecimal bDXval = new BigDecimal(origVal);
            double dbVal = bDXval.doubleValue();
            DecimalFormat decFormObj = new DecimalFormat("#.####");
            xVal = decFormObj.format(dbVal).toString();

        } catch (Exception e) {
        }

        return xVal;
    }

    /**
     * Parses text to a double. When the text does not parse, or is null, it logs the stack trace
     * and returns -5.0, so callers that need a positive value treat the row as having none.
     */
    private double getDoubleValue(String incVal) {
        String msgPrefix = methodNameTemplate("getDoubleValue");
        // The fallback is negative, so every caller's "not greater than 0" test rejects it the
        // same way as a zero.
        double toRet = -5.0;
        try {
            toRet = Double.parseDouble(incVal);
        } catch (Exception ee) {
            printOutStackTrace(msgPrefix + " MongoTopCollTest Exception while get double value. ", ee);
        }
        return toRet;
    }
}
