package com.eg;

/** Converts a memory size from one unit (B, KB, MB, GB, TB) to another, 1024 to a step. */
public class EgUtils {
	private static final String UNITS = "B KB MB GB TB";

	public static String convertMemoryValues(String value, String fromUnit, String toUnit) {
		double v = Double.parseDouble(value.trim());
		int from = unitIndex(fromUnit);
		int to = unitIndex(toUnit);
		// Example: "2" GB to MB is 2 * 1024^(3-2) = 2048.0. The result is always the text of a
		// double, and an unknown unit throws.
		return String.valueOf(v * Math.pow(1024, from - to));
	}

	private static int unitIndex(String unit) {
		String[] units = UNITS.split(" ");
		for (int i = 0; i < units.length; i++)
			if (units[i].equalsIgnoreCase(unit.trim()))
				return i;
		throw new IllegalArgumentException("unknown memory unit " + unit);
	}
}
