/*
 * Drives HOME's hero screens by tapping the running app. It then checks each result on both sides:
 * the stub server's Player and the client's ItemManager. Each test builds its player in the
 * comeBack lambda before the app opens, then walks the screens with the shared steps of
 * HomeScreen. The fixed tap points assume the list's first row sits at y 300, the same base tapRow
 * uses. Waits on a dialog, a coin change or a card change keep the asserts from running before the
 * server's reply has been applied on the client.
 */
package com.ralvanix.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.dialog.DialogFragment;
import com.ralvanix.cardgame.dialog.DialogFragmentFrom;
import com.ralvanix.cardgame.dialog.DialogHeroInfo;
import com.ralvanix.cardgame.dialog.DialogSortHero;
import com.ralvanix.cardgame.dialog.DialogWarning;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.model.Hero;
import com.ralvanix.cardgame.proto.CardProto;

import org.junit.Test;

import stubserver.Player;

/** The player's own heroes: the list and a hero's details, locking, sorting, enhancing and evolving. */
public class HeroesTest extends HomeScreen {
	/** HEROES lists them, marked seen; a head opens the hero's details. */
	@Test
	public void viewHeroDetails() throws Exception {
		// No extra setup: the main role hero starts marked new, and the first HEROES visit clears
		// that mark.
		controller = RenameAndSecondRunTest.comeBack(-1, player -> { });
		long main_role = ItemManager.getInstance().getMainRoleId();
		assertTrue(GamePreferences.getHeroNew(main_role));
		mainButton(0);
		assertFalse("seen", GamePreferences.getHeroNew(main_role));
		// Read before the tap so the dialog's hero can be compared with the row that was tapped.
		long first = row(0);
		Play.tap(65, 300); // the first row's head
		PaidAsShownTest.until(() -> dialog() instanceof DialogHeroInfo);
		// The dialog holds the shown hero in its field hh, and its hp text must match the hp
		// ItemManager stores for that id.
		assertEquals(first, ((Hero) HeroCardsTest.field(dialog(), "hh")).hero_id);
		assertEquals("" + ItemManager.getInstance().getHeroById(first).hp,
				((BitmapFontActor) HeroCardsTest.field(dialog(), "hero_hp")).getText().toString());
	}

