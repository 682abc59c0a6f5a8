/*
 * Starts one PoolServer for the whole class and points the game at it through the pool.server.port
 * property. The game (Start) then plays against Friend, a second RealTimeClient that queues its
 * callbacks as tagged events. until() waits by stepping the game a frame at a time, while
 * Friend.next and message block on the event queue. Messages in both directions are a 4-byte api
 * code followed by a protobuf body. tearDown closes both sides and resets the static
 * isGooglePlusPlaying, so one test's match does not carry into the next.
 */
package com.brirenix.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import android.widget.TextView;

import com.brirenix.pool.rules.PVP8Ball;
import com.google.android.gms.games.RealTimeClient;
import com.google.protobuf.MessageLite;
import com.zentelio.model.ItemManager;
import com.zentelio.model.Player;
import com.zentelio.net.NetManager;
import com.zentelio.proto.PoolProto;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.server.PoolServer;

/**
 * Playing with a Google friend through the stand-in server: the game on Robolectric meets a second
 * player, a plain client of the games service's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleFriendsTest {
	private final Start s = new Start();
	private final Friend friend = new Friend();

	@BeforeClass
	public static void startServer() throws Exception {
		PoolServer server = new PoolServer(0, 60000);
		// The real port is read back with getPort and published before any test starts the game.
		server.start();
		System.setProperty("pool.server.port", String.valueOf(server.getPort()));
	}

	@After
	public void tearDown() {
		s.stop();
		friend.client.close();
		NetManager.isGooglePlusPlaying = false;
	}

	@Test
	public void signingInFromTheMenuOpensTheInvitationsAndTheGoogleNameReachesTheServer() throws Exception {
		s.start();
		friend.client.signIn();
		friend.next("in");
		until(() -> ItemManager.getInstance().getSelf() != null);
		// This tap starts sign-in from the menu; dialog 8 appears once it succeeds.
		s.run("tap 547 260");
		until(() -> s.main.isDialogShowing(8));
		assertTrue(Main.google_logined);
		s.frames(30);
		// "Invite friends" sits at (-100, 50) from the centre
		s.run("tap 300 290");
		// The invitation carries the game player's Google name, which the rest of the test expects
		// the server to learn.
		String name = (String) friend.next("invitation");
		until(() -> !s.main.isDialogShowing(8));

		NetManager.getInstance().updatePlayer(0, 0);
		until(() -> name.equals(ItemManager.getInstance().getUserName()));
		// the server's answer to the next update carries the name it has
		Player before = ItemManager.getInstance().getSelf();
		NetManager.getInstance().updatePlayer(0, 0);
		until(() -> ItemManager.getInstance().getSelf() != before);
		assertEquals(name, ItemManager.getInstance().getUserName());
	}

	@Test
	public void anAcceptedInvitationIsPlayedToItsEnd() throws Exception {
		meet();
		// The friend invited, so it is not the host. The accepting game deals and sends the friend
		// its 102 match, whose isFirst must be the opposite of the game's own.
		assertFalse((Boolean) friend.next("room"));
		PoolProto.CCMatchResponse match = PoolProto.CCMatchResponse.parseFrom(friend.message(102));
		assertEquals(16, match.getBallPosCount());
		assertNotEquals(((PVP8Ball) s.main.game_scene.rule).isFirst(), match.getIsFirst());
		// Only the first word of the opponent name is compared.
		assertEquals("Friend", ItemManager.getInstance().getOppoUserName().split(" ")[0]);

		// a shot goes to the friend, and no answer is awaited
		s.main.postRunnable(() -> s.main.game_scene.shoot(false));
		s.frames(5);
		// The two 103 messages are read in arrival order; message() skips any other api met before
		// each one.
		assertEquals(1, PoolProto.CCPVPResponse.parseFrom(friend.message(103)).getType());
		assertEquals(5, PoolProto.CCPVPResponse.parseFrom(friend.message(103)).getType());
		assertEquals(-1L, Start.field(s.main.game_scene.getClass(), s.main.game_scene, "last_shoot_request_id"));

		// the friend chats and leaves: this player wins, and the room is left
		friend.send(118, PoolProto.CCUpdatePlayerResponse.newBuilder().setStatus(PoolProto.CCStatus.newBuilder().setStatus(1)).setType(3).build());
		friend.send(104, PoolProto.CCLeaveRoomResponse.newBuilder().setStatus(PoolProto.CCStatus.newBuilder().setStatus(1)).setType(1).build());
		// The leave is queued on one tick and the room left on the next, which clears the flag
		// this waits for.
		until(() -> !NetManager.isGooglePlusPlaying);
		assertEquals(4, s.main.game_scene.table.roundstate.state);
		assertEquals(0, s.main.game_scene.table.roundstate.winner);

		// Back on the result goes to the menu, not to the game server's lobby
		until(() -> s.main.getCurrentSceneId() == 2);
		// Only reached once the result scene (id 2) is shown.
		s.run("tap 510 360");
		assertEquals(0, s.main.getCurrentSceneId());
	}

	@Test
	public void leavingTheRoomTellsTheFriend() throws Exception {
		meet();
		// "back" then "yes" leaves the game. The friend must receive a 104 of type 1, and the game
		// client stays signed in afterwards.
		s.run("back");
		s.run("yes");
		assertEquals(1, PoolProto.CCLeaveRoomResponse.parseFrom(friend.message(104)).getType());
		until(() -> s.main.getCurrentSceneId() == 0);
		assertFalse(NetManager.isGooglePlusPlaying);
		assertTrue(s.main.isGoogleClientConnected());
	}

	/**
	 * Both sign in; the friend invites, the game shows the invitation and accepts it.
	 */
	private void meet() throws Exception {
		s.start();
		friend.client.signIn();
		String name = (String) friend.next("in");
		s.main.signIn(true);
		until(() -> s.main.isGoogleClientConnected());
		// The game must be signed in before the friend invites, so that the invitation reaches it.
		friend.client.invite();
		View accept = s.main.findViewById(R.id.invitation_accept);
		until(accept::isShown);
		assertEquals(name + " invites you to a game", ((TextView) s.main.findViewById(R.id.invitation_inviter)).getText().toString());
		accept.performClick();
		until(() -> s.main.getCurrentSceneId() == 3);
		assertTrue(NetManager.isGooglePlusPlaying);
	}

	private void until(BooleanSupplier condition) throws Exception {
		// Polls up to 500 times, sleeping 5 ms and running one game frame each time. That is at
		// least 2.5 s of sleep before the final assert fails on a condition still false.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(5);
			s.frame();
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * The second player: what the stand-in tells it, in order.
	 */
	static class Friend implements RealTimeClient.Listener {
		final RealTimeClient client = new RealTimeClient(this);
		/**
		 * Each entry is {kind, value}, added in callback order.
		 */
		final BlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();

		public void onSignedIn(String playerId, String name) {
			events.add(new Object[] { "in", name });
		}

		public void onSignInFailed() {
		}

		public void onInvitationReceived(String invitationId, String inviterName) {
			events.add(new Object[] { "invitation", inviterName });
		}

		public void onRoomConnected(boolean host, String peerId, String peerName) {
			events.add(new Object[] { "room", host });
		}

		public void onRealTimeMessageReceived(byte[] data) {
			events.add(new Object[] { "message", data });
		}

		public void onPeerLeft() {
		}

		Object next(String kind) throws InterruptedException {
			// Events of other kinds are dropped while searching and are lost to later calls. The
			// wait is 10 s per event, so this fails only after 10 s with no event at all.
			for (Object[] e; (e = events.poll(10, TimeUnit.SECONDS)) != null;) {
				if (e[0].equals(kind)) {
					return e[1];
				}
			}
			fail("no " + kind);
			return null;
		}

		/**
		 * Loops until a message with this api arrives, dropping others; next() fails the test if
		 * messages stop coming.
		 */
		byte[] message(int api) throws InterruptedException {
			while (true) {
				byte[] data = (byte[]) next("message");
				if (ByteBuffer.wrap(data).getInt() == api) {
					return Arrays.copyOfRange(data, 4, data.length);
				}
			}
		}

		void send(int api, MessageLite response) {
			byte[] content = response.toByteArray();
			// Same layout as the activity's message(): big-endian code, then the body.
			client.sendReliableMessage(ByteBuffer.allocate(4 + content.length).putInt(api).put(content).array());
		}
	}
}
