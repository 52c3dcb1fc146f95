package com.global.base.log;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.global.base.tools.TraceIdUtil;

import java.util.concurrent.BlockingQueue;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The Disruptor is kept for the JVM (surefire gives this class its own), so destroy runs last. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LogDisruptorModeTest {
    private static final BlockingQueue<LogSinkRecord> printed = LogSinkRecord.queue();
    private static final LogPrintMgr mgr = LogPrintMgr.getInstance();
    private static final String me = Thread.currentThread().getName();

    @Test
    @Order(1)
    void workersPrintThroughTheSink() throws Exception {
        mgr.initResWithDisruptor(2, 2, LogSinkRecord.into(printed));
        TraceIdUtil.setTraceId("T-2");
        mgr.printLogMsg(LogLevelFlag.LOG_ERROR, "pay", "Cls", "user7", "done");
        LogSinkRecord got = printed.poll(5, SECONDS);
        assertEquals(LogLevelFlag.LOG_ERROR.ordinal(), got.level);
        assertEquals("[T-2]--[" + me + "]--[Cls]--[user7] [pay] done", got.text);
        assertNotSame(Thread.currentThread(), got.thread);
        TraceIdUtil.removeTraceId();
    }

    @Test
    @Order(2)
    void afterDestroyMessagesPrintOnTheCallersThread() {
        mgr.destroy();
        mgr.printLogMsg(LogLevelFlag.LOG_INFO, "pay", "Cls", "sync");
        LogSinkRecord got = printed.poll();
        assertSame(Thread.currentThread(), got.thread);
        assertEquals("[TID-0]--[" + me + "]--[Cls]--[Inner] [pay] sync", got.text);
    }
}
