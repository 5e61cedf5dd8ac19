/*
 * Receives datagrams into one reused 8192-byte buffer. Each datagram's first 4 bytes give an api,
 * and the rest is copied into a new array for the callback, so reusing the buffer cannot change a
 * message already delivered. The thread ends on its first receive error.
 */
package com.ralvanix.cardgame.net;

import com.ralvanix.cardgame.utils.JavaUtils;
import com.ralvanix.cardgame.utils.LogUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class UdpThreadReceiving extends Thread {
	private DatagramSocket socket;
	private UdpClient.UdpCallBack callback;
	private byte[] buffer	= new byte[8192];
	private boolean quit = false;

	public UdpThreadReceiving(DatagramSocket socket, UdpClient.UdpCallBack callback){
		this.socket = socket;
		this.callback = callback;
	}

	public void quit(){quit = true;}

	@Override
	public void run() {
		while(!quit){
			try{
				DatagramPacket recvPacket	= new DatagramPacket(buffer, buffer.length);
				
				LogUtils.out("udp thread receiving ....");

				socket.receive(recvPacket);

				// read api
				byte[] xlength = new byte[4];
				for(int i = 0; i < 4; i++) xlength[i] = buffer[i];
				int api = JavaUtils.byteArrayToInt(xlength);

				LogUtils.out("udp thread receiving thread api: " + api + "  "+Thread.currentThread().toString());
				// A datagram shorter than 4 bytes or with an api outside 0 to 999 is dropped; an
				// api read from a short datagram may come from leftover buffer bytes, but the
				// length test rejects it.
				if(recvPacket.getLength() >= 4 && api >= 0 && api < 1000){
					int length = recvPacket.getLength() - 4;
					byte[] msg = new byte[length];
					System.arraycopy(buffer, 4, msg, 0, length);
					// A failing callback is only logged, so one bad message does not stop the
					// thread.
					try{
						callback.onMessageReceived(api, msg);
					}catch(Exception ce){
						ce.printStackTrace();
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				// Any receive error, including the socket being closed by UdpClient.close, ends this
				// thread.
				quit = true;
			}
		}

		try{
			socket.close();
		}catch(Exception e){e.printStackTrace();}
	}
}
