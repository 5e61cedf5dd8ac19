/*
 * Holds one map's settings and the two map type constants. The constructor allocates five card
 * drop slots, and init sets all five to -1, so call init before filling only some of them.
 */
package com.ralvanix.cardgame.model;

public class MapData
{
    /**
     * Normal map.
     */
    public static final int TYPE_NORMAL = 1;//普通副本
    /**
     * Time-limited map.
     */
    public static final int TYPE_HOUR_LIMIT = 2;//限时副本

    public int id;
    public String name;
    public int unlock_level;
    public int type;
    public long time_start;
    public long time_end;
    public int strength_need_normal;
    public int strength_need_elite;
    public int boss_card_index;
    public long combat_power_normal;
    public long combat_power_elite;
    public long last_time;

    public int background_id;

    public int[] card_drop;

    public MapData()
    {
        card_drop = new int[5];
    }

    public void init()
    {
        for (int i=0; i<5; i++){
            card_drop[i] = -1;
        }
    }
}
