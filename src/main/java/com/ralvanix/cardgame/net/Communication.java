/*
 * Carries game requests and responses over the TCP client for the rest of the game. call and send
 * build a RequestMessage and add it to request_queue, from which a TcpThreadSending thread sends
 * one request at a time. Connect installs the TcpClient callback. An incoming message whose api
 * equals call_filter goes into the single call_responsemessage slot for the waiting sender thread,
 * and any other message is queued in response_stack for On_Message. Close_Connection stops the
 * sender, closes the client, clears the queues and tells the listener unless asked to stay quiet.
 */
package com.ralvanix.cardgame.net;

import com.badlogic.gdx.Gdx;
import com.ralvanix.cardgame.DoodleHelper;
import com.ralvanix.cardgame.utils.LogUtils;

import java.util.concurrent.ConcurrentLinkedQueue;

public class Communication {
	public interface SocketCallBack {
		public void socketCallBack(RequestMessage request, ResponseMessage response);
	}

	/**
	 * One queued request. The sending thread reads time_time_out as a count of 100 ms waits, quiet
	 * to suppress the waiting dialog, and handle_time_out to decide whether a timeout is passed to
	 * the listener as api -2 or makes it restart the socket.
	 */
	public static class RequestMessage{
		public int api;
		public long transaction_id;
		public boolean handle_time_out = false;
		public boolean quiet = false;
		public byte[] request;
		public int time_time_out = TIME_OUT_DEFAULT;
		/**
		 * Counts calls to resend on this request and is never reset.
		 */
		private int resend_count = 0;

