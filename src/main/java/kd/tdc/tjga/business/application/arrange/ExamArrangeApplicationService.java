/*
 * Manages exam schedule records: showing their status on a form, marking them arranged, creating
 * one from an apply bill when a workflow activity fires, terminating or deleting them by plan or
 * application, and sending start notifications. trigerActv depends on formatExamSchedule to build
 * the new record, and then saves it together with the updated bill. startSendMessage collects one
 * message record per message sent into a single list. It passes that list to sendMessageToExaminer
 * and sendMessageToDecider, which append to it, and saves the whole batch once at the end. The
 * external service is created once as a static and shared by every call.
 */
package kd.tdc.tjga.business.application.arrange;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.tdc.tdcs.bussiness.ServiceFactory;
import kd.tdc.tdcs.bussiness.application.FieldMapMangerApplicationService;
import kd.tdc.tdcs.bussiness.application.external.ExternalService;
import kd.tdc.tjga.business.actv.IAcivityInterface;
import kd.tdc.tjga.business.application.common.SendMessageService;
import kd.tdc.tjga.business.domain.repository.ApplyBillRepository;
import kd.tdc.tjga.business.domain.repository.DeciderAssessRepository;
import kd.tdc.tjga.business.domain.repository.ExamArrangeRepository;
import kd.tdc.tjga.business.domain.repository.ExamineAssessRepository;
import kd.tdc.tjga.business.domain.repository.MsgMaintainRepository;
import kd.tdc.tjga.business.formservice.IHeadFormService;
import kd.tdc.tjga.common.enums.AssessNodeEnum;
import kd.tdc.tjga.common.enums.examarrange.ExamArrangeStatusEnum;

/**
 * 安排考核服务类
 */
public class ExamArrangeApplicationService implements IHeadFormService, IAcivityInterface {

    private static final Log LOGGER = LogFactory.getLog(ExamArrangeApplicationService.class);

    /**
     * Identifies the field map that formatExamSchedule uses to copy apply-bill fields into a new
     * schedule.
     */
    private static final long FIELD_MAP_ID = 1736355976484986880L;
    /**
     * 外部服务接口
     */
    private static final ExternalService EXTERNAL_SERVICE = (ExternalService) ServiceFactory.getService(ExternalService.class);

    @Override
    public Map<String, Object> buildCustomParams(IFormView view, Map<String, Object> customParams) {
        // Reads the current examinestatus from the form model and writes its display name and
        // colours into the caller's map under statustip, fc and bc; the same map is returned.
        String arrangeStatus = (String) view.getModel().getValue("examinestatus");
        ExamArrangeStatusEnum status = ExamArrangeStatusEnum.getEnumByStatus(arrangeStatus);
        customParams.put("statustip", status.getName());
        customParams.put("fc", status.getForeColor());
        customParams.put("bc", status.getBackColor());
        return customParams;
    }


    /**
     * 安排考核
     */
    public void updateExamArranged(List<Long> pkIds, long cerGroupId) {
        // Every matched row gets the same handler, timestamp, ARRANGED status and cergroup. Only
        // these four fields are selected, so only they are loaded and saved. Ids that match no row
        // are silently skipped.
        long userId = RequestContext.get().getCurrUserId();
        Date date = new Date();
        QFilter[] qFilters = new QFilter[]{new QFilter("id", "in", pkIds)};
        String selectFields = String.join(",", "handler", "handletime", "examinestatus", "cergroup");
        DynamicObject[] dyns = ExamArrangeRepository.queryExamArranges(selectFields, qFilters);
        Arrays.stream(dyns).forEach(row -> {
            row.set("handler", userId);
            row.set("handletime", date);
            row.set("examinestatus", ExamArrangeStatusEnum.ARRANGED.getStatus());
            row.set("cergroup", cerGroupId);
        });
        ExamArrangeRepository.save(dyns);
    }


