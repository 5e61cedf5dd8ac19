/*
 * Shows the detail screen for a single map boss. It lays out the boss card, name and description,
 * up to five drop-card slots, difficulty icons, and buttons to go back, fight or clear the map.
 * The caller calls setMapInfo before show; show then loads the MapData, fills the widgets and sets
 * the strength cost that click later checks. The clear button goes through capacity, strength,
 * free-count and star checks before it sends a clear request. socketCallBack then shows the
 * rewards and uses up one clear, taking it from the daily free count first and the bought count
 * after that.
 */
package com.ralvanix.cardgame.scene;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.ralvanix.cardgame.AudioController;
import com.ralvanix.cardgame.DoodleHelper;
import com.ralvanix.cardgame.GamePreferences;
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.data.DMDataCenter;
import com.ralvanix.cardgame.data.DataCenter;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.data.RewardManager;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.dialog.DialogBuyMapClearCount;
import com.ralvanix.cardgame.dialog.DialogBuyStrength;
import com.ralvanix.cardgame.dialog.DialogHeroInfo;
import com.ralvanix.cardgame.dialog.DialogMapClearResult;
import com.ralvanix.cardgame.engine.Scene;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.NinePatchActor;
import com.ralvanix.cardgame.engine.actor.SpriteActor;
import com.ralvanix.cardgame.engine.actor.TextFitWidthHeightActor;
import com.ralvanix.cardgame.engine.actor.XBitmapFontActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.model.Hero;
import com.ralvanix.cardgame.model.MapClearItem;
import com.ralvanix.cardgame.model.MapData;
import com.ralvanix.cardgame.net.CardCommunication;
import com.ralvanix.cardgame.net.Communication;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.ugly.HeroButtonActor;
import com.ralvanix.cardgame.ugly.HeroCardButtonActor;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.Utils;

/**
 * Acts as click listener for every button it creates and as the socket callback for its own clear
 * request, so both kinds of result come back to this object.
 */
public class MainBossTips extends GameStage implements ButtonActor.ButtonClickListener, Communication.SocketCallBack {
    // gui
    private Group root_group;

    /**
     * Drop-card slots, one per entry of MapData.card_drop; show fills them and click uses the
     * array index to find which drop was tapped.
     */
    private HeroButtonActor[] button_to_add = new HeroButtonActor[5];
    private XButtonActor button_back;
    private XButtonActor button_start;

    private XButtonActor button_clear;
    private HeroCardButtonActor button_hero;

    /**
     * Difficulty icons; show makes the first level of them visible.
     */
    private ImageActor[] image_difficulty = new ImageActor[5];
    private XBitmapFontActor text_free_count;
    private TextFitWidthHeightActor text_boss_name;
    private XBitmapFontActor text_desp;

    private final static int MAX_DIFFICULTY = 5;

    /**
     * Layout of the drop row: slot i sits at x = xx + xxx * i, giving 32, 116, 200, 284 and 368 at
     * y = 215.
     */
    private static float xx = 32f;
    private static float yy = 215f;
    private static float xxx = 84f;

    /**
     * Map identity set by setMapInfo; show and click both read these fields, so setMapInfo has to
     * be called before show.
     */
    private int map_type;
    private int map_big;
    private int map_small;
    /**
     * Strength needed to fight or clear, taken from map_data in show (the elite value when
     * map_type is 2); click compares it against the player's strength, so show must run first.
     */
    private int map_sta;
    private long map_id;
    private int map_background_id;
    /**
     * Set on every show, from DataCenter for map types 0 and 2 and from DMDataCenter activity data
     * for type 1; click treats null as nothing to show.
     */
    private MapData map_data;

    public MainBossTips(Scene scene, float width, float height,
                        SpriteBatch batch) {
        super(scene, width, height, batch);
    }

