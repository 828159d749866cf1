import com.eg.EgInstallInfo;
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
import java.util.Hashtable;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Reads the sessions of a Citrix gateway appliance through its NITRO API (-host, -port,
 * -username, -password, -ssl: https unless "no"/"false"). collectMetrics logs in
 * (POST /nitro/v1/config/login, keeping the NITRO_AUTH_TOKEN cookie), reads the ICA, DTLS ICA,
 * AAA and RDP connections and logs out; it fills the tables below under this test's reporting
 * name, shared by the tests of the same appliance. A refused login or a failed read marks the
 * target in failedHash and leaves its tables as they were.
 */
public class CtxNsTestBase extends GenericTest {
	/** Whether the last collection for a reporting name failed. */
	public static Hashtable failedHash = new Hashtable();
	/** ICA and DTLS ICA rows: user[@domain], client IP, session id, client port (Integer), vserver IP, vserver port (Integer). */
	public static Hashtable vpnICAConnectionHash = new Hashtable();
	/**
	 * Same row layout as vpnICAConnectionHash.
	 */
	public static Hashtable vpnDTLSICAConnectionHash = new Hashtable();
	/** Whether the appliance has DTLS ICA connections to list at all. */
	public static Hashtable dtlsIcaAvailableOrNotHash = new Hashtable();
	/**
	 * AAA rows: user, mapped IP, start time, session type, bytes received, bytes sent, client IP,
	 * client port (Integer), connection id, source subnet IP, vserver IP, vserver port (Integer).
	 */
	public static Hashtable aaaSessionHash = new Hashtable();
	/** RDP rows: user, client IP, client port (Integer), connection id, vserver port (Integer). */
	public static Hashtable rdpConnectionsHash = new Hashtable();

	private String baseUrl;
	private String user;
	private String password;
	/**
	 * Null until the first login; once set, open sends it on every request.
	 */
	private String authCookie;

	public CtxNsTestBase(String[] args) {
		super(args);
		String ssl = getValueForParam("ssl");
		// An unset ssl parameter means https. Only "no" or "false" (trimmed, any case) selects
		// http.
		boolean useSsl = ssl == null || !(ssl.trim().equalsIgnoreCase("no") || ssl.trim().equalsIgnoreCase("false"));
		// An unset port, or the text "NULL", gives 443 for https and 80 for http.
		String port = (portNo == null || portNo.equalsIgnoreCase("NULL")) ? (useSsl ? "443" : "80") : portNo;
		baseUrl = (useSsl ? "https://" : "http://") + targetHost + ":" + port + "/nitro/v1/config";
		user = getValueForParam("username");
		password = getValueForParam("password");
	}

	public void collectMetrics() {
		try {
			if (!login()) {
				failedHash.put(reportingName, Boolean.TRUE);
				return;
			}
			// The inner try/finally logs out after every successful login, even when a read
			// throws; that exception then reaches the outer catch.
			try {
				ArrayList ica = new ArrayList();
				for (JsonElement e : list("vpnicaconnection"))
					ica.add(icaRow(e.getAsJsonObject()));
				ArrayList dtls = new ArrayList();
				// DTLS ICA is optional: a 404 gives an empty row list with the available flag
				// false. The other three resources go through list, where a 404 is an error.
				JsonArray dtlsList = listIfAvailable("vpnicadtlsconnection");
				if (dtlsList != null)
					for (JsonElement e : dtlsList)
						dtls.add(icaRow(e.getAsJsonObject()));
				ArrayList aaa = new ArrayList();
				for (JsonElement e : list("aaasession")) {
					JsonObject o = e.getAsJsonObject();
					ArrayList row = new ArrayList();
					row.add(text(o, "username"));
					row.add(text(o, "iip"));
					row.add(text(o, "starttime"));
					row.add(text(o, "sessiontype"));
					row.add(text(o, "numrxbytes"));
					row.add(text(o, "numtxbytes"));
					row.add(text(o, "clientip"));
					row.add(number(o, "clientport"));
					row.add(text(o, "connectionid"));
					row.add(text(o, "sourcesubnetip"));
					row.add(text(o, "vserverip"));
					row.add(number(o, "vserverport"));
					aaa.add(row);
				}
				ArrayList rdp = new ArrayList();
				for (JsonElement e : list("rdpconnections")) {
					JsonObject o = e.getAsJsonObject();
					ArrayList row = new ArrayList();
					row.add(text(o, "username"));
					row.add(text(o, "endpointip"));
					row.add(number(o, "endpointport"));
					row.add(text(o, "connectionid"));
					row.add(number(o, "vserverport"));
					rdp.add(row);
				}
				// Nothing is stored until all four reads have succeeded, so a failure keeps the
				// previous rows of every table instead of a mix of old and new.
				vpnICAConnectionHash.put(reportingName, ica);
				vpnDTLSICAConnectionHash.put(reportingName, dtls);
				dtlsIcaAvailableOrNotHash.put(reportingName, Boolean.valueOf(dtlsList != null));
				aaaSessionHash.put(reportingName, aaa);
				rdpConnectionsHash.put(reportingName, rdp);
				failedHash.put(reportingName, Boolean.FALSE);
			} finally {
				logout();
			}
		} catch (Exception e) {
			failedHash.put(reportingName, Boolean.TRUE);
			System.out.println("[" + testName + "] [" + reportingName + "] cannot read the sessions: " + e);
			logToErrorFile("ERROR", testName, EgInstallInfo.getStackTraceAsString(e));
		}
	}

