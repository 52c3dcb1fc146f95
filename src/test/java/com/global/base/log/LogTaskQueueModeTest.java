/*
 * Tests the log manager in task-queue mode with one handler thread, in a fixed order. A message
 * reaches the sink once, on the handler thread, in the full layout; with trace logging off, the
 * trace id and user give way to placeholders. The per-business and all-business switches hide INFO
 * but never WARN or ERROR. After the pool stops, printing is synchronous, and with no sink,
 * messages and exceptions go to slf4j.
 */
package com.global.base.log;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.global.base.tools.TraceIdUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.BlockingQueue;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The task-queue pool is kept for the JVM (surefire gives this class its own), so the stop runs last. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LogTaskQueueModeTest {
    private static final BlockingQueue<LogSinkRecord> printed = LogSinkRecord.queue();
    private static final LogPrintMgr mgr = LogPrintMgr.getInstance();
    private static final String me = Thread.currentThread().getName();

    @Test
    @Order(1)
    void handlerThreadPrintsEachMessageOnceThroughTheSink() throws Exception {
        // One handler, so messages print in posting order.
        mgr.initRes(1, LogSinkRecord.into(printed));
        TraceIdUtil.setTraceId("T-1");
        LogSinkRecord got;
        // until the handler thread runs, a post falls back to printing on this thread
        do {
            mgr.printLogMsg(LogLevelFlag.LOG_WARN, "pay", "Cls", "user7", "done");
            got = printed.poll(5, SECONDS);
            assertNotNull(got);
        } while (got.thread == Thread.currentThread());
        assertEquals(LogLevelFlag.LOG_WARN.ordinal(), got.level);
        assertEquals("[T-1]--[" + me + "]--[Cls]--[user7] [pay] done", got.text);

        // With trace logging off, TID-0 and Inner replace the trace id and user, even though T-1
        // is still set.
        mgr.setSwitchTraceLog(false);
        mgr.printLogMsg(LogLevelFlag.LOG_INFO, "pay", "Cls", "second");
        got = printed.poll(5, SECONDS);
        assertEquals(LogLevelFlag.LOG_INFO.ordinal(), got.level);
        assertEquals("[TID-0]--[" + me + "]--[Cls]--[Inner] [pay] second", got.text);
        // Restores the switch and trace id so the later tests start from the defaults.
        mgr.setSwitchTraceLog(true);
        TraceIdUtil.removeTraceId();
    }

    @Test
    @Order(2)
    void switchesHideInfoButNeverWarnOrError() throws Exception {
        mgr.setLogSwitch(LogLevelFlag.LOG_INFO, "quiet", false);
        assertFalse(mgr.getLogSwitch(LogLevelFlag.LOG_INFO, "quiet"));
        // Switches are kept per level and business, so WARN for quiet and INFO for another
        // business stay on.
        assertTrue(mgr.getLogSwitch(LogLevelFlag.LOG_WARN, "quiet"));
        assertTrue(mgr.getLogSwitch(LogLevelFlag.LOG_INFO, "other"));
        // one handler prints in order, so a hidden message would come before the next one
        mgr.printLogMsg(LogLevelFlag.LOG_INFO, "quiet", "Cls", "hidden");
        mgr.printLogMsg(LogLevelFlag.LOG_WARN, "quiet", "Cls", "warn shown");
        // Had the hidden INFO printed, it would be polled here ahead of the warning.
        assertTrue(printed.poll(5, SECONDS).text.endsWith("warn shown"));
        mgr.printLogMsg(LogLevelFlag.LOG_INFO, "other", "Cls", "info shown");
        assertTrue(printed.poll(5, SECONDS).text.endsWith("info shown"));

        // The all-business switch hides INFO for every business, not only quiet.
        mgr.setLogSwitch(LogLevelFlag.LOG_INFO, LogPrintMgr.ALL_BUSI_SWITCH, false);
        assertFalse(mgr.getLogSwitch(LogLevelFlag.LOG_INFO, LogPrintMgr.ALL_BUSI_SWITCH));
        mgr.printLogMsg(LogLevelFlag.LOG_INFO, "other", "Cls", "hidden");
        // ERROR still prints for quiet with both INFO switches off, and it is the first message
        // polled, so the INFO before it was hidden.
        mgr.printLogMsg(LogLevelFlag.LOG_ERROR, "quiet", "Cls", "error shown");
        LogSinkRecord got = printed.poll(5, SECONDS);
        assertEquals(LogLevelFlag.LOG_ERROR.ordinal(), got.level);
        assertTrue(got.text.endsWith("[quiet] error shown"));
        // Both INFO switches are turned back on after the checks.
        mgr.setLogSwitch(LogLevelFlag.LOG_INFO, LogPrintMgr.ALL_BUSI_SWITCH, true);
        mgr.setLogSwitch(LogLevelFlag.LOG_INFO, "quiet", true);
    }

    @Test
    @Order(3)
    void afterStopMessagesPrintOnTheCallersThread() {
        // Once the handlers stop, posts print on the calling thread.
        LogTaskQueueHandlerPool.getInstance().stopAllQueueHandler(false);
        mgr.printLogMsg(LogLevelFlag.LOG_ERROR, "pay", "Cls", "sync");
        // Polling without a wait works because the print has already happened before printLogMsg
        // returned.
        LogSinkRecord got = printed.poll();
        assertSame(Thread.currentThread(), got.thread);
        assertEquals("[TID-0]--[" + me + "]--[Cls]--[Inner] [pay] sync", got.text);

        // without a sink, messages and exceptions go to slf4j (slf4j-simple writes to System.err)
        mgr.initRes(1, null);
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // stderr is captured into a buffer, with autoflush, so the text is already there when
        // read.
        System.setErr(new PrintStream(captured, true));
        try {
            mgr.printLogMsg(LogLevelFlag.LOG_WARN, "pay", "Cls", "to slf4j");
            mgr.printExceptionObject(LogLevelFlag.LOG_ERROR, new IllegalStateException("boom"));
        } finally {
            // Restored in finally, so a failure does not leave stderr redirected.
            System.setErr(err);
        }
        // The captured text carries the message itself in the usual layout; the exception line
        // checks its class and message.
        assertTrue(captured.toString().contains("[Cls]--[Inner] [pay] to slf4j"), captured.toString());
        assertTrue(captured.toString().contains("IllegalStateException: boom"), captured.toString());
    }
}
