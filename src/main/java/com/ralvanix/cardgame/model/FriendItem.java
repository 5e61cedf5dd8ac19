/*
 * Draws a friend-list row in three layers, in the same way as the card items. render draws the
 * background regions and class icon, render1 draws the main hero's head with its frame and level
 * badge, and render2 draws the texts. A tap in the left head strip is reported through
 * HeadClickListener with the row's unique_id, friend_id and a position code. Other taps go to the
 * base item while it is enabled. render1 reuses the colour that render computes, so the two must
 * run in that order.
 */
package com.ralvanix.cardgame.model;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.ralvanix.cardgame.data.DataCenter;
import com.ralvanix.cardgame.engine.BitmapFontInfo;
import com.ralvanix.cardgame.engine.ItemObject;
import com.ralvanix.cardgame.res.Textures;

public class FriendItem extends ItemObject {


	private TextureRegion[] regions;
	private TextureRegion class_icon;
	private Sprite head,head_background, head_fore;
	private float class_icon_offset_x = 80f, class_icon_offset_y = 50f;

	private float region_offset_x[], region_offset_y[];
	private float font_offset_x[], font_offset_y[];
	private float head_offset_x, head_offset_y;
	private BitmapFontInfo fonts[];
	private HeadClickListener listener;
	public boolean head_touchable;
	public String friend_id;
	public int unique_id;

	private Sprite level_bk;
	private float level_offset_x, level_offset_y;
	
	/**
	 * Grey factor for disabled or pressed rows; white text at full parent_alpha is drawn at 0.8.
	 */
	static private final float touch_rgb = 0.8f;

	

	private Color temp_color = new Color();

	public void init()
	{
		regions = null;
		fonts = null;
		head = null;
		unique_id = -1;
		head_touchable = false;
		touching_position = -1;
		touchable = Touchable.enabled;
	}
	
	
	public void setHeadClickListener(HeadClickListener l){
		head_touchable = l != null;
		listener = l;
	}
	
	public void setHeroLevelBK(Sprite itembk, float offset_x, float offset_y){
		level_bk = itembk;
		level_offset_x = offset_x;
		level_offset_y = offset_y;
	}
	
	/**
	 * -1 means no head press is pending; touchDown sets 1 for the head strip, and that value is
	 * passed on as position.
	 */
	private int touching_position = -1;
	
	@Override
	public boolean touchDown(float x, float y, int pointer) {
		if(head_touchable){
			 if(x < 90f){
				 // The head strip is x below 90; claiming it here skips the base press handling.
				 touching_position = 1;
				 return true;
			 }else if(touchable == Touchable.disabled){
				 return false;
			 }else{
				return super.touchDown(x, y, pointer);
			 }
		}else if(touchable == Touchable.disabled){
			 return false;
		}else{
			return super.touchDown(x, y, pointer);
		}	
	}
	
	@Override
	public void touchUp(float x, float y, int pointer) {
		is_touching = false;
		// a hugely negative x marks a release that is not a tap
		if(x < -2.1474835E9f){
			touching_position = -1;
			return;
		}
		
		// A pending head press fires the listener and is then cleared, so each press reports at
		// most once.
		if(touching_position != -1){
			if(listener != null){
				listener.click(unique_id, friend_id, touching_position);
			}
			
			touching_position = -1;
			
			return;
		}
		
		if(touchable == Touchable.enabled)super.touchUp(x, y, pointer);
	}
	
	public void setHero(Hero h, float offset_x, float offset_y){
		head_offset_x = offset_x;
		head_offset_y = offset_y;
		
		if(h == null){
			head_background = null;
			head_fore = null;
			head = null;
		}else{
			Card c = DataCenter.getCard(h.card_index);
			
			if(c == null){
				head_background = null;
				head_fore = null;
				head = null;
			}else{
				int star_idx = c.star - 1;
				Textures tt = Textures.getInstance();
				// The foreground frame is shown only for heroes at their maximum level.
				if(h.level == h.max_level){
					head_fore = tt.getHeroHeadFrameSprite();
				}else{
					head_fore = null;
				}
				class_icon = tt.getHeroHeadClass(c.type);
				head_background = tt.getHeroHeadBgSprite(star_idx);
				head = tt.getHeroHeadSprite(c.card_id);	
			}
		}
	}
	
