/*
 * Keeps one in-memory copy of the signed-in player and brings it into line with the server.
 * initPlayerData fills it from the login reply, updatePlayer and socketCallBack apply later
 * replies, and the local add, buy, strength and team methods change values at once and then send
 * requests. Heroes live in both a list and an id map, and putHero and removeHero keep the two in
 * step. Hero protection levels are also saved in GamePreferences, so they outlast a relogin. Every
 * change to coins, diamonds, exp or name is pushed to the registered ChangeListeners, and strength
 * changes go to the single StrengthRefreshListener.
 */
package com.ralvanix.cardgame.data;

import com.ralvanix.cardgame.DoodleHelper;
import com.ralvanix.cardgame.GamePreferences;
import com.ralvanix.cardgame.engine.Scene;
import com.ralvanix.cardgame.model.AtkReward;
import com.ralvanix.cardgame.model.Card;
import com.ralvanix.cardgame.model.DailyReward;
import com.ralvanix.cardgame.model.Fragment;
import com.ralvanix.cardgame.model.Hero;
import com.ralvanix.cardgame.model.Player;
import com.ralvanix.cardgame.model.Team;
import com.ralvanix.cardgame.net.CardCommunication;
import com.ralvanix.cardgame.net.Communication;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.scene.GameStage;
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

/**
 * Singleton holding the logged-in player: account record, heroes, teams, fragments, strength and
 * server clock. Filled from the login reply and kept up to date from later replies; sends the
 * team compose, rename, buy item and gift hero requests and applies their replies. Callers get
 * the live maps and lists, not copies.
 */
public class ItemManager implements Communication.SocketCallBack {

	/* Player level table: exp to reach level L is EXP_LEVEL_BASE * L * (L - 1), so a level step
	 * L -> L + 1 costs 2 * EXP_LEVEL_BASE * L (level 5 at 1000, 10 at 4500, 15 at 10500, 20 at
	 * 19000). Caps grow with the level. */
	private static final int MAX_PLAYER_LEVEL = 99;
	private static final long EXP_LEVEL_BASE = 50;
	/**
	 * Leader point cap starts at 20 and grows by 2 per level. Level 10, for example, allows 20 + 2
	 * * 9 = 38.
	 */
	private static final int LEADER_POINT_BASE = 20;
	private static final int LEADER_POINT_PER_LEVEL = 2;
	// A full bar at level 1 is one bought refill (Var.COUNT_STRENGTH_ADD).
	private static final int STRENGTH_LIMIT_BASE = Var.COUNT_STRENGTH_ADD;
	/**
	 * The friend cap grows by one every two levels: level 10 gives 20 + 9 / 2 = 24, using integer
	 * division.
	 */
	private static final int FRIENDS_LIMIT_BASE = 20;
	// One strength point comes back every 5 minutes, up to the cap.
	private static final long STRENGTH_RECOVER_TIME = 5 * 60 * 1000L;
	/**
	 * Box size used until a server message carries max_cards.
	 */
	private static final int NEW_PLAYER_MAX_CARDS = 50;

	/**
	 * Created lazily by getInstance and dropped by dispose, after which the next getInstance
	 * builds a fresh one.
	 */
	private static ItemManager _instance;

	/**
	 * The only Player object. resetPlayer clears it in place rather than replacing it, so a
	 * reference taken from getUser stays current across relogins.
	 */
	private Player user;
	/**
	 * -1 means no main hero is known. putHero, protectHero and canHeroBeEat compare hero ids
	 * against this value.
	 */
	private long main_role_id = -1;
	/**
	 * hero_list keeps the order heroes arrived in, while hero_id_map gives lookup by id. Both hold
	 * the same Hero objects.
	 */
	private ArrayList<Hero> hero_list = new ArrayList<Hero>();
	private HashMap<Long, Hero> hero_id_map = new HashMap<Long, Hero>();
	/**
	 * Maps card_index to the number of fragments owned. Entries that fall to zero are removed, not
	 * kept at 0.
	 */
	private HashMap<Integer, Long> fragment_map = new HashMap<Integer, Long>();
	/**
	 * Indexed by team index. A null slot means that team has never been composed.
	 */
	private Team[] team_list = new Team[DataCenter.MAX_TEAM_COUNT];

	/**
	 * Server time minus local time. If the server is 1000 ms ahead, this is +1000 and
	 * getCurrentTimeMills adds it. clearUsrInfo leaves it alone, so it keeps its old value until a
	 * login reply carries a server time.
	 */
	private long server_time_offset = 0;
	private String udp_address;
	private int data_pic_version_server = 0;
	private DailyReward daily_reward;
	private String news;
	private int revive_scene = -1;

	private int team_modify_type = Var.TEAM_TYPE_MAIN;
	private GameStage.UICallBack team_modify_listener;
	/**
	 * Tutorial id whose gift request is waiting for a reply, or -1 when none is. It blocks a
	 * second request for as long as it is set.
	 */
	private int gift_card_tutorial = -1;
	/**
	 * One entry per buy request sent, null when the caller gave no callback, so that replies are
	 * matched to callbacks in the order the requests went out.
	 */
	private LinkedList<Communication.SocketCallBack> buy_item_listener_list = new LinkedList<Communication.SocketCallBack>();

	private ArrayList<ChangeListener> change_listener_list = new ArrayList<ChangeListener>();
	private StrengthRefreshListener strength_refresh_listener;
	private RankListener rank_listener;

	public interface ChangeListener {
		/** Receives the new coin total. */
		public void addCoin(long target_money);
		/** Receives the new diamond total. */
		public void addDiamond(long target_diamond);
		public void addExp(int level, long exp_current, long exp_to_next, float progress);
		/** null when no daily reward is pending. */
		public void showDailyReward(DailyReward daily_reward);
		public void showNewsNotification(int news_main_count, int news_mail_count, int request_count);
		public void showNewsDynamic(String news);
		public void setUserName(String user_name);
	}

