/*
 * Builds combat visuals for the card game on a scene2d Stage: skeleton armatures, pooled particle
 * actors, flying projectile images and full-screen animations, with their sounds. A lazily created
 * singleton preloads a fixed set of particle effect templates; dispose empties that list and drops
 * the instance, so the next getInstance reloads them. Each show method looks up a SkillNode by
 * type and derives an anchor point from the card's slot arrays. It then adds one actor for each
 * effect field the skill sets, and isNull decides which fields count as set.
 */
package com.ralvanix.cardgame.data;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.junerking.skeleton.Armature;
import com.junerking.skeleton.Skeleton;
import com.ralvanix.cardgame.AudioController;
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.engine.Scene;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.ParticleActor;
import com.ralvanix.cardgame.engine.actor.SpriteSequenceActor;
import com.ralvanix.cardgame.engine.animation.XAnimationActor;
import com.ralvanix.cardgame.model.AtkItem;
import com.ralvanix.cardgame.model.Hero;
import com.ralvanix.cardgame.model.Round;
import com.ralvanix.cardgame.model.SkillNode;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.PoolManager;

import java.util.ArrayList;

public class EffectManager {
	/**
	 * Must not exceed the length of particle_name, because the constructor indexes that array with
	 * the same counter; a larger value would throw ArrayIndexOutOfBoundsException.
	 */
	private static final int PARTICLE_EFFECT_TEMPLATE_COUNT = 6;
	private String[] particle_name = new String[] {
			"magicnormalhit", "flakep", "posion", "sheepsmoke", "star", "blow"
	};
	
	/**
	 * Filled in particle_name order, so entry i is the template loaded from particle_name[i].
	 */
	private ArrayList<ParticleEffect> particles = new ArrayList<ParticleEffect>();
	private static EffectManager _instance;
	
	private static final float ani_pic_scale = 1f;
	/**
	 * Added to a slot's stored position to get an effect's anchor; multiplied by card_scale for
	 * small cards and used unscaled for big ones.
	 */
	private static final float card_x_offset = 96f;
	private static final float card_y_offset = 120f;
	
	/**
	 * Not synchronized; the first call runs the constructor, which loads every particle template
	 * through Textures, so Textures must be usable by then.
	 */
	public static EffectManager getInstance(){
		if (null == _instance) {
			_instance = new EffectManager();
		}
		
		return _instance;
	}
	
