import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Reports the active and the down (not active) sessions of the application server, as
 * "ctxquery active" and "ctxquery down" list them, and keeps their lines for the detailed
 * diagnosis (CtxXcXASessionTest_DD), with the ICA client details of "ctxquery ica" by client
 * address. A listing that cannot be had gives no measures.
 */
public class CtxXcXASessionTest extends GenericTest {
	/** The rows of each listing this run, for the diagnosis. */
	public ArrayList activeSessionsDDList = new ArrayList();
	public ArrayList downSessionsDDList = new ArrayList();
	/** By client address: public node address, browser protocol, bytes out, image bytes out, bytes in, total bandwidth, latency, loss, RF compression. */
	public Hashtable icaClientInfoHash = new Hashtable();
	public boolean isReportByDomainName = false;
	public boolean showMgrTime = false;
	/** The first-seen manager time of each active session, and the sessions of this and the last diagnosis. */
	public Hashtable showMgrTimeHash = new Hashtable();
	public ArrayList currList = new ArrayList();
	public ArrayList prevList = new ArrayList();

	private static final String[] CLIENT_INFO = { "PublicNodeAddress", "BrowserProtocol", "BytesOut", "ImageBytesOut", "BytesIn",
			"TotalBandwidth", "Latency", "Loss", "RFCompress" };

	public CtxXcXASessionTest(String[] args) {
		super(args);
		setMeasureCount(measureCount);
		String v = getValueForParam("Report_by_domain_name");
		// Off unless the parameter is "yes" or "true" (trimmed, any case).
		isReportByDomainName = v != null && (v.trim().equalsIgnoreCase("yes") || v.trim().equalsIgnoreCase("true"));
		v = getValueForParam("Report_using_manager_time");
		showMgrTime = v != null && (v.trim().equalsIgnoreCase("yes") || v.trim().equalsIgnoreCase("true"));
	}

	public void computeMeasures(Hashtable values) {
		// Reset first, so a run that fails leaves empty lists, not the last run's rows; prevList
		// is not touched here.
		activeSessionsDDList = new ArrayList();
		downSessionsDDList = new ArrayList();
		icaClientInfoHash = new Hashtable();
		currList = new ArrayList();
		ArrayList active = rows("ctxquery active", "USERNAME");
		// The two listings begin with different header words, "USERNAME" and "SESSIONID".
		ArrayList down = rows("ctxquery down", "SESSIONID");
		// If either listing cannot be run, no measures are added for this run.
		if (active == null || down == null) {
			errorMsg = "cannot list the sessions with ctxquery";
			return;
		}
		activeSessionsDDList = active;
		downSessionsDDList = down;
		CtxAppHelper ica = new CtxAppHelper("ctxquery ica");
		ica.execute();
		// Parsed without numbers so every value stays a String for the casts below.
		Hashtable blocks = CtxXcXAICASessions.parseBlocks(ica.getLines(), false);
		if (blocks != null) {
			for (Object o : blocks.values()) {
				Hashtable block = (Hashtable) o;
				String address = (String) block.get("ClientAddress");
				// Blocks without a ClientAddress are skipped. When two sessions share an address,
				// the one enumerated later wins.
				if (address == null)
					continue;
				ArrayList info = new ArrayList();
				for (int i = 0; i < CLIENT_INFO.length; i++) {
					String s = (String) block.get(CLIENT_INFO[i]);
					// A missing value becomes "-", so every list has the nine entries in
					// CLIENT_INFO order.
					info.add(s == null ? "-" : s);
				}
				icaClientInfoHash.put(address, info);
			}
		}
		ArrayList measures = new ArrayList();
		// Measures are added in a fixed order: the active count, then the down count.
		measures.add(Double.valueOf(active.size()));
		measures.add(Double.valueOf(down.size()));
		addNewMeasure(measures);
	}

	/** The rows a listing prints, its header left out; null when it cannot be run. */
	private ArrayList rows(String command, String header) {
		CtxAppHelper helper = new CtxAppHelper(command);
		helper.execute();
		ArrayList lines = helper.getLines();
		if (lines == null)
			return null;
		ArrayList rows = new ArrayList();
		for (int i = 0; i < lines.size(); i++) {
			String line = ((String) lines.get(i)).trim();
			// Skips blank lines, the header line, and any line with fewer than 13
			// white-space-separated fields.
			if (line.length() == 0 || line.startsWith(header) || new StringTokenizer(line).countTokens() < 13)
				continue;
			rows.add(line);
		}
		return rows;
	}
}
