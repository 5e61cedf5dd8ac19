/*
 * Lets the player buy with diamonds at a price that rises by 10 for each purchase counted on the
 * same day. init reads the stored count from GamePreferences, resets it when the stored time is
 * not today, and writes the price into the text. click then buys, records the new count and
 * refreshes the optional MainBossTips. When diamonds are short, click opens warning dialog 17 with
 * this dialog as its listener, so the warning's button comes back into click and takes the final
 * else branch. init must run before the dialog is shown, because the price and the text both come
 * from it.
 */
package com.ralvanix.cardgame.dialog;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralvanix.cardgame.AudioController;
import com.ralvanix.cardgame.DoodleHelper;
import com.ralvanix.cardgame.GamePreferences;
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
import com.ralvanix.cardgame.scene.MainBossTips;
import com.ralvanix.cardgame.scene.MainScene;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.Utils;

public class DialogBuyMapClearCount extends IDialog
    implements ButtonActor.ButtonClickListener
{
    private BitmapFontActor dialog_title;
    private XBitmapFontActor text_content;
    private XButtonActor button_confirm, button_cancel;
    /**
     * Counts the purchases made today. The price is (xcount + 1) * 10, so a count of 0 gives 10
     * and a count of 2 gives 30.
     */
    private int xcount = 0;
    /**
     * Set in init and may be null; click checks it before refreshing.
     */
    private MainBossTips main_boss_tips;

    public DialogBuyMapClearCount(final float width,
                                  final float height,
                                  final SpriteBatch batch)
    {
        super(width, height, batch);
        TextureAtlas dialog_atlas, text_atlas;
        ImageActor background;
        TextureRegion button_bg;
        BitmapFont font_a, font_b;

        dialog_atlas = Textures.getInstance().getDialogAtlas();
        text_atlas   = Textures.getInstance().getUITextureAtlas();
        background   = new ImageActor(dialog_atlas.findRegion("optionsbg"));
        font_a       = Textures.getInstance().getBitmapFont(3);
        dialog_title = new BitmapFontActor(font_a, "", BitmapFont.HAlignment.CENTER);
        font_b       = Textures.getInstance().getBitmapFont(1);
        text_content = new XBitmapFontActor(font_b, "", BitmapFont.HAlignment.CENTER);
        text_content.setTextWidth(340);
        button_bg = text_atlas.findRegion("btbgs");
        button_confirm = Textures.getInstance().createXButtonActor(
            button_bg, 18, "btconfirm");
        button_confirm.setTouchColor(Var.touch_rgb, Var.touch_rgb,
                                     Var.touch_rgb);
        button_confirm.setButtonClickListener(this);
        button_confirm.unique_id = 11;
        button_cancel = Textures.getInstance().createXButtonActor(
            button_bg, 18, "btno");
        button_cancel.setTouchColor(Var.touch_rgb, Var.touch_rgb,
                                    Var.touch_rgb);
        button_cancel.setButtonClickListener(this);
        button_cancel.unique_id = 12;
        background.setPosition(46, 322);
        dialog_title.setPosition(240, 567);
        text_content.setPosition((480 - 340) * 0.5f, 480);
        button_confirm.setPosition(273, 355);
        button_cancel.setPosition(131, 355);
        addActor(background);
        addActor(dialog_title);
        addActor(text_content);
        addActor(button_confirm);
        addActor(button_cancel);
    }

    public void init(final MainBossTips main_boss_tips)
    {
        long xtime;
        long now;

        this.main_boss_tips = main_boss_tips;
        // The count and the time are read separately, and the time decides whether the count still
        // applies.
        xcount = GamePreferences.getBuyMapClearCount();
        xtime  = GamePreferences.getBuyMapClearTime();
        now    = ItemManager.getInstance().getCurrentTimeMills();
        // If the stored time falls on another day, the count resets to 0 and count 0 is saved with
        // the current time, so the first price of the day is 10.
        if (Utils.isNotToday(xtime, now))
        {
            xcount = 0;
            GamePreferences.setBuyMapClearTime(0, now);
        }
        dialog_title.setText(LocaleManager.getString("DIALOG_BUY_MAPCLEAR_TITLE"));
        // With xcount = 1 the text receives {20, 20}: the price, and the free count that a
        // purchase sets below.
        text_content.setText(Utils.formatString(
                LocaleManager.getString("DIALOG_BUY_MAPCLEAR_CONTENT"),
                new int[] { (xcount + 1) * 10, 20 }));
    }

    public void click(final Actor actor, final float x, final float y)
    {
        DialogWarning dialog;
        MainScene main_scene;

        AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
        if (actor == button_confirm)
        {
            // 钻石够买
            if (ItemManager.getInstance().getDiamond() >=
                (xcount + 1) * 10)
            {
                // A successful purchase saves the raised count. A failed one only triggers
                // lostConnection and leaves the count and the price unchanged.
                if (ItemManager.getInstance().buyItem(
                         2, -(xcount + 1) * 10, null, null, null, null, null, true, null))
                {
                    // Saving xcount + 1 with the current time raises the next price by 10, for
                    // example from 10 to 20, until the day changes.
                    GamePreferences.setBuyMapClearTime(
                        xcount + 1, ItemManager.getInstance().getCurrentTimeMills());
                    GamePreferences.setFreeMapClearBuyCount(20);
                    if (main_boss_tips != null)
                    {
                        main_boss_tips.refreshFreeCount();
                    }
                }
                else DoodleHelper.getInstance().lostConnection();
                // Reached after both success and failure, so a failed purchase also closes the
                // dialog.
                dismiss();
                return ;
            }
            // 钻石不够
            dialog = (DialogWarning)DoodleHelper.getInstance().getDialog(17);
            // Passes 2, the full price and this dialog. The warning's clicks then arrive at click
            // as an actor that is neither button.
            dialog.init(2, (xcount + 1) * 10, this);
            DoodleHelper.getInstance().popDialog(dialog, true);
            return ;
        }
        // Every actor other than button_confirm and button_cancel ends up in the else branch. That branch closes this
        // dialog and dialog 17, then switches the main scene to stage 3.
        if (actor == button_cancel) dismiss();
        else
        {
            dismiss();
            DoodleHelper.getInstance().getCardGame().dismissDialog(17);
            main_scene = (MainScene)DoodleHelper.getInstance().getCardGame().getScene(Var.SCENE_MAIN);
            main_scene.changeToStage(MainScene.STAGE_SHOP, 1, -1l, null);
        }
    }
}
