package stub.aws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the AWS endpoints the AWS SDK for Java 1.x calls from the AWS tests: EC2 (regions,
 * instances, flow logs, VPN connections), CloudWatch (ListMetrics, GetMetricStatistics), SES, STS
 * (AssumeRole), WorkSpaces, CloudWatch Logs, Cost Explorer, Organizations, Support (Trusted
 * Advisor), CloudTrail, AppStream, ELB v1 and v2, Lambda and S3.
 *
 * It serves HTTPS (a self-signed certificate made by keytool at start, for *.amazonaws.com and
 * *.REGION.amazonaws.com) on ADDRESS:PORT (default 127.0.0.1:443, as the SDK's endpoints carry no
 * port) and writes into WORKDIR a hosts file mapping every endpoint name to ADDRESS and a trust
 * store: hand them to the client with -Djdk.net.hosts.file and -Djavax.net.ssl.trustStore.
 *
 * What it answers comes from the JSON data file it is given (see src/test/resources/aws/aws-data.json): the
 * accounts with their access keys and roles, and per account the resources of each region, the
 * cost items, buckets and Trusted Advisor checks. Every request must be signed (Signature V4) with
 * a key the data holds, or one that AssumeRole handed out; otherwise it is refused as AWS does.
 * Times in the data are given as "ago" (seconds before the request), "time" (an ISO instant) or
 * "daysAgo"; "{today}" in an object key stands for today's yyyy/MM/dd. A run may change the data
 * file while the stand-in runs: it is read again on the next request.
 *
 * Usage: AwsStandIn DATAFILE [ADDRESS [PORT [WORKDIR]]]
 */
public class AwsStandIn {
	static final String[] REGIONS = { "us-east-1", "us-east-2", "us-west-1", "us-west-2", "ca-central-1", "sa-east-1",
			"eu-west-1", "eu-west-2", "eu-west-3", "eu-central-1", "eu-north-1", "eu-south-1", "ap-south-1",
			"ap-northeast-1", "ap-northeast-2", "ap-northeast-3", "ap-southeast-1", "ap-southeast-2", "ap-east-1",
			"me-south-1", "af-south-1" };
	static final String[] PREFIXES = { "ec2", "monitoring", "email", "sts", "workspaces", "logs", "cloudtrail",
			"elasticloadbalancing", "lambda", "appstream2", "s3", "ce", "organizations", "support" };
	static final String PASSWORD = "changeit";

	private final File dataFile;
	private volatile JSONObject data;
	private volatile long dataModified;
	private final HttpsServer server;
	public final File hostsFile;
	public final File trustStore;
	/** Access key to [secret, account id, session token] of the keys AssumeRole handed out. */
	private final Map<String, String[]> sessions = Collections.synchronizedMap(new HashMap<>());

