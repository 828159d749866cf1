import static org.junit.jupiter.api.Assertions.*;

import com.eg.IniFile;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of the shared framework: ProcessTest and NetworkTest, and the rules they rest on. */
class FrameworkJobsTest {

	@Test
	void processTestCountsMatchingProcessesAndReportsNoneForAnUnmatchedPattern() throws Exception {
		Process sleeper = new ProcessBuilder("sleep", "61.5").start();
		try {
			ProcessTest test = new ProcessTest(new String[] { "-host", "localhost", "-port", "NULL",
					"-process", "sleeper:*sleep 61.5*#nothing:*no-such-process-xyz*" });
			assertTrue(test.executeTest());
			assertEquals(1.0, test.lastResults.get("#:sleeper").get(0));
			assertEquals(Arrays.asList(0.0, 0.0, 0.0), test.lastResults.get("#:nothing"));
		} finally {
			sleeper.destroy();
		}
	}

	@Test
	void networkTestReportsDelayLossAndAvailabilityFromFping() {
		NetworkTest test = new NetworkTest(new String[] { "-host", "127.0.0.1", "-packetCount", "3", "-packetInterval", "20" });
		assertTrue(test.executeTest());
		List row = test.lastResults.get("#:");
		double avg = (Double) row.get(0), min = (Double) row.get(1);
		assertTrue(min > 0 && min <= avg && avg < 100, "delays in ms: " + row);
		assertEquals(0.0, row.get(2));
		assertEquals(100.0, row.get(3));

		NetworkTest unknown = new NetworkTest(new String[] { "-host", "no-such-host.invalid", "-packetCount", "1" });
		assertFalse(unknown.executeTest());
		assertEquals(Arrays.asList(-1.0, -1.0, -1.0, -1.0), unknown.lastResults.get("#:"));
	}

	@Test
	void argumentsAreNameValuePairsReadInAnyCase() {
		GenericTest test = new GenericTest(new String[] { "-Host", "db1", "-PORT", "3306", "-Servicename", "a,b", "-dangling" });
		assertEquals("a,b", test.getValueForParam("servicename"));
		assertEquals("db1", test.targetHost);
		assertEquals("db1:3306", test.reportingName);
		assertNull(test.getValueForParam("dangling"));
	}

	@Test
	void measuresOfARunArePublishedTogetherAndReplaceTheLastRun() {
		int[] runs = { 0 };
		GenericTest test = new GenericTest(new String[] { "-host", "h", "-port", "1" }) {
			public void computeMeasures(Hashtable info) {
				runs[0]++;
				addNewMeasure("disk" + runs[0], new ArrayList(Arrays.asList(1.0, 2.0)));
				assertTrue(lastResults.isEmpty() || lastResults.containsKey("disk" + (runs[0] - 1)));
			}
		};
		test.executeTest();
		test.executeTest();
		assertEquals(List.of("disk2"), new ArrayList<>(test.lastResults.keySet()));

		EgTest old = new EgTest(new String[0]);
		old.addValueToResultSet("x", 2, 5);
		old.addValueToResultSet("x", 0, 1.5);
		old.updateAllResultSets();
		assertEquals(Arrays.asList(1.5, null, 5.0), old.lastResults.get("x"));
	}

	@Test
	void iniFilesReadCommentsAndSectionsAndWriteBack(@TempDir Path dir) throws Exception {
		File f = dir.resolve("agent.ini").toFile();
		Files.writeString(f.toPath(), "# comment\n[AGENT_SETTINGS]\nDDSeparator1 = ~!~\nflag\n\n[other]\nk=v=w\n");
		IniFile ini = new IniFile(f.getPath());
		assertEquals("~!~", ini.getValue("AGENT_SETTINGS", "DDSeparator1"));
		assertEquals("v=w", ini.getValue("other", "k"));
		assertEquals(Arrays.asList("DDSeparator1 = ~!~", "flag"), ini.getLinesUnderSubject("AGENT_SETTINGS"));
		assertNull(ini.getValue("missing", "k"));

		ini.setValue("new", "a", "1");
		ini.setValue("other", "k", "changed");
		assertTrue(ini.saveFile());
		IniFile again = new IniFile(f.getPath());
		assertEquals("1", again.getValue("new", "a"));
		assertEquals("changed", again.getValue("other", "k"));
		assertEquals(Arrays.asList("AGENT_SETTINGS", "other", "new"), again.getSubjects());
	}
}
