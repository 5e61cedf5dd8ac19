/*
 * Holds one skill's settings as public fields that callers read and write directly: mostly
 * strings, plus round counts, two float offsets and two flags that default to false.
 */
package com.ralvanix.cardgame.model;

public class SkillNode {
    public int id;
    public String name;
    public int skill_round; // 技能发动间隔
    public int skill_first_round;

    public String atk_particle;
    public String def_particle;
    public String def_full_effect;
    public String later_particle;

    public String atk_fly_particle;

    public String atk_armature;
    public String atk_ani;
    public String def_armature;
    public String def_ani;
    public String def_full_armature;
    public String later_armature;
    public String later_ani;

    public String atk_delay_particle;
    public float offset_x;
    public float offset_y;
    public boolean full_screen = false;

    public boolean flip_y = false;

    /**
     * Returns a fixed 20 whatever the fields hold, so every skill node reports the same value.
     */
    public int getUpdateProbability() {
        return 20;
    }

    public String sound;
    public String atk_type;

    public String soundx;

}
