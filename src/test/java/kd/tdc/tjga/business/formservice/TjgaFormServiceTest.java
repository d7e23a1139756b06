/*
 * Calls showHeadBillCard on form views whose data is loaded under their form id, with the field
 * paths for bill number, org name, submitter name and number, and submit time. It then reads the
 * custom parameters of the head page the call opens. The first test checks how that page is opened
 * and each parameter it receives for an employee apply bill. The second test checks the status tag
 * chosen for each bill kind, including two cases where the tag depends on a parent view or its
 * page cache.
 */
package kd.tdc.tjga.business.formservice;

import static kd.tdc.tjga.TjgaTestSupport.load;
import static kd.tdc.tjga.TjgaTestSupport.put;
import static kd.tdc.tjga.TjgaTestSupport.ref;
import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.mvc.form.FormView;
import kd.tdc.tjga.TjgaTestSupport;

/**
 * F1 TjgaFormService.showHeadBillCard: the header card of each bill kind registered with IHeadFormService.
 */
public class TjgaFormServiceTest {

    @Before
    public void setUp() {
        TjgaTestSupport.reset(1L);
        put("bos_org", "id", 1001L, "name", "华东公司");
        put("bos_user", "id", 7001L, "name", "李四", "number", "U01");
    }

    /**
     * The form id also serves as the entity to load pk from; the parent is passed through to the
     * view.
     */
    private static FormView page(String formId, String caption, Object pk, IFormView parent) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCaption(caption);
        return new FormView(parameter, load(formId, pk), parent);
    }

    private static Map<String, Object> card(FormView view) {
        TjgaFormService.showHeadBillCard(view, "billno", "org.name", "submiter.name", "submiter.number", "submittime");
        // The card is expected to be the first shown form of the view.
        return view.getShownForms().get(0).getCustomParams();
    }

    private static void bill(long id, Object... fieldValues) {
        // Eight leading values (id, bill number "SQ-" plus the id, org 1001 and applytype "10")
        // are followed by the extra field pairs. copyOf sizes the array to 8 plus the extras, and
        // arraycopy fills the tail.
        Object[] all = Arrays.copyOf(new Object[] {"id", id, "billno", "SQ-" + id, "org", ref(1001L), "applytype", "10"},
                8 + fieldValues.length);
        System.arraycopy(fieldValues, 0, all, 8, fieldValues.length);
        put("tjga_rankapplybasebill", all);
    }

    @Test
    public void employeeApplyCardShowsBillOperatorAndNodeTag() throws Exception {
        // applytype "20" is the value under which isGreenChannel is expected to be true;
        // assessnode 20 with assessstatus 20 gives the combined tag checked below.
        put("tjga_empapply", "id", 6001L, "billno", "SQ-6001", "org", ref(1001L), "applytype", "20",
                "submiter", ref(7001L), "submittime", new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-03-05 10:00"),
                "assessnode", "20", "assessstatus", "20");
        FormView view = page("tjga_empapply", "职级申报-详情", 6001L, null);

        Map<String, Object> params = card(view);

        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("tjga_headbillinfo", shown.getFormId());
        assertEquals(OperationStatus.VIEW, shown.getStatus());
        assertEquals(ShowType.InContainer, shown.getOpenStyle().getShowType());
        assertEquals("billinfopanelap", shown.getOpenStyle().getTargetKey());
        // The bill type name is the page caption with its "-详情" suffix removed.
        assertEquals("职级申报", params.get("billtypename"));
        assertEquals("SQ-6001", params.get("billno"));
        assertEquals("华东公司", params.get("org"));
        assertEquals(true, params.get("isGreenChannel"));
        // The operator joins the submitter's name and number with a space; the time gains seconds
        // in yyyy-MM-dd HH:mm:ss form.
        assertEquals("李四 U01", params.get("operator"));
        assertEquals("2024-03-05 10:00:00", params.get("operationtime"));
        assertEquals("流程中-资料复核", params.get("statustip"));
        assertEquals("提交人", params.get("operatorkey"));
    }

    @Test
    public void eachRegisteredBillKindGetsItsStatusTag() {
        // Bill 6001 has recheckstatus 10; bill 6002 has a blank node and status 40; bill 6003 has
        // node 50 and status 20.
        bill(6001L, "recheckstatus", "10");
        bill(6002L, "assessnode", " ", "assessstatus", "40");
        bill(6003L, "assessnode", "50", "assessstatus", "20");
        put("tjga_examschedule", "id", 8001L, "assessapply", ref(6001L), "billno", "AP-1", "org", ref(1001L),
                "examinestatus", "50");
        put("tjga_deciderassess", "id", 8002L, "assessapply", ref(6001L), "billno", "JY-1", "org", ref(1001L),
                "examinestatus", "20");
        put("tjga_examineassess", "id", 8003L, "assessapply", ref(6001L), "billno", "PY-1", "org", ref(1001L),
                "examinestatus", "10");
        FormView notice = page("tjga_resultnotice", "结果通知", null, null);
        FormView approval = page("tjga_initapproval", "结果报批", null, null);
        // The approval parent carries formId and approvalstatus "20" in its page cache; the item
        // card under it takes its tag from there.
        approval.getPageCache().put("formId", "tjga_initapproval");
        approval.getPageCache().put("approvalstatus", "20");

        assertEquals("待复核", card(page("tjga_datareview", "资料复核", 6001L, null)).get("statustip"));
        // Each kind maps its own examinestatus: the schedule at 50, the decider at 20 and the
        // examine row at 10 give three different tags.
        assertEquals("已安排", card(page("tjga_examschedule", "评审安排", 8001L, null)).get("statustip"));
        assertEquals("已决议", card(page("tjga_deciderassess", "决议", 8002L, null)).get("statustip"));
        assertEquals("待评议", card(page("tjga_examineassess", "评议", 8003L, null)).get("statustip"));
        // 终止的单据环节为空，走默认分支 (a terminated bill has no node and takes the default branch)
        assertEquals("已终止", card(page("tjga_cerapply", "认证", 6002L, notice)).get("statustip"));
        // Bill 6003 sits under the approval parent, and the tag comes out as "已报批".
        assertEquals("已报批", card(page("tjga_initapprovalitem", "报批明细", 6003L, approval)).get("statustip"));
    }
}
