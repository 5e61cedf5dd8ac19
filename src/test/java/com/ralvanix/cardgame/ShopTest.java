/*
 * Tests the store against the stub servers: unpaid packs, the strength refill, more card places
 * and what the store turns down. comeBack sets up a returning player and keeps the activity in the
 * static controller, which close ends and clears. shopButton opens STORE when needed and taps one
 * main button, and top waits for a dialog of a given type. SummonTest reuses these static helpers,
 * so it shares the same controller.
 */
package com.ralvanix.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.WindowImage;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.dialog.DialogBuyPackage;
import com.ralvanix.cardgame.dialog.DialogBuyStrength;
import com.ralvanix.cardgame.dialog.DialogWarning;
import com.ralvanix.cardgame.engine.IDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import stubserver.Player;
import stubserver.StubServers;

/** STORE: packs bought through the billing hook, strength, card places, its gates. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class ShopTest {
	/**
	 * Static, so that SummonTest's setup through comeBack and its cleanup through close act on the
	 * same activity.
	 */
	static ActivityController<MainActivity> controller;

	/** A returning player (RenameAndSecondRunTest.comeBack), the server's stored player changed by change. */
	static Player comeBack(Consumer<Player> change) throws Exception {
		// Step -1 makes the player come back with the tutorial already finished.
		controller = RenameAndSecondRunTest.comeBack(-1, change);
		return HeroCardsTest.player();
	}

	@After
	public void close() {
		if (controller != null) controller.pause().stop().destroy();
		// Cleared so that a later close call does not destroy the same activity twice.
		controller = null;
		StubServers.stop();
	}

	/** COINS and DIAMONDS, the first pack of each: the store answers unpaid, so the player gets nothing. */
	@Test
	public void buyPacksUnpaid() throws Exception {
		Player player = comeBack(p -> { });
		// Balances are taken before buying, so that any change would show.
		long coin = player.coin, diamond = player.diamond;
		shopButton(0);
		Play.tap(((Actor[]) HeroCardsTest.field(shop(), "coin_button"))[0]);
		shopButton(1);
		Play.tap(((Actor[]) HeroCardsTest.field(shop(), "diamond_button"))[0]);
		Play.pump(1000);
		// The server record and the client must both be unchanged, and neither the purchased flag
		// nor the ads-free flag may be set.
		assertEquals(coin, player.coin);
		assertEquals(diamond, player.diamond);
		assertEquals(coin, ItemManager.getInstance().getCoin());
		assertEquals(diamond, ItemManager.getInstance().getDiamond());
		assertFalse(GamePreferences.getPurchased());
		assertFalse(GamePreferences.getADSFree());
	}

	/** Stamina: 60 strength for 10 diamonds, the day's first refill. */
	@Test
	public void refillStrength() throws Exception {
		Player player = comeBack(p -> {
			p.strength = 0;
			p.strength_timestamp = System.currentTimeMillis();
		});
		long diamond = player.diamond;
		shopButton(4);
		HeroCardsTest.tap(top(DialogBuyStrength.class), "button_confirm");
		// Strength starts at 0, so one refill gives exactly 60.
		PaidAsShownTest.until(() -> player.strength == 60);
		assertEquals(60, player.strength);
		assertEquals(60, ItemManager.getInstance().getStrength());
		assertEquals(diamond - 10, player.diamond);
	}

	/** Card Slots: five more places for 10 diamonds. */
	@Test
	public void expandTheHeroBox() throws Exception {
		Player player = comeBack(p -> { });
		int places = player.max_cards;
		long diamond = player.diamond;
		shopButton(5);
		HeroCardsTest.tap(top(DialogBuyPackage.class), "button_confirm");
		// The box grows by five places: for example, 20 places become 25.
		PaidAsShownTest.until(() -> player.max_cards == places + 5);
		assertEquals(places + 5, player.max_cards);
		assertEquals(places + 5, ItemManager.getInstance().getMaxCards());
		assertEquals(diamond - 10, player.diamond);
	}

	/**
	 * What STORE turns down at level 1: the summons (from level 5), a refill at full strength
	 * (warn 4), five more places without 10 diamonds (warn 2, which stays until OK opens the diamond packs).
	 */
	@Test
	public void refusedInTheShop() throws Exception {
		// Nine diamonds is one short of the 10 that five more places cost.
		Player player = comeBack(p -> p.diamond = 9);
		int places = player.max_cards;
		shopButton(2);
		shopButton(3);
		// At level 1, both summon buttons open no dialog at all.
		assertNull(dialog());
		shopButton(4);
		// Strength is full after comeBack, so the refill is refused with warn 4.
		assertEquals(4, top(DialogWarning.class).getWarnType());
		HeroCardsTest.tap(dialog(), "button_ok");
		// Waits for the warning to close before the next button is pressed.
		PaidAsShownTest.until(() -> dialog() == null);
		shopButton(5);
		HeroCardsTest.tap(top(DialogBuyPackage.class), "button_confirm");
		Play.pump(1000);
		assertEquals(2, top(DialogWarning.class).getWarnType());
		HeroCardsTest.tap(dialog(), "button_ok");
		// OK on warn 2 switches STORE to the diamond packs panel.
		PaidAsShownTest.until(() -> ((Actor) HeroCardsTest.field(shop(), "main_diamond_group")).visible);
		assertTrue(((Actor) HeroCardsTest.field(shop(), "main_diamond_group")).visible);
		// The refused purchase leaves the places and diamonds as they were on both sides.
		assertEquals(places, player.max_cards);
		assertEquals(places, ItemManager.getInstance().getMaxCards());
		assertEquals(9, player.diamond);
	}

	/** STORE's main panel shows the news picture in its scrolling list. */
	@Test
	public void shopNews() throws Exception {
		comeBack(p -> { });
		HeroCardsTest.tap(Play.game().getCurrentScene(), "button_shop");
		// Waits until the current stage is the store before reading any pixels.
		PaidAsShownTest.until(() -> HeroCardsTest.field(Play.game().getCurrentScene(), "current_stage") == shop());
		Play.pump(1000);
		// the middle of the news picture (dialog2.png's news1 at 0,262, 431x160), at the list's top
		int news = ImageIO.read(new File(StubServers.ASSETS_DIR, "images/dialog2.png")).getRGB(215, 342);
		// The same pixel is expected on screen at (245, 352), which is 30 right of and 10 below
		// its place in dialog2.png.
		assertEquals(news, WindowImage.getInstance().getImage().getRGB(245, 352));
	}

	static Object shop() throws Exception {
		return HeroCardsTest.field(Play.game().getCurrentScene(), "shop_stage");
	}

	/** STORE, then its main panel's button i (0 coins, 1 diamonds, 2/3 summons, 4 stamina, 5 places). */
	static void shopButton(int i) throws Exception {
		// STORE is reopened when it is not the current stage, or when one of its sub panels is
		// showing instead of the main panel.
		if (HeroCardsTest.field(Play.game().getCurrentScene(), "current_stage") != shop() || !((Actor) HeroCardsTest.field(shop(), "main_shop_group")).visible) {
			HeroCardsTest.tap(Play.game().getCurrentScene(), "button_shop");
			Play.pump(1500);
		}
		Play.tap(((Actor[]) HeroCardsTest.field(shop(), "button_main"))[i]);
		Play.pump(1000);
	}

	/**
	 * Returns null when no dialog is showing.
	 */
	static IDialog dialog() {
		return Play.game().getDialogStage().getDialogOnTop();
	}

	/** The dialog on top, once it is of the type. */
	@SuppressWarnings("unchecked")
	static <T> T top(Class<T> type) throws Exception {
		PaidAsShownTest.until(() -> type.isInstance(dialog()));
		// If the wait gives up, the failure message names both the expected type and the dialog
		// found.
		assertTrue(type.getSimpleName() + ", not " + dialog(), type.isInstance(dialog()));
		// The cast matches the isInstance check just passed.
		return (T) dialog();
	}
}
