/*
 * Holds one attack entry, built either from a hero position, type and count or from a
 * CardProto.CCAtkItem message.
 */
package com.ralvanix.cardgame.model;

import com.ralvanix.cardgame.proto.CardProto;

public class AtkItem {
	public int hero_pos;
	public int type;
	public int count;
	public int progress;
	public int ghost_id;
	public int hp_left;
	public boolean immune = false;
	
	public AtkItem(){
		
	}
	public AtkItem(int hero_pos, int type, int count){
		this.hero_pos = hero_pos;
		this.type = type;
		this.count = count;
	}
	/**
	 * Only fields present in the message are copied, and absent ones keep their defaults of 0 or
	 * false. The one exception is hp_left, which becomes -1 when missing, so a sent 0 stays
	 * distinct from "not sent".
	 */
	public AtkItem(CardProto.CCAtkItem atk_item){
		this.hero_pos = atk_item.getHeroPos();
		if(atk_item.hasType()) this.type = atk_item.getType();
		if(atk_item.hasCount()) this.count = atk_item.getCount();
		if(atk_item.hasProgress()) this.progress = atk_item.getProgress();
		if(atk_item.hasGhostId()) this.ghost_id = atk_item.getGhostId();
		if(atk_item.hasHeroHpLeft()) this.hp_left = atk_item.getHeroHpLeft();
		else this.hp_left = -1;
		if(atk_item.hasImmune()) this.immune = atk_item.getImmune();
	}
}
