/*
 * Button that draws its texture through ButtonActor, then a single-line label at its position plus
 * an offset. The label is aligned around that point using the measured text width. The width is
 * measured only in the constructor and in setText, so a later font scale change is not reflected.
 * setMaxWidth squeezes wider text horizontally for that draw only.
 */
package com.ralvanix.cardgame.engine.actor;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.HAlignment;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class BitmapFontButton extends ButtonActor {

	private BitmapFont bitmap_font;
	private CharSequence text;
	private HAlignment alignment;
	private float offset_x = 0;
	private float offset_y = 0;
	private float text_width = 0;
	private boolean max_width_setted = false;
	private float max_width;

	public BitmapFontButton(final TextureRegion normal_texture_region, final BitmapFont bitmap_font, final CharSequence text, final HAlignment alignment) {
		super(normal_texture_region);
		this.alignment = alignment;
		this.bitmap_font = bitmap_font;
		this.text = text;
		this.text_width = bitmap_font.getBounds(text).width;
	}

	public void setOffset(final float x, final float y) {
		this.offset_x = x;
		this.offset_y = y;
	}
	public void setText(final CharSequence text){
		this.text = text;
		this.text_width = bitmap_font.getBounds(text).width;
	}
	public void setMaxWidth(final float width){
		this.max_width_setted = true;
		this.max_width = width;
	}

	@Override
	public void draw(final SpriteBatch sprite_batch, final float parent_alpha) {
		super.draw(sprite_batch, parent_alpha);
		// The batch gets the touch tint while the button is pressed or disabled; alpha is taken
		// from parent alpha alone.
		if (touchable != Touchable.disabled && !is_touching) {
			sprite_batch.setColor(color.r, color.g, color.b, parent_alpha);
		} else {
			sprite_batch.setColor(this.touch_r, this.touch_g, this.touch_b, parent_alpha);
		}
		
		float drawn_width = text_width;
		// Example: text_width 200 and max_width 150 give an x scale of 0.75 and drawn_width 150,
		// so RIGHT alignment starts the text at x + offset_x - 150.
		if(max_width_setted && text_width>max_width){
			bitmap_font.setScale(max_width/text_width, 1f);
			drawn_width = max_width;
		}
		if(alignment == HAlignment.LEFT){
			bitmap_font.draw(sprite_batch, text, x+offset_x, y+offset_y);
		}else if(alignment == HAlignment.RIGHT){
			bitmap_font.draw(sprite_batch, text, x+offset_x-drawn_width, y+offset_y);
		}else{
			bitmap_font.draw(sprite_batch, text, x+offset_x-drawn_width/2, y+offset_y);
		}
		// Resets both axes to 1 after a draw that may have squeezed the text.
		if(max_width_setted){
			bitmap_font.setScale(1f);
		}
	}
}
