/*
 * Lays out ItemObject children in a grid of max_col columns and scrolls it vertically with touch
 * drag, fling momentum and elastic snap-back, while a horizontal drag shifts an offset that can
 * request a page change. pushItem places items row by row, and the first act() call re-stacks the
 * rows with ax_sort so the first row sits at the top. SClickListener forwards touch events to the
 * group, which either hands a press to a child or records drag state. act() then moves relative_y
 * and clamps it. draw clips to bound, renders visible items in draw_count passes, and overlays a
 * scrollbar.
 */
package com.ralvanix.cardgame.engine;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.ralvanix.cardgame.engine.actor.ButtonActor;

import java.util.ArrayList;

public class ScrollHVGroup extends Group implements ButtonActor.ButtonClickListener{
	protected int unique_id;
	
	private float padding_left = 0f;
	
	protected float relative_x;
	protected float relative_y;
	
	protected float down_x;
	protected float down_y;
	protected float base_y;
	protected float last_ry;
	protected float last_vy;
	
	protected float max_scrolly;
	protected int max_col;
	private TextureRegion sidebar_region;
	private float padding_side_bar;
	
	private Matrix4 oldBatchTransform = new Matrix4();
	private Matrix4 batchTransform = new Matrix4();
	
	protected ScrollVGroup.OnItemClickListener item_click_listener;
	private ScrollVGroup.PageChangeListener page_change_listener;
	
	private float offset_x = 0f;
	
	private boolean running_x = false;
	private boolean running = false;
	private boolean double_running = false;	
	private boolean x_sort = false;	
	
	
	protected boolean _scrollable = false;
	
	public final float xeps = 5f;
	public final float yeps = 10f;
	
	private long lastTimeStamp;
	protected int draw_count;
	private ItemObject lastTouchedChild = null;
	private boolean dragging_x = false;
	private boolean dragging_y = false;
	
	private boolean drag_x_enabled = true;
	private boolean drag_y_enabled = true;
	boolean page_change = false; 
	
	private SClickListener _click_listener;

	protected OrthographicCamera camera;
	protected Rectangle scissor_rect = new Rectangle();
	protected Rectangle bound = new Rectangle();
	
	protected int cols;
	protected ArrayList<ItemObject> items = new ArrayList<ItemObject>();
	protected float max_y_height = 0;
	
	public ScrollHVGroup(int count, int max_col){
		super();
		
		this.max_col = max_col;
		this.draw_count = count;	
		
		_click_listener = new SClickListener();
		_click_listener.setTarget(this);
		addListener(_click_listener);
	}
	
	public void setPaddingLeft(float padding_left){
		this.padding_left = padding_left;
	}
	public void setUniqueId(int id){
		unique_id = id;
	}
	

	@Override
	public void clear(){
		super.clear();
		
		items.clear();
		
		max_scrolly = 0;
		max_y_height = 0;
		cols = 0;
		x_sort = false;
	}
	
	public ArrayList<ItemObject> getItemList(){
		return items;
	}
	
	public ItemObject getItem(int idx){
		return (idx >= 0 && idx < items.size()) ? items.get(idx) : null;
	}
	
	public void pushItem(ItemObject item){
		items.add(item);
		
		// Positions use bound and padding_left as they are at push time, so setBound should come
		// first. Example: padding_left 10, bound.x 0, width 100, side paddings 5 each, cols 2
		// gives x = 10 + 2*110 + 5 = 235.
		item.y = max_y_height + bound.y + item.padding_bottom;
		item.x = padding_left + bound.x + cols * (item.padding_left + item.padding_right + item.getWidth()) + item.padding_left;
		item.unique_id = items.size() - 1;
		item.setButtonClickListener(this);
		
		cols++;
		
		// A full row is complete, so the content height grows by this item's padded height.
		if(cols == max_col){
			cols = 0;
			max_y_height += item.getHeight() + item.padding_top + item.padding_bottom;
		}
		
		addActor(item);
		// This is how far the content overflows the viewport. For example, rows totalling 360 in a
		// bound 300 high give 60, and content that fits gives 0.
		max_scrolly = Math.max(0, max_y_height - bound.height);
	}
	
