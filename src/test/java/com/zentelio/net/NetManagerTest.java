/*
 * Drives NetManager over loopback against a PoolServer started once on a free port. The port
 * reaches the client through the pool.server.port system property. await polls On_Message for up
 * to 5 s and drops every message of another api, so a test must wait for replies in the order it
 * needs them. login connects and requires status 1 on the api 101 reply.
 */
package com.zentelio.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zentelio.proto.PoolProto;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.server.PoolServer;

/**
 * The client against the stand-in server over loopback.
 */
public class NetManagerTest {

	@BeforeClass
	public static void startServer() throws Exception {
		PoolServer server = new PoolServer(0, 300);
		server.start();
		System.setProperty("pool.server.port", String.valueOf(server.getPort()));
	}

	private static byte[] await(NetManager net, int api) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			NetConnect.ResponseMessage m = net.On_Message();
			if (m == null) {
				Thread.sleep(10);
			} else if (m.api == api) {
				return m.content;
			}
		}
		// fail throws, so the null return is never reached.
		fail("no api " + api);
		return null;
	}

	private static PoolProto.CCLoginResponse login(NetManager net) throws Exception {
		assertTrue(net.Connect());
		PoolProto.CCLoginResponse login = PoolProto.CCLoginResponse.parseFrom(await(net, 101));
		assertEquals(1, login.getStatus().getStatus());
		return login;
	}

	@Test
	public void loginRenameAndLoginAgain() throws Exception {
		NetManager net = new NetManager();
		PoolProto.CCLoginResponse first = login(net);
		// A first login is a new user whose sticks field is "0".
		assertFalse(first.getOldUser());
		assertEquals("0", first.getPlayer().getSticks());

		net.changeUserName("Ann");
		assertEquals(1, PoolProto.CCXResponse.parseFrom(await(net, 115)).getStatus().getStatus());

		// After Close_Connection getStatus is false, and login connects the same NetManager again.
		net.Close_Connection(true);
		assertFalse(net.getStatus());
		PoolProto.CCLoginResponse again = login(net);
		// The reconnect returns the same user id, the new name and the old-user flag.
		assertTrue(again.getOldUser());
		assertEquals(first.getPlayer().getUserId(), again.getPlayer().getUserId());
		assertEquals("Ann", again.getPlayer().getUserName());
	}

	@Test
	public void robotMatchTakesTheFeeAndPaysTheWin() throws Exception {
		NetManager net = new NetManager();
		long coin = login(net).getPlayer().getCoin();
		net.match(1);
		PoolProto.CCMatchResponse match = PoolProto.CCMatchResponse.parseFrom(await(net, 102));
		// Contest type 1 with a single client is paired with a robot and receives 16 ball
		// positions.
		assertTrue(match.getPlayer().getIsRobot());
		assertEquals(16, match.getBallPosCount());

		// shoot returns the transaction id that the 110 reply echoes back.
		long id = net.shoot(-1, 0, 0, 3000, 10, null);
		assertEquals(id, PoolProto.CCShootResponse.parseFrom(await(net, 110)).getTransactionId());
		net.win(true);
		PoolProto.CCWinResponse win = PoolProto.CCWinResponse.parseFrom(await(net, 105));
		assertTrue(win.getIsWin());
		// The win pays coin − 100 fee + 180.
		assertEquals(coin - 100 + 180, win.getPlayer().getCoin());
	}

	@Test
	public void twoPlayersGetEachOthersMoves() throws Exception {
		NetManager a = new NetManager();
		NetManager b = new NetManager();
		login(a);
		login(b);
		// Both clients ask for contest type 2 and are paired with each other. Neither gets a
		// robot, exactly one goes first, and both see the same ball layout.
		a.match(2);
		b.match(2);
		PoolProto.CCMatchResponse ma = PoolProto.CCMatchResponse.parseFrom(await(a, 102));
		PoolProto.CCMatchResponse mb = PoolProto.CCMatchResponse.parseFrom(await(b, 102));
		assertFalse(ma.getPlayer().getIsRobot());
		assertNotEquals(ma.getIsFirst(), mb.getIsFirst());
		assertEquals(ma.getBallPosList(), mb.getBallPosList());

		// a's aim reaches b as pvp type 1 with angle 45, and a's shot reaches b as type 5.
		a.pvp(1, -1, 0, 0, 0, 45, null);
		PoolProto.CCPVPResponse aim = PoolProto.CCPVPResponse.parseFrom(await(b, 103));
		assertEquals(1, aim.getType());
		assertEquals(45, aim.getData().getAimAngle(), 0);
		a.shoot(-1, 0, 0, 3000, 45, null);
		assertEquals(5, PoolProto.CCPVPResponse.parseFrom(await(b, 103)).getType());

		// a keeps the turn and has the solids, so b has the stripes
		a.exchangeTurn(true, 2, null);
		// b reads camp 3 on api 109; its 106 turn reply is false while a's is true.
		assertEquals(3, PoolProto.CCPVPResponse.parseFrom(await(b, 109)).getData().getCamp());
		assertFalse(PoolProto.CCExchangeTurnResponse.parseFrom(await(b, 106)).getIsTurn());
		assertTrue(PoolProto.CCExchangeTurnResponse.parseFrom(await(a, 106)).getIsTurn());

		// b's chat 3 reaches a on api 118 as type 3. When b leaves with type 1, a gets the pot:
		// 1000 − 1000 fee + 1800.
		b.chat(3);
		assertEquals(3, PoolProto.CCUpdatePlayerResponse.parseFrom(await(a, 118)).getType());
		b.leave(1);
		PoolProto.CCLeaveRoomResponse left = PoolProto.CCLeaveRoomResponse.parseFrom(await(a, 104));
		assertEquals(1, left.getType());
		assertEquals(1000 - 1000 + 1800, left.getPlayer().getCoin());
	}
}
