/*
 * Totals the coin and experience for a map clear: starts from the message's totals and adds each
 * coin or experience entry among the listed rewards, while every reward is kept in reward_list.
 * Example: total coin 100 plus a type 1 reward of 50 gives 150.
 */
package com.ralvanix.cardgame.model;

import com.ralvanix.cardgame.proto.CardProto;

import java.util.ArrayList;

public class MapClearItem
{
    public long total_coin;
    public long total_expr;

    public ArrayList<AtkReward> reward_list;

    public MapClearItem( CardProto.CCMapClearReward item )
    {
        total_coin = item.getTotalCoin();
        total_expr = item.getTotalExp();

        reward_list = new ArrayList<AtkReward>();
        AtkReward reward;

        int n = item.getTotalRewardCount();
        for( int i = 0; i < n; i++ ){
            reward = new AtkReward( item.getTotalReward( i ) );
            reward_list.add( reward );

            // reward type 1 is coin, 2 is experience
            if( reward.type == 1 ) {
                total_coin += reward.count;
            }else if( reward.type == 2 ) {
                total_expr += reward.count;
            }
        }

        System.out.println( "map clear item:" + total_coin + "  " + total_expr );
    }
}