    /**
     * While a tutorial step is active (any value other than -1) keys are not consumed. Otherwise
     * any key release acts like tapping back, but only when the back button is visible and
     * touchable, and the key counts as handled either way.
     */
    @Override
    public boolean keyUp(int keyCode) {
        if( DoodleHelper.getInstance().getTutorialStep() != -1 ){
            return false;
        }
        if (button_back != null && button_back.visible
                && button_back.touchable == Touchable.enabled) {
            click(button_back, 1, 1);
        }
        return true;
    }

    /**
     * Builds the actors once. Later data comes only through show, which updates the text,
     * visibility and card indices of these same actors.
     */
    @Override
    public void init() {
        TextureAtlas xatlas = Textures.getInstance().getUITextureAtlas2();
        TextureAtlas atlas = Textures.getInstance().getUITextureAtlas();

        // background
        ImageActor xbg = new ImageActor(xatlas.findRegion("bgboss"));
        xbg.setPosition(0f, 112f);
        addActor(xbg);

        ImageActor ttbg = new ImageActor(xatlas.findRegion("ttbg"));
        ttbg.setPosition(0f, 552f);
        addActor(ttbg);

        // Everything added to root_group fades in together in show; the two background images are
        // added to the stage directly, so they stay outside that fade.
        root_group = new Group();
        addActor(root_group);

        Actor title = Textures.getInstance().createActor(32, "ttboss");
        // createActor may return a SpriteActor or some other actor type, and the two need
        // different anchor points (0,552 versus 240,632) to line up.
        if( title instanceof SpriteActor ){
            title.setPosition(0, 552);
        } else{
            title.setPosition(240, 632);
        }
        root_group.addActor(title);

        TextureRegion btregion = atlas.findRegion("btbgs");
        button_back = Textures.getInstance().createXButtonActor(btregion, 18,
                "btback");
        button_back.setButtonClickListener(this);
        button_back.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
        button_back.setPosition(15, 573);
        root_group.addActor(button_back);

        // item
        TextureRegion normal_region = atlas.findRegion("itembk");
        // Empty slot frames are drawn first, so the hero buttons added later at a 1-pixel offset
        // draw on top of them.
        for (int i = 0; i < 5; i++) {
            ImageActor actor = new ImageActor(normal_region);
            actor.setPosition(xx + xxx * i, yy);
            root_group.addActor(actor);
        }
        ImageActor bg = new ImageActor(atlas.findRegion("upgrainfo"));
        bg.setPosition(190, 319);
        root_group.addActor(bg);

        NinePatchActor bgxx = new NinePatchActor(atlas.createPatch("shadow"),
                236, 90);
        bgxx.setPosition(201, 332);
        root_group.addActor(bgxx);

        NinePatchActor bgxy = new NinePatchActor(atlas.createPatch("shadow"),
                236, 26);
        bgxy.setPosition(201, 481);
        root_group.addActor(bgxy);

        Sprite hero_bg_sprite = Textures.getInstance().getHeroHeadBgSprite(0);
        for (int i = 0; i < 5; i++) {
            // Slots start with only the background sprite; show assigns the card index for each
            // map.
            button_to_add[i] = new HeroButtonActor(hero_bg_sprite, null,
                    null);
            button_to_add[i].setPosition(xx + xxx * i + 1, yy + 1);
            button_to_add[i].setTouchColor(Var.touch_rgb, Var.touch_rgb,
                    Var.touch_rgb);
            button_to_add[i].setButtonClickListener(this);
            root_group.addActor(button_to_add[i]);
        }

        TextureRegion region = atlas.findRegion("btbgsb");
        button_start = Textures.getInstance().createXButtonActor(region, 18,
                "btfighting");
        button_start.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
        button_start.setButtonClickListener(this);
        button_start.setPosition(101, 155);
        root_group.addActor(button_start);

        button_clear = Textures.getInstance().createXButtonActor(region, 18,
                "btclear");
        button_clear.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
        button_clear.setButtonClickListener(this);
        button_clear.setPosition(261, 155);
        root_group.addActor(button_clear);

        button_hero = new HeroCardButtonActor(hero_bg_sprite, null,
                Textures.getInstance().getHeroHPRegion());
        button_hero.setButtonClickListener(this);
        button_hero.setScale(0.95f);
        button_hero.setPosition(17, 316);
        root_group.addActor(button_hero);

        // "(20)" is only placeholder text; refreshFreeCount replaces it with the real count.
        text_free_count = new XBitmapFontActor(Textures.getInstance()
                .getBitmapFont(2), "(20)", BitmapFont.HAlignment.LEFT);
        // The x/y of the free-count label depends on the locale index, to fit the clear button's
        // caption text in each language.
        if (Textures.getInstance().getLocale() == 0) {
            text_free_count.setPosition(335, 188);
        } else if (Textures.getInstance().getLocale() == 2) {
            text_free_count.setPosition(335, 186);
        } else {
            text_free_count.setPosition(345, 186);
        }
        root_group.addActor(text_free_count);

        TextureRegion difficulty_region = atlas.findRegion("icondifficulty");
        for (int i = 0; i < MAX_DIFFICULTY; i++) {
            image_difficulty[i] = new ImageActor(difficulty_region);
            // Icons run right to left: i = 0 is at x 415 and i = 4 at x 327. So a difficulty level
            // of 3 shows the three rightmost icons.
            image_difficulty[i].setPosition(415 - i * 22, 427);
            root_group.addActor(image_difficulty[i]);
        }

        BitmapFont font_a = Textures.getInstance().getBitmapFont(3);
        BitmapFont font_b = Textures.getInstance().getBitmapFont(0);
        BitmapFont font_c = Textures.getInstance().getBitmapFont(1);
        BitmapFontActor text_title_difficulty = new BitmapFontActor(font_a,
                LocaleManager.getString("BOSS_DIFFICULTY"), BitmapFont.HAlignment.LEFT);
        BitmapFontActor text_title_drop = new BitmapFontActor(font_a,
                LocaleManager.getString("BOSS_DROP"), BitmapFont.HAlignment.CENTER);
        text_boss_name = new TextFitWidthHeightActor(font_c, "", true, 230, false, 0);
        text_boss_name.setColor(253f / 255f, 109f / 255f, 85f / 255f, 1f);
        text_desp = new XBitmapFontActor(font_b, "", BitmapFont.HAlignment.LEFT);
        text_desp.setTextWidth(230);
        text_boss_name.setPosition(314, 504);
        text_title_difficulty.setPosition(205, 474);
        text_title_drop.setPosition(250, 315);
        text_desp.setPosition(205, 415);
        root_group.addActor(text_boss_name);
        root_group.addActor(text_title_difficulty);
        root_group.addActor(text_title_drop);
        root_group.addActor(text_desp);
    }

