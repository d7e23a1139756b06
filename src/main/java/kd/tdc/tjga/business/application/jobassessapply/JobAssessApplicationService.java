/*
 * Maintains job-assessment apply bills stored through ApplyBillRepository: it replaces an examiner
 * row or the decider, rebuilds a bill's exam arrangement, moves bills to the review node, builds
 * the status tip shown in the form header, and terminates bills in batch. Each method that changes
 * data follows the same order: query only the fields it touches, change the loaded objects in
 * memory, then save them in one call. Termination also abandons running workflows and asks the
 * four services held in static fields to terminate the related approval, arrangement, exam and
 * decider records. It then saves the bills and syncs their records. The service fields are
 * resolved once, when the class loads, and are shared by every caller.
 */
package kd.tdc.tjga.business.application.jobassessapply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.exception.WFEngineException;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.application.arrange.ExamArrangeApplicationService;
import kd.tdc.tjga.business.application.exam.DeciderAssessApplicationService;
import kd.tdc.tjga.business.application.exam.ExamAssessApplicationService;
import kd.tdc.tjga.business.application.resultapproval.ResultApprovalApplicationService;
import kd.tdc.tjga.business.application.service.tjgarecord.TJGARecordService;
import kd.tdc.tjga.business.domain.repository.ApplyBillRepository;
import kd.tdc.tjga.common.enums.AssessNodeEnum;
import kd.tdc.tjga.common.enums.AssessStatusEnum;
import kd.tdc.tjga.common.enums.DeciderStatusEnum;
import kd.tdc.tjga.common.enums.ExamStatusEnum;
import kd.tdc.tjga.common.enums.examarrange.ExamArrangeStatusEnum;

/**
 * The type Job assess application service.
 */
public class JobAssessApplicationService {

    /**
     * The constant logger.
     */
    private static final Log logger = LogFactory.getLog(JobAssessApplicationService.class);

    /**
     * The constant EXAM_ARRANGE_APPLICATION_SERVICE.
     */
    private static final ExamArrangeApplicationService EXAM_ARRANGE_APPLICATION_SERVICE =
        ServiceFactory.getService(ExamArrangeApplicationService.class);

    /**
     * The constant EXAM_ASSESS_APPLICATION_SERVICE.
     */
    private static final ExamAssessApplicationService EXAM_ASSESS_APPLICATION_SERVICE =
        ServiceFactory.getService(ExamAssessApplicationService.class);

    /**
     * The constant DECIDER_ASSESS_APPLICATION_SERVICE.
     */
    private static final DeciderAssessApplicationService DECIDER_ASSESS_APPLICATION_SERVICE =
        ServiceFactory.getService(DeciderAssessApplicationService.class);


    /**
     * The constant RESULT_APPROVAL_APPLICATION_SERVICE.
     */
    private static final ResultApprovalApplicationService RESULT_APPROVAL_APPLICATION_SERVICE =
        ServiceFactory.getService(ResultApprovalApplicationService.class);


