/*
 * Fetches one record of the tjga_reviewform entity by primary key. It loads the full record when
 * no property string is given, and otherwise queries only the named fields.
 */
package kd.tdc.tjga.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description 评价表方案相关方法
 */
public class ReviewFormRepository {

    private static final HRBaseServiceHelper TJGA_REVIEWFORM_HELPER = new HRBaseServiceHelper("tjga_reviewform");

    public static DynamicObject queryReviewFormById(String selectProperties, Object pk) {
        if (HRStringUtils.isEmpty(selectProperties)) {
            return TJGA_REVIEWFORM_HELPER.loadSingle(pk);
        } else {
            return TJGA_REVIEWFORM_HELPER.queryOne(selectProperties, pk);
        }
    }
}
