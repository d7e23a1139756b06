/*
 * Handles a batch initial-approval operation from a list view when only some selected rows pass
 * validation, by opening a confirmation page. handleValidateResultForSomeFail builds the count
 * labels, then calls the two overridden export hooks for header and row data and hands everything
 * to ConfirmPageUtil. The row hook turns the list's selected rows into primary keys and loads
 * their bills through a shared application service. InitApprovalOpExcelExportService then merges
 * those bills with the operation's error messages. Closing the page calls back into the plugin
 * under the key initapproval.
 */
package kd.tdc.tjga.business.formservice;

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
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.tdc.tdcs.bussiness.formservice.batchconfirm.BatchConfirmBaseFormService;
import kd.tdc.tdcs.bussiness.formservice.batchconfirm.ConfirmPageUtil;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.application.resultapproval.InitApprovalApplicationService;

/**
 * 初审批量操作的确认页服务
 *
 */
public class InitApprovalFormService extends BatchConfirmBaseFormService {

    /**
     * Looked up once when the class loads and shared by every instance; it is used only to load
     * the selected bills.
     */
    private static final InitApprovalApplicationService resultApprovalApplicationService = ServiceFactory.getService(InitApprovalApplicationService.class);

    @Override
    public boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate operate, int allRowsSize, int failSize,
        AbstractFormPlugin formPlugin) {
        IListView listView = (IListView) formPlugin.getView();
        String allNumLbl = ResManager.loadKDString("共选择{0}条数据，其中：", "InitApprovalFormService_0", "tdc-tjga-business", allRowsSize);
        // The passing count is sent as text: for example, 10 selected with 3 failures gives "7".
        // The failing count gets the same treatment below.
        String fitNumLbl = allRowsSize - failSize + "";
        String fitLbl = ResManager.loadKDString("条符合条件，可继续操作", "InitApprovalFormService_1", "tdc-tjga-business");
        String noFitNumLbl = failSize + "";
        String noFitLbl = ResManager.loadKDString("条不符合条件，将为你跳过", "InitApprovalFormService_2", "tdc-tjga-business");
        String excelName = ResManager.loadKDString("操作确认数据", "InitApprovalFormService_3", "tdc-tjga-business");

        List<HRExportHeadObject> headDataList = this.createExcelHeadData(operate);
        List<Map<String, Object>> exportDataList = this.createExcelExportData(operationResult, operate, formPlugin);
        FormShowParameter confirmPage = ConfirmPageUtil.getBatchConfirmPage(allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, "", excelName, exportDataList,
            headDataList);
        // The plugin receives the page's close event tagged "initapproval", which lets it tell
        // this confirmation apart from other pop-ups it opens.
        confirmPage.setCloseCallBack(new CloseCallBack(formPlugin, "initapproval"));
        confirmPage.setCaption(ResManager.loadKDString("操作确认", "InitApprovalFormService_4", "tdc-tjga-business"));
        listView.showForm(confirmPage);
        return true;
    }

    @Override
    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
        return InitApprovalOpExcelExportService.createExcelHeadData();
    }

    @Override
    protected List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        IListView listView = (IListView) formPlugin.getView();
        // Primary keys are converted through their string form, so a key whose text is not a long
        // throws NumberFormatException.
        List<Long> pkIds = listView.getSelectedRows().stream().map(selectedRow -> Long.valueOf(selectedRow.getPrimaryKeyValue().toString())).collect(Collectors.toList());
        DynamicObject[] bills = resultApprovalApplicationService.getApplyDatas(pkIds);
        return InitApprovalOpExcelExportService.createExcelExportData(operationResult, bills);
    }

}
