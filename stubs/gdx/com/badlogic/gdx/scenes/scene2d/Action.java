// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.scenes.scene2d;

/** Something an actor does over time; its actor runs act(delta) once a frame until act returns true. */
public abstract class Action {
	protected Actor actor;

	/** Advances by delta seconds; returns true once done (and keeps returning true without doing it again). */
	public abstract boolean act(float delta);

	/** Makes the action start over on its next act (used by forever). */
	public void restart() {
	}

	public Actor getActor() {
		return actor;
	}

	public void setActor(Actor actor) {
		this.actor = actor;
	}
}