		SocketCallBack call_back_listener = null;
		/**
		 * Runs the listener on the libGDX application thread through postRunnable, so the listener
		 * may touch game state; without a listener the response is dropped.
		 */
		public void callBack(final ResponseMessage msg){
			if(call_back_listener != null){
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						call_back_listener.socketCallBack(RequestMessage.this, msg);
					}
				});
			}
		}

		/**
		 * The count is raised before the check, so the first three calls enqueue this request
		 * again and the fourth closes the connection and clears the queue. Returns true only when
		 * the enqueue did not throw.
		 */
		public boolean resend(){
			boolean flag = false;
			resend_count ++;
			LogUtils.out("=== request message resending "+ api+ " resendcount:"+resend_count+" ...");
			if(resend_count > 3){
				CardCommunication.getInstance().Close_Connection(true, false);
			}else {
				try{
					CardCommunication.getInstance().send(this);
					flag = true;
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			return flag;
		}

	}

	public static class ResponseMessage{
		public int api;
		public byte[] content;
		public ResponseMessage(int api, byte[] content){
			this.api = api;
			this.content = content;
		}
	}

    /**
     * With the sending thread's 100 ms ticks, 300 ticks wait about 30 seconds.
     */
    public static final int TIME_OUT_DEFAULT = 300;
	/**
	 * Despite its name this is a FIFO queue of responses that no waiting request claimed;
	 * On_Message drains it.
	 */
	private ConcurrentLinkedQueue<ResponseMessage> response_stack = new ConcurrentLinkedQueue<Communication.ResponseMessage>();
	private TcpClient.TcpCallBack call_back_listener;
	private TcpClient client;
	private boolean connect_status;

	public boolean getStatus(){ return connect_status;}

	private TcpThreadSending send_thread;

    protected Communication(){}

	/**
	 * Makes up to two Connect attempts and stops at the first success; i reaching 2 means both
	 * failed, which shows dialog 4. The returned value is connect_status as it stands afterwards.
	 */
	public boolean getConnectionStatus(){
		if(!connect_status){
			new Thread(){
				public void run(){
					try{
						int i = 0;
						for (; i < 2; i++) {
							boolean status = CardCommunication.getInstance().Connect();
							if(status) break;
						}
						if(i == 2){
							DoodleHelper.getInstance().showDialog(4, true, true);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}.run();
		}

		return connect_status;
	}

	public boolean Connect(){
		try{
			if(client == null) client = TcpClient.getInstance();
			// Responses left from an earlier connection are dropped so they cannot reach
			// On_Message after reconnecting.
			response_stack.clear();

			// The callback must be set before client.connect, which throws when none is set.
			client.setCallBack(new TcpClient.TcpCallBack() {
				@Override
				public void onMessageReceived(int api, byte[] msg) {
					try{
						ResponseMessage response = new ResponseMessage(api, msg);

						boolean on_add = true;
						LogUtils.out("receive request: " + call_filter +"  "+System.currentTimeMillis() + " " + response.api);
						// a waiting request takes its matching response (or any response with filter -2)
						if(call_filter != -100000){
							if(call_filter == response.api || call_filter == -2){
								call_responsemessage = response;
								// Resetting to -1 lets later responses with the same api fall
								// through to response_stack; -1 itself never matches, because the
								// receiving thread forwards only apis 0 to 999.
								call_filter = -1;
								on_add = false;
							}
						}

						if(on_add) response_stack.add(response);
					}catch(Exception e){e.printStackTrace();}
				}

				@Override
				public void onConnectionLost() {
					Close_Connection(true, false);
				}
			});

			connect_status = client.connect();

			// The sending thread is replaced only on success, so the new thread resumes from the
			// head of request_queue.
			if(connect_status){
				if(send_thread != null) send_thread.quit();
				send_thread = new TcpThreadSending(this);
				send_thread.start();
			}

			LogUtils.out("=== tcpclient connect status !!!"+connect_status);
			return connect_status;
		}catch(Exception e){
			e.printStackTrace();
		}

		return false;
	}

	public void setCallBackListener(TcpClient.TcpCallBack listener){
		this.call_back_listener = listener;
	}

	/**
	 * With clear_queue false, pending requests survive for a following Connect. The quite flag
	 * suppresses onConnectionLost, which is how the worker threads close before reconnecting.
	 */
	public void Close_Connection(boolean clear_queue, boolean quite){
		if(send_thread != null) send_thread.quit();
		send_thread = null;

		try{
			if(client != null) client.close();
			client = null;
		}catch(Exception e){ e.printStackTrace();}

		if(clear_queue) request_queue.clear();
		response_stack.clear();
		connect_status = false;

		if(!quite && call_back_listener != null) call_back_listener.onConnectionLost();
	}

	/**
	 * Returns null when no unclaimed response is waiting.
	 */
	public ResponseMessage On_Message(){
		return response_stack.poll();
	}

	public TcpClient getTcpClient(){
		return client;
	}

	public ConcurrentLinkedQueue<RequestMessage> request_queue = new ConcurrentLinkedQueue<Communication.RequestMessage>();
	/**
	 * Api the sending thread waits for, which is the request api plus 100, so request 5 waits for
	 * 105; -1 means nothing is waited for.
	 */
	private int call_filter = -1;
	/**
	 * Single slot that the receiving thread fills and the sending thread polls; the sender clears
	 * it to null before each send that has a listener.
	 */
	ResponseMessage call_responsemessage;

	public ResponseMessage getResponseMessage(){
		return call_responsemessage;
	}

	public void setCallFilters(int api){
		call_filter = api;
	}

	public void setResponseMessage(ResponseMessage msg){
		call_responsemessage = msg;
	}

	/**
	 * Builds and enqueues a request with an explicit timeout in 100 ms ticks; quite suppresses the
	 * waiting dialog.
	 */
	public void call(boolean handle_time_out, boolean quite, long transaction_id, int api, byte[] request, SocketCallBack call_back_listener, int time_out){
		RequestMessage message = new RequestMessage();
		message.api = api;
		message.quiet = quite;
		message.request = request;
		message.transaction_id = transaction_id;
		message.handle_time_out = handle_time_out;
		message.call_back_listener = call_back_listener;
		message.time_time_out = time_out;

		LogUtils.out("add request to queue:  "+api);
		send(message);
	}

	/**
	 * Like the other overload, but it always shows the waiting dialog and keeps TIME_OUT_DEFAULT.
	 */
	public void call(boolean handle_time_out, long transaction_id, int api, byte[] request, SocketCallBack call_back_listener){
		RequestMessage message = new RequestMessage();
		message.api = api;
		message.quiet = false;
		message.request = request;
		message.transaction_id = transaction_id;
		message.handle_time_out = handle_time_out;
		message.call_back_listener = call_back_listener;

		LogUtils.out("add request to queue:  "+api+"  "+transaction_id);
		send(message);
	}

	/**
	 * Without a client the connection is closed and a ResponseMessage with api -1 is queued, so
	 * whoever polls On_Message sees the failure. Otherwise a sending thread is started if none is
	 * running, and the request is enqueued.
	 */
	public void send(RequestMessage request){
		if(checkNetwork()){
			if(client == null){
				Close_Connection(true, false);
				response_stack.add(new ResponseMessage(-1, null));
			}else{
				if(send_thread == null){
					send_thread = new TcpThreadSending(this);
					send_thread.start();
				}

				request_queue.add(request);
			}
		}
	}

	public boolean checkNetwork(){
		return true;
	}


}
