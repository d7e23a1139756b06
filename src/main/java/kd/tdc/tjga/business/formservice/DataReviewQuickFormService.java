/*
 * Opens the confirmation dialog for the quick-review action on a data-review list, overriding
 * hooks of BatchConfirmBaseFormService. When every selected row passes, a plain modal form
 * receives the entity number, a show type and the number of selected rows. When some fail, it
 * assembles count labels, a review-opinion label and Excel headers and rows built by
 * DataReviewOpExcelExportService from bills loaded through DataReviewApplicationService. Both
 * dialogs report back under the callback id "quickreview", and setClosedCallBackOperateOption
 * moves the returned reason and details into the OperateOption.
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
import kd.tdc.tjga.business.application.datareview.DataReviewApplicationService;

/**
 * @description 数据复核快速复核
 */
public class DataReviewQuickFormService extends BatchConfirmBaseFormService {

    /**
     * Resolved once through ServiceFactory when the class is initialised and shared across
     * instances; it is used only to load the bills shown in the Excel rows.
     */
    private static final DataReviewApplicationService dataReviewApplicationService = ServiceFactory.getService(DataReviewApplicationService.class);

    /**
     * All-success path: no Excel data is needed, so only the entity and the selection count are
     * passed to the modal form.
     */
    @Override
    protected boolean handleValidateResultForAllSuccess(OperationResult operationResult, FormOperate formOperate, AbstractFormPlugin abstractFormPlugin) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tjga_allreasonsigconf");
        showParameter.setCustomParam("entityNumber",formOperate.getEntityId());
        showParameter.setCustomParam("showType","dateResultForAllSuccess");
        // Casting the view to IListView ties this hook to list views; the count covers all
        // currently selected rows.
        showParameter.setCustomParam("listSelectedSize",((IListView)abstractFormPlugin.getView()).getSelectedRows().size());
        showParameter.setCaption(ResManager.loadKDString("快速复核", "DataReviewQuickFormService_7", "tdc-tjga-business", new Object[0]));
        // The same callback id is used on both paths, so the plugin handles the close of either
        // dialog in one place.
        showParameter.setCloseCallBack(new CloseCallBack(abstractFormPlugin,"quickreview"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        abstractFormPlugin.getView().showForm(showParameter);
        return true;
    }

    /**
     * Partial-failure path: with 8 selected and 2 failing, the labels read 8 in allNumLbl, "6"
     * passing and "2" skipped.
     */
    @Override
    protected boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate formOperate, int allRowsSize, int failSize, AbstractFormPlugin abstractFormPlugin) {
        IListView listView = (IListView)abstractFormPlugin.getView();
        String allNumLbl = ResManager.loadKDString("共选择{0}条数据，其中：", "DataReviewQuickFormService_2", "tdc-tjga-business", allRowsSize);
        String fitNumLbl = (allRowsSize - failSize) + "";
        String fitLbl = ResManager.loadKDString("条符合条件，可继续操作", "DataReviewQuickFormService_3", "tdc-tjga-business");
        String noFitNumLbl = failSize + "";
        String noFitLbl = ResManager.loadKDString("条不符合条件，将为你跳过", "DataReviewQuickFormService_4", "tdc-tjga-business");
        String excelName = ResManager.loadKDString("操作确认数据", "DataReviewQuickFormService_5", "tdc-tjga-business");
        // Passed as the details custom param of the confirm page, where getCommon stores it under
        // "details".
        String details = ResManager.loadKDString("复核意见", "DataReviewQuickFormService_6", "tdc-tjga-business");
        // Header and row lists are built before the page and embedded in it; the rows are built
        // for every selected row, including passing ones.
        List<HRExportHeadObject> headDataList = this.createExcelHeadData(formOperate);
        List<Map<String, Object>> exportDataList = this.createExcelExportData(operationResult, formOperate, abstractFormPlugin);
        FormShowParameter confirmPage = this.getSigReasonConfirmPage(allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, excelName, exportDataList, headDataList, details, "");
        confirmPage.setCustomParam("entityNumber",formOperate.getEntityId());
        confirmPage.setCustomParam("showType","dateResultForSomeFail");
        confirmPage.setCloseCallBack(new CloseCallBack(abstractFormPlugin,"quickreview"));
        confirmPage.setCaption(ResManager.loadKDString("快速复核", "DataReviewQuickFormService_7", "tdc-tjga-business", new Object[0]));
        listView.showForm(confirmPage);
        return true;
    }

    /**
     * Reads "reason" and "details" from the dialog's return map and stores them as variables on
     * the option. A null or non-Map returnData, or non-String values, make the casts or the
     * lookups throw.
     */
    public void setClosedCallBackOperateOption(Object returnData, OperateOption option) {
        Map<String, Object> result = (Map)returnData;
        option.setVariableValue("reason", (String)result.get("reason"));
        option.setVariableValue("details", (String)result.get("details"));
    }

    /**
     * getCommon receives the reason as "", details as the given label and the final label as
     * finallbl through its three varargs; this page then takes the form id tjga_sigreasonconfirm.
     */
    public FormShowParameter getSigReasonConfirmPage(String allNumLbl, String fitNumLbl, String fitLbl, String noFitNumLbl, String noFitLbl, String excelName, List<Map<String, Object>> exportDataList, List<HRExportHeadObject> headDataList, String details, String finallbl) {
        FormShowParameter formShowParameter = this.getCommon(allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, "", excelName, exportDataList, headDataList, new String[]{"", details, finallbl});
        formShowParameter.setFormId("tjga_sigreasonconfirm");
        return formShowParameter;
    }

    /**
     * Sets every label and the Excel data as custom params of a modal form aimed at the
     * "_submaintab_" target. When exactly three varargs are passed, they set reason and details
     * and overwrite lbl_final, which is first set from finallbl.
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
        return DataReviewOpExcelExportService.createExcelHeadData();
    }

    /**
     * Selected primary keys are parsed to Long through their string form, the bills are loaded by
     * those ids, and the export service matches each bill to its error messages by id.
     */
    @Override
    protected List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        IListView listView = (IListView)formPlugin.getView();
        List<Long> pkIds = listView.getSelectedRows().stream().map((selectedRow) -> {
            return Long.valueOf(selectedRow.getPrimaryKeyValue().toString());
        }).collect(Collectors.toList());
        DynamicObject[] bills = dataReviewApplicationService.querySimpleDynamicObject(pkIds);
        return DataReviewOpExcelExportService.createExcelExportData(operationResult, bills);
    }

}
