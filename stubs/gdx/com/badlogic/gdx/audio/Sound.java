// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.audio;

import com.badlogic.gdx.files.FileHandle;

import java.util.HashMap;
import java.util.Map;

/** A short sound. There is no audio device: it plays nothing and records what was asked (instances, looping, volume). */
public class Sound {
	private final FileHandle file;
	private final Map<Long, Boolean> playing = new HashMap<Long, Boolean>();
	private final Map<Long, Float> volumes = new HashMap<Long, Float>();
	private long next_id;
	private int play_count;
	private boolean disposed;

	public Sound(FileHandle file) {
		this.file = file;
	}

	/** Starts an instance; returns its id. */
	public long play() {
		return play(1);
	}

	public long play(float volume) {
		// Ids count up from 0 and play never fails here, whereas libGDX returns -1 when a sound
		// could not play.
		long id = next_id++;
		playing.put(id, false);
		volumes.put(id, volume);
		play_count++;
		return id;
	}

	public long loop() {
		long id = play();
		playing.put(id, true);
		return id;
	}

	/** Stops all instances. */
	public void stop() {
		playing.clear();
		volumes.clear();
	}

	public void stop(long id) {
		playing.remove(id);
		volumes.remove(id);
	}

	public void setLooping(long id, boolean looping) {
		if (playing.containsKey(id)) playing.put(id, looping);
	}

	public void setVolume(long id, float volume) {
		if (playing.containsKey(id)) volumes.put(id, volume);
	}

	public void dispose() {
		stop();
		disposed = true;
	}

	/** Instances started and not stopped (a non-looping one counts until stopped: nothing ends here). */
	public int getPlayingCount() {
		return playing.size();
	}

	public boolean isLooping(long id) {
		return Boolean.TRUE.equals(playing.get(id));
	}

	public int getPlayCount() {
		return play_count;
	}

	public boolean isDisposed() {
		return disposed;
	}

	public FileHandle getFile() {
		return file;
	}

	public String toString() {
		return "Sound " + file;
	}
}
