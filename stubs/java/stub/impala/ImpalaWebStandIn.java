package stub.impala;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Stand-in for the web endpoints of Impala's daemons (impalad, statestored, catalogd), which
 * cannot be had here. A JSON data file lists the daemons:
 * {"daemons":[{"role":"impalad","name":..,"port":..,"user":..,"password":..}]}; each gets its own
 * HTTP listener on 127.0.0.1 that answers "/" with its role and name once basic authentication
 * matches its user and password (401 otherwise; a daemon without a user asks for none).
 * Port 0 picks a free port. Usage: ImpalaWebStandIn dataFile.
 */
public class ImpalaWebStandIn {
	private final List<HttpServer> servers = new ArrayList<>();
	public final List<Integer> ports = new ArrayList<>();

	public ImpalaWebStandIn(Path dataFile) throws Exception {
		JsonObject data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
		for (JsonElement e : data.getAsJsonArray("daemons")) {
			JsonObject d = e.getAsJsonObject();
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", d.get("port").getAsInt()), 0);
			server.createContext("/", ex -> answer(ex, d));
			servers.add(server);
			ports.add(server.getAddress().getPort());
		}
	}

	public void start() {
		servers.forEach(HttpServer::start);
	}

	public void stop() {
		servers.forEach(s -> s.stop(0));
	}

	private static void answer(HttpExchange ex, JsonObject d) throws java.io.IOException {
		String body;
		int code;
		if (d.has("user") && !(d.get("user").getAsString() + ":" + d.get("password").getAsString()).equals(credentials(ex))) {
			code = 401;
			body = "Authentication required";
			ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"" + d.get("role").getAsString() + "\"");
		} else {
			code = 200;
			body = "<html><body><h2>" + d.get("role").getAsString() + "</h2><p>" + d.get("name").getAsString() + "</p></body></html>";
		}
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	private static String credentials(HttpExchange ex) {
		String h = ex.getRequestHeaders().getFirst("Authorization");
		if (h == null || !h.startsWith("Basic "))
			return null;
		return new String(Base64.getDecoder().decode(h.substring(6)), StandardCharsets.UTF_8);
	}

	public static void main(String[] args) throws Exception {
		ImpalaWebStandIn standIn = new ImpalaWebStandIn(Path.of(args[0]));
		standIn.start();
		System.out.println("Impala web stand-in listening on " + standIn.ports);
	}
}
