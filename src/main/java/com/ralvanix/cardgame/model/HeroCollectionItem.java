/*
 * Draws one hero collection slot in two passes. render shows a hero head (a star-based background
 * plus the card's portrait) when a card index is set, or else a default icon over an optional
 * background region. render1 draws a string glyph by glyph: each character's position in
 * map_string picks the sprite at the same index of sprites. setSprites stores that string setup
 * and measures it at once, so render1's RIGHT and CENTER alignment use the size from the last
 * setSprites call.
 */
package com.ralvanix.cardgame.model;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.ralvanix.cardgame.data.DataCenter;
import com.ralvanix.cardgame.engine.ItemObject;
import com.ralvanix.cardgame.res.Textures;

public class HeroCollectionItem extends ItemObject
{
    private Sprite head_background;
    private Sprite head;
    private float head_offset_x;
    private float head_offset_y;
    /**
     * -1 marks an empty slot: render then draws the default icon instead of a head.
     */
    private int card_index = -1;

    private TextureRegion icon_background = null;
    private Sprite icon_default = null;
    private float icon_offset_x;
    private float icon_offset_y;

    private Sprite[] sprites;
    private String map_string;
    private String text;
    private float x_gap = 0;
    private float text_width;
    private float text_height;
    private BitmapFont.HAlignment alignment = BitmapFont.HAlignment.LEFT;
    private float sprite_offset_x = 0;
    private float sprite_offset_y = 0;

    /**
     * Reused on every render call, so no new Color is made per frame.
     */
    private Color temp_color = new Color();
    
    public int getCardIndex(){ return card_index; }

    /**
     * Clears the head sprites and the default icon and marks the slot empty, but leaves
     * icon_background, the string setup and the offsets as they were, so a reused item keeps them
     * until they are set again.
     */
    public void init()
    {
        head_background = null;
        head = null;
        icon_default = null;
        card_index = -1;
    }

    public void setIconDefaultSprite( TextureRegion background, Sprite icon, float icon_ox, float icon_oy )
    {
        icon_background = background;
        icon_default = icon;
        icon_offset_x = icon_ox;
        icon_offset_y = icon_oy;
    }

    /**
     * card_index keeps the passed value even when DataCenter.getCard finds no card; render then
     * takes the head branch, finds head null and draws nothing for that slot.
     */
    public void setHero(int card_index_parm, float ox, float oy)
    {
        head_offset_x = ox;
        head_offset_y = oy;
        card_index = card_index_parm;

        if (card_index == -1) {
            head_background = null;
            head = null;
        }else {
            Card card = DataCenter.getCard(card_index);
            if (card == null) {
                head_background = null;
                head = null;
            }else {
                // Stars count from 1 while backgrounds count from 0, so a 3-star card uses
                // background 2.
                int card_bg_index = card.star - 1;

                Textures tt = Textures.getInstance();
                head_background = tt.getHeroHeadBgSprite(card_bg_index);
                head = tt.getHeroHeadSprite(card.card_id);
            }
        }
    }

    public void setSprites( Sprite[] s, String map, String txt, BitmapFont.HAlignment align, float space,
                            float offset_x, float offset_y )
    {
        sprites = s;
        map_string = map;
        text = txt;
        alignment = align;
        x_gap = space;
        sprite_offset_x = offset_x;
        sprite_offset_y = offset_y;
        
        calcWidthAndHeight();
    }

    /**
     * Adds each mapped glyph's width plus x_gap (the gap after the last glyph included) and keeps
     * the tallest glyph's height. Example: "12" with glyphs 20 and 24 wide and x_gap 2 gives width
     * 48.
     */
    private void calcWidthAndHeight()
    {
        text_width = text_height = 0;
        
        if (map_string == null || sprites == null || text == null) return;
        
        for (int i=0; i<text.length(); i++){
            int index = map_string.indexOf(text.charAt(i));
            
            // Characters missing from map_string are skipped, as render1 skips them, so the
            // measured width matches what is drawn.
            if (index < 0 || index >= map_string.length()) continue;
            
            // sprites needs at least as many entries as map_string has characters, or this lookup
            // goes out of bounds.
            Sprite item = sprites[index];
            
            if (item == null) continue;
            
            text_width += item.getWidth() + x_gap;
            
            if (item.getHeight() > text_height){
                text_height = item.getHeight();
            }
        }
    }

    public void render(SpriteBatch sprite_batch, float x, float y, float alpha)
    {
        // RGB is scaled by alpha, and the alpha channel is alpha alone rather than color.a times
        // alpha as in render1.
        temp_color.set(color.r * alpha, color.g * alpha, color.b * alpha, alpha);

        if (card_index == -1) {
            if (icon_background != null) {
                sprite_batch.setColor(temp_color);
                sprite_batch.draw(icon_background, x, y);
            }

            if (icon_default != null) {
                icon_default.setColor(temp_color);
                // Scale 1 and a corner origin are set on every draw, so any earlier scale on the
                // sprite does not carry into this slot.
                icon_default.setScale(1);
                icon_default.setOrigin(0, 0);
                icon_default.setPosition(icon_offset_x + x, icon_offset_y + y);
                icon_default.draw(sprite_batch);
            }
        }else {
            // Reached when the card index was set but no card was found; nothing is drawn.
            if (head == null) return;

            if (head_background != null) {
                head_background.setPosition(head_offset_x + x, head_offset_y + y);
                head_background.setScale(1);
                head_background.setOrigin(0, 0);
                head_background.setColor(temp_color);
                head_background.draw(sprite_batch);
            }

            if (head != null) {
                head.setPosition(head_offset_x + x, head_offset_y + y);
                head.setScale(1);
                head.setOrigin(0, 0);
                head.setColor(temp_color);
                head.draw(sprite_batch);
            }
        }
    }

    public void render1(SpriteBatch sprite_batch, float x, float y, float alpha)
    {
        if (sprites == null || map_string == null || text == null) return;

        float r = color.r * alpha;
        float g = color.g * alpha;
        float b = color.b * alpha;
        float a = color.a * alpha;

        float x_offset = 0;
        float y_offset = 0;

        // LEFT starts the text at x, RIGHT ends it at x, and CENTER centres it both ways. Example:
        // width 48 and height 24 under CENTER start at x - 24, y - 12.
        if (alignment == BitmapFont.HAlignment.RIGHT) {
            x_offset = -text_width;
        }else if (alignment == BitmapFont.HAlignment.CENTER) {
            x_offset = -text_width / 2;
            y_offset = -text_height / 2;
        }

        for (int i=0; i<text.length(); i++){
            int index = map_string.indexOf(text.charAt(i));
            if (index < 0 || index >= map_string.length() || sprites[index] == null) {
                continue;
            }
            
            sprites[index].setColor(r, g, b, a);
            
            sprites[index].setPosition(x + x_offset + sprite_offset_x, y + y_offset + sprite_offset_y);
            
            sprites[index].draw(sprite_batch);
            
            // Advances by the same width plus gap that calcWidthAndHeight summed.
            x_offset += sprites[index].getWidth() + x_gap;
        }
    }
}
