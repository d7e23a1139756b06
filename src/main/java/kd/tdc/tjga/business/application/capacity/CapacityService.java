/*
 * Maps capacity items to the capacity dimension they belong to. buildTreeRoot loads dimension rows
 * and links them into parent-child TreeNodes, and buildAllDimTreeRoot hangs those first-level
 * nodes under a root whose id is "-1". getDimInfoByItems climbs that tree from each item's
 * dimension to its first-level ancestor, producing a dash-joined id path and a slash-joined
 * display name. getAllFirstDimIdsByItemIds reduces that per-item result to a de-duplicated list of
 * first-level ids. Each getDimInfoByItems call queries the items and rebuilds the whole tree.
 */
package kd.tdc.tjga.business.application.capacity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tjga.common.entity.DimParamInfo;
import kd.tdc.tjga.common.entity.ItemRefParamInfo;

/**
 * @description: 能力项服务类
 */
public class CapacityService {

    private static final Log LOGGER = LogFactory.getLog(CapacityService.class);
    /**
     * Shared helper for the capacity item entity, used by getDimInfoByItems to load items with
     * their group fields.
     */
    private static HRBaseServiceHelper ITEM_HELPER = new HRBaseServiceHelper("hbss_capacityitem");
    /**
     * Entity name of the dimension rows that buildTreeRoot queries.
     */
    private static String HBSS_CAPACITYGROUP = "hbss_capacitygroup";
    /*能力维度字段名称*/
    private static String PARENT_DIM = "parentdim";
    /*树根节点ID*/
    private static String TREE_ROOT = "-1";

    /**
     * @param allCapacityItemIds: 能力维度条目id
     * @Description : 根据能力项id获取到所有能力一级维度id
     */
    public static List<Long> getAllFirstDimIdsByItemIds(List<Long> allCapacityItemIds) {
        // Items missing from this map and items without a group are skipped below; items are
        // missing when not found or when their group is not in status C.
        Map<Long, ItemRefParamInfo> itemRefParamInfos = CapacityService.getDimInfoByItems(allCapacityItemIds);
        List<Long> allFirstDimIds = new ArrayList<>(itemRefParamInfos.size());
        // Walks the input list rather than the map, so ids appear in the order of their first
        // item. The contains checks drop repeats: two items under the same first-level dimension
        // add its id once.
        for (int i=0; i<allCapacityItemIds.size(); i++) {
            Long capacityItemId = allCapacityItemIds.get(i);
            ItemRefParamInfo itemRefParamInfo = itemRefParamInfos.get(capacityItemId);
            if (null == itemRefParamInfo) {
                continue;
            }
            DimParamInfo dimParamInfo = itemRefParamInfo.getDimParamInfo();
            if (null == dimParamInfo) {
                continue;
            }
            /*优先获取一级维度，如果没有一级维度直接获取维度id*/
            if (null != dimParamInfo.getFirstLevelDimId()) {
                if (!allFirstDimIds.contains(dimParamInfo.getFirstLevelDimId())) {
                    allFirstDimIds.add(dimParamInfo.getFirstLevelDimId());
                }
            } else {
                if (!allFirstDimIds.contains(dimParamInfo.getDimId())) {
                    allFirstDimIds.add(dimParamInfo.getDimId());
                }
            }
        }
        return allFirstDimIds;
    }


