/*
 * Plays the whole first session of a new player through MainActivity by polling the current scene
 * and tapping whatever the scene is waiting for. The loop runs at most 1200 rounds; in each it
 * pumps the app, then picks one action from the scene's type and the tutorial step, reading
 * visibility and touchability of private actors by name. loginStep keeps one-time taps in a shared
 * boolean array, so the hero and its Select are chosen only once. The run ends when MainScene
 * reaches step 21 after the reward screen, and the asserts then check the stars, the step and the
 * server's record.
 */
package com.ralvanix.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.dialog.DialogHeroInfo;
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

import stubserver.Player;
import stubserver.StubServers;

/**
 * The core path of a new player through MainActivity: log in, intro, choose a
 * main hero, MainScene's tutorial to stage 1-1, the map run with its boss, the reward screen and
 * back to MainScene at tutorial step 21.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class NewPlayerPathTest {
	@Test
	public void newPlayerClearsStageOneOne() throws Exception {
		ActivityController<MainActivity> controller = Play.start();
		try {
			// Index 0 is set once the first main hero is tapped, index 1 once its Select is
			// tapped, so neither repeats on later rounds.
			boolean[] tapped = new boolean[2]; // the main hero, Select in its info
			boolean result_seen = false;
			for (int i = 0; i < 1200; i++) {
				Play.pump(100);
				Scene scene = Play.game().getCurrentScene();
				int step = DoodleHelper.getInstance().getTutorialStep();
				if (scene instanceof LoginScene) {
					loginStep(scene, tapped);
				} else if (scene instanceof MainScene) {
					// Step 21 counts only after the reward screen was seen; seeing step 21 before
					// the stage was played would not end the loop.
					if (result_seen && step == 21) break;
					// By step 2 the main hero chosen at login must already be saved on the server.
					if (step == 2) assertNotEquals("main hero set on the server", -1, player().main_role_id);
					// text steps take any tap, the others the control in the tutorial's hole
					if (((Actor) field(scene, "tutorial_group")).visible) Play.tap((Actor) field(scene, "tutorial_button"));
					else if (((Actor) field(scene, "tutorial_focus")).visible) Play.tap((Actor) field(scene, "tutorial_focus"));
					Play.pump(500);
				} else if (scene instanceof GameScene) {
					Actor go = (Actor) field(scene, "button_go"), boss = (Actor) field(scene, "boss_warning");
					Actor[] heros = (Actor[]) field(scene, "heros");
					if (((Actor) field(scene, "group_story")).visible) Play.tap((Actor) field(scene, "story_shadow"));
					else if (((Actor) field(scene, "tutorial_group")).visible) Play.tap((Actor) field(scene, "tutorial_button"));
					else if (step == 15) drag(heros[3], heros[1]);
					else if (boss.visible && boss.touchable == Touchable.enabled) Play.tap(boss);
					else if (go.visible && go.touchable == Touchable.enabled && go.getActions().size == 0) Play.tap(go);
				} else if (scene instanceof VersusScene) {
					Actor result = (Actor) field(scene, "result_color_bg");
					if (result.visible) Play.tap(result);
				} else if (scene instanceof GameResultScene) {
					result_seen = true;
					Play.tap((Actor) field(scene, "button_background"));
				}
			}
			assertTrue("back in MainScene after the rewards", result_seen && Play.game().getCurrentScene() instanceof MainScene);
			assertEquals("tutorial step 21", 21, DoodleHelper.getInstance().getTutorialStep());
			assertTrue("stars for stage 1-1", GamePreferences.getMapStar(100) >= 1);
			// map_normal of 100 on the server means stage 1-1 was settled there, not only starred
			// locally.
			assertEquals("stage 1-1 cleared and settled on the server", 100, player().map_normal);
		} finally {
			controller.pause().stop().destroy();
			StubServers.stop();
		}
	}

	/** Next tap in LoginScene on a new player's path: the intro texts, the first main hero, its Select, touch to start. */
	static void loginStep(Scene scene, boolean[] tapped) throws Exception {
		Actor touch_to_start = (Actor) field(scene, "touch_to_start");
		Actor roles = (Actor) field(scene, "select_main_role_group");
		Object dialog = Play.game().getDialogStage().getDialogOnTop();
		if (dialog instanceof DialogHeroInfo && !tapped[1]) {
			Play.pump(1000);
			Play.tap((Actor) field(dialog, "button_select"));
			tapped[1] = true;
		} else if (((Actor) field(scene, "tutorial_group")).visible) {
			Play.tap(240, 400);
		} else if (roles.visible && roles.getColor().a > 0.99f && !tapped[0]) {
			Play.tap(((Actor[]) field(scene, "button_role"))[0]);
			tapped[0] = true;
		} else if (touch_to_start.visible && (Integer) field(scene, "state_texture") == Play.field(LoginScene.class,
				"STATE_IDLE").getInt(null)) {
			Play.tap(touch_to_start);
		}
	}

	private static Object field(Object owner, String name) throws Exception {
		return Play.field(owner.getClass(), name).get(owner);
	}

	/** The server stand-in's record of this player. */
	private static Player player() {
		return StubServers.getPlayer(ItemManager.getInstance().getUser().user_id);
	}

	/** Drags one actor's middle onto another's (the scene's stage is the 480x800 window, y up). */
	private static void drag(Actor from, Actor to) throws Exception {
		float[] a = middle(from), b = middle(to);
		// Stage y grows upward and screen y downward, so a middle at stage y 300 becomes screen y
		// 500.
		Play.drag((int) a[0], (int) (800 - a[1]), (int) b[0], (int) (800 - b[1]));
		Play.pump(500);
	}

	private static float[] middle(Actor actor) {
		float x = actor.getWidth() / 2, y = actor.getHeight() / 2;
		// The middle in stage coordinates is half the size plus the positions of the actor and of
		// each parent; for example, an actor at (10, 20) sized 40x60 in a group at (100, 200)
		// gives (130, 250). The sum is right only while no actor in the chain is scaled or
		// rotated.
		for (Actor a = actor; a != null; a = a.getParent()) {
			x += a.getX();
			y += a.getY();
		}
		return new float[] {x, y};
	}
}
