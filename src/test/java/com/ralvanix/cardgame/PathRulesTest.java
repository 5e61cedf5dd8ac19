/*
 * Plays four rules of a new player's route through MainActivity against StubServers: a blank name
 * sends no rename, no strength leads to the buy offer, the sweep count label fits on one text
 * line, and a battle far too hard ends in the revive offer. Each test logs in a returning player
 * with RenameAndSecondRunTest.comeBack, changing the server record first, then drives the screen
 * with Play's pixel taps and frame pumps. The class has no @After, so each test keeps its
 * controller local and closes the app and stops the servers in its own finally block.
 */
package com.ralvanix.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.badlogic.gdx.graphics.WindowImage;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.dialog.DialogBuyStrength;
import com.ralvanix.cardgame.dialog.DialogGameRelive;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.actor.XBitmapFontActor;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.scene.GameScene;
import com.ralvanix.cardgame.scene.MainBossTips;
import com.ralvanix.cardgame.scene.MainScene;
import com.ralvanix.cardgame.scene.MainSelectFriendStage;
import com.ralvanix.cardgame.scene.map.MainMapStage;
import com.ralvanix.cardgame.scene.map.MapNormalStage;
import com.ralvanix.cardgame.utils.SDCardUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import stubserver.Player;
import stubserver.StubServers;