    @Override
    public void trigerActv(Long billId, Long activityId, Long instanceId, List<Long> handlers, MessageAcker messageAcker, String messageId) {
        // Builds a fresh schedule from the apply bill and stamps it with the workflow instance and
        // activity ids. It adds one arrangehandlers entry per handler id, in the order of the
        // list, and moves the bill's assess node to REVIEW_ARRANGE.
        LOGGER.info("arrangeExam.trigerActv-start:billId:{}", billId);
        // 查询申请单
        DynamicObject applyBill = ApplyBillRepository.queryApplyBillById("", billId);
        // formatExamSchedule generates a new id on each call, so each trigger creates a new
        // schedule rather than updating an existing one.
        DynamicObject examSchedule = this.formatExamSchedule(applyBill);
        examSchedule.set("instanceid",instanceId);
        examSchedule.set("actvid",activityId);
        DynamicObjectCollection arrangeHandlers = examSchedule.getDynamicObjectCollection("arrangehandlers");
        handlers.forEach(handlerId -> {
            final DynamicObject dynamicObject = arrangeHandlers.addNew();
            dynamicObject.set("fbasedataid", handlerId);
        });
        examSchedule.set("arrangehandlers",arrangeHandlers);
        applyBill.set("assessnode",AssessNodeEnum.REVIEW_ARRANGE.getValue());
        // Both saves share one transaction, so the schedule and the bill's assess node change
        // together or not at all; a failure is rethrown, so the message is not acknowledged.
        try(TXHandle txHandle = TX.required()){
            try {
                // 保存
                ExamArrangeRepository.saveOne(examSchedule);
                ApplyBillRepository.saveOne(applyBill);
            }catch (Exception e){
                LOGGER.error("arrangeExam.trigerActv.fail",e);
                txHandle.markRollback();
                throw e;
            }
        }
    }

    /**
     * 初始化考核安排
     */
    private DynamicObject formatExamSchedule(DynamicObject applyBill) {
        // Loads the mapping rows from tjga_rankapplybasebill to tjga_examschedule and copies the
        // mapped fields first. The status, id and billstatus set afterwards therefore override
        // anything the map copied into those fields.
        final DynamicObjectCollection fieldMapCollection =
                FieldMapMangerApplicationService.getInstance().getFieldCollectionByFieldMap("tjga_rankapplybasebill",
                        "tjga_examschedule", FIELD_MAP_ID);
        final DynamicObject examSchedule = ExamArrangeRepository.generateEmptyDynamicObject();
        FieldMapMangerApplicationService.getInstance().copyByFieldMap(applyBill,examSchedule,fieldMapCollection);
        examSchedule.set("examinestatus",ExamArrangeStatusEnum.NOT_ARRANGED.getStatus());
        examSchedule.set("id",ORM.create().genLongId("tjga_examschedule"));
        examSchedule.set("billstatus","A");
        return  examSchedule;
    }

    /**
     * 审批计划终止 - 终止考核安排
     * @param assessPlans 考核审批计划 ids
     */
    public void terminatedByAssessPlan(List<Long> assessPlans){
        // Only schedules in NOT_ARRANGED, NOT_START or ARRANGED are switched to TERMINATED.
        // Schedules in any other status are left untouched, so calling this twice does no further
        // change.
        String selectFields = "examinestatus";
        QFilter assessPlanQFilter = new QFilter("assessplan",QCP.in,assessPlans);
        QFilter statusQFilter = new QFilter("examinestatus",QCP.in,
                Stream.of(ExamArrangeStatusEnum.NOT_ARRANGED.getStatus(),ExamArrangeStatusEnum.NOT_START.getStatus(),
                        ExamArrangeStatusEnum.ARRANGED.getStatus()).collect(Collectors.toList()));
        DynamicObject[] dyns = ExamArrangeRepository.queryExamArranges(selectFields,
                new QFilter[]{assessPlanQFilter,statusQFilter});
        for (DynamicObject dyn : dyns) {
            dyn.set("examinestatus",ExamArrangeStatusEnum.TERMINATED.getStatus());
        }
        ExamArrangeRepository.save(dyns);
    }

