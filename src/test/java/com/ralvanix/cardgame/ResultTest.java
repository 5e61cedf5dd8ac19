/*
 * Drives stage 1-2 to its reward screen through QuestBase.toStage, then checks what that screen
 * offers. toResult taps whichever of GO, the boss warning or the versus result is showing until
 * GameResultScene is current, then waits for its continue text. One test follows tutorial 350 and
 * befriends the helper; the other opens the rename dialog from the top bar and leaves through
 * BACK. The fields are read and tapped by name through HeroCardsTest's helpers.
 */
package com.ralvanix.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralvanix.cardgame.dialog.DialogBackToMain;
import com.ralvanix.cardgame.engine.Scene;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.scene.GameResultScene;
import com.ralvanix.cardgame.scene.MainScene;
import com.ralvanix.cardgame.scene.VersusScene;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

import stubserver.Player;

/** The reward screen after a won stage (tutorial 350) through MainActivity; one run serves two tests, as runs are slow. */
public class ResultTest extends QuestBase {
	/**
	 * Tutorial 350: at level 7 the run's second step brings an experience card, and the reward
	 * screen points at it. Then ADD on the helper's panel asks its owner to be friends (api 6; a
	 * computer player agrees at once), and the map shows.
	 */
	@Test
	public void expCardTutorialThenBefriendTheHelper() throws Exception {
		toResult(7, player -> { });
		until(() -> HeroCardsTest.step() == 350);
		assertEquals(350, HeroCardsTest.step());
		// The two tutorial taps move the step from 350 to 351 and then to -1.
		HeroCardsTest.tap(scene(), "tutorial_button");
		Play.pump(300);
		assertEquals(351, HeroCardsTest.step());
		HeroCardsTest.tap(scene(), "tutorial_focus_button");
		Play.pump(300);
		assertEquals(-1, HeroCardsTest.step());
		// Marking 350 as shown means this tutorial does not start again on a later run.
		assertTrue(GamePreferences.isTutorialShowed(350));
		// The helper's id is read before ADD is tapped, because the scene then changes to
		// MainScene and this field is gone.
		String helper = ((CardProto.CCTeam) HeroCardsTest.field(scene(), "explore_team_cc")).getFriendId();
		HeroCardsTest.tap(scene(), "friend_button_add");
		// Waits for both the server's friend list and the scene change, since either one can
		// arrive first.
		until(() -> HeroCardsTest.player().friends.contains(helper) && scene() instanceof MainScene);
		assertTrue(HeroCardsTest.player().friends.contains(helper));
		// MainScene shows the map when its current stage is the map stage.
		assertEquals(HeroCardsTest.field(scene(), "map_stage"), HeroCardsTest.field(scene(), "current_stage"));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_friend_request_sent), ShadowToast.getTextOfLatestToast());
	}

	/** The top bar's name opens the rename dialog over the rewards; BACK asks (DialogBackToMain), EXIT leaves for the map. */
	@Test
	public void renameShortcutThenLeaveByBack() throws Exception {
		toResult(1, player -> GamePreferences.setTutorialShowed(350, true)); // else a dropped 318 starts it and BACK waits
		HeroCardsTest.tap(scene(), "button_user_name");
		Play.pump(500);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DialogEditName && dialog.isShowing());
		// The first BACK only closes the native rename dialog; the reward scene stays.
		Play.back();
		assertTrue(!dialog.isShowing() && scene() instanceof GameResultScene);
		// The pump lets the closed dialog settle before the second BACK, which reaches the scene
		// and asks through DialogBackToMain.
		Play.pump(300);
		Play.back();
		until(() -> top() instanceof DialogBackToMain);
		HeroCardsTest.tap(top(), "button_exit");
		until(() -> scene() instanceof MainScene);
		assertEquals(HeroCardsTest.field(scene(), "map_stage"), HeroCardsTest.field(scene(), "current_stage"));
	}

	/**
	 * Returns whatever scene is current at the moment of the call, so callers re-read it after
	 * every change.
	 */
	static Scene scene() {
		return Play.game().getCurrentScene();
	}

	/** Stage 1-2 won (toStage) up to the reward screen, its animations over. */
	private void toResult(int level, Consumer<Player> change) throws Exception {
		toStage(level, 302, change);
		// Up to 400 pumps of 100 ms. On each pump at most one button is tapped, checked in order:
		// GO, the boss warning, then the versus result.
		for (int i = 0; i < 400 && !(scene() instanceof GameResultScene); i++) {
			Play.pump(100);
			if (ready("button_go")) HeroCardsTest.tap(scene(), "button_go");
			else if (bossReady()) HeroCardsTest.tap(scene(), "boss_warning");
			else if (scene() instanceof VersusScene && ((Actor) HeroCardsTest.field(scene(), "result_color_bg")).visible) HeroCardsTest.tap(scene(), "result_color_bg");
		}
		// Returning only once the continue text is visible means the reward animations are over
		// before the tests tap anything.
		until(() -> ((Actor) HeroCardsTest.field(scene(), "touch_to_continue_game")).visible);
	}
}
