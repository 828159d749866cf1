import static org.junit.jupiter.api.Assertions.*;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stub.citrix.TesterRun;
import stub.mongo.MongoStandIn;

/**
 * The MongoDB jobs, each run as the agent runs it (built from its arguments, then executeTest)
 * against stand-in servers started here: one alone, one replica set of three members and one
 * mmapv1 server, holding several databases and collections that the tests write, read and update.
 */
class MongoJobsTest {
	static Path install;
	static MongoStandIn single, mmap;
	static List<MongoStandIn> set;
	static Path log;
	/** Each test reports under a name of its own, so no test reads what another collected. */
	static int runs;

	@BeforeAll
	static void start() throws Exception {
		install = Files.createTempDirectory("mongo-install");
		Files.createDirectories(install.resolve("agent/config"));
		Files.createDirectories(install.resolve("agent/logs"));
		for (String f : new String[] { "eg_tests.ini", "eg_thresholds.ini" })
			Files.copy(new File("src/main/install/agent/config/" + f).toPath(), install.resolve("agent/config/" + f), StandardCopyOption.REPLACE_EXISTING);
		System.setProperty("egurkhaInstallDir", install.toString());
		log = install.resolve("mongod.log");
		single = new MongoStandIn(options("logpath", log.toString())).start(0);
		set = MongoStandIn.startAll(options("replSet", "rs0", "slaveDelay", "0,0,5"), 0, 0, 0);
		mmap = new MongoStandIn(options("storageEngine", "mmapv1", "syncdelay", "1")).start(0);
		for (MongoStandIn s : new MongoStandIn[] { single, set.get(0), mmap })
			work(s, 0);
	}

	@AfterAll
	static void stop() {
		for (MongoStandIn s : new MongoStandIn[] { single, set.get(0), set.get(1), set.get(2), mmap })
			s.stop();
	}

	static Map<String, String> options(String... kv) {
		Map<String, String> o = new HashMap<>();
		o.put("auth", "eguser:secret");
		for (int i = 0; i < kv.length; i += 2)
			o.put(kv[i], kv[i + 1]);
		return o;
	}

	static MongoClient client(MongoStandIn s) {
		return MongoClients.create("mongodb://eguser:secret@127.0.0.1:" + s.getPort() + "/?authSource=admin");
	}

	/** Writes, reads and updates documents in three databases; round r adds 10 more orders. */
	static void work(MongoStandIn s, int round) {
		try (MongoClient c = client(s)) {
			for (String db : new String[] { "shop", "inventory", "hr" }) {
				MongoDatabase d = c.getDatabase(db);
				MongoCollection<Document> big = d.getCollection("orders");
				List<Document> docs = new ArrayList<>();
				for (int i = 0; i < (db.equals("shop") ? 40 : 10); i++)
					docs.add(new Document("round", round).append("n", i).append("note", "x".repeat(db.equals("shop") ? 200 : 20)));
				big.insertMany(docs);
				d.getCollection("small").insertOne(new Document("round", round));
				big.find(Filters.eq("n", 3)).into(new ArrayList<>());
				big.updateMany(Filters.eq("round", round), Updates.set("seen", true));
				big.deleteOne(Filters.eq("n", 9));
			}
		}
	}

	static String[] args(MongoStandIn s, String... extra) {
		List<String> a = new ArrayList<>(Arrays.asList("-host", "127.0.0.1", "-port", String.valueOf(s.getPort()), "-username", "eguser", "-password", "secret",
				"-ssl", "false", "-measureperiod", "1000", "-reportingname", "mongo" + (++runs)));
		a.addAll(Arrays.asList(extra));
		return a.toArray(new String[0]);
	}

	static LinkedHashMap<String, ArrayList> run(GenericTest t) {
		t.executeTest();
		return t.lastResults;
	}

