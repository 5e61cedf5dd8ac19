// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.ArrayList;

/** Runs its actions together; done when all of them are. */
public class ParallelAction extends Action {
	protected final ArrayList<Action> actions = new ArrayList<Action>(4);
	private boolean complete;

	public ParallelAction(Action... actions) {
		for (Action action : actions)
			addAction(action);
	}

	public void addAction(Action action) {
		actions.add(action);
		action.setActor(actor);
	}

	@Override
	public boolean act(float delta) {
		if (complete) return true;
		boolean all_done = true;
		for (int i = 0; i < actions.size(); i++) {
			if (!actions.get(i).act(delta)) all_done = false;
			if (actor == null) return true;
		}
		complete = all_done;
		return complete;
	}

	@Override
	public void restart() {
		complete = false;
		for (Action action : actions)
			action.restart();
	}

	@Override
	public void setActor(Actor actor) {
		super.setActor(actor);
		for (Action action : actions)
			action.setActor(actor);
	}
}
