/*
 * Base actor for items that a caller paints through render and the optional render1 to render3
 * passes, since the scene2d draw is left empty. A touch sets is_touching. Its release clears the
 * flag and, unless the x marks a cancelled touch, passes the release point to the button click
 * listener. hit decides which touches reach the item, using the touch bound once one is set and
 * the actor's own size otherwise.
 */
package com.ralvanix.cardgame.engine;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.ralvanix.cardgame.engine.actor.ButtonActor;

public abstract class ItemObject extends Actor {
	protected boolean is_touching;
	public int unique_id;
	protected Rectangle touch_bound;
	protected boolean touch_bound_setted;
	
	public float padding_left, padding_right, padding_top, padding_bottom;
	
	private ButtonActor.ButtonClickListener click_listener;
	
	public ItemObject() {
		is_touching = false;
		touch_bound = new Rectangle();
		touch_bound_setted = false;
	}
	
	public void setButtonClickListener(ButtonActor.ButtonClickListener click_listener) {
		this.click_listener = click_listener;
	}
	
	public void setPadding(float padding_left, float padding_right, float padding_top, float padding_bottom) {
		this.padding_left = padding_left;
		this.padding_right = padding_right;
		this.padding_top = padding_top;
		this.padding_bottom = padding_bottom;
	}
	
	public boolean touchDown(float x, float y, int pointer) {
		is_touching = true;
		return true;
	}
	
	public void touchUp (float x, float y, int pointer) {
		is_touching = false;
		
		// 极小的x表示触摸已取消，不触发点击
		if (x < -2.1474835E09f) return;
		
		// With no listener set, a release only clears the touching flag.
		if (click_listener != null) {
			click_listener.click(this, x, y);
		}
	}
	
	public abstract void render(SpriteBatch sprite_batch, float x, float y, float parent_alpha);
	
	public void render1(SpriteBatch sprite_batch, float x, float y, float parent_alpha) {}
	
	public void render2(SpriteBatch sprite_batch, float x, float y, float parent_alpha) {}
	
	public void render3(SpriteBatch sprite_batch, float x, float y, float parent_alpha) {}
	
	@Override
	public void draw(SpriteBatch sprite_batch, float parent_alpha) {
	}
	
	@Override
	public float getHeight() {
		return height;
	}
	
	@Override
	public float getWidth() {
		return width;
	}
	
	public void setTouchBound(float x, float y, float width, float height) {
		touch_bound_setted = true;
		touch_bound.x = x;
		touch_bound.y = y;
		touch_bound.width = width;
		touch_bound.height = height;
	}
	
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// Returns this item or null; passing touchable as false, or a disabled item, always gives
		// null. Without a touch bound, a 100 by 40 item takes points strictly inside 0..100 by
		// 0..40.
		Actor ret = this;
		if (touchable && this.touchable != Touchable.disabled) {
			if (touch_bound_setted) {
				if (!(x > touch_bound.x && y > touch_bound.y
						&& x < touch_bound.width 
						&& y < touch_bound.height)) {
					ret = null;
				}
			} else {
				if (!(x > 0 && x < width && y > 0 && y < height)) {
					ret = null;
				}
			}
		} else {
			ret = null;
		}
		
		return ret;
	}
	
	public void release() {
	}
}
