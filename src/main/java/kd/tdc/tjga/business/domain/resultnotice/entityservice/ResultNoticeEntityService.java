/*
 * Reads tjga_empapply records for result notices, using field lists different from those of the
 * initial approval service. The id query adds the examoverall field of the reviewevaluateentry
 * entry. The plan query adds adminorghis and promotionid instead.
 */
package kd.tdc.tjga.business.domain.resultnotice.entityservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @description: 结果通知EntityService
 */
public class ResultNoticeEntityService {
    private final static HRBaseServiceHelper HELPER = new HRBaseServiceHelper("tjga_empapply");

    public DynamicObject[] querySimpleDynamicObject(List<Long> pkIds){
        QFilter filter = new QFilter("id", QCP.in, pkIds);
        return HELPER.query("id,assessresult,assessplan,promoentry,reviewevaluateentry.examoverall,person", new QFilter[]{filter});
    }

    public DynamicObject[] getApplyDatasByPlanId(Long planId){
        QFilter filter = new QFilter("assessplan", QCP.equals, planId);
        return HELPER.query("id,assessresult,assessplan,adminorghis,promotionid,promoentry,person", new QFilter[]{filter});
    }
}
