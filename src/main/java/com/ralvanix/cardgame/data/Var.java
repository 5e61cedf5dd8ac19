/*
 * Holds the int, float and String constants that the rest of the game reads as codes: warning
 * kinds, screen modes, button and dialog ids, prices, unlock levels, timers, mail, reward,
 * tutorial and font codes. No code runs here. Other classes compare or switch on these values, so
 * a number only has meaning within the group it is read with, and the same number can appear in
 * different groups (7 is both BUTTON_MESSAGE and BUTTON_SHOP_0). Four float fields near the end
 * are static but not final, so they are the only state this class holds, and every reader in the
 * process sees the same values.
 */
package com.ralvanix.cardgame.data;

/**
 * Has only static members and the implicit default constructor, so callers always reach a value as
 * Var.NAME.
 */
public class Var {
	
	/**
	 * The WARN_ values form one set of codes. Within 1 to 33, the numbers 5, 11, 16 and 25 to 27
	 * are not taken. From 23 onward the values are declared out of numeric order (33, 32, 31 and
	 * so on), so check the whole block before choosing a number for a new kind.
	 */
	public static final int  WARN_COIN				= 1;
	public static final int  WARN_DIAMOND			= 2;
	public static final int  WARN_FRIEND_POINT		= 3;
	public static final int  WARN_STRENGTH_IS_FULL	= 4;
	public static final int  WARN_CAPTAIN_NEEDED	= 6;
	public static final int  WARN_EAT_CARD_BIGGER	= 7;
	public static final int  WARN_SERVER_ERROR_TRY_AGAIN	= 8;
	public static final int  WARN_DELETE_MESSAGE	/**当删除信息的时候的提示用户操作*/
													= 9;
	public static final int  WARN_DELETE_FRIEND		/**当删除朋友的时候提示用户操作*/
													= 10;
	public static final int  WARN_PVP_TIE			/**当PVP对战的时候如果玩家战斗败了的时候*/
													= 12;
	public static final int  WARN_PVP_EXIT			/**当在PVP对战开始的时候点击了EXIT按钮的时候的提示信息操作*/
													= 13;
	public static final int  WARN_TIME_OUT			/**PVP超时*/
													= 14;
	public static final int  WARN_FACEBOOK_UNBIND	/**当解绑FACEBOOK的时候*/
													= 15;
	public static final int  WARN_FACEBOOK_SELECT_A	/**FACEBOOK登录确认，固定创建一个新帐号*/
													= 17;
	public static final int  WARN_FACEBOOK_SELECT_B	/**FACEBOOK登录确认，固定删除旧帐号*/
													= 18;
	public static final int  WARN_DOWNLOAD_SUCCESS	/**DOWNLOAD SUCCESS*/
													= 19;
	public static final int  WARN_COMPOSE_SUCCESS	/**碎片合成指定英雄*/
													= 20;
	public static final int  WARN_DECOMPOSE_SUCCESS	/**碎片分解成碎片*/
													= 21;
	public static final int  WARN_FRIEND_REACH_MAX	/**朋友达到上限*/
													= 22;
	public static final int  WARN_LP_OVERFLOW_EVOLVE/**进化数值溢出，LP将达到上限*/
													= 23;
	public static final int  WARN_LP_OVERFLOW_MAP	/**地图LP收集，LP达到上限*/
													= 24;
	public static final int  WARN_PACKAGE_MEET_MAX	/**当玩家扩包的时候，背包达到上限的时候*/
													= 33;
	public static final int  WARN_PVP_MORE_CHANCE	/**当用户在对战时必须完成当前的对战，没有次数的时候*/
													= 32;
													
	public static final int  WARN_CLEAR_GAME_DATA	/**删除游戏所有数据，提示用户真的所有数据都会被清除吗*/
													= 31;
	public static final int  WARN_PVP_TIME_COOL_DOWN/**当用户在对战时，倒计时*/
													= 30;
	public static final int  WARN_PVP_COST_DIAMOND	/**检测是否需要钻石*/
													= 29;
	
	public static final int  WARN_CLIENT_UPGRADE	/**版本更新提示*/
													= 28;
	
	
	
	/**
	 * These two are 0 and 1, a numbering separate from the BUTTON_DIALOG_ values below, where
	 * confirm is 11 and cancel is 12.
	 */
	public static final int	 BUTTON_CONFIRM			= 0;
	public static final int	 BUTTON_CANCEL			= 1;
	