    /**
     * 换评委
     *
     * @param applyBillId the apply bill id
     * @param oldId       the old id
     * @param oldIdType   the old id type
     * @param newPerson   the new person
     * @param empId       the emp id
     * @param newSecUserId   the new sec user
     * @param memId       the mem id
     */
    public void changeExaminer(long applyBillId, long oldId, String oldIdType, long newPerson, long empId,
                               long newSecUserId, long memId) {

        // Loads only the examiner entry and the four reference columns that the filter reads and
        // the update writes.
        String selectFields = "reviewevaluateentry, "
                + "reviewevaluateentry.personid,"
                + "reviewevaluateentry.employeeid,"
                + "reviewevaluateentry.examsysuser,"
                + "reviewevaluateentry.exammem";

        DynamicObject applyBill = ApplyBillRepository.queryApplyBillById(selectFields, applyBillId);

        // An unknown bill id is ignored without any error, and nothing is saved.
        if (applyBill == null) {
            return;
        }

        DynamicObjectCollection examEntry = applyBill.getDynamicObjectCollection("reviewevaluateentry");

        // 匹配行数据, 替换新数据
        examEntry.stream()
            .filter(row -> {
                // oldIdType chooses the column that oldId is compared with: "userId" means the
                // system user, "memId" the examiner member, and "perId" the person. Any other
                // value matches no row, but the unchanged bill is still saved. Every matching row
                // is replaced, so an examiner who appears in two rows is replaced in both.
                if ("userId".equals(oldIdType)) {
                    // The ".id" suffix reads the id of the referenced object. The id is compared
                    // as a primitive long, so an empty reference can only match an oldId equal to
                    // its default value.
                    return row.getLong("examsysuser.id") == oldId;
                } else if ("memId".equals(oldIdType)) {
                    return row.getLong("exammem.id") == oldId;
                } else if ("perId".equals(oldIdType)) {
                    return row.getLong("personid.id") == oldId;
                }
                return false;
            })
            .forEach(row -> {
                // All four references are overwritten together, so the row never points at a mix
                // of the old and new examiner.
                row.set("personid", newPerson);
                row.set("examsysuser", newSecUserId);
                row.set("exammem", memId);
                row.set("employeeid", empId);
            });

        ApplyBillRepository.saveOne(applyBill);
    }

    /**
     * 换裁决人
     *
     * @param applyBillId the apply bill id
     * @param newPerson   the new person
     * @param newSecUserId   the new sec user
     * @param memId       the mem id
     */
    public void changeDecider(long applyBillId, long newPerson, long newSecUserId, long memId) {
        // The decider is held in three fields on the bill header, not in an entry row.
        String selectFields = "resoluteperson, "
                + "resoluteuser, "
                + "resolutemem";

        DynamicObject applyBill = ApplyBillRepository.queryApplyBillById(selectFields, applyBillId);

        if (applyBill == null) {
            return;
        }

        // Unlike changeExaminer, this method checks no old value and overwrites the current
        // decider unconditionally.
        applyBill.set("resoluteperson", newPerson);
        applyBill.set("resoluteuser", newSecUserId);
        applyBill.set("resolutemem", memId);

        ApplyBillRepository.saveOne(applyBill);
    }


