// Stand-in for the host platform's hpfs IHPFSPersonChgService (called through HRMServiceHelper): a personnel change applies the new job values to the employee's current "hrpi_empjobrel" row in the store.
package kd.hr.hbp.business.servicehelper.remote.hpfs;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人事变动 (personnel change).
 */
public class IHPFSPersonChgService {

    private static final String PREFIX = "1310_S_empjobrel_";

    /**
     * 执行人事变动 (executes a personnel change).
     * <p>
     * 找员工 (employeeId) 的当前任职行 hrpi_empjobrel (iscurrentversion=1；行有 person 时须等于 personId)，
     * 把 valueMap 中 "1310_S_empjobrel_字段" 的值写入该行：Long 值为引用 id（0 清空），其他值原样；startdate = effectTime。
     * (finds the employee's current job row and writes each "1310_S_empjobrel_field" value: Long values are reference
     * ids, 0 clears; others as given; startdate = effectTime.)
     *
     * @param param personId, employeeId, chgActionId, effectTime (毫秒 ms), valueMap, [cmpEmpId, depEmpId, erManFileId]
     * @return {success: true} 或 {success: false, errorMsg}（人员未知或字段不支持 / unknown person or field）
     */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> executeActionPersonalChange(Map<String, Object> param) {
        Map<String, Object> result = new HashMap<>(4);
        Object employeeId = param.get("employeeId");
        DynamicObject[] rows = HRBaseServiceHelper.find("hrpi_empjobrel", new QFilter[] {new QFilter("employee", "=", employeeId),
            new QFilter("iscurrentversion", "=", "1")}, null, 1);
        long personId = param.get("personId") instanceof Number ? ((Number) param.get("personId")).longValue() : 0L;
        if (employeeId == null || rows.length == 0 || (rows[0].getLong("person") != 0L && rows[0].getLong("person") != personId)) {
            return fail(result, ResManager.loadKDString("未找到人员（员工 {0}，人员 {1}）的任职信息。", "IHPFSPersonChgService_0",
                    "hrmp-hpfs-business", String.valueOf(employeeId), String.valueOf(param.get("personId"))));
        }
        DynamicObject jobRel = rows[0];
        Map<String, Object> valueMap = (Map<String, Object>) param.get("valueMap");
        if (valueMap != null) {
            for (String key : valueMap.keySet()) {
                if (!key.startsWith(PREFIX)) {
                    return fail(result, ResManager.loadKDString("不支持的变动字段：{0}", "IHPFSPersonChgService_1",
                            "hrmp-hpfs-business", key));
                }
            }
            valueMap.forEach((key, value) -> {
                String field = key.substring(PREFIX.length());
                if (value instanceof Long) {
                    jobRel.set(field, (Long) value == 0L ? null : EntityStore.shell(value));
                } else {
                    jobRel.set(field, value);
                }
            });
        }
        if (param.get("effectTime") instanceof Number) {
            jobRel.set("startdate", new Date(((Number) param.get("effectTime")).longValue()));
        }
        EntityStore.put("hrpi_empjobrel", jobRel);
        result.put("success", Boolean.TRUE);
        return result;
    }

    private static Map<String, Object> fail(Map<String, Object> result, String message) {
        result.put("success", Boolean.FALSE);
        result.put("errorMsg", message);
        return result;
    }
}
