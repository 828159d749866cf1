package stub.manager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the agent's manager (the server that commands agents, not part of this build).
 * It answers the agent's POSTs to <egMgrUrl>com.eg.<name> (one parameter a line, answers as
 * lines) from a data directory the run hands it:
 *   dataDir/config/<file>   the files the agent fetches (com.eg.download, File=.../<file>),
 *                           answered "time=<modified>", "checkSum=<md5>", then the lines; "sameCS"
 *                           when the agent already holds that checksum; 404 when there is none
 *   dataDir/manager.ini     [MANAGER] encryption, dd, ddMode; [NICKS] <uid>=<nick>
 *   dataDir/scripts/<name>  the corrective scripts (com.eg.scripts)
 * com.eg.time gives this host's clock; com.eg.downloadtests says "Test=ok" for each test that
 * config/eg_thresholds.ini names. com.eg.validate, the licence check, is always answered
 * "valid=0": the refusal. What the agent sends (upload, ddupload, agentinfo, discovery,
 * netstat, register, virtual, ...) is kept by name and appended to dataDir/received/<name>.log;
 * GET /standin/received?name=upload[&test=T] lists it (rows of test T only).
 * Run: java -cp "target/classes:target/test-classes:target/lib/*" stub.manager.ManagerStandIn <port> <dataDir>
 */
public class ManagerStandIn {
	private final File dataDir;
	private final HttpServer server;
	private final Map<String, List<String>> received = Collections.synchronizedMap(new LinkedHashMap<>());
	private final List<String> asked = Collections.synchronizedList(new ArrayList<>());

	public ManagerStandIn(int port, File dataDir) throws Exception {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The names of the servlets the agent asked, in order. */
	public List<String> asked() {
		synchronized (asked) {
			return new ArrayList<>(asked);
		}
	}

	/** The lines received by a servlet name; of one test only when test is not null (upload rows start "test<TAB>"). */
	public List<String> received(String name, String test) {
		ArrayList<String> out = new ArrayList<>();
		List<String> lines = received.get(name);
		if (lines == null)
			return out;
		synchronized (lines) {
			for (String l : lines) {
				if (test == null || l.startsWith(test + "\t"))
					out.add(l);
			}
		}
		return out;
	}

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/standin/received")) {
				Map<String, String> q = query(ex.getRequestURI().getRawQuery());
				reply(ex, 200, received(q.get("name"), q.get("test")));
				return;
			}
			int pos = path.lastIndexOf("com.eg.");
			if (pos < 0) {
				reply(ex, 404, List.of("unknown " + path));
				return;
			}
			String name = path.substring(pos + 7);
			asked.add(name);
			ArrayList<String> params = new ArrayList<>();
			BufferedReader br = new BufferedReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8));
			String line;
			while ((line = br.readLine()) != null)
				params.add(line);
			System.out.println("manager stand-in: " + name + " " + (params.isEmpty() ? "" : params.get(0)));
			switch (name) {
			case "time":
				reply(ex, 200, List.of("time=" + System.currentTimeMillis()));
				break;
			case "validate":
				// The product licence: this manager never accepts the agent.
				reply(ex, 200, List.of("valid=0"));
				break;
			case "download":
				download(ex, params);
				break;
			case "encryption":
				reply(ex, 200, List.of("encryption=" + setting("MANAGER", "encryption", "false")));
				break;
			case "ddinfo":
				reply(ex, 200, List.of("dd=" + setting("MANAGER", "dd", "false"), "mode=" + setting("MANAGER", "ddMode", "0,0")));
				break;
			case "nick":
				reply(ex, 200, List.of("nick=" + setting("NICKS", param(params, "UID"), param(params, "Nick"))));
				break;
			case "downloadtests":
				downloadTests(ex, params);
				break;
			case "scripts":
				scripts(ex);
				break;
			default:
				keep(name, params);
				reply(ex, 200, List.of("received=" + received(name, null).size()));
			}
		} catch (Exception e) {
			try {
				reply(ex, 500, List.of(e.toString()));
			} catch (Exception e2) {
			}
		}
	}

	private void keep(String name, List<String> params) throws Exception {
		List<String> lines = received.computeIfAbsent(name, k -> Collections.synchronizedList(new ArrayList<>()));
		File dir = new File(dataDir, "received");
		dir.mkdirs();
		try (PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, name + ".log"), true))) {
			for (String p : params) {
				if (p.startsWith("Ip="))
					continue;
				lines.add(p);
				pw.println(p);
			}
		}
	}

	private void download(HttpExchange ex, List<String> params) throws Exception {
		String target = param(params, "File");
		File f = target == null ? null : new File(new File(dataDir, "config"), new File(target).getName());
		if (f == null || !f.isFile()) {
			reply(ex, 404, List.of("no " + target));
			return;
		}
		List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
		String sum = md5(String.join("\n", lines));
		ArrayList<String> out = new ArrayList<>();
		if (sum.equals(param(params, "checkSum"))) {
			out.add("sameCS");
			out.add("time=" + f.lastModified());
		} else {
			out.add("time=" + f.lastModified());
			out.add("checkSum=" + sum);
			out.addAll(lines);
		}
		reply(ex, 200, out);
	}

	private void downloadTests(HttpExchange ex, List<String> params) throws Exception {
		List<String> known = new ArrayList<>();
		File th = new File(dataDir, "config/eg_thresholds.ini");
		if (th.isFile()) {
			for (String l : Files.readAllLines(th.toPath())) {
				l = l.trim();
				if (l.startsWith("[") && l.endsWith("]"))
					known.add(l.substring(1, l.length() - 1).trim());
			}
		}
		ArrayList<String> out = new ArrayList<>();
		for (String p : params) {
			if (p.startsWith("Test=")) {
				String t = p.substring(5);
				out.add(t + "=" + (known.contains(t) ? "ok" : "none"));
			}
		}
		reply(ex, 200, out);
	}

	private void scripts(HttpExchange ex) throws Exception {
		ArrayList<String> out = new ArrayList<>();
		File[] files = new File(dataDir, "scripts").listFiles();
		if (files != null) {
			java.util.Arrays.sort(files);
			for (File f : files) {
				out.add("script=" + f.getName());
				out.addAll(Files.readAllLines(f.toPath()));
			}
		}
		reply(ex, 200, out);
	}

	/** A value of dataDir/manager.ini. */
	private String setting(String section, String name, String def) throws Exception {
		File f = new File(dataDir, "manager.ini");
		if (!f.isFile() || name == null)
			return def;
		String current = null;
		for (String l : Files.readAllLines(f.toPath())) {
			l = l.trim();
			if (l.startsWith("[") && l.endsWith("]"))
				current = l.substring(1, l.length() - 1).trim();
			else if (section.equals(current) && l.startsWith(name + "="))
				return l.substring(name.length() + 1).trim();
		}
		return def;
	}

	private static String param(List<String> params, String name) {
		for (String p : params) {
			if (p.startsWith(name + "="))
				return p.substring(name.length() + 1);
		}
		return null;
	}

	private static Map<String, String> query(String raw) throws Exception {
		LinkedHashMap<String, String> q = new LinkedHashMap<>();
		if (raw == null)
			return q;
		for (String kv : raw.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0)
				q.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
		}
		return q;
	}

	private static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	private static void reply(HttpExchange ex, int code, List<String> lines) throws Exception {
		byte[] body = (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.out.println("Usage: ManagerStandIn <port> <dataDir>");
			System.exit(1);
		}
		ManagerStandIn m = new ManagerStandIn(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("manager stand-in listening on 127.0.0.1:" + m.getPort() + ", data " + args[1]);
	}
}
