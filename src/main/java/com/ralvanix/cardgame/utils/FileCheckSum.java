/*
 * Computes the MD5 of a file by streaming it in 8 KB chunks, then compares the hex form that
 * JavaUtils.toHex builds with the expected value.
 */
package com.ralvanix.cardgame.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Checks a downloaded file against the line given for it in checksum.txt: the lower-case hex
 * MD5 of the file's bytes, as JavaUtils.getMD5Code writes digests.
 */
public class FileCheckSum {

	/**
	 * False when the digest differs or the file cannot be read. Case and surrounding spaces of
	 * the expected value are ignored.
	 */
	public static boolean Check(String file_path, String checksum) {
		if (file_path == null || checksum == null) {
			return false;
		}
		InputStream input = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			input = new FileInputStream(file_path);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = input.read(buffer)) > 0) {
				// Only the bytes read on each pass go into the digest, so a short last chunk does
				// not pull in stale buffer contents.
				md5.update(buffer, 0, read);
			}
			return JavaUtils.toHex(md5.digest()).equalsIgnoreCase(checksum.trim());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// The stream is closed on every path, including the case where input is still null
			// because the digest lookup or the open failed.
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
