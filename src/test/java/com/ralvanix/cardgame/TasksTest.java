/*
 * Drives the REWARDS page, opened by mainButton(4), and checks a claim both on the server's Player
 * record and in ItemManager's coin count. Each test gets its controller from
 * RenameAndSecondRunTest.comeBack, whose lambda sets up the player. The first two mark tutorial
 * 210 shown so the page opens without it, and the third checks that tutorial.
 */
package com.ralvanix.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvanix.cardgame.data.ItemManager;

import org.junit.Test;

import stubserver.Player;

/** Tasks and achievements (REWARDS on HOME): claiming one done, and their first opening. */
public class TasksTest extends HomeScreen {
	/** Five friends at login: their achievement (1 000 coins) comes first, and a tap claims it. */
	@Test
	public void claimAchievement() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> {
			GamePreferences.setTutorialShowed(210, true);
			for (int i = 1; i <= 5; i++) player.friends.add("npc-" + i); // the stand-in's computer players
		});
		Player player = HeroCardsTest.player();
		mainButton(4);
		Play.tap(240, 300);
		// Waits for the coin count to leave 10 000, the balance the unclaimed test keeps
		// unchanged.
		PaidAsShownTest.until(() -> ItemManager.getInstance().getCoin() != 10000);
		assertTrue(player.achievements_claimed.contains(15));
		// 10 000 plus the 1 000-coin achievement gives 11 000, on the Player record and on the
		// client alike.
		assertEquals(11000, player.coin);
		assertEquals(11000, ItemManager.getInstance().getCoin());
	}

	/** A task not done yet cannot be claimed. */
	@Test
	public void unfinishedTaskIsNotClaimed() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> GamePreferences.setTutorialShowed(210, true));
		mainButton(4);
		Play.tap(240, 300);
		// A fixed wait, since a refused claim changes nothing that until could wait for.
		Play.pump(1000);
		Player player = HeroCardsTest.player();
		assertTrue(player.achievements_claimed.isEmpty() && player.daily_claimed.isEmpty());
		assertEquals(10000, player.coin);
	}

	/** Tutorial 210: REWARDS' first opening explains it, once. */
	@Test
	public void tasksFirstOpen() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> { });
		mainButton(4);
		// Without tutorial 210 marked shown, the first mainButton(4) brings up that step;
		// playTutorial(0) then plays it through.
		assertEquals(210, HeroCardsTest.step());
		playTutorial(0);
		assertTrue(GamePreferences.isTutorialShowed(210));
	}
}
