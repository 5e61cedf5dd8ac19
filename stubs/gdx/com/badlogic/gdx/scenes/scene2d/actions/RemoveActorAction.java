// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;

/** Takes the actor out of its parent, once, when reached; the actor's remaining actions still run this act. */
public class RemoveActorAction extends Action {
	private boolean removed;

	@Override
	public boolean act(float delta) {
		if (!removed) {
			removed = true;
			if (actor != null) actor.remove();
		}
		return true;
	}

	@Override
	public void restart() {
		removed = false;
	}
}
