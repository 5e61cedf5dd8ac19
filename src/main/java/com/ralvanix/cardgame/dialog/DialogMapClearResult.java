/*
 * Shows the rewards from clearing a map: coin and experience totals, a friend point line, and a
 * scrollable grid of the heroes or fragments won. The constructor lays out right-aligned label and
 * value pairs, a confirm button, a close button and the scroll container. init is meant to be
 * called before showing; it fills the values and rebuilds the grid from a reward list. Any click
 * from either button simply dismisses the dialog.
 */
package com.ralvanix.cardgame.dialog;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.ScrollHVGroup;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.ItemHeroButtonActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.model.AtkReward;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.utils.LocaleManager;

import java.util.ArrayList;

public class DialogMapClearResult extends IDialog implements ButtonActor.ButtonClickListener {

    /**
     * Value labels begin with placeholder digits; init replaces the coin and experience text each
     * time it runs.
     */
    private BitmapFontActor text_coin, text_exp, text_friend_point;
    private XButtonActor button_confirm;
    private ButtonActor button_cancel;
    /**
     * Holds one non-touchable item per usable reward; emptied and refilled by init.
     */
    private ScrollHVGroup hero_container;

    public DialogMapClearResult(float width, float height, SpriteBatch batch) {
        super(width, height, batch);

        TextureAtlas dialog = Textures.getInstance().getDialogAtlas();
        TextureAtlas atlas = Textures.getInstance().getUITextureAtlas();
        ImageActor bk = new ImageActor(dialog.findRegion("rewardbg"));

        //font
        BitmapFont font_a = Textures.getInstance().getBitmapFont(3);
        BitmapFont font_b = Textures.getInstance().getBitmapFont(1);

        //title
        BitmapFontActor title_dialog = new BitmapFontActor(font_a, LocaleManager.getString("DIALOG_MAP_CLEAR_TITLE"), BitmapFont.HAlignment.CENTER);
        // Titles are right-aligned at x 250 and values right-aligned at x 400, forming two columns
        // on the rows at y 530, 505 and 480.
        BitmapFontActor title_coin = new BitmapFontActor(font_a, LocaleManager.getString("PICKUP_COIN_GAINED"), BitmapFont.HAlignment.RIGHT);
        BitmapFontActor title_expr = new BitmapFontActor(font_a, LocaleManager.getString("PICKUP_EXP_GAINED"), BitmapFont.HAlignment.RIGHT);
        BitmapFontActor title_friend_point = new BitmapFontActor(font_a, LocaleManager.getString("FRIEND_POINT") + ":", BitmapFont.HAlignment.RIGHT);

        text_coin = new BitmapFontActor(font_b, "12", BitmapFont.HAlignment.RIGHT);
        text_exp = new BitmapFontActor(font_b, "2", BitmapFont.HAlignment.RIGHT);
        text_friend_point = new BitmapFontActor(font_b, "5", BitmapFont.HAlignment.RIGHT);

        TextureRegion button_background = atlas.findRegion("btbgs");
        button_confirm = Textures.getInstance().createXButtonActor(button_background, 18, "btconfirm");
        button_confirm.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
        button_confirm.setButtonClickListener(this);

        button_cancel = new ButtonActor(Textures.getInstance().getUITextureAtlas().findRegion("btclose2"));
        button_cancel.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
        button_cancel.setButtonClickListener(this);

        //hero
        hero_container = new ScrollHVGroup(3, 5);
        // Visible region of the reward grid, placed below the totals and above the confirm button
        // at y 270.
        hero_container.setBound(55, 325, 370, 122);
        hero_container.setPosition(0, 0);
        hero_container.setScrollable(true);
        hero_container.setDragXEnabled(false);

        bk.setPosition(13.5f, 244.5f);
        title_dialog.setPosition(240, 575);
        title_coin.setPosition(250, 530);
        title_expr.setPosition(250, 505);
        title_friend_point.setPosition(250, 480);
        button_confirm.setPosition(195, 270);
        button_cancel.setPosition(422, 542);
        text_coin.setPosition(400, 530);
        text_exp.setPosition(400, 505);
        text_friend_point.setPosition(400, 480);

        addActor(bk);
        addActor(title_dialog);
        addActor(title_coin);
        addActor(title_expr);
        addActor(title_friend_point);
        addActor(text_coin);
        addActor(text_exp);
        addActor(text_friend_point);
        addActor(button_confirm);
        addActor(button_cancel);
        // Added last so the grid draws over the background and labels.
        addActor(hero_container);
    }

    @Override
    public void click(Actor actor, float x, float y) {
        // No source check and no sound here: confirm and close both just dismiss.
        dismiss();
    }

    /**
     * reward_list must be non-null because size() is called on it; an empty list leaves the grid
     * empty after the clear.
     */
    public void init(long total_coin, long total_exp, ArrayList<AtkReward> reward_list) {
        // Clearing first keeps repeated init calls from stacking items left over from earlier
        // results.
        hero_container.clear();
        text_coin.setText(total_coin + "");
        text_exp.setText(total_exp + "");

        int n = reward_list.size();
        for (int i = 0; i < n; i++) {
            AtkReward xx = reward_list.get(i);
            // Skips null entries and entries carrying neither a hero nor a fragment, so they leave
            // no gap in the grid.
            if (xx == null || (xx.hero == null && xx.fragment == null)) {
                continue;
            }

            // When an entry has both a hero and a fragment, the hero branch runs and the fragment
            // is ignored.
            if (xx.hero != null) {
                ItemHeroButtonActor item = new ItemHeroButtonActor(null, null, null);
                // Items are display only; with touch disabled they do not react to taps.
                item.setTouchable(Touchable.disabled);
                // The second flag is true only when level equals max_level, for example level 30
                // with max_level 30; the first flag is false here and true in the fragment branch.
                item.setCardIndex(false, xx.hero.level == xx.hero.max_level, xx.hero.card_index);
                item.setWidthAndHeight(70, 70);
                item.setPadding(2, 2, 2, 2);
                hero_container.pushItem(item);
            } else {
                ItemHeroButtonActor item = new ItemHeroButtonActor(null, null, null);
                item.setTouchable(Touchable.disabled);
                // Fragments always pass true as the first flag and false as the second.
                item.setCardIndex(true, false, xx.fragment.card_index);
                item.setWidthAndHeight(70, 70);
                item.setPadding(2, 2, 2, 2);
                hero_container.pushItem(item);
            }
        }
    }
}