	public void setOnItemClickListener(ScrollVGroup.OnItemClickListener item_click_listener){
		this.item_click_listener = item_click_listener;
	}
	
	public void click(Actor actor, float x, float y) {
		ItemObject item = (ItemObject)actor;
		
		if(item_click_listener != null){
			item_click_listener.onItemClick(unique_id, item.unique_id, item);
		}
	}
	
	public void setCamera(OrthographicCamera camera){
		this.camera = camera;
	}
	
	public void setSideBar(TextureRegion region, float padding_side_bar){
		this.padding_side_bar = padding_side_bar;
		
		sidebar_region = region;
	}

	/**
	 * Items are drawn in local coordinates shifted by relative_y and offset_x, clipped to bound.
	 */
	public void draw(SpriteBatch sprite_batch, float parent_alpha){
		if(items.size() == 0)
			return;
		
		// Without an explicit camera, the stage camera is used to compute the scissor area.
		if(camera == null && getParent() != null){
			camera = (OrthographicCamera) getParent().getStage().getCamera();
		}
		
		oldBatchTransform.set(sprite_batch.getTransformMatrix());
		// Translating by the actor position lets bound and item coordinates stay local; the saved
		// transform is restored on every exit path.
		batchTransform.set(sprite_batch.getTransformMatrix()).translate(super.x, super.y, 0);
		sprite_batch.setTransformMatrix(batchTransform);
		
		ScissorStack.calculateScissors(camera, sprite_batch.getTransformMatrix(), bound, scissor_rect);
		// An empty clip area means nothing is visible, so the method leaves early after restoring
		// the transform.
		if(scissor_rect.width < 1f || scissor_rect.height < 1f){
			sprite_batch.setTransformMatrix(oldBatchTransform);
			return;
		}
		
		ScissorStack.pushScissors(scissor_rect);
		parent_alpha *= color.a;
		
		// Each pass calls a different render method on every item, so layers stack across all
		// items; passes beyond the fourth draw nothing.
		for(int c = 0; c < draw_count; c ++){
			int size = items.size();
		
			for(int i = 0; i < size; i ++){
				ItemObject io = items.get(i);
	
				if(!io.visible) continue;
				
				float ry = io.y + relative_y;
				
				// Rows wholly below or above the viewport are skipped.
				if(ry + io.getHeight() < bound.y)
					continue;
				
				if(ry > bound.y + bound.height)
					continue;
				
				if(c == 0){
					io.render(sprite_batch, io.x + offset_x, ry, parent_alpha);
				} else if(c == 1){
					io.render1(sprite_batch, io.x + offset_x, ry, parent_alpha);
				} else if(c == 2){
					io.render2(sprite_batch, io.x + offset_x, ry, parent_alpha);
				} else if(c == 3){
					io.render3(sprite_batch, io.x + offset_x, ry, parent_alpha);
				}
			}
		}
		
		// Flushing before popping makes the buffered item sprites use this clip area.
		sprite_batch.flush();
		ScissorStack.popScissors();
		
		if(sidebar_region != null && max_y_height > bound.height){
			float center_x = bound.x + bound.width - padding_side_bar + relative_x;
			float chg = bound.height / 2;
			float center_y;
			float rheight;
			
			// At or past relative_y 0 the bar sits at the bottom and shrinks with the overscroll,
			// to at least 10. For example, an overscroll of half the bound height halves it.
			if(relative_y >= 0){
				center_y = bound.y + 3;
				rheight = Math.max(10, (1f - relative_y / bound.height) * sidebar_region.getRegionHeight());
			} else if(relative_y > -max_scrolly){
				// Inside the range the bar moves linearly. With max_scrolly 60, relative_y -30,
				// bound height 300 and region height 50, center_y = 0.5*244 + bound.y + 3.
				center_y = -relative_y / max_scrolly * (bound.height - 6f - sidebar_region.getRegionHeight()) + bound.y + 3;
				rheight = sidebar_region.getRegionHeight();
			} else {
				// Past -max_scrolly the bar pins to the top and shrinks by the overshoot.
				rheight = Math.max(10, (1f + (relative_y + max_scrolly) / (bound.height)) * sidebar_region.getRegionHeight());
				center_y = bound.y + bound.height - rheight - 3;
			}

			// All channels scale with alpha so the bar fades with the parent; white is restored
			// afterwards so later draws are not tinted.
			sprite_batch.setColor(parent_alpha, parent_alpha, parent_alpha, parent_alpha);
			sprite_batch.draw(sidebar_region, center_x, center_y, sidebar_region.getRegionWidth(), rheight);
			sprite_batch.setColor(1, 1, 1, 1);
		}
		
		sprite_batch.setTransformMatrix(oldBatchTransform);
	}
	
