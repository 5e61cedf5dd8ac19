// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.scenes.scene2d;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;

/**
 * A scene graph (root group) seen through a camera over a virtual width x height. Touches arrive in window
 * coordinates, are turned into stage coordinates by screenToStageCoordinates and go to the listeners of the actor hit
 * and its ancestors; a listener that takes a touch down gets that pointer's drags and up.
 */
public class Stage {
	/** Fork: the project skips hidden stages when it acts, draws and routes input. */
	public boolean visible = true;
	protected OrthographicCamera camera;
	protected SpriteBatch batch;
	protected Group root;

	private float width, height;
	private final Vector2 stage_point = new Vector2();
	private final Vector3 unproject_point = new Vector3();
	private final ArrayList<TouchFocus> touch_focuses = new ArrayList<TouchFocus>(4);

	private static class TouchFocus {
		EventListener listener;
		Actor listener_actor, target;
		int pointer, button;
	}

	/** Fork: keepAspectRatio and the last flag are kept by no one here. */
	public Stage(float width, float height, boolean keepAspectRatio, SpriteBatch batch, boolean unused) {
		this.width = width;
		this.height = height;
		this.batch = batch != null ? batch : new SpriteBatch();
		// not through setCamera: subclasses override it and are not set up yet
		camera = new OrthographicCamera(width, height);
		camera.position.set(width / 2, height / 2, 0);
		camera.update();
		root = new Group();
		root.setStage(this);
	}

	/** Fork: a stage with its own SpriteBatch. */
	public Stage(float width, float height, boolean keepAspectRatio, boolean unused) {
		this(width, height, keepAspectRatio, null, unused);
	}

	public void act(float delta) {
		root.act(delta);
	}

	/** Draws the whole tree through the camera. */
	public void draw() {
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		batch.begin();
		if (root.visible) root.draw(batch, 1);
		batch.end();
	}

	public void addActor(Actor actor) {
		root.addActor(actor);
	}

	/** Removes every actor and forgets the pointers' listeners. */
	public void clear() {
		touch_focuses.clear();
		root.clear();
	}

	public Camera getCamera() {
		return camera;
	}

	/** Fork: the camera the stage is seen through. */
	public void setCamera(OrthographicCamera camera) {
		this.camera = camera;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	/** Fork: a new virtual size. */
	public void resize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	/** Window coordinates (y down) to stage coordinates, through the camera; changes and returns the argument. */
	public Vector2 screenToStageCoordinates(Vector2 screenCoords) {
		camera.unproject(unproject_point.set(screenCoords.x, screenCoords.y, 0));
		screenCoords.x = unproject_point.x;
		screenCoords.y = unproject_point.y;
		return screenCoords;
	}

	/** The actor at a point in stage coordinates, or null. */
	private Actor hit(float stage_x, float stage_y) {
		if (!root.visible) return null;
		Vector2 point = new Vector2(stage_x, stage_y);
		root.parentToLocalCoordinates(point);
		return root.hit(point.x, point.y, true);
	}

	/** True if a listener of the actor hit (or of an ancestor) took the touch. */
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		screenToStageCoordinates(stage_point.set(screenX, screenY));
		float stage_x = stage_point.x, stage_y = stage_point.y;
		// a touch down starts the pointer afresh: listeners left from an up that went elsewhere lose it
		for (int i = touch_focuses.size() - 1; i >= 0; i--)
			if (touch_focuses.get(i).pointer == pointer) touch_focuses.remove(i);
		Actor target = hit(stage_x, stage_y);
		// When nothing is hit, libGDX fires the touch down at the root instead, so the root's
		// listeners still hear it; this stub gives false and tells no one.
		if (target == null) return false;
		InputEvent event = new InputEvent(InputEvent.Type.touchDown, stage_x, stage_y, pointer, button);
		event.setStage(this);
		event.setTarget(target);
		boolean handled = false;
		for (Actor actor = target; actor != null; actor = actor.getParent()) {
			for (EventListener listener : actor.getListenerSnapshot()) {
				event.setListenerActor(actor);
				if (!listener.handle(event)) continue;
				handled = true;
				TouchFocus focus = new TouchFocus();
				focus.listener = listener;
				focus.listener_actor = actor;
				focus.target = target;
				focus.pointer = pointer;
				focus.button = button;
				touch_focuses.add(focus);
			}
		}
		return handled;
	}

	/** Goes to the listeners that took this pointer's touch down; true if there were any. */
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return notifyFocuses(InputEvent.Type.touchDragged, screenX, screenY, pointer, -1, false);
	}

	/** Goes to the listeners that took this pointer's touch down, which then lose it; true if there were any. */
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return notifyFocuses(InputEvent.Type.touchUp, screenX, screenY, pointer, button, true);
	}

	private boolean notifyFocuses(InputEvent.Type type, int screenX, int screenY, int pointer, int button,
			boolean release) {
		ArrayList<TouchFocus> focuses = new ArrayList<TouchFocus>(2);
		for (TouchFocus focus : touch_focuses)
			if (focus.pointer == pointer) focuses.add(focus);
		if (focuses.isEmpty()) return false;
		// An up releases every focus on the pointer, whatever its button; libGDX only releases and
		// notifies focuses whose button matches the up's.
		if (release) touch_focuses.removeAll(focuses);
		screenToStageCoordinates(stage_point.set(screenX, screenY));
		for (TouchFocus focus : focuses) {
			if (!release && !touch_focuses.contains(focus)) continue;
			InputEvent event = new InputEvent(type, stage_point.x, stage_point.y, pointer,
					release ? button : focus.button);
			event.setStage(this);
			event.setTarget(focus.target);
			event.setListenerActor(focus.listener_actor);
			focus.listener.handle(event);
		}
		// True whenever some listener held the pointer, where libGDX returns whether the fired
		// event was handled.
		return true;
	}

	/** No keyboard focus here, so keys are not handled. */
	public boolean keyDown(int keyCode) {
		return false;
	}

	public boolean keyUp(int keyCode) {
		return false;
	}

	public boolean keyTyped(char character) {
		return false;
	}
}
