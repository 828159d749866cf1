package eg.netflow.flow.analyzer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The rules the NetFlow tests rest on: datagram decoding, per-interface aggregation and top-N order, protocol rules. */
public class NetFlowAnalyzerRulesTest {

	private static byte[] v5(int version, int count, int records) {
		// NetFlow v5: a 24-byte header plus 48 bytes per record, so two records take 120 bytes.
		// The header fields are version, count, uptime 1000, seconds, nanoseconds 0, sequence 7,
		// and a zero engine/sampling word.
		ByteBuffer bb = ByteBuffer.allocate(24 + 48 * records);
		bb.putShort((short) version).putShort((short) count).putInt(1000).putInt(1700000000).putInt(0).putInt(7).putInt(0);
		return bb.array();
	}

	private static void record(byte[] data, int i, int[] src, int[] dst, int in, int out, long pkts, long octets, int sport, int dport, int proto) {
		ByteBuffer bb = ByteBuffer.wrap(data);
		// Record offsets: source address 0, destination 4, input interface 12, output 14, packets
		// 16, octets 20, source port 32, destination port 34, protocol 38.
		int r = 24 + 48 * i;
		for (int k = 0; k < 4; k++) {
			data[r + k] = (byte) src[k];
			data[r + 4 + k] = (byte) dst[k];
		}
		bb.putShort(r + 12, (short) in).putShort(r + 14, (short) out).putInt(r + 16, (int) pkts).putInt(r + 20, (int) octets);
		bb.putShort(r + 32, (short) sport).putShort(r + 34, (short) dport);
		data[r + 38] = (byte) proto;
	}

	private static FlowAnalyzer.Flow flow(String src, String dst, int sport, int dport, int proto, long pkts, long octets, int in, int out) {
		FlowAnalyzer.Flow f = new FlowAnalyzer.Flow();
		f.src = src;
		f.dst = dst;
		f.srcPort = sport;
		f.dstPort = dport;
		f.protocol = proto;
		f.packets = pkts;
		f.octets = octets;
		f.input = in;
		f.output = out;
		f.application = new ProtocolRule().getApplication(proto, sport, dport);
		return f;
	}

	@Test
	public void decodesV5RecordsWithUnsignedFields() {
		byte[] data = v5(5, 2, 2);
		// Output 40000, octets 3000000000 and port 51000 overflow the signed short and int they
		// are written as (40000 becomes -25536). They read back only if decoding is unsigned.
		record(data, 0, new int[] { 10, 1, 1, 10 }, new int[] { 192, 168, 200, 254 }, 3, 40000, 12, 3000000000L, 51000, 443, 6);
		record(data, 1, new int[] { 172, 16, 0, 1 }, new int[] { 10, 1, 1, 10 }, 7, 3, 1, 64, 0, 0, 1);
		List<FlowAnalyzer.Flow> flows = FlowAnalyzer.decode(data, data.length);
		assertEquals(2, flows.size());
		FlowAnalyzer.Flow f = flows.get(0);
		assertEquals("10.1.1.10", f.src);
		assertEquals("192.168.200.254", f.dst);
		assertEquals(3, f.input);
		assertEquals(40000, f.output);
		assertEquals(12, f.packets);
		assertEquals(3000000000L, f.octets);
		assertEquals(51000, f.srcPort);
		assertEquals(443, f.dstPort);
		assertEquals(6, f.protocol);
		assertEquals("172.16.0.1", flows.get(1).src);
		assertEquals(1, flows.get(1).protocol);
	}

	@Test
	public void decodesOnlyWholeV5Records() {
		// A version-9 header on a v5 layout is rejected.
		byte[] v9 = v5(9, 1, 1);
		assertTrue(FlowAnalyzer.decode(v9, v9.length).isEmpty(), "another version");
		// 20 bytes is short of the 24-byte header.
		byte[] shortHeader = new byte[20];
		assertTrue(FlowAnalyzer.decode(shortHeader, shortHeader.length).isEmpty(), "no whole header");
		byte[] data = v5(5, 3, 3);
		record(data, 0, new int[] { 1, 1, 1, 1 }, new int[] { 2, 2, 2, 2 }, 1, 2, 1, 100, 1, 2, 17);
		record(data, 1, new int[] { 1, 1, 1, 1 }, new int[] { 2, 2, 2, 2 }, 1, 2, 1, 100, 1, 2, 17);
		// The header claims 3 records. A length of 168 - 10 = 158 holds only 120 bytes of whole
		// records. The zeroed third record still decodes when whole.
		assertEquals(2, FlowAnalyzer.decode(data, data.length - 10).size(), "a cut third record is left out");
		assertEquals(3, FlowAnalyzer.decode(data, data.length).size());
	}

