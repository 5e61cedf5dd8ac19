/*
 * Drives the quest map screens through the app's UI and checks each result against the server's
 * Player record and local preferences. Every test first calls comeBack, whose lambda seeds the
 * Player record or GamePreferences before the screens open. It then taps stages, buttons or screen
 * points and waits with until for a tutorial step, dialog or server change. Buttons and private
 * state are read by name through HeroCardsTest.field, so renaming a field in a scene or stage
 * breaks these tests. Map numbers are checked against DataCenter.getMapData, so the expected costs
 * and drops follow the game data.
 */
package com.ralvanix.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.ralvanix.cardgame.data.DataCenter;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.dialog.DialogBuyMapClearCount;
import com.ralvanix.cardgame.dialog.DialogHeroInfo;
import com.ralvanix.cardgame.dialog.DialogMapClearResult;
import com.ralvanix.cardgame.dialog.DialogWarning;
import com.ralvanix.cardgame.engine.ScrollVGroup;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.XBitmapFontActor;
import com.ralvanix.cardgame.model.Hero;
import com.ralvanix.cardgame.model.MapData;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.Utils;

import org.junit.Test;

import stubserver.Player;

/** Quest maps, boss info and sweeps (tutorials 250, 260, 460) through MainActivity. */
public class MapsTest extends QuestBase {
	/** Elite maps open at level 10: tutorial 250 on the first visit, then an elite stage is played for its elite strength. */
	@Test
	public void eliteMapFirstVisit() throws Exception {
		comeBack(10, player -> { });
		Player player = HeroCardsTest.player();
		HeroCardsTest.tap(stage("normal_stage"), "button_special");
		// Polls until the tutorial step reaches 250; the next assert shows the step is already
		// recorded as seen in preferences by then.
		until(() -> HeroCardsTest.step() == 250);
		assertTrue(GamePreferences.isTutorialShowed(250));
		// Tapping the tutorial's own button moves it on to step 251, the arrow on the first
		// chapter.
		HeroCardsTest.tap(main(), "tutorial_button");
		Play.pump(500);
		assertEquals(251, HeroCardsTest.step());
		Play.tap(253, 600); // the first chapter
		Play.pump(1000);
		// A step of -1 means no tutorial is running, so the chapter tap ended tutorial 250.
		assertEquals(-1, HeroCardsTest.step());
		Play.tap(240, 302); // elite 1-1
		until(() -> main().getStage(8).visible);
		// The strength is read before the run starts so the wait below can notice when the server
		// takes the elite cost.
		int strength = player.strength;
		start();
		Play.tap((Actor) HeroCardsTest.field(Play.game().getCurrentScene(), "button_go"));
		until(() -> player.strength != strength);
		// map_id is read from whatever scene is current after GO, confirming that the elite stage,
		// not a normal one, was entered.
		assertEquals(200000100L, HeroCardsTest.field(Play.game().getCurrentScene(), "map_id"));
		// The drop must equal exactly the elite cost of map (2, 0, 1); the normal cost would fail
		// this check.
		assertEquals(strength - DataCenter.getMapData(2, 0, 1).strength_need_elite, player.strength);
	}

	/** Below their levels, HARD (10) and EVENT (20) show an unlock hint and the normal map stays. */
	@Test
	public void hardAndEventNeedTheirLevels() throws Exception {
		// Level 9 is one below the elite gate, so both special tabs must refuse.
		comeBack(9, player -> { });
		Object normal = stage("normal_stage");
		HeroCardsTest.tap(normal, "button_special");
		// The hint text is built the same way the game builds it: the UNLOCK_AT_LEVEL pattern
		// filled with 10.
		assertTrue(shows(normal, Utils.formatString(LocaleManager.getString("UNLOCK_AT_LEVEL"), new int[] {10})));
		Play.pump(600);
		HeroCardsTest.tap(normal, "button_activity");
		assertTrue(shows(normal, Utils.formatString(LocaleManager.getString("UNLOCK_AT_LEVEL"), new int[] {20})));
		Play.pump(1000);
		// The normal stage still shows and neither other stage does, so the refused taps switched
		// nothing and started no tutorial.
		assertTrue(((Stage) normal).visible);
		assertFalse(((Stage) stage("special_stage")).visible || ((Stage) stage("activity_stage")).visible);
		assertEquals(-1, HeroCardsTest.step());
	}

