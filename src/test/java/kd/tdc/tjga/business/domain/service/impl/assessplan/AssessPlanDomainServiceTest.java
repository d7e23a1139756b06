/*
 * Runs terminateAssessPlan and endAssessPlan on plan 2001, then reloads the stored rows and checks
 * their fields. Termination is checked to spread from the plan to the employee bill under it, that
 * bill's review entries and linked approval, the schedule and assessment rows pointing at the
 * plan, and a new record row. A second case shows which of those rows keep their status. Ending is
 * checked to store a parsed effect date, and to change nothing when the date text is empty or does
 * not parse.
 */
package kd.tdc.tjga.business.domain.service.impl.assessplan;

import static kd.tdc.tjga.TjgaTestSupport.load;
import static kd.tdc.tjga.TjgaTestSupport.put;
import static kd.tdc.tjga.TjgaTestSupport.ref;
import static kd.tdc.tjga.TjgaTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.tdc.tjga.TjgaTestSupport;
import kd.tdc.tjga.business.domain.service.assessplan.IAssessPlanDomainService;

/**
 * A6 terminateAssessPlan, A7 endAssessPlan, called as the plan operations call them.
 */
public class AssessPlanDomainServiceTest {

    /**
     * One service instance is shared by all tests; every test reads state back through load
     * instead of holding rows.
     */
    private final IAssessPlanDomainService service = IAssessPlanDomainService.getInstance();

    @Before
    public void setUp() {
        // Acting user 7 shows up later as the terminator and the plan's modifier.
        TjgaTestSupport.reset(7L);
        // Plan 2001 is in status "1" with a pass rate of 50, which termination resets.
        put("tjga_assessplan", "id", 2001L, "planstatus", "1", "passrate", 50);
    }

    /**
     * Reloads plan 2001 on each call and wraps it in the one-element array the plan operations
     * pass in.
     */
    private static DynamicObject[] plans() {
        return new DynamicObject[] {load("tjga_assessplan", 2001L)};
    }

    @Test
    public void terminateStopsTheBillsAndEverythingHangingOnThem() {
        // The approval is in status "B" here and is expected to become "F"; in the next test a "C"
        // approval stays "C".
        put("tjga_resultapproval", "id", 4001L, "billstatus", "B");
        // The statuses are chosen so that some change and some stay: assessstatus 20 becomes 40,
        // recheckstatus 10 becomes 30, resolutestatus 20 stays, and the node is cleared.
        put("tjga_empapply", "id", 5001L, "assessplan", ref(2001L), "assessstatus", "20", "recheckstatus", "10",
                "resolutestatus", "20", "assessnode", "40", "approvalid", ref(4001L),
                "reviewevaluateentry", rows(new Object[] {"examstatus", "10"}, new Object[] {"examstatus", "20"}));
        // The schedule and the two assessment rows start at 50, 10 and 10, and all three end at
        // 30.
        put("tjga_examschedule", "id", 6001L, "assessplan", ref(2001L), "examinestatus", "50");
        put("tjga_examineassess", "id", 6101L, "assessplan", ref(2001L), "examinestatus", "10");
        put("tjga_deciderassess", "id", 6201L, "assessplan", ref(2001L), "examinestatus", "10");

        service.terminateAssessPlan(plans(), "budget");

        // The bill stored under tjga_empapply is read back through tjga_rankapplybasebill with the
        // same id 5001.
        DynamicObject bill = load("tjga_rankapplybasebill", 5001L);
        assertEquals("40", bill.getString("assessstatus"));
        assertEquals("30", bill.getString("recheckstatus"));
        assertEquals("20", bill.getString("resolutestatus"));
        assertEquals("budget", bill.getString("terreason"));
        assertEquals(7L, bill.getLong("terminaterid.id"));
        assertNull(bill.get("assessnode"));
        // Review entries are checked one by one: the entry at 10 becomes 30 and the one at 20 is
        // left unchanged.
        assertEquals("30", bill.getDynamicObjectCollection("reviewevaluateentry").get(0).getString("examstatus"));
        assertEquals("20", bill.getDynamicObjectCollection("reviewevaluateentry").get(1).getString("examstatus"));
        assertEquals("30", load("tjga_examschedule", 6001L).getString("examinestatus"));
        assertEquals("30", load("tjga_examineassess", 6101L).getString("examinestatus"));
        assertEquals("30", load("tjga_deciderassess", 6201L).getString("examinestatus"));
        assertEquals("F", load("tjga_resultapproval", 4001L).getString("billstatus"));
        // Termination writes a row to tdcs_tjgarecord; the first listed row carries appealresult
        // 30.
        assertEquals("30", EntityStore.list("tdcs_tjgarecord").get(0).getString("appealresult"));
        DynamicObject plan = load("tjga_assessplan", 2001L);
        assertEquals("3", plan.getString("planstatus"));
        assertEquals(7L, plan.getLong("modifier.id"));
        // The pass rate of 50 comes back as the BigDecimal 0.0, with one decimal place.
        assertEquals("0.0", plan.getBigDecimal("passrate").toString());
    }

    @Test
    public void completedBillsKeepTheirApprovalAndFinishedSchedulesStay() {
        // The bill is already at assessstatus 30 and its approval is at "C".
        put("tjga_resultapproval", "id", 4001L, "billstatus", "C");
        put("tjga_empapply", "id", 5001L, "assessplan", ref(2001L), "assessstatus", "30", "approvalid", ref(4001L));
        // A schedule and a decider row at status 20 are expected to stay at 20, unlike the rows at
        // 50 and 10 in the first test.
        put("tjga_examschedule", "id", 6001L, "assessplan", ref(2001L), "examinestatus", "20");
        put("tjga_deciderassess", "id", 6201L, "assessplan", ref(2001L), "examinestatus", "20");

        service.terminateAssessPlan(plans(), "budget");

        assertEquals("C", load("tjga_resultapproval", 4001L).getString("billstatus"));
        assertEquals("20", load("tjga_examschedule", 6001L).getString("examinestatus"));
        assertEquals("20", load("tjga_deciderassess", 6201L).getString("examinestatus"));
    }

    @Test
    public void endSetsTheEffectDateAndCompletes() {
        // The date text is in yyyy-MM-dd form; the stored effecttime is formatted back with the
        // same pattern so that the two can be compared.
        service.endAssessPlan(plans(), "2024-05-01");

        DynamicObject plan = load("tjga_assessplan", 2001L);
        assertEquals("2", plan.getString("planstatus"));
        assertEquals("2024-05-01", new SimpleDateFormat("yyyy-MM-dd").format(plan.getDate("effecttime")));
    }

    @Test
    public void endWithoutAValidDateChangesNothing() {
        // Both the empty text and text that does not parse leave plan status "1" and no effect
        // date.
        service.endAssessPlan(plans(), "");
        service.endAssessPlan(plans(), "next May");

        assertEquals("1", load("tjga_assessplan", 2001L).getString("planstatus"));
        assertNull(load("tjga_assessplan", 2001L).getDate("effecttime"));
    }
}