    /**
     * 根据能力项-已发布的状态-获取能力维度参数信息
     *
     * @param allCapacityItemIds
     */
    public static Map<Long, ItemRefParamInfo> getDimInfoByItems(List<Long> allCapacityItemIds) {
        // Null or empty input returns an empty map without querying.
        if (null == allCapacityItemIds || allCapacityItemIds.size() == 0) {
            return new HashMap<>(1);
        }
        // Only items whose group has status C are loaded, so other items get no entry in the
        // returned map.
        DynamicObject[] items = ITEM_HELPER.query("id,group.id, group.number, group.name, group.status",
                new QFilter[]{new QFilter("id", "in", allCapacityItemIds), new QFilter("group.status", "=", "C")});

        if (null == items || items.length == 0) {
            return new HashMap<>(1);
        }
        /*构建全部维度的树*/
        TreeNode rootNode = CapacityService.buildAllDimTreeRoot(true, true);
        Map<Long, ItemRefParamInfo> dimInfoByItems = new HashMap<>(items.length);
        for (int i = 0; i < items.length; i++) {
            DynamicObject item = items[i];
            Long itemId = item.getLong("id");
            ItemRefParamInfo itemRefParamInfo = new ItemRefParamInfo();
            itemRefParamInfo.setItemId(itemId);
            DynamicObject dim = item.getDynamicObject("group");
            if (dim != null) {
                DimParamInfo dimParamInfo = new DimParamInfo();
                Long dimId = dim.getLong("id");
                String dimName = dim.getString("name");
                String dimNumber = dim.getString("number");

                dimParamInfo.setDimId(dimId);
                dimParamInfo.setDimNumber(dimNumber);
                // If the group id is not in the tree, currDimNode is null, getFirstLevelNode
                // returns null and the else branch uses the group itself.
                TreeNode currDimNode = rootNode.getTreeNode(String.valueOf(dimId));
                /*查询一级能力维度的树节点*/
                TreeNode firstLevelNode = CapacityService.getFirstLevelNode(rootNode, currDimNode);
                if (null != firstLevelNode) {
                    /*获取一级节点id*/
                    String rootGroupId = firstLevelNode.getId();
                    /*获取从一级节点到当前维度的路径id节点的list*/
                    List<String> childPath = firstLevelNode.getChildPath(String.valueOf(dimId));
                    /*拼接维度路径，渲染维度名称*/
                    StringBuilder dimPathSb = new StringBuilder();
                    StringBuilder showDimNameSb = new StringBuilder();
                    // Example: a path A, B, C with A first-level yields the dimPath "A-B-C" and
                    // the display name "B/C", built from node texts with the first-level name left
                    // out; a path of only A yields "A" and A's own name.
                    for (int j = 0; j < childPath.size(); j++) {
                        String childId = childPath.get(j);
                        if (dimPathSb.toString().isEmpty()) {
                            dimPathSb.append(childId);
                        } else {
                            dimPathSb.append("-").append(childId);
                        }

                        /*获取维度名称*/
                        TreeNode childTreeNode = rootNode.getTreeNode(childId);
                        String childName = childTreeNode.getText();
                        // The first-level node contributes its name only when it is the whole
                        // path.
                        if (StringUtils.equals(rootGroupId, childId) && 1 == childPath.size()) {
                            /*只选择了一级维度*/
                            if (showDimNameSb.toString().isEmpty()) {
                                showDimNameSb.append(childName);
                            }
                        } else if (!StringUtils.equals(rootGroupId, childId)) {
                            if (showDimNameSb.toString().isEmpty()) {
                                showDimNameSb.append(childName);
                            } else {
                                showDimNameSb.append("/").append(childName);
                            }
                        }
                    }
                    dimParamInfo.setDimPath(dimPathSb.toString());
                    /*名称取一级维度下的子孙节点名称，只选一级维度时取一级维度名称*/
                    dimParamInfo.setShowCapacityDimName(showDimNameSb.toString());
                    // Node ids are the string form of the dimension id, so parsing restores the
                    // Long.
                    dimParamInfo.setFirstLevelDimId(Long.parseLong(firstLevelNode.getId()));
                } else {
                    // Fallback: the group is treated as its own first level, with its id as the
                    // path and its name as the display name.
                    dimParamInfo.setDimPath(String.valueOf(dimId));
                    dimParamInfo.setFirstLevelDimId(dimId);
                    dimParamInfo.setShowCapacityDimName(dimName);
                }
                itemRefParamInfo.setDimParamInfo(dimParamInfo);
            }

            // Every loaded item gets an entry, even when its group is null and dimParamInfo stays
            // unset.
            dimInfoByItems.put(itemId, itemRefParamInfo);

        }
        return dimInfoByItems;

    }

    public static TreeNode buildAllDimTreeRoot(boolean isIncludeSaveAndSubmitDim, boolean isIncludeDisableDim) {
        /*构建树根节点*/
        TreeNode root = new TreeNode();
        // The root text is a localized resource string loaded by key; the root has an empty parent
        // id and is shown expanded.
        root.setText(ResManager.loadKDString("全部", "CapacityService_0", "tdc-tjga-business", new Object[0]));
        root.setParentid("");
        root.setId(TREE_ROOT);
        root.setIsOpened(true);
        /*树根节点下的一级维度节点*/
        List<TreeNode> dimNodes = CapacityService.buildTreeRoot(isIncludeSaveAndSubmitDim, isIncludeDisableDim);
        root.addChildren(dimNodes);
        return root;
    }

