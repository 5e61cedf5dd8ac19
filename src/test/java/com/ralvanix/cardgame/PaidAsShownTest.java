/*
 * Checks that what the game's screens show as paid matches what StubServers' Player record gains,
 * and that ItemManager on the client ends with the same totals. Each test logs in a returning
 * player through RenameAndSecondRunTest.comeBack, whose lambda edits the server record before
 * login. It then drives the UI with Play's taps and frame pumps and reads private widget fields
 * through HeroCardsTest.field. Waits go through until, which polls a Check between pumps and
 * returns without failing on timeout, so the assertions after it report any miss.
 */
package com.ralvanix.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.dialog.DialogDailyReward;
import com.ralvanix.cardgame.dialog.DialogMessageDetail;
import com.ralvanix.cardgame.dialog.DialogSellHeroConfirm;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.proto.CardProto;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.Player;
import stubserver.StubServers;

/**
 * What the server stand-in pays and stores is what the screens show: the daily login reward,
 * selling a hero, the arena reward brackets and a gift message. The client shows the player's
 * state as the server stores it at the next login, so the stored state is what the player keeps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class PaidAsShownTest {
	/**
	 * Set by each test's login; dailyRewardOfTheDay closes and nulls it after every round, so
	 * close only destroys an app that is still open.
	 */
	private ActivityController<MainActivity> controller;

	@After
	public void close() {
		if (controller != null) controller.pause().stop().destroy();
		// Runs whether or not a controller was set, so a test that failed before launching still
		// stops the servers.
		StubServers.stop();
	}

	/**
	 * The 4th and the 17th login in a row: the dialog's day (after day 15 its last row again), paid
	 * on the server and on COLLECT alike.
	 */
	@Test
	public void dailyRewardOfTheDay() throws Exception {
		// logins in a row before today, and what today's slot pays: 0 coins, 1 diamonds, 2 friend points
		int[][] rows = {{3, 2}, {16, 0}};
		// Each row is its own login against a fresh app, closed at the end of the round.
		for (int[] row : rows) {
			long[] before = new long[3];
			// daily_reward_day becomes yesterday's day number (days since the epoch less one), so
			// this login counts as a new day; before is an array because the lambda cannot assign
			// outer locals, and it keeps the balances from before the reward.
			controller = RenameAndSecondRunTest.comeBack(-1, player -> {
				player.daily_reward_day = System.currentTimeMillis() / (24L * 3600 * 1000) - 1;
				player.login_days = row[0];
				before[0] = player.coin;
				before[1] = player.diamond;
				before[2] = player.friend_point;
			});
			// Read after login, so after minus before is what the server paid on this login.
			Player player = HeroCardsTest.player();
			long[] after = {player.coin, player.diamond, player.friend_point};
			until(() -> Play.game().getDialogStage().getDialogOnTop() instanceof DialogDailyReward);
			Object dialog = Play.game().getDialogStage().getDialogOnTop();
			// The dialog's slot for today is text_count[row[0] % 5]: row {3, 2} reads index 3, and
			// row {16, 0} reads 16 % 5 = 1.
			String today = ((BitmapFontActor[]) HeroCardsTest.field(dialog, "text_count"))[row[0] % 5].getText().toString();
			// Only the currency named by row[1] may grow, by exactly today's shown text; for row
			// {3, 2} diamonds gain the shown amount and coins and friend points read "+0".
			for (int k = 0; k < 3; k++) assertEquals("day " + (row[0] + 1), k == row[1] ? today : "+0", "+" + (after[k] - before[k]));
			HeroCardsTest.tap(dialog, "button_collect");
			Play.pump(500);
			// After COLLECT the client's balances must equal the server's stored ones.
			assertEquals(player.coin, ItemManager.getInstance().getCoin());
			assertEquals(player.diamond, ItemManager.getInstance().getDiamond());
			assertEquals(player.friend_point, ItemManager.getInstance().getFriendPoint());
			// Closed here so the next row logs in anew; nulling it keeps close from destroying it
			// a second time.
			controller.pause().stop().destroy();
			controller = null;
		}
	}

	/** A level 15 hero sells for its price times its level, as the confirmation shows. */
	@Test
	public void sellAtTheShownPrice() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> player.addHero(CardProto.CCHero.newBuilder().setHeroId(1001)
				.setCardIndex(21).setExpTotal(10000000).setSkillActiveLevel(1).build()));
		Player player = HeroCardsTest.player();
		// Coins before the sale, compared after the sale with the amount the dialog printed.
		long coin = player.coin;
		Play.tap(((Actor[]) HeroCardsTest.field(profile(), "button_main"))[0]); // Heroes: the sell list
		Play.pump(2000);
		Play.tap(240, 300); // its first row, the highest level
		Play.pump(500);
		HeroCardsTest.tap(Play.game().getCurrentScene(), "main_sell_button_confirm");
		until(() -> Play.game().getDialogStage().getDialogOnTop() instanceof DialogSellHeroConfirm);
		Object dialog = Play.game().getDialogStage().getDialogOnTop();
		// The confirmation's coin text, parsed as a plain number.
		long shown = Long.parseLong(((BitmapFontActor) HeroCardsTest.field(dialog, "text_coin")).getText().toString());
		HeroCardsTest.tap(dialog, "button_confirm");
		// Waits until the server dropped the hero and the client's coins moved, so both sides have
		// seen the sale.
		until(() -> !player.heroes.containsKey(1001L) && ItemManager.getInstance().getCoin() != coin);
		assertNull(ItemManager.getInstance().getHeroById(1001));
		// The server gained exactly the shown price, and the client shows that same total.
		assertEquals(coin + shown, player.coin);
		assertEquals(player.coin, ItemManager.getInstance().getCoin());
	}

	/** At rank 21 the current reward's "top N" takes the rank in and the next one's does not. */
	@Test
	public void arenaRewardBrackets() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> {
			// ItemManager's formula 50 × level × (level - 1) gives 50 × 15 × 14 = 10500.
			player.exp_total = 10500; // level 15
			// These tutorials are marked seen so none of them opens over the arena.
			for (int tutorial : new int[] {40, 70, 90, 150, 270}) GamePreferences.setTutorialShowed(tutorial, true);
		});
		HeroCardsTest.tap(Play.game().getCurrentScene(), "button_pvp");
		Play.pump(2000);
		Object arena = HeroCardsTest.field(profile(), "main_matching_stage");
		HeroCardsTest.tap(arena, "button_reward");
		Play.pump(2000);
		// Read from the arena stage; the test expects the fixture's player to sit at rank 21.
		int rank = (Integer) HeroCardsTest.field(arena, "rank");
		assertEquals(21, rank);
		String current = ((BitmapFontActor) HeroCardsTest.field(arena, "text_level_cur_title")).getText().toString();
		String next = ((BitmapFontActor) HeroCardsTest.field(arena, "text_level_next_title")).getText().toString();
		// Rank 21 must be inside the current bracket's top N and outside the next one's.
		assertTrue(current, rank <= top(current));
		assertTrue(next, rank > top(next));
	}

	/** A type 5 gift (experience) claimed from the mail list is kept on the server. */
	@Test
	public void giftOfExperience() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> {
			// Tutorial 220 is marked seen so it does not cover the mail list.
			GamePreferences.setTutorialShowed(220, true);
			// A type 5 message carrying a count of 300, addressed to this player.
			player.messages.add(CardProto.CCInstantMessage.newBuilder().setUserId(player.user_id).setType(5).setCount(300)
					.setContent("A gift of experience").setTimestamp(System.currentTimeMillis()).build());
		});
		Player player = HeroCardsTest.player();
		long exp = player.exp_total;
		HeroCardsTest.tap(Play.game().getCurrentScene(), "button_msg");
		Play.pump(2000);
		Play.tap(240, 300); // the message
		until(() -> Play.game().getDialogStage().getDialogOnTop() instanceof DialogMessageDetail);
		HeroCardsTest.tap(Play.game().getDialogStage().getDialogOnTop(), "button_ok");
		// Waits until the server removed the claimed message and the client's experience moved.
		until(() -> player.messages.isEmpty() && ItemManager.getInstance().getExpTotal() != exp);
		// The server kept exactly the 300 given, and the client shows the same total.
		assertEquals(exp + 300, player.exp_total);
		assertEquals(player.exp_total, ItemManager.getInstance().getExpTotal());
	}

	private static Object profile() throws Exception {
		return HeroCardsTest.field(Play.game().getCurrentScene(), "profile_stage");
	}

	/** The N of a "(top N)" title. */
	private static int top(String title) {
		// Every run of non-digits becomes one space and the first number wins: "(top 20)" gives "
		// 20 ", then "20", then 20.
		return Integer.parseInt(title.replaceAll("\\D+", " ").trim().split(" ")[0]);
	}

	/**
	 * A condition that may throw, so reflective field reads can sit inside the lambdas.
	 */
	interface Check {
		boolean ok() throws Exception;
	}

	/** Runs frames until the check holds (ten seconds at most). */
	static void until(Check check) throws Exception {
		// The check runs before each pump; pump(100) runs seven 16 ms frames, and after 100 misses
		// it returns without failing.
		for (int i = 0; i < 100 && !check.ok(); i++) Play.pump(100);
	}
}
