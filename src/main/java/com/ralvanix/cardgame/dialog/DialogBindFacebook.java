/*
 * Builds a two-button dialog (confirm and no) with a background, a centred title and wrapped body
 * text, all taken from localized strings when it is constructed. It handles no clicks itself. The
 * constructor attaches no listener to either button, and setButtonClickListener gives both buttons
 * the same listener from the caller. That listener can tell them apart by actor or by the
 * unique_id values 14 and 15.
 */
package com.ralvanix.cardgame.dialog;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.XBitmapFontActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.utils.LocaleManager;

public class DialogBindFacebook extends IDialog
{
    private BitmapFontActor dialog_title;
    private XBitmapFontActor text_content;
    private XButtonActor button_confirm, button_cancel;

    public DialogBindFacebook(final float width,
                              final float height,
                              final SpriteBatch batch)
    {
        super(width, height, batch);
        TextureAtlas dialog_atlas, text_atlas;
        ImageActor background;
        TextureRegion button_background;
        BitmapFont font_a;
        BitmapFont font_b;

        dialog_atlas = Textures.getInstance().getDialogAtlas();
        text_atlas   = Textures.getInstance().getUITextureAtlas();
        background   = new ImageActor(dialog_atlas.findRegion("optionsbg"));
        font_a       = Textures.getInstance().getBitmapFont(3);
        font_b       = Textures.getInstance().getBitmapFont(1);
        dialog_title = new BitmapFontActor(
            font_a, LocaleManager.getString("DIALOG_BIND_FACEBOOK_TITLE"),
            BitmapFont.HAlignment.CENTER);
        text_content = new XBitmapFontActor(
            font_b, LocaleManager.getString("DIALOG_BIND_FACEBOOK_CONTENT"),
            BitmapFont.HAlignment.CENTER);
        text_content.setTextWidth(340);
        button_background = text_atlas.findRegion("btbgs");
        button_confirm    = Textures.getInstance().createXButtonActor(
            button_background, 18, "btconfirm");
        button_confirm.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
        button_confirm.unique_id = 14;
        button_cancel     = Textures.getInstance().createXButtonActor(
            button_background, 18, "btno");
        button_cancel.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
        button_cancel.unique_id = 15;
        background.setPosition(46, 322);
        dialog_title.setPosition(240, 567);
        // (480 - 340) * 0.5 = 70, so the 340 px wide text runs from x = 70 to 410, centred on x =
        // 240 like the title.
        text_content.setPosition((480 - 340) * 0.5f, 470);
        button_confirm.setPosition(273, 355);
        // Cancel sits on the left at x = 131 and confirm on the right at x = 273, on the same row.
        button_cancel.setPosition(131, 355);
        addActor(background);
        addActor(dialog_title);
        addActor(text_content);
        addActor(button_confirm);
        addActor(button_cancel);
    }

    /**
     * The buttons get a listener only through this call. One listener serves both, so it has to
     * check which actor was clicked.
     */
    public void setButtonClickListener(final ButtonActor.ButtonClickListener click_listener)
    {
        button_confirm.setButtonClickListener(click_listener);
        button_cancel.setButtonClickListener(click_listener);
    }
}
