/*
 * Sends the queued TCP requests one at a time. Each pass peeks at the head of CardCommunication's
 * request_queue, spaces sends at least a second apart, and writes a frame of api, transaction id
 * and payload through TcpClient. For a request with a listener it then waits for the matching
 * response. A request is polled off the queue only once it is fully handled, so a thread that
 * stops on a send failure or a restarting timeout leaves it at the head for the next sending
 * thread.
 */
package com.ralvanix.cardgame.net;

import com.ralvanix.cardgame.DoodleHelper;
import com.ralvanix.cardgame.utils.JavaUtils;
import com.ralvanix.cardgame.utils.LogUtils;

public class TcpThreadSending extends Thread {
	private Communication communication;
	private boolean running = true;
	/**
	 * Static, so the one-second spacing carries over when a reconnect replaces this thread.
	 */
	private static long last_api_send_time = 0;
	private long last_transaction_id = -1;
	private int last_api_code = -1;

	public TcpThreadSending(Communication communication){
		this.communication = communication;
	}
	
	public void quit(){ running = false;}

	@Override
	public void run() {
		try{
			while(running){
				// The queue and client are read from CardCommunication's instance on each pass,
				// while close and reconnect go through the communication given to the constructor.
				Communication communication = CardCommunication.getInstance();

				if(communication != null){
					TcpClient client = communication.getTcpClient();

					if(client == null){
						running = false;
					}

					Communication.RequestMessage message = communication.request_queue.peek();

					if(message == null) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}

					long now = System.currentTimeMillis();
					// Any gap under a second sleeps a full 1000 ms, not the remainder: a request
					// 300 ms after the last send goes out after about 1000 ms more.
					if(now - last_api_send_time < 1000){
						try{
							Thread.sleep(1000);
						}catch(InterruptedException e){
							e.printStackTrace();
						}
						if(!running) break; // quit while asleep: the next send thread sends it
					}

					// Clears the slot before sending so a response left from an earlier request is
					// not taken for this one.
					if(message.call_back_listener != null){
						communication.setCallFilters(message.api + 100);
						communication.setResponseMessage(null);
					}

					// ensure the transaction id
					if(last_api_code != message.api && last_transaction_id == message.transaction_id) message.transaction_id ++;
					last_api_code = message.api;
					last_transaction_id = message.transaction_id;

					// begin to send message
					byte[] api = JavaUtils.intToByteArray(message.api);
					byte[] transaction_id = JavaUtils.longToByteArray(message.transaction_id);

					// Frame layout: 4-byte api, 8-byte transaction id, payload; TcpClient.send
					// adds the 4-byte length in front.
					byte[] msg = new byte[api.length + transaction_id.length + message.request.length];
					System.arraycopy(api, 0, msg, 0, api.length);
					System.arraycopy(transaction_id, 0, msg, api.length, transaction_id.length);
					System.arraycopy(message.request, 0, msg, api.length+transaction_id.length, message.request.length);

					LogUtils.out("send thread to socket: "+message.api+"  "+message.transaction_id);
					try{
						client.send(msg);
						last_api_send_time = now;
					}catch(Exception e){
						e.printStackTrace();
						try{
							// Quiet close without clearing, so the unpolled request is resent by
							// the thread that Connect starts; only a failed reconnect clears the
							// queue.
							this.communication.Close_Connection(false, true);
							boolean reconnect_status = this.communication.Connect();
							if(!reconnect_status){
								this.communication.Close_Connection(true, true);
								DoodleHelper.getInstance().lostConnection();
							}
						}catch(Exception x){
							x.printStackTrace();
						}
						break;
					}

					if(message.call_back_listener != null){
						// wait for the response
						int time_out = 0;
						Communication.ResponseMessage obj;
						// Polls every 100 ms. At tick 50, about 5 seconds, the waiting dialog
						// appears unless quiet, and the wait gives up after time_time_out + 1
						// ticks.
						for(;;){
							obj = communication.getResponseMessage();

							if(obj != null) break;

							if(time_out <= message.time_time_out){
								try {
									Thread.sleep(100);
								} catch (Exception e) {e.printStackTrace();}

								time_out ++;

								if(time_out == 50 && !message.quiet){
									DoodleHelper.getInstance().showDialog(18, true, false);
								}
								continue;
							}

							LogUtils.out("== request time out , restart socket? :" + message.handle_time_out + "  " + message.api + " " + DoodleHelper.SOCKET_RESTART_TIME);

							// Without handle_time_out, a timeout restarts the socket and leaves
							// the request queued. The shared counter, reset after each finished
							// request, makes the fifth timeout in a row give up and clear the
							// queue instead.
							if(!message.handle_time_out){
								DoodleHelper.SOCKET_RESTART_TIME ++;
								if(DoodleHelper.SOCKET_RESTART_TIME > 4){
									this.communication.Close_Connection(true, true);
									DoodleHelper.getInstance().lostConnection();
									return;
								}

								LogUtils.out("restart tcpclient :"+ DoodleHelper.SOCKET_RESTART_TIME);

								try{
									this.communication.Close_Connection(false, true);
									boolean reconnect_status = this.communication.Connect();
									if(!reconnect_status) {
										this.communication.Close_Connection(true, true);
										DoodleHelper.getInstance().lostConnection();
									}
								}catch(Exception x){
									x.printStackTrace();
								}
								return;
							}
							break;
						}

						DoodleHelper.getInstance().dismissDialog(18);

						LogUtils.out("callback: "+obj);

						// With handle_time_out set, a timeout reaches the listener as api -2 with
						// null content and the request is still removed.
						if(obj != null){
							message.callBack(obj);
						}else {
							message.callBack(new Communication.ResponseMessage(-2, null));
						}
					}
					communication.request_queue.poll();

					// reset the socket restart time when request over
					DoodleHelper.SOCKET_RESTART_TIME = 0;
					LogUtils.out("--- request over!");
				}	
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
