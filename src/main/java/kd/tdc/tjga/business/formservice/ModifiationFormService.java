/*
 * Drives the confirmation pages for a batch adjustment of declaration results chosen in a list
 * view. When every selected row passes validation, the modal form tjga_allreasonsigconf2 opens
 * with only the entity and the selection count. When some rows fail, the form
 * tjga_sigreasonconfirm3 opens with count labels, an export of per-bill outcomes and a warning
 * that the change cannot be undone. Both pages report back to the plugin under the same callback
 * key, and the data they return supplies the reason variable for the follow-up operation. Export
 * rows come from tjga_cerapply bills loaded by the selected primary keys, merged with the
 * operation's error messages.
 */
package kd.tdc.tjga.business.formservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.formservice.batchconfirm.BatchConfirmBaseFormService;

public class ModifiationFormService extends BatchConfirmBaseFormService {

    /**
     * Export column keys; they must match between createExcelHeadData and the row maps built in
     * createExcelExportData.
     */
    private static final String FAILURE_REASON = "cannotoperatereason";
    private static final String IS_SUCCESS_OP = "isoperatersuccess";
    /**
     * Close-callback key shared by both confirmation pages, so the plugin handles either one
     * through the same branch.
     */
    private static final String BATCHMODIFICATION = "batchModification";

    // 调整结果全符合的话，弹出确认窗口
    @Override
    protected boolean handleValidateResultForAllSuccess(OperationResult operationResult, FormOperate operate,
        AbstractFormPlugin formPlugin) {
        FormShowParameter showParameter = new FormShowParameter();
        IListView listView = (IListView) formPlugin.getView();
        showParameter.setCustomParam("entityNumber", operate.getEntityId());
        // Distinguishes this all-pass launch from the partial-failure one, which sets
        // dateResultForSomeFail under the same key.
        showParameter.setCustomParam("showType", "dateResultForAllSuccess");
        // The selected-row count is passed as a number, unlike the partial page's text labels.
        showParameter.setCustomParam("listSelectedSize", ((IListView) formPlugin.getView()).getSelectedRows().size());
        showParameter.setFormId("tjga_allreasonsigconf2");
        showParameter.setCaption(ResManager.loadKDString("调整申报结果", "ModifiationFormService_1",
            "tdc-tjga-business"));
        showParameter.setCloseCallBack(new CloseCallBack(formPlugin, BATCHMODIFICATION));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        listView.showForm(showParameter);
        return true;
    }

