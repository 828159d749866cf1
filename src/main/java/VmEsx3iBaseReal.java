import java.util.Hashtable;

/** The ESX tests' vSphere URLs: when each last succeeded and when each was last tried, by URL. */
public class VmEsx3iBaseReal {
	/**
	 * Static, so the tests of one JVM all share these tables.
	 */
	public static Hashtable ht_vSphereURLSuccessTime = new Hashtable();
	public static Hashtable ht_vSphereURLActiveTime = new Hashtable();
}
