/*
 * Draws a hero card as layers under one transform built from the actor's position, origin, scale
 * and rotation. The layers are a star background, an upgrade backing, the card art texture, a
 * fragment overlay, a class backing and icon, an upgrade front, and an HP bar cropped to a
 * fraction of its width. setHero fills the layers from a Card found through DataCenter and sprites
 * from Textures, and setHPProgress sets the bar fraction. A private ClickListener subclass tracks
 * presses and forwards clicks, and the hit box ignores scale.
 */
package com.ralvanix.cardgame.ugly;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.ralvanix.cardgame.data.DataCenter;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.model.Card;
import com.ralvanix.cardgame.res.Textures;

public class HeroCardButtonActor extends Actor {


	private float touch_offset_x = 0;
	private float touch_offset_y = 0;

	protected Sprite background;
	protected Sprite class_bg;
	protected Sprite _class;
	protected Sprite fragment;
	protected Sprite update_bg;
	protected Texture card_sprite;
	protected Sprite update_fore;
	protected TextureRegion blood;
	
	/**
	 * Source rectangle of the blood region, copied whenever a region is taken; draw crops the bar
	 * from it.
	 */
	private int bx;
	private int by;
	private int bw;
	private int bh;
	protected boolean is_fragment = false;

	/**
	 * Fraction of the bar width drawn; 1 draws the full region.
	 */
	protected float blood_progress = 1f;

	protected float touch_r = 1;
	protected float touch_g = 1;
	protected float touch_b = 1;

	private XClickListener click_listener;
	public boolean is_touching = false;
	public int unique_id;

	private Color temp_color = new Color();
	private Matrix4 local_matrix = new Matrix4();
	private Matrix4 temp_matrix = new Matrix4();


	private ButtonActor.ButtonClickListener button_click_listener;

	public void setButtonClickListener(ButtonActor.ButtonClickListener listener) {
		button_click_listener = listener;
	}

	public void clicked(float x, float y) {
		if (button_click_listener != null) {
			button_click_listener.click(this, x, y);
		}
	}



	public HeroCardButtonActor(Sprite background, Texture card_sprite, TextureRegion blood) {

		this.background = background;
		this.card_sprite = card_sprite;
		this.blood = blood;
		// With no region these stay 0 until setHero loads one.
		if (blood != null) {
			this.bx = blood.getRegionX();
			this.by = blood.getRegionY();
			this.bw = blood.getRegionWidth();
			this.bh = blood.getRegionHeight();
		}

		click_listener = new XClickListener();
		click_listener.setTarget(this);
		this.addListener(click_listener);

		initWidthAndHeight();
	}

	public void setHPProgress(float hp_percent) {
		blood_progress = hp_percent;
	}

	public void setTouchOffset(float ox, float oy) {
		touch_offset_x = ox;
		touch_offset_y = oy;
	}

	/**
	 * This size leaves out the sprite's own scale, which draw sets to 1. A null background keeps
	 * the previous size.
	 */
	public void initWidthAndHeight() {
		if (background != null) {
			width = background.getWidth();
			height = background.getHeight();
		}
	}

	public void setHero(int card_index, boolean show_foreframe, boolean is_fragment) {
		// Only the background is cleared; draw returns early without it, so the other layers are
		// hidden but kept.
		if (card_index == -1) {
			setBackgroundSprite(null);
			return;
		}
		Card card = DataCenter.getCard(card_index);
		if (card == null) {
			setBackgroundSprite(null);
			return;
		}

		int card_bg_index = card.star - 1;
		// Class sprites are cleared first and set again at the end of this method.
		setClassSprite(null, null);
		
		Textures tt = Textures.getInstance();
		if (show_foreframe) {
			setUpdateBgSprite(tt.getHeroCardUpdateBgSprite());
			setUpdateForeSprite(tt.getHeroCardUpdateForeSprite());
		} else {
			setUpdateBgSprite(null);
			setUpdateForeSprite(null);
		}
		
		// The HP region is loaded only once; a region from the constructor or an earlier call is
		// kept.
		if (blood == null) {
			blood = tt.getHeroHPRegion();
			if (blood != null) {
				this.bx = blood.getRegionX();
				this.by = blood.getRegionY();
				this.bw = blood.getRegionWidth();
				this.bh = blood.getRegionHeight();
			}
		}

		// draw needs both the flag and the sprite before it shows the overlay.
		this.is_fragment = is_fragment;
		if (is_fragment) {
			fragment = Textures.getInstance().getHeroCardFragmentSprite();
		}
		else {
			fragment = null;
		}

		setBackgroundSprite(tt.getHeroCardBgSprite(card_bg_index));

		setCardSprite(tt.getHeroCardSprite(card.card_id, true));

		setClassSprite(tt.getHeroCardClassBgSprite(), tt.getHeroCardClassSprite(card.type));
	}

	/**
	 * Unlike the portrait button, this also resizes the actor; a null background keeps the
	 * previous size.
	 */
	public void setBackgroundSprite(Sprite bg) {
		background = bg;
		initWidthAndHeight();
	}

