// Stand-in for the host platform's TreeNode: a node of a display tree (id, text, parent id, children) with look-ups by id.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * 树节点 (tree node). getChildren() is null until children are added or set.
 */
public class TreeNode {

    private String id;

    private String text;

    private String parentid;

    private boolean isOpened;

    private boolean leaf;

    private List<TreeNode> children;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    /** 追加子节点 (appends the nodes to the children). */
    public void addChildren(List<TreeNode> nodes) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.addAll(nodes);
    }

    /** 在本节点及其子孙中按 id 查找，无则 null (this node or a descendant with the id, or null). */
    public TreeNode getTreeNode(String nodeId) {
        if (nodeId != null && nodeId.equals(id)) {
            return this;
        }
        if (children != null) {
            for (TreeNode child : children) {
                TreeNode found = child.getTreeNode(nodeId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * 从本节点到目标节点的 id 路径，含两端；找不到为空列表
     * (ids from this node down to the node with the id, both included; empty when not below this node).
     */
    public List<String> getChildPath(String nodeId) {
        List<String> path = new ArrayList<>();
        if (nodeId != null && nodeId.equals(id)) {
            path.add(id);
            return path;
        }
        if (children != null) {
            for (TreeNode child : children) {
                List<String> below = child.getChildPath(nodeId);
                if (!below.isEmpty()) {
                    path.add(id);
                    path.addAll(below);
                    return path;
                }
            }
        }
        return path;
    }
}
