/*
 * Stores the game's local settings, progress flags and counters in one libGDX Preferences store.
 * The store is opened lazily through makeSurePref and held in the static pref field that the
 * accessors share. Each per-key getter opens the store if needed, reads one key with a default,
 * and returns its preset local value if anything throws. Most setters write one or two keys and
 * flush right away. Three data version numbers are also cached in static fields that init() loads
 * and the version setters update, so their getters read memory only.
 */
package com.ralvanix.cardgame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.Utils;

public class GamePreferences {
	/**
	 * Name passed to Gdx.app.getPreferences; every key below lives in this one store, so changing
	 * it makes the game open a different store and leaves existing saved values unread.
	 */
	private static final String file_name = "fkshit";

	/**
	 * Cached copies of the stored data versions. The initial values match the defaults init() uses
	 * when a key is absent, so the getters agree with storage on a fresh install whether or not
	 * init() has run.
	 */
	private static int DATA_PIC_VERSION = 1;
	private static int DATA_CARD_VERSION = 2;
	private static int DATA_MAP_VERSION = 2;
	/**
	 * Shared handle for all accessors; null until init() or makeSurePref() opens it, and null
	 * again after dispose().
	 */
	private static Preferences pref = null;
	
	/**
	 * Compiled-in constant; unlike the data versions, it is never read from or written to the
	 * store.
	 */
	private static final int CLIENT_VERSION = 4;
	
	/**
	 * Only drops the reference, so the next accessor reopens the store through makeSurePref; it
	 * does not flush anything.
	 */
	public static void dispose() {
		pref = null;
	}
	
	/**
	 * Returns the constant directly and never touches the store.
	 */
	public static int getClientVersion() {
		return CLIENT_VERSION;
	}
	
	/**
	 * Opens the store if needed and reloads the three cached data versions, falling back to 1, 2
	 * and 2 when a key was never saved. Unlike the per-key accessors it has no try/catch, so a
	 * failure while opening or reading propagates to the caller.
	 */
	public static void init() {
		if (pref == null) {
			pref = Gdx.app.getPreferences(file_name);
		}
		
		DATA_PIC_VERSION = pref.getInteger("DATAVERSION", 1);
		DATA_CARD_VERSION = pref.getInteger("DATACARDVERSION", 2);
		DATA_MAP_VERSION = pref.getInteger("DATAMAPVERSION", 2);
	}
	
	/**
	 * Lazily opens the store. Every per-key accessor calls it first, which lets them work even if
	 * init() was never called, as long as Gdx.app is already set.
	 */
	public static void makeSurePref() {
		if (pref == null) pref = Gdx.app.getPreferences(file_name);
	}
	
