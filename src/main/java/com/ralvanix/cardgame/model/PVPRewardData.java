/*
 * Copies one rank reward from a pvp_reward_data message; card_index stays -1 and card_level stays
 * 0 when the message lacks those optional fields.
 */
package com.ralvanix.cardgame.model;

import com.ralvanix.cardgame.proto.CardProto;

public class PVPRewardData
{
	public int rank;
	public int coin;
	public int diamond;
	public int card_index = -1;
	public int card_level;
	
	public PVPRewardData(CardProto.pvp_reward_data data)
	{
		rank = data.getRank();
		coin = data.getCoin();
		diamond = data.getDiamond();
		if (data.hasCardIndex())
		{
			card_index = data.getCardIndex();
		}
		if (data.hasCardLevel())
		{
			card_level = data.getCardLevel();
		}
	}
}
