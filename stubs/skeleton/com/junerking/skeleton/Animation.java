package com.junerking.skeleton;

import java.util.HashMap;

/**
 * Stand-in for the com.junerking.skeleton armature library: an armature's animation player.
 * Keeps only a clock for the current animation; the library's bone tweening is not stood in for.
 */
public class Animation {

	private HashMap<String, Float> movement_map;
	private float duration;
	private float time;
	private boolean loop;
	private boolean playing = false;
	private boolean complete = false;
	private float process_time_scale = 1f;

	Animation(HashMap<String, Float> movement_map) {
		this.movement_map = movement_map;
	}

	/**
	 * Starts the named animation from its beginning. Only name and loop are used; the
	 * library's blend times and easing are not stood in for. An unknown name completes at once.
	 */
	public void gotoAndPlay(String name, int duration_to, int duration_tween, boolean loop, int tween_easing) {
		Float value = movement_map.get(name);
		this.loop = loop;
		time = 0;
		if (value == null) {
			System.out.println("=== armature has no animation " + name);
			duration = 0;
			playing = false;
			complete = true;
		} else {
			duration = value;
			playing = true;
			complete = false;
		}
	}

	public void setProcessTimeScale(float scale) {
		process_time_scale = scale;
	}

	void update(float delta) {
		if (!playing) {
			return;
		}
		time += delta * process_time_scale;
		if (time >= duration) {
			if (loop) {
				time = duration > 0 ? time % duration : 0;
			} else {
				time = duration;
				playing = false;
				complete = true;
			}
		}
	}

	boolean isComplete() {
		return complete;
	}
}
