/*
 * Drives each batch-confirm form service, looked up by name through ServiceFactory, the way the
 * list plug-in does. The validate helper builds a fresh ListView of the selected pks, a plug-in on
 * it, and an operation whose option carries ishasright and src. It marks the chosen pks as failed
 * in an OperationResult and returns what handleValidateResult reports. Pages the service opens and
 * operations it resumes are recorded on that view. The list and plugin fields are replaced by
 * every validate call, so each doOperationClosedCallBack check must follow a validate call in
 * order to have a view to resume on.
 */
package kd.tdc.tjga.business.formservice;

import static kd.tdc.tjga.TjgaTestSupport.put;
import static kd.tdc.tjga.TjgaTestSupport.ref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.tdc.tdcs.bussiness.formservice.batchconfirm.BatchConfirmBaseFormService;
import kd.tdc.tjga.TjgaTestSupport;
import kd.tdc.tjga.business.ServiceFactory;

/**
 * F2 apply-bill, F3 assessment-plan and F4 exam-schedule confirm pages, started as the list plug-in starts
 * them: handleValidateResult after validation, doOperationClosedCallBack when the page closes.
 */
public class BatchConfirmFormServicesTest {

    /**
     * The operation key is passed into FormOperate and is expected back as the key of the resumed
     * operation.
     */
    private static final String OP = "doop";

    /**
     * The validation message given to each failing pk; most services show it as the failure reason
     * in the export rows.
     */
    private static final String FAIL = "状态不符";

    private static final String APPLY = "tjga_cerapply";

    private static final String PLAN = "tjga_assessplan";

    private static final String SCHEDULE = "tjga_examschedule";

    /**
     * Two pks per list entity. In each pair the second row is the one the fixtures leave unfit for
     * at least some services.
     */
    private static final Map<Object, List<Long>> PKS = Map.of(APPLY, Arrays.asList(6001L, 6002L),
            PLAN, Arrays.asList(2001L, 2002L), SCHEDULE, Arrays.asList(8001L, 8002L));

    private ListView list;

    private AbstractFormPlugin plugin;

    @Before
    public void setUp() {
        TjgaTestSupport.reset(1L);
        // Bill 6001 has result "10" and has been notified; bill 6002 has a blank result and has
        // not. Plans 2001, 2002 and 2003 are in statuses 1, 0 and 2. Schedules 8001 and 8002 are
        // at 10 and 50.
        put("hrpi_person", "id", 5001L, "name", "张三", "number", "E001");
        put("hrpi_person", "id", 5002L, "name", "王五", "number", "E002");
        put("tjga_rankapplybasebill", "id", 6001L, "person", ref(5001L), "billno", "SQ-1", "assessresult", "10",
                "isnotification", true);
        put("tjga_rankapplybasebill", "id", 6002L, "person", ref(5002L), "billno", "SQ-2", "assessresult", " ",
                "isnotification", false);
        put(PLAN, "id", 2001L, "number", "JH-1", "name", "计划一", "planstatus", "1");
        put(PLAN, "id", 2002L, "number", "JH-2", "name", "计划二", "planstatus", "0");
        put(PLAN, "id", 2003L, "number", "JH-3", "name", "计划三", "planstatus", "2");
        put(SCHEDULE, "id", 8001L, "person", ref(5001L), "assessapply", ref(6001L), "examinestatus", "10");
        put(SCHEDULE, "id", 8002L, "person", ref(5002L), "assessapply", ref(6002L), "examinestatus", "50");
    }

