package com.junerking.skeleton;

import java.util.HashMap;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Stand-in for the com.junerking.skeleton armature library: an armature as an Actor. It draws
 * the armature's first display image from its atlas, centred on the actor's position and
 * scaled, turned and tinted as the actor; act advances the animation clock by delta times the
 * time scale (0 freezes it). A non-looping animation holds once over, and with
 * setRemoveWhenCompleted(true) the armature then leaves its parent.
 */
public class Armature extends Actor {

	public final Animation animation;

	private String display_name;
	private TextureRegion display;
	private float time_scale = 1f;
	private boolean remove_when_completed = false;

	Armature(String display_name, HashMap<String, Float> movement_map) {
		this.display_name = display_name;
		animation = new Animation(movement_map);
	}

	/**
	 * The display image is the atlas region named as the display without its file extension.
	 */
	public void setTextureAtlas(TextureAtlas atlas) {
		display = null;
		if (atlas != null && display_name != null) {
			int dot = display_name.lastIndexOf('.');
			display = atlas.findRegion(dot > 0 ? display_name.substring(0, dot) : display_name);
		}
	}

	public void setRemoveWhenCompleted(boolean remove_when_completed) {
		this.remove_when_completed = remove_when_completed;
	}

	public void setTimeScale(float time_scale) {
		this.time_scale = time_scale;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		animation.update(delta * time_scale);
		if (remove_when_completed && animation.isComplete()) {
			remove();
		}
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if (display != null) {
			float w = display.getRegionWidth();
			float h = display.getRegionHeight();
			batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
			batch.draw(display, x - w / 2, y - h / 2, w / 2, h / 2, w, h, scaleX, scaleY, rotation);
		}
	}
}
