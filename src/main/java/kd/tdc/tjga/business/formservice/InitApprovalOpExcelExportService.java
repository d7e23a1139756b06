/*
 * Builds the header and the rows of the export shown on the batch initial-approval confirmation
 * page. Header keys must match the keys each row map fills, so the two methods change together: an
 * outcome flag, failure reason, bill number, person name and staff number.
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
 * 初审操作确认的导出数据处理服务
 *
 */
public class InitApprovalOpExcelExportService {

    /**
     * Column keys shared by the header and the row maps; changing one side alone leaves that
     * column empty in the export.
     */
    private static final String FAILURE_REASON = "cannotoperatereason";
    private static final String IS_SUCCESS_OP = "isoperatersuccess";

    public static List<HRExportHeadObject> createExcelHeadData() {
        List<HRExportHeadObject> headDatalist = new ArrayList<>(16);
        headDatalist.add(new HRExportHeadObject(IS_SUCCESS_OP, ResManager.loadKDString("是否允许操作", "InitApprovalOpExcelExportService_0",
            "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject(FAILURE_REASON, ResManager.loadKDString("失败原因",
            "InitApprovalOpExcelExportService_1", "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject("billno", ResManager.loadKDString("单据编码",
            "InitApprovalOpExcelExportService_2", "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject("name", ResManager.loadKDString("姓名", "InitApprovalOpExcelExportService_3",
            "tdc-tjga-business")));
        headDatalist.add(new HRExportHeadObject("number", ResManager.loadKDString("工号",
            "InitApprovalOpExcelExportService_4", "tdc-tjga-business")));
        return headDatalist;
    }

    public static List<Map<String, Object>> createExcelExportData(OperationResult operationResult,
        DynamicObject[] bills) {
        List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
        // Groups messages by bill id. When one bill has several messages they are joined with line
        // separators instead of the duplicate key throwing: for example, two messages for id 5
        // become one two-line cell.
        Map<Long, String> errorInfo = allErrorOrValidateInfo.stream().collect(
            Collectors.toMap(opInfo -> Long.valueOf(opInfo.getPkValue().toString()), IOperateInfo::getMessage,
                (v1, v2) -> v1 + System.lineSeparator() + v2));

        List<Map<String, Object>> exportData = new ArrayList<>(10);
        // There is one row per bill in the array, so rows follow the loaded bills rather than the
        // error entries, and an error for an id not among the bills is dropped.
        for (DynamicObject bill : bills) {
            Map<String, Object> excelRowData = new HashMap<>(16);
            // If the bill's person reference is null, this line throws NullPointerException.
            excelRowData.put("name", bill.getDynamicObject("person").getString("name"));
            excelRowData.put("number", bill.getDynamicObject("person").getString("number"));
            excelRowData.put("billno", bill.getString("billno"));
            long billId = bill.getLong("id");
            String errorMessage = errorInfo.get(billId);
            // A bill with no message, or an empty one, is marked allowed; any message marks it not
            // allowed.
            if (HRStringUtils.isEmpty(errorMessage)) {
                excelRowData.put(IS_SUCCESS_OP, ResManager.loadKDString("是", "InitApprovalOpExcelExportService_5",
                    "tdc-tjga-business"));
            } else {
                excelRowData.put(IS_SUCCESS_OP, ResManager.loadKDString("否", "InitApprovalOpExcelExportService_6",
                    "tdc-tjga-business"));
            }
            // For allowed bills the reason cell holds the null or empty message.
            excelRowData.put(FAILURE_REASON, errorMessage);
            exportData.add(excelRowData);
        }
        return exportData;
    }

}
