/*
 * Shows a five-column daily check-in reward strip and credits the reward when the collect button
 * is pressed. The constructor builds every actor once. init must then be called with a DailyReward
 * before the dialog is used, because it fills the day labels, amounts and icons from the static
 * tables, and the click handler reads the stored DailyReward. The tables cover fifteen days as
 * three rows of five. init picks the row holding the current day and marks that day's column,
 * while days past fifteen repeat the last row's amounts.
 */
package com.ralvanix.cardgame.dialog;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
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
import com.ralvanix.cardgame.model.DailyReward;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.Utils;

public class DialogDailyReward extends IDialog implements ButtonActor.ButtonClickListener{


    /**
     * Column count of the strip; the per-column arrays below are sized from it when an instance is
     * created, and the 15-entry tables assume three rows of it.
     */
    private static int MAX_DAY_COUNT = 5;//一行有5个
    //签到
    private BitmapFontActor title_dialog;
    private XBitmapFontActor text_content;
    private BitmapFontActor[] text_day = new BitmapFontActor[MAX_DAY_COUNT];
    private BitmapFontActor[] text_count = new BitmapFontActor[MAX_DAY_COUNT];
    private ButtonActor[] image_reward = new ButtonActor[MAX_DAY_COUNT];
    private ImageActor image_light;
    private DailyReward daily_reward;
    private XButtonActor button_collect;
    /**
     * Indexed by the values in reward_type: 0 selects the tcoin region, 1 tdia and 2 tfri.
     */
    private TextureRegion[] icons = new TextureRegion[3];

    /**
     * Per-day icon choice and displayed amount, with index 0 as day 1; both tables must keep the
     * length MAX_DAY_COUNT * 3, since init indexes them with the same day number.
     */
    private static final int[] reward_type = {0, 0, 0, 2, 1, 0, 0, 0, 2, 1, 0, 0, 0, 2, 1};
    private static final int[] reward_count = {5000, 7000, 9000, 200, 10, 10000, 11000, 12000, 300, 10, 13000, 14000, 15000, 400, 10};

    public DialogDailyReward(final float width, final float height, final SpriteBatch sprite_batch) {
        super(width, height, sprite_batch);


        final TextureAtlas atlas = Textures.getInstance().getUITextureAtlas();
        final TextureAtlas dialog = Textures.getInstance().getDialogAtlas();

        //背景
        final ImageActor bk= new ImageActor(dialog.findRegion("rewardbg"));
        bk.setPosition(13.5f, 244.5f);
        addActor(bk);

        //奖励数字的底框
        TextureRegion bglogintext =atlas.findRegion("bglogintext");
        // Frames use the same 85-unit spacing as the icons, so column i starts at x = 40 + i*85
        // (column 4 at 380).
        for(int i=0;i<MAX_DAY_COUNT;i++){
        final ImageActor bg_login_text = new ImageActor(bglogintext);
        bg_login_text.setPosition(40 + i*85, 340);
        addActor(bg_login_text);
        }


        final BitmapFont font_a = Textures.getInstance().getBitmapFont(3);
        final BitmapFont font_d = Textures.getInstance().getBitmapFont(1);
        title_dialog = new BitmapFontActor(font_a, "", BitmapFont.HAlignment.CENTER);
        title_dialog.setPosition(240, 575);
        addActor(title_dialog);

        //描述
        text_content = new XBitmapFontActor(font_a, "", BitmapFont.HAlignment.CENTER);
        text_content.setTextWidth(320);
        text_content.setPosition(80, 500);
        addActor(text_content);

        //X天的文字
        for (int i = 0; i < MAX_DAY_COUNT; i++) {
            text_day[i] = new BitmapFontActor(font_a, "", BitmapFont.HAlignment.CENTER);
            text_day[i].setTextWidth(100);
            text_day[i].setPosition(20 + i * 85, 465);
            addActor(text_day[i]);
        }


        //X的数字
        for (int i = 0; i < MAX_DAY_COUNT; i++) {
            text_count[i] = new BitmapFontActor(font_d, "", BitmapFont.HAlignment.CENTER);
            text_count[i].setTextWidth(100);
            text_count[i].setPosition(22 + i * 85, 362);
            addActor(text_count[i]);
        }


        icons[0] = atlas.findRegion("tcoin");
        icons[1] = atlas.findRegion("tdia");
        icons[2] = atlas.findRegion("tfri");

        //ICON
        for (int i = 0; i < MAX_DAY_COUNT; i++) {
            // Icons start disabled; init swaps their region and enables only the current day's
            // icon.
            image_reward[i] = new ButtonActor(atlas.findRegion("tcoin"));
            image_reward[i].setTouchable(Touchable.disabled);
            image_reward[i].setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
            image_reward[i].setPosition(40 + i * 85, 375);
            addActor(image_reward[i]);
        }
        button_collect = Textures.getInstance().createXButtonActor(atlas.findRegion("btbgls"), 18, "bttomsg");
        button_collect.setButtonClickListener(this);
        button_collect.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
        button_collect.setPosition(141, 270);
        addActor(button_collect);


        //高亮框
        image_light = new ImageActor(atlas.findRegion("bgselect"));
        image_light.setPosition(125 , 375);
        addActor(image_light);
    }

