/*
 * Runs a player-versus-player card battle screen. The player arranges their own six cards by
 * dragging them, then taps the battle button to send a match request, and the screen waits up to
 * sixteen seconds for the server to answer. When the answer arrives, the screen plays back the
 * server's round list and shows a win or lose panel with the rank change. init() builds every
 * actor once, and each show() resets them from the stored team and, for type 4, from a stored
 * arena response. socketCallBack hands arena responses to parseCCArenaResponse, which mirrors
 * positions through pos_exchange and passes heroes and rounds to Versus, which shares the card,
 * head and stage arrays given to it in init(). update() drives the matching countdown, the battle
 * clock and the speed-scaled stage time, and click() routes buttons, card swaps, tutorial taps and
 * warning-dialog answers.
 */
package com.ralvanix.cardgame.scene;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.junerking.skeleton.Armature;
import com.junerking.skeleton.Skeleton;
import com.ralvanix.cardgame.AudioController;
import com.ralvanix.cardgame.DoodleHelper;
import com.ralvanix.cardgame.GamePreferences;
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.data.DMDataCenter;
import com.ralvanix.cardgame.data.EffectManager;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.data.RewardManager;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.dialog.DialogWarning;
import com.ralvanix.cardgame.engine.Scene;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.ShapeRenderActor;
import com.ralvanix.cardgame.engine.actor.SpriteActor;
import com.ralvanix.cardgame.engine.actor.SpriteButtonActor;
import com.ralvanix.cardgame.engine.actor.TextActor;
import com.ralvanix.cardgame.engine.actor.TextFitWidthHeightActor;
import com.ralvanix.cardgame.engine.actor.TextSpriteSequenceActor;
import com.ralvanix.cardgame.engine.actor.XBitmapFontActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.model.AtkItem;
import com.ralvanix.cardgame.model.Hero;
import com.ralvanix.cardgame.model.Round;
import com.ralvanix.cardgame.model.Team;
import com.ralvanix.cardgame.net.CardCommunication;
import com.ralvanix.cardgame.net.Communication;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.ugly.HeroDragableActor;
import com.ralvanix.cardgame.ugly.HeroHeadActor;
import com.ralvanix.cardgame.ugly.TutorialButton;
import com.ralvanix.cardgame.ugly.TutorialImage;
import com.ralvanix.cardgame.utils.ButtonUtils;
import com.ralvanix.cardgame.utils.JavaUtils;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.PoolManager;
import com.ralvanix.cardgame.utils.Utils;

import java.util.ArrayList;

/**
 * Acts as the listener for its own buttons, socket replies, battle events from Versus, card drags,
 * rank updates and tutorial steps, so every callback lands in this one object.
 */
