/*
 * Draws a hero card as a stack of sprite layers under one local transform and lets the player drag
 * it with the pointer. setHero looks up card data and fills the layers from Textures. draw renders
 * only while card_sprite is set, and act eases the HP bar toward its target each frame. A private
 * ClickListener turns touch down, drag and click into moves of the actor, then calls
 * notifyTouchDragged and clicked, which forward to an optional DragListener and
 * ButtonClickListener. is_touching is written by that listener and read by draw to choose the
 * touch tint.
 */
package com.ralvanix.cardgame.ugly;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.ralvanix.cardgame.data.DataCenter;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.model.Card;
import com.ralvanix.cardgame.res.Textures;

public class HeroDragableActor extends Actor
{
	/**
	 * Opaque value held for callers; the actor itself never reads it.
	 */
	private Object _user_data;
	/** 卡片在群组中的位置，这个数据由使用者决定 */
	public int unique_id;

	public void setUserData(Object ob)
	{
		_user_data = ob;
	}

	public Object getUserData()
	{
		return _user_data;
	}

	/**
	 * blood is the HP bar region and icon is drawn near the top right; blood may come from the
	 * constructor or be loaded lazily by setHero.
	 */
	protected TextureRegion blood, icon;

	protected Texture card_sprite;

	protected Sprite background, update_bg, class_bg, _class, update_fore, status_mark;

	/**
	 * Fractions of the HP bar width to show, where 1 is full; act moves blood_progress toward
	 * blood_progress_target.
	 */
	protected float blood_progress = 1, blood_progress_target = 1;

	/**
	 * Cached bounds of the blood region that draw uses to crop the bar from its texture; they are
	 * refreshed each time blood is assigned.
	 */
	private int bx, by, bw, bh;

	public HeroDragableActor(Sprite background, Texture card_sprite,
			TextureRegion blood_region)
	{
		super();

		this.background = background;
		this.card_sprite = card_sprite;
		this.blood = blood_region;
		if (blood != null)
		{
			bx = blood.getRegionX();
			by = blood.getRegionY();
			bw = blood.getRegionWidth();
			bh = blood.getRegionHeight();
		}

		click_listener = new DClickListener();
		click_listener.setTarget(this);
		addListener(click_listener);

		initWidthAndHeight();
	}

	private DragListener drag_listener;
	private ButtonActor.ButtonClickListener _click_listener;

	private boolean dragable = true;

	public void setDragable(boolean dragable)
	{
		this.dragable = dragable;
	}

	public boolean isDragable()
	{
		return dragable;
	}

	public void setDragListener(DragListener listener)
	{
		drag_listener = listener;
	}

	/**
	 * Passes the actor's own x and y, not the pointer's, so listeners learn where the card sits
	 * after each move.
	 */
	public void notifyTouchDragged()
	{
		if (drag_listener != null)
		{
			drag_listener.dragged(this, x, y);
		}
	}

	public void setButtonClickListener(ButtonActor.ButtonClickListener click_listener)
	{
		_click_listener = click_listener;
	}

	/**
	 * Called by the inner listener on a click; the drag listener hears it before the button
	 * listener, and either may be absent.
	 */
	public void clicked(float x, float y)
	{
		if (drag_listener != null)
		{
			drag_listener.click(this, x, y);
		}
		if (_click_listener != null)
		{
			_click_listener.click(this, x, y);
		}
	}

	public void setMark(Sprite mark)
	{
		status_mark = mark;
	}

	/**
	 * Fixed 192 by 240 size; hit tests against these bounds, so changing them changes the touch
	 * area.
	 */
	public void initWidthAndHeight()
	{
		width = 192;
		height = 240;
	}

