import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Fetches from Prism's REST interface with basic authentication. The v1 and v2 lists come in one
 * answer; a v3 list is asked for page by page (POST .../list with kind, offset and length) until
 * all its matches are read. Each answer's text is one element of the list returned.
 */
public class NutanixConnection {
	private static final int V3_PAGE_LENGTH = 100;
	/**
	 * Holds the code of the latest request only. After getV3Data, it is the last page's code.
	 */
	private int responseCode = 0;

	public int getResponseCode() {
		return responseCode;
	}

	public ArrayList getData(String user, String password, String uri) throws Exception {
		ArrayList list = new ArrayList();
		String body = request(user, password, uri, null);
		// A refused request gives an empty list, not an exception.
		if (body != null)
			list.add(body);
		return list;
	}

	public ArrayList getV3Data(String user, String password, String uri, String kind) throws Exception {
		ArrayList list = new ArrayList();
		// The offset advances by the count Prism reports. With 250 matches, pages of 100, 100 and
		// 50 give offsets 0, 100 and 200, then 250 stops.
		long offset = 0;
		while (true) {
			JSONObject filter = new JSONObject();
			filter.put("kind", kind);
			filter.put("offset", Long.valueOf(offset));
			filter.put("length", Long.valueOf(V3_PAGE_LENGTH));
			String body = request(user, password, uri, filter.toJSONString());
			// A refused page ends the list with the pages read so far. getResponseCode tells which
			// code stopped it.
			if (body == null)
				break;
			list.add(body);
			JSONObject page = (JSONObject) new JSONParser().parse(body);
			JSONObject metadata = (JSONObject) page.get("metadata");
			Number total = metadata == null ? null : (Number) metadata.get("total_matches");
			Number length = metadata == null ? null : (Number) metadata.get("length");
			// A missing total or length, or an empty page, ends the loop so it cannot repeat the
			// same offset.
			if (total == null || length == null || length.longValue() == 0)
				break;
			offset += length.longValue();
			if (offset >= total.longValue())
				break;
		}
		return list;
	}

	/** The answer's text, or null when Prism refuses the request (its code is kept). */
	private String request(String user, String password, String uri, String postBody) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		if (conn instanceof HttpsURLConnection) {
			SSLContext ctx = SSLContext.getInstance("TLS");
			// With these two classes, HTTPS accepts any certificate and host name Prism presents.
			ctx.init(null, new TrustManager[] { new MyX509TrustManager() }, null);
			((HttpsURLConnection) conn).setSSLSocketFactory(ctx.getSocketFactory());
			((HttpsURLConnection) conn).setHostnameVerifier(new MyHostnameVerifier());
		}
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(60000);
		conn.setRequestProperty("Authorization",
				"Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
		conn.setRequestProperty("Accept", "application/json");
		if (postBody != null) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(postBody.getBytes(StandardCharsets.UTF_8));
			}
		}
		responseCode = conn.getResponseCode();
		// Any code outside 200–299 is a refusal: it is logged to standard error and null is
		// returned.
		if (responseCode / 100 != 2) {
			System.err.println("[NutanixConnection] " + uri + " answered " + responseCode);
			return null;
		}
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			in.transferTo(buf);
			return buf.toString(StandardCharsets.UTF_8);
		}
	}
}
