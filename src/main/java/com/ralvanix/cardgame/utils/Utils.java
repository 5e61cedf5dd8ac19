/*
 * Gathers static helpers used across the card game: scene2d fade, slide and bounce actions on
 * actors; conversions between CardProto protobuf messages and model objects such as Hero, Team,
 * MapData and Friend; clock-style time strings and "%d" substitution; level lookups against the
 * expr_arr table; and parsing of json-simple objects into story, skill and reward nodes. Most
 * methods read only their arguments plus singletons such as ItemManager, GamePreferences, Textures
 * and LocaleManager. Three pieces of static state carry over between calls: last_add_actor_time
 * throttles addUnlockActorInfo, pos_has_hero is scratch for arrangeTeamHeroPos, and rule_map is
 * filled from rule_ids and rule_steps on the first getVarRL call.
 */
package com.ralvanix.cardgame.utils;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.ralvanix.cardgame.DoodleHelper;
import com.ralvanix.cardgame.GamePreferences;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.TextActor;
import com.ralvanix.cardgame.model.AtkReward;
import com.ralvanix.cardgame.model.ChatData;
import com.ralvanix.cardgame.model.Fragment;
import com.ralvanix.cardgame.model.Friend;
import com.ralvanix.cardgame.model.Hero;
import com.ralvanix.cardgame.model.InstantMessage;
import com.ralvanix.cardgame.model.MapClearItem;
import com.ralvanix.cardgame.model.MapData;
import com.ralvanix.cardgame.model.PVPMemberData;
import com.ralvanix.cardgame.model.Round;
import com.ralvanix.cardgame.model.SkillNode;
import com.ralvanix.cardgame.model.StoryNode;
import com.ralvanix.cardgame.model.TaskDaily;
import com.ralvanix.cardgame.model.TaskData;
import com.ralvanix.cardgame.model.Team;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.res.Textures;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.visible;

/**
 * Holds only static members and is used without an instance, so its static fields are shared by
 * every caller.
 */
public class Utils {

    /**
     * Combines hit points and attack into one power score as hp + atk * 3.2, truncated toward
     * zero. For example, hp 1000 and atk 100 give 1000 + 320 = 1320. The sum is computed in float
     * before the cast back to long.
     */
    public static long getCombat(long hp, int atk) {
        return (long)((hp + atk * 3.2f));
    }

    /**
     * Grades a map from 1 to 5 by how its power compares with the team's, using exclusive
     * thresholds at 1.0, 1.4, 1.8 and 2.2 times combat_team. With combat_team 1000, a map of 999
     * gives 1, 1300 gives 2, 1400 gives 3, and 2200 or more gives 5.
     */
    public static int getMapDifficultyLevel(long combat_team, long combat_map) {
        if (combat_map < combat_team * 1) {
            return 1;
        } else if (combat_map < combat_team * 1.4f) {
            return 2;
        } else if (combat_map < combat_team * 1.8f) {
            return 3;
        } else if (combat_map < combat_team * 2.2f) {
            return 4;
        } else {
            return 5;
        }
    }

    /**
     * Fades the actor in at once over the default Var.time_fadein length.
     */
    public static void addActorFadeInAction(Actor who, boolean clear_actions) {
        addActorFadeInAction(who, clear_actions, 0, Var.time_fadein);
    }

    /**
     * Null actors are ignored. Alpha is forced to 0 before any fade, so the actor always starts
     * transparent even if it was partly faded. With no delay it is shown at once and fades in;
     * with a delay it is hidden first and the sequence delay, visible(true), fadeIn reveals it
     * only when the delay ends. Passing clear_actions true drops running actions, such as a
     * fade-out that would otherwise fight this one.
     */
    public static void addActorFadeInAction(Actor who, boolean clear_actions, float time_delay, float time_fadein) {
        if (who != null) {
            if (clear_actions) {
                who.clearActions();
            }
            who.getColor().a = 0;
            if(time_delay <= 0) {
                who.setVisible(true);
                who.addAction(fadeIn(time_fadein));
            } else {
                who.setVisible(false);
                who.addAction(sequence(delay(time_delay), visible(true), fadeIn(time_fadein)));
            }
        }
    }

    /**
     * Fades out with no delay, reusing Var.time_fadein as the fade-out length.
     */
    public static void addActorFadeOutAction(Actor who, boolean clear_actions) {
        addActorFadeOutAction(who, clear_actions, 0, Var.time_fadein);
    }

    /**
     * Unlike the fade-in, alpha is not reset first, so the fade starts from the current alpha.
     * When it ends the actor stays visible at alpha 0; it is neither hidden nor removed. A
     * positive time_delay waits before fading.
     */
    public static void addActorFadeOutAction(Actor who, boolean clear_actions, float time_delay, float time_fadeout) {
        if (who != null) {
            if (clear_actions) {
                who.clearActions();
            }
            if(time_delay <= 0) {
                who.addAction(fadeOut(time_fadeout));
            } else {
                who.addAction(sequence(delay(time_delay), fadeOut(time_fadeout)));
            }
        }
    }

    /**
     * Stops every action and restores an opaque white tint so any fade left part-way is undone,
     * then sets visibility to the given flag.
     */
    public static void clearAllActions(Actor who, boolean visible) {
        if (who != null) {
            who.clearActions();
            who.setVisible(visible);
            who.setColor(1,1,1,1);
        }
    }

    /**
     * Places the actor at (0, -300), below its parent's origin, and moves it to (0, 0) over
     * Var.time_slidein with swingOutX easing. The position is absolute, so wherever the actor sat
     * before is discarded and it always ends at the origin.
     */
    public static void addActorSlideInAction(Actor who, boolean clear_action) {
        if (who != null) {
            if (clear_action) {
                who.clearActions();
            }
            who.setPosition(0, -300);
            who.addAction(moveTo(0, 0, Var.time_slidein, Interpolation.swingOutX));
        }
    }

    /**
     * Raises the actor by 110 and makes it transparent, then runs a 0.1 s fade-in followed by a 1
     * s bounceOut drop of 110, so it ends where it started. The steps are sequential, so the drop
     * begins only after the fade. Calling again mid-bounce without clear_action lifts the actor
     * from its current, partly dropped position.
     */
    public static void addActorBounceAction(Actor who, boolean clear_action) {
        if (who != null) {
            if(clear_action) {
                who.clearActions();
            }
            who.setVisible(true);
            who.getColor().a = 0;
            who.setPosition(who.x, who.y + 110);
            who.addAction(sequence(
                    Actions.fadeIn(0.1f),
                    moveBy(0, -110, 1.0f, Interpolation.bounceOut)
            ));
        }
    }

    /**
     * Formats a millisecond timestamp as "MM/dd HH:mm" on a 24-hour clock in the default time
     * zone. The raw time is also printed to standard output.
     */
    public static String getDate(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        StringBuilder sb = new StringBuilder();
        System.out.println("get date: " + time);
        // Calendar.MONTH counts from 0, so 1 is added. Each field below 10 gets a leading zero, so
        // month index 2 is written "03" and minute 7 is written "07".
        int data = calendar.get(Calendar.MONTH) + 1;
        if (data < 10) {
            sb.append("0" + data);
        } else {
            sb.append(data);
        }
        sb.append("/");
        data = calendar.get(Calendar.DATE);
        if (data < 10) {
            sb.append("0" + data);
        } else {
            sb.append(data);
        }
        sb.append(" ");
        data = calendar.get(Calendar.HOUR_OF_DAY);
        if (data < 10) {
            sb.append("0" + data);
        } else {
            sb.append(data);
        }
        sb.append(":");
        data = calendar.get(Calendar.MINUTE);
        if (data < 10) {
            sb.append("0" + data);
        } else {
            sb.append(data);
        }

        return sb.toString();
    }

