/*
 * Draws BitmapFont text wrapped to text_width with a chosen horizontal alignment. calc measures
 * the wrapped bounds and, only for CENTER, stores half of them in originX and originY; draw then
 * lifts the text by originY so it is vertically centred on y. calc runs on construction and
 * whenever the text, font or wrap width changes. Because text_width starts at 0, setTextWidth
 * needs to be called after construction before the origin reflects the real wrap width.
 */
package com.ralvanix.cardgame.engine.actor;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.HAlignment;
import com.badlogic.gdx.graphics.g2d.BitmapFont.TextBounds;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class XBitmapFontActor extends Actor{
	
	private BitmapFont bitmap_font;
	private CharSequence text;
	private HAlignment alignment;
	private float text_width;
	
	private Matrix4 local_matrix = new Matrix4();
	private Matrix4 temp_matrix = new Matrix4();
	
	public XBitmapFontActor(BitmapFont font, CharSequence text, HAlignment alignement){
		this.bitmap_font = font;
		this.text = text;
		this.alignment = alignement;
		this.calc();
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
		
		if(this.alignment == HAlignment.CENTER){
			// For example, wrapped bounds of 120×40 give an originX of 60 and an originY of 20.
			// drawWrapped then receives y+20 as the top of the text, so the text spans y-20 to
			// y+20. Other alignments leave the origin as it was.
			TextBounds bounds = this.bitmap_font.getWrappedBounds(this.text, this.text_width);
			this.originX = bounds.width / 2;
			this.originY = bounds.height / 2;
		}
	}
	
	public CharSequence getText(){
		return text;
	}

	public void setTextWidth(float text_width){
		this.text_width = text_width;
		this.calc();
	}
	
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// Returning null keeps the actor from receiving touches.
		return null;
	}

	@Override
	public void draw(SpriteBatch sprite_batch, float parent_alpha) {
		if(this.text != null && this.text != "" && this.bitmap_font != null){
			boolean scale_transform =  (this.scaleX != 1.0f || this.scaleY != 1.0f) ? true : false;
			// Alpha is multiplied by parent_alpha; the font colour stays set after drawing.
			this.bitmap_font.setColor(color.r, color.g, color.b, color.a * parent_alpha);
			if(scale_transform){
				this.temp_matrix.set(sprite_batch.getTransformMatrix());
				this.local_matrix.set(this.temp_matrix);
				// Scaling pivots on (x, y) in parent coordinates, and the text is placed
				// originY above that pivot before scaling.
				this.local_matrix.translate(this.x, this.y,0);
				this.local_matrix.scale(this.scaleX, this.scaleY, 0);
				sprite_batch.setTransformMatrix(this.local_matrix);	
				
				// Drawn at local x 0, which the translation maps to the actor's x; the saved
				// transform is restored right after.
				this.bitmap_font.drawWrapped(sprite_batch, this.text, 0, this.originY, this.text_width, this.alignment);
				sprite_batch.setTransformMatrix(this.temp_matrix);
			}else{
				// Unscaled text is drawn in parent coordinates with the same originY lift, without
				// the matrix work.
				this.bitmap_font.drawWrapped(sprite_batch, this.text, this.x, this.y + this.originY, this.text_width, this.alignment);
			}
		}
	}
	
	

}
