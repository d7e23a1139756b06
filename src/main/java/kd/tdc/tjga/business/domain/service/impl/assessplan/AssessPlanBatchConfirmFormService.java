/*
 * Drives the confirmation step of batch-terminating assessment plans from a list view. When some
 * selected rows fail validation, it exports every selected plan (number, name, whether it may be
 * terminated, and why not) and shows a summary page that also takes a reason. When all rows pass,
 * it shows a plain reason dialog instead. Both pages close through the callback id
 * confirm_terminate, and the reason entered there is copied into the operation option under
 * terminateReason. The header list and the row maps use the same column key constants so that they
 * line up.
 */
package kd.tdc.tjga.business.domain.service.impl.assessplan;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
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
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.formservice.batchconfirm.BatchConfirmBaseFormService;
import kd.tdc.tdcs.bussiness.formservice.batchconfirm.ConfirmPageUtil;
import kd.tdc.tjga.business.domain.service.assessplan.IAssessPlanDomainService;
import kd.tdc.tjga.common.enums.AssessPlanStatusEnum;

/**
 * @Description 终止评定计划批量操作表单服务实现
 */
public class AssessPlanBatchConfirmFormService extends BatchConfirmBaseFormService {

    /**
     * Column key shared by the export header and each row map, so the header column and the row
     * values match.
     */
    private static final String IS_TERMINATE = "isTerminate";
    private static final String FAIL_REASON = "failReason";

