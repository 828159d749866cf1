import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Hashtable;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * The REST client and session for the Dell storage system that the DelCmpl tests read. setData
 * takes the address and credentials from the test's arguments (-host, -port, -username,
 * -password, -ssl); each get...Data call logs in (POST ApiConnection/Login with basic
 * authentication, keeping the session cookie), walks the storage centers and returns one row a
 * controller, port or cache card, keyed by its name. A refused login gives null, so the test
 * adds no measures.
 */
public class DelCmplRESTBase extends GenericTest {
	public static final Double DEFAULT_MINUS_FIVE_OBJECT = Double.valueOf(-5);
	public static String fieldSep = "";
	public static final Object sync0 = new Object();

	private String baseUrl;
	private String user;
	private String password;
	private String sessionCookie;

	public DelCmplRESTBase(String[] args) {
		super(args);
	}

	public void setData() {
		String ssl = getValueForParam("ssl");
		// A missing -ssl means https; any value other than true or yes means plain http.
		boolean useSsl = ssl == null || ssl.equalsIgnoreCase("true") || ssl.equalsIgnoreCase("yes");
		// A missing port, or the text NULL, falls back to 3033.
		String port = (portNo == null || portNo.equalsIgnoreCase("NULL")) ? "3033" : portNo;
		baseUrl = (useSsl ? "https://" : "http://") + targetHost + ":" + port + "/api/rest";
		user = getValueForParam("username");
		password = getValueForParam("password");
	}

	/** Rows "good, bad, failover, status" a controller. */
	public Hashtable getStorageCenterControllerData() throws Exception {
		Hashtable rows = new Hashtable();
		// Every call logs in again, so each test run starts a new session.
		if (!login())
			return null;
		for (JsonElement sc : list("/StorageCenter/StorageCenter")) {
			for (JsonElement c : list("/StorageCenter/StorageCenter/" + id(sc) + "/ControllerList")) {
				JsonObject o = c.getAsJsonObject();
				String status = text(o, "status");
				ArrayList row = new ArrayList();
				// Good and bad are 1/0 flags taken from the status text; a status other than Up or
				// Down gives 0 for both.
				row.add(flag(status.equalsIgnoreCase("Up")));
				row.add(flag(status.equalsIgnoreCase("Down")));
				// A missing failedOver field counts as 0.
				row.add(flag(o.has("failedOver") && o.get("failedOver").getAsBoolean()));
				row.add(status);
				// Rows are keyed by instanceName; when two controllers share a name across storage
				// centers, the last one read is kept.
				rows.put(text(o, "instanceName"), row);
			}
		}
		return rows;
	}

	/** Rows "good, bad, status" a controller port. */
	public Hashtable getStorageCenterControllerPortData() throws Exception {
		Hashtable rows = new Hashtable();
		if (!login())
			return null;
		for (JsonElement sc : list("/StorageCenter/StorageCenter")) {
			for (JsonElement p : list("/StorageCenter/StorageCenter/" + id(sc) + "/ControllerPortList")) {
				JsonObject o = p.getAsJsonObject();
				String status = text(o, "status");
				ArrayList row = new ArrayList();
				row.add(flag(status.equalsIgnoreCase("Up")));
				row.add(flag(status.equalsIgnoreCase("Down")));
				row.add(status);
				rows.put(text(o, "instanceName"), row);
			}
		}
		return rows;
	}

	/** Rows "dirty MB, size MB, bad, battery status" a cache card. */
	public Hashtable getStorageCenterCacheCardData() throws Exception {
		Hashtable rows = new Hashtable();
		if (!login())
			return null;
		for (JsonElement sc : list("/StorageCenter/StorageCenter")) {
			for (JsonElement card : list("/StorageCenter/StorageCenter/" + id(sc) + "/CacheCardList")) {
				JsonObject o = card.getAsJsonObject();
				ArrayList row = new ArrayList();
				// Sizes are divided by 1048576: 2147483648 gives 2048 MB. A card without
				// dirtyCacheSize or cacheSize throws here, and the whole call fails.
				row.add(Double.valueOf(o.get("dirtyCacheSize").getAsDouble() / (1024 * 1024)));
				row.add(Double.valueOf(o.get("cacheSize").getAsDouble() / (1024 * 1024)));
				// Any status but Up counts as bad, including a missing status, which reads as
				// empty.
				row.add(flag(!text(o, "status").equalsIgnoreCase("Up")));
				row.add(text(o, "batteryStatus"));
				rows.put(text(o, "instanceName"), row);
			}
		}
		return rows;
	}

	public void printOut(String message) {
		System.out.println("[" + testName + "] [" + reportingName + "] " + message);
	}

	public void printOutStackTrace(String message, Exception e) {
		printOut(message + " " + com.eg.EgInstallInfo.getStackTraceAsString(e));
	}

	public void putWarningMessageToLogfile(String message) {
		logToErrorFile("Warning", entity, message);
	}

	private static Double flag(boolean on) {
		return Double.valueOf(on ? 1 : 0);
	}

	private static String text(JsonObject o, String name) {
		// A missing field or a JSON null reads as empty text, so callers never compare against
		// null.
		return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
	}

	private static String id(JsonElement e) {
		// A storage center without instanceId throws here.
		return e.getAsJsonObject().get("instanceId").getAsString();
	}

	private boolean login() throws Exception {
		HttpURLConnection con = open("/ApiConnection/Login", "POST");
		String auth = user + ":" + password;
		con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
		con.setDoOutput(true);
		try (OutputStream os = con.getOutputStream()) {
			// The login POST carries an empty JSON object as its body.
			os.write("{}".getBytes(StandardCharsets.UTF_8));
		}
		int code = con.getResponseCode();
		// Any answer but 200 refuses the login; the code goes to the error log, and the get...Data
		// call returns null.
		if (code != 200) {
			putWarningMessageToLogfile("login to " + baseUrl + " refused: HTTP " + code);
			return false;
		}
		// The header is kept whole; list sends only its part before the first semicolon, the
		// name=value pair.
		sessionCookie = con.getHeaderField("Set-Cookie");
		return true;
	}

	private JsonArray list(String path) throws Exception {
		HttpURLConnection con = open(path, "GET");
		if (sessionCookie != null)
			con.setRequestProperty("Cookie", sessionCookie.split(";")[0]);
		// A non-200 answer throws, which ends the whole get...Data call.
		if (con.getResponseCode() != 200)
			throw new Exception("GET " + path + ": HTTP " + con.getResponseCode());
		try (InputStream in = con.getInputStream()) {
			// Each listing path must answer with a JSON array; anything else throws.
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
		}
	}

	private HttpURLConnection open(String path, String method) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(baseUrl + path).openConnection();
		if (con instanceof HttpsURLConnection) {
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, new TrustManager[] { new MyX509TrustManager() }, null);
			((HttpsURLConnection) con).setSSLSocketFactory(ctx.getSocketFactory());
			((HttpsURLConnection) con).setHostnameVerifier(new MyHostnameVerifier());
		}
		con.setRequestMethod(method);
		con.setRequestProperty("Accept", "application/json");
		con.setRequestProperty("Content-Type", "application/json");
		con.setRequestProperty("x-dell-api-version", "3.0");
		// Connecting may take up to 10 s and each read up to 30 s, so an unresponsive system
		// cannot hold the test without end.
		con.setConnectTimeout(10000);
		con.setReadTimeout(30000);
		return con;
	}
}
