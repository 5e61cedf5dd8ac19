/*
 * Builds a modal that tells the player they were removed and offers one button that quits the
 * application. The constructor loads fonts and regions from the shared Textures singleton. It
 * places a background, an exit button, a title and a wrapped content line at fixed coordinates,
 * and registers the dialog as the button's click listener. click then plays the button sound and
 * closes the app when the exit button is the source.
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
import com.ralvanix.cardgame.utils.LocaleManager;

/**
 * Dialog exit trò chơi.
 */
public class DialogKickOff extends IDialog implements ButtonActor.ButtonClickListener {

	private BitmapFontActor dialog_title;
	private XBitmapFontActor dialog_content;
	/**
	 * Kept as a field so click can compare the clicked actor against it by identity.
	 */
	private XButtonActor button_exit;

    public DialogKickOff(float width, float height, SpriteBatch sprite_batch) {
		super(width, height, sprite_batch);
		TextureAtlas dialog_atlas = Textures.getInstance().getDialogAtlas();
        TextureAtlas text_atlas = Textures.getInstance().getUITextureAtlas();

		//font
		BitmapFont font = Textures.getInstance().getBitmapFont(3);
		BitmapFont font_b = Textures.getInstance().getBitmapFont(1);
		// The title reuses the exit dialog's localized title, while the body below takes the
		// kick-off text.
		dialog_title = new BitmapFontActor(font, LocaleManager.getString("DIALOG_EXIT_TITLE"), BitmapFont.HAlignment.CENTER);
        dialog_content = new XBitmapFontActor(font_b, LocaleManager.getString("DIALOG_KICK_OFF_CONTENT"), BitmapFont.HAlignment.CENTER);
        // Caps the body line at 360 units so longer localized text wraps within the dialog rather
        // than running on in one line.
        dialog_content.setTextWidth(360);

        //button
        ImageActor background = new ImageActor(dialog_atlas.findRegion("optionsbg"));
        TextureRegion normal_region = text_atlas.findRegion("btbgsb");
        final int button_x = 18;
        button_exit = Textures.getInstance().createXButtonActor(normal_region, button_x, "btexit");
        button_exit.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
        // The dialog itself handles clicks; without this the exit button would react to touches
        // but trigger nothing.
        button_exit.setButtonClickListener(this);

        //position
        background.setPosition(46, 302);
        button_exit.setPosition(180, 355);
        dialog_title.setPosition(240, 547);
        dialog_content.setPosition(60, 455);

        //add actor
        addActor(background);
        addActor(button_exit);
        addActor(dialog_title);
        addActor(dialog_content);
	}

    @Override
    public void click(Actor actor, float x, float y) {
        // The sound plays for any click reaching this listener, before the source is checked.
        AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
        if (actor == button_exit) {
            // Asks libGDX to end the whole application instead of only dismissing the dialog.
            Gdx.app.exit();
        }
    }
}
