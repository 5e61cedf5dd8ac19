/*
 * Scrolls a vertical list of ItemObject rows inside a clipping rectangle, with drag, fling
 * inertia, bounce-back and a scrollbar indicator. pushItem stacks rows and sets the scroll range,
 * while draw lays the rows out again each frame from the last row upward, skips those outside
 * bound and paints the rest under a scissor in up to four passes. The inner SClickListener
 * forwards stage input to touchDown, touchDragged and touchUp. These start a horizontal or
 * vertical drag once movement passes a threshold, and otherwise pass the press to the row under
 * the pointer. act then advances inertia, bounce-back, eased targets and horizontal spring-back,
 * and clamps relative_y through forceScrollBound.
 */
package com.ralvanix.cardgame.engine;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.ugly.TutorialImage;

import java.util.ArrayList;

public class ScrollVGroup extends Actor implements ButtonActor.ButtonClickListener {

	public interface OnItemClickListener {
		public void onItemClick(int parent_id, int item_id, ItemObject item);
	};

	public interface PageChangeListener {
		public void nextPage(int next_page);
	}

	private Actor attached_actor;
	protected OnItemClickListener item_click_listener;

	protected OrthographicCamera camera;
	private Matrix4 oldBatchTransform = new Matrix4();
	private Matrix4 batchTransform = new Matrix4();
	/**
	 * relative_y is the vertical scroll shift added to every row: -max_scrolly shows the first row
	 * at the top of bound, and 0 shows the last row at the bottom. last_vy is a velocity in pixels
	 * per millisecond, and base_y and last_ry are the drag baselines that updateDrag uses.
	 */
	protected float down_x, down_y, relative_x = 0, relative_y = 0, base_y, last_vy, last_ry;
	/**
	 * Horizontal drag displacement; it shifts only where rows are rendered, not where they are
	 * hit-tested.
	 */
	private float offset_x = 0;
	private boolean running_x = false, double_running = false, running = false;
	private long lastTimeStamp;

	private boolean target_setted = false;
	private float target_pos;

	protected boolean _scrollable = false;

	private PageChangeListener page_change_listener;

	private TextureRegion sidebar_bk, sidebar;
	private float padding_side_bar;
	private float sidebar_offset_x;
	public int unique_id;

	/**
	 * Movement thresholds in pixels: a horizontal drag needs more than 20, a vertical one more
	 * than 10, and horizontal is checked first.
	 */
	public final float xeps = 20;
	public final float yeps = 10;

	public void setUniqueId(int unique_id) {
		this.unique_id = unique_id;
	}

	/** Child that accepted the last delegated touch down, if any. */
	private ItemObject lastTouchedChild = null;
	private boolean dragging_x = false, dragging_y = false;
	private boolean drag_x_enabled = true;
	private boolean drag_y_enabled = true;
	/**
	 * Stays true during a horizontal drag unless the drag reverses against the current offset;
	 * touchUp requests a page change only while it is true.
	 */
	boolean page_change = false;

	protected Rectangle scissor_rect = new Rectangle();
	protected Rectangle bound = new Rectangle();
	private SClickListener _click_listener;

	public void setOnClickListener(ButtonActor.ButtonClickListener listener) {
		button_click_listener = listener;
	}

	public void setAttachedActor(Actor actor) {
		attached_actor = actor;
	}

	protected ArrayList<ItemObject> items = new ArrayList<ItemObject>();
	protected float max_scrolly, max_height = 0;
	/**
	 * Number of render passes per frame; passes 0 to 3 call render, render1, render2 and render3,
	 * and any pass beyond 3 draws nothing.
	 */
	protected int draw_count;

	public ScrollVGroup(int draw_count) {
		this.draw_count = draw_count;
		_click_listener = new SClickListener();
		_click_listener.setTarget(this);
		addListener(_click_listener);
	}

	/**
	 * Releases and drops every row and zeroes the scroll range, but leaves relative_y as it is;
	 * the next act clamps it through forceScrollBound.
	 */
	public void clear() {
		final int n = items.size();
		for (int i = 0; i < n; i++) {
			items.get(i).release();
		}
		items.clear();
		max_scrolly = 0;
		max_height = 0;
	}

