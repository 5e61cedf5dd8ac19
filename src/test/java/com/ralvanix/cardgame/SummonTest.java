/*
 * Tests summons from STORE and from HOME against the stub servers, building on ShopTest's static
 * helpers. levelFive brings back a player with level 5 experience and tutorial 40 marked as shown,
 * then applies the test's own change. draw presses a store summon button and then one of
 * DialogSlot's buttons. Each test compares the hero count and the currencies on the server record
 * with the client's values. close delegates to ShopTest because the activity lives in ShopTest's
 * static controller.
 */
package com.ralvanix.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.dialog.DialogHeroInfo;
import com.ralvanix.cardgame.dialog.DialogPackageFull;
import com.ralvanix.cardgame.dialog.DialogSlot;
import com.ralvanix.cardgame.dialog.DialogWarning;
import com.ralvanix.cardgame.model.Hero;
import com.ralvanix.cardgame.scene.MainScene;
import com.ralvanix.cardgame.scene.SlotScene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.Consumer;

import stubserver.Player;

/** Summons from STORE and HOME: the draw, its cost, the reveal, the checks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class SummonTest {
	@After
	public void close() {
		// A new instance is created only to call close, which clears the static controller shared
		// with ShopTest.
		new ShopTest().close();
	}

	/** STORE, friend-point summon, ONE: one hero for 200 friend points. */
	@Test
	public void summonWithFriendPoints() throws Exception {
		// Starting with 300 friend points, one draw costs 200, leaving 100.
		Player player = levelFive(p -> p.friend_point = 300);
		int heroes = player.heroes.size();
		draw(2, "button_slot_one");
		// Waits for the client's hero list, then checks the server record.
		PaidAsShownTest.until(() -> ItemManager.getInstance().getHeroList().size() == heroes + 1);
		assertEquals(heroes + 1, player.heroes.size());
		assertEquals(100, player.friend_point);
		assertEquals(100, ItemManager.getInstance().getFriendPoint());
	}

	/** HOME's SUMMON, TEN: ten heroes for 450 diamonds. */
	@Test
	public void summonTenWithDiamonds() throws Exception {
		// Starting with 500 diamonds, a ten draw costs 450, leaving 50.
		Player player = levelFive(p -> p.diamond = 500);
		int heroes = player.heroes.size();
		// HOME's third main button on the profile stage opens DialogSlot.
		Play.tap(((Actor[]) HeroCardsTest.field(HeroCardsTest.field(Play.game().getCurrentScene(), "profile_stage"), "button_main"))[2]);
		HeroCardsTest.tap(ShopTest.top(DialogSlot.class), "button_slot_ten");
		PaidAsShownTest.until(() -> ItemManager.getInstance().getDiamond() == 50);
		assertEquals(50, player.diamond);
		assertEquals(heroes + 10, player.heroes.size());
		assertEquals(heroes + 10, ItemManager.getInstance().getHeroList().size());
	}

	/** The drawn card shows; tapped, its DialogHeroInfo; TAP back to STORE. */
	@Test
	public void watchTheReveal() throws Exception {
		// Fifty diamonds is enough for a single draw.
		Player player = levelFive(p -> p.diamond = 50);
		draw(3, "button_slot_one");
		Object slot = Play.game().getCurrentScene();
		assertTrue(slot instanceof SlotScene);
		Actor tap = (Actor) HeroCardsTest.field(slot, "button_tap_to_continue");
		// The TAP text becomes visible once the reveal has finished.
		PaidAsShownTest.until(() -> tap.visible);
		Play.tap(((Actor[]) HeroCardsTest.field(slot, "heros"))[0]);
		// The hero with the largest id on the server is taken to be the one just drawn.
		long drawn = player.heroes.keySet().stream().mapToLong(Long::longValue).max().getAsLong();
		assertEquals(drawn, ((Hero) HeroCardsTest.field(ShopTest.top(DialogHeroInfo.class), "hh")).hero_id);
		HeroCardsTest.tap(ShopTest.dialog(), "button_close");
		PaidAsShownTest.until(() -> ShopTest.dialog() == null);
		HeroCardsTest.tap(slot, "tap_to_continue");
		PaidAsShownTest.until(() -> Play.game().getCurrentScene() instanceof MainScene);
		Play.pump(1000);
		// Leaving the reveal returns to MainScene with STORE as the current stage.
		assertSame(ShopTest.shop(), HeroCardsTest.field(Play.game().getCurrentScene(), "current_stage"));
	}

	/** What a summon turns down: friend points short (warn 3), no room in the hero box for ten (DialogPackageFull). */
	@Test
	public void summonRefused() throws Exception {
		Player player = levelFive(p -> {
			// 199 friend points is one short of a 200-point draw.
			p.friend_point = 199;
			p.diamond = 500;
			// Only five free places remain, fewer than a ten draw needs.
			p.max_cards = p.heroes.size() + 5;
		});
		int heroes = player.heroes.size();
		draw(2, "button_slot_one");
		assertEquals(3, ShopTest.top(DialogWarning.class).getWarnType());
		HeroCardsTest.tap(ShopTest.dialog(), "button_ok");
		PaidAsShownTest.until(() -> ShopTest.dialog() == null);
		draw(3, "button_slot_ten");
		ShopTest.top(DialogPackageFull.class);
		// Both refusals leave friend points, diamonds and heroes unchanged on the server.
		Play.pump(1000);
		assertEquals(199, player.friend_point);
		assertEquals(500, player.diamond);
		assertEquals(heroes, player.heroes.size());
	}

	/** A level-5 player past tutorial 40, the server's stored player changed by change. */
	private static Player levelFive(Consumer<Player> change) throws Exception {
		return ShopTest.comeBack(p -> {
			p.exp_total = 1000;
			GamePreferences.setTutorialShowed(40, true);
			// The test's change is applied after the defaults, so it can override them.
			change.accept(p);
		});
	}

	/** STORE's summon button i (2 friend points, 3 diamonds), then the DialogSlot button. */
	private static void draw(int i, String button) throws Exception {
		ShopTest.shopButton(i);
		HeroCardsTest.tap(ShopTest.top(DialogSlot.class), button);
		// The pump lets the summon request or its refusal begin before callers check.
		Play.pump(500);
	}
}