	public void init(){
		relative_y = 0f;
		offset_x = 0f;
		double_running = false;
		running = false;
	}
	
	/**
	 * The list runs last to first, stacking rows upward from bound.y, so the first row ends up
	 * highest. When the content fits, stacking starts at bound.height - max_y_height so the top
	 * row touches the top edge. For example, 240 of content in 300 starts at 60.
	 */
	private void ax_sort(){
		if(max_y_height > bound.height){
			float last_y = 0;
		
			for(int i = items.size() - 1; i >= 0; i --){
				ItemObject item = items.get(i);
				
				item.y = bound.y + last_y + item.padding_bottom;
				
				// This steps cols back one column modulo max_col, and a row is finished on
				// reaching column 0. Because cols was left at the item count modulo max_col, the
				// loop ends at 0.
				cols = (cols + max_col - 1) % max_col;
				
				if(cols == 0){
					last_y += item.getHeight() + item.padding_bottom + item.padding_top;
				}
			}
		} else {
			float last_y = bound.height - max_y_height;
			
			for(int i = items.size() - 1; i >= 0; i --){
				ItemObject item = items.get(i);
				
				item.y = bound.y + last_y + item.padding_bottom;
				
				cols = (cols + max_col - 1) % max_col;
				
				if(cols == 0){
					last_y += item.getHeight() + item.padding_bottom + item.padding_top;
				}
			}
		}
		
		// Starting at -max_scrolly shows the first row.
		relative_y = -max_scrolly;
	}
	
	public void act(float delta){
		super.act(delta);

		if(!x_sort){
			// A partly filled last row was never counted, so one row is added using the first
			// item's padded height.
			if(cols != 0 && items.size() > 0){
				ItemObject io = items.get(0);
				max_y_height += io.getHeight() + io.padding_top + io.padding_bottom;
				max_scrolly = Math.max(0, max_y_height - bound.height);
			}
			
			x_sort = true;
			
			ax_sort();
		}
		
		if(running){
			// The fling decelerates at 1 unit per second toward zero; velocity is in pixels per
			// millisecond, hence the factor 1000. For example, 0.5 with delta 0.016 becomes 0.484
			// and moves about 7.7 pixels.
			float acc = -1;
			if(last_vy < 0) acc = 1;
			
			float newvel = last_vy + acc * delta;
			
			relative_y += newvel * delta * 1000f;
			
			// When velocity reaches zero or flips sign, momentum stops, and any overshoot switches
			// to snap-back.
			if(last_vy * newvel <= 0){
				running = false;
				
				if(relative_y > 0 || relative_y < -max_scrolly)
					double_running = true;
			} else {
				last_vy = newvel;
			}
		}
		
		if(double_running){
			if(relative_y > 0){
				// Each frame removes a fifth of the overshoot, so 50 becomes 40, then 32, and so
				// on.
				relative_y -= relative_y / 5f;
			} else if(relative_y < -max_scrolly){
				relative_y -= (relative_y + max_scrolly) / 5f;
			} else {
				double_running = false;
			}
		}
		
		// After a horizontal drag the offset eases back the same way and is snapped to 0 below
		// 0.01.
		if(!dragging_x && running_x && offset_x != 0f){
			offset_x -= offset_x / 5f;				
	
			if(offset_x > 0 && offset_x < 0.01f) offset_x = 0;
			if(offset_x < 0 && offset_x > -0.01f) offset_x = 0;
		}
		
		forceScrollBound();

		int n = items.size();
		
		for(int i=0; i<n; i++){
			ItemObject o = items.get(i);
			
			if(o != null) o.act(delta);
		}
	}