	/**
	 * card_id -1 or an unknown card only clears card_sprite, which makes draw skip the whole card
	 * while the other layers stay assigned. An id of 1000000 or more is kept as the picture id for
	 * getHeroCardSprite while card 1 supplies star and type. mark picks the icon and frame adds
	 * the upgrade layers.
	 */
	public void setHero(int card_id, boolean frame, int mark)
	{
		if (card_id == -1)
		{
			setCardSprite(null);
		}
		else
		{
			int bg = -1;
			if (card_id >= 1000000)
			{
				bg = card_id;
				card_id = 1;
			}
			Card card = DataCenter.getCard(card_id);
			if (card == null)
			{
				setCardSprite(null);
			}
			else
			{
				// Star count picks the frame background, e.g. star 3 gives resource index 2.
				int bg_resource = card.star - 1;
				// Optional layers are cleared first so a previous hero's frame, mark or class is
				// not carried over on reassignment.
				setUpdateBgSprite(null);
				setUpdateForeSprite(null);
				setMark(null);
				setClassSprite(null, null);
				Textures tt = Textures.getInstance();
				if (frame)
				{
					setUpdateBgSprite(tt.getHeroCardUpdateBgSprite());
					setUpdateForeSprite(tt.getHeroCardUpdateForeSprite());
				}
				icon = tt.getHeroCardIcon(mark);
				// The HP bar is loaded only once; a region passed to the constructor is kept.
				if (blood == null)
				{
					blood = tt.getHeroHPRegion();
					if (blood != null)
					{
						bx = blood.getRegionX();
						by = blood.getRegionY();
						bw = blood.getRegionWidth();
						bh = blood.getRegionHeight();
					}
				}
				setBackgroundSprite(tt.getHeroCardBgSprite(bg_resource));
				if (bg == -1)
				{
					bg = card.card_id;
				}
				setCardSprite(tt.getHeroCardSprite(bg, true));
				setClassSprite(tt.getHeroCardClassBgSprite(),
						tt.getHeroCardClassSprite(card.type));
			}
		}
	}

	private void setBackgroundSprite(Sprite bg_sprite)
	{
		background = bg_sprite;
	}

	private void setUpdateBgSprite(Sprite sprite)
	{
		update_bg = sprite;
	}

	public void setCardSprite(Texture card_sprite)
	{
		this.card_sprite = card_sprite;
	}

	private void setClassSprite(Sprite class_bg, Sprite _class)
	{
		this.class_bg = class_bg;
		this._class = _class;
	}

	private void setUpdateForeSprite(Sprite sprite)
	{
		update_fore = sprite;
	}

	/**
	 * With immediate false only the target moves and act animates the bar; with true both values
	 * jump, so no easing is seen.
	 */
	public void setHPProgress(float progress, boolean immediate)
	{
		if (immediate)
		{
			blood_progress_target = progress;
			blood_progress = progress;
		}
		else
		{
			blood_progress_target = progress;
		}
	}

	protected float touch_r = 1, touch_g = 1, touch_b = 1;

	public void setTouchColor(float r, float g, float b)
	{
		touch_r = r;
		touch_g = g;
		touch_b = b;
	}

	public boolean is_touching = false;

	private Color temp_color = new Color();

	private Matrix4 local_matrix = new Matrix4();
	private Matrix4 temp_matrix = new Matrix4();

	public void act(float delta)
	{
		// Easing counts frames, not delta: each call closes one sixth of the gap, so going from 1
		// to 0.4 gives 0.9, then about 0.817, and so on.
		super.act(delta);

		// 血条逐步逼近目标值
		blood_progress -= (blood_progress - blood_progress_target) / 6;
	}