	public void setTextureRegions(TextureRegion[] tr, float[] offset_x, float[] offset_y){
		regions = tr;
		region_offset_x = offset_x;
		region_offset_y = offset_y;
	}
	
	public void setBitmapFont(BitmapFontInfo[] bfi, float[] offset_x, float[] offset_y){
		fonts = bfi;
		font_offset_x = offset_x;
		font_offset_y = offset_y;
	}
	
	private String texts[];
	
	public void setTexts(String texts[]){
		this.texts = texts;
	}
	
	public void setText(int idx, String str){
		if(texts != null && idx >= 0 && idx < texts.length)
			texts[idx] = str;
	}
	
	@Override
	public void render(SpriteBatch sprite_batch, float x, float y,
			float parent_alpha) {
		if(regions != null){
			// temp_color is set here and read by render1, so the head layer inherits the dimming,
			// and it keeps the previous frame's value when regions is null.
			if(touchable == Touchable.disabled || is_touching){
				temp_color.set(touch_rgb, touch_rgb, touch_rgb, color.a * parent_alpha);
			}else{
				temp_color.set(color.r, color.g, color.b, color.a * parent_alpha);
			}
			sprite_batch.setColor(temp_color);
		
			for(int i = 0; i < regions.length; i++)
				if(regions[i] != null)
					sprite_batch.draw(regions[i], region_offset_x[i] + x, region_offset_y[i] + y);
								
			if(class_icon != null)
				sprite_batch.draw(class_icon, class_icon_offset_x + x, class_icon_offset_y + y);
			
		}
	}
	
	@Override
	public void render1(SpriteBatch sprite_batch, float x, float y,
			float parent_alpha) {
		if(head != null){
			if(head_background != null){
				head_background.setPosition(head_offset_x + x, head_offset_y + y);
				// Uses the colour that render left in temp_color; calling render1 without render
				// first would draw with stale colour.
				head_background.setColor(temp_color);
				head_background.setScale(0.95f);
				head_background.setOrigin(0, 0);
				head_background.draw(sprite_batch);
			}			
			
			
			if(head != null){
				head.setPosition(head_offset_x + x, head_offset_y + y);
				head.setColor(temp_color);
				head.setScale(0.95f);
				head.setOrigin(0, 0);
				
				head.draw(sprite_batch);
			}

			if(head_fore != null){
				head_fore.setPosition(head_offset_x + x, head_offset_y + y);
				head_fore.setColor(temp_color);
				head_fore.setScale(0.95f);
				head_fore.setOrigin(0, 0);
				head_fore.draw(sprite_batch);
			}
			
			// The level badge is drawn on top of the head, unscaled, at its own offset.
			if(level_bk != null){
				level_bk.setPosition(level_offset_x + x, level_offset_y + y);
				level_bk.setColor(temp_color);
				level_bk.setOrigin(0, 0);
				level_bk.draw(sprite_batch);
			}

		}
	}

	@Override
	public void render2(SpriteBatch sprite_batch, float x, float y,
			float parent_alpha) {
		if(fonts == null || texts == null || font_offset_x == null || font_offset_y == null)
			return;
		
		// Entries whose font is null are skipped, and the loop ends as soon as the texts run out.
		for(int i = 0; i < fonts.length; i++){
			if(fonts[i].font == null)
				continue;
			
			if(i >= texts.length)
				return;
			
			// Alpha here comes from parent_alpha alone; the item's own colour alpha is not applied
			// to text.
			if(touchable == Touchable.disabled || is_touching)
				fonts[i].font.setColor(fonts[i].color_r * parent_alpha * touch_rgb, fonts[i].color_g * parent_alpha * touch_rgb, fonts[i].color_b * parent_alpha * touch_rgb, parent_alpha);
			else
				fonts[i].font.setColor(fonts[i].color_r * parent_alpha, fonts[i].color_g * parent_alpha, fonts[i].color_b * parent_alpha, parent_alpha);
			fonts[i].font.drawMultiLine(sprite_batch, texts[i], x  + font_offset_x[i], y  + font_offset_y[i], 480, fonts[i].alignment);
		}
	}

	/**
	 * position is 1 for the head strip, which is the only value touchDown assigns.
	 */
	public static interface HeadClickListener{
		public void click(int unique_id, String friend_id, int position);
	}

}
