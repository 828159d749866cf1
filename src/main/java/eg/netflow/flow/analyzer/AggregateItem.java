package eg.netflow.flow.analyzer;

/**
 * The traffic of one group (see AggregationType) on one interface in one period: octets and
 * packets that came in on the interface and that went out through it, and the input and output
 * interfaces of the first flow of the group.
 */
public class AggregateItem {
	private final Object[] groupByElements;
	private final int input;
	private final int output;
	private long inOctets;
	private long outOctets;
	private long inPackets;
	private long outPackets;

	AggregateItem(Object[] groupByElements, int input, int output) {
		this.groupByElements = groupByElements;
		this.input = input;
		this.output = output;
	}

	public Object[] getGroupByElements() {
		return groupByElements;
	}

	public int getInput() {
		return input;
	}

	public int getOutput() {
		return output;
	}

	public long getInOctets() {
		return inOctets;
	}

	public long getOutOctets() {
		return outOctets;
	}

	public long getInPackets() {
		return inPackets;
	}

	public long getOutPackets() {
		return outPackets;
	}

	void add(long inOct, long outOct, long inPkts, long outPkts) {
		inOctets += inOct;
		outOctets += outOct;
		inPackets += inPkts;
		outPackets += outPkts;
	}
}
