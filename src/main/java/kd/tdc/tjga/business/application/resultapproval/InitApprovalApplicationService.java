/*
 * Serves the approval-submission records of an assessment, and most methods hand straight through
 * to one InitApprovalDomainService held in a static field shared by all instances.
 * adjustResolutionResult writes a resolution result onto the given records, saves them, then
 * copies the same result onto the decider assessment records linked to them. trigerActv is the
 * workflow callback that moves a record into the result-approval node and records the task
 * handlers as its candidate approvers.
 */
package kd.tdc.tjga.business.application.resultapproval;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.actv.IAcivityInterface;
import kd.tdc.tjga.business.domain.repository.DeciderAssessRepository;
import kd.tdc.tjga.business.domain.resultapproval.service.InitApprovalDomainService;
import kd.tdc.tjga.common.enums.AssessNodeEnum;
import kd.tdc.tjga.common.enums.AssessStatusEnum;

public class InitApprovalApplicationService implements IAcivityInterface {

    private static final InitApprovalDomainService initApprovalDomainService = ServiceFactory.getService(InitApprovalDomainService.class);

    private static final Log logger = LogFactory.getLog(InitApprovalApplicationService.class);
    public InitApprovalApplicationService() {
    }

    public DynamicObject[] getApplyDatas(List<Long> pkIds){
        return initApprovalDomainService.querySimpleDynamicObject(pkIds);
    }

    public DynamicObject[] getApplyDatasByApproval(List<Long> approvalIds){
        return initApprovalDomainService.queryDynamicObjectByApproval(approvalIds);
    }

    public void updateApplyDatas(DynamicObject[] dynamicObjects){
        initApprovalDomainService.updateSimpleDynamicObject(dynamicObjects);
    }

    public DynamicObject[] queryDataByAssessPlanId(Long assessPlanId){
        return initApprovalDomainService.queryDataByAssessPlanId(assessPlanId);
    }

    /**
     * Saves the records first, then finds decider assessment rows whose assessapply is among the
     * same ids and overwrites their deciderresult with resoluteRes; resoluteResJudge goes only
     * onto the records. The list returned is what the update call gave back, with each element
     * cast to DynamicObject.
     */
    public List<DynamicObject> adjustResolutionResult(List<Long> pkIds,String resoluteResJudge,String resoluteRes) {
        DynamicObject[] applys = initApprovalDomainService.querySimpleDynamicObject(pkIds);
        for (DynamicObject apply : applys) {
            apply.set("resoluteres", resoluteRes);
            apply.set("resoluteresjudge",resoluteResJudge);
        }
        Object[] updatedApplys = initApprovalDomainService.updateSimpleDynamicObject(applys);

        QFilter qFilter = new QFilter("assessapply", "in", pkIds);
        DynamicObject[] dynamicObjects = DeciderAssessRepository.query("deciderresult", new QFilter[]{qFilter});
        for (DynamicObject dynamicObject : dynamicObjects) {
            dynamicObject.set("deciderresult", resoluteRes);
        }
        DeciderAssessRepository.save(dynamicObjects);
        return Arrays.stream(updatedApplys).map(obj -> (DynamicObject) obj).collect(Collectors.toList());
    }

    /**
     * 流程引擎触发节点回调的方法
     *
     * @param billId       单据Id
     * @param activityId   任务流程节点Id
     * @param instanceId   任务流程实例Id
     * @param handlers     审批人Ids
     * @param messageAcker 消息确认器
     * @param messageId    消息Id
     */
    @Override
    public void trigerActv(Long billId, Long activityId, Long instanceId, List<Long> handlers, MessageAcker messageAcker, String messageId) {
        // With no handlers the message is denied and nothing is written; the two later early
        // returns neither deny nor acknowledge it.
        if (CollectionUtils.isEmpty(handlers)) {
            logger.info("approverIds is empty, deny message {}");
            messageAcker.deny(messageId);
            return;
        }
        // A zero bill id counts as no bill.
        if (billId == 0L) {
            logger.error("DataReviewApplicationService == approveBill is null");
            return;
        }
        DynamicObject[] dynamicObjects = getApplyDatas(Collections.singletonList(billId));
        if (0 == dynamicObjects.length) {
            logger.error("DataReviewApplicationService == billId not found dynamicObjects");
            return;
        }
        // Each record is put at the result-approval node with processing status, approval status
        // "10", and the activity and instance ids of this task.
        for (DynamicObject dynamicObject : dynamicObjects) {
            dynamicObject.set("assessnode", AssessNodeEnum.RESULT_APPROVAL.getValue());
            dynamicObject.set("assessstatus", AssessStatusEnum.PROCESSING.getValue());
            dynamicObject.set("approvalstatus", "10");
            dynamicObject.set("actvid", activityId);
            dynamicObject.set("instanceid", instanceId);
            DynamicObjectCollection candidateApproval = dynamicObject.getDynamicObjectCollection("candidateapproval");
            // Handlers are appended to the existing candidate rows rather than replacing them, so
            // a repeated callback for the same bill adds them again.
            handlers.forEach(handlerId -> {
                DynamicObject candidate = candidateApproval.addNew();
                candidate.set("fbasedataid", handlerId);
            });
            dynamicObject.set("candidateapproval", candidateApproval);
        }

        // All records are written in one update after every change is set.
        updateApplyDatas(dynamicObjects);
    }
}
