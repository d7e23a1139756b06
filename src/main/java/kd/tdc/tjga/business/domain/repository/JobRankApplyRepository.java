/*
 * Saves and queries records of the tjga_rankapplybasebill entity through one shared static helper
 * bound to that entity.
 */
package kd.tdc.tjga.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description 职级调整申请单相关方法
 */
public class JobRankApplyRepository {

    private static final HRBaseServiceHelper RANKAPPLY_HELPER = new HRBaseServiceHelper("tjga_rankapplybasebill");

    /**
     * Both save overloads return the helper's result array unchanged.
     */
    public static Object[] save(DynamicObjectCollection jobRankApplyDys) {
        return RANKAPPLY_HELPER.save(jobRankApplyDys);
    }

    public static Object[] save(DynamicObject[] jobRankApplyDys) {
        return RANKAPPLY_HELPER.save(jobRankApplyDys);
    }

    public static DynamicObject[] queryJobRankApply(String selectProperties, QFilter[] filters) {
        // An empty property string takes the full load path, and any other string goes to query,
        // so the caller chooses between whole records and only the named fields.
        if (HRStringUtils.isEmpty(selectProperties)) {
            return RANKAPPLY_HELPER.loadDynamicObjectArray(filters);
        } else {
            return RANKAPPLY_HELPER.query(selectProperties, filters);
        }
    }
}
