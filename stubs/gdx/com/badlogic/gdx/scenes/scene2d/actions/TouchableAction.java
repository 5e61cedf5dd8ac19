// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;

/** Sets the actor's touchable through setTouchable, when reached. */
public class TouchableAction extends Action {
	private final Touchable touchable;
	private boolean done;

	public TouchableAction(Touchable touchable) {
		this.touchable = touchable;
	}

	@Override
	public boolean act(float delta) {
		// Sets it only once until restart; libGDX's sets it on every act.
		if (!done && actor != null) actor.setTouchable(touchable);
		done = true;
		return true;
	}

	@Override
	public void restart() {
		done = false;
	}
}
