/*
 * Draws a hero portrait as a background, a head and an optional frame stacked at the actor's
 * position, using its scale, origin and combined alpha. setCardIndex fills the layers from card
 * data and Textures, and draw skips any layer left null.
 */
package com.ralvanix.cardgame.ugly;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralvanix.cardgame.data.DataCenter;
import com.ralvanix.cardgame.model.Card;
import com.ralvanix.cardgame.res.Textures;

public class HeroHeadActor extends Actor
{

	protected Sprite background, head, fore_frame;

	/**
	 * frame decides whether the frame sprite is set or cleared; -1 or an unknown card clears all
	 * layers, so nothing draws.
	 */
	public void setCardIndex(boolean frame, int card_id)
	{
		if (card_id == -1)
		{
			setBackgroundSprite(null);
			setFrameSprite(null);
			setHeadSprite(null);
		}
		else
		{

			Card card = DataCenter.getCard(card_id);
			if (card != null)
			{

				// The background index is star minus one, so star 4 uses index 3.
				int bg_resource = card.star - 1;
				Textures tt = Textures.getInstance();
				if (frame)
				{
					setFrameSprite(tt.getHeroHeadFrameSprite());
				}
				else
				{
					setFrameSprite(null);
				}
				setBackgroundSprite(tt.getHeroHeadBgSprite(bg_resource));
				setHeadSprite(tt.getHeroHeadSprite(card.card_id));
			}
			else
			{
				setBackgroundSprite(null);
				setFrameSprite(null);
				setHeadSprite(null);
			}
		}
	}

	public void setBackgroundSprite(Sprite bg_sprite)
	{
		background = bg_sprite;
	}

	private void setHeadSprite(Sprite head_sprite)
	{
		head = head_sprite;
	}

	private void setFrameSprite(Sprite frame_sprite)
	{
		fore_frame = frame_sprite;
	}

	private Color temp_color = new Color();

	/**
	 * Layers draw as background, head, then frame, so the frame ends up on top; every draw
	 * overwrites each sprite's scale, origin, position and color.
	 */
	public void draw(SpriteBatch spriteBatch, float alpha)
	{
		alpha = alpha * color.a;
		temp_color.set(color.r, color.g, color.b, alpha);
		if (background != null)
		{
			background.setScale(scaleX, scaleY);
			background.setOrigin(originX, originY);
			background.setPosition(x, y);
			background.setColor(temp_color);
			background.draw(spriteBatch);
		}
		if (head != null)
		{
			head.setScale(scaleX, scaleY);
			head.setOrigin(originX, originY);
			head.setPosition(x, y);
			head.setColor(temp_color);
			head.draw(spriteBatch);
		}
		if (fore_frame != null)
		{
			fore_frame.setScale(scaleX, scaleY);
			fore_frame.setOrigin(originX, originY);
			fore_frame.setPosition(x, y);
			fore_frame.setColor(temp_color);
			fore_frame.draw(spriteBatch);
		}
	}
}
