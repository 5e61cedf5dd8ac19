/*
 * Builds and runs the screen shown after a battle, with a player status bar, reward hero and
 * fragment heads in a five-column grid, an optional friend-hero panel and a tutorial overlay. The
 * constructor creates the stage. init builds every actor once. initRewardList stores the map id
 * and team, and show reads them, so it must run before show. show needs the background atlas
 * queued in loadResource, and dispose releases it. On each show the header, the heads and then the
 * friend panel fade in on a chained delay. Taps are routed in click, ItemManager callbacks refresh
 * the status texts, and update redraws the strength bar every frame.
 */
package com.ralvanix.cardgame.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.SnapshotArray;
import com.ralvanix.cardgame.AudioController;
import com.ralvanix.cardgame.DoodleHelper;
import com.ralvanix.cardgame.GamePreferences;
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.data.DMDataCenter;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.dialog.DialogBackToMain;
import com.ralvanix.cardgame.dialog.DialogHeroInfo;
import com.ralvanix.cardgame.dialog.DialogWarning;
import com.ralvanix.cardgame.engine.Scene;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.ProgressBar;
import com.ralvanix.cardgame.engine.actor.ShapeRenderActor;
import com.ralvanix.cardgame.engine.actor.SpriteActor;
import com.ralvanix.cardgame.engine.actor.SpriteButtonActor;
import com.ralvanix.cardgame.engine.actor.TextActor;
import com.ralvanix.cardgame.engine.actor.XBitmapFontActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.inter.FriendManageListener;
import com.ralvanix.cardgame.model.AtkReward;
import com.ralvanix.cardgame.model.DailyReward;
import com.ralvanix.cardgame.model.Friend;
import com.ralvanix.cardgame.model.Hero;
import com.ralvanix.cardgame.net.CardCommunication;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.ugly.HeroButtonActor;
import com.ralvanix.cardgame.ugly.TutorialButton;
import com.ralvanix.cardgame.ugly.TutorialImage;
import com.ralvanix.cardgame.utils.ButtonUtils;
import com.ralvanix.cardgame.utils.Formatter;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * One instance handles four kinds of callback: button taps on its own actors and dialog buttons,
 * ItemManager value changes (coin, diamond, experience, news, user name), tutorial step changes,
 * and friend add requests.
 */
