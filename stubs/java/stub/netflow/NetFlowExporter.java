package stub.netflow;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for a router or switch that exports NetFlow: sends the flow records of a CSV file
 * (src,dst,srcPort,dstPort,protocol,packets,octets,input,output; '#' starts a comment) as
 * NetFlow v5 export datagrams (at most 30 records each) over UDP to a collector, from the
 * device's own loopback address, once or every N seconds.
 *
 * java -cp target/test-classes stub.netflow.NetFlowExporter -collector 127.0.0.1:2055
 *      -device 127.0.0.1 -flows stubs/netflow/flows.csv [-every 5]
 */
public class NetFlowExporter {
	private static final long bootTime = System.currentTimeMillis();
	private static int sequence = 0;

	/** Sends the records of the file once; returns how many records were sent. */
	public static int send(String device, String collectorHost, int collectorPort, String flowsFile) throws IOException {
		List<String[]> records = new ArrayList<String[]>();
		for (String line : Files.readAllLines(Paths.get(flowsFile))) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#"))
				continue;
			String[] f = line.split("\\s*,\\s*");
			if (f.length != 9)
				throw new IOException("not a flow record (9 fields): " + line);
			records.add(f);
		}
		try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(device), 0))) {
			InetSocketAddress to = new InetSocketAddress(InetAddress.getByName(collectorHost), collectorPort);
			for (int from = 0; from < records.size(); from += 30) {
				List<String[]> part = records.subList(from, Math.min(from + 30, records.size()));
				byte[] data = datagram(part);
				socket.send(new DatagramPacket(data, data.length, to));
			}
		}
		return records.size();
	}

	private static synchronized byte[] datagram(List<String[]> records) throws IOException {
		ByteBuffer bb = ByteBuffer.allocate(24 + 48 * records.size());
		long now = System.currentTimeMillis();
		int uptime = (int) (now - bootTime);
		bb.putShort((short) 5).putShort((short) records.size()).putInt(uptime).putInt((int) (now / 1000))
				.putInt((int) (now % 1000) * 1000000).putInt(sequence).put((byte) 0).put((byte) 0).putShort((short) 0);
		sequence += records.size();
		for (String[] f : records) {
			bb.put(InetAddress.getByName(f[0]).getAddress()).put(InetAddress.getByName(f[1]).getAddress()).putInt(0);
			bb.putShort((short) Integer.parseInt(f[7])).putShort((short) Integer.parseInt(f[8]));
			bb.putInt((int) Long.parseLong(f[5])).putInt((int) Long.parseLong(f[6]));
			// First and last both take the send time, so every flow lasts zero milliseconds,
			// unlike a real exporter, which gives the uptimes of its first and last packets.
			bb.putInt(uptime).putInt(uptime);
			bb.putShort((short) Integer.parseInt(f[2])).putShort((short) Integer.parseInt(f[3]));
			// TCP flags and ToS are always zero here, as are the AS numbers and masks that follow.
			bb.put((byte) 0).put((byte) 0).put((byte) Integer.parseInt(f[4])).put((byte) 0);
			bb.putShort((short) 0).putShort((short) 0).put((byte) 0).put((byte) 0).putShort((short) 0);
		}
		return bb.array();
	}

	public static void main(String[] args) throws Exception {
		String collector = "127.0.0.1:2055", device = "127.0.0.1", flows = null;
		int every = 0;
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("-collector"))
				collector = args[i + 1];
			else if (args[i].equals("-device"))
				device = args[i + 1];
			else if (args[i].equals("-flows"))
				flows = args[i + 1];
			else if (args[i].equals("-every"))
				every = Integer.parseInt(args[i + 1]);
		}
		if (flows == null) {
			System.err.println("usage: NetFlowExporter -collector host:port -device address -flows file.csv [-every seconds]");
			System.exit(2);
		}
		String host = collector.substring(0, collector.lastIndexOf(':'));
		int port = Integer.parseInt(collector.substring(collector.lastIndexOf(':') + 1));
		do {
			int n = send(device, host, port, flows);
			System.out.println("NetFlowExporter: sent " + n + " flow records from " + device + " to " + collector);
			if (every > 0)
				Thread.sleep(every * 1000L);
		} while (every > 0);
	}
}
