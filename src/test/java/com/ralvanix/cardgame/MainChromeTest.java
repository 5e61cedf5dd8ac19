/*
 * Checks the main scene's top bar and bottom tabs through their button fields. Each check taps a
 * button, then waits until the scene's current_stage or the profile's id_stage shows the expected
 * screen. comeBack wraps RenameAndSecondRunTest.comeBack and marks the tab tutorials seen before
 * the test's own change, so no tutorial covers a tab. Player changes in that lambda set up the
 * warning cases (missing captain, too many leader points), the arena level and the badges.
 * Teardown is LoginExtrasTest.end, shared with the login tests.
 */
package com.ralvanix.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.dialog.DialogWarning;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.TextActor;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.scene.profile.MainProfileStage;
import com.ralvanix.cardgame.utils.Formatter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Map;

import stubserver.Game;
import stubserver.GameServer;
import stubserver.Player;
import stubserver.StubServers;

/** The main scene's top bar and bottom tabs (QUEST to the maps is played by NewPlayerPathTest). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class MainChromeTest {
	private ActivityController<MainActivity> controller;

	@After
	public void close() {
		LoginExtrasTest.end(controller);
	}

	/** STORE, FRIEND, mail and HOME each show their stage. */
	@Test
	public void switchTabs() throws Exception {
		controller = comeBack(player -> { });
		// Pairs of a scene button field and the stage field it should make current.
		String[][] tabs = {{"button_shop", "shop_stage"}, {"button_friend", "friend_stage"}, {"button_msg", "message_stage"},
				{"button_profile", "profile_stage"}};
		for (String[] tab : tabs) {
			HeroCardsTest.tap(scene(), tab[0]);
			// Compares by identity: the current stage must be that very field's object.
			PaidAsShownTest.until(() -> stage() == HeroCardsTest.field(scene(), tab[1]));
			// The button name is the assert message, so a failure names the tab.
			assertSame(tab[0], HeroCardsTest.field(scene(), tab[1]), stage());
		}
	}

	/** The team's captain is gone: warn 6, and OK leaves the player at home. */
	@Test
	public void questWithoutCaptain() throws Exception {
		// Sets the captain's hero id to 999, leaving the team without its captain's hero.
		controller = comeBack(player -> player.teams[0] = player.teams[0].toBuilder()
				.setCaptain(player.teams[0].getCaptain().toBuilder().setHeroId(999)).build());
		// QUEST must raise warn 6; OK closes it and no dialog remains.
		LoginExtrasTest.close(questWarning(6), "button_ok");
		// OK keeps the profile as the current stage.
		assertSame(profile(), stage());
	}

	/** A team over the leader points: warn 24, whose CONFIRM opens the member editor. */
	@Test
	public void questOverLeaderPoints() throws Exception {
		// A team whose first member is the six-star card 5.
		controller = comeBack(MainChromeTest::overLeaderPoints);
		LoginExtrasTest.close(questWarning(24), "button_confirm");
		// CONFIRM switches the profile to its member stage.
		assertEquals(MainProfileStage.STAGE_MEMBER, HeroCardsTest.field(profile(), "id_stage"));
	}

	/** At level 15 BATTLE opens the arena. */
	@Test
	public void openArena() throws Exception {
		controller = comeBack(player -> {
			player.exp_total = 10500; // level 15
			// The tutorials up to level 15 are marked seen, so BATTLE goes straight to matching.
			for (int tutorial : new int[] {40, 70, 90, 150, 270}) GamePreferences.setTutorialShowed(tutorial, true);
		});
		HeroCardsTest.tap(scene(), "button_pvp");
		PaidAsShownTest.until(() -> (Integer) HeroCardsTest.field(profile(), "id_stage") == MainProfileStage.STAGE_MATCHING);
		assertEquals(MainProfileStage.STAGE_MATCHING, HeroCardsTest.field(profile(), "id_stage"));
	}

	/** Below level 15 BATTLE is dimmed and says when it unlocks. */
	@Test
	public void arenaLockedBelowLevel15() throws Exception {
		controller = comeBack(player -> { });
		Actor pvp = (Actor) HeroCardsTest.field(scene(), "button_pvp");
		// Dimmed means the red channel equals Var.touch_rgb, within 0.001.
		assertEquals(Var.touch_rgb, pvp.getColor().r, 0.001f);
		Play.tap(pvp);
		// The tap leaves the profile on its main stage.
		assertEquals(MainProfileStage.STAGE_MAIN, HeroCardsTest.field(profile(), "id_stage"));
		// The unlock hint names level 15.
		assertTrue(hint(HeroCardsTest.field(scene(), "fore_stage")).contains("15"));
	}

	/** The coin and diamond icons open the shop's coin and diamond panels. */
	@Test
	public void shopFromTopBar() throws Exception {
		controller = comeBack(player -> { });
		Object shop = HeroCardsTest.field(scene(), "shop_stage");
		// Each icon with the shop state it should select: 2 for the coin panel, 1 for the diamond
		// panel.
		String[][] icons = {{"button_icon_coin", "2"}, {"button_icon_diamond", "1"}};
		for (String[] icon : icons) {
			HeroCardsTest.tap(scene(), icon[0]);
			// state is compared as text, so its type does not matter.
			PaidAsShownTest.until(() -> stage() == shop && HeroCardsTest.field(shop, "state").toString().equals(icon[1]));
			assertSame(shop, stage());
			assertEquals(icon[0], icon[1], HeroCardsTest.field(shop, "state").toString());
		}
	}

	/** Level, coins, diamonds, strength with its countdown, the mail and friend request badges. */
	@Test
	public void statusBarAndBadges() throws Exception {
		controller = comeBack(player -> {
			player.coin = 123456;
			player.diamond = 78;
			player.strength = 10;
			// A strength timestamp of now starts the countdown fresh.
			player.strength_timestamp = System.currentTimeMillis();
			// A type 5 message to the player, counted once in the mail badge.
			player.messages.add(CardProto.CCInstantMessage.newBuilder().setUserId(player.user_id).setType(5).setCount(1)
					.setContent("news").setTimestamp(System.currentTimeMillis()).build());
			// A friend request from another player the server holds.
			player.friend_requests.add(rival(player));
		});
		assertEquals(Formatter.format(123456), text("text_coin"));
		assertEquals(Formatter.format(78), text("text_diamond"));
		assertEquals(String.valueOf(ItemManager.getInstance().getLevel()), text("text_level"));
		// The countdown as mm:ss, two spaces, then strength 10 over the limit.
		assertTrue(text("text_time_remain"), text("text_time_remain").matches("\\d\\d:\\d\\d  10/" + HeroCardsTest.player().strength_limit));
		assertEquals("1", text("text_mail_count"));
		assertEquals("1", text("text_request_count"));
	}

	/** BACK leaves the hero list for home's menu, and the friends tab for home. */
	@Test
	public void backToHome() throws Exception {
		controller = comeBack(player -> { });
		Play.tap(((Actor[]) HeroCardsTest.field(profile(), "button_main"))[0]); // Heroes
		// Waits for the hero list before BACK.
		PaidAsShownTest.until(() -> (Integer) HeroCardsTest.field(profile(), "id_stage") == MainProfileStage.STAGE_HERO);
		Play.back();
		// One BACK returns the profile to its main stage.
		assertEquals(MainProfileStage.STAGE_MAIN, HeroCardsTest.field(profile(), "id_stage"));
		HeroCardsTest.tap(scene(), "button_friend");
		PaidAsShownTest.until(() -> stage() == HeroCardsTest.field(scene(), "friend_stage"));
		Play.back();
		// From friends, BACK makes the profile current again, with no dialog opened.
		assertSame(profile(), stage());
		assertNull(LoginExtrasTest.top());
	}

	/** QUEST, which shows the warning of that type; returns it. */
	static IDialog questWarning(int type) throws Exception {
		HeroCardsTest.tap(scene(), "button_map");
		PaidAsShownTest.until(() -> LoginExtrasTest.top() instanceof DialogWarning);
		// Fails if QUEST raised any other warning type.
		assertEquals(type, ((DialogWarning) LoginExtrasTest.top()).getWarnType());
		return LoginExtrasTest.top();
	}

	/** A returning player past the tutorial, with the first-visit tutorials of the tabs seen. */
	static ActivityController<MainActivity> comeBack(java.util.function.Consumer<Player> change) throws Exception {
		return RenameAndSecondRunTest.comeBack(-1, player -> {
			// Marked before change runs, so a test's change can still undo them.
			for (int tutorial : new int[] {200, 210, 220, 230}) GamePreferences.setTutorialShowed(tutorial, true);
			change.accept(player);
		});
	}

	/** The first member of the team is a six-star hero: 25 leader points, over level 1's 20. */
	static void overLeaderPoints(Player player) {
		long member = player.teams[0].getMember(0).getHeroId();
		// Same hero id with card 5, replacing the member's hero in place.
		player.addHero(player.heroes.get(member).toBuilder().setCardIndex(5).build());
	}

	/** Some other player's user id, one the server made. */
	@SuppressWarnings("unchecked")
	private static String rival(Player player) {
		try {
			// Reaches the running stub server's Game through its private static and instance
			// fields.
			Game game = ((GameServer) Play.field(StubServers.class, "game_server").get(null)).getGame();
			// The first player in the map that is not this one; the map's order decides which.
			for (Player other : ((Map<String, Player>) Play.field(Game.class, "players").get(game)).values())
				if (other != player) return other.user_id;
		} catch (Exception e) {
			// Reflection's checked errors are rethrown unchecked, since this runs inside the
			// Consumer lambda.
			throw new RuntimeException(e);
		}
		// null when the server holds no other player.
		return null;
	}

	/** The text of the newest unlock hint on the stage. */
	static String hint(Object stage) throws Exception {
		// Stage's private root group, whose last child is the newest hint.
		Array<Actor> children = ((Group) Play.field(Stage.class, "root").get(stage)).getChildren();
		Group hint = (Group) children.get(children.size - 1);
		// The text is the hint group's second child.
		return ((TextActor) hint.getChildren().get(1)).getText().toString();
	}

	private static String text(String name) throws Exception {
		return ((BitmapFontActor) HeroCardsTest.field(scene(), name)).getText().toString();
	}

	static Object scene() {
		return Play.game().getCurrentScene();
	}

	static Object stage() throws Exception {
		// The scene's current_stage field, the tab being shown.
		return HeroCardsTest.field(scene(), "current_stage");
	}

	static Object profile() throws Exception {
		return HeroCardsTest.field(scene(), "profile_stage");
	}
}
