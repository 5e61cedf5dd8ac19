/*
 * Part of the game server stand-in (see StubServers): answers every api of net/CardCommunication
 * from the request, the player's stored state and the game's data files (GameData). Map runs,
 * sweeps and the arena are in Fights. One lock: requests are answered one at a time.
 */
package stubserver;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.utils.JavaUtils;
import com.ralvanix.cardgame.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class Game {
	/** GamePreferences' client version; a higher one (setting stubserver.server_version) makes the client ask for an upgrade. */
	private static final int SERVER_VERSION = 4;
	private static final long DAY = 24L * 3600 * 1000;

	/** A refused request: answered with status 0 and this error_reason (data/Var ERR_*). */
	static class Refusal extends Exception {
		Refusal(String reason) {
			super(reason);
		}
	}

	final GameData data;
	final Random random = new Random();
	final Map<String, Player> players = new LinkedHashMap<String, Player>();
	final Map<String, GameServer.Connection> online = new HashMap<String, GameServer.Connection>();
	final Fights fights;
	private final String udp_host;
	private long last_id;
	private int next_code = 100001;
	/** What the handler did, printed with the request. */
	String note;
	/** The transaction id of the request being answered. */
	long transaction_id;

	public Game(GameData data, String udp_host) {
		this.data = data;
		this.udp_host = udp_host;
		fights = new Fights(this);
	}

	/** Ids for heroes and messages: the clock in ms, never twice the same. */
	long nextId() {
		last_id = Math.max(last_id + 1, System.currentTimeMillis());
		return last_id;
	}

	public synchronized void disconnected(GameServer.Connection connection) {
		if (connection.user_id != null && online.get(connection.user_id) == connection) online.remove(connection.user_id);
	}

	/**
	 * The reply body for the request, or null when the api gets none (heartbeat, instant message,
	 * main hero upload).
	 */
	public synchronized byte[] handle(GameServer.Connection connection, int api, long transaction_id, byte[] body) {
		note = "";
		this.transaction_id = transaction_id;
		String user_id = null, summary = "";
		Message reply = null;
		try {
			Message request = parse(api, body);
			if (request == null) {
				LogUtils.out("[game] " + api + " unknown api, no reply");
				return null;
			}
			summary = TextFormat.printer().emittingSingleLine(true).printToString(request);
			if (summary.length() > 100) summary = summary.substring(0, 100) + "...";
			Descriptors.FieldDescriptor user_field = request.getDescriptorForType().findFieldByName(api == 32 ? "player_id1" : "user_id");
			user_id = user_field == null ? null : (String) request.getField(user_field);
			Player player = players.get(user_id);
			if (player != null && api != 1) {
				connection.user_id = user_id;
				online.put(user_id, connection);
				if (player.last_api == api && player.last_transaction_id == transaction_id && player.last_reply != null) {
					LogUtils.out("[game] " + api + " " + user_id + " again (txid " + transaction_id + ") -> " + (api + 100) + " as before");
					return player.last_reply;
				}
			}
			if (player == null && api != 1) throw new Refusal("err_playerPid_not_exist");
			reply = answer(connection, player, api, request);
			if (reply != null) {
				byte[] bytes = reply.toByteArray();
				if (api == 1) user_id = connection.user_id;
				player = players.get(user_id);
				player.last_api = api;
				player.last_transaction_id = transaction_id;
				player.last_reply = bytes;
				LogUtils.out("[game] " + api + " " + user_id + " " + note + " -> " + (api + 100) + " ok");
				return bytes;
			}
			LogUtils.out("[game] " + api + " " + user_id + " " + note);
			return null;
		} catch (Refusal refusal) {
			LogUtils.out("[game] " + api + " " + user_id + " " + summary + " -> " + (api + 100) + " " + refusal.getMessage());
			return refuse(api, refusal.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			return refuse(api, "err_" + e.getClass().getSimpleName());
		}
	}

	/** Request message class of each api (net/CardCommunication). */
	private static final Map<Integer, Message> REQUESTS = new HashMap<Integer, Message>();
	/** Reply message class of each api. */
	private static final Map<Integer, Message> REPLIES = new HashMap<Integer, Message>();

	private static void api(int api, Message request, Message reply) {
		REQUESTS.put(api, request);
		if (reply != null) REPLIES.put(api, reply);
	}

	static {
		api(1, CardProto.CCLoginRequest.getDefaultInstance(), CardProto.CCLoginResponse.getDefaultInstance());
		api(2, CardProto.CCMapRequest.getDefaultInstance(), CardProto.CCMapResponse.getDefaultInstance());
		api(3, CardProto.CCHeroUpdateRequest.getDefaultInstance(), CardProto.CCHeroUpdateResponse.getDefaultInstance());
		api(4, CardProto.CCHeroUpgradeRequest.getDefaultInstance(), CardProto.CCHeroUpgradeResponse.getDefaultInstance());
		api(6, CardProto.CCManageFriendRequest.getDefaultInstance(), CardProto.CCManageFriendResponse.getDefaultInstance());
		api(7, CardProto.CCRetreatRequest.getDefaultInstance(), CardProto.CCRetreatResponse.getDefaultInstance());
		api(8, CardProto.CCHeroSellRequest.getDefaultInstance(), CardProto.CCHeroSellResponse.getDefaultInstance());
		api(9, CardProto.CCGetFriendListRequest.getDefaultInstance(), CardProto.CCGetFriendListResponse.getDefaultInstance());
		api(10, CardProto.CCMainHeroRequest.getDefaultInstance(), CardProto.CCMainHeroResponse.getDefaultInstance());
		api(11, CardProto.CCTeamComposeRequest.getDefaultInstance(), CardProto.CCTeamComposeResponse.getDefaultInstance());
		api(12, CardProto.CCGetMessageListRequest.getDefaultInstance(), CardProto.CCGetMessageListResponse.getDefaultInstance());
		api(13, CardProto.CCChangeUserNameRequest.getDefaultInstance(), CardProto.CCChangeUserNameResponse.getDefaultInstance());
		api(14, CardProto.CCSlotCardRequest.getDefaultInstance(), CardProto.CCSlotCardResponse.getDefaultInstance());
		api(15, CardProto.CCGetRandomPlayerRequest.getDefaultInstance(), CardProto.CCGetRandomPlayerResponse.getDefaultInstance());
		api(16, CardProto.CCConfirmSysMessageRequest.getDefaultInstance(), CardProto.CCConfirmSysMessageResponse.getDefaultInstance());
		api(17, CardProto.CCSearchFriendRequest.getDefaultInstance(), CardProto.CCSearchFriendResponse.getDefaultInstance());
		api(18, CardProto.CCGetFriendAddListRequest.getDefaultInstance(), CardProto.CCGetFriendAddListResponse.getDefaultInstance());
		api(19, CardProto.CCBuyItemRequest.getDefaultInstance(), CardProto.CCBuyItemResponse.getDefaultInstance());
		api(20, CardProto.CCClaimAchievementRequest.getDefaultInstance(), CardProto.CCClaimAchievementResponse.getDefaultInstance());
		api(21, CardProto.CCGetAchievementRequest.getDefaultInstance(), CardProto.CCGetAchievementResponse.getDefaultInstance());
		api(23, CardProto.CCHeartbeatRequest.getDefaultInstance(), null);
		api(24, CardProto.CCFetchActivityMapDataRequest.getDefaultInstance(), CardProto.CCFetchActivityMapDataResponse.getDefaultInstance());
		api(25, CardProto.CCUploadMainHeroRequest.getDefaultInstance(), null);
		api(26, CardProto.CCBindFacebookRequest.getDefaultInstance(), CardProto.CCBindFacebookResponse.getDefaultInstance());
		api(27, CardProto.CCReBindFacebookRequest.getDefaultInstance(), CardProto.CCReBindFacebookResponse.getDefaultInstance());
		api(29, CardProto.CCGetGiftHeroRequest.getDefaultInstance(), CardProto.CCGetGiftHeroResponse.getDefaultInstance());
		api(30, CardProto.CCCombineFragmentRequest.getDefaultInstance(), CardProto.CCCombineFragmentResponse.getDefaultInstance());
		api(31, CardProto.CCDecomposeFragmentRequest.getDefaultInstance(), CardProto.CCCombineFragmentResponse.getDefaultInstance());
		api(32, CardProto.CCGooglePlusBattleRequest.getDefaultInstance(), CardProto.CCArenaResponse.getDefaultInstance());
		api(33, CardProto.CCGetPVPOpponentRequest.getDefaultInstance(), CardProto.CCGetPVPOpponentResponse.getDefaultInstance());
		api(34, CardProto.CCGetPVPRankRequest.getDefaultInstance(), CardProto.CCGetPVPRankResponse.getDefaultInstance());
		api(35, CardProto.CCGetPVPRewardDataRequest.getDefaultInstance(), CardProto.CCGetPVPRewardDataResponse.getDefaultInstance());
		api(36, CardProto.CCGetBattleVideoRequest.getDefaultInstance(), CardProto.CCArenaResponse.getDefaultInstance());
		api(37, CardProto.CCGetPVPRankByIdRequest.getDefaultInstance(), CardProto.CCGetPVPRankByIdResponse.getDefaultInstance());
		api(38, CardProto.CCClaimPVPRewardRequest.getDefaultInstance(), CardProto.CCClaimPVPRewardResponse.getDefaultInstance());
		api(39, CardProto.CCGetAllFriendInfoRequest.getDefaultInstance(), CardProto.CCGetAllFriendInfoResponse.getDefaultInstance());
		api(40, CardProto.CCWipeRequest.getDefaultInstance(), CardProto.CCWipeResponse.getDefaultInstance());
		api(201, CardProto.CCInstantMessage.getDefaultInstance(), null);
	}

	private static Message parse(int api, byte[] body) throws Exception {
		Message prototype = REQUESTS.get(api);
		return prototype == null ? null : prototype.getParserForType().parseFrom(body);
	}

	static CardProto.CCStatus ok() {
		return CardProto.CCStatus.newBuilder().setStatus(1).build();
	}

	/** The api's reply with status 0 and the reason; never an empty body. */
	private static byte[] refuse(int api, String reason) {
		Message prototype = REPLIES.get(api);
		if (prototype == null) return null;
		Message.Builder reply = prototype.newBuilderForType();
		reply.setField(prototype.getDescriptorForType().findFieldByName("status"),
				CardProto.CCStatus.newBuilder().setStatus(0).setErrorReason(reason).build());
		return reply.build().toByteArray();
	}

	private Message answer(GameServer.Connection connection, Player p, int api, Message request) throws Exception {
		switch (api) {
		case 1: return login(connection, (CardProto.CCLoginRequest) request);
		case 2: return fights.mapStep(p, (CardProto.CCMapRequest) request);
		case 3: return enhance(p, (CardProto.CCHeroUpdateRequest) request);
		case 4: return evolve(p, (CardProto.CCHeroUpgradeRequest) request);
		case 6: return manageFriend(p, (CardProto.CCManageFriendRequest) request);
		case 7: return fights.retreat(p, (CardProto.CCRetreatRequest) request);
		case 8: return sell(p, (CardProto.CCHeroSellRequest) request);
		case 9: return CardProto.CCGetFriendListResponse.newBuilder().setStatus(ok()).addAllFriendList(friendList(p)).build();
		case 10: return mainRole(p, (CardProto.CCMainHeroRequest) request);
		case 11: return teamCompose(p, (CardProto.CCTeamComposeRequest) request);
		case 12:
			note = p.messages.size() + " messages";
			return CardProto.CCGetMessageListResponse.newBuilder().setStatus(ok()).addAllMessageList(p.messages).build();
		case 13: return rename(p, (CardProto.CCChangeUserNameRequest) request);
		case 14: return summon(p, (CardProto.CCSlotCardRequest) request);
		case 15: return CardProto.CCGetRandomPlayerResponse.newBuilder().setStatus(ok()).addAllFriendList(randomPlayers(p)).build();
		case 16: return confirmMessage(p, (CardProto.CCConfirmSysMessageRequest) request);
		case 17: return search(p, (CardProto.CCSearchFriendRequest) request);
		case 18: return CardProto.CCGetFriendAddListResponse.newBuilder().setStatus(ok()).addAllRecvFriendList(friendRequests(p)).build();
		case 19: return buyItem(p, (CardProto.CCBuyItemRequest) request);
		case 20: return claimAchievement(p, (CardProto.CCClaimAchievementRequest) request);
		case 21: return CardProto.CCGetAchievementResponse.newBuilder().setStatus(ok()).addAllRewardList(p.achievements_claimed)
				.addAllTaskList(dailyTasks(p)).build();
		case 23: note = "heartbeat"; return null;
		case 24: return fights.activityMaps(p);
		case 25: {
			long hero_id = ((CardProto.CCUploadMainHeroRequest) request).getHeroId();
			if (p.heroes.containsKey(hero_id)) p.show_hero_id = hero_id;
			note = "shown hero " + hero_id;
			return null;
		}
		case 26: return bindFacebook(p, (CardProto.CCBindFacebookRequest) request);
		case 27: return recoverFacebook(p, (CardProto.CCReBindFacebookRequest) request);
		case 29: return giftHero(p, (CardProto.CCGetGiftHeroRequest) request);
		case 30: return composeFragment(p, (CardProto.CCCombineFragmentRequest) request);
		case 31: return decompose(p, (CardProto.CCDecomposeFragmentRequest) request);
		case 32: return fights.arena(p, (CardProto.CCGooglePlusBattleRequest) request);
		case 33: return fights.opponents(p);
		case 34: return fights.ladder(p, (CardProto.CCGetPVPRankRequest) request);
		case 35: return fights.rewardTable(p);
		case 36: return fights.replay(p, (CardProto.CCGetBattleVideoRequest) request);
		case 37: return fights.rankById(p, (CardProto.CCGetPVPRankByIdRequest) request);
		case 38: return fights.claimRankReward(p, (CardProto.CCClaimPVPRewardRequest) request);
		case 39: return allFriendInfo(p);
		case 40: return fights.sweep(p, (CardProto.CCWipeRequest) request);
		case 201: instantMessage(p, (CardProto.CCInstantMessage) request); return null;
		default: return null;
		}
	}

	// ---------------------------------------------------------------- login, main role, teams

	/**
	 * Type 0 carries the user id, type 1 the Facebook id: the player bound to it, or a new player
	 * bound to it when none is.
	 */
	private Message login(GameServer.Connection connection, CardProto.CCLoginRequest request) throws Exception {
		String user_id = request.getUserId();
		if (user_id.length() == 0) throw new Refusal("err_playerPid_not_exist");
		Player p = request.getType() == 1 ? facebookPlayer(user_id) : players.get(user_id);
		if (p == null) {
			p = newPlayer(request.getType() == 1 ? UUID.randomUUID().toString() : user_id, false);
			if (request.getType() == 1) p.facebook_id = user_id;
			note = "new player, " + p.choices.size() + " main-hero choices";
		} else {
			note = "returning player, " + p.heroes.size() + " heroes";
		}
		user_id = p.user_id;
		GameServer.Connection old = online.get(user_id);
		if (old != null && old != connection && old.isOpen()) {
			// The same account on another connection is sent off (kick-off push).
			old.send(401, CardProto.CCStatus.newBuilder().setStatus(1).setErrorReason("err_player_login_other_place").build().toByteArray());
			note += ", older connection kicked off";
		}
		connection.user_id = user_id;
		online.put(user_id, connection);
		p.last_login = System.currentTimeMillis();
		updateStrength(p);
		CardProto.CCLoginResponse.Builder reply = CardProto.CCLoginResponse.newBuilder().setStatus(ok())
				.setServerVersion(Integer.getInteger("stubserver.server_version", SERVER_VERSION)).setDataUrl("http://127.0.0.1:" + StubServers.getHttpPort() + "/cardgame/")
				// the versions of the data the server holds (settings): pictures, card.dat, mapnormal.dat; the app's own by default
				.setDataVersion(Integer.getInteger("stubserver.data_version", 1))
				.setDataCardVersion(Integer.getInteger("stubserver.data_card_version", 2))
				.setDataMapVersion(Integer.getInteger("stubserver.data_map_version", 2));
		fights.resume(p, reply);
		fillLogin(p, reply);
		dailyReward(p, reply);
		return reply.build();
	}

	/** The player's whole state, read by data/ItemManager.initPlayerData. */
	private void fillLogin(Player p, CardProto.CCLoginResponse.Builder reply) {
		reply.setPlayer(p.toCCPlayer()).addAllHeroList(p.main_role_id < 0 ? p.choices : p.heroes.values())
				.addAllFragmentList(p.fragmentList()).setServerTime(System.currentTimeMillis()).setUdpAddress(udp_host);
		for (int i = 0; i < p.teams.length; i++) {
			if (p.teams[i] != null) reply.addTeamList(p.team(i));
		}
	}

	/** dialog/DialogDailyReward's table, day 1 to 15: 0 coins, 1 diamonds, 2 friend points. */
	private static final int[] DAILY_TYPE = {0, 0, 0, 2, 1, 0, 0, 0, 2, 1, 0, 0, 0, 2, 1};
	private static final int[] DAILY_COUNT = {5000, 7000, 9000, 200, 10, 10000, 11000, 12000, 300, 10, 13000, 14000, 15000, 400, 10};

	/**
	 * The first login of a day pays the daily reward, shown by the client, which adds it on its
	 * side (dialog/DialogDailyReward): day n of a row of logins brings the table's day n; after day
	 * 15 the dialog shows day 13 on the first three of each five days, then days 14 and 15.
	 */
	private void dailyReward(Player p, CardProto.CCLoginResponse.Builder reply) {
		long today = System.currentTimeMillis() / DAY;
		// The client reads no reward before the main hero is chosen (ItemManager.initPlayerData).
		if (p.daily_reward_day == today || p.main_role_id < 0) return;
		p.login_days = p.daily_reward_day == today - 1 ? p.login_days + 1 : 1;
		p.daily_reward_day = today;
		int day = p.login_days <= 15 ? p.login_days - 1 : Math.max(12, 10 + (p.login_days - 1) % 5);
		CardProto.daily_reward_data reward = CardProto.daily_reward_data.newBuilder().setLastLoginDays(p.login_days)
				.setCoin(DAILY_TYPE[day] == 0 ? DAILY_COUNT[day] : 0).setDiamond(DAILY_TYPE[day] == 1 ? DAILY_COUNT[day] : 0)
				.setFriendPoint(DAILY_TYPE[day] == 2 ? DAILY_COUNT[day] : 0).build();
		reply.setDailyReward(reward);
		// Paid after the player record went into the reply, as the client adds it itself.
		p.coin += reward.getCoin();
		p.diamond += reward.getDiamond();
		p.friend_point += reward.getFriendPoint();
	}

	Player newPlayer(String user_id, boolean npc) {
		Player p = new Player(user_id);
		p.npc = npc;
		p.user_code = String.valueOf(next_code++);
		p.user_name = npc ? "Rival " + p.user_code.substring(3) : "Player" + p.user_code;
		p.coin = 10000;
		p.diamond = 50;
		p.friend_point = 200;
		p.strength = p.strength_limit = 60;
		p.max_cards = 50;
		p.max_friends = 20;
		p.created = p.last_login = p.strength_timestamp = System.currentTimeMillis();
		if (!npc) addExp(p, StubServers.START_EXP);
		for (GameData.CardInfo card : mainHeroChoices()) {
			p.choices.add(newHero(card.card_id, 0));
		}
		players.put(user_id, p);
		return p;
	}

	/** For each of the four classes (card.dat column 3), the first card whose evolve chain reaches six stars. */
	List<GameData.CardInfo> mainHeroChoices() {
		List<GameData.CardInfo> list = new ArrayList<GameData.CardInfo>();
		for (int type = 0; type < 4; type++) {
			for (GameData.CardInfo card : data.heroCards(1, 6)) {
				if (card.type == type && data.chainTop(card.card_id).star == 6) {
					list.add(card);
					break;
				}
			}
		}
		return list;
	}

	CardProto.CCHero newHero(int card_index, long exp_total) {
		return CardProto.CCHero.newBuilder().setHeroId(nextId()).setCardIndex(card_index).setExpTotal(exp_total)
				.setSkillActiveLevel(1).setTimestamp(System.currentTimeMillis()).build();
	}

	private Message mainRole(Player p, CardProto.CCMainHeroRequest request) throws Refusal {
		CardProto.CCHero chosen = null;
		for (CardProto.CCHero hero : p.choices) {
			if (hero.getHeroId() == request.getHeroIndex()) chosen = hero;
		}
		if (chosen == null) {
			if (p.main_role_id >= 0 && p.main_role_id == request.getHeroIndex()) chosen = p.heroes.get(p.main_role_id);
			else throw new Refusal("err_select_hero_not_exist");
		}
		startTeams(p, chosen);
		CardProto.CCMainHeroResponse.Builder reply = CardProto.CCMainHeroResponse.newBuilder().setStatus(ok());
		for (int i = 0; i < p.teams.length; i++) reply.addCurrTeam(p.team(i));
		note = "main hero card " + chosen.getCardIndex();
		return reply.build();
	}

	/**
	 * The chosen hero leads all four teams; team 0 also gets the two other choices of the lowest
	 * card ids as members.
	 */
	void startTeams(Player p, CardProto.CCHero chosen) {
		p.addHero(chosen);
		p.main_role_id = chosen.getHeroId();
		CardProto.CCTeam.Builder first = CardProto.CCTeam.newBuilder().setTeamIndex(0).setCaptain(chosen.toBuilder().setPos(1));
		List<CardProto.CCHero> others = new ArrayList<CardProto.CCHero>();
		for (CardProto.CCHero hero : p.choices) {
			if (hero.getHeroId() != chosen.getHeroId()) others.add(hero);
		}
		Collections.sort(others, (a, b) -> Integer.compare(a.getCardIndex(), b.getCardIndex()));
		for (int i = 0; i < others.size() && i < 2; i++) {
			CardProto.CCHero member = others.get(i).toBuilder().setPos(i == 0 ? 0 : 2).build();
			p.addHero(member);
			first.addMember(member);
		}
		p.teams[0] = first.build();
		for (int i = 1; i < p.teams.length; i++) {
			p.teams[i] = CardProto.CCTeam.newBuilder().setTeamIndex(i).setCaptain(chosen.toBuilder().setPos(1)).build();
		}
		p.choices.clear();
	}

	private Message teamCompose(Player p, CardProto.CCTeamComposeRequest request) throws Refusal {
		CardProto.CCTeam team = request.getTeam();
		int index = team.getTeamIndex();
		if (index < 0 || index >= p.teams.length || !p.heroes.containsKey(team.getCaptain().getHeroId())) throw new Refusal("err_team_not_valid");
		CardProto.CCTeam.Builder stored = CardProto.CCTeam.newBuilder().setTeamIndex(index).setCaptain(team.getCaptain());
		for (CardProto.CCHero member : team.getMemberList()) {
			if (!p.heroes.containsKey(member.getHeroId())) throw new Refusal("err_hero_not_valid");
			if (member.getHeroId() != team.getCaptain().getHeroId()) stored.addMember(member);
		}
		p.teams[index] = stored.build();
		p.current_team_index = index;
		note = "team " + index + " captain " + team.getCaptain().getHeroId() + " + " + stored.getMemberCount();
		return CardProto.CCTeamComposeResponse.newBuilder().setStatus(ok()).setTeam(p.team(index)).build();
	}

	private Message rename(Player p, CardProto.CCChangeUserNameRequest request) throws Refusal {
		String name = request.getUserName().trim();
		if (name.length() == 0) throw new Refusal("err_user_name_not_valid");
		p.user_name = name;
		note = "name " + name;
		return CardProto.CCChangeUserNameResponse.newBuilder().setStatus(ok()).setUserName(name).build();
	}

	// ---------------------------------------------------------------- heroes

	CardProto.CCHero hero(Player p, long hero_id) throws Refusal {
		CardProto.CCHero hero = p.heroes.get(hero_id);
		if (hero == null) throw new Refusal("err_select_hero_not_exist");
		return hero;
	}

	/** The heroes to be eaten: owned, not the one fed, no team captain. */
	private List<CardProto.CCHero> eaten(Player p, long fed, List<Long> ids) throws Refusal {
		List<CardProto.CCHero> list = new ArrayList<CardProto.CCHero>();
		for (long id : ids) {
			if (id == fed) throw new Refusal("err_heroId_in_eatHeroList");
			if (p.isCaptain(id)) throw new Refusal("err_hero_not_valid");
			CardProto.CCHero hero = hero(p, id);
			if (!list.contains(hero)) list.add(hero);
		}
		return list;
	}

	/** Gains level * exp_eat per hero eaten, for as many coins (scene/profile/ProfileUpdateStage). */
	private Message enhance(Player p, CardProto.CCHeroUpdateRequest request) throws Refusal {
		CardProto.CCHero hero = hero(p, request.getHeroUpdate());
		List<CardProto.CCHero> eaten = eaten(p, hero.getHeroId(), request.getHeroEatList());
		long exp = 0;
		for (CardProto.CCHero food : eaten) {
			GameData.CardInfo card = data.getCard(food.getCardIndex());
			if (card != null) exp += data.level(food.getCardIndex(), food.getExpTotal()) * card.exp_eat;
		}
		if (p.coin < exp) throw new Refusal("err_coin_not_enough");
		p.coin -= exp;
		for (CardProto.CCHero food : eaten) p.removeHero(food.getHeroId());
		long cap = data.expForLevel(hero.getCardIndex(), data.maxLevel(hero.getCardIndex()));
		CardProto.CCHero fed = hero.toBuilder().setExpTotal(Math.min(cap, hero.getExpTotal() + exp)).build();
		p.addHero(fed);
		note = "hero " + hero.getHeroId() + " ate " + eaten.size() + ", +" + exp + " exp, -" + exp + " coins";
		return CardProto.CCHeroUpdateResponse.newBuilder().setStatus(ok()).setUpdateCoin(p.coin).setUpdateHero(fed).build();
	}

	/**
	 * The hero becomes its card's evolve_id, at level 1, when the heroes eaten are the card's
	 * evolve materials (card.dat evolve chain).
	 */
	private Message evolve(Player p, CardProto.CCHeroUpgradeRequest request) throws Refusal {
		CardProto.CCHero hero = hero(p, request.getHeroUpgrade());
		GameData.CardInfo card = data.getCard(hero.getCardIndex());
		if (card == null || card.evolve_id <= 0 || card.evolve_id != request.getExpectHero() || data.getCard(card.evolve_id) == null) {
			throw new Refusal("err_hero_not_valid");
		}
		List<CardProto.CCHero> eaten = eaten(p, hero.getHeroId(), request.getHeroEatList());
		List<Integer> needed = new ArrayList<Integer>();
		for (int material : card.evolve_card) {
			if (material > 0) needed.add(material);
		}
		List<Integer> given = new ArrayList<Integer>();
		for (CardProto.CCHero food : eaten) given.add(food.getCardIndex());
		Collections.sort(needed);
		Collections.sort(given);
		if (!needed.equals(given)) throw new Refusal("err_hero_not_valid");
		for (CardProto.CCHero food : eaten) p.removeHero(food.getHeroId());
		CardProto.CCHero evolved = hero.toBuilder().setCardIndex(card.evolve_id).setExpTotal(0).build();
		p.addHero(evolved);
		note = "hero " + hero.getHeroId() + " card " + card.card_id + " -> " + card.evolve_id;
		return CardProto.CCHeroUpgradeResponse.newBuilder().setStatus(ok()).setUpgradeHero(evolved).build();
	}

	private Message sell(Player p, CardProto.CCHeroSellRequest request) throws Refusal {
		List<CardProto.CCHero> sold = eaten(p, -1, request.getHeroSellList());
		long coin = 0;
		for (CardProto.CCHero hero : sold) {
			GameData.CardInfo card = data.getCard(hero.getCardIndex());
			if (card != null) coin += card.price_sell * data.level(hero.getCardIndex(), hero.getExpTotal());
			p.removeHero(hero.getHeroId());
		}
		p.coin += coin;
		note = sold.size() + " sold for " + coin;
		return CardProto.CCHeroSellResponse.newBuilder().setStatus(ok()).setSellCoin(coin).build();
	}

	/** Fragments per hero, and coins, by star (scene/profile/ProfileFragmentStage, CardCommunication.fragmentCompose). */
	static long fragmentsNeeded(int star) {
		return star == 4 ? 15 : star == 5 ? 30 : 50;
	}

	static long composeCost(int star) {
		return star == 4 ? 20000 : star == 5 ? 50000 : star == 6 ? 100000 : 0;
	}

	private Message composeFragment(Player p, CardProto.CCCombineFragmentRequest request) throws Refusal {
		CardProto.CCFragment fragment = request.getFragmentCombie();
		GameData.CardInfo card = data.getCard(fragment.getCardIndex());
		if (card == null) throw new Refusal("err_hero_not_valid");
		long needed = fragmentsNeeded(card.star);
		if (p.getFragment(card.card_id, 1) < needed) throw new Refusal("err_fragment_not_enough");
		if (p.coin < composeCost(card.star)) throw new Refusal("err_coin_not_enough");
		p.coin -= composeCost(card.star);
		p.addFragment(card.card_id, 1, -needed);
		CardProto.CCHero hero = newHero(card.card_id, 0);
		p.addHero(hero);
		note = needed + " fragments -> card " + card.card_id;
		return CardProto.CCCombineFragmentResponse.newBuilder().setStatus(ok()).setRetHero(hero).setRetCoin(p.coin).build();
	}

	/** A hero back into a fifth of the fragments that make it. */
	private Message decompose(Player p, CardProto.CCDecomposeFragmentRequest request) throws Refusal {
		CardProto.CCHero hero = hero(p, request.getHeroDecompose().getHeroId());
		if (p.isCaptain(hero.getHeroId())) throw new Refusal("err_hero_not_valid");
		GameData.CardInfo card = data.getCard(hero.getCardIndex());
		long count = Math.max(1, fragmentsNeeded(card == null ? 1 : card.star) / 5);
		p.removeHero(hero.getHeroId());
		p.addFragment(hero.getCardIndex(), 1, count);
		note = "hero " + hero.getHeroId() + " -> " + count + " fragments";
		// card.proto has no reply of its own for 131 (no client code sends 31); this one carries the status.
		return CardProto.CCCombineFragmentResponse.newBuilder().setStatus(ok()).setRetCoin(p.coin).build();
	}

	private Message giftHero(Player p, CardProto.CCGetGiftHeroRequest request) throws Refusal {
		CardProto.CCGetGiftHeroResponse.Builder reply = CardProto.CCGetGiftHeroResponse.newBuilder().setStatus(ok());
		for (int card_index : request.getCardIndexList()) {
			if (data.getCard(card_index) == null) throw new Refusal("err_hero_not_valid");
		}
		for (int card_index : request.getCardIndexList()) {
			CardProto.CCHero hero = newHero(card_index, 0);
			p.addHero(hero);
			reply.addRewardHero(hero);
		}
		note = "gift cards " + request.getCardIndexList();
		return reply.build();
	}

	/**
	 * Summons (scene/SlotScene costs): 1 one card for 200 friend points, 2 one for 50 diamonds,
	 * 4 ten for 1800 friend points, 5 ten for 450 diamonds, 6 the tutorial's free single diamond
	 * draw (dialog/DialogSlot). Friend-point cards are 1-3 stars, diamond cards 3-5 stars, the
	 * higher star the rarer (weights 6:3:1); the tutorial's is 3 stars, the 10 leader points its
	 * next steps make room for in the team (scene/MainScene step 49).
	 */
	private Message summon(Player p, CardProto.CCSlotCardRequest request) throws Refusal {
		int type = request.getType();
		int count = type == 4 || type == 5 ? 10 : 1;
		boolean diamond = type == 2 || type == 5 || type == 6;
		long cost = type == 1 ? 200 : type == 2 ? 50 : type == 4 ? 1800 : type == 5 ? 450 : type == 6 ? 0 : -1;
		if (cost < 0) throw new Refusal("err_slot_type_not_valid");
		if (diamond && p.diamond < cost) throw new Refusal("err_cash_not_enough");
		if (!diamond && p.friend_point < cost) throw new Refusal("err_friend_point_not_enough");
		if (p.heroes.size() + count > p.max_cards) throw new Refusal("err_hero_count_full");
		if (diamond) p.diamond -= cost;
		else p.friend_point -= cost;
		CardProto.CCSlotCardResponse.Builder reply = CardProto.CCSlotCardResponse.newBuilder().setStatus(ok());
		int low = diamond ? 3 : 1;
		StringBuilder cards = new StringBuilder();
		for (int i = 0; i < count; i++) {
			int roll = type == 6 ? 0 : random.nextInt(10);
			int star = roll < 6 ? low : roll < 9 ? low + 1 : low + 2;
			List<GameData.CardInfo> pool = data.heroCards(star, star);
			if (pool.isEmpty()) pool = data.heroCards(1, 6);
			CardProto.CCHero hero = newHero(pool.get(random.nextInt(pool.size())).card_id, 0);
			p.addHero(hero);
			reply.addRewardHero(hero);
			cards.append(' ').append(hero.getCardIndex());
		}
		note = "summon type " + type + ":" + cards;
		return reply.build();
	}

	// ---------------------------------------------------------------- shop, strength

	/** Strength refills one point every 5 minutes up to the cap, as data/ItemManager counts it. */
	static final long STRENGTH_STEP = 300000;

	/** The player level: the highest L (up to 99) with 50 * L * (L - 1) experience (data/ItemManager). */
	static int level(long exp_total) {
		int level = 1;
		while (level < 99 && 50L * (level + 1) * level <= exp_total) level++;
		return level;
	}

	/** Experience raises the strength cap (60 + level - 1) with the level. */
	void addExp(Player p, long exp) {
		updateStrength(p);
		p.exp_total += exp;
		p.strength_limit = 60 + level(p.exp_total) - 1;
		p.max_friends = 20 + (level(p.exp_total) - 1) / 2;
	}

	void updateStrength(Player p) {
		long now = System.currentTimeMillis();
		if (p.strength >= p.strength_limit) {
			p.strength_timestamp = now;
			return;
		}
		long gained = (now - p.strength_timestamp) / STRENGTH_STEP;
		if (gained > 0) {
			p.strength = (int) Math.min(p.strength_limit, p.strength + gained);
			p.strength_timestamp = p.strength >= p.strength_limit ? now : p.strength_timestamp + gained * STRENGTH_STEP;
		}
	}

	/**
	 * Items (data/Var X_*): 1 coins and 2 diamonds change by count (a negative count spends
	 * diamonds); 3 is 60 strength for count diamonds; 4 adds count card places (up to 200) for 10
	 * diamonds. The checksum is MD5(type + "CHECKSUM_SALT" + count), as
	 * CardCommunication.buyItemRequest makes it.
	 */
	private Message buyItem(Player p, CardProto.CCBuyItemRequest request) throws Refusal {
		int type = request.getType();
		int count = request.getCount();
		if (!request.getChecksum().equals(JavaUtils.getMD5Code(type + "CHECKSUM_SALT" + count))) throw new Refusal("err_checksum_not_valid");
		updateStrength(p);
		switch (type) {
		case 1:
			if (p.coin + count < 0) throw new Refusal("err_coin_not_enough");
			p.coin += count;
			break;
		case 2:
			if (p.diamond + count < 0) throw new Refusal("err_cash_not_enough");
			p.diamond += count;
			break;
		case 3:
			if (p.diamond < count) throw new Refusal("err_cash_not_enough");
			p.diamond -= count;
			p.strength += 60;
			break;
		case 4:
			if (p.diamond < 10) throw new Refusal("err_cash_not_enough");
			p.diamond -= 10;
			p.max_cards = Math.min(200, p.max_cards + count);
			break;
		default:
			throw new Refusal("err_item_not_valid");
		}
		note = "item " + type + " x" + count + (request.hasBillId() ? " (bill " + request.getBillId() + ")" : "");
		return CardProto.CCBuyItemResponse.newBuilder().setStatus(ok()).setUpdatePlayer(p.toCCPlayer()).build();
	}

	// ---------------------------------------------------------------- friends

	Player other(String user_id) throws Refusal {
		Player other = players.get(user_id);
		if (other == null) throw new Refusal("err_friendId_not_exist");
		return other;
	}

	private List<CardProto.CCFriend> friendList(Player p) {
		List<CardProto.CCFriend> list = new ArrayList<CardProto.CCFriend>();
		for (String id : p.friends) {
			if (players.containsKey(id)) list.add(players.get(id).toFriend());
		}
		note = list.size() + " friends";
		return list;
	}

	private List<CardProto.CCFriend> friendRequests(Player p) {
		List<CardProto.CCFriend> list = new ArrayList<CardProto.CCFriend>();
		for (String id : p.friend_requests) {
			if (players.containsKey(id)) list.add(players.get(id).toFriend());
		}
		note = list.size() + " friend requests";
		return list;
	}

	/** Up to ten other players who are not friends yet, in random order. */
	private List<CardProto.CCFriend> randomPlayers(Player p) {
		List<Player> others = new ArrayList<Player>();
		for (Player other : players.values()) {
			if (other != p && !p.friends.contains(other.user_id) && other.main_role_id >= 0) others.add(other);
		}
		Collections.shuffle(others, random);
		List<CardProto.CCFriend> list = new ArrayList<CardProto.CCFriend>();
		for (int i = 0; i < others.size() && i < 10; i++) list.add(others.get(i).toFriend());
		note = list.size() + " players";
		return list;
	}

	private Message search(Player p, CardProto.CCSearchFriendRequest request) {
		CardProto.CCSearchFriendResponse.Builder reply = CardProto.CCSearchFriendResponse.newBuilder().setStatus(ok());
		String code = request.getFriendCode().trim();
		for (Player other : players.values()) {
			if (other != p && (other.user_code.equals(code) || other.user_name.equalsIgnoreCase(code))) reply.addFriend(other.toFriend());
		}
		note = "'" + code + "': " + reply.getFriendCount() + " found";
		return reply.build();
	}

	/** 1 asks to be friends (computer players agree at once), 2 accepts, 3 rejects or deletes. */
	private Message manageFriend(Player p, CardProto.CCManageFriendRequest request) throws Refusal {
		Player other = other(request.getFriendId());
		if (other == p) throw new Refusal("err_friendId_is_self");
		switch (request.getType()) {
		case 1:
			if (other.npc) {
				p.friends.add(other.user_id);
				other.friends.add(p.user_id);
			} else if (p.friend_requests.remove(other.user_id)) {
				p.friends.add(other.user_id);
				other.friends.add(p.user_id);
			} else if (!p.friends.contains(other.user_id)) {
				other.friend_requests.add(p.user_id);
			}
			break;
		case 2:
			if (!p.friend_requests.remove(other.user_id)) throw new Refusal("err_friendId_not_exist");
			p.friends.add(other.user_id);
			other.friends.add(p.user_id);
			break;
		case 3:
			p.friend_requests.remove(other.user_id);
			p.friends.remove(other.user_id);
			other.friends.remove(p.user_id);
			break;
		default:
			throw new Refusal("err_friend_type_not_valid");
		}
		note = "type " + request.getType() + " " + other.user_id;
		return CardProto.CCManageFriendResponse.newBuilder().setStatus(ok()).build();
	}

	private Message allFriendInfo(Player p) {
		CardProto.CCGetAllFriendInfoResponse.Builder reply = CardProto.CCGetAllFriendInfoResponse.newBuilder().setStatus(ok())
				.addAllSelfFriendList(friendList(p)).addAllRandomFriendList(randomPlayers(p)).addAllMessageList(p.messages)
				.setFriendRequestCount(p.friend_requests.size()).addAllRewardList(p.achievements_claimed).addAllTaskList(dailyTasks(p));
		note = p.friends.size() + " friends, " + reply.getRandomFriendListCount() + " others, " + p.messages.size() + " messages";
		return reply.build();
	}

	// ---------------------------------------------------------------- messages

	/** Stores the message in the recipient's list and pushes it (201) when the recipient is online. */
	void deliver(Player to, CardProto.CCInstantMessage message) {
		to.messages.add(message);
		GameServer.Connection connection = online.get(to.user_id);
		if (connection != null && connection.isOpen()) connection.send(201, message.toByteArray());
	}

	/** A private message: reaches the friend as type 2 from the sender. */
	private void instantMessage(Player p, CardProto.CCInstantMessage request) throws Refusal {
		Player to = other(request.getFriendId());
		deliver(to, CardProto.CCInstantMessage.newBuilder().setUserId(to.user_id).setFriendId(p.user_id).setType(2)
				.setContent(request.getContent()).setTimestamp(nextId()).build());
		note = "message to " + to.user_id;
	}

	/** 20 claims the message's reward as scene/MainMessageStage adds it (3 coins, 4 diamonds, 5 experience, 6 strength); 21-23 delete. */
	private Message confirmMessage(Player p, CardProto.CCConfirmSysMessageRequest request) throws Refusal {
		CardProto.CCInstantMessage found = null;
		for (CardProto.CCInstantMessage message : p.messages) {
			if (message.getTimestamp() == request.getTimestamp()) found = message;
		}
		if (found == null) throw new Refusal("err_event_not_exist");
		if (request.getType() == 20) {
			long count = found.getCount();
			switch (found.getType()) {
			case 3: p.coin += count; break;
			case 4: p.diamond += count; break;
			case 5: addExp(p, count); break;
			case 6: updateStrength(p); p.strength += count; break;
			default: break;
			}
		}
		p.messages.remove(found);
		note = "message " + found.getTimestamp() + " type " + found.getType() + (request.getType() == 20 ? " claimed" : " deleted");
		return CardProto.CCConfirmSysMessageResponse.newBuilder().setStatus(ok()).build();
	}

	// ---------------------------------------------------------------- achievements

	private List<CardProto.CCDailyTask> dailyTasks(Player p) {
		List<CardProto.CCDailyTask> list = new ArrayList<CardProto.CCDailyTask>();
		for (Map.Entry<Integer, Long> entry : p.daily_claimed.entrySet()) {
			list.add(CardProto.CCDailyTask.newBuilder().setTaskId(entry.getKey()).setTaskTimestamp(entry.getValue()).build());
		}
		return list;
	}

	/**
	 * The reward of images/reward.json: reward_type 0 diamonds, 1 coins, 2 strength. An
	 * achievement (id up to 10000) once, a daily task (above) once a day.
	 */
	private Message claimAchievement(Player p, CardProto.CCClaimAchievementRequest request) throws Refusal {
		GameData.Reward reward = data.rewards.get(request.getAchievementId());
		if (reward == null) throw new Refusal("err_achievement_not_valid");
		long now = System.currentTimeMillis();
		if (reward.id > 10000) {
			Long last = p.daily_claimed.get(reward.id);
			if (last != null && last / DAY == now / DAY) throw new Refusal("err_achievement_not_valid");
			p.daily_claimed.put(reward.id, now);
		} else if (!p.achievements_claimed.add(reward.id)) {
			throw new Refusal("err_achievement_not_valid");
		}
		if (reward.reward_type == 0) p.diamond += reward.reward_count;
		else if (reward.reward_type == 1) p.coin += reward.reward_count;
		else if (reward.reward_type == 2) {
			updateStrength(p);
			p.strength += reward.reward_count;
		}
		note = "reward " + reward.id + ": type " + reward.reward_type + " x" + reward.reward_count;
		return CardProto.CCClaimAchievementResponse.newBuilder().setStatus(ok()).setRewardCount(reward.reward_count).build();
	}

	// ---------------------------------------------------------------- facebook

	private Message bindFacebook(Player p, CardProto.CCBindFacebookRequest request) throws Refusal {
		Player other = facebookPlayer(request.getFacebookId());
		if (other != null && other != p) throw new Refusal("err_facebook_bound");
		p.facebook_id = request.getFacebookId();
		note = "facebook " + p.facebook_id;
		return CardProto.CCBindFacebookResponse.newBuilder().setStatus(ok()).build();
	}

	/** The player bound to that Facebook id, or null. */
	private Player facebookPlayer(String facebook_id) {
		for (Player other : players.values()) {
			if (facebook_id.equals(other.facebook_id)) return other;
		}
		return null;
	}

	/** Moves the Facebook id to the requesting player from the one bound to it. */
	private Message recoverFacebook(Player p, CardProto.CCReBindFacebookRequest request) {
		Player other = facebookPlayer(request.getFacebookId());
		if (other != null) other.facebook_id = null;
		p.facebook_id = request.getFacebookId();
		note = "facebook " + p.facebook_id + (other == null ? "" : " moved from " + other.user_id);
		return CardProto.CCReBindFacebookResponse.newBuilder().setStatus(ok()).build();
	}
}
