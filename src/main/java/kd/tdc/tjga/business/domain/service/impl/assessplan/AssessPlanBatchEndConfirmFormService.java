/*
 * Handles confirmation for batch-ending assessment plans. Whether some rows fail or all pass, the
 * same modal form tjga_endassessplan opens with callback id confirm_end, and no export sheet is
 * built. If that form closes with confirmation, doOperationClosedCallBack formats the chosen
 * effective time as yyyy-MM-dd into the option. It then merges any variables cached for the
 * operation and invokes the operation again on the list view with isopcancel set to 0.
 */
package kd.tdc.tjga.business.domain.service.impl.assessplan;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.formservice.batchconfirm.BatchConfirmBaseFormService;

/**
 * @Description 结束评定计划批量操作表单服务实现
 */
public class AssessPlanBatchEndConfirmFormService extends BatchConfirmBaseFormService {
    /**
     * Opens the same modal form as the all-success path below, so the user sees no per-row summary
     * here; always returns true.
     */
    @Override
    protected boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate operate, int allRowsSize, int failSize, AbstractFormPlugin formPlugin) {
        IListView listView = (IListView) formPlugin.getView();
        FormShowParameter confirmPage = new FormShowParameter();
        confirmPage.setFormId("tjga_endassessplan");
        confirmPage.getOpenStyle().setShowType(ShowType.Modal);
        confirmPage.setCloseCallBack(new CloseCallBack(formPlugin, "confirm_end"));
        listView.showForm(confirmPage);
        return true;
    }

    @Override
    protected boolean handleValidateResultForAllSuccess(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        FormShowParameter confirmPage = new FormShowParameter();
        confirmPage.setFormId("tjga_endassessplan");
        confirmPage.getOpenStyle().setShowType(ShowType.Modal);
        confirmPage.setCloseCallBack(new CloseCallBack(formPlugin, "confirm_end"));
        formPlugin.getView().showForm(confirmPage);
        return true;
    }

    /**
     * Expects the returned map to hold a Date under effecttime. Only the day is kept, formatted as
     * yyyy-MM-dd, and a null date throws inside format.
     */
    public void setClosedCallBackOperateOption(Object returnData, OperateOption option) {
        Map<String, Object> result = (Map<String, Object>) returnData;
        Date effectDate = (Date) result.get("effecttime");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        option.setVariableValue("effecttime", sdf.format(effectDate));
    }

    @Override
    public void doOperationClosedCallBack(Object returnData, String opKey, AbstractFormPlugin formPlugin) {
        Map<String, Object> result = (Map<String, Object>) returnData;
        // Closing with no data or without confirming stops here, so the operation is not re-run.
        // When the map is non-empty, iscofirm must hold a Boolean.
        if (CollectionUtils.isEmpty(result) || !((Boolean) result.get("iscofirm"))) {
            return;
        }
        IListView listView = (IListView) formPlugin.getView();
        OperateOption option = OperateOption.create();
        // The formatted effect date goes into the option before the cached variables are merged
        // in.
        this.setClosedCallBackOperateOption(returnData, option);
        Map<String, String> optionVariables;
        // The cache key is the operation key followed by _optionVariable; its value is read as a
        // JSON map of string variables.
        String optionVariableCache = listView.getPageCache().get(opKey + "_optionVariable");
        //若从页面缓存获取到业务参数，则设置到OperateOption中并传递
        if (HRStringUtils.isNotEmpty(optionVariableCache)) {
            optionVariables = (Map<String, String>) SerializationUtils.fromJsonString(optionVariableCache, Map.class);
            //执行前移除ishasright标识
            optionVariables.remove("ishasright");
            optionVariables.forEach(option::setVariableValue);
        }
        // Set after the cached variables and just before the operation is invoked again with the
        // assembled option.
        option.setVariableValue("isopcancel", "0");
        listView.invokeOperation(opKey, option);
    }

    /**
     * No export sheet is built for ending plans; neither confirm handler in this class uses one.
     */
    @Override
    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
        return null;
    }

    @Override
    protected List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate, AbstractFormPlugin abstractFormPlugin) {
        return null;
    }
}
