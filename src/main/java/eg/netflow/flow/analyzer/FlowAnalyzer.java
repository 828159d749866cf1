package eg.netflow.flow.analyzer;

import com.eg.EgInstallInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

/**
 * The flows one device exports. All analyzers share one collector: a UDP socket on the port
 * that <installDir>/NetFlow/config/netflow.properties names (CollectorPort, default 2055;
 * CollectorAddress, default all addresses). It decodes each NetFlow v5 export datagram and hands
 * its flow records to the analyzer of the device that sent it. analyze() aggregates the flows of
 * one period into the aggregation tasks the tests enabled; the first call waits until the
 * analyzer has listened for one whole period.
 */
public class FlowAnalyzer {
	private static final Hashtable<String, FlowAnalyzer> analyzers = new Hashtable<String, FlowAnalyzer>();
	private static DatagramSocket collector = null;

	private final long started = System.currentTimeMillis();
	private int frequency = 0;
	private long lastAnalysis = 0;
	private final ArrayList<Flow> received = new ArrayList<Flow>();
	private final LinkedHashMap<AggregationType, InterfaceGroupAggregator> tasks = new LinkedHashMap<AggregationType, InterfaceGroupAggregator>();
	private final ProtocolRule protocolRule = new ProtocolRule();

	/** One flow record. */
	static class Flow {
		String src;
		String dst;
		int srcPort;
		int dstPort;
		int protocol;
		int input;
		int output;
		long packets;
		long octets;
		String application;
	}

	public static FlowAnalyzer getInstance(String deviceIp, ComponentType type) {
		synchronized (analyzers) {
			String key = type + ":" + deviceIp;
			FlowAnalyzer analyzer = analyzers.get(key);
			if (analyzer == null) {
				analyzer = new FlowAnalyzer();
				analyzers.put(key, analyzer);
			}
			startCollector();
			return analyzer;
		}
	}

	private static void startCollector() {
		if (collector != null)
			return;
		Properties props = new Properties();
		File file = new File(EgInstallInfo.getInstallDir() + "/NetFlow/config/netflow.properties");
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				props.load(in);
			} catch (Exception e) {
				System.err.println("FlowAnalyzer: cannot read " + file + ": " + e);
			}
		}
		try {
			int port = Integer.parseInt(props.getProperty("CollectorPort", "2055").trim());
			String address = props.getProperty("CollectorAddress", "").trim();
			final DatagramSocket socket = address.length() > 0 ? new DatagramSocket(new InetSocketAddress(InetAddress.getByName(address), port))
					: new DatagramSocket(port);
			collector = socket;
			Thread t = new Thread("NetFlow collector " + port) {
				public void run() {
					collect(socket);
				}
			};
			t.setDaemon(true);
			t.start();
		} catch (Exception e) {
			System.err.println("FlowAnalyzer: cannot listen for NetFlow exports: " + e);
		}
	}

	private static void collect(DatagramSocket socket) {
		byte[] buf = new byte[65535];
		while (true) {
			try {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				socket.receive(packet);
				FlowAnalyzer analyzer = analyzers.get(ComponentType.NETFLOW + ":" + packet.getAddress().getHostAddress());
				if (analyzer == null)
					continue;
				List<Flow> flows = decode(packet.getData(), packet.getLength());
				synchronized (analyzer.received) {
					analyzer.received.addAll(flows);
				}
			} catch (Exception e) {
				System.err.println("FlowAnalyzer: collector stopped: " + e);
				return;
			}
		}
	}

	/**
	 * The flow records of a NetFlow v5 export datagram: a 24-byte header (version, count, ...)
	 * and count records of 48 bytes. Another version gives no records, and so do records the
	 * datagram does not hold whole.
	 */
	static List<Flow> decode(byte[] data, int length) {
		List<Flow> flows = new ArrayList<Flow>();
		if (length < 24)
			return flows;
		ByteBuffer bb = ByteBuffer.wrap(data, 0, length);
		int version = bb.getShort(0) & 0xffff;
		if (version != 5)
			return flows;
		int count = Math.min(bb.getShort(2) & 0xffff, (length - 24) / 48);
		for (int i = 0; i < count; i++) {
			int r = 24 + i * 48;
			Flow f = new Flow();
			f.src = address(data, r);
			f.dst = address(data, r + 4);
			f.input = bb.getShort(r + 12) & 0xffff;
			f.output = bb.getShort(r + 14) & 0xffff;
			f.packets = bb.getInt(r + 16) & 0xffffffffL;
			f.octets = bb.getInt(r + 20) & 0xffffffffL;
			f.srcPort = bb.getShort(r + 32) & 0xffff;
			f.dstPort = bb.getShort(r + 34) & 0xffff;
			f.protocol = data[r + 38] & 0xff;
			flows.add(f);
		}
		return flows;
	}

	private static String address(byte[] data, int at) {
		return (data[at] & 0xff) + "." + (data[at + 1] & 0xff) + "." + (data[at + 2] & 0xff) + "." + (data[at + 3] & 0xff);
	}

	/** The test period in seconds. */
	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	/** The task that aggregates this device's flows by the given type, enabled once. */
	public InterfaceGroupAggregator enableAggregationTask(AggregationType type) {
		synchronized (tasks) {
			InterfaceGroupAggregator aggregator = tasks.get(type);
			if (aggregator == null) {
				aggregator = new InterfaceGroupAggregator(type);
				tasks.put(type, aggregator);
			}
			return aggregator;
		}
	}

	/**
	 * Aggregates the flows received since the last analysis into every enabled task. Another call
	 * within the same period (tests of one device share the analyzer) keeps that result.
	 */
	public synchronized void analyze() {
		long period = frequency * 1000L;
		long now = System.currentTimeMillis();
		if (lastAnalysis == 0) {
			long wait = started + period - now;
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		} else if (now - lastAnalysis < period * 9 / 10) {
			return;
		}
		List<Flow> flows;
		synchronized (received) {
			flows = new ArrayList<Flow>(received);
			received.clear();
		}
		for (Flow f : flows)
			f.application = protocolRule.getApplication(f.protocol, f.srcPort, f.dstPort);
		List<InterfaceGroupAggregator> list;
		synchronized (tasks) {
			list = new ArrayList<InterfaceGroupAggregator>(tasks.values());
		}
		for (InterfaceGroupAggregator aggregator : list)
			aggregator.aggregate(flows);
		lastAnalysis = System.currentTimeMillis();
	}
}