    /**
     * 评级申请终止 - 终止考核安排
     * @param applyBillId 考核评级申请表主键 ids
     */
    public void terminatedByApply(List<Long> applyBillId){
        // Same rule as terminatedByAssessPlan, but it matches schedules by their assessapply link
        // instead of by assess plan.
        String selectFields = "examinestatus";
        QFilter applyQFilter = new QFilter("assessapply",QCP.in,applyBillId);
        QFilter statusQFilter = new QFilter("examinestatus",QCP.in,
                Stream.of(ExamArrangeStatusEnum.NOT_ARRANGED.getStatus(),ExamArrangeStatusEnum.NOT_START.getStatus(),
                        ExamArrangeStatusEnum.ARRANGED.getStatus()).collect(Collectors.toList()));
        DynamicObject[] dyns = ExamArrangeRepository.queryExamArranges(selectFields,
                new QFilter[]{applyQFilter,statusQFilter});
        for (DynamicObject dyn : dyns) {
            dyn.set("examinestatus",ExamArrangeStatusEnum.TERMINATED.getStatus());
        }
        ExamArrangeRepository.save(dyns);
    }
    /**
     * 删除评级申请单据时一并删除对应的考核安排单据
     * @param applyBillId 考核评级申请表主键 ids
     */
    public void deleteByApply(List<Long> applyBillId){
        // Deletes every schedule linked to the given applications, whatever its status, unlike the
        // terminate methods.
        QFilter applyQFilter = new QFilter("assessapply",QCP.in,applyBillId);
        ExamArrangeRepository.deleteByFilter(new QFilter[]{applyQFilter});
    }

    /**
     * 批量开始
     * @param dys 需要开始的考核安排
     */
    public void startSendMessage(DynamicObject[] dys) {
        // Splits schedules by whether reviewstarttime is strictly after handletime. For example,
        // handled at 09:00 with review at 10:00, the employee is notified and examiners and
        // deciders get the _info templates. With equal times, or if either date is missing, the
        // employee gets nothing and examiners and deciders get the plain templates.
        List<DynamicObject> msgList = Lists.newArrayListWithCapacity(dys.length);
        List<DynamicObject> sendMessageToEmpDy = Lists.newArrayList();
        List<Long> notSendMessageToEmp = Lists.newArrayList();
        Arrays.stream(dys).forEach(dy -> {
            final Date startTime = dy.getDate("reviewstarttime");
            final Date handleTime = dy.getDate("handletime");
            if (Objects.isNull(startTime) || Objects.isNull(handleTime) || !startTime.after(handleTime)) {
                notSendMessageToEmp.add(dy.getLong("id"));
            } else {
                sendMessageToEmpDy.add(dy);
            }
        });
        if (HRCollUtil.isNotEmpty(sendMessageToEmpDy)) {
            Map<String, List<Long>> idMaps = Maps.newHashMapWithExpectedSize(sendMessageToEmpDy.size());
            // Person ids go to the external service under the key person. The result is keyed by
            // person id, and each value map carries the system user id under user.
            List<Long> perIds = sendMessageToEmpDy.stream()
                    .map(item -> item.getLong("person.id"))
                    .collect(Collectors.toList());
            idMaps.put("person", perIds);
            Map<Long, Map<String, Object>> userIdByPersonInfoMap = EXTERNAL_SERVICE.getUserIdByPersonInfo(idMaps);
            sendMessageToEmpDy.forEach(examSchedule -> {
                long billId = examSchedule.getLong("id");
                // A person with no entry, or no user entry, falls back to 0, and the check below
                // skips them, so that employee gets no message and no record.
                Long sysId = (Long) userIdByPersonInfoMap.getOrDefault(examSchedule.getLong("person.id"), Maps.newHashMap()).getOrDefault("user", 0L);
                if(!Objects.isNull(sysId) && sysId > 0){
                    long messageId = SendMessageService.sendMessageToEmp(billId, "tjga_examschedule", Collections.singletonList(sysId));
                    msgList.add(buildMessageRecord(messageId, billId, "tjga_examschedule"));
                }
            });
            // The schedule ids of this group select the examiner and decider assessment records
            // linked through examschedule.
            final Object[] pkIds = sendMessageToEmpDy.stream().map(item -> item.getLong("id")).toArray();
            QFilter qFilter = new QFilter("examschedule", QCP.in, pkIds);
            String examineTemplate = "tjga_evaluation_info";
            sendMessageToExaminer(msgList, qFilter, examineTemplate);
            String deciderTemplate = "tjga_overallevaluation_info";
            sendMessageToDecider(msgList, qFilter, deciderTemplate);
        }

        if( HRCollUtil.isNotEmpty(notSendMessageToEmp)){
            // Schedules whose review had not started after handling still notify examiners and
            // deciders, using the templates without the _info suffix.
            QFilter qFilter = new QFilter("examschedule", QCP.in, notSendMessageToEmp);
            String examineTemplate = "tjga_evaluation";
            sendMessageToExaminer(msgList, qFilter, examineTemplate);
            String deciderTemplate = "tjga_overallevaluation";
            sendMessageToDecider(msgList, qFilter, deciderTemplate);
        }
        LOGGER.info("msgList:{}",msgList.toString());
        // All message records from both groups are saved in one call. If nothing was sent, an
        // empty array is passed.
        MsgMaintainRepository.save(msgList.toArray(new DynamicObject[0]));
    }

