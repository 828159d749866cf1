import java.util.Hashtable;

/** What the guest tests publish for the tests that report where their users are, by reporting name. */
public class VmgGeoTestBase {
	/** The disk measures of the last run, and when they were published. */
	public static Hashtable diskMeasuresHash = new Hashtable();
	/**
	 * Static, so every test in this JVM shares these tables.
	 */
	public static Hashtable diskMeasuresLastUpdateTimeHash = new Hashtable();
}