	/** Runs a test, moves the counters with more work, then runs it again a collection later. */
	static LinkedHashMap<String, ArrayList> twice(GenericTest t, MongoStandIn s) throws Exception {
		run(t);
		work(s, 1);
		Thread.sleep(1100);
		return run(t);
	}

	static double v(LinkedHashMap<String, ArrayList> rows, String descriptor, int index) {
		ArrayList row = rows.get(descriptor);
		assertNotNull(row, "no row " + descriptor + " in " + rows);
		return ((Number) row.get(index)).doubleValue();
	}

	static Document serverStatus(MongoStandIn s) {
		try (MongoClient c = client(s)) {
			return c.getDatabase("admin").runCommand(new Document("serverStatus", 1));
		}
	}

	// ---- one test a job ----

	@Test
	void connections() {
		LinkedHashMap<String, ArrayList> rows = run(new MongoConnTest(args(single)));
		double total = v(rows, "", 0), current = v(rows, "", 1), available = v(rows, "", 2);
		assertTrue(current >= 1);
		assertEquals(total, current + available);
		assertEquals(100 * current / total, v(rows, "", 3), 1e-9);
	}

	@Test
	void workloadRatesComeFromTwoSuccessiveCollections() throws Exception {
		MongoWorkloadTest t = new MongoWorkloadTest(args(single));
		LinkedHashMap<String, ArrayList> first = run(t);
		assertEquals(-5.0, v(first, "", 0));
		work(single, 2);
		Thread.sleep(1100);
		LinkedHashMap<String, ArrayList> second = run(t);
		// 40 + 10 + 10 orders and 3 small documents were inserted between the collections
		assertEquals(63 / t.timeSinceLastTest, v(second, "", 0), 1e-6);
		assertTrue(v(second, "", 1) > 0 && v(second, "", 2) > 0);
	}

	@Test
	void asserts() throws Exception {
		MongoAssertsTest t = new MongoAssertsTest(args(single));
		run(t);
		try (MongoClient c = client(single)) {
			for (int i = 0; i < 3; i++)
				assertThrows(Exception.class, () -> c.getDatabase("shop").runCommand(new Document("noSuchCommand", 1)));
		}
		Thread.sleep(1100);
		LinkedHashMap<String, ArrayList> rows = run(t);
		// the 3 failed commands and the job's own replSetGetStatus on a server without a set
		assertEquals(4 / t.timeSinceLastTest, v(rows, "", 3), 1e-9, rows.toString());
	}

	@Test
	void cache() throws Exception {
		LinkedHashMap<String, ArrayList> rows = twice(new MongoCacheTest(args(single)), single);
		Map wt = (Map) serverStatus(single).get("wiredTiger");
		double inCache = ((Number) ((Map) wt.get("cache")).get("bytes currently in the cache")).doubleValue() / (1024 * 1024);
		// used share of the 256 MB cache the stand-in is configured with
		assertEquals(inCache / 256 * 100, v(rows, "", 0), 1e-9);
		assertEquals(0.25, v(rows, "", 4));
		assertEquals(12, rows.get("").size());
	}

	@Test
	void callsCountTablesCreatedAndDropped() throws Exception {
		MongoCallsTest t = new MongoCallsTest(args(single));
		run(t);
		try (MongoClient c = client(single)) {
			c.getDatabase("scratch").getCollection("tmp").insertOne(new Document("a", 1));
			c.getDatabase("scratch").getCollection("tmp").drop();
		}
		Thread.sleep(1100);
		LinkedHashMap<String, ArrayList> rows = run(t);
		assertEquals(21, rows.get("").size());
		// one table created and one dropped between the two collections
		assertEquals(1.0, v(rows, "", 9), rows.toString());
		assertEquals(1.0, v(rows, "", 11), rows.toString());
	}

	@Test
	void cursorsOpenOnTheServer() {
		try (MongoClient c = client(single)) {
			com.mongodb.client.MongoCursor<Document> open = c.getDatabase("shop").getCollection("orders").find().batchSize(2).iterator();
			open.next();
			LinkedHashMap<String, ArrayList> rows = run(new MongoCursorTest(args(single)));
			assertEquals(1.0, v(rows, "", 0));
			open.close();
		}
	}

