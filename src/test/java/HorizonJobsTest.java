import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.net.Authenticator;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stub.horizon.HorizonStandIn;

/**
 * The Horizon pod, gateway and event tests against the stand-in holding
 * src/test/resources/horizon/horizon.json: pods PodLondon (local) and PodParis, pools Win10 Pool
 * (4 machines: connected, available, agent unreachable, disconnected), Finance Pool (disabled)
 * and RDS Desktops, farms SalesFarm (rdsh-01, rdsh-02 unreachable) and DevFarm (rdsh-03), six
 * sessions, eight events, one access gateway. Query pages hold at most 2 results. The five pod
 * tests share the reporting name "london", so the first to run reads the pod for all of them, as
 * the tests of one pod do in the agent.
 */
class HorizonJobsTest {
	static HorizonStandIn standIn;
	static int port;
	/**
	 * There are two addresses so the wrong-password gateway run has a gateway to itself. Both can
	 * use port 9443 because each binds its own address.
	 */
	static final String GATEWAY = "127.0.0.94";
	static final String OTHER_GATEWAY = "127.0.0.95";
	/** Ten years: the window of the first event poll covers the events of the data file. */
	static final String LONG_PERIOD = "315360000000";

	/** What the gateway test sets for the whole process (its authenticator, TLS trust), put back afterwards. */
	static Authenticator authenticator;
	static SSLSocketFactory sslSocketFactory;
	static HostnameVerifier hostnameVerifier;

	@BeforeAll
	static void start() throws Exception {
		// These process-wide defaults are saved before any test changes them, so stop() can put
		// them back.
		authenticator = Authenticator.getDefault();
		sslSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
		// The path is relative to the working directory, so tests must run from the project root.
		standIn = new HorizonStandIn(Path.of("src/test/resources/horizon/horizon.json"));
		port = standIn.start(0);
		standIn.startGateway(GATEWAY, 9443);
		standIn.startGateway(OTHER_GATEWAY, 9443);
	}

	@AfterAll
	static void stop() {
		standIn.stop();
		Authenticator.setDefault(authenticator);
		HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
		HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
	}

	static String[] pod(String reportingName, String password, String... more) {
		List<String> a = new ArrayList<>(Arrays.asList("-host", "cs1.lab.local", "-port", "443", "-reportingname", reportingName,
				"-Connection_server_name", "127.0.0.1:" + port, "-User_name", "administrator", "-Password", password,
				"-Domain_name", "LAB"));
		a.addAll(Arrays.asList(more));
		return a.toArray(new String[0]);
	}

	static List<Double> row(Double... values) {
		return Arrays.asList(values);
	}

	@Test
	void poolTestReportsMachinesSessionsAndSizingOfEachPool() {
		HrznPODPoolTest test = new HrznPODPoolTest(pod("london", "Hz-Secret1"));
		test.executeTest();
		List win10 = test.lastResults.get("Win10 Pool");
		assertEquals(1.0, win10.get(0)); // enabled
		assertEquals(4.0, win10.get(5)); // machines
		assertEquals(1.0, win10.get(6)); // agent unreachable
		assertEquals(1.0, win10.get(8)); // available
		// Win10 Pool has two sessions, one over PCoIP and one over Blast, and one of them is
		// active.
		assertEquals(row(2.0, 1.0, 1.0, 0.0, 1.0, 1.0), win10.subList(27, 33)); // sessions, PCoIP, Blast, RDP, active, inactive
		assertEquals(row(2.0, 10.0, 4.0), win10.subList(35, 38)); // spare, max, min of the pool's naming pattern
		assertEquals(0.0, test.lastResults.get("Finance Pool").get(0));
		// Total sums the machines of all pools. The four rows are the three pools plus Total.
		assertEquals(8.0, test.lastResults.get("Total").get(5));
		assertEquals(4, test.lastResults.size());
		assertEquals(Arrays.asList("alice@lab.local", "bob@lab.local"), test.totalLocalUsers_DD.get("Win10 Pool"));
	}

