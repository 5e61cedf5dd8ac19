/*
 * Draws one entry of a map list. In render it paints a stack of texture regions, an optional lock
 * icon, a "new" sprite and star slots, and render1 draws a row of texts over them. Callers fill it
 * through the setters after init. Each frame, act may update text index 2: it counts down to
 * start_time when no MapData is set, or shows the eight-hour wait for type-2 maps and turns touch
 * back on when that wait ends. When touch is disabled or the item is pressed, both drawing passes
 * darken by touch_rgb.
 */
package com.ralvanix.cardgame.model;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.engine.BitmapFontInfo;
import com.ralvanix.cardgame.engine.ItemObject;
import com.ralvanix.cardgame.utils.Utils;

public class MapItem extends ItemObject 
{
	/**
	 * Grey level for dimmed drawing; render also scales it by alpha, so alpha 0.8 gives 0.4 on
	 * each channel.
	 */
	private static final float touch_rgb = 0.5f;
	
	/**
	 * Draw offsets for each region; both arrays need an entry for every index of regions.
	 */
	private float[] region_offset_x;
	private float[] region_offset_y;
	
	private BitmapFontInfo[] fonts;
	private float[] font_offset_x;
	private float[] font_offset_y;
	
	private TextureRegion[] regions;
	public TextureRegion lock;
	private String[] texts;
	private Sprite region_star;
	private Sprite region_star_un;

	private float lock_x = 380;
	private float lock_y = 30;

	public boolean locked = false;
	public boolean is_new = false;
	
	public int map_id;
	public MapData map_data;
	
	public Sprite sprite_new;
	public float offset_clear_x = 340;
	public float offset_clear_y = 20;
	public float offset_new_x = 15;
	public float offset_new_y = 50;
	
	private int star_count;

	/**
	 * Opening time, compared by act with ItemManager's current time in milliseconds when map_data
	 * is null.
	 */
	private long start_time = 0;
	
	/**
	 * Resets the state tied to one map so the item can be filled again; texts, star sprites and
	 * sprite_new keep their values.
	 */
	public void init()
	{
		regions = null;
		fonts = null;
		lock = null;
		locked = false;
		is_new = false;
		map_id = -1;
		visible = true;
		touchable = Touchable.enabled;
		start_time = 0;
		
		star_count = 0;
		map_data = null;
	}
	
	public void setMapData(MapData data)
	{
		map_data = data;
	}
	
	public void setStartTime(long time)
	{
		start_time = time;
	}
	