    /**
     * 给评级通道发送消息通知
     */
    private void sendMessageToDecider(List<DynamicObject> msgList, QFilter qFilter, String deciderTemplate) {
        // Sends one template message per decider assessment record to its secuser. The record's
        // own id is passed both as the bill id and in the third argument. The returned message id
        // is paired with that record in the shared list.
        DynamicObject[] deciders = DeciderAssessRepository.query("id,secuser", new QFilter[]{qFilter});
        Arrays.stream(deciders).forEach(decider -> {
            long billId = decider.getLong("id");
            long sysId = decider.getLong("secuser.id");
            long messageId = SendMessageService.sendTemplateMessage(billId, deciderTemplate, billId, "tjga_deciderassess", Collections.singletonList(sysId),null);
            msgList.add(buildMessageRecord(messageId, billId, "tjga_deciderassess"));
        });
    }

    /**
     * 给考核人员发送消息通知
     */
    private void sendMessageToExaminer(List<DynamicObject> msgList, QFilter qFilter, String examineTemplate) {
        // Works like sendMessageToDecider, but reads tjga_examineassess records and tags each
        // message record with that entity name.
        DynamicObject[] examines = ExamineAssessRepository.queryExamineAssess("id,secuser", new QFilter[]{qFilter});
        Arrays.stream(examines).forEach(examine -> {
            long billId = examine.getLong("id");
            long sysId = examine.getLong("secuser.id");
            long messageId = SendMessageService.sendTemplateMessage(billId, examineTemplate, billId, "tjga_examineassess", Collections.singletonList(sysId),null);
            msgList.add(buildMessageRecord(messageId, billId, "tjga_examineassess"));
        });
    }

    /**
     * 生成消息通知记录
     * @param msgId 消息id
     * @param billId 评级单据
     * @param entity 消息通知实体
     * @return DynamicObject
     */
    private DynamicObject buildMessageRecord(long msgId, long billId, String entity) {
        // Each record links a sent message id to the bill it concerns and the entity of that bill,
        // and always starts with status 10.
        DynamicObject dyn = MsgMaintainRepository.generateEmptyDynamicObject();
        dyn.set("msgid", msgId);
        dyn.set("billid", billId);
        dyn.set("entityname", entity);
        dyn.set("status", "10");
        return  dyn;
    }
}
