/*
 * Supplies the batch-confirm behaviour for exam arrangement list operations by overriding the
 * BatchConfirmBaseFormService hooks for the all-success, some-fail and all-fail validation
 * outcomes. When only some selected rows fail, it opens a confirmation page with counts of fitting
 * and non-fitting rows and an Excel export. The export's columns come from createExcelHeadData and
 * its rows from createExcelExportData, which re-reads the selected rows through
 * ExamArrangeRepository and checks each one's examine status. When all rows fail, only an error
 * notification is shown, and the all-success hook adds nothing.
 */
package kd.tdc.tjga.business.domain.service.impl.exam.schedule;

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
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.tdc.tdcs.bussiness.formservice.batchconfirm.BatchConfirmBaseFormService;
import kd.tdc.tdcs.bussiness.formservice.batchconfirm.ConfirmPageUtil;
import kd.tdc.tjga.business.domain.repository.ExamArrangeRepository;
import kd.tdc.tjga.common.enums.examarrange.ExamArrangeStatusEnum;

/**
 * <br>
 * <code>ExamScheduleBatchConfirmFormService</code> 评审安排批量确认form服务实现.
 *
 */
public class ExamScheduleBatchConfirmFormService extends BatchConfirmBaseFormService {
    /**
     * These keys are shared by the export head columns and the per-row result maps, pairing each
     * column with its value in every row.
     */
    private static final String IS_ACTION_ALLOWED = "isActionAllowed";
    private static final String FAIL_REASON = "failReason";
    private static final String BILL_NO = "billNo";

