/*
 * Builds a message record from a CCInstantMessage, giving content "" and count 0 when those fields
 * are absent; timestamp stays 0 when absent. For type 8 it also builds the enemy captain and up to
 * four members as Hero objects and sums their combat power with Utils.getCombat.
 */
package com.ralvanix.cardgame.model;

import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.utils.Utils;

public class InstantMessage
{
    public String user_id;
    public String friend_id;
    public int type;
    public String content;
    public long timestamp;
    public long count;
    public boolean readed = false;

    public String enemy_name;
    public int combat_power;
    public Hero enemy_team_captain;
    public Hero[] enemy_team_member;

    public InstantMessage(CardProto.CCInstantMessage im)
    {
        user_id = im.getUserId();
        friend_id = im.getFriendId();
        type = im.getType();

        if (im.hasContent()){
            content = im.getContent();
        }else {
            content = "";
        }

        if (im.hasTimestamp()){
            timestamp = im.getTimestamp();
        }

        if (im.hasCount()){
            count = im.getCount();
        }else {
            count = 0;
        }

        // messages of this type carry the enemy's team
        if (type == 8){
            enemy_name = im.getFriendName();
            final CardProto.CCTeam enemy_team_info = im.getEnemyTeam();
            combat_power = 0;
            enemy_team_captain = new Hero(enemy_team_info.getCaptain());
            combat_power += Utils.getCombat(enemy_team_captain.hp_total, enemy_team_captain.atk);

            // Always four slots: slots past the member count stay null, and members beyond four
            // are ignored.
            enemy_team_member = new Hero[4];

            int n = enemy_team_info.getMemberCount();
            for (int i=0; i<n && i<4; i++){
                enemy_team_member[i] = new Hero(enemy_team_info.getMember(i));
                combat_power += Utils.getCombat(enemy_team_member[i].hp_total, enemy_team_member[i].atk);
            }
        }
    }

    @Override
    public String toString()
    {
        // enemy_name is set only for type 8, so other types print "null" for it.
        return timestamp + "userid:"+user_id + " friendid:"+friend_id + " type:"+type + " content:"+content + " count:"+count
                + " friend_name:" + enemy_name + "  timestamp:" + timestamp;
    }
}
