// Stand-in for the host platform's hrcs IHRCSBizDataPermissionService (called through HRMServiceHelper): admin orgs a user may see, from "perm_superuser" and "hrcs_useradminorg" rows in the store.
package kd.hr.hbp.business.servicehelper.remote.hrcs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

/**
 * 业务数据权限 (business data permission).
 */
public class IHRCSBizDataPermissionService {

    /**
     * 用户有权的行政组织 (admin orgs of a user).
     * <p>
     * 超级用户有全部组织；否则取 hrcs_useradminorg 行 {userid, adminorg, includesub ("1" 含下级), appid, entitynum, permitem}，
     * 行上 appid/entitynum/permitem 为空表示不限 (a super user has every org; otherwise the user's grant rows, whose empty
     * appid/entitynum/permitem match any; includesub "1" adds the sub-orgs from haos).
     */
    @SuppressWarnings("unchecked")
    public AuthorizedOrgResult getUserAdminOrgs(Long userId, String appId, String entityNumber, String permItemId, String propKey,
            Map<Object, Object> customParam) {
        if (PermissionServiceHelper.isSuperUser(userId)) {
            return new AuthorizedOrgResult(true, new ArrayList<>());
        }
        List<Long> orgIds = new ArrayList<>();
        List<Long> withSub = new ArrayList<>();
        for (DynamicObject grant : HRBaseServiceHelper.find("hrcs_useradminorg", new QFilter[] {new QFilter("userid", "=", userId)}, "id", -1)) {
            if (!matches(grant, "appid", appId) || !matches(grant, "entitynum", entityNumber) || !matches(grant, "permitem", permItemId)) {
                continue;
            }
            long orgId = grant.getLong("adminorg");
            if (orgId != 0L && !orgIds.contains(orgId)) {
                orgIds.add(orgId);
            }
            if (orgId != 0L && grant.getBoolean("includesub")) {
                withSub.add(orgId);
            }
        }
        if (!withSub.isEmpty()) {
            List<Map<String, Object>> subOrgs = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("haos",
                    "IHAOSBatchAdminOrgInfoQueryService", "batchGetAllSubOrg", new Object[] {withSub, new Date()});
            for (Map<String, Object> subOrg : subOrgs) {
                Long orgId = (Long) subOrg.get("orgId");
                if (!orgIds.contains(orgId)) {
                    orgIds.add(orgId);
                }
            }
        }
        return new AuthorizedOrgResult(false, orgIds);
    }

    private static boolean matches(DynamicObject grant, String field, String value) {
        String granted = grant.getString(field);
        return granted == null || granted.trim().isEmpty() || granted.equals(value);
    }
}
