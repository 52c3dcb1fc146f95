/*
 * Builds trees from a flat list of TreeNodeEx items by matching each item's pId to another's id,
 * then flattens them depth first; other methods walk built trees up or down by relative level. The
 * searches read the children and parent links, such as those initAndSortNodes sets, and the level
 * arithmetic assumes each child's getLevel is one more than its parent's.
 */
package com.global.base.tools;

import com.global.base.dto.TreeNodeEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TreeNodeUtil {
    /*
    isExpand：构建出来的树，是否展开
     */
    public static List<TreeNodeEx> initAndSortNodes(List<? extends TreeNodeEx> srcData, boolean isExpand) {
        List<TreeNodeEx> result = new ArrayList<>();
        // Linking mutates the input nodes and appends to their children lists, so running this
        // twice on the same nodes adds each child again.
        List<? extends TreeNodeEx> nodes = convertData2Node(srcData);
        List<TreeNodeEx> rootNodes = getRootNodes(nodes);
        // Output is pre-order: a root, then its whole subtree, then the next root, with every
        // node's expand flag set to isExpand.
        for (TreeNodeEx node : rootNodes) {
            addNode(result, node, isExpand);
        }
        return result;
    }

    /**
     * <p>(查找某个节点的子节点).</p>
     *
     * @param minLevel: 相对当前node的最小层级，子节点为1，孙子节点为2
     * @param node
     * @param maxLevel: 相对当前node的最大层级，小于等于0时不查找
     * @return void
     **/
    public static void getChildNodes(TreeNodeEx node, List<TreeNodeEx> listRes, int minLevel, int maxLevel) {
        if (node == null || listRes == null) {
            return;
        }
        //处理不正常的范围层级
        if (maxLevel < minLevel) {
            maxLevel = minLevel;
        }
        //处理max层级不为正数
        if (maxLevel <= 0) {
            return;
        }
        // Levels are relative to node: a node at level 2 with minLevel 1 and maxLevel 2 collects
        // descendants at levels 3 and 4.
        int nSelfLevel = node.getLevel();
        //当前node的最小层级
        int realMinL = nSelfLevel + minLevel;
        //当前node的最大层级
        int realMaxL = nSelfLevel + maxLevel;
        List<TreeNodeEx> arrLeaf = node.getChildren();
        if (arrLeaf != null) {
            for (TreeNodeEx oChild : arrLeaf) {
                if (oChild.getLevel() >= realMinL && oChild.getLevel() <= realMaxL) {
                    listRes.add(oChild);
                }
                if (!oChild.isLeaf()) {
                    // Both bounds drop by one for the child, whose level is one higher, so the
                    // absolute window stays the same; recursion ends once maxLevel reaches 0.
                    getChildNodes(oChild, listRes, minLevel - 1, maxLevel - 1);
                }
            }
        }
    }

    /**
     * <p>(查找某个节点的父节点).</p>
     *
     * @param node
     * @param minLevel: 相对当前node向上的最小层级，父节点为1，祖父节点为2
     * @param maxLevel: 相对当前node向上的最大层级，小于等于0时不查找
     * @return void
     **/
    public static void getParentNodes(TreeNodeEx node, List<TreeNodeEx> listRes, int minLevel, int maxLevel) {
        if (node == null || listRes == null) {
            return;
        }
        //处理不正常的范围层级
        if (maxLevel < minLevel) {
            maxLevel = minLevel;
        }
        //处理max层级不为正数
        if (maxLevel <= 0) {
            return;
        }
        int nSelfLevel = node.getLevel();
        // Example: a node at level 5 with minLevel 1 and maxLevel 2 gives the window 3 to 4; the
        // parent at 4 and the grandparent at 3 are added, nearest first, and the next call stops
        // at maxLevel 0.
        int realMaxL = nSelfLevel - minLevel;
        int realMinL = nSelfLevel - maxLevel;
        TreeNodeEx parent = node.getParent();
        if (parent != null) {
            if (parent.getLevel() >= realMinL && parent.getLevel() <= realMaxL) {
                listRes.add(parent);
            }
            getParentNodes(parent, listRes, --minLevel, --maxLevel);
        }
    }

    /**
     * <p>(获取父节点，可递归获取全部祖先).</p>
     *
     * @param node
     * @param bFirstP: true表示获取第一个parent节点，那么他的ancestor就不再递归取了
     * @return void
     **/
    public static void getParentNodes(TreeNodeEx node, List<TreeNodeEx> listRes, boolean bFirstP) {
        if (node == null || listRes == null) {
            return;
        }
        // bFirstP true adds only the direct parent; false adds every ancestor, nearest first, up
        // to a node without a parent.
        TreeNodeEx parent = node.getParent();
        if (parent != null) {
            listRes.add(parent);
            if (!bFirstP) {
                getParentNodes(parent, listRes, bFirstP);
            }
        }
    }

    private static List<? extends TreeNodeEx> convertData2Node(List<? extends TreeNodeEx> nodes) {
        // Each pair is checked once in both directions, so parents and children may come in either
        // order; example [B with pId A, A] links B under A when i is 0 and j is 1.
        for (int i = 0; i < nodes.size(); i++) {
            TreeNodeEx n = nodes.get(i);
            for (int j = i + 1; j < nodes.size(); j++) {
                TreeNodeEx m = nodes.get(j);

                if (m.getpId() instanceof String) {
                    if (m.getpId().equals(n.getId())) {
                        n.getChildren().add(m);
                        m.setParent(n);
                    } else if (m.getId().equals(n.getpId())) {
                        m.getChildren().add(n);
                        n.setParent(m);
                    }
                } else {
                    // Objects.equals compares values, so ids of different boxed types, such as 1L
                    // and 1, never match.
                    if (Objects.equals(m.getpId(), n.getId())) {
                        n.getChildren().add(m);
                        m.setParent(n);
                    } else if (Objects.equals(m.getId(), n.getpId())) {
                        m.getChildren().add(n);
                        n.setParent(m);
                    }
                }
            }
        }
        return nodes;
    }

    private static List<TreeNodeEx> getRootNodes(List<? extends TreeNodeEx> nodes) {
        List<TreeNodeEx> root = new ArrayList<>();
        for (TreeNodeEx node : nodes) {
            if (node.isRoot()) {
                root.add(node);
            }
        }
        return root;
    }

    private static <T, B> void addNode(List<TreeNodeEx> result, TreeNodeEx<T, B> node, boolean isExpand) {
        // Every node reached gets the same expand flag before it is added, then its children
        // follow in list order.
        node.setExpand(isExpand);
        result.add(node);
        if (node.isLeaf()) {
            return;
        }
        for (int i = 0; i < node.getChildren().size(); i++) {
            addNode(result, node.getChildren().get(i), isExpand);
        }
    }
}
