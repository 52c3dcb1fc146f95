/*
 * Tests the delay queue and its handler. Tasks come out in due order and no earlier than their
 * delay, whatever order they were posted in. The non-blocking get returns null before any task is
 * due, and batch posts with null or mismatched arrays are refused. The quit marker has type -1 and
 * can optionally clear the queue, and the handler raises its expand flag only after an overload
 * has lasted.
 */
package com.global.base.delayqueue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.global.base.Await;
import com.global.base.taskqueue.TaskQueueData;

import org.junit.jupiter.api.Test;

class DelayTaskQueueTest {

    @Test
    void tasksComeBackInDueOrderAndNotBeforeTheirDelay() {
        BaseDelayTaskQueueHandler handler = new BaseDelayTaskQueueHandler();
        long start = System.currentTimeMillis();
        // Posted out of due order; getTaskData blocks until the soonest task is due, so each get
        // returns at or after its delay, measured from start.
        handler.postTaskData(1, "late", 300);
        handler.postTaskData(new TaskQueueData<>(2, "early"), 100);
        handler.postTaskData(3, "middle", 200);

        assertEquals("early", handler.getTaskData().getData());
        assertTrue(System.currentTimeMillis() - start >= 100);
        assertEquals("middle", handler.getTaskData().getData());
        assertTrue(System.currentTimeMillis() - start >= 200);
        assertEquals("late", handler.getTaskData().getData());
        assertTrue(System.currentTimeMillis() - start >= 300);
    }

    @Test
    void fastGetGivesNullBeforeDue() {
        DelayTaskQueue queue = new DelayTaskQueue();
        queue.postTaskData(1, "x", 60_000);
        assertNull(queue.fastGetTaskData());
        assertEquals(1, queue.getTaskCount());
    }

    @Test
    void batchPostRefusesNullOrUnequalArrays() {
        DelayTaskQueue queue = new DelayTaskQueue();
        TaskQueueData[] tasks = {new TaskQueueData<>(1, "a"), new TaskQueueData<>(2, "b")};
        assertFalse(queue.postTaskData(null, new long[] {1}));
        assertFalse(queue.postTaskData(tasks, null));
        assertFalse(queue.postTaskData(tasks, new long[] {1}));
        assertFalse(queue.postTaskData(new TaskQueueData[] {tasks[0], null}, new long[] {1, 1}));
        // One task is counted after the four refused calls; the accepted batch of two then brings
        // the count to three.
        assertEquals(1, queue.getTaskCount());
        assertTrue(queue.postTaskData(tasks, new long[] {1, 1}));
        assertEquals(3, queue.getTaskCount());
    }

    @Test
    void quitMarkerWithAndWithoutClearing() {
        DelayTaskQueue queue = new DelayTaskQueue();
        queue.postTaskData(1, "a", 60_000);
        queue.postQuitTask(false);
        // The marker is added without clearing, so the pending task stays; the marker still comes
        // out first, ahead of a task due in a minute.
        assertEquals(2, queue.getTaskCount());
        assertEquals(-1, queue.getTaskData().getType());

        queue.postQuitTask(true);
        // Clearing drops the remaining task and leaves only the marker; taking the marker empties
        // the queue.
        assertEquals(1, queue.getTaskCount());
        assertEquals(-1, queue.getTaskData().getType());
        assertTrue(queue.isQueueEmpty());
    }

    @Test
    void expandFlagRisesAfterSustainedOverload() throws Exception {
        BaseDelayTaskQueueHandler handler = new BaseDelayTaskQueueHandler();
        // Twelve tasks exceed the first parameter of 10, yet the refresh right after posting is
        // false; the flag must rise on a later refresh within three seconds.
        handler.initParams(10, 0.2f, 50);
        for (int i = 0; i < 12; i++) {
            handler.postTaskData(1, i, 60_000);
        }
        assertFalse(handler.refreshNeedExpandFlag());
        Await.until(handler::refreshNeedExpandFlag, 3000);
    }
}
