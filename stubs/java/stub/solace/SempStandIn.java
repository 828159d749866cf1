package stub.solace;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Stands in for the Solace message broker's SEMP management interface: POST /SEMP with an XML
 * request "<rpc><show><COMMAND>...</COMMAND></show></rpc>", answered with
 * "<rpc-reply><rpc><show><COMMAND>...</COMMAND></show></rpc><execute-result code="ok"/></rpc-reply>".
 *
 * The broker's state is an XML data file handed over at start and read again on every request, so
 * a run may change it between two polls. Its root element carries the broker's username, password
 * and semp-version; each child is named after a show command and holds what the broker shows for
 * it. The answer is computed from it: the filters the request gives (name, vpn-name,
 * bridge-name-pattern, '*' as wildcard) drop the listed objects that do not match, and a bridge
 * list gets its counts (num-total/local/remote-bridges) from the bridges left. A command the data
 * file does not hold, or a request that is not such XML, gets the broker's schema validation
 * error; wrong credentials get 401. SEMP v2's list of the messages spooled on a queue
 * (GET /SEMP/v2/monitor/msgVpns/VPN/queues/QUEUE/msgs) comes from the queue's msgs.
 *
 * Run: java -cp "target/classes:target/test-classes:target/lib/*" stub.solace.SempStandIn PORT DATAFILE [127.0.0.x [KEYDIR]]
 * (with KEYDIR, HTTPS with a self-signed certificate that keytool makes in KEYDIR at start)
 */
public class SempStandIn {
	private final HttpServer server;
	private final File dataFile;

	public SempStandIn(int port, File dataFile) throws Exception {
		this("127.0.0.1", port, dataFile);
	}

	/** A stand-in on a loopback address of its own (127.0.0.2 ...), for a second broker of a pair. */
	public SempStandIn(String loopbackAddress, int port, File dataFile) throws Exception {
		this(loopbackAddress, port, dataFile, null);
	}

