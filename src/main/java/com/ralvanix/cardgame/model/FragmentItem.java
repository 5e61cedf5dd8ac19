/*
 * Draws a card-list entry for a hero fragment or hero in three layers: background regions, the
 * hero head, then text. Touches on a left strip of the item can be routed to a head listener, and
 * everything else goes to the base item. The scene calls render, render1 and render2 in turn. The
 * setters only store the arrays and sprites they are given, and the render methods read them by
 * index each frame. init resets the per-entry flags and layers so the item can be set up again.
 */
package com.ralvanix.cardgame.model;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.ralvanix.cardgame.data.DataCenter;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.engine.BitmapFontInfo;
import com.ralvanix.cardgame.engine.ItemObject;
import com.ralvanix.cardgame.res.Textures;

public class FragmentItem extends ItemObject {


	/**
	 * Background layers; region_offset_x and region_offset_y must be at least this long, because
	 * render indexes them by the same i.
	 */
	private TextureRegion[] regions;
	private TextureRegion class_icon;
	private Sprite head,head_background, fragment_mark;
	private Sprite composable_region[];
	/**
	 * Picks which of the composable_region sprites render1 draws; an out-of-range value simply
	 * draws none.
	 */
	private int composable_index;
	private float composable_offset_x, composable_offset_y;
	private float class_icon_offset_x = 80f, class_icon_offset_y = 50f;
	private String texts[];
	private float[] region_offset_x, region_offset_y;
	private float[] font_offset_x, font_offset_y;
	private float head_offset_x, head_offset_y;
	private float fragment_offset_x, fragment_offset_y;
	private BitmapFontInfo[] fonts;
	private HeroItem.HeadClickListener listener;
	public boolean head_touchable = false;
	private boolean is_touching_head = false;
	/**
	 * When true, a head release reports card_index; when false, it reports hero_id.
	 */
	public boolean is_fragment = true;	
	public int card_index;
	public long hero_id;
	

	private Color temp_color = new Color(), head_color = new Color();

	public void init()
	{
		regions = null;
		fonts = null;
		head = null;
		composable_index = 0;
		head_touchable = false;
		is_touching_head = false;
		this.is_fragment = true;	
		card_index = -1;
		touchable = Touchable.enabled;
	}
	
	public void setHeadClickListener(HeroItem.HeadClickListener l){
		// Head clicks are enabled exactly when a listener is present, so passing null turns the
		// head strip off.
		head_touchable = l != null;
		listener = l;
	}
	
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		if(!touchable)
			return null;

