/*
 * Drives the whole game under Robolectric against local stub servers to check work that runs
 * outside the screens: data and picture downloads, the news ticker, the strength timer, friend and
 * mail counts, task and sweep counters, the day-later reminder alarm, music and interstitial ads.
 * Each test starts MainActivity through Play.start or RenameAndSecondRunTest.comeBack, which takes
 * a change to apply to the stub player. It then reads game state through reflective field helpers
 * and waits on conditions with PaidAsShownTest.until. The controller field holds the running
 * activity so that close() can always shut it and the servers down through ConnectionTest.end. The
 * stubserver data version properties that newerDataAtLogin sets are cleared afterwards, so they
 * never reach later tests in the same JVM.
 */
package com.ralvanix.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.ralvanix.cardgame.data.DMDataCenter;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.dialog.DialogDownload;
import com.ralvanix.cardgame.dialog.DialogHeroInfo;
import com.ralvanix.cardgame.dialog.DialogLoadingX;
import com.ralvanix.cardgame.download.DownloadZipThread;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.net.CardCommunication;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.scene.GameScene;
import com.ralvanix.cardgame.scene.MainScene;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.SDCardUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import stubserver.StubServers;

/** What runs beside the screens: data and picture downloads, timers, tasks, daily counters, alarms, music, ads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class BackgroundJobsTest {
	/**
	 * Property names in the same order as the picture, card and map versions that newerDataAtLogin
	 * checks. Index i of that test's versions array goes to DATA_VERSIONS[i].
	 */
	private static final String[] DATA_VERSIONS = {"stubserver.data_version", "stubserver.data_card_version", "stubserver.data_map_version"};
	/**
	 * Set by each test once the game starts. It stays null if a test fails before that, and
	 * ConnectionTest.end then skips the queue wait and the activity shutdown.
	 */
	private ActivityController<MainActivity> controller;

	@After
	public void close() throws Exception {
		// Cleared before the shutdown, so that a later test in this JVM starts without the newer
		// versions.
		for (String name : DATA_VERSIONS) System.clearProperty(name);
		ConnectionTest.end(controller);
	}

	/**
	 * The dialog on top of the game's dialog stage. When none is open, the instanceof checks on it
	 * are simply false.
	 */
	private static IDialog top() {
		return Play.game().getDialogStage().getDialogOnTop();
	}

	/**
	 * Reads a named field of whatever scene is current, so the caller must already be in the scene
	 * that declares it: MainScene or GameScene here.
	 */
	private static Object main(String name) throws Exception {
		return HeroCardsTest.field(Play.game().getCurrentScene(), name);
	}

	/**
	 * The field must hold a BitmapFontActor. Its text comes back as a String so callers can match
	 * or compare it directly.
	 */
	private static String text(Object owner, String name) throws Exception {
		return String.valueOf(((BitmapFontActor) HeroCardsTest.field(owner, name)).getText());
	}

	/** The server holds newer picture, card and map data: the first login downloads them and keeps their versions. */
	@Test
	public void newerDataAtLogin() throws Exception {
		// Picture version 2, card and map version 3. The assertions below expect exactly these
		// values to be stored after login.
		String[] versions = {"2", "3", "3"};
		for (int i = 0; i < 3; i++) System.setProperty(DATA_VERSIONS[i], versions[i]);
		controller = Play.start();
		// Plays a fresh start through to touch-to-start, by which point the login has finished its
		// data downloads.
		RenameAndSecondRunTest.toTouchToStart();
		assertEquals(2, GamePreferences.getDataPicVersion());
		assertEquals(3, GamePreferences.getDataCardVersion());
		assertEquals(3, GamePreferences.getDataMapVersion());
		// Each downloaded data file must now exist as a plain file in the SD card directory.
		for (String name : new String[] {"checksum.txt", "card.dat", "mapnormal.dat"}) assertTrue(name, new File(SDCardUtils.SDCARD_DIR, name).isFile());
	}

	/** At level 5 the login checks the pictures, downloads every one missing, and at the next login finds one gone. */
	@Test
	public void picturesCheckedFromLevelFive() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> player.exp_total = 1000); // the download confirmed
		// Reads the picture checksum list that the login downloaded and stored in the same
		// directory.
		List<String> list = Files.readAllLines(new File(SDCardUtils.SDCARD_DIR, "checksum.txt").toPath());
		assertTrue(list.size() > 100);
		// Lines at even indices are file names, and the loop steps by 2 so only those are checked.
		// With over 100 lines, that means at least about 50 pictures must each be non-empty on
		// disk.
		for (int i = 0; i < list.size(); i += 2) assertTrue(list.get(i), new File(SDCardUtils.SDCARD_DIR, list.get(i)).length() > 0);
		// Deleting both the picture and its zip means the next login's check finds c1 missing,
		// whichever of the two it looks for.
		new File(SDCardUtils.SDCARD_DIR, "c1.png").delete();
		new File(SDCardUtils.SDCARD_DIR, "c1.zip").delete();
		// The restart logs in again, which reruns the check and should open DialogDownload.
		controller = Play.restart(controller);
		PaidAsShownTest.until(() -> top() instanceof DialogDownload);
		assertTrue(top() instanceof DialogDownload);
	}

	/** A hero whose picture the app does not ship: its head downloads the picture ("loading"), then shows the hero. */
	@Test
	public void cardPictureOnDemand() throws Exception {
		// The hero is added on the stub server before login. The test expects its picture to be
		// 002.png and asserts that file is absent first and present at the end.
		controller = RenameAndSecondRunTest.comeBack(-1, player -> player.addHero(CardProto.CCHero.newBuilder().setHeroId(1001)
				.setCardIndex(2).setExpTotal(10000000).setSkillActiveLevel(1).build()));
		assertFalse(new File(SDCardUtils.SDCARD_DIR, "002.png").exists());
		// Index 0 of the profile stage's button_main array opens the heroes list.
		Play.tap(((Actor[]) HeroCardsTest.field(main("profile_stage"), "button_main"))[0]); // Heroes
		Play.pump(1500);
		// The very large exp_total puts this hero first when sorted by level, so the head at these
		// coordinates is the new one.
		Play.tap(70, 300); // the head in the first row, the highest level
		// A one-element array, because the lambda below can only capture effectively final locals.
		boolean[] loading = new boolean[1];
		// The loading dialog may come and go between polls. OR-ing each poll's result into
		// loading[0] remembers any sighting until the hero dialog appears.
		PaidAsShownTest.until(() -> (loading[0] |= top() instanceof DialogLoadingX) && top() instanceof DialogHeroInfo);
		assertTrue("loading shown", loading[0]);
		// The dialog's hh field holds the hero it shows, and it must be the one added, 1001.
		assertEquals(1001, ((com.ralvanix.cardgame.model.Hero) HeroCardsTest.field(top(), "hh")).hero_id);
		assertTrue(new File(SDCardUtils.SDCARD_DIR, "002.png").isFile());
	}

	/** While the picture is slow to come the game keeps drawing: the loading bar fills, then the hero shows. */
	@Test
	public void slowCardPictureKeepsFrames() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> player.addHero(CardProto.CCHero.newBuilder().setHeroId(1001)
				.setCardIndex(2).setExpTotal(10000000).setSkillActiveLevel(1).build()));
		Play.tap(((Actor[]) HeroCardsTest.field(main("profile_stage"), "button_main"))[0]); // Heroes
		Play.pump(1500);
		// Saved so that the finally block can put it back. RESOURCE_URL is static, so a leftover
		// change would reach every later test in the JVM.
		String first = DownloadZipThread.RESOURCE_URL[0]; // read from cardgame.cdn_url1 once, when the class loads
		// Port 0 picks a free port on loopback. Connections queue in the backlog but nothing is
		// ever read or answered, so the download hangs instead of failing fast.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { // never answers
			DownloadZipThread.RESOURCE_URL[0] = "http://127.0.0.1:" + silent.getLocalPort() + "/cardgame/";
			// Wall time is measured across the tap and 500 ms of pumping. If the download blocked
			// the frame loop, the pump would stall, and 10 s is the allowed bound.
			long start = System.currentTimeMillis();
			Play.tap(70, 300); // the head in the first row
			Play.pump(500);
			assertTrue("frozen " + (System.currentTimeMillis() - start) + " ms", System.currentTimeMillis() - start < 10000);
			assertTrue(top() instanceof DialogLoadingX);
			// Percent above 0.3 shows the bar kept advancing while the request was stuck.
			assertTrue((Float) HeroCardsTest.field(top(), "percent") > 0.3f); // about 30 frames drawn
		} finally {
			DownloadZipThread.RESOURCE_URL[0] = first; // the silent server gone, the second CDN serves it
		}
		// The hero dialog can open only after the silent socket has been closed by
		// try-with-resources and the URL restored.
		PaidAsShownTest.until(() -> top() instanceof DialogHeroInfo);
		assertTrue(new File(SDCardUtils.SDCARD_DIR, "002.png").isFile());
	}

	/** Every 50 s the ticker under the top bar shows one of the game's tips. */
	@Test
	public void tipsInTheTicker() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> { });
		BitmapFontActor news = (BitmapFontActor) main("text_news");
		// Blanking the ticker makes any later non-empty text proof that the timer fired.
		news.setText("");
		Play.field(CardGame.class, "time_y").setFloat(Play.game(), 49.5f); // 49.5 s of the 50 gone
		PaidAsShownTest.until(() -> news.getText().length() > 0);
		// locale_tips is a static field, so it is read with a null instance. The shown text must
		// equal one of its entries exactly.
		List<?> tips = (List<?>) Play.field(LocaleManager.class, "locale_tips").get(null);
		assertTrue(news.getText().toString(), tips.contains(news.getText().toString()));
	}

	/** Strength regrows a point every 5 minutes: the top bar counts down, then shows the new point and starts again. */
	@Test
	public void strengthRegrows() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> {
			// 10 of 60 strength, with a fresh timestamp, so the login starts with a full wait.
			player.strength = 10;
			player.strength_timestamp = System.currentTimeMillis();
		});
		// This changes the client's own user object after login, not the stub player.
		ItemManager.getInstance().getUser().strength_timestamp = System.currentTimeMillis() - 295000; // the next point in 5 s
		Play.pump(100);
		Object main = Play.game().getCurrentScene();
		// The format is mm:ss, two spaces, then current/max. Under 10 s remain, so it reads 00:0x
		// with 10/60.
		assertTrue(text(main, "text_time_remain"), text(main, "text_time_remain").matches("00:0\\d  10/60"));
		PaidAsShownTest.until(() -> text(main, "text_time_remain").endsWith("11/60"));
		// After the point, the countdown restarts at 05:00, or has already ticked into 04:5x by
		// the time it is read.
		assertTrue(text(main, "text_time_remain"), text(main, "text_time_remain").matches("0(5:00|4:5\\d)  11/60"));
	}

	/** After login, api 39 brings friends, mail and friend requests: the friend list and both badges show them. */
	@Test
	public void friendsAndMailAfterLogin() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> {
			// Three friends, one pending request and one mail of type 3, so each badge below
			// should read 1.
			for (int i = 1; i <= 3; i++) player.friends.add("npc-" + i);
			player.friend_requests.add("npc-9");
			player.messages.add(CardProto.CCInstantMessage.newBuilder().setUserId(player.user_id).setType(3).setCount(100)
					.setContent("Coins").setTimestamp(System.currentTimeMillis()).build());
		});
		assertEquals(3, DMDataCenter.getInstance().getFriendList().size());
		// The first friend in the client's list must carry the name the stub server holds for
		// npc-1.
		assertEquals(StubServers.getPlayer("npc-1").user_name, DMDataCenter.getInstance().getFriendList().get(0).getFriendName());
		for (String badge : new String[] {"text_mail_count", "text_request_count"}) {
			assertTrue(badge, ((Actor) main(badge)).visible);
			// text() is given the scene itself, because main() returns the badge actor rather than
			// its owner.
			assertEquals(badge, "1", text(Play.game().getCurrentScene(), badge));
		}
	}

	/** A team of five 5-star heroes completes its task when the team shows; the HOME badge counts it. */
	@Test
	public void teamTaskCounted() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> {
			CardProto.CCTeam.Builder team = CardProto.CCTeam.newBuilder().setTeamIndex(0);
			int pos = 0;
			// Copies heroes from npc-1, then npc-2, renumbering ids from 2000 and setting pos 0 to
			// 4. The break leaves only the inner loop, so npc-2's loop stops at once when npc-1
			// already supplied five.
			for (String npc : new String[] {"npc-1", "npc-2"}) for (CardProto.CCHero hero : StubServers.getPlayer(npc).heroes.values()) {
				if (pos > 4) break;
				CardProto.CCHero mine = hero.toBuilder().setHeroId(2000 + pos).setPos(pos).build();
				player.addHero(mine);
				// The hero at pos 1 becomes captain and the other four become members, which makes
				// a full team of five.
				if (pos == 1) team.setCaptain(mine);
				else team.addMember(mine);
				pos++;
			}
			player.teams[0] = team.build();
		});
		// The task flag is set in GamePreferences during login, when the team is first shown.
		assertTrue(GamePreferences.getTaskCompleted(29));
		HeroCardsTest.tap(Play.game().getCurrentScene(), "button_shop"); // HOME's badge shows from another tab
		Play.pump(1000);
		assertTrue(((Actor) main("text_reward_count")).visible);
		assertEquals("1", text(Play.game().getCurrentScene(), "text_reward_count"));
	}

	/** 20 free sweeps a day: all used today leaves (0); all used yesterday gives (20) again. */
	@Test
	public void freeSweepsEachDay() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> {
			// Setting index 0's free clear time to now makes today's free sweeps count as used.
			player.map_normal = 100;
			GamePreferences.setFreeMapClearTime(0, System.currentTimeMillis());
		});
		int[][] taps = {{146, 745}, {253, 600}, {240, 410}}; // QUEST, the first chapter, stage 1-1
		for (int[] xy : taps) {
			Play.tap(xy[0], xy[1]);
			Play.pump(1500);
		}
		// getStage(8) holds text_free_count. The same actor object is read again after reopening,
		// so the test relies on the panel being reused rather than rebuilt.
		Object tips = ((MainScene) Play.game().getCurrentScene()).getStage(8);
		Object count = HeroCardsTest.field(tips, "text_free_count");
		assertEquals("(0)", ((com.ralvanix.cardgame.engine.actor.XBitmapFontActor) count).getText().toString());
		// Moving the time back 24 × 3600 × 1000 = 86,400,000 ms puts it in yesterday, so reopening
		// should reset the count.
		GamePreferences.setFreeMapClearTime(0, System.currentTimeMillis() - 24L * 3600 * 1000);
		// Going back and tapping stage 1-1 again refreshes the panel with the new count.
		HeroCardsTest.tap(tips, "button_back");
		Play.pump(1500);
		Play.tap(240, 410);
		Play.pump(1500);
		assertEquals("(20)", ((com.ralvanix.cardgame.engine.actor.XBitmapFontActor) count).getText().toString());
	}

	/** Leaving the game sets a reminder a day later; it notifies with sound and opens the game; coming back cancels it. */
	@Test
	public void reminderADayLater() throws Exception {
		controller = Play.start();
		// Without this wait, the pause could happen before login, while there is no connection yet
		// to close.
		PaidAsShownTest.until(() -> CardCommunication.getInstance().getStatus()); // connected, so that closing closes it
		// Pausing the activity is what schedules the reminder.
		controller.pause();
		Context context = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The trigger must fall 24 × 3600 = 86,400 s from now, within 60 s. The difference is
		// converted to seconds by the /1000.
		assertEquals(24 * 3600, (alarm.triggerAtTime - System.currentTimeMillis()) / 1000, 60);
		// Fires the pending intent by hand. Idling the main looper then runs whatever it delivers,
		// which posts the notification.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		String message = context.getString(R.string.alarm_message);
		Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(10000 + message.length());
		assertEquals(context.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
		assertEquals(message, shadowOf(notification).getContentText().toString());
		assertTrue((notification.defaults & Notification.DEFAULT_SOUND) != 0);
		// The notification's content intent, as saved by the shadow, must target MainActivity.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		controller.resume();
		// Resuming must cancel the reminder, leaving no alarm scheduled.
		assertNull(alarms.getNextScheduledAlarm());
	}

	/** The login plays the title tune, MainScene the menu tune, looping, and the title tune stops. */
	@Test
	public void menuMusicInMainScene() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> { });
		// music_map is keyed by the SoundContants names. Both tunes must already be loaded, or get
		// returns null and the checks below throw.
		Map<?, ?> music = (Map<?, ?>) HeroCardsTest.field(AudioController.getInstance(), "music_map");
		Music menu = (Music) music.get(SoundContants.music_menu), title = (Music) music.get(SoundContants.music_loading);
		assertTrue(menu.isPlaying() && menu.isLooping());
		assertFalse(title.isPlaying());
	}

	/** Every third finished battle shows an interstitial ad: two before, then stage 1-2 with its boss. */
	@Test
	public void adAfterEveryThirdBattle() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> {
			// A far-advanced map_normal, with tutorial 360 marked shown so it does not stop the
			// run. Speed 0.3 shortens the battles.
			player.map_normal = 100;
			player.exp_total = 40;
			GamePreferences.setTutorialShowed(360, true);
			GamePreferences.setSpeedDefault(0.3f); // the fastest battles
		});
		// Two battles are already counted, so finishing this one makes the third.
		DoodleHelper.battle_count = 2;
		// Captures stdout from here on, so that the ad line can be found afterwards.
		ConnectionTest.listen();
		int[][] taps = {{146, 745}, {253, 600}, {240, 302}, {240, 621}, {240, 390}}; // QUEST, chapter, 1-2, START, helper
		for (int[] tap : taps) {
			Play.tap(tap[0], tap[1]);
			Play.pump(1500);
		}
		// At most 1000 pumps of 100 ms, ending as soon as the battle counter reaches 3.
		for (int i = 0; i < 1000 && DoodleHelper.battle_count < 3; i++) {
			Play.pump(100);
			// Outside GameScene, button_go and boss_warning are not there to read, so the loop
			// just keeps pumping.
			if (!(Play.game().getCurrentScene() instanceof GameScene)) continue;
			Actor go = (Actor) main("button_go"), boss = (Actor) main("boss_warning");
			// An enabled boss warning is tapped first. Go is tapped only when it is visible,
			// enabled and has no running actions.
			if (boss.visible && boss.touchable == Touchable.enabled) Play.tap(boss);
			else if (go.visible && go.touchable == Touchable.enabled && go.getActions().size == 0) Play.tap(go);
		}
		assertEquals(3, DoodleHelper.battle_count);
		assertTrue(ConnectionTest.printed("[ads] show interstitial"));
	}
}
