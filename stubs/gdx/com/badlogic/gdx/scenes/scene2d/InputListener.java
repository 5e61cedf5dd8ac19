// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.scenes.scene2d;

import com.badlogic.gdx.math.Vector2;

/** Splits input events into touchDown/touchUp/touchDragged, with x and y in the listener actor's local coordinates. */
public class InputListener implements EventListener {
	private final Vector2 local = new Vector2();

	@Override
	public boolean handle(Event event) {
		if (!(event instanceof InputEvent)) return false;
		InputEvent input_event = (InputEvent) event;
		local.set(input_event.getStageX(), input_event.getStageY());
		Actor actor = event.getListenerActor();
		if (actor != null) actor.stageToLocalCoordinates(local);
		float x = local.x, y = local.y;
		// Only touch events are split out; libGDX's InputListener also calls enter, exit,
		// mouseMoved, scrolled and key methods, which this stub lacks.
		switch (input_event.getType()) {
		case touchDown:
			return touchDown(input_event, x, y, input_event.getPointer(), input_event.getButton());
		case touchUp:
			touchUp(input_event, x, y, input_event.getPointer(), input_event.getButton());
			return true;
		case touchDragged:
			touchDragged(input_event, x, y, input_event.getPointer());
			return true;
		}
		return false;
	}

	/** Returning true takes the pointer: this listener then gets its drags and its up, wherever they happen. */
	public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		return false;
	}

	public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
	}

	public void touchDragged(InputEvent event, float x, float y, int pointer) {
	}
}
