/*
 * Loads localized text for one locale code from files under "locale/" in the internal asset store,
 * then answers lookups from static maps. load calls ten loaders in a fixed order. Most .dat files
 * are read line by line: common and skill text is keyed by 1-based line position, help and
 * tutorial text by 0-based position, and map, card and reward files as records that start with an
 * integer id line. Button text is read as key/value line pairs, tips as a plain list, and story
 * nodes from a JSON array. getString and getSkillString turn a constant's name into its int value
 * through reflection and read the common or skill map. Only the tips list and the story map are
 * cleared on reload, so loading a second locale overwrites matching keys and keeps any keys the
 * new files lack.
 */
package com.ralvanix.cardgame.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.ralvanix.cardgame.model.StoryNode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Every member is static, so the class is one process-wide store. Every getter returns null until
 * load has filled the map it reads, because a lookup in an empty HashMap returns null.
 */
public class LocaleManager {

	/**
	 * Common text keyed by 1-based line number in <locale>_common.dat. getString reads it using
	 * the values of the constants below, so DIALOG_STRENGTH_TITLE = 1 names the first line of that
	 * file.
	 */
	static HashMap<Integer, String> locale_strings = new HashMap<Integer, String>();
	/**
	 * Card names keyed by the id line of each three-line record in <locale>_card.dat, not by
	 * position, so ids may have gaps or come in any order.
	 */
	static HashMap<Integer, String> locale_hero_names = new HashMap<Integer, String>();
	/**
	 * Card descriptions from the same records as locale_hero_names, stored under the same id.
	 */
	static HashMap<Integer, String> locale_hero_desps = new HashMap<Integer, String>();
	/**
	 * Tutorial text keyed from 0, so key N is line N+1 of <locale>_tutorial.dat and matches
	 * tutorial_step_N = N.
	 */
	static HashMap<Integer, String> locale_tutorial_strings = new HashMap<Integer, String>();
	/**
	 * Map names keyed by the id line of each two-line record in <locale>_map.dat.
	 */
	static HashMap<Integer, String> locale_map_names = new HashMap<Integer, String>();
	/**
	 * Reward names keyed by the id line of each three-line record in <locale>_reward.dat.
	 */
	static HashMap<Integer, String> locale_reward_name = new HashMap<Integer, String>();
	static HashMap<Integer, String> locale_reward_desp = new HashMap<Integer, String>();
	/**
	 * Skill text keyed by 1-based line number in <locale>_skill.dat and resolved through the
	 * SKILL_* constants by getSkillString.
	 */
	static HashMap<Integer, String> locale_skills = new HashMap<Integer, String>();
	/**
	 * Help text keyed from 0, so help_id 0 is the first line of <locale>_help.dat.
	 */
	static HashMap<Integer, String> locale_help = new HashMap<Integer, String>();
	/**
	 * Keyed by the exact text of the first line of each pair, so matching is case- and
	 * whitespace-sensitive. It is filled only when load runs for a locale other than "en".
	 */
	static HashMap<String, String> locale_button_name = new HashMap<String, String>();
	/**
	 * The only line-based store that is emptied before each load, so reloading replaces the tips
	 * rather than merging them.
	 */
	static ArrayList<String> locale_tips = new ArrayList<String>();
	
	/**
	 * Story nodes keyed by each node's id. Duplicate ids in the JSON keep the later node.
	 */
	private static HashMap<Long, StoryNode> story_list = new HashMap<Long, StoryNode>();

	//Tutorial
	public static int tutorial_step_0=0;
	public static int tutorial_step_1=1;
	public static int tutorial_step_2=2;
	public static int tutorial_step_3=3;
	public static int tutorial_step_4=4;
	public static int tutorial_step_5=5;
	public static int tutorial_step_6=6;
	public static int tutorial_step_7=7;
	public static int tutorial_step_8=8;
	public static int tutorial_step_9=9;
	public static int tutorial_step_10=10;
	public static int tutorial_step_11=11;
	public static int tutorial_step_12=12;
	public static int tutorial_step_13=13;
	public static int tutorial_step_14=14;
	public static int tutorial_step_15=15;
	public static int tutorial_step_16=16;
	public static int tutorial_step_17=17;
	public static int tutorial_step_18=18;
	public static int tutorial_step_19=19;
	public static int tutorial_step_20=20;
	public static int tutorial_step_21=21;
	public static int tutorial_step_22=22;
	public static int tutorial_step_23=23;
	public static int tutorial_step_24=24;
	public static int tutorial_step_25=25;
	public static int tutorial_step_26=26;
	public static int tutorial_step_27=27;
	public static int tutorial_step_28=28;
	public static int tutorial_step_29=29;
	public static int tutorial_step_30=30;
	public static int tutorial_step_31=31;
	public static int tutorial_step_32=32;
	public static int tutorial_step_33=33;
	public static int tutorial_step_34=34;
	public static int tutorial_step_35=35;
	public static int tutorial_step_36=36;
	public static int tutorial_step_37=37;
	public static int tutorial_step_38=38;
	public static int tutorial_step_39=39;
	public static int tutorial_step_40=40;
	public static int tutorial_step_41=41;
	public static int tutorial_step_42=42;
	public static int tutorial_step_43=43;
	public static int tutorial_step_44=44;
	public static int tutorial_step_45=45;
	public static int tutorial_step_46=46;
	public static int tutorial_step_47=47;
	public static int tutorial_step_48=48;
	public static int tutorial_step_49=49;
	public static int tutorial_step_50=50;
	public static int tutorial_step_51=51;
	public static int tutorial_step_52=52;
	public static int tutorial_step_53=53;
	public static int tutorial_step_54=54;
	public static int tutorial_step_55=55;
	public static int tutorial_step_56=56;
	public static int tutorial_step_57=57;
	public static int tutorial_step_58=58;
	
