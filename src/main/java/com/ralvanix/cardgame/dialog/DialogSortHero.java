/*
 * Lets the player pick one of four hero sort orders and applies it to a profile stage on OK. Each
 * sort button saves its code at once through GamePreferences and marks itself as the chosen one.
 * show reads the saved code back, so the marking matches the last choice. OK passes the current
 * code to the MainProfileStage given through setMainProfileStage, if there is one, and closes the
 * dialog.
 */
package com.ralvanix.cardgame.dialog;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.HAlignment;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralvanix.cardgame.AudioController;
import com.ralvanix.cardgame.GamePreferences;
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor.ButtonClickListener;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.scene.profile.MainProfileStage;
import com.ralvanix.cardgame.utils.LocaleManager;

public class DialogSortHero extends IDialog implements ButtonClickListener {

	/**
	 * The sort code is 0 for the type button, 1 for time, 2 for star and 3 for level. The same
	 * values are stored in GamePreferences.
	 */
	private int sort_type = 0;
	private XButtonActor button_ok;
	private ButtonActor button_time, button_type, button_star, button_level;
	/**
	 * This stays null until setMainProfileStage is called, and while it is null OK only dismisses
	 * the dialog.
	 */
	private MainProfileStage main_profile_stage = null;
	
	public DialogSortHero(float width, float height, SpriteBatch sprite_batch) {
		super(width, height, sprite_batch);
		
		TextureAtlas dialog_atlas = Textures.getInstance().getDialogAtlas();
		TextureAtlas atlas = Textures.getInstance().getUITextureAtlas();
		
		ImageActor background = new ImageActor(dialog_atlas.findRegion("optionsbg"));
		
		button_ok = Textures.getInstance().createXButtonActor(atlas.findRegion("btbgs"), 18, "btsok");
		button_ok.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_ok.setButtonClickListener(this);;
		
		BitmapFont font = Textures.getInstance().getBitmapFont(3);
		BitmapFontActor dialog_title = new BitmapFontActor(font, LocaleManager.getString("DIALOG_HERO_SORT_TITLE"), HAlignment.CENTER);
	
		// Inside the constructor these locals shadow the int field sort_type, so sort_type here
		// refers to the texture region.
		TextureRegion sort_time = atlas.findRegion("sorttime");
		TextureRegion sort_type = atlas.findRegion("sorttype");
		TextureRegion sort_star = atlas.findRegion("sortstar");
		TextureRegion sort_level = atlas.findRegion("sortlevel");

		button_time = new ButtonActor(sort_time, sort_time, null);
		button_type = new ButtonActor(sort_type, sort_type, null);
		button_star = new ButtonActor(sort_star, sort_star, null);
		button_level = new ButtonActor(sort_level, sort_level, null);
		
		button_time.setTouchColor(Var.touch_rxx, Var.touch_rxx, Var.touch_rxx);
		button_type.setTouchColor(Var.touch_rxx, Var.touch_rxx, Var.touch_rxx);
		button_star.setTouchColor(Var.touch_rxx, Var.touch_rxx, Var.touch_rxx);
		button_level.setTouchColor(Var.touch_rxx, Var.touch_rxx, Var.touch_rxx);
		
		button_time.setButtonClickListener(this);
		button_type.setButtonClickListener(this);
		button_star.setButtonClickListener(this);
		button_level.setButtonClickListener(this);
		
		background.setPosition(56, 322);
		button_ok.setPosition(205, 351);
		dialog_title.setPosition(240, 565);
		button_time.setPosition(75, 425);
		button_type.setPosition(160, 425);
		button_star.setPosition(250, 425);
		button_level.setPosition(345, 425);
		
		addActor(background);
		addActor(button_ok);
		addActor(dialog_title);
		addActor(button_time);
		addActor(button_type);
		addActor(button_star);
		addActor(button_level);
		
	}
	
	/**
	 * The saved code replaces whatever was last picked in this instance. A code outside 0 to 3
	 * leaves each button's flag as it was from the previous showing.
	 */
	public void show() {
		super.show();
		sort_type = GamePreferences.getSortType();
		if (sort_type == 1) {
			clearDownKeep();
			button_time.is_downing_keep = false;
		} else if (sort_type == 0) {
			clearDownKeep();
			button_type.is_downing_keep = false;
		} else if  (sort_type == 2) {
			clearDownKeep();
			button_star.is_downing_keep = false;
		} else if (sort_type == 3) {
			clearDownKeep();
			button_level.is_downing_keep = false;
		}
	}
	
	/**
	 * Choosing a sort button saves the preference immediately. Closing without OK therefore keeps
	 * the new code for later showings, even though the stage is not re-sorted.
	 */
	@Override
	public void click(Actor actor, float x, float y) {
		AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
		if (actor == button_time) {
			sort_type = 1;
			GamePreferences.setSortType(1);
			clearDownKeep();
			button_time.is_downing_keep = false;
		} else if (actor == button_type){
			sort_type = 0;
			GamePreferences.setSortType(0);
			clearDownKeep();
			button_type.is_downing_keep = false;
		} else if (actor == button_star){
			sort_type = 2;
			GamePreferences.setSortType(2);
			clearDownKeep();
			button_star.is_downing_keep = false;
		} else if (actor == button_level){
			sort_type = 3;
			GamePreferences.setSortType(3);
			clearDownKeep();
			button_level.is_downing_keep = false;
		} else if (actor == button_ok) {
			if (main_profile_stage != null) {
				main_profile_stage.setHeroSort(sort_type, true);
			}
			dismiss();
		}
	}

	public void setMainProfileStage(MainProfileStage profile_stage) {
		main_profile_stage = profile_stage;
	}
	
	/**
	 * Sets every sort button's flag to true, and callers then set the chosen button back to false.
	 * After any selection, exactly one button ends with false.
	 */
	private void clearDownKeep() {
		button_time.is_downing_keep = true;
		button_star.is_downing_keep = true;
		button_type.is_downing_keep = true;
		button_level.is_downing_keep = true;
	}
}
