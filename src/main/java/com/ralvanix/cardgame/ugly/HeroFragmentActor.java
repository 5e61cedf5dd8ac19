/*
 * Draws a hero head as a background, a portrait and a foreground frame, all sharing the actor's
 * scale, origin and combined alpha. setCardIndex picks the background and portrait from card data,
 * while the frame comes from the constructor and is drawn shifted by a fixed offset.
 */
package com.ralvanix.cardgame.ugly;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralvanix.cardgame.data.DataCenter;
import com.ralvanix.cardgame.model.Card;
import com.ralvanix.cardgame.res.Textures;

public class HeroFragmentActor extends Actor
{

	protected Sprite background, head, fore_frame;

	/**
	 * Clearing with -1 or an unknown id also drops the frame, which only setFrameSprite can
	 * restore; a valid card leaves the frame as it is.
	 */
	public void setCardIndex(int card_id)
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

				// Star count picks the background, e.g. star 1 gives index 0.
				int bg_resource = card.star - 1;
				Textures tt = Textures.getInstance();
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

	private void setBackgroundSprite(Sprite bg_sprite)
	{
		background = bg_sprite;
	}

	private void setHeadSprite(Sprite head_sprite)
	{
		head = head_sprite;
	}

	public void setFrameSprite(Sprite frame_sprite)
	{
		fore_frame = frame_sprite;
	}

	public HeroFragmentActor(Sprite heroCardFragmentSprite, float offset_x,
			float offset_y)
	{
		super();
		fore_frame = heroCardFragmentSprite;
		this.offset_x = offset_x;
		this.offset_y = offset_y;
	}

	private float offset_x, offset_y;

	private Color temp_color = new Color();

	public void draw(SpriteBatch spriteBatch, float alpha)
	{
		// Parent alpha is combined with the actor's own, so fading a parent fades every layer.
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
			// Only the frame is shifted by the constructor offsets; the other two layers sit at x,
			// y.
			fore_frame.setPosition(x + offset_x, y + offset_y);
			fore_frame.setColor(temp_color);
			fore_frame.draw(spriteBatch);
		}
	}
}
