/*
 * Reads tjga_eligibility header records and tjga_eligibilityentry entry records, each through its
 * own static helper, and updates entry records. Reads by filters use a load call when no field
 * list is given and a query limited to the named fields otherwise.
 */
package kd.tdc.tjga.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * EligibilityRepository  报名资格表仓库类
 */
public class EligibilityRepository {

	private static final HRBaseServiceHelper TJGA_ELIGIBILITY_HELPER = new HRBaseServiceHelper("tjga_eligibility");
	/**
	 * Entry helper: queryEligibilityEntrys and updateEligibilitys use it, and the other methods
	 * use the header helper.
	 */
	private static final HRBaseServiceHelper TJGA_ELIGIBILITYENTRY_HELPER = new HRBaseServiceHelper("tjga_eligibilityentry");
    /**
     * 根据Id查询报名资格详情
     * @param selectProperties
     * @param pk
     * @return
     */
    public static DynamicObject queryEligibilityById( String selectProperties, Object pk ) {
        // Reads by key with the field list as given, with no fallback when it is empty.
        return TJGA_ELIGIBILITY_HELPER.queryOne(selectProperties, pk);
    }

	/**
	 * 根据过滤条件查询报名资格信息
	 * @param selectProperties
	 * @param filters
	 * @return
	 */
	public static DynamicObject queryEligibility( String selectProperties, QFilter[] filters ) {
		if (HRStringUtils.isEmpty(selectProperties)) {
			// With no field list, loads one record matching the filters; otherwise queryOne
			// returns only the named fields.
			return TJGA_ELIGIBILITY_HELPER.loadDynamicObject( filters );
		}
		return TJGA_ELIGIBILITY_HELPER.queryOne( selectProperties, filters );
	}

	/**
	 * 根据过滤条件查询报名资格信息
	 * @param selectProperties
	 * @param filters
	 * @return
	 */
	public static DynamicObject[] queryEligibilitys( String selectProperties, QFilter[] filters ) {
		if (HRStringUtils.isEmpty(selectProperties)) {
			return TJGA_ELIGIBILITY_HELPER.loadDynamicObjectArray( filters );
		}
		return TJGA_ELIGIBILITY_HELPER.query( selectProperties, filters );
	}

	/**
	 * 根据过滤条件查询报名资格分录信息
	 * @param selectProperties
	 * @param filters
	 * @return
	 */
	public static DynamicObject[] queryEligibilityEntrys( String selectProperties, QFilter[] filters ) {
		if (HRStringUtils.isEmpty(selectProperties)) {
			return TJGA_ELIGIBILITYENTRY_HELPER.loadDynamicObjectArray( filters );
		}
		return TJGA_ELIGIBILITYENTRY_HELPER.query( selectProperties, filters );
	}

	/**
	 * Updates through the entry helper, so the objects passed are written as tjga_eligibilityentry
	 * records.
	 */
	public static void updateEligibilitys(DynamicObject[] dynamicObjects) {
		TJGA_ELIGIBILITYENTRY_HELPER.update(dynamicObjects);
	}

}
