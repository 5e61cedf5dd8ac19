/*
 * Keeps reusable instances of scheduled runnables, display actors and model items in one lazily
 * created shared instance. Callers take an object with an alloc method and hand it back with the
 * matching release method instead of constructing a new one each time. Each kind has its own list
 * used as a stack. Allocation takes the last element, reinitialises it with the given arguments
 * where the type offers a setter or init, and removes it, falling back to a constructor when the
 * list is empty. Release only appends, so reuse depends on callers returning objects.
 */
package com.ralvanix.cardgame.utils;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.ralvanix.cardgame.engine.Scene;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.ParticleActor;
import com.ralvanix.cardgame.engine.actor.TextSpriteSequenceActor;
import com.ralvanix.cardgame.engine.actor.TextTextureRegionActor;
import com.ralvanix.cardgame.engine.animation.XAnimation;
import com.ralvanix.cardgame.engine.animation.XAnimationActor;
import com.ralvanix.cardgame.model.ChatItem;
import com.ralvanix.cardgame.model.MapItem;
import com.ralvanix.cardgame.model.RewardItem;

import java.util.ArrayList;

/**
 * The recycle pool
 */
public class PoolManager {
	/**
	 * Shared instance created on the first getInstance call and reset to null by dispose.
	 */
	private static PoolManager _instance;

	public static PoolManager getInstance() {
		if (null == _instance) {
			_instance = new PoolManager();	
		}
		return _instance;
	}
	
