/*
 * Tests the shared ThreadPoolProxy: the cached, single-thread and named fixed pools all run
 * submitted tasks, and fixed pools are looked up by name. A worker thread's name shows which
 * prefix its pool gave it.
 */
package com.global.base.thread;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;

class ThreadPoolProxyTest {

    /**
     * Returns the name of the thread running it, so a test can see the prefix its pool assigned.
     */
    private final Callable<String> threadName = () -> Thread.currentThread().getName();

    @Test
    void poolsRunTasks() throws Exception {
        ThreadPoolProxy proxy = ThreadPoolProxy.getInstance();
        assertEquals(1, proxy.getCachedThreadPool().submit(() -> 1).get(5, SECONDS));
        assertEquals(2, proxy.getSingleThreadPool().submit(() -> 2).get(5, SECONDS));

        // Registers pool "named" with 2 threads and the prefix "Worker", so its threads are named
        // "Worker-" followed by a suffix.
        proxy.initFixedPoolRes("named", 2, "Worker");
        assertTrue(proxy.getFixedThreadPool("named").submit(threadName).get(5, SECONDS).startsWith("Worker-"));
    }

    @Test
    void fixedPoolLookupRules() throws Exception {
        ThreadPoolProxy proxy = ThreadPoolProxy.getInstance();
        // An empty name gives null instead of a pool.
        assertNull(proxy.getFixedThreadPool(""));
        // an unknown name creates a pool with the default prefix, kept for later lookups
        assertTrue(proxy.getFixedThreadPool("unknown").submit(threadName).get(5, SECONDS).startsWith("ComGlobalBase-"));
        // Repeated lookups of the same name give the same executor object.
        assertSame(proxy.getFixedThreadPool("unknown"), proxy.getFixedThreadPool("unknown"));
    }
}
