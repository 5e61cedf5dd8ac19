/*
 * Checks dialogs that several screens share, and dialogs that only the Android side opens, which
 * are popped directly through DoodleHelper.popDialog. Each test stores its activity in controller,
 * and the @After method ends it through LoginExtrasTest.end. Setup goes through
 * MainChromeTest.comeBack or a fresh login in intro. Dialogs are found with LoginExtrasTest.top
 * and closed with LoginExtrasTest.close, and log output captured with LoginExtrasTest.trace proves
 * that Android-side calls were made.
 */
package com.ralvanix.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.dialog.DialogExit;
import com.ralvanix.cardgame.dialog.DialogPackageFull;
import com.ralvanix.cardgame.dialog.DialogRate;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.scene.GameResultScene;
import com.ralvanix.cardgame.scene.GameScene;
import com.ralvanix.cardgame.scene.LoginScene;
import com.ralvanix.cardgame.scene.MainScene;
import com.ralvanix.cardgame.scene.VersusScene;
import com.ralvanix.cardgame.scene.profile.MainProfileStage;
import com.ralvanix.cardgame.utils.SDCardUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import stubserver.Player;
import stubserver.StubServers;

/** Dialogs shared by the screens, and those only the Android side opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class SharedDialogsTest {
	/**
	 * Each test sets this, so that close can end whichever activity the test started.
	 */
	private ActivityController<MainActivity> controller;

	@After
	public void close() {
		LoginExtrasTest.end(controller);
	}

	/** A full hero box stops a stage; ENHANCE below level 7 says when it unlocks, HEROES goes to the hero list. */
	@Test
	public void fullBoxToHeroList() throws Exception {
		IDialog dialog = fullBox();
		HeroCardsTest.tap(dialog, "button_enhance");
		Play.pump(500);
		// ENHANCE keeps the same dialog open, and its hint text names 7 as the level that unlocks
		// it.
		assertSame(dialog, LoginExtrasTest.top());
		assertTrue(MainChromeTest.hint(dialog).contains("7"));
		LoginExtrasTest.close(dialog, "button_to_hero");
		// HEROES closes the dialog and switches to the profile stage showing the hero list.
		assertSame(MainChromeTest.profile(), MainChromeTest.stage());
		assertEquals(MainProfileStage.STAGE_HERO, HeroCardsTest.field(MainChromeTest.profile(), "id_stage"));
	}

	/** BACK at home asks before quitting and uploads the captain (api 25); EXIT quits. */
	@Test
	public void quitFromHome() throws Exception {
		controller = MainChromeTest.comeBack(player -> { });
		Player player = HeroCardsTest.player();
		// The captain's id is read before BACK, so it can be compared with what the server
		// receives.
		long captain = ItemManager.getInstance().getDefaultTeam().getCaptainId();
		Play.back();
		// Waits for both the dialog and the upload, since they arrive independently.
		PaidAsShownTest.until(() -> LoginExtrasTest.top() instanceof DialogExit && player.show_hero_id == captain);
		assertTrue(LoginExtrasTest.top() instanceof DialogExit);
		assertEquals(captain, player.show_hero_id);
		// On DialogExit the EXIT button is the field named button_retry.
		HeroCardsTest.tap(LoginExtrasTest.top(), "button_retry");
		assertTrue(controller.get().isFinishing());
	}

	/** The Google invite dialog's INVITE and INVITATIONS reach the sign-in service. */
	@Test
	public void googleInvite() throws Exception {
		intro();
		// Each pair holds a button's field name and the text its tap must leave in the trace.
		String[][] buttons = {{"button_invite", "[sign-in] google invite\n"}, {"button_invitations", "[sign-in] google invitations"}};
		for (String[] button : buttons) {
			// The second argument is passed as true to both popDialog calls in this class.
			DoodleHelper.getInstance().popDialog(42, true); // as the Android side would: no Java code pops it
			Play.pump(500);
			// The trace is captured only while that button closes the dialog, so the match belongs
			// to this tap.
			String trace = LoginExtrasTest.trace(() -> LoginExtrasTest.close(LoginExtrasTest.top(), button[0]));
			assertTrue(trace, trace.contains(button[1]));
		}
	}

	/** About and latest events show and close. */
	@Test
	public void aboutAndLatestEvents() throws Exception {
		intro();
		for (int id : new int[] {27, 26}) {
			DoodleHelper.getInstance().popDialog(id, true); // as the Android side would: no Java code pops them
			Play.pump(500);
			// The dialog on top must be the one just popped.
			assertEquals(id, LoginExtrasTest.top().getDialogId());
			LoginExtrasTest.close(LoginExtrasTest.top(), "button_close");
		}
	}

	/** Winning stage 4-1 asks for a rating; RATE opens the store page. */
	@Test
	public void rateAfterStage4_1() throws Exception {
		controller = MainChromeTest.comeBack(player -> {
			player.map_normal = 200500; // three chapters cleared
			// Loops over a copy of the values so that addHero can change the heroes map during the
			// loop.
			for (CardProto.CCHero hero : new ArrayList<CardProto.CCHero>(player.heroes.values()))
				player.addHero(hero.toBuilder().setExpTotal(10000000).build());
			GamePreferences.setTutorialShowed(360, true);
		});
		// the map art such a player has downloaded before
		for (File art : new File("stubs/server/art/images/map").listFiles())
			Files.copy(art.toPath(), new File(SDCardUtils.SDCARD_DIR, art.getName()).toPath());
		MainScene main = (MainScene) MainChromeTest.scene();
		Play.tap(146, 745); // QUEST
		Play.pump(1500);
		Play.tap(262, 510); // the fourth chapter, the newest, in the middle of the big map
		Play.pump(1500);
		// Taps the newest stage up to three times until stage panel 8, which holds START, is
		// visible.
		for (int i = 0; i < 3 && !main.getStage(8).visible; i++) {
			Play.tap(240, 302); // its newest stage, 4-1
			Play.pump(1500);
		}
		HeroCardsTest.tap(main.getStage(8), "button_start");
		// Waits until the helper list has built its SKIP button before tapping it.
		PaidAsShownTest.until(() -> HeroCardsTest.field(main.getStage(7), "button_skip") != null);
		Play.pump(300);
		HeroCardsTest.tap(main.getStage(7), "button_skip");
		// the run and the boss battle, on the game's clock as fast as frames draw
		for (int i = 0; i < 400 && !(Play.game().getCurrentScene() instanceof GameResultScene); i++) {
			Thread.sleep(10);
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Object scene = Play.game().getCurrentScene();
			String[] names = scene instanceof GameScene ? new String[] {"boss_warning", "button_go", "story_shadow"}
					: scene instanceof VersusScene ? new String[] {"result_color_bg"} : new String[0];
			for (String name : names) {
				Actor actor = (Actor) HeroCardsTest.field(scene, name);
				// A tap is made only when no dialog is on top and the actor is visible and
				// attached to a stage. At most one actor is tapped per pass, in the order listed.
				if (LoginExtrasTest.top() == null && actor != null && actor.visible && actor.getStage() != null) {
					Play.tap(actor);
					break;
				}
			}
		}
		PaidAsShownTest.until(() -> LoginExtrasTest.top() instanceof DialogRate);
		assertTrue(LoginExtrasTest.top() instanceof DialogRate);
		String trace = LoginExtrasTest.trace(() -> HeroCardsTest.tap(LoginExtrasTest.top(), "button_rate"));
		// The store link is built from the running app's package name.
		assertTrue(trace, trace.contains("[play] intent: android.intent.action.VIEW market://details?id=" + controller.get().getPackageName()));
		// RATE also closes the rating dialog.
		assertNull(LoginExtrasTest.top());
	}

	/** CANCEL on warn 24 goes to the main scene, which only closes it. */
	@Test
	public void warningCancelled() throws Exception {
		// After the player is set up by overLeaderPoints, questWarning brings up warn 24, and
		// CANCEL dismisses it.
		controller = MainChromeTest.comeBack(MainChromeTest::overLeaderPoints);
		LoginExtrasTest.close(MainChromeTest.questWarning(24), "button_cancel");
		assertSame(MainChromeTest.profile(), MainChromeTest.stage());
		// Only the dialog closes: the profile stays on its main panel.
		assertEquals(MainProfileStage.STAGE_MAIN, HeroCardsTest.field(MainChromeTest.profile(), "id_stage"));
	}

	/** A level 1 player whose box holds as many heroes as it can enters stage 1-2: the box-full dialog. */
	private IDialog fullBox() throws Exception {
		controller = MainChromeTest.comeBack(player -> {
			player.map_normal = 100;
			// With the maximum set to the current hero count, the box has no free place.
			player.max_cards = player.heroes.size();
		});
		// QUEST, the first chapter, its newest stage
		int[][] taps = {{146, 745}, {253, 600}, {240, 302}};
		for (int[] xy : taps) {
			Play.tap(xy[0], xy[1]);
			Play.pump(1500);
		}
		PaidAsShownTest.until(() -> LoginExtrasTest.top() instanceof DialogPackageFull);
		assertTrue(LoginExtrasTest.top() instanceof DialogPackageFull);
		return LoginExtrasTest.top();
	}

	/** A new player's first login, up to the intro's text. */
	private void intro() throws Exception {
		// Starts a fresh activity and waits until the login intro's text group is visible.
		controller = Play.start();
		PaidAsShownTest.until(() -> Play.game().getCurrentScene() instanceof LoginScene
				&& ((Actor) HeroCardsTest.field(Play.game().getCurrentScene(), "tutorial_group")).visible);
	}
}