	/**
	 * Screen and list modes are numbered 1 to 21. Of these, 12 and 16 are not used by any
	 * constant, and 20 is taken only by MAIN_FRIEND_BACK, declared near the end of the class.
	 */
	public static final int MAIN_HEROS_LIST				= 1;
	public static final int MAIN_HEROS_SELL_LIST		= 2;
	public static final int MAIN_HERO_EVOLVE1_LIST		= 3;
	public static final int MAIN_HERO_EVOLVE2			= 4;
	public static final int MAIN_HERO_EVOLVE3_EAT_LIST	= 5;
	public static final int MAIN_HERO_UPDATE1_LIST		= 6;
	public static final int MAIN_HERO_UPDATE2			= 7;
	public static final int MAIN_HERO_UPDATE3_EAT_LIST	= 8;
	public static final int MAIN_HERO_SELECT_CAPTAIN	= 9;
	public static final int MAIN_HERO_SELECT_MEMBER		= 10;
	public static final int MAIN_PVP_MATCHING			= 11;
	public static final int MAP_ACTIVITY				= 13;
	public static final int MAP_ACTIVITY_DD				= 14;
	public static final int MAIN_SHOP_COIN				= 14;
	public static final int MAIN_SHOP_DIAMOND			= 15;
	public static final int MAIN_COLLECT				= 17;
	public static final int MAIN_MENU					= 18;
	public static final int MAIN_SELECT_FRIEND			= 19;
	public static final int MAIN_BOSS_TIPS				= 21;
	
	
	/**
	 * Menu buttons take 1 to 7, and the shop buttons that follow start at 7. BUTTON_MESSAGE and
	 * BUTTON_SHOP_0 therefore share a value, and only the place that reads them keeps them apart.
	 */
	public static final int	 BUTTON_HEROS			= 1;
	public static final int	 BUTTON_UPDATE			= 2;
	public static final int	 BUTTON_EVOLVE			= 3;
	public static final int	 BUTTON_FRAGMENT		= 4;
	public static final int	 BUTTON_REWARD			= 5;
	public static final int	 BUTTON_MENU			= 6;
	public static final int	 BUTTON_MESSAGE			= 7;
	
	/**
	 * The six shop slots have consecutive values 7 to 12, so slot i is BUTTON_SHOP_0 + i. For
	 * example, 7 + 3 = 10, which is BUTTON_SHOP_3.
	 */
	public static final int	 BUTTON_SHOP_0			= 7;
	public static final int	 BUTTON_SHOP_1			= 8;
	public static final int	 BUTTON_SHOP_2			= 9;
	public static final int	 BUTTON_SHOP_3			= 10;
	public static final int	 BUTTON_SHOP_4			= 11;
	public static final int	 BUTTON_SHOP_5			= 12;
	
	/**
	 * In this block and the next, some numbers name more than one button: 2 is both
	 * FACEBOOK_SELECT_B and PICKUP, and 11 is both CONFIRM and CONFIRM_SELECTED. The value alone
	 * therefore does not tell these buttons apart.
	 */
	public static final int	 BUTTON_DIALOG_EXIT		= 4;
	public static final int	 BUTTON_DIALOG_CLOSE	= 5;
	public static final int	 BUTTON_DIALOG_CONFIRM	= 11;
	public static final int	 BUTTON_DIALOG_CANCEL	= 12;
	
	public static final int	 BUTTON_DIALOG_CONFIRM_WARN 	= 7;
	public static final int	 BUTTON_DIALOG_CONFIRM_RETREAT 	= 6;
	public static final int	 BUTTON_DIALOG_CONFIRM_RELIVE 	= 8;
	public static final int	 BUTTON_DIALOG_CANCEL_RELIVE 	= 9;
	public static final int	 BUTTON_DIALOG_CONFIRM_TIE 		= 10;
	public static final int	 BUTTON_DIALOG_CONFIRM_LOSE 	= 13;
	public static final int	 BUTTON_DIALOG_CONFIRM_BIND_FACEBOOK 	= 14;
	public static final int	 BUTTON_DIALOG_CANCEL_BIND_FACEBOOK 	= 15;
	public static final int	 BUTTON_DIALOG_FACEBOOK_SELECT_A 		= 1;
	public static final int	 BUTTON_DIALOG_FACEBOOK_SELECT_B 		= 2;
	public static final int	 BUTTON_DIALOG_OPTIONS 					= 3;
	public static final int	 BUTTON_DIALOG_PICKUP 					= 2;
	public static final int	 BUTTON_DIALOG_WARN_CONFIRM 			= 16;
	public static final int	 BUTTON_DIALOG_WARN_CANCEL 				= 17;
	
