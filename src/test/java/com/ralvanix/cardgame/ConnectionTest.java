/*
 * Checks the game's network behaviour against the stub game and chat servers once a returning
 * player is in MainScene: heartbeats, server pushes, a lost server, a slow reply and the chat
 * heartbeat. It also holds helpers that other tests share. end() shuts the activity and the
 * servers down, while listen() and printed() capture stdout into TRACE so a test can look for
 * lines the game or the servers print. OUT keeps the real System.out so end() can always restore
 * it. TRACE is static and shared across tests, so listen() clears it before each capture.
 */
package com.ralvanix.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.Message;
import com.ralvanix.cardgame.data.DMDataCenter;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.dialog.DialogLoading;
import com.ralvanix.cardgame.dialog.DialogReconnect;
import com.ralvanix.cardgame.dialog.DialogWorldChat;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.ScrollVGroup;
import com.ralvanix.cardgame.net.CardCommunication;
import com.ralvanix.cardgame.model.InstantMessage;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.scene.LoginScene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.List;
import java.util.Map;

import stubserver.Game;
import stubserver.GameServer;
import stubserver.StubServers;

/** The game's connections while a returning player is in MainScene: heartbeats, pushes, a lost or slow server, chat. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class ConnectionTest {
	static final PrintStream OUT = System.out;
	private static final ByteArrayOutputStream TRACE = new ByteArrayOutputStream();
	private ActivityController<MainActivity> controller;

	@After
	public void close() throws Exception {
		end(controller);
	}

	/** Once no request is left to send (a later test's connection would carry it), closes the game and the servers. */
	static void end(ActivityController<MainActivity> controller) throws Exception {
		System.setOut(OUT);
		// The wait runs before the pause, because a request still queued would be sent on a later
		// test's connection.
		if (controller != null) PaidAsShownTest.until(() -> CardCommunication.getInstance().request_queue.isEmpty());
		// The controller's lifecycle calls chain, taking the activity through pause, stop and
		// destroy in order.
		if (controller != null) controller.pause().stop().destroy();
		// Runs even when no game was started, so servers from a failed setup are still stopped.
		StubServers.stop();
	}

	/** From now on, what the game and the servers print is kept for printed(). */
	static void listen() {
		TRACE.reset();
		// Autoflush is on, so each println reaches TRACE at once and printed() sees it without
		// waiting.
		System.setOut(new PrintStream(TRACE, true));
	}

	static boolean printed(String text) {
		// A plain substring search over everything captured since the last listen().
		return TRACE.toString().contains(text);
	}

	private static IDialog top() {
		return Play.game().getDialogStage().getDialogOnTop();
	}

	/** The game tells the server every 30 s that the player is still there (api 23). */
	@Test
	public void heartbeatEveryThirtySeconds() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> { });
		listen(); // the request kept from an earlier test in this JVM names its player
		// Clearing the cached request makes the game build a new one that carries the current
		// player's id.
		Play.field(CardCommunication.class, "heart_beat_request").set(CardCommunication.getInstance(), null);
		Play.field(CardGame.class, "time_heart_beat").setFloat(Play.game(), 0.5f); // 29.5 s of them gone
		PaidAsShownTest.until(() -> printed("[game] 23 "));
		// The expected line holds api 23, this player's user id and the word heartbeat.
		assertTrue(printed("[game] 23 " + HeroCardsTest.player().user_id + " heartbeat"));
	}

	/** Another player's private message (push 201, type 2) shows at once in the open chat's private list, after an empty push (201 with no body) too. */
	@Test
	public void privateMessageArrivesInChat() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> { });
		HeroCardsTest.tap(HeroCardsTest.field(Play.game().getCurrentScene(), "profile_stage"), "button_chat");
		// The dialog's time_line above 300 is taken to mean its opening has finished.
		PaidAsShownTest.until(() -> top() instanceof DialogWorldChat && Play.field(IDialog.class, "time_line").getFloat(top()) > 300); // opened
		Object chat = top();
		HeroCardsTest.tap(chat, "button_private");
		Play.pump(300);
		assertEquals(DialogWorldChat.TYPE_CHAT_PRIVATE, HeroCardsTest.field(chat, "type"));
		ScrollVGroup list = (ScrollVGroup) HeroCardsTest.field(chat, "list_chat_private");
		int before = list.getItemCount();
		// Reaches the stub game server's online map for this player's connection. It then pushes
		// 201 with an empty body, after which the real message below must still arrive.
		Game game = ((GameServer) Play.field(StubServers.class, "game_server").get(null)).getGame();
		((GameServer.Connection) ((Map<?, ?>) Play.field(Game.class, "online").get(game)).get(HeroCardsTest.player().user_id)).send(201, new byte[0]);
		// Try-with-resources closes the other client only after the list has grown.
		try (Socket other = client("another-player", 201, CardProto.CCInstantMessage.newBuilder().setUserId("another-player")
				.setFriendId(HeroCardsTest.player().user_id).setType(1).setContent("Hello there").build())) {
			PaidAsShownTest.until(() -> list.getItemCount() > before);
		}
		assertEquals(before + 1, list.getItemCount());
		List<InstantMessage> talk = DMDataCenter.getInstance().getTalkMessageList();
		assertEquals("Hello there", talk.get(talk.size() - 1).content);
	}

	/** Another player's client: logs in as user_id, then sends api with body, framed as TcpThreadSending frames it. */
	private static Socket client(String user_id, int api, Message body) throws Exception {
		// Each frame is an int length, counting 12 bytes of api and timestamp plus the body, then
		// the api int, an 8-byte nanoTime and the body. For example, a 20-byte body is sent with
		// length 32.
		Socket socket = new Socket("127.0.0.1", StubServers.getTcpPort());
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		DataInputStream in = new DataInputStream(socket.getInputStream());
		Message[] bodies = {CardProto.CCLoginRequest.newBuilder().setUserId(user_id).build(), body};
		for (int i = 0; i < 2; i++) {
			byte[] bytes = bodies[i].toByteArray();
			out.writeInt(12 + bytes.length);
			// Frame 0 is the login (api 1), and frame 1 carries the caller's api.
			out.writeInt(i == 0 ? 1 : api);
			out.writeLong(System.nanoTime());
			out.write(bytes);
			out.flush();
			// Reading the login reply by its length prefix before sending the second frame makes
			// sure the server has logged this user in first.
			if (i == 0) in.readFully(new byte[in.readInt()]); // the login reply
		}
		return socket;
	}

	/** The server goes away: the game notices, goes back to login and offers to reconnect. */
	@Test
	public void serverGoneBackToLogin() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> { });
		// Stopping the servers mid-session closes the connection the game is holding.
		StubServers.stop();
		PaidAsShownTest.until(() -> top() instanceof DialogReconnect);
		assertTrue(Play.game().getCurrentScene() instanceof LoginScene);
		assertTrue(top() instanceof DialogReconnect);
	}

	/** A reply slower than 5 s: "loading" covers the screen until it comes, then the change shows. */
	@Test
	public void loadingWhileTheServerIsSlow() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> { });
		Object server = Play.field(StubServers.class, "game_server").get(null);
		// getGame is called reflectively because the server is held only as an Object here.
		Object game = server.getClass().getMethod("getGame").invoke(server);
		Play.tap(140, 20); // the name
		Play.pump(1000);
		synchronized (game) { // the server answers one request at a time: none while this is held
			Play.type("Slowpoke");
			// 4 s into the held request nothing is on top yet. The loading dialog is expected only
			// after the 5 s mark.
			Play.pump(4000);
			assertEquals(null, top());
			PaidAsShownTest.until(() -> top() != null);
			assertTrue(top() instanceof DialogLoading);
		}
		// Leaving the synchronized block lets the server answer, and the loading dialog should
		// then close.
		PaidAsShownTest.until(() -> top() == null);
		assertEquals(null, top());
		assertEquals("Slowpoke", ItemManager.getInstance().getUserName());
	}

	/** While the world chat is open it beats every 20 s (UDP 502) to stay in the room. */
	@Test
	public void chatBeatsWhileOpen() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> { });
		HeroCardsTest.tap(HeroCardsTest.field(Play.game().getCurrentScene(), "profile_stage"), "button_chat");
		PaidAsShownTest.until(() -> top() instanceof DialogWorldChat);
		listen();
		// A separate timer from the game's own heartbeat, held by the open chat dialog.
		Play.field(DialogWorldChat.class, "time_heart_beat").setFloat(top(), 0.5f); // 19.5 s of them gone
		PaidAsShownTest.until(() -> printed("[chat] 502"));
		assertTrue(printed("[chat] 502 heartbeat"));
	}
}
