/*
 * Mutable bundle of text drawing settings: a BitmapFont, horizontal alignment, a text width and an
 * RGB colour. The constructor defaults to left alignment, width 480 and white, and leaves the font
 * null until it is assigned.
 */
package com.ralvanix.cardgame.engine;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

public class BitmapFontInfo {
	public float color_r;
	public float color_g;
	public float color_b;

	public BitmapFont font;
	public BitmapFont.HAlignment alignment;
	public float text_width;

	public BitmapFontInfo() {
		this.alignment = BitmapFont.HAlignment.LEFT;
		this.text_width = 480.f;

		this.color_r = 1.f;
		this.color_g = 1.f;
		this.color_b = 1.f;
	}

	public void setColor(float r, float g, float b) {
		this.color_r = r;
		this.color_g = g;
		this.color_b = b;
	}

	public void setHAlignment(BitmapFont.HAlignment align) {
		this.alignment = align;
	}

	public void setTextWidth(float width) {
		this.text_width = width;
	}
}
