// Stand-in for the Google Play games service's sign-in, invitations and real-time rooms: not the real service; the stand-in server (stubs/server) signs players in under made-up names, passes invitations between them and relays a room's messages.
package com.google.android.gms.games;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One connection to the server at the system properties pool.server.host and pool.server.port, in
 * the game's frames (api code, body length, body). Requests go out in order from one thread; the
 * listener is called on the reading thread.
 */
public class RealTimeClient
{
	public interface Listener
	{
		void onSignedIn(String playerId, String name);

		void onSignInFailed();

		void onInvitationReceived(String invitationId, String inviterName);

		/**
		 * The host deals the game.
		 */
		void onRoomConnected(boolean host, String peerId, String peerName);

		void onRealTimeMessageReceived(byte[] data);

		/**
		 * The peer's connection ended, or the accepted invitation was no longer open.
		 */
		void onPeerLeft();
	}

	public static final int SIGN_IN = 201, INVITE = 202, ACCEPT = 203, ROOM = 204, MESSAGE = 205, LEAVE = 206;

	private final Listener listener;
	private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r);
		t.setDaemon(true);
		return t;
	});
	private final Socket socket = new Socket();
	private DataOutputStream out;
	private volatile String player_id;

	public RealTimeClient(Listener listener)
	{
		this.listener = listener;
	}

	public boolean isSignedIn()
	{
		return player_id != null;
	}

	public void signIn()
	{
		sender.execute(() -> {
			try
			{
				socket.connect(new InetSocketAddress(System.getProperty("pool.server.host", "127.0.0.1"),
						Integer.getInteger("pool.server.port", 9110)), 5000);
				out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
				Thread reader = new Thread(this::read);
				reader.setDaemon(true);
				reader.start();
				write(SIGN_IN, new byte[0]);
			}
			catch (IOException e)
			{
				listener.onSignInFailed();
			}
		});
	}

	/**
	 * Invites every other signed-in player who is not in a room.
	 */
	public void invite()
	{
		send(INVITE, new byte[0]);
	}

	public void accept(String invitationId)
	{
		send(ACCEPT, utf(invitationId));
	}

	public void sendReliableMessage(byte[] data)
	{
		send(MESSAGE, data);
	}

	public void leaveRoom()
	{
		send(LEAVE, new byte[0]);
	}

	public void close()
	{
		player_id = null;
		try
		{
			socket.close();
		}
		catch (IOException e)
		{
		}
	}

	private void send(final int api, final byte[] body)
	{
		sender.execute(() -> {
			try
			{
				write(api, body);
			}
			catch (IOException e)
			{
				close();
			}
		});
	}

	private void write(int api, byte[] body) throws IOException
	{
		out.writeInt(api);
		out.writeInt(body.length);
		out.write(body);
		out.flush();
	}

	private void read()
	{
		try
		{
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			while (true)
			{
				int api = in.readInt();
				byte[] body = new byte[in.readInt()];
				in.readFully(body);
				DataInputStream b = new DataInputStream(new ByteArrayInputStream(body));
				switch (api)
				{
				case SIGN_IN:
					listener.onSignedIn(player_id = b.readUTF(), b.readUTF());
					break;
				case INVITE:
					listener.onInvitationReceived(b.readUTF(), b.readUTF());
					break;
				case ROOM:
					listener.onRoomConnected(b.readBoolean(), b.readUTF(), b.readUTF());
					break;
				case MESSAGE:
					listener.onRealTimeMessageReceived(body);
					break;
				case LEAVE:
					listener.onPeerLeft();
					break;
				}
			}
		}
		catch (IOException e)
		{
			close();
		}
	}

	private static byte[] utf(String s)
	{
		try
		{
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			new DataOutputStream(b).writeUTF(s);
			return b.toByteArray();
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
