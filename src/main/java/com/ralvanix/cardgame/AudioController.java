/*
 * Keeps one shared registry of libGDX Sound and Music objects, keyed by file name, and plays them
 * subject to two mute switches stored in GamePreferences. create or getInstance builds the
 * instance, then init fills the maps from an AssetManager whose assets are already loaded, and
 * play calls look names up in those maps. Only one music track plays at a time, because each
 * playMusic call stops the previous track. dispose frees every asset and empties the maps but
 * keeps the instance.
 */
package com.ralvanix.cardgame;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.ralvanix.cardgame.utils.LogUtils;

import java.util.HashMap;
import java.util.Set;

public class AudioController {
	private HashMap<String, Music> music_map;
	private HashMap<String, Sound> sound_map;
	private String music_playing;
	private Music last_music_played;
	private static AudioController _instance;
	private boolean is_mute_music;
	private boolean is_mute_sound;

	public static AudioController getInstance() {
		if (_instance == null) {
			_instance = new AudioController();
		}
		return _instance;
	}

	public static void create() {
		if (_instance == null) {
			_instance = new AudioController();
		}
	}

	public static void dispose() {
		try {
			if (_instance != null) {
				Set<String> keyset = _instance.sound_map.keySet();
				for (String name : keyset) {
					Sound sound = _instance.sound_map.get(name);
					if (sound != null) {
						sound.dispose();
					}
				}
				keyset = _instance.music_map.keySet();
				for (String name : keyset) {
					Music music = _instance.music_map.get(name);
					if (music != null) {
						music.dispose();
					}
				}
				_instance.sound_map.clear();
				_instance.music_map.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private AudioController() {
		music_map = new HashMap<String, Music>();
		sound_map = new HashMap<String, Sound>();
		// Both switches start muted, so nothing sounds before init copies the saved preferences.
		is_mute_music = true;
		is_mute_sound = true;
	}

	public void init(AssetManager manager, String[] music_files, String[] sound_files) {
		for (int i = 0; i < sound_files.length; i++) {
			try {
				// Assets are fetched under the sound/ folder but stored by bare name. A file that
				// fails to load is skipped and the rest still load.
				Sound sound = manager.get("sound/" + sound_files[i]);
				sound_map.put(sound_files[i], sound);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < music_files.length; i++) {
			try {
				Music music = manager.get("sound/" + music_files[i]);
				music_map.put(music_files[i], music);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		is_mute_music = GamePreferences.isMusicMute();
		is_mute_sound = GamePreferences.isSoundMute();
	}

	public void setMusicMute(boolean mute) {
		GamePreferences.setMuteMusic(mute);
		is_mute_music = mute;
		// Replaying the remembered track applies the change at once: unmuting restarts it, and
		// muting just stops it.
		playMusic(music_playing);
	}

	public void setSoundMute(boolean mute) {
		GamePreferences.setMuteSound(mute);
		is_mute_sound = mute;
	}

	public void playMusic(String music_name) {
		LogUtils.out("play music:" + music_name);
		// The name is recorded even while muted so that setMusicMute(false) can start it later.
		music_playing = music_name;
		try {
			if (last_music_played != null) {
				last_music_played.stop();
			}
			last_music_played = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!is_mute_music) {
			try {
				// An unknown name gives null here, and the call throws into the catch, leaving no
				// music playing.
				Music music = music_map.get(music_name);
				music.play();
				music.setLooping(true);
				last_music_played = music;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void playSound(String sound_name) {
		if (!is_mute_sound) {
			try {
				Sound result = sound_map.get(sound_name);
				result.play();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void playSound(String sound_name, boolean loop) {
		if (!is_mute_sound) {
			try {
				Sound result = sound_map.get(sound_name);
				// The id returned by play identifies this one playing instance, and only that
				// instance's looping is set.
				long sound_id = result.play();
				result.setLooping(sound_id, loop);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void stopSound(String sound_name) {
		try {
			Sound result = sound_map.get(sound_name);
			if (result != null) {
				result.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
