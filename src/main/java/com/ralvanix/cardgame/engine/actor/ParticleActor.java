/*
 * Wraps its own copy of a particle effect in a scene actor. act advances the effect by the frame
 * delta, and draw copies the actor's position, scale and rotation onto the effect before rendering
 * it. Once the effect reports completion and a pool was given through setRecyclePool, draw hands
 * the actor back to that pool and detaches it from its parent.
 */
package com.ralvanix.cardgame.engine.actor;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralvanix.cardgame.utils.PoolManager;

public class ParticleActor extends Actor {

	private ParticleEffect particle;
	private PoolManager pool;
	
	public ParticleActor(ParticleEffect pEf) {
		if(pEf != null) {
			// The effect is copied so that each actor runs its own emitters; with a null argument
			// every method below skips the effect.
			particle = new ParticleEffect(pEf);
		}
	}
	
	/**
	 * Note : Set new ParticleEffect
	 */
	public void setParticleEffect(ParticleEffect pEf) {
		particle = new ParticleEffect(pEf);
	}
	
	public void start() {
		if(particle != null) {
			particle.start();
		}
	}
	
	public void reset() {
		if(particle != null) {
			particle.reset();
		}
	}
	
	public ParticleEffect getParticle() {return this.particle;}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		if(particle != null) {
			particle.update(delta);
		}
	}
	
	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		if(particle != null) {
			particle.setPosition(x, y);
		}
	}
	
	@Override
	public void draw(SpriteBatch sprite_batch, float parent_alpha) {
		if(particle != null) {
			particle.setPosition(x, y);
			particle.setScale(scaleX, scaleY);
			particle.setRotation(rotation);
			particle.draw(sprite_batch);
			// The actor is released to the pool before remove, and only when a pool was set;
			// without one, a finished effect stays attached.
			if(particle.isComplete() && pool != null) {
				pool.releaseEffectParticleActor(this);
				remove();
			}
		}
	}
	
	public void setRecyclePool(PoolManager p) {
		pool = p;
	}
	
}