	public AwsStandIn(File dataFile, String address, int port, File workDir) throws Exception {
		this.dataFile = dataFile;
		reload();
		workDir.mkdirs();
		TreeSet<String> regions = new TreeSet<>(List.of(REGIONS));
		for (int i = 0; i < accounts().length(); i++)
			regions.addAll(accounts().getJSONObject(i).optJSONObject("regions", new JSONObject()).keySet());
		// the certificate and the trust store the client is handed
		File keyStore = new File(workDir, "aws-standin.p12");
		trustStore = new File(workDir, "aws-truststore.p12");
		File cert = new File(workDir, "aws-standin.cer");
		keyStore.delete();
		trustStore.delete();
		StringBuilder san = new StringBuilder("dns:amazonaws.com,dns:*.amazonaws.com,dns:*.s3.amazonaws.com,ip:" + address);
		for (String r : regions)
			san.append(",dns:*.").append(r).append(".amazonaws.com,dns:*.s3.").append(r).append(".amazonaws.com");
		keytool("-genkeypair", "-alias", "aws", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname",
				"CN=amazonaws.com", "-ext", "SAN=" + san, "-keystore", keyStore.getPath(), "-storetype", "PKCS12",
				"-storepass", PASSWORD, "-keypass", PASSWORD);
		keytool("-exportcert", "-alias", "aws", "-keystore", keyStore.getPath(), "-storepass", PASSWORD, "-file", cert.getPath());
		keytool("-importcert", "-noprompt", "-alias", "aws", "-file", cert.getPath(), "-keystore", trustStore.getPath(),
				"-storetype", "PKCS12", "-storepass", PASSWORD);
		// every name the SDK's endpoints use, and the buckets' own names
		LinkedHashSet<String> hosts = new LinkedHashSet<>(List.of("sts.amazonaws.com", "s3.amazonaws.com", "ec2.amazonaws.com"));
		for (String r : regions)
			for (String p : PREFIXES)
				hosts.add(p + "." + r + ".amazonaws.com");
		for (int i = 0; i < accounts().length(); i++) {
			JSONArray buckets = accounts().getJSONObject(i).optJSONArray("buckets", new JSONArray());
			for (int b = 0; b < buckets.length(); b++) {
				String name = buckets.getJSONObject(b).getString("Name");
				hosts.add(name + ".s3.amazonaws.com");
				for (String r : regions)
					hosts.add(name + ".s3." + r + ".amazonaws.com");
			}
		}
		hostsFile = new File(workDir, "aws-hosts");
		StringBuilder h = new StringBuilder();
		for (String host : hosts)
			h.append(address).append(' ').append(host).append('\n');
		Files.write(hostsFile.toPath(), h.toString().getBytes(StandardCharsets.UTF_8));

		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			ks.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(address, port), 50);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this::handle);
		server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(16));
		server.start();
	}

	private static void keytool(String... args) throws Exception {
		List<String> cmd = new ArrayList<>();
		cmd.add(System.getProperty("java.home") + "/bin/keytool");
		cmd.addAll(List.of(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0)
			throw new IOException("keytool failed: " + out);
	}

	public void stop() {
		server.stop(0);
		((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
	}

	/** Reads the data file again when a run has changed it since it was last read. */
	private synchronized void reload() throws IOException {
		long modified = dataFile.lastModified();
		if (data == null || modified != dataModified) {
			data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
			dataModified = modified;
		}
	}

	/** The most items a page of a listing holds: the data's "pageSize", else the service's own. */
	private int pageSize(int service) {
		return data.optInt("pageSize", service);
	}

	private JSONArray accounts() {
		return data.getJSONArray("accounts");
	}

	private JSONObject account(String id) {
		for (int i = 0; i < accounts().length(); i++)
			if (accounts().getJSONObject(i).getString("id").equals(id))
				return accounts().getJSONObject(i);
		return null;
	}

	// ---------------------------------------------------------------- requests

	/** One request: who signed it, for which service and region, and what it asks. */
	static class Req {
		HttpExchange ex;
		String method, path, service, region, host;
		byte[] body;
		Map<String, String> params = new TreeMap<>();
		JSONObject json;
		String target;
		boolean cbor;
		JSONObject account;
	}

	/** An error to answer with, in the form of the service's protocol. */
	static class AwsError extends Exception {
		int status;
		String code;

		AwsError(int status, String code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.ex = ex;
		try {
			r.method = ex.getRequestMethod();
			r.path = ex.getRequestURI().getRawPath();
			r.host = ex.getRequestHeaders().getFirst("Host");
			r.body = ex.getRequestBody().readAllBytes();
			String query = ex.getRequestURI().getRawQuery();
			if (query != null)
				parseForm(query, r.params);
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("application/x-www-form-urlencoded"))
				parseForm(new String(r.body, StandardCharsets.UTF_8), r.params);
			r.target = ex.getRequestHeaders().getFirst("X-Amz-Target");
			reload();
			authenticate(r);
			if (r.path.startsWith("/service/")) {
				r.cbor = true;
				Object body = new com.fasterxml.jackson.databind.ObjectMapper(new com.fasterxml.jackson.dataformat.cbor.CBORFactory()).readValue(r.body, Object.class);
				r.json = body instanceof Map ? new JSONObject((Map<?, ?>) body) : new JSONObject();
				cbor(r, 200, cloudWatch(r, r.path.substring(r.path.lastIndexOf('/') + 1), System.currentTimeMillis()));
			} else if (r.target != null)
				json(r, 200, dispatchJson(r));
			else if (r.service.equals("s3"))
				s3(r);
			else if (r.service.equals("lambda"))
				json(r, 200, lambda(r));
			else
				query(r);
		} catch (AwsError e) {
			error(r, e);
		} catch (Exception e) {
			e.printStackTrace();
			error(r, new AwsError(500, "InternalFailure", String.valueOf(e)));
		} finally {
			ex.close();
		}
	}

	private static void parseForm(String form, Map<String, String> into) {
		for (String kv : form.split("&")) {
			if (kv.isEmpty())
				continue;
			int eq = kv.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8);
			String v = eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8);
			into.put(k, v);
		}
	}

	// ---------------------------------------------------------------- Signature V4

	private static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02x", x));
		return s.toString();
	}

	private static byte[] sha256(byte[] b) throws Exception {
		return MessageDigest.getInstance("SHA-256").digest(b);
	}

	private static byte[] hmac(byte[] key, String s) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		return mac.doFinal(s.getBytes(StandardCharsets.UTF_8));
	}

	/** The encoding Signature V4 asks for: everything but unreserved characters (and '/' when kept). */
	static String uriEncode(String s, boolean keepSlash) {
		String e = URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		return keepSlash ? e.replace("%2F", "/") : e;
	}

	/** Checks the request's signature against the secret of its access key; sets its account. */
	private void authenticate(Req r) throws Exception {
		String auth = r.ex.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("AWS4-HMAC-SHA256 "))
			throw new AwsError(403, "MissingAuthenticationToken", "Request is missing Authentication Token");
		Map<String, String> parts = new HashMap<>();
		for (String p : auth.substring(17).split(",")) {
			int eq = p.indexOf('=');
			parts.put(p.substring(0, eq).trim(), p.substring(eq + 1).trim());
		}
		String[] scope = parts.get("Credential").split("/");
		String accessKey = scope[0];
		r.region = scope[2];
		r.service = scope[3];
		String secret = null;
		String accountId = null;
		String[] session = sessions.get(accessKey);
		if (session != null) {
			if (!session[2].equals(r.ex.getRequestHeaders().getFirst("X-Amz-Security-Token")))
				throw new AwsError(403, r.service.equals("s3") ? "InvalidToken" : "InvalidClientTokenId",
						"The security token included in the request is invalid.");
			secret = session[0];
			accountId = session[1];
		} else {
			for (int i = 0; i < accounts().length(); i++) {
				JSONObject a = accounts().getJSONObject(i);
				if (accessKey.equals(a.optString("accessKey"))) {
					secret = a.getString("secretKey");
					accountId = a.getString("id");
				}
			}
		}
		if (secret == null)
			throw new AwsError(403, r.service.equals("s3") ? "InvalidAccessKeyId" : r.target != null || r.path.startsWith("/service/") ? "UnrecognizedClientException" : "InvalidClientTokenId",
					r.service.equals("s3") ? "The AWS Access Key Id you provided does not exist in our records."
							: "The security token included in the request is invalid.");
		// the canonical request, as the client built it
		String signedHeaders = parts.get("SignedHeaders");
		StringBuilder canonicalHeaders = new StringBuilder();
		for (String name : signedHeaders.split(";")) {
			List<String> values = r.ex.getRequestHeaders().get(name);
			String v = values == null ? "" : String.join(",", values);
			canonicalHeaders.append(name).append(':').append(v.trim().replaceAll("\\s+", " ")).append('\n');
		}
		TreeMap<String, String> query = new TreeMap<>();
		String rawQuery = r.ex.getRequestURI().getRawQuery();
		if (rawQuery != null)
			for (String kv : rawQuery.split("&")) {
				if (kv.isEmpty())
					continue;
				int eq = kv.indexOf('=');
				String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8);
				String v = eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1).replace("+", "%2B"), StandardCharsets.UTF_8);
				query.put(uriEncode(k, false), uriEncode(v, false));
			}
		StringBuilder canonicalQuery = new StringBuilder();
		for (Map.Entry<String, String> e : query.entrySet())
			canonicalQuery.append(canonicalQuery.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
		String path = r.path == null || r.path.isEmpty() ? "/" : r.path;
		String canonicalUri = r.service.equals("s3") ? path : uriEncode(path, true);
		String payloadHash = r.ex.getRequestHeaders().getFirst("X-Amz-Content-Sha256");
		if (payloadHash == null)
			payloadHash = hex(sha256(r.body));
		String canonical = r.method + "\n" + canonicalUri + "\n" + canonicalQuery + "\n" + canonicalHeaders + "\n" + signedHeaders + "\n" + payloadHash;
		String amzDate = r.ex.getRequestHeaders().getFirst("X-Amz-Date");
		String credentialScope = scope[1] + "/" + scope[2] + "/" + scope[3] + "/" + scope[4];
		String toSign = "AWS4-HMAC-SHA256\n" + amzDate + "\n" + credentialScope + "\n" + hex(sha256(canonical.getBytes(StandardCharsets.UTF_8)));
		byte[] key = hmac(("AWS4" + secret).getBytes(StandardCharsets.UTF_8), scope[1]);
		key = hmac(key, scope[2]);
		key = hmac(key, scope[3]);
		key = hmac(key, "aws4_request");
		if (!hex(hmac(key, toSign)).equals(parts.get("Signature")))
			throw new AwsError(403, r.target != null || r.path.startsWith("/service/") ? "InvalidSignatureException" : "SignatureDoesNotMatch",
					"The request signature we calculated does not match the signature you provided. Check your AWS Secret Access Key and signing method.");
		r.account = account(accountId);
	}

	// ---------------------------------------------------------------- answers

	private static void send(HttpExchange ex, int status, String contentType, byte[] body, Map<String, String> headers) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.getResponseHeaders().set("x-amzn-RequestId", UUID.randomUUID().toString());
		if (headers != null)
			for (Map.Entry<String, String> h : headers.entrySet())
				ex.getResponseHeaders().set(h.getKey(), h.getValue());
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
	}

	private void json(Req r, int status, JSONObject body) throws IOException {
		send(r.ex, status, "application/x-amz-json-1.1", body.toString().getBytes(StandardCharsets.UTF_8), null);
	}

	private void error(Req r, AwsError e) throws IOException {
		String msg = esc(e.getMessage());
		if (r.cbor || (r.path != null && r.path.startsWith("/service/"))) {
			r.cbor = true;
			cbor(r, e.status, new JSONObject().put("__type", e.code).put("message", e.getMessage()));
		} else if (r.target != null || "lambda".equals(r.service)) {
			JSONObject body = new JSONObject().put("__type", e.code).put("message", e.getMessage());
			send(r.ex, e.status, "application/x-amz-json-1.1", body.toString().getBytes(StandardCharsets.UTF_8), Map.of("x-amzn-ErrorType", e.code));
		} else if ("s3".equals(r.service)) {
			String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + e.code + "</Code><Message>" + msg + "</Message><RequestId>1</RequestId></Error>";
			send(r.ex, e.status, "application/xml", "HEAD".equals(r.method) ? new byte[0] : body.getBytes(StandardCharsets.UTF_8), null);
		} else if ("ec2".equals(r.service)) {
			String code = e.code.equals("InvalidClientTokenId") || e.code.equals("SignatureDoesNotMatch") ? "AuthFailure" : e.code;
			String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><Errors><Error><Code>" + code + "</Code><Message>" + msg + "</Message></Error></Errors><RequestID>1</RequestID></Response>";
			send(r.ex, e.status == 403 ? 401 : e.status, "text/xml", body.getBytes(StandardCharsets.UTF_8), null);
		} else {
			String body = "<ErrorResponse><Error><Type>Sender</Type><Code>" + e.code + "</Code><Message>" + msg + "</Message></Error><RequestId>1</RequestId></ErrorResponse>";
			send(r.ex, e.status, "text/xml", body.getBytes(StandardCharsets.UTF_8), null);
		}
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** JSON written as XML: objects as elements, arrays as a run of listTag elements. */
	static void toXml(Object v, String listTag, StringBuilder out) {
		if (v instanceof JSONObject) {
			JSONObject o = (JSONObject) v;
			for (String k : o.keySet()) {
				out.append('<').append(k).append('>');
				toXml(o.get(k), listTag, out);
				out.append("</").append(k).append('>');
			}
		} else if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v;
			for (int i = 0; i < a.length(); i++) {
				out.append('<').append(listTag).append('>');
				toXml(a.get(i), listTag, out);
				out.append("</").append(listTag).append('>');
			}
		} else
			out.append(esc(String.valueOf(v)));
	}

	static String iso(long millis) {
		return DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochMilli(millis / 1000 * 1000));
	}

	/** The time of an entry of the data: "ago" seconds before now, or "time" as an ISO instant. */
	static long timeOf(JSONObject o, long now) {
		if (o.has("time"))
			return Instant.parse(o.getString("time")).toEpochMilli();
		return now - (long) (o.optDouble("ago", 0) * 1000);
	}

	private JSONObject regionData(Req r) {
		return r.account.optJSONObject("regions", new JSONObject()).optJSONObject(r.region, new JSONObject());
	}

	private JSONArray list(Req r, String name) {
		return regionData(r).optJSONArray(name, new JSONArray());
	}

	/** The values of a query-protocol list parameter (Name.1, Name.2 ... or Name.member.1 ...). */
	static List<String> listParam(Map<String, String> params, String name) {
		List<String> values = new ArrayList<>();
		for (int i = 1;; i++) {
			String v = params.get(name + "." + i);
			if (v == null)
				v = params.get(name + ".member." + i);
			if (v == null)
				return values;
			values.add(v);
		}
	}

	// ---------------------------------------------------------------- query protocol (XML)

	private void query(Req r) throws Exception {
		String action = r.params.get("Action");
		if (action == null)
			throw new AwsError(400, "MissingAction", "Missing Action");
		long now = System.currentTimeMillis();
		StringBuilder result = new StringBuilder();
		String listTag = "member";
		if (r.service.equals("ec2")) {
			listTag = "item";
			ec2(r, action, result);
		} else if (r.service.equals("ses") || r.service.equals("email"))
			ses(r, action, now, result);
		else if (r.service.equals("sts"))
			sts(r, action, now, result);
		else if (r.service.equals("elasticloadbalancing"))
			elb(r, action, result);
		else
			throw new AwsError(400, "InvalidAction", "Unknown service " + r.service);
		String xml;
		if (r.service.equals("ec2"))
			xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + action + "Response xmlns=\"http://ec2.amazonaws.com/doc/2016-11-15/\"><requestId>"
					+ UUID.randomUUID() + "</requestId>" + result + "</" + action + "Response>";
		else
			xml = "<" + action + "Response><" + action + "Result>" + result + "</" + action + "Result><ResponseMetadata><RequestId>"
					+ UUID.randomUUID() + "</RequestId></ResponseMetadata></" + action + "Response>";
		send(r.ex, 200, "text/xml", xml.getBytes(StandardCharsets.UTF_8), null);
	}

	private void ec2(Req r, String action, StringBuilder out) throws Exception {
		if (action.equals("DescribeRegions")) {
			JSONArray regions = new JSONArray();
			for (String name : new TreeSet<>(r.account.optJSONObject("regions", new JSONObject()).keySet()))
				regions.put(new JSONObject().put("regionName", name).put("regionEndpoint", "ec2." + name + ".amazonaws.com"));
			out.append("<regionInfo>");
			toXml(regions, "item", out);
			out.append("</regionInfo>");
		} else if (action.equals("DescribeInstances")) {
			List<String> ids = listParam(r.params, "InstanceId");
			JSONArray reservations = new JSONArray();
			JSONArray instances = list(r, "instances");
			for (int i = 0; i < instances.length(); i++) {
				JSONObject in = instances.getJSONObject(i);
				if (!ids.isEmpty() && !ids.contains(in.getString("instanceId")))
					continue;
				reservations.put(new JSONObject().put("reservationId", "r-" + in.getString("instanceId").substring(2))
						.put("ownerId", r.account.getString("id")).put("instancesSet", new JSONArray().put(in)));
			}
			out.append("<reservationSet>");
			toXml(reservations, "item", out);
			out.append("</reservationSet>");
		} else if (action.equals("DescribeFlowLogs")) {
			out.append("<flowLogSet>");
			toXml(list(r, "flowLogs"), "item", out);
			out.append("</flowLogSet>");
		} else if (action.equals("DescribeVpnConnections")) {
			out.append("<vpnConnectionSet>");
			toXml(list(r, "vpnConnections"), "item", out);
			out.append("</vpnConnectionSet>");
		} else if (!action.startsWith("Describe"))
			throw new AwsError(400, "InvalidAction", "The action " + action + " is not valid for this web service.");
		// the other Describe actions: this account holds none of those resources
	}

	/** CloudWatch, which the SDK speaks to in Smithy RPC v2 CBOR: POST /service/.../operation/OP. */
	private JSONObject cloudWatch(Req r, String op, long now) throws Exception {
		JSONArray points = list(r, "metrics");
		if (op.equals("ListMetrics")) {
			String ns = r.json.optString("Namespace", null);
			String metricName = r.json.optString("MetricName", null);
			JSONArray filters = r.json.optJSONArray("Dimensions", new JSONArray());
			LinkedHashSet<String> seen = new LinkedHashSet<>();
			JSONArray metrics = new JSONArray();
			for (int i = 0; i < points.length(); i++) {
				JSONObject p = points.getJSONObject(i);
				JSONObject dims = p.optJSONObject("Dimensions", new JSONObject());
				if ((ns != null && !ns.equals(p.getString("Namespace"))) || (metricName != null && !metricName.equals(p.getString("MetricName"))))
					continue;
				boolean ok = true;
				for (int f = 0; f < filters.length(); f++) {
					JSONObject filter = filters.getJSONObject(f);
					String v = dims.optString(filter.getString("Name"), null);
					ok &= v != null && (!filter.has("Value") || filter.getString("Value").equals(v));
				}
				if (!ok || !seen.add(p.getString("Namespace") + "|" + p.getString("MetricName") + "|" + new TreeMap<>(dims.toMap())))
					continue;
				JSONArray d = new JSONArray();
				for (String k : dims.keySet())
					d.put(new JSONObject().put("Name", k).put("Value", dims.getString(k)));
				metrics.put(new JSONObject().put("Namespace", p.getString("Namespace")).put("MetricName", p.getString("MetricName")).put("Dimensions", d));
			}
			return new JSONObject().put("Metrics", metrics);
		}
		if (op.equals("GetMetricStatistics")) {
			String ns = r.json.getString("Namespace");
			String metricName = r.json.getString("MetricName");
			Map<String, Object> want = new HashMap<>();
			JSONArray wanted = r.json.optJSONArray("Dimensions", new JSONArray());
			for (int i = 0; i < wanted.length(); i++)
				want.put(wanted.getJSONObject(i).getString("Name"), wanted.getJSONObject(i).getString("Value"));
			long start = (long) (r.json.getDouble("StartTime") * 1000);
			long end = (long) (r.json.getDouble("EndTime") * 1000);
			long period = r.json.getLong("Period") * 1000;
			List<Object> stats = r.json.optJSONArray("Statistics", new JSONArray()).toList();
			// the datapoints of the metric with exactly these dimensions, in buckets of one period from StartTime
			TreeMap<Long, List<Double>> buckets = new TreeMap<>();
			for (int i = 0; i < points.length(); i++) {
				JSONObject p = points.getJSONObject(i);
				if (!p.getString("Namespace").equals(ns) || !p.getString("MetricName").equals(metricName))
					continue;
				if (!p.optJSONObject("Dimensions", new JSONObject()).toMap().equals(want))
					continue;
				long t = timeOf(p, now);
				if (t < start || t >= end)
					continue;
				buckets.computeIfAbsent(start + (t - start) / period * period, k -> new ArrayList<>()).add(p.getDouble("Value"));
			}
			JSONArray datapoints = new JSONArray();
			for (Map.Entry<Long, List<Double>> b : buckets.entrySet()) {
				List<Double> vs = b.getValue();
				double sum = 0, max = Double.NEGATIVE_INFINITY, min = Double.POSITIVE_INFINITY;
				for (double v : vs) {
					sum += v;
					max = Math.max(max, v);
					min = Math.min(min, v);
				}
				JSONObject dp = new JSONObject().put("Timestamp", b.getKey() / 1000.0).put("Unit", "None");
				for (Object s : stats)
					dp.put(s.toString(), s.equals("Sum") ? sum : s.equals("Average") ? sum / vs.size() : s.equals("Maximum") ? max
							: s.equals("Minimum") ? min : (double) vs.size());
				datapoints.put(dp);
			}
			return new JSONObject().put("Label", metricName).put("Datapoints", datapoints);
		}
		throw new AwsError(400, "InvalidAction", "Could not find operation " + op);
	}

	/** JSON written as CBOR; the Timestamp fields as epoch seconds with tag 1, as RPC v2 CBOR has it. */
	static void toCbor(Object v, String name, com.fasterxml.jackson.dataformat.cbor.CBORGenerator g) throws IOException {
		if (v instanceof JSONObject) {
			g.writeStartObject();
			for (String k : ((JSONObject) v).keySet()) {
				g.writeFieldName(k);
				toCbor(((JSONObject) v).get(k), k, g);
			}
			g.writeEndObject();
		} else if (v instanceof JSONArray) {
			g.writeStartArray();
			for (Object o : (JSONArray) v)
				toCbor(o, name, g);
			g.writeEndArray();
		} else if (v instanceof Number) {
			if (name.equals("Timestamp"))
				g.writeTag(1);
			if (v instanceof Integer || v instanceof Long)
				g.writeNumber(((Number) v).longValue());
			else
				g.writeNumber(((Number) v).doubleValue());
		} else if (v instanceof Boolean)
			g.writeBoolean((Boolean) v);
		else
			g.writeString(String.valueOf(v));
	}

	private void cbor(Req r, int status, JSONObject body) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (com.fasterxml.jackson.dataformat.cbor.CBORGenerator g = new com.fasterxml.jackson.dataformat.cbor.CBORFactory().createGenerator(bytes)) {
			toCbor(body, "", g);
		}
		send(r.ex, status, "application/cbor", bytes.toByteArray(), Map.of("smithy-protocol", "rpc-v2-cbor"));
	}

	private void ses(Req r, String action, long now, StringBuilder out) throws Exception {
		JSONObject ses = regionData(r).optJSONObject("ses", new JSONObject());
		JSONArray sends = ses.optJSONArray("sends", new JSONArray());
		if (action.equals("GetSendQuota")) {
			// what was sent in the last 24 hours
			double sent = 0;
			for (int i = 0; i < sends.length(); i++)
				if (timeOf(sends.getJSONObject(i), now) > now - 86400000L)
					sent += sends.getJSONObject(i).optDouble("DeliveryAttempts", 0);
			out.append("<Max24HourSend>").append(ses.optDouble("Max24HourSend", 200)).append("</Max24HourSend><MaxSendRate>")
					.append(ses.optDouble("MaxSendRate", 1)).append("</MaxSendRate><SentLast24Hours>").append(sent).append("</SentLast24Hours>");
		} else if (action.equals("GetSendStatistics")) {
			// the sends of the last two weeks, summed in 15-minute intervals
			long interval = 15 * 60 * 1000L;
			TreeMap<Long, long[]> buckets = new TreeMap<>();
			for (int i = 0; i < sends.length(); i++) {
				JSONObject s = sends.getJSONObject(i);
				long t = timeOf(s, now);
				if (t < now - 14 * 86400000L || t > now)
					continue;
				long[] b = buckets.computeIfAbsent(t / interval * interval, k -> new long[4]);
				b[0] += s.optLong("DeliveryAttempts");
				b[1] += s.optLong("Bounces");
				b[2] += s.optLong("Complaints");
				b[3] += s.optLong("Rejects");
			}
			out.append("<SendDataPoints>");
			for (Map.Entry<Long, long[]> b : buckets.entrySet())
				out.append("<member><Timestamp>").append(iso(b.getKey())).append("</Timestamp><DeliveryAttempts>").append(b.getValue()[0])
						.append("</DeliveryAttempts><Bounces>").append(b.getValue()[1]).append("</Bounces><Complaints>").append(b.getValue()[2])
						.append("</Complaints><Rejects>").append(b.getValue()[3]).append("</Rejects></member>");
			out.append("</SendDataPoints>");
		} else
			throw new AwsError(400, "InvalidAction", "Could not find operation " + action);
	}

	private void sts(Req r, String action, long now, StringBuilder out) throws Exception {
		if (!action.equals("AssumeRole"))
			throw new AwsError(400, "InvalidAction", "Could not find operation " + action);
		// arn:aws:iam::ACCOUNT:role/NAME, a role the data gives that account
		String arn = r.params.get("RoleArn");
		String[] f = arn == null ? new String[0] : arn.split(":");
		JSONObject target = f.length == 6 ? account(f[4]) : null;
		String roleName = f.length == 6 && f[5].startsWith("role/") ? f[5].substring(5) : null;
		if (target == null || roleName == null || !target.optJSONArray("roles", new JSONArray()).toList().contains(roleName))
			throw new AwsError(403, "AccessDenied", "User: arn:aws:iam::" + r.account.getString("id") + ":user/monitor is not authorized to perform: sts:AssumeRole on resource: " + arn);
		String key = "ASIA" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
		String secret = UUID.randomUUID().toString().replace("-", "");
		String token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
		sessions.put(key, new String[] { secret, target.getString("id"), token });
		out.append("<Credentials><AccessKeyId>").append(key).append("</AccessKeyId><SecretAccessKey>").append(secret)
				.append("</SecretAccessKey><SessionToken>").append(token).append("</SessionToken><Expiration>").append(iso(now + 3600000L))
				.append("</Expiration></Credentials><AssumedRoleUser><Arn>arn:aws:sts::").append(target.getString("id")).append(":assumed-role/")
				.append(esc(roleName)).append('/').append(esc(r.params.get("RoleSessionName"))).append("</Arn><AssumedRoleId>AROA")
				.append(key.substring(4)).append("</AssumedRoleId></AssumedRoleUser>");
	}

	private void elb(Req r, String action, StringBuilder out) throws Exception {
		boolean v2 = "2015-12-01".equals(r.params.get("Version"));
		if (action.equals("DescribeLoadBalancers")) {
			JSONArray lbs = new JSONArray();
			for (Object o : list(r, v2 ? "loadBalancers" : "classicLoadBalancers")) {
				JSONObject lb = new JSONObject(o.toString());
				lb.remove("InstanceStates");
				lb.remove("Attributes");
				lbs.put(lb);
			}
			out.append(v2 ? "<LoadBalancers>" : "<LoadBalancerDescriptions>");
			toXml(lbs, "member", out);
			out.append(v2 ? "</LoadBalancers>" : "</LoadBalancerDescriptions>");
		} else if (action.equals("DescribeInstanceHealth")) {
			// the states of the instances registered with the named classic load balancer
			JSONArray lbs = list(r, "classicLoadBalancers");
			out.append("<InstanceStates>");
			for (int i = 0; i < lbs.length(); i++)
				if (lbs.getJSONObject(i).getString("LoadBalancerName").equals(r.params.get("LoadBalancerName")))
					toXml(lbs.getJSONObject(i).optJSONArray("InstanceStates", new JSONArray()), "member", out);
			out.append("</InstanceStates>");
		} else if (action.equals("DescribeLoadBalancerAttributes")) {
			JSONArray lbs = list(r, "classicLoadBalancers");
			out.append("<LoadBalancerAttributes>");
			for (int i = 0; i < lbs.length(); i++)
				if (lbs.getJSONObject(i).getString("LoadBalancerName").equals(r.params.get("LoadBalancerName")))
					toXml(lbs.getJSONObject(i).optJSONObject("Attributes", new JSONObject()), "member", out);
			out.append("</LoadBalancerAttributes>");
		} else if (action.equals("DescribeTargetGroups")) {
			JSONArray groups = list(r, "targetGroups");
			JSONArray match = new JSONArray();
			String lb = r.params.get("LoadBalancerArn");
			for (int i = 0; i < groups.length(); i++) {
				JSONObject g = new JSONObject(groups.getJSONObject(i).toString());
				JSONArray arns = g.optJSONArray("LoadBalancerArns", new JSONArray());
				if (lb == null || arns.toList().contains(lb)) {
					g.remove("Targets");
					match.put(g);
				}
			}
			out.append("<TargetGroups>");
			toXml(match, "member", out);
			out.append("</TargetGroups>");
		} else if (action.equals("DescribeTargetHealth")) {
			JSONArray groups = list(r, "targetGroups");
			out.append("<TargetHealthDescriptions>");
			for (int i = 0; i < groups.length(); i++)
				if (groups.getJSONObject(i).getString("TargetGroupArn").equals(r.params.get("TargetGroupArn")))
					toXml(groups.getJSONObject(i).optJSONArray("Targets", new JSONArray()), "member", out);
			out.append("</TargetHealthDescriptions>");
		} else if (!action.startsWith("Describe"))
			throw new AwsError(400, "InvalidAction", "Could not find operation " + action);
	}

	// ---------------------------------------------------------------- JSON protocol

	private JSONObject dispatchJson(Req r) throws Exception {
		r.json = r.body.length == 0 ? new JSONObject() : new JSONObject(new String(r.body, StandardCharsets.UTF_8));
		String op = r.target.substring(r.target.lastIndexOf('.') + 1);
		long now = System.currentTimeMillis();
		switch (r.service) {
		case "workspaces":
			return workspaces(r, op, now);
		case "logs":
			return logs(r, op, now);
		case "ce":
			return costExplorer(r, op, now);
		case "organizations":
			if (!op.equals("DescribeAccount"))
				break;
			JSONObject acc = account(r.json.optString("AccountId"));
			if (acc == null)
				throw new AwsError(400, "AccountNotFoundException", "You specified an account that doesn't exist.");
			return new JSONObject().put("Account", new JSONObject().put("Id", acc.getString("id")).put("Name", acc.optString("name"))
					.put("Arn", "arn:aws:organizations::" + r.account.getString("id") + ":account/" + acc.getString("id")).put("Status", "ACTIVE"));
		case "support":
			return support(r, op);
		case "cloudtrail":
			return cloudTrail(r, op);
		case "appstream":
			return appStream(r, op);
		}
		throw new AwsError(400, "UnknownOperationException", "Unknown operation " + r.target);
	}

	private JSONObject workspaces(Req r, String op, long now) throws Exception {
		JSONArray all = list(r, "workspaces");
		List<Object> ids = r.json.optJSONArray("WorkspaceIds", new JSONArray()).toList();
		String directory = r.json.optString("DirectoryId", null);
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject w = all.getJSONObject(i);
			if ((!ids.isEmpty() && !ids.contains(w.getString("WorkspaceId"))) || (directory != null && !directory.equals(w.optString("DirectoryId"))))
				continue;
			if (op.equals("DescribeWorkspaces")) {
				JSONObject copy = new JSONObject(w.toString());
				copy.remove("ConnectionState");
				copy.remove("LastKnownUserConnectionAgo");
				out.put(copy);
			} else if (op.equals("DescribeWorkspacesConnectionStatus")) {
				JSONObject s = new JSONObject().put("WorkspaceId", w.getString("WorkspaceId")).put("ConnectionState", w.optString("ConnectionState", "UNKNOWN"))
						.put("ConnectionStateCheckTimestamp", now / 1000.0);
				if (w.has("LastKnownUserConnectionAgo"))
					s.put("LastKnownUserConnectionTimestamp", (now - w.getLong("LastKnownUserConnectionAgo") * 1000) / 1000.0);
				out.put(s);
			} else
				throw new AwsError(400, "UnknownOperationException", "Unknown operation " + op);
		}
		// a page of them after the NextToken given
		int from = Integer.parseInt(r.json.optString("NextToken", "0")), to = Math.min(out.length(), from + pageSize(25));
		JSONObject page = new JSONObject().put(op.equals("DescribeWorkspaces") ? "Workspaces" : "WorkspacesConnectionStatus", new JSONArray(out.toList().subList(from, to)));
		return to < out.length() ? page.put("NextToken", String.valueOf(to)) : page;
	}

	private JSONObject logs(Req r, String op, long now) throws Exception {
		JSONObject groups = regionData(r).optJSONObject("logGroups", new JSONObject());
		if (op.equals("DescribeLogGroups")) {
			String prefix = r.json.optString("logGroupNamePrefix", "");
			JSONArray out = new JSONArray();
			for (String g : new TreeSet<>(groups.keySet()))
				if (g.startsWith(prefix))
					out.put(new JSONObject().put("logGroupName", g).put("arn", "arn:aws:logs:" + r.region + ":" + r.account.getString("id") + ":log-group:" + g + ":*"));
			return new JSONObject().put("logGroups", out);
		}
		String group = r.json.optString("logGroupName");
		if (!groups.has(group))
			throw new AwsError(400, "ResourceNotFoundException", "The specified log group does not exist.");
		JSONObject streams = groups.getJSONObject(group);
		if (op.equals("DescribeLogStreams")) {
			JSONArray out = new JSONArray();
			for (String s : new TreeSet<>(streams.keySet())) {
				JSONArray events = streams.getJSONArray(s);
				long first = Long.MAX_VALUE, last = 0;
				for (int i = 0; i < events.length(); i++) {
					long t = timeOf(events.getJSONObject(i), now);
					first = Math.min(first, t);
					last = Math.max(last, t);
				}
				JSONObject o = new JSONObject().put("logStreamName", s).put("creationTime", events.length() == 0 ? now : first);
				if (events.length() > 0)
					o.put("firstEventTimestamp", first).put("lastEventTimestamp", last).put("lastIngestionTime", last);
				out.put(o);
			}
			return new JSONObject().put("logStreams", out);
		}
		if (op.equals("GetLogEvents")) {
			JSONArray events = streams.optJSONArray(r.json.optString("logStreamName"));
			if (events == null)
				throw new AwsError(400, "ResourceNotFoundException", "The specified log stream does not exist.");
			long start = r.json.optLong("startTime", 0);
			long end = r.json.optLong("endTime", Long.MAX_VALUE);
			TreeMap<Long, List<String>> inWindow = new TreeMap<>();
			for (int i = 0; i < events.length(); i++) {
				long t = timeOf(events.getJSONObject(i), now);
				if (t >= start && t < end)
					inWindow.computeIfAbsent(t, k -> new ArrayList<>()).add(events.getJSONObject(i).getString("message"));
			}
			List<JSONObject> all = new ArrayList<>();
			for (Map.Entry<Long, List<String>> e : inWindow.entrySet())
				for (String m : e.getValue())
					all.add(new JSONObject().put("timestamp", e.getKey()).put("message", m).put("ingestionTime", e.getKey()));
			// a page of the events in the window: after a forward token, else the first
			// (startFromHead) or the last; at the end the token given comes back
			String token = r.json.optString("nextToken", "");
			int limit = r.json.optInt("limit", pageSize(10000)), from, to;
			if (token.startsWith("f/")) {
				from = Math.min(all.size(), Integer.parseInt(token.substring(2)));
				to = Math.min(all.size(), from + limit);
			} else if (r.json.optBoolean("startFromHead", false)) {
				from = 0;
				to = Math.min(all.size(), limit);
			} else {
				to = all.size();
				from = Math.max(0, to - limit);
			}
			return new JSONObject().put("events", new JSONArray(all.subList(from, to))).put("nextForwardToken", "f/" + to).put("nextBackwardToken", "b/" + from);
		}
		throw new AwsError(400, "UnknownOperationException", "Unknown operation " + op);
	}

	/** The cost items of the caller's account, each with its date set from "daysAgo". */
	private List<JSONObject> costItems(Req r) {
		List<JSONObject> items = new ArrayList<>();
		JSONArray costs = r.account.optJSONArray("costs", new JSONArray());
		LocalDate today = LocalDate.now(ZoneOffset.UTC);
		for (int i = 0; i < costs.length(); i++) {
			JSONObject c = new JSONObject(costs.getJSONObject(i).toString());
			c.put("date", today.minusDays(c.optInt("daysAgo", 0)).toString());
			if (!c.has("LINKED_ACCOUNT"))
				c.put("LINKED_ACCOUNT", r.account.getString("id"));
			items.add(c);
		}
		return items;
	}

	/** The value of a dimension ("TAG:key" for a tag) in an item, as Cost Explorer names it. */
	static String dimensionOf(JSONObject item, String dimension) {
		if (dimension.startsWith("TAG:")) {
			String key = dimension.substring(4);
			return key + "$" + item.optJSONObject("tags", new JSONObject()).optString(key, "");
		}
		String v = item.optString(dimension, null);
		if (v == null || v.isEmpty())
			return dimension.equals("REGION") ? "NoRegion" : dimension.equals("INSTANCE_TYPE") ? "NoInstanceType"
					: dimension.equals("RESOURCE_ID") ? "NoResourceId" : "No" + dimension;
		return v;
	}

	/** Whether an item passes a Cost Explorer filter expression (Dimensions, Tags, And, Or, Not). */
	static boolean matches(JSONObject item, JSONObject expr) {
		if (expr == null)
			return true;
		if (expr.has("Dimensions")) {
			JSONObject d = expr.getJSONObject("Dimensions");
			if (!d.getJSONArray("Values").toList().contains(dimensionOf(item, d.getString("Key"))))
				return false;
		}
		if (expr.has("Tags")) {
			JSONObject t = expr.getJSONObject("Tags");
			String v = item.optJSONObject("tags", new JSONObject()).optString(t.getString("Key"), null);
			if (v == null || !t.optJSONArray("Values", new JSONArray()).toList().contains(v))
				return false;
		}
		if (expr.has("And"))
			for (int i = 0; i < expr.getJSONArray("And").length(); i++)
				if (!matches(item, expr.getJSONArray("And").getJSONObject(i)))
					return false;
		if (expr.has("Or")) {
			boolean any = false;
			for (int i = 0; i < expr.getJSONArray("Or").length(); i++)
				any |= matches(item, expr.getJSONArray("Or").getJSONObject(i));
			if (!any)
				return false;
		}
		return !expr.has("Not") || !matches(item, expr.getJSONObject("Not"));
	}

	private JSONObject costExplorer(Req r, String op, long now) throws Exception {
		JSONObject period = r.json.optJSONObject("TimePeriod", new JSONObject());
		String start = period.optString("Start", "0000-01-01");
		String end = period.optString("End", "9999-12-31");
		List<JSONObject> items = new ArrayList<>();
		for (JSONObject c : costItems(r))
			if (c.getString("date").compareTo(start) >= 0 && c.getString("date").compareTo(end) < 0)
				items.add(c);
		if (op.equals("GetDimensionValues")) {
			TreeSet<String> values = new TreeSet<>();
			for (JSONObject c : items)
				if (c.has(r.json.getString("Dimension")))
					values.add(c.getString(r.json.getString("Dimension")));
			JSONArray out = new JSONArray();
			for (String v : values)
				out.put(new JSONObject().put("Value", v).put("Attributes", new JSONObject()));
			return new JSONObject().put("DimensionValues", out).put("ReturnSize", values.size()).put("TotalSize", values.size());
		}
		if (op.equals("GetTags")) {
			TreeSet<String> tags = new TreeSet<>();
			for (JSONObject c : items)
				tags.addAll(c.optJSONObject("tags", new JSONObject()).keySet());
			return new JSONObject().put("Tags", new JSONArray(tags)).put("ReturnSize", tags.size()).put("TotalSize", tags.size());
		}
		if (!op.equals("GetCostAndUsage") && !op.equals("GetCostAndUsageWithResources"))
			throw new AwsError(400, "UnknownOperationException", "Unknown operation " + op);
		// the items of each month of the period, grouped by the GroupBy keys, their costs summed
		JSONArray groupBy = r.json.optJSONArray("GroupBy", new JSONArray());
		JSONObject filter = r.json.optJSONObject("Filter");
		List<String> metrics = new ArrayList<>();
		for (Object m : r.json.optJSONArray("Metrics", new JSONArray()))
			metrics.add(m.toString().equals("BLENDED_COST") ? "BlendedCost" : m.toString().equals("UNBLENDED_COST") ? "UnblendedCost" : m.toString());
		JSONArray results = new JSONArray();
		LocalDate from = LocalDate.parse(start);
		LocalDate to = LocalDate.parse(end);
		while (from.isBefore(to)) {
			LocalDate next = from.withDayOfMonth(1).plusMonths(1);
			if (next.isAfter(to))
				next = to;
			TreeMap<String, Double> groups = new TreeMap<>();
			double total = 0;
			for (JSONObject c : items) {
				if (c.getString("date").compareTo(from.toString()) < 0 || c.getString("date").compareTo(next.toString()) >= 0 || !matches(c, filter))
					continue;
				List<String> keys = new ArrayList<>();
				for (int g = 0; g < groupBy.length(); g++) {
					JSONObject def = groupBy.getJSONObject(g);
					keys.add(dimensionOf(c, def.getString("Type").equals("TAG") ? "TAG:" + def.getString("Key") : def.getString("Key")));
				}
				groups.merge(String.join("\u0000", keys), c.getDouble("cost"), Double::sum);
				total += c.getDouble("cost");
			}
			JSONArray gs = new JSONArray();
			for (Map.Entry<String, Double> g : groups.entrySet()) {
				JSONObject m = new JSONObject();
				for (String metric : metrics)
					m.put(metric, new JSONObject().put("Amount", String.valueOf(g.getValue())).put("Unit", "USD"));
				gs.put(new JSONObject().put("Keys", new JSONArray(g.getKey().split("\u0000", -1))).put("Metrics", m));
			}
			JSONObject t = new JSONObject();
			if (groupBy.length() == 0)
				for (String metric : metrics)
					t.put(metric, new JSONObject().put("Amount", String.valueOf(total)).put("Unit", "USD"));
			results.put(new JSONObject().put("TimePeriod", new JSONObject().put("Start", from.toString()).put("End", next.toString()))
					.put("Total", t).put("Groups", gs).put("Estimated", true));
			from = next;
		}
		return new JSONObject().put("ResultsByTime", results).put("GroupDefinitions", groupBy);
	}

	private JSONObject support(Req r, String op) throws Exception {
		if (!r.region.equals("us-east-1"))
			throw new AwsError(400, "SubscriptionRequiredException", "AWS Support is reached in us-east-1 only.");
		JSONArray checks = r.account.optJSONArray("trustedAdvisor", new JSONArray());
		if (op.equals("DescribeTrustedAdvisorChecks")) {
			JSONArray out = new JSONArray();
			for (int i = 0; i < checks.length(); i++) {
				JSONObject c = checks.getJSONObject(i);
				out.put(new JSONObject().put("id", c.getString("id")).put("name", c.getString("name")).put("category", c.getString("category"))
						.put("description", c.optString("description", "")).put("metadata", new JSONArray()));
			}
			return new JSONObject().put("checks", out);
		}
		if (op.equals("DescribeTrustedAdvisorCheckSummaries")) {
			List<Object> ids = r.json.optJSONArray("checkIds", new JSONArray()).toList();
			JSONArray out = new JSONArray();
			for (int i = 0; i < checks.length(); i++) {
				JSONObject c = checks.getJSONObject(i);
				if (!ids.contains(c.getString("id")))
					continue;
				int flagged = c.optInt("resourcesFlagged", 0);
				JSONObject s = new JSONObject().put("checkId", c.getString("id")).put("timestamp", iso(System.currentTimeMillis()))
						.put("status", c.optString("status", flagged > 0 ? "warning" : "ok")).put("hasFlaggedResources", flagged > 0)
						.put("resourcesSummary", new JSONObject().put("resourcesProcessed", c.optInt("resourcesProcessed", flagged))
								.put("resourcesFlagged", flagged).put("resourcesIgnored", 0).put("resourcesSuppressed", 0));
				JSONObject cost = new JSONObject();
				if (c.has("estimatedMonthlySavings"))
					cost.put("costOptimizing", new JSONObject().put("estimatedMonthlySavings", c.getDouble("estimatedMonthlySavings"))
							.put("estimatedPercentMonthlySavings", c.optDouble("estimatedPercentMonthlySavings", 0)));
				s.put("categorySpecificSummary", cost);
				out.put(s);
			}
			return new JSONObject().put("summaries", out);
		}
		throw new AwsError(400, "UnknownOperationException", "Unknown operation " + op);
	}

	private JSONObject cloudTrail(Req r, String op) throws Exception {
		JSONArray trails = list(r, "trails");
		JSONArray out = new JSONArray();
		for (int i = 0; i < trails.length(); i++) {
			JSONObject t = new JSONObject(trails.getJSONObject(i).toString());
			t.put("HomeRegion", r.region).put("TrailARN", "arn:aws:cloudtrail:" + r.region + ":" + r.account.getString("id") + ":trail/" + t.getString("Name"));
			if (op.equals("GetTrailStatus") && (t.getString("Name").equals(r.json.optString("Name")) || t.getString("TrailARN").equals(r.json.optString("Name"))))
				return new JSONObject().put("IsLogging", t.optBoolean("IsLogging", true));
			t.remove("IsLogging");
			out.put(t);
		}
		if (op.equals("DescribeTrails"))
			return new JSONObject().put("trailList", out);
		if (op.equals("GetTrailStatus"))
			throw new AwsError(400, "TrailNotFoundException", "Unknown trail: " + r.json.optString("Name"));
		throw new AwsError(400, "UnknownOperationException", "Unknown operation " + op);
	}

	private JSONObject appStream(Req r, String op) throws Exception {
		JSONArray fleets = list(r, "fleets");
		if (op.equals("DescribeFleets")) {
			JSONArray out = new JSONArray();
			for (int i = 0; i < fleets.length(); i++) {
				JSONObject f = new JSONObject(fleets.getJSONObject(i).toString());
				f.remove("Stacks");
				f.remove("Sessions");
				// the capacity in use is the fleet's active sessions
				JSONArray sessions = fleets.getJSONObject(i).optJSONArray("Sessions", new JSONArray());
				int inUse = 0;
				for (int s = 0; s < sessions.length(); s++)
					if (sessions.getJSONObject(s).optString("State").equals("ACTIVE"))
						inUse++;
				JSONObject cap = f.optJSONObject("ComputeCapacityStatus", new JSONObject());
				int running = cap.optInt("Running", cap.optInt("Desired", inUse));
				f.put("ComputeCapacityStatus", cap.put("Running", running).put("InUse", inUse).put("Available", Math.max(0, running - inUse))
						.put("Desired", cap.optInt("Desired", running)));
				out.put(f);
			}
			return new JSONObject().put("Fleets", out);
		}
		for (int i = 0; i < fleets.length(); i++) {
			JSONObject f = fleets.getJSONObject(i);
			if (!f.getString("Name").equals(r.json.optString("FleetName")))
				continue;
			if (op.equals("ListAssociatedStacks"))
				return new JSONObject().put("Names", f.optJSONArray("Stacks", new JSONArray()));
			if (op.equals("DescribeSessions")) {
				JSONArray out = new JSONArray();
				JSONArray sessions = f.optJSONArray("Sessions", new JSONArray());
				for (int s = 0; s < sessions.length(); s++) {
					JSONObject se = new JSONObject(sessions.getJSONObject(s).toString());
					// a session started "ago" seconds before and may last the fleet's maximum user duration
					long started = timeOf(sessions.getJSONObject(s), System.currentTimeMillis());
					se.remove("ago");
					se.put("FleetName", f.getString("Name")).put("StackName", r.json.optString("StackName")).put("StartTime", started / 1000.0)
							.put("MaxExpirationTime", started / 1000.0 + f.optInt("MaxUserDurationInSeconds", 57600));
					out.put(se);
				}
				return new JSONObject().put("Sessions", out);
			}
		}
		if (op.equals("ListAssociatedStacks") || op.equals("DescribeSessions"))
			throw new AwsError(400, "ResourceNotFoundException", "Fleet not found: " + r.json.optString("FleetName"));
		throw new AwsError(400, "UnknownOperationException", "Unknown operation " + op);
	}

	// ---------------------------------------------------------------- Lambda (REST JSON)

	private JSONObject lambda(Req r) throws Exception {
		if (!r.method.equals("GET") || !r.path.matches("/20\\d\\d-\\d\\d-\\d\\d/functions/?"))
			throw new AwsError(404, "ResourceNotFoundException", "Unknown path " + r.path);
		JSONArray functions = list(r, "functions");
		JSONArray out = new JSONArray();
		// a page of them after the Marker given
		int from = Integer.parseInt(r.params.getOrDefault("Marker", "0")), to = Math.min(functions.length(), from + pageSize(50));
		for (int i = from; i < to; i++) {
			JSONObject f = new JSONObject(functions.getJSONObject(i).toString());
			f.put("FunctionArn", "arn:aws:lambda:" + r.region + ":" + r.account.getString("id") + ":function:" + f.getString("FunctionName"));
			out.put(f);
		}
		JSONObject page = new JSONObject().put("Functions", out);
		return to < functions.length() ? page.put("NextMarker", String.valueOf(to)) : page;
	}

	// ---------------------------------------------------------------- S3 (REST XML)

	private void s3(Req r) throws Exception {
		String host = r.host == null ? "" : r.host.replaceFirst(":\\d+$", "");
		String bucketName = null;
		String key = r.path.length() > 1 ? r.path.substring(1) : "";
		int s3 = host.indexOf(".s3.");
		if (s3 > 0)
			bucketName = host.substring(0, s3);
		else if (!key.isEmpty()) {
			int slash = key.indexOf('/');
			bucketName = slash < 0 ? key : key.substring(0, slash);
			key = slash < 0 ? "" : key.substring(slash + 1);
		}
		key = URLDecoder.decode(key.replace("+", "%2B"), StandardCharsets.UTF_8);
		long now = System.currentTimeMillis();
		JSONArray buckets = r.account.optJSONArray("buckets", new JSONArray());
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		JSONObject bucket = null;
		for (int i = 0; i < buckets.length(); i++)
			if (buckets.getJSONObject(i).getString("Name").equals(bucketName))
				bucket = buckets.getJSONObject(i);
		if (bucket == null)
			throw new AwsError(404, "NoSuchBucket", "The specified bucket does not exist");
		// a bucket marked "expired" refuses every request as expired, as for a client whose clock stays off
		if (bucket.optBoolean("expired", false))
			throw new AwsError(403, "AccessDenied", "Request has expired");
		JSONArray objects = bucket.optJSONArray("objects", new JSONArray());
		if (key.isEmpty()) {
			// the objects under the prefix, in key order, a page of max-keys after the marker
			String prefix = r.params.getOrDefault("prefix", "");
			String marker = r.params.getOrDefault("marker", "");
			int maxKeys = Integer.parseInt(r.params.getOrDefault("max-keys", "1000"));
			boolean urlEncode = "url".equals(r.params.get("encoding-type"));
			TreeMap<String, JSONObject> sorted = new TreeMap<>();
			for (int i = 0; i < objects.length(); i++)
				sorted.put(keyOf(objects.getJSONObject(i)), objects.getJSONObject(i));
			x.append("<ListBucketResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Name>").append(esc(bucketName)).append("</Name><Prefix>")
					.append(esc(urlEncode ? uriEncode(prefix, false) : prefix)).append("</Prefix><Marker>").append(esc(urlEncode ? uriEncode(marker, false) : marker))
					.append("</Marker><MaxKeys>").append(maxKeys).append("</MaxKeys>");
			if (urlEncode)
				x.append("<EncodingType>url</EncodingType>");
			int n = 0;
			boolean truncated = false;
			StringBuilder contents = new StringBuilder();
			for (Map.Entry<String, JSONObject> e : sorted.entrySet()) {
				if (!e.getKey().startsWith(prefix) || e.getKey().compareTo(marker) <= 0)
					continue;
				if (n == maxKeys) {
					truncated = true;
					break;
				}
				byte[] content = content(e.getValue());
				contents.append("<Contents><Key>").append(esc(urlEncode ? uriEncode(e.getKey(), false) : e.getKey())).append("</Key><LastModified>")
						.append(iso(timeOf(e.getValue(), now))).append("</LastModified><ETag>&quot;").append(hex(MessageDigest.getInstance("MD5").digest(content)))
						.append("&quot;</ETag><Size>").append(content.length).append("</Size><StorageClass>STANDARD</StorageClass></Contents>");
				n++;
			}
			x.append("<IsTruncated>").append(truncated).append("</IsTruncated>").append(contents).append("</ListBucketResult>");
		} else {
			JSONObject object = null;
			for (int i = 0; i < objects.length(); i++)
				if (keyOf(objects.getJSONObject(i)).equals(key))
					object = objects.getJSONObject(i);
			if (object == null)
				throw new AwsError(404, "NoSuchKey", "The specified key does not exist.");
			byte[] content = content(object);
			Map<String, String> headers = new HashMap<>();
			headers.put("ETag", "\"" + hex(MessageDigest.getInstance("MD5").digest(content)) + "\"");
			headers.put("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(timeOf(object, now)).atZone(ZoneOffset.UTC)));
			send(r.ex, 200, "application/octet-stream", r.method.equals("HEAD") ? new byte[0] : content, headers);
			return;
		}
		send(r.ex, 200, "application/xml", x.toString().getBytes(StandardCharsets.UTF_8), null);
	}

	/** An object's key, "{today}" in it standing for today's date (UTC, as CloudTrail dates its folders) as yyyy/MM/dd. */
	static String keyOf(JSONObject object) {
		return object.getString("Key").replace("{today}", LocalDate.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy/MM/dd")));
	}

	/** An object's bytes: its "json" written out, gzip-compressed when "gzip" is true. */
	static byte[] content(JSONObject object) throws IOException {
		byte[] raw = object.get("json").toString().getBytes(StandardCharsets.UTF_8);
		if (!object.optBoolean("gzip", false))
			return raw;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
			gz.write(raw);
		}
		return bytes.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: AwsStandIn DATAFILE [ADDRESS [PORT [WORKDIR]]]");
			System.exit(2);
		}
		String address = args.length > 1 ? args[1] : "127.0.0.1";
		int port = args.length > 2 ? Integer.parseInt(args[2]) : 443;
		File workDir = new File(args.length > 3 ? args[3] : "target/aws-standin");
		AwsStandIn s = new AwsStandIn(new File(args[0]), address, port, workDir);
		System.out.println("AWS stand-in listening on https://" + address + ":" + port);
		System.out.println("client settings: -Djdk.net.hosts.file=" + s.hostsFile.getAbsolutePath() + " -Djavax.net.ssl.trustStore="
				+ s.trustStore.getAbsolutePath() + " -Djavax.net.ssl.trustStorePassword=" + PASSWORD + " -Djavax.net.ssl.trustStoreType=PKCS12");
	}
}
