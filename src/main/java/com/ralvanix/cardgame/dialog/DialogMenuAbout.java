/*
 * Displays an about panel holding only a background, a localized title and a close button at fixed
 * positions. The dialog listens to its own close button; click plays the button sound and
 * dismisses when that button is the source.
 */
package com.ralvanix.cardgame.dialog;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralvanix.cardgame.AudioController;
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.utils.LocaleManager;

public class DialogMenuAbout extends IDialog implements ButtonActor.ButtonClickListener {

    /**
     * Stored so click can match the clicked actor against it by reference.
     */
    private ButtonActor button_close;

    public DialogMenuAbout(float width, float height, SpriteBatch batch) {
        super(width, height, batch);

        TextureAtlas dialog = Textures.getInstance().getDialogAtlas();
        TextureAtlas atlas = Textures.getInstance().getUITextureAtlas();

        //background
        ImageActor bk = new ImageActor(dialog.findRegion("rewardbg"));
        // Uses the same region and offset as the help and latest-event dialogs, keeping the title
        // and close button at matching spots.
        bk.setPosition(13.5f, 244.5f);
        addActor(bk);

        //font
        BitmapFont font_a = Textures.getInstance().getBitmapFont(3);

        //title
        final BitmapFontActor title_dialog = new BitmapFontActor(font_a, LocaleManager.getString("DIALOG_ABOUT_TITLE"), BitmapFont.HAlignment.CENTER);
        title_dialog.setPosition(240, 575);
        addActor(title_dialog);

        button_close = new ButtonActor(atlas.findRegion("btclose2"));
        button_close.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
        button_close.setButtonClickListener(this);
        button_close.setPosition(422, 542);
        addActor(button_close);
    }

    @Override
    public void click(Actor actor, float x, float y) {
        // Plays for every click before the source is checked, so any other button wired to this
        // listener would also get the sound.
        AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);

        if (actor == button_close) {
            // Only the close button dismisses; clicks from other actors get the sound and nothing
            // more.
            dismiss();
        }

    }
}
