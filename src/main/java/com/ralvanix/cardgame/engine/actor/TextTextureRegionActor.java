/*
 * Draws a string as a row of TextureRegions. Each character's region is picked by the position of
 * its first match in map_string, and unmatched characters and null regions are skipped.
 * calcWidthAndHeight caches the summed region widths and the tallest region height whenever the
 * text or the regions change. draw always centres the row on (x, y) under a temporary transform
 * that also applies the actor's scale.
 */
package com.ralvanix.cardgame.engine.actor;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class TextTextureRegionActor extends Actor{
	
	private String text;
	private float x_gap = 0.0f;
	
	/**
	 * Needs an entry for each index of map_string that a text character can match.
	 */
	private TextureRegion[] regions;
	private String map_string;
	
	private Matrix4 local_matrix = new Matrix4();
	private Matrix4 temp_matrix = new Matrix4();
	
	public TextTextureRegionActor(TextureRegion [] regions, String map_string){
		this.regions = regions;
		this.map_string = map_string;
	}
	
	public void setText(String text){
		this.text = text;
		calcWidthAndHeight();
	}
	
	public void setTextureRegions(TextureRegion [] regions, String map_string){
		this.regions = regions;
		this.map_string = map_string;
		this.calcWidthAndHeight();
	}
	
	public void setTextureRegions(TextureRegion [] regions){
		this.regions = regions;
		this.calcWidthAndHeight();
	}

	public void setGapX(float x_gap){
		this.x_gap = x_gap;
	}
	
	private void calcWidthAndHeight(){
		// Gaps are not part of the cached width, so centring uses the region widths alone. For
		// example, "12" with 10×16 regions gives a width of 20 and a height of 16.
		this.height = this.width = 0;
		
		if(this.map_string == null || this.regions == null || this.text == null) return;
		
		for(int i = 0; i < this.text.length(); i++){
			int index = this.map_string.indexOf(this.text.charAt(i));
			if(index < 0 || index >= this.map_string.length()) continue;
			
			TextureRegion region = this.regions[index];
			if(region == null) continue;
			
			this.width += region.getRegionWidth();
			if(region.getRegionHeight() > this.height) this.height = region.getRegionHeight();
		}
		
	}

	@Override
	public void draw(SpriteBatch sprite_batch, float parent_alpha) {
		if(this.text == null || this.regions == null || this.map_string == null) return;
		
		temp_matrix.set(sprite_batch.getTransformMatrix());
		local_matrix.set(temp_matrix);
		// Translating before scaling makes (x, y) the pivot; the region offsets below are then in
		// local, scaled units.
		local_matrix.translate(x, y,0);
		local_matrix.scale(this.scaleX, this.scaleY, 0);
		sprite_batch.setTransformMatrix(local_matrix);	
		
		// With a width of 20 and a height of 16, the first region sits at (-10, -8) locally, which
		// centres the row on the pivot.
		float x_offset = -this.width /2;
		float y_offset = - this.height/2;
		// The batch colour is set to the actor colour; parent_alpha is not applied here.
		sprite_batch.setColor(color);
		for(int i = 0; i < this.text.length(); i++){
			int index = this.map_string.indexOf(this.text.charAt(i));
			if( index < 0 || index >= this.map_string.length()) continue;
			
			if(this.regions[index] == null) continue;
			
			sprite_batch.draw(this.regions[index], x_offset, y_offset);
			x_offset += this.regions[index].getRegionWidth() + this.x_gap;
			
		}
		
		// Restores the transform saved in temp_matrix so later draws are unaffected.
		sprite_batch.setTransformMatrix(temp_matrix);

	}

}
