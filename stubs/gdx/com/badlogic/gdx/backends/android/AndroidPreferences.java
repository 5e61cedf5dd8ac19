// Stands in for the customised libGDX fork's Android backend (about 0.9.8) the game was written against.
package com.badlogic.gdx.backends.android;

import android.content.SharedPreferences;

import com.badlogic.gdx.Preferences;

/** Preferences kept in SharedPreferences. Each put is applied at once, so flush has nothing left to do. */
public class AndroidPreferences implements Preferences {
	private final SharedPreferences prefs;

	public AndroidPreferences(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	/**
	 * Each put opens and applies its own editor, so puts are written one at a time. libGDX gathers
	 * puts in one editor and writes them only when flush is called.
	 */
	public void putBoolean(String key, boolean val) {
		prefs.edit().putBoolean(key, val).apply();
	}

	public void putInteger(String key, int val) {
		prefs.edit().putInt(key, val).apply();
	}

	public void putLong(String key, long val) {
		prefs.edit().putLong(key, val).apply();
	}

	public void putFloat(String key, float val) {
		prefs.edit().putFloat(key, val).apply();
	}

	public void putString(String key, String val) {
		prefs.edit().putString(key, val).apply();
	}

	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public int getInteger(String key) {
		return prefs.getInt(key, 0);
	}

	public long getLong(String key) {
		return prefs.getLong(key, 0);
	}

	public float getFloat(String key) {
		return prefs.getFloat(key, 0);
	}

	public String getString(String key) {
		return prefs.getString(key, "");
	}

	public boolean getBoolean(String key, boolean def_value) {
		return prefs.getBoolean(key, def_value);
	}

	public int getInteger(String key, int def_value) {
		return prefs.getInt(key, def_value);
	}

	public long getLong(String key, long def_value) {
		return prefs.getLong(key, def_value);
	}

	public float getFloat(String key, float def_value) {
		return prefs.getFloat(key, def_value);
	}

	public String getString(String key, String def_value) {
		return prefs.getString(key, def_value);
	}

	public boolean contains(String key) {
		return prefs.contains(key);
	}

	public void clear() {
		prefs.edit().clear().apply();
	}

	public void remove(String key) {
		prefs.edit().remove(key).apply();
	}

	public void flush() {
	}
}
