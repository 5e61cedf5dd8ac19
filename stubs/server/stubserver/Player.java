/*
 * Part of the game server stand-in (see StubServers): one player's stored state, kept in memory by
 * user_id, and its CardProto forms.
 */
package stubserver;

import com.ralvanix.cardgame.proto.CardProto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Player {
	public final String user_id;
	public String user_name, user_code, facebook_id;
	/** Computer-run players fill the arena and the helper lists; they never log in. */
	public boolean npc;
	public long exp_total, coin, diamond, friend_point;
	public int strength, strength_limit, max_cards, max_friends;
	public long strength_timestamp, last_login, created;
	public int win_times, lose_times, pvp_wins, free_spins;
	/** Highest map id (type 0 / 2, step digits 0) whose boss has fallen; 0 for none. */
	public long map_normal, map_special;
	public long main_role_id = -1, show_hero_id = -1;
	public int current_team_index;
	public final Map<Long, CardProto.CCHero> heroes = new LinkedHashMap<Long, CardProto.CCHero>();
	/** The four main-hero choices until one is picked. */
	public final List<CardProto.CCHero> choices = new ArrayList<CardProto.CCHero>();
	public final CardProto.CCTeam[] teams = new CardProto.CCTeam[4];
	/** card_index * 10 + type -> count */
	public final Map<Integer, Long> fragments = new LinkedHashMap<Integer, Long>();
	public final Set<String> friends = new LinkedHashSet<String>();
	/** Players who asked to become friends. */
	public final Set<String> friend_requests = new LinkedHashSet<String>();
	public final List<CardProto.CCInstantMessage> messages = new ArrayList<CardProto.CCInstantMessage>();
	public final Set<Integer> achievements_claimed = new LinkedHashSet<Integer>();
	public final Map<Integer, Long> daily_claimed = new HashMap<Integer, Long>();
	public int pvp_claim_date = -1, login_days;
	public long daily_reward_day = -1;
	/** Map id -> when an activity map was last entered. */
	public final Map<Long, Long> activity_entered = new HashMap<Long, Long>();
	/** The map run in progress (api 2 steps until api 7), or null. */
	public Fights.Run run;
	/** The last successful reply, resent as it was when a request comes again. */
	public int last_api = -1;
	public long last_transaction_id;
	public byte[] last_reply;

	public Player(String user_id) {
		this.user_id = user_id;
	}

	public void addHero(CardProto.CCHero hero) {
		heroes.put(hero.getHeroId(), hero);
	}

	/** Takes the hero out of the inventory and out of every team's members. */
	public void removeHero(long hero_id) {
		heroes.remove(hero_id);
		for (int i = 0; i < teams.length; i++) {
			if (teams[i] == null) continue;
			CardProto.CCTeam.Builder team = teams[i].toBuilder().clearMember();
			for (CardProto.CCHero member : teams[i].getMemberList()) {
				if (member.getHeroId() != hero_id) team.addMember(member);
			}
			teams[i] = team.build();
		}
	}

	/** True when the hero leads a team or is the main role. */
	public boolean isCaptain(long hero_id) {
		if (hero_id == main_role_id) return true;
		for (CardProto.CCTeam team : teams) {
			if (team != null && team.getCaptain().getHeroId() == hero_id) return true;
		}
		return false;
	}

	public long getFragment(int card_index, int type) {
		Long count = fragments.get(card_index * 10 + type);
		return count == null ? 0 : count;
	}

	public void addFragment(int card_index, int type, long count) {
		long left = getFragment(card_index, type) + count;
		if (left > 0) fragments.put(card_index * 10 + type, left);
		else fragments.remove(card_index * 10 + type);
	}

	public List<CardProto.CCFragment> fragmentList() {
		List<CardProto.CCFragment> list = new ArrayList<CardProto.CCFragment>();
		for (Map.Entry<Integer, Long> entry : fragments.entrySet()) {
			list.add(CardProto.CCFragment.newBuilder().setCardIndex(entry.getKey() / 10).setType(entry.getKey() % 10)
					.setCount(entry.getValue()).build());
		}
		return list;
	}

	/** The team at that index with its heroes as stored now (positions as the team has them), or null. */
	public CardProto.CCTeam team(int index) {
		CardProto.CCTeam team = teams[index];
		if (team == null) return null;
		CardProto.CCTeam.Builder builder = CardProto.CCTeam.newBuilder().setTeamIndex(index);
		CardProto.CCHero captain = heroes.get(team.getCaptain().getHeroId());
		builder.setCaptain(captain == null ? team.getCaptain() : captain.toBuilder().setPos(team.getCaptain().getPos()).build());
		for (CardProto.CCHero member : team.getMemberList()) {
			CardProto.CCHero hero = heroes.get(member.getHeroId());
			if (hero != null) builder.addMember(hero.toBuilder().setPos(member.getPos()));
		}
		return builder.build();
	}

	/** The hero others see: the uploaded one, else the main role. */
	public CardProto.CCHero mainHero() {
		CardProto.CCHero hero = heroes.get(show_hero_id);
		if (hero == null) hero = heroes.get(main_role_id);
		if (hero == null && teams[0] != null) hero = teams[0].getCaptain();
		return hero == null ? CardProto.CCHero.getDefaultInstance() : hero;
	}

	public CardProto.CCFriend toFriend() {
		return CardProto.CCFriend.newBuilder().setUserId(user_id).setUserName(user_name).setExpTotal(exp_total)
				.setLastLogin(last_login).setHeroMain(mainHero()).build();
	}

	/** The account record; strength as counted at strength_timestamp. */
	public CardProto.CCPlayer toCCPlayer() {
		return CardProto.CCPlayer.newBuilder().setUserId(user_id).setUserName(user_name).setUserCode(user_code)
				.setExpTotal(exp_total).setCoin(coin).setDiamond(diamond).setFriendPoint((int) friend_point)
				.setStrength(strength).setStrengthTimestamp(strength_timestamp).setMaxCards(max_cards)
				.setMapNormal((int) map_normal).setMapSpecial((int) map_special).setWinTimes(win_times).setLoseTimes(lose_times)
				.setMainHeroId(Math.max(0, main_role_id)).setCurrentTeamIndex(current_team_index).setFreeSpins(free_spins).build();
	}
}
