/*
 * Holds one story entry's public fields, with no behaviour of its own.
 */
package com.ralvanix.cardgame.model;

public class StoryNode {
    public long id;
    public int role_pos;
    public int role_id;
    public String text;
    public String bg;
    public int step_next;
    public int role_card_index;

}
