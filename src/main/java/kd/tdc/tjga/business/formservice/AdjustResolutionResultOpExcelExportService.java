/*
 * Builds the Excel header and row data that list the outcome of each bill for the
 * adjust-resolution-result confirmation. The header keys and the keys of each row map must match,
 * since the header list names the columns that are read from each row. Each row shows whether the
 * bill may proceed, the reason if not, and the bill number plus the person's name and number.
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
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @description 职级异动结果excel用户填充
 */
public class AdjustResolutionResultOpExcelExportService {

    /**
     * Shared by the header definition and every row map as the key of the failure-reason column;
     * changing it in one place only would leave that column empty.
     */
    private static final String FAILURE_REASON = "cannotoperatereason";
    private static final String IS_SUCCESS_OP = "isoperatersuccess";

    /**
     * Column order follows the list order: allowed flag, failure reason, bill number, name,
     * number.
     */
    public static List<HRExportHeadObject> createExcelHeadData() {
        List<HRExportHeadObject> headDatalist = new ArrayList(16);
        headDatalist.add(new HRExportHeadObject(IS_SUCCESS_OP,
            ResManager.loadKDString("是否允许操作", "AdjustResolutionResultOpExcelExportService_0", "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject(FAILURE_REASON,
            ResManager.loadKDString("失败原因", "AdjustResolutionResultOpExcelExportService_1", "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject("billno",
            ResManager.loadKDString("单据编码", "AdjustResolutionResultOpExcelExportService_2", "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject("name",
            ResManager.loadKDString("姓名", "AdjustResolutionResultOpExcelExportService_3", "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject("number",
            ResManager.loadKDString("工号", "AdjustResolutionResultOpExcelExportService_4", "tdc-tjga-business")));
        return headDatalist;
    }

    /**
     * Every error or validation message is keyed by its primary key. When one bill has several
     * messages, the merge function joins them with the platform line separator, so messages "A"
     * and "B" for bill 5 become "A" + newline + "B" in one cell.
     */
    public static List<Map<String, Object>> createExcelExportData(OperationResult operationResult,
        DynamicObject[] bills) {
        List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
        Map<Long, String> errorInfo =
            allErrorOrValidateInfo.stream().collect(Collectors.toMap(opInfo -> Long.valueOf(opInfo.getPkValue().toString()),
                IOperateInfo::getMessage, (v1, v2) -> v1 + System.lineSeparator() + v2));
        List<Map<String, Object>> exportData = new ArrayList<>(10);
        // Produces one row per bill, in the order of the bills array; bills without any message
        // still get a row.
        for (DynamicObject bill : bills) {
            Map<String, Object> excelRowData = new HashMap<>(16);
            excelRowData.put("name", bill.getDynamicObject("person").getString("name"));
            excelRowData.put("number", bill.getDynamicObject("person").getString("number"));
            excelRowData.put("billno", bill.getString("billno"));
            long billId = bill.getLong("id");
            String errorMessage = errorInfo.get(billId);
            // The yes or no label depends on whether the merged message for the bill's id is empty
            // according to HRStringUtils. The message itself, possibly null, is still written into
            // the reason column below.
            if (HRStringUtils.isEmpty(errorMessage)) {
                excelRowData.put(IS_SUCCESS_OP,
                        ResManager.loadKDString("是", "AdjustResolutionResultOpExcelExportService_5", "tdc-tjga-business"));
            } else {
                excelRowData.put(IS_SUCCESS_OP,
                        ResManager.loadKDString("否", "AdjustResolutionResultOpExcelExportService_6", "tdc-tjga-business"));
            }
            excelRowData.put(FAILURE_REASON, errorMessage);
            exportData.add(excelRowData);
        }
        return exportData;
    }
}
