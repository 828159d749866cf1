package com.eg;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Base64Coder {
	/**
	 * Encodes the UTF-8 bytes, so non-ASCII text encodes the same on every platform.
	 */
	public static String encodeString(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}
}
