// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.scenes.scene2d;

/** Whether hit testing may return an actor: disabled actors (and everything inside a disabled group) are never hit. */
public enum Touchable {
	enabled, disabled
}
