/*
 * Runs the review and initial-screening step of rank certification bills. When the workflow
 * activity fires, trigerActv puts each bill in the data-review node with status processing and
 * recheck 10, stores the activity and instance ids, and adds the handlers as review candidates.
 * submitBill later records the reviewer's result and drives the matching workflow instances to
 * consent, terminate or reject. It saves the bills only if that call succeeds. buildCustomParams
 * supplies the status label and colours for the form. All bill reads and writes go through the
 * shared DataReviewDomainService.
 */
package kd.tdc.tjga.business.application.datareview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.actv.ActvGenerateExtService;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.actv.IAcivityInterface;
import kd.tdc.tjga.business.application.service.tjgarecord.TJGARecordService;
import kd.tdc.tjga.business.domain.datareview.service.DataReviewDomainService;
import kd.tdc.tjga.business.formservice.IHeadFormService;
import kd.tdc.tjga.common.enums.AssessNodeEnum;
import kd.tdc.tjga.common.enums.AssessStatusEnum;

/**
 * 职级认证-审核初选应用层
 *
 */
public class DataReviewApplicationService implements IAcivityInterface, IHeadFormService  {

    /**
     * This field is shared by every instance and call and is resolved once, when the class loads.
     */
    private static final DataReviewDomainService dataReviewDomainService = ServiceFactory.getService(DataReviewDomainService.class);

    private static final Log logger = LogFactory.getLog(DataReviewApplicationService.class);

    @Override
    public Map<String, Object> buildCustomParams(IFormView view, final Map<String, Object> customParams) {
        Object pkValue = view.getModel().getDataEntity().getPkValue();
        // Reads the recheck fields of the bill open in the view, keyed by its primary key. Index 0
        // is read without a length check, so the bill must exist.
        DynamicObject[] dynamicObjects = dataReviewDomainService.querySimpleDynamicObject(Collections.singletonList(Long.valueOf(pkValue.toString())));//封装点击进入单据中明细所需要的关键字段
        String reCheckStatus = dynamicObjects[0].getString("recheckstatus");
        return buildCustomParams(customParams, reCheckStatus);
    }

    /**
     * 审核操作分录状态及color 值准备
     * @param customParams
     * @param reCheckStatus
     * @return
     */
    public Map<String, Object> buildCustomParams(final Map<String, Object> customParams, final String reCheckStatus) {
        // A null or empty status leaves the map untouched. Otherwise the same map object is filled
        // and returned, so the caller's map is changed.
        if (HRStringUtils.isEmpty(reCheckStatus)) {
            return customParams;
        }

        // Each status code maps to a label, a text colour fc and a background bc; for example 20
        // gives 已复核 with #1BA854 on #F2FFF5. Any other code adds nothing.
        switch (reCheckStatus) {
            case "10":
                customParams.put("statustip", ResManager.loadKDString("待复核", "DataReviewApplicationService_0", "tdc-tjga-business"));
                customParams.put("fc", "#FF991C");
                customParams.put("bc", "#FFFBF2");
                break;
            case "20":
                customParams.put("statustip", ResManager.loadKDString("已复核", "DataReviewApplicationService_1", "tdc-tjga-business"));
                customParams.put("fc", "#1BA854");
                customParams.put("bc", "#F2FFF5");
                break;
            case "30":
                customParams.put("statustip", ResManager.loadKDString("已终止", "DataReviewApplicationService_2", "tdc-tjga-business"));
                customParams.put("fc", "#666666");
                customParams.put("bc", "#F5F5F5");
                break;
            default:
                break;
        }

        return customParams;
    }

    /**
     * Passes straight through to the domain service; trigerActv and submitBill load and save bills
     * through this method and updateSimpleDynamicObject.
     */
    public DynamicObject[] querySimpleDynamicObject(List<Long> pkIds) {
        return dataReviewDomainService.querySimpleDynamicObject(pkIds);
    }

    public void updateSimpleDynamicObject(DynamicObject[] dynamicObjects){
        dataReviewDomainService.updateSimpleDynamicObject(dynamicObjects);
    }

