/*
 * Draws a string as a row of sprites, one per character. Each character is looked up in
 * map_string, and the sprite at the position of its first match there is used; characters with no
 * match or with a null sprite are skipped. calcWidthAndHeight caches the summed width and the
 * tallest height whenever the text or the sprites change. draw uses those cached sizes to align
 * the row, either directly in parent coordinates or, when the actor is scaled, under a temporary
 * transform.
 */
package com.ralvanix.cardgame.engine.actor;

import com.badlogic.gdx.graphics.g2d.BitmapFont.HAlignment;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class TextSpriteSequenceActor extends Actor{
	

	
	private String text;
	private float x_gap = 0.0f;
	
	private HAlignment alignment = HAlignment.LEFT;
	
	/**
	 * Must have an entry for every index of map_string that a text character can match, or the
	 * lookup runs past the end of the array.
	 */
	private Sprite[] sprites;
	private String map_string;
	
	private Matrix4 local_matrix = new Matrix4();
	private Matrix4 temp_matrix = new Matrix4();

	
	public TextSpriteSequenceActor(Sprite [] sprites, String map_string){
		this.sprites = sprites;
		this.map_string = map_string;
	}
	
	public void setText(String text){
		this.text = text;
		calcWidthAndHeight();
	}
	
	public void setAlignment(HAlignment alignment){
		this.alignment = alignment;
	}
	
	public void setSprites(Sprite [] sprites, String map_string){
		this.sprites = sprites;
		this.map_string = map_string;
		this.calcWidthAndHeight();
	}
	
	public void setSprites(Sprite [] sprites){
		this.sprites = sprites;
		this.calcWidthAndHeight();
	}

	public void setGapX(float x_gap){
		this.x_gap = x_gap;
	}
	
	private void calcWidthAndHeight(){
		// The width excludes x_gap, so the alignment offsets in draw do not account for the gaps,
		// and setGapX does not trigger a recalculation. For example, "12" with 10×16 sprites gives
		// a width of 20 and a height of 16.
		this.height = this.width = 0;
		
		if(this.map_string == null || this.sprites == null || this.text == null) return;
		
		for(int i = 0; i < this.text.length(); i++){
			int index = this.map_string.indexOf(this.text.charAt(i));
			if(index < 0 || index >= this.map_string.length()) continue;
			
			Sprite sprite = this.sprites[index];
			if(sprite == null) continue;
			
			this.width += sprite.getWidth();
			if(sprite.getHeight() > this.height) this.height = sprite.getHeight();
		}
		
	}

	@Override
	public void draw(SpriteBatch sprite_batch, float parent_alpha) {
		if(this.text == null || this.sprites == null || this.map_string == null) return;
		float r = color.r * parent_alpha;
		float g = color.g * parent_alpha;
		float b = color.b * parent_alpha;
		float a = color.a * parent_alpha;
		if(this.scaleX == 1.0f && this.scaleY == 1.0f){
			float x_offset = 0.0f;
			float y_offset = 0.0f;
			// LEFT starts the row at x, RIGHT ends it at x (gaps aside), and CENTER centres it on
			// (x, y) on both axes. With a width of 20 and a height of 16, CENTER draws the first
			// sprite at (x-10, y-8).
			if(alignment == HAlignment.RIGHT){
				x_offset = -this.width;
			}else if(alignment == HAlignment.CENTER){
				x_offset = -this.width /2;
				y_offset = -this.height / 2;
			}
			for(int i = 0; i < this.text.length(); i++){
				int index = this.map_string.indexOf(this.text.charAt(i));
				if( index < 0 || index >= this.map_string.length()) continue;
				if(this.sprites[index] == null) continue;
				
				// The colour, including RGB, is multiplied by parent_alpha. Each sprite's colour
				// and position are set right before it is drawn, so a character that repeats in
				// the text reuses the same sprite at successive positions.
				this.sprites[index].setColor(r, g, b, a);
				this.sprites[index].setPosition(this.x + x_offset, this.y + y_offset);
				this.sprites[index].draw(sprite_batch);
				x_offset += this.sprites[index].getWidth() + this.x_gap;
			}
		}else{
			// The batch's current transform is copied into temp_matrix and restored after the
			// loop, so the scaling does not carry into later draws.
			temp_matrix.set(sprite_batch.getTransformMatrix());
			local_matrix.set(temp_matrix);
			local_matrix.translate(x, y,0);
			local_matrix.scale(this.scaleX, this.scaleY, 0);
			sprite_batch.setTransformMatrix(local_matrix);	
			
			// Under scaling, alignment is ignored and the row is always centred on the pivot (x,
			// y).
			float x_offset = -this.width /2;
			float y_offset = - this.height/2;
			for(int i = 0; i < this.text.length(); i++){
				int index = this.map_string.indexOf(this.text.charAt(i));
				if( index < 0 || index >= this.map_string.length()) continue;
				
				if(this.sprites[index] == null) continue;
				
				this.sprites[index].setColor(r, g, b, a);
				this.sprites[index].setPosition(x_offset, y_offset);
				this.sprites[index].draw(sprite_batch);
				x_offset += this.sprites[index].getWidth() + this.x_gap;
				
			}
			
			sprite_batch.setTransformMatrix(temp_matrix);
		}
	}

}
