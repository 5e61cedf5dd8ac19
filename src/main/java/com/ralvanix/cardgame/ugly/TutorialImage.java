/*
 * Draws a bouncing pointer sprite that fades in, follows a target actor and fades out when
 * dismissed. setOffsets picks the direction and rotation and restarts the bounce. draw both
 * advances the animation and renders it each frame, taking its position from attach_actor or from
 * the stored base position. The image never takes touches.
 */
package com.ralvanix.cardgame.ugly;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.ralvanix.cardgame.engine.ScrollHGroup;
import com.ralvanix.cardgame.engine.ScrollVGroup;

public class TutorialImage extends Actor
{
	public static final int LEFT = 0, RIGHT = 1, UP = 2, DOWN = 3;

	private Sprite sprite;

	private int direction = LEFT;

	public TutorialImage(Sprite image_texture_region)
	{
		sprite = image_texture_region;
		this.width = sprite.getWidth();
		this.height = sprite.getHeight();
	}

	private float base_x, base_y;

	/**
	 * Overrides Actor positioning: the values are only stored as a base, used when no actor is
	 * attached, because draw recomputes x and y itself.
	 */
	public void setPosition(float x, float y)
	{
		base_x = x;
		base_y = y;
	}

	public Actor attach_actor;
	/**
	 * offset stays between 0 and max_offset and is moved each frame by offset_speed.
	 */
	private float offset_x, offset_y, offset, offset_speed, max_offset;

	public void setOffsets(int direction, Actor attach_actor, float offset_x,
			float offset_y, float max_offset)
	{
		this.attach_actor = attach_actor;
		this.offset_x = offset_x;
		this.offset_y = offset_y;
		this.direction = direction;
		if (direction == LEFT)
		{
			sprite.setRotation(-90);
		}
		else if (direction == RIGHT)
		{
			sprite.setRotation(90);
		}
		else if (direction == UP)
		{
			sprite.setRotation(180);
		}
		else if (direction == DOWN)
		{
			sprite.setRotation(0);
		}
		this.max_offset = max_offset;
		this.offset = 0;
		// The first rise goes at 1 per frame and later swings at 0.5, e.g. max 10 takes 10 frames
		// up, then 20 down and 20 up.
		this.offset_speed = 1;
	}

	public void setOffsetXY(float offset_x, float offset_y)
	{
		this.offset_x = offset_x;
		this.offset_y = offset_y;
	}

	private boolean dismiss;

	public void show()
	{
		this.dismiss = false;
		this.visible = true;
	}

	public void dismiss()
	{
		dismiss = true;
	}

	@Override
	public void draw(SpriteBatch sprite_batch, float parent_alpha)
	{
		// While the attached actor is hidden or disabled, nothing moves or fades, so the animation
		// pauses until the actor is back.
		if (attach_actor == null
				|| (attach_actor.visible && attach_actor.touchable != Touchable.disabled))
		{
			offset += offset_speed;
			if (offset > max_offset)
			{
				offset = max_offset;
				offset_speed = -0.5f;
			}
			else if (offset < 0)
			{
				offset = 0;
				offset_speed = 0.5f;
			}
			if (attach_actor != null)
			{
				if (attach_actor instanceof ScrollHGroup)
				{
					// Scroll groups add their scroll position, so the pointer follows scrolled
					// content.
					x = attach_actor.getX()
							+ ((ScrollHGroup) attach_actor).getRelativeX()
							+ offset_x;
					y = attach_actor.getY() + offset_y;
				}
				else if (attach_actor instanceof ScrollVGroup)
				{
					ScrollVGroup sv = (ScrollVGroup) attach_actor;
					x = sv.getX() + offset_x;
					y = sv.getY() + sv.getRelativeY() + offset_y;
				}
				else
				{
					x = attach_actor.getX() + offset_x;
					y = attach_actor.getY() + offset_y;
				}
			}
			else
			{
				x = base_x + offset_x;
				y = base_y + offset_y;
			}

			if (dismiss)
			{
				// Fades by 0.1 per draw call; once alpha drops below 0 the image hides and drops
				// its target, and only show brings it back.
				alpha -= 0.1f;
				if (alpha < 0)
				{
					visible = false;
					attach_actor = null;
					alpha = 0;
				}
			}
			else
			{
				alpha += 0.1f;
				if (alpha > 1)
				{
					alpha = 1;
				}
			}
			alpha = alpha * parent_alpha;
			// All four channels get the same alpha, so the sprite's color is scaled by alpha and
			// its alpha matches.
			color.set(alpha, alpha, alpha, alpha);
			sprite.setColor(color);
			if (direction == LEFT)
			{
				sprite.setPosition(x + offset, y);
			}
			else if (direction == RIGHT)
			{
				sprite.setPosition(x - offset, y);
			}
			else if (direction == UP)
			{
				sprite.setPosition(x, y - offset);
			}
			else
			{
				sprite.setPosition(x, y + offset);
			}
			sprite.draw(sprite_batch);
		}
	}

	private float alpha;

	@Override
	public Actor hit(float x, float y, boolean touchable)
	{
		return null;
	}
}
