// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;

/** Shows or hides the actor through setVisible, when reached. */
public class VisibleAction extends Action {
	private final boolean visible;
	private boolean done;

	public VisibleAction(boolean visible) {
		this.visible = visible;
	}

	@Override
	public boolean act(float delta) {
		// Sets it only once until restart; libGDX's sets it on every act.
		if (!done && actor != null) actor.setVisible(visible);
		done = true;
		return true;
	}

	@Override
	public void restart() {
		done = false;
	}
}
