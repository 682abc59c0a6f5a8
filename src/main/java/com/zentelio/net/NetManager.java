package com.zentelio.net;

import com.brirenix.pool.Main;
import com.brirenix.pool.engine.PoolBall;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.zentelio.proto.PoolProto;
import com.zentelio.utils.Var;
import com.zenvonia.realmultiplayer.GoogleGameService;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The client of the game server, at the system properties pool.server.host (default 127.0.0.1)
 * and pool.server.port (default 9110). Requests go out from one sender thread in the order they
 * are made, so no caller waits on the socket; the server's messages wait for On_Message. While
 * isGooglePlusPlaying, pvp, shoot, chat and leave go to the Google friend instead, as the response
 * the friend would get from the server; exchangeTurn sends nothing, and win only leaves the room.
 */
public class NetManager {

	public static volatile boolean isGooglePlusPlaying;

	private static NetManager instance;

	private final Map<NetConnect.SocketCallBack, NetConnect.SocketCallBack> listeners = new ConcurrentHashMap<NetConnect.SocketCallBack, NetConnect.SocketCallBack>();
	private final ConcurrentLinkedQueue<NetConnect.ResponseMessage> messages = new ConcurrentLinkedQueue<NetConnect.ResponseMessage>();
	private final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}
	});
	private volatile NetConnect connect;
	/**
	 * The player the server gave at the last login; empty asks for a new one.
	 */
	private volatile String user_id = "";
	private long transaction_id;

	NetManager() {
	}

	public static synchronized NetManager getInstance() {
		if (instance == null) {
			instance = new NetManager();
		}
		return instance;
	}

	public static synchronized void dispose() {
		if (instance != null) {
			instance.Close_Connection(true);
			instance.sender.shutdown();
			instance = null;
		}
	}

	public void addRecvMsgListener(NetConnect.SocketCallBack listener) {
		listeners.put(listener, listener);
	}

	public Map<NetConnect.SocketCallBack, NetConnect.SocketCallBack> getRecvListeners() {
		return listeners;
	}

	public boolean getStatus() {
		NetConnect c = connect;
		return c != null && c.isConnected();
	}

	public void Close_Connection(boolean force) {
		NetConnect c = connect;
		connect = null;
		if (c != null) {
			c.close();
		}
	}

	/**
	 * Connects and logs in; the answer is api 101.
	 */
	public boolean Connect() {
		try {
			connect = new NetConnect(System.getProperty("pool.server.host", "127.0.0.1"),
					Integer.getInteger("pool.server.port", 9110), messages);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		send(101, PoolProto.CCLoginRequest.newBuilder().setUserId(user_id).build());
		return true;
	}

	public NetConnect.ResponseMessage On_Message() {
		NetConnect.ResponseMessage response = messages.poll();
		if (response != null && response.api == 101) {
			try {
				user_id = PoolProto.CCLoginResponse.parseFrom(response.content).getPlayer().getUserId();
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}
		return response;
	}

	public void heartBeatRequest(NetConnect.SocketCallBack callback) {
		send(123, null);
	}

	public void buyItemRequest(int count, String order_id, String package_name, String sku, String token,
			String developer_payload, NetConnect.SocketCallBack callback) {
		send(112, PoolProto.CCBuyItemRequest.newBuilder().setCount(count).setOrderId(order_id)
				.setPackageName(package_name).setSku(sku).setToken(token)
				.setDeveloperPayload(developer_payload).build());
	}

	/**
	 * Sets the icon and the stick; the answer is api 112.
	 */
	public void updatePlayer(int icon_index, int stick_index) {
		send(113, PoolProto.CCUpdatePlayerRequest.newBuilder().setIconIndex(icon_index)
				.setStickIndex(stick_index).build());
	}

	public void changeUserName(String name) {
		send(115, PoolProto.CCChangeNameRequest.newBuilder().setUserName(name).build());
	}

	/**
	 * Collects the free bonus; the answer is api 116.
	 */
	public void collect() {
		send(116, null);
	}

	/**
	 * The answer is api 117.
	 */
	public void buyStick(int stick_index) {
		send(117, PoolProto.CCBuyStickRequest.newBuilder().setStickIndex(stick_index).build());
	}

	/**
	 * Asks for an opponent in contest 1, 2 or 3; the answer is api 102.
	 */
	public void match(int contest_type) {
		send(102, PoolProto.CCMatchRequest.newBuilder().setContestType(contest_type).build());
	}

	public void chat(int chat_id) {
		if (isGooglePlusPlaying) {
			Main.app.sendReliableMessage(118, PoolProto.CCUpdatePlayerResponse.newBuilder().setStatus(OK).setType(chat_id).build());
			return;
		}
		send(118, PoolProto.CCChatRequest.newBuilder().setType(chat_id).build());
	}

	public void leave(int type) {
		if (isGooglePlusPlaying) {
			Main.app.sendReliableMessage(104, PoolProto.CCLeaveRoomResponse.newBuilder().setStatus(OK).setType(type).build());
			GoogleGameService.leave_room();
			return;
		}
		send(104, PoolProto.CCLeaveRoomRequest.newBuilder().setType(type).build());
	}

	public void pvp(int type, int camp, float aim_px, float aim_py, float strength, float aim_angle, PoolBall[] balls) {
		if (isGooglePlusPlaying) {
			Main.app.sendReliableMessage(103, PoolProto.CCPVPResponse.newBuilder().setStatus(OK).setType(type)
					.setData(gameData(camp, aim_px, aim_py, strength, aim_angle, balls)).build());
			return;
		}
		send(103, PoolProto.CCPVPRequest.newBuilder().setType(type)
				.setData(gameData(camp, aim_px, aim_py, strength, aim_angle, balls)).build());
	}

	/**
	 * Returns the shot's transaction id, which the answer (api 110) carries, or -1 when offline or
	 * when the shot goes to a Google friend, who doesn't answer.
	 */
	public long shoot(int camp, float aim_px, float aim_py, float strength, float aim_angle, PoolBall[] balls) {
		if (isGooglePlusPlaying) {
			pvp(Var.TYPE_SHOOT, camp, aim_px, aim_py, strength, aim_angle, balls);
			return -1;
		}
		if (!getStatus()) {
			return -1;
		}
		long id = ++transaction_id;
		send(110, PoolProto.CCShootRequest.newBuilder().setTransactionId(id)
				.setData(gameData(camp, aim_px, aim_py, strength, aim_angle, balls)).build());
		return id;
	}

	/**
	 * The shooter's table after the shot: is_turn keeps the turn. Both players get api 106.
	 */
	public void exchangeTurn(boolean is_turn, int camp, PoolBall[] balls) {
		if (isGooglePlusPlaying) {
			return;
		}
		send(106, PoolProto.CCExchangeTurnRequest.newBuilder().setIsTurn(is_turn)
				.setData(gameData(camp, 0, 0, 0, 0, balls)).build());
	}

	/**
	 * This table ended the game; the server's verdict is api 105. A game with a Google friend
	 * ends here, and the room is left.
	 */
	public void win(boolean is_win) {
		if (isGooglePlusPlaying) {
			GoogleGameService.leave_room();
			return;
		}
		send(105, PoolProto.CCWinRequest.newBuilder().setIsWin(is_win).build());
	}

	private static final PoolProto.CCStatus OK = PoolProto.CCStatus.newBuilder().setStatus(Var.STATUS_OK).build();

	private static PoolProto.CCGameData gameData(int camp, float aim_px, float aim_py, float strength,
			float aim_angle, PoolBall[] balls) {
		PoolProto.CCGameData.Builder data = PoolProto.CCGameData.newBuilder().setCamp(camp).setAimPx(aim_px)
				.setAimPy(aim_py).setStrength(strength).setAimAngle(aim_angle);
		if (balls != null) {
			for (PoolBall b : balls) {
				data.addBallPos(PoolProto.CCBall.newBuilder().setId(b.id).setX(b.x).setY(b.y)
						.setIsAvailable(b.isAvailable));
			}
		}
		return data.build();
	}

	private void send(final int api, final MessageLite body) {
		final NetConnect c = connect;
		if (c == null) {
			return;
		}
		sender.execute(new Runnable() {
			public void run() {
				try {
					c.send(api, body == null ? new byte[0] : body.toByteArray());
				} catch (IOException e) {
					e.printStackTrace();
					c.close();
				}
			}
		});
	}
}
