package com.ralvanix.cardgame.net;

import com.ralvanix.cardgame.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Process-wide singleton holding one socket to the game server, plus its receiving thread.
 */
public class TcpClient  {
	private static String address = System.getProperty("cardgame.server_host", "game-server.example");

	private static final int port = Integer.getInteger("cardgame.server_port", 5678);
	private static TcpClient client;

	private Socket socket = null;
	private DataOutputStream dataOutputStream = null;
	private BufferedInputStream bufferedReader;
	private TcpThreadReceiving receivingThread = null;

	private TcpCallBack callback = null;

	/**
	 * Get instance of TcpClient
	 * @return TcpClient instance
	 */
	public static TcpClient getInstance() {
		if (client == null)
			client = new TcpClient();

		return client;
	}

	/**
	 * set call back listener
	 * @param callback listener
	 */
	public void setCallBack(TcpCallBack callback) {
		this.callback = callback;
	}

	private TcpClient() {}

	/**
	 * connect to server, this method should be called in a sync thread
	 * @return whether successfully connected or not
	 */
	public boolean connect() {
		try {
			LogUtils.out("tcpclient connect!");
			if (callback == null) {
				throw new Exception ("Please set TcpCallBack before making connection!");
			}

			try{
				if(dataOutputStream != null) dataOutputStream.close();
			}catch(Exception e){e.printStackTrace();}

			try{
				if(receivingThread != null){
					receivingThread.quit();
					try{
						receivingThread.interrupt();
					}catch(Exception x){x.printStackTrace();}
				}
			}catch(Exception e){e.printStackTrace();}

			try{
				if(socket != null) socket.close();
			}catch(Exception e){e.printStackTrace();}

			socket = new Socket();
			// Disables Nagle so small request frames go out without delay.
			socket.setTcpNoDelay(true);
			socket.connect(new InetSocketAddress(address, port), 15000);

			dataOutputStream = new DataOutputStream(socket.getOutputStream());
			bufferedReader = new BufferedInputStream(socket.getInputStream());

			// The new receiving thread reconnects through CardCommunication's singleton if reading
			// fails.
			receivingThread = new TcpThreadReceiving(CardCommunication.getInstance(), bufferedReader, socket, callback);
			receivingThread.start();

			return true;

		}catch(Exception e) {
			LogUtils.out("=== "+this);
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * close connection
	 */
	public void close() {
		LogUtils.out("=== tcpclient close!!!");
		// told first, so that the failed read this close causes is not taken for a lost connection
		if(receivingThread != null) receivingThread.quit();

		try{
			bufferedReader.close();
		}catch(Exception e){e.printStackTrace();}

		try{
			if(receivingThread != null) {
				receivingThread.quit();
			}

			try{
				receivingThread.interrupt();
			}catch(Exception x){x.printStackTrace();}
		}catch(Exception e){e.printStackTrace();}

		try{
			if (socket != null) socket.close();
		}catch(Exception e){e.printStackTrace();}

		try{
			if (dataOutputStream != null) dataOutputStream.close();
		}catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Send a message to server, this method should be called in a sync thread
	 * @param msg message
	 */
	public void send(byte[] msg) throws Exception{
			int l = msg.length;
			// The whole frame is built in one buffer so it reaches the socket in a single write.
			ByteArrayOutputStream baos = new ByteArrayOutputStream(l + 4);
			DataOutputStream ous = new DataOutputStream(baos);
			ous.writeInt(l);
			ous.write(msg);

			dataOutputStream.write(baos.toByteArray());
			dataOutputStream.flush();
	}

	/**
	 * callback interface
	 */
	public interface TcpCallBack {
		public void onMessageReceived(final int api, final byte[] msg);
		public void onConnectionLost();
	}
}
