/*
 * Tests the time-limited map cache. An entry reads back before its lifetime ends and is gone after
 * it, a second put of a key replaces both its value and its lifetime, and a missing key reads as
 * null. Each test destroys its cache at the end.
 */
package com.global.base.cachepkg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.global.base.Await;

import org.junit.jupiter.api.Test;

class VPMapCacheTest {

    @Test
    void entryIsReadableThenGoneAfterItsLifetime() throws Exception {
        VPMapCache<String, String> cache = new VPMapCache<>();
        cache.put("k", "v", 200);
        assertEquals("v", cache.get("k"));
        Await.until(() -> cache.get("k") == null, 3000);
        cache.destroy();
    }

    @Test
    void secondPutReplacesValueAndExpiry() throws Exception {
        VPMapCache<String, String> cache = new VPMapCache<>();
        cache.put("k", "old", 100);
        // The 60 s lifetime replaces the 100 ms one, so k must outlive the 300 ms probe.
        cache.put("k", "new", 60_000);
        // the probe expires after the first lifetime of "k" has passed
        cache.put("probe", "x", 300);
        Await.until(() -> cache.get("probe") == null, 3000);
        // Had the first expiry stayed in force, k would already be gone here.
        assertEquals("new", cache.get("k"));
        assertNull(cache.get("missing"));
        cache.destroy();
    }

    @Test
    void replacingAKeyKeepsTheExpiryOfAnotherKeyWithTheSameHash() throws Exception {
        VPMapCache<String, String> cache = new VPMapCache<>();
        // "BB" and "Aa" have the same hash code
        cache.put("BB", "b", 100);
        cache.put("Aa", "old", 100);
        // Replacing the expiry of Aa must not drop the 100 ms expiry of BB, whose key collides
        // with it by hash, so BB must still disappear.
        cache.put("Aa", "new", 60_000);
        Await.until(() -> cache.get("BB") == null, 3000);
        assertEquals("new", cache.get("Aa"));
        cache.destroy();
    }
}