	/**
	 * Empties the pooled lists it names and then drops the instance, so the next getInstance call
	 * builds a fresh manager whose lists start empty; an exception while clearing is printed and
	 * the instance is still discarded.
	 */
	public static void dispose(){
		try {
			if (null != _instance)
			{
				_instance.effect_animation_pool.clear();
				_instance.effect_image_pool.clear();
				_instance.effect_particle_pool.clear();
				_instance.effect_text_pool.clear();
				_instance.effect_text_sprite_pool.clear();
				_instance.effect_text_textureregion_pool.clear();
				_instance.reward_item_pool.clear();
				_instance.map_item_pool.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		_instance = null;
	}
	
	private PoolManager() {

	}
	
	private ArrayList<Scene.ScheduleRunnable> runnable_pool = new ArrayList<Scene.ScheduleRunnable>(); 
	/**
	 * Reuses the most recently recycled runnable: with three pooled entries, index 2 is reset
	 * through init with the new delay and task and then removed by index, leaving two; with none,
	 * a new one is built from the same arguments.
	 */
	public Scene.ScheduleRunnable allocScheduleRunnable(float delay_time,
			Runnable runnable) {
		int size = runnable_pool.size();
		Scene.ScheduleRunnable result;
		if (size > 0) {
			result = runnable_pool.get(size - 1);
			result.init(delay_time, runnable);
			runnable_pool.remove(size - 1);
		} else {
			result = new Scene.ScheduleRunnable(delay_time, runnable);
		}
		return result;
	}

	/**
	 * Appends the runnable for later reuse; allocScheduleRunnable hands it out again before any
	 * older entry.
	 */
	public void recycleScheduleRunnable(Scene.ScheduleRunnable shit) {
		runnable_pool.add(shit);
	}
	
	private ArrayList<BitmapFontActor> effect_text_pool = new ArrayList<BitmapFontActor>();
	public BitmapFontActor allocEffectTextActor(BitmapFont bitmap_font) {
		BitmapFontActor actor;
		if (effect_text_pool.size() > 0) {
			actor = effect_text_pool.get(effect_text_pool.size() - 1);
			actor.setBitmapFont(bitmap_font);
			effect_text_pool.remove(actor);
		} else {
			// A fresh actor starts with the text "0" centred; a recycled one is only given the new
			// font here.
			actor = new BitmapFontActor(bitmap_font, "0", BitmapFont.HAlignment.CENTER);
		}
		return actor;
	}

	public void releaseEffectTextActor(BitmapFontActor actor) {
		effect_text_pool.add(actor);
	}
	
	private ArrayList<MapItem> map_item_pool = new ArrayList<MapItem>();
	public MapItem allocMapItem() {
		MapItem actor;
		if (map_item_pool.size() > 0) {
			actor = map_item_pool.get(map_item_pool.size() - 1);
			// The reused item is reset through its own init while it is still in the list, then
			// taken out.
			actor.init();
			map_item_pool.remove(actor);
		} else {
			actor = new MapItem();
		}
		return actor;
	}

	public void releaseMapItem(MapItem actor) {
		map_item_pool.add(actor);
	}
	
	private ArrayList<ChatItem> chat_item_pool = new ArrayList<ChatItem>();
	public ChatItem allocChatItem() {
		ChatItem actor;
		if (chat_item_pool.size() > 0) {
			actor = chat_item_pool.get(chat_item_pool.size() - 1);
			actor.init();
			chat_item_pool.remove(actor);
		} else {
			actor = new ChatItem();
		}
		return actor;
	}

	public void releaseChatItem(ChatItem actor) {
		chat_item_pool.add(actor);
	}
	
	private ArrayList<TextSpriteSequenceActor> effect_text_sprite_pool = new ArrayList<TextSpriteSequenceActor>();
	public TextSpriteSequenceActor allocEffectTextSpriteActor(Sprite[] sprite, String map_string) {
		TextSpriteSequenceActor actor;
		if (effect_text_sprite_pool.size() > 0) {
			actor = effect_text_sprite_pool.get(effect_text_sprite_pool.size() - 1);
			actor.setSprites(sprite, map_string);
			effect_text_sprite_pool.remove(actor);
		} else {
			actor = new TextSpriteSequenceActor(sprite, map_string);
		}
		return actor;
	}

	public void releaseEffectTextSpriteActor(TextSpriteSequenceActor actor) {
		effect_text_sprite_pool.add(actor);
	}
	
	private ArrayList<TextTextureRegionActor> effect_text_textureregion_pool = new ArrayList<TextTextureRegionActor>();
	public TextTextureRegionActor allocEffectTextTextureRegionActor(TextureRegion[] sprite, String map_string) {
		TextTextureRegionActor actor;
		if (effect_text_textureregion_pool.size() > 0) {
			actor = effect_text_textureregion_pool.get(effect_text_textureregion_pool.size() - 1);
			actor.setTextureRegions(sprite, map_string);
			effect_text_textureregion_pool.remove(actor);
		} else {
			actor = new TextTextureRegionActor(sprite, map_string);
		}
		return actor;
	}

	public void releaseEffectTextTextureRegionActor(TextTextureRegionActor actor) {
		effect_text_textureregion_pool.add(actor);
	}
	
	private ArrayList<ImageActor> effect_image_pool = new ArrayList<ImageActor>();
	/**
	 * Nothing is reset on this path, so a recycled image actor comes back with whatever state it
	 * had when released.
	 */
	public ImageActor allocEffectImageActor() {
		ImageActor actor;
		if (effect_image_pool.size() > 0) {
			actor = effect_image_pool.get(effect_image_pool.size() - 1);
			effect_image_pool.remove(actor);
		} else {
			actor = new ImageActor();
		}
		return actor;
	}

	public void releaseEffectImageActor(ImageActor actor) {
		effect_image_pool.add(actor);
	}
	
	private ArrayList<RewardItem> reward_item_pool = new ArrayList<RewardItem>();
	public RewardItem allocRewardItem() {
		RewardItem actor;
		if (reward_item_pool.size() > 0) {
			actor = reward_item_pool.get(reward_item_pool.size() - 1);
			// Unlike the map and chat item paths, the item is removed from the list first and
			// reset afterwards.
			reward_item_pool.remove(actor);
			actor.init();
		} else {
			actor = new RewardItem();
		}
		return actor;
	}

	public void releaseRewardItem(RewardItem actor) {
		reward_item_pool.add(actor);
	}
	
	private ArrayList<ParticleActor> effect_particle_pool = new ArrayList<ParticleActor>();
	public ParticleActor allocEffectParticleActor(ParticleEffect particle) {
		ParticleActor result;
		if (effect_particle_pool.size() > 0) {
			result = effect_particle_pool.get(effect_particle_pool.size() - 1);
			result.setParticleEffect(particle);
			// The pool link is set on both branches, so every actor this returns has been pointed
			// back at this manager.
			result.setRecyclePool(this);
			effect_particle_pool.remove(result);
		} else {
			result = new ParticleActor(particle);
			result.setRecyclePool(this);
		}
		return result;
	}

	public void releaseEffectParticleActor(ParticleActor actor) {
		effect_particle_pool.add(actor);
	}
	
	private ArrayList<XAnimationActor> effect_animation_pool = new ArrayList<XAnimationActor>();

	/**
	 * Recycled actors only receive the new animation here; setRecyclePool is called only when an
	 * actor is first constructed.
	 */
	public XAnimationActor allocXAnimationActor(XAnimation animation) {
		XAnimationActor result;
		if (effect_animation_pool.size() > 0) {
			result = effect_animation_pool.get(effect_animation_pool.size() - 1);
			result.setAnimation(animation);
			effect_animation_pool.remove(result);
		} else {
			result = new XAnimationActor(animation);
			result.setRecyclePool(this);
		}
		return result;
	}

	/**
	 * Appends the actor so the next allocXAnimationActor call returns it before older entries.
	 */
	public void releaseXAnimationActor(XAnimationActor actor) {
		effect_animation_pool.add(actor);
	}
}
