/*
 * Recomputes per-plan application statistics and offers two lookups. Both public update entry
 * points load plan rows with id, applynum, passnum and passrate and pass them to
 * updateAssessAndPassNum(DynamicObject[]). That method loads the job-rank applications in
 * processing or completed status for those plans and counts applications and passes per plan. It
 * then writes the counts and the rate onto the same rows and saves the whole array in one call.
 */
package kd.tdc.tjga.business.application.assessplan;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tjga.business.domain.repository.AssessPlanRepository;
import kd.tdc.tjga.business.domain.repository.JobRankApplyRepository;
import kd.tdc.tjga.business.domain.service.assessplan.IAssessPlanDomainService;
import kd.tdc.tjga.common.enums.AssessPlanStatusEnum;
import kd.tdc.tjga.common.enums.AssessResultEnum;
import kd.tdc.tjga.common.enums.AssessStatusEnum;

/**
 * @Description : 评估计划业务类
 * <p>
 */
public class AssessPlanApplicationService {

    /**
     * Query one assess plan by id
     *
     * @param selectProperties 指定属性
     * @param pk               主键
     */
    public DynamicObject queryAssessPlanById(String selectProperties, Object pk) {
        return IAssessPlanDomainService.getInstance().queryAssessPlanById(selectProperties, pk);
    }


    /**
     * @param planIds 评估计划Id集合
     */
    public void updateAssessAndPassNumByPlanIds(List<Long> planIds) {
        String selectFields = "id, applynum, passnum, passrate";
        QFilter idQFilter = new QFilter("id", "in", planIds);

        // Selects exactly the four fields that updateAssessAndPassNum reads or writes.
        DynamicObject[] planDyns = AssessPlanRepository.queryAssessPlans(selectFields, new QFilter[]{idQFilter});
        updateAssessAndPassNum(planDyns);
    }

    /**
     * @Description : 更新评估中的计划，以及今天及以后生效的已完成计划的申请人数和通过人数
     */
    public void updateAssessAndPassNum() {
        String selectFields = "id, applynum, passnum, passrate";
        QFilter status = new QFilter("planstatus", "=", AssessPlanStatusEnum.ASSESSING.getValue());
        QFilter finished = new QFilter("planstatus", "=", AssessPlanStatusEnum.COMPLETED.getValue())
                .and(new QFilter("effecttime", ">=", HRDateTimeUtils.truncateDate(new Date())));
        // The combined condition matches plans still assessing, or completed plans whose effect
        // time is on or after the truncated current date.
        status.or(finished);
        DynamicObject[] planDyns = AssessPlanRepository.queryAssessPlans(selectFields, new QFilter[]{status});
        updateAssessAndPassNum(planDyns);
    }

    /**
     * @param planDyns 评估计划集合
     */
    public void updateAssessAndPassNum(DynamicObject[] planDyns) {
        List<Long> planIds = Arrays.stream(planDyns)
                .map(row -> {
                    // Each row's rate is reset while its id is collected; the loop below then
                    // writes final values for every row.
                    row.set("passrate", new BigDecimal("0.0"));
                    return row.getLong("id");
                })
                .collect(Collectors.toList());


        // 申请中和已完成的评估明细
        QFilter planQFilter = new QFilter("assessplan", "in", planIds);
        QFilter statusQFilter = new QFilter("assessstatus", "in",
                Arrays.asList(AssessStatusEnum.PROCESSING.getValue(), AssessStatusEnum.COMPLETED.getValue()));
        String assessSelectFields = "assessplan, assessstatus, assessresult";
        // Only applications in processing or completed status count toward applynum; other
        // statuses are ignored.
        DynamicObject[] assessDyns = JobRankApplyRepository.queryJobRankApply(assessSelectFields, new QFilter[]{planQFilter, statusQFilter});

        // Duplicate plan ids in the input make Collectors.toMap throw IllegalStateException before
        // anything is saved.
        Map<Long, DynamicObject> planMap = Arrays.stream(planDyns)
                .collect(Collectors.toMap(
                        row -> row.getLong("id"),
                        row -> row
                ));
        Map<Long, List<DynamicObject>> assessMap = Arrays.stream(assessDyns)
                .collect(Collectors.groupingBy(row -> row.getLong("assessplan.id")));

        planMap.forEach((id, plan) -> {
            // A plan with no matching applications gets an empty list, so it is saved with 0
            // applicants, 0 passes and a 0.0 rate.
            List<DynamicObject> dyns = assessMap.get(id) == null ? new ArrayList<>() : assessMap.get(id);

            int applyNum = dyns.size();
            long passNum = dyns.stream()
                    .filter(row -> HRStringUtils.equals(row.getString("assessresult"), AssessResultEnum.PASS.getValue()))
                    .count();

            BigDecimal passPercent = new BigDecimal("0.0");
            // The applyNum check avoids 0/0, which as a double is NaN and would make
            // BigDecimal.valueOf throw; with no passes the rate stays 0.0. Example: 2 passes out
            // of 3 applications gives 66.666…, rounded half-up to one decimal as 66.7.
            if (applyNum != 0 && passNum != 0) {
                passPercent = BigDecimal.valueOf((double) passNum / applyNum * 100).setScale(1, RoundingMode.HALF_UP);
            }

            plan.set("applynum", applyNum);
            plan.set("passnum", (int) passNum);
            plan.set("passrate", passPercent.doubleValue());
        });

        // Persists every row in the batch, including rows whose counts did not change.
        AssessPlanRepository.saveAssessPlanDys(planDyns);
    }

    /**
     * Calls the remote service by app, service and method name, passing the current user id first;
     * the result is cast to AuthorizedOrgResult, so any other return type fails with
     * ClassCastException.
     */
    public AuthorizedOrgResult getUserAdminOrgs(String entityNumber, String permItemId, String propKey, HashMap<Object, Object> customParam){
        return (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService(
                "hrcs",
                "IHRCSBizDataPermissionService",
                "getUserAdminOrgs",
                new Object[]{RequestContext.get().getCurrUserId(),"326PLYR3VT8A" , entityNumber, permItemId, propKey, customParam});
    }
}
