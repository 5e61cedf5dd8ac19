package com.ralvanix.cardgame.model;

/**
 * Progress record for one task; claimed and completed both start false.
 */
public class TaskData {
    public int id; // 任务表中任务id
    public int type; // 任务表定义的任务类型
    public int map_type; // 关卡类型
    public int count; // 具体任务对应的子目标完成的数量
    public boolean claimed = false; // 具体任务目标是否已领取的任务奖励
    public boolean completed = false; // 是否达成任务目标
    public long time_stamp; // 任务时间戳
    public int reward_type; // 任务子目标奖励类型
    public int reward_count; // 任务子目标数量

}
