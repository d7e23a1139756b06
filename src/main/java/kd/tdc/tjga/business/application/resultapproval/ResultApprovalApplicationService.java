/*
 * Serves result-approval bills through a ResultApprovalDomainService and builds the data a view
 * needs around them. Discarding a batch sets each bill's billstatus to the discard code and saves
 * them together. checkPermission gates submit and save from a list-opened view. The two
 * buildCustomParams overloads fill a status tag (tip text and two colors) plus submitter labels
 * into a caller's map, one from an apply record's assess status and one from an approval status
 * code.
 */
package kd.tdc.tjga.business.application.resultapproval;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.domain.resultapproval.service.ResultApprovalDomainService;
import kd.tdc.tjga.common.enums.AssessStatusEnum;
import kd.tdc.tjga.common.enums.AuditStatusEnum;

public class ResultApprovalApplicationService {

    private static final ResultApprovalDomainService resultApprovalDomainService = ServiceFactory.getService(ResultApprovalDomainService.class);

    /**
     * Both services are fetched once at class load; the apply service is used only to load the
     * apply record behind the status tag.
     */
    private static final InitApprovalApplicationService initApprovalApplicationService = ServiceFactory.getService(InitApprovalApplicationService.class);
    public ResultApprovalApplicationService() {
    }
    public DynamicObject querySimpleDynamicObject(Long pkId){
        return resultApprovalDomainService.querySimpleDynamicObject(pkId);
    }

    public DynamicObject querySimpleDataByBillNo(String billNo){
        return resultApprovalDomainService.querySimpleDataByBillNo(billNo);
    }

    public void updateSimpleData(DynamicObject[] dynamicObjects){
        resultApprovalDomainService.updateSimpleData(dynamicObjects);
    }

    public int count(Long pkId){
        return resultApprovalDomainService.count(pkId);
    }

    public void terminatedByApproval(List<Long> approvalBillIds){
        DynamicObject[] dynamicObjects = this.queryDynamicObjects(approvalBillIds);
        for (DynamicObject approval : dynamicObjects) {
            approval.set("billstatus", AuditStatusEnum.STATUS_DISCARD.getCode());
        }
        this.updateSimpleData(dynamicObjects);
    }

    public DynamicObject[] queryDynamicObjects(List<Long> pkIds){
        return resultApprovalDomainService.queryDynamicObjects(pkIds);
    }

