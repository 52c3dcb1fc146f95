/*
 * Tests TreeNodeUtil on six nodes listed out of order. initAndSortNodes links each node to its
 * parent by id, sets levels, and orders the nodes depth-first from each root. Two roots with pId 0
 * make a forest. getChildNodes and getParentNodes then collect nodes inside a window of levels
 * below or above a given node.
 */
package com.global.base.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.global.base.dto.TreeNodeEx;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TreeNodeUtilTest {
    /**
     * Rebuilt before every test so that no test changes nodes another test uses.
     */
    private List<TreeNodeEx> sorted;

    private static TreeNodeEx<Long, String> node(long id, long pId) {
        return new TreeNodeEx<>(id, pId, "n" + id);
    }

    private TreeNodeEx find(long id) {
        // get throws if the id is absent. The long is boxed and compared with equals.
        return sorted.stream().filter(n -> n.getId().equals(id)).findFirst().get();
    }

    private static List<Object> ids(List<TreeNodeEx> nodes) {
        return nodes.stream().map(TreeNodeEx::getId).collect(Collectors.toList());
    }

    @BeforeEach
    void buildTree() {
        // ids above 127 are distinct Long objects, so only equals links them
        List<TreeNodeEx<Long, String>> list = List.of(node(1004, 1003), node(1002, 1000), node(2000, 0),
                node(1001, 1000), node(1000, 0), node(1003, 1001));
        // true sets the expand flag on every node.
        sorted = TreeNodeUtil.initAndSortNodes(list, true);
    }

    @Test
    void nodesComeDepthFirstFromEachRootWithLevelsAndExpandFlag() {
        // Roots keep their input order, 2000 then 1000. Under 1000, 1002 and then 1001 follow in
        // input order, and the subtree of 1001 (1003, then 1004) comes right after 1001.
        assertEquals(List.of(2000L, 1000L, 1002L, 1001L, 1003L, 1004L), ids(sorted));
        assertEquals(List.of(0, 0, 1, 1, 2, 3), sorted.stream().map(TreeNodeEx::getLevel).collect(Collectors.toList()));
        assertTrue(sorted.stream().allMatch(TreeNodeEx::isExpand));
        assertEquals("n1003", find(1004).getParent().getData());
    }

    @Test
    void levelWindowsBelowAndAbove() {
        List<TreeNodeEx> res = new ArrayList<>();
        // Levels count from the given node: 1 takes the direct children. 1003 is 2 levels below
        // 1000 and 1004 is 3 levels below it.
        TreeNodeUtil.getChildNodes(find(1000), res, 1, 1);
        assertEquals(List.of(1002L, 1001L), ids(res));
        res.clear();
        TreeNodeUtil.getChildNodes(find(1000), res, 2, 3);
        assertEquals(List.of(1003L, 1004L), ids(res));
        res.clear();
        TreeNodeUtil.getChildNodes(find(1000), res, 0, 0);
        // The window 0..0 is empty, because the node itself is not included.
        assertTrue(res.isEmpty());

        TreeNodeUtil.getParentNodes(find(1004), res, 1, 2);
        // Going up from 1004, 1003 is one level above and 1001 two levels above, nearest first.
        assertEquals(List.of(1003L, 1001L), ids(res));
        res.clear();
        TreeNodeUtil.getParentNodes(find(1004), res, 2, 3);
        assertEquals(List.of(1001L, 1000L), ids(res));
    }

    @Test
    void parentAloneOrAllAncestors() {
        List<TreeNodeEx> res = new ArrayList<>();
        // true takes only the direct parent. false takes every ancestor up to the root, nearest
        // first.
        TreeNodeUtil.getParentNodes(find(1004), res, true);
        assertEquals(List.of(1003L), ids(res));
        res.clear();
        TreeNodeUtil.getParentNodes(find(1004), res, false);
        assertEquals(List.of(1003L, 1001L, 1000L), ids(res));
    }
}
