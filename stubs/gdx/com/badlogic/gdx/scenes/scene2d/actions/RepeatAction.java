// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;

/** Runs its action over and over, starting it again on the act after it finishes; never done. */
public class RepeatAction extends Action {
	private final Action action;

	public RepeatAction(Action action) {
		this.action = action;
	}

	@Override
	public boolean act(float delta) {
		if (action.act(delta)) action.restart();
		return false;
	}

	@Override
	public void restart() {
		action.restart();
	}

	@Override
	public void setActor(Actor actor) {
		super.setActor(actor);
		action.setActor(actor);
	}
}
