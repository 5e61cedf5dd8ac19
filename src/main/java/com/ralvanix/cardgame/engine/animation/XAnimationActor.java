/*
 * A scene2d Actor that draws an XAnimation action frame by frame, using time it accumulates in
 * act, and can remove itself when the action ends. The call order is the constructor or
 * setAnimation, then changeAction to pick what plays, then optionally setRemovable and
 * setRecyclePool so the actor can go back to a PoolManager for reuse.
 */
package com.ralvanix.cardgame.engine.animation;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralvanix.cardgame.utils.PoolManager;

/**
 * Plays one action of an XAnimation at the actor's position (frame's bottom-left corner), at the
 * frame's own size times the actor's scale. With no action (changeAction(null) or a name the
 * animation lacks) nothing is shown.
 */
public class XAnimationActor extends Actor {

	private XAnimation animation;
	private XAnimation.XAction action;
	private float state_time;
	private boolean removable = false;
	/**
	 * The pool this actor is handed back to on removal; when it is null the actor is only removed.
	 */
	private PoolManager pool;

	public XAnimationActor(XAnimation animation) {
		setAnimation(animation);
	}

	/**
	 * Also drops the current action and the removable flag, for an actor taken from the pool.
	 */
	public void setAnimation(XAnimation animation) {
		this.animation = animation;
		action = null;
		state_time = 0;
		removable = false;
	}

	public void setRecyclePool(PoolManager p) {
		pool = p;
	}

	/**
	 * Starts the named action from its first frame; null shows nothing.
	 */
	public void changeAction(String action_name) {
		action = (animation == null || action_name == null) ? null : animation.getAction(action_name);
		state_time = 0;
	}

	/**
	 * A removable actor leaves its parent, and goes back to its pool if it has one, once its
	 * action has ended. With no action to play it leaves at once.
	 */
	public void setRemovable(boolean removable) {
		this.removable = removable;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (action != null) {
			// Time only runs while an action plays, so with a null action it stays at 0.
			state_time += delta;
		}
		if (removable && (action == null || state_time >= action.getDuration())) {
			// The flag and the action are cleared first, so the check does not fire again on a
			// later act of a reused actor.
			removable = false;
			action = null;
			if (pool != null) {
				pool.releaseXAnimationActor(this);
			}
			remove();
		}
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if (action != null) {
			TextureRegion frame = action.getFrame(state_time);
			if (frame != null) {
				batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
				batch.draw(frame, x, y, originX, originY, frame.getRegionWidth(), frame.getRegionHeight(), scaleX, scaleY, rotation);
			}
		}
	}
}