    /**
     * 安排考试参数
     * -- 主表
     * resolutestatus : 裁决状态
     * assessnode：评审节点
     * resoluteperson： 裁决人
     * resoluteuser
     * resolutemem
     * <p>
     * -- 子表 考试分录
     * starttime 开始时间，取当前时间
     * personid 主体
     * employeeid 人事
     * examsysuser 系统用户
     * examstatus 评委状态
     * exammem 评委
     *
     */
    public void examArranged(List<Long> billIds, Map<String, Long> deciderPersonMap, List<Map<String, Long>> examinerPersons,
        AssessNodeEnum assessNodeEnum) {

        String selectFields = "assessnode,"
                + "resolutestatus,"
            + "resoluteperson,"
            + "resoluteuser,"
            + "resolutemem,"
            + "reviewevaluateentry,"
            + "reviewevaluateentry.starttime, "
            + "reviewevaluateentry.personid,"
            + "reviewevaluateentry.examstatus,"
            + "reviewevaluateentry.billstatus,"
            + "reviewevaluateentry.auditstatus,"
            + "reviewevaluateentry.examsysuser,"
            + "reviewevaluateentry.exammem,"
            + "reviewevaluateentry.employeeid";

        // All bills are loaded in one query. Ids that are not found are simply missing from the
        // array and are skipped without error.
        DynamicObject[] applyBills = ApplyBillRepository.queryApplyBillByIds(selectFields, billIds);

        // Every bill receives the same node, the same decider and the same list of examiners.
        Arrays.stream(applyBills).forEach(applyBill -> {
            // 待考试
            applyBill.set("resolutestatus", DeciderStatusEnum.WAIT_EXAM.getValue());
            // 设置评审节点
            applyBill.set("assessnode", assessNodeEnum.getValue());
            // The map keys are the field names themselves. A missing key gives null from Map.get,
            // and that null is written into the field.
            applyBill.set("resoluteperson", deciderPersonMap.get("resoluteperson"));
            applyBill.set("resoluteuser", deciderPersonMap.get("resoluteuser"));
            applyBill.set("resolutemem", deciderPersonMap.get("resolutemem"));

            DynamicObjectCollection examineEntry = applyBill.getDynamicObjectCollection("reviewevaluateentry");
            // The entry is cleared before rows are added, so calling this again replaces the
            // previous arrangement instead of appending to it. Any earlier examiner rows and their
            // statuses are discarded.
            examineEntry.clear();
            examinerPersons.forEach(personMap -> {
                DynamicObject examRow = examineEntry.addNew();
                // A new Date is created for each row, so rows in the same bill can differ by a few
                // milliseconds.
                examRow.set("starttime", new Date());
                examRow.set("personid", personMap.get("personid"));
                examRow.set("employeeid", personMap.get("employeeid"));
                // Each freshly added row starts in the waiting-for-exam status, whatever state the
                // replaced rows were in.
                examRow.set("examstatus", ExamStatusEnum.WAIT_EXAM.getValue());
                examRow.set("examsysuser", personMap.get("examsysuser"));
                examRow.set("exammem", personMap.get("exammem"));
            });
        });

        // All the bills are written back together in one batch save.
        ApplyBillRepository.save(applyBills);
    }

    /**
     * 开始安排考试
     *
     * @param billIds the bill ids
     */
    public void startExamArrange(List<Long> billIds) {
        DynamicObject[] dys = ApplyBillRepository.queryApplyBillByIds("id,assessnode", billIds);

        // Every bill is set to the review node, whatever its current node is. No other field is
        // loaded or changed.
        Arrays.stream(dys).forEach(row -> row.set("assessnode", AssessNodeEnum.REVIEW.getValue()));

        ApplyBillRepository.save(dys);
    }

