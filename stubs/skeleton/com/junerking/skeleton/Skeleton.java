/*
 * Maps each armature name to a display image name and movement durations, which buildArmature
 * hands to a new Armature.
 */
package com.junerking.skeleton;

import java.util.HashMap;

/**
 * Stand-in for the com.junerking.skeleton armature library: the armatures of one .ExportJson
 * file (see SkeletonFactory), each with its display image name and animation lengths.
 */
public class Skeleton {

	private HashMap<String, String> display_map = new HashMap<String, String>();
	private HashMap<String, HashMap<String, Float>> movement_map = new HashMap<String, HashMap<String, Float>>();

	void addArmature(String armature_name, String display_name) {
		display_map.put(armature_name, display_name);
		if (!movement_map.containsKey(armature_name)) {
			movement_map.put(armature_name, new HashMap<String, Float>());
		}
	}

	void addMovement(String armature_name, String movement_name, float duration) {
		HashMap<String, Float> movements = movement_map.get(armature_name);
		if (movements == null) {
			movements = new HashMap<String, Float>();
			movement_map.put(armature_name, movements);
		}
		movements.put(movement_name, duration);
	}

	/**
	 * A new armature each call; null when the file has no armature of that name.
	 */
	public Armature buildArmature(String armature_name) {
		if (!display_map.containsKey(armature_name)) {
			return null;
		}
		return new Armature(display_map.get(armature_name), movement_map.get(armature_name));
	}
}