	private static List<FlowAnalyzer.Flow> traffic() {
		List<FlowAnalyzer.Flow> flows = new ArrayList<FlowAnalyzer.Flow>();
		flows.add(flow("10.0.0.1", "10.0.9.9", 40000, 80, 6, 10, 5000, 1, 2));
		flows.add(flow("10.0.9.9", "10.0.0.1", 80, 40000, 6, 20, 20000, 2, 1));
		flows.add(flow("10.0.0.2", "10.0.9.9", 40001, 443, 6, 5, 8000, 1, 2));
		flows.add(flow("10.0.0.1", "10.0.9.8", 40002, 22, 6, 3, 1000, 1, 2));
		flows.add(flow("10.0.0.3", "10.0.0.4", 5000, 5001, 17, 2, 700, 3, 3));
		return flows;
	}

	@Test
	public void countsEachFlowInOnItsInputAndOutOnItsOutputInterface() {
		InterfaceGroupAggregator sources = new InterfaceGroupAggregator(AggregationType.NF_INTERFACE_SOURCE_MATRIX);
		assertNull(sources.getInterfaceIDs(), "nothing aggregated yet");
		sources.aggregate(traffic());
		assertArrayEquals(new int[] { 1, 2, 3 }, sources.getInterfaceIDs());
		// Order is in octets, out octets, in packets, out packets. On interface 1: in
		// 5000+8000+1000 = 14000 over 10+5+3 = 18 packets; out is flow 2's 20000 over 20.
		assertArrayEquals(new long[] { 14000, 20000, 18, 20 }, sources.getTotalValues(1));
		assertArrayEquals(new long[] { 20000, 14000, 20, 18 }, sources.getTotalValues(2));
		// in and out on the same interface: local traffic, both directions there
		assertArrayEquals(new long[] { 700, 700, 2, 2 }, sources.getTotalValues(3));
		AggregateItem local = sources.getSortedList(3, 2).get(0);
		assertEquals(local.getInput(), local.getOutput());
		assertNull(sources.getTotalValues(4));
		assertTrue(sources.getSortedList(4, 0).isEmpty());
		// The sum of each interface's in and out: 34000 + 34000 + 1400 = 69400.
		assertEquals(2 * (14000 + 20000 + 700), sources.getTotalIfOctets());

		AggregateItem src1 = sources.getSortedList(1, 0).get(1);
		assertEquals("10.0.0.1", src1.getGroupByElements()[0]);
		assertEquals(6000, src1.getInOctets());
		assertEquals(13, src1.getInPackets());
		assertEquals(0, src1.getOutOctets());

		// a new period replaces the last one
		sources.aggregate(new ArrayList<FlowAnalyzer.Flow>());
		// Aggregating an empty list leaves no interfaces, not the previous ones.
		assertNull(sources.getInterfaceIDs());
	}

	private static List<String> names(List<AggregateItem> items, int element) {
		List<String> names = new ArrayList<String>();
		for (AggregateItem ai : items)
			names.add(ai.getGroupByElements()[element].toString());
		return names;
	}

