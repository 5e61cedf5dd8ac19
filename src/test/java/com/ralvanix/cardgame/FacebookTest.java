/*
 * Drives the Facebook row of the profile menu end to end: each test brings the client back through
 * RenameAndSecondRunTest.comeBack, taps through the menu and its dialogs, and then checks both the
 * client's GamePreferences and the stub server's Player records. tapFacebookRow opens the menu and
 * waits for it to register as DMDataCenter's listener before tapping, so the sign-in result always
 * reaches the stage under test. otherPlayer puts a second account on the server holding ACCOUNT,
 * which turns a plain bind into the choice between loading and keeping data. waitFor polls every
 * condition, and stop() resets the JVM-wide property, the activity, the servers and the
 * preferences store between tests.
 */
package com.ralvanix.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralvanix.cardgame.data.DMDataCenter;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.dialog.DialogFacebookData;
import com.ralvanix.cardgame.dialog.DialogWarning;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.model.Hero;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.scene.LoginScene;
import com.ralvanix.cardgame.scene.MainScene;
import com.ralvanix.cardgame.scene.profile.MainProfileStage;
import com.ralvanix.cardgame.scene.profile.ProfileMenuStage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import stubserver.Game;
import stubserver.GameServer;
import stubserver.Player;
import stubserver.StubServers;

