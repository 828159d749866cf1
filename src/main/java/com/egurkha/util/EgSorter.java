package com.egurkha.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts rows, each an ArrayList of numColumns values, by one column. The type says how that
 * column compares ("Double" and "Long" as numbers, anything else as text), the order is "asc" or "desc".
 */
public class EgSorter {
	private final ArrayList rows;
	private final int numColumns;

	public EgSorter(ArrayList rows, int numColumns) {
		this.rows = rows;
		this.numColumns = numColumns;
	}

	public List sort(int column, String type, String order) {
		ArrayList sorted = new ArrayList(rows);
		Comparator<Object> byColumn = (a, b) -> {
			Object x = ((List) a).size() > column ? ((List) a).get(column) : null;
			Object y = ((List) b).size() > column ? ((List) b).get(column) : null;
			if (x == null || y == null)
				return x == null ? (y == null ? 0 : -1) : 1;
			if ("Double".equalsIgnoreCase(type) || "Long".equalsIgnoreCase(type))
				return Double.compare(Double.parseDouble(x.toString()), Double.parseDouble(y.toString()));
			return x.toString().compareTo(y.toString());
		};
		sorted.sort("desc".equalsIgnoreCase(order) ? byColumn.reversed() : byColumn);
		return sorted;
	}
}
