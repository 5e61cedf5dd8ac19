/*
 * Plays an array of sprites as a frame animation. act turns the elapsed time into an index, and
 * draw renders that frame with the actor's transform and colour. setSpriteSheet, setFrameTime and
 * start(true) each rewind to frame 0. Playback is on from construction and advances only while the
 * actor is visible.
 */
package com.ralvanix.cardgame.engine.actor;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * 序列帧效果Actor
 */
public class SpriteSequenceActor extends Actor {
	private Sprite sprite_sheet[];
	private int index = 0;
	private float frame_time;
	private boolean loop = false;
	private boolean stay_on_last_frame = false;
	private float total_time;// 动画已播放的时间
	/**
	 * True by default, so a sheet starts playing as soon as it is set.
	 */
	private boolean started = true;
	private boolean remove_when_finished = false;

	public void setSpriteSheet(Sprite[] sprite_sheet) {
		this.sprite_sheet = sprite_sheet;
		index = 0;
		total_time = 0;
	}

	public void setFrameTime(float time) {
		frame_time = time;
		total_time = 0;
		index = 0;
	}

	public void setStayOnLastFrame(boolean stay_on_last_frame) {
		this.stay_on_last_frame = stay_on_last_frame;
	}

	public void setLoop(boolean loop) {
		this.loop = loop;
	}

	public void start(boolean start) {
		started = start;
		if (started) {
			total_time = 0;
			index = 0;
		}
	}

	public void setRemoveWhenFinished(boolean remove_when_finished) {
		this.remove_when_finished = remove_when_finished;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (sprite_sheet != null && started && visible) {
			total_time += delta;
			// A zero frame time leaves the index unchanged, so frame 0 stays shown.
			if (frame_time != 0) {
				// With a frame time of 0.1 and 0.35 seconds elapsed, the index is 3; looping over
				// 3 frames wraps it to 0.
				index = (int) (total_time / frame_time);
				if (loop) {
					index %= sprite_sheet.length;
				} else {
					// Past the end without looping, the index is held on the last frame or set to
					// -1, which draw skips. In either case remove_when_finished detaches the
					// actor.
					if (index >= sprite_sheet.length) {
						if (stay_on_last_frame) {
							index = sprite_sheet.length - 1;
						} else
							index = -1;
						if (remove_when_finished)
							this.remove();
					}
				}

			}
		}
	}

	@Override
	public void draw(SpriteBatch sprite_batch, float parent_alpha) {
		if (started && sprite_sheet != null && index >= 0
				&& index < sprite_sheet.length && sprite_sheet[index] != null) {
			Sprite sprite = sprite_sheet[index];
			// The alpha is also multiplied into the colour channels, so a fade darkens the frame
			// as well.
			float color = this.color.a * parent_alpha;
			sprite.setPosition(x, y);
			sprite.setOrigin(originX, originY);
			sprite.setScale(scaleX, scaleY);
			sprite.setRotation(rotation);
			sprite.setColor(this.color.r * color, this.color.g * color,
					this.color.b * color, color);
			sprite.draw(sprite_batch);
		}
	}

}
