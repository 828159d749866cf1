import com.eg.EgCrypt;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gets an Azure AD access token for an application (client credentials) and prints it for the
 * agent, which runs this as a child process (AzureARMTestBase.getAccessToken):
 * GetAccessToken tenant client_id [proxyHost proxyPort proxyUser], with the client secret in the
 * environment as CLIENT_SECRET and the proxy password as PROXY_PASSWORD, off the command line.
 * The secret may be given encrypted (EgCrypt). Prints "AccessToken:<token>#~#<lifetime in ms>",
 * or "AccessToken error message:<message>" with the service's error answer on standard error.
 */
public class GetAccessToken {

	public static void main(String[] args) {
		if (args.length < 2) {
			fail("Usage: CLIENT_SECRET=client_secret [PROXY_PASSWORD=proxyPass] GetAccessToken tenant_id client_id [proxyHost proxyPort proxyUser]");
			return;
		}
		String[] proxy = args.length >= 5 ? new String[] { args[2], args[3], args[4], System.getenv("PROXY_PASSWORD") } : null;
		printToken("https://login.microsoftonline.com/", args[0], args[1], System.getenv("CLIENT_SECRET"), "https://management.azure.com/", proxy);
	}

	/** Asks authority (e.g. https://login.microsoftonline.com/) for a token to resource, prints it. */
	static void printToken(String authority, String tenant, String clientId, String secret, String resource, String[] proxy) {
		try {
			if (!authority.endsWith("/"))
				authority += "/";
			URL url = new URL(authority + tenant + "/oauth2/v2.0/token");
			HttpURLConnection con;
			if (proxy != null && proxy[0].trim().length() > 0 && !proxy[0].equalsIgnoreCase("none")) {
				con = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy[0], Integer.parseInt(proxy[1]))));
				if (proxy[2].trim().length() > 0 && !proxy[2].equalsIgnoreCase("none"))
					con.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString((proxy[2] + ":" + proxy[3]).getBytes("UTF-8")));
			} else {
				con = (HttpURLConnection) url.openConnection();
			}
			String scope = (resource.endsWith("/") ? resource : resource + "/") + ".default";
			// the secret may come encrypted as the agent keeps it; a clear one stays as it is
			secret = EgCrypt.decrypt(secret);
			String body = "grant_type=client_credentials&client_id=" + URLEncoder.encode(clientId, "UTF-8") + "&client_secret=" + URLEncoder.encode(secret, "UTF-8") + "&scope=" + URLEncoder.encode(scope, "UTF-8");
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setConnectTimeout(60000);
			con.setReadTimeout(60000);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = con.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
			int code = con.getResponseCode();
			InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			if (in != null) {
				in.transferTo(buf);
				in.close();
			}
			String json = buf.toString("UTF-8");
			String token = field(json, "access_token");
			if (code == 200 && token != null) {
				String expiresIn = field(json, "expires_in");
				long lifetime = expiresIn == null ? 3600000L : Long.parseLong(expiresIn) * 1000L;
				System.out.println("AccessToken:" + token + "#~#" + lifetime);
			} else {
				String error = field(json, "error_description");
				System.out.println("AccessToken error message:" + (error != null ? error : "HTTP " + code));
				System.err.println("AuthenticationException: " + json);
			}
		} catch (Exception e) {
			fail(e.toString());
		}
	}

	/** The value of one top-level string or number field of a flat JSON object. */
	static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|(\\d+))").matcher(json);
		if (!m.find())
			return null;
		return m.group(2) != null ? m.group(2) : m.group(3);
	}

	static void fail(String message) {
		System.out.println("AccessToken error message:" + message);
		System.err.println(message);
	}
}
