/*
 * Shows download progress and, when the download ends, switches to the matching follow-up dialog.
 * act polls DownloadManager.update() once per frame while flag is false. The result fills the bar,
 * and a value of -1 or 100 ends the polling. show resets flag, so the same instance can be reused
 * for another download.
 */
package com.ralvanix.cardgame.dialog;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.ralvanix.cardgame.DoodleHelper;
import com.ralvanix.cardgame.download.DownloadManager;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.ProgressBar;
import com.ralvanix.cardgame.engine.actor.SpriteSequenceActor;
import com.ralvanix.cardgame.res.Textures;

public class DialogDownloadProgress extends IDialog{

    private SpriteSequenceActor headx;
    private ProgressBar head_progress;
    private BitmapFontActor text_percent;
    /**
     * True once an end state has been handled; stops further polling until the next show.
     */
    private boolean flag = false;

    public DialogDownloadProgress(final float width, final float height, final SpriteBatch spriteBatch) {
        super(width, height, spriteBatch);

        final TextureAtlas dialog_atlas = Textures.getInstance().getDialogAtlas();
        final TextureAtlas atlas = Textures.getInstance().getUITextureAtlas();

        final ImageActor background = new ImageActor(dialog_atlas.findRegion("rewardbg"));
        background.setPosition(91, 330);
        background.setWidthAndHeight(298, 200);
        addActor(background);

        final ImageActor xicon = new ImageActor(dialog_atlas.findRegion("loading1"));
        xicon.setPosition(200, 410);
        addActor(xicon);

        //76+70
        head_progress = new ProgressBar(atlas.findRegion("lvbg"), atlas.findRegion("lvlev"));
        head_progress.setPosition(146, 380);
        head_progress.setProgressOffset(4, 9);
        addActor(head_progress);

        // A looping sprite sequence drawn at the same spot as the static loading icon.
        headx = Textures.getInstance().createSpriteSequenceActor(6);
        headx.setPosition(200, 410);
        headx.start(true);
        addActor(headx);

        final BitmapFont font_b = Textures.getInstance().getBitmapFont(1);
        text_percent = new BitmapFontActor(font_b, "", BitmapFont.HAlignment.CENTER);
        text_percent.setPosition(240, 373);
        addActor(text_percent);
    }

    @Override
    public void show() {
        super.show();
        flag = false;
    }

    @Override
    public void act(final float delta) {
        super.act(delta);

        if(!flag){
            final int progress = DownloadManager.getInstance().update();
            // The value is read as 0 to 100, so 40 fills the bar to 0.4.
            head_progress.setPercent(progress * 1.0f / 100);

            //-1为出错，100为完成
            if(progress == -1){
                // Set before dismiss and the follow-up dialog, so a later act call cannot handle
                // the same end state twice.
                flag = true;

                dismiss();

                final DialogDownloadError dialog = (DialogDownloadError)DoodleHelper.getInstance().getDialog(35);
                // With null, the error dialog's retry reopens dialog 34 and its cancel exits the
                // app.
                dialog.init(null);
                DoodleHelper.getInstance().showDialog(35, true, false);
            }else if(progress == 100){
                flag = true;

                dismiss();

                final DialogWarning dialog = (DialogWarning) DoodleHelper.getInstance().getDialog(17);
                // On success a warning dialog is pushed, then the error dialog (35) and dialog 34
                // are dismissed as well.
                dialog.init(19, -1L, null);
                DoodleHelper.getInstance().popDialog(dialog, true);
                DoodleHelper.getInstance().dismissDialog(35);
                DoodleHelper.getInstance().dismissDialog(34);
            }else{
                // The label shows a count pair such as 3/10 from DownloadManager, not the
                // percentage that fills the bar.
                text_percent.setText(DownloadManager.getInstance().getDownloadProgress() + "/" + 	DownloadManager.getInstance().getDownloadTotalCount());
            }
        }
    }
}
