// Stand-in for the host platform's hrpi IHRPIPersonService (called through HRMServiceHelper): person attachment rows and the user of a person ("hrpi_personuserrel" rows {person, user}), answered from the store.
package kd.hr.hbp.business.servicehelper.remote.hrpi;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.remote.RemoteRows;

/**
 * 人员信息服务 (person information service).
 */
public class IHRPIPersonService {

    /**
     * 人员附属实体的行 (rows of a person attachment entity, e.g. hrpi_pernontsprop, hrpi_pereduexp).
     *
     * @param personIds        人员 id (person ids; field "person")
     * @param selectProps      带出的字段，带点的路径按路径取值 (fields; dotted paths are walked)
     * @param filter           附加条件，可为 null (extra condition, may be null)
     * @param attachEntityName 附属实体 (attachment entity)
     */
    public List<Map<String, Object>> listBatchPropPersonAttachs(List<Long> personIds, String selectProps, QFilter filter,
            String attachEntityName) {
        return RemoteRows.query(attachEntityName, new QFilter[] {new QFilter("person", "in", personIds), filter}, selectProps);
    }

    /**
     * 人员对应的用户 (users of persons).
     *
     * @param idMaps 仅支持 {"person": [人员 id]} (only {"person": [...]})
     * @return {success: true, data: 人员 id -> {person, user (Long)}}，无用户的人员不在其中；或 {success: false, errorMsg}
     */
    public Map<String, Object> getUserIdByPersonInfo(Map<String, List<Long>> idMaps) {
        Map<String, Object> result = new HashMap<>(4);
        Map<Long, Map<String, Object>> data = new LinkedHashMap<>();
        for (Map.Entry<String, List<Long>> entry : idMaps.entrySet()) {
            if (!"person".equals(entry.getKey())) {
                result.put("success", Boolean.FALSE);
                result.put("errorMsg", ResManager.loadKDString("不支持的人员类型：{0}", "IHRPIPersonService_0", "hrmp-hrpi-business",
                        entry.getKey()));
                return result;
            }
            for (DynamicObject rel : HRBaseServiceHelper.find("hrpi_personuserrel",
                    new QFilter[] {new QFilter("person", "in", entry.getValue())}, null, -1)) {
                long userId = rel.getLong("user");
                if (userId == 0L) {
                    continue;
                }
                Map<String, Object> info = new HashMap<>(4);
                info.put("person", rel.getLong("person"));
                info.put("user", userId);
                data.put(rel.getLong("person"), info);
            }
        }
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        return result;
    }
}