	//Common IDs 
	public static final int DIALOG_STRENGTH_TITLE = 1;
	public static final int DIALOG_STRENGTH_CONTENT = 2;
	public static final int DIALOG_BOX_EXPAND_TITLE = 3;
	public static final int DIALOG_BOX_EXPAND_CONTENT = 4;
	public static final int DIALOG_FRIEND_POINT_SUMMON_TITLE = 5;
	public static final int DIALOG_FRIEND_POINT_SUMMON_CONTENT= 6;
	public static final int DIALOG_DIAMOND_SUMMON_TITLE = 7;
	public static final int DIALOG_DIAMOND_SUMMON_CONTENT = 8;
	public static final int DIALOG_REVIVE_TITLE = 9;
	public static final int DIALOG_REVIVE_CONTENT = 10;
	public static final int DIALOG_BOX_FULL_TITLE = 11;
	public static final int DIALOG_BOX_FULL_CONTENT = 12;
	public static final int DIALOG_EDIT_MESSAGE_TITLE = 13;
	public static final int DIALOG_EDIT_NAME_TITLE = 14;
	public static final int DIALOG_SEARCH_FRIEND_TITLE = 15;
	public static final int DIALOG_BIND_FACEBOOK_TITLE = 16;
	public static final int DIALOG_BIND_FACEBOOK_CONTENT = 17;
	public static final int DIALOG_DAILY_REWARD_TITLE = 18;
	public static final int DIALOG_DAILY_REWARD_CONTENT = 19;
	public static final int DIALOG_FRIEND_DETAIL_TITLE = 20;
	public static final int DIALOG_RETREAT_TITLE = 21;
	public static final int DIALOG_RETREAT_CONTENT = 22;
	public static final int DIALOG_GAME_LOSE_TITLE = 23;
	public static final int DIALOG_GAME_LOSE_CONTENT = 24;
	public static final int DIALOG_MESSAGE_DETAIL_TITLE = 25;
	public static final int DIALOG_ABOUT_TITLE = 26;
	public static final int DIALOG_HELP_TITLE = 27;
	public static final int DIALOG_LATEST_EVENT_TITLE = 28;
	public static final int DIALOG_RECONNECT_TITLE = 29;
	public static final int DIALOG_RECONNECT_CONTENT = 30;
	public static final int DIALOG_HERO_SORT_TITLE = 31;
	public static final int DIALOG_WARN_STRENGTH_FULL_TITLE = 32;
	public static final int DIALOG_WARN_STRENGTH_FULL_CONTENT = 33;
	public static final int DIALOG_WARN_COIN_TITLE = 34;
	public static final int DIALOG_WARN_COIN_CONTENT = 35;
	public static final int DIALOG_WARN_DIAMOND_TITLE = 36;
	public static final int DIALOG_WARN_DIAMOND_CONTENT= 37;
	public static final int DIALOG_WARN_FRIEND_POINT_TITLE = 38;
	public static final int DIALOG_WARN_FRIEND_POINT_CONTENT= 39;
	public static final int DIALOG_WARN_NO_CAPTAIN_TITLE = 40;
	public static final int DIALOG_WARN_NO_CAPTAIN_CONTENT = 41;
	public static final int DIALOG_WARN_3_MATERIAL_TITLE = 42;
	public static final int DIALOG_WARN_3_MATERIAL_CONTENT_ONE = 43;
	public static final int DIALOG_WARN_3_MATERIAL_CONTENT_TWO = 44;
	public static final int DIALOG_PICKUP_TITLE = 45;
	public static final int DIALOG_WARN_SERVER_ERROR_TITLE = 46;
	public static final int DIALOG_WARN_SERVER_ERROR_CONTENT = 47;
	public static final int DIALOG_WARN_DELETE_MSG_CONFIRM_TITLE = 48;
	public static final int DIALOG_WARN_DELETE_MSG_CONFIRM_CONTENT = 49;
	public static final int DIALOG_WARN_DELETE_FRIEND_CONFIRM_TITLE= 50;
	public static final int DIALOG_WARN_DELETE_FRIEND_CONFIRM_CONTENT = 51;
	public static final int DIALOG_WARN_PVP_TIE_TITLE = 52;
	public static final int DIALOG_WARN_PVP_TIE_CONTENT= 53;
	public static final int DIALOG_WARN_TIME_OUT_TITLE = 54;
	public static final int DIALOG_WARN_TIME_OUT_CONTENT= 55;
	public static final int DIALOG_WARN_PVP_EXIT_TITLE = 56;
	public static final int DIALOG_WARN_PVP_EXIT_CONTENT= 57;
	public static final int DIALOG_EXIT_TITLE = 58;
	public static final int DIALOG_EXIT_CONTENT= 59;
	public static final int DIALOG_WARN_FACEBOOK_BIND_TITLE = 60;
	public static final int DIALOG_WARN_FACEBOOK_BIND_CONTENT= 61;
	public static final int DIALOG_WARN_FACEBOOK_UNBIND_TITLE = 62;
	public static final int DIALOG_WARN_FACEBOOK_UNBIND_CONTENT= 63;
	public static final int DIALOG_WARN_FACEBOOK_LOAD_DATA_TITLE = 245;
	public static final int DIALOG_WARN_FACEBOOK_LOAD_DATA_CONTENT= 246;
	public static final int DIALOG_WARN_FACEBOOK_KEEP_DATA_TITLE = 247;
	public static final int DIALOG_WARN_FACEBOOK_KEEP_DATA_CONTENT= 248;
	
