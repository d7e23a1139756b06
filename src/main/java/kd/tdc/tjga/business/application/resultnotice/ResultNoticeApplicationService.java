/*
 * Thin application-layer entry point for result notices: both methods hand their argument to a
 * shared ResultNoticeDomainService, obtained once from ServiceFactory when the class loads, and
 * return its DynamicObject array unchanged.
 */
package kd.tdc.tjga.business.application.resultnotice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.domain.resultnotice.service.ResultNoticeDomainService;

public class ResultNoticeApplicationService {

    private static final ResultNoticeDomainService resultNoticeDomainService = ServiceFactory.getService(ResultNoticeDomainService.class);

    public DynamicObject[] getApplyDatas(List<Long> pkIds) {
        return resultNoticeDomainService.querySimpleDynamicObject(pkIds);
    }

    public DynamicObject[] getApplyDatasByPlanId(Long planId) {
        return resultNoticeDomainService.getApplyDatasByPlanId(planId);
    }
}
