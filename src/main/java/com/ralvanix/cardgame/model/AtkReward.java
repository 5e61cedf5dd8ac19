/*
 * Holds a reward decoded from a CCAtkReward message, where the type decides which single payload
 * field is filled.
 */
package com.ralvanix.cardgame.model;

import com.ralvanix.cardgame.proto.CardProto;

public class AtkReward {
	public int hero_pos;
	public int type;
	public Fragment fragment;
	public Hero hero;
	public long count;
	
	/**
	 * Fields not chosen by type stay null or 0. For example, type 3 fills hero and leaves fragment
	 * null and count 0.
	 */
	public AtkReward(CardProto.CCAtkReward reward){
		this.hero_pos = reward.getHeroPos();
		this.type = reward.getType();
		// 3: hero reward, 4: fragment reward, otherwise a plain count
		if(type == 3){
			this.hero = new Hero(reward.getHeroReward());
		} else if(type == 4){
			this.fragment = new Fragment(reward.getFragmentReward());
		} else {
			this.count = reward.getCount();
		}
	}
}
