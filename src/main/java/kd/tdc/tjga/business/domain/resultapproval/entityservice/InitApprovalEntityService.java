/*
 * Queries and updates records of the tjga_empapply entity. All three queries load the fixed field
 * list in SELECT_PROPERTIES and differ only in their filters. One filters by record ids, one by
 * the approvalid field, and one by assessment plan together with fixed approval and assessment
 * statuses. updateSimpleDynamicObject writes objects back through the same helper, so records read
 * here can be changed and passed to it.
 */
package kd.tdc.tjga.business.domain.resultapproval.entityservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tjga.common.enums.AssessStatusEnum;

/**
 * @description: 初始化审批单EntityService
 */
public class InitApprovalEntityService {
    private final static HRBaseServiceHelper HELPER = new HRBaseServiceHelper("tjga_empapply");
    /**
     * The names are joined with commas into one field string, so a field added here is loaded by
     * every query in this class.
     */
    private final static String SELECT_PROPERTIES =
            String.join(",",
                    "id",
                    "candidateapproval",
                    "assessresult",
                    "promoentry",
                    "person",
                    "resoluteresjudge",
                    "applytype",
                    "resoluteres",
                    "approvalid",
                    "approvalstatus",
                    "assessplan",
                    "billno",
                    "submiter",
                    "assessstatus",
                    "assessnode",
                    "actvid",
                    "instanceid"
            );

    public DynamicObject[] querySimpleDynamicObject(List<Long> pkIds){
        QFilter filter = new QFilter("id", QCP.in, pkIds);
        return HELPER.query(SELECT_PROPERTIES, new QFilter[]{filter});
    }

    public DynamicObject[] queryDynamicObjectByApproval(List<Long> approvalIds){
        QFilter filter = new QFilter("approvalid", QCP.in, approvalIds);
        return HELPER.query(SELECT_PROPERTIES, new QFilter[]{filter});
    }

    /**
     * The three filters are combined, so a record is returned only if it belongs to the plan, its
     * approvalstatus equals the literal 10, and its assessstatus equals the value of
     * AssessStatusEnum.PROCESSING.
     */
    public DynamicObject[] queryDataByAssessPlanId(Long assessPlanId) {
        QFilter planFilter = new QFilter("assessplan", QCP.equals, assessPlanId);
        QFilter approvalStatusFilter = new QFilter("approvalstatus", QCP.equals, "10");
        QFilter assessStatusFilter = new QFilter("assessstatus", QCP.equals, AssessStatusEnum.PROCESSING.getValue());
        return HELPER.query(SELECT_PROPERTIES, new QFilter[]{planFilter,approvalStatusFilter,assessStatusFilter});
    }

    /**
     * Returns the helper's update result unchanged to the caller.
     */
    public Object[] updateSimpleDynamicObject(DynamicObject[] dynamicObjects){
        return HELPER.update(dynamicObjects);
    }


}
