/*
 * Implements the assess plan domain operations. Plain lookups and saves go straight to
 * AssessPlanRepository. Termination runs terminateAssessPlan, which first calls handleFlow.
 * handleFlow closes every tjga_empapply bill of the plans, including their unarranged exam rows
 * through updateExamEntryTerminated, saves the bills and syncs their records. It then has the exam
 * arrangement, exam assessment, decider assessment and result approval services terminate their
 * data. Only after that are the plans marked in memory and handed to the plan application service
 * for the assess and pass counts. endAssessPlan sets an effective date and COMPLETED status and
 * saves the plans.
 */
package kd.tdc.tjga.business.domain.service.impl.assessplan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.application.arrange.ExamArrangeApplicationService;
import kd.tdc.tjga.business.application.assessplan.AssessPlanApplicationService;
import kd.tdc.tjga.business.application.exam.DeciderAssessApplicationService;
import kd.tdc.tjga.business.application.exam.ExamAssessApplicationService;
import kd.tdc.tjga.business.application.resultapproval.ResultApprovalApplicationService;
import kd.tdc.tjga.business.application.service.tjgarecord.TJGARecordService;
import kd.tdc.tjga.business.domain.repository.AssessPlanRepository;
import kd.tdc.tjga.business.domain.service.assessplan.IAssessPlanDomainService;
import kd.tdc.tjga.common.enums.AssessPlanStatusEnum;
import kd.tdc.tjga.common.enums.AssessStatusEnum;
import kd.tdc.tjga.common.enums.examarrange.ExamArrangeStatusEnum;

/**
 * 评价计划实体领域服务实现
 */
public class AssessPlanDomainService implements IAssessPlanDomainService {

    /**
     * Used only by endAssessPlan to log a failed parse of the effective date string.
     */
    private static final Log LOGGER = LogFactory.getLog(AssessPlanDomainService.class);
    /**
     * Each application service is fetched once from ServiceFactory when the class loads and is
     * shared by every instance; only the plan service is used outside handleFlow.
     */
    private static final AssessPlanApplicationService ASSESS_PLAN_APPLICATION_SERVICE =
            ServiceFactory.getService(AssessPlanApplicationService.class);
    private static final ExamArrangeApplicationService EXAM_ARRANGE_APPLICATION_SERVICE =
            ServiceFactory.getService(ExamArrangeApplicationService.class);
    private static final ExamAssessApplicationService EXAM_ASSESS_APPLICATION_SERVICE =
            ServiceFactory.getService(ExamAssessApplicationService.class);
    private static final DeciderAssessApplicationService DECIDER_ASSESS_APPLICATION_SERVICE =
            ServiceFactory.getService(DeciderAssessApplicationService.class);
    private static final ResultApprovalApplicationService RESULT_APPROVAL_APPLICATION_SERVICE =
            ServiceFactory.getService(ResultApprovalApplicationService.class);

    /**
     * 查询单个评价计划
     *
     * @param selectProperties 选择字段
     * @param pk               主键
     * @return 评价计划动态对象
     */
    @Override
    public DynamicObject queryAssessPlanById(String selectProperties, Object pk) {
        return AssessPlanRepository.queryAssessPlanById(selectProperties, pk);
    }

