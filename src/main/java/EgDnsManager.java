import java.net.InetAddress;
import java.util.Hashtable;

/**
 * Names of IP addresses, each looked up once (reverse DNS) and kept. An address without a name
 * gives the address itself.
 */
public class EgDnsManager {
	private static EgDnsManager instance = null;
	private final Hashtable<String, String> names = new Hashtable<String, String>();

	public static synchronized EgDnsManager getInstance() {
		if (instance == null)
			instance = new EgDnsManager();
		return instance;
	}

	public String getHostName(String ip) {
		String name = names.get(ip);
		if (name != null)
			return name;
		try {
			name = InetAddress.getByName(ip).getCanonicalHostName();
		} catch (Exception e) {
			name = ip;
		}
		// Failed lookups are kept too, so an address without a name is not looked up again.
		names.put(ip, name);
		return name;
	}
}
