/*
 * Gives static access to tjga_rankapplybasebill records through one shared helper. It reads one
 * record by key, or many by an id list or by filters, and saves one object, an array or a list.
 * The single read falls back to a load by key when no field list is given. The list save copies
 * the list into an array before saving.
 */
package kd.tdc.tjga.business.domain.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
* ApplyBillRepository  晋级申请信息表仓库类
 */
public class ApplyBillRepository {

    private static final HRBaseServiceHelper TJGA_RANKAPPLYBASEBILL_HELPER = new HRBaseServiceHelper( "tjga_rankapplybasebill" );

    /**
     * 根据Id查询晋级申请单详情
     * @param selectProperties
     * @param pk
     * @return
     */
    public static DynamicObject queryApplyBillById(String selectProperties,Object pk){
        // An empty or null field list selects loadSingle by key instead of a queryOne limited to
        // the named fields.
        if (HRStringUtils.isEmpty(selectProperties)){
            return TJGA_RANKAPPLYBASEBILL_HELPER.loadSingle( pk );
        }
        return TJGA_RANKAPPLYBASEBILL_HELPER.queryOne( selectProperties,pk );
    }

    /**
     * 根据Id查询晋级申请单详情
     * @param selectProperties
     * @param ids
     * @return
     */
    public static DynamicObject[] queryApplyBillByIds(String selectProperties, List< Long > ids){
        // 筛选
        QFilter idQFilter = new QFilter( "id", "in", ids );

        // The ids are wrapped in an in filter on id, and the field list is passed through as
        // given, with no fallback when it is empty.
        return TJGA_RANKAPPLYBASEBILL_HELPER.query(selectProperties,new QFilter[]{idQFilter});
    }

    /**
     * 根据条件查晋级申请单信息
     * @param selectProperties
     * @param qFilters
     * @return
     */
    public static DynamicObject[] queryApplyBillByFilters(String selectProperties, QFilter[] qFilters){
        return TJGA_RANKAPPLYBASEBILL_HELPER.query(selectProperties,qFilters);
    }

    /**
     * 保存数据
     * @param dyn
     */
    public static void saveOne( DynamicObject dyn ){
        TJGA_RANKAPPLYBASEBILL_HELPER.saveOne( dyn );
    }

    /**
     * 保存数组数据
     * @param dyns
     */
    public static void save( DynamicObject[] dyns ){
        TJGA_RANKAPPLYBASEBILL_HELPER.save( dyns );
    }

    /**
     * 保存数据
     * @param applyBillList
     */
    public static void save(List< DynamicObject > applyBillList){
        // A null or empty list is skipped, so no save call is made. Otherwise the elements are
        // copied in order (a list of three bills fills indexes 0 to 2) and saved in one batch.
        if (null != applyBillList && applyBillList.size() > 0) {
            DynamicObject[] applyBillSave = new DynamicObject[applyBillList.size()];
            for ( int i = 0; i < applyBillList.size(); i++) {
                applyBillSave[i] = applyBillList.get(i);
            }
            TJGA_RANKAPPLYBASEBILL_HELPER.save( applyBillSave );
        }

    }
}
