/*
 * Draws one hero row in three passes. render draws the background regions, the class badge and the
 * lock and check marks. render1 draws the head stack at 0.95 scale: background, portrait, optional
 * max-star frame, level backing and the new badge. render2 draws the text lines in their fonts.
 * Touch is split by x: with a head listener set, presses left of 90 belong to the head and fire
 * HeadClickListener with hero_id on release, while other presses go to ItemObject unless the row
 * is disabled or locked. Locked, disabled or pressed rows are dimmed with Var.touch_rgb.
 */
package com.ralvanix.cardgame.model;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.ralvanix.cardgame.data.DataCenter;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.engine.BitmapFontInfo;
import com.ralvanix.cardgame.engine.ItemObject;
import com.ralvanix.cardgame.res.Textures;

public class HeroItem extends ItemObject
{
    public static interface HeadClickListener
    {
        void click(long hero_id);
    }

    private HeadClickListener listener;
    
    private Sprite head_background;
    private Sprite head_fore;
    private Sprite head;
    private Sprite item_new;
    
    private BitmapFontInfo[] fonts;
    private float[] font_offset_x;
    private float[] font_offset_y;
    private TextureRegion[] regions;
    private float[] region_offset_x;
    private float[] region_offset_y;
    
    private TextureRegion _class;
    /**
     * Class badge position relative to the row origin passed to render.
     */
    private float _class_offset_x = 80;
    private float _class_offset_y = 50;

    private String[] texts;
    /**
     * Starts true, so the new badge shows as soon as a sprite is given, until setNew(false).
     */
    private boolean is_new = true;
    private float item_new_offset_x;
    private float item_new_offset_y;

    public boolean head_touchable = false;
    private boolean is_touching_head = false;

    public boolean show_lock = false;
    public boolean show_check = false;
    public boolean locked = false;
    public boolean checked = false;
    public Sprite lockbk;
    public Sprite check;
    public Sprite checkbk;
    public Sprite lock;
    private float lock_x = 387;
    private float lock_y = 31;
    private float check_x = 387;
    private float check_y = 31;
    
    private float head_offset_x;
    private float head_offset_y;
    
    private Sprite level_bk;
    private float level_offset_x;
    private float level_offset_y;

    /**
     * Set to -1 by init and passed unchanged to the head listener.
     */
    public long hero_id;

    private Color temp_color = new Color();
    /**
     * Kept apart from temp_color because the head stack dims only while pressed, whereas render
     * and render2 also dim locked or disabled rows.
     */
    private Color head_color = new Color();

    /**
     * Clearing regions, fonts and head makes render, render2 and render1 return early until the
     * item is filled again. The listener object stays, but head_touchable is false, so head taps
     * are off until setHeadClickListener is called again.
     */
    public void init()
    {
        regions = null;
        fonts = null;
        
        head = null;
        
        lock = null;

        check = null;
        locked = checked = show_lock = show_check = false;
        
        hero_id = -1;
        
        head_touchable = is_touching_head = false;
        
        touchable = Touchable.enabled;
    }

    public void setHeadClickListener(HeadClickListener listener_parm)
    {
        // Head taps are enabled exactly when a listener is present.
        head_touchable = listener_parm != null;

        listener = listener_parm;
    }

    @Override
    public Actor hit(float x, float y, boolean touchability)
    {
        Actor actor = this;

        if (!touchability) {
            actor = null;
        }else{
            if (touch_bound_setted) {
                // touch_bound.width and height are compared as the right and top edges, not as
                // sizes.
                if ( !(x > touch_bound.x && y > touch_bound.y
                        && x < touch_bound.width && y < touch_bound.height) ){
                    actor = null;
                }else{
                    if ( touchable == Touchable.disabled && !checkHead(x) ){
                        actor = null;
                    }
                }
            }else {
                if ( !(x > 0 && x < width && y > 0 && y < height) ){
                    actor = null;
                }else{
                    if ( touchable == Touchable.disabled && !checkHead(x) ){
                        actor = null;
                    }
                }
            }
        }

        return actor;
    }

