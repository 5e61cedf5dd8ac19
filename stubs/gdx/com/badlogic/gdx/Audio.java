// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;

/** Makes sounds and music from files; the stand-in plays nothing. */
public class Audio {
	/**
	 * Returns a Sound that plays nothing here, unlike libGDX, whose backend loads the file and
	 * plays it.
	 */
	public Sound newSound(FileHandle file) {
		return new Sound(file);
	}

	public Music newMusic(FileHandle file) {
		return new Music(file);
	}
}
