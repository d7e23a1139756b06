/*
 * Stores and loads records of the tdcs_tjgarecord entity through one shared static helper. Callers
 * create a new record with generateEmptyDynamicObject, fill it, and pass it to saveOne, or pass
 * several to save. Reads go by the applybillid field, for one bill or a list of bills, and a free
 * query lets the caller pick fields and filters.
 */
package kd.tdc.tjga.business.domain.repository.tdcs;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @projectName: tjga
 * @package: kd.tdc.tjga.business.domain.repository.tdcs
 * @className: TJGARecordRepository
 * @description: 记录信息仓库
 */
public class TJGARecordRepository {

    private static final HRBaseServiceHelper TDCS_TJGARECORD_HELPER = new HRBaseServiceHelper("tdcs_tjgarecord");

    public static void save(DynamicObject[] dyns) {
        TDCS_TJGARECORD_HELPER.save(dyns);
    }

    public static void saveOne(DynamicObject dyn){
        TDCS_TJGARECORD_HELPER.saveOne(dyn);
    }

    public static DynamicObject generateEmptyDynamicObject() {
        return TDCS_TJGARECORD_HELPER.generateEmptyDynamicObject();
    }

    /**
     * Loads the record with every property whose applybillid equals the given id. It returns a
     * single object, not an array.
     */
    public static DynamicObject queryOne(Long applyBillId) {
        QFilter applyBillQFilter = new QFilter("applybillid", QCP.equals, applyBillId);
        return TDCS_TJGARECORD_HELPER.loadDynamicObject(applyBillQFilter);
    }

    /**
     * Same match for many bills through an in filter, again loading every property of each record.
     */
    public static DynamicObject[] query(List<Long> applyBillIds) {
        QFilter applyBillQFilter = new QFilter("applybillid", QCP.in, applyBillIds);
        return TDCS_TJGARECORD_HELPER.loadDynamicObjectArray(new QFilter[]{applyBillQFilter});
    }

    /**
     * An empty field string loads full objects. Otherwise only the named comma-separated fields
     * are queried, so callers that read other properties must list them.
     */
    public static DynamicObject[] query(String selectProperties,QFilter[] qFilters) {
        if(HRStringUtils.isEmpty(selectProperties))
            return TDCS_TJGARECORD_HELPER.loadDynamicObjectArray(qFilters);
        else
            return TDCS_TJGARECORD_HELPER.query(selectProperties,qFilters);
    }

}
