/*
 * Builds the confirmation dialogs for a batch terminate-flow operation on the tjga_cerapply list.
 * When every selected bill passes validation, a plain modal form tjga_allreasonwithexp is opened
 * with only a final label, a details label and a caption. When some fail, the counts, the export
 * head and one export row per selected bill go through getSigReasonConfirmPage and getCommon into
 * the modal form tjga_sigreasonconfirm2. Both dialogs close back to the plugin under the action id
 * batchTermination.
 */
package kd.tdc.tjga.business.formservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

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

public class TerminateFlowFormService extends BatchConfirmBaseFormService {

    /**
     * These keys match between the head list and the row maps, and equal the keys used by the
     * notification service.
     */
    private static final String FAILURE_REASON = "cannotoperatereason";
    private static final String IS_SUCCESS_OP = "isoperatersuccess";
    /**
     * Both dialogs share this action id, so the plugin sees the same id whichever dialog was
     * shown.
     */
    private static final String BATCH_TERMINATION = "batchTermination";

    /**
     * Nothing is exported and no counts are shown here, and the form is opened through the plain
     * view, so no list-view cast is needed.
     */
    @Override
    protected boolean handleValidateResultForAllSuccess(OperationResult operationResult, FormOperate operate, AbstractFormPlugin abstractFormPlugin) {

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tjga_allreasonwithexp");

        // This final label uses key TerminateFlowFormService_1, while the some-fail path loads its
        // final label from TerminateFlowFormService_9.
        String finallbl = ResManager.loadKDString("\u7ec8\u6b62\u8bc4\u5b9a\u6d41\u7a0b\u540e\uff0c\u5c06\u65e0\u6cd5\u64a4\u9500\uff0c\u786e\u8ba4\u7ee7\u7eed\uff1f",
                "TerminateFlowFormService_1", "tdc-tjga-business");
        showParameter.setCustomParam("lbl_final", finallbl);
        String details = ResManager.loadKDString("\u7ec8\u6b62\u539f\u56e0", "TerminateFlowFormService_2",
                "tdc-tjga-business");
        showParameter.setCustomParam("details", details);
        showParameter.setCaption(
                ResManager.loadKDString("\u64cd\u4f5c\u786e\u8ba4", "TerminateFlowFormService_3", "tdc-tjga-business"));
        showParameter.setCloseCallBack(new CloseCallBack(abstractFormPlugin, BATCH_TERMINATION));
        // Show type is set directly on this parameter because it does not go through getCommon.
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        abstractFormPlugin.getView().showForm(showParameter);
        return true;
    }

