/*
 * Builds the game's client-to-server requests and hands each one to the inherited call method of
 * Communication, from one shared instance that getInstance creates lazily. Each public method
 * first checks getConnectionStatus. When the link is down it sends nothing: the void methods
 * return silently and the boolean ones return false. When the link is up, a method fills a
 * CardProto builder, usually with the id from DoodleHelper.getUniqueId, serializes it to bytes,
 * and passes a fixed integer code, a timestamp and the caller's SocketCallBack to call. A true
 * return only means the request was handed to call, not that the server accepted it.
 */
package com.ralvanix.cardgame.net;

import com.badlogic.gdx.Gdx;
import com.ralvanix.cardgame.DoodleHelper;
import com.ralvanix.cardgame.GamePreferences;
import com.ralvanix.cardgame.data.DMDataCenter;
import com.ralvanix.cardgame.data.DataCenter;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.model.Card;
import com.ralvanix.cardgame.model.Hero;
import com.ralvanix.cardgame.model.InstantMessage;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.utils.BadWords;
import com.ralvanix.cardgame.utils.JavaUtils;
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class CardCommunication extends Communication{

    /**
     * Shared instance, created on first use by getInstance. dispose closes its connection but
     * leaves this reference set, so later getInstance calls return the same object.
     */
    private static CardCommunication _instance;
    /**
     * Heartbeat message, built once and then reused, so the user id it carries is the one
     * DoodleHelper reported on the first heartbeat while connected.
     */
    private CardProto.CCHeartbeatRequest heart_beat_request = null;
    
    
    /**
     * Lazy singleton: the first call constructs the object and every later call returns that same
     * object.
     */
    public static CardCommunication getInstance(){
        if(_instance == null){
            _instance = new CardCommunication();
        }
        return _instance;
    }
    
    /**
     * Static teardown that closes the shared instance's connection with both flags set to true.
     * Any exception is printed and swallowed, so the caller never sees a failure. Does nothing if
     * getInstance was never called.
     */
    public static void dispose(){
        try{
            if(_instance != null){
                _instance.Close_Connection(true, true);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Passes through whatever the base Communication returns, including null.
     */
    @Override
    public ResponseMessage On_Message()
    {
        ResponseMessage rmsg = super.On_Message();
        if(rmsg == null)
        {
            rmsg = null;
        }
        return rmsg;
    }
    
    /**
     * 心跳 
     * @param call_back_listener
     */
    public void heartBeatRequest(SocketCallBack call_back_listener){
        // Unlike most senders here, this one gives no signal when the link is down; it simply
        // skips the heartbeat.
        if(getConnectionStatus()){
            // The message is built only once, because its only field is the user id.
            if(heart_beat_request == null){
            	heart_beat_request = CardProto.CCHeartbeatRequest.newBuilder()
            			.setUserId(DoodleHelper.getInstance().getUniqueId()).build();
            }
            call(false, System.currentTimeMillis(), 23, heart_beat_request.toByteArray(), call_back_listener);
        }
    }
    
    /**
     * 登录，没有facebook id时使用UUID或设备id
     * @param call_back_listener
     */
    public void login( SocketCallBack call_back_listener){
        if(getConnectionStatus()){
            // The same millisecond value is used both as the call timestamp and as the base for
            // the client day number, so the two always agree.
            long login_date = System.currentTimeMillis();
            int type = 1;
            // Identity fallback chain: a stored Facebook id is used first, then the stored UUID,
            // then the libGDX unique id. type stays 1 only when a Facebook id was found; both
            // fallbacks send type 0.
            String facebook_id = GamePreferences.getFacebookId();
            if(Utils.isNull(facebook_id)){
                facebook_id = GamePreferences.getUUID();
                LogUtils.out("login: " + facebook_id);
                if(Utils.isNull(facebook_id)){
                    facebook_id = Gdx.app.getUniqueId();
                }
                type = 0;
            }
            // Whole days since the epoch after adding ItemManager's time zone offset, with integer
            // division by 86,400,000 ms. For example, 172,800,000 plus an offset of 3,600,000
            // gives 176,400,000, which divides to day 2. The cast to int truncates.
            int client_date = (int) ((login_date + ItemManager.getInstance().getTimeZoneOffset())/(1000l * 60 * 60 * 24));
            LogUtils.out(" login date: " + login_date + " date:" + client_date);
            call(false, login_date, 1,
            		CardProto.CCLoginRequest.newBuilder().setUserId(facebook_id).setType(type)
            		.setClientVersion(GamePreferences.getClientVersion())
            		.setDataVersion(GamePreferences.getDataPicVersion())
            		.setClientDate(client_date).build().toByteArray(), call_back_listener);
        }
    }
    
    
    /**
     * 选择门神英雄 
     * @param role_id
     * @param call_back_listener
     */
    public void selectRole(long role_id, SocketCallBack call_back_listener){
        if(getConnectionStatus()){
        	LogUtils.out("select role:" + role_id);
            // Sends role_id as the main hero index, together with the current user id.
            call(false, System.currentTimeMillis(), 10,
            		CardProto.CCMainHeroRequest.newBuilder().setHeroIndex(role_id)
            		.setUserId(DoodleHelper.getInstance().getUniqueId()).build().toByteArray(), call_back_listener);
        }
    }
    
    /**
     * 领取2张新角色，索引为-1时不领取
     * @param carda
     * @param cardb
     * @param call_back_listener
     */
    public void getGiftCard(int carda, int cardb, SocketCallBack call_back_listener){
        if(getConnectionStatus()){
            LogUtils.out("get gift card:" + carda +"  " + cardb);
	        // An index of -1 means "no card", so the request can carry zero, one or two card
	        // indices. Passing -1, 7 sends only 7. Passing -1, -1 still sends a request with no
	        // indices.
	        CardProto.CCGetGiftHeroRequest.Builder  request = CardProto.CCGetGiftHeroRequest.newBuilder()
	        .setUserId(DoodleHelper.getInstance().getUniqueId());
	        if(carda != -1) {
	        	request.addCardIndex(carda); 
	        }
	        if(cardb != -1) {
	        	request.addCardIndex(cardb); 
	        }
	        call(false, System.currentTimeMillis(), 29,
	        		request.build().toByteArray(), call_back_listener);

        }
    }
    
    /**
     * 保存编队
     * @param team
     * @param type
     * @param call_back_listener
     */
    public void setTeamCM(CardProto.CCTeam team, int type, SocketCallBack call_back_listener){
        if(getConnectionStatus()){
            // The team and the type are passed through unchanged. A null team would fail in the
            // protobuf builder before anything is sent.
            call(false, System.currentTimeMillis(), 11,
            		CardProto.CCTeamComposeRequest.newBuilder().setType(type)
            		.setUserId(DoodleHelper.getInstance().getUniqueId()).setTeam(team).build().toByteArray(),
            		call_back_listener);
        }
    }
    
    /**
     * 强化，吃卡
     * @param hero_id
     * @param hero_ids
     * @param call_back_listener
     */
    public boolean heroUpdate(long hero_id, long[] hero_ids, SocketCallBack call_back_listener){
        if(!getConnectionStatus()){
            return false;
        }
		// hero_id is the card being strengthened. Every entry of hero_ids that is not -1 is added
		// as a card to consume, in array order.
		CardProto.CCHeroUpdateRequest.Builder request = CardProto.CCHeroUpdateRequest.newBuilder();
		request.setUserId(DoodleHelper.getInstance().getUniqueId()).setHeroUpdate(hero_id);
		// A null array throws NullPointerException here, after the connection check and before
		// call. An empty array, or one holding only -1 values, still sends a request with no
		// consumed cards.
		for(int i = 0 ; i < hero_ids.length; i++){
			if(hero_ids[i] != -1){
				request.addHeroEat(hero_ids[i]);
			}
		}
        call(false, System.currentTimeMillis(), 3,
        		request.build().toByteArray(), call_back_listener);
        return true;
    }
    
    /**
     * 进化，吃卡
     * @param hero_id
     * @param card_index
     * @param hero_ids
     * @param call_back_listener
     */
    public boolean heroUpgrade(long hero_id, int card_index, long[] hero_ids, SocketCallBack call_back_listener){
        if(!getConnectionStatus()){
            return false;
        }  
        CardProto.CCHeroUpgradeRequest.Builder request = CardProto.CCHeroUpgradeRequest.newBuilder();
        
        // card_index is sent as the expected result hero. The consumed-card filtering is the same
        // as in heroUpdate: entries equal to -1 are dropped.
        request.setUserId(DoodleHelper.getInstance().getUniqueId())
        .setHeroUpgrade(hero_id).setExpectHero(card_index);
        for(int i = 0 ; i < hero_ids.length; i++){
        	if(hero_ids[i] != -1){
        		request.addHeroEat(hero_ids[i]);
        	}
        }
        call(false, System.currentTimeMillis(), 4,
        		request.build().toByteArray(),
                call_back_listener);
        return true;
    }
    
    /**
     * 卖卡
     * @param ids
     * @param call_back_listener
     * @return
     */
    public boolean heroSell(ArrayList<Long> ids, SocketCallBack call_back_listener){
        if(!getConnectionStatus()){
            return false;
        }  
        CardProto.CCHeroSellRequest.Builder request = CardProto.CCHeroSellRequest.newBuilder();
        request.setUserId(DoodleHelper.getInstance().getUniqueId());
        int size = ids.size();
        Long id;
        for(int i = 0; i < size; i++){
            id = ids.get(i);
            // The null check comes first so that the comparison with -1, which unboxes the Long,
            // never meets a null. For example, [5, null, -1, 9] sends 5 and 9.
            if(id != null && id != -1){
            	request.addHeroSell(id);
            }
        }
        call(false, System.currentTimeMillis(), 8,
        		request.build().toByteArray(), 
                call_back_listener);
        return true;
    }

    /**
     * 战斗地图申请
     * @param quiet 安静模式 
     * @param map_id
     * @param type
     * @param team
     * @param revive
     * @param call_back_listener
     */
    public boolean mapRequest(boolean quiet, long transaction_id, long map_id, int type, CardProto.CCTeam team, boolean revive, SocketCallBack call_back_listener){
    	LogUtils.out("map request!!!  " + getConnectionStatus());
        if(!getConnectionStatus()){
            return false;
        }
        CardProto.CCMapRequest.Builder request = CardProto.CCMapRequest.newBuilder();
        // map_id and revive are always set. team and type are optional: a null team or a type of
        // -1 leaves that field unset in the message.
        request.setMapId(map_id).setUserId(DoodleHelper.getInstance().getUniqueId()).setRevive(revive);
        if(team != null){
        	request.setTeam(team);
        }
        if(type != -1){
                request.setType(type);
        }
        LogUtils.out("map request!!!");
        // Uses the longer call form. quiet is forwarded as the second flag, transaction_id
        // replaces the usual current-time stamp, and 150 is the trailing integer argument.
        call(false, quiet, transaction_id, 2, 
        		request.build().toByteArray(),call_back_listener, 150);
        return true;
    }
    
    /**
     * 扫荡，进入直接发
     * @param quiet
     * @param map_id
     * @param count
     * @param call_back_listener
     * @return
     */
	public boolean mapClearRequest(boolean quiet, long map_id, int count, SocketCallBack call_back_listener) {
        if(!getConnectionStatus()){
            return false;
        }
        
        call(false, System.currentTimeMillis(), 40, 
        		CardProto.CCWipeRequest.newBuilder()
        		.setUserId(DoodleHelper.getInstance().getUniqueId())
        		.setMapId(map_id)
        		.setCount(count)
        		.build().toByteArray(),
        		call_back_listener);
        return true;
	}
    
    /**
     * 结算
     * @param type
     * @param call_back_listener
     */
    public boolean mapRetreatRequest(int type, SocketCallBack call_back_listener){
        if(!getConnectionStatus()){
            return false;
        }
        // The stored friend name is the only test of whether a friend was involved. When it is
        // null or empty, the friend point is forced to 0 whatever GamePreferences holds.
        String friend_id= GamePreferences.getFriendName();
        int friend_point = GamePreferences.getFriendFriendPoint();
        if(Utils.isNull(friend_id)){
        	friend_point = 0;
        }
        CardProto.CCRetreatRequest.Builder retreat_request = CardProto.CCRetreatRequest.newBuilder();
        // The same friend_point value is written into both the friend and user point fields.
        retreat_request.setUserId(DoodleHelper.getInstance().getUniqueId())
        .setFriendFpoint(friend_point)
        .setUserFpoint(friend_point)
        .setType(type);
        
        call(false, System.currentTimeMillis(), 7,
        		retreat_request.build().toByteArray(),
                call_back_listener);
        return true;
    }
    
    /**
     * 玩家留言请求
     * @param call_back_listener
     */
    public boolean playerMsgRequest(SocketCallBack call_back_listener){
        if(!getConnectionStatus()){
            return false;
        }
        // Long call form with the second flag true and trailing argument 300. The same pattern is
        // used by the friend list, random player and all-friend-info requests.
        call(false, true, System.currentTimeMillis(), 12,
        		CardProto.CCGetMessageListRequest.newBuilder()
        		.setUserId(DoodleHelper.getInstance().getUniqueId()).build().toByteArray() , 
                call_back_listener, 300);
        return true;
    }
    
    /**
     * 读取玩家留言
     * @param time_stamp
     * @param call_back_listener
     */
    public boolean playerMsgRead(long time_stamp, int type, SocketCallBack call_back_listener){
        if(!getConnectionStatus()){
            return false;
        }
    	// time_stamp identifies which message is confirmed, and type is passed through. This is
    	// one of the few requests sent with the first call flag set to true.
    	CardProto.CCConfirmSysMessageRequest.Builder request = CardProto.CCConfirmSysMessageRequest.newBuilder()
    	.setUserId(DoodleHelper.getInstance().getUniqueId())
    	.setTimestamp(time_stamp)
    	.setType(type);
        call(true, System.currentTimeMillis(), 16,
        		request.build().toByteArray() , 
                call_back_listener);
        return true;
    }
    
    /**
     * 玩家好友信息请求
     * @param call_back_listener
     */
    public boolean playerFriendRequest(SocketCallBack call_back_listener){
        if(!getConnectionStatus()){
            return false;
        }
        // Carries only the user id; the friend list arrives through call_back_listener.
        call(false, true, System.currentTimeMillis(), 9,
        		CardProto.CCGetFriendListRequest.newBuilder()
        		.setUserId(DoodleHelper.getInstance().getUniqueId()).build().toByteArray(), 
                call_back_listener, 300);
        return true;
    }
    
    /**
     * 改名
     * @param new_name
     * @param call_back_listener
     * @return
     */
    public boolean playerChangeName(String new_name, SocketCallBack call_back_listener){
        if(!getConnectionStatus()){
            return false;
        }
        // The new name is sent as given. No filtering or length check happens here.
        call(false, System.currentTimeMillis(), 13,
        		CardProto.CCChangeUserNameRequest.newBuilder().setUserId(DoodleHelper.getInstance().getUniqueId()).setUserName(new_name)
        		.build().toByteArray(), 
                call_back_listener);
        return true;
    }
    
    /**
     * Looks up a player by friend code. The code is sent as given; a null code would make the
     * protobuf builder throw.
     */
    public boolean friendCodeSearch(String friend_code, SocketCallBack call_back_listener){
        if(!getConnectionStatus()){
            return false;
        }
        call(false, System.currentTimeMillis(), 17,
        		CardProto.CCSearchFriendRequest.newBuilder().setUserId(DoodleHelper.getInstance().getUniqueId())
        		.setFriendCode(friend_code)
        		.build().toByteArray(),
                call_back_listener);
        return true;
    }
    
    /**
     * 随机玩家
     * @param main_captain_card_index
     * @param call_back_listener
     */
    public boolean friendRandom(int main_captain_card_index, SocketCallBack call_back_listener){
        if(!getConnectionStatus()){
            return false;
        }
        // main_captain_card_index is sent as the request's card index.
        call(false, true, System.currentTimeMillis(), 15,
        		CardProto.CCGetRandomPlayerRequest.newBuilder().setUserId(DoodleHelper.getInstance().getUniqueId())
        		.setCardIndex(main_captain_card_index)
        		.build().toByteArray(), 
                call_back_listener, 300);
        return true;
    }
    
    /**
     * 添加删除好友
     * @param friend_id
     * @param type
     * @param call_back_listener
     * @return
     */
    public boolean friendManage(String friend_id, int type, SocketCallBack call_back_listener){
        if(!getConnectionStatus()){
            return false;
        }
        // A null or empty friend id is logged and reported as success (true), but no request is
        // sent and the listener is never called.
        if(Utils.isNull(friend_id)){
            LogUtils.out("manage friend but found friendid is null or an empty string.");
            return true;
        }
        call(false, System.currentTimeMillis(), 6,
        		CardProto.CCManageFriendRequest.newBuilder().setUserId(DoodleHelper.getInstance().getUniqueId())
        		.setFriendId(friend_id).setType(type).build().toByteArray() , 
                call_back_listener);
        return true;
    }
    
    /**
     * Asks for the pending friend-add list; only the user id is sent.
     */
    public boolean friendRequest(SocketCallBack call_back_listener){
        if(!getConnectionStatus()){
            return false;
        }
        LogUtils.out("get friend requests");
        call(false, System.currentTimeMillis(), 18,
        		CardProto.CCGetFriendAddListRequest.newBuilder().setUserId(DoodleHelper.getInstance().getUniqueId())
        		.build().toByteArray(), 
                call_back_listener);
        return true;
    }

	/**
	 * Fire-and-forget chat message: there is no listener parameter, and call receives null.
	 */
	public boolean friendMessage(String friend_id, String content) {
	    if(!getConnectionStatus()){
            return false;
        }
	    long time_stamp = System.currentTimeMillis();
	    // content is passed through BadWords.fixString, and the result is both stored locally and
	    // sent. A null content makes the String copy throw before anything is recorded.
	    content = new String(content);
	    content = BadWords.fixString(content);
	    System.out.println("send message to friend: " + friend_id + "  " + content);
        CardProto.CCInstantMessage msg = CardProto.CCInstantMessage.newBuilder().setUserId(DoodleHelper.getInstance().getUniqueId())
        .setFriendId(friend_id).setType(1).setContent(content).setTimestamp(time_stamp).build();
        // The message is added to DMDataCenter's talk history before the send, so it shows locally
        // even if the server never replies.
        DMDataCenter.getInstance().addTalkMessage(new InstantMessage(msg));
        
	    // time_stamp is shared by the stored message, the protobuf message and the call, so all
	    // three carry the same time.
	    call(false, time_stamp, 201,
	    		msg.toByteArray(),  null);
		return true;
	}
    
    /**
     * Same shape as friendRandom: the captain card index is sent as the card index, through the
     * long call form with trailing argument 300.
     */
    public boolean friendAllInfo(int main_captain_card_index, SocketCallBack call_back_listener){
        if(!getConnectionStatus()){
            return false;
        }
        call(false, true, System.currentTimeMillis(), 39,
        		CardProto.CCGetAllFriendInfoRequest.newBuilder().setUserId(DoodleHelper.getInstance().getUniqueId())
        		.setCardIndex(main_captain_card_index)
        		.build().toByteArray(), 
                call_back_listener, 300);
        return true;
    }
    
    /**
     * 掉落
     * @param type
     * @param call_back_listener
     * @return
     */
    public boolean slotCardRequest(int type, SocketCallBack call_back_listener){
        // type selects the kind of drop and is passed through unchanged.
        if(!getConnectionStatus()){
            return false;
        }
        LogUtils.out("slot card request:" + type);
        call(false, System.currentTimeMillis(), 14,
        		CardProto.CCSlotCardRequest.newBuilder().setUserId(DoodleHelper.getInstance().getUniqueId()).setType(type)
        		.build().toByteArray(), 
        		call_back_listener);
        return true;
    }
    
	/**
	 * Unlike the other senders, this request never sets the user id; both player ids come from the
	 * caller.
	 */
	public boolean pvpRequest(int type, String player_id1, String player_id2, CardProto.CCTeam team_mine, int cost_diamond,
			SocketCallBack call_back_listener) {
		LogUtils.out("pvp request, pvp_type:" + type);
        // Refuses, returning false, when the link is down or when Utils.isNull rejects player_id1.
        // player_id2 is not checked here.
        if(!getConnectionStatus() || Utils.isNull(player_id1)){
            return false;
        }
        LogUtils.out(type + " pvp request player1:" + player_id1 + " player2: " + player_id2);
        long time_stamp = System.currentTimeMillis();
        
        // The only request that sets both call flags to true; it uses the trailing argument 160.
        call(true, true, time_stamp, 32,
        		CardProto.CCGooglePlusBattleRequest.newBuilder()
        		.setPlayerId1(player_id1).setPlayerId2(player_id2)
        		.setTeamInfo(team_mine)
        		.setCostDiamond(cost_diamond)
        		.setType(type)
        		.build().toByteArray(), call_back_listener, 160);
                
		return true;
	}
    
    /**
     * Requests the PVP opponent data; only the user id is sent.
     */
    public boolean pvpGetInfomationRequest(SocketCallBack call_back_listener) {
        if(!getConnectionStatus()){
            return false;
        }
                
        call(true, System.currentTimeMillis(), 33,
        		CardProto.CCGetPVPOpponentRequest.newBuilder().setUserId(DoodleHelper.getInstance().getUniqueId())
        		.build().toByteArray(), call_back_listener);
                
        return true;
    }
    
    public boolean pvpGetLadderRequest(int start, int count, SocketCallBack call_back_listener) {
        if(!getConnectionStatus()){
            return false;
        }
                
        // The rank range is inclusive: stop is start + count - 1. For example, start 1 and count
        // 20 ask for ranks 1 through 20. A count of 0 gives a stop below start.
        call(true, System.currentTimeMillis(), 34,
        		CardProto.CCGetPVPRankRequest.newBuilder().setUserId(DoodleHelper.getInstance().getUniqueId())
        		.setRankStart(start).setRankStop(start + count -1)
        		.build().toByteArray(), call_back_listener);
                
        return true;
    }
    
    /**
     * Requests PVP reward data with only the user id.
     */
    public boolean pvpGetRewardRequest(SocketCallBack call_back_listener) {
        if(!getConnectionStatus()){
            return false;
        }
                
        call(true, System.currentTimeMillis(), 35,
        		CardProto.CCGetPVPRewardDataRequest.newBuilder().setUserId(DoodleHelper.getInstance().getUniqueId())
        		.build().toByteArray(), call_back_listener);
                
        return true;
    }
    
    /**
     * The replay id string is sent as the video id, unchanged.
     */
    public boolean pvpGetReplayRequest(String id, SocketCallBack call_back_listener){
        if(!getConnectionStatus()){
            return false;
        }
        call(false, System.currentTimeMillis(), 36,
        		CardProto.CCGetBattleVideoRequest.newBuilder()
        		.setUserId(DoodleHelper.getInstance().getUniqueId())
        		.setVideoId(id)
        		.build().toByteArray(), 
                call_back_listener);
        return true;
    }
    
    /**
     * The listener comes first in this signature; player_id is sent as the query id.
     */
    public boolean pvpGetRankByIdRequest(SocketCallBack call_back_listener, String player_id){
        if(!getConnectionStatus()){
            return false;
        }
        call(false, System.currentTimeMillis(), 37,
        		CardProto.CCGetPVPRankByIdRequest.newBuilder()
        		.setUserId(DoodleHelper.getInstance().getUniqueId())
        		.setQueryId(player_id)
        		.build().toByteArray(), 
                call_back_listener);
        return true;
    }
    
    /**
     * 领取pvp排行奖励
     * @param call_back_listener
     * @return
     */
	public boolean pvpClaimRewardByRankRequest(SocketCallBack call_back_listener, int rank) {
        if(!getConnectionStatus()){
            return false;
        }
        // The offset-adjusted time is also passed to call as the timestamp, so this request's
        // stamp includes the zone shift, unlike the other requests.
        long time_stamp = ItemManager.getInstance().getCurrentTimeMills() + ItemManager.getInstance().getTimeZoneOffset();
        // Days since the epoch by integer division. For example, 259,200,000 ms divides to day 3.
        // This matches the day formula in login.
        int date = (int)(time_stamp / (1000l * 60 * 60 * 24));
		LogUtils.out("pvp claim reward date: " + date);
        call(false, time_stamp, 38,
        		CardProto.CCClaimPVPRewardRequest.newBuilder()
        		.setUserId(DoodleHelper.getInstance().getUniqueId())
        		.setRank(rank)
        		.setDate(date)
        		.build().toByteArray(), 
                call_back_listener);
        return true;
	}
	
	/**
	 * Fetches achievement data; only the user id is sent.
	 */
	public boolean rewardRequest(SocketCallBack call_back_listener){
        if(!getConnectionStatus()){
            return false;
        }
        call(false, System.currentTimeMillis(), 21,
        		CardProto.CCGetAchievementRequest.newBuilder()
        		.setUserId(DoodleHelper.getInstance().getUniqueId()).build().toByteArray(), 
                call_back_listener);
        return true;
	}
	
	/**
	 * reward_id is sent as the achievement id, with type passed through.
	 */
	public boolean rewardClaimRequest(int reward_id, int type, SocketCallBack call_back_listener){
        if(!getConnectionStatus()){
            return false;
        }
        call(false, System.currentTimeMillis(), 20,
        		CardProto.CCClaimAchievementRequest.newBuilder()
        		.setAchievementId(reward_id)
        		.setType(type)
        		.setUserId(DoodleHelper.getInstance().getUniqueId())
        		.build().toByteArray(),
                call_back_listener);
        return true;
	}

	public boolean activityMapListRequest(SocketCallBack call_back_listener){
        if(!getConnectionStatus()){
            return false;
        }
        //得到当前时区
        Calendar cal = Calendar.getInstance();
        // Setting the time does not change the zone; the Calendar always reports the JVM default
        // time zone.
        cal.setTimeInMillis(System.currentTimeMillis());
        TimeZone TimeZone_info = cal.getTimeZone();
        // getRawOffset is in milliseconds and ignores daylight saving. Dividing by 3,600,000
        // truncates toward zero. For example, UTC+5:30 (19,800,000 ms) becomes 5, and UTC-3:30
        // becomes -3.
        int time_zone = TimeZone_info.getRawOffset()/(1000 * 60 * 60);
        LogUtils.out("activity map list timezone: " + time_zone);
        
        call(true, System.currentTimeMillis(), 24,
        		CardProto.CCFetchActivityMapDataRequest.newBuilder()
        		.setUserId(DoodleHelper.getInstance().getUniqueId())
        		.setTimeZone(time_zone)
        		.build().toByteArray(),
                call_back_listener);
        return true;
	}

	public boolean buyItemRequest(int type, int count, String order_id,
			String package_name,String product_id,
			String purchase_token, String payload, SocketCallBack call_back_listener) {
        if(!getConnectionStatus()){
            return false;
        }
        
        LogUtils.out("===== buy item request : " + type + "  " + count);
		// The checksum is the MD5 of type, then the fixed literal, then count, all concatenated as
		// text. For example, type 2 and count 10 hash "2", then the literal, then "10". Changing
		// any part changes the digest.
		String md5 = JavaUtils.getMD5Code(type + "CHECKSUM_SALT"  + count);
		LogUtils.out("buy item md5: " + md5);
		CardProto.CCBuyItemRequest.Builder request = CardProto.CCBuyItemRequest.newBuilder();
		
        request.setUserId(DoodleHelper.getInstance().getUniqueId())
        .setType(type)
        .setCount(count)
        .setChecksum(md5);
        // Each store field is set only when non-null, so a purchase with no store receipt can send
        // just type, count and checksum.
        if(order_id != null){
        	request.setBillId(order_id);
        }
        if(package_name != null){
        	request.setPackageName(package_name);
        }
        if(product_id != null){
        	request.setProductId(product_id);
        }
        if(purchase_token != null){
        	request.setPurchaseToken(purchase_token);
        }
        if(payload != null){
        	request.setPayLoad(payload);
        }
        call(false, System.currentTimeMillis(), 19,
        		request.build().toByteArray(),
                call_back_listener);
        return true;
	}

	/**
	 * Fire-and-forget: there is no return value, and call receives a null listener. When
	 * disconnected, the upload is silently skipped.
	 */
	public void uploadMainHeroRequest(long hero_id) {
        if(!getConnectionStatus()){
            return;
        }
        
        LogUtils.out("upload hero id:" + hero_id);
        
        call(false, System.currentTimeMillis(), 25,
        		CardProto.CCUploadMainHeroRequest.newBuilder().setHeroId(hero_id)
        		.setUserId(DoodleHelper.getInstance().getUniqueId()).build().toByteArray(),
                null);
	}

	/**
	 * Sends the Facebook id linked to the current user id; type is passed through.
	 */
	public boolean facebookBind(String facebook_user_id, int type, SocketCallBack call_back_listener) {
        if(!getConnectionStatus()){
            return false;
        }
        
        call(false, System.currentTimeMillis(), 26,
        		CardProto.CCBindFacebookRequest.newBuilder().setFacebookId(facebook_user_id)
        		.setUserId(DoodleHelper.getInstance().getUniqueId())
        		.setType(type).build().toByteArray(),
                call_back_listener);
        return true;
	}

	/**
	 * Same fields as facebookBind, sent under a different request type and code.
	 */
	public boolean facebookRecover(String facebook_id, int type, SocketCallBack call_back_listener) {
        if(!getConnectionStatus()){
            return false;
        }
        
        call(false, System.currentTimeMillis(), 27,
        		CardProto.CCReBindFacebookRequest.newBuilder().setFacebookId(facebook_id)
        		.setUserId(DoodleHelper.getInstance().getUniqueId())
        		.setType(type).build().toByteArray(), 
                call_back_listener);
        return true;
	}

	public boolean fragmentCompose(int card_index, SocketCallBack call_back_listener) {
        if(!getConnectionStatus()){
            return false;
        }
        // DataCenter.getCard is dereferenced without a check, so card_index must name a known
        // card.
        Card card = DataCenter.getCard(card_index);
        // The fragment amount depends only on the card's star rating: 15 for 4-star, 30 for 5-star
        // and 50 for anything else. For example, a 3-star card sends 50.
        int amount = 50;
        if(card.star == 4)
        {
            amount = 15;
        }
        else if(card.star == 5)
        {
            amount = 30;
        }
        LogUtils.out("compose card: " + card_index + "  " + amount);
        // Utils.buildCCFragment receives the card index, the amount above and a fixed 1.
        CardProto.CCCombineFragmentRequest.Builder request = 
        		CardProto.CCCombineFragmentRequest.newBuilder()
        		.setUserId(DoodleHelper.getInstance().getUniqueId())
        		.setFragmentCombie(Utils.buildCCFragment(card_index, amount, 1));
        
        call(false, System.currentTimeMillis(), 30,
        		request.build().toByteArray(), 
                call_back_listener);
        return true;
	}

	public boolean fragmentUnCompose(Hero hero, SocketCallBack call_back_listener) {
        if(!getConnectionStatus()){
            return false;
        }
        // The hero is converted by Utils.buildCCHeroFromHero and sent as the hero to break down
        // into fragments.
        CardProto.CCDecomposeFragmentRequest request = CardProto.CCDecomposeFragmentRequest.newBuilder()
        		.setHeroDecompose(Utils.buildCCHeroFromHero(hero))
        		.setUserId(DoodleHelper.getInstance().getUniqueId()).build();
        
        call(false, System.currentTimeMillis(), 31,
        		request.toByteArray(), 
                call_back_listener);
        return true;
	}

}
