// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;

/**
 * Runs its actions one after another. When one finishes the next starts in the same act (with no more time), so
 * instant actions after it, such as a run after a removeActor, happen at once.
 */
public class SequenceAction extends ParallelAction {
	private int index;

	public SequenceAction(Action... actions) {
		super(actions);
	}

	@Override
	public boolean act(float delta) {
		while (index < actions.size()) {
			if (!actions.get(index).act(delta)) return false;
			index++;
			// libGDX's SequenceAction returns after moving on, so there the next action first runs
			// on the following act, with that act's delta.
			delta = 0;
			// its actions were cleared by the one that just ran
			if (actor == null) return true;
		}
		return true;
	}

	@Override
	public void restart() {
		super.restart();
		index = 0;
	}
}
