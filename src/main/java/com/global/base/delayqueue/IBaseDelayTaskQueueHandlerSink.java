/*
 * Listener callback that receives an event id and an untyped value.
 */
package com.global.base.delayqueue;

public interface IBaseDelayTaskQueueHandlerSink {
    void notifyTaskEvent(int EVENT_ID, Object value);
}
