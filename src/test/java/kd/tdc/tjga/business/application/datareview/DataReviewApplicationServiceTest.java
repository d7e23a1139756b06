/*
 * Checks DataReviewApplicationService.submitBill, which records the review result on the bill and
 * acts on the bill's workflow task. setUp stores bill 5001 on plan P-1, under review with recheck
 * status 10 and instance 9001. It also stores running process 8001, keyed by the bill id, with one
 * pending task on that instance. Result 20 terminates bill and process and writes a record. Result
 * 10 consents and completes the process, and result 30 rejects as the current user. A failing
 * workflow step must throw and leave everything unsaved.
 */
package kd.tdc.tjga.business.application.datareview;

import static kd.tdc.tjga.TjgaTestSupport.load;
import static kd.tdc.tjga.TjgaTestSupport.put;
import static kd.tdc.tjga.TjgaTestSupport.ref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.EntityStore;
import kd.tdc.tjga.TjgaTestSupport;
import kd.tdc.tjga.business.ServiceFactory;

/**
 * A1 DataReviewApplicationService.submitBill: the review result drives the bill's workflow task.
 */
public class DataReviewApplicationServiceTest {

    private final DataReviewApplicationService service = ServiceFactory.getService(DataReviewApplicationService.class);

    @Before
    public void setUp() {
        TjgaTestSupport.reset(1L);
        put("tjga_assessplan", "id", 2001L, "number", "P-1", "name", "2026年度职级评定");
        put("tjga_empapply", "id", 5001L, "assessplan", ref(2001L), "assessstatus", "20", "assessnode", "20",
                "recheckstatus", "10", "instanceid", 9001L);
        DynamicObject process = put("wf_process", "id", 8001L, "businesskey", "5001", "status", "running");
        DynamicObject task = process.getDynamicObjectCollection("tasks").addNew();
        task.set("instanceid", 9001L);
        task.set("status", "pending");
        EntityStore.put("wf_process", process);
    }

    /**
     * Reloads on each call so the asserts read the stored task, not a copy taken before
     * submitBill.
     */
    private static DynamicObject task() {
        return load("wf_process", 8001L).getDynamicObjectCollection("tasks").get(0);
    }

    @Test
    public void terminatingReviewEndsTheBillAndSyncsItsRecord() {
        // Submits result 20 with the opinion 材料不全 (incomplete materials) as the judgement.
        service.submitBill(List.of(5001L), "20", "材料不全");

        DynamicObject bill = load("tjga_empapply", 5001L);
        assertEquals("20", bill.getString("recheckstatus"));
        assertEquals("材料不全", bill.getString("recheckjudge"));
        // The operator is user 1, the current user set by reset.
        assertEquals(1L, bill.getLong("recheckoperator"));
        assertEquals("40", bill.getString("assessstatus"));
        assertEquals("30", bill.getString("assessresult"));
        // Terminating ends the bill with status 40 and result 30 and clears its node.
        assertNull(bill.getString("assessnode"));
        assertEquals("terminated", load("wf_process", 8001L).getString("status"));
        assertEquals("材料不全", task().getString("opinion"));
        // Exactly one record is written. It copies the bill id, result 30 as appealresult, and the
        // plan number from the bill's plan.
        List<DynamicObject> records = EntityStore.list("tdcs_tjgarecord");
        assertEquals(1, records.size());
        assertEquals(5001L, records.get(0).getLong("applybillid"));
        assertEquals("30", records.get(0).getString("appealresult"));
        assertEquals("P-1", records.get(0).getString("assessplannumber"));
    }

    @Test
    public void consentCompletesTheProcessAndKeepsTheBillRunning() {
        // Consent only advances the workflow: assess status and node stay at 20 and no record is
        // written.
        service.submitBill(List.of(5001L), "10", "通过");

        assertEquals("consented", task().getString("status"));
        assertEquals("completed", load("wf_process", 8001L).getString("status"));
        DynamicObject bill = load("tjga_empapply", 5001L);
        assertEquals("20", bill.getString("recheckstatus"));
        assertEquals("20", bill.getString("assessstatus"));
        assertEquals("20", bill.getString("assessnode"));
        assertTrue(EntityStore.list("tdcs_tjgarecord").isEmpty());
    }

    @Test
    public void rejectIsDoneByTheCurrentUserAndKeepsTheProcess() {
        // Switches to a user other than the one set by reset, so the handler assert shows the
        // reject is made as the current user.
        RequestContext.get().setCurrUserId(7L);

        service.submitBill(List.of(5001L), "30", "退回补充");

        assertEquals("rejected", task().getString("status"));
        assertEquals(7L, task().getLong("handler"));
        assertEquals("running", load("wf_process", 8001L).getString("status"));
        assertEquals("30", load("tjga_empapply", 5001L).getString("recheckres"));
    }

    @Test
    public void failedWorkflowActionSavesNothing() {
        // An abandoned process makes the workflow step fail.
        DynamicObject process = load("wf_process", 8001L);
        process.set("status", "abandoned");
        EntityStore.put("wf_process", process);
        try {
            service.submitBill(List.of(5001L), "20", "材料不全");
            fail("workflow failure must stop the review");
        } catch (KDBizException e) {
            // The expected message reads, in English, that the workflow failed and an
            // administrator should be contacted.
            assertEquals("工作流执行失败，请联系管理员。", e.getMessage());
        }
        // Recheck status is still 10 and there is no record, so nothing from the failed submit is
        // kept.
        assertEquals("10", load("tjga_empapply", 5001L).getString("recheckstatus"));
        assertTrue(EntityStore.list("tdcs_tjgarecord").isEmpty());
    }
}
