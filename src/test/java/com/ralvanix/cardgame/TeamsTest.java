/*
 * Drives team management on HOME through taps and checks the result both on the Player's teams and
 * on what ItemManager or the screen shows. Each test gets its controller from
 * RenameAndSecondRunTest.comeBack, whose lambda sets the player's level or gives it hero 1001.
 * tickMember1001 and leaderPoints are the shared steps: the first opens team A's first member slot
 * and confirms hero 1001, and the second reads a team's leader-point label. Changes are awaited
 * with PaidAsShownTest.until before the asserts.
 */
package com.ralvanix.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralvanix.cardgame.data.ItemManager;

import org.junit.Test;

import stubserver.Player;

/** The teams on HOME: browsing them, their captain and members, as the player sets them. */
public class TeamsTest extends HomeScreen {
	/** At level 20 the right arrow turns to team B, whose page shows its captain alone; the page is kept. */
	@Test
	public void browseToTeamB() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> {
			player.exp_total = 19000; // level 20
			// These tutorials have level gates that level 20 passes, so they are marked shown to
			// keep them from covering HOME before the tap.
			for (int tutorial : new int[] {40, 70, 90, 150, 270}) GamePreferences.setTutorialShowed(tutorial, true);
		});
		Play.tap(470, 375); // the arrow's part inside the screen
		PaidAsShownTest.until(() -> GamePreferences.getTeamIndex() == 1);
		assertEquals(1, GamePreferences.getTeamIndex());
		// At level 20 the most is 58, against the 20 that the other tests' default player has.
		assertEquals("5/58", leaderPoints(1));
	}

	/** Below level 20 there is one team: no arrows, and a swipe stays on team A. */
	@Test
	public void oneTeamBelowLevel20() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> player.exp_total = 18000); // level 19
		// A leftward swipe, which would turn to the next team if there were one.
		Play.drag(400, 375, 60, 375);
		Play.pump(1000);
		assertFalse(((Actor) HeroCardsTest.field(profile(), "team_go_right")).visible);
		assertEquals(0, GamePreferences.getTeamIndex());
	}

	/** The captain slot opens the list; the hero tapped there leads team A. */
	@Test
	public void setCaptain() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> { });
		Player player = HeroCardsTest.player();
		// button_team is indexed by team and then slot; [0][0] is team A's captain slot.
		Play.tap(((Actor[][]) HeroCardsTest.field(profile(), "button_team"))[0][0]);
		Play.pump(1000);
		// row(1) gives a hero id; that hero is tapped and then expected as captain.
		long second = row(1);
		tapRow(second);
		PaidAsShownTest.until(() -> player.teams[0].getCaptain().getHeroId() == second);
		assertEquals(second, player.teams[0].getCaptain().getHeroId());
		// The same id must be on the Player's team and in ItemManager.
		assertEquals(second, ItemManager.getInstance().getTeam(0).getCaptainId());
	}

	/** A member slot opens the list; the hero ticked there joins team A, with its leader points. */
	@Test
	public void addMember() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> hero(player, 1001, 21, 0)); // 3 points, to 15
		Player player = HeroCardsTest.player();
		tickMember1001();
		// Team A starts with two members, so the new hero lands at index 2.
		PaidAsShownTest.until(() -> player.teams[0].getMemberCount() == 3);
		assertEquals(1001, player.teams[0].getMember(2).getHeroId());
		// The 15 points already used plus hero 1001's 3 give 18 of the 20.
		assertEquals("18/20", leaderPoints(0));
	}

	/** A hero whose leader points would take team A over the player's 20 cannot be ticked. */
	@Test
	public void memberOverLeadership() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> hero(player, 1001, 2, 0)); // 10 points, to 15
		tickMember1001();
		// 15 plus 10 is 25, over 20, so the tick is refused; the test waits for the return to HOME
		// and pumps a little longer so that any late change would show.
		PaidAsShownTest.until(() -> (Integer) HeroCardsTest.field(profile(), "id_stage") == 0); // back on HOME
		Play.pump(500);
		assertEquals(2, HeroCardsTest.player().teams[0].getMemberCount());
		assertEquals("15/20", leaderPoints(0));
	}

	/** A member slot of team A, hero 1001's row, OK. */
	private static void tickMember1001() throws Exception {
		// Slot [0][1] is team A's first member slot; each pump gives the list time to open before
		// the next tap.
		Play.tap(((Actor[][]) HeroCardsTest.field(profile(), "button_team"))[0][1]);
		Play.pump(1000);
		tapRow(1001);
		Play.pump(300);
		HeroCardsTest.tap(Play.game().getCurrentScene(), "main_sell_button_confirm");
	}

	/** Team i's "used/most" leader points as HOME shows them. */
	private static Object leaderPoints(int i) throws Exception {
		// text_leader_point holds one label per team, and the label's text field is read.
		return HeroCardsTest.field(((Object[]) HeroCardsTest.field(profile(), "text_leader_point"))[i], "text");
	}

}
