/*
 * Horizontally scrolling, paged Actor that draws a list of ItemObjects clipped to a bound
 * rectangle and shifted by a scroll offset, relative_x. Touches arrive through an internal
 * ClickListener. On touchDown the items are tried first, and an item that accepts keeps the touch
 * until the finger moves more than xeps sideways; from then on, dragging scrolls the group.
 * Dragging moves relative_x within the configured limits and tracks a smoothed velocity. On
 * release, getNearestTarget picks a page from ideal_pos, favouring the direction of motion. act
 * then eases relative_x toward that page. setIdealPos must be called before any paging or release.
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
import com.ralvanix.cardgame.utils.LogUtils;

import java.util.ArrayList;

public class ScrollHGroup extends Actor {

    /**
     * Forwards touch events to the group. touchDown returns true so the listener goes on receiving
     * drag and up events for that touch. A false return from touchDragged detaches the group for
     * good, because the target is set only in the group's constructor.
     */
    private static class SClickListener extends ClickListener {
        private ScrollHGroup target;

        public void setTarget(ScrollHGroup target) {
            this.target = target;
        }

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            super.touchDown(event, x, y, pointer, button);
            if (target != null) {
                target.touchDown(event, x, y, pointer);
            }
            return true;
        }

        @Override
        public void touchDragged(InputEvent event, float x, float y, int pointer) {
            super.touchDragged(event, x, y, pointer);
            if (target != null) {
                if (!target.touchDragged(x, y, pointer)) {
                    target = null;
                }
            }
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            super.touchUp(event, x, y, pointer, button);
            if (target != null) {
                target.touchUp(x, y, pointer);
            }
        }
    }

    public static interface PageIndexChangeListener {
        void pageIndexChange(int unique_id, int page_index);
    }

    public int unique_id;
    private OrthographicCamera camera;
    /**
     * Horizontal distance in local units that a touch on an item may move before it turns into a
     * scroll.
     */
    public final float xeps = 20f;
    public final float yeps = 10f;
    /**
     * Smoothed scroll velocity, in units per millisecond; its sign gives the direction used when
     * choosing a page on release.
     */
    protected float last_vx;
    protected float down_x;
    protected float down_y;
    /**
     * last_rx is relative_x at the previous drag sample, and base_x below is the touch x at that
     * sample.
     */
    protected float last_rx;
    protected ArrayList<ItemObject> items;
    private SClickListener _click_listener;
    protected float base_x;
    private long lastTimeStamp;
    private float target_pos;
    /**
     * True while act is easing relative_x toward target_pos.
     */
    private boolean double_running = false;
    /**
     * Scroll offset added to every item's x when drawing; page i rests at relative_x =
     * -ideal_pos[i].
     */
    protected float relative_x;
    protected float relative_y;
    private boolean drag_x_enabled = true;
    private float drag_x_max_left;
    private float drag_x_max_right;
    protected Rectangle bound;
    private Matrix4 oldBatchTransform = new Matrix4();
    private Matrix4 batchTransform = new Matrix4();
    protected int page_index = 0;
    private ItemObject lastTouchedChild = null;

    protected Rectangle scissor_rect = new Rectangle();
    private float[] ideal_pos;
    protected PageIndexChangeListener page_index_change_listener;

    public ScrollHGroup() {
        items = new ArrayList<ItemObject>();
        bound = new Rectangle();
        _click_listener = new SClickListener();
        _click_listener.setTarget(this);
        addListener(_click_listener);
    }

    public void setUniqueId(int unique_id) {
        this.unique_id = unique_id;
    }

    public void clear() {
        for (int i = 0, cnt = items.size(); i < cnt; i++) {
            // Items are released before the list is emptied.
            items.get(i).release();
        }
        items.clear();
    }

    public void init() {
        relative_y = 0;
        double_running = false;
    }

    public void addItem(ItemObject item) {
        if (item != null) {
            items.add(item);
        }
    }

    public void setIdealPos(float[] idealPos) {
        ideal_pos = idealPos;
    }

    public void setRelativeX(float rx) {
        relative_x = rx;
    }

    public void setRelativeY(float ry) {
        relative_y = ry;
    }

    public float getRelativeX() {
        return relative_x;
    }

    public float getRelativeY() {
        return relative_y;
    }

    public int getItemCount() {
        return items.size();
    }

    public void setDragXEnabled(boolean enable) {
        drag_x_enabled = enable;
    }

    @Override
    public void act(float time_span) {
        super.act(time_span);
        if (double_running) {
            // Each step moves a fifth of the remaining gap. For example, from 0 toward -300 the
            // offset goes to -60, then -108, then -146.4, and the easing stops once it is within
            // 0.01 of the target.
            relative_x = relative_x - (relative_x - target_pos) / 5f;
            if (Math.abs(relative_x - target_pos) < 0.01f) {
                double_running = false;
            }
        }
        for (int i = 0, cnt = items.size(); i < cnt; i++) {
            ItemObject item = items.get(i);
            if (item != null) {
                item.act(time_span);
            }
        }
    }

    /**
     * The caller has already removed the scroll offset from the coordinates. Items are tried from
     * last to first, the reverse of drawing order, each in its own local coordinates. The item
     * that accepts is remembered for the later drag and up handling.
     */
    public boolean dispatchTouchDown(float x, float y, int pointer) {
        ItemObject child;
        float xx, yy;
        for (int i = items.size() - 1; i >= 0; i--) {
            child = items.get(i);
            if (child.visible && child.touchable != Touchable.disabled) {
                xx = x - child.x;
                yy = y - child.y;
                if (child.hit(xx, yy, true) != null) {
                    if (child.touchDown(xx, yy, pointer)) {
                        lastTouchedChild = child;
                        return true;
                    }
                }
            }
        }

        lastTouchedChild = null;
        return false;
    }

    public void setPageIndex(int page_index) {
        // Clamps the page into 0..ideal_pos.length-1 and starts easing there; unlike the other
        // paging methods, it does not notify the listener.
        if (page_index < 0) {
            page_index = 0;
        } else if (page_index >= ideal_pos.length) {
            page_index = ideal_pos.length - 1;
        }
        this.page_index = page_index;
        target_pos = -ideal_pos[page_index];
        double_running = true;
    }

    public void setTargetPos(float pos) {
        this.target_pos = pos;
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        if (items.size() == 0) {
            return;
        }
        // The camera is taken once, from the parent's stage, and is needed for the scissor
        // calculation.
        if (camera == null && getParent() != null) {
            camera = (OrthographicCamera) getParent().getStage().getCamera();
        }

        oldBatchTransform.set(batch.getTransformMatrix());
        // Translating the batch by the actor's position makes bound and the item coordinates local
        // to this group.
        batchTransform.set(batch.getTransformMatrix()).translate(x, y, 0);
        batch.setTransformMatrix(batchTransform);

        ScissorStack.calculateScissors(camera, batch.getTransformMatrix(), bound, scissor_rect);
        // When the clip area is under one pixel, the transform is restored and nothing is drawn.
        if (scissor_rect.width < 1 || scissor_rect.height < 1) {
            batch.setTransformMatrix(oldBatchTransform);
            return;
        }
        ScissorStack.pushScissors(scissor_rect);
        float alpha = parentAlpha * color.a;
        for (int i = 0, cnt = items.size(); i < cnt; i++) {
            ItemObject child = items.get(i);
            if (child.visible) {
                float xx = child.x + relative_x;
                // only render items that overlap the visible bound horizontally
                if (xx + child.getWidth() > bound.x && xx < bound.x + bound.width) {
                    child.render(batch, xx, child.y, alpha);
                }
            }
        }

        // Flushing before the scissor is popped ensures the queued sprites are still clipped to
        // bound.
        batch.flush();
        ScissorStack.popScissors();
        batch.setTransformMatrix(oldBatchTransform);
    }

    public boolean touchDown(InputEvent event, float x, float y, int pointer) {
        down_x = x;
        down_y = y;
        boolean has_touch_focus = dispatchTouchDown(x - relative_x, y - relative_y, pointer);
        // Drag tracking is reset, and any easing stopped, only when no item took the touch.
        if (!has_touch_focus) {
            lastTimeStamp = System.currentTimeMillis();
            base_x = x;
            last_vx = 0;
            last_rx = relative_x;
            double_running = false;
        }
        LogUtils.out("=== touch down! " + x + "  " + base_x);
        return true;
    }

    public boolean touchDragged(float x, float y, int pointer) {
        if (lastTouchedChild != null) {
            // Once the finger is more than 20 units sideways from the down point, the item gets a
            // touchUp with x at Integer.MIN_VALUE, far outside its area. Drag tracking then
            // restarts from the current x, so scrolling begins without a jump.
            if (Math.abs(down_x - x) > xeps) {
                lastTouchedChild.touchUp(Integer.MIN_VALUE, 0, pointer);
                lastTouchedChild = null;

                // 重新记录drag数据，不然很生硬
                // 重新初始化drag数据
                lastTimeStamp = System.currentTimeMillis();
                base_x = x;
                last_vx = 0;
                last_rx = relative_x;
                double_running = false;
            }
        } else {
            updateDrag(x, System.currentTimeMillis());
        }
        return true;
    }

    public void touchUp(float x, float y, int pointer) {
        // Set before either branch, so even after an item was pressed the group eases back to its
        // current target.
        double_running = true;
        if (lastTouchedChild != null) {
            // The release is passed to the item in the item's own coordinates.
            lastTouchedChild.touchUp(x - relative_x - lastTouchedChild.getX(), y - relative_y - lastTouchedChild.getY(), pointer);
        } else {
            updateDrag(x, System.currentTimeMillis());
            getNearestTarget();
        }
    }

    public void setDragXMaxBound(float left, float right) {
        drag_x_max_left = left;
        drag_x_max_right = right;
    }

    /**
     * Adds the movement since the last sample and clamps the result: drag_x_max_left is the
     * largest allowed offset and drag_x_max_right the smallest. With limits 0 and -600, an offset
     * of -590 dragged by -30 becomes -600. The velocity keeps 60% of its old value and adds 40% of
     * the new sample. For example, moving -40 in 16 ms gives a sample of -2.5, which turns a
     * velocity of 0 into -1.0.
     */
    public void updateDrag(float x, long eventTime) {
        if (drag_x_enabled) {
            relative_x = relative_x + (x - base_x);
            if (relative_x > drag_x_max_left) {
                relative_x = drag_x_max_left;
            }
            if (relative_x < drag_x_max_right) {
                relative_x = drag_x_max_right;
            }
            base_x = x;

            long tspan = eventTime - lastTimeStamp;
            // Skips the velocity sample when two events share a millisecond, which would otherwise
            // divide by zero.
            if (tspan != 0) {
                last_vx = last_vx * 0.6f + (relative_x - last_rx) / tspan * 0.4f;
            }

            last_rx = relative_x;
            lastTimeStamp += tspan;
        }
    }

    /**
     * Tracks the page closest to the current offset and, while the group is moving, the nearest
     * page strictly ahead in the direction of motion; the closest page is used only when nothing
     * lies ahead. With ideal_pos {0, 300, 600}, relative_x -350 and negative velocity, only -600
     * is ahead (250 away), so page 2 is chosen. With zero velocity the distances are 350, 50 and
     * 250, so page 1 is chosen.
     */
    private void getNearestTarget() {
        float xx = 10000000;
        float len;
        float temp = 1000000;
        float temp_target = 0;
        int index = 0;

        for (int i = 0, cnt = ideal_pos.length; i < cnt; i++) {
            len = ideal_pos[i] + relative_x;
            len = Math.abs(len);
            if (len < temp) {
                temp = len;
                index = i;
                temp_target = -ideal_pos[i];
            }
            if (last_vx < 0 && -ideal_pos[i] < relative_x) {
                len = relative_x + ideal_pos[i];
                if (len < xx) {
                    xx = len;
                    page_index = i;
                    target_pos = -ideal_pos[i];
                }
            } else if (last_vx > 0 && -ideal_pos[i] > relative_x) {
                len = -ideal_pos[i] - relative_x;
                if (len < xx) {
                    xx = len;
                    page_index = i;
                    target_pos = -ideal_pos[i];
                }
            }
        }
        if (xx > 1000000) {
            target_pos = temp_target;
            page_index = index;
        }

        if (page_index_change_listener != null) {
            page_index_change_listener.pageIndexChange(unique_id, page_index);
        }
    }

    /**
     * At the last page, it stays there and returns false, but it still restarts easing and
     * notifies the listener; gotoPrePage does the same at page 0.
     */
    public boolean gotoNextPage() {
        boolean b = true;
        double_running = true;
        page_index = page_index + 1;
        if (page_index >= ideal_pos.length) {
            page_index = ideal_pos.length - 1;
            b = false;
        }
        target_pos = -ideal_pos[page_index];
        if (page_index_change_listener != null) {
            page_index_change_listener.pageIndexChange(unique_id, page_index);
        }
        return b;
    }

    public int getPageIndex() {
        return page_index;
    }

    public boolean gotoPrePage() {
        boolean b = true;
        double_running = true;
        page_index = page_index - 1;
        if (page_index < 0) {
            page_index = 0;
            b = false;
        }
        target_pos = -ideal_pos[page_index];
        if (page_index_change_listener != null) {
            page_index_change_listener.pageIndexChange(unique_id, page_index);
        }
        return b;
    }

    public void setPageIndexChangeListener(PageIndexChangeListener listener) {
        page_index_change_listener = listener;
    }

    public void setBound(float x, float y, float width, float height) {
        bound.x = x;
        bound.y = y;
        bound.width = width;
        bound.height = height;
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // Hit testing uses only bound in local coordinates and returns the group itself, never an
        // item, so every touch goes through the internal listener.
        if (touchable && this.touchable != Touchable.disabled) {
            if (x < bound.x || y < bound.y || x > bound.x + bound.width || y > bound.y + bound.height) {
                return null;
            }
        } else {
            return null;
        }
        return this;
    }

}
