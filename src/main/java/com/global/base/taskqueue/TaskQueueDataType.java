package com.global.base.taskqueue;

/**
 * 类描述：任务队列数据类别，便于区分任务类别
 */
public class TaskQueueDataType {

    //==== 要退出的任务 ====
    public static final int QUIT_CMD = -1;

    //==== 日志打印 ====
    public static final int LOG_PRINT = -2;
}
