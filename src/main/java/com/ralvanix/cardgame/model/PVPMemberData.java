/*
 * Builds one PVP leaderboard entry from a CCPVPTeamInfo message, turning the captain and up to
 * four members into Hero objects and summing their combat values.
 */
package com.ralvanix.cardgame.model;

import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.Utils;

public class PVPMemberData 
{
	public String user_id;
	public String user_name;
	public Hero[] team_member = new Hero[4]; 
	public Hero team_captain;
	public long combat_power = 0;
	public int rank = 0;
	public int level;
	public int wins = 0;
	
	public PVPMemberData(CardProto.CCPVPTeamInfo info)
	{
		user_id = info.getUserId();
		user_name = info.getUserName();
		combat_power = 0;
		CardProto.CCTeam team = info.getTeamInfo();
		team_captain = Utils.buildHeroFromCCHero(team.getCaptain());
		// combat_power starts with the captain's value, and each copied member below adds its own
		// Utils.getCombat result from hp_total and atk.
		combat_power = Utils.getCombat(team_captain.hp_total, team_captain.atk);
		// Slots are cleared first, so a team with fewer than four members leaves the rest null;
		// members after the fourth are ignored.
		for (int i = 0; i < 4; ++i)
		{
			team_member[i] = null;
		}
		final int count = team.getMemberCount();
		for (int i = 0; i < count && i < 4; ++i)
		{
			CardProto.CCHero temp_hero = team.getMember(i);
			team_member[i] = Utils.buildHeroFromCCHero(temp_hero);
			combat_power += Utils.getCombat(team_member[i].hp_total, team_member[i].atk);
		}
		
		rank = info.getRank();
		wins = info.getWins();
		// Level is derived from total experience rather than read from the message.
		level = ItemManager.getLevelFromExp(info.getUserExp());
		LogUtils.out("pvp leader board, id: " + user_id + "  level: " + level + "  name: " + user_name);
	}
	
	public PVPMemberData(String id, int rank)
	{
		this.user_id = id;
		this.user_name = "NAME" + id;
		team_captain = new Hero(3);
		for (int i = 0; i < 3; ++i)
		{
			team_member[i] = new Hero(2);
		}
		wins = 102;
		level = 1;
		this.rank = rank;
	}
}
