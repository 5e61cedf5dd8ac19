/*
 * Part of the game server stand-in (see StubServers): the game's own data files as the server
 * reads them, from the assets folder: images/card.dat (one '#'-separated card record a line, the
 * columns model/Card reads), images/mapnormal.dat (the stages, as data/DataCenter.initMapData
 * reads them) and images/reward.json (achievements and daily tasks, as data/RewardManager reads
 * them).
 */
package stubserver;

import com.ralvanix.cardgame.data.DataCenter;
import com.ralvanix.cardgame.data.Skill;
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.Utils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameData {

	public static class CardInfo {
		public int card_id, type, star, rule_exp, init_speed, rule_speed, init_hp, rule_hp, init_atk, rule_atk;
		public int init_defense, skill_active_type, evolve_id, card_type = 1;
		public long price_sell, exp_eat;
		public int[] evolve_card = new int[5];
	}

	public static class Stage {
		public int background_id, strength_normal, strength_elite, boss_card;
		/** The stage's drop cards that card.dat holds (-1, empty, left out). */
		public int[] card_drop = new int[0];
		public long combat_normal, combat_elite;
	}

	public static class Reward {
		public int id, type, reward_type, reward_count;
	}

	public final Map<Integer, CardInfo> cards = new LinkedHashMap<Integer, CardInfo>();
	/** stages[big][small - 1] */
	public Stage[][] stages = new Stage[0][];
	public final Map<Integer, Reward> rewards = new HashMap<Integer, Reward>();

	public GameData(File assets) {
		try {
			for (String line : Files.readAllLines(new File(assets, "images/card.dat").toPath(), StandardCharsets.UTF_8)) {
				if (line.trim().length() == 0) continue;
				String[] f = line.trim().split("#");
				CardInfo card = new CardInfo();
				card.card_id = Integer.parseInt(f[0]);
				card.type = column(f, 3);
				card.star = column(f, 4);
				card.rule_exp = column(f, 5) - 1;
				card.init_speed = column(f, 6);
				card.rule_speed = column(f, 7);
				card.init_hp = column(f, 8);
				card.rule_hp = column(f, 9);
				card.init_atk = column(f, 10);
				card.rule_atk = column(f, 11);
				card.init_defense = column(f, 12);
				card.price_sell = column(f, 26);
				card.exp_eat = column(f, 27);
				card.skill_active_type = column(f, 29);
				for (int i = 0; i < 5; i++) card.evolve_card[i] = column(f, 32 + i);
				card.evolve_id = column(f, 38);
				if (f.length > 39) card.card_type = column(f, 39);
				cards.put(card.card_id, card);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			List<String> lines = Files.readAllLines(new File(assets, "images/mapnormal.dat").toPath(), StandardCharsets.UTF_8);
			int n = 0;
			int big_count = Integer.parseInt(lines.get(n++).trim());
			stages = new Stage[big_count][];
			for (int i = 0; i < big_count; i++) {
				stages[i] = new Stage[Integer.parseInt(lines.get(n++).trim())];
				for (int j = 0; j < stages[i].length; j++) {
					Stage stage = new Stage();
					String[] f = lines.get(n++).trim().split("#");
					stage.background_id = Integer.parseInt(f[0]);
					stage.strength_normal = Integer.parseInt(f[1]);
					stage.strength_elite = Integer.parseInt(f[2]);
					stage.boss_card = Integer.parseInt(f[3]);
					String[] drop = lines.get(n++).trim().split("#");
					List<Integer> drops = new ArrayList<Integer>();
					for (int k = 0; k < 5 && k < drop.length; k++) {
						if (cards.containsKey(Integer.parseInt(drop[k]))) drops.add(Integer.parseInt(drop[k]));
					}
					stage.card_drop = new int[drops.size()];
					for (int k = 0; k < drops.size(); k++) stage.card_drop[k] = drops.get(k);
					stage.combat_normal = Long.parseLong(lines.get(n++).trim());
					stages[i][j] = stage;
				}
			}
			for (int i = 0; i < big_count; i++) {
				for (int j = 0; j < stages[i].length; j++) stages[i][j].combat_elite = Long.parseLong(lines.get(n++).trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			JSONArray list = (JSONArray) new JSONParser().parse(new FileReader(new File(assets, "images/reward.json"), StandardCharsets.UTF_8));
			for (Object item : list) {
				JSONObject json = (JSONObject) item;
				Reward reward = new Reward();
				reward.id = number(json, "id");
				reward.type = number(json, "type");
				reward.reward_type = number(json, "reward_type");
				reward.reward_count = number(json, "reward_count");
				rewards.put(reward.id, reward);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtils.out("[server] data: " + cards.size() + " cards, " + stages.length + " big maps, " + rewards.size() + " rewards");
	}

	private static int column(String[] f, int index) {
		return index < f.length && f[index].length() > 0 ? Integer.parseInt(f[index]) : 0;
	}

	private static int number(JSONObject json, String key) {
		Object value = json.get(key);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public CardInfo getCard(int card_index) {
		return cards.get(card_index);
	}

	/** The stage of a map id (type 0 normal, 2 elite), or null. */
	public Stage getStage(long map_id) {
		int big = DataCenter.getMapBigId(map_id);
		int small = DataCenter.getMapSmallId(map_id) - 1;
		if (big < 0 || big >= stages.length || small < 0 || small >= stages[big].length) return null;
		return stages[big][small];
	}

	/** The normal map after this cleared one (map_normal packing; 0 = none cleared, so 1-1). */
	public long nextMap(long cleared) {
		if (cleared <= 0) return DataCenter.MAP_X_SMALL;
		int big = DataCenter.getMapBigId(cleared);
		if (big < stages.length && DataCenter.getMapSmallId(cleared) < stages[big].length) return cleared + DataCenter.MAP_X_SMALL;
		return (big + 1) * DataCenter.MAP_X_BIG + DataCenter.MAP_X_SMALL;
	}

	public int maxLevel(int card_index) {
		CardInfo card = getCard(card_index);
		return card == null ? 1 : DataCenter.MAX_CARD_LEVEL[Math.min(card.star, DataCenter.MAX_CARD_LEVEL.length - 1)];
	}

	/** The level a hero of this card has with this much experience, as model/Hero works it out. */
	public int level(int card_index, long exp_total) {
		CardInfo card = getCard(card_index);
		return card == null ? 1 : Utils.getLevel(card.rule_exp, exp_total, maxLevel(card_index));
	}

	/** Experience that brings a hero of this card to the given level. */
	public long expForLevel(int card_index, int level) {
		CardInfo card = getCard(card_index);
		if (card == null || level <= 1) return 0;
		long[] row = Utils.expr_arr[card.rule_exp < 0 || card.rule_exp >= Utils.expr_arr.length ? 0 : card.rule_exp];
		return row[Math.min(level - 1, row.length - 1)];
	}

	/** { hp, atk, speed, defense } at that experience, as model/Hero.init works them out. */
	public long[] stats(int card_index, long exp_total) {
		CardInfo card = getCard(card_index);
		if (card == null) return new long[] {1, 1, 100, 0};
		int level = level(card_index, exp_total);
		return new long[] {
			(long) (card.init_hp + Utils.getVarRL(card.rule_hp) * (level - 1)),
			(long) (card.init_atk + Utils.getVarRL(card.rule_atk) * (level - 1)),
			(long) (card.init_speed + Utils.getVarRL(card.rule_speed) * (level - 1)),
			card.init_defense };
	}

	/** Packed as model/Hero does: type * 100 + level. */
	public int skillActiveType(int card_index, int skill_level) {
		CardInfo card = getCard(card_index);
		return card == null ? 0 : card.skill_active_type * 100 + Math.max(1, skill_level);
	}

	public int skillFirstRound(int card_index, int skill_level) {
		return Skill.getSkillFirstRound(skillActiveType(card_index, skill_level));
	}

	/** The last card of the card's evolve chain (evolve_id followed to its end). */
	public CardInfo chainTop(int card_index) {
		CardInfo card = getCard(card_index);
		for (int i = 0; i < 10 && card.evolve_id > 0 && getCard(card.evolve_id) != null; i++) card = getCard(card.evolve_id);
		return card;
	}

	/** The hero cards among these (experience cards do not fight). */
	public int[] heroesOnly(int[] card_ids) {
		List<Integer> list = new ArrayList<Integer>();
		for (int id : card_ids) {
			if (getCard(id) != null && getCard(id).card_type != 2) list.add(id);
		}
		int[] heroes = new int[list.size()];
		for (int i = 0; i < heroes.length; i++) heroes[i] = list.get(i);
		return heroes;
	}

	/** Cards that are heroes (not experience cards), with star in [min, max]. */
	public List<CardInfo> heroCards(int star_min, int star_max) {
		List<CardInfo> list = new ArrayList<CardInfo>();
		for (CardInfo card : cards.values()) {
			if (card.card_type != 2 && card.star >= star_min && card.star <= star_max) list.add(card);
		}
		return list;
	}
}