    /**
     * Builds the localized labels from the counts and attaches the export of all selected plans to
     * a summary page. For example, 10 selected with 3 failing gives a first label showing 10, a
     * fit count of "7" and a skipped count of "3". Always returns true once the page is shown.
     */
    @Override
    protected boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate operate, int allRowsSize, int failSize, AbstractFormPlugin formPlugin) {
        IListView listView = (IListView) formPlugin.getView();
        // The {0} placeholder is filled with allRowsSize, so the opening line states how many rows
        // were selected in total.
        String allNumLbl = ResManager.loadKDString("共选择{0}条数据，其中：", "AssessPlanBatchConfirmFormService_0", "tdc-tjga-business", allRowsSize);
        // The fit count is derived rather than read from the result: 10 selected minus 3 failed
        // gives "7".
        String fitNumLbl = "" + (allRowsSize - failSize);
        String fitLbl = ResManager.loadKDString("条符合条件，可继续操作", "AssessPlanBatchConfirmFormService_1", "tdc-tjga-business");
        String noFitNumLbl = failSize + "";
        String noFitLbl = ResManager.loadKDString("条不符合条件，将为你跳过", "AssessPlanBatchConfirmFormService_2", "tdc-tjga-business");
        String finallbl = ResManager.loadKDString("终止计划后，该计划下的评定流程将全部终止且无法撤销，确认继续？", "AssessPlanBatchConfirmFormService_3", "tdc-tjga-business");
        String details = ResManager.loadKDString("终止原因", "AssessPlanBatchConfirmFormService_4", "tdc-tjga-business");
        String excelName = ResManager.loadKDString("评定计划终止导出详情", "AssessPlanBatchConfirmFormService_5", "tdc-tjga-business");
        List<HRExportHeadObject> headDataList = this.createExcelHeadData(operate);
        List<Map<String, Object>> exportDataList = this.createExcelExportData(operationResult, operate, formPlugin);

        // The page receives the export rows and the details label together, so the user can
        // download per-plan verdicts and enter a termination reason on one screen.
        FormShowParameter confirmPage = ConfirmPageUtil.getSigReasonConfirmPage(allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, excelName, exportDataList, headDataList, details, finallbl);
        confirmPage.setCustomParam("entityNumber", operate.getEntityId());
        confirmPage.setCustomParam("showType", "dateResultForSomeFail");
        // Binds the close to the calling plugin under confirm_terminate, the same id used by the
        // all-success dialog, so both pages return through one closed handler.
        confirmPage.setCloseCallBack(new CloseCallBack(formPlugin, "confirm_terminate"));
        confirmPage.setCaption(ResManager.loadKDString("操作确认", "AssessPlanBatchConfirmFormService_6", "tdc-tjga-business"));
        listView.showForm(confirmPage);
        return true;
    }

    /**
     * With no failing rows there is nothing to export. Only the modal reason form
     * tjga_allreasonwithexp is opened, carrying the warning text and the details label.
     */
    @Override
    protected boolean handleValidateResultForAllSuccess(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tjga_allreasonwithexp");
        String finallbl = ResManager.loadKDString("终止计划后，该计划下的评定流程将全部终止且无法撤销，确认继续？", "AssessPlanBatchConfirmFormService_3", "tdc-tjga-business");
        showParameter.setCustomParam("lbl_final", finallbl);
        String details = ResManager.loadKDString("终止原因", "AssessPlanBatchConfirmFormService_4", "tdc-tjga-business");
        showParameter.setCustomParam("details", details);
        showParameter.setCaption(ResManager.loadKDString("操作确认", "AssessPlanBatchConfirmFormService_6", "tdc-tjga-business"));
        showParameter.setCloseCallBack(new CloseCallBack(formPlugin, "confirm_terminate"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        formPlugin.getView().showForm(showParameter);
        return true;
    }

    @Override
    public void setClosedCallBackOperateOption(Object returnData, OperateOption option) {
        // Expects returnData to be a map holding the entered reason under details. A missing key
        // leaves terminateReason null, and a null map throws on get.
        Map<String, Object> result = (Map<String, Object>) returnData;
        String terminateReason = (String) result.get("details");
        option.setVariableValue("terminateReason", terminateReason);
    }

    @Override
    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
        // The four columns are added in sheet order, and their keys must equal those put into each
        // row map by createExcelExportData.
        List<HRExportHeadObject> headDatalist = new ArrayList(16);
        headDatalist.add(new HRExportHeadObject("number", ResManager.loadKDString("单据编码", "AssessPlanBatchConfirmFormService_9", "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject("name", ResManager.loadKDString("名称", "AssessPlanBatchConfirmFormService_10", "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject(IS_TERMINATE, ResManager.loadKDString("是否允许终止", "AssessPlanBatchConfirmFormService_7", "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject(FAIL_REASON, ResManager.loadKDString("失败原因", "AssessPlanBatchConfirmFormService_8", "tdc-tjga-business")));
        return headDatalist;
    }

    @Override
    protected List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate, AbstractFormPlugin abstractFormPlugin) {
        IListView listView = (IListView) abstractFormPlugin.getView();
        // Rows are rebuilt from the current list selection rather than from operationResult, so
        // passing plans appear too. Each primary key is parsed to Long through its string form.
        List<Long> pkIds = listView.getSelectedRows().stream().map(selectedRow -> Long.valueOf(selectedRow.getPrimaryKeyValue().toString())).collect(Collectors.toList());
        // A single query by id over the selected keys; an id with no matching record produces no
        // row.
        DynamicObject[] assessPlanDys = IAssessPlanDomainService.getInstance().queryAssessPlanByQfilter("", new QFilter[]{
                new QFilter("id", "in", pkIds)});
        List<Map<String, Object>> resultLists = Lists.newArrayListWithCapacity(assessPlanDys.length);
        Arrays.stream(assessPlanDys).forEach(assessPlanDy -> {
            Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(4);
            resultMap.put("number", assessPlanDy.getString("number"));
            resultMap.put("name", assessPlanDy.getString("name"));
            // A plan counts as terminable only when its planstatus equals the ASSESSING enum
            // value. That case yields the yes label here and an empty fail reason below; any other
            // status yields no and the fixed explanation.
            resultMap.put(IS_TERMINATE, HRStringUtils.equals(AssessPlanStatusEnum.ASSESSING.getValue(), (assessPlanDy.getString("planstatus"))) ? ResManager.loadKDString("是", "AssessPlanBatchConfirmFormService_11", "tdc-tjga-business") : ResManager.loadKDString("否", "AssessPlanBatchConfirmFormService_12", "tdc-tjga-business"));
            resultMap.put(FAIL_REASON, HRStringUtils.equals(AssessPlanStatusEnum.ASSESSING.getValue(), (assessPlanDy.getString("planstatus"))) ? "" : ResManager.loadKDString("仅可终止计划状态为“进行中”的数据。", "AssessPlanBatchConfirmFormService_13", "tdc-tjga-business"));
            resultLists.add(resultMap);
        });

        return resultLists;
    }
}
