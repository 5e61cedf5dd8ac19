/*
 * Dims the screen around a highlighted rectangle for a tutorial step and lets touches inside that
 * rectangle pass through. The actor's own bounds form the rectangle. draw covers the rest of the
 * screen area set by setScreenWidthAndHeight with region_side and draws region_center over the
 * hole. hit claims touches outside the rectangle, and the inner ClickListener forwards those
 * clicks to a TutorialClickListener.
 */
package com.ralvanix.cardgame.ugly;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class TutorialButton extends Actor
{
	/**
	 * Screen area to dim; all four values are 0 until set, and with a zero size the strips cover
	 * nothing.
	 */
	private float screen_x = 0, screen_y = 0, screen_width, screen_height;

	private NinePatch region_center;

	private TextureRegion region_side;

	public TutorialButton(NinePatch region_center, TextureRegion region_side)
	{
		this.region_center = region_center;
		this.region_side = region_side;

		click_listener = new TutorialXClickListener();
		click_listener.setTarget(this);
		addListener(click_listener);
	}

	private TutorialClickListener button_click_listener;

	public void setTutorialClickListener(TutorialClickListener listener)
	{
		button_click_listener = listener;
	}

	/**
	 * A disabled button reports -1, -1 instead of the click point, so the listener can tell the
	 * two cases apart.
	 */
	public void clicked(float x, float y)
	{
		if (button_click_listener != null)
		{
			if (touchable == Touchable.disabled)
			{
				button_click_listener.tutorialClick(this, -1, -1);
			}
			else
			{
				button_click_listener.tutorialClick(this, x, y);
			}
		}
	}

	/** 设置屏幕的宽和高，会根据这个画四条边的alpha */
	public void setScreenWidthAndHeight(float width, float height)
	{
		screen_width = width;
		screen_height = height;
	}

	/** 设置屏幕的宽和高，会根据这个画四条边的alpha */
	public void setScreenWidthAndHeight(float x, float y, float width,
			float height)
	{
		this.screen_x = x;
		this.screen_y = y;
		this.screen_width = width;
		this.screen_height = height;
	}

	@Override
	public void draw(SpriteBatch sprite_batch, float parent_alpha)
	{
		if (region_side != null)
		{
			if (width == 0 || height == 0)
			{
				// 没有设定区域，画满整个屏幕
				sprite_batch.draw(region_side, screen_x, screen_y,
						screen_width, screen_height);
			}
			else
			{
				// Four strips: left and right span the full screen height, and bottom and top fill
				// the space between them over the rectangle's width. For example, an 800-wide
				// screen at 0 with x 100 and width 200 gives a left strip 100 wide and a right
				// strip starting at 300 that is 500 wide.
				sprite_batch.draw(region_side, screen_x, screen_y, x - screen_x,
						screen_height);
				sprite_batch.draw(region_side, x + width, screen_y, screen_width
						- (x - screen_x + width), screen_height);
				sprite_batch.draw(region_side, x, screen_y, width, y - screen_y);
				sprite_batch.draw(region_side, x, y + height, width,
						screen_height);
			}
		}
		if (region_center != null && width != 0 && height != 0)
			region_center.draw(sprite_batch, x, y, width, height);
	}

	// 区域内的触摸放行，其余的都被拦截
	@Override
	public Actor hit(float x, float y, boolean touchable)
	{
		// A 10 pixel margin widens the pass-through area around the rectangle; while the button is
		// disabled, every touch lands on this actor.
		if (this.touchable == Touchable.disabled || x < -10 || y < -10
				|| x > width + 10 || y > height + 10)
			return this;
		return null;
	}

	// touch frame for this actor
	private TutorialXClickListener click_listener;

	private static class TutorialXClickListener extends ClickListener
	{
		private TutorialButton target;

		public void setTarget(TutorialButton target)
		{
			this.target = target;
		}

		/**
		 * Returning true keeps touch-up events coming, so ClickListener can detect the click.
		 */
		public boolean touchDown(InputEvent event, float x, float y,
				int pointer, int button)
		{
			super.touchDown(event, x, y, pointer, button);
			return true;
		}

		public void touchUp(InputEvent event, float x, float y, int pointer,
				int button)
		{
			super.touchUp(event, x, y, pointer, button);
		}

		public void clicked(InputEvent event, float x, float y)
		{
			if (target != null)
			{
				target.clicked(x, y);
			}
		}
	}

	public static interface TutorialClickListener
	{
		public void tutorialClick(Actor actor, float x, float y);
	}
}