    /**
     * 构建个性化节点流程状态提示
     *
     * @return the custom params
     */
    public static Map<String, Object> buildCustomParams(DynamicObject dataEntity, Map<String, Object> customParams){
        // The node and status are read again from the repository by primary key, so the tip
        // reflects the stored values and not unsaved edits on the form.
        Object pkValue = dataEntity.getPkValue();
        DynamicObject applyBill = ApplyBillRepository.queryApplyBillById("assessnode,assessstatus", pkValue);
        // 终止、审批流、个人申报
        String assessNode = applyBill.getString("assessnode");
        String assessStatus = applyBill.getString("assessstatus");
        // An empty assessnode (terminated or completed bill) gives NONE and falls through to
        // default; only an unknown value gives null, which requireNonNull rejects.
        switch (Objects.requireNonNull(AssessNodeEnum.getAssessNodeEnumByValue(assessNode))){
            case EMPAPPLY: // 个人申报
                // Only the personal-declaration node looks at the status: a processing bill shows
                // "in process", and any other status shows "to be declared".
                if (AssessStatusEnum.PROCESSING.getValue().equals(assessStatus)){// 流程中 阶段时
                    customParams.put("statustip", ResManager.loadKDString("流程中","JobAssessApplicationService_0","tdc-tjga-business", new Object[0]));
                }else{
                    customParams.put("statustip", ResManager.loadKDString("待申报","JobAssessApplicationService_1","tdc-tjga-business", new Object[0]));
                }
                // All five in-process nodes use the same fc and bc pair; only the default branch
                // uses other colours.
                customParams.put("fc","#5582F3"); // 流程中的颜色
                customParams.put("bc","#F2F9FF"); // 背景色
                break;
            case DATAREVIEW: // 资料复核
                customParams.put("statustip", ResManager.loadKDString("流程中-资料复核","JobAssessApplicationService_2","tdc-tjga-business", new Object[0]));
                customParams.put("fc","#5582F3"); // 流程中的颜色
                customParams.put("bc","#F2F9FF"); // 背景色
                break;
            case REVIEW_ARRANGE: // 评审安排
                customParams.put("statustip", ResManager.loadKDString("流程中-评审安排","JobAssessApplicationService_3","tdc-tjga-business", new Object[0]));
                customParams.put("fc","#5582F3"); // 流程中的颜色
                customParams.put("bc","#F2F9FF"); // 背景色
                break;
            case REVIEW: // 评委评审
                customParams.put("statustip", ResManager.loadKDString("流程中-评委评审","JobAssessApplicationService_4","tdc-tjga-business", new Object[0]));
                customParams.put("fc","#5582F3"); // 流程中的颜色
                customParams.put("bc","#F2F9FF"); // 背景色
                break;
            case RESULT_APPROVAL: // 结果报批
                customParams.put("statustip", ResManager.loadKDString("流程中-结果报批","JobAssessApplicationService_5","tdc-tjga-business", new Object[0]));
                customParams.put("fc","#5582F3"); // 流程中的颜色
                customParams.put("bc","#F2F9FF"); // 背景色
                break;
            // Completed bills get green colours, and terminated bills get grey ones. Any other
            // status adds no tip or colours, so whatever customParams already held for those keys
            // remains.
            default:
                if (AssessStatusEnum.COMPLETED.getValue().equals(assessStatus)){ // 完结
                    customParams.put("statustip",ResManager.loadKDString("已完成","JobAssessApplicationService_6","tdc-tjga-business", new Object[0]));
                    customParams.put("fc","#1BA854");
                    customParams.put("bc","#F2FFF5");
                }else if (AssessStatusEnum.BREAKUP.getValue().equals(assessStatus)){//终止
                    customParams.put("statustip",ResManager.loadKDString("已终止","JobAssessApplicationService_7","tdc-tjga-business", new Object[0]));
                    customParams.put("fc","#666666");
                    customParams.put("bc","#F5F5F5");
                }
        }
        // These label keys are set in every case after the switch, and they overwrite any value
        // the caller placed under the same keys.
        customParams.put("operatorkey",ResManager.loadKDString("提交人","JobAssessApplicationService_8","tdc-tjga-business", new Object[0]));
        customParams.put("operationtimekey",ResManager.loadKDString("提交时间","JobAssessApplicationService_9","tdc-tjga-business", new Object[0]));

        return customParams;
    }

