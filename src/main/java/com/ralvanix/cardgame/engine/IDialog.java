/*
 * Base for a modal dialog drawn as its own stage, with coordinates whose origin is the dialog's
 * centre. show resets the animation state and dismiss starts a fade-out. Each frame, draw advances
 * a millisecond time line to grow and fade the panel in, or to shrink and fade it out; after the
 * fade-out it hides the dialog and posts a call to the dismiss listener followed by cleanUp.
 * Actors, touch bounds and unprojected touch points are shifted by the centre offsets, and draw
 * translates back by the same offsets.
 */
package com.ralvanix.cardgame.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.ralvanix.cardgame.engine.interpolator.DecelerateInterpolator;

public class IDialog extends Stage implements IDialogInterface {
	public interface IDialogDismissListener {
		public void dismiss(int dialog_id);
	}
	
	public int unique_id;
	private IDialogDismissListener dialog_dismiss_listener;
	private ShapeRenderer _shape_render;
	private boolean cancelable;
	protected Rectangle bound;
	protected boolean touch_bound_setted;
	private boolean dark_background;
	private float target_alpha;
	
	private Matrix4 transform_matrix;
	private Matrix4 temp_matrix;
	
	protected float scale;
	protected float panel_alpha;
	protected float background_alpha;
	protected boolean dismissing;
	
	protected float time_line;
	
	private DecelerateInterpolator scale_decelerate_interpolator;
	private DecelerateInterpolator alpha_decelerate_interpolator;
	
	protected float center_x_offset;
	protected float center_y_offset;
	
	protected boolean outside = false;
	