    /**
     * @param rootNode:     树根节点
     * @param currDimNode： 当前能力维度树节点
     * @Description : 递归查询一级维度节点
     */
    private static TreeNode getFirstLevelNode(TreeNode rootNode, TreeNode currDimNode) {
        // Stops when a parent id has no node in the tree, so a broken chain yields null rather
        // than a first-level node.
        if (null == currDimNode) {
            return null;
        }
        String parentId = currDimNode.getParentid();
        /*父节点为-1，为一级能力维度树节点*/
        if (CapacityService.TREE_ROOT.equals(parentId)) {
            return currDimNode;
        }
        // Climbs one level per call through the parent id until it reaches a node whose parent is
        // the root id.
        return CapacityService.getFirstLevelNode(rootNode, rootNode.getTreeNode(parentId));
    }

    /**
     * @param isIncludeSaveAndSubmitDim: 是否包含 暂存或提交的维度
     * @param isIncludeDisableDim:       是否包含 禁用的维度
     * @Description : 构建树根root
     * <p>
     * 构建树结果：
     * 树根节点 id -1 ：无父节点
     * 一级维度 id: dimId01, parent: -1
     * 二级维度 id: dimId02, parent: dimId01
     * 三级维度 id: dimId03, parent: dimId02
     * <p>
     * 返回的是一级维度集合，子集合都在每个一级维度集合对象里面
     */
    public static List<TreeNode> buildTreeRoot(boolean isIncludeSaveAndSubmitDim, boolean isIncludeDisableDim) {
        /*树形集合*/
        List<TreeNode> dimNodeList = new ArrayList<>(16);
        List<TreeNode> allDimNodeList = new ArrayList<>(16);
        Map<String, TreeNode> treeMap = new HashMap<>(16);
        HRBaseServiceHelper capDimHelper = new HRBaseServiceHelper(HBSS_CAPACITYGROUP);
        QFilter qFilter = null;
        /*禁用的维度不用显示*/
        if (!isIncludeDisableDim) {
            qFilter = new QFilter("enable", "=", "1");
        }
        if(!isIncludeSaveAndSubmitDim) {
            /*只包含已发布状态的维度*/
            QFilter statusFilter = new QFilter("status", "=", "C");
            // When both flags are false, the enable and status conditions are joined with and into
            // one filter.
            if (null != qFilter) {
                /*同时满足状态和启用两个条件*/
                qFilter.and(statusFilter);
            } else {
                /*只满足已发布状态*/
                qFilter = statusFilter;
            }
        }
        // With both flags true no filter is passed, and every dimension row is loaded.
        QFilter[] qFilters = (null == qFilter) ? new QFilter[0] : new QFilter[]{qFilter};
        // Rows are sorted by number, so the returned first-level list and each children list
        // follow ascending number order.
        DynamicObject[] dims = capDimHelper.query("id,number,name,parentdim,type,description,index", qFilters, "number asc");
        for (DynamicObject dim : dims) {
            String dimId = dim.getString("id");
            TreeNode node = new TreeNode();
            node.setId(dimId);
            node.setText(dim.getString("name"));
            DynamicObject parentDim = dim.getDynamicObject(PARENT_DIM);
            // A missing parent, or a parent id of 0, marks a first-level dimension. The leaf flag
            // comes only from this check: it is true for every node that has a parent, even one
            // with children.
            if (null == parentDim || parentDim.getLong("id") == 0) {
                /*一级能力维度*/
                node.setParentid(TREE_ROOT);
                node.setLeaf(false);
                dimNodeList.add(node);
            } else {
                String parentDimId = parentDim.getString("id");
                node.setLeaf(true);
                node.setParentid(parentDimId);
            }
            treeMap.put(dimId, node);
            allDimNodeList.add(node);
        }
        // Linking runs as a second pass because a child can be read before its parent in number
        // order.
        for (TreeNode currTreeNode : allDimNodeList) {
            String currParentId = currTreeNode.getParentid();
            if (TREE_ROOT.equals(currParentId)) {
                continue;
            }
            TreeNode parentNode = treeMap.get(currParentId);
            // A parent that the query filtered out leaves its child unattached, so that child and
            // its subtree cannot be reached from the returned list.
            if (null == parentNode) {
                continue;
            }
            List<TreeNode> children = parentNode.getChildren();
            // A children list is created on the first child added.
            if (null == children) {
                children = new ArrayList<>();
            }
            children.add(currTreeNode);
            parentNode.setChildren(children);
        }
        // Only first-level nodes are returned; deeper nodes are reached through their children
        // lists.
        return dimNodeList;
    }


}
