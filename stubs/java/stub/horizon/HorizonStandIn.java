package stub.horizon;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a Horizon connection server's REST API (/view-vlsi/rest/v1/...) and a Unified
 * Access Gateway's admin API (/rest/v1/...), which command machines that cannot be had here. Both
 * are served over HTTPS with a self-signed certificate made by keytool at start, from a JSON data
 * file:
 * {"users":[{"name","domain","password"}],
 *  "collections":{"<Name>":[{"id":..,...}], ...},
 *  "gateway":{"user","password","settings":{...},"stats":{...}}}.
 * Connection server: POST login checks name, domain and password against "users" and opens a
 * session (JSESSIONID cookie and CSRFToken header, both required from then on); logout ends it.
 * GET {Name}/List gives collection Name; {Name}/Get (GET ?id= or POST {"id"}) gives its member
 * with that id; queryservice/create (or query) takes {"queryEntityType","filter","maxPageSize",
 * "startingOffset","limit"}, filters collection queryEntityType ("Contains": refers to value
 * anywhere; "Between": memberName's number in (fromValue, toValue]), and pages the results, at
 * most "queryPageSize" of the data file a page
 * (queryservice/getnext {"id"} gives the next page, "remainingCount" what is left;
 * queryservice/delete?id= drops the query). Collection names ignore case.
 * Gateway (basic authentication against gateway.user/password): config/settings gives
 * gateway.settings; monitor/stats gives gateway.stats as XML (members become elements, "@x"
 * members attributes, arrays repeated elements).
 * Usage: HorizonStandIn dataFile port [gatewayAddress gatewayPort].
 */
public class HorizonStandIn {
	private final JsonObject data;
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	private final Map<String, Query> queries = new ConcurrentHashMap<>();
	private final List<HttpsServer> servers = new ArrayList<>();

	private static class Query {
		final JsonArray results;
		int next;
		final int pageSize;

		Query(JsonArray results, int next, int pageSize) {
			this.results = results;
			this.next = next;
			this.pageSize = pageSize;
		}
	}

	public HorizonStandIn(Path dataFile) throws Exception {
		data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
	}

	/** Serves the connection server API on 127.0.0.1:port (0: a free one); returns the port. */
	public int start(int port) throws Exception {
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(stub.SelfSignedCertificate.context()));
		server.createContext("/view-vlsi/rest/v1", this::handleConnectionServer);
		server.start();
		servers.add(server);
		return server.getAddress().getPort();
	}

	/** Serves the gateway admin API on address:port; returns the port. */
	public int startGateway(String address, int port) throws Exception {
		HttpsServer server = HttpsServer.create(new InetSocketAddress(address, port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(stub.SelfSignedCertificate.context()));
		server.createContext("/rest/v1", this::handleGateway);
		server.start();
		servers.add(server);
		return server.getAddress().getPort();
	}

	/** How many queries were created and not yet deleted. */
	public int openQueries() {
		return queries.size();
	}

	public void stop() {
		for (HttpsServer s : servers)
			s.stop(0);
	}

	private void handleConnectionServer(HttpExchange ex) throws java.io.IOException {
		String path = ex.getRequestURI().getPath().substring("/view-vlsi/rest/v1".length()).replaceAll("/+", "/");
		String lower = path.toLowerCase();
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (lower.equals("/login")) {
				JsonObject login = JsonParser.parseString(body).getAsJsonObject();
				if (!validUser(login)) {
					send(ex, 401, "application/json", "{\"errorMessage\":\"Invalid user name, domain or password\"}");
					return;
				}
				String session = UUID.randomUUID().toString();
				String token = UUID.randomUUID().toString();
				sessions.put(session, token);
				ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/; Secure");
				ex.getResponseHeaders().add("CSRFToken", token);
				send(ex, 200, "application/json", "{}");
				return;
			}
			String session = cookieSession(ex.getRequestHeaders().getFirst("Cookie"));
			if (session == null || !sessions.get(session).equals(ex.getRequestHeaders().getFirst("CSRFToken"))) {
				send(ex, 401, "application/json", "{\"errorMessage\":\"Not logged in\"}");
				return;
			}
			if (lower.equals("/logout")) {
				sessions.remove(session);
				send(ex, 200, "application/json", "{}");
				return;
			}
			if (lower.startsWith("/queryservice/")) {
				query(ex, lower.substring("/queryservice/".length()), body);
				return;
			}
			String[] parts = path.split("/");
			if (parts.length == 3 && parts[2].equalsIgnoreCase("list")) {
				send(ex, 200, "application/json", collection(parts[1]).toString());
				return;
			}
			if (parts.length == 3 && parts[2].equalsIgnoreCase("get")) {
				String id = param(ex, "id");
				if (id == null && body.trim().startsWith("{"))
					id = JsonParser.parseString(body).getAsJsonObject().get("id").getAsString();
				for (JsonElement e : collection(parts[1]))
					if (e.getAsJsonObject().has("id") && e.getAsJsonObject().get("id").getAsString().equals(id)) {
						send(ex, 200, "application/json", e.toString());
						return;
					}
			}
			send(ex, 404, "application/json", "{\"errorMessage\":\"Not found: " + path + "\"}");
		} catch (Exception e) {
			send(ex, 500, "application/json", "{\"errorMessage\":\"" + e.toString().replace("\"", "'") + "\"}");
		}
	}

	private void query(HttpExchange ex, String op, String body) throws java.io.IOException {
		if (op.equals("delete")) {
			String id = param(ex, "id");
			if (id == null && body.trim().startsWith("{"))
				id = JsonParser.parseString(body).getAsJsonObject().get("id").getAsString();
			send(ex, queries.remove(id) != null ? 200 : 404, "application/json", "{}");
			return;
		}
		JsonObject req = JsonParser.parseString(body).getAsJsonObject();
		Query q;
		String id;
		if (op.equals("getnext")) {
			id = req.get("id").getAsString();
			q = queries.get(id);
			if (q == null) {
				send(ex, 404, "application/json", "{\"errorMessage\":\"No such query\"}");
				return;
			}
		} else if (op.equals("create") || op.equals("query")) {
			JsonArray results = new JsonArray();
			JsonObject filter = req.has("filter") ? req.getAsJsonObject("filter") : null;
			int limit = req.has("limit") ? req.get("limit").getAsInt() : Integer.MAX_VALUE;
			for (JsonElement e : collection(req.get("queryEntityType").getAsString()))
				if (results.size() < limit && matches(e.getAsJsonObject(), filter))
					results.add(e);
			int offset = req.has("startingOffset") ? req.get("startingOffset").getAsInt() : 0;
			int pageSize = req.has("maxPageSize") ? req.get("maxPageSize").getAsInt() : 1000;
			if (data.has("queryPageSize"))
				pageSize = Math.min(pageSize, data.get("queryPageSize").getAsInt());
			q = new Query(results, Math.min(offset, results.size()), Math.max(pageSize, 1));
			id = UUID.randomUUID().toString();
			queries.put(id, q);
		} else {
			send(ex, 404, "application/json", "{\"errorMessage\":\"No such operation\"}");
			return;
		}
		JsonArray page = new JsonArray();
		synchronized (q) {
			while (page.size() < q.pageSize && q.next < q.results.size())
				page.add(q.results.get(q.next++));
		}
		JsonObject out = new JsonObject();
		out.addProperty("id", id);
		out.add("results", page);
		out.addProperty("remainingCount", q.results.size() - q.next);
		send(ex, 200, "application/json", out.toString());
	}

	/** Whether an object passes a query filter. */
	static boolean matches(JsonObject o, JsonObject filter) {
		if (filter == null)
			return true;
		String type = filter.get("type").getAsString();
		if (type.equalsIgnoreCase("Contains")) {
			JsonObject rest = o.deepCopy();
			rest.remove("id");
			return refersTo(rest, filter.get("value").getAsString());
		}
		if (type.equalsIgnoreCase("Between")) {
			JsonElement v = o;
			for (String member : filter.get("memberName").getAsString().split("\\.")) {
				if (v == null || !v.isJsonObject())
					return false;
				v = v.getAsJsonObject().get(member);
			}
			if (v == null || !v.isJsonPrimitive())
				return false;
			double d = v.getAsDouble();
			return d > filter.get("fromValue").getAsDouble() && d <= filter.get("toValue").getAsDouble();
		}
		throw new IllegalArgumentException("unknown filter type " + type);
	}

	private static boolean refersTo(JsonElement e, String value) {
		if (e.isJsonPrimitive())
			return e.getAsString().equals(value);
		if (e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray())
				if (refersTo(x, value))
					return true;
		}
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet())
				if (refersTo(x.getValue(), value))
					return true;
		}
		return false;
	}

	private JsonArray collection(String name) {
		JsonObject all = data.getAsJsonObject("collections");
		for (Map.Entry<String, JsonElement> c : all.entrySet())
			if (c.getKey().equalsIgnoreCase(name))
				return c.getValue().getAsJsonArray();
		return new JsonArray();
	}

	private boolean validUser(JsonObject login) {
		for (JsonElement u : data.getAsJsonArray("users")) {
			JsonObject user = u.getAsJsonObject();
			if (user.get("name").getAsString().equalsIgnoreCase(login.get("name").getAsString())
					&& user.get("domain").getAsString().equalsIgnoreCase(login.get("domain").getAsString())
					&& user.get("password").getAsString().equals(login.get("passwd").getAsString()))
				return true;
		}
		return false;
	}

	private String cookieSession(String cookie) {
		if (cookie == null)
			return null;
		for (String c : cookie.split(";")) {
			c = c.trim();
			if (c.startsWith("JSESSIONID=") && sessions.containsKey(c.substring(11)))
				return c.substring(11);
		}
		return null;
	}

	private static String param(HttpExchange ex, String name) {
		String q = ex.getRequestURI().getRawQuery();
		if (q == null)
			return null;
		for (String kv : q.split("&"))
			if (kv.startsWith(name + "="))
				return URLDecoder.decode(kv.substring(name.length() + 1), StandardCharsets.UTF_8);
		return null;
	}

	private void handleGateway(HttpExchange ex) throws java.io.IOException {
		JsonObject gw = data.getAsJsonObject("gateway");
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String expected = gw.get("user").getAsString() + ":" + gw.get("password").getAsString();
		if (auth == null || !auth.startsWith("Basic ")
				|| !new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).equals(expected)) {
			ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"gateway admin\"");
			send(ex, 401, "text/plain", "Unauthorized");
			return;
		}
		String path = ex.getRequestURI().getPath();
		if (path.equals("/rest/v1/config/settings"))
			send(ex, 200, "application/json", gw.get("settings").toString());
		else if (path.equals("/rest/v1/monitor/stats"))
			send(ex, 200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + toXml(gw.getAsJsonObject("stats")));
		else
			send(ex, 404, "text/plain", "Not found");
	}

	/** The members of an object as XML elements. */
	static String toXml(JsonObject o) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, JsonElement> m : o.entrySet()) {
			if (m.getKey().startsWith("@"))
				continue;
			if (m.getValue().isJsonArray()) {
				for (JsonElement e : m.getValue().getAsJsonArray())
					element(sb, m.getKey(), e);
			} else {
				element(sb, m.getKey(), m.getValue());
			}
		}
		return sb.toString();
	}

	private static void element(StringBuilder sb, String name, JsonElement e) {
		sb.append('<').append(name);
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet())
				if (m.getKey().startsWith("@"))
					sb.append(' ').append(m.getKey().substring(1)).append("=\"").append(escape(m.getValue().getAsString())).append('"');
			sb.append('>').append(toXml(e.getAsJsonObject()));
		} else {
			sb.append('>').append(escape(e.getAsString()));
		}
		sb.append("</").append(name).append('>');
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws java.io.IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	public static void main(String[] args) throws Exception {
		HorizonStandIn standIn = new HorizonStandIn(Path.of(args[0]));
		int port = standIn.start(Integer.parseInt(args[1]));
		System.out.println("Horizon connection server stand-in on https://127.0.0.1:" + port + "/view-vlsi/rest/v1");
		if (args.length > 3) {
			int gwPort = standIn.startGateway(args[2], Integer.parseInt(args[3]));
			System.out.println("Access gateway stand-in on https://" + args[2] + ":" + gwPort + "/rest/v1");
		}
	}
}
