/*
 * Draws a block of text with a BitmapFont, wrapped to a fixed width and aligned left, centered or
 * right within that width. The item's size is the wrapped text bounds, measured when built and
 * again on every setText.
 */
package com.ralvanix.cardgame.engine.actor;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.HAlignment;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.ralvanix.cardgame.engine.ItemObject;

public class ItemTextActor extends ItemObject{
    private BitmapFont bitmap_font;
    private CharSequence text;
    /**
     * Wrap width passed to the font for both measuring and drawing; it stays fixed after
     * construction.
     */
    private float wrap_width;
    private BitmapFont.HAlignment alignment = HAlignment.LEFT;

    public ItemTextActor(BitmapFont bitmap_font, CharSequence text,float width) {
        this.bitmap_font = bitmap_font;
        this.text = text;
        this.wrap_width = width;

        if (bitmap_font != null && text != null){
            BitmapFont.TextBounds bound = bitmap_font.getWrappedBounds(text, wrap_width);

            this.width = bound.width;
            this.height = bound.height;
        }
    }

    public void setHAlignment(BitmapFont.HAlignment alignment){
        this.alignment = alignment;
    }


    public void setText(CharSequence text){
        this.text = text;
        if (bitmap_font !=null && text != null) {
            BitmapFont.TextBounds bound =  bitmap_font.getWrappedBounds(text, wrap_width);
            this.width = bound.width;
            // Here the height gets 2 extra units over the measured bounds, unlike the constructor;
            // with a null font or text the old size stays.
            this.height = bound.height + 2.0f;
        }
    }

    @Override
    public void draw(SpriteBatch sprite_batch, float parent_alpha) {
        // Each branch passes the stored alignment through, so the font aligns the lines within
        // wrap_width, and the font is given y plus half the height as its top line.
        if (bitmap_font != null && text != null) {
            bitmap_font.setColor(color.r, color.g, color.b, color.a * parent_alpha);
            if (alignment == HAlignment.LEFT) {
                bitmap_font.drawWrapped(sprite_batch, text, x, y + height / 2.0f, wrap_width, alignment);
            } else if (alignment == HAlignment.CENTER) {
                bitmap_font.drawWrapped(sprite_batch, text, x, y + height / 2.0f, wrap_width, alignment);
            } else {
                bitmap_font.drawWrapped(sprite_batch, text, x, y + height / 2.0f, wrap_width, alignment);
            }
        }
    }

    @Override
    public void render(SpriteBatch sprite_batch, float x, float y, float parent_alpha) {
        // Unlike draw, the font gets y plus the full height as its top, so the text block sits
        // above the given y.
        if (bitmap_font !=null && text != null) {
            bitmap_font.setColor(color.r, color.g, color.b, color.a * parent_alpha);
            if (alignment == HAlignment.LEFT) {
                bitmap_font.drawWrapped(sprite_batch, text, x , y + height, wrap_width, alignment);
            } else if (alignment == HAlignment.CENTER) {
                bitmap_font.drawWrapped(sprite_batch, text, x, y + height, wrap_width, alignment);
            } else {
                bitmap_font.drawWrapped(sprite_batch, text, x, y + height, wrap_width, alignment);
            }
        }
    }

}