	@Override
	public void act(float delta)
	{
		super.act(delta);
		
		if (map_data == null)
		{
			// The countdown runs only while start_time is still ahead. The remaining milliseconds
			// become whole seconds, and text index 2 changes only when fewer than 86400 seconds
			// remain, so a start two days away leaves the text as it was.
			long current_time = ItemManager.getInstance().getCurrentTimeMills();
			if (current_time < start_time)
			{
				long during_time = (start_time - current_time) / 1000;
				if (during_time < 24*3600)
				{
					String left_time_text = Utils.formatTimeInHour((int)during_time);
					setTextIndex(left_time_text, 2);
				}
			}
		}
		else if (map_data.type == 1 && touchable == Touchable.disabled
				&& map_data.strength_need_normal > ItemManager.getInstance().getStrength())
		{
			touchable = Touchable.enabled;
		}
		else if(map_data.type == 2 && touchable == Touchable.disabled)
		{
			// cooldown of 8 hours in milliseconds
			long during = ItemManager.getInstance().getCurrentTimeMills() - map_data.last_time;
			// Example: one hour after last_time, during is 3,600,000, so (28,800,000 − 3,600,000)
			// / 1000 = 25,200 seconds are formatted; once eight hours have passed, touch is
			// enabled and the text is cleared.
			if (during >= 28800000L)
			{
				touchable = Touchable.enabled;
				setTextIndex("", 2);
			}
			else
			{
				String left_time_text = Utils.formatTimeInHour((int)((28800000L-during)/1000));
				setTextIndex(left_time_text, 2);
			}
		}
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
	 * Replaces one entry of the current texts array in place; a null array or an out-of-range
	 * index is ignored.
	 */
	public void setTextIndex(String text, int index)
	{
		if (texts != null && index >= 0 && index < texts.length)
		{
			texts[index] = text;
		}
	}
	
	public void setMapStar(Sprite region_star, Sprite region_un, int count)
	{
		this.region_star_un = region_un;
		this.region_star = region_star;
		star_count = count;
	}
	
	/**
	 * A disabled entry returns false here and never starts a press; otherwise ItemObject handles
	 * the touch.
	 */
	@Override
	public boolean touchDown(float x, float y, int index)
	{
		if (touchable == Touchable.disabled)
		{
			return false;
		}
		return super.touchDown(x, y, index);
	}
	
	@Override
	public void render(SpriteBatch batch, float x, float y, float alpha)
	{
		if (regions != null)
		{
			// Disabled or pressed entries use the grey touch_rgb scaled by alpha instead of the
			// item color; the lock, new and star sprites then copy this batch color.
			if (touchable == Touchable.disabled || is_touching)
			{
				batch.setColor(touch_rgb*alpha, touch_rgb*alpha, touch_rgb*alpha, color.a * alpha);
			}
			else
			{
				batch.setColor(color.r * alpha, color.g * alpha, color.b * alpha, color.a * alpha);
			}
			for (int i = 0; i < regions.length; ++i)
			{
				if (regions[i] != null)
				{
					batch.draw(regions[i], x + region_offset_x[i], y + region_offset_y[i]);
				}
			}
			
			if (locked && lock != null)
			{
				batch.draw(lock, x + lock_x, y + lock_y);
			}
			
			if (is_new && sprite_new != null)
			{
				sprite_new.setPosition(offset_new_x + x, offset_new_y + y);
				sprite_new.setColor(batch.getColor());
				sprite_new.draw(batch);
			}
			
			// Stars are drawn 30 apart, starting 200 right of the origin. With star_count 2,
			// filled stars go at +200 and +230 and one empty star at +260. When star_count is 0,
			// no stars are drawn.
			if (star_count > 0)
			{
				if (region_star != null)
				{
					for (int i = 0; i < star_count; ++i)
					{
						region_star.setPosition(x + 200 + i * 30, y + 50);
						region_star.setColor(batch.getColor());
						region_star.draw(batch);
					}
				}
				if (region_star_un != null)
				{
					for (int i = star_count; i < 3; ++i)
					{
						region_star_un.setPosition(x + 200 + i * 30, y + 50);
						region_star_un.setColor(batch.getColor());
						region_star_un.draw(batch);
					}
				}
			}
			
		}
	}
	
	@Override
	public void render1(SpriteBatch batch, float x, float y, float alpha)
	{
		// Indexes run to the shorter of fonts and texts, and null texts are skipped. Text also
		// dims when locked, while render dims the regions only when disabled or pressed.
		if (fonts != null && texts != null && font_offset_x != null && font_offset_y != null)
		{
			float sum_alpha = alpha * color.a;
			for (int i = 0; i < fonts.length && i < texts.length; ++i)
			{
				if (texts[i] == null)
				{
					continue;
				}
				
				if (locked || touchable == Touchable.disabled || is_touching)
				{
					fonts[i].font.setColor(fonts[i].color_r * sum_alpha * touch_rgb, 
							fonts[i].color_g * sum_alpha * touch_rgb, 
							fonts[i].color_b * sum_alpha * touch_rgb, sum_alpha);
				}
				else
				{
					fonts[i].font.setColor(fonts[i].color_r * sum_alpha, fonts[i].color_g * sum_alpha, fonts[i].color_b * sum_alpha, sum_alpha);
				}
				fonts[i].font.drawMultiLine(batch, texts[i], 
						x + font_offset_x[i], y + font_offset_y[i], 0.0f, fonts[i].alignment);
			}
		}
	}
}
