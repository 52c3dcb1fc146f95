/*
 * Tests for the task queue and its handler: items leave in posting order, a bounded queue refuses
 * posts once full, and a null refuses a post. Quitting puts a quit item in the queue, either
 * behind the pending items or after clearing them. The expand flag is only raised when the queue
 * stays above a margin over its level for some time.
 */
package com.global.base.taskqueue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.global.base.Await;

import org.junit.jupiter.api.Test;

class TaskQueueTest {

    @Test
    void tasksComeOutFirstInFirstOut() {
        BaseTaskQueueHandler handler = new BaseTaskQueueHandler();
        handler.postTaskData(1, "a");
        handler.postTaskData(new TaskQueueData<>(2, "b"));
        assertEquals(2, handler.getTaskCount());
        assertEquals("a", handler.getTaskData().getData());
        assertEquals(2, handler.fastGetTaskData().getType());
        // Both posted items have been taken, so a further fast read gives null.
        assertNull(handler.fastGetTaskData());
    }

    @Test
    void capacityAndBatchPostRefusals() {
        TaskQueue bounded = new TaskQueue(2);
        assertTrue(bounded.postTaskData(1, "a"));
        assertTrue(bounded.postTaskData(1, "b"));
        // The capacity is 2, so the third post is refused with false.
        assertFalse(bounded.postTaskData(1, "c"));

        TaskQueue queue = new TaskQueue();
        assertFalse(queue.postTaskData((TaskQueueData) null));
        // The batch is refused, yet one item is counted afterwards. The element before the null
        // was queued, and the element after it was not.
        assertFalse(queue.postTaskData(new TaskQueueData[] {new TaskQueueData<>(1, "a"), null, new TaskQueueData<>(3, "c")}));
        assertEquals(1, queue.getTaskCount());
    }

    @Test
    void quitMarkerWithAndWithoutClearing() {
        BaseTaskQueueHandler handler = new BaseTaskQueueHandler();
        handler.postTaskData(1, "a");
        // Without clearing, the quit item goes behind the pending type-1 item, so the type-1 item
        // is read first.
        handler.quitTaskQueue(false);
        assertEquals(1, handler.getTaskData().getType());
        assertEquals(TaskQueueDataType.QUIT_CMD, handler.getTaskData().getType());

        handler.postTaskData(1, "a");
        handler.quitTaskQueue(true);
        // Clearing drops the pending item, so only the quit item is left, and the test expects its
        // type to be -1.
        assertEquals(1, handler.getTaskCount());
        assertEquals(-1, handler.getTaskData().getType());
    }

    @Test
    void expandFlagRisesOnlyAfterSustainedOverload() throws Exception {
        BaseTaskQueueHandler handler = new BaseTaskQueueHandler();
        handler.initParams(10, 0.2f, 50);
        for (int i = 0; i < 11; i++) {
            handler.postTaskData(1, i);
        }
        // 11 is over the level but under the 20 % margin
        assertFalse(handler.refreshNeedExpandFlag());
        // The 80 ms wait outlasts the 50 given to initParams, but the flag stays false because 11
        // items never reach the margin.
        Thread.sleep(80);
        assertFalse(handler.refreshNeedExpandFlag());

        // With 12 items, the level of 10 plus 20 % is met. The flag is still false right away and
        // must rise only once the overload has lasted, which Await polls for up to 3000.
        handler.postTaskData(1, 11);
        assertFalse(handler.refreshNeedExpandFlag());
        Await.until(handler::refreshNeedExpandFlag, 3000);
    }
}