	@Test
	public void topNIsOrderedByTheChosenDirectionAndCut() {
		InterfaceGroupAggregator sources = new InterfaceGroupAggregator(AggregationType.NF_INTERFACE_SOURCE_MATRIX);
		sources.aggregate(traffic());
		// Direction 0 is in octets, 1 is out and 2 is both; n = 0 gives nothing.
		assertEquals(List.of("10.0.0.2", "10.0.0.1"), names(sources.getTopN(1, 2, 0), 0), "by in octets");
		assertEquals("10.0.9.9", names(sources.getTopN(1, 1, 1), 0).get(0), "by out octets");
		assertEquals(List.of("10.0.9.9", "10.0.0.2", "10.0.0.1"), names(sources.getTopN(1, 5, 2), 0), "by both");
		assertTrue(sources.getTopN(1, 0, 0).isEmpty());

		InterfaceGroupAggregator apps = new InterfaceGroupAggregator(AggregationType.NF_INTERFACE_PROTOCOLS_MATRIX);
		apps.aggregate(traffic());
		// HTTP: 5000 in plus 20000 from port 80's replies, ahead of HTTPS 8000 and SSH 1000. The
		// UDP flow is on interface 3.
		assertEquals(List.of("HTTP", "HTTPS", "SSH"), names(apps.getTopNForApps(1, 3), 0));
		AggregateItem http = apps.getTopNForApps(1, 1).get(0);
		assertEquals(5000, http.getInOctets());
		assertEquals(20000, http.getOutOctets());
	}

	@Test
	public void conversationsJoinBothDirections() {
		InterfaceGroupAggregator pairs = new InterfaceGroupAggregator(AggregationType.NF_INTERFACE_SOURCE_DESTINATION_MATRIX);
		pairs.aggregate(traffic());
		// Sorted by both directions: 9.9→0.1 at 20000, 0.2→9.9 at 8000, 0.1→9.9 at 5000, 0.1→9.8
		// at 1000. Element 2 is the conversation hash.
		List<AggregateItem> items = pairs.getTopN(1, 10, 2);
		assertEquals(4, items.size());
		Object[] there = items.get(2).getGroupByElements();
		Object[] back = items.get(0).getGroupByElements();
		assertEquals("10.0.9.9", back[0]);
		assertEquals("10.0.0.1", there[0]);
		assertEquals(back[2], there[2], "one conversation hash for both directions");
		assertTrue(!there[2].equals(items.get(1).getGroupByElements()[2]), "another pair, another conversation");

		// Joining the two 0.1/9.9 directions leaves three conversations. The first has 10+20 = 30
		// packets.
		List<AggregateItem> convers = pairs.getSortedListforConvers(1, 2);
		assertEquals(3, convers.size());
		AggregateItem first = convers.get(0);
		assertEquals("10.0.0.1", first.getGroupByElements()[0]);
		assertEquals(5000, first.getInOctets());
		assertEquals(20000, first.getOutOctets());
		assertEquals(30, first.getInPackets() + first.getOutPackets());
	}

	@Test
	public void protocolRulesNameApplications() {
		ProtocolRule rule = new ProtocolRule();
		// Unknown-application counts are shared by every ProtocolRule, as the new instance at 443
		// shows. Counts from earlier tests are taken as the starting point.
		Hashtable before = (Hashtable) rule.getUnknownApp().get(0);
		int seen = before.get("TCP/8999") == null ? 0 : (Integer) before.get("TCP/8999");
		assertEquals("HTTPS", rule.getApplication(6, 51000, 443), "destination port");
		assertEquals("DNS", rule.getApplication(17, 53, 51000), "source port of a reply");
		assertEquals("DNS", rule.getApplication(6, 50000, 53));
		assertEquals("UDP/5000", rule.getApplication(17, 5000, 5001), "no rule for the port");
		assertEquals("ICMP", rule.getApplication(1, 0, 0));
		assertEquals("IP/253", rule.getApplication(253, 0, 0));
		// With no rule for either port, the name carries the smaller port in these cases: 5000 of
		// 5000/5001, and 8999 whichever side it is on.
		assertEquals("TCP/8999", rule.getApplication(6, 8999, 52000));
		assertEquals("TCP/8999", rule.getApplication(6, 52001, 8999));
		Hashtable unknown = (Hashtable) new ProtocolRule().getUnknownApp().get(0);
		assertEquals(seen + 2, unknown.get("TCP/8999"));
		assertTrue(unknown.containsKey("IP/253"));
		// Named applications are never counted as unknown.
		assertTrue(!unknown.containsKey("HTTPS") && !unknown.containsKey("ICMP"));
	}
}
