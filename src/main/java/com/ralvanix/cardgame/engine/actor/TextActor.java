/*
 * Draws a text with an external BitmapFont, wrapped to text_width and aligned within that width.
 * setTextWidth measures the multi-line bounds and lowers scaleX so that wider text fits. draw puts
 * the actor scale on the font only for its own call and then sets the font back to 1. setText runs
 * the fit again with the stored width, so the width should be set for fitting to take effect. hit
 * returns null, so the text never receives touches.
 */
package com.ralvanix.cardgame.engine.actor;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.HAlignment;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * 
 * 依赖外部的BitmapFont、CharSequence 仅用来绘制BitmapFont 不负责BitmapFont 和
 * CharSequence 的处理
 * 
 */
public class TextActor extends Actor {
	private BitmapFont bitmap_font;
	private CharSequence text;
	private float text_width;
	private float x_offset = 0;
	private HAlignment alignment;

	public TextActor(BitmapFont bitmap_font, CharSequence text, HAlignment alignment) {
		this.bitmap_font = bitmap_font;
		this.text = text;
		this.alignment = alignment;
	}

	public void setText(CharSequence text) {
		this.text = text;
		// Only centred text gets its origin set, to half of the single-line bounds; other
		// alignments keep the previous origin.
		if (text != null && bitmap_font != null && (alignment == HAlignment.CENTER)) {
			originX = bitmap_font.getBounds(text).width / 2;
			originY = bitmap_font.getBounds(text).height / 2;
		}
		setTextWidth(text_width);
	}

	public void setBitmapFont(BitmapFont bitmap_font) {
		this.bitmap_font = bitmap_font;
	}
	
	public CharSequence getText() {return this.text; }

	public void setTextWidth(float text_width) {
		this.text_width = text_width;
		if (bitmap_font != null && text != null) {
			BitmapFont.TextBounds bound = bitmap_font.getMultiLineBounds(text);
			// Text 200 wide in a 100-wide box gives scaleX 0.5.
			if (bound.width > text_width) {
				scaleX = text_width / bound.width;
				// Both branches shift the start half a width left, which puts x at the centre of
				// the wrap box.
				x_offset = -text_width / 2;
			} else {
				scaleX = 1;
				x_offset = -text_width / 2;
			}
		}
		width = text_width;
	}

	@Override
	public void draw(SpriteBatch batch, float parent_alpha) {
		if (text == null || text == "" || bitmap_font == null)
			return;
		boolean scale = (scaleX != 1) || (scaleY != 1);
		bitmap_font.setColor(color.r, color.g, color.b, color.a * parent_alpha);
		if (scale) {
			bitmap_font.setScale(scaleX, scaleY);
			bitmap_font.drawMultiLine(batch, text, x_offset + x, y, text_width,
					alignment);
			// The font's scale is set to 1 and not to its earlier value, because the font is
			// shared with other code.
			bitmap_font.setScale(1);
		} else {
			bitmap_font.drawMultiLine(batch, text, x_offset + x, y, text_width,
					alignment);
		}
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		return null;
	}

}
