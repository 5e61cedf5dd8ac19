/*
 * Plays map runs in GameScene through QuestBase's entry helpers: toStage, or comeBack, openStage
 * and start, each taking a change to apply to the stub player first. The tests cover reading the
 * stage story, watching a fight to its end, the speed button tutorial, pausing then retreating,
 * and reviving or giving up after a lost fight. Each checks both the client's widgets and the stub
 * server's Player fields, such as coin, diamond and run. toDefeat builds the lost-fight state that
 * the last two tests start from, by taking a far-advanced player with only the starting heroes
 * into a chapter they cannot win.
 */
package com.ralvanix.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.dialog.DialogGameExit;
import com.ralvanix.cardgame.dialog.DialogGamePaused;
import com.ralvanix.cardgame.dialog.DialogGamePickup;
import com.ralvanix.cardgame.dialog.DialogGameRelive;
import com.ralvanix.cardgame.dialog.DialogWarning;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.scene.GameScene;
import com.ralvanix.cardgame.scene.MainScene;
import com.ralvanix.cardgame.scene.Versus;
import com.ralvanix.cardgame.scene.VersusScene;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.SDCardUtils;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.Consumer;

import stubserver.Player;
import stubserver.StubServers;

/** A map run in GameScene (tutorial 360) through MainActivity, at the fast speed where speed is not the job. */
public class ExplorationTest extends QuestBase {
	/** Stage 1-1's story shows on a first visit, taps read it through, and it is kept as read. */
	@Test
	public void readTheStageStory() throws Exception {
		// Setting story 1000 to 0 makes it unread. Once it has been read, the stored value is -1.
		toStage(1, 410, player -> GamePreferences.setStoryShowed(1000, 0));
		Actor story = (Actor) HeroCardsTest.field(game(), "group_story");
		assertTrue(story.visible);
		// Up to 100 taps, 300 ms apart, stopping once the story group hides.
		for (int i = 0; i < 100 && story.visible; i++) {
			Play.tap((Actor) HeroCardsTest.field(game(), "story_shadow"));
			Play.pump(300);
		}
		until(() -> ready("button_go"));
		assertEquals(-1, GamePreferences.getStoryShowed(1000));
		assertTrue(ready("button_go"));
	}

	/**
	 * The first fight of a run (a monster's, or the boss's when the steps bring none) is replayed
	 * round by round to the server's outcome: every enemy down.
	 */
	@Test
	public void watchAMonsterFight() throws Exception {
		toStage(1, 302, player -> { });
		// Up to 300 polls of 100 ms. The scene is re-read every time, because the run can switch
		// between GameScene and VersusScene.
		for (int i = 0; i < 300; i++) {
			Play.pump(100);
			Object scene = Play.game().getCurrentScene();
			if (!(scene instanceof GameScene || scene instanceof VersusScene)) continue; // TransferScene between them
			Object rounds = HeroCardsTest.field(HeroCardsTest.field(scene, "battle"), "round_list");
			// A GameScene fight counts as over once round_list is non-empty and go is ready again.
			boolean fought = rounds != null && !((ArrayList<?>) rounds).isEmpty();
			// In VersusScene the end is the visible result stage instead.
			if (scene instanceof VersusScene ? ((Stage) HeroCardsTest.field(scene, "result_stage")).visible : fought && ready("button_go")) break;
			if (ready("button_go")) HeroCardsTest.tap(game(), "button_go");
			else if (bossReady()) HeroCardsTest.tap(game(), "boss_warning");
		}
		assertEquals("every enemy down", 1, ((Versus) HeroCardsTest.field(Play.game().getCurrentScene(), "battle")).checkWin());
	}

	/**
	 * Tutorial 360 on the first run after the guided ones points at the speed button: a tap saves
	 * the next speed (0.6); the fastest (0.3) is for buyers, so the next tap hints and goes back to 0.85.
	 */
	@Test
	public void speedButton() throws Exception {
		toStage(1, 302, player -> {
			// The tutorial is unshown and the speed is 0.85, the slowest of the three values, so
			// the first tap moves to 0.6.
			GamePreferences.setTutorialShowed(360, false);
			GamePreferences.setSpeedDefault(0.85f);
		});
		// Steps go from 360 to 361 on the tutorial tap, then to -1 once the speed button is
		// tapped.
		assertEquals(360, HeroCardsTest.step());
		HeroCardsTest.tap(game(), "tutorial_button");
		Play.pump(300);
		assertEquals(361, HeroCardsTest.step());
		HeroCardsTest.tap(game(), "button_speed_up");
		assertEquals(-1, HeroCardsTest.step());
		assertTrue(GamePreferences.isTutorialShowed(360));
		assertEquals(0.6f, GamePreferences.getSpeedDefault(), 0);
		// A pause lets the first tap's effect finish before the second tap.
		Play.pump(600);
		HeroCardsTest.tap(game(), "button_speed_up");
		assertTrue(shows(HeroCardsTest.field(game(), "effect_text_stage"), LocaleManager.getString("UNLOCK_PAY")));
		// Without a purchase, the cycle skips 0.3 and wraps back to 0.85.
		assertEquals(0.85f, GamePreferences.getSpeedDefault(), 0);
	}

