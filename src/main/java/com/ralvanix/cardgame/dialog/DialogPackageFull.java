/*
 * Tells the player their card storage is full and offers three ways out: jump to the hero profile,
 * jump to enhancing, which needs item level 7, or expand storage, which stops at 200 slots. show
 * refreshes the enhance button's tint each time the dialog appears so its greyed look matches the
 * current level, and click repeats the same level check before acting, so look and behaviour
 * agree. The two navigation paths both close this dialog and dialog 16, then switch the main scene
 * to its profile stage, passing 1 or 2.
 */
package com.ralvanix.cardgame.dialog;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.HAlignment;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralvanix.cardgame.AudioController;
import com.ralvanix.cardgame.DoodleHelper;
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.XBitmapFontActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.scene.MainScene;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.Utils;

public class DialogPackageFull extends IDialog implements ButtonActor.ButtonClickListener {

    private ButtonActor button_close;
    private XButtonActor button_to_hero;
    private XButtonActor button_enhance;
    private XButtonActor button_expand;

    public DialogPackageFull(float w, float h, SpriteBatch sprite_batch) {
        super(w, h, sprite_batch);
        TextureAtlas dialog_atlas = Textures.getInstance().getDialogAtlas();
        TextureAtlas atlas = Textures.getInstance().getUITextureAtlas();

        ImageActor background = new ImageActor(
                dialog_atlas.findRegion("optionsbg"));

        BitmapFont font_a = Textures.getInstance().getBitmapFont(3);
        BitmapFont font_b = Textures.getInstance().getBitmapFont(1);

        BitmapFontActor dialog_title = new BitmapFontActor(
                font_a,
                LocaleManager.getString("DIALOG_BOX_FULL_TITLE"),
                HAlignment.CENTER);
        XBitmapFontActor dialog_content = new XBitmapFontActor(font_b,
                LocaleManager.getString("DIALOG_BOX_FULL_CONTENT"),
                HAlignment.CENTER);

        // A 360-wide text block placed at x=60 is centred on x=240 (60 + 180), the same centre as
        // the title.
        dialog_content.setTextWidth(400 - 40);

        // Close button
        button_close = new ButtonActor(atlas.findRegion("btclose2"));
        button_close.setTouchColor(Var.touch_rgb, Var.touch_rgb,
                Var.touch_rgb);
        button_close.setButtonClickListener(this);

        TextureRegion button_background = atlas.findRegion("btbgs");

        // All three buttons share the "btbgs" background and differ only in their label region, so
        // they are the same size and sit 117 units apart.
        button_to_hero = Textures.getInstance().createXButtonActor(
                button_background, 18, "bttohbox");
        button_to_hero.setTouchColor(Var.touch_rgb, Var.touch_rgb,
                Var.touch_rgb);
        button_to_hero.setButtonClickListener(this);

        button_enhance = Textures.getInstance().createXButtonActor(
                button_background, 18, "btenhance");
        button_enhance.setTouchColor(Var.touch_rgb, Var.touch_rgb,
                Var.touch_rgb);
        button_enhance.setButtonClickListener(this);

        button_expand = Textures.getInstance().createXButtonActor(
                button_background, 18, "btexpandbox");
        button_expand.setTouchColor(Var.touch_rgb, Var.touch_rgb,
                Var.touch_rgb);
        button_expand.setButtonClickListener(this);

        // layout
        background.setPosition(46, 322);
        dialog_title.setPosition(240, 567);
        dialog_content.setPosition(240 - 180, 470);

        button_close.setPosition(384, 536);

        button_to_hero.setPosition(80, 360);
        button_enhance.setPosition(197, 360);
        button_expand.setPosition(314, 360);

        addActor(background);
        addActor(button_close);
        addActor(button_to_hero);
        addActor(button_enhance);
        addActor(button_expand);
        addActor(dialog_title);
        addActor(dialog_content);
    }

    @Override
    public void show() {
        super.show();
        // Level 6 greys the button with touch_rgb and level 7 restores full colour; the tint is
        // only visual, and the button stays tappable so click can show the unlock hint.
        if (ItemManager.getInstance().getLevel() >= 7) {
            button_enhance.getColor().set(1, 1, 1, 1);
        } else {
            button_enhance.getColor().set(Var.touch_rgb, Var.touch_rgb,
                    Var.touch_rgb, 1);
        }
    }

    @Override
    public void click(Actor actor, float x, float y) {

        AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);

        if (actor == button_close) {
            dismiss();
        } else if (actor == button_to_hero) {

            // Both this dialog and dialog 16 are closed before the stage change, so neither stays
            // over the profile stage.
            dismiss();
            DoodleHelper.getInstance().dismissDialog(16);
            ((MainScene) (DoodleHelper.getInstance()
                    .getScene(Var.SCENE_MAIN)))
                    .changeToStage(MainScene.STAGE_PROFILE, 1, -1, null);

        } else if (actor == button_enhance) {

            // Below level 7 the dialog stays open and only shows the info actor from
            // addUnlockActorInfo(0, 7), moved by (240, 400) into the dialog; a null result shows
            // nothing.
            if (ItemManager.getInstance().getLevel() < 7) {
                Actor xactor = Utils.addUnlockActorInfo(0, 7);
                if (xactor != null) {
                    xactor.setPosition(xactor.getX() + 240, xactor.getY() + 400);
                    addActor(xactor);
                }
            } else {

                dismiss();

                DoodleHelper.getInstance()
                        .dismissDialog(16);
                ((MainScene) (DoodleHelper.getInstance()
                        .getScene(Var.SCENE_MAIN)))
                        .changeToStage(MainScene.STAGE_PROFILE, 2, -1, null);

            }

        } else if (actor == button_expand) {
            // At 200 or more slots a warning (dialog 17, init(33, 1, null)) opens over this
            // dialog, which stays open; below 200 this dialog closes and dialog 23 opens.
            if (ItemManager.getInstance().getMaxCards() >= 200) {
                DialogWarning dialog = (DialogWarning) DoodleHelper
                        .getInstance().getDialog(17);
                dialog.init(33, 1, null);
                DoodleHelper.getInstance().popDialog(dialog, true);
            } else {

                dismiss();

                DoodleHelper
                        .getInstance()
                        .popDialog(23, true);

            }

        }
    }
}
