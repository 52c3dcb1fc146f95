/*
 * Tests small helpers: splitting a number into powers of two, building a sorted query string,
 * updating a properties file on disk, short stable ids, and per-thread trace values.
 */
package com.global.base.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SmallToolsTest {

    @Test
    void binarySplitsAndFillsBits() {
        List<Integer> powers = new ArrayList<>();
        // 13 is binary 1101, which splits into 8 + 4 + 1 with the largest first.
        BinaryUtil.gen2PowList(13, powers);
        assertEquals(List.of(8, 4, 1), powers);
        // 111 is binary 1101111, which has 7 bits, and the largest 7-bit value is 127.
        assertEquals(127, BinaryUtil.genMaxInSameBits(111));
    }

    @Test
    void mapParam2PathParamSortsAndWritesValues() {
        Map<String, Object> params = new HashMap<>();
        params.put("b", 2);
        params.put("a", "x");
        params.put("c", null);
        params.put("d", List.of(1, 2));
        // With true, keys are sorted in ascending order. A null value is written as nothing after
        // "=", and a list is written as [1,2] without spaces.
        assertEquals("a=x&b=2&c=&d=[1,2]", HttpUtil.mapParam2PathParam(params, true));
        // With false, the test expects the order d, c, b, a.
        assertEquals("d=[1,2]&c=&b=2&a=x", HttpUtil.mapParam2PathParam(params, false));
        assertEquals("", HttpUtil.mapParam2PathParam(new HashMap<>(), true));
    }

    @Test
    void updatePropertyWritesTheFile(@TempDir Path dir) throws Exception {
        String path = dir.resolve("app.properties").toString();
        try (FileWriter writer = new FileWriter(path)) {
            writer.write("a=1\n");
        }
        // Adds b and keeps the existing a=1.
        assertTrue(PropertyUtil.updateProperty(path, "b", "2"));
        HashMap<String, String> values = new HashMap<>();
        values.put("a", "9");
        values.put("c", "3");
        // The map form overwrites a with 9 and adds c.
        assertTrue(PropertyUtil.updateProperty(path, values));

        Properties read = new Properties();
        try (FileInputStream in = new FileInputStream(path)) {
            read.load(in);
        }
        assertEquals(Map.of("a", "9", "b", "2", "c", "3"), new HashMap<>(read));
        // For a missing file the update returns false.
        assertFalse(PropertyUtil.updateProperty(dir.resolve("missing.properties").toString(), "a", "1"));
    }

    @Test
    void shortIdIsStableClampedAndFromItsCharset() {
        String id = ShortIDUtil.genId("user-1", 8, "salt");
        // The same input and salt give the same id.
        assertEquals(id, ShortIDUtil.genId("user-1", 8, "salt"));
        assertNotEquals(id, ShortIDUtil.genId("user-2", 8, "salt"));
        // Only the digits 1 to 9 and upper-case letters other than O appear, so 0 and O never
        // occur.
        assertTrue(id.matches("[1-9A-NP-Z]{8}"), id);
        // Requested lengths are held between 6 and 16: 3 becomes 6 and 20 becomes 16.
        assertEquals(6, ShortIDUtil.genId("user-1", 3, "salt").length());
        assertEquals(16, ShortIDUtil.genId("user-1", 20, "salt").length());
    }

    @Test
    void traceValuesArePerThread() throws Exception {
        TraceIdUtil.setTraceId("T-main");
        TraceResUtil<Integer> res = new TraceResUtil<>();
        res.setTraceRes(5);
        // The trace id is held per thread. A pool thread without one reads "TID-0", not the main
        // thread's "T-main".
        assertEquals("TID-0", CompletableFuture.supplyAsync(TraceIdUtil::getTraceId).get());
        // The result value is held per thread as well, so another thread reads null.
        assertNull(CompletableFuture.supplyAsync(res::getTraceRes).get());

        // Removing returns the value that was held. After that the thread reads "TID-0" again.
        assertEquals("T-main", TraceIdUtil.removeTraceId());
        assertEquals("TID-0", TraceIdUtil.getTraceId());
        assertEquals(5, res.removeTraceRes());
        assertNull(res.getTraceRes());

        TraceIdUtil.setTraceIdByBusinessType("pay");
        assertTrue(TraceIdUtil.getTraceId().startsWith("TID-pay-"), TraceIdUtil.getTraceId());
        // Removes the id so that later tests running on this thread do not inherit it.
        TraceIdUtil.removeTraceId();
    }
}