	public ArrayList<ItemObject> getItemList() {
		return items;
	}

	public ItemObject getItem(int index) {
		return (index >= 0 && index < items.size()) ? items.get(index) : null;
	}

	/**
	 * Each row's x is fixed here, but draw recomputes y every frame. Example: bound height 300 and
	 * rows of height 100 with padding 5 above and below add 110 each, so three rows give
	 * max_height 330, max_scrolly 30 and relative_y -30, which keeps the first row at the top.
	 */
	public void pushItem(final ItemObject item) {
		items.add(item);
		item.y = max_height + bound.y + item.padding_bottom;
		item.x = bound.x + item.padding_left;
		item.unique_id = items.size() - 1;
		item.setButtonClickListener(this);
		max_height += item.getHeight() + item.padding_top + item.padding_bottom;
		max_scrolly = Math.max(0, max_height - bound.height);
		relative_y = -max_scrolly;
	}

	public void setSlideToBottom(boolean flag) {
		if (flag)
			relative_y = 0;
		else
			relative_y = -max_scrolly;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		item_click_listener = l;
	}

	private ButtonActor.ButtonClickListener button_click_listener;

	/**
	 * Called by each row, since pushItem registers this group as its click listener; the cast
	 * expects the sender to be an ItemObject.
	 */
	@Override
	public void click(Actor btn, float x, float y) {
		ItemObject item = (ItemObject) btn;
		if (item_click_listener != null) {
			item_click_listener.onItemClick(unique_id, item.unique_id, item);
		}
	}

	public void setCamera(OrthographicCamera camera) {
		this.camera = camera;
	}

	public void setSideBar(TextureRegion bar, TextureRegion bk, float padding) {
		padding_side_bar = padding;
		sidebar_bk = bk;
		sidebar = bar;
		if (sidebar_bk == null || sidebar == null)
			sidebar_offset_x = 0;
		else {
			// Centers the bar within its background, plus 2; getRegionWidth returns int, so the
			// halving truncates, e.g. (12 - 3) / 2 + 2 = 6.
			sidebar_offset_x = (sidebar_bk.getRegionWidth() - sidebar.getRegionWidth()) / 2 + 2;
		}
	}

