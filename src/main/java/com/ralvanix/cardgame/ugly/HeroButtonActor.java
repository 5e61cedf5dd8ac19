/*
 * Draws a hero portrait button as up to three stacked sprites: a background, a head and a front
 * frame. All three share the actor's position, origin, scale and one tint, and clicks are
 * forwarded to a ButtonActor.ButtonClickListener. setCardIndex looks up a Card through DataCenter
 * and picks sprites from Textures by the card's star and card id. A private ClickListener subclass
 * sets is_touching on press and release, which draw reads to switch to the touch tint.
 */
package com.ralvanix.cardgame.ugly;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.ralvanix.cardgame.data.DataCenter;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.model.Card;
import com.ralvanix.cardgame.res.Textures;

public class HeroButtonActor extends Actor {
	
	/**
	 * A hit needs local x and y strictly above these values, so they trim the left and bottom
	 * edges of the touch area.
	 */
	private float touch_offset_x = 0;
	private float touch_offset_y = 0;
	
	protected Sprite background;
	protected Sprite head;
	protected Sprite fore_frame;
	
	/**
	 * Tint used while pressed or disabled; each channel is multiplied by parentAlpha, so 1,1,1
	 * draws at full brightness.
	 */
	protected float touch_r = 1;
	protected float touch_g = 1;
	protected float touch_b = 1;
	
	private XClickListener click_listener;
	public boolean is_touching = false;
	public int unique_id;
	
	private Color temp_color = new Color();
	
	private ButtonActor.ButtonClickListener button_click_listener;
	public void setButtonClickListener (ButtonActor.ButtonClickListener listener) {
		button_click_listener = listener;
	}
	
	public void clicked (float x, float y ) {
		if (button_click_listener != null) {
			button_click_listener.click(this, x, y);
		}
	}
	
	
	public HeroButtonActor (Sprite bg, Sprite head_bg, Sprite fore) {
		background = bg;
		head = head_bg;
		fore_frame = fore;
		
		click_listener = new XClickListener();
		click_listener.setTarget(this);
		this.addListener(click_listener);
		
		initWidthAndHeight();
	}
	
	public void setTouchOffset (float ox, float oy) {
		touch_offset_x = ox;
		touch_offset_y = oy;
	}
	
	/**
	 * Only the constructor calls this, and setBackgroundSprite does not, so the size stays that of
	 * the background passed to the constructor. A null background leaves the size unchanged.
	 */
	public void initWidthAndHeight () {
		if (background != null) {
			width = background.getWidth();
			height = background.getHeight();
		}
	}
	
	public void setCardIndex (boolean is_fragment, boolean foreframe, int card_index) {
		// -1 means no card, so all three sprites are cleared and draw renders nothing.
		if (card_index == -1) {
			setBackgroundSprite(null);
			setFrameSprite(null);
			setHeadSprite(null);
			return ;
		}
		Card card = DataCenter.getCard(card_index);
		if (card == null) {
			setBackgroundSprite(null);
			setFrameSprite(null);
			setHeadSprite(null);
			return ;
		}
		// Stars start at 1, so a 3-star card selects background index 2.
		int card_bg_index = card.star - 1;

		Textures tt = Textures.getInstance();
		// The fragment frame is used whatever foreframe says.
		if (is_fragment) {
			setFrameSprite(tt.getHeroFragmentSprite());
		}
		else {
			if (foreframe) {
				setFrameSprite(tt.getHeroHeadFrameSprite());
			}
			else {
				setFrameSprite(null);
			}
		}
		setBackgroundSprite(tt.getHeroHeadBgSprite(card_bg_index));
		setHeadSprite(tt.getHeroHeadSprite(card.card_id) );
	}
	
	public void setBackgroundSprite (Sprite bg) {
		background = bg;
	}
	
	private void setHeadSprite (Sprite head_sprite) {
		head = head_sprite;
	}
	
	private void setFrameSprite (Sprite sp) {
		fore_frame = sp;
	}
	
	public void setTouchColor (float r, float g, float b) {
		touch_r = r;
		touch_g = g;
		touch_b = b;
	}
	
	
	@Override
	public void draw (SpriteBatch batch, float parentAlpha) {
		float rr, gg, bb, aa;
        // Pressed or disabled: the tint replaces the actor color, with the color channels scaled
        // by parentAlpha. For example, a tint of 0.5 with parentAlpha 0.8 gives rgb 0.4 and alpha
        // 0.8. Otherwise the actor's rgb is kept and only its alpha is scaled.
        if (is_touching || touchable == Touchable.disabled) {
    		 rr = touch_r * parentAlpha ;
    		 gg = touch_g * parentAlpha ;
    		 bb = touch_b * parentAlpha ;
    		 aa = parentAlpha;
        }
        else {
    		 rr = color.r;
    		 gg = color.g;
    		 bb = color.b;
    		 aa = color.a * parentAlpha;
        }
		temp_color.set(rr, gg, bb, aa);
		
		// Layers draw in the order background, head, frame, each placed at x,y with the same
		// origin and scale so they stay aligned.
		if (background != null) {
			background.setScale(scaleX, scaleY);
			background.setOrigin(originX, originY);
			background.setPosition(x, y);
			background.setColor(temp_color);
			background.draw(batch);
		}
		if (head != null) {
			head.setScale(scaleX, scaleY);
			head.setOrigin(originX, originY);
			head.setPosition(x, y);
			head.setColor(temp_color);
			head.draw(batch);
		}
		if (fore_frame != null) {
			fore_frame.setScale(scaleX, scaleY);
			fore_frame.setOrigin(originX, originY);
			fore_frame.setPosition(x, y);
			fore_frame.setColor(temp_color);
			fore_frame.draw(batch);
		}
	}
	
	@Override
	public Actor hit (float x, float y, boolean touchable){
        // Local coordinates are tested against an open range. For example, with width 100, scaleX
        // 1.2 and offset 10, a hit needs x between 10 and 120, exclusive.
        if (touchable && this.touchable != Touchable.disabled) 
        	return (x > touch_offset_x && y > touch_offset_y && x < width * scaleX && y < height * scaleY) ? this : null;
        return null;
	}
	
	private static class XClickListener extends ClickListener {
		private HeroButtonActor target;
		
		public void setTarget (HeroButtonActor actor) {
			target = actor;
		}
		
		@Override
		public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
			// Calling super first lets ClickListener track the press it needs for clicked.
			// Returning true makes this actor receive the matching touchUp, which clears
			// is_touching.
			super.touchDown(event, x, y, pointer, button);
			if (target != null) {
				target.is_touching = true;
			}
			return true;
		}
		 
		@Override
		public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
			super.touchUp(event, x, y, pointer, button);
			if (target != null) {
				target.is_touching = false;
			}
		}
		
		@Override
		public void clicked (InputEvent event, float x, float y) {
			if (target != null) {
				target.clicked(x, y );
			}
		}
		
	}
}
