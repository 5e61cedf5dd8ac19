/*
 * Shows a dialog offering two actions, sending an invite or viewing invitations, plus a close
 * button. The dialog itself is the click listener for all three buttons. Every click plays the
 * button sound, and then the clicked actor is matched by reference. Each branch dismisses the
 * dialog, and the two action branches then pass a distinct code to Gdx.app.doOtherStuff.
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

public class DialogGoogleInvite extends IDialog implements ButtonActor.ButtonClickListener{

    private XButtonActor button_invite;
    private XButtonActor button_invitations;
    private ButtonActor button_close;

    public DialogGoogleInvite(float width, float height, SpriteBatch sprite_batch) {
        super(width, height, sprite_batch);

        TextureAtlas dialog_atlas = Textures.getInstance().getDialogAtlas();
        TextureAtlas atlas = Textures.getInstance().getUITextureAtlas();

        BitmapFont font_a = Textures.getInstance().getBitmapFont(3);
        BitmapFont font_b = Textures.getInstance().getBitmapFont(1);

        BitmapFontActor dialog_title = new BitmapFontActor(font_a, LocaleManager.getString("DIALOG_GOOGLE_INVITE_TITLE"), BitmapFont.HAlignment.CENTER);

        XBitmapFontActor dialog_content = new XBitmapFontActor(font_b, LocaleManager.getString("DIALOG_GOOGLE_INVITE_CONTENT"), BitmapFont.HAlignment.CENTER);
        // Wraps the body text at 360 pixels; starting at x 60, it spans to x 420.
        dialog_content.setTextWidth(360);

        ImageActor background = new ImageActor(dialog_atlas.findRegion("optionsbg"));

        // Both action buttons share this background region and differ only in the name passed as
        // the last argument to createXButtonActor.
        TextureRegion normal_region = atlas.findRegion("btbgsb");
        button_invite = Textures.getInstance().createXButtonActor(normal_region, 18, "btinvite");
        button_invite.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
        button_invite.setButtonClickListener(this);

        button_invitations = Textures.getInstance().createXButtonActor(normal_region, 18, "btinvitation");
        button_invitations.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
        button_invitations.setButtonClickListener(this);

        button_close = new ButtonActor(atlas.findRegion("btclose2"));
        button_close.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
        button_close.setButtonClickListener(this);

        // The two action buttons sit on one row at y 341, invite at x 100 and invitations at x
        // 270. Close goes near the top at (384, 516), just under the title at y 547.
        background.setPosition(46, 302);
        button_invite.setPosition(100, 341);
        button_invitations.setPosition(270, 341);
        button_close.setPosition(384, 516);
        dialog_title.setPosition(240, 547);
        dialog_content.setPosition(60, 460);

        addActor(background);
        addActor(button_invite);
        addActor(button_invitations);
        addActor(button_close);
        addActor(dialog_title);
        addActor(dialog_content);
    }

    @Override
    public void click(Actor actor, float x, float y) {
        // The sound plays before matching, so it also plays for an actor that matches none of the
        // three buttons.
        AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);

        if (actor == button_invitations) {
            // The dialog is dismissed before doOtherStuff is called with code 21 for the
            // invitations button.
            dismiss();
            Gdx.app.doOtherStuff(21);
        } else if (actor == button_invite) {
            // The invite button follows the same order: dismiss first, then code 20.
            dismiss();
            //实现邀请功能
            Gdx.app.doOtherStuff(20);
        } else if(actor == button_close){
            dismiss();
        }
    }

}