    @Override
    protected boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate operate,
        int allRowsSize, int failSize, AbstractFormPlugin formPlugin) {
        IListView listView = (IListView) formPlugin.getView();
        String allNumLbl =
            ResManager.loadKDString("共选择{0}条数据，其中：", "ModifiationFormService_2", "tdc-tjga-business",
                allRowsSize);
        // The passing count is sent as text: for example, 12 selected with 4 failures gives "8".
        String fitNumLbl = allRowsSize - failSize + "";
        String fitLbl = ResManager.loadKDString("条符合条件，可继续操作", "ModifiationFormService_3", "tdc-tjga-business");
        String noFitNumLbl = failSize + "";
        String noFitLbl = ResManager.loadKDString("条不符合条件，将为你跳过", "ModifiationFormService_4",
            "tdc-tjga-business");
        String excelName = ResManager.loadKDString("申报结果调整导出详情", "ModifiationFormService_5",
            "tdc-tjga-business");
        String details = ResManager.loadKDString("将所选员工申报结果调整为", "ModifiationFormService_6",
            "tdc-tjga-business");
        String finallbl = ResManager.loadKDString("注：调整后不可撤销，请谨慎操作。", "ModifiationFormService_7", "tdc-tjga-business");

        List<HRExportHeadObject> headDataList = this.createExcelHeadData(operate);
        List<Map<String, Object>> exportDataList = this.createExcelExportData(operationResult, operate, formPlugin);
        // Goes through getSigReasonConfirmPage, which adds the details text and the
        // irreversibility warning to the common labels and sets the form id.
        FormShowParameter confirmPage =
            this.getSigReasonConfirmPage(allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, excelName, exportDataList,
                headDataList, details, finallbl);
        // These are the same entity and showType parameters the all-pass page sets, here marking
        // the partial-failure case.
        confirmPage.setCustomParam("entityNumber", operate.getEntityId());
        confirmPage.setCustomParam("showType", "dateResultForSomeFail");
        confirmPage.setCloseCallBack(new CloseCallBack(formPlugin, BATCHMODIFICATION));
        confirmPage.setCaption(ResManager.loadKDString("调整申报结果", "ModifiationFormService_1",
            "tdc-tjga-business"));
        listView.showForm(confirmPage);
        return true;
    }

    @Override
    public void setClosedCallBackOperateOption(Object returnData, OperateOption option) {
        // Expects the closed page to return a Map whose "reason" value, possibly null, becomes the
        // operation variable "reason". A null or non-Map returnData throws, and a non-String
        // reason fails the cast.
        Map<String, Object> result = (Map<String, Object>) returnData;
        option.setVariableValue("reason", (String)result.get("reason"));
    }

    public FormShowParameter getSigReasonConfirmPage(String allNumLbl, String fitNumLbl, String fitLbl,
        String noFitNumLbl, String noFitLbl, String excelName, List<Map<String, Object>> exportDataList,
        List<HRExportHeadObject> headDataList, String details, String finallbl) {
        // finallbl is passed twice, once as the lbl_final argument and again as the third varargs
        // element after an empty reason and the details text. This makes getCommon's three-element
        // branch apply.
        FormShowParameter formShowParameter = getCommon(allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, finallbl,
            excelName, exportDataList, headDataList, "", details, finallbl);
        formShowParameter.setFormId("tjga_sigreasonconfirm3");
        return formShowParameter;
    }

    private FormShowParameter getCommon(String allnumlbl, String fitnumlbl, String fitlbl, String nofitnumlbl,
        String nofitlbl, String finallbl, String excelName, List<Map<String, Object>> exportDataList,
        List<HRExportHeadObject> headDataList, String... strs) {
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

        // Only exactly three extra strings are read, in the order reason, details, final label,
        // and the third overwrites lbl_final. Any other count leaves reason and details unset and
        // keeps the lbl_final set above.
        if (strs.length == 3) {
            formShowParameter.setCustomParam("reason", strs[0]);
            formShowParameter.setCustomParam("details", strs[1]);
            formShowParameter.setCustomParam("lbl_final", strs[2]);
        }
        return formShowParameter;
    }

    @Override
    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
        // Same five columns in the same order as the initial-approval export: outcome flag,
        // failure reason, bill number, name, staff number.
        List<HRExportHeadObject> headDatalist = new ArrayList<>(16);
        headDatalist.add(new HRExportHeadObject(IS_SUCCESS_OP, ResManager.loadKDString("是否允许操作",
            "ModifiationFormService_9", "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject(FAILURE_REASON, ResManager.loadKDString("失败原因",
            "ModifiationFormService_10", "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject("billno", ResManager.loadKDString("单据编码",
            "ModifiationFormService_11", "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject("name", ResManager.loadKDString("姓名",
            "ModifiationFormService_12", "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject("number", ResManager.loadKDString("工号",
            "ModifiationFormService_13", "tdc-tjga-business")));
        return headDatalist;
    }

    @Override
    protected List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate,
        AbstractFormPlugin formPlugin) {
        IListView listView = (IListView) formPlugin.getView();
        List<Long> pkIds = listView.getSelectedRows().stream()
            .map(selectedRow -> (Long.valueOf(selectedRow.getPrimaryKeyValue().toString()))).collect(Collectors.toList());
        HRBaseServiceHelper cerApplyHelper = new HRBaseServiceHelper("tjga_cerapply");
        QFilter idFilter = new QFilter("id", "in", pkIds);
        // The in filter restricts results to the selected ids, and no sort is given. Only
        // assessstatus, person and billno are requested, while the loop below also reads id and
        // the person's name and number.
        DynamicObject[] bills = cerApplyHelper.query("assessstatus,person,billno", new QFilter[]{idFilter});

        List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
        // Error messages are keyed by bill id, and several messages for one id are joined with
        // line separators rather than throwing on the duplicate key.
        Map<Long, String> errorInfo = allErrorOrValidateInfo.stream().collect(
            Collectors.toMap(opInfo -> Long.valueOf(opInfo.getPkValue().toString()), IOperateInfo::getMessage,
                (v1, v2) -> v1 + System.lineSeparator() + v2));
        List<Map<String, Object>> exportData = new ArrayList<>(10);
        for (DynamicObject bill : bills) {
            Map<String, Object> excelRowData = new HashMap<>(16);
            excelRowData.put("name", bill.getDynamicObject("person").getString("name"));
            excelRowData.put("number", bill.getDynamicObject("person").getString("number"));
            excelRowData.put("billno", bill.getString("billno"));
            long billId = bill.getLong("id");
            String errorMessage = errorInfo.get(billId);
            // A null or empty message marks the bill allowed. Otherwise it is not allowed, and the
            // message fills the reason cell.
            if (HRStringUtils.isEmpty(errorMessage)) {
                excelRowData.put(IS_SUCCESS_OP, ResManager.loadKDString("是", "ModifiationFormService_14", "tdc-tjga-business"));
            } else {
                excelRowData.put(IS_SUCCESS_OP, ResManager.loadKDString("否", "ModifiationFormService_15", "tdc-tjga-business"));
            }
            excelRowData.put(FAILURE_REASON, errorMessage);
            exportData.add(excelRowData);
        }
        return exportData;
    }

}
