/*
 * Holds one chat message copied from a CCWorldMessage; the no-argument constructor leaves the
 * strings null and the numbers 0.
 */
package com.ralvanix.cardgame.model;

import com.ralvanix.cardgame.proto.CardProto;

public class ChatData {
	public String name;
	public String content;
	public int type;
	public long timestamp;
	
	public ChatData(){}
	
	public ChatData(CardProto.CCWorldMessage wm){
		name = wm.getUserName();
		content = wm.getContent();
		type = wm.getType();
		timestamp = wm.getTimestamp();
	}
}