	@Test
	void appPoolTestReportsEachApplicationWithTheHostsOfItsFarm() {
		HrznPODAPPPoolTest test = new HrznPODAPPPoolTest(pod("london", "Hz-Secret1"));
		test.executeTest();
		assertEquals(row(1.0, -5.0, 2.0, 3.0, 2.0, 1.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 1.0, 0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 0.0), test.lastResults.get("Excel"));
		assertEquals(row(0.0, -5.0, 2.0, 4.0, -5.0, 1.0, 0.0, 1.0, 0.0, 0.0, 0.0, 1.0, 0.0, 1.0, 1.0, 0.0, 0.0, 0.0, 1.0, 0.0), test.lastResults.get("Word"));
	}

	@Test
	void farmsTestReportsHostsApplicationsAndSessionsOfEachFarm() {
		HrznPODFarmsTest test = new HrznPODFarmsTest(pod("london", "Hz-Secret1"));
		test.executeTest();
		List sales = test.lastResults.get("SalesFarm");
		assertEquals(54, sales.size());
		assertEquals(row(2.0, 2.0, 2.0, 1.0, 0.0, 1.0, 0.0, 1.0, 100.0, 1.0, 1.0, 0.0), sales.subList(0, 12));
		// the load index of its hosts (20 and 0) on average, one host unreachable: half the farm
		assertEquals(row(10.0, 1.0), sales.subList(18, 20));
		assertEquals(50.0, sales.get(53));
		assertEquals(row(1.0, 0.0, 1.0, 0.0, 0.0, 0.0, 1.0, 0.0, -5.0, 0.0, 1.0, 0.0), test.lastResults.get("DevFarm").subList(0, 12));
	}

	@Test
	void hostTestReportsEachRdsHostWithItsSessions() {
		HrznPODHostTest test = new HrznPODHostTest(pod("london", "Hz-Secret1"));
		test.executeTest();
		// Host rows are keyed as farm~host.
		List busy = test.lastResults.get("SalesFarm~rdsh-01.lab.local");
		assertEquals(row(50.0, 2.0, 1.0, 0.0, 1.0, 0.0, 1.0, 1.0, 0.0), busy.subList(1, 10));
		assertEquals(row(50.0, 0.0), test.lastResults.get("SalesFarm~rdsh-02.lab.local").subList(1, 3));
		assertEquals(row(1.0, 0.0, 0.0, 0.0, 1.0), test.lastResults.get("DevFarm~rdsh-03.lab.local").subList(2, 7));
	}

	@Test
	void federationTestReportsTheLocalPodAndCountsMachinesInProblemStates() {
		HrznPODFedDetTest test = new HrznPODFedDetTest(pod("london", "Hz-Secret1"));
		test.executeTest();
		List pod = test.lastResults.get("London~PodLondon");
		// connection servers, RDS servers, desktop pools, application pools, clusters, vCenters, gateways
		assertEquals(row(2.0, 3.0, 3.0, 2.0, 1.0, 2.0, 1.0), pod.subList(0, 7));
		// users, unique users, sessions, connected, disconnected
		assertEquals(row(3.0, 6.0, 6.0, 4.0, 2.0), pod.subList(7, 12));
		// farms, desktop machines, problem desktops (the unreachable one), problem RDS servers
		assertEquals(row(2.0, 6.0, 1.0, 1.0), pod.subList(16, 20));
		// replications in sync, in error
		assertEquals(row(1.0, 1.0), pod.subList(27, 29));
		// Only the local pod gets a row. PodParis gets none.
		assertEquals(1, test.lastResults.size());
	}

	@Test
	void idleSessionsAreThoseIdleLongerThanTheThresholdInMinutes() {
		// win10-02's session is idle 60 minutes, the RDS Desktops session on rdsh-01 (SalesFarm) 45
		String[] args = pod("idle-50", "Hz-Secret1", "-Idle_duration_time(Mins)", "50");
		HrznPODPoolTest pools = new HrznPODPoolTest(args);
		pools.executeTest();
		assertEquals(1.0, pools.lastResults.get("Win10 Pool").get(62));
		assertEquals(0.0, pools.lastResults.get("RDS Desktops").get(62));
		HrznPODFarmsTest farms = new HrznPODFarmsTest(args);
		farms.executeTest();
		assertEquals(0.0, farms.lastResults.get("SalesFarm").get(16));
		HrznPODHostTest hosts = new HrznPODHostTest(args);
		hosts.executeTest();
		assertEquals(0.0, hosts.lastResults.get("SalesFarm~rdsh-01.lab.local").get(14));
	}