	/**
	 * These continue the dialog button numbers. The values 20 and 21 are not taken anywhere in the
	 * BUTTON_DIALOG_ range, which runs up to 22.
	 */
	public static final int	 BUTTON_SELECT_ALL 						= 18;
	public static final int	 BUTTON_CONFIRM_SELECTED 				= 11;
	public static final int	 BUTTON_DIALOG_CONFIRM_SELL 			= 22;
	public static final int	 BUTTON_DIALOG_CANCEL_SELL 				= 19;
	
	/**
	 * Every DIAMOND_*_COST constant in this file is 10. Each is a separate field, so changing one
	 * price leaves the others as they are.
	 */
	public static final int	 COUNT_STRENGTH_ADD		= 60;
	public static final int	 COUNT_PACKAGE_ADD		= 5;
	public static final int	 DIAMOND_REVIVE_COST	= 10;
	public static final int	 DIAMOND_PVP_COST		= 10;
	
	/**
	 * Purchase kinds 1 to 4 are ordered coin, diamond, strength, package. The X_ codes further
	 * down order 1 to 4 as coin, diamond, exp, strength, so the two sets agree only for 1 and 2.
	 */
	public static final int  BUY_ITEM_COIN			= 1;
	public static final int  BUY_ITEM_DIAMOND		= 2;
	public static final int  BUY_ITEM_STRENGTH		= 3;
	public static final int  BUY_ITEM_PACKAGE		= 4;
	
	public static final int	 DIAMOND_BUY_STRENGTH_COST	= 10;
	public static final int	 DIAMOND_BUY_PACKAGE_COST	= 10;
	public static final int	 DIAMOND_PVP_CHANCE_COST	= 10;
	
	public static final int	 FRIEND_POINT_RANDOM 	= 5;
	public static final int	 FRIEND_POINT_FRIEND 	= 10;
	
	/**
	 * Dialog ids run from 1 to 51 with no constant for 3, 5, 9 or 40. Some are declared out of
	 * order (15 comes before 13), so search the whole block before adding an id.
	 */
	public static final int  DIALOG_HERO_INFO       = 1;
	public static final int	 DIALOG_EXIT			= 2;
	
	public static final int	 DIALOG_RECONNECT		= 4;
	public static final int	 DIALOG_GAME_PAUSE		= 6;
	public static final int	 DIALOG_GAME_OPTIONS	= 7;
	public static final int	 DIALOG_GAME_EXIT		= 8;
	public static final int	 DIALOG_GAME_PICKUP		= 10;
	public static final int	 DIALOG_MAIL_DETAIL		= 11;
	public static final int	 DIALOG_FRIEND_DETAIL	= 12;
	public static final int	 DIALOG_EDIT_MESSAGES	= 15;
	public static final int	 DIALOG_CHANGE_NAME		= 13;
	public static final int	 DIALOG_FRIEND_NAME_SEARCH	= 14;
	public static final int	 DIALOG_SELECT_SLOT		= 16;
	public static final int	 DIALOG_WARNING		= 17;
	public static final int	 DIALOG_LOADING		= 18;
	public static final int	 DIALOG_LOADING_X	= 19;
	public static final int	 DIALOG_SORT_HERO		= 20;
	
	public static final int	 DIALOG_GAME_RELIVE		= 21;
	public static final int	 DIALOG_GAME_TIE		= 22;
	public static final int	 DIALOG_BUY_PACKAGE		= 23;
	public static final int	 DIALOG_PACKAGE_FULL	= 24;
	
	public static final int	 DIALOG_DAILY_REWARD	= 25;
	public static final int	 DIALOG_MENU_LATEST_EVENT	= 26;
	
	public static final int	 DIALOG_MENU_ABOUT	= 27;
	public static final int	 DIALOG_MENU_HELP	= 28;
	public static final int	 DIALOG_BUY_STRENGTH	= 29;
	public static final int	 DIALOG_BIND_FACEBOOK	= 30;
	public static final int	 DIALOG_FACEBOOK_SELECT = 31;
	public static final int	 DIALOG_FRAGMENT	 	= 32;
	public static final int	 DIALOG_SELL_HERO_CONFIRM = 33;
	public static final int	 DIALOG_DOWNLOAD_FILES 		= 34;
	public static final int	 DIALOG_DOWNLOAD_ERROR 		= 35;
	public static final int	 DIALOG_DOWNLOAD_PROGRESS 	= 36;
	public static final int	 DIALOG_NO_NETWORK			= 37;
	public static final int	 DIALOG_BACK_TO_MAIN		= 38;
	public static final int	 DIALOG_RATE_GAME			= 39;
	public static final int	 DIALOG_EXIT_NEW			= 41;
	public static final int	 DIALOG_GOOGLE_INVITE 			= 42;
	public static final int	 DIALOG_UPGRADE_INFO 			= 43;
	public static final int	 DIALOG_NEWS 					= 44;
	public static final int	 DIALOG_FRAGMENT_FROM			= 45;
	public static final int	 DIALOG_PVPMEMBER_DETAIL		= 46;
	public static final int	 DIALOG_KICK_OFF				= 47;
	public static final int	 DIALOG_MAP_CLEAR_RESULT		= 48;
	public static final int	 DIALOG_BUY_MAPCLEAR			= 49;
	public static final int	 DIALOG_WORLD_CHAT				= 50;
	public static final int	 DIALOG_SEND_MESSAGE			= 51;
	