	@Test
	void cursorsTimedOutUnchangedAreAChangeOfNone() throws Exception {
		MongoCursorTest t = new MongoCursorTest(args(single));
		run(t);
		Thread.sleep(1100);
		// no cursor timed out between the collections
		assertEquals(0.0, v(run(t), "", 1));
	}

	@Test
	void dbSpaceHasARowADatabase() {
		LinkedHashMap<String, ArrayList> rows = run(new MongoDbSpaceTest(args(single)));
		assertTrue(rows.keySet().containsAll(Arrays.asList("shop", "inventory", "hr")), rows.toString());
		assertEquals(17, rows.get("shop").size());
		// the filesystem the stand-in runs in: used and total GB, and the share not used
		double total = new File(".").getTotalSpace() / (1024.0 * 1024 * 1024), used = v(rows, "shop", 14);
		assertEquals(total, v(rows, "shop", 15), 1e-9);
		assertTrue(used > 0 && used < total, rows.toString());
		assertEquals((total - used) / total * 100, v(rows, "shop", 16), 1e-9);
	}

	@Test
	void globalLockQueueIsEmptyWhenNothingWaits() {
		LinkedHashMap<String, ArrayList> rows = run(new MongoGlLockWaitTest(args(single)));
		assertEquals(Arrays.asList(0.0, 0.0, 0.0), rows.get(""));
	}

	@Test
	void io() throws Exception {
		LinkedHashMap<String, ArrayList> rows = twice(new MongoIOTest(args(single)), single);
		assertEquals(6, rows.get("").size());
	}

