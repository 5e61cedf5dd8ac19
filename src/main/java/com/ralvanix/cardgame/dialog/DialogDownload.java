/*
 * Asks the user to confirm a resource download, then hands over to the download progress dialog
 * and starts the download. The constructor lays out the title, content and confirm button once.
 * show sets DoodleHelper's download_checked flag, and a confirm click dismisses this dialog before
 * opening the next one.
 */
package com.ralvanix.cardgame.dialog;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralvanix.cardgame.AudioController;
import com.ralvanix.cardgame.DoodleHelper;
import com.ralvanix.cardgame.GamePreferences;
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.download.DownloadManager;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.XBitmapFontActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.utils.LocaleManager;

public class DialogDownload extends IDialog implements ButtonActor.ButtonClickListener{

    //资源下载
    private BitmapFontActor dialog_title;
    private XBitmapFontActor dialog_content;
    private XButtonActor button_confirm;

    public DialogDownload(float width, float height, SpriteBatch sprite_batch) {
        super(width, height , sprite_batch);

        TextureAtlas dialog_atlas = Textures.getInstance().getDialogAtlas();
        TextureAtlas atlas = Textures.getInstance().getUITextureAtlas();


        final ImageActor background= new ImageActor(dialog_atlas.findRegion("optionsbg"));

        final BitmapFont font_a = Textures.getInstance().getBitmapFont(3);
        final BitmapFont font_b = Textures.getInstance().getBitmapFont(1);
        dialog_title = new BitmapFontActor(font_a, LocaleManager.getString("DIALOG_DOWNLOAD_TITLE"), BitmapFont.HAlignment.CENTER);
        // Content is left-aligned and wrapped at 340 units, unlike the centred title.
        dialog_content = new XBitmapFontActor(font_b, LocaleManager.getString("DIALOG_DOWNLOAD_CONTENT"), BitmapFont.HAlignment.LEFT);
        dialog_content.setTextWidth(340);
        button_confirm = Textures.getInstance().createXButtonActor(atlas.findRegion("btbgsb"), 18, "btok");
        button_confirm.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
        // Only the confirm button gets this listener, so click is reached only from it.
        button_confirm.setButtonClickListener(this);


        background.setPosition(46, 322);
        dialog_title.setPosition(240, 567);
        dialog_content.setPosition(90, 491);
        button_confirm.setPosition(181, 360);

        addActor(background);
        addActor(dialog_title);
        addActor(dialog_content);
        addActor(button_confirm);
    }

    @Override
    public void show() {
        super.show();
        // Set when the dialog appears, not when confirm is pressed, so it is true even if the
        // download is never confirmed.
        DoodleHelper.getInstance().download_checked = true;
    }

    @Override
    public void click(Actor actor, float x, float y) {
        AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
        if(actor == button_confirm){
            dismiss();
            //下载进度对话框
            DoodleHelper.getInstance().showDialogNow(36, true, false);
            // The flag passed is true only when the server's data-pic version is greater than the
            // one stored in GamePreferences; equal versions, such as 3 and 3, give false.
            DownloadManager.getInstance().startDownload(ItemManager.getInstance().getDataPicVersionServer() > GamePreferences.getDataPicVersion());

        }
    }
}
