/*
 * Saves batches of rows of the tjga_promotionentry entity through a static helper bound to that
 * entity, and offers no read method.
 */
package kd.tdc.tjga.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 干部调整单分录相关方法
 */
public class PromotionEntryRepository {

    private static final HRBaseServiceHelper TJGA_PROMOTIONENTRY_HELPER
            = new HRBaseServiceHelper("tjga_promotionentry");


	/**
	 * 修改干部调整单分录
	 *
	 * @param promotionEntryDys 干部调整单分录DyArr
	 */
	public static void save(DynamicObject[] promotionEntryDys) {
		TJGA_PROMOTIONENTRY_HELPER.save(promotionEntryDys);
	}
}
