package stub.azure;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the Microsoft cloud services the Azure tests call over HTTPS:
 * Azure Resource Manager (management.azure.com), Microsoft login (login.microsoftonline.com,
 * login.windows.net), Microsoft Graph (graph.microsoft.com), Log Analytics (api.loganalytics.io)
 * the Table storage of diagnostics data (ACCOUNT.table.core.windows.net) and the Azure status
 * page (status.azure.com).
 *
 * It serves what the data file a run hands it holds (see src/test/resources/azure/jobs-data.json):
 * "apps" (tenant, clientId, secret) it issues bearer tokens for, refusing any other;
 * "arm" resource documents (each with its "id"; a time written "now-2m" is served as that time
 * before the request), from which it computes subscriptions, resource
 * groups, providers, locations, collections by parent id or type (paged with nextLink),
 * Resource Graph queries (in KQL, see Kql), and POSTs to a document's id; "metrics" (resourceId, name, unit,
 * values, and the localizedName Azure shows if it differs from the name) it aggregates (average, total, maximum, minimum, count); "graph" collections (paged
 * with @odata.nextLink); "logAnalytics" workspace tables, queried in KQL (see Kql); "storage" accounts (key and WAD
 * tables) checked with the account key; "statusPage" zones, regions, services' states and alerts
 * it renders as the status page's HTML.
 *
 * At start it makes a self-signed certificate with keytool in the work directory, and writes
 * there the trust store (azure-truststore.p12, password changeit) and the hosts file
 * (azure-hosts) that point the services' names at 127.0.0.1 (the Redis caches' host names too:
 * a local redis-server with TLS on 6380, taking the caches' keys as passwords, answers for them,
 * with the certificate and key it writes in PEM: azure-standin.crt, azure-standin.key); with an
 * install directory it also
 * puts there the JRE launcher (jre/bin/java) the agent runs its token helpers with, which passes
 * these two settings on. Usage: AzureStandIn data.json workDir [port (443)] [installDir]
 */
public class AzureStandIn {
	public static final String[] HOSTS = { "management.azure.com", "login.microsoftonline.com", "login.windows.net",
			"graph.microsoft.com", "api.loganalytics.io", "westus2.api.loganalytics.io", "status.azure.com" };

	private final JsonObject data;
	private final HttpsServer server;
	private final File workDir;
	private final Map<String, Long> tokens = new ConcurrentHashMap<>();
	private final Map<String, String> tokenClient = new ConcurrentHashMap<>();
	private final Map<String, AtomicInteger> armReads = new ConcurrentHashMap<>();
	private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
	/** Requests to paths starting with slowPath still to be answered late, and how late. */
	public volatile int slowRequests = 0;
	public volatile long slowMillis = 0;
	public volatile String slowPath = "";
	/** Most items a list answer holds before it gives a nextLink (the data file's pageSize, else 100). */
	public volatile int pageSize;
	/** Most rows a Table storage answer holds before its continuation headers (1000, as Azure's). */
	public volatile int tablePageSize = 1000;
	/** Lifetime of the tokens it issues (the data file's tokenLifetimeSeconds, else 3600). */
	public volatile long tokenLifetimeSeconds;

