/*
 * Stand-in for the game's servers, which cannot be had: starts the game server (TCP, GameServer),
 * the world-chat server (UDP, ChatServer) and the art download server (HTTP, ZipServer) on
 * localhost. Players live in memory only.
 */
package stubserver;

import com.ralvanix.cardgame.utils.LogUtils;

import java.io.File;

public class StubServers {
	/** The client's given ports: TcpClient 5678, UdpClient 8899; the CDN has none, so 8080. */
	public static final int TCP_PORT = Integer.getInteger("stubserver.tcp_port", 5678);
	public static final int UDP_PORT = Integer.getInteger("stubserver.udp_port", 8899);
	public static final int HTTP_PORT = Integer.getInteger("stubserver.http_port", 8080);
	/** Given to the client in the login reply as the chat server's address. */
	public static final String UDP_HOST = System.getProperty("stubserver.udp_host", "127.0.0.1");
	public static final String ASSETS_DIR = System.getProperty("stubserver.assets", "src/main/assets");
	/** Experience a new player starts with (10500 is level 15, where the arena opens). */
	public static final long START_EXP = Long.getLong("stubserver.start_exp", 0);

	private static GameServer game_server;
	private static ChatServer chat_server;
	private static ZipServer zip_server;

	/**
	 * Arguments (all optional): tcp port, udp port, http port, assets folder.
	 */
	public static void main(String[] args) throws Exception {
		int tcp_port = args.length > 0 ? Integer.parseInt(args[0]) : TCP_PORT;
		int udp_port = args.length > 1 ? Integer.parseInt(args[1]) : UDP_PORT;
		int http_port = args.length > 2 ? Integer.parseInt(args[2]) : HTTP_PORT;
		File assets = new File(args.length > 3 ? args[3] : ASSETS_DIR);
		start(tcp_port, udp_port, http_port, assets);
	}

	public static void start() throws Exception {
		start(TCP_PORT, UDP_PORT, HTTP_PORT, new File(ASSETS_DIR));
	}

	/**
	 * Starts all three; a port of 0 picks a free one (see the getters).
	 */
	public static synchronized void start(int tcp_port, int udp_port, int http_port, File assets) throws Exception {
		stop();
		GameData data = new GameData(assets);
		chat_server = new ChatServer(udp_port);
		game_server = new GameServer(tcp_port, data, UDP_HOST);
		zip_server = new ZipServer(http_port, assets);
		LogUtils.out("[server] game tcp:" + game_server.getPort() + " chat udp:" + chat_server.getPort()
				+ " http:" + zip_server.getPort() + " assets:" + assets.getAbsolutePath());
	}

	public static synchronized void stop() {
		if (game_server != null) game_server.close();
		if (chat_server != null) chat_server.close();
		if (zip_server != null) zip_server.close();
		game_server = null;
		chat_server = null;
		zip_server = null;
	}

	public static int getTcpPort() { return game_server == null ? -1 : game_server.getPort(); }
	public static int getUdpPort() { return chat_server == null ? -1 : chat_server.getPort(); }
	public static int getHttpPort() { return zip_server == null ? -1 : zip_server.getPort(); }

	/** The stored player of that user id, or null. */
	public static synchronized Player getPlayer(String user_id) {
		return game_server == null ? null : game_server.getGame().players.get(user_id);
	}
}