    /**
     * Each bill must arrive loaded with id, billno, recheckstatus, approvalstatus, resolutestatus,
     * assessstatus, approvalid and the examiner entry, because all of them are read here. With an
     * empty array, the related services still receive empty lists, the save is skipped, and sync
     * gets an empty list.
     */
    public static void batchTermination(DynamicObject[] applyBills, String terReason){
        List<Long> applyBillIds = new ArrayList<>(applyBills.length);
        List<Long> approvalBillIds = new ArrayList<>(applyBills.length);

        for (DynamicObject applyBill : applyBills) {
            applyBillIds.add(applyBill.getLong("id"));
            // 复核未开始，改为已终止
            if ("10".equals(applyBill.getString("recheckstatus"))){
                applyBill.set("recheckstatus", "30");
            }
            // 报批未开始，改为已终止
            if ("10".equals(applyBill.getString("approvalstatus"))){
                applyBill.set("approvalstatus", "30");
            }
            // 裁决中未开始，改为已终止
            if (DeciderStatusEnum.WAIT_EXAM.getValue().equals(applyBill.getString("resolutestatus"))){
                applyBill.set("resolutestatus", DeciderStatusEnum.ALREADY_TERMINATE.getValue());
            }

            try{
                // 申报or复核
                String billId = applyBill.getString("id");
                // The bill id is used as the workflow business key, and a workflow is abandoned
                // only when one is running.
                if (WorkflowServiceHelper.inProcess(billId)){
                    WorkflowServiceHelper.abandonByBusienssKey(billId);
                }
                // 结果报批
                DynamicObject approval = applyBill.getDynamicObject("approvalid");
                if (!HRObjectUtils.isEmpty(approval)) {
                    // 评定未完成时，收集待终止的报批单
                    if (!AssessStatusEnum.COMPLETED.getValue().equals(applyBill.getString("assessstatus"))) {
                        approvalBillIds.add(approval.getLong("id"));
                    }

                    // 报批单在流程中则废弃流程
                    if (WorkflowServiceHelper.inProcess(approval.getString("id"))){
                        WorkflowServiceHelper.abandonByBusienssKey(approval.getString("id"));
                    }
                }
            }catch (WFEngineException e) {
                // A workflow failure stops the whole batch with a KDBizException. No bill has been
                // saved yet at that point, because the save comes after the loop.
                logger.error("JobAssessApplicationService.batchTermination:终止失败，单据编码：{},{}",applyBill.getString("billno"),e.getMessage());
                String showMsg = ResManager.loadKDString("终止失败，{0}。","JobAssessApplicationService_10",
                    "tdc-tjga-business",new Object[] {e.getMessage()});
                throw new KDBizException(showMsg);
            }
            // 改状态，写入剩下属性
            applyBill.set("assessstatus", AssessStatusEnum.BREAKUP.getValue());

            applyBill.set("assessresult", "30"); // 写入评定结果
            applyBill.set("terreason", terReason); // 写入终止原因
            applyBill.set("terminatetime", new Date()); // 写入终止时间
            // The user of the current request is recorded as the person who terminated the bill.
            applyBill.set("terminaterid", RequestContext.get().getCurrUserId());
            // 重置当前环节
            applyBill.set("assessnode", null);
            // This runs for each bill inside the loop, so its entry rows are updated before the
            // batch save.
            updateExamEntryTerminated(applyBill);
        }

        // 终止关联单据
        RESULT_APPROVAL_APPLICATION_SERVICE.terminatedByApproval(approvalBillIds);

        // These three services receive every bill id, whether or not a given bill ever had an
        // arrangement, exam or decider record.
        EXAM_ARRANGE_APPLICATION_SERVICE.terminatedByApply(applyBillIds);

        EXAM_ASSESS_APPLICATION_SERVICE.terminatedByApply(applyBillIds);

        DECIDER_ASSESS_APPLICATION_SERVICE.terminatedByApply(applyBillIds);

        // The save runs only for a non-empty array, and only after all the related records have
        // been terminated.
        if(applyBills.length>0)
            ApplyBillRepository.save(applyBills);
        TJGARecordService tjgaRecordService = ServiceFactory.getService(TJGARecordService.class);
        // Sync runs after the save, using the ids of all the bills passed in.
        tjgaRecordService.sync(Arrays.stream(applyBills).map(dy -> dy.getLong("id")).collect(Collectors.toList()));
    }


    /**
     * 更新考试分录中的数据
     *
     * @param applyBill the apply bill
     */
    private static void updateExamEntryTerminated(DynamicObject applyBill) {
        // Only rows whose examstatus equals the not-arranged status of ExamArrangeStatusEnum are
        // changed to terminated. Rows in any other status are left exactly as they are.
        DynamicObjectCollection examEntry = applyBill.getDynamicObjectCollection("reviewevaluateentry");

        examEntry.stream().filter(row ->
                HRStringUtils.equals(row.getString("examstatus"), ExamArrangeStatusEnum.NOT_ARRANGED.getStatus()))
                .forEach(row -> row.set("examstatus", ExamArrangeStatusEnum.TERMINATED.getStatus()));
    }

}
