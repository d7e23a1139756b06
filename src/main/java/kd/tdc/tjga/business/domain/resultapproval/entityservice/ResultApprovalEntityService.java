/*
 * Reads and updates bills of the tjga_resultapproval entity. Lookups by id, by a list of ids or by
 * bill number load a small field set that includes the applybasedata field of the approvalentry
 * entry. count returns how many bills have a given id, which is 0 when none does. A free query
 * lets the caller choose fields, and updateSimpleData writes changed objects back.
 */
package kd.tdc.tjga.business.domain.resultapproval.entityservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @description: 结果审批单EntityService
 */
public class ResultApprovalEntityService {
    private final static HRBaseServiceHelper HELPER = new HRBaseServiceHelper("tjga_resultapproval");

    public DynamicObject querySimpleDynamicObject(Long pkId) {
        QFilter filter = new QFilter("id", QCP.equals, pkId);
        return HELPER.queryOne("id,billno,billstatus,creator,createtime,approvalentry.applybasedata", new QFilter[]{filter});
    }

    public DynamicObject querySimpleDataByBillNo(String billNo) {
        QFilter filter = new QFilter("billno", QCP.equals, billNo);
        // Only the id and the entry field are loaded here, not the header fields that the id
        // lookups add.
        return HELPER.queryOne("id,approvalentry.applybasedata", new QFilter[]{filter});
    }

    public int count(Long pkId) {
        QFilter filter = new QFilter("id", QCP.equals, pkId);
        // The helper's count takes the entity name explicitly, so it is passed again here.
        return HELPER.count("tjga_resultapproval", new QFilter[]{filter});
    }

    public void updateSimpleData(DynamicObject[] dynamicObjects){
        HELPER.update(dynamicObjects);
    }

    public DynamicObject[] queryDynamicObjects(List<Long> pkIds){
        QFilter filter = new QFilter("id", QCP.in, pkIds);
        return HELPER.query("id,billno,billstatus,creator,createtime,approvalentry.applybasedata", new QFilter[]{filter});
    }

    /**
     * An empty field string loads full objects with every property. Otherwise only the listed
     * fields are queried.
     */
    public DynamicObject[] queryDynamicObjects(String selectFields,QFilter[] qFilters){
        if(HRStringUtils.isEmpty(selectFields))
            return HELPER.loadDynamicObjectArray(qFilters);
        else
            return HELPER.query(selectFields, qFilters);
    }

}
