import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Solace tests that compile only once other parts have landed (SolaceMsgVPNQueTest needs
 * com.eg.EgConfigInfo and EgDnsManager, SolaceUptimeTest needs EgMainAgent): reached by name, so
 * that this class compiles without them, and skipped while they are not built.
 */
class SolacePendingJobsTest {

	@BeforeAll
	static void start() throws Exception {
		SolaceSupport.start();
	}

	private static GenericTest create(String testClass, String[] args) throws Exception {
		Class<?> c;
		try {
			c = Class.forName(testClass);
		} catch (ClassNotFoundException notBuiltYet) {
			Assumptions.abort(testClass + " is not built yet");
			return null;
		}
		return (GenericTest) c.getConstructor(String[].class).newInstance((Object) args);
	}

	@Test
	void queueTestReportsEachQueueWithTheAgeOfItsOldestMessageAndItsDiagnosis() throws Exception {
		GenericTest t = create("SolaceMsgVPNQueTest",
				SolaceSupport.args(SolaceSupport.name("queues"), "-messagespool_threshold_for_message_ageing", "1000"));
		t.executeTest();
		// orders holds 12000 messages, above the threshold: the age of its oldest message, spooled
		// at 1765530000 s, is asked over SEMP v2, in minutes.
		double age = (System.currentTimeMillis() - 1765530000000L) / 60000.0;
		assertEquals(age, SolaceSupport.value(t, "trading^orders", 20), 1.0);
		assertEquals(12000.0, SolaceSupport.value(t, "trading^orders", 9));
		assertEquals(-5.0, SolaceSupport.value(t, "default^audit-log", 20));
		Object dd = Class.forName("SolaceMsgVPNQueTest_DD").getConstructor(String.class).newInstance("SolaceMsgVPNQueTest");
		Method m = dd.getClass().getMethod("Curr_consumer_count_dd", String.class, String.class, String.class, String.class, String.class,
				String.class, String.class, String.class, String.class, String.class, EgTest.class);
		m.invoke(dd, "", "", "", "", "", "", "+trading^orders", "", "", "", t);
		ArrayList<String> upload = EgTest_DD.uploads.get(EgTest_DD.uploads.size() - 1);
		List<String> lines = upload.subList(upload.indexOf("lines=2") + 1, upload.size());
		assertTrue(lines.get(0).contains("orders-app") && lines.get(1).contains("risk-engine"), upload.toString());
	}

	@Test
	void uptimeTestReportsARestartOfTheBroker() throws Exception {
		GenericTest t = create("SolaceUptimeTest", SolaceSupport.args(SolaceSupport.name("uptime"), "-measureperiod", "100"));
		t.executeTest();
		Thread.sleep(120);
		t.executeTest();
		assertEquals(0.0, SolaceSupport.value(t, "", 1), "no restart while the uptime grows");
		// The broker restarts: its uptime falls back to 2 minutes.
		SolaceSupport.change(SolaceSupport.brokerA, "<total-secs>273906</total-secs>", "<total-secs>120</total-secs>");
		try {
			Thread.sleep(120);
			t.executeTest();
			assertEquals(1.0, SolaceSupport.value(t, "", 0));
			assertEquals(120.0, SolaceSupport.value(t, "", 1));
		} finally {
			SolaceSupport.restore();
		}
	}
}
