/*
 * Represents one owned card instance. Stored identity and progress fields (id, card index, total
 * experience, skill level) are expanded by init into level, stats, leader cost and lock state,
 * using the Card looked up in DataCenter. Both full constructors call init, so the derived fields
 * depend on the card index being known. clone copies only part of the fields.
 */
package com.ralvanix.cardgame.model;

import com.ralvanix.cardgame.GamePreferences;
import com.ralvanix.cardgame.data.DataCenter;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.utils.Utils;

public class Hero {
	
	public long hero_id;
	public int type, card_index, skill_active_type, level, max_level, star,  card_level;
	public float level_progress;
	public int skill_active_level, speed, atk, defense;
	public long hp, exp_total, exp_eat, price_sell;
	public boolean big = false;
	public int leader = 0;
	public boolean locked = false;
	public int sort_flag = 0;
	public int protect_level = 0;
	public long hp_total = 0;
	public long time_stamp;
	public boolean is_exp_card = false;

	public int pos;
	
	public Hero(){
		
	}
	
	public Hero(int card_idx){
		// The id comes from the current time, so a hero built here has a local id rather than one
		// read from a server message.
		hero_id = System.currentTimeMillis();
		exp_total = 0;
		card_index = card_idx;
		skill_active_level = 1;
		time_stamp = System.currentTimeMillis();
		
		init();
	}
	
	public Hero(CardProto.CCHero hero)
	{
		hero_id = hero.getHeroId();
		card_index = hero.getCardIndex();
		exp_total = hero.getExpTotal();
		skill_active_level = hero.getSkillActiveLevel();
		// A skill level of 0 from the message is treated as level 1.
		if(skill_active_level == 0)
			skill_active_level = 1;
		
		pos = GamePreferences.getHeroPos(hero_id);
		time_stamp = hero.getTimestamp();
		
		init();
	}
	
	public Card getCard(){
		return DataCenter.getCard(card_index);
	}
	
	public long getExpToNextLevel(){
		// The target level is clamped to max_level; a hero at level 10 of 10 asks for the
		// experience to reach 10.
		return Utils.getExpToLevel(DataCenter.getCard(card_index).rule_exp, exp_total, level + 1 > max_level ? max_level : level + 1);
	}
	
	public int getLeader(){
		return leader;
	}
	
	public Hero init(){
		Card card = DataCenter.getCard(card_index);
		// With an unknown card the derived fields are left unchanged and null is returned, so
		// callers of the return value must handle null.
		if(card == null)
			return null;
		is_exp_card = card.card_type == 2;
		star = card.star;
		type = card.type;
		// Both tables are indexed by the card's star count.
		max_level = DataCenter.MAX_CARD_LEVEL[card.star];
		leader = DataCenter.STAR_LEADER_COST[card.star];
		
		level = Utils.getLevel(card.rule_exp, exp_total, max_level);
		level_progress = Utils.getLevelProgress(card.rule_exp, exp_total, level, max_level);
		// Stats grow linearly from the card's initial values; at level 1 they equal init_hp,
		// init_atk and init_speed, and the result is truncated to int.
		hp = (int)(card.init_hp + Utils.getVarRL(card.rule_hp) * (level - 1));
		atk = (int)(card.init_atk + Utils.getVarRL(card.rule_atk) * (level - 1));
		speed = (int)(card.init_speed + Utils.getVarRL(card.rule_speed) * (level - 1));
		defense = card.init_defense;
		exp_eat = card.exp_eat;
		price_sell = card.price_sell;
		// Packs type and level into one code; type 3 at skill level 2 gives 302.
		skill_active_type = card.skill_active_type * 100 + skill_active_level;
		locked = GamePreferences.getHeroLock(hero_id);
		
		return this;
	}
	
	@Override
	public Hero clone(){
		// The copy leaves star, type, max_level, level_progress, locked, hp_total and the sell and
		// exp values at their defaults; calling init on the copy recomputes most of them.
		Hero hh = new Hero();
		hh.hero_id = hero_id;
		hh.card_index = card_index;
		hh.exp_total = exp_total;
		hh.skill_active_level = skill_active_level;
		hh.pos = pos;
		hh.speed = speed;
		hh.level = level;
		hh.atk = atk;
		hh.defense = defense;
		hh.hp = hp;
		hh.leader = leader;
		hh.protect_level = protect_level;
		hh.time_stamp = time_stamp;
		hh.is_exp_card = is_exp_card;
		
		return hh;
	}
	
	public boolean canEvolve(){
		Card c = getCard();
		// An evolve_card[0] of -1 means the card has no evolution.
		return c != null && c.evolve_card[0] != -1;
	}
	
	@Override
	public String toString(){
		return "hp: " + hp;
	}
}