	/** A drag down the list that starts on a head scrolls it and opens no hero details. */
	@Test
	public void dragFromAHead() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> { });
		mainButton(0);
		// A 150-pixel drag down from the same point the other test taps, so only the movement
		// differs.
		Play.drag(65, 300, 65, 450);
		// A second of frames, long enough for a details dialog to have opened had the drag counted
		// as a tap.
		Play.pump(1000);
		assertFalse(dialog() instanceof DialogHeroInfo);
	}

	/** LOCK in a hero's details keeps it locked, and the sell list will not tick it. */
	@Test
	public void lockedHeroIsNotSold() throws Exception {
		// Hero 1001 is card 21 with no exp and sits in no team, which is why it tops the list.
		controller = RenameAndSecondRunTest.comeBack(-1, player -> hero(player, 1001, 21, 0));
		mainButton(0);
		assertEquals("the team's heroes sink", 1001, row(0));
		Play.tap(65, 300); // its head
		PaidAsShownTest.until(() -> dialog() instanceof DialogHeroInfo);
		// Locks from the details dialog, then closes it to get back to the list.
		HeroCardsTest.tap(dialog(), "button_lock");
		HeroCardsTest.tap(dialog(), "button_close");
		Play.pump(500);
		tapRow(1001); // tick it to sell
		Play.pump(500);
		// The lock is kept in GamePreferences, and the sell confirm stays disabled because the
		// locked hero could not be ticked.
		assertTrue(GamePreferences.getHeroLock(1001));
		assertEquals(Touchable.disabled, ((Actor) HeroCardsTest.field(Play.game().getCurrentScene(), "main_sell_button_confirm")).touchable);
	}

	/** SORT, by time, OK: the newest hero comes first, and the order is kept. */
	@Test
	public void sortByTime() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> {
			// Timestamp 1 makes 1001 the oldest hero, while card 5, six-star, keeps it first under
			// the star order.
			player.addHero(CardProto.CCHero.newBuilder().setHeroId(1001).setCardIndex(5).setSkillActiveLevel(1).setTimestamp(1).build());
			// An hour (3 600 000 ms) past now makes 1002 newer than every hero the player already
			// has.
			player.addHero(CardProto.CCHero.newBuilder().setHeroId(1002).setCardIndex(21).setSkillActiveLevel(1)
					.setTimestamp(System.currentTimeMillis() + 3600000).build());
		});
		mainButton(0);
		assertEquals("by star", 1001, row(0));
		HeroCardsTest.tap(profile(), "button_profile_sort");
		PaidAsShownTest.until(() -> dialog() instanceof DialogSortHero);
		HeroCardsTest.tap(dialog(), "button_time");
		HeroCardsTest.tap(dialog(), "button_ok");
		Play.pump(500);
		// After OK the list is rebuilt by time, so 1002 moves above 1001.
		assertEquals(1002, row(0));
		// Sort type 1 is what the time choice stores, which keeps the order for later visits.
		assertEquals(1, GamePreferences.getSortType());
	}

	/** ENHANCE, a hero, a material slot, the material, OK, UPDATE: the hero gains what the material gives, for as many coins. */
	@Test
	public void enhance() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> {
			// Level 7 with tutorials 40 and 70 seen, so ENHANCE opens with no tutorial over it.
			level7(player);
			// Hero 1001, card 21 with no exp, is the material that feed picks.
			hero(player, 1001, 21, 0);
		});
		Player player = HeroCardsTest.player();
		// feed feeds the top row and returns its id; 1001 is only the material.
		long fed = feed();
		// Ends once the server removed the material and the client's coin has left its starting 10
		// 000.
		PaidAsShownTest.until(() -> !player.heroes.containsKey(1001L) && ItemManager.getInstance().getCoin() != 10000);
		assertEquals(50, player.heroes.get(fed).getExpTotal()); // level 1 times card 21's 50
		// 10 000 minus 50 leaves 9 950, the cost equal to the exp gained.
		assertEquals(10000 - 50, player.coin);
		// Client and server agree: the same coins, the same exp on the fed hero, and the material
		// gone from ItemManager too.
		assertEquals(player.coin, ItemManager.getInstance().getCoin());
		assertEquals(50, ItemManager.getInstance().getHeroById(fed).exp_total);
		assertNull(ItemManager.getInstance().getHeroById(1001));
	}

	/** ENHANCE with a material picked: its slot opens the list again, the coins still the exp it gives. */
	@Test
	public void enhanceCostKeptOnReopen() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> {
			level7(player);
			hero(player, 1001, 21, 0);
		});
		// ENHANCE, then the first hero of the list, whose update stage holds the material slots.
		mainButton(1);
		tapRow(row(0));
		Play.pump(1000);
		// The first material slot, kept so the same actor can be tapped again after the pick.
		Actor slot = ((Actor[]) HeroCardsTest.field(HeroCardsTest.field(profile(), "update_stage"), "button_to_add"))[0];
		Play.tap(slot);
		Play.pump(1000);
		tapRow(1001);
		Play.pump(300);
		Object scene = Play.game().getCurrentScene();
		// Picking card 21 shows its cost of 50 before the pick is confirmed.
		assertEquals("50", ((BitmapFontActor) HeroCardsTest.field(scene, "main_upgrade_total_coin")).getText().toString());
		HeroCardsTest.tap(scene, "main_sell_button_confirm");
		Play.pump(1000);
		// Reopening the slot with the material already in it must not reset the totals.
		Play.tap(slot);
		Play.pump(1000);
		// Exp and coins both still read 50, the values of the one picked material.
		assertEquals("50", ((BitmapFontActor) HeroCardsTest.field(scene, "main_upgrade_total_exp")).getText().toString());
		assertEquals("50", ((BitmapFontActor) HeroCardsTest.field(scene, "main_upgrade_total_coin")).getText().toString());
	}

	/** With fewer coins than the enhance costs, UPDATE warns and nothing is fed. */
	@Test
	public void enhanceWithTooFewCoins() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> {
			level7(player);
			hero(player, 1001, 21, 0);
			// One coin short of the 50 the card 21 material costs.
			player.coin = 49;
		});
		feed();
		PaidAsShownTest.until(() -> dialog() instanceof DialogWarning);
		// Warn type 1, the same one the compose test gets when coins run short.
		assertEquals(1, ((DialogWarning) dialog()).getWarnType());
		// A second more lets any late reply arrive before checking that nothing changed on the
		// server.
		Play.pump(1000);
		// The material hero is still there and the 49 coins untouched.
		assertTrue(HeroCardsTest.player().heroes.containsKey(1001L));
		assertEquals(49, HeroCardsTest.player().coin);
	}

	/** A hero at its highest level, with the other cards its evolve takes: EVOLVE makes it the next card and takes them. */
	@Test
	public void evolve() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> {
			level7(player);
			// Exp 10 000 000 lifts card 2 to its highest level, which opens Evolve instead of
			// Enhance.
			hero(player, 1001, 2, 10000000);
			// Cards 21 and 25 are the two materials card 2's evolve takes.
			hero(player, 1002, 21, 0);
			hero(player, 1003, 25, 0);
		});
		Player player = HeroCardsTest.player();
		mainButton(1);
		tapRow(1001); // at its highest level it opens Evolve
		Play.pump(1000);
		// The evolve button sits on upgrade_stage, not on update_stage where the enhance slots
		// are.
		HeroCardsTest.tap(HeroCardsTest.field(profile(), "upgrade_stage"), "button_evolve");
		// Waits for the client's copy: card 2 becomes card 3.
		PaidAsShownTest.until(() -> ItemManager.getInstance().getHeroById(1001).card_index == 3);
		assertEquals(3, player.heroes.get(1001L).getCardIndex());
		// Both materials are consumed on the server, and 1003 is gone from the client as well.
		assertFalse(player.heroes.containsKey(1002L) || player.heroes.containsKey(1003L));
		assertNull(ItemManager.getInstance().getHeroById(1003));
	}

	/**
	 * An evolve material the player lacks: its slot lists the stages it drops in; GO of a stage not
	 * reached yet does nothing, GO of one reached opens its chapter's stage list.
	 */
	@Test
	public void whereAMaterialDrops() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> {
			level7(player);
			player.map_normal = 200; // 1-3 open, 2-2 not
			// Only card 21 is given, so card 25's slot stays empty.
			hero(player, 1001, 2, 10000000);
			hero(player, 1002, 21, 0);
		});
		mainButton(1);
		tapRow(1001);
		Play.pump(1000);
		Object upgrade = HeroCardsTest.field(profile(), "upgrade_stage");
		// With a material missing, the evolve button cannot be touched.
		assertEquals(Touchable.disabled, ((Actor) HeroCardsTest.field(upgrade, "button_evolve")).touchable);
		Play.tap(((Actor[]) HeroCardsTest.field(upgrade, "button_to_add"))[1]); // card 25's slot, empty
		PaidAsShownTest.until(() -> dialog() instanceof DialogFragmentFrom);
		Object from = dialog();
		// The drop list's stage labels, in the same order as the GO buttons.
		BitmapFontActor[] stages = (BitmapFontActor[]) HeroCardsTest.field(from, "text_from_level");
		assertEquals("1-3", stages[0].getText().toString());
		assertEquals("2-2", stages[1].getText().toString());
		Actor[] go = (Actor[]) HeroCardsTest.field(from, "button_go");
		// GO of 2-2, beyond map_normal's reach: the same dialog stays on top.
		Play.tap(go[1]);
		Play.pump(500);
		assertTrue(dialog() == from);
		// GO of 1-3, which is open.
		Play.tap(go[0]);
		Play.pump(1500);
		// The map's normal stage shows the small stage list of chapter 0, the one holding 1-3.
		Object normal = HeroCardsTest.field(HeroCardsTest.field(Play.game().getCurrentScene(), "map_stage"), "normal_stage");
		assertTrue(((Actor) HeroCardsTest.field(normal, "map_small_list")).visible);
		assertEquals(0, HeroCardsTest.field(normal, "map_big_id"));
	}

	/** FRAGMENT, a card with its 15 fragments, CONFIRM: the hero is made, the fragments and 20 000 coins go. */
	@Test
	public void composeFromFragments() throws Exception {
		// 30 000 coins, of which the compose takes 20 000, leaving 10 000.
		controller = RenameAndSecondRunTest.comeBack(-1, player -> fragments(player, 30000));
		Player player = HeroCardsTest.player();
		compose();
		// Waits for both the success warning and the client's coin update, since either could
		// arrive first.
		PaidAsShownTest.until(() -> dialog() instanceof DialogWarning && ItemManager.getInstance().getCoin() == 10000);
		// Warn type 20 is the dialog a successful compose ends with.
		assertEquals(20, ((DialogWarning) dialog()).getWarnType());
		assertEquals(10000, player.coin);
		// All 15 fragments of card 3 are spent, on the server and on the client.
		assertEquals(0, player.getFragment(3, 1));
		assertEquals(0, ItemManager.getInstance().getCardFragmentCount(3));
		// Exactly one card 3 hero is made, and the client's hero list is as long as the server's.
		assertEquals(1, player.heroes.values().stream().filter(hero -> hero.getCardIndex() == 3).count());
		assertEquals(player.heroes.size(), ItemManager.getInstance().getHeroList().size());
	}

	/** With fewer coins than the compose costs, CONFIRM warns and nothing is made. */
	@Test
	public void composeWithTooFewCoins() throws Exception {
		// 19 999 is one coin below the 20 000 compose cost.
		controller = RenameAndSecondRunTest.comeBack(-1, player -> fragments(player, 19999));
		compose();
		PaidAsShownTest.until(() -> dialog() instanceof DialogWarning);
		assertEquals(1, ((DialogWarning) dialog()).getWarnType());
		Play.pump(1000);
		// The 15 fragments stay on the server, and so do the coins.
		assertEquals(15, HeroCardsTest.player().getFragment(3, 1));
		assertEquals(19999, HeroCardsTest.player().coin);
	}

	/** Tutorial 420: FRAGMENT's first opening explains it, once. */
	@Test
	public void fragmentsFirstOpen() throws Exception {
		// Not through fragments(), which would mark 420 seen and skip the tutorial under test.
		controller = RenameAndSecondRunTest.comeBack(-1, player -> player.addFragment(3, 1, 15));
		mainButton(3);
		// Step 420 is the one showing when FRAGMENT first opens.
		assertEquals(420, HeroCardsTest.step());
		// No gift to wait for here; playTutorial just taps through.
		playTutorial(0);
		assertTrue(GamePreferences.isTutorialShowed(420));
	}

	/** Tutorial 70 at level 7: two exp cards given, and the main hero fed with them, at no cost. */
	@Test
	public void tutorialEnhance() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> {
			// 2100 total exp is level 7, and tutorial 70 is left unmarked so that it runs.
			player.exp_total = 2100;
			GamePreferences.setTutorialShowed(40, true);
		});
		Player player = HeroCardsTest.player();
		// Gift 2 must arrive before HOME's tutorial starts.
		playTutorial(2);
		assertTrue(GamePreferences.isTutorialShowed(70));
		Hero main = ItemManager.getInstance().getHeroById(player.main_role_id);
		// The main hero ends at its max level, and the server's exp matches the client's.
		assertEquals("card 315's 1500 experience, twice", main.max_level, main.level);
		assertEquals(player.heroes.get(player.main_role_id).getExpTotal(), main.exp_total);
		assertEquals(3, player.heroes.size());
		// Coins stay at 10 000: the tutorial's feed costs nothing.
		assertEquals(10000, player.coin);
	}

	/** Tutorial 90 at level 8: the main hero's evolve material given, and the main hero evolved with it. */
	@Test
	public void tutorialEvolve() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> {
			// 2800 total exp is level 8, with 40 and 70 marked so that only 90 runs.
			player.exp_total = 2800;
			GamePreferences.setTutorialShowed(40, true);
			GamePreferences.setTutorialShowed(70, true);
			player.addHero(player.heroes.get(player.main_role_id).toBuilder().setExpTotal(2968).build()); // fed in tutorial 70
		});
		Player player = HeroCardsTest.player();
		// Gift 1, the evolve material, comes before HOME.
		playTutorial(1);
		assertTrue(GamePreferences.isTutorialShowed(90));
		// The main hero's card becomes 2 on both server and client.
		assertEquals(2, player.heroes.get(player.main_role_id).getCardIndex());
		assertEquals(2, ItemManager.getInstance().getHeroById(player.main_role_id).card_index);
		assertEquals(3, player.heroes.size());
	}

	/**
	 * Gives card 3's 15 fragments and the coins, and marks tutorial 420 seen so FRAGMENT opens
	 * straight into the list compose() taps.
	 */
	private static void fragments(Player player, long coin) {
		player.coin = coin;
		player.addFragment(3, 1, 15); // card 3, four stars
		GamePreferences.setTutorialShowed(420, true);
	}

	/** FRAGMENT, the first fragment, CONFIRM. */
	private static void compose() throws Exception {
		mainButton(3);
		Play.tap(240, 300);
		PaidAsShownTest.until(() -> dialog() instanceof DialogFragment);
		HeroCardsTest.tap(dialog(), "button_confirm");
	}

	/** ENHANCE, the first hero, its first slot, the first material, OK, UPDATE; returns the hero's id. */
	private static long feed() throws Exception {
		mainButton(1);
		// Row 0 is the hero fed; 1001 is then picked by id from the material list.
		long hero = row(0);
		tapRow(hero);
		Play.pump(1000);
		Object update = HeroCardsTest.field(profile(), "update_stage");
		Play.tap(((Actor[]) HeroCardsTest.field(update, "button_to_add"))[0]);
		Play.pump(1000);
		tapRow(1001);
		Play.pump(300);
		// Confirms the pick, which puts the material in the slot.
		HeroCardsTest.tap(Play.game().getCurrentScene(), "main_sell_button_confirm");
		Play.pump(1000);
		// UPDATE sends the enhance; callers wait for its result themselves.
		HeroCardsTest.tap(update, "button_update");
		return hero;
	}

	/**
	 * Level 7 (2100 total exp) with tutorials 40 and 70 seen, so the enhance and evolve screens
	 * open with no tutorial.
	 */
	static void level7(Player player) {
		player.exp_total = 2100;
		GamePreferences.setTutorialShowed(40, true);
		GamePreferences.setTutorialShowed(70, true);
	}

}
