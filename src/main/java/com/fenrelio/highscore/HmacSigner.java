package com.fenrelio.highscore;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class HmacSigner {
	
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
											   '6', '7', '8', '9', 'a', 'b',
											   'c', 'd', 'e', 'f' };
	private Mac mac;
	
	/**
	 * constructor - create Mac and initialize with key
	 * @param key the HMAC-SHA1 key
	 */
	public HmacSigner(String key) {
		try {
			SecretKeySpec spec = new SecretKeySpec(key.getBytes("ASCII7"),
					"HmacSHA1");
			mac = Mac.getInstance("HmacSHA1");
			mac.init(spec);
		} catch (UnsupportedEncodingException e) {
			
		} catch (InvalidKeyException e) {
			
		} catch (NoSuchAlgorithmException e) {
			
		}
	}
	
	/**
	 * Sign a string with the already-initialized Mac
	 * @param str string to sign
	 * @return the signature as a string of hex digits
	 */
	public final String sign(String str) {
		byte[] sig = null;
		try {
			sig = mac.doFinal(str.getBytes("ASCII7"));
		} catch (UnsupportedEncodingException e) {
			
		}
		char[] hex = new char[40];
		for (int i = 0; i < 20; i++) {
			int b = sig[i] & 0xFF;
			hex[i * 2] = HEX_DIGITS[b >> 4];
			hex[i * 2 + 1] = HEX_DIGITS[b & 0x0F];
		}
		return new String(hex);
	}
}
