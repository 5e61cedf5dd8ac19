/*
 * Builds a card definition from one '#'-separated record of integers, then looks up the localized
 * name and description by card ID through LocaleManager. Most attributes come as an init value
 * plus a rule value. Both constructors start with an empty five-slot evolve chain and card_type 1.
 */
package com.ralvanix.cardgame.model;

import com.ralvanix.cardgame.utils.LocaleManager;

public class Card {
	public int card_id; //ID
	public String name; // 卡片名称
	public String desp; // 描述
	public int type; // 类型
	public int star; // 星级
	public int rule_exp; // 规则描述-消耗经验
	public int init_speed; // 初始速度
	public int rule_speed; // 规则描述-速度
	public int init_hp; // 初始生命
	public int rule_hp; // 规则描述-生命
	public int init_atk; // 初始攻击
	public int rule_atk; // 规则描述-攻击
	public int init_defense; // 初始防御
	public int rule_defense; // 规则描述-防御
	public int init_agl; // 初始敏捷
	public int rule_agl; // 规则描述-敏捷
	public int init_crit; // 初始暴击
	public int rule_crit; // 规则描述-暴击
	public int init_cure; // 初始治疗
	public int rule_cure; // 规则描述-治疗
	public int init_hit; // 初始命中
	public int rule_hit; // 规则描述-命中
	public int init_pres; // 初始物抗
	public int rule_pres; // 规则描述-物抗
	public int init_mres; // 初始魔抗
	public int rule_mres; // 规则描述-魔抗
	public long price_sell; // 售价
	public long exp_eat; // 增加经验
	public int skill_normal_type; // 普通技
	public int skill_active_type; // 主动技
	public int skill_passive_type; // 被动技
	public int skill_captain_type; // 队长技
	public int evolve_card[];     // 进化链
	public int leader_cost; // 队长消耗
	public int evolve_id;//进化卡ID
	public int card_type;      // 卡片种类

	/**
	 * Sets the same starting defaults as the parsing constructor, leaving every other field at 0
	 * or null.
	 */
	public Card(){
		evolve_card = new int[5];
		card_type = 1;
	}
	
	/**
	 * Index 0 is always parsed, so an empty or non-numeric ID throws NumberFormatException.
	 * Indices 1 and 2 are never read. Every later field is read only when the record reaches it,
	 * so "12#a#b#3#5" sets card_id 12, type 3 and star 5, and leaves the rest at 0 with card_type
	 * 1.
	 */
	public Card(String info){
		evolve_card = new int[5];
		card_type = 1;
		String[] infos = info.split("#");
		this.card_id = Integer.parseInt(infos[0]);
		if(infos.length>3) this.type = Integer.parseInt(infos[3]);
		if(infos.length>4) this.star = Integer.parseInt(infos[4]);
		// The stored value is one less than the record's value, so a field of 10 becomes 9.
		if(infos.length>5) this.rule_exp = Integer.parseInt(infos[5]) - 1;
		if(infos.length>6) this.init_speed = Integer.parseInt(infos[6]);
		if(infos.length>7) this.rule_speed = Integer.parseInt(infos[7]);
		if(infos.length>8) this.init_hp = Integer.parseInt(infos[8]);
		if(infos.length>9) this.rule_hp = Integer.parseInt(infos[9]);
		if(infos.length>10) this.init_atk = Integer.parseInt(infos[10]);
		if(infos.length>11) this.rule_atk = Integer.parseInt(infos[11]);
		if(infos.length>12) this.init_defense = Integer.parseInt(infos[12]);
		if(infos.length>13) this.rule_defense = Integer.parseInt(infos[13]);
		if(infos.length>14) this.init_agl = Integer.parseInt(infos[14]);
		if(infos.length>15) this.rule_agl = Integer.parseInt(infos[15]);
		if(infos.length>16) this.init_crit = Integer.parseInt(infos[16]);
		if(infos.length>17) this.rule_crit = Integer.parseInt(infos[17]);
		if(infos.length>18) this.init_cure = Integer.parseInt(infos[18]);
		if(infos.length>19) this.rule_cure = Integer.parseInt(infos[19]);
		if(infos.length>20) this.init_hit = Integer.parseInt(infos[20]);
		if(infos.length>21) this.rule_hit = Integer.parseInt(infos[21]);
		if(infos.length>22) this.init_pres = Integer.parseInt(infos[22]);
		if(infos.length>23) this.rule_pres = Integer.parseInt(infos[23]);
		if(infos.length>24) this.init_mres = Integer.parseInt(infos[24]);
		if(infos.length>25) this.rule_mres = Integer.parseInt(infos[25]);
		// price_sell and exp_eat are long fields but are parsed with Integer.parseInt, so any
		// value outside the int range throws NumberFormatException.
		if(infos.length>26) this.price_sell = Integer.parseInt(infos[26]);
		if(infos.length>27) this.exp_eat = Integer.parseInt(infos[27]);
		if(infos.length>28) this.skill_normal_type = Integer.parseInt(infos[28]);
		if(infos.length>29) this.skill_active_type = Integer.parseInt(infos[29]);
		if(infos.length>30) this.skill_passive_type = Integer.parseInt(infos[30]);
		if(infos.length>31) this.skill_captain_type = Integer.parseInt(infos[31]);
		// Indices 32 to 36 fill evolve_card slots 0 to 4 in order, and slots past the end of the
		// record remain 0.
		if(infos.length>32) this.evolve_card[0] = Integer.parseInt(infos[32]);
		if(infos.length>33) this.evolve_card[1] = Integer.parseInt(infos[33]);
		if(infos.length>34) this.evolve_card[2] = Integer.parseInt(infos[34]);
		if(infos.length>35) this.evolve_card[3] = Integer.parseInt(infos[35]);
		if(infos.length>36) this.evolve_card[4] = Integer.parseInt(infos[36]);
		if(infos.length>37) this.leader_cost = Integer.parseInt(infos[37]);
		if(infos.length>38) this.evolve_id = Integer.parseInt(infos[38]);
		if(infos.length>39) this.card_type = Integer.parseInt(infos[39]);
		// Runs after parsing and depends only on card_id.
		this.name = LocaleManager.getCardName(card_id);
		this.desp = LocaleManager.getCardDesp(card_id);
	}
}
