/*
 * Fills a Skeleton from a JSON file, armatures first and then movements, with duration dr / (60 ×
 * sc) seconds: 120 frames at scale 2 give 1 second, a missing sc counts as 1, and a scale of zero
 * or less gives 0. Any read, parse or cast failure prints its stack trace and returns null.
 */
package com.junerking.skeleton;

import java.io.InputStreamReader;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import com.badlogic.gdx.Gdx;

/**
 * Stand-in for the com.junerking.skeleton armature library (CocoStudio .ExportJson armatures on
 * libGDX), a renderer add-on that cannot be had. It reads only armature names, the first display
 * image of each armature and the names and lengths of its animations:
 * armature_data[].name, armature_data[].bone_data[].display_data[].name,
 * animation_data[].name, animation_data[].mov_data[].name / dr (frames at 60 per second) / sc
 * (optional speed scale).
 */
public class SkeletonFactory {

	/**
	 * path is read with Gdx.files.internal. Null when the file cannot be read or parsed.
	 */
	public static Skeleton parseSkeleton(String path) {
		try {
			InputStreamReader reader = new InputStreamReader(Gdx.files.internal(path).read(), "UTF-8");
			JSONObject root;
			try {
				root = (JSONObject) new JSONParser().parse(reader);
			} finally {
				reader.close();
			}
			Skeleton skeleton = new Skeleton();
			JSONArray armature_list = (JSONArray) root.get("armature_data");
			if (armature_list != null) {
				for (Object item : armature_list) {
					JSONObject armature = (JSONObject) item;
					skeleton.addArmature((String) armature.get("name"), getFirstDisplay(armature));
				}
			}
			JSONArray animation_list = (JSONArray) root.get("animation_data");
			if (animation_list != null) {
				for (Object item : animation_list) {
					JSONObject animation = (JSONObject) item;
					String armature_name = (String) animation.get("name");
					JSONArray movement_list = (JSONArray) animation.get("mov_data");
					if (movement_list == null) {
						continue;
					}
					for (Object movement_item : movement_list) {
						JSONObject movement = (JSONObject) movement_item;
						float frames = getNumber(movement, "dr", 0);
						float speed = getNumber(movement, "sc", 1);
						float duration = speed > 0 ? frames / (60f * speed) : 0;
						skeleton.addMovement(armature_name, (String) movement.get("name"), duration);
					}
				}
			}
			return skeleton;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String getFirstDisplay(JSONObject armature) {
		JSONArray bone_list = (JSONArray) armature.get("bone_data");
		if (bone_list == null) {
			return null;
		}
		for (Object item : bone_list) {
			JSONArray display_list = (JSONArray) ((JSONObject) item).get("display_data");
			if (display_list != null && display_list.size() > 0) {
				return (String) ((JSONObject) display_list.get(0)).get("name");
			}
		}
		return null;
	}

	private static float getNumber(JSONObject object, String key, float default_value) {
		Object value = object.get(key);
		return value instanceof Number ? ((Number) value).floatValue() : default_value;
	}
}
