/*
 * Holds a default external-storage directory path and an availability flag, and reports whether a
 * given path names an existing, readable file.
 */
package com.ralvanix.cardgame.utils;

import java.io.File;

public class SDCardUtils {
	public static String SDCARD_DIR = "/sdcard/.cardgame_files001/";
	public static boolean sdcard_available = true;
	
	public static boolean checkFileExits(String filename) {
		boolean exits = false;
		try {
			File f_ = new File(filename);
			if (null != f_) {
				if (f_.exists() && f_.canRead()) {
					exits = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exits;
	}
}
