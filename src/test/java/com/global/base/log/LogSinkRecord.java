package com.global.base.log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** Test helper: one message a sink received, with the thread that printed it. */
class LogSinkRecord {
    final int level;
    final String text;
    final Thread thread;

    LogSinkRecord(int level, String text) {
        this.level = level;
        this.text = text;
        this.thread = Thread.currentThread();
    }

    /** A sink that collects into the given queue. */
    static ILogPrintSink into(BlockingQueue<LogSinkRecord> queue) {
        return (level, text) -> queue.add(new LogSinkRecord(level, text));
    }

    static BlockingQueue<LogSinkRecord> queue() {
        return new LinkedBlockingQueue<>();
    }
}