    /** 列表插件对选中行执行操作，failPks 校验不通过 (the list plug-in runs the operation; failPks fail validation). */
    private boolean validate(String service, String entity, List<Long> pks, Long... failPks) {
        // A new ListView on each call, so shown forms, invoked operations and error notifications
        // start empty for every case.
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        pks.forEach(pk -> rows.add(new ListSelectedRow(pk)));
        list = new ListView(entity, rows);
        plugin = new AbstractFormPlugin();
        plugin.setView(list);
        FormOperate operate = new FormOperate(OP, entity, rows);
        // src is carried through: it reappears among the variables of the resumed operation.
        operate.getOption().setVariableValue("ishasright", "true");
        operate.getOption().setVariableValue("src", "list");
        OperationResult result = new OperationResult();
        Arrays.stream(failPks).forEach(pk -> result.addErrorInfo(pk, FAIL));
        // Returns true when the service holds the operation back, either by opening a confirm page
        // or by refusing with an error; it returns false when the operation simply goes on.
        return service(service).handleValidateResult(result, operate, plugin);
    }

    private static BatchConfirmBaseFormService service(String name) {
        // Services are found by simple class name and used through the shared base type.
        return (BatchConfirmBaseFormService) ServiceFactory.getService(name);
    }

    private FormShowParameter shown() {
        // Fails unless exactly one page was opened; returns that page.
        assertEquals(1, list.getShownForms().size());
        return list.getShownForms().get(0);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> exportRows() {
        return (List<Map<String, Object>>) shown().getCustomParams().get("exportdatalist");
    }

    @Test
    public void someFailShowsCountsAndExportRowsOfEachService() {
        // For the notification service, bill 6002's failure reason is this message about having no
        // result, not FAIL.
        String notNotified = "仅可向已有申报结果的员工发送通知。";
        // In each row the first pk passes and the second is marked as failing.
        Object[][] table = {
            // service, list entity, pks, form, callback, allowed key, reason key, reason of the failing row
            {"DataReviewQuickFormService", APPLY, 6001L, 6002L, "tjga_sigreasonconfirm", "quickreview",
                "isoperatersuccess", "cannotoperatereason", FAIL},
            {"InitApprovalFormService", APPLY, 6001L, 6002L, "tdcs_batchconfirm", "initapproval",
                "isoperatersuccess", "cannotoperatereason", FAIL},
            {"AdjustResolutionResultFormService", APPLY, 6001L, 6002L, "tjga_sigreasonconfirm",
                "adjust_resolution_result", "isoperatersuccess", "cannotoperatereason", FAIL},
            {"TerminateFlowFormService", APPLY, 6001L, 6002L, "tjga_sigreasonconfirm2", "batchTermination",
                "isoperatersuccess", "cannotoperatereason", FAIL},
            {"ModifiationFormService", APPLY, 6001L, 6002L, "tjga_sigreasonconfirm3", "batchModification",
                "isoperatersuccess", "cannotoperatereason", FAIL},
            {"NodifiationFormService", APPLY, 6001L, 6002L, "tjga_sigreasonconfirmntf", "batchNotification",
                "isoperatersuccess", "cannotoperatereason", notNotified},
            {"AssessPlanBatchConfirmFormService", PLAN, 2001L, 2003L, "tdcs_sigreasonconfirm", "confirm_terminate",
                "isTerminate", "failReason", "仅可终止计划状态为“进行中”的数据。"},
            {"AssessPlanBatchDeleteConfirmFormService", PLAN, 2002L, 2003L, "tdcs_batchconfirm", "confirm_delete",
                "isTerminate", "failReason", "仅可删除计划状态为“暂存”的数据。"},
            {"ExamScheduleBatchConfirmFormService", SCHEDULE, 8001L, 8002L, "tdcs_batchconfirm", "confirm",
                "isActionAllowed", "failReason", "仅可操作评审流程状态为“待安排/待启动”的数据。"},
        };
        // For every service: two rows are selected and one fails, so the counts are 2 in all, 1
        // fit and 1 unfit. The export rows follow selection order, with "是" (yes) on the first
        // row, "否" (no) on the second, and the failing row's reason.
        for (Object[] row : table) {
            String service = (String) row[0];
            // Plan rows pair status 1 with status 2 for terminate, and status 0 with status 2 for
            // delete, each matching the status its message names.
            assertTrue(service, validate(service, (String) row[1], Arrays.asList((Long) row[2], (Long) row[3]),
                    (Long) row[3]));
            FormShowParameter page = shown();
            assertEquals(service, row[4], page.getFormId());
            assertEquals(service, row[5], page.getCloseCallBack().getActionId());
            assertEquals(service, "共选择2条数据，其中：", page.getCustomParams().get("lbl_allnum"));
            assertEquals(service, "1", page.getCustomParams().get("lbl_fitnum"));
            assertEquals(service, "1", page.getCustomParams().get("lbl_nofitnum"));
            @SuppressWarnings("unchecked")
            List<String> heads = ((List<HRExportHeadObject>) page.getCustomParams().get("headdatalist")).stream()
                    .map(HRExportHeadObject::getKey).collect(Collectors.toList());
            // The export header must contain both the allowed-flag key and the reason key of that
            // service.
            assertTrue(service, heads.containsAll(Arrays.asList(row[6], row[7])));
            List<Map<String, Object>> rows = exportRows();
            assertEquals(service, 2, rows.size());
            assertEquals(service, "是", rows.get(0).get(row[6]));
            assertEquals(service, "否", rows.get(1).get(row[6]));
            assertEquals(service, row[8], rows.get(1).get(row[7]));
        }
    }

    @Test
    public void allPassOpensEachServicesOwnPageOrGoesOn() {
        // A null form means no page: the service lets the operation go on, so validate returns
        // false.
        Object[][] table = {
            {"DataReviewQuickFormService", APPLY, "tjga_allreasonsigconf"},
            {"InitApprovalFormService", APPLY, null},
            {"AdjustResolutionResultFormService", APPLY, "tjga_allreasonsigconf"},
            {"TerminateFlowFormService", APPLY, "tjga_allreasonwithexp"},
            {"ModifiationFormService", APPLY, "tjga_allreasonsigconf2"},
            {"NodifiationFormService", APPLY, "tjga_sigreasonconfirmntf"},
            {"AssessPlanBatchConfirmFormService", PLAN, "tjga_allreasonwithexp"},
            {"AssessPlanBatchDeleteConfirmFormService", PLAN, null},
            {"AssessPlanBatchEndConfirmFormService", PLAN, "tjga_endassessplan"},
            {"ExamScheduleBatchConfirmFormService", SCHEDULE, null},
        };
        for (Object[] row : table) {
            // No pk fails here.
            boolean stopped = validate((String) row[0], (String) row[1], PKS.get(row[1]));
            // A service stops exactly when it opens a page, so the return value must match whether
            // a form is expected.
            assertEquals((String) row[0], row[2] != null, stopped);
            if (row[2] != null) {
                assertEquals((String) row[0], row[2], shown().getFormId());
            }
        }
    }

    @Test
    public void closedPageHandsItsAnswerToTheResumedOperation() {
        Map<String, Object> answer = new HashMap<>();
        answer.put("reason", "同意");
        answer.put("details", "资料齐全");
        // Each service copies different keys from the same answer. Three copy reason and details,
        // two copy only reason, the plan service stores details as terminateReason, and the
        // schedule service copies nothing and sets isopcancel to "1" instead of "0".
        Object[][] table = {
            {"DataReviewQuickFormService", APPLY, "reason", "同意", "details", "资料齐全", "isopcancel", "0"},
            {"AdjustResolutionResultFormService", APPLY, "reason", "同意", "details", "资料齐全", "isopcancel", "0"},
            {"TerminateFlowFormService", APPLY, "reason", "同意", "details", "资料齐全", "isopcancel", "0"},
            {"ModifiationFormService", APPLY, "reason", "同意", "isopcancel", "0"},
            {"NodifiationFormService", APPLY, "reason", "同意", "isopcancel", "0"},
            {"AssessPlanBatchConfirmFormService", PLAN, "terminateReason", "资料齐全", "isopcancel", "0"},
            {"ExamScheduleBatchConfirmFormService", SCHEDULE, "isopcancel", "1"},
        };
        for (Object[] row : table) {
            // One row fails, so that a page is open and list and plugin belong to this case.
            validate((String) row[0], (String) row[1], PKS.get(row[1]), PKS.get(row[1]).get(1));
            service((String) row[0]).doOperationClosedCallBack(answer, OP, plugin);
            Map<String, String> expected = new HashMap<>();
            expected.put("src", "list");
            // Key and value pairs start at index 2 of each table row.
            for (int i = 2; i < row.length; i += 2) {
                expected.put((String) row[i], (String) row[i + 1]);
            }
            // The page's answer must resume exactly one operation, with the same key and exactly
            // the expected variables.
            assertEquals((String) row[0], 1, list.getInvokedOperations().size());
            assertEquals((String) row[0], OP, list.getInvokedOperations().get(0).operateKey());
            assertEquals((String) row[0], expected, list.getInvokedOperations().get(0).option().getVariables());
        }
    }

    @Test
    public void endPlanDialogInvokesTheOperationWithEffectDateOnlyWhenConfirmed() throws Exception {
        // Plan 2001 passes and 2003 fails; the page closes under the action id confirm_end.
        validate("AssessPlanBatchEndConfirmFormService", PLAN, Arrays.asList(2001L, 2003L), 2003L);
        assertEquals("confirm_end", shown().getCloseCallBack().getActionId());
        BatchConfirmBaseFormService service = service("AssessPlanBatchEndConfirmFormService");
        Map<String, Object> answer = new HashMap<>();
        // When iscofirm is false nothing is invoked. When it is true the operation runs, with the
        // date formatted as yyyy-MM-dd in effecttime.
        answer.put("iscofirm", false);
        answer.put("effecttime", new SimpleDateFormat("yyyy-MM-dd").parse("2024-03-05"));

        service.doOperationClosedCallBack(answer, OP, plugin);
        assertTrue(list.getInvokedOperations().isEmpty());

        answer.put("iscofirm", true);
        service.doOperationClosedCallBack(answer, OP, plugin);
        Map<String, String> expected = new HashMap<>();
        expected.put("effecttime", "2024-03-05");
        expected.put("src", "list");
        expected.put("isopcancel", "0");
        assertEquals(expected, list.getInvokedOperations().get(0).option().getVariables());
    }

    @Test
    public void notificationCountsBillsAlreadyNotified() {
        validate("NodifiationFormService", APPLY, Arrays.asList(6001L, 6002L), 6002L);
        // lbl_final is 1 because only bill 6001 was already notified. That row alone gets the
        // resend tip, and hiddenFlexPanelApTip stays unset.
        assertEquals("1", shown().getCustomParams().get("lbl_final"));
        assertNull(shown().getCustomParams().get("hiddenFlexPanelApTip"));
        assertEquals("已发送过结果通知", exportRows().get(0).get("resendtip"));
        assertNull(exportRows().get(1).get("resendtip"));

        // 有结果但校验不通过的单据，失败原因为校验信息 (a bill with a result that fails validation shows the message)
        validate("NodifiationFormService", APPLY, Arrays.asList(6001L, 6002L), 6001L);
        // Bill 6001 has a result, so its reason is the validation message rather than the
        // no-result message.
        assertEquals(FAIL, exportRows().get(0).get("cannotoperatereason"));
    }

    @Test
    public void examScheduleReportsDeletedRowsAndRefusesWhenAllFail() {
        // Pk 9999 has no stored schedule, so its reason is "数据已被删除" (the data has been deleted).
        validate("ExamScheduleBatchConfirmFormService", SCHEDULE, Arrays.asList(8001L, 9999L), 9999L);
        assertEquals("数据已被删除", exportRows().get(1).get("failReason"));

        // When the only selected row fails, the service refuses: validate returns true, no page
        // opens and the status message is shown as an error notification.
        assertTrue(validate("ExamScheduleBatchConfirmFormService", SCHEDULE, Arrays.asList(8002L), 8002L));
        assertTrue(list.getShownForms().isEmpty());
        assertEquals(Arrays.asList("仅可操作评审流程状态为“待安排/待启动”的数据。"), list.getErrorNotifications());
    }
}
