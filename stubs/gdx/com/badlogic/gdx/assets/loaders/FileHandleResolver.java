// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.assets.loaders;

import com.badlogic.gdx.files.FileHandle;

/** Turns an asset name into the file it is loaded from. */
public interface FileHandleResolver {
	public FileHandle resolve(String fileName);
}
