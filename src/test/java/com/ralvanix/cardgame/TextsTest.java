/*
 * Starts the game under Robolectric on a 480 by 800 mdpi screen and checks the English texts two
 * ways. The first test scans every .java file under src/main/java for literal
 * LocaleManager.getString calls and asks LocaleManager for each name. The second sets each
 * tutorial step and reads MainScene's on-screen text, then reads other scenes' tutorial lines
 * straight from LocaleManager. Both tear down the activity and StubServers in finally, so a
 * failure leaves neither running into the next test.
 */
package com.ralvanix.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.engine.actor.XBitmapFontActor;
import com.ralvanix.cardgame.scene.MainScene;
import com.ralvanix.cardgame.utils.LocaleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import stubserver.StubServers;

/** The English texts the game loads at its start, as the player reads them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class TextsTest {
	/** Every name the game's code asks LocaleManager.getString for has a text. */
	@Test
	public void everyNameHasItsText() throws Exception {
		ActivityController<MainActivity> controller = Play.start();
		try {
			Play.pump(500);
			// Ten names are seeded by hand, on top of the literal calls the scan below finds.
			List<String> names = new ArrayList<>(List.of("SKILL_TITLE_0", "SKILL_TITLE_1", "SKILL_TITLE_2", "HOME", "TASK",
					"BATTLE", "STORE", "FRIEND", "MAP_DESP_0", "MAP_DESP_5"));
			// Matches only a single string literal argument, with spaces allowed: getString(
			// "HOME" ) matches, while getString(name) or a concatenation does not.
			Pattern call = Pattern.compile("LocaleManager\\.getString\\(\\s*\"(\\w+)\"\\s*\\)");
			try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
				// The cast turns the filtered stream's iterator into an Iterable for the loop; the
				// try-with-resources closes the directory walk.
				for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
					Matcher m = call.matcher(new String(Files.readAllBytes(file), "UTF-8"));
					while (m.find()) names.add(m.group(1));
				}
			}
			// If the pattern stops matching, this fails instead of passing on the ten seeded names
			// alone.
			assertTrue(names.size() > 200);
			for (String name : names) {
				String text = LocaleManager.getString(name);
				// Null, empty or whitespace-only text fails, naming the key.
				assertTrue(name + " has no text", text != null && !text.trim().isEmpty());
			}
		} finally {
			controller.pause().stop().destroy();
			StubServers.stop();
		}
	}

	/** Each tutorial step shows its own text: MainScene's on the screen, other scenes' by the line their code reads. */
	@Test
	public void tutorialStepsShowTheirText() throws Exception {
		ActivityController<MainActivity> controller = null;
		try {
			controller = RenameAndSecondRunTest.comeBack(-1, player -> { });
			// past the level gates of tutorials 40 to 270, without the art download login offers at level 5
			ItemManager.getInstance().getUser().level = 15;
			MainScene scene = (MainScene) Play.game().getCurrentScene();
			XBitmapFontActor text = (XBitmapFontActor) Play.field(MainScene.class, "tutorial_text").get(scene);
			// Pairs of a step number and a fragment its text must contain, so wording around the
			// fragment may change.
			String[][] steps = {{"21", "Victory"}, {"24", "Clear every stage"}, {"40", "level 5"}, {"46", "Add more heroes"},
					{"70", "eat other heroes"}, {"77", "Exp cards"}, {"80", "Enhanced heroes"}, {"90", "can evolve"},
					{"93", "material heroes"}, {"96", "Evolved"}, {"150", "Facebook"}, {"200", "collection"}, {"210", "tasks"},
					{"220", "messages"}, {"230", "Add friends"}, {"232", "Search for a player"}, {"233", "30 minutes"},
					{"250", "Elite"}, {"260", "Event maps"}, {"270", "level 15"}, {"272", "opponents"}, {"274", "Your rank"},
					{"276", "Check the ladder"}, {"278", "arena ranking"}, {"282", "by your rank"}, {"284", "best teams"},
					{"286", "history"}, {"289", "CHALLENGE"}, {"410", "REWARD"}, {"420", "fragments"}, {"460", "Clear every stage"}};
			for (String[] step : steps) {
				DoodleHelper.getInstance().setTutorialStep(Integer.parseInt(step[0]), 0);
				// Checking that the step took first means a refused step fails on its number
				// rather than on the previous step's text.
				assertEquals(Integer.parseInt(step[0]), DoodleHelper.getInstance().getTutorialStep());
				assertTrue("step " + step[0] + ": " + text.getText(), text.getText().toString().contains(step[1]));
			}
			// login 0 and 1, GameScene 13, 14, 16, 19 and 360, SlotScene 44, GameResultScene 350, PVPGameScene 291, 293, 400
			Object[][] lines = {{LocaleManager.tutorial_step_0, "Welcome"}, {LocaleManager.tutorial_step_1, "Choose the hero"},
					{LocaleManager.tutorial_step_7, "your team on the map"}, {LocaleManager.tutorial_step_8, "Drag"},
					{LocaleManager.tutorial_step_6, "GO"}, {LocaleManager.tutorial_step_9, "BOSS"},
					{LocaleManager.tutorial_step_43, "speed"}, {LocaleManager.tutorial_step_18, "new hero"},
					{LocaleManager.tutorial_step_44, "exp card"}, {LocaleManager.tutorial_step_56, "about to start"},
					{LocaleManager.tutorial_step_57, "Good luck"}, {LocaleManager.tutorial_step_58, "battle over"}};
			for (Object[] line : lines) {
				String got = LocaleManager.getTutorialString((Integer) line[0]);
				// The message shows the constant and the text actually returned.
				assertTrue(line[0] + ": " + got, got.contains((String) line[1]));
			}
		} finally {
			// controller stays null if comeBack throws, so only a started activity is torn down.
			if (controller != null) controller.pause().stop().destroy();
			StubServers.stop();
		}
	}
}