	/**
	 * Two title/content groups use ids 64 to 69 in the common file. DIALOG_FRAGMENT_CONTENT_BB
	 * shares the number 69 with SKILL_PASSIVE_NAME_1, but each is resolved against a different
	 * map.
	 */
	public static final int DIALOG_FRAGMENT_TITLE_A= 64;
	public static final int DIALOG_FRAGMENT_CONTENT_AA = 65;
	public static final int DIALOG_FRAGMENT_CONTENT_AB= 66;
	
	public static final int DIALOG_FRAGMENT_TITLE_B= 67;
	public static final int DIALOG_FRAGMENT_CONTENT_BA= 68;
	public static final int DIALOG_FRAGMENT_CONTENT_BB= 69;
	
	public static final int SKILL_PASSIVE_NAME_1 = 69;
	public static final int SKILL_PASSIVE_1 = 70;
	public static final int SKILL_PASSIVE_NAME_2 = 71;
	public static final int SKILL_PASSIVE_2 = 72;
	public static final int SKILL_PASSIVE_NAME_3= 73;
	public static final int SKILL_PASSIVE_3 = 74;
	public static final int SKILL_PASSIVE_NAME_4 = 75;
	public static final int SKILL_PASSIVE_4 = 76;
	public static final int SKILL_PASSIVE_NAME_5= 77;
	public static final int SKILL_PASSIVE_5 = 78;
	public static final int SKILL_PASSIVE_NAME_6= 79;
	public static final int SKILL_PASSIVE_6 = 80;
	public static final int SKILL_PASSIVE_NAME_7 = 81;
	public static final int SKILL_PASSIVE_7 = 82;
	public static final int SKILL_PASSIVE_NAME_8 = 83;
	public static final int SKILL_PASSIVE_8 = 84;
	public static final int SKILL_PASSIVE_NAME_9 = 85;
	public static final int SKILL_PASSIVE_9 = 86;
	public static final int SKILL_PASSIVE_NAME_10 = 87;
	public static final int SKILL_PASSIVE_10 = 88;
	public static final int SKILL_PASSIVE_NAME_11 = 89;
	public static final int SKILL_PASSIVE_11 = 90;
	public static final int SKILL_PASSIVE_NAME_12= 91;
	public static final int SKILL_PASSIVE_12 = 92;
	public static final int SKILL_PASSIVE_NAME_13= 93;
	public static final int SKILL_PASSIVE_13 = 94;
	
	public static final int SKILL_CAPTAIN_NAME_1 = 95;
	public static final int SKILL_CAPTAIN_1 = 96;
	public static final int SKILL_CAPTAIN_NAME_2 = 97;
	public static final int SKILL_CAPTAIN_2 = 98;
	public static final int SKILL_CAPTAIN_NAME_3 = 99;
	public static final int SKILL_CAPTAIN_3 = 100;
	public static final int SKILL_CAPTAIN_NAME_4 = 101;
	public static final int SKILL_CAPTAIN_4 = 102;
	public static final int SKILL_CAPTAIN_NAME_5 = 103;
	public static final int SKILL_CAPTAIN_5 = 104;
	public static final int SKILL_CAPTAIN_NAME_6 = 105;
	public static final int SKILL_CAPTAIN_6 = 106;
	public static final int SKILL_CAPTAIN_NAME_7 = 107;
	public static final int SKILL_CAPTAIN_7 = 108;
	public static final int SKILL_CAPTAIN_NAME_8 = 109;
	public static final int SKILL_CAPTAIN_8 = 110;
	public static final int SKILL_CAPTAIN_NAME_9 = 111;
	public static final int SKILL_CAPTAIN_9 = 112;
	public static final int SKILL_CAPTAIN_NAME_10 = 113;
	public static final int SKILL_CAPTAIN_10 = 114;
	public static final int SKILL_CAPTAIN_NAME_11 = 115;
	public static final int SKILL_CAPTAIN_11 = 116;
	public static final int SKILL_CAPTAIN_NAME_12 = 117;
	public static final int SKILL_CAPTAIN_12 = 118;
	public static final int SKILL_CAPTAIN_NAME_13 = 119;
	public static final int SKILL_CAPTAIN_13 = 120;