	public AzureStandIn(File dataFile, File workDir, int port) throws Exception {
		this.data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		this.workDir = workDir;
		this.pageSize = data.has("pageSize") ? data.get("pageSize").getAsInt() : 100;
		this.tokenLifetimeSeconds = data.has("tokenLifetimeSeconds") ? data.get("tokenLifetimeSeconds").getAsLong() : 3600;
		workDir.mkdirs();
		SSLContext ssl = makeCertificate();
		writeHostsFile();
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this::handle);
		server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(8));
		server.start();
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("Usage: AzureStandIn data.json workDir [port] [installDir]");
			System.exit(1);
		}
		int port = args.length > 2 ? Integer.parseInt(args[2]) : 443;
		AzureStandIn s = new AzureStandIn(new File(args[0]), new File(args[1]), port);
		if (args.length > 3)
			s.prepareInstallDir(new File(args[3]));
		System.out.println("AzureStandIn listening on 127.0.0.1:" + port);
		System.out.println("Java options: " + s.javaOptions());
	}

	public void stop() {
		server.stop(0);
	}

	public File hostsFile() {
		return new File(workDir, "azure-hosts");
	}

	public File trustStore() {
		return new File(workDir, "azure-truststore.p12");
	}

	public String javaOptions() {
		return "-Djdk.net.hosts.file=" + hostsFile().getAbsolutePath() + " -Djavax.net.ssl.trustStore=" + trustStore().getAbsolutePath()
				+ " -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12";
	}

	/** The resource documents it serves; a test may add some for its own run. */
	public JsonArray arm() {
		return arr("arm");
	}

	/** How many requests came for paths starting with this (lower-case) prefix. */
	public int hits(String prefix) {
		int n = 0;
		for (Map.Entry<String, AtomicInteger> e : hits.entrySet())
			if (e.getKey().startsWith(prefix.toLowerCase()))
				n += e.getValue().get();
		return n;
	}

	/**
	 * Puts into an agent install directory the JRE launcher the agent starts its token helpers
	 * with (installDir/jre/bin/java: this machine's java with the hosts file and trust store) and
	 * links installDir/lib/eg_agent.jar to the class path entry that holds the helpers.
	 */
	public void prepareInstallDir(File installDir) throws Exception {
		File bin = new File(installDir, "jre/bin");
		bin.mkdirs();
		File java = new File(bin, "java");
		String realJava = System.getProperty("java.home") + "/bin/java";
		Files.write(java.toPath(), ("#!/bin/sh\nexec " + realJava + " " + javaOptions() + " \"$@\"\n").getBytes(StandardCharsets.UTF_8));
		java.setExecutable(true);
		File lib = new File(installDir, "lib");
		lib.mkdirs();
		File agentJar = new File(lib, "eg_agent.jar");
		File helpers = new File(Class.forName("GetAccessToken").getProtectionDomain().getCodeSource().getLocation().toURI());
		Files.deleteIfExists(agentJar.toPath());
		Files.createSymbolicLink(agentJar.toPath(), helpers.getAbsoluteFile().toPath());
	}

	private SSLContext makeCertificate() throws Exception {
		File ks = new File(workDir, "azure-standin.p12");
		File cer = new File(workDir, "azure-standin.cer");
		File ts = trustStore();
		ks.delete();
		cer.delete();
		ts.delete();
		StringBuilder san = new StringBuilder("SAN=");
		for (String h : HOSTS)
			san.append("dns:").append(h).append(',');
		for (String h : cacheHosts())
			san.append("dns:").append(h).append(',');
		san.append("dns:*.table.core.windows.net,ip:127.0.0.1");
		String keytool = System.getProperty("java.home") + "/bin/keytool";
		run(keytool, "-genkeypair", "-alias", "azure", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname",
				"CN=management.azure.com", "-ext", san.toString(), "-keystore", ks.getPath(), "-storetype", "PKCS12",
				"-storepass", "changeit", "-keypass", "changeit");
		run(keytool, "-exportcert", "-alias", "azure", "-keystore", ks.getPath(), "-storepass", "changeit", "-file", cer.getPath());
		run(keytool, "-importcert", "-noprompt", "-alias", "azure", "-file", cer.getPath(), "-keystore", ts.getPath(),
				"-storetype", "PKCS12", "-storepass", "changeit");
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(ks)) {
			store.load(in, "changeit".toCharArray());
		}
		// the same certificate and key in PEM, for the Redis server that stands behind the caches
		Base64.Encoder pem = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.UTF_8));
		Files.writeString(new File(workDir, "azure-standin.crt").toPath(), "-----BEGIN CERTIFICATE-----\n"
				+ pem.encodeToString(store.getCertificate("azure").getEncoded()) + "\n-----END CERTIFICATE-----\n");
		Files.writeString(new File(workDir, "azure-standin.key").toPath(), "-----BEGIN PRIVATE KEY-----\n"
				+ pem.encodeToString(store.getKey("azure", "changeit".toCharArray()).getEncoded()) + "\n-----END PRIVATE KEY-----\n");
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, "changeit".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static void run(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0)
			throw new IllegalStateException(String.join(" ", cmd) + ": " + out);
	}

	/** The host names of the Redis caches in the data (one local Redis server answers for all). */
	private List<String> cacheHosts() {
		List<String> out = new ArrayList<>();
		for (JsonObject o : select(id -> id.matches(".*/providers/microsoft\\.cache/redis/[^/]+")))
			if (o.has("properties") && o.getAsJsonObject("properties").has("hostName"))
				out.add(o.getAsJsonObject("properties").get("hostName").getAsString());
		return out;
	}

	/** The caches' access keys (listKeys), the passwords their Redis server takes. */
	public List<String> cacheKeys() {
		List<String> out = new ArrayList<>();
		for (JsonObject o : select(id -> id.matches(".*/providers/microsoft\\.cache/redis/[^/]+/listkeys")))
			for (String k : new String[] { "primaryKey", "secondaryKey" })
				if (o.has(k))
					out.add(o.get(k).getAsString());
		return out;
	}

	private void writeHostsFile() throws Exception {
		StringBuilder sb = new StringBuilder("127.0.0.1 localhost\n");
		for (String h : HOSTS)
			sb.append("127.0.0.1 ").append(h).append('\n');
		for (String account : obj("storage").keySet())
			sb.append("127.0.0.1 ").append(account).append(".table.core.windows.net\n");
		for (String h : cacheHosts())
			sb.append("127.0.0.1 ").append(h).append('\n');
		Files.write(hostsFile().toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	// ---- requests

	private void handle(HttpExchange ex) {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
			String path = ex.getRequestURI().getRawPath();
			String query = ex.getRequestURI().getRawQuery();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String method = ex.getRequestMethod();
			hits.computeIfAbsent((host + path).toLowerCase(), k -> new AtomicInteger()).incrementAndGet();
			if (slowRequests > 0 && path.toLowerCase().startsWith(slowPath.toLowerCase())) {
				slowRequests--;
				Thread.sleep(slowMillis);
			}
			Map<String, String> params = parseQuery(query);
			if (host.startsWith("login.") && path.equals("/error")) {
				signInError(ex, params.getOrDefault("code", ""));
				return;
			}
			if (host.startsWith("login.")) {
				login(ex, path, body);
				return;
			}
			if (host.equals("status.azure.com")) {
				statusPage(ex);
				return;
			}
			if (host.endsWith(".table.core.windows.net")) {
				table(ex, host.substring(0, host.indexOf('.')), path, params);
				return;
			}
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
			Long expiry = tokens.get(token);
			if (expiry == null) {
				send(ex, 401, armError("InvalidAuthenticationToken", "The access token is invalid."));
				return;
			}
			if (expiry < System.currentTimeMillis()) {
				send(ex, 401, armError("ExpiredAuthenticationToken", "The access token expiry UTC time is earlier than current UTC time."));
				return;
			}
			if (host.equals("graph.microsoft.com"))
				graph(ex, path, params);
			else if (host.endsWith("api.loganalytics.io"))
				logAnalytics(ex, path, body);
			else {
				// Resource Manager's read quota: 12000 reads an application may still make
				if (method.equals("GET")) {
					int reads = armReads.computeIfAbsent(tokenClient.get(token), k -> new AtomicInteger()).incrementAndGet();
					setAsGiven(ex.getResponseHeaders(), "x-ms-ratelimit-remaining-subscription-reads", String.valueOf(Math.max(0, 12000 - reads)));
				}
				arm(ex, method, path, query, params, body);
			}
		} catch (Exception e) {
			try {
				send(ex, 500, armError("InternalServerError", e.toString()));
			} catch (Exception ignore) {
			}
		}
	}

	/** Client-credentials token requests: /TENANT/oauth2/token and /TENANT/oauth2/v2.0/token. */
	/** The sign-in error lookup page: the message and remediation the data's signInErrors give a code. */
	private void signInError(HttpExchange ex, String code) throws Exception {
		JsonObject errors = obj("signInErrors");
		if (!errors.has(code)) {
			send(ex, 404, "<html><body>Error code " + code + " not found</body></html>");
			return;
		}
		JsonObject e = errors.getAsJsonObject(code);
		send(ex, 200, "<html><body><table><tr><td>Error Code</td><td>" + code + "</td></tr><tr><td>Message</td><td>" + e.get("message").getAsString()
				+ "</td></tr><tr><td>Remediation</td><td>" + e.get("remediation").getAsString() + "</td></tr></table></body></html>");
	}

	private void login(HttpExchange ex, String path, String body) throws Exception {
		String[] seg = path.split("/");
		String tenant = seg.length > 1 ? seg[1] : "";
		Map<String, String> form = parseQuery(body);
		String clientId = form.getOrDefault("client_id", "");
		String secret = form.getOrDefault("client_secret", "");
		boolean tenantKnown = false, clientKnown = false;
		for (JsonElement e : arr("apps")) {
			JsonObject app = e.getAsJsonObject();
			if (!app.get("tenant").getAsString().equalsIgnoreCase(tenant))
				continue;
			tenantKnown = true;
			if (!app.get("clientId").getAsString().equalsIgnoreCase(clientId))
				continue;
			clientKnown = true;
			if (app.get("secret").getAsString().equals(secret)) {
				long lifetime = tokenLifetimeSeconds;
				String token = UUID.randomUUID().toString().replace("-", "");
				tokens.put(token, System.currentTimeMillis() + lifetime * 1000L);
				tokenClient.put(token, clientId.toLowerCase());
				JsonObject o = new JsonObject();
				o.addProperty("token_type", "Bearer");
				o.addProperty("expires_in", lifetime);
				o.addProperty("ext_expires_in", lifetime);
				o.addProperty("access_token", token);
				send(ex, 200, o.toString());
				return;
			}
		}
		JsonObject err = new JsonObject();
		int code;
		if (!tenantKnown) {
			code = 400;
			err.addProperty("error", "invalid_request");
			err.addProperty("error_description", "AADSTS90002: Tenant '" + tenant + "' not found.");
		} else if (!clientKnown) {
			code = 400;
			err.addProperty("error", "unauthorized_client");
			err.addProperty("error_description", "AADSTS700016: Application with identifier '" + clientId + "' was not found in the directory '" + tenant + "'.");
		} else {
			code = 401;
			err.addProperty("error", "invalid_client");
			err.addProperty("error_description", "AADSTS7000215: Invalid client secret provided. Ensure the secret being sent in the request is the client secret value, not the client secret ID, for a secret added to app '" + clientId + "'.");
		}
		send(ex, code, err.toString());
	}

	private void arm(HttpExchange ex, String method, String rawPath, String rawQuery, Map<String, String> params, String body) throws Exception {
		String path = URLDecoder.decode(rawPath, "UTF-8").replaceAll("/+$", "").replaceAll("//+", "/");
		String lower = path.toLowerCase();
		if (method.equals("POST") && lower.equals("/providers/microsoft.resourcegraph/resources")) {
			resourceGraph(ex, params, body);
			return;
		}
		Matcher cm = Pattern.compile("(.*)/providers/microsoft\\.costmanagement/query").matcher(lower);
		if (method.equals("POST") && cm.matches()) {
			send(ex, 200, costQuery(cm.group(1), path, body).toString());
			return;
		}
		JsonObject doc = findById(lower);
		if (method.equals("POST")) {
			if (doc != null)
				send(ex, 200, doc.toString());
			else
				send(ex, 404, armError("ResourceNotFound", "The resource '" + path + "' was not found."));
			return;
		}
		if (doc != null) {
			// $expand=instanceView: the resource with its instance view document inside
			JsonObject view = params.getOrDefault("$expand", "").equalsIgnoreCase("instanceView") ? findById(lower + "/instanceview") : null;
			if (view != null && doc.has("properties")) {
				doc = doc.deepCopy();
				doc.getAsJsonObject("properties").add("instanceView", view);
			}
			send(ex, 200, served(doc).toString());
			return;
		}
		List<JsonObject> list = null;
		Matcher m;
		if ((m = Pattern.compile("/providers/microsoft\\.adhybridhealthservice/(services|addsservices)/getservices/premiumcheck").matcher(lower)).matches()) {
			// AD Connect Health: the services of the kind asked for (serviceType)
			String kind = m.group(1), type = params.getOrDefault("serviceType", "");
			list = new ArrayList<>();
			for (JsonObject o : select(id -> id.matches("/providers/microsoft\\.adhybridhealthservice/" + kind + "/[^/]+")))
				if (type.isEmpty() || (o.has("serviceType") && o.get("serviceType").getAsString().equalsIgnoreCase(type)))
					list.add(o);
		} else if (lower.equals("/subscriptions")) {
			list = select(id -> id.matches("/subscriptions/[^/]+"));
		} else if ((m = Pattern.compile("/subscriptions/([^/]+)/providers").matcher(lower)).matches()) {
			list = providers(m.group(1));
		} else if ((m = Pattern.compile("/subscriptions/([^/]+)/locations").matcher(lower)).matches()) {
			list = locations(m.group(1));
		} else if ((m = Pattern.compile("/subscriptions/([^/]+)/resources").matcher(lower)).matches()) {
			String sub = m.group(1);
			list = select(id -> id.startsWith("/subscriptions/" + sub + "/") && isTopResource(id));
		} else if ((m = Pattern.compile("/subscriptions/([^/]+)/resourcegroups").matcher(lower)).matches()) {
			String sub = m.group(1);
			list = select(id -> id.matches("/subscriptions/" + Pattern.quote(sub) + "/resourcegroups/[^/]+"));
		} else if ((m = Pattern.compile("/subscriptions/([^/]+)/providers/([^/]+)/locations/([^/]+)/usages").matcher(lower)).matches()) {
			list = locationUsages(m.group(1), m.group(2), m.group(3));
		} else if ((m = Pattern.compile("(/subscriptions/[^/]+/resourcegroups/[^/]+/providers/microsoft\\.sql/servers/[^/]+)/usages").matcher(lower)).matches()) {
			list = sqlServerUsages(m.group(1));
		} else if ((m = Pattern.compile("(.*)/providers/microsoft\\.insights/metrics").matcher(lower)).matches()) {
			send(ex, 200, metrics(m.group(1), params).toString());
			return;
		} else if (lower.matches("/subscriptions/[^/]+/providers/microsoft\\.insights/diagnosticsettings")) {
			// the subscription's own diagnostic settings (where its activity log goes), not its resources'
			list = select(id -> id.startsWith(lower + "/") && id.indexOf('/', lower.length() + 1) < 0);
		} else if ((m = Pattern.compile("/subscriptions/([^/]+)/providers/([^/]+)/([^/]+)").matcher(lower)).matches()) {
			String sub = m.group(1), type = m.group(2) + "/" + m.group(3);
			list = new ArrayList<>();
			for (JsonObject o : select(id -> id.startsWith("/subscriptions/" + sub + "/")))
				if (o.has("type") && o.get("type").getAsString().equalsIgnoreCase(type))
					list.add(o);
		} else {
			list = select(id -> id.startsWith(lower + "/") && id.indexOf('/', lower.length() + 1) < 0);
			// an existing resource's collection without items is an empty list, as in Azure
			if (list.isEmpty() && !hasDescendant(lower) && findById(lower.substring(0, lower.lastIndexOf('/'))) == null) {
				send(ex, 404, armError("ResourceNotFound", "The resource '" + path + "' was not found."));
				return;
			}
		}
		List<JsonObject> times = new ArrayList<>();
		for (JsonObject o : list)
			times.add(served(o).getAsJsonObject());
		list = filter(times, params.get("$filter"));
		send(ex, 200, page(list, "https://management.azure.com" + rawPath, rawQuery, params, "value", "nextLink").toString());
	}

	/** A page of a list: $skiptoken is the offset; a nextLink names the next page while any is left. */
	private JsonObject page(List<JsonObject> list, String base, String rawQuery, Map<String, String> params, String valueName, String linkName) {
		int size = pageSize;
		int from = params.containsKey("$skiptoken") ? Integer.parseInt(params.get("$skiptoken")) : 0;
		JsonObject out = new JsonObject();
		JsonArray value = new JsonArray();
		for (int i = from; i < Math.min(list.size(), from + size); i++)
			value.add(list.get(i));
		out.add(valueName, value);
		if (from + size < list.size()) {
			String q = rawQuery == null ? "" : rawQuery.replaceAll("(^|&)%24skiptoken=[^&]*|(^|&)\\$skiptoken=[^&]*", "");
			out.addProperty(linkName, base + "?" + (q.length() > 0 ? q + "&" : "") + "$skiptoken=" + (from + size));
		}
		return out;
	}

	/**
	 * $filter of the form: NAME eq 'VALUE' [and ...] on a top-level or properties field; a backup
	 * job list's "startTime eq 'yyyy-MM-dd hh:mm:ss AM' and endTime eq '...'" (UTC) are the bounds
	 * of the jobs' startTime.
	 */
	private List<JsonObject> filter(List<JsonObject> list, String filter) {
		if (filter == null)
			return list;
		Matcher m = Pattern.compile("(\\w+)\\s+eq\\s+'([^']*)'").matcher(filter);
		List<String[]> conds = new ArrayList<>();
		Date[] window = new Date[2];
		SimpleDateFormat wf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.US);
		wf.setTimeZone(TimeZone.getTimeZone("UTC"));
		while (m.find()) {
			java.text.ParsePosition pos = new java.text.ParsePosition(0);
			Date d = m.group(1).matches("startTime|endTime") ? wf.parse(m.group(2), pos) : null;
			if (d != null && pos.getIndex() == m.group(2).length())
				window[m.group(1).equals("startTime") ? 0 : 1] = d;
			else
				conds.add(new String[] { m.group(1), m.group(2) });
		}
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : list) {
			boolean ok = true;
			if (window[0] != null || window[1] != null) {
				JsonObject p = o.has("properties") ? o.getAsJsonObject("properties") : new JsonObject();
				Date start = p.has("startTime") ? Date.from(java.time.Instant.parse(p.get("startTime").getAsString())) : null;
				ok = start != null && (window[0] == null || !start.before(window[0])) && (window[1] == null || !start.after(window[1]));
			}
			for (String[] c : conds) {
				String name = c[0].equals("resourceType") ? "type" : c[0];
				JsonElement v = o.has(name) ? o.get(name) : o.has("properties") && o.getAsJsonObject("properties").has(name) ? o.getAsJsonObject("properties").get(name) : null;
				if (v == null || !v.isJsonPrimitive() || !v.getAsString().equalsIgnoreCase(c[1]))
					ok = false;
			}
			if (ok)
				out.add(o);
		}
		return out;
	}

	/**
	 * A namespace's quota use in one location: per resource type, how many resources of it the
	 * subscription has there, against the data's quotaLimits (TYPE: limit; else 1000).
	 */
	private List<JsonObject> locationUsages(String sub, String ns, String location) {
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (JsonObject o : select(id -> id.startsWith("/subscriptions/" + sub + "/") && isTopResource(id)))
			if (o.get("type").getAsString().toLowerCase().startsWith(ns + "/") && o.has("location") && o.get("location").getAsString().equalsIgnoreCase(location))
				counts.merge(o.get("type").getAsString(), 1, Integer::sum);
		JsonObject limits = obj("quotaLimits");
		List<JsonObject> out = new ArrayList<>();
		for (Map.Entry<String, Integer> c : counts.entrySet()) {
			String type = c.getKey().substring(c.getKey().indexOf('/') + 1);
			JsonObject name = new JsonObject();
			name.addProperty("value", type);
			name.addProperty("localizedValue", type);
			JsonObject u = new JsonObject();
			u.add("name", name);
			u.addProperty("currentValue", c.getValue());
			u.addProperty("limit", limits.has(c.getKey()) ? limits.get(c.getKey()).getAsLong() : 1000);
			u.addProperty("unit", "Count");
			out.add(u);
		}
		return out;
	}

	/** A SQL server's DTU quota use: the DTUs of its databases against the server's dtuLimit. */
	private List<JsonObject> sqlServerUsages(String server) {
		double used = 0;
		for (JsonObject db : select(id -> id.startsWith(server + "/databases/") && id.indexOf('/', server.length() + 11) < 0))
			if (db.has("properties") && db.getAsJsonObject("properties").has("dtu"))
				used += db.getAsJsonObject("properties").get("dtu").getAsDouble();
		JsonObject srv = findById(server);
		double limit = srv != null && srv.has("properties") && srv.getAsJsonObject("properties").has("dtuLimit") ? srv.getAsJsonObject("properties").get("dtuLimit").getAsDouble() : 54000;
		JsonObject u = new JsonObject();
		u.addProperty("name", "server_dtu_quota_current");
		u.addProperty("resourceName", server.substring(server.lastIndexOf('/') + 1));
		u.addProperty("displayName", "DTU / eDTU quota");
		u.addProperty("currentValue", used);
		u.addProperty("limit", limit);
		u.addProperty("unit", "DTUs");
		List<JsonObject> out = new ArrayList<>();
		out.add(u);
		return out;
	}

	private boolean isTopResource(String id) {
		return id.matches("/subscriptions/[^/]+/resourcegroups/[^/]+/providers/[^/]+/[^/]+/[^/]+");
	}

	private List<JsonObject> providers(String sub) {
		Map<String, Map<String, Set<String>>> ns = new LinkedHashMap<>();
		for (JsonObject o : select(id -> id.startsWith("/subscriptions/" + sub + "/") && isTopResource(id))) {
			String type = o.get("type").getAsString();
			int slash = type.indexOf('/');
			ns.computeIfAbsent(type.substring(0, slash), k -> new LinkedHashMap<>()).computeIfAbsent(type.substring(slash + 1), k -> new LinkedHashSet<>())
					.add(o.has("location") ? o.get("location").getAsString() : "");
		}
		List<JsonObject> out = new ArrayList<>();
		for (Map.Entry<String, Map<String, Set<String>>> e : ns.entrySet()) {
			JsonObject p = new JsonObject();
			p.addProperty("namespace", e.getKey());
			p.addProperty("registrationState", "Registered");
			JsonArray types = new JsonArray();
			for (Map.Entry<String, Set<String>> t : e.getValue().entrySet()) {
				JsonObject rt = new JsonObject();
				rt.addProperty("resourceType", t.getKey());
				JsonArray locs = new JsonArray();
				t.getValue().forEach(locs::add);
				rt.add("locations", locs);
				JsonArray versions = new JsonArray();
				versions.add(data.has("apiVersion") ? data.get("apiVersion").getAsString() : "2023-01-01");
				rt.add("apiVersions", versions);
				types.add(rt);
			}
			// the namespace's quota use in each location its resources are in
			Set<String> all = new LinkedHashSet<>();
			e.getValue().values().forEach(all::addAll);
			JsonObject usages = new JsonObject();
			usages.addProperty("resourceType", "locations/usages");
			JsonArray ulocs = new JsonArray();
			all.forEach(ulocs::add);
			usages.add("locations", ulocs);
			JsonArray uv = new JsonArray();
			uv.add(data.has("apiVersion") ? data.get("apiVersion").getAsString() : "2023-01-01");
			usages.add("apiVersions", uv);
			types.add(usages);
			p.add("resourceTypes", types);
			out.add(p);
		}
		return out;
	}

	private List<JsonObject> locations(String sub) {
		Set<String> names = new LinkedHashSet<>();
		for (JsonObject o : select(id -> id.startsWith("/subscriptions/" + sub + "/")))
			if (o.has("location"))
				names.add(o.get("location").getAsString());
		List<JsonObject> out = new ArrayList<>();
		for (String n : names) {
			JsonObject l = new JsonObject();
			l.addProperty("id", "/subscriptions/" + sub + "/locations/" + n);
			l.addProperty("name", n);
			l.addProperty("displayName", n);
			l.addProperty("latitude", "0");
			l.addProperty("longitude", "0");
			out.add(l);
		}
		return out;
	}

	/**
	 * Resource Graph: the query (Kql) over the Resources table (every resource of the groups of
	 * the subscriptions asked for, with its subscriptionId and resourceGroup, its type in lower
	 * case as Resource Graph shows it) and ResourceContainers (the subscriptions and resource
	 * groups); without a query, the resources as the data holds them. The answer's data is an
	 * object array, or columns and rows (options.resultFormat "table", the default before
	 * api-version 2021-03-01).
	 */
	private void resourceGraph(HttpExchange ex, Map<String, String> params, String body) throws Exception {
		JsonObject req = JsonParser.parseString(body).getAsJsonObject();
		Set<String> subs = new LinkedHashSet<>();
		if (req.has("subscriptions"))
			for (JsonElement e : req.getAsJsonArray("subscriptions"))
				subs.add(e.getAsString().toLowerCase());
		String q = req.has("query") ? req.get("query").getAsString().trim() : "";
		JsonArray resources = new JsonArray(), containers = new JsonArray();
		// the resources table holds every resource of the groups, nested ones (a server's
		// databases) too, but not the extensions of a resource (its diagnostic settings), the
		// machines of a scale set nor the session hosts of a host pool (and their user sessions)
		for (JsonObject o : select(id -> id.matches("/subscriptions/[^/]+/resourcegroups/[^/]+/providers/.+") && !id.matches(".*/providers/.*/providers/.*")
				&& !id.matches(".*/virtualmachinescalesets/[^/]+/virtualmachines/.*") && !id.matches(".*/hostpools/[^/]+/sessionhosts/.*"))) {
			if (!o.has("type"))
				continue; // a view of a resource (an instance view), not a resource
			String id = o.get("id").getAsString();
			if (!subs.isEmpty() && !subs.contains(id.split("/")[2].toLowerCase()))
				continue;
			if (q.isEmpty()) {
				JsonObject r = o.deepCopy();
				r.addProperty("subscriptionId", id.split("/")[2]);
				r.addProperty("resourceGroup", id.split("/")[4]);
				resources.add(r);
			} else
				resources.add(graphRow(o, o.get("type").getAsString().toLowerCase(), id.split("/")[2], id.split("/")[4]));
		}
		for (JsonObject o : select(id -> id.matches("/subscriptions/[^/]+(/resourcegroups/[^/]+)?"))) {
			String[] id = o.get("id").getAsString().split("/");
			if (!subs.isEmpty() && !subs.contains(id[2].toLowerCase()))
				continue;
			JsonObject c = graphRow(o, id.length > 3 ? "microsoft.resources/subscriptions/resourcegroups" : "microsoft.resources/subscriptions", id[2], id.length > 3 ? id[4] : "");
			if (id.length == 3) {
				c.addProperty("name", o.has("displayName") ? o.get("displayName").getAsString() : id[2]);
				JsonObject props = new JsonObject();
				props.add("state", o.get("state"));
				props.add("subscriptionPolicies", o.get("subscriptionPolicies"));
				c.add("properties", props);
			}
			containers.add(c);
		}
		JsonObject out = new JsonObject();
		out.addProperty("totalRecords", resources.size());
		out.addProperty("count", resources.size());
		out.add("data", resources);
		if (!q.isEmpty()) {
			JsonObject tables = new JsonObject();
			tables.add("Resources", resources);
			tables.add("resources", resources);
			tables.add("ResourceContainers", containers);
			tables.add("resourcecontainers", containers);
			Kql.Result result;
			try {
				result = new Kql(tables).run(q);
			} catch (RuntimeException e) {
				send(ex, 400, armError("BadRequest", "Please provide below info when asking for support: " + e.getMessage()));
				return;
			}
			JsonObject options = req.has("options") ? req.getAsJsonObject("options") : new JsonObject();
			String format = options.has("resultFormat") ? options.get("resultFormat").getAsString()
					: params.getOrDefault("api-version", "").compareTo("2021-03-01") < 0 ? "table" : "objectArray";
			JsonArray columns = new JsonArray(), rows = new JsonArray();
			for (String c : result.columns)
				columns.add(column(c, Map.of("long", "integer", "real", "number", "dynamic", "object", "bool", "boolean").getOrDefault(Kql.type(result.rows, c), "string")));
			for (Map<String, Object> r : result.rows) {
				JsonArray row = new JsonArray();
				JsonObject o = new JsonObject();
				for (String c : result.columns) {
					row.add(Kql.json(r.get(c)));
					if (r.get(c) != null)
						o.add(c, Kql.json(r.get(c)));
				}
				rows.add(format.equalsIgnoreCase("table") ? row : o);
			}
			JsonObject t = new JsonObject();
			t.add("columns", columns);
			t.add("rows", rows);
			out.addProperty("totalRecords", rows.size());
			out.addProperty("count", rows.size());
			out.add("data", format.equalsIgnoreCase("table") ? t : rows);
		}
		out.add("facets", new JsonArray());
		out.addProperty("resultTruncated", "false");
		send(ex, 200, out.toString());
	}

	/** A row of a Resource Graph table: the document with the table's columns, "" or null where it has none. */
	private static JsonObject graphRow(JsonObject o, String type, String sub, String group) {
		JsonObject r = o.deepCopy();
		r.addProperty("type", type);
		r.addProperty("subscriptionId", sub);
		r.addProperty("resourceGroup", group);
		for (String c : new String[] { "name", "tenantId", "kind", "location", "managedBy" })
			if (!r.has(c))
				r.addProperty(c, "");
		for (String c : new String[] { "sku", "plan", "properties", "tags", "identity", "zones", "extendedLocation" })
			if (!r.has(c))
				r.add(c, com.google.gson.JsonNull.INSTANCE);
		return r;
	}

	/**
	 * Cost Management query: the "costs" records of the scope (a subscription, or a resource
	 * group in it), summed per group of the dataSet's groupings (Dimension NAME, TagKey,
	 * TagValue). A row holds the aggregations, the billing month when a granularity is asked,
	 * the grouping values, and the currency.
	 */
	private JsonObject costQuery(String scope, String path, String body) {
		JsonObject ds = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("dataSet");
		List<String[]> aggs = new ArrayList<>();
		for (Map.Entry<String, JsonElement> e : ds.getAsJsonObject("aggregation").entrySet())
			aggs.add(new String[] { e.getKey(), e.getValue().getAsJsonObject().get("name").getAsString() });
		List<String[]> groups = new ArrayList<>();
		if (ds.has("grouping"))
			for (JsonElement g : ds.getAsJsonArray("grouping")) {
				JsonObject go = g.getAsJsonObject();
				groups.add(new String[] { go.get("type").getAsString(), go.has("name") ? go.get("name").getAsString() : go.get("type").getAsString() });
			}
		boolean monthly = ds.has("granularity") && !ds.get("granularity").getAsString().equalsIgnoreCase("None");
		String month = new SimpleDateFormat("yyyy-MM-01'T'00:00:00", Locale.US).format(new Date());
		Map<String, double[]> sums = new LinkedHashMap<>();
		Map<String, List<String>> keys = new LinkedHashMap<>();
		Map<String, String> currency = new LinkedHashMap<>();
		String[] sc = scope.split("/");
		for (JsonElement e : arr("costs")) {
			JsonObject c = e.getAsJsonObject();
			if (sc.length > 2 && !c.get("subscriptionId").getAsString().equalsIgnoreCase(sc[2]))
				continue;
			if (sc.length > 4 && !c.get("ResourceGroupName").getAsString().equalsIgnoreCase(sc[4]))
				continue;
			JsonObject tags = c.has("Tags") ? c.getAsJsonObject("Tags") : new JsonObject();
			List<String[]> tagPairs = new ArrayList<>();
			for (Map.Entry<String, JsonElement> t : tags.entrySet())
				tagPairs.add(new String[] { t.getKey(), t.getValue().getAsString() });
			if (tagPairs.isEmpty())
				tagPairs.add(new String[] { "", "" });
			boolean byTag = false;
			for (String[] g : groups)
				byTag |= g[0].equalsIgnoreCase("TagKey") || g[0].equalsIgnoreCase("TagValue");
			for (String[] tag : byTag ? tagPairs : tagPairs.subList(0, 1)) {
				List<String> key = new ArrayList<>();
				for (String[] g : groups) {
					if (g[0].equalsIgnoreCase("TagKey"))
						key.add(tag[0]);
					else if (g[0].equalsIgnoreCase("TagValue"))
						key.add(tag[1]);
					else
						key.add(c.has(g[1]) ? c.get(g[1]).getAsString() : "");
				}
				String k = String.join("\u0001", key);
				double[] sum = sums.computeIfAbsent(k, x -> new double[aggs.size()]);
				for (int i = 0; i < aggs.size(); i++)
					sum[i] += c.has(aggs.get(i)[1]) ? c.get(aggs.get(i)[1]).getAsDouble() : 0;
				keys.put(k, key);
				currency.put(k, c.has("Currency") ? c.get("Currency").getAsString() : "USD");
			}
		}
		JsonArray columns = new JsonArray();
		for (String[] a : aggs)
			columns.add(column(a[1], "Number"));
		if (monthly)
			columns.add(column("BillingMonth", "Datetime"));
		for (String[] g : groups)
			columns.add(column(g[1], "String"));
		columns.add(column("Currency", "String"));
		JsonArray rows = new JsonArray();
		for (Map.Entry<String, double[]> e : sums.entrySet()) {
			JsonArray row = new JsonArray();
			for (double d : e.getValue())
				row.add(d);
			if (monthly)
				row.add(month);
			for (String v : keys.get(e.getKey()))
				row.add(v);
			row.add(currency.get(e.getKey()));
			rows.add(row);
		}
		JsonObject props = new JsonObject();
		props.add("nextLink", null);
		props.add("columns", columns);
		props.add("rows", rows);
		JsonObject out = new JsonObject();
		out.addProperty("id", path + "/query/" + UUID.randomUUID());
		out.addProperty("name", UUID.randomUUID().toString());
		out.addProperty("type", "Microsoft.CostManagement/query");
		out.add("properties", props);
		return out;
	}

	private static JsonObject column(String name, String type) {
		JsonObject o = new JsonObject();
		o.addProperty("name", name);
		o.addProperty("type", type);
		return o;
	}

	/** Azure Monitor metrics of one resource, aggregated from the values the data holds. */
	private JsonObject metrics(String resourceId, Map<String, String> params) {
		// names asked for: metricnames= (2018 and later), metric= (2017), or the older
		// $filter=(name.value eq 'A' or name.value eq 'B') and ...
		// every name asked for is answered, one without values in the data with empty points
		Map<String, String> wanted = new LinkedHashMap<>();
		for (String p : new String[] { "metricnames", "metric" })
			if (params.containsKey(p))
				for (String n : params.get(p).split(","))
					wanted.put(n.trim().toLowerCase(), n.trim());
		if (params.containsKey("$filter")) {
			Matcher nm = Pattern.compile("name\\.value eq '([^']+)'").matcher(params.get("$filter"));
			while (nm.find())
				wanted.put(nm.group(1).toLowerCase(), nm.group(1));
		}
		Map<String, JsonObject> found = new LinkedHashMap<>();
		for (JsonElement e : arr("metrics")) {
			JsonObject mo = e.getAsJsonObject();
			String name = mo.get("name").getAsString();
			if (mo.get("resourceId").getAsString().equalsIgnoreCase(resourceId) && (wanted.isEmpty() || wanted.containsKey(name.toLowerCase())))
				found.put(name.toLowerCase(), mo);
		}
		for (Map.Entry<String, String> w : wanted.entrySet())
			if (!found.containsKey(w.getKey())) {
				JsonObject none = new JsonObject();
				none.addProperty("name", w.getValue());
				none.add("values", new JsonArray());
				found.put(w.getKey(), none);
			}
		JsonArray value = new JsonArray();
		for (JsonObject mo : found.values()) {
			String name = mo.get("name").getAsString();
			double sum = 0, max = -Double.MAX_VALUE, min = Double.MAX_VALUE;
			JsonArray vals = mo.getAsJsonArray("values");
			for (JsonElement v : vals) {
				double d = v.getAsDouble();
				sum += d;
				max = Math.max(max, d);
				min = Math.min(min, d);
			}
			JsonObject point = new JsonObject();
			point.addProperty("timeStamp", iso(new Date()));
			if (vals.size() > 0) {
				point.addProperty("average", sum / vals.size());
				point.addProperty("total", sum);
				point.addProperty("maximum", max);
				point.addProperty("minimum", min);
				point.addProperty("count", vals.size());
				// aggregation=: the points hold only the aggregations asked for
				if (params.containsKey("aggregation")) {
					Set<String> asked = new LinkedHashSet<>();
					for (String a : params.get("aggregation").split(","))
						asked.add(a.trim().toLowerCase());
					for (String a : new String[] { "average", "total", "maximum", "minimum", "count" })
						if (!asked.contains(a))
							point.remove(a);
				}
			}
			JsonArray points = new JsonArray();
			points.add(point);
			JsonObject series = new JsonObject();
			series.add("metadatavalues", new JsonArray());
			series.add("data", points);
			JsonArray ts = new JsonArray();
			ts.add(series);
			JsonObject metric = new JsonObject();
			metric.addProperty("id", resourceId + "/providers/Microsoft.Insights/metrics/" + name);
			metric.addProperty("type", "Microsoft.Insights/metrics");
			JsonObject nm = new JsonObject();
			nm.addProperty("value", name);
			nm.addProperty("localizedValue", mo.has("localizedName") ? mo.get("localizedName").getAsString() : name);
			metric.add("name", nm);
			metric.addProperty("unit", mo.has("unit") ? mo.get("unit").getAsString() : "Count");
			metric.add("timeseries", ts);
			// the older answers (api-version 2016-09-01) give the points without timeseries
			metric.add("data", points.deepCopy());
			value.add(metric);
		}
		JsonObject out = new JsonObject();
		out.addProperty("cost", 0);
		out.addProperty("interval", params.getOrDefault("interval", "PT5M"));
		out.add("value", value);
		return out;
	}

	/** Graph: GET /VERSION/COLLECTION[/ID], paged with @odata.nextLink. */
	private void graph(HttpExchange ex, String rawPath, Map<String, String> params) throws Exception {
		String[] seg = URLDecoder.decode(rawPath, "UTF-8").split("/");
		JsonObject g = obj("graph");
		if (seg.length < 3 || !g.has(seg[2])) {
			send(ex, 404, graphError("Request_ResourceNotFound", "Resource '" + rawPath + "' does not exist."));
			return;
		}
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : g.getAsJsonArray(seg[2]))
			list.add(e.getAsJsonObject());
		if (seg[2].equals("subscribedSkus"))
			list = consumedUnits(list);
		if (seg.length > 3) {
			for (JsonObject o : list)
				if (o.has("id") && o.get("id").getAsString().equalsIgnoreCase(seg[3])) {
					send(ex, 200, o.toString());
					return;
				}
			send(ex, 404, graphError("Request_ResourceNotFound", "Resource '" + seg[3] + "' does not exist."));
			return;
		}
		list = filter(list, params.get("$filter"));
		send(ex, 200, page(list, "https://graph.microsoft.com" + rawPath, null, params, "value", "@odata.nextLink").toString());
	}

	/** A licence's consumedUnits: the users it is assigned to (their assignedLicenses). */
	private List<JsonObject> consumedUnits(List<JsonObject> skus) {
		List<JsonObject> out = new ArrayList<>();
		JsonArray users = obj("graph").has("users") ? obj("graph").getAsJsonArray("users") : new JsonArray();
		for (JsonObject sku : skus) {
			int n = 0;
			for (JsonElement u : users)
				if (u.getAsJsonObject().has("assignedLicenses"))
					for (JsonElement l : u.getAsJsonObject().getAsJsonArray("assignedLicenses"))
						if (l.getAsJsonObject().get("skuId").getAsString().equalsIgnoreCase(sku.get("skuId").getAsString()))
							n++;
			JsonObject c = sku.deepCopy();
			c.addProperty("consumedUnits", n);
			out.add(c);
		}
		return out;
	}

	/**
	 * Log Analytics: POST /v1/workspaces/ID/query or /v1/RESOURCE-ID-OF-A-WORKSPACE/query with
	 * {"query": ...}; the workspace's tables (the data's "logAnalytics", keyed by the workspace's
	 * id, resource id or name) answer the query as Kql evaluates it.
	 */
	private void logAnalytics(HttpExchange ex, String path, String body) throws Exception {
		Matcher m = Pattern.compile("/v1(?:/workspaces)?/(.+?)/query").matcher(URLDecoder.decode(path, "UTF-8"));
		JsonObject ws = null;
		if (m.matches()) {
			String key = m.group(1), name = key.substring(key.lastIndexOf('/') + 1);
			for (Map.Entry<String, JsonElement> e : obj("logAnalytics").entrySet())
				if (e.getKey().equalsIgnoreCase(key) || e.getKey().equalsIgnoreCase("/" + key) || e.getKey().equalsIgnoreCase(name))
					ws = e.getValue().getAsJsonObject();
		}
		if (ws == null) {
			send(ex, 404, armError("WorkspaceNotFoundError", "The workspace could not be found"));
			return;
		}
		String query = JsonParser.parseString(body).getAsJsonObject().get("query").getAsString();
		Kql.Result result;
		try {
			result = new Kql(ws).run(query);
		} catch (RuntimeException e) {
			send(ex, 400, armError("BadArgumentError", "The request had some invalid properties: " + e.getMessage()));
			return;
		}
		JsonArray columns = new JsonArray();
		for (String c : result.columns) {
			JsonObject co = new JsonObject();
			co.addProperty("name", c);
			co.addProperty("type", Kql.type(result.rows, c));
			columns.add(co);
		}
		JsonArray outRows = new JsonArray();
		for (Map<String, Object> r : result.rows) {
			JsonArray row = new JsonArray();
			for (String c : result.columns)
				row.add(Kql.json(r.get(c)));
			outRows.add(row);
		}
		JsonObject t = new JsonObject();
		t.addProperty("name", "PrimaryResult");
		t.add("columns", columns);
		t.add("rows", outRows);
		JsonArray tables = new JsonArray();
		tables.add(t);
		JsonObject out = new JsonObject();
		out.add("tables", tables);
		send(ex, 200, out.toString());
	}

	/**
	 * The status page: per zone a header row of its regions and a row per service with its state
	 * in each region, and the alerts with their severity.
	 */
	private void statusPage(HttpExchange ex) throws Exception {
		StringBuilder h = new StringBuilder("<html><body><ul class=\"zones\">");
		JsonObject page = obj("statusPage");
		JsonArray zones = page.has("zones") ? page.getAsJsonArray("zones") : new JsonArray();
		for (JsonElement z : zones)
			h.append("<li data-zone-name=\"").append(z.getAsJsonObject().get("id").getAsString()).append("\"><a href=\"#\">")
					.append(z.getAsJsonObject().get("name").getAsString()).append("</a></li>");
		h.append("</ul>");
		if (page.has("alerts"))
			for (JsonElement a : page.getAsJsonArray("alerts"))
				h.append("<div class=\"status-alert\"><p><span>").append(a.getAsJsonObject().get("severity").getAsString()).append("</span> ")
						.append(a.getAsJsonObject().get("message").getAsString()).append("</p></div>");
		for (JsonElement ze : zones) {
			JsonObject z = ze.getAsJsonObject();
			String id = z.get("id").getAsString();
			JsonArray regions = z.getAsJsonArray("regions");
			h.append("<table class=\"fixed-status-header\" data-zone-name=\"").append(id).append("\"><tr><th>Products and services</th>");
			for (JsonElement r : regions)
				h.append("<th>").append(r.getAsString()).append("</th>");
			h.append("</tr></table><table class=\"region-status-table\" data-zone-name=\"").append(id).append("\">");
			String category = null;
			for (JsonElement se : z.getAsJsonArray("services")) {
				JsonObject svc = se.getAsJsonObject();
				if (svc.has("category") && !svc.get("category").getAsString().equals(category)) {
					category = svc.get("category").getAsString();
					h.append("<tr class=\"status-category\"><td>").append(category).append("</td></tr>");
				}
				h.append("<tr><td>").append(svc.get("name").getAsString()).append("</td>");
				JsonObject st = svc.getAsJsonObject("status");
				for (JsonElement r : regions)
					h.append("<td>").append(st.has(r.getAsString()) ? st.get(r.getAsString()).getAsString() : "").append("</td>");
				h.append("</tr>");
			}
			h.append("</table>");
		}
		h.append("</body></html>");
		byte[] b = h.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(200, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	/**
	 * Table storage, SharedKeyLite: GET /Tables and GET /TABLE() with "Timestamp ge datetime'...'",
	 * its rows paged by NextPartitionKey (an offset).
	 */
	private void table(HttpExchange ex, String account, String rawPath, Map<String, String> params) throws Exception {
		JsonObject acc = obj("storage").has(account) ? obj("storage").getAsJsonObject(account) : null;
		String resource = rawPath.substring(1);
		String date = ex.getRequestHeaders().getFirst("x-ms-date");
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (acc == null || date == null || auth == null) {
			send(ex, 403, "{\"odata.error\":{\"code\":\"AuthenticationFailed\"}}");
			return;
		}
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(Base64.getDecoder().decode(acc.get("key").getAsString()), "HmacSHA256"));
		String expected = "SharedKeyLite " + account + ":" + Base64.getEncoder().encodeToString(mac.doFinal((date + "\n/" + account + "/" + resource).getBytes(StandardCharsets.UTF_8)));
		if (!expected.equals(auth)) {
			send(ex, 403, "{\"odata.error\":{\"code\":\"AuthenticationFailed\"}}");
			return;
		}
		JsonObject tables = acc.getAsJsonObject("tables");
		JsonArray value = new JsonArray();
		if (resource.equals("Tables")) {
			for (String t : tables.keySet()) {
				JsonObject o = new JsonObject();
				o.addProperty("TableName", t);
				value.add(o);
			}
		} else {
			String name = resource.replaceAll("\\(\\)$", "");
			if (!tables.has(name)) {
				send(ex, 404, "{\"odata.error\":{\"code\":\"TableNotFound\"}}");
				return;
			}
			String since = null;
			String f = params.get("$filter");
			if (f != null) {
				Matcher m = Pattern.compile("Timestamp ge datetime'([^']+)'").matcher(f);
				if (m.find())
					since = m.group(1);
			}
			for (JsonElement e : tables.getAsJsonArray(name)) {
				JsonObject row = e.getAsJsonObject().deepCopy();
				if (!row.has("Timestamp"))
					row.addProperty("Timestamp", iso(new Date()));
				if (since == null || row.get("Timestamp").getAsString().compareTo(since) >= 0)
					value.add(row);
			}
			// tablePageSize rows an answer; the continuation headers name the offset the next starts at
			int from = params.containsKey("NextPartitionKey") ? Integer.parseInt(params.get("NextPartitionKey")) : 0;
			JsonArray page = new JsonArray();
			for (int i = from; i < Math.min(value.size(), from + tablePageSize); i++)
				page.add(value.get(i));
			if (from + tablePageSize < value.size()) {
				ex.getResponseHeaders().add("x-ms-continuation-NextPartitionKey", String.valueOf(from + tablePageSize));
				ex.getResponseHeaders().add("x-ms-continuation-NextRowKey", String.valueOf(from + tablePageSize));
			}
			value = page;
		}
		JsonObject out = new JsonObject();
		out.add("value", value);
		send(ex, 200, out.toString());
	}

	// ---- helpers

	private interface IdTest {
		boolean test(String lowerId);
	}

	private List<JsonObject> select(IdTest t) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : arr("arm")) {
			JsonObject o = e.getAsJsonObject();
			if (o.has("id") && t.test(o.get("id").getAsString().toLowerCase()))
				out.add(o);
		}
		return out;
	}

	private JsonObject findById(String lowerPath) {
		List<JsonObject> l = select(id -> id.equals(lowerPath));
		return l.isEmpty() ? null : l.get(0);
	}

	private boolean hasDescendant(String lowerPath) {
		return !select(id -> id.startsWith(lowerPath + "/")).isEmpty();
	}

	private JsonArray arr(String name) {
		return data.has(name) ? data.getAsJsonArray(name) : new JsonArray();
	}

	private JsonObject obj(String name) {
		return data.has(name) ? data.getAsJsonObject(name) : new JsonObject();
	}

	/**
	 * A resource document as served: its strings "now" or "now-2m" (as in the Log Analytics
	 * tables) become that time before the request, written as Azure writes times (seven
	 * fractional digits).
	 */
	private static JsonElement served(JsonElement e) {
		if (e.isJsonObject()) {
			JsonObject o = new JsonObject();
			for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet())
				o.add(f.getKey(), served(f.getValue()));
			return o;
		}
		if (e.isJsonArray()) {
			JsonArray a = new JsonArray();
			for (JsonElement x : e.getAsJsonArray())
				a.add(served(x));
			return a;
		}
		Matcher rel = e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() ? Pattern.compile("now(?:-(\\d+(?:ms|s|m|h|d)))?").matcher(e.getAsString()) : null;
		if (rel == null || !rel.matches())
			return e;
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'0000Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return new com.google.gson.JsonPrimitive(f.format(new Date(System.currentTimeMillis() - (rel.group(1) == null ? 0 : Kql.timespan(rel.group(1))))));
	}

	private static String iso(Date d) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(d);
	}

	private static Map<String, String> parseQuery(String q) throws Exception {
		Map<String, String> m = new LinkedHashMap<>();
		if (q == null || q.isEmpty())
			return m;
		for (String p : q.split("&")) {
			int eq = p.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? p : p.substring(0, eq), "UTF-8");
			String v = eq < 0 ? "" : URLDecoder.decode(p.substring(eq + 1), "UTF-8");
			m.put(k, v);
		}
		return m;
	}

	private static String armError(String code, String message) {
		JsonObject e = new JsonObject();
		e.addProperty("code", code);
		e.addProperty("message", message);
		JsonObject o = new JsonObject();
		o.add("error", e);
		return o.toString();
	}

	private static String graphError(String code, String message) {
		return armError(code, message);
	}

	/**
	 * Sets a response header under its name as given: Azure sends its names in lower case, and
	 * Headers.set would capitalise the first letter, so the name goes into the map Headers keeps.
	 */
	@SuppressWarnings("unchecked")
	private static void setAsGiven(com.sun.net.httpserver.Headers headers, String name, String value) throws Exception {
		java.lang.reflect.Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		theUnsafe.setAccessible(true);
		sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
		long offset = unsafe.objectFieldOffset(com.sun.net.httpserver.Headers.class.getDeclaredField("map"));
		((Map<String, List<String>>) unsafe.getObject(headers, offset)).put(name, new ArrayList<>(List.of(value)));
	}

	private static void send(HttpExchange ex, int code, String body) throws Exception {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}
}
