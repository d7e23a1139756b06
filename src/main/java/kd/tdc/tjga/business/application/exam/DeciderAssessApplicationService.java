/*
 * Serves decision records: it reassigns the decider, builds the status tip shown in a form header,
 * and terminates records still in the not-arranged status when their assessment plan or
 * application ends. The header path reads the form's primary key, loads only the status field and
 * passes it to the status-to-tip mapping.
 */
package kd.tdc.tjga.business.application.exam;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tjga.business.domain.repository.DeciderAssessRepository;
import kd.tdc.tjga.business.formservice.IHeadFormService;
import kd.tdc.tjga.common.enums.examarrange.ExamArrangeStatusEnum;

/**
 * 决议记录应用服务
 */
public class DeciderAssessApplicationService implements IHeadFormService {

    /**
     * 变更决议人
     * @param dyn 决议记录实体
     * @param newPersonId 新评价人id
     * @param newEmpId 新评价人员工id
     * @param newSecUserId 新安全用户id
     * @param memId 成员id
     */
    public void changeDecider(DynamicObject dyn,
                              long newPersonId, long newEmpId, long newSecUserId, long memId) {
        // All four person fields are set before a single save, so the new decider's person,
        // employee, security user and member ids are stored together.
        dyn.set("resoer", newPersonId);
        dyn.set("empresoer", newEmpId);
        dyn.set("secuser", newSecUserId);
        dyn.set("cttresoer", memId);
        DeciderAssessRepository.saveOne(dyn);
    }

    @Override
    public Map<String, Object> buildCustomParams(IFormView view, Map<String, Object> customParams) {
        Object pkValue = view.getModel().getDataEntity().getPkValue();

        // Only examinestatus is loaded, because it is all the tip mapping needs.
        DynamicObject decider = DeciderAssessRepository.queryOneById("examinestatus", pkValue);

        String deciderStatus = decider.getString("examinestatus");

        return buildCustomParams(customParams, deciderStatus);
    }

    public Map<String, Object> buildCustomParams(Map<String, Object> customParams, String deciderStatus) {

        // A null or empty status leaves the map untouched; otherwise the same map is filled in
        // place and returned.
        if(HRStringUtils.isEmpty(deciderStatus)) {
            return customParams;
        }

        // 任务状态提示
        switch (deciderStatus){
            // Each known status adds a localized statustip label plus two color values: 10 gives
            // the pending-decision label, 20 gives decided and 30 gives terminated. Any other code
            // adds nothing.
            case "10":
                customParams.put("statustip",
                        ResManager.loadKDString("待决议","DeciderAssessApplicationService_0","tdc-tjga-business",new Object[0]));
                customParams.put("fc","#FF991C");
                customParams.put("bc","#FFFBF2");
                break;
            case "20":
                customParams.put("statustip",
                        ResManager.loadKDString("已决议","DeciderAssessApplicationService_1","tdc-tjga-business",new Object[0]));
                customParams.put("fc","#1BA854");
                customParams.put("bc","#F2FFF5");
                break;
            case "30":
                customParams.put("statustip",
                        ResManager.loadKDString("已终止","DeciderAssessApplicationService_2","tdc-tjga-business",new Object[0]));
                customParams.put("fc","#666666");
                customParams.put("bc","#F5F5F5");
                break;
            default:
        }

        return customParams;
    }

    /**
     * 终止评议计划对应的决议记录
     */
    public void terminatedByAssessPlan(List<Long> assessPlans) {
        String selectFields = "examinestatus";
        QFilter assessPlanQFilter = new QFilter("assessplan", "in", assessPlans);
        // Only records still in the not-arranged status are terminated; records in any other
        // status keep their status.
        QFilter statusQFilter = new QFilter("examinestatus", QCP.equals, ExamArrangeStatusEnum.NOT_ARRANGED.getStatus());
        // Only examinestatus is selected, since it is the one field changed and saved.
        DynamicObject[] dyns = DeciderAssessRepository.query(selectFields, new QFilter[] { assessPlanQFilter, statusQFilter });

        for (DynamicObject dyn : dyns)
        {
            dyn.set("examinestatus", ExamArrangeStatusEnum.TERMINATED.getStatus());
        }
        // All changed records are saved in one call, which also runs when the query found nothing.
        DeciderAssessRepository.save(dyns);
    }

    /**
     * 终止评议申请对应的决议记录
     */
    public void terminatedByApply(List<Long> applyBillId) {
        String selectFields = "examinestatus";
        // Uses the same rule as the plan-based termination, but matches on assessapply instead of
        // assessplan.
        QFilter applyQFilter = new QFilter("assessapply", QCP.in, applyBillId);
        QFilter statusQFilter = new QFilter("examinestatus", QCP.equals, ExamArrangeStatusEnum.NOT_ARRANGED.getStatus());
        DynamicObject[] dyns = DeciderAssessRepository.query(selectFields, new QFilter[] { applyQFilter, statusQFilter });

        for (DynamicObject dyn : dyns)
        {
            dyn.set("examinestatus", ExamArrangeStatusEnum.TERMINATED.getStatus());
        }
        DeciderAssessRepository.save(dyns);
    }
}
