/*
 * Runs a one-off upgrade of rank standard data in tjga_rankstandardinfo. execute first builds two
 * batches in memory. In the first, standards with an empty evaluation-dimension multi-select get
 * one new row that points at a fixed base data id. In the second, capability entries that lack a
 * root group or inherit path get them filled from their capability item's dimension, found in a
 * tree of capacity groups that buildAllDimTreeRoot builds and getFirstLevelNode walks upward. Both
 * batches are saved and the job and its schedule are disabled; the same filters are then queried
 * again to log how many rows are still pending.
 */
package kd.tdc.tjga.business.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * <h1>升级标准数据定时任务</h1>
 * <p>更新tdc tjga标准基础数据</p>
 */
public class UpGradeStandardDataTask extends AbstractTask {

    /**
     * 日志对象
     */
    private static final Log LOGGER = LogFactory.getLog(UpGradeStandardDataTask.class);
    /**
     * 定级标准实体
     */
    private static final HRBaseServiceHelper STANDARD_HELPER = new HRBaseServiceHelper("tjga_rankstandardinfo");
    /**
     * 能力项实体
     */
    private static final HRBaseServiceHelper ITEM_HELPER = new HRBaseServiceHelper("hbss_capacityitem");
    /**
     * 树父级节点Id
     */
    private static final String TREE_ROOT = "-1";

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // step-1:构造需要升级的选择维度
        QFilter chooseGroupQFilter = new QFilter("realevaldim.fbasedataid_id", QCP.is_null, null);
        // Both batches are built before the try, so a failing query or id allocation here ends the
        // run without the count log below.
        DynamicObject[] needUpdateGradeChooseGroupS = buildNeedUpdateGradeChooseGroupS(chooseGroupQFilter);

        // step-2:构造需要升级的资质、能力定级标准--能力项目
        QFilter quaCapRankEntryQFilter = new QFilter("rankstdablentry", QCP.is_not_null, null);
        // The combined filter selects standards that have an entry whose root group is null or 0,
        // or whose inherit path is null or a single space, so an entry qualifies if either value
        // is unset.
        QFilter rootGroupQFilter = new QFilter("rankstdablentry.rootgroup", QCP.is_null, null);
        rootGroupQFilter.or(new QFilter("rankstdablentry.rootgroup",QCP.equals, 0L));
        QFilter groupInheritPathQFilter = new QFilter("rankstdablentry.groupinheritpath", QCP.is_null, null);
        groupInheritPathQFilter.or(new QFilter("rankstdablentry.groupinheritpath", QCP.equals, " "));
        rootGroupQFilter.or(groupInheritPathQFilter);
        quaCapRankEntryQFilter.and(rootGroupQFilter);
        DynamicObject[] needUpGradeQualiCapRankEntryS = buildNeedUpGradeQualiCapRankEntryS(quaCapRankEntryQFilter);

