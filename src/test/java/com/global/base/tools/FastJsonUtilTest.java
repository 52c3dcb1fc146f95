/*
 * Tests FastJsonUtil conversions between objects, maps, JSON text and lists. Names stay camelCase
 * or, on request, become snake_case. A positive-only map leaves out null and negative values, and
 * a Jackson filter can keep named fields. Empty or "NULL" input gives null. Item extends Base, so
 * every conversion is also checked to carry inherited fields.
 */
package com.global.base.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.annotation.JsonFilter;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class FastJsonUtilTest {

    /**
     * Inherited fields; the tests check that they reach maps and JSON.
     */
    public static class Base {
        public int baseId;
        public String ownerName;
    }

    /**
     * The boxed Long, Double and Integer fields can be null or negative. The note field is left
     * null by item().
     */
    public static class Item extends Base {
        public String itemName;
        public Long price;
        public Double rate;
        public Integer count;
        public String note;
    }

    /**
     * Writing this class needs a filter with the id "keep"; only the call that passes one can
     * serialize it.
     */
    @JsonFilter("keep")
    public static class Filtered {
        public String a = "x";
        public String b = "y";
    }

    /**
     * Builds the same Item on each call. The note field stays null and count is 0, so zero can be
     * told apart from negative values.
     */
    private static Item item() {
        Item item = new Item();
        item.baseId = 7;
        item.ownerName = "owner";
        item.itemName = "pen";
        item.price = 12L;
        item.rate = 0.5;
        item.count = 0;
        return item;
    }

    @Test
    void obj2MapHoldsInheritedFieldsAndMap2ObjGivesTheObjectBack() {
        Map<String, Object> map = FastJsonUtil.obj2Map(item());
        assertEquals(7, map.get("baseId"));
        assertEquals("owner", map.get("ownerName"));
        assertEquals("pen", map.get("itemName"));
        // The key for the null note is present, so obj2Map keeps null fields.
        assertTrue(map.containsKey("note"));

        Item back = FastJsonUtil.map2Obj(map, Item.class);
        // Item has no equals, so the round trip is checked by comparing JSON text.
        assertEquals(FastJsonUtil.toJSON(item()), FastJsonUtil.toJSON(back));
        // An empty map makes map2Obj give null, so two maps in give one object out.
        assertEquals(1, FastJsonUtil.batchMap2Obj(List.of(map, new HashMap<>()), Item.class).size());
    }

    @Test
    void snakeCaseOnRequest() {
        // With true, camelCase fields become snake_case keys, for example ownerName becomes
        // owner_name. map2Obj with true maps them back.
        Map<String, Object> map = FastJsonUtil.obj2Map(item(), true);
        assertEquals("owner", map.get("owner_name"));
        assertEquals("pen", FastJsonUtil.map2Obj(map, Item.class, true).itemName);
        assertTrue(FastJsonUtil.toJSON(item(), true).contains("\"item_name\":\"pen\""));

        // base_id is read into the inherited baseId field.
        assertEquals(3, FastJsonUtil.fromJSON("{\"item_name\":\"pen\",\"base_id\":3}", Item.class, true).baseId);
        Item fromGson = FastJsonUtil.fromJSONByGson("{\"item_name\":\"pen\",\"owner_name\":\"o\"}", Item.class, true);
        assertEquals("o", fromGson.ownerName);
        List<Item> list = FastJsonUtil.fromJSON2List("[{\"item_name\":\"a\",\"base_id\":3},{\"item_name\":\"b\"}]", Item.class, true);
        assertEquals(2, list.size());
        assertEquals("a", list.get(0).itemName);
        assertEquals(3, list.get(0).baseId);
    }

    @Test
    void objPositiveData2MapLeavesOutNullAndNegativeNumbers() {
        Item item = item();
        item.baseId = -1;
        item.price = -5L;
        item.rate = -0.1;
        Map<String, Object> map = FastJsonUtil.objPositiveData2Map(item);
        // The negative baseId, price and rate and the null note are dropped. count is 0 and kept,
        // so only values below zero are left out.
        assertEquals(Set.of("ownerName", "itemName", "count"), map.keySet());
        assertEquals(0, map.get("count"));
        item.count = -1;
        // Once count is -1 it is dropped too, and the kept keys come out in snake_case.
        assertEquals(Set.of("owner_name", "item_name"), FastJsonUtil.objPositiveData2Map(item, true).keySet());
    }

    @Test
    void readsJsonListsAndMaps() {
        // The unknown property is ignored instead of failing the read.
        assertEquals("pen", FastJsonUtil.fromJSON("{\"itemName\":\"pen\",\"unknown\":1}", Item.class).itemName);
        assertEquals("o", FastJsonUtil.fromJSONByGson("{\"ownerName\":\"o\"}", Item.class).ownerName);
        assertEquals(2, FastJsonUtil.fromJSON2List("[{\"itemName\":\"a\"},{}]", Item.class).size());
        assertEquals(Map.of("a", 1), FastJsonUtil.fromJSON2Map("{\"a\":1}", String.class, Integer.class));
        Map<String, Object> line = new LinkedHashMap<>();
        line.put("a", "x");
        line.put("b", 2);
        // Entries become key=value joined by commas, with strings quoted and numbers bare. The
        // LinkedHashMap fixes the order a, b.
        assertEquals("a=\"x\",b=2", FastJsonUtil.getFieldLine(line));
    }

    @Test
    void filterKeepsOnlyTheNamedFields() {
        // The filter map gives, for the filter id "keep", the fields to write, so b is left out.
        assertEquals("{\"a\":\"x\"}", FastJsonUtil.toJSON(new Filtered(), false, Map.of("keep", Set.of("a"))));
        // the filters held for that call only: with none given, the filter id is unknown again
        assertNull(FastJsonUtil.toJSON(new Filtered()));
    }

    @Test
    void emptyOrNullInputGivesNull() {
        assertNull(FastJsonUtil.toJSON(null));
        assertNull(FastJsonUtil.fromJSON("", Item.class));
        // The text "NULL" is treated like empty input.
        assertNull(FastJsonUtil.fromJSON("NULL", Item.class));
        assertNull(FastJsonUtil.fromJSONByGson("NULL", Item.class));
        assertNull(FastJsonUtil.fromJSON2List("", Item.class));
        assertNull(FastJsonUtil.fromJSON2Map("NULL", String.class, Object.class));
        assertNull(FastJsonUtil.obj2Map(null));
        // An empty map gives null, not a blank Item.
        assertNull(FastJsonUtil.map2Obj(new HashMap<>(), Item.class));
        // A null map gives an empty string instead of null.
        assertEquals("", FastJsonUtil.getFieldLine(null));
    }
}