    private boolean checkHead(float x)
    {
        return head_touchable && x < 90;
    }

    public boolean touchDown(float x, float y, int pointer)
    {
        boolean ret = false;

        if (head_touchable && x < 90) {//点击了英雄头像
            is_touching_head = true;
            ret = true;
        }else{
            // A locked row refuses body presses even when it is touchable.
            if( touchable == Touchable.disabled || locked
                    || !super.touchDown(x, y, pointer) ) {
                ret = false;
            }else{
                ret = true;
            }
        }

        return ret;
    }

    public void touchUp( float x, float y, int pointer )
    {
        // Cleared first, so the row stops drawing dimmed whichever path follows.
        is_touching = false;

        // A hugely negative x marks a release that is not a tap: the listener does not fire.
        if( x < -2.1474835E9f ){ is_touching_head = false; return; }

        // A head press fires the listener wherever the release lands, apart from the marked case
        // above.
        if( is_touching_head ) {
            is_touching_head = false;
            if( listener != null ){
                listener.click( hero_id );
            }
        }else if( touchable == Touchable.enabled && !locked ) {
            super.touchUp( x, y, pointer );
        }
    }

    public void setNew(boolean new_flag){ is_new = new_flag; }
    public void setNewSprite( Sprite new_sprite, float offset_x, float offset_y )
    {
        item_new = new_sprite;
        item_new_offset_x = offset_x;
        item_new_offset_y = offset_y;
    }

    public void setHeroLevelBK( Sprite itembk, float offset_x, float offset_y )
    {
        level_bk = itembk;
        level_offset_x = offset_x;
        level_offset_y = offset_y;
    }

    /**
     * max_star adds the frame drawn over the portrait. _class is set only when a card is found, so
     * otherwise it keeps its earlier value.
     */
    public void setHero(int card_index, boolean max_star, float ox, float oy)
    {
        head_offset_x = ox;
        head_offset_y = oy;
        
        if (card_index == -1) {
            head_background = null;
            head_fore = null;
            head = null;
        }else {
            Card card = DataCenter.getCard(card_index);
            if(card == null) {
                head_background = null;
                head_fore = null;
                head = null;
            }else {
                // Stars count from 1; a 5-star card uses background 4.
                int card_bg_index = card.star - 1;

                Textures tt = Textures.getInstance();
                if( max_star ){
                    head_fore = tt.getHeroHeadFrameSprite();
                } else
                    head_fore = null;

                _class = tt.getHeroHeadClass( card.type );
                
                head_background = tt.getHeroHeadBgSprite(card_bg_index);
                head = tt.getHeroHeadSprite(card.card_id);
            }
        }
    }

    public void setTextureRegions(TextureRegion[] objects, float[] ox, float[] oy)
    {
        regions = objects;
        region_offset_x = ox;
        region_offset_y = oy;
    }

    public void setBitmapFont(BitmapFontInfo[] objects, float[] ox, float[] oy)
    {
        fonts = objects;
        font_offset_x = ox;
        font_offset_y = oy;
    }

    public void setTexts(String[] objects){ texts = objects; }

    /**
     * Writes into the array from setTexts; it does nothing before that or for an index out of
     * range.
     */
    public void setText(int index, String value)
    {
        if (texts == null || index < 0 || index >= texts.length) return;

        texts[index] = value;
    }

