package com.eg;

/** Reads numbers written with either a decimal point or a decimal comma. */
public class EgLangInfo {
	public static double getDoubleValue(String value) {
		String v = value.trim();
		// "3,5" reads as 3.5. When a point is present, commas are thousands marks: "1,234.5" reads
		// as 1234.5.
		if (v.indexOf(',') >= 0 && v.indexOf('.') < 0)
			v = v.replace(',', '.');
		else
			v = v.replace(",", "");
		return Double.parseDouble(v);
	}
}
