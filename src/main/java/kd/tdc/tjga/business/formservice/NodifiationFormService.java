/*
 * Builds the confirmation dialog for a batch result-notification operation on the tjga_cerapply
 * list. Both validation hooks count the selected bills that were already notified (getNtfSize) and
 * hand that count to showConfirmDlg. showConfirmDlg gathers the count labels, the export head
 * (createExcelHeadData) and one export row per selected bill (createExcelExportData). It wraps
 * them through getSigReasonConfirmPage and getCommon into the modal form tjga_sigreasonconfirmntf,
 * under the close-callback id batchNotification. When the dialog returns,
 * setClosedCallBackOperateOption copies its reason into the operation option.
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
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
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
import kd.tdc.tjga.business.domain.repository.ApplyBillRepository;

public class NodifiationFormService extends BatchConfirmBaseFormService {
    /**
     * The column keys below are used both in the head list and in each row map, so a row value
     * lands in a column only while the two keys stay equal.
     */
    private static final String FAILURE_REASON = "cannotoperatereason";
    private static final String IS_SUCCESS_OP = "isoperatersuccess";
    /**
     * Action id of the close callback, which the receiving plugin uses to tell this dialog apart
     * from others.
     */
    private static final String BATCHNOTIFICATION = "batchNotification";
    private static final String RESEND_TIP = "resendtip";

    /**
     * The all-success path fixes failSize at 0, so the fit count equals the selection size: 5
     * selected rows give a fit count of "5" and a not-fit count of "0".
     */
    @Override
    protected boolean handleValidateResultForAllSuccess(OperationResult operationResult, FormOperate formOperate,
        AbstractFormPlugin formPlugin) {

        ListSelectedRowCollection listSelectedRows = formOperate.getListSelectedData();
        int allRowsSize = listSelectedRows.size();
        int failSize = 0;

        int ntfSize = getNtfSize(listSelectedRows);

        showConfirmDlg(operationResult, formOperate, allRowsSize, failSize, ntfSize, formPlugin);
        return true;
    }

    /**
     * The some-fail path uses allRowsSize and failSize as passed in; only the notified count is
     * computed here.
     */
    @Override
    protected boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate operate, int allRowsSize, int failSize,
                                                      AbstractFormPlugin abstractFormPlugin) {

        ListSelectedRowCollection listSelectedRows = operate.getListSelectedData();

        int ntfSize = getNtfSize(listSelectedRows);

        showConfirmDlg(operationResult, operate, allRowsSize, failSize, ntfSize, abstractFormPlugin);
        return true;
    }

    @Override
    public void setClosedCallBackOperateOption(Object returnData, OperateOption option) {
        // returnData is cast to a map without a check, so the dialog must return a Map whose
        // "reason" entry is a String or absent.
        Map<String, Object> result = (Map<String, Object>)returnData;
        // The chosen reason is passed on as the operation variable "reason".
        option.setVariableValue("reason", (String)result.get("reason"));

    }

    /**
     * Passes three trailing values ("", details, finallbl) so getCommon takes its three-value
     * branch, leaving reason empty and setting details and the final label.
     */
    public FormShowParameter getSigReasonConfirmPage(String allNumLbl, String fitNumLbl, String fitLbl,
                                                     String noFitNumLbl, String noFitLbl,
                                                     String excelName, List<Map<String, Object>> exportDataList,
                                                     List<HRExportHeadObject> headDataList, String details, String finallbl) {

        FormShowParameter formShowParameter = getCommon(allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, finallbl,
            excelName, exportDataList, headDataList, "", details, finallbl);
        formShowParameter.setFormId("tjga_sigreasonconfirmntf");
        return formShowParameter;
    }

    /**
     * Fills the parameters that both confirm forms share; the trailing varargs are applied only
     * when exactly three are given, and any other count leaves reason and details unset.
     */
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

        // optional trailing values: reason, details, final label
        if (strs.length == 3) {
            formShowParameter.setCustomParam("reason", strs[0]);
            formShowParameter.setCustomParam("details", strs[1]);
            // This overwrites the lbl_final set from finallbl above; from getSigReasonConfirmPage
            // both values are the same string.
            formShowParameter.setCustomParam("lbl_final", strs[2]);
        }

        return formShowParameter;
    }

    /**
     * Column order here is the export column order; every key matches a key that
     * createExcelExportData puts into a row map.
     */
    @Override
    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
        List<HRExportHeadObject> headDatalist = new ArrayList<>(16);

        headDatalist.add(new HRExportHeadObject("billno",
            ResManager.loadKDString("\u5355\u636e\u7f16\u7801", "NodifiationFormService_11",
                "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject("name",
            ResManager.loadKDString("\u59d3\u540d", "NodifiationFormService_12",
                "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject("number",
            ResManager.loadKDString("\u5de5\u53f7", "NodifiationFormService_13",
                "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject(IS_SUCCESS_OP,
            ResManager.loadKDString("\u662f\u5426\u5141\u8bb8\u53d1\u9001", "NodifiationFormService_9",
                "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject(FAILURE_REASON, ResManager
            .loadKDString("\u5931\u8d25\u539f\u56e0", "NodifiationFormService_6", "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject(RESEND_TIP, ResManager
            .loadKDString("\u91cd\u590d\u53d1\u9001\u63d0\u793a", "NodifiationFormService_10",
                "tdc-tjga-business")));
        return headDatalist;
    }

    @Override
    protected List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate, AbstractFormPlugin abstractFormPlugin) {
        // Ids come from the list view's selected rows and are parsed through toString, so either a
        // Long or a numeric String key yields the same id.
        IListView listView = (IListView)abstractFormPlugin.getView();
        List<Long> pkIds = listView.getSelectedRows().stream().map(selectedRow -> Long.valueOf(selectedRow.getPrimaryKeyValue().toString()))
            .collect(Collectors.toList());

        HRBaseServiceHelper cerApplyHelper = new HRBaseServiceHelper("tjga_cerapply");
        QFilter idFilter = new QFilter("id", "in", pkIds);
        // person is a reference object; its name and number fill two columns of each row.
        DynamicObject[] bills = cerApplyHelper.query("assessresult,assessstatus,person,billno,isnotification", new QFilter[]{idFilter});
        // validation messages per bill id, multiple messages joined line by line
        List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
        // Bills without any message have no entry, so the lookup below returns null for them.
        Map<Long, String> errorInfo = allErrorOrValidateInfo.stream().collect(Collectors.toMap(opInfo -> Long.valueOf(opInfo.getPkValue().toString()),
            IOperateInfo::getMessage, (v1, v2) -> v1 + System.lineSeparator() + v2));

        List<Map<String, Object>> exportData = new ArrayList<>(10);
        // One row is built for each bill that the query returns.
        for (DynamicObject bill : bills) {

            Map<String, Object> excelRowData = new HashMap<>(16);
            excelRowData.put("name", bill.getDynamicObject("person").getString("name"));
            excelRowData.put("number", bill.getDynamicObject("person").getString("number"));
            excelRowData.put("billno", bill.getString("billno"));

            long billId = bill.getLong("id");
            String errorMessage = errorInfo.get(billId);
            // A null or empty message marks the bill as allowed; otherwise it is marked not
            // allowed and the message fills the failure reason column.
            if (HRStringUtils.isEmpty(errorMessage)) {
                excelRowData.put(IS_SUCCESS_OP, ResManager.loadKDString("\u662f", "NodifiationFormService_14", "tdc-tjga-business"));
            } else {
                excelRowData.put(IS_SUCCESS_OP, ResManager.loadKDString("\u5426", "NodifiationFormService_15", "tdc-tjga-business"));
                excelRowData.put(FAILURE_REASON, errorMessage);
            }

            boolean isNotification = bill.getBoolean("isnotification");
            // Only bills already notified get a resend tip; for the rest the column stays absent
            // from the row map.
            if (isNotification) {
                excelRowData.put(RESEND_TIP, ResManager.loadKDString("\u5df2\u53d1\u9001\u8fc7\u7ed3\u679c\u901a\u77e5", "NodifiationFormService_16", "tdc-tjga-business"));
            }

            String assessResult = bill.getString("assessresult");
            // The failure reason column holds the validation messages; an empty assessresult gives
            // its own reason in their place.
            if (HRStringUtils.isEmpty(assessResult)) {
                excelRowData.put(FAILURE_REASON, ResManager.loadKDString("\u4ec5\u53ef\u5411\u5df2\u6709\u7533\u62a5\u7ed3\u679c\u7684\u5458\u5de5\u53d1\u9001\u901a\u77e5\u3002", "NodifiationFormService_1",
                    "tdc-tjga-business"));
            }

            exportData.add(excelRowData);
        }
        return exportData;
    }

    private void showConfirmDlg(OperationResult operationResult, FormOperate operate, int allRowsSize, int failSize, int ntfSize,
                                AbstractFormPlugin abstractFormPlugin) {
        // The plugin's view must be a list view, or this cast throws.
        IListView listView = (IListView)abstractFormPlugin.getView();
        // The selection size fills the {0} placeholder of the first label.
        String allNumLbl = ResManager.loadKDString("\u5171\u9009\u62e9{0}\u6761\u6570\u636e\uff0c\u5176\u4e2d\uff1a", "NodifiationFormService_2",
            "tdc-tjga-business", allRowsSize);
        // Fit and not-fit counts are plain numbers as text: 10 selected with 3 failing give "7"
        // and "3".
        String fitNumLbl = allRowsSize - failSize + "";
        String fitLbl = ResManager.loadKDString("\u6761\u7b26\u5408\u6761\u4ef6\uff0c\u53ef\u7ee7\u7eed\u53d1\u9001", "NodifiationFormService_3",
            "tdc-tjga-business");
        String noFitNumLbl = failSize + "";
        String noFitLbl = ResManager.loadKDString("\u6761\u4e0d\u7b26\u5408\u6761\u4ef6\uff0c\u5c06\u4e3a\u4f60\u8df3\u8fc7", "NodifiationFormService_4",
            "tdc-tjga-business");
        String excelName =
            ResManager.loadKDString("\u7ed3\u679c\u901a\u77e5\u5bfc\u51fa\u8be6\u60c5", "NodifiationFormService_5", "tdc-tjga-business");
        // details reuses the resource key of excelName, so both show the same text.
        String details =
            ResManager.loadKDString("\u7ed3\u679c\u901a\u77e5\u5bfc\u51fa\u8be6\u60c5", "NodifiationFormService_5", "tdc-tjga-business");
        // The final label carries only the number of already-notified bills, such as "2".
        String finalLbl =String.valueOf(ntfSize);
        List<HRExportHeadObject> headDataList = createExcelHeadData(operate);
        List<Map<String, Object>> exportDataList = createExcelExportData(operationResult, operate, abstractFormPlugin);
        FormShowParameter confirmPage =
            getSigReasonConfirmPage(allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, excelName, exportDataList, headDataList, details, finalLbl);
        // The entity id from the operation and the fixed showType value travel to the dialog as
        // extra parameters.
        confirmPage.setCustomParam("entityNumber", operate.getEntityId());
        confirmPage.setCustomParam("showType", "dateResultForSomeFail");
        // no bill was notified before, so the resend tip panel is hidden
        if(ntfSize==0){
            confirmPage.setCustomParam("hiddenFlexPanelApTip", Boolean.TRUE);

        }
        // The calling plugin is registered as the close target under the batchNotification action
        // id.
        confirmPage
            .setCloseCallBack(
                new CloseCallBack(abstractFormPlugin, BATCHNOTIFICATION));
        confirmPage.setCaption(ResManager.loadKDString("\u7ed3\u679c\u901a\u77e5", "NodifiationFormService_8",
            "tdc-tjga-business"));
        listView.showForm(confirmPage);
    }

    /**
     * Counts how many selected bills match the filters below; the dialog uses this count for its
     * final label and to hide the resend tip panel.
     */
    private int getNtfSize(ListSelectedRowCollection listSelectedRows) {
        List<Long> applyBillIdList =new ArrayList<>(listSelectedRows.size());
        for (int i = 0; i < listSelectedRows.size(); i++) {
            ListSelectedRow listSelectedRow = listSelectedRows.get(i);
            // The primary key is cast straight to Long here, unlike the toString parsing
            // elsewhere, so a non-Long key throws ClassCastException.
            Long applyBillId = (Long)listSelectedRow.getPrimaryKeyValue();
            applyBillIdList.add(applyBillId);
        }
        // selected bills that have a result and were already notified
        DynamicObject[] applyBillDbs =ApplyBillRepository.queryApplyBillByFilters("id",
                new QFilter[]{new QFilter("id","in",applyBillIdList),new QFilter("assessresult","!="," "),new QFilter("isnotification","=",true)});
        // Only the ids are loaded, and only the number of matching rows is used.
        return applyBillDbs.length;
    }
}
