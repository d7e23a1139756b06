/*
 * A scheduled task that triggers growth-record changes for passed assessments. It first selects
 * assessment apply bills whose plan is assessing or completed and already in effect as of today,
 * whose assessment is completed and whose result is pass. It then loads the records tied to those
 * bills that are waiting to sync or failed to sync, and passes them with today's date to the
 * change service. Finally it recounts assessed and passed people on the plans of the selected
 * bills.
 */
package kd.tdc.tjga.business.task;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.application.assessplan.AssessPlanApplicationService;
import kd.tdc.tjga.business.application.external.ChgService;
import kd.tdc.tjga.business.domain.repository.JobRankApplyRepository;
import kd.tdc.tjga.business.domain.repository.tdcs.TJGARecordRepository;
import kd.tdc.tjga.common.enums.AssessPlanStatusEnum;
import kd.tdc.tjga.common.enums.AssessResultEnum;
import kd.tdc.tjga.common.enums.AssessStatusEnum;
import kd.tdc.tjga.common.enums.tjgarecord.TjgaRecordSyncStatusEnum;

/**
 * 定时任务 满足一定条件 触发成长档案变动
 */
public class AssessResultEffectTask extends AbstractTask {

    /**
     * Both services are resolved once at class load and shared by every run of the task.
     */
    private static final ChgService CHG_SERVICE = ServiceFactory.getService(ChgService.class);
    private static final AssessPlanApplicationService ASSESS_PLAN_APPLICATION_SERVICE = ServiceFactory.getService(AssessPlanApplicationService.class);

    /**
     * The current date is truncated to the day, so a plan whose effect time falls later today is
     * not yet included.
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // 当前时间
        Date currDate = HRDateTimeUtils.truncateDate(new Date());
        // 测评计划状态
        List<String> planStatusList = Arrays.asList(AssessPlanStatusEnum.ASSESSING.getValue(), AssessPlanStatusEnum.COMPLETED.getValue());
        // 测评计划状态为测评中或已完成
        QFilter planStatus = new QFilter("assessplan.planstatus", "in", planStatusList);
        // 测评计划生效时间小于等于当前时间
        QFilter planEffectTime = new QFilter("assessplan.effecttime", "<=", currDate);
        // 测评状态已完成
        QFilter assessStatus = new QFilter("assessstatus", "=", AssessStatusEnum.COMPLETED.getValue());
        // 测评结果通过
        QFilter assessRes = new QFilter("assessresult", "=", AssessResultEnum.PASS.getValue());

        // Only the id and the plan reference are loaded; the plan id is read later through
        // "assessplan.id".
        String selectField = "id,assessplan";
        // 测评申请单
        DynamicObject[] applyBillDys = JobRankApplyRepository.queryJobRankApply(selectField, new QFilter[]{planEffectTime, planStatus, assessStatus, assessRes});
        // These ids link the bills to records through the record field "applybillid".
        List<Long> applyBillIds = Arrays.stream(applyBillDys).map(row -> row.getLong("id")).collect(Collectors.toList());

        // 待同步或同步失败的档案记录
        QFilter syncStatusQFilter = new QFilter("syncstatus", "in", Arrays.asList(
                TjgaRecordSyncStatusEnum.WAIT_SYNC.getCode(),
                TjgaRecordSyncStatusEnum.FAIL_SYNC.getCode()
        ));
        QFilter applyBillQFilter = new QFilter("applybillid", "in", applyBillIds);
        // Records already synced are excluded, so each run retries failed records and picks up new
        // waiting ones.
        DynamicObject[] records = TJGARecordRepository.query("", new QFilter[]{applyBillQFilter, syncStatusQFilter});

        // 调用生效接口触发变动
        CHG_SERVICE.effectChg(currDate, records);

        // 更新测评计划上测评人数和通过人数
        List<Long> planIds = Arrays.stream(applyBillDys).map(row -> row.getLong("assessplan.id")).collect(Collectors.toList());
        // The list holds one plan id per selected bill, so a plan with several bills appears
        // several times.
        ASSESS_PLAN_APPLICATION_SERVICE.updateAssessAndPassNumByPlanIds(planIds);

    }
}
