/*
 * Non-touchable actor drawing multi-line text with a BitmapFont, sized from the font's bounds of
 * the text whenever the text or font changes. Centered text gets its origin at its middle. Drawing
 * tints the font with the actor color times parent alpha. When scaled, it draws through a
 * temporary transform and restores the batch's matrix afterwards.
 */
package com.ralvanix.cardgame.engine.actor;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.HAlignment;
import com.badlogic.gdx.graphics.g2d.BitmapFont.TextBounds;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class BitmapFontActor extends Actor {
	
	private BitmapFont bitmap_font;
	private CharSequence text;
	private HAlignment alignment;
	/**
	 * Width passed to drawMultiLine for alignment; it stays 0 until setTextWidth is called.
	 */
	private float text_width;
	private Matrix4 local_matrix = new Matrix4();
	private Matrix4 temp_matrix = new Matrix4();

	public BitmapFontActor(final BitmapFont bitmap_font, final CharSequence text, final HAlignment alignment){
		this.bitmap_font = bitmap_font;
		this.text = text;
		this.alignment = alignment;
		calc();
	}
	
	@Override
	public Actor hit(final float x, final float y, final boolean touchable){
		return null;
	}
	
	public void setText(final CharSequence text){
		this.text = text;
		calc();
	}
	
	/**
	 * A null text or font gives zero size and origin; only CENTER alignment moves the origin to
	 * half the measured size.
	 */
	private void calc(){
		if(text!=null && bitmap_font!=null  && alignment == HAlignment.CENTER){
			final TextBounds bound = bitmap_font.getBounds(text);
			this.width = bound.width;
			this.height = bound.height;
			this.originX = this.width/2;
			this.originY = this.height/2;
		}else if(text!=null && bitmap_font!=null){
			final TextBounds bound = bitmap_font.getBounds(text);
			this.width = bound.width;
			this.height = bound.height;
			this.originX = 0;
			this.originY = 0;
		}else{
			this.width = 0;
			this.height = 0;
			this.originX = 0;
			this.originY = 0;
		}
	}
	
	public void setBitmapFont(final BitmapFont font){
		this.bitmap_font = font;
		calc();
	}
	
	public CharSequence getText(){
		return text;
	}
	
	public void setTextWidth(final float width){
		text_width = width;
	}
	
	@Override
	public void draw(final SpriteBatch batch, final float parent_alpha){
		if(text != null && text != "" && bitmap_font != null){
			// The transform path runs only when either scale differs from 1, which avoids matrix
			// work for the common case.
			final boolean scale = !(scaleX == 1f && scaleY == 1f);
			bitmap_font.setColor(color.r, color.g, color.b, color.a * parent_alpha);
			
			if(scale){
				temp_matrix.set(batch.getTransformMatrix());
				
				local_matrix.set(temp_matrix);
				// The text is drawn at local height originY after translating to y - originY, so
				// with originY 10 and scaleY 2 it lands at y + 10, and at scale 1 exactly at y.
				local_matrix.translate(x, y - originY, 0f);
				local_matrix.scale(scaleX, scaleY, 0f);
				
				batch.setTransformMatrix(local_matrix);
				bitmap_font.drawMultiLine(batch, text, 0f, originY, text_width, alignment);
				// Restoring the saved matrix keeps the scale from leaking into later actors drawn
				// with this batch.
				batch.setTransformMatrix(temp_matrix);
			}else{
				bitmap_font.drawMultiLine(batch, text, x, y, text_width, alignment);
			}
		}
	}
}
