/*
 * Domain layer over ResultNoticeEntityService. Both methods forward their arguments unchanged and
 * return the result. The service comes from ServiceFactory once and is kept in a static field.
 */
package kd.tdc.tjga.business.domain.resultnotice.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.domain.resultnotice.entityservice.ResultNoticeEntityService;

/**
 * @description: 结果通知DomainService
 */
public class ResultNoticeDomainService {

    private final static ResultNoticeEntityService resultNoticeEntityService = ServiceFactory.getService(ResultNoticeEntityService.class);

    public DynamicObject[] querySimpleDynamicObject(List<Long> pkIds){
        return resultNoticeEntityService.querySimpleDynamicObject(pkIds);
    }

    public DynamicObject[] getApplyDatasByPlanId(Long planId){
        return resultNoticeEntityService.getApplyDatasByPlanId(planId);
    }
}
