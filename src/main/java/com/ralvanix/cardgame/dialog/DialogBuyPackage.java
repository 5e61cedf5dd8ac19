/*
 * Lets the player buy, for a fixed 10 diamonds, an increase of 5 in the maximum card count shown
 * in the text. show rebuilds the body text on every display from ItemManager's current maximum
 * card count, so no init call is needed. click buys when at least 10 diamonds are held; otherwise
 * it opens warning dialog 17 with this dialog as listener. A click coming back from that warning
 * falls to the final else branch, which closes both dialogs and switches the main scene to its
 * shop stage.
 */
package com.ralvanix.cardgame.dialog;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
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

public class DialogBuyPackage extends IDialog
    implements ButtonActor.ButtonClickListener
{
    private BitmapFontActor dialog_title;
    private XBitmapFontActor dialog_content;
    private XButtonActor button_confirm, button_cancel;

    public DialogBuyPackage(final float width,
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
        dialog_title = new BitmapFontActor(
            font_a, LocaleManager.getString("DIALOG_BOX_EXPAND_TITLE"),
            BitmapFont.HAlignment.CENTER);
        font_b = Textures.getInstance().getBitmapFont(1);
        dialog_content = new XBitmapFontActor(font_b, "", BitmapFont.HAlignment.CENTER);
        // The text wraps at 340 px. An x of (480 - 340) * 0.5 = 70 centres it on 240, matching the
        // title.
        dialog_content.setTextWidth(340);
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
        dialog_content.setPosition((480 - 340) * 0.5f, 480);
        button_confirm.setPosition(273, 355);
        button_cancel.setPosition(131, 355);
        addActor(background);
        addActor(dialog_title);
        addActor(dialog_content);
        addActor(button_confirm);
        addActor(button_cancel);
    }

    public void show()
    {
        // The text is refreshed after the base show on each display, so it reflects purchases made
        // since the last display.
        super.show();
        int box;

        box = ItemManager.getInstance().getMaxCards();
        // For a maximum of 30 cards the text receives {30, 35}; the + 5 matches the 5 passed to
        // buyItem.
        dialog_content.setText(Utils.formatString(
             LocaleManager.getString("DIALOG_BOX_EXPAND_CONTENT"),
             new int[] { box, box + 5 }));
    }

    public void click(final Actor actor, final float x, final float y)
    {
        DialogWarning dialog;
        MainScene main_scene;

        AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
        // Confirm either completes the purchase or redirects to the warning. Both paths return
        // before the cancel check.
        if (actor == button_confirm)
        {
            // 钻石够买
            if (ItemManager.getInstance().getDiamond() >= 10L)
            {
                // A false result calls lostConnection. The dialog closes either way, and the next
                // show reads the maximum card count again.
                if (!ItemManager.getInstance().buyItem(
                         4, 5, null, null, null, null, null, true, null))
                {
                    DoodleHelper.getInstance().lostConnection();
                }
                dismiss();
                return ;
            }
            // 钻石不够
            dialog = (DialogWarning)DoodleHelper.getInstance().getDialog(17);
            // The needed amount, 10, is passed as a long to match the fixed price checked above.
            dialog.init(2, 10L, this);
            DoodleHelper.getInstance().popDialog(dialog, true);
            return ;
        }
        // Every actor other than button_confirm and button_cancel ends up in the else branch,
        // which closes the dialogs and switches the main scene to stage 3.
        if (actor == button_cancel) dismiss();
        else
        {
            dismiss();
            // Closes the warning through DoodleHelper.dismissDialogNow, whereas the other buy
            // dialogs go through the card game's dismissDialog.
            DoodleHelper.getInstance().dismissDialogNow(17);
            main_scene = (MainScene)DoodleHelper.getInstance().getCardGame().getScene(Var.SCENE_MAIN);
            main_scene.changeToStage(MainScene.STAGE_SHOP, 1, -1l, null);
        }
    }
}
