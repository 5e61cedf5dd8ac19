/*
 * An ItemObject button drawn as a background sprite with an optional frame sprite on top, both
 * tinted by touch state. render is the drawing entry point and receives an absolute position from
 * its parent, such as ItemGroup.render. Each call overwrites the sprites' scale, position and
 * color just before drawing them.
 */
package com.ralvanix.cardgame.engine.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.ralvanix.cardgame.engine.ItemObject;

public class ItemButtonActor extends ItemObject {
    protected Sprite background;
    protected Sprite fore_frame;
    protected float touch_r=1.f;
    protected float touch_g=1.f;
    protected float touch_b=1.f;

    /**
     * Reused on every render so no Color is allocated per frame.
     */
    private Color temp_color = new Color();
    public ItemButtonActor(Sprite background, Sprite fore_frame){
        this.background = background;
        this.fore_frame = fore_frame;
        initWidthAndHeight();
    }
    /**
     * Size is the background's unscaled size, as render sets the actor's scale on it, and is set
     * only here. setBackground does not resize.
     */
    public void initWidthAndHeight() {
        if(background != null){
            width = background.getWidth();
            height = background.getHeight();
        }
    }
    public void setBackground(Sprite background) {
        this.background = background;
    }
    public void setForeFrame(Sprite fore_frame) {
        this.fore_frame = fore_frame;
    }
    public void setTouchColor(float r, float g, float b){
        touch_r = r;
        touch_g = g;
        touch_b = b;
    }

    @Override
    public void render(SpriteBatch batch, float x, float y, float parentAlpha){
        float rr;
        float gg;
        float bb;
        float aa;
        // Idle and enabled uses the actor color with alpha × parentAlpha; pressed or disabled uses
        // the touch tint with rgb × parentAlpha and alpha = parentAlpha, ignoring color.a, e.g.
        // touch 0.5 at parentAlpha 0.8 gives 0.4, 0.4, 0.4, 0.8.
        if(!is_touching && touchable != touchable.disabled){
            rr = color.r;
            gg = color.g;
            bb = color.b;
            aa = color.a*parentAlpha;
        }else{
            rr = touch_r*parentAlpha;
            gg = touch_g*parentAlpha;
            bb = touch_b*parentAlpha;
            aa = parentAlpha;
        }
        temp_color.set(rr, gg, bb, aa);

        if(background != null){
            // Setting the state right before draw keeps the result correct even if the same Sprite
            // object is drawn elsewhere with other settings.
            background.setScale(scaleX, scaleY);
            background.setPosition(x, y);
            background.setColor(temp_color);
            background.draw(batch);
        }
        // Drawn after the background at the same spot and tint, so the frame sits on top.
        if(fore_frame != null){
            fore_frame.setScale(scaleX, scaleY);
            fore_frame.setPosition(x, y);
            fore_frame.setColor(temp_color);
            fore_frame.draw(batch);
        }
    }

}
