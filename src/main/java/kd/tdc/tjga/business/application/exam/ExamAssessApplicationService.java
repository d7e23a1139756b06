/*
 * Serves assessment records: it reassigns the examiner, builds the colored status tip for the form
 * header, and terminates records still waiting for assessment when their assessment plan or
 * application ends. Termination selects waiting records using the exam status enum but writes the
 * terminated status from the exam arrange status enum. One overload also records who ended each
 * record and when.
 */
package kd.tdc.tjga.business.application.exam;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tjga.business.domain.repository.ExamineAssessRepository;
import kd.tdc.tjga.business.formservice.IHeadFormService;
import kd.tdc.tjga.common.enums.ExamStatusEnum;
import kd.tdc.tjga.common.enums.examarrange.ExamArrangeStatusEnum;

/**
 * 评议记录应用服务
 */
public class ExamAssessApplicationService implements IHeadFormService {

    /**
     * 变更评议人
     * @param dyn 评议记录实体
     * @param newPersonId 新评价人id
     * @param newEmpId 新评价人员工id
     * @param newSecUserId 新安全用户id
     * @param memId 成员id
     */
    public void changeExaminer(DynamicObject dyn,
                               long newPersonId, long newEmpId, long newSecUserId, long memId) {
        // All four person fields change before one save, so the record never holds a mix of old
        // and new assessor ids.
        dyn.set("resoer", newPersonId);
        dyn.set("empresoer", newEmpId);
        dyn.set("secuser", newSecUserId);
        dyn.set("cttresoer", memId);
        ExamineAssessRepository.saveOne(dyn);
    }

    @Override
    public Map<String, Object> buildCustomParams(IFormView view, Map<String, Object> customParams) {
        Object pkValue = view.getModel().getDataEntity().getPkValue();

        // The record is looked up by the form's primary key, and only examinestatus is loaded.
        QFilter filter = new QFilter("id", QCP.equals, pkValue);

        DynamicObject dyn = ExamineAssessRepository.queryOneExamineAssess("examinestatus", new QFilter[]{filter});

        String examineStatus = dyn.getString("examinestatus");

        // A null or empty status returns the map unchanged; otherwise the same map is filled in
        // place and returned.
        if(HRStringUtils.isEmpty(examineStatus)) {
            return customParams;
        }

        // 任务状态提示
        switch (examineStatus){
            // Status 10 gets the pending-assessment label, 20 gets assessed and 30 gets
            // terminated, each with two color values; an unknown code adds no entries.
            case "10":
                customParams.put("statustip",
                        ResManager.loadKDString("待评议","ExamAssessApplicationService_0","tdc-tjga-business",new Object[0]));
                customParams.put("fc","#FF991C");
                customParams.put("bc","#FFFBF2");
                break;
            case "20":
                customParams.put("statustip",
                        ResManager.loadKDString("已评议","ExamAssessApplicationService_1","tdc-tjga-business",new Object[0]));
                customParams.put("fc","#1BA854");
                customParams.put("bc","#F2FFF5");
                break;
            case "30":
                customParams.put("statustip",
                        ResManager.loadKDString("已终止","ExamAssessApplicationService_2","tdc-tjga-business",new Object[0]));
                customParams.put("fc","#666666");
                customParams.put("bc","#F5F5F5");
                break;
            default:
        }

        return customParams;
    }

    public void terminatedByAssessPlan(List<Long> assessPlans) {
        String selectFields = "examinestatus";
        QFilter assessPlanQFilter = new QFilter("assessplan", "in", assessPlans);
        // Only records still waiting for assessment are terminated; records in any other status
        // are left alone.
        QFilter statusQFilter = new QFilter("examinestatus", QCP.equals, ExamStatusEnum.WAIT_EXAM.getValue());
        // Only examinestatus is loaded, since it is the one field changed.
        DynamicObject[] dyns = ExamineAssessRepository.queryExamineAssess(selectFields, new QFilter[] { assessPlanQFilter, statusQFilter });

        for (DynamicObject dyn : dyns) {
            dyn.set("examinestatus", ExamArrangeStatusEnum.TERMINATED.getStatus());
        }
        // One batch save covers every matched record, and it still runs when none matched.
        ExamineAssessRepository.save(dyns);
    }

    public void terminatedByApply(List<Long> applyBillId) {
        String selectFields = "examinestatus";
        QFilter applyQFilter = new QFilter("assessapply", QCP.in, applyBillId);
        // Uses the same selection as the plan-based method, but matches on assessapply.
        QFilter statusQFilter = new QFilter("examinestatus", QCP.equals, ExamStatusEnum.WAIT_EXAM.getValue());
        DynamicObject[] dyns = ExamineAssessRepository.queryExamineAssess(selectFields, new QFilter[] { applyQFilter, statusQFilter });

        for (DynamicObject dyn : dyns) {
            dyn.set("examinestatus", ExamArrangeStatusEnum.TERMINATED.getStatus());
        }
        ExamineAssessRepository.save(dyns);
    }


    public void terminatedByApply(List<Long> applyBillId, DynamicObject deciderUser) {
        QFilter applyQFilter = new QFilter("assessapply", QCP.in, applyBillId);
        QFilter statusQFilter = new QFilter("examinestatus", QCP.equals, ExamStatusEnum.WAIT_EXAM.getValue());
        // handler and handletime are selected as well because this overload sets them, recording
        // the given deciding user and the current time on each terminated record.
        DynamicObject[] dyns = ExamineAssessRepository.queryExamineAssess("examinestatus,handler,handletime",
                new QFilter[] { applyQFilter, statusQFilter });

        for (DynamicObject dyn : dyns) {
            dyn.set("examinestatus", ExamArrangeStatusEnum.TERMINATED.getStatus());
            dyn.set("handler", deciderUser);
            dyn.set("handletime", new Date());
        }
        ExamineAssessRepository.save(dyns);
    }

}