    /**
     * Only stores the values; nothing is loaded until show.
     */
    public void setMapInfo(int map_type, int map_big, int map_small,
                           int map_background_id, long map_id) {
        this.map_type = map_type;
        this.map_big = map_big;
        this.map_small = map_small;
        this.map_background_id = map_background_id;
        this.map_id = map_id;
    }

    public void refreshFreeCount() {
        if (text_free_count != null) {
            text_free_count.setText("(" + getFreeCount() + ")");
        }
    }

    /**
     * Adds the daily free clears to the bought clears. The stored daily count is reset to 20 when
     * its timestamp is not today, and a negative value counts as 0. Example: stored 5 from
     * yesterday plus 2 bought gives 20 + 2 = 22; stored -1 today plus 2 bought gives 0 + 2 = 2.
     */
    private int getFreeCount() {
        int free_count = GamePreferences.getFreeMapClearCount();
        long time1 = GamePreferences.getFreeMapClearTime();
        long time2 = ItemManager.getInstance().getCurrentTimeMills();

        if (Utils.isNotToday(time1, time2)) {
            free_count = 20;
        }
        if( free_count < 0 ){
            free_count = 0;
        }
        return free_count + GamePreferences.getFreeMapClearBuyCount();
    }

    @Override
    public void click(Actor actor, float x, float y) {
        // Every click plays the button sound before any other check, including taps on slots that
        // open no dialog.
        AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
        if (actor == button_back) {
            ((MainScene) getScene()).changeToStage(MainScene.STAGE_MAP, map_big, 1L, null);
        } else if (actor == button_start) {
            // If strength is short, the buy-strength dialog opens and the fight does not start.
            if (ItemManager.getInstance().getStrength() < map_sta) {
                DialogBuyStrength dialog = (DialogBuyStrength) getScene().getLeaveSceneListener().getDialog(29);
                dialog.init(1);
                getScene().getLeaveSceneListener().popDialog(dialog, true);
                return;
            }

            // Starting a fight does not open a battle directly. It passes the map identity and
            // background to stage 7 and then sends UI event 19 through ui_listener.
            DoodleHelper.getInstance().setTutorialStep(0, 1);
            MainSelectFriendStage select_friend_stage = (MainSelectFriendStage) (
                    (MainScene) getScene()).getStage(7);
            select_friend_stage.setMapFighting(map_type, map_big, map_small,
                    map_background_id);
            select_friend_stage.setMapFightingX(map_id, map_background_id);
            ui_listener.notifyUIEvent(19, -1, 0L, 0L,
                    0L, null);
        } else if (actor == button_clear) {
            // Clearing is checked in a fixed order: card capacity, strength, free clears left, and
            // the map's star rating. Each failed check shows its own dialog or hint and returns
            // before any request is sent.
            if (ItemManager.getInstance().getMaxCards() <= ItemManager.getInstance().getCurrentCardCount()) {
                getScene().getLeaveSceneListener().popDialog(24, true);
                return;
            }

            // Exactly one clear per request; the strength check and the request both use this
            // count.
            final int count = 1;
            if (ItemManager.getInstance().getStrength() < map_sta * count) {
                DialogBuyStrength dialog = (DialogBuyStrength) getScene().getLeaveSceneListener().getDialog(29);
                dialog.init(1);
                getScene().getLeaveSceneListener().popDialog(dialog, true);
                return;
            }

            int free_count = getFreeCount();
            if (free_count <= 0) {
                // With no free or bought clears left, the dialog for buying more is opened. It is
                // given this stage, presumably so that it can refresh the count after a purchase.
                DialogBuyMapClearCount dialog = (DialogBuyMapClearCount) DoodleHelper
                        .getInstance().getDialog(49);
                dialog.init(this);

                DoodleHelper.getInstance().showDialog(
                        49, true, false);
                return;
            }

            LogUtils.out("====xx: " + free_count);
            long xmapid;
            // Builds the same id that show uses for the star lookup. For activity maps the stored
            // map_id is used as is. Otherwise the id is type*100000000 + big*100000 + small*100,
            // so type 2, big 3, small 4 gives 200300400, and type 0 gives the same value as show's
            // formula.
            if (map_type == 1) {
                xmapid = map_id;
            } else {
                xmapid = map_type * 100000000L + map_big * 100000L
                        + map_small * 100L;
            }

            // Only maps rated 3 stars can be cleared. Other maps get a hint actor added to the
            // stage instead, and no request is sent.
            if (GamePreferences.getMapStar(xmapid) != 3) {
                Actor xx = Utils.addUnlockActorInfo(10, 0);
                if (xx != null) {
                    addActor(xx);
                }
            } else {
                // The loading dialog is shown before the request; the response arrives in
                // socketCallBack on this object.
                DoodleHelper.getInstance().showDialogLoading(false);
                CardCommunication.getInstance().mapClearRequest(false, xmapid, count,
                        this);
            }
        } else if (actor == button_hero) {
            // An index of 0 or less means there is no boss card, so nothing opens.
            if (map_data != null && map_data.boss_card_index > 0) {
                DialogHeroInfo dialog = (DialogHeroInfo) DoodleHelper
                        .getInstance().getDialog(1);
                dialog.init(new Hero(map_data.boss_card_index), false, false,
                        null, -1L, null);
                DoodleHelper.getInstance().popDialog(dialog, true);
            }
        } else {
            // Any other actor is matched against the drop slots. The loop returns on the first
            // match, whether or not that slot has a card.
            for (int i = 0; i < 5; i++) {
                if (actor == button_to_add[i]) {
                    if (map_data != null && map_data.card_drop[i] > 0) {
                        DialogHeroInfo dialog = (DialogHeroInfo) DoodleHelper
                                .getInstance().getDialog(1);
                        dialog.init(new Hero(map_data.card_drop[i]), false,
                                false, null, -1L, null);
                        DoodleHelper.getInstance().popDialog(dialog, true);
                    }
                    return;
                }
            }
        }

    }

