/*
 * Reads, saves and deletes tjga_examschedule records through one shared static helper, and checks
 * whether an application has a handled schedule row. Callers can get a blank object, fill it and
 * save it. Reads go by key, by filters or by a key array, and deletes go by filters.
 */
package kd.tdc.tjga.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
* ExamArrangeRepository  考试排考计划表仓库类
 */
public class ExamArrangeRepository {

    private static final HRBaseServiceHelper TJGA_EXAM_SCHEDULE_HELPER = new HRBaseServiceHelper( "tjga_examschedule" );

    /**
     * 根据Id查询排考计划详情
     * @param selectProperties
     * @param pk
     * @return
     */
    public static DynamicObject queryExamArrangeById( String selectProperties, Object pk ){
        // An empty field list loads the record by key with loadSingle; otherwise queryOne fetches
        // only the named fields.
        if (HRStringUtils.isEmpty(selectProperties)){
            return TJGA_EXAM_SCHEDULE_HELPER.loadSingle( pk );
        }
        return TJGA_EXAM_SCHEDULE_HELPER.queryOne( selectProperties,pk );
    }

    /**
     * 根据条件查排考计划
     * @param selectProperties
     * @param qFilters
     * @return
     */
    public static DynamicObject[] queryExamArranges(String selectProperties, QFilter[] qFilters){
        return TJGA_EXAM_SCHEDULE_HELPER.query(selectProperties, qFilters);
    }

    /**
     * 根据Id数组加载排考计划
     * @param pkArray
     * @return
     */
    public static DynamicObject[] load(Object[] pkArray ){
        return TJGA_EXAM_SCHEDULE_HELPER.loadDynamicObjectArray( pkArray );
    }

    /**
     * 保存数据
     * @param dyn
     */
    public static void saveOne( DynamicObject dyn ){
        TJGA_EXAM_SCHEDULE_HELPER.saveOne( dyn );
    }

    public static void save( DynamicObject[] dyns ){
        TJGA_EXAM_SCHEDULE_HELPER.save( dyns );
    }


    public static DynamicObject generateEmptyDynamicObject() {
        return TJGA_EXAM_SCHEDULE_HELPER.generateEmptyDynamicObject();
    }

    public static void deleteByFilter(QFilter[] qFilters){
        TJGA_EXAM_SCHEDULE_HELPER.deleteByFilter( qFilters );
    }

    /**
     * 判断晋级申请是否在排考计划中
     * @param applyBillId
     * @return
     */
    public static boolean isExistsByApplyBillId(long applyBillId){
        // All three filters must hold: a row for this application, a handler id above 0 and a
        // handle time that is set. For application 7, a row with handler 0 or no handle time makes
        // the result false.
        QFilter applyBillQFilter = new QFilter( "assessapply", "=", applyBillId);
        QFilter handlerQFilter = new QFilter( "handler", ">", 0L );
        QFilter handleTimeQFilter = new QFilter( "handletime", "is not null", null );
        return TJGA_EXAM_SCHEDULE_HELPER.isExists(new QFilter[] {applyBillQFilter, handleTimeQFilter, handlerQFilter});
    }
}
