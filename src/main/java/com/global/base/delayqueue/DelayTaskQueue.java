/*
 * Holds TaskQueueData items that each become available a given number of milliseconds after being
 * posted, using a DelayQueue. Producers post single tasks, batches or a quit marker. Consumers
 * either block in getTaskData or check without waiting in fastGetTaskData.
 */
package com.global.base.delayqueue;

import com.global.base.taskqueue.TaskQueueData;
import com.global.base.taskqueue.TaskQueueDataType;

import java.util.concurrent.DelayQueue;

//DelayTaskQueue，时间精度是ms
public class DelayTaskQueue {

    //数据队列
    private final DelayQueue<DelayedItem> mQueueDataForExe = new DelayQueue<DelayedItem>();

    public boolean isQueueEmpty() {
        return mQueueDataForExe.isEmpty() || getTaskCount() <= 0;
    }

    public int getTaskCount() {
        return mQueueDataForExe.size();
    }

    //发送退出任务
    public boolean postQuitTask(boolean isClearTask) {
        // Without clearing, the quit marker (type QUIT_CMD, delay 1 ms) waits behind any tasks
        // that become due before it.
        if (isClearTask) {
            mQueueDataForExe.clear();
        }
        return mQueueDataForExe.offer(new DelayedItem(new TaskQueueData(TaskQueueDataType.QUIT_CMD, "Quit"), 1));
    }

    /**
     * A zero or negative delay becomes 1 ms.
     */
    public <T> boolean postTaskData(int type, T data, long expiredMs) {
        return mQueueDataForExe.offer(
                new DelayedItem(new TaskQueueData(type, data), (expiredMs <= 0)? 1: expiredMs));
    }

    //发送任务
    public boolean postTaskData(TaskQueueData taskData, long expiredMs) {
        if (null != taskData) {
            return mQueueDataForExe.offer(new DelayedItem(taskData, (expiredMs <= 0)? 1: expiredMs));
        }

        return false;
    }

    //批量发送任务
    public boolean postTaskData(TaskQueueData[] arrTaskData, long[] arrExpiredTime) {
        // Items are offered one by one, so a failure or null partway through leaves the earlier
        // items queued and returns false.
        if (null == arrTaskData || null == arrExpiredTime || arrTaskData.length != arrExpiredTime.length) {
            return false;
        }

        for (int i = 0; i < arrTaskData.length; i++) {
            if (null == arrTaskData[i]) {
                return false;
            }

            if (!mQueueDataForExe.offer(
                    new DelayedItem(arrTaskData[i], (arrExpiredTime[i] <= 0)? 1: arrExpiredTime[i]))) {
                return false;
            }
        }

        return true;
    }

    //获取任务
    public TaskQueueData getTaskData() {
        try {
            // take blocks until the head item's delay has passed. An interrupt ends the wait with
            // null, and the interrupt status is cleared.
            DelayedItem oItem = mQueueDataForExe.take();
            return (null == oItem)? null: oItem.getData();
        } catch (InterruptedException ie) {
            return null;
        }
    }

    public TaskQueueData fastGetTaskData() {
        // Returns null at once when no item is due yet, even if the queue is not empty.
        DelayedItem oItem = mQueueDataForExe.poll();
        return (null == oItem)? null: oItem.getData();
    }
}
