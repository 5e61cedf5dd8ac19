/*
 * Stand-in for the world-chat server (UDP), which cannot be had. Datagrams are
 * [api int, big-endian][protobuf body], as net/UdpThreadSending writes them: 501 joins the room
 * and gets 504 (the recent messages), 502 keeps the sender in the room, 503 is a message that
 * reaches every other member as 505.
 */
package stubserver;

import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.utils.JavaUtils;
import com.ralvanix.cardgame.utils.LogUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChatServer extends Thread {
	private static final int HISTORY_MAX = 30;
	/** The client beats every 20 s while the chat dialog is open. */
	private static final long MEMBER_TIMEOUT = 60 * 1000;

	private final DatagramSocket socket;
	private final Map<SocketAddress, Long> members = new HashMap<SocketAddress, Long>();
	private final List<CardProto.CCWorldMessage> history = new ArrayList<CardProto.CCWorldMessage>();
	private volatile boolean quit = false;

	public ChatServer(int port) throws Exception {
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(StubServers.UDP_HOST), port));
		setDaemon(true);
		setName("stub-chat-udp");
		start();
	}

	public int getPort() { return socket.getLocalPort(); }

	/** Returns once the port is free: the socket is let go only when the blocked receive ends. */
	public void close() {
		quit = true;
		socket.close();
		try {
			join(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		byte[] buffer = new byte[8192];
		while (!quit) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				if (packet.getLength() < 4) continue;
				int api = JavaUtils.byteArrayToInt(buffer);
				byte[] body = new byte[packet.getLength() - 4];
				System.arraycopy(buffer, 4, body, 0, body.length);
				handle(api, body, packet.getSocketAddress());
			} catch (Exception e) {
				if (!quit) e.printStackTrace();
			}
		}
	}

	private void handle(int api, byte[] body, SocketAddress from) throws Exception {
		long now = System.currentTimeMillis();
		members.put(from, now);
		if (api == 501) {
			LogUtils.out("[chat] 501 join " + from + " -> 504 (" + history.size() + " messages)");
			send(from, 504, CardProto.CCWorldMessageList.newBuilder().addAllMessageList(history).build().toByteArray());
		} else if (api == 502) {
			LogUtils.out("[chat] 502 heartbeat " + from);
		} else if (api == 503) {
			CardProto.CCWorldMessage in = CardProto.CCWorldMessage.parseFrom(body);
			CardProto.CCWorldMessage message = CardProto.CCWorldMessage.newBuilder()
					.setUserName(in.getUserName()).setContent(in.getContent()).setType(0).setTimestamp(now).build();
			history.add(message);
			if (history.size() > HISTORY_MAX) history.remove(0);
			int count = 0;
			Iterator<Map.Entry<SocketAddress, Long>> itr = members.entrySet().iterator();
			while (itr.hasNext()) {
				Map.Entry<SocketAddress, Long> member = itr.next();
				if (now - member.getValue() > MEMBER_TIMEOUT) {
					itr.remove();
				} else if (!member.getKey().equals(from)) {
					// The sender has already shown its own line.
					send(member.getKey(), 505, message.toByteArray());
					count++;
				}
			}
			LogUtils.out("[chat] 503 " + in.getUserName() + ": " + in.getContent() + " -> 505 to " + count);
		} else {
			LogUtils.out("[chat] unknown api " + api + " from " + from);
		}
	}

	private void send(SocketAddress to, int api, byte[] body) throws Exception {
		byte[] data = new byte[4 + body.length];
		System.arraycopy(JavaUtils.intToByteArray(api), 0, data, 0, 4);
		System.arraycopy(body, 0, data, 4, body.length);
		socket.send(new DatagramPacket(data, data.length, to));
	}
}
