/*
 * Opens the confirmation dialog for the adjust-resolution-result action on a list view, overriding
 * hooks of BatchConfirmBaseFormService. If every selected row passes validation, a plain modal
 * form gets only the entity number, a show type and the selection count. If some rows fail, it
 * builds count labels and an Excel data set of per-bill outcomes and opens a reason-confirm page
 * instead. Both dialogs register the close callback id "adjust_resolution_result" on the calling
 * plugin, and setClosedCallBackOperateOption copies the dialog's returned reason and details into
 * an OperateOption. Excel headers and rows come from AdjustResolutionResultOpExcelExportService.
 */
package kd.tdc.tjga.business.formservice;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.tdc.tdcs.bussiness.formservice.batchconfirm.BatchConfirmBaseFormService;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.application.resultapproval.InitApprovalApplicationService;

/**
 * @description 调整决议结果
 */
public class AdjustResolutionResultFormService extends BatchConfirmBaseFormService {

    /**
     * Looked up once when the class is initialised and shared by every instance; it is used only
     * to load the selected bills for the Excel rows.
     */
    private static final InitApprovalApplicationService resultApprovalApplicationService = ServiceFactory.getService(InitApprovalApplicationService.class);

    /**
     * All-success path: no Excel data is built, because every selected row may proceed. The dialog
     * only needs to know how many rows were selected and which entity they belong to.
     */
    @Override
    protected boolean handleValidateResultForAllSuccess(OperationResult operationResult, FormOperate formOperate, AbstractFormPlugin abstractFormPlugin) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tjga_allreasonsigconf");
        showParameter.setCustomParam("entityNumber",formOperate.getEntityId());
        showParameter.setCustomParam("showType","dateResultForAllSuccess");
        // The plugin's view is cast to IListView, so this hook works only when it is triggered
        // from a list. The selected-row count is taken at the moment the dialog opens.
        showParameter.setCustomParam("listSelectedSize",((IListView)abstractFormPlugin.getView()).getSelectedRows().size());
        showParameter.setCaption(ResManager.loadKDString("调整决议结果", "AdjustResolutionResultFormService_1", "tdc-tjga-business", new Object[0]));
        // Both paths use the same callback id, so the close handler on the plugin sees one action
        // whichever dialog was shown.
        showParameter.setCloseCallBack(new CloseCallBack(abstractFormPlugin,"adjust_resolution_result"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        abstractFormPlugin.getView().showForm(showParameter);
        return true;
    }

    /**
     * Partial-failure path. The counts come from the caller; for example, 10 selected with 3
     * failing gives the labels "10" (inside allNumLbl), "7" and "3".
     */
    @Override
    protected boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate formOperate, int allRowsSize, int failSize, AbstractFormPlugin abstractFormPlugin) {
        IListView listView = (IListView)abstractFormPlugin.getView();
        String allNumLbl = ResManager.loadKDString("共选择{0}条数据，其中：", "AdjustResolutionResultFormService_2", "tdc-tjga-business", allRowsSize);
        // Passing rows are allRowsSize minus failSize, turned into a plain string for the label.
        String fitNumLbl = (allRowsSize - failSize) + "";
        String fitLbl = ResManager.loadKDString("条符合条件，可继续操作", "AdjustResolutionResultFormService_3", "tdc-tjga-business");
        String noFitNumLbl = failSize + "";
        String noFitLbl = ResManager.loadKDString("条不符合条件，将为你跳过", "AdjustResolutionResultFormService_4", "tdc-tjga-business");
        String details = ResManager.loadKDString("综合评价", "AdjustResolutionResultFormService_5", "tdc-tjga-business");
        String excelName = ResManager.loadKDString("操作确认数据", "AdjustResolutionResultFormService_6", "tdc-tjga-business");
        // Headers and rows are built before the page so that both can be embedded in it as custom
        // params; the rows load bills for all selected rows, not only the failing ones.
        List<HRExportHeadObject> headDataList = this.createExcelHeadData(formOperate);
        List<Map<String, Object>> exportDataList = this.createExcelExportData(operationResult, formOperate, abstractFormPlugin);
        FormShowParameter confirmPage = this.getSigReasonConfirmPage(allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, excelName, exportDataList, headDataList, details, "");
        confirmPage.setCustomParam("entityNumber",formOperate.getEntityId());
        confirmPage.setCustomParam("showType","dateResultForSomeFail");
        confirmPage.setCloseCallBack(new CloseCallBack(abstractFormPlugin,"adjust_resolution_result"));
        confirmPage.setCaption(ResManager.loadKDString("调整决议结果", "AdjustResolutionResultFormService_1", "tdc-tjga-business", new Object[0]));
        listView.showForm(confirmPage);
        return true;
    }

