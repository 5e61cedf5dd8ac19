/*
 * Runs a fresh start with Korean or Japanese device qualifiers all the way to MainScene, checking
 * the tutorial texts on the way. The loop lets NewPlayerPathTest.loginStep drive the login scene
 * and, whenever the tutorial box is up, checks its text with readable. readable fails at once on
 * any character the actor's bitmap font lacks, and otherwise reports whether the expected words
 * are shown.
 */
package com.ralvanix.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralvanix.cardgame.engine.Scene;
import com.ralvanix.cardgame.engine.actor.XBitmapFontActor;
import com.ralvanix.cardgame.scene.LoginScene;
import com.ralvanix.cardgame.scene.MainScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServers;

/**
 * A Korean and a Japanese device: the new player's start, the intro tutorial and the main hero
 * choice lead to MainScene, whose tutorial text is in the device's language and drawn with glyphs
 * its font holds.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalesTest {
	@Test
	@Config(qualifiers = "ko-w480dp-h800dp-mdpi")
	public void koreanDevice() throws Exception {
		reachMainScene("어서 오세요", "여정이 시작됩니다");
	}

	@Test
	@Config(qualifiers = "ja-w480dp-h800dp-mdpi")
	public void japaneseDevice() throws Exception {
		reachMainScene("ようこそ", "ここから旅が始まります");
	}

	/** Plays to MainScene; intro is in the login tutorial's first text, main in MainScene's step 2. */
	private static void reachMainScene(String intro, String main) throws Exception {
		ActivityController<MainActivity> controller = Play.start();
		try {
			boolean intro_seen = false;
			// Kept across loop rounds and handed to loginStep each frame, so what it records
			// survives between frames.
			boolean[] tapped = new boolean[2];
			// Up to 600 rounds of 100 ms, one minute, stopping as soon as MainScene is current.
			for (int i = 0; i < 600 && !(Play.game().getCurrentScene() instanceof MainScene); i++) {
				Play.pump(100);
				Scene scene = Play.game().getCurrentScene();
				// Scenes between login and MainScene are only pumped.
				if (!(scene instanceof LoginScene)) continue;
				if (((Actor) field(scene, "tutorial_group")).visible)
					intro_seen |= readable((XBitmapFontActor) field(scene, "tutorial_text"), intro);
				NewPlayerPathTest.loginStep(scene, tapped);
			}
			assertTrue("intro in the device's language", intro_seen);
			MainScene scene = (MainScene) Play.game().getCurrentScene();
			// Two seconds for MainScene's tutorial to reach step 2.
			Play.pump(2000);
			assertEquals(2, DoodleHelper.getInstance().getTutorialStep());
			assertTrue("MainScene's tutorial text", readable((XBitmapFontActor) field(scene, "tutorial_text"), main));
		} finally {
			controller.pause().stop().destroy();
			StubServers.stop();
		}
	}

	/** The actor shows words, and its font holds every character of its text. */
	private static boolean readable(XBitmapFontActor actor, String words) throws Exception {
		String text = actor.getText().toString();
		BitmapFont font = (BitmapFont) field(actor, "bitmap_font");
		for (char c : text.toCharArray())
			assertTrue("glyph " + c + " of " + text, c == '\n' || font.containsCharacter(c));
		// Glyphs are checked for the whole text even when it is not the text wanted.
		return text.contains(words);
	}

	private static Object field(Object owner, String name) throws Exception {
		// Passes the object's runtime class to Play.field, so fields of the actual subclass are
		// looked up.
		return Play.field(owner.getClass(), name).get(owner);
	}
}
