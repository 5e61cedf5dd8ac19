/*
 * Pairs a task id with a long timestamp, with no behaviour.
 */
package com.ralvanix.cardgame.model;

public class TaskDaily {
    public long time_stamp;
    public int id;
}