	@Override
	public void draw(SpriteBatch sprite_batch, float parent_alpha) {
		if (items == null || items.size() == 0)
			return;
		// Falls back to the stage camera, which the cast requires to be an OrthographicCamera.
		if (camera == null && getParent() != null) {
			Stage s = getParent().getStage();
			camera = (OrthographicCamera) s.getCamera();
		}
		oldBatchTransform.set(sprite_batch.getTransformMatrix());
		// Translating by the actor position lets bound and row positions be given in local
		// coordinates.
		batchTransform.set(sprite_batch.getTransformMatrix()).translate(x, y, 0);
		sprite_batch.setTransformMatrix(batchTransform);

		ScissorStack.calculateScissors(camera, sprite_batch.getTransformMatrix(), bound, scissor_rect);
		// A scissor under one pixel means nothing would be visible, so the transform is restored
		// and drawing is skipped.
		if (scissor_rect.width < 1 || scissor_rect.height < 1) {
			sprite_batch.setTransformMatrix(oldBatchTransform);
			return;
		}

		final float final_alpha = parent_alpha * color.a;

		ScissorStack.pushScissors(scissor_rect);
		for (int j = 0; j < draw_count; j++) {
			float start_y;
			// When the content is shorter than bound, the stack starts higher so that the first
			// row touches the top edge.
			if (max_height > bound.height)
				start_y = 0;
			else
				start_y = bound.height - max_height;
			// Layout runs from the last row upward, so the last row sits lowest; invisible rows
			// take up no space.
			for (int i = items.size() - 1; i >= 0; i--) {
				final ItemObject item = items.get(i);
				if (item.visible == false)
					continue;

				item.y = bound.y + start_y + item.padding_bottom;
				start_y += item.getHeight() + item.padding_bottom + item.padding_top;
				float position_y = item.y + relative_y;
				// Rows entirely below or entirely above bound are skipped but still advance
				// start_y, so the rows after them keep their places.
				if (item.getHeight() + position_y < bound.y) {
					continue;
				}
				if (position_y > bound.y + bound.height) {
					continue;
				}
				if (j == 0)
					item.render(sprite_batch, item.x + offset_x, position_y, final_alpha);
				else if (j == 1)
					item.render1(sprite_batch, item.x + offset_x, position_y, final_alpha);
				else if (j == 2)
					item.render2(sprite_batch, item.x + offset_x, position_y, final_alpha);
				else if (j == 3)
					item.render3(sprite_batch, item.x + offset_x, position_y, final_alpha);
			}
		}

		if (attached_actor != null && attached_actor.visible) {
			if (attached_actor instanceof TutorialImage) {
				TutorialImage actor = (TutorialImage) attached_actor;
				// Moves the tutorial overlay with the scrolled content; other kinds of attached
				// actor are not drawn.
				actor.setOffsetXY(0, relative_y + max_height);
				actor.draw(sprite_batch, final_alpha);
			}
		}

		if (sidebar != null && max_height > bound.height) {
			float bar_x = bound.x + bound.width - padding_side_bar + relative_x;
			float r = bound.height / 2;
			float bar_y, bar_h;

			// Past the 0 end, the bar sits at the bottom of its track and shrinks in proportion to
			// the overscroll, down to 10: bound height 400, relative_y 100 and an 80-pixel bar
			// give 60.
			if (relative_y >= 0) {
				// 当前是在上方。
				if (sidebar_bk != null)
					bar_y = bound.y + (bound.height - sidebar_bk.getRegionHeight()) / 2;
				else
					bar_y = bound.y + 3;
				bar_h = Math.max(10, (1 - relative_y / bound.height) * sidebar.getRegionHeight());
			} else if (relative_y > -max_scrolly) {
				// 当前是在中间
				if (sidebar_bk == null) {
					// Within range, bar_y moves linearly along the track as relative_y goes from 0
					// to -max_scrolly.
					bar_y = -relative_y / max_scrolly * (bound.height - 6 - sidebar.getRegionHeight()) + bound.y + 3;
				} else
					bar_y = -relative_y / max_scrolly * (sidebar_bk.getRegionHeight() - sidebar.getRegionHeight()) + bound.y + (bound.height - sidebar_bk.getRegionHeight()) / 2;
				bar_h = sidebar.getRegionHeight();
			} else {
				// 当前是在下方。
				bar_h = Math.max(10, (1 + (relative_y + max_scrolly) / bound.height) * sidebar.getRegionHeight());
				if (sidebar_bk != null)
					bar_y = (bound.y) + bound.height - bar_h - ((bound.height - sidebar_bk.getRegionHeight()) / 2);
				else
					bar_y = (bound.y) + bound.height - bar_h - 3;
			}

			sprite_batch.setColor(final_alpha, final_alpha, final_alpha, final_alpha);
			if (sidebar_bk != null)
				sprite_batch.draw(sidebar_bk, bar_x - sidebar_offset_x, bound.y + (bound.height - sidebar_bk.getRegionHeight()) / 2);
			sprite_batch.draw(sidebar, bar_x, bar_y, 3, bar_h);
		}
		// The flush must come before popScissors so that the batched sprites are clipped by this
		// group's scissor.
		sprite_batch.flush();
		ScissorStack.popScissors();
		sprite_batch.setTransformMatrix(oldBatchTransform);
	}

	public void init() {
		relative_y = 0;
		offset_x = 0;
		double_running = false;
		running = false;
	}

