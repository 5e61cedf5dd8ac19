/*
 * Asks the player to rate the game, with a rate button and a later button side by side under a
 * centred title and wrapped message. Both buttons close the dialog; only the rate button goes on
 * to call Gdx.app.doOtherStuff(8) and record the rating through GamePreferences.setRated.
 */
package com.ralvanix.cardgame.dialog;

import com.badlogic.gdx.Gdx;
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
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.XBitmapFontActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.utils.LocaleManager;

public class DialogRate extends IDialog implements ButtonActor.ButtonClickListener {
    private XButtonActor button_rate, button_later;
    private XBitmapFontActor dialog_content;
    private BitmapFontActor dialog_title;

    public DialogRate(float w, float h, SpriteBatch sprite_batch) {
        super(w, h, sprite_batch);
        TextureAtlas dialog_atlas = Textures.getInstance().getDialogAtlas();
        TextureAtlas text_atlas = Textures.getInstance().getUITextureAtlas();

        BitmapFont font = Textures.getInstance().getBitmapFont(3);
        BitmapFont font_b = Textures.getInstance().getBitmapFont(1);

        dialog_title = new BitmapFontActor(font,
                LocaleManager.getString("DIALOG_RATE_TITLE"),
                HAlignment.CENTER);

        dialog_content = new XBitmapFontActor(font_b,
                LocaleManager.getString("DIALOG_RATE_CONTENT"),
                HAlignment.CENTER);
        // A 360-wide block placed at x=60 is centred on x=240, matching the title's centre.
        dialog_content.setTextWidth(400 - 40);
        ImageActor background = new ImageActor(
                dialog_atlas.findRegion("optionsbg"));
        // Both buttons share the "btbgsb" background, so they match in size; x=100 and x=270 place
        // them on either side of the centre.
        TextureRegion normal_region = text_atlas.findRegion("btbgsb");
        button_rate = Textures.getInstance().createXButtonActor(normal_region, 18,
                "btrate");
        button_later = Textures.getInstance().createXButtonActor(normal_region, 18,
                "btlater");

        button_rate.setTouchColor(Var.touch_rgb, Var.touch_rgb,
                Var.touch_rgb);
        button_later.setTouchColor(Var.touch_rgb, Var.touch_rgb,
                Var.touch_rgb);

        button_rate.setButtonClickListener(this);
        button_later.setButtonClickListener(this);

        background.setPosition(46, 302);
        button_rate.setPosition(100, 341);
        button_later.setPosition(270, 341);
        dialog_title.setPosition(240, 547);
        dialog_content.setPosition(240 - 180, 470);

        addActor(background);
        addActor(button_rate);
        addActor(button_later);
        addActor(dialog_title);
        addActor(dialog_content);
    }

    @Override
    public void click(Actor actor, float x, float y) {
        AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
        if (actor == button_rate) {
            // The dialog closes before the platform call, so it is gone even if that call throws.
            dismiss();
            try {
                Gdx.app.doOtherStuff(8);
                // setRated runs only if the call above returns normally; an exception skips it and
                // is just printed.
                GamePreferences.setRated();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (actor == button_later) {
            dismiss();
        }
    }

}