	public static final int	 DIAMOND_BUY_MAPCLEAR_COST		= 10;
	
	public static final int	 MAPCLEAR_FREE_COUNT		= 20;
	
	
	
	/**
	 * LOCK_TEAM_B, C and D step through 20, 30 and 40. LOCK_FACEBOOK and LOCK_SPECIAL are both 10,
	 * and LOCK_TEAM_B, LOCK_ACTIVITY and LOCK_FRAGMENT are all 20. Comparing one number against
	 * these gives the same answer for every constant that shares a value.
	 */
	public static final int	 LOCK_TEAM_EDIT	= 3;
	public static final int	 LOCK_SLOT	= 5;
	public static final int	 LOCK_FACEBOOK	= 10;
	public static final int	 LOCK_SPECIAL	= 10;
	public static final int	 LOCK_TEAM_B	= 20;
	public static final int	 LOCK_TEAM_C	= 30;
	public static final int	 LOCK_TEAM_D	= 40;
	public static final int	 LOCK_UPDATE	= 7;
	public static final int	 LOCK_UPGRADE	= 8;
	public static final int	 LOCK_PVP		= 15;
	public static final int	 LOCK_ACTIVITY	= 20;
	public static final int	 LOCK_FRAGMENT	= 20;
	
	/**
	 * Each product is computed as an int at compile time. 5*1000*60 is 300,000, which is five
	 * minutes if read as milliseconds. TIME_8_HOUR is 28,800,000 and TIME_PVP_COOL_DOWN is
	 * 600,000. An int holds at most 2,147,483,647, so a span written this way fits for 24 days
	 * (2,073,600,000) but overflows at 25 days (2,160,000,000).
	 */
	public static final int	 TIME_REFRESH	= 5*1000*60;
	public static final int	 TIME_8_HOUR	= 8*1000*60*60;
	public static final int	 TIME_PVP_COOL_DOWN	= 10*1000*60;
	
	
	/**
	 * Delete actions use 21 to 23 and reading uses 20. This range lies above the MAIL_TYPE_ values
	 * 1 to 8, so no action code equals a mail type.
	 */
	public static final int	 MAIL_DELETE_SYSTEM = 21;
	public static final int	 MAIL_DELETE_FRIEND = 22;
	public static final int	 MAIL_DELETE_PVP 	= 23;
	public static final int	 MAIL_READING 		= 20;
	
	public static final int	 MAIL_TYPE_FRIENDS_SEND = 1;
	public static final int	 MAIL_TYPE_FRIENDS_RECV = 2;
	public static final int	 MAIL_TYPE_COIN 		= 3;
	public static final int	 MAIL_TYPE_DIAMOND 		= 4;
	public static final int	 MAIL_TYPE_EXP 			= 5;
	public static final int	 MAIL_TYPE_STRENGTH 	= 6;
	public static final int	 MAIL_TYPE_FRIEND_POINT = 7;
	public static final int	 MAIL_TYPE_PVP_ATTACK = 8;
	
	/**
	 * The sort keys are consecutive from 0, so they can index a four-entry array directly.
	 */
	public static final int	 SORT_BY_TYPE 	= 0;
	public static final int	 SORT_BY_TIME 	= 1;
	public static final int	 SORT_BY_STAR 	= 2;
	public static final int	 SORT_BY_LEVEL 	= 3;
	
	/**
	 * Each HERO_TYPE_ value equals its suffix, so a type can be used directly as an index from 0
	 * to 3.
	 */
	public static final int  HERO_TYPE_0= 0;
	public static final int  HERO_TYPE_1= 1;
	public static final int  HERO_TYPE_2= 2;
	public static final int  HERO_TYPE_3= 3;
	
	public static final int  CARD_TYPE_NORMAL	= 1;
	public static final int  CARD_TYPE_XP		= 2;
	
