/*
 * Draws one shop entry. render paints the background, then the icon and the new marker at their
 * offsets; render1 draws each text at its offset in its font color. Disabled or pressed entries
 * are painted grey, but their text keeps its full color.
 */
package com.ralvanix.cardgame.model;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.ralvanix.cardgame.engine.BitmapFontInfo;
import com.ralvanix.cardgame.engine.ItemObject;

public class ShopItem extends ItemObject
{
	/**
	 * Grey applied to the background and sprites when the entry is disabled or pressed.
	 */
	private static final float touch_rgb = 0.5f;
	
	private BitmapFontInfo[] fonts;
	private float[] font_offset_x;
	private float[] font_offset_y;
	
	private TextureRegion background;
	private Sprite sprite_icon;
	private Sprite sprite_new;
	
	private float icon_offset_x = 0;
	private float icon_offset_y = 0;
	
	private float new_offset_x = 0;
	private float new_offset_y = 0;
	
	private String[] texts;
	
	public int item_id;
	
	public ShopItem()
	{
	}
	
	public void init()
	{
		fonts = null;
		visible = true;
		touchable = Touchable.enabled;
	}
	
	public void setBackground(TextureRegion b)
	{
		background = b;
	}
	
	public void setIconSprite(Sprite s, float offset_x, float offset_y)
	{
		sprite_icon = s;
		icon_offset_x = offset_x;
		icon_offset_y = offset_y;
	}
	
	public void setSpriteNew(Sprite s, float offset_x, float offset_y)
	{
		sprite_new = s;
		new_offset_x = offset_x;
		new_offset_y = offset_y;
	}

	public void setBitmapFont(BitmapFontInfo[] fonts, float[] offset_x, float[] offset_y)
	{
		this.fonts = fonts;
		this.font_offset_x = offset_x;
		this.font_offset_y = offset_y;
	}

	public void setTexts(String[] texts)
	{
		this.texts = texts;
	}
	
	@Override
	public void render(SpriteBatch batch, float x, float y, float alpha)
	{
		if (touchable == Touchable.disabled || is_touching)
		{
			// The grey uses only the passed alpha and ignores color.a, while the normal case
			// multiplies both.
			batch.setColor(touch_rgb, touch_rgb, touch_rgb, alpha);
		}
		else
		{
			batch.setColor(color.r, color.g, color.b, color.a * alpha);
		}
		
		if (background != null)
		{
			batch.draw(background, x, y);
		}
		
		if (sprite_icon != null)
		{
			sprite_icon.setColor(batch.getColor());
			// Scale is reset to 1 before each draw, so a scale left on the sprite does not carry
			// into this item.
			sprite_icon.setScale(1.0f);
			sprite_icon.setPosition(x + icon_offset_x, y + icon_offset_y);
			sprite_icon.draw(batch);
		}
		
		// The new marker is drawn whenever a sprite is set; there is no flag to hide it other than
		// passing null to setSpriteNew.
		if (sprite_new != null)
		{
			sprite_new.setColor(batch.getColor());
			sprite_new.setScale(1.0f);
			sprite_new.setPosition(x + new_offset_x, y + new_offset_y);
			sprite_new.draw(batch);
		}
	}
	
	@Override
	public void render1(SpriteBatch batch, float x, float y, float alpha)
	{
		if (fonts != null && texts != null && font_offset_x != null && font_offset_y != null)
		{
			float sum_alpha = alpha * color.a;
			// Texts run to the shorter of fonts and texts, with each channel scaled by alpha times
			// color.a; alpha 0.5 with color.a 1 halves every channel.
			for (int i = 0; i < fonts.length && i < texts.length; ++i)
			{
				fonts[i].font.setColor(fonts[i].color_r * sum_alpha, fonts[i].color_g * sum_alpha, fonts[i].color_b * sum_alpha, sum_alpha);
				fonts[i].font.draw(batch, texts[i], x + font_offset_x[i], y + font_offset_y[i]);
			}
		}
	}
}
