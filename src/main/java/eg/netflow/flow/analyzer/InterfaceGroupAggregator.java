package eg.netflow.flow.analyzer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * One aggregation task of a device: the flows of the last analysed period grouped per interface
 * by its AggregationType. A flow counts as in traffic on its input interface and as out traffic
 * on its output interface (both on one interface when they are the same).
 */
public class InterfaceGroupAggregator {
	private final AggregationType type;
	private TreeMap<Integer, LinkedHashMap<List<Object>, AggregateItem>> items = new TreeMap<Integer, LinkedHashMap<List<Object>, AggregateItem>>();
	// per interface: in octets, out octets, in packets, out packets
	private TreeMap<Integer, long[]> totals = new TreeMap<Integer, long[]>();
	private long totalIfOctets = 0;

	InterfaceGroupAggregator(AggregationType type) {
		this.type = type;
	}

	/** Replaces what the task holds by the aggregation of these flows. */
	synchronized void aggregate(List<FlowAnalyzer.Flow> flows) {
		items = new TreeMap<Integer, LinkedHashMap<List<Object>, AggregateItem>>();
		totals = new TreeMap<Integer, long[]>();
		totalIfOctets = 0;
		for (FlowAnalyzer.Flow f : flows) {
			Object[] key = type.groupBy(f);
			add(f.input, key, f, true);
			add(f.output, key, f, false);
		}
	}

	private void add(int ifIndex, Object[] key, FlowAnalyzer.Flow f, boolean in) {
		LinkedHashMap<List<Object>, AggregateItem> group = items.get(ifIndex);
		if (group == null) {
			group = new LinkedHashMap<List<Object>, AggregateItem>();
			items.put(ifIndex, group);
		}
		List<Object> k = Arrays.asList(key);
		AggregateItem item = group.get(k);
		if (item == null) {
			item = new AggregateItem(key, f.input, f.output);
			group.put(k, item);
		}
		long[] t = totals.get(ifIndex);
		if (t == null) {
			t = new long[4];
			totals.put(ifIndex, t);
		}
		if (in) {
			item.add(f.octets, 0, f.packets, 0);
			t[0] += f.octets;
			t[2] += f.packets;
		} else {
			item.add(0, f.octets, 0, f.packets);
			t[1] += f.octets;
			t[3] += f.packets;
		}
		totalIfOctets += f.octets;
	}

	/** The interfaces that had traffic, in index order, or null when none had. */
	public synchronized int[] getInterfaceIDs() {
		if (items.isEmpty())
			return null;
		int[] ids = new int[items.size()];
		int i = 0;
		for (Integer id : items.keySet())
			ids[i++] = id;
		return ids;
	}

	/** In and out octets of all interfaces together. */
	public synchronized long getTotalIfOctets() {
		return totalIfOctets;
	}

	/** In octets, out octets, in packets and out packets of an interface, or null. */
	public synchronized long[] getTotalValues(int ifIndex) {
		long[] t = totals.get(ifIndex);
		return t == null ? null : t.clone();
	}

	/**
	 * All groups of an interface, largest first by in octets (sortBy 0), out octets (1) or in
	 * and out together (any other value).
	 */
	public synchronized List<AggregateItem> getSortedList(int ifIndex, int sortBy) {
		LinkedHashMap<List<Object>, AggregateItem> group = items.get(ifIndex);
		if (group == null)
			return new ArrayList<AggregateItem>();
		return sort(new ArrayList<AggregateItem>(group.values()), sortBy);
	}

	/** The first n of getSortedList. */
	public List<AggregateItem> getTopN(int ifIndex, int n, int sortBy) {
		List<AggregateItem> list = getSortedList(ifIndex, sortBy);
		return n < list.size() ? new ArrayList<AggregateItem>(list.subList(0, Math.max(n, 0))) : list;
	}

	/** The n applications (or groups) of an interface with the most octets in and out. */
	public List<AggregateItem> getTopNForApps(int ifIndex, int n) {
		return getTopN(ifIndex, n, 2);
	}

	/**
	 * The conversations of an interface: the two directions between the same two hosts are one
	 * item, named as the first direction seen; sorted as getSortedList.
	 */
	public synchronized List<AggregateItem> getSortedListforConvers(int ifIndex, int sortBy) {
		LinkedHashMap<List<Object>, AggregateItem> group = items.get(ifIndex);
		if (group == null)
			return new ArrayList<AggregateItem>();
		LinkedHashMap<List<Object>, AggregateItem> convers = new LinkedHashMap<List<Object>, AggregateItem>();
		for (AggregateItem item : group.values()) {
			Object[] e = item.getGroupByElements();
			String a = e[0].toString(), b = e.length > 1 ? e[1].toString() : "";
			List<Object> k = a.compareTo(b) <= 0 ? Arrays.<Object>asList(a, b) : Arrays.<Object>asList(b, a);
			AggregateItem c = convers.get(k);
			if (c == null) {
				c = new AggregateItem(e, item.getInput(), item.getOutput());
				convers.put(k, c);
			}
			c.add(item.getInOctets(), item.getOutOctets(), item.getInPackets(), item.getOutPackets());
		}
		return sort(new ArrayList<AggregateItem>(convers.values()), sortBy);
	}

	private static List<AggregateItem> sort(List<AggregateItem> list, final int sortBy) {
		list.sort(Comparator.comparingLong((AggregateItem ai) -> sortBy == 0 ? ai.getInOctets()
				: sortBy == 1 ? ai.getOutOctets() : ai.getInOctets() + ai.getOutOctets()).reversed());
		return list;
	}
}
