/*
 * Exercises the friends stage through real taps while Rival objects act as other players over
 * their own TCP connections to the stub server, writing protobuf frames in the client's wire
 * format. Each test seeds the stored Player in the lambda it passes to
 * RenameAndSecondRunTest.comeBack, opens the stage, and then checks both the client's
 * friend_show_list (read by reflection) and the server's Player records for both sides. Taps wait
 * until no actions run under the stage's root_group and no dialog is open, because taps during
 * animations land elsewhere. The package-private helpers (befriend, open, resting, tapRow, dialog,
 * nativeDialog, top, stage) also serve other tests, and the waits use PaidAsShownTest.until and
 * HeroCardsTest's reflection helpers.
 */
package com.ralvanix.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.google.protobuf.Message;
import com.ralvanix.cardgame.data.DMDataCenter;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.dialog.DialogFriendDetail;
import com.ralvanix.cardgame.dialog.DialogHeroInfo;
import com.ralvanix.cardgame.dialog.DialogWarning;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.ScrollVGroup;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.model.Friend;
import com.ralvanix.cardgame.model.Hero;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.scene.MainFriendStage;
import com.ralvanix.cardgame.scene.MainScene;
import com.ralvanix.cardgame.utils.LocaleManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.List;

import stubserver.Player;
import stubserver.StubServers;

