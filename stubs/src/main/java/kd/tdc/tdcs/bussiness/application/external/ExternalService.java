// Stand-in for the host platform's tdcs ExternalService: person-to-user look-up, answered by the hrpi person service replacement (store entity "hrpi_personuserrel").
package kd.tdc.tdcs.bussiness.application.external;

import java.util.List;
import java.util.Map;

import kd.bos.exception.KDException;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 人才发展对外部应用的调用 (calls of tdcs into other applications).
 */
public class ExternalService {

    /**
     * 按人员查用户 (users of the given persons).
     *
     * @param idMaps 类型到 id 列表，如 {"person": [personIds]} (type to ids, e.g. {"person": [...]})
     * @return 人员 id 到 {"user": 用户 id (Long), ...}；查不到的人员不在其中 (person id to its user info; persons without a user are absent)
     * @throws KDException 查询失败 (the look-up failed)
     */
    @SuppressWarnings("unchecked")
    public Map<Long, Map<String, Object>> getUserIdByPersonInfo(Map<String, List<Long>> idMaps) {
        Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService",
                "getUserIdByPersonInfo", new Object[] {idMaps});
        if (!Boolean.TRUE.equals(result.get("success"))) {
            throw new KDException(String.valueOf(result.get("errorMsg")));
        }
        return (Map<Long, Map<String, Object>>) result.get("data");
    }
}
