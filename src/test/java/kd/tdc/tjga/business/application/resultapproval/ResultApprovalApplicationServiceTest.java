/*
 * Tests the ResultApprovalApplicationService calls that the result-approval form plug-ins rely on:
 * the permission check, the lookup by bill number, the count, termination and the status tag of an
 * apply bill. billOpenedFrom builds a tjga_resultapproval form whose parent list decides which
 * bill name and operation the denial message uses. A denied check adds an error notification to
 * the view and returns false.
 */
package kd.tdc.tjga.business.application.resultapproval;

import static kd.tdc.tjga.TjgaTestSupport.load;
import static kd.tdc.tjga.TjgaTestSupport.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.tdc.tjga.TjgaTestSupport;
import kd.tdc.tjga.business.ServiceFactory;

/**
 * A9 ResultApprovalApplicationService, as the result-approval form plug-ins call it.
 */
public class ResultApprovalApplicationServiceTest {

    private final ResultApprovalApplicationService service = ServiceFactory.getService(ResultApprovalApplicationService.class);

    @Before
    public void setUp() {
        // Current user 7 starts with no grant and no superuser row.
        TjgaTestSupport.reset(7L);
    }

    private static FormView billOpenedFrom(String listBill) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tjga_resultapproval");
        // The form has no data; only its form id and parent list id are set.
        return new FormView(parameter, null, new ListView(listBill, null));
    }

    @Test
    public void approvalBillsAreReadDiscardedAndGuarded() {
        put("tjga_resultapproval", "id", 4001L, "billno", "RA-1", "billstatus", "B");
        put("tjga_empapply", "id", 5001L, "assessstatus", "20");
        FormView view = billOpenedFrom("tjga_initapproval");

        // From the tjga_initapproval list, a denied submit names 结果报批 and the operation 提交.
        assertFalse(service.checkPermission("submit", view));
        assertEquals("无\"结果报批\"的“提交”权限，请联系管理员。", view.getErrorNotifications().get(0));
        assertEquals(4001L, service.querySimpleDataByBillNo("RA-1").getLong("id"));
        assertEquals(1, service.count(4001L));
        // Termination moves approval bill 4001 from status B to F.
        service.terminatedByApproval(Collections.singletonList(4001L));
        assertEquals("F", load("tjga_resultapproval", 4001L).getString("billstatus"));
        // An apply bill in assessstatus 20 gets the tip 流程中-结果报批 and the colour #5582F3.
        Map<String, Object> tag = service.buildCustomParams(new HashMap<>(), 5001L);
        assertEquals("流程中-结果报批", tag.get("statustip"));
        assertEquals("#5582F3", tag.get("fc"));
    }

    @Test
    public void grantedOrSuperUsersPassAndOtherListsNameTheirOwnBill() {
        FormView view = billOpenedFrom("tjga_approvalmanage");
        // From the tjga_approvalmanage list, save is reported as 修改 on 报批管理.
        assertFalse(service.checkPermission("save", view));
        assertEquals("无\"报批管理\"的“修改”权限，请联系管理员。", view.getErrorNotifications().get(0));

        // The grant is stored for entity tjga_initapproval, not for the list the form was opened
        // from, and that grant is enough for user 7 to submit.
        put("perm_grant", "userid", 7L, "appid", "tjga", "entitynum", "tjga_initapproval", "permitem", "3A+XAK=0Y+9X");
        assertTrue(service.checkPermission("submit", view));
        // User 8 passes through the superuser table instead of a grant.
        TjgaTestSupport.reset(8L);
        put("perm_superuser", "userid", 8L);
        assertTrue(service.checkPermission("submit", view));
        // The two successful checks added no notification to the single one left by the denied
        // save.
        assertEquals(1, view.getErrorNotifications().size());
    }
}
