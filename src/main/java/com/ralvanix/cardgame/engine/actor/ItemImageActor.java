/*
 * A non-interactive ItemObject that draws one texture region. draw uses the actor's own x,y, while
 * render uses the position its parent passes in; both place the origin at that point. hit always
 * returns null so touches pass through.
 */
package com.ralvanix.cardgame.engine.actor;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralvanix.cardgame.engine.ItemObject;

public class ItemImageActor extends ItemObject {
	public TextureRegion image_texture;

	public ItemImageActor(){
	}
	public ItemImageActor(TextureRegion image_texture){
		this.image_texture = image_texture;
		if(image_texture != null){
			width = image_texture.getRegionWidth();
			height = image_texture.getRegionHeight();
		}
	}
	public ItemImageActor(Texture image){
		if(image == null){
			image_texture = null;
		}else {
			image_texture = new TextureRegion(image);
			width = image.getWidth();
			height = image.getHeight();
		}
	}
	public void setTexture(TextureRegion image_texture){
		this.image_texture = image_texture;
		if(image_texture != null){
			width = image_texture.getRegionWidth();
			height = image_texture.getRegionHeight();
		}
	}
	public void setTexture(Texture texture){
		if(texture == null){
			image_texture = null;
		}else {
			image_texture = new TextureRegion(texture);
			// A null texture clears the image but keeps the previous width and height.
			width = texture.getWidth();
			height = texture.getHeight();
		}
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha){
		if(image_texture != null) {
			// Unlike ImageActor, parentAlpha scales only alpha here, so fading does not darken the
			// colors.
			batch.setColor(color.r, color.g, color.b, color.a*parentAlpha);
			batch.draw(image_texture, x - originX, y - originY, originX, originY, width, height, scaleX, scaleY, rotation);
		}
	}
	@Override
	public void render(SpriteBatch batch, float x, float y, float parentAlpha){
		if(image_texture != null) {
			batch.setColor(color.r, color.g, color.b, color.a*parentAlpha);
			// The bottom-left corner goes to x - originX, so with a centred origin the given point
			// is the image's centre.
			batch.draw(image_texture, x - originX, y - originY, originX, originY, width, height, scaleX, scaleY, rotation);
		}
	}
	public Actor hit(float x, float y, boolean touchable){
		return null;
	}

}
