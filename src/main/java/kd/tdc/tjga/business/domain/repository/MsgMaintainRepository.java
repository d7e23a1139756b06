/*
 * Reads and writes rows of the tjga_msgmaintain entity. It can look up one row by bill and entity
 * name, fetch or save single and batch records, and hand out blank objects to fill. All calls go
 * through one static helper bound to that entity.
 */
package kd.tdc.tjga.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 消息维护表相关方法
 */
public class MsgMaintainRepository {

    private static final HRBaseServiceHelper TJGA_MSGMAINTAIN_HELPER = new HRBaseServiceHelper("tjga_msgmaintain");


    public static DynamicObject queryMsg(String entityName,long billId){
        String selectFields="msgid,status, billid, entityname, ";
        QFilter billQFilter = new QFilter("billid", "=",billId);
        QFilter entityQFilter = new QFilter("entityname", "=",entityName);
        QFilter statusQFilter = new QFilter("status", "=","10");
        // All three filters must hold: the given bill id, the given entity name and a status equal
        // to the string "10".
        return TJGA_MSGMAINTAIN_HELPER.loadDynamicObject(new QFilter[]{billQFilter,entityQFilter,statusQFilter});

    }

    /**
     * 查询单个实例
     *
     * @param selectFields 查询字段
     * @param qFilters     过滤条件
     * @return 单个实例
     */
    public static DynamicObject queryOne(String selectFields, QFilter[] qFilters) {
        return TJGA_MSGMAINTAIN_HELPER.queryOne(selectFields, qFilters);
    }

    /**
     * 保存
     *
     * @param dyn 数据动态对象
     */
    public static void saveOne(DynamicObject dyn) {
        TJGA_MSGMAINTAIN_HELPER.saveOne(dyn);
    }

    /**
     * 保存
     *
     * @param dyns 数据动态对象
     */
    public static void save(DynamicObject[] dyns) {
        TJGA_MSGMAINTAIN_HELPER.save(dyns);
    }

    /**
     * 生成一个空的数据动态对象
     *
     * @return 数据动态对象
     */
    public static DynamicObject generateEmptyDynamicObject() {
        // Returns a new object of the tjga_msgmaintain type, which saveOne or save can then
        // persist.
        return TJGA_MSGMAINTAIN_HELPER.generateEmptyDynamicObject();

    }


}
