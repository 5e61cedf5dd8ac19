/*
 * Sends chat messages as UDP datagrams to the address taken from ItemManager on port 8899 and
 * hands incoming datagrams to a UdpCallBack. connect closes any old socket and threads, opens a
 * new DatagramSocket, starts a receiving and a sending thread, and queues a login request.
 * Requests carry no listener, so nothing waits for a reply. Replies arrive only through the
 * callback set with setCallBack, which must be set before connect.
 */
package com.ralvanix.cardgame.net;

import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.utils.LogUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.ConcurrentLinkedQueue;

public class UdpClient {
	private static UdpClient client;
	private DatagramSocket socket = null;
	private UdpThreadReceiving receivingThread = null;
	private UdpThreadSending sendingThread = null;
	private static final int port = 8899;
	public ConcurrentLinkedQueue<Communication.RequestMessage> request_queue = new ConcurrentLinkedQueue<Communication.RequestMessage>();
	private UdpCallBack callback = null;
	private boolean connect_status = false;
	/**
	 * Read once, when the singleton is built.
	 */
	private String address = ItemManager.getInstance().getUdpAddress();

	/**
	 * Get instance of UdpClient
	 * @return UdpClient instance
	 */
	public static UdpClient getInstance() {
		if (client == null)
			client = new UdpClient();

		return client;
	}

	private UdpClient() {}

	/**
	 * Closing the socket also ends the receiving thread, whose blocked receive then fails. The
	 * queue is cleared, so unsent messages are dropped.
	 */
	public void close(){
		try{
			if(sendingThread != null) sendingThread.quit();
			sendingThread = null;
		}catch(Exception e){e.printStackTrace();}

		try{
			if(receivingThread != null) receivingThread.quit();
			receivingThread = null;
		}catch(Exception e){e.printStackTrace();}

		try{
			if(socket != null) socket.close();
			socket = null;
		}catch(Exception e){e.printStackTrace();}

		request_queue.clear();
		connect_status = false;
	}

	public void setCallBack(UdpCallBack callback){
		this.callback = callback;
	}

	/**
	 * set heart beat
	 * */ 
	public void worldChatHeartBeat(){
		call(502, null);
	}

	public void worldChatLogin(){
		call(501, null);
	}

	public void worldChatMessage(String user_name, String content){
		CardProto.CCWorldMessage.Builder builder = CardProto.CCWorldMessage.newBuilder();
		builder.setUserName(user_name).setContent(content);
		
		call(503, builder.build().toByteArray());
	}

	/**
	 * Udp call
	 * */
	private void call(int api, byte[] request){
		Communication.RequestMessage message = new Communication.RequestMessage();
		message.api = api;
		message.request = request;
		message.call_back_listener = null;

		LogUtils.out("add request to udp client queue:  "+api);
		send(message);
	}

	private void send(Communication.RequestMessage request){
		// Connects lazily on the first send. When that fails, the message is logged and dropped,
		// not queued.
		if(socket == null && !connect()){
			LogUtils.out("udp client send error: not connected!");
		} else {
			if(sendingThread == null){
				sendingThread	= new UdpThreadSending(this);
				sendingThread.start();
			}

			request_queue.add(request);
		}
	}

	protected void send(byte[] msg)throws Exception{
		// The host name is resolved again on each datagram.
		InetAddress		addr 		= InetAddress.getByName(address);
		DatagramPacket 	sendPacket 	= new DatagramPacket(msg, msg.length, addr, port);
		LogUtils.out(sendPacket.toString()+"\nport: "+sendPacket.getPort()+"\naddr: "+sendPacket.getAddress()+"\nlength: "+sendPacket.getLength());
		socket.send(sendPacket);
	}

	public boolean getConnectStatus(){ return connect_status; }

	/**
	 * connect to server, this method should be called in a sync thread
	 * @return whether successfully connected or not
	 */
	public boolean connect() {
		try {
			LogUtils.out("udpclient try to connect!");
			if (callback == null) {
				throw new Exception ("Please set TcpCallBack before making connection!");
			}

			// first close old instance
			close();

			// Prints the current call stack to the log; nothing is thrown.
			new RuntimeException("udp connetct!").printStackTrace();

			// then build a new instance
			socket = new DatagramSocket();
			receivingThread = new UdpThreadReceiving(socket, callback);
			receivingThread.start();

			sendingThread	= new UdpThreadSending(this);
			sendingThread.start();

			worldChatLogin();
			connect_status = true;
			return true;

		}catch(Exception e) {
			e.printStackTrace();
		}
		connect_status = false;
		return false;
	}

	public interface UdpCallBack {
		public void onMessageReceived(final int api, final byte[] msg);
	}
}