    public void render( SpriteBatch sprite_batch, float x, float y, float alpha )
    {
        // region_offset_x and region_offset_y must be at least as long as regions.
        if (regions == null) return;

        if( locked || touchable == Touchable.disabled || is_touching ) {
            temp_color.set( Var.touch_rgb, Var.touch_rgb, Var.touch_rgb, color.a * alpha );
        }else{
            temp_color.set(color.r, color.g, color.b, color.a * alpha);
        }

        sprite_batch.setColor(temp_color);
        
        for (int i=0; i<regions.length; i++){
            if (regions[i] == null) continue;
            
            sprite_batch.draw(regions[i], region_offset_x[i] + x, region_offset_y[i] + y);
        }

        if( _class != null ) {
            sprite_batch.draw( _class, _class_offset_x + x, _class_offset_y + y );
        }

        // The lock backing shows whenever show_lock is on; the lock mark itself shows only while
        // locked.
        if( show_lock ) {
            if( lockbk != null ) {
                sprite_batch.draw(lockbk, lock_x + x, lock_y + y);
            }
            if( locked && lock != null ) {
                lock.setPosition( lock_x + x, lock_y + y );
                lock.setColor(temp_color);
                lock.draw(sprite_batch);
            }
        }

        if( show_check ) {
            if( checkbk != null ) {
                sprite_batch.draw(checkbk, check_x + x, check_y + y);
            }
            if( checked && check != null ) {
                check.setPosition( check_x + x, check_y + y );
                check.setColor(temp_color);
                check.draw(sprite_batch);
            }
        }
    }

    public void render1(SpriteBatch sprite_batch, float x, float y, float alpha)
    {
        if (head == null) return;

        if (is_touching) {
            head_color.set(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb, color.a * alpha);
        }else {
            head_color.set(color.r, color.g, color.b, color.a * alpha);
        }

        if (head_background != null) {
            head_background.setPosition(head_offset_x + x, head_offset_y + y);
            head_background.setColor(head_color);
            // 0.95 scale about the lower-left corner keeps the head anchored at its offset;
            // level_bk and item_new below keep their own scale.
            head_background.setScale(0.95f);
            head_background.setOrigin(0, 0);
            head_background.draw(sprite_batch);
        }

        if (head != null) {
            head.setPosition(head_offset_x + x, head_offset_y + y);
            head.setColor(head_color);
            head.setScale(0.95f);
            head.setOrigin(0,0);
            head.draw(sprite_batch);
        }

        if( head_fore != null ) {
            head_fore.setPosition( head_offset_x + x, head_offset_y + y );
            head_fore.setColor(head_color);
            head_fore.setScale(0.95f);
            head_fore.setOrigin( 0, 0 );
            head_fore.draw(sprite_batch);
        }

        if (level_bk != null) {
            level_bk.setPosition( level_offset_x + x, level_offset_y + y );
            level_bk.setColor( head_color );
            level_bk.setOrigin( 0, 0 );
            level_bk.draw(sprite_batch);
        }

        if( is_new && item_new != null ) {
            item_new.setPosition( item_new_offset_x + x, item_new_offset_y + y );
            item_new.setColor(head_color);
            item_new.setOrigin(0, 0);
            item_new.draw(sprite_batch);
        }
    }

    public void render2(SpriteBatch sprite_batch, float x, float y, float alpha)
    {
        // All four arrays are required, and the loop stops at the shorter of fonts and texts, so
        // the offset arrays must cover that length.
        if( fonts == null || texts == null || font_offset_x == null || font_offset_y == null ) return;

        float a = alpha * color.a;

        for (int i=0; i<fonts.length && i<texts.length; i++){
            if (texts[i] == null) continue;

            if( locked || touchable == Touchable.disabled || is_touching ) {
                // Font RGB is scaled by a, and by touch_rgb as well when dimmed, while alpha stays
                // a.
                fonts[i].font.setColor( fonts[i].color_r * a * Var.touch_rgb,
                        fonts[i].color_g * a * Var.touch_rgb,
                        fonts[i].color_b * a * Var.touch_rgb, a );
            }else {
                fonts[i].font.setColor(fonts[i].color_r * a, fonts[i].color_g * a,
                        fonts[i].color_b * a, a);
            }

            fonts[i].font.setScale( 1.0f );

            // Each line is aligned inside a 480-unit width using the font's alignment.
            fonts[i].font.drawMultiLine(sprite_batch, texts[i], x + font_offset_x[i], y + font_offset_y[i], 480.0f, fonts[i].alignment);
        }
    }
}
