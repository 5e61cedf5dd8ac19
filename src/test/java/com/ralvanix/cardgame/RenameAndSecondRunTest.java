/*
 * Plays the end of a new player's first session against the stub servers and checks the tutorial
 * step counter after every tap. comeBack is the setup that the other tests reuse. It logs in
 * through toTouchToStart, stores a tutorial step and edits the server's player record, waits for
 * pending requests to drain, then restarts the activity and taps until MainScene shows. The test
 * then renames through the native dialog and taps through the second guided run, checking both the
 * client singletons and the server record. The finally block always stops the servers.
 */
package com.ralvanix.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.dialog.DialogDownload;
import com.ralvanix.cardgame.dialog.DialogHeroInfo;
import com.ralvanix.cardgame.dialog.DialogWarning;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.Scene;
import com.ralvanix.cardgame.net.CardCommunication;
import com.ralvanix.cardgame.scene.LoginScene;
import com.ralvanix.cardgame.scene.MainScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Consumer;

import stubserver.Player;
import stubserver.StubServers;

/**
 * The end of a new player's first session: back in MainScene after stage 1-1 (tutorial step 21,
 * which the game stores), the player renames through the native dialog, then follows the second
 * guided run to the helper list, where the tutorial ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class RenameAndSecondRunTest {
	@Test
	public void renameThenSecondGuidedRun() throws Exception {
		// Stays null if comeBack throws, so the finally block skips destroying an activity that
		// never came back.
		ActivityController<MainActivity> controller = null;
		try {
			// stage 1-1 cleared: progress, its experience and its strength
			controller = comeBack(21, player -> {
				player.map_normal = 100;
				player.exp_total = 40;
				player.strength -= 3;
			});
			// This is the server's own record of the player, so later assertions on its fields see
			// what the game's requests changed. It is fetched after comeBack so that user_id
			// belongs to the current login.
			Player player = StubServers.getPlayer(ItemManager.getInstance().getUser().user_id);
			// The step was stored before the restart, so reading 21 here shows the new activity
			// picked it up from storage.
			assertEquals(21, step());
			Play.tap(240, 400);
			Play.pump(1000);
			assertEquals(22, step());
			Play.tap(140, 20); // the name
			Play.pump(1000);
			assertEquals(23, step());
			// The rename dialog is a native Android Dialog rather than a scene dialog, so it is
			// found through Robolectric's shadow and not through the dialog stage.
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog instanceof DialogEditName && dialog.isShowing());
			Play.type("Aster");
			// The longer pump gives the rename request time to reach the stub server and its
			// answer time to come back.
			Play.pump(2500);
			assertEquals(24, step());
			// Both the client cache and the server record must hold the new name.
			assertEquals("Aster", ItemManager.getInstance().getUserName());
			assertEquals("Aster", player.user_name);
			// text, QUEST, the first chapter, its newest stage, START, then the helper text
			int[][] taps = {{240, 400}, {146, 745}, {253, 600}, {240, 302}, {240, 621}};
			// Each tap advances the step by one: i = 0 expects 25 and i = 4 expects 29.
			for (int i = 0; i < taps.length; i++) {
				Play.tap(taps[i][0], taps[i][1]);
				Play.pump(2500);
				assertEquals(25 + i, step());
			}
			MainScene scene = (MainScene) Play.game().getCurrentScene();
			assertTrue("helper list", scene.getStage(7).visible);
			Play.tap(240, 400);
			Play.pump(1000);
			// A step of -1 means the tutorial is over. The next assertion checks that the same
			// value was also stored.
			assertEquals(-1, step());
			assertEquals(-1, GamePreferences.getTutorialStep());
		} finally {
			if (controller != null) controller.pause().stop().destroy();
			// Runs even when an assertion fails, so no stub server outlives the test.
			StubServers.stop();
		}
	}

	/**
	 * Reads the step the running game holds, while GamePreferences holds the stored one.
	 */
	private static int step() {
		return DoodleHelper.getInstance().getTutorialStep();
	}

	/**
	 * A new player logs in and picks a main hero, leaves, and comes back (a new MainActivity, the
	 * same servers) with the tutorial step the game stores set to tutorial_step and the server's
	 * stored player changed by change; returns when MainScene shows.
	 */
	static ActivityController<MainActivity> comeBack(int tutorial_step, Consumer<Player> change) throws Exception {
		ActivityController<MainActivity> controller = Play.start();
		toTouchToStart();
		String user_id = ItemManager.getInstance().getUser().user_id;
		// Set before the restart so that the new activity reads it when it launches.
		GamePreferences.setTutorialStep(tutorial_step);
		// today's login reward taken already, unless change says otherwise
		StubServers.getPlayer(user_id).daily_reward_day = System.currentTimeMillis() / (24L * 3600 * 1000);
		change.accept(StubServers.getPlayer(user_id));
		// no request of this session left to go out on the next one's connection
		PaidAsShownTest.until(() -> CardCommunication.getInstance().request_queue.isEmpty());
		// restart hands back a new controller for the new MainActivity. From here on, that is the
		// one the caller must destroy.
		controller = Play.restart(controller);
		toTouchToStart();
		// Each tap in the screen's middle dismisses whatever login shows next, trying up to 20
		// times at 500 ms apart, and stops as soon as MainScene is current.
		for (int i = 0; i < 20 && !(Play.game().getCurrentScene() instanceof MainScene); i++) {
			Play.tap(240, 400);
			Play.pump(500);
		}
		Play.pump(1500);
		return controller;
	}

	/**
	 * Logs in (a new player reads the intro and picks a main hero, one of level 5 or more confirms
	 * the art download) until "touch to start" shows.
	 */
	static void toTouchToStart() throws Exception {
		// These flags make sure the first role button and the hero's select button are each tapped
		// only once.
		boolean role_tapped = false, select_tapped = false;
		// Up to 1500 pumps of 100 ms, so about 150 seconds of game time.
		for (int i = 0; i < 1500; i++) {
			Play.pump(100);
			Scene scene = Play.game().getCurrentScene();
			// Scenes other than LoginScene, such as loading, are just pumped past.
			if (!(scene instanceof LoginScene)) continue;
			Actor touch_to_start = (Actor) Play.field(LoginScene.class, "touch_to_start").get(scene);
			// Returns only when the button is visible and the texture state is idle. Tapping any
			// earlier would land before loading has finished.
			if (touch_to_start != null && touch_to_start.visible && Play.field(LoginScene.class, "state_texture")
					.getInt(scene) == Play.field(LoginScene.class, "STATE_IDLE").getInt(null)) return;
			Actor tutorial = (Actor) Play.field(LoginScene.class, "tutorial_group").get(scene);
			Actor roles = (Actor) Play.field(LoginScene.class, "select_main_role_group").get(scene);
			// Dialogs are checked before the scene's groups because a dialog sits above them and
			// takes the taps.
			IDialog dialog = Play.game().getDialogStage().getDialogOnTop();
			if (dialog instanceof DialogDownload) {
				Play.tap((Actor) Play.field(DialogDownload.class, "button_confirm").get(dialog));
			} else if (dialog instanceof DialogWarning) { // the download is done
				Play.tap((Actor) Play.field(DialogWarning.class, "button_ok").get(dialog));
			} else if (dialog instanceof DialogHeroInfo) {
				if (!select_tapped) {
					// Waits a second before pressing select, and presses it only once.
					Play.pump(1000);
					Play.tap((Actor) Play.field(DialogHeroInfo.class, "button_select").get(dialog));
					select_tapped = true;
				}
			} else if (tutorial != null && tutorial.visible) {
				Play.tap(240, 400);
			} else if (roles != null && roles.visible && roles.getColor().a > 0.99f && !role_tapped) {
				Play.tap(((Actor[]) Play.field(LoginScene.class, "button_role").get(scene))[0]);
				role_tapped = true;
			}
		}
		// Reached only when the loop runs out without returning.
		throw new AssertionError("touch to start never showed");
	}
}
