// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A bitmap font read from an AngelCode BMFont text file (.fnt) whose single page is the given region (the page file named
 * in the .fnt is not read). Glyph x, y in the file are relative to the region's corner. Text is placed by its top:
 * draw(batch, text, x, y) puts the top of capital letters at y. Bounds: width from the glyph advances (the last glyph by
 * its visible extent), height the cap height plus a line height per extra line; both times the scale.
 */
public class BitmapFont {
	public enum HAlignment {
		LEFT, CENTER, RIGHT
	}

	/** Size of a piece of text. */
	public static class TextBounds {
		public float width;
		public float height;

		public TextBounds() {
		}

		public TextBounds(float width, float height) {
			this.width = width;
			this.height = height;
		}

		public TextBounds set(TextBounds bounds) {
			width = bounds.width;
			height = bounds.height;
			return this;
		}
	}

	private static class Glyph {
		int src_x, src_y, width, height, x_offset, y_offset, x_advance;
		Map<Integer, Integer> kerning;
	}

	private final TextureRegion region;
	private final boolean flip;
	private final Map<Integer, Glyph> glyphs = new HashMap<Integer, Glyph>();
	private float line_height;
	private float base;
	private float cap_height;
	private float scale_x = 1, scale_y = 1;
	private final Color color = new Color(1, 1, 1, 1);

