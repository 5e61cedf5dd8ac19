package com.ralvanix.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.dialog.DialogMessageDetail;
import com.ralvanix.cardgame.net.CardCommunication;
import com.ralvanix.cardgame.dialog.DialogPVPMemberDetail;
import com.ralvanix.cardgame.dialog.DialogWarning;
import com.ralvanix.cardgame.engine.ScrollVGroup;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.model.FriendItem;
import com.ralvanix.cardgame.model.Hero;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.scene.MainMatchingStage;
import com.ralvanix.cardgame.scene.MainScene;
import com.ralvanix.cardgame.scene.PVPGameScene;
import com.ralvanix.cardgame.ugly.HeroDragableActor;
import com.ralvanix.cardgame.utils.Formatter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubserver.Player;
import stubserver.StubServers;

/**
 * The arena at level 15 (tutorials 270, 400, 410): rank and rivals, the arena
 * team, a challenge, its formation and the top bar after it, buying chances, the ladder, the
 * daily reward, what the arena refuses, its guides, and revenge and replay from the defeat
 * message another player's attack leaves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class ArenaTest {
	private ActivityController<MainActivity> controller;

	@After
	public void stop() throws Exception {
		// the last request's reply (a battle's, which sets the day's chances) lands in this test, not the next
		if (controller != null) PaidAsShownTest.until(() -> CardCommunication.getInstance().request_queue.isEmpty());
		if (controller != null) Play.pump(1000);
		ConnectionTest.end(controller);
	}

	/** The bar after a battle, and the first result's guide (tutorial 400). */
	@Test
	public void battleResultUpdatesTheBar() throws Exception {
		controller = comeBackAtLevel15(player -> GamePreferences.setTutorialShowed(400, false));
		Play.tap(248, 737); // BATTLE
		Play.pump(3000);
		Play.tap(395, 635); // CHALLENGE the nearest rival above
		PVPGameScene pvp = waitForPVP();
		Play.tap((Actor) Play.field(PVPGameScene.class, "button_go").get(pvp));
		waitFor(() -> stage(pvp, "result_stage").visible, "the result");
		Player stored = StubServers.getPlayer(ItemManager.getInstance().getUser().user_id);
		assertEquals(stored.exp_total, ItemManager.getInstance().getExpTotal());
		assertEquals(stored.coin, ItemManager.getInstance().getCoin());
		assertEquals(Formatter.format(stored.coin), text(DoodleHelper.getInstance().getScene(1), MainScene.class, "text_coin"));
		waitFor(() -> ((Actor) field(pvp, "tutorial_group")).visible, "tutorial 400");
		Play.tap(240, 400);
		assertTrue(!((Actor) field(pvp, "tutorial_group")).visible);
	}

	@Test
	public void revengeAndReplayFromAnotherPlayersAttack() throws Exception {
		int[] rank = new int[1];
		controller = comeBackAtLevel15(player -> {
			// A's heroes at their highest levels, so that A wins the revenge and its result shows the ranks
			player.heroes.replaceAll((id, hero) -> hero.toBuilder().setExpTotal(100000000L).build());
			rank[0] = attack(player.user_id);
		});
		Play.tap(418, 62); // MAIL: the inbox the login fetched
		Play.pump(2000);
		Play.tap(240, 300); // B's message
		waitFor(() -> Play.game().getDialogStage().getDialogOnTop() instanceof DialogMessageDetail, "the message");
		Play.tap((Actor) Play.field(DialogMessageDetail.class, "button_replay").get(Play.game().getDialogStage().getDialogOnTop()));
		PVPGameScene pvp = waitForPVP();
		assertEquals(4, Play.field(PVPGameScene.class, "pvp_type").getInt(pvp));
		waitFor(() -> stage(pvp, "result_stage").visible, "the replay's result");
		assertTrue("the replay shows a defeat", ((Actor) field(pvp, "result_lose_bg")).visible);
		Play.pump(1000);
		Play.tap(240, 150); // back to the message
		waitFor(() -> Play.game().getDialogStage().getDialogOnTop() instanceof DialogMessageDetail, "the message again");
		Play.tap((Actor) Play.field(DialogMessageDetail.class, "button_ok").get(Play.game().getDialogStage().getDialogOnTop()));
		assertEquals(pvp, waitForPVP());
		assertEquals(3, Play.field(PVPGameScene.class, "pvp_type").getInt(pvp));
		Play.pump(1000);
		Play.tap((Actor) Play.field(PVPGameScene.class, "button_go").get(pvp));
		waitFor(() -> stage(pvp, "result_stage").visible, "the revenge's result");
		assertEquals("" + (rank[0] + 1), text(pvp, PVPGameScene.class, "text_rank_last"));
	}

	/** BATTLE: the rank the server gives, the three rivals just above it and three free chances. */
	@Test
	public void seeOwnRankAndRivals() throws Exception {
		controller = comeBackAtLevel15(player -> {});
		Object arena = arena();
		assertTrue(text(arena, MainMatchingStage.class, "text_ranking").endsWith(" 21"));
		assertTrue(text(arena, MainMatchingStage.class, "text_free_count").endsWith("3"));
		for (int i = 0; i < 3; i++) assertTrue(((BitmapFontActor[]) field(arena, "player_random_text_rank"))[i].getText().toString().endsWith("" + (18 + i)));
	}

	/**
	 * CHALLENGE the rival just above, GO: a win takes its rank and uses one of the day's chances;
	 * BACK in the battle asks first (warn 13), then leaves to the arena.
	 */
	@Test
	public void challengeTakesTheRivalsRank() throws Exception {
		controller = comeBackAtLevel15(player -> player.heroes.replaceAll((id, hero) -> hero.toBuilder().setExpTotal(100000000L).build()));
		Play.tap(((Actor[]) field(arena(), "player_random_button_challenge"))[2]);
		PVPGameScene pvp = waitForPVP();
		Play.tap((Actor) field(pvp, "button_go"));
		waitFor(() -> GamePreferences.getPVPRankForReward() == 20, "rank 20");
		assertEquals(1, HeroCardsTest.player().pvp_wins);
		assertEquals(2, GamePreferences.getFreePVPCount());
		assertEquals(1, GamePreferences.getPVPBattleCountToday());
		waitFor(() -> (Boolean) field(pvp, "game_start"), "the battle");
		Play.back();
		assertEquals(13, warned());
		HeroCardsTest.tap(Play.game().getDialogStage().getDialogOnTop(), "button_confirm");
		waitFor(() -> Play.game().getCurrentScene() instanceof MainScene, "the arena");
		Object arena = field(field(Play.game().getCurrentScene(), "profile_stage"), "main_matching_stage");
		ready(() -> ((Actor[]) field(arena, "player_random_head"))[2].visible, "the rivals");
		assertTrue(text(arena, MainMatchingStage.class, "text_ranking").endsWith(" 20"));
	}

	/** Before GO the captain dragged to the back row goes there in the team sent; GO locks the cards. */
	@Test
	public void arrangeTheFormation() throws Exception {
		controller = comeBackAtLevel15(player -> {});
		Play.tap(((Actor[]) field(arena(), "player_random_button_challenge"))[2]);
		PVPGameScene pvp = waitForPVP();
		HeroDragableActor[] heros = (HeroDragableActor[]) field(pvp, "heros");
		Hero captain = (Hero) heros[0].getUserData();
		Play.drag(102, 510, 102, 675); // the captain's slot to the one below
		waitFor(() -> heros[3].getUserData() == captain && still(heros[3]), "the captain behind");
		assertEquals(3, ItemManager.getInstance().getHeroById(captain.hero_id).pos);
		Play.tap((Actor) field(pvp, "button_go"));
		waitFor(() -> (Boolean) field(pvp, "game_start"), "the battle");
		assertEquals(Touchable.disabled, heros[3].touchable);
	}

	/** The arena team's captain slot: a hero picked from the list leads the team, as the server keeps it. */
	@Test
	public void editTheArenaTeam() throws Exception {
		controller = comeBackAtLevel15(player -> {});
		Object arena = arena(), profile = field(Play.game().getCurrentScene(), "profile_stage");
		Play.tap(((Actor[][]) field(arena, "button_team"))[0][0]);
		ready(() -> (Integer) field(profile, "id_stage") == 11 && still((Actor) field(profile, "hero_scroll_list")), "the heroes");
		Play.tap(240, 400); // the second row, 011
		ready(() -> HeroCardsTest.player().team(0).getCaptain().getCardIndex() == 11 && (Integer) field(profile, "id_stage") == 10, "the arena");
		assertEquals(11, ItemManager.getInstance().getTeam(0).getCaptain().card_index);
	}

	/** A captain slot made after the hero list drew a 1-star head (its shared background at 0.95) takes a tap near its top right. */
	@Test
	public void teamSlotTappedNearItsEdge() throws Exception {
		controller = comeBackAtLevel15(player -> HomeScreen.hero(player, 1001, 21, 0));
		HomeScreen.mainButton(0);
		Play.back();
		Object arena = arena(), profile = field(Play.game().getCurrentScene(), "profile_stage");
		float x = 78, y = 78; // the head is 80 x 80
		for (Actor a = ((Actor[][]) field(arena, "button_team"))[0][0]; a != null; a = a.getParent()) {
			x += a.getX();
			y += a.getY();
		}
		Play.tap((int) x, (int) (CardGame.HEIGHT - y));
		ready(() -> (Integer) field(profile, "id_stage") == 11, "the heroes");
	}

	/**
	 * Within ten minutes of a battle a challenge waits (warn 30); under three battles today the
	 * reward has no CLAIM; with no chance left a challenge offers three for 10 diamonds (warn 32),
	 * and with fewer diamonds sends to the shop (warn 2).
	 */
	@Test
	public void arenaRefusals() throws Exception {
		controller = comeBackAtLevel15(player -> {
			player.diamond = 5;
			GamePreferences.setPVPLastBattleTime(System.currentTimeMillis());
			GamePreferences.setPVPBattleTimeAndCountToday(2, System.currentTimeMillis());
		});
		Object arena = arena();
		Play.tap(((Actor[]) field(arena, "player_random_button_challenge"))[2]);
		assertEquals(30, warned());
		HeroCardsTest.tap(Play.game().getDialogStage().getDialogOnTop(), "button_ok");
		ready(() -> true, "the warning closed");
		HeroCardsTest.tap(arena, "button_reward");
		ready(() -> ((Actor) field(arena, "text_tips")).visible && ((Actor) field(arena, "group_reward")).visible, "the tips");
		assertTrue(!((Actor) field(arena, "button_claim")).visible);
		HeroCardsTest.tap(arena, "button_back");
		ready(() -> ((Actor) field(arena, "group_self")).visible && still((Actor) field(arena, "group_self")), "the arena");
		GamePreferences.setFreePVPCountAndTime(0, System.currentTimeMillis());
		Play.tap(((Actor[]) field(arena, "player_random_button_challenge"))[2]);
		assertEquals(32, warned());
		HeroCardsTest.tap(Play.game().getDialogStage().getDialogOnTop(), "button_confirm");
		assertEquals(2, warned());
	}

	/** LADDER: twenty a page; the next page holds the player at rank 21; a row opens its team. */
	@Test
	public void browseTheLadder() throws Exception {
		controller = comeBackAtLevel15(player -> {});
		Object arena = arena();
		HeroCardsTest.tap(arena, "button_ladder");
		ScrollVGroup list = (ScrollVGroup) field(arena, "scroll_list_leaderboard");
		ready(() -> list.getItemList().size() == 20, "the first page");
		Play.tap(470, 450); // ">", half off the screen
		ready(() -> ((FriendItem) list.getItem(0)).friend_id.equals(HeroCardsTest.player().user_id), "the second page");
		assertTrue(text(arena, MainMatchingStage.class, "hero_scroll_page").endsWith("2/5"));
		Play.tap(240, 300);
		waitFor(() -> Play.game().getDialogStage().getDialogOnTop() instanceof DialogPVPMemberDetail, "the team");
	}

	/** Three battles today: REWARD, CLAIM pays the shown reward of the rank and shows it claimed. */
	@Test
	public void claimTheDailyRankReward() throws Exception {
		controller = comeBackAtLevel15(player -> {
			GamePreferences.setTutorialShowed(410, true);
			GamePreferences.setPVPBattleTimeAndCountToday(3, System.currentTimeMillis());
		});
		Object arena = arena();
		Player player = HeroCardsTest.player();
		long coin = player.coin;
		HeroCardsTest.tap(arena, "button_reward");
		ready(() -> ((Actor) field(arena, "button_claim")).visible && still((Actor) field(arena, "group_reward")), "CLAIM");
		HeroCardsTest.tap(arena, "button_claim");
		waitFor(() -> ((Actor) field(arena, "button_claimed")).visible, "claimed");
		assertEquals(coin + Long.parseLong(text(arena, MainMatchingStage.class, "text_level_cur_coin").substring(1)), player.coin);
		assertEquals(player.coin, ItemManager.getInstance().getCoin());
		assertTrue(GamePreferences.getPVPRewardClaimed());
	}

	/** No chance left: CHALLENGE, CONFIRM buys three for 10 diamonds and the cooldown ends. */
	@Test
	public void buyThreeMoreChances() throws Exception {
		controller = comeBackAtLevel15(player -> GamePreferences.setFreePVPCountAndTime(0, System.currentTimeMillis()));
		Object arena = arena();
		Player player = HeroCardsTest.player();
		long diamond = player.diamond;
		Play.tap(((Actor[]) field(arena, "player_random_button_challenge"))[2]);
		assertEquals(32, warned());
		HeroCardsTest.tap(Play.game().getDialogStage().getDialogOnTop(), "button_confirm");
		ready(() -> player.diamond == diamond - 10 && ((Actor[]) field(arena, "player_random_head"))[2].visible, "the buy");
		assertEquals(player.diamond, ItemManager.getInstance().getDiamond());
		assertTrue(text(arena, MainMatchingStage.class, "text_free_count").endsWith("3"));
	}

	/** Tutorial 270 at level 15: the arena's tour from the home screen to GO of a first battle. */
	@Test
	public void arenaGuide() throws Exception {
		controller = comeBackAtLevel15(player -> GamePreferences.setTutorialShowed(270, false));
		for (int i = 0; i < 60 && HeroCardsTest.step() != 294; i++) {
			Object scene = Play.game().getCurrentScene(), dialog = Play.game().getDialogStage().getDialogOnTop();
			int step = HeroCardsTest.step();
			if (dialog instanceof DialogPVPMemberDetail) HeroCardsTest.tap(dialog, "button_close");
			else if (((Actor) field(scene, "tutorial_group")).visible || ((Actor) field(scene, "tutorial_focus_button")).visible) Play.tap(240, 400);
			else HeroCardsTest.tap(scene, "tutorial_focus");
			PaidAsShownTest.until(() -> HeroCardsTest.step() != step);
			Play.pump(500);
		}
		PVPGameScene pvp = waitForPVP();
		HeroCardsTest.tap(pvp, "button_go");
		assertEquals(-1, HeroCardsTest.step());
		assertTrue(GamePreferences.isTutorialShowed(270));
	}

	/** Tutorial 410 when the reward can be claimed: its text, then REWARD. */
	@Test
	public void rewardGuide() throws Exception {
		controller = comeBackAtLevel15(player -> GamePreferences.setPVPBattleTimeAndCountToday(3, System.currentTimeMillis()));
		HeroCardsTest.tap(Play.game().getCurrentScene(), "button_pvp");
		waitFor(() -> HeroCardsTest.step() == 410, "tutorial 410");
		Play.pump(500);
		Play.tap(240, 400);
		waitFor(() -> HeroCardsTest.step() == 411, "its REWARD step");
		Play.pump(500);
		HeroCardsTest.tap(Play.game().getCurrentScene(), "tutorial_focus");
		waitFor(() -> HeroCardsTest.step() == -1, "its end");
		assertTrue(GamePreferences.isTutorialShowed(410));
		assertTrue(((Actor) field(field(field(Play.game().getCurrentScene(), "profile_stage"), "main_matching_stage"), "group_reward")).visible);
	}

	/** Opens the arena from the home screen once its rivals show. */
	private static Object arena() throws Exception {
		HeroCardsTest.tap(Play.game().getCurrentScene(), "button_pvp");
		Object arena = field(field(Play.game().getCurrentScene(), "profile_stage"), "main_matching_stage");
		ready(() -> ((Actor[]) field(arena, "player_random_head"))[2].visible && still((Actor) field(arena, "group_self")), "the rivals");
		return arena;
	}

	/** Waits for done with no dialog open, then for the dialogs' fade. */
	private static void ready(BooleanSupplier done, String what) throws Exception {
		waitFor(() -> done.getAsBoolean() && Play.game().getDialogStage().getDialogOnTop() == null, what);
		Play.pump(300);
	}

	/** Whether the actor and its parents have stopped moving. */
	private static boolean still(Actor actor) {
		for (; actor != null; actor = actor.getParent()) if (actor.getActions().size > 0) return false;
		return true;
	}

	/** The type of the warning that opens, or -1. */
	private static int warned() throws Exception {
		PaidAsShownTest.until(() -> Play.game().getDialogStage().getDialogOnTop() instanceof DialogWarning);
		Play.pump(500);
		Object dialog = Play.game().getDialogStage().getDialogOnTop();
		return dialog instanceof DialogWarning ? ((DialogWarning) dialog).getWarnType() : -1;
	}

	/**
	 * A new player comes back with the experience of level 15, where the arena opens, after change,
	 * having seen the guides up to that level (the arena's first result and the inbox's too).
	 */
	private static ActivityController<MainActivity> comeBackAtLevel15(Consumer<Player> change) throws Exception {
		return RenameAndSecondRunTest.comeBack(-1, player -> {
			player.exp_total = 10500;
			for (int id : new int[] {40, 70, 90, 150, 220, 270, 400}) GamePreferences.setTutorialShowed(id, true);
			change.accept(player);
		});
	}

	/**
	 * Player B on a connection of its own, in net/TcpClient's frames: logs in, picks a main hero
	 * and challenges A in the arena, which leaves A a defeat message (type 8). Returns A's rank as
	 * the server then gives it (api 37, 0 the first).
	 */
	private static int attack(String a_id) {
		try (Socket socket = new Socket("127.0.0.1", StubServers.getTcpPort())) {
			CardProto.CCLoginResponse login = CardProto.CCLoginResponse.parseFrom(call(socket, 1,
					CardProto.CCLoginRequest.newBuilder().setUserId("player-b").setType(0).build()));
			CardProto.CCMainHeroResponse hero = CardProto.CCMainHeroResponse.parseFrom(call(socket, 10,
					CardProto.CCMainHeroRequest.newBuilder().setUserId("player-b").setHeroIndex(login.getHeroList(0).getHeroId()).build()));
			call(socket, 32, CardProto.CCGooglePlusBattleRequest.newBuilder().setType(2).setPlayerId1("player-b").setPlayerId2(a_id)
					.setTeamInfo(hero.getCurrTeam(0)).build());
			return CardProto.CCGetPVPRankByIdResponse.parseFrom(call(socket, 37,
					CardProto.CCGetPVPRankByIdRequest.newBuilder().setUserId("player-b").setQueryId(a_id).build())).getRank();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static byte[] call(Socket socket, int api, com.google.protobuf.Message request) throws Exception {
		byte[] body = request.toByteArray();
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		out.writeInt(12 + body.length);
		out.writeInt(api);
		out.writeLong(System.nanoTime());
		out.write(body);
		out.flush();
		DataInputStream in = new DataInputStream(socket.getInputStream());
		for (;;) {
			int length = in.readInt(), reply_api = in.readInt();
			byte[] reply = new byte[length - 4];
			in.readFully(reply);
			if (reply_api == api + 100) return reply;
		}
	}

	private static PVPGameScene waitForPVP() throws Exception {
		waitFor(() -> Play.game().getCurrentScene() instanceof PVPGameScene && Play.game().getDialogStage().getDialogOnTop() == null, "PVPGameScene");
		return (PVPGameScene) Play.game().getCurrentScene();
	}

	private static void waitFor(BooleanSupplier done, String what) throws Exception {
		for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) Play.pump(100);
		assertTrue(what, done.getAsBoolean());
	}

	private static Object field(Object owner, String name) {
		try {
			return Play.field(owner.getClass(), name).get(owner);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static Stage stage(Object owner, String name) {
		return (Stage) field(owner, name);
	}

	private static String text(Object owner, Class<?> type, String name) throws Exception {
		return ((BitmapFontActor) Play.field(type, name).get(owner)).getText().toString();
	}
}
