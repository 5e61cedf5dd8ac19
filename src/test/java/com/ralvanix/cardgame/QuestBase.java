/*
 * Shared groundwork for quest tests: comeBack logs in a returning player of a chosen level and
 * waits on the quest map. openStage picks a chapter and a stage row and waits for MainScene's
 * stage 8, the boss info; start then goes through START and the helper choice on stage 7 into a
 * playable GameScene, and toStage chains all three. The static helpers read MainScene and
 * GameScene fields reflectively and poll through until, so waits follow screen state rather than
 * fixed delays. close after each test destroys the controller that comeBack stored and stops the
 * servers.
 */
package com.ralvanix.cardgame;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.actor.TextActor;
import com.ralvanix.cardgame.scene.GameScene;
import com.ralvanix.cardgame.scene.MainScene;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.function.Consumer;

import stubserver.Player;
import stubserver.StubServers;

/**
 * What MapsTest, ExplorationTest and ResultTest share: a returning player on the quest maps, the
 * way into a stage and its run, and the app closed after each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public abstract class QuestBase {
	/**
	 * Set by comeBack; stays null if a test fails before logging in.
	 */
	protected ActivityController<MainActivity> controller;

	@After
	public void close() {
		if (controller != null) controller.pause().stop().destroy();
		StubServers.stop();
	}

	/**
	 * A returning player of that level (the level tutorials seen, speed tutorial 360 too) who has
	 * cleared stage 1-1, the server's record changed by change; returns at MainScene's map stage.
	 */
	void comeBack(int level, Consumer<Player> change) throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> {
			// Level 15 gives 50 × 15 × 14 = 10500; level 1 gives 0.
			player.exp_total = 50L * level * (level - 1); // ItemManager's experience for the level
			player.map_normal = 100;
			// Pairs of tutorial id and level: a tutorial is marked seen only when level reaches
			// it, so level 7 has seen 40 and 70 but not 90; 360 counts as seen for every level
			// from 1.
			int[][] tutorials = {{40, 5}, {70, 7}, {90, 8}, {150, 10}, {270, 15}, {360, 1}};
			for (int[] tutorial : tutorials) GamePreferences.setTutorialShowed(tutorial[0], level >= tutorial[1]);
			GamePreferences.setStoryShowed(1000, -1); // stage 1-1's story read
			// Runs last, so a test's change can override any of the settings above.
			change.accept(player);
		});
		Play.tap(146, 745); // QUEST
		// Identity comparison: the map stage has become MainScene's current stage.
		until(() -> HeroCardsTest.field(main(), "current_stage") == HeroCardsTest.field(main(), "map_stage"));
		Play.pump(1000); // it slides in
	}

	static MainScene main() {
		return (MainScene) Play.game().getCurrentScene();
	}

	/** A map stage of MainScene's quest stage: normal_stage, special_stage or activity_stage. */
	static Object stage(String name) throws Exception {
		return HeroCardsTest.field(HeroCardsTest.field(main(), "map_stage"), name);
	}

	/** The first chapter, then the stage in the row at screen y (the newest at 302, the one before at 410): its boss info. */
	static void openStage(int y) throws Exception {
		openStage(253, 600, y);
	}

	/** The chapter node at screen x, y, then the stage in the row at screen y_row: its boss info. */
	static void openStage(int x, int y, int y_row) throws Exception {
		Play.tap(x, y);
		// Waits until the chapter's list of stages shows.
		until(() -> ((Actor) HeroCardsTest.field(stage("normal_stage"), "map_small_list")).visible);
		Play.pump(500);
		Play.tap(240, y_row);
		// Stage 8 is the boss info panel.
		until(() -> main().getStage(8).visible);
		Play.pump(500);
	}

	static IDialog top() {
		return Play.game().getDialogStage().getDialogOnTop();
	}

	/** START in the boss info, then the first helper: on to the map. */
	static void start() throws Exception {
		start(true);
	}

	/** START in the boss info, then the first helper or none (SKIP): on to the map. */
	static void start(boolean helper) throws Exception {
		HeroCardsTest.tap(main().getStage(8), "button_start");
		until(() -> main().getStage(7).visible);
		Play.pump(500);
		// (240, 390) is where the first helper row is tapped.
		if (helper) Play.tap(240, 390);
		else HeroCardsTest.tap(main().getStage(7), "button_skip");
		// Waits until GameScene is current and button_go takes taps, so the caller can act on the
		// map at once.
		until(() -> Play.game().getCurrentScene() instanceof GameScene && ((Actor) HeroCardsTest.field(Play.game().getCurrentScene(),
				"button_go")).touchable == Touchable.enabled);
	}

	/** True when a text actor of the stage shows text (an unlock hint shows for 1.3 s). */
	static boolean shows(Object stage, String text) throws Exception {
		// Stage's private root group, read reflectively, is where the search starts.
		return shows((Group) Play.field(Stage.class, "root").get(stage), text);
	}

	private static boolean shows(Group group, String text) {
		for (Actor actor : group.getChildren()) {
			// Depth-first through nested groups; only an exact match of the whole text counts.
			if (actor instanceof TextActor && text.equals(((TextActor) actor).getText().toString())) return true;
			if (actor instanceof Group && shows((Group) actor, text)) return true;
		}
		return false;
	}

	/** Runs frames until the check holds (twenty seconds at most). */
	static void until(PaidAsShownTest.Check check) throws Exception {
		// Up to 200 pumps of seven 16 ms frames each, about 22 s of game time, and it returns
		// without failing on timeout.
		for (int i = 0; i < 200 && !check.ok(); i++) Play.pump(100);
	}
	static GameScene game() {
		return (GameScene) Play.game().getCurrentScene();
	}

	/** True when the GameScene actor is shown and takes taps. */
	static boolean ready(String name) throws Exception {
		if (!(Play.game().getCurrentScene() instanceof GameScene)) return false;
		Actor actor = (Actor) HeroCardsTest.field(game(), name);
		// No running actions means the actor is not mid-animation, so a tap lands on it as it
		// stands.
		return actor.visible && actor.touchable == Touchable.enabled && actor.getActions().size == 0;
	}

	/** True when GameScene's flashing BOSS takes taps. */
	static boolean bossReady() throws Exception {
		if (!(Play.game().getCurrentScene() instanceof GameScene)) return false;
		Actor boss = (Actor) HeroCardsTest.field(game(), "boss_warning");
		// Unlike ready, running actions are not checked, since the BOSS warning keeps flashing
		// while it takes taps.
		return boss.visible && boss.touchable == Touchable.enabled;
	}

	/** A returning player (comeBack, at the fastest speed) in the first chapter's stage at row y, with a helper. */
	void toStage(int level, int y, Consumer<Player> change) throws Exception {
		comeBack(level, player -> {
			// The fastest speed is set before change, so a test's change may set another.
			GamePreferences.setSpeedDefault(0.3f);
			change.accept(player);
		});
		openStage(y);
		start();
	}
}