	@Test
	void indexCountersOnlyBelowVersion3() throws Exception {
		assertTrue(run(new MongoIndexTest(args(single))).isEmpty());
		MongoStandIn old = new MongoStandIn(options("version", "2.6.12")).start(0);
		try (MongoClient c = client(old)) {
			c.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 1));
			MongoIndexTest t = new MongoIndexTest(args(old));
			run(t);
			for (int i = 0; i < 5; i++)
				c.getDatabase("shop").getCollection("orders").find(Filters.eq("_id", 1)).first();
			Thread.sleep(1100);
			LinkedHashMap<String, ArrayList> rows = run(t);
			// five lookups by _id between the collections (accesses and hits), none missed
			assertEquals(Arrays.asList(5 / t.timeSinceLastTest, 5 / t.timeSinceLastTest, 0.0, 0.0, 0.0), rows.get(""));
		} finally {
			old.stop();
		}
	}

	@Test
	void journalAndBackgroundFlushingOnlyOnMmapv1() throws Exception {
		LinkedHashMap<String, ArrayList> journal = run(new MongoJournalStTest(args(mmap)));
		// the work is well below 1 MB: journaled MB as a fraction, so the ratio over it is finite
		assertEquals(((Number) ((Map) serverStatus(mmap).get("dur")).get("journaledMB")).doubleValue(), v(journal, "", 0));
		assertTrue(v(journal, "", 0) > 0 && Double.isFinite(v(journal, "", 8)), journal.toString());
		// the stand-in's data files take no writes of their own (0 MB): no ratio over them is infinite
		for (Object value : journal.get(""))
			assertTrue(Double.isFinite(((Number) value).doubleValue()), journal.toString());
		assertTrue(run(new MongoJournalStTest(args(single))).isEmpty());
		MongoBgFlushingTest bg = new MongoBgFlushingTest(args(mmap));
		LinkedHashMap<String, ArrayList> flushing = twice(bg, mmap);
		// a flush a second (--syncdelay 1): at least one between the collections, and their rate
		assertTrue(v(flushing, "", 0) >= 1, flushing.toString());
		assertEquals(v(flushing, "", 0) / bg.timeSinceLastTest, v(flushing, "", 1), 1e-9);
		assertTrue(run(new MongoBgFlushingTest(args(single))).isEmpty());
	}

	@Test
	void largeCollectionsAreCountedAboveTheThreshold() {
		// 1 KB: the orders collections pass, the one-document collections do not
		LinkedHashMap<String, ArrayList> rows = run(new MongoLargeCollTest(args(single, "-Collection_size_in_GB", "0.000001")));
		assertEquals(1.0, v(rows, "shop", 0), rows.toString());
		Document stats;
		try (MongoClient c = client(single)) {
			stats = c.getDatabase("shop").runCommand(new Document("collStats", "orders"));
		}
		assertEquals(((Number) stats.get("size")).doubleValue() / (1024 * 1024 * 1024.0), v(rows, "shop", 1), 1e-9);
	}

	@Test
	void locks() throws Exception {
		MongoLockTest t = new MongoLockTest(args(single));
		LinkedHashMap<String, ArrayList> rows = twice(t, single);
		assertEquals(4, rows.get("").size());
		// the counters of every lock resource are collected, not only those of the last one read (Global)
		Hashtable locks = (Hashtable) ((Hashtable) ((Hashtable) ((Hashtable) t.getData().get("serverStatus")).get("SI")).get("127.0.0.1:" + single.getPort())).get("locks");
		Map database = (Map) ((Map) ((Map) serverStatus(single).get("locks")).get("Database")).get("acquireCount");
		assertEquals(String.valueOf(database.get("w")), locks.get("acquireCount:w:Database"), locks.toString());
	}

	@Test
	void logCountsTheNewWarnings() throws Exception {
		MongoLogTest t = new MongoLogTest(args(single));
		run(t);
		try (MongoClient c = client(single)) {
			for (int i = 0; i < 2; i++)
				assertThrows(Exception.class, () -> c.getDatabase("shop").runCommand(new Document("noSuchCommand", 1)));
		}
		Thread.sleep(1100);
		LinkedHashMap<String, ArrayList> rows = run(t);
		assertEquals(Arrays.asList(0.0, 0.0, 2.0), rows.get("").subList(0, 3), rows.toString());
		assertEquals(Files.size(log) / (1024.0 * 1024.0), v(rows, "", 3), 1e-9);
	}

	static final String WARNING = "{\"t\":{\"$date\":\"2024-05-01T10:00:00.000+00:00\"},\"s\":\"W\",\"c\":\"NETWORK\",\"ctx\":\"conn1\",\"msg\":\"slow\"}";

	/** Runs a test and returns what it printed, which shows each row it added. */
	static String printed(GenericTest t) {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			run(t);
		} finally {
			System.setOut(out);
		}
		out.print(captured);
		return captured.toString();
	}

	@Test
	void logReportsOneRowForACycleInWhichTheFileDidNotGrowAndCountsALineWrittenInTwoPiecesOnceItIsEnded() throws Exception {
		Path file = Files.createTempFile(install, "app", ".log");
		Files.writeString(file, WARNING + "\n");
		MongoLogTest t = new MongoLogTest(args(single, "-filepath", file.toString()));
		run(t);
		String rows = printed(t);
		assertEquals(1, rows.split(Pattern.quote("MongoLogTest [" + t.reportingName + "]  => "), -1).length - 1, rows);
		Files.writeString(file, WARNING + "\n" + WARNING.substring(0, 40), StandardOpenOption.APPEND);
		assertEquals(1.0, v(run(t), "", 2));
		Files.writeString(file, WARNING.substring(40) + "\n", StandardOpenOption.APPEND);
		assertEquals(1.0, v(run(t), "", 2));
	}

	@Test
	void logCountsTheFirstLinesOfAFileThatReplacedALargerOne() throws Exception {
		Path file = Files.createTempFile(install, "app", ".log");
		Files.writeString(file, WARNING + "\n" + WARNING + "\n");
		MongoLogTest t = new MongoLogTest(args(single, "-filepath", file.toString()));
		run(t);
		Files.writeString(file, WARNING + "\n");
		assertEquals(1.0, v(run(t), "", 2));
	}

	@Test
	void logSkipsALineThatIsNotJsonAndCountsTheRestOfTheBatch() throws Exception {
		Path file = Files.createTempFile(install, "app", ".log");
		MongoLogTest t = new MongoLogTest(args(single, "-filepath", file.toString()));
		run(t);
		Files.writeString(file, WARNING + "\nnot json\n" + WARNING + "\n", StandardOpenOption.APPEND);
		assertEquals(2.0, v(run(t), "", 2));
	}

	@Test
	void memory() {
		LinkedHashMap<String, ArrayList> rows = run(new MongoMemoryTest(args(single)));
		assertEquals(8, rows.get("").size());
		assertTrue(v(rows, "", 0) > 0);
	}

	@Test
	void networkReachesTheServer() {
		LinkedHashMap<String, ArrayList> rows = run(new MongoNetTest(args(single)));
		assertEquals(100.0, v(rows, "", 0));
		assertEquals(100.0, v(rows, "", 2));
	}

	@Test
	void threads() throws Exception {
		LinkedHashMap<String, ArrayList> rows = twice(new MongoThreadTest(args(single)), single);
		assertEquals(5, rows.get("").size());
	}

	@Test
	void throughputFromTwoSuccessiveCollections() throws Exception {
		MongoThroughputTest t = new MongoThroughputTest(args(single));
		LinkedHashMap<String, ArrayList> rows = twice(t, single);
		long requests = ((Number) ((Map) serverStatus(single).get("network")).get("numRequests")).longValue();
		assertTrue(v(rows, "", 0) > 0 && v(rows, "", 0) < requests / t.timeSinceLastTest, rows.toString());
		assertTrue(v(rows, "", 1) > 0 && v(rows, "", 2) > 0, rows.toString());
	}

	@Test
	void workloadReadRateSumsQueriesAndWriteRateSumsWrites() throws Exception {
		MongoWorkloadTest t = new MongoWorkloadTest(args(single));
		run(t);
		try (MongoClient c = client(single)) {
			MongoCollection<Document> small = c.getDatabase("inventory").getCollection("small");
			for (int i = 0; i < 6; i++)
				small.insertOne(new Document("n", i));
			for (int i = 0; i < 3; i++)
				small.find(Filters.eq("n", i)).first();
		}
		Thread.sleep(1100);
		LinkedHashMap<String, ArrayList> rows = run(t);
		// 6 inserts are the writes, 3 queries the reads
		assertEquals(6 / t.timeSinceLastTest, v(rows, "", 6), 1e-6, rows.toString());
		assertEquals(3 / t.timeSinceLastTest, v(rows, "", 7), 1e-6, rows.toString());
	}

	@Test
	void topCollectionsListTheBusiestFirst() throws Exception {
		MongoTopCollTest t = new MongoTopCollTest(args(single));
		LinkedHashMap<String, ArrayList> rows = twice(t, single);
		assertTrue(rows.keySet().containsAll(Arrays.asList("shop", "inventory", "hr")), rows.toString());
		// each rate list names the collections of a database, the highest ratio (last field) first
		int ordered = 0;
		for (Hashtable lists : new Hashtable[] { t.ddQueryRateHash, t.ddGetMoreRateHash, t.ddInsertRateHash, t.ddUpdateRateHash, t.ddRemoveRateHash, t.ddCmdRateHash }) {
			for (Object lines : lists.values()) {
				if (((ArrayList) lines).size() > 1)
					ordered++;
				double last = Double.MAX_VALUE;
				for (Object line : (ArrayList) lines) {
					String[] f = line.toString().split("~!~");
					double ratio = Double.parseDouble(f[f.length - 1]);
					assertTrue(ratio <= last, lines.toString());
					last = ratio;
				}
			}
		}
		assertTrue(ordered > 0);
	}

	@Test
	void topCollectionsReportTheSixthOperationCountPerSecondAsTheOtherFive() throws Exception {
		MongoTopCollTest t = new MongoTopCollTest(args(single));
		run(t);
		long before = ((Number) ((Map) serverStatus(single).get("opcounters")).get("getmore")).longValue();
		try (MongoClient c = client(single)) {
			c.getDatabase("inventory").getCollection("orders").find().batchSize(2).into(new ArrayList<>());
		}
		long getmores = ((Number) ((Map) serverStatus(single).get("opcounters")).get("getmore")).longValue() - before;
		Thread.sleep(1100);
		LinkedHashMap<String, ArrayList> rows = run(t);
		// column 11 of the Top rows, which holds the getMores as the Top section is read
		assertTrue(getmores > 1, "" + getmores);
		assertEquals(getmores / t.timeSinceLastTest, v(rows, "inventory", 7), 1e-4, rows.toString());
	}

	@Test
	void transactions() throws Exception {
		LinkedHashMap<String, ArrayList> rows = twice(new MongoTransTest(args(single)), single);
		assertTrue(v(rows, "", 0) > 0, rows.toString());
		// the share of the transactions begun that wrote (committed)
		assertEquals(100 * v(rows, "", 1) / v(rows, "", 0), v(rows, "", 3), 1e-9, rows.toString());
	}

	@Test
	void uptime() {
		LinkedHashMap<String, ArrayList> rows = run(new MongoUptimeTest(args(single)));
		double uptime = ((Number) serverStatus(single).get("uptime")).doubleValue();
		assertEquals(0.0, v(rows, "", 0));
		assertEquals(uptime / 60, v(rows, "", 2), 0.05);
	}

	@Test
	void ticketsAllAvailableWhenIdle() {
		LinkedHashMap<String, ArrayList> rows = run(new MongoTicket(args(single)));
		assertEquals(8, rows.get("").size());
	}

	@Test
	void serversWithoutAuthenticationOrWithReservedCharactersInThePassword() throws Exception {
		String password = "p@ss:w rd/%+";
		MongoStandIn open = new MongoStandIn(new HashMap<>()).start(0), reserved = new MongoStandIn(options("auth", "eguser:" + password)).start(0);
		try {
			String[] none = args(open), scram = args(reserved, "-Authentication_mechanism", "SCRAM-SHA-256"), plain = args(reserved);
			none[5] = "none";
			none[7] = "none";
			scram[7] = password;
			plain[7] = password;
			for (String[] a : new String[][] { none, scram, plain }) {
				assertTrue(v(run(new MongoConnTest(a)), "", 1) >= 1, String.join(" ", a));
				assertTrue(v(run(new MongoExtCluConnTest(a)), "Summary", 1) >= 1, String.join(" ", a));
			}
		} finally {
			open.stop();
			reserved.stop();
		}
	}

	// ---- the replica set ----

	@Test
	void replicationWorkloadOnASecondary() throws Exception {
		MongoRepWorkldTest t = new MongoRepWorkldTest(args(set.get(1)));
		LinkedHashMap<String, ArrayList> rows = twice(t, set.get(0));
		// the 63 documents inserted on the primary were applied on this secondary
		assertEquals(63 / t.timeSinceLastTest, v(rows, "", 0), 1e-6);
	}

	@Test
	void externalClusterAvailability() throws Exception {
		MongoExtCluAvaTest t = new MongoExtCluAvaTest(args(set.get(0)));
		LinkedHashMap<String, ArrayList> rows = run(t);
		// a replica set (cluster type 2) of one shard
		assertEquals(Arrays.asList(1.0, 2.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0), rows.get(""));
		new MongoExtCluAvaTest_DD("MongoExtCluAvaTest").Shards_count_dd("MongoExtCluAvaTest", "1", "", "127.0.0.1", "0", "admin", "rs0", "", "", "", t);
		ArrayList<String> upload = EgTest_DD.uploads.lastElement();
		assertTrue(upload.contains("rs0~!~127.0.0.1~!~" + set.get(0).getPort() + "~!~Primary"), upload.toString());
		assertTrue(upload.contains("rs0~!~127.0.0.1~!~" + set.get(2).getPort() + "~!~Secondary"), upload.toString());
	}

	@Test
	void externalClusterConnectionsHaveARowAMember() throws Exception {
		LinkedHashMap<String, ArrayList> rows = run(new MongoExtCluConnTest(args(set.get(0))));
		double sum = 0;
		for (MongoStandIn m : set)
			sum += v(rows, "127.0.0.1:" + m.getPort(), 1);
		assertEquals(sum, v(rows, "Summary", 1));
	}

	@Test
	void externalClusterNodeStates() throws Exception {
		MongoExtCluNdStTest t = new MongoExtCluNdStTest(args(set.get(0)));
		LinkedHashMap<String, ArrayList> rows = twice(t, set.get(0));
		String primary = "127.0.0.1:" + set.get(0).getPort();
		assertEquals(1.0, v(rows, primary, 0));
		assertEquals(0.0, v(rows, "127.0.0.1:" + set.get(1).getPort(), 0));
	}

	@Test
	void externalClusterReplicationAndNetwork() throws Exception {
		MongoExtClRepStTest rep = new MongoExtClRepStTest(args(set.get(0)));
		LinkedHashMap<String, ArrayList> rows = twice(rep, set.get(0));
		assertEquals(set.size() + 1, rows.size(), rows.toString());
		new MongoExtClRepStTest_DD("MongoExtClRepStTest").maxRepLag_dd("MongoExtClRepStTest", "1", "", "127.0.0.1", "0", "admin", "+Summary", "", "", "", rep);
		ArrayList<String> upload = EgTest_DD.uploads.lastElement();
		// the third member applies the primary's writes 5 s late (--slaveDelay): the largest lag, which the diagnosis names
		String late = "127.0.0.1:" + set.get(2).getPort();
		assertTrue(v(rows, late, 6) > 0 && v(rows, late, 6) == v(rows, "Summary", 7), rows.toString());
		assertEquals(Arrays.asList("lines=1", "-~!~" + late + "~!~-"), upload.subList(upload.size() - 2, upload.size()));
		MongoExtCluNetTest net = new MongoExtCluNetTest(args(set.get(0)));
		rows = run(net);
		for (MongoStandIn m : set)
			assertEquals(100.0, v(rows, "127.0.0.1:" + m.getPort(), 0));
	}

	@Test
	void primarySwitchIsReportedWithItsDiagnosis() throws Exception {
		List<MongoStandIn> pair = MongoStandIn.startAll(options("replSet", "rs1"), 0, 0);
		try {
			String first = "127.0.0.1:" + pair.get(0).getPort(), second = "127.0.0.1:" + pair.get(1).getPort();
			MongoRepStatusTest status = new MongoRepStatusTest(args(pair.get(1)));
			MongoExtCluNdStTest nodes = new MongoExtCluNdStTest(args(pair.get(1)));
			run(status);
			assertEquals(1.0, v(run(nodes), first, 0));
			try (MongoClient c = client(pair.get(0))) {
				c.getDatabase("admin").runCommand(new Document("replSetStepDown", 60));
			}
			Thread.sleep(1100);
			run(status);
			LinkedHashMap<String, ArrayList> rows = run(nodes);
			assertEquals(1.0, v(rows, second, 0));
			assertEquals(0.0, v(rows, first, 0));
			java.util.Date elected;
			try (MongoClient c = client(pair.get(1))) {
				elected = ((List<Document>) c.getDatabase("admin").runCommand(new Document("replSetGetStatus", 1)).get("members")).get(1).getDate("electionDate");
			}
			String at = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(elected);
			new MongoRepStatusTest_DD("MongoRepStatusTest").Is_primary_switched_dd("1", "0", "Is_primary_switched", "127.0.0.1", "u", "s", "+1", "e", "e", "r", status);
			ArrayList<String> upload = EgTest_DD.uploads.lastElement();
			// the new primary and when it was elected
			assertTrue(upload.get(upload.size() - 1).endsWith(second + "~!~" + at), upload.toString());
			new MongoExtCluNdStTest_DD("MongoExtCluNdStTest").Is_primary_switched_dd("rs1", "p", "c", second, "Is_primary_switched", "1", "+" + second, "", "", "", nodes);
			upload = EgTest_DD.uploads.lastElement();
			assertEquals("lines=1", upload.get(upload.size() - 2), upload.toString());
			assertTrue(upload.get(upload.size() - 1).endsWith("~!~" + second + "~!~" + at), upload.toString());
		} finally {
			for (MongoStandIn m : pair)
				m.stop();
		}
	}

	@Test
	void aMemberThatGoesDownIsCountedDown() throws Exception {
		List<MongoStandIn> pair = MongoStandIn.startAll(options("replSet", "rs2"), 0, 0);
		try {
			MongoExtCluNdStTest nodes = new MongoExtCluNdStTest(args(pair.get(0)));
			run(nodes);
			pair.get(1).stop();
			Thread.sleep(1100);
			LinkedHashMap<String, ArrayList> rows = run(nodes);
			// the Summary's down members (state 8), and none unknown
			assertEquals(1.0, v(rows, "Summary", 13), rows.toString());
			assertEquals(0.0, v(rows, "Summary", 15), rows.toString());
		} finally {
			pair.get(0).stop();
		}
	}

	// ---- failures ----

	@Test
	void wrongPasswordGivesNoMeasures() throws Exception {
		String[] a = args(single);
		a[7] = "wrong";
		assertTrue(run(new MongoConnTest(a)).isEmpty());
		assertTrue(run(new MongoExtCluConnTest(a)).isEmpty());
		// every member of the set refuses the password: each is unavailable, with the reason as its diagnosis
		String nodes = "127.0.0.1:" + set.get(1).getPort() + ",127.0.0.1:" + set.get(2).getPort();
		String[] b = args(set.get(0), "-Cluster_Node_IPs", nodes);
		b[7] = "wrong";
		MongoExtCluNetTest net = new MongoExtCluNetTest(b);
		LinkedHashMap<String, ArrayList> rows = run(net);
		String member = "127.0.0.1:" + set.get(2).getPort();
		assertEquals(0.0, v(rows, member, 0), rows.toString());
		// run by the agent's tester with detailed diagnosis on, each member's refusal reaches the manager under its descriptor
		Path manager = Files.createTempDirectory("mongo-manager");
		Files.writeString(manager.resolve("manager.ini"), "[MANAGER]\ndd=true\n");
		String dd = String.join("\n", TesterRun.ddupload(manager.toFile(), "MongoExtCluNetTest", 1, 60, b));
		for (MongoStandIn m : set)
			assertTrue(Pattern.compile("\n\\+127\\.0\\.0\\.1:" + m.getPort() + "\n\\+127\\.0\\.0\\.1:" + m.getPort()
					+ "\n\n\\d+\nnormal\nlines=1\ncom\\.mongodb\\.MongoSecurityException(?:(?!Availability_dd).)*Authentication failed", Pattern.DOTALL).matcher(dd).find(), dd);
	}

	@Test
	void nothingListeningIsReportedUnreachable() throws Exception {
		int port;
		try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
			port = free.getLocalPort();
		}
		String[] a = args(single);
		a[3] = String.valueOf(port);
		// the driver gives up after its 30 s server selection timeout
		LinkedHashMap<String, ArrayList> rows = run(new MongoNetTest(a));
		assertEquals(Arrays.asList(0.0, -5.0, 0.0, -5.0, -5.0, -5.0, -5.0), rows.get(""));
	}
}