	public static final int SKILL_ACTIVE_NAME_1 = 1;
	public static final int SKILL_ACTIVE_DESP_1 = 2;
	public static final int SKILL_ACTIVE_NAME_2= 3;
	public static final int SKILL_ACTIVE_DESP_2= 4;
	public static final int SKILL_ACTIVE_NAME_3= 5;
	public static final int SKILL_ACTIVE_DESP_3= 6;
	public static final int SKILL_ACTIVE_NAME_4= 7;
	public static final int SKILL_ACTIVE_DESP_4= 8;
	public static final int SKILL_ACTIVE_NAME_5= 9;
	public static final int SKILL_ACTIVE_DESP_5= 10;
	public static final int SKILL_ACTIVE_NAME_6= 11;
	public static final int SKILL_ACTIVE_DESP_6= 12;
	public static final int SKILL_ACTIVE_NAME_7= 13;
	public static final int SKILL_ACTIVE_DESP_7= 14;
	public static final int SKILL_ACTIVE_NAME_8= 15;
	public static final int SKILL_ACTIVE_DESP_8= 16;
	public static final int SKILL_ACTIVE_NAME_9= 17;
	public static final int SKILL_ACTIVE_DESP_9= 18;
	public static final int SKILL_ACTIVE_NAME_10= 19;
	public static final int SKILL_ACTIVE_DESP_10= 20;
	public static final int SKILL_ACTIVE_NAME_11= 21;
	public static final int SKILL_ACTIVE_DESP_11= 22;
	public static final int SKILL_ACTIVE_NAME_12= 23;
	public static final int SKILL_ACTIVE_DESP_12= 24;
	public static final int SKILL_ACTIVE_NAME_13= 25;
	public static final int SKILL_ACTIVE_DESP_13= 26;
	public static final int SKILL_ACTIVE_NAME_14= 27;
	public static final int SKILL_ACTIVE_DESP_14= 28;
	public static final int SKILL_ACTIVE_NAME_15= 29;
	public static final int SKILL_ACTIVE_DESP_15= 30;
	public static final int SKILL_ACTIVE_NAME_16= 31;
	public static final int SKILL_ACTIVE_DESP_16= 32;
	public static final int SKILL_ACTIVE_NAME_17= 33;
	public static final int SKILL_ACTIVE_DESP_17= 34;
	public static final int SKILL_ACTIVE_NAME_18= 35;
	public static final int SKILL_ACTIVE_DESP_18= 36;
	public static final int SKILL_ACTIVE_NAME_19= 37;
	public static final int SKILL_ACTIVE_DESP_19= 38;
	public static final int SKILL_ACTIVE_NAME_20= 39;
	public static final int SKILL_ACTIVE_DESP_20= 40;
	public static final int SKILL_ACTIVE_NAME_21= 41;
	public static final int SKILL_ACTIVE_DESP_21= 42;
	public static final int SKILL_ACTIVE_NAME_22= 43;
	public static final int SKILL_ACTIVE_DESP_22= 44;
	public static final int SKILL_ACTIVE_NAME_23= 45;
	public static final int SKILL_ACTIVE_DESP_23= 46;
	public static final int SKILL_ACTIVE_NAME_24= 47;
	public static final int SKILL_ACTIVE_DESP_24= 48;
	public static final int SKILL_ACTIVE_NAME_25= 49;
	public static final int SKILL_ACTIVE_DESP_25= 50;
	public static final int SKILL_ACTIVE_NAME_26= 51;
	public static final int SKILL_ACTIVE_DESP_26= 52;
	public static final int SKILL_ACTIVE_NAME_27= 53;
	public static final int SKILL_ACTIVE_DESP_27= 54;
	public static final int SKILL_ACTIVE_NAME_28= 55;
	public static final int SKILL_ACTIVE_DESP_28= 56;
	public static final int SKILL_ACTIVE_NAME_29= 57;
	public static final int SKILL_ACTIVE_DESP_29= 58;
	public static final int SKILL_ACTIVE_NAME_30= 59;
	public static final int SKILL_ACTIVE_DESP_30= 60;
	public static final int SKILL_ACTIVE_NAME_31= 61;
	public static final int SKILL_ACTIVE_DESP_31= 62;
	public static final int SKILL_ACTIVE_NAME_32= 63;
	public static final int SKILL_ACTIVE_DESP_32= 64;
	public static final int SKILL_ACTIVE_NAME_33= 65;
	public static final int SKILL_ACTIVE_DESP_33= 66;
	public static final int SKILL_ACTIVE_NAME_34= 67;
	public static final int SKILL_ACTIVE_DESP_34= 68;
	
	public static final int SEN_TOTAL_COIN= 142;
	public static final int SEN_TOTAL_EXP= 143;
	public static final int SEN_NUM_HERO = 144;
	public static final int SEN_TOTAL_COINS= 145;
	public static final int SEN_TOTAL_LEADER= 146;
	
	public static final int PAGE_PRE= 147;
	public static final int UNLOCK_AT_LEVEL= 148;
	public static final int UNLOCK_PAY= 149;
	
