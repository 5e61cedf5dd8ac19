// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.scenes.scene2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;

/**
 * A node of the scene graph. The fork keeps position, size, origin, scale, rotation, colour, visibility and
 * touchability in public fields. Its bottom-left corner is at (x, y) in the parent's coordinates; scale and rotation
 * turn about (x + originX, y + originY).
 */
public class Actor {
	public float x, y;
	public float width, height;
	public float originX, originY;
	public float scaleX = 1, scaleY = 1;
	public float rotation;
	public Color color = new Color(1, 1, 1, 1);
	public boolean visible = true;
	public Touchable touchable = Touchable.enabled;

	private Stage stage;
	private Group parent;
	private final Array<Action> actions = new Array<Action>(0);
	private final ArrayList<EventListener> listeners = new ArrayList<EventListener>(0);

	/**
	 * Runs the actions. One that finishes is dropped; actions removed or added by another action during this call are
	 * not run this time.
	 */
	public void act(float delta) {
		if (actions.size == 0) return;
		Action[] current = new Action[actions.size];
		System.arraycopy(actions.items, 0, current, 0, current.length);
		for (Action action : current) {
			if (!actions.contains(action, true)) continue;
			if (action.act(delta) && actions.removeValue(action, true)) action.setActor(null);
		}
	}

	/** Draws the actor; parentAlpha is the alpha of its ancestors. Nothing by default. */
	public void draw(SpriteBatch batch, float parentAlpha) {
	}

	/** The deepest actor at (x, y) in this actor's coordinates, or null. By default the actor's own box. */
	public Actor hit(float x, float y, boolean touchable) {
		if (touchable && this.touchable != Touchable.enabled) return null;
		return x >= 0 && x < width && y >= 0 && y < height ? this : null;
	}

	/** Takes the actor out of its parent; false if it had none. */
	public boolean remove() {
		if (parent != null) return parent.removeActor(this);
		return false;
	}

	/** Clears the actions; listeners stay. */
	public void clear() {
		// libGDX's clear also removes every listener.
		clearActions();
	}

	public boolean addListener(EventListener listener) {
		if (listeners.contains(listener)) return false;
		listeners.add(listener);
		return true;
	}

	EventListener[] getListenerSnapshot() {
		return listeners.toArray(new EventListener[listeners.size()]);
	}

	/** The action starts on the actor's next act. */
	public void addAction(Action action) {
		action.setActor(this);
		actions.add(action);
	}

	/** Drops every action without running any more of it. */
	public void clearActions() {
		for (int i = actions.size - 1; i >= 0; i--)
			actions.get(i).setActor(null);
		actions.clear();
	}

	/** The running actions (the live list: it shrinks as they finish). */
	public Array<Action> getActions() {
		return actions;
	}

	public Stage getStage() {
		return stage;
	}

	void setStage(Stage stage) {
		this.stage = stage;
	}

	public Group getParent() {
		return parent;
	}

	void setParent(Group parent) {
		this.parent = parent;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setTouchable(Touchable touchable) {
		this.touchable = touchable;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/** Moves by (x, y); MoveByAction moves through this. */
	public void translate(float x, float y) {
		this.x += x;
		this.y += y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	/** Fork: sets width and height. */
	public void setWidthAndHeight(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public void setBounds(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void setOrigin(float originX, float originY) {
		this.originX = originX;
		this.originY = originY;
	}

	public void setScale(float scale) {
		setScale(scale, scale);
	}

	public void setScale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}

	public void setRotation(float degrees) {
		this.rotation = degrees;
	}

	/** The live colour: changing it changes the actor. */
	public Color getColor() {
		return color;
	}

	public void setColor(float r, float g, float b, float a) {
		color.set(r, g, b, a);
	}

	/** Fork: progress 0..1 for actors that show one (Actions.progress drives it); nothing by default. */
	public void setPercent(float percent) {
	}

	/** The index in the parent's children (drawn in that order, hit in reverse); -1 without a parent. */
	public int getZIndex() {
		return parent == null ? -1 : parent.getChildren().indexOf(this, true);
	}

	/** Moves the actor to that index among its parent's children (clamped to the ends). */
	public void setZIndex(int index) {
		if (parent == null) return;
		Array<Actor> children = parent.getChildren();
		if (!children.removeValue(this, true)) return;
		// A negative index moves the actor to the front here; libGDX's setZIndex throws
		// IllegalArgumentException for an index below zero.
		children.insert(Math.max(0, Math.min(index, children.size)), this);
	}

	/** Turns a point in the parent's coordinates into this actor's coordinates (position, origin, rotation, scale). */
	void parentToLocalCoordinates(Vector2 point) {
		float px = point.x - x - originX, py = point.y - y - originY;
		if (rotation != 0) {
			double rad = Math.toRadians(rotation);
			float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
			float rx = px * cos + py * sin, ry = -px * sin + py * cos;
			px = rx;
			py = ry;
		}
		point.x = px / scaleX + originX;
		point.y = py / scaleY + originY;
	}

	/** Turns a point in stage coordinates into this actor's coordinates, through every ancestor. */
	void stageToLocalCoordinates(Vector2 point) {
		if (parent != null) parent.stageToLocalCoordinates(point);
		parentToLocalCoordinates(point);
	}
}
