package stub.dell;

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
import java.util.Base64;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Dell storage system's REST API (the system itself cannot be had here). It
 * serves, over HTTPS with a self-signed certificate made by keytool at start, the storage
 * centers, controllers, ports and cache cards of a JSON data file:
 * {"user":..,"password":..,"storageCenters":[{"instanceId","name","controllers":[{"instanceName",
 * "status","failedOver","ports":[{"instanceName","status"}],"cacheCard":{...}}]}]}.
 * POST /api/rest/ApiConnection/Login checks basic authentication against the file and opens a
 * session; the lists answer only within a session. Usage: StorageStandIn dataFile port.
 */
public class StorageStandIn {
	private final JsonObject data;
	private final Set<String> sessions = ConcurrentHashMap.newKeySet();
	private HttpsServer server;

	public StorageStandIn(Path dataFile) throws Exception {
		data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
	}

	public int start(int port) throws Exception {
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(stub.SelfSignedCertificate.context()));
		server.createContext("/api/rest/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws java.io.IOException {
		String path = ex.getRequestURI().getPath().substring("/api/rest".length());
		try {
			if (path.equals("/ApiConnection/Login") && ex.getRequestMethod().equals("POST")) {
				if (!authorised(ex.getRequestHeaders().getFirst("Authorization"))) {
					send(ex, 401, "{\"result\":\"Invalid user name or password\"}");
					return;
				}
				String session = UUID.randomUUID().toString();
				sessions.add(session);
				ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/api/rest");
				send(ex, 200, "{\"connected\":true}");
				return;
			}
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			if (cookie == null || !sessions.contains(cookie.replaceFirst("^JSESSIONID=", ""))) {
				send(ex, 401, "{\"result\":\"not logged in\"}");
				return;
			}
			JsonArray centers = data.getAsJsonArray("storageCenters");
			if (path.equals("/StorageCenter/StorageCenter")) {
				JsonArray out = new JsonArray();
				for (JsonElement sc : centers) {
					JsonObject o = new JsonObject();
					o.addProperty("instanceId", sc.getAsJsonObject().get("instanceId").getAsString());
					o.addProperty("name", sc.getAsJsonObject().get("name").getAsString());
					out.add(o);
				}
				send(ex, 200, out.toString());
				return;
			}
			String[] parts = path.split("/");
			if (parts.length == 5 && parts[1].equals("StorageCenter") && parts[2].equals("StorageCenter")) {
				JsonObject sc = null;
				for (JsonElement e : centers)
					if (e.getAsJsonObject().get("instanceId").getAsString().equals(parts[3]))
						sc = e.getAsJsonObject();
				if (sc == null) {
					send(ex, 404, "{}");
					return;
				}
				JsonArray out = new JsonArray();
				for (JsonElement c : sc.getAsJsonArray("controllers")) {
					JsonObject ctrl = c.getAsJsonObject();
					if (parts[4].equals("ControllerList")) {
						JsonObject o = ctrl.deepCopy();
						o.remove("ports");
						o.remove("cacheCard");
						out.add(o);
					} else if (parts[4].equals("ControllerPortList")) {
						for (JsonElement p : ctrl.getAsJsonArray("ports"))
							out.add(p);
					} else if (parts[4].equals("CacheCardList") && ctrl.has("cacheCard")) {
						out.add(ctrl.get("cacheCard"));
					}
				}
				send(ex, 200, out.toString());
				return;
			}
			send(ex, 404, "{}");
		} catch (Exception e) {
			send(ex, 500, "{\"result\":\"" + e + "\"}");
		}
	}

	private boolean authorised(String header) {
		if (header == null || !header.startsWith("Basic "))
			return false;
		String given = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
		return given.equals(data.get("user").getAsString() + ":" + data.get("password").getAsString());
	}

	private static void send(HttpExchange ex, int code, String body) throws java.io.IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "application/json");
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	public static void main(String[] args) throws Exception {
		int port = new StorageStandIn(Path.of(args[0])).start(Integer.parseInt(args[1]));
		System.out.println("Dell storage REST stand-in on https://127.0.0.1:" + port + "/api/rest");
	}
}
