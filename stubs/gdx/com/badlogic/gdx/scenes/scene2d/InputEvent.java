// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.scenes.scene2d;

/** A touch event; its position is kept in stage coordinates and each listener gets it in its own actor's coordinates. */
public class InputEvent extends Event {
	/**
	 * Only touch types exist here; libGDX's InputEvent.Type also has mouseMoved, scrolled, enter,
	 * exit and key types.
	 */
	public static enum Type {
		touchDown, touchUp, touchDragged
	}

	private Type type;
	private float stage_x, stage_y;
	private int pointer, button;

	InputEvent(Type type, float stage_x, float stage_y, int pointer, int button) {
		this.type = type;
		this.stage_x = stage_x;
		this.stage_y = stage_y;
		this.pointer = pointer;
		this.button = button;
	}

	public Type getType() {
		return type;
	}

	public float getStageX() {
		return stage_x;
	}

	public float getStageY() {
		return stage_y;
	}

	public int getPointer() {
		return pointer;
	}

	public int getButton() {
		return button;
	}
}
