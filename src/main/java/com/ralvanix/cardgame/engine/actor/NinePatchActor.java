/*
 * Draws a NinePatch stretched to a fixed width and height, tinted with the item's color and parent
 * alpha; it never reports a hit.
 */
package com.ralvanix.cardgame.engine.actor;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class NinePatchActor extends Actor{
    private NinePatch region;

    public NinePatchActor(NinePatch patch,float width,float height){
        region = patch;
        this.width = width;
        this.height = height;
    }

    @Override
    public void draw(SpriteBatch batch , float parent_alpha){
        // The tint stays set on the batch after this draw.
        batch.setColor(color.r, color.g, color.b, color.a * parent_alpha);
        region.draw(batch,x,y,width,height);
    }

    public Actor hit (float x, float y , boolean touchble){
        return null;
    }
}