	public static final int LEADER= 150;
	public static final int LEADER_POINT= 151;
	public static final int HOME= 152;
	public static final int TASK= 153;
	public static final int BATTLE= 154;
	public static final int STORE= 155;
	public static final int FRIEND= 156;
	public static final int FREE_CHANCES= 157;
	public static final int LAST_BATTLE_COUNT= 158;
	public static final int LAST_WIN_COUNT= 159;
	public static final int ELITE= 160;
	public static final int MUSIC= 161;
	public static final int SOUND= 162;
	public static final int PICKUP_COIN_GAINED= 163;
	public static final int PICKUP_CARD_GAINED= 164;
	public static final int PICKUP_EXP_GAINED= 165;
	public static final int SELL_COIN_GAINED= 166;
	public static final int SELL_HERO_COUNT= 167;
	public static final int SELL_HERO_3_STAR_COUNT= 168;
	public static final int SHOP_COIN= 169;
	public static final int SHOP_DIAMOND= 170;
	public static final int LEVELUP_STRENGTH_TITLE= 171;
	public static final int LEVELUP_FRIENDS_TITLE= 172;
	public static final int LEVELUP_LEADER_TITLE= 173;
	public static final int STRENGTH= 174;
	public static final int FRIEND_TIME_LIMIT= 175;
	public static final int RESULT_LOSE_UPDATE= 176;
	public static final int RESULT_LOSE_SLOT= 177;
	public static final int COMBAT_TITLE= 178;
	public static final int BOSS_DROP= 179;
	public static final int BOSS_DIFFICULTY= 180;
	public static final int BOSS_COMBAT= 181;
	public static final int PVP_LADDER_WIN= 182;
	public static final int HERO_DROP_NO_TASK= 183;
	public static final int HERO_DROP_NO_TASK2= 190;
	/**
	 * The PVP and hero-drop ids here are not sequential (for example 190, 220, 221, 218). Each one
	 * still names a single line in the common file.
	 */
	public static final int PVP_RANK_TITLE= 220;
	public static final int PVP_STARTX= 221;
	public static final int PVP_RANK1= 218;
	public static final int PVP_REWARD_RANK_TITLE= 184;
	public static final int PVP_REWARD_RANK_CURRENT= 185;
	public static final int PVP_REWARD_RANK_CURRENTX= 186;
	public static final int PVP_REWARD_RANK_NEXT= 187;
	public static final int PVP_REWARD_RANK_NEXTX= 188;
	public static final int PVP_RANK_LAST= 191;
	public static final int PVP_FREE_COUNT_TITLE= 189;
	public static final int EDIT_NAME= 192;
	public static final int TEXT_CLEAR_LOCKED= 193;
	public static final int WORLD_CHAT_NAME_PREFIX2= 194;
	public static final int WORLD_CHAT_TIPS1= 195;
	public static final int WORLD_CHAT_TIPS2= 196;
	public static final int WORLD_CHAT_PRIVATE2= 197;
	public static final int WORLD_CHAT_PRIVATE3= 198;
	public static final int WORLD_CHAT_PRIVATE4= 199;
	public static final int DAY= 200;
	public static final int FRIEND_POINT= 201;
	public static final int FRIEND_POINT_ALREADY= 202;
	public static final int ENHANCE_EVOLVABLE= 203;
	public static final int TIPS_PVP_REWARD_A= 204;
	public static final int PVP_TITLE_0= 205;
	public static final int PVP_TITLE_1= 206;
	public static final int BATTLE_TITLE_0= 207;
	public static final int BATTLE_TITLE_1= 208;
	public static final int NO_PLAYER_FOUND= 209;
	public static final int LOADING= 210;
	public static final int TEAM= 211;
	public static final int NO_REQUEST_FOUND= 212;
	public static final int NO_FRIENDS_FOUND= 213;
	public static final int MATCHING= 214;
	public static final int NO_FRAGMENT_FOUND= 215;
	public static final int NO_MESSAGE_FOUND= 216;
	public static final int TIME_OUT= 217;
	public static final int UPDATE_TITLE_COIN= 136;
	public static final int UPDATE_TITLE_EXP= 137;
	public static final int UPDATE_TITLE_SKILL= 138;
	public static final int SKILL_TITLE_0= 241;
	public static final int SKILL_TITLE_1= 242;
	public static final int SKILL_TITLE_2= 243;
	public static final int UPGRADE_REASON_0= 139;
	public static final int UPGRADE_REASON_1= 140;
	public static final int UPGRADE_REASON_2= 141;
	public static final int WARN_PVP_TIME_COOL_DOWN_TITLE= 111;
	public static final int WARN_PVP_TIME_COOL_DOWN_CONTENT= 112;
	public static final int WARN_PVP_MORE_CHANCE_TITLE= 113;
	public static final int WARN_PVP_MORE_CHANCE_CONTENT= 114;
	public static final int WARN_PACKAGE_MEET_MAX_TITLE= 115;
	public static final int WARN_PACKAGE_MEET_MAX_CONTENT= 116;
	public static final int DIALOG_KICK_OFF_CONTENT= 117;
	public static final int DIALOG_MESSAGE_PVP_CONTENT= 118;
	public static final int DIALOG_MAP_CLEAR_TITLE= 119;
	public static final int DIALOG_BUY_MAPCLEAR_TITLE= 120;
	public static final int DIALOG_BUY_MAPCLEAR_CONTENT= 121;
	public static final int MESSAGE_SYSTEM= 122;
	public static final int MESSAGE_UNKNOWN_AUTHER= 123;
	public static final int BATTLE_REWARD_COIN= 124;
	public static final int BATTLE_REWARD_EXP= 125;
	public static final int PVP_BATTLE= 126;
	public static final int PVP_GAINED_EXP= 127;
	public static final int PVP_GAINED_COIN= 128;
	public static final int PVP_GAINED_DIAMOND= 129;
	public static final int PVP_GAINED_FRIEND_POINT= 130;
	public static final int DIALOG_PVP_DIAMOND_COST_TITLE= 109;
	public static final int DIALOG_PVP_DIAMOND_COST_CONTENT= 110;
	public static final int DIALOG_HERO_FROM_TITLE= 108;
	public static final int DIALOG_FRAGMENT_FROM_TITLE= 106;
	public static final int DIALOG_PVPMEMBER_DETAIL_TITLE= 107;
	public static final int DIALOG_RATE_TITLE= 97;
	public static final int DIALOG_GOOGLE_INVITE_TITLE= 102;
	public static final int DIALOG_GOOGLE_INVITE_CONTENT= 103;
	public static final int DIALOG_CLIENT_UPGRADE_TITLE= 104;
	public static final int DIALOG_CLIENT_UPGRADE_CONTENT= 105;
	/**
	 * These BUTTON_ ids are common-file lines read through getString. They are separate from the
	 * locale_button_name map that getButtonString reads.
	 */
	public static final int BUTTON_LATER= 100;
	public static final int BUTTON_MORE_GAME= 101;
	
