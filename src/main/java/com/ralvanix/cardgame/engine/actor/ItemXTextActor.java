/*
 * Draws BitmapFont text split into lines on newlines rather than wrapped, with the item sized to
 * the widest line and the total line height. Alignment is applied within that width, so centered
 * or right-aligned lines line up against the longest one.
 */
package com.ralvanix.cardgame.engine.actor;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.HAlignment;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.ralvanix.cardgame.engine.ItemObject;

public class ItemXTextActor extends ItemObject{

    private BitmapFont bitmap_font;
    private CharSequence text;
    private HAlignment alignment = HAlignment.LEFT;

    /**
     * Font and text must not be null, since they are measured here and in setText with no null
     * check.
     */
    public ItemXTextActor(BitmapFont bitmap_font, CharSequence text,float width){
        this.bitmap_font = bitmap_font;
        this.text= text;

        BitmapFont.TextBounds bound = bitmap_font.getMultiLineBounds(text);
        this.width = bound.width;
        this.height = bound.height;
    }

    public void setHAlignment(HAlignment align){
        this.alignment = align;
    }

    public void setText(CharSequence text){
        this.text= text;

        BitmapFont.TextBounds bound = bitmap_font.getMultiLineBounds(text);
        this.width = bound.width;
        this.height = bound.height;
    }

    @Override
    public void draw (SpriteBatch sprite_batch,float parent_alpha){
        bitmap_font.setColor(color.r, color.g, color.b, color.a * parent_alpha);
        // LEFT passes no width, so lines start at x; the other cases align each line within the
        // item's width. The font's top line is at y plus half the height.
        if (alignment == HAlignment.LEFT) {
            bitmap_font.drawMultiLine(sprite_batch, text, x, y + height / 2.0f);
        }
        else if (alignment == HAlignment.CENTER){
            bitmap_font.drawMultiLine(sprite_batch, text, x , y + height / 2.0f,width,HAlignment.CENTER);
        }
        else{
            bitmap_font.drawMultiLine(sprite_batch, text, x , y + height / 2.0f,width,HAlignment.RIGHT);
        }
    }

    @Override
    public void render (SpriteBatch sprite_batch,float x, float y, float parent_alpha){
        // Same as draw but at the given x and y, with the top line at y plus the full height, so
        // the text sits above y.
        bitmap_font.setColor(color.r, color.g, color.b, color.a * parent_alpha);
        if (alignment == HAlignment.LEFT) {
            bitmap_font.drawMultiLine(sprite_batch, text, x , y + height);
        }
        else if (alignment == HAlignment.CENTER){
            bitmap_font.drawMultiLine(sprite_batch, text, x , y + height,width,HAlignment.CENTER);
        }
        else{
            bitmap_font.drawMultiLine(sprite_batch, text, x , y + height,width,HAlignment.RIGHT);
        }
    }
}
