/*
 * Exercises three login paths by changing what the app meets from outside. A system property makes
 * the stub server report a newer version. The Robolectric connectivity shadow and a stopped server
 * cut the link. A second login arrives over a raw TCP socket. Each test keeps its controller in a
 * field so that close can clear the property and end the app and servers even after a failure. The
 * static helpers end, close, top and trace are shared with other test classes such as
 * MainChromeTest.
 */
package com.ralvanix.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.dialog.DialogKickOff;
import com.ralvanix.cardgame.dialog.DialogNoNetwork;
import com.ralvanix.cardgame.dialog.DialogReconnect;
import com.ralvanix.cardgame.dialog.DialogWarning;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.scene.LoginScene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.Socket;

import stubserver.StubServers;

/** Login extras: a forced upgrade, no connection, and the account logged in elsewhere. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class LoginExtrasTest {
	private ActivityController<MainActivity> controller;

	@After
	public void close() {
		// Cleared first so a failing upgrade test does not leave later tests facing a newer
		// server.
		System.clearProperty("stubserver.server_version");
		end(controller);
	}

	/** Closes the app and stops the servers, after each test. */
	static void end(ActivityController<MainActivity> controller) {
		if (controller != null) controller.pause().stop().destroy();
		StubServers.stop();
	}

	/** A newer server release: warn 28, which BACK does not close; its OK opens the download page. */
	@Test
	public void newerReleaseAsksForUpgrade() throws Exception {
		// One above the client's version is enough to force the upgrade.
		System.setProperty("stubserver.server_version", String.valueOf(GamePreferences.getClientVersion() + 1));
		controller = Play.start();
		PaidAsShownTest.until(() -> top() instanceof DialogWarning);
		IDialog dialog = top();
		assertEquals(28, ((DialogWarning) dialog).getWarnType());
		// BACK must leave the very same dialog on top.
		Play.back();
		assertSame(dialog, top());
		// OK's effect shows only in what the host prints, so the tap runs inside trace.
		String trace = trace(() -> HeroCardsTest.tap(dialog, "button_ok"));
		assertTrue(trace, trace.contains("[play] intent: android.intent.action.VIEW " + DoodleHelper.upgrade_download_url));
		// The download address points at the local test HTTP server.
		assertTrue(DoodleHelper.upgrade_download_url.startsWith("http://127.0.0.1:"));
		// After OK the login scene is still waiting for login.
		assertEquals(Play.field(LoginScene.class, "STATE_WAIT_LOGIN").get(null), HeroCardsTest.field(Play.game().getCurrentScene(), "state_server"));
	}

	/** No network, then no server: nothing is sent until RETRY finds both back, which logs in. */
	@Test
	public void retryConnection() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be put back later.
		NetworkInfo network = manager.getActiveNetworkInfo();
		// No active network at start, so DialogNoNetwork comes up instead of a login.
		Shadows.shadowOf(manager).setActiveNetworkInfo(null);
		controller = Play.start();
		PaidAsShownTest.until(() -> top() instanceof DialogNoNetwork);
		// user_id still null shows no login reply came.
		assertNull("no login sent", ItemManager.getInstance().getUser().user_id);
		// Servers stop before RETRY, so the network comes back without a server and the app shows
		// DialogReconnect.
		StubServers.stop();
		Shadows.shadowOf(manager).setActiveNetworkInfo(network);
		HeroCardsTest.tap(top(), "button_confirm");
		PaidAsShownTest.until(() -> top() instanceof DialogReconnect);
		assertTrue(top() instanceof DialogReconnect);
		// Restarted on the ports the test run was configured with, with the same assets.
		StubServers.start(Integer.getInteger("cardgame.server_port"), StubServers.UDP_PORT, Integer.getInteger("play.http_port"),
				new File(StubServers.ASSETS_DIR));
		HeroCardsTest.tap(top(), "button_retry");
		// Logged in once a user id is set and no dialog remains.
		PaidAsShownTest.until(() -> ItemManager.getInstance().getUser().user_id != null && top() == null);
		assertTrue(StubServers.getPlayer(ItemManager.getInstance().getUser().user_id) != null);
		assertNull(top());
	}

	/** The account logs in on another device: back to login with DialogKickOff, whose EXIT quits. */
	@Test
	public void kickedOffByAnotherLogin() throws Exception {
		controller = MainChromeTest.comeBack(player -> { });
		// A login for the same user id, type 0, as a second device would send it.
		byte[] body = CardProto.CCLoginRequest.newBuilder().setUserId(HeroCardsTest.player().user_id).setType(0).build().toByteArray();
		try (Socket socket = new Socket("127.0.0.1", StubServers.getTcpPort())) {
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			// The length counts the 12 bytes after it, an int and a long, plus the body; a 30-byte
			// body gives 42.
			out.writeInt(12 + body.length);
			out.writeInt(1);
			out.writeLong(1);
			out.write(body);
			out.flush();
			// Waited on inside the try, so the socket stays open until the kick shows.
			PaidAsShownTest.until(() -> top() instanceof DialogKickOff);
		}
		assertTrue(Play.game().getCurrentScene() instanceof LoginScene);
		assertTrue(top() instanceof DialogKickOff);
		// The activity is still running until EXIT is tapped.
		assertFalse(controller.get().isFinishing());
		HeroCardsTest.tap(top(), "button_exit");
		assertTrue(controller.get().isFinishing());
	}

	/** Taps the dialog's button and waits until no dialog is open. */
	static void close(Object dialog, String button) throws Exception {
		HeroCardsTest.tap(dialog, button);
		// Waits for the dialog stack to empty, not just for this dialog to close.
		PaidAsShownTest.until(() -> top() == null);
		assertNull(top());
	}

	static IDialog top() {
		return Play.game().getDialogStage().getDialogOnTop();
	}

	interface Step {
		/**
		 * Unlike Runnable, it may throw checked exceptions, so steps that use reflection fit.
		 */
		void run() throws Exception;
	}

	/** What the game, the host and the servers print while the step runs (a few frames more). */
	static String trace(Step step) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream trace = new ByteArrayOutputStream();
		// Autoflush, so each print reaches the buffer at once.
		System.setOut(new PrintStream(trace, true));
		try {
			step.run();
			// 200 ms more catches output the step triggers a few frames later.
			Play.pump(200);
		} finally {
			// Restored even when the step throws, or later tests would print into this buffer.
			System.setOut(out);
		}
		return trace.toString();
	}
}
