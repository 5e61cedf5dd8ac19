/*
 * Reports a failed download and offers retry or exit, with the behaviour chosen by the file name
 * set through init. With a null name, retry reopens dialog 34 and cancel quits the app. With a
 * non-null name, retry starts a new DownloadZipThread for that file and cancel only closes the
 * dialog. The instance keeps the last name, so init should be called before each show;
 * DialogDownloadProgress calls init(null) before showing it.
 */
package com.ralvanix.cardgame.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralvanix.cardgame.AudioController;
import com.ralvanix.cardgame.DoodleHelper;
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.download.DownloadZipThread;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.XBitmapFontActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.utils.LocaleManager;

public class DialogDownloadError extends IDialog implements ButtonActor.ButtonClickListener{

    private BitmapFontActor dialog_title;
    private XBitmapFontActor dialog_content;
    private XButtonActor button_retry;
    private XButtonActor button_cancel;

    /**
     * Null selects the branch that reopens dialog 34 in click; any other value is passed to
     * DownloadZipThread on retry.
     */
    private String file_name;

    public DialogDownloadError(float width, float height, SpriteBatch sprite_batch) {
        super(width, height, sprite_batch);

        TextureAtlas dialog_atlas = Textures.getInstance().getDialogAtlas();
        TextureAtlas text_atlas = Textures.getInstance().getUITextureAtlas();
        final BitmapFont font = Textures.getInstance().getBitmapFont(3);
        final BitmapFont font_b = Textures.getInstance().getBitmapFont(1);
        dialog_title = new BitmapFontActor(font, LocaleManager.getString("DIALOG_DOWNLOAD_ERROR_TITLE"), BitmapFont.HAlignment.CENTER);
        dialog_content = new XBitmapFontActor(font_b, LocaleManager.getString("DIALOG_DOWNLOAD_ERROR_CONTENT"), BitmapFont.HAlignment.CENTER);
        dialog_content.setTextWidth(340);

        final ImageActor background = new ImageActor(dialog_atlas.findRegion("optionsbg"));
        // Both buttons share one background region and differ only in their label key.
        final TextureRegion normal_region = text_atlas.findRegion("btbgsb");
        button_retry = Textures.getInstance().createXButtonActor(normal_region, 18, "btretry");
        button_cancel = Textures.getInstance().createXButtonActor(normal_region, 18, "btexit");

        button_retry.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
        button_cancel.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);

        // Only these two buttons get the listener, so click never sees another actor.
        button_retry.setButtonClickListener(this);
        button_cancel.setButtonClickListener(this);

        background.setPosition(46, 302);
        button_retry.setPosition(100, 341);
        button_cancel.setPosition(270, 341);
        dialog_title.setPosition(240, 547);
        dialog_content.setPosition(70, 450);

        addActor(background);
        addActor(button_retry);
        addActor(button_cancel);
        addActor(dialog_title);
        addActor(dialog_content);
    }

    @Override
    public void click(Actor actor, float x, float y) {
        AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
        if (actor == button_retry){
            if(file_name == null){
                //重新下载列表
                DoodleHelper.getInstance().showDialog(34, true, false);
            }else{
                //重新下载ZIP
                DownloadZipThread download = new DownloadZipThread(1, file_name, false, true);
                // The thread starts straight away; this dialog neither waits for it nor watches
                // it.
                download.start();
            }
        }else if(actor == button_cancel){
            if(file_name == null){
                //程序退出
                Gdx.app.exit();
            }
        }

        // Runs for both buttons and both branches, so the dialog closes even when cancel does
        // nothing else.
        dismiss();
    }

    public void init(String file_name){
        // Stored as given, with no check; it stays until the next init call.
        this.file_name = file_name;
    }
}