	/** Event maps open at level 20: the list from the server (api 24), tutorial 260 on the first visit, a trial played. */
	@Test
	public void eventMapsFirstVisit() throws Exception {
		comeBack(20, player -> { });
		Player player = HeroCardsTest.player();
		HeroCardsTest.tap(stage("normal_stage"), "button_activity");
		// Both conditions are needed: the tutorial can show before the map list arrives from the
		// server, and the list is read just below.
		until(() -> HeroCardsTest.step() == 260 && HeroCardsTest.field(stage("activity_stage"), "map_data_list") != null);
		assertTrue(GamePreferences.isTutorialShowed(260));
		// The first row of map_list is the trials map; its texts array holds the shown name at
		// index 1.
		Object trials = ((ScrollVGroup) HeroCardsTest.field(stage("activity_stage"), "map_list")).getItemList().get(0);
		assertEquals("Trials", ((String[]) HeroCardsTest.field(trials, "texts"))[1]); // the name less its last six characters
		Play.pump(500);
		HeroCardsTest.tap(main(), "tutorial_button");
		Play.pump(500);
		assertEquals(-1, HeroCardsTest.step());
		Play.tap(240, 302); // the trials
		Play.pump(1000);
		Play.tap(240, 400); // the first
		until(() -> main().getStage(8).visible);
		start();
		Play.tap((Actor) HeroCardsTest.field(Play.game().getCurrentScene(), "button_go"));
		// Waits on the server side: the trial counts as entered once its id appears in the
		// Player's activity_entered map.
		until(() -> player.activity_entered.containsKey(100000100L));
		assertTrue(player.activity_entered.containsKey(100000100L));
	}

	/** The boss and a drop of stage 1-2 open their hero info. */
	@Test
	public void inspectBossAndDrops() throws Exception {
		comeBack(1, player -> { });
		// Stage 1-2's data is fetched as getMapData(0, 0, 2), the normal-map counterpart of the
		// (2, 0, 1) elite lookup above.
		openStage(302); // 1-2
		Object tips = main().getStage(8);
		MapData map = DataCenter.getMapData(0, 0, 2);
		HeroCardsTest.tap(tips, "button_hero");
		until(() -> top() instanceof DialogHeroInfo);
		assertEquals(map.boss_card_index, ((Hero) HeroCardsTest.field(top(), "hh")).card_index);
		// Back must close the boss's info before the drop is tapped; top() returns null when no
		// dialog is open.
		Play.back();
		until(() -> top() == null);
		// Drop button 1 is matched with card_drop[1], so button order and drop order must stay the
		// same.
		Play.tap(((Actor[]) HeroCardsTest.field(tips, "button_to_add"))[1]);
		until(() -> top() instanceof DialogHeroInfo);
		assertEquals(map.card_drop[1], ((Hero) HeroCardsTest.field(top(), "hh")).card_index);
	}

	/** CLEAR on stage 1-1, won with three stars: swept (api 40) for its strength, the rewards shown and kept, one free sweep used. */
	@Test
	public void sweepAThreeStarStage() throws Exception {
		// Three stars on map 100 unlock CLEAR for stage 1-1 without playing it first.
		comeBack(1, player -> GamePreferences.setMapStar(100, 3));
		Player player = HeroCardsTest.player();
		long coin = player.coin;
		// Coins, strength and hero count are read before the sweep, so each can be compared with
		// the server after it.
		int strength = player.strength, heroes = player.heroes.size();
		openStage(410); // 1-1
		HeroCardsTest.tap(main().getStage(8), "button_clear");
		until(() -> top() instanceof DialogMapClearResult);
		Object dialog = top();
		// The dialog's coin text must equal the server's gain, for example 150 when the coins go
		// from 1000 to 1150.
		assertEquals("" + (player.coin - coin), ((BitmapFontActor) HeroCardsTest.field(dialog, "text_coin")).getText().toString());
		assertEquals(player.coin, ItemManager.getInstance().getCoin());
		assertEquals(strength - DataCenter.getMapData(0, 0, 1).strength_need_normal, player.strength);
		assertEquals(player.heroes.size(), ItemManager.getInstance().getHeroList().size());
		// A sweep may drop no hero, so the count may only grow, never shrink.
		assertTrue(player.heroes.size() >= heroes);
		// One sweep is used from the 20 a day holds (buyMoreSweeps shows 20 after refilling),
		// leaving 19.
		assertEquals("(19)", ((XBitmapFontActor) HeroCardsTest.field(main().getStage(8), "text_free_count")).getText().toString());
	}

	/** Without three stars CLEAR only hints that the stage must be cleared first. */
	@Test
	public void sweepNeedsThreeStars() throws Exception {
		// Two stars are one short, so CLEAR must be refused.
		comeBack(1, player -> GamePreferences.setMapStar(100, 2));
		long coin = HeroCardsTest.player().coin;
		openStage(410);
		HeroCardsTest.tap(main().getStage(8), "button_clear");
		assertTrue(shows(main().getStage(8), LocaleManager.getString("TEXT_CLEAR_LOCKED")));
		Play.pump(1000);
		// No dialog opened and no coins changed, so a refused CLEAR reached neither a sweep nor
		// the server.
		assertNull(top());
		assertEquals(coin, HeroCardsTest.player().coin);
	}

