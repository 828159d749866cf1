import java.util.Hashtable;

/** The ESX disk usage test's vSphere URLs: when each last succeeded and when each was last tried, by URL. */
public class EsxDiskUsageRealTest {
	/**
	 * Static, so every test instance in the agent shares both tables.
	 */
	public static Hashtable ht_vSphereURLSuccessTime = new Hashtable();
	public static Hashtable ht_vSphereURLActiveTime = new Hashtable();
}
