/*
 * Polls a condition every ten milliseconds and fails the test once the deadline has passed. The
 * condition is checked before each sleep, so one that already holds returns at once.
 */
package com.global.base;

import static org.junit.jupiter.api.Assertions.fail;

import java.util.function.BooleanSupplier;

/** Test helper: waits for a condition, failing after a timeout. */
public class Await {
    public static void until(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met within " + timeoutMs + " ms");
            }
            Thread.sleep(10);
        }
    }
}
