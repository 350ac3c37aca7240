/*
 * Builds random strings from a 62-character set of ASCII letters and digits, using one shared
 * java.util.Random.
 */
package com.ixvitro.root;

import java.util.Random;

public class RandomStrings {
	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final Random RANDOM = new Random();

	/** Letters and digits only, so the result can stand in a file name. */
	public static String randomString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// nextInt(62) gives 0 to 61, one index into CHARS for each character.
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