	public void setTargetPos(float pos) {
		target_pos = pos;
		target_setted = true;
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		// Fling: the velocity loses 0.5 px/ms per second against its direction, and delta * 1000
		// turns px/ms into pixels for this frame. When the sign flips or reaches zero the fling
		// stops, and bounce-back starts if the list is out of range.
		if (running) {
			float ax = 0;
			if (last_vy < 0)
				ax = 0.5f;
			else
				ax = -0.5f;
			float newvel = last_vy + ax * delta;
			relative_y += newvel * delta * 1000;
			if (last_vy * newvel <= 0) {
				running = false;
				if (relative_y > 0 || relative_y < -max_scrolly)
					double_running = true;
			} else
				last_vy = newvel;
		}
		if (double_running) {
			// Each frame removes a fifth of the overshoot, not scaled by delta, and ends once
			// relative_y is back within [-max_scrolly, 0].
			if (relative_y > 0) {
				relative_y -= relative_y / 5.0f;
			} else if (relative_y < -max_scrolly) {
				relative_y -= (relative_y + max_scrolly) / 5.0f;
			} else
				double_running = false;
		}
		if (target_setted) {
			// Eases toward setTargetPos by a fifth of the gap per frame and stops when closer than
			// 0.01.
			relative_y -= (relative_y - target_pos) / 5.0f;
			if (Math.abs(relative_y - target_pos) < 0.01f)
				target_setted = false;
		}
		// Springs the horizontal offset back by a fifth per frame while no horizontal drag is
		// active, snapping to 0 below 0.01.
		if (!dragging_x && running_x && offset_x != 0) {
			offset_x -= offset_x / 5.0f;
			if (offset_x > 0 && offset_x < 0.01f)
				offset_x = 0;
			if (offset_x < 0 && offset_x > -0.01f)
				offset_x = 0;
		}

		forceScrollBound();
		final int n = items.size();
		for (int i = 0; i < n; i++) {
			ItemObject item = items.get(i);

			if (item != null)
				item.act(delta);
		}
	}

	public void setScrollable(boolean scrollable) {
		_scrollable = scrollable;
	}

	protected void forceScrollBound() {
		if (_scrollable) {
			// Scrollable groups may overscroll by up to one bound height at either end; others are
			// held strictly within range.
			if (relative_y < -bound.height - max_scrolly)
				relative_y = -bound.height - max_scrolly;
			if (relative_y > bound.height)
				relative_y = bound.height;
		} else {
			if (relative_y < -max_scrolly)
				relative_y = -max_scrolly;
			if (relative_y > 0)
				relative_y = 0;
		}
		// A tiny velocity pointing outward makes a fling end within about two frames and hand over
		// to bounce-back: at delta 0.016, -0.01 becomes -0.002 and then +0.006, which flips the
		// sign.
		if (relative_y < -max_scrolly) {
			last_vy = -0.01f;
		} else if (relative_y > 0)
			last_vy = 0.01f;
	}

	public void setRelativeX(float x) {
		relative_x = x;
	}

	public void setRelativeY(float y) {
		relative_y = y;
	}

	public float getRelativeX() {
		return relative_x;
	}

	public float getRelativeY() {
		return relative_y;
	}

	public float getMaxScrollHeight() {
		return max_scrolly;
	}

	public int getItemCount() {
		return items.size();
	}

	/**
	 * Hit-tests rows from last to first, so later rows win; x and y are already corrected for the
	 * scroll shift. The first visible row that accepts the press is kept for later release or
	 * cancellation.
	 */
	public boolean dispatchTouchDown(float x, float y, int pointer) {
		boolean handled = true;
		final int len = items.size() - 1;
		for (int i = len; i >= 0; i--) {
			final ItemObject child = items.get(i);
			if (!child.visible) {
				continue;
			}
			float xx = x - child.x;
			float yy = y - child.y;
			if (child.hit(xx, yy, true) == null) {
				continue;
			}
			if (child.touchDown(xx, yy, pointer)) {
				lastTouchedChild = child;
				return handled;
			}
		}
		lastTouchedChild = null;
		return false;
	}

	public void setPageChangeListener(PageChangeListener lis) {
		page_change_listener = lis;
	}

	public void setDragXEnabled(boolean enable) {
		drag_x_enabled = enable;
	}

	public void setDragYEnable(boolean enable) {
		drag_y_enabled = enable;
	}

	private static class SClickListener extends ClickListener {
		private ScrollVGroup target;
		
