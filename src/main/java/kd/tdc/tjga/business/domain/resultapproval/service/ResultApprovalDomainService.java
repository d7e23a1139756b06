/*
 * Domain layer over ResultApprovalEntityService. Each method forwards its arguments unchanged and
 * returns the result. The variant of queryDynamicObjects that takes a field string and filters is
 * not exposed here.
 */
package kd.tdc.tjga.business.domain.resultapproval.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.domain.resultapproval.entityservice.ResultApprovalEntityService;

/**
 * @description: 结果审批单DomainService
 */
public class ResultApprovalDomainService {
    /**
     * Obtained from ServiceFactory once, when the class is initialized, and shared by all
     * instances.
     */
    private final static ResultApprovalEntityService resultApprovalEntityService = ServiceFactory.getService(ResultApprovalEntityService.class);

    public DynamicObject querySimpleDynamicObject(Long pkId) {
        return resultApprovalEntityService.querySimpleDynamicObject(pkId);
    }

    public DynamicObject querySimpleDataByBillNo(String billNo) {
        return resultApprovalEntityService.querySimpleDataByBillNo(billNo);
    }

    public int count(Long pkId) {
        return resultApprovalEntityService.count(pkId);
    }

    public void updateSimpleData(DynamicObject[] dynamicObjects){
        resultApprovalEntityService.updateSimpleData(dynamicObjects);
    }

    public DynamicObject[] queryDynamicObjects(List<Long> pkIds){
        return resultApprovalEntityService.queryDynamicObjects(pkIds);
    }
}