/**
 * The friends stage (tutorial 230) against other players who play on their
 * own connections to the game server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class FriendsTest {
	private ActivityController<MainActivity> controller;
	/**
	 * Set inside the comeBack lambdas, so it exists before the client loads its friend data.
	 */
	private Rival rival;

	@After
	public void close() {
		if (controller != null) controller.pause().stop().destroy();
		StubServers.stop();
	}

	/** Tutorial 230 on the first visit: its four steps, then the friend list and the player's own code. */
	@Test
	public void friendListAndOwnCode() throws Exception {
		// The rival logs in and is made a friend on both sides before the client comes back, so
		// the list has exactly one row once the tutorial ends.
		controller = RenameAndSecondRunTest.comeBack(-1, player -> befriend(player, (rival = new Rival("rival")).stored()));
		HeroCardsTest.tap(Play.game().getCurrentScene(), "button_friend");
		MenuTest.tutorialText(230);
		PaidAsShownTest.until(() -> HeroCardsTest.step() == 231);
		// The tutorial only advances past step 231 after the focus button is tapped; a tap
		// elsewhere would leave it waiting.
		HeroCardsTest.tap(Play.game().getCurrentScene(), "tutorial_focus_button"); // over the search button
		MenuTest.tutorialText(232);
		MenuTest.tutorialText(233);
		PaidAsShownTest.until(() -> HeroCardsTest.step() == -1);
		assertTrue(GamePreferences.isTutorialShowed(230));
		assertEquals(rival.user_id, shown().get(0).getFriendId());
		assertEquals(LocaleManager.getString("MY_ID") + HeroCardsTest.player().user_code, text(stage(), "id_self"));
		// One friend against the limit of 20, the count that noNewFriendAtTheLimit fills.
		assertEquals("1/20", text(stage(), "hero_scroll_total"));
	}

	/** Own and too short codes search nothing; the rival's code finds it, ADD asks it to be friends. */
	@Test
	public void searchByCodeAndAskToBeFriends() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> rival = new Rival("rival"));
		openFriends();
		// The player's own code and a two-character code must both be refused before any request,
		// so no loading dialog appears; the rival's code then finds one row.
		for (String code : new String[] {HeroCardsTest.player().user_code, "10"}) {
			search(code);
			assertNull("no search, no loading", top());
		}
		search(rival.stored().user_code);
		PaidAsShownTest.until(() -> shown().size() == 1);
		assertEquals(rival.user_id, shown().get(0).getFriendId());
		tapRow(stage(), 240, 300);
		HeroCardsTest.tap(dialog(DialogFriendDetail.class), "button_add");
		// A sent request removes the row from the search results, and the server records it under
		// the rival's friend_requests.
		PaidAsShownTest.until(() -> shown().isEmpty());
		assertTrue(rival.stored().friend_requests.contains(HeroCardsTest.player().user_id));
		assertEquals(controller.get().getString(R.string.toast_friend_request_sent), ShadowToast.getTextOfLatestToast());
	}

	/** With as many friends as the level allows: warning 22 on ADD and on ACCEPT, nothing sent. */
	@Test
	public void noNewFriendAtTheLimit() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> {
			rival = new Rival("rival");
			// Twenty npc players fill the friend list on both sides, and the rival sends a request
			// of type 1 over its own connection, which lands in this player's friend_requests.
			for (int i = 1; i <= 20; i++) befriend(player, StubServers.getPlayer("npc-" + i));
			rival.call(6, CardProto.CCManageFriendRequest.newBuilder().setUserId(rival.user_id).setFriendId(player.user_id).setType(1).build());
		});
		Player player = HeroCardsTest.player();
		openFriends();
		search(rival.stored().user_code);
		PaidAsShownTest.until(() -> shown().size() == 1);
		// The first pass tries ADD on the search result; the second switches to the request list
		// to try ACCEPT on the rival's request, and both must raise warning 22.
		for (String button : new String[] {"button_add", "button_accept"}) {
			if (button.equals("button_accept")) {
				PaidAsShownTest.until(() -> top() == null);
				HeroCardsTest.tap(stage(), "button_request");
				// Waiting for item_group's unique_id to be 2 as well as one row makes the tap hit
				// the request row and not a leftover search row.
				PaidAsShownTest.until(() -> ((ScrollVGroup) HeroCardsTest.field(stage(), "item_group")).unique_id == 2 && shown().size() == 1);
			}
			tapRow(stage(), 240, 300);
			HeroCardsTest.tap(dialog(DialogFriendDetail.class), button);
			assertEquals(22, dialog(DialogWarning.class).getWarnType());
			HeroCardsTest.tap(top(), "button_ok");
		}
		// Nothing reached the server: the rival has no request from this player, the rival's own
		// request is still pending, and the list still holds 20.
		assertTrue(rival.stored().friend_requests.isEmpty());
		assertTrue(player.friend_requests.contains(rival.user_id));
		assertEquals(20, player.friends.size());
	}

	/** Two players ask; the first is accepted, the second rejected. */
	@Test
	public void acceptAndRejectRequests() throws Exception {
		Rival[] rivals = new Rival[2];
		controller = RenameAndSecondRunTest.comeBack(-1, player -> {
			for (int i = 0; i < 2; i++) {
				rivals[i] = new Rival("rival-" + i);
				rivals[i].call(6, CardProto.CCManageFriendRequest.newBuilder().setUserId(rivals[i].user_id).setFriendId(player.user_id).setType(1).build());
			}
		});
		Player player = HeroCardsTest.player();
		openFriends();
		HeroCardsTest.tap(stage(), "button_request");
		PaidAsShownTest.until(() -> shown().size() == 2);
		// Each pass taps the first row; after ACCEPT that row leaves the list, so the second pass
		// lands on the other rival.
		for (String button : new String[] {"button_accept", "button_reject"}) {
			tapRow(stage(), 240, 300);
			// Read before the button tap, since the detail dialog closes after it.
			String asking = ((Friend) HeroCardsTest.field(dialog(DialogFriendDetail.class), "friend")).getFriendId();
			HeroCardsTest.tap(dialog(DialogFriendDetail.class), button);
			// Accepting makes the friendship on both sides and rejecting on neither, so the
			// friends check on each side must equal whether this pass was the accept.
			PaidAsShownTest.until(() -> !player.friend_requests.contains(asking));
			assertEquals(button.equals("button_accept"), player.friends.contains(asking));
			assertEquals(button.equals("button_accept"), StubServers.getPlayer(asking).friends.contains(player.user_id));
		}
		PaidAsShownTest.until(() -> shown().isEmpty());
		assertTrue(shown().isEmpty());
		// Only the accepted request added a friend.
		assertEquals(1, DMDataCenter.getInstance().getFriendCount());
	}

	/** DELETE, then CONFIRM on warning 10; both sides lose the friendship. */
	@Test
	public void removeAFriend() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> befriend(player, (rival = new Rival("rival")).stored()));
		openFriends();
		tapRow(stage(), 240, 300);
		HeroCardsTest.tap(dialog(DialogFriendDetail.class), "button_delete");
		assertEquals(10, dialog(DialogWarning.class).getWarnType());
		HeroCardsTest.tap(top(), "button_confirm");
		Player player = HeroCardsTest.player();
		// Both the server list and the shown list must be empty before the rival's side is
		// checked.
		PaidAsShownTest.until(() -> player.friends.isEmpty() && shown().isEmpty());
		assertTrue(rival.stored().friends.isEmpty());
		assertTrue(shown().isEmpty());
	}

	/** MAIL opens the native dialog; a blank text sends nothing, a text reaches the friend (api 201). */
	@Test
	public void writeToAFriend() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> befriend(player, (rival = new Rival("rival")).stored()));
		openFriends();
		// Captured once and read after both sends, so the checks rely on the stored player's list
		// being the same object the server appends to.
		List<CardProto.CCInstantMessage> inbox = rival.stored().messages;
		// The blank text must send nothing, so the inbox holds only the second text; each pass
		// waits for no dialog to be open before the next row tap.
		for (String text : new String[] {"   ", "See you in the arena"}) {
			tapRow(stage(), 240, 300);
			HeroCardsTest.tap(dialog(DialogFriendDetail.class), "button_mail");
			assertTrue(nativeDialog() instanceof DialogEditMessage);
			Play.type(text);
			PaidAsShownTest.until(() -> top() == null);
		}
		PaidAsShownTest.until(() -> inbox.size() == 1);
		assertEquals(1, inbox.size());
		assertEquals("See you in the arena", inbox.get(0).getContent());
		assertEquals(HeroCardsTest.player().user_id, inbox.get(0).getFriendId());
		assertEquals(controller.get().getString(R.string.toast_message_sent), ShadowToast.getTextOfLatestToast());
	}

	/** A tap on a friend's head shows that friend's main hero. */
	@Test
	public void viewAFriendsMainHero() throws Exception {
		controller = RenameAndSecondRunTest.comeBack(-1, player -> befriend(player, (rival = new Rival("rival")).stored()));
		openFriends();
		// x = 60 hits the row's head instead of its body, which opens the hero info dialog instead
		// of the friend detail.
		tapRow(stage(), 60, 300);
		Hero shown = (Hero) HeroCardsTest.field(dialog(DialogHeroInfo.class), "hh");
		assertEquals(rival.stored().mainHero().getCardIndex(), shown.card_index);
	}

	/** Friends on both sides, as the server stores them once a request is accepted. */
	static void befriend(Player player, Player friend) {
		// Adds each id to the other's friends with no check, so calling it twice for the same pair
		// adds each id again.
		player.friends.add(friend.user_id);
		friend.friends.add(player.user_id);
	}

	/** Opens the friends stage with tutorial 230 seen already. */
	private static void openFriends() throws Exception {
		// Marked seen first so the stage opens straight to the list without the tutorial covering
		// it.
		GamePreferences.setTutorialShowed(230, true);
		open("button_friend", stage());
	}

	/** Taps the main scene's button and waits for its stage to show and come to rest. */
	static void open(String button, Object stage) throws Exception {
		HeroCardsTest.tap(Play.game().getCurrentScene(), button);
		// Compares by reference with the stage's own object and also waits for its root_group to
		// rest, then asserts again so a timeout fails with a clear mismatch.
		PaidAsShownTest.until(() -> HeroCardsTest.field(Play.game().getCurrentScene(), "current_stage") == stage
				&& resting((Actor) HeroCardsTest.field(stage, "root_group")));
		assertEquals(stage, HeroCardsTest.field(Play.game().getCurrentScene(), "current_stage"));
	}

	/** No action runs on the actor or inside it. */
	static boolean resting(Actor actor) {
		if (actor.getActions().size > 0) return false;
		if (actor instanceof Group) {
			for (Actor child : ((Group) actor).getChildren()) {
				if (!resting(child)) return false;
			}
		}
		return true;
	}

	/** Taps x, y once the stage's list has come to rest with no dialog over it. */
	static void tapRow(Object stage, int x, int y) throws Exception {
		// Waits for no dialog and a resting list, since a tap under a dialog or during a slide
		// would hit the wrong actor.
		PaidAsShownTest.until(() -> top() == null && resting((Actor) HeroCardsTest.field(stage, "root_group")));
		Play.tap(x, y);
	}

	/** SEARCH, then the code typed into the native dialog. */
	private static void search(String code) throws Exception {
		HeroCardsTest.tap(stage(), "button_search");
		nativeDialog();
		Play.type(code);
		// Gives the client a round to act on the typed code before the test checks for a loading
		// dialog or for results.
		Play.pump(100);
	}

	static MainFriendStage stage() {
		return (MainFriendStage) ((MainScene) Play.game().getCurrentScene()).getStage(MainScene.STAGE_FRIEND);
	}

	@SuppressWarnings("unchecked")
	private static List<Friend> shown() throws Exception {
		// The client's list of rows now shown, read by reflection; its element type is unchecked.
		return (List<Friend>) HeroCardsTest.field(stage(), "friend_show_list");
	}

	private static String text(Object owner, String name) throws Exception {
		return ((BitmapFontActor) HeroCardsTest.field(owner, name)).getText().toString();
	}

	/** The dialog on top once it is of that class and has opened. */
	static <T> T dialog(Class<T> type) throws Exception {
		// Waits for a dialog of that class on top whose time_line value exceeds 300, then asserts
		// with the top dialog as the message, so a failure names what was on top instead.
		PaidAsShownTest.until(() -> type.isInstance(top()) && Play.field(IDialog.class, "time_line").getFloat(top()) > 300);
		assertTrue(String.valueOf(top()), type.isInstance(top()));
		return type.cast(top());
	}

	static boolean nativeShowing() {
		// Both checks are needed: the latest Robolectric dialog may be null or already dismissed.
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
	}

	/** Waits for the native dialog to show. */
	static Dialog nativeDialog() throws Exception {
		PaidAsShownTest.until(FriendsTest::nativeShowing);
		assertTrue(nativeShowing());
		return ShadowDialog.getLatestDialog();
	}

	static IDialog top() {
		return Play.game().getDialogStage().getDialogOnTop();
	}

	/**
	 * Another player on its own connection to the game server stand-in, which makes it a new
	 * player with its main hero and answers its requests as the client's: frames as net/TcpClient
	 * writes and reads them.
	 */
	static class Rival {
		/**
		 * The id this rival logged in with, also the key for stored().
		 */
		final String user_id;
		final DataInputStream in;
		final DataOutputStream out;
		/**
		 * The first current team returned when the main hero is set.
		 */
		final CardProto.CCTeam team;
		/**
		 * Starts from System.nanoTime() and rises by one per call, so the frames this rival sends
		 * never repeat an id.
		 */
		private long transaction_id = System.nanoTime();

		Rival(String user_id) {
			this.user_id = user_id;
			try {
				Socket socket = new Socket("127.0.0.1", StubServers.getTcpPort());
				in = new DataInputStream(socket.getInputStream());
				out = new DataOutputStream(socket.getOutputStream());
				// Login (api 1) makes the server create the player and return its heroes; the
				// first hero's id then becomes its main hero through api 10.
				long hero_id = CardProto.CCLoginResponse.parseFrom(call(1, CardProto.CCLoginRequest.newBuilder().setUserId(user_id).build()))
						.getHeroList(0).getHeroId();
				team = CardProto.CCMainHeroResponse.parseFrom(call(10, CardProto.CCMainHeroRequest.newBuilder().setUserId(user_id)
						.setHeroIndex(hero_id).build())).getCurrTeam(0);
			} catch (Exception e) {
				// Wrapped unchecked so a Rival can be built inside the comeBack lambdas.
				throw new RuntimeException(e);
			}
		}

		Player stored() {
			// Looked up by id on each call, so the test sees the server's current record.
			return StubServers.getPlayer(user_id);
		}

		/**
		 * Writes to the player (api 201); the friend list asked next is answered after the
		 * message is stored, as the server answers a connection's requests in turn.
		 */
		void say(Player to, String text) {
			call(201, CardProto.CCInstantMessage.newBuilder().setUserId(user_id).setFriendId(to.user_id).setType(1).setContent(text).build());
			call(9, CardProto.CCGetFriendListRequest.newBuilder().setUserId(user_id).build());
		}

		/** Sends the request; returns its reply's body (skipping pushes), or null for api 201, which has none. */
		byte[] call(int api, Message request) {
			try {
				byte[] body = request.toByteArray();
				// The length field counts the 4-byte api, the 8-byte transaction id and the body;
				// a 20-byte body gives 32.
				out.writeInt(12 + body.length);
				out.writeInt(api);
				out.writeLong(transaction_id++);
				out.write(body);
				out.flush();
				// For api 201 the loop never runs and null comes back at once; for other apis it
				// skips frames until one carries api + 100.
				for (int reply_api = 0; api != 201; ) {
					// A reply's length counts its 4-byte api field, so the body is 4 bytes
					// shorter: length 36 gives a 32-byte body.
					byte[] reply = new byte[in.readInt() - 4];
					reply_api = in.readInt();
					in.readFully(reply);
					if (reply_api == api + 100) return reply;
				}
				return null;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
}
