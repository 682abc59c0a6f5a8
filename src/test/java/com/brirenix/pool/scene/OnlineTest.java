package com.brirenix.pool.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.brirenix.pool.Main;
import com.brirenix.pool.R;
import com.brirenix.pool.Start;
import com.brirenix.pool.sprite.ProgressSprite;
import com.brirenix.pool.sprite.TextSprite;
import com.privalor.basket.DrawableObject;
import com.privalor.basket.GameActivity;
import com.privalor.basket.ContainerBase;
import com.zentelio.model.ItemManager;
import com.zentelio.model.Player;
import com.zentelio.net.NetConnect;
import com.zentelio.proto.PoolProto;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import stubs.server.PoolServer;

/**
 * The online screens through the program, against the stand-in server on loopback. Taps are in
 * screen px: layer (x, y) is (x + 400, y + 240).
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	private static int port;
	private Start s;

	@BeforeClass
	public static void startServer() throws Exception {
		PoolServer server = new PoolServer(0, 1000);
		server.start();
		port = server.getPort();
	}

	@After
	public void tearDown() {
		s.stop();
	}

	/**
	 * Plays frames until the condition holds, for at most 60 s. The frames run far faster than the
	 * server's clock, so they slow down while a heartbeat (every 30 s of game time) is unanswered:
	 * the game takes 60 s without an answer for a lost connection.
	 */
	private void until(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			boolean waiting = (Long) Start.field(Main.class, s.main, "time_heart_beat_response_last") > 40000;
			Thread.sleep(waiting ? 10 : 0);
			s.frames(waiting ? 1 : 10);
		}
	}

	/** Starts the game and goes to the lobby with the main menu's VS button. */
	private void lobby() throws Exception {
		System.setProperty("pool.server.port", String.valueOf(port));
		s = new Start();
		s.start();
		until(() -> ItemManager.getInstance().getUniqueId() != null);
		s.run("tap 263 315");
		assertEquals(4, s.main.getCurrentSceneId());
	}

	@Test
	public void robotContestIsPlayedToItsEnd() throws Exception {
		lobby();
		s.run("tap 180 250");
		assertEquals(1, s.main.contest_type);
		until(() -> s.main.getCurrentSceneId() == 3);
		until(() -> s.main.getCurrentSceneId() == 2 && ItemManager.getInstance().getRewardExp() > 0);
		ItemManager im = ItemManager.getInstance();
		assertEquals(1000 - 100 + (im.is_win ? 180 : 0), im.getCoin());
		assertEquals(im.is_win ? 180 : 0, im.getRewardCoin());
		// back to the lobby
		s.run("tap 510 360");
		assertEquals(4, s.main.getCurrentSceneId());
	}

	@Test
	public void lobbyShowsThePlayerAndGivesTheBonus() throws Exception {
		lobby();
		ItemManager im = ItemManager.getInstance();
		assertEquals(1000, im.getCoin());
		Object lobby = Start.field(GameActivity.class, s.main, "currentDrawable");
		assertTrue(((TextSprite) Start.field(StageScene.class, lobby, "text_name")).getWidth() > 0);
		assertTrue(((TextSprite) Start.field(StageScene.class, lobby, "text_coin")).getWidth() > 0);
		// the free bonus (200 at the stand-in), then not again for two hours
		s.run("tap 400 400");
		until(() -> im.getCoin() == 1200);
		s.run("tap 400 400");
		s.frames(10);
		assertEquals("Bonus is not ready!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void twoClientsMatchAndPlay() throws Exception {
		lobby();
		ConcurrentLinkedQueue<NetConnect.ResponseMessage> in = new ConcurrentLinkedQueue<NetConnect.ResponseMessage>();
		NetConnect other = new NetConnect("127.0.0.1", port, in);
		other.send(101, PoolProto.CCLoginRequest.newBuilder().setUserId("").build().toByteArray());
		// Medium: the server pairs the two before either gets a robot
		s.run("tap 400 250");
		other.send(102, PoolProto.CCMatchRequest.newBuilder().setContestType(2).build().toByteArray());
		until(() -> s.main.getCurrentSceneId() == 3);
		assertEquals("Player", ItemManager.getInstance().getOppoUserName().substring(0, 6));

		// the other's aim reaches this table; this player's chat reaches the other
		other.send(103, PoolProto.CCPVPRequest.newBuilder().setType(1)
				.setData(PoolProto.CCGameData.newBuilder().setAimAngle(45)).build().toByteArray());
		until(() -> s.main.game_scene.getAimAngle() == 45);
		other.send(110, PoolProto.CCShootRequest.newBuilder().setTransactionId(1)
				.setData(PoolProto.CCGameData.newBuilder().setAimAngle(45).setStrength(3000)).build().toByteArray());
		until(() -> s.main.game_scene.table.roundstate.state == 2);
		s.run("tap 200 13");
		// scrolled a little, the seventh phrase shows at the bottom of the list's window
		ScrollVContainer chat = (ScrollVContainer) Start.field(GameScene.class, s.main.game_scene, "chat_container");
		chat.setRelativeY(10);
		s.frames(2);
		assertTrue(((DrawableObject[]) Start.field(ContainerBase.class, chat, "children"))[6].isVisible());
		chat.setRelativeY(0);
		s.frames(2);
		s.run("tap 200 75");
		until(() -> in.stream().anyMatch(m -> m.api == 118));

		// the other leaves: this player wins the pot
		other.send(104, PoolProto.CCLeaveRoomRequest.newBuilder().setType(1).build().toByteArray());
		until(() -> s.main.getCurrentSceneId() == 2);
		ItemManager im = ItemManager.getInstance();
		assertTrue(im.is_win);
		assertEquals(1800, im.getRewardCoin());
		assertEquals(1000 - 1000 + 1800, im.getCoin());
		s.run("tap 290 360");
		assertEquals("opponent has left this room", ShadowToast.getTextOfLatestToast());
		other.close();
	}

	@Test
	public void shopBuysAndSelectsAStick() throws Exception {
		lobby();
		s.run("tap 720 40");
		s.frames(30);
		assertTrue(s.main.isDialogShowing(6));
		// stick 1 (500 coins) is the second row: Buy, then Use in the same place
		s.run("tap 625 231");
		ItemManager im = ItemManager.getInstance();
		until(() -> im.hasStick(1));
		assertEquals(500, im.getCoin());
		Player before = im.getSelf();
		s.run("tap 625 231");
		// the server's answer replaces the player
		until(() -> im.getSelf() != before);
		assertEquals(1, im.getSelf().stick_index);
	}

	@Test
	public void profileRenamesAndChoosesAnIcon() throws Exception {
		lobby();
		s.run("tap 60 45");
		s.frames(30);
		assertTrue(s.main.isDialogShowing(3));
		// the experience bar hands on all four of its vertices
		assertEquals(8, ((ProgressSprite) Start.field(DialogProfile.class, s.main.getDialog(3), "bar_exp")).vertexBuffer.asFloatBuffer().remaining());
		s.run("tap 600 180");
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.dialog_edit_text)).setText("Ann");
		edit.findViewById(R.id.dialog_edit_button_yes).performClick();
		ItemManager im = ItemManager.getInstance();
		until(() -> "Ann".equals(im.getUserName()));
		// icon 3 of the row; the server's answer carries the name and the icon it keeps
		Player before = im.getSelf();
		s.run("tap 300 330");
		until(() -> im.getSelf() != before);
		assertEquals(3, im.getSelf().icon_index);
		assertEquals("Ann", im.getSelf().user_name);
	}

	@Test
	public void noServerShowsTheConnectionError() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("pool.server.port", String.valueOf(closed.getLocalPort()));
		closed.close();
		s = new Start();
		s.start();
		s.run("tap 263 315");
		until(() -> "network error!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, s.main.getCurrentSceneId());
	}
}