/** Linking the account to Facebook from the menu and unlinking it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class FacebookTest {
	/**
	 * The Facebook id that otherPlayer and the unlink test give to server players, compared
	 * against what the client stores.
	 */
	private static final String ACCOUNT = "100000000000042";

	/**
	 * Stays null when comeBack throws, which is why stop() checks it before tearing the activity
	 * down.
	 */
	private ActivityController<MainActivity> controller;

	@After
	public void stop() {
		// System properties live for the whole JVM, so the one otherPlayer sets would otherwise
		// carry into later tests.
		System.clearProperty("cardgame.facebook_account");
		if (controller != null) controller.pause().stop().destroy();
		StubServers.stop();
		GamePreferences.dispose(); // the next test opens its own app's store
	}

	/** The row turns to Unbind, prefs and the server hold the signed-in id, tutorial 150 is done. */
	@Test
	public void bindFromMenu() throws Exception {
		// The lambda edits nothing, so the player starts unlinked and the row offers binding.
		controller = RenameAndSecondRunTest.comeBack(-1, player -> { });
		Player player = StubServers.getPlayer(ItemManager.getInstance().getUser().user_id);
		ProfileMenuStage menu = tapFacebookRow();
		// Binding finishes asynchronously, so the test waits for the stored id before comparing it
		// with what the server saved for this player.
		waitFor(() -> GamePreferences.getFacebookId() != null);
		assertEquals(player.facebook_id, GamePreferences.getFacebookId());
		assertTrue((Boolean) Play.field(ProfileMenuStage.class, "facebook_login").get(menu));
		assertTrue(GamePreferences.isTutorialShowed(150));
	}

	/** The id is another player's: LOAD DATA logs in as that player's account with its heroes. */
	@Test
	public void loadDataOfTheBoundAccount() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> { });
		Player other = otherPlayer();
		tapFacebookRow();
		// With ACCOUNT already held by otherPlayer's account, the sign-in shows the data choice
		// dialog instead of binding directly.
		waitFor(() -> top() instanceof DialogFacebookData);
		Play.tap((Actor) Play.field(DialogFacebookData.class, "button_use_a").get(top()));
		waitFor(() -> top() instanceof DialogWarning);
		Play.tap((Actor) Play.field(DialogWarning.class, "button_confirm").get(top()));
		// The switch is done once the client's unique id equals the other player's id; the
		// client's hero set must then match the server's key set for that player.
		waitFor(() -> other.user_id.equals(DoodleHelper.getInstance().getUniqueId()));
		assertEquals(other.heroes.keySet(), heroIds());
		assertEquals(ACCOUNT, GamePreferences.getFacebookId());
	}

	/** The id is another player's: KEEP DATA moves it to this player and the toast shows. */
	@Test
	public void keepDataTakesTheId() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> { });
		Player player = StubServers.getPlayer(ItemManager.getInstance().getUser().user_id);
		Player other = otherPlayer();
		ProfileMenuStage menu = tapFacebookRow();
		waitFor(() -> top() instanceof DialogFacebookData);
		Play.tap((Actor) Play.field(DialogFacebookData.class, "button_use_b").get(top()));
		waitFor(() -> top() instanceof DialogWarning);
		Play.tap((Actor) Play.field(DialogWarning.class, "button_confirm").get(top()));
		// KEEP moves the id on the server: this player gains ACCOUNT and the other player's id is
		// cleared.
		waitFor(() -> GamePreferences.getFacebookId() != null);
		assertEquals(ACCOUNT, player.facebook_id);
		assertNull(other.facebook_id);
		assertTrue((Boolean) Play.field(ProfileMenuStage.class, "facebook_login").get(menu));
		assertEquals(controller.get().getString(R.string.toast_facebook_bound), ShadowToast.getTextOfLatestToast());
	}

	/** A linked player unlinks and starts over as a new account with the intro. */
	@Test
	public void unlinkStartsANewAccount() throws Exception {
		// Linking both the server record and the preferences makes the client start linked, so the
		// row asks to unlink through a warning.
		controller = RenameAndSecondRunTest.comeBack(-1, player -> {
			player.facebook_id = ACCOUNT;
			GamePreferences.setFacebookId(ACCOUNT);
		});
		String user_id = ItemManager.getInstance().getUser().user_id;
		tapFacebookRow();
		waitFor(() -> top() instanceof DialogWarning);
		Play.tap((Actor) Play.field(DialogWarning.class, "button_confirm").get(top()));
		// The unlink ends on the login scene with its intro group visible; checking only the scene
		// type could pass before the intro shows.
		waitFor(() -> Play.game().getCurrentScene() instanceof LoginScene
				&& ((Actor) Play.field(LoginScene.class, "tutorial_group").get(Play.game().getCurrentScene())).visible);
		assertNotEquals(user_id, DoodleHelper.getInstance().getUniqueId());
		// A fresh id with zero heroes on the server shows that a new account was made rather than
		// the old one reused.
		assertEquals(0, StubServers.getPlayer(DoodleHelper.getInstance().getUniqueId()).heroes.size());
		assertNull(GamePreferences.getFacebookId());
	}

	/** Opens the menu from the home screen and taps its first row, Facebook. */
	private static ProfileMenuStage tapFacebookRow() throws Exception {
		MainProfileStage profile = (MainProfileStage) ((MainScene) Play.game().getCurrentScene()).getStage(MainScene.STAGE_PROFILE);
		ProfileMenuStage menu = (ProfileMenuStage) Play.field(MainProfileStage.class, "setting_stage").get(profile);
		// The reference comparison waits until this exact menu is the registered listener, so the
		// row tap cannot run before the sign-in result has somewhere to go.
		Play.tap(((Actor[]) Play.field(MainProfileStage.class, "button_main").get(profile))[5]);
		waitFor(() -> Play.field(DMDataCenter.class, "facebook_state_change_listener").get(DMDataCenter.getInstance()) == menu);
		Play.tap(240, 313);
		return menu;
	}

	/** A second player, made and given its main hero by the server stand-in's own code, bound to ACCOUNT. */
	private static Player otherPlayer() throws Exception {
		// Set before the player is made and kept until stop() clears it.
		System.setProperty("cardgame.facebook_account", ACCOUNT);
		Game game = ((GameServer) Play.field(StubServers.class, "game_server").get(null)).getGame();
		Method new_player = Game.class.getDeclaredMethod("newPlayer", String.class, boolean.class);
		Method start_teams = Game.class.getDeclaredMethod("startTeams", Player.class, CardProto.CCHero.class);
		new_player.setAccessible(true);
		start_teams.setAccessible(true);
		// Holding the Game's monitor makes any server code that synchronizes on the same Game wait
		// until the player has a main hero and ACCOUNT.
		synchronized (game) {
			Player other = (Player) new_player.invoke(game, "facebook-player", false);
			// getDeclaredMethod also finds non-public methods, and setAccessible lets them be
			// invoked; the player's first offered hero becomes its main hero.
			start_teams.invoke(game, other, other.choices.get(0));
			other.facebook_id = ACCOUNT;
			return other;
		}
	}

	/**
	 * Client-side hero ids as a set, so comparing them with the server's key set ignores order.
	 */
	private static Set<Long> heroIds() {
		Set<Long> ids = new HashSet<Long>();
		for (Hero hero : ItemManager.getInstance().getHeroList()) ids.add(hero.hero_id);
		return ids;
	}

	/**
	 * The dialog on top of the game's dialog stage, which the waits check by type.
	 */
	private static IDialog top() {
		return Play.game().getDialogStage().getDialogOnTop();
	}

	private interface State {
		boolean reached() throws Exception;
	}

	/**
	 * Polls at most 100 times, pumping Play.pump(100) between checks, then asserts the condition
	 * once more, so a timeout fails the test instead of letting it run on.
	 */
	private static void waitFor(State state) throws Exception {
		for (int i = 0; i < 100 && !state.reached(); i++) Play.pump(100);
		assertTrue(state.reached());
	}
}
