/*
 * Callback that receives a task event as an integer type plus an object.
 */
package com.global.base.taskqueue;

/**
 * 类描述：通知接口
 */
public interface IBaseTaskQueueHandlerSink {
    void notifyTaskEvent(int type, Object obj);
}
