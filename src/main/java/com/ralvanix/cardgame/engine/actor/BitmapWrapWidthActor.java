/*
 * Non-touchable actor that draws text wrapped to text_width with drawWrapped, tinted by the actor
 * color times parent alpha. Its size and origin come from the font's bounds of the whole text,
 * recomputed on setText and setBitmapFont. That measurement does not use the wrap width. Drawing
 * ignores scale.
 */
package com.ralvanix.cardgame.engine.actor;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.HAlignment;
import com.badlogic.gdx.graphics.g2d.BitmapFont.TextBounds;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class BitmapWrapWidthActor extends Actor {
	
	private BitmapFont bitmap_font;
	private CharSequence text;
	private HAlignment alignment;
	/**
	 * Wrap width for drawWrapped; it stays 0 until setTextWidth is called.
	 */
	private float text_width;

	public BitmapWrapWidthActor(final BitmapFont bitmap_font, final CharSequence text, final HAlignment alignment){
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
	 * A null text or font gives zero size and origin; CENTER alignment puts the origin at half the
	 * measured size.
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
			bitmap_font.setColor(color.r, color.g, color.b, color.a * parent_alpha);
			bitmap_font.drawWrapped(batch, text, x, y, text_width, alignment);
		}
	}
}
