// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx;

/** Named key/value store. Missing keys: "" for getString(k), 0 / false for numbers and booleans, the given default otherwise. */
public interface Preferences {
	public void putBoolean(String key, boolean val);

	public void putInteger(String key, int val);

	public void putLong(String key, long val);

	public void putFloat(String key, float val);

	public void putString(String key, String val);

	public boolean getBoolean(String key);

	public int getInteger(String key);

	public long getLong(String key);

	public float getFloat(String key);

	public String getString(String key);

	public boolean getBoolean(String key, boolean def_value);

	public int getInteger(String key, int def_value);

	public long getLong(String key, long def_value);

	public float getFloat(String key, float def_value);

	public String getString(String key, String def_value);

	public boolean contains(String key);

	public void clear();

	public void remove(String key);

	public void flush();
}
