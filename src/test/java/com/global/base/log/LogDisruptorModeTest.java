/*
 * Tests the log manager in its Disruptor mode, in a fixed order because all tests share one
 * manager and one sink. A message prints on a worker thread, with trace id, caller thread, class,
 * user and business in a fixed layout. Four threads posting 6000 messages at once get each one
 * printed exactly once, and after destroy, printing happens on the caller's thread.
 */
package com.global.base.log;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.global.base.tools.TraceIdUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The Disruptor is kept for the JVM (surefire gives this class its own), so destroy runs last. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LogDisruptorModeTest {
    /**
     * One queue collects everything the sink prints for all three ordered tests.
     */
    private static final BlockingQueue<LogSinkRecord> printed = LogSinkRecord.queue();
    private static final LogPrintMgr mgr = LogPrintMgr.getInstance();
    /**
     * Name of the thread running the class initialiser, expected as the caller field of every
     * text.
     */
    private static final String me = Thread.currentThread().getName();

    @Test
    @Order(1)
    void workersPrintThroughTheSink() throws Exception {
        // fewer pool threads than handlers
        mgr.initResWithDisruptor(1, 2, LogSinkRecord.into(printed));
        TraceIdUtil.setTraceId("T-2");
        mgr.printLogMsg(LogLevelFlag.LOG_ERROR, "pay", "Cls", "user7", "done");
        LogSinkRecord got = printed.poll(5, SECONDS);
        assertEquals(LogLevelFlag.LOG_ERROR.ordinal(), got.level);
        // Layout: [trace id]--[caller thread]--[class]--[user] [business] message.
        assertEquals("[T-2]--[" + me + "]--[Cls]--[user7] [pay] done", got.text);
        assertNotSame(Thread.currentThread(), got.thread);
        TraceIdUtil.removeTraceId();
    }

    @Test
    @Order(2)
    void threadsLoggingAtOnceGetEveryMessagePrintedOnce() throws Exception {
        for (int t = 0; t < 4; t++) {
            Thread thread = new Thread(() -> {
                for (int i = 0; i < 1500; i++) {
                    mgr.printLogMsg(LogLevelFlag.LOG_WARN, "load", "Cls", String.valueOf(i));
                }
            }, "logger-" + t);
            thread.setDaemon(true);
            thread.start();
        }
        Set<String> texts = new HashSet<>();
        // A set makes a duplicate fail at once, and a missing message fails after ten idle
        // seconds.
        while (texts.size() < 6000) {
            LogSinkRecord got = printed.poll(10, SECONDS);
            assertNotNull(got, texts.size() + " of 6000 messages printed");
            assertTrue(texts.add(got.text), "printed twice: " + got.text);
        }
    }

    @Test
    @Order(3)
    void afterDestroyMessagesPrintOnTheCallersThread() {
        mgr.destroy();
        mgr.printLogMsg(LogLevelFlag.LOG_INFO, "pay", "Cls", "sync");
        // Polling without a wait works because the message printed synchronously before
        // printLogMsg returned.
        LogSinkRecord got = printed.poll();
        assertSame(Thread.currentThread(), got.thread);
        // With the trace id removed and no user given, the placeholders TID-0 and Inner appear.
        assertEquals("[TID-0]--[" + me + "]--[Cls]--[Inner] [pay] sync", got.text);
    }
}