    @Override
    protected boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate operate,
                                                      int allRowsSize, int failSize, AbstractFormPlugin formPlugin) {
        // The cast assumes the plugin runs on a list view, which is where the selected rows are
        // read from later.
        final IListView listView = (IListView) formPlugin.getView();
        final String allNumLbl = ResManager.loadKDString("共选择{0}条数据，其中：",
                "ExamScheduleBatchConfirmFormService_6", "tdc-tjga-business", allRowsSize);
        // The fit count is the difference of the two counts: for example, 10 selected rows with 3
        // failing gives 7 rows that can continue.
        final String fitNumLbl = String.valueOf((allRowsSize - failSize));
        final String fitLbl = ResManager.loadKDString("条符合条件，可继续操作",
                "ExamScheduleBatchConfirmFormService_4", "tdc-tjga-business");
        final String noFitNumLbl = String.valueOf(failSize);
        final String noFitLbl = ResManager.loadKDString("条不符合条件，将为你跳过",
                "ExamScheduleBatchConfirmFormService_7", "tdc-tjga-business");

        final String excelName = ResManager.loadKDString("评审安排错误导出详情",
                "ExamScheduleBatchConfirmFormService_0",
                "tdc-tjga-business");
        final List<HRExportHeadObject> headDataList = createExcelHeadData(operate);
        final List<Map<String, Object>> exportDataList = createExcelExportData(operationResult, operate, formPlugin);
        // Labels are passed in display order: total, fit count and label, then no-fit count and
        // label. The export rows and head columns built above go along with the page, so the user
        // can download the failure details.
        final FormShowParameter confirmPage = ConfirmPageUtil.getBatchConfirmPage(allNumLbl,
                fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, "", excelName,
                exportDataList, headDataList);
        // The entity number and show type are passed to the confirmation page as custom
        // parameters, and the close callback named confirm returns control to formPlugin when the
        // page closes.
        confirmPage.setCustomParam("entityNumber", operate.getEntityId());
        confirmPage.setCustomParam("showType", "dateResultForSomeFail");
        confirmPage.setCloseCallBack(new CloseCallBack(formPlugin, "confirm"));
        confirmPage.setCaption(ResManager.loadKDString("操作确认",
                "ExamScheduleBatchConfirmFormService_8",
                "tdc-tjga-business"));
        listView.showForm(confirmPage);
        return true;
    }

    @Override
    protected boolean handleValidateResultForAllSuccess(OperationResult operationResult, FormOperate operate,
                                                        AbstractFormPlugin formPlugin) {
        // No confirmation page is opened when every row passes; this hook only returns false.
        return false;
    }

    @Override
    public void setClosedCallBackOperateOption(Object returnData, OperateOption option) {
        // Sets isopcancel to 1 on the operate option whatever the page returned; returnData is not
        // examined.
        option.setVariableValue("isopcancel", "1");
    }

    /**
     * 创建excel头数据
     *
     * @param operate 操作对象
     * @return 导出excel的头数据
     */
    protected List<HRExportHeadObject> createExcelHeadData(final FormOperate operate) {
        // Builds five columns in export order: allowed flag, fail reason, bill number, name and
        // employee number. The operate argument is not used.
        final List<HRExportHeadObject> headDatalist = new ArrayList<>(16);
        // 是否允许操作
        headDatalist.add(new HRExportHeadObject(IS_ACTION_ALLOWED,
                ResManager.loadKDString("是否允许操作",
                        "ExamScheduleBatchConfirmFormService_9",
                        "tdc-tjga-business")));
        // 失败原因
        headDatalist.add(new HRExportHeadObject(FAIL_REASON,
                ResManager.loadKDString("失败原因",
                        "ExamScheduleBatchConfirmFormService_10",
                        "tdc-tjga-business")));
        // 单据编码
        headDatalist.add(new HRExportHeadObject(BILL_NO,
                ResManager.loadKDString("单据编码",
                        "ExamScheduleBatchConfirmFormService_11",
                        "tdc-tjga-business")));
        // 姓名
        headDatalist.add(new HRExportHeadObject("name",
                ResManager.loadKDString("姓名",
                        "ExamScheduleBatchConfirmFormService_1",
                        "tdc-tjga-business")));
        // 工号
        headDatalist.add(new HRExportHeadObject("number",
                ResManager.loadKDString("工号",
                        "ExamScheduleBatchConfirmFormService_2",
                        "tdc-tjga-business")));

        return headDatalist;
    }

    /**
     * 创建excel导出数据
     *
     * @param operationResult 操作结果
     * @param operate         操作对象
     * @param formPlugin      插件form
     * @return 导出excel数据
     */
    protected List<Map<String, Object>> createExcelExportData(final OperationResult operationResult,
                                                              final FormOperate operate,
                                                              final AbstractFormPlugin formPlugin) {
        final IListView listView = (IListView) formPlugin.getView();
        // Collects the primary keys of the selected list rows in selection order, and the export
        // lists its rows in this order rather than in query order.
        final List<Long> pkIds = listView.getSelectedRows().stream().
                map(selectedRow -> Long.valueOf(selectedRow.getPrimaryKeyValue().toString())).
                collect(Collectors.toList());
        final QFilter qFilter = new QFilter("id", "in", pkIds);
        // Only these fields are selected; person and assessapply are references whose number, name
        // and billno are read below through dotted paths.
        final String selectProperties = "id, assessapply, person, examinestatus";
        final DynamicObject[] examSchedules = ExamArrangeRepository.queryExamArranges(selectProperties,
                new QFilter[] {qFilter});
        // Keys the queried records by id for lookup per selected key. This toMap has no merge
        // function, so it expects each id at most once.
        final Map<Long, DynamicObject> examScheduleMap = Arrays.stream(examSchedules).
                collect(Collectors.toMap(row -> row.getLong("id"), row -> row));
        // 处理结果集
        final List<Map<String, Object>> resultLists = Lists.newArrayListWithCapacity(examSchedules.length);
        // Builds one result map per selected key, so rows missing from the query still appear in
        // the export.
        pkIds.forEach(pkId -> {
            final Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(4);
            final DynamicObject examSchedule = examScheduleMap.get(pkId);
            // 如果数据已被删除
            if (examSchedule == null) {
                // A selected row whose id is no longer found is reported as not allowed with a
                // deleted reason, and its bill number, name and number are left empty.
                resultMap.put(IS_ACTION_ALLOWED,
                        ResManager.loadKDString("否",
                                "ExamScheduleBatchConfirmFormService_12",
                                "tdc-tjga-business"));
                resultMap.put(FAIL_REASON,
                        ResManager.loadKDString("数据已被删除",
                                "ExamScheduleBatchConfirmFormService_5",
                                "tdc-tjga-business"));
                resultLists.add(resultMap);
                return;
            }
            resultMap.put("number", examSchedule.getString("person.number"));
            resultMap.put("name", examSchedule.getString("person.name"));
            resultMap.put(BILL_NO, examSchedule.getString("assessapply.billno"));
            final String examStatus = examSchedule.getString("examinestatus");
            // Only the not-arranged and not-started statuses pass. For example, a row whose
            // examinestatus equals NOT_START's status gets the yes label and an empty reason,
            // while any other status gets the no label and the status rule as its reason.
            final boolean canBeArranged = ExamArrangeStatusEnum.NOT_ARRANGED.getStatus().equals(examStatus)
                    || ExamArrangeStatusEnum.NOT_START.getStatus().equals(examStatus);
            resultMap.put(IS_ACTION_ALLOWED, canBeArranged ?
                    ResManager.loadKDString("是",
                            "ExamScheduleBatchConfirmFormService_13",
                            "tdc-tjga-business") :
                    ResManager.loadKDString("否",
                            "ExamScheduleBatchConfirmFormService_12",
                            "tdc-tjga-business"));
            resultMap.put(FAIL_REASON, canBeArranged ? "" :
                    ResManager.loadKDString("仅可操作评审流程状态为“待安排/待启动”的数据。",
                            "ExamScheduleBatchConfirmFormService_3",
                            "tdc-tjga-business"));
            resultLists.add(resultMap);
        });

        return resultLists;
    }

    @Override
    protected boolean handleValidateResultForAllFail(OperationResult operationResult, FormOperate operate,
                                                     AbstractFormPlugin formPlugin) {
        // When every selected row fails, no confirmation page or export is offered; the
        // status-rule message is shown as an error notification instead.
        String errorMsg = ResManager.loadKDString("仅可操作评审流程状态为“待安排/待启动”的数据。",
                "ExamScheduleBatchConfirmFormService_3",
                "tdc-tjga-business");
        formPlugin.getView().showErrorNotification(errorMsg);
        return true;
    }
}
