// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;

/** Makes actions; durations are in seconds. */
public class Actions {
	public static AlphaAction alpha(float alpha, float duration) {
		// Each factory here builds a new action; libGDX's Actions obtains them from pools instead.
		return new AlphaAction(alpha, duration, null);
	}

	public static AlphaAction fadeIn(float duration) {
		return new AlphaAction(1, duration, null);
	}

	public static AlphaAction fadeOut(float duration) {
		return new AlphaAction(0, duration, null);
	}

	public static ColorAction color(Color color, float duration) {
		return new ColorAction(color, duration);
	}

	public static DelayAction delay(float duration) {
		return new DelayAction(duration);
	}

	public static MoveByAction moveBy(float amount_x, float amount_y, float duration) {
		return new MoveByAction(amount_x, amount_y, duration, null);
	}

	public static MoveByAction moveBy(float amount_x, float amount_y, float duration, Interpolation interpolation) {
		return new MoveByAction(amount_x, amount_y, duration, interpolation);
	}

	public static MoveToAction moveTo(float x, float y, float duration) {
		return new MoveToAction(x, y, duration, null);
	}

	public static MoveToAction moveTo(float x, float y, float duration, Interpolation interpolation) {
		return new MoveToAction(x, y, duration, interpolation);
	}

	public static ScaleToAction scaleTo(float x, float y, float duration) {
		return new ScaleToAction(x, y, duration, null);
	}

	public static ScaleToAction scaleTo(float x, float y, float duration, Interpolation interpolation) {
		return new ScaleToAction(x, y, duration, interpolation);
	}

	public static RotateByAction rotateBy(float amount, float duration) {
		return new RotateByAction(amount, duration, null);
	}

	public static RotateByAction rotateBy(float amount, float duration, Interpolation interpolation) {
		return new RotateByAction(amount, duration, interpolation);
	}

	public static RotateToAction rotateTo(float rotation, float duration) {
		return new RotateToAction(rotation, duration);
	}

	/** Fork: takes the actor's percent from one value to another (Actor.setPercent). */
	public static Action progress(float from, float to, float duration) {
		return new ProgressAction(from, to, duration);
	}

	public static VisibleAction visible(boolean visible) {
		return new VisibleAction(visible);
	}

	public static TouchableAction touchable(Touchable touchable) {
		return new TouchableAction(touchable);
	}

	public static RunnableAction run(Runnable runnable) {
		return new RunnableAction(runnable);
	}

	public static RemoveActorAction removeActor() {
		return new RemoveActorAction();
	}

	public static SequenceAction sequence(Action... actions) {
		return new SequenceAction(actions);
	}

	public static ParallelAction parallel(Action... actions) {
		return new ParallelAction(actions);
	}

	public static RepeatAction forever(Action action) {
		return new RepeatAction(action);
	}
}
