// Stand-in for the host platform's hrti IHRTIService (called through HRMServiceHelper): capacity items stored for a job, from "hrti_capacitystorage" rows {job, createorg, capacityitem} in the store.
package kd.hr.hbp.business.servicehelper.remote.hrti;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人才盘点能力素质库 (capacity storage of jobs).
 */
public class IHRTIService {

    /**
     * 职位的能力素质项 (capacity items of a job).
     *
     * @param params jobId, createOrgId（为空或 0 时不按创建组织过滤 / null or 0: any create org）
     * @return {code: "200", data: 能力素质项 id 的 JSON 数组文本} 或 {code: "400", message}
     */
    public Map<String, Object> queryCapacityStorageItem(Map<String, Object> params) {
        Map<String, Object> result = new HashMap<>(4);
        Object jobId = params.get("jobId");
        if (jobId == null) {
            result.put("code", "400");
            result.put("message", ResManager.loadKDString("缺少职位。", "IHRTIService_0", "hrmp-hrti-business"));
            return result;
        }
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("job", "=", jobId));
        Object createOrgId = params.get("createOrgId");
        if (createOrgId instanceof Number && ((Number) createOrgId).longValue() != 0L) {
            filters.add(new QFilter("createorg", "=", createOrgId));
        }
        List<Long> itemIds = new ArrayList<>();
        for (DynamicObject row : HRBaseServiceHelper.find("hrti_capacitystorage", filters.toArray(new QFilter[0]), "id", -1)) {
            long itemId = row.getLong("capacityitem");
            if (itemId != 0L && !itemIds.contains(itemId)) {
                itemIds.add(itemId);
            }
        }
        result.put("code", "200");
        result.put("data", JSON.toJSONString(itemIds));
        return result;
    }
}
