/*
 * Checks heroes that the stub server hands out and changes, by driving the client UI after
 * RenameAndSecondRunTest.comeBack has seeded the stored Player, and then comparing that Player
 * with ItemManager's view on the client. Each test wraps its taps in try/finally so the activity
 * and the servers always shut down, even when an assertion fails. The static helpers step, player,
 * field and tap read tutorial progress, look up the server player for the logged-in user, and
 * reach private fields by reflection; FriendsTest uses them too.
 */
package com.ralvanix.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.dialog.DialogSlot;
import com.ralvanix.cardgame.engine.Scene;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.scene.MainScene;
import com.ralvanix.cardgame.scene.SlotScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.Player;
import stubserver.StubServers;

/** Heroes the server stand-in gives and changes as the client shows them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class HeroCardsTest {
	/** Tutorial 40 at level 5: SUMMON, the free single draw (api 14 type 6), then on to its end. */
	@Test
	public void tutorialFreeDraw() throws Exception {
		// The 1000 total experience puts the player at level 5, where tutorial 40 starts on its
		// own after the client comes back.
		ActivityController<MainActivity> controller = RenameAndSecondRunTest.comeBack(-1, player -> player.exp_total = 1000);
		try {
			Player player = player();
			int heroes = player.heroes.size();
			// Counts taken before the draw, so the asserts can show one hero added and no currency
			// spent.
			long diamond = player.diamond, friend_point = player.friend_point;
			int highest = 0;
			// Runs up to 300 rounds of Play.pump(500); step() is -1 before the tutorial starts as
			// well as after it ends, so the loop also needs a step of at least 44 to have been
			// seen.
			for (int i = 0; i < 300 && !(highest >= 44 && step() == -1); i++) {
				Play.pump(500);
				highest = Math.max(highest, step());
				Scene scene = Play.game().getCurrentScene();
				Object dialog = Play.game().getDialogStage().getDialogOnTop();
				// Each round taps whatever the tutorial shows now: the slot dialog's single draw
				// first, then the tutorial button, the main scene's focus or the slot scene's
				// continue, at most one tap per round.
				if (dialog instanceof DialogSlot) tap(dialog, "button_slot_one");
				else if (scene instanceof MainScene || scene instanceof SlotScene) {
					if (((Actor) field(scene, "tutorial_group")).visible) tap(scene, "tutorial_button");
					else if (scene instanceof MainScene && ((Actor) field(scene, "tutorial_focus")).visible) tap(scene, "tutorial_focus");
					else if (scene instanceof SlotScene && ((Actor) field(scene, "tap_to_continue")).visible) tap(scene, "tap_to_continue");
				}
			}
			assertTrue("tutorial 40 ran to its end", highest >= 44 && step() == -1);
			assertEquals("one hero drawn", heroes + 1, player.heroes.size());
			// The drawn hero joins the first team, which then holds three members.
			assertEquals("and put in the team", 3, player.teams[0].getMemberCount());
			assertEquals(player.heroes.size(), ItemManager.getInstance().getHeroList().size());
			assertEquals("free", diamond, player.diamond);
			assertEquals(friend_point, player.friend_point);
			// The draw is free, so both currencies stay the same on the server and the client's
			// diamond count matches.
			assertEquals(diamond, ItemManager.getInstance().getDiamond());
		} finally {
			controller.pause().stop().destroy();
			StubServers.stop();
		}
	}

	/** Card 21 evolves with a copy of itself: the copy goes, the hero becomes card 25. */
	@Test
	public void evolveWithItsOwnCard() throws Exception {
		ActivityController<MainActivity> controller = RenameAndSecondRunTest.comeBack(-1, player -> {
			// Tutorials 40 and 70 are marked seen so neither covers the Enhance screen.
			player.exp_total = 2100; // level 7: Enhance opens
			GamePreferences.setTutorialShowed(40, true);
			GamePreferences.setTutorialShowed(70, true);
			// Two heroes of card 21: hero 1001 carries enough experience for its top level, and
			// hero 1002 is the copy consumed.
			player.addHero(CardProto.CCHero.newBuilder().setHeroId(1001).setCardIndex(21).setExpTotal(10000000).setSkillActiveLevel(1).build());
			player.addHero(CardProto.CCHero.newBuilder().setHeroId(1002).setCardIndex(21).setSkillActiveLevel(1).build());
		});
		try {
			Player player = player();
			Object profile = field(Play.game().getCurrentScene(), "profile_stage");
			Play.tap(((Actor[]) field(profile, "button_main"))[1]); // Enhance
			Play.pump(2000);
			Play.tap(240, 300); // its first row: the hero at its highest level, which opens Evolve
			Play.pump(2000);
			tap(field(profile, "upgrade_stage"), "button_evolve");
			// Waits for the client to show card 25 before checking the server, which must also
			// have dropped the copy.
			PaidAsShownTest.until(() -> ItemManager.getInstance().getHeroById(1001).card_index == 25);
			assertEquals(25, player.heroes.get(1001L).getCardIndex());
			assertNull(player.heroes.get(1002L));
			assertNull(ItemManager.getInstance().getHeroById(1002));
		} finally {
			controller.pause().stop().destroy();
			StubServers.stop();
		}
	}

	static int step() {
		return DoodleHelper.getInstance().getTutorialStep();
	}

	static Player player() {
		// The server's record for the logged-in user, so tests read and edit the same Player that
		// the client talks to.
		return StubServers.getPlayer(ItemManager.getInstance().getUser().user_id);
	}

	static Object field(Object owner, String name) throws Exception {
		// Looks the field up on the owner's runtime class rather than on a declared type.
		return Play.field(owner.getClass(), name).get(owner);
	}

	static void tap(Object owner, String name) throws Exception {
		// Takes the field as an Actor and taps it, so the named field must hold an Actor.
		Play.tap((Actor) field(owner, name));
	}
}
