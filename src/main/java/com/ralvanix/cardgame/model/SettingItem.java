/*
 * Draws one row of a settings list with a checkbox. render paints the texture regions, then the
 * checkbox frame at a fixed offset and, when checked, the check mark over it; render1 draws the
 * texts. While the row is pressed, both passes darken by touch_rgb.
 */
package com.ralvanix.cardgame.model;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.ralvanix.cardgame.engine.BitmapFontInfo;
import com.ralvanix.cardgame.engine.ItemObject;

public class SettingItem extends ItemObject 
{
	/**
	 * Grey used while pressed; render applies it as is, and render1 multiplies it into each font
	 * color.
	 */
	private static final float touch_rgb = 0.6f;
	
	private float[] region_offset_x;
	private float[] region_offset_y;
	
	private BitmapFontInfo[] fonts;
	private float[] font_offset_x;
	private float[] font_offset_y;
	
	private TextureRegion[] regions;
	public Sprite check;
	public Sprite checkbk;
	private String[] texts;
	
	public boolean checked = false;

	private float check_x = 387;
	private float check_y = 10;

	public SettingItem()
	{
	}
	
	public void setChecked(boolean b)
	{
		checked = b;
	}
	
	public void setTextureRegions(TextureRegion[] regions, float[] offset_x, float[] offset_y)
	{
		this.regions = regions;
		this.region_offset_x = offset_x;
		this.region_offset_y = offset_y;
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
	
	/**
	 * Replaces one text in place; ignored when texts is null or i is out of range.
	 */
	public void setText(int i, String text)
	{
		if (texts != null && i >= 0 && i < texts.length)
		{
			texts[i] = text;
		}
	}
	
	@Override
	public void render(SpriteBatch batch, float x, float y, float alpha)
	{
		if (regions != null)
		{
			if (is_touching)
			{
				batch.setColor(touch_rgb, touch_rgb, touch_rgb, color.a * alpha);
			}
			else
			{
				batch.setColor(color.r, color.g, color.b, color.a * alpha);
			}
			for (int i = 0; i < regions.length; ++i)
			{
				if (regions[i] != null)
				{
					batch.draw(regions[i], x + region_offset_x[i], y + region_offset_y[i]);
				}
			}
			
			// The frame is drawn with the batch color and the check mark copies it, so both dim
			// with the regions while pressed.
			if (checkbk != null)
			{
				batch.draw(checkbk, x + check_x, y + check_y);
			}
			
			if (checked && check != null)
			{
				check.setPosition(check_x + x, check_y + y);
				check.setColor(batch.getColor());
				check.draw(batch);
			}
		}
	}
	
	@Override
	public void render1(SpriteBatch batch, float x, float y, float alpha)
	{
		if (fonts != null && texts != null && font_offset_x != null && font_offset_y != null)
		{
			float sum_alpha = alpha * color.a;
			// Draws one text per index up to the shorter of fonts and texts; both font offset
			// arrays need an entry for each such index.
			for (int i = 0; i < fonts.length && i < texts.length; ++i)
			{
				if (is_touching)
				{
					fonts[i].font.setColor(fonts[i].color_r * sum_alpha * touch_rgb, 
							fonts[i].color_g * sum_alpha * touch_rgb, 
							fonts[i].color_b * sum_alpha * touch_rgb, sum_alpha);
				}
				else
				{
					fonts[i].font.setColor(fonts[i].color_r * sum_alpha, fonts[i].color_g * sum_alpha, fonts[i].color_b * sum_alpha, sum_alpha);
				}
				fonts[i].font.draw(batch, texts[i], 
						x + font_offset_x[i], y + font_offset_y[i]);
			}
		}
	}
}
