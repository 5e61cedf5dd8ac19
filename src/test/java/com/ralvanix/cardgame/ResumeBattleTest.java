/*
 * Closes and reopens the app at every step of stage 1-2, checking that each login resumes the run
 * at the step where it was left. One polling loop reacts to the current scene. On LoginScene it
 * taps "touch to start" when idle. On GameScene it restarts the activity the first time a new
 * map_progress is ready, otherwise it taps the boss warning or GO. On VersusScene it taps the
 * result, and on GameResultScene it taps the background, which leads to MainScene and ends the
 * loop. The server record and client totals must agree at the end.
 */
package com.ralvanix.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.engine.Scene;
import com.ralvanix.cardgame.scene.GameResultScene;
import com.ralvanix.cardgame.scene.GameScene;
import com.ralvanix.cardgame.scene.LoginScene;
import com.ralvanix.cardgame.scene.MainScene;
import com.ralvanix.cardgame.scene.VersusScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServers;

/**
 * Resuming an interrupted battle: the app is closed after every step of stage 1-2 and
 * opened again; each time "touch to start" goes back into the run at that step (whatever the step
 * was: coins, experience, a fight or a card), and the run goes on to its boss and settles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class ResumeBattleTest {
	@Test
	public void resumeAfterEveryStep() throws Exception {
		// Step -1 means the tutorial is finished. Marking 360 as shown stops that tutorial from
		// interrupting the run.
		ActivityController<MainActivity> controller = RenameAndSecondRunTest.comeBack(-1, player -> {
			player.map_normal = 100;
			player.exp_total = 40;
			GamePreferences.setTutorialShowed(360, true);
		});
		try {
			// QUEST, the first chapter, its newest stage (1-2), START, the first helper
			int[][] taps = {{146, 745}, {253, 600}, {240, 302}, {240, 621}, {240, 390}};
			for (int[] tap : taps) {
				Play.tap(tap[0], tap[1]);
				Play.pump(2000);
			}
			// Holds the highest map_progress at which the app has been restarted, so each step
			// triggers only one restart.
			int restarted = 0;
			boolean boss_seen = false;
			// a failed resume lands in MainScene
			for (int i = 0; i < 2000 && !(Play.game().getCurrentScene() instanceof MainScene); i++) {
				Play.pump(100);
				Scene scene = Play.game().getCurrentScene();
				if (scene instanceof LoginScene) {
					Actor touch_to_start = (Actor) HeroCardsTest.field(scene, "touch_to_start");
					if (touch_to_start.visible && (Integer) HeroCardsTest.field(scene, "state_texture") == Play.field(LoginScene.class,
							"STATE_IDLE").getInt(null)) Play.tap(touch_to_start);
				} else if (scene instanceof GameScene) {
					Actor go = (Actor) HeroCardsTest.field(scene, "button_go"), boss = (Actor) HeroCardsTest.field(scene, "boss_warning");
					int progress = (Integer) HeroCardsTest.field(scene, "map_progress");
					// GO counts as ready only once it is visible, touchable and has no actions
					// still running, so its animation is over.
					boolean go_ready = go.visible && go.touchable == Touchable.enabled && go.getActions().size == 0;
					boolean boss_ready = boss.visible && boss.touchable == Touchable.enabled;
					// Example: progress 3 > restarted 2, so the app restarts and restarted becomes
					// 3. After the resume, progress is still 3, so the next branch taps the button
					// instead.
					if ((go_ready || boss_ready) && progress > restarted) {
						restarted = progress;
						// The new controller replaces the old one, so the finally block destroys
						// the live activity.
						controller = Play.restart(controller);
					} else if (boss_ready) {
						Play.tap(boss);
					} else if (go_ready) {
						Play.tap(go);
					}
				} else if (scene instanceof VersusScene) {
					// Only the boss battle leads into VersusScene, so reaching it proves the boss
					// was fought.
					boss_seen = true;
					Actor result = (Actor) HeroCardsTest.field(scene, "result_color_bg");
					if (result.visible) Play.tap(result);
				} else if (scene instanceof GameResultScene) {
					Play.tap((Actor) HeroCardsTest.field(scene, "button_background"));
				}
			}
			// More than six restarts means the app was reopened at every step of the run.
			assertTrue("resumed after every step, then the boss", restarted > 6 && boss_seen);
			// A null run on the server means the battle was settled. The next two assertions check
			// that the client's coin and experience match the server's.
			assertNull("the run settled", HeroCardsTest.player().run);
			assertEquals(HeroCardsTest.player().coin, ItemManager.getInstance().getCoin());
			assertEquals(HeroCardsTest.player().exp_total, ItemManager.getInstance().getExpTotal());
		} finally {
			// The controller is assigned before the try block, so it is never null here.
			controller.pause().stop().destroy();
			StubServers.stop();
		}
	}
}
