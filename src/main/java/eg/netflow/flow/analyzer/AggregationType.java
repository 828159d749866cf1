package eg.netflow.flow.analyzer;

/**
 * How an aggregation task groups the flows of each interface: the group-by elements an
 * AggregateItem of that task holds.
 */
public enum AggregationType {
	/** [source address] */
	NF_INTERFACE_SOURCE_MATRIX,
	/** [destination address] */
	NF_INTERFACE_DESTINATION_MATRIX,
	/** [source address, destination address, conversation hash (Integer, the same both ways)] */
	NF_INTERFACE_SOURCE_DESTINATION_MATRIX,
	/** [source address, destination address, source port, destination port, protocol] */
	NF_INTERFACE_SOURCE_DESTINATION_PORT_MATRIX,
	/** [application] */
	NF_INTERFACE_PROTOCOLS_MATRIX,
	/** [source address, destination address, application] */
	NF_INTERFACE_SOURCE_DESTINATION_PROTOCOL_MATRIX;

	Object[] groupBy(FlowAnalyzer.Flow f) {
		switch (this) {
		case NF_INTERFACE_SOURCE_MATRIX:
			return new Object[] { f.src };
		case NF_INTERFACE_DESTINATION_MATRIX:
			return new Object[] { f.dst };
		case NF_INTERFACE_SOURCE_DESTINATION_MATRIX:
			return new Object[] { f.src, f.dst, Integer.valueOf(conversation(f.src, f.dst)) };
		case NF_INTERFACE_SOURCE_DESTINATION_PORT_MATRIX:
			return new Object[] { f.src, f.dst, Integer.valueOf(f.srcPort), Integer.valueOf(f.dstPort), Integer.valueOf(f.protocol) };
		case NF_INTERFACE_PROTOCOLS_MATRIX:
			return new Object[] { f.application };
		default:
			return new Object[] { f.src, f.dst, f.application };
		}
	}

	/** Identifies the conversation of two hosts whichever way the flow goes. */
	static int conversation(String a, String b) {
		return a.compareTo(b) <= 0 ? (a + "-" + b).hashCode() : (b + "-" + a).hashCode();
	}
}