	/**
	 * Removes every key and flushes, which also resets the first-open flag, the purchase flag and
	 * the stored data versions. The cached version fields keep their old values until init() is
	 * called again.
	 */
	public static void clear() {
		try {
			makeSurePref();
			pref.clear();
			pref.flush();
			LogUtils.out("===== preferences clear");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A missing key reads as true, so a fresh store counts as a first open until setFirstOpen()
	 * writes false; the result is false only if the read throws.
	 */
	public static boolean isFirstOpen() {
		boolean value = false;
		try {
			makeSurePref();
			value = pref.getBoolean("firstopen", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * The key is "chapter" followed by the number, e.g. chapter 3 uses "chapter3"; a chapter that
	 * was never saved reads as 0.
	 */
	public static int getStoryShowed(int chapter) {
		int value = 0;
		try {
			makeSurePref();
			value = pref.getInteger("chapter" + chapter, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Overwrites the step for that chapter and flushes at once, so getStoryShowed sees it even
	 * after a restart.
	 */
	public static void setStoryShowed(int chapter, int step) {
		try {
			makeSurePref();
			pref.putInteger("chapter" + chapter, step);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void setFirstOpen() {
		try {
			makeSurePref();
			pref.putBoolean("firstopen", false);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean getAutoBattle() {
		boolean value = false;
		try {
			makeSurePref();
			value = pref.getBoolean("autobattle", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Stored under "autobattle", which getAutoBattle reads with a default of false.
	 */
	public static void setAutoBattle(boolean auto_battle) {
		try {
			makeSurePref();
			pref.putBoolean("autobattle", auto_battle);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean isGCMRegisteredOnDoodleServer() {
		boolean value = false;
		try {
			makeSurePref();
			value = pref.getBoolean("gcm", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Only ever writes true, so nothing in this class sets the flag back to false except clear().
	 */
	public static void setGCMRegisteredOnDoodleServer() {
		try {
			makeSurePref();
			pref.putBoolean("gcm", true);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getUpgradeInfoShowedCount() {
		int value = 0;
		try {
			makeSurePref();
			value = pref.getInteger("upgradeinfo", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Stores the count as given; any incrementing is left to the caller, which reads the old value
	 * through getUpgradeInfoShowedCount.
	 */
	public static void setUpgradeInfoShowedCount(int count) {
		try {
			makeSurePref();
			pref.putInteger("upgradeinfo", count);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the per-map key "map" + id. A map that was never saved reads as 1 star rather than 0,
	 * both from the default and from the preset local when the read fails.
	 */
	public static int getMapStar(long map_id) {
		int value = 1;
		try {
			makeSurePref();
			value = pref.getInteger("map" + map_id, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static void setMapStar(long map_id, int star) {
		try {
			makeSurePref();
			pref.putInteger("map" + map_id, star);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * These three getters return the cached field without touching the store, so they reflect
	 * storage only after init() or the matching setter has run in this process.
	 */
	public static int getDataPicVersion() {
		return DATA_PIC_VERSION;
	}
		
	public static int getDataCardVersion() {
		return DATA_CARD_VERSION;
	}
	
	public static int getDataMapVersion() {
		return DATA_MAP_VERSION;
	}
	
	/**
	 * Updates the cache before writing, so getDataPicVersion() returns the new value even if the
	 * write throws; the key "DATAVERSION" is the one init() reads for this version.
	 */
	public static void saveDataPicVersion(int version) {
		DATA_PIC_VERSION = version;
		try {
			makeSurePref();
			pref.putInteger("DATAVERSION", version);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Follows the same cache-then-store order as saveDataPicVersion, under the card version key.
	 */
	public static void setDataCardVersion(int version) {
		DATA_CARD_VERSION = version;
		try {
			makeSurePref();
			pref.putInteger("DATACARDVERSION", version);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Follows the same cache-then-store order, under the key init() reads for the map version.
	 */
	public static void setDataMapVersion(int version) {
		DATA_MAP_VERSION = version;
		try {
			makeSurePref();
			pref.putInteger("DATAMAPVERSION", version);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void setADSFree(boolean free) {
		try {
			makeSurePref();
			pref.putBoolean("adsFree", free);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads "adsFree", a separate key from the "pur" flag kept by setPurchased and getPurchased.
	 */
	public static boolean getADSFree() {
		boolean value = false;
		try {
			makeSurePref();
			value = pref.getBoolean("adsFree", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static void setRated() {
		try {
			makeSurePref();
			pref.putBoolean("rate", true);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean getRated() {
		boolean value = false;
		try {
			makeSurePref();
			value = pref.getBoolean("rate", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Returns 0 when no fetch time was saved, so a caller comparing against the current time sees
	 * the largest possible gap.
	 */
	public static long getLastFetchActivityListTime() {
		long value = 0;
		try {
			makeSurePref();
			value = pref.getLong("activitytime", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static void setLastFetchActivityListTime(long time) {
		try {
			makeSurePref();
			pref.putLong("activitytime", time);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean getFragmentPrisonBreak() {
		boolean value = false;
		try {
			makeSurePref();
			value = pref.getBoolean("fgpb", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static void setFragmentPrisonBreak(boolean flag) {
		try {
			makeSurePref();
			pref.putBoolean("fgpb", flag);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void setPVPRankForReward(int rank) {
		try {
			makeSurePref();
			pref.putInteger("pvprank", rank);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A missing key reads as 10001; the preset -1 comes back only if the read throws.
	 */
	public static int getPVPRankForReward() {
		int value = -1;
		try {
			makeSurePref();
			value = pref.getInteger("pvprank", 10001);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Writes the claimed flag and its time together with one flush, so getPVPRewardClaimed() and
	 * getPVPRewardClaimedTime() reflect the same save.
	 */
	public static void setPVPRewardClaimed(long time) {
		try {
			makeSurePref();
			pref.putBoolean("pvprewardx", true);
			pref.putLong("pvprewardt", time);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Count and time are stored as a pair and read back separately by getPVPBattleCountToday and
	 * getPVPBattleTimeToday. No day comparison happens here; that is left to the caller.
	 */
	public static void setPVPBattleTimeAndCountToday(int count, long time) {
		try {
			makeSurePref();
			pref.putInteger("pvptodaycount", count);
			pref.putLong("pvptodaytime", time);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public static long getPVPBattleTimeToday() {
		long value = 0;
		try {
			makeSurePref();
			value = pref.getLong("pvptodaytime", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public static int getPVPBattleCountToday() {
		int value = 0;
		try {
			makeSurePref();
			value = pref.getInteger("pvptodaycount", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Keeps only the latest time; each call overwrites the previous value under "pvplasttime".
	 */
	public static void setPVPLastBattleTime(long time) {
		try {
			makeSurePref();
			pref.putLong("pvplasttime", time);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public static long getPVPLastBattleTime() {
		long value = 0;
		try {
			makeSurePref();
			value = pref.getLong("pvplasttime", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static boolean getPVPRewardClaimed() {
		boolean value = false;
		try {
			makeSurePref();
			value = pref.getBoolean("pvprewardx", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static long getPVPRewardClaimedTime() {
		long value = 0;
		try {
			makeSurePref();
			value = pref.getLong("pvprewardt", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static void setPurchased(boolean free) {
		try {
			makeSurePref();
			pref.putBoolean("pur", free);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean getPurchased() {
		boolean value = false;
		try {
			makeSurePref();
			value = pref.getBoolean("pur", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Uses the key "pos" + hero id, which stays distinct from the "p" + id protect-level key
	 * because the digits follow immediately, e.g. hero 12 uses "pos12" and "p12".
	 */
	public static int getHeroPos(long hero_id) {
		int value = 0;
		try {
			makeSurePref();
			value = pref.getInteger("pos" + hero_id, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static void setHeroPos(long hero_id, int pos) {
		try {
			makeSurePref();
			pref.putInteger("pos" + hero_id, pos);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A single shared slot under "posfriend", not keyed by any id.
	 */
	public static int getHeroFriendPos() {
		int value = 0;
		try {
			makeSurePref();
			value = pref.getInteger("posfriend", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static void setHeroFriendPos(int pos) {
		try {
			makeSurePref();
			pref.putInteger("posfriend", pos);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores one flag per gift index under "gift" + count.
	 */
	public static void setGiftCardGetted(int count, boolean flag) {
		try {
			makeSurePref();
			pref.putBoolean("gift" + count, flag);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean getGiftCardGetted(int count) {
		boolean value = false;
		try {
			makeSurePref();
			value = pref.getBoolean("gift" + count, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * The key is "friend" followed by the friend string exactly as given; it returns 0 when no use
	 * time was recorded.
	 */
	public static long getFriendUseTime(String friend) {
		long value = 0;
		try {
			makeSurePref();
			value = pref.getLong("friend" + friend, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Stores the current wall-clock milliseconds but does not flush, so the time reaches disk only
	 * with a later flush, such as flush() or the flush in another setter.
	 */
	public static void setFriendUseTime(String friend) {
		try {
			makeSurePref();
			pref.putLong("friend" + friend, System.currentTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean getHeroLock(long hero_id) {
		boolean value = false;
		try {
			makeSurePref();
			value = pref.getBoolean("lock" + hero_id, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static void setHeroLock(long hero_id, boolean lock) {
		try {
			makeSurePref();
			pref.putBoolean("lock" + hero_id, lock);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the key "p" + hero id; a hero that was never saved reads as protect level 0.
	 */
	public static int getHeroProtectLevel(long hero_id) {
		int value = 0;
		try {
			makeSurePref();
			value = pref.getInteger("p" + hero_id, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static void setHeroProtectLevel(long hero_id, int protect_level) {
		try {
			makeSurePref();
			pref.putInteger("p" + hero_id, protect_level);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setTutorialStep(int step) {
		try {
			makeSurePref();
			pref.putInteger("tutorial", step);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the bare key "tutorial", while the per-tutorial flags use "tutorial" + id, e.g.
	 * "tutorial5". A missing key reads as 0; only a read that throws yields -1.
	 */
	public static int getTutorialStep() {
		int value = -1;
		try {
			makeSurePref();
			value = pref.getInteger("tutorial", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static boolean isTutorialShowed(int tutorial_id) {
		boolean value = false;
		try {
			makeSurePref();
			value = pref.getBoolean("tutorial" + tutorial_id, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static void setTutorialShowed(int tutorial_id, boolean showed) {
		try {
			makeSurePref();
			pref.putBoolean("tutorial" + tutorial_id, showed);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A null id removes the key instead of storing it, so getFacebookId() then falls back to its
	 * null default.
	 */
	public static void setFacebookId(String facebook_id) {
		try {
			makeSurePref();
			if (facebook_id == null) {
				pref.remove("facebook");
			} else {
				pref.putString("facebook", facebook_id);
			}
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getFacebookId() {
		String value = null;
		try {
			makeSurePref();
			value = pref.getString("facebook", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Uses the same null-removes rule as setFacebookId, under the "doodleid" key that getUUID
	 * reads.
	 */
	public static void setUUID(String uuid) {
		try {
			makeSurePref();
			if (uuid == null) {
				pref.remove("doodleid");
			} else {
				pref.putString("doodleid", uuid);
			}
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getUUID() {
		String value = null;
		try {
			makeSurePref();
			value = pref.getString("doodleid", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Reads "friendpoint" as a single value, apart from the per-friend "friend" + name use times.
	 */
	public static int getFriendFriendPoint() {
		int value = 0;
		try {
			makeSurePref();
			value = pref.getInteger("friendpoint", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static void setFriendFriendPoint(int point) {
		try {
			makeSurePref();
			pref.putInteger("friendpoint", point);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getFriendName() {
		String value = null;
		try {
			makeSurePref();
			value = pref.getString("friend_name", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static void setFriendName(String friend_name) {
		try {
			makeSurePref();
			pref.putString("friend_name", friend_name);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static long getFriendTotalExp() {
		long value = 0;
		try {
			makeSurePref();
			value = pref.getLong("friend_total_exp", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Stored as a long, matching the getLong read in getFriendTotalExp.
	 */
	public static void setFriendTotalExp(long exp) {
		try {
			makeSurePref();
			pref.putLong("friend_total_exp", exp);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A missing key reads as true, so a hero counts as new until setHeroNew(id, false) is called.
	 */
	public static boolean getHeroNew(long hero_id) {
		boolean value = true;
		try {
			makeSurePref();
			value = pref.getBoolean("n" + hero_id, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Writes without flushing; the change is saved by the next call to flush() or to any setter
	 * that flushes.
	 */
	public static void setHeroNew(long hero_id, boolean is_new) {
		try {
			makeSurePref();
			pref.putBoolean("n" + hero_id, is_new);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Saves any pending puts, such as those from setHeroNew, setFriendUseTime and
	 * setCardCollection. It skips makeSurePref, so if pref is still null the NullPointerException
	 * is caught and printed and nothing is written.
	 */
	public static void flush() {
		try {
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static int getInitMap() {
		int value = 0;
		try {
			makeSurePref();
			value = pref.getInteger("initmap", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static void setInitMap(int map) {
		try {
			makeSurePref();
			pref.putInteger("initmap", map);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores mute state, so false (the default) means music plays; setMuteMusic writes the same
	 * key.
	 */
	public static boolean isMusicMute() {
		boolean value = false;
		try {
			makeSurePref();
			value = pref.getBoolean("music", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static void setMuteMusic(boolean mute) {
		try {
			makeSurePref();
			pref.putBoolean("music", mute);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean isSoundMute() {
		boolean value = false;
		try {
			makeSurePref();
			value = pref.getBoolean("sound", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static void setMuteSound(boolean mute) {
		try {
			makeSurePref();
			pref.putBoolean("sound", mute);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the single-argument getBoolean, which reads false for a missing key in libGDX, so a
	 * message needs no stored entry until it is read. The "m" + id keys stay apart from the
	 * "mlock" + id lock flags.
	 */
	public static boolean isMessageReaded(long msg_id) {
		boolean value = false;
		try {
			makeSurePref();
			value = pref.getBoolean("m" + msg_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static void setMessageReaded(long msg_id) {
		try {
			makeSurePref();
			pref.putBoolean("m" + msg_id, true);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean isMessageLocked(long msg_id) {
		boolean value = false;
		try {
			makeSurePref();
			value = pref.getBoolean("mlock" + msg_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static void setMessageLocked(long msg_id, boolean locked) {
		try {
			makeSurePref();
			pref.putBoolean("mlock" + msg_id, locked);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void setMapNameLastPlayed(String name) {
		try {
			makeSurePref();
			pref.putString("map_name", name);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the single-argument getString, which returns the library's default for a missing key
	 * rather than null; null comes back only when the read throws.
	 */
	public static String getMapNameLastPlayed() {
		String value = null;
		try {
			makeSurePref();
			value = pref.getString("map_name");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * The key is "ff" followed by the friend id string; a missing key reads as false through the
	 * single-argument getBoolean.
	 */
	public static boolean isFriendLocked(String friend_id) {
		boolean value = false;
		try {
			makeSurePref();
			value = pref.getBoolean("ff" + friend_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static void setFriendLocked(String friend_id, boolean locked) {
		try {
			makeSurePref();
			pref.putBoolean("ff" + friend_id, locked);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The preset true survives only a read that throws; a missing key goes through the
	 * single-argument getBoolean and so reads as false.
	 */
	public static boolean getTakeAwayDefault() {
		boolean value = true;
		try {
			makeSurePref();
			value = pref.getBoolean("take_away_trophy");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static void setTakeAwayDefault(boolean take_away) {
		try {
			makeSurePref();
			pref.putBoolean("take_away_trophy", take_away);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void setTeamIndex(int team_index) {
		try {
			makeSurePref();
			pref.putInteger("TEAM_INDEX", team_index);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clamps the stored value into 0..3, e.g. a stored 7 returns 3 and a stored -2 returns 0; a
	 * missing key reads as the library default 0.
	 */
	public static int getTeamIndex() {
		int value = 0;
		try {
			makeSurePref();
			value = pref.getInteger("TEAM_INDEX");
			if (value < 0) value = 0;
			if (value >= 4) value = 3;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static void setTeamPVPIndex(int team_index) {
		try {
			makeSurePref();
			pref.putInteger("PVPTEAM_INDEX", team_index);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Applies the same 0..3 clamp as getTeamIndex, on its own key for the PVP team.
	 */
	public static int getTeamPVPIndex() {
		int value = 0;
		try {
			makeSurePref();
			value = pref.getInteger("PVPTEAM_INDEX");
			if (value < 0) value = 0;
			if (value >= 4) value = 3;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Each free-time getter pairs with a count getter below; both values of a pair are written
	 * together by setFreePVPCountAndTime or setFreePVPGoogleCountAndTime.
	 */
	public static long getFreePVPTime() {
		long value = 0;
		try {
			makeSurePref();
			value = pref.getLong("PVPFreeTime", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static long getFreePVPGoogleTime() {
		long value = 0;
		try {
			makeSurePref();
			value = pref.getLong("PVPGoogleFreeTime", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Both free-count getters read as 3 when nothing is saved, and return the preset 3 if the read
	 * throws.
	 */
	public static int getFreePVPCount() {
		int value = 3;
		try {
			makeSurePref();
			value = pref.getInteger("PVPFree", 3);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static int getFreePVPGoogleCount() {
		int value = 3;
		try {
			makeSurePref();
			value = pref.getInteger("PVPGoogleFree", 3);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static void setFreePVPGoogleCountAndTime(int count, long time) {
		try {
			makeSurePref();
			pref.putInteger("PVPGoogleFree", count);
			pref.putLong("PVPGoogleFreeTime", time);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void setFreePVPBuyCount(int count) {
		LogUtils.out("free pvp buy count: " + count);
		try {
			makeSurePref();
			pref.putInteger("pvpfreebuy", count);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Caps the returned value at 3, e.g. a stored 5 returns 3. The stored value is left unchanged,
	 * and values below 3 pass through as they are.
	 */
	public static int getFreePVPBuyCount() {
		int count = 0;
		try {
			makeSurePref();
			count = pref.getInteger("pvpfreebuy", 0);
			if (count > 3) count = 3;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	public static void setFreePVPCountAndTime(int count, long time) {
		LogUtils.out("pvp free count:" + count + " time:" + time);
		try {
			makeSurePref();
			pref.putInteger("PVPFree", count);
			pref.putLong("PVPFreeTime", time);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the count and the time with one flush; getBuyStrengthCount and getBuyStrengthTime
	 * read them back.
	 */
	public static void setBuyStrengthTime(int count, long time) {
		LogUtils.out("buy strength time: " + count + " time:" + time);
		try {
			makeSurePref();
			pref.putInteger("strcount", count);
			pref.putLong("strtime", time);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static int getBuyStrengthCount() {
		int value = 0;
		try {
			makeSurePref();
			value = pref.getInteger("strcount", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static long getBuyStrengthTime() {
		long value = 0;
		try {
			makeSurePref();
			value = pref.getLong("strtime", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Writes the bmpcount and bmptime pair with one flush; the two getters below read them back.
	 */
	public static void setBuyMapClearTime(int count, long time) {
		LogUtils.out("buy strength time: " + count + " time:" + time);
		try {
			makeSurePref();
			pref.putInteger("bmpcount", count);
			pref.putLong("bmptime", time);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static int getBuyMapClearCount() {
		int value = 0;
		try {
			makeSurePref();
			value = pref.getInteger("bmpcount", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static long getBuyMapClearTime() {
		long value = 0;
		try {
			makeSurePref();
			value = pref.getLong("bmptime", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Caps the returned value at 20, e.g. a stored 25 returns 20, without rewriting the stored
	 * value.
	 */
	public static int getFreeMapClearBuyCount() {
		int count = 0;
		try {
			makeSurePref();
			count = pref.getInteger("mpclearbuycount", 0);
			if (count > 20) {
				count = 20;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	public static void setFreeMapClearBuyCount(int count) {
		try {
			makeSurePref();
			pref.putInteger("mpclearbuycount", count);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the keys mpclearcount and mpcleartime, which differ from the bmpcount and bmptime keys
	 * of setBuyMapClearTime, so the two pairs are tracked independently.
	 */
	public static void setFreeMapClearTime(int count, long time) {
		LogUtils.out("buy map clear time: " + count + " time:" + time);
		try {
			makeSurePref();
			pref.putInteger("mpclearcount", count);
			pref.putLong("mpcleartime", time);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static int getFreeMapClearCount() {
		int value = 0;
		try {
			makeSurePref();
			value = pref.getInteger("mpclearcount", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static long getFreeMapClearTime() {
		long value = 0;
		try {
			makeSurePref();
			value = pref.getLong("mpcleartime", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * A missing key reads as 2; only a read that throws returns the preset 0.
	 */
	public static int getFreePVPType() {
		int value = 0;
		try {
			makeSurePref();
			value = pref.getInteger("PVPType", 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static void setFreePVPType(int type) {
		try {
			makeSurePref();
			pref.putInteger("PVPType", type);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the flag under "TASK" + id and its time under "TASKTIME" + id with one flush, so each
	 * task id maps to a flag and a time that the two getters below read back.
	 */
	public static void setTaskCompleted(int task_id, boolean completed, long time) {
		try {
			makeSurePref();
			pref.putBoolean("TASK" + task_id, completed);
			pref.putLong("TASKTIME" + task_id, time);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean getTaskCompleted(int task_id) {
		boolean value = false;
		try {
			makeSurePref();
			value = pref.getBoolean("TASK" + task_id, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static long getTaskCompletedTime(int task_id) {
		long value = 0;
		try {
			makeSurePref();
			value = pref.getLong("TASKTIME" + task_id, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Marks a card index as collected without flushing, so the flag is saved only with a later
	 * flush. It always writes true; only clear() removes it.
	 */
	public static void setCardCollection(int card_index) {
		try {
			makeSurePref();
			pref.putBoolean("CARDRR" + card_index, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean getCardCollection(int card_index) {
		boolean value = false;
		try {
			makeSurePref();
			value = pref.getBoolean("CARDRR" + card_index, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static void setGameSpeed(int speed_level) {
		try {
			makeSurePref();
			pref.putInteger("GAME_SPEED", speed_level);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the single-argument getInteger, so a missing key reads as 0.
	 */
	public static int getGameSpeed(int speed_level) {
		int value = 0;
		try {
			makeSurePref();
			value = pref.getInteger("GAME_SPEED");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static void setSortType(int type) {
		try {
			makeSurePref();
			pref.putInteger("SORTTYPE", type);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A missing key reads as 2, while a read that throws returns the preset 0, so the two
	 * fallbacks differ.
	 */
	public static int getSortType() {
		int value = 0;
		try {
			makeSurePref();
			value = pref.getInteger("SORTTYPE", 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * A missing key reads as 0.85; the preset 1 comes back only if the read throws.
	 */
	public static float getSpeedDefault() {
		float value = 1f;
		try {
			makeSurePref();
			value = pref.getFloat("SPEED", 0.85f);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static void setSpeedDefault(float speed) {
		try {
			makeSurePref();
			pref.putFloat("SPEED", speed);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Follows the same fallbacks as getSpeedDefault, under the separate "PSPD" key for PVP.
	 */
	public static float getSpeedPVPDefault() {
		float value = 1f;
		try {
			makeSurePref();
			value = pref.getFloat("PSPD", 0.85f);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static void setSpeedPVPDefault(float speed) {
		try {
			makeSurePref();
			pref.putFloat("PSPD", speed);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the stored win count for map_type only when Utils.isNotToday(last, now) is false.
	 * When it is true the result is 0, and the old count stays in storage until saveDailyBattleWin
	 * overwrites it.
	 */
	public static int getDailyBattleWinTotalTime(int map_type, long time_now) {
		int value = 0;
		try {
			makeSurePref();
			long time_last = pref.getLong("battledailytime" + map_type, 0);
			if (Utils.isNotToday(time_last, time_now)) {
				value = 0;
			} else {
				value = pref.getInteger("battledailyw" + map_type, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Starts from 0 when Utils.isNotToday(last, now) is true and from the stored count otherwise,
	 * then stores count + 1 and moves the time to time_now. For example, a stored 2 on the same
	 * day becomes 3, and a new day writes 1. The log prints count - 1, the value before this win.
	 */
	public static void saveDailyBattleWin(int map_type, long time_now) {
		try {
			makeSurePref();
			long time_last = pref.getLong("battledailytime" + map_type, 0);
			int count = 0;
			if (Utils.isNotToday(time_last, time_now)) {
				count = 0;
			} else {
				count = pref.getInteger("battledailyw" + map_type, 0);
			}
			pref.putInteger("battledailyw" + map_type, ++count);
			pref.putLong("battledailytime" + map_type, time_now);
			LogUtils.out("save daily battle win:" + (count - 1));
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Keeps a lifetime count per map type with no day reset, unlike the daily pair above.
	 */
	public static int getBattleWinTotalTime(int map_type) {
		int value = 0;
		try {
			makeSurePref();
			value = pref.getInteger("battlew" + map_type, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Reads, increments and writes back, e.g. a stored 4 becomes 5; a map type with no entry
	 * starts from 0 and becomes 1.
	 */
	public static void saveBattleWin(int map_type) {
		try {
			makeSurePref();
			int count = pref.getInteger("battlew" + map_type, 0);
			pref.putInteger("battlew" + map_type, ++count);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resets only the current streak; the lifetime pvpw total is kept.
	 */
	public static void clearPVPRow() {
		try {
			makeSurePref();
			pref.putInteger("pvprow", 0);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static int getPVPRow() {
		int value = 0;
		try {
			makeSurePref();
			value = pref.getInteger("pvprow", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static int getPVPTotalWinTimes() {
		int value = 0;
		try {
			makeSurePref();
			value = pref.getInteger("pvpw", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Increments the streak and the lifetime total together with one flush, e.g. pvprow 2 and pvpw
	 * 10 become 3 and 11.
	 */
	public static void addPVPRow() {
		try {
			makeSurePref();
			int total = pref.getInteger("pvpw", 0);
			int count = pref.getInteger("pvprow", 0);
			pref.putInteger("pvprow", ++count);
			pref.putInteger("pvpw", ++total);
			pref.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
