/*
 * Lets the player buy with diamonds at a price of (xcount + 1) * 10, where xcount is a purchase
 * count read from GamePreferences. init resets that count when its stored time is not today, picks
 * the title by type, and writes the price and 60 into the body text. click then buys, or opens
 * warning dialog 17 with this dialog as listener when diamonds are short. A click coming back from
 * the warning is neither button, so it takes the final else branch to the shop stage. init must
 * run before the dialog is shown, because the price is fixed there and only changes on the next
 * init.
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
import com.ralvanix.cardgame.scene.MainScene;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.Utils;

public class DialogBuyStrength extends IDialog
    implements ButtonActor.ButtonClickListener
{
    private BitmapFontActor dialog_title;
    private XBitmapFontActor text_content;
    private XButtonActor button_confirm, button_cancel;
    /**
     * Counts the purchases made today: a count of 0 means a price of 10, and a count of 3 a price
     * of 40.
     */
    private int xcount = 0;

    public DialogBuyStrength(final float width,
                             final float height,
                             final SpriteBatch batch)
    {
        super(width, height, batch);
        TextureAtlas dialog_atlas, text_atlas;
        ImageActor background;
        BitmapFont font_a, font_b;
        TextureRegion button_background;

        dialog_atlas = Textures.getInstance().getDialogAtlas();
        text_atlas   = Textures.getInstance().getUITextureAtlas();
        background   = new ImageActor(dialog_atlas.findRegion("optionsbg"));
        font_a       = Textures.getInstance().getBitmapFont(3);
        dialog_title = new BitmapFontActor(
            font_a, "", BitmapFont.HAlignment.CENTER);
        font_b       = Textures.getInstance().getBitmapFont(1);
        text_content = new XBitmapFontActor(
            font_b, "", BitmapFont.HAlignment.CENTER);
        text_content.setTextWidth(340);
        button_background = text_atlas.findRegion("btbgs");
        button_confirm = Textures.getInstance().createXButtonActor(
            button_background, 18, "btconfirm");
        button_confirm.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
        button_confirm.setButtonClickListener(this);
        button_confirm.unique_id = 11;
        button_cancel = Textures.getInstance().createXButtonActor(
            button_background, 18, "btno");
        button_cancel.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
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

    /**
     * type == 0 shows the normal title, any other type the not-enough-stamina title.
     */
    public void init(final int type)
    {
        long xtime, now;

        // This class reads the stored count, and writes it only when resetting it to 0 for a new
        // day.
        xcount = GamePreferences.getBuyStrengthCount();
        xtime  = GamePreferences.getBuyStrengthTime();
        // Uses the device clock, while the map-clear dialog takes its time from ItemManager.
        now    = System.currentTimeMillis();
        // If the stored time falls on an earlier day, the count becomes 0 and is saved with now,
        // so the first price of the day is 10.
        if (Utils.isNotToday(xtime, now))
        {
            xcount = 0;
            GamePreferences.setBuyStrengthTime(0, now);
        }
        // Both branches set the same body text; with xcount = 2 it receives {30, 60}.
        if (type == 0)
        {
            dialog_title.setText(LocaleManager.getString("DIALOG_STRENGTH_TITLE"));
            text_content.setText(Utils.formatString(
                LocaleManager.getString("DIALOG_STRENGTH_CONTENT"),
                new int[] { (xcount + 1) * 10, 60 }));
        }
        else
        {
            dialog_title.setText(
                LocaleManager.getString("DIALOG_NO_ENOUGH_STA"));
            text_content.setText(Utils.formatString(
                LocaleManager.getString("DIALOG_STRENGTH_CONTENT"),
                new int[] { (xcount + 1) * 10, 60 }));
        }
    }

    public void click(final Actor actor, final float x, final float y)
    {
        DialogWarning dialog;
        MainScene main_scene;

        AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
        // Both confirm paths return, so only other actors reach the cancel check.
        if (actor == button_confirm)
        {
            // 钻石够买
            if (ItemManager.getInstance().getDiamond() >=
                (xcount + 1) * 10)
            {
                // buyItem is called with 3 and the current price. A false result calls
                // lostConnection, and the dialog closes either way.
                if (!ItemManager.getInstance().buyItem(
                         3, (xcount + 1) * 10, null, null, null, null, null, true, null))
                {
                    DoodleHelper.getInstance().lostConnection();
                }
                dismiss();
                return ;
            }
            // 钻石不够
            dialog = (DialogWarning)DoodleHelper.getInstance().getDialog(17);
            // The shortfall case passes the full price rather than the difference, with this
            // dialog as listener.
            dialog.init(2, (xcount + 1) * 10, this);
            DoodleHelper.getInstance().popDialog(dialog, true);
            return ;
        }
        // Every actor other than button_confirm and button_cancel ends up in the else branch. It closes this dialog
        // and dialog 17, then switches the main scene to stage 3.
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
