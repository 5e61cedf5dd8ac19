/*
 * Part of the game server stand-in (see StubServers): works out a battle between the heroes in
 * slots 0-5 (the player's side) and 6-11 (the enemy), as rounds scene/Versus can replay. The
 * turn order follows Versus's step bar (each hero runs a 20000 lap at its speed, a normal attack
 * at the lap's end, its active skill at the half when data/Skill's counter is 0), so the bar the
 * client draws agrees with who acts. A normal attack hits the foremost living enemy, a skill hits
 * every living enemy; damage is attack less half the defence, at least a tenth of the attack.
 */
package stubserver;

import com.ralvanix.cardgame.data.Skill;
import com.ralvanix.cardgame.proto.CardProto;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Battle {
	private static final int LENGTH = 20000;
	private static final int LENGTH_HALF = 10000;
	private static final int INF = 1000000000;
	private static final int MAX_ROUNDS = 200;

	public static class Fighter {
		public int pos, card_index, skill_level = 1, speed;
		public long hero_id, exp_total, hp, hp_limit, atk, defense;
		public boolean big;

		public Fighter(GameData data, int pos, long hero_id, int card_index, long exp_total, int skill_level) {
			this.pos = pos;
			this.hero_id = hero_id;
			this.card_index = card_index;
			this.exp_total = exp_total;
			this.skill_level = Math.max(1, skill_level);
			long[] stats = data.stats(card_index, exp_total);
			hp = hp_limit = Math.max(1, stats[0]);
			atk = stats[1];
			speed = (int) Math.max(1, stats[2]);
			defense = stats[3];
		}

		public CardProto.CCHero toCCHero(int pos) {
			return CardProto.CCHero.newBuilder().setHeroId(hero_id).setCardIndex(card_index).setExpTotal(exp_total)
					.setSkillActiveLevel(skill_level).setPos(pos).setBig(big).setHpTotal(Math.max(0, hp))
					.setHpLimit(hp_limit).setSpeed(speed).build();
		}
	}

	public final List<CardProto.CCRound> rounds = new ArrayList<CardProto.CCRound>();
	/** 1 when every enemy fell, else 0. */
	public int win;

	/**
	 * Fights until one side has fallen or MAX_ROUNDS have passed (a draw counts as lost). The
	 * fighters' hp is left as it ends.
	 */
	public Battle(GameData data, Fighter[] slots, Random random) {
		int[] bar = new int[12];
		int[] counter = new int[12];
		int[] skill = new int[12];
		for (int i = 0; i < 12; i++) {
			if (slots[i] == null) continue;
			skill[i] = data.skillActiveType(slots[i].card_index, slots[i].skill_level);
			counter[i] = Skill.getSkillFirstRound(skill[i]);
		}
		while (alive(slots, 0) && alive(slots, 6) && rounds.size() < MAX_ROUNDS) {
			int mini_time = INF, attacker = -1;
			boolean use_skill = false;
			for (int i = 0; i < 12; i++) {
				if (slots[i] == null || slots[i].hp <= 0) continue;
				if (bar[i] >= LENGTH) {
					attacker = i;
					use_skill = false;
					mini_time = 0;
					break;
				}
				int time = ticks(LENGTH - bar[i], slots[i].speed);
				if (mini_time > time) {
					mini_time = time;
					attacker = i;
					use_skill = false;
				}
				if (counter[i] == 0) {
					time = ticks(LENGTH_HALF - bar[i], slots[i].speed);
					if (mini_time > time) {
						mini_time = time;
						attacker = i;
						use_skill = true;
					}
				}
				if (mini_time == 0) break;
			}
			if (attacker < 0 || mini_time == INF) break;
			for (int i = 0; i < 12; i++) {
				if (slots[i] != null && slots[i].hp > 0) bar[i] += slots[i].speed * mini_time;
			}
			rounds.add(attack(slots, attacker, use_skill ? skill[attacker] : 0, random));
			counter[attacker] -= 1;
			if (counter[attacker] < 0) {
				counter[attacker] = Skill.getSkillRound(skill[attacker]);
			} else {
				bar[attacker] %= LENGTH;
			}
		}
		win = alive(slots, 6) ? 0 : 1;
	}

	private CardProto.CCRound attack(Fighter[] slots, int attacker, int atk_skill, Random random) {
		Fighter hero = slots[attacker];
		int enemy_first = attacker < 6 ? 6 : 0;
		CardProto.CCRound.Builder round = CardProto.CCRound.newBuilder().setAtkHeroPos(attacker).setAtkSkill(atk_skill);
		for (int i = enemy_first; i < enemy_first + 6; i++) {
			Fighter target = slots[i];
			if (target == null || target.hp <= 0) continue;
			long damage = Math.max(hero.atk / 10, hero.atk - target.defense / 2);
			damage = Math.max(1, damage * (90 + random.nextInt(21)) / 100);
			target.hp = Math.max(0, target.hp - damage);
			round.addAtkList(CardProto.CCAtkItem.newBuilder().setHeroPos(i).setType(1).setCount((int) damage)
					.setHeroHpLeft((int) target.hp));
			if (atk_skill == 0) break;
		}
		return round.build();
	}

	private static boolean alive(Fighter[] slots, int first) {
		for (int i = first; i < first + 6; i++) {
			if (slots[i] != null && slots[i].hp > 0) return true;
		}
		return false;
	}

	private static int ticks(int length, int speed) {
		if (speed == 0) return INF;
		if (length <= 0) return 0;
		return (length + speed - 1) / speed;
	}
}
