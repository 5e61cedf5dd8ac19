/*
 * Looks up, by active skill type, the counter values and animation id a battle uses. Every public
 * getter goes through getRow, which reloads the table when it is null, so calling init first is
 * optional and a call after dispose still works. The round getters split a packed type×100 + level
 * value and take one off per level above 1, never going below 1.
 */
package com.ralvanix.cardgame.data;

/**
 * Battle timing of the 34 active skills (card.dat column 29, locale _skill.dat
 * SKILL_ACTIVE_NAME_1..34) and the animation each plays.
 *
 * A hero's skill counter starts at the first round and drops by one per turn; at 0 the hero's
 * next turn is the skill (Versus draws it at the middle of the step bar), after which the counter
 * is set to the round again. So the first skill comes after first-round normal attacks and then
 * one every round normal attacks. Each skill level above 1 shortens both by one, down to 1.
 *
 * The animation id is the skillid of the skill's entry in skills/skillData.json. Normal attacks
 * use ids 0, 1, 3, 12 and 27 through Versus.skill_normal_carrer; active skill k plays id k, and
 * Versus gives ids 19 and 28 their own fade moves.
 */
public class Skill {

	/**
	 * Column indexes into a SKILL_TABLE row.
	 */
	private static final int ROUND = 0;
	private static final int FIRST_ROUND = 1;
	private static final int ANIMATION_ID = 2;

	/**
	 * Row k-1 is active skill type k: { round, first round, animation id }.
	 */
	private static final int[][] SKILL_TABLE = {
		{ 3, 2, 1 }, { 3, 2, 2 }, { 4, 3, 3 }, { 3, 2, 4 }, { 4, 3, 5 },
		{ 3, 1, 6 }, { 4, 2, 7 }, { 5, 3, 8 }, { 3, 2, 9 }, { 4, 3, 10 },
		{ 3, 2, 11 }, { 4, 2, 12 }, { 5, 3, 13 }, { 3, 2, 14 }, { 4, 3, 15 },
		{ 3, 1, 16 }, { 4, 3, 17 }, { 5, 4, 18 }, { 3, 2, 19 }, { 4, 2, 20 },
		{ 3, 2, 21 }, { 4, 3, 22 }, { 5, 3, 23 }, { 3, 2, 24 }, { 4, 2, 25 },
		{ 5, 4, 26 }, { 3, 2, 27 }, { 3, 2, 28 }, { 4, 3, 29 }, { 5, 3, 30 },
		{ 4, 2, 31 }, { 5, 4, 32 }, { 6, 4, 33 }, { 6, 5, 34 },
	};

	/**
	 * After init this points at SKILL_TABLE itself, so the rows are shared rather than copied; it
	 * is null before init and after dispose.
	 */
	private static int[][] skill_table;

	public static void init() {
		skill_table = SKILL_TABLE;
	}

	public static void dispose() {
		skill_table = null;
	}

	/**
	 * The counter's reload value. skill_active_type is type×100 + level (Hero); a hero with no
	 * active skill gets -1, so its counter never reaches 0.
	 */
	public static int getSkillRound(int skill_active_type) {
		return getRound(skill_active_type, ROUND);
	}

	/**
	 * The counter's value at the start of a battle; -1 for no active skill.
	 */
	public static int getSkillFirstRound(int skill_active_type) {
		return getRound(skill_active_type, FIRST_ROUND);
	}

	/**
	 * skill_type is the type without the level (the round's atk_skill / 100). -1 means no
	 * animation.
	 */
	public static int getSkillAnimationId(int skill_type) {
		int[] row = getRow(skill_type);
		return row == null ? -1 : row[ANIMATION_ID];
	}

	private static int getRound(int skill_active_type, int column) {
		int[] row = getRow(skill_active_type / 100);
		if (row == null) {
			return -1;
		}
		// A level of 0 counts as level 1. Example: 1203 is type 12, row { 4, 2, 12 }, level 3,
		// giving round 4 - 2 = 2 and first round max(1, 2 - 2) = 1.
		int level = Math.max(1, skill_active_type % 100);
		return Math.max(1, row[column] - (level - 1));
	}

	private static int[] getRow(int skill_type) {
		if (skill_table == null) {
			init();
		}
		// Types of 0 and below, and above 34, have no row. A packed value under 100 divides to
		// type 0, so it reads as no skill.
		if (skill_type < 1 || skill_type > skill_table.length) {
			return null;
		}
		return skill_table[skill_type - 1];
	}
}