	private ArrayList icaRow(JsonObject o) {
		String name = text(o, "username");
		String domain = text(o, "domain");
		ArrayList row = new ArrayList();
		// With an empty domain the user name stands alone; "u1" in domain "D" gives "u1@D".
		row.add(domain.length() > 0 ? name + "@" + domain : name);
		row.add(text(o, "srcip"));
		row.add(text(o, "connectionid"));
		row.add(number(o, "srcport"));
		row.add(text(o, "destip"));
		row.add(number(o, "destport"));
		return row;
	}

	private static String text(JsonObject o, String name) {
		// A field that is absent or JSON null gives "", so text columns never hold null.
		return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
	}

	private static Integer number(JsonObject o, String name) {
		// Absent or null gives a null Integer; a value that is not a number throws and fails the
		// whole collection.
		return o.has(name) && !o.get(name).isJsonNull() ? Integer.valueOf(o.get(name).getAsInt()) : null;
	}

	private boolean login() throws Exception {
		JsonObject login = new JsonObject();
		login.addProperty("username", user);
		login.addProperty("password", password);
		JsonObject body = new JsonObject();
		body.add("login", login);
		HttpURLConnection con = open("/login", "POST");
		con.setDoOutput(true);
		try (OutputStream os = con.getOutputStream()) {
			os.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		int code = con.getResponseCode();
		// Both 200 and 201 count as a successful login.
		if (code != 200 && code != 201) {
			String msg = "login to " + baseUrl + " refused: HTTP " + code;
			System.out.println("[" + testName + "] [" + reportingName + "] " + msg);
			logToErrorFile("WARN", testName, msg);
			return false;
		}
		authCookie = null;
		// Index 0 holds the status line, whose key is null, so the scan starts at 1 and stops at
		// the first missing key.
		for (int i = 1; con.getHeaderFieldKey(i) != null; i++) {
			String c = con.getHeaderField(i);
			if (con.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie") && c.startsWith("NITRO_AUTH_TOKEN="))
				authCookie = c.split(";")[0];
		}
		// An accepted login without a token is thrown as an error, and collectMetrics marks the
		// target failed.
		if (authCookie == null)
			throw new Exception("login to " + baseUrl + " gave no NITRO_AUTH_TOKEN");
		return true;
	}

	private void logout() {
		// Logout errors are ignored so they neither fail a good collection nor replace the read's
		// own exception.
		try {
			HttpURLConnection con = open("/logout", "POST");
			con.setDoOutput(true);
			try (OutputStream os = con.getOutputStream()) {
				os.write("{\"logout\":{}}".getBytes(StandardCharsets.UTF_8));
			}
			// Reading the response code makes the request actually go out and waits for the
			// answer.
			con.getResponseCode();
		} catch (Exception e) {
		}
	}

	private JsonArray list(String resource) throws Exception {
		JsonArray a = listIfAvailable(resource);
		if (a == null)
			throw new Exception("GET " + resource + ": not available");
		return a;
	}

	/** The objects of a resource, none when it answers with none; null when the appliance does not have it. */
	private JsonArray listIfAvailable(String resource) throws Exception {
		HttpURLConnection con = open("/" + resource, "GET");
		int code = con.getResponseCode();
		if (code == 404)
			return null;
		if (code != 200)
			throw new Exception("GET " + resource + ": HTTP " + code);
		JsonObject answer;
		try (InputStream in = con.getInputStream()) {
			answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
		// An HTTP 200 can still carry a non-zero errorcode in its body; that counts as a failure.
		if (answer.has("errorcode") && answer.get("errorcode").getAsInt() != 0)
			throw new Exception("GET " + resource + ": " + text(answer, "message"));
		// A body without the resource key means the resource has no objects.
		return answer.has(resource) ? answer.getAsJsonArray(resource) : new JsonArray();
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
		if (authCookie != null)
			con.setRequestProperty("Cookie", authCookie);
		// A hung appliance fails after 10 s when connecting or 30 s when reading, and the
		// collection is then marked failed.
		con.setConnectTimeout(10000);
		con.setReadTimeout(30000);
		return con;
	}
}
