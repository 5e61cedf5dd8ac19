// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx;

import com.badlogic.gdx.files.FileHandle;

/** Makes file handles; the host decides where internal files come from. */
public interface Files {
	public enum FileType {
		Classpath, Internal, External, Absolute, Local
	}

	public FileHandle getFileHandle(String path, FileType type);

	public FileHandle internal(String path);

	public FileHandle external(String path);

	public FileHandle absolute(String path);

	public FileHandle local(String path);
}