	private void setUpdateBgSprite(Sprite update_bg_) {
		update_bg = update_bg_;
	}

	private void setCardSprite(Texture card_) {
		card_sprite = card_;
	}

	private void setUpdateForeSprite(Sprite update_fore_) {
		update_fore = update_fore_;
	}

	private void setClassSprite(Sprite _cls_bg, Sprite _csl) {
		class_bg = _cls_bg;
		_class = _csl;
	}

	public void setTouchColor(float r, float g, float b) {
		touch_r = r;
		touch_g = g;
		touch_b = b;
	}


	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if (background == null)
			return;
		float rr, gg, bb, aa;
		// Pressed or disabled: touch tint times parentAlpha times the actor color. Otherwise rgb
		// is multiplied by the final alpha. With color (1,1,1,0.5) and parentAlpha 1, the normal
		// case gives rgb 0.5 and alpha 0.5. Pressed with tint 0.6, it gives rgb 0.6 and alpha 0.5.
		if (is_touching || touchable == Touchable.disabled) {
			rr = touch_r * parentAlpha * color.r;
			gg = touch_g * parentAlpha * color.g;
			bb = touch_b * parentAlpha * color.b;
			aa = color.a * parentAlpha;
		} else {
			aa = color.a * parentAlpha;
			rr = color.r * aa;
			gg = color.g * aa;
			bb = color.b * aa;
		}
		temp_color.set(rr, gg, bb, aa);
		// The card art and HP bar are drawn with batch.draw, so they take this batch color;
		// sprites use their own color.
		batch.setColor(temp_color);
		
		
		// The batch transform is saved so it can be restored at the end. The local matrix moves to
		// x+originX, y+originY, then scales and rotates, and layers are drawn at -origin so the
		// origin is the pivot.
		temp_matrix.set(batch.getTransformMatrix());
		local_matrix.set(temp_matrix);
		local_matrix.translate(x + originX, y + originY, 0);
		local_matrix.scale(scaleX, scaleY, 0);
		local_matrix.rotate(0, 0, 1, rotation);

		batch.setTransformMatrix(local_matrix);

		if (background != null) {
			background.setPosition(-originX, -originY);
			background.setColor(temp_color);
			// Scale is reset to 1 because the matrix already holds the actor's scale.
			background.setScale(1);
			background.draw(batch);
		}
		if (update_bg != null) {
			update_bg.setPosition(-originX, -originY);
			update_bg.setColor(temp_color);
			update_bg.setScale(1);
			update_bg.draw(batch);
		}
		if (card_sprite != null) {
			batch.draw(card_sprite, -originX, -originY);
		}
		if (is_fragment && fragment != null) {
			fragment.setPosition(-originX, -originY);
			fragment.setScale(1);
			fragment.setColor(temp_color);
			fragment.draw(batch);
		}
		if (class_bg != null) {
			class_bg.setPosition(-originX, -originY);
			class_bg.setScale(1);
			class_bg.setColor(temp_color);
			class_bg.draw(batch);
		}
		if (_class != null) {
			_class.setPosition(-originX, -originY);
			_class.setScale(1);
			_class.setColor(temp_color);
			_class.draw(batch);
		}
		if (update_fore != null) {
			update_fore.setPosition(-originX, -originY);
			update_fore.setScale(1);
			update_fore.setColor(temp_color);
			update_fore.draw(batch);
		}
		if (blood != null) {
			// The width is truncated to whole pixels, and the bar is cropped from the region's
			// left edge. For example, bw 100 with progress 0.35 draws 35 pixels, at a fixed offset
			// of 33.5, 22.5 from the card's corner in local units.
			int xwidth = (int) ( bw * blood_progress);
			
			batch.setColor(temp_color);
			batch.draw(blood.getTexture(), 33.5f - 0.0f - originX, 22.5f - 0.0f - originY, bx, by, xwidth, bh);
		}

		// Restoring the saved matrix keeps this actor's transform off whatever the batch draws
		// next.
		batch.setTransformMatrix(temp_matrix);
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// The box uses the unscaled background size and ignores scale and rotation, unlike the
		// portrait button.
		if (touchable && this.touchable != Touchable.disabled)
			return (x > touch_offset_x && y > touch_offset_y && x < width && y < height) ? this : null;
		return null;
	}

	private static class XClickListener extends ClickListener {
		private HeroCardButtonActor target;

		public void setTarget(HeroCardButtonActor actor) {
			target = actor;
		}

		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
			super.touchDown(event, x, y, pointer, button);
			if (target != null) {
				target.is_touching = true;
			}
			return true;
		}

		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
			super.touchUp(event, x, y, pointer, button);
			if (target != null) {
				target.is_touching = false;
			}
		}

		@Override
		public void clicked(InputEvent event, float x, float y) {
			if (target != null) {
				target.clicked(x, y);
			}
		}

	}
}
