/*
 * Draws a string as a row of texture regions, each character picking the region at its index in
 * region_mapping, with unmapped characters skipped. The actor sets no width or height of its own
 * and never reports a hit.
 */
package com.ralvanix.cardgame.engine.actor;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class NumberRegion extends Actor{

    private TextureRegion regions[];
    private String  region_mapping ;
    private String text;
    public NumberRegion(TextureRegion regions[], String  mapping ){
        this.region_mapping = mapping;
        this.regions = regions;
    }

    public void setText(String text){
        this.text = text;
    }
    @Override
    public void draw (SpriteBatch batch,float parentAlpha){
        if (text != null && regions != null && region_mapping != null){
            batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
            float offset_x = 0.0f ;
            for (int i = 0; i < text.length(); i++){
                char c = text.charAt(i);
                int index = region_mapping.indexOf(c);
                if (index >= 0 && index < regions.length){
                    TextureRegion region = regions[index];
                    batch.draw(region,x + offset_x,y);
                    // Each next glyph starts one unit before the previous one ends, so neighbors
                    // overlap by one; two 10-wide regions land at x and x + 9.
                    offset_x += region.getRegionWidth() - 1;
                }
            }
        }
    }
    public Actor hit (float x, float y , boolean touchble){
        return null;
    }
}