		if(touch_bound_setted){
			// touch_bound.width and touch_bound.height are compared as the right and top edges,
			// not as sizes, and all four edges are excluded.
			if(x > touch_bound.x && y > touch_bound.y && x < touch_bound.width && y < touch_bound.height){
				
				// A disabled item still accepts hits in the head strip when a head listener is
				// set, so the head stays clickable while the body is greyed out.
				if(this.touchable == Touchable.disabled && !checkHead(x))
					return null;
				
				return this;
			}else{
				return null;
			}
		}else{
			if(x > 0 && x < width && y > 0 && y < height){
				if(this.touchable == Touchable.disabled && !checkHead(x))
					return null;


				return this;
			}else{
				return null;
			}
		}
	}
	

	private boolean checkHead(float x){
		// The head strip is every x below 90 in local units; for example x = 40 counts and x = 120
		// does not.
		return head_touchable && x < 90f;
	}
	
	@Override
	public boolean touchDown(float x, float y, int pointer) {
		if(head_touchable){
			 // A press in the head strip is claimed here without calling super, so the base press
			 // handling is skipped for head taps.
			 if(x < 90f){
				is_touching_head = true;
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
			is_touching_head = false;
			return;
		}
		
		// A head release fires the listener and returns early, so the base touchUp never sees it.
		if(is_touching_head){
			is_touching_head = false;
			if(listener != null){
				if(is_fragment)
					listener.click(card_index);
				else
					listener.click(hero_id);
			}
			
			return;
		}
		
		if(touchable == Touchable.enabled)super.touchUp(x, y, pointer);
	}
	
	public void setFragmentMark(Sprite sp, float offset_x, float offset_y){
		fragment_mark = sp;
		fragment_offset_x = offset_x;
		fragment_offset_y = offset_y;
	}
	public void setComposable(Sprite sp[], float offset_x, float offset_y){
		composable_region = sp;
		composable_offset_x = offset_x;
		composable_offset_y = offset_y;
	}
	public void setComposable(int idx){
		composable_index = idx;
	}
	public void setHero(int idx, float offset_x, float offset_y){
		head_offset_x = offset_x;
		head_offset_y = offset_y;
		
		// An index of -1, or a card DataCenter cannot find, clears the head so render1 draws
		// nothing.
		if(idx == -1){
			head_background = null;
			head = null;
		}else{
			Card c = DataCenter.getCard(idx);
			
			if(c == null){
				head_background = null;
				head = null;
			}else{
				// Stars are 1-based and the background table is 0-based; a 3-star card uses
				// background 2.
				int star_idx = c.star - 1;
				Textures tt = Textures.getInstance();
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
			// Disabled or pressed items are drawn with the fixed grey Var.touch_rgb while keeping
			// the item's alpha scaled by parent_alpha.
			if(touchable == Touchable.disabled || is_touching){
				temp_color.set(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb, color.a * parent_alpha);
			}else{
				temp_color.set(color.r, color.g, color.b, color.a * parent_alpha);
			}
			sprite_batch.setColor(temp_color);
			for(int i = 0; i < regions.length; i++)
				if(regions[i] != null)
					sprite_batch.draw(regions[i], region_offset_x[i] + x, region_offset_y[i] + y);
			
			// The class icon is drawn only while background regions are set.
			if(class_icon != null)
				sprite_batch.draw(class_icon, class_icon_offset_x + x, class_icon_offset_y + y);
			
			
			
		}
	}
	
	@Override
	public void render1(SpriteBatch sprite_batch, float x, float y,
			float parent_alpha) {
		if(head != null){
			// Unlike render, the head layer dims only while pressed, not when the item is
			// disabled.
			if(is_touching)
				head_color.set(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb, color.a * parent_alpha);
				else
				head_color.set(color.r, color.g, color.b, color.a * parent_alpha);
			
			if(head_background != null){
				head_background.setPosition(head_offset_x + x, head_offset_y + y);
				head_background.setColor(head_color);
				// Scaling 0.95 about origin (0, 0) shrinks the sprite toward its bottom-left
				// corner, so the head offset stays its anchor.
				head_background.setScale(0.95f);
				head_background.setOrigin(0, 0);
				head_background.draw(sprite_batch);
			}			
			

			if(head != null){
				head.setPosition(head_offset_x + x, head_offset_y + y);
				head.setColor(head_color);
				head.setScale(0.95f);
				head.setOrigin(0, 0);
				head.draw(sprite_batch);
			}

			if(is_fragment && fragment_mark != null){
				// The y offset is scaled to match the shrunken head; an offset of 100 lands at 95.
				fragment_mark.setPosition(fragment_offset_x + x, fragment_offset_y*0.95f + y);
				fragment_mark.setScale(0.95f);
				fragment_mark.setColor(head_color);
				fragment_mark.setOrigin(0, 0);
				fragment_mark.draw(sprite_batch);
			}			

			// The index is range-checked, so setComposable(int) may be given any value without
			// throwing here.
			if(composable_region != null && composable_index >= 0 && composable_index < composable_region.length){
				composable_region[composable_index].setPosition(composable_offset_x + x, composable_offset_y + y);
				composable_region[composable_index].setColor(head_color);
				composable_region[composable_index].setOrigin(0, 0);
				composable_region[composable_index].draw(sprite_batch);
			}
		}
	}
	
	@Override
	public void render2(SpriteBatch sprite_batch, float x, float y,
			float parent_alpha) {
		if(fonts == null || texts == null || font_offset_x == null || font_offset_y == null)
			return;
		
		// The RGB values below are multiplied by this alpha too; at alpha 0.5, a font colour of
		// 1.0 becomes 0.5, and the dimmed path multiplies by Var.touch_rgb as well.
		float alpha = parent_alpha * color.a;
		
		// The loop stops at the shorter of fonts and texts, and null entries leave that slot
		// blank.
		for(int i = 0; i < fonts.length && i < texts.length; i++){
			if(texts[i] == null)
				continue;
			
			if(touchable == Touchable.disabled || is_touching)
				fonts[i].font.setColor(fonts[i].color_r * alpha * Var.touch_rgb, fonts[i].color_g * alpha * Var.touch_rgb, fonts[i].color_b * alpha * Var.touch_rgb, alpha);
			else
				fonts[i].font.setColor(fonts[i].color_r * alpha, fonts[i].color_g * alpha, fonts[i].color_b * alpha, alpha);
			// Text wraps at a width of 480 using the font's own alignment.
			fonts[i].font.drawMultiLine(sprite_batch, texts[i], x  + font_offset_x[i], y  + font_offset_y[i], 480f, fonts[i].alignment);
		}
	}
}
