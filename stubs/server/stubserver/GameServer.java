/*
 * Stand-in for the game server's TCP side, which cannot be had. Frames as net/TcpClient and
 * net/TcpThreadSending write them: [len int = 12 + N][api int][transaction id long][N bytes
 * CardProto]; replies and pushes as net/TcpThreadReceiving reads them: [len int = 4 + N][api int]
 * [N bytes]. A reply carries the request's api + 100. One thread per connection; the
 * answers come from Game.
 */
package stubserver;

import com.ralvanix.cardgame.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class GameServer extends Thread {
	private final ServerSocket server_socket;
	private final Game game;
	private final List<Connection> connections = new ArrayList<Connection>();
	private volatile boolean quit = false;

	public GameServer(int port, GameData data, String udp_host) throws Exception {
		server_socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		game = new Game(data, udp_host);
		setDaemon(true);
		setName("stub-game-tcp");
		start();
	}

	public int getPort() { return server_socket.getLocalPort(); }

	public Game getGame() { return game; }

	public void close() {
		quit = true;
		try {
			server_socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		synchronized (connections) {
			for (Connection connection : connections) connection.close();
			connections.clear();
		}
	}

	@Override
	public void run() {
		while (!quit) {
			try {
				Socket socket = server_socket.accept();
				socket.setTcpNoDelay(true);
				Connection connection = new Connection(socket);
				synchronized (connections) {
					if (quit) connection.close(); // accepted while closing
					else connections.add(connection);
				}
				connection.start();
			} catch (Exception e) {
				if (!quit) e.printStackTrace();
			}
		}
	}

	public class Connection extends Thread {
		private final Socket socket;
		private DataOutputStream out;
		/** The player this connection last spoke for; pushes for that player go here. */
		String user_id;

		Connection(Socket socket) throws Exception {
			this.socket = socket;
			out = new DataOutputStream(socket.getOutputStream());
			setDaemon(true);
			setName("stub-game-" + socket.getPort());
		}

		@Override
		public void run() {
			LogUtils.out("[game] connect " + socket.getRemoteSocketAddress());
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				for (;;) {
					int length = in.readInt();
					int api = in.readInt();
					long transaction_id = in.readLong();
					byte[] body = new byte[length - 12];
					in.readFully(body);
					byte[] reply = game.handle(this, api, transaction_id, body);
					if (reply != null) send(api + 100, reply);
				}
			} catch (Exception e) {
				LogUtils.out("[game] disconnect " + socket.getRemoteSocketAddress() + " (" + e + ")");
			}
			close();
			synchronized (connections) {
				connections.remove(this);
			}
			game.disconnected(this);
		}

		/** Writes one frame: its length counts the api word and the body. */
		public synchronized void send(int api, byte[] body) {
			try {
				out.writeInt(4 + body.length);
				out.writeInt(api);
				out.write(body);
				out.flush();
			} catch (Exception e) {
				LogUtils.out("[game] send " + api + " failed: " + e);
			}
		}

		public boolean isOpen() { return !socket.isClosed(); }

		public void close() {
			try {
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
