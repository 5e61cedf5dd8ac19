/*
 * Holds one battle round: the attacking hero position, the skill used and the attack entries. The
 * entries are copied in order from a CCRound message, or, after the empty constructor, added one
 * by one through addAtkItem.
 */
package com.ralvanix.cardgame.model;

import com.ralvanix.cardgame.proto.CardProto;

import java.util.ArrayList;

public class Round 
{
	public ArrayList<AtkItem> atk_list = new ArrayList<AtkItem>();
	public int atk_skill;
	public int atk_hero_pos;
	
	public Round(CardProto.CCRound round)
	{
		atk_hero_pos = round.getAtkHeroPos();
		atk_skill = round.getAtkSkill();
		final int atk_count = round.getAtkListCount();
		for (int i = 0; i < atk_count; ++i)
		{
			atk_list.add(new AtkItem(round.getAtkList(i)));
		}
	}
	
	public Round()
	{
	}
	
	public void addAtkItem(AtkItem item)
	{
		atk_list.add(item);
	}
}