	public interface StrengthRefreshListener {
		public void refresh();
	}

	public interface RankListener {
		public void setRank(int rank);
	}

	/**
	 * Strength as shown: current value, cap and milliseconds to the next point (0 when full).
	 */
	public static class MsgStrength {
		public int current;
		public int max_strength;
		public long time_left;
	}

	/**
	 * synchronized, so two threads calling first at the same time cannot build two instances.
	 */
	public static synchronized ItemManager getInstance() {
		if (_instance == null) {
			_instance = new ItemManager();
		}
		return _instance;
	}

	/**
	 * Clears the player and every change listener, then drops the instance. Any failure while
	 * clearing is printed and the instance is still dropped.
	 */
	public static void dispose() {
		try {
			if (_instance != null) {
				_instance.clearUsrInfo();
				_instance.change_listener_list.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		_instance = null;
	}

	/**
	 * resetPlayer runs on the new Player, so level and caps are set for a level 1 account before
	 * any login.
	 */
	private ItemManager() {
		user = new Player();
		resetPlayer();
	}

	/* ------------------------------------------------------------ level tables */

	private static long getExpToReachLevel(int level) {
		// Level 1 needs 0 exp and level 6 needs 50 * 6 * 5 = 1500.
		return EXP_LEVEL_BASE * level * (level - 1);
	}

	/**
	 * Walks up from level 1 while the next level's threshold has been reached. For example, 1200
	 * exp passes 1000 (level 5) but not 1500 (level 6), so the result is 5. It never returns more
	 * than MAX_PLAYER_LEVEL.
	 */
	public static int getLevelFromExp(long exp_total) {
		int level = 1;
		while (level < MAX_PLAYER_LEVEL && exp_total >= getExpToReachLevel(level + 1)) {
			level++;
		}
		return level;
	}

	/**
	 * Fraction of the current level done. For example, 1200 exp is at level 5 (1000 to 1500), so
	 * (1200 - 1000) / 500 = 0.4. At the level cap it is always 1.
	 */
	public static float getLevelProgress(long exp_total) {
		int level = getLevelFromExp(exp_total);
		if (level >= MAX_PLAYER_LEVEL) {
			return 1f;
		}
		long base = getExpToReachLevel(level);
		return (exp_total - base) * 1f / (getExpToReachLevel(level + 1) - base);
	}

	public static int getMaxLeaderByLevel(int level) {
		return LEADER_POINT_BASE + LEADER_POINT_PER_LEVEL * (level - 1);
	}

	/**
	 * One more strength point of cap per level above 1.
	 */
	public static int getMaxStrengthLimitByLevel(int level) {
		return STRENGTH_LIMIT_BASE + (level - 1);
	}

	public static int getMaxFriendsLimitByLevel(int level) {
		return FRIENDS_LIMIT_BASE + (level - 1) / 2;
	}

	/* ------------------------------------------------------------ login / player record */

	/**
	 * Drops everything about the player before a (re)login. Listeners stay registered.
	 */
	public void clearUsrInfo() {
		// Pending buy callbacks are dropped too, so a reply that arrives after a relogin finds an
		// empty queue and calls nobody. The unique id is cleared so that later requests do not
		// carry the old account's id.
		resetPlayer();
		main_role_id = -1;
		hero_list.clear();
		hero_id_map.clear();
		fragment_map.clear();
		for (int i = 0; i < team_list.length; i++) {
			team_list[i] = null;
		}
		daily_reward = null;
		revive_scene = -1;
		gift_card_tutorial = -1;
		buy_item_listener_list.clear();
		if (DoodleHelper.getInstance() != null) {
			DoodleHelper.getInstance().setUniqueId(null);
		}
	}

	/**
	 * Called once the fields are zeroed, refreshLevel sets level 1 and the level 1 caps from exp
	 * 0.
	 */
	private void resetPlayer() {
		user.current_team_index = 0;
		user.exp_total = 0;
		user.coin = 0;
		user.diamond = 0;
		user.friend_point = 0;
		user.max_cards = NEW_PLAYER_MAX_CARDS;
		user.strength = 0;
		user.strength_timestamp = 0;
		user.mcode = "";
		user.user_id = null;
		user.user_name = "";
		user.map_normal = 0;
		user.map_special = 0;
		user.win_times = 0;
		user.lose_times = 0;
		user.free_spins = 0;
		refreshLevel();
	}

	/**
	 * Loads the player from the login reply. Returns -1 when the account has no main hero yet
	 * (the reply's hero_list then holds the heroes offered as main hero), otherwise the number of
	 * heroes owned.
	 */
	public int initPlayerData(CardProto.CCLoginResponse login) {
		// Everything is cleared first, so nothing from an earlier account survives a relogin.
		clearUsrInfo();
		if (login.hasServerTime()) {
			server_time_offset = login.getServerTime() - System.currentTimeMillis();
		}
		udp_address = login.getUdpAddress();
		data_pic_version_server = login.getDataVersion();

		CardProto.CCPlayer player = login.getPlayer();
		copyPlayer(player);
		// With no timestamp from the server, regeneration is counted from the moment of login.
		if (!player.hasStrengthTimestamp()) {
			user.strength_timestamp = getCurrentTimeMills();
		}
		// Every request after login carries this id.
		DoodleHelper.getInstance().setUniqueId(user.user_id);
		LogUtils.out("init player data: " + user.user_id + " level:" + user.level + " heroes:" + login.getHeroListCount());

		// When the main hero id is 0, the method returns before heroes, teams and fragments are
		// loaded. Listeners still get the player's values.
		if (player.getMainHeroId() == 0) {
			notifyAllListeners();
			return -1;
		}
		// Set before addHero, so putHero gives the main hero PROTECT_MAIN_ROLE as it stores it.
		main_role_id = player.getMainHeroId();

		addHero(Utils.buildHeroListFromCCHeroList(login.getHeroListList(), false));
		for (int i = 0; i < login.getTeamListCount(); i++) {
			addTeam(new Team(login.getTeamList(i)));
		}
		protectHero(main_role_id, Var.PROTECT_MAIN_ROLE);

		ArrayList<Fragment> fragment_list = new ArrayList<Fragment>();
		for (int i = 0; i < login.getFragmentListCount(); i++) {
			fragment_list.add(new Fragment(login.getFragmentList(i)));
		}
		addFragment(fragment_list);

		if (login.hasDailyReward()) {
			daily_reward = new DailyReward(login.getDailyReward());
		}
		notifyAllListeners();
		return hero_list.size();
	}

	/**
	 * Takes a server snapshot of the account; only the fields the message carries change.
	 */
	public void updatePlayer(CardProto.CCPlayer player) {
		// The level is compared before and after the copy, so the level reward updates only when
		// this message raises the level.
		if (player == null) return;
		int level_old = user.level;
		copyPlayer(player);
		if (player.hasMainHeroId() && player.getMainHeroId() != 0) {
			main_role_id = player.getMainHeroId();
		}
		if (user.level > level_old) {
			RewardManager.getInstance().update(RewardManager.TYPE_LEVEL_GOLD, null, null);
		}
		notifyAllListeners();
		if (strength_refresh_listener != null) {
			strength_refresh_listener.refresh();
		}
	}

	/**
	 * A field the message does not carry keeps its current value. refreshLevel runs at the end
	 * because exp may have changed.
	 */
	private void copyPlayer(CardProto.CCPlayer player) {
		if (player.hasUserId()) user.user_id = player.getUserId();
		if (player.hasUserName()) user.user_name = player.getUserName();
		if (player.hasUserCode()) user.mcode = player.getUserCode();
		if (player.hasExpTotal()) user.exp_total = player.getExpTotal();
		if (player.hasCoin()) user.coin = player.getCoin();
		if (player.hasDiamond()) user.diamond = player.getDiamond();
		if (player.hasFriendPoint()) user.friend_point = player.getFriendPoint();
		if (player.hasStrength()) user.strength = player.getStrength();
		if (player.hasStrengthTimestamp()) user.strength_timestamp = player.getStrengthTimestamp();
		if (player.hasMaxCards()) user.max_cards = player.getMaxCards();
		// Map progress only moves forward; the client raises it itself after a won map.
		if (player.hasMapNormal()) user.map_normal = Math.max(user.map_normal, player.getMapNormal());
		if (player.hasMapSpecial()) user.map_special = Math.max(user.map_special, player.getMapSpecial());
		if (player.hasWinTimes()) user.win_times = player.getWinTimes();
		if (player.hasLoseTimes()) user.lose_times = player.getLoseTimes();
		if (player.hasCurrentTeamIndex()) user.current_team_index = player.getCurrentTeamIndex();
		if (player.hasFreeSpins()) user.free_spins = player.getFreeSpins();
		refreshLevel();
	}

	/**
	 * Level and the caps that follow from it.
	 */
	private void refreshLevel() {
		// Caps always come from the level the client computes and are never taken from the server.
		user.level = getLevelFromExp(user.exp_total);
		user.leadership = getMaxLeaderByLevel(user.level);
		user.strength_limit = getMaxStrengthLimitByLevel(user.level);
		user.max_friends = getMaxFriendsLimitByLevel(user.level);
	}

	public Player getUser() {
		return user;
	}

	public String getUserName() {
		return user.user_name;
	}

	public String getUserCode() {
		return user.mcode;
	}

	/**
	 * An empty or null name is ignored. If the request cannot be sent, DoodleHelper is told the
	 * connection is lost and the local name stays as it was.
	 */
	public void changeUserName(String name) {
		if (Utils.isNull(name)) return;
		// The name changes once the server accepts it (api 13 reply).
		if (!CardCommunication.getInstance().playerChangeName(name, this)) {
			DoodleHelper.getInstance().lostConnection();
		}
	}

	public String getUdpAddress() {
		return udp_address;
	}

	public int getDataPicVersionServer() {
		return data_pic_version_server;
	}

	/* ------------------------------------------------------------ time */

	/**
	 * Server-aligned now in ms.
	 */
	public long getCurrentTimeMills() {
		return System.currentTimeMillis() + server_time_offset;
	}

	public long getServerTime() {
		return getCurrentTimeMills();
	}

	/**
	 * Local time zone offset in ms at this moment; works before login.
	 */
	public long getTimeZoneOffset() {
		// Includes any daylight saving shift in force now, and uses the device time zone rather
		// than the server clock.
		return TimeZone.getDefault().getOffset(System.currentTimeMillis());
	}

	/* ------------------------------------------------------------ level / exp */

	public int getLevel() {
		return user.level;
	}

	public long getExpTotal() {
		return user.exp_total;
	}

	/**
	 * Exp gathered inside the current level.
	 */
	public long getExpCurrent() {
		// Example: 1200 exp at level 5 gives 1200 - 1000 = 200.
		return user.exp_total - getExpToReachLevel(user.level);
	}

	private long getExpToNext() {
		// At the cap this returns the same value as getExpCurrent, so listeners get current equal
		// to to-next.
		if (user.level >= MAX_PLAYER_LEVEL) return getExpCurrent();
		// The width of the current level. Level 5, for example, spans 1500 - 1000 = 500.
		return getExpToReachLevel(user.level + 1) - getExpToReachLevel(user.level);
	}

	/**
	 * A negative delta can lower exp, but never below 0. Strength is settled before refreshLevel,
	 * so points regenerated so far count against the old cap before a level-up raises it.
	 */
	private void addExp(long exp) {
		if (exp == 0) return;
		int level_old = user.level;
		user.exp_total += exp;
		if (user.exp_total < 0) user.exp_total = 0;
		refreshStrength();
		refreshLevel();
		if (user.level > level_old) {
			LogUtils.out("level up: " + level_old + " -> " + user.level);
			RewardManager.getInstance().update(RewardManager.TYPE_LEVEL_GOLD, null, null);
		}
	}

	/* ------------------------------------------------------------ currencies */

	/**
	 * Adds coin, diamond and exp deltas (negative spends).
	 */
	public void add(long coin, long diamond, long exp) {
		user.coin += coin;
		user.diamond += diamond;
		addExp(exp);
		notifyAllListeners();
	}

	public void addCoin(long n) {
		add(n, 0, 0);
	}

	public void addDiamond(long n) {
		add(0, n, 0);
	}

	public void addFriendPoint(int n) {
		user.friend_point += n;
		if (user.friend_point < 0) user.friend_point = 0;
	}

	public void setCoin(long total) {
		user.coin = total;
		notifyAllListeners();
	}

	public long getCoin() {
		return user.coin;
	}

	public long getDiamond() {
		return user.diamond;
	}

	public int getFriendPoint() {
		return user.friend_point;
	}

	/**
	 * Sends a buy item request (api 19). type is Var.BUY_ITEM_*: coin and diamond add count (a
	 * negative count spends), strength costs count diamonds and refills
	 * Var.COUNT_STRENGTH_ADD, package costs Var.DIAMOND_BUY_PACKAGE_COST diamonds and adds count
	 * box slots. With update_now the totals change at once; they are set from the reply either
	 * way. call_back, if any, gets the reply after it is applied. False when not connected.
	 */
	public boolean buyItem(int type, int count, String order_id, String package_name, String product_id,
			String purchase_token, String payload, boolean update_now, Communication.SocketCallBack call_back) {
		// Nothing changes locally if the request cannot be sent.
		if (!CardCommunication.getInstance().buyItemRequest(type, count, order_id, package_name, product_id,
				purchase_token, payload, this)) {
			return false;
		}
		// Queued even when null, so that the next api 19 reply takes this request's slot and not
		// another's.
		buy_item_listener_list.add(call_back);
		if (type == Var.BUY_ITEM_STRENGTH) {
			// DialogBuyStrength prices the next buy from this count, counted per device day.
			GamePreferences.setBuyStrengthTime(GamePreferences.getBuyStrengthCount() + 1, System.currentTimeMillis());
			RewardManager.getInstance().update(RewardManager.TYPE_DAILY_STRENGTH, null, null);
		}
		if (update_now) {
			switch (type) {
			case Var.BUY_ITEM_COIN:
				user.coin += count;
				break;
			case Var.BUY_ITEM_DIAMOND:
				user.diamond += count;
				break;
			case Var.BUY_ITEM_STRENGTH:
				user.diamond -= count;
				// changeStrength first banks regenerated points, then adds the refill, which may
				// go over the cap.
				changeStrength(Var.COUNT_STRENGTH_ADD);
				break;
			case Var.BUY_ITEM_PACKAGE:
				user.diamond -= Var.DIAMOND_BUY_PACKAGE_COST;
				// More box slots, but never above Var.MAX_CARD_COUNT.
				user.max_cards = Math.min(Var.MAX_CARD_COUNT, user.max_cards + count);
				break;
			}
			notifyAllListeners();
			if (type == Var.BUY_ITEM_STRENGTH && strength_refresh_listener != null) {
				strength_refresh_listener.refresh();
			}
		}
		return true;
	}

	/* ------------------------------------------------------------ strength */

	/**
	 * Counts the points regenerated since strength_timestamp into strength, keeping the time
	 * already spent towards the next point.
	 */
	private void refreshStrength() {
		// Example: strength 3 of 10, timestamp 12 minutes ago. That gives 2 points, strength 5,
		// and the timestamp moves forward 10 minutes, so the 2 minutes already spent count towards
		// the next point.
		long now = getCurrentTimeMills();
		// While full, when no timestamp is set, or when the clock reads earlier than the
		// timestamp, the timer restarts from now. Regeneration after spending from a full bar
		// therefore starts fresh.
		if (user.strength >= user.strength_limit || user.strength_timestamp <= 0 || now < user.strength_timestamp) {
			user.strength_timestamp = now;
			return;
		}
		long gained = (now - user.strength_timestamp) / STRENGTH_RECOVER_TIME;
		// Gains that would pass the cap stop at the cap, and the leftover time is discarded.
		if (user.strength + gained >= user.strength_limit) {
			user.strength = user.strength_limit;
			user.strength_timestamp = now;
		} else {
			user.strength += (int) gained;
			user.strength_timestamp += gained * STRENGTH_RECOVER_TIME;
		}
	}

	/**
	 * Regeneration is banked before the change so that the timestamp stays correct for the new
	 * value. There is no upper clamp; only 0 bounds it.
	 */
	private void changeStrength(int n) {
		refreshStrength();
		user.strength += n;
		if (user.strength < 0) user.strength = 0;
	}

	/**
	 * Adds strength (rewards may go past the cap).
	 */
	public void addStrength(int n) {
		changeStrength(n);
		if (strength_refresh_listener != null) {
			strength_refresh_listener.refresh();
		}
	}

	/**
	 * Computes regeneration without changing any stored field. Strength above the cap, for example
	 * from rewards, is returned unchanged. With strength 3 of 10 and 12 minutes elapsed, this
	 * gives min(10, 3 + 2) = 5.
	 */
	public int getStrength() {
		if (user.strength >= user.strength_limit) return user.strength;
		long elapsed = getCurrentTimeMills() - user.strength_timestamp;
		if (elapsed < 0) elapsed = 0;
		return (int) Math.min(user.strength_limit, user.strength + elapsed / STRENGTH_RECOVER_TIME);
	}

	/**
	 * time_left is the time still needed for the point in progress. With 12 minutes elapsed, that
	 * is 5 - (12 mod 5) = 3 minutes.
	 */
	public void getStrength(MsgStrength msg) {
		msg.current = getStrength();
		msg.max_strength = user.strength_limit;
		if (msg.current >= msg.max_strength) {
			msg.time_left = 0;
		} else {
			long elapsed = getCurrentTimeMills() - user.strength_timestamp;
			if (elapsed < 0) elapsed = 0;
			msg.time_left = STRENGTH_RECOVER_TIME - elapsed % STRENGTH_RECOVER_TIME;
		}
	}

	public boolean isStrengthFull() {
		return getStrength() >= user.strength_limit;
	}

	public void setStrengthRefreshListener(StrengthRefreshListener listener) {
		strength_refresh_listener = listener;
	}

	/* ------------------------------------------------------------ capacities */

	public int getMaxCards() {
		return user.max_cards;
	}

	public int getCurrentCardCount() {
		return hero_list.size();
	}

	public int getMaxLeaderPoint() {
		return user.leadership;
	}

	public int getFriendsMax() {
		return user.max_friends;
	}

	/* ------------------------------------------------------------ heroes */

	public Hero getHeroById(long hero_id) {
		return hero_id_map.get(hero_id);
	}

	public HashMap<Long, Hero> getHeroIdMap() {
		return hero_id_map;
	}

	public ArrayList<Hero> getHeroList() {
		return hero_list;
	}

	/**
	 * Flushes GamePreferences only when a hero was actually stored, so a null hero writes nothing.
	 */
	public void addHero(Hero hero) {
		if (putHero(hero)) {
			GamePreferences.flush();
		}
	}

	/**
	 * Flushes once after the whole list rather than once per hero.
	 */
	public void addHero(ArrayList<Hero> list) {
		if (list == null) return;
		for (int i = 0; i < list.size(); i++) {
			putHero(list.get(i));
		}
		GamePreferences.flush();
	}

	/**
	 * Adds the heroes and fragments of map clear rewards (AtkReward type 3 and 4).
	 */
	public void addHeroList(ArrayList<AtkReward> reward_list) {
		if (reward_list == null) return;
		ArrayList<Fragment> fragment_list = new ArrayList<Fragment>();
		for (int i = 0; i < reward_list.size(); i++) {
			AtkReward reward = reward_list.get(i);
			if (reward == null) continue;
			// Fragment rewards are gathered and added together. Every other reward type is taken
			// as a hero, and putHero skips it if it is null.
			if (reward.type == Var.REWARD_FRAGMENT) {
				fragment_list.add(reward.fragment);
			} else {
				putHero(reward.hero);
			}
		}
		addFragment(fragment_list);
		GamePreferences.flush();
	}

	/**
	 * Stores the hero (replacing one with the same id), restores its saved protection and marks
	 * its card as collected. GamePreferences is flushed by the caller.
	 */
	private boolean putHero(Hero hero) {
		// The protection level is read back from GamePreferences, so a hero that returns in a
		// later reply keeps its lock. The main hero always gets PROTECT_MAIN_ROLE, whatever was
		// saved.
		if (hero == null) return false;
		hero.protect_level = GamePreferences.getHeroProtectLevel(hero.hero_id);
		if (hero.hero_id == main_role_id) {
			hero.protect_level = Var.PROTECT_MAIN_ROLE;
		}
		// An existing hero with the same id is replaced at its old list position, which keeps the
		// list order stable.
		Hero old = hero_id_map.put(hero.hero_id, hero);
		if (old != null) {
			int index = hero_list.indexOf(old);
			if (index >= 0) {
				hero_list.set(index, hero);
			} else {
				hero_list.add(hero);
			}
		} else {
			hero_list.add(hero);
		}
		GamePreferences.setCardCollection(hero.card_index);
		return true;
	}

	/**
	 * Swaps in an updated or evolved hero with the same hero_id.
	 */
	public void replaceHero(Hero hero) {
		addHero(hero);
	}

	public void deleteHero(ArrayList<Long> ids) {
		if (ids == null) return;
		for (int i = 0; i < ids.size(); i++) {
			removeHero(ids.get(i));
		}
	}

	public void deleteHero(long[] ids) {
		if (ids == null) return;
		for (int i = 0; i < ids.length; i++) {
			removeHero(ids[i]);
		}
	}

	private void removeHero(long hero_id) {
		// -1 marks an empty slot in member arrays and is skipped.
		if (hero_id == -1) return;
		Hero hero = hero_id_map.remove(hero_id);
		if (hero != null) {
			hero_list.remove(hero);
		}
	}

	/**
	 * True when the hero may be used up as material: owned, not locked, not protected (or only as
	 * update material), in no team and not the main hero.
	 */
	public boolean canHeroBeEat(long hero_id) {
		// An unknown id gives false. Protection PROTECT_UPDATE_MATERIAL does not block use; any
		// other level above 0 does.
		Hero hero = hero_id_map.get(hero_id);
		if (hero == null || hero.locked || hero_id == main_role_id) return false;
		if (hero.protect_level > 0 && hero.protect_level != Var.PROTECT_UPDATE_MATERIAL) return false;
		return !isInAnyTeam(hero_id);
	}

	/**
	 * Sets and saves a hero's protection (Var.PROTECT_*; 0 none). The main hero keeps
	 * Var.PROTECT_MAIN_ROLE. The level is saved for heroes not added yet too.
	 */
	public void protectHero(long hero_id, int protect_level) {
		// Ids -1 and 0 are treated as no hero. The level is saved even when the hero is not in the
		// map yet, so a later putHero picks it up.
		if (hero_id == -1 || hero_id == 0) return;
		if (hero_id == main_role_id) {
			protect_level = Var.PROTECT_MAIN_ROLE;
		}
		Hero hero = hero_id_map.get(hero_id);
		if (hero != null) {
			hero.protect_level = protect_level;
		}
		GamePreferences.setHeroProtectLevel(hero_id, protect_level);
	}

	/**
	 * True when evolving the hero would push a team it belongs to over the leader point cap.
	 */
	public boolean leaderPointProblem(Hero hero_to_evolve) {
		// Example: a team totals 30 leader points, the hero costs 5, and the evolved card's star
		// costs 8. That gives 30 - 5 + 8 = 33, which is tested against the player's cap. Every
		// team holding the hero is checked.
		if (hero_to_evolve == null) return false;
		Card card = hero_to_evolve.getCard();
		if (card == null) return false;
		Card card_evolved = DataCenter.getCard(card.evolve_id);
		if (card_evolved == null) return false;
		int leader_new = DataCenter.STAR_LEADER_COST[card_evolved.star];
		for (int i = 0; i < team_list.length; i++) {
			Team team = team_list[i];
			if (team != null && isInTeam(team, hero_to_evolve.hero_id)) {
				int total = team.getTotalLeaderPoint() - hero_to_evolve.leader + leader_new;
				if (total > getMaxLeaderPoint()) {
					return true;
				}
			}
		}
		return false;
	}

	public long getMainRoleId() {
		return main_role_id;
	}

	public void setMainRoleId(long hero_id) {
		main_role_id = hero_id;
	}

	/* ------------------------------------------------------------ fragments */

	public void addFragment(ArrayList<Fragment> list) {
		// Counts add up per card: 10 owned plus 5 received gives 15. Null entries are skipped.
		if (list == null) return;
		for (int i = 0; i < list.size(); i++) {
			Fragment fragment = list.get(i);
			if (fragment == null) continue;
			Long count = fragment_map.get(fragment.card_index);
			fragment_map.put(fragment.card_index, (count == null ? 0 : count) + fragment.count);
		}
		// Owning fragments opens the fragment screen before level 20 (MainProfileStage).
		if (!fragment_map.isEmpty() && !GamePreferences.getFragmentPrisonBreak()) {
			GamePreferences.setFragmentPrisonBreak(true);
		}
	}

	/**
	 * Takes off the fragments one compose of the card uses (15, 30 or 50 for 4, 5 or 6 stars).
	 */
	public void deleteFragment(int card_index) {
		// Any star other than 4 or 5, or an unknown card, uses the 6-star amount. When the count
		// would reach zero or less, the entry is removed. For a 4-star card, 20 fragments leave 5,
		// while exactly 15 leave none.
		Long count = fragment_map.get(card_index);
		if (count == null) return;
		Card card = DataCenter.getCard(card_index);
		long used = Var.FRAGMENT_COMPOSE_6_STAR_TOTAL;
		if (card != null && card.star == 4) {
			used = Var.FRAGMENT_COMPOSE_4_STAR_TOTAL;
		} else if (card != null && card.star == 5) {
			used = Var.FRAGMENT_COMPOSE_5_STAR_TOTAL;
		}
		if (count - used > 0) {
			fragment_map.put(card_index, count - used);
		} else {
			fragment_map.remove(card_index);
		}
	}

	public HashMap<Integer, Long> getFragmentMap() {
		return fragment_map;
	}

	public int getCardFragmentCount(int card_index) {
		Long count = fragment_map.get(card_index);
		return count == null ? 0 : count.intValue();
	}

	/* ------------------------------------------------------------ teams */

	public Team getTeam(int team_index) {
		// Returns null for an index outside the array as well as for an empty slot.
		if (team_index < 0 || team_index >= team_list.length) return null;
		return team_list[team_index];
	}

	public Team getDefaultTeam() {
		return getTeam(GamePreferences.getTeamIndex());
	}

	/**
	 * card_index of the default team's captain, else of the main hero, else 0.
	 */
	public int getDefaultCaptainIndex() {
		Team team = getDefaultTeam();
		Hero captain = team == null ? null : team.getCaptain();
		if (captain == null) {
			captain = getHeroById(main_role_id);
		}
		return captain == null ? 0 : captain.card_index;
	}

	public void addTeam(Team team) {
		if (team == null) return;
		// Teams whose index does not fit team_list are ignored. The captain is protected here, and
		// the members through the team's own method.
		int index = team.getTeamIndex();
		if (index < 0 || index >= team_list.length) return;
		team_list[index] = team;
		protectHero(team.getCaptainId(), Var.PROTECT_LEVEL_TEAM);
		team.protectMember();
	}

	public boolean teamLegal(Team team) {
		return team != null && team.getTotalLeaderPoint() <= getMaxLeaderPoint();
	}

	/**
	 * Remembers which team the profile screen edits (Var.TEAM_TYPE_MAIN or TEAM_TYPE_PVP) and the
	 * screen to tell when the edit is done.
	 */
	public void setTeamModifyType(GameStage.UICallBack listener, int type) {
		team_modify_listener = listener;
		team_modify_type = type;
	}

	public int getTeamModifyType() {
		return team_modify_type;
	}

	public void setTeamCaptain(long hero_id, Scene scene) {
		Team team = getEditedTeam();
		// The new captain is set before the old one is released, so isInAnyTeam no longer finds
		// the old captain in this team. A captain still used by another team keeps its protection.
		long captain_old = team.getCaptainId();
		team.setCaptain(hero_id);
		releaseHero(captain_old);
		protectHero(team.getCaptainId(), Var.PROTECT_LEVEL_TEAM);
		saveEditedTeam(team);
	}

	public void setTeamMember(ArrayList<Long> ids, Scene scene) {
		Team team = getEditedTeam();
		// Teams hold five member slots. Slots beyond the given ids are filled with -1.
		long[] member_old = new long[5];
		team.getMember(member_old);
		long[] member_new = new long[5];
		int n = 0;
		for (int i = 0; ids != null && i < ids.size() && n < member_new.length; i++) {
			long id = ids.get(i);
			// The captain is never also listed as a member.
			if (id != team.getCaptainId()) {
				member_new[n++] = id;
			}
		}
		for (; n < member_new.length; n++) {
			member_new[n] = -1;
		}
		team.setMember(member_new);
		// Old members are released only after the new list is in place, so a hero who stays in the
		// team is still found there and keeps its protection.
		for (int i = 0; i < member_old.length; i++) {
			releaseHero(member_old[i]);
		}
		team.protectMember();
		saveEditedTeam(team);
	}

	private int getEditedTeamIndex() {
		// The edited slot comes from the saved main or PVP team index, chosen by
		// setTeamModifyType.
		return team_modify_type == Var.TEAM_TYPE_MAIN ? GamePreferences.getTeamIndex() : GamePreferences.getTeamPVPIndex();
	}

	private Team getEditedTeam() {
		int index = getEditedTeamIndex();
		Team team = getTeam(index);
		// An empty slot gives a new team with no captain (-1) and no members. It is not stored
		// until saveEditedTeam runs.
		if (team == null) {
			team = new Team();
			team.setTeamIndex(index);
			team.setCaptain(-1);
			team.clearMember();
		}
		return team;
	}

	/**
	 * Keeps the edited team, sends it to the server (api 11) and sends the profile screen back to
	 * where the edit started (main, or PVP matching).
	 */
	private void saveEditedTeam(Team team) {
		int index = team.getTeamIndex();
		// Add or modify is decided before the slot is filled, since filling it would hide an empty
		// slot.
		int type = team_list[index] == null ? Var.TEAM_ADD : Var.TEAM_MODIFY;
		team_list[index] = team;
		// A team without a captain is kept locally but never sent to the server.
		if (team.getCaptain() != null) {
			CardCommunication.getInstance().setTeamCM(
					Utils.buildCCTeamFromCM(team.getCaptainId(), team.getMember(), null, index), type, this);
		}
		if (team_modify_listener != null) {
			team_modify_listener.notifyUIEvent(team_modify_type == Var.TEAM_TYPE_MAIN ? 0 : 11, -1, 0, 0, 0, null);
		}
	}

	/**
	 * Drops the team protection of a hero that left a team, unless another team still holds it.
	 */
	private void releaseHero(long hero_id) {
		Hero hero = getHeroById(hero_id);
		// Only team-level protection is dropped. Locks the player set, and the main hero's
		// protection, are left alone.
		if (hero != null && hero.protect_level == Var.PROTECT_LEVEL_TEAM && !isInAnyTeam(hero_id)) {
			protectHero(hero_id, 0);
		}
	}

	private boolean isInAnyTeam(long hero_id) {
		for (int i = 0; i < team_list.length; i++) {
			if (team_list[i] != null && isInTeam(team_list[i], hero_id)) return true;
		}
		return false;
	}

	private static boolean isInTeam(Team team, long hero_id) {
		if (team.getCaptainId() == hero_id) return true;
		long[] member = team.getMember();
		for (int i = 0; i < member.length; i++) {
			if (member[i] == hero_id) return true;
		}
		return false;
	}

	/* ------------------------------------------------------------ map progress, revive, gifts */

	/**
	 * Raises the player's progress on normal (type 0) or special (type 2) maps to map_id.
	 */
	public void setMapBig(int map_type, int map_id) {
		// Progress only moves up, as in copyPlayer. Map types other than 0 and 2 are ignored.
		if (map_type == 0) {
			user.map_normal = Math.max(user.map_normal, map_id);
		} else if (map_type == 2) {
			user.map_special = Math.max(user.map_special, map_id);
		}
	}

	/**
	 * Scene id (2 GameScene, 3 VersusScene) to return to from the shop after leaving a revive to
	 * buy diamonds; -1 for none.
	 */
	public void setReviveBuyDiamond(int scene) {
		revive_scene = scene;
	}

	public int getReviveScene() {
		return revive_scene;
	}

	/**
	 * Asks the server for the heroes tutorial 70 (two exp cards to feed the main hero) or 90 (the
	 * main hero's evolve materials) works with. False when there is nothing to ask for or no
	 * connection; the tutorial is then skipped.
	 */
	public boolean getGiftCard(int tutorial_id) {
		// While a gift request is waiting, this reports success without sending another.
		if (gift_card_tutorial != -1) return true;
		int[] card = { -1, -1 };
		Hero main_role = getHeroById(main_role_id);
		if (main_role == null) return false;
		if (tutorial_id == 70) {
			Card exp_card = null;
			ArrayList<Card> cards = DataCenter.getCardsList();
			for (int i = 0; cards != null && i < cards.size(); i++) {
				Card c = cards.get(i);
				// Picks the exp card (card_type 2) with the lowest star and asks for two of it. On
				// a tie, the first in the card list wins.
				if (c.card_type == 2 && (exp_card == null || c.star < exp_card.star)) {
					exp_card = c;
				}
			}
			if (exp_card != null) {
				card[0] = exp_card.card_id;
				card[1] = exp_card.card_id;
			}
		} else if (tutorial_id == 90) {
			Card c = main_role.getCard();
			// Asks for the main hero's two evolve materials, and only when it can evolve.
			if (c != null && main_role.canEvolve()) {
				card[0] = c.evolve_card[0];
				card[1] = c.evolve_card[1];
			}
		}
		if (card[0] == -1 && card[1] == -1) return false;
		// Connection is checked before the request is marked pending, so a failed check leaves
		// gift_card_tutorial at -1.
		if (!CardCommunication.getInstance().getConnectionStatus()) return false;
		gift_card_tutorial = tutorial_id;
		CardCommunication.getInstance().getGiftCard(card[0], card[1], this);
		return true;
	}

	/* ------------------------------------------------------------ listeners */

	public void registerChangeListener(ChangeListener listener) {
		// Null and duplicate listeners are ignored.
		if (listener != null && !change_listener_list.contains(listener)) {
			change_listener_list.add(listener);
		}
	}

	/**
	 * Pushes the current values to one listener.
	 */
	public void notifyMe(ChangeListener listener) {
		if (listener == null) return;
		notifyValues(listener);
		// The only place the daily reward is sent. After setDailyRewardChecked it is sent as null.
		listener.showDailyReward(daily_reward);
	}

	private void notifyValues(ChangeListener listener) {
		listener.addCoin(user.coin);
		listener.addDiamond(user.diamond);
		// Progress is computed from total exp, not from the current and to-next values passed
		// beside it.
		listener.addExp(user.level, getExpCurrent(), getExpToNext(), getLevelProgress(user.exp_total));
		listener.setUserName(user.user_name);
	}

	/**
	 * Pushes coin, diamond, exp and name to every listener. The daily reward goes out only with
	 * notifyMe, as a non-null reward makes MainScene pop its dialog.
	 */
	private void notifyAllListeners() {
		for (int i = 0; i < change_listener_list.size(); i++) {
			notifyValues(change_listener_list.get(i));
		}
	}

	public void notifyNewsCount() {
		// Counts are read once and the same values go to every listener.
		int reward_count = RewardManager.getInstance().getRewardWarningCount();
		int mail_count = DMDataCenter.getInstance().getSysMessageCount();
		int request_count = DMDataCenter.getInstance().getRequestCount();
		for (int i = 0; i < change_listener_list.size(); i++) {
			change_listener_list.get(i).showNewsNotification(reward_count, mail_count, request_count);
		}
	}

	public void setNews(String news) {
		this.news = news;
		for (int i = 0; i < change_listener_list.size(); i++) {
			change_listener_list.get(i).showNewsDynamic(this.news);
		}
	}

	public void setDailyRewardChecked() {
		daily_reward = null;
	}

	public void setRankListener(RankListener listener) {
		rank_listener = listener;
	}

	/* ------------------------------------------------------------ replies */

	@Override
	public void socketCallBack(Communication.RequestMessage request, Communication.ResponseMessage response) {
		// The callback is taken from the queue before parsing, so a reply that fails to parse
		// still uses up its slot. It is called after the try, even when handling threw an
		// exception.
		Communication.SocketCallBack buy_call_back = null;
		try {
			LogUtils.out("======= item manager callback: " + request.api);
			if (request.api == 19 && !buy_item_listener_list.isEmpty()) {
				buy_call_back = buy_item_listener_list.poll();
			}
			// Api 29 is handled before the empty-reply check, because socketGiftCard must clear
			// the pending tutorial even when no reply content came back.
			if (request.api == 29) {
				socketGiftCard(request, response);
			} else if (response == null || response.content == null) {
				LogUtils.out("item manager: no reply for api " + request.api);
			} else if (request.api == 7) {
				// Adds the heroes and fragments in the reply, then takes the player snapshot if
				// one is attached.
				CardProto.CCRetreatResponse res = CardProto.CCRetreatResponse.parseFrom(response.content);
				if (checkStatus(request.api, res.getStatus())) {
					addHero(Utils.buildHeroListFromCCHeroList(res.getRewardHeroList(), false));
					ArrayList<Fragment> fragment_list = new ArrayList<Fragment>();
					for (int i = 0; i < res.getRewardFragmentCount(); i++) {
						fragment_list.add(new Fragment(res.getRewardFragment(i)));
					}
					addFragment(fragment_list);
					if (res.hasUpdatePlayer()) updatePlayer(res.getUpdatePlayer());
				}
			} else if (request.api == 11) {
				CardProto.CCTeamComposeResponse res = CardProto.CCTeamComposeResponse.parseFrom(response.content);
				// The team was already changed locally in saveEditedTeam; an error reply only goes
				// to DoodleHelper.
				checkStatus(request.api, res.getStatus());
			} else if (request.api == 13) {
				CardProto.CCChangeUserNameResponse res = CardProto.CCChangeUserNameResponse.parseFrom(response.content);
				if (checkStatus(request.api, res.getStatus())) {
					// Uses the name from the reply when present, otherwise the name in the request
					// that was sent.
					user.user_name = res.hasUserName() ? res.getUserName()
							: CardProto.CCChangeUserNameRequest.parseFrom(request.request).getUserName();
					for (int i = 0; i < change_listener_list.size(); i++) {
						change_listener_list.get(i).setUserName(user.user_name);
					}
				}
			} else if (request.api == 19) {
				CardProto.CCBuyItemResponse res = CardProto.CCBuyItemResponse.parseFrom(response.content);
				if (checkStatus(request.api, res.getStatus()) && res.hasUpdatePlayer()) {
					updatePlayer(res.getUpdatePlayer());
				}
			} else if (request.api == 37) {
				CardProto.CCGetPVPRankByIdResponse res = CardProto.CCGetPVPRankByIdResponse.parseFrom(response.content);
				if (checkStatus(request.api, res.getStatus()) && rank_listener != null) {
					// 0-based from the server; shown 1-based as the arena shows it (MainMatchingStage.initSelfInfo)
					rank_listener.setRank(res.getRank() + 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (buy_call_back != null) {
			buy_call_back.socketCallBack(request, response);
		}
	}

	private void socketGiftCard(Communication.RequestMessage request, Communication.ResponseMessage response) throws Exception {
		// The pending id is cleared first, so an empty or failed reply lets the tutorial ask
		// again.
		int tutorial_id = gift_card_tutorial;
		gift_card_tutorial = -1;
		if (response == null || response.content == null) return;
		CardProto.CCGetGiftHeroResponse res = CardProto.CCGetGiftHeroResponse.parseFrom(response.content);
		if (checkStatus(request.api, res.getStatus())) {
			addHero(Utils.buildHeroListFromCCHeroList(res.getRewardHeroList(), false));
			// MainScene.checkTutorial reads gift 2 for tutorial 70 and gift 1 for tutorial 90.
			GamePreferences.setGiftCardGetted(tutorial_id == 70 ? 2 : 1, true);
		}
	}

	/**
	 * False on an error status, after handing the reason to DoodleHelper.
	 */
	private boolean checkStatus(int api, CardProto.CCStatus status) {
		// A status value of 0 is treated as an error. Every other value is success.
		if (status.getStatus() == 0) {
			DoodleHelper.getInstance().handleSocketError(api, status.getErrorReason());
			return false;
		}
		return true;
	}
}
