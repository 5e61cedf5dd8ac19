/*
 * Resolves asset names to libGDX file handles: a PNG under a cards, map or story folder that is
 * not in local_files comes from the SD card directory, and every other name comes from internal
 * assets.
 */
package com.ralvanix.cardgame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.ralvanix.cardgame.utils.SDCardUtils;

import java.util.HashSet;

public class XFileHandleResolver implements FileHandleResolver {

	private HashSet<String> local_files = null;

	public XFileHandleResolver(HashSet<String> local_files) {
		this.local_files = local_files;
	}

	@Override
	public FileHandle resolve(String fileName) {
		if (fileName.endsWith(".png")) {
			// For "img/cards/a.png" the second part "cards" is checked and only "a.png" is
			// appended to SDCARD_DIR.
			String[] xxx = fileName.split("/");
			if (xxx.length > 2) {
				String xx = xxx[1];
				if (xx.equals("cards") || xx.equals("map")
						|| xx.equals("story")) {
					if (!local_files.contains(fileName)) {
						return Gdx.files.absolute(SDCardUtils.SDCARD_DIR
								+ xxx[2]);
					}
				}
			}
		}
		return Gdx.files.internal(fileName);
	}
}