	@Test
	void gatewayTestReportsStatusSessionsAndProtocolsOfTheGateway() {
		HrznAccGateTest test = new HrznAccGateTest(new String[] { "-host", GATEWAY, "-port", "443", "-username", "admin",
				"-password", "Uag-Secret1", "-ssl", "true" });
		test.executeTest();
		assertEquals(row(1.0, 6.0, 5.0, 12.0, 1.0, -5.0, -5.0, 1.0, 1.0, 1.0, 2.0, 100.0, 1.0, 3.0, 100.0, 0.0, 0.0, 50.0, 2.0,
				1.0, 20.0, 1.0), test.lastResults.get(""));
	}

	@Test
	void gatewayTestWithoutTheSslArgumentUsesHttps() {
		HrznAccGateTest test = new HrznAccGateTest(new String[] { "-host", GATEWAY, "-port", "443", "-reportingname", "gw-default-ssl",
				"-username", "admin", "-password", "Uag-Secret1" });
		test.executeTest();
		assertEquals(row(1.0, 6.0, 5.0), test.lastResults.get("").subList(0, 3));
	}

	@Test
	void eventsTestCountsTheEventsOfEachSeverityOncePerPoll() {
		// The second poll's window starts where the first ended, so it finds no events and adds no
		// row at all.
		VMViewEventsTest test = new VMViewEventsTest(pod("events", "Hz-Secret1", "-measureperiod", LONG_PERIOD));
		test.executeTest();
		// info, error, warning, audit success, audit failure, others
		assertEquals(row(3.0, 1.0, 1.0, 1.0, 1.0, 1.0), test.lastResults.get(""));
		test.executeTest();
		assertTrue(test.lastResults.isEmpty(), "a poll without events reports nothing: " + test.lastResults);
	}

	@Test
	void excludedMessagesAreNotCounted() {
		VMViewEventsTest test = new VMViewEventsTest(pod("events-excluded", "Hz-Secret1", "-measureperiod", LONG_PERIOD,
				"-Exclude_messages", "*cache refreshed,User LAB\\*bob*,Machine win10-03 is unreachable"));
		test.executeTest();
		// Against the unfiltered 3,1,1,1,1,1, the exclusions remove one info event, the warning
		// and the other event.
		assertEquals(row(2.0, 1.0, 0.0, 1.0, 1.0, 0.0), test.lastResults.get(""));
		VMViewEventsTest all = new VMViewEventsTest(pod("events-all-excluded", "Hz-Secret1", "-measureperiod", LONG_PERIOD,
				"-Exclude_messages", "*"));
		all.executeTest();
		// When events are found but all are excluded, a row of zeros is still reported, unlike a
		// poll that finds none.
		assertEquals(row(0.0, 0.0, 0.0, 0.0, 0.0, 0.0), all.lastResults.get(""));
	}

