/*
 * Part of the game server stand-in (see StubServers): map runs (api 2 steps, api 7 settles),
 * sweeps (40), event maps (24) and the arena (32-38). Enemies, drops and outcomes come from the
 * game's data (GameData) by the rules written at each method; battles are fought by Battle.
 */
package stubserver;

import com.google.protobuf.Message;
import com.ralvanix.cardgame.data.DataCenter;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class Fights {
	/** Steps before the boss; the client's own default (GameScene.MAX_PROGRESS). */
	static final int MAX_MOVE = 6;
	/** Mirrors an arena side (scene/PVPGameScene.pos_exchange). */
	static final int[] POS_EXCHANGE = {8, 7, 6, 11, 10, 9, 2, 1, 0, 5, 4, 3};
	static final int NPC_COUNT = 20;
	private static final long DAY = 24L * 3600 * 1000;

	/** A map run: from its first step to its settlement (api 7). */
	public static class Run {
		long map_id, transaction_id, last_map_id;
		long total_exp, total_coin;
		final List<CardProto.CCAtkReward> total_reward = new ArrayList<CardProto.CCAtkReward>();
		/** hero_id -> hp left, carried from fight to fight. */
		final Map<Long, Long> hp = new HashMap<Long, Long>();
		CardProto.CCTeam team;
		CardProto.CCBattleResult last;
		/** The last fight's enemies (for a revive) and the slots already rewarded. */
		List<Battle.Fighter> enemies;
		final Set<Integer> rewarded = new HashSet<Integer>();
		int last_type;
		boolean boss_won;
	}

	private final Game game;
	private final GameData data;
	private final Random random;
	/** user ids by arena rank (0 = first). */
	private final List<String> ladder = new ArrayList<String>();
	/** Arena battles as the defender replays them (api 36), by video id. */
	private final Map<String, CardProto.CCArenaResponse> videos = new HashMap<String, CardProto.CCArenaResponse>();

	Fights(Game game) {
		this.game = game;
		this.data = game.data;
		this.random = game.random;
		makeRivals();
	}

	/**
	 * Computer players fill the arena: rival i leads three heroes of star 5 - i / 4 (at least 1),
	 * at a level falling by two a rank from 40, the cards drawn from card.dat.
	 */
	private void makeRivals() {
		Random pick = new Random(7);
		for (int i = 0; i < NPC_COUNT; i++) {
			int star = Math.max(1, 5 - i / 4);
			List<GameData.CardInfo> pool = data.heroCards(star, star);
			if (pool.isEmpty()) pool = data.heroCards(1, 6);
			if (pool.isEmpty()) return;
			Player rival = game.newPlayer("npc-" + (i + 1), true);
			List<CardProto.CCHero> heroes = new ArrayList<CardProto.CCHero>();
			for (int j = 0; j < 3; j++) {
				GameData.CardInfo card = pool.get(pick.nextInt(pool.size()));
				int level = Math.min(data.maxLevel(card.card_id), Math.max(1, 40 - 2 * i));
				heroes.add(game.newHero(card.card_id, data.expForLevel(card.card_id, level)));
			}
			rival.choices.clear();
			rival.choices.addAll(heroes);
			game.startTeams(rival, heroes.get(0));
			rival.exp_total = 1000L * (NPC_COUNT - i);
			ladder.add(rival.user_id);
		}
	}

	// ---------------------------------------------------------------- map runs

	/** The stage of a map id: normal (0) and elite (2) maps from mapnormal.dat, event maps (1) from activityStage. */
	private GameData.Stage stage(long map_id) {
		return DataCenter.getMapType(map_id) == 1 ? activityStage(map_id) : data.getStage(map_id);
	}

	/**
	 * One step of a map (map_id's last two digits): steps before MAX_MOVE are, at random, coins
	 * (1), experience (2), a fight with one to three of the stage's drop heroes (3) or a chest with
	 * one of them (5; an experience card when the client asks type 1); step MAX_MOVE is the boss
	 * (4). Step 0 costs the stage's strength (the map must be open). A revive fights the last enemies again at full hp.
	 */
	Message mapStep(Player p, CardProto.CCMapRequest request) throws Game.Refusal {
		long map_id = request.getMapId();
		int step = (int) (map_id % 100);
		long base = map_id - step;
		int map_type = DataCenter.getMapType(map_id);
		GameData.Stage stage = stage(map_id);
		if (stage == null || !open(p, base)) throw new Game.Refusal("err_event_not_exist");
		Run run = p.run;
		if (run == null || run.map_id != base || (step == 0 && !request.getRevive())) {
			if (step == 0) {
				int cost = map_type == 2 ? stage.strength_elite : stage.strength_normal;
				game.updateStrength(p);
				if (p.strength < cost) throw new Game.Refusal("err_strength_not_enough");
				p.strength -= cost;
				if (map_type == 1) p.activity_entered.put(base, System.currentTimeMillis());
			}
			run = new Run();
			run.map_id = base;
			p.run = run;
		}
		if (step > MAX_MOVE) throw new Game.Refusal("err_no_more_steps");
		if (request.hasTeam()) run.team = request.getTeam();
		if (run.team == null) throw new Game.Refusal("err_team_not_valid");
		run.transaction_id = game.transaction_id;
		run.last_map_id = map_id;
		int big = DataCenter.getMapBigId(map_id) + (map_type == 2 ? 3 : 0);
		CardProto.CCBattleResult.Builder result = CardProto.CCBattleResult.newBuilder().setMaxMoveCount(MAX_MOVE);
		if (request.getRevive()) {
			if (run.enemies == null) throw new Game.Refusal("err_event_not_exist");
			if (p.diamond < 10) throw new Game.Refusal("err_cash_not_enough");
			p.diamond -= 10;
			run.hp.clear();
			for (Battle.Fighter enemy : run.enemies) enemy.hp = enemy.hp_limit;
			fight(p, run, result, run.last_type, big);
			game.note = "map " + map_id + " revive: " + (result.getBattleWin() == 1 ? "won" : "lost");
		} else if (step == MAX_MOVE) {
			long combat = map_type == 2 ? stage.combat_elite : stage.combat_normal;
			List<Battle.Fighter> enemies = enemies(stage.boss_card, true, data.heroesOnly(stage.card_drop), 2, combat / 2);
			run.enemies = enemies;
			run.rewarded.clear();
			fight(p, run, result, 4, big);
			game.note = "map " + map_id + " boss " + stage.boss_card + ": " + (result.getBattleWin() == 1 ? "won" : "lost");
		} else {
			int roll = random.nextInt(20);
			int type = request.getType() == 1 ? 5 : roll < 8 ? 3 : roll < 13 ? 1 : roll < 17 ? 2 : 5;
			int[] monsters = data.heroesOnly(stage.card_drop);
			if (type == 3 && monsters.length == 0) type = 1;
			result.setType(type);
			if (type == 1) {
				long coin = 20L * (big + 1) + random.nextInt(20);
				run.total_coin += coin;
				result.setCount(coin);
			} else if (type == 2) {
				long exp = 10L * (big + 1) + random.nextInt(10);
				run.total_exp += exp;
				result.setCount(exp);
			} else if (type == 5) {
				int card_index = request.getType() == 1 ? expCard(stage) : stage.card_drop.length > 0
						? stage.card_drop[random.nextInt(stage.card_drop.length)] : stage.boss_card;
				CardProto.CCAtkReward reward = CardProto.CCAtkReward.newBuilder().setHeroPos(-1).setType(3)
						.setHeroReward(game.newHero(card_index, 0)).build();
				result.addRewardList(reward);
				run.total_reward.add(reward);
			} else {
				long combat = map_type == 2 ? stage.combat_elite : stage.combat_normal;
				List<Battle.Fighter> enemies = enemies(monsters[random.nextInt(monsters.length)], false, monsters, 2, combat / 4);
				run.enemies = enemies;
				run.rewarded.clear();
				fight(p, run, result, 3, big);
			}
			if (type != 3) run.enemies = null;
			game.note = "map " + map_id + " step " + step + " type " + type + (type == 3 ? (result.getBattleWin() == 1 ? " won" : " lost") : "");
		}
		if (!result.hasTeamInfo()) result.setTeamInfo(teamInfo(run.team, side(p, run.team, run.hp)));
		result.setTotalExp(run.total_exp).setTotalCoin(run.total_coin).addAllTotalReward(run.total_reward);
		run.last = result.build();
		return CardProto.CCMapResponse.newBuilder().setStatus(Game.ok()).setBattleResult(run.last).build();
	}

	/** Normal maps open one after another; an elite map once its normal map is cleared. */
	private boolean open(Player p, long map_id) {
		int map_type = DataCenter.getMapType(map_id);
		if (map_type == 0) return map_id <= data.nextMap(p.map_normal);
		if (map_type == 2) return map_id - 2 * DataCenter.MAP_X_TYPE <= p.map_normal;
		return true;
	}

	/** An experience card (card_type 2): the stage's first such drop, else the one of the lowest star. */
	private int expCard(GameData.Stage stage) {
		for (int card_index : stage.card_drop) {
			if (data.getCard(card_index) != null && data.getCard(card_index).card_type == 2) return card_index;
		}
		GameData.CardInfo best = null;
		for (GameData.CardInfo card : data.cards.values()) {
			if (card.card_type == 2 && (best == null || card.star < best.star)) best = card;
		}
		return best != null ? best.card_id : data.heroCards(1, 6).get(0).card_id;
	}

	private Battle.Fighter enemy(int card_index, int pos, long exp_total) {
		return new Battle.Fighter(data, pos, game.nextId(), card_index, exp_total, 1);
	}

	/**
	 * A fight's enemies, together worth about the target combat (Utils.getCombat): the first
	 * (a boss is big, in the back middle), then drop cards while they fall short (up to extra more),
	 * then all raised together to the lowest level that reaches it. The stage's combat is the team
	 * combat it asks for (the client rates a stage by it): a boss fight is worth half of it, a small
	 * fight a quarter.
	 */
	private List<Battle.Fighter> enemies(int first, boolean boss, int[] pool, int extra, long target) {
		List<Battle.Fighter> enemies = new ArrayList<Battle.Fighter>();
		Battle.Fighter leader = enemy(first, boss ? 10 : 6, 0);
		leader.big = boss;
		enemies.add(leader);
		long total = combat(enemies);
		for (int i = 0; i < extra && total < target && pool.length > 0; i++) {
			enemies.add(enemy(pool[random.nextInt(pool.length)], boss ? 6 + 2 * i : 7 + i, 0));
			total = combat(enemies);
		}
		for (int level = 2; level <= 99 && total < target; level++) {
			boolean raised = false;
			for (int i = 0; i < enemies.size(); i++) {
				Battle.Fighter old = enemies.get(i);
				if (level > data.maxLevel(old.card_index)) continue;
				Battle.Fighter enemy = new Battle.Fighter(data, old.pos, old.hero_id, old.card_index, data.expForLevel(old.card_index, level), 1);
				enemy.big = old.big;
				enemies.set(i, enemy);
				raised = true;
			}
			if (!raised) break;
			total = combat(enemies);
		}
		return enemies;
	}

	private static long combat(List<Battle.Fighter> fighters) {
		long total = 0;
		for (Battle.Fighter fighter : fighters) total += Utils.getCombat(fighter.hp_limit, (int) fighter.atk);
		return total;
	}

	/** A side of a fight: the team's heroes as stored (the helper as its owner has it, else as sent), hp carried over. */
	private List<Battle.Fighter> side(Player p, CardProto.CCTeam team, Map<Long, Long> hp) {
		List<CardProto.CCHero> heroes = new ArrayList<CardProto.CCHero>();
		heroes.add(team.getCaptain());
		if (team.hasFriend()) heroes.add(team.getFriend());
		heroes.addAll(team.getMemberList());
		List<Battle.Fighter> side = new ArrayList<Battle.Fighter>();
		boolean[] taken = new boolean[6];
		Player owner = team.hasFriend() ? game.players.get(team.getFriendId()) : null;
		for (CardProto.CCHero sent : heroes) {
			CardProto.CCHero hero = p.heroes.get(sent.getHeroId());
			if (hero == null && owner != null) hero = owner.heroes.get(sent.getHeroId());
			if (hero == null) hero = sent;
			if (data.getCard(hero.getCardIndex()) == null) continue;
			int pos = sent.getPos();
			if (pos < 0 || pos > 5 || taken[pos]) {
				pos = 0;
				while (pos < 5 && taken[pos]) pos++;
				if (taken[pos]) break;
			}
			taken[pos] = true;
			Battle.Fighter fighter = new Battle.Fighter(data, pos, hero.getHeroId(), hero.getCardIndex(), hero.getExpTotal(), hero.getSkillActiveLevel());
			if (hp != null && hp.containsKey(hero.getHeroId())) fighter.hp = Math.min(fighter.hp_limit, hp.get(hero.getHeroId()));
			side.add(fighter);
		}
		return side;
	}

	/** The team as the client rebuilds it (captain, friend, members) with slots and hp before the fight. */
	private static CardProto.CCTeam teamInfo(CardProto.CCTeam team, List<Battle.Fighter> side) {
		CardProto.CCTeam.Builder info = team.toBuilder().clearMember();
		for (Battle.Fighter fighter : side) {
			CardProto.CCHero hero = fighter.toCCHero(fighter.pos);
			if (fighter.hero_id == team.getCaptain().getHeroId()) info.setCaptain(hero);
			else if (team.hasFriend() && fighter.hero_id == team.getFriend().getHeroId()) info.setFriend(hero);
			else info.addMember(hero);
		}
		return info.build();
	}

	/**
	 * Fights run.enemies. Each enemy that falls drops 5 coins per level and per big-map number (from 1), and a card of its own
	 * kind one time in five (a boss one time in three), once per slot.
	 */
	private void fight(Player p, Run run, CardProto.CCBattleResult.Builder result, int type, int big) {
		List<Battle.Fighter> side = side(p, run.team, run.hp);
		Battle.Fighter[] slots = new Battle.Fighter[12];
		for (Battle.Fighter fighter : side) slots[fighter.pos] = fighter;
		CardProto.CCTeam team_info = teamInfo(run.team, side);
		List<CardProto.CCHero> enemy_list = new ArrayList<CardProto.CCHero>();
		for (Battle.Fighter enemy : run.enemies) {
			slots[enemy.pos] = enemy;
			enemy_list.add(enemy.toCCHero(enemy.pos));
		}
		Battle battle = new Battle(data, slots, random);
		for (Battle.Fighter fighter : side) run.hp.put(fighter.hero_id, fighter.hp);
		result.setType(type).setTeamInfo(team_info).addAllEnemyList(enemy_list).addAllRoundList(battle.rounds).setBattleWin(battle.win);
		for (Battle.Fighter enemy : run.enemies) {
			if (enemy.hp > 0 || !run.rewarded.add(enemy.pos)) continue;
			long coin = 5L * data.level(enemy.card_index, enemy.exp_total) * (big + 1);
			result.addRewardList(CardProto.CCAtkReward.newBuilder().setHeroPos(enemy.pos).setType(1).setCount(coin));
			run.total_coin += coin;
			if (random.nextInt(enemy.big ? 3 : 5) == 0) {
				CardProto.CCAtkReward card = CardProto.CCAtkReward.newBuilder().setHeroPos(enemy.pos).setType(3)
						.setHeroReward(game.newHero(enemy.card_index, 0)).build();
				result.addRewardList(card);
				run.total_reward.add(card);
			}
		}
		run.last_type = type;
		if (type == 4 && battle.win == 1) run.boss_won = true;
	}

	/** At login: an unfinished run's last step, for the client to replay. */
	void resume(Player p, CardProto.CCLoginResponse.Builder reply) {
		Run run = p.run;
		if (run != null && run.last != null && run.last.getType() != 0) {
			reply.setTransactionId(run.transaction_id).setMapId(run.last_map_id).setBattleResult(run.last);
		}
	}

	/**
	 * Settles the run. A win (type 2) pays the run's coins, its experience to the player and to
	 * each hero of the team, its cards, the friend points to the player and to the helper's owner,
	 * and marks the stage cleared once its boss fell; a loss or quit (type 1) pays nothing.
	 */
	Message retreat(Player p, CardProto.CCRetreatRequest request) {
		Run run = p.run;
		p.run = null;
		CardProto.CCRetreatResponse.Builder reply = CardProto.CCRetreatResponse.newBuilder().setStatus(Game.ok());
		if (run != null && request.getType() == 2) {
			p.coin += run.total_coin;
			game.addExp(p, run.total_exp);
			if (run.team != null) {
				List<CardProto.CCHero> team = new ArrayList<CardProto.CCHero>(run.team.getMemberList());
				team.add(run.team.getCaptain());
				for (CardProto.CCHero sent : team) {
					CardProto.CCHero hero = p.heroes.get(sent.getHeroId());
					if (hero == null) continue;
					long cap = data.expForLevel(hero.getCardIndex(), data.maxLevel(hero.getCardIndex()));
					p.addHero(hero.toBuilder().setExpTotal(Math.min(cap, hero.getExpTotal() + run.total_exp)).build());
				}
				Player owner = game.players.get(run.team.getFriendId());
				if (owner != null && owner != p) owner.friend_point += Math.max(0, request.getFriendFpoint());
			}
			p.friend_point += Math.max(0, request.getUserFpoint());
			for (CardProto.CCAtkReward reward : run.total_reward) {
				if (reward.getType() == 3) {
					p.addHero(reward.getHeroReward());
					reply.addRewardHero(reward.getHeroReward());
				} else if (reward.getType() == 4) {
					p.addFragment(reward.getFragmentReward().getCardIndex(), reward.getFragmentReward().getType(), reward.getFragmentReward().getCount());
					reply.addRewardFragment(reward.getFragmentReward());
				}
			}
			if (run.boss_won) {
				if (DataCenter.getMapType(run.map_id) == 2) p.map_special = Math.max(p.map_special, run.map_id);
				else if (DataCenter.getMapType(run.map_id) == 0) p.map_normal = Math.max(p.map_normal, run.map_id);
			}
			game.note = "won map " + run.map_id + ": +" + run.total_coin + " coins, +" + run.total_exp + " exp, " + run.total_reward.size() + " cards";
		} else {
			game.note = "left map " + (run == null ? "-" : String.valueOf(run.map_id)) + ", type " + request.getType();
		}
		game.updateStrength(p);
		return reply.setUpdatePlayer(p.toCCPlayer()).build();
	}

	/**
	 * A cleared stage swept count times for its strength each: per sweep, the coins and experience
	 * of a run (MAX_MOVE steps at the step rates) and each drop card one time in five.
	 */
	Message sweep(Player p, CardProto.CCWipeRequest request) throws Game.Refusal {
		long map_id = request.getMapId() / 100 * 100;
		int map_type = DataCenter.getMapType(map_id);
		GameData.Stage stage = stage(map_id);
		if (stage == null) throw new Game.Refusal("err_event_not_exist");
		if ((map_type == 0 && map_id > p.map_normal) || (map_type == 2 && map_id > p.map_special)) throw new Game.Refusal("err_event_not_exist");
		int count = Math.max(1, request.getCount());
		int cost = (map_type == 2 ? stage.strength_elite : stage.strength_normal) * count;
		game.updateStrength(p);
		if (p.strength < cost) throw new Game.Refusal("err_strength_not_enough");
		p.strength -= cost;
		int big = DataCenter.getMapBigId(map_id) + (map_type == 2 ? 3 : 0);
		CardProto.CCWipeResponse.Builder reply = CardProto.CCWipeResponse.newBuilder().setStatus(Game.ok());
		for (int i = 0; i < count; i++) {
			long coin = MAX_MOVE * (20L * (big + 1) + random.nextInt(20));
			long exp = MAX_MOVE * (10L * (big + 1) + random.nextInt(10));
			CardProto.CCMapClearReward.Builder reward = CardProto.CCMapClearReward.newBuilder().setTotalCoin(coin).setTotalExp(exp);
			for (int card_index : stage.card_drop) {
				if (random.nextInt(5) != 0) continue;
				CardProto.CCHero hero = game.newHero(card_index, 0);
				p.addHero(hero);
				reward.addTotalReward(CardProto.CCAtkReward.newBuilder().setHeroPos(-1).setType(3).setHeroReward(hero));
			}
			p.coin += coin;
			game.addExp(p, exp);
			reply.addRewardList(reward);
		}
		game.note = "swept " + map_id + " x" + count;
		return reply.setUpdatePlayer(p.toCCPlayer()).build();
	}

	// ---------------------------------------------------------------- event maps

	/**
	 * Event maps (type 1, big 0, small 1-4): one a hero class (0-3), for the week: the boss the type's card of
	 * the highest star, the drops its five of the lowest, the strength and combat of the n-th
	 * stage of the first big map. Named "Trials (n/4)": the client labels the group with a name less its last six characters.
	 */
	private GameData.Stage activityStage(long map_id) {
		int kind = DataCenter.getMapSmallId(map_id);
		if (DataCenter.getMapBigId(map_id) != 0 || kind < 1 || kind > 4 || data.stages.length == 0) return null;
		List<GameData.CardInfo> cards = new ArrayList<GameData.CardInfo>();
		for (GameData.CardInfo card : data.heroCards(1, 6)) {
			if (card.type == kind - 1) cards.add(card);
		}
		if (cards.isEmpty()) return null;
		cards.sort((a, b) -> Integer.compare(a.star, b.star));
		GameData.Stage model = data.stages[0][Math.min(kind, data.stages[0].length) - 1];
		GameData.Stage stage = new GameData.Stage();
		stage.background_id = model.background_id;
		stage.strength_normal = stage.strength_elite = Math.max(1, model.strength_normal);
		stage.combat_normal = stage.combat_elite = model.combat_elite;
		stage.boss_card = cards.get(cards.size() - 1).card_id;
		stage.card_drop = new int[Math.min(5, cards.size())];
		for (int i = 0; i < stage.card_drop.length; i++) stage.card_drop[i] = cards.get(i).card_id;
		return stage;
	}

	Message activityMaps(Player p) {
		CardProto.CCFetchActivityMapDataResponse.Builder reply = CardProto.CCFetchActivityMapDataResponse.newBuilder().setStatus(Game.ok());
		long week = System.currentTimeMillis() / (7 * DAY) * (7 * DAY);
		for (int kind = 1; kind <= 4; kind++) {
			long map_id = DataCenter.MAP_X_TYPE + kind * DataCenter.MAP_X_SMALL;
			GameData.Stage stage = activityStage(map_id);
			if (stage == null) continue;
			CardProto.CCActivityMapData.Builder map = CardProto.CCActivityMapData.newBuilder().setMapId(map_id)
					.setStartTime(week).setEndTime(week + 7 * DAY).setMapName("Trials (" + kind + "/4)").setStrengthCost(stage.strength_normal)
					.setBackgroundId(stage.background_id).setCombatPower(stage.combat_normal).setBossCardIndex(stage.boss_card).setType(1);
			for (int card_index : stage.card_drop) map.addCardDrop(card_index);
			Long entered = p.activity_entered.get(map_id);
			if (entered != null) map.setLastTime(entered);
			reply.addMapData(map);
		}
		game.note = reply.getMapDataCount() + " event maps";
		return reply.build();
	}

	// ---------------------------------------------------------------- arena

	/** The player's arena rank (0 = first); a newcomer joins at the bottom. */
	int rank(Player p) {
		int rank = ladder.indexOf(p.user_id);
		if (rank < 0) {
			ladder.add(p.user_id);
			rank = ladder.size() - 1;
		}
		return rank;
	}

	private CardProto.CCPVPTeamInfo teamInfo(Player p) {
		CardProto.CCPVPTeamInfo.Builder info = CardProto.CCPVPTeamInfo.newBuilder().setUserId(p.user_id).setUserName(p.user_name)
				.setRank(rank(p)).setWins(p.pvp_wins).setUserExp(p.exp_total);
		CardProto.CCTeam team = p.team(p.current_team_index);
		if (team == null) team = p.team(0);
		if (team != null) info.setTeamInfo(team);
		return info.build();
	}

	/** Up to three players ranked just above, the three the arena shows (for the first, the three below). */
	Message opponents(Player p) {
		int rank = rank(p);
		CardProto.CCGetPVPOpponentResponse.Builder reply = CardProto.CCGetPVPOpponentResponse.newBuilder().setStatus(Game.ok()).setRank(rank);
		int from = rank == 0 ? 1 : Math.max(0, rank - 3);
		int to = rank == 0 ? Math.min(ladder.size(), 4) : rank;
		for (int i = from; i < to; i++) {
			Player other = game.players.get(ladder.get(i));
			if (other.teams[0] != null) reply.addTeamList(teamInfo(other));
		}
		game.note = "rank " + rank + ", " + reply.getTeamListCount() + " opponents";
		return reply.build();
	}

	Message ladder(Player p, CardProto.CCGetPVPRankRequest request) {
		rank(p);
		CardProto.CCGetPVPRankResponse.Builder reply = CardProto.CCGetPVPRankResponse.newBuilder().setStatus(Game.ok());
		for (int i = Math.max(0, request.getRankStart()); i <= request.getRankStop() && i < ladder.size(); i++) {
			reply.addTeamList(teamInfo(game.players.get(ladder.get(i))));
		}
		game.note = "ranks " + request.getRankStart() + "-" + request.getRankStop() + ": " + reply.getTeamListCount();
		return reply.build();
	}

	Message rankById(Player p, CardProto.CCGetPVPRankByIdRequest request) throws Game.Refusal {
		Player who = game.other(request.getQueryId().length() > 0 ? request.getQueryId() : p.user_id);
		int rank = rank(who);
		game.note = who.user_id + " rank " + rank;
		return CardProto.CCGetPVPRankByIdResponse.newBuilder().setStatus(Game.ok()).setRank(rank).build();
	}

	/**
	 * An arena battle against the opponent's current team, both at full hp. The faster team (sum
	 * of speeds) attacks first. A win takes the opponent's rank when it is higher (types 2 and 3),
	 * and pays 50 coins and 20 experience, a loss 10 experience. The defender gets a type-8
	 * message carrying the replay.
	 */
	Message arena(Player p, CardProto.CCGooglePlusBattleRequest request) throws Game.Refusal {
		Player enemy = game.other(request.getPlayerId2());
		if (enemy == p) throw new Game.Refusal("err_friendId_is_self");
		CardProto.CCTeam enemy_team = enemy.team(enemy.current_team_index);
		if (enemy_team == null) enemy_team = enemy.team(0);
		if (enemy_team == null) throw new Game.Refusal("err_team_not_valid");
		if (!request.hasTeamInfo() || !p.heroes.containsKey(request.getTeamInfo().getCaptain().getHeroId())) throw new Game.Refusal("err_team_not_valid");
		if (p.diamond < request.getCostDiamond()) throw new Game.Refusal("err_cash_not_enough");
		p.diamond -= Math.max(0, request.getCostDiamond());
		List<Battle.Fighter> mine = side(p, request.getTeamInfo(), null);
		List<Battle.Fighter> theirs = side(enemy, enemy_team, null);
		Battle.Fighter[] slots = new Battle.Fighter[12];
		long my_speed = 0, their_speed = 0;
		CardProto.CCTeam my_info = teamInfo(request.getTeamInfo(), mine);
		List<CardProto.CCHero> enemy_list = new ArrayList<CardProto.CCHero>();
		CardProto.CCTeam.Builder enemy_info = CardProto.CCTeam.newBuilder().setTeamIndex(enemy_team.getTeamIndex());
		for (Battle.Fighter fighter : mine) {
			slots[fighter.pos] = fighter;
			my_speed += fighter.speed;
		}
		for (Battle.Fighter fighter : theirs) {
			CardProto.CCHero raw = fighter.toCCHero(fighter.pos);
			enemy_list.add(raw);
			if (fighter.hero_id == enemy_team.getCaptain().getHeroId()) enemy_info.setCaptain(raw);
			else enemy_info.addMember(raw);
			fighter.pos = POS_EXCHANGE[fighter.pos];
			slots[fighter.pos] = fighter;
			their_speed += fighter.speed;
		}
		Battle battle = new Battle(data, slots, random);
		boolean attack_first = my_speed >= their_speed;
		int old_rank = rank(p), enemy_rank = rank(enemy);
		if (battle.win == 1) {
			p.win_times++;
			p.pvp_wins++;
			p.coin += 50;
			game.addExp(p, 20);
			if (request.getType() != 1 && enemy_rank < old_rank) {
				ladder.set(enemy_rank, p.user_id);
				ladder.set(old_rank, enemy.user_id);
			}
		} else {
			p.lose_times++;
			game.addExp(p, 10);
		}
		CardProto.CCArenaResponse reply = CardProto.CCArenaResponse.newBuilder().setStatus(Game.ok())
				.setBattleResult(CardProto.CCBattleResult.newBuilder().addAllEnemyList(enemy_list).setTeamInfo(my_info)
						.addAllRoundList(attack_first ? battle.rounds : exchange(battle.rounds)).setBattleWin(battle.win))
				.setLastRank(rank(p)).setAttackFirst(attack_first).setUpdatePlayer(p.toCCPlayer()).setEnemyName(enemy.user_name).build();
		// The defender's replay (scene/PVPGameScene type 4): its own team mirrored into the upper
		// slots, the attacker's as sent, the rounds mirrored.
		CardProto.CCTeam.Builder defender = CardProto.CCTeam.newBuilder();
		for (CardProto.CCHero hero : enemy_list) {
			if (hero.getHeroId() == enemy_team.getCaptain().getHeroId()) defender.setCaptain(hero);
			else defender.addMember(hero);
		}
		String video_id = String.valueOf(game.nextId());
		videos.put(video_id, CardProto.CCArenaResponse.newBuilder().setStatus(Game.ok())
				.setBattleResult(CardProto.CCBattleResult.newBuilder().setTeamInfo(defender).addAllEnemyList(my_info.getMemberList())
						.addEnemyList(my_info.getCaptain()).addAllRoundList(exchange(battle.rounds)).setBattleWin(1 - battle.win))
				.setLastRank(rank(enemy)).setEnemyName(p.user_name).build());
		if (!enemy.npc) {
			game.deliver(enemy, CardProto.CCInstantMessage.newBuilder().setUserId(enemy.user_id).setFriendId(p.user_id).setType(8)
					.setFriendName(p.user_name).setEnemyTeam(request.getTeamInfo()).setContent(video_id).setTimestamp(game.nextId()).build());
		}
		game.note = "vs " + enemy.user_id + " (rank " + enemy_rank + "): " + (battle.win == 1 ? "won" : "lost") + ", rank " + old_rank + " -> " + rank(p);
		return reply;
	}

	private static List<CardProto.CCRound> exchange(List<CardProto.CCRound> rounds) {
		List<CardProto.CCRound> list = new ArrayList<CardProto.CCRound>();
		for (CardProto.CCRound round : rounds) {
			CardProto.CCRound.Builder mirrored = round.toBuilder().setAtkHeroPos(POS_EXCHANGE[round.getAtkHeroPos()]).clearAtkList();
			for (CardProto.CCAtkItem item : round.getAtkListList()) mirrored.addAtkList(item.toBuilder().setHeroPos(POS_EXCHANGE[item.getHeroPos()]));
			list.add(mirrored.build());
		}
		return list;
	}

	Message replay(Player p, CardProto.CCGetBattleVideoRequest request) throws Game.Refusal {
		CardProto.CCArenaResponse video = videos.get(request.getVideoId());
		if (video == null) throw new Game.Refusal("err_event_not_exist");
		game.note = "video " + request.getVideoId();
		return video;
	}

	/**
	 * Daily arena rewards by rank (1-based): { first rank, last rank, coins, diamonds }; the first
	 * three also get the highest-star card. The client reads rank as the bracket's "top N", its
	 * last rank (under 1000, above is a percentage).
	 */
	private static final int[][] BRACKETS = {
		{1, 1, 50000, 100}, {2, 2, 40000, 80}, {3, 3, 30000, 60}, {4, 10, 20000, 40}, {11, 50, 10000, 20}, {51, 999, 5000, 10}};

	private CardProto.pvp_reward_data reward(int bracket) {
		int[] row = BRACKETS[bracket];
		CardProto.pvp_reward_data.Builder reward = CardProto.pvp_reward_data.newBuilder().setRank(row[1]).setRankLast(row[0])
				.setCoin(row[2]).setDiamond(row[3]);
		List<GameData.CardInfo> best = data.heroCards(6, 6);
		if (best.isEmpty()) best = data.heroCards(5, 6);
		if (bracket < 3 && !best.isEmpty()) reward.setCardIndex(best.get(0).card_id).setCardLevel(1);
		return reward.build();
	}

	private static int bracket(int rank) {
		for (int i = 0; i < BRACKETS.length; i++) {
			if (rank + 1 <= BRACKETS[i][1]) return i;
		}
		return BRACKETS.length - 1;
	}

	Message rewardTable(Player p) {
		int bracket = bracket(rank(p));
		CardProto.CCGetPVPRewardDataResponse.Builder reply = CardProto.CCGetPVPRewardDataResponse.newBuilder().setStatus(Game.ok())
				.setCurrLevelReward(reward(bracket)).setRankOne(reward(0)).setRankTwo(reward(1)).setRankThree(reward(2));
		if (bracket > 0) reply.setNextLevelReward(reward(bracket - 1));
		game.note = "rank " + rank(p) + " bracket " + bracket;
		return reply.build();
	}

	/** Once a day (the request's day number), the reward of the player's present rank. */
	Message claimRankReward(Player p, CardProto.CCClaimPVPRewardRequest request) throws Game.Refusal {
		if (p.pvp_claim_date == request.getDate()) throw new Game.Refusal("err_pvp_timestamp");
		p.pvp_claim_date = request.getDate();
		CardProto.pvp_reward_data reward = reward(bracket(rank(p)));
		p.coin += reward.getCoin();
		p.diamond += reward.getDiamond();
		CardProto.CCClaimPVPRewardResponse.Builder reply = CardProto.CCClaimPVPRewardResponse.newBuilder().setStatus(Game.ok());
		if (reward.hasCardIndex()) {
			CardProto.CCHero hero = game.newHero(reward.getCardIndex(), 0);
			p.addHero(hero);
			reply.setRewardHero(hero);
		}
		game.note = "rank " + rank(p) + ": +" + reward.getCoin() + " coins, +" + reward.getDiamond() + " diamonds";
		return reply.setUpdatePlayer(p.toCCPlayer()).build();
	}
}