    /**
     * Returns true when the two timestamps fall on different calendar days in the default time
     * zone, comparing year, then month, then day of month, and false only when all three match.
     * Argument order does not matter, and a later time on the same day still counts as today. Each
     * comparison step is logged.
     */
    public static boolean isNotToday(long reward_time_last, long reward_time_current) {
        LogUtils.out("is today? : " + reward_time_last + "  " + reward_time_current);
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(reward_time_last);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(reward_time_current);

        int year1 = calendar1.get(Calendar.YEAR);
        int year2 = calendar2.get(Calendar.YEAR);
        LogUtils.out("year: " + year1 + "  " + year2);
        if (year1 != year2) {
            return true;
        } else {
            int month1 = calendar1.get(Calendar.MONTH);
            int month2 = calendar2.get(Calendar.MONTH);
            LogUtils.out("month: " + month1 + "  " + month2);
            if (month1 != month2) {
                return true;
            } else {
                int date1 = calendar1.get(Calendar.DATE);
                int date2 = calendar2.get(Calendar.DATE);
                LogUtils.out("day: " + date1 + "  " + date2);
                if (date1 != date2) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Seconds in one day, 86400.
     */
    public static final int DAY_TIME = 24 * 60 * 60;
    /**
     * Twelve hours in milliseconds, 43,200,000; getFriendUsePoint uses it as the wait between uses
     * of one friend. The product fits in int before widening to long.
     */
    public static final long half_day_time = 12 * 60 * 60 * 1000;
    /**
     * Like clearAllActions but leaves visibility as it is: stops actions and resets the tint to
     * opaque white.
     */
    public static void resetActorAttrs(Actor who) {
        if (who != null) {
            who.clearActions();
            who.getColor().set(1,1,1,1);
        }
    }

    /**
     * Maps a language code to "en", "ko" or "ja", accepting only the all-lowercase or
     * all-uppercase form. Anything else, including null, mixed case such as "Ko", or another
     * language, yields "en".
     */
    public static String getLocale(String language) {
        if ("en".equals(language) || "EN".equals(language)) {
            return "en";
        } else if ("ko".equals(language) || "KO".equals(language)) {
            return "ko";
        } else if ("ja".equals(language) || "JA".equals(language)) {
            return "ja";
        }
        return "en";
    }

    /**
     * Returns the points earned for using friend_id's hero: 0 if it was used less than twelve
     * hours ago by the time saved in GamePreferences, otherwise 10 for a friend and 5 for anyone
     * else. A last use six hours ago gives 0; one thirteen hours ago gives 10 or 5. The comparison
     * uses the device clock.
     */
    public static int getFriendUsePoint(String friend_id, boolean is_friend) {
        long last_time = GamePreferences.getFriendUseTime(friend_id);
        long time_current = System.currentTimeMillis();
        if (time_current - last_time < half_day_time) {
            return 0;
        } else {
            if (is_friend) {
                return 10;
            } else {
                return 5;
            }
        }
    }

    /**
     * Same rule as the overload above, but the caller supplies the last use time instead of having
     * it read from GamePreferences.
     */
    public static int getFriendUsePoint(long last_time, String friend_id, boolean is_friend) {
        long time_current = System.currentTimeMillis();
        if (time_current - last_time < half_day_time) {
            return 0;
        } else {
            if (is_friend) {
                return 10;
            } else {
                return 5;
            }
        }
    }

    /**
     * Time the last toast was built by addUnlockActorInfo; calls within 500 ms of it return null.
     */
    private static long last_add_actor_time = 0;
    /**
     * Builds a short lock toast: a text line over a stretched "lockbk" background, grouped and
     * returned for the caller to add to a stage. Calls closer than 500 ms apart return null, so
     * callers must check for null; this keeps rapid taps from stacking toasts. type 0 shows the
     * localized unlock-at-level text with level put in place of "%d", type 10 the clear-locked
     * text, and any other type the pay-to-unlock text.
     */
    public static Actor addUnlockActorInfo(final int type, final int level) {
        long time_current = System.currentTimeMillis();
        Group temp_group = null;
        if (time_current - last_add_actor_time >= 500) {
            // The time is recorded only when a toast is actually built, so a blocked call does not
            // extend the wait.
            last_add_actor_time = time_current;
            final TextActor unlock_level = new TextActor(Textures.getInstance().getBitmapFont(3), "", BitmapFont.HAlignment.CENTER);
            if (type == 0) {
                String format_string = formatString(LocaleManager.getString("UNLOCK_AT_LEVEL"), new int[]{level});
                LogUtils.out(format_string);
                unlock_level.setText(format_string);
                unlock_level.setTextWidth(200);
            } else if (type == 10) {//通关解锁
                unlock_level.setText(LocaleManager.getString("TEXT_CLEAR_LOCKED"));
                unlock_level.setTextWidth(240);
            } else {
                unlock_level.setText(LocaleManager.getString("UNLOCK_PAY"));
                unlock_level.setTextWidth(190);
            }
            unlock_level.setPosition(240, 400);
            // Each child waits 0.8 s, then rises 40 while fading over 0.5 s, then removes itself
            // from the group; the emptied group itself stays with whatever parent the caller gave
            // it.
            unlock_level.addAction(sequence(
                    delay(0.8f),
                    parallel(fadeOut(0.5f), moveBy(0, 40, 0.5f)),
                    removeActor()
            ));

            final ImageActor unlock_level_bg = new ImageActor(Textures.getInstance().getUITextureAtlas().findRegion("lockbk"));
            // The background is 31 wider than the text and 68 tall, centred on x 240: a text width
            // of 200 gives 231 wide at x = 240 - 115.5 = 124.5. It sits at y 356, below the text
            // at y 400.
            unlock_level_bg.setWidthAndHeight(unlock_level.getWidth() + 31, 68);
            unlock_level_bg.setPosition(240 - unlock_level_bg.getWidth() / 2, 356);
            unlock_level_bg.addAction(sequence(
                    delay(0.8f),
                    parallel(fadeOut(0.5f), moveBy(0, 40, 0.5f)),
                    removeActor()
            ));

            temp_group = new Group();
            temp_group.addActor(unlock_level_bg);
            temp_group.addActor(unlock_level);
        }
        return temp_group;
    }

    /**
     * Copies the five fields the server message carries (id, card index, total experience, active
     * skill level and slot) into a CCHero; hp, big and speed are not sent. hero must not be null.
     */
    public static CardProto.CCHero buildCCHeroFromHero(Hero hero) {
        CardProto.CCHero.Builder hero_builder = CardProto.CCHero.newBuilder();
        hero_builder.setHeroId(hero.hero_id);
        hero_builder.setCardIndex(hero.card_index);
        hero_builder.setExpTotal(hero.exp_total);
        hero_builder.setSkillActiveLevel(hero.skill_active_level);
        hero_builder.setPos(hero.pos);
        return hero_builder.build();
    }

    /**
     * Null input gives null; otherwise only the task id and its timestamp are taken from the
     * message.
     */
    public static TaskDaily buildTaskDataFromCCDailyTask(CardProto.CCDailyTask item) {
        if (item == null) {
            return null;
        } else {
            TaskDaily daily = new TaskDaily();
            daily.id = item.getTaskId();
            daily.time_stamp = item.getTaskTimestamp();
            LogUtils.out("daily reward claimed: " + daily.id + "  " + daily.time_stamp);
            return daily;
        }
    }

    /**
     * Wraps each reward message in a MapClearItem, keeping order; an empty list gives an empty
     * list.
     */
    public static ArrayList<MapClearItem> buildMapClearList(List<CardProto.CCMapClearReward> reward_list) {
        ArrayList<MapClearItem> map_clear_list = new ArrayList<MapClearItem>();
        int cnt = reward_list.size();
        for (int i = 0; i < cnt; i++) {
            map_clear_list.add(new MapClearItem(reward_list.get(i)));
        }
        return map_clear_list;
    }

    /**
     * Builds the team message from a Team. The captain is always written and must be non-null; it
     * is also read for the log line. Member ids of -1 mark empty slots and are skipped, and ids
     * that ItemManager cannot resolve are dropped, so the message can hold fewer members than the
     * array. The friend, with its is_friend flag and friend id, is written only when the team has
     * one.
     */
    public static CardProto.CCTeam buildCCTeamFromTeam(Team team) {
        CardProto.CCTeam.Builder team_builder = CardProto.CCTeam.newBuilder();
        team_builder.setCaptain(buildCCHeroFromHero(team.getCaptain())).setTeamIndex(team.getTeamIndex());
        LogUtils.out("before build team: " + team.getCaptainId() + "  pos:" + team.getCaptain().pos);
        if (team.getMember() != null) {
            long[] member = team.getMember();
            for (int i = 0; i < member.length; i++) {
                if (member[i] != -1) {
                    Hero hero = ItemManager.getInstance().getHeroById(member[i]);
                    if (hero != null) {
                        LogUtils.out("before build team: " + hero.hero_id + "  pos:" + hero.pos);
                        team_builder.addMember(buildCCHeroFromHero(hero));
                    }
                }
            }
        }
        if (team.getFriend() != null) {
            LogUtils.out("==== " + team.is_friend);
            team_builder.setFriend(buildCCHeroFromHero(team.getFriend()));
            team_builder.setIsFriend(team.is_friend);
            team_builder.setFriendId(team.getFriendDoodleId());
        }
        return team_builder.build();
    }

    /**
     * Returns null for a null fragment rather than an empty message.
     */
    public static CardProto.CCFragment buildCCFragment(Fragment fragment) {
        if (fragment == null) {
            return null;
        }
        return CardProto.CCFragment.newBuilder().setCardIndex(fragment.card_index).setType(fragment.type).setCount(fragment.count).build();
    }

    /**
     * Builds the same message from raw values, taking card index, count and type in that order.
     */
    public static CardProto.CCFragment buildCCFragment(int card_index, int count, int type) {
        return CardProto.CCFragment.newBuilder().setCardIndex(card_index).setType(type).setCount(count).build();
    }

    /**
     * Occupancy scratch for the six team slots, shared by all calls to arrangeTeamHeroPos and
     * cleared at the start of its normal branch; the tutorial branch does not use it.
     */
    private static boolean[] pos_has_hero = new boolean[6];

    // During tutorial steps 13-16 positions are fixed: captain at 3, members from 4, and a warrior swaps into the captain's slot
    public static void arrangeTeamHeroPos(Team team) {
        // A null team is ignored. Positions are written straight into the pos field of the
        // captain, the friend and the Hero objects returned by ItemManager.getHeroById; nothing is
        // returned.
        if (team != null) {
            int tutorial_step = DoodleHelper.getInstance().getTutorialStep();
            if (tutorial_step >= 13 && tutorial_step <= 16) {
                Hero captain = team.getCaptain();
                captain.pos = 3;

                long[] member = team.getMember();
                int warrior_index = -1;
                // Members get consecutive slots from 4 in array order, skipping -1 and unknown
                // ids; warrior_index keeps the last member of type 0 seen. Example: members A of
                // type 1 then B of type 0 give A 4 and B 5, before the swap below.
                int cnt = 4;
                for (int i = 0; i < member.length; i++) {
                    if (member[i] != -1) {
                        Hero hero = ItemManager.getInstance().getHeroById(member[i]);
                        if (hero != null) {
                            if (hero.type == 0) {
                                warrior_index = i;
                            }
                            hero.pos = cnt;
                            cnt ++;
                        }
                    }
                }
                // The swap puts the type 0 member in slot 3 and gives the captain that member's
                // former slot; in the example the captain ends at 5 and B at 3. With no type 0
                // member the captain stays at 3.
                if (warrior_index != -1) {
                    Hero warrior = ItemManager.getInstance().getHeroById(member[warrior_index]);
                    captain.pos = warrior.pos;
                    warrior.pos = 3;
                }

                // In the tutorial the friend is always placed in slot 1.
                Hero friend = team.getFriend();
                if (friend != null) {
                    friend.pos = 1;
                }
            } else {
                // Normal arrangement: the captain claims a slot first, then members in array
                // order, then the friend. Each keeps its own pos when that slot is in 0..5 and
                // still free, and otherwise takes the lowest free slot, so earlier heroes win
                // conflicts. Example: captain at 2 and a member also at 2 moves the member to 0
                // when 0 is free.
                for (int i = 0; i < 6; i ++) {
                    pos_has_hero[i] = false;
                }

                Hero captain = team.getCaptain();
                if (captain != null) {
                    // A captain outside 0..5 is moved to slot 0, which is free here because
                    // nothing else has been placed yet.
                    if (captain.pos < 6 && captain.pos >= 0) {
                        pos_has_hero[captain.pos] = true;
                    } else {
                        pos_has_hero[0] = true;
                        captain.pos = 0;
                    }
                }

                long[] member = team.getMember();
                for (int i = 0; i < member.length; i++) {
                    if (member[i] != -1) {
                        Hero hero = ItemManager.getInstance().getHeroById(member[i]);
                        if (hero != null) {
                            if (hero.pos >= 0 && hero.pos < 6 && !pos_has_hero[hero.pos]) {
                                pos_has_hero[hero.pos] = true;
                            } else {
                                // Linear scan for the lowest free slot.
                                int j = 0;
                                while (j < 6) {
                                    if (!pos_has_hero[j]) {
                                        break;
                                    }
                                    j ++;
                                }
                                LogUtils.out("..." + j);
                                pos_has_hero[j] = true;
                                hero.pos = j;
                            }
                        }
                    }
                }

                Hero friend = team.getFriend();
                if (friend != null) {
                    // The friend's slot comes from the saved preference, not from the Hero, and is
                    // overwritten here before the same keep-or-find-free rule applies.
                    friend.pos = GamePreferences.getHeroFriendPos();
                    if (friend.pos >= 0 && friend.pos < 6 && !pos_has_hero[friend.pos]) {
                        pos_has_hero[friend.pos] = true;
                    } else {
                        int j = 0;
                        while (j < 6) {
                            if (!pos_has_hero[j]) {
                                break;
                            }
                            j ++;
                        }
                        pos_has_hero[j] = true;
                        friend.pos = j;
                    }
                }
            }
        }
    }

    /**
     * Copies name, content and timestamp from each world message in order; no other message fields
     * are read.
     */
    public static ArrayList<ChatData> buildChatDataList(CardProto.CCWorldMessageList msg_list) {
        ArrayList<ChatData> data_list = new ArrayList<ChatData>();
        int cnt = msg_list.getMessageListCount();
        for (int i = 0; i < cnt; i++) {
            CardProto.CCWorldMessage msg = msg_list.getMessageList(i);
            ChatData data = new ChatData();
            data.name = msg.getUserName();
            data.content = msg.getContent();
            data.timestamp = msg.getTimestamp();
            data_list.add(data);
        }
        return data_list;
    }

    /**
     * Null input gives null instead of an empty Hero.
     */
    public static Hero buildHeroFromCCHero(CardProto.CCHero hero) {
        return hero == null ? null : new Hero(hero);
    }

    /**
     * Builds a team message from Hero objects. captain must be non-null because its hero_id is
     * compared with each member. Null members and any member sharing the captain's hero_id are
     * skipped, so the captain never appears twice; the friend is added only when non-null.
     */
    public static CardProto.CCTeam buildCCTeamFromCM(Hero captain, Hero[] member, Hero friend, int team_index) {
        CardProto.CCTeam.Builder team_builder = CardProto.CCTeam.newBuilder();
        team_builder.setCaptain(Utils.buildCCHeroFromHero(captain)).setTeamIndex(team_index);

        if (friend != null) {
            team_builder.setFriend(Utils.buildCCHeroFromHero(friend));
        }
        if (member != null) {
            for (int i = 0; i < member.length; i++) {
                if (member[i] != null && member[i].hero_id != captain.hero_id) {
                    team_builder.addMember(Utils.buildCCHeroFromHero(member[i]));
                }
            }
        }
        return team_builder.build();
    }

    /**
     * Same as the overload above but resolves ids through ItemManager's id map. captain_id must be
     * in that map, since the captain is always written. Member ids of -1, ids equal to captain_id
     * and ids missing from the map are skipped.
     */
    public static CardProto.CCTeam buildCCTeamFromCM(long captain_id, long[] member_id, Hero friend, int team_index) {
        CardProto.CCTeam.Builder team_builder = CardProto.CCTeam.newBuilder();
        HashMap<Long, Hero> hero_map = ItemManager.getInstance().getHeroIdMap();
        team_builder.setCaptain(Utils.buildCCHeroFromHero(hero_map.get(captain_id))).setTeamIndex(team_index);
        if (friend != null) {
            team_builder.setFriend(Utils.buildCCHeroFromHero(friend));
        }
        if (member_id != null) {
            for (int i = 0; i < member_id.length; i++) {
                if (member_id[i] != -1 && member_id[i] != captain_id) {
                    Hero hero = hero_map.get(member_id[i]);
                    if (hero != null) {
                        team_builder.addMember(Utils.buildCCHeroFromHero(hero));
                    }
                }
            }
        }
        return team_builder.build();
    }

    /**
     * Creates a Hero from each message in order. With use_server true, slot, big, current and
     * maximum hp and speed are overwritten from the message after construction, so server battle
     * values replace whatever Hero(CCHero) set; with false the constructor's values stand.
     */
    public static ArrayList<Hero> buildHeroListFromCCHeroList(List<CardProto.CCHero> hero_list, boolean use_server) {
        ArrayList<Hero> new_hero_list = new ArrayList<Hero>();
        LogUtils.out("hero list size: " + hero_list.size());
        int cnt = hero_list.size();
        for (int i = 0; i < cnt; i++) {
            CardProto.CCHero item = hero_list.get(i);
            Hero hero = new Hero(item);
            LogUtils.out("==== hero card index:" + hero.card_index);
            if (use_server) {
                hero.pos = item.getPos();
                hero.big = item.getBig();
                hero.hp = item.getHpTotal();
                hero.hp_total = item.getHpLimit();
                hero.speed = item.getSpeed();
            }
            new_hero_list.add(hero);
        }
        return new_hero_list;
    }

    /**
     * One PVPMemberData per team info entry, in order.
     */
    public static ArrayList<PVPMemberData> buildPVPMemberListFromCCPVPTeamInfo(List<CardProto.CCPVPTeamInfo> team_info_list) {
        ArrayList<PVPMemberData> member_list = new ArrayList<PVPMemberData>();
        int cnt = team_info_list.size();
        for (int i = 0; i < cnt; i++) {
            CardProto.CCPVPTeamInfo item = team_info_list.get(i);
            member_list.add(new PVPMemberData(item));
        }
        return member_list;
    }

    /**
     * Turns activity map messages into MapData, keeping only maps whose end time has not passed by
     * the server time from ItemManager rather than the device clock. When a map id repeats, only
     * the entry with the earliest start survives, and on equal starts the first wins. A
     * replacement is appended at the end, so order follows when each survivor was accepted.
     * Example: map 7 starting at 100, then map 7 starting at 50, leaves only the second.
     */
    public static ArrayList<MapData> buildMapDataList(List<CardProto.CCActivityMapData> map_data_list) {
        ArrayList<MapData> new_map_data_list = new ArrayList<MapData>();
        LogUtils.out("===list size: " + map_data_list.size() + "  " + System.currentTimeMillis());
        HashMap<Integer, MapData> map_id_set = new HashMap<Integer, MapData>();// one entry per map id
        long server_time = ItemManager.getInstance().getCurrentTimeMills();
        int cnt = map_data_list.size();
        for (int i = 0; i < cnt; i ++) {
            CardProto.CCActivityMapData item = map_data_list.get(i);
            int map_id = (int)item.getMapId();
            long start_time = item.getStartTime();
            long time_end = item.getEndTime();
            if (time_end >= server_time) {//结束时间是有效的
                if (map_id_set.containsKey(map_id)) {
                    MapData temp_data = map_id_set.get(map_id);
                    if (temp_data.time_start <= start_time) {// the existing entry starts no later; keep it
                        continue;
                    } else {
                        // The older entry is removed from both the id map and the output list so
                        // the two stay in step.
                        map_id_set.remove(map_id);
                        new_map_data_list.remove(temp_data);
                    }
                }
                MapData map_data = new MapData();
                map_data.id = map_id;
                map_data.name = item.getMapName();
                map_data.strength_need_normal = item.getStrengthCost();
                map_data.background_id = item.getBackgroundId();
                map_data.time_start = item.getStartTime();
                map_data.time_end = item.getEndTime();
                map_data.combat_power_normal = item.getCombatPower();
                map_data.boss_card_index = item.getBossCardIndex();
                // init() runs before card_drop is filled; the loop writes getCardDropCount()
                // entries into card_drop, so that array must hold at least that many after init().
                map_data.init();
                for (int j = 0; j < item.getCardDropCount(); j ++) {
                    map_data.card_drop[j] = item.getCardDrop(j);
                }

                // type and last_time are optional in the message; when absent, the values left by
                // MapData and init() stand.
                if (item.hasType()) {
                    map_data.type = item.getType();
                }
                if (item.hasLastTime()) {
                    map_data.last_time = item.getLastTime();
                }

                new_map_data_list.add(map_data);
                map_id_set.put(map_id, map_data);
            }
        }
        return new_map_data_list;
    }

    /**
     * 通过服务器协议构建队伍
     */
    public static ArrayList<Hero> buildHeroArrayFromTeam(CardProto.CCTeam new_team, boolean use_server_pos) {
        // Returns heroes in the order captain, friend, then members, each present only if the
        // message has it; a null team gives an empty list. use_server_pos copies the same five
        // server fields as buildHeroListFromCCHeroList.
        ArrayList<Hero> hero_list = new ArrayList<Hero>();
        if (new_team != null) {
            if (new_team.hasCaptain()) {
                CardProto.CCHero item = new_team.getCaptain();
                Hero hero = new Hero(item);
                if (use_server_pos) {
                    hero.pos = item.getPos();
                    hero.big = item.getBig();
                    hero.hp = item.getHpTotal();
                    hero.hp_total = item.getHpLimit();
                    hero.speed = item.getSpeed();
                }
                LogUtils.out("build team from ccteam:" + hero.hero_id + "  " + hero.pos);
                hero_list.add(hero);
            }
            if (new_team.hasFriend()) {
                CardProto.CCHero item = new_team.getFriend();
                Hero hero = new Hero(item);
                if (use_server_pos) {
                    hero.pos = item.getPos();
                    hero.big = item.getBig();
                    hero.hp = item.getHpTotal();
                    hero.hp_total = item.getHpLimit();
                    hero.speed = item.getSpeed();
                }
                LogUtils.out("build team from ccteam:" + hero.hero_id + "  " + hero.pos);
                hero_list.add(hero);
            }
            for (int i = 0; i < new_team.getMemberCount(); i++) {
                CardProto.CCHero item = new_team.getMember(i);
                Hero hero = new Hero(item);
                if (use_server_pos) {
                    hero.pos = item.getPos();
                    hero.big = item.getBig();
                    hero.hp = item.getHpTotal();
                    hero.hp_total = item.getHpLimit();
                    hero.speed = item.getSpeed();
                }
                LogUtils.out("build team from ccteam:" + hero.hero_id + "  " + hero.pos);
                hero_list.add(hero);
            }
        }
        return hero_list;
    }

    /**
     * Null entries are skipped; the rest become Round objects in order.
     */
    public static ArrayList<Round> buildRoundListFromCCRoundList(List<CardProto.CCRound> round_list) {
        ArrayList<Round> new_round_list = new ArrayList<Round>();
        int cnt = round_list.size();
        for (int i = 0; i < cnt; i++) {
            CardProto.CCRound item = round_list.get(i);
            if(item != null) {
                new_round_list.add(new Round(item));
            }
        }
        return new_round_list;
    }

    /**
     * Null entries are skipped; the rest become AtkReward objects in order.
     */
    public static ArrayList<AtkReward> buildRewardFromCCReardList(List<CardProto.CCAtkReward> reward_list) {
        ArrayList<AtkReward> new_reward_list = new ArrayList<AtkReward>();
        int cnt = reward_list.size();
        for (int i = 0; i < cnt; i++) {
            CardProto.CCAtkReward item = reward_list.get(i);
            if(item != null) {
                new_reward_list.add(new AtkReward(item));
            }
        }
        return new_reward_list;
    }

    /**
     * Null entries are skipped; the rest become InstantMessage objects in order.
     */
    public static ArrayList<InstantMessage> buildMessageList(List<CardProto.CCInstantMessage> msg_list) {
        ArrayList<InstantMessage> new_msg_list = new ArrayList<InstantMessage>();
        int cnt = msg_list.size();
        for (int i = 0; i < cnt; i++) {
            CardProto.CCInstantMessage item = msg_list.get(i);
            if (item != null) {
                InstantMessage msg = new InstantMessage(item);
                new_msg_list.add(msg);
            }
        }
        return new_msg_list;
    }

    /**
     * Fills friendMap in place after clearing it and returns it; when it is null a new map is
     * created and returned, so callers should use the return value. Entries are keyed by user id;
     * ids that isNull rejects are skipped, and when an id repeats the first entry is kept.
     */
    public static HashMap<String, Friend> buildFriendList(HashMap<String, Friend> friendMap, List<CardProto.CCFriend> friend_list) {
        if(friendMap == null) {
            friendMap = new HashMap<String, Friend>();
        } else {
            friendMap.clear();
        }
        int cnt = friend_list.size();
        for (int i = 0; i < cnt; i++) {
            CardProto.CCFriend item = friend_list.get(i);
            if (item != null) {
                String friend_id = item.getUserId();
                LogUtils.out("friendId:" + friend_id);
                if (!isNull(friend_id) && friendMap.get(friend_id) == null) {
                    friendMap.put(item.getUserId(), new Friend(item));
                }
            }
        }
        return friendMap;
    }

    /**
     * Creates a bare Hero for a card index with experience, skill level, slot and level all zero;
     * other fields keep Hero's defaults.
     */
    public static Hero buildHeroFromCardIndex(int card_index) {
        Hero hero = new Hero();
        hero.card_index = card_index;
        hero.exp_total = 0;
        hero.skill_active_level = 0;
        hero.pos = 0;
        hero.level = 0;
        return hero;
    }



    /**
     * Six rows of thresholds, one per rule_index, compared against an experience total. getLevel
     * returns the first index whose entry exceeds the total, and getLevelProgress and
     * getExpToLevel read neighbouring entries. Each row ends with 999999999, above every other
     * entry, so the scan stops inside the row for any smaller total.
     */
    public static final long[][] expr_arr = new long[][]{
            {0,	1,5, 16, 33, 58, 92, 136, 190, 255, 332, 422, 524, 640, 771, 916, 1077, 1253, 1445, 1655, 1881, 2125, 2387,2668, 2968, 3286,3625, 3984, 4363, 4763, 5184, 5627, 6092, 6579, 7089, 7622, 8178, 8758, 9362, 9990, 10643, 11321,12024, 12752, 13507, 14287, 15094, 15928, 16789, 17677, 18593,19537, 20508, 21509, 22538, 23596, 24683, 25800, 26946,28123, 29330, 30567, 31835, 33134, 34465, 35827, 37221,38647, 40105, 41596, 43120, 44676, 46266, 47889, 49546,51237, 52962, 54722, 56516, 58344, 60208, 62108, 64042,66013, 68019, 70061, 72140, 74256, 76408, 78597, 80824,83088, 85389, 87728, 90106, 92521, 94975, 97468,100000, 999999999},//1
            {0, 5, 29, 82, 168, 294, 463, 682, 952, 1278, 1663, 2110, 2623,3204, 3856, 4583, 5385, 6266, 7229, 8275, 9407, 10628,11939, 13342, 14840, 16434,18127, 19921, 21817, 23817,25924, 28139, 30463, 32899,35449, 38113, 40894, 43793,46812, 49953, 53217, 56606,60121, 63764, 67536, 71439,75474, 79643, 83947, 88388,92967, 97685, 102544, 107546, 112691, 117981,123417, 129000, 134733, 140616,146650, 152837, 159178, 165674,172327, 179138, 186108, 193237,200529, 207983, 215600, 223383,231332, 239448, 247733, 256187,264812, 273610, 282580, 291724,301044, 310540, 320213, 330065,340097, 350309, 360704, 371281,382042, 392988, 404120, 415440,426947, 438644, 450531, 462608,474879, 487342, 500000, 999999999},//2
            {0, 26, 149, 410, 841, 1470, 2319, 3409, 4760,6390, 8315, 10553, 13117, 16023, 19284, 22914,26926, 31333, 36146, 41377, 47038, 53140, 59694, 66711,74200, 82172, 90638, 99606, 109086, 119088, 129622, 140695,152317, 164498, 177244, 190566, 204471, 218967, 234064, 249768,266088, 283031, 300606, 318820, 337681, 357196, 377372, 398217,419738, 441942, 464836, 488428, 512723, 537730, 563455, 589904,617085, 645003, 673660, 703080, 733251, 764187, 795892, 828373,861638, 895691, 930539, 966188, 1002645, 1039914, 1078003, 1116916,1156661, 1197242, 1238666, 1280938, 1324063, 1368049,1412900, 1458621, 1505219, 1552699, 1601067, 1650327, 1700386, 1751548,1803520, 1856406, 1910212, 1964942, 2020603, 2077200, 2134737,2193220,2252654, 2313044, 2374395, 2436712, 2500000, 999999999},//3
            {0, 80, 445, 1230, 2525, 4410,6955, 10227, 14280, 19170, 24945, 31657, 39350, 48067, 57852, 68742, 80777,93997,108437,124130,141115,159420, 179082, 200132, 222600, 246517, 271912, 298817, 327257, 357265, 388865, 422085, 456952, 493492, 531732, 571697, 613412, 656902, 702190, 749302, 798262, 849095, 901820, 956460,1013042,1071587,1132115,1194650,1259212,1325825,1394507,1465282,1538170,1613190,1690365,1769712,1851255,1935010,2021000,2109240,2199755,2292560,2387675,2485120,2584912,2687072,2791617,2898565,3007935, 3119742, 3234007, 3350750, 3469982, 3591725, 3715997, 3842812, 3972190, 4104147, 4238700, 4375865, 4515657, 4658097, 4803200, 4950982, 5101457, 5254645, 5410560, 5569217, 5730635, 5894827, 6061810, 6231600, 6404210, 6579660, 6757962, 6939130, 7123185, 7310135, 7500000, 999999999},//4
            {0, 210, 1190, 3280, 6730, 11760, 18550, 27270, 38080, 51115, 66520,84420,104935,128180,154270,183315,215410,250660,289165,331015,376305,425120,477555,533685,593600,657375,725100,796845,872690,952710,1036975,1125560,1218540,
                    1315980,1417955,1524525,1635765,1751740,1872510,1998140,2128700,2264250,2404850,2550560,2701445,2857565,3018975,
                    3185735,3357900,3535535,3718690,3907420,4101790,4301840,4507640,4719235,4936680,5160025,5389330,5624640,5866010,6113495,
                    6367135,6626990,6893105,7165530,7444315,7729505,8021160,8319315,8624025,8935330,9253285,9577935,9909325,10247500,10592510,
                    10944390,11303195,11668970,12041755,12421595,12808535,13202615,
                    13510388,14012385,14428160,14851250,15281695,15719540,16164830,16617600,17077895,17545760,18021230,18504350,18995155,19493695,20000000, 999999999},//5
            {0, 1060, 5940, 16400, 33660, 58800, 92740, 136360, 190400, 255580, 332600, 422100, 524680, 640900, 771360, 916560, 1077040, 1253300, 1445820, 1655080, 1881520, 2125600, 2387760, 2668420, 2968000, 3286880, 3625500, 3984220, 4363440, 4763540, 5184880, 5627800, 6092700, 6579900, 7089760, 7622640, 8178820, 8758680, 9362540, 9990700, 10643500, 11321260, 12024260, 12752820, 13507240, 14287820, 15094880, 15928660, 16789500, 17677660, 18593440, 19537100, 20508940, 21509220, 22538200, 23596180, 24683400, 25800140, 26946660, 28123200, 29330060, 30567460, 31835680, 33134940, 34465520, 35827640, 37221560, 38647540, 40105800, 41596580, 43120120, 44676660, 46266440, 47889680, 49546620, 51237500, 52962540, 54721960, 56515980, 58344860, 60208780, 62107980, 64062680, 66013080, 68019440, 70061940, 72140800, 74256240, 76408460, 78597700, 80824140, 83088000, 85389480, 87728800, 90106160, 92521740, 94975780, 99468460, 100000000, 999999999},
    };

    /**
     * Replaces each "%d" in turn with the next value from args. A "%" not followed by "d" is
     * copied as is, and once args run out any further "%d" stays literal. Example: "Lv %d/%d" with
     * {3} gives "Lv 3/%d". A null string gives null; null args counts as no values.
     */
    public static String formatString(String oriString, long[] args) {
        String result = null;
        if (oriString == null) return null;
        result = "";
        int index = 0;
        int len = oriString.length();
        int index1 = 0;
        int len1 = 0;
        if (args != null) {
            len1 = args.length;
        }
        while (index < len) {
            char temple = oriString.charAt(index);
            if (temple == '%' && index + 1 < len && oriString.charAt(index + 1) == 'd'
                    && index1 < len1) {
                result += args[index1];
                index += 2;
                index1++;
            } else {
                result += temple;
                index += 1;
            }
        }
        return result;
    }

    /**
     * int version with the same rules; addUnlockActorInfo and formatTimeInDay call it with one
     * value.
     */
    public static String formatString(String oriString, int[] args) {
        String result = null;
        if (oriString == null) return null;
        result = "";
        int index = 0;
        int len = oriString.length();
        int index1 = 0;
        int len1 = 0;
        if (args != null) {
            len1 = args.length;
        }
        while (index < len) {
            char temple = oriString.charAt(index);
            if (temple == '%' && index+1 < len && oriString.charAt(index+1) == 'd'
                    && index1 < len1) {
                result += args[index1];
                index += 2;
                index1 ++;
            } else {
                result += temple;
                index += 1;
            }
        }
        return result;
    }

    /**
     * Returns the index of the first entry in the chosen row greater than exp_total, capped at
     * level_max; an out-of-range rule_index falls back to row 0. Row 0 starts 0, 1, 5, 16, so
     * exp_total 10 passes 0, 1 and 5 and stops at 16, giving 3; with level_max 2 the scan ends
     * early and 2 is returned. A negative total gives 0.
     */
    public static int getLevel(int rule_index, long exp_total, int level_max) {
        if (rule_index < 0 || rule_index >= expr_arr.length) {
            rule_index = 0;
        }
        int len = expr_arr[rule_index].length;
        for (int i = 0; i < len && i < level_max; ++i) {
            if (exp_total < expr_arr[rule_index][i]) {
                return i;
            }
        }
        return level_max;
    }

    /**
     * Returns how far exp_total has moved from the entry at level_current - 1 toward the one at
     * level_current, as a fraction: row 0, level 3 and exp 10 give (10 - 5) / (16 - 5), about
     * 0.45. Values above 1 are capped, values below 0 are not raised. Level 0, a level at or above
     * level_max, or one past the row's end returns 1. Unlike getLevel, rule_index is not checked
     * and must be a valid row.
     */
    public static float getLevelProgress(int rule_index, long exp_total,
                                          int level_current, int level_max) {
        if (level_current > 0 && level_current < level_max && level_current < expr_arr[rule_index].length) {
            float p = ((exp_total - expr_arr[rule_index][level_current - 1]) * 1.0f / (expr_arr[rule_index][level_current] - expr_arr[rule_index][level_current - 1]));
            if (p > 1) {
                p = 1;
            }
            return p;
        }
        return 1.0f;
    }

    // 升到下1级需要经验
    public static long getExpToLevel(int rule_index, long hero_exp, int hero_level) {
        // Subtracts hero_exp from the row entry at hero_level - 1, so hero_level must be at least
        // 1 and rule_index a valid row; results below zero become 0. Row 0 with hero_level 4 and
        // hero_exp 10 gives 16 - 10 = 6.
        long level_up_exp = expr_arr[rule_index][hero_level - 1] - hero_exp;
        if (level_up_exp < 0) {
            level_up_exp = 0;
        }
        return level_up_exp;
    }

    /**
     * Treats null, the empty string and the literal text "null" or "NULL" as missing; other
     * casings such as "Null" count as present.
     */
    public static boolean isNull(String word) {
        if (word == null || word.equals("") || word.equals("null") || word.equals("NULL")) {
            return true;
        }
        return false;
    }

    /**
     * Turns the same missing values isNull accepts into a real null and returns anything else
     * unchanged; the JSON parsers below pass every string field through it.
     */
    public static String repairString(String word) {
        if (word == null || word.equals("") || word.equals("null") || word.equals("NULL")) {
            return null;
        }
        return word;
    }

    // 格式化时间 例如：10:01
    public static String formatTime(int time) {
        // Formats seconds as mm:ss with both parts padded to two digits. Minutes are not capped at
        // 59, so 3725 gives "62:05".
        String result = "";
        int minute = time / 60;
        int second = time % 60;
        if (minute < 10) {
            result += ("0" + minute);
        } else {
            result += minute;
        }
        result += ":";
        if (second < 10) {
            result += "0" + second;
        } else {
            result += second;
        }

        return result;
    }

    // 格式化时间 例如：01:10:01
    public static String formatTimeInHour(int time) {
        // Formats seconds as h:mm:ss. The hour is written "00" only when zero and otherwise
        // without padding, so 3725 gives "1:02:05" and 125 gives "00:02:05".
        String result = "";
        int hour = time / 3600;
        if (hour == 0)
            result += "00:";
        else
            result += (hour + ":");
        int rest = time % 3600;
        int minute = rest / 60;
        int second = rest % 60;
        if (minute < 10) {
            result += ("0" + minute);
        } else {
            result += minute;
        }
        result += ":";
        if (second < 10) {
            result += "0" + second;
        } else {
            result += second;
        }

        return result;
    }

    // 格式化时间 例如：01:10
    public static String formatTimeInMinute(int time) {
        // Like formatTimeInHour but drops the seconds without rounding, so 3725 gives "1:02" and
        // 59 gives "00:00".
        String result = "";
        int hour = time / 3600;
        if (hour == 0)
            result += "00:";
        else
            result += (hour + ":");
        int minute = time % 3600 / 60;
        if (minute < 10) {
            result += ("0" + minute);
        } else {
            result += minute;
        }

        return result;
    }

    // 格式化毫秒时间 例如：01:10:01，超过1天时显示剩余天数
    public static String formatTimeInDay(int time_mills) {
        // The argument is in milliseconds and is truncated to whole seconds; as an int it can
        // carry at most about 24.8 days.
        int time = time_mills / 1000;
        // Above one day the result is whole days plus one, so 90000 seconds gives 2 and 172800
        // gives 3. Exactly 86400 seconds stays in the clock branch and prints "24:00:00". Locale 0
        // from Textures gets built-in English with singular and plural; other locales use the
        // DAYS_LEFT string with its "%d".
        if (time > 24 * 60 * 60) {//还剩超过1天
            int days = time / (24 * 60 * 60) + 1;
            if (Textures.getInstance().getLocale() == 0) {
                return days + "" + ((days == 1) ? " day" : " days") + " left";
            } else {
                return Utils.formatString(LocaleManager.getString("DAYS_LEFT"), new int[]{days});
            }
        } else {
            String result = "";
            int hour = time / 3600;
            if (hour == 0)
                result += "00:";
            else
                result += (hour + ":");
            int rest = time % 3600;
            int minute = rest / 60;
            int second = rest % 60;
            if (minute < 10) {
                result += ("0" + minute);
            } else {
                result += minute;
            }
            result += ":";
            if (second < 10) {
                result += "0" + second;
            } else {
                result += second;
            }
            return result;
        }
    }

    /**
     * JSON keys read by createStoryNode.
     */
    private static final String STORY_ID = "storyid";
    private static final String STORY_STEP_NEXT = "stepnext";
    private static final String STORY_BG = "bg";
    private static final String STORY_ROLEID = "roleid";
    private static final String STORY_ROLEPOS = "rolepos";
    private static final String STORY_ROLECARDINDEX = "rolecard";
    private static final String STORY_TEXT = "text";

    /**
     * JSON keys read by createSkillNode.
     */
    private static final String SKILL_ID = "skillid";
    private static final String SKILL_NAME = "skill_name";
    private static final String SKILL_ATK_ANI = "atk_ani";
    private static final String SKILL_ATK_TYPE = "atk_type";
    private static final String SKILL_ATK_PARTICLE = "atk_particle";
    private static final String SKILL_ATK_FLY_PARTICLE = "atk_fly_particle";
    private static final String SKILL_ATK_DELAY_PARTICLE = "atk_delay_particle";
    private static final String SKILL_DEF_ANI = "def_ani";
    private static final String SKILL_DEF_FULL_EFFECT = "def_full_effect";
    private static final String SKILL_LATER_ANI = "later_ani";
    private static final String SKILL_LATER_PARTICLE = "later_particle";
    private static final String SKILL_DEF_PARTICLE = "def_particle";
    private static final String SKILL_FLIPY = "flipy";
    private static final String SKILL_FULLSCREEN = "fullscr";
    private static final String SKILL_OFFSET_X = "offset_x";
    private static final String SKILL_OFFSET_Y = "offset_y";
    private static final String SKILL_SOUND = "sound";
    private static final String SKILL_SOUND_X = "soundx";

    /**
     * JSON keys read by createRewardNode.
     */
    private static final String REWARD_ID = "id";
    private static final String REWARD_TYPE = "type";
    private static final String REWARD_RTYPE = "reward_type";
    private static final String REWARD_RCOUNT = "reward_count";
    private static final String REWARD_MAP_TYPE = "map_type";
    private static final String	REWARD_COUNT = "count";

    /**
     * Fills a TaskData from a json-simple object; a null object gives null. json-simple parses
     * whole numbers as Long, which is why each value is cast to Long and narrowed with intValue; a
     * value written with a decimal point arrives as Double and fails the cast. Missing keys leave
     * fields at TaskData's defaults.
     */
    public static TaskData createRewardNode(JSONObject json) {
        if(json == null) {
            return null;
        }
        TaskData node = new TaskData();
        if (json.containsKey(Utils.REWARD_ID)) {
            node.id = ((Long) json.get(Utils.REWARD_ID)).intValue();
        }
        if (json.containsKey(Utils.REWARD_TYPE)) {
            node.type = ((Long) json.get(Utils.REWARD_TYPE)).intValue();
        }
        if (json.containsKey(Utils.REWARD_RTYPE)) {
            node.reward_type = ((Long) json.get(Utils.REWARD_RTYPE)).intValue();
        }
        if (json.containsKey(Utils.REWARD_RCOUNT)) {
            node.reward_count = ((Long) json.get(Utils.REWARD_RCOUNT)).intValue();
        }
        if (json.containsKey(Utils.REWARD_MAP_TYPE)) {
            node.map_type = ((Long) json.get(Utils.REWARD_MAP_TYPE)).intValue();
        }
        if (json.containsKey(Utils.REWARD_COUNT)) {
            node.count = ((Long) json.get(Utils.REWARD_COUNT)).intValue();
        }
        return node;
    }

    /**
     * Reads a StoryNode the same way: numeric keys must hold whole numbers, and the text fields
     * pass through repairString so "", "null" or "NULL" become null. Missing keys keep StoryNode's
     * defaults.
     */
    public static StoryNode createStoryNode(JSONObject json) {
        if(json == null) {
            return null;
        }
        StoryNode node = new StoryNode();
        if (json.containsKey(Utils.STORY_ID)) {
            node.id = ((Long) json.get(Utils.STORY_ID)).intValue();
        }
        if (json.containsKey(Utils.STORY_STEP_NEXT)) {
            node.step_next = ((Long) json.get(Utils.STORY_STEP_NEXT)).intValue();
        }
        if (json.containsKey(Utils.STORY_BG)) {
            node.bg = repairString((String) json.get(Utils.STORY_BG));
        }
        if (json.containsKey(Utils.STORY_ROLEID)) {
            node.role_id = ((Long) json.get(Utils.STORY_ROLEID)).intValue();
        }
        if (json.containsKey(Utils.STORY_ROLEPOS)) {
            node.role_pos = ((Long) json.get(Utils.STORY_ROLEPOS)).intValue();
        }
        if (json.containsKey(Utils.STORY_ROLECARDINDEX)) {
            node.role_card_index = ((Long) json.get(Utils.STORY_ROLECARDINDEX)).intValue();
        }
        if (json.containsKey(Utils.STORY_TEXT)) {
            node.text = repairString((String) json.get(Utils.STORY_TEXT));
        }
        return node;
    }

    /**
     * Reads a SkillNode: a whole number for the id, strings through repairString, JSON booleans
     * for the two flags and Double values for the offsets. json-simple yields Long for a number
     * written without a decimal point, so an offset written as 5 rather than 5.0 fails the Double
     * cast.
     */
    public static SkillNode createSkillNode(JSONObject json) {
        if(json == null) {
            return null;
        }
        SkillNode node = new SkillNode();
        if (json.containsKey(Utils.SKILL_ID)) {
            node.id = ((Long) json.get(Utils.SKILL_ID)).intValue();
        }
        if (json.containsKey(Utils.SKILL_NAME)) {
            node.name = repairString((String) json.get(Utils.SKILL_NAME));
        }
        if (json.containsKey(Utils.SKILL_ATK_ANI)) {
            node.atk_ani = repairString((String) json.get(Utils.SKILL_ATK_ANI));
            if (!isNull(node.atk_ani)) {
                // The armature name is the file name before ".ExportJson", so "slash.ExportJson"
                // gives "slash". A non-empty value without that text makes indexOf return -1 and
                // substring throw, so it must contain it; def_ani and later_ani below follow the
                // same rule.
                node.atk_armature = node.atk_ani.substring(0, node.atk_ani.indexOf(".ExportJson"));
            }
        }
        if (json.containsKey(Utils.SKILL_ATK_TYPE)) {
            node.atk_type = repairString((String) json.get(Utils.SKILL_ATK_TYPE));
        }
        if (json.containsKey(Utils.SKILL_ATK_PARTICLE)) {
            node.atk_particle = repairString((String) json.get(Utils.SKILL_ATK_PARTICLE));
        }
        if (json.containsKey(Utils.SKILL_ATK_FLY_PARTICLE)) {
            node.atk_fly_particle = repairString((String) json.get(Utils.SKILL_ATK_FLY_PARTICLE));
        }
        if (json.containsKey(Utils.SKILL_ATK_DELAY_PARTICLE)) {
            node.atk_delay_particle = repairString((String) json.get(Utils.SKILL_ATK_DELAY_PARTICLE));
        }
        if (json.containsKey(Utils.SKILL_DEF_ANI)) {
            node.def_ani = repairString((String) json.get(Utils.SKILL_DEF_ANI));
            if (!isNull(node.def_ani)) {
                node.def_armature = node.def_ani.substring(0, node.def_ani.indexOf(".ExportJson"));
            }
        }
        if (json.containsKey(Utils.SKILL_LATER_ANI)) {
            node.later_ani = repairString((String) json.get(Utils.SKILL_LATER_ANI));
            if (!isNull(node.later_ani)) {
                node.later_armature = node.later_ani.substring(0, node.later_ani.indexOf(".ExportJson"));
            }
        }
        if (json.containsKey(Utils.SKILL_LATER_PARTICLE)) {
            node.later_particle = repairString((String) json.get(Utils.SKILL_LATER_PARTICLE));
        }
        if (json.containsKey(Utils.SKILL_DEF_FULL_EFFECT)) {
            node.def_full_effect = repairString((String) json.get(Utils.SKILL_DEF_FULL_EFFECT));
            // Unlike the animation fields, def_full_effect derives an armature only when it ends
            // with ".ExportJson"; any other value leaves def_full_armature untouched.
            if (!isNull(node.def_full_effect) && node.def_full_effect.endsWith(".ExportJson")) {
                node.def_full_armature = node.def_full_effect.substring(0, node.def_full_effect.indexOf(".ExportJson"));
            }
        }
        if (json.containsKey(Utils.SKILL_DEF_PARTICLE)) {
            node.def_particle = repairString((String) json.get(Utils.SKILL_DEF_PARTICLE));
        }
        if (json.containsKey(Utils.SKILL_FLIPY)) {
            node.flip_y = (Boolean) json.get(Utils.SKILL_FLIPY);
        }
        if (json.containsKey(Utils.SKILL_FULLSCREEN)) {
            node.full_screen = (Boolean) json.get(Utils.SKILL_FULLSCREEN);
        }

        if (json.containsKey(Utils.SKILL_OFFSET_X)) {
            node.offset_x = ((Double) json.get(Utils.SKILL_OFFSET_X)).floatValue();
        }
        if (json.containsKey(Utils.SKILL_OFFSET_Y)) {
            node.offset_y = ((Double) json.get(Utils.SKILL_OFFSET_Y)).floatValue();
        }
        if (json.containsKey(Utils.SKILL_SOUND)) {
            node.sound = repairString((String) json.get(Utils.SKILL_SOUND));
        }
        if (json.containsKey(Utils.SKILL_SOUND_X)) {
            node.soundx = repairString((String) json.get(Utils.SKILL_SOUND_X));
        }

        return node;
    }

    /**
     * Cache from rule id to its paired value in rule_steps, filled on the first getVarRL call.
     */
    private static HashMap<Integer, Float> rule_map = new HashMap<Integer, Float>();
    /**
     * Paired with rule_steps by position: the value for rule_ids[i] is rule_steps[i], so both
     * arrays must keep the same order and length when entries are added or removed.
     */
    private static final int[] rule_ids = new int[]{
            1, 111, 121, 131, 141, 151, 161, 171, 211, 221, 231, 241, 251, 261, 271, 311, 321, 331, 341, 351, 361, 371, 411, 421, 431, 441, 451, 461, 471,
            112, 122, 132, 142, 152, 162, 172, 212, 222, 232, 242, 252, 262, 272, 312, 322, 332, 342, 352, 362, 372, 412, 422, 432, 442, 452, 462, 472,
            113, 123, 133, 143, 153, 163, 173, 213, 223, 233, 243, 253, 263, 273, 313, 323, 333, 343, 353, 363, 373, 413, 423, 433, 443, 453, 463, 473,
            114, 124, 134, 144, 154, 164, 174, 214, 224, 234, 244, 254, 264, 274, 314, 324, 334, 344, 354, 364, 374, 414, 424, 434, 444, 454, 464, 474,
            215, 225, 235, 245, 255, 265, 275
    };
    private static final float[] rule_steps = new float[]{
            0, 32, 53, 80, 120, 173, 240, 320, 20, 33, 50, 75, 108, 150, 200, 24, 40, 60, 90, 130, 180, 240, 24, 40, 60, 90, 130, 180, 240,
            3, 5, 8, 12, 17, 24, 32, 6, 11, 16, 24, 35, 48, 64, 5, 9, 13, 20, 28, 39, 52, 5, 9, 13, 20, 28, 39, 52,
            1.5f, 1.5f, 1.5f, 1.5f, 1.5f, 1.5f, 1.5f, 3, 3, 3, 3, 3, 3, 3, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 4, 6, 9, 13, 18, 24, 32, 2, 3, 4, 6, 9, 12, 16, 2, 3, 5, 8, 11, 15, 20, 2, 3, 5, 8, 11, 15, 20, 2, 2, 2, 2, 2, 2, 2
    };
    /**
     * Returns the value paired with rule_id. Example: 111 is second in rule_ids, so it returns the
     * second value in rule_steps, 32. An unknown id prints a stack trace without throwing and
     * returns 32.0f, so callers cannot tell it apart from a real 32.
     */
    public static float getVarRL(int rule_id) {
        if (rule_map == null) {
            rule_map = new HashMap<Integer, Float>();
        }
        // The fill runs only while the map is empty, so it happens once unless rule_map is cleared
        // elsewhere.
        if (rule_map.size() == 0) {
            for (int i = 0; i < rule_ids.length; i ++) {
                rule_map.put(rule_ids[i], rule_steps[i]);
            }
        }

        Float rl_str = rule_map.get(rule_id);
        if (rl_str == null) {
            new RuntimeException("what is the fuck?" + rule_id).printStackTrace();
            return 32.0f;
        } else {
            return rl_str;
        }
    }
}
