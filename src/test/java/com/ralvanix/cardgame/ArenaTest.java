package com.ralvanix.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.dialog.DialogMessageDetail;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.scene.MainScene;
import com.ralvanix.cardgame.scene.PVPGameScene;
import com.ralvanix.cardgame.utils.Formatter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubserver.Player;
import stubserver.StubServers;

/**
 * The arena at level 15 (jobs 9.3, 9.9): the top bar after a battle, and revenge and replay from
 * the defeat message another player's attack leaves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class ArenaTest {
	private ActivityController<MainActivity> controller;

	@After
	public void stop() {
		if (controller != null) controller.pause().stop().destroy();
		StubServers.stop();
	}

	@Test
	public void battleResultUpdatesTheBar() throws Exception {
		controller = comeBackAtLevel15(player -> {});
		Play.tap(248, 737); // BATTLE
		Play.pump(3000);
		Play.tap(395, 635); // CHALLENGE the nearest rival above
		PVPGameScene pvp = waitForPVP();
		Play.tap((Actor) Play.field(PVPGameScene.class, "button_go").get(pvp));
		waitFor(() -> stage(pvp, "result_stage").visible, "the result");
		Player stored = StubServers.getPlayer(ItemManager.getInstance().getUser().user_id);
		assertEquals(stored.exp_total, ItemManager.getInstance().getExpTotal());
		assertEquals(stored.coin, ItemManager.getInstance().getCoin());
		assertEquals(Formatter.format(stored.coin), text(DoodleHelper.getInstance().getScene(1), MainScene.class, "text_coin"));
	}

	@Test
	public void revengeAndReplayFromAnotherPlayersAttack() throws Exception {
		int[] rank = new int[1];
		controller = comeBackAtLevel15(player -> {
			// A's heroes at their highest levels, so that A wins the revenge and its result shows the ranks
			player.heroes.replaceAll((id, hero) -> hero.toBuilder().setExpTotal(100000000L).build());
			rank[0] = attack(player.user_id);
		});
		Play.tap(418, 62); // MAIL: the inbox the login fetched
		Play.pump(2000);
		Play.tap(240, 300); // B's message
		waitFor(() -> Play.game().getDialogStage().getDialogOnTop() instanceof DialogMessageDetail, "the message");
		Play.tap((Actor) Play.field(DialogMessageDetail.class, "button_replay").get(Play.game().getDialogStage().getDialogOnTop()));
		PVPGameScene pvp = waitForPVP();
		assertEquals(4, Play.field(PVPGameScene.class, "pvp_type").getInt(pvp));
		waitFor(() -> stage(pvp, "result_stage").visible, "the replay's result");
		assertTrue("the replay shows a defeat", ((Actor) field(pvp, "result_lose_bg")).visible);
		Play.pump(1000);
		Play.tap(240, 150); // back to the message
		waitFor(() -> Play.game().getDialogStage().getDialogOnTop() instanceof DialogMessageDetail, "the message again");
		Play.tap((Actor) Play.field(DialogMessageDetail.class, "button_ok").get(Play.game().getDialogStage().getDialogOnTop()));
		assertEquals(pvp, waitForPVP());
		assertEquals(3, Play.field(PVPGameScene.class, "pvp_type").getInt(pvp));
		Play.pump(1000);
		Play.tap((Actor) Play.field(PVPGameScene.class, "button_go").get(pvp));
		waitFor(() -> stage(pvp, "result_stage").visible, "the revenge's result");
		assertEquals("" + (rank[0] + 1), text(pvp, PVPGameScene.class, "text_rank_last"));
	}

	/**
	 * A new player comes back with the experience of level 15, where the arena opens, after change,
	 * having seen the guides up to that level (the arena's first result and the inbox's too).
	 */
	private static ActivityController<MainActivity> comeBackAtLevel15(Consumer<Player> change) throws Exception {
		return RenameAndSecondRunTest.comeBack(-1, player -> {
			player.exp_total = 10500;
			for (int id : new int[] {40, 70, 90, 150, 220, 270, 400}) GamePreferences.setTutorialShowed(id, true);
			change.accept(player);
		});
	}

	/**
	 * Player B on a connection of its own, in net/TcpClient's frames: logs in, picks a main hero
	 * and challenges A in the arena, which leaves A a defeat message (type 8). Returns A's rank as
	 * the server then gives it (api 37, 0 the first).
	 */
	private static int attack(String a_id) {
		try (Socket socket = new Socket("127.0.0.1", StubServers.getTcpPort())) {
			CardProto.CCLoginResponse login = CardProto.CCLoginResponse.parseFrom(call(socket, 1,
					CardProto.CCLoginRequest.newBuilder().setUserId("player-b").setType(0).build()));
			CardProto.CCMainHeroResponse hero = CardProto.CCMainHeroResponse.parseFrom(call(socket, 10,
					CardProto.CCMainHeroRequest.newBuilder().setUserId("player-b").setHeroIndex(login.getHeroList(0).getHeroId()).build()));
			call(socket, 32, CardProto.CCGooglePlusBattleRequest.newBuilder().setType(2).setPlayerId1("player-b").setPlayerId2(a_id)
					.setTeamInfo(hero.getCurrTeam(0)).build());
			return CardProto.CCGetPVPRankByIdResponse.parseFrom(call(socket, 37,
					CardProto.CCGetPVPRankByIdRequest.newBuilder().setUserId("player-b").setQueryId(a_id).build())).getRank();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static byte[] call(Socket socket, int api, com.google.protobuf.Message request) throws Exception {
		byte[] body = request.toByteArray();
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		out.writeInt(12 + body.length);
		out.writeInt(api);
		out.writeLong(System.nanoTime());
		out.write(body);
		out.flush();
		DataInputStream in = new DataInputStream(socket.getInputStream());
		for (;;) {
			int length = in.readInt(), reply_api = in.readInt();
			byte[] reply = new byte[length - 4];
			in.readFully(reply);
			if (reply_api == api + 100) return reply;
		}
	}

	private static PVPGameScene waitForPVP() throws Exception {
		waitFor(() -> Play.game().getCurrentScene() instanceof PVPGameScene && Play.game().getDialogStage().getDialogOnTop() == null, "PVPGameScene");
		return (PVPGameScene) Play.game().getCurrentScene();
	}

	private static void waitFor(BooleanSupplier done, String what) throws Exception {
		for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) Play.pump(100);
		assertTrue(what, done.getAsBoolean());
	}

	private static Object field(Object owner, String name) {
		try {
			return Play.field(owner.getClass(), name).get(owner);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static Stage stage(Object owner, String name) {
		return (Stage) field(owner, name);
	}

	private static String text(Object owner, Class<?> type, String name) throws Exception {
		return ((BitmapFontActor) Play.field(type, name).get(owner)).getText().toString();
	}
}