	public void setScrollable(boolean scrollable){
		_scrollable = scrollable;
	}

	protected void forceScrollBound(){
		// A scrollable group may overshoot by up to one bound height past either end; otherwise
		// the position is clamped hard.
		if(_scrollable){
			if(relative_y < -bound.height - max_scrolly) 
				relative_y = -bound.height - max_scrolly;
			if(relative_y > bound.height) 
				relative_y = bound.height;
		} else {
			if(relative_y < -max_scrolly) 
				relative_y = -max_scrolly;
			if(relative_y > 0) 
				relative_y = 0;
		}
		
		// Out of range, a tiny velocity pointing outward makes the next fling step flip sign,
		// which ends momentum and starts snap-back.
		if(relative_y < -max_scrolly) last_vy = -0.01f;
		else if(relative_y > 0) last_vy = 0.01f;
	}
	
	public float getRelativeX(){
		return relative_x;
	}
	
	public float getRelativeY(){
		return relative_y;
	}
	
	public float getMaxScrollHeight(){
		return max_scrolly;
	}
	
	public int getItemCount(){
		return items.size();
	}
	
	/**
	 * The list runs last to first so later-added items win overlaps; coordinates become
	 * child-local. The first child whose touchDown returns true is remembered for the matching
	 * release.
	 */
	public boolean dispatchTouchDown(float x, float y, int pointer){
		boolean touched = true;
	
		for(int i = items.size() - 1; i >= 0; i --){
			ItemObject child = items.get(i);
			
			if(child.visible && child.touchable != Touchable.disabled){
				float xx = x - child.x, yy = y - child.y;
				if(child.hit(xx, yy, true) != null){
					if(child.touchDown(xx, yy, pointer)){
						lastTouchedChild = child;
						
						return touched;
					}
				}
			}
		}
		
		lastTouchedChild = null;
		
		return false;
	}
	
	public void setPageChangeListener(ScrollVGroup.PageChangeListener listener){
		page_change_listener = listener;
	}
	
	public void setDragXEnabled(boolean enable){
		drag_x_enabled = enable;
	}
	
	public void setDragYEnabled(boolean enable){
		drag_y_enabled = enable;
	}

	public boolean touchDown(InputEvent event, float x, float y, int pointer){
		down_x = x;
		down_y = y;
	
		// Scroll is subtracted so the touch matches item layout coordinates.
		boolean has_touch_focus = dispatchTouchDown(x - relative_x, y - relative_y, pointer);

		// The drag baseline and velocity reset and motion stops only when no child took the press.
		if(!has_touch_focus){
			lastTimeStamp = System.currentTimeMillis();
			base_y = y;
			last_vy = 0f;
			last_ry = relative_y;
			
			running = false;
			double_running = false;
		}
		
		dragging_x = false;
		dragging_y = false;
		page_change = true;
		running_x = true;
		
		return true;
	}
	
