/*
 * Base class for HOME's screen tests, run by Robolectric on a 480 by 800 mdpi screen that the
 * fixed tap coordinates assume. A test keeps the controller comeBack returns, and close ends the
 * app and the stub servers after every test. The helpers find widgets by reflection on the current
 * scene's profile_stage, so the scene must have one when they are called.
 */
package com.ralvanix.cardgame;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralvanix.cardgame.engine.ScrollVGroup;
import com.ralvanix.cardgame.model.HeroItem;
import com.ralvanix.cardgame.proto.CardProto;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.Player;
import stubserver.StubServers;

/**
 * For the tests of HOME's screens (TeamsTest, HeroesTest, TasksTest): the app a test opens
 * (RenameAndSecondRunTest.comeBack) is closed after it, and the steps they share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
abstract class HomeScreen {
	@After
	public void close() {
		// Pause, stop, destroy in Android's lifecycle order; the servers stop even when no app was
		// opened.
		if (controller != null) controller.pause().stop().destroy();
		StubServers.stop();
	}

	/**
	 * Set by each test; null if the test failed before opening the app.
	 */
	ActivityController<MainActivity> controller;

	/**
	 * Once the gift cards are in (gift 2 or 1 of GamePreferences, 0 for none), HOME: the tutorial
	 * starts with the next screen. Then taps its text or its highlighted control until it ends.
	 */
	static void playTutorial(int gift) throws Exception {
		if (gift > 0) {
			PaidAsShownTest.until(() -> GamePreferences.getGiftCardGetted(gift));
			// Taps HOME at 60,735 once the gift is in.
			Play.tap(60, 735);
		}
		// Stays -1 until a step is seen, so a loop starting before the tutorial does not stop at
		// once on step -1.
		int highest = -1;
		// At most 60 rounds of 500 ms, half a minute, ending once a step was seen and the step is
		// -1 again.
		for (int i = 0; i < 60 && !(highest >= 0 && HeroCardsTest.step() == -1); i++) {
			Play.pump(500); // the screen's slide in
			highest = Math.max(highest, HeroCardsTest.step());
			Object scene = Play.game().getCurrentScene();
			// A text box moves on with a tap anywhere; otherwise the highlighted control itself is
			// tapped.
			if (((Actor) HeroCardsTest.field(scene, "tutorial_group")).visible) Play.tap(240, 400);
			else if (((Actor) HeroCardsTest.field(scene, "tutorial_focus")).visible) HeroCardsTest.tap(scene, "tutorial_focus");
		}
		assertTrue("ran to its end from " + highest, highest >= 0 && HeroCardsTest.step() == -1);
	}

	static void hero(Player player, long id, int card, long exp) {
		// Skill active level 1; other fields are left unset.
		player.addHero(CardProto.CCHero.newBuilder().setHeroId(id).setCardIndex(card).setExpTotal(exp).setSkillActiveLevel(1).build());
	}

	/** One of HOME's six buttons, then its screen. */
	static void mainButton(int i) throws Exception {
		Play.tap(((Actor[]) HeroCardsTest.field(profile(), "button_main"))[i]);
		// 1.2 s of frames for the screen to slide in.
		Play.pump(1200);
	}

	/** The hero of the list's row i (the first one on top). */
	static long row(int i) throws Exception {
		// The item at index i of hero_scroll_list.
		return ((HeroItem) ((ScrollVGroup) HeroCardsTest.field(profile(), "hero_scroll_list")).getItem(i)).hero_id;
	}

	/** Taps the hero's row in the list. */
	static void tapRow(long hero_id) throws Exception {
		int i = 0;
		while (row(i) != hero_id) i++;
		// Rows are 80 pixels apart from y 300, so row 2 is tapped at 460.
		Play.tap(240, 300 + 80 * i);
	}

	static Object profile() throws Exception {
		return HeroCardsTest.field(Play.game().getCurrentScene(), "profile_stage");
	}

	static Object dialog() {
		return Play.game().getDialogStage().getDialogOnTop();
	}
}
