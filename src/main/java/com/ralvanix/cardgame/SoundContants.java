/*
 * Holds the file names of background music and sound effects as public static strings, one per
 * game situation: music for loading, menus, normal and boss battles and exploring, and short
 * effects for buttons, battle outcomes, enhancing, evolving, card draws, level-ups, rewards,
 * events and trades.
 */
package com.ralvanix.cardgame;

public class SoundContants {

	/**
	 * The music_ fields have lower-case names and the SOUND_ fields upper-case ones; every value
	 * is a bare file name with no folder.
	 */
	public static String music_loading = "bgtitle.ogg";
	public static String music_menu = "bgmenu.ogg";
	public static String music_boss_battle = "bgbossbattle.ogg";
	public static String music_normal_battle = "bgnormalbattle.ogg";
	public static String music_explore = "bgexpolore.ogg";
	
	public static String SOUND_BUTTON = "button.ogg";
	public static String SOUND_BATTLE_LOSE = "battle_lose.ogg";
	public static String SOUND_BATTLE_WIN = "battle_win.ogg";
	public static String SOUND_BATTLE_REVIVE = "revive.ogg";
	public static String SOUND_HERO_DEAD = "hero_death.ogg";
	public static String SOUND_BOSS_ALERT = "boss_alert.ogg";
	public static String SOUND_DISSELECT = "disselect.ogg";
	public static String SOUND_TASK_END = "task_end.ogg";
	public static String SOUND_MENU_ANIMATION = "menu_animation.ogg";
	
	public static String SOUND_ENHANCE_1 = "enhance_1.ogg";
	public static String SOUND_ENHANCE_2 = "enhance_2.ogg";

	public static String SOUND_EVOLVE_1 = "evolve_1.ogg";
	public static String SOUND_EVOLVE_2 = "evolve_2.ogg";
	
	public static String SOUND_SLOT_CARD_1 = "gotcha_1.ogg";
	public static String SOUND_SLOT_CARD_2 = "gotcha_2.ogg";
	public static String SOUND_LOST_CARD_3 = "gotcha_3.ogg";

	public static String SOUND_LEVEL_UP = "player_lvlup.ogg";
	public static String SOUND_CLAIM_REWARDS = "get_rewards.ogg";
	public static String SOUND_EVENT = "event.ogg";
	public static String SOUND_STEP = "footstep.ogg";
	public static String SOUND_ARRANGE_CARD = "arrange.ogg";
	
	public static String SOUND_COIN_TRADE = "trade.ogg";
}
