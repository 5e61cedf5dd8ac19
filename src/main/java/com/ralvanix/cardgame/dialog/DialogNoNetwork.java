/*
 * Warns at login that there is no network connection. Retry asks the LoginScene set by init to
 * reconnect and then closes the dialog. Exit ends the application. init has to be called before
 * Retry can work, since click uses the stored scene.
 */
package com.ralvanix.cardgame.dialog;

import com.badlogic.gdx.Gdx;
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
import com.ralvanix.cardgame.scene.LoginScene;
import com.ralvanix.cardgame.utils.LocaleManager;

public class DialogNoNetwork extends IDialog implements ButtonActor.ButtonClickListener {
	/**
	 * Null until init is called; only the retry button reads it.
	 */
	private LoginScene login_scene;
	
	private BitmapFontActor dialog_title;
	private XBitmapFontActor dialog_content;
	private XButtonActor button_confirm;
	private XButtonActor button_cancel;
	
	public DialogNoNetwork(float width, float height, SpriteBatch batch){
		super(width, height, batch);
		
		TextureAtlas dialog_atlas = Textures.getInstance().getDialogAtlas();
		TextureAtlas text_atlas = Textures.getInstance().getUITextureAtlas();
		
		ImageActor background = new ImageActor(dialog_atlas.findRegion("optionsbg"));
		
		BitmapFont font_a = Textures.getInstance().getBitmapFont(3);
		BitmapFont font_b = Textures.getInstance().getBitmapFont(1);
		
		dialog_title = new BitmapFontActor(font_a, LocaleManager.getString("DIALOG_WARN_NO_NETWORK_TITLE"), BitmapFont.HAlignment.CENTER);
		
		dialog_content = new XBitmapFontActor(font_b, LocaleManager.getString("DIALOG_WARN_NO_NETWORK_CONTENT"), BitmapFont.HAlignment.CENTER);
		dialog_content.setTextWidth(340);
		
		TextureRegion button_background = text_atlas.findRegion("btbgsb");
		button_confirm = Textures.getInstance().createXButtonActor(button_background, 18, "btretry");
		button_confirm.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_confirm.setButtonClickListener(this);
		// The ids 11 and 12 tag the buttons, but click itself tells them apart by comparing
		// references.
		button_confirm.unique_id = 11;
		
		button_cancel = Textures.getInstance().createXButtonActor(button_background, 18, "btexit");
		button_cancel.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
		button_cancel.setButtonClickListener(this);
		button_cancel.unique_id = 12;
		
		background.setPosition(46, 322);
		dialog_title.setPosition(240, 567);
		dialog_content.setPosition(70, 470);
		// Retry sits on the right and exit on the left, both at the same height.
		button_confirm.setPosition(270, 355);
		button_cancel.setPosition(100, 355);
		
		addActor(background);
		addActor(dialog_title);
		addActor(dialog_content);
		addActor(button_confirm);
		addActor(button_cancel);
	}
	
	public void init(LoginScene scene){
		login_scene = scene;
	}

	@Override
	public void click(Actor actor, float x, float y) {
		AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
		if(actor == button_confirm){
			// Reconnect is requested with null and -1 before the dialog closes itself.
			login_scene.retryConnect(null, -1);
			dismiss();
		}
		// This is a separate if rather than else-if, but one click's actor can match only one
		// button, so at most one branch runs.
		if(actor == button_cancel){
			// Gdx.app.exit ends the whole application rather than just closing this dialog.
			Gdx.app.exit();
		}
	}

}