	public static final int DIALOG_RATE_CONTENT= 98;
	public static final int BUTTON_RATE= 99;
	
	public static final int DAYS_LEFT= 231;
	public static final int PVP_COMBAT_TITLE= 232;
	public static final int PVP_OPPO_NAME= 244;
	public static final int  PVP_LAST_BATTLE_TIME_PRE= 233;
	public static final int MESSAGE_PVPX= 234;
	
	public static final int MAP_DESP_0= 235;
	public static final int MAP_DESP_1= 236;
	public static final int MAP_DESP_2= 237;
	public static final int MAP_DESP_3= 238;
	public static final int MAP_DESP_4= 239;
	public static final int MAP_DESP_5= 240;
	
	public static final int DIALOG_NO_ENOUGH_STA= 74;
	public static final int DIALOG_OPTIONS= 75;
	public static final int DIALOG_SELL_HERO_CONFIRM= 76;
	public static final int DIALOG_DOWNLOAD_TITLE= 77;
	public static final int DIALOG_DOWNLOAD_CONTENT= 78;
	public static final int DIALOG_DOWNLOAD_ERROR_TITLE= 79;
	public static final int DIALOG_DOWNLOAD_ERROR_CONTENT= 80;
	public static final int DIALOG_DOWNLOAD_SUCCESS_TITLE= 81;
	public static final int DIALOG_DOWNLOAD_SUCCESS_CONTENT= 82;
	public static final int DIALOG_WARN_NO_NETWORK_TITLE= 83;
	public static final int DIALOG_WARN_NO_NETWORK_CONTENT= 84;
	public static final int DIALOG_WARN_COMPOSE_SUCCESS_TITLE= 85;
	public static final int DIALOG_WARN_COMPOSE_SUCCESS_CONTENT= 86;
	public static final int DIALOG_WARN_DECOMPOSE_SUCCESS_TITLE= 87;
	public static final int DIALOG_WARN_DECOMPOSE_SUCCESS_CONTENT= 88;
	public static final int DIALOG_BACK_TO_MAIN_TITLE= 89;
	public static final int DIALOG_BACK_TO_MAIN_CONTENT= 90;
	public static final int DIALOG_FRIEND_REACH_MAX_TITLE= 91;
	public static final int DIALOG_FRIEND_REACH_MAX_CONTENT= 92;
	public static final int DIALOG_LP_EVOLVE_TITLE= 93;
	public static final int DIALOG_LP_EVOLVE_CONTENT= 94;
	
	public static final int DIALOG_LP_MAP_TITLE= 95;
	public static final int DIALOG_LP_MAP_CONTENT= 96;
	
	public static final int LAST_LOGIN_TIME= 225;
	public static final int MY_ID= 224;
	public static final int STA= 223;
	public static final int FRAGMENT_PROGRESS= 222;
	public static final int FRIEND_X= 219;
	
	public static final int LOCK_REASON_0= 226;
	public static final int LOCK_REASON_1= 227;
	public static final int UPDATE_EXP_TO_NEXT_LEVEL= 228;
	public static final int SLOT_ONE= 229;
	public static final int SLOT_TEN= 230;
	 
	
	/**
	 * Each line-based loader catches only IOException. A NumberFormatException from a bad id line
	 * in the card, map or reward file therefore leaves load, and the loaders after it in this
	 * sequence do not run. initStoryList is last and catches any Exception.
	 */
	public static void load(String locale){
		loadCommon(locale);
		loadCardNameAndDesp(locale);
		loadTutorial(locale);
		loadMap(locale);
		loadSkills(locale);
		loadReward(locale);
		loadButtons(locale);
		loadHelp(locale);
		loadTips(locale);
		initStoryList(locale);
	}
	
	
	/**
	 * Parses the whole JSON array first and clears story_list only after parsing succeeds, so a
	 * parse failure keeps the previous nodes. An element that is not a JSONObject, or that
	 * Utils.createStoryNode rejects with an exception, is caught by the catch below, leaving only
	 * the nodes added before it.
	 */
	private static void initStoryList(String locale) {
		try{  
			FileHandle file= Gdx.files.internal("locale/"+locale+"_story.json");
			
            JSONParser parser=new JSONParser();  
            JSONArray skills = (JSONArray)parser.parse(
            		new InputStreamReader(file.read()));
            
            // Cleared after parsing rather than before, so a file that fails to parse does not
            // wipe the nodes of a previously loaded locale.
            story_list.clear();

            for (Iterator<?> itr = skills.iterator(); itr.hasNext();) {
            	JSONObject obj = (JSONObject)itr.next();

            	// Each array element must be a JSONObject; any other element type throws
            	// ClassCastException here, which the outer catch handles.
            	StoryNode node = Utils.createStoryNode(obj);
            	story_list.put(node.id, node);
            }

        }catch(Exception e){  
             e.printStackTrace();  
        } 
		
	}


