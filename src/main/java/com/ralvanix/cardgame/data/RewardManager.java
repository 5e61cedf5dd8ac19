/*
 * Tracks achievement and daily-task progress for the card game. Task definitions are loaded from a
 * bundled JSON asset into reward_list, and game events passed to update mark them completed and
 * persist that to preferences. Ids past 10000 are daily tasks, whose completion is dropped once
 * its timestamp falls on an earlier day. socketInitList fills the claimed-id set and the daily
 * claim map from the server and unlocks getRewardWarningCount. claimReward updates local state,
 * then sends a request whose reply socketCallBack handles, granting the reward currency.
 */
package com.ralvanix.cardgame.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.ralvanix.cardgame.DoodleHelper;
import com.ralvanix.cardgame.GamePreferences;
import com.ralvanix.cardgame.model.Hero;
import com.ralvanix.cardgame.model.TaskDaily;
import com.ralvanix.cardgame.model.TaskData;
import com.ralvanix.cardgame.model.Team;
import com.ralvanix.cardgame.net.CardCommunication;
import com.ralvanix.cardgame.net.Communication;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.Utils;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class RewardManager implements Communication.SocketCallBack {

	public static final int TYPE_PASS_MAP = 0;
	public static final int TYPE_BATTLE_WIN = 1;
	public static final int TYPE_PVP_WIN = 2;
	public static final int TYPE_FRIEND = 3;
	public static final int TYPE_COLLECTION = 4;
	public static final int TYPE_LEVEL_GOLD = 5;
	public static final int TYPE_LEVEL_SILVER = 6;
	public static final int TYPE_LEVEL_BRONZE = 7;
	public static final int TYPE_LEVEL_IRON = 8;
	public static final int TYPE_PVP_WIN_ROW = 9;
	public static final int TYPE_TEAM_QUALITY = 10;

	/**
	 * Daily task types; their ids are expected past 10000 so the day-reset logic applies.
	 */
	public static final int TYPE_DAILY_MAP = 11;
	public static final int TYPE_DAILY_PVP = 12;
	public static final int TYPE_DAILY_UPDATE = 13;
	public static final int TYPE_DAILY_STRENGTH = 14;

	public static final int REWARD_ICON_COUNT = 15;
	/**
	 * Icon name per task type, indexed by the TYPE_ constants; several types share an icon.
	 */
	public static final String[] reward_icon_names = new String[] {
			"pmap", "pbat", "ppvp", "pfri", "pcol", "pgol", "psil", "pbro",
			"piro", "ppvp", "pbat", "pdaily", "pdaily", "pdaily", "pdaily",
			"pdaily" };

	private static RewardManager _instance;
	/**
	 * Every task definition, permanent and daily, in JSON order.
	 */
	private ArrayList<TaskData> reward_list = new ArrayList<TaskData>();
	/**
	 * Daily task id to the time of its last server-side claim, using the server clock.
	 */
	private HashMap<Integer, TaskDaily> daily_reward_list = new HashMap<Integer, TaskDaily>();
	/**
	 * Ids of permanent achievements already claimed.
	 */
	private HashSet<Integer> reward_claimed_set = new HashSet<Integer>();
	/**
	 * Stays false until the server list arrives, so warning counts are not computed from empty
	 * claim data.
	 */
	private boolean claimed_set_inited = false;

	/**
	 * Created lazily; after destory the next call builds a new instance and re-reads the JSON.
	 */
	public static RewardManager getInstance() {
		if (_instance == null) _instance = new RewardManager();
		return _instance;
	}

	public static void create() {
		if (_instance == null) _instance = new RewardManager();
	}

	public static void destory() {
		_instance = null;
	}

	private RewardManager() {
		initReward();
	}

	public ArrayList<TaskData> getRewardList() {
		return reward_list;
	}

	/**
	 * Linear scan; returns null when no task has the id.
	 */
	public TaskData getRewardById(int reward_id) {
		if (reward_list != null) {
			for (int i = 0, n = reward_list.size(); i < n; i++) {
				TaskData data = reward_list.get(i);
				if (data.id == reward_id) return data;
			}
			return null;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private void initReward() {
		try {
			FileHandle file = Gdx.files.internal("images/reward.json");
			JSONParser parser = new JSONParser();
			JSONArray skills = (JSONArray) parser.parse(new InputStreamReader(
					file.read()));

			TaskData data;
			reward_list.clear();

			// Local wall-clock time used to decide whether a stored completion happened today.
			long time2 = System.currentTimeMillis();
			long time1 = 0;

			for (Iterator<JSONObject> itr = skills.iterator(); itr.hasNext();) {
				JSONObject skill = (JSONObject) itr.next();
				data = Utils.createRewardNode(skill);
				data.completed = GamePreferences.getTaskCompleted(data.id);
				if (data.id <= 10000) {
					reward_list.add(data);
					continue;
				}
				// daily tasks completed on an earlier day are reset
				if (data.completed) {
					time1 = GamePreferences.getTaskCompletedTime(data.id);
					data.time_stamp = time1;
					LogUtils.out("==== " + data.time_stamp + " :: " + time2);
					if (Utils.isNotToday(time1, time2)) {
						data.completed = false;
						data.claimed = false;
					}
				}
				reward_list.add(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets only in-memory flags and the claimed set; stored preferences and daily claim times
	 * are left as they are.
	 */
	public void clear() {
		for (int i = 0; i < reward_list.size(); i++) {
			TaskData data = reward_list.get(i);
			data.claimed = false;
			data.completed = false;
		}
		reward_claimed_set.clear();
	}

	/**
	 * Counts completed tasks still waiting to be claimed; returns 0 until socketInitList has run.
	 */
	public int getRewardWarningCount() {
		if (!claimed_set_inited) return 0;
		int reward_warning_count = 0;
		long now = ItemManager.getInstance().getCurrentTimeMills();
		long now_local = System.currentTimeMillis();
		for (int i = 0, n = reward_list.size(); i < n; i++) {
			TaskData data = reward_list.get(i);
			if (data.completed) {
				if (data.id >= 10000) {
					// Side effect: a daily task completed on an earlier local day is reset here
					// and not counted.
					if (Utils.isNotToday(now_local, data.time_stamp)) {
						data.completed = false;
						data.claimed = false;
						continue;
					}
					TaskDaily item = daily_reward_list.get(data.id);
					// A daily task counts when it was never claimed or its last claim, by server
					// time, was not today.
					if (item == null || Utils.isNotToday(item.time_stamp, now)) {
						reward_warning_count++;
					}
				} else {
					if (!reward_claimed_set.contains(data.id))
						reward_warning_count++;
				}
			}
		}
		LogUtils.out("getting reward warning count" + reward_warning_count);
		return reward_warning_count;
	}

	public boolean initialized() {
		return claimed_set_inited;
	}

	public HashSet<Integer> getRewardClaimedSet() {
		return reward_claimed_set;
	}

	public HashMap<Integer, TaskDaily> getRewardDailyList() {
		return daily_reward_list;
	}

	/**
	 * Replaces both collections; null lists leave them empty but still mark the manager
	 * initialized.
	 */
	public void socketInitList(List<Integer> claimed_list,
			List<CardProto.CCDailyTask> daily_list) {
		reward_claimed_set.clear();
		daily_reward_list.clear();
		claimed_set_inited = true;
		if (claimed_list != null) {
			int claimed_id;
			for (int i = 0, n = claimed_list.size(); i < n; i++) {
				claimed_id = claimed_list.get(i);
				reward_claimed_set.add(claimed_id);
			}
		}
		if (daily_list != null) {
			TaskDaily item;
			for (int i = 0, n = daily_list.size(); i < n; i++) {
				item = Utils.buildTaskDataFromCCDailyTask(daily_list.get(i));
				daily_reward_list.put(item.id, item);
			}
		}
	}

	/**
	 * Local state is updated before the request is sent, so the warning count drops at once; the
	 * second argument is 1 for daily ids and 0 otherwise.
	 */
	public void claimReward(int reward_id) {
		LogUtils.out("claimed reward: " + reward_id);
		if (reward_id > 10000)
			updateDailyReward(reward_id);
		else
			reward_claimed_set.add(reward_id);
		CardCommunication.getInstance().rewardClaimRequest(reward_id,
				reward_id > 10000 ? 1 : 0, this);
	}

	/**
	 * Stamps the claim with server time, creating the map entry on first claim of that id.
	 */
	public void updateDailyReward(int reward_id) {
		TaskDaily item = daily_reward_list.get(reward_id);
		if (item != null) {
			item.time_stamp = ItemManager.getInstance().getCurrentTimeMills();
		} else {
			TaskDaily item1 = new TaskDaily();
			item1.id = reward_id;
			item1.time_stamp = ItemManager.getInstance().getCurrentTimeMills();
			daily_reward_list.put(reward_id, item1);
		}
	}

	/**
	 * Api 21 answers the achievement list request and api 20 a claim; a status of 0 means the
	 * server refused.
	 */
	public void socketCallBack(Communication.RequestMessage request,
			Communication.ResponseMessage response) {
		try {
			if (request.api == 21) {
				CardProto.CCGetAchievementResponse _res = CardProto.CCGetAchievementResponse
						.parseFrom(response.content);
				CardProto.CCStatus status = _res.getStatus();
				if (status.getStatus() == 0)
					LogUtils.out("===get achievement request: "
							+ status.getErrorReason());
				else {
					LogUtils.out("!!!achievments got!!!");
					socketInitList(_res.getRewardListList(),
							_res.getTaskListList());
				}
			} else if (request.api == 20) {
				CardProto.CCClaimAchievementResponse _res = CardProto.CCClaimAchievementResponse
						.parseFrom(response.content);
				CardProto.CCStatus status = _res.getStatus();
				CardProto.CCClaimAchievementRequest req = CardProto.CCClaimAchievementRequest
						.parseFrom(request.request);
				// The claimed id is read back from the original request bytes, since the response
				// is not read for it here.
				int reward_id = req.getAchievementId();
				LogUtils.out("claim achievement id (socket call back):"
						+ reward_id);
				// Added before the status check, so the id is marked claimed whether or not the
				// server accepted.
				reward_claimed_set.add(reward_id);
				if (status.getStatus() == 0) {
					if (DoodleHelper.getInstance().handleSocketError(
							request.api, status.getErrorReason()))
						;
				} else {
					TaskData data = getRewardById(reward_id);
					if (data != null) {
						// For daily tasks the completion is re-stamped and saved with local time
						// so it survives a restart until the day changes.
						if (data.id >= 10000) {
							updateDailyReward(data.id);
							data.completed = true;
							data.time_stamp = System.currentTimeMillis();
							GamePreferences.setTaskCompleted(reward_id, true,
									data.time_stamp);
						}
						// Reward type 0 grants diamonds, 1 coins and 2 strength; any other type
						// grants nothing.
						if (data.reward_type == 0)
							ItemManager.getInstance().addDiamond(
									_res.getRewardCount());
						else if (data.reward_type == 1)
							ItemManager.getInstance().addCoin(
									_res.getRewardCount());
						else if (data.reward_type == 2)
							ItemManager.getInstance().addStrength(
									_res.getRewardCount());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Types match when equal, or when both lie in the level range 5 to 8; an event of
	 * TYPE_LEVEL_SILVER (6) therefore checks a TYPE_LEVEL_IRON (8) task.
	 */
	private boolean typeAccept(int typea, int typeb) {
		return typea == typeb
				|| (typea >= TYPE_LEVEL_GOLD && typea <= TYPE_LEVEL_IRON && typeb >= TYPE_LEVEL_GOLD && typeb <= TYPE_LEVEL_IRON);
	}

	/**
	 * Checks each uncompleted task whose type matches the event; extra_data is an Integer for map,
	 * friend and collection events and a Team for team-quality events, and a wrong cast is caught
	 * and printed.
	 */
	public void update(int type, Object extra_data, Object extra) {
		try {
			int current_game_level = ItemManager.getInstance().getLevel();
			for (int i = 0; i < reward_list.size(); i++) {
				TaskData task = reward_list.get(i);
				if (task.completed || !typeAccept(task.type, type)) continue;
				switch (task.type) {
				case TYPE_PASS_MAP:
					int map_big = ((Integer) extra_data).intValue();
					LogUtils.out("===update rewardmanager pass map: " + map_big
							+ " count:" + task.count);
					// Needs an exact match, so passing a later map does not complete an earlier
					// map task.
					if (map_big == task.count) task.completed = true;
					break;

				case TYPE_BATTLE_WIN:
					// Battle wins are counted per task.map_type from stored totals, not from
					// extra_data.
					if (GamePreferences.getBattleWinTotalTime(task.map_type) >= task.count)
						task.completed = true;
					break;

				case TYPE_PVP_WIN:
					LogUtils.out("===update rewardmanager: " + task.id + "  "
							+ task.count);
					if (GamePreferences.getPVPTotalWinTimes() >= task.count)
						task.completed = true;
					break;

				case TYPE_FRIEND:
				case TYPE_COLLECTION:
					int count = ((Integer) extra_data).intValue();
					LogUtils.out("===update rewardmanager: " + count);
					if (count >= task.count) task.completed = true;
					break;

				case TYPE_LEVEL_GOLD:
				case TYPE_LEVEL_SILVER:
				case TYPE_LEVEL_BRONZE:
				case TYPE_LEVEL_IRON:
					if (current_game_level >= task.count) task.completed = true;
					break;

				case TYPE_PVP_WIN_ROW:
					if (GamePreferences.getPVPRow() >= task.count)
						task.completed = true;
					break;

				// Needs the captain and all four members at or above task.count stars, giving xcnt
				// 5. With count 3 and stars captain 4 then members 3, 5, 3, 2, the loop stops at
				// the fourth member with xcnt 4, so the task stays open.
				case TYPE_TEAM_QUALITY:
					Team team = (Team) extra_data;
					int xcnt = 0;
					Hero mem;
					if (team != null) {
						Hero captain = team.getCaptain();
						if (captain != null && captain.star >= task.count) {
							xcnt++;
							long[] member = team.getMember();
							for (int k = 0; k < 4; k++) {
								mem = ItemManager.getInstance().getHeroById(
										member[k]);
								if (mem == null || mem.star < task.count) break;
								xcnt++;
							}
						}
					}
					if (xcnt == 5) task.completed = true;
					break;

				case TYPE_DAILY_MAP:
					if (GamePreferences
							.getDailyBattleWinTotalTime(task.map_type,
									ItemManager.getInstance()
											.getCurrentTimeMills()) >= task.count)
						task.completed = true;
					break;

				// These daily tasks complete on the first matching event, with no count check.
				case TYPE_DAILY_PVP:
				case TYPE_DAILY_UPDATE:
				case TYPE_DAILY_STRENGTH:
					task.completed = true;
					break;

				default:
					break;
				}
				// Saves the completion with a local timestamp, then breaks, so one call completes
				// at most one task even if several qualify.
				if (task.completed) {
					task.time_stamp = System.currentTimeMillis();
					GamePreferences.setTaskCompleted(task.id, true,
							task.time_stamp);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