	/**
	 * facebook相关
	 */
	public static final int  STUFF_FACEBOOK_LOGIN  = 1;
	/**
	 * Within this class, no two STUFF_ codes below 100 are equal, so all of them can share one
	 * switch without a duplicate case.
	 */
	public static final int  STUFF_FACEBOOK_LOGOUT = 2;
	public static final int  STUFF_FETCH_FACEBOOKNAME = 3;
	public static final int  STUFF_FETCH_FRIENDS	  = 4;
	
	/**
	 * 加载框相关
	 */
	public static final int  STUFF_LOADING		= 5;
	public static final int  STUFF_STOP_LOADING	= 6;
	
	
	public static final int  STUFF_MORE_GAMES			= 7;
	
	public static final int  STUFF_RATE_GAME			= 8;
	
	public static final int  STUFF_FULLSCENE_VIEW		= 12;
	
	public static final int  STUFF_FULLSCENE_VIEW_EXIT	= 19;
	
	
	public static final int  STUFF_CLIENT_UPGRADE	= 23;
	public static final int  STUFF_UPGRADE_INFO		= 24;
	public static final int  STUFF_NEWS				= 25;
	public static final int  STUFF_CLOSE_FULLSCREEN	= 26;
	public static final int  STUFF_CLOSE_FULLSCREEN_SMALL	= 27;
	
	
	/**
	 * Each of these is 100000 plus a small number (28 to 31), which keeps them clear of every
	 * other STUFF_ code. SPECIAL_HIGH (100031) is declared before NORMAL_HIGH (100030).
	 */
	public static final int  STUFF_FLURRY_MAP_IN 		= 100028;
	public static final int  STUFF_FLURRY_MAP_WIN 		= 100029;
	public static final int  STUFF_FLURRY_MAP_SPECIAL_HIGH 		= 100031;
	public static final int  STUFF_FLURRY_MAP_NORMAL_HIGH 		= 100030;
	
	
	public static final int  STUFF_GOOGLE_LOGIN	= 10;
	public static final int  STUFF_GOOGLE_GAME	= 11;
	public static final int  STUFF_GOOGLE_INVITE	= 20;
	public static final int  STUFF_GOOGLE_INVITATIONS	= 21;
	public static final int  STUFF_GOOGLE_LOGOUT	= 22;

	
	/**
	 * SCENE类型
	 */
	public static final int SCENE_LOGIN = 0;
	/**
	 * Scene ids run 0 to 6 with no gaps, so seven scenes are defined here.
	 */
	public static final int SCENE_MAIN	= 1;
	public static final int SCENE_GAME	= 2;
	public static final int SCENE_VERSUS= 3;
	public static final int SCENE_REWARD= 4;
	public static final int SCENE_SLOT 	= 5;
	public static final int SCENE_PVP	= 6;
	
	/**
	 * These factors decrease (0.85, 0.6, 0.3) and are all below 1, so multiplying by any of them
	 * shrinks the value; for example, 2 × 0.3 = 0.6.
	 */
	public static final float TIME_SCALE_0= 0.85f;
	public static final float TIME_SCALE_1= 0.6f;
	public static final float TIME_SCALE_2= 0.3f;
	
	/**
	 * MAX_CARD_COUNT 200 divided by MAX_ONE_PAGE 20 gives ten full pages. At HERO_ITEM_HEIGHT 80
	 * per item, a page of 20 items is 1,600 units tall.
	 */
	public static final int	MAX_ONE_PAGE		= 20;
	public static final int	HERO_ITEM_HEIGHT	= 80;
	public static final int	MAX_CARD_COUNT		= 200;
	/**
	 * TIME_TIME_OUT is 16 out of TIME_TOTAL's 120, about 13 percent of the total.
	 */
	public static final int	TIME_TIME_OUT		= 16;		/** 时间到阈值*/
	public static final int	TIME_TOTAL			= 120;		/** 战斗时间最大值*/
	
	public static final float TUTORIAL_BASE_Y	= 0;
	/**
	 * These four are static but not final, so any code can reassign them and every later reader
	 * sees the new value. The numbers here are only their starting values.
	 */
	public static float touch_rxx			= 0.5f;		/** 触摸点x，y占总长度比例，默认居中0.5f*/
	public static float touch_rgb			= 0.6f;		/** 触摸点背景亮度，默认0.6f*/
	public static float time_fadein		= 0.4f;		/** 充满屏幕时间*/
	public static float time_slidein		= 0.5f;		/** 半滑动时间*/
	
	/**
	 * The game and versus scenes use the same 0.7 scale. Because the scales are two constants,
	 * either can change without affecting the other.
	 */
	public static final float CARD_SCALE_GAME	= 0.7f;
	public static final float CARD_SCALE_VERSUS	= 0.70f;
	

