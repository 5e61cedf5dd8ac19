/*
 * Holds the daily login reward amounts copied from daily_reward_data. days_in_a_row is taken from
 * the message's last-login-days value, and the no-argument constructor leaves every field at 0.
 */
package com.ralvanix.cardgame.model;

import com.ralvanix.cardgame.proto.CardProto;

public class DailyReward {
	public int days_in_a_row;
	public int diamond;
	public int coin;
	public int friend_point;
	
	public DailyReward(){}
	
	public DailyReward(CardProto.daily_reward_data data){
		days_in_a_row = data.getLastLoginDays();
		diamond = data.getDiamond();
		coin = data.getCoin();
		friend_point = data.getFriendPoint();
	}
}
