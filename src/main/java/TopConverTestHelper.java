import java.util.Hashtable;

/**
 * What TopConverTest keeps for the detailed diagnosis of its interfaces: per reporting name, a
 * table of interface name to its conversations (source, destination, KB, packets, percent, "").
 */
public class TopConverTestHelper {
	/**
	 * Static, so shared by all TopConverTest instances in this JVM.
	 */
	public static Hashtable htDD_networkinterface = new Hashtable();
}
