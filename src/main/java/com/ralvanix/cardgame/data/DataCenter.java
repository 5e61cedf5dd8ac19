/*
 * Loads game data and answers lookups on it: card definitions, skill definitions and campaign map
 * stages. init runs first and fills the static tables. Card and map files come from external
 * storage when the server version is above 2, falling back to the bundled assets if that read
 * fails. Loading the map file also builds a reverse index from card index to the stages that drop
 * it, which getMapDropList and getLowerCardEvolveSet search later. The static map helpers decode
 * packed map ids and read the stage arrays, so they depend on initMapData having run.
 */
package com.ralvanix.cardgame.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.ralvanix.cardgame.model.Card;
import com.ralvanix.cardgame.model.DropMaps;
import com.ralvanix.cardgame.model.MapData;
import com.ralvanix.cardgame.model.SkillNode;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.SDCardUtils;
import com.ralvanix.cardgame.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class DataCenter {

	
	/**
	 * Indexed by star count, so a 3-star card caps at MAX_CARD_LEVEL[3] = 35, and index 0 is a
	 * placeholder.
	 */
	public static final int[] MAX_CARD_LEVEL = {0, 15, 25, 35, 50, 70, 99};		// 1-6，1到6星英雄可以升级的等级上限
	
	// 卡片能合成的最大类型数量
	public static final int MAX_HERO_TYPE = 4;		// 4种
	
	/*
	 * 每张卡片能升级进化的最大次数
	 */
	public static final int MAX_EVOLVE_SLOT = 5;
	public static final int MAX_UPDATE_SLOT = 5;
	

	public static final int MAX_HERO_LEVEL = 6;		// 最大英雄等级 初级（1星），中级（2星），高级（3星），至尊（4星），极致（5星），王者（6星）
	
	public static final int MAX_STAR_COUNT = 7;		// 0-6共7个
	
	public static final int[] STAR_LEADER_COST = {0, 3, 5, 10, 15, 20, 25};		// 1-6星主帅，所需要的cost消耗值
	
	
	
	// 队伍数量配置
	public static final int MAX_TEAM_COUNT = 4;	
	// 每只队伍中，可以安插的卡片数量
	public static final int MAX_TEAM_MEM_COUNT = 5;
	
		
	
	
	// 地图相关的常量
	public static final long MAP_X_SMALL = 100; 	// 小关卡的编号
	/**
	 * Packed map id digits: for id 201500300, type is 201500300 / MAP_X_TYPE = 2, big is 1500300 /
	 * MAP_X_BIG = 15, and small is 300 / MAP_X_SMALL = 3.
	 */
	public static final long MAP_X_BIG = 100000;		// 大关卡的编号
	public static final long MAP_X_TYPE = 100000000;	// 关卡类型
	
	public static final int MAP_BIG = 1000;	
	public static final int MAP_TYPE = 1000000;
	
		
	/**
	 * Starts at 17 but is overwritten with the count read by initMapData.
	 */
	public static int MAP_BIG_COUNT = 17;
	public static int MAX_MAP_DATA_BIG_COUNT;
	public static MapData[] map_data_big;
	public static int[] map_data_small_count;
	public static MapData[][] map_data_small;
	
	// 卡牌itemID与对应指针映射表
	private static HashMap<Integer, Card> cards_map = new HashMap<Integer, Card>();
	
	/**
	 * Keeps file order, and keeps every line's card even when card_id repeats, whereas cards_map
	 * keeps only the last card for each id.
	 */
	private static ArrayList<Card> cards_list = new ArrayList<>();	
	
	
	// data—from filehandle
	private static boolean initCardData(FileHandle file_handler) {
		BufferedReader br = null;
		boolean ret = true;
		
		LogUtils.out("==== init card data dir:"+file_handler.path());	//DEBUG
	
		try {
			// 卡牌
			br = new BufferedReader(new InputStreamReader(file_handler.read()), 64);
			// Both tables are cleared before reading, so a failed read leaves whatever lines were
			// parsed before the error.
			cards_map.clear();
			cards_list.clear();
			while(true) {
				String temp = br.readLine();
				if(temp != null) {
					// Each non-empty or empty line becomes exactly one Card, and parsing is left
					// to the Card constructor.
					Card item = new Card(temp);
					cards_map.put(item.card_id, item);
					cards_list.add(item);
				} else {
					break;
				}
			}
			br.close();
			br = null;
		} catch (Exception e) {
			ret = false;
			e.printStackTrace();
		} finally {
	        if (br != null) {
	            try {
	                br.close();
	            } catch (IOException e) {
	            	e.printStackTrace();
	            }
	        }
		}
		
		return ret;
	}
	
	
	/**
	 * Skills load before cards and maps, and the return value is 1 whatever happens, so callers
	 * cannot detect load failures from it.
	 */
	public static int init(int version_server_card, int version_server_map) {
		// 获取技能信息
		getSkillArray();
		
		if(version_server_card > 2) {
			// Tries the downloaded file first; a false result, such as a missing file, reloads
			// from the bundled asset, which clears the tables again.
			if(!initCardData(Gdx.files.absolute(SDCardUtils.SDCARD_DIR + "card.dat"))) {
				initCardData(Gdx.files.internal("images/card.dat"));
			}
		} else {
			initCardData(Gdx.files.internal("images/card.dat"));
		}
		LogUtils.out("init card data successfully!");	
		
		//初始化大地图mapData数据
		if(version_server_map > 2) {
			if(!initMapData(Gdx.files.absolute(SDCardUtils.SDCARD_DIR + "mapnormal.dat"))) {
				initMapData(Gdx.files.internal("images/mapnormal.dat"));
			}
		} else {
			initMapData(Gdx.files.internal("images/mapnormal.dat"));
		}
		
		LogUtils.out("init map data successfully!");
		
		return 1;
	}
	
	
	public static Card getCard(int card_index) {
		return cards_map.get(card_index);
	}
	
	/**
	 * Returns the live list rather than a copy, so it changes when the card data is reloaded.
	 */
	public static ArrayList<Card> getCardsList() {
		return cards_list;
	}
	
	
	private static SkillNode[] skill_array;
	private static void getSkillArray() {	
		try {
			FileHandle file = Gdx.files.internal("skills/skillData.json");
			JSONParser jsonParser = new JSONParser();
			
			JSONArray jsonArray = (JSONArray)jsonParser.parse(new InputStreamReader(file.read()));
			
			// The array is sized before parsing the entries, so an exception partway leaves
			// trailing null slots, which getSkill skips.
			skill_array = new SkillNode[jsonArray.size()];
			LogUtils.out("======= skill size: "+jsonArray.size());
			Iterator<?> itr = jsonArray.iterator(); 
			int i = 0;
			while(itr.hasNext()) {
				JSONObject node = (JSONObject)itr.next();
				skill_array[i++] = Utils.createSkillNode(node);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * A linear scan returning the first skill with a matching id, or null when skills never loaded
	 * or no id matches.
	 */
	public static SkillNode getSkill(int skill_id) {
		if(skill_array != null) {
			for(int i=0, len=skill_array.length; i<len; i++) {
				if(skill_array[i] != null && skill_array[i].id == skill_id) {
					return skill_array[i];
				}
			}
		}
		return null;
	}
	
	
	public static boolean initMapData(FileHandle file_handler) {
		BufferedReader br = null;
		boolean ret = true;
		
		LogUtils.out("==== init map data dir:"+file_handler.path());	//DEBUG
	
		try {				
			// The drop index is rebuilt from scratch here, so it reflects only the most recently
			// loaded map file.
			card_drop_map.clear();
			
			br = new BufferedReader(new InputStreamReader(file_handler.read()), 64);				
			// File layout starts with the big-map count. Each big map then gives its stage count,
			// and each stage gives three lines: a "#" list of background, normal strength, elite
			// strength and boss card; a "#" drop list; then normal combat power.
			MAX_MAP_DATA_BIG_COUNT = Integer.parseInt(br.readLine());
			MAP_BIG_COUNT = MAX_MAP_DATA_BIG_COUNT;
			map_data_big = new MapData[MAX_MAP_DATA_BIG_COUNT];
			map_data_small_count = new int[MAX_MAP_DATA_BIG_COUNT];
			map_data_small = new MapData[MAX_MAP_DATA_BIG_COUNT][];
			
			for(int i=0; i < MAX_MAP_DATA_BIG_COUNT; i++) {
				map_data_big[i] = new MapData();
				// Big map i is named from key (i+1)*100, so i = 0 uses 100, and its stages become
				// that name plus " 1", " 2" and so on.
				map_data_big[i].name = LocaleManager.getMapName(((i+1)*100));
				map_data_small_count[i] = Integer.parseInt(br.readLine());
				map_data_small[i] = new MapData[map_data_small_count[i]];
				
				for(int j=0; j < map_data_small_count[i]; j++) {
					
					map_data_small[i][j] = new MapData();
					map_data_small[i][j].name = map_data_big[i].name + " " + (j+1);
					String []strength = br.readLine().split("#");
					map_data_small[i][j].background_id = Integer.parseInt(strength[0]);
					map_data_small[i][j].strength_need_normal = Integer.parseInt(strength[1]);
					map_data_small[i][j].strength_need_elite = Integer.parseInt(strength[2]);
					map_data_small[i][j].boss_card_index = Integer.parseInt(strength[3]);
					
					// The boss card is indexed as a drop of the stage, so getMapDropList reports
					// stages where a card appears as boss.
					addToMapDropList(map_data_small[i][j].boss_card_index, i, j);
					
					// 掉落物
					String []drop = br.readLine().split("#");
					// init() runs before any card_drop slot is written.
					map_data_small[i][j].init();
					
					// Only the first five drop entries are read, so extra entries on the line are
					// ignored.
					for(int k=0; k<5 && k<drop.length; k++) {
						int card_index = Integer.parseInt(drop[k]);
						map_data_small[i][j].card_drop[k] = card_index;
						
						addToMapDropList(card_index, i, j);
					}
					
					// 战斗力
					map_data_small[i][j].combat_power_normal = Integer.parseInt(br.readLine());
				}
			}
			
			// Elite combat powers are a second block after all stages, one line each, in the same
			// big-then-small order as the first pass.
			for(int i=0; i < MAX_MAP_DATA_BIG_COUNT; i++) {
				for(int j=0; j < map_data_small_count[i]; j++) {
					map_data_small[i][j].combat_power_elite = Integer.parseInt(br.readLine());
				}
			}
			
			br.close();
			br = null;
		} catch (Exception e) {
			ret = false;
			e.printStackTrace();
		} finally {
	        if (br != null) {
	            try {
	                br.close();
	            } catch (IOException e) {
	            }
	        }
		}
		
		return ret;
	}
	
	
	private static HashMap<Integer, List<Integer>> card_drop_map = new HashMap<Integer, List<Integer>>();
	/**
	 * Records stage (i, j) for a card as i * MAP_X_BIG + j, so big 2, stage 4 becomes 200004. A
	 * card appearing twice in one stage, as boss and drop, adds the same value twice.
	 */
	public static void addToMapDropList(int card_index, int i, int j) {
		List<Integer> xmaplist = card_drop_map.get(card_index);
		if(xmaplist == null) {
			ArrayList<Integer> xlist = new ArrayList<Integer>();
			xlist.add((int)(i * MAP_X_BIG + j));
			xmaplist = xlist;
			card_drop_map.put(card_index, xmaplist);
		} else {
			xmaplist.add((int)(i * MAP_X_BIG + j));
		}
	}
	
	/**
	 * Fills drop_maps with the stages that drop the card, removing duplicates while keeping
	 * first-seen order. If the card drops nowhere, it unions the stages of the lower evolve
	 * materials that do drop, and direct records which case applied.
	 */
	public static void getMapDropList(int card_index, DropMaps drop_maps) {		
		drop_maps.map_drop_list.clear();
		HashSet<Integer> drop_map_set = new HashSet<Integer>();
		
		// 先从直接获取
		List<Integer> direct_drop = card_drop_map.get(card_index);
		if(direct_drop == null || direct_drop.size() == 0) {
			
			// 通过低级升级获取
			Set<Integer> set = new HashSet<Integer>();
			getLowerCardEvolveSet(card_index, set);
			Iterator<Integer> iter = set.iterator();
			while(iter.hasNext()) {
				Integer evolve_card = iter.next();
				List<Integer> direct_drop_x = card_drop_map.get(evolve_card);
				if(direct_drop_x != null) {
					for(int i=0; i<direct_drop_x.size(); i++) {
						int xx = direct_drop_x.get(i);
						if(!drop_map_set.contains(xx)) {
							drop_map_set.add(xx);
							drop_maps.map_drop_list.add(xx);
						} 
					}
				}
			}
			
			drop_maps.direct = false;
		} else {
			for(int i=0; i<direct_drop.size(); i++) {
				int xx = direct_drop.get(i);
				if(!drop_map_set.contains(xx)) {
					drop_map_set.add(xx);
					drop_maps.map_drop_list.add(xx);
				} 
			}
			drop_maps.direct = true;
		}
	}
	
	// 获取比当前卡牌低级的卡牌，可以直接掉落获取的，然后放在set中
	public static void getLowerCardEvolveSet(int card_index, Set<Integer> set) {
		Card card = getCard(card_index);
		for(int i=0; i <MAX_EVOLVE_SLOT; i++) 
		{
			// 跳过指向自身的进化材料
			if(card.evolve_card[i] > 0 && card_index != card.evolve_card[i]) 
			{
				List<Integer> dropx = card_drop_map.get(card.evolve_card[i]);
				if(dropx == null || dropx.size() <= 0) {
					getLowerCardEvolveSet(card.evolve_card[i], set);
				} else {
					set.add(card.evolve_card[i]);
				}
			}
		}
	}
	
	
	
	/**
	 * The rule argument does not affect the result, so init 500 at level 3 gives 800 HP.
	 */
	public static long calcTotalHp(long init, int rule, int level) {
		return init + 100 * level; 
	}
	
	public static long calcTotalAtk(long init, int rule, int level) {
		return init + 2 * level; 
	}
	
	public static long calcTotalExp(long init, int rule, int level) {
		return init + 50 * level; 
	}
	
	
	
	public static int getMapType(long map_id) {
		return (int)(map_id / MAP_X_TYPE);
	}
	
	public static int getMapBigId(long map_id) {
		return (int)((map_id%MAP_X_TYPE) / MAP_X_BIG);
	}
	
	public static int getMapSmallId(long map_id) {
		return (int)((map_id%MAP_X_BIG) / MAP_X_SMALL);
	}	
	
	/**
	 * map_small is 1-based; a type of 0 reads normal power and any other type reads elite power.
	 * Out-of-range indexes are caught and yield 0.
	 */
	public static long getMapBattleCombat(int map_type, int map_big, int map_small) {
		long combat = 0;
		
		try {
			if(map_type == 0) {
				combat = map_data_small[map_big][map_small-1].combat_power_normal;
			} else {
				combat = map_data_small[map_big][map_small-1].combat_power_elite;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return combat;
	}
	
	public static int getMapBackgroundId(long map_id) {
		int map_type = (int)(map_id / MAP_X_TYPE);		
		int map_big_id = -1;
		int map_small_id = -1;		
		// Only types 0 and 2 are looked up; the small id is converted to a 0-based index. Anything
		// out of range falls through to background 1.
		if(map_type == 0  || map_type == 2) {
			map_big_id = (int)((map_id%MAP_X_TYPE) / MAP_X_BIG);
			map_small_id = (int)((map_id%MAP_X_BIG) / MAP_X_SMALL - 1);
			if(map_data_big != null && map_big_id >= 0 && map_big_id < map_data_big.length
					&& map_data_small_count != null
					&& map_small_id >= 0 && map_small_id < map_data_small_count[map_big_id]) 
			{
				return map_data_small[map_big_id][map_small_id].background_id;
			}
		}
		return 1;
	}
	
	// 获取关卡的地图数据
	public static MapData getMapData(int type, int map_big, int map_small) {
		// Callers pass a 1-based stage number; it becomes an index here, so stage 1 reads slot 0.
		map_small -= 1;
		
		LogUtils.out("===getmapdata: type-"+type+"  big-"+map_big+"  small-"+map_small);
		if(
				(type == 0 || type == 2) 
				&& map_data_big != null && map_big >= 0 && map_big < map_data_big.length 
				&& map_data_small_count != null && map_small >= 0 && map_small < map_data_small_count[map_big]
		) {
			return map_data_small[map_big][map_small];
		}
		return null;
	}
	
	// type-地图类型
	public static boolean isMapBigLast(int type, int map_big, int map_small) {
		if(
				(type == 2 || type == 0) 
				&& map_data_big != null && map_big >= 0 && map_big < map_data_big.length 
				&& map_data_small_count != null && map_small >= map_data_small_count[map_big]
		) {
			return true;
		}
		return false;
	}
	
	/**
	 * Decodes the packed id with the same arithmetic as getMapType, getMapBigId and getMapSmallId,
	 * then delegates.
	 */
	public static boolean isMapBigLast(long map_id) {
		int map_type = (int)(map_id / MAP_X_TYPE);		
		int map_big = (int)((map_id%MAP_X_TYPE) / MAP_X_BIG);
		int map_small = (int)((map_id%MAP_X_BIG) / MAP_X_SMALL);
		
		return isMapBigLast(map_type, map_big, map_small);
	}
}