	public BitmapFont(FileHandle font_file, TextureRegion region, boolean flip) {
		this.region = region;
		this.flip = flip;
		BufferedReader reader = new BufferedReader(font_file.reader("UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				Map<String, String> values = values(line);
				if (line.startsWith("common ")) {
					line_height = number(values, "lineHeight");
					base = number(values, "base");
				} else if (line.startsWith("char ")) {
					Glyph glyph = new Glyph();
					glyph.src_x = number(values, "x");
					glyph.src_y = number(values, "y");
					glyph.width = number(values, "width");
					glyph.height = number(values, "height");
					glyph.x_offset = number(values, "xoffset");
					glyph.y_offset = number(values, "yoffset");
					glyph.x_advance = number(values, "xadvance");
					glyphs.put(number(values, "id"), glyph);
				} else if (line.startsWith("kerning ")) {
					Glyph glyph = glyphs.get(number(values, "first"));
					if (glyph != null) {
						if (glyph.kerning == null) glyph.kerning = new HashMap<Integer, Integer>();
						glyph.kerning.put(number(values, "second"), number(values, "amount"));
					}
				}
			}
		} catch (IOException e) {
			throw new RuntimeException("Error loading font file: " + font_file, e);
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
			}
		}
		cap_height = 0;
		String caps = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		for (int i = 0; i < caps.length() && cap_height == 0; i++) {
			Glyph glyph = glyphs.get((int) caps.charAt(i));
			if (glyph != null) cap_height = glyph.height;
		}
		if (cap_height == 0) {
			for (Glyph glyph : glyphs.values())
				cap_height = Math.max(cap_height, glyph.height);
		}
	}

	/** key=value pairs of a .fnt line (values may be quoted). */
	private static Map<String, String> values(String line) {
		Map<String, String> result = new HashMap<String, String>();
		int i = 0, n = line.length();
		while (i < n) {
			int eq = line.indexOf('=', i);
			if (eq < 0) break;
			int key_start = line.lastIndexOf(' ', eq) + 1;
			String key = line.substring(key_start, eq);
			int end;
			String value;
			if (eq + 1 < n && line.charAt(eq + 1) == '"') {
				end = line.indexOf('"', eq + 2);
				if (end < 0) end = n;
				value = line.substring(eq + 2, end);
				end++;
			} else {
				end = line.indexOf(' ', eq);
				if (end < 0) end = n;
				value = line.substring(eq + 1, end);
			}
			result.put(key, value);
			i = end;
		}
		return result;
	}

	private static int number(Map<String, String> values, String key) {
		String value = values.get(key);
		if (value == null || value.length() == 0) return 0;
		return Integer.parseInt(value.split(",")[0].trim());
	}

	public void setScale(float scale_xy) {
		scale_x = scale_y = scale_xy;
	}

	public void setScale(float scale_x, float scale_y) {
		this.scale_x = scale_x;
		this.scale_y = scale_y;
	}

	public float getScaleX() {
		return scale_x;
	}

	public float getScaleY() {
		return scale_y;
	}

	public void setColor(Color tint) {
		color.set(tint);
	}

	public void setColor(float r, float g, float b, float a) {
		color.set(r, g, b, a);
	}

	/** The font's own colour (live); text is drawn in it, not in the batch colour. */
	public Color getColor() {
		return color;
	}

	public float getLineHeight() {
		return line_height * scale_y;
	}

	public float getCapHeight() {
		return cap_height * scale_y;
	}

	public TextureRegion getRegion() {
		return region;
	}

	public boolean isFlipped() {
		return flip;
	}

	public boolean containsCharacter(char character) {
		return glyphs.containsKey((int) character);
	}

	/** Width of text[start, end) on one line, unscaled. */
	private float width(CharSequence text, int start, int end) {
		float width = 0;
		Glyph last = null;
		for (int i = start; i < end; i++) {
			char c = text.charAt(i);
			Glyph glyph = glyphs.get((int) c);
			if (glyph == null) continue;
			if (last != null) {
				width += last.x_advance + kerning(last, c);
			}
			last = glyph;
		}
		if (last != null) width += Math.max(last.x_advance, last.x_offset + last.width);
		return width;
	}

	private static int kerning(Glyph glyph, int next) {
		if (glyph.kerning == null) return 0;
		Integer amount = glyph.kerning.get(next);
		return amount == null ? 0 : amount;
	}

	/** Lines of the text (split at '\n'), as start/end pairs. */
	private static List<int[]> lines(CharSequence text) {
		List<int[]> result = new ArrayList<int[]>();
		int start = 0;
		for (int i = 0; i <= text.length(); i++) {
			if (i == text.length() || text.charAt(i) == '\n') {
				int end = i > start && text.charAt(i - 1) == '\r' ? i - 1 : i;
				result.add(new int[] { start, end });
				start = i + 1;
			}
		}
		return result;
	}

	/** Lines broken so none is wider than wrap_width (0 or less: no limit): at the last space that fits, else after the
	 * last character that fits. */
	private List<int[]> wrappedLines(CharSequence text, float wrap_width) {
		List<int[]> result = new ArrayList<int[]>();
		float limit = wrap_width <= 0 ? Float.MAX_VALUE : wrap_width / scale_x;
		for (int[] line : lines(text)) {
			int start = line[0], end = line[1];
			if (start == end) {
				result.add(line);
				continue;
			}
			while (start < end) {
				int stop = start + 1;
				while (stop < end && width(text, start, stop + 1) <= limit)
					stop++;
				if (stop < end) {
					int space = stop;
					while (space > start && !Character.isWhitespace(text.charAt(space)))
						space--;
					if (space > start) stop = space;
				}
				int line_end = stop;
				while (line_end > start && Character.isWhitespace(text.charAt(line_end - 1)))
					line_end--;
				result.add(new int[] { start, line_end });
				start = stop;
				while (start < end && Character.isWhitespace(text.charAt(start)))
					start++;
			}
		}
		return result;
	}

	private TextBounds bounds(CharSequence text, List<int[]> lines) {
		float width = 0;
		for (int[] line : lines)
			width = Math.max(width, width(text, line[0], line[1]));
		// Each call gives a new TextBounds, unlike libGDX, whose bounds methods hand back one
		// reused instance that the next call overwrites.
		return new TextBounds(width * scale_x, (cap_height + line_height * (lines.size() - 1)) * scale_y);
	}

	public TextBounds getBounds(CharSequence text) {
		List<int[]> line = new ArrayList<int[]>();
		line.add(new int[] { 0, text.length() });
		return bounds(text, line);
	}

	public TextBounds getMultiLineBounds(CharSequence text) {
		return bounds(text, lines(text));
	}

	public TextBounds getWrappedBounds(CharSequence text, float wrap_width) {
		return bounds(text, wrappedLines(text, wrap_width));
	}

	/** One line with its top at y. */
	public TextBounds draw(SpriteBatch batch, CharSequence text, float x, float y) {
		List<int[]> line = new ArrayList<int[]>();
		line.add(new int[] { 0, text.length() });
		return drawLines(batch, text, line, x, y, 0, HAlignment.LEFT);
	}

	public TextBounds drawMultiLine(SpriteBatch batch, CharSequence text, float x, float y) {
		return drawLines(batch, text, lines(text), x, y, 0, HAlignment.LEFT);
	}

	/** Each line placed in alignment_width from x as aligned. */
	public TextBounds drawMultiLine(SpriteBatch batch, CharSequence text, float x, float y, float alignment_width,
			HAlignment alignment) {
		return drawLines(batch, text, lines(text), x, y, alignment_width, alignment);
	}

	public TextBounds drawWrapped(SpriteBatch batch, CharSequence text, float x, float y, float wrap_width) {
		return drawLines(batch, text, wrappedLines(text, wrap_width), x, y, wrap_width, HAlignment.LEFT);
	}

	public TextBounds drawWrapped(SpriteBatch batch, CharSequence text, float x, float y, float wrap_width,
			HAlignment alignment) {
		return drawLines(batch, text, wrappedLines(text, wrap_width), x, y, wrap_width, alignment);
	}

	private TextBounds drawLines(SpriteBatch batch, CharSequence text, List<int[]> lines, float x, float y,
			float alignment_width, HAlignment alignment) {
		float top = y;
		for (int[] line : lines) {
			float line_width = width(text, line[0], line[1]) * scale_x;
			float line_x = x;
			if (alignment == HAlignment.CENTER) line_x += (alignment_width - line_width) / 2;
			else if (alignment == HAlignment.RIGHT) line_x += alignment_width - line_width;
			drawLine(batch, text, line[0], line[1], line_x, top);
			// Lines always step toward smaller y, flip or not, and flip only mirrors each glyph
			// image. libGDX with flip lays text out for y-down coordinates, stepping lines toward
			// larger y.
			top -= line_height * scale_y;
		}
		return bounds(text, lines);
	}

	/** Glyph tops: the baseline is cap_height below y; a glyph's top is base - yoffset above its line's baseline. */
	private void drawLine(SpriteBatch batch, CharSequence text, int start, int end, float x, float y) {
		if (region == null) return;
		float baseline = y - cap_height * scale_y;
		float pen = x;
		Glyph last = null;
		for (int i = start; i < end; i++) {
			char c = text.charAt(i);
			Glyph glyph = glyphs.get((int) c);
			if (glyph == null) continue;
			if (last != null) pen += (last.x_advance + kerning(last, c)) * scale_x;
			last = glyph;
			if (glyph.width <= 0 || glyph.height <= 0) continue;
			float glyph_top = baseline + (base - glyph.y_offset) * scale_y;
			float glyph_h = glyph.height * scale_y;
			batch.drawImage(region.texture, region.regionX + glyph.src_x, region.regionY + glyph.src_y, glyph.width,
					glyph.height, false, flip, pen + glyph.x_offset * scale_x, glyph_top - glyph_h, 0, 0,
					glyph.width * scale_x, glyph_h, 1, 1, 0, color);
		}
	}

	public void dispose() {
	}
}
