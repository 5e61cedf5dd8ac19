/*
 * A non-interactive ItemObject that stretches a NinePatch to width × height, centred on the point
 * it is drawn at. The size comes only from the constructor, and setNinePatch keeps the current
 * size.
 */
package com.ralvanix.cardgame.engine.actor;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralvanix.cardgame.engine.ItemObject;

public class ItemNinePatchActor extends ItemObject {
	public NinePatch patch;

	/**
	 * Keeps ItemObject's default size; draw and render skip drawing until a patch is set.
	 */
	public ItemNinePatchActor(){
	}
	public ItemNinePatchActor(NinePatch patch, float width, float height){
		this.patch = patch;
		this.width = width;
		this.height = height;
	}
	public void setNinePatch(NinePatch patch){
		this.patch = patch;
	}


	@Override
	public void draw(SpriteBatch batch, float parentAlpha){
		if(patch != null) {
			batch.setColor(color.r, color.g, color.b, color.a*parentAlpha);
			patch.draw(batch, x - width /2, y - height /2, width, height);
		}
	}
	@Override
	public void render(SpriteBatch batch, float x, float y, float parentAlpha){
		if(patch != null) {
			batch.setColor(color.r, color.g, color.b, color.a*parentAlpha);
			// Centred on x,y, e.g. width 200 at x = 100 spans 0 to 200.
			patch.draw(batch, x - width /2, y - height /2, width, height);
		}
	}

	public Actor hit(float x, float y, boolean touchable){
		return null;
	}
}
