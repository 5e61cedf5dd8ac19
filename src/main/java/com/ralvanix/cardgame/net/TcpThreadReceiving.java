/*
 * Reads framed messages from the TCP stream until told to quit or a read fails. Each frame is a
 * 4-byte length that counts the 4-byte api plus the body, then the api, then the body. Frames with
 * an api from 0 to 999 go to the callback, and the rest are read and dropped. When a read fails
 * and quit is not set, the thread reconnects through the shared Communication and then ends,
 * because Connect starts a new receiving thread.
 */
package com.ralvanix.cardgame.net;

import com.ralvanix.cardgame.utils.JavaUtils;
import com.ralvanix.cardgame.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;

public class TcpThreadReceiving extends Thread{
	private TcpClient.TcpCallBack callback;
	private Communication communication;
	private BufferedInputStream bufferedReader;
	private boolean quit = false;
	private Socket socket;

	public TcpThreadReceiving(Communication communication, BufferedInputStream bufferReader, Socket socket, TcpClient.TcpCallBack callback){
		this.communication = communication;
		this.bufferedReader = bufferReader;
		this.socket = socket;
		this.callback = callback;
	}

	public void quit(){quit = true;}

	/**
	 * Reads in chunks of at most 8192 bytes; 20000 bytes are read as 8192, 8192 and 3616 or in
	 * smaller pieces. A read returning 0 or less stops the loop early, so the result may be
	 * shorter than length.
	 */
	private byte[] readMessage(int length) throws IOException {
		int chunk_size = Math.min(length, 8192);
		ByteArrayOutputStream content = new ByteArrayOutputStream(chunk_size);
		byte[] chunk = new byte[chunk_size];
		int remaining = length, res;
		while(remaining > 0 && (res = bufferedReader.read(chunk, 0, Math.min(chunk_size, remaining))) > 0){
			content.write(chunk, 0, res);
			remaining -= res;
		}
		return content.toByteArray();
	}

	@Override
	public void run() {
		while(!quit){
			try{
				byte[] xlength = new byte[4];
				int offset = 0, res;

				// read length
				while((res = bufferedReader.read(xlength, offset, 4 - offset)) > 0){
					offset += res;
				}
				
				// Checked before res, so an end of stream caused by TcpClient.close ends the
				// thread without a reconnect.
				if(quit) break;
				// the server closed the connection: lost, as a failed read is
				if(res < 0) throw new IOException("end of stream");
				
				// A header of 12 leaves an 8-byte body after the 4-byte api; a header below 4
				// gives a negative length, and the next four bytes are read as a new header.
				int length = JavaUtils.byteArrayToInt(xlength);
				length -= 4;

				if(length >= 0){
					LogUtils.out("thread receiving thread length: " + length + "  "+Thread.currentThread().toString());

					for(int i=0; i<4; i++) xlength[i] = 0;
					// read api
					offset = 0;
					while((res = bufferedReader.read(xlength, offset, 4 - offset)) > 0){
						offset += res;
					}
					
					if(quit) break;
					
					int api = JavaUtils.byteArrayToInt(xlength);
					LogUtils.out("thread receiving thread api: " + api + "  length:"+length+"  "+Thread.currentThread().toString());

					if(api >= 0 && api < 1000){
						// read message
						byte[] msg = readMessage(length);

						if(quit) break;

						LogUtils.out("thread received === " + api);
						callback.onMessageReceived(api, msg);
					}else{
						readMessage(length);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				LogUtils.out("==== thread receiving: "+quit);
				try{
					if(!quit) {
						// Closes quietly and keeps the request queue so a successful Connect
						// resends what is pending; only a failed reconnect clears the queue and
						// reports the lost connection.
						communication.Close_Connection(false, true);
						boolean reconnect_status = communication.Connect();
						if(!reconnect_status) communication.Close_Connection(true, false);
					}
				}catch(Exception x){x.printStackTrace();}
				quit = true;
				break;
			}
		}

		// Runs on every exit path out of the loop, so this thread's stream and socket are
		// released.
		try{
			bufferedReader.close();
		}catch(Exception e){e.printStackTrace();}

		try{ socket.close();}catch (IOException e) {e.printStackTrace();}

		LogUtils.out("==== thread receiving quit!!!"+Thread.currentThread().toString());
	}
}
