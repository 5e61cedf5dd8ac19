/*
 * Converts between integers and big-endian byte arrays, formats MD5 digests as hex, and measures
 * the distance between points. FileCheckSum reuses toHex, so file digests and string digests share
 * one format.
 */
package com.ralvanix.cardgame.utils;

import java.security.MessageDigest;

/**
 * Byte-order, digest and geometry helpers. Integers are big-endian (network order), the same
 * order DataOutputStream.writeInt uses for the length prefix in TcpClient.send.
 */
public class JavaUtils {

	public static byte[] intToByteArray(int value) {
		byte[] result = new byte[4];
		for (int i = 0; i < 4; i++) {
			// Byte i takes bits 31-8i down to 24-8i; for 0x01020304 that gives { 1, 2, 3, 4 }.
			result[i] = (byte) (value >>> (24 - i * 8));
		}
		return result;
	}

	public static byte[] longToByteArray(long value) {
		byte[] result = new byte[8];
		for (int i = 0; i < 8; i++) {
			result[i] = (byte) (value >>> (56 - i * 8));
		}
		return result;
	}

	/**
	 * Reads the first 4 bytes.
	 */
	public static int byteArrayToInt(byte[] bytes) {
		int result = 0;
		for (int i = 0; i < 4; i++) {
			// The & 0xff stops sign extension, so byte 0xff adds 255 rather than -1. An array of
			// fewer than 4 bytes throws ArrayIndexOutOfBoundsException.
			result = (result << 8) | (bytes[i] & 0xff);
		}
		return result;
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of the string.
	 */
	public static String getMD5Code(String text) {
		try {
			return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	static String toHex(byte[] bytes) {
		StringBuilder result = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// High nibble first, two digits per byte, so a 16-byte MD5 gives 32 characters.
			result.append(Character.forDigit((b >> 4) & 0xf, 16));
			result.append(Character.forDigit(b & 0xf, 16));
		}
		return result.toString();
	}

	/**
	 * Distance between (x1, y1) and (x2, y2).
	 */
	public static float length(float x1, float y1, float x2, float y2) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
