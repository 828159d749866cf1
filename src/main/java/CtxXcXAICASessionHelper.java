import java.util.Hashtable;

/**
 * Names the client an ICA session was opened from: clientProductHash maps the session's
 * ClientProductId (as a whole number in text) to the client's platform, and getClientCategory
 * groups those platforms.
 */
public class CtxXcXAICASessionHelper {
	/**
	 * Keys are text. A ClientProductId parsed as Double prints as "81.0" and will not match until
	 * it is turned into "81".
	 */
	public static Hashtable clientProductHash = new Hashtable();

	static {
		clientProductHash.put("1", "Windows");
		clientProductHash.put("81", "Linux");
		clientProductHash.put("82", "Mac");
		clientProductHash.put("83", "iOS");
		clientProductHash.put("257", "HTML5");
	}

	/** "Desktop", "Mobile" or "Browser" for a known client, "-" for any other. */
	public static String getClientCategory(String clientName) {
		if (clientName == null)
			return "-";
		// Names are matched case-sensitively, so "windows" gives "-".
		if (clientName.equals("Windows") || clientName.equals("Linux") || clientName.equals("Mac"))
			return "Desktop";
		if (clientName.equals("iOS"))
			return "Mobile";
		if (clientName.equals("HTML5"))
			return "Browser";
		return "-";
	}
}