	/**
	 * String codes compared by content must match exactly, including case; ERR_HEROID_IN_EATLIST,
	 * for example, holds the mixed-case err_heroId_in_eatHeroList.
	 */
	public static final String ERR_SELECT_HERO_ERROR 	= "err_select_hero_not_exist";
	public static final String ERR_EVENT_NOT_EXIST 		= "err_event_not_exist";
	public static final String ERR_COIN_NOT_ENOUGH 		= "err_coin_not_enough";
	public static final String ERR_CASH_NOT_ENOUGH 		= "err_cash_not_enough";
	public static final String ERR_HERO_NOT_VALID 		= "err_hero_not_valid";
	public static final String ERR_TEAM_NOT_VALID 		= "err_team_not_valid";
	public static final String ERR_STRENGTH_NOT_ENOUGH 	= "err_strength_not_enough";
	public static final String ERR_NO_MORE_STEPS 		= "err_no_more_steps";
	public static final String ERR_HEROID_IN_EATLIST	= "err_heroId_in_eatHeroList";
	public static final String ERR_CHECKSUM_NOT_VALID 	= "err_checksum_not_valid";
	public static final String ERR_PLAYER_LOGIN_OTHER_PLACE 	= "err_player_login_other_place";
	public static final String ERR_FRIEND_ID_NOT_EXIST 		= "err_friendId_not_exist";
	public static final String ERR_PLAYER_PID_NOT_EXIST 	= "err_playerPid_not_exist";
	public static final String ERR_ACHIEVEMENT_NOT_VALID	= "err_achievement_not_valid";
	public static final String ERR_FRIEND_IS_SELF	 		= "err_friendId_is_self";
	
	public static final int X_COIN			= 1;
	public static final int X_DIAMOND			= 2;
	public static final int X_EXP				= 3;
	public static final int X_STRENGTH		= 4;
	
	public static final int FRIEND_MANAGE_ADD			= 1;
	public static final int FRIEND_MANAGE_CONFIRM		= 2;
	public static final int FRIEND_MANAGE_DELETE		= 3;

	/**
	 * HERO_ICON_NORMAL is -1, below the positive captain and friend codes, so a test for greater
	 * than zero separates marked heroes from plain ones.
	 */
	public static final int HERO_ICON_NORMAL	= -1;
	public static final int HERO_ICON_CAPTAIN	= 1;
	public static final int HERO_ICON_FRIEND	= 2;
	
	public static final int TEAM_TYPE_MAIN	= 0;
	public static final int TEAM_TYPE_PVP	= 1;
	
	
	/**
	 * As with the hero icons, MAP_DROP_NORMAL is -1 and the marked drop MAP_DROP_EXP_CARD is
	 * positive.
	 */
	public static final int MAP_DROP_NORMAL		= -1;
	public static final int MAP_DROP_EXP_CARD	= 1;
	
	/**
	 * Map kinds 9 to 12 are declared in the order 10, 9, 11, 12. The MAP_TYPE_ values 0 to 2 below
	 * are a separate set and overlap none of them.
	 */
	public static final int MAP_NORMAL_DD		= 10;
	public static final int MAP_NORMAL			= 9;
	public static final int MAP_SPECIAL			= 11;
	public static final int MAP_SPECIAL_DD		= 12;
	
	public static final int MAP_TYPE_NORMAL		= 0;
	public static final int MAP_TYPE_ACTIVITY	= 1;
	public static final int MAP_TYPE_SPECIAL	= 2;
	
	/**
	 * PVP_FREE_COUNT and PVP_COIN_COST (1,000 coins) are amounts, not PVP kinds, even though they
	 * are declared with the kinds 1 to 4.
	 */
	public static final int PVP_TYPE_GOOGLE		= 1;
	public static final int PVP_TYPE_NORMAL		= 2;
	public static final int PVP_TYPE_REVANGE	= 3;
	public static final int PVP_TYPE_REPLAY		= 4;
	public static final int PVP_FREE_COUNT		= 3;
	public static final int PVP_COIN_COST		= 1000;
	
	/**
	 * MAP and CARD both hold 2 while PIC holds 1. Each is its own constant, so raising one leaves
	 * the others unchanged.
	 */
	public static final int DATA_CLIENT_VERSION_PIC	=1;
	public static final int DATA_CLIENT_VERSION_MAP	=2;
	public static final int DATA_CLIENT_VERSION_CARD=2;
	
