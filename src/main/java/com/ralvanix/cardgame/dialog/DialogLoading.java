/*
 * Shows a loading panel with a progress bar, an animated sprite sequence and a "LOADING..." label
 * over a background, and closes itself once the bar has filled. act advances percent by a fixed
 * step per call and reveals the sprite when the value passes 1. It then counts elapsed time and
 * dismisses after 0.4 seconds when dismiss_when_finished is set. show resets the counters and
 * hides the sprite, so each showing runs the full cycle again.
 */
package com.ralvanix.cardgame.dialog;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.ProgressBar;
import com.ralvanix.cardgame.engine.actor.SpriteSequenceActor;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.utils.LocaleManager;

/**
 * Hiển thị tiến trình loading, có background.
 */
public class DialogLoading extends IDialog {

    private float percent = 0;
    /**
     * Seconds since headx became visible; only accumulated while it is visible.
     */
    private float total_time = 0;
    private boolean dismiss_when_finished = true;

    private ProgressBar head_progress;
    private SpriteSequenceActor headx;

    public DialogLoading(float width, float height, SpriteBatch batch) {
        super(width, height, batch);
        TextureAtlas dialog_atlas = Textures.getInstance().getDialogAtlas();

        ImageActor background = new ImageActor(dialog_atlas.findRegion("rewardbg"));
        background.setPosition(91, 330);
        background.setWidthAndHeight(298, 200);
        addActor(background);

        //progress
        head_progress = new ProgressBar(dialog_atlas.findRegion("loading0"), dialog_atlas.findRegion("loading1"));
        head_progress.setDirection(2);
        head_progress.setPosition(200, 400);
        addActor(head_progress);

        headx = Textures.getInstance().createSpriteSequenceActor(6);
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
        // The step ignores delta, so fill speed depends on frame count: about 67 calls reach 1,
        // roughly 1.1 seconds at 60 frames per second.
        percent += 0.015f;
        if (percent > 1) {
            percent = 1;
            headx.setVisible(true);
        }
        // headx visibility doubles as the finished flag that starts the 0.4 second countdown.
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
        // Hiding headx rearms the finish check; without it a second show would dismiss almost at
        // once.
        headx.setVisible(false);
    }
}
