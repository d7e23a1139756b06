/*
 * Tests that batch-terminating a rank apply bill closes the bill, its workflows, its result
 * approval and its exam records, and writes one promotion record. Each test stores the bill
 * through bill(...) and its exam records through hangOnTheBill(...), calls
 * JobAssessApplicationService.batchTermination, then reloads every entity from the store to check
 * the cascade. Comparing the two tests shows that records already at status 20 are kept. It also
 * shows that an approval bill is left alone when the apply bill's assessstatus is already 30.
 */
package kd.tdc.tjga.business.application.jobassessapply;

import static kd.tdc.tjga.TjgaTestSupport.load;
import static kd.tdc.tjga.TjgaTestSupport.put;
import static kd.tdc.tjga.TjgaTestSupport.ref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.EntityStore;
import kd.tdc.tjga.TjgaTestSupport;

/**
 * A3 JobAssessApplicationService.batchTermination and its cascade.
 */
public class BatchTerminationTest {

    @Before
    public void setUp() {
        // The user id given to reset is 3, and the first test expects it back as the bill's
        // terminaterid. The approval bill starts in status C. The two workflow rows are tied by
        // businesskey to the apply bill 5001 and to the approval bill 6001.
        TjgaTestSupport.reset(3L);
        put("tjga_resultapproval", "id", 6001L, "billstatus", "C");
        put("wf_process", "id", 8001L, "businesskey", "5001");
        put("wf_process", "id", 8002L, "businesskey", "6001");
    }

    /**
     * Stores apply bill 5001 linked to approval 6001, with one reviewevaluateentry row per exam
     * status given, in the order given. For example, bill("20", "10") gives one row with
     * examstatus 10.
     */
    private static DynamicObject bill(String assessStatus, String... examStatuses) {
        DynamicObject bill = put("tjga_rankapplybasebill", "id", 5001L, "billno", "APPLY-1", "recheckstatus", "20",
                "approvalstatus", "10", "resolutestatus", "10", "approvalid", ref(6001L), "assessstatus", assessStatus,
                "assessnode", "40");
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("reviewevaluateentry");
        for (String status : examStatuses) {
            rows.addNew().set("examstatus", status);
        }
        // The entry rows are added after the first put, so the bill is stored again to keep them;
        // the method then returns a freshly loaded copy.
        EntityStore.put("tjga_rankapplybasebill", bill);
        return load("tjga_rankapplybasebill", 5001L);
    }

    /** 单据的考核安排、评议与决议记录 (schedule, examiner and decider records of the bill). */
    private static void hangOnTheBill(String schedule, String examiner, String decider) {
        // All three records point at apply bill 5001 through assessapply, so the termination can
        // find them from the bill.
        put("tjga_examschedule", "id", 7001L, "assessapply", ref(5001L), "examinestatus", schedule);
        put("tjga_examineassess", "id", 7101L, "assessapply", ref(5001L), "examinestatus", examiner);
        put("tjga_deciderassess", "id", 7201L, "assessapply", ref(5001L), "examinestatus", decider);
    }

    /**
     * Reads examinestatus from a freshly loaded record, so the checks see what the service stored,
     * not a stale object.
     */
    private static String status(String entity, long id) {
        return load(entity, id).getString("examinestatus");
    }

    @Test
    public void terminationEndsTheBillItsWorkflowsAndEverythingHangingOnIt() {
        // Bill in assessstatus 20 with one exam row at 10, and records at 50, 10 and 10. All of
        // this unfinished work is expected to end at 30.
        DynamicObject bill = bill("20", "10");
        hangOnTheBill("50", "10", "10");

        JobAssessApplicationService.batchTermination(new DynamicObject[] {bill}, "个人放弃");

        bill = load("tjga_rankapplybasebill", 5001L);
        // recheckstatus keeps its value 20, while the approval and resolution statuses move to 30.
        assertEquals("20", bill.getString("recheckstatus"));
        assertEquals("30", bill.getString("approvalstatus"));
        assertEquals("30", bill.getString("resolutestatus"));
        assertEquals("40", bill.getString("assessstatus"));
        assertEquals("30", bill.getString("assessresult"));
        assertEquals("个人放弃", bill.getString("terreason"));
        assertEquals(3L, bill.getLong("terminaterid"));
        // The assessnode of 40 set by bill() is cleared.
        assertNull(bill.getString("assessnode"));
        assertEquals("30", bill.getDynamicObjectCollection("reviewevaluateentry").get(0).getString("examstatus"));
        assertEquals("abandoned", load("wf_process", 8001L).getString("status"));
        assertEquals("abandoned", load("wf_process", 8002L).getString("status"));
        assertEquals("F", load("tjga_resultapproval", 6001L).getString("billstatus"));
        assertEquals("30", status("tjga_examschedule", 7001L));
        assertEquals("30", status("tjga_examineassess", 7101L));
        assertEquals("30", status("tjga_deciderassess", 7201L));
        // Exactly one promotion record results, with appealresult 30.
        List<DynamicObject> records = EntityStore.list("tdcs_tjgarecord");
        assertEquals(1, records.size());
        assertEquals("30", records.get(0).getString("appealresult"));
    }

    @Test
    public void finishedWorkIsKeptAndACompletedBillKeepsItsApproval() {
        // Same call, but assessstatus 30 and exam row, schedule, examiner and decider records all
        // at 20. None of them is rewritten, and approval 6001 stays C.
        DynamicObject bill = bill("30", "20");
        hangOnTheBill("20", "20", "20");

        JobAssessApplicationService.batchTermination(new DynamicObject[] {bill}, "个人放弃");

        assertEquals("20", load("tjga_rankapplybasebill", 5001L).getDynamicObjectCollection("reviewevaluateentry")
                .get(0).getString("examstatus"));
        assertEquals("C", load("tjga_resultapproval", 6001L).getString("billstatus"));
        // Even here the approval bill's workflow 8002 is abandoned.
        assertEquals("abandoned", load("wf_process", 8002L).getString("status"));
        assertEquals("20", status("tjga_examschedule", 7001L));
        assertEquals("20", status("tjga_examineassess", 7101L));
        assertEquals("20", status("tjga_deciderassess", 7201L));
    }
}
