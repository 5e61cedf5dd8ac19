/*
 * A scene2d Actor button drawn from up to three texture regions (normal, pressed, disabled). Each
 * constructor attaches a private ClickListener subclass that sets is_touching on touchDown, clears
 * it on touchUp, and forwards clicks to clicked, which calls the optional ButtonClickListener.
 * draw picks a region and a tint from the touchable state and the is_touching and is_downing_keep
 * flags. hit accepts a point only when the button is touchable and the point lies strictly inside
 * the width × height box. The size follows the normal region whenever that region is non-null.
 */
package com.ralvanix.cardgame.engine.actor;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class ButtonActor extends Actor{
	
	public int unique_id;
	protected TextureRegion normal_texture_region;
	protected TextureRegion down_texture_region;
	protected TextureRegion disable_texture_region;
	/**
	 * Tint used instead of the actor color while pressed, and when disabled with only a normal
	 * region; the default 1,1,1 leaves the region untinted.
	 */
	protected float touch_r=1.f;
	protected float touch_g=1.f;
	protected float touch_b=1.f;
	/**
	 * When true, draw shows the pressed look without a touch; the listener never changes this
	 * flag, so the caller must set and clear it.
	 */
	public boolean is_downing_keep = false;
	public boolean is_touching = false;
	/**
	 * Multiplies scale in the disabled branch; in the pressed, non-shrink down-region branch it
	 * replaces scaleX/scaleY outright, e.g. scaleX 2, touch_scale 0.9 draws at 0.9 with a down
	 * region but 1.8 without one.
	 */
	public float touch_scale = 1.f;

	/**
	 * While pressed, shrink ignores origin, scale and rotation and insets by 1/50 per side at
	 * 24/25 size, e.g. width 100 at x draws 96 wide from x+2.
	 */
	public boolean shrink = false;

	private XClickListener click_listener;
	private ButtonClickListener button_click_listener;
	public static interface ButtonClickListener
	{
		public void click(Actor actor, float x, float y);
	}
	public void setButtonClickListener(ButtonClickListener l){button_click_listener = l;}
	/**
	 * Receives the click position in this actor's local coordinates; does nothing when no listener
	 * is set.
	 */
	public void clicked(float x, float y){
		if(button_click_listener != null){
			button_click_listener.click(this, x, y);
		}
	}
	
	public ButtonActor(TextureRegion normal_texture_region, TextureRegion down_texture_region, TextureRegion disable_texture_region){
		this.normal_texture_region = normal_texture_region;
		this.down_texture_region = down_texture_region;
		this.disable_texture_region = disable_texture_region;
        click_listener = new XClickListener();
        // The back reference lets touch events flip this button's is_touching flag.
        click_listener.setTarget(this);
		this.addListener(click_listener);
		initWidthAndHeight();
	}
	public ButtonActor(TextureRegion normal_texture_region){
		this.normal_texture_region = normal_texture_region;
		this.down_texture_region = null;
		this.disable_texture_region = null;
        click_listener = new XClickListener();
        click_listener.setTarget(this);
        this.addListener(click_listener);		
		initWidthAndHeight();
	}
	/**
	 * With a null normal region the previous width and height are kept; the down and disabled
	 * setters never resize, so those regions are stretched to the normal region's size.
	 */
	public void initWidthAndHeight(){
		if(normal_texture_region != null){
			width = normal_texture_region.getRegionWidth();
			height = normal_texture_region.getRegionHeight();
		}	
	}
	public void setButtonRegion(TextureRegion normal_texture_region, TextureRegion down_texture_region, TextureRegion disable_texture_region){
		this.normal_texture_region = normal_texture_region;
		this.down_texture_region = down_texture_region;
		this.disable_texture_region = disable_texture_region;
		initWidthAndHeight();
	}
	public void setNormalTextureRegion(TextureRegion normal_texture_region){
		this.normal_texture_region = normal_texture_region;
		initWidthAndHeight();
	}
	public void setDownTextureRegion(TextureRegion down_texture_region){
		this.down_texture_region = down_texture_region;
	}
	public void setDisableTextureRegion(TextureRegion disable_texture_region){
		this.disable_texture_region = disable_texture_region;
	}
	public void setTouchColor(float r, float g, float b){
		touch_r = r;
		touch_g = g;
		touch_b = b;
	}
	@Override
	public void draw(SpriteBatch batch, float parentAlpha){
		// Disabled falls back from disable to down to normal region; only the normal fallback uses
		// the touch tint, so a button with one region still looks different when disabled.
		if(touchable == touchable.disabled){
			if(disable_texture_region != null){
				batch.setColor(color.r, color.g, color.b, color.a*parentAlpha);
				batch.draw(disable_texture_region, x, y, originX, originY, width, height, scaleX*touch_scale, scaleY*touch_scale, rotation);
			}else if(down_texture_region != null){
				batch.setColor(color.r, color.g, color.b, color.a*parentAlpha);
				batch.draw(down_texture_region, x, y, originX, originY, width, height, scaleX*touch_scale, scaleY*touch_scale, rotation);
			}else if(normal_texture_region != null){
				batch.setColor(touch_r, touch_g, touch_b, color.a*parentAlpha);
				batch.draw(normal_texture_region, x, y, originX, originY, width, height, scaleX*touch_scale, scaleY*touch_scale, rotation);
			}
		}else{
			if(is_touching || is_downing_keep){
				if(is_touching || is_downing_keep){
					batch.setColor(touch_r, touch_g, touch_b, color.a*parentAlpha);
				}else{
					batch.setColor(color.r, color.g, color.b, color.a*parentAlpha);
				}
				if(down_texture_region != null){
					if(shrink){
						batch.draw(down_texture_region, x+width/50f, y+height/50f, width*24f/25f, height*24f/25f);
					}else {
						batch.draw(down_texture_region, x, y, originX, originY, width, height, touch_scale, touch_scale, rotation);
					}
				}else if(normal_texture_region != null){
					if(shrink){
						batch.draw(normal_texture_region, x + width /50f, y + height /50f, width *24f/25f, height *24f/25f);
					}else {
						batch.draw(normal_texture_region, x, y, originX, originY, width, height, touch_scale*scaleX, touch_scale*scaleY, rotation);
					}
				}
			}else{	
				// The idle look needs the normal region; without it nothing is drawn.
				if(normal_texture_region != null){
					batch.setColor(color.r, color.g, color.b, color.a*parentAlpha);
					batch.draw(normal_texture_region, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
				}
			}
		}
	}

	public Actor hit(float x, float y, boolean touchable){
		// A disabled button returns null so the touch passes to actors beneath; strict comparisons
		// mean a point on an edge, such as x = 0, misses.
		if (touchable && this.touchable != Touchable.disabled) {
			return x > 0 && y > 0 && x < width && y < height ? this : null;
		}
		return null;
	}

    private static class XClickListener extends ClickListener {
        private ButtonActor target;

        public void setTarget(ButtonActor target){
            this.target = target;
        }

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Calling super lets ClickListener track the press so it can later report clicked;
            // returning true claims the touch so touchUp comes back here.
            super.touchDown(event, x, y, pointer, button);
            if(target != null){
                target.is_touching = true;
            }
            return true;
        }
        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            // Cleared on any release, even one outside the button, so the pressed look never
            // sticks.
            super.touchUp(event, x, y, pointer, button);
            if(target != null){
                target.is_touching = false;
            }
        }
        @Override
        public void clicked (InputEvent event, float x, float y) {
            if(target != null){
                target.clicked(x, y);
            }
        }
    };
}
