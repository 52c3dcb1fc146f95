package com.global.base.taskqueue;

/**
 * 类描述：通知事件类别
 */
public class TaskEventNotifyType {

    //退出通知标志
    public static final int QUIT_CMD = -1;
    //开启通知标志
    public static final int START_CMD = -2;
    //扩容通知标志
    public static final int EXPAND_CMD = -3;
}