    /**
     * Builds the page through getCommon with the reason set to "", details set to the given label
     * and lbl_final set to finallbl, then replaces the form id. Both callers here pass "" for
     * finallbl.
     */
    public FormShowParameter getSigReasonConfirmPage(String allNumLbl, String fitNumLbl, String fitLbl, String noFitNumLbl, String noFitLbl, String excelName, List<Map<String, Object>> exportDataList, List<HRExportHeadObject> headDataList, String details, String finallbl) {
        FormShowParameter formShowParameter = this.getCommon(allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, "", excelName, exportDataList, headDataList, new String[]{"", details, finallbl});
        formShowParameter.setFormId("tjga_sigreasonconfirm");
        return formShowParameter;
    }


    /**
     * Expects returnData to be a Map whose "reason" and "details" values are Strings. A null or
     * differently typed returnData makes the cast or the get call throw.
     */
    public void setClosedCallBackOperateOption(Object returnData, OperateOption option) {
        Map<String, Object> result = (Map)returnData;
        option.setVariableValue("reason", (String)result.get("reason"));
        option.setVariableValue("details", (String)result.get("details"));
    }

    /**
     * lbl_final is first set from finallbl and then overwritten by strs[2] when exactly three
     * extra strings are given. That is always the case from getSigReasonConfirmPage, so the
     * varargs decide reason, details and the final label.
     */
    private FormShowParameter getCommon(String allnumlbl, String fitnumlbl, String fitlbl, String nofitnumlbl, String nofitlbl, String finallbl, String excelName, List<Map<String, Object>> exportDataList, List<HRExportHeadObject> headDataList, String... strs) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.getOpenStyle().setTargetKey("_submaintab_");
        formShowParameter.setCustomParam("lbl_allnum", allnumlbl);
        formShowParameter.setCustomParam("lbl_fitnum", fitnumlbl);
        formShowParameter.setCustomParam("lbl_fit", fitlbl);
        formShowParameter.setCustomParam("lbl_nofitnum", nofitnumlbl);
        formShowParameter.setCustomParam("lbl_nofit", nofitlbl);
        formShowParameter.setCustomParam("lbl_final", finallbl);
        formShowParameter.setCustomParam("excelname", excelName);
        formShowParameter.setCustomParam("exportdatalist", exportDataList);
        formShowParameter.setCustomParam("headdatalist", headDataList);
        if (strs.length == 3) {
            formShowParameter.setCustomParam("reason", strs[0]);
            formShowParameter.setCustomParam("details", strs[1]);
            formShowParameter.setCustomParam("lbl_final", strs[2]);
        }
        return formShowParameter;
    }

    @Override
    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
        return AdjustResolutionResultOpExcelExportService.createExcelHeadData();
    }

    /**
     * Collects the primary keys of the selected rows, parsing each one through its string form
     * into a Long, so a non-numeric key would throw NumberFormatException. The loaded bills are
     * then matched against the operation's error messages by id.
     */
    @Override
    protected List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        IListView listView = (IListView)formPlugin.getView();
        List<Long> pkIds = listView.getSelectedRows().stream().map((selectedRow) -> {
            return Long.valueOf(selectedRow.getPrimaryKeyValue().toString());
        }).collect(Collectors.toList());
        DynamicObject[] bills = resultApprovalApplicationService.getApplyDatas(pkIds);
        return AdjustResolutionResultOpExcelExportService.createExcelExportData(operationResult, bills);
    }

}
