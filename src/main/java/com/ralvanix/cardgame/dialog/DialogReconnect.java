/*
 * Offers to retry or quit after a network request fails. A caller first passes init the failed
 * request, an API code and a retry listener. click then retries one of two ways: resending the
 * stored request when there is one, or, for API codes -1 and 1 with a listener, clearing every
 * open dialog and calling retryConnect. Exit ends the application, and the dialog dismisses itself
 * after any tap. show also calls DoodleHelper.disableTouch with Touchable.enabled.
 */
package com.ralvanix.cardgame.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.HAlignment;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.ralvanix.cardgame.AudioController;
import com.ralvanix.cardgame.DoodleHelper;
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.net.Communication;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.LogUtils;

public class DialogReconnect extends IDialog implements
        ButtonActor.ButtonClickListener {
    /**
     * State set by init and read by click and getApiCode; each init call replaces all three
     * values.
     */
    private Communication.RequestMessage request_message;
    private int api_code;

    private RetryListener retry_listener;

    private XButtonActor button_retry, button_cancel;
    private BitmapFontActor dialog_content, dialog_title;

    public DialogReconnect(float w, float h, SpriteBatch sprite_batch) {
        super(w, h, sprite_batch);
        TextureAtlas dialog_atlas = Textures.getInstance().getDialogAtlas();
        TextureAtlas text_atlas = Textures.getInstance().getUITextureAtlas();

        BitmapFont font = Textures.getInstance().getBitmapFont(3);
        BitmapFont font_b = Textures.getInstance().getBitmapFont(1);

        dialog_title = new BitmapFontActor(font,
                LocaleManager.getString("DIALOG_RECONNECT_TITLE"),
                HAlignment.CENTER);

        dialog_content = new BitmapFontActor(font_b,
                LocaleManager.getString("DIALOG_RECONNECT_CONTENT"),
                HAlignment.CENTER);

        ImageActor background = new ImageActor(
                dialog_atlas.findRegion("optionsbg"));
        TextureRegion normal_region = text_atlas.findRegion("btbgsb");
        button_retry = Textures.getInstance().createXButtonActor(normal_region, 18,
                "btretry");
        button_cancel = Textures.getInstance().createXButtonActor(normal_region, 18,
                "btexit");

        button_retry.setTouchColor(Var.touch_rgb, Var.touch_rgb,
                Var.touch_rgb);
        button_cancel.setTouchColor(Var.touch_rgb, Var.touch_rgb,
                Var.touch_rgb);

        button_retry.setButtonClickListener(this);
        button_cancel.setButtonClickListener(this);

        background.setPosition(46, 302);
        button_retry.setPosition(100, 341);
        button_cancel.setPosition(270, 341);
        dialog_title.setPosition(240, 547);
        // The content is a plain font actor placed at its centre point x=240 with no text width,
        // matching the centred title.
        dialog_content.setPosition(240, 470);

        addActor(background);
        addActor(button_retry);
        addActor(button_cancel);
        addActor(dialog_title);
        addActor(dialog_content);
    }

    @Override
    public void show() {
        super.show();
        DoodleHelper.getInstance().disableTouch(Touchable.enabled);
    }

    /**
     * Must be called before the dialog is shown for retry to do anything; it also prints a stack
     * trace and logs the stored values.
     */
    public void init(Communication.RequestMessage msg, int apicode,
            RetryListener listener) {
        this.request_message = msg;
        this.api_code = apicode;
        this.retry_listener = listener;
        new RuntimeException().printStackTrace();
        LogUtils.out("init retry: " + api_code + " " + request_message + " "
                + retry_listener);
    }

    /**
     * Returns the code stored by the last init.
     */
    public int getApiCode() {
        return api_code;
    }

    @Override
    public void click(Actor actor, float x, float y) {
        AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
        if (actor == button_retry) {
            LogUtils.out(" dialog reconnect button_retry clicked: " + api_code);
            // A stored request takes precedence over the API code. A code of -100000 skips
            // retrying, and codes other than -1 and 1 fall through the switch, so the retry button
            // then only closes the dialog.
            if (request_message != null) {
                request_message.resend();
            } else if (api_code != -100000) {
                switch (api_code) {
                case -1:
                case 1:
                    if (retry_listener != null) {
                        // Every dialog is cleared before retryConnect, which receives a null
                        // message and step -1.
                        DoodleHelper.getInstance().getCardGame()
                                .getDialogStage().clearDialogs();
                        retry_listener.retryConnect(null, -1);
                    }
                    break;
                }
            }

        } else if (actor == button_cancel) {
            Gdx.app.exit();
        }

        // Runs after every tap, including retry and exit, so the dialog closes whichever path ran.
        dismiss();

    }

    /**
     * Callback passed to init; click calls it only for API codes -1 and 1 when no request is
     * stored.
     */
    public static interface RetryListener {
        public void retryConnect(Communication.RequestMessage msg, int step);
    }

}