	public boolean touchDragged(float x, float y, int pointer){
		// Once the horizontal axis is latched, each move adds to offset_x. Moving against the
		// current offset's direction cancels the page change.
		if(drag_x_enabled && dragging_x){
			if(offset_x * (x - down_x) < 0) page_change = false; 
			offset_x += x - down_x;
			down_x = x;
		} else if(drag_y_enabled && dragging_y){
			updateDrag(y, System.currentTimeMillis());
		} else {
			// The horizontal check runs first, with a 5-pixel threshold against 10 pixels
			// vertically, so a diagonal move tends to latch horizontally.
			if(drag_x_enabled && !dragging_x && Math.abs(down_x - x) > xeps){
				// release the pressed child at a point far outside it, so it does not fire a click
				if(lastTouchedChild != null){
					lastTouchedChild.touchUp(-Integer.MAX_VALUE, 0f, pointer);
					lastTouchedChild = null;
				}
				
				dragging_x = true;
			} else if(drag_y_enabled && !dragging_y && Math.abs(down_y - y) > yeps){
				if(lastTouchedChild != null){
					lastTouchedChild.touchUp(-Integer.MAX_VALUE, 0f, pointer);
					lastTouchedChild = null;
				}
				
				
				// The baseline resets at the moment of latching, so the threshold distance does
				// not jump the view or the velocity.
				lastTimeStamp = System.currentTimeMillis();
				base_y = y;
				last_vy = 0f;
				last_ry = relative_y;
				
				running = false;
				double_running = false;
				
				dragging_y = true;
			}
		}

		return true;
	}

	public void touchUp(float x, float y, int pointer){
		running = true;
		double_running = true;

		if(drag_x_enabled && dragging_x){
			dragging_x = false;
			
			// Dragging right (positive offset) requests the previous page (-1), otherwise the
			// next.
			if(page_change && page_change_listener != null){
				page_change_listener.nextPage(offset_x > 0 ? -1 : 1);
			} else {
				running_x = true;
			}
		} else {
			if(lastTouchedChild != null){
				// The pressed child gets its release in its own coordinates.
				lastTouchedChild.touchUp(x - relative_x - lastTouchedChild.x, y - relative_y - lastTouchedChild.y, pointer);
			} else {
				// A final sample folds the last movement into the fling velocity.
				updateDrag(y, System.currentTimeMillis());
			}
		}
	}
	
	/**
	 * Scroll follows the finger by the change since base_y. Velocity is smoothed as 60% old plus
	 * 40% new pixels per millisecond. For example, 12 pixels over 20 ms from rest gives 0.24.
	 */
	public void updateDrag(float y, long systime){
		relative_y += y - base_y;
		base_y = y;
		
		long elapse = systime - lastTimeStamp;

		// A zero interval would divide by zero, so the velocity is kept.
		if(elapse != 0){
			last_vy = last_vy * 0.6f + (relative_y - last_ry) / elapse * 0.4f; 
		}
		
		last_ry = relative_y;
		// Adding elapse makes lastTimeStamp equal systime.
		lastTimeStamp += elapse;
	}
	
	/**
	 * The bound is in the group's local space, since draw translates by the actor position.
	 */
	public void setBound(float x, float y, float w, float h){
		bound.x = x;
		bound.y = y;
		bound.width = w;
		bound.height = h;
	}
	
	/**
	 * The group claims every point inside bound, so children are never hit directly; presses reach
	 * them only through dispatchTouchDown.
	 */
	public Actor hit (float x, float y, boolean touchable) {
		if(x < bound.x || y < bound.y || x > bound.width + bound.x || y > bound.height + bound.y)
			return null;
		
		return this;
	}

	private static class SClickListener extends ClickListener {
		private ScrollHVGroup target;	
		
		public void setTarget(ScrollHVGroup target){
			this.target = target;
		}
		
		/**
		 * super keeps ClickListener's pressed tracking, and returning true ensures drag and
		 * release events follow.
		 */
		public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
			super.touchDown(event, x, y, pointer, button);
			
			if(target != null)
				target.touchDown(event, x, y, pointer);
			
			return true;
		}

		public void touchDragged (InputEvent event, float x, float y, int pointer) {
			super.touchDragged(event, x, y, pointer);

			if(target != null)
				target.touchDragged(x, y, pointer);
		}

		public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
			super.touchUp(event, x, y, pointer, button);

			if(target != null)
				target.touchUp(x, y, pointer);
		}
	}
}
