import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Hashtable;

/**
 * Probes the web endpoints of an Impala cluster: the daemons (-impalad_url, several separated by
 * commas), the statestore (-statestored_url) and the catalog (-catalogd_url), each with its own
 * -..._username and -..._password. getUrlStatus puts, for each URL, "OK" or "Failed" under
 * "<imp|state|cat>_<n>_<url>_Status" in htUrlsStatusList, and for a failure the reason under
 * "..._Exception".
 */
public class ImpalaBase extends GenericTest {
	public ArrayList impdURLs = new ArrayList();
	public ArrayList stateStoredURLs = new ArrayList();
	public ArrayList catalogdURLs = new ArrayList();
	public Hashtable htUrlsStatusList = new Hashtable();

	public ImpalaBase(String[] args) {
		// A null argument list becomes an empty array before it reaches the parent constructor.
		super(args == null ? new String[0] : args);
		addUrls(impdURLs, getValueForParam("impalad_url"));
		addUrls(stateStoredURLs, getValueForParam("statestored_url"));
		addUrls(catalogdURLs, getValueForParam("catalogd_url"));
	}

	private static void addUrls(ArrayList list, String urls) {
		if (urls == null)
			return;
		// Entries are trimmed, and empty ones and "none" are dropped: "a, ,none,b" gives [a, b].
		for (String url : urls.split(","))
			if (url.trim().length() > 0 && !url.trim().equalsIgnoreCase("none"))
				list.add(url.trim());
	}

	public void getUrlStatus() {
		probe("imp_", impdURLs, "impalad");
		probe("state_", stateStoredURLs, "statestored");
		probe("cat_", catalogdURLs, "catalogd");
	}

	private void probe(String prefix, ArrayList urls, String role) {
		String user = getValueForParam(role + "_username");
		String password = getValueForParam(role + "_password");
		for (int i = 0; i < urls.size(); i++) {
			String url = (String) urls.get(i);
			String key = prefix + i + "_" + url;
			try {
				HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
				con.setConnectTimeout(10000);
				con.setReadTimeout(10000);
				// One user and password per role apply to every URL of that role. With no user, no
				// Authorization header is sent.
				if (user != null && user.length() > 0) {
					String auth = user + ":" + (password == null ? "" : password);
					con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
				}
				// Reading the whole body counts as success. An HTTP error code throws from
				// getInputStream and is recorded as Failed.
				try (InputStream in = con.getInputStream()) {
					in.readAllBytes();
				}
				htUrlsStatusList.put(key + "_Status", "OK");
			} catch (Exception e) {
				htUrlsStatusList.put(key + "_Status", "Failed");
				// String.valueOf turns a null message into the text "null".
				htUrlsStatusList.put(key + "_Exception", String.valueOf(e.getMessage()));
			}
		}
	}
}
