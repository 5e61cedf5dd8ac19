/*
 * Replays a precomputed battle as timed scene2d animations. Twelve hero slots race along a track
 * measured in position units: slots 0-5 are the player's side and 6-11 the enemy's. Each Round in
 * the supplied list names the attacker and the AtkItem effects it deals. Setup runs setExternData
 * and setPosArray, then setBattleSLN, then initBattleData, which resets every slot and starts the
 * loop with step. step works out how many ticks pass before the next action, updateHeroPos
 * animates the step icons that far, processAttack plays the attacker's wind-up, and
 * startDefenseRound applies each AtkItem through defense, whose last item schedules step for the
 * following round. The loop ends when checkWin is settled or rounds run out, reporting stars
 * through EventListener, and clear sets exited so a queued step call returns at once.
 */
package com.ralvanix.cardgame.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.ralvanix.cardgame.data.DataCenter;
import com.ralvanix.cardgame.data.EffectManager;
import com.ralvanix.cardgame.data.Skill;
import com.ralvanix.cardgame.engine.Scene;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.model.AtkItem;
import com.ralvanix.cardgame.model.AtkReward;
import com.ralvanix.cardgame.model.Card;
import com.ralvanix.cardgame.model.Hero;
import com.ralvanix.cardgame.model.Round;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.ugly.HeroDragableActor;
import com.ralvanix.cardgame.ugly.HeroHeadActor;
import com.ralvanix.cardgame.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Versus {
    public final static int SCENE_VERSUS = 0;
    public final static int SCENE_GAME = 1;
    public final static int SCENE_PVP = 2;

    /**
     * Attribute selectors for getGhostAttr; only ATTR_SPEED is passed in the calls here.
     */
    private static final int ATTR_SPEED = 0;
    private static final int ATTR_DEFENSE = 3;

    /**
     * Track length in position units: a hero whose hero_pos reaches length acts, and length_half
     * is the midpoint where a hero whose skill countdown is 0 acts instead.
     */
    private static final int length = 20000;
    private static final int length_half = 10000;

    /**
     * Per-slot state indexed by Hero.pos (0-11): hero_pos is the distance run on the track,
     * hero_speed the current units per tick after buffs, and hero_mark_round the remaining turns
     * of the status mark shown on the card.
     */
    private int[] hero_pos = new int[12];
    private int[] hero_speed = new int[12];
    private int[] hero_mark_round = new int[12];
    private Hero[] hero = new Hero[12];
    private Card[] hero_card = new Card[12];
    /**
     * hero_skill_cur_round counts the hero's turns until its skill is ready; at 0 the hero acts at
     * length_half, after which step reloads it from hero_skill_round, the period taken from
     * Skill.getSkillRound.
     */
    private int[] hero_skill_cur_round = new int[12];
    private int[] hero_skill_round = new int[12];
    private int current_round_index;
    /**
     * Set by clear and reset by initBattleData; step returns immediately while it is true, which
     * ends the chain of animation callbacks.
     */
    private boolean exited = false;
    /**
     * Hero ids compared in initHeroes and initBattleData to pick the setHero badge: 1 for the
     * captain, 2 for the friend, -1 otherwise.
     */
    private long hero_captain_id = -1;
    private long hero_friend_id = -1;

    /**
     * Sums of hp lost by slots 0-5 and by slots 6-11, added by defense on damage items and reset
     * by initBattleData.
     */
    private long total_hp_lose_mine;
    private long total_hp_lose_enemy;

    public long getTotalHpLoseMine() {
        return total_hp_lose_mine;
    }

    public long getTotalHpLoseEnemy() {
        return total_hp_lose_enemy;
    }

    /**
     * Z index given to the attacking card in processAttack so that its wind-up draws above the
     * other cards.
     */
    public void setMaxHeroZIndex(int max_hero_z_index) {
        this.max_hero_z_index = max_hero_z_index;
    }

    /**
     * Callbacks through which the battle reports the clock, rewards, result stars, hit effects and
     * floating reward labels to the owning scene.
     */
    public interface EventListener {
        void updateTime(float seconds);

        void addReward(long coin, int card, long item);

        void showBattleResult(int star);

        void showEffect(int type, Object item, Hero hh, float[] pos_x, float[] pos_y, float[] pos_big_x, float[] pos_big_y);

        void showRewardFloating(int type, long count, int hero_pos, boolean big);
    }

    public final static int max_skill_count = 16;

    /**
     * Animation id for a normal attack, indexed by the attacking card's skill_normal_type;
     * processAttack switches on the result.
     */
    private final static int[] skill_normal_carrer = {
            -1,
            0,
            3,
            27,
            12,
            12,
            1};


    /**
     * Default hit shake used by defense: the pixel offset and the seconds per shake step.
     */
    private static int SHAKE_EXTENT = 10;
    private static float SHAKE_TIME = 0.08f;

    // -2: mark unchanged, -1: clear mark, otherwise index of the mark to show
    private int hero_status_mark = -1;
    /**
     * The twelve SpeedNode objects are created once in the constructor and re-added to speed_list
     * on every sortHeroStep, so sorting allocates no new nodes.
     */
    private ArrayList<SpeedNode> speed_list = new ArrayList<SpeedNode>();
    private SpeedNode[] node = new SpeedNode[12];
    private MyComparator comparator = new MyComparator();


    /**
     * Replay data from setBattleSLN: round_list is walked by index in step, and reward_list is
     * searched by slot when a hero dies.
     */
    private ArrayList<Round> round_list;
    private ArrayList<AtkReward> reward_list;

    //以下为外部传入的数据.
    private HeroDragableActor[] hero_image;
    /**
     * Per-slot actors from setExternData: hero_image holds the cards, hero_step the icons on the
     * speed track, hero_step_down their base images and hero_hp the hp labels. hero_hp may be null
     * and each use checks it, while initBattleData indexes the others for all twelve slots.
     */
    private HeroHeadActor[] hero_step;
    /**
     * Top z index for the step icons; sortHeroStep counts down from it.
     */
    private int hero_step_max_z_order;
    private int max_hero_z_index;
    private ImageActor[] hero_step_down;
    private BitmapFontActor[] hero_hp;
    private Scene scene;

    /**
     * Stage on which EffectManager draws attack, defense and death effects.
     */
    private Stage effect_image_stage;

    /**
     * Screen positions per slot for normal cards (pos_x, pos_y) and big cards (pos_big_x,
     * pos_big_y); a hero's big flag picks which pair is used.
     */
    private float[] pos_x;
    private float[] pos_y;
    private float[] pos_big_x;
    private float[] pos_big_y;

    private EventListener event_listener;

    /**
     * SCENE_VERSUS, SCENE_GAME or SCENE_PVP; it decides fade-ins, rewards and death effects.
     */
    public int scene_type;

    /**
     * Scale for normal cards; big cards are drawn at scale 1.
     */
    private float card_scale;

    /**
     * Battle clock in seconds: initBattleData sets 120 and updateHeroPos subtracts TIME_STEP per
     * elapsed tick, passing what is left to updateTime.
     */
    private float time_total;

    /**
     * Labels indexed by the active_skill_type found in step (0-3); they are only logged.
     */
    private String[] skill_types = {"shit", "-----------------------", "-----------------------",
            "+++++++++++++++++++++++"};

    /**
     * card_index of the last big hero set up by initBattleData, or -1 if there is none.
     */
    private int boss_card_index = -1;

    /**
     * Builds the twelve SpeedNode objects once; both scene branches choose the same 0.7 card
     * scale.
     */
    public Versus(Scene scene, EventListener e, int scene_type) {
        this.scene = scene;
        this.event_listener = e;
        this.scene_type = scene_type;

        for (int i = 0; i < 12; i += 1) {
            node[i] = new SpeedNode();
        }

        if (scene_type == SCENE_VERSUS) {
            card_scale = .7f;

        } else {
            card_scale = .7f;
        }
    }

    /**
     * Stops playback: exited makes any queued step call return, the round list is emptied, and
     * every card and step actor loses its actions, with alpha reset to 1 so faded actors show
     * again. A non-null hero_image implies hero_step and hero_step_down are also set.
     */
    public void clear() {
        LogUtils.out("====versus battle clear!!");

        exited = true;

        if (round_list != null) {
            round_list.clear();
        }

        if (hero_image != null) {
            for (int i = 0; i < 12; i += 1) {
                if (hero_image[i] != null) {
                    hero_image[i].clearActions();
                    hero_image[i].getColor().a = 1;
                }

                if (hero_step[i] != null) {
                    hero_step[i].clearActions();
                    hero_step[i].getColor().a = 1;
                }

                if (hero_step_down[i] != null) {
                    hero_step_down[i].clearActions();
                    hero_step_down[i].getColor().a = 1;
                }
            }
        }
    }

    public void setPosArray(float[] pos_x, float[] pos_y, float[] pos_big_x, float[] pos_big_y) {
        this.pos_x = pos_x;
        this.pos_y = pos_y;
        this.pos_big_x = pos_big_x;
        this.pos_big_y = pos_big_y;
    }
    /**
     * Stores the actor arrays by reference; they are indexed by slot 0-11, so each needs twelve
     * entries, except hero_hp, which may be null.
     */
    public void setExternData(HeroDragableActor[] hero_image, HeroHeadActor[] hero_step, int hero_step_max_z_order, ImageActor[] hero_step_down, BitmapFontActor[] hero_hp, Stage stage) {
        this.hero_image = hero_image;
        this.hero_step = hero_step;
        this.hero_step_max_z_order = hero_step_max_z_order;
        this.hero_step_down = hero_step_down;
        this.hero_hp = hero_hp;
        effect_image_stage = stage;
    }

    /**
     * Loads a battle: every slot is cleared, then each hero is placed at its own pos, and its
     * card, skill period and first skill countdown are cached for that slot. The round and reward
     * lists are kept by reference.
     */
    public void setBattleSLN(long hero_captain_id, long hero_friend_id,
                             ArrayList<Hero> hero_list, ArrayList<Round> round, ArrayList<AtkReward> reward) {
        this.round_list = round;
        this.reward_list = reward;
        this.hero_captain_id = hero_captain_id;
        this.hero_friend_id = hero_friend_id;

        LogUtils.out("==== captainid:" + hero_captain_id + " friend_id:" + hero_friend_id);

        int i;
        for (i = 0; i < 12; i += 1) {
            hero[i] = null;
        }

        final int N = hero_list.size();
        Hero hh;
        for (i = 0; i < N; i += 1) {
            hh = hero_list.get(i);
            hero[hh.pos] = hh;

            hero_card[hh.pos] = DataCenter.getCard(hh.card_index);
            hero_skill_round[hh.pos] = Skill.getSkillRound(hh.skill_active_type);
            hero_skill_cur_round[hh.pos] = Skill.getSkillFirstRound(hh.skill_active_type);
        }
    }

    /**
     * Replaces heroes and rounds for the revived battle and appends the new rewards.
     */
    public void setBattleReliveSLN(ArrayList<Hero> hero_list, ArrayList<Round> round, ArrayList<AtkReward> reward) {
        // The captain and friend ids from setBattleSLN stay in force; new rewards are appended
        // only when both the existing and the new list are non-null.
        this.round_list = round;
        if (this.reward_list != null && reward != null) {
            this.reward_list.addAll(reward);
        }

        int i;
        for (i = 0; i < 12; i += 1) {
            hero[i] = null;
        }

        final int N = hero_list.size();
        Hero hh;
        for (i = 0; i < N; i += 1) {
            hh = hero_list.get(i);
            hero[hh.pos] = hh;

            hero_card[hh.pos] = DataCenter.getCard(hh.card_index);
            hero_skill_round[hh.pos] = Skill.getSkillRound(hh.skill_active_type);
            hero_skill_cur_round[hh.pos] = Skill.getSkillFirstRound(hh.skill_active_type);
        }
    }

    /**
     * Shows and configures the card of each living hero without touching track positions, speeds
     * or hp bars; the badge argument is 1 for the captain, 2 for the friend and -1 otherwise.
     */
    public void initHeroes() {
        int ii, i;
        for (i = 0; i < 12; i += 1) {
            if (hero[i] != null) {
                LogUtils.out("==pos:" + hero[i].pos + " hp:" + hero[i].hp + " hptotal:" + hero[i].hp_total);
                if (hero[i].hp > 0) {
                    ii = hero[i].pos;

                    if (hero_hp != null) {
                        hero_hp[ii].visible = true;
                    }

                    hero_image[ii].visible = true;

                    if (hero[i].hero_id == hero_captain_id) {
                        hero_image[ii].setHero(hero[i].card_index, hero[i].level == hero[i].max_level, 1);
                    } else if (hero[i].hero_id == hero_friend_id) {
                        hero_image[ii].setHero(hero[i].card_index, hero[i].level == hero[i].max_level, 2);
                    } else {
                        hero_image[ii].setHero(hero[i].card_index, hero[i].level == hero[i].max_level, -1);
                    }
                }
            }
        }
    }

    public int getBossCardIndex() {
        return boss_card_index;
    }

    /**
     * Resets all twelve slots, sets up the living heroes and starts playback with step(0, -1,
     * true); the true flag skips the last-attacker bookkeeping, which would otherwise index slot
     * -1.
     */
    public void initBattleData() {
        int i;
        /*********   buffer clear   **************/
        for (i = 0; i < 12; i += 1) {
            hero_pos[i] = 0;

            hero_step[i].clearActions();
            hero_image[i].clearActions();
            hero_image[i].setColor(1, 1, 1, 1);
            hero_image[i].setHero(-1, false, -1);
            hero_image[i].setRotation(0);
            hero_image[i].setVisible(false);
            hero_image[i].setHPProgress(1, true);

            hero_step[i].visible = false;
            hero_step_down[i].visible = false;

            if (hero_hp != null) {
                hero_hp[i].visible = false;
            }

            // Empty and dead slots get speed 1 and no mark.
            hero_speed[i] = 1;
            hero_mark_round[i] = -1;
        }

        /******************   buffer set   ***********************/
        LogUtils.out("==== before attack: ");
        int ii;
        for (i = 0; i < 12; i += 1) {
            if (hero[i] != null) {
                LogUtils.out("==pos:" + hero[i].pos + " hp:" + hero[i].hp + " hptotal:" + hero[i].hp_total);
                if (hero[i].hp > 0) {
                    hero_speed[i] = hero[i].speed;
                    ii = hero[i].pos;

                    if (hero_hp != null) {
                        hero_hp[ii].visible = true;
                    }

                    // Hp bar fraction clamped to 0..1: for example, 350 of 500 gives 0.7, and hp
                    // above hp_total still shows a full bar.
                    float progress = hero[i].hp * 1f / hero[i].hp_total;
                    if (progress > 1) progress = 1;
                    if (progress < 0) progress = 0;

                    hero_image[ii].visible = true;
                    hero_image[ii].setHPProgress(progress, true);

                    if (hero[i].hero_id == hero_captain_id) {
                        hero_image[ii].setHero(hero[i].card_index, hero[i].level == hero[i].max_level, 1);
                    } else if (hero[i].hero_id == hero_friend_id) {
                        hero_image[ii].setHero(hero[i].card_index, hero[i].level == hero[i].max_level, 2);
                    } else {
                        hero_image[ii].setHero(hero[i].card_index, hero[i].level == hero[i].max_level, -1);
                    }
                    hero_image[ii].setMark(null);

                    if (hero_hp != null) {
                        hero_hp[ii].setText(hero[i].hp + "");
                    }

                    hero_step[ii].visible = true;
                    hero_step[ii].getColor().a = 1;
                    hero_step[ii].setCardIndex(hero[i].level == hero[i].max_level, hero[i].card_index);
                    hero_step[ii].setPosition(0, STEP_IMAGE_Y);

                    hero_step_down[ii].visible = true;
                    hero_step_down[ii].getColor().a = 1;

                    // A big hero records boss_card_index and is placed at its big position at
                    // scale 1; other heroes use the normal position at card_scale.
                    if (hero[i].big) {
                        boss_card_index = hero[i].card_index;
                        hero_image[ii].setPosition(pos_big_x[ii], pos_big_y[ii]);
                        hero_image[ii].setScale(1);
                    } else {
                        hero_image[ii].setPosition(pos_x[ii], pos_y[ii]);
                        hero_image[ii].setScale(card_scale);
                    }

                    // Every card fades in during a versus scene; in the other scene types only
                    // enemy slots 6-11 do.
                    if (scene_type == SCENE_VERSUS || ii >= 6) {
                        hero_image[ii].getColor().a = 0;
                        hero_image[ii].addAction(Actions.fadeIn(.5f));
                    }
                }
            }
        }

        exited = false;
        current_round_index = 0;
        time_total = 120;

        total_hp_lose_mine = 0;
        total_hp_lose_enemy = 0;
        step(current_round_index, -1, true);
    }

    private static final int INF = 1000000000;

    /**
     * Ticks needed to cover len units at speed, rounded up: len 20000 at speed 300 gives 66 with a
     * remainder, so 67. Zero speed gives INF, so that hero never wins the minimum, and a len of 0
     * or less gives 0, meaning the hero can act now.
     */
    private int getTime(int len, int speed) {
        if (speed == 0) {
            return INF;
        } else if (len <= 0) {
            return 0;
        } else if (len % speed == 0) {
            return len / speed;
        } else {
            return len / speed + 1;
        }
    }

    /**
     * Advances the replay to round_index. Unless is_buffer_out is set, it first settles the
     * previous attacker's skill countdown, mark and position. Then, while checkWin is -1 and
     * rounds remain, it computes the ticks until the next action and hands them to updateHeroPos;
     * otherwise it reports calcStar.
     */
    public void step(int round_index, int last_hero_atk_pos, boolean is_buffer_out) {
        LogUtils.out("\nround index:" + round_index);
        if (exited) {
            return;
        }

        if (checkWin() == -1 && round_index < round_list.size()) {
            if (!is_buffer_out) {
                // A hero whose skill was not ready acted at the track end, so its step icon is put
                // back near the track start at x -30.
                if (hero_skill_cur_round[last_hero_atk_pos] != 0) {
                    hero_step[last_hero_atk_pos].setPosition(-30, STEP_IMAGE_Y);
                }

                // A countdown of 0 means the hero just acted at length_half with its skill, so
                // dropping below 0 reloads the skill period and leaves the position alone.
                // Otherwise the hero acted at the track end: reaching length spends one mark turn,
                // clearing the mark once it falls below 0, and the position wraps modulo length,
                // so 20450 becomes 450.
                hero_skill_cur_round[last_hero_atk_pos] -= 1;
                if (hero_skill_cur_round[last_hero_atk_pos] < 0) {
                    hero_skill_cur_round[last_hero_atk_pos] = hero_skill_round[last_hero_atk_pos];

                } else {
                    if (hero_pos[last_hero_atk_pos] >= length) {
                        hero_mark_round[last_hero_atk_pos] -= 1;
                        if (hero_mark_round[last_hero_atk_pos] < 0) {
                            hero_image[last_hero_atk_pos].setMark(null);
                        }
                    }

                    hero_pos[last_hero_atk_pos] %= length;
                }
            }

            int i;

            int mini_time = INF;
            Round round = round_list.get(round_index);

            // Skill rounds (atk_skill not -1) find the fewest ticks until any living hero acts,
            // either at length or, with its skill ready, at length_half. Ties keep the lower slot
            // because only a strictly smaller time replaces the minimum, and a hero already at
            // length ends the search with 0.
            if (round.atk_skill != -1) {
                for (i = 0; i < 12; i += 1) {
                    if (hero[i] != null && hero[i].hp > 0) {
                        LogUtils.out("====hero_pos:" + i + "  skill_round:" + hero_skill_cur_round[i] + "  pos:" + hero_pos[i] + " speed:" + hero_speed[i] + "   hp:" + hero[i].hp + " hp_total:" + hero[i].hp_total);
                    }
                }

                int active_skill_type = 0;
                int hero_index = -1;
                for (i = 0; i < 12; i += 1) {
                    if (hero[i] == null || hero[i].hp <= 0) {
                        continue;
                    }

                    if (hero_pos[i] >= length) {
                        active_skill_type = 1;
                        hero_index = i;
                        mini_time = 0;
                        break;
                    }

                    int time = getTime(length - hero_pos[i], hero_speed[i]);
                    if (mini_time > time) {
                        mini_time = time;
                        active_skill_type = 2;
                        hero_index = i;
                    }

                    if (hero_skill_cur_round[i] == 0) {
                        time = getTime(length_half - hero_pos[i], hero_speed[i]);
                        if (mini_time > time) {
                            mini_time = time;
                            active_skill_type = 3;
                            hero_index = i;
                        }
                    }

                    if (mini_time == 0) {
                        break;
                    }
                }

                // The hero found above is only logged; the attacker animated is round.atk_hero_pos
                // from the replay, so this search only sets how far the track advances.
                LogUtils.out(skill_types[active_skill_type] + "  " + hero_index);

                updateHeroPos(mini_time, round_index, false);
                return;
            }

            // Rounds with atk_skill -1 are buffer rounds: their first AtkItem gives the track
            // progress at which they fire, and an empty list skips straight to the next round.
            AtkItem item;
            if (round.atk_list.size() > 0) {
                item = round.atk_list.get(0);
            } else {
                item = null;
            }

            if (item == null) {
                step(round_index + 1, -1, true);

            } else {
                // Ticks until that hero reaches item.progress: progress 12000, position 9000 and
                // speed 250 give 3000/250 = 12. Java's % keeps the sign, so a target behind the
                // hero gives a negative len, for which getTime returns 0. A stopped hero (speed 0)
                // fires at once.
                if (hero_speed[item.hero_pos] != 0) {
                    mini_time = getTime((item.progress - hero_pos[item.hero_pos]) % length,
                                            hero_speed[item.hero_pos]);

                    LogUtils.out("buff 消除: " + item.progress + "  " + (hero_pos[item.hero_pos] % length) + "  " + hero_speed[item.hero_pos] + "  " + mini_time);
                } else {
                    mini_time = 0;
                }

                updateHeroPos(mini_time, round_index, true);
            }
        } else {
            for (int i = 0; i < 12; i += 1) {
                if (hero[i] != null) {
                    LogUtils.out("pos:" + hero[i].pos + " hp: " + hero[i].hp + " total: " + hero[i].hp_total);
                }
            }

            event_listener.showBattleResult(calcStar());
        }
    }

    /**
     * One track tick is 0.02 seconds of animation and clock; TOTALWIDTH is the track's pixel width
     * and STEP_IMAGE_Y the icons' y.
     */
    private final static float TIME_STEP = .02f;
    public final static float STEP_IMAGE_Y = 15;
    private static final float TOTALWIDTH = 480;

    /**
     * Moves every living hero mini_time ticks and animates their step icons. processAttack runs
     * when the icon action of the highest living slot ends, or, when mini_time is 0 and nothing
     * moves, on the next frame through postRunnable.
     */
    public void updateHeroPos(int mini_time, int round_index, boolean is_buffer_out) {
        LogUtils.out("++++++++++++++" + mini_time);
        if (mini_time == 0) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    processAttack(round_index, is_buffer_out);
                }
            });
        } else {
            // indexxx ends as the last living slot, so exactly one icon action carries the
            // processAttack callback, and all icons move for the same duration.
            int indexxx = -1;
            int maxi = -100;
            int i;
            for (i = 0; i < 12; i += 1) {
                if (hero[i] != null && hero[i].hp > 0) {
                    hero_pos[i] += hero_speed[i] * mini_time;

                    if (maxi <= hero_pos[i]) {
                        maxi = hero_pos[i];
                    }

                    indexxx = i;
                }
            }

            time_total -= mini_time * TIME_STEP;
            event_listener.updateTime(time_total);

            // The icon scale uses the hero furthest along, but never less than length, so a hero
            // that overshot pulls the others back in proportion instead of leaving the bar.
            if (maxi <= length) {
                maxi = length;
            }

            float xx;
            // Tween duration is the elapsed ticks in seconds, with a floor of 0.01 s.
            float step_time = mini_time * TIME_STEP;
            if (step_time < .01f) {
                step_time = .01f;
            }
            for (i = 0; i < 12; i += 1) {
                if (hero[i] != null && hero[i].hp > 0) {
                    // x = pos / maxi * 480 - 40: pos 10000 with maxi 20000 gives 200, which is
                    // where a skill-ready hero past length_half is pinned.
                    xx = hero_pos[i] * 1.0f / maxi * TOTALWIDTH - 40;
                    if (hero_skill_cur_round[i] == 0 && hero_pos[i] >= length_half) {
                        xx = 200;
                    }

                    LogUtils.out("=====" + hero_pos[i] + "  " + xx + "  " + hero_skill_cur_round[i] + "  " + maxi);
                    SequenceAction action = Actions.sequence(Actions.moveTo(xx, STEP_IMAGE_Y, step_time));
                    if (i == indexxx) {
                        action.addAction(Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                processAttack(round_index, is_buffer_out);
                            }
                        }));
                    }
                    hero_step[i].addAction(action);
                }
            }
        }
    }

    /**
     * Stars from losses on the player's side (slots 0-5): no deaths gives 3, one gives 2 and more
     * gives 1; empty slots do not count.
     */
    private int calcStar() {
        int star;
        int count = 0;
        for (int i = 0; i < 6; i += 1) {
            if (hero[i] != null && hero[i].hp <= 0) {
                count += 1;
            }
        }

        if (count == 0) {
            star = 3;
        } else if (count == 1) {
            star = 2;
        } else {
            star = 1;
        }

        return star;
    }

    /**
     * Plays the attacker's part of round_index. It re-sorts the step icons, blinks the attacker's
     * icon and picks an animation id. It then builds a wind-up sequence that calls
     * startDefenseRound and ends with an optional recovery, so the defense results land at the
     * peak of the attack. An index outside the list shows the result instead.
     */
    public void processAttack(final int round_index, final boolean is_buffer_out) {
        sortHeroStep();

        if(round_index >= 0 && round_index < round_list.size()){
            final Round round = round_list.get(round_index);

            hero_step[round.atk_hero_pos].addAction(Actions.sequence(Actions.alpha(.7f, .1f), Actions.alpha(1, .1f)));
            SequenceAction action_before = Actions.sequence();
            Action action_after = null;

            final int atk_skill = round.atk_skill;
            int atk_skill_animation_id = -1;

            // Normal attacks (0) look up the card's skill_normal_type in skill_normal_carrer,
            // buffer rounds (-1) get no animation, and other skills pass atk_skill / 100 to
            // Skill.getSkillAnimationId, so 1203 becomes 12.
            if (atk_skill == 0) {
                atk_skill_animation_id = skill_normal_carrer[DataCenter.getCard(hero[round.atk_hero_pos].card_index).skill_normal_type];
            } else if (atk_skill == -1) {
                atk_skill_animation_id = -1;
            } else {
                atk_skill_animation_id = Skill.getSkillAnimationId(atk_skill / 100);
            }

            LogUtils.out("====attack hero pos: " + round.atk_hero_pos + "  skill:" + round.atk_skill + "  animation_id:" + atk_skill_animation_id);

            // Buffer rounds get no pose and no attack effect, so their action holds only the
            // startDefenseRound call.
            if (atk_skill != -1) {
                switch (atk_skill_animation_id) {
                    // Case 0 tilts and lifts the card, then swings it down past its start and
                    // back; the moves +10,+40, then -15,-60, then +5,+20 sum to zero.
                    case 0: {
                        action_before.addAction(
                                Actions.parallel(
                                        Actions.rotateBy(8, .2f, new Interpolation.Swing(2)),
                                        Actions.moveBy(10, 40, .1f)
                                ));

                        action_after = Actions.sequence(
                                Actions.parallel(
                                        Actions.rotateTo(-12, .1f),
                                        Actions.moveBy(-15, -60, .1f)
                                ),
                                Actions.parallel(
                                        Actions.rotateTo(0, .1f),
                                        Actions.moveBy(5, 20, .1f)
                                ));
                        break;
                    }
                    // Cases 19 and 28 hide or dim the card for the hit and restore it after a 0.5
                    // s hold.
                    case 19: {
                        action_before.addAction(Actions.fadeOut(.2f));
                        action_after = Actions.sequence(Actions.delay(.5f), Actions.fadeIn(.2f));
                        break;
                    }
                    case 28: {
                        action_before.addAction(Actions.alpha(.5f, .2f));
                        action_after = Actions.sequence(Actions.delay(.5f), Actions.alpha(1, .2f));
                        break;
                    }
                    // Other ids raise the card 20 pixels, replacing the empty sequence, and then
                    // lower it by 20.
                    default: {
                        action_before = Actions.sequence(Actions.moveBy(0, 20, .2f));
                        action_after = Actions.moveBy(0, -20, -.1f);
                    }
                }
                EffectManager.getInstance().showAtkSkillEffect(hero, atk_skill_animation_id, hero[round.atk_hero_pos].big,
                        round.atk_hero_pos, round, effect_image_stage, scene,  pos_x, pos_y, pos_big_x, pos_big_y, card_scale);
            }

            final int atk_skill_animation_idx = atk_skill_animation_id;
            action_before.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    startDefenseRound(round, round_index, atk_skill, atk_skill_animation_idx, is_buffer_out);
                }
            }));

            if (action_after != null) {
                action_before.addAction(action_after);
            }

            // The attacker is raised above the other cards before its action starts.
            hero_image[round.atk_hero_pos].setZIndex(max_hero_z_index);
            hero_image[round.atk_hero_pos].addAction(action_before);
        }else {
            event_listener.showBattleResult(calcStar());
        }
    }

    /**
     * Applies every AtkItem of the round through defense, flagging only the last one so that
     * exactly one next step is scheduled; a round with no items calls step directly.
     */
    private void startDefenseRound(final Round round, final int index,
                                   final int atk_skill, final int atk_skill_animation_id, final boolean is_buffer_out) {
        final ArrayList<AtkItem> defense_list;
        int n;
        defense_list = round.atk_list;

        LogUtils.out("====defense list size:" + defense_list.size());
        if(defense_list.size() == 0){
            step(index + 1, round.atk_hero_pos, is_buffer_out);
        }else {
            n = defense_list.size();
            AtkItem item;
            for(int i = 0;i < n;i += 1){
                item = defense_list.get(i);
                defense(index, round.atk_hero_pos, item, atk_skill, atk_skill_animation_id, is_buffer_out, i == n - 1);
            }
        }
    }

    /**
     * Applies one AtkItem to its target slot and queues the target card's reaction. The first
     * switch changes hp, speed, track position or mark by item.type, and the replay's hp_left then
     * overrides the computed hp. A shake or sprite swap, the mark update, death and reward
     * handling and, for the last item, the next step call are chained into one action on the
     * target card.
     */
    private void defense(final int index, final int atk_hero_pos, final AtkItem item, final int atk_skill,
                         final int atk_skill_animation_id, final boolean is_buffer_out, final boolean last) {
        LogUtils.out("defense:" + item.hero_pos + "  type:" + item.type + " count:" + item.count);
        boolean blood_red = false;
        final Hero hh = hero[item.hero_pos];

        boolean attack_miss = false;
        hero_status_mark = -2;
        switch (item.type){
            case 1: {
                // Damage: a count of 0 counts as a miss, with no red flash and no defense effect.
                hh.hp -= item.count;

                blood_red = true;

                if (item.count == 0) {
                    blood_red = false;
                    attack_miss = true;
                }

                {
                    // The hp lost is count unless hp_left is given; then it is hp before the hit
                    // minus hp_left, so 500 hp, count 200 and hp_left 320 give 180.
                    long hp_lose;
                    if (item.hp_left == -1) {
                        hp_lose = item.count;
                    }else {
                        hp_lose = hh.hp + item.count - item.hp_left;
                    }

                    // Losses from slots 0-5 go to the player's total, those from 6-11 to the
                    // enemy's.
                    if (hh.pos < 6) {
                        total_hp_lose_mine += hp_lose;
                    }else {
                        total_hp_lose_enemy += hp_lose;
                    }
                }

                event_listener.showEffect(item.type, item, hh, pos_x, pos_y, pos_big_x, pos_big_y);
                break;
            }
            case 2: {// heal
                // Healing is capped at hp_total.
                hh.hp += item.count;
                if (hh.hp > hh.hp_total) {
                    hh.hp = hh.hp_total;
                }

                if (item.count == 0) {
                    attack_miss = true;
                }

                event_listener.showEffect(item.type, item, hh, pos_x, pos_y, pos_big_x, pos_big_y);
                break;
            }
            case 3: {// speed down
                // Speed down: a result below the base speed shows mark 4 and sets the mark turns
                // to length_half, while landing exactly on the base speed clears the mark.
                hero_speed[item.hero_pos] -= item.count;
                if (item.count == 0) {
                    attack_miss = true;
                }

                if (!attack_miss) {
                    if (hero_speed[item.hero_pos] < hh.speed) {
                        hero_status_mark = 4;
                        hero_mark_round[item.hero_pos] = length_half;
                    }else if (hero_speed[item.hero_pos] == hh.speed) {
                        hero_status_mark = -1;
                        hero_mark_round[item.hero_pos] = -1;
                    }
                }
                break;
            }
            case 4: {// speed up
                // Speed up mirrors it, with mark 5 above the base speed.
                hero_speed[item.hero_pos] += item.count;
                if (item.count == 0) {
                    attack_miss = true;
                }

                if (!attack_miss) {
                    if (hero_speed[item.hero_pos] == hh.speed) {
                        hero_status_mark = -1;
                        hero_mark_round[item.hero_pos] = -1;

                    }else if (hero_speed[item.hero_pos] > hh.speed) {
                        hero_status_mark = 5;
                        hero_mark_round[item.hero_pos] = length_half;
                    }
                }
                break;
            }
            case 5: {// push back on the step bar
                // Push along the track; the icon is placed on the fixed length scale, not the maxi
                // scale of updateHeroPos, over 0.1 s.
                hero_pos[item.hero_pos] -= item.count;

                float xx;
                xx = hero_pos[item.hero_pos] * 1.0f / length * TOTALWIDTH - 40 ;
                hero_step[item.hero_pos].addAction(Actions.moveTo(xx, STEP_IMAGE_Y, .1f));
                break;
            }
            case 6: {// push forward on the step bar
                hero_pos[item.hero_pos] += item.count;

                float xx;
                xx = hero_pos[item.hero_pos] * 1.0f / length * TOTALWIDTH - 40 ;
                hero_step[item.hero_pos].addAction(Actions.moveTo(xx, STEP_IMAGE_Y, .1f));
                break;
            }
            case 7: {// turn into a sheep
                // Unless immune, speed becomes getGhostAttr's speed value of 100; the sheep sprite
                // is set further down after 0.2 s.
                if (!item.immune) {
                    hero_speed[item.hero_pos] = getGhostAttr(ATTR_SPEED, item.ghost_id);
                }
                break;
            }
            case 8: {
                // Restores the base speed; the card sprite is restored further down.
                hero_speed[item.hero_pos] = hh.speed;
                break;
            }
            case 9: {
                // damage reflected back onto the attacker
                item.type = 1;
                item.hero_pos = atk_hero_pos;

                defense(index, item.hero_pos, item, 1, 0, is_buffer_out, last);
                return;
            }
            case 10: {
                // Cases 10-13 show marks 0-3 for two of the hero's own turns, counted down in
                // step.
                hero_status_mark = 0;
                hero_mark_round[item.hero_pos] = 2;
                break;
            }
            case 11: {
                hero_status_mark = 1;
                hero_mark_round[item.hero_pos] = 2;
                break;
            }
            case 12: {
                hero_status_mark = 2;
                hero_mark_round[item.hero_pos] = 2;
                break;
            }
            case 13: {
                hero_status_mark = 3;
                hero_mark_round[item.hero_pos] = 2;
                break;
            }
            default:
                break;
        }

        // The defense effect plays only for attacks other than buffer rounds, and only when they
        // did not miss.
        if (atk_skill != -1 && !attack_miss) {
            EffectManager.getInstance().showDefenseSkillEffect(atk_skill_animation_id, hh.big,
                    item.hero_pos, effect_image_stage, pos_x, pos_y, pos_big_x, pos_big_y, card_scale);
        }

        // The replay's hp_left takes precedence when present; -1 means it is absent.
        if (item.hp_left != -1) {
            hh.hp = item.hp_left;
        }

        int shake_extent = SHAKE_EXTENT;
        float shake_time = SHAKE_TIME;

        SequenceAction action = null;

        switch(item.type){
            case 7:{
                if(!item.immune){
                    action = Actions.sequence(Actions.delay(0.2f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    hero_image[item.hero_pos].setCardSprite(Textures.getInstance().getHeroCardSheep());
                                }
                            }));
                } else {
                    action = Actions.sequence();
                }
                break;
            }
            case 8:{
                action = Actions.sequence(Actions.delay(0.2f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                hero_image[item.hero_pos]
                                        .setCardSprite(Textures.getInstance()
                                                .getHeroCardSprite(hero[item.hero_pos].card_index, true));
                            }
                        }));
                break;
            }
            default:{
                // Default reaction: a shake whose moves of -10, +20, -10, -5, +10 and -5 pixels
                // sum to zero, over 0.64 s in total.
                action = Actions.sequence(
                        Actions.moveBy(-shake_extent, 0, shake_time),
                        Actions.moveBy(shake_extent * 2, 0, shake_time * 2),
                        Actions.moveBy(-shake_extent, 0, shake_time),
                        Actions.moveBy(-shake_extent / 2, 0, shake_time),
                        Actions.moveBy(shake_extent, 0, shake_time * 2),
                        Actions.moveBy(-shake_extent / 2, 0, shake_time)
                );
                break;
            }
        }

        // The mark change runs after the reaction, using the value captured now, because
        // hero_status_mark is a shared field that the next defense call overwrites.
        if (hero_status_mark == -1) {
            action.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    hero_image[item.hero_pos].setMark(null);
                }
            }));
        } else if (hero_status_mark != -2) {
            final int mark = hero_status_mark;
            action.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    hero_image[item.hero_pos].setMark(Textures.getInstance().getMark(mark));
                }
            }));
        }

        // On death the step icons fade out and hide, and the card fades after its reaction;
        // rewards and a dead effect follow.
        if(hh.hp <= 0){
            hero_step[item.hero_pos].addAction(Actions.sequence(Actions.fadeOut(.2f), Actions.visible(false)));
            hero_step_down[item.hero_pos].addAction(Actions.sequence(Actions.fadeOut(.2f), Actions.visible(false)));
            action.addAction(Actions.fadeOut(.4f));
            action.addAction(Actions.visible(false));

            // Outside PVP, the last coin reward (type 1) and the last card reward (type 3 or 4)
            // listed for this slot are paid. The coin float shows only when there is no card
            // reward, though the coin is still added.
            if (scene_type != SCENE_PVP && reward_list != null) {
                AtkReward reward_coin = null;
                AtkReward reward_card = null;
                final int m = reward_list.size();
                for(int j = 0;j < m;j += 1){
                    AtkReward reward = reward_list.get(j);
                    if(reward != null){
                        if(reward.hero_pos == item.hero_pos){
                            if(reward.type == 1){
                                reward_coin = reward;
                            }else if(reward.type == 3 || reward.type == 4) {
                                reward_card = reward;
                            }
                        }
                    }
                }

                // Values captured for the runnables, which run later.
                final boolean bbig = hh.big;
                final int hero_pos = item.hero_pos;
                if(reward_coin != null){
                    final AtkReward reward = reward_coin;
                    if(reward_card == null){
                        action.addAction(Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                event_listener.addReward(reward.count, 0, 0);
                                event_listener.showRewardFloating(1, reward.count, hero_pos, bbig);
                            }
                        }));
                    }else {
                        action.addAction(Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                event_listener.addReward(reward.count, 0, 0);
                            }
                        }));
                    }
                }

                if (reward_card != null) {
                    action.addAction(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            event_listener.addReward(0, 1, 0);
                            event_listener.showRewardFloating(3, 1, hero_pos, bbig);
                        }
                    }));

                    Actions.delay(1.8f);
                }
            }

            action.addAction(Actions.delay(.2f));
            // The dead effect shows for every slot in PVP, but only for the player's slots 0-5 in
            // versus and game scenes.
            if(scene_type == SCENE_PVP ||
               (scene_type == SCENE_VERSUS || scene_type == SCENE_GAME) && item.hero_pos < 6){
                action.addAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        EffectManager.getInstance().showDeadEffect(hh.big, item.hero_pos, effect_image_stage, pos_x, pos_y, pos_big_x, pos_big_y, card_scale);
                    }
                }));
            }
        }

        // Only the last item schedules the next step, on this target's action, so the round moves
        // on once that card's reaction ends. When no round follows or checkWin is settled, a 2 s
        // pause comes first so the death plays out before the result.
        if(last){
            final int round_index = index + 1;
            if(round_index >= round_list.size() || checkWin() != -1){
                action.addAction(Actions.delay(2));
            }
            action.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    step(round_index, atk_hero_pos, is_buffer_out);
                }
            }));
        }

        // The hp bar is updated at once, clamped to 0..1.
        float progress = hh.hp * 1.0f / hh.hp_total;
        if(progress > 1) progress = 1;
        if(progress < 0) progress = 0;
        hero_image[item.hero_pos].setHPProgress(progress, false);

        // Hits flash red (0.1 s in, 0.45 s hold, 0.1 s out) in parallel with the reaction.
        if(blood_red){
            hero_image[item.hero_pos].addAction(Actions.parallel(Actions.sequence(Actions.color(Color.RED, .1f), Actions.delay(.45f),
                                                                                  Actions.color(Color.WHITE, .1f)),
                                                                 action));
        }else {
            hero_image[item.hero_pos].addAction(action);
        }
    }

    /**
     * Returns 100 for ATTR_SPEED, 10 for ATTR_DEFENSE and 0 for any other type.
     */
    private int getGhostAttr(int type, int ghost_id) {
        int i = 0;
        switch (type) {
            case ATTR_SPEED:
                i = 100;
                break;
            case ATTR_DEFENSE:
                i = 10;
                break;
        }

        return i;
    }

    /**
     * Track position and slot of one living hero, sorted by MyComparator.
     */
    private final static class SpeedNode{
        int pos;
        int hero_pos;
    }

    /**
     * Orders by track position descending, then by slot ascending, so the hero furthest along
     * comes first; equal pos and slot compare as 0.
     */
    private static class MyComparator implements Comparator<SpeedNode>{
        @Override
        public int compare(SpeedNode a, SpeedNode b) {
            int res;
            if(a.pos == b.pos){
                if(a.hero_pos == b.hero_pos){
                    res = 0;
                }else if(a.hero_pos >= b.hero_pos){
                    res = 1;
                }else {
                    res = -1;
                }
            }else {
                if(a.pos >= b.pos){
                    res = -1;
                }else {
                    res = 1;
                }
            }
            return res;
        }
    }

    /**
     * Gives the step icon of the hero furthest along the highest z index, hero_step_max_z_order,
     * and each following icon one less, so leading icons draw on top. Dead and empty slots are
     * skipped and keep their z index.
     */
    public void sortHeroStep() {
        speed_list.clear();
        int ii = 0;
        int i;
        for (i = 0; i < 12; i += 1) {
            if (hero[i] == null || hero[i].hp <= 0) {
                continue;
            }

            node[ii].hero_pos = i;
            node[ii].pos = hero_pos[i];
            speed_list.add(node[ii]);
            ii += 1;
        }
        Collections.sort(speed_list, comparator);

        for(i = 0;i < ii;i += 1){
            hero_step[speed_list.get(i).hero_pos].setZIndex(hero_step_max_z_order - i);
        }
    }

    /**
     * Returns 0 when no hero in slots 0-5 is alive. That check comes first, so it holds even if
     * the enemy side is also empty. It returns 1 when the player's side lives and slots 6-11 are
     * all dead or empty, and -1 while both sides have a living hero.
     */
    public int checkWin() {
        int flag = -1;
        int i;
        for (i = 0; i < 6; i += 1) {
            if (hero[i] == null || hero[i].hp <= 0) {
                continue;
            }
            flag = 1;
        }

        if (flag == -1) {
            flag = 0;
        } else {
            flag = 1;
            for (i = 6; i < 12; i += 1) {
                if (hero[i] == null || hero[i].hp <= 0) {
                    continue;
                }
                flag = -1;
            }
        }
        return flag;
    }
}
