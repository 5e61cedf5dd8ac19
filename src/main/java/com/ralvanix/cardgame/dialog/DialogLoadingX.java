/*
 * Runs the same progress cycle as the backgrounded loading dialog, but draws only the progress
 * bar, the animated sprite and the label. Each act call adds 0.015 to percent. Once it passes 1 it
 * is clamped and headx is shown, and elapsed delta is summed until it exceeds 0.4 seconds. At that
 * point the dialog dismisses itself unless setDismissWhenFinished(false) was called. show resets
 * both counters and hides headx.
 */
package com.ralvanix.cardgame.dialog;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ProgressBar;
import com.ralvanix.cardgame.engine.actor.SpriteSequenceActor;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.utils.LocaleManager;

/**
 * Không có background.
 */
public class DialogLoadingX extends IDialog {

    private float percent = 0;
    private float total_time = 0;
    /**
     * When false the bar stays full and the dialog remains open until something else dismisses it.
     */
    private boolean dismiss_when_finished = true;

    private ProgressBar head_progress;
    private SpriteSequenceActor headx;

    public DialogLoadingX (float width, float height, SpriteBatch batch) {
        super(width, height, batch);
        TextureAtlas dialog_atlas = Textures.getInstance().getDialogAtlas();

        //progress
        head_progress = new ProgressBar(dialog_atlas.findRegion("loading0"), dialog_atlas.findRegion("loading1"));
        head_progress.setDirection(2);
        head_progress.setPosition(200, 400);
        addActor(head_progress);

        headx = Textures.getInstance().createSpriteSequenceActor(6);
        // Placed at the bar's own position and added after it, so the sprite draws over the bar
        // once revealed.
        headx.setPosition(200, 400);
        headx.start(true);
        addActor(headx);

        //text
        BitmapFont font = Textures.getInstance().getBitmapFont(5);
        BitmapFontActor text_loading = new BitmapFontActor(font, LocaleManager.getString("LOADING") + "...", BitmapFont.HAlignment.CENTER);
        text_loading.setPosition(240, 390);
        addActor(text_loading);
    }

    public void setDismissWhenFinished(boolean dismiss_when_finished) {
        this.dismiss_when_finished = dismiss_when_finished;
    }

    //overrides
    @Override
    public void act(float delta) {
        super.act(delta);
        percent += 0.015f;
        if (percent > 1) {
            percent = 1;
            headx.setVisible(true);
        }
        // Example at 60 frames per second: the bar fills after about 67 frames, then about 25 more
        // frames pass before total_time crosses 0.4.
        if (headx.visible) {
            total_time += delta;
            if (total_time > 0.4f && dismiss_when_finished) {
                dismiss();
            }
        }
        head_progress.setPercent(percent);
    }

    @Override
    public void show() {
        super.show();
        percent = 0;
        total_time = 0;
        headx.setVisible(false);
    }
}
