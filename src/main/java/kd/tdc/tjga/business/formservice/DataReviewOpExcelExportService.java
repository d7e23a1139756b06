/*
 * Builds the Excel header and row data that list the outcome of each bill for the data-review
 * quick-review confirmation. The header keys match the keys used in each row map. Error messages
 * from the operation result are grouped by primary key and joined onto the bill with the same id
 * to set an allowed flag and a failure reason.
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
 * @description 数据复核excel用户填充
 */
public class DataReviewOpExcelExportService {

    /**
     * Used both as a header key and as a row key, so the reason column lines up with its header.
     */
    private static final String FAILURE_REASON = "cannotoperatereason";
    private static final String IS_SUCCESS_OP = "isoperatersuccess";

    /**
     * Five columns in fixed order: allowed flag, failure reason, bill number, name, number; the
     * resource keys keep each label localisable.
     */
    public static List<HRExportHeadObject> createExcelHeadData() {
        List<HRExportHeadObject> headDatalist = new ArrayList(16);
        headDatalist.add(new HRExportHeadObject(IS_SUCCESS_OP,
            ResManager.loadKDString("是否允许操作", "DataReviewOpExcelExportService_0", "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject(FAILURE_REASON,
            ResManager.loadKDString("失败原因", "DataReviewOpExcelExportService_1", "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject("billno",
            ResManager.loadKDString("单据编码", "DataReviewOpExcelExportService_2", "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject("name",
            ResManager.loadKDString("姓名", "DataReviewOpExcelExportService_3", "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject("number",
            ResManager.loadKDString("工号", "DataReviewOpExcelExportService_4", "tdc-tjga-business")));
        return headDatalist;
    }

    /**
     * Messages sharing a primary key are merged with a line separator instead of raising a
     * duplicate-key error, so one bill can show several reasons in one cell.
     */
    public static List<Map<String, Object>> createExcelExportData(OperationResult operationResult,
        DynamicObject[] bills) {
        List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
        Map<Long, String> errorInfo =
                allErrorOrValidateInfo.stream().collect(Collectors.toMap(opInfo -> Long.valueOf(opInfo.getPkValue().toString()),
                IOperateInfo::getMessage, (v1, v2) -> v1 + System.lineSeparator() + v2));
        List<Map<String, Object>> exportData = new ArrayList<>(10);
        // Name and number are read from the bill's "person" reference, and the bill number and id
        // from the bill itself.
        for (DynamicObject bill : bills) {
            Map<String, Object> excelRowData = new HashMap<>(16);
            excelRowData.put("name", bill.getDynamicObject("person").getString("name"));
            excelRowData.put("number", bill.getDynamicObject("person").getString("number"));
            excelRowData.put("billno", bill.getString("billno"));
            long billId = bill.getLong("id");
            String errorMessage = errorInfo.get(billId);
            // The label chosen depends on HRStringUtils.isEmpty of the merged message for this
            // bill's id, so an id with no entry in errorInfo is looked up as null.
            if (HRStringUtils.isEmpty(errorMessage)) {
                excelRowData.put(IS_SUCCESS_OP,
                        ResManager.loadKDString("是", "DataReviewOpExcelExportService_5", "tdc-tjga-business"));
            } else {
                excelRowData.put(IS_SUCCESS_OP,
                        ResManager.loadKDString("否", "DataReviewOpExcelExportService_6", "tdc-tjga-business"));
            }
            // The message, or null when the bill had none, is written to the reason column
            // regardless of the flag.
            excelRowData.put(FAILURE_REASON, errorMessage);
            exportData.add(excelRowData);
        }
        return exportData;
    }
}