	/**
	 * With a directory for its keys, the stand-in answers HTTPS: keytool makes a self-signed
	 * certificate there (keystore.p12) and a truststore holding it (truststore.p12, password
	 * "changeit") for the clients' -Djavax.net.ssl.trustStore.
	 */
	public SempStandIn(String loopbackAddress, int port, File dataFile, File keyDir) throws Exception {
		this.dataFile = dataFile;
		InetAddress address = InetAddress.getByName(loopbackAddress);
		if (!address.isLoopbackAddress())
			throw new IllegalArgumentException(loopbackAddress + " is not a loopback address");
		if (keyDir == null) {
			server = HttpServer.create(new InetSocketAddress(address, port), 0);
		} else {
			com.sun.net.httpserver.HttpsServer https = com.sun.net.httpserver.HttpsServer.create(new InetSocketAddress(address, port), 0);
			https.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(sslContext(keyDir)));
			server = https;
		}
		server.createContext("/", this::handle);
		server.start();
	}

	private static javax.net.ssl.SSLContext sslContext(File dir) throws Exception {
		dir.mkdirs();
		File keystore = new File(dir, "keystore.p12");
		File cert = new File(dir, "semp.crt");
		File truststore = new File(dir, "truststore.p12");
		keystore.delete();
		cert.delete();
		truststore.delete();
		String keytool = System.getProperty("java.home") + "/bin/keytool";
		keytool(keytool, "-genkeypair", "-alias", "semp", "-keyalg", "RSA", "-keysize", "2048", "-validity", "7", "-dname", "CN=localhost",
				"-ext", "SAN=dns:localhost,ip:127.0.0.1,ip:127.0.0.2", "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass",
				"changeit", "-keypass", "changeit");
		keytool(keytool, "-exportcert", "-alias", "semp", "-keystore", keystore.getPath(), "-storepass", "changeit", "-file", cert.getPath());
		keytool(keytool, "-importcert", "-noprompt", "-alias", "semp", "-file", cert.getPath(), "-storetype", "PKCS12", "-keystore",
				truststore.getPath(), "-storepass", "changeit");
		java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
		try (java.io.FileInputStream in = new java.io.FileInputStream(keystore)) {
			ks.load(in, "changeit".toCharArray());
		}
		javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance(javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		javax.net.ssl.SSLContext ctx = javax.net.ssl.SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static void keytool(String... command) throws Exception {
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0)
			throw new IllegalStateException("keytool failed: " + out);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) {
		try {
			byte[] body = readAll(ex.getRequestBody());
			String path = ex.getRequestURI().getPath();
			if (!path.equals("/SEMP") && !path.startsWith(MSGS_PREFIX)) {
				send(ex, 404, "");
				return;
			}
			Document data = parse(new String(java.nio.file.Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
			Element broker = data.getDocumentElement();
			if (!authorized(ex.getRequestHeaders().getFirst("Authorization"), broker)) {
				ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"SEMP\"");
				send(ex, 401, "");
				return;
			}
			if (path.startsWith(MSGS_PREFIX))
				messages(ex, path.substring(MSGS_PREFIX.length()), ex.getRequestURI().getQuery(), broker);
			else
				send(ex, 200, answer(new String(body, StandardCharsets.UTF_8), broker));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "");
			} catch (Exception ignored) {
			}
		}
	}

	private static final String MSGS_PREFIX = "/SEMP/v2/monitor/msgVpns/";

	/**
	 * SEMP v2 GET /SEMP/v2/monitor/msgVpns/{vpn}/queues/{queue}/msgs?count=N&select=a,b: the
	 * messages spooled on a queue, oldest first, at most count of them, with the fields select
	 * names, as JSON.
	 */
	private static void messages(HttpExchange ex, String rest, String query, Element broker) throws Exception {
		String[] p = rest.split("/");
		Element queue = null;
		if (p.length == 4 && p[1].equals("queues") && p[3].equals("msgs")) {
			String vpn = java.net.URLDecoder.decode(p[0], "UTF-8");
			String name = java.net.URLDecoder.decode(p[2], "UTF-8");
			for (Element q : items(child(broker, "queue"), "queue"))
				if (name.equals(field(q, new String[] { "name" })) && vpn.equals(field(q, new String[] { "message-vpn" })))
					queue = q;
		}
		ex.getResponseHeaders().set("Content-Type", "application/json");
		if (queue == null) {
			send(ex, 400, "{\"meta\":{\"error\":{\"code\":6,\"description\":\"Could not find match for " + rest.replace("\"", "")
					+ "\",\"status\":\"NOT_FOUND\"},\"responseCode\":400}}");
			return;
		}
		int count = 10;
		List<String> select = null;
		if (query != null)
			for (String kv : query.split("&")) {
				String[] a = kv.split("=", 2);
				if (a[0].equals("count") && a.length > 1)
					count = Integer.parseInt(a[1]);
				if (a[0].equals("select") && a.length > 1)
					select = java.util.Arrays.asList(java.net.URLDecoder.decode(a[1], "UTF-8").split(","));
			}
		List<Element> msgs = new ArrayList<>();
		Element all = child(queue, "msgs");
		if (all != null)
			msgs.addAll(elements(all));
		msgs.sort(java.util.Comparator.comparingLong(m -> Long.parseLong(field(m, new String[] { "spooledTime" }))));
		StringBuilder data = new StringBuilder();
		// Only the first count messages are sent and meta gives no paging cursor. SEMP v2 pages
		// collections and puts a cursor for the next page in meta.paging.
		for (int i = 0; i < msgs.size() && i < count; i++) {
			StringBuilder one = new StringBuilder();
			for (Element f : elements(msgs.get(i))) {
				if (select != null && !select.contains(f.getTagName()))
					continue;
				one.append(one.length() == 0 ? "" : ",").append('"').append(f.getTagName()).append("\":").append(f.getTextContent().trim());
			}
			data.append(i == 0 ? "" : ",").append('{').append(one).append('}');
		}
		send(ex, 200, "{\"data\":[" + data + "],\"meta\":{\"count\":" + msgs.size() + ",\"responseCode\":200}}");
	}

	private static boolean authorized(String header, Element broker) {
		String expected = broker.getAttribute("username") + ":" + broker.getAttribute("password");
		if (header == null || !header.startsWith("Basic "))
			return false;
		String given = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		return given.equals(expected);
	}

	/** The reply to one request, computed from the broker's state. */
	static String answer(String request, Element broker) throws Exception {
		Element command;
		try {
			Element show = child(parse(request).getDocumentElement(), "show");
			command = show == null ? null : firstElement(show);
		} catch (Exception e) {
			command = null;
		}
		Element state = command == null ? null : child(broker, command.getTagName());
		Document reply = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = reply.createElement("rpc-reply");
		root.setAttribute("semp-version", broker.getAttribute("semp-version"));
		reply.appendChild(root);
		Element result = reply.createElement("execute-result");
		if (state == null) {
			Element error = reply.createElement("parse-error");
			error.setTextContent("Document fails schema validation error: unknown or malformed request");
			root.appendChild(error);
			result.setAttribute("code", "fail");
		} else {
			Element copy = (Element) reply.importNode(state, true);
			// A <count> in the request is matched like any other filter field rather than limiting
			// the reply, and no <more-cookie> is returned. The SEMP v1 broker pages long show
			// lists with count and gives a more-cookie for the rest.
			filter(copy, command);
			if (copy.getTagName().equals("bridge"))
				countBridges(copy);
			if (copy.getTagName().equals("stats") && child(command, "client") != null)
				sumClients(copy, child(broker, "client"));
			Element rpc = reply.createElement("rpc");
			Element show = reply.createElement("show");
			root.appendChild(rpc);
			rpc.appendChild(show);
			show.appendChild(copy);
			result.setAttribute("code", "ok");
		}
		root.appendChild(result);
		StringWriter out = new StringWriter();
		javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		t.transform(new DOMSource(reply), new StreamResult(out));
		return out.toString();
	}

	/**
	 * Drops the listed objects (elements named like the command, below it) whose field does not
	 * match a filter the request gives.
	 */
	private static void filter(Element copy, Element command) {
		for (Element f : elements(command)) {
			String pattern = f.getTextContent().trim();
			if (pattern.length() == 0 || firstElement(f) != null)
				continue;
			String[] fields;
			if (f.getTagName().equals("vpn-name"))
				fields = new String[] { "vpn-name", "message-vpn", "local-vpn-name" };
			else if (f.getTagName().equals("bridge-name-pattern"))
				fields = new String[] { "bridge-name" };
			else
				fields = new String[] { f.getTagName() };
			for (Element item : items(copy, copy.getTagName())) {
				String value = field(item, fields);
				if (value != null && !glob(pattern).matcher(value).matches())
					item.getParentNode().removeChild(item);
			}
		}
	}

	/** The counts of a bridge list, from the bridges it holds. */
	private static void countBridges(Element bridge) {
		Element bridges = child(bridge, "bridges");
		if (bridges == null)
			return;
		List<Element> list = new ArrayList<>();
		for (Element e : elements(bridges))
			if (e.getTagName().equals("bridge"))
				list.add(e);
		int local = 0;
		for (Element b : list)
			if ("Local".equalsIgnoreCase(field(b, new String[] { "connection-establisher" })))
				local++;
		set(bridges, "num-total-bridges", list.size());
		set(bridges, "num-local-bridges", local);
		set(bridges, "num-remote-bridges", list.size() - local);
	}

	/**
	 * The broker-wide client figures (stats/client/global/stats) from the clients the broker
	 * holds: how many there are, how many are connected (with SSL, with compression), and the sums
	 * of their counters.
	 */
	private static void sumClients(Element stats, Element clients) {
		if (clients == null)
			return;
		Element global = path(stats, "client", "global", "stats");
		List<Element> list = items(clients, "client");
		int connected = 0, ssl = 0, zip = 0;
		java.util.LinkedHashMap<String, Double> sums = new java.util.LinkedHashMap<>();
		for (Element c : list) {
			Element conn = child(c, "connection");
			if (conn != null && "Established".equalsIgnoreCase(field(conn, new String[] { "state" }))) {
				connected++;
				if ("Yes".equalsIgnoreCase(field(conn, new String[] { "is-ssl" })))
					ssl++;
				if ("Yes".equalsIgnoreCase(field(conn, new String[] { "is-zip" })))
					zip++;
			}
			sum(child(c, "stats"), "", sums);
		}
		set(global, "total-clients", list.size());
		set(global, "total-clients-connected", connected);
		set(global, "total-clients-connected-with-ssl", ssl);
		set(global, "total-clients-connected-with-compression", zip);
		for (java.util.Map.Entry<String, Double> e : sums.entrySet()) {
			String[] names = e.getKey().split("/");
			Element at = global;
			for (int i = 0; i < names.length - 1; i++)
				at = path(at, names[i]);
			set(at, names[names.length - 1], e.getValue().longValue());
		}
	}

	private static void sum(Element stats, String prefix, java.util.Map<String, Double> sums) {
		if (stats == null)
			return;
		for (Element e : elements(stats)) {
			if (firstElement(e) != null) {
				sum(e, prefix + e.getTagName() + "/", sums);
				continue;
			}
			try {
				sums.merge(prefix + e.getTagName(), Double.parseDouble(e.getTextContent().trim()), Double::sum);
			} catch (NumberFormatException notANumber) {
			}
		}
	}

	/** The element at the path below parent, made where it is missing. */
	private static Element path(Element parent, String... names) {
		Element at = parent;
		for (String name : names) {
			Element next = child(at, name);
			if (next == null) {
				next = at.getOwnerDocument().createElement(name);
				at.appendChild(next);
			}
			at = next;
		}
		return at;
	}

	private static void set(Element parent, String name, long value) {
		Element e = child(parent, name);
		if (e == null) {
			e = parent.getOwnerDocument().createElement(name);
			parent.insertBefore(e, parent.getFirstChild());
		}
		e.setTextContent(String.valueOf(value));
	}

	private static List<Element> items(Element root, String tag) {
		List<Element> found = new ArrayList<>();
		for (Element e : elements(root)) {
			if (e.getTagName().equals(tag) && firstElement(e) != null)
				found.add(e);
			else
				found.addAll(items(e, tag));
		}
		return found;
	}

	/** The text of the first of the fields the item (or something in it) holds, or null. */
	private static String field(Element item, String[] names) {
		for (String name : names) {
			Element direct = child(item, name);
			if (direct != null && firstElement(direct) == null)
				return direct.getTextContent().trim();
		}
		for (Element e : elements(item)) {
			if (e.getTagName().equals(item.getTagName()))
				continue;
			String v = field(e, names);
			if (v != null)
				return v;
		}
		return null;
	}

	private static Pattern glob(String pattern) {
		List<String> parts = new ArrayList<>();
		for (String part : pattern.split("\\*", -1))
			parts.add(Pattern.quote(part));
		return Pattern.compile(String.join(".*", parts));
	}

	static Document parse(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setExpandEntityReferences(false);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	private static Element child(Element parent, String name) {
		if (parent == null)
			return null;
		for (Element e : elements(parent))
			if (e.getTagName().equals(name))
				return e;
		return null;
	}

	private static Element firstElement(Element parent) {
		List<Element> l = elements(parent);
		return l.isEmpty() ? null : l.get(0);
	}

	private static List<Element> elements(Element parent) {
		List<Element> l = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				l.add((Element) n);
		return l;
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String text) throws Exception {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		if (!ex.getResponseHeaders().containsKey("Content-Type"))
			ex.getResponseHeaders().set("Content-Type", "text/xml");
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0)
			try (OutputStream os = ex.getResponseBody()) {
				os.write(bytes);
			}
		ex.close();
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: SempStandIn PORT DATAFILE [LOOPBACK-ADDRESS [KEY-DIRECTORY for HTTPS]]");
			System.exit(2);
		}
		String address = args.length > 2 ? args[2] : "127.0.0.1";
		File keyDir = args.length > 3 ? new File(args[3]) : null;
		SempStandIn s = new SempStandIn(address, Integer.parseInt(args[0]), new File(args[1]), keyDir);
		System.out.println("SEMP stand-in listening on " + (keyDir == null ? "http" : "https") + "://" + address + ":" + s.getPort()
				+ "/SEMP, broker state from " + args[1] + (keyDir == null ? "" : ", truststore " + new File(keyDir, "truststore.p12")));
	}
}
