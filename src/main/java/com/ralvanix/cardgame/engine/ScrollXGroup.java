/*
 * Horizontally scrolling strip that draws its ItemObject list clipped to a bound rectangle and
 * shifted by relative_x. The nested listener forwards touch down, drag and up to the group. A
 * press first goes to the topmost item under the point, and only when no item accepts it do drags
 * move relative_x directly. Dragging more than xeps away from the press takes it from the item and
 * turns it into a scroll. On release, act() lets the smoothed velocity decay until it changes
 * sign, and clamps relative_x to the drag limits every frame.
 */
package com.ralvanix.cardgame.engine;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

import java.util.ArrayList;

public class ScrollXGroup extends Actor {
	
	/**
	 * Returns true from touchDown so that, as with any scene2d input listener, this listener keeps
	 * receiving the drag and up events for that pointer, which it passes on to the group.
	 */
	private static class SClickListener extends ClickListener {
		
		private ScrollXGroup target;
		
		public void setTarget(final ScrollXGroup target) {
			this.target = target;
		}
		
		@Override
		public boolean touchDown(final InputEvent event, final float x,
				final float y, final int pointer, final int button) {
			super.touchDown(event, x, y, pointer, button);
			
			if(target!=null) {
				target.touchDown(event, x, y, pointer);
			}
			
			return true;
		}
		
		@Override
		public void touchDragged(final InputEvent event, final float x,
				final float y, final int pointer) {
			super.touchDragged(event, x, y, pointer);
			// If the group reports false, the target is dropped, and later drag and up events are
			// no longer forwarded.
			if( target!=null && !target.touchDragged(x, y, pointer)) {
				target = null;
			}
		}
		
		@Override
		public void touchUp(final InputEvent event, final float x,
				final float y, final int pointer, final int button) {
			super.touchUp(event, x, y, pointer, button);
			if( target!=null)
				target.touchUp(x, y, pointer);
		}
		
	}
	
	private boolean running = false;

	/**
	 * xeps is the horizontal distance from the press point beyond which a press held by an item
	 * becomes a scroll.
	 */
	public final float xeps = 20, yeps = 10;

	private OrthographicCamera camera;
	private long lastTimeStamp;
	
	/**
	 * relative_x is added to each item's x when drawing and subtracted from touch x before item
	 * hit tests; relative_y only enters that touch translation.
	 */
	protected float relative_x;
	protected float relative_y;
	
	protected float down_x;
	protected float down_y;
	/**
	 * base_x is the touch x last consumed by updateDrag, so each event adds only the movement
	 * since the previous one.
	 */
	protected float base_x;
	
	/**
	 * last_rx is the offset at the previous velocity sample; last_vx is the smoothed velocity in
	 * pixels per millisecond, and its sign sets the fling direction.
	 */
	protected float last_rx;
	protected float last_vx;
	
	/**
	 * Item that accepted the current press; while it is set, drags do not scroll and touchUp goes
	 * to it.
	 */
	private ItemObject lastTouchedChild = null;

	private Matrix4 oldBatchTransform = new Matrix4();
	private Matrix4 batchTransform = new Matrix4();
	
	private boolean drag_x_enabled=true;
	
	/**
	 * act clamps relative_x into [left, right]; with both at 0 the strip cannot move until
	 * setDragXMaxBound widens them.
	 */
	private float drag_x_max_left=0;
	private float drag_x_max_right=0;
	
	protected Rectangle scissor_rect = new Rectangle();
	/**
	 * bound is in the group's local space and drives clipping, item culling and hit testing.
	 */
	protected Rectangle bound = new Rectangle();

	protected ArrayList<ItemObject> items = new ArrayList<ItemObject>();
    public int unique_id;
    
    private SClickListener _click_listener = new SClickListener();

	public void setUniqueId(final int unique_id){
		this.unique_id = unique_id;
	}
	public ScrollXGroup(){
		_click_listener.setTarget(this);
        addListener(_click_listener);
	}

	public void clear(){
		for(int i=0,n=items.size(); i<n; ++i){
			items.get(i).release();
		}
		items.clear();
	}

	/**
	 * Resets the vertical offset and stops any fling; the horizontal offset is kept.
	 */
	public void init() {
		relative_y = 0;
		running = false;
	}

	public void addItem(final ItemObject item) {
		if (item != null) {
			items.add(item);
		}
	}

	public void setRelativeX(final float x) {
		relative_x = x;
	}

	public void setRelativeY(final float y) {
		relative_y = y;
	}
	
	public float getRelativeX(){
		return relative_x;
	}
	
	public float getRelativeY(){
		return relative_y;
	}

	public int getItemCount() {
		return items.size();
	}

	/**
	 * x and y arrive with the scroll already removed; items are tried last to first, so the one
	 * drawn on top wins, and the first that both hits and accepts becomes lastTouchedChild.
	 */
	public boolean dispatchTouchDown(final float x, final float y, final int pointer) {
		boolean result = false;

		for (int i = items.size() - 1; i >= 0; --i) {
			final ItemObject child = items.get(i);
			if (child.visible && child.touchable != Touchable.disabled) {
				final float xx = x - child.x;
				final float yy = y - child.y;
				if (child.hit(xx, yy, true) != null) {
					result = child.touchDown(xx, yy, pointer);
					if (result) {
						lastTouchedChild = child;
						break;
					}
				}
			}
		}

		if (!result) {
			lastTouchedChild = null;
			return false;
		}

		return true;
	}

