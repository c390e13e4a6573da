package com.fenrelio.speedx;

import java.util.Arrays;

/**
 * Base64 encoding and decoding of byte arrays.
 */
public final class Base64Codec {

	private static final char[] ALPHABET =
			 "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
						  .toCharArray();

	private static final int[] DECODE_TABLE = new int[256];
	
	static {
		Arrays.fill(DECODE_TABLE, -1);
		for (int i = 0, n = ALPHABET.length; i < n; i++) {
			// Every character outside the alphabet keeps -1, which decode treats as skippable.
			DECODE_TABLE[ALPHABET[i]] = i;
		}
		// Padding maps to zero, so decode stops its trailing scan at it and counts it as a padded
		// character.
		DECODE_TABLE['='] = 0;
	}

	/**
	 * Encodes a byte array using a Base64 representation of the byte array.
	 * 
	 * @param bytes the byte array to encode.
	 * @return a char array with the base64 representation of the byte array.
	 */
	private static char[] encode(byte[] bytes) {
		int i = 0;
		int n = 0;
		int index = 0;
		int out = 0;
		int nGroups = 0;
		char[] result = null;
		n = (bytes != null ? bytes.length : 0);
		if (n == 0) {
			result = new char[0];
		} else {
			nGroups = n / 3;
			// Output length rounds up to whole groups of four: 4 bytes give ((4 - 1) / 3 + 1) * 4
			// = 8 chars.
			result = new char[((n - 1) / 3 + 1) << 2];
			for(i = 0; i < nGroups * 3; ) {
				index = (bytes[i++] & 0xff) << 16
						| (bytes[i++] & 0xff) << 8
						| (bytes[i++] & 0xff);
				result[out++] = ALPHABET[(index >>> 18) & 0x3f];
				result[out++] = ALPHABET[(index >>> 12) & 0x3f];
				result[out++] = ALPHABET[(index >>> 6) & 0x3f];
				result[out++] = ALPHABET[index & 0x3f];
			}
			i = n - nGroups * 3;
			if (i > 0) {
				// The leftover bytes are packed so the top chars sit at bits 12 and 6; one byte
				// leaves two chars plus two '='.
				index = ((bytes[nGroups * 3] & 0xff) << 10)
						| (i == 2 ? (bytes[n - 1] & 0xff) << 2 : 0);
				result[result.length - 4] = ALPHABET[index >> 12];
				result[result.length - 3] = ALPHABET[(index >>> 6) & 0x3f];
				result[result.length - 2] =
					 (i == 2 ? ALPHABET[index & 0x3f] : '=');
				result [result.length - 1] = '=';
			}
		}
		return result;
	}

	/**
	 * Encodes a byte array as a String using a Base64 representation.
	 *
	 * @param bytes the byte array to encode.
	 * @return the Base64 representation of a byte array.
	 */
	public static final String encodeToString(byte[] bytes)	{
		return new String(encode(bytes));
	}
	
	/**
	 * Decode a string representation of a Base64 representation of a byte
	 * array.
	 *
	 * @param string the Base64 encoded string to decode
	 * @return the decoded byte array, or null if the length of the valid
	 *         characters is not a multiple of four.
	 */
	public static final byte[] decode(String string) {
		int n = (string != null ? string.length() : 0);
		byte[] result = null;
		if (n == 0) {
			result = new byte[0];
		} else {
			int j = 0;
			int k = 0;
			for(int i = 0; i < n; i++) {
				// Counts characters outside the alphabet, such as line breaks, so only alphabet
				// characters and padding must make whole groups of four.
				if (DECODE_TABLE[string.charAt(i)] < 0) j++;
			}
			if ((n - j) % 4 == 0) {
				int i;
				// Walks back over trailing padding and invalid characters, counting '=' so they
				// are dropped from the byte count.
				for(i = n; i > 1 && DECODE_TABLE[string.charAt(--i)] <= 0; ) {
					if (string.charAt(i) == '=') k++;
				}
				// Each char carries 6 bits: 8 chars with one '=' give 8 * 6 / 8 - 1 = 5 bytes.
				j = ((n - j) * 6 >> 3) - k;
                result = new byte[j];
                k = j;
                for(n = i = 0; i < k; ) {
                	j = 0;
                	for(int z = 0; z < 4; z++) {
                		int c = DECODE_TABLE[string.charAt(n++)];
                		if (c >= 0) {
                			j |= (c << (18 - z * 6));
                		} else {
                			// Skipped characters do not use up one of the four slots of a group.
                			z--;
                		}
                	}
                	result[i++] = (byte)(j >> 16);
                	if (i < k) {
                		result[i++] = (byte)(j >> 8);
                		if (i < k) {    
                			result[i++] = (byte)j;        
                		}    
                	}
                }
			}
		}
		return result;
	}
}
