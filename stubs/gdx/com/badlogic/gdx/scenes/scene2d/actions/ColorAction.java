// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.graphics.Color;

/** Takes the actor's colour from its value at the start to the target colour (copied when made). */
public class ColorAction extends TemporalAction {
	private final float end_r, end_g, end_b, end_a;
	private float start_r, start_g, start_b, start_a;

	public ColorAction(Color color, float duration) {
		super(duration, null);
		end_r = color.r;
		end_g = color.g;
		end_b = color.b;
		end_a = color.a;
	}

	@Override
	protected void begin() {
		Color color = actor.getColor();
		start_r = color.r;
		start_g = color.g;
		start_b = color.b;
		start_a = color.a;
	}

	@Override
	protected void update(float percent) {
		actor.getColor().set(start_r + (end_r - start_r) * percent, start_g + (end_g - start_g) * percent,
				start_b + (end_b - start_b) * percent, start_a + (end_a - start_a) * percent);
	}
}
