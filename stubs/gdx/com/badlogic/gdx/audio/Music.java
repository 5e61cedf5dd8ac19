// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.audio;

import com.badlogic.gdx.files.FileHandle;

/** A streamed tune. There is no audio device: it plays nothing and records its state (playing, looping, volume). */
public class Music {
	private final FileHandle file;
	private boolean playing;
	private boolean looping;
	private float volume = 1;
	private boolean disposed;

	public Music(FileHandle file) {
		this.file = file;
	}

	public void play() {
		playing = true;
	}

	public void pause() {
		playing = false;
	}

	public void stop() {
		playing = false;
	}

	/**
	 * Stays true until pause, stop or dispose: a tune never reaches its end here, unlike libGDX.
	 */
	public boolean isPlaying() {
		return playing;
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
	}

	public boolean isLooping() {
		return looping;
	}

	public void setVolume(float volume) {
		this.volume = volume;
	}

	public float getVolume() {
		return volume;
	}

	public void dispose() {
		playing = false;
		disposed = true;
	}

	public boolean isDisposed() {
		return disposed;
	}

	public FileHandle getFile() {
		return file;
	}

	public String toString() {
		return "Music " + file;
	}
}
