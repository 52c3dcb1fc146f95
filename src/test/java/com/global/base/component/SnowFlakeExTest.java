package com.global.base.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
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
            assertEquals(5, (id >> 12) & 7);
            assertEquals(21, (id >> 15) & 31);
            assertEquals(0, (id >> 20) & 3);
        }
        SnowFlakeEx.unInit();
        assertThrows(NullPointerException.class, SnowFlakeEx::getInstance);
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
        assertTrue(SnowFlakeEx.getInstance().nextHexStrId(0).matches("[0-9A-F]{16}"));
    }
}
