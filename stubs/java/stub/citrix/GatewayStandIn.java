package stub.citrix;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a Citrix gateway appliance's NITRO API (the appliance cannot be had here). It
 * serves, over HTTPS with a self-signed certificate made by keytool at start, the sessions of a
 * JSON data file, read again at every request so that a run may change them:
 * {"user":..,"password":..,"dtls":true|false,"sessions":[{"user","domain","kind":"ica|dtls|vpn|rdp",
 * "clientIp","clientPort","vserverIp","vserverPort","connectionId","mappedIp","startTime",
 * "rxBytes","txBytes","subnetIp","targetIp","targetPort"}]}.
 * POST /nitro/v1/config/login checks {"login":{"username","password"}} against the file and gives
 * a NITRO_AUTH_TOKEN cookie; within such a session GET /nitro/v1/config/<resource> lists
 * vpnicaconnection (the ica sessions), vpnicadtlsconnection (the dtls ones; 404 when "dtls" is
 * false), aaasession (the vpn, ica and dtls sessions: each logged in at the gateway) and
 * rdpconnections (the rdp ones). POST /nitro/v1/config/logout ends the session.
 * Usage: GatewayStandIn dataFile port.
 */
public class GatewayStandIn {
	private static final String BASE = "/nitro/v1/config/";
	private final Path dataFile;
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private HttpsServer server;

	public GatewayStandIn(Path dataFile) {
		this.dataFile = dataFile;
	}

	public int start(int port) throws Exception {
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(stub.SelfSignedCertificate.context()));
		server.createContext(BASE, this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws java.io.IOException {
		String resource = ex.getRequestURI().getPath().substring(BASE.length());
		try {
			JsonObject data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
			if (resource.equals("login") && ex.getRequestMethod().equals("POST")) {
				JsonObject login = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
						.getAsJsonObject().getAsJsonObject("login");
				if (!text(login, "username").equals(text(data, "user")) || !text(login, "password").equals(text(data, "password"))) {
					send(ex, 401, error(354, "Invalid username or password"));
					return;
				}
				String token = UUID.randomUUID().toString();
				tokens.add(token);
				ex.getResponseHeaders().add("Set-Cookie", "NITRO_AUTH_TOKEN=" + token + "; Path=/nitro/v1");
				send(ex, 201, error(0, "Done"));
				return;
			}
			// Every cookie of every Cookie header counts: a client may hold a cookie store besides
			// the cookie it sets itself.
			String token = "";
			for (String header : ex.getRequestHeaders().getOrDefault("Cookie", java.util.List.of()))
				for (String c : header.split("[;,]"))
					if (c.trim().startsWith("NITRO_AUTH_TOKEN=") && tokens.contains(c.trim().substring(17)))
						token = c.trim().substring(17);
			if (!tokens.contains(token)) {
				send(ex, 401, error(444, "Session expired or killed. Please login again"));
				return;
			}
			if (resource.equals("logout") && ex.getRequestMethod().equals("POST")) {
				tokens.remove(token);
				send(ex, 201, error(0, "Done"));
				return;
			}
			if (!ex.getRequestMethod().equals("GET")) {
				send(ex, 405, error(1, "Method not allowed"));
				return;
			}
			boolean dtls = !data.has("dtls") || data.get("dtls").getAsBoolean();
			JsonArray out = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("sessions")) {
				JsonObject s = e.getAsJsonObject();
				String kind = text(s, "kind");
				JsonObject o = new JsonObject();
				if ((resource.equals("vpnicaconnection") && kind.equals("ica")) || (resource.equals("vpnicadtlsconnection") && kind.equals("dtls"))) {
					o.addProperty("username", text(s, "user"));
					o.addProperty("domain", text(s, "domain"));
					o.addProperty("srcip", text(s, "clientIp"));
					o.add("srcport", s.get("clientPort"));
					o.addProperty("destip", text(s, "vserverIp"));
					o.add("destport", s.get("vserverPort"));
					o.addProperty("connectionid", text(s, "connectionId"));
					o.addProperty("transproto", kind.equals("dtls") ? "UDP" : "TCP");
				} else if (resource.equals("aaasession") && (kind.equals("vpn") || kind.equals("ica") || kind.equals("dtls"))) {
					o.addProperty("username", text(s, "user"));
					o.addProperty("iip", text(s, "mappedIp"));
					o.addProperty("starttime", text(s, "startTime"));
					o.addProperty("sessiontype", kind.toUpperCase());
					o.addProperty("numrxbytes", text(s, "rxBytes"));
					o.addProperty("numtxbytes", text(s, "txBytes"));
					o.addProperty("clientip", text(s, "clientIp"));
					o.add("clientport", s.get("clientPort"));
					o.addProperty("connectionid", text(s, "connectionId"));
					o.addProperty("sourcesubnetip", text(s, "subnetIp"));
					o.addProperty("vserverip", text(s, "vserverIp"));
					o.add("vserverport", s.get("vserverPort"));
				} else if (resource.equals("rdpconnections") && kind.equals("rdp")) {
					o.addProperty("username", text(s, "user"));
					o.addProperty("endpointip", text(s, "clientIp"));
					o.add("endpointport", s.get("clientPort"));
					o.addProperty("targetip", text(s, "targetIp"));
					o.add("targetport", s.get("targetPort"));
					o.addProperty("connectionid", text(s, "connectionId"));
					o.add("vserverport", s.get("vserverPort"));
				} else
					continue;
				out.add(o);
			}
			if (!(resource.equals("vpnicaconnection") || resource.equals("aaasession") || resource.equals("rdpconnections")
					|| (resource.equals("vpnicadtlsconnection") && dtls))) {
				send(ex, 404, error(344, "No such resource [" + resource + "]"));
				return;
			}
			JsonObject answer = error(0, "Done");
			if (out.size() > 0)
				answer.add(resource, out);
			send(ex, 200, answer);
		} catch (Exception e) {
			send(ex, 500, error(1, e.toString()));
		}
	}

	private static JsonObject error(int code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("errorcode", code);
		o.addProperty("message", message);
		o.addProperty("severity", code == 0 ? "NONE" : "ERROR");
		return o;
	}

	private static String text(JsonObject o, String name) {
		return o != null && o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
	}

	private static void send(HttpExchange ex, int code, JsonObject body) throws java.io.IOException {
		byte[] b = body.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	public static void main(String[] args) throws Exception {
		int port = new GatewayStandIn(Path.of(args[0])).start(Integer.parseInt(args[1]));
		System.out.println("Gateway NITRO stand-in on https://127.0.0.1:" + port + BASE);
	}
}
