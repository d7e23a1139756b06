// Stand-in for the host platform's BOSRuntime: tells whether an app belongs to the BOS platform cloud, from the app rows in the store.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 平台运行时 (platform runtime).
 * An app is a BOS app when its bos_devportal_bizapp row (by number) has bizcloud "bos": the cloud
 * number as text, or a reference whose number is "bos" (case ignored).
 */
public class BOSRuntime {

    public static boolean isBOSApp(String appNumber) {
        if (appNumber == null) {
            return false;
        }
        for (DynamicObject app : HRBaseServiceHelper.find("bos_devportal_bizapp",
                new QFilter[] {new QFilter("number", "=", appNumber)}, null, -1)) {
            Object cloud = app.get("bizcloud");
            String cloudNumber = cloud instanceof DynamicObject ? ((DynamicObject) cloud).getString("number")
                    : (cloud == null ? null : cloud.toString());
            if ("bos".equalsIgnoreCase(cloudNumber)) {
                return true;
            }
        }
        return false;
    }
}
