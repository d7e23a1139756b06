// Stand-in for the host platform's PermissionServiceHelper: no permission unless the store grants it ("perm_superuser" rows {userid}, "perm_grant" rows {userid, appid, entitynum, permitem}).
package kd.bos.servicehelper.permission;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 权限服务 (permission service).
 */
public class PermissionServiceHelper {

    /** 是否超级用户：存在 perm_superuser 行 (a super user has a "perm_superuser" row). */
    public static boolean isSuperUser(long userId) {
        return HRBaseServiceHelper.find("perm_superuser", new QFilter[] {new QFilter("userid", "=", userId)}, null, 1).length > 0;
    }

    /**
     * 功能权限：超级用户拥有全部权限，否则须有对应的 perm_grant 行
     * (a super user holds every permission; anyone else needs a matching "perm_grant" row).
     */
    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        if (isSuperUser(userId)) {
            return true;
        }
        QFilter[] filters = new QFilter[] {new QFilter("userid", "=", userId), new QFilter("appid", "=", appId),
            new QFilter("entitynum", "=", entityNum), new QFilter("permitem", "=", permItemId)};
        return HRBaseServiceHelper.find("perm_grant", filters, null, 1).length > 0;
    }
}