	/**
	 * Here success is 1 and error is 0, the reverse of process exit codes, where 0 means success.
	 * A check must therefore use these names rather than testing against 0.
	 */
	public static final int STATUS_SUCCESS	= 1;
	public static final int STATUS_ERROR	= 0;
	
	public static final int CHAPTER_START	= 0;
	public static final int CHAPTER_1		= 1;
	

	/**
	 * This fills 20, the only number between 1 and 21 that no other MAIN_ constant uses.
	 */
	public static final int MAIN_FRIEND_BACK = 20;
	
	/**
	 * 一些常量
	 */

	public static final int	 MAX_CONNECT_TIMES = 2;
	
	/**
	 * 战斗的结果
	 */
	
	public static final int  RESULT_BATTLE_LOSE = 0;
	/**
	 * A loss is 0, so an int field left at Java's default value reads as a loss until something
	 * sets it.
	 */
	public static final int  RESULT_BATTLE_WIN	= 1;
	public static final int  RESULT_BATTLE_TIE	= 2;
	
	public static final int  BATTLE_RESULT_KEEP_STRENGTH	= 1;
	public static final int  BATTLE_RESULT_COST_STRENGTH 	= 2;
	
	/**
	 * 标记列表
	 */
	
	public static final int  MARK_ATK_DOWN	= 0;
	/**
	 * Each stat has an even DOWN mark and the next odd UP mark, so value / 2 gives the stat and
	 * value % 2 the direction. For example, MARK_DEF_UP is 3: 3 / 2 = 1 (DEF) and 3 % 2 = 1 (up).
	 */
	public static final int  MARK_ATK_UP	= 1;
	public static final int  MARK_DEF_DOWN	= 2;
	public static final int  MARK_DEF_UP	= 3;
	public static final int  MARK_SPD_DOWN	= 4;
	public static final int  MARK_SPD_UP	= 5;
	
	/**
	 * Toast codes start at 10001, above every WARN_ and DIALOG_ value in this file, so they cannot
	 * equal any of those codes.
	 */
	public static final int  TOAST_FRIEND_ADD_SUCCESS	= 10001;
	public static final int  TOAST_MESSAGE_SENT_SUCCESS	= 10002;
	public static final int  TOAST_FACEBOOK_BIND_SUCCESS= 10003;
	public static final int  TOAST_TIME_OUT				= 10004;
	public static final int  TOAST_MEMORY_NOT_ENOUGH	= 10005;
	public static final int  TOAST_GOOGLE_PLUS_BIND_SUCCESS= 10006;
	public static final int  TOAST_LOGIN_IN_ANOTHER_DEVICES= 10007;
	
	public static final int  Message_FaceBookShare		= 3;
	
	/**
	 * REWARD_DAILY (10000) lies far above the other REWARD_ kinds, which run 1 to 6.
	 */
	public static final int  REWARD_COIN			= 1;
	public static final int  REWARD_EXP				= 2;
	public static final int  REWARD_CARD			= 3;
	public static final int  REWARD_FRAGMENT		= 4;
	public static final int  REWARD_STEP_COIN		= 5;
	public static final int  REWARD_STEP_EXP		= 6;
	public static final int  REWARD_DAILY			= 10000;
	
	public static final int  STEP_COIN			= 1;
	public static final int  STEP_EXP			= 2;
	public static final int  STEP_SMALL_MONSTER	= 3;
	public static final int  STEP_BIG_BOSS		= 4;
	public static final int  STEP_CARD			= 5;
	
	/**
	 * Role 0 is the main hero, 1 and 2 are teammates, and 3 and 4 are enemies, so a role of 3 or
	 * more is on the enemy side.
	 */
	public static final int  STORY_ROLE_MAIN_HERO		= 0;
	public static final int  STORY_ROLE_TEAMMEMBER1	= 1;
	public static final int  STORY_ROLE_TEAMMEMBER2	= 2;
	public static final int  STORY_ROLE_ENEMY1			= 3;
	public static final int  STORY_ROLE_ENEMY2			= 4;
	
	/**
	 * Font ids run 0 to 8 with no gaps, so they can index a nine-entry table.
	 */
	public static final int FONT_PL14			= 0;
	public static final int FONT_PL18BOLD		= 1;
	public static final int FONT_TARJAN14BOLD	= 2;
	public static final int FONT_TARJAN18BOLD	= 3;
	public static final int FONT_TARJAN18BOLDB	= 4;
	public static final int FONT_TARJAN24BOLD	= 5;
	public static final int FONT_TARJAN11		= 6;
	public static final int FONT_TARJAN60		= 7;
	public static final int FONT_TARJAN32		= 8;
	
