/*
 * Base screen that keeps an ordered list of scene2d Stages, advancing, drawing and routing input
 * through them, along with a queue of delayed runnables and a fade-to-black transition. update
 * acts every visible stage, then counts down the pending runnables. render draws the visible
 * stages in list order, and postRender then lays the fade overlay on top. setLeaveForScene stores
 * the next scene's parameters and starts a fade-out; once the overlay is fully opaque, postRender
 * passes those parameters to the LeaveSceneListener. Touches are offered to the last stage first,
 * and the stage that accepts touchDown also receives the drag and up events that follow.
 */
package com.ralvanix.cardgame.engine;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.ralvanix.cardgame.utils.PoolManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class Scene implements InputProcessor {

    /**
     * A delayed task. delay_time is the time left before it runs, in the same units as the
     * time_span passed to update; init lets a pooled instance be refilled instead of allocated.
     */
    public static final class ScheduleRunnable {

        public float delay_time;
        public Runnable runnable;

        public ScheduleRunnable(float delay_time, Runnable runnable) {
            this.delay_time = delay_time;
            this.runnable = runnable;
        }

        public void init(float delay_time, Runnable runnable) {
            this.delay_time = delay_time;
            this.runnable = runnable;
        }
    }

    /**
     * Sorts in ascending order of remaining delay, so the task due soonest comes first. Equal
     * delays compare as 0, and Collections.sort is stable, so tasks with equal delays keep their
     * insertion order.
     */
    private static class MyComparator implements Comparator<ScheduleRunnable> {

        @Override
        public int compare(ScheduleRunnable a, ScheduleRunnable b) {
            return a.delay_time > b.delay_time ? 1 : (a.delay_time < b.delay_time ? -1 : 0);
        }
    }

    protected OrthographicCamera camera;
    protected boolean initialized;
    protected int next_scene_id;
    protected boolean leave_scene;
    private Object next_scene_data;
    private int next_scene_extra;
    protected Object next_scene_extra_data;
    private long next_scene_bubble;
    /**
     * The stage that accepted the last touchDown; touchDragged and touchUp go only to it, and it
     * is null when no stage took the touch.
     */
    private Stage _touch_focus_stage;
    /**
     * Kept separately from stage_list.size(); every loop uses this count, so addStage and
     * clearStages must keep the two in step.
     */
    private int stage_list_size;
    private ArrayList<Stage> stage_list;
    /**
     * Opacity of the black overlay, from 0 to 1, moved by 0.1 on each render during a transition.
     */
    protected float leave_alpha;
    protected LeaveSceneListener leave_scene_listener;
    protected final ArrayList<ScheduleRunnable> runnables = new ArrayList<ScheduleRunnable>();
    private MyComparator my_comparator = new MyComparator();

    public void setLeaveSceneListener(LeaveSceneListener listener) {
        this.leave_scene_listener = listener;
    }

    public LeaveSceneListener getLeaveSceneListener() {
        return this.leave_scene_listener;
    }

    public Scene() {
        this.stage_list = new ArrayList<Stage>();
        initialized = false;
        next_scene_id = -1;
        leave_alpha = 0;
    }

    public Scene(Stage[] stage_list) {
        this.stage_list = new ArrayList<Stage>();
        initialized = false;
        next_scene_id = -1;
        leave_alpha = 0;
        for (int i = 0; i < stage_list.length; i++) {
            this.stage_list.add(stage_list[i]);
        }
        stage_list_size = stage_list.length;
    }

    // 执行延迟runnable
    public void scheduleRunnable(float delay_time, Runnable runnable) {
        // The pool may return null, and in that case the runnable is dropped without being
        // scheduled. Sorting after each add keeps the list ordered by delay, which decides run
        // order when several tasks expire in the same update.
        ScheduleRunnable sr = PoolManager.getInstance().allocScheduleRunnable(delay_time, runnable);
        if (sr != null) {
            runnables.add(sr);
            Collections.sort(runnables, my_comparator);
        }
    }

    // 是否显示 pre scene的 pre loading
    public boolean showPreLoading() {
        return false;
    }

    public void setCamera(OrthographicCamera orthographicCamera, boolean change_stage) {
        camera = orthographicCamera;
        // The camera is applied to every registered stage, whatever change_stage is.
        for (int i = 0; i < stage_list_size; i++) {
            stage_list.get(i).setCamera(camera);
        }
    }

    public void addStage(Stage stage) {
        stage_list_size++;
        stage_list.add(stage);
    }

    public void hideAllStage() {
        for (int i = 0; i < stage_list_size; i++) {
            stage_list.get(i).visible = false;
        }
    }

    public boolean addActor(int stage_id, Actor actor) {
        // stage_id is a position in the list, in the order the stages were added; an index out of
        // range returns false instead of throwing.
        if (stage_list_size > stage_id && stage_id >= 0) {
            Stage st = stage_list.get(stage_id);
            st.addActor(actor);
            return true;
        } else {
            return false;
        }
    }

    public void clearStages() {
        stage_list_size = 0;
        stage_list.clear();
    }

    public abstract void loadResource();

    public abstract void init();

    public void update(float time_span) {
        for (int i = 0; i < stage_list_size; i++) {
            Stage stage = stage_list.get(i);
            if (stage.visible) {
                stage.act(time_span);
            }
        }
        // Each update subtracts time_span from every pending delay, and a task runs once its delay
        // goes below zero. For example, a delay of 0.5 with steps of 0.2 leaves 0.3, then 0.1,
        // then -0.1, so it runs on the third update. A delay of 0 runs on the first update.
        // Decrementing i after a removal keeps the loop from skipping the element that shifts into
        // slot i.
        for (int i = 0; i < runnables.size(); i++) {
            ScheduleRunnable sr = runnables.get(i);
            sr.delay_time = sr.delay_time - time_span;
            if (sr.delay_time < 0) {
                sr.runnable.run();
                runnables.remove(i);
                i--;
            }
        }
    }

    public void render(SpriteBatch spriteBatch) {
        for (int i = 0; i < stage_list_size; i++) {
            Stage stage = stage_list.get(i);
            if (stage.visible) {
                // Resets the shared batch tint to opaque white before each visible stage, so a
                // tint left by earlier drawing does not carry over.
                spriteBatch.setColor(1, 1, 1, 1);
                stage.draw();
            }
        }
        // Called after all stages have been drawn, so the fade overlay covers every one of them.
        postRender(spriteBatch);
    }

    public void resize(int width, int height) {

    }

    /**
     * Starting at alpha 1 with leave_scene false makes postRender fade in from full black; tasks
     * scheduled before the scene was shown are discarded.
     */
    public void show(Object extra_data, int extra, long bubble, Object data) {
        runnables.clear();
        leave_scene = false;
        leave_alpha = 1;
    }

    /**
     * The overlay starts transparent and grows by 0.1 per render. While leave_scene stays true,
     * gotoScene is called on every render after the overlay reaches 1.
     */
    public void setLeaveForScene(int scene_index, Object next_scene_extra_data, int next_scene_extra, long next_scene_bubble, Object next_scene_data) {
        this.next_scene_extra_data = next_scene_extra_data;
        this.next_scene_extra = next_scene_extra;
        this.next_scene_bubble = next_scene_bubble;
        this.next_scene_data = next_scene_data;
        this.next_scene_id = scene_index;
        leave_scene = true;
        leave_alpha = 0;
    }

    protected void postRender(SpriteBatch spriteBatch) {
        if (leave_scene) {
            leave_alpha += 0.1f;
            if (leave_alpha > 1) {
                leave_alpha = 1;
            }
            // Fills a black rectangle covering the listener's full width and height at the current
            // overlay opacity.
            RenderHelper.renderFilledRect(spriteBatch, 0, 0, 0, leave_alpha, 0, 0, leave_scene_listener.getWidth(),
                    leave_scene_listener.getHeight(), leave_scene_listener.getShapeRenderer());
            if (leave_alpha >= 1) {
                if (leave_scene_listener != null) {
                    leave_scene_listener.gotoScene(next_scene_id, next_scene_extra_data, next_scene_extra, next_scene_bubble,
                            next_scene_data);
                }
            }
        } else if (leave_alpha > 0) {
            // Fade-in branch: the overlay shrinks by 0.1 per render until it reaches 0, after
            // which nothing is drawn.
            leave_alpha -= 0.1f;
            if (leave_alpha < 0) {
                leave_alpha = 0;
            }
            RenderHelper.renderFilledRect(spriteBatch, 0, 0, 0, leave_alpha, 0, 0, leave_scene_listener.getWidth(),
                    leave_scene_listener.getHeight(), leave_scene_listener.getShapeRenderer());
        }
    }

    public void pause() {

    }

    public void resume() {

    }

    public void dispose(Scene next_scene) {

    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keyCode) {
        boolean touught = false;
        // Stages are tried from last to first, the reverse of drawing order, so the stage drawn on
        // top gets the first chance; the first visible stage that handles the key ends the search.
        for (int i = stage_list_size - 1; i >= 0; i--) {
            Stage stage = stage_list.get(i);
            if (stage != null) {
                if (stage.visible) {
                    if (stage.keyUp(keyCode)) {
                        touught = true;
                        break;
                    }
                }
            }
        }
        return touught;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        // Touches are refused while leaving. Otherwise the method returns true even when no stage
        // accepted the touch, so the event is always consumed.
        if (!leave_scene) {
            _touch_focus_stage = null;
            for (int i = stage_list_size - 1; i >= 0; i--) {
                Stage stage = stage_list.get(i);
                if (stage != null) {
                    if (stage.visible) {
                        if (stage.touchDown(x, y, pointer, button)) {
                            _touch_focus_stage = stage;
                            break;
                        }
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        // Only the stage that accepted touchDown gets the release, and the focus is cleared
        // afterwards.
        if (_touch_focus_stage != null) {
            _touch_focus_stage.touchUp(x, y, pointer, button);
            _touch_focus_stage = null;
            return true;
        } else {
            _touch_focus_stage = null;
            return false;
        }
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        // Drags are forwarded to the focused stage, but the result is always false.
        if (_touch_focus_stage != null) {
            _touch_focus_stage.touchDragged(x, y, pointer);
        }
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(int amount) {
        return false;
    }
}