	@Override
	public void act(final float delta) {
		super.act(delta);
		if (running) {
			float accel;
			if (last_vx < 0) {
				accel = 0.5f;
			} else {
				accel = -0.5f;
			}
			final float newvel = last_vx + accel * delta;
			relative_x += newvel * delta * 1000;
			// Stops once the velocity reaches or crosses zero; a velocity of 0 stops on the first
			// frame.
			if (last_vx * newvel <= 0) {
				running = false;
			} else {
				last_vx = newvel;
			}
		}
		forceScrollBound();

		for(int i=0,n=items.size(); i<n; ++i){
			final ItemObject item = items.get(i);
			if(item != null){
				item.act(delta);
			}
		}
	}
	
	/**
	 * The tiny velocity points toward the exceeded limit, so the deceleration drives it through
	 * zero almost at once: 0.01 - 0.5*0.016 = 0.002, then negative on the next frame.
	 */
	protected void forceScrollBound(){
		if (relative_x > drag_x_max_right) {
			relative_x = drag_x_max_right;
			last_vx = 0.01f;
		}
		if (relative_x < drag_x_max_left) {
			relative_x = drag_x_max_left;
			last_vx = -0.01f;
		}
	}

	@Override
	public void draw(final SpriteBatch sprite_batch, final float parent_alpha) {
		if (items.size() == 0) {
			return;
		}
		
		if (camera == null && getParent() != null) {
			camera = (OrthographicCamera)getParent().getStage().getCamera();
		}

		oldBatchTransform.set(sprite_batch.getTransformMatrix());
		// Translating by the group position lets bound and item coordinates be used as local
		// values.
		batchTransform.set(sprite_batch.getTransformMatrix()).translate(this.x, this.y, 0);

		sprite_batch.setTransformMatrix(batchTransform);
		ScissorStack.calculateScissors(camera, sprite_batch.getTransformMatrix(), bound, scissor_rect);

		// cancel drawing
		if (scissor_rect.width < 1.0f || scissor_rect.height < 1.0f) {
			sprite_batch.setTransformMatrix(oldBatchTransform);
			return;
		}
		
		ScissorStack.pushScissors(scissor_rect);

		final float child_alpha = parent_alpha * this.color.a;
		
		for (int i=0, n = items.size(); i < n; ++i) {
			final ItemObject item = items.get(i);
			
			if(!item.visible){
				continue;
			}

			// Items are culled only horizontally, when their span lies wholly outside bound.
			final float position_x = item.x + relative_x;

			if( position_x + item.getWidth() <= bound.x
				|| position_x >= bound.x + bound.width ){
				continue;
			}

			item.render(sprite_batch, position_x, item.y, child_alpha);
		}

		// Flushing before popping the scissors makes the batched sprites draw while the clip is
		// still active.
		sprite_batch.flush();

		ScissorStack.popScissors();
		sprite_batch.setTransformMatrix(oldBatchTransform);
	}

	public void setDragXEnabled(final boolean enabled) {
		this.drag_x_enabled = enabled;
	}

	public boolean touchDown(final InputEvent event, final float x, final float y, final int pointer) {
		down_x = x;
		down_y = y;

		// translate coordinate
		boolean has_touch_focus = dispatchTouchDown(x - relative_x, y - relative_y, pointer);

		if (!has_touch_focus) {
			lastTimeStamp = System.currentTimeMillis();
			base_x = x;
			last_vx = 0;
			last_rx = relative_x;
			running = false;
		}

		return true;
	}

	public boolean touchDragged(final float x, final float y, final int pointer) {
		if (lastTouchedChild != null) {
			if(Math.abs(down_x-x)>xeps){
				// release the touched child far outside so it does not count as a click
				lastTouchedChild.touchUp(-2.1474836E9f, 0, pointer);
				lastTouchedChild = null;
				
				// Sampling restarts at the current x, so the xeps already travelled is not applied
				// as a jump.
				lastTimeStamp = System.currentTimeMillis();
				base_x = x;
				last_vx = 0;
				last_rx = relative_x;
				running = false;
			}
		} else {
			updateDrag(x, System.currentTimeMillis());
		}

		return true;
	}

	public void touchUp(final float x, final float y, final int pointer) {
		// Set even when an item held the press; a zero velocity then stops on the next act.
		running = true;

		if (lastTouchedChild != null) {
			// Same translation as in touchDown, giving the item its own local coordinates.
			lastTouchedChild.touchUp(
					x - (relative_x) - lastTouchedChild.getX(),
					y - (relative_y) - lastTouchedChild.getY(),
					pointer);
		} else {
			updateDrag(x, System.currentTimeMillis());
		}
	}
	
	public void setDragXMaxBound(final float left, final float right){
		drag_x_max_left = left;
		drag_x_max_right = right;
	}

	/**
	 * Example: base_x 100, x 130 and dt 10 ms from a zero velocity give relative_x +30 and last_vx
	 * = 0.4*30/10 = 1.2; a dt of 0 skips the sample instead of dividing by zero.
	 */
	public void updateDrag(final float x, final long eventTime) {
		if (drag_x_enabled) {
			relative_x += x - base_x;
			base_x = x;
			final long dt = eventTime - lastTimeStamp;
			if (dt != 0) {
				last_vx = last_vx * 0.6f + (relative_x - last_rx) / dt * 0.4f;
			}
			last_rx = relative_x;
			lastTimeStamp += dt;
		}
	}
	
	public void setBound(final float x, final float y, final float width, final float height) {
		this.bound.x = x;
		this.bound.y = y;
		this.bound.width = width;
		this.bound.height = height;
	}

	@Override
	public Actor hit(final float x, final float y, final boolean touchable) {
		if (touchable && this.touchable !=  Touchable.disabled) {
			if (x < this.bound.x || y < this.bound.y || x > (this.bound.width+this.bound.x) || y > (this.bound.height+this.bound.y)) {
				return null;
			}
			return this;
		}
		return null;
	}

}
