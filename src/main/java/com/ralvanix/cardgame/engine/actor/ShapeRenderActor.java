/*
 * A touchable rectangle filled with the actor's colour through a ShapeRenderer, which reports
 * clicks to a ButtonActor.ButtonClickListener. Both constructors attach an XClickListener aimed
 * back at the actor. Its clicked callback calls clicked, which passes the actor and the local
 * coordinates to the listener stored by setButtonClickListener. draw pauses the SpriteBatch around
 * the shape call and passes RenderHelper the renderer set through setShapeRenderer.
 */
package com.ralvanix.cardgame.engine.actor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.ralvanix.cardgame.engine.RenderHelper;

public class ShapeRenderActor extends Actor {
	public int unique_id;
	private XClickListener click_listener;
	private ShapeRenderer shape_render;
	private ButtonActor.ButtonClickListener button_click_listener;

	public void setButtonClickListener(ButtonActor.ButtonClickListener listener) {
		button_click_listener = listener;
	}

	public void clicked(float x, float y) {
		Gdx.app.log("Tag", "clicked shaperenderactor:"+button_click_listener);
		if (button_click_listener != null)
			button_click_listener.click(this, x, y);
	}

	public ShapeRenderActor(float w, float h) {
		width = w;
		height = h;
		click_listener = new XClickListener();
		click_listener.setTarget(this);
		this.addListener(click_listener);
	}

	public ShapeRenderActor(float x, float y, float w, float h) {
		width = w;
		height = h;
		this.x = x;
		this.y = y;
		click_listener = new XClickListener();
		click_listener.setTarget(this);
		this.addListener(click_listener);
	}

	public void setShapeRenderer(ShapeRenderer shape_renderer) {
		this.shape_render = shape_renderer;
	}

	@Override
	public void draw(SpriteBatch batch, float parent_alpha) {
		// The batch is ended so the shape is not drawn between pending sprites. It is begun again
		// at the end so the parent can keep drawing with it.
		batch.end();
		// Only alpha is combined with the parent alpha; the colour channels pass through
		// unchanged.
		float color = this.color.a * parent_alpha;
		// Scaling happens about the origin: the corner is (x + originX) - originX * scaleX. With x
		// 100, originX 20, width 40 and scaleX 2, the rectangle starts at 80 and is 80 wide.
		float oldX = x + originX;
		float oldY = y + originY;
		float newX = -originX;
		float newY = -originY;
		if (scaleX != 1 || scaleY != 1) {
			newX *= scaleX;
			newY *= scaleY;
		}
		RenderHelper.renderFilledRect(batch, this.color.r, this.color.g, this.color.b, color, oldX + newX, 
				oldY + newY, width * scaleX, height * scaleY,
				shape_render);
		batch.begin();
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		return touchable && this.touchable != Touchable.disabled
				&& (x >= 0 && x <= width) && (y >= 0 && y <= height) ? this
				: null;
	}

	private static class XClickListener extends ClickListener {
		private ShapeRenderActor target;

		public void setTarget(ShapeRenderActor target) {
			this.target = target;
		}

		@Override
		public boolean touchDown(InputEvent event, float x, float y,
				int pointer, int button) {
			// Returning true claims the touch, so touchUp and clicked reach this listener whatever
			// the base class returned.
			super.touchDown(event, x, y, pointer, button);
			return true;
		}

		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer,
				int button) {
			super.touchUp(event, x, y, pointer, button);
		}

		@Override
		public void clicked(InputEvent event, float x, float y) {
			if (target != null)
				target.clicked(x, y);
		}
	}
}