	@Test
	void eventsTestCountsTheEventsOfTheEventDatabase() throws Exception {
		String url = "jdbc:mysql://127.0.0.1:3306/hzevents";
		Connection con;
		try {
			con = DriverManager.getConnection(url, "horizon", "horizon");
		} catch (Exception e) {
			// Aborting marks the test as skipped, not failed, when no database is reachable.
			Assumptions.abort("the event database of .ci/setup-horizon.sh is not running: " + e);
			return;
		}
		try (Statement st = con.createStatement()) {
			st.execute("CREATE TABLE IF NOT EXISTS hz_event (event_id BIGINT PRIMARY KEY, event_time DATETIME(3),"
					+ " module VARCHAR(64), event_type VARCHAR(128), message VARCHAR(512), source VARCHAR(64), node VARCHAR(128),"
					+ " user_id VARCHAR(128), desktop_id VARCHAR(128), machine_id VARCHAR(128), application_id VARCHAR(128),"
					+ " severity VARCHAR(32))");
			// Emptying the table makes each run count only the rows inserted below.
			st.execute("DELETE FROM hz_event");
			String[] severities = { "INFO", "INFO", "ERROR", "WARNING", "AUDIT_FAIL", "AUDIT_SUCCESS", "AUDIT_SUCCESS", "DEBUG" };
			long now = System.currentTimeMillis();
			try (PreparedStatement ps = con.prepareStatement("INSERT INTO hz_event VALUES (?,?,?,?,?,?,?,?,?,?,?,?)")) {
				for (int i = 0; i < severities.length; i++) {
					ps.setLong(1, i + 1);
					// Event i is (i+1) minutes old, so all eight fall within the 900000 ms (15
					// minute) window.
					ps.setTimestamp(2, new Timestamp(now - (i + 1) * 60000L));
					ps.setString(3, "Broker");
					ps.setString(4, "EVENT_" + i);
					ps.setString(5, "message " + i);
					ps.setString(6, "cs1");
					ps.setString(7, "cs1.lab.local");
					ps.setString(8, "S-1-5-21-" + i);
					ps.setString(9, "dp-win10");
					ps.setString(10, "m-1");
					ps.setString(11, null);
					ps.setString(12, severities[i]);
					ps.addBatch();
				}
				// an event older than the poll's window
				ps.setLong(1, 100);
				ps.setTimestamp(2, new Timestamp(now - 3600000L));
				ps.setString(12, "ERROR");
				ps.addBatch();
				ps.executeBatch();
			}
		} finally {
			con.close();
		}
		VMViewEventsTest test = new VMViewEventsTest(pod("events-db", "Hz-Secret1", "-measureperiod", "900000",
				"-Using_Horizon_API", "false", "-Event_db_url", url, "-Event_db_user", "horizon", "-Event_db_password", "horizon",
				"-Event_table_prefix", "hz_"));
		test.executeTest();
		// Two INFO, one ERROR, one WARNING, two AUDIT_SUCCESS, one AUDIT_FAIL and one DEBUG
		// (counted as other). The hour-old ERROR is not counted.
		assertEquals(row(2.0, 1.0, 1.0, 2.0, 1.0, 1.0), test.lastResults.get(""));
		// Details are keyed severity:reportingName and fields are joined by "~!~". The ERROR
		// inside the window has event_id 3.
		assertEquals("3~!~", ((String) ((ArrayList) test.vmViewEventTableHash.get("Error:events-db")).get(0)).substring(0, 4));
	}

	@Test
	void aWrongPasswordEndsEachPodTestWithoutMeasures() {
		// Each run has its own reporting name, so none can reuse a pod read made with the right
		// password.
		HrznPODPoolTest pools = new HrznPODPoolTest(pod("wrong-password", "not-the-password"));
		pools.executeTest();
		assertTrue(pools.lastResults.isEmpty());
		HrznPODFedDetTest federation = new HrznPODFedDetTest(pod("wrong-password-federation", "not-the-password"));
		federation.executeTest();
		assertTrue(federation.lastResults.isEmpty());
		VMViewEventsTest events = new VMViewEventsTest(pod("wrong-password-events", "not-the-password"));
		events.executeTest();
		assertTrue(events.lastResults.isEmpty());
	}

	@Test
	void sessionsWithoutAnIdleDurationAreStillCounted() throws Exception {
		JsonObject data = JsonParser.parseString(Files.readString(Path.of("src/test/resources/horizon/horizon.json"))).getAsJsonObject();
		for (JsonElement session : data.getAsJsonObject("collections").getAsJsonArray("SessionLocalSummaryView"))
			session.getAsJsonObject().getAsJsonObject("sessionData").add("idleDuration", JsonNull.INSTANCE);
		Path file = Files.createTempFile("horizon", ".json");
		Files.writeString(file, data.toString());
		HorizonStandIn other = new HorizonStandIn(file);
		try {
			String[] args = pod("null-idle", "Hz-Secret1", "-Connection_server_name", "127.0.0.1:" + other.start(0));
			HrznPODPoolTest pools = new HrznPODPoolTest(args);
			pools.executeTest();
			assertEquals(row(2.0, 1.0, 1.0, 0.0, 1.0, 1.0), pools.lastResults.get("Win10 Pool").subList(27, 33));
			HrznPODFarmsTest farms = new HrznPODFarmsTest(args);
			farms.executeTest();
			assertEquals(row(2.0, 2.0, 2.0, 1.0, 0.0, 1.0, 0.0, 1.0, 100.0, 1.0, 1.0, 0.0), farms.lastResults.get("SalesFarm").subList(0, 12));
			HrznPODHostTest hosts = new HrznPODHostTest(args);
			hosts.executeTest();
			assertEquals(row(50.0, 2.0, 1.0, 0.0, 1.0, 0.0, 1.0, 1.0, 0.0), hosts.lastResults.get("SalesFarm~rdsh-01.lab.local").subList(1, 10));
			HrznPODFedDetTest federation = new HrznPODFedDetTest(args);
			federation.executeTest();
			assertEquals(row(3.0, 6.0, 6.0, 4.0, 2.0), federation.lastResults.get("London~PodLondon").subList(7, 12));
			HrznPODAPPPoolTest apps = new HrznPODAPPPoolTest(args);
			apps.executeTest();
			assertEquals(row(1.0, -5.0, 2.0, 3.0, 2.0, 1.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 1.0, 0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 0.0), apps.lastResults.get("Excel"));
		} finally {
			other.stop();
		}
	}