	/** No free sweeps left: CLEAR offers 20 more for 10 diamonds, paid on the server. */
	@Test
	public void buyMoreSweeps() throws Exception {
		// Recording the free-sweep time as now with the first value 0 leaves no free sweeps for
		// this test.
		comeBack(1, player -> GamePreferences.setFreeMapClearTime(0, System.currentTimeMillis()));
		Player player = HeroCardsTest.player();
		long diamond = player.diamond;
		openStage(410);
		HeroCardsTest.tap(main().getStage(8), "button_clear");
		until(() -> top() instanceof DialogBuyMapClearCount);
		HeroCardsTest.tap(top(), "button_confirm");
		until(() -> player.diamond != diamond);
		// The price is exactly 10 diamonds; the client's ItemManager must then agree with the
		// server's count.
		assertEquals(diamond - 10, player.diamond);
		assertEquals(player.diamond, ItemManager.getInstance().getDiamond());
		// After buying, the free count shows the full 20 again.
		assertEquals("(20)", ((XBitmapFontActor) HeroCardsTest.field(main().getStage(8), "text_free_count")).getText().toString());
	}

	/** Too few diamonds for more sweeps: warning 2, nothing paid. */
	@Test
	public void buySweepsWithoutDiamonds() throws Exception {
		comeBack(1, player -> {
			// Five diamonds is under the price of 10, so the purchase must fail.
			player.diamond = 5;
			GamePreferences.setFreeMapClearTime(0, System.currentTimeMillis());
		});
		openStage(410);
		HeroCardsTest.tap(main().getStage(8), "button_clear");
		until(() -> top() instanceof DialogBuyMapClearCount);
		HeroCardsTest.tap(top(), "button_confirm");
		until(() -> top() instanceof DialogWarning);
		Play.pump(1000);
		// Warning type 2 is the one this flow shows when diamonds run short.
		assertEquals(2, ((DialogWarning) top()).getWarnType());
		assertEquals(5, HeroCardsTest.player().diamond);
		// The buy count stays 0, so a failed purchase is not recorded locally either.
		assertEquals(0, GamePreferences.getFreeMapClearBuyCount());
	}

	/** BACK from the helper list, the boss info and the stage list goes up one level each, by button or key. */
	@Test
	public void leaveMapScreens() throws Exception {
		comeBack(1, player -> { });
		openStage(302);
		// START on the boss info (stage 8) opens the helper list (stage 7).
		HeroCardsTest.tap(main().getStage(8), "button_start");
		until(() -> main().getStage(7).visible);
		Play.pump(500);
		HeroCardsTest.tap(main().getStage(7), "button_back");
		until(() -> main().getStage(8).visible);
		Play.pump(500);
		// The device Back key, not a button, leaves the boss info here, so both ways of going back
		// are covered.
		Play.back();
		Object normal = stage("normal_stage");
		until(() -> ((Actor) HeroCardsTest.field(normal, "map_small_list")).visible);
		assertFalse(main().getStage(8).visible);
		Play.pump(500);
		// From the stage list, the button goes up to the chapter list; the stage list must then be
		// hidden.
		HeroCardsTest.tap(normal, "button_back");
		until(() -> ((Actor) HeroCardsTest.field(normal, "map_big_list")).visible);
		assertFalse(((Actor) HeroCardsTest.field(normal, "map_small_list")).visible);
	}

	/** Elite maps: BACK from a chapter's stage list shows the chapters again. */
	@Test
	public void leaveEliteStageList() throws Exception {
		// Tutorial 250 is marked as seen first, so the chapter tap below is not taken by the
		// tutorial.
		comeBack(10, player -> GamePreferences.setTutorialShowed(250, true));
		HeroCardsTest.tap(stage("normal_stage"), "button_special");
		Object special = stage("special_stage");
		until(() -> ((Stage) special).visible);
		Play.pump(1000);
		Play.tap(253, 600); // the first chapter
		until(() -> ((Actor) HeroCardsTest.field(special, "map_small_list")).visible);
		Play.pump(500);
		Play.back();
		until(() -> ((Actor) HeroCardsTest.field(special, "button_special")).visible);
		Play.pump(500);
		assertFalse(((Actor) HeroCardsTest.field(special, "map_small_list")).visible);
		assertTrue(((Actor) HeroCardsTest.field(special, "map_big_list")).visible);
	}

	/** Tutorial 460: with chapter 1 cleared its stage list points at NEXT, which shows chapter 2. */
	@Test
	public void nextChapterTutorial() throws Exception {
		// Seeding map_normal as 300 marks chapter 1 as cleared on the server, which is what
		// triggers tutorial 460.
		comeBack(1, player -> player.map_normal = 300);
		Object normal = stage("normal_stage");
		Play.tap(253, 600); // the first chapter
		until(() -> HeroCardsTest.step() == 460);
		Play.pump(500);
		HeroCardsTest.tap(main(), "tutorial_button");
		Play.pump(500);
		// Step 461 is the arrow on NEXT; tapping NEXT ends the tutorial.
		assertEquals(461, HeroCardsTest.step());
		HeroCardsTest.tap(normal, "button_next");
		Play.pump(500);
		assertEquals(-1, HeroCardsTest.step());
		assertTrue(GamePreferences.isTutorialShowed(460));
		// map_big_id counts chapters from 0, so 1 is chapter 2.
		assertEquals(1, HeroCardsTest.field(normal, "map_big_id"));
	}

}
