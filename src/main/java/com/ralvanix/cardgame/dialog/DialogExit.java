/*
 * Builds a confirmation dialog with a background panel, a localized title and wrapped message, and
 * three buttons. The constructor loads atlases and fonts from the shared Textures singleton,
 * creates and places every actor, and registers this object as the click listener for all three
 * buttons. Showing the dialog also reports the current team's captain to the server when a
 * connection is up. click() plays the button sound first, then exits the app, closes the dialog,
 * or closes it and makes a platform call.
 */
package com.ralvanix.cardgame.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralvanix.cardgame.AudioController;
import com.ralvanix.cardgame.GamePreferences;
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.XBitmapFontActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.model.Team;
import com.ralvanix.cardgame.net.CardCommunication;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.utils.LocaleManager;

public class DialogExit extends IDialog implements ButtonActor.ButtonClickListener {
	
	private BitmapFontActor dialog_title;
	private XBitmapFontActor dialog_content;
	
	/**
	 * Kept as fields so click() can tell which button fired by comparing the actor reference.
	 */
	private XButtonActor button_retry;
	private XButtonActor button_cancel;
	private XButtonActor button_moregame;
	
	
	public DialogExit(float width, float height, SpriteBatch sprite_batch) {
		super(width, height, sprite_batch);
	    
		final TextureAtlas dialog_atlas = Textures.getInstance().getDialogAtlas();
		final TextureAtlas text_atlas = Textures.getInstance().getUITextureAtlas();	 
		final BitmapFont font = Textures.getInstance().getBitmapFont(3);
		final BitmapFont font_b = Textures.getInstance().getBitmapFont(1);
		
		dialog_title = new BitmapFontActor(font, LocaleManager.getString("DIALOG_EXIT_TITLE"), BitmapFont.HAlignment.CENTER);
		dialog_content = new XBitmapFontActor(font_b
				, LocaleManager.getString("DIALOG_EXIT_CONTENT")
				, BitmapFont.HAlignment.CENTER);
		// Limits message lines to 360 units; with the left edge at x 60, the text reaches to about
		// x 420.
		dialog_content.setTextWidth(360);
		ImageActor background = new ImageActor(dialog_atlas.findRegion("optionsbg"));
		
		final TextureRegion normal_region = text_atlas.findRegion("btbgsb");
		final TextureRegion red_region = text_atlas.findRegion("btbgr");
		button_retry = Textures.getInstance().createXButtonActor(normal_region, 18, "btexit");
		button_cancel = Textures.getInstance().createXButtonActor(normal_region, 18, "btcancel");
		button_moregame = Textures.getInstance().createXButtonActor(red_region, 18, "btmoregamex");

		
		button_retry.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_cancel.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_moregame.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_retry.setButtonClickListener(this);
		button_cancel.setButtonClickListener(this);
		button_moregame.setButtonClickListener(this);
		
		// layout
	
		background.setPosition(46,302);
		button_retry.setPosition(100,385);
		button_cancel.setPosition(270,385);
		button_moregame.setPosition(182,325);
		dialog_title.setPosition(240, 547);
		dialog_content.setPosition(60 + 0, 480);
		
		
		// Actors are added back to front, so the background goes first and is drawn under the
		// buttons and text added after it.
		addActor(background);
		addActor(button_retry);
		addActor(button_cancel);
		addActor(button_moregame);
		addActor(dialog_title);
		addActor(dialog_content);
	}
	
	@Override
	public void show() {
		super.show();
		// Everything after super.show() is wrapped, so an exception while reporting the captain is
		// only printed and the dialog stays shown.
		try {
			if (CardCommunication.getInstance().getConnectionStatus()) {
				// 发送当前主力给后台
				int team_index = GamePreferences.getTeamIndex();
				Team tt = ItemManager.getInstance().getTeam(team_index);
				// If no team exists at the saved index, the captain of team 0 is sent instead.
				if (tt == null) {
					
					CardCommunication.getInstance().uploadMainHeroRequest(ItemManager.getInstance().getTeam(0).getCaptainId() );
				} else {
					CardCommunication.getInstance().uploadMainHeroRequest(tt.getCaptainId() );
				}
			}
		} catch (Exception xe) {
			xe.printStackTrace();
		}
	}
	
	@Override
	public void click(Actor actor, float x, float y) {
		// The sound plays for every click before the actor is matched, even when the click goes on
		// to exit the app.
		AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
		
		// Identity comparison against the stored fields picks the action; an actor matching none
		// of the three only plays the sound.
		if (actor == button_retry) {
			Gdx.app.exit();
		} else if (actor == button_cancel) {
			this.dismiss();
		} else if (actor == button_moregame) {
			// Dismisses first, so the dialog is closed before the platform call, and an exception
			// from that call is only printed.
			this.dismiss();
			try {
				Gdx.app.doOtherStuff(7);
			} catch (Exception xe) {
				xe.printStackTrace();
			}
		}
	}
}
