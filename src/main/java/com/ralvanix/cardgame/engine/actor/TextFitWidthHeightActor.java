/*
 * Draws one line of BitmapFont text and, on each axis, can shrink it to fit a fixed width or
 * height. calc turns the text bounds, the settled flags and the alignment into a scale and an
 * offset for each axis. It runs in the constructor and after setText or setBitmapFont, but not
 * after setAlignment, so a new alignment only takes effect at the next recalculation. draw applies
 * those values, scaling the font only while it draws.
 */
package com.ralvanix.cardgame.engine.actor;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.HAlignment;
import com.badlogic.gdx.graphics.g2d.BitmapFont.TextBounds;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class TextFitWidthHeightActor extends Actor{
	
	private float x_offset = 0.0f;
	private float y_offset = 0.0f;
	private float scale_x = 1.0f;
	private float scale_y = 1.0f;
	/**
	 * When a flag is false, the actor's width or height is ignored on that axis and the text keeps
	 * its natural size.
	 */
	private boolean width_settled = false;
	private boolean height_settled = false;
	
	private BitmapFont bitmap_font;
	private CharSequence text;
	private HAlignment alignment = HAlignment.CENTER;
	
	public TextFitWidthHeightActor(BitmapFont font, CharSequence text, boolean w_settled, float w, boolean h_settled, float h){
		width_settled = w_settled;
		height_settled = h_settled;
		width = w;
		height = h;
		this.bitmap_font = font;
		this.text = text;
		calc();
	}
	
	public void setAlignment(HAlignment alignment){
		this.alignment = alignment;
	}
	
	public void setText(CharSequence text){
		this.text = text;
		this.calc();
	}
	
	public void setBitmapFont(BitmapFont font){
		bitmap_font = font;
		calc();
	}
	
	private void calc(){
		if(text == null || bitmap_font == null) return;
		
		TextBounds text_bound = bitmap_font.getBounds(text);
		
		//--- x
		if(!width_settled){
			x_offset = -(text_bound.width / 2.0f);
			scale_x = 1.0f;
		}else{
			if(width < text_bound.width){
				// Shrinks with a 2-unit margin on each side: a width of 100 and a text width of
				// 200 give a scale of (100-4)/200 = 0.48. With CENTER, the offset 2-50 = -48
				// places the 96-wide scaled text from x-48 to x+48.
				scale_x = (width - 4.0f) / text_bound.width;
				
				if(alignment == HAlignment.CENTER){
					x_offset = 2.0f - width / 2.0f;
				}else{
					x_offset = 0.0f;
				}
			}else{
				// Text that already fits stays unscaled; CENTER centres it on x, and any other
				// alignment starts it at x.
				scale_x = 1.0f;
				
				if(alignment == HAlignment.CENTER){
					x_offset = -(text_bound.width / 2.0f);
				}else{
					x_offset = 0.0f;
				}
			}
		}
		//--- y
		if(!height_settled){
			y_offset = 0.0f;
			scale_y = 1.0f;
		}else{
			if(height < text_bound.height){
				scale_y = height / text_bound.height;
				
				y_offset = 0.0f;
			}else{
				scale_y = 1.0f;
				
				// A taller box centres the text vertically: a height of 40 and a text height of 20
				// give a y_offset of 10.
				y_offset = (height - text_bound.height) / 2.0f;
			}
		}
	}
	
	public CharSequence getText(){
		return text;
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// Returning null means this actor never reports itself as hit by a touch.
		return null;
	}

	@Override
	public void draw(SpriteBatch sprite_batch, float parent_alpha) {
		if(text != null && text != "" && bitmap_font != null){
			bitmap_font.setColor(color.r, color.g, color.b, color.a * parent_alpha);
			// The fit scale is multiplied by the actor's own scale. The font is set back to 1,1
			// afterwards so that later draws with the same font are unscaled.
			if(scale_x != 1.0f || scale_y != 1.0f || scaleX != 1.0f || scaleY != 1.0f){
				bitmap_font.setScale(this.scale_x * this.scaleX, this.scale_y * this.scaleY);
				bitmap_font.draw(sprite_batch, text, x + x_offset, y + y_offset);
				bitmap_font.setScale(1, 1);
			}else{
				bitmap_font.draw(sprite_batch, text, x + x_offset, y + y_offset);
			}
		}

	}

}