public class PVPGameScene extends Scene implements ButtonActor.ButtonClickListener, Communication.SocketCallBack, Versus.EventListener, HeroDragableActor.DragListener, ItemManager.RankListener, DoodleHelper.TutorialStepListener
{
    /**
     * Maps a board slot to its point-mirrored slot on the other side: 0 becomes 8, 3 becomes 11, 8
     * becomes 0. Applying it twice gives the original slot back. Slots 0-5 are the player's lower
     * half and 6-11 the opponent's upper half.
     */
    public static final int[] pos_exchange = new int[]
    {
        8, 7, 6, 
        11, 10, 9, 
        2, 1, 0, 
        5, 4, 3
    };
    //param
    private int pvp_type;
    /**
     * Set in parseCCArenaResponse from the server's attack-first flag, or forced false for type 4.
     * When false, every round position gets mirrored before playback.
     */
    public static boolean mine_team_up = false;//我方是否先手
    /**
     * Both names are only forwarded to the pvp request in startMatching.
     */
    private String pvp_name1, pvp_name2;
    /**
     * Forwarded unchanged to the pvp request. This class never checks or spends it itself.
     */
    private int cost_diamond;
    /**
     * Only types 3 and 4 use it, when leaving. Type 3 deletes the message and resets it to -1
     * before it is passed on.
     */
    private long mail_id;
    //data
    private Texture background;
    /**
     * Twelve card actors indexed by board slot; 0-5 are draggable own cards and 6-11 enemy cards.
     * The array is shared with Versus, and click() swaps entries so that heros[k] always holds the
     * card standing at slot k.
     */
    private HeroDragableActor[] heros = new HeroDragableActor[12];
    /**
     * Pulsing highlights under the player's six slots, shown only while the team can still be
     * rearranged.
     */
    private SpriteActor[] hero_bg_adjust = new SpriteActor[6];
    /**
     * Turn-order head icons, one per slot, each paired by index with a bar in hero_step_down.
     * update() moves each bar under its head.
     */
    private HeroHeadActor[] hero_step = new HeroHeadActor[12];
    private ImageActor[] hero_step_down = new ImageActor[12];
    private XButtonActor button_go;
    private SpriteButtonActor button_speed_up;
    private Sprite btspdup1, btspdup2, btspdup3;
    private BitmapFontActor text_time_count_down, text_rank_last, text_title_rank_last;
    private TextActor text_enemy_name;
    private XBitmapFontActor text_waiting;
    private BitmapFontActor text_waiting_opponent;
    private Group reward_game;
    private BitmapFontActor text_map_title;
    private TextFitWidthHeightActor result_text_up;
    private SpriteActor touch_to_continue_game;
    private ShapeRenderActor result_color_bg;
    private SpriteActor result_bg_rank, result_image_rank;
    private TextSpriteSequenceActor result_text_rank;
    private ImageActor icon_time_background, icon_time;
    private SpriteActor result_lose_bg, result_lose_text;
    private Armature result_win;
    private SpriteActor result_up[] = new SpriteActor[3];
    /**
     * Thirteen sprites p0 to p12 from the game-over atlas. The first ten serve as digit glyphs for
     * result_text_rank, and entries 10-12 are the images for ranks 1, 2 and 3.
     */
    private Sprite[] rank_arr = new Sprite[13];
    /**
     * True from setBattleSLN until the next startAdjustPositions. While true, stage time is scaled
     * by time_scale and the back key asks for confirmation instead of leaving.
     */
    private boolean game_start = false;
    /**
     * Divisor applied to frame delta during battle, so smaller means faster. For example, 0.3
     * turns a 0.016 s frame into about 0.053 s, roughly 3.3 times speed.
     */
    private float time_scale = 1.0f;
    /**
     * Five stages sharing one sprite batch. The constructor registers them so that the result and
     * tutorial stages come after the battle and effect stages.
     */
    private Stage effect_text_stage, root_stage, effect_image_stage, result_stage, tutorial_stage;
    //data
    private Team team_mine = new Team();
    /**
     * Owns battle playback. It receives the shared actor arrays and positions in init() and calls
     * back into showEffect, updateTime and showBattleResult.
     */
    private Versus battle;//战斗
    //rank
    private int rank_current = -1, rank_last;
    /**
     * Receives the rank before this battle. rank_current, which starts at -1, is only filled in by
     * parseCCArenaResponse, and the two are compared on the result panel.
     */
    @Override
    public void setRank(int rank)
    {
        rank_last = rank;
    }
    /**
     * Z-index of the topmost card after init(). dragged() and click() use it to lift the card
     * being handled above the others.
     */
    private int max_hero_z_index;
    private int max_step_z_index;
    /**
     * Starts at a value no tutorial step uses, so the first step passed to onTutorialStepChanged
     * always differs and gets applied.
     */
    private int tutorial_step = -100;
    //==================
    private Group tutorial_group;
    private ImageActor tutorial_girl, tutorial_background;
    private XBitmapFontActor tutorial_text;
    private ButtonActor tutorial_button, tutorial_focus_button;
    private TutorialButton tutorial_focus;
    private TutorialImage tutorial_arrow;
    //==================
    public PVPGameScene(final float width, final float height, final SpriteBatch sprite_batch)
    {
        // Creates the stages and the Versus instance here. Actors are built later in init(), so
        // fields such as text_waiting_opponent stay null until then.
        super();
        //
        root_stage = new Stage(width, height, false, sprite_batch, false);
        effect_text_stage = new Stage(width, height, false, sprite_batch, false);
        result_stage = new Stage(width, height, false, sprite_batch, false);
        effect_image_stage = new Stage(width, height, false, sprite_batch, false);
        tutorial_stage = new Stage(width, height, false, sprite_batch, false);
        // The registration order decides which stage follows which. The result overlay and
        // tutorial go last, above the board and the floating effects.
        addStage(root_stage);
        addStage(effect_image_stage);
        addStage(effect_text_stage);
        addStage(result_stage);
        addStage(tutorial_stage);
        //
        battle = new Versus(this, this, 0);
        //
        DoodleHelper.getInstance().addTutorialStepListener(this, 0);
    }
    //pvp_battle_net_info
    private CardProto.CCArenaResponse _battle_response;
    /**
     * Stores a ready-made arena response. show() replays it through parseCCArenaResponse only when
     * pvp_type is 4.
     */
    public void setCCArenaResponse(CardProto.CCArenaResponse res)
    {
        _battle_response = res;
    }
    //=============
    public void setPVPTypeAndCost(String pvp_name1, String pvp_name2, int pvp_type, int cost_diamond, long mail_id)
    {
        // Must be called before show() and startMatching(), since both read the type, names and
        // cost set here.
        this.pvp_name1 = pvp_name1;
        this.pvp_name2 = pvp_name2;
        this.pvp_type = pvp_type;
        this.cost_diamond = cost_diamond;
        this.mail_id = mail_id;
        // Dropping the previous battle's rank keeps the result panel from showing an old value if
        // no new response is parsed.
        rank_current = -1;// clear rank_current
    }
    /**
     * Besides 0 and 1, any other value makes showBattleResult pop warning dialog type 12 instead
     * of a result panel.
     */
    private int result_battle;//0=失败, 1=成功
    /**
     * Loads a finished battle into Versus and switches the screen from waiting to playback. The
     * round data must already be in this scene's slot layout, which parseCCArenaResponse ensures.
     */
    public void setBattleSLN(final String enemy_name, final ArrayList<Hero> hero_list, final ArrayList<Round> round, final int result_battle)
    {
        this.result_battle = result_battle;
        // Errors while building battle data are printed and swallowed, so the UI below still
        // switches to battle mode.
        try
        {
        battle.setBattleSLN(team_mine.getCaptainId(), -1, hero_list, round, null);
        battle.initBattleData();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        LogUtils.out("pvp gamescene: " + enemy_name);
        //update button go
        if(text_waiting_opponent != null)
        {
            // The null check skips UI updates when this runs before init() has built the actors.
            text_waiting_opponent.setVisible(false);
            text_enemy_name.setText(enemy_name);
            text_waiting.setVisible(false);
            button_go.setVisible(false);
            // Locks the player's six cards so the formation cannot change during playback.
            for(int i=0; i<6; i++)
                heros[i].setTouchable(Touchable.disabled);
        }
        // Resets the clock to two minutes. update() counts it down at the scaled speed, but never
        // below the value Versus last passed to updateTime.
        time_total = 120.0f;
        game_start = true;
    }
    //team
    public void setTeam(final long captain, final long[] member)
    {
        // Only ids are stored here. startAdjustPositions looks up the member heroes through
        // ItemManager each time the scene is shown.
        team_mine.setCaptain(captain);
        team_mine.setMember(member);
    }
    /**
     * Expects loadResource to have finished, since the background and game-over atlas are fetched
     * from the asset manager without a load check.
     */
    @Override
    public void show(final Object extra_data, final int extra, final long bubble, final Object data)
    {
        // The speed preference is applied before anything else so that the speed button's sprite
        // matches the saved speed.
        super.show(extra_data, extra, bubble, data);
        //
        adjustSpeed(GamePreferences.getSpeedPVPDefault());
        //
        background = (Texture)Textures.getInstance().getAssetManager().get("images/bgbattle.jpg");
        //init round data for effect stage and hero list
        startAdjustPositions();
        //
        battle.clear();
        //gameover info
        final TextureAtlas gameover_atlas = (TextureAtlas)Textures.getInstance().getAssetManager().get("images/gameover.pack");
        // Game-over sprites are attached here rather than in init() because their atlas is loaded
        // per visit by loadResource.
        result_lose_bg.setSprite(gameover_atlas.createSprite("over_defeat"));
        result_lose_text.setSprite(gameover_atlas.createSprite("ttlose"));
        result_bg_rank.setSprite(gameover_atlas.createSprite("bgrank"));
        result_win.setTextureAtlas(gameover_atlas);
        for(int i=0; i<3; i++)
            result_up[i].setSprite(gameover_atlas.createSprite("up" + i));
        // Creates all thirteen rank sprites from p0 to p12; the numbering must match the atlas.
        for(int i=0; i<13; i++)
            rank_arr[i] = gameover_atlas.createSprite("p" + i);
        // Pairs the first ten sprites with the digit characters, so rank numbers are drawn from
        // the game-over atlas.
        result_text_rank.setSprites(rank_arr, "0123456789");
        // Default image is the rank-1 medal. showBattleResult replaces it for ranks 2 and 3.
        result_image_rank.setSprite(rank_arr[10]);
        //play music
        AudioController.getInstance().playMusic(SoundContants.music_boss_battle);
        //
        if(pvp_type == 4)
            parseCCArenaResponse(_battle_response);
        //
        DoodleHelper.getInstance().notifyTutorialStepListeners();
        //
    }
    /**
     * Restores the board to the before-match state: every card cleared, own cards placed from the
     * team, the clock at 02:00 and the battle button showing. It runs on every show(), so one
     * scene instance can host repeated matches.
     */
    private void startAdjustPositions()
    {
        //init
        for(int i=0; i<12; i++)
        {
            // All twelve cards are cleared first, so slots with no hero show an empty card rather
            // than one left over from the last battle.
            heros[i].setVisible(true);
            heros[i].getColor().set(1.0f, 1.0f, 1.0f, 1.0f);
            heros[i].setHero(-1, false, -1);
            heros[i].setHPProgress(1.0f, true);
            heros[i].setUserData(null);
            hero_step[i].setCardIndex(false, -1);
            hero_step[i].visible = false;
            hero_step_down[i].visible = false;
        }
        // Only the player's six slots become draggable and highlighted again; startMatching and
        // setBattleSLN disable them.
        for(int i=0; i<6; i++)
        {
            heros[i].setTouchable(Touchable.enabled);
            hero_bg_adjust[i].setVisible(true);
        }
        //me
        if(team_mine != null)
        {
            // The captain goes to the slot stored in its own pos field, so a previous swap in
            // click() carries over to the next visit.
            Hero hero = team_mine.getCaptain();
            if(hero != null)
            {
                LogUtils.out("====my team captain:" + hero.hero_id + " pos:" + hero.pos);
                setHeroCard(hero.pos, hero, true, true);
            }
            long[] member = team_mine.getMember();
            // Members with id -1 are empty slots and are skipped, as are ids ItemManager cannot
            // resolve.
            for(int i=0; i<member.length; i++)
            {
                if(member[i] != -1)
                {
                    Hero hh = ItemManager.getInstance().getHeroById(member[i]);
                    if(hh != null)
                    {
                        LogUtils.out("====my team member:" + member[i] + " pos:" + hh.pos);
                        setHeroCard(hh.pos, hh, true, false);
                    }
                }
            }
            //enemy
            LogUtils.out("enemy");
            // Enemy cards fill mirrored slots in order, captain first: slot 8, then 7, 6, 11 and
            // so on. index only advances for non-null members, so there are no gaps.
            if(team_enemy != null)
            {
                // Starts at 1 because pos_exchange[0] is taken by the captain.
                int index = 1;
                Hero cap = Utils.buildHeroFromCCHero(team_enemy.getCaptain());
                setHeroCard(pos_exchange[0], cap, false, true);
                for(int i=0; i<team_enemy.getMemberCount(); i++)
                {
                    Hero mem = Utils.buildHeroFromCCHero(team_enemy.getMember(i));
                    if(mem != null)
                        setHeroCard(pos_exchange[index++], mem, false, false);
                }
            }
        }
        // Floating numbers and effect images from the previous battle are removed.
        effect_image_stage.clear();
        effect_text_stage.clear();
        text_enemy_name.setText("");
        // Setting both clocks to 120 keeps the displayed time fixed at 02:00 until a battle
        // starts, because update() never lets time_total drop below time_target.
        time_total = 120.0f;
        time_target = 120.0f;
        text_time_count_down.setText("02:00");
        text_waiting_opponent.setVisible(true);
        text_waiting.setVisible(false);
        game_start = false;
        // Hiding the result stage also switches update() back to scaled stage time once game_start
        // becomes true.
        button_go.visible = true;
        result_stage.visible = false;
    }
    /**
     * Shows a hero on the card at a slot. Indexes outside 0-11 are ignored silently.
     */
    private void setHeroCard(int index, Hero hh, boolean userData, boolean is_captain)
    {
        // Guards against bad positions coming from team data or the server.
        if(index >= 0 && index < 12)
        {
            heros[index].setVisible(true);
            heros[index].getColor().a = 1.0f;
            heros[index].clearActions();
            // The second flag marks a fully levelled hero (level equals max_level), and the third
            // is 1 for the captain, -1 otherwise.
            heros[index].setHero(hh.card_index, hh.level == hh.max_level, is_captain ? 1 : -1);
            // Only own heroes are attached as user data. click() uses this to rewrite Hero.pos
            // when cards are swapped.
            if(userData)
                heros[index].setUserData(hh);
        }
    }
    /**
     * Spawns a floating damage or heal number over the affected card. Only skill types 1 and 2
     * produce anything; other types are ignored.
     */
    @Override
    public void showEffect(final int skill_type, final Object data, final Hero hh, final float[] pos_x, final float[] pos_y, final float[] pos_big_x, final float[] pos_big_y)
    {
        switch(skill_type)
        {
        case 1:
        case 2:
        {
            final AtkItem item = (AtkItem)data;
            // A random boost in 0 to 1 varies the pop size. With 0.4 the number grows to scale
            // 1.9, settles at 1.0, holds 0.5 s and shrinks away, about 0.9 s in total.
            final float max_scale = MathUtils.random();
            // Actors come from a pool and are handed back in the final action, so they must not be
            // kept or reused after removal.
            final TextSpriteSequenceActor effect = PoolManager.getInstance().allocEffectTextSpriteActor(Textures.getInstance().getSpriteArr(4), "0123456789IMS-+");
            effect.setGapX(-2.0f);
            // Starts invisible at scale 0 so that the first scale action makes it pop in.
            effect.setScale(0.0f);
            //
            if(item.count == 0)
                effect.setText("MISS");
            else if(item.type == 1)
            {
                // Damage (type 1) switches to a second sprite set and a minus sign. A count of 0
                // shows MISS whatever the type.
                effect.setSprites(Textures.getInstance().getSpriteArr(5));
                effect.setText("-" + item.count);
            }
            else if(item.type == 2)
                effect.setText("+" + item.count);
            //
            effect.setPosition((hh.big ? pos_big_x[item.hero_pos] + card_x_offset_big + 20.0f : pos_x[item.hero_pos] + card_x_offset_small + 8.0f),
                    (hh.big ? pos_big_y[item.hero_pos] + card_y_offset_big : pos_y[item.hero_pos] + card_y_offset_small)); 
            // Position depends on the card's size. A small card in slot 0 puts the number at x
            // 37+50+8 = 95, y 210+80 = 290, and big cards use the pos_big tables with their own
            // offsets.
            effect.addAction(Actions.sequence(
                    Actions.scaleTo(1.5f + max_scale, 1.5f + max_scale, 0.16f),
                    Actions.scaleTo(0.8f + max_scale / 2.0f, 0.8f + max_scale / 2.0f, 0.14f),
                    Actions.delay(0.5f),
                    Actions.parallel(
                            Actions.fadeOut(0.1f),
                            Actions.scaleTo(0.3f, 0.3f, 0.1f)),
                            Actions.removeActor(),
                            Actions.run(new Runnable()
                            {

                                @Override
                                public void run()
                                {
                                    // Runs after removeActor in the same sequence, so the actor is
                                    // off the stage before the pool takes it back.
                                    PoolManager.getInstance().releaseEffectTextSpriteActor(effect);
                                }

                            })));
            //
            effect_text_stage.addActor(effect);
        }
        break;
        }
    }
    @Override
    public void updateTime(float time)
    {
        // Only sets the floor. update() lowers the displayed clock toward it at the scaled speed.
        time_target = time;
    }
    //
    @Override
    public void showBattleResult(int star_count)
    {
        // The visibility check makes this run once per battle, even if Versus reports the result
        // more than once.
        if(!result_stage.visible)
        {
            // Turn-order heads are hidden so they do not show through the result overlay.
            for(int i=0; i<12; i++)
            {
                hero_step_down[i].setVisible(false);
                hero_step[i].setVisible(false);
            }
            result_stage.visible = true;
            // The full-screen overlay fades from clear to 70 % black over 0.2 s and acts as the
            // tap target for leaving.
            result_color_bg.getColor().a = 0.0f;
            result_color_bg.addAction(Actions.alpha(0.7f, 0.2f));
            result_lose_bg.visible = false;
            result_lose_text.visible = false;
            result_win.visible = false;
            touch_to_continue_game.visible = false;
            reward_game.setVisible(false);
            // Applies the player update stored by parseCCArenaResponse. For type 4 nothing is
            // stored there in this class.
            ItemManager.getInstance().updatePlayer(GameReward.getInstance().getPVPUpdatePlayerInfo());
            // Only ranked type 2 battles touch the win streak and reward counters: a win
            // increments the streak and updates counters 9 and 2, and a loss clears the streak.
            if(pvp_type == 2)
            {
                if(result_battle == 1)
                {
                    GamePreferences.addPVPRow();
                    RewardManager.getInstance().update(9, null, null);
                    RewardManager.getInstance().update(2, null, null);
                }
                else if(result_battle == 0)
                    GamePreferences.clearPVPRow();
            }
            // Loss path: the banner pops with an elastic scale, and after 0.2 s the tap prompt
            // starts blinking between half and full opacity.
            if(result_battle == 0)
            {
                AudioController.getInstance().playSound(SoundContants.SOUND_BATTLE_LOSE);
                result_lose_text.visible = true;
                result_lose_text.setScale(0.0f);
                result_lose_text.addAction(Actions.scaleTo(1.0f, 1.0f, 0.2f, Interpolation.elasticOut));
                result_lose_bg.visible = true;
                result_lose_bg.setScale(0.0f);
                // When the pop finishes, the one-time post-battle tutorial step 400 is shown if it
                // has not been yet, and a tap on the overlay is simulated.
                result_lose_bg.addAction(Actions.sequence(
                        Actions.scaleTo(1.0f, 1.0f, 0.2f, Interpolation.elasticOut),
                        Actions.run(new Runnable()
                        {
                            public void run()
                            {
                                if(!GamePreferences.isTutorialShowed(400))
                                {
                                    GamePreferences.setTutorialShowed(400, true);
                                    onTutorialStepChanged(400);
                                }
                                // click() only leaves on a loss once result_lose_bg has no running
                                // actions.
                                click(result_color_bg, 1.0f, 1.0f);
                            }
                        })));
                touch_to_continue_game.setVisible(false);
                touch_to_continue_game.addAction(Actions.sequence(Actions.delay(0.2f), Actions.visible(true),
                        Actions.forever(Actions.sequence(Actions.alpha(0.5f, 0.5f), Actions.alpha(1.0f, 0.5f)))));
            }
            else if(result_battle == 1)
            {
                // Win path: the victory skeleton plays its show animation, rank texts are filled
                // in, and the rank panel is revealed one second later.
                AudioController.getInstance().playSound(SoundContants.SOUND_BATTLE_WIN);
                //reward anim text
                result_text_rank.setText("" + rank_current);
                // Ranks 1 to 3 use a medal image centred on x 240. For rank 2, rank_arr[11] is
                // chosen and placed at 240 minus half its width.
                if(rank_current == 3 || rank_current == 1 || rank_current == 2)
                {
                    // rank_current + 9 maps ranks 1, 2 and 3 onto sprites 10, 11 and 12.
                    float width = rank_arr[rank_current + 10 - 1].getWidth();
                    result_image_rank.setSprite(rank_arr[rank_current + 10 - 1]);
                    result_image_rank.setPosition(240.0f-width/2, 260.0f);
                }
                // Shows places gained: from 50 to 37 shows 13. showBattleResultButtons only
                // reveals it when the rank went up.
                result_text_up.setText("" + (rank_last-rank_current));
                text_rank_last.setText("" + rank_last);
                result_win.visible = true;
                result_win.animation.gotoAndPlay("show", -1, -1, false, -1);
                // After one second the animation switches to the looping circle, and the panel and
                // tutorial are brought in.
                result_win.addAction(Actions.sequence(Actions.delay(1.0f), Actions.run(new Runnable()
                {
                    public void run()
                    {
                        result_win.animation.gotoAndPlay("circle", -1, -1, true, -1);
                        showBattleResultButtons();
                        if(!GamePreferences.isTutorialShowed(400))
                        {
                            GamePreferences.setTutorialShowed(400, true);
                            onTutorialStepChanged(400);
                        }
                    }
                })));
            }
            else
            {
                // Any result other than 0 or 1 skips the panels and shows warning dialog type 12,
                // stopping the clock at zero.
                AudioController.getInstance().playSound(SoundContants.SOUND_BATTLE_LOSE);
                DialogWarning dialog = (DialogWarning)leave_scene_listener.getDialog(17);
                dialog.init(12, 0, this);
                time_target = 0.0f;
                time_total = 0.0f;
                leave_scene_listener.popDialog(dialog, true);
            }
        }
    }
    /**
     * Reveals the rank panel in steps of 0.3 s. Last rank shows at 0, the new rank at 0.3, the
     * gain arrows at 0.6 if the rank improved, and the tap prompt after the last step.
     */
    private void showBattleResultButtons()
    {
        reward_game.setVisible(true);
        // Each step's start time is the sum of the earlier fade times, so adding an element means
        // advancing time_delay after it.
        float time_fadein = 0.3f;
        float time_delay = 0.0f;
        // Both title and value start at delay 0, together with the group becoming visible.
        Utils.addActorFadeInAction(text_title_rank_last, true, time_delay, time_fadein);
        Utils.addActorFadeInAction(text_rank_last, true, time_delay, time_fadein);
        time_delay += time_fadein;
        Utils.addActorFadeInAction(result_bg_rank, true, time_delay, time_fadein);
        // Ranks above 3 show digits and ranks 1 to 3 show the medal image. Ranks below 1, such as
        // the -1 reset value, fade in neither.
        if(rank_current > 3)
        {
            Utils.addActorFadeInAction(result_text_rank, true, time_delay, time_fadein);
            result_image_rank.setVisible(false);
        }
        else if(rank_current <= 3 && rank_current >= 1)
        {
            Utils.addActorFadeInAction(result_image_rank, true, time_delay, time_fadein);
            result_text_rank.setVisible(false);
        }
        time_delay += time_fadein;
        // A smaller number is a better rank. Gains fade in with their three arrow sprites, and
        // otherwise they are hidden and take no time slot.
        if(rank_current < rank_last)
        {
            Utils.addActorFadeInAction(result_text_up, true, time_delay, time_fadein);
            for(int i=0; i<3; i++)
                Utils.addActorFadeInAction(result_up[i], true, time_delay, time_fadein);
            time_delay += time_fadein;
        }
        else
        {
            result_text_up.setVisible(false);
            for(int i=0; i<3; i++)
                result_up[i].setVisible(false);
        }
        // The prompt stays hidden until the reveal ends: 0.9 s with a gain, 0.6 s without. Its
        // visibility tells click() whether a tap should skip ahead or leave.
        touch_to_continue_game.setVisible(false);
        touch_to_continue_game.addAction(Actions.sequence(Actions.delay(time_delay), Actions.visible(true),
                Actions.forever(Actions.sequence(Actions.alpha(0.5f, 0.5f), Actions.alpha(1.0f, 0.5f)))));
    }
    //
    private void showBattleResultButtonsQuick()
    {
        // Used when the player taps before the staggered reveal finishes. It clears pending
        // actions on each panel element and shows the tap prompt at once, so the next tap leaves
        // the scene.
        reward_game.clearActions();
        reward_game.setVisible(true);
        Utils.clearAllActions(text_title_rank_last, true);
        Utils.clearAllActions(text_rank_last, true);
        Utils.clearAllActions(result_bg_rank, true);
        Utils.clearAllActions(result_text_rank, true);
        Utils.clearAllActions(result_image_rank, true);
        Utils.clearAllActions(result_text_up, true);
        for(int i=0; i<3; i++)
            Utils.clearAllActions(result_up[i], true);
        //reward
        if(rank_current > 3)
        {
            // Keeps the same digit-or-medal choice as the animated reveal, but treats every rank
            // of 3 or less as a medal.
            Utils.clearAllActions(result_text_rank, true);
            result_image_rank.setVisible(false);
        }
        else
        {
            Utils.clearAllActions(result_image_rank, true);
            result_text_rank.setVisible(false);
        }
        // With the prompt visible, the next overlay tap in click() goes to leaveThisFuckingScene.
        touch_to_continue_game.setVisible(true);
    }
    /**
     * Queues the assets show() needs. The game-over atlas is queued only when not yet loaded, and
     * tutorial textures only while step 400 has not been shown.
     */
    @Override
    public void loadResource()
    {
        // The background is loaded as a temporary texture and released again in dispose.
        Textures.getInstance().loadTemporaryTexture("images/bgbattle.jpg");
        final AssetManager manager = Textures.getInstance().getAssetManager();
        if(!manager.isLoaded("images/gameover.pack"))
            manager.load("images/gameover.pack", TextureAtlas.class);
        //tutorial
        if(!GamePreferences.isTutorialShowed(400))
            Textures.getInstance().loadTutorialTexture(false);
    }
    /**
     * Frees this visit's background, and drops all card textures only when returning to the main
     * scene.
     */
    @Override
    public void dispose(Scene next_scene)
    {
        Textures.getInstance().unloadTemporaryTexture("images/bgbattle.jpg");
        if(next_scene instanceof MainScene)
            Textures.getInstance().unloadAllCardTexture();
    }
    //
    @Override
    public void init()
    {
        // Builds every actor once. show() and startAdjustPositions only reset them, so adding or
        // removing an actor belongs here.
        final Sprite hero_bg_adjust_sprite = Textures.getInstance().getDialogAtlas().createSprite("adjustx");
        final Sprite hero_bg = Textures.getInstance().getHeroCardBgSprite(1);
        // Cards are scaled to 0.68 and placed at their small-layout slot. The first six get the
        // drag listener and highlight, and the rest cannot be touched.
        for(int i=0; i<12; i++)
        {
            heros[i] = new HeroDragableActor(hero_bg, null, Textures.getInstance().getHeroHPRegion());
            heros[i].setScale(0.68f);
            heros[i].setPosition(pos_x[i], pos_y[i]);
            if(i < 6)
            {
                heros[i].setDragListener(this);
                //bg adjust
                hero_bg_adjust[i] = new SpriteActor(hero_bg_adjust_sprite);
                // The highlight fades in and out once a second, forever, and sits 7 px below its
                // card.
                hero_bg_adjust[i].addAction(Actions.forever(Actions.sequence(Actions.fadeIn(1.0f), Actions.fadeOut(1.0f))));
                hero_bg_adjust[i].setPosition(pos_x[i], pos_y[i]-7.0f);
            }
            else
                heros[i].touchable = Touchable.disabled;
            // Cards are added before the highlights, so the highlights are drawn above every card.
            root_stage.addActor(heros[i]);
        }
        //bg adjust
        for(int i=0; i<6; i++)
            root_stage.addActor(hero_bg_adjust[i]);
        //set zindex
        max_hero_z_index = heros[11].getZIndex();
        // Read after all twelve cards are added, so it is the highest z-index among them. Versus
        // receives it to lift acting cards.
        battle.setMaxHeroZIndex(max_hero_z_index);
        //
        final TextureAtlas atlas = Textures.getInstance().getUITextureAtlas();
        btspdup1 = atlas.createSprite("btspdup1");
        btspdup2 = atlas.createSprite("btspdup2");
        btspdup3 = atlas.createSprite("btspdup3");
        // The button's sprite is chosen later by adjustSpeed according to the current speed.
        button_speed_up = new SpriteButtonActor(btspdup1);
        button_speed_up.setButtonClickListener(this);
        button_speed_up.setPosition(440.0f, 760.0f);
        button_speed_up.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
        root_stage.addActor(button_speed_up);
        //pgbar bg
        final ImageActor progressbg = new ImageActor(atlas.findRegion("batbg"));
        root_stage.addActor(progressbg);
        final TextureRegion down_region = atlas.findRegion("batup");
        // Bars are added before the heads, so each head is drawn over its bar.
        for(int i=0; i<12; i++)
        {
            hero_step_down[i] = new ImageActor(down_region);
            root_stage.addActor(hero_step_down[i]);
        }
        for(int i=0; i<12; i++)
        {
            hero_step[i] = new HeroHeadActor();
            hero_step[i].setScale(0.6f);
            root_stage.addActor(hero_step[i]);
        }
        // The top z-index among head icons, passed to Versus along with the heads.
        max_step_z_index = hero_step[11].getZIndex();
        //
        button_go = Textures.getInstance().createXButtonActor(atlas.findRegion("btbtcir"), 18, "textbattle");
        // The origin of 60,60 centres scaling on the round button.
        button_go.setOrigin(60.0f, 60.0f);
        button_go.setButtonClickListener(this);
        button_go.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
        button_go.setPosition(180.0f, 400.0f);
        root_stage.addActor(button_go);
        //enemy name
        final ImageActor text_name_enemy_bg = new ImageActor(atlas.findRegion("bgname"));
        text_name_enemy_bg.setPosition(130.0f, 765.0f);
        root_stage.addActor(text_name_enemy_bg);
        BitmapFont font_a = Textures.getInstance().getBitmapFont(3);
        BitmapFont font_b = Textures.getInstance().getBitmapFont(1);
        BitmapFont font_c = Textures.getInstance().getBitmapFont(5);
        final BitmapFontActor text_enemy_name_title = new BitmapFontActor(font_a, LocaleManager.getString("PVP_OPPO_NAME"), BitmapFont.HAlignment.LEFT);
        text_enemy_name_title.setPosition(5.0f, 790.0f);
        // The placeholder text is replaced in setBattleSLN or cleared in startAdjustPositions and
        // startMatching.
        text_enemy_name = new TextActor(font_b, "holyshit", BitmapFont.HAlignment.RIGHT);
        text_enemy_name.setTextWidth(160.0f);
        text_enemy_name.setPosition(210.0f, 787.0f);
        root_stage.addActor(text_enemy_name_title);
        root_stage.addActor(text_enemy_name);
        //progress bg
        text_waiting_opponent = new BitmapFontActor(font_a, LocaleManager.getString("PVP_STARTX"), BitmapFont.HAlignment.CENTER);
        text_waiting_opponent.setPosition(90.0f, 550.0f);
        text_waiting_opponent.setTextWidth(300.0f);
        root_stage.addActor(text_waiting_opponent);
        //time count down
        icon_time = new ImageActor(atlas.findRegion("icontime"));
        icon_time.setPosition(320.0f, 763.0f);
        root_stage.addActor(icon_time);
        icon_time_background = new ImageActor(atlas.findRegion("bglogintext"));
        icon_time_background.setPosition(354.0f, 765.0f);
        root_stage.addActor(icon_time_background);
        // The placeholder is overwritten with 02:00 on each show.
        text_time_count_down = new BitmapFontActor(font_b, "2:03", BitmapFont.HAlignment.RIGHT);
        text_time_count_down.setPosition(410.0f, 787.0f);
        root_stage.addActor(text_time_count_down);
        text_waiting = new XBitmapFontActor(font_c, LocaleManager.getString("MATCHING"), BitmapFont.HAlignment.CENTER);
        text_waiting.setTextWidth(360.0f);
        text_waiting.setPosition(60.0f, 420.0f);
        root_stage.addActor(text_waiting);
        //result stage
        result_color_bg = new ShapeRenderActor(0.0f, 0.0f, leave_scene_listener.getWidth(), leave_scene_listener.getHeight());
        result_color_bg.setColor(0.0f, 0.0f, 0.0f, 0.0f);
        result_color_bg.setShapeRenderer(leave_scene_listener.getShapeRenderer());
        result_color_bg.setButtonClickListener(this);
        result_lose_text = new SpriteActor();
        result_lose_bg = new SpriteActor();
        result_lose_text.setOrigin(174.0f, 106.0f);
        result_lose_bg.setOrigin(174.0f, 106.0f);
        result_lose_text.setPosition(86.0f, 300.0f);
        result_lose_bg.setPosition(86.0f, 300.0f);
        // The victory animation comes from an exported skeleton file. show() later points it at
        // the game-over atlas.
        final Skeleton skeleton = Textures.createSkeleton("images/ani/victory.ExportJson");
        result_win = skeleton.buildArmature("victory");
        // Kept after finishing so it can switch to the looping circle animation.
        result_win.setRemoveWhenCompleted(false);
        result_win.setTextureAtlas(atlas);
        result_win.setPosition(260.0f, 600.0f);
        // Runs the skeleton at half speed.
        result_win.setTimeScale(0.5f);
        //result ui
        reward_game = new Group();
        final TextureAtlas loading_atlas = Textures.getInstance().getLoadingAtlas();
        //detail
        font_b = Textures.getInstance().getBitmapFont(5);
        font_c = Textures.getInstance().getBitmapFont(3);//text_title_rank_last
        font_a = Textures.getInstance().getBitmapFont(1);
        final ImageActor title_background = new ImageActor(loading_atlas.findRegion("titlebgb"));
        text_map_title = new BitmapFontActor(font_b, LocaleManager.getString("BATTLE_TITLE_0"), BitmapFont.HAlignment.CENTER);
        text_title_rank_last = new BitmapFontActor(font_c, LocaleManager.getString("PVP_RANK_LAST"), BitmapFont.HAlignment.LEFT);
        text_title_rank_last.setTextWidth(200.0f);
        text_rank_last = new BitmapFontActor(font_a, "79999", BitmapFont.HAlignment.RIGHT);
        // Displays places gained, fitted to a 60-unit width.
        result_text_up = new TextFitWidthHeightActor(font_a, "123", true, 60.0f, false, 0.0f);
        final Sprite tap = Textures.getInstance().getTextAtlas().createSprite("tap");
        touch_to_continue_game = new SpriteActor(tap);
        touch_to_continue_game.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.5f, 0.5f), Actions.alpha(1.0f, 0.5f))));
        result_bg_rank = new SpriteActor();
        result_bg_rank.setPosition(126.0f, 180.0f);
        // x positions of the three arrow sprites next to the gain figure.
        float[] x = new float[]{200.0f, 273.0f, 290.0f};
        for(int i=0; i<3; i++)
        {
            result_up[i] = new SpriteActor();
            result_up[i].setPosition(x[i], 150.0f);
            reward_game.addActor(result_up[i]);
        }
        result_text_rank = new TextSpriteSequenceActor(null, null);
        result_text_rank.setAlignment(BitmapFont.HAlignment.CENTER);
        result_text_rank.setText("132");
        result_text_rank.setGapX(-2.0f);
        result_text_rank.setPosition(240.0f, 280.0f);
        result_image_rank = new SpriteActor();
        result_image_rank.setPosition(50.0f, 280.0f);
        //
        title_background.setPosition(0.0f, 430.0f);
        // The title is centred on x 240, the middle of the 480-wide layout.
        text_map_title.setPosition(240.0f, 463.0f);
        text_title_rank_last.setPosition(80.0f, 400.0f);
        text_rank_last.setPosition(380.0f, 400.0f);
        result_text_up.setPosition(240.0f, 170.0f);
        // Centres the tap prompt horizontally using half its region width.
        touch_to_continue_game.setPosition(240 - tap.getRegionWidth()/2, 60.0f);
        //
        reward_game.addActor(title_background);
        reward_game.addActor(result_bg_rank);
        reward_game.addActor(text_map_title);
        reward_game.addActor(text_title_rank_last);
        reward_game.addActor(text_rank_last);
        reward_game.addActor(result_text_up);
        reward_game.addActor(result_text_rank);
        reward_game.addActor(result_image_rank);
        //
        result_stage.addActor(result_color_bg);
        result_stage.addActor(reward_game);
        result_stage.addActor(result_lose_bg);
        result_stage.addActor(result_lose_text);
        result_stage.addActor(result_win);
        result_stage.addActor(touch_to_continue_game);
        //游戏内教程
        final TextureAtlas tutorial_atlas = Textures.getInstance().getTutorialAtlas();
        // The tutorial overlay exists only if its atlas is available. Without it, tutorial_group
        // stays null and onTutorialStepChanged does nothing.
        if(tutorial_atlas != null)
        {
            tutorial_group = new Group();
            //
            tutorial_focus = new TutorialButton(atlas.createPatch("tutorial"), atlas.findRegion("checkbkx"));
            // The focus frame covers the 480x800 layout and is given a highlighted rectangle per
            // step.
            tutorial_focus.setScreenWidthAndHeight(480.0f, 800.0f);
            tutorial_focus.setWidthAndHeight(200.0f, 200.0f);
            tutorial_focus.setPosition(100.0f, 200.0f);
            // A full-screen invisible button that catches taps during the focus step 292.
            tutorial_focus_button = new ButtonActor(null);
            tutorial_focus_button.setWidthAndHeight(480.0f, 800.0f);
            tutorial_focus_button.setPosition(0.0f, 0.0f);
            tutorial_focus_button.setButtonClickListener(this);
            tutorial_stage.addActor(tutorial_focus);
            tutorial_stage.addActor(tutorial_focus_button);
            //tutorial girl
            tutorial_girl = new ImageActor(tutorial_atlas.findRegion("guidegirl"));
            tutorial_girl.setPosition(20.0f, 153.0f);
            //tutorial background
            tutorial_background = new ImageActor(tutorial_atlas.findRegion("guidebk"));
            tutorial_background.setPosition(7.0f, 0.0f);
            tutorial_text = new XBitmapFontActor(Textures.getInstance().getBitmapFont(1), "", BitmapFont.HAlignment.LEFT);
            tutorial_text.setTextWidth(400.0f);
            tutorial_text.setPosition(40.0f, 125.0f);
            tutorial_button = new ButtonActor(null);
            tutorial_button.setWidthAndHeight(480.0f, 800.0f);
            tutorial_button.setPosition(0.0f, 0.0f);
            tutorial_button.setButtonClickListener(this);
            tutorial_group.addActor(tutorial_girl);
            tutorial_group.addActor(tutorial_background);
            tutorial_group.addActor(tutorial_text);
            tutorial_group.addActor(tutorial_button);
            //arrow
            tutorial_arrow = new TutorialImage(atlas.createSprite("guidearrow"));
            //
            tutorial_stage.addActor(tutorial_group);
            tutorial_stage.addActor(tutorial_arrow);
            // Everything in the tutorial starts hidden until a step is applied.
            tutorial_group.setVisible(false);
            tutorial_focus.setVisible(false);
            tutorial_focus_button.setVisible(false);
            tutorial_arrow.setVisible(false);
        }
        //
        EffectManager.getInstance();
        //versus
        battle.setExternData(heros, hero_step, max_step_z_index, hero_step_down, null, effect_image_stage);
        // Versus is handed the arrays themselves, so later swaps in heros and the slot tables are
        // seen by the battle without further calls.
        battle.setPosArray(pos_x, pos_y, pos_big_x, pos_big_y);
    }
    //tutorial step changed
    @Override
    public void onTutorialStepChanged(int step)
    {
        // Applies a tutorial step's layout. A repeated step, or a scene without tutorial actors,
        // is ignored.
        LogUtils.out("tutorial pvp gamescene step: " + step + " laststep:" + tutorial_step + " actor:" + tutorial_group);
        // Re-applying the same step would reset the arrow and text, so changes only proceed when
        // the step differs.
        if(tutorial_group != null && tutorial_step != step)
        {
            tutorial_step = step;
            switch(tutorial_step)
            {
            // Steps 291, 293 and 400 show dialogue text with an empty focus rectangle.
            case 291:
            {
                tutorial_arrow.setVisible(false);
                tutorial_group.setVisible(true);
                tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_56));
                tutorial_focus.setBounds(0.0f, 0.0f, 0.0f, 0.0f);
                tutorial_focus.setVisible(true);
                tutorial_button.setVisible(true);
            }
            break;
            // Highlights the player's card area, 10,10 to 470,400, with no dialogue, and leaves
            // the full-screen focus button to take the tap.
            case 292:
            {
                tutorial_arrow.setVisible(false);
                tutorial_group.setVisible(false);
                // This rectangle covers the slots from y 42 to 210 plus card height.
                tutorial_focus.setBounds(10.0f, 10.0f, 460.0f, 390.0f);
                tutorial_focus_button.setVisible(true);
                tutorial_focus.setVisible(true);
                tutorial_button.setVisible(true);
            }
            break;
            case 293:
            {
                tutorial_arrow.setVisible(false);
                tutorial_group.setVisible(true);
                tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_57));
                tutorial_focus.setBounds(0.0f, 0.0f, 0.0f, 0.0f);
                tutorial_focus.setVisible(true);
                tutorial_button.setVisible(true);
            }
            break;
            // Points the arrow at the battle button and frames it. The 130x130 box at 175,395
            // surrounds the 120-unit button at 180,400.
            case 294:
            {
                tutorial_arrow.setOffsets(3, button_go, 0.0f, 90.0f, 20.0f);
                tutorial_arrow.show();
                tutorial_group.setVisible(false);
                tutorial_focus.setBounds(175.0f, 395.0f, 130.0f, 130.0f);
                tutorial_focus.setVisible(true);
                // The full-screen catcher is hidden in this step.
                tutorial_focus_button.setVisible(false);
                tutorial_button.setVisible(true);
            }
            break;
            // Post-battle explanation, triggered from showBattleResult once.
            case 400:
            {
                tutorial_arrow.setVisible(false);
                tutorial_group.setVisible(true);
                tutorial_text.setText(LocaleManager.getTutorialString(LocaleManager.tutorial_step_58));
                tutorial_focus.setBounds(0.0f, 0.0f, 0.0f, 0.0f);
                tutorial_focus.setVisible(true);
                tutorial_button.setVisible(true);
            }
            break;
            // Any other step hides the whole overlay; click() passes -1 here to close step 400.
            default:
            {
                tutorial_group.setVisible(false);
                tutorial_arrow.setVisible(false);
                tutorial_focus.setVisible(false);
                tutorial_focus_button.setVisible(false);
            }
            break;
            }
        }
    }
    /**
     * Offsets that place floating numbers over a card, one pair for big and one for small layouts.
     */
    private final static float card_x_offset_big = 80.0f;
    private final static float card_y_offset_big = 110.0f;
    private final static float card_x_offset_small = 50.0f;
    private final static float card_y_offset_small = 80.0f;
    /**
     * Small-layout slots. Indexes 0-2 sit at y 210 and 3-5 at y 42-45 for the player, 6-8 at y 410
     * and 9-11 at y 580 for the enemy, with columns at x 37, 174 and 313.
     */
    private final float[] pos_x = new float[]{37, 174, 313, 37, 174, 313, 37, 174, 313, 37, 174, 313};
    private final float[] pos_y = new float[]{210, 210, 210, 42, 43, 45, 410, 410, 410, 580, 580, 580};
    /**
     * Big-card positions for the same slots, used when a hero's big flag is set.
     */
    private final float[] pos_big_x = new float[]{14, 173, 342, 14, 173, 342, 0, 150, 293, 0, 150, 293};
    private final float[] pos_big_y = new float[]{180, 180, 180, 25, 25, 25, 450, 450, 450, 541, 541, 541};
    //
    private float xtime = 0.0f;
    /**
     * Interval in seconds between refreshes of the matching countdown label.
     */
    private static float NEXT_TIME = 0.3f;
    @Override
    public void update(final float delta)
    {
        // Stage time is scaled only during an unfinished battle, so result animations and the
        // pre-match screen run at normal speed.
        if(!result_stage.visible && game_start)
        {
            super.update(delta / time_scale);
        }
        else
            super.update(delta);
        //
        if(text_waiting.visible)
        {
            // While matching, time counts down from 16 and is clamped at zero. The label is only
            // rewritten every 0.3 s.
            xtime -= delta;
            time -= delta;
            if(time < 0.0f) time = 0.0f;
            // The timeout check sits inside the refresh, so it fires up to 0.3 s after time
            // reaches zero.
            if(xtime < 0)
            {
                xtime = NEXT_TIME;
                text_waiting.setText(LocaleManager.getString("MATCHING") + "   " + (int)time);
                //time out
                if(time <= 0.0f)
                    showTimeOut();
            }
        }
        else
        {
            // The battle clock runs at scaled speed. With time_total 90, target 85 and scale 0.3,
            // a 0.016 s frame lowers it by about 0.053.
            time_total -= delta / time_scale;
            // Never drops below the value last given through updateTime, and both start at 120, so
            // the clock holds at 02:00 outside a battle.
            if(time_total < time_target) time_total = time_target;
            text_time_count_down.setText(Utils.formatTime((int)time_total));
        }
        // Keeps each visible head's bar under it at 16 px to its right on the bottom edge.
        for(int i=0; i<12; i++)
        {
            if(hero_step[i].visible)
            {
                hero_step_down[i].setPosition(((HeroHeadActor)hero_step[i]).x + 16.0f, 0.0f);
            }
        }
        //
        battle.sortHeroStep();
        //
    }
    /**
     * Stops the matching countdown and asks the player, through warning dialog type 14, whether to
     * retry. click() handles the answer through button ids 16 and 17.
     */
    private void showTimeOut()
    {
        text_waiting.setVisible(false);
        // Dialog 17 is shared by every warning this scene raises, and its warn type tells the
        // handlers apart.
        DialogWarning dialog = (DialogWarning)getLeaveSceneListener().getDialog(17);
        dialog.init(14, 0, this);
        getLeaveSceneListener().popDialog(dialog, true);
    }
    /**
     * time is the matching countdown in seconds. time_total is the displayed battle clock and
     * time_target the lowest value it may reach.
     */
    private float time, time_total, time_target;
    /**
     * Sends the match request with the current formation and switches the screen to the matching
     * countdown. The answer arrives in socketCallBack.
     */
    private void startMatching()
    {
        text_enemy_name.setText("");
        text_waiting_opponent.setVisible(false);
        text_waiting.setVisible(true);
        button_go.visible = false;
        // Gives the server 16 seconds before showTimeOut offers a retry.
        time = 16.0f;
        xtime = NEXT_TIME;
        // All cards are locked and highlights hidden so the formation sent cannot change while
        // waiting.
        for(int i=0; i<12; i++)
        {
            heros[i].setTouchable(Touchable.disabled);
            if(i < 6)
                hero_bg_adjust[i].setVisible(false);
        }
        // The team is built from team_mine, whose heroes' pos fields reflect any swaps made in
        // click().
        CardCommunication.getInstance().pvpRequest(pvp_type, pvp_name1, pvp_name2, Utils.buildCCTeamFromTeam(team_mine), cost_diamond, this);
    }
    //network
    @Override
    public void socketCallBack(Communication.RequestMessage unused_request, Communication.ResponseMessage response)
    {
        // Handles socket replies by api code. Any parse error is printed and swallowed, leaving
        // the screen as it was.
        try
        {
            LogUtils.out("pvp game scene callback:" + response.api);
            // Code -2 is treated the same as running out of matching time.
            if(response.api == -2)
                showTimeOut();
            else if(response.api == 16)
            {
                // A reply to a system-message request; a status of 0 is passed to the shared error
                // handler.
                CardProto.CCConfirmSysMessageResponse _res = CardProto.CCConfirmSysMessageResponse.parseFrom(response.content);
                final CardProto.CCStatus status = _res.getStatus();
                // A status of 0 means failure and carries an error reason; other values are
                // success.
                if(status.getStatus() == 0)
                {
                    final String err_reason = status.getErrorReason();
                    DoodleHelper.getInstance().handleSocketError(16, err_reason);
                }
                else
                    System.out.println("delete success!");
            }
            else if (response.api == 132)
            {
                LogUtils.out("=== pvp game started!");
                // The arena reply carries the whole battle. On success it goes straight to
                // parseCCArenaResponse.
                CardProto.CCArenaResponse _res = CardProto.CCArenaResponse.parseFrom(response.content);
                final CardProto.CCStatus status = _res.getStatus();
                if(status.getStatus() == 0)
                {
                    final String err_reason = status.getErrorReason();
                    LogUtils.out("scene pvp request error: " + err_reason);
                    // A missing player id triggers the game's connection-lost handling instead of
                    // a retry dialog.
                    if(err_reason != null && err_reason.equals("err_playerPid_not_exist"))
                        DoodleHelper.getInstance().getCardGame().onConnectionLost();
                    else
                    {
                        // Other errors offer a retry only while still matching and while this
                        // scene is current, so a late reply after leaving is ignored.
                        if(text_waiting.visible && DoodleHelper.getInstance().getSceneCurrent() == this)
                            showTimeOut();
                    }
                }
                else
                    parseCCArenaResponse(_res);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Enemy team used by startAdjustPositions to fill slots 6-11 before a match. It is only read
     * here, and cards are skipped while it is null.
     */
    private CardProto.CCTeam team_enemy;
    /**
     * Converts an arena reply into board heroes and rounds, updates ranked bookkeeping for type 2,
     * and starts playback through setBattleSLN. A reply without a battle result changes nothing.
     */
    private void parseCCArenaResponse(CardProto.CCArenaResponse _res)
    {
        if(_res.hasBattleResult())
        {
            CardProto.CCBattleResult res = _res.getBattleResult();
            boolean use_server_hp = true;
            final ArrayList<Round> round_list = Utils.buildRoundListFromCCRoundList(res.getRoundListList());
            GameReward.getInstance().clear();
            // The new rank is one above the reply's last-rank value: 36 becomes 37.
            rank_current = _res.getLastRank() + 1;
            LogUtils.out("rank after this battle: " + rank_current);
            // change pvp time 
            if(pvp_type == 2)
            {
                // Ranked battles record the new rank and the battle time. The last-battle time
                // kept by DoodleHelper is set 300000 ms before now.
                long now = ItemManager.getInstance().getCurrentTimeMills();
                GamePreferences.setPVPRankForReward(rank_current);
                GamePreferences.setPVPLastBattleTime(now);
                DoodleHelper.getInstance().setLastPVPBattleTime(now - 300000L);
                //count
                int total_pvp_count = GamePreferences.getPVPBattleCountToday();
                final long pvp_time = GamePreferences.getPVPBattleTimeToday();
                if(Utils.isNotToday(now, pvp_time))
                    total_pvp_count = 1;
                else
                    total_pvp_count = total_pvp_count + 1;
                GamePreferences.setPVPBattleTimeAndCountToday(total_pvp_count, now);
                // Free battles reset to 3 when the stored free time is from another day. With none
                // left, one bought battle is used if any remain, otherwise the free count drops by
                // one.
                int free_count = GamePreferences.getFreePVPCount();
                final long time1 = GamePreferences.getFreePVPTime();
                if(Utils.isNotToday(time1, now))
                    free_count = 3;
                if(free_count <= 0)
                {
                    int freebuycount = GamePreferences.getFreePVPBuyCount();
                    if(freebuycount > 0)
                        GamePreferences.setFreePVPBuyCount(freebuycount - 1);
                }
                else
                    GamePreferences.setFreePVPCountAndTime(free_count - 1, now);
            }
            //end change pvp time
            int battle_win = res.getBattleWin();
            // The list holds both sides' heroes with positions already in this scene's slot
            // numbering.
            ArrayList<Hero> heroes;
            // For type 4 the player's own team is mirrored to the top half, the battle is never
            // first, and the result is forced to 0.
            if(pvp_type == 4)
            {
                mine_team_up = false;
                battle_win = 0;
                heroes = Utils.buildHeroArrayFromTeam(res.getTeamInfo(), use_server_hp);
                for(int i=0; i<heroes.size(); i++)
                {
                    Hero hh = heroes.get(i);
                    // Mirroring here and in the else branch puts whichever side the reply lists
                    // first onto slots 6-11.
                    hh.pos = pos_exchange[hh.pos];
                }//将我方的数据取反
                heroes.addAll(Utils.buildHeroListFromCCHeroList(res.getEnemyListList(), use_server_hp));
            }
            else
            {
                // Other types take attack order from the server, put enemies in the mirrored top
                // slots and keep the player's team as sent.
                mine_team_up = _res.getAttackFirst();//先手byServer
                heroes = Utils.buildHeroListFromCCHeroList(res.getEnemyListList(), use_server_hp);
                for(int i=0; i<heroes.size(); i++)
                {
                    Hero hh = heroes.get(i);
                    hh.pos = pos_exchange[hh.pos];
                }
                // The player's team is appended after the mirrored enemies.
                heroes.addAll(Utils.buildHeroArrayFromTeam(res.getTeamInfo(), use_server_hp));
                //update info
                GameReward.getInstance().setPVPUpdatePlayerInfo(_res.getUpdatePlayer());
            }
            // Type 1 lowers a separate free-battle counter and stamps it with the device clock
            // rather than ItemManager's time.
            if(pvp_type == 1)
                GamePreferences.setFreePVPGoogleCountAndTime(GamePreferences.getFreePVPGoogleCount() - 1, System.currentTimeMillis());//google pvp free count
            //
            LogUtils.out("==== my team up?: " + mine_team_up);
            // When the player does not attack first, each round's attacker and every target
            // position is mirrored, so attacks land on the slots where the heroes were placed.
            if(!mine_team_up)
            {
                for(int i=0; i<round_list.size(); i++)
                {
                    Round round = round_list.get(i);
                    round.atk_hero_pos = pos_exchange[round.atk_hero_pos];
                    for(int j=0; j<round.atk_list.size(); j++)
                    {
                        AtkItem item = round.atk_list.get(j);
                        item.hero_pos = pos_exchange[item.hero_pos];
                    }
                }
            }
            LogUtils.out("======gameresult: " + battle_win);
            // Hands off to playback; this is where game_start becomes true.
            setBattleSLN(_res.getEnemyName(), heroes, round_list, battle_win);
            //
        }
    }
    /**
     * PvP shows no coin, card or experience reward, so this battle callback does nothing here.
     */
    @Override
    public void addReward(long coin, int card, long exp)
    {
    }
    /**
     * Floating reward popups from the battle are not shown in this scene.
     */
    @Override
    public void showRewardFloating(int type, long count, int pos, boolean big)
    {
    }
    //=========set card zindex==========
    @Override
    public void dragged(final Actor actor, final float x, final float y)
    {
        // Lifts the card being dragged to the top z-index. Only the player's six cards are
        // checked.
        for(int i=0; i<6; i++)
        {
            if(actor == heros[i])
            {
                int j = 0;
                // Finds which own card currently holds the top index, defaulting to card 0 if none
                // does.
                for(int k=0; k<6; k++)
                {
                    if(heros[k].getZIndex() == max_hero_z_index)
                    {
                        j = k;
                        break;
                    }
                }
                // Swaps layers only when another card is on top: the dragged card takes the top
                // index and the previous top card sits just below it.
                if(i != j)
                {
                    heros[i].setZIndex(max_hero_z_index);
                    heros[j].setZIndex(max_hero_z_index - 1);
                }
                return;
            }
        }
    }
    //initspeed
    public void adjustSpeed(float speed)
    {
        // The sprite choice relies on exact float matches with the literals click() stores. A
        // saved value other than 0.6 or 0.3 shows the first sprite.
        time_scale = speed;
        if(time_scale == 0.6f)
            button_speed_up.setNormalSprite(btspdup2);
        else if(time_scale == 0.3f)
            button_speed_up.setNormalSprite(btspdup3);
        else
            button_speed_up.setNormalSprite(btspdup1);
    }
    /**
     * Routes every tap this scene listens to: the battle button, the result overlay, speed
     * changes, card drops, tutorial taps and answers from warning dialog 17.
     */
    @Override
    public void click(Actor actor, float x, float y)
    {
        // Pressing battle marks tutorial 270 done and ends any running tutorial before matching
        // starts.
        if(actor == button_go)
        {
            //离开教程
            GamePreferences.setTutorialShowed(270, true);
            // -1 is the no-tutorial step that keyUp checks before allowing the back key.
            DoodleHelper.getInstance().setTutorialStep(-1, 0);
            //
            startMatching();
        }
        else if(actor == result_color_bg)
        {
            // On a win, taps are ignored until the victory skeleton's delayed action finishes. On
            // a loss, taps are ignored until the banner stops scaling.
            if(result_battle == 1)
            {
                // The skeleton keeps its one-second action until the circle loop starts, so this
                // blocks taps during the show animation.
                if(result_win.getActions().size <= 0)
                {
                    // The first tap skips the staggered reveal and the second, with the prompt
                    // visible, leaves.
                    if(!touch_to_continue_game.visible)
                        showBattleResultButtonsQuick();
                    else
                        leaveThisFuckingScene();
                }
            }
            else if(result_lose_bg.getActions().size <= 0)
                leaveThisFuckingScene();
        }
        else
        {
            if(actor == button_speed_up)
            {
                AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
                // Speed cycles 0.85, 0.6, 0.3 and back. Any other stored value restarts at 0.85.
                if(time_scale == 0.85f)
                    time_scale = 0.6f;
                else if(time_scale == 0.6f)
                {
                    // The fastest speed needs a purchase; otherwise an unlock hint is shown and
                    // speed returns to 0.85.
                    if(GamePreferences.getPurchased())
                        time_scale = 0.3f;
                    else
                    {
                        Actor xx = Utils.addUnlockActorInfo(1, 0);
                        if(xx != null)
                            effect_text_stage.addActor(xx);
                        time_scale = 0.85f;
                    }
                }
                else
                    time_scale = 0.85f;
                // Saved so the next show() starts at the same speed.
                GamePreferences.setSpeedPVPDefault(time_scale);
                adjustSpeed(time_scale);
            }
            //hero swap
            for(int i=0; i<6; i++)
            {
                // A tap on one of the player's cards arrives when a drag ends. The card either
                // swaps with the card it was dropped near or slides back to its slot.
                if(actor == heros[i])
                {
                    for(int j=0; j<6; j++)
                    {
                        // The first other own card, in index order, whose position is within 50
                        // units of the dropped card counts as the target. Dropping card 0 at
                        // 180,50 swaps it with slot 4 at 174,43.
                        if(i != j && JavaUtils.length(((HeroDragableActor)heros[i]).x, ((HeroDragableActor)heros[i]).y, ((HeroDragableActor)heros[j]).x, ((HeroDragableActor)heros[j]).y) <= 50.0f)
                        {
                            // The displaced card goes just under the top so it passes beneath the
                            // dropped card while both move for 0.08 s.
                            heros[j].setZIndex(max_hero_z_index - 1);
                            heros[j].addAction(Actions.moveTo(pos_x[i], pos_y[i], 0.08f));
                            heros[i].addAction(Actions.moveTo(pos_x[j], pos_y[j], 0.08f));
                            // Own heroes learn their new slot so the next request and the next
                            // show() use it.
                            if(heros[j].getUserData() != null)
                                ((Hero)heros[j].getUserData()).pos = i;
                            if(heros[i].getUserData() != null)
                                ((Hero)heros[i].getUserData()).pos = j;
                            // Swapping the array entries keeps heros[k] as the card at slot k,
                            // which Versus relies on through the shared array.
                            HeroDragableActor temp = heros[i];
                            heros[i] = heros[j];
                            heros[j] = temp;
                            return;
                        }
                    }
                    // No card was close enough, so the dropped card returns to its own slot.
                    heros[i].addAction(Actions.moveTo(pos_x[i], pos_y[i], 0.08f));
                    return;
                }
            }
            //tutorial
            if(actor == tutorial_button || actor == tutorial_focus_button)
            {
                // Any tutorial tap asks DoodleHelper to move the tutorial on.
                DoodleHelper.getInstance().setTutorialStep(0, 1);
                // Step 295 marks tutorial 270 shown and ends the tutorial, while step 400 just
                // hides the overlay through the default case.
                if(tutorial_step == 295)
                {
                    GamePreferences.setTutorialShowed(270, true);
                    DoodleHelper.getInstance().setTutorialStep(-1, 0);
                }
                else if(tutorial_step == 400)
                    onTutorialStepChanged(-1);
                return;
            }
            //end tutorial
            final int button_id = ButtonUtils.getButtonUniqueId(actor);
            // Other taps come from warning dialog 17, told apart by unique button id and then by
            // the warn type it was opened with.
            switch(button_id)
            {
            // Button 7 closes the dialog and leaves the scene.
            case 7: getLeaveSceneListener().dismissDialog(17); leaveThisFuckingScene(); break;
            case 16:
            {
                DialogWarning dialog = (DialogWarning)DoodleHelper.getInstance().getDialog(17);
                // The warn type is read before dismissing: 14 (matching timed out) retries
                // matching, and 13 (quit during battle from keyUp) leaves.
                int warn_type = dialog.getWarnType();
                getLeaveSceneListener().dismissDialog(17);
                if(warn_type == 14)
                    startMatching();
                else if(warn_type == 13)
                    leaveThisFuckingScene();
                break;
            }
            case 17:
            {
                // Button 17 with warn type 14 abandons matching and goes back to the main scene.
                DialogWarning dialog = (DialogWarning)DoodleHelper.getInstance().getDialog(17);
                int warn_type = dialog.getWarnType();
                getLeaveSceneListener().dismissDialog(17);
                if(warn_type == 14)
                {
                    setLeaveForScene(Var.SCENE_MAIN, 0, 10, -1, null);
                    effect_image_stage.clear();
                    effect_text_stage.clear();
                }
                break;
            }
            }
        }
    }
    //leave this fucking scene
    public void leaveThisFuckingScene()
    {
        // Leaves for the main scene with arguments that depend on pvp_type, and clears both effect
        // stages.
        if(pvp_type == 2)
        {
            // Ranked battles update reward counter 12 on the way out.
            RewardManager.getInstance().update(12, null, null);
        }
        LogUtils.out("leave this fucking scene, pvp_type:" + pvp_type);
        // Types 3 and 4 return with mode 5 and the message id. Other types use the same arguments
        // as the back key.
        if(pvp_type == 4 || pvp_type == 3)
        {
            LogUtils.out("pvp game scene mail_id: " + mail_id);
            if(pvp_type == 3)
            {
                // Type 3 removes the message locally, tells the server it was read, and then
                // passes -1 instead of the id.
                DMDataCenter.getInstance().deleteSysMessage(mail_id);
                CardCommunication.getInstance().playerMsgRead(mail_id, 23, this);
                mail_id = -1;
            }
            setLeaveForScene(Var.SCENE_MAIN, 5, -1, mail_id, null);
        }
        else
            setLeaveForScene(Var.SCENE_MAIN, 0, 10, -1, null);
        // Pooled floating numbers still on screen are dropped along with the stages' actors.
        effect_image_stage.clear();
        effect_text_stage.clear();
    }
    //==render===
    @Override
    public void render(SpriteBatch sprite_batch)
    {
        // Resets the tint to white so a colour left from earlier drawing does not tint the
        // background.
        sprite_batch.setColor(1, 1, 1, 1);
        // The background is drawn opaque with blending off, then blending is restored before the
        // stages draw their actors.
        sprite_batch.disableBlending();
        sprite_batch.begin();
        sprite_batch.draw(background, 0, 0);
        sprite_batch.end();
        sprite_batch.enableBlending();
        super.render(sprite_batch);
    }
    //==keyup
    @Override
    public boolean keyUp(int keyCode)
    {
        // Ignores the key while a tutorial is running, but still reports it as handled.
        if(DoodleHelper.getInstance().getTutorialStep() != -1)
            return true;
        try
        {
            // During or after a battle, the key asks for confirmation through warning dialog type
            // 13. Before matching, it leaves at once.
            if(game_start)
            {
                DialogWarning dialog = (DialogWarning)DoodleHelper.getInstance().getDialog(17);
                dialog.init(13, 0, this);
                DoodleHelper.getInstance().popDialog(dialog, true);
            }
            else
                setLeaveForScene(Var.SCENE_MAIN, 0, 10, -1, null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // A failure while opening the dialog or leaving reports the key as not handled.
            return false;
        }
        return true;
    }
}
