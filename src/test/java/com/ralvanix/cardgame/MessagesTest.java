/*
 * Tests the mail stage and the world chat in MainActivity under Robolectric, with other players'
 * actions sent through the servers started by StubServers. Seeding happens in comeBack's lambda: a
 * FriendsTest.Rival attacks, befriends or writes to the player on the server before the app loads.
 * Checks compare the app's private lists (mail_list, chat lists) with the server's records, the
 * Player's messages and the chat server's history. Helper methods find the message stage and open
 * the chat; openMail marks tutorial 220 as seen first so that only its own test meets it.
 */
package com.ralvanix.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvanix.cardgame.dialog.DialogMessageDetail;
import com.ralvanix.cardgame.dialog.DialogPVPMemberDetail;
import com.ralvanix.cardgame.dialog.DialogWarning;
import com.ralvanix.cardgame.dialog.DialogWorldChat;
import com.ralvanix.cardgame.engine.ScrollVGroup;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.model.Hero;
import com.ralvanix.cardgame.model.InstantMessage;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.scene.MainScene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.List;

import stubserver.ChatServer;
import stubserver.Player;
import stubserver.StubServers;

/**
 * The mail stage (tutorial 220) and the world chat with its private
 * tab, with messages that other players send through the server stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class MessagesTest {
	private ActivityController<MainActivity> controller;
	/**
	 * Set inside the comeBack lambdas so later asserts can compare with what the rival sent.
	 */
	private FriendsTest.Rival rival;

	@After
	public void close() {
		if (controller != null) controller.pause().stop().destroy();
		StubServers.stop();
	}

	/** Tutorial 220 on the first visit: the inbox lists the rival's arena attack, unread. */
	@Test
	public void inboxAndItsTutorial() throws Exception {
		// The attack is made during seeding, so its message is already on the server when the app
		// first loads mail.
		controller = RenameAndSecondRunTest.comeBack(-1, player -> attack(rival = new FriendsTest.Rival("rival"), player));
		HeroCardsTest.tap(Play.game().getCurrentScene(), "button_msg");
		MenuTest.tutorialText(220);
		PaidAsShownTest.until(() -> HeroCardsTest.step() == -1);
		assertTrue(GamePreferences.isTutorialShowed(220));
		List<InstantMessage> shown = mails();
		assertEquals(1, shown.size());
		// Type 8 is the arena-attack message that attack produces.
		assertEquals(8, shown.get(0).type);
		assertEquals(rival.stored().user_name, shown.get(0).enemy_name);
		// A fresh attack message starts unread.
		assertFalse(shown.get(0).readed);
	}

	/** An arena message is read once opened; a gift stays unread until it is claimed. */
	@Test
	public void readAMessage() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> {
			attack(rival = new FriendsTest.Rival("rival"), player);
			// A type-3 message with a count of 500 stands as the gift; its timestamp is one minute
			// back.
			player.messages.add(CardProto.CCInstantMessage.newBuilder().setUserId(player.user_id).setType(3).setCount(500)
					.setContent("A gift of coins").setTimestamp(System.currentTimeMillis() - 60000).build());
		});
		openMail();
		List<InstantMessage> shown = mails();
		// Rows are 80 pixels apart from y 300; row 0 is the arena message and row 1 the gift, as
		// the asserts after the loop confirm.
		for (int row = 0; row < 2; row++) {
			FriendsTest.tapRow(stage(), 240, 300 + 80 * row);
			FriendsTest.dialog(DialogMessageDetail.class);
			// Read state is kept in preferences by timestamp: after opening, only the type-8
			// message counts as read.
			assertEquals(shown.get(row).type == 8, GamePreferences.isMessageReaded(shown.get(row).timestamp));
			HeroCardsTest.tap(FriendsTest.top(), "button_close");
		}
		assertEquals(8, shown.get(0).type);
		assertEquals(3, shown.get(1).type);
	}

	/** The attacker's team from its captain, then DELETE and CONFIRM remove the message (api 16 type 23). */
	@Test
	public void seeTheAttackerThenDelete() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> attack(rival = new FriendsTest.Rival("rival"), player));
		Player player = HeroCardsTest.player();
		openMail();
		FriendsTest.tapRow(stage(), 240, 300);
		// Tapping the captain in the message details opens the attacker's team.
		HeroCardsTest.tap(FriendsTest.dialog(DialogMessageDetail.class), "player_team_captain");
		DialogPVPMemberDetail team = FriendsTest.dialog(DialogPVPMemberDetail.class);
		assertEquals(rival.stored().user_name, ((BitmapFontActor) HeroCardsTest.field(team, "text_friend_name")).getText().toString());
		// The shown captain must be the card the rival's team used in the attack.
		assertEquals(rival.team.getCaptain().getCardIndex(), ((Hero) HeroCardsTest.field(team, "team_captain")).card_index);
		HeroCardsTest.tap(team, "button_close");
		HeroCardsTest.tap(FriendsTest.dialog(DialogMessageDetail.class), "button_delete");
		// DELETE first opens warning 9, and nothing is removed until CONFIRM.
		assertEquals(9, FriendsTest.dialog(DialogWarning.class).getWarnType());
		HeroCardsTest.tap(FriendsTest.top(), "button_confirm");
		// Waits until both the server's copy and the app's list are empty, since the delete goes
		// through the server.
		PaidAsShownTest.until(() -> player.messages.isEmpty() && mails().isEmpty());
		assertTrue(player.messages.isEmpty());
		assertTrue(mails().isEmpty());
	}

	/**
	 * The chat shows what another player posted; an empty post is dropped; a post goes out
	 * with its bad word masked, and for 30 s the input does not open again.
	 */
	@Test
	public void worldChatOnePostEvery30s() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> { });
		// The history list is read once before sending; as the chat server's own list, its size
		// can be polled as posts arrive.
		List<CardProto.CCWorldMessage> history = history();
		byte[] body = CardProto.CCWorldMessage.newBuilder().setUserName("Rival").setContent("Anyone for the arena?").build().toByteArray();
		// The packet is a 4-byte big-endian int, 503, followed by the protobuf body of the post,
		// sent over UDP to the chat server.
		byte[] data = ByteBuffer.allocate(4 + body.length).putInt(503).put(body).array();
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(StubServers.UDP_HOST), StubServers.getUdpPort()));
		}
		PaidAsShownTest.until(() -> history.size() == 1);
		DialogWorldChat chat = openChat();
		ScrollVGroup list = (ScrollVGroup) HeroCardsTest.field(chat, "list_chat_world");
		PaidAsShownTest.until(() -> list.getItemCount() == 1);
		assertEquals(1, list.getItemCount());
		// The empty post is dropped without starting the wait, so the input opens again at once
		// for the second post.
		for (String text : new String[] {"", "good fuck luck"}) { // an empty post is dropped: no wait
			Play.tap(200, 740); // the input line
			assertTrue(FriendsTest.nativeDialog() instanceof DialogSendMessage);
			Play.type(text);
		}
		PaidAsShownTest.until(() -> history.size() == 2);
		// The server keeps the masked content, the bad word replaced by three stars.
		assertEquals("good *** luck", history.get(1).getContent());
		assertEquals(HeroCardsTest.player().user_name, history.get(1).getUserName());
		assertEquals(2, list.getItemCount());
		// Tapping the input within 30 seconds of a post opens no input dialog.
		Play.tap(200, 740);
		Play.pump(300);
		assertFalse(FriendsTest.nativeShowing());
	}

	/** A scroll on the chat's input line opens no input; a tap there does. */
	@Test
	public void dragOnTheInputLine() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> { });
		openChat();
		// In screen y, 765 and 720 are stage y 35 and 80, both inside the line's 23 to 87, so the
		// drag stays on the input line.
		Play.drag(200, 765, 200, 720); // up the input line (text_container, bound y 23 to 87 of 800)
		Play.pump(300);
		assertFalse(FriendsTest.nativeShowing());
		Play.tap(200, 740);
		assertTrue(FriendsTest.nativeDialog() instanceof DialogSendMessage);
	}

	/** A friend's message in the private tab; the input needs a message picked, then the answer reaches the friend (api 201). */
	@Test
	public void answerAFriendInPrivateChat() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> {
			FriendsTest.befriend(player, (rival = new FriendsTest.Rival("rival")).stored());
			rival.say(player, "Good game!");
		});
		DialogWorldChat chat = openChat();
		HeroCardsTest.tap(chat, "button_private");
		ScrollVGroup list = (ScrollVGroup) HeroCardsTest.field(chat, "list_chat_private");
		PaidAsShownTest.until(() -> list.getItemCount() == 1);
		assertEquals(1, list.getItemCount());
		// In the private tab, the input needs a picked message first.
		Play.tap(200, 740);
		Play.pump(300);
		assertFalse("no message picked, no input", FriendsTest.nativeShowing());
		Play.tap(240, 130); // the message
		Play.tap(200, 740);
		// Answering in the private tab opens DialogEditMessage, whereas the world tab opens
		// DialogSendMessage.
		assertTrue(FriendsTest.nativeDialog() instanceof DialogEditMessage);
		Play.type("Thanks, you too");
		List<CardProto.CCInstantMessage> inbox = rival.stored().messages;
		PaidAsShownTest.until(() -> inbox.size() == 1);
		assertEquals("Thanks, you too", inbox.get(0).getContent());
		// The answer lands in the rival's stored inbox with the player's user id as its friend id.
		assertEquals(HeroCardsTest.player().user_id, inbox.get(0).getFriendId());
		// The sent answer is added to the private list next to the friend's message.
		assertEquals(2, list.getItemCount());
	}

	/** The rival attacks the player in the arena with its first team: the player gets its type-8 message. */
	private static void attack(FriendsTest.Rival rival, Player player) {
		// The rival is player 1 and the player is player 2, with the rival's own team, so the
		// message reaches the player.
		rival.call(32, CardProto.CCGooglePlusBattleRequest.newBuilder().setPlayerId1(rival.user_id).setPlayerId2(player.user_id)
				.setTeamInfo(rival.team).setType(2).build());
	}

	private static void openMail() throws Exception {
		// Marking tutorial 220 as seen keeps it from taking the tap on the mail button.
		GamePreferences.setTutorialShowed(220, true);
		FriendsTest.open("button_msg", stage());
	}

	private static DialogWorldChat openChat() throws Exception {
		HeroCardsTest.tap(((MainScene) Play.game().getCurrentScene()).getStage(MainScene.STAGE_PROFILE), "button_chat");
		return FriendsTest.dialog(DialogWorldChat.class);
	}

	private static Object stage() throws Exception {
		return HeroCardsTest.field(Play.game().getCurrentScene(), "message_stage");
	}

	@SuppressWarnings("unchecked")
	private static List<InstantMessage> mails() throws Exception {
		return (List<InstantMessage>) HeroCardsTest.field(stage(), "mail_list");
	}

	/** What the chat server keeps of the room's posts. */
	@SuppressWarnings("unchecked")
	private static List<CardProto.CCWorldMessage> history() throws Exception {
		// chat_server is a static field of StubServers, hence get(null); history is then read from
		// that ChatServer instance.
		return (List<CardProto.CCWorldMessage>) Play.field(ChatServer.class, "history").get(Play.field(StubServers.class, "chat_server").get(null));
	}
}
