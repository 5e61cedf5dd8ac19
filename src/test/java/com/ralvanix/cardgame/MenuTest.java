/*
 * Runs the home screen's menu and the screens its rows open in MainActivity under Robolectric at a
 * 480x800 size. Each test starts from RenameAndSecondRunTest.comeBack with a seeding lambda, opens
 * the profile stage's MENU through openMenu, and taps a row by screen position through row, so the
 * row layout and the 480x800 size are tied together. Results are read from private fields by name,
 * from GamePreferences, and from the server's Player record. close tears down the activity, the
 * server and the preference store after each test so that no state passes to the next one.
 */
package com.ralvanix.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralvanix.cardgame.data.DataCenter;
import com.ralvanix.cardgame.dialog.DialogBindFacebook;
import com.ralvanix.cardgame.dialog.DialogGameOptions;
import com.ralvanix.cardgame.dialog.DialogHeroInfo;
import com.ralvanix.cardgame.dialog.DialogMenuHelp;
import com.ralvanix.cardgame.dialog.DialogWarning;
import com.ralvanix.cardgame.engine.ScrollVGroup;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.model.Hero;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.scene.GameStage;
import com.ralvanix.cardgame.scene.LoginScene;
import com.ralvanix.cardgame.scene.MainScene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import stubserver.Player;
import stubserver.StubServers;

