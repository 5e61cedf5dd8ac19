/*
 * Lays out and draws one chat entry: a sender name and time on the top row, with the wrapped
 * message below. setNameAndContent measures the text against the current wrap width to set the
 * item's width, height and content offset, so setWrapedWidth must be called first to affect the
 * layout. render fills the item's bounds with the Textures debug region. render1 then draws the
 * text, tinted by parent_alpha. init clears the size for reuse, and release hands the item back to
 * PoolManager.
 */
package com.ralvanix.cardgame.model;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.ralvanix.cardgame.engine.BitmapFontInfo;
import com.ralvanix.cardgame.engine.ItemObject;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.utils.PoolManager;

public class ChatItem extends ItemObject {
	
	private BitmapFontInfo font_name, font_content, font_time;
	private String name, content, time;
	/**
	 * Vertical offset from the item's bottom edge to the top of the content text, set from the
	 * measured content height.
	 */
	private float name_offset_y = 0;
	/**
	 * Doubles as the item's width and the base for every wrap width used in measuring and drawing.
	 */
	private float wrap_width = 432;

	/**
	 * Resets only the size and offset; the fonts and strings from an earlier setNameAndContent
	 * stay in place.
	 */
	public void init() {
		width = height = 0;
		name_offset_y = 0;
	}

	@Override
	public void release() {
		PoolManager.getInstance().releaseChatItem(this);
	}
	
	/**
	 * render1 reads this directly, but the width and height only follow it after the next
	 * setNameAndContent.
	 */
	public void setWrapedWidth(float width){
		wrap_width = width;
	}
	
	public void setNameAndContent(
			BitmapFontInfo font_name, String name, BitmapFontInfo font_content, String content,
			BitmapFontInfo font_time, String time){
		this.font_name = font_name;
		this.font_content = font_content;
		this.name = name;
		this.content = content;
		this.font_time = font_time;
		this.time = time;
		// Size is rebuilt from zero on every call, so repeated calls do not accumulate.
		name_offset_y = 0;
		width = height = 0;
		width = wrap_width;
		if(font_content != null && font_content.font != null && content != null){
			// Content is measured 40 narrower, matching the 20-pixel inset used when it is drawn.
			// With wrap width 432 and a measured height of 30, name_offset_y becomes 38 and height
			// becomes 42.
			BitmapFont.TextBounds bound = font_content.font.getWrappedBounds(content, wrap_width - 40);
			name_offset_y += bound.height + 8;
			height += bound.height + 12;
		}
		if(font_name != null && font_name.font != null && name != null){
			// The name row is measured at the full wrap width and stacked on top of the content. A
			// 20-high name makes the example height 62.
			BitmapFont.TextBounds bound = font_name.font.getWrappedBounds(name, wrap_width);
			height += bound.height;
		}
	}
	
	@Override
	public void render(SpriteBatch sprite_batch, float draw_x, float draw_y, float parent_alpha) {
		sprite_batch.draw(
				Textures.getInstance().getDebugRegion(), 
				draw_x, draw_y, 
				width, height);
	}
	
	@Override
	public void render1(SpriteBatch sprite_batch, float draw_x, float draw_y, float parent_alpha) {
		if(font_name != null && font_name.font != null && name != null){
			// Colour channels are multiplied by parent_alpha along with alpha, so a fading parent
			// dims the text evenly.
			font_name.font.setColor(
					font_name.color_r*parent_alpha, 
					font_name.color_g*parent_alpha, 
					font_name.color_b*parent_alpha, 
					parent_alpha);
			// The name is drawn downward from the top edge (draw_y + height). Left alignment wraps
			// at wrap_width - 20; any other alignment wraps at wrap_width - 100.
			if(font_name.alignment == BitmapFont.HAlignment.LEFT){
				font_name.font.drawWrapped(
						sprite_batch, name, draw_x + 10, draw_y + height, 
						wrap_width - 20, BitmapFont.HAlignment.LEFT); 
			} else {
				font_name.font.drawWrapped(
						sprite_batch, name, draw_x + 10, draw_y + height, 
						wrap_width - 100, font_name.alignment); 
			}
			
		}
		if(font_time != null && font_time.font != null && time != null){
			font_time.font.setColor(
					font_time.color_r*parent_alpha, 
					font_time.color_g*parent_alpha, 
					font_time.color_b*parent_alpha, 
					parent_alpha);
			// The time is right-aligned on the same top row as the name, within wrap_width - 15.
			font_time.font.drawWrapped(
					sprite_batch, time, draw_x + 10, draw_y + height, 
					wrap_width - 15, BitmapFont.HAlignment.RIGHT); 
		}
		if(font_content != null && font_content.font != null && content != null){
			font_content.font.setColor(
					font_content.color_r*parent_alpha, 
					font_content.color_g*parent_alpha, 
					font_content.color_b*parent_alpha, 
					parent_alpha);
			// Left alignment is kept; any other content alignment is drawn right-aligned.
			if(font_content.alignment == BitmapFont.HAlignment.LEFT){
				font_content.font.drawWrapped(
						sprite_batch, content, draw_x + 20, draw_y + name_offset_y, 
						wrap_width - 40, BitmapFont.HAlignment.LEFT); 
			} else {
				
				font_content.font.drawWrapped(
						sprite_batch, content, draw_x + 20, draw_y + name_offset_y, 
						wrap_width - 40, BitmapFont.HAlignment.RIGHT); 
			}
			
		}
	}
}
