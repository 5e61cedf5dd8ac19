// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Particle emitters read from the libGDX particle editor's text format (.p): emitters separated by blank lines, each a
 * name line, then "- Section -" lines each followed by "key: value" lines, ending with "- Image Path -" and the image
 * file, which is looked up (without extension) in the given atlas. Times are in milliseconds in the file, seconds in
 * update(). An emitter waits its delay, emits for its duration (again and again if continuous) and is complete when it
 * is not continuous, its duration is over and its particles have died. Fork: setScale and setRotation scale and turn
 * what is emitted from then on about the effect's position.
 */
public class ParticleEffect {
	private final ArrayList<Emitter> emitters = new ArrayList<Emitter>();
	private float x, y;
	private float scale_x = 1, scale_y = 1;
	private float rotation;

	public ParticleEffect() {
	}

	/** A copy with the same settings and images, freshly started. */
	public ParticleEffect(ParticleEffect effect) {
		for (Emitter emitter : effect.emitters)
			emitters.add(new Emitter(emitter));
		x = effect.x;
		y = effect.y;
	}

	public void load(FileHandle effect_file, TextureAtlas atlas) {
		emitters.clear();
		BufferedReader reader = new BufferedReader(effect_file.reader("UTF-8"));
		try {
			List<String> block = new ArrayList<String>();
			String line;
			do {
				line = reader.readLine();
				if (line == null || line.trim().length() == 0) {
					if (!block.isEmpty()) emitters.add(new Emitter(block, atlas, effect_file));
					block.clear();
				} else {
					block.add(line.trim());
				}
			} while (line != null);
		} catch (IOException e) {
			throw new RuntimeException("Error loading effect: " + effect_file, e);
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
			}
		}
	}

	public void start() {
		for (Emitter emitter : emitters)
			emitter.start();
	}

	/** Drops the particles and starts again. */
	public void reset() {
		for (Emitter emitter : emitters) {
			emitter.particles.clear();
			emitter.start();
		}
	}

	/** delta in seconds. */
	public void update(float delta) {
		for (Emitter emitter : emitters)
			emitter.update(delta * 1000);
	}

	public void draw(SpriteBatch batch) {
		for (Emitter emitter : emitters)
			emitter.draw(batch);
	}

	public void draw(SpriteBatch batch, float delta) {
		update(delta);
		draw(batch);
	}

	public boolean isComplete() {
		for (Emitter emitter : emitters)
			if (!emitter.isComplete()) return false;
		return true;
	}

	/** Every emitter emits for duration ms from now, and stops then. */
	public void setDuration(int duration) {
		for (Emitter emitter : emitters) {
			emitter.continuous = false;
			emitter.duration = duration;
			emitter.duration_timer = 0;
		}
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/** Fork. */
	public void setScale(float scale_x, float scale_y) {
		this.scale_x = scale_x;
		this.scale_y = scale_y;
	}

	/** Fork: degrees counter-clockwise. */
	public void setRotation(float degrees) {
		rotation = degrees;
	}

	public void dispose() {
	}

	/** low..high values: ranged (lowMin/lowMax) or scaled over a timeline (highMin/highMax, scaling, timeline). */
	private static class Value {
		boolean active = true;
		float low_min, low_max, high_min, high_max;
		boolean relative;
		float[] scaling = { 1 }, timeline = { 0 };

		Value(Map<String, String> section) {
			if (section == null) {
				active = false;
				return;
			}
			if (section.containsKey("active")) active = Boolean.parseBoolean(section.get("active"));
			low_min = number(section, "lowMin");
			low_max = number(section, "lowMax");
			high_min = number(section, "highMin");
			high_max = number(section, "highMax");
			relative = Boolean.parseBoolean(section.get("relative"));
			if (section.containsKey("scalingCount")) scaling = numbers(section, "scaling", "scalingCount");
			if (section.containsKey("timelineCount")) timeline = numbers(section, "timeline", "timelineCount");
		}

		float newLow() {
			return MathUtils.random(low_min, low_max);
		}

		float newHigh() {
			return MathUtils.random(high_min, high_max);
		}

		/** The timeline's value at percent (0..1), linear between points. */
		float scale(float percent) {
			int n = Math.min(scaling.length, timeline.length);
			if (n == 0) return 1;
			if (percent <= timeline[0]) return scaling[0];
			for (int i = 1; i < n; i++) {
				if (percent <= timeline[i]) {
					float t = (percent - timeline[i - 1]) / Math.max(1e-6f, timeline[i] - timeline[i - 1]);
					return scaling[i - 1] + (scaling[i] - scaling[i - 1]) * t;
				}
			}
			return scaling[n - 1];
		}
	}

	/** A scaled value picked for one particle or one emission run: low + (high - low) * scale(percent). */
	private static class Picked {
		float low, span;
		Value value;

		Picked(Value value) {
			this.value = value;
			low = value.newLow();
			float high = value.newHigh();
			span = value.relative ? high : high - low;
		}

		float at(float percent) {
			return low + span * value.scale(percent);
		}
	}

	private static class Particle {
		float x, y;
		float life, age;
		float angle_offset;
		Picked scale, velocity, angle, rotation, wind, gravity, transparency;
	}

	private static float number(Map<String, String> section, String key) {
		String value = section.get(key);
		return value == null ? 0 : Float.parseFloat(value);
	}

	private static float[] numbers(Map<String, String> section, String prefix, String count_key) {
		int count = (int) number(section, count_key);
		float[] result = new float[count];
		for (int i = 0; i < count; i++)
			result[i] = number(section, prefix + i);
		return result;
	}

	private class Emitter {
		String name;
		Value delay_value, duration_value, emission_value, life_value, life_offset_value, x_offset, y_offset;
		Value spawn_width, spawn_height, scale_value, velocity_value, angle_value, rotation_value, wind_value,
				gravity_value, transparency_value;
		int min_count, max_count;
		String shape = "point";
		float[] tint_colors = { 1, 1, 1 }, tint_timeline = { 0 };
		boolean attached, continuous, aligned;
		TextureRegion region;

		float delay, delay_timer, duration, duration_timer, emission_accumulator;
		Picked emission, life, life_offset, width, height;
		final ArrayList<Particle> particles = new ArrayList<Particle>();

		Emitter(List<String> lines, TextureAtlas atlas, FileHandle file) {
			name = lines.get(0);
			Map<String, Map<String, String>> sections = new HashMap<String, Map<String, String>>();
			Map<String, String> section = null;
			String image = null;
			for (int i = 1; i < lines.size(); i++) {
				String line = lines.get(i);
				if (line.startsWith("- ") && line.endsWith("-") && line.length() > 3) {
					String title = line.substring(2, line.length() - 1).trim();
					if (title.startsWith("Image Path")) {
						if (i + 1 < lines.size()) image = lines.get(i + 1);
						break;
					}
					section = new HashMap<String, String>();
					sections.put(title, section);
				} else if (section != null) {
					int colon = line.indexOf(':');
					if (colon > 0) section.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
				}
			}
			delay_value = new Value(sections.get("Delay"));
			duration_value = new Value(sections.get("Duration"));
			Map<String, String> count = sections.get("Count");
			if (count != null) {
				min_count = (int) number(count, "min");
				max_count = (int) number(count, "max");
			}
			emission_value = new Value(sections.get("Emission"));
			life_value = new Value(sections.get("Life"));
			life_offset_value = new Value(sections.get("Life Offset"));
			x_offset = new Value(sections.get("X Offset"));
			y_offset = new Value(sections.get("Y Offset"));
			Map<String, String> spawn_shape = sections.get("Spawn Shape");
			if (spawn_shape != null && spawn_shape.containsKey("shape")) shape = spawn_shape.get("shape");
			spawn_width = new Value(sections.get("Spawn Width"));
			spawn_height = new Value(sections.get("Spawn Height"));
			scale_value = new Value(sections.get("Scale"));
			velocity_value = new Value(sections.get("Velocity"));
			angle_value = new Value(sections.get("Angle"));
			rotation_value = new Value(sections.get("Rotation"));
			wind_value = new Value(sections.get("Wind"));
			gravity_value = new Value(sections.get("Gravity"));
			transparency_value = new Value(sections.get("Transparency"));
			Map<String, String> tint = sections.get("Tint");
			if (tint != null && tint.containsKey("colorsCount")) {
				tint_colors = numbers(tint, "colors", "colorsCount");
				tint_timeline = numbers(tint, "timeline", "timelineCount");
			}
			Map<String, String> options = sections.get("Options");
			if (options != null) {
				// Only attached, continuous and aligned are read; the additive option is ignored,
				// so particles always blend normally, whereas libGDX switches the batch to
				// additive blending for such an emitter.
				attached = Boolean.parseBoolean(options.get("attached"));
				continuous = Boolean.parseBoolean(options.get("continuous"));
				aligned = Boolean.parseBoolean(options.get("aligned"));
			}
			if (image != null) {
				String image_name = image.replace('\\', '/');
				image_name = image_name.substring(image_name.lastIndexOf('/') + 1);
				int dot = image_name.lastIndexOf('.');
				if (dot > 0) image_name = image_name.substring(0, dot);
				region = atlas.findRegion(image_name);
				if (region == null)
					throw new IllegalArgumentException("SpriteSheet missing image: " + image_name + " (" + file + ")");
			}
			start();
		}

		Emitter(Emitter emitter) {
			name = emitter.name;
			delay_value = emitter.delay_value;
			duration_value = emitter.duration_value;
			emission_value = emitter.emission_value;
			life_value = emitter.life_value;
			life_offset_value = emitter.life_offset_value;
			x_offset = emitter.x_offset;
			y_offset = emitter.y_offset;
			spawn_width = emitter.spawn_width;
			spawn_height = emitter.spawn_height;
			scale_value = emitter.scale_value;
			velocity_value = emitter.velocity_value;
			angle_value = emitter.angle_value;
			rotation_value = emitter.rotation_value;
			wind_value = emitter.wind_value;
			gravity_value = emitter.gravity_value;
			transparency_value = emitter.transparency_value;
			min_count = emitter.min_count;
			max_count = emitter.max_count;
			shape = emitter.shape;
			tint_colors = emitter.tint_colors;
			tint_timeline = emitter.tint_timeline;
			attached = emitter.attached;
			continuous = emitter.continuous;
			aligned = emitter.aligned;
			region = emitter.region;
			start();
		}

		void start() {
			delay = delay_value.active ? delay_value.newLow() : 0;
			delay_timer = 0;
			restart();
		}

		/** A new emission run: duration, emission rate, life and spawn size are picked again. */
		void restart() {
			duration = duration_value.newLow();
			duration_timer = 0;
			emission_accumulator = 0;
			emission = new Picked(emission_value);
			life = new Picked(life_value);
			life_offset = life_offset_value.active ? new Picked(life_offset_value) : null;
			width = new Picked(spawn_width);
			height = new Picked(spawn_height);
			if (delay <= 0) emitInitial();
		}

		private void emitInitial() {
			for (int i = particles.size(); i < min_count; i++)
				spawn();
		}

		float percent() {
			return duration <= 0 ? 1 : Math.min(1, duration_timer / duration);
		}

		void update(float delta_ms) {
			updateParticles(delta_ms);
			if (delay_timer < delay) {
				delay_timer += delta_ms;
				if (delay_timer < delay) return;
				emitInitial();
			}
			if (duration_timer >= duration) {
				if (!continuous) return;
				restart();
			}
			duration_timer += delta_ms;
			emission_accumulator += emission.at(percent()) * delta_ms / 1000;
			while (emission_accumulator >= 1) {
				emission_accumulator -= 1;
				if (particles.size() < max_count) spawn();
			}
			if (particles.size() < min_count) emitInitial();
		}

		void spawn() {
			Particle p = new Particle();
			float percent = percent();
			p.life = life.at(percent);
			if (life_offset != null) p.age = life_offset.at(percent);
			if (p.life <= 0 || p.age >= p.life) return;
			float ox = x_offset.active ? x_offset.newLow() : 0;
			float oy = y_offset.active ? y_offset.newLow() : 0;
			float w = width.at(percent), h = height.at(percent);
			if (shape.equals("square")) {
				ox += MathUtils.random(w) - w / 2;
				oy += MathUtils.random(h) - h / 2;
			} else if (shape.equals("line")) {
				float t = MathUtils.random();
				ox += w * t;
				oy += h * t;
			} else if (shape.equals("ellipse")) {
				float a = MathUtils.random(2 * MathUtils.PI), r = (float) Math.sqrt(MathUtils.random());
				ox += MathUtils.cos(a) * r * w / 2;
				oy += MathUtils.sin(a) * r * h / 2;
			}
			ox *= scale_x;
			oy *= scale_y;
			float rad = rotation * MathUtils.degreesToRadians;
			float c = MathUtils.cos(rad), s = MathUtils.sin(rad);
			p.x = ox * c - oy * s + (attached ? 0 : x);
			p.y = ox * s + oy * c + (attached ? 0 : y);
			p.angle_offset = rotation;
			p.scale = new Picked(scale_value);
			p.velocity = velocity_value.active ? new Picked(velocity_value) : null;
			p.angle = angle_value.active ? new Picked(angle_value) : null;
			p.rotation = rotation_value.active ? new Picked(rotation_value) : null;
			p.wind = wind_value.active ? new Picked(wind_value) : null;
			p.gravity = gravity_value.active ? new Picked(gravity_value) : null;
			p.transparency = transparency_value.active ? new Picked(transparency_value) : null;
			particles.add(p);
		}

		void updateParticles(float delta_ms) {
			float dt = delta_ms / 1000;
			for (int i = particles.size() - 1; i >= 0; i--) {
				Particle p = particles.get(i);
				p.age += delta_ms;
				if (p.age >= p.life) {
					particles.remove(i);
					continue;
				}
				float percent = p.age / p.life;
				if (p.velocity != null) {
					float speed = p.velocity.at(percent) * Math.abs(scale_x);
					float angle = (p.angle == null ? 0 : p.angle.at(percent)) + p.angle_offset;
					p.x += speed * MathUtils.cosDeg(angle) * dt;
					p.y += speed * MathUtils.sinDeg(angle) * dt;
				}
				if (p.wind != null) p.x += p.wind.at(percent) * dt;
				if (p.gravity != null) p.y += p.gravity.at(percent) * dt;
			}
		}

		void draw(SpriteBatch batch) {
			if (region == null || region.regionWidth <= 0) return;
			Color tint = new Color();
			for (Particle p : particles) {
				float percent = p.age / p.life;
				float size = p.scale.at(percent);
				float w = size * Math.abs(scale_x), h = size * region.regionHeight / region.regionWidth * Math.abs(scale_y);
				float degrees = p.rotation == null ? 0 : p.rotation.at(percent);
				if (aligned) degrees += (p.angle == null ? 0 : p.angle.at(percent)) + p.angle_offset;
				tintAt(percent, tint);
				tint.a = Math.max(0, Math.min(1, p.transparency == null ? 1 : p.transparency.at(percent)));
				float px = p.x + (attached ? x : 0), py = p.y + (attached ? y : 0);
				batch.drawImage(region.texture, region.regionX, region.regionY, region.regionWidth, region.regionHeight,
						region.flipX, region.flipY, px - w / 2, py - h / 2, w / 2, h / 2, w, h, 1, 1, degrees, tint);
			}
		}

		void tintAt(float percent, Color out) {
			int n = Math.min(tint_timeline.length, tint_colors.length / 3);
			if (n == 0) {
				out.set(1, 1, 1, 1);
				return;
			}
			int i = 0;
			while (i + 1 < n && percent > tint_timeline[i + 1])
				i++;
			if (i + 1 >= n) {
				out.set(tint_colors[i * 3], tint_colors[i * 3 + 1], tint_colors[i * 3 + 2], 1);
				return;
			}
			float t = (percent - tint_timeline[i]) / Math.max(1e-6f, tint_timeline[i + 1] - tint_timeline[i]);
			t = Math.max(0, Math.min(1, t));
			out.set(tint_colors[i * 3] + (tint_colors[i * 3 + 3] - tint_colors[i * 3]) * t,
					tint_colors[i * 3 + 1] + (tint_colors[i * 3 + 4] - tint_colors[i * 3 + 1]) * t,
					tint_colors[i * 3 + 2] + (tint_colors[i * 3 + 5] - tint_colors[i * 3 + 2]) * t, 1);
		}

		boolean isComplete() {
			if (continuous) return false;
			if (delay_timer < delay) return false;
			return duration_timer >= duration && particles.isEmpty();
		}
	}
}
