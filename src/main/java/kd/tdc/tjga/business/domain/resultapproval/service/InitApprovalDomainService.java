/*
 * Domain layer over InitApprovalEntityService. Each method hands its arguments to the entity
 * service unchanged and returns the result, with no checks or logic of its own. The entity service
 * is obtained from ServiceFactory once and kept in a static field shared by all instances.
 */
package kd.tdc.tjga.business.domain.resultapproval.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.domain.resultapproval.entityservice.InitApprovalEntityService;

/**
 * @description: 初始化审批单DomainService
 */
public class InitApprovalDomainService {

    /**
     * This is fetched when the class is initialized, so ServiceFactory must be able to supply the
     * service by then.
     */
    private final static InitApprovalEntityService initApprovalEntityService = ServiceFactory.getService(InitApprovalEntityService.class);

    public DynamicObject[] querySimpleDynamicObject(List<Long> pkIds){
        return initApprovalEntityService.querySimpleDynamicObject(pkIds);
    }

    public DynamicObject[] queryDynamicObjectByApproval(List<Long> approvalIds){
        return initApprovalEntityService.queryDynamicObjectByApproval(approvalIds);
    }

    public Object[] updateSimpleDynamicObject(DynamicObject[] dynamicObjects){
        return initApprovalEntityService.updateSimpleDynamicObject(dynamicObjects);
    }

    public DynamicObject[] queryDataByAssessPlanId(Long assessPlanId) {
        return initApprovalEntityService.queryDataByAssessPlanId(assessPlanId);
    }

}
