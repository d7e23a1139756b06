/*
 * Tests replacing an examiner or the decider, both on an apply bill's reviewevaluateentry rows and
 * on the separate examiner and decider assessment records. setUp stores bill 6001 with two
 * examiner rows and decider 5009, and examinerColumn reads one reference column back in row order.
 * The second test shows how the kind string passed to changeExaminer selects the row to replace.
 */
package kd.tdc.tjga.business.application.jobassessapply;

import static kd.tdc.tjga.TjgaTestSupport.load;
import static kd.tdc.tjga.TjgaTestSupport.put;
import static kd.tdc.tjga.TjgaTestSupport.ref;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tdc.tjga.TjgaTestSupport;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.application.exam.DeciderAssessApplicationService;
import kd.tdc.tjga.business.application.exam.ExamAssessApplicationService;

/**
 * A4 change examiner / decider on the apply bill and on the examiner and decider records.
 */
public class ChangeExaminerDeciderTest {

    private final JobAssessApplicationService jobAssess = ServiceFactory.getService(JobAssessApplicationService.class);

    @Before
    public void setUp() {
        // Row i (1 or 2) gets person 5000+i, employee 4000+i, system user 7000+i and member
        // 9000+i. Row 1 is therefore 5001/4001/7001/9001 and row 2 is 5002/4002/7002/9002.
        TjgaTestSupport.reset(1L);
        DynamicObjectCollection examiners = new DynamicObjectCollection();
        for (long i = 1; i <= 2; i++) {
            DynamicObject row = examiners.addNew();
            row.set("personid", ref(5000L + i));
            row.set("employeeid", ref(4000L + i));
            row.set("examsysuser", ref(7000L + i));
            row.set("exammem", ref(9000L + i));
        }
        put("tjga_rankapplybasebill", "id", 6001L, "reviewevaluateentry", examiners, "resoluteperson", ref(5009L));
    }

    /**
     * Returns the id of the given reference column for each examiner row, in row order, from a
     * fresh load.
     */
    private static List<Long> examinerColumn(String field) {
        return load("tjga_rankapplybasebill", 6001L).getDynamicObjectCollection("reviewevaluateentry").stream()
                .map(row -> row.getLong(field + ".id")).collect(Collectors.toList());
    }

    @Test
    public void changesExaminerAndDeciderOnBillAndRecords() {
        put("tjga_examineassess", "id", 8003L, "assessapply", ref(6001L), "resoer", ref(5001L));
        put("tjga_deciderassess", "id", 8002L, "assessapply", ref(6001L), "resoer", ref(5009L));

        // With kind userId, old id 7001 matches row 1 by its system user. That row's four
        // references become 5003/4003/7003/9003, and row 2 stays as it was.
        jobAssess.changeExaminer(6001L, 7001L, "userId", 5003L, 4003L, 7003L, 9003L);
        // changeDecider on the bill takes person, user and member only. These land on
        // resoluteperson, resoluteuser and resolutemem.
        jobAssess.changeDecider(6001L, 5004L, 7004L, 9004L);
        // The record-level calls write resoer, empresoer, secuser and cttresoer. The decider
        // record also takes an employee id, 4004.
        ServiceFactory.getService(ExamAssessApplicationService.class)
                .changeExaminer(load("tjga_examineassess", 8003L), 5003L, 4003L, 7003L, 9003L);
        ServiceFactory.getService(DeciderAssessApplicationService.class)
                .changeDecider(load("tjga_deciderassess", 8002L), 5004L, 4004L, 7004L, 9004L);

        assertEquals(Arrays.asList(5003L, 5002L), examinerColumn("personid"));
        assertEquals(Arrays.asList(4003L, 4002L), examinerColumn("employeeid"));
        assertEquals(Arrays.asList(7003L, 7002L), examinerColumn("examsysuser"));
        assertEquals(Arrays.asList(9003L, 9002L), examinerColumn("exammem"));
        DynamicObject bill = load("tjga_rankapplybasebill", 6001L);
        assertEquals(Arrays.asList(5004L, 7004L, 9004L), Arrays.asList(bill.getLong("resoluteperson.id"),
                bill.getLong("resoluteuser.id"), bill.getLong("resolutemem.id")));
        DynamicObject examiner = load("tjga_examineassess", 8003L);
        assertEquals(Arrays.asList(5003L, 4003L, 7003L, 9003L), Arrays.asList(examiner.getLong("resoer.id"),
                examiner.getLong("empresoer.id"), examiner.getLong("secuser.id"), examiner.getLong("cttresoer.id")));
        DynamicObject decider = load("tjga_deciderassess", 8002L);
        assertEquals(Arrays.asList(5004L, 4004L, 7004L, 9004L), Arrays.asList(decider.getLong("resoer.id"),
                decider.getLong("empresoer.id"), decider.getLong("secuser.id"), decider.getLong("cttresoer.id")));
    }

    @Test
    public void examinerIsFoundByMemberOrPersonAndOtherKindsMatchNoRow() {
        // Each call acts on the rows as the previous call left them. memId 9002 replaces row 2,
        // and perId 5001 replaces row 1 with person 5004. empId 5004 then changes nothing, even
        // though row 1 now holds person 5004: the personid column ends as 5004, 5003 rather than
        // 5005, 5003.
        jobAssess.changeExaminer(6001L, 9002L, "memId", 5003L, 4003L, 7003L, 9003L);
        jobAssess.changeExaminer(6001L, 5001L, "perId", 5004L, 4004L, 7004L, 9004L);
        jobAssess.changeExaminer(6001L, 5004L, "empId", 5005L, 4005L, 7005L, 9005L);

        assertEquals(Arrays.asList(5004L, 5003L), examinerColumn("personid"));
        assertEquals(Arrays.asList(9004L, 9003L), examinerColumn("exammem"));
    }
}
