/*
 * A non-interactive scene2d Actor that draws one texture region, sizing itself from the region or
 * texture it is given. hit always returns null, so touches pass through to whatever lies beneath.
 */
package com.ralvanix.cardgame.engine.actor;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class ImageActor extends Actor{
	public TextureRegion image_texture;

	/**
	 * Starts with no image; draw does nothing until a region or texture is set.
	 */
	public ImageActor(){
	}
	public ImageActor(TextureRegion image_texture){
		this.image_texture = image_texture;
		if(image_texture != null){
			width = image_texture.getRegionWidth();
			height = image_texture.getRegionHeight();
		}
	}
	public ImageActor(Texture image){
		if(image == null){
			image_texture = null;
		}else {
			image_texture = new TextureRegion(image);
			width = image.getWidth();
			height = image.getHeight();
		}
	}
	public void setTextureRegion(TextureRegion image_texture){
		this.image_texture = image_texture;
		if(image_texture != null) {
			width = image_texture.getRegionWidth();
			height = image_texture.getRegionHeight();
		}
	}
	/**
	 * A null texture clears the image but keeps the old size; unlike the constructor, the size
	 * comes from getOriginalWidth/getOriginalHeight.
	 */
	public void setTexture(Texture texture){
		if(texture == null){
			image_texture = null;
		}else {
			image_texture = new TextureRegion(texture);
			width = texture.getOriginalWidth();
			height = texture.getOriginalHeight();
		}
	}
	/**
	 * The region covers width × height pixels from the texture's top-left corner, and the actor
	 * takes that same size.
	 */
	public void setTexture(Texture texture, int width, int height){
		if(texture == null){
			image_texture = null;
		}else {
			image_texture = new TextureRegion(texture, width, height);
			this.width = width;
			this.height = height;
		}
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha){
		if(image_texture != null) {
			// parentAlpha scales rgb as well as alpha, so fading also darkens: white at
			// parentAlpha 0.5 becomes 0.5, 0.5, 0.5, 0.5.
			batch.setColor(color.r*parentAlpha, color.g*parentAlpha, color.b*parentAlpha, color.a*parentAlpha);
			// The bottom-left corner is placed at x - originX, so x,y marks the origin point, e.g.
			// the centre when the origin is half the size.
			batch.draw(image_texture, x - originX, y - originY, originX, originY, width, height, scaleX, scaleY, rotation);
		}
	}
	public Actor hit(float x, float y, boolean touchable){
		return null;
	}
}
