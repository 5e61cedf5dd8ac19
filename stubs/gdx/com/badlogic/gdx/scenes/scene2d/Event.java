// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.scenes.scene2d;

/** An event fired at a target actor and passed to the listeners of the target and its ancestors. */
public class Event {
	/**
	 * Unlike libGDX's Event, there is no stop, cancel or bubbles flag, so no listener can keep the
	 * event from reaching the target's ancestors.
	 */
	private Stage stage;
	private Actor target;
	private Actor listener_actor;

	/** The stage the event happens on. */
	public Stage getStage() {
		return stage;
	}

	void setStage(Stage stage) {
		this.stage = stage;
	}

	/** The actor the event was fired at (the one that was hit). */
	public Actor getTarget() {
		return target;
	}

	void setTarget(Actor target) {
		this.target = target;
	}

	/** The actor whose listener is being told right now. */
	public Actor getListenerActor() {
		return listener_actor;
	}

	void setListenerActor(Actor listener_actor) {
		this.listener_actor = listener_actor;
	}
}