/** Rules the new player's path rests on, played through MainActivity against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class PathRulesTest {
	@Test
	public void blankNameSendsNothing() throws Exception {
		ActivityController<MainActivity> controller = null;
		// Kept so System.out can be restored both after typing and in finally, if an assertion
		// fails while the trace is still captured.
		PrintStream out = System.out;
		try {
			controller = RenameAndSecondRunTest.comeBack(-1, player -> { });
			// The server's record of the logged-in user, found by the client's user id.
			Player player = StubServers.getPlayer(ItemManager.getInstance().getUser().user_id);
			String name = player.user_name;
			Play.tap(140, 20); // the name
			Play.pump(1000);
			Dialog dialog = ShadowDialog.getLatestDialog();
			// DialogEditName is a native Android dialog, hence ShadowDialog rather than the game's
			// dialog stage.
			assertTrue(dialog instanceof DialogEditName && dialog.isShowing());
			// the server's request trace, as it prints it
			ByteArrayOutputStream trace = new ByteArrayOutputStream();
			// Autoflush, so every request line the server prints is in trace before it is
			// searched.
			System.setOut(new PrintStream(trace, true));
			// Three spaces into the name field, then its yes button.
			Play.type("   ");
			Play.pump(3000);
			// Restored before asserting, so failure messages go to the console.
			System.setOut(out);
			assertFalse(dialog.isShowing());
			// The server prints "[game] 13 " for a request of api 13, so its absence means no
			// rename was sent.
			assertFalse("api 13 sent", trace.toString().contains("[game] 13 "));
			// Neither the server nor the client may take the blank name.
			assertEquals(name, player.user_name);
			assertEquals(name, ItemManager.getInstance().getUserName());
		} finally {
			System.setOut(out);
			if (controller != null) controller.pause().stop().destroy();
			StubServers.stop();
		}
	}

	@Test
	public void noStrengthOffersToBuySome() throws Exception {
		ActivityController<MainActivity> controller = null;
		try {
			controller = RenameAndSecondRunTest.comeBack(-1, player -> {
				// map_normal 100 is the record of a player who has cleared stage 1-1.
				player.map_normal = 100;
				player.strength = 0;
				player.strength_timestamp = System.currentTimeMillis();
			});
			// QUEST, the first chapter, its newest stage
			int[][] taps = {{146, 745}, {253, 600}, {240, 302}};
			for (int[] xy : taps) {
				Play.tap(xy[0], xy[1]);
				Play.pump(2000);
			}
			// With strength 0, opening the stage must bring up the offer to buy strength.
			assertTrue(Play.game().getDialogStage().getDialogOnTop() instanceof DialogBuyStrength);
		} finally {
			if (controller != null) controller.pause().stop().destroy();
			StubServers.stop();
		}
	}

	@Test
	public void sweepCountOnOneLine() throws Exception {
		ActivityController<MainActivity> controller = null;
		try {
			controller = RenameAndSecondRunTest.comeBack(-1, player -> player.map_normal = 100);
			// QUEST, the first chapter, stage 1-1 under the newest (1-2)
			int[][] taps = {{146, 745}, {253, 600}, {240, 410}};
			for (int[] xy : taps) {
				Play.tap(xy[0], xy[1]);
				Play.pump(2000);
			}
			MainScene main = (MainScene) Play.game().getCurrentScene();
			MainBossTips tips = (MainBossTips) Play.field(MainScene.class, "boss_tips_stage").get(main);
			// Private fields read reflectively: the boss info panel and its free-count label.
			XBitmapFontActor count = (XBitmapFontActor) Play.field(MainBossTips.class, "text_free_count").get(tips);
			assertTrue(tips.visible && count.visible);
			// Twenty sweeps left, shown in parentheses.
			assertEquals("(20)", count.getText().toString());
			// the rows the label paints (the screen with it less the screen without it), from its top
			// down to the news ticker, which scrolls
			Actor news = (Actor) Play.field(MainScene.class, "text_news").get(main);
			// Drawn into a new ARGB buffer, so the comparison keeps this frame's pixels whatever
			// getImage returns on the next call.
			BufferedImage with = copy(WindowImage.getInstance().getImage());
			// Hiding the label and running frames redraws the same screen without it.
			count.setVisible(false);
			Play.pump(100);
			BufferedImage without = WindowImage.getInstance().getImage();
			// top starts below the image and bottom above it, so if no pixel differs bottom < top
			// and the assertion fails.
			int top = with.getHeight(), bottom = -1;
			// Game y counts up from the bottom, so height - y gives screen rows; the scan stops
			// above the news ticker, whose scrolling would differ between the two images.
			for (int y = with.getHeight() - (int) count.y; y < with.getHeight() - news.y; y++)
				for (int x = 0; x < with.getWidth(); x++)
					if (with.getRGB(x, y) != without.getRGB(x, y)) {
						top = Math.min(top, y);
						bottom = Math.max(bottom, y);
					}
			// The label's changed rows must span less than font 2's line height, that is, one line
			// of text.
			assertTrue("painted rows " + top + "-" + bottom, bottom >= top
					&& bottom - top < Textures.getInstance().getBitmapFont(2).getLineHeight());
		} finally {
			if (controller != null) controller.pause().stop().destroy();
			StubServers.stop();
		}
	}

	private static BufferedImage copy(BufferedImage image) {
		// A new buffer of the same size with the source drawn onto it at the origin.
		BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
		result.createGraphics().drawImage(image, 0, 0, null);
		return result;
	}

	@Test
	public void lostBattleOffersRevive() throws Exception {
		ActivityController<MainActivity> controller = null;
		try {
			// ten chapters cleared with the starting heroes: the eleventh is far too strong for them
			controller = RenameAndSecondRunTest.comeBack(-1, player -> player.map_normal = 900500);
			// Tutorial 360 is marked seen so it does not stop the battle.
			GamePreferences.setTutorialShowed(360, true);
			// the map art such a player has downloaded before (else the game offers to download it)
			Files.copy(new File(StubServers.ASSETS_DIR, "images/map/c5.png").toPath(), new File(SDCardUtils.SDCARD_DIR, "c1.png").toPath());
			MainScene main = (MainScene) Play.game().getCurrentScene();
			Play.tap(146, 745); // QUEST
			Play.pump(2000);
			Object map = Play.field(MainScene.class, "map_stage").get(main);
			Object normal = Play.field(MainMapStage.class, "normal_stage").get(map);
			// Index 10 of maps_big is the eleventh chapter's node.
			Play.tap(((Actor[]) Play.field(MapNormalStage.class, "maps_big").get(normal))[10]);
			Play.pump(2000);
			// The row tap is retried up to three times until stage 8, the boss info, shows.
			for (int i = 0; i < 3 && !main.getStage(8).visible; i++) {
				Play.tap(240, 302); // the newest stage
				Play.pump(2000);
			}
			Play.tap(240, 621); // START
			Play.pump(2000);
			// Stage 7 is the helper choice; SKIP goes into the battle with no helper.
			Play.tap((Actor) Play.field(MainSelectFriendStage.class, "button_skip").get(main.getStage(7)));
			Play.pump(2000);
			IDialog top = null;
			// At most 90 rounds of one second each, ending as soon as the revive dialog is on top.
			for (int i = 0; i < 90 && !(top instanceof DialogGameRelive); i++) {
				Play.pump(1000);
				top = Play.game().getDialogStage().getDialogOnTop();
				// Outside GameScene, or with any game dialog open, it only waits.
				if (!(Play.game().getCurrentScene() instanceof GameScene) || top != null) continue;
				GameScene game = (GameScene) Play.game().getCurrentScene();
				// Taps the first of these prompts that is visible and still on a stage, one per
				// second, to move the battle on.
				for (String name : new String[] {"boss_warning", "button_go", "story_shadow"}) {
					Actor actor = (Actor) Play.field(GameScene.class, name).get(game);
					if (actor != null && actor.visible && actor.getStage() != null) {
						Play.tap(actor);
						break;
					}
				}
			}
			// The failure message names whatever dialog was on top instead.
			assertTrue("revive offered, not " + top, top instanceof DialogGameRelive);
		} finally {
			if (controller != null) controller.pause().stop().destroy();
			StubServers.stop();
		}
	}
}
