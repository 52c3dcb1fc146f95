/*
 * Tests the id generator's lifecycle and bit layout. getInstance throws before init and after
 * unInit, and init rejects numbers out of range. Ids are distinct and carry both init numbers at
 * fixed offsets, and a clock that moves back is met by issuing from a backup slot. The unInit
 * after each test keeps the tests from sharing the singleton.
 */
package com.global.base.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SnowFlakeExTest {

    @AfterEach
    void reset() {
        SnowFlakeEx.unInit();
    }

    @Test
    void nextIdIsDistinctWithMachineAndServiceAtTheirOffsets() {
        assertThrows(NullPointerException.class, SnowFlakeEx::getInstance);
        assertTrue(SnowFlakeEx.init(21, 5));
        Set<Long> ids = new HashSet<>();
        for (int i = 0; i < 10000; i++) {
            long id = SnowFlakeEx.getInstance().nextId();
            assertTrue(ids.add(id));
            // Bits 12-14 hold the second init number (3 bits, so at most 7), bits 15-19 the first
            // (5 bits, so at most 31), and bits 20-21 are zero when the main slot issued the id.
            assertEquals(5, (id >> 12) & 7);
            assertEquals(21, (id >> 15) & 31);
            assertEquals(0, (id >> 20) & 3);
        }
        SnowFlakeEx.unInit();
        assertThrows(NullPointerException.class, SnowFlakeEx::getInstance);
    }

    @Test
    @SuppressWarnings("unchecked")
    void afterAFailedSwitchToABackupSlotTheMainSlotIssuesNoEarlierTimes() throws Exception {
        SnowFlakeEx.init(5, 0);
        SnowFlakeEx flake = SnowFlakeEx.getInstance();
        long now = System.currentTimeMillis();
        // the clock steps back 1 s behind the main slot, and every backup slot is 200 ms ahead
        Field lastStamp = SnowFlakeEx.class.getDeclaredField("lastStamp");
        lastStamp.setAccessible(true);
        lastStamp.setLong(flake, now + 1000);
        Field slots = SnowFlakeEx.class.getDeclaredField("machineIdLastTimeMap");
        slots.setAccessible(true);
        Map<Long, Long> stamps = (Map<Long, Long>) slots.get(flake);
        stamps.replaceAll((slot, stamp) -> slot == 5 ? now + 1000 : now + 200);
        // With every slot stamped ahead of the clock, no slot can issue an id, so nextId throws.
        assertThrows(IllegalStateException.class, flake::nextId);

        // Spins until the clock passes the backup slots' 200 ms stamps, while it is still behind
        // the main slot's.
        while (System.currentTimeMillis() <= now + 200) {
            Thread.onSpinWait();
        }
        long id = flake.nextId();
        // still behind the main slot, so the id comes from a backup slot
        assertNotEquals(0, (id >> 20) & 3);
    }

    @Test
    void initRefusesNumbersOutOfRange() {
        assertThrows(IllegalArgumentException.class, () -> SnowFlakeEx.init(32, 0));
        assertThrows(IllegalArgumentException.class, () -> SnowFlakeEx.init(0, 8));
    }

    @Test
    void hexStrIdIsUpperHexThenRandomCharacters() {
        SnowFlakeEx.init(1, 1);
        String id = SnowFlakeEx.getInstance().nextHexStrId(6);
        assertTrue(id.matches("[0-9A-F]{16}[A-Z0-9]{6}"), id);
        // A random part of length zero leaves only the 16 hex digits of the 64-bit id.
        assertTrue(SnowFlakeEx.getInstance().nextHexStrId(0).matches("[0-9A-F]{16}"));
    }
}
