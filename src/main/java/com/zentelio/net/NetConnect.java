package com.zentelio.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Queue;

/**
 * One TCP connection to the server. A frame is the api code, the body's length and the body; a
 * reader thread puts every frame that arrives on the queue until the connection ends.
 */
public class NetConnect {

	public interface SocketCallBack {
		boolean accept(int apiCode);
		void socketCallBack(RequestMessage request, ResponseMessage response) throws Exception;
	}

	/**
	 * The request a response answers; callers pass null.
	 */
	public static class RequestMessage {
	}

	public static class ResponseMessage {
		public int api;
		public byte[] content;

		public ResponseMessage(int api, byte[] content) {
			this.api = api;
			this.content = content;
		}
	}

	private final Socket socket = new Socket();
	private final DataOutputStream out;

	public NetConnect(String host, int port, final Queue<ResponseMessage> queue) throws IOException {
		socket.connect(new InetSocketAddress(host, port), 5000);
		out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		final DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		Thread reader = new Thread() {
			public void run() {
				try {
					while (true) {
						int api = in.readInt();
						byte[] content = new byte[in.readInt()];
						in.readFully(content);
						queue.add(new ResponseMessage(api, content));
					}
				} catch (IOException e) {
					close();
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	public synchronized void send(int api, byte[] content) throws IOException {
		out.writeInt(api);
		out.writeInt(content.length);
		out.write(content);
		out.flush();
	}

	public boolean isConnected() {
		return !socket.isClosed();
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