		public void setTarget(ScrollVGroup target) {
			this.target = target;
		}

		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
			// Returning true keeps the drag and release events coming to this listener after the
			// press.
			super.touchDown(event, x, y, pointer, button);
			if (target != null)
				target.touchDown(event, x, y, pointer);
			return true;
		}
		
		@Override
		public void touchDragged(InputEvent event, float x, float y, int pointer) {
			super.touchDragged(event, x, y, pointer);
			if (target != null && target.touchDragged(x, y, pointer) == false)
				target = null;
		}
		
		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
			super.touchUp(event, x, y, pointer, button);
			if (target != null)
				target.touchUp(x, y, pointer);
		}
	};

	public boolean touchDown(InputEvent event, float x, float y, int pointer) {
		this.down_x = x;
		this.down_y = y;
		// If no row takes the press, the inertia baselines are reset here and any running fling or
		// bounce is halted.
		boolean has_touch_focus = dispatchTouchDown(x - relative_x, y - relative_y, pointer);
		if (!has_touch_focus) {
			lastTimeStamp = System.currentTimeMillis();
			base_y = y;
			last_vy = 0;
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

	public boolean touchDragged(float x, float y, int pointer) {
		// Once a drag direction is chosen it stays until release, and horizontal motion adds the
		// change since the last event.
		if (drag_x_enabled && dragging_x) {
			if (offset_x * (x - down_x) < 0)
				page_change = false;
			offset_x += (x - down_x);
			down_x = x;
		} else if (drag_y_enabled && dragging_y) {
			updateDrag(y, System.currentTimeMillis());
		} else if (drag_x_enabled && !dragging_x && Math.abs(down_x - x) > xeps) {
			if (lastTouchedChild != null) {
				// A release at Integer.MIN_VALUE in x lies far outside the pressed row, which ends
				// its press as soon as the group takes over the gesture.
				lastTouchedChild.touchUp(Integer.MIN_VALUE, 0, pointer);
				lastTouchedChild = null;
			}
			dragging_x = true;
		} else if (drag_y_enabled && !dragging_y && Math.abs(down_y - y) > yeps) {
			if (lastTouchedChild != null) {
				lastTouchedChild.touchUp(Integer.MIN_VALUE, 0, pointer);
				lastTouchedChild = null;
			}
			lastTimeStamp = System.currentTimeMillis();
			// Resetting base_y to the current y means the threshold distance is not applied as a
			// jump: down at 100, starting at 112, then 120 scrolls by 8.
			base_y = y;
			last_vy = 0;
			last_ry = relative_y;
			running = false;
			double_running = false;
			dragging_y = true;
		}
		return true;
	}

	public void touchUp(float x, float y, int pointer) {
		// Any release starts inertia and bounce-back from the last velocity sampled by updateDrag.
		running = true;
		double_running = true;
		if (drag_x_enabled && dragging_x) {
			dragging_x = false;
			if (page_change && page_change_listener != null)
				page_change_listener.nextPage(offset_x > 0 ? -1 : 1);
			else
				running_x = true;
		} else if (lastTouchedChild != null) {
			lastTouchedChild.touchUp(x - relative_x - lastTouchedChild.x, y - relative_y - lastTouchedChild.y, pointer);
		} else {
			// A release with no drag and no row press counts as a click on the group itself; the
			// final y is then still applied.
			if (button_click_listener != null && !dragging_y)
				button_click_listener.click(this, 1, 1);
			updateDrag(y, System.currentTimeMillis());
		}
	}

	public void updateDrag(float y, long eventTime) {
		relative_y += (y - base_y);
		base_y = y;
		long timeSpan = eventTime - lastTimeStamp;
		if (timeSpan != 0)
			last_vy = last_vy * 0.6f + (relative_y - last_ry) / timeSpan * 0.4f;
		last_ry = relative_y;
		lastTimeStamp += timeSpan;
	}

	public void setBound(float x, float y, float w, float h) {
		bound.x = x;
		bound.y = y;
		bound.width = w;
		bound.height = h;
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// Edges count as inside; anything outside bound returns null, so the stage does not send
		// the touch to this group.
		return (x < bound.x || y < bound.y || x > bound.width + bound.x || y > bound.height + bound.y) ? null : this;
	}
}