    @Override
    public void trigerActv(Long billId, Long activityId, Long instanceId, List<Long> handlers, MessageAcker messageAcker, String messageId) {
        // With no handlers, the MQ message is denied and nothing changes. A zero billId or a bill
        // that is not found only logs and returns, without a deny.
        if(CollectionUtils.isEmpty(handlers)){
            logger.info("approverIds is empty, deny message {}");
            messageAcker.deny(messageId);
            return;
        }
        if(billId==0){
            logger.error("DataReviewApplicationService == approveBill is null");
            return;
        }
        DynamicObject[] dynamicObjects = querySimpleDynamicObject(Collections.singletonList(billId));
        if(0 == dynamicObjects.length){
            logger.error("DataReviewApplicationService == billId not found dynamicObjects");
            return;
        }
        // Every bill found moves to the data-review node with status processing and recheck 10, so
        // buildCustomParams would label it 待复核.
        for(DynamicObject dynamicObject: dynamicObjects){
            dynamicObject.set("assessnode", AssessNodeEnum.DATAREVIEW.getValue());
            dynamicObject.set("assessstatus", AssessStatusEnum.PROCESSING.getValue());
            dynamicObject.set("recheckstatus", "10");
            dynamicObject.set("actvid", activityId);
            dynamicObject.set("instanceid", instanceId);
            DynamicObjectCollection candidateReview = dynamicObject.getDynamicObjectCollection("candidatereview");

            // Each handler becomes a new row in candidatereview and existing rows are kept, so a
            // repeated trigger with the same handlers adds them again.
            handlers.forEach(handlerId -> {
                DynamicObject candidate = candidateReview.addNew();
                candidate.set("fbasedataid", handlerId);
            });

            dynamicObject.set("candidatereview", candidateReview);
        }
        // All the changes are saved in one call after the loop.
        updateSimpleDynamicObject(dynamicObjects);
    }

    /**
     * 提交结果
     * @param pkIds
     * @param reCheckRes
     * @param reCheckJudge
     */
    public void submitBill(List<Long> pkIds, String reCheckRes, String reCheckJudge){
        // Loads all selected bills; instanceIds holds their workflow instance ids in the same
        // order.
        DynamicObject[] dynamicObjects = querySimpleDynamicObject(pkIds);
        boolean success = true;

        List<Long> instanceIds = new ArrayList<>(dynamicObjects.length);
        Date currDate = new Date();
        for(DynamicObject dynamicObject: dynamicObjects){
            long instanceId = dynamicObject.getLong("instanceid");
            instanceIds.add(instanceId);
            // These fields are set in memory on every bill before the workflow call, and nothing
            // is saved yet.
            dynamicObject.set("recheckstatus", "20");
            dynamicObject.set("recheckres", reCheckRes);
            dynamicObject.set("recheckjudge", reCheckJudge);
            dynamicObject.set("rechecktime", currDate);
            dynamicObject.set("recheckoperator", RequestContext.get().getCurrUserId());
            // Result 20 also ends the assessment: it sets status BREAKUP and assessresult 30 and
            // clears the node.
            if("20".equals(reCheckRes)){
                dynamicObject.set("assessstatus", AssessStatusEnum.BREAKUP.getValue());
                dynamicObject.set("assessresult", "30");
                dynamicObject.set("assessnode", null);
            }
        }
        // The result code picks the workflow action: 10 consents, 20 terminates and 30 rejects as
        // the current user. Any other code calls no workflow, so success stays true and the bills
        // are saved with only the recheck fields changed.
        if("10".equals(reCheckRes)) {
            success = ActvGenerateExtService.batchConsentTask(instanceIds, reCheckJudge).isSuccess();
        }else if("20".equals(reCheckRes)){
            // 终止流程实例
            success = ActvGenerateExtService.batchTerminateTask(instanceIds, reCheckJudge).isSuccess();
        }else if("30".equals(reCheckRes)){
            success = ActvGenerateExtService.batchRejectTask(instanceIds,  RequestContext.get().getCurrUserId(), reCheckJudge).isSuccess();
        }
        // Saving only after the workflow call succeeds keeps the bill status in step with the
        // workflow. On failure the in-memory changes stay unsaved, and a KDBizException with a
        // localized message is thrown.
        if(success){
            updateSimpleDynamicObject(dynamicObjects);
            if("20".equals(reCheckRes)) {
                // 初选终止后同步职级认证记录
                TJGARecordService tjgaRecordService = ServiceFactory.getService(TJGARecordService.class);
                // For terminated bills only, the certification records are synced after the save,
                // using each bill's id value.
                tjgaRecordService.sync(Arrays.stream(dynamicObjects).map(dy -> dy.getLong("id")).collect(Collectors.toList()));
            }
        }else{
            String showMsg = ResManager.loadKDString("工作流执行失败，请联系管理员。", "DataReviewApplicationService_3", "tdc-tjga-business");
            throw new KDBizException(showMsg);
        }
    }
}