/**
 * The home screen's menu and what its rows open, tutorials 150 and 200,
 * and the hidden wipe of local data from a hero's details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class MenuTest {
	/**
	 * Set by each test; it stays null if comeBack fails, which is why close checks it.
	 */
	private ActivityController<MainActivity> controller;

	@After
	public void close() {
		// The lifecycle is walked in order (pause, stop, destroy) so the app shuts down as it
		// would on a device.
		if (controller != null) controller.pause().stop().destroy();
		StubServers.stop();
		GamePreferences.dispose(); // the next test opens its own app's store
	}

	/** MENU shows its five rows; Back returns home. */
	@Test
	public void openAndLeaveTheMenu() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> { });
		GameStage menu = (GameStage) openMenu();
		// Five rows, matching row's indexes 0 to 4.
		assertEquals(5, ((ScrollVGroup) HeroCardsTest.field(menu, "item_group")).getItemCount());
		HeroCardsTest.tap(menu, "button_back");
		// Waits for the menu to hide, then checks that the profile's main group is back in view.
		PaidAsShownTest.until(() -> !menu.visible);
		assertTrue(((Actor) HeroCardsTest.field(profile(), "profile_main_group")).visible);
	}

	/**
	 * Tutorial 200 on the first visit: the album counts the cards owned; an unowned card
	 * opens nothing, an owned one its details.
	 */
	@Test
	public void collectionAndItsTutorial() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> { });
		row(openMenu(), 1);
		tutorialText(200);
		PaidAsShownTest.until(() -> HeroCardsTest.step() == -1);
		assertTrue(GamePreferences.isTutorialShowed(200));
		Set<Integer> owned = new HashSet<Integer>();
		// Owned cards are collected as a set of card indexes, so two copies of one hero count
		// once, as the album counts them.
		for (CardProto.CCHero hero : HeroCardsTest.player().heroes.values()) owned.add(hero.getCardIndex());
		int total = DataCenter.getCardsList().size();
		Object album = HeroCardsTest.field(profile(), "collect_stage");
		// The expected text uses integer division, for example 3 owned of 120 gives "3/120(2%)".
		assertEquals(owned.size() + "/" + total + "(" + owned.size() * 100 / total + "%)",
				((BitmapFontActor) HeroCardsTest.field(album, "hero_scroll_total")).getText().toString());
		// The fixed taps below rely on this: card 1 is owned and card 2 is not, so one tap must
		// open details and the other must not.
		assertTrue(owned.contains(1) && !owned.contains(2));
		Play.tap(157, 308); // card 2
		Play.pump(300);
		// A tap on an unowned card leaves no dialog on top.
		assertNull(FriendsTest.top());
		Play.tap(75, 308); // card 1
		assertEquals(1, ((Hero) HeroCardsTest.field(FriendsTest.dialog(DialogHeroInfo.class), "hh")).card_index);
	}

	/** Options turns the music off (the menu's tune stops) and the sounds, kept in prefs. */
	@Test
	public void turnMusicAndSoundOff() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> { });
		row(openMenu(), 2);
		DialogGameOptions options = FriendsTest.dialog(DialogGameOptions.class);
		// The menu's tune is playing before the switch; the private field last_music_played is
		// read through reflection.
		assertNotNull(Play.field(AudioController.class, "last_music_played").get(AudioController.getInstance()));
		HeroCardsTest.tap(options, "button_music");
		HeroCardsTest.tap(options, "button_sound");
		assertTrue(GamePreferences.isMusicMute());
		assertTrue(GamePreferences.isSoundMute());
		// Turning music off clears last_music_played, meaning the tune was stopped, not just muted
		// in prefs.
		assertNull(Play.field(AudioController.class, "last_music_played").get(AudioController.getInstance()));
	}

	/** More Games opens the publisher's page in the store (doOtherStuff(7), MainActivity). */
	@Test
	public void moreGames() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> { });
		Object menu = openMenu();
		// The launched intent shows only in what the app prints, so System.out is captured for the
		// tap.
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(printed, true));
		try {
			row(menu, 3);
			Play.pump(100);
		} finally {
			// Restored in finally, so a failing tap cannot leave later output sent to the buffer.
			System.setOut(out);
		}
		// The printed line must name the VIEW action and the more_games_url string resource.
		assertTrue(printed.toString().contains("[play] intent: android.intent.action.VIEW " + controller.get().getString(R.string.more_games_url)));
	}

	/** Help shows its pages of text and pictures, and closes. */
	@Test
	public void readHelp() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> { });
		row(openMenu(), 4);
		DialogMenuHelp help = FriendsTest.dialog(DialogMenuHelp.class);
		// The help list has one item per entry in DialogMenuHelp.type.
		assertEquals(DialogMenuHelp.type.length, ((ScrollVGroup) HeroCardsTest.field(help, "msg_container")).getItemCount());
		HeroCardsTest.tap(help, "button_close");
		PaidAsShownTest.until(() -> FriendsTest.top() == null);
		assertNull(FriendsTest.top());
	}

	/** Tutorial 150 at level 10: YES leads to the menu, whose Facebook row then binds the account. */
	@Test
	public void tutorial150BindsFacebook() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> {
			// Tutorials 40, 70 and 90 are marked as seen so that 150 is the next one to show.
			player.exp_total = 4500; // level 10
			for (int tutorial : new int[] {40, 70, 90}) GamePreferences.setTutorialShowed(tutorial, true);
		});
		tutorialText(150);
		HeroCardsTest.tap(FriendsTest.dialog(DialogBindFacebook.class), "button_confirm");
		// CONFIRM in the bind dialog moves the tutorial to step 152, which leads to the menu.
		PaidAsShownTest.until(() -> HeroCardsTest.step() == 152);
		assertEquals(152, HeroCardsTest.step());
		Object menu = HeroCardsTest.field(profile(), "setting_stage");
		PaidAsShownTest.until(() -> HeroCardsTest.field(profile(), "current_stage") == menu);
		assertTrue("the arrow on the Facebook row", ((Actor) HeroCardsTest.field(Play.game().getCurrentScene(), "tutorial_focus")).visible);
		row(menu, 0);
		// Binding is done once the Facebook id is saved in preferences; it must equal the id on
		// the server's Player record.
		PaidAsShownTest.until(() -> GamePreferences.getFacebookId() != null);
		assertEquals(HeroCardsTest.player().facebook_id, GamePreferences.getFacebookId());
		assertTrue((Boolean) HeroCardsTest.field(menu, "facebook_login"));
		// The tutorial ends (step -1) and is recorded as seen only after the bind.
		assertEquals(-1, HeroCardsTest.step());
		assertTrue(GamePreferences.isTutorialShowed(150));
	}

	/**
	 * LOCK toggled 19 times in one showing of a hero does nothing more; the 20th asks, and
	 * CONFIRM starts over as a new player with the intro, the old account kept on the server.
	 */
	@Test
	public void wipeLocalData() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> { });
		Player player = HeroCardsTest.player();
		// Button 0 of the profile's main buttons opens the hero list; the tap waits for the list
		// to stop scrolling so the head tap hits the first hero.
		Play.tap(((Actor[]) HeroCardsTest.field(profile(), "button_main"))[0]); // Heroes
		PaidAsShownTest.until(() -> FriendsTest.resting((Actor) HeroCardsTest.field(profile(), "hero_scroll_list")));
		Play.tap(60, 300); // the first hero's head
		DialogHeroInfo hero = FriendsTest.dialog(DialogHeroInfo.class);
		// Nineteen LOCK taps keep the hero's dialog on top, so no warning has opened yet.
		for (int i = 0; i < 19; i++) HeroCardsTest.tap(hero, "button_lock");
		assertEquals(hero, FriendsTest.top());
		HeroCardsTest.tap(hero, "button_lock");
		// The twentieth tap opens warning 31, the wipe prompt.
		assertEquals(31, FriendsTest.dialog(DialogWarning.class).getWarnType());
		HeroCardsTest.tap(FriendsTest.top(), "button_confirm");
		PaidAsShownTest.until(() -> Play.game().getCurrentScene() instanceof LoginScene
				&& ((Actor) HeroCardsTest.field(Play.game().getCurrentScene(), "tutorial_group")).visible);
		// The app now has a new unique id, so it registers as a different player from the seeded
		// one.
		assertNotEquals(player.user_id, DoodleHelper.getInstance().getUniqueId());
		assertEquals(0, HeroCardsTest.player().heroes.size());
		// The old Player record still holds its three heroes, kept on the server, while the new
		// player has none.
		assertEquals(3, player.heroes.size());
	}

	/** Waits for the tutorial's text to show, then taps it. */
	static void tutorialText(int step) throws Exception {
		// The scene is read once before waiting; the tutorial is expected in the scene that is
		// current when this is called.
		Object scene = Play.game().getCurrentScene();
		PaidAsShownTest.until(() -> HeroCardsTest.step() == step && ((Actor) HeroCardsTest.field(scene, "tutorial_group")).visible);
		assertEquals(step, HeroCardsTest.step());
		assertTrue(((Actor) HeroCardsTest.field(scene, "tutorial_group")).visible);
		HeroCardsTest.tap(scene, "tutorial_button");
	}

	private static Object profile() {
		// Menu, album and hero list all live in the MainScene stage at STAGE_PROFILE.
		return ((MainScene) Play.game().getCurrentScene()).getStage(MainScene.STAGE_PROFILE);
	}

	/** MENU on the home screen; returns the menu once it shows. */
	private static Object openMenu() throws Exception {
		// setting_stage is read before the tap, so the wait can compare current_stage with it by
		// identity.
		Object menu = HeroCardsTest.field(profile(), "setting_stage");
		// Button 5 of the profile's main buttons is MENU.
		Play.tap(((Actor[]) HeroCardsTest.field(profile(), "button_main"))[5]);
		PaidAsShownTest.until(() -> HeroCardsTest.field(profile(), "current_stage") == menu);
		assertEquals(menu, HeroCardsTest.field(profile(), "current_stage"));
		return menu;
	}

	/** Taps the menu's row, from 0 (Facebook) to 4 (Help). */
	private static void row(Object menu, int index) throws Exception {
		// Waits for item_group to stop moving, as the tap goes by screen point and a scrolling
		// list would put a different row there.
		PaidAsShownTest.until(() -> FriendsTest.resting((Actor) HeroCardsTest.field(menu, "item_group")));
		// Rows are 80 pixels apart from y 313: row 0 at 313 and row 4 at 633.
		Play.tap(240, 313 + 80 * index);
	}
}