        // A failure is logged and rethrown, so the run ends as failed; the finally block recounts
        // the pending rows so the log shows how many are still left.
        try {
            // step-3: 更新标准实体的选择维度
            if (needUpdateGradeChooseGroupS.length > 0) {
                // updateDatas saves the objects exactly as the build methods changed them in
                // memory; each array carries only the fields its query loaded.
                STANDARD_HELPER.updateDatas(needUpdateGradeChooseGroupS);
            }

            // step-4: 更新标准实体的资质、能力定级标准--能力项目
            if (needUpGradeQualiCapRankEntryS.length > 0) {
                STANDARD_HELPER.updateDatas(needUpGradeQualiCapRankEntryS);
            }
            // step-5: 程序执行结束后禁用该任务
            disableTask();
        } catch (Exception exc) {
            LOGGER.error("UpGradeStandardDataTask-happen-error", exc);
            // Because disableTask sits after both saves, a failure skips it and the job stays
            // enabled, so a later scheduled run picks up whatever rows are still pending.
            throw exc;
        } finally {
            // Counts are per standard row returned by the queries, not per entry. For example, 5 +
            // 3 = 8 rows found before and 2 still matching after gives successCount 6 and
            // failCount 2.
            int originNeedUpGradeCount = needUpdateGradeChooseGroupS.length + needUpGradeQualiCapRankEntryS.length;
            int latestNeedUpGradeCount = getLatestNeedUpGradeCount(chooseGroupQFilter, quaCapRankEntryQFilter);
            int successCount = originNeedUpGradeCount - latestNeedUpGradeCount;
            LOGGER.info("UpGradeStandardDataTask-allNeedUpGradeCount={},successCount={},failCount={}", originNeedUpGradeCount, successCount, latestNeedUpGradeCount);
        }
    }

    /**
     * 构造需要升级的选择维度
     *
     * @param chooseGroupQFilter 选择维度QF
     */
    private DynamicObject[] buildNeedUpdateGradeChooseGroupS(QFilter chooseGroupQFilter) {
        // Rows are added in place on the loaded objects, and the array returned is the same one
        // that was queried.
        DynamicObject[] needUpGradeChooseGroupS = queryNeedUpGradeChooseGroupS(chooseGroupQFilter);
        // The first loop only counts the empty multi-select collections, so that DB.genLongIds can
        // allocate every row key in one call. A null collection is skipped in both loops.
        int pkIdCounts = 0;
        String entityTypeAlias = "t_tjga_rankstdevaldim";
        if (needUpGradeChooseGroupS.length > 0) {
            // 1.计算需要的主键id个数
            for (DynamicObject needUpGradeChooseGroup : needUpGradeChooseGroupS) {
                MulBasedataDynamicObjectCollection chooseGroupS = (MulBasedataDynamicObjectCollection) needUpGradeChooseGroup.get("realevaldim");
                if (null != chooseGroupS && chooseGroupS.size() == 0) {
                    pkIdCounts++;
                }
            }

            // 2.批量生成需要的主键id
            long[] pkIds = DB.genLongIds(entityTypeAlias, pkIdCounts);

            // 3.构造实体数据进行更新
            int count = 0;
            for (DynamicObject needUpGradeChooseGroup : needUpGradeChooseGroupS) {
                MulBasedataDynamicObjectCollection chooseGroupS = (MulBasedataDynamicObjectCollection) needUpGradeChooseGroup.get("realevaldim");
                // This is the same condition the counting loop used, so count stays below
                // pkIds.length: with 3 empty collections among 5 standards, only pkIds[0..2] are
                // used.
                if (null != chooseGroupS && chooseGroupS.size() == 0) {
                    DynamicObject dynamicObject = chooseGroupS.addNew();
                    dynamicObject.set("pkid", pkIds[count]);
                    // Every new row takes its key from the batch and gets the same base data id,
                    // 1030, as its selected value.
                    dynamicObject.set("fbasedataid_id", 1030L);
                    count++;
                }
            }
        }
        return needUpGradeChooseGroupS;
    }

    /**
     * 构造需要升级的资质、能力定级标准--能力项目
     *
     * @param quaCapRankEntryQFilter 能力、职位分录QF
     */
    private DynamicObject[] buildNeedUpGradeQualiCapRankEntryS(QFilter quaCapRankEntryQFilter) {
        // Works in two passes: collect the capability item ids of all entries, resolve their
        // dimensions with one query, then fill the entries.
        DynamicObject[] needUpGradeQualiCapRankEntryS = queryNeedUpGradeQualiCapRankEntryS(quaCapRankEntryQFilter);

        // 1.根据能力项目Ids查找所属维度信息
        Set<Long> itemIdSet = new HashSet<>(needUpGradeQualiCapRankEntryS.length);
        for (DynamicObject needUpGradeQualiCapRankEntry : needUpGradeQualiCapRankEntryS) {
            DynamicObjectCollection quaCapRankEntries = needUpGradeQualiCapRankEntry.getDynamicObjectCollection("rankstdablentry");
            if (!CollectionUtils.isEmpty(quaCapRankEntries)) {
                for (DynamicObject quaCapRankEntry : quaCapRankEntries) {
                    // An id of 0 is skipped, so an entry with no item id adds nothing to the
                    // lookup.
                    long itemId = quaCapRankEntry.getLong("capitemv.id");
                    if (0L != itemId) {
                        itemIdSet.add(itemId);
                    }
                }
            }
        }
        Map<String, Map<String, Object>> dimInfoByItemS = buildDimInfoByItems(itemIdSet);

        // 2.更新该标准业务对象数据
        for (DynamicObject needUpGradeQualiCapRankEntry : needUpGradeQualiCapRankEntryS) {
            DynamicObjectCollection qualiCapRankEntries = needUpGradeQualiCapRankEntry.getDynamicObjectCollection("rankstdablentry");
            for (DynamicObject qualiCapRankEntry : qualiCapRankEntries) {
                Long itemId = qualiCapRankEntry.getLong("capitemv.id");
                // The dimension map is keyed by the item id as a String, hence the conversion.
                Map<String, Object> paramMap = dimInfoByItemS.get(String.valueOf(itemId));
                // An entry is left unchanged if its item was skipped or was not found in
                // hbss_capacityitem.
                if (0L != itemId && null != paramMap) {
                    DynamicObject rootGroup = qualiCapRankEntry.getDynamicObject("rootgroup");
                    if (null == rootGroup) {
                        // Only unset values are filled, and an existing root group or path is
                        // kept. If the item's dimension was not placed in the tree, paramMap lacks
                        // firstLevelDimId and dimPath, so get returns null for both.
                        qualiCapRankEntry.set("rootgroup",paramMap.get("firstLevelDimId"));
                    }

                    String groupInheritPath = qualiCapRankEntry.getString("groupinheritpath");
                    if (StringUtils.isEmpty(groupInheritPath)) {
                        qualiCapRankEntry.set("groupinheritpath",paramMap.get("dimPath"));
                    }
                }
            }
        }
        return needUpGradeQualiCapRankEntryS;
    }

    /**
     * 根据能力Id查找所属维度信息
     * @param itemIdSet 能力Id Set
     * @return 所属维度信息
     */
    private Map<String, Map<String, Object>> buildDimInfoByItems(Set<Long> itemIdSet) {
        // Empty input, or ids that match no capability item, yield an empty map, so the caller
        // leaves every entry unchanged.
        if (null == itemIdSet || itemIdSet.size() == 0) {
            return new HashMap<>(1);
        }

        // 批量查找能力所属维度
        DynamicObject[] itemS = ITEM_HELPER.query("id,group", new QFilter[]{new QFilter("id", QCP.in, itemIdSet)});
        if (null == itemS || itemS.length == 0) {
            return new HashMap<>(1);
        }
        // With both flags true, buildTreeRoot queries capacity groups with no filter, so disabled
        // dimensions and dimensions in any status can still be resolved.
        TreeNode rootNode = buildAllDimTreeRoot(true, true);
        Map<String, Map<String, Object>> dimInfoByItemS = new HashMap<>(itemS.length);
        for (DynamicObject item : itemS) {
            String itemId = item.getString("id");
            // Every item found gets an entry in the result, even one without a group; in that case
            // its map stays empty.
            HashMap<String, Object> paramMap = new HashMap<>(3);
            DynamicObject dim = item.getDynamicObject("group");
            if (dim != null) {
                Long dimId = dim.getLong("id");
                paramMap.put("dimId", dimId);
                TreeNode currDimNode = rootNode.getTreeNode(String.valueOf(dimId));
                // The first-level node is the ancestor whose parent is the tree root. A dimension
                // missing from the tree yields null, and only dimId is recorded.
                TreeNode firstLevelNode = getFirstLevelNode(rootNode, currDimNode);
                if (null != firstLevelNode) {
                    // 多级维度以"-"进行拼接
                    List<String> childPath = firstLevelNode.getChildPath(String.valueOf(dimId));
                    StringBuilder sb = new StringBuilder();
                    // The ids from getChildPath are joined with '-', and the first id is added
                    // without a leading dash: 11, 12 and 13 become "11-12-13".
                    for (String childId : childPath) {
                        if (sb.toString().isEmpty()) {
                            sb.append(childId);
                        } else {
                            sb.append("-").append(childId);
                        }
                    }
                    // Tree node ids are dimension ids held as strings, so parsing one back gives
                    // the long id that gets stored in rootgroup.
                    paramMap.put("firstLevelDimId", Long.parseLong(firstLevelNode.getId()));
                    paramMap.put("dimPath", sb.toString());
                }
            }
            dimInfoByItemS.put(itemId,paramMap);
        }
        return dimInfoByItemS;
    }

    /**
     * 获取最新需要升级的条数
     * @param chooseGroupQFilter 选择维度QF
     * @param quaCapRankEntryQFilter 资质、能力定级标准--能力项目QF
     */
    private int getLatestNeedUpGradeCount(QFilter chooseGroupQFilter,QFilter quaCapRankEntryQFilter) {
        // Runs the same two queries again after the save. Rows that were fixed no longer match, so
        // the sum is what is still pending.
        DynamicObject[] needUpGradeChooseGroupS = queryNeedUpGradeChooseGroupS(chooseGroupQFilter);
        DynamicObject[] needUpGradeQualiCapRankEntryS = queryNeedUpGradeQualiCapRankEntryS(quaCapRankEntryQFilter);
        return needUpGradeChooseGroupS.length + needUpGradeQualiCapRankEntryS.length;
    }

    /**
     * 查找需要升级的选择维度
     *
     * @param chooseGroupQFilter 选择维度QF
     * @return 结果
     */
    private DynamicObject[] queryNeedUpGradeChooseGroupS(QFilter chooseGroupQFilter) {
        return STANDARD_HELPER.query("realevaldim", new QFilter[]{chooseGroupQFilter});
    }

    /**
     * 查找需要升级的资质、能力定级标准--能力项目
     *
     * @param quaCapRankEntryQFilter 能力、职位分录QF
     * @return 结果
     */
    private DynamicObject[] queryNeedUpGradeQualiCapRankEntryS(QFilter quaCapRankEntryQFilter) {
        return STANDARD_HELPER.query("rankstdablentry.capitemv, rankstdablentry.rootgroup,rankstdablentry.groupinheritpath", new QFilter[]{quaCapRankEntryQFilter});
    }



    /**
     * 找到一级结点
     *
     * @param rootNode    整棵树根结点
     * @param currDimNode 当前节点
     * @return 一级结点
     */
    private TreeNode getFirstLevelNode(TreeNode rootNode, TreeNode currDimNode) {
        // Moves up one parent per call until it reaches a node whose parent id is "-1": C under B
        // under A under the root returns A. A missing node, or a parent absent from the tree, ends
        // in null.
        if (null == currDimNode) {
            return null;
        }
        String parentId = currDimNode.getParentid();
        if (TREE_ROOT.equals(parentId)) {
            return currDimNode;
        }
        return getFirstLevelNode(rootNode, rootNode.getTreeNode(parentId));
    }

    /**
     * 构建维度树里的所有维度
     *
     * @return 维度树代表的TreeNode
     */
    public static TreeNode buildAllDimTreeRoot(boolean isIncludeSaveAndSubmitDim, boolean isIncludeDisableDim) {

        // The root built here has id "-1", the same value as TREE_ROOT, so top-level dimensions,
        // whose parent id is set to that value, sit directly under it.
        TreeNode root = new TreeNode();
        //修改根节点样式，用于标识根节点
        root.setText("");
        root.setParentid("");
        root.setId(TREE_ROOT);
        root.setIsOpened(true);
        List<TreeNode> dimNodes = buildTreeRoot(isIncludeSaveAndSubmitDim, isIncludeDisableDim);
        root.addChildren(dimNodes);

        return root;
    }

    /**
     * 建立树根节点
     */
    public static List<TreeNode> buildTreeRoot(boolean isIncludeSaveAndSubmitDim, boolean isIncludeDisableDim) {

        // Top-level dimensions go into dimNodeList, which is returned. Every dimension also goes
        // into allDimNodeList and treeMap for the linking pass.
        List<TreeNode> dimNodeList = new ArrayList<>(16);
        List<TreeNode> allDimNodeList = new ArrayList<>(16);
        Map<String, TreeNode> treeMap = new HashMap<>(16);

        HRBaseServiceHelper capDimHelper = new HRBaseServiceHelper("hbss_capacitygroup");
        QFilter qFilter = null;
        // Filters are optional: enable = "1" when disabled dimensions are excluded, status = "C"
        // when saved and submitted ones are excluded, and no filter at all when both kinds are
        // included.
        if (!isIncludeDisableDim) {
            qFilter = new QFilter("enable", QCP.equals, "1");
        }
        if (!isIncludeSaveAndSubmitDim) {
            QFilter statusFilter = new QFilter("status", QCP.equals, "C");
            if (null != qFilter) {
                qFilter.and(statusFilter);
            } else {
                qFilter = statusFilter;
            }
        }
        QFilter[] qFilters = null == qFilter ? new QFilter[0] : new QFilter[]{qFilter};
        DynamicObject[] dims = capDimHelper.query("id,number,name,parentdim,type,description,index", qFilters, "number asc");
        for (DynamicObject dim : dims) {
            String dimId = dim.getString("id");
            TreeNode node = new TreeNode();
            node.setId(dimId);
            node.setText(dim.getString("name"));
            DynamicObject parentDim = dim.getDynamicObject("parentdim");
            // A parent whose id is 0 counts as no parent, so that dimension becomes top-level.
            if (null != parentDim && parentDim.getLong("id") != 0) {
                String parentDimId = parentDim.getString("id");
                node.setLeaf(true);
                node.setParentid(parentDimId);
            } else {
                node.setParentid(TREE_ROOT);
                node.setLeaf(false);
                dimNodeList.add(node);
            }
            treeMap.put(dimId, node);
            allDimNodeList.add(node);
        }

        // Children are linked only after every node exists, so the "number asc" order of the query
        // does not need to list parents before their children.
        for (TreeNode currTreeNode : allDimNodeList) {
            String currParentId = currTreeNode.getParentid();
            if (!TREE_ROOT.equals(currParentId)) {
                TreeNode parentNode = treeMap.get(currParentId);
                // If a parent was filtered out of the query or is otherwise absent, its child
                // stays unlinked and cannot be reached from the root.
                if (null == parentNode) {
                    continue;
                }
                List<TreeNode> children = parentNode.getChildren();
                // getChildren may return null for a node that has no children yet, so a new list
                // is created and set back on the node.
                if (null == children) {
                    children = new ArrayList<>();
                }
                children.add(currTreeNode);
                parentNode.setChildren(children);
            }
        }
        return dimNodeList;
    }

    /**
     * 禁用当前定时任务
     */
    private void disableTask() {
        ScheduleManager service = ServiceFactory.getService(ScheduleManager.class);
        // Looks up this task's info by taskId to find its job and its schedule, and disables both,
        // so a successful upgrade is not run again.
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        service.disableJob(taskInfo.getJobId());
        service.disableSchedule(taskInfo.getScheduleId());
    }

}
