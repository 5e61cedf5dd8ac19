/*
 * Plain field holder for one player's account values, such as experience, coin, diamond, strength
 * and win and loss counts; it has no methods, and every field starts at zero or null.
 */
package com.ralvanix.cardgame.model;

public class Player
{
	public int current_team_index;
	public long exp_total;
	public long coin;
	public long diamond;
	public int leadership;
	public int max_cards;
	public int max_friends;
	public int strength;
	public int strength_limit;
	public long strength_timestamp;
	public String mcode;
	public String user_id;
	public String user_name;
	public int level;
	public int friend_point;
	public int map_normal;
	public int map_special;
	public int win_times;
	public int lose_times;
	public int free_spins;
}