    @Override
    public void show() {
        super.show();
        // The title is set on each show rather than in the constructor, so it is read from
        // LocaleManager every time.
        title_dialog.setText(LocaleManager.getString("DIALOG_DAILY_REWARD_TITLE"));
        DoodleHelper.getInstance().disableTouch(Touchable.enabled);
    }

    @Override
    public void click(Actor actor, float x, float y) {
        AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
        if(actor == button_collect){
            //领取
            ItemManager.getInstance().setDailyRewardChecked();
            // The credited amounts come from the fields of the DailyReward passed to init, not
            // from the reward_count values shown on screen, so init must have run before this
            // click.
            ItemManager.getInstance().add(daily_reward.coin, daily_reward.diamond, 0L);
            ItemManager.getInstance().addFriendPoint(daily_reward.friend_point);
            dismiss();
        }
    }

    public void init(DailyReward daily_reward) {
        this.daily_reward = daily_reward;
        //0开始
        int day_index = daily_reward.days_in_a_row - 1;
        if (day_index < 0) {
            day_index = 0;
        }

        text_content.setText(Utils.formatString(LocaleManager.getString("DIALOG_DAILY_REWARD_CONTENT"), new int[]{(day_index + 1)}));
        BitmapFont font_a = Textures.getInstance().getBitmapFont(3);
        BitmapFont font_b = Textures.getInstance().getBitmapFont(4);
        if (day_index < (MAX_DAY_COUNT * 3)) {
            //小于15

            for (int i = 0, xday = (day_index / MAX_DAY_COUNT) * MAX_DAY_COUNT; i < MAX_DAY_COUNT; i++, xday++) {
                text_day[i].setBitmapFont(font_a);
                text_day[i].setText(Utils.formatString(LocaleManager.getString("DAY"), new int[]{(xday + 1)}));
                text_count[i].setText("+" + reward_count[xday]);
                image_reward[i].setTouchable(Touchable.disabled);
                image_reward[i].setNormalTextureRegion(icons[reward_type[xday]]);
            }

            // Current column in the row, 6 % 5 = 1 in that example; the loop first reset every
            // column to disabled and font 3, so only this one ends up touchable and in font 4.
            int x_day_index = day_index % MAX_DAY_COUNT;
            image_reward[x_day_index].setTouchable(Touchable.enabled);
            text_day[x_day_index].setBitmapFont(font_b);
            // Highlight x follows the column spacing minus 242: column 1 gives 40 + 85 - 242 =
            // -117.
            image_light.setPosition(40 + x_day_index * 85 - (240 + 2), -27);


        } else {
            //15及以上，沿用最后一行的奖励
            for (int i = 0, xday = (day_index / MAX_DAY_COUNT) * MAX_DAY_COUNT; i < MAX_DAY_COUNT; i++, xday++) {
                text_day[i].setBitmapFont(font_a);
                text_day[i].setText(Utils.formatString(LocaleManager.getString("DAY"), new int[]{(xday + 1)}));

                if(i == (MAX_DAY_COUNT - 2)){
                    text_count[i].setText("+" + reward_count[(MAX_DAY_COUNT * 3) - 2]);
                    image_reward[i].setNormalTextureRegion(icons[reward_type[(MAX_DAY_COUNT * 3) - 2]]);
                }else if(i == (MAX_DAY_COUNT - 1)){
                    text_count[i].setText("+" + reward_count[(MAX_DAY_COUNT * 3) - 1]);
                    image_reward[i].setNormalTextureRegion(icons[reward_type[(MAX_DAY_COUNT * 3) - 1]]);
                }else{
                    text_count[i].setText("+" + reward_count[(MAX_DAY_COUNT * 3) - 3]);
                    image_reward[i].setNormalTextureRegion(icons[reward_type[(MAX_DAY_COUNT * 3) - 3]]);
                }

                image_reward[i].setTouchable(Touchable.disabled);

            }

            int x_day_index = day_index % MAX_DAY_COUNT;
            image_reward[x_day_index].setTouchable(Touchable.enabled);
            text_day[x_day_index].setBitmapFont(font_b);
            image_light.setPosition(40 + x_day_index * 85 - (240 + 2), -27);
        }
    }
}
