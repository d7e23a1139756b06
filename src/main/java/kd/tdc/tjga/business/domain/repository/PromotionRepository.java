/*
 * Saves and reads records of the tjga_promotion entity through one static helper. Both read
 * methods return early with a full load when the property string is empty, and otherwise run a
 * query limited to the named fields.
 */
package kd.tdc.tjga.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description 干部调整单相关方法
 */
public class PromotionRepository {

    private static final HRBaseServiceHelper TJGA_PROMOTION_HELPER = new HRBaseServiceHelper("tjga_promotion");

    /**
     * 修改多个干部调整单
     *
     * @param promotionDys 干部调整单DyArr
     */
    public static void save(DynamicObject[] promotionDys) {
        TJGA_PROMOTION_HELPER.save(promotionDys);
    }

    /**
     * 根据主键查询干部调整单
     *
     * @param selectProperties 选择属性
     * @param pk               主键
     * @return 干部调整单DY
     */
    public static DynamicObject queryById(String selectProperties, Object pk) {
        if (HRStringUtils.isEmpty(selectProperties)) {
            return TJGA_PROMOTION_HELPER.loadSingle(pk);
        }
        // This line is reached only with a non-empty property string, so only those fields are
        // returned for the given key.
        return TJGA_PROMOTION_HELPER.queryOne(selectProperties, pk);
    }

    public static DynamicObject[] queryByQFilter(String selectProperties, QFilter[] qFilters) {
        if (HRStringUtils.isEmpty(selectProperties)) {
            return TJGA_PROMOTION_HELPER.loadDynamicObjectArray(qFilters);
        }
        // The filters are passed on unchanged, and no sort order is given.
        return TJGA_PROMOTION_HELPER.query(selectProperties, qFilters);
    }
}
