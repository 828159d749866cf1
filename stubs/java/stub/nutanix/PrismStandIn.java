package stub.nutanix;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for Nutanix Prism's REST interface (what NutanixHelper and NutanixConnection ask), from
 * a JSON file a run hands it: {"user": ..., "password": ..., "clusters": [...], "hosts": [...],
 * "containers": [...], "storage_pools": [...], "vfilers": [...], "shares": [...], "vms": [...]},
 * each list holding the entities as Prism describes them.
 *
 *  GET  /PrismGateway/services/rest/v1/<list> and /api/nutanix/v2.0/<list>: all entities of the
 *       list, with metadata counting them. A cluster's numNodes is the number of hosts with its
 *       clusterUuid, and its usageStats "storage.usage_bytes" the sum of its containers'.
 *  POST /api/nutanix/v3/<kind>s/list with {"kind", "offset", "length"}: that page of the list,
 *       with total_matches, offset and length in its metadata.
 * Requests without the user and password (basic authentication) get 401.
 *
 * Run: java -cp ... stub.nutanix.PrismStandIn <prism.json> <port> [https]
 * With https it makes a self-signed certificate with keytool at start (in a temp dir).
 */
public class PrismStandIn {
	private final JSONObject data;
	private final HttpServer server;

	public static void main(String[] args) throws Exception {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
		PrismStandIn p = new PrismStandIn(data, Integer.parseInt(args[1]), args.length > 2 && args[2].equals("https"));
		System.out.println("PrismStandIn listening on 127.0.0.1:" + p.getPort());
	}

	public PrismStandIn(JSONObject data, int port, boolean https) throws Exception {
		this.data = data;
		InetSocketAddress addr = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
		if (https) {
			HttpsServer s = HttpsServer.create(addr, 0);
			s.setHttpsConfigurator(new HttpsConfigurator(stub.SelfSignedCertificate.context()));
			server = s;
		} else {
			server = HttpServer.create(addr, 0);
		}
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) {
		try {
			String expected = "Basic " + Base64.getEncoder()
					.encodeToString((data.optString("user") + ":" + data.optString("password")).getBytes(StandardCharsets.UTF_8));
			if (!expected.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
				reply(ex, 401, new JSONObject().put("message", "Authentication required"));
				return;
			}
			String path = ex.getRequestURI().getPath();
			String v1 = "/PrismGateway/services/rest/v1/", v2 = "/api/nutanix/v2.0/", v3 = "/api/nutanix/v3/";
			if (ex.getRequestMethod().equals("GET") && (path.startsWith(v1) || path.startsWith(v2))) {
				String list = path.substring(path.startsWith(v1) ? v1.length() : v2.length()).replaceAll("/+$", "");
				// A path naming one entity, such as a list and a uuid, is no key of the data and
				// gets 404, whereas Prism returns that entity.
				if (!data.has(list)) {
					reply(ex, 404, new JSONObject().put("message", "no such list " + list));
					return;
				}
				JSONArray entities = list.equals("clusters") ? clusters() : data.getJSONArray(list);
				reply(ex, 200, new JSONObject().put("metadata", new JSONObject().put("grandTotalEntities", entities.length())
						.put("totalEntities", entities.length()).put("count", entities.length())).put("entities", entities));
			} else if (ex.getRequestMethod().equals("POST") && path.startsWith(v3) && path.endsWith("/list")) {
				String list = path.substring(v3.length(), path.length() - "/list".length());
				JSONObject filter = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				JSONArray all = data.optJSONArray(list);
				if (all == null) {
					reply(ex, 404, new JSONObject().put("message", "no such kind " + filter.optString("kind")));
					return;
				}
				// Only offset and length are read; a filter or sort in the body is ignored, unlike
				// Prism v3, which applies them before paging.
				int offset = filter.optInt("offset", 0), length = filter.optInt("length", 20);
				JSONArray page = new JSONArray();
				for (int i = offset; i < Math.min(all.length(), offset + length); i++)
					page.put(all.get(i));
				reply(ex, 200, new JSONObject().put("api_version", "3.1").put("metadata", new JSONObject().put("kind", filter.optString("kind"))
						.put("offset", offset).put("length", page.length()).put("total_matches", all.length())).put("entities", page));
			} else {
				reply(ex, 404, new JSONObject().put("message", "not served: " + ex.getRequestMethod() + " " + path));
			}
		} catch (Exception e) {
			try {
				reply(ex, 500, new JSONObject().put("message", e.toString()));
			} catch (Exception ignored) {
			}
		}
	}

	/** The clusters, each with its number of hosts and the storage its containers use. */
	private JSONArray clusters() {
		JSONArray out = new JSONArray();
		JSONArray clusters = data.getJSONArray("clusters");
		for (int i = 0; i < clusters.length(); i++) {
			JSONObject c = new JSONObject(clusters.getJSONObject(i).toString());
			String uuid = c.optString("clusterUuid");
			int nodes = 0;
			JSONArray hosts = data.optJSONArray("hosts");
			for (int j = 0; hosts != null && j < hosts.length(); j++)
				if (uuid.equals(hosts.getJSONObject(j).optString("clusterUuid")))
					nodes++;
			long used = 0;
			JSONArray containers = data.optJSONArray("containers");
			for (int j = 0; containers != null && j < containers.length(); j++) {
				JSONObject ct = containers.getJSONObject(j);
				if (uuid.equals(ct.optString("clusterUuid")) && ct.has("usageStats"))
					used += ct.getJSONObject("usageStats").optLong("storage.usage_bytes");
			}
			c.put("numNodes", nodes);
			JSONObject usage = c.has("usageStats") ? c.getJSONObject("usageStats") : new JSONObject();
			c.put("usageStats", usage.put("storage.usage_bytes", String.valueOf(used)));
			out.put(c);
		}
		return out;
	}

	private static void reply(HttpExchange ex, int code, JSONObject body) throws Exception {
		byte[] b = body.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}
}
