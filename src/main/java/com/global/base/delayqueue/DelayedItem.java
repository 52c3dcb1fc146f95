/*
 * One entry of a DelayTaskQueue: the task data and the absolute time at which it falls due.
 */
package com.global.base.delayqueue;

import com.global.base.taskqueue.TaskQueueData;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public class DelayedItem implements Delayed {

    private TaskQueueData data;
    private long expiredAt;

    public DelayedItem(TaskQueueData data, long expiredMs) {
        this.data = data;
        this.expiredAt = System.currentTimeMillis() + expiredMs;
    }

    @Override
    public long getDelay(TimeUnit unit) {
        return unit.convert(expiredAt - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    @Override
    public int compareTo(Delayed o) {
        if (o == null) {
            return 1;
        }
        if (o == this) {
            return 0;
        }

        // The item due soonest comes first.
        return Long.compare(this.getDelay(TimeUnit.NANOSECONDS), o.getDelay(TimeUnit.NANOSECONDS));
    }

    public TaskQueueData getData() {
        return data;
    }
}