	/**
	 * The long argument is boxed to a Long key. The method returns null for an id absent from the
	 * story file, or before load has run.
	 */
	public static StoryNode getStoryNode(long story_id){
		
		return story_list.get(story_id);
		
	}


	/**
	 * Keys start at 1 so that each constant's value equals its line number in the file. Inserting
	 * or deleting a line in the middle of _common.dat shifts the text of every later id.
	 */
	private static void loadCommon(String locale){
		BufferedReader reader = null;
		String tempString = null;
		int lineNumber = 0;
		try {
			FileHandle file_handler= Gdx.files.internal("locale/"+locale+"_common.dat");
			// 64 is only the reader's buffer size; readLine still returns lines of any length.
			reader = new BufferedReader(new InputStreamReader(file_handler.read()), 64);
			lineNumber = 1;

			while ((tempString = reader.readLine()) != null) {
				// The map is not cleared first, so if a new locale's file is shorter, keys past
				// its last line keep the text of the earlier locale.
				locale_strings.put(lineNumber,tempString);
				lineNumber++;
			}
			// The finally block closes the reader again; closing an already closed BufferedReader
			// has no effect.
			reader.close();			
		} 
		catch (IOException e) {
			e.printStackTrace();

		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
	}
	
	/**
	 * Every line becomes one tip, blank lines included, in file order.
	 */
	private static void loadTips(String locale){
		BufferedReader reader = null;
		String tempString = null;
		try {
			locale_tips.clear();
			FileHandle file_handler= Gdx.files.internal("locale/"+locale+"_tips.dat");
			reader = new BufferedReader(new InputStreamReader(file_handler.read()), 64);

			while ((tempString = reader.readLine()) != null) {
				locale_tips.add(tempString);
			}
			reader.close();			
		} 
		catch (IOException e) {
			e.printStackTrace();

		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
	}
	
	/**
	 * Returns null when no tips are loaded. MathUtils.random(int) includes its upper bound, so
	 * passing size-1 gives indexes 0 to size-1; for five tips the index falls in 0 to 4.
	 */
	public static String getRandomTips(){
		String result = null;
		try{
			int size = locale_tips.size();
			if(size>0){
				result = locale_tips.get(MathUtils.random(size-1));
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Keys start at 0, so help_id N returns line N+1 of the help file, or null if the file is
	 * shorter.
	 */
	public static String getHelpString(int help_id){
		return locale_help.get(help_id);
	}
	
	private static void loadHelp(String locale){
		BufferedReader reader = null;
		String tempString = null;
		// Unlike loadCommon and loadSkills, the counter stays at 0 before the loop, which makes
		// the help map 0-based.
		int lineNumber = 0;
		try {
			FileHandle file_handler= Gdx.files.internal("locale/"+locale+"_help.dat");
			reader = new BufferedReader(new InputStreamReader(file_handler.read()), 64);

			while ((tempString = reader.readLine()) != null) {
				locale_help.put(lineNumber,tempString);
				lineNumber++;
			}
			
			reader.close();			
		} 
		catch (IOException e) {
			e.printStackTrace();

		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
	}
	
	/**
	 * For "en" or null this returns before touching the map. An English session then gets null
	 * from getButtonString, unless an earlier load of another locale left entries, since the map
	 * is never cleared.
	 */
	private static void loadButtons(String locale){
		if(locale == null || locale.equals("en"))return;
		
		BufferedReader reader = null;
		String tempString1 = null;
		String tempString2 = null;
		try {
			FileHandle file_handler= Gdx.files.internal("locale/"+locale+"_button.dat");
			reader = new BufferedReader(new InputStreamReader(file_handler.read()), 64);

			// lines come in pairs: button name, then its translation
			while ((tempString1 = reader.readLine()) != null) {
				// With an odd number of lines, the last key's partner readLine returns null, and
				// the key is stored with a null value.
				tempString2 = reader.readLine();
				locale_button_name.put(tempString1,tempString2);
				
			}
			
			reader.close();			
		} 
		catch (IOException e) {
			e.printStackTrace();

		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
	}
	
	/**
	 * The key must equal the first line of a pair exactly. A missing key, or a key stored with no
	 * partner line, both return null.
	 */
	public static String getButtonString(String button_name){
		return locale_button_name.get(button_name);
	}
	private static void loadSkills(String locale){
		BufferedReader reader = null;
		String tempString = null;
		// Set to 1 before the loop so the skill map is 1-based, matching SKILL_ACTIVE_NAME_1 = 1.
		int lineNumber = 0;
		try {
			FileHandle file_handler= Gdx.files.internal("locale/"+locale+"_skill.dat");
			reader = new BufferedReader(new InputStreamReader(file_handler.read()), 64);
			lineNumber = 1;

			while ((tempString = reader.readLine()) != null) {
				locale_skills.put(lineNumber,tempString);
				lineNumber++;
			}
			
			reader.close();			
		} 
		catch (IOException e) {
			e.printStackTrace();

		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
	}
	
	/**
	 * Each entry takes three lines: a decimal id, then a name, then a description. For example,
	 * the lines "7", "Gold", "Coins" map 7 to "Gold" in locale_reward_name and 7 to "Coins" in
	 * locale_reward_desp.
	 */
	private static void loadReward(String locale){
		BufferedReader reader = null;
		String tempString = null;

		int line_count=0;
		try {
			FileHandle file_handler= Gdx.files.internal("locale/"+locale+"_reward.dat");
			reader = new BufferedReader(new InputStreamReader(file_handler.read()), 64);

			// each entry: id line, name line, description line
			while ((tempString = reader.readLine()) != null) {
				// Integer.parseInt rejects blank lines and surrounding spaces. Its
				// NumberFormatException is not an IOException, so it escapes this method and load.
				line_count=Integer.parseInt(tempString);
				
				// If the file ends in the middle of a record, readLine returns null and that null
				// is stored as the name or description.
				tempString= reader.readLine();
				locale_reward_name.put(line_count, tempString);
				
				tempString= reader.readLine();
				locale_reward_desp.put(line_count, tempString);
			}
			reader.close();			
		} 
		catch (IOException e) {
			e.printStackTrace();

		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
	}
	/**
	 * Entries are two-line records, a decimal id followed by the map name. For example, "12" then
	 * "Harbor" maps 12 to "Harbor".
	 */
	private static void loadMap(String locale){
		BufferedReader reader = null;
		String tempString = null;

		int map_id=0;
		try {
			FileHandle file_handler= Gdx.files.internal("locale/"+locale+"_map.dat");
			reader = new BufferedReader(new InputStreamReader(file_handler.read()), 64);

			while ((tempString = reader.readLine()) != null) {
				// Same parse rule as loadReward: a non-numeric id line throws
				// NumberFormatException out of load.
				map_id=Integer.parseInt(tempString);
				
				tempString= reader.readLine();
				locale_map_names.put(map_id, tempString);
			}
			reader.close();			
		} 
		catch (IOException e) {
			e.printStackTrace();

		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
	}
	
	public static String getMapName(int map_id){
		return locale_map_names.get(map_id);
	}
	/**
	 * Entries are three-line records, card id then name then description, stored under the same id
	 * in both card maps. A duplicate id overwrites the earlier record in both maps.
	 */
	private static void loadCardNameAndDesp(String locale){
		BufferedReader reader = null;
		String tempString = null;

		int card_index=0;
		String name= null;
		String desp=null;
		try {
			FileHandle file_handler= Gdx.files.internal("locale/"+locale+"_card.dat");
			reader = new BufferedReader(new InputStreamReader(file_handler.read()), 64);

			while ((tempString = reader.readLine()) != null) {
				// A non-numeric or padded id line throws NumberFormatException, which escapes this
				// method and load.
				card_index=Integer.parseInt(tempString);
				
				name= reader.readLine();
				desp = reader.readLine();
				
				locale_hero_names.put(card_index, name);
				locale_hero_desps.put(card_index, desp);
			}
			
			reader.close();			
		} 
		catch (IOException e) {
			e.printStackTrace();

		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
	}
	/**
	 * The counter starts at 0, so the first tutorial line is stored under tutorial_step_0.
	 */
	private static void loadTutorial(String locale){
		BufferedReader reader = null;
		String tempString = null;
		int lineNumber = 0;
		try {
			FileHandle file_handler= Gdx.files.internal("locale/"+locale+"_tutorial.dat");
			reader = new BufferedReader(new InputStreamReader(file_handler.read()), 64);

			while ((tempString = reader.readLine()) != null) {
				locale_tutorial_strings.put(lineNumber,tempString);
				lineNumber++;
			}
			
			reader.close();			
		} 
		catch (IOException e) {
			e.printStackTrace();

		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
	}
	
	
	/**
	 * The int is boxed for the map lookup. The method returns null for an id that did not appear
	 * in the card file.
	 */
	public static String getCardName(int card_index){
		String result= null;
		try {
			result = locale_hero_names.get(card_index);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
		
	}
	
	/**
	 * Returns null for an unknown id. It also returns null when that id's record was cut short at
	 * the end of the file.
	 */
	public static String getCardDesp(int card_index){
		String result= null;
		try {
			result = locale_hero_desps.get(card_index);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
		
	}

	// resolves the id through the constant field with the given name
	public static String getString(String xx){
		int id = -1;
		
		try {
			Class<?> c = LocaleManager.class;
			// getInt(null) reads a static field. Any static int field resolves, including
			// tutorial_step_N, but the result is always looked up in the common map. A non-int
			// field such as a map throws IllegalArgumentException, which is caught, leaving id at
			// -1.
			id = c.getDeclaredField(xx).getInt(null);
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (NoSuchFieldException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return locale_strings.get(id);
	}
	
	/**
	 * Uses the same 0-based keys as the tutorial file, so tutorial_step_0 returns its first line.
	 */
	public static String getTutorialString(int tutorial_step){
		return locale_tutorial_strings.get(tutorial_step);
	}
	
	/**
	 * Returns null for an id with no record in the reward file.
	 */
	public static String getRewardName(int reward_id){
		return locale_reward_name.get(reward_id);
	}
	public static String getRewardDesp(int reward_id){
		return locale_reward_desp.get(reward_id);
	}
	public static String getSkillString(String xx){
		int id = -1;
		
		try {
			Class<?> c = LocaleManager.class;
			id = c.getDeclaredField(xx).getInt(null);
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (NoSuchFieldException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// An unresolved name leaves id at -1, which is never a key in the 1-based skill map, so
		// the result is null.
		return locale_skills.get(id);
	}
	
}
