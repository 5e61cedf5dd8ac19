/*
 * Defines the integer codes that tag server requests, responses and connection events, grouped by
 * server. The main game server uses 1 to 42 with gaps, instant messaging uses 201, world chat uses
 * 501 to 505, and the tech server uses 100 and 401. The negative codes cover timeout and lost
 * connection, and APICODE_NONE sits far below every other value.
 */
package com.ralvanix.cardgame.net;

public class ApiCode {

	/** 
	 * common, mainserver
	 */
	
	public static final int	APICODE_NONE				= -100000;	
	public static final int TIME_OUT = -2;		//超时断开
	/**
	 * Negative like TIME_OUT, so it cannot clash with any positive server code.
	 */
	public static final int LOST_CONNECTION = -1;
	
	public static final int KICK_OFF = 3;
	
	public static final int API_LOGIN_REQUEST = 1;			// 登入游戏
	public static final int API_MAP_REQUEST = 2;
	public static final int API_HERO_UPDATE_REQUEST = 3;	// 更新英雄信息
	public static final int API_HERO_UPGRADE_REQUEST = 4;	//升级
	public static final int API_LOGOUT_REQUEST = 5;
	
	public static final int API_MANAGE_FRIEND_REQUEST = 6;
	public static final int API_RETREAT_REQUEST = 7;
	public static final int API_SELL_HERO_REQUEST = 8;
	public static final int API_GET_FRIEND_LIST_REQUEST = 9;
	public static final int API_MAIN_ROLE_REQUEST = 10;
	public static final int API_TEAM_COMPOSE_REQUEST = 11; 	// 编队
	public static final int API_PLAYER_GETMESSAGE_REQUEST = 12;
	public static final int API_PLAYER_CHANGE_NAME = 13;
	public static final int API_SLOT_CARD = 14;
	public static final int API_RANDOM_PLAYER_REQUEST = 15;
	
	public static final int API_CONFIRM_SYSTEM_MSG_REQUEST = 16;
	public static final int API_FRIEND_NAME_SEARCH = 17;
	public static final int API_FRIEND_REQUEST_LIST = 18;
	public static final int API_BUY_ITEM_REQUEST = 19;
	public static final int API_CLAIM_ACHIEVEMENT_REQUEST = 20;
	public static final int API_GET_ACHIEVEMENT_REQUEST = 21;
	/**
	 * No code is defined for 22 or 28, while 24, 26, 27 and 30 to 38 are declared in later groups.
	 * A new number must be checked against every group to stay unique.
	 */
	public static final int API_HEART_BEAT = 23;
	public static final int API_UPLOAD_MAINHERO_REQUEST = 25;
	public static final int API_GET_GIFT_HERO = 29;
	
	public static final int API_GET_ALL_FRIENDS_INFO_REQUEST = 39;
	public static final int API_MAP_CLEAR_REQUEST = 40;
	public static final int API_CHAT_WORLD_REQUEST = 41;
	public static final int API_CHAT_LEAGUE_REQUEST = 42;
	
	public final static int API_FRAGMENT_COMPOSE = 30;
	public final static int API_FRAGMENT_COMPOSE_UN = 31;
	
	//以下联网pvp
	public final static int API_PVP_NEW_REQUEST = 32;
	/**
	 * Numerically equals API_PVP_NEW_REQUEST plus REQUEST_RESPONSE, that is 32 + 100.
	 */
	public final static int API_PVP_NEW_RESPONSE = 132;
	public final static int API_PVP_OPPONENT_REQUEST = 33;
	public final static int API_PVP_LEADERBOARD_REQUEST = 34;
	public final static int API_PVP_REWARD_RQUEST = 35;
	
	public final static int API_PVP_REPLAY= 36; 
	public final static int API_PVP_RANK_REQUEST = 37;
	public final static int API_PVP_CLAIM_REWARD_BY_RANK_REQUEST = 38;
	
	//api code for activity
	public final static int API_FETCH_ACTIVITY_MAP_LIST = 24;
	
	/**
	 * fb api
	 */
	public final static int API_FACEBOOK_BIND_REQUEST = 26;
	public final static int API_FACEBOOK_RECOVER_REQUEST = 27;
	
	
	/** 
	 * chat main
	 */
	public static final int 	API_INSTANT_MESSAGE			= 201;		// IM
	
	/** 
	 * chat world
	 */
	public static final int 	API_WORLDCHAT_LOGIN_REQUEST				= 501;		// WorldChat Login请求
	public static final int 	API_WORLDCHAT_HEARTCHECK_REQUEST		= 502;		// WorldChat 心跳包
	public static final int 	API_WORLDCHAT_MSG_REQUEST				= 503;		// WorldChat 消息请求
	public static final int 	API_WORLDCHAT_LOGIN_RESPONSE			= 504;		// WorldChat Login响应
	public static final int 	API_WORLDCHAT_MSG						= 505;		// WorldChat 消息Notice
	
	
	/**
	 * tech server
	 */
	public static final int REQUEST_RESPONSE = 100;
	/**
	 * Differs from the main-server KICK_OFF value of 3, so the two are separate codes.
	 */
	public static final int API_KICK_OFF_RESPONSE = 401;
	
}