	/**
	 * PAUSE shows the run's pickups (up to the step before the last, as DialogGamePickup counts
	 * the last step's as settled); RETREAT leaves the map (api 7 type 1) without them.
	 */
	@Test
	public void pauseThenRetreat() throws Exception {
		toStage(1, 302, player -> { });
		Player player = HeroCardsTest.player();
		// before holds total_coin as it was just before the last of the two go taps, and the
		// pickup dialog must show exactly that.
		long coin = player.coin, before = 0;
		for (int i = 0; i < 2; i++) {
			before = (Long) HeroCardsTest.field(game(), "total_coin");
			HeroCardsTest.tap(game(), "button_go");
			until(() -> ready("button_go"));
		}
		HeroCardsTest.tap(game(), "button_pause");
		until(() -> top() instanceof DialogGamePaused);
		HeroCardsTest.tap(top(), "button_pickup");
		until(() -> top() instanceof DialogGamePickup);
		assertEquals("" + before, ((BitmapFontActor) HeroCardsTest.field(top(), "text_coin")).getText().toString());
		// Back closes the pickup dialog without leaving the run.
		Play.back();
		until(() -> top() == null);
		Play.pump(500);
		HeroCardsTest.tap(game(), "button_pause");
		until(() -> top() instanceof DialogGamePaused);
		HeroCardsTest.tap(top(), "button_exit");
		until(() -> top() instanceof DialogGameExit);
		HeroCardsTest.tap(top(), "bt_confirm");
		// Waits for both the scene change and the server dropping the run, since each can happen
		// without the other.
		until(() -> Play.game().getCurrentScene() instanceof MainScene && player.run == null);
		assertNull(player.run);
		// Coin unchanged, because retreat settles nothing. The main scene's current stage must be
		// its map stage again.
		assertEquals(coin, player.coin);
		assertEquals(HeroCardsTest.field(main(), "map_stage"), HeroCardsTest.field(main(), "current_stage"));
	}

	/** REVIVE after a lost fight: 10 diamonds, paid on the server, and the fight is fought again. */
	@Test
	public void reviveAfterDefeat() throws Exception {
		toDefeat(player -> { });
		Player player = HeroCardsTest.player();
		long diamond = player.diamond;
		HeroCardsTest.tap(top(), "button_confirm");
		// Waits for the server's copy to change, then checks the drop was exactly 10.
		until(() -> player.diamond != diamond);
		assertEquals(diamond - 10, player.diamond);
		until(() -> top() instanceof DialogGameRelive || ready("button_go"));
		// The client's diamond count must match the server's after the revive.
		assertEquals(player.diamond, ItemManager.getInstance().getDiamond());
	}

	/**
	 * With fewer than 10 diamonds REVIVE only warns (type 2); giving up then settles nothing (api 7
	 * type 1), and EXIT on the lose panel goes back to the map.
	 */
	@Test
	public void tooFewDiamondsThenGiveUp() throws Exception {
		// 5 diamonds, below the 10 a revive costs.
		toDefeat(player -> player.diamond = 5);
		Player player = HeroCardsTest.player();
		long coin = player.coin;
		HeroCardsTest.tap(top(), "button_confirm");
		until(() -> top() instanceof DialogWarning);
		assertEquals(2, ((DialogWarning) top()).getWarnType());
		HeroCardsTest.tap(top(), "button_close");
		until(() -> top() instanceof DialogGameRelive);
		Play.pump(300);
		HeroCardsTest.tap(top(), "button_cancel");
		Actor panel = (Actor) HeroCardsTest.field(Play.game().getCurrentScene(), "result_lose_group");
		// An empty action list means the lose panel's show animation has finished, so its exit
		// button can take the tap.
		until(() -> player.run == null && panel.visible && panel.getActions().size == 0);
		assertNull(player.run);
		HeroCardsTest.tap(Play.game().getCurrentScene(), "result_lose_button_exit");
		until(() -> Play.game().getCurrentScene() instanceof MainScene);
		assertEquals(HeroCardsTest.field(main(), "map_stage"), HeroCardsTest.field(main(), "current_stage"));
		assertEquals(coin, player.coin);
		// Diamonds stay at 5, since the warning path charged nothing.
		assertEquals(5, player.diamond);
	}

	/**
	 * Ten chapters cleared with the starting heroes, no helper: the eleventh's first fight is lost
	 * (a monster's in GameScene, or the boss's in VersusScene, which offers the same dialog).
	 */
	private void toDefeat(Consumer<Player> change) throws Exception {
		comeBack(1, player -> {
			// Speed 0.3 keeps the losing run short. change runs last, so a test can override these
			// values.
			player.map_normal = 900500;
			GamePreferences.setSpeedDefault(0.3f);
			change.accept(player);
		});
		// the map art such a player has downloaded before (else the game offers to download it)
		Files.copy(new File(StubServers.ASSETS_DIR, "images/map/c5.png").toPath(), new File(SDCardUtils.SDCARD_DIR, "c1.png").toPath());
		openStage(268, 350, 302); // the eleventh chapter, the newest, where the map is centred
		start(false);
		// Up to 600 pumps of 100 ms, stopping once the revive dialog opens. Go and the boss
		// warning are tapped whenever they are ready.
		for (int i = 0; i < 600 && !(top() instanceof DialogGameRelive); i++) {
			Play.pump(100);
			if (ready("button_go")) HeroCardsTest.tap(game(), "button_go");
			else if (bossReady()) HeroCardsTest.tap(game(), "boss_warning");
		}
		// A last pump lets the revive dialog settle before the caller taps it.
		Play.pump(500);
	}
}