	@Test
	void aWrongGatewayPasswordEndsWithoutMeasures() {
		// OTHER_GATEWAY keeps the refused login away from the gateway the other tests use.
		HrznAccGateTest test = new HrznAccGateTest(new String[] { "-host", OTHER_GATEWAY, "-port", "443", "-username", "admin",
				"-password", "wrong", "-ssl", "true" });
		test.executeTest();
		assertTrue(test.lastResults.isEmpty());
	}

	@Test
	void queryServicePagesAreJoinedAndTheQueryDeleted() {
		VMwareHrznPodBase base = new VMwareHrznPodBase(pod("paging", "Hz-Secret1"));
		// With at most 2 results a page, the six sessions take three pages. All must be joined and
		// the query then deleted, so openQueries is 0.
		String answer = base.getResponseForPostRequest("/view-vlsi/rest/v1/queryservice/create", "SessionLocalSummaryView",
				"SessionLocalSummaryView", "");
		JsonObject all = JsonParser.parseString(answer).getAsJsonObject();
		JsonArray results = all.getAsJsonArray("results");
		assertEquals(6, results.size());
		for (int i = 0; i < 6; i++)
			assertTrue(results.get(i).getAsJsonObject().get("id").getAsString().startsWith("Session/0000000" + (i + 1)));
		assertEquals(0, all.get("remainingCount").getAsInt());
		assertEquals(0, standIn.openQueries());
	}

	@Test
	void configurationReadJoinsEveryPageOfAView() {
		VMwareHrznPodConfigBase config = new VMwareHrznPodConfigBase(pod("config", "Hz-Secret1"));
		config.computeValues();
		// urlsResponse is static and keyed by the view name, a colon and the reporting name.
		JsonObject machines = JsonParser.parseString((String) VMwareHrznPodConfigBase.urlsResponse.get("HrznPODOtrMech_cf:config"))
				.getAsJsonObject();
		assertEquals(6, machines.getAsJsonArray("results").size());
		assertEquals("m-6", machines.getAsJsonArray("results").get(5).getAsJsonObject().get("id").getAsString());
		assertEquals(0, standIn.openQueries());
	}

	@Test
	void aQueryForOneIdGivesOnlyWhatRefersToIt() {
		VMwareHrznPodBase base = new VMwareHrznPodBase(pod("query-id", "Hz-Secret1"));
		String answer = base.getResponseForPostRequest("/view-vlsi/rest/v1/queryservice/create",
				"EntitledUserOrGroupLocalSummaryView", "EntitledUserOrGroupLocalSummaryView", "dp-win10");
		JsonArray results = JsonParser.parseString(answer).getAsJsonObject().getAsJsonArray("results");
		assertEquals(2, results.size());
		assertEquals("user-1", results.get(0).getAsJsonObject().get("id").getAsString());
		assertEquals("user-2", results.get(1).getAsJsonObject().get("id").getAsString());
		String machine = base.getResponseForPostRequest("/view-vlsi/rest/v1//Machine/Get", "MachineStatsView",
				"MachineStatsView", "m-3");
		// m-3 is the Win10 Pool machine whose agent is unreachable.
		assertEquals("AGENT_UNREACHABLE", JsonParser.parseString(machine).getAsJsonObject().getAsJsonObject("base")
				.get("basicState").getAsString());
	}
}
