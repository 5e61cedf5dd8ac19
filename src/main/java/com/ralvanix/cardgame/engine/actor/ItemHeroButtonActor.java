/*
 * A hero portrait button that layers a background chosen by card star, a head chosen by card_id
 * and an optional frame. setHero and setCardIndex look up the Card in DataCenter and take sprites
 * from the Textures singleton. touchDown claims every press it receives; touchUp fires the
 * listener only when the release point passes hit, so sliding off the button before release
 * cancels the click. render draws only when a head sprite is set, and draw offers the same
 * layering for the Actor drawing path.
 */
package com.ralvanix.cardgame.engine.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.ralvanix.cardgame.data.DataCenter;
import com.ralvanix.cardgame.engine.ItemObject;
import com.ralvanix.cardgame.model.Card;
import com.ralvanix.cardgame.model.Hero;
import com.ralvanix.cardgame.res.Textures;

public class ItemHeroButtonActor extends ItemObject{
	public int unique_id;
    protected Sprite background;
    protected Sprite head;
    protected Sprite fore_frame;
    protected float touch_r=1.f;
    protected float touch_g=1.f;
    protected float touch_b=1.f;
    /**
     * Nothing in this class sets this flag; the pressed tint shows when the button is disabled or
     * when the flag is set from outside.
     */
    public boolean is_touching = false;
    private Color temp_color = new Color();
    private ButtonActor.ButtonClickListener button_click_listener;

    /**
     * 高于这里的坐标才能被点中
     */
    private float touch_offset_x = 0;
    /**
     * With offset_y 20 and height 100, only local y strictly between 20 and 100 counts as a hit.
     */
    private float touch_offset_y = 0;
    
	@Override
	public void setButtonClickListener(ButtonActor.ButtonClickListener l){button_click_listener = l;}
	/**
	 * Calls the listener like touchUp does, but without the hit check.
	 */
	public void clicked(float x, float y){
		if(button_click_listener != null){
			button_click_listener.click(this, x, y);
		}
	}
	
	public ItemHeroButtonActor(Sprite background, Sprite head, Sprite fore_frame){
        this.background = background;
        this.head = head;
        this.fore_frame = fore_frame;
		initWidthAndHeight();
	}

    public void setTouchOffset(float offset_x, float offset_y){
        touch_offset_x = offset_x;
        touch_offset_y = offset_y;
    }
	public void initWidthAndHeight(){
        if(background != null){
            width = background.getWidth();
            height = background.getHeight();
        }
	}
    public void setHero(Hero hero){
        if(hero == null){
            // A null hero clears all three sprites, so render draws nothing.
            setCardIndex(false, false, -1);
        }else{
            // A hero's frame shows only at max level; heroes never use the fragment frame.
            setCardIndex(false, hero.level == hero.max_level, hero.card_index);
        }
    }
    public void setCardIndex(boolean is_fragment, boolean show_frame, int card_index){
        // Index -1 and an index with no Card both clear every sprite.
        if(card_index == -1){
            setBackgroundSprite(null);
            setFrameSprite(null);
            setHeadSprite(null);
        }else{
            Card card = DataCenter.getCard(card_index);
            if(card == null){
                setBackgroundSprite(null);
                setFrameSprite(null);
                setHeadSprite(null);
            }else {
                // star is 1-based, so a 3-star card uses background index 2.
                int card_bg_index = card.star - 1;
                Textures tt = Textures.getInstance();
                // The fragment frame takes precedence over show_frame.
                if(is_fragment){
                    setFrameSprite(tt.getHeroFragmentSprite());
                }else if(show_frame) {
                    setFrameSprite(tt.getHeroHeadFrameSprite());
                }else{
                    setFrameSprite(null);
                }
                // Width and height are not updated here; they keep the size of the constructor's
                // background.
                setBackgroundSprite(tt.getHeroHeadBgSprite(card_bg_index));
                setHeadSprite(tt.getHeroHeadSprite(card.card_id));
            }
        }
    }
    public void setBackgroundSprite(Sprite background) {
        this.background = background;
    }
    private void setHeadSprite(Sprite head_sprite) {
        this.head = head_sprite;
    }
    private void setFrameSprite(Sprite frame_sprite) {
        this.fore_frame = frame_sprite;
    }
	public void setTouchColor(float r, float g, float b){
		touch_r = r;
		touch_g = g;
		touch_b = b;
	}

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        float rr;
        float gg;
        float bb;
        float aa;
        // Same tint rule as render: touch tint with alpha = parentAlpha when pressed or disabled.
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
            background.setScale(scaleX, scaleY);
            background.setPosition(x, y);
            background.setColor(temp_color);
            background.draw(batch);
        }
        if(head != null){
            head.setScale(scaleX, scaleY);
            head.setPosition(x, y);
            head.setColor(temp_color);
            head.draw(batch);
        }
        if(fore_frame != null){
            fore_frame.setScale(scaleX, scaleY);
            fore_frame.setPosition(x, y);
            fore_frame.setColor(temp_color);
            fore_frame.draw(batch);
        }
    }
    @Override
    public boolean touchDown(float x, float y, int pointer){
        // Claiming every press makes ItemGroup record this button as focus, so it receives the
        // matching touchUp.
        return true;
    }
    @Override
    public void touchUp(float x, float y, int pointer){
        if(button_click_listener != null){
            // The release point arrives in local coordinates, so this repeats the bounds test at
            // release.
            if(hit(x, y, true) != null){
                button_click_listener.click(this, x, y);
            }
        }
    }

	public Actor hit(float x, float y, boolean touchable){
        // Ignores both the touchable argument and the touchable state; ItemGroup checks touchable
        // before calling hit.
        return (x > touch_offset_x && y > touch_offset_y && x < width && y < height) ? this : null;
	}

    @Override
    public void render(SpriteBatch batch, float x, float y, float alpha) {
        // Without a head nothing is drawn at all, not even the background.
        if(head != null){
            float rr;
            float gg;
            float bb;
            float aa;
            if(!is_touching && touchable != touchable.disabled){
                rr = color.r;
                gg = color.g;
                bb = color.b;
                aa = color.a*alpha;
            }else{
                rr = touch_r*alpha;
                gg = touch_g*alpha;
                bb = touch_b*alpha;
                aa = alpha;
            }
            temp_color.set(rr, gg, bb, aa);
            if(background != null){
                background.setScale(scaleX, scaleY);
                background.setPosition(x, y);
                background.setColor(temp_color);
                background.draw(batch);
            }
            if(head != null){
                head.setScale(scaleX, scaleY);
                head.setPosition(x, y);
                head.setColor(temp_color);
                head.draw(batch);
            }
            if(fore_frame != null){
                fore_frame.setScale(scaleX, scaleY);
                fore_frame.setPosition(x, y);
                fore_frame.setColor(temp_color);
                fore_frame.draw(batch);
            }
        }
    }
}
