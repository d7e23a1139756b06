/*
 * Drives the confirmation step of batch-deleting assessment plans from a list view when some
 * selected rows fail validation. It exports every selected plan with a yes/no deletable flag and a
 * fail reason, then shows a summary page. The page's close is routed to the calling plugin under
 * callback id confirm_delete. Unlike the terminate service, this one collects no reason and sets
 * no option variables. Deletability is a plain comparison of planstatus with "0".
 */
package kd.tdc.tjga.business.domain.service.impl.assessplan;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.formservice.batchconfirm.BatchConfirmBaseFormService;
import kd.tdc.tdcs.bussiness.formservice.batchconfirm.ConfirmPageUtil;
import kd.tdc.tjga.business.domain.service.assessplan.IAssessPlanDomainService;

/**
 * @Description 评定计划删除业务处理
 */
public class AssessPlanBatchDeleteConfirmFormService extends BatchConfirmBaseFormService {

    /**
     * Column key shared by the export header and each row map; its string value is what ties the
     * header column to the row values.
     */
    private static final String IS_DELETABLE = "isTerminate";
    private static final String FAIL_REASON = "failReason";

    /**
     * Builds the labels from the counts and attaches the export of all selected plans. For
     * example, 5 selected with 2 failing gives a first label showing 5, "3" fit and "2" skipped.
     * getBatchConfirmPage takes no details label, so this page asks for no reason. Always returns
     * true after showing the page.
     */
    @Override
    protected boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate operate, int allRowsSize, int failSize, AbstractFormPlugin formPlugin) {
        IListView listView = (IListView) formPlugin.getView();
        String allNumLbl = ResManager.loadKDString("共选择{0}条数据，其中：", "AssessPlanBatchDeleteConfirmFormService_0", "tdc-tjga-business", allRowsSize);
        // Derived as total minus failures, so it depends on failSize never exceeding allRowsSize.
        String fitNumLbl = "" + (allRowsSize - failSize);
        String fitLbl = ResManager.loadKDString("条符合条件，可删除操作", "AssessPlanBatchDeleteConfirmFormService_1", "tdc-tjga-business");
        String noFitNumLbl = failSize + "";
        String noFitLbl = ResManager.loadKDString("条不符合条件，将为你跳过", "AssessPlanBatchDeleteConfirmFormService_2", "tdc-tjga-business");
        String finallbl = ResManager.loadKDString("删除选中的数据后将无法恢复，确定要继续吗？", "AssessPlanBatchDeleteConfirmFormService_3", "tdc-tjga-business");
        String excelName = ResManager.loadKDString("评定计划删除导出详情", "AssessPlanBatchDeleteConfirmFormService_5", "tdc-tjga-business");
        List<HRExportHeadObject> headDataList = this.createExcelHeadData(operate);
        List<Map<String, Object>> exportDataList = this.createExcelExportData(operationResult, operate, formPlugin);

        FormShowParameter confirmPage = ConfirmPageUtil.getBatchConfirmPage(allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, finallbl, excelName, exportDataList, headDataList);
        confirmPage.setCustomParam("entityNumber", operate.getEntityId());
        confirmPage.setCustomParam("showType", "dateResultForSomeFail");
        // confirm_delete is the action id that the calling plugin's closed handler receives when
        // this page is dismissed.
        confirmPage.setCloseCallBack(new CloseCallBack(formPlugin, "confirm_delete"));
        confirmPage.setCaption(ResManager.loadKDString("操作确认","AssessPlanBatchDeleteConfirmFormService_6", "tdc-tjga-business"));
        listView.showForm(confirmPage);
        return true;
    }

    @Override
    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
        // Four columns in sheet order; the keys must equal those used in the row maps built in
        // createExcelExportData.
        List<HRExportHeadObject> headDatalist = new ArrayList(16);
        headDatalist.add(new HRExportHeadObject("number", ResManager.loadKDString("单据编码", "AssessPlanBatchDeleteConfirmFormService_7", "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject("name", ResManager.loadKDString("名称", "AssessPlanBatchDeleteConfirmFormService_8", "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject(IS_DELETABLE, ResManager.loadKDString("是否允许删除", "AssessPlanBatchDeleteConfirmFormService_9", "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject(FAIL_REASON, ResManager.loadKDString("失败原因", "AssessPlanBatchDeleteConfirmFormService_10", "tdc-tjga-business")));
        return headDatalist;
    }

    @Override
    protected List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate, AbstractFormPlugin abstractFormPlugin) {
        IListView listView = (IListView) abstractFormPlugin.getView();
        // Every selected row is exported, including those that pass, so the sheet lists verdicts
        // for the whole selection. Keys are parsed to Long from their string form.
        List<Long> pkIds = listView.getSelectedRows().stream().map(selectedRow -> Long.valueOf(selectedRow.getPrimaryKeyValue().toString())).collect(Collectors.toList());
        // One query by id over the selected keys; ids without a matching record yield no row, so
        // the sheet can be shorter than the selection.
        DynamicObject[] assessPlanDys = IAssessPlanDomainService.getInstance().queryAssessPlanByQfilter("", new QFilter[]{
                new QFilter("id", "in", pkIds)});
        List<Map<String, Object>> resultLists = Lists.newArrayListWithCapacity(assessPlanDys.length);
        Arrays.stream(assessPlanDys).forEach(assessPlanDy -> {
            Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(4);
            resultMap.put("number", assessPlanDy.getString("number"));
            resultMap.put("name", assessPlanDy.getString("name"));
            // Only a planstatus of exactly "0" counts as deletable, giving the yes label and an
            // empty fail reason. Any other value gets no plus the fixed explanation.
            resultMap.put(IS_DELETABLE, HRStringUtils.equals("0", (assessPlanDy.getString("planstatus"))) ? ResManager.loadKDString("是", "AssessPlanBatchDeleteConfirmFormService_11", "tdc-tjga-business") : ResManager.loadKDString("否", "AssessPlanBatchDeleteConfirmFormService_12", "tdc-tjga-business"));
            resultMap.put(FAIL_REASON, HRStringUtils.equals("0", (assessPlanDy.getString("planstatus"))) ? "" : ResManager.loadKDString("仅可删除计划状态为“暂存”的数据。", "AssessPlanBatchDeleteConfirmFormService_13", "tdc-tjga-business"));
            resultLists.add(resultMap);
        });

        return resultLists;
    }
}
