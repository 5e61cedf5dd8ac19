/*
 * A background thread takes requests off the client's request_queue and sends each one over UDP.
 * Each packet is the api code turned into bytes by JavaUtils.intToByteArray, followed by the
 * request payload when there is one. When the queue is empty, the loop sleeps 100 ms and polls
 * again. quit() clears the running flag, so the loop ends after its current pass.
 */
package com.ralvanix.cardgame.net;

import com.ralvanix.cardgame.utils.JavaUtils;
import com.ralvanix.cardgame.utils.LogUtils;

public class UdpThreadSending extends Thread {
	private boolean running = true;
	private UdpClient client;

	public UdpThreadSending(UdpClient client) {
		this.client = client;
	}

	public void quit() {
		running = false;
	}

	@Override
	public void run() {
		Communication.RequestMessage quest;
		while (running) {
			try {
				if (client != null) {
					quest = client.request_queue.poll();
					if (quest == null) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
					byte[] api_bytes = JavaUtils.intToByteArray(quest.api);
					byte[] data;
					if (quest.request != null) {
						data = new byte[api_bytes.length
								+ quest.request.length];
						System.arraycopy(api_bytes, 0, data, 0,
								api_bytes.length);
						System.arraycopy(quest.request, 0, data,
								api_bytes.length, quest.request.length);
					} else {
						data = new byte[api_bytes.length];
						System.arraycopy(api_bytes, 0, data, 0,
								api_bytes.length);
					}
					LogUtils.out("send thread to udpsocket: "+ quest.api);
					try {
						client.send(data);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// A null client ends the thread at once instead of polling forever.
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}//while
	}
}