    /**
     * 获取持续发起和正在进行的评价计划ids
     *
     * @param endDate 截止日期
     * @return 评价计划id集合
     */
    @Override
    public List<Long> queryAssessPlanIdsInProcess(Date endDate) {
        // Matches plans that are ASSESSING, or plans that are COMPLETED with an effecttime
        // strictly after endDate; a plan completed with effecttime equal to endDate is not
        // matched. The OR is built by attaching the status-and-time filter to the first filter.
        QFilter qFilter = new QFilter("planstatus", "=", AssessPlanStatusEnum.ASSESSING.getValue());
        QFilter timeFilter = new QFilter("planstatus", "=", AssessPlanStatusEnum.COMPLETED.getValue());
        timeFilter.and(new QFilter("effecttime", ">", endDate));
        qFilter.or(timeFilter);
        DynamicObject[] assessPlans = AssessPlanRepository.queryAssessPlans("id", new QFilter[]{qFilter});
        // An empty query result gives a new empty ArrayList rather than null, so callers can
        // iterate or add to it.
        return ArrayUtils.isEmpty(assessPlans)? new ArrayList<>() :
                Stream.of(assessPlans).map(dy -> dy.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 终止一批评价计划
     *
     * @param assessPlanDys   动态对象
     * @param terminateReason 终止原因
     */
    @Override
    public void terminateAssessPlan(DynamicObject[] assessPlanDys, String terminateReason) {
        // 修改时间
        Date now = new Date();
        // Downstream bills are closed by plan id before the plan objects are touched; the plans
        // themselves are only changed in memory in this method.
        List<Long> assessPlanIds = Arrays.stream(assessPlanDys).map(dy -> dy.getLong("id")).collect(Collectors.toList());
        handleFlow(assessPlanIds, terminateReason);

        // All plans in the batch share one timestamp, and modifier and modifier_id both receive
        // the current user id.
        Arrays.stream(assessPlanDys).forEach(dy -> {
            dy.set("planstatus", "3");
            dy.set("modifytime", now);
            dy.set("modifier", RequestContext.get().getCurrUserId());
            dy.set("modifier_id", RequestContext.get().getCurrUserId());
        });
        // 更新评价人数和通过人数
        ASSESS_PLAN_APPLICATION_SERVICE.updateAssessAndPassNum(assessPlanDys);
    }

    /**
     * 处理流程单据：终止评价计划下的人员申请单，并终止考核安排、考核评价、评聘申请与结果审定
     *
     * @param assessPlanIds   评价计划ids
     * @param terminateReason 终止原因
     */
    private void handleFlow(List<Long> assessPlanIds,String terminateReason) {
        HRBaseServiceHelper applyHelper = new HRBaseServiceHelper("tjga_empapply");
        // Loads every personnel application bill linked to any of the plans, including the
        // reviewevaluateentry rows and their examstatus, which updateExamEntryTerminated reads and
        // changes.
        QFilter[] qFilters = new QFilter[]{new QFilter("assessplan", "in", assessPlanIds)};
        DynamicObject[] applyBills =
                applyHelper.query("id,recheckstatus,billno,approvalid,resolutestatus,approvalstatus,terminatetime," +
                        "terminaterid,terreason,assessnode,assessresult,assessstatus,reviewevaluateentry," +
                        "reviewevaluateentry.examstatus", qFilters);
        // Holds the result approval bill ids to terminate; it is sized to the bill count because
        // at most one id is added per bill.
        List<Long> approvalBillIds = new ArrayList<>(applyBills.length);
        // 更新人员申请单
        for (DynamicObject applyBill : applyBills) {
            // 复审附加流程状态
            if ("10".equals(applyBill.getString("recheckstatus"))) {
                // Each of the three flow statuses is moved from "10" to "30" only when it is
                // currently "10"; any other value is left unchanged.
                applyBill.set("recheckstatus", "30");
            }
            //评聘审批流程状态
            if ("10".equals(applyBill.getString("approvalstatus"))) {
                applyBill.set("approvalstatus", "30");
            }
            //审评分工流程状态
            if ("10".equals(applyBill.getString("resolutestatus"))) {
                applyBill.set("resolutestatus", "30");
            }
            DynamicObject approval = applyBill.getDynamicObject("approvalid");
            // 评聘审批单号
            if (!HRObjectUtils.isEmpty(approval) && !AssessStatusEnum.COMPLETED.getValue().equals(applyBill.getString(
                    "assessstatus"))) {
                // The approval id is taken only when the bill has an approval and its assessstatus
                // is not COMPLETED. This check must run before assessstatus is overwritten with
                // BREAKUP further down, or every bill with an approval would pass it.
                approvalBillIds.add(approval.getLong("id"));
            }
            // Each bill gets its own new Date, unlike the single timestamp shared by the plans in
            // terminateAssessPlan.
            applyBill.set("terminatetime", new Date());
            applyBill.set("terminaterid", RequestContext.get().getCurrUserId());
            applyBill.set("terreason", terminateReason);
            // 清空审批节点
            applyBill.set("assessnode", null);
            applyBill.set("assessresult", "30");
            applyBill.set("assessstatus", AssessStatusEnum.BREAKUP.getValue());
            // Changes only the in-memory entry rows; they are persisted together with the bill by
            // the batch save after the loop.
            updateExamEntryTerminated(applyBill);
        }
        // All bills are saved in one batch before the record sync, which receives the id of every
        // loaded bill. The four downstream services run after that, and result approval is
        // terminated only for the approval ids collected above.
        applyHelper.save(applyBills);
        TJGARecordService tjgaRecordService = ServiceFactory
                .getService(TJGARecordService.class);
        tjgaRecordService.sync(
                Arrays.stream(applyBills).map(dy -> dy.getLong("id")).collect(Collectors.toList()));

        //更新考核安排
        EXAM_ARRANGE_APPLICATION_SERVICE.terminatedByAssessPlan(assessPlanIds);

        //更新考核评价
        EXAM_ASSESS_APPLICATION_SERVICE.terminatedByAssessPlan(assessPlanIds);

        // 更新评聘申请
        DECIDER_ASSESS_APPLICATION_SERVICE.terminatedByAssessPlan(assessPlanIds);

        // 更新结果审定
        RESULT_APPROVAL_APPLICATION_SERVICE.terminatedByApproval(approvalBillIds);
    }

    /**
     * 更新考核安排详情流程状态为已终止
     *
     * @param applyBill 评价申请单
     */
    private void updateExamEntryTerminated(DynamicObject applyBill) {
        // 未安排的考核置为已终止
        DynamicObjectCollection examEntry = applyBill.getDynamicObjectCollection("reviewevaluateentry");
        // Only rows whose examstatus equals NOT_ARRANGED become TERMINATED; rows in any other
        // state keep their status, and an empty collection changes nothing.
        examEntry.stream().filter(row -> HRStringUtils.equals(row.getString("examstatus"),
                        ExamArrangeStatusEnum.NOT_ARRANGED.getStatus()))
                .forEach(row -> row.set("examstatus", ExamArrangeStatusEnum.TERMINATED.getStatus()));
    }

    /**
     * 查询一批评价计划
     *
     * @param selectProperties 查询字段
     * @param qFilters         过滤条件
     * @return 评价计划动态数组
     */
    @Override
    public DynamicObject[] queryAssessPlanByQfilter(String selectProperties, QFilter[] qFilters) {
        return AssessPlanRepository.queryAssessPlans(selectProperties, qFilters);
    }

    /**
     * 保存评价计划
     *
     * @param assessPlanDys 评价计划动态对象数组
     */
    @Override
    public void saveAssessPlanDys(DynamicObject[] assessPlanDys) {
        AssessPlanRepository.saveAssessPlanDys(assessPlanDys);
    }

    /**
     * 结束评价计划
     *
     * @param assessPlanDys 评价计划动态对象
     * @param effectTimeStr 生效时间字符串
     */
    @Override
    public void endAssessPlan(DynamicObject[] assessPlanDys, String effectTimeStr) {
        // A null or empty effectTimeStr makes the method do nothing: no plan is changed or saved.
        if (HRStringUtils.isNotEmpty(effectTimeStr)) {
            // The pattern is yyyy-MM-dd, and a new formatter is created on each call because
            // SimpleDateFormat instances are not thread-safe.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date effectDate = sdf.parse(effectTimeStr);
                Arrays.stream(assessPlanDys).forEach(assessPlanDy -> {
                    assessPlanDy.set("effecttime", effectDate);
                    assessPlanDy.set("planstatus", AssessPlanStatusEnum.COMPLETED.getValue());
                });
                // The plans are saved only after the parse succeeds. On ParseException the error
                // is logged, no plan is modified or saved, and the caller receives no exception.
                AssessPlanRepository.saveAssessPlanDys(assessPlanDys);
            } catch (ParseException ex) {
                LOGGER.error("endAssessPlan-ParseException: ", ex);
            }
        }
    }
}
