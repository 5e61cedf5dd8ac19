/*
 * Draws one Sprite as a scene item, copying the item's tint, position, origin, scale and rotation
 * onto the sprite just before each draw. The size comes from the sprite whenever one is given, and
 * hit never reports this item.
 */
package com.ralvanix.cardgame.engine.actor;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralvanix.cardgame.engine.ItemObject;

public class ItemSpriteActor extends ItemObject{

    public Sprite image_texture;

    /**
     * With no sprite, both draw paths draw nothing until setTexture supplies one.
     */
    public ItemSpriteActor(){

    }

    public ItemSpriteActor(Sprite sprite){
        image_texture = sprite;
        if (image_texture != null){
            width = image_texture.getWidth();
            height = image_texture.getHeight();
        }
    }

    /**
     * Replaces the sprite and takes its size; passing null keeps the previous width and height.
     */
    public void setTexture(Sprite texture){
        this.image_texture = texture;
        if (image_texture != null){
            this.width = image_texture.getWidth();
            this.height  = image_texture.getHeight();
        }
    }


    /**
     * Every transform field is rewritten on the sprite here, so settings made on the sprite
     * directly are lost at the next draw.
     */
    public void draw (SpriteBatch batch , float parent_alpha){
        if (image_texture != null) {
            image_texture.setColor(color.r, color.g, color.b, color.a * parent_alpha);

            image_texture.setPosition(x, y);
            image_texture.setOrigin(originX, originY);
            image_texture.setScale(scaleX, scaleY);
            image_texture.setRotation(rotation);
            image_texture.draw(batch);
        }
    }


    /**
     * Same as draw, but places the sprite at the given x and y instead of the item's own position.
     */
    public void render(SpriteBatch batch, float x , float y, float parent_alpha) {
        if (image_texture != null) {
            image_texture.setColor(color.r, color.g, color.b, color.a * parent_alpha);

            image_texture.setPosition(x, y);
            image_texture.setOrigin(originX, originY);
            image_texture.setScale(scaleX, scaleY);
            image_texture.setRotation(rotation);
            image_texture.draw(batch);
        }
    }


    public Actor hit (float x, float y , boolean touchble){
        return null;
    }

}
