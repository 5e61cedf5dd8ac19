// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.scenes.scene2d;

/** Receives the events fired at the actor it was added to. */
public interface EventListener {
	/** Returns true when the listener took the event; for a touch down this gives it the pointer's later events. */
	public boolean handle(Event event);
}
