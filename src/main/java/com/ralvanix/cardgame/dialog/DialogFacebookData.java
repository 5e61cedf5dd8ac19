/*
 * Builds a two-choice dialog whose title and message come from the DIALOG_WARN_FACEBOOK_BIND
 * localized strings, with a load-data button, a keep-data button and a close button over a shared
 * background panel. Only the close button is wired to this class in the constructor, and click()
 * dismisses the dialog for it. The two choice buttons get their listener only from init(),
 * supplied by the caller, who tells them apart by unique_id 1 and 2. Clicks on the choices
 * therefore reach the caller only after init() has been called.
 */
package com.ralvanix.cardgame.dialog;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralvanix.cardgame.AudioController;
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.XBitmapFontActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.utils.LocaleManager;

public class DialogFacebookData extends IDialog implements ButtonActor.ButtonClickListener {

	private BitmapFontActor dialog_title;
	private XBitmapFontActor dialog_content;
	
	private XButtonActor button_use_a;
	private XButtonActor button_use_b;
	
	/**
	 * A plain image ButtonActor, unlike the two labelled XButtonActor choices.
	 */
	private ButtonActor button_close;
	
	public DialogFacebookData(float width, float height, SpriteBatch sprite_batch) {
		super(width, height, sprite_batch);
		
		final TextureAtlas dialog_atlas = Textures.getInstance().
				  getDialogAtlas();
		final TextureAtlas atlas = Textures.getInstance().getUITextureAtlas();
		ImageActor background = new ImageActor(dialog_atlas.findRegion("optionsbg"));
				
		// title
		final BitmapFont font_a = Textures.getInstance().getBitmapFont(3);
		final BitmapFont font_b = Textures.getInstance().getBitmapFont(1);
		
		dialog_title = new BitmapFontActor(font_a, LocaleManager.getString("DIALOG_WARN_FACEBOOK_BIND_TITLE"), BitmapFont.HAlignment.CENTER);
		
		dialog_content = new XBitmapFontActor(font_b
				, LocaleManager.getString("DIALOG_WARN_FACEBOOK_BIND_CONTENT")
				, BitmapFont.HAlignment.CENTER);
		dialog_content.setTextWidth(360);
		final TextureRegion normal_region = atlas.findRegion("btbgsb");
		// use 1	
		button_use_a = Textures.getInstance().createXButtonActor(normal_region, 18, "btloaddata");
		button_use_a.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		// The caller's listener reads this id to separate this choice from the other one, which
		// gets 2.
		button_use_a.unique_id = 1;
		
		// use 2
		button_use_b = Textures.getInstance().createXButtonActor(normal_region, 18, "btkeepdata");
		button_use_b.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);	
		button_use_b.unique_id = 2;
		// close
		button_close = new ButtonActor(atlas.findRegion("btclose2"));
		button_close.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		// Only the close button is routed to this class; the choices wait for init().
		button_close.setButtonClickListener(this);
	
		// layout
	
		background.setPosition(46, 322);
		dialog_title.setPosition(240, 567);
		dialog_content.setPosition(60, 470);
		button_close.setPosition(384, 536);
		button_use_a.setPosition(101, 360);
		button_use_b.setPosition(266, 360);
		
		
		addActor(background);
		addActor(button_use_a);
		addActor(button_use_b);
		addActor(button_close);
		addActor(dialog_title);
		addActor(dialog_content);
	}
	
	/**
	 * Both choices share one caller listener, which must read unique_id or compare actors to know
	 * which was pressed.
	 */
	public void init(ButtonActor.ButtonClickListener click_listener) {
		button_use_a.setButtonClickListener(click_listener);
		button_use_b.setButtonClickListener(click_listener);
	}

	@Override
	public void click(Actor actor, float x, float y) {
		// Plays the sound before matching; with the constructor's wiring only the close button
		// reaches here, and it just dismisses.
		AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
		
		if (actor == button_close) {
			this.dismiss();
		} 
	}
	
}
