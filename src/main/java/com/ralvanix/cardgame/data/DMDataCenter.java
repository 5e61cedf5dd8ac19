/*
 * A lazily created singleton that caches the player's social data: friends, random players, talk
 * and system messages, the friend-request count, map activity data and linked Facebook and Google
 * Plus ids. init sends one all-info request through CardCommunication with this object as the
 * callback. socketCallBack parses the protobuf reply for each api number and fills the caches
 * through the set methods, which in turn notify ItemManager and RewardManager. friend_map mirrors
 * friend_list and friend_random_map mirrors friend_random_list, and the methods here update each
 * pair together. clear empties the caches so that init will request again, while dispose drops the
 * singleton.
 */
package com.ralvanix.cardgame.data;

import com.ralvanix.cardgame.DoodleHelper;
import com.ralvanix.cardgame.GamePreferences;
import com.ralvanix.cardgame.model.Friend;
import com.ralvanix.cardgame.model.InstantMessage;
import com.ralvanix.cardgame.model.MapData;
import com.ralvanix.cardgame.net.CardCommunication;
import com.ralvanix.cardgame.net.Communication;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class DMDataCenter implements Communication.SocketCallBack {

	/**
	 * Created on the first getInstance call and set to null by dispose, so the next getInstance
	 * builds a fresh, empty center.
	 */
	private static DMDataCenter _instance;
	/**
	 * Taken from the all-info reply, or recomputed from the api 18 reply leaving out senders who
	 * are already friends.
	 */
	private int request_count;
	private FacebookStateCallBackListener facebook_state_change_listener;
	private NewTalkMessageListener talk_message_listener;
	public String facebook_id;
	public String google_plus;

	/**
	 * Guards init so that the all-info request goes out at most once until clear resets the flag.
	 */
	private boolean initialized = false;

	/**
	 * True only when the last setMailList found an unread talk message (type 1 or 2); system mail
	 * never sets it.
	 */
	private boolean message_unreaded = false;

	/**
	 * sys_message_list stays null until setMailList runs, so clearing it can throw; the catch
	 * makes sure _instance is still reset.
	 */
	public static void dispose() {
		try {
			if (_instance != null) {
				_instance.friend_map.clear();
				_instance.friend_random_map.clear();
				_instance.sys_message_list.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		_instance = null;
	}

	public static DMDataCenter getInstance() {
		if (_instance == null) {
			_instance = new DMDataCenter();
		}

		return _instance;
	}

	private DMDataCenter() {
		initialized = false;
	}

	/**
	 * The flag is set before the request, so a failed request still counts as initialized and only
	 * clear allows a retry. The reply arrives later in socketCallBack.
	 */
	public void init() {
		if (!initialized) {
			initialized = true;
			try {
				CardCommunication.getInstance().friendAllInfo(
						ItemManager.getInstance().getDefaultCaptainIndex(),
						this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			LogUtils.out("======================== initDMDatacenter");
		}
	}
	
	/**
	 * Whether the reply replaces or extends the random list depends on keep_last_random, which the
	 * last getRandomPlayerList call set.
	 */
	public void refreshRandomPlayer(){
		CardCommunication.getInstance().friendRandom(ItemManager.getInstance().getDefaultCaptainIndex(), this);
	}

	/**
	 * initialized is reset so that the next init asks the server for all data again.
	 */
	public void clear() {
		if (sys_message_list != null)
			sys_message_list.clear();
		if (friend_map != null)
			friend_map.clear();
		if (friend_random_map != null)
			friend_random_map.clear();
		if (friend_list != null)
			friend_list.clear();
		if (friend_random_list != null)
			friend_random_list.clear();
		initialized = false;
	}

	/* FACEBOOK */
	public void setFacebookStateCallBackListener(
			FacebookStateCallBackListener listener) {
		this.facebook_state_change_listener = listener;
	}

	public String getFacebookId() {
		return this.facebook_id;
	}

	public boolean isFacebookLogined() {
		return (this.facebook_id != null);
	}

	/**
	 * The listener is notified only when bind is true; otherwise only the stored id changes.
	 */
	public void setFacebookId(String facebook_id, boolean bind) {
		System.out.println("set facebook id:==" + facebook_id);
		this.facebook_id = facebook_id;
		if (bind && facebook_state_change_listener != null) {
			facebook_state_change_listener.setFacebookId(facebook_id);
		}
	}
	
	/* GOOGLE PLUS*/
	
	public String getGooglePlusId() {
		return this.google_plus;
	}

	public boolean isGooglePlusLogined() {
		return (this.google_plus != null);
	}

	public void setGooglePlusId(String google_plus_id, boolean bind) {
		LogUtils.out("==========dm datacenter set google plus id:=="+google_plus_id);
		this.google_plus = google_plus_id;
	}

	/**
	 * Dispatches on request.api and parses response.content into the matching protobuf type. A
	 * status of 0 means failure: it is logged and the caches are left unchanged. A parse error or
	 * any other exception is caught and printed, so earlier data stays in place. Api numbers with
	 * no branch are ignored.
	 */
	@Override
	public void socketCallBack(Communication.RequestMessage request,
			Communication.ResponseMessage response) {
		try {
			LogUtils.out("======= callback: " + request.api);
			// all friend info
			if (request.api == 39) {
				CardProto.CCGetAllFriendInfoResponse _res = CardProto.CCGetAllFriendInfoResponse
						.parseFrom(response.content);
				CardProto.CCStatus status = _res.getStatus();
				if (status.getStatus() == 0) {
					LogUtils.out("get all info error:"
							+ status.getErrorReason());
				} else {
					LogUtils.out("!!!all info got!!!");
					this.setFriendList(_res.getSelfFriendListList());
					// Friends are set before random players so that setFriendRandomList can leave
					// out anyone who is already a friend.
					this.setFriendRandomList(_res.getRandomFriendListList());
					this.setMailList(Utils.buildMessageList(_res
							.getMessageListList()));
					this.setRequestCount(_res.getFriendRequestCount());
					// rewards and tasks
					RewardManager.getInstance().socketInitList(
							_res.getRewardListList(), _res.getTaskListList());
					// One timestamp is shared so that the friend and message fetch times match.
					long _now = System.currentTimeMillis();
					DoodleHelper.getInstance().setLastFriendListFetchTime(_now);
					DoodleHelper.getInstance().setLastMessageListFetchTime(_now);
				}
			// friend list
			} else if (request.api == 9) {
				CardProto.CCGetFriendListResponse _res = CardProto.CCGetFriendListResponse
						.parseFrom(response.content);
				CardProto.CCStatus status = _res.getStatus();
				if (status.getStatus() == 0) {
					LogUtils.out(" get friend list request error: "
							+ status.getErrorReason());
				} else {
					LogUtils.out("!!!friend list got!!!");
					this.setFriendList(_res.getFriendListList());
					DoodleHelper.getInstance().setLastFriendListFetchTime(
							System.currentTimeMillis());
				}
			// random players
			} else if (request.api == 15) {
				CardProto.CCGetRandomPlayerResponse _res = CardProto.CCGetRandomPlayerResponse
						.parseFrom(response.content);
				CardProto.CCStatus status = _res.getStatus();
				if (status.getStatus() == 0) {
					LogUtils.out(" get random player request error: "
							+ status.getErrorReason());
				} else {
					LogUtils.out("!!!friend random list got!!!");
					// getInstance() is used rather than this, so if the center was disposed before
					// the reply came, the players go into the new singleton.
					getInstance().setFriendRandomList(_res.getFriendListList());
				}
			// message list
			} else if (request.api == 12) {
				CardProto.CCGetMessageListResponse _res = CardProto.CCGetMessageListResponse
						.parseFrom(response.content);
				CardProto.CCStatus status = _res.getStatus();
				if (status.getStatus() == 0) {
					LogUtils.out(" get player message request error: "
							+ status.getErrorReason());
				} else {
					LogUtils.out("!!!player message list got!!!");
					getInstance()
							.setMailList(
									Utils.buildMessageList(_res
											.getMessageListList()));
				}
				// Unlike the friend-list branch, the fetch time is updated even when the status
				// reports an error.
				DoodleHelper.getInstance().setLastMessageListFetchTime(
						System.currentTimeMillis());
			// friend requests
			} else if (request.api == 18) {
				CardProto.CCGetFriendAddListResponse _res = CardProto.CCGetFriendAddListResponse
						.parseFrom(response.content);
				CardProto.CCStatus status = _res.getStatus();
				if (status.getStatus() == 0) {
					LogUtils.out(" get friend request error: "
							+ status.getErrorReason());
				} else {
					LogUtils.out("!!!friend request got!!!");
					// Example: three received requests, one of them from a user already in
					// friend_map, give a count of 2. The check depends on the friend list having
					// been loaded first.
					int _request_count = 0, n = _res.getRecvFriendListCount();
					for (int i = 0; i < n; i++) {
						CardProto.CCFriend _friend = _res.getRecvFriendList(i);
						if (!isFriend(_friend.getUserId())) {
							_request_count++;
						}
					}
					this.setRequestCount(_request_count);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setRequestCount(int request_count) {
		this.request_count = request_count;
	}

	public int getRequestCount() {
		return this.request_count;
	}

	/**
	 * Stays null until setMapActivityDataList stores a list; the list is kept as given, not
	 * copied.
	 */
	private ArrayList<MapData> map_list;

	public void setMapActivityDataList(ArrayList<MapData> list) {
		this.map_list = list;
	}

	/**
	 * Scans the list in order and returns the first non-null entry whose id matches. It returns
	 * null when no list has been set or nothing matches.
	 */
	public MapData getMapActivityData(int map_id) {
		if (this.map_list != null) {
			MapData result = null;
			int n = this.map_list.size();
			for (int i = 0; i < n; i++) {
				MapData item = this.map_list.get(i);
				if (item != null && item.id == map_id) {
					result = item;
					break;
				}
			}
			return result;
		}
		return null;
	}

	public void setTalkMessageListener(NewTalkMessageListener listener) {
		this.talk_message_listener = listener;
	}

	// INSTANT MESSAGE
	private ArrayList<InstantMessage> talk_message_list = new ArrayList<InstantMessage>();
	/**
	 * talk_message_list is sorted by ascending timestamp after setMailList. sys_message_list holds
	 * the other message types and stays null until the first setMailList call.
	 */
	private MessageComparator talk_message_comparator = new MessageComparator();
	private ArrayList<InstantMessage> sys_message_list = null;

	public boolean hasMessageUnReaded() {
		return this.message_unreaded;
	}

	public ArrayList<InstantMessage> getTalkMessageList() {
		return this.talk_message_list;
	}

	/**
	 * Appends to the end without re-sorting and leaves message_unreaded unchanged; a null message
	 * is ignored and the listener is not called.
	 */
	public void addTalkMessage(InstantMessage msg) {
		if (msg != null) {
			talk_message_list.add(msg);
			if (this.talk_message_listener != null) {
				this.talk_message_listener.refreshTalkMessage();
			}
		}
	}

	public ArrayList<InstantMessage> getMailList() {
		return this.sys_message_list;
	}

	/**
	 * Rebuilds both lists from scratch. Each message's readed flag comes from GamePreferences,
	 * keyed by its timestamp. The talk list is then sorted and ItemManager refreshes its counts. A
	 * null msg_list leaves both lists empty.
	 */
	public void setMailList(ArrayList<InstantMessage> msg_list) {
		// A new list is built rather than the old one cleared, so a list already returned by
		// getMailList keeps its old contents.
		this.sys_message_list = new ArrayList<InstantMessage>();
		this.talk_message_list.clear();
		this.message_unreaded = false;
		if (msg_list != null) {
			int n = msg_list.size();
			for (int i = 0; i < n; i++) {
				InstantMessage _msg = msg_list.get(i);
				if (_msg != null) {
					if (!GamePreferences.isMessageReaded(_msg.timestamp)) {
						_msg.readed = false;
					} else {
						_msg.readed = true;
					}

					// types 1 and 2 are talk messages, the rest are system mail
					if (_msg.type == 2
							|| _msg.type == 1) {
						this.talk_message_list.add(_msg);
						if (!_msg.readed) {
							// Cleared at the start of each setMailList call.
							this.message_unreaded = true;
						}
					} else {
						this.sys_message_list.add(_msg);
					}
				}
			}
		}
		// Ascending timestamp order: talk messages at 30, 10 and 20 end up as 10, 20, 30.
		Collections.sort(this.talk_message_list, this.talk_message_comparator);
		ItemManager.getInstance().notifyNewsCount();
	}
	
	public void readMessage(){
		ItemManager.getInstance().notifyNewsCount();
	}
	
	/**
	 * Counts unread system mail and, as a side effect, refreshes every message's readed flag from
	 * GamePreferences. It returns 0 when no mail has been loaded.
	 */
	public int getSysMessageCount(){
		int message_count = 0;
		if(sys_message_list != null){
			int n = sys_message_list.size();
			InstantMessage msg;
			for(int i=0;i<n;i++){
				msg = sys_message_list.get(i);
				if(!GamePreferences.isMessageReaded(msg.timestamp)){
					message_count++;
					msg.readed = false;
				}else{
					msg.readed = true;
				}
			}
		}
		return message_count;
	}
	
	/**
	 * A negative or out-of-range index returns null instead of throwing.
	 */
	public InstantMessage getSysMessage(int index) {
		if (this.sys_message_list != null && index >= 0
				&& index < this.sys_message_list.size()) {
			return this.sys_message_list.get(index);
		}
		return null;
	}
	
	/**
	 * Removes the first system message whose timestamp equals message_id. The break is needed
	 * because the removal shifts later indices and makes n stale.
	 */
	public void deleteSysMessage(long message_id){
		if(sys_message_list != null){
			InstantMessage item;
			int n = this.sys_message_list.size();
			for(int i=0;i<n;i++){
				item = this.sys_message_list.get(i);
				if(item != null && item.timestamp == message_id){
					this.sys_message_list.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * Looks a message up by its timestamp. Because this overload takes a long, a call with an int
	 * argument picks the index-based overload above.
	 */
	public InstantMessage getSysMessage(long message_id) {
		if (this.sys_message_list != null) {
			InstantMessage result = null, im = null;
			int n = this.sys_message_list.size();
			for (int i = 0; i < n; i++) {
				im = this.sys_message_list.get(i);
				if (im != null && im.timestamp == message_id) {
					result = im;
					break;
				}
			}
			return result;
		}
		return null;
	}

	/**
	 * msg must be non-null. A talk message is named only from friend_map, so a random player's
	 * message gets the unknown-author text. Every other type gets the system label.
	 */
	public static String getMessageAuther(InstantMessage msg) {
		if (msg.type == 1
				|| msg.type == 2) {
			Friend _friend = getInstance().getFriend(msg.friend_id);
			return _friend == null ? LocaleManager
					.getString("MESSAGE_UNKNOWN_AUTHER") : _friend
					.getFriendName();
		} else {
			return LocaleManager.getString("MESSAGE_SYSTEM");
		}
	}

	/**
	 * Compares the longs directly rather than subtracting them, so large timestamps cannot
	 * overflow the int result.
	 */
	private static class MessageComparator implements Comparator<InstantMessage> {
		@Override
		public int compare(InstantMessage message1, InstantMessage message2) {
			return message1.timestamp == message2.timestamp ? 0
					: (message1.timestamp < message2.timestamp) ? -1 : 1;
		}
	}

	public interface NewTalkMessageListener {
		public void refreshTalkMessage();
	}

	public interface FacebookStateCallBackListener {
		public void setFacebookId(String fb_id);
	}

	// FRIENDS DATA

	private HashMap<String, Friend> friend_random_map = new HashMap<String, Friend>();
	private HashMap<String, Friend> friend_map = new HashMap<String, Friend>();
	private ArrayList<Friend> friend_random_list = new ArrayList<Friend>();
	private ArrayList<Friend> friend_list = new ArrayList<Friend>();
	/**
	 * When true, the next setFriendRandomList appends to the current random players instead of
	 * replacing them.
	 */
	private boolean keep_last_random = false;

	public boolean hasFriendOrRandomPlayer() {
		return friend_random_map.size() > 0 || friend_map.size() > 0;
	}

	public boolean isFriend(String friend_id) {
		return friend_map.containsKey(friend_id);
	}

	public HashMap<String, Friend> getFriendMap() {
		return this.friend_map;
	}

	public ArrayList<Friend> getFriendList() {
		return this.friend_list;
	}

	public int getFriendCount() {
		return this.friend_map == null ? 0 : this.friend_map.size();
	}

	public ArrayList<Friend> getRandomPlayerList(boolean keep_last) {
		this.keep_last_random = keep_last;
		return this.friend_random_list;
	}

	/**
	 * Replaces both friend collections. When a user id repeats, the first entry is kept. Example:
	 * input A, B, A, null stores A and B, passes 2 to RewardManager and logs 4. Returns the live
	 * map, not a copy.
	 */
	public HashMap<String, Friend> setFriendList(List<CardProto.CCFriend> friend_list) {
		String _id;
		Friend _friend;
		CardProto.CCFriend _item;
		this.friend_map.clear();
		this.friend_list.clear();
		for (int i = 0, n = friend_list.size(); i < n; i++) {
			_item = friend_list.get(i);
			if (_item != null) {
				_id = _item.getUserId();
				if (!friend_map.containsKey(_id)) {
					_friend = new Friend(_item);
					friend_map.put(_item.getUserId(), _friend);
					this.friend_list.add(_friend);
				}
			}
		}
		LogUtils.out("set friend list size: " + friend_list.size());

		RewardManager.getInstance().update(3,
				this.friend_map.size(), null);

		return this.friend_map;
	}

	/**
	 * Skips null entries and any id already held as a friend or as a random player, so the order
	 * in which lists are loaded decides what is filtered.
	 */
	public void setFriendRandomList(List<CardProto.CCFriend> friend_list) {
		String _id;
		Friend _friend;
		CardProto.CCFriend _item;
		if (!this.keep_last_random) {
			this.friend_random_map.clear();
			this.friend_random_list.clear();
		}
		for (int i = 0, n = friend_list.size(); i < n; i++) {
			_item = friend_list.get(i);
			if (_item != null) {
				_id = _item.getUserId();
				if (!friend_random_map.containsKey(_id)
						&& !friend_map.containsKey(_id)) {
					_friend = new Friend(_item);
					friend_random_map.put(_id, _friend);
					this.friend_random_list.add(_friend);
				}
			}
		}
		LogUtils.out("set friend random list size: "
				+ this.friend_random_list.size());
	}

	/**
	 * The Friend is returned even when its id is already known and it was not stored, so the
	 * caller may hold an object that is not in either cache.
	 */
	public Friend addRandomPlayerMadeUp(int card_index) {
		String _id;
		Friend _friend = new Friend(card_index);
		_id = _friend.getFriendId();
		if (!friend_random_map.containsKey(_id)
				&& !friend_map.containsKey(_id)) {
			friend_random_map.put(_id, _friend);
			this.friend_random_list.add(_friend);
		}
		return _friend;
	}

	/**
	 * friend_map is checked first, so a friend wins over a random player with the same id.
	 */
	public Friend getAlly(String friend_id) {
		if (friend_id == null) {
			return null;
		} else {
			Friend _friend = this.friend_map.get(friend_id);
			if (_friend == null) {
				_friend = this.friend_random_map.get(friend_id);
			}
			return _friend;
		}
	}

	public Friend getFriend(String friend_id) {
		Friend result = null;
		if (friend_id != null && this.friend_map != null) {
			result = this.friend_map.get(friend_id);
		}
		return result;
	}

	/**
	 * Promotes a player to friend: the same id is removed from the random map and the given object
	 * from the random list. RewardManager is updated even when the player was already a friend.
	 */
	public void addFriend(Friend friend) {
		if (friend != null) {
			String _friend_id = friend.getFriendId();
			if (!friend_map.containsKey(_friend_id)) {
				this.friend_map.put(_friend_id, friend);
				this.friend_list.add(friend);
			}
			if (friend_random_map.containsKey(_friend_id)) {
				friend_random_map.remove(_friend_id);
				this.friend_random_list.remove(friend);
			}
			
			RewardManager.getInstance().update(3,
					this.friend_map.size(), null);
		}
	}

	/**
	 * Same as above, but the given friend_id is used as the key instead of friend.getFriendId().
	 */
	public void addFriend(String friend_id, Friend friend) {
		if (friend_id != null && friend != null && this.friend_map != null) {
			if (!friend_map.containsKey(friend_id)) {
				this.friend_map.put(friend_id, friend);
				this.friend_list.add(friend);
			}
			if (this.friend_random_map != null
					&& friend_random_map.containsKey(friend_id)) {
				friend_random_map.remove(friend_id);
				this.friend_random_list.remove(friend);
			}
			
			RewardManager.getInstance().update(3,
					this.friend_map.size(), null);
		}
	}

	/**
	 * The list removal uses the object passed in; the live map is returned.
	 */
	public HashMap<String, Friend> deleteFriend(Friend friend) {
		if (friend != null && this.friend_map != null) {
			this.friend_map.remove(friend.getFriendId());
			this.friend_list.remove(friend);
		}
		return this.friend_map;
	}

	/**
	 * The stored object is looked up first, so the list removal uses the same instance that was
	 * added.
	 */
	public HashMap<String, Friend> deleteFriend(String friend_id) {
		if (friend_id != null && this.friend_map != null) {
			Friend _friend = this.friend_map.get(friend_id);
			if (_friend != null) {
				this.friend_map.remove(friend_id);
				this.friend_list.remove(_friend);
			}
		}
		return this.friend_map;
	}
}