	/**
	 * Sorted by value, the tutorial points run 13, 40, 70, 90, 150, 200, 210, 220, 230, 250, 260,
	 * 270, 350, 360, 400, 410, 420, 460. TUTORIAL_COMBAT is the smallest and TUTORIAL_NEXT the
	 * largest, though the declarations follow neither order.
	 */
	public static final int TUTORIAL_SLOT				= 40;
	public static final int TUTORIAL_COMBAT				= 13;
	public static final int TUTORIAL_COLLECT			= 200;
	public static final int TUTORIAL_FACEBOOK			= 150;
	public static final int TUTORIAL_EXP_CARD			= 350;
	public static final int TUTORIAL_SPEED				= 360;
	public static final int TUTORIAL_UPDATE				= 70;
	public static final int TUTORIAL_UPGRADE			= 90;
	public static final int TUTORIAL_FRIEND				= 230;
	public static final int TUTORIAL_MESSAGE			= 220;
	public static final int TUTORIAL_REWARD				= 210;
	public static final int TUTORIAL_PVP				= 270;
	public static final int TUTORIAL_MAP_SPECIAL		= 250;
	public static final int TUTORIAL_MAP_ACTIVITY		= 260;
	public static final int TUTORIAL_PVP_RESULT			= 400;
	public static final int TUTORIAL_PVP_REWARD			= 410;
	public static final int TUTORIAL_FRAGMENT			= 420;
	public static final int TUTORIAL_NEXT				= 460;
	
	public static final int PROTECT_LEVEL_NORMAL	= 1;
	public static final int PROTECT_LEVEL_TEAM		= 2;
	public static final int PROTECT_UPDATE_MATERIAL	= 3;
	public static final int PROTECT_MAIN_ROLE		= 4;
	
	public static final int SLOT_FRIEND_POINT		= 1;
	public static final int SLOT_DIAMOND			= 2;
	public static final int SLOT_FREE_SPINS			= 3;
	public static final int SLOT_FRIEND_POINT_TEN	= 4;
	public static final int SLOT_DIAMOND_TEN		= 5;
	public static final int SLOT_DIAMOND_FREE		= 6;
	
	/**
	 * Each _TEN price is nine times its _ONE price: 1,800 = 9 × 200 and 450 = 9 × 50.
	 */
	public static final int SLOT_ITEM_FRIEND_ONE	= 200;
	public static final int SLOT_ITEM_FRIEND_TEN	= 1800;
	public static final int SLOT_ITEM_DIAMOND_ONE	= 50;
	public static final int SLOT_ITEM_DIAMOND_TEN	= 450;
	
	public static final int EAT_HERO_COST = 200;
	
	
	/**
	 * Fragment totals and coin prices rise together: 15 and 20,000 for 4 stars, 30 and 50,000 for
	 * 5, and 50 and 100,000 for 6. UNCOMPOSE values exist only for 4 and 5 stars.
	 */
	public static final int	FRAGMENT_UNCOMPOSE_4_STAR		= 1;
	public static final int FRAGMENT_UNCOMPOSE_5_STAR		= 35;
	public static final int	FRAGMENT_COMPOSE_4_STAR_TOTAL	= 15;
	public static final int	FRAGMENT_COMPOSE_4_COIN			= 20000;
	public static final int	FRAGMENT_COMPOSE_5_STAR_TOTAL	= 30;
	public static final int	FRAGMENT_COMPOSE_5_COIN			= 50000;
	public static final int	FRAGMENT_COMPOSE_6_STAR_TOTAL	= 50;
	public static final int	FRAGMENT_COMPOSE_6_COIN			= 100000;
	
	public static final int FACEBOOK_SHARE_LEVEL_UP				= 0;
	public static final int FACEBOOK_SHARE_TASK_COMPLETE		= 1;
	public static final int FACEBOOK_SHARE_TUTORIAL_COMPLETED	= 2;
	
	public static final int TYPE_FACEBOOK	= 1;
	public static final int TYPE_GOOGLEPLUS	= 2;
	
	public static final int UI_MAIN = 0;
	
	/**
	 * Task reward kinds start at 0 with diamond, while the REWARD_ kinds start at 1 with coin, so
	 * the same number means different rewards in the two sets.
	 */
	public static final int TASK_REWARD_DIAMOND		= 0;
	public static final int TASK_REWARD_COIN		= 1;
	public static final int TASK_REWARD_STRENGTH	= 2;
	
	public static final int TEAM_MODIFY	= 1;
	public static final int TEAM_DELETE	= 2;
	public static final int TEAM_ADD	= 3;
	
}
