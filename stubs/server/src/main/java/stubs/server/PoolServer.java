package stubs.server;

import com.google.protobuf.MessageLite;
import com.zentelio.proto.PoolProto.*;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Stand-in for the game's server, not the real one: a small server on the loopback address that
 * lets the game's online code run. Players live in memory only, made at their first login. Two
 * clients waiting in one contest are paired; one left waiting gets a robot, which the game plays
 * itself. It takes the entry fee, relays the game between two players, passes the turn when the
 * shooter reports it or the clock runs out, and pays the winner of the first claim. It can't ask
 * the store about a purchase, so it credits only one with a token and an order id it has not seen.
 * It also stands in for the games service's sign-in, invitations and rooms (see friends).
 * Frames: api code (int), body length (int), body. Usage: PoolServer [port, default 9110] [robot
 * wait in ms, default 5000].
 */
public class PoolServer extends Thread {

	static final int[] FEE = { 0, 100, 1000, 5000 };
	static final int[] REWARD = { 0, 180, 1800, 9000 };
	static final int START_COIN = 1000, BONUS = 200, STICK_PRICE = 500, STICK_COUNT = 35;
	static final int EXP_WIN = 20, EXP_LOSE = 5;
	static final long BONUS_TIME = 2 * 60 * 60 * 1000L, TURN_TIME = 28000;

	private final ServerSocket server;
	private final long robot_wait;
	private final Map<String, CCPlayer.Builder> players = new HashMap<String, CCPlayer.Builder>();
	private final Set<String> orders = new HashSet<String>();
	private final List<Client> waiting = new ArrayList<Client>();
	private final List<Room> rooms = new ArrayList<Room>();
	private final List<Client> friends = new ArrayList<Client>();
	private final Map<String, Client> invitations = new HashMap<String, Client>();
	private int friend_count, invitation_count;
	private final Random rand = new Random();

	/**
	 * Port 0 takes a free one; robot_wait is how long a client waits for a player, in ms.
	 */
	public PoolServer(int port, long robot_wait) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.robot_wait = robot_wait;
		setDaemon(true);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public static void main(String[] args) throws IOException {
		PoolServer s = new PoolServer(args.length > 0 ? Integer.parseInt(args[0]) : 9110,
				args.length > 1 ? Long.parseLong(args[1]) : 5000);
		System.out.println("stand-in server at 127.0.0.1:" + s.getPort());
		s.run();
	}

