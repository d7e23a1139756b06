/*
 * Reads and updates records of the tjga_rankstandardinfo entity through one static helper. It
 * chooses a full load or a field-restricted query depending on whether a property string is given.
 */
package kd.tdc.tjga.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description 职级库相关方法
 */
public class RankStandardRepository {

    private static final HRBaseServiceHelper TJGA_RANKSTANDARD_HELPER = new HRBaseServiceHelper("tjga_rankstandardinfo");

    public static DynamicObject queryRankStandardById(String selectProperties, Object pk) {
        if (HRStringUtils.isEmpty(selectProperties)) {
            // Without a field list, the record is found through an id filter on pk rather than a
            // direct key load, and one object is returned.
            return TJGA_RANKSTANDARD_HELPER.loadDynamicObject(new QFilter("id", "=", pk));
        } else {
            return TJGA_RANKSTANDARD_HELPER.queryOne(selectProperties, pk);
        }
    }

    public static DynamicObject[] queryRankStandards(String selectProperties, QFilter[] filters) {
        if (HRStringUtils.isEmpty(selectProperties)) {
            return TJGA_RANKSTANDARD_HELPER.loadDynamicObjectArray(filters);
        } else {
            return TJGA_RANKSTANDARD_HELPER.query(selectProperties, filters);
        }
    }

    public static void updateRankStandards(DynamicObject[] dynamicObjects) {
        // Uses the helper's update call, not save, for the whole array.
        TJGA_RANKSTANDARD_HELPER.update(dynamicObjects);
    }
}
