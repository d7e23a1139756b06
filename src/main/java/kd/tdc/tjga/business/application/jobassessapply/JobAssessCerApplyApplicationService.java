/*
 * Fills the header status parameters for the apply form according to the page that opened it. When
 * the parent's page cache holds the result-approval form id, the work is handed to
 * ResultApprovalApplicationService together with the cached approval status, and the method
 * returns. Otherwise the submitter labels may be added for the result-notice parent. The bill's
 * own status tip is then built through JobAssessApplicationService.
 */
package kd.tdc.tjga.business.application.jobassessapply;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.application.resultapproval.ResultApprovalApplicationService;
import kd.tdc.tjga.business.formservice.IHeadFormService;

/**
 * The type Job assess cer apply application service.
 */
public class JobAssessCerApplyApplicationService implements IHeadFormService {

    /**
     * The constant resultApprovalApplicationService.
     */
    private static final ResultApprovalApplicationService resultApprovalApplicationService =
        ServiceFactory.getService(ResultApprovalApplicationService.class);

    /**
     * Build custom params map.
     *
     * @param view         the view
     * @param customParams the custom params
     * @return the map
     */
    @Override
    public Map<String, Object> buildCustomParams(IFormView view,Map<String, Object> customParams){
        // 结果报批
        if("tjga_initapproval".equals(view.getParentView().getPageCache().get("formId"))){
            // Returning here means the status tip for the apply bill is never built under a
            // result-approval parent.
            return resultApprovalApplicationService.buildCustomParams(customParams,view.getParentView().getPageCache().get("approvalstatus"));
        }
        // 发布通知
        FormView parentView = (FormView) view.getParentView();
        // This cast requires the parent to be a FormView, because its show parameter is what
        // supplies the parent's form id.
        if("tjga_resultnotice".equals(parentView.getFormShowParameter().getFormId())){
            // 分录变成提交人、提交时间
            customParams.put("operatorkey",ResManager.loadKDString("提交人","JobAssessCerApplyApplicationService_0","tdc-tjga-business", new Object[0]));
            customParams.put("operationtimekey",ResManager.loadKDString("提交时间","JobAssessCerApplyApplicationService_1","tdc-tjga-business", new Object[0]));
        }
        // 基本单据
        // 构建个性化流转状态
        DynamicObject dataEntity = view.getModel().getDataEntity();
        return JobAssessApplicationService.buildCustomParams(dataEntity,customParams);
    }
}