    /**
     * 校验当前用户对提交、保存操作的权限，无权限时提示错误
     *
     * @param operateKey 操作标识
     * @param view       当前视图
     * @return 是否有权限
     */
    public boolean checkPermission(String operateKey, IFormView view){
        //判断是否是超级用户
        if(PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId())) {
            // Super users pass before the view is inspected at all.
            return true;
        }
        String entity = "";
        // Only a view opened from a list is checked; with no parent, or a parent that is not a
        // list, the method returns true.
        if(null != view.getParentView() && view.getParentView() instanceof ListView) {
            // The label fills the {0} slot of the error message: the result-approval label for the
            // tjga_initapproval list, the approval-management label for any other list.
            if("tjga_initapproval".equals(((ListView) view.getParentView()).getBillFormId())) {
                entity = ResManager.loadKDString("结果报批", "ResultApprovalApplicationService_10", "tdc-tjga-business");
            } else {
                entity = ResManager.loadKDString("报批管理", "ResultApprovalApplicationService_11", "tdc-tjga-business");
            }
            // One permission item on tjga_initapproval is checked for both operations, whichever
            // list opened the view.
            boolean permission = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "tjga", "tjga_initapproval", "3A+XAK=0Y+9X");
            // Only submit and save can be refused; any other key, for example "delete" without
            // permission, returns true. A refusal shows the error on the view and returns false.
            if(HRStringUtils.equals("submit", operateKey) && !permission) {
                String errorMsg = ResManager.loadKDString("无\"{0}\"的“提交”权限，请联系管理员。",
                        "ResultApprovalApplicationService_12", "tdc-tjga-business", entity );
                view.showErrorNotification(errorMsg);
                return false;
            }else if(HRStringUtils.equals("save", operateKey) && !permission) {
                String errorMsg = ResManager.loadKDString("无\"{0}\"的“修改”权限，请联系管理员。",
                        "ResultApprovalApplicationService_13", "tdc-tjga-business", entity );
                view.showErrorNotification(errorMsg);
                return false;
            }else {
                return true;
            }
        }else {
            return true;
        }
    }

    public Map<String, Object> buildCustomParams(Map<String, Object> customParams, Long applyId) {
        // The apply id must match a record, since the first element is taken without a length
        // check; its assessstatus picks the tip and colors.
        DynamicObject applyData = initApprovalApplicationService.getApplyDatas(Collections.singletonList(applyId))[0];
        String assessStatus = applyData.getString("assessstatus");
        if (AssessStatusEnum.PROCESSING.getValue().equals(assessStatus)) {
            customParams.put("statustip", ResManager.loadKDString("流程中-结果报批", "ResultApprovalApplicationService_9", "tdc-tjga-business"));
            customParams.put("fc", "#5582F3");
            customParams.put("bc", "#F2F9FF");
        } else if (AssessStatusEnum.COMPLETED.getValue().equals(assessStatus)) {
            customParams.put("statustip", ResManager.loadKDString("已完成", "ResultApprovalApplicationService_0", "tdc-tjga-business"));
            customParams.put("fc", "#1BA854");
            customParams.put("bc", "#F2FFF5");
        } else if (AssessStatusEnum.BREAKUP.getValue().equals(assessStatus)) {
            customParams.put("statustip", ResManager.loadKDString("已终止", "ResultApprovalApplicationService_1", "tdc-tjga-business"));
            customParams.put("fc", "#666666");
            customParams.put("bc", "#F5F5F5");
        }
        // Statuses other than processing, completed and breakup leave statustip and the colors
        // unset, but the submitter labels are still added; the caller's map is filled in place and
        // returned.
        customParams.put("operatorkey", ResManager.loadKDString("提交人", "ResultApprovalApplicationService_2", "tdc-tjga-business"));
        customParams.put("operationtimekey", ResManager.loadKDString("提交时间", "ResultApprovalApplicationService_3", "tdc-tjga-business"));

        return  customParams;
    }

    public Map<String, Object> buildCustomParams(Map<String, Object> customParams, String approvalStatus) {
        // A null or empty status returns the map untouched, without the submitter labels that the
        // other paths add.
        if (HRStringUtils.isEmpty(approvalStatus)) {
            return customParams;
        }
        // For example "20" sets the submitted tip with colors #1BA854 and #F2FFF5; any code other
        // than 10, 20 or 30 adds no tip or colors but still gets the labels.
        switch (approvalStatus) {
            case "10":
                customParams.put("statustip", ResManager.loadKDString("未报批", "ResultApprovalApplicationService_4", "tdc-tjga-business"));
                customParams.put("fc", "#FF991C");
                customParams.put("bc", "#FFFBF2");
                break;
            case "20":
                customParams.put("statustip", ResManager.loadKDString("已报批", "ResultApprovalApplicationService_5", "tdc-tjga-business"));
                customParams.put("fc", "#1BA854");
                customParams.put("bc", "#F2FFF5");
                break;
            case "30":
                customParams.put("statustip", ResManager.loadKDString("已终止", "ResultApprovalApplicationService_1", "tdc-tjga-business"));
                customParams.put("fc", "#666666");
                customParams.put("bc", "#F5F5F5");
                break;
            default:
                break;
        }
        customParams.put("operatorkey", ResManager.loadKDString("提交人", "ResultApprovalApplicationService_2", "tdc-tjga-business"));
        customParams.put("operationtimekey", ResManager.loadKDString("提交时间", "ResultApprovalApplicationService_3", "tdc-tjga-business"));
        return customParams;
    }

}
