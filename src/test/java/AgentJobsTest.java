import static org.junit.jupiter.api.Assertions.*;

import com.eg.EgConfigInfo;
import com.eg.EgCrypt;
import com.eg.EgInstallInfo;
import com.eg.IniFile;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stub.manager.ManagerStandIn;

/**
 * The agent: its start up to the manager's licence refusal (as a child process, since the
 * refusal ends the program), and what it does behind that check (its tester runs a test and
 * uploads the measures to the manager stand-in), with the rules these rest on.
 */
public class AgentJobsTest {
	@TempDir
	Path tmp;
	File install;
	File managerData;
	ManagerStandIn manager;
	String installDirBefore = System.getProperty("egurkhaInstallDir");
	String urlPrefixBefore = EgInstallInfo.urlPrefix;

	@BeforeEach
	void setUp() throws Exception {
		install = tmp.resolve("install").toFile();
		copyTree(Path.of("src/main/install"), install.toPath());
		managerData = tmp.resolve("manager").toFile();
		copyTree(Path.of("src/main/install/agent/config"), managerData.toPath().resolve("config"));
		manager = new ManagerStandIn(0, managerData);
	}

	@AfterEach
	void tearDown() {
		manager.stop();
		EgMainAgent.mgrUpload = null;
		EgInstallInfo.urlPrefix = urlPrefixBefore;
		if (installDirBefore == null)
			System.clearProperty("egurkhaInstallDir");
		else
			System.setProperty("egurkhaInstallDir", installDirBefore);
	}

	static void copyTree(Path from, Path to) throws Exception {
		try (Stream<Path> s = Files.walk(from)) {
			for (Path p : (Iterable<Path>) s::iterator) {
				Path t = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(t);
				else
					Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/** Runs EgMainAgent with these arguments in a child JVM; its output. No command on its PATH (netstat would look up names). */
	Process startAgent(String... args) throws Exception {
		ArrayList<String> cmd = new ArrayList<>();
		cmd.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add("EgMainAgent");
		cmd.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).directory(tmp.toFile());
		File emptyBin = tmp.resolve("emptybin").toFile();
		emptyBin.mkdirs();
		pb.environment().put("PATH", emptyBin.getPath());
		return pb.start();
	}

	@Test
	void agentStartsReachesItsManagerAndEndsOnTheLicenceRefusal() throws Exception {
		Process p = startAgent("-manager", "127.0.0.1", "-port", "" + manager.getPort(), "-dir", install.getPath());
		assertTrue(p.waitFor(60, TimeUnit.SECONDS), "the agent did not end");
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(255, p.exitValue(), out);
		String errorLog = Files.readString(install.toPath().resolve("agent/logs/error_log"));
		assertTrue(errorLog.contains("INFO [EgMainAgent] Started at"), errorLog);
		assertTrue(errorLog.contains("ERROR [EgMainAgent] Incompatible product version! Please check your Product License"), errorLog);
		IniFile setup = new IniFile(install + "/agent/config/eg_setup.ini");
		String key = "127.0.0.1:" + manager.getPort();
		assertEquals("127.0.0.1", setup.getValue(key, "manager"));
		assertEquals("" + manager.getPort(), setup.getValue(key, "port"));
		assertEquals(List.of("time", "validate"), manager.asked().stream().filter(n -> n.equals("time") || n.equals("validate")).distinct().toList());
	}

	@Test
	void agentWithWrongArgumentsPrintsItsUsageAndEnds() throws Exception {
		for (String[] args : new String[][] { {}, { "-mgr", "127.0.0.1", "-port", "1", "-dir", install.getPath() } }) {
			Process p = startAgent(args);
			assertTrue(p.waitFor(60, TimeUnit.SECONDS));
			String out = new String(p.getInputStream().readAllBytes());
			assertEquals(255, p.exitValue(), out);
			assertTrue(out.contains("Usage EgMainAgent EgMainAgent -manager <managerHost> -port <port> -dir <path>"), out);
		}
		assertTrue(manager.asked().isEmpty());
	}

	/**
	 * The agent as it stands once its manager has let it run: EgMainAgent's state (its fields'
	 * starting values, the manager, its settings, addresses and download helper) built without
	 * the constructor, which ends the program at the licence check.
	 */
	EgMainAgent agentBehindTheCheck() throws Exception {
		System.setProperty("egurkhaInstallDir", install.getPath());
		Class<?> rf = Class.forName("sun.reflect.ReflectionFactory");
		Object factory = rf.getMethod("getReflectionFactory").invoke(null);
		Constructor<?> c = (Constructor<?>) rf.getMethod("newConstructorForSerialization", Class.class, Constructor.class)
				.invoke(factory, EgMainAgent.class, EgAgentCommon.class.getConstructor());
		EgMainAgent agent = (EgMainAgent) c.newInstance();
		for (Field f : EgMainAgent.class.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()))
				continue;
			f.setAccessible(true);
			if (f.get(agent) == null && (f.getType() == ArrayList.class || f.getType() == Hashtable.class))
				f.set(agent, f.getType().getConstructor().newInstance());
		}
		// The starting values EgMainAgent's declarations give.
		set(agent, "group", new ThreadGroup("EgTests"));
		set(agent, "entity", "EgMainAgent");
		set(agent, "whoami", "agent");
		set(agent, "stampPeriod", 300000L);
		set(agent, "sleepThreadPeriod", 5000L);
		set(agent, "sleepTimeIncreaseAfterDays", 2);
		set(agent, "lastIpCheckTime", System.currentTimeMillis());
		set(agent, "ipCheckTimeout", 2L * EgConfigInfo.msecPerHour);
		agent.fileSeparator = File.separator;
		agent.measHosts = "";
		agent.ddMode = "";
		agent.local = "agent";
		agent.remote = "manager";
		agent.testerSuspendPeriod = 500;
		agent.maxTestThreads = 1;
		agent.activityTimeout = 10000;
		agent.maxRemoteTestThreads = 1;
		agent.remoteTimeout = 10;
		agent.maxDiscCount = 3;
		agent.hostName = "localhost";
		EgMainAgent.mgrIp = "127.0.0.1";
		EgMainAgent.port = "" + manager.getPort();
		EgMainAgent.ip_sep = EgInstallInfo.ipV6Sep;
		EgMainAgent.ipStr = "[127.0.0.1]localhost]localhost";
		EgInstallInfo.setSSLFlag("false");
		EgInstallInfo.setUrlPrefix();
		agent.configInfo = new EgConfigInfo("agent");
		agent.timer = new EgAgentTimer(agent);
		agent.downloadTest = new DownloadTest(agent);
		return agent;
	}

