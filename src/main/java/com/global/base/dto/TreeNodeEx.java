/*
 * Generic tree node that holds an id, its parent's id, a payload, an expand flag, a link to its
 * parent node and a mutable list of children. The constructor links nothing. The caller sets the
 * parent and adds to the children list, and must keep both in step: level and root status follow
 * parent links, while leaf status follows the list.
 */
package com.global.base.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：树节点，T 为 id 类型，B 为节点携带的数据
 */
public class TreeNodeEx<T, B> {

    private T id;
    private T pId;
    private B data;
    private boolean isExpand = false;
    private TreeNodeEx<T, B> parent = null;
    private List<TreeNodeEx<T, B>> children = new ArrayList<>();

    public TreeNodeEx(T id, T pId, B data) {
        this.id = id;
        this.pId = pId;
        this.data = data;
    }

    public T getId() {
        return id;
    }

    public T getpId() {
        return pId;
    }

    public B getData() {
        return data;
    }

    public TreeNodeEx<T, B> getParent() {
        return parent;
    }

    public void setParent(TreeNodeEx<T, B> parent) {
        this.parent = parent;
    }

    public List<TreeNodeEx<T, B>> getChildren() {
        return children;
    }

    /**
     * 说明：层级，根节点为0
     */
    public int getLevel() {
        // Recurses up the parent chain, adding one per link, so a child of a root node has level
        // 1.
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }
}
