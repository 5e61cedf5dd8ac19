// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.scenes.scene2d;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.SnapshotArray;

/**
 * An actor holding children, positioned in its coordinates. Children act and draw in order (later ones on top) and are
 * hit from the last one down.
 */
public class Group extends Actor {
	/**
	 * Fork: when true the children are drawn through the group's position, origin, scale and rotation (composed onto
	 * the batch's transform); when false only through its position.
	 */
	public boolean transform = true;

	private final SnapshotArray<Actor> children = new SnapshotArray<Actor>(true, 4, Actor.class);
	private final Vector2 hit_point = new Vector2();
	private Matrix4 old_transform, draw_transform;

	/** Acts the group's actions, then each child still in the group. */
	@Override
	public void act(float delta) {
		super.act(delta);
		Actor[] current = children.begin();
		for (int i = 0, n = children.size; i < n; i++) {
			Actor child = current[i];
			// Unlike libGDX, which acts every child in the snapshot, this skips a child that was
			// removed or moved to another group earlier in the same act.
			if (child.getParent() == this) child.act(delta);
		}
		children.end();
	}

	/** Draws every visible child, whether or not anything reaches the screen (children run logic in draw). */
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		boolean moved = x != 0 || y != 0 || transform && (scaleX != 1 || scaleY != 1 || rotation != 0);
		if (moved) {
			if (old_transform == null) {
				old_transform = new Matrix4();
				draw_transform = new Matrix4();
			}
			old_transform.set(batch.getTransformMatrix());
			draw_transform.set(old_transform);
			if (transform) {
				draw_transform.translate(x + originX, y + originY, 0).rotate(0, 0, 1, rotation).scale(scaleX, scaleY, 1)
						.translate(-originX, -originY, 0);
			} else {
				draw_transform.translate(x, y, 0);
			}
			batch.setTransformMatrix(draw_transform);
		}
		float alpha = parentAlpha * color.a;
		Actor[] current = children.begin();
		for (int i = 0, n = children.size; i < n; i++) {
			Actor child = current[i];
			// The same parent check as in act: a child taken out during this draw is not drawn,
			// where libGDX would still draw it.
			if (child.visible && child.getParent() == this) child.draw(batch, alpha);
		}
		children.end();
		if (moved) batch.setTransformMatrix(old_transform);
	}

	/** The topmost visible child hit at (x, y) (group coordinates), else the group's own box; none if disabled. */
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		if (touchable && this.touchable == Touchable.disabled) return null;
		Actor[] current = children.begin();
		try {
			for (int i = children.size - 1; i >= 0; i--) {
				Actor child = current[i];
				if (!child.visible) continue;
				hit_point.set(x, y);
				child.parentToLocalCoordinates(hit_point);
				Actor hit = child.hit(hit_point.x, hit_point.y, touchable);
				if (hit != null) return hit;
			}
		} finally {
			children.end();
		}
		return super.hit(x, y, touchable);
	}

	/** Adds the actor on top of the other children, taking it out of its former parent first. */
	public void addActor(Actor actor) {
		if (actor.getParent() != null) actor.getParent().removeActor(actor);
		children.add(actor);
		actor.setParent(this);
		actor.setStage(getStage());
	}

	public boolean removeActor(Actor actor) {
		if (!children.removeValue(actor, true)) return false;
		actor.setParent(null);
		actor.setStage(null);
		return true;
	}

	/** Removes every child and clears the group's actions; its listeners stay. */
	@Override
	public void clear() {
		super.clear();
		Actor[] current = children.begin();
		for (int i = 0, n = children.size; i < n; i++) {
			current[i].setParent(null);
			current[i].setStage(null);
		}
		children.end();
		children.clear();
	}

	/** The live list of children. */
	public SnapshotArray<Actor> getChildren() {
		return children;
	}

	@Override
	void setStage(Stage stage) {
		super.setStage(stage);
		Actor[] current = children.begin();
		for (int i = 0, n = children.size; i < n; i++)
			current[i].setStage(stage);
		children.end();
	}
}