	static void set(Object o, String name, Object value) throws Exception {
		Field f = EgMainAgent.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	static Object get(Object o, String name) throws Exception {
		Field f = EgMainAgent.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	void testerRunsProcessTestBehindTheCheckAndItsMeasuresReachTheManager() throws Exception {
		Process s1 = new ProcessBuilder("sleep", "3131").start();
		Process s2 = new ProcessBuilder("sleep", "3131").start();
		try {
			Files.writeString(install.toPath().resolve("agent/config/eg_agents.ini"),
					"[localhost]\nProcessTest:localhost:NULL=-auto, -host localhost -port NULL -process sleeper:*sleep*3131*, 60\n");
			EgMainAgent agent = agentBehindTheCheck();
			EgMainAgent.mgrUpload = new EgMgrUpload(agent);
			agent.getTestInfo();
			agent.processSectionForThisAgent("agent", null);

			assertEquals(List.of("ProcessTest"), agent.currentTestNames);
			assertTrue(agent.testerForTest.get("ProcessTest") instanceof EgHelperContext);
			assertEquals(60000, agent.measurePeriodForTest.get("ProcessTest"));
			long end = System.currentTimeMillis() + 20000;
			List<String> rows = manager.received("upload", "ProcessTest");
			while (rows.isEmpty() && System.currentTimeMillis() < end) {
				Thread.sleep(200);
				rows = manager.received("upload", "ProcessTest");
			}
			assertFalse(rows.isEmpty(), "no measures of ProcessTest reached the manager");
			String[] row = rows.get(0).split("\t");
			assertEquals("localhost:NULL", row[1]);
			assertEquals("#:sleeper", row[2]);
			assertEquals(2.0, Double.parseDouble(row[3].split(",")[0]));
			assertTrue(manager.asked().contains("downloadtests"));
			((Thread) agent.testerForTest.get("ProcessTest")).interrupt();
			((EgTester) agent.testerForTest.get("ProcessTest")).tests = null;
		} finally {
			s1.destroy();
			s2.destroy();
		}
	}

	@Test
	void testerHandsTheDetailedDiagnosisOfItsTestToTheManager() throws Exception {
		Files.writeString(install.toPath().resolve("agent/config/eg_thresholds.ini"), "[AgentDdProbeTest]\nItem_length=\n");
		Files.writeString(install.toPath().resolve("agent/config/eg_agents.ini"),
				"[localhost]\nAgentDdProbeTest:localhost:7=-auto, -host localhost -port 7 -item ab/abcd, 60\n");
		Files.writeString(managerData.toPath().resolve("manager.ini"), "[MANAGER]\ndd=true\nddMode=1,1\n");
		EgMainAgent agent = agentBehindTheCheck();
		EgMainAgent.ddEnabled = agent.timer.getDetailedDiagnosis();
		assertTrue(EgMainAgent.ddEnabled);
		EgMainAgent.mgrUpload = new EgMgrUpload(agent);
		EgTest_DD.uploads.clear();
		new DDDataUploader(agent, new MainAgentHelper()).start();
		agent.getTestInfo();
		agent.processSectionForThisAgent("agent", null);
		long end = System.currentTimeMillis() + 20000;
		while (manager.received("ddupload", null).size() < 6 && System.currentTimeMillis() < end)
			Thread.sleep(200);
		EgMainAgent.ddEnabled = false;
		((EgTester) agent.testerForTest.get("AgentDdProbeTest")).tests = null;
		assertEquals(List.of("AgentDdProbeTest\tlocalhost:7\tab\t2.0", "AgentDdProbeTest\tlocalhost:7\tabcd\t4.0"),
				manager.received("upload", "AgentDdProbeTest").subList(0, 2));
		assertEquals(List.of("Item_length", "localhost:7", "ab", "normal", "lines=1", "ab~!~2", "Item_length", "localhost:7", "abcd", "normal",
				"lines=1", "abcd~!~4"), manager.received("ddupload", null).subList(0, 12));
	}

	@Test
	void testGeneratorTakesEachTestsArgumentLinesAndItsSmallestPeriod() throws Exception {
		String pw1 = EgCrypt.encrypt("first");
		String pw2 = EgCrypt.encrypt("second");
		Files.writeString(install.toPath().resolve("agent/config/eg_agents.ini"), "[hostA]\n"
				+ "ProcessTest:hostA:1=-auto, -host hostA -port 1, 300\n"
				+ "ProcessTest:hostA:2=-auto, -host hostA -port 2, 60\n"
				+ "ProcessTest:hostA:3=-auto, -host $host -port 3, 30\n"
				+ "ProcessTest:hostA:4=-manual, -host hostA -port 4 -password " + pw1 + "|" + pw2 + "\n"
				+ "NetworkTest:hostA:5=-auto, -host hostA -port 5, 120\n"
				+ "[hostB]\n"
				+ "ProcessTest:hostB:6=-auto, -host hostB -port 6 -password " + pw1 + ", 600\n");
		EgMainAgent agent = agentBehindTheCheck();
		IniFile agents = new IniFile(install + "/agent/config/eg_agents.ini");
		ArrayList flags = new ArrayList();
		// "script" mode: the tests are taken, no tester thread is started.
		boolean started = agent.testGenerator(agents, agents.getSubjects(), new String[] { "ProcessTest", "NetworkTest" },
				new String[] { "EgHelperContext", "EgHelperContext" }, new String[] { "script", "script" }, flags, new String[] { "ProcessTest" });
		assertFalse(started);
		assertEquals(List.of("ProcessTest"), agent.currentTestNames);
		assertEquals(List.of(Boolean.TRUE), flags);
		List<String> args = Arrays.asList((String[]) agent.argumentsForTest.get("ProcessTest"));
		assertEquals(4, args.size());
		assertTrue(args.containsAll(List.of("-host hostA -port 1", "-host hostA -port 2", "-host hostA -port 4 -password first~p@ss~second",
				"-host hostB -port 6 -password first")), args.toString());
		// 30 s belongs to the skipped line with a placeholder; the line without a period counts 300.
		assertEquals(60000, agent.measurePeriodForTest.get("ProcessTest"));
		assertNull(agent.argumentsForTest.get("NetworkTest"));

		// A second pass keeps the running test and marks it as still configured.
		ArrayList again = new ArrayList(List.of(Boolean.FALSE));
		agent.testGenerator(agents, agents.getSubjects(), new String[] { "ProcessTest" }, new String[] { "EgHelperContext" },
				new String[] { "script" }, again, new String[] { "ProcessTest" });
		assertEquals(List.of(Boolean.TRUE), again);
		assertEquals(List.of("ProcessTest"), agent.currentTestNames);
	}

	@Test
	void getTestInfoChoosesEachTestsTester() throws Exception {
		Files.writeString(install.toPath().resolve("agent/config/eg_thresholds.ini"),
				"[ProcessTest]\nProcesses_running=\n[Disk_ex]\nUsed=\n[EgTest]\nX=\n[Remote]\nY=\n[Broken]\nZ=\n");
		Files.writeString(install.toPath().resolve("agent/config/eg_tests.ini"), "[AGENT_SETTINGS]\nMaxSleep=2\n"
				+ "[TESTERS]\nRemote=jre, RemoteTester\nBroken=onlyone\n[SMART_TESTS]\nSmart=\nProcessTest=\n");
		EgMainAgent agent = agentBehindTheCheck();
		agent.getTestInfo();
		List<String> names = Arrays.asList(agent.testNames);
		List<String> classes = Arrays.asList((String[]) get(agent, "testClasses"));
		List<String> modes = Arrays.asList((String[]) get(agent, "testModes"));
		assertEquals(List.of("ProcessTest", "Disk_ex", "EgTest", "Remote", "EgDummyTest", "Smart"), names);
		assertEquals(List.of("EgHelperContext", "GenericTester", "EgTester", "RemoteTester", "EgHelperContext", "GenericTester"), classes);
		assertEquals(List.of("java", "java", "java", "jre", "java", "java"), modes);
		assertEquals(2 * EgConfigInfo.msecPerMin, EgAgentCommon.maxSleep);
		EgAgentCommon.maxSleep = EgAgentCommon.defaultMaxSleep;
	}

	@Test
	void anAgentsFileWithoutSectionsStillSchedulesTheHeartbeat() throws Exception {
		Path agents = install.toPath().resolve("agent/config/eg_agents.ini");
		Files.writeString(agents, "");
		Files.writeString(install.toPath().resolve("agent/config/eg_tests.ini"), "[AGENT_SETTINGS]\nAgentHeartbeatEnabled=true\n");
		EgMainAgent agent = agentBehindTheCheck();
		Method process = EgMainAgent.class.getDeclaredMethod("processAgentsFile", String.class);
		process.setAccessible(true);
		process.invoke(agent, agents.toString());
		EgMainAgent.isAgentHeartbeatEnabled = false;
		assertEquals("EgDummy", agent.measHosts);
		assertEquals("-auto, -host EgDummyHost -rptName EgDummyHost -mCount 1 -egMeasHost EgDummy -egMeasPeriod 300, 300",
				new IniFile(agents.toString()).getValue("EgDummy", "EgDummyTest::EgDummyHost"));
	}

	@Test
	void configFilesAreComparedByContentAndIniFilesRegardlessOfOrder() throws Exception {
		EgMainAgent agent = agentBehindTheCheck();
		Method diffIni = EgMainAgent.class.getDeclaredMethod("diffIniFile", String.class, String.class);
		diffIni.setAccessible(true);
		Path a = tmp.resolve("a.ini"), b = tmp.resolve("b.ini");
		Files.writeString(a, "[s1]\nx=1\ny=2\n[s2]\nz=3\n");
		Files.writeString(b, "[s2]\nz=3\n[s1]\ny=2\nx=1\n");
		assertEquals(false, diffIni.invoke(agent, a.toString(), b.toString()));
		assertEquals(1, agent.diffFile(a.toString(), b.toString()));
		Files.writeString(b, "[s2]\nz=3\n[s1]\ny=2\nx=9\n");
		assertEquals(true, diffIni.invoke(agent, a.toString(), b.toString()));
		Files.writeString(b, "[s2]\nz=3\n[s1]\ny=2\nw=1\n");
		assertEquals(true, diffIni.invoke(agent, a.toString(), b.toString()));
		Files.writeString(b, "[s1]\nx=1\ny=2\n");
		assertEquals(true, diffIni.invoke(agent, a.toString(), b.toString()));
		Files.copy(a, b, StandardCopyOption.REPLACE_EXISTING);
		assertEquals(0, agent.diffFile(a.toString(), b.toString()));
		assertEquals(1, agent.diffFile(a.toString(), tmp.resolve("none.ini").toString()));
		assertEquals(-1, agent.diffFile(tmp.resolve("none1").toString(), tmp.resolve("none2").toString()));
	}

	@Test
	void managerFilesAreFetchedAndKeptOnlyWhenTheyChange() throws Exception {
		EgMainAgent agent = agentBehindTheCheck();
		agent.configFile = new String[] { agent.configInfo.egAgentConfigFile, agent.configInfo.egTopologyConfigFile };
		agent.configUpdateTime = new long[2];
		Path served = managerData.toPath().resolve("config/eg_agents.ini");
		Files.writeString(served, "[localhost]\nProcessTest:localhost:NULL=-auto, -host localhost -port NULL, 300\n");
		String local = agent.configInfo.getAgentsFile("agent");
		assertTrue(agent.getHttpFileFromMgr(agent.configInfo.getAgentsFile("manager"), local));
		assertEquals(Files.readAllLines(served), Files.readAllLines(Path.of(local)));
		assertEquals(new File(served.toString()).lastModified(), agent.configUpdateTime[0]);
		// The same file again: the manager answers that the agent holds it already.
		assertTrue(agent.getHttpFileFromMgr(agent.configInfo.getAgentsFile("manager"), local));
		assertTrue(agent.isSameCS);
		// A file the manager does not hold.
		assertFalse(agent.getHttpFileFromMgr(agent.configInfo.getTopologyFile("manager"), agent.configInfo.getTopologyFile("agent")));
	}
}
