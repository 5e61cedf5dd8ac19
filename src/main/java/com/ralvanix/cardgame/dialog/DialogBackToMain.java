/*
 * Builds a confirmation dialog with a background, a centred title, wrapped body text and two
 * buttons, exit and cancel. The constructor makes this dialog the listener of both buttons. init
 * then hands the exit button to a listener supplied by the caller, so the caller handles exit
 * while cancel stays with this dialog. Until init is called, an exit click only reaches click
 * below, which plays the button sound and does nothing else.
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

public class DialogBackToMain extends IDialog implements ButtonActor.ButtonClickListener
{
    private XButtonActor button_exit, button_cancel;

    public DialogBackToMain(final float width,
                            final float height,
                            final SpriteBatch sprite_batch)
    {
        super(width, height, sprite_batch);
        TextureAtlas dialog_atlas, text_atlas;
        BitmapFont font;
        BitmapFont font_b;
        XBitmapFontActor dialog_content;
        BitmapFontActor dialog_title;
        ImageActor background;
        TextureRegion normal_region;

        dialog_atlas = Textures.getInstance().getDialogAtlas();
        text_atlas   = Textures.getInstance().getUITextureAtlas();
        font         = Textures.getInstance().getBitmapFont(3);
        font_b       = Textures.getInstance().getBitmapFont(1);
        dialog_title = new BitmapFontActor(
            font, LocaleManager.getString("DIALOG_BACK_TO_MAIN_TITLE"),
            BitmapFont.HAlignment.CENTER);
        dialog_content = new XBitmapFontActor(
            font_b, LocaleManager.getString("DIALOG_BACK_TO_MAIN_CONTENT"),
            BitmapFont.HAlignment.CENTER);
        // The body text wraps at 360 px. Placed at x = 60, it spans 60 to 420 and is centred on x
        // = 240, the same x the title is placed at.
        dialog_content.setTextWidth(360);
        background = new ImageActor(dialog_atlas.findRegion("optionsbg"));
        normal_region = text_atlas.findRegion("btbgsb");
        button_exit = Textures.getInstance().createXButtonActor(
            normal_region, 18, "btexit");
        button_exit.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
        button_exit.unique_id = 11;
        // This listener is temporary for the exit button: init replaces it there, while the cancel
        // button keeps this dialog as its listener.
        button_exit.setButtonClickListener(this);
        button_cancel = Textures.getInstance().createXButtonActor(
            normal_region, 18, "btcancel");
        button_cancel.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
        button_cancel.unique_id = 12;
        button_cancel.setButtonClickListener(this);
        background.setPosition(46, 302);
        button_exit.setPosition(100, 341);
        button_cancel.setPosition(270, 341);
        dialog_title.setPosition(240, 547);
        dialog_content.setPosition(60, 460);
        addActor(background);
        addActor(button_exit);
        addActor(button_cancel);
        addActor(dialog_title);
        addActor(dialog_content);
    }
    
    /**
     * Routes exit clicks to the caller's listener. Call it after construction and before the
     * dialog is used, because the constructor's own handler ignores exit.
     */
    public void init(final ButtonActor.ButtonClickListener listener)
    {
        button_exit.setButtonClickListener(listener);
    }

    public void click(final Actor actor, final float x, final float y)
    {
        AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
        // Only cancel closes the dialog. Any other actor, such as exit before init has been
        // called, just gets the sound.
        if (actor == button_cancel) dismiss();
    }
}
