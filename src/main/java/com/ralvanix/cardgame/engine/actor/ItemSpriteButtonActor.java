/*
 * Two-layer button: a background sprite with an optional frame sprite drawn over it, both tinted
 * with one color chosen from the touch state. A release that still lands on the button calls the
 * registered click listener, and clicked fires the same listener without a touch. The size comes
 * from the background sprite at construction or through initWidthAndHeight.
 */
package com.ralvanix.cardgame.engine.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.ralvanix.cardgame.engine.ItemObject;

public class ItemSpriteButtonActor extends ItemObject{

    protected Sprite background;  // 背景的Sprite
    protected Sprite fore_frame; // 前景框的Sprite
    /**
     * Tint used while pressed or disabled; the default white leaves the sprites' own colors
     * unchanged at full parent alpha.
     */
    protected float touch_r = 1f, touch_g = 1f, touch_b = 1f; // 当Touch时颜色的变化


    private ButtonActor.ButtonClickListener button_click_listener;  // 点击了Button
    public void setButtonClickListener(ButtonActor.ButtonClickListener listener){
        this.button_click_listener = listener;
    }

    /**
     * Calls the listener directly with the given coordinates, with no hit test; does nothing when
     * no listener is set.
     */
    public void clicked(float x , float y){
        if (button_click_listener != null)
            button_click_listener.click(this,x,y);
    }



    public ItemSpriteButtonActor(Sprite background, Sprite fore_frame){
        this.background = background;
        this.fore_frame = fore_frame;
        initWidthAndHeight();
    }

    /**
     * The size is the background's unscaled size, as draw sets the actor's scale on the sprites: a
     * 64 px background at scale 0.5 gives 64. A null background leaves the size unchanged.
     * setBackgroundSprite does not call this, so the size stays from the earlier sprite.
     */
    public void initWidthAndHeight() {
        if (background != null) {
            width = background.getWidth();
            height = background.getHeight();
        }
    }


    public void setBackgroundSprite(Sprite sprite){
        this.background = sprite;
    }
    public void setForeSprite(Sprite frame_sprite){
        this.fore_frame = frame_sprite;
    }

    public void setTouchColor(float r, float g, float b){
        this.touch_r = r;
        this.touch_g = g;
        this.touch_b = b;
    }

    /**
     * Reused on every draw so that drawing allocates no Color.
     */
    private Color temp_color = new Color();

    public void draw (SpriteBatch batch , float parent_alpha){
        float rr = 0f , gg = 0f, bb = 0f, aa = 0f;
        // Pressed or disabled: the touch tint is multiplied by parent_alpha and alpha is
        // parent_alpha alone, ignoring color.a; touch (0.5, 0.5, 0.5) at parent alpha 0.8 gives
        // (0.4, 0.4, 0.4, 0.8). Otherwise the item's color is used with only its alpha scaled.
        if (is_touching || touchable == Touchable.disabled){
            rr = touch_r * parent_alpha;
            gg = touch_g * parent_alpha;
            bb = touch_b * parent_alpha;
            aa = parent_alpha;
        }
        else{
            rr = color.r;
            gg = color.g;
            bb = color.b;
            aa = color.a * parent_alpha;
        }

        temp_color.set(rr,gg,bb,aa);

        // Both layers get the item's scale and position but no origin or rotation; the background
        // draws first so the frame lies on top.
        if (background != null){
            background.setScale(scaleX , scaleY);
            background.setPosition(x,y);
            background.setColor(temp_color);
            background.draw(batch);
        }
        if (fore_frame != null){
            fore_frame.setScale(scaleX , scaleY);
            fore_frame.setPosition(x,y);
            fore_frame.setColor(temp_color);
            fore_frame.draw(batch);
        }
    }


    /**
     * Same as draw but at the given x and y instead of the item's position.
     */
    public void render(SpriteBatch batch , float x , float y, float parent_alpha){
        float rr = 0f , gg = 0f, bb = 0f, aa = 0f;
        if (is_touching || touchable == Touchable.disabled){
            rr = touch_r * parent_alpha;
            gg = touch_g * parent_alpha;
            bb = touch_b * parent_alpha;
            aa = parent_alpha;
        }
        else{
            rr = color.r;
            gg = color.g;
            bb = color.b;
            aa = color.a * parent_alpha;
        }

        temp_color.set(rr,gg,bb,aa);

        if (background != null){
            background.setScale(scaleX , scaleY);
            background.setPosition(x,y);
            background.setColor(temp_color);
            background.draw(batch);
        }
        if (fore_frame != null){
            fore_frame.setScale(scaleX , scaleY);
            fore_frame.setPosition(x,y);
            fore_frame.setColor(temp_color);
            fore_frame.draw(batch);
        }
    }


    /**
     * Returning true claims the touch, so this button also receives the matching touchUp.
     */
    public boolean touchDown (float x, float y, int pointer){
        super.touchDown(x, y, pointer);
        return true;
    }


    public void touchUp  (float x, float y, int pointer){
        super.touchUp(x, y, pointer);
        // A click fires only if the release point still hits this button, so dragging off before
        // lifting cancels it; with no listener the hit test is skipped.
        if (button_click_listener !=null) {
            Actor actor = hit(x, y, true);
            if (actor != null) {
                button_click_listener.click(this, x, y);
            }
        }
    }
}
