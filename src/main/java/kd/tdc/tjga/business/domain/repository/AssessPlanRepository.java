/*
 * Reads and saves tjga_assessplan records through one shared static helper. Reads go by one key,
 * by an array of keys or by filters, and saves take one object or an array. Each read picks its
 * helper call by whether a field list was given.
 */
package kd.tdc.tjga.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * AssessPlanRepository  评审安排表仓库类
 */
public class AssessPlanRepository {

    private static final HRBaseServiceHelper TJGA_ASSESSPLAN_HELPER = new HRBaseServiceHelper("tjga_assessplan");

    /**
     * 根据Id查询评审安排详情
     * @param selectProperties
     * @param pk
     * @return
     */
    public static DynamicObject queryAssessPlanById(String selectProperties,Object pk){
        // An empty or null field list loads by key with loadSingle; otherwise queryOne limits the
        // read to the named fields.
        if (HRStringUtils.isEmpty(selectProperties)){
            return TJGA_ASSESSPLAN_HELPER.loadSingle( pk );
        }
       return TJGA_ASSESSPLAN_HELPER.queryOne( selectProperties,pk );
    }

    /**
     * 根据Id查询评审安排详情
     * @param selectProperties
     * @param pks
     * @return
     */
    public static DynamicObject[] queryAssessPlanByIds(String selectProperties, Object[] pks){
        // Both branches load by the key array; when a field list is present, it is passed to the
        // two-argument loadDynamicObjectArray.
        if (HRStringUtils.isEmpty(selectProperties)){
            return TJGA_ASSESSPLAN_HELPER.loadDynamicObjectArray( pks );
        }
        return TJGA_ASSESSPLAN_HELPER.loadDynamicObjectArray( selectProperties,pks );
    }

    /**
     * 根据条件查询评审安排信息
     * @param selectProperties
     * @param filters
     * @return
     */
    public static DynamicObject[] queryAssessPlans(String selectProperties, QFilter[] filters){
        // Filter reads follow the same rule and load with the filters alone when no field list is
        // given.
        if (HRStringUtils.isEmpty(selectProperties)){
            return TJGA_ASSESSPLAN_HELPER.loadDynamicObjectArray( filters );
        }
        return TJGA_ASSESSPLAN_HELPER.query( selectProperties,filters );
    }


    /**
     * 保存评审安排
     * @param assessPlanDys
     */
    public static void saveAssessPlanDys(DynamicObject[] assessPlanDys){
        TJGA_ASSESSPLAN_HELPER.save( assessPlanDys );
    }

    /**
     * 保存评审安排
     * @param assessPlanDy
     */
    public static void saveAssessPlan(DynamicObject assessPlanDy){
        TJGA_ASSESSPLAN_HELPER.saveOne( assessPlanDy );
    }

}