    /**
     * The counts come from the caller: 4 selected with 1 failing give a fit count of "3" and a
     * not-fit count of "1".
     */
    @Override
    protected boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate operate, int allRowsSize, int failSize,
                                                      AbstractFormPlugin abstractFormPlugin) {

        // The plugin's view must be a list view, or this cast throws.
        IListView listView = (IListView)abstractFormPlugin.getView();
        String allNumLbl = ResManager.loadKDString("\u5171\u9009\u62e9{0}\u6761\u6570\u636e\uff0c\u5176\u4e2d\uff1a", "TerminateFlowFormService_4",
                "tdc-tjga-business", allRowsSize);
        String fitNumLbl = allRowsSize - failSize + "";
        String fitLbl = ResManager.loadKDString("\u6761\u7b26\u5408\u6761\u4ef6\uff0c\u53ef\u7ee7\u7eed\u64cd\u4f5c", "TerminateFlowFormService_5",
                "tdc-tjga-business");
        String noFitNumLbl = failSize + "";
        String noFitLbl = ResManager.loadKDString("\u6761\u4e0d\u7b26\u5408\u6761\u4ef6\uff0c\u5c06\u4e3a\u4f60\u8df3\u8fc7", "TerminateFlowFormService_6",
                "tdc-tjga-business");
        String excelName =
                ResManager.loadKDString("\u6d41\u7a0b\u7ec8\u6b62\u5bfc\u51fa\u8be6\u60c5", "TerminateFlowFormService_7", "tdc-tjga-business");
        String details =
                ResManager.loadKDString("\u7ec8\u6b62\u539f\u56e0", "TerminateFlowFormService_2", "tdc-tjga-business");
        String finallbl = ResManager.loadKDString("\u7ec8\u6b62\u8bc4\u5b9a\u6d41\u7a0b\u540e\uff0c\u5c06\u65e0\u6cd5\u64a4\u9500\uff0c\u786e\u8ba4\u7ee7\u7eed\uff1f",
                "TerminateFlowFormService_9", "tdc-tjga-business");

        List<HRExportHeadObject> headDataList = createExcelHeadData(operate);
        List<Map<String, Object>> exportDataList = createExcelExportData(operationResult, operate, abstractFormPlugin);
        FormShowParameter confirmPage =
                getSigReasonConfirmPage(allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, excelName, exportDataList, headDataList,
                        details, finallbl);
        // The entity id and the fixed showType value travel to the dialog as extra parameters, the
        // same ones the notification service sets.
        confirmPage.setCustomParam("entityNumber", operate.getEntityId());
        confirmPage.setCustomParam("showType", "dateResultForSomeFail");
        confirmPage
                .setCloseCallBack(new CloseCallBack(abstractFormPlugin, BATCH_TERMINATION));
        confirmPage.setCaption(ResManager.loadKDString("\u7ec8\u6b62\u6d41\u7a0b", "TerminateFlowFormService_10",
                "tdc-tjga-business"));
        listView.showForm(confirmPage);
        return true;
    }

    /**
     * Passes "", details and finallbl as the three trailing values, so getCommon sets an empty
     * reason, the details label and the final label.
     */
    public FormShowParameter getSigReasonConfirmPage(String allNumLbl, String fitNumLbl, String fitLbl,
                                                     String noFitNumLbl, String noFitLbl,
                                                     String excelName, List<Map<String, Object>> exportDataList,
                                                     List<HRExportHeadObject> headDataList, String details, String finallbl) {

        FormShowParameter formShowParameter = getCommon(allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, finallbl,
            excelName, exportDataList, headDataList, "", details, finallbl);
        formShowParameter.setFormId("tjga_sigreasonconfirm2");
        return formShowParameter;
    }

    /**
     * The trailing varargs count only when there are exactly three; with any other count, reason
     * and details stay unset and lbl_final keeps finallbl.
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
            // This overwrites the lbl_final set above; from getSigReasonConfirmPage both hold the
            // same text.
            formShowParameter.setCustomParam("lbl_final", strs[2]);
        }

        return formShowParameter;
    }

    /**
     * Columns come out as allowed flag, failure reason, bill number, name and employee number, in
     * that order.
     */
    @Override
    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
        List<HRExportHeadObject> headDatalist = new ArrayList<>(16);

        headDatalist.add(new HRExportHeadObject(IS_SUCCESS_OP,
                ResManager.loadKDString("\u662f\u5426\u5141\u8bb8\u7ec8\u6b62", "TerminateFlowFormService_11",
                        "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject(FAILURE_REASON, ResManager
                .loadKDString("\u5931\u8d25\u539f\u56e0", "TerminateFlowFormService_12", "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject("billno",
                ResManager.loadKDString("\u5355\u636e\u7f16\u7801", "TerminateFlowFormService_13",
                        "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject("name",
                ResManager.loadKDString("\u59d3\u540d", "TerminateFlowFormService_14",
                        "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject("number",
                ResManager.loadKDString("\u5de5\u53f7", "TerminateFlowFormService_15",
                        "tdc-tjga-business")));
        return headDatalist;
    }

    @Override
    protected List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate, AbstractFormPlugin abstractFormPlugin) {
        IListView listView = (IListView)abstractFormPlugin.getView();
        // Ids are parsed through toString, so Long and numeric String keys both give the same id.
        List<Long> pkIds = listView.getSelectedRows().stream().map(selectedRow -> Long.valueOf(selectedRow.getPrimaryKeyValue().toString()))
                .collect(Collectors.toList());

        HRBaseServiceHelper cerApplyHelper = new HRBaseServiceHelper("tjga_cerapply");
        QFilter idFilter = new QFilter("id", "in", pkIds);
        // Fewer fields are loaded than for notification, because only person, bill number and the
        // validation messages feed the rows.
        DynamicObject[] bills = cerApplyHelper.query("assessstatus,person,billno", new QFilter[]{idFilter});
        // validation messages per bill id, multiple messages joined line by line
        List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
        // Messages are keyed by bill id, and a bill with no message gets no entry.
        Map<Long, String> errorInfo = allErrorOrValidateInfo.stream().collect(Collectors.toMap(opInfo -> Long.valueOf(opInfo.getPkValue().toString()),
                IOperateInfo::getMessage, (v1, v2) -> v1 + System.lineSeparator() + v2));

        List<Map<String, Object>> exportData = new ArrayList<>(10);
        // One row is built for each bill that the query returns, read from the database rather
        // than from the selection.
        for (DynamicObject bill : bills) {

            Map<String, Object> excelRowData = new HashMap<>(16);
            excelRowData.put("name", bill.getDynamicObject("person").getString("name"));
            excelRowData.put("number", bill.getDynamicObject("person").getString("number"));
            excelRowData.put("billno", bill.getString("billno"));

            long billId = bill.getLong("id");
            String errorMessage = errorInfo.get(billId);
            // A missing or empty message marks the bill as allowed to terminate, and any message
            // marks it as not allowed.
            if (HRStringUtils.isEmpty(errorMessage)) {
                excelRowData.put(IS_SUCCESS_OP, ResManager.loadKDString("\u662f", "TerminateFlowFormService_16", "tdc-tjga-business"));
            } else {
                excelRowData.put(IS_SUCCESS_OP, ResManager.loadKDString("\u5426", "TerminateFlowFormService_17", "tdc-tjga-business"));
            }
            // The failure reason is written for every row, so an allowed bill holds null or an
            // empty string in that column.
            excelRowData.put(FAILURE_REASON, errorMessage);

            exportData.add(excelRowData);
        }
        return exportData;
    }
}
