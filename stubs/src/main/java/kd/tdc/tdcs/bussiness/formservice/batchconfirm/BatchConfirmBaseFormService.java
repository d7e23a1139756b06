// Stand-in for the host platform's BatchConfirmBaseFormService: routes a validated batch operation to the all-success, some-fail or all-fail handler, and resumes it when the confirm page closes.
package kd.tdc.tdcs.bussiness.formservice.batchconfirm;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;

/**
 * 批量操作确认表单服务基类 (base of the batch confirm form services).
 *
 * <p>列表插件在操作校验后调用 {@link #handleValidateResult}，确认页关闭后调用
 * {@link #doOperationClosedCallBack}。
 * (The list plug-in calls handleValidateResult after validation and doOperationClosedCallBack when the
 * confirm page closes.)
 */
public abstract class BatchConfirmBaseFormService {

    /** 页面缓存中操作参数的键后缀 (page-cache key suffix of an operation's option variables). */
    public static final String OPTION_VARIABLE_SUFFIX = "_optionVariable";

    /**
     * 按失败行数分派校验结果 (routes the validation result by the number of failed rows).
     *
     * <p>失败行数为错误信息中不同主键的个数；选中行取自操作。为 0 走全部成功，不少于选中行数走全部失败，
     * 否则走部分失败。操作的参数先存入页面缓存，供确认后重放。
     * (Failed rows = distinct primary keys among the error infos, counted against the operation's
     * selected rows. The operation's option variables are cached first, for the resumed operation.)
     *
     * @return true 表示本次操作就此停止 (true: the operation stops here; false: it goes on)
     */
    public boolean handleValidateResult(OperationResult operationResult, FormOperate operate,
            AbstractFormPlugin formPlugin) {
        int allRowsSize = operate.getListSelectedData().size();
        int failSize = (int) operationResult.getAllErrorOrValidateInfo().stream()
                .map(IOperateInfo::getPkValue)
                .filter(Objects::nonNull)
                .map(String::valueOf)
                .distinct()
                .count();
        formPlugin.getView().getPageCache().put(operate.getOperateKey() + OPTION_VARIABLE_SUFFIX,
                JSON.toJSONString(operate.getOption().getVariables()));
        if (failSize == 0) {
            return handleValidateResultForAllSuccess(operationResult, operate, formPlugin);
        }
        if (failSize >= allRowsSize) {
            return handleValidateResultForAllFail(operationResult, operate, formPlugin);
        }
        return handleValidateResultForSomeFail(operationResult, operate, allRowsSize, failSize, formPlugin);
    }

    /** 全部通过：默认继续操作 (all rows pass: by default the operation goes on). */
    protected boolean handleValidateResultForAllSuccess(OperationResult operationResult, FormOperate operate,
            AbstractFormPlugin formPlugin) {
        return false;
    }

    /** 全部失败：默认提示各条错误并停止 (all rows fail: by default shows the distinct messages and stops). */
    protected boolean handleValidateResultForAllFail(OperationResult operationResult, FormOperate operate,
            AbstractFormPlugin formPlugin) {
        List<String> messages = operationResult.getAllErrorOrValidateInfo().stream()
                .map(IOperateInfo::getMessage)
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());
        formPlugin.getView().showErrorNotification(String.join(System.lineSeparator(), messages));
        return true;
    }

    /** 部分失败 (some rows fail). */
    protected abstract boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate operate,
            int allRowsSize, int failSize, AbstractFormPlugin formPlugin);

    /**
     * 确认页返回值写入操作参数：默认带上返回的 reason、details 文本
     * (puts the page's answer into the option; by default the returned "reason" and "details" texts).
     */
    public void setClosedCallBackOperateOption(Object returnData, OperateOption option) {
        if (returnData instanceof Map) {
            Map<?, ?> result = (Map<?, ?>) returnData;
            for (String key : new String[] {"reason", "details"}) {
                if (result.get(key) instanceof String) {
                    option.setVariableValue(key, (String) result.get(key));
                }
            }
        }
    }

    /**
     * 确认页关闭后重放操作 (resumes the operation after the confirm page closes).
     *
     * <p>未确认（无返回值）时不执行。否则重放缓存的操作参数（去掉 ishasright），isopcancel 置 "0"，
     * 再由 setClosedCallBackOperateOption 写入确认结果（子类可覆盖前面的值），然后在列表上执行操作。
     * (Nothing happens without an answer. Otherwise: cached variables without ishasright, isopcancel "0",
     * then setClosedCallBackOperateOption, whose values win, then the list view invokes the operation.)
     */
    public void doOperationClosedCallBack(Object returnData, String opKey, AbstractFormPlugin formPlugin) {
        if (returnData == null || returnData instanceof Map && ((Map<?, ?>) returnData).isEmpty()) {
            return;
        }
        IListView listView = (IListView) formPlugin.getView();
        OperateOption option = OperateOption.create();
        String cached = listView.getPageCache().get(opKey + OPTION_VARIABLE_SUFFIX);
        if (cached != null && !cached.isEmpty()) {
            Map<String, String> variables = JSON.parseObject(cached, new TypeReference<Map<String, String>>() {
            });
            variables.remove("ishasright");
            variables.forEach(option::setVariableValue);
        }
        option.setVariableValue("isopcancel", "0");
        setClosedCallBackOperateOption(returnData, option);
        listView.invokeOperation(opKey, option);
    }

    /** 导出列 (export columns). */
    protected abstract List<HRExportHeadObject> createExcelHeadData(FormOperate operate);

    /** 导出行，键与导出列一致 (export rows, keyed like the columns). */
    protected abstract List<Map<String, Object>> createExcelExportData(OperationResult operationResult,
            FormOperate operate, AbstractFormPlugin formPlugin);
}
