/*
 * Holds a fragment record with card index, type code and count, copied from a CCFragment message.
 * TYPE_NORMAL (1) and TYPE_POWER (2) name the type codes, and the no-argument constructor leaves
 * every field at 0.
 */
package com.ralvanix.cardgame.model;

import com.ralvanix.cardgame.proto.CardProto;

public class Fragment {
	public static final int TYPE_NORMAL = 1;
	public static final int TYPE_POWER = 2;
	public int card_index;
	public int type;
	public long count;
	
	public Fragment(){}
	
	public Fragment(CardProto.CCFragment fragment){
		card_index = fragment.getCardIndex();
		type = fragment.getType();
		count = fragment.getCount();
	}
}