    @Override
    public void socketCallBack(Communication.RequestMessage request, Communication.ResponseMessage response) {
        try {
            // Only responses for api 40, the clear request sent from click, are handled; all other
            // apis are ignored.
            if (request.api == 40) {
                CardProto.CCWipeResponse _res = CardProto.CCWipeResponse.parseFrom(response.content);
                CardProto.CCStatus status = _res.getStatus();
                // A status value of 0 is treated as failure and passed to the shared socket error
                // handler with the server's reason.
                if (status.getStatus() == 0) {
                    DoodleHelper.getInstance().handleSocketError(
                            40,
                            status.getErrorReason());
                } else {
                    // Only the first entry of the built reward list is used, because the request
                    // always asks for a count of 1.
                    MapClearItem item = (MapClearItem) Utils.buildMapClearList(
                            _res.getRewardListList()).get(0);
                    DialogMapClearResult dialog = (DialogMapClearResult) DoodleHelper
                            .getInstance().getDialog(48);
                    dialog.init(item.total_coin, item.total_expr,
                            item.reward_list);
                    DoodleHelper.getInstance().popDialog(dialog, true);
                    // The reward cards are added to the local inventory after the result dialog
                    // has been handed its list.
                    ItemManager.getInstance().addHeroList(item.reward_list);

                    if (_res.hasUpdatePlayer()) {
                        ItemManager.getInstance().updatePlayer(
                                _res.getUpdatePlayer());
                    }

                    // A clear also counts as a battle win for this map type, both overall and for
                    // the day, and triggers reward tracker updates 1 and 11.
                    GamePreferences.saveBattleWin(map_type);
                    GamePreferences.saveDailyBattleWin(map_type, ItemManager
                            .getInstance().getCurrentTimeMills());
                    RewardManager.getInstance().update(
                            1, null, null);
                    RewardManager.getInstance().update(
                            11, null, null);
                    // update map clear count
                    long now = ItemManager.getInstance().getCurrentTimeMills();
                    int free_count = GamePreferences.getFreeMapClearCount();
                    long time1 = GamePreferences.getFreeMapClearTime();
                    // Uses the same daily reset as getFreeCount, so on a new day the count starts
                    // from 20 again before one is taken.
                    if (Utils.isNotToday(time1, now)) {
                        free_count = 20;
                    }
                    // A daily free clear is used first: free_count - 1 is stored with the current
                    // time, so a new day with a reset count of 20 stores 19. Only when the daily
                    // count is used up does the bought count go down by one, and it never goes
                    // below 0.
                    if (free_count <= 0) {
                        int freebuycount = GamePreferences.getFreeMapClearBuyCount();
                        if (freebuycount > 0) {
                            GamePreferences.setFreeMapClearBuyCount(freebuycount - 1);
                        }
                    } else {
                        GamePreferences.setFreeMapClearTime(free_count - 1, now);
                    }
                    // Updates the label straight away, since the stored counts have changed.
                    refreshFreeCount();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show(int extra, long bubble, Object data, boolean show_action) {
        AudioController.getInstance().playSound(SoundContants.SOUND_MENU_ANIMATION);
        Utils.addActorFadeInAction(root_group, true);

        // The random player list is reloaded every time this stage opens, before the map data is
        // read.
        DMDataCenter.getInstance().getRandomPlayerList(false);
        DMDataCenter.getInstance().refreshRandomPlayer();

        // The local map_id shadows the field. For types 0 and 2 it is rebuilt from big and small
        // (type 2 adds 200000000), and for type 1 the stored field is used. It is compared with
        // the user's progress values and used as the star-lookup key.
        long map_id = this.map_id;
        if (map_type == 0) {
            map_id = map_big * 100000L + map_small * 100L;
        } else if (map_type == 2) {
            map_id = map_big * 100000L + map_small * 100L + 200000000L;
        }
        // The clear button and its count are hidden, and the fight button moves to the centre (x
        // 181), during a tutorial, for activity maps, and for any map past the user's recorded
        // progress.
        if( DoodleHelper.getInstance().getTutorialStep() != -1 ){
            button_clear.setVisible(false);
            button_start.setPosition(181, 155);
            text_free_count.setVisible(false);
        } else if (map_type == 1
                || (map_type == 0 && ItemManager.getInstance()
                .getUser().map_normal < map_id)
                || (map_type == 2 && ItemManager.getInstance()
                .getUser().map_special < map_id)) {
            button_clear.setVisible(false);
            button_start.setPosition(181, 155);
            text_free_count.setVisible(false);
        } else {
            button_clear.setVisible(true);
            button_start.setPosition(101, 155);
            text_free_count.setVisible(true);

            refreshFreeCount();
            // A map under 3 stars keeps the clear button visible but tinted with the touch colour.
            // click then shows the unlock hint instead of sending a request.
            if (GamePreferences.getMapStar(map_id) != 3) {
                button_clear.getColor().set(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb, 1);
                text_free_count.getColor().set(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb, 1);
            } else {
                button_clear.getColor().set(1, 1 , 1, 1);
                text_free_count.getColor().set(1, 1, 1, 1);
            }
        }

        map_data = null;
        if (map_type != 1) {
            map_data = DataCenter.getMapData(map_type, map_big, map_small);
        } else {
            map_data = DMDataCenter.getInstance().getMapActivityData(
                    (int) map_id);
        }

        // map_data must not be null here. setMapInfo has to name a map that DataCenter or
        // DMDataCenter knows.
        final int card_index = map_data.boss_card_index;
        button_hero.setHero(card_index, false, false);
        text_boss_name.setText(LocaleManager.getCardName(card_index));
        text_desp.setText(LocaleManager.getCardDesp(card_index));

        long boss_combat;
        if (map_type == 2) {
            boss_combat = map_data.combat_power_elite;
            map_sta = map_data.strength_need_elite;
        } else {
            boss_combat = map_data.combat_power_normal;
            map_sta = map_data.strength_need_normal;
        }

        long combat_team = ItemManager.getInstance().getDefaultTeam().getTeamCombat();
        // The level comes from comparing the default team's combat power with the boss's combat
        // power; the elite value is used for type 2.
        final int level = Utils.getMapDifficultyLevel(combat_team, boss_combat);
        for (int i = 0; i < MAX_DIFFICULTY; i++) {
            if (i < level) {
                image_difficulty[i].setVisible(true);
            } else {
                image_difficulty[i].setVisible(false);
            }
        }

        // A drop value of 0 or less clears the slot by giving it index -1, and click then ignores
        // a tap on that slot.
        for (int i = 0; i < 5; i++) {
            if (map_data.card_drop[i] > 0) {
                button_to_add[i].setCardIndex(false, false,
                        map_data.card_drop[i]);
            } else {
                button_to_add[i].setCardIndex(false, false, -1);
            }
        }
    }

}