	public void run() {
		new Timer(true).schedule(new TimerTask() {
			public void run() {
				tick();
			}
		}, 100, 100);
		try {
			while (true) {
				new Client(server.accept()).start();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private class Client extends Thread {
		final Socket socket;
		final DataOutputStream out;
		CCPlayer.Builder player;
		int contest;
		long since;
		Room room;
		String friend_id, friend;
		Client peer;

		Client(Socket socket) throws IOException {
			this.socket = socket;
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			setDaemon(true);
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				while (true) {
					int api = in.readInt();
					byte[] body = new byte[in.readInt()];
					in.readFully(body);
					synchronized (PoolServer.this) {
						handle(this, api, body);
					}
				}
			} catch (IOException e) {
				// the client has gone, or sent what isn't a request
			}
			synchronized (PoolServer.this) {
				leave(this, 3);
				unfriend(this);
			}
			close();
		}

		void send(int api, MessageLite message) {
			write(api, message == null ? new byte[0] : message.toByteArray());
		}

		void write(int api, byte[] body) {
			try {
				out.writeInt(api);
				out.writeInt(body.length);
				out.write(body);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static class Room {
		final Client[] p;
		final int contest;
		int turn;
		/**
		 * The camp as p[0] sees it.
		 */
		int camp;
		/**
		 * When the turn runs out; 0 while a shot rolls.
		 */
		long deadline;
		boolean over;

		Room(Client a, Client b, int contest) {
			p = new Client[] { a, b };
			this.contest = contest;
		}
	}

	private void handle(Client c, int api, byte[] body) throws IOException {
		if (api > 200) {
			friends(c, api, body);
			return;
		}
		if (api != 101 && c.player == null) {
			return;
		}
		Room r = c.room;
		int me = r != null && r.p[1] == c ? 1 : 0;
		Client o = r != null && r.p[1 - me] != null && r.p[1 - me].room == r ? r.p[1 - me] : null;
		switch (api) {
		case 101: {
			String id = CCLoginRequest.parseFrom(body).getUserId();
			CCPlayer.Builder p = players.get(id);
			boolean old_user = p != null;
			if (p == null) {
				id = "p" + (players.size() + 1);
				p = CCPlayer.newBuilder().setUserId(id).setUserName("Player " + (players.size() + 1))
						.setCoin(START_COIN).setSticks("0");
				players.put(id, p);
			}
			c.player = p;
			c.send(101, CCLoginResponse.newBuilder().setStatus(ok()).setPlayer(p)
					.setCurrTimestamp(System.currentTimeMillis()).setOldUser(old_user).build());
			break;
		}
		case 123:
			c.send(123, null);
			break;
		case 102: {
			int contest = CCMatchRequest.parseFrom(body).getContestType();
			if (contest < 1 || contest > 3 || c.player.getCoin() < FEE[contest]) {
				c.send(102, CCMatchResponse.newBuilder().setStatus(error("err_coin_not_enough")).build());
				break;
			}
			// playing again leaves the room of the game just over, without a word to the other
			if (r != null && r.over) {
				c.room = null;
			}
			c.contest = contest;
			c.since = System.currentTimeMillis();
			for (Client w : waiting) {
				if (w.contest == contest && w != c) {
					waiting.remove(w);
					start(w, c);
					return;
				}
			}
			if (!waiting.contains(c)) {
				waiting.add(c);
			}
			break;
		}
		case 103:
			if (o != null) {
				CCPVPRequest q = CCPVPRequest.parseFrom(body);
				o.send(103, CCPVPResponse.newBuilder().setStatus(ok()).setType(q.getType())
						.setData(flip(q.getData())).build());
			}
			break;
		case 104:
			leave(c, CCLeaveRoomRequest.parseFrom(body).getType());
			break;
		case 105:
			if (r != null && !r.over) {
				settle(r, CCWinRequest.parseFrom(body).getIsWin() ? me : 1 - me);
			}
			break;
		case 106:
			// against the robot the game passes the turns itself
			if (o != null && !r.over) {
				CCExchangeTurnRequest q = CCExchangeTurnRequest.parseFrom(body);
				r.turn = q.getIsTurn() ? me : 1 - me;
				int camp = camp(q.getData().getCamp(), me);
				if (r.camp < 2 && camp >= 2) {
					r.camp = camp;
					for (int i = 0; i < 2; i++) {
						r.p[i].send(109, CCPVPResponse.newBuilder().setStatus(ok())
								.setData(CCGameData.newBuilder().setCamp(camp(camp, i))).build());
					}
				}
				turn(r, q.getData().getBallPosList());
			}
			break;
		case 110: {
			CCShootRequest q = CCShootRequest.parseFrom(body);
			c.send(110, CCShootResponse.newBuilder().setStatus(ok()).setTransactionId(q.getTransactionId())
					.setIsAccept(true).build());
			if (o != null) {
				r.turn = me;
				r.deadline = 0;
				o.send(103, CCPVPResponse.newBuilder().setStatus(ok()).setType(5).setData(flip(q.getData())).build());
			}
			break;
		}
		case 112: {
			CCBuyItemRequest q = CCBuyItemRequest.parseFrom(body);
			boolean done = !q.getToken().isEmpty() && !q.getOrderId().isEmpty() && orders.add(q.getOrderId());
			if (done && q.getSku().startsWith("chip_")) {
				c.player.setCoin(c.player.getCoin() + q.getCount());
			}
			c.send(112, update(c, done ? ok() : error("err_checksum_not_valid")));
			break;
		}
		case 113: {
			CCUpdatePlayerRequest q = CCUpdatePlayerRequest.parseFrom(body);
			boolean done = owns(c, q.getStickIndex());
			if (done) {
				c.player.setIconIndex(q.getIconIndex()).setStickIndex(q.getStickIndex());
			}
			c.send(112, update(c, done ? ok() : error("err_stick_not_owned")));
			break;
		}
		case 115:
			c.player.setUserName(CCChangeNameRequest.parseFrom(body).getUserName());
			c.send(115, CCXResponse.newBuilder().setStatus(ok()).build());
			break;
		case 116: {
			long now = System.currentTimeMillis();
			boolean done = now - c.player.getLastCollectTime() >= BONUS_TIME;
			if (done) {
				c.player.setCoin(c.player.getCoin() + BONUS).setLastCollectTime(now);
			}
			c.send(116, update(c, done ? ok() : error("err_bonus_not_ready")));
			break;
		}
		case 117: {
			int stick = CCBuyStickRequest.parseFrom(body).getStickIndex();
			int price = STICK_PRICE * stick;
			boolean done = stick > 0 && stick < STICK_COUNT && !owns(c, stick) && c.player.getCoin() >= price;
			if (done) {
				c.player.setCoin(c.player.getCoin() - price).setSticks(c.player.getSticks() + "#" + stick);
			}
			c.send(117, update(c, done ? ok() : error("err_coin_not_enough")));
			break;
		}
		case 118:
			if (o != null) {
				o.send(118, CCUpdatePlayerResponse.newBuilder().setStatus(ok())
						.setType(CCChatRequest.parseFrom(body).getType()).build());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The games service: 201 signs in under a made-up name and hands over the open invitations; 202
	 * invites every other signed-in player not in a room; 203 accepts an invitation, which puts both
	 * in a room (204, the accepting one hosts) or, when it is no longer open, answers 206; 205 goes to
	 * the peer as it is; 206 leaves the room without a word to the peer, who hears 206 only when the
	 * connection ends.
	 */
	private void friends(Client c, int api, byte[] body) throws IOException {
		switch (api) {
		case 201:
			if (c.friend == null) {
				friend_count++;
				c.friend_id = "g" + friend_count;
				c.friend = "Friend " + friend_count;
				friends.add(c);
			}
			c.write(201, utf(c.friend_id, c.friend));
			for (Map.Entry<String, Client> i : invitations.entrySet()) {
				if (i.getValue() != c && i.getValue().peer == null) {
					c.write(202, utf(i.getKey(), i.getValue().friend));
				}
			}
			break;
		case 202: {
			String id = "i" + (++invitation_count);
			invitations.put(id, c);
			for (Client f : friends) {
				if (f != c && f.peer == null) {
					f.write(202, utf(id, c.friend));
				}
			}
			break;
		}
		case 203: {
			Client inviter = invitations.remove(new DataInputStream(new ByteArrayInputStream(body)).readUTF());
			if (inviter == null || inviter.peer != null || c.peer != null) {
				c.write(206, new byte[0]);
				break;
			}
			c.peer = inviter;
			inviter.peer = c;
			c.write(204, utf(true, inviter.friend_id, inviter.friend));
			inviter.write(204, utf(false, c.friend_id, c.friend));
			break;
		}
		case 205:
			if (c.peer != null) {
				c.peer.write(205, body);
			}
			break;
		case 206:
			if (c.peer != null) {
				c.peer.peer = null;
				c.peer = null;
			}
			break;
		default:
			break;
		}
	}

	private void unfriend(Client c) {
		friends.remove(c);
		invitations.values().removeIf(i -> i == c);
		if (c.peer != null) {
			c.peer.peer = null;
			c.peer.write(206, new byte[0]);
		}
	}

	private static byte[] utf(Object... values) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		for (Object v : values) {
			if (v instanceof Boolean) {
				out.writeBoolean((Boolean) v);
			} else {
				out.writeUTF((String) v);
			}
		}
		return b.toByteArray();
	}

	/**
	 * Pairs a with b, or with the robot when b is null, and takes their fees.
	 */
	private void start(Client a, Client b) {
		Room r = new Room(a, b, a.contest);
		rooms.add(r);
		r.turn = rand.nextInt(2);
		r.deadline = System.currentTimeMillis() + TURN_TIME + 5000;
		List<CCBall> rack = rack();
		CCPlayer robot = CCPlayer.newBuilder().setUserId("robot").setUserName("Robot").setIsRobot(true)
				.setExpTotal(a.player.getExpTotal()).setIconIndex(rand.nextInt(11)).build();
		for (int i = 0; i < 2; i++) {
			Client c = r.p[i];
			if (c != null) {
				c.room = r;
				c.player.setCoin(c.player.getCoin() - FEE[r.contest]);
				CCMatchResponse.Builder m = CCMatchResponse.newBuilder().setStatus(ok()).setIsFirst(r.turn == i)
						.addAllBallPos(rack).setInitState(1).setInitCamp(0);
				if (r.p[1 - i] == null) {
					m.setPlayer(robot);
				} else {
					m.setPlayer(r.p[1 - i].player);
				}
				c.send(102, m.build());
			}
		}
	}

	/**
	 * The cue ball on its spot and the 15 in a triangle from (505, 0), the 8 in the middle.
	 */
	private List<CCBall> rack() {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 1; i <= 15; i++) {
			if (i != 8) {
				ids.add(i);
			}
		}
		Collections.shuffle(ids, rand);
		ids.add(4, 8);
		List<CCBall> rack = new ArrayList<CCBall>();
		rack.add(CCBall.newBuilder().setId(0).setX(-705).setY(0).setIsAvailable(true).build());
		int slot = 0;
		for (int row = 0; row < 5; row++) {
			for (int j = 0; j <= row; j++) {
				rack.add(CCBall.newBuilder().setId(ids.get(slot++)).setX(505 + 85.13f * row)
						.setY(-49.15f * row + 98.3f * j).setIsAvailable(true).build());
			}
		}
		return rack;
	}

	private void turn(Room r, List<CCBall> balls) {
		r.deadline = System.currentTimeMillis() + TURN_TIME;
		for (int i = 0; i < 2; i++) {
			r.p[i].send(106, CCExchangeTurnResponse.newBuilder().setStatus(ok()).setIsTurn(r.turn == i)
					.setData(CCGameData.newBuilder().setCamp(camp(r.camp, i)).addAllBallPos(balls)).build());
		}
	}

	private void settle(Room r, int winner) {
		r.over = true;
		rooms.remove(r);
		for (int i = 0; i < 2; i++) {
			Client c = r.p[i];
			if (c != null && c.room == r) {
				int coin = i == winner ? REWARD[r.contest] : 0;
				int exp = i == winner ? EXP_WIN : EXP_LOSE;
				pay(c, coin, exp, i == winner);
				c.send(105, CCWinResponse.newBuilder().setStatus(ok()).setIsWin(i == winner).setRewardCoin(coin)
						.setRewardExp(exp).setPlayer(c.player).build());
			}
		}
	}

	/**
	 * Leaving a game that isn't over loses it.
	 */
	private void leave(Client c, int type) {
		waiting.remove(c);
		Room r = c.room;
		if (r == null) {
			return;
		}
		c.room = null;
		Client o = r.p[r.p[0] == c ? 1 : 0];
		if (o != null && o.room == r) {
			if (!r.over) {
				pay(o, REWARD[r.contest], EXP_WIN, true);
			}
			o.send(104, CCLeaveRoomResponse.newBuilder().setStatus(ok()).setType(r.over ? 2 : type).setPlayer(o.player)
					.build());
		}
		r.over = true;
		rooms.remove(r);
	}

	private synchronized void tick() {
		long now = System.currentTimeMillis();
		for (Iterator<Client> i = waiting.iterator(); i.hasNext();) {
			Client c = i.next();
			if (now - c.since >= robot_wait) {
				i.remove();
				start(c, null);
			}
		}
		for (Room r : rooms) {
			if (r.p[1] != null && r.deadline != 0 && now > r.deadline) {
				r.turn = 1 - r.turn;
				turn(r, Collections.<CCBall>emptyList());
			}
		}
	}

	private static void pay(Client c, int coin, int exp, boolean win) {
		c.player.setCoin(c.player.getCoin() + coin).setExpTotal(c.player.getExpTotal() + exp)
				.setTotalGame(c.player.getTotalGame() + 1).setWins(c.player.getWins() + (win ? 1 : 0));
	}

	private static boolean owns(Client c, int stick) {
		return Arrays.asList(c.player.getSticks().split("#")).contains(String.valueOf(stick));
	}

	/**
	 * Camps 2 and 3 swap between the players.
	 */
	private static int camp(int camp, int player) {
		return player == 0 || camp < 2 ? camp : 5 - camp;
	}

	private static CCGameData flip(CCGameData data) {
		return data.toBuilder().setCamp(camp(data.getCamp(), 1)).build();
	}

	private static CCUpdatePlayerResponse update(Client c, CCStatus status) {
		return CCUpdatePlayerResponse.newBuilder().setStatus(status).setPlayer(c.player).build();
	}

	private static CCStatus ok() {
		return CCStatus.newBuilder().setStatus(1).build();
	}

	private static CCStatus error(String reason) {
		return CCStatus.newBuilder().setStatus(0).setErrorReason(reason).build();
	}
}
