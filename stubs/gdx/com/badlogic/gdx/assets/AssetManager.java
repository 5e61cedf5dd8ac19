// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads Texture, TextureAtlas, Sound and Music by name. load() queues (a name already queued or loaded gets one more
 * reference), update() loads one queued asset per call and returns true once nothing is queued, get() returns a loaded
 * asset. Every name goes through the resolver. A queued file that is missing or unreadable makes update() throw; that
 * asset leaves the queue. unload() drops a reference and disposes the asset when none is left.
 */
public class AssetManager {
	private static class Entry {
		final String file_name;
		final Class<?> type;
		Object asset;
		int references = 1;

		Entry(String file_name, Class<?> type) {
			this.file_name = file_name;
			this.type = type;
		}
	}

	private final FileHandleResolver resolver;
	private final Map<String, Entry> loaded = new LinkedHashMap<String, Entry>();
	private final ArrayList<Entry> queue = new ArrayList<Entry>();
	private int loaded_count;

	public AssetManager() {
		this(new InternalFileHandleResolver());
	}

	public AssetManager(FileHandleResolver resolver) {
		this.resolver = resolver;
	}

	public FileHandleResolver getFileHandleResolver() {
		return resolver;
	}

	public synchronized <T> void load(String fileName, Class<T> type) {
		Entry entry = loaded.get(fileName);
		if (entry == null) entry = queued(fileName);
		if (entry != null) {
			if (entry.type != type)
				throw new RuntimeException("Asset with name '" + fileName + "' already in preload queue or loaded, but has different type (expected: "
						+ type.getSimpleName() + ", found: " + entry.type.getSimpleName() + ")");
			entry.references++;
			return;
		}
		if (queue.isEmpty()) loaded_count = 0;
		queue.add(new Entry(fileName, type));
	}

	private Entry queued(String fileName) {
		for (Entry entry : queue)
			if (entry.file_name.equals(fileName)) return entry;
		return null;
	}

	/** Loads the next queued asset; true when nothing is left in the queue. */
	public synchronized boolean update() {
		// Each call loads one whole asset at once on the caller's thread, unlike libGDX, which
		// loads asynchronously and may need several calls per asset.
		if (queue.isEmpty()) return true;
		Entry entry = queue.remove(0);
		entry.asset = create(entry.file_name, entry.type);
		loaded.put(entry.file_name, entry);
		loaded_count++;
		return queue.isEmpty();
	}

	public synchronized void finishLoading() {
		while (!update())
			;
	}

	/**
	 * Only these four types load here, with no dependencies, unlike libGDX, whose loaders also
	 * cover fonts, pixmaps and skins and queue an atlas's page textures as assets of their own.
	 */
	private Object create(String fileName, Class<?> type) {
		FileHandle file = resolver.resolve(fileName);
		if (file == null || !file.exists())
			throw new RuntimeException("Couldn't load asset: " + fileName + " (file not found: " + file + ")");
		try {
			if (type == Texture.class) return new Texture(file);
			if (type == TextureAtlas.class) return new TextureAtlas(file);
			if (type == Sound.class) return Gdx.audio.newSound(file);
			if (type == Music.class) return Gdx.audio.newMusic(file);
		} catch (RuntimeException e) {
			throw new RuntimeException("Couldn't load asset: " + fileName, e);
		}
		throw new RuntimeException("No loader for type: " + type.getSimpleName());
	}

	public synchronized boolean isLoaded(String fileName) {
		return loaded.containsKey(fileName);
	}

	public synchronized boolean isLoaded(String fileName, Class<?> type) {
		Entry entry = loaded.get(fileName);
		return entry != null && entry.type == type;
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> T get(String fileName) {
		Entry entry = loaded.get(fileName);
		if (entry == null) throw new RuntimeException("Asset not loaded: " + fileName);
		return (T) entry.asset;
	}

	public synchronized <T> T get(String fileName, Class<T> type) {
		Entry entry = loaded.get(fileName);
		if (entry == null || entry.type != type) throw new RuntimeException("Asset not loaded: " + fileName);
		return type.cast(entry.asset);
	}

	/** Drops one reference (or the queued load); the asset is disposed when none is left. */
	public synchronized void unload(String fileName) {
		Entry entry = queued(fileName);
		if (entry != null) {
			if (--entry.references <= 0) queue.remove(entry);
			return;
		}
		entry = loaded.get(fileName);
		if (entry == null) throw new RuntimeException("Asset not loaded: " + fileName);
		if (--entry.references <= 0) {
			loaded.remove(fileName);
			dispose(entry.asset);
		}
	}

	private static void dispose(Object asset) {
		if (asset instanceof Texture) ((Texture) asset).dispose();
		else if (asset instanceof TextureAtlas) ((TextureAtlas) asset).dispose();
		else if (asset instanceof Sound) ((Sound) asset).dispose();
		else if (asset instanceof Music) ((Music) asset).dispose();
	}

	/** Share of the assets queued since the queue was last empty that are loaded (1 when nothing is queued). */
	public synchronized float getProgress() {
		if (queue.isEmpty()) return 1;
		return loaded_count / (float) (loaded_count + queue.size());
	}

	public synchronized int getLoadedAssets() {
		return loaded.size();
	}

	public synchronized int getQueuedAssets() {
		return queue.size();
	}

	/** Unloads everything and forgets the queue. */
	public synchronized void clear() {
		queue.clear();
		for (Entry entry : loaded.values())
			dispose(entry.asset);
		loaded.clear();
		loaded_count = 0;
	}

	public synchronized void dispose() {
		clear();
	}
}