	public IDialog(float dialog_width, float dialog_height, SpriteBatch spriteBatch) {
		super(dialog_width, dialog_height, false, spriteBatch, false);
		
		this.cancelable = true;
		
		bound = new Rectangle();
		touch_bound_setted = false;
		dark_background = true;
		target_alpha = 0.7f;
		
		transform_matrix = new Matrix4();
		temp_matrix = new Matrix4();
		
		dismissing = false;
		scale_decelerate_interpolator = new DecelerateInterpolator(2.5f);
		alpha_decelerate_interpolator = new DecelerateInterpolator(1.5f);
		
		// With the root's own transform off, only the centre-and-scale matrix that draw puts on
		// the batch positions the actors.
		root.transform = false;
		
		// Half of the dialog size: a 480 by 320 dialog gets offsets 240 and 160, so its area spans
		// -240..240 by -160..160 in dialog coordinates.
		center_x_offset = dialog_width / 2f;
		center_y_offset = dialog_height / 2f;
	}
	
	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}
	
	public void setIDialogDismissListener(IDialogDismissListener listener) {
		this.dialog_dismiss_listener = listener;
	}
	
	public void setShapeRenderer(ShapeRenderer renderer) {
		this._shape_render = renderer;
	}
	
	public void setOnClickListener(ClickListener click_listener) {
	}
	
	/**
	 * Takes the bound in bottom-left coordinates and stores it relative to the centre; inside()
	 * then tests against it instead of the full dialog area.
	 */
	public void setTouchBound (float x, float y, float width, float height) {
		bound.x = x - center_x_offset;
		bound.y = y - center_y_offset;
		bound.width = width;
		bound.height = height;
		touch_bound_setted = true;
	}
	
	@Override
	public void show() {
		dismissing = false;
		background_alpha = 0;
		time_line = 0f;
		visible = true;
		scale = 0f;
	}
	
	@Override
	public void dismiss() {
		if (!dismissing) {
			Gdx.input.setOnscreenKeyboardVisible(false);
			dismissing = true;
			time_line = 0f;
		}
	}
	
	public boolean isDismissing() {
		return dismissing;
	}
	
	@Override
	public int getDialogId() {
		return unique_id;
	}
	
	@Override
	public void addActor(Actor actor) {
		actor.setPosition(actor.getX() - center_x_offset, actor.getY() - center_y_offset);
		super.addActor(actor);
	}
	
	public void cleanUp() {
	}
	
	@Override
	public boolean keyUp (int keyCode) {
		boolean ret = false;
		if (visible && !dismissing) {
			if (cancelable) dismiss();
			ret = true;
		}
		
		return ret;
	}
	
	public void setBackgroundDark(boolean dark) {
		dark_background = dark;
	}
	
	public void setAlphaTarget (float alpha) {
		target_alpha = alpha;
	}
	
	@Override
	public void draw() {
		if (!dismissing) {
			//dialog fade in stage
			background_alpha += 0.015f;
			if (background_alpha > target_alpha) {
				background_alpha = target_alpha;
			}
			
			time_line += Gdx.graphics.getDeltaTime() * 1000f;
			// The scale settles from 0.9 to 1 over 300 ms and the panel alpha rises over 204 ms;
			// both progress values are clamped to 1.
			float tis = time_line / 300f, tas = time_line / 204f;
			float pr = tis > 1f ? 1f : tis, pa = tas > 1f ? 1f : tas;
			
			scale = 0.9f + 0.1f * scale_decelerate_interpolator.getInterpolation(pr);
			panel_alpha = alpha_decelerate_interpolator.getInterpolation(pa);
		} else {
			// Uses the time line before this frame's step: with target 0.7, at 75 ms the backdrop
			// is 0.7 * (1 - 75/150) = 0.35, and it reaches 0 at 150 ms.
			background_alpha = target_alpha * (1f - time_line / 150f);
			if (background_alpha < 0f) background_alpha = 0f;
			
			time_line += Gdx.graphics.getDeltaTime() * 1000f;
			float tis = time_line / 220f, tas = time_line / 150f;
			float pr = tis > 1f ? 1f : tis, pa = tas > 1f ? 1f : tas;
			
			scale = 1f - 0.1f * scale_decelerate_interpolator.getInterpolation(pr);
			panel_alpha = 1f - alpha_decelerate_interpolator.getInterpolation(pa);
			
			// After 200 ms the dialog stops drawing; the listener call is posted so that the stage
			// removes it from its stack outside the current draw pass.
			if (time_line > 200) {
				visible = false;
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						dialog_dismiss_listener.dismiss(unique_id);
						cleanUp();
					}
				});
				
				return;
			}
		}
		
		transform_matrix.idt();
		transform_matrix.translate(center_x_offset, center_y_offset, 0f);
		transform_matrix.scale(scale, scale, 0f);
		
		if (dark_background) {
			//这里会设置transform matrix，需要在draw的那个地方不走transform
			if (_shape_render != null) {
				RenderHelper.renderFilledRect(batch, 0f, 0f, 0f, background_alpha, 0f, 0f, getWidth(), getHeight(), _shape_render);
			}
		}
		
		// The batch's previous transform is saved here and restored after drawing, so later
		// drawing with the same batch keeps its own transform.
		temp_matrix.set(batch.getTransformMatrix());
		batch.setProjectionMatrix(camera.combined);
		batch.setTransformMatrix(transform_matrix);
		batch.setColor(1f, 1f, 1f, panel_alpha);
		batch.begin();
		root.draw(batch, panel_alpha);
		batch.end();
		batch.setColor(1f, 1f, 1f, 1f);
		batch.setTransformMatrix(temp_matrix);
	}
	
	/**
	 * Takes a point already in centre-origin coordinates; all edges are exclusive.
	 */
	protected boolean inside (float x, float y) {
		boolean ret = true;
		if (!touch_bound_setted) {
			if (x > -center_x_offset && x < center_x_offset && y > -center_y_offset && y < center_y_offset) ret = true;
			else ret = false;
		} else if (!(x > bound.x && x < bound.x + bound.width && y > bound.y && y < bound.y + bound.height)) {
			ret = false;
		}
		
		return ret;
	}
	
	@Override
	public Vector2 screenToStageCoordinates (Vector2 screenCoords) {
		camera.unproject(Vector3.tmp.set(screenCoords.x, screenCoords.y, 0));
		// 坐标以对话框中心为原点
		screenCoords.x = Vector3.tmp.x - center_x_offset;
		screenCoords.y = Vector3.tmp.y - center_y_offset;
		return screenCoords;
	}
	
}
