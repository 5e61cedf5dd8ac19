// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Regions of page images, read from a libGDX text atlas (.pack): pages separated by blank lines, each a page file name
 * (next to the pack file) and "key: value" settings, then regions, each a name line followed by indented
 * "key: value" lines (rotate, xy, size, split, pad, orig, offset, index). Rotated regions are not supported.
 */
public class TextureAtlas {
	/** A region of the atlas with its name and packing data. */
	public static class AtlasRegion extends TextureRegion {
		public String name;
		public int index = -1;
		public float offsetX, offsetY;
		public int packedWidth, packedHeight;
		public int originalWidth, originalHeight;
		public boolean rotate;
		/** left, right, top, bottom; null when the region is not a nine-patch. */
		public int[] splits;
		public int[] pads;

		public AtlasRegion(Texture texture, int x, int y, int width, int height) {
			super(texture, x, y, width, height);
			packedWidth = originalWidth = width;
			packedHeight = originalHeight = height;
		}
	}

	private final ArrayList<Texture> textures = new ArrayList<Texture>();
	private final Array<AtlasRegion> regions = new Array<AtlasRegion>(true, 64, AtlasRegion.class);
	private final Map<String, AtlasRegion> by_name = new HashMap<String, AtlasRegion>();

	public TextureAtlas() {
	}

	public TextureAtlas(String internal_pack_file) {
		this(Gdx.files.internal(internal_pack_file));
	}

	public TextureAtlas(FileHandle pack_file) {
		this(pack_file, pack_file.parent());
	}

	public TextureAtlas(FileHandle pack_file, FileHandle images_dir) {
		BufferedReader reader = new BufferedReader(pack_file.reader("UTF-8"));
		try {
			Texture page = null;
			AtlasRegion region = null;
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() == 0) {
					page = null;
					region = null;
					continue;
				}
				boolean indented = Character.isWhitespace(line.charAt(0));
				int colon = line.indexOf(':');
				if (page == null) {
					page = new Texture(images_dir.child(line.trim()));
					textures.add(page);
				} else if (!indented && colon < 0) {
					region = new AtlasRegion(page, 0, 0, 0, 0);
					region.name = line.trim();
					regions.add(region);
					if (!by_name.containsKey(region.name)) by_name.put(region.name, region);
				} else if (region != null && colon > 0) {
					setValue(region, line.substring(0, colon).trim(), line.substring(colon + 1).trim());
				}
				// other lines are page settings (size, format, filter, repeat): nothing to do without GL
			}
		} catch (IOException e) {
			// A plain RuntimeException here; libGDX throws GdxRuntimeException, its subclass, so
			// code that catches only that type misses this error.
			throw new RuntimeException("Error reading pack file: " + pack_file, e);
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
			}
		}
	}

	private static int[] ints(String value) {
		String[] parts = value.split(",");
		int[] result = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
			result[i] = Integer.parseInt(parts[i].trim());
		return result;
	}

	private static void setValue(AtlasRegion region, String key, String value) {
		if (key.equals("rotate")) {
			// Only the flag is set; libGDX also swaps a rotated region's width and height within
			// the page, which this reader never does.
			region.rotate = value.equals("true");
		} else if (key.equals("xy")) {
			int[] xy = ints(value);
			region.setRegion(xy[0], xy[1], region.regionWidth, region.regionHeight);
		} else if (key.equals("size")) {
			int[] size = ints(value);
			region.setRegion(region.regionX, region.regionY, size[0], size[1]);
			region.packedWidth = size[0];
			region.packedHeight = size[1];
			region.originalWidth = size[0];
			region.originalHeight = size[1];
		} else if (key.equals("split")) {
			region.splits = ints(value);
		} else if (key.equals("pad")) {
			region.pads = ints(value);
		} else if (key.equals("orig")) {
			int[] orig = ints(value);
			region.originalWidth = orig[0];
			region.originalHeight = orig[1];
		} else if (key.equals("offset")) {
			int[] offset = ints(value);
			region.offsetX = offset[0];
			region.offsetY = offset[1];
		} else if (key.equals("index")) {
			region.index = Integer.parseInt(value);
		}
	}

	/** The first region of that name, or null. */
	public AtlasRegion findRegion(String name) {
		return by_name.get(name);
	}

	public AtlasRegion findRegion(String name, int index) {
		for (AtlasRegion region : regions)
			if (region.name.equals(name) && region.index == index) return region;
		return null;
	}

	public Array<AtlasRegion> getRegions() {
		return regions;
	}

	/** A new sprite of the region's size, or null if there is no such region. */
	public Sprite createSprite(String name) {
		AtlasRegion region = findRegion(name);
		// Always a plain Sprite; libGDX returns an AtlasSprite, which applies the offset and
		// original size, when a region was stripped of whitespace (packed size differs from orig)
		// or is rotated.
		return region == null ? null : new Sprite(region);
	}

	/** A nine-patch from the region's splits; null if there is no such region, an error if it has no splits. */
	public NinePatch createPatch(String name) {
		AtlasRegion region = findRegion(name);
		if (region == null) return null;
		if (region.splits == null) throw new IllegalArgumentException("Region does not have ninepatch splits: " + name);
		int[] s = region.splits;
		return new NinePatch(region, s[0], s[1], s[2], s[3]);
	}

	public ArrayList<Texture> getTextures() {
		return textures;
	}

	public void dispose() {
		for (Texture texture : textures)
			texture.dispose();
	}
}