	/**
	 * Only clears the list and nulls the instance; any exception while clearing is printed and the
	 * instance is still dropped.
	 */
	public static void dispose(){
		try{
			if (_instance != null){
				_instance.particles.clear();				
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		_instance = null;
	}
	
	private EffectManager(){
		for (int i = 0; i < PARTICLE_EFFECT_TEMPLATE_COUNT; i++) {
			particles.add(Textures.getInstance().createParticleEffect("images/particles/" + particle_name[i]));
		}
	}
	
	/**
	 * Loads "skills/" + file_name and returns null if either the skeleton or the named armature is
	 * missing, so callers must null-check. On success it always plays the clip "Animation1" at 0.8
	 * time scale, whatever animation_name holds.
	 */
	private Armature getArmatureEffect(String file_name, String armature_name, String animation_name){
		Skeleton skeleton = Textures.createSkeleton("skills/" + file_name);
		Armature armature = null;
		if (null == skeleton){
			return null;
 		}
		
		armature = skeleton.buildArmature(armature_name);
		if (null == armature) {
			armature = null;
			return null;
		}
		
		armature.setTextureAtlas(Textures.getInstance().getAnimationAtlas());
		armature.animation.gotoAndPlay("Animation1", -1, -1, false, -2);
		armature.animation.setProcessTimeScale(0.8f);
		
		return armature;
	}
	
	/**
	 * Scale for projectile j of a volley; a volley has at most four shots, so indices 0 to 3 cover
	 * every case.
	 */
	private float[] scalexx = new float[]{ 1f, 0.7f, 0.9f, 0.5f };
	
	/**
	 * Adds a grave armature over a fallen card. For a small card with pos_x 100, pos_y 50 and
	 * card_scale 0.5, the anchor is (100 + 48, 50 + 60 - 40) = (148, 70) and the scale is 0.75.
	 * Big cards use unscaled offsets, a 30 drop and scale 1.5.
	 */
	public void showDeadEffect(boolean big, int pos, Stage stage, float[] pos_x, float[] pos_y, float[] pos_big_x, float[] pos_big_y, float card_scale){
		// show grave
		AudioController.getInstance().playSound(SoundContants.SOUND_HERO_DEAD);
		Armature grave = this.getArmatureEffect("grave.ExportJson", "grave", null);
		if (grave != null){
			float xx = big ? (pos_big_x[pos] + card_x_offset) : (pos_x[pos] + card_x_offset * card_scale);
			float yy = big ? (pos_big_y[pos] + card_y_offset - 30) : (pos_y[pos] + card_y_offset * card_scale - 40);
			
			// Overwritten after the anchor is computed, so the anchor still used the passed scale;
			// only the grave's own size sees 1 for big cards.
			card_scale = big ? 1f : card_scale;
			
			grave.setPosition(xx, yy);
			grave.setScale( 1.5f * card_scale, 1.5f * card_scale );
			grave.setRemoveWhenCompleted(false);
			grave.setZIndex(0);
			
			stage.addActor(grave);
		}
	}
	
	/**
	 * Plays the attacker's side of a skill from the attacker's anchor: sounds, an armature,
	 * immediate and delayed particles, projectiles toward each entry in round.atk_list, then a
	 * full-screen effect. Each stage runs only when its SkillNode field passes isNull.
	 */
	public void showAtkSkillEffect(final Hero[] hero, int skill_type, boolean big, int pos, final Round round, Stage stage, final Scene scene, float[] pos_x, float[] pos_y, float[] pos_big_x, float[] pos_big_y, float card_scale){
		final SkillNode skill = DataCenter.getSkill(skill_type);
		if (skill == null){
			return;
		}
		
		float xx = big ? (pos_big_x[pos] + card_x_offset) : (pos_x[pos] + card_x_offset * card_scale);
		float yy = big ? (pos_big_y[pos] + card_y_offset) : (pos_y[pos] + card_y_offset * card_scale);
		
		LogUtils.out("sound: " + skill.sound);
		if (isNull(skill.sound) == false){
			AudioController.getInstance().playSound(skill.sound);
		}
		if (isNull(skill.soundx) == false){
			scene.scheduleRunnable(2, new Runnable(){

				@Override
				public void run() {
					AudioController.getInstance().playSound(skill.soundx);					
				}
			});
		}
			
		if (isNull(skill.atk_ani) == false){
			Armature ani = this.getArmatureEffect(skill.atk_ani, skill.atk_armature, null);
			if (ani != null){
				ani.setPosition(xx, yy);
				float scale = ani_pic_scale * (big ? 1.0f : card_scale);
				// Cards in slots above 5 get a vertically mirrored armature when the skill asks
				// for it.
				if (skill.flip_y && pos > 5){
					ani.setScale(scale, -scale);
				}
				else{
					ani.setScale(scale, scale);
				}
				stage.addActor(ani);
			}
		}
		
		if (isNull(skill.atk_particle) == false){
			final ParticleActor particle = PoolManager.getInstance().allocEffectParticleActor( Textures.getInstance().createParticleEffect("images/particles/" + skill.atk_particle) );
			particle.setPosition(xx, yy);
			particle.reset();
			particle.setScale(big ? 1.0f : card_scale);
			particle.getParticle().start();
			
			stage.addActor(particle);
		}
		
		if (isNull(skill.atk_delay_particle) == false){
			final ParticleActor particle = PoolManager.getInstance().allocEffectParticleActor( Textures.getInstance().createParticleEffect("images/particles/" + skill.atk_delay_particle) );
			particle.setPosition(xx, yy);
			particle.reset();
			particle.setScale(big ? 1.0f : card_scale);
			particle.getParticle().start();
			// The emitter is already started, so it runs through the 0.3 s in which the actor is
			// hidden.
			particle.addAction(Actions.sequence(Actions.visible(false), Actions.delay(0.3f), Actions.visible(true)));
			
			stage.addActor(particle);
		}
		
		if (isNull(skill.atk_type) == false){
			TextureAtlas atlas = Textures.getInstance().getAnimationAtlas();
			
			TextureRegion texture = atlas.findRegion(skill.atk_type);
			// Returning here, or on a null atk_list below, also skips the def_full_effect stage at
			// the end of this method.
			if (texture == null)
				return;
			
			ArrayList<AtkItem> defense_list = round.atk_list;
			if (defense_list == null)
				return;
			
			xx = big ? (pos_big_x[pos] + card_x_offset) : (pos_x[pos] + card_x_offset * card_scale);
			yy = big ? (pos_big_y[pos] + card_y_offset) : (pos_y[pos] + card_y_offset * card_scale);
			
			float width = texture.getRegionWidth();
			
			int n = defense_list.size();
			for (int ii = 0; ii < n; ii++){
				AtkItem item = defense_list.get(ii);
				// hero_pos indexes both the hero array and the slot arrays. A small target is
				// scaled with the attacker's card_scale.
				Hero hh = hero[item.hero_pos];
				
				float xxx = hh.big ? (pos_big_x[item.hero_pos] + card_x_offset) : (pos_x[item.hero_pos] + card_x_offset * card_scale);
				float yyy = hh.big ? (pos_big_y[item.hero_pos] + card_y_offset) : (pos_y[item.hero_pos] + card_y_offset * card_scale);
				
				// Each delta is one sixth of the attacker-to-target vector, and shot j stops j
				// sixths short. From (100,100) to (220,160) the delta is (20,10): shot 0 lands at
				// (220,160) and shot 3 at (160,130). The angle is atan2(10,20) in degrees, about
				// 26.6. A zero x_delta gives ±90 directly.
				float x_delta = (xxx - xx) / 6;
				float y_delta = (yyy - yy) / 6;
				float deg = x_delta == 0 ? (y_delta > 0 ? 90 : -90) : (MathUtils.atan2(y_delta, x_delta) * 57.295776f);
				
				// "arrow" fires one shot over 0.15 s; every other type fires four over 0.3 s.
				int maxn = skill.atk_type.equals("arrow") ? 1 : 4;
				
				// The counter reaches zero at j = 0 for an arrow and at j = 1 otherwise, so each
				// target gets at most one fly particle.
				int cnt = maxn == 1 ? 1 : 2; 
				for (int j = 0; j < maxn; j++){
					final ImageActor shoot = PoolManager.getInstance().allocEffectImageActor();
					shoot.setTextureRegion(texture);
					shoot.setOrigin(width / 2f, texture.getRegionHeight() / 2);
					shoot.setScale(scalexx[j]);
					shoot.setPosition(xx, yy);
					shoot.setRotation(deg);
					shoot.getColor().a = 1;
					
					// After the move and a 0.05 s fade, the shot returns itself to the pool and
					// leaves the stage.
					shoot.addAction(Actions.sequence(Actions.moveTo(xxx - j * x_delta, yyy - j * y_delta, maxn == 1 ? 0.15f : 0.3f), Actions.fadeOut(0.05f), Actions.run(new Runnable(){

						@Override
						public void run() {
							PoolManager.getInstance().releaseEffectImageActor(shoot);
							shoot.remove();
						}
						
					})));
					
					if (--cnt == 0){
						if (isNull(skill.atk_fly_particle) == false){
							final ParticleActor p = PoolManager.getInstance().allocEffectParticleActor( Textures.getInstance().createParticleEffect("images/particles/" + skill.atk_fly_particle) );
							p.setPosition(xx, yy);
							p.start();
							// ParticleEffect durations are in milliseconds, so this is 300 ms, the
							// same as the longer flight time.
							p.getParticle().setDuration(300);
							p.setOrigin(0, 0);
							p.setRotation(deg - 90);
							p.addAction(Actions.moveTo(xxx, yyy, maxn == 1 ? 0.15f : 0.3f));
							
							stage.addActor(p);
						}						
					}
					
					stage.addActor(shoot);
				}
			}
		}
		
		if (isNull(skill.def_full_effect) == false){
			Actor effect_actor = null;
			
			// XAnimationActor: .xml
			if (skill.def_full_effect.endsWith(".xml")){
				final XAnimationActor effect = PoolManager.getInstance().allocXAnimationActor( Textures.createAnimation("images/" + skill.def_full_effect) );
				effect.setPosition( 0, pos > 5 ? -400 : 0 );
				effect.changeAction(null);
				effect.setRemovable(false);
				
				effect.addAction(Actions.sequence(Actions.delay(0.2f), Actions.run(new Runnable(){

					@Override
					public void run() {
						effect.changeAction("action");
						effect.setRemovable(true);						
					}
					
				})));
				effect_actor = effect;
			}
			
			// Armature: .ExportJson
			else if (skill.def_full_effect.endsWith(".ExportJson")){
				Armature armature = this.getArmatureEffect(skill.def_full_effect, skill.def_full_armature, null);
				if (armature != null){
				// Centered at x 240, at the row of slot 0 when the attacker's slot is above 5 and
				// at the row of slot 6 otherwise, using the small-card scale.
				armature.setPosition(240, pos > 5 ? pos_y[0] + card_y_offset * card_scale : pos_y[6] + card_y_offset * card_scale);
				armature.setScale(1.0f);
				
				armature.addAction(Actions.sequence(Actions.visible(false), Actions.delay(0.3f), Actions.visible(true)));
				}
				// A missing armature leaves this null, so nothing is added.
				effect_actor = armature;
			}
			
			if (effect_actor != null){
				stage.addActor(effect_actor);
			}
		}
	}
	
	/**
	 * Plays the defender's side of a skill at the defender's anchor. def_ani and def_particle show
	 * at once. later_ani and later_particle appear after a delay, and skill 17 adds its own sprite
	 * drop and blow particle.
	 */
	public void showDefenseSkillEffect(int skill_type, boolean big, int pos, Stage stage, float[] pos_x, float[] pos_y, float[] pos_big_x, float[] pos_big_y, float card_scale){
		SkillNode skill = DataCenter.getSkill(skill_type);
		if (skill == null)
			return;
		
		float xx = big ? (pos_big_x[pos] + card_x_offset) : (pos_x[pos] + card_x_offset * card_scale);
		float yy = big ? (pos_big_y[pos] + card_y_offset) : (pos_y[pos] + card_y_offset * card_scale);
		
		if (isNull(skill.def_ani) == false){
			Armature ani = this.getArmatureEffect(skill.def_ani, skill.def_armature, null);
			if (ani != null){
				ani.setPosition(xx, yy);
				float scale = ani_pic_scale * (big ? 1.0f : card_scale);
				if (skill.flip_y && pos > 5){
					ani.setScale(scale, -scale);
				}
				else{
					ani.setScale(scale, scale);
				}
				stage.addActor(ani);
			}
		}
		
		if (isNull(skill.def_particle) == false){
			ParticleActor particle = PoolManager.getInstance().allocEffectParticleActor( Textures.getInstance().createParticleEffect("images/particles/" + skill.def_particle) );
			particle.setPosition(xx, yy);
			particle.reset();
			particle.setScale(big ? 1.0f : card_scale);
			particle.getParticle().start();
			
			stage.addActor(particle);
		}
		
		if (isNull(skill.later_ani) == false){
			Armature ani = this.getArmatureEffect(skill.later_ani, skill.later_armature, null);
			if (ani != null){
				ani.setPosition(xx, yy);
				float scale = ani_pic_scale * (big ? 1.0f : card_scale);
				if (skill.flip_y && pos > 5){
					ani.setScale(scale, -scale);
				}
				else{
					ani.setScale(scale, scale);
				}
				ani.addAction(Actions.sequence(Actions.visible(false), Actions.delay(0.3f), Actions.visible(true)));
				stage.addActor(ani);
			}
		}
		
		if (isNull(skill.later_particle) == false){
			final ParticleActor particle = PoolManager.getInstance().allocEffectParticleActor( Textures.getInstance().createParticleEffect("images/particles/" + skill.later_particle) );
			particle.setPosition(xx, yy);
			particle.reset();
			particle.setScale(big ? 1.0f : card_scale);
			
			// Skill 26 waits 0.4 s instead of 0.3 s. In both branches the emitter starts only in
			// the runnable, so it begins when the actor becomes visible.
			if( skill_type == 26 ) {
				particle.addAction(Actions.sequence(Actions.visible(false), Actions.delay(0.4f), Actions.run(new Runnable(){                                                                                                     
	
					@Override
					public void run() {
						if (particle != null){
							ParticleEffect effect = particle.getParticle();
							effect.start();
						}
					}
				}), Actions.visible(true)));
			} else {			
				particle.addAction(Actions.sequence(Actions.visible(false), Actions.delay(0.3f), Actions.run(new Runnable(){                                                                                                     
	
					@Override
					public void run() {
						if (particle != null){
							ParticleEffect effect = particle.getParticle();
							effect.start();
						}
	            	}
				}), Actions.visible(true)));
			}

			stage.addActor(particle);
		}
		
		switch(skill_type){
			case 17:{
				// Sprite sequence 3 starts 60 scaled units left of the anchor and 150 above it.
				// After a random wait of up to 0.1 s it starts playing, drops 210 over 0.3 s and
				// fades out during the last 0.2 s.
				final SpriteSequenceActor item = Textures.getInstance().createSpriteSequenceActor(3);
				item.setPosition(xx - 60 * (big ? 1f : card_scale), yy + 150);
				item.start(false);
				item.setStayOnLastFrame(false);
				item.setRemoveWhenFinished(true);
				item.setScale(ani_pic_scale);
				item.addAction(Actions.sequence(Actions.delay(MathUtils.random(0.1f)), Actions.run(new Runnable(){

					@Override
					public void run() {
						item.start(true);						
					}
					
				}), Actions.parallel(Actions.moveBy(0, -210, 0.3f), Actions.sequence(Actions.delay(0.1f), Actions.fadeOut(0.2f)))));
				
				stage.addActor(item);
				
				// The blow particle here is shown first and then started, the reverse of the order
				// used for later_particle above.
				final ParticleActor particle = PoolManager.getInstance().allocEffectParticleActor( Textures.getInstance().createParticleEffect("images/particles/blow") );
				particle.setPosition(xx, yy);
				particle.reset();
				particle.setScale(big ? 1.0f : card_scale);
				particle.addAction(Actions.sequence(Actions.visible(false), Actions.delay(0.3f), Actions.visible(true), Actions.run(new Runnable(){                                                                                                     

					@Override
					public void run() {
						if (particle != null){
							ParticleEffect effect = particle.getParticle();
							effect.start();
						}
					}
				})));
				
				stage.addActor(particle);
				
				break;
			}
			
			default:
				break;
		}
	}
	
	/**
	 * Returns the manager's own list, so changes made by callers change the preloaded templates.
	 */
	public ArrayList<ParticleEffect> getParticleEffectList(){
		return particles;
	}
	
	/**
	 * Treats null, the empty string and the literal text "null" or "NULL" as unset; any other
	 * value, including whitespace, counts as set.
	 */
	public static boolean isNull(String s){
		return s == null || s.equals("") || s.equals("null") || s.equals("NULL");
	}

}