	public void draw(SpriteBatch batch, float alpha)
	{
		if (card_sprite != null)
		{
			// A touched or disabled card gets the touch tint, with its rgb also multiplied by the
			// combined alpha; otherwise only alpha changes.
			float a = alpha * color.a;

			if (is_touching || touchable == Touchable.disabled)
			{
				temp_color.set(touch_r * a * color.r, touch_g * a * color.g,
						touch_b * a * color.b, a);
			}
			else
			{
				temp_color.set(color.r, color.g, color.b, a);
			}

			batch.setColor(temp_color);

			// The batch transform is saved so it can be restored at the end; without that, every
			// actor drawn later would inherit this card's translation, scale and rotation.
			temp_matrix.set(batch.getTransformMatrix());
			local_matrix.set(temp_matrix);
			// Translating to x plus originX and then drawing each layer at minus originX, minus
			// originY makes scale and rotation pivot on the origin, while each sprite keeps a
			// scale of 1.
			local_matrix.translate(x + originX, y + originY, 0);
			local_matrix.scale(scaleX, scaleY, 0);
			local_matrix.rotate(0, 0, 1, rotation);
			batch.setTransformMatrix(local_matrix);

			// 边框
			if (background != null)
			{
				background.setPosition(-originX, -originY);
				background.setColor(temp_color);
				background.setScale(1);
				background.draw(batch);
			}

			if (update_bg != null)
			{
				update_bg.setPosition(-originX, -originY);
				update_bg.setColor(temp_color);
				update_bg.setScale(1, 1);
				update_bg.draw(batch);
			}

			if (card_sprite != null)
			{
				batch.draw(card_sprite, -originX, -originY);
			}

			if (class_bg != null)
			{
				class_bg.setPosition(-originX, -originY);
				class_bg.setColor(temp_color);
				class_bg.setScale(1);
				class_bg.draw(batch);
			}

			if (_class != null)
			{
				_class.setPosition(-originX, -originY);
				_class.setColor(temp_color);
				_class.setScale(1);
				_class.draw(batch);
			}

			if (update_fore != null)
			{
				update_fore.setPosition(-originX, -originY);
				update_fore.setColor(temp_color);
				update_fore.setScale(1);
				update_fore.draw(batch);
			}

			if (blood != null)
			{
				// Bar width is cropped from the region's left edge, e.g. bw 120 at progress 0.5
				// draws 60 pixels; the cast truncates.
				int temp_integer = (int) (bw * blood_progress);
				batch.setColor(temp_color);
				batch.draw(blood.getTexture(), -originX + 33.5f, -originY
						+ 22.5f, bx, by, temp_integer, bh);
			}

			if (icon != null)
			{
				batch.setColor(temp_color);
				batch.draw(icon, -originX + 147, -originY + 187);
			}

			if (status_mark != null)
			{
				status_mark.setScale(1);
				status_mark.setColor(temp_color);
				status_mark.setPosition(-originX + 37, -originY + 50);
				status_mark.draw(batch);
			}

			batch.setTransformMatrix(temp_matrix);
		}
	}

	/**
	 * Bounds are strict, so points exactly on an edge miss; a disabled actor or a touchable-false
	 * query never hits.
	 */
	public Actor hit(float x, float y, boolean touchable)
	{
		if (this.touchable == Touchable.disabled || !touchable)
		{
			return null;
		}
		if (x > 0 && y > 0 && x < width && y < height)
		{
			return this;
		}
		return null;
	}

	// touch frame for this actor
	private DClickListener click_listener;

	private static class DClickListener extends ClickListener
	{
		private HeroDragableActor target;

		public void setTarget(HeroDragableActor target)
		{
			this.target = target;
		}

		private float last_x, last_y;

		/**
		 * Records the pointer in stage coordinates as the start for drag deltas, and returns true
		 * so this listener keeps receiving drag and up events.
		 */
		public boolean touchDown(InputEvent event, float x, float y,
				int pointer, int button)
		{
			super.touchDown(event, x, y, pointer, button);
			if (target != null)
			{
				target.is_touching = true;
				// Vector2.tmp is shared scratch space, so its values are copied into last_x and
				// last_y right away.
				target.getStage().screenToStageCoordinates(
						Vector2.tmp.set(Gdx.input.getX(pointer),
								Gdx.input.getY(pointer)));
				last_x = Vector2.tmp.x;
				last_y = Vector2.tmp.y;
				target.notifyTouchDragged();
			}
			return true;
		}

		public void touchUp(InputEvent event, float x, float y, int pointer,
				int button)
		{
			super.touchUp(event, x, y, pointer, button);
			if (target != null)
			{
				target.is_touching = false;
			}
		}

		/**
		 * Moves the actor by the pointer's stage-space change since the last event, so the grab
		 * point stays under the finger; while dragging is off, neither the position nor the last
		 * point changes.
		 */
		public void touchDragged(InputEvent event, float x, float y,
				int pointer)
		{
			if (target != null && target.isDragable())
			{
				target.getStage().screenToStageCoordinates(
						Vector2.tmp.set(Gdx.input.getX(pointer),
								Gdx.input.getY(pointer)));
				target.setPosition(target.getX() + Vector2.tmp.x - last_x, target.getY()
						+ Vector2.tmp.y - last_y);
				last_x = Vector2.tmp.x;
				last_y = Vector2.tmp.y;
				target.notifyTouchDragged();
			}
		}

		public void clicked(InputEvent event, float x, float y)
		{
			if (target != null)
			{
				target.clicked(x, y);
			}
		}
	}

	/**
	 * Gets the card after each drag step together with its position, and on a click together with
	 * the click's local coordinates.
	 */
	public static interface DragListener
	{
		public void dragged(Actor actor, float x, float y);

		public void click(Actor actor, float x, float y);
	}
}
