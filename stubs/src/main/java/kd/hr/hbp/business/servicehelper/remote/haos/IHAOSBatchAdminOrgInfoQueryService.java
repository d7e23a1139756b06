// Stand-in for the host platform's haos IHAOSBatchAdminOrgInfoQueryService (called through HRMServiceHelper): sub-organisations by walking "haos_adminorg" rows {parentorg, bsed, bsled} in the store.
package kd.hr.hbp.business.servicehelper.remote.haos;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;

/**
 * 行政组织批量查询 (admin org batch queries).
 */
public class IHAOSBatchAdminOrgInfoQueryService {

    /**
     * 组织在某日的全部下级（不含自身）(all descendants of the orgs at the date, the orgs themselves excluded).
     * <p>
     * 下级按 parentorg 逐层查找；bsed/bsled 若有值须包含该日 (children by parentorg; bsed/bsled, if set, must enclose the date).
     *
     * @return 每个下级一个 {orgId, parentOrgId} (one map per descendant)
     */
    public List<Map<String, Object>> batchGetAllSubOrg(List<Long> orgIds, Date date) {
        Date at = date == null ? new Date() : date;
        Map<Long, List<DynamicObject>> children = new HashMap<>();
        for (DynamicObject org : EntityStore.list("haos_adminorg")) {
            Date start = org.getDate("bsed");
            Date end = org.getDate("bsled");
            if ((start != null && start.after(at)) || (end != null && end.before(at))) {
                continue;
            }
            long parentId = org.getLong("parentorg");
            if (parentId != 0L) {
                children.computeIfAbsent(parentId, k -> new ArrayList<>()).add(org);
            }
        }
        List<Map<String, Object>> result = new ArrayList<>();
        Set<Long> seen = new HashSet<>(orgIds);
        Deque<Long> pending = new ArrayDeque<>(orgIds);
        while (!pending.isEmpty()) {
            long parentId = pending.poll();
            for (DynamicObject child : children.getOrDefault(parentId, new ArrayList<>())) {
                long childId = child.getLong("id");
                if (seen.add(childId)) {
                    Map<String, Object> info = new HashMap<>(4);
                    info.put("orgId", childId);
                    info.put("parentOrgId", parentId);
                    result.add(info);
                    pending.add(childId);
                }
            }
        }
        return result;
    }
}
