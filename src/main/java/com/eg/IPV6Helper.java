package com.eg;

import java.util.regex.Pattern;

/** Tells IPv4 and IPv6 address literals apart from host names. */
public class IPV6Helper {
	private static final Pattern IPV4 = Pattern.compile(
			"^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

	public static boolean validateIPV4(String address) {
		return address != null && IPV4.matcher(address.trim()).matches();
	}

	public static boolean validateIPV6(String address) {
		if (address == null)
			return false;
		String a = address.trim();
		if (a.startsWith("[") && a.endsWith("]"))
			a = a.substring(1, a.length() - 1);
		// A zone suffix such as "%eth0" is dropped before the address is checked.
		int zone = a.indexOf('%');
		if (zone >= 0)
			a = a.substring(0, zone);
		// Only hex digits, ':' and '.' pass, so getByName below always parses a literal and never
		// looks up a host name.
		if (a.indexOf(':') < 0 || !a.matches("[0-9a-fA-F:.]+"))
			return false;
		try {
			return java.net.InetAddress.getByName(a) instanceof java.net.Inet6Address;
		} catch (Exception e) {
			return false;
		}
	}
}
