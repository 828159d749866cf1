import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

/**
 * The rules the AWS jobs share, which need no endpoint: region and instance exclusion, and the
 * measure-period window in which a collection is not run again.
 */
class AWSRulesTest {
	static AWSEc2CloudBase test(String... more) {
		ArrayList<String> args = new ArrayList<>(java.util.List.of("-host", "rules", "-port", "NULL", "-AWS_access_key", "AKIA0", "-AWS_secret_key", "s"));
		args.addAll(java.util.List.of(more));
		return new AWSEc2CloudBase(args.toArray(new String[0]));
	}

	@Test
	void excludedRegionPatterns() {
		AWSEc2CloudBase t = test();
		assertTrue(t.isPaternMatch("us-east-1", "us-*"));
		assertTrue(t.isPaternMatch("us-east-1", "*east*"));
		assertTrue(t.isPaternMatch("us-east-1", "US-EAST-1"));
		// a bare '*' is left empty and so excludes every region
		assertTrue(t.isPaternMatch("eu-west-1", "*"));
		assertFalse(t.isPaternMatch("eu-west-1", "us-*"));
		// the CloudInfo list is trimmed, and the helper applies the same patterns
		CloudInfo c = test("-Exclude_Region", "us-* , eu-west-1").cInfo;
		assertEquals(java.util.List.of("us-*", "eu-west-1"), c.getExcludeRegion());
		assertTrue(CloudEc2Helper.isExcludedRegion(c, "us-west-2"));
		assertTrue(CloudEc2Helper.isExcludedRegion(c, "EU-WEST-1"));
		assertFalse(CloudEc2Helper.isExcludedRegion(c, "eu-west-2"));
	}

	@Test
	void settingsLeftUnset() {
		// the tester gives "none" (or nothing) for each optional setting left unset: the defaults hold
		for (String unset : new String[] { "none", "" }) {
			CloudInfo c = test("-Exclude_Region", unset, "-Top_Info_Display", unset).cInfo;
			assertEquals(15, c.getTopInfoDisplayValue());
			assertFalse(CloudEc2Helper.isExcludedRegion(c, "us-east-1"));
		}
		assertEquals(5, test("-Top_Info_Display", "5").cInfo.getTopInfoDisplayValue());
	}

	@Test
	void excludedAndStoppedInstances() throws Exception {
		AWSEc2CloudBase t = test("-Exclude_Instance", "i-0a*");
		CloudInstances excluded = new CloudInstances("i-0a3", "stopped", "m5.large");
		CloudInstances stopped = new CloudInstances("i-0b9", "stopped", "t3.micro");
		Hashtable tags = new Hashtable();
		tags.put("Name", "batch");
		stopped.setTagKeyPairValue(tags);
		ArrayList list = new ArrayList();
		list.add(excluded);
		list.add(stopped);
		Hashtable byRegion = new Hashtable();
		byRegion.put("us-east-1", list);
		t.getVmPerformance(byRegion);
		Field f = AWSEc2CloudBase.class.getDeclaredField("ht_InstancePerfDetails");
		f.setAccessible(true);
		Hashtable perf = (Hashtable) f.get(t);
		// an instance that is not running is listed with no metrics; an excluded one not at all
		assertEquals(1, perf.size(), perf.toString());
		assertEquals(new Hashtable(), perf.get("us-east-1/batch:i-0b9"));
	}

	@Test
	void serviceDataIsCollectedOncePerMeasurePeriod() throws Exception {
		AWSEc2CloudBase t = test("-reportingname", "window", "-measureperiod", "300");
		t.setTestMetrics(null, "Nothing", null, null);
		AWSClientApiBase base = new AWSClientApiBase(t.cInfo);
		assertTrue(base.getPerformanceData());
		Hashtable first = base.getServiceData("window#Nothing");
		assertTrue(base.getPerformanceData());
		assertSame(first, base.getServiceData("window#Nothing"));
		// a request that expired asks for a new collection at once
		t.cInfo.setErrorMsg(true);
		assertTrue(base.getPerformanceData());
		Hashtable second = base.getServiceData("window#Nothing");
		assertNotSame(first, second);
		assertFalse(t.cInfo.getErrorMsg());
		// 90% of the period later the data is collected again
		Thread.sleep(280);
		assertTrue(base.getPerformanceData());
		assertNotSame(second, base.getServiceData("window#Nothing"));
	}
}
