/*
 * Fetches one record of the tjga_reviewmode entity by key through a static helper. An empty
 * property string uses loadSingle, and any other string a queryOne over those fields.
 */
package kd.tdc.tjga.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description 评价方案相关方法
 */
public class ReviewModeRepository {

    private static final HRBaseServiceHelper TJGA_REVIEW_MODE_HELPER = new HRBaseServiceHelper("tjga_reviewmode");

    public static DynamicObject queryReviewModeById(String selectProperties, Object pk) {
        if (HRStringUtils.isEmpty(selectProperties)) {
            return TJGA_REVIEW_MODE_HELPER.loadSingle(pk);
        } else {
            return TJGA_REVIEW_MODE_HELPER.queryOne(selectProperties, pk);
        }
    }
}