public class GameResultScene extends Scene implements ButtonActor.ButtonClickListener,ItemManager.ChangeListener,
    DoodleHelper.TutorialStepListener,FriendManageListener{
    private TextureRegion background;
    private ImageActor image_map_title_hero_bg;
    private SpriteActor touch_to_continue_game;
    private BitmapFontActor text_map_title_hero;
    private ArrayList<AtkReward> reward_list;
    private Stage root_stage;
    private ImageActor tutorial_background;
    private Group tutorial_group;
    private XBitmapFontActor tutorial_text;
    private ImageActor tutorial_girl;
    private TutorialImage tutorial_arrow;
    private ButtonActor tutorial_button;
    private ButtonActor tutorial_focus_button;
    private TutorialButton tutorial_focus;
    private ShapeRenderActor button_background;
    private ImageActor bg_text_mail_count;
    private BitmapFontActor text_mail_count;
    private BitmapFontActor text_time_remain;
    private BitmapFontActor text_diamond;
    private BitmapFontActor text_coin;
    private ButtonActor button_user_name;
    private BitmapFontActor text_user_name;
    private ImageActor bg_user_name;
    private BitmapFontActor text_exp_to_next;
    private BitmapFontActor text_level;
    private ProgressBar progress_level;
    private ProgressBar progress_strength;
    private ButtonActor button_change_name;
    private ButtonActor button_icon_coin;
    private ButtonActor button_icon_diamond;
    /**
     * Rectangle the tutorial focus frames in step 351. It is set around the first experience-card
     * head found in showRewardHeroAndFragments, 5 px left of and below its grid position, 80 by
     * 80.
     */
    private float bound_x,bound_y,bound_width,bound_height;
    /**
     * Overwritten by showNewsNotification, which is the only caller of showNews, so this starting
     * value is never displayed by itself.
     */
    private int news_mail_count = 1;
    /**
     * Parallel to hero_head_click_extra: the head at index i shows the reward at index i. Both
     * lists get exactly one entry per shown reward, so click can map a tapped head back to its
     * reward by index.
     */
    private ArrayList<HeroButtonActor> hero_head_click_actor = new ArrayList();
    private ArrayList<AtkReward> hero_head_click_extra = new ArrayList();
    private Group reward_game;
    /**
     * Temporary atlas that loadResource queues, show reads and dispose unloads, so it is only held
     * while this scene is in use.
     */
    private String background_file_name = "images/bggameover.pack";
    /**
     * A single holder that update refills from ItemManager every frame.
     */
    private ItemManager.MsgStrength msg_strength = new ItemManager.MsgStrength();

    /**
     * The stage shares the caller's sprite batch. The scene registers itself for tutorial step
     * callbacks here, before init builds the tutorial actors, which is why onTutorialStepChanged
     * checks tutorial_group for null.
     */
    public GameResultScene(float width,float height,SpriteBatch sprite_batch) {
        root_stage = new Stage(width,height,false,sprite_batch,false);
        addStage(root_stage);
        DoodleHelper.getInstance().addTutorialStepListener(this,0);
    }
    /**
     * The reward list comes from the GameReward singleton, not from these arguments. map_id and
     * explore_team_cc are read later by show, showFriendGroup and click, so this must be called
     * before show.
     */
    public void initRewardList(int type,long map_id,int result_battle,CardProto.CCTeam explore_team_cc) {
        this.type = type;
        this.map_id = map_id;
        this.explore_team_cc = explore_team_cc;

        this.reward_list = GameReward.getInstance().getRewardList();
    }

    @Override
    public void loadResource() {
        Textures.getInstance().loadTemporaryResource(background_file_name,TextureAtlas.class);
    }
    @Override
    public void dispose(Scene scene_next) {
        super.dispose(scene_next);
        Textures.getInstance().unloadTemporaryResource(background_file_name);
    }
    @Override
    public void show(Object extra_data, int extra, long bubble, Object data) {
        super.show(extra_data, extra, bubble, data);
        AssetManager manager = Textures.getInstance().getAssetManager();
        // The background region is drawn opaque behind the stage in render.
        background = ((TextureAtlas)manager.get(background_file_name)).findRegion("bgreward");
        ItemManager.getInstance().notifyMe(this);
        reward_game.setVisible(true);

        // One-time rating prompt, split out of map_id by division and remainder. Example: map_id
        // 300105 gives type 300105/100000000 = 0, big (300105 % 100000000)/100000 = 3 and small
        // (300105 % 100000)/100 = 1, which matches. The preference is set before dialog 39 is
        // popped, so later shows skip this block.
        if(!GamePreferences.getRated()) {
            int type = (int)(map_id / 100000000L);
            int map_id_small = (int)((map_id % 100000L) / 100L);
            int map_id_big = (int)(map_id % 100000000L / 100000L);
            if(type == 0 && map_id_small == 1 && map_id_big == 3) {
                GamePreferences.setRated();
                getLeaveSceneListener().popDialog(39,false);
            }
        }
        // time_delay starts at zero and is pushed forward by each stage of the reveal inside
        // showRewardHeroAndFragments.
        float time_fadein = 0.3f,time_delay = 0f;
        // The scene instance and this group are reused between battles, so heads from the previous
        // show are removed before new ones are added.
        reward_heroes.clear();

        DoodleHelper.getInstance().notifyTutorialStepListeners();
        showRewardHeroAndFragments(time_delay,time_fadein);

        AudioController.getInstance().playMusic(SoundContants.music_menu);
        // The end sound plays one second after the menu music starts.
        scheduleRunnable(1f, new Runnable() {
            @Override
            public void run() {
                AudioController.getInstance().playSound(SoundContants.SOUND_TASK_END);
            }
        });

        // During tutorial step 21 the name area and the mail button stop taking taps, so they
        // cannot open the rename dialog or leave for the mail screen. Every other show re-enables
        // them, because the touch state would otherwise carry over from an earlier show.
        if(DoodleHelper.getInstance().getTutorialStep() == 21) {
            button_user_name.setTouchable(Touchable.disabled);
            button_msg.setTouchable(Touchable.disabled);
        }
        else {
            button_user_name.setTouchable(Touchable.enabled);
            button_msg.setTouchable(Touchable.enabled);
        }
    }
    /**
     * Runs when the dimmed background is tapped before the tap-to-continue prompt is visible. It
     * clears the pending fade-in actions on the header, every reward head and, if a friend is
     * present, the friend panel, so the reveal is cut short instead of leaving the scene.
     */
    private void showResultMap2Quick() {
        Utils.clearAllActions(image_map_title_hero_bg,true);
        Utils.clearAllActions(text_map_title_hero,true);

        SnapshotArray<Actor> children = reward_heroes.getChildren();
        for(int i=0;i<children.size;i++) {
            Utils.clearAllActions(children.get(i),true);
        }

        if(explore_team_cc != null && explore_team_cc.getFriendId() != null) {
            Utils.clearAllActions(friend_group, true);
        }
    }
    /**
     * Set by initRewardList. click compares type with 6, and map_id is split into parts by
     * division and remainder.
     */
    private int type;
    private long map_id;
    private CardProto.CCTeam explore_team_cc;

    /**
     * Holds the reward head actors. It is added once to reward_game in init and emptied at the
     * start of every show.
     */
    private Group reward_heroes = new Group();
    // Fades in the reward heroes and fragments one after another, then the friend group
    private void showRewardHeroAndFragments(float time_delay,float time_fadein) {
        // The header fades in first, and the delay is then advanced by the fade length so that the
        // first head starts as the header finishes.
        Utils.addActorFadeInAction(image_map_title_hero_bg,true,time_delay,time_fadein);
        Utils.addActorFadeInAction(text_map_title_hero,true,time_delay, time_fadein);
        time_delay += time_fadein;

        // With no reward list only the friend panel is shown, and it uses the delay right after
        // the header.
        if(reward_list == null) {
            showFriendGroup(time_delay,time_fadein);
            return;
        }

        hero_head_click_actor.clear();
        hero_head_click_extra.clear();
        int index = 0;
        float xx,yy;
        Sprite head_bg = Textures.getInstance().getHeroHeadBgSprite(0);
        // Read once per call so that only the first experience card in the list can start the
        // tutorial, and only if tutorial 350 has not been shown yet.
        boolean tutorial_exp_card_showed = GamePreferences.isTutorialShowed(350);

        for(AtkReward item : reward_list) {
            if(item == null)
                continue;
            // Rewards of type 1 or 2 are skipped. Of the rest, only those carrying a fragment or a
            // hero get a head, and index counts those alone.
            if(item.type == 1 || item.type == 2)
                continue;
            if(item.fragment != null || item.hero != null) {
                hero_head_click_extra.add(item);
                // Grid of five columns, 80 px apart. Example: index 7 gives column 7 % 5 = 2 and
                // row 7 / 5 = 1, so x = 2*80+38 = 198 and y = 520-80 = 440. The slot backgrounds
                // from init sit 1 px lower and to the left.
                xx = (index % 5) * 80 + 38;
                yy = 520 - (index / 5) * 80;
                if(item.fragment != null) {
                    HeroButtonActor hh = new HeroButtonActor(head_bg, null, null);
                    // Fragments pass true for both flags. Heroes pass false and whether their
                    // level equals max_level.
                    hh.setCardIndex(true,true,item.fragment.card_index);
                    hh.setPosition(xx, yy);
                    hh.setButtonClickListener(this);
                    // Each head starts 0.2 s after the previous one. Example: with time_delay 0.3,
                    // index 3 starts fading at 0.9 s and finishes at 1.2 s.
                    Utils.addActorFadeInAction(hh,true,index * 0.2f + time_delay,0.3f);
                    reward_heroes.addActor(hh);

                    hero_head_click_actor.add(hh);
                }
                else {
                    HeroButtonActor hh = new HeroButtonActor(head_bg, null, null);
                    boolean is_max = false;
                    if(item.hero.level == item.hero.max_level) {
                        is_max = true;
                    }
                    hh.setCardIndex(false, is_max, item.hero.card_index);
                    hh.setPosition(xx, yy);
                    hh.getColor().a = 0f;
                    hh.setButtonClickListener(this);
                    Utils.addActorFadeInAction(hh,true,index * 0.2f + time_delay,0.3f);
                    reward_heroes.addActor(hh);

                    hero_head_click_actor.add(hh);

                    if(!tutorial_exp_card_showed) {
                        // Only card indexes 318, 319 and 320 start this tutorial, and the flag set
                        // on the next line stops a later match in the same list from starting it
                        // again.
                        if(item.hero.card_index == 318 || item.hero.card_index == 319 || item.hero.card_index == 320) {
                            tutorial_exp_card_showed = true;

                            // The focus rectangle is built from this head's grid position, ready
                            // for step 351.
                            bound_x = xx - 5;
                            bound_y = yy - 5;
                            bound_width = 80;
                            bound_height = 80;

                            // Step 350 is set one second after the heads begin to appear, which
                            // makes onTutorialStepChanged show the text overlay.
                            scheduleRunnable(1f + time_delay,new Runnable() {
                                @Override
                                public void run() {
                                    DoodleHelper.getInstance().setTutorialStep(350,0);
                                }
                            });
                        }
                    }
                }
                index++;
            }
        }
        // The friend panel starts after the last head's start time. Example: 4 heads with delay
        // 0.3 give 4*0.2+0.3 = 1.1 s.
        time_delay = index * 0.2f + time_delay;
        showFriendGroup(time_delay,time_fadein);
    }


    private Hero friend_hero;
    private BitmapFontActor friend_hero_title;
    private ImageActor friend_hero_title_bg;
    private BitmapFontActor friend_name;
    private BitmapFontActor friend_hero_level;
    private ImageActor friend_hero_level_bk;
    private BitmapFontActor friend_friend_level;
    private BitmapFontActor friend_friend_point;
    private XButtonActor friend_button_add;
    private XButtonActor friend_button_added;
    private ImageActor friend_type_friend;
    private Group friend_group;
    private HeroButtonActor friend_hero_image;
    /**
     * Friend ids this scene has sent an add request for. It is never cleared, so a later show for
     * the same friend keeps the added button.
     */
    private HashSet<String> friend_add_request_sent = new HashSet();
    /**
     * The panel is shown only when the team carries a non-empty friend id. Otherwise it is hidden
     * and the tap prompt keeps whatever visibility it already had.
     */
    private void showFriendGroup(float time_delay,float time_fadein) {
        if(explore_team_cc != null && !Utils.isNull(explore_team_cc.getFriendId())) {
            LogUtils.out("explore team friend id:" + explore_team_cc.getFriendId());
            friend_group.setVisible(true);

            // The prompt stays hidden until the panel begins fading in. Until then a background
            // tap in click only cuts the animations short and does not leave.
            touch_to_continue_game.setVisible(false);
            touch_to_continue_game.addAction(Actions.sequence(Actions.delay(time_delay),Actions.visible(true)));

            Utils.addActorFadeInAction(friend_group,true,time_delay,time_fadein);

            friend_hero = Utils.buildHeroFromCCHero(explore_team_cc.getFriend());

            friend_hero_image.setCardIndex(false, friend_hero.level == friend_hero.max_level, friend_hero.card_index);
            friend_hero_level.setText("LV" + friend_hero.level);
            // Level, name and friend points come from GamePreferences, not from the team. Only the
            // hero, friend flag and id come from explore_team_cc.
            friend_friend_level.setText("LV" + ItemManager.getLevelFromExp(GamePreferences.getFriendTotalExp()));
            friend_name.setText(GamePreferences.getFriendName());
            boolean is_friend = explore_team_cc.getIsFriend();
            String friend_id = explore_team_cc.getFriendId();
            int fp = GamePreferences.getFriendFriendPoint();

            // The use time is recorded for this friend id on every show that includes a friend.
            GamePreferences.setFriendUseTime(friend_id);

            // For an existing friend both add buttons are hidden and the badge is shown. A point
            // value of 0 shows the "already" text instead of "+N".
            if(is_friend) {
                friend_button_added.setVisible(false);
                friend_button_add.setVisible(false);
                friend_type_friend.setVisible(true);
                if(fp == 0)
                    friend_friend_point.setText(LocaleManager.getString("FRIEND_POINT_ALREADY"));
                else
                    friend_friend_point.setText("+" + fp + " " + LocaleManager.getString("FRIEND_POINT"));
            }
            else {
                friend_type_friend.setVisible(false);
                if(fp == 0) {
                    friend_button_add.setVisible(false);
                    friend_friend_point.setText(LocaleManager.getString("FRIEND_POINT_ALREADY"));
                }
                else {
                    friend_button_add.setVisible(true);
                    friend_friend_point.setText("+" + fp + " " + LocaleManager.getString("FRIEND_POINT"));
                }

                // For a non-friend this check decides the final state of both buttons: once a
                // request was sent only the added button shows, otherwise only the add button. At
                // most one of the two is visible.
                if(friend_add_request_sent.contains(friend_id)) {
                    friend_friend_point.setVisible(true);
                    friend_button_added.setVisible(true);
                    friend_button_add.setVisible(false);
                }
                else {
                    friend_button_added.setVisible(false);
                    friend_button_add.setVisible(true);
                }
            }
        }
        else {
            friend_group.setVisible(false);
        }
    }
    @Override
    public void update(float delta) {
        super.update(delta);
        ItemManager.getInstance().getStrength(msg_strength);
        if(msg_strength.current >= msg_strength.max_strength) {
            text_time_remain.setText(msg_strength.current + "/" + msg_strength.max_strength);
            progress_strength.setPercent(1f);
        }
        else {
            text_time_remain.setText(Formatter.formatTime(msg_strength.time_left / 1000,false) + "  " + msg_strength.current + "/" + msg_strength.max_strength);
            progress_strength.setPercent((msg_strength.current * 1f) / msg_strength.max_strength);
        }
    }
    private void showNews() {
        // The badge and its number are hidden when the count is zero or below.
        if(news_mail_count > 0) {
            bg_text_mail_count.setVisible(true);
            text_mail_count.setVisible(true);

            text_mail_count.setText("" + news_mail_count);
        } else {
            bg_text_mail_count.setVisible(false);
            text_mail_count.setVisible(false);
        }
    }
    @Override
    public void manageFriend(Friend friend, int add_type) {
        Gdx.app.popToast(10001,null);
        CardCommunication.getInstance().friendManage(friend.getFriendId(), add_type, null);

        if(DoodleHelper.getInstance().getTutorialStep() == -1)
            setLeaveForScene(Var.SCENE_MAIN,1,(int)(map_id % 100000000L / 100000L),1L,(int)(map_id / 100000000L));
        else
            setLeaveForScene(Var.SCENE_MAIN,0,0,-1L,null);
    }

    @Override
    public void setFocusFriend(Friend focus_friend) {

    }

    @Override
    public void click(Actor actor, float x, float y) {
        if(actor == button_msg) {
            setLeaveForScene(Var.SCENE_MAIN,5,-1,-1L,null);
        }
        else if(actor == button_user_name || actor == button_change_name) {
            // The name area and the rename icon both open dialog 13.
            Gdx.app.popOriginalDialog(13, null, null);
        }
        else if(actor == button_icon_coin) {
            // Both currency icons leave for main-scene mode 3. Coin passes 2 and diamond passes 1.
            setLeaveForScene(Var.SCENE_MAIN,3,2,-1L,null);
        }
        else if(actor == button_icon_diamond) {
            setLeaveForScene(Var.SCENE_MAIN,3,1,-1L,null);
        }
        else if(actor == friend_button_add) {
            // The Friend is built from preferences and the current team. The id is recorded as
            // sent before the request goes out, so a later showFriendGroup shows the added button.
            // When the friend count has reached ItemManager's maximum, warning dialog 17 is shown
            // with 22 instead.
            String friend_name = GamePreferences.getFriendName();
            long exp_total = GamePreferences.getFriendTotalExp();
            String friend_id = explore_team_cc.getFriendId();
            Friend friend = new Friend(friend_name, friend_id, exp_total, Utils.buildHeroFromCCHero(explore_team_cc.getFriend()));
            if(DMDataCenter.getInstance().getFriendCount()  < ItemManager.getInstance().getFriendsMax()) {
                friend_add_request_sent.add(friend_id);
                manageFriend(friend, 1);
            } else {
                DialogWarning dialog = (DialogWarning)DoodleHelper.getInstance().getDialog(17);
                dialog.init(22,-1L,null);
                DoodleHelper.getInstance().popDialog(dialog,true);
            }
        }
        else if(actor == button_background) {
            // The tap prompt only becomes visible after the reveal, so an early tap cuts the
            // animations short and a later tap leaves with the same destination rule as
            // manageFriend.
            if(!touch_to_continue_game.visible)
                showResultMap2Quick();
            else {
                if(DoodleHelper.getInstance().getTutorialStep() == -1)
                    setLeaveForScene(Var.SCENE_MAIN, 1, (int) (map_id % 100000000L / 100000L), 1L, (int) (map_id / 100000000L));
                else
                    setLeaveForScene(Var.SCENE_MAIN, 0, 0, -1L, null);
            }
        }
        else {
            // Indexes match because both lists are filled together in showRewardHeroAndFragments.
            int n = hero_head_click_actor.size();
            for(int i=0;i<n;i++) {
                HeroButtonActor xx = hero_head_click_actor.get(i);
                if(actor == xx) {
                    AtkReward item = hero_head_click_extra.get(i);
                    // Dialog 1 is reused. A hero reward shows the real hero, and a fragment shows
                    // a Hero built from its card index, passing true as the third argument.
                    DialogHeroInfo dialog = (DialogHeroInfo)getLeaveSceneListener().getDialog(1);
                    if(item.hero != null)
                        dialog.init(item.hero,true,false,null,-1L,null);
                    else
                        dialog.init(new Hero(item.fragment.card_index),true,true,null,-1L,null);
                    getLeaveSceneListener().popDialog(dialog,true);

                    return;
                }
            }

            if(actor == friend_hero_image) {
                if(friend_hero != null) {
                    DialogHeroInfo dialog = (DialogHeroInfo)getLeaveSceneListener().getDialog(1);
                    dialog.init(friend_hero,false,false,null,-1L,null);
                    getLeaveSceneListener().popDialog(dialog,true);
                }
                return;
            }

            if(actor == tutorial_button || actor == tutorial_focus_button) {
                // After setTutorialStep(0,1) the resulting step is read back. Only step 352 marks
                // tutorial 350 as shown and ends the tutorial with -1.
                DoodleHelper.getInstance().setTutorialStep(0,1);
                int tutorial_step = DoodleHelper.getInstance().getTutorialStep();
                if(tutorial_step == 352) {
                    GamePreferences.setTutorialShowed(350,true);
                    DoodleHelper.getInstance().setTutorialStep(-1,0);
                }
                return;
            }

            // Buttons inside pushed dialogs reach this scene only by unique id. Id 7 closes the
            // warning dialog 17 from the add-friend branch. Id 11 closes dialog 38 from keyUp and
            // leaves, taking main mode 0 with 10 when type is 6 and mode 1 otherwise.
            int button_id = ButtonUtils.getButtonUniqueId(actor);
            switch (button_id) {
                case 7:
                    getLeaveSceneListener().dismissDialog(17);
                    break;
                case 11:
                    getLeaveSceneListener().dismissDialog(38);
                    if(type == 6) {
                        setLeaveForScene(Var.SCENE_MAIN,0,10,-1L,null);
                    }
                    else
                        setLeaveForScene(Var.SCENE_MAIN,1,-1,-1L,null);
                    break;
            }
        }
    }

    @Override
    public void init() {
        // The full-screen rectangle at 60% black dims the background and is added first, so it is
        // the click target for every tap no actor above it takes.
        button_background = new ShapeRenderActor(leave_scene_listener.getWidth(),leave_scene_listener.getHeight());
        button_background.setColor(0f, 0f, 0f, 0.6f);
        button_background.setPosition(0,0);
        button_background.setShapeRenderer(leave_scene_listener.getShapeRenderer());
        button_background.setButtonClickListener(this);
        root_stage.addActor(button_background);

        reward_game = new Group();
        root_stage.addActor(reward_game);

        TextureAtlas atlas = Textures.getInstance().getUITextureAtlas();
        TextureAtlas loading_atlas = Textures.getInstance().getLoadingAtlas();
        // createActor may return a TextActor or another actor type for these labels, and each kind
        // gets its own position. This pattern repeats for preexp and prestr.
        Actor prelv = Textures.getInstance().createActor(14,"prelv");
        if(prelv instanceof TextActor)
            prelv.setPosition(30,790);
        else {
            prelv.setPosition(5, 775);
        }
        Actor preexp = Textures.getInstance().createActor(14,"preexp");
        if(preexp instanceof TextActor) {
            ((TextActor) preexp).setTextWidth(40);
            preexp.setPosition(24, 761);
        }
        else {
            preexp.setPosition(5, 741);
        }
        Actor prestr = Textures.getInstance().createActor(14, "prestr");
        if(prestr instanceof TextActor) {
            ((TextActor) prestr).setTextWidth(40);
            prestr.setPosition(24, 730);
        }
        else {
            prestr.setPosition(5, 710);
        }

        button_user_name = new ButtonActor(null);
        button_user_name.setWidthAndHeight(80,40);
        button_user_name.setButtonClickListener(this);
        button_user_name.setPosition(60,760);
        root_stage.addActor(button_user_name);

        root_stage.addActor(prelv);
        root_stage.addActor(prestr);
        root_stage.addActor(preexp);

        // One region serves as the background of both progress bars and, scaled to half width, of
        // the coin, diamond and user-name boxes.
        TextureRegion progressbk = atlas.findRegion("lvbg");
        progress_level = new ProgressBar(progressbk,atlas.findRegion("lvlev"));
        progress_strength = new ProgressBar(progressbk, atlas.findRegion("lvstr"));
        progress_level.setPosition(45f, 740);
        progress_strength.setPosition(45f, 710);
        progress_level.setProgressOffset(4,4);
        progress_strength.setProgressOffset(4,4);

        button_change_name = new ButtonActor(atlas.findRegion("iconrename"));
        button_change_name.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
        button_change_name.setButtonClickListener(this);
        button_icon_coin = new ButtonActor(atlas.findRegion("iconcoinm"));
        button_icon_coin.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
        button_icon_coin.setButtonClickListener(this);
        button_icon_diamond = new ButtonActor(atlas.findRegion("icondiam"));
        button_icon_diamond.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
        button_icon_diamond.setButtonClickListener(this);
        // The message background sits at the same position as button_msg and is added before it,
        // so it draws underneath.
        ImageActor msgbk = new ImageActor(atlas.findRegion("btmsgbg"));
        ImageActor coinbg = new ImageActor(progressbk);
        ImageActor diamondbg = new ImageActor(progressbk);
        coinbg.setScale(0.5f, 1f);
        diamondbg.setScale(0.5f, 1f);

        button_change_name.setPosition(173,772);
        button_icon_coin.setPosition(242,741);
        button_icon_diamond.setPosition(242,711);
        msgbk.setPosition(379,698);
        coinbg.setPosition(282,740);
        diamondbg.setPosition(282,710);

        root_stage.addActor(progress_level);
        root_stage.addActor(progress_strength);
        root_stage.addActor(coinbg);
        root_stage.addActor(diamondbg);

        root_stage.addActor(button_change_name);
        root_stage.addActor(button_icon_coin);
        root_stage.addActor(button_icon_diamond);
        root_stage.addActor(msgbk);
        button_msg = new SpriteButtonActor(atlas.createSprite("btmsg"));
        button_msg.setPosition(379,698);
        button_msg.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
        button_msg.setButtonClickListener(this);
        root_stage.addActor(button_msg);

        // The mail-count badge is only shown or hidden when showNews runs.
        bg_text_mail_count = new ImageActor(atlas.findRegion("bgnum"));
        bg_text_mail_count.setPosition(395,721);

        root_stage.addActor(bg_text_mail_count);

        bg_user_name = new ImageActor(progressbk);
        bg_user_name.setScale(0.5f, 1f);
        bg_user_name.setPosition(90,770);
        root_stage.addActor(bg_user_name);

        BitmapFont font_a = Textures.getInstance().getBitmapFont(1);
        BitmapFont font_c = Textures.getInstance().getBitmapFont(0);
        BitmapFont font_d = Textures.getInstance().getBitmapFont(4);

        text_diamond = new BitmapFontActor(font_a, "", BitmapFont.HAlignment.RIGHT);
        text_coin = new BitmapFontActor(font_a, "", BitmapFont.HAlignment.RIGHT);
        text_time_remain = new BitmapFontActor(font_c, "", BitmapFont.HAlignment.CENTER);
        text_exp_to_next = new BitmapFontActor(font_c, "", BitmapFont.HAlignment.CENTER);
        text_user_name = new BitmapFontActor(font_a,"",BitmapFont.HAlignment.LEFT);
        text_mail_count = new BitmapFontActor(font_a, "", BitmapFont.HAlignment.CENTER);
        text_level = new BitmapFontActor(font_d, "", BitmapFont.HAlignment.LEFT);

        text_diamond.setPosition(376,730);
        text_coin.setPosition(376,760);
        text_time_remain.setPosition(135,736);
        text_exp_to_next.setPosition(135,766);
        text_level.setPosition(60,795);
        text_user_name.setPosition(100,793);
        text_mail_count.setPosition(411,746);

        root_stage.addActor(text_diamond);
        root_stage.addActor(text_coin);
        root_stage.addActor(text_time_remain);
        root_stage.addActor(text_exp_to_next);
        root_stage.addActor(text_user_name);
        root_stage.addActor(text_mail_count);
        root_stage.addActor(text_level);

        BitmapFont font_b = Textures.getInstance().getBitmapFont(5);
        TextureRegion head_bg = loading_atlas.findRegion("titlebgb");
        image_map_title_hero_bg = new ImageActor(head_bg);
        text_map_title_hero = new BitmapFontActor(font_b, LocaleManager.getString("BATTLE_TITLE_1"),BitmapFont.HAlignment.CENTER);

        Sprite tap = Textures.getInstance().getTextAtlas().createSprite("tap");
        touch_to_continue_game = new SpriteActor(tap);
        // The prompt pulses forever between half and full alpha, half a second each way.
        touch_to_continue_game.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.5f, 0.5f), Actions.alpha(1f, 0.5f))));
        // Centred on a 480-wide layout: 240 minus half the region width.
        touch_to_continue_game.setPosition(240 - tap.getRegionWidth() / 2,90);

        image_map_title_hero_bg.setPosition(0f, 610f);
        text_map_title_hero.setPosition(240f, 645f);

        TextureRegion region = Textures.getInstance().getUITextureAtlas().findRegion("itembk");
        // Ten empty slots in two rows of five, laid out like the reward head grid.
        for(int i=0;i<10;i++) {
            ImageActor item = new ImageActor(region);
            item.setPosition((i % 5) * 80 + 37,519 - (i / 5) * 80);
            reward_game.addActor(item);
        }

        // Inside reward_game the slots draw first, then the header and the prompt, and the heads
        // last.
        reward_game.addActor(image_map_title_hero_bg);
        reward_game.addActor(text_map_title_hero);
        reward_game.addActor(touch_to_continue_game);
        reward_game.addActor(reward_heroes);

        /**
         * 友情点
         */
        friend_hero_title_bg = new ImageActor(loading_atlas.findRegion("titlebgc"));
        friend_hero_title = new BitmapFontActor(Textures.getInstance().getBitmapFont(5),LocaleManager.getString("FRIEND_X"),BitmapFont.HAlignment.CENTER);
        friend_hero_image = new HeroButtonActor(null,null,null);
        friend_hero_image.setButtonClickListener(this);
        // Placeholder card index 1 until showFriendGroup sets the friend's real hero.
        friend_hero_image.setCardIndex(false,false,1);
        friend_hero_level = new BitmapFontActor(Textures.getInstance().getBitmapFont(3),"",BitmapFont.HAlignment.CENTER);
        friend_hero_level_bk = new ImageActor(atlas.findRegion("itemlvbk"));
        friend_name = new BitmapFontActor(Textures.getInstance().getBitmapFont(3),"a",BitmapFont.HAlignment.LEFT);
        friend_friend_point = new BitmapFontActor(Textures.getInstance().getBitmapFont(4),"",BitmapFont.HAlignment.LEFT);
        friend_friend_level = new BitmapFontActor(Textures.getInstance().getBitmapFont(3),"LV18",BitmapFont.HAlignment.RIGHT);

        // The add and added buttons share one position. showFriendGroup keeps at most one of them
        // visible.
        friend_button_add = Textures.getInstance().createXButtonActor(atlas.findRegion("btaddx1"), 18, "btaddx1");
        friend_button_add.setButtonClickListener(this);
        friend_button_add.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
        friend_button_added = Textures.getInstance().createXButtonActor(atlas.findRegion("btaddx2"),18,"btaddx2");
        friend_button_added.setButtonClickListener(this);
        friend_button_added.setTouchColor(Var.touch_rgb,Var.touch_rgb,Var.touch_rgb);

        friend_type_friend = new ImageActor(Textures.getInstance().getTextAtlas().findRegion("xfriend1"));

        friend_hero_title_bg.setPosition(140,300);
        friend_hero_title.setPosition(240,335);
        friend_hero_image.setPosition(21,212);
        friend_hero_level.setPosition(64,230);
        friend_hero_level_bk.setPosition(36,212);
        friend_name.setPosition(100,287);
        friend_friend_level.setPosition(300,287);
        friend_button_add.setPosition(365,215);
        friend_button_added.setPosition(365,215);
        friend_friend_point.setPosition(100,236);
        friend_type_friend.setPosition(340,267);

        // The friend group is added after the status bar, so it draws above it and is hidden or
        // shown by showFriendGroup.
        friend_group = new Group();
        friend_group.addActor(friend_hero_title_bg);
        friend_group.addActor(friend_hero_image);
        friend_group.addActor(friend_button_add);
        friend_group.addActor(friend_button_added);
        friend_group.addActor(friend_hero_level_bk);
        friend_group.addActor(friend_hero_level);
        friend_group.addActor(friend_hero_title);
        friend_group.addActor(friend_name);
        friend_group.addActor(friend_friend_level);
        friend_group.addActor(friend_friend_point);
        friend_group.addActor(friend_type_friend);

        root_stage.addActor(friend_group);

        /**
         * tutorial
         */
        TextureAtlas tutorial_atlas = Textures.getInstance().getTutorialAtlas();
        // Tutorial actors exist only when the tutorial atlas is available. onTutorialStepChanged
        // returns early when tutorial_group is null, so the other tutorial fields are never
        // touched without it.
        if(tutorial_atlas != null) {
            tutorial_group = new Group();
            // The focus frames a rectangle within a 480 by 800 screen. Its starting bounds are
            // replaced by each tutorial step.
            tutorial_focus = new TutorialButton(atlas.createPatch("tutorial"), atlas.findRegion("checkbkx"));
            tutorial_focus.setScreenWidthAndHeight(480,800);
            tutorial_focus.setWidthAndHeight(200,200);
            tutorial_focus.setPosition(100,200);

            // Full-screen invisible tap catchers above everything else, so taps during the
            // tutorial reach click's tutorial branch and not the scene below.
            tutorial_focus_button = new ButtonActor(null);
            tutorial_focus_button.setWidthAndHeight(480, 800);
            tutorial_focus_button.setPosition(0, 0);
            tutorial_focus_button.setButtonClickListener(this);

            root_stage.addActor(tutorial_focus);
            root_stage.addActor(tutorial_focus_button);

            tutorial_girl = new ImageActor(tutorial_atlas.findRegion("guidegirl"));
            tutorial_girl.setPosition(20,153);
            tutorial_background = new ImageActor(tutorial_atlas.findRegion("guidebk"));
            tutorial_background.setPosition(7,0);
            tutorial_text = new XBitmapFontActor(Textures.getInstance().getBitmapFont(1),"", BitmapFont.HAlignment.LEFT);
            tutorial_text.setTextWidth(400f);
            tutorial_text.setPosition(40,125);

            tutorial_button = new ButtonActor(null);
            tutorial_button.setWidthAndHeight(480, 800);
            tutorial_button.setPosition(0, 0);
            tutorial_button.setButtonClickListener(this);
            tutorial_group.addActor(tutorial_girl);
            tutorial_group.addActor(tutorial_background);
            tutorial_group.addActor(tutorial_text);
            tutorial_group.addActor(tutorial_button);

            tutorial_arrow = new TutorialImage(atlas.createSprite("guidearrow"));
            root_stage.addActor(tutorial_group);
            root_stage.addActor(tutorial_arrow);

            tutorial_group.setVisible(false);
            tutorial_focus.setVisible(false);

            tutorial_focus_button.setVisible(false);
            tutorial_arrow.setVisible(false);
        }

        // Registration lets ItemManager call addCoin, addDiamond, addExp, showNewsNotification and
        // setUserName on this scene.
        ItemManager.getInstance().registerChangeListener(this);
    }
    /**
     * Last step handled. It starts at -100 so the first step is processed, and repeated
     * notifications of the same step are ignored.
     */
    private int tutorial_step = -100;
    @Override
    public void onTutorialStepChanged(int step) {
        LogUtils.out("tutorial game result step: " + step + " laststep:" + tutorial_step + " actor:" + tutorial_group);
        if(tutorial_group == null || tutorial_step == step)
            return;
        tutorial_step = step;
        switch (step) {
            // Step 350 shows the text overlay with a zero-size focus, so no head is framed yet.
            case 350:
                tutorial_arrow.setVisible(false);
                tutorial_group.setVisible(true);
                tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_44));
                tutorial_focus.setBounds(0f,0f,0f,0f);
                tutorial_focus.setVisible(true);
                tutorial_button.setVisible(true);
                break;

            case 351:
                // Step 351 marks tutorial 350 as shown, hides the text and frames the
                // experience-card head with the bounds saved in showRewardHeroAndFragments.
                GamePreferences.setTutorialShowed(350,true);

                tutorial_arrow.setVisible(false);
                tutorial_group.setVisible(false);
                tutorial_focus_button.setVisible(true);
                tutorial_focus.setBounds(bound_x,bound_y,bound_width,bound_height);
                tutorial_focus.setVisible(true);
                tutorial_button.setVisible(true);
                break;

            default:
                // Any other step hides every tutorial actor, which also covers the -1 set after
                // step 352.
                tutorial_group.setVisible(false);
                tutorial_arrow.setVisible(false);
                tutorial_focus.setVisible(false);
                tutorial_focus_button.setVisible(false);
                break;
        }
    }

    private SpriteButtonActor button_msg;
    @Override
    public boolean keyUp(int keyCode) {
        // Outside the tutorial a key release opens dialog 38, whose button with id 11 is handled
        // in click. True is returned in every case, so the key is consumed even during the
        // tutorial.
        if(DoodleHelper.getInstance().getTutorialStep() == -1) {
            try {
                DialogBackToMain dialog = (DialogBackToMain) getLeaveSceneListener().getDialog(38);
                dialog.init(this);
                getLeaveSceneListener().popDialog(dialog, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public void render(SpriteBatch batch) {
        // The batch color is reset so a tint left by earlier drawing does not colour the
        // background.
        batch.setColor(1,1,1,1);

        batch.setProjectionMatrix(camera.combined);

        // The background is drawn opaque with blending off. Blending is turned back on before the
        // stage draws, because the fades and the dimmed rectangle depend on alpha.
        batch.disableBlending();

        batch.begin();
        batch.draw(background,0,0);
        batch.end();

        batch.enableBlending();

        super.render(batch);
    }

    @Override
    public void addCoin(long target_money) {
        // The three callbacks below only copy ItemManager's values into the status-bar texts and
        // bars.
        text_coin.setText(Formatter.format(target_money));
    }

    @Override
    public void addDiamond(long target_diamond) {
        text_diamond.setText(Formatter.format(target_diamond));
    }
    @Override
    public void addExp(int level,long exp_current,long total,float progress) {
        text_level.setText("" + level);
        text_exp_to_next.setText("" + exp_current + "/" + total);
        progress_level.setPercent(progress);
    }

    @Override
    public void showDailyReward(DailyReward daily_reward) {

    }

    @Override
    public void showNewsNotification(int news_main_count,int news_mail_count,int request_count) {
        // The count is always stored. Before init has created the badge it is not drawn, and it
        // only appears on the next notification.
        this.news_mail_count = news_mail_count;

        if(bg_text_mail_count != null) {
            showNews();
        }
    }

    @Override
    public void showNewsDynamic(String news) {

    }
    @Override
    public void setUserName(String user_name) {
        text_user_name.setText(user_name);

        // The name box scales with the text width and the rename icon follows the text's end.
        // Example: a width of 100 gives scale (23+100)/188 ≈ 0.65 and icon x = 100-55+173 = 218.
        float text_width = text_user_name.getWidth();
        bg_user_name.setScaleX((23 + text_width) / 188.f);
        button_change_name.setPosition(text_width - 55 + 173, 772);
    }
}
